/*
 * An unchecked base exception for simulation errors; one constructor builds its message with
 * String.format from a format and arguments.
 */
package com.cyrilia.trilogy.simulator;

public class SimulationException extends RuntimeException {

  public SimulationException(String message) {
    super(message);
  }

  public SimulationException(String format, Object... args) {
    super(String.format(format, args));
  }

  public SimulationException(String message, Throwable cause) {
    super(message, cause);
  }
}
