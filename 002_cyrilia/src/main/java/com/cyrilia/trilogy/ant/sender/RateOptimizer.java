/*
 * Wraps another sender and thins out empty update events. An empty SimulationUpdateEvent is
 * dropped unless MAX_UPDATE_INTERVAL has elapsed, while non-empty updates and other payloads
 * always pass through.
 */
package com.cyrilia.trilogy.ant.sender;

import com.cyrilia.trilogy.simulation.state.SimulationUpdateEvent;
import com.cyrilia.trilogy.simulator.state.SimulationStateSender;

import java.io.Serializable;

public class RateOptimizer implements SimulationStateSender {
  private static final double MAX_UPDATE_INTERVAL = 60;
  private final SimulationStateSender inner;

  private double lastUpdateSent;

  public RateOptimizer(SimulationStateSender inner) {
    this.lastUpdateSent = 0.0;
    this.inner = inner;
  }

  @Override
  public void init(double startTime) {
    this.lastUpdateSent = startTime;
    inner.init(startTime);
  }

  @Override
  public void send(double time, Serializable payload) {
    if (payload instanceof SimulationUpdateEvent) {
      SimulationUpdateEvent simulationUpdateEvent = (SimulationUpdateEvent) payload;
      if (simulationUpdateEvent.isEmpty() && lastUpdateSent + MAX_UPDATE_INTERVAL > time) {
        return;  // Discard message
      }
      // Rounds down to a multiple of 60. Sending at 125 stores 120, so an empty update at 170 is
      // dropped and one at 180 passes.
      lastUpdateSent = time - time % MAX_UPDATE_INTERVAL;
    }

    inner.send(time, payload);
  }

  @Override
  public void close() {
    inner.close();
  }
}
