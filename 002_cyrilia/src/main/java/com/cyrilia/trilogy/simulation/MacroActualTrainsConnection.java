package com.cyrilia.trilogy.simulation;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.Streams;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.DepartureTimeConstraint;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryScheduler;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnectionEntry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @see MacroTrainsConnection
 */
public class MacroActualTrainsConnection extends MacroTrainCoursesConnection implements PropertyChangeListener, DepartureTimeConstraint {

    // maps of train -> [handler]
    protected transient Multimap<MacroTrain, PendingConnectionListener> pendingDepartureListeners = MultimapBuilder.hashKeys().arrayListValues().build();
    protected transient Multimap<MacroTrain, PendingConnectionListener> pendingArrivalListeners = MultimapBuilder.hashKeys().arrayListValues().build();

    // lazily built list of connection events
    private transient List<ActualConnectionEvent> cachedConnectionEvents;

    public MacroActualTrainsConnection(SimulationActualTimetable timetable, OperationControlPoint location, Integer minConnectionTime, String description) {
        super(timetable, location, minConnectionTime, description);
    }

    public MacroActualTrainsConnection(SimulationTimetable timetable, MacroTrainsConnection copyFrom) {
        super(timetable, copyFrom);
    }

    @Override
    @Deprecated
    public void addPathEntry(MacroTrainPathEntry entry) {
        // Only actual path entries are accepted, because the casting views below assume every
        // stored entry is a MacroTrainActualPathEntry.
        Preconditions.checkArgument(entry instanceof MacroTrainActualPathEntry);

        MacroTrainActualPathEntry actualEntry = (MacroTrainActualPathEntry) entry;
        // The entry is linked back to this connection and this connection subscribes to its
        // property changes before the entry is stored. Without the listener, propertyChange would
        // never see actual times and parked listeners would never fire.
        actualEntry.setConnection(this);
        actualEntry.addPropertyChangeListener(this);
        // This delegates to addEntry, not addPathEntry, so the overridden addEntry below would
        // register this connection a second time as a listener on the same entry.
        super.addEntry(entry);
    }

    @Override
    public MacroTrainCoursesConnection addEntry(MacroTrainPathEntry entry) {
        Preconditions.checkArgument(entry instanceof MacroTrainActualPathEntry);

        MacroTrainActualPathEntry actualEntry = (MacroTrainActualPathEntry) entry;
        actualEntry.setConnection(this);
        actualEntry.addPropertyChangeListener(this);
        return super.addEntry(entry);
    }

    @Override
    public Iterable<MacroTrainActualPathEntry> getPathEntries() {
        // This is a lazy casting view. A non-actual entry in the superclass list would raise
        // ClassCastException only when iterated.
        return Iterables.transform(super.getPathEntries(), MacroTrainActualPathEntry.class::cast);
    }

    @Override
    public Iterable<MacroTrainActualPathEntry> getOtherEntries(MacroTrain train) {
        return Iterables.transform(super.getOtherEntries(train), MacroTrainActualPathEntry.class::cast);
    }

    @Override
    public Iterable<MacroTrainActualPathEntry> getOtherEntries(MacroTrainPathEntry entry) {
        return Iterables.transform(super.getOtherEntries(entry), MacroTrainActualPathEntry.class::cast);
    }

    @Override
    public Iterable<MacroActualTrainCourse> getOtherTrains(MacroTrain train) {
        return Iterables.transform(super.getOtherTrains(train), MacroActualTrainCourse.class::cast);
    }

    @Override
    public MacroActualTrainCourse getOtherTrain(MacroTrain train) {
        return (MacroActualTrainCourse) super.getOtherTrain(train);
    }

    @Override
    protected MacroTrainActualPathEntry calculateFirstEntry() {
        // The first entry is the earliest scheduled arrival among the entries. A connection with
        // no arriving entry throws IllegalStateException.
        return Streams.stream(getPathEntries())
                .filter(MacroTrainPathEntry::isArrival)
                .sorted(Comparator.comparing(MacroTrainPathEntry::getArrivalTime))
                .findFirst().orElseThrow(IllegalStateException::new)
                ;
    }

