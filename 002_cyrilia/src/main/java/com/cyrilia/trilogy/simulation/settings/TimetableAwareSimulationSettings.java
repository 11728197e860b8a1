/*
 * Wraps another SimulationSettings together with a TimetablePeriod. The period adds two read-only
 * values, the lowest and highest start dates, taken from the period's start and end dates. Every
 * SimulationSettings method is passed unchanged to the wrapped settings, which keep all the state.
 * Neither setStartDate nor validate applies these bounds, so callers who want the start date
 * inside the period must read the bounds and check it themselves.
 */
package com.cyrilia.trilogy.simulation.settings;

import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;
import com.cyrilia.trilogy.timetable.TimetablePeriod;

import java.beans.PropertyChangeListener;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Set;

public class TimetableAwareSimulationSettings implements SimulationSettings {

    private final SimulationSettings inner;
    /**
     * Read on every bound request rather than copied, so the bounds always reflect the period's
     * current dates.
     */
    private final TimetablePeriod timetablePeriod;

    public TimetableAwareSimulationSettings(SimulationSettings inner, TimetablePeriod timetablePeriod) {
        this.inner = inner;
        this.timetablePeriod = timetablePeriod;
    }

    /**
     * The lower bound is the period's start date and the upper bound is its end date. Whether they
     * are inclusive is left to the caller.
     */
    public LocalDate getStartDateLowerBound() {
        return timetablePeriod.getStartDate();
    }

    public LocalDate getStartDateUpperBound() {
        return timetablePeriod.getEndDate();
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

    /**
     * The returned objects are built by inner, so they read and write inner's disabled trains
     * rather than going through this wrapper.
     */
    @Override
    public TrainSettings getSettingsForTrain(Train train) {
        return inner.getSettingsForTrain(train);
    }

    @Override
    public boolean isTrainDisabled(String name) {
        return inner.isTrainDisabled(name);
    }

    @Override
    public boolean setDisabledTrain(String name, boolean disabled) {
        return inner.setDisabledTrain(name, disabled);
    }

    @Override
    public SimulationOptions getSimulationOptions() {
        return inner.getSimulationOptions();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        inner.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        inner.removePropertyChangeListener(listener);
    }

    /**
     * Only inner's checks run, so a start date outside the period is not reported.
     */
    @Override
    public boolean validate(ValidationResults validationResults) {
        return inner.validate(validationResults);
    }
}
