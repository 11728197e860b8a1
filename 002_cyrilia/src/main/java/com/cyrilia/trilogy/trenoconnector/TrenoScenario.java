/*
 * Holds a scenario's code, texts, validity dates and three timestamps as an immutable value, and
 * turns the dates and timestamps into display strings. Identity rests on the code alone: equals
 * and hashCode ignore every other field, which fits TrenoConnection.getScenario matching scenarios
 * by code. Timestamps are rendered in the JVM's default time zone, so the same scenario can print
 * differently on machines set to different zones.
 */
package com.cyrilia.trilogy.trenoconnector;

import com.google.common.base.Strings;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

public class TrenoScenario {

    /**
     * Day/month/year patterns; DateTimeFormatter instances are immutable and thread-safe, so one
     * static copy serves every instance.
     */
    private static final DateTimeFormatter LOCAL_DATE_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter INSTANT_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    
    private final String code;
    private final String name;
    private final String description;
    private final LocalDate startDate;
    private final LocalDate endDate;
    private final Instant scenarioCreation;
    private final Instant lastInfrastructureEdit;
    private final Instant lastTimetableEdit;

    public TrenoScenario(String code, String name, String description, LocalDate startDate, LocalDate endDate, Instant scenarioCreation, Instant lastInfrastructureEdit, Instant lastTimetableEdit) {
        this.code = code;
        this.name = name;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.scenarioCreation = scenarioCreation;
        this.lastInfrastructureEdit = lastInfrastructureEdit;
        this.lastTimetableEdit = lastTimetableEdit;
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
    
    public LocalDate getStartDate() {
        return startDate;
    }
    
    public LocalDate getEndDate() {
        return endDate;
    }
    
    /**
     * Neither date is checked for null, so both must be set or format throws; the result is the
     * two day/month/year values joined by " - ".
     */
    public String getTimetablePeriodDescription() {
        return String.format("%s - %s", LOCAL_DATE_FORMATTER.format(startDate), LOCAL_DATE_FORMATTER.format(endDate));
    }
    
    public Instant getScenarioCreation() {
        return scenarioCreation;
    }
    
    /**
     * An Instant has no calendar fields, so it is placed in the system default zone before
     * formatting; a null timestamp yields the text <unknown> instead.
     */
    public String getScenarioCreationDescription() {
        if (scenarioCreation != null) {
            return INSTANT_FORMATTER.format(scenarioCreation.atZone(ZoneId.systemDefault()));
        }
        return "<unknown>";
    }

    public Instant getLastInfrastructureEdit() {
        return lastInfrastructureEdit;
    }
    
    public String getLastInfrastructureEditDescription() {
        if (lastInfrastructureEdit != null) {
            return INSTANT_FORMATTER.format(lastInfrastructureEdit.atZone(ZoneId.systemDefault()));
        }
        return "<unknown>";
    }
    
    public Instant getLastTimetableEdit() {
        return lastTimetableEdit;
    }
    
    public String getLastTimetableEditDescription() {
        if (lastTimetableEdit != null) {
            return INSTANT_FORMATTER.format(lastTimetableEdit.atZone(ZoneId.systemDefault()));
        }
        return "<unknown>";
    }

    @Override
    public int hashCode() {
        // Hashes only the code, matching equals; a null code hashes to 0, giving 97 * 7 = 679.
        int hash = 7;
        hash = 97 * hash + Objects.hashCode(this.code);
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
        // Exact class comparison means a subclass instance never equals a TrenoScenario, even with
        // the same code.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TrenoScenario other = (TrenoScenario) obj;
        if (!Objects.equals(this.code, other.code)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Falls back to the code when the name is null or empty.
        return Strings.isNullOrEmpty(name) ? code : name;
    }

}
