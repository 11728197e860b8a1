/*
 * Turns route state change events into route state updates for the sink, keyed by the route's
 * reference and stamped with the event time.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.simulation.state.RouteStateDTO;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.events.SimRouteStateChangedEvent;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;

public class RouteStateOutputType extends SimulationStateSourceType {
  @Override
  public SimulationStateSource createSource(SimulationStateSink sink) {
    return new RouteStateOutput(sink);
  }

  private static class RouteStateOutput extends AbstractSimulationStateSource {

    public RouteStateOutput(SimulationStateSink sink) {
      super(sink);
    }

    @Subscribe
    public void routeStateChanged(SimRouteStateChangedEvent stateEvent) {
      final double time = stateEvent.getTime();
      final SimRoute route = stateEvent.getRoute();
      final SimRoute.State newState = stateEvent.getNewState();
      final String trainNumber = stateEvent.getTrainNumber();

      final SimulationEntityReference routeReference = route.getReference();
      // The status is mapped by constant name through valueOf, so every SimRoute.State name must
      // exist in RouteStatus or an IllegalArgumentException is thrown. The extended state is read
      // from the route when the event is handled, and the train number comes from the event.
      updateState(
          time,
          route,
          routeReference,
          new RouteStateDTO(
              RouteStateDTO.RouteStatus.valueOf(newState.name()),
              stateEvent.getRoute().getExtendedState(),
              trainNumber
          )
      );
    }
  }
}
