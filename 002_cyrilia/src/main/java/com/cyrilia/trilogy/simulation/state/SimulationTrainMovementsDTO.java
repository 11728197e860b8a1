package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.macro.train.PathEntryTime;
import com.cyrilia.trilogy.macro.train.PathEntryType;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes an arrival, a departure or a pass, as an aggregation of low level
 * {@link SimulationTrainMovementDTO} in different path entries of the same
 * stopping sequence.
 *
 */
public class SimulationTrainMovementsDTO implements SimulationEntityTimeSeriesDTO {

	private static final long serialVersionUID = -3764405392038872546L;

	/**
	 * Holds at most one event per entry index; events sharing an index are merged together rather
	 * than appended side by side.
	 */
	private final List<SimulationTrainMovementDTO> events = new ArrayList<>();

	/**
	 * Creates a new instance with a single arrival event.
	 * 
	 * @param time The time of the arrival.
	 * @param entryType The type of path entry, either transit or service, where
	 * 		the arrival occurred.
	 * @param controlPoint A non-null {@link OperationControlPointReference}.
	 * @param entryIndex The index of the entry in which the arrival
	 * 		occurred.
	 * @param pathEntryTimes An {@link Iterable} of {@link PathEntryTime} for
	 *		the event.
	 * @return A new instance of this class.
	 */
	public static SimulationTrainMovementsDTO arrival(int time,
			PathEntryType entryType, OperationControlPointReference controlPoint,
			int entryIndex, Iterable<PathEntryTime> pathEntryTimes) {
		// Each factory starts the aggregate with exactly one event, so the list is never empty.
		return new SimulationTrainMovementsDTO(
				new SimulationTrainMovementExDTO(
						SimulationTrainMovementType.ARRIVAL, time,
						controlPoint, entryIndex, entryType, pathEntryTimes));
	}

	/**
	 * Creates a new instance with a waiting for departure event.
	 * 
	 * @param departureTime The time the train will depart from the stop. 
	 * @param entryType The type of path entry, either transit or service, where
	 * 		the waiting occurred.
	 * @param controlPoint A non-null {@link OperationControlPointReference}.
	 * @param entryIndex The index of the entry for which the waiting occurred.
	 * @param pathEntryTimes An {@link Iterable} of {@link PathEntryTime} for
	 *		the event.
	 * @return A new instance of this class.
	 */
	public static SimulationTrainMovementsDTO waitingForDeparture(
			int departureTime, PathEntryType entryType,
			OperationControlPointReference controlPoint, int entryIndex,
			Iterable<PathEntryTime> pathEntryTimes) {
		return new SimulationTrainMovementsDTO(
				new SimulationTrainMovementExDTO(
						SimulationTrainMovementType.WAITING_FOR_DEPARTURE, departureTime,
						controlPoint, entryIndex, entryType, pathEntryTimes));
	}

	/**
	 * Creates a new instance with a departure event.
	 * 
	 * @param time The time of the departure.
	 * @param entryType The type of path entry, either transit or service, where
	 * 		the departure occurred.
	 * @param controlPoint A non-null {@link OperationControlPointReference}.
	 * @param entryIndex The index of the entry for which the departure occurred.
	 * @param pathEntryTimes An {@link Iterable} of {@link PathEntryTime} for
	 *		the event.
	 * @return A new instance of this class.
	 */
	public static SimulationTrainMovementsDTO departure(int time,
			PathEntryType entryType, OperationControlPointReference controlPoint,
			int entryIndex, Iterable<PathEntryTime> pathEntryTimes) {
		return new SimulationTrainMovementsDTO(
				new SimulationTrainMovementExDTO(
					SimulationTrainMovementType.DEPARTURE, time,
					controlPoint, entryIndex, entryType, pathEntryTimes));
	}

	/**
	 * Creates a new instance with a pass event.
	 * 
	 * @param time The time of the pass.
	 * @param entryType The type of path entry, either transit or service, where
	 * 		the pass occurred.
	 * @param controlPoint A non-null {@link OperationControlPointReference}.
	 * @param entryIndex The index of the entry for which the pass occurred.
	 * @param pathEntryTimes An {@link Iterable} of {@link PathEntryTime} for
	 *		the event.
	 * @return A new instance of this class.
	 */
	public static SimulationTrainMovementsDTO pass(int time, PathEntryType entryType,
			OperationControlPointReference controlPoint, int entryIndex,
			Iterable<PathEntryTime> pathEntryTimes) {
		return new SimulationTrainMovementsDTO(
				new SimulationTrainMovementExDTO(
						SimulationTrainMovementType.PASS, time,
						controlPoint, entryIndex, entryType, pathEntryTimes));
	}

	private SimulationTrainMovementsDTO(
			SimulationTrainMovementDTO event) {
		this.events.add(event);
	}

	@Override
	public boolean isImportant() {
		return true;
	}

	/**
	 * Linear scan by entry index: a new event whose index is already present is merged into that
	 * event, and insertion order of first appearance is kept.
	 */
	private void addEvent(SimulationTrainMovementDTO newEvent) {
		for (SimulationTrainMovementDTO event : events) {
			if (event.entryIndex == newEvent.entryIndex) {
				event.merge(newEvent);
				return;
			}
		}
		this.events.add(newEvent);
	}

	/**
	 * Returns the aggregated low level events.
	 * 
	 * @return The list of events.
	 */
	public List<SimulationTrainMovementDTO> getEvents() {
		// Returns the live internal list, so changes made by the caller alter this aggregate.
		return events;
	}

	/**
	 * Mutates and returns this instance instead of building a new one; the other instance is left
	 * unchanged.
	 */
	@Override
	public SimulationEntityTimeSeriesDTO merge(SimulationEntityTimeSeriesDTO other) {
		// Throws ClassCastException if the other series is of a different type.
		SimulationTrainMovementsDTO o = (SimulationTrainMovementsDTO) other;
		for (SimulationTrainMovementDTO event : o.events) {
			addEvent(event);
		}
		return this;
	}

}
