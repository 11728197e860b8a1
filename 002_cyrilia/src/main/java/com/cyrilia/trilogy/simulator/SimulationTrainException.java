package com.cyrilia.trilogy.simulator;

import com.cyrilia.trilogy.Train;

/**
 * A simulation exception that keeps the train it concerns and puts that train's number in front of
 * the message.
 */
public class SimulationTrainException extends SimulationException {

  private final Train train;

  public SimulationTrainException(Train train, String message) {
    super(message);
    this.train = train;
  }

  /**
   * The message and arguments go through String.format in the superclass.
   */
  public SimulationTrainException(Train train, String message, Object... args) {
    super(message, args);
    this.train = train;
  }

  public SimulationTrainException(Train train, String message, Throwable cause) {
    super(message, cause);
    this.train = train;
  }

  public Train getTrain() {
    return this.train;
  }

  @Override
  public String getMessage() {
    // For example, train number 123 with message "no path" yields "Train 123: no path". The train
    // must be non-null when the message is read.
    return "Train " + this.train.getTrainNumber() + ": " + super.getMessage();
  }
}
