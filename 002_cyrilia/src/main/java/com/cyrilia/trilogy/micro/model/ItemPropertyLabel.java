/*
 * Abstract label that displays a value computed from its owner entity. The value is cached in
 * propertyValue, with initialized recording whether the cache is current. getPropertyValue
 * computes it lazily once the owner is valid. A matching property change from the owner clears the
 * cache and fires PROP_VALUE with null values. setOwner computes the value straight away; if the
 * owner is not yet valid, it either defers a retry to the event thread or shows "???". The owner
 * and the cache are transient, so after deserialization they must be restored through setOwner.
 */
package com.cyrilia.trilogy.micro.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Label showing the value of a property of its owner (e.g. joint kilometrage value).
 */
public abstract class ItemPropertyLabel<T extends LabelledEntity> extends MicroLabel implements PropertyChangeListener {
    /**
     * Transient, so it is not serialized; it is reattached through setOwner.
     */
    protected transient T owner;

    protected transient Object propertyValue;

    public static final String PROP_VALUE = "value";

    /**
     * False means propertyValue is stale or missing and will be recomputed on the next read.
     */
    private transient boolean initialized;

    protected ItemPropertyLabel(MicroModel microModel, T owner) {
        super(microModel, "");
        this.owner = owner;
    }

    /**
     * Copies appearance and the cached value but not the owner or the initialized flag. The copy
     * returns the copied value until it gets a valid owner, then recomputes.
     */
    protected ItemPropertyLabel(ItemPropertyLabel copyFrom) {
        super(copyFrom.getMicroModel(), copyFrom.getName());
        background = copyFrom.background;
        font = copyFrom.font;
        margins = copyFrom.margins;
        opaque = copyFrom.opaque;
        propertyValue = copyFrom.propertyValue;
    }


    /**
     * Only owners that are MicroItems count as a parent; any other LabelledEntity owner gives
     * null.
     */
    @Override
    public MicroItem getParent() {
        return owner instanceof MicroItem ? (MicroItem) owner : null;
    }

    @Override
    public boolean isTopLevel() {
        return false;
    }

    protected abstract Object calculatePropertyValue();

    /**
     * An owner whose id is 0 counts as invalid, and no value is computed for it.
     */
    protected boolean isValidOwner(LabelledEntity owner) {
        return owner.getId() != 0;
    }

    /**
     * With no owner or an invalid one, returns whatever is cached, which may be null or "???", and
     * tries again on the next call.
     */
    public Object getPropertyValue() {
        if (!initialized) {
            if (owner != null && isValidOwner(owner)) {
                this.propertyValue = calculatePropertyValue();
                initialized = true;
            }
        }
        return propertyValue;
    }

    /**
     * Reacts only when the property name matches and the owner is valid. The event carries no
     * values, so listeners must call getPropertyValue to read the new value.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt != null) {
            if (isInterestingPropertyChange(evt.getPropertyName()) && owner != null && isValidOwner(owner)) {
                fireValueChanged();
            }
        }
    }

    protected boolean isInterestingPropertyChange(String propertyName) {
        return getPropertyName().equals(propertyName);
    }

    /**
     * Clearing the cache before firing makes listeners that read getPropertyValue get a freshly
     * computed value.
     */
    protected void fireValueChanged() {
        propertyValue = null;
        initialized = false;
        propertyChangeSupport.firePropertyChange(PROP_VALUE, null, null);
    }

    /**
     * The default throws, so a subclass that overrides neither this method nor
     * isInterestingPropertyChange fails on its first property change event.
     */
    public String getPropertyName() {
        throw new UnsupportedOperationException("please override isInterestingPropertyChange or getPropertyName");
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);
        consumer.accept(owner);
    }

    public T getOwner() {
        return owner;
    }

    /**
     * There are three outcomes. A valid owner is computed immediately. An invalid owner set on the
     * event thread is re-checked in a later event. Any other case shows "???" with initialized
     * false, so getPropertyValue retries later.
     */
    public void setOwner(T owner) {
        this.owner = owner;
        if (this.owner != null) {
            if (isValidOwner(this.owner)) {
                try {
                    propertyValue = calculatePropertyValue();
                    initialized = true;
                } catch (RuntimeException ex) {
                    propertyValue = "???";
                    initialized = false;
                }
            } else if (SwingUtilities.isEventDispatchThread()) {
                // The queued task re-reads this.owner when it runs, so it sees any later setOwner
                // call. It fires PROP_VALUE whether or not the owner has become valid.
                SwingUtilities.invokeLater(() -> {
                    if (isValidOwner(this.owner)) {
                        try {
                            propertyValue = calculatePropertyValue();
                            initialized = true;
                        } catch (RuntimeException ex) {
                            propertyValue = "???";
                            initialized = false;
                        }
                    } else {
                        propertyValue = "???";
                        initialized = false;
                    }
                    propertyChangeSupport.firePropertyChange(PROP_VALUE, null, propertyValue);
                });
            } else {
                propertyValue = "???";
                initialized = false;
            }
        } else {
            propertyValue = "???";
            initialized = false;
        }
    }

    @Override
    public void removeFromParent() {
        if (owner != null) {
            owner.removePropertyLabel(this);
            notifyRemoved();
            owner = null;
        }
    }

    public abstract String getPropertyDisplayName();

    public abstract String getOwnerTypeDisplayName();

    /**
     * Needs an owner; with none set it throws NullPointerException.
     */
    public String getOwnerDisplayName() {
        return owner.getName();
    }
}
