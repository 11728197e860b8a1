/*
 * Models an exit signal that also reacts to routes which pass through it without starting there.
 * The constructor turns each passing model route into a SimRoute through the entity factory and
 * registers one shared inner listener on it. Outgoing routes keep the state handling inherited
 * from SimControlledSignal. A passing route that becomes LOCKED takes over the signal and sets its
 * aspect from the next signal. FREE or OCCUPIED on the active route returns the signal to STOP,
 * and CONFLICT does so only when no other passing or outgoing route is LOCKED or RESERVED.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.signals.EndOfRouteBoard;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.signalling.RouteEntryAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A common exit signal is similar to an exit signal, but it also listens to
 * the routes passing through it, so some interaction is required between the
 * involved routes.
 *
 */
public class SimCommonExitSignal extends SimControlledSignal {

	private class CommonExitListener implements SimRoute.SimRouteStateListener {

		@Override
		public void stateChanged(final SimRoute passingRoute, final double time, final SimRoute.State oldState,
				final SimRoute.State newState, final SimTrain train) {
			switch (newState) {
				case LOCKED:
					setActiveRoute(passingRoute);

					// The next signal is resolved relative to the outer signal instance, not the
					// listener.
					final SimSignal nextSignal = passingRoute.getNextSignal(SimCommonExitSignal.this);
					final SignalAspect nextSignalAspect = nextSignal.getAspect();

					try {
						final SignalAspect thisSignalAspect = passingRoute.calculateSignalAspect(microSignal,
								nextSignalAspect);

						setAspect(thisSignalAspect, passingRoute, time);
					} catch (final RuntimeException ex) {
						throw new RuntimeException("Cannot calculate the aspect of signal " + SimCommonExitSignal.this
								+ ", outgoing route is " + passingRoute + " and next signal is " + nextSignal, ex);
					}
					break;

				case FREE:
				case OCCUPIED:
					// Events from a passing route that is not the active one are ignored, so
					// another route's release cannot close the signal.
					if (getActiveRoute() == passingRoute) {
						setActiveRoute(null);
						final SignalAspect signalAspect = microSignal.getMainSignallingSystem().getSignalAspect(
								microSignal, null, RouteEntryAspectType.STOP, null);
						setAspect(signalAspect, null, time);
					}
					break;

				case CONFLICT:
					/*
					 * Set the signal's aspect to stop only if all other
					 * outgoing/passing routes are neither locked nor reserved
					 */
					for (final SimRoute maybeConflictingRoute : passingRoutes) {
						if (maybeConflictingRoute != passingRoute
								&& (maybeConflictingRoute.getState() == SimRoute.State.LOCKED
										|| maybeConflictingRoute.getState() == SimRoute.State.RESERVED)) {
							return;
						}
					}
					for (final SimRoute maybeConflictingRoute : outgoingRoutes) {
						if (maybeConflictingRoute != passingRoute
								&& (maybeConflictingRoute.getState() == SimRoute.State.LOCKED
										|| maybeConflictingRoute.getState() == SimRoute.State.RESERVED)) {
							return;
						}
					}

					/*
					 * No other route (passing or outgoing) is locked or
					 * reserved: set the STOP aspect
					 */
					setActiveRoute(null);
					final SignalAspect signalAspect = microSignal.getMainSignallingSystem().getSignalAspect(microSignal,
							null, RouteEntryAspectType.STOP, null);
					setAspect(signalAspect, null, time);
					break;
			}
		}
	}

	/** Routes which do not have this signal as entry signal */
	protected final Set<SimRoute> passingRoutes;

	/**
	 * One listener instance serves every passing route and tells them apart by the route argument
	 * it receives.
	 */
	private final CommonExitListener commonExitListener;

	public SimCommonExitSignal(final StopSignal microSignal, final SimInterlocking interlocking,
			final SimEntityFactory factory, final Scheduler scheduler, final SimEventsSink eventsSink) {
		super(microSignal, interlocking, factory, scheduler, eventsSink);
		Preconditions.checkArgument(microSignal.getFunction() == SignalFunction.EXIT, "Not an exit signal");

		commonExitListener = new CommonExitListener();
		// LinkedHashSet stores each SimRoute once, in the order the model search found them.
		passingRoutes = new LinkedHashSet<>();
		for (final MicroRoute passingRoute : microSignal.findPassingMicroRoutes(EndOfRouteBoard.class)) {
			final SimRoute simRoute = factory.createEntityFor(passingRoute, SimRoute.class);
			simRoute.addStateListener(commonExitListener);
			passingRoutes.add(simRoute);
		}
	}

	/**
	 * @see
	 * com.cyrilia.trilogy.simulator.interlocking.signals.SimControlledSignal
	 * #
	 * getIncomingOrPassingRoutes()
	 */
	@Override
	public Iterable<SimRoute> getIncomingOrPassingRoutes() {
		// Passing routes come before incoming ones; Iterables.concat returns a live view, so later
		// changes to either set show through.
		return Iterables.concat(passingRoutes, incomingRoutes);
	}

	/**
	 * @see
	 * com.cyrilia.trilogy.simulator.interlocking.signals.SimControlledSignal
	 * #
	 * onOutgoingRouteReserved(com.cyrilia.trilogy.simulator.interlocking.
	 * SimRoute, double,
	 * com.cyrilia.trilogy.simulator.train.SimTrain)
	 */
	@Override
	protected void onOutgoingRouteReserved(final SimRoute outgoingRoute, final double time, final SimTrain train) {
		super.onOutgoingRouteReserved(outgoingRoute, time, train);

		// The superclass hook always runs first; the station is told about the exit route
		// reservation only when a station exists and this signal is not an inner signal.
		if (simStation != null && !isInnerSignal()) {
			simStation.onStationEvent(time, train, SimStation.EventType.EXIT_ROUTE_RESERVED);
		}
	}
}
