/*
 * Base for signals set through an interlocking rather than automatically: the default aspect is
 * STOP, and the signal opens only when one of its outgoing routes is LOCKED. State changes of
 * outgoing routes arrive through the final stateChanged method. RESERVED is passed to the
 * onOutgoingRouteReserved hook, which subclasses may extend. A station entity is built once at
 * construction when the inherited station is present.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.signalling.RouteEntryAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public abstract class SimControlledSignal extends SimStopSignal {

	/**
	 * Null when the signal has no station, so any use needs a null check.
	 */
	protected final SimStation simStation;

	protected SimControlledSignal(final StopSignal microSignal, final SimInterlocking interlocking,
			final SimEntityFactory factory, final Scheduler scheduler, final SimEventsSink eventsSink) {
		super(microSignal, interlocking, factory, scheduler, eventsSink);
		if (station != null) {
			simStation = factory.createEntityFor(station, SimStation.class);
		} else {
			simStation = null;
		}
	}

	@Override
	protected SignalAspect getDefaultAspect() {
		return getStopAspect();
	}

	@Override
	public boolean keepClosedForInterlockingRules(final SimTrain train) {
		// Only inner signals are exempt from being kept closed under the interlocking rules.
		return !isInnerSignal();
	}

	@Override
	public final void stateChanged(final SimRoute outgoingRoute, final double time, final SimRoute.State oldState,
			final SimRoute.State newState, final SimTrain train) {
		switch (newState) {
			case RESERVED:
				onOutgoingRouteReserved(outgoingRoute, time, train);
				// Reservation alone leaves both the aspect and the active route unchanged.
				break;

			case LOCKED: {
				setActiveRoute(outgoingRoute);

				final SimSignal nextSignal = outgoingRoute.getNextSignal(this);
				final SignalAspect nextSignalAspect = nextSignal.getAspect();

				try {
					final SignalAspect thisSignalAspect = outgoingRoute.calculateSignalAspect(microSignal,
							nextSignalAspect);

					setAspect(thisSignalAspect, outgoingRoute, time);
				} catch (final RuntimeException ex) {
					throw new RuntimeException("Cannot calculate the aspect of signal " + this + ", outgoing route is "
							+ outgoingRoute + " and next signal is " + nextSignal, ex);
				}
				break;
			}

			case CONFLICT:
			case FREE:
			case OCCUPIED:
				// Only the route that opened the signal can close it; for example, with route A
				// active, B turning FREE leaves the aspect as it is.
				if (getActiveRoute() == outgoingRoute) {
					setActiveRoute(null);
					final SignalAspect signalAspect = microSignal.getMainSignallingSystem().getSignalAspect(microSignal,
							null, RouteEntryAspectType.STOP, null);
					setAspect(signalAspect, null, time);
				}
				break;
		}
	}
}