    @Override
    public int getDayOffset(MacroTrainPathEntry otherEntry) {
        // Day offsets are not supported for actual connections, and any call fails.
        throw new UnsupportedOperationException();
    }

    /**
     * @return Returns first path entry of a train that travels via this control point.
     */
    @Override
    public MacroTrainActualPathEntry getEntry(MacroTrain train) {
        // Path entries are compared by train equality, and the first matching entry wins when a
        // train has several. A train with no entry raises IllegalArgumentException naming its key.
        return Iterables.tryFind(getPathEntries(), Predicates.compose(Predicates.equalTo(train), MacroTrainPathEntry::getMacroTrain)).toJavaUtil()
                .orElseThrow(() -> new IllegalArgumentException("Train " + train.getKey() + " doesn't belong to this connection"));
    }


    //
    // public API, mostly for pending checks of trains moving through actual timetable
    //


    /**
     * Returns the list of trains which departures are pending (not yet departed) and should take place before {@code arrivingTrain} arrives.
     *
     * @param arrivingTrain arriving train
     * @return Iterable of pending departing train entries
     */
    public Iterable<MacroTrainActualPathEntry> getPendingDepartures(MacroTrain arrivingTrain) {
        // all departures before arrival expressed with connection events
        var connectionEvents = getConnectionEvents(ConnectionEntryDirection.OUTGOING, ConnectionEntryTiming.BEFORE, ConnectionEntryTimingReferenceType.ARRIVAL, arrivingTrain);
        return FluentIterable.from(connectionEvents)
                .filter(ActualConnectionEvent::isPending)
                .transform(ActualConnectionEvent::getPathEntry);
    }

    /**
     * Checks whether there are pending departures before the arrival of the specified train.
     *
     * @param arrivingTrain Currently arriving train
     * @return true if there are pending departures, false otherwise
     */
    public boolean hasPendingDepartures(MacroTrain arrivingTrain) {
        var connectionEvents = getConnectionEvents(ConnectionEntryDirection.OUTGOING, ConnectionEntryTiming.BEFORE, ConnectionEntryTimingReferenceType.ARRIVAL, arrivingTrain);
        return FluentIterable.from(connectionEvents)
                .anyMatch(ActualConnectionEvent::isPending);
    }

    /**
     * Returns the list of trains which arrivals are pending (not yet arrived) and should take place before {@code departingTrain} departs.
     *
     * @param departingTrain departing train
     * @return Iterable of pending arriving train entries
     */
    public Iterable<MacroTrainActualPathEntry> getPendingArrivals(MacroTrain departingTrain) {
        // all arrivals before departure expressed with connection events
        var connectionEvents = getConnectionEvents(ConnectionEntryDirection.INCOMING, ConnectionEntryTiming.BEFORE, ConnectionEntryTimingReferenceType.DEPARTURE, departingTrain);
        return FluentIterable.from(connectionEvents)
                .filter(ActualConnectionEvent::isPending)
                .transform(ActualConnectionEvent::getPathEntry);
    }


    /**
     * This resolves the entry's actual train course and checks pending arrivals before that train
     * departs.
     */
    public boolean hasPendingArrivals(MacroTrainActualPathEntry departingTrainEntry) {
        return hasPendingArrivals(departingTrainEntry.getActualTrainCourse());
    }

    /**
     * Checks whether there are pending arrivals before the departure of the specified train.
     *
     * @param departingTrain Currently departing train
     * @return true if there are pending arrivals, false otherwise
     */
    public boolean hasPendingArrivals(MacroTrain departingTrain) {
        var connectionEvents = getConnectionEvents(ConnectionEntryDirection.INCOMING, ConnectionEntryTiming.BEFORE, ConnectionEntryTimingReferenceType.DEPARTURE, departingTrain);
        return FluentIterable.from(connectionEvents)
                .anyMatch(ActualConnectionEvent::isPending);
    }


