package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.google.common.collect.PeekingIterator;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlap;
import com.cyrilia.trilogy.micro.model.routeclass.AbstractDelayedRouteClassConfiguration;
import com.cyrilia.trilogy.micro.model.routeclass.DelayedRouteProceedTrigger;
import com.cyrilia.trilogy.micro.model.routeclass.RouteClass;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.regulations.signalling.RouteEntryAspectType;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.events.TrainNoticeEvent;
import com.cyrilia.trilogy.simulator.events.TrainWarningEvent;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimReleaseSection;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks, per train, the entry aspect this route class shows while it is allocated to that train.
 * stepUpRequested is one flag shared by all trains, so a step-up already scheduled for any train
 * makes forceReleaseAhead skip the delay for the next one.
 */
public abstract class AbstractDelayedSimRouteClass<T extends AbstractDelayedRouteClassConfiguration> extends AbstractSimRouteClass<T> {
	private final Map<SimTrain,RouteEntryAspectType> currentEntryAspectType = new HashMap<>();
	private final Map<SimTrain,SimRouteEventListener> delayedProceedEventListeners = new HashMap<>();
	private boolean stepUpRequested = false;
	
	protected AbstractDelayedSimRouteClass(RouteClass<T> routeClass, MicroRoute route, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink) {
		super(routeClass, route, factory, scheduler, eventsSink);
	}
	
	protected AbstractDelayedSimRouteClass(RouteClass<T> routeClass, MicroRoute route, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink, DrivingPolicies drivingPolicies) {
		super(routeClass, route, factory, scheduler, eventsSink, drivingPolicies);
	}
	
	protected AbstractDelayedSimRouteClass(RouteClass<T> routeClass, MicroRoute route, MicroRouteOverlap overlap, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink,
			DrivingPolicies drivingPolicies) {
		super(routeClass, route, overlap, factory, scheduler, eventsSink, drivingPolicies);
	}
	
	@Override
	public void routeAllocated(double time, SimRoute previousRoute, SimTrain train) {
		// A train that is standing at a signal, or that has no previous route, gets the stepped-up
		// aspect at once. The delay only applies to a train that is still moving towards this
		// route.
		if (previousRoute == null || previousRoute.getTargetSignal().isStoppedAtSignal(train)) {
			// No previous route or the train is stopped at the target signal of the previous route.
			// Use the default logic
			currentEntryAspectType.put(train, getSteppedUpAspectType());
			
		} else if (previousRoute.isReserveWithNextRoute() && previousRoute.getStartingSignal().isStoppedAtSignal(train)) {
			// Train is stopped at the starting signal of a previous route reserved together with this one.
			currentEntryAspectType.put(train, getSteppedUpAspectType());
			
		} else {
			// We need to differentiate delayed proceed configurations.
			// - Triggered by producing a train event.
			// - Triggered by reaching a distance from a position along the route.
			// - No delay configured. Routes behaves as regular, non-delayed, routes.
			AbstractDelayedRouteClassConfiguration delayedRouteClassConfiguration = getRouteClassConfiguration();
			if (delayedRouteClassConfiguration.isTriggeredByTrainEvent()) {
				// Set entry signal and route lights to DELAYED
				currentEntryAspectType.put(train, RouteEntryAspectType.DELAYED);
				// Register a listener on the route to capture the trigger point for the delay configured
				DelayedRouteEventListener eventListener = new DelayedRouteEventListener(train);
				delayedProceedEventListeners.put(train, eventListener);
				// The listener goes on the previous route, because the trigger events (release
				// groups, stop at target signal) come from the route the train is still running
				// on. routeDeallocated removes it from that same route.
				previousRoute.addEventListener(eventListener);
			} else if (delayedRouteClassConfiguration.isTriggeredByDistance()) {
				// Distance-triggered routes only record DELAYED here. The step-up comes from a
				// stepUp call made elsewhere when the train reaches the configured distance.
				currentEntryAspectType.put(train, RouteEntryAspectType.DELAYED);
			} else {
				// No delay. Use the default logic
				currentEntryAspectType.put(train, getSteppedUpAspectType());
			}
		}
	}
	
	@Override
	protected void doReserve(double time, SimTrain train, SimRoute previousRoute, PeekingIterator<SimRoute> nextroutes) {
		super.doReserve(time, train, previousRoute, nextroutes);
	}
	
