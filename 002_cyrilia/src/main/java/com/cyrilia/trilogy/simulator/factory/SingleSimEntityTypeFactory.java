/*
 * Base for sponsors that build one entity class: a request is accepted when its required type is
 * that class or one of its supertypes and the optional per-source check passes.
 */
package com.cyrilia.trilogy.simulator.factory;

import com.cyrilia.trilogy.simulator.SimEntity;

public abstract class SingleSimEntityTypeFactory<E extends SimEntity> implements SimEntityFactorySponsor, SimEntityFactory {

    private final Class<E> entityClass;

    public SingleSimEntityTypeFactory(Class<E> entityClass) {

        this.entityClass = entityClass;
    }

    @Override
    public final boolean isSupported(Object source, Class<? extends SimEntity> requiredEntityType) {

        // For example, with entityClass a subclass of SimEntity, a request for SimEntity passes
        // while a request for an unrelated subclass fails.
        return requiredEntityType.isAssignableFrom(entityClass) && isSupported(source);
    }

    @Override
    public final <T extends SimEntity> T createEntityFor(Object source, Class<T> targetType) {

        return targetType.cast(createEntityFor(source));
    }

    protected boolean isSupported(Object source) {

        return true;
    }

    protected abstract E createEntityFor(Object source);
}
