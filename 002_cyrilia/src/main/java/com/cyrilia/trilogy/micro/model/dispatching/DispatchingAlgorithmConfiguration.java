/*
 * Base settings of a station dispatching algorithm: it keeps the algorithm name and an enabled
 * flag, and fires undo-aware property changes when the flag is set. Subclasses add their own
 * options and may override isAlternateTrackAware.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;

import java.beans.PropertyChangeListener;

/**
 * The settings of one dispatching algorithm of a station. Subclasses need a constructor taking
 * the algorithm name.
 */
public class DispatchingAlgorithmConfiguration {

    public static final String PROP_ENABLED = "enabled";

    private final String algorithmName;

    /**
     * Stays false until it is set, including when read from a file that omits it.
     */
    private boolean enabled;

    protected transient UndoRedoPropertyChangeSupport propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);

    public DispatchingAlgorithmConfiguration(String algorithmName) {
        this.algorithmName = algorithmName;
    }

    public Object readResolve() {
        // The change support is transient, so XML reading leaves it null; it is rebuilt here
        // before any listener can be added.
        propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
        return this;
    }

    public String getAlgorithmName() {
        return algorithmName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean oldEnabled = this.enabled;
        this.enabled = enabled;
        // The setter is handed to the undo-aware support along with both values.
        propertyChangeSupport.firePropertyChange(PROP_ENABLED, oldEnabled, enabled, this::setEnabled);
    }

    /**
     * Whether the algorithm may send trains to alternate tracks of the station.
     */
    public boolean isAlternateTrackAware() {
        return false;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}