    /**
     * Registers a listener to be fired immediately or when there are no pending departures before arrival of the specified train.
     */
    public void addArrivalAllowedListener(double time, MacroTrain arrivingTrain, PendingConnectionListener listener) {
        // The listener fires at once, with the caller's time, when nothing is pending. Otherwise
        // it is parked keyed by the arriving train and fired later from propertyChange once the
        // last blocking departure happens.
        if (Iterables.isEmpty(getPendingDepartures(arrivingTrain))) {
            listener.onConnectionSatisfied(time, this);
        } else {
            pendingArrivalListeners.put(arrivingTrain, listener);
        }
    }

    /**
     * Registers a listener to be fired immediately or when there are no pending arrivals before departure of the specified train.
     */
    public void addDepartureAllowedListener(double time, MacroTrain departingTrain, PendingConnectionListener listener) {
        // This mirrors addArrivalAllowedListener. A departing train waits until every arrival
        // scheduled before its departure has actually arrived.
        if (Iterables.isEmpty(getPendingArrivals(departingTrain))) {
            listener.onConnectionSatisfied(time, this);
        } else {
            pendingDepartureListeners.put(departingTrain, listener);
        }
    }


    //
    // connection entries checks
    //


    /**
     * Returns arriving or departing train entries according to requested direction.
     *
     * @param dir determines whether to return only entries of incoming or outgoing trains
     * @return an iterable of train entries.
     */
    @Override
    public Iterable<MacroTrainActualPathEntry> getConnectionEntries(ConnectionEntryDirection dir) {
        return FluentIterable.from(getConnectionEvents(dir))
                .transform(ActualConnectionEvent::getPathEntry);
    }

    /**
     * Returns arriving or departing train entries according to requested direction, timing and reference train.
     *
     * @param dir           determines whether to return only entries of incoming or outgoing trains
     * @param timing        returns entries before or after the reference event.
     * @param referenceType specify whether the train entries to be returned should arrive or depart relative to the reference train.
     * @param referenceTrain train to use to check all direction, timing and reference parameters.
     * @return an iterable of train entries.
     */
    @Override
    public Iterable<MacroTrainActualPathEntry> getConnectionEntries(ConnectionEntryDirection dir, ConnectionEntryTiming timing, ConnectionEntryTimingReferenceType referenceType, MacroTrain referenceTrain) {
        return FluentIterable.from(getConnectionEvents(dir, timing, referenceType, referenceTrain))
                .transform(ActualConnectionEvent::getPathEntry);
    }

    /**
     * Returns arriving or departing pending (not passed through yet) train entries according to requested direction.
     *
     * @param dir determines whether to return only entries of incoming or outgoing trains
     * @return an iterable of train entries.
     */
    public Iterable<MacroTrainActualPathEntry> getPendingConnectionEntries(ConnectionEntryDirection dir) {
        return FluentIterable.from(getConnectionEvents(dir))
                .filter(ActualConnectionEvent::isPending)
                .transform(ActualConnectionEvent::getPathEntry);
    }

    /**
     * Returns arriving or departing pending (not passed through yet) train entries according to requested direction, timing and reference train.
     *
     * @param dir           determines whether to return only entries of incoming or outgoing trains
     * @param timing        returns entries before or after the reference event.
     * @param referenceType specify whether the train entries to be returned should arrive or depart relative to the reference train.
     * @param referenceTrain train to use to check all direction, timing and reference parameters.
     * @return an iterable of train entries.
     */
    public Iterable<MacroTrainActualPathEntry> getPendingConnectionEntries(ConnectionEntryDirection dir, ConnectionEntryTiming timing, ConnectionEntryTimingReferenceType referenceType, MacroTrain referenceTrain) {
        return FluentIterable.from(getConnectionEvents(dir, timing, referenceType, referenceTrain))
                .filter(ActualConnectionEvent::isPending)
                .transform(ActualConnectionEvent::getPathEntry);
    }

