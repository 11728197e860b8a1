/*
 * Represents one stop, pass or boundary point of a train path: the control point, the outbound
 * track, the times, speeds and attached routes, hints, diagrams and time records. Every scalar
 * field is final, so changes are made by building a new entry through MacroTrainPathEntryBuilder,
 * a copy constructor or the offset and alternate helpers. Position-dependent answers such as
 * origin, destination, previous/next entry and the inbound track are delegated to the owning path,
 * so most navigation methods need setOwner and setIndex to have been called first. Station index,
 * alternate control points and the entry connection are computed lazily and then cached on the
 * instance.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.MoreCollectors;
import com.cyrilia.trilogy.ChangeSource;
import com.cyrilia.trilogy.Features;
import com.cyrilia.trilogy.ValidableTrait;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationSide;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.model.StationType;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.timetable.Timetable;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Macro Train Path Entry
 *
 * entry on a Macro Train Path
 *
 */
public class MacroTrainPathEntry implements ChangeSource, ValidableTrait {

	protected final OperationControlPoint controlPoint;
	/**
	 * Station tracks the train may use instead of the control point; validate requires each one to
	 * belong to the same macro station as the control point.
	 */
	protected List<MacroStationTrack> alternateControlPoints = new ArrayList<>();
	protected final MacroStationTrack passStationTrack;
	protected final MacroEdgeTrack outboundTrack;
	protected final PathEntryType type;
	/**
	 * The original and published times start equal to the scheduled times in the field
	 * constructor; their getters fall back to the current time and then to zero.
	 */
	protected final Integer originalArrivalTime;
	protected final Integer originalDepartureTime;
	protected final Integer publishedArrivalTime;
	protected final Integer publishedDepartureTime;
	protected final Integer arrivalTime;
	protected final Integer departureTime;
	protected final Integer minimumStopTime;
	protected final Trainset trainset;
	protected final Double plannedSpeed;
	protected final Double maximumSpeed;
	protected final Integer minimumRunningTime;
	protected final String serviceCode;
	protected final String comment;
	protected final boolean peakHour;
	protected final boolean interpolation;
	protected final boolean userDefinedTrack;


	protected List<MicroRouteSpecification> entryRoutes = new ArrayList<>();
	protected List<MicroRouteSpecification> exitRoutes = new ArrayList<>();
	protected Set<DispatchingHint> dispatchingHints = new HashSet<>();

	protected List<PathEntryDiagram> diagrams = new ArrayList<>();
	protected Set<PathEntryTime> pathEntryTimes = new LinkedHashSet<>();

	/**
	 * Transient and never copied by either copy constructor, so a fresh copy has no owner and
	 * index Integer.MIN_VALUE until the owning path attaches it.
	 */
	protected transient AbstractMacroTrainPath owner;
	protected transient int index = Integer.MIN_VALUE;
	/**
	 * Zero means "not yet computed", because a computed station index is always at least one.
	 */
	private transient int cachedStationIndex;
	private transient List<MacroStationTrack> cachedAlternateControlPoints;
	/**
	 * Null means "not yet looked up", while Optional.empty() means "looked up and this entry has
	 * no connection".
	 */
	private transient Optional<MacroTrainsConnection> cachedConnection;

	/*
	* Copy constructor
	*/
	public MacroTrainPathEntry(MacroTrainPathEntry copyFrom) {
		// Collections get new containers, but their elements and all referenced model objects are
		// shared with the source entry.
		super();
		Objects.requireNonNull(copyFrom);

		controlPoint = copyFrom.controlPoint;
		outboundTrack = copyFrom.outboundTrack;
		type = copyFrom.type;
		originalArrivalTime = copyFrom.originalArrivalTime;
		originalDepartureTime = copyFrom.originalDepartureTime;
		publishedArrivalTime = copyFrom.publishedArrivalTime;
		publishedDepartureTime = copyFrom.publishedDepartureTime;
		arrivalTime = copyFrom.arrivalTime;
		departureTime = copyFrom.departureTime;
		minimumStopTime = copyFrom.minimumStopTime;
		trainset = copyFrom.trainset;
		// The alternates are copied verbatim, not through getAlternateControlPoints, so the
		// connection-based narrowing is not baked into the copy.
		alternateControlPoints.addAll(copyFrom.alternateControlPoints);
		passStationTrack = copyFrom.passStationTrack;
		plannedSpeed = copyFrom.plannedSpeed;
		maximumSpeed = copyFrom.maximumSpeed;
		minimumRunningTime = copyFrom.minimumRunningTime;
		serviceCode = copyFrom.serviceCode;
		comment = copyFrom.comment;
		peakHour = copyFrom.peakHour;
		interpolation = copyFrom.interpolation;
		userDefinedTrack = copyFrom.userDefinedTrack;
		entryRoutes.addAll(copyFrom.entryRoutes);
		exitRoutes.addAll(copyFrom.exitRoutes);
		dispatchingHints.addAll(copyFrom.dispatchingHints);
		diagrams.addAll(copyFrom.diagrams);
		// A null set is kept null here; getPathEntryTimes and readResolve turn it into an empty
		// set later.
		pathEntryTimes = copyFrom.pathEntryTimes == null ? null : new LinkedHashSet<>(copyFrom.pathEntryTimes);
	}

