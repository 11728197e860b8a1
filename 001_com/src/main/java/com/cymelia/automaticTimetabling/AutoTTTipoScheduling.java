package com.cymelia.automaticTimetabling;

/**
 * How a train group takes part in automatic timetabling: kept as it is, moved, or scheduled only
 * if there is room.
 */
public enum AutoTTTipoScheduling {
	/**
	 * Declaration order fixes ordinal() and compareTo, so reordering changes both.
	 */
	FIXED,
	MOVABLE,
	OPTIONAL
}
