package com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events;

import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.SimLevelCrossing;
import com.cyrilia.trilogy.simulator.train.SimTrain;

/**
 * A train was safely past a level crossing,
 * perhaps triggering a level crossing opening.
 */
public class SimLevelCrossingTrainCrossedEvent
extends SimLevelCrossingEvent
{
	private final SimTrain train;

	public SimLevelCrossingTrainCrossedEvent(double inTime, String inReason,
		SimLevelCrossing inLevelCrossing, SimTrain inTrain) {
		super(inTime, inReason, inLevelCrossing);
		// The train may differ per event; the crossing itself is shared with the base class.
		train = inTrain;
	}

	public SimTrain getTrain() {
		return train;
	}
}
