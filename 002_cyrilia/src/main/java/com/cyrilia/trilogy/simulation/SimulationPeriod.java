/*
 * Represents a simulation time window: dates taken from the timetable period, plus a start time
 * and end time of day. The end passed to the constructor is exclusive and is stored as the last
 * included second. Timestamps are seconds counted from midnight of the start date, and day indexes
 * count whole days from the start instant.
 */
package com.cyrilia.trilogy.simulation;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.simulation.settings.SimulationSettings;
import com.cyrilia.trilogy.timetable.TimetablePeriod;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

public class SimulationPeriod extends TimetablePeriod {

    /**
     * Time of day of the first included second.
     */
    private final LocalTime startTime;
    /**
     * Time of day of the last included second, one second before the exclusive end.
     */
    private final LocalTime endTime;

    public SimulationPeriod(LocalDateTime start, LocalDateTime end) {
        // The end is exclusive: the last included instant is one second before it
        super(start.toLocalDate(), end.minusSeconds(1L).toLocalDate());
        this.startTime = start.toLocalTime();
        this.endTime = end.minusSeconds(1L).toLocalTime();
    }

    /**
     * Both bounds come from the settings' start and end date-times.
     */
    public static SimulationPeriod create(TimetablePeriod timetablePeriod, SimulationSettings simulationSettings) {
        return new SimulationPeriod(simulationSettings.getStartDateTime(), simulationSettings.getEndDateTime());
    }

    /**
     * Midnight of the start date, which is the origin for the second-based timestamps below.
     */
    public LocalDateTime getReference() {
        return startDate.atStartOfDay();
    }

    public LocalDateTime getStartDateTime() {
        return startDate.atTime(startTime);
    }

    public LocalDateTime getEndDateTime() {
        return endDate.atTime(endTime);
    }

    public LocalTime getStartTime() {
        return startTime;
    }

    public LocalTime getEndTime() {
        return endTime;
    }

    @Override
    public LocalDate getEndDate() {
        return this.endDate;
    }

    /**
     * Example: a start at 06:00 gives 21600.
     */
    public int getInitialTimestamp() {
        return (int) Duration.between(getReference(), getStartDateTime()).getSeconds();
    }

    /**
     * Example: a start at 06:00 on one day and an exclusive end at 02:00 the next day give an end
     * of 01:59:59, so 86400 + 7199 = 93599.
     */
    public int getFinalTimestamp() {
        return (int) Duration.between(getReference(), getEndDateTime()).getSeconds();
    }

    public TimetablePeriod toTimetablePeriod() {
        return new TimetablePeriod(startDate, endDate);
    }

    /**
     * Both bounds are inclusive, and the end bound is the last included second.
     */
    public boolean isInsidePeriod(LocalDateTime localDateTime) {
        return !localDateTime.isBefore(getStartDateTime()) && !localDateTime.isAfter(getEndDateTime());
    }

    public int getDayIndex(LocalDateTime dateTime, boolean allowNegative) {
        // Throws IllegalArgumentException for an instant outside the period unless allowNegative
        // is set.
        Preconditions.checkArgument(allowNegative || isInsidePeriod(dateTime), "Outside interval");
        // Seconds are measured from the period's start instant, not from midnight.
        int seconds = (int) ChronoUnit.SECONDS.between(getStartDateTime(), dateTime);
        int dayIndex = 0;
        // Count whole days between the period start and the given instant
        while (seconds < 0) {
            dayIndex--;
            seconds += 24 * 3600;
        }
        // Example: 30 hours after the start gives 108000 seconds, and one pass leaves 21600 with
        // index 1; one hour before the start gives index -1 from the first loop.
        while (seconds > 24 * 3600) {
            dayIndex++;
            seconds -= 24 * 3600;
        }
        return dayIndex;
    }

    public int getDayIndex(LocalDateTime localDate) {
        return getDayIndex(localDate, false);
    }

    @Override
    public String toString() {
        return getStartDateTime() + " - " + getEndDateTime();
    }
}
