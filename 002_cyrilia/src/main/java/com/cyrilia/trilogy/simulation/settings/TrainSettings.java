/*
 * Gives one train's enabled flag as a view over the owner's disabled-train set, looked up by the
 * train key. Listeners on this object are notified whenever setEnabled is called.
 */
package com.cyrilia.trilogy.simulation.settings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class TrainSettings {
    private final String trainKey;
    private final SimulationSettings owner;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public TrainSettings(String trainKey, SimulationSettings owner) {
        this.trainKey = trainKey;
        this.owner = owner;
    }

    public boolean isEnabled() {
        return !owner.isTrainDisabled(trainKey);
    }

    public void setEnabled(boolean enabled) {
        owner.setDisabledTrain(trainKey, !enabled);
        // The old value is taken as the opposite of the new one, so listeners get an enabled event
        // on every call, even when the owner's set did not change.
        propertyChangeSupport.firePropertyChange("enabled", !enabled, enabled);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}
