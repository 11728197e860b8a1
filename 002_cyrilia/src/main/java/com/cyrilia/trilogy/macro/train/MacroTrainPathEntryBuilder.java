/*
 * Collects the settings of a train path entry in mutable fields so an entry can be assembled with
 * chained calls, each returning this same builder, and then produced by build. Starting from an
 * existing entry, the copy constructor loads that entry's values and copies its collections into
 * the builder's own containers. The timing helpers set arrival, departure and entry type together,
 * deriving departure from arrival plus a stop time, while the offset methods shift only times that
 * are already set. build hands the builder itself either to a new entry or to the source entry's
 * cloneEntry.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class MacroTrainPathEntryBuilder {

    /**
     * Source entry when the builder was made from a copy, otherwise null; build checks it to
     * choose between constructing a fresh entry and cloning the source.
     */
    private final MacroTrainPathEntry originalEntry;

    protected OperationControlPoint controlPoint;

    protected List<MacroStationTrack> alternateControlPoints = new ArrayList<>();

    protected MacroStationTrack passStationTrack;

    protected MacroEdgeTrack outboundTrack;

    protected PathEntryType type;

    /**
     * Times are Integer so that null means not set; the offset methods skip null values instead of
     * creating them.
     */
    protected Integer originalArrivalTime;

    protected Integer originalDepartureTime;

    protected Integer publishedArrivalTime;

    protected Integer publishedDepartureTime;

    protected Integer arrivalTime;

    protected Integer departureTime;

    protected Integer minimumStopTime;

    protected Trainset trainset;

    protected Double plannedSpeed;

    protected Double maximumSpeed;

    protected Integer minimumRunningTime;

    protected String serviceCode;

    protected String comment;

    protected boolean peakHour;

    protected boolean interpolation;

    protected boolean userDefinedTrack;

    /**
     * Route lists start empty and belong to the builder: the with methods swap in a fresh copy of
     * the argument, the add methods append in place, so a caller's collection is not modified.
     */
    protected List<MicroRouteSpecification> entryRoutes = new ArrayList<>();

    protected List<MicroRouteSpecification> exitRoutes = new ArrayList<>();

    protected Set<DispatchingHint> dispatchingHints = new HashSet<>();

    protected List<PathEntryDiagram> diagrams = new ArrayList<>();

    /**
     * Insertion-ordered, so path entry times keep the order they were added in; addPathEntryTime
     * relies on this to move a replaced time to the end.
     */
    protected Set<PathEntryTime> pathEntryTimes = new LinkedHashSet<>();

    public MacroTrainPathEntryBuilder() {
        originalEntry = null;
    }

    public MacroTrainPathEntryBuilder(MacroTrainPathEntry copyFrom) {
        // Fails with NullPointerException before any field is read.
        Objects.requireNonNull(copyFrom);
        originalEntry = copyFrom;

        this.controlPoint = copyFrom.controlPoint;
        this.outboundTrack = copyFrom.outboundTrack;
        this.type = copyFrom.type;

        this.originalArrivalTime = copyFrom.originalArrivalTime;
        this.originalDepartureTime = copyFrom.originalDepartureTime;
        this.publishedArrivalTime = copyFrom.publishedArrivalTime;
        this.publishedDepartureTime = copyFrom.publishedDepartureTime;
        this.arrivalTime = copyFrom.arrivalTime;
        this.departureTime = copyFrom.departureTime;
        this.minimumStopTime = copyFrom.minimumStopTime;

        this.trainset = copyFrom.trainset;
        // addAll copies element references into the builder's own containers, so later adds or
        // removals here do not change the source entry's collections, though the elements
        // themselves are shared.
        this.alternateControlPoints.addAll(copyFrom.alternateControlPoints);
        this.passStationTrack = copyFrom.passStationTrack;

        this.plannedSpeed = copyFrom.plannedSpeed;
        this.maximumSpeed = copyFrom.maximumSpeed;

        this.minimumRunningTime = copyFrom.minimumRunningTime;

        this.serviceCode = copyFrom.serviceCode;
        this.comment = copyFrom.comment;

        this.peakHour = copyFrom.peakHour;
        this.interpolation = copyFrom.interpolation;

        this.entryRoutes.addAll(copyFrom.entryRoutes);
        this.exitRoutes.addAll(copyFrom.exitRoutes);
        this.dispatchingHints.addAll(copyFrom.dispatchingHints);
        this.diagrams.addAll(copyFrom.diagrams);
        this.pathEntryTimes.addAll(copyFrom.pathEntryTimes);
    }

    public static MacroTrainPathEntryBuilder builderFor(MacroTrainPathEntry entry) {
        return new MacroTrainPathEntryBuilder(entry);
    }

    public MacroTrainPathEntryBuilder withControlPoint(OperationControlPoint controlPoint) {
        this.controlPoint = controlPoint;
        return this;
    }

    public MacroTrainPathEntryBuilder withAlternateControlPoints(List<MacroStationTrack> alternateControlPoints) {
        // A null list throws NullPointerException from the ArrayList copy constructor.
        this.alternateControlPoints = new ArrayList<>(alternateControlPoints);
        return this;
    }

    public MacroTrainPathEntryBuilder withTrainset(Trainset trainset) {
        this.trainset = trainset;
        return this;
    }

    /**
     * Shifts arrival and departure in all three sets (current, original and published) by the same
     * amount; null times stay null. Example: arrival 3600 and departure 3720 with offset -600
     * become 3000 and 3120. The int addition is unchecked and wraps on overflow.
     */
    public MacroTrainPathEntryBuilder withOffset(int offsetSeconds) {
        if (this.arrivalTime != null) {
            this.arrivalTime += offsetSeconds;
        }

        if (this.departureTime != null) {
            this.departureTime += offsetSeconds;
        }

        if (this.originalArrivalTime != null) {
            this.originalArrivalTime += offsetSeconds;
        }

        if (this.originalDepartureTime != null) {
            this.originalDepartureTime += offsetSeconds;
        }

        if (this.publishedArrivalTime != null) {
            this.publishedArrivalTime += offsetSeconds;
        }

        if (this.publishedDepartureTime != null) {
            this.publishedDepartureTime += offsetSeconds;
        }

        return this;
    }

    public MacroTrainPathEntryBuilder withDepartureTime(int departureTime) {
        this.departureTime = departureTime;
        return this;
    }

    public MacroTrainPathEntryBuilder withArrivalTime(int arrivalTime) {
        this.arrivalTime = arrivalTime;
        return this;
    }

    /**
     * Moves only the departure-side times, so the stop at this point grows or shrinks by the
     * offset while arrivals stay as they are. Example: arrival 3600, departure 3660, offset 60
     * gives departure 3720.
     */
    public MacroTrainPathEntryBuilder withDepartureOffset(int offsetSeconds) {
        if (this.departureTime != null) {
            this.departureTime += offsetSeconds;
        }

        if (this.originalDepartureTime != null) {
            this.originalDepartureTime += offsetSeconds;
        }

        if (this.publishedDepartureTime != null) {
            this.publishedDepartureTime += offsetSeconds;
        }

        return this;
    }

    public MacroTrainPathEntryBuilder withEntryType(PathEntryType type) {
        this.type = type;
        return this;
    }

    public MacroTrainPathEntryBuilder withMinimumStopTime(int minimumStopTime) {
        this.minimumStopTime = minimumStopTime;
        return this;
    }

    /**
     * Derives departure from the arrival already set; throws IllegalStateException when arrival is
     * null, so set it first. Example: arrival 3600 with stop time 120 gives departure 3720.
     */
    public MacroTrainPathEntryBuilder withStopTime(int stopTime) {
        Preconditions.checkState(this.arrivalTime != null);
        this.departureTime = this.arrivalTime + stopTime;
        return this;
    }

    public MacroTrainPathEntryBuilder withOutboundTrack(MacroEdgeTrack outboundTrack) {
        this.outboundTrack = outboundTrack;
        return this;
    }

    /**
     * Sets only departure and the stop type; any arrival already present, for example from a
     * copied entry, is left in place.
     */
    public MacroTrainPathEntryBuilder origin(int departureTime) {
        this.departureTime = departureTime;
        this.type = PathEntryType.stop;
        return this;
    }

    /**
     * Sets only arrival and the stop type; departure is left as it was.
     */
    public MacroTrainPathEntryBuilder destination(int arrivalTime) {
        this.arrivalTime = arrivalTime;
        this.type = PathEntryType.stop;
        return this;
    }

    /**
     * Example: arrival 3600 and stop time 90 give departure 3690, typed as a regular stop.
     */
    public MacroTrainPathEntryBuilder intermediateStop(int arrivalTime, int stopTime) {
        this.arrivalTime = arrivalTime;
        this.departureTime = arrivalTime + stopTime;
        this.type = PathEntryType.stop;
        return this;
    }

    /**
     * Like intermediateStop but typed as a service stop and with the minimum stop time forced to
     * 0.
     */
    public MacroTrainPathEntryBuilder serviceStop(int arrivalTime, int stopTime) {
        this.arrivalTime = arrivalTime;
        this.departureTime = arrivalTime + stopTime;
        this.minimumStopTime = 0;
        this.type = PathEntryType.serviceStop;
        return this;
    }

    /**
     * Arrival and departure are the same instant, giving the entry zero dwell.
     */
    public MacroTrainPathEntryBuilder pass(int passingTime) {
        this.arrivalTime = passingTime;
        this.departureTime = passingTime;
        this.type = PathEntryType.pass;
        return this;
    }

    public MacroTrainPathEntryBuilder withInterpolation(boolean interpolation) {
        this.interpolation = interpolation;
        return this;
    }

    public MacroTrainPathEntryBuilder withUserDefinedTrack(boolean userDefinedTrack) {
        this.userDefinedTrack = userDefinedTrack;
        return this;
    }

    public MacroTrainPathEntryBuilder withEntryRoutes(Collection<MicroRouteSpecification> routes) {
        this.entryRoutes = new ArrayList<>(routes);
        return this;
    }

    public MacroTrainPathEntryBuilder withExitRoutes(Collection<MicroRouteSpecification> routes) {
        this.exitRoutes = new ArrayList<>(routes);
        return this;
    }

    public MacroTrainPathEntryBuilder withoutEntryRoutes() {
        this.entryRoutes = new ArrayList<>();
        return this;
    }

    public MacroTrainPathEntryBuilder withoutExitRoutes() {
        this.exitRoutes = new ArrayList<>();
        return this;
    }

    public MacroTrainPathEntryBuilder addEntryRoute(MicroRouteSpecification route) {
        this.entryRoutes.add(route);
        return this;
    }

    public MacroTrainPathEntryBuilder addExitRoute(MicroRouteSpecification route) {
        this.exitRoutes.add(route);
        return this;
    }

    /**
     * The shorter overloads below pass null for whichever signals they omit.
     */
    public MacroTrainPathEntryBuilder addEntryRoute(String fromSignal, String toSignal, String routeName) {
        return this.addEntryRoute(new MicroRouteSpecification(fromSignal, toSignal, routeName));
    }

    public MacroTrainPathEntryBuilder addExitRoute(String fromSignal, String toSignal, String routeName) {
        return this.addExitRoute(new MicroRouteSpecification(fromSignal, toSignal, routeName));
    }

    public MacroTrainPathEntryBuilder addEntryRoute(String fromSignal, String routeName) {
        return this.addEntryRoute(new MicroRouteSpecification(fromSignal, null, routeName));
    }

    public MacroTrainPathEntryBuilder addExitRoute(String fromSignal, String routeName) {
        return this.addExitRoute(new MicroRouteSpecification(fromSignal, null, routeName));
    }

    public MacroTrainPathEntryBuilder addEntryRoute(String routeName) {
        return this.addEntryRoute(new MicroRouteSpecification(null, null, routeName));
    }

    public MacroTrainPathEntryBuilder addExitRoute(String routeName) {
        return this.addExitRoute(new MicroRouteSpecification(null, null, routeName));
    }

    /**
     * ENTRY and EXIT go to the matching with method; any other constant throws
     * IllegalArgumentException, and a null type throws NullPointerException from the switch.
     */
    public MacroTrainPathEntryBuilder withRoutes(StationRouteType routeType, List<MicroRouteSpecification> routes) {
        switch (routeType) {
            case ENTRY:
                return this.withEntryRoutes(routes);
            case EXIT:
                return this.withExitRoutes(routes);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Hints live in a set, so a hint equal to one already held is not added again.
     */
    public MacroTrainPathEntryBuilder addDispatchingHint(DispatchingHint dispatchingHint) {
        this.dispatchingHints.add(dispatchingHint);
        return this;
    }

    public MacroTrainPathEntryBuilder addDispatchingHints(Collection<? extends DispatchingHint> dispatchingHints) {
        this.dispatchingHints.addAll(dispatchingHints);
        return this;
    }

    public MacroTrainPathEntryBuilder withDispatchingHints(Collection<? extends DispatchingHint> dispatchingHints) {
        this.dispatchingHints = new HashSet<>(dispatchingHints);
        return this;
    }

    public MacroTrainPathEntryBuilder withServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
        return this;
    }

    public MacroTrainPathEntryBuilder withComment(String comment) {
        this.comment = comment;
        return this;
    }

    /**
     * Builds the comment with String.format; a pattern that does not fit the arguments throws an
     * IllegalFormatException.
     */
    public MacroTrainPathEntryBuilder withComment(String commentFormatString, Object... args) {
        this.comment = String.format(commentFormatString, args);
        return this;
    }

    public MacroTrainPathEntryBuilder withPeakHour(boolean peakHour) {
        this.peakHour = peakHour;
        return this;
    }

    public MacroTrainPathEntryBuilder withPlannedSpeed(Double plannedSpeed) {
        this.plannedSpeed = plannedSpeed;
        return this;
    }

    public MacroTrainPathEntryBuilder withMaximumSpeed(Double maximumSpeed) {
        this.maximumSpeed = maximumSpeed;
        return this;
    }

    /**
     * Rejects a null type and a null or empty name with IllegalArgumentException.
     */
    public MacroTrainPathEntryBuilder addPathEntryTime(TimeType type, String name, int time) {
        Preconditions.checkArgument(type != null, "Time type cannot be null");
        Preconditions.checkArgument(name != null && !name.isEmpty(), "Name cannot be null");

        PathEntryTime pathEntryTime = new PathEntryTime(type, name, time);

        // LinkedHashSet.add keeps the existing element when an equal one is added, so the old one
        // is removed first; the new instance then replaces it and moves to the end of the order.
        if (pathEntryTimes.contains(pathEntryTime)) {
            this.pathEntryTimes.remove(pathEntryTime);
        }

        pathEntryTimes.add(pathEntryTime);
        return this;
    }

    /**
     * With no source entry a fresh entry is constructed; otherwise the source entry produces its
     * clone from this builder.
     */
    public MacroTrainPathEntry build() {
        if (this.originalEntry == null) {
            return new MacroTrainPathEntry(this);
        }

        return this.originalEntry.cloneEntry(this);
    }
}
