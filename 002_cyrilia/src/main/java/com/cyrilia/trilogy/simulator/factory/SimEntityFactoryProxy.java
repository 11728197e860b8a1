/*
 * Late-bound delegate: requests fail with IllegalStateException until a next factory is set, after
 * which both creation overloads and listener-registry queries pass through to it. Replacing the
 * delegate closes the previous one first.
 */
package com.cyrilia.trilogy.simulator.factory;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.SimTypedEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.TypedListenerRegistrySource;

import java.util.Collections;

public class SimEntityFactoryProxy implements SimEntityFactory.WithFallback, TypedListenerRegistrySource {

    private SimEntityFactory.WithFallback nextFactory;

    @Override
    public <T extends SimEntity> T createEntityFor(Object source, Class<T> requiredEntityType) {

        Preconditions.checkState(nextFactory != null, "Next factory not set");

        return nextFactory.createEntityFor(source, requiredEntityType);
    }

    @Override
    public <T extends SimEntity> T createEntityFor(Object source, Class<T> requiredEntityType, Supplier<T> orElse) {

        Preconditions.checkState(nextFactory != null, "Next factory not set");

        return nextFactory.createEntityFor(source, requiredEntityType, orElse);
    }

    public void setNextFactory(SimEntityFactory factory) {

        // Because the old delegate is closed here, a factory set on the proxy belongs to it.
        if (nextFactory != null) {

            nextFactory.close();
        }

        // Plain factories are wrapped so the fallback overload can be forwarded without a check on
        // each call.
        nextFactory = SimEntityFactory.WithFallback.wrap(factory);
    }

    @Override
    public void close() {

        nextFactory.close();
    }

    @Override
    public Iterable<SimTypedEventsListenerRegistry> getTypedListenerRegistries() {

        // The check applies to the wrapped delegate, so a plain factory held through the adapter
        // reports no registries.
        if (nextFactory instanceof TypedListenerRegistrySource) {

            return ((TypedListenerRegistrySource) nextFactory).getTypedListenerRegistries();
        } else {

            return Collections.emptyList();
        }
    }
}
