package com.cyrilia.trilogy.simulator;

public interface SimulationLifecycleListener {

  /**
   * Called when simulation starts processing events, after a call to
   * {@link SimEntity#initialize() }. All entities have been initialized at this point.
   */
  default void simulationStarted(double time) {
  }

  /**
   * Called when simulation ends the processing of events normally. This will
   * not be called when simulation fails or is aborted.
   */
  default void simulationFinished(double time) {
  }

  /**
   * Called when simulation is aborted. This method is called for simulation
   * outcome to be aborted, failed, substituted, rejected or canceled.
   */
  default void simulationAborted(double time) {
  }
}
