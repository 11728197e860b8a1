/*
 * Records each train's passing events as snapshots: station stops, station-axis passes, signal
 * passes and info-marker passes. Each handler takes the train reference from the event's train and
 * builds a DTO carrying the event's absolute distance plus what identifies the passed item. It
 * then adds that DTO through addEntitySnapshot. The handlers keep no state of their own, so each
 * event yields exactly one snapshot, independent of earlier events.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.InfoMarker;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationSignalReference;
import com.cyrilia.trilogy.simulation.state.SimulationTrainInfoMarkerPassDTO;
import com.cyrilia.trilogy.simulation.state.SimulationTrainSignalPassDTO;
import com.cyrilia.trilogy.simulation.state.SimulationTrainStationPassDTO;
import com.cyrilia.trilogy.simulation.state.SimulationTrainStationStopDTO;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.events.SimTrainInfoMarkerPassEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainSignalPassEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainStationAxisPassEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainStationStopEvent;

public class TrainTimesOutputType extends SimulationStateSourceType
{
	@Override
	public SimulationStateSource createSource(SimulationStateSink sink)
	{
		return new TrainPasssOutput(sink);
	}

	private static class TrainPasssOutput extends AbstractSimulationStateSource
	{
		public TrainPasssOutput(SimulationStateSink sink)
		{
			super(sink);
		}

		@Subscribe
		public void onStationStop(SimTrainStationStopEvent event)
		{
			SimTrain simTrain = event.getTrain();
			SimulationEntityReference trainReference = simTrain.getReference();
			// The station is resolved through the actual operation control point, exactly as in
			// onStationAxisPass; the two handlers differ only in the DTO type.
			MacroStation macroStation = event.getActualOperationControlPoint().getMacroStation();

			SimulationTrainStationStopDTO stopDTO = new SimulationTrainStationStopDTO(event.getAbsoluteDistance(), macroStation);
			addEntitySnapshot(trainReference, stopDTO);
		}

		@Subscribe
		public void onStationAxisPass(SimTrainStationAxisPassEvent event)
		{
			SimTrain simTrain = event.getTrain();
			SimulationEntityReference trainReference = simTrain.getReference();
			MacroStation macroStation = event.getActualOperationControlPoint().getMacroStation();

			SimulationTrainStationPassDTO passDTO = new SimulationTrainStationPassDTO(event.getAbsoluteDistance(), macroStation);
			addEntitySnapshot(trainReference, passDTO);
		}

		@Subscribe
		public void onMovementAuthoritySignalPass(SimTrainSignalPassEvent event)
		{
			SimTrain simTrain = event.getTrain();
			SimulationEntityReference trainReference = simTrain.getReference();
			// Uses the reference the signal itself supplies, whereas the speed-restriction output
			// builds a SimulationSignalReference from the signal.
			SimulationSignalReference reference = event.getSignal().getReference();

			SimulationTrainSignalPassDTO passDTO = new SimulationTrainSignalPassDTO(event.getAbsoluteDistance(), reference);
			addEntitySnapshot(trainReference, passDTO);
		}

		@Subscribe
		public void onInfoMarkerPass(SimTrainInfoMarkerPassEvent event)
		{
			SimTrain simTrain = event.getTrain();
			SimulationEntityReference trainReference = simTrain.getReference();
			InfoMarker infoMarker = event.getInfoMarker();

			// Only the marker's name, color and comment go into the DTO, not the InfoMarker
			// itself.
			SimulationTrainInfoMarkerPassDTO passDTO = new SimulationTrainInfoMarkerPassDTO(event.getAbsoluteDistance(), infoMarker.getName(), infoMarker.getColor(),
					infoMarker.getComment());
			addEntitySnapshot(trainReference, passDTO);
		}

	}

}
