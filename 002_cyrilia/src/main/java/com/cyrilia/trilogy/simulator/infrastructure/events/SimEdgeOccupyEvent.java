/*
 * Immutable record of a train occupying a simulation edge at a given simulation time, the
 * counterpart of SimEdgeFreeEvent. It carries the edge, the train and the time, and toString
 * renders them with the time right-aligned to one decimal. getTrainNumber returns null when no
 * train was given.
 */
package com.cyrilia.trilogy.simulator.infrastructure.events;

import com.cyrilia.trilogy.simulator.infrastructure.SimEdge;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimEdgeOccupyEvent {

  private final SimEdge simEdge;
  private final SimTrain train;
  private final double time;

  public SimEdgeOccupyEvent(SimEdge simEdge, SimTrain train, double time) {
    this.simEdge = simEdge;
    this.train = train;
    this.time = time;
  }

  public SimEdge getSimEdge() {
    return simEdge;
  }

  public SimTrain getTrain() {
    return train;
  }

  public String getTrainNumber() {
    return train == null ? null : train.getTrainNumber();
  }

  public double getTime() {
    return time;
  }

  @Override
  public String toString() {
    return String.format("Time %9.1f: Train %s has occupied edge %s", time, train, simEdge);
  }

}