    /**
     * Returns trains entries of trains departing after {@code referenceTrain} arrives.
     *
     * @param referenceTrain find departures after arrival of this train
     * @return Iterable of departing trains
     */
    @Override
    public Iterable<MacroTrainActualPathEntry> getOutgoingPathEntriesAfterArrival(MacroTrain referenceTrain) {
        return getConnectionEntries(ConnectionEntryDirection.OUTGOING, ConnectionEntryTiming.AFTER, ConnectionEntryTimingReferenceType.ARRIVAL, referenceTrain);
    }

    /**
     * Returns trains entries of trains departing after {@code referenceTrain} departs.
     *
     * @param referenceTrain find departures after departure of this train
     * @return Iterable of departing trains
     */
    @Override
    public Iterable<MacroTrainActualPathEntry> getOutgoingPathEntriesAfterDeparture(MacroTrain referenceTrain) {
        return getConnectionEntries(ConnectionEntryDirection.OUTGOING, ConnectionEntryTiming.AFTER, ConnectionEntryTimingReferenceType.DEPARTURE, referenceTrain);
    }

    /**
     * Returns trains entries of trains arriving before {@code departingTrain} leaves.
     *
     * @param departingTrain find arrivals before departure of this train
     * @return Iterable of arriving trains
     */
    @Override
    public Iterable<MacroTrainActualPathEntry> getIncomingPathEntriesBeforeDeparture(MacroTrain departingTrain) {
        return getConnectionEntries(ConnectionEntryDirection.INCOMING, ConnectionEntryTiming.BEFORE, ConnectionEntryTimingReferenceType.DEPARTURE, departingTrain);
    }

    /**
     * Returns trains entries of trains arriving before {@code departingEntry} leaves.
     *
     * @param departingEntry find arrivals before departure of this train
     * @return Iterable of arriving trains
     */
    public Iterable<MacroTrainActualPathEntry> getIncomingPathEntriesBeforeDeparture(MacroTrainActualPathEntry departingEntry) {
        return getConnectionEntries(ConnectionEntryDirection.INCOMING, ConnectionEntryTiming.BEFORE, ConnectionEntryTimingReferenceType.DEPARTURE, departingEntry.getActualTrainCourse());
    }


    /**
     * Returns the list of trains which arrivals constrains the departure of specified train at current entry.
     * E.g. the departure of a train cannot occur sooner than connection inbound trains arrive plus min connection time.
     *
     * @param currentEntry get arrivals when departure of this train takes place
     * @return iterable of arriving trains
     */
    public Iterable<MacroTrainActualPathEntry> getConstrainingArrivals(MacroTrainActualPathEntry currentEntry) {
        // The constraining arrivals are the incoming entries scheduled before this entry's train
        // departs, pending or not.
        return getIncomingPathEntriesBeforeDeparture(currentEntry);
    }


    @Override
    public Iterable<MacroTrainActualPathEntry> getOutgoingPathEntries() {
        return getConnectionEntries(ConnectionEntryDirection.OUTGOING);
    }

    @Override
    public Iterable<MacroTrainActualPathEntry> getIncomingPathEntries() {
        return getConnectionEntries(ConnectionEntryDirection.INCOMING);
    }


