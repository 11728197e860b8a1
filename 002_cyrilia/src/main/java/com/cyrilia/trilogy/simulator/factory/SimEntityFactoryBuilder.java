/*
 * Collects context lookups and event sinks, then assembles the factory chain: a caching front, a
 * proxy, event notification, initialization and a sponsor selector over the combined context. The
 * caching factory is also placed first in that context so sponsors can create nested entities
 * through the same cache, and initializers found there run once the chain is complete.
 */
package com.cyrilia.trilogy.simulator.factory;

import com.cyrilia.trilogy.simulator.CompositeSimEventsSink;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.SimpleProxyLookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public class SimEntityFactoryBuilder {

    private final List<Lookup> lookups = new ArrayList<>();

    /**
     * Starts as a sink that ignores events; each withEvents call combines the current sink with
     * the new one in a CompositeSimEventsSink.
     */
    private SimEventsSink eventsSink = e -> {
    };

    public static SimEntityFactoryBuilder simEntityFactoryBuilder() {

        return new SimEntityFactoryBuilder();
    }

    public SimEntityFactoryBuilder withContext(Lookup lookup) {

        lookups.add(lookup);
        return this;
    }

    public SimEntityFactoryBuilder withContext(Object... context) {

        lookups.add(Lookups.fixed(context));
        return this;
    }

    public SimEntityFactoryBuilder withContext(Collection<?> context) {

        lookups.add(Lookups.fixed(context.toArray()));
        return this;
    }

    public SimEntityFactoryBuilder withEvents(SimEventsSink eventsSink) {

        if (this.eventsSink == null) {

            this.eventsSink = eventsSink;
        } else {

            this.eventsSink = new CompositeSimEventsSink(this.eventsSink, eventsSink);
        }

        return this;
    }

    public SimEntityFactory create() {

        // The proxy lets the caching factory exist before the chain it delegates to, while that
        // chain needs the caching factory in its context.
        SimEntityFactoryProxy factoryProxy = new SimEntityFactoryProxy();

        SimEntityFactory
                cachingSimulationEntityFactory
                = new CachingSimEntityFactory(factoryProxy);

        List<Lookup> innerLookups = new ArrayList<>();

        innerLookups.add(Lookups.fixed(cachingSimulationEntityFactory));
        innerLookups.addAll(lookups);

        Lookup lookup = new SimpleProxyLookup(innerLookups);

        SimEntityFactory
                inner
                = new ContextAwareSimEntityFactorySelector(lookup);

        inner = new InitializingSimEntityFactory(inner);

        inner = new ListenableSimEntityFactory(inner, eventsSink);

        // Must come before the initializers run, because any creation through the caching factory
        // fails the proxy's state check until this is set.
        factoryProxy.setNextFactory(inner);

        for (SimEntityFactoryInitializer initializer : lookup.lookupAll(SimEntityFactoryInitializer.class)) {

            initializer.initialize(cachingSimulationEntityFactory, lookup);
        }

        return cachingSimulationEntityFactory;
    }
}
