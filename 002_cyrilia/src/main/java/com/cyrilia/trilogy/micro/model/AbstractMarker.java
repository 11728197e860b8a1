/*
 * Base for items attached to a labelled owner instead of the model's top level. The owner serves
 * as parent when it is a MicroItem, is passed to related-object visitors, and is detached on
 * removal.
 */
package com.cyrilia.trilogy.micro.model;

import java.beans.PropertyChangeEvent;
import java.util.function.Consumer;

import org.netbeans.api.annotations.common.NonNull;

public class AbstractMarker<T extends LabelledEntity> extends MicroItem {

    /**
     * Transient, so Java serialization leaves it out. It is null after removeFromParent.
     */
    protected transient T owner;

    protected AbstractMarker(@NonNull MicroModel microModel, T owner) {
        super(microModel);
        this.owner = owner;
    }

    public T getOwner() {
        return owner;
    }

    public void setOwner(T owner) {
        this.owner = owner;
    }

    @Override
    public MicroItem getParent() {
        return owner instanceof MicroItem ? (MicroItem) owner : null;
    }

    @Override
    public boolean isTopLevel() {
        return false;
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);
        consumer.accept(owner);
    }

    @Override
    public void removeFromParent() {
        // Calling this on an unowned marker does nothing, and the owner is cleared after
        // notifyRemoved, so repeated calls are no-ops.
        if (owner != null) {
            owner.removeMarker(this);
            notifyRemoved();
            owner = null;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

    }

}
