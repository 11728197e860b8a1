/*
 * Keeps a train's position in its planned path during simulation and turns movement reports into
 * journal events and listener callbacks. The constructor loads the path entries from the train's
 * macro model: the first becomes the current entry and the rest wait in a queue. Report methods
 * check that a report fits the current entry before acting. They record actual times on the entry,
 * post an event to the sink, and notify journal listeners through a proxy. On departure, on a pass
 * through a non-stop entry, or on a flying start, the current entry moves to the front of a
 * history stack and the next queued entry becomes current. Query methods answer stop questions by
 * scanning the queue forward or the history from newest to oldest.
 */
package com.cyrilia.trilogy.simulator.train.journal;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryScheduler;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.SimTypedEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.TrainNoticeEvent;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.FluentScheduler;
import com.cyrilia.trilogy.simulator.scheduler.VoidFluentScheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.driver.SimTrainDriverEvent;
import com.cyrilia.trilogy.simulator.train.journal.events.SimTrainAllConnectionsArrivedEvent;
import com.cyrilia.trilogy.simulator.train.journal.events.SimTrainArrivalEvent;
import com.cyrilia.trilogy.simulator.train.journal.events.SimTrainDepartureEvent;
import com.cyrilia.trilogy.simulator.train.journal.events.SimTrainPassEvent;
import com.cyrilia.trilogy.simulator.train.journal.events.SimTrainReadyToStartEvent;
import com.cyrilia.trilogy.simulator.train.journal.events.SimTrainWaitingForDepartureEvent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Queue;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandardSimTrainJournal implements SimTrainJournal
{
    private final static Logger logger = LoggerFactory.getLogger(StandardSimTrainJournal.class);
    private final SimTrain train;
    private final SimEventsSink eventsSink;
    private final FluentScheduler scheduler;
    private final SimEntityFactory factory;
    /**
     * Entries still ahead of the train; the current entry is not in this queue.
     */
    private final Queue<MacroTrainActualPathEntry> expectedEntries = new LinkedList<>();
    /**
     * History of left entries, used as a stack: push adds at the front, so peek and iteration give
     * the newest entry first.
     */
    private final Deque<MacroTrainActualPathEntry> previousEntries = new LinkedList<>();
    /**
     * Replaced by the constructor with the first path entry, so it is non-null once construction
     * succeeds.
     */
    private MacroTrainActualPathEntry currentEntry = null;
    // Departure delay (seconds) above which a train notice is posted
    private final static int NOTICE_DELAY_THRESHOLD = 15 * 60;


    /**
     * Delegates with the shared VoidFluentScheduler instance; the scheduler is only used by the
     * path-entry scheduler adapter created on arrival.
     */
    public StandardSimTrainJournal(SimTrain train, SimEventsSink eventsSink, SimEntityFactory factory) {
        this(train, eventsSink, factory, VoidFluentScheduler.getInstance());
    }

    public StandardSimTrainJournal(SimTrain train, SimEventsSink eventsSink, SimEntityFactory factory, FluentScheduler scheduler) {
        this.train = train;
        this.eventsSink = eventsSink;
        this.scheduler = scheduler;
        this.factory = factory;

        this.expectedEntries.addAll(train.getMacroTrain().getActualPath().getEntries());
        // remove() throws NoSuchElementException when the actual path has no entries, so a journal
        // cannot be built for an empty path.
        this.currentEntry = this.expectedEntries.remove();
    }


    @Override
    public Collection<MacroTrainActualPathEntry> getExpectedEntries() {
        // A read-only view over the live queue, so it reflects later advances.
        return Collections.unmodifiableCollection(this.expectedEntries);
    }


    /**
     * Returns the entry that will follow the current one, or null when the queue is empty.
     */
    public MacroTrainActualPathEntry getExpectedEntry() {
        return this.expectedEntries.peek();
    }


    @Override
    public MacroTrainActualPathEntry getCurrentEntry() {
        return this.currentEntry;
    }


    @Override
    public Iterable<? extends MacroTrainActualPathEntry> getPreviousEntries() {
        // Iterates newest first, because entries are pushed onto the front of the deque.
        return this.previousEntries;
    }


    @Override
    public MacroTrainActualPathEntry getPreviousEntry() {
        // The most recently left entry, or null before the train has moved past its first entry.
        return this.previousEntries.peek();
    }

    
    @Override
    public Integer getNextDepartureTime() {
        // Both checks must hold: the current entry must be a departure, and the train must be
        // stopped at it.
        Preconditions.checkState(this.currentEntry.isDeparture(), "Entry %s is not a departure", this.currentEntry);
        Preconditions.checkState(this.isStoppedAtStation(), "Entry %s, train not stopped at station", this.currentEntry);

        return this.currentEntry.getExpectedDepartureTime();
    }


    @Override
    public void onNextDepartureTimeAvailable(double currentTime, NextDepartureTimeAvailableListener listener) {
        Preconditions.checkState(this.currentEntry.isDeparture(), "Entry %s is not a departure", this.currentEntry);
        Preconditions.checkState(this.isStoppedAtStation(), "Entry %s, train not stopped at station", this.currentEntry);

        // The listener is attached to the current entry, so the callback reports that entry even
        // if it fires later in simulation time.
        this.currentEntry.addExpectedDepartureTimeListener(currentTime, new MacroTrainActualPathEntry.ExpectedDepartureTimeListener() {
            @Override
            public void onExpectedDepartureTimeAvailable(double currentTime, MacroTrainActualPathEntry entry, double expectedDepartureTime) {
                // All connections have arrived once the expected departure time is known, so they
                // are recorded at that moment of the simulation clock. This runs the
                // allConnectionsArrived checks, so the train must still be stopped at the matching
                // station when the listener fires.
                allConnectionsArrived(entry.getControlPoint(), currentTime);

                // Ready-to-start time is derived per station from the expected departure time by
                // that station's dispatching configuration.
                SimStationDispatchingConfiguration stationDispatchingConfiguration = factory.createEntityFor(entry.getStation(), SimStationDispatchingConfiguration.class);
                double trainReadyToStartTime = stationDispatchingConfiguration.calculateTrainReadyToStartTime(expectedDepartureTime);
                listener.onNextDepartureTimeAvailable(currentTime, expectedDepartureTime, trainReadyToStartTime);
            }

            @Override
            public void onExpectedDepartureTimeConstraintDescriptionChanged(double currentTime, MacroTrainActualPathEntry entry, String expectedDepartureTimeConstraintDescription) {
                // Posts a driver event through the SimEventsSink found on the train, not through
                // this journal's own sink.
                StandardSimTrainJournal.this.train.lookup(SimEventsSink.class, s -> s.post(new SimTrainDriverEvent(currentTime, StandardSimTrainJournal.this.train)));
            }
        });
    }


    @Override
    public boolean nextStopAt(OperationControlPoint operationControlPoint) {
        // A stop the train has not yet reached is the next stop. Once the train is stopped there,
        // the search moves on to the queue.
        if(!this.currentEntry.isStoppedAtStation() && this.currentEntry.isStop())
            return this.currentEntry.matchesControlPoint(operationControlPoint, false);

        // Only the first stop in the queue decides. With queued entries pass A, stop B, stop C,
        // the call for C returns false because B comes first.
        for(MacroTrainActualPathEntry expectedEntry : this.expectedEntries)
            if(expectedEntry.isStop())
                return expectedEntry.matchesControlPoint(operationControlPoint, false);

        return false;
    }


    @Override
    public boolean nextPassengerRevenueStopAt(OperationControlPoint operationControlPoint) {
        // Needs both a crowded platform and a matching control point on the pending current stop.
        if(!this.currentEntry.isStoppedAtStation() && this.currentEntry.isStop())
            return this.currentEntry.isAtCrowdedPlatform() && this.currentEntry.matchesControlPoint(operationControlPoint, false);

        // The first queued entry at a crowded platform decides, whether or not it is flagged as a
        // stop. Later entries are never examined.
        for(MacroTrainActualPathEntry expectedEntry : this.expectedEntries)
            if(expectedEntry.isAtCrowdedPlatform())
                return expectedEntry.matchesControlPoint(operationControlPoint, false);

        return false;
    }


    @Override
    public boolean previousStopAt(OperationControlPoint operationControlPoint) {
        // Comparison is by macro station rather than control point, so any control point of the
        // same station matches.
        if(this.currentEntry.isStoppedAtStation())
            return this.currentEntry.matchesStation(operationControlPoint.getMacroStation());

        // Walks the history newest first; the most recent stop decides.
        for(MacroTrainActualPathEntry previousEntry : this.previousEntries)
            if(previousEntry.isStop())
                return previousEntry.matchesStation(operationControlPoint.getMacroStation());

        return false;
    }


    @Override
    public boolean willStopAt(OperationControlPoint operationControlPoint) {
        // The current entry counts only while its stop is still ahead. Once stopped there, it
        // returns false.
        if(this.currentEntry.matchesControlPoint(operationControlPoint, false))
            return this.currentEntry.isStop() && !this.currentEntry.isStoppedAtStation();

        // The first queued entry at this control point decides; a later visit to the same point is
        // ignored.
        for(MacroTrainActualPathEntry expectedEntry : this.expectedEntries)
            if(expectedEntry.matchesControlPoint(operationControlPoint, false))
                return expectedEntry.isStop();

        return false;
    }


    @Override
    public boolean hasStoppedAt(OperationControlPoint operationControlPoint) {
        // The current entry is matched by station, but previous entries below are matched by
        // control point.
        if(this.currentEntry.matchesStation(operationControlPoint.getMacroStation()))
            return this.currentEntry.isStoppedAtStation();

        // The newest matching previous entry decides whether the train stopped there.
        for(MacroTrainActualPathEntry previousEntry : this.previousEntries)
            if(previousEntry.matchesControlPoint(operationControlPoint, false))
                return previousEntry.isStop();

        return false;
    }


    @Override
    public void spawnAtStation(OperationControlPoint operationControlPoint, double time) {
        String trainKey = this.train.getKey();
        String actualOCPDescription = operationControlPoint.getOCPDescription();
        String expectedOCPDescription = this.currentEntry.getControlPoint().getOCPDescription();

        logger.debug("Train {}: Expected spawn at {} at time {}", trainKey, actualOCPDescription, time);

        // A flying start is recorded as a pass, and the journal advances at once. No precondition
        // checks run on the spawn location.
        if (this.currentEntry.isFlyingStart()) {
            // Casting truncates fractional seconds, e.g. 3600.9 is stored as 3600.
            this.currentEntry.setActualPassingTime((int) time);

            this.eventsSink.post(new SimTrainPassEvent(this.train, time, operationControlPoint, this.currentEntry));
            this.listenerSupport.getProxy().onPass(this.currentEntry, operationControlPoint, time, this.currentEntry.getPassingDelay());

            this.previousEntries.push(this.currentEntry);
            // Throws NoSuchElementException if the flying-start entry was the last one in the
            // path.
            this.currentEntry = this.expectedEntries.remove();
        } else {
            // A fresh adapter per arrival lets the entry schedule its own follow-up actions on
            // this journal's FluentScheduler.
            MacroTrainPathEntryScheduler pathEntryScheduler = new MacroTrainPathEntrySchedulerImpl();
            // The entry stays current after a normal spawn, so later departure reports apply to
            // it. The listener gets the spawn delay rather than the arrival delay.
            this.currentEntry.onArrival(time, operationControlPoint, pathEntryScheduler);

            this.eventsSink.post(new SimTrainArrivalEvent(this.train, time, operationControlPoint, this.currentEntry));
            this.listenerSupport.getProxy().onArrival(this.currentEntry, operationControlPoint, time, this.currentEntry.getSpawnDelay());
        }
    }


    @Override
    public void arriveAtStation(OperationControlPoint operationControlPoint, double time) {
        String trainKey = this.train.getKey();
        String actualOCPDescription = operationControlPoint.getOCPDescription();
        String expectedOCPDescription = this.currentEntry.getControlPoint().getOCPDescription();

        // The three checks reject, in order: an arrival while already stopped, an arrival at the
        // wrong station, and an arrival at an entry marked as a pass.
        Preconditions.checkState(!this.isStoppedAtStation(), "Train %s: Unexpected arrival at %s while expecting departure from %s",
                trainKey, actualOCPDescription, expectedOCPDescription);
        Preconditions.checkState(this.currentEntry.matchesStation(operationControlPoint.getMacroStation()),
                "Train %s: Unexpected arrival at %s while expecting arrival at %s", trainKey, actualOCPDescription, expectedOCPDescription);
        Preconditions.checkState(!this.currentEntry.isPass(), "Train %s: Unexpected arrival at %s, train shouldn't stop here",
                trainKey, actualOCPDescription);

        logger.debug("Train {}: Expected arrival at {} at time {}", trainKey, actualOCPDescription, time);

        // Same arrival handling as a normal spawn, but the arrival delay is reported.
        MacroTrainPathEntryScheduler pathEntryScheduler = new MacroTrainPathEntrySchedulerImpl();
        this.currentEntry.onArrival(time, operationControlPoint, pathEntryScheduler);

        this.eventsSink.post(new SimTrainArrivalEvent(this.train, time, operationControlPoint, this.currentEntry));
        this.listenerSupport.getProxy().onArrival(this.currentEntry, operationControlPoint, time, this.currentEntry.getArrivalDelay());
    }


    @Override
    public void passStationAxis(OperationControlPoint operationControlPoint, double time) {
        String trainKey = this.train.getKey();
        String actualOCPDescription = operationControlPoint.getOCPDescription();
        String expectedOCPDescription = this.currentEntry.getControlPoint().getOCPDescription();
        MacroTrainActualPathEntry previousEntry = this.getPreviousEntry();
        MacroTrainActualPathEntry expectedEntry = this.getExpectedEntry();

        Preconditions.checkState(!this.isStoppedAtStation(), "Train %s: Unexpected pass through %s while expecting departure from %s",
                trainKey, actualOCPDescription, expectedOCPDescription);

        // First case: the axis belongs to the current entry's station.
        if(this.currentEntry.matchesStation(operationControlPoint.getMacroStation())) {
            logger.debug("Train {}: Expected pass through {} at time {}", trainKey, actualOCPDescription, time);

            // For a flying start the passing time was already set at spawn, so it is not
            // overwritten and no second pass event is posted.
            if (!this.currentEntry.isFlyingStart()) {
                this.currentEntry.setActualPassingTime((int) time);

                // Listeners hear onPass only for pass entries, while the pass event is posted for
                // every entry that matches.
                if(this.currentEntry.isPass())
                    this.listenerSupport.getProxy().onPass(this.currentEntry, operationControlPoint, time, this.currentEntry.getPassingDelay());

                this.eventsSink.post(new SimTrainPassEvent(this.train, time, operationControlPoint, this.currentEntry));
            }

            // A stop entry stays current so that arriveAtStation can still handle it. The last
            // entry also stays current, because advancing would empty the queue.
            if (!this.currentEntry.isStop() && !this.expectedEntries.isEmpty()) {
                this.previousEntries.push(this.currentEntry);
                this.currentEntry = this.expectedEntries.remove();
            }
        }
        else if(previousEntry.matchesStation(operationControlPoint.getMacroStation())) {
            logger.debug("Train {}: Expected pass through {} at time {}", trainKey, actualOCPDescription, time);

            if (!previousEntry.isFlyingStart()) {
                previousEntry.setActualPassingTime((int) time);

                this.eventsSink.post(new SimTrainPassEvent(this.train, time, operationControlPoint, previousEntry));

                if (previousEntry.isPass())
                    this.listenerSupport.getProxy().onPass(previousEntry, operationControlPoint, time, previousEntry.getPassingDelay());
            }
        } else {
            // Any other station is a mismatch. The message depends on whether the train was
            // expected to stop or pass, and the pass message names both the current and the
            // previous control point.
            if (this.currentEntry.isStop()) {
                StringBuilder errorMessageBuilder = new StringBuilder();
                errorMessageBuilder.append(this.train.getKey()).append(": Unexpected pass through ").append(actualOCPDescription).
                        append(" while expecting stop at ").append(expectedOCPDescription);
                throw new IllegalStateException(errorMessageBuilder.toString());
            }

            StringBuilder errorMessageBuilder = new StringBuilder();
            errorMessageBuilder.append(this.train.getKey()).append(": Unexpected pass through ").append(actualOCPDescription).
                    append(" while expecting pass through ").append(expectedOCPDescription).append(" or ").
                    append(previousEntry.getControlPoint().getOCPDescription());
            throw new IllegalStateException(errorMessageBuilder.toString());
        }
    }


    @Override
    public void allConnectionsArrived(OperationControlPoint operationControlPoint, double time) {
        String trainKey = this.train.getKey();
        String actualOCPDescription = operationControlPoint.getOCPDescription();
        String expectedOCPDescription = this.currentEntry.getControlPoint().getOCPDescription();

        // The same three checks guard allConnectionsArrived, readyToStart, waitingForDeparture and
        // departFromStation: the train must be stopped, must not be at its destination, and must
        // be at the reported station.
        Preconditions.checkState(this.isStoppedAtStation(), "Train %s: Unexpected departure from %s while expecting arrival to %s",
                trainKey, actualOCPDescription, expectedOCPDescription);
        Preconditions.checkState(!this.currentEntry.isDestination(), "Train %s: Unexpected departure from %s, train is already at destination",
                trainKey, actualOCPDescription);
        Preconditions.checkState(this.currentEntry.matchesStation(operationControlPoint.getMacroStation()),
                "Train %s: Unexpected departure from %s while expecting departure from %s", trainKey, actualOCPDescription, expectedOCPDescription);

        // Listeners are notified before the event is posted. The estimated delay is computed at
        // the report time truncated to whole seconds.
        this.listenerSupport.getProxy().onAllConnectionsArrived(this.currentEntry, operationControlPoint, time, this.currentEntry.getEstimatedDepartureDelay((int)time));
        this.eventsSink.post(new SimTrainAllConnectionsArrivedEvent(this.train, time, operationControlPoint, this.currentEntry));
    }


    @Override
    public void readyToStart(OperationControlPoint operationControlPoint, double time) {
        String trainKey = this.train.getKey();
        String actualOCPDescription = operationControlPoint.getOCPDescription();
        String expectedOCPDescription = this.currentEntry.getControlPoint().getOCPDescription();

        Preconditions.checkState(this.isStoppedAtStation(), "Train %s: Unexpected departure from %s while expecting arrival to %s",
                trainKey, actualOCPDescription, expectedOCPDescription);
        Preconditions.checkState(!this.currentEntry.isDestination(), "Train %s: Unexpected departure from %s, train is already at destination",
                trainKey, actualOCPDescription);
        Preconditions.checkState(this.currentEntry.matchesStation(operationControlPoint.getMacroStation()),
                "Train %s: Unexpected departure from %s while expecting departure from %s", trainKey, actualOCPDescription, expectedOCPDescription);

        // Same order as allConnectionsArrived: first the listener callback, then the sink event.
        this.listenerSupport.getProxy().onReadyToStart(this.currentEntry, operationControlPoint, time, this.currentEntry.getEstimatedDepartureDelay((int)time));
        this.eventsSink.post(new SimTrainReadyToStartEvent(this.train, time, operationControlPoint, this.currentEntry));
    }


    @Override
    public void waitingForDeparture(OperationControlPoint operationControlPoint, double time) {
        String trainKey = this.train.getKey();
        String actualOCPDescription = operationControlPoint.getOCPDescription();
        String expectedOCPDescription = this.currentEntry.getControlPoint().getOCPDescription();

        Preconditions.checkState(this.isStoppedAtStation(), "Train %s: Unexpected departure from %s while expecting arrival to %s",
                trainKey, actualOCPDescription, expectedOCPDescription);
        Preconditions.checkState(!this.currentEntry.isDestination(), "Train %s: Unexpected departure from %s, train is already at destination",
                trainKey, actualOCPDescription);
        Preconditions.checkState(this.currentEntry.matchesStation(operationControlPoint.getMacroStation()),
                "Train %s: Unexpected departure from %s while expecting departure from %s", trainKey, actualOCPDescription, expectedOCPDescription);

        // Reports the estimated departure delay as of the current time, since the actual departure
        // is not yet recorded.
        this.listenerSupport.getProxy().onWaitingForDeparture(this.currentEntry, operationControlPoint, time, this.currentEntry.getEstimatedDepartureDelay((int)time));
        this.eventsSink.post(new SimTrainWaitingForDepartureEvent(this.train, time, operationControlPoint, this.currentEntry));
    }


    @Override
    public void departFromStation(OperationControlPoint operationControlPoint, double time) {
        String trainKey = this.train.getKey();
        String actualOCPDescription = operationControlPoint.getOCPDescription();
        String expectedOCPDescription = this.currentEntry.getControlPoint().getOCPDescription();

        Preconditions.checkState(this.isStoppedAtStation(), "Train %s: Unexpected departure from %s while expecting arrival to %s",
                trainKey, actualOCPDescription, expectedOCPDescription);
        Preconditions.checkState(!this.currentEntry.isDestination(), "Train %s: Unexpected departure from %s, train is already at destination",
                trainKey, actualOCPDescription);
        Preconditions.checkState(this.currentEntry.matchesStation(operationControlPoint.getMacroStation()),
                "Train %s: Unexpected departure from %s while expecting departure from %s", trainKey, actualOCPDescription, expectedOCPDescription);
        logger.debug("Train {}: Expected deprture from {} at time {}", trainKey, actualOCPDescription, time);

        // Actual time and control point are written before the event and the listener calls, so
        // both see the final departure data.
        this.currentEntry.setActualDepartureTime((int)time);
        this.currentEntry.setActualControlPoint(operationControlPoint);
        this.eventsSink.post(new SimTrainDepartureEvent(this.train, time, operationControlPoint, this.currentEntry));
        this.listenerSupport.getProxy().onDeparture(this.currentEntry, operationControlPoint, time, this.currentEntry.getDepartureDelay());

        // A notice goes out only for departure delays over 900 seconds. If the entry is also an
        // arrival, its arrival delay must be under 900. Example: a departure delay of 1200 with an
        // arrival delay of 1000 posts nothing; with an arrival delay of 600 it posts a notice.
        if(this.currentEntry.getDepartureDelay() > NOTICE_DELAY_THRESHOLD) {
            if(!this.currentEntry.isArrival() || this.currentEntry.getArrivalDelay() < NOTICE_DELAY_THRESHOLD)
            this.train.lookup(SimEventsSink.class, t -> t.post(new TrainNoticeEvent(this.train, time, "Departure delay: %s, due to %s",
                    SecondsAsTime.toString(this.currentEntry.getDepartureDelay()), this.currentEntry.getDepartureDelayReason())));
        }

        this.previousEntries.push(this.currentEntry);
        // The departed entry becomes the newest history item. remove() throws
        // NoSuchElementException if no entry remains.
        this.currentEntry = this.expectedEntries.remove();
    }


    @Override
    public void killAtStation(OperationControlPoint operationControlPoint, double time) {
        String trainKey = this.train.getKey();
        String actualOCPDescription = operationControlPoint.getOCPDescription();

        // Times are recorded even for a flying finish, but no precondition checks run and the
        // journal never advances.
        this.currentEntry.setActualControlPoint(operationControlPoint);
        this.currentEntry.setActualDepartureTime((int)time);

        // A flying finish records data silently. Otherwise the kill is reported as a departure
        // carrying the kill delay.
        if(!this.currentEntry.isFlyingFinish()) {
            this.eventsSink.post(new SimTrainDepartureEvent(this.train, time, operationControlPoint, this.currentEntry));
            this.listenerSupport.getProxy().onDeparture(this.currentEntry, operationControlPoint, time, this.currentEntry.getKillDelay());
        }
    }


    @Override
    public boolean isStoppedAtStation() {
        return this.currentEntry.isStoppedAtStation();
    }


    @Override
    public boolean isAtDestination() {
        // Needs both conditions: being at the destination entry alone does not count until the
        // arrival is recorded.
        return this.currentEntry.isDestination() && this.currentEntry.isArrived();
    }


    @Override
    public boolean isAtSegmentBoundary() {
        // A boundary exists only while stopped, and only at a turnback, a trainset change or a
        // connection.
        return this.currentEntry.isStoppedAtStation() && (this.currentEntry.isTurnback() || this.currentEntry.isTrainsetChange() || this.currentEntry.isConnection());
    }


    /**
     * Adapts the entry-side scheduling interface to the journal's FluentScheduler.
     */
    private class MacroTrainPathEntrySchedulerImpl implements MacroTrainPathEntryScheduler {
        public MacroTrainPathEntrySchedulerImpl() {
        }
        
        @Override
        public void schedule(double time, Consumer<Double> action) {
            // The action receives the scheduler's current time when it fires, not the time that
            // was requested.
            scheduler.at(time).call(scheduleBuilder -> action.accept(scheduleBuilder.getCurrentTime()));
        }
    }


    /**
     * Field initializers run before any constructor body, so this proxy exists before any report
     * or listener method can use it.
     */
    private final ListenerSupport<SimTrainJournalListener> listenerSupport = ListenerSupport.createListenerProxy(SimTrainJournalListener.class);

    @Override
    public void addListener(SimTrainJournalListener l) {
        this.listenerSupport.addListener(l);
    }

    @Override
    public void addListener(SimTrainJournalListener l, boolean once) {
        this.listenerSupport.addListener(l, once);
    }

    @Override
    public void removeListener(SimTrainJournalListener l) {
        this.listenerSupport.removeListener(l);
    }

    @Override
    public Iterable<SimTypedEventsListenerRegistry> getTypedListenerRegistries() {
        // The listener support is the only typed registry exposed.
        return Arrays.asList(new SimTypedEventsListenerRegistry[]{this.listenerSupport});
    }
}
