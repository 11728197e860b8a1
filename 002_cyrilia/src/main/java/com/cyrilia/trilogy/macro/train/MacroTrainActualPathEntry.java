/*
 * Layers realtime "actual" data over a planned path entry of a train. Each actual field, when
 * non-null, takes precedence over the planned value in the coalescing getters, while the
 * getPlanned* methods still expose the planned side. Setters fire property change events, and some
 * also notify the previous entry, whose running time and speed depend on this entry's arrival.
 * Delays compare actual and planned seconds, and estimates walk back through the previous entries
 * recursively. onArrival turns departure-time constraints into DEPARTURE_TIME path entry times,
 * then notifies expected-departure listeners once none is still pending.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.VerifyException;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.Features;
import com.cyrilia.trilogy.ObjectUtils;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.model.StationType;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.MacroActualTrainsConnection;
import com.cyrilia.trilogy.simulation.MacroActualTrainsDispatchingRule;
import com.cyrilia.trilogy.simulation.MacroActualTrainsTimetableConstraint;
import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulation.settings.AllowNegativeDwellTimeDelaysSimulationOption;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends {@link MacroTrainPathEntry} with additional realtime-updating
 * properties.
 */
public class MacroTrainActualPathEntry extends MacroTrainPathEntry {

	private static final Logger logger = LoggerFactory.getLogger(MacroTrainActualPathEntry.class);
	/**
	 * Event names passed to PropertyChangeSupport; listeners such as the one-shot arrival and
	 * departure listeners below match on these strings, so renaming one changes what they react
	 * to.
	 */
	public static final String PROP_ACTUAL_CONTROL_POINT = "actualControlPoint";
	public static final String PROP_ACTUAL_OUTBOUND_TRACK = "actualOutboundTrack";
	public static final String PROP_ACTUAL_ALTERNATE_CONTROL_POINTS = "actualAlternateControlPoints";
	public static final String PROP_ACTUAL_ARRIVAL_TIME = "actualArrivalTime";
	public static final String PROP_ACTUAL_DEPARTURE_TIME = "actualDepartureTime";
	public static final String PROP_ACTUAL_PASSING_TIME = "actualPassingTime";
	public static final String PROP_ACTUAL_ARRIVAL_DELAY = "actualArrivalDelay";
	public static final String PROP_ACTUAL_DEPARTURE_DELAY = "actualDepartureDelay";
	public static final String PROP_ACTUAL_PASSING_DELAY = "actualPassingDelay";
	public static final String PROP_ACTUAL_RUNNING_TIME = "actualRunningTime";
	public static final String PROP_ACTUAL_AVERAGE_SPEED = "actualAverageSpeed";
	public static final String PROP_ACTUAL_TYPE = "actualType";
	public static final String PROP_ACTUAL_PATH_ENTRY_TIMES = "actualPathEntryTimes";
	public static final String PROP_EXPECTED_DEPARTURE_TIME = "expectedDepartureTime";
	/**
	 * Null means the planned control point applies; getActualStationTrack treats it as a station
	 * track only when it is a MacroStationTrack instance.
	 */
	private OperationControlPoint actualControlPoint; // TODO override in station entries
	/**
	 * Null means getType falls back to the planned type; isSkippedStop and the isPlannedAndActual*
	 * checks compare this against the planned type.
	 */
	private PathEntryType actualType;
	private MacroEdgeTrack actualOutboundTrack;
	/**
	 * Used for stop entries only; pass entries keep their time in actualPassingTime, and
	 * getActualArrivalTime and getActualDepartureTime choose between them by isStop.
	 */
	private Integer actualArrivalTime;
	/**
	 * Cache for getExpectedDepartureTime: null means it is recomputed on the next read, so any
	 * change to inputs must reset it to null.
	 */
	private Integer expectedDepartureTime;
	private Integer actualDepartureTime;
	private Integer actualPassingTime;
	/**
	 * At most one actual connection; getConnections wraps it as a zero- or one-element iterable,
	 * and isConnection is true only when it is set.
	 */
	private transient MacroActualTrainsConnection connection;

	/**
	 * The actual entry routes; when set, they override the planned ones.
	 */
	protected List<MicroRouteSpecification> actualEntryRoutes;
	/**
	 * The actual exit routes; when set, they override the planned ones.
	 *
	 * @see #actualEntryRoutes
	 */
	protected List<MicroRouteSpecification> actualExitRoutes;
	/**
	 * Null means the planned set applies; the first addPathEntryTime copies the planned times into
	 * this LinkedHashSet, so insertion order decides which entry getConstrainingPathEntryTime
	 * finds first.
	 */
	protected Set<PathEntryTime> actualPathEntryTimes;
	/** actual dispatching hints; when set, they override the planned ones */
	protected Set<DispatchingHint> actualDispatchingHints;
	/**
	 * Null means the planned alternates apply; the setter stores the given list itself rather than
	 * a copy.
	 */
	protected List<MacroStationTrack> actualAlternateControlPoints;

	/**
	 * Created lazily on the first add; the getters return an empty set while it is null, so
	 * callers can always iterate.
	 */
	private transient Set<MacroActualTrainsDispatchingRule> dispatchingRules;
	private transient Set<MacroActualTrainsTimetableConstraint> timetableConstraints;

	/**
	 * Stays null until onArrival runs for a departure; after that, an empty set means all
	 * constraints are resolved, a distinction addExpectedDepartureTimeListener depends on.
	 */
	private transient Set<DepartureTimeConstraint> pendingDepartureTimeConstraints;

	/**
	 * Creates an actual entry from the given planned entry.
	 *
	 * @param copyFrom {@link MacroTrainPathEntry} to copy from
	 */
	public MacroTrainActualPathEntry(MacroTrainPathEntry copyFrom) {
		// Only planned data is copied; every actual field starts null, so each getter initially
		// returns the planned value.
		super(copyFrom);
	}

	/**
	 * Copies actual values and puts the collections into new containers, so later adds or removes
	 * on the clone leave the source's collections unchanged, while the elements are shared.
	 * Transient state (connection, rules, constraints, listeners, origin and destination caches)
	 * is not carried over, and the clone gets its own PropertyChangeSupport from the field
	 * initializer, so no listeners are copied.
	 */
	protected MacroTrainActualPathEntry(MacroTrainActualPathEntry copyFrom) {
		super(copyFrom);
		this.actualControlPoint = copyFrom.actualControlPoint;
		this.actualType = copyFrom.actualType;
		this.actualOutboundTrack = copyFrom.actualOutboundTrack;
		this.actualArrivalTime = copyFrom.actualArrivalTime;
		this.expectedDepartureTime = copyFrom.expectedDepartureTime;
		this.actualDepartureTime = copyFrom.actualDepartureTime;
		this.actualPassingTime = copyFrom.actualPassingTime;
		this.actualEntryRoutes = copyFrom.actualEntryRoutes == null ? null : new ArrayList<>(copyFrom.actualEntryRoutes);
		this.actualExitRoutes = copyFrom.actualExitRoutes == null ? null : new ArrayList<>(copyFrom.actualExitRoutes);
		this.actualAlternateControlPoints = copyFrom.actualAlternateControlPoints == null ? null : new ArrayList<>(copyFrom.actualAlternateControlPoints);
		this.actualPathEntryTimes = copyFrom.actualPathEntryTimes == null ? null : new LinkedHashSet<>(copyFrom.actualPathEntryTimes);
		this.actualDispatchingHints = copyFrom.actualDispatchingHints == null ? null : new HashSet<>(copyFrom.actualDispatchingHints);
	}

	/**
	 * The owning train must be a MacroActualTrainCourse; any other course type fails with
	 * ClassCastException.
	 */
	public MacroActualTrainCourse getActualTrainCourse() {
		return (MacroActualTrainCourse) super.getMacroTrain();
	}

	/**
	 * With no pending constraints the text is " at " plus the expected departure as HH:mm:ss, with
	 * a leading space so it can be appended. The modulo wraps times past midnight into the range
	 * ofSecondOfDay accepts: 90061 gives 3661, shown as " at 01:01:01". Otherwise the descriptions
	 * of the pending constraints are joined with ", ".
	 */
	public final String getExpectedDepartureTimeDescription() {
		final ImmutableList<String> pendingConstraintDescriptions = FluentIterable.from(getPendingDepartureTimeConstraints()).transform(c -> c.getPendingConstraintDescription(this)).toList();
		if (pendingConstraintDescriptions.isEmpty()) {
			return " at " + LocalTime.ofSecondOfDay(getExpectedDepartureTime() % 86400).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
		} else {
			return String.join(", ", pendingConstraintDescriptions);
		}
	}

	public final Integer getExpectedDepartureTime() {
		// An arrival that has not happened yet has no expected departure, so null is returned
		// before any calculation.
		if (isArrival() && !isArrived()) { // will arrive in the future
			return null;
		}
		// Computed lazily and cached; calculateExpectedDepartureTime requires a departure or
		// origin that has arrived, otherwise its precondition throws IllegalStateException.
		if (this.expectedDepartureTime == null) {
			this.expectedDepartureTime = calculateExpectedDepartureTime();
		}
		return this.expectedDepartureTime;
	}

