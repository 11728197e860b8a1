/*
 * Wraps a lazily loaded SimulationSettings model and forwards every read and write to it, adding
 * change events and deferred saving on top. getModel loads the model on first use and subscribes
 * this object to it, so changes made on the model itself are re-fired to this object's listeners
 * and also trigger a save. Each setter writes through to the model, fires its own event and calls
 * requestSave, which queues at most one saveModel call on the Swing event thread at a time.
 * notifyExternalChange drops the cached model so the next access reloads it.
 */
package com.cyrilia.trilogy.simulation.settings;

import com.cyrilia.trilogy.Refreshr;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Set;

import javax.swing.SwingUtilities;

public abstract class AbstractSimulationSettings implements SimulationSettings, PropertyChangeListener {

    private SimulationSettings simulationSettings;

    /**
     * Loads on the first call and again after notifyExternalChange; subscribing here is what
     * routes the model's own events into propertyChange.
     */
    protected final SimulationSettings getModel() {
        if (simulationSettings == null) {
            simulationSettings = loadModel();
            simulationSettings.addPropertyChangeListener(this);
        }
        return simulationSettings;
    }

    protected abstract SimulationSettings loadModel();

    protected abstract void saveModel();

    @Override
    public LocalDate getStartDate() {
        return getModel().getStartDate();
    }

    @Override
    public void setStartDate(LocalDate startDate) {
        getModel().setStartDate(startDate);
        // Old and new values are both null, so PropertyChangeSupport always fires this event and
        // listeners must re-read the value through the getter.
        propertyChangeSupport.firePropertyChange("startDate", null, null);
        requestSave();
    }

    @Override
    public LocalTime getStartTime() {
        return getModel().getStartTime();
    }

    @Override
    public void setStartTime(LocalTime startTime) {
        getModel().setStartTime(startTime);
        propertyChangeSupport.firePropertyChange("startTime", null, null);
        requestSave();
    }

    @Override
    public Duration getDuration() {
        return getModel().getDuration();
    }

    @Override
    public void setDuration(Duration duration) {
        getModel().setDuration(duration);
        propertyChangeSupport.firePropertyChange("duration", null, null);
        requestSave();
    }

    @Override
    public MacroSimulationArea getSimulationArea() {
        return getModel().getSimulationArea();
    }

    @Override
    public void setSimulationArea(MacroSimulationArea simulationArea) {
        getModel().setSimulationArea(simulationArea);
        propertyChangeSupport.firePropertyChange(PROP_SIMULATION_AREA, null, null);
        requestSave();
    }

    @Override
    public SimulationOptions getSimulationOptions() {
        return getModel().getSimulationOptions();
    }
    
    @Override
    public Set<String> getDisabledTrains() {
        return getModel().getDisabledTrains();
    }

    @Override
    public int getDisabledTrainsCount() {
        return getDisabledTrains().size();
    }

    @Override
    public boolean isTrainDisabled(String name) {
        return getModel().isTrainDisabled(name);
    }

    @Override
    public boolean setDisabledTrain(String name, boolean disabled) {
        // The refresh and the save are requested even when the model reports that nothing changed.
        boolean changed = getModel().setDisabledTrain(name, disabled);
        refreshr.requestRefresh();
        requestSave();
        return changed;
    }

    /**
     * Built with refreshTrainSettings as its callback, which fires both disabled-train properties.
     */
    private transient Refreshr refreshr = new Refreshr(this::refreshTrainSettings);
    
    private void refreshTrainSettings() {
        propertyChangeSupport.firePropertyChange(PROP_DISABLED_TRAINS, null, null);
        propertyChangeSupport.firePropertyChange(PROP_DISABLED_TRAINS_COUNT, null, null);
    }

    @Override
    public TrainSettings getSettingsForTrain(Train train) {
        // Returns a new wrapper on each call, keyed by the train's key and bound to this object
        // rather than to the underlying model.
        return new TrainSettings(train.getKey(), this);
    }

    /**
     * True from the first requestSave until the queued save has run, so further requests in
     * between are folded into that one save; e.g. setStartDate then setDuration in one
     * event-thread task lead to a single saveModel call.
     */
    private boolean saveRequested;

    private void requestSave() {
        if (!saveRequested) {
            saveRequested = true;
            SwingUtilities.invokeLater(this::saveModelInternal);
        }
    }

    private void saveModelInternal() {
        saveModel();
        saveRequested = false;
    }


    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // A change raised on the model is saved and passed on with its original source and
        // property name.
        requestSave();
        propertyChangeSupport.firePropertyChange(evt);
    }

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    
    protected void notifyExternalChange() {
        // The reload is lazy: nothing is read until some getter or setter next calls getModel.
        this.simulationSettings = null;
    }
    
    @Override
    public boolean validate(ValidationResults validationResults) {
        return getModel().validate(validationResults);
    }

}