    /**
     * Returns "pending arrivals" of the NEXT departing train.
     * Use this method when one of trains has just arrived before the next departure - the wait time should be calculated against trains that are yet expected to arrive (to wait for).
     *
     * @param referenceTrain a train that arrives; function will select next departing train after the arrival of the specified, then will return pending arrivals before that departure
     * @return Iterable of pending arriving trains
     */
    public Iterable<MacroTrainActualPathEntry> getPendingArrivalsBeforeNextDeparture(MacroTrain referenceTrain) {
        // next departures after arrival referenceTrain
        var nextDepartures = getConnectionEvents(ConnectionEntryDirection.OUTGOING, ConnectionEntryTiming.AFTER, ConnectionEntryTimingReferenceType.ARRIVAL, referenceTrain);
        if (Iterables.isEmpty(nextDepartures)) {
            // When no departure follows the reference arrival, the result is empty rather than an
            // error.
            return Collections.emptyList();
        }
        // Only the first event is taken; with events sorted by scheduled time, that is the
        // earliest scheduled departure after the reference arrival, whether or not it is still
        // pending.
        var nextDepartingTrain = nextDepartures.iterator().next().getMacroTrain();

        // pending arrivals before next departure expressed with connection events
        return getPendingConnectionEntries(ConnectionEntryDirection.INCOMING, ConnectionEntryTiming.BEFORE, ConnectionEntryTimingReferenceType.DEPARTURE, nextDepartingTrain);
    }

    /**
     * Returns the pending departures that take place before the NEXT arriving train.
     *
     * @param referenceTrain a train that departs; function will select next arriving train after the departure of the specified, then will return pending departures before that arrival
     * @return Iterable of pending departing trains
     */
    public Iterable<MacroTrainActualPathEntry> getDeparturesBeforeNextArrival(MacroTrain referenceTrain) {
        // next arrival after departure of referenceTrain
        var nextArrivals = getConnectionEvents(ConnectionEntryDirection.INCOMING, ConnectionEntryTiming.AFTER, ConnectionEntryTimingReferenceType.DEPARTURE, referenceTrain);
        if (Iterables.isEmpty(nextArrivals)) {
            return Collections.emptyList();
        }
        // The earliest scheduled arrival after the reference departure is taken as the next
        // arrival.
        var nextArrivingTrain = nextArrivals.iterator().next().getMacroTrain();

        // departures before next arrival expressed with connection events
        return getPendingConnectionEntries(ConnectionEntryDirection.OUTGOING, ConnectionEntryTiming.BEFORE, ConnectionEntryTimingReferenceType.ARRIVAL, nextArrivingTrain);
    }

    public boolean hasPendingArrivalsBeforeNextDeparture(MacroTrain arrivingTrain) {
        return !Iterables.isEmpty(getPendingArrivalsBeforeNextDeparture(arrivingTrain));
    }


    //
    // listeners
    //