	/*
	 * Builder Copy constructor
	 */
	protected MacroTrainPathEntry(MacroTrainPathEntryBuilder copyFrom) {
		super();
		Objects.requireNonNull(copyFrom);

		controlPoint = copyFrom.controlPoint;
		outboundTrack = copyFrom.outboundTrack;
		type = copyFrom.type;
		originalArrivalTime = copyFrom.originalArrivalTime;
		originalDepartureTime = copyFrom.originalDepartureTime;
		publishedArrivalTime = copyFrom.publishedArrivalTime;
		publishedDepartureTime = copyFrom.publishedDepartureTime;
		arrivalTime = copyFrom.arrivalTime;
		departureTime = copyFrom.departureTime;
		minimumStopTime = copyFrom.minimumStopTime;
		trainset = copyFrom.trainset;
		alternateControlPoints.addAll(copyFrom.alternateControlPoints);
		passStationTrack = copyFrom.passStationTrack;
		plannedSpeed = copyFrom.plannedSpeed;
		maximumSpeed = copyFrom.maximumSpeed;
		minimumRunningTime = copyFrom.minimumRunningTime;
		serviceCode = copyFrom.serviceCode;
		comment = copyFrom.comment;
		peakHour = copyFrom.peakHour;
		interpolation = copyFrom.interpolation;
		userDefinedTrack = copyFrom.userDefinedTrack;
		entryRoutes.addAll(copyFrom.entryRoutes);
		exitRoutes.addAll(copyFrom.exitRoutes);
		dispatchingHints.addAll(copyFrom.dispatchingHints);
		diagrams.addAll(copyFrom.diagrams);
		// Owner, index and the caches are left at their defaults, as with the entry copy
		// constructor.
		pathEntryTimes = copyFrom.pathEntryTimes == null ? null : new LinkedHashSet<>(copyFrom.pathEntryTimes);
	}

	public MacroTrainPathEntry(OperationControlPoint controlPoint, MacroEdgeTrack outboundTrack, PathEntryType type,
			Integer arrivalTime, Integer departureTime, Integer minimumStopTime, Trainset trainset) {
		super();
		this.controlPoint = Objects.requireNonNull(controlPoint);
		// A control point that is itself a station track also becomes the pass track, so
		// getAvailableStationTracks lists it even if the control point is replaced later through a
		// builder.
		this.passStationTrack = this.controlPoint instanceof MacroStationTrack ? (MacroStationTrack) this.controlPoint : null;
		this.outboundTrack = outboundTrack;
		this.type = Objects.requireNonNull(type);

		this.originalArrivalTime = arrivalTime;
		this.originalDepartureTime = departureTime;
		this.publishedArrivalTime = arrivalTime;
		this.publishedDepartureTime = departureTime;

		this.arrivalTime = arrivalTime;
		this.departureTime = departureTime;
		this.minimumStopTime = minimumStopTime;
		this.trainset = trainset;

		this.plannedSpeed = null;
		this.maximumSpeed = null;
		this.minimumRunningTime = null;
		this.serviceCode = null;
		this.comment = null;
		this.peakHour = false;
		this.interpolation = false;
		this.userDefinedTrack = false;
	}

	/**
	 * Uses only index, owner, control point and outbound track, a subset of the fields compared in
	 * equals, so equal entries always hash alike.
	 */
	@Override
	public int hashCode() {
		int hash = 5;
		hash = 67 * hash + Objects.hashCode(this.index);
		hash = 67 * hash + Objects.hashCode(this.owner);
		hash = 67 * hash + Objects.hashCode(this.controlPoint);
		hash = 67 * hash + Objects.hashCode(this.outboundTrack);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj instanceof MacroTrainPathEntry == false) {
			return false;
		}
		final MacroTrainPathEntry other = (MacroTrainPathEntry) obj;
		// Index and owner take part, so the same entry data at two positions, or in two different
		// paths, is not equal.
		if (!Objects.equals(this.index, other.index)) {
			return false;
		}
		if (!Objects.equals(this.owner, other.owner)) {
			return false;
		}
		if (!Objects.equals(this.controlPoint, other.controlPoint)) {
			return false;
		}
		if (!Objects.equals(this.outboundTrack, other.outboundTrack)) {
			return false;
		}
		if (!Objects.equals(this.type, other.type)) {
			return false;
		}
		if (!Objects.equals(this.entryRoutes, other.entryRoutes)) {
			return false;
		}
		if (!Objects.equals(this.exitRoutes, other.exitRoutes)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		if (owner != null) {
			// Prefixes the train taken from the owning path when the entry is attached, for
			// example "<train> STOP@ABC".
			return owner.getOwner() + " " + getType() + "@" + getControlPoint().getCode();
		}
		return getType() + "@" + getControlPoint().getCode();
	}

	boolean isIndexSet() {
		return index >= 0;
	}

	boolean isOwnerSet() {
		return owner != null;
	}

	public int getIndex() {
		// Throws IllegalStateException while the index is still the initial Integer.MIN_VALUE or
		// another negative value.
		Preconditions.checkState(index >= 0);
		return index;
	}

	void setIndex(int index) {
		this.index = index;
	}

	public AbstractMacroTrainPath getOwner() {
		Preconditions.checkState(owner != null);
		return owner;
	}

	public MacroTrain getMacroTrain() {
		Preconditions.checkState(owner != null);
		return owner.getOwner();
	}

	public String getTrainNumber() {
		Preconditions.checkState(owner != null);
		return owner.getOwner().getTrainNumber();
	}

	public String getTrainDiscriminator() {
		Preconditions.checkState(owner != null);
		return owner.getOwner().getDiscriminator();
	}

	/**
	 * Compares positions rather than identity, so an alternate entry that carries the original's
	 * index also counts as first.
	 */
	public boolean isFirstEntry() {
		return index == owner.getFirstEntry().index;
	}

	public boolean isLastEntry() {
		return index == owner.getLastEntry().getIndex();
	}

	public OperationControlPoint getControlPoint() {
		return controlPoint;
	}

	public MacroStation getStation() {
		return controlPoint.getMacroStation();
	}

	public StationType getStationType() {
		return controlPoint.getMacroStation().getStationType();
	}

	public String getStationCode() {
		return controlPoint.getMacroStation().getCode();
	}

	public String getStationGroup() {
		return controlPoint.getMacroStation().getStationGroup();
	}

	public String getStationLoadFactor() {
		return controlPoint.getMacroStation().getLoadFactor();
	}

