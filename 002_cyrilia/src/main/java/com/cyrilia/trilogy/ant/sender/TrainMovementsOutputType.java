/*
 * Turns a train's timetable journal events into movement snapshots for a simulation state sink.
 * createSource wraps the sink in a listener with four trainMovement overloads, one each for
 * arrival, waiting for departure, departure and passing, and the Guava event bus dispatches by
 * parameter type. Each overload wraps the event's operation control point in a new reference. It
 * calls the matching SimulationTrainMovementsDTO factory with a time taken from the journal entry,
 * the entry type, the entry index and the meaningful path entry times. It then records the result
 * against the train reference carried by the event.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.simulation.state.OperationControlPointReference;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationTrainMovementsDTO;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;
import com.cyrilia.trilogy.simulator.train.journal.events.SimTrainArrivalEvent;
import com.cyrilia.trilogy.simulator.train.journal.events.SimTrainDepartureEvent;
import com.cyrilia.trilogy.simulator.train.journal.events.SimTrainPassEvent;
import com.cyrilia.trilogy.simulator.train.journal.events.SimTrainWaitingForDepartureEvent;

public class TrainMovementsOutputType extends SimulationStateSourceType {
	@Override
	public SimulationStateSource createSource(SimulationStateSink sink) {
		return new TrainMovementsOutput(sink);
	}

	private static class TrainMovementsOutput extends AbstractSimulationStateSource {
		public TrainMovementsOutput(SimulationStateSink sink) {
			super(sink);
		}

		@Subscribe
		public void trainMovement(SimTrainArrivalEvent event) {
			OperationControlPoint operationControlPoint = event.getOperationControlPoint();
			// The train reference comes straight from the event, so no train object has to be
			// looked up.
			SimulationEntityReference trainReference = event.getTrainReference();
			// A new reference object is built for every event; this output keeps no cache, unlike
			// the edge references in the position and train event outputs.
			OperationControlPointReference operationControlPointReference = new OperationControlPointReference(operationControlPoint);
			SimulationTrainMovementsDTO dto = SimulationTrainMovementsDTO.arrival(event.getEntry().getActualArrivalTime(), event.getEntryType(), operationControlPointReference, event.getEntryIndex(), event.getMeaningfulPathEntryTimes());
			addEntitySnapshot(trainReference, dto);
		}

		@Subscribe
		public void trainMovement(SimTrainWaitingForDepartureEvent event) {
			OperationControlPoint operationControlPoint = event.getOperationControlPoint();
			SimulationEntityReference trainReference = event.getTrainReference();
			OperationControlPointReference operationControlPointReference = new OperationControlPointReference(operationControlPoint);
			// This is the only handler that takes an expected time rather than an actual one; the
			// other three send actual arrival, departure or passing times.
			SimulationTrainMovementsDTO dto = SimulationTrainMovementsDTO.waitingForDeparture(event.getEntry().getExpectedDepartureTime(), event.getEntryType(), operationControlPointReference, event.getEntryIndex(), event.getMeaningfulPathEntryTimes());
			addEntitySnapshot(trainReference, dto);
		}

		@Subscribe
		public void trainMovement(SimTrainDepartureEvent event) {
			OperationControlPoint operationControlPoint = event.getOperationControlPoint();
			SimulationEntityReference trainReference = event.getTrainReference();
			OperationControlPointReference operationControlPointReference = new OperationControlPointReference(operationControlPoint);
			SimulationTrainMovementsDTO dto = SimulationTrainMovementsDTO.departure(event.getEntry().getActualDepartureTime(), event.getEntryType(), operationControlPointReference, event.getEntryIndex(), event.getMeaningfulPathEntryTimes());
			addEntitySnapshot(trainReference, dto);
		}

		@Subscribe
		public void trainMovement(SimTrainPassEvent event) {
			OperationControlPoint operationControlPoint = event.getOperationControlPoint();
			SimulationEntityReference trainReference = event.getTrainReference();
			OperationControlPointReference operationControlPointReference = new OperationControlPointReference(operationControlPoint);
			SimulationTrainMovementsDTO dto = SimulationTrainMovementsDTO.pass(event.getEntry().getActualPassingTime(), event.getEntryType(), operationControlPointReference, event.getEntryIndex(), event.getMeaningfulPathEntryTimes());
			addEntitySnapshot(trainReference, dto);
		}
	}
}