    /**
     * Reaction to actual arrival/departure property changes, checks listeners and remove them after firing.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only actual arrival or departure time changes are acted on here; any other property
        // change from a registered entry is ignored. An arrival can release trains waiting to
        // depart, so the departure listener map is scanned on arrival events.
        if (MacroTrainActualPathEntry.PROP_ACTUAL_ARRIVAL_TIME.equals(evt.getPropertyName())) {
            // a pending departure becomes satisfied
            Iterator<Map.Entry<MacroTrain, PendingConnectionListener>> iterator = pendingDepartureListeners.entries().iterator();
            while (iterator.hasNext()) {
                var entry = iterator.next();
                var pendingDepartureTrain = entry.getKey();
                if (!hasPendingArrivals(pendingDepartureTrain)) {
                    // fire and remove from listeners
                    entry.getValue().onConnectionSatisfied((Integer) evt.getNewValue(), this);
                    iterator.remove();
                }
            }
        }

        // This is a separate check rather than an else branch; a departure can release trains
        // waiting to arrive, so the arrival listener map is scanned symmetrically.
        if (MacroTrainActualPathEntry.PROP_ACTUAL_DEPARTURE_TIME.equals(evt.getPropertyName())) {
            // a pending arrival becomes satisfied
            Iterator<Map.Entry<MacroTrain, PendingConnectionListener>> iterator = pendingArrivalListeners.entries().iterator();
            while (iterator.hasNext()) {
                var entry = iterator.next();
                var pendingArrivalTrain = entry.getKey();
                if (!hasPendingDepartures(pendingArrivalTrain)) {
                    // fire and remove from listeners
                    entry.getValue().onConnectionSatisfied((Integer) evt.getNewValue(), this);
                    iterator.remove();
                }
            }
        }
    }


    //
    // connection events
    //


    @Override
    public List<ActualConnectionEvent> getConnectionEvents() {
        // The event list is built once and cached. Nothing in this class resets it when an entry
        // is added, so calling this before all entries are added leaves later entries out of the
        // cache.
        if (cachedConnectionEvents == null) {
            // The capacity is two per connection entry because an entry that both arrives and
            // departs yields two events.
            List<ActualConnectionEvent> events = new ArrayList<>(connectionEntries.size() * 2);
            for (var entry : getPathEntries()) {
                if (entry.isArrival()) {
                    events.add(ActualConnectionEvent.arrival(entry));
                }
                if (entry.isDeparture()) {
                    events.add(ActualConnectionEvent.departure(entry));
                }
            }
            // The events are sorted by scheduled time, not estimated or actual time, so the order
            // stays stable while trains run late. The estimated and actual comparators below are
            // not used here.
            Collections.sort(events, SCHEDULED_TIME_EVENT_COMPARATOR);
            cachedConnectionEvents = events;
        }
        return cachedConnectionEvents;
    }

    @Override
    public ActualConnectionEvent getConnectionEvent(MacroTrainPathEntry entry, ConnectionEntryDirection dir) {
        Preconditions.checkArgument(entry instanceof MacroTrainActualPathEntry);
        // Matching uses reference identity, not equals, so only the exact stored entry instance is
        // found. Iterables.find throws NoSuchElementException when the entry has no event in that
        // direction.
        return Iterables.find(getConnectionEvents(dir), event -> event.getPathEntry() == entry);
    }

    @Override
    public Iterable<ActualConnectionEvent> getConnectionEvents(ConnectionEntryDirection dir) {
        return FluentIterable.from(super.getConnectionEvents(dir))
                .transform(event -> ActualConnectionEvent.cast(event));
    }

    @Override
    public Iterable<ActualConnectionEvent> getConnectionEvents(ConnectionEntryDirection dir, ConnectionEntryTiming timing, ConnectionEntryTimingReferenceType referenceType, MacroTrain referenceTrain) {
        return FluentIterable.from(super.getConnectionEvents(dir, timing, referenceType, referenceTrain))
                .transform(event -> ActualConnectionEvent.cast(event));
    }

    public Iterable<ActualConnectionEvent> getPendingConnectionEvents(ConnectionEntryDirection dir, ConnectionEntryTiming timing, ConnectionEntryTimingReferenceType referenceType, MacroTrain referenceTrain) {
        // This is the event-level counterpart of getPendingConnectionEntries. It filters to events
        // whose own arrival or departure has not happened yet.
        return FluentIterable.from(super.getConnectionEvents(dir, timing, referenceType, referenceTrain))
                .transform(event -> ActualConnectionEvent.cast(event))
                .filter(ActualConnectionEvent::isPending);
    }

    protected static final Comparator<ActualConnectionEvent> ESTIMATED_TIME_EVENT_COMPARATOR = Comparator.comparing(ActualConnectionEvent::getEstimatedTime);
    protected static final Comparator<ActualConnectionEvent> ACTUAL_TIME_EVENT_COMPARATOR = Comparator.comparing(ActualConnectionEvent::getActualTime);


    /**
     * Represents a departure or arrival of a train at/from the connection.
     */
    public static class ActualConnectionEvent extends ConnectionEvent {

        private final MacroTrainActualPathEntry actualPathEntry;

        private ActualConnectionEvent(boolean departure, MacroTrainActualPathEntry actualPathEntry) {
            // The day offset passed up is always 0 for actual events.
            super(departure, actualPathEntry, 0);
            this.actualPathEntry = actualPathEntry;
        }

