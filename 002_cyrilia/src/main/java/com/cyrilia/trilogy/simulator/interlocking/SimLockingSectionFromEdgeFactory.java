/*
 * Resolves an edge to a locking section in two steps. First it finds the edge's train detection
 * section in the Micro model taken from the context. Then it asks the context's SimEntityFactory
 * for that section's locking section, so an edge's section is made through the same factory path
 * as a detection section's.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.TrainDetectionSection;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

import org.openide.util.Lookup;

public class SimLockingSectionFromEdgeFactory extends TypeSafeSimEntityFactory<Edge, SimLockingSection>
		implements ContextAwareSimEntityFactorySponsor {

	private final Lookup context;
	
	public SimLockingSectionFromEdgeFactory() {
		this(Lookup.EMPTY);
	}
	
	public SimLockingSectionFromEdgeFactory(Lookup context) {
		super(Edge.class, SimLockingSection.class);
		this.context = context;
	}

	@Override
	protected SimLockingSection createEntityForObj(Edge obj) {
		
		Micro micro = context.lookup(Micro.class);
		// Needs a Micro in the context; with Lookup.EMPTY the lookup returns null and this call
		// throws NullPointerException.
		TrainDetectionSection trainDetectionSection = micro.getTrainDetectionSection(obj);
		
		return context.lookup(SimEntityFactory.class).createEntityFor(trainDetectionSection, SimLockingSection.class);
	}

	@Override
	public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
		return new SimLockingSectionFromEdgeFactory(context);
	}
	
}
