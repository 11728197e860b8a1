/*
 * Wraps another SimulationSettings and passes every call straight to it, returning its results
 * unchanged. The wrapped instance holds all the state, and this class keeps only the reference, so
 * reads and writes through either object see the same values. Subclasses can override single
 * methods to change their behaviour and inherit plain forwarding for the rest.
 */
package com.cyrilia.trilogy.simulation.settings;

import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;

import java.beans.PropertyChangeListener;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Set;

public class SimulationSettingsDecorator implements SimulationSettings {
    /**
     * Target of every call, never reassigned. No null check is made here, so a null inner fails
     * only when the first method is called, with a NullPointerException.
     */
    private final SimulationSettings inner;

    public SimulationSettingsDecorator(SimulationSettings inner) {
        this.inner = inner;
    }

    @Override
    public LocalDate getStartDate() {
        return inner.getStartDate();
    }

    @Override
    public void setStartDate(LocalDate startDate) {
        inner.setStartDate(startDate);
    }

    @Override
    public LocalTime getStartTime() {
        return inner.getStartTime();
    }

    @Override
    public void setStartTime(LocalTime startTime) {
        inner.setStartTime(startTime);
    }

    @Override
    public Duration getDuration() {
        return inner.getDuration();
    }

    @Override
    public void setDuration(Duration duration) {
        inner.setDuration(duration);
    }

    /**
     * The derived values below are computed by inner from its own state. Overriding getStartDate
     * or getStartTime in a subclass does not change what these return.
     */
    @Override
    public LocalDateTime getReference() {
        return inner.getReference();
    }

    @Override
    public LocalDateTime getStartDateTime() {
        return inner.getStartDateTime();
    }

    @Override
    public LocalDateTime getEndDateTime() {
        return inner.getEndDateTime();
    }

    @Override
    public LocalDate getEndDate() {
        return inner.getEndDate();
    }

    @Override
    public long getStartTimestamp() {
        return inner.getStartTimestamp();
    }

    @Override
    public long getEndTimestamp() {
        return inner.getEndTimestamp();
    }

    @Override
    public MacroSimulationArea getSimulationArea() {
        return inner.getSimulationArea();
    }

    @Override
    public void setSimulationArea(MacroSimulationArea simulationArea) {
        inner.setSimulationArea(simulationArea);
    }

    @Override
    public Set<String> getDisabledTrains() {
        return inner.getDisabledTrains();
    }

    @Override
    public int getDisabledTrainsCount() {
        return inner.getDisabledTrainsCount();
    }

    @Override
    public TrainSettings getSettingsForTrain(Train train) {
        return inner.getSettingsForTrain(train);
    }

    @Override
    public boolean isTrainDisabled(String key) {
        return inner.isTrainDisabled(key);
    }

    @Override
    public boolean setDisabledTrain(String key, boolean disabled) {
        return inner.setDisabledTrain(key, disabled);
    }

    /**
     * Listeners are attached to inner, so removing one must go through an object that forwards to
     * the same inner.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        inner.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        inner.removePropertyChangeListener(listener);
    }

    @Override
    public SimulationOptions getSimulationOptions() {
        return inner.getSimulationOptions();
    }

    /**
     * Validation is entirely inner's, and any errors it records go into the supplied results
     * object.
     */
    @Override
    public boolean validate(ValidationResults validationResults) {
        return inner.validate(validationResults);
    }
}
