/*
 * Creates a NonLockingSimRouteOverlap for each supported MicroRouteOverlap, taking the
 * SimEntityFactory and Scheduler from its Lookup context. createFactorySponsorFor returns a new
 * instance bound to the given context, while the no-argument constructor binds Lookup.EMPTY.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.micro.model.MicroRouteOverlap;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapPath;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapType;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class NonLockingSimRouteOverlapFactory extends TypeSafeSimEntityFactory<MicroRouteOverlap, SimRouteOverlap> implements 
    ContextAwareSimEntityFactorySponsor
{
    private final Lookup context;

    public NonLockingSimRouteOverlapFactory() {
        this(Lookup.EMPTY);
    }

    public NonLockingSimRouteOverlapFactory(Lookup context) {
        super(MicroRouteOverlap.class, SimRouteOverlap.class);
        this.context = context;
    }

    @Override
    protected boolean isObjSupported(MicroRouteOverlap obj) {
        // Only non-locking overlaps with at least one path qualify, which keeps the get(0) in
        // createEntityForObj from failing on an empty list.
        return obj.getType() == MicroRouteOverlapType.NON_LOCKING && !obj.getPaths().isEmpty();
    }
    
    @Override
    protected SimRouteOverlap createEntityForObj(MicroRouteOverlap obj) {
        SimEntityFactory simEntityFactory = context.lookup(SimEntityFactory.class);
        Scheduler scheduler = context.lookup(Scheduler.class);
        // Only the first path is turned into the simulated overlap; any further paths are not
        // used.
        return new NonLockingSimRouteOverlap(obj.getPaths().get(0), simEntityFactory, scheduler);
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        return new NonLockingSimRouteOverlapFactory(context);
    }
}
