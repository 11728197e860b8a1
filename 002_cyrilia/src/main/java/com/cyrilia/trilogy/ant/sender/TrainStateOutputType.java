/*
 * Publishes a full state record of each train on every simulation step and removes that state when
 * the train is killed. Each step event combines the step's dynamics (acceleration, speed,
 * distance, tractive effort, resistance, power) with values looked up from components attached to
 * the train: altitude, maximum train and track speed, first occupied edge and stopping distance.
 * The status is derived from the course: arrived gives KILLED, departed gives RUNNING, otherwise
 * SPAWNED.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.SimpleCache;
import com.cyrilia.trilogy.micro.train.MicroTrainPathEdge;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.state.MacroTrainPathEdgeTrackReference;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationTrainStateDTO;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;
import com.cyrilia.trilogy.simulator.train.AltitudeProvider;
import com.cyrilia.trilogy.simulator.train.FirstEdgeProvider;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.dynamics.StoppingDistance;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainStepEvent;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainFootprint;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class TrainStateOutputType extends SimulationStateSourceType
{
	@Override
	public SimulationStateSource createSource(SimulationStateSink sink)
	{
		return new TrainStateOutput(sink);
	}

	private static class TrainStateOutput extends AbstractSimulationStateSource
	{
		public TrainStateOutput(SimulationStateSink sink)
		{
			super(sink);
		}

		/**
		 * Cache whose values are built from a MicroTrainPathEdge with the
		 * MacroTrainPathEdgeTrackReference constructor.
		 */
		private final SimpleCache<MicroTrainPathEdge, MacroTrainPathEdgeTrackReference> pathEdgeCache = new SimpleCache<>(MacroTrainPathEdgeTrackReference::new);

		@Subscribe
		public void onKilled(SimTrainKilledEvent event)
		{
			SimTrain simTrain = event.getTrain();
			SimulationEntityReference reference = simTrain.getReference();

			// Counterpart of updateState in onStep; both are keyed by the train's reference.
			removeState(reference);
		}

		@Subscribe
		public void onStep(SimTrainStepEvent event)
		{
			MacroActualTrainCourse course = event.getCourse();
			SimTrain simTrain = event.getTrain();
			Step step = event.getStep();
			double time = event.getTime();

			SimulationEntityReference reference = simTrain.getReference();
			SimulationTrainStateDTO dto = new SimulationTrainStateDTO();

			// Arrival is tested first, so a course reporting both arrived and departed is marked
			// KILLED, not RUNNING.
			if (course.isArrived())
				dto.setStatus(SimulationTrainStateDTO.TrainStatus.KILLED);
			else if (course.isDeparted())
				dto.setStatus(SimulationTrainStateDTO.TrainStatus.RUNNING);
			else
				dto.setStatus(SimulationTrainStateDTO.TrainStatus.SPAWNED);

			dto.setAcceleration(step.getAcceleration());
			dto.setSpeed(step.getSpeed());
			dto.setTotalDistance(step.getAbsoluteDistance());
			dto.setTractiveEffort(step.getTotalTractiveEffort());
			dto.setTotalResistance(step.getTotalResistance());
			dto.setMechanicalPower(step.getMechanicalPower());

			// Each lookup result is used without a null check, so the train is expected to carry
			// an AltitudeProvider, SimTrainFootprint, FirstEdgeProvider and StoppingDistance.
			AltitudeProvider altitudeProvider = simTrain.lookup(AltitudeProvider.class);
			double altitude = altitudeProvider.getAltitude();
			dto.setAltitude(altitude);

			SimTrainFootprint footprint = simTrain.lookup(SimTrainFootprint.class);
			double maxTrainSpeed = footprint.getMaxTrainSpeed();
			double maxTrackSpeed = footprint.getMaxTrackSpeed();
			dto.setMaximumTrainSpeed(maxTrainSpeed);
			dto.setMaximumTrackSpeed(maxTrackSpeed);

			FirstEdgeProvider firstEdgeProvider = simTrain.lookup(FirstEdgeProvider.class);
			SimTrainPathEdge firstEdge = firstEdgeProvider.firstEdge();
			dto.setFirstOccupiedEdge(firstEdge.getReference());

			StoppingDistance stoppingDistance = simTrain.lookup(StoppingDistance.class);
			// The stopping distance is computed afresh on every step.
			dto.setStoppingDistance(stoppingDistance.calculate());

			// The step time and the step itself are passed along with the DTO under the train's
			// reference.
			updateState(time, step, reference, dto);
		}

	}

}
