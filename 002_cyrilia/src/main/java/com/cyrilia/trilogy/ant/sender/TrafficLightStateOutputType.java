/*
 * Publishes traffic light states to a simulation state sink by listening to simulator events on a
 * Guava event bus. The outer type is a factory whose createSource wraps the given sink in a
 * private listener. That listener records a light's state once when the light is created, stamped
 * with time 0. It records it again whenever the light's aspect changes, stamped with the event
 * time. Both paths map the simulator aspect to a DTO status through one switch and pass the new
 * DTO through a pool owned by the listener before calling updateState.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.SimpleCache;
import com.cyrilia.trilogy.micro.model.items.signals.TrafficLight;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.TrafficLightStateDTO;
import com.cyrilia.trilogy.simulator.factory.events.SimEntityCreatedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimTrafficLightAspectChangedEvent;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimTrafficLight;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;

public class TrafficLightStateOutputType extends SimulationStateSourceType {
	@Override
	public SimulationStateSource createSource(SimulationStateSink sink) {
		return new TrafficLightStateOutput(sink);
	}

	private static class TrafficLightStateOutput extends AbstractSimulationStateSource {
		public TrafficLightStateOutput(SimulationStateSink sink) {
			super(sink);
		}

		/**
		 * Each listener instance creates its own pool, so sources made by separate createSource
		 * calls do not share pooled DTOs.
		 */
		private final SimpleCache.Pool<TrafficLightStateDTO> trafficLightStatePool = new SimpleCache.Pool<>();

		@Subscribe
		public void onAspectChanged(SimTrafficLightAspectChangedEvent event) {
			double time = event.getTime();
			SimTrafficLight signal = event.getTrafficLight();
			SimulationEntityReference signalReference = signal.getReference();
			TrafficLight.TrafficLightAspect aspect = event.getAspect();

			updateState(time, signal, signalReference, trafficLightStatePool.get(new TrafficLightStateDTO(getStatusFromAspect(aspect))));
		}

		@Subscribe
		public void onEntityCreated(SimEntityCreatedEvent event) {
			// Creation events arrive for any kind of entity; only traffic lights are handled and
			// every other entity is ignored.
			if (event.getOut() instanceof SimTrafficLight) {
				SimTrafficLight trafficLight = (SimTrafficLight) event.getOut();
				SimulationEntityReference trafficLightReference = trafficLight.getReference();

				TrafficLight.TrafficLightAspect aspect = trafficLight.getAspect();

				updateState(0, trafficLight, trafficLightReference, trafficLightStatePool.get(new TrafficLightStateDTO(getStatusFromAspect(aspect))));
			}
		}

		/**
		 * GREEN, YELLOW and RED map to the statuses of the same name, and any other aspect reaches
		 * the throw. A null aspect fails in the switch itself with a NullPointerException.
		 */
		private TrafficLightStateDTO.TrafficLightStatus getStatusFromAspect(TrafficLight.TrafficLightAspect aspect) {
			switch (aspect) {
				case GREEN:
					return TrafficLightStateDTO.TrafficLightStatus.GREEN;
				case YELLOW:
					return TrafficLightStateDTO.TrafficLightStatus.YELLOW;
				case RED:
					return TrafficLightStateDTO.TrafficLightStatus.RED;
			}
			throw new IllegalArgumentException("Invalid TrafficLight aspect: " + aspect);
		}
	}
}
