package com.cyrilia.trilogy;

public interface ModelEntityReference<T extends ModelEntity> {

    public String getModelUUID();

    public long getEntityId();

    public Class<T> getEntityClass();

    /**
     * Check wether an entity is the one being referenced by this object
     *
     * @param model
     * @param entity
     * @return true if model UUID, entity id and entity class all match
     */
    public default boolean isReferenceOf(UUIDIdentifiable model, ModelEntity entity) {
        // All three must match; the class check is exact, so a subclass instance never counts as
        // the referenced entity.
        return
            model.getUUID().equals(getModelUUID()) &&
            entity.getId() == getEntityId() &&
            entity.getClass().equals(getEntityClass());
    }
    
    public boolean updateDescription(UUIDIdentifiable model, T entity);
}
