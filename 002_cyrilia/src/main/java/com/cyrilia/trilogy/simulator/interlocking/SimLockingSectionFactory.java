/*
 * Builds a simulated locking section for each train detection section. It picks the station-track
 * variant when the section belongs to a macro station track and the plain reference-counting
 * variant otherwise. The events sink and entity factory come from the Lookup context this instance
 * was built with, and createFactorySponsorFor yields a new factory bound to a given context.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.micro.TrainDetectionSection;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

import org.openide.util.Lookup;

public class SimLockingSectionFactory extends TypeSafeSimEntityFactory<TrainDetectionSection, SimLockingSection>
		implements ContextAwareSimEntityFactorySponsor {

	private final Lookup context;
	
	/**
	 * Lookup.EMPTY returns null for every lookup, so sections made by this instance get a null
	 * events sink and a null factory.
	 */
	public SimLockingSectionFactory() { this(Lookup.EMPTY); }
	
	public SimLockingSectionFactory(Lookup context) {
		super(TrainDetectionSection.class, SimLockingSection.class);
		this.context = context;
	}
	
	@Override
	protected SimLockingSection createEntityForObj(TrainDetectionSection obj) {
		SimEventsSink eventsSink = context.lookup(SimEventsSink.class);
		SimEntityFactory factory = context.lookup(SimEntityFactory.class);
		//Create the locking section
		if (obj.getMacroStationTrack() != null) {
			return new StationTrackRefCountingSimLockingSection(obj, eventsSink, factory);
		} else {
			return new RefCountingSimLockingSection(obj, eventsSink, factory);
		}
	}

	@Override
	public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
		return new SimLockingSectionFactory(context);
	}
	
}
