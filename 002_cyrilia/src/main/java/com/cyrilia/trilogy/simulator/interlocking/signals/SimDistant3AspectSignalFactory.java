/*
 * Builds a SimDistantSignal for three-aspect distant signal models, the same simulated class the
 * two-aspect factory uses, with no interlocking. The entity factory, scheduler and events sink
 * come from the Lookup held by the instance. Acceptance of objects rests on the base class, since
 * no support filter is overridden. createFactorySponsorFor returns a new instance bound to a given
 * Lookup.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.cyrilia.trilogy.micro.model.items.signals.Distant3AspectSignal;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class SimDistant3AspectSignalFactory extends TypeSafeSimEntityFactory<Distant3AspectSignal, SimSignal>
		implements ContextAwareSimEntityFactorySponsor {

	private final Lookup context;

	public SimDistant3AspectSignalFactory() {
		this(Lookup.EMPTY);
	}

	public SimDistant3AspectSignalFactory(final Lookup context) {
		super(Distant3AspectSignal.class, SimSignal.class);
		this.context = context;
	}

	@Override
	public SimEntityFactorySponsor createFactorySponsorFor(final Lookup context) {
		return new SimDistant3AspectSignalFactory(context);
	}

	@Override
	protected SimSignal createEntityForObj(final Distant3AspectSignal obj) {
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