	public void setExpectedDepartureTime(final Integer expectedDepartureTime) {
		final Integer oldExpectedDepartureTime = this.expectedDepartureTime;
		this.expectedDepartureTime = expectedDepartureTime;
		// Passing null clears the cache so the next getExpectedDepartureTime recomputes;
		// addPathEntryTime and clearActualData call it this way.
		propertyChangeSupport.firePropertyChange(PROP_EXPECTED_DEPARTURE_TIME, oldExpectedDepartureTime, expectedDepartureTime);
	}

	public Iterable<PathEntryTime> getMeaningfulPathEntryTimes() {
		// A lazy filtered view over the current (actual or planned) times; it reflects later
		// changes to the set when iterated.
		return Iterables.filter(getPathEntryTimes(), pathEntryTime -> isMeaningful(pathEntryTime.getType()));
	}

	/**
	 * Gets the first meaningful {@link PathEntryTime} whose departure time lower
	 * bound equals the actual departure time.
	 * This will be the key factor leading to the train's delay.
	 */
	public Optional<PathEntryTime> getConstrainingPathEntryTime() {
		// Before departure there is no actual departure time to match against, so no constraint
		// can be named.
		if (!isDeparted()) {
			return Optional.empty();
		}
		// Iterates in set order and returns the first time whose departure lower bound equals the
		// actual departure. Example: actual departure 3600 and a DWELL_TIME whose lower bound is
		// 3600 gives that DWELL_TIME.
		for (PathEntryTime pathEntryTime : getMeaningfulPathEntryTimes()) {
			if (Objects.equals(pathEntryTime.getDepartureTimeLowerBound(this), getActualDepartureTime())) {
				return Optional.of(pathEntryTime);
			}
		}
		return Optional.empty();
	}

	public boolean isConstrainingPathEntryTime(PathEntryTime pathEntryTime) {
		// Uses the same equality test as getConstrainingPathEntryTime for a single given time, but
		// only for origins, departures and skipped stops that have departed.
		return (isOrigin() || isDeparture() || isSkippedStop()) && isDeparted() && Objects.equals(getActualDepartureTime(), pathEntryTime.getDepartureTimeLowerBound(this));
	}

	public String getDepartureDelayReason() {
		// Only a positive delay after departure has a reason; on-time, early or not-yet-departed
		// entries return null.
		if (isDeparted() && getDepartureDelay() > 0) {
			// When no meaningful time's lower bound equals the actual departure, the delay is not
			// explained by any path entry time and a fixed conflict text is reported.
			return getConstrainingPathEntryTime().map(pathEntryTime -> pathEntryTime.getShortDescription()).orElse("Conflict on departure");
		}
		return null;
	}

	/**
	 * Whether the given {@link TimeType} applies to this entry, depending
	 * on the type of this {@link MacroTrainPathEntry} and the value of
	 * {@link com.cyrilia.trilogy.Features#APPLY_DWELL_TIME_AT_ORIGIN}.
	 */
	private boolean isMeaningful(TimeType pathEntryTimeType) {
		switch (pathEntryTimeType) {
			case INITIAL_DELAY:
				// At a connecting origin that carries a CONNECTION_DELAY, that delay replaces
				// INITIAL_DELAY; this matches the either-or choice in
				// calculateExpectedDepartureTime.
				return isOrigin() && (!isConnection() || !hasPathEntryTime(TimeType.CONNECTION_DELAY));
			case CONNECTION_DELAY:
				return isOrigin() && isConnection();
			case DWELL_TIME:
			case DWELL_TIME_DELAY:
				// && binds tighter than ||, so the origin case needs origin, not a pass and the
				// feature flag all at once; intermediate and skipped stops qualify without the
				// flag.
				return isIntermediateStop() || isSkippedStop() || isOrigin() && !isPass() && Features.APPLY_DWELL_TIME_AT_ORIGIN;
			case DEPARTURE_INACCURACY:
				// Reads the type field directly rather than getType, the same condition
				// calculateExpectedDepartureTime uses before adding DEPARTURE_INACCURACY.
				return this.isDeparture() && !this.type.isFreeDepartureTime();
			case DEPARTURE_TIME:
				return isDeparture();
			default:
				// Every other time type counts as meaningful for every entry.
				return true;
		}
	}

	@Override
	public Set<PathEntryTime> getPathEntryTimes() {
		// Once anything has been added, the actual set fully replaces the planned one; the first
		// add copies the planned times, so none of them is lost.
		return ObjectUtils.coalesce(this.actualPathEntryTimes, super.getPathEntryTimes());
	}

	public final void addPathEntryTime(TimeType type, String name, int time) {
		// Times can only be added before departure; afterwards this throws IllegalStateException.
		Preconditions.checkState(!isDeparted());
		if (actualPathEntryTimes == null) {
			// Copy-on-first-write from the planned set, leaving the planned entry's own set
			// untouched.
			actualPathEntryTimes = new LinkedHashSet<>(pathEntryTimes);
		}
		final PathEntryTime pathEntryTime = new PathEntryTime(type, name, time);
		// If an equal PathEntryTime (by its equals) is already present, Set.add would keep the old
		// instance, so it is removed first; the new one then goes to the end of the insertion
		// order.
		if (actualPathEntryTimes.contains(pathEntryTime)) {
			actualPathEntryTimes.remove(pathEntryTime);
		}
		actualPathEntryTimes.add(pathEntryTime);
		// The expected departure time depends on these times, so its cache is cleared; the event
		// is fired with null old and new values, which PropertyChangeSupport still delivers.
		setExpectedDepartureTime(null);
		propertyChangeSupport.firePropertyChange(PROP_ACTUAL_PATH_ENTRY_TIMES, null, null);
	}

	public void setPathEntryTimes(Set<PathEntryTime> actualPathEntryTimes) {
		// Stores a copy, and null reverts to the planned times; unlike addPathEntryTime, this
		// leaves the expected departure cache unchanged.
		this.actualPathEntryTimes = actualPathEntryTimes == null ? null : new LinkedHashSet<>(actualPathEntryTimes);
		propertyChangeSupport.firePropertyChange(PROP_ACTUAL_PATH_ENTRY_TIMES, null, null);
	}

	@Override
	public OperationControlPoint getControlPoint() {
		// The actual control point wins when set; getPlannedControlPoint bypasses this override.
		return ObjectUtils.coalesce(this.actualControlPoint, super.getControlPoint());
	}

	public OperationControlPoint getPlannedControlPoint() {
		return super.getControlPoint();
	}

	public OperationControlPoint getActualControlPoint() {
		return this.actualControlPoint;
	}

	/**
	 * Will return the actual {@link MacroStationTrack} for actual arrivals
	 * and departures.
	 */
	@Override
	public MacroStationTrack getStationTrack() {
		// Non-station-track actual control points yield null from getActualStationTrack, so the
		// planned station track is returned in that case.
		return ObjectUtils.coalesce(getActualStationTrack(), super.getStationTrack());
	}

	/**
	 * Will return the planned {@link MacroStationTrack} for actual arrivals
	 * and departures.
	 */
	public MacroStationTrack getPlannedStationTrack() {
		return super.getStationTrack();
	}

	public String getPlannedStationTrackName() {
		// Null-safe: entries without a planned station track give null instead of throwing.
		final MacroStationTrack plannedStationTrack = super.getStationTrack();
		if (plannedStationTrack != null) {
			return plannedStationTrack.getName();
		}
		return null;
	}

	public void setActualControlPoint(OperationControlPoint actualControlPoint) {
		OperationControlPoint oldActualControlPoint = this.actualControlPoint;
		this.actualControlPoint = actualControlPoint;
		propertyChangeSupport.firePropertyChange(PROP_ACTUAL_CONTROL_POINT, oldActualControlPoint, actualControlPoint);
	}

	public MacroStationTrack getActualStationTrack() {
		// instanceof is false for null, so an unset actual control point also yields null.
		return actualControlPoint instanceof MacroStationTrack ? (MacroStationTrack) actualControlPoint : null;
	}

	public String getActualStationTrackName() {
		return actualControlPoint instanceof MacroStationTrack ? ((MacroStationTrack) actualControlPoint).getName() : null;
	}

	@Override
	public List<MacroStationTrack> getAlternateControlPoints() {
		// The actual list wins whenever it is non-null, even when it is empty.
		return ObjectUtils.coalesce(this.actualAlternateControlPoints, super.getAlternateControlPoints());
	}

	public List<MacroStationTrack> getPlannedAlternateControlPoints() {
		return super.getAlternateControlPoints();
	}

	public void setActualAlternateControlPoints(List<MacroStationTrack> actualAlternateControlPoints) {
		List<MacroStationTrack> oldActualAlternateControlPoints = this.actualAlternateControlPoints;
		// The caller's list is kept as given, so later changes by the caller show through this
		// entry.
		this.actualAlternateControlPoints = actualAlternateControlPoints;
		propertyChangeSupport.firePropertyChange(PROP_ACTUAL_ALTERNATE_CONTROL_POINTS, oldActualAlternateControlPoints, actualAlternateControlPoints);
	}

	@Override
	public MacroEdgeTrack getOutboundTrack() {
		// The actual outbound track wins when set; getActualAverageSpeed uses this effective track
		// for its length.
		return ObjectUtils.coalesce(this.actualOutboundTrack, super.getOutboundTrack());
	}

