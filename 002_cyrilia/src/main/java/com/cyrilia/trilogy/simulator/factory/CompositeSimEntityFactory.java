/*
 * Chains two factories by handing the second one to the first as its fallback supplier, so the
 * second runs only if the first falls back. When no fallback is passed in, the second is asked
 * without one and may throw if it cannot create the entity; with a caller fallback, that supplier
 * runs last. Closing closes the first factory, then the second.
 */
package com.cyrilia.trilogy.simulator.factory;

import com.google.common.base.Supplier;
import com.cyrilia.trilogy.simulator.SimEntity;

public class CompositeSimEntityFactory implements SimEntityFactory.WithFallback {

    private final SimEntityFactory.WithFallback first;
    private final SimEntityFactory.WithFallback second;

    public CompositeSimEntityFactory(SimEntityFactory first, SimEntityFactory second) {

        this.first = SimEntityFactory.WithFallback.wrap(first);
        this.second = SimEntityFactory.WithFallback.wrap(second);
    }

    @Override
    public <T extends SimEntity> T createEntityFor(Object source, Class<T> requiredEntityType) {

        return first.createEntityFor(source, requiredEntityType, () -> second.createEntityFor(source, requiredEntityType));
    }

    @Override
    public <T extends SimEntity> T createEntityFor(Object source, Class<T> requiredEntityType, Supplier<T> orElse) {

        return first.createEntityFor(source, requiredEntityType, () -> second.createEntityFor(source, requiredEntityType, orElse));
    }

    @Override
    public void close() {

        // If this close throws, the second factory is not closed.
        first.close();
        second.close();
    }
}
