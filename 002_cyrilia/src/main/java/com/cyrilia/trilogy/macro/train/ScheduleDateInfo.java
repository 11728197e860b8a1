/*
 * Immutable value tying a date to a day index and a course index, printed as "<date> (day #3,
 * course #1)". Its equals and hashCode compare all three fields, so two instances with the same
 * date and indexes are interchangeable as map keys or set members.
 */
package com.cyrilia.trilogy.macro.train;

import java.time.LocalDate;
import java.util.Objects;

public class ScheduleDateInfo {

    private final LocalDate scheduleDate;
    private final int dayIndex;
    private final int courseIndex;

    public ScheduleDateInfo(LocalDate scheduleDate, int dayIndex, int courseIndex) {
        this.scheduleDate = scheduleDate;
        this.dayIndex = dayIndex;
        this.courseIndex = courseIndex;
    }

    public LocalDate getScheduleDate() {
        return scheduleDate;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public int getCourseIndex() {
        return courseIndex;
    }

    @Override
    public String toString() {
        return String.format("%s (day #%d, course #%d)",
                scheduleDate, dayIndex, courseIndex);
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Objects.hashCode gives 0 for a null date instead of throwing. The 59 multiplier keeps
        // swapped indexes apart: day 1 and course 2 mix to 61, while day 2 and course 1 mix to
        // 119.
        hash = 59 * hash + Objects.hashCode(this.scheduleDate);
        hash = 59 * hash + this.dayIndex;
        hash = 59 * hash + this.courseIndex;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ScheduleDateInfo other = (ScheduleDateInfo) obj;
        // The cheap int checks run before the date comparison. Objects.equals treats two null
        // dates as equal.
        if (this.dayIndex != other.dayIndex) {
            return false;
        }
        if (this.courseIndex != other.courseIndex) {
            return false;
        }
        if (!Objects.equals(this.scheduleDate, other.scheduleDate)) {
            return false;
        }
        return true;
    }

}