	public MacroEdgeTrack getPlannedOutboundTrack() {
		return super.getOutboundTrack();
	}

	public MacroEdgeTrack getActualOutboundTrack() {
		return this.actualOutboundTrack;
	}

	public void setActualOutboundTrack(MacroEdgeTrack actualOutboundTrack) {
		MacroEdgeTrack oldActualOutboundTrack = this.actualOutboundTrack;
		this.actualOutboundTrack = actualOutboundTrack;
		propertyChangeSupport.firePropertyChange(PROP_ACTUAL_OUTBOUND_TRACK, oldActualOutboundTrack, actualOutboundTrack);
	}

	public Integer getActualArrivalTime() {
		// For passes the passing time serves as the arrival time, so a passed entry counts as
		// arrived.
		return isStop() ? this.actualArrivalTime : this.actualPassingTime;
	}

	public Optional<String> tryGetActualArrivalTimeDescr() {
		// Empty when nothing has been recorded; otherwise the seconds are formatted by
		// SecondsAsTime.
		return Optional.ofNullable(getActualArrivalTime()).map(SecondsAsTime::toString);
	}

	public boolean isArrived() {
		return getActualArrivalTime() != null;
	}

	/**
	 * Only the origin decides: every later entry recurses back through previous entries to the
	 * origin and asks whether it has an actual arrival time.
	 */
	public boolean isSpawned() {
		if (isOrigin()) {
			return getActualArrivalTime() != null;
		} else {
			return getPreviousEntry().isSpawned();
		}
	}

	/**
	 * The arrival delay is derived, so its event is fired with nulls to make sure listeners hear
	 * about it even when it has no stored value.
	 */
	public void setActualArrivalTime(Integer actualArrivalTime) {
		final Integer oldActualArrivalTime = this.actualArrivalTime;
		this.actualArrivalTime = actualArrivalTime;
		propertyChangeSupport.firePropertyChange(PROP_ACTUAL_ARRIVAL_TIME, oldActualArrivalTime, actualArrivalTime);
		propertyChangeSupport.firePropertyChange(PROP_ACTUAL_ARRIVAL_DELAY, null, null);
		// The previous entry's running time and average speed end at this arrival, so its
		// listeners are told to refresh as well.
		final MacroTrainActualPathEntry previousEntry = getPreviousEntry();
		if (previousEntry != null) {
			previousEntry.propertyChangeSupport.firePropertyChange(PROP_ACTUAL_RUNNING_TIME, null, null);
			previousEntry.propertyChangeSupport.firePropertyChange(PROP_ACTUAL_AVERAGE_SPEED, null, null);
		}
	}

	public Integer getActualDepartureTime() {
		// For passes this returns the passing time, so a passed entry counts as departed.
		return isStop() ? this.actualDepartureTime : this.actualPassingTime;
	}

	public Optional<String> tryGetActualDepartureTimeDescr() {
		return Optional.ofNullable(getActualDepartureTime()).map(SecondsAsTime::toString);
	}

	public boolean isDeparted() {
		return getActualDepartureTime() != null;
	}

	/**
	 * Fires the derived departure-delay event with nulls alongside the time change, so listeners
	 * refresh it.
	 */
	public void setActualDepartureTime(Integer actualDepartureTime) {
		final Integer oldActualDepartureTime = this.actualDepartureTime;
		this.actualDepartureTime = actualDepartureTime;
		propertyChangeSupport.firePropertyChange(PROP_ACTUAL_DEPARTURE_TIME, oldActualDepartureTime, actualDepartureTime);
		propertyChangeSupport.firePropertyChange(PROP_ACTUAL_DEPARTURE_DELAY, null, null);
	}

	public void setActualPassingTime(Integer actualPassingTime) {
		final Integer oldActualPassingTime = this.actualPassingTime;
		this.actualPassingTime = actualPassingTime;
		propertyChangeSupport.firePropertyChange(PROP_ACTUAL_PASSING_TIME, oldActualPassingTime, actualPassingTime);
		propertyChangeSupport.firePropertyChange(PROP_ACTUAL_PASSING_DELAY, null, null);
		// For pass entries the passing time is also the arrival and departure time, so the
		// arrival, departure and delay events fire too, and the previous entry's running time and
		// speed are refreshed.
		if (isPass()) {
			propertyChangeSupport.firePropertyChange(PROP_ACTUAL_ARRIVAL_TIME, oldActualPassingTime, actualPassingTime);
			propertyChangeSupport.firePropertyChange(PROP_ACTUAL_DEPARTURE_TIME, oldActualPassingTime, actualPassingTime);
			propertyChangeSupport.firePropertyChange(PROP_ACTUAL_ARRIVAL_DELAY, null, null);
			propertyChangeSupport.firePropertyChange(PROP_ACTUAL_DEPARTURE_DELAY, null, null);
			final MacroTrainActualPathEntry previousEntry = getPreviousEntry();
			if (previousEntry != null) {
				previousEntry.propertyChangeSupport.firePropertyChange(PROP_ACTUAL_RUNNING_TIME, null, null);
				previousEntry.propertyChangeSupport.firePropertyChange(PROP_ACTUAL_AVERAGE_SPEED, null, null);
			}
		}
	}

	public Integer getActualPassingTime() {
		return this.actualPassingTime;
	}

	public Integer getPlannedPassingTime() {
		// For planned passes the earliest time stands for the passing time; planned stops give
		// null.
		return isPlannedPass() ? getEarliestTime() : null;
	}

	public Integer getPlannedStopTime() {
		// Origins, destinations and non-stops have no dwell between arrival and departure, so null
		// is returned.
		if (isOrigin() || isDestination() || !isPlannedStop()) {
			return null;
		}
		// Entries without any planned times count as a zero-length stop; otherwise departure minus
		// arrival, e.g. 3720 - 3600 = 120 seconds.
		if (departureTime == null && arrivalTime == null) { return 0; }
		return departureTime - arrivalTime;
	}

	public Integer getPlannedMinimumStopTime() {
		// Service stops and non-stops need no minimum stop, and a missing or negative planned
		// minimum is treated as 0.
		if (!isPlannedStop() || isPlannedServiceStop()) {
			return 0;
		}
		return minimumStopTime != null && minimumStopTime >= 0 ? minimumStopTime : 0;
	}

	public boolean isStoppedAtStation() {
		// An origin counts as stopped before it has any arrival; other stops only between arrival
		// and departure.
		return isStop() && (isOrigin() || isArrived()) && !isDeparted();
	}

	@Override
	public boolean isOrigin() {
		// Computed once from the superclass and cached; only setDestination changes the cached
		// destination flag afterwards.
		if (cachedOrigin == null) {
			cachedOrigin = super.isOrigin();
		}
		return cachedOrigin;
	}

	@Override
	public boolean isDestination() {
		if (cachedDestination == null) {
			cachedDestination = super.isDestination();
		}
		return cachedDestination;
	}

	public void setDestination(boolean destination) {
		// Overrides the cached flag directly, so the superclass computation is no longer consulted
		// for this entry.
		this.cachedDestination = destination;
	}

	private transient Boolean cachedOrigin = null;
	private transient Boolean cachedDestination = null;

	/**
	 * Created lazily by onArrival or by the first addExpectedDepartureTimeListener; onArrival and
	 * the constraint callbacks notify every listener in it.
	 */
	private transient List<ExpectedDepartureTimeListener> expectedDepartureTimeListeners;

	@Override
	public Integer getMinimumStopTime() {
		// A MINIMUM_STOP_TIME path entry time takes precedence, with the planned minimum stop time
		// passed as the fallback.
		return getPathEntryTime(TimeType.MINIMUM_STOP_TIME, super.getMinimumStopTime());
	}

	public int getEstimatedArrivalTime() {
		// Integer.MIN_VALUE as current time means the clock never bounds the estimate, since every
		// max() term exceeds it.
		return getEstimatedArrivalTime(Integer.MIN_VALUE);
	}

	public int getEstimatedArrivalTime(int currentTime) {
		if (isOrigin()) {
			// Origins have no inbound leg, so an arrival estimate is undefined and
			// IllegalStateException is thrown.
			throw new IllegalStateException("Train will not arrive, this is the origin");
		}
		if (isArrived()) {
			return getActualArrivalTime();
		}
		final MacroTrainActualPathEntry previousEntry = getPreviousEntry();
		// Recursion: the previous entry's estimated departure (itself possibly estimated from its
		// own arrival) plus its running time plus this entry's ESTIMATED_ARRIVAL_DELAY. Example:
		// previous departure 1000, running time 300, delay 60 gives 1360.
		return previousEntry.getEstimatedDepartureTime(currentTime) + previousEntry.getRunningTime() + getPathEntryTime(TimeType.ESTIMATED_ARRIVAL_DELAY);
	}

	public int getEstimatedArrivalDelay() {
		return getEstimatedArrivalDelay(Integer.MIN_VALUE);
	}

	public int getEstimatedArrivalDelay(int currentTime) {
		if (isArrived()) {
			// Once arrived, the delay is actual minus planned arrival, e.g. 1360 - 1300 = 60;
			// before that, the estimate replaces the actual time.
			return getActualArrivalTime() - getArrivalTime();
		}
		return getEstimatedArrivalTime(currentTime) - getArrivalTime();
	}

