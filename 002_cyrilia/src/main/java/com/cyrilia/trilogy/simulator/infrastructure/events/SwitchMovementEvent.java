/*
 * Immutable record of a switch vertex moving to a switch position at a simulation time, with an
 * optional train and a free-text reason. Its fields and accessors match SwitchLockEvent, and every
 * value is final and fixed at construction. There is no toString override. getTrainNumber
 * tolerates a null train by returning null, so movements with no train can still be logged by
 * number.
 */
package com.cyrilia.trilogy.simulator.infrastructure.events;

import com.cyrilia.trilogy.micro.SwitchPosition;
import com.cyrilia.trilogy.simulator.infrastructure.SwitchSimVertex;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SwitchMovementEvent {
  private final SwitchSimVertex simVertex;
  private final SimTrain train;
  private final SwitchPosition switchPosition;
  private final double time;
  private final String reason;

  public SwitchMovementEvent(SwitchSimVertex simVertex, SimTrain train,
                             SwitchPosition switchPosition, double time, String reason) {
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
