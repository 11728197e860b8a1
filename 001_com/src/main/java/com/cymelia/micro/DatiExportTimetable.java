/*
 * Immutable holder of a timetable export's settings: the constructor takes all four values once,
 * and the getters only return them.
 */
package com.cymelia.micro;

import com.cymelia.ot.AreaSimulazione;

import java.util.Date;

/**
 * Settings of an exported timetable: start date and hour, duration in hours and simulation area.
 */
public class DatiExportTimetable {

    /**
     * Stored as passed and returned by getSelectedDate without a copy, so a caller that later
     * changes this Date changes it here too.
     */
    private final Date selectedDate;
    private final int startHour;
    private final int duration;
    private final AreaSimulazione simArea;

    public DatiExportTimetable(Date selectedDate, int startHour, int duration, AreaSimulazione simArea) {
        this.selectedDate = selectedDate;
        this.startHour = startHour;
        this.duration = duration;
        this.simArea = simArea;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getDuration() {
        return duration;
    }

    public AreaSimulazione getSimArea() {
        return simArea;
    }
}