	public String getStationCodeAndIndex() {
		return getStationCode() + "#" + getStationIndex();
	}

	public int getStationIndex() {
		// Counts this entry and every earlier entry at the same station object by walking
		// getPreviousEntry until it returns null. For a path A, B, A, C, the third entry yields 2,
		// so getStationCodeAndIndex gives "A#2". The value is cached on first call and not
		// recomputed if the path changes.
		if (cachedStationIndex == 0) {
			int stationIndex = 0;
			MacroTrainPathEntry entry = this;
			while (entry != null) {
				if (entry.getStation() == getStation()) {
					stationIndex++;
				}
				entry = entry.getPreviousEntry();
			}
			cachedStationIndex = stationIndex;
		}
		return cachedStationIndex;
	}

	public String getStationName() {
		return controlPoint.getMacroStation().getName();
	}

	public MacroStationTrack getStationTrack() {
		return controlPoint instanceof MacroStationTrack ? (MacroStationTrack) controlPoint : null;
	}

	public String getStationTrackCode() {
		MacroStationTrack stationTrack = getStationTrack();
		if (stationTrack != null) {
			return stationTrack.getCode();
		}
		return null;
	}

	public String getStationTrackName() {
		MacroStationTrack stationTrack = getStationTrack();
		if (stationTrack != null) {
			return stationTrack.getName();
		}
		return null;
	}

	public Iterable<MacroStationTrack> getAlternateTracks() {
		// Reads the raw alternate list, not the connection-narrowed list from
		// getAlternateControlPoints.
		return Iterables.filter(alternateControlPoints, MacroStationTrack.class);
	}

	public Iterable<String> getAlternateTrackNames() {
		return Iterables.transform(Iterables.filter(alternateControlPoints, MacroStationTrack.class),
				MacroStationTrack::getName);
	}

	public MacroStationTrack getPassStationTrack() {
		return passStationTrack;
	}

	public MacroEdgeTrack getOutboundTrack() {
		// The stored track is hidden at the destination and outside the path, where the train has
		// no outbound movement.
		if (isDestination() || isOutsidePath()) {
			return null;
		}
		return outboundTrack;
	}

	public String getOutboundTrackCode() {
		MacroEdgeTrack edgeTrack = getOutboundTrack();
		if (edgeTrack != null) {
			return edgeTrack.getCode();
		}
		return null;
	}

	public String getOutboundLineCode() {
		MacroEdgeTrack edgeTrack = getOutboundTrack();
		if (edgeTrack != null) {
			return edgeTrack.getMacroLineCode();
		}
		return null;
	}

	public MacroEdgeTrack getInboundTrack() {
		if (isOrigin() || isOutsidePath()) {
			return null;
		}
		// The inbound track of an entry is simply the outbound track stored on the entry before
		// it.
		return getPreviousEntry().getOutboundTrack();
	}

	public MacroStationSide getInboundTrackSide() {
		if (!isAtStation() || isOrigin() || isOutsidePath()) {
			return null;
		}
		MacroEdgeTrack inboundTrack = getInboundTrack();
		// The side is resolved against this station's layout, so it is only asked for at stations
		// with a real inbound track.
		return getStation().getSide(inboundTrack);
	}

	public MacroStationSide getOutboundTrackSide() {
		if (!isAtStation() || isDestination() || isOutsidePath()) {
			return null;
		}
		MacroEdgeTrack outboundTrack = getOutboundTrack();
		return getStation().getSide(outboundTrack);
	}

	public MacroStation getNextStation() {
		MacroTrainPathEntry nextEntry = getNextEntry();
		if (nextEntry == null) {
			return null;
		}
		return nextEntry.getStation();
	}

	public MacroStation getPreviousStation() {
		MacroTrainPathEntry previousEntry = getPreviousEntry();
		if (previousEntry == null) {
			return null;
		}
		return previousEntry.getStation();
	}

	public PathEntryType getType() {
		return type;
	}

	public Integer getEarliestTime() {
		// At the origin the train is first seen at departure; everywhere else the arrival comes
		// first.
		if (isOrigin()) {
			return departureTime;
		}
		return arrivalTime;
	}

	public Integer getLatestTime() {
		// At the destination the arrival is the last time the train is seen on the path.
		if (isDestination()) {
			return arrivalTime;
		}
		return departureTime;
	}

	public Integer getOriginalArrivalTime() {
		// The origin has no arrival. Otherwise the original time is used, then the current
		// arrival, then 0 when neither is set.
		if (isOrigin()) {
			return null;
		}
		if (originalArrivalTime != null) {
			return originalArrivalTime;
		}
		if (arrivalTime != null) {
			return arrivalTime;
		}
		return 0;
	}

	public Integer getPublishedArrivalTime() {
		if (isOrigin()) {
			return null;
		}
		if (publishedArrivalTime != null) {
			return publishedArrivalTime;
		}
		if (arrivalTime != null) {
			return arrivalTime;
		}
		return 0;
	}

	public Integer getArrivalTime() {
		return arrivalTime;
	}

	protected boolean isAnyTimeSet() {
		return departureTime != null || arrivalTime != null;
	}

	public Integer getSpawnTime() {
		// With the feature off, the first set time among arrival and departure is used, or 0 when
		// none is set.
		if (!Features.APPLY_DWELL_TIME_AT_ORIGIN) {
			if (arrivalTime != null) {
				return arrivalTime;
			}
			if (departureTime != null) {
				return departureTime;
			}
			return 0;
		}
		Preconditions.checkState(isAnyTimeSet(), "No entry times set");
		Preconditions.checkState(isOrigin(), "Not at origin");
		if (isPass()) {
			return departureTime;
		}
		// a stopping origin spawns early enough to complete its minimum dwell time
		if ((arrivalTime != null) && (departureTime != null) && (minimumStopTime != null)) {
			return Math.min(arrivalTime, departureTime - minimumStopTime);
		} else if (arrivalTime != null) {
			return arrivalTime;
		} else if (minimumStopTime != null) {
			return departureTime - minimumStopTime;
		} else {
			return departureTime;
		}
	}

