/*
 * Base reference to a micro-model entity, identified by the model UUID and the entity id. It
 * matches either the model itself, by UUID, or a model entity with the same id in a model with the
 * same UUID, and builds a string key from both values. Equality needs the exact same runtime
 * class, so references of different subclasses with equal ids stay distinct.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.UUIDIdentifiable;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroModelEntity;

import java.util.Objects;

import org.netbeans.api.annotations.common.NonNull;

public abstract class SimulationModelEntityReference implements SimulationEntityReference {

    protected final String modelUUID;
    protected final long entityId;

    protected SimulationModelEntityReference(UUIDIdentifiable model, ModelEntity entity) {
        // The entity's class is passed on, but the delegate constructor does not keep it.
        this(model.getUUID(), entity.getId(), entity.getClass());
    }

    protected SimulationModelEntityReference(String modelUUID, long entityId, Class entityClass) {
        // Lancio la NullPointerException se il modelUUID è null
        this.modelUUID = Objects.requireNonNull(modelUUID);
        this.entityId = entityId;
    }

    @Override
    public boolean matches(Object obj) {
        // A model matches on UUID alone, so every entity reference in that model matches the
        // model.
        if (obj instanceof MicroModel) {
            return this.modelUUID.equals(((MicroModel) obj).getUUID());
        } else if (obj instanceof MicroModelEntity) {
            MicroModelEntity microModelEntity = (MicroModelEntity) obj;
            // Comparing ids first skips the model lookup when they differ.
            return this.entityId == microModelEntity.getId()
                    && this.modelUUID.equals(microModelEntity.getMicroModel().getUUID());
        }
        return false;
    }

    @NonNull
    public String getModelUUID() {
        return modelUUID;
    }

    public long getEntityId() {
        return entityId;
    }

    @Override
    public String getKey() {
        // For example model UUID abc and id 7 give modelentity_abc_7.
        return "modelentity_" + this.modelUUID + "_" + this.entityId;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 59 * hash + Objects.hashCode(this.modelUUID);
        hash = 59 * hash + (int) (this.entityId ^ (this.entityId >>> 32));
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SimulationModelEntityReference other = (SimulationModelEntityReference) obj;
        if (this.entityId != other.entityId) {
            return false;
        }
        if (!Objects.equals(this.modelUUID, other.modelUUID)) {
            return false;
        }
        return true;
    }

}
