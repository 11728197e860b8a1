/*
 * Drives an automatic stop signal from the states of its outgoing routes alone. With no route
 * event, the default aspect comes from the first outgoing route and that route's next signal, or
 * is STOP when there is no outgoing route. Each route state change then picks the aspect. RESERVED
 * and FREE make the route active. LOCKED and FREE derive a proceed aspect from the next signal's
 * current aspect. CONFLICT and OCCUPIED drop the active route and show STOP. Any state not listed
 * in the switch changes nothing.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.signalling.RouteEntryAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Iterator;

public abstract class SimAutomaticSignal extends SimStopSignal {

	public SimAutomaticSignal(final StopSignal microSignal, final SimInterlocking interlocking,
			final SimEntityFactory factory, final Scheduler scheduler, final SimEventsSink eventsSink) {
		super(microSignal, interlocking, factory, scheduler, eventsSink);
	}

	@Override
	protected SignalAspect getDefaultAspect() {
		SignalAspect defaultAspect;

		// Find any outgoing route: if there's any, this signal takes the
		// aspect the route calculates from the next signal's aspect.
		final Iterator<SimRoute> iterator = outgoingRoutes.iterator();
		if (iterator.hasNext()) {
			final SimRoute outgoingRoute = iterator.next();
			final SimSignal nextSignal = outgoingRoute.getNextSignal(this);

			defaultAspect = outgoingRoute.calculateSignalAspect(microSignal, nextSignal.getAspect());
		} else {
			// If there aren't outgoing routes, show STOP
			defaultAspect = microSignal.getMainSignallingSystem().getSignalAspect(microSignal, null,
					RouteEntryAspectType.STOP, null);
		}

		return defaultAspect;
	}

	@Override
	public void stateChanged(final SimRoute outgoingRoute, final double time, final SimRoute.State oldState,
			final SimRoute.State newState, final SimTrain train) {
		switch (newState) {
			case RESERVED:
				// The reservation hook runs before the route becomes active, so the hook still
				// sees the previous active route.
				onOutgoingRouteReserved(outgoingRoute, time, train);
				setActiveRoute(outgoingRoute);
				break;

			case LOCKED: {
				// The next signal's aspect is read at the moment of the event. LOCKED passes an
				// extra true flag to setAspect that the FREE case does not pass.
				final SignalAspect nextSignalAspect = outgoingRoute.getNextSignal(this).getAspect();

				final SignalAspect proceedAspect = outgoingRoute.calculateSignalAspect(microSignal, nextSignalAspect);

				setAspect(proceedAspect, outgoingRoute, time, true);
				break;
			}

			case FREE: {
				final SignalAspect nextSignalAspect = outgoingRoute.getNextSignal(this).getAspect();

				final SignalAspect proceedAspect = outgoingRoute.calculateSignalAspect(microSignal, nextSignalAspect);

				setAspect(proceedAspect, outgoingRoute, time);

				setActiveRoute(outgoingRoute);
				break;
			}

			// This signal shows STOP when the outgoing route is in conflict or occupied.
			case CONFLICT:
			// Unlike SimControlledSignal, STOP is set whichever route is active, so any outgoing
			// route becoming occupied or conflicting closes this signal.
			case OCCUPIED:
				setActiveRoute(null);
				final SignalAspect stopAspect = microSignal.getMainSignallingSystem().getSignalAspect(microSignal,
						null, RouteEntryAspectType.STOP, null);
				setAspect(stopAspect, null, time);
				break;
		}
	}
}