        public static ActualConnectionEvent arrival(MacroTrainActualPathEntry actualPathEntry) {
            // Each factory checks that the entry really has the side it stands for, so an arrival
            // event always has an arrival time to read.
            Preconditions.checkArgument(actualPathEntry.isArrival());
            return new ActualConnectionEvent(false, actualPathEntry);
        }

        public static ActualConnectionEvent departure(MacroTrainActualPathEntry actualPathEntry) {
            Preconditions.checkArgument(actualPathEntry.isDeparture());
            return new ActualConnectionEvent(true, actualPathEntry);
        }


        /**
         * {@code true} if arrival is completed
         */
        public boolean isArrived() {
            return actualPathEntry.isArrived();
        }

        /**
         * {@code true} if departure is completed
         */
        public boolean isDeparted() {
            return actualPathEntry.isDeparted();
        }

        /**
         * {@code true} if arrival/departure is not completed, that is for depart => not {@link MacroTrainPathEntry#isDeparted}, for non-depart => not {@link MacroTrainPathEntry#isArrived()}.
         */
        public boolean isPending() {
            // Pending is judged on this event's side only; for an entry with both sides, the
            // arrival can be done while the departure is still pending.
            return departure ? !actualPathEntry.isDeparted() : !actualPathEntry.isArrived();
        }


        @Override
        public MacroTrainActualPathEntry getPathEntry() {
            return actualPathEntry;
        }

        public MacroActualTrainCourse getMacroTrain() {
            return actualPathEntry.getActualTrainCourse();
        }

        /**
         * @return Estimated (predicted, delayed) arrival or departure time in seconds
         */
        public int getEstimatedTime() {
            return departure ? actualPathEntry.getEstimatedDepartureTime() : actualPathEntry.getEstimatedArrivalTime();
        }

        /**
         * @return actual arrival or departure time in seconds
         */
        public Integer getActualTime() {
            // The return type is a boxed Integer, so the value may be null when the event has not
            // happened. The actual-time comparator would then fail on such an event.
            return departure ? actualPathEntry.getActualDepartureTime() : actualPathEntry.getActualArrivalTime();
        }


        @Override
        public String toString() {
            return actualPathEntry.getMacroTrain().toString()
                    + " " + (departure ? "dep" : "arr")
                    + " " + actualPathEntry.getControlPoint().getCode()
                    + " " + formatTime(getScheduledTime())
                    + " " + formatTime(getEstimatedTime())
                    ;
        }

        private static String formatTime(int s) {
            // The time in seconds is split into days, hours, minutes and seconds. For example,
            // 90061 gives 1 day and 3661 seconds left, shown as "01d:01:01:01"; 3661 alone gives
            // "01:01:01".
            int d = s / 86400;
            s = s % 86400;
            int h = s / 3600;
            s = s % 3600;
            int m = s / 60;
            s = s % 60;

            // The day part is shown only when the time is a day or more, so same-day times keep
            // the short form.
            if (d > 0) {
                return String.format("%02dd:%02d:%02d:%02d", d, h, m, s);
            }
            return String.format("%02d:%02d:%02d", h, m, s);
        }

        private static ActualConnectionEvent cast(ConnectionEvent evt) {
            return (ActualConnectionEvent) evt;
        }


    }

    /**
     * Listener which is triggered when all pending incoming/outgoing trains are performed (satisfied incoming/outgoing event in connection).
     *
     * @see #propertyChange(PropertyChangeEvent)
     * @see #pendingArrivalListeners
     * @see #pendingDepartureListeners
     */
    public interface PendingConnectionListener {
        /**
         * Called when all required pending departure/arrivals are satisfied (realized).
         * At this time the current arriving/departing train can perform arrival/departure itself.
         *
         * @param actualTime actual regulation time for satisfied arrival/departure event
         * @param connection connection where incoming/outgoing train pending are satisfied (there are no pendings)
         */
        void onConnectionSatisfied(double actualTime, MacroActualTrainsConnection connection);
    }

    // DepartureTimeConstraint

