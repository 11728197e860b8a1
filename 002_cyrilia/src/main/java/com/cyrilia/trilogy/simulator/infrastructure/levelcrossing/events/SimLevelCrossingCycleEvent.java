/*
 * Holds one finished level crossing cycle as a value: the crossing, the four timestamps of closure
 * start, closure end, opening start and opening end, and the trains that crossed in between. The
 * train set passed in is copied into a list at construction, so later changes to that set do not
 * reach this object. The road closure time is not stored but derived from the first and last
 * timestamps.
 */
package com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events;

import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.SimLevelCrossing;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Represents a complete level crossing cycle, from closure to opening,
 * with the list of crossing trains (typically just one, but more than one
 * is allowed).
 *
 */
public class SimLevelCrossingCycleEvent
{
	private final SimLevelCrossing levelCrossing;
	private final double closureStartedTime;
	private final double closureCompletedTime;
	private final double openingStartedTime;
	private final double openingCompletedTime;
	private final List<SimTrain> crossingTrains;

	public SimLevelCrossingCycleEvent(
		final SimLevelCrossing inLevelCrossing,
		final double inClosureStartedTime,
		final double inClosureCompletedTime,
		final double inOpeningStartedTime,
		final double inOpeningCompletedTime,
		final double inTotalRoadClosureTime,
		final Set<SimTrain> inCrossingTrains
	) {
		levelCrossing = inLevelCrossing;
		closureStartedTime = inClosureStartedTime;
		closureCompletedTime = inClosureCompletedTime;
		openingStartedTime = inOpeningStartedTime;
		openingCompletedTime = inOpeningCompletedTime;
		// Copying into a fresh ArrayList fixes the trains' order as the set's iteration order at
		// this moment.
		crossingTrains = new  ArrayList<>(inCrossingTrains);
	}

	public SimLevelCrossing getLevelCrossing() {
		return levelCrossing;
	}

	public double getClosureStartedTime() {
		return closureStartedTime;
	}

	public double getClosureCompletedTime() {
		return closureCompletedTime;
	}

	public double getOpeningStartedTime() {
		return openingStartedTime;
	}

	public double getOpeningCompletedTime() {
		return openingCompletedTime;
	}

	public List<SimTrain> getCrossingTrains() {
		return crossingTrains;
	}


	/**
	 * Spans the whole cycle, from closure start to opening completion; for example, closure
	 * started at 100 and opening completed at 250 gives 150.
	 */
	public double getRoadClosureTime() {
		return openingCompletedTime - closureStartedTime;
	}
}