	public Integer getKillTime() {
		// Returns null when the train does not stand at the destination: no arrival, a pass, or a
		// free departure time. Otherwise it returns the departure if set, else the arrival.
		Preconditions.checkState(isDestination(), "Not a destination");
		if (arrivalTime == null) {
			return null;
		}
		if (isPass()) {
			return null;
		}
		if (isFreeDepartureTime()) {
			return null;
		}
		if (departureTime != null) {
			return departureTime;
		}
		return arrivalTime;
	}

	public boolean isDepartureTimeUndefined() {
		return departureTime == null;
	}

	public boolean isFreeDepartureTime() {
		return type.isFreeDepartureTime();
	}

	public boolean isArrivalTimeUndefined() {
		return arrivalTime == null;
	}

	public Integer getOriginalDepartureTime() {
		if (isDestination()) {
			return null;
		}
		if (originalDepartureTime != null) {
			return originalDepartureTime;
		}
		if (departureTime != null) {
			return departureTime;
		}
		return 0;
	}

	public Integer getPublishedDepartureTime() {
		if (isDestination()) {
			return null;
		}
		if (publishedDepartureTime != null) {
			return publishedDepartureTime;
		}
		if (departureTime != null) {
			return departureTime;
		}
		return 0;
	}

	public Integer getDepartureTime() {
		return departureTime;
	}

	public Integer getPassingTime() {
		return isPass() ? getEarliestTime() : null;
	}

	public Integer getMinimumStopTime() {
		// Only non-service stops carry a minimum stop time. A missing or negative stored value,
		// for example -5, is reported as 0.
		if (isStop() && !isServiceStop()) {
			if (minimumStopTime != null && minimumStopTime >= 0) {
				return minimumStopTime;
			}
			return 0;
		}
		return 0;
	}

	public Integer getStopTime() {
		Preconditions.checkState(isAnyTimeSet(), "No entry times set");
		if (!isStop()) {
			return null;
		}
		if (departureTime != null && arrivalTime != null) {
			// Example: arrival 100 and departure 160 give a stop time of 60. If either time is
			// missing, the result is null.
			return departureTime - arrivalTime;
		}
		return null;
	}

	public int getStopTimeOrZero() {
		// Origins, destinations and passes count as zero dwell. Intermediate stops use
		// getStopTime.
		if (isOrigin() || isDestination() || !isStop()) {
			return 0;
		} else {
			return getStopTime();
		}
	}

	public Integer getRunningTime() {
		Preconditions.checkState(isAnyTimeSet(), "No entry times set");
		MacroTrainPathEntry nextEntry = getNextEntry();
		if (nextEntry == null) {
			return null;
		}
		Integer nextEntryArrivalTime = nextEntry.getArrivalTime();
		if (nextEntryArrivalTime == null) {
			return null;
		}
		// Running time is measured from this entry's departure to the next entry's arrival.
		// Example: departure 160 and next arrival 400 give 240.
		return nextEntryArrivalTime - departureTime;
	}

	public Double getAverageSpeed() {
		Integer runningTime = getRunningTime();
		if (runningTime != null) {
			// Divides the outbound track length by the running time in double arithmetic. Example:
			// length 4800 over 240 gives 20.0. A running time of 0 yields infinity rather than an
			// exception.
			return (double) getOutboundTrack().getLength() / runningTime;
		}
		return null;
	}

	public double getPlannedSpeed() {
		if (plannedSpeed == null) {
			// An unset speed is reported as positive infinity, so taking a minimum with it leaves
			// the other value unchanged.
			return Double.POSITIVE_INFINITY;
		}
		return plannedSpeed;
	}

	public boolean isPlannedSpeedAvailable() {
		return plannedSpeed != null;
	}

	public double getMaximumSpeed() {
		if (maximumSpeed == null) {
			return Double.POSITIVE_INFINITY;
		}
		return maximumSpeed;
	}

	public boolean isMaximumSpeedAvailable() {
		return maximumSpeed != null;
	}

	public Integer getMinimumRunningTime() {
		// Without an explicit minimum, the scheduled running time is used, with the same null
		// results and precondition as getRunningTime.
		if (minimumRunningTime == null) {
			return getRunningTime();
		}
		return minimumRunningTime;
	}

	public boolean isMinimumRunningTimeAvailable() {
		return minimumRunningTime != null;
	}

	public String getInboundServiceCode() {
		if (isOrigin() || isOutsidePath()) {
			return null;
		}
		return getPreviousEntry().getServiceCode();
	}

	public String getOutboundServiceCode() {
		return serviceCode;
	}

