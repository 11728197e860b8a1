package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.macro.train.PathEntryType;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The movements of a train at one path entry: the time of each kind of event that occurred there.
 */
public class SimulationTrainMovementDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These fields are package-private so that code in this package, including the subclass, can
	 * read them directly.
	 */
	final OperationControlPointReference controlPoint;
	final int entryIndex;
	final PathEntryType entryType;
	/**
	 * The EnumMap keeps at most one time per movement type, in the enum's declaration order.
	 */
	private final Map<SimulationTrainMovementType, Integer> times = new EnumMap<>(SimulationTrainMovementType.class);

	public SimulationTrainMovementDTO(SimulationTrainMovementType type, int time,
			OperationControlPointReference controlPoint, int entryIndex, PathEntryType entryType) {
		this.controlPoint = controlPoint;
		this.entryIndex = entryIndex;
		this.entryType = entryType;
		// Every movement starts with exactly one recorded time. Only merge adds more.
		this.times.put(type, time);
	}

	public OperationControlPointReference getControlPoint() {
		return controlPoint;
	}

	public int getEntryIndex() {
		return entryIndex;
	}

	public PathEntryType getEntryType() {
		return entryType;
	}

	public Map<SimulationTrainMovementType, Integer> getTimes() {
		// This is a read-only view: callers see later merges but cannot change the times.
		return Collections.unmodifiableMap(times);
	}

	/**
	 * The time of the given kind of event, or null when it did not occur.
	 */
	public Integer getTime(SimulationTrainMovementType type) {
		return times.get(type);
	}

	/**
	 * Takes the event times of another movement at the same entry; later times replace earlier
	 * ones of the same kind.
	 */
	void merge(SimulationTrainMovementDTO other) {
		// Nothing checks that other refers to the same entry. The caller must ensure that.
		times.putAll(other.times);
	}

}
