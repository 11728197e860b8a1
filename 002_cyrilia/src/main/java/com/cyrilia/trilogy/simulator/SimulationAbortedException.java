/*
 * An unchecked simulation exception for an aborted run, with an optional cause.
 */
package com.cyrilia.trilogy.simulator;

public class SimulationAbortedException extends SimulationException {

  public SimulationAbortedException(String message) {
    super(message);
  }

  public SimulationAbortedException(String message, Throwable cause) {
    super(message, cause);
  }
}
