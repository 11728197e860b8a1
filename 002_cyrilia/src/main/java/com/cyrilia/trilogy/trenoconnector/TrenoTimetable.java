/*
 * Holds one simulation timetable's code, texts, stochastic flag, start, duration and area as an
 * immutable value, with helpers that render its type and time span for display. As with
 * TrenoScenario, identity rests on the code alone, which matches how TrenoConnection.getTimetable
 * looks timetables up. The start date and time are combined into a local date-time with no time
 * zone attached.
 */
package com.cyrilia.trilogy.trenoconnector;

import com.google.common.base.Strings;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

public class TrenoTimetable {

    private static final DateTimeFormatter LOCAL_DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    
    private final String code;
    private final String name;
    private final String description;
    private final boolean stochastic;
    private final LocalDate startDate;
    private final LocalTime startTime;
    private final Duration duration;
    private final String area;
    
    public TrenoTimetable(String code, String name, String description, boolean stochastic, LocalDate startDate, LocalTime startTime, Duration duration, String area) {
        this.code = code;
        this.name = name;
        this.description = description;
        this.stochastic = stochastic;
        this.startDate = startDate;
        this.startTime = startTime;
        this.duration = duration;
        this.area = area;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isStochastic() {
        return stochastic;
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

    public String getArea() {
        return area;
    }
    
    /**
     * Maps the stochastic flag to one of two fixed labels.
     */
    public String getTypeDescription() {
        if (stochastic) {
            return "Stochastic";
        } else {
            return "Deterministic";
        }
    }
    
    /**
     * Joins startDate and startTime into one date-time and adds the duration for the end, so a
     * start at 23:00 with a two-hour duration ends at 01:00 on the following day; all three fields
     * must be non-null.
     */
    public String getPeriodDescription() {
        return String.format("%s - %s",
                LOCAL_DATE_TIME_FORMATTER.format(startDate.atTime(startTime)),
                LOCAL_DATE_TIME_FORMATTER.format(startDate.atTime(startTime).plus(duration)));
    }
    
    public String getAreaDescription() {
        return area;
    }
    
    @Override
    public String toString() {
        // Shows the name, or the code when the name is null or empty.
        return Strings.isNullOrEmpty(name) ? code : name;
    }
    
    @Override
    public int hashCode() {
        // Only the code is hashed, consistent with equals; a null code gives 79 * 7 = 553.
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(this.code);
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
        final TrenoTimetable other = (TrenoTimetable) obj;
        if (!Objects.equals(this.code, other.code)) {
            return false;
        }
        return true;
    }
    
    
}
