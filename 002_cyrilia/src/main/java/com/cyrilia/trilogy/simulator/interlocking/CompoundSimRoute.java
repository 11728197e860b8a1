package com.cyrilia.trilogy.simulator.interlocking;

import com.google.common.base.Verify;
import com.google.common.collect.PeekingIterator;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A route that is reserved only if the route after it is free, can be assigned under fleeting, or
 * will be waited for.
 */
public class CompoundSimRoute extends StandardSimRoute {
    
    private static final Logger logger = LoggerFactory.getLogger(CompoundSimRoute.class);
    
    public CompoundSimRoute(MicroRoute route, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink) {
        super(route, factory, scheduler, eventsSink);
    }
    
    public CompoundSimRoute(MicroRoute route, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink,
            DrivingPolicies drivingPolicies) {
        super(route, factory, scheduler, eventsSink, drivingPolicies);
    }
    
    /**
     * May assign the next route, or register a listener on it, as a side effect of the check.
     */
    @Override
    public boolean canBeReservedTo(final double time, final SimTrain train,
            final SimRoute previousRoute, PeekingIterator<SimRoute> nextRoutes) {
        // A route already held by this train counts as reservable, so the checks below are
        // skipped.
        if (super.isReservedTo(train)) {
            return true;
        }
        
        if (!super.canBeReservedTo(time, train, previousRoute, nextRoutes)) {
            return false;
        }
        
        // With no following route only the base checks apply.
        if (!nextRoutes.hasNext()) {
            return true;
        }
        
        // Consumes one element of nextRoutes; the same iterator is then handed to the next route,
        // which checks the routes beyond it.
        final SimRoute nextRoute = nextRoutes.next();
        Verify.verify(nextRoute != this);
        
        if (nextRoute.isReservedTo(train)) {
            return true;
        }
        
        // Read before the recursive call below, which may advance the iterator further.
        final boolean lastRoute = !nextRoutes.hasNext();
        
        if (nextRoute.canBeReservedTo(time, train, this, nextRoutes)) {
            logger.info("{}: Route {} can be reserved for train {}, next route {} is also available", time, this, train, nextRoute);
            return true;
        }
        
        // the next route is not free, but...
        if (route.isAllowFleeting()
                // (we are in fleeting mode) and
                && canNextRouteBeAssigned(nextRoute, time, train, lastRoute)
                // (the next route can be assigned)
        ) {
            logger.info("{}: Route {} can be reserved for train {}, next route {} can be assigned and fleeting is enabled",
                    time, this, train, nextRoute);
            // Assigning the next route now keeps it for this train while this route is reserved.
            nextRoute.assign(time, train);
            return true;
        }
        
        // we cannot assign the next route, but
        // it may become available in the future if another simulation process
        // changes the next route's state.
        logger.info("{}: Route {} can't be reserved for train {}, next route {} is not available. Waiting for the next route to be FREE",
                time, this, train, nextRoute);
        // Captured so the anonymous listener can refer to this route; inside it, this is the
        // listener.
        final CompoundSimRoute currentRoute = this;
        // The listener is added with true and re-adds itself until this route is FREE, so it keeps
        // waiting across several state changes of the next route.
        nextRoute.addStateListener(new SimRouteStateListener() {
            @Override
            public void stateChanged(SimRoute nextRoute, double eventTime, State oldState, State newState, SimTrain train) {
                if (currentRoute.hasState(State.FREE)) {
                    // Re-signal FREE on this route so that pending reservation requests are processed again.
                    logger.info("{}: Processing pending reservation requests for route {}", eventTime, nextRoute, currentRoute);
                    // Firing FREE again makes waiting reservation requests be evaluated again.
                    changeState(eventTime, State.FREE);
                } else {
                    // Keep listening to the next route until this route is FREE
                    nextRoute.addStateListener(this, true);
                }
            }
        }, true);
        
        return false;
    }
    
    /**
     * Busy next routes count only when another route follows them; a CONFLICT state counts only
     * when it is not with incompatible routes.
     */
    protected boolean canNextRouteBeAssigned(SimRoute nextRoute, double time, SimTrain train, boolean lastRoute) {
        if (!nextRoute.canBeAssignedTo(train)) {
            return false;
        } else if (nextRoute.getState() == State.LOCKED
                || nextRoute.getState() == State.RESERVED
                || nextRoute.getState() == State.OCCUPIED) {
            // List may be long, but they're all allowed states... let's have them explicitly in the list above
            return !lastRoute && nextRoute.hasNextRoute(time); // TODO remove the dependency of this function from a time instant
        } else if (nextRoute.getState() == State.CONFLICT && !nextRoute.isInConflictWithIncompatibleRoutes()) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public String getExtendedState(SimTrain askingTrain) {
        // A FREE compound route that the caller still finds blocked is held up by its forward
        // route, so that is reported.
        if (this.getState() == State.FREE) {
            return "Forward route unavailable";
        }
        String extendedState = super.getExtendedState(askingTrain);
        // The generic conflict text is swapped for the forward-route message.
        if ("Unknown conflict".equals(extendedState)) {
            return "Forward route unavailable";
        } else {
            return extendedState;
        }
    }
    
}
