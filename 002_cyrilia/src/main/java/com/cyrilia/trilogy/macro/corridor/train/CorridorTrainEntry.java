/*
 * Immutable timetable row holding a corridor station, an integer time and an optional comment.
 * Both constructors reject a null station.
 */
package com.cyrilia.trilogy.macro.corridor.train;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.macro.corridor.model.MacroCorridorStation;

import java.util.Objects;

public final class CorridorTrainEntry {

	private final MacroCorridorStation station;

	private final int time;

	private final String comment;

	/**
	 * This constructor leaves the comment null.
	 */
	public CorridorTrainEntry(MacroCorridorStation station, int time) {
		this.station = Objects.requireNonNull(station);
		this.time = time;
		this.comment = null;
	}

	public CorridorTrainEntry(MacroCorridorStation station, int time, String comment) {
		this.station = Objects.requireNonNull(station);
		this.time = time;
		this.comment = comment;
	}

	public MacroCorridorStation getStation() {
		return station;
	}

	public int getTime() {
		return time;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * Null and empty comments both count as absent, through Guava's Strings.isNullOrEmpty.
	 */
	public boolean hasComment() {
		return !Strings.isNullOrEmpty(comment);
	}

}
