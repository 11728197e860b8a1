/*
 * Tracks, for one signal, which train is approaching it and what indication that train sees, plus
 * the last train to pass it and the indication it carried. Route state listeners registered in the
 * constructor claim and release the approaching and beyond slots as incoming, passing and outgoing
 * routes are reserved and freed. A nested sight-zone counter controls when this object listens to
 * the signal's aspect, and while it is positive aspect changes refresh the indication and notify
 * indication listeners. When the signal has distant info and shows neither stop nor
 * proceed-on-sight, entering, leaving and crossing are forwarded to the next signal's knowledge
 * from the factory, so sight zones chain along a reserved route. Crossing moves the approaching
 * state into the beyond state.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import static com.cyrilia.trilogy.simulator.interlocking.SimRoute.State.CONFLICT;
import static com.cyrilia.trilogy.simulator.interlocking.SimRoute.State.FREE;
import static com.cyrilia.trilogy.simulator.interlocking.SimRoute.State.LOCKED;
import static com.cyrilia.trilogy.simulator.interlocking.SimRoute.State.OCCUPIED;
import static com.cyrilia.trilogy.simulator.interlocking.SimRoute.State.RESERVED;

import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute.SimRouteStateListener;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute.State;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignalAspectListener;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.TotalDistanceProvider;
import com.cyrilia.trilogy.simulator.train.events.SimTrainSignalSightEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbsoluteBlockSimSignalKnowledge
        implements SimSignalKnowledge, SimSignalAspectListener {
    private static final Logger logger = LoggerFactory.getLogger(AbsoluteBlockSimSignalKnowledge.class);
    
    private final SimSignal signal;
    /**
     * Method references are kept in fields so the constructor registers the same listener object
     * on every route of each kind.
     */
    private final SimRouteStateListener incomingRouteStateListener = this::incomingRouteStateChanged;
    private final SimRouteStateListener outgoingRouteStateListener = this::outgoingRouteStateChanged;
    private final SimEntityFactory factory;
    private final Scheduler scheduler;
    
    /**
     * Only one train can approach at a time. It is claimed by a RESERVED transition or by
     * onEnteringSightZone, and cleared when its route is released or the signal is crossed.
     */
    private SimTrain trainApproaching;
    /**
     * Set to unexpectedStop when a reservation claims the signal. Replaced by
     * signal.getInformation on the first sight-zone entry and on each aspect change while visible.
     */
    private SignalIndication infoForTrainApproaching;
    /**
     * Counts overlapping sight zones, such as a zone extended from the previous signal plus this
     * signal's own zone. Two entries followed by one leave keep the count at 1, so the train still
     * sees the signal.
     */
    private int sightZoneCount = 0;
    /**
     * Listeners concern only the current approaching train and are cleared whenever that train is
     * dropped or crosses the signal.
     */
    private final ListenerSupport<SimSignalKnowledgeIndicationListener> listenerSupportForTrainApproaching = 
                ListenerSupport.createListenerProxy(SimSignalKnowledgeIndicationListener.class);
    
    /**
     * Train that crossed the signal. It keeps its indication until a route transition caused by
     * that same train frees or conflicts the route.
     */
    private SimTrain trainBeyond;
    private SignalIndication infoForTrainBeyond;

    /**
     * Incoming listeners go on incoming and passing routes. Outgoing listeners are registered only
     * when the signal is a SimStopSignal.
     */
    public AbsoluteBlockSimSignalKnowledge(SimSignal signal, SimEntityFactory factory, Scheduler scheduler) {
        this.signal = signal;
        this.factory = factory;
        this.scheduler = scheduler;
        
        for (SimRoute incomingRoute : signal.getIncomingOrPassingRoutes()) {
            incomingRoute.addStateListener(incomingRouteStateListener);
        }
        //TODO Expose a getOutgoingRoutes() on SimSignal instead of testing its instance type
        if (signal instanceof SimStopSignal) {
            SimStopSignal stopSignal = (SimStopSignal) signal;
            for (SimRoute outgoingRoute : stopSignal.getOutgoingRoutes()) {
                outgoingRoute.addStateListener(outgoingRouteStateListener);
            }
        }
    }

    @Override
    public SimSignal getSignal() {
        return signal;
    }

    @Override
    public boolean isVisibleBy(SimTrain train) {
        Preconditions.checkArgument(train != null);
        // A train with a reservation but no open sight zone is approaching yet cannot see the
        // signal.
        return train.equals(trainApproaching) && sightZoneCount > 0;
    }

    //TODO Investigate why we need to track state change for the passing routes
    public void passingRouteStateChanged(SimRoute route, double time,
            State oldState, State newState, SimTrain train) {
        // Passing routes get exactly the same handling as incoming routes.
        incomingRouteStateChanged(route, time, oldState, newState, train);
    }
    
    public void outgoingRouteStateChanged(SimRoute route, double time,
            State oldState, State newState, SimTrain train) {
        
        // A release is a move from a held state (reserved, locked or occupied) to FREE or
        // CONFLICT. Beyond info is dropped only when the reference-equal train caused it.
        if ((oldState == RESERVED || oldState == LOCKED || oldState == OCCUPIED)
                && (newState == FREE || newState == CONFLICT)) {
            if (train == trainBeyond) {
                trainBeyond = null;
                infoForTrainBeyond = null;
            }
        }
    }
    
    /**
     * Three steps run in order: drop the approaching train if its route was released, claim the
     * signal for a new reservation, then release the beyond train. Because the drop comes first,
     * one transition can replace the approaching train.
     */
    public void incomingRouteStateChanged(SimRoute route, double time,
            State oldState, State newState, SimTrain train) {
        
        logger.debug("{}: Incoming route {} for signal {} changed status "
                + "from {} to {} due to train {}", time, route, signal,
                oldState, newState, train);
        
        if (trainApproaching != null) {
            // FREE always drops the train. CONFLICT drops it only when the approaching train
            // caused it, and RESERVED only when another train caused it. Example: OCCUPIED to
            // RESERVED for train B while A approaches drops A.
            if ((oldState == RESERVED || oldState == OCCUPIED || oldState == LOCKED || oldState == CONFLICT)
                    && (newState == FREE
                            || newState == CONFLICT && trainApproaching == train
                            || newState == RESERVED && trainApproaching != train)) {
                logger.info("{}: Train {} leaving route {}, while inside sight zone for signal {}", time, trainApproaching, route, signal);
                SimTrain leavingTrain = trainApproaching;
                trainApproaching = null;
                infoForTrainApproaching = null;
                listenerSupportForTrainApproaching.clearListeners();
                // The count is reset outright rather than decremented, because the train is gone
                // and no matching leave calls will follow.
                if (sightZoneCount > 0) {
                    sightZoneCount = 0;
                    signal.removeSimSignalAspectListener(this);
                    
                    // The leave is forwarded only when an outgoing reservation still exists,
                    // mirroring the extension made on entry.
                    if (signal.hasDistantInfo()) {
                        SimRoute outgoingReservedRoute = signal.getOutgoingReservedRoute();
                        if (outgoingReservedRoute != null) {
                            SimSignal nextSignal = outgoingReservedRoute.getNextSignal(signal);
                            logger.debug("{}: Signal {} will no longer extend sight zone to signal {} for train {}", time, signal, nextSignal, leavingTrain);
                            SimSignalKnowledge nextSignalKnowledge = factory.createEntityFor(nextSignal, SimSignalKnowledge.class);
                            nextSignalKnowledge.onLeavingSightZone(leavingTrain, route, time);
                        }
                    }
                }
            }
        }
        
        // The train starts with an unexpected stop until it actually sees the signal.
        if (trainApproaching == null && newState == RESERVED) {
            trainApproaching = train;
            infoForTrainApproaching = SignalIndication.unexpectedStop();
            
            SimStopSignal incomingRouteStartingSignal = route.getStartingSignal();
            // If the train already sees a non-stop, non-on-sight indication at the previous signal
            // and this signal follows it on the route, the zone is extended at once. This covers a
            // reservation made after the train could already see the previous signal.
            if (incomingRouteStartingSignal.hasDistantInfo()) {
                SimSignal maybeThisSignal = route.getNextSignal(incomingRouteStartingSignal);
                if (maybeThisSignal == signal) {
                    SimSignalKnowledge prevSignalKnowledge = factory.createEntityFor(incomingRouteStartingSignal, SimSignalKnowledge.class);
                    if (prevSignalKnowledge.isVisibleBy(train) && prevSignalKnowledge.isKnownBy(train) &&
                           !prevSignalKnowledge.getInfoForTrain(train).isStopAtSignal() && 
                           !prevSignalKnowledge.getInfoForTrain(train).isProceedOnSight()) {
                        
                        onEnteringSightZone(train, route, time);
                    }
                }
            }
        }
        
        // Same release rule as outgoingRouteStateChanged, applied to incoming and passing routes.
        if ((oldState == RESERVED || oldState == LOCKED || oldState == OCCUPIED)
                && (newState == FREE || newState == CONFLICT)) {
            if (train == trainBeyond) {
                trainBeyond = null;
                infoForTrainBeyond = null;
            }
        }
    }
    
    @Override
    public void onEnteringSightZone(final SimTrain train,
            final SimRoute incomingRoute, final double time) {
        // Entry is allowed on a free signal with a zero count, or as a re-entry by the same train.
        // Any other train fails with IllegalArgumentException.
        Preconditions.checkArgument(
                trainApproaching == null && sightZoneCount == 0
                        || trainApproaching == train, "Train %s entered "
                        + "sight zone of signal %s while train %s was "
                        + "approaching the same signal", train, this,
                trainApproaching);
        
        // Post-increment means only the 0 to 1 transition does the work. Later entries just raise
        // the count.
        if (sightZoneCount++ == 0) {
            logger.debug("{}: Train {} entered sight zone for signal {}.",
                    time, train, signal);
            
            trainApproaching = train;
            SignalIndication oldInfo = infoForTrainApproaching;
            infoForTrainApproaching = signal.getInformation(train, time);
            // From here on, aspectChanged keeps the indication current until the count returns to
            // zero.
            signal.addSimSignalAspectListener(this);

            // Notify the event sink
            train.lookup(
                    SimEventsSink.class,
                    t -> t.post(new SimTrainSignalSightEvent(train, time, train
                            .lookupApply(TotalDistanceProvider.class,
                                    p -> p.getTotalDistance()), signal, true)));

            // oldInfo is null when the train enters without a prior reservation callback.
            // Otherwise it is usually the unexpectedStop placeholder.
            if (oldInfo == null) {
                logger.debug("{}: New info for signal {} for train {} is {}",
                        time, signal, trainApproaching, infoForTrainApproaching);
            } else if (!oldInfo.equals(infoForTrainApproaching)) {
                logger.debug("{}: Info for signal {} for train {} changed from {}\u00a0to {}",
                        time, signal, trainApproaching, oldInfo, infoForTrainApproaching);
            }

            // The zone is extended to the next signal only when this indication lets the train run
            // on, and only along an outgoing route reserved to this train.
            if (!infoForTrainApproaching.isStopAtSignal() && signal.hasDistantInfo() && 
                    !infoForTrainApproaching.isProceedOnSight()) {
                SimRoute outgoingReservedRoute = signal.getOutgoingReservedRoute();
                if (outgoingReservedRoute.isReservedTo(train)) {
                    SimSignal nextSignal = outgoingReservedRoute.getNextSignal(signal);
                    logger.debug("{}: Signal {} will extend sight zone to signal {} for train {}", time, signal, nextSignal, train);
                    SimSignalKnowledge nextSignalKnowledge = factory.createEntityFor(nextSignal, SimSignalKnowledge.class);
                    // VerifyException is thrown if the train already sees the next signal, so one
                    // chained entry pairs with one chained leave.
                    Verify.verify(!nextSignalKnowledge.isVisibleBy(train));
                    nextSignalKnowledge.onEnteringSightZone(train, outgoingReservedRoute, time);
                } else {
                    logger.trace("{}: Train {} cannot see after reservation end", time, train);
                }
            }
        } else {
            logger.trace("{}: Train {} entered sight zone for signal {} again. Count now is {}", time, train, signal, sightZoneCount);
        }
    }

    @Override
    public void onLeavingSightZone(SimTrain train, SimRoute incomingRoute, double time) {
        
        // A leave by a train other than the approaching one fails. A leave with no approaching
        // train is tolerated below.
        Preconditions.checkArgument(trainApproaching == train || trainApproaching == null, 
                "Train approaching signal %s is %s but train leaving the sight zone is %s",
                this, trainApproaching, train);
        
        // Extra leaves can arrive after a route release or crossing has already reset the state,
        // and they are ignored.
        if (trainApproaching == null) {
            logger.trace("{}: Train {} leaving sight zone for signal {} but there is no train approaching.", time, train, signal);
            return;
        }
        
        if (sightZoneCount == 0) {
            logger.trace("{}: Train {} leaving sight zone for signal {} but counter is zero", time, train, signal);
            return;
        }

        // Only the 1 to 0 transition detaches the aspect listener, posts the sight event with
        // false, and unwinds the chain.
        if (--sightZoneCount == 0) {
            logger.debug("{}: Train {} leaving sight zone for signal {}.",time, train, signal);
            signal.removeSimSignalAspectListener(this);
            
            // Notify the event sink
            train.lookup(
                    SimEventsSink.class,
                    t -> t.post(new SimTrainSignalSightEvent(train, time, train
                            .lookupApply(TotalDistanceProvider.class,
                                    p -> p.getTotalDistance()), signal, false)));

            // The chain condition is evaluated against the indication held at leave time, matching
            // the test made on entry.
            if (signal.hasDistantInfo() && !infoForTrainApproaching.isStopAtSignal() && 
                    !infoForTrainApproaching.isProceedOnSight()) {
                
                SimRoute outgoingReservedRoute = signal.getOutgoingReservedRoute();
                SimSignal nextSignal = outgoingReservedRoute.getNextSignal(signal);
                logger.debug("{}: Signal {} will no longer extend sight zone to signal {} for train {}", time, signal, nextSignal, train);
                SimSignalKnowledge nextSignalKnowledge = factory.createEntityFor(nextSignal, SimSignalKnowledge.class);
                nextSignalKnowledge.onLeavingSightZone(train, outgoingReservedRoute, time);
            }
        } else {
            logger.trace("{}: Train {} leaving sight zone for signal {} but count is still positive, {}.", time, train, signal, sightZoneCount);
        }
    }

    @Override
    public void aspectChanged(SimSignal self, double time,
            SimRoute outgoingRoute, SignalAspect oldASpect, SignalAspect newAspect) {
        
        logger.debug("{}: Aspect for signal {} on route {} changed from {}\u00a0to {}", time, signal, outgoingRoute, oldASpect, newAspect);

        // Aspect changes are ignored unless the approaching train is inside at least one sight
        // zone.
        if (trainApproaching != null && sightZoneCount > 0) {
            SignalIndication oldInfo = infoForTrainApproaching;
            infoForTrainApproaching = signal.getInformation(trainApproaching, time);
            logger.debug("{}: Info for signal {} for train {} changed from {}\u00a0to {}", time, signal, trainApproaching, oldInfo, infoForTrainApproaching);
            // Listeners are notified only when the indication actually differs, not on every
            // aspect change.
            if (!oldInfo.equals(infoForTrainApproaching)) {
                listenerSupportForTrainApproaching.getProxy().informationChanged(oldInfo, infoForTrainApproaching, signal, outgoingRoute, time);

                // Only a change from stop to a run-on indication opens the next zone. The
                // isVisibleBy guard prevents raising the next signal's count a second time.
                if (oldInfo.isStopAtSignal() && !infoForTrainApproaching.isStopAtSignal() && signal.hasDistantInfo() && 
                        !infoForTrainApproaching.isProceedOnSight()) {
                    SimRoute outgoingReservedRoute = signal.getOutgoingReservedRoute();
                    if (outgoingReservedRoute.isReservedTo(trainApproaching)) {
                        SimSignal nextSignal = signal.getOutgoingReservedRoute().getNextSignal(signal);
                        logger.debug("{}: Signal {} will extend sight zone to signal {} for train {}", time, signal, nextSignal, trainApproaching);
                        SimSignalKnowledge nextSignalKnowledge = factory.createEntityFor(nextSignal, SimSignalKnowledge.class);
                        if (!nextSignalKnowledge.isVisibleBy(trainApproaching)) {
                            nextSignalKnowledge.onEnteringSightZone(trainApproaching, null /*Unused*/, time);
                        }
                    } else {
                        logger.trace("{}: Train {} cannot see after reservation end", time, trainApproaching);
                    }
                }
            }
        }
    }

    @Override
    public void onSignalCrossed(SimTrain train, double time) {
        logger.debug("{}: Train {} crossed signal {}", time, train, signal);
        // Crossing is accepted only from the approaching train, compared by reference.
        Preconditions.checkArgument(train == trainApproaching, "Train %s crossed signal %s when not approaching "
                + "the signal itself. The approaching train was: %s", train, signal, trainApproaching);

        // Crossing closes every sight zone at once, whatever the count, and unwinds the chain.
        if (sightZoneCount > 0) {
            sightZoneCount = 0;
            signal.removeSimSignalAspectListener(this);
            
            if (signal.hasDistantInfo()) {
                SimRoute outgoingReservedRoute = signal.getOutgoingReservedRoute();
                SimSignal nextSignal = outgoingReservedRoute.getNextSignal(signal);
                logger.debug("{}: Signal {} will no longer extend sight zone to signal {} for train {}", time, signal, nextSignal, train);
                SimSignalKnowledge nextSignalKnowledge = factory.createEntityFor(nextSignal, SimSignalKnowledge.class);
                nextSignalKnowledge.onLeavingSightZone(train, outgoingReservedRoute, time);
            }
        }
        
        // The train keeps its last indication after passing, so getInfoForTrain still answers for
        // it.
        trainBeyond = trainApproaching;
        infoForTrainBeyond = infoForTrainApproaching;
        trainApproaching = null;
        infoForTrainApproaching = null;
        listenerSupportForTrainApproaching.clearListeners();
    }

    public SignalIndication getInfoForTrainApproaching() {
        return infoForTrainApproaching;
    }
    
    public SignalIndication getInfoForTrainBeyond() {
        return infoForTrainBeyond;
    }
    
    @Override
    public boolean isKnownBy(SimTrain train) {
        // Matches by reference identity. A train in a slot whose info is null counts as not
        // knowing the signal.
        return (train == trainApproaching && infoForTrainApproaching != null ||
                train == trainBeyond && infoForTrainBeyond != null);
    }
    
    @Override
    public SignalIndication getInfoForTrain(SimTrain train) {
        // The approaching slot is checked first. A train in neither slot causes
        // IllegalStateException.
        if (train == trainApproaching) {
            return infoForTrainApproaching;
        } else if (train == trainBeyond) {
            return infoForTrainBeyond;
        } else {
            throw new IllegalStateException("Info for signal " + signal + 
                    " requested by an unknown train: " + train);
        }
    }

    @Override
    public String toString() {
        return signal.toString();
    }

    @Override
    public void addSignalIndicationListener(SimSignalKnowledgeIndicationListener listener) {
        // Listeners apply only to the approaching train and are cleared when it is dropped or
        // crosses.
        listenerSupportForTrainApproaching.addListener(listener);
    }

    @Override
    public void addSignalIndicationListener(SimSignalKnowledgeIndicationListener listener, boolean once) {
        listenerSupportForTrainApproaching.addListener(listener, once);
    }

    @Override
    public void removeSignalIndicationListener(SimSignalKnowledgeIndicationListener listener) {
        listenerSupportForTrainApproaching.removeListener(listener);
    }
}
