/*
 * Holds the settings of a wrong-direction working amendment: a first and a last station code and a
 * time window that starts at startTime and lasts duration. Each setter fires a property change
 * with the old value, the new value and a reference to the setter itself. The entry predicates
 * read the fields each time they are tested, not when they are created, so later setter calls
 * change the result of predicates already handed out. getTrainPredicate accepts a course when
 * MacroTrainPathSection.iterable yields at least one section bounded by entries that pass both
 * entry predicates.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.rerouting;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathSection;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class WrongDirectionWorkingAmendmentConfiguration extends AbstractAmendmentConfiguration {

    public static final String PROP_FIRST_STATION_CODE = "firstStationCode";
    public static final String PROP_LAST_STATION_CODE = "lastStationCode";
    public static final String PROP_START_TIME = "startTime";
    public static final String PROP_DURATION = "duration";

    private String firstStationCode;
    private String lastStationCode;
    /**
     * Compared directly with entry departure and arrival times, so it must use the same unit as
     * those times.
     */
    private int startTime;
    private int duration;

    public String getFirstStationCode() {
        return firstStationCode;
    }

    public void setFirstStationCode(String firstStationCode) {
        String oldFirstStationCode = this.firstStationCode;
        this.firstStationCode = firstStationCode;
        // The old value is captured before assignment so that listeners receive both the previous
        // and the new code.
        propertyChangeSupport.firePropertyChange(PROP_FIRST_STATION_CODE, oldFirstStationCode, firstStationCode, this::setFirstStationCode);
    }

    public String getLastStationCode() {
        return lastStationCode;
    }

    public void setLastStationCode(String lastStationCode) {
        String oldLastStationCode = this.lastStationCode;
        this.lastStationCode = lastStationCode;
        propertyChangeSupport.firePropertyChange(PROP_LAST_STATION_CODE, oldLastStationCode, lastStationCode, this::setLastStationCode);
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        int oldStartTime = this.startTime;
        this.startTime = startTime;
        propertyChangeSupport.firePropertyChange(PROP_START_TIME, oldStartTime, startTime, this::setStartTime);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        int oldDuration = this.duration;
        this.duration = duration;
        propertyChangeSupport.firePropertyChange(PROP_DURATION, oldDuration, duration, this::setDuration);
    }

    public int getEndTime() {
        // For example, startTime 3600 with duration 1800 gives an end time of 5400.
        return startTime + duration;
    }

    public Predicate<MacroTrainCourse> getTrainPredicate() {
        return course -> {
            // The loop returns on its first iteration, so the predicate only asks whether any
            // section exists; the section itself is never read.
            for (MacroTrainPathSection<MacroTrainPathEntry> macroTrainPathSection : MacroTrainPathSection.iterable(course.getTrainPath().getEntries(), getFirstEntryPredicate(), getLastEntryPredicate())) {
                return true;
            }
            return false;
        };
    }

    public Predicate<MacroTrainPathEntry> getFirstEntryPredicate() {
        // A start entry must not be the course's destination, must be at firstStationCode and must
        // depart no later than the window end. A null firstStationCode matches no entry.
        return entry -> !entry.isDestination() && entry.getStationCode().equals(firstStationCode) && entry.getDepartureTime() <= getEndTime();
    }

    public Predicate<MacroTrainPathEntry> getLastEntryPredicate() {
        // An end entry must not be the origin, must be at lastStationCode and must arrive no
        // earlier than the window start. With a window of 3600 to 5400, a train leaving the first
        // station at 5000 and reaching the last at 5600 matches; leaving at 5500 fails the start
        // test.
        return entry -> !entry.isOrigin() && entry.getStationCode().equals(lastStationCode) && entry.getArrivalTime() >= getStartTime();
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        // All four checks run without returning early, so every problem is reported at once. A
        // startTime of 0 is valid, but a duration of 0 is not.
        if (Strings.isNullOrEmpty(firstStationCode)) {
            validationResults.addField(PROP_FIRST_STATION_CODE, "First station code is missing");
        }
        if (Strings.isNullOrEmpty(lastStationCode)) {
            validationResults.addField(PROP_LAST_STATION_CODE, "Last station code is missing");
        }
        if (startTime < 0) {
            validationResults.addField(PROP_START_TIME, "Start time is missing");
        }
        if (duration <= 0) {
            validationResults.addField(PROP_DURATION, "Duration must be positive");
        }

        return validationResults.isValid();
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal configurations get equal hashes.
        int hash = 5;
        hash = 71 * hash + Objects.hashCode(this.firstStationCode);
        hash = 71 * hash + Objects.hashCode(this.lastStationCode);
        hash = 71 * hash + this.startTime;
        hash = 71 * hash + this.duration;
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
        // Exact class comparison means an instance of a subclass is never equal to an instance of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final WrongDirectionWorkingAmendmentConfiguration other = (WrongDirectionWorkingAmendmentConfiguration) obj;
        if (this.startTime != other.startTime) {
            return false;
        }
        if (this.duration != other.duration) {
            return false;
        }
        if (!Objects.equals(this.firstStationCode, other.firstStationCode)) {
            return false;
        }
        if (!Objects.equals(this.lastStationCode, other.lastStationCode)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "WrongDirectionWorkingAmendmentConfiguration{" + "firstStationCode=" + firstStationCode + ", lastStationCode=" + lastStationCode + ", startTime=" + startTime + ", duration=" + duration + '}';
    }
}
