/*
 * Sends signal information seen by a train to a simulation state sink. On each signal info event,
 * the listener built by createSource composes a two-line description and takes the aspect's type.
 * It locates the train on its current path edge, reads its total distance and speed, and adds a
 * signal info DTO against the train's reference.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.SimpleCache;
import com.cyrilia.trilogy.micro.train.MicroTrainPathEdge;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectType;
import com.cyrilia.trilogy.simulation.state.MacroTrainPathEdgeTrackReference;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationTrainSignalInfoDTO;
import com.cyrilia.trilogy.simulator.events.TrainSignalInfoEvent;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;
import com.cyrilia.trilogy.simulator.train.MacroEdgeProvider;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.TotalDistanceProvider;

public class TrainSignalInfosOutputType extends SimulationStateSourceType {
	@Override
	public SimulationStateSource createSource(SimulationStateSink sink) {
		return new TrainSignalInfosOutput(sink);
	}

	private static class TrainSignalInfosOutput extends AbstractSimulationStateSource {
		public TrainSignalInfosOutput(SimulationStateSink sink) {
			super(sink);
		}

		/**
		 * Per-listener cache that turns micro path edges into macro track references, building
		 * each edge's reference through the constructor reference on lookup.
		 */
		private final SimpleCache<MicroTrainPathEdge, MacroTrainPathEdgeTrackReference> pathEdgeCache = new SimpleCache<>(MacroTrainPathEdgeTrackReference::new);

		@Subscribe
		public void onSignalInfo(TrainSignalInfoEvent event) {
			SimTrain simTrain = event.getTrain();
			SimulationEntityReference trainReference = simTrain.getReference();

			// The first line is the signal's string form, a colon and the aspect's display name;
			// the indication's toString follows after a newline.
			String description = event.getSignal() + ": " + event.getSignalAspect().getDisplayName() + "\n" + event.getSignalIndication().toString();
			SignalAspectType aspectType = event.getSignalAspect().getType();

			MacroEdgeProvider macroEdgeProvider = simTrain.lookup(MacroEdgeProvider.class);
			double progress = macroEdgeProvider.getProgress();
			MicroTrainPathEdge currentPathEdge = macroEdgeProvider.getEdge();
			// Distance into the current edge is its micro length times progress; for example, 300
			// times 0.5 gives 150.
			double partialDistance = currentPathEdge.getMicroLength() * progress;
			MacroTrainPathEdgeTrackReference edge = pathEdgeCache.get(currentPathEdge);

			final TotalDistanceProvider totalDistanceProvider = simTrain.lookup(TotalDistanceProvider.class);
			double totalDistance = totalDistanceProvider.getTotalDistance();
			// Speed is taken from the train's current state when the event is handled, as in the
			// train event output.
			double speed = simTrain.getCurrentState().getSpeed();

			SimulationTrainSignalInfoDTO signalInfoDTO = new SimulationTrainSignalInfoDTO(aspectType, description, edge, partialDistance, totalDistance, speed);

			addEntitySnapshot(trainReference, signalInfoDTO);
		}
	}
}
