/*
 * Builds SimBlockSignal entities for model stop signals whose control is AUTOMATIC, each with its
 * own new AutomaticBlockInterlocking. The services each signal needs (entity factory, scheduler
 * and events sink) come from the Lookup held by the instance. createFactorySponsorFor returns a
 * new instance bound to a given Lookup, while the no-argument constructor binds Lookup.EMPTY.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.signalling.SignalControl;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.AutomaticBlockInterlocking;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimBlockSignalFactory extends TypeSafeSimEntityFactory<StopSignal, SimBlockSignal>
		implements ContextAwareSimEntityFactorySponsor {

	private final Logger logger = LoggerFactory.getLogger(SimBlockSignalFactory.class);

	private final Lookup context;

	public SimBlockSignalFactory() {
		this(Lookup.EMPTY);
	}

	public SimBlockSignalFactory(final Lookup context) {
		super(StopSignal.class, SimBlockSignal.class);
		this.context = context;
	}

	@Override
	public SimEntityFactorySponsor createFactorySponsorFor(final Lookup context) {
		return new SimBlockSignalFactory(context);
	}

	@Override
	protected boolean isObjSupported(final StopSignal obj) {
		// Only the control kind is tested here; the SimBlockSignal constructor separately requires
		// the BLOCK function and throws if it is missing.
		return obj.getControl() == SignalControl.AUTOMATIC;
	}

	@Override
	protected SimBlockSignal createEntityForObj(final StopSignal obj) {
		// Services are fetched from the context on every call rather than cached, so each call
		// uses whatever the context holds at that moment.
		final SimEntityFactory factory = context.lookup(SimEntityFactory.class);
		final Scheduler scheduler = context.lookup(Scheduler.class);
		final SimEventsSink eventsSink = context.lookup(SimEventsSink.class);

		// Each signal gets a fresh interlocking of its own, built on the looked-up scheduler.
		final SimBlockSignal stopSignal = new SimBlockSignal(obj, new AutomaticBlockInterlocking(scheduler), factory,
				scheduler, eventsSink);

		return stopSignal;
	}
}
