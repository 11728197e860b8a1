/*
 * Immutable record of a switch vertex being locked in a switch position at a simulation time, with
 * an optional train and a free-text reason. Every field is final and set once in the constructor,
 * and the getters only return them. It defines no toString, unlike the edge events, so printing it
 * uses Object's default. getTrainNumber returns null when the train is null, so events with no
 * train can still be queried by number.
 */
package com.cyrilia.trilogy.simulator.infrastructure.events;

import com.cyrilia.trilogy.micro.SwitchPosition;
import com.cyrilia.trilogy.simulator.infrastructure.SwitchSimVertex;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SwitchLockEvent {
  private final SwitchSimVertex simVertex;
  private final SimTrain train;
  private final SwitchPosition switchPosition;
  private final double time;
  private final String reason;

  public SwitchLockEvent(SwitchSimVertex simVertex, SimTrain train, SwitchPosition switchPosition,
                         double time, String reason) {
    this.simVertex = simVertex;
    this.train = train;
    this.switchPosition = switchPosition;
    this.time = time;
    this.reason = reason;
  }

  public SwitchSimVertex getVertex() {
    return simVertex;
  }

  public SimTrain getTrain() {
    return train;
  }

  public String getTrainNumber() {
    return train == null? null : train.getTrainNumber();
  }

  public SwitchPosition getSwitchPosition() {
    return switchPosition;
  }

  public String getReason() {
    return reason;
  }

  public double getTime() {
    return time;
  }
}
