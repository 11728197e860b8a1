/*
 * Builds a SimDistantSignal for two-aspect distant signal models, with no interlocking, taking the
 * entity factory, scheduler and events sink from the Lookup held by the instance. No support
 * filter is overridden, so which objects are accepted rests on the base class.
 * createFactorySponsorFor returns a new instance bound to a given Lookup.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.cyrilia.trilogy.micro.model.items.signals.Distant2AspectSignal;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class SimDistant2AspectSignalFactory extends TypeSafeSimEntityFactory<Distant2AspectSignal, SimSignal>
		implements ContextAwareSimEntityFactorySponsor {

	private final Lookup context;

	public SimDistant2AspectSignalFactory() {
		this(Lookup.EMPTY);
	}

	public SimDistant2AspectSignalFactory(final Lookup context) {
		super(Distant2AspectSignal.class, SimSignal.class);
		this.context = context;
	}

	@Override
	public SimEntityFactorySponsor createFactorySponsorFor(final Lookup context) {
		return new SimDistant2AspectSignalFactory(context);
	}

	@Override
	protected SimSignal createEntityForObj(final Distant2AspectSignal obj) {
		// Lookups run on each creation, so the services present in the context at that moment are
		// the ones used.
		final SimEntityFactory factory = context.lookup(SimEntityFactory.class);
		final Scheduler scheduler = context.lookup(Scheduler.class);
		final SimEventsSink eventsSink = context.lookup(SimEventsSink.class);

		// The declared result type is SimSignal, so callers get the general signal type rather
		// than SimDistantSignal.
		final SimDistantSignal distantSignal = new SimDistantSignal(obj, factory, scheduler, eventsSink);

		return distantSignal;
	}
}
