package com.cyrilia.trilogy.undo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Property change support that also fires undoable changes: the setter passed with a change sets
 * the property back on undo and again on redo.
 */
public class UndoRedoPropertyChangeSupport extends PropertyChangeSupport {

    private static final long serialVersionUID = 1L;

    private final Object source;

    public UndoRedoPropertyChangeSupport(Object sourceBean) {
        super(sourceBean);
        // Kept so that the events below are built with the same source as the superclass uses.
        this.source = sourceBean;
    }

    /**
     * Fires an undoable change; nothing is fired when old and new values are equal.
     */
    public <T> void firePropertyChange(String propertyName, T oldValue, T newValue, Consumer<? super T> setter) {
        // Compared with Objects.equals, so a change from null to null fires nothing. The lambdas
        // capture the values as passed, not copies of them.
        if (!Objects.equals(oldValue, newValue)) {
            firePropertyChange(new UndoRedoSupport.UndoableEvent(source, propertyName, oldValue, newValue,
                    () -> setter.accept(oldValue), () -> setter.accept(newValue)));
        }
    }

    /**
     * Fires an undoable change of the value the property holds for key.
     */
    public <K, T> void firePropertyChange(String propertyName, K key, T oldValue, T newValue, BiConsumer<? super K, ? super T> setter) {
        if (!Objects.equals(oldValue, newValue)) {
            firePropertyChange(new UndoRedoSupport.UndoableEvent(source, propertyName, oldValue, newValue,
                    () -> setter.accept(key, oldValue), () -> setter.accept(key, newValue)));
        }
    }

    /**
     * Fires an undoable change made by an operation on value, such as adding it to or removing it
     * from a collection: undo and redo are the operations that reverse and repeat it.
     */
    public <T> void firePropertyChange(String propertyName, Consumer<? super T> undo, Consumer<? super T> redo, T value) {
        // No equality check: this change is always fired, with null reported as the old value.
        firePropertyChange(new UndoRedoSupport.UndoableEvent(source, propertyName, null, value,
                () -> undo.accept(value), () -> redo.accept(value)));
    }

    /**
     * Fires a change that cannot be undone, even when old and new values are equal (the object
     * held by the property has changed).
     */
    public void fireTransientPropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Listeners are called directly because the superclass's fire methods drop an event whose
        // old and new values are equal and not null.
        PropertyChangeEvent event = new PropertyChangeEvent(source, propertyName, oldValue, newValue);
        for (PropertyChangeListener listener : getPropertyChangeListeners()) {
            if (listener instanceof PropertyChangeListenerProxy) {
                PropertyChangeListenerProxy proxy = (PropertyChangeListenerProxy) listener;
                // A listener registered for a named property gets only that property's events. A
                // null propertyName reaches only the unnamed listeners.
                if (proxy.getPropertyName().equals(propertyName)) {
                    proxy.getListener().propertyChange(event);
                }
            } else {
                // Unnamed listeners get every event.
                listener.propertyChange(event);
            }
        }
    }
}
