/*
 * Immutable record of a switch vertex being unlocked in a switch position at a simulation time,
 * with a reason. Unlike the lock and movement events, it holds no train at all. It therefore
 * offers no train accessors, only the vertex, position, reason and time.
 */
package com.cyrilia.trilogy.simulator.infrastructure.events;

import com.cyrilia.trilogy.micro.SwitchPosition;
import com.cyrilia.trilogy.simulator.infrastructure.SwitchSimVertex;

public class SwitchUnlockEvent {

  private final SwitchSimVertex simVertex;
  private final SwitchPosition switchPosition;
  private final double time;
  private final String reason;

  public SwitchUnlockEvent(SwitchSimVertex simVertex, SwitchPosition switchPosition, double time, String reason) {
    this.simVertex = simVertex;
    this.switchPosition = switchPosition;
    this.time = time;
    this.reason = reason;
  }

  public SwitchSimVertex getVertex() {
    return simVertex;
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
