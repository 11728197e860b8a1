package com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events;

import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.SimLevelCrossing;

/**
 * A level crossing opening sequence has been completed.
 * At this point, the road is now free (except for the train that caused
 * the closure, if it is not completely out yet)
 * and the gates/lights are open again.
 */
public class SimLevelCrossingOpeningSequenceCompletedEvent
extends SimLevelCrossingEvent
{
	public SimLevelCrossingOpeningSequenceCompletedEvent(double inTime, String inReason,
		SimLevelCrossing inLevelCrossing) {
		super(inTime, inReason, inLevelCrossing);
	}
}