	@Override
	public void routeDeallocated(double time, SimRoute previousRoute, SimTrain train) {
		// Remove listener if this is a delayed train event-triggered delayed proceed route class.
		if (previousRoute != null && delayedProceedEventListeners.containsKey(train)) {
			final SimRouteEventListener eventListener = delayedProceedEventListeners.get(train);
			previousRoute.removeEventListener(eventListener);
			delayedProceedEventListeners.remove(train);
		}
		currentEntryAspectType.remove(train); // Clear remembered signals state for this train.
		stepUpRequested = false;
	}
	
	@Override
	public void forceReleaseAhead(double time, SimTrain train, SimRoute previousRoute) {
		super.forceReleaseAhead(time, train, previousRoute);
		
		// If this is the first route, use the default behaviour.
		if (previousRoute == null) {
			currentEntryAspectType.put(train, getSteppedUpAspectType());
			return;
		}
		
		// If there is an already requested step up or this route class has no trigger configured, step up
		// the signals immediately.
		AbstractDelayedRouteClassConfiguration delayedRouteClassConfiguration = getRouteClassConfiguration();
		// If a step-up is already pending, delaying again would leave DELAYED recorded with
		// nothing left to lift it. Because stepUp returns early while the flag is set, no new
		// step-up would be scheduled.
		if (stepUpRequested || delayedRouteClassConfiguration.isNotTriggered()) {
			currentEntryAspectType.put(train, getSteppedUpAspectType());
			return;
			}
		
		// If we get here, we're talking about a route class with a trigger point.
		// We need to differentiate delayed proceed configurations.
		// - Triggered by producing a train event.
		// - Otherwise, triggered by reaching a distance from a position along the route.
		// Set entry signal and route lights to DELAYED
		if (delayedRouteClassConfiguration.isTriggeredByTrainEvent()) {
			currentEntryAspectType.put(train, RouteEntryAspectType.DELAYED);
			// Register a listener on the route to capture the trigger point for the delay configured
			DelayedRouteEventListener eventListener = new DelayedRouteEventListener(train);
			delayedProceedEventListeners.put(train, eventListener);
			previousRoute.addEventListener(eventListener);
		} else {
			currentEntryAspectType.put(train, RouteEntryAspectType.DELAYED);
		}
	}
	
	@Override
	public void occupy(double time, SimTrain train) {
		super.occupy(time, train);
		// Once the train occupies the route, its remembered aspect is dropped. A doStepUp that is
		// still scheduled will then find null instead of DELAYED and do nothing.
		currentEntryAspectType.remove(train);
		stepUpRequested = false;
	}
	
	/**
	 * Steps up the route class, activating any feature needed to 'show proceed aspect' on itself
	 * and potentially, on the entry signal. This method is called once a valid point
	 * of interest was reached by the driver.
	 * 
	 * @param time The time at which the train passed from the trigger point.
	 * @param train The train to step up the route for.
	 */
	public void stepUp(double time, SimTrain train) {
		// Guards keep stepUp idempotent. Several triggers, or repeated calls, schedule at most one
		// doStepUp, and only while this train's aspect is still DELAYED.
		if (stepUpRequested) {
			return;
		}
		if (currentEntryAspectType.get(train) != RouteEntryAspectType.DELAYED) {
			return;
		}
		
		// Generate a notice...
		train.lookup(SimEventsSink.class, t -> t.post(new TrainNoticeEvent(train, time, "Trigger point for delayed proceed at route %s reached.", getName())));
		
		// Then schedule a call for doStepUp(double)
		int actualProceedDelay = getActualProceedDelay();
		// The delay is added in the scheduler's time units. For example, a trigger at time 100
		// with a delay of 30 runs doStepUp at 130, and a null delay runs it at 100.
		scheduler.schedule(time + actualProceedDelay, train, actualTime -> doStepUp(actualTime, train));
		// The flag is set after scheduling and stays set until the route is deallocated or
		// occupied.
		stepUpRequested = true;
	}
	
