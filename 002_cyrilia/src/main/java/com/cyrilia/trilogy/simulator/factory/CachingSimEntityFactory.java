/*
 * Memoizes entity creation per source object. Each request first looks in a multimap from source
 * to the entities already made for it, and only on a miss asks the wrapped factory, then records
 * what it returned. One source can hold several entities of different types, and a lookup picks
 * the single cached instance of the requested type. Both creation overloads share one path and
 * differ only in which inner overload runs on a miss.
 */
package com.cyrilia.trilogy.simulator.factory;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.SimTypedEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.TypedListenerRegistrySource;

import java.util.Collections;

public class CachingSimEntityFactory implements SimEntityFactory.WithFallback, TypedListenerRegistrySource {

    private final SimEntityFactory.WithFallback inner;
    /**
     * Keys match by the source's equals and hashCode; the entities for each source keep insertion
     * order.
     */
    private final Multimap<Object, SimEntity> cache = MultimapBuilder.hashKeys().arrayListValues().build();

    public CachingSimEntityFactory(SimEntityFactory inner) {

        this.inner = SimEntityFactory.WithFallback.wrap(inner);
    }

    @Override
    public void close() {

        cache.clear();
        inner.close();
    }

    public void clear() {

        cache.clear();
    }

    @Override
    public <T extends SimEntity> T createEntityFor(Object source, Class<T> requiredEntityType) {

        return doCreateEntityFor(source, requiredEntityType, () -> inner.createEntityFor(source, requiredEntityType));
    }

    @Override
    public <T extends SimEntity> T createEntityFor(Object source, Class<T> requiredEntityType, Supplier<T> orElse) {

        return doCreateEntityFor(source, requiredEntityType, () -> inner.createEntityFor(source, requiredEntityType, orElse));
    }

    private <T extends SimEntity> T doCreateEntityFor(Object source, Class<T> requiredEntityType, Supplier<T> orElse) {

        Preconditions.checkArgument(source != null);
        Preconditions.checkArgument(requiredEntityType != null);

        if (cache.containsKey(source)) {

            T result = null;

            for (SimEntity simulationEntity : cache.get(source)) {

                if (requiredEntityType.isInstance(simulationEntity)) {

                    if (result == null) {

                        result = requiredEntityType.cast(simulationEntity);
                    } else {

                        // Asking for a supertype that two cached entities of the same source both
                        // match, for example SimEntity itself, fails here instead of picking one.
                        throw new IllegalStateException("More than one matching SimulationEntity");
                    }
                }
            }

            if (result != null) {

                return result;
            }
        }

        // The entity is recorded only after creation returns, so a request for the same source
        // made from inside that creation finds nothing in the cache.
        T entity = orElse.get();

        cache.put(source, entity);

        return entity;
    }

    @Override
    public Iterable<SimTypedEventsListenerRegistry> getTypedListenerRegistries() {

        if (inner instanceof TypedListenerRegistrySource) {

            return ((TypedListenerRegistrySource) inner).getTypedListenerRegistries();
        } else {

            return Collections.emptyList();
        }
    }
}
