/*
 * Holds the timetable constraints of one timetable in a set that keeps insertion order, and
 * creates new constraints bound to that owner. Adding a constraint equal to one already present
 * leaves the set unchanged. The iterator and getTimetableConstraints expose the live set, so
 * changes made through either alter this container.
 */
package com.cyrilia.trilogy.macro.train;

import com.cyrilia.trilogy.timetable.Timetable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class MacroTrainsTimetableConstraints implements Iterable<MacroTrainsTimetableConstraint> {
	public static final String MIME_TYPE = "text/timetableconstraints+xml";
	
	/**
	 * This container's own type comes first, followed by the single-constraint and
	 * operating-period types.
	 */
	public static String[] getMimeTypes() {
		return new String[] {
			MIME_TYPE,
			MacroTrainsTimetableConstraint.MIME_TYPE,
			"text/operatingperiod+xml"
		};
	}
	
	private Set<MacroTrainsTimetableConstraint> timetableConstraints = new LinkedHashSet<>();
	
	/**
	 * Transient, so it is not serialized; after reading it stays null until setOwner runs, and
	 * constraints created before then get a null owner.
	 */
	private transient Timetable owner;

	public MacroTrainsTimetableConstraints(Timetable owner) {
		this.owner = owner;
	}
	
	public MacroTrainsTimetableConstraints(Timetable owner, Collection<? extends MacroTrainsTimetableConstraint> timetableConstraints) {
		this(owner);
		this.timetableConstraints.addAll(timetableConstraints);
	}

	public Set<MacroTrainsTimetableConstraint> getTimetableConstraints() {
		return timetableConstraints;
	}

	public MacroTrainsTimetableConstraint addTimetableConstraint(MacroTrainsTimetableConstraint timetableConstraint) {
		timetableConstraints.add(timetableConstraint);
		return timetableConstraint;
	}

	/**
	 * Returns the newly built constraint even when an equal one was already in the set and the add
	 * had no effect.
	 */
	public MacroTrainsTimetableConstraint addTimetableConstraint(int transferTime, int minimumWaitingTime,
			Integer departureDelaySoftLimit, Integer departureDelayHardLimit, String description) {
		MacroTrainsTimetableConstraint timetableConstraint
			= new MacroTrainsTimetableConstraint(owner, transferTime, minimumWaitingTime,
					departureDelaySoftLimit, departureDelayHardLimit, description);
		return addTimetableConstraint(timetableConstraint);
	}

	/**
	 * Fills every numeric setting from the MacroTrainsTimetableConstraint defaults, so only the
	 * description varies.
	 */
	public MacroTrainsTimetableConstraint addTimetableConstraint(String description) {
		return addTimetableConstraint(MacroTrainsTimetableConstraint.DEFAULT_TRANSFER_TIME,
				MacroTrainsTimetableConstraint.DEFAULT_MINIMUM_WAITING_TIME,
				MacroTrainsTimetableConstraint.DEFAULT_DEPARTURE_DELAY_SOFT_LIMIT,
				MacroTrainsTimetableConstraint.DEFAULT_DEPARTURE_DELAY_HARD_LIMIT,
				description);
	}

	@Override
	public Iterator<MacroTrainsTimetableConstraint> iterator() {
		return timetableConstraints.iterator();
	}
	
	/**
	 * Restores an empty constraint set when none was deserialized.
	 * 
	 * @return self.
	 */
	public Object readResolve() {
		// If no set was read, this falls back to a HashSet, which, unlike the field's initial
		// LinkedHashSet, does not keep insertion order.
		if (timetableConstraints == null) {
			timetableConstraints = new HashSet<>();
		}

		return this;
	}

	public void setOwner(Timetable owner) {
		this.owner = owner;
	}
}
