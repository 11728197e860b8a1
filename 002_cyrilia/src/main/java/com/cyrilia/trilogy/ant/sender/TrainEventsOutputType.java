/*
 * Forwards train conflict, warning and notice events to a simulation state sink as entity
 * snapshots. createSource wraps the sink in a listener with three overloaded onEvent handlers, and
 * the Guava event bus picks the handler by its parameter type. Each handler takes the event
 * description and locates the train on its current path edge through the MacroEdgeProvider. It
 * reads the total distance and current speed and tags the resulting DTO with its category. The
 * handlers differ only in that category, so a change to how the position is computed must be made
 * in all three.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.SimpleCache;
import com.cyrilia.trilogy.micro.train.MicroTrainPathEdge;
import com.cyrilia.trilogy.simulation.state.MacroTrainPathEdgeTrackReference;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationTrainEventCategory;
import com.cyrilia.trilogy.simulation.state.SimulationTrainEventDTO;
import com.cyrilia.trilogy.simulator.events.TrainConflictEvent;
import com.cyrilia.trilogy.simulator.events.TrainNoticeEvent;
import com.cyrilia.trilogy.simulator.events.TrainWarningEvent;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;
import com.cyrilia.trilogy.simulator.train.MacroEdgeProvider;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.TotalDistanceProvider;

public class TrainEventsOutputType extends SimulationStateSourceType {
	@Override
	public SimulationStateSource createSource(SimulationStateSink sink) {
		return new TrainEventsOutput(sink);
	}

	private static class TrainEventsOutput extends AbstractSimulationStateSource {
		public TrainEventsOutput(SimulationStateSink sink) {
			super(sink);
		}

		/**
		 * Converts each micro path edge into a macro track reference through the constructor
		 * reference; the cache belongs to this listener and all three handlers share it.
		 */
		private final SimpleCache<MicroTrainPathEdge, MacroTrainPathEdgeTrackReference> pathEdgeCache = new SimpleCache<>(MacroTrainPathEdgeTrackReference::new);

		@Subscribe
		public void onEvent(TrainConflictEvent event) {
			SimTrain simTrain = event.getTrain();
			SimulationEntityReference trainReference = simTrain.getReference();

			String description = event.getDescription();

			MacroEdgeProvider macroEdgeProvider = simTrain.lookup(MacroEdgeProvider.class);
			double progress = macroEdgeProvider.getProgress();
			MicroTrainPathEdge currentPathEdge = macroEdgeProvider.getEdge();
			// Distance into the current edge is its micro length scaled by the progress value: an
			// edge of length 400 with progress 0.25 gives 100.
			double partialDistance = currentPathEdge.getMicroLength() * progress;
			MacroTrainPathEdgeTrackReference edge = pathEdgeCache.get(currentPathEdge);

			// Total distance and speed are read from the train when the event is handled, not from
			// any time or state carried by the event.
			final TotalDistanceProvider totalDistanceProvider = simTrain.lookup(TotalDistanceProvider.class);
			double totalDistance = totalDistanceProvider.getTotalDistance();
			double speed = simTrain.getCurrentState().getSpeed();

			SimulationTrainEventDTO eventDTO = new SimulationTrainEventDTO(SimulationTrainEventCategory.CONFLICT, description, edge, partialDistance, totalDistance, speed);

			// No timestamp is passed here, unlike the traffic light and driver outputs;
			// addEntitySnapshot receives only the train reference and the DTO.
			addEntitySnapshot(trainReference, eventDTO);
		}

		@Subscribe
		public void onEvent(TrainWarningEvent event) {
			SimTrain simTrain = event.getTrain();
			SimulationEntityReference trainReference = simTrain.getReference();

			String description = event.getDescription();

			MacroEdgeProvider macroEdgeProvider = simTrain.lookup(MacroEdgeProvider.class);
			double progress = macroEdgeProvider.getProgress();
			MicroTrainPathEdge currentPathEdge = macroEdgeProvider.getEdge();
			double partialDistance = currentPathEdge.getMicroLength() * progress;
			MacroTrainPathEdgeTrackReference edge = pathEdgeCache.get(currentPathEdge);

			final TotalDistanceProvider totalDistanceProvider = simTrain.lookup(TotalDistanceProvider.class);
			double totalDistance = totalDistanceProvider.getTotalDistance();
			double speed = simTrain.getCurrentState().getSpeed();

			// Same computation as the conflict handler; only the WARNING category differs.
			SimulationTrainEventDTO eventDTO = new SimulationTrainEventDTO(SimulationTrainEventCategory.WARNING, description, edge, partialDistance, totalDistance, speed);

			addEntitySnapshot(trainReference, eventDTO);
		}

		@Subscribe
		public void onEvent(TrainNoticeEvent event) {
			SimTrain simTrain = event.getTrain();
			SimulationEntityReference trainReference = simTrain.getReference();

			String description = event.getDescription();

			MacroEdgeProvider macroEdgeProvider = simTrain.lookup(MacroEdgeProvider.class);
			double progress = macroEdgeProvider.getProgress();
			MicroTrainPathEdge currentPathEdge = macroEdgeProvider.getEdge();
			double partialDistance = currentPathEdge.getMicroLength() * progress;
			MacroTrainPathEdgeTrackReference edge = pathEdgeCache.get(currentPathEdge);

			final TotalDistanceProvider totalDistanceProvider = simTrain.lookup(TotalDistanceProvider.class);
			double totalDistance = totalDistanceProvider.getTotalDistance();
			double speed = simTrain.getCurrentState().getSpeed();

			// Same computation again, with the NOTICE category.
			SimulationTrainEventDTO eventDTO = new SimulationTrainEventDTO(SimulationTrainEventCategory.NOTICE, description, edge, partialDistance, totalDistance, speed);

			addEntitySnapshot(trainReference, eventDTO);
		}
	}
}
