/*
 * Creates a StandardSimVertex for each micro Vertex, passing it the SimEntityFactory found in its
 * Lookup context. The no-argument instance has an empty lookup and acts as a sponsor whose
 * createFactorySponsorFor returns a factory bound to a real context.
 */
package com.cyrilia.trilogy.simulator.infrastructure;

import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

import org.openide.util.Lookup;

public class SimVertexFactory extends TypeSafeSimEntityFactory<Vertex, StandardSimVertex> implements ContextAwareSimEntityFactorySponsor {
    private final Lookup context;

    public SimVertexFactory() {
        this(Lookup.EMPTY);
    }

    public SimVertexFactory(Lookup context) {
        super(Vertex.class, StandardSimVertex.class);
        this.context = context;
    }

    @Override
    protected StandardSimVertex createEntityForObj(Vertex obj) {
        // With an empty context the lookup yields null, so the vertex gets no entity factory.
        return new StandardSimVertex(obj, context.lookup(SimEntityFactory.class));
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        return new SimVertexFactory(context);
    }
}
