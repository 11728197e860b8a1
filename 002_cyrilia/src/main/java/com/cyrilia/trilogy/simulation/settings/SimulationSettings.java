/*
 * Contract for a simulation's time window, area, disabled trains and options, with change
 * notification. The default methods derive date-times and second offsets from start date, start
 * time and duration, each returning null or 0 when a part it needs is missing.
 */
package com.cyrilia.trilogy.simulation.settings;

import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.ValidableTrait;
import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;

import java.beans.PropertyChangeListener;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Set;

public interface SimulationSettings extends ValidableTrait {

    public static final String MIME_TYPE = "text/sim-settings+xml";

    public static final String PROP_SIMULATION_AREA = "simulationArea";

    public static final String PROP_SIMULATION_OPTIONS = "simulationOptions";

    public static final String PROP_DISABLED_TRAINS = "disabledTrains";

    public static final String PROP_DISABLED_TRAINS_COUNT = "disabledTrainsCount";

    LocalDate getStartDate();

    void setStartDate(LocalDate startDate);

    LocalTime getStartTime();

    void setStartTime(LocalTime startTime);

    Duration getDuration();

    void setDuration(Duration duration);

    /**
     * Midnight of the start date; both timestamps below are seconds counted from it.
     */
    default LocalDateTime getReference() {
        if (getStartDate() == null) {
            return null;
        } else {
            return getStartDate().atStartOfDay();
        }
    }

    default LocalDateTime getStartDateTime() {
        if (getStartDate() == null || getStartTime() == null) {
            return null;
        } else {
            return LocalDateTime.of(getStartDate(), getStartTime());
        }
    }

    default LocalDateTime getEndDateTime() {
        if (getStartDate() == null || getStartTime() == null || getDuration() == null) {
            return null;
        } else {
            return LocalDateTime.of(getStartDate(), getStartTime()).plus(getDuration());
        }
    }

    default LocalDate getEndDate() {
        if (getEndDateTime() == null) {
            return null;
        } else {
            return getEndDateTime().toLocalDate();
        }
    }

    default long getStartTimestamp() {
        if (getReference() == null || getStartDateTime() == null) {
            return 0;
        } else {
            // E.g. a start time of 06:30 gives 23400 seconds; a missing start date or time also
            // gives 0, the same value as a start exactly at midnight.
            return Duration.between(getReference(), getStartDateTime()).getSeconds();
        }
    }

    default long getEndTimestamp() {
        if (getReference() == null || getEndDateTime() == null) {
            return 0;
        } else {
            // E.g. a start at 22:00 with a four-hour duration gives 93600, more than one day,
            // since the reference stays at the start date's midnight; getEndDate then returns the
            // following day.
            return Duration.between(getReference(), getEndDateTime()).getSeconds();
        }
    }

    MacroSimulationArea getSimulationArea();

    void setSimulationArea(MacroSimulationArea simulationArea);

    Set<String> getDisabledTrains();

    int getDisabledTrainsCount();

    TrainSettings getSettingsForTrain(Train train);

    boolean isTrainDisabled(String name);

    boolean setDisabledTrain(String name, boolean disabled);

    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(PropertyChangeListener listener);

    public SimulationOptions getSimulationOptions();

}
