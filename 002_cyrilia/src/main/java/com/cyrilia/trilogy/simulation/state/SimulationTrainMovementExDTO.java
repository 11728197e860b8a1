/*
 * Extends a movement with an ordered list of path entry times that holds no duplicates as judged
 * by PathEntryTime.equals. The constructor and merge both go through one helper, so both keep that
 * rule.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.macro.train.PathEntryTime;
import com.cyrilia.trilogy.macro.train.PathEntryType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A {@link SimulationTrainMovementDTO} that also carries the path entry times of its events.
 */
public class SimulationTrainMovementExDTO extends SimulationTrainMovementDTO {

	private static final long serialVersionUID = 1L;

	private final List<PathEntryTime> pathEntryTimes = new ArrayList<>();

	public SimulationTrainMovementExDTO(SimulationTrainMovementType type, int time,
			OperationControlPointReference controlPoint, int entryIndex, PathEntryType entryType,
			Iterable<PathEntryTime> pathEntryTimes) {
		super(type, time, controlPoint, entryIndex, entryType);
		// A null iterable leaves the list empty.
		if (pathEntryTimes != null) {
			pathEntryTimes.forEach(this::addPathEntryTime);
		}
	}

	public List<PathEntryTime> getPathEntryTimes() {
		// Read-only view; entries can be added only through the constructor or merge.
		return Collections.unmodifiableList(pathEntryTimes);
	}

	private void addPathEntryTime(PathEntryTime pathEntryTime) {
		// A linear contains check keeps first-seen order, e.g. [a, b] merged with [b, c] gives [a,
		// b, c].
		if (!pathEntryTimes.contains(pathEntryTime)) {
			pathEntryTimes.add(pathEntryTime);
		}
	}

	@Override
	void merge(SimulationTrainMovementDTO other) {
		super.merge(other);
		// A plain movement contributes only its event times.
		if (other instanceof SimulationTrainMovementExDTO) {
			((SimulationTrainMovementExDTO) other).pathEntryTimes.forEach(this::addPathEntryTime);
		}
	}

}