	/**
	 * This method will perform the step up of the route to 'show proceed aspect'. The specific
	 * element(s) that should show this aspect depend on the route class.
	 * 
	 * @param actualTime The time at which the action is actually performed.
	 */
	protected void doStepUp(double actualTime, SimTrain train) {
		// Gets the requested aspect
		RouteEntryAspectType aspectType = currentEntryAspectType.get(train);
		if (aspectType != RouteEntryAspectType.DELAYED) {
			// Already stepped up or no longer tracked for this train
			return;
		}
		
		// What happens if the route has already been occupied?
		State state = getState();
		// There is no step-up if this train already holds the route as occupied. The aspect stays
		// DELAYED until occupy or deallocation removes it.
		if (state == State.OCCUPIED && isLockedBy(train)) {
			return; // The train already occupies this route. No point in stepping up
		}
		
		// Otherwise, proceed with stepping up aspect(s) relevant to this route class.
		currentEntryAspectType.put(train, getSteppedUpAspectType());
		
		// changeState is called with the unchanged current state so that the new aspect is applied
		// to the route and its signals.
		changeState(actualTime, state, train);
	}
	
	/**
	 * Configure what aspect type the entry signal should show when this route class is stepped up.
	 * 
	 * @return the stepped-up entry aspect type
	 */
	protected RouteEntryAspectType getSteppedUpAspectType() {
		return RouteEntryAspectType.PROCEED;
	}
	
	/**
	 * A missing proceed delay counts as 0, so the step-up is scheduled at the trigger time itself.
	 */
	private int getActualProceedDelay() {
		Integer proceedDelay = getRouteClassConfiguration().getProceedDelay();
		return proceedDelay == null ? 0 : proceedDelay.intValue();
	}
	
	@Override
	protected RouteEntryAspectType getCurrentEntryAspectType() {
		// Without an entry for the current owner, the route reports DELAYED. This also covers an
		// unowned route.
		return currentEntryAspectType.containsKey(owner) ? currentEntryAspectType.get(owner) : RouteEntryAspectType.DELAYED;
	}
	
	/**
	 * This is a one-shot listener for a single train. Whichever matching event fires first
	 * unregisters it, removes it from the map and calls stepUp.
	 */
	private class DelayedRouteEventListener implements SimRouteEventListener {
		private final SimTrain train;
		
		public DelayedRouteEventListener(SimTrain train) {
			this.train = train;
		}
		
		@Override
		public void firstReleaseGroupFreed(SimRoute self, SimReleaseSection releaseSection, double time, SimTrain train) {
			// Events for other trains are ignored because a route can emit events for any train
			// running on it.
			if (this.train != train) {
				return;
			}
			
			AbstractDelayedRouteClassConfiguration classConfiguration = getRouteClassConfiguration();
			DelayedRouteProceedTrigger proceedTrigger = classConfiguration.getProceedTrigger();
			if (proceedTrigger == DelayedRouteProceedTrigger.FIRST_RELEASE_GROUP) {
				self.removeEventListener(this);
				delayedProceedEventListeners.remove(train);
				stepUp(time, train);
			}
		}
		
		@Override
		public void lastReleaseGroupOccupied(SimRoute self, SimReleaseSection releaseSection, double time, SimTrain train) {
			if (this.train != train) {
				return;
			}
			
			AbstractDelayedRouteClassConfiguration classConfiguration = getRouteClassConfiguration();
			DelayedRouteProceedTrigger proceedTrigger = classConfiguration.getProceedTrigger();
			if (proceedTrigger == DelayedRouteProceedTrigger.LAST_RELEASE_GROUP) {
				self.removeEventListener(this);
				delayedProceedEventListeners.remove(train);
				stepUp(time, train);
			}
		}
		
		@Override
		public void trainStoppedAtTargetSignal(SimRoute self, double time, SimTrain train) {
			if (this.train != train) {
				return;
			}

			AbstractDelayedRouteClassConfiguration classConfiguration = getRouteClassConfiguration();
			DelayedRouteProceedTrigger proceedTrigger = classConfiguration.getProceedTrigger();
			if (proceedTrigger != DelayedRouteProceedTrigger.TRAIN_STOP) {
				// Stopping at the target signal always steps up, even when the configured trigger
				// is something else. In that case a warning is posted so that the missed trigger
				// point can be seen.
				train.lookup(SimEventsSink.class, t -> t.post(new TrainWarningEvent(train, time, "Trigger point for delayed proceed at route %s not reached, but the train has already stopped at the entry signal.", self)));
			}
			
			self.removeEventListener(this);
			delayedProceedEventListeners.remove(train);
			stepUp(time, train);
		}
	}
}
