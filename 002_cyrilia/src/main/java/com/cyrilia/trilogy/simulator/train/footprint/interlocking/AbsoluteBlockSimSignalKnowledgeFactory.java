/*
 * Builds an AbsoluteBlockSimSignalKnowledge for each SimSignal, taking the entity factory and
 * scheduler from a Lookup context. createFactorySponsorFor returns a new instance bound to the
 * given context, and the no-argument constructor binds to Lookup.EMPTY.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class AbsoluteBlockSimSignalKnowledgeFactory
        extends TypeSafeSimEntityFactory<SimSignal, SimSignalKnowledge>
        implements ContextAwareSimEntityFactorySponsor {
    
    private final Lookup context;
    
    public AbsoluteBlockSimSignalKnowledgeFactory() {
        this(Lookup.EMPTY);
    }
    
    public AbsoluteBlockSimSignalKnowledgeFactory(Lookup context) {
        super(SimSignal.class, SimSignalKnowledge.class);
        this.context = context;
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        return new AbsoluteBlockSimSignalKnowledgeFactory(context);
    }

    @Override
    protected SimSignalKnowledge createEntityForObj(SimSignal obj) {
        // Both services are looked up again for each created entity. The knowledge uses the
        // factory to reach neighbouring signals' knowledge.
        SimEntityFactory factory = context.lookup(SimEntityFactory.class);
        Scheduler scheduler = context.lookup(Scheduler.class);
        return new AbsoluteBlockSimSignalKnowledge(obj, factory, scheduler);
    }
}
