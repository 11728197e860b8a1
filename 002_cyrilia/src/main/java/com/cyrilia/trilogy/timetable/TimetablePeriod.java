package com.cyrilia.trilogy.timetable;

import com.google.common.base.Preconditions;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * The days a timetable covers, from startDate to endDate, both included. Day 0 is startDate.
 */
public class TimetablePeriod {

    protected final LocalDate startDate;
    protected final LocalDate endDate;

    public TimetablePeriod(LocalDate startDate, LocalDate endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public boolean isInsidePeriod(LocalDate localDate) {
        return !localDate.isBefore(startDate) && !localDate.isAfter(endDate);
    }

    /**
     * Days from the start date; with allowNegative, dates outside the period are accepted too.
     */
    public int getDayIndex(LocalDate localDate, boolean allowNegative) {
        Preconditions.checkArgument(allowNegative || isInsidePeriod(localDate), "Outside interval");
        // With allowNegative the result is unbounded. The day before startDate gives -1, and the
        // day after endDate gives getDaysCount().
        return (int) ChronoUnit.DAYS.between(startDate, localDate);
    }

    public int getDayIndex(LocalDate localDate) {
        return getDayIndex(localDate, false);
    }

    public LocalDate getDate(int dayIndex) {
        return startDate.plusDays(dayIndex);
    }

    public int getDaysCount() {
        // Both ends count, so equal dates give 1. An endDate one day before startDate gives 0, and
        // earlier ones go negative.
        return (int) ChronoUnit.DAYS.between(startDate, endDate) + 1;
    }

    /**
     * One flag per day of the period, all false.
     */
    public boolean[] createBitmask() {
        // Flag i stands for getDate(i). A negative day count makes the array allocation throw.
        return new boolean[getDaysCount()];
    }
}