	public int getEstimatedDepartureTime() {
		return getEstimatedDepartureTime(Integer.MIN_VALUE);
	}

	public int getEstimatedDepartureTime(int currentTime) {
		// Destinations never depart, so asking for a departure estimate throws
		// IllegalStateException.
		if (isDestination()) {
			throw new IllegalStateException("Train will not depart, this is the destination");
		}
		if (isDeparted()) {
			return getActualDepartureTime();
		}
		// The estimate starts at the current time and is only raised by each later bound, so it is
		// the maximum of all applicable lower bounds.
		int estimatedDepartureTime = currentTime;
		// Origins and fixed-time departures never leave before the planned departure; free
		// departure times skip this bound.
		if (isOrigin() || !isFreeDepartureTime()) {
			estimatedDepartureTime = Math.max(estimatedDepartureTime, getDepartureTime());
		}
		// A spawned origin cannot leave before it actually appeared.
		if (isOrigin() && isSpawned()) {
			estimatedDepartureTime = Math.max(estimatedDepartureTime, getActualArrivalTime());
		}
		if (isIntermediateStop()) {
			// An intermediate stop needs its estimated arrival plus minimum stop plus
			// ESTIMATED_DEPARTURE_DELAY, e.g. 1360 + 60 + 0 = 1420; a pass departs when it
			// arrives.
			estimatedDepartureTime = Math.max(estimatedDepartureTime, getEstimatedArrivalTime(currentTime) + getMinimumStopTime() + getPathEntryTime(TimeType.ESTIMATED_DEPARTURE_DELAY));
		} else if (isIntermediatePass()) {
			estimatedDepartureTime = Math.max(estimatedDepartureTime, getEstimatedArrivalTime(currentTime));
		}
		// Origins that are not starting connections add their initial delay (default 0) and the
		// estimated departure delay on top of the planned departure.
		if (isOrigin() && !isStartingConnection()) {
			estimatedDepartureTime = Math.max(estimatedDepartureTime, getDepartureTime() + getPathEntryTime(TimeType.INITIAL_DELAY, 0));
			estimatedDepartureTime = Math.max(estimatedDepartureTime, getDepartureTime() + getPathEntryTime(TimeType.ESTIMATED_DEPARTURE_DELAY));
		}
		// Each feeder entry arriving before this departure must arrive plus the minimum connection
		// time; a late feeder therefore delays this estimate recursively.
		for (MacroActualTrainsConnection constraint : getConnections()) {
			for (MacroTrainActualPathEntry incomingPathEntry : constraint.getIncomingPathEntriesBeforeDeparture(getActualTrainCourse())) {
				estimatedDepartureTime = Math.max(estimatedDepartureTime, incomingPathEntry.getEstimatedArrivalTime(currentTime) + constraint.getMinConnectionTime());
			}
		}
		// Each timetable constraint builds its own candidate: planned departure plus minimum
		// waiting time, raised by feeder arrival plus transfer time, then capped by the soft and
		// hard limits relative to the planned departure. Example: planned 3600, feeder 3900,
		// transfer 120 gives 4020; a hard limit of 300 caps it at 3900. The caps only bound this
		// candidate, not the bounds gathered above.
		for (MacroActualTrainsTimetableConstraint constraint : getTimetableConstraints()) {
			int constraintEstimatedDepartureTime = getDepartureTime() + constraint.getMinimumWaitingTime();
			for (MacroTrainActualPathEntry incomingPathEntry : constraint.getIncomingPathEntriesBeforeDeparture(this)) {
				constraintEstimatedDepartureTime = Math.max(constraintEstimatedDepartureTime, incomingPathEntry.getEstimatedArrivalTime(currentTime) + constraint.getTransferTime());
			}
			if (constraint.isDepartureDelaySoftLimit()) {
				constraintEstimatedDepartureTime = Math.min(constraintEstimatedDepartureTime, getDepartureTime() + constraint.getDepartureDelaySoftLimit());
			}
			if (constraint.isDepartureDelayHardLimit()) {
				constraintEstimatedDepartureTime = Math.min(constraintEstimatedDepartureTime, getDepartureTime() + constraint.getDepartureDelayHardLimit());
			}
			estimatedDepartureTime = Math.max(estimatedDepartureTime, constraintEstimatedDepartureTime);
		}
		return estimatedDepartureTime;
	}

	public int getEstimatedDepartureDelay() {
		return getEstimatedDepartureDelay(Integer.MIN_VALUE);
	}

	public int getEstimatedDepartureDelay(int currentTime) {
		// After departure the real delay is used; before that, the estimate minus the planned
		// departure.
		if (isDeparted()) {
			return getActualDepartureTime() - getDepartureTime();
		}
		return getEstimatedDepartureTime(currentTime) - getDepartureTime();
	}

	public boolean isFullfilled() {
		// Checks the field matching the entry kind, with passes first; an entry that is none of
		// pass, departure or arrival throws IllegalStateException.
		if (isPass()) {
			return this.actualPassingTime != null;
		}
		if (isDeparture()) {
			return this.actualDepartureTime != null;
		}
		if (isArrival()) {
			return this.actualArrivalTime != null;
		}
		throw new IllegalStateException("Unsupported entry: " + this);
	}

	/**
	 * The first recorded value in the order arrival, departure, passing; null when nothing has
	 * been recorded.
	 */
	public Integer getActualTime() { // TODO Cache, reset cache on setter
		if (this.actualArrivalTime != null) {
			return this.actualArrivalTime;
		}
		if (this.actualDepartureTime != null) {
			return this.actualDepartureTime;
		}
		if (this.actualPassingTime != null) {
			return this.actualPassingTime;
		}
		return null;
	}

	/**
	 * Returns the actual arrival time - {@link #getSpawnTime()}
	 */
	public Integer getSpawnDelay() {
		// As in the other delay getters, an entry with neither planned arrival nor departure
		// counts as on time (0); without an actual arrival the delay is null.
		if (departureTime == null && arrivalTime == null) { return 0; }
		if (actualArrivalTime != null) {
			return actualArrivalTime - getSpawnTime();
		}
		return null;
	}

	/**
	 * Returns the actual departure time - {@link #getKillTime()}
	 */
	public Integer getKillDelay() {
		if (departureTime == null && arrivalTime == null) { return 0; }
		if (actualDepartureTime != null) {
			// Subtracts the planned kill time when one exists, e.g. actual 5000 minus kill time
			// 4900 gives 100.
			final Integer killTime = getKillTime();
			if (killTime != null) {
				return actualDepartureTime - killTime;
			} else {
				// when train has actual departure time on a possible destination but no kill time,
				// we consider it "killed on time", so kill delay is 0
				return 0;
			}
		}
		return null;
	}

	/**
	 * Returns the actual arrival time - {@link #getArrivalTime()}
	 *
	 * @return can be <0
	 */
	public Integer getArrivalDelay() { // TODO Cache, reset cache on setter
		if (departureTime == null && arrivalTime == null) { return 0; }
		// For non-stops the passing time stands in for the arrival, e.g. passing 3660 against
		// planned arrival 3600 gives 60.
		if (arrivalTime == null) { return null; } // can not have arrival delay if we don't have an arrival time
		if (actualArrivalTime != null) {
			return actualArrivalTime - arrivalTime;
		} else if (actualPassingTime != null && !isStop()) {
			return actualPassingTime - arrivalTime;
		}
		return null;
	}

	/**
	 * Returns the actual arrival time - {@link #getPublishedArrivalTime()}
	 *
	 * @return can be <0
	 */
	public Integer getPublishedArrivalDelay() {
		if (departureTime == null && arrivalTime == null) { return 0; }
		if (arrivalTime == null) {
			return null;
		} // can not have arrival delay if we don't have an arrival time
		if (actualArrivalTime != null) {
			// Uses the published arrival when present, otherwise the planned arrival.
			if (publishedArrivalTime != null) {
				return actualArrivalTime - publishedArrivalTime;
			} else {
				return actualArrivalTime - arrivalTime;  // if no published time available, clear out this error factor by substracting this trains arrival time
			}
		}
		return null;
	}

	/**
	 * Returns the actual departure time - {@link #getDepartureTime()}
	 *
	 * @return can be <0
	 */
	public Integer getDepartureDelay() {
		if (departureTime == null && arrivalTime == null) { return 0; }
		if (departureTime == null) { return null; } // can not have departure delay if we don't have a departure time
		if (actualDepartureTime != null) {
			// Stops use the actual departure; passes fall back to the passing time against the
			// planned departure.
			return actualDepartureTime - departureTime;
		} else if (actualPassingTime != null && !isStop()) {
			return actualPassingTime - departureTime;
		}
		return null;
	}

	/**
	 * Returns the actual departure time - {@link #getPublishedDepartureTime()}
	 *
	 * @return can be <0
	 */
	public Integer getPublishedDepartureDelay() {
		if (departureTime == null && arrivalTime == null) { return 0; }
		if (departureTime == null) {
			return null;
		} // can not have departure delay if we don't have a departure time
		if (actualDepartureTime != null) {
			// Uses the published departure when present, otherwise the planned departure.
			if (publishedDepartureTime != null) {
				return actualDepartureTime - publishedDepartureTime;
			} else {
				return actualDepartureTime - departureTime; // if no published time available, clear out this error factor by substracting this trains departure time
		}
		}
		return null;
	}

