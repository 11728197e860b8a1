/*
 * Holds the simulation's start date, start time, duration, simulation area, set of disabled train
 * keys and option set as plain mutable fields. Setters store values as given with no checks, and
 * validate later reports which of the three time fields are still null. Per-train enable flags
 * live only in the disabledTrains set, which TrainSettings objects read and write through
 * isTrainDisabled and setDisabledTrain. Property listeners are handed on to the option set, so
 * only option changes are announced.
 */
package com.cyrilia.trilogy.simulation.settings;

import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;

import java.beans.PropertyChangeListener;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Set;
import java.util.TreeSet;

public class SimulationSettingsModel implements SimulationSettings {
    private LocalDate startDate;
    private LocalTime startTime;
    private Duration duration;
    /**
     * Sorted set of train keys, where a key present means the train is disabled. TreeSet keeps
     * keys ordered and throws NullPointerException for a null key.
     */
    private Set<String> disabledTrains = new TreeSet<String>();
    private MacroSimulationArea simulationArea;
    private SimulationOptions simulationOptions = SimulationOptions.forNewProject();

    public SimulationSettingsModel() {
    }

    @Override
    public LocalDate getStartDate() {
        return startDate;
    }

    @Override
    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    @Override
    public LocalTime getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(LocalTime startTime) {
        this.startTime = startTime;
    }

    @Override
    public Duration getDuration() {
        return duration;
    }

    @Override
    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    @Override
    public SimulationOptions getSimulationOptions() {
        return simulationOptions;
    }

    /**
     * Called by the deserializer after loading. XStream fills fields without running initializers,
     * so a file that lacks these entries leaves both fields null, and they are reset to their
     * defaults here. Returns this same object.
     */
    public Object readResolve() {
        if (this.disabledTrains == null) {
            this.disabledTrains = new TreeSet<String>();
        }

        if (this.simulationOptions == null) {
            this.simulationOptions = SimulationOptions.forNewProject();
        }
        return this;
    }

    @Override
    public MacroSimulationArea getSimulationArea() {
        return simulationArea;
    }

    @Override
    public void setSimulationArea(MacroSimulationArea simulationArea) {
        this.simulationArea = simulationArea;
    }

    @Override
    public Set<String> getDisabledTrains() {
        // Returns the live set, so changes made through it alter the model directly.
        return disabledTrains;
    }

    @Override
    public int getDisabledTrainsCount() {
        return disabledTrains.size();
    }

    @Override
    public boolean isTrainDisabled(String trainNumber) {
        return disabledTrains.contains(trainNumber);
    }

    @Override
    public boolean setDisabledTrain(String trainNumber, boolean disabled) {
        // Returns whether the set changed. Disabling key A twice gives true then false, and
        // enabling a key that was never disabled gives false.
        if (disabled) return disabledTrains.add(trainNumber);
        return disabledTrains.remove(trainNumber);
    }

    @Override
    public TrainSettings getSettingsForTrain(Train train) {
        // Builds a fresh TrainSettings on each call. Two calls for the same train share their
        // state through this model but keep separate listener lists.
        return new TrainSettings(train.getKey(), this);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Only the option set carries listeners, so setting dates, duration, area or disabled
        // trains fires no event.
        simulationOptions.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        simulationOptions.removePropertyChangeListener(listener);
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        if (startDate == null)
            validationResults.addField("startDate", "Start date is missing");
        if (startTime == null)
            validationResults.addField("startTime", "Start time is missing");
        if (duration == null)
            validationResults.addField("duration", "Duration is missing");

        // The result comes from the shared results object, so entries added before this call can
        // also make it false. With only startTime null, a single startTime error is added here.
        return validationResults.isValid();
    }

    @Override
    public String toString() {
        return "SimulationSettingsModel{" +
                "startDate=" + startDate +
                ", startTime=" + startTime +
                ", duration=" + duration +
                ", disabledTrains=" + disabledTrains +
                ", simulationArea=" + simulationArea +
                ", simulationOptions=" + simulationOptions +
                '}';
    }
}
