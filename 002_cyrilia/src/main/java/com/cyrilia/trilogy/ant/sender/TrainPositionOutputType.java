/*
 * Records a train's position on every simulation step as a snapshot for a simulation state sink.
 * The listener built by createSource reads the station at the start of the train's first footprint
 * edge. It also reads the train's place on its current macro edge, then adds the resulting DTO
 * against the train's reference.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.SimpleCache;
import com.cyrilia.trilogy.micro.train.MicroTrainPathEdge;
import com.cyrilia.trilogy.simulation.state.MacroTrainPathEdgeTrackReference;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationTrainPositionDTO;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;
import com.cyrilia.trilogy.simulator.train.FirstEdgeProvider;
import com.cyrilia.trilogy.simulator.train.MacroEdgeProvider;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.events.SimTrainStepEvent;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class TrainPositionOutputType extends SimulationStateSourceType {
	@Override
	public SimulationStateSource createSource(SimulationStateSink sink) {
		return new TrainPositionOutput(sink);
	}

	private static class TrainPositionOutput extends AbstractSimulationStateSource {
		public TrainPositionOutput(SimulationStateSink sink) {
			super(sink);
		}

		/**
		 * Maps micro path edges to macro track references on demand; the cache is kept per
		 * listener and reused across steps.
		 */
		private final SimpleCache<MicroTrainPathEdge, MacroTrainPathEdgeTrackReference> pathEdgeCache = new SimpleCache<>(MacroTrainPathEdgeTrackReference::new);

		@Subscribe
		public void onStep(SimTrainStepEvent event) {
			event.getCourse();
			SimTrain simTrain = event.getTrain();
			SimulationEntityReference reference = simTrain.getReference();

			SimulationTrainPositionDTO dto = new SimulationTrainPositionDTO();

			FirstEdgeProvider firstEdgeProvider = simTrain.lookup(FirstEdgeProvider.class);
			SimTrainPathEdge firstEdge = firstEdgeProvider.firstEdge();
			SimStation station = firstEdge.getStartingVertex().getStation();
			// The starting vertex may have no station, in which case the macro station is left
			// unset on the DTO.
			if (station != null) {
				dto.setMacroStation(station.getReference());
			}

			final MacroEdgeProvider macroEdgeProvider = simTrain.lookup(MacroEdgeProvider.class);
			double progress = macroEdgeProvider.getProgress();
			MicroTrainPathEdge pathEdge = macroEdgeProvider.getEdge();
			// Partial distance is the edge's micro length times progress; for example, 200 times
			// 0.5 gives 100.
			dto.setPartialDistance(pathEdge.getMicroLength() * progress);
			dto.setMacroTrack(pathEdgeCache.get(pathEdge));

			addEntitySnapshot(reference, dto);
		}
	}
}
