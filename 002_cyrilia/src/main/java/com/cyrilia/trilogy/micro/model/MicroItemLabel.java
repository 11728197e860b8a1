/*
 * Property label whose value is taken from its owner's name, and which reports the name property
 * as the one it shows.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.ModelEntity;

/**
 * Label showing the name of its owner.
 */
public class MicroItemLabel extends ItemPropertyLabel<LabelledEntity> {

    public MicroItemLabel(MicroModel microModel, LabelledEntity owner) {
        super(microModel, owner);
    }

    public MicroItemLabel(MicroItemLabel copyFrom) {
        super(copyFrom);
    }

    @Override
    protected Object calculatePropertyValue() {
        return owner.getName();
    }

    @Override
    public String getPropertyName() {
        return MicroItem.PROP_NAME;
    }

    @Override
    public String getPropertyDisplayName() {
        return Bundle.name_DN();
    }

    @Override
    public String getOwnerTypeDisplayName() {
        // Model entities give their own entity type; other owners fall back to their simple class
        // name.
        return owner instanceof ModelEntity ? ((ModelEntity) owner).getEntityType() : owner.getClass().getSimpleName();
    }
}
