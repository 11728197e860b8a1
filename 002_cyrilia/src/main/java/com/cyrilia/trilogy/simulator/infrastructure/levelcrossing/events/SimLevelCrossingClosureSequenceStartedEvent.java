package com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events;

import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.SimLevelCrossing;

/**
 * A level crossing closure sequence has been started.
 * At this point, the gates/lights are about to be closed.
 */
public class SimLevelCrossingClosureSequenceStartedEvent
extends SimLevelCrossingEvent
{
	/**
	 * The road closure total is taken from the crossing as it stands when this event is created.
	 */
	public SimLevelCrossingClosureSequenceStartedEvent(double inTime, String inReason,
		SimLevelCrossing inLevelCrossing) {
		super(inTime, inReason, inLevelCrossing);
	}
}