	public Integer getDepartureSecondaryDelay() {
		if (departureTime == null && arrivalTime == null) { return 0; }
		if (actualDepartureTime != null) {
			// The part of the actual departure beyond the expected departure, e.g. departed 3750
			// when 3700 was expected gives 50.
			return actualDepartureTime - getExpectedDepartureTime(); //TODO: null pointer if no expected departure time
		}
		return null;
	}

	public Integer getDeparturePrimaryDelay() {
		if (departureTime == null && arrivalTime == null) { return 0; }
		// For a spawned origin, how far the expected departure already lies past the planned one.
		if (isOrigin() && isSpawned()) {
			return getExpectedDepartureTime() - getDepartureTime(); //TODO: null pointer if no expected departure time
		} else if (isIntermediateStop() && isArrived()) {
			// For an arrived intermediate stop, the smaller of the expected time past the planned
			// departure and past the earliest possible departure (arrival plus minimum stop).
			// Example: planned 3600, arrival 3650, minimum stop 60, expected 3720 gives min(120,
			// 10) = 10.
			return Math.min(getExpectedDepartureTime() - getDepartureTime(), getExpectedDepartureTime() - getActualArrivalTime() - getMinimumStopTime());
		}
		return null;
	}

	public Integer getPassingDelay() {
		if (departureTime == null && arrivalTime == null) { return 0; }
		// Measured against the planned departure when one exists, otherwise against the planned
		// arrival.
		if (actualPassingTime != null && departureTime != null) {
			return actualPassingTime - departureTime;
		} else if (actualPassingTime != null && arrivalTime != null) {
			return actualPassingTime - arrivalTime;
		} else { return null; }
	}

	/**
	 * Returns {@link #getDepartureDelay()} - {@link #getArrivalDelay()}.
	 *
	 * @return can be <0
	 */
	public Integer getStopDelay() {
		// Delay gained or lost while stopping, e.g. arrival delay 60 and departure delay 90 gives
		// 30; when both are negative, the result is 0 rather than a difference of two early
		// values.
		if (isIntermediateStop() && getArrivalDelay() != null && getDepartureDelay() != null) {
			if (getArrivalDelay() < 0 && getDepartureDelay() < 0) { return 0; }
			return getDepartureDelay() - getArrivalDelay();
		}
		return null;
	}

	/**
	 * Returns the first defined delay of this entry, or the previous entries until we
	 * get to the origin of this train.
	 */
	public Integer getLastKnownDelay() {
		// Walks back from this entry and returns the first non-null delay; null when no entry up
		// to the first one has one.
		MacroTrainActualPathEntry entry = this;
		while (entry != null) {
			Integer delay = entry.getDelay();
			if (delay != null) { return delay; }
			entry = entry.getPreviousEntry();
		}
		return null;
	}

	/**
	 * Returns the first defined delay of this entry, or the previous entries until we
	 * get to the origin of this train. If no origin is found, this will abort with an exception.
	 *
	 * @param currentTime used to calculate "real" delay of origin, if it has not departed yet
	 */
	@SuppressWarnings("SameParameterValue")
	public int getLastKnownDelay(int currentTime) {

		MacroTrainActualPathEntry entry = this;
		while (entry != null) {
			Integer delay = entry.getDelay();
			if (delay != null) { return delay; }
			// Reaching an origin without a delay treats the time elapsed past its planned
			// departure as its delay, so an undeparted train still gets a value.
			if (entry.isOrigin()) {
				return currentTime - entry.getDepartureTime();
			}
			entry = entry.getPreviousEntry();
		}
		// Reached only when the chain of previous entries ends without any origin.
		throw new VerifyException("Train path with no origin");
	}

	/**
	 * Returns actual - planned departure time.
	 *
	 * @return the delay, can be <0; null if not actualized yet
	 */
	public Integer getDelay() {
		if (departureTime == null && arrivalTime == null) { return 0; }
		// Priority is departure, then arrival, then passing; an entry with neither planned time
		// returns 0.
		if (actualDepartureTime != null && departureTime != null) {
			return actualDepartureTime - departureTime;
		} else if (actualArrivalTime != null && arrivalTime != null) {
			return actualArrivalTime - arrivalTime;
		} else if (actualPassingTime != null && isPass()) {
			return actualPassingTime - departureTime;
		} else if (arrivalTime == null && departureTime != null && actualArrivalTime != null) { // Some foreign trains are actualized without an arrival time:
			// Without a planned arrival, the actual arrival is compared to the planned departure
			// and clamped at 0, so arriving before the planned departure is not counted as early.
			return Math.max(0, actualArrivalTime - departureTime);
		} else { return null; }
	}

	public Boolean isDelayed() {
		final Integer delay = getDelay();
		if (delay != null) {
			return delay > 0;
		} else {
			// Without actual data the estimated arrival delay decides; at an origin that has not
			// arrived, getEstimatedArrivalTime throws IllegalStateException.
			return getEstimatedArrivalDelay() > 0;
		}
	}

	public Boolean isEarly() {
		final Integer delay = getDelay();
		if (delay != null) {
			return delay < 0;
		} else {
			// Mirrors isDelayed with the opposite sign test.
			return getEstimatedArrivalDelay() < 0;
		}
	}

	/**
	 * Calculates the difference of the
	 * {@link #getActualArrivalOrPassingTime() actual arrival time} to the
	 * arrival time of the previuos entry on the same edge.
	 *
	 * @return the arrival headway in seconds, or <code>null</code> if no preceding train can be found
	 */
	public Integer getArrivalHeadway() {
		if (!isArrived()) {
			return null;
		}
		// The timetable supplies the previous train's entry on the same inbound edge; both trains
		// must have arrived for a headway.
		MacroTrainActualPathEntry prevEntry = getActualTimetable().getPrevEntryByInboundEdge(this);
		if (prevEntry != null && prevEntry.isArrived()) {
			return getActualArrivalOrPassingTime() - prevEntry.getActualArrivalOrPassingTime();
		}
		return null;
	}

	/**
	 * Calculates the difference of the
	 * {@link #getActualDepartureOrPassingTime() actual departure time} to the
	 * departure time of the previuos entry on the same edge.
	 *
	 * @return the departure headway in seconds, or <code>null</code> if no preceding train can be found
	 */
	public Integer getDepartureHeadway() {
		if (!isDeparted()) {
			return null;
		}
		// The timetable supplies the previous train's entry on the same outbound edge; both must
		// have departed.
		MacroTrainActualPathEntry prevEntry = getActualTimetable().getPrevEntryByOutboundEdge(this);
		if (prevEntry != null && prevEntry.isDeparted()) {
			return getActualDepartureOrPassingTime() - prevEntry.getActualDepartureOrPassingTime();
		}
		return null;
	}

	/**
	 * Returns the actual running time of this train on the edge that originates at this entry.
	 *
	 * @return the next entry's actual arrival minus this entry's actual departure, in seconds;
	 * <code>null</code> if either is unknown
	 */
	public Integer getActualRunningTime() {
		// Pass entries count through their passing time, so running times also work between
		// passes.
		if (getActualDepartureOrPassingTime() == null) {
			return null;
		}
		MacroTrainPathEntry nextEntry = getNextEntry();
		// The last entry, or a next entry that is only planned, has no actual arrival to measure
		// against.
		if (nextEntry == null || !(nextEntry instanceof MacroTrainActualPathEntry)) {
			return null;
		}
		final MacroTrainActualPathEntry nextActualEntry = (MacroTrainActualPathEntry) nextEntry;
		final Integer nextEntryActualArrivalTime = nextActualEntry.getActualArrivalOrPassingTime();
		if (nextEntryActualArrivalTime == null) {
			return null;
		}
		return nextEntryActualArrivalTime - getActualDepartureOrPassingTime();
	}

	/**
	 * Returns the time in seconds where the train was waiting/stopping in this
	 * entry's station or station track.
	 *
	 * @return "departure - arrival"; or <code>null</code> if this entry is a
	 * passing entry or has not departed yet
	 */
	public Integer getActualStopTime() {
		// Pass entries and stops that have not departed yet give null; otherwise the dwell in
		// seconds, e.g. 3720 - 3600 = 120.
		if (this.isStop() && isDeparted()) {
			return getActualDepartureTime() - getActualArrivalTime();
		} else {
			return null;
		}
	}

	/**
	 * @return the actual arrival time if defined; otherwise the {@link #getActualPassingTime()}.
	 */
	public Integer getActualArrivalOrPassingTime() {
		return actualArrivalTime == null ? actualPassingTime : actualArrivalTime;
	}

	/**
	 * @return the actual departure time if defined; otherwise the {@link #getActualPassingTime()}.
	 */
	public Integer getActualDepartureOrPassingTime() {
		return actualDepartureTime == null ? actualPassingTime : actualDepartureTime;
	}

