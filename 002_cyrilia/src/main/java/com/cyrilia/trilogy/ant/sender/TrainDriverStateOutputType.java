/*
 * Reports a train driver's status to a simulation state sink. On each driver event from the Guava
 * event bus, the listener built by createSource copies the driver's state and its description into
 * a fresh DTO. It then records that DTO against the train's reference at the event time.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationTrainDriverStateDTO;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.driver.SimTrainDriver;
import com.cyrilia.trilogy.simulator.train.driver.SimTrainDriverEvent;

public class TrainDriverStateOutputType extends SimulationStateSourceType {
	@Override
	public SimulationStateSource createSource(SimulationStateSink sink) {
		return new TrainDriverStateOutput(sink);
	}

	private static class TrainDriverStateOutput extends AbstractSimulationStateSource {
		public TrainDriverStateOutput(SimulationStateSink sink) {
			super(sink);
		}

		@Subscribe
		public void onDriverEvent(SimTrainDriverEvent event) {
			event.getCourse();
			SimTrain simTrain = event.getTrain();
			SimTrainDriver simTrainDriver = event.getDriver();
			double time = event.getTime();
			// The state is keyed by the train, not the driver, so it lands on the same entity as
			// the train position, event and signal outputs.
			SimulationEntityReference reference = simTrain.getReference();

			SimulationTrainDriverStateDTO dto = new SimulationTrainDriverStateDTO();
			// DriverStatus.valueOf must accept every value that getState returns, so driver states
			// and DTO statuses have to stay in step or this line fails.
			dto.setStatus(SimulationTrainDriverStateDTO.DriverStatus.valueOf(simTrainDriver.getState()));
			dto.setExtendedStatus(simTrainDriver.getStateDescription());

			updateState(time, simTrain, reference, dto);
		}
	}
}
