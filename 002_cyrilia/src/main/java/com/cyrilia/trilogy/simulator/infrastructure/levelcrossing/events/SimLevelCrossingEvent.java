/*
 * Base for single level crossing events, carrying the time, a free text reason and the crossing,
 * plus a snapshot of the crossing's total road closure time taken when the event is built.
 */
package com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events;

import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.SimLevelCrossing;

/**
 * Abstract root for level crossing events:
 * e.g. SimLevelCrossingOpeningSequenceStartedEvent,
 * SimLevelCrossingClosureSequenceStartedEvent, etc.
 */
public abstract class SimLevelCrossingEvent
{
	private final double time;
	private final String reason;
	private final SimLevelCrossing levelCrossing;
	private final double totalRoadClosureTime;

	protected SimLevelCrossingEvent(
		double inTime, String inReason,
		SimLevelCrossing inLevelCrossing
	) {
		time = inTime;
		reason = inReason;
		levelCrossing = inLevelCrossing;
		// Read once here, so the value reflects the moment the event was created even if the
		// crossing's total grows later; a null crossing fails at construction.
		totalRoadClosureTime = inLevelCrossing.getTotalRoadClosureTime();
	}

	public double getTime() {
		return time;
	}

	public String getReason() {
		return reason;
	}

	public SimLevelCrossing getLevelCrossing() {
		return levelCrossing;
	}

	public double getTotalRoadClosureTime() {
		return totalRoadClosureTime;
	}
}
