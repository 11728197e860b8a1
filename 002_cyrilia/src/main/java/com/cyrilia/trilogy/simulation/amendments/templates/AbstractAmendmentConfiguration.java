/*
 * Base for amendment configurations: it keeps an undo-aware change support and forwards listener
 * registration to it, and subclasses fire their property changes through the protected field.
 */
package com.cyrilia.trilogy.simulation.amendments.templates;

import com.cyrilia.trilogy.simulation.amendments.AmendmentConfiguration;
import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;

import java.beans.PropertyChangeListener;

/**
 * Base of the amendment configurations: holds the change support through which their setters
 * publish property changes.
 */
public abstract class AbstractAmendmentConfiguration implements AmendmentConfiguration {

    protected transient UndoRedoPropertyChangeSupport propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * The transient support is not restored when the object is read back, so a fresh one is built
     * here; listeners added before saving are lost and must register again.
     */
    public Object readResolve() {
        propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
        return this;
    }

}
