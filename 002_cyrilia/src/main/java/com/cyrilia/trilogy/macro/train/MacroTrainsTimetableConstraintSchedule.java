/*
 * Adds an operating period to a timetable constraint, so the constraint is scheduled only on the
 * dates the period accepts. The copy constructors carry the period into clones made for another
 * timetable. setOwner swaps a null period for an everyday one, so it must run before isScheduledOn
 * whenever the period may be null.
 */
package com.cyrilia.trilogy.macro.train;

import com.cyrilia.trilogy.timetable.Timetable;

import java.time.LocalDate;

public class MacroTrainsTimetableConstraintSchedule extends MacroTrainsTimetableConstraint {
	private OperatingPeriod operatingPeriod;

	public MacroTrainsTimetableConstraintSchedule(Timetable timetable, MacroTrainsTimetableConstraint copyFrom,
			OperatingPeriod operatingPeriod) {
		super(timetable, copyFrom);
		this.operatingPeriod = operatingPeriod;
	}

	public MacroTrainsTimetableConstraintSchedule(Timetable timetable, MacroTrainsTimetableConstraintSchedule copyFrom) {
		super(timetable, copyFrom);
		// The clone takes the same OperatingPeriod reference as the source rather than a copy.
		this.operatingPeriod = copyFrom.operatingPeriod;
	}

	public MacroTrainsTimetableConstraintSchedule(Timetable owner, int transferTime, int minimumWaitingTime,
			Integer departureDelaySoftLimit, Integer departureDelayHardLimit, String description,
			OperatingPeriod operatingPeriod) {
		super(owner, transferTime, minimumWaitingTime, departureDelaySoftLimit, departureDelayHardLimit, description);
		this.operatingPeriod = operatingPeriod;
	}

	@Override
	protected MacroTrainsTimetableConstraintSchedule cloneTimetableConstraint(Timetable timetable) {
		return new MacroTrainsTimetableConstraintSchedule(timetable, this);
	}

	@Override
	public void setOwner(Timetable owner) {
		super.setOwner(owner);
		// A null period becomes one whose test accepts every date; an existing period gets the new
		// owner instead.
		if (operatingPeriod == null) {
			operatingPeriod = OperatingPeriod.everyday();
		} else {
			operatingPeriod.setOwner(owner);
		}
	}

	@Override
	public boolean isScheduledOn(LocalDate localDate) {
		return operatingPeriod.test(localDate);
	}

	public OperatingPeriod getOperatingPeriod() {
		return operatingPeriod;
	}

}
