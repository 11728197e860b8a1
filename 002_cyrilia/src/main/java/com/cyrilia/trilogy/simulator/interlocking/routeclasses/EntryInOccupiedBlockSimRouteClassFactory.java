/*
 * Creates EntryInOccupiedBlockSimRouteClass entities for MicroRouteWithClass objects whose route
 * class is named "entryInOccupiedBlock". The no-argument constructor binds an empty Lookup.
 * createFactorySponsorFor returns a new factory bound to the given context. createEntityForObj
 * then takes the entity factory, scheduler, events sink and driving policies from that context and
 * passes them to the route class constructor.
 */
package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.routeclass.MicroRouteWithClass;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class EntryInOccupiedBlockSimRouteClassFactory
	extends TypeSafeSimEntityFactory<MicroRouteWithClass, SimRouteClass>
	implements ContextAwareSimEntityFactorySponsor {

	private final Lookup context;

	public EntryInOccupiedBlockSimRouteClassFactory() {
		// Lookup.EMPTY returns null for every lookup, so entities built from this instance receive
		// null collaborators.
		this(Lookup.EMPTY);
	}
	public EntryInOccupiedBlockSimRouteClassFactory(Lookup context) {
		super(MicroRouteWithClass.class, SimRouteClass.class);
		this.context = context;
	}

	@Override
	protected boolean isObjSupported(MicroRouteWithClass obj) {
		// Matching uses the exact, case-sensitive name of the route class.
		return obj.getRouteClass().getName().equals("entryInOccupiedBlock");
	}

	@Override
	protected SimRouteClass createEntityForObj(MicroRouteWithClass obj) {
		// Each created entity gets the collaborators from the context this factory was built with.
		SimEntityFactory simEntityFactory = context.lookup(SimEntityFactory.class);
		Scheduler scheduler = context.lookup(Scheduler.class);
		SimEventsSink eventsSink = context.lookup(SimEventsSink.class);
		DrivingPolicies drivingPolicies = context.lookup(DrivingPolicies.class);
		MicroRoute microRoute = obj.getMicroRoute();
		return new EntryInOccupiedBlockSimRouteClass(microRoute, simEntityFactory, scheduler,
													 eventsSink, drivingPolicies);
	}

	@Override
	public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
		return new EntryInOccupiedBlockSimRouteClassFactory(context);
	}
}
