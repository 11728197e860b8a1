/*
 * Identifies a model entity by model UUID plus numeric id, and carries a readable description that
 * can be refreshed from the live model and entity. Equality and hash use only the UUID and id, and
 * equals accepts any ModelEntityReference, so the description never affects identity. Both methods
 * are final, so subclasses cannot change this rule.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.ModelEntityReference;
import com.cyrilia.trilogy.UUIDIdentifiable;

import java.util.Objects;

public abstract class AbstractModelEntityReference<T extends ModelEntity> implements ModelEntityReference<T> {

    private final String modelUUID;

    private final long entityId;

    /**
     * The only mutable field, and it changes only through updateDescription.
     */
    private String description;

    public AbstractModelEntityReference(String modelUUID, long entityId) {
        this.modelUUID = modelUUID;
        this.entityId = entityId;
        // Without names at hand, the text is just UUID and id, for example "abc/42".
        this.description = String.format("%s/%d", modelUUID, entityId);
    }

    public AbstractModelEntityReference(UUIDIdentifiable model, T entity) {
        this.modelUUID = model.getUUID();
        this.entityId = entity.getId();
        // Model "Depot" with entity "S1" and id 42 gives "Depot/S1 (42)".
        this.description = String.format("%s/%s (%d)", model.getName(), entity.getName(), entity.getId());
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean updateDescription(UUIDIdentifiable model, T entity) {
        // Refuses a model or entity other than the one referenced, throwing
        // IllegalArgumentException without a message.
        if (!modelUUID.equals(model.getUUID())) {
            throw new IllegalArgumentException();
        }
        if (entityId != entity.getId()) {
            throw new IllegalArgumentException();
        }
        String oldDescription = description;
        description = String.format("%s/%s (%d)", model.getName(), entity.getName(), entity.getId());
        // Returns true only when the description text actually changed.
        return oldDescription == null || !oldDescription.equals(description);
    }

    @Override
    public String getModelUUID() {
        return modelUUID;
    }

    @Override
    public long getEntityId() {
        return entityId;
    }

    @Override
    public abstract Class<T> getEntityClass();

    @Override
    public final int hashCode() {
        int hash = 7;
        hash = 73 * hash + Objects.hashCode(this.modelUUID);
        // Folds the 64-bit id into an int by xoring its high and low halves, the same result as
        // Long.hashCode.
        hash = 73 * hash + (int) (this.entityId ^ (this.entityId >>> 32));
        return hash;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ModelEntityReference)) {
            return false;
        }
        // Compares through interface getters, so the concrete class of the other reference does
        // not matter.
        ModelEntityReference other = (ModelEntityReference) obj;
        if (entityId != other.getEntityId()) {
            return false;
        }
        if (!Objects.equals(this.modelUUID, other.getModelUUID())) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return description;
    }
}
