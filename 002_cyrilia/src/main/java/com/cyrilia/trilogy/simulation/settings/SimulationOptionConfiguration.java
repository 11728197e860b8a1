/*
 * Holds one named simulation option and its enabled flag, and publishes changes to the flag to
 * registered listeners through an undo-aware change support. Subclasses add their own settings and
 * fire through the same protected support.
 */
package com.cyrilia.trilogy.simulation.settings;

import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;

import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * Configuration of one simulation option: its name and whether it is enabled. Options with more
 * settings extend it.
 */
public class SimulationOptionConfiguration {

    public static final String PROP_ENABLED = "enabled";

    private final String optionName;
    /**
     * False until setEnabled is called.
     */
    private boolean enabled;

    protected transient UndoRedoPropertyChangeSupport propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);

    public SimulationOptionConfiguration(String optionName) {
        this.optionName = optionName;
    }

    public String getOptionName() {
        return optionName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean oldEnabled = this.enabled;
        this.enabled = enabled;
        // Fired after the field is written, so a listener that reads isEnabled sees the new value;
        // the setter itself is handed over along with the old and new values.
        propertyChangeSupport.firePropertyChange(PROP_ENABLED, oldEnabled, enabled, this::setEnabled);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * The transient support is not restored when the object is read back, so it is rebuilt here;
     * listeners registered earlier are not kept.
     */
    public Object readResolve() {
        propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
        return this;
    }

    /**
     * The hash includes the mutable flag, so toggling the flag while the object sits in a
     * hash-based collection leaves it under a stale hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(optionName, enabled);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Needs an exact class match, so a subclass never equals a plain option that has the same
        // name and flag.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final SimulationOptionConfiguration other = (SimulationOptionConfiguration) obj;
        return enabled == other.enabled && Objects.equals(optionName, other.optionName);
    }

}