	/**
	 * Returns the departure-arrival-delay on the edge originating at this entry.
	 *
	 * @return the running time delay in seconds IF a next path entry exists, <code>null</code> otherwise
	 */
	public Integer getRunningTimeDelay() {
		// The next entry's arrival delay minus this departure delay, e.g. 90 - 60 = 30 seconds
		// gained on the edge; when both are negative the result is 0.
		MacroTrainActualPathEntry nextEntry = getNextEntry();
		if (nextEntry == null) {
			return null;
		} else if (getDepartureDelay() != null && nextEntry.getArrivalDelay() != null) {
			if (getDepartureDelay() < 0 && nextEntry.getArrivalDelay() < 0) { return 0; }
			return nextEntry.getArrivalDelay() - getDepartureDelay();
		} else { return null; }
	}

	public Double getActualAverageSpeed() {
		final Integer actualRunningTime = getActualRunningTime();
		if (actualRunningTime != null) {
			// The double cast forces floating division, e.g. length 6000 over 300 seconds gives
			// 20.0 per second; a running time of 0 gives infinity or NaN instead of an exception.
			return getOutboundTrack().getLength() / (double) actualRunningTime;
		}
		return null;
	}

	public void clearActualData() {
		// Each setter fires its own event, so listeners see every reset; dispatching hints are
		// reset without an event, and the actual entry and exit routes are left as they are.
		setActualArrivalTime(null);
		setActualDepartureTime(null);
		setExpectedDepartureTime(null);
		setActualPassingTime(null);
		setActualControlPoint(null);
		setActualType(null);
		setActualDispatchingHints(null);
		setActualAlternateControlPoints(null);
		setActualOutboundTrack(null);
		setPathEntryTimes(null);
	}

	@Override
	public MacroTrainActualPathEntry getNextEntry() {
		// Every neighbour of an actual entry must itself be an actual entry, otherwise this cast
		// throws ClassCastException.
		return (MacroTrainActualPathEntry) super.getNextEntry();
	}

	@Override
	public MacroTrainPathEntry getNextStationEntry() {
		return (MacroTrainActualPathEntry) super.getNextStationEntry();
	}

	@Override
	public MacroTrainActualPathEntry getNextEntry(final StationType... stationTypes) {
		// Walks forward to the first entry whose station type is any of the given types; no match,
		// or no types given, yields null.
		MacroTrainActualPathEntry nextEntry = this;
		while (!nextEntry.isLastEntry()) {
			nextEntry = nextEntry.getNextEntry();
			final MacroStation station = nextEntry.getStation();
			for (StationType stationType : stationTypes) {
				if (station.getStationType() == stationType) {
					return nextEntry;
				}
			}
		}
		return null;
	}

	@Override
	public MacroTrainActualPathEntry getDispatcherNextEntry() {
		// The first later entry located at an interlocking, or null if none follows.
		MacroTrainActualPathEntry nextEntry = this;
		while (!nextEntry.isLastEntry()) {
			nextEntry = nextEntry.getNextEntry();
			if (nextEntry.isAtInterlocking()) {
				return nextEntry;
			}
		}
		return null;
	}

	public MacroTrainActualPathEntry getNextStop() {
		// Delegates to the predicate search with the stop test.
		return getNextEntry(MacroTrainPathEntry::isStop);
	}

	public MacroTrainActualPathEntry getNextEntry(PathEntryType type) {
		return getNextEntry(e -> e.getType() == type);
	}

	public MacroTrainActualPathEntry getNextEntryAt(MacroStation station) {
		return getNextEntry(e -> e.getStation() == station);
	}

	/**
	 * Shared forward search: tests each later entry in order and returns the first that matches,
	 * or null at the end of the path.
	 */
	public MacroTrainActualPathEntry getNextEntry(Predicate<MacroTrainActualPathEntry> predicate) {
		MacroTrainActualPathEntry nextEntry = this;
		while (!nextEntry.isLastEntry()) {
			nextEntry = nextEntry.getNextEntry();
			if (predicate.test(nextEntry)) {
				return nextEntry;
			}
		}
		return null;
	}

	@Override
	public MacroTrainActualPathEntry getPreviousEntry() {
		return (MacroTrainActualPathEntry) super.getPreviousEntry();
	}

	@Override
	public MacroTrainActualPathEntry getPreviousStationEntry() {
		return (MacroTrainActualPathEntry) super.getPreviousStationEntry();
	}

	@Override
	public MacroTrainActualPathEntry getPreviousEntry(final StationType... stationTypes) {
		// Mirror of the forward station-type search, walking back to the first entry.
		MacroTrainActualPathEntry previousEntry = this;
		while (!previousEntry.isFirstEntry()) {
			previousEntry = previousEntry.getPreviousEntry();
			final MacroStation station = previousEntry.getStation();
			for (StationType stationType : stationTypes) {
				if (station.getStationType() == stationType) {
					return previousEntry;
				}
			}
		}
		return null;
	}

	@Override
	public MacroTrainActualPathEntry getDispatcherPreviousEntry() {
		// The nearest earlier entry located at an interlocking, or null if none precedes.
		MacroTrainActualPathEntry previousEntry = this;
		while (!previousEntry.isFirstEntry()) {
			previousEntry = previousEntry.getPreviousEntry();
			if (previousEntry.isAtInterlocking()) {
				return previousEntry;
			}
		}
		return null;
	}

