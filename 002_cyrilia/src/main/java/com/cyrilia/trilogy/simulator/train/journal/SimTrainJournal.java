package com.cyrilia.trilogy.simulator.train.journal;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.TypedListenerRegistrySource;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;

public interface SimTrainJournal
	extends TypedListenerRegistrySource
{
	public interface NextDepartureTimeAvailableListener
	{
		void onNextDepartureTimeAvailable(double curTime, double expectedDepartureTime,
			double readyToStartTime);
	}

	/**
	 * Returns the next expected departure time.
	 *
	 * @return the next expected departure time from the current station, or {@code null} if the
	 * next departure time is unknown
	 */
	Integer getNextDepartureTime();

	/**
	 * Notifies when the next departure time is available. An implementation is free to invoke the
	 * listener directly or asynchronously (or even immediately if the next departure time is already
	 * available at the time of invocation of this method). When the listener is invoked, the current
	 * time is provided along with:
	 * <ul>
	 * <li>the expected departure time of the next stop (in seconds since midnight)</li>
	 * <li>the departure time of the next stop when the train can start to board passengers (in
	 * seconds since midnight)</li>
	 * </ul>
	 *
	 * @param curTime the current time of the simulation (in seconds since midnight)
	 * @param listener the listener that will be invoked when the next departure time is available
	 */
	void onNextDepartureTimeAvailable(double curTime, NextDepartureTimeAvailableListener listener);

	boolean isAtDestination();

	boolean isAtSegmentBoundary();

	boolean isStoppedAtStation();

	boolean nextStopAt(OperationControlPoint controlpoint);

	boolean nextPassengerRevenueStopAt(OperationControlPoint controlpoint);

	boolean willStopAt(OperationControlPoint controlpoint);

	/**
	 * Tells whether the train is stopping at the station just now (so the train is at a stop in a
	 * segment boundary) or has reached the next stop already and is somewhere along the path of the
	 * segment, traveling somewhere between OCPs. It basically returns whether the train journal has
	 * already dequeued the next stop or not.
	 */
	boolean previousStopAt(OperationControlPoint controlpoint);

	boolean hasStoppedAt(OperationControlPoint controlpoint);

	void spawnAtStation(OperationControlPoint controlpoint, double curTime);

	/**
	 * Informs the train journal that the train has arrived at the given station at the given time.
	 * The time is given in seconds since midnight.
	 */
	void arriveAtStation(OperationControlPoint controlpoint, double curTime);

	/**
	 * Informs the train journal that the train has passed its station axis for arrival at the given
	 * station at the given time. The time is given in seconds since midnight.
	 */
	void passStationAxis(OperationControlPoint controlpoint, double curTime);

	/**
	 * Informs the train journal that all connections needed by the train have arrived at the station
	 */
	void allConnectionsArrived(OperationControlPoint controlpoint, double curTime);

	/**
	 * Informs the train journal that the train is ready to start
	 */
	void readyToStart(OperationControlPoint controlpoint, double curTime);

	/**
	 * Informs the train journal that the train is waiting for departure at the given station at the
	 * given time. The time is given in seconds since midnight.
	 */
	void waitingForDeparture(OperationControlPoint controlpoint, double curTime);

	/**
	 * Informs the train journal that the train has departed from the given station at the given
	 * time. The time is given in seconds since midnight.
	 */
	void departFromStation(OperationControlPoint controlpoint, double curTime);

	/**
	 * Informs the train journal that the train has terminated at the given station at the given
	 * time.
	 */
	void killAtStation(OperationControlPoint controlpoint, double curTime);

	Iterable<? extends MacroTrainActualPathEntry> getPreviousEntries();

	MacroTrainActualPathEntry getPreviousEntry();

	MacroTrainActualPathEntry getCurrentEntry();

	Iterable<? extends MacroTrainActualPathEntry> getExpectedEntries();

	/**
	 * Collects the entries of the segment the train is currently in, in path order: earlier
	 * entries back to the last boundary, then current and expected entries up to the next
	 * boundary.
	 */
	default Iterable<? extends MacroTrainActualPathEntry> getCurrentSegmentEntries()
	{
		Deque<MacroTrainActualPathEntry> currentSegmentEntries = new ArrayDeque<>();
		// Inject previous entries
		MacroTrainActualPathEntry currentEntry = this.getCurrentEntry();
		// When stopped at a segment boundary the train is starting a new segment, so entries from
		// before it belong to the previous segment and are skipped.
		if (!currentEntry.isSegmentBoundary() || !currentEntry.isStoppedAtStation()) {
			// Previous entries are walked from the most recent backwards, so addFirst restores
			// path order; the boundary itself is excluded.
			for (MacroTrainActualPathEntry previousEntry : this.getPreviousEntries()) {
				if (previousEntry.isSegmentBoundary()) {
					break;
				} else {
					currentSegmentEntries.addFirst(previousEntry);
				}
			}
		}
		// Inject current and pending entries
		for (MacroTrainActualPathEntry pendingEntry : this.getPendingEntries()) {
			currentSegmentEntries.addLast(pendingEntry);
			// The closing boundary is kept, but only a not-yet-arrived, non-origin boundary ends
			// the segment; an origin or already reached boundary is the segment's start.
			if (pendingEntry.isSegmentBoundary() &&
				!pendingEntry.isArrived() && !pendingEntry.isOrigin()) {
				// Stop copying now: following entries are handled by following calls
				break;
			}
		}
		return currentSegmentEntries;
	}

	/**
	 * Current entry followed by the expected ones; getCurrentEntry must not be null.
	 */
	default Iterable<? extends MacroTrainActualPathEntry> getPendingEntries()
	{
		return Iterables.concat(
			Collections.singleton(this.getCurrentEntry()),
			this.getExpectedEntries()
		);
	}

	/**
	 * Finds the entry for a control point among the previous, current and expected entries,
	 * matching with false as second argument; returns null if none matches.
	 */
	default MacroTrainActualPathEntry getPendingEntryAt(OperationControlPoint controlpoint)
	{
		MacroTrainActualPathEntry currentEntry = this.getCurrentEntry();
		// The previous entry is considered only while the current entry is not a segment boundary
		if (!currentEntry.isSegmentBoundary()) {
			MacroTrainActualPathEntry previousEntry = this.getPreviousEntry();
			if (previousEntry != null) {
				if (previousEntry.matchesControlPoint(controlpoint, false)) {
					return previousEntry;
				}
			}
		}
		if (currentEntry.matchesControlPoint(controlpoint, false)) {
			return currentEntry;
		}
		for (MacroTrainActualPathEntry pendingEntry : this.getExpectedEntries()) {
			if (pendingEntry.matchesControlPoint(controlpoint, false)) {
				return pendingEntry;
			}
		}
		return null;
	}

	default MacroTrainActualPathEntry getEntryAt(OperationControlPoint controlpoint)
	{
		// The default amount of stops we consider to find a matching control point is 2: this allows
		// to find railway stations even if they are consecutive
		return this.getEntryAt(controlpoint, 2, 2);
	}

	/**
	 * Searches outward from the current position: back through previous entries, then forward
	 * through pending ones, each bounded by a station count and stopping at a segment boundary.
	 * Returns null if nothing matches.
	 */
	default MacroTrainActualPathEntry getEntryAt(OperationControlPoint controlpoint,
		int lookahead, int lookbehind)
	{
		Preconditions.checkArgument(lookahead > 0, "Lookahead must be positive");
		Preconditions.checkArgument(lookbehind > 0, "Lookbehind must be positive");
		// Search in stations and segment boundaries in the previous entries
		for (MacroTrainActualPathEntry previousEntry : this.getPreviousEntries()) {
			// A match is checked before counting, so the station that exhausts the budget can
			// still be returned.
			if (previousEntry.matchesControlPoint(controlpoint, true)) {
				return previousEntry;
			}
			// Only station entries use up the budget; with lookbehind 2 the search stops after the
			// second station passed backwards.
			if (previousEntry.isAtStation()) {
				--lookbehind;
				if (lookbehind == 0) {
					break;
				}
			}
			// A boundary entry is itself checked for a match before the search stops there.
			if (previousEntry.isSegmentBoundary()) {
				// We reached a segment boundary during lookbehind, so give up
				break;
			}
		}
		// Search in stations and segment boundaries in the pending entries
		for (MacroTrainActualPathEntry pendingEntry : this.getPendingEntries()) {
			if (pendingEntry.matchesControlPoint(controlpoint, true)) {
				return pendingEntry;
			}
			// The current entry counts too, so with lookahead 2 and the current entry at a station
			// only one further station is examined.
			if (pendingEntry.isAtStation()) {
				--lookahead;
				if (lookahead == 0) {
					break;
				}
			}
			if (pendingEntry.isSegmentBoundary()) {
				// We reached a segment boundary during lookahead, so give up
				break;
			}
		}
		return null;
	}

	void addListener(SimTrainJournalListener listener);

	void addListener(SimTrainJournalListener listener, boolean replay);

	void removeListener(SimTrainJournalListener listener);
}