	public String getOutboundOrInboundServiceCode() {
		if (isDestination()) {
			// The destination has no outbound leg, so it reports the service code of the leg that
			// arrived there.
			return getPreviousEntry().getServiceCode();
		}
		return serviceCode;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public String getComment() {
		return comment;
	}

	public boolean isPeakHour() {
		return peakHour;
	}

	public boolean isInterpolation() {
		return interpolation;
	}

	public boolean isUserDefinedTrack() {
		return userDefinedTrack;
	}

	public MacroTrainPathEntry getPreviousEntry() {
		return owner.getPreviousEntry(this);
	}

	public MacroTrainPathEntry getPreviousStationEntry() {
		return getPreviousEntry(StationType.Station);
	}

	public MacroTrainPathEntry getPreviousEntry(StationType... stationTypes) {
		MacroTrainPathEntry target = this;
		// Walks backwards from the entry before this one and returns the nearest entry whose
		// station type matches any given type. It returns null at the first entry or when no types
		// are passed.
		while (!target.isFirstEntry()) {
			target = target.getPreviousEntry();
			MacroStation station = target.getStation();
			for (StationType stationType : stationTypes) {
				if (station.getStationType() == stationType) {
					return target;
				}
			}
		}
		return null;
	}

	public MacroTrainPathEntry getDispatcherPreviousEntry() {
		MacroTrainPathEntry target = this;
		// Returns the nearest earlier entry whose station has an interlocking, or null if the walk
		// reaches the first entry without finding one.
		while (!target.isFirstEntry()) {
			target = target.getPreviousEntry();
			if (target.isAtInterlocking()) {
				return target;
			}
		}
		return null;
	}

	public MacroTrainPathEntry getNextEntry() {
		return owner.getNextEntry(this);
	}

	public MacroTrainPathEntry getNextStationEntry() {
		return getNextEntry(StationType.Station);
	}

	public MacroTrainPathEntry getNextEntry(StationType... stationTypes) {
		MacroTrainPathEntry target = this;
		// Forward counterpart of the backward search. This entry itself is never returned.
		while (!target.isLastEntry()) {
			target = target.getNextEntry();
			MacroStation station = target.getStation();
			for (StationType stationType : stationTypes) {
				if (station.getStationType() == stationType) {
					return target;
				}
			}
		}
		return null;
	}

	public MacroTrainPathEntry getDispatcherNextEntry() {
		MacroTrainPathEntry target = this;
		while (!target.isLastEntry()) {
			target = target.getNextEntry();
			if (target.isAtInterlocking()) {
				return target;
			}
		}
		return null;
	}


	public MacroLineSegment getExitLineSegment(StationType... stationTypes) {
		// Gathers the outbound tracks from this entry forward until the first entry of a matching
		// station type. Example: A (track t1), B (track t2), then a matching C gives the segment A
		// to C over {t1, t2}. The result is null if the last entry is reached first.
		Preconditions.checkState(!isDestination(), "Exit line segment not available for the destination entry");

		final HashSet<MacroEdgeTrack> edgeTracks = new HashSet<>();
		MacroTrainPathEntry target = this;
		while (!target.isLastEntry()) {
			MacroEdgeTrack macroEdgeTrack = target.getOutboundTrack();
			edgeTracks.add(macroEdgeTrack);
			target = target.getNextEntry();
			MacroStation station = target.getStation();
			for (StationType stationType : stationTypes) {
				if (station.getStationType() == stationType) {
					return new MacroLineSegment(getStation(), target.getStation(), edgeTracks);
				}
			}
		}
		return null;
	}

	public MacroLineSegment getDispatcherExitLineSegment() {
		Preconditions.checkState(!isDestination(), "Exit line segment not available for the destination entry");

		final HashSet<MacroEdgeTrack> edgeTracks = new HashSet<>();
		MacroTrainPathEntry target = this;
		while (!target.isLastEntry()) {
			MacroEdgeTrack macroEdgeTrack = target.getOutboundTrack();
			edgeTracks.add(macroEdgeTrack);
			target = target.getNextEntry();
			if (target.isAtInterlocking()) {
				return new MacroLineSegment(getStation(), target.getStation(), edgeTracks);
			}
		}
		// Unlike getExitLineSegment, a missing interlocking ahead is an error rather than a null
		// result.
		throw new IllegalArgumentException("Exit line segment not found for train " + getTrainNumber() + " at " + getStationCode());
	}

	/**
	 * returns true if entry is at a Station
	 *
	 * @return true if entry is at a Station
	 */
	public boolean isAtStation() {
		return getControlPoint().getMacroStation().getStationType().isStation();
	}

	/**
	 * returns true if entry is at an Interlocking
	 *
	 * @return true if entry is at an Interlocking
	 */
	public boolean isAtInterlocking() {
		return getControlPoint().getMacroStation().getStationType().hasInterlocking();
	}

	/**
	 * returns true if entry is at a Station track
	 *
	 * @return true if entry is at a Station track
	 */
	public boolean isAtStationTrack() {
		return getControlPoint() instanceof MacroStationTrack;
	}

	public boolean isStop() {
		return getType().isStop();
	}

	public boolean isMandatoryStop() {
		return getType().isMandatoryStop();
	}

	public boolean isServiceStop() {
		return getType().isServiceStop();
	}

	public boolean isRevenueStop() {
		return getType().isRevenueStop();
	}

	public boolean isCall() {
		// A train without a category is treated by its stop type alone. Freight and empty
		// categories never count as calls.
		TrainCategory category = getMacroTrain().getCategory();
		if (category == null) {
			return isRevenueStop();
		}
		if (category.isFreight()) {
			return false;
		}
		if (category.isEmpty()) {
			return false;
		}
		return isRevenueStop();
	}

	public boolean isAtCrowdedPlatform() {
		TrainCategory category = getMacroTrain().getCategory();
		if (category == null) {
			return isRevenueStop();
		}
		if (category.isFreight()) {
			return false;
		}
		if (category.isEmpty()) {
			// An empty train counts as crowded only when its connection does not start this train
			// and some train leaving after its arrival is a revenue passenger train.
			MacroTrainsConnection connection = getEntryConnection();
			if (connection != null && !connection.isStarting(getMacroTrain())) {
				for (MacroTrainPathEntry outgoingPathEntry : connection.getOutgoingPathEntriesAfterArrival(getMacroTrain())) {
					MacroTrain connectingTrain = outgoingPathEntry.getMacroTrain();
					TrainCategory connectingTrainCategory = connectingTrain.getCategory();
					if (connectingTrainCategory != null && connectingTrainCategory.isPassenger() && connectingTrainCategory.isRevenue()) {
						return true;
					}
				}
			}
			return false;
		}
		return isRevenueStop();
	}

	public boolean isFlyingStart() {
		return isOrigin() && !getType().isStop();
	}

	public boolean isFlyingFinish() {
		return isDestination() && !getType().isStop();
	}

	public boolean isTurnback() {
		return getType().isTurnback() && !isOrigin() && !isDestination();
	}

	public boolean isSegmentBoundary() {
		// Any of these conditions splits the path into separately handled segments, and
		// isConnection may trigger the cached connection lookup.
		return isOrigin() || isDestination() || isTurnback() || isTrainsetChange() || isConnection();
	}

	/**
	 * returns true if consist changes here
	 *
	 * @return true if consist changes here
	 */
	public boolean isTrainsetChange() {
		if (isOrigin() || isDestination() || isOutsidePath()) {
			return false;
		}
		// Uses equals, so two null trainsets count as no change.
		if (Objects.equals(getTrainset(), getPreviousEntry().getTrainset())) {
			return false;
		}
		return true;
	}

	public boolean isIntermediateStop() {
		return getType().isStop() && !isOrigin() && !isDestination();
	}

	public boolean isIntermediatePass() {
		return !getType().isStop() && !isOrigin() && !isDestination();
	}

	public boolean isPass() {
		return !getType().isStop();
	}

	public boolean isOutsidePath() {
		return owner.isOutsidePath(this);
	}

	public boolean isOrigin() {
		return owner.isOrigin(this);
	}

	public boolean isOriginalOrigin() {
		// A limited path may cut the train short, so the question is passed on to report the
		// untruncated origin.
		if (owner instanceof LimitedTrainPath) {
			LimitedTrainPath limitedTrainPath = (LimitedTrainPath) owner;
			return limitedTrainPath.isOriginalOrigin(this);
		}
		return isOrigin();
	}

	public boolean isDestination() {
		return owner.isDestination(this);
	}

	public boolean isOriginalDestination() {
		if (owner instanceof LimitedTrainPath) {
			LimitedTrainPath limitedTrainPath = (LimitedTrainPath) owner;
			return limitedTrainPath.isOriginalDestination(this);
		}
		return isDestination();
	}

	public boolean isDeparture() {
		// Any non-destination stop is a departure, including the origin when it is a stop.
		return !isDestination() && !isPass();
	}

	public boolean isArrival() {
		return !isOrigin() && !isPass();
	}

	void setOwner(AbstractMacroTrainPath owner) {
		this.owner = owner;
	}

	public Trainset getTrainset() {
		return trainset;
	}

	public String getTrainsetName() {
		if (trainset != null) {
			return trainset.getName();
		}
		return null;
	}

	public Double getTrainsetLength() {
		if (trainset != null) {
			return trainset.getLength();
		}
		return null;
	}

	public Trainset getOutboundTrainset() {
		if (isDestination() || isOutsidePath()) {
			return null;
		}
		return trainset;
	}

	public Trainset getInboundTrainset() {
		if (isOrigin() || isOutsidePath()) {
			return null;
		}
		return getPreviousEntry().getTrainset();
	}

	public Trainset getOutboundOrInboundTrainset() {
		if (isDestination()) {
			return getPreviousEntry().getTrainset();
		} else {
			return trainset;
		}
	}

	public Timetable getTimetable() {
		return owner.getTimetable();
	}

	public List<MacroStationTrack> getAlternateControlPoints() {
		// Computed once and then reused. Later changes to the connections are not picked up.
		if (cachedAlternateControlPoints == null) {
			cachedAlternateControlPoints = calculateAlternateControlPoints();
		}
		return cachedAlternateControlPoints;
	}

	private List<MacroStationTrack> calculateAlternateControlPoints() {
		if (alternateControlPoints.isEmpty()) {
			// The shared immutable empty list is returned, so callers must not add to the result.
			return Collections.emptyList();
		}
		if (isConnection()) {
			// At a connection only tracks usable by every joined entry remain. Example: {T2, T3}
			// here and {T3, T4} on the other entry leave {T3}.
			List<MacroStationTrack> commonAlternateControlPoints = new ArrayList<>(alternateControlPoints);
			for (MacroTrainPathEntry pathEntry : getEntryConnection().getPathEntries()) {
				commonAlternateControlPoints.retainAll(pathEntry.alternateControlPoints);
			}
			return commonAlternateControlPoints;
		} else {
			// The internal list itself is returned, not a copy.
			return alternateControlPoints;
		}
	}

	public Collection<MacroStationTrack> getAvailableStationTracks() {
		// A LinkedHashSet keeps the order control point, pass track, alternates, and drops
		// duplicates, such as a control point that is also the pass track.
		Collection<MacroStationTrack> availableControlPoints = new LinkedHashSet<>();
		if (controlPoint instanceof MacroStationTrack) {
			availableControlPoints.add((MacroStationTrack) controlPoint);
		}
		if (passStationTrack != null) {
			availableControlPoints.add(passStationTrack);
		}
		availableControlPoints.addAll(getAlternateControlPoints());
		return availableControlPoints;
	}

	public List<MicroRouteSpecification> getEntryRoutes() {
		return Collections.unmodifiableList(entryRoutes);
	}

	public List<MicroRouteSpecification> getExitRoutes() {
		return Collections.unmodifiableList(exitRoutes);
	}

	public final MacroTrainsConnection getEntryConnection() {
		return tryGetEntryConnection().orElse(null);
	}

	public final Integer getMinimumConnectionTime() {
		return tryGetEntryConnection().map(MacroTrainsConnection::getMinConnectionTime).orElse(null);
	}

	public Optional<MacroTrainsConnection> tryGetEntryConnection() {
		if (cachedConnection == null) {
			// Guava's toOptional throws IllegalArgumentException if more than one connection of
			// the train contains this entry.
			cachedConnection = getMacroTrain().getConnections()
					.stream()
					.filter(connection -> connection.containsPathEntry(this))
					.collect(MoreCollectors.toOptional());
		}
		return cachedConnection;
	}

	public Iterable<MacroTrainsDispatchingRule> getEntryDispatchingRules() {
		// Unlike the connection, the rules are searched again on every call.
		return getMacroTrain().getDispatchingRules()
				.stream()
				.filter(dispatchingRule -> dispatchingRule.containsPathEntry(this))
				.collect(Collectors.toSet());
	}

	public Set<DispatchingHint> getDispatchingHints() {
		// The live set is returned, so callers can add or remove hints directly.
		return dispatchingHints;
	}

	public <T extends DispatchingHint> T getDispatchingHint(Class<T> clazz) {
		// The set is a HashSet, so when several hints of the class exist, which one comes first is
		// not defined.
		return Iterables.getFirst(getDispatchingHints(clazz), null);
	}


	public <T extends DispatchingHint> Iterable<T> getDispatchingHints(Class<T> clazz) {
		return FluentIterable.from(getDispatchingHints())
				.filter(clazz);
	}

	public List<PathEntryDiagram> getDiagrams() {
		return diagrams;
	}

	public Set<PathEntryTime> getPathEntryTimes() {
		return pathEntryTimes == null ? Collections.emptySet() : pathEntryTimes;
	}

	public final Iterable<PathEntryTime> getPathEntryTimes(TimeType type) {
		return FluentIterable.from(getPathEntryTimes())
				.filter(t -> t.getType() == type);
	}
	
	public final boolean hasPathEntryTime(TimeType type) {
		return getPathEntryTimes().stream().anyMatch(entryTime -> entryTime.getType().equals(type));
	}

	public final int getPathEntryTime(TimeType type) {
		return getPathEntryTime(type, 0);
	}

	protected final int getPathEntryTime(TimeType type, int baseValue) {
		// Takes the largest value among records of the given type. Example: records 30 and 45 give
		// 45, and no record gives baseValue.
		return getPathEntryTimes().stream()
				.filter(entryTime -> entryTime.getType().equals(type))
				.mapToInt(PathEntryTime::getValue)
				.max()
				.orElse(baseValue);
	}

	public boolean isConnection() {
		return tryGetEntryConnection().isPresent();
	}

	public boolean isEndingConnection() {
		// An entry without a connection answers false.
		return tryGetEntryConnection().map(c -> c.isEnding(getMacroTrain())).orElse(Boolean.FALSE);
	}

	public boolean isStartingConnection() {
		return tryGetEntryConnection().map(c -> c.isStarting(getMacroTrain())).orElse(Boolean.FALSE);
	}

	public boolean isPassingConnection() {
		return tryGetEntryConnection().map(c -> c.isPassing(getMacroTrain())).orElse(Boolean.FALSE);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
	}

	@Override
	public boolean validate(ValidationResults validationResults) {
		if (controlPoint == null) {
			// The message shows the index one-based, so index 0 is reported as entry #1.
			validationResults.add("Missing control point at entry #%d", index + 1);
		}
		for (OperationControlPoint alternateControlPoint : alternateControlPoints) {
			// Stops at the first alternate whose station differs from the control point's station
			// and reports the failure through both the result and the message.
			if (alternateControlPoint.getMacroStation() != controlPoint.getMacroStation()) {
				validationResults.add("Invalid alternative track at %s", controlPoint.getMacroStation().getOCPDescription());
				return false;
			}
		}

		return true;
	}

	public MacroLineSegment getEntranceLineSegment(StationType... stationTypes) {
		// Requires a previous entry. Gathers the outbound tracks of the entries before this one
		// while walking back.
		Preconditions.checkState(!isFirstEntry());
		final HashSet<MacroEdgeTrack> edgeTracks = new HashSet<>();
		MacroTrainPathEntry target = this;
		while (true) {
			target = target.getPreviousEntry();
			MacroEdgeTrack macroEdgeTrack = target.getOutboundTrack();
			edgeTracks.add(macroEdgeTrack);
			MacroStation station = target.getStation();
			for (StationType stationType : stationTypes) {
				if (station.getStationType() == stationType) {
					return new MacroLineSegment(target.getStation(), getStation(), edgeTracks);
				}
			}
			if (target.isFirstEntry()) {
				break;
			}
		}
		// When no matching type is found, the segment runs from the first entry's station instead
		// of returning null.
		return new MacroLineSegment(target.getStation(), getStation(), edgeTracks);
	}

	public MacroLineSegment getDispatcherEntranceLineSegment() {
		Preconditions.checkState(!isFirstEntry());
		final HashSet<MacroEdgeTrack> edgeTracks = new HashSet<>();
		MacroTrainPathEntry target = this;
		while (true) {
			target = target.getPreviousEntry();
			MacroEdgeTrack macroEdgeTrack = target.getOutboundTrack();
			edgeTracks.add(macroEdgeTrack);
			if (target.isAtInterlocking()) {
				return new MacroLineSegment(target.getStation(), getStation(), edgeTracks);
			}
			if (target.isFirstEntry()) {
				break;
			}
		}
		// Reached only if the walk hits the first entry and no entry on the way, including the
		// first, has an interlocking.
		throw new IllegalArgumentException("Entrance line segment not found for train " + getTrainNumber() + " at " + getStationCode());
	}

	public boolean matchesStation(MacroStation macroStation) {
		return controlPoint.getMacroStation().equals(macroStation);
	}

	public boolean matchesEntry(MacroTrainPathEntry other) {
		// Compares the owner by identity plus the position, so copies attached to another path do
		// not match.
		return owner == other.owner && index == other.index;
	}

	public boolean matchesControlPoint(OperationControlPoint ocp, boolean includeAlternates) {
		// A station-level control point matches any track of the same station.
		if (controlPoint instanceof MacroStation && ocp instanceof MacroStationTrack) {
			if (controlPoint.getMacroStation().equals(ocp.getMacroStation())) {
				return true;
			}
		} else if (ocp instanceof MacroStation) {
			// A station argument matches whenever this entry lies at that station, whatever its
			// track.
			if (controlPoint.getMacroStation().equals(ocp)) {
				return true;
			}
		} else {
			if (controlPoint.equals(ocp)) {
				return true;
			}
		}
		if (includeAlternates) {
			// Alternates are compared exactly, using the connection-narrowed list.
			for (OperationControlPoint alternateControlPoint : getAlternateControlPoints()) {
				if (ocp.equals(alternateControlPoint)) {
					return true;
				}
			}
		}
		return false;
	}

	protected final MacroTrainPathEntry ensureNew() {
		// An attached entry is copied so the result has no owner or index, because the copy
		// constructor does not take over those transient fields. On an alternate entry this
		// throws, since its cloneEntry is unsupported.
		if (owner != null) {
			return cloneEntry();
		} else {
			return this;
		}
	}

	protected MacroTrainPathEntry cloneEntry() {
		return new MacroTrainPathEntry(this);
	}

	protected MacroTrainPathEntry cloneEntry(final MacroTrainPathEntryBuilder builder) {
		return new MacroTrainPathEntry(builder);
	}

	protected MacroTrainPathEntry offset(int offsetSeconds) {
		// This entry is left unchanged. The builder produces a new, unattached entry with shifted
		// times.
		return new MacroTrainPathEntryBuilder(this)
				.withOffset(offsetSeconds)
				.build();
	}

	protected MacroTrainPathEntry offsetDeparture(int offsetSeconds) {
		return new MacroTrainPathEntryBuilder(this)
				.withDepartureOffset(offsetSeconds)
				.build();
	}

	public Iterable<MacroTrainPathEntry> getMainAndAlternateEntries() {
		return Iterables.concat(Collections.singleton(this), getAlternateEntries());
	}

	public List<AlternateMacroTrainPathEntry> getAlternateEntries() {
		List<AlternateMacroTrainPathEntry> alternateEntries = new ArrayList<>();
		for (MacroStationTrack alternateControlPoint : getAlternateControlPoints()) {
			// A new alternate is created on every call. Each one shares this entry's owner and
			// index, so it answers navigation queries as if it stood at this position.
			AlternateMacroTrainPathEntry alternateMacroTrainPathEntry = new AlternateMacroTrainPathEntry(this, alternateControlPoint);
			alternateMacroTrainPathEntry.setOwner(owner);
			alternateEntries.add(alternateMacroTrainPathEntry);
		}
		return alternateEntries;
	}

	public MacroTrainPathEntry withMutations(Consumer<MacroTrainPathEntryBuilder> c) {
		// The builder starts from a copy of this entry's values, so the consumer only needs to set
		// what differs.
		MacroTrainPathEntryBuilder builder = new MacroTrainPathEntryBuilder(this);
		c.accept(builder);
		return builder.build();
	}

	public MacroTrainPathEntry toAlternate(Consumer<MacroTrainPathEntryBuilder> c) {
		return new AlternateMacroTrainPathEntry(this, c);
	}

	public MacroTrainPathEntry toAlternate(OperationControlPoint alternateControlPoint) {
		return toAlternate(builder -> builder.withControlPoint(alternateControlPoint));
	}

	public MacroTrainPathEntry toAlternate(OperationControlPoint alternateControlPoint, PathEntryType entryType) {
		return toAlternate(builder -> builder.withControlPoint(alternateControlPoint).withEntryType(entryType));
	}

	public Object readResolve() {
		// Restores empty containers for collections that come out of deserialization as null, so
		// the rest of the class can use them without null checks.
		if (alternateControlPoints == null) {
			alternateControlPoints = new ArrayList<>();
		}
		if (entryRoutes == null) {
			entryRoutes = new ArrayList<>();
		}
		if (exitRoutes == null) {
			exitRoutes = new ArrayList<>();
		}
		if (dispatchingHints == null) {
			dispatchingHints = new HashSet<>();
		}
		if (diagrams == null) {
			diagrams = new ArrayList<>();
		}
		if (pathEntryTimes == null) {
			pathEntryTimes = new LinkedHashSet<>();
		}
		return this;
	}

	public boolean isModified() {
		// Plain entries are never modified copies. The alternate subclass reports true.
		return false;
	}

	/**
	 * A copy of an entry at another control point that keeps the original's owner and index, so it
	 * occupies the same position in the path. Because controlPoint differs, it is normally not
	 * equal to its original.
	 */
	public static class AlternateMacroTrainPathEntry extends MacroTrainPathEntry {

		private final MacroTrainPathEntry originalEntry;

		public AlternateMacroTrainPathEntry(MacroTrainPathEntry originalEntry, MacroStationTrack stationTrack) {
			super(new MacroTrainPathEntryBuilder(originalEntry)
					.withControlPoint(stationTrack));
			this.originalEntry = originalEntry;
			this.index = originalEntry.index;
			this.owner = originalEntry.owner;
		}

		public AlternateMacroTrainPathEntry(MacroTrainPathEntry originalEntry, Consumer<MacroTrainPathEntryBuilder> c) {
			// Applies the mutations to a copy of the original, then copies the result again
			// through the entry copy constructor.
			super(originalEntry.withMutations(c));
			this.originalEntry = originalEntry;
			this.index = originalEntry.index;
			this.owner = originalEntry.owner;
		}

		public MacroTrainPathEntry getOriginalEntry() {
			return originalEntry;
		}

		@Override
		public boolean isModified() {
			return true;
		}

		@Override
		public boolean matchesEntry(MacroTrainPathEntry other) {
			// Matches itself and anything its original matches, so it can stand in for the
			// original in lookups.
			return this == other || originalEntry.matchesEntry(other);
		}
		
		@Override
		protected AlternateMacroTrainPathEntry cloneEntry() {
			// Both clone methods throw, so ensureNew fails on an alternate that has an owner.
			throw new UnsupportedOperationException("Cannot clone an Alternative Path Entry");
		}

		@Override
		protected MacroTrainPathEntry cloneEntry(MacroTrainPathEntryBuilder builder) {
			throw new UnsupportedOperationException("Cannot clone an Alternative Path Entry");
		}
	}

}
