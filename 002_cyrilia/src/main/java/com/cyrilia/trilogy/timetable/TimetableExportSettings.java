/*
 * Holds the parameters for exporting a timetable as an unchangeable value: a start date, a start
 * time of day, a duration and a simulation area. The constructor stores them as given, and each
 * getter returns its field unchanged.
 */
package com.cyrilia.trilogy.timetable;

import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;

public class TimetableExportSettings {

    protected final LocalDate startDate;
    protected final LocalTime startTime;
    protected final Duration duration;
    protected final MacroSimulationArea simulationArea;

    /**
     * No argument is checked, so a null passes straight through to the matching getter.
     */
    public TimetableExportSettings(LocalDate startDate, LocalTime startTime, Duration duration, MacroSimulationArea simulationArea) {
        this.startDate = startDate;
        this.startTime = startTime;
        this.duration = duration;
        this.simulationArea = simulationArea;
    }
    
    public LocalDate getStartDate() {
        return startDate;
    }
    
    public LocalTime getStartTime() {
        return startTime;
    }
    
    public Duration getDuration() {
        return duration;
    }
    
    public MacroSimulationArea getSimulationArea() {
        return simulationArea;
    }
}
