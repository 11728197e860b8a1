package com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events;

import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.SimLevelCrossing;

/**
 * A level crossing opening sequence has been started.
 * At this point, the gates/lights are about to be open.
 */
public class SimLevelCrossingOpeningSequenceStartedEvent
extends SimLevelCrossingEvent
{
	public SimLevelCrossingOpeningSequenceStartedEvent(double inTime, String inReason,
		SimLevelCrossing inLevelCrossing) {
		super(inTime, inReason, inLevelCrossing);
	}
}
