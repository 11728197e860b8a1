package com.cyrilia.trilogy.undo;

import java.beans.PropertyChangeEvent;

/**
 * Property change events that can be undone and redone.
 */
public final class UndoRedoSupport {

    private UndoRedoSupport() {
    }

    /**
     * A property change that knows how to set the property back to its old value (undo) and again
     * to its new value (redo).
     */
    public static class UndoableEvent extends PropertyChangeEvent {

        private static final long serialVersionUID = 1L;

        /**
         * Not serialized with the event.
         */
        private final transient Runnable undo;
        private final transient Runnable redo;

        public UndoableEvent(Object source, String propertyName, Object oldValue, Object newValue, Runnable undo, Runnable redo) {
            super(source, propertyName, oldValue, newValue);
            this.undo = undo;
            this.redo = redo;
        }

        public void undo() {
            undo.run();
        }

        public void redo() {
            redo.run();
        }
    }

    /**
     * The event as fired by source for its property propertyName, for example a change of a
     * nested object passed on by its owner. An undoable event stays undoable.
     */
    public static PropertyChangeEvent wrap(PropertyChangeEvent evt, Object source, String propertyName) {
        PropertyChangeEvent wrapped;
        if (evt instanceof UndoableEvent) {
            UndoableEvent undoableEvent = (UndoableEvent) evt;
            // The wrapped event runs the original's undo and redo, so undoing either one sets the
            // property the same way.
            wrapped = new UndoableEvent(source, propertyName, evt.getOldValue(), evt.getNewValue(), undoableEvent::undo, undoableEvent::redo);
        } else {
            wrapped = new PropertyChangeEvent(source, propertyName, evt.getOldValue(), evt.getNewValue());
        }
        // The propagation id is carried over, so the wrapped event keeps the original's id.
        wrapped.setPropagationId(evt.getPropagationId());
        return wrapped;
    }
}
