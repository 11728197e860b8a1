package com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events;

import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.SimLevelCrossing;

/**
 * A level crossing closure sequence has been completed.
 * At this point, the road is now interrupted
 * and the gates/lights coverning it are completely closed,
 * so the crossing is now safe as soon as a train completely
 * enters the danger zone
 * (and not necessarily immediately - some more time may be required,
 * depending on the number of tracks it intersects with,
 * and the trains operating / approaching on those tracks.
 */
public class SimLevelCrossingClosureSequenceCompletedEvent
extends SimLevelCrossingEvent
{
	/**
	 * The crossing's total road closure time is captured by the base constructor at the moment
	 * this event is built, not when it is consumed.
	 */
	public SimLevelCrossingClosureSequenceCompletedEvent(double inTime, String inReason,
		SimLevelCrossing inLevelCrossing) {
		// The crossing must be non-null, since the base constructor reads its total road closure
		// time.
		super(inTime, inReason, inLevelCrossing);
	}
}
