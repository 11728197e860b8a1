/*
 * Builds a SimpleInterlocking for each macro station. It first asks the context's SimEntityFactory
 * for that station's dispatcher and then wires in the context's Scheduler. The no-argument
 * constructor uses the empty lookup, and createFactorySponsorFor returns a factory bound to the
 * supplied context.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcher;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class SimpleInterlockingFactory extends TypeSafeSimEntityFactory<MacroStation, SimInterlocking>
		implements ContextAwareSimEntityFactorySponsor {

	private final Lookup context;
	
	public SimpleInterlockingFactory() {
		this(Lookup.EMPTY);
	}
	
	public SimpleInterlockingFactory(Lookup context) {
		super(MacroStation.class, SimInterlocking.class);
		this.context = context;
	}
	
	@Override
	protected SimInterlocking createEntityForObj(MacroStation obj) {
		SimEntityFactory factory = context.lookup(SimEntityFactory.class);
		Scheduler scheduler = context.lookup(Scheduler.class);
		// The dispatcher comes from the same entity factory, so whichever sponsor maps
		// MacroStation to SimStationDispatcher decides it. With Lookup.EMPTY the factory is null
		// and this call throws NullPointerException.
		SimStationDispatcher dispatcher = factory.createEntityFor(obj, SimStationDispatcher.class);
		return new SimpleInterlocking(obj, dispatcher, scheduler);
	}

	@Override
	public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
		return new SimpleInterlockingFactory(context);
	}
	
}
