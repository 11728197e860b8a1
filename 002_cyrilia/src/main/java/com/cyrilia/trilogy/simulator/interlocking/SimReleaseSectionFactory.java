/*
 * Creates a StandardSimReleaseSection for each micro route release group and gives it the
 * SimEntityFactory and Scheduler found in the Lookup context. The no-argument constructor binds
 * the empty lookup, and createFactorySponsorFor returns a copy bound to a given context.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.micro.model.MicroRouteReleaseGroup;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class SimReleaseSectionFactory extends TypeSafeSimEntityFactory<MicroRouteReleaseGroup, SimReleaseSection>
		implements ContextAwareSimEntityFactorySponsor {

	private final Lookup context;
	
	public SimReleaseSectionFactory() { this(Lookup.EMPTY); }
	
	public SimReleaseSectionFactory(Lookup context) {
		super(MicroRouteReleaseGroup.class, SimReleaseSection.class);
		this.context = context;
	}

	@Override
	protected SimReleaseSection createEntityForObj(MicroRouteReleaseGroup obj) {
		// Both lookups return null on Lookup.EMPTY, and the section is then built with those
		// nulls, since nothing here checks them.
		SimEntityFactory simEntityFactory = context.lookup(SimEntityFactory.class);
		Scheduler scheduler = context.lookup(Scheduler.class);
		return new StandardSimReleaseSection(obj, simEntityFactory, scheduler);
	}

	@Override
	public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
		return new SimReleaseSectionFactory(context);
	}
	
}
