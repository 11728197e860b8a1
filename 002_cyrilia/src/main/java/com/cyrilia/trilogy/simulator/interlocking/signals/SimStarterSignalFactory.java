/*
 * Builds simulation signal entities for StarterSignal model objects, registered through the
 * type-safe factory base with StarterSignal as input class and SimSignal as output class. The
 * no-argument instance holds an empty Lookup. createFactorySponsorFor returns a copy bound to a
 * given context, and that context supplies the SimEntityFactory, Scheduler and SimEventsSink
 * passed to each created SimDistantSignal.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.cyrilia.trilogy.micro.model.items.signals.StarterSignal;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class SimStarterSignalFactory extends
        TypeSafeSimEntityFactory<StarterSignal, SimSignal> implements
        ContextAwareSimEntityFactorySponsor {

    private final Lookup context;

    public SimStarterSignalFactory() {
        this(Lookup.EMPTY);
    }

    public SimStarterSignalFactory(Lookup context) {
        super(StarterSignal.class, SimSignal.class);
        this.context = context;
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        return new SimStarterSignalFactory(context);
    }


    @Override
    protected SimSignal createEntityForObj(StarterSignal obj) {
        // The collaborators are looked up again on every call; with the empty default Lookup each
        // lookup returns null.
        SimEntityFactory factory = context.lookup(SimEntityFactory.class);
        Scheduler scheduler = context.lookup(Scheduler.class);
        SimEventsSink eventsSink = context.lookup(SimEventsSink.class);
        return new SimDistantSignal(obj, factory, scheduler, eventsSink);
    }


}
