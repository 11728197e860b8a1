/*
 * Builds a StandardSimEdge for each micro Edge, taking the events sink and entity factory from a
 * Lookup context. The no-argument instance holds an empty lookup and serves as a sponsor;
 * createFactorySponsorFor returns a factory bound to the real context.
 */
package com.cyrilia.trilogy.simulator.infrastructure;

import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

import org.openide.util.Lookup;

public class SimEdgeFactory extends TypeSafeSimEntityFactory<Edge, SimEdge> implements ContextAwareSimEntityFactorySponsor {
    private final Lookup context;

    public SimEdgeFactory() {
        this(Lookup.EMPTY);
    }

    public SimEdgeFactory(Lookup context) {
        super(Edge.class, SimEdge.class);
        this.context = context;
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        return new SimEdgeFactory(context);
    }

    @Override
    protected SimEdge createEntityForObj(Edge obj) {
        Micro micro = context.lookup(Micro.class);
        // With an empty context this lookup returns null, which StandardSimEdge rejects with an
        // IllegalArgumentException.
        SimEventsSink parentEventsSink = context.lookup(SimEventsSink.class);
        SimEntityFactory factory = context.lookup(SimEntityFactory.class);
        return new StandardSimEdge(obj, parentEventsSink, factory);

    }
}
