/*
 * Reserves routes ahead of a train signal by signal, with each granted route handing the request
 * on to the interlocking that owns its target signal, until the reservation evaluator is satisfied
 * or the route's depth limit is hit. A request that cannot be granted now is stored through the
 * subclass's queue hooks, and this interlocking subscribes to the route's state and event
 * listeners. When the route turns FREE or CONFLICT, or reports itself available, a retry is
 * scheduled, and the queued request is executed if it has become possible. Subclasses decide how
 * requests are stored and may defer work through doReservation.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.google.common.base.Verify;
import com.google.common.collect.PeekingIterator;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.events.TrainConflictEvent;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.NextAllocatedRouteSupplier;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSimInterlocking implements SimInterlocking, SimRoute.SimRouteStateListener, SimRoute.SimRouteEventListener {
	
	private static final Logger logger = LoggerFactory.getLogger(AbstractSimInterlocking.class);
	
	private final ListenerSupport<SimInterlockingEventListener> listenerSupport =
			ListenerSupport.createListenerProxy(SimInterlockingEventListener.class);
	
	private final Scheduler scheduler;

	protected AbstractSimInterlocking(final Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	/**
	 * Reserves a route from the next valid signal
	 * to a given train.
	 * 
	 * @param time The current time.
	 * @param train The train requesting the reservation.
	 * @param signal The signal from which the next route should be reserved.
	 * @param lastReservedRoute The last route reserved, or null.
	 * @param ctx Evaluator of reservation invalidation rules
	 * @param currentDepth The current reservation depth.
	 */
	@Override
	public final void reserveRoute(double time, SimTrain train, SimStopSignal signal, SimRoute lastReservedRoute, IncrementalReservationEvaluator ctx, int currentDepth) {
		logger.info("{}: Requested reservation of a route starting from signal {} to train {}. Last reserved route is {}", time, signal, train, lastReservedRoute);
		
		// Stops once the evaluator is satisfied, except when the previous route demands that its
		// successor be reserved together with it; with no previous route, only the evaluator
		// decides.
		if ((lastReservedRoute == null || !lastReservedRoute.isReserveWithNextRoute()) && ctx.isSatisfied()) {
			return;
		}
		
		// If this train already holds a route out of this signal, no new route is taken: the chain
		// simply continues past it unless passing it is inhibited, and either way the method ends.
		for (SimRoute outgoingRoute : signal.getOutgoingRoutes()) {
			if (outgoingRoute.isReservedTo(train)) {

				if (!outgoingRoute.isPassInhibited()) {
					logger.debug("{}: Route {} starting from signal {} already reserved to train {}.", time, outgoingRoute, signal, train);

					SimStopSignal nextSignal = outgoingRoute.getTargetSignal();
					SimInterlocking nextInterlocking = nextSignal.getInterlocking();

					nextInterlocking.reserveRoute(time, train, nextSignal, outgoingRoute, ctx.append(outgoingRoute), currentDepth + 1);
				}
				return;
			}
		}

		// An already queued request for this train is refreshed with the new evaluator and depth
		// instead of creating a second one, so the later retry uses the latest context; that
		// request must start at this same signal.
		ReservationRequest currentReservationRequest = getReservationRequest(time, train);
		
		if (currentReservationRequest != null) {
			Verify.verify(currentReservationRequest.getRoute().getStartingSignal() == signal,
				"Cannot update route reservation request for train %s. Expected %s, found %s", train, 
				currentReservationRequest.getRoute().getStartingSignal(), signal);

			currentReservationRequest.update(ctx, currentDepth);
			return;
		}

		PeekingIterator<SimRoute> nextAllocatedRoutes = 
				train.lookup(NextAllocatedRouteSupplier.class).getNextAllocatedRoutes(time, signal);
		
		// No allocated route beyond this signal means there is nothing to reserve.
		if (!nextAllocatedRoutes.hasNext()) {
			return;
		}

		SimRoute outgoingRoute = nextAllocatedRoutes.next();

		// A new route must begin at the signal where the previous reserved route ends, keeping the
		// reserved chain contiguous.
		Verify.verify(lastReservedRoute == null ||
			outgoingRoute.getStartingSignal() == lastReservedRoute.getTargetSignal(), 
			"Cannot reserve a non adjacent route: %s after %s", outgoingRoute, lastReservedRoute);

		logger.info("{}: Route {} starting from signal {} allocated to train {}", time, outgoingRoute, signal, train);

		// The body runs at the time doReservation passes on, which by default is the current time;
		// since a subclass may run it later, the queue is checked again inside.
		doReservation(time, train, signal, (actualTime) -> {
			ReservationRequest pendingReservationRequest = getReservationRequest(actualTime, train);

			if (pendingReservationRequest != null) {
				Verify.verify(pendingReservationRequest.getRoute().getStartingSignal() == signal,
						"Cannot update route reservation request for train %s. Expected %s, found %s", train,
						pendingReservationRequest.getRoute().getStartingSignal(), signal);

				pendingReservationRequest.update(ctx, currentDepth);
				return ;
			}

			ReservationRequest reservationRequest = new ReservationRequest(
					train, 
					outgoingRoute, 
					signal,
					lastReservedRoute,
					ctx,
					currentDepth);

			// Depth grows by one per chained route; with a reservation depth of 2, calls at depth
			// 0 and 1 may reserve, while depth 2 reserves nothing here.
			if (currentDepth >= outgoingRoute.getReservationDepth()) {
				logger.info("{}: Route {} starting from signal {} won't be reserved to train {} now " +
						"due to reservation depth limit. Queueing the request...", actualTime, outgoingRoute, signal, train);
			} else if (outgoingRoute.canBeReservedTo(actualTime, train, lastReservedRoute, nextAllocatedRoutes)) {
				logger.info("{}: Route {} starting from signal {} will be reserved to train {}.", actualTime, outgoingRoute, signal, train);

				reservationRequest.execute(actualTime);

				routeReservationStarted(actualTime, train, signal, outgoingRoute);
			} else {
				logger.info("{}: Route {} starting from signal {} cannot be reserved to train {} now. Queueing the request...", actualTime, outgoingRoute, signal, train);
				
				// A conflict event is posted through the train's event sink so the refusal is
				// recorded; then the request is queued and this interlocking listens on the route
				// to retry later.
				train.lookup(SimEventsSink.class, s ->
					s.post(new TrainConflictEvent(train, outgoingRoute, actualTime,
						"Route %s not available. Current state: %s (%s)",
						new Object[]{
						outgoingRoute,
						outgoingRoute.getState(),
						outgoingRoute.getExtendedState(train)})));

				enqueueReservationRequest(actualTime, train, signal, outgoingRoute, reservationRequest);
				outgoingRoute.addStateListener(this);
				outgoingRoute.addEventListener(this);
			}
		});
	}

	@Override
	public void cancelPendingRequests(double time, SimTrain train,	SimStopSignal signal) {
		// Pending requests are looked up by train alone; if one exists, it is dropped and the
		// route listeners added when it was queued are removed, so no retry fires for it.
		ReservationRequest reservationRequest = getReservationRequest(time, train);

		if (reservationRequest != null) {
			logger.info("{}: Removing reservation request for route {} and train {} due to cancellation request", time, reservationRequest.route, reservationRequest.train);

			removeReservationRequest(time, reservationRequest);

			reservationRequest.getRoute().removeStateListener(this);
			reservationRequest.getRoute().removeEventListener(this);
		}
	}

	@Override
	public void routeAvailable(SimRoute self, double time, SimTrain train) {
		// An availability event is treated as a FREE state so that it reuses the retry path in
		// stateChanged.
		stateChanged(self, time, SimRoute.State.FREE, SimRoute.State.FREE, train);
	}

	@Override
	public final void stateChanged(SimRoute route, double time, SimRoute.State oldState, SimRoute.State newState, SimTrain train) {
		// Only a route becoming FREE or CONFLICT can unblock a queued request; other transitions
		// are ignored.
		if (newState != SimRoute.State.FREE && newState != SimRoute.State.CONFLICT) {
			return;
		}
		
		logger.info("{}: State changed for route {}, queue will be processed...", time, route);

		// The retry is scheduled rather than run inline, and it looks up the request by route,
		// since the listener callback knows only the route.
		scheduler.schedule(time, train, (actualTime) -> {	
			ReservationRequest reservationRequest = getReservationRequest(actualTime, route);

			if (reservationRequest == null) {
				return;
			}
				
			if (reservationRequest.isSatisfiable(actualTime)) {
				doReservation(actualTime, reservationRequest.getTrain(), reservationRequest.getSignal(), (continuationTime) -> {
					// Satisfiability is checked again because doReservation may defer the
					// continuation, and the route may have been taken in the meantime.
					if (reservationRequest.isSatisfiable(actualTime)) {
						logger.info("{}: Processing reservation request for route {} and train {} ", continuationTime, reservationRequest.route, reservationRequest.train);

						// The request leaves the queue and the listeners are removed before
						// execute, since execute may chain into reserveRoute on this same
						// interlocking, which would otherwise find this stale request for the
						// train and only update it.
						removeReservationRequest(continuationTime, reservationRequest);

						route.removeStateListener(this);
						route.removeEventListener(this);

						reservationRequest.execute(continuationTime);

						routeReservationStarted(continuationTime, reservationRequest.train, reservationRequest.signal, reservationRequest.route);
					}
				});
			}
		});
	}

	/**
	 * The default hook runs the continuation at once with the same time; an override decides when,
	 * and at what time, the continuation runs.
	 */
	protected void doReservation(double time, SimTrain train, SimStopSignal signal, Consumer<Double> continuation) {
		continuation.accept(time);
	}

	protected void routeReservationStarted(double time, SimTrain train, SimStopSignal signal, SimRoute grantedRoute) {
	}

	protected abstract void enqueueReservationRequest(double time, SimTrain train, SimStopSignal signal, SimRoute route, ReservationRequest request);

	protected abstract ReservationRequest getReservationRequest(double time, SimRoute route);
	protected abstract ReservationRequest getReservationRequest(double time, SimTrain train);

	protected abstract void removeReservationRequest(double time, ReservationRequest reservationRequest);
	
	/**
	 * A pending reservation of one route for one train from one signal, remembering the previous
	 * route plus an evaluator and depth that update() replaces while it waits.
	 */
	protected final class ReservationRequest {
		private final SimTrain train;
		private final SimRoute route;
		private final SimStopSignal signal;
		private final SimRoute lastReservedRoute;
		private IncrementalReservationEvaluator ctx;
		private int currentDepth;
		
		public ReservationRequest(
				final SimTrain train,
				final SimRoute route,
				final SimStopSignal signal,
				final SimRoute lastReservedRoute,
				IncrementalReservationEvaluator ctx,
				final int currentDepth) {
			this.train = train;
			this.route = route;
			this.signal = signal;
			this.lastReservedRoute = lastReservedRoute;
			this.ctx = ctx;
			this.currentDepth = currentDepth;
		}
		
		/**
		 * Possible only below the depth limit and while the train's next allocated route from the
		 * signal is still this one; the remaining iterator is passed on so the route can look
		 * further ahead.
		 */
		boolean isSatisfiable(double actualTime) {
			if (currentDepth >= route.getReservationDepth()) {
				return false;
			}
			
			PeekingIterator<SimRoute> nextAllocatedRoutes = 
					train.lookup(NextAllocatedRouteSupplier.class).getNextAllocatedRoutes(actualTime, signal);
			
			Verify.verify(nextAllocatedRoutes.hasNext(), 
					"No routes left to fullfill this reservation request: %s", this);
	
			SimRoute firstRoute = nextAllocatedRoutes.next();
	
			Verify.verify(firstRoute == route, 
					"Route to be reserved has changed while a reservation request is pending: %s. Was %s.", 
					this, firstRoute);
	
			return firstRoute.canBeReservedTo(actualTime, train, lastReservedRoute, nextAllocatedRoutes);
		}
		
		void execute(double time) {
			PeekingIterator<SimRoute> nextAllocatedRoutes = 
					train.lookup(NextAllocatedRouteSupplier.class).getNextAllocatedRoutes(time, signal);
			
			Verify.verify(nextAllocatedRoutes.hasNext(), 
					"No routes left to fullfill this reservation request: %s", this);

			SimRoute firstRoute = nextAllocatedRoutes.next();

			Verify.verify(firstRoute == route, 
					"Route to be reserved has changed while a reservation request is pending: %s", this);

			// The route is reserved first; then the previous route is told its successor is taken,
			// listeners hear routeReserved, and the chain continues at the target signal one level
			// deeper with the evaluator extended by this route.
			route.reserve(time, train, lastReservedRoute, nextAllocatedRoutes);

			if (lastReservedRoute != null) {
				lastReservedRoute.nextRouteReserved(time, route, train);
			}
			
			listenerSupport.getProxy().routeReserved(route, time, train);

			if (!route.isPassInhibited()) {
				SimStopSignal nextSignal = route.getTargetSignal();
				SimInterlocking nextInterlocking = nextSignal.getInterlocking();

				nextInterlocking.reserveRoute(time, train, nextSignal, route, ctx.append(route), currentDepth + 1);
			}
		}

		void update(IncrementalReservationEvaluator ctx, int currentDepth) {
			this.ctx = ctx;
			this.currentDepth = currentDepth;
		}
		
		public SimTrain getTrain() { return train; }
		public SimRoute getRoute() { return route; }
		public SimStopSignal getSignal() {return signal; }
		public SimRoute getLastReservedRoute() { return lastReservedRoute; }
		
		@Override
		public String toString() {
			return String.format("Train %s requested reservation of route %s (%s)",
					train, route, ctx);
		}
	}

	/**
	 * Listeners registered here receive routeReserved through the proxy whenever a request
	 * executes.
	 */
	@Override
	public void addListener(SimInterlockingEventListener listener) {
		listenerSupport.addListener(listener);
	}

	@Override
	public void addListener(SimInterlockingEventListener listener, boolean once) {
		listenerSupport.addListener(listener, once);
	}

	@Override
	public void removeListener(SimInterlockingEventListener listener) {
		listenerSupport.removeListener(listener);
	}
}