    @Override
    public boolean isConstraining(MacroTrainActualPathEntry entry) {
        // An entry is constrained when any arrival is scheduled before its departure, whether or
        // not that arrival has happened.
        return !FluentIterable.from(getConstrainingArrivals(entry)).isEmpty();
    }

    @Override
    public boolean isExpectedDepartureTimeConstraintAvailable(MacroTrainActualPathEntry entry) {
        // The constraint value can be computed only once every constraining arrival has an actual
        // time.
        for (var constrainingArrival : getConstrainingArrivals(entry)) {
            if (!constrainingArrival.isArrived()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public double getExpectedDepartureTimeConstraint(MacroTrainActualPathEntry entry) {
        // It starts at negative infinity so that, with no constraining arrivals, the result places
        // no limit on departure.
        double expectedDepartureTimeConstraint = Double.NEGATIVE_INFINITY;
        for (var constrainingArrival : getConstrainingArrivals(entry)) {
            // Callers must first check isExpectedDepartureTimeConstraintAvailable; an arrival that
            // has not happened fails here.
            Preconditions.checkState(constrainingArrival.isArrived());
            // The earliest allowed departure is the latest actual arrival plus the minimum
            // connection time. For example, arrivals at 3600 and 3720 with a minimum of 180 give
            // 3900.
            expectedDepartureTimeConstraint = Math.max(expectedDepartureTimeConstraint, constrainingArrival.getActualArrivalTime() + getMinConnectionTime());
        }
        return expectedDepartureTimeConstraint;
    }

    @Override
    public void onExpectedDepartureTimeConstraintAvailable(double currentTime, MacroTrainActualPathEntry entry, MacroTrainPathEntryScheduler scheduler, ExpectedDepartureTimeConstraintListener listener) {
        // Only the first arrival that has not happened is waited on. When it arrives, the method
        // runs again and either waits on the next missing arrival or reports the constraint.
        for (var constrainingArrival : getConstrainingArrivals(entry)) {
            if (!constrainingArrival.isArrived()) {
                // re-check once this arrival happens
                constrainingArrival.addArrivalListener(actualArrivalTime -> {
                    onExpectedDepartureTimeConstraintAvailable(actualArrivalTime, entry, scheduler, listener);
                    // The description is refreshed after the recursive call, since the list of
                    // missing arrivals has shrunk by one.
                    listener.onExpectedDepartureTimeConstraintDescriptionChanged(actualArrivalTime, this, entry);
                });
                return;
            }
        }
        // This is reached only when every constraining arrival has arrived, so the value is
        // computed without the state check failing.
        listener.onExpectedDepartureTimeConstraintAvailable(currentTime, this, entry, getExpectedDepartureTimeConstraint(entry));
    }

    @Override
    public String getPendingConstraintDescription(MacroTrainActualPathEntry entry) {
        // Only arrivals that have not happened are listed. With none pending, the text ends after
        // "after arrival of ".
        return "after arrival of "
                + FluentIterable.from(getConstrainingArrivals(entry))
                .filter(e -> !e.isArrived())
                .transform(e -> "train " + e.getMacroTrain().getTrainNumber())
                .join(Joiner.on(", "))
                ;
    }


    //
    // factory
    //


    public static MacroActualTrainsConnection createForActualTimetable(SimulationActualTimetable actualTimetable, MacroTrainsConnection originalConnection) {
        var actualConnection = new MacroActualTrainsConnection(actualTimetable, originalConnection);
        for (MacroTrainsConnectionEntry connectionEntry : originalConnection.getConnectionEntries()) {
            // Every original entry must have a matching actual entry; otherwise creation fails
            // with IllegalStateException.
            var actualPathEntry = actualTimetable.getMatchingActualEntry(connectionEntry.getTrainPathEntry()).orElseThrow(IllegalStateException::new);
            // Entries go through addEntry so that each actual entry is linked back and observed by
            // the new connection.
            actualConnection.addEntry(actualPathEntry);
        }
        return actualConnection;
    }

}
