/*
 * Finds a model entity from its model UUID, entity class and id. The default overload unpacks a
 * reference into those three values and delegates to the abstract method.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.ModelEntityReference;

public interface ReferenceResolver {

    default <T extends ModelEntity> T resolveReference(ModelEntityReference<T> reference) {
        try {
            return resolveReference(reference.getModelUUID(), reference.getEntityClass(), reference.getEntityId());
        } catch (IllegalArgumentException ex) {
            // A failed lookup is rethrown as a new IllegalArgumentException whose message names
            // the whole reference.
            throw new IllegalArgumentException("cannot resolve ModelEntityReference " + reference);
        }
    }

    <T extends ModelEntity> T resolveReference(String modelUUID, Class<T> entityClass, long entityId);

}