	/*
	 * Observability
	 */
	private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	@Override
	public Object readResolve() {
		// Java deserialization skips field initializers, so the transient PropertyChangeSupport
		// would be null; it is recreated before delegating.
		propertyChangeSupport = new PropertyChangeSupport(this);
		return super.readResolve();
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void addArrivalListener(final Consumer<Integer> listener) {
		// An already arrived entry reports at once but is still registered, so the listener fires
		// again on the next arrival-time event.
		if (isArrived()) {
			listener.accept(getActualArrivalTime());
		}
		addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Passing times on pass entries fire this event too; the listener removes itself
				// after the first matching event, making it one-shot.
				if (PROP_ACTUAL_ARRIVAL_TIME.equals(evt.getPropertyName())) {
					listener.accept(getActualArrivalTime());
					removePropertyChangeListener(this);
				}
			}
		});
	}

	public void addDepartureListener(final Consumer<Integer> listener) {
		// Same one-shot pattern as addArrivalListener, keyed on the departure time event.
		if (isDeparted()) {
			listener.accept(getActualDepartureTime());
		}
		addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (PROP_ACTUAL_DEPARTURE_TIME.equals(evt.getPropertyName())) {
					listener.accept(getActualDepartureTime());
					removePropertyChangeListener(this);
				}
			}
		});
	}

	@Override
	public boolean matchesEntry(MacroTrainPathEntry other) {
		// Two entries match when they belong to the same owner (by reference) at the same index,
		// whatever their actual data.
		return owner == other.owner && index == other.index;
	}

	@Override
	public boolean matchesControlPoint(OperationControlPoint ocp, boolean includeAlternates) {
		// exclude planned station. reroutings can lead to a different one
		if (actualControlPoint != null && ocp instanceof MacroStationTrack && ocp.equals(actualControlPoint)) {
			// Only station tracks are compared with the actual control point; all other cases fall
			// through to the planned matching.
			return true;
		}
		return super.matchesControlPoint(ocp, includeAlternates);
	}

	public MacroTrainsConnection getOriginalConnection() {
		// Searches the train's planned connections for one containing this entry; the first match
		// wins, null if none.
		for (MacroTrainsConnection originalConnection : getMacroTrain().getConnections()) {
			if (originalConnection.containsPathEntry(this)) {
				return originalConnection;
			}
		}
		return null;
	}

	/**
	 * Same search as getOriginalConnection, returning its minimum connection time.
	 */
	public Integer getOriginalMinimumConnectionTime() {
		for (MacroTrainsConnection originalConnection : getMacroTrain().getConnections()) {
			if (originalConnection.containsPathEntry(this)) {
				return originalConnection.getMinConnectionTime();
			}
		}
		return null;
	}

	public MacroActualTrainsConnection getConnection() {
		return connection;
	}

	public Iterable<MacroActualTrainsConnection> getConnections() {
		return connection == null ? Collections.emptySet() : Collections.singleton(connection);
	}

	public void setConnection(MacroActualTrainsConnection connection) {
		// Null is rejected with NullPointerException, so this setter cannot clear a connection.
		this.connection = Objects.requireNonNull(connection);
	}

	@Override
	public Optional<MacroTrainsConnection> tryGetEntryConnection() {
		// The actual connection takes precedence; otherwise the planned lookup of the superclass
		// applies.
		if (connection == null) return super.tryGetEntryConnection();
		return Optional.of(connection);
	}

	@Override
	public boolean isConnection() {
		// Only the actual connection counts, which decides the CONNECTION_DELAY handling in
		// isMeaningful and calculateExpectedDepartureTime.
		return connection != null;
	}

	public boolean isConstrained() {
		// True as soon as any timetable constraint names this entry as its departure.
		for (MacroActualTrainsTimetableConstraint timetableConstraint : getTimetableConstraints()) {
			if (timetableConstraint.isDeparture(this)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Empty hook; subclasses can react when a route is occupied.
	 */
	public void onRouteOccupied(String fromSignal, String toSignal, String routeName) { }

	public void addDispatchingRule(MacroActualTrainsDispatchingRule dispatchingRule) {
		if (dispatchingRules == null) {
			// LinkedHashSet keeps rules in insertion order and ignores duplicates.
			dispatchingRules = new LinkedHashSet<>();
		}
		dispatchingRules.add(dispatchingRule);
	}

	public Set<MacroActualTrainsDispatchingRule> getDispatchingRules() {
		if (dispatchingRules == null) {
			return Collections.emptySet();
		}
		return dispatchingRules;
	}

	public void addTimetableConstraint(MacroActualTrainsTimetableConstraint timetableConstraint) {
		if (timetableConstraints == null) {
			timetableConstraints = new LinkedHashSet<>();
		}
		timetableConstraints.add(timetableConstraint);
	}

	public Set<MacroActualTrainsTimetableConstraint> getTimetableConstraints() {
		if (timetableConstraints == null) {
			return Collections.emptySet();
		}
		return timetableConstraints;
	}

	public Iterable<DepartureTimeConstraint> getDepartureTimeConstraints() {
		// A lazy view: the isConstraining filter runs on each iteration, as in onArrival, not when
		// this is called.
		return FluentIterable.concat(getTimetableConstraints(), getConnections()).filter(e -> e.isConstraining(this));
	}

	public Iterable<MacroActualTrainsDispatchingRule> getDispatchingRulesInEffect() {
		// Filters lazily, so which rules are in effect is decided each time the result is
		// iterated.
		return Iterables.filter(getDispatchingRules(), MacroActualTrainsDispatchingRule::isInEffect);
	}

	public void setActualEntryRoutes(final List<MicroRouteSpecification> actualEntryRoutes) {
		// Copies the list, so later changes by the caller have no effect; a null argument throws
		// NullPointerException.
		this.actualEntryRoutes = new ArrayList<>(actualEntryRoutes);
	}

	public void setActualExitRoutes(final List<MicroRouteSpecification> actualExitRoutes) {
		this.actualExitRoutes = new ArrayList<>(actualExitRoutes);
	}

	@Override
	public List<MicroRouteSpecification> getEntryRoutes() {
		return ObjectUtils.coalesce(actualEntryRoutes, super.getEntryRoutes());
	}

	@Override
	public List<MicroRouteSpecification> getExitRoutes() {
		return ObjectUtils.coalesce(actualExitRoutes, super.getExitRoutes());
	}

	@Override
	public Set<DispatchingHint> getDispatchingHints() {
		return ObjectUtils.coalesce(actualDispatchingHints, super.getDispatchingHints());
	}

	public Set<DispatchingHint> getPlannedDispatchingHints() {
		return super.getDispatchingHints();
	}

	public Set<DispatchingHint> getActualDispatchingHints() {
		return actualDispatchingHints;
	}

	public void setActualDispatchingHints(Set<DispatchingHint> actualDispatchingHints) {
		// Stored as given, without a copy or event; null reverts to the planned hints.
		this.actualDispatchingHints = actualDispatchingHints;
	}

	public void addActualDispatchingHint(DispatchingHint actualDispatchingHint) {
		// Copy-on-write: a new set is built each time, so a set handed out earlier never changes;
		// the first add starts from the planned hints.
		if (actualDispatchingHints == null) {
			this.actualDispatchingHints = new HashSet<>(dispatchingHints);
		} else {
			this.actualDispatchingHints = new HashSet<>(actualDispatchingHints);
		}
		this.actualDispatchingHints.add(actualDispatchingHint);
	}

	public void removeActualDispatchingHint(DispatchingHint actualDispatchingHint) {
		// With no actual hints yet, nothing is removed and the planned hints stay in effect.
		if (actualDispatchingHints != null) {
			this.actualDispatchingHints = new HashSet<>(actualDispatchingHints);
			this.actualDispatchingHints.remove(actualDispatchingHint);
		}
	}

	public <T extends DispatchingHint> void removeActualDispatchingHints(Class<T> clazz) {
		if (actualDispatchingHints != null) {
			// Same copy-on-write as the single removal; it removes every hint that is an instance
			// of the class.
			this.actualDispatchingHints = new HashSet<>(actualDispatchingHints);
			this.actualDispatchingHints.removeIf(Predicates.instanceOf(clazz));
		}
	}

	@Override
	public PathEntryType getType() {
		// The actual type wins when set; getPlannedType bypasses this.
		return ObjectUtils.coalesce(actualType, super.getType());
	}

	public PathEntryType getActualType() {
		return actualType;
	}

	public PathEntryType getPlannedType() {
		return super.getType();
	}

	public void setActualType(PathEntryType actualType) {
		final PathEntryType oldActualType = this.actualType;
		this.actualType = actualType;
		propertyChangeSupport.firePropertyChange(PROP_ACTUAL_TYPE, oldActualType, actualType);
	}

	/**
	 * The isPlanned* checks use the planned type only, while origin and destination come from the
	 * cached flags.
	 */
	public boolean isPlannedIntermediatePass() {
		return !getPlannedType().isStop() && !isOrigin() && !isDestination();
	}

	public boolean isPlannedIntermediateStop() {
		return getPlannedType().isStop() && !isOrigin() && !isDestination();
	}

	public boolean isPlannedStop() {
		return getPlannedType().isStop();
	}

	public boolean isPlannedServiceStop() {
		return getPlannedType().isServiceStop();
	}

	public boolean isPlannedPass() {
		return !getPlannedType().isStop();
	}

	public boolean isPlannedArrival() {
		return !isOrigin() && !isPlannedPass();
	}

	public boolean isPlannedDeparture() {
		return !isDestination() && !isPlannedPass();
	}

	/**
	 * Arrivals and departures counted here need the stop in both the plan and the actual type.
	 */
	public boolean isPlannedAndActualArrival() {
		return !isOrigin() && getPlannedType().isStop() && getType().isStop();
	}

	public boolean isPlannedAndActualDeparture() {
		return !isDestination() && getPlannedType().isStop() && getType().isStop();
	}

	public boolean isPlannedAndActualPass() {
		return getPlannedType().isPass() && getType().isPass();
	}

	public boolean isPlannedAndActualStop() {
		return getPlannedType().isStop() && getType().isStop();
	}

	/**
	 * Skipped means planned as a stop but currently not a stop in the actual type.
	 */
	public boolean isSkippedStop() {
		if (!getPlannedType().isStop()) {
			return false;
		}
		if (getType().isStop()) {
			return false;
		}
		return true;
	}

	protected int calculateExpectedDepartureTime() {
		// Both preconditions throw IllegalStateException, so this may only run for an arrived
		// departure or origin.
		Preconditions.checkState(isDeparture() || isOrigin(), "Not a departure");
		Preconditions.checkState(isArrived(), "Not arrived");

		// Free departure times start from Integer.MIN_VALUE so that only the later bounds count;
		// otherwise from the planned departure.
		int expectedDepartureTime = isFreeDepartureTime() ? Integer.MIN_VALUE : getDepartureTime();
		// The current value is passed as the fallback, so a missing DEPARTURE_TIME leaves the
		// estimate unchanged.
		expectedDepartureTime = Math.max(expectedDepartureTime, getPathEntryTime(TimeType.DEPARTURE_TIME, expectedDepartureTime));

		if (isDeparture() && !type.isFreeDepartureTime()) {
			// Fixed-time departures may leave later by their DEPARTURE_INACCURACY, measured from
			// the planned departure.
			expectedDepartureTime = Math.max(expectedDepartureTime, getDepartureTime() + getPathEntryTime(TimeType.DEPARTURE_INACCURACY));
		}
		if (isOrigin()) {
			// A connecting origin with a CONNECTION_DELAY uses it instead of INITIAL_DELAY, never
			// both.
			if (isConnection() && hasPathEntryTime(TimeType.CONNECTION_DELAY)) {
				expectedDepartureTime = Math.max(expectedDepartureTime, getDepartureTime() + getPathEntryTime(TimeType.CONNECTION_DELAY));
			} else {
				expectedDepartureTime = Math.max(expectedDepartureTime, getDepartureTime() + getPathEntryTime(TimeType.INITIAL_DELAY));
			}
		}
		// With the feature on, dwell bounds also apply at origin stops; with it off, only at stops
		// that are not the origin.
		if (Features.APPLY_DWELL_TIME_AT_ORIGIN) {
			if (isStop()) {
				// Bounds: arrival plus DWELL_TIME, and arrival plus minimum stop plus
				// DWELL_TIME_DELAY. Example: arrival 3500, minimum stop 60, delay -30 gives 3530;
				// unless negative delays are allowed, the floor below raises it to 3560.
				expectedDepartureTime = Math.max(expectedDepartureTime, getActualArrivalTime() + getPathEntryTime(TimeType.DWELL_TIME));
				expectedDepartureTime = Math.max(expectedDepartureTime, getActualArrivalTime() + getMinimumStopTime() + getPathEntryTime(TimeType.DWELL_TIME_DELAY));
				if (!AllowNegativeDwellTimeDelaysSimulationOption.INSTANCE.isEnabled()) {
					expectedDepartureTime = Math.max(expectedDepartureTime, getActualArrivalTime() + getMinimumStopTime());
				}
			}
		} else {
			if (isStop() && !isOrigin()) {
				expectedDepartureTime = Math.max(expectedDepartureTime, getActualArrivalTime() + getPathEntryTime(TimeType.DWELL_TIME));
				expectedDepartureTime = Math.max(expectedDepartureTime, getActualArrivalTime() + getMinimumStopTime() + getPathEntryTime(TimeType.DWELL_TIME_DELAY));
				if (!AllowNegativeDwellTimeDelaysSimulationOption.INSTANCE.isEnabled()) {
					expectedDepartureTime = Math.max(expectedDepartureTime, getActualArrivalTime() + getMinimumStopTime());
				}
			}
		}
		return expectedDepartureTime;
	}

	public Set<DepartureTimeConstraint> getPendingDepartureTimeConstraints() {
		// Never null, so callers such as getExpectedDepartureTimeDescription can iterate before
		// arrival.
		return pendingDepartureTimeConstraints != null ? pendingDepartureTimeConstraints : Collections.emptySet();
	}

	public void onArrival(double currentTime, OperationControlPoint actualControlPoint, MacroTrainPathEntryScheduler scheduler) {
		// A repeated call is accepted only with the same whole-second arrival; the cast truncates
		// fractional seconds.
		Preconditions.checkArgument(actualArrivalTime == null || actualArrivalTime == (int) currentTime);

		setActualArrivalTime((int) currentTime);

		// Pure arrivals record the time and stop here; no constraints or listeners are set up.
		if (!isDeparture()) {
			return;
		}

		if (expectedDepartureTimeListeners == null) {
			expectedDepartureTimeListeners = new ArrayList<>();
		}

		// A fresh set on each call, which also marks the entry as past onArrival for
		// addExpectedDepartureTimeListener.
		pendingDepartureTimeConstraints = new HashSet<>();

		for (DepartureTimeConstraint departureTimeConstraint : getDepartureTimeConstraints()) {
			// Constraints known now become DEPARTURE_TIME path entry times, floored to whole
			// seconds; the rest are marked pending and get a callback.
			if (departureTimeConstraint.isExpectedDepartureTimeConstraintAvailable(this)) {
				addPathEntryTime(TimeType.DEPARTURE_TIME, departureTimeConstraint.toString(), (int) Math.floor(departureTimeConstraint.getExpectedDepartureTimeConstraint(this)));
				continue;
			}
			pendingDepartureTimeConstraints.add(departureTimeConstraint);
			departureTimeConstraint.onExpectedDepartureTimeConstraintAvailable(currentTime, this, scheduler, new DepartureTimeConstraint.ExpectedDepartureTimeConstraintListener() {
				@Override
				public void onExpectedDepartureTimeConstraintAvailable(double currentTime, DepartureTimeConstraint self, MacroTrainActualPathEntry entry, double expectedDepartureTimeConstraint) {
					// On resolution the constraint leaves the pending set and its time is added,
					// which clears the expected departure cache. When it was the last one,
					// listeners get the recomputed value raised to the current time, so it is
					// never in the past.
					pendingDepartureTimeConstraints.remove(departureTimeConstraint);
					addPathEntryTime(TimeType.DEPARTURE_TIME, departureTimeConstraint.toString(), (int) Math.floor(expectedDepartureTimeConstraint));
					if (pendingDepartureTimeConstraints.isEmpty()) {
						final double expectedDepartureTime = Math.max(currentTime, getExpectedDepartureTime());
						for (ExpectedDepartureTimeListener expectedDepartureTimeListener : expectedDepartureTimeListeners) {
							expectedDepartureTimeListener.onExpectedDepartureTimeAvailable(currentTime, entry, expectedDepartureTime);
						}
					}
				}

				@Override
				public void onExpectedDepartureTimeConstraintDescriptionChanged(double currentTime, DepartureTimeConstraint self, MacroTrainActualPathEntry entry) {
					// Description changes are forwarded to every listener with the current
					// combined description.
					for (ExpectedDepartureTimeListener expectedDepartureTimeListener : expectedDepartureTimeListeners) {
						expectedDepartureTimeListener.onExpectedDepartureTimeConstraintDescriptionChanged(currentTime, entry, entry.getExpectedDepartureTimeDescription());
					}
				}
			});
		}

		// When every constraint was resolved immediately, listeners get the expected time and its
		// description now, without the clamp to the current time used in the callback.
		if (pendingDepartureTimeConstraints.isEmpty()) {
			for (ExpectedDepartureTimeListener expectedDepartureTimeListener : expectedDepartureTimeListeners) {
				expectedDepartureTimeListener.onExpectedDepartureTimeAvailable(currentTime, this, getExpectedDepartureTime());
			}
			for (ExpectedDepartureTimeListener expectedDepartureTimeListener : expectedDepartureTimeListeners) {
				expectedDepartureTimeListener.onExpectedDepartureTimeConstraintDescriptionChanged(currentTime, this, getExpectedDepartureTimeDescription());
			}
		}
	}

	/**
	 * Listeners added before onArrival has run are stored, because pendingDepartureTimeConstraints
	 * is still null before arrival. Once all constraints are
	 * resolved, a later listener is told at once and is not stored.
	 */
	public void addExpectedDepartureTimeListener(double currentTime, ExpectedDepartureTimeListener listener) {
		Preconditions.checkState(isDeparture());
		if (expectedDepartureTimeListeners == null) {
			expectedDepartureTimeListeners = new ArrayList<>();
			expectedDepartureTimeListeners.add(listener);
		} else if (pendingDepartureTimeConstraints != null && pendingDepartureTimeConstraints.isEmpty()) {
			// A listener answered here is not stored, so it also receives no later description
			// changes.
			listener.onExpectedDepartureTimeAvailable(currentTime, this, getExpectedDepartureTime());
		} else {
			expectedDepartureTimeListeners.add(listener);
		}
	}

	public Integer getExpectedSpawnTime() {
		// Flying starts add their INITIAL_DELAY to the spawn time; others spawn at the planned
		// time.
		if (isFlyingStart()) {
			return getSpawnTime() + getPathEntryTime(TimeType.INITIAL_DELAY);
		} else {
			return getSpawnTime();
		}
	}

	public Integer getExpectedKillTime() {
		// Requires an arrival, otherwise IllegalStateException; without a planned kill time, the
		// train leaves on arrival.
		Preconditions.checkState(isArrived(), "Train not arrived at destination! Expected kill time is undefined.");

		final Integer plannedKillTime = getKillTime();
		if (plannedKillTime == null) {
			return getActualArrivalTime();
		} else {
			// Raised by the same dwell bounds as a departure plus inaccuracy and DEPARTURE_TIME.
			// Example: kill 4900, arrival 4880, DWELL_TIME 60 gives 4940.
			int expectedKillTime = plannedKillTime;
			expectedKillTime = Math.max(expectedKillTime, getActualArrivalTime() + getPathEntryTime(TimeType.DWELL_TIME));
			expectedKillTime = Math.max(expectedKillTime, getActualArrivalTime() + getMinimumStopTime() + getPathEntryTime(TimeType.DWELL_TIME_DELAY));
			expectedKillTime = Math.max(expectedKillTime, plannedKillTime + getPathEntryTime(TimeType.DEPARTURE_INACCURACY));
			expectedKillTime = Math.max(expectedKillTime, getPathEntryTime(TimeType.DEPARTURE_TIME));
			return expectedKillTime;
		}
	}

	@Override
	public boolean isModified() { // TODO: more actual properties?
		// Only these overrides count; actual times, path entry times and routes do not make the
		// entry modified.
		return actualControlPoint != null || actualOutboundTrack != null || actualType != null || actualDispatchingHints != null || actualAlternateControlPoints != null;
	}

	public SimulationActualTimetable getActualTimetable() {
		// The timetable of an actual entry must be a SimulationActualTimetable, otherwise this
		// cast throws ClassCastException.
		return (SimulationActualTimetable) getTimetable();
	}

	/**
	 * Callback for expected departure results and for changes in the text describing pending
	 * constraints.
	 */
	public interface ExpectedDepartureTimeListener {

		void onExpectedDepartureTimeAvailable(double currentTime, MacroTrainActualPathEntry entry, double expectedDepartureTime);

		void onExpectedDepartureTimeConstraintDescriptionChanged(double currentTime, MacroTrainActualPathEntry entry, String description);
	}

	@Override
	protected MacroTrainPathEntry cloneEntry() {
		// Clones through the copy constructor, so actual overrides and collection copies carry
		// over.
		return new MacroTrainActualPathEntry(this);
	}

	@Override
	protected MacroTrainPathEntry cloneEntry(MacroTrainPathEntryBuilder builder) {
		// Building an actual entry from a builder is not supported; withMutations produces a
		// planned entry instead.
		throw new UnsupportedOperationException("Cannot clone an Actual Path Entry");
	}

	@Override
	public MacroTrainPathEntry withMutations(final Consumer<MacroTrainPathEntryBuilder> c) {
		// The builder is seeded with the effective values, actual where set, so the result turns
		// current overrides into planned data.
		final MacroTrainPathEntryBuilder builder = new MacroTrainPathEntryBuilder(this)
				.withControlPoint(getControlPoint())
				.withEntryType(getType())
				.withOutboundTrack(getOutboundTrack())
				.withDispatchingHints(getDispatchingHints())
				.withAlternateControlPoints(getAlternateControlPoints())
				.withEntryRoutes(getEntryRoutes())
				.withExitRoutes(getExitRoutes());
		// The mutation runs after seeding, so it can replace any seeded value; the result is a
		// plain planned entry without actual times.
		c.accept(builder);
		return new MacroTrainPathEntry(builder);
	}
}
