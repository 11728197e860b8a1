/*
 * Holds the settings for a wrong-direction working incident: a first and last station code, plus a
 * time window given as a start second and a duration. Each setter reads the old value, stores the
 * new one, then fires a property change that carries both values and a reference back to the
 * setter. validate checks all four settings. getConfigurationDescription renders them as text,
 * taking the window's end from getEndTime. equals, hashCode and toString all cover the same four
 * fields.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.reroute;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.simulation.incidents.templates.AbstractIncidentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class WrongDirectionWorkingIncidentConfiguration extends AbstractIncidentConfiguration {
    /**
     * Each property name constant has the same value as its field name, and the XStream configurer
     * passes these constants as field names, so renaming a field means changing its constant too.
     */
    public static final String PROP_FIRST_STATION_CODE = "firstStationCode";
    public static final String PROP_LAST_STATION_CODE = "lastStationCode";
    public static final String PROP_START_TIME = "startTime";
    public static final String PROP_DURATION = "duration";

    private String firstStationCode;
    private String lastStationCode;
    /**
     * Start time of incident (in seconds).
     */
    private int startTime;
    /**
     * Duration of incident (in seconds).
     */
    private int duration;

    @Override
    public String getConfigurationDescription(MeasureUnitConversion measureUnitConversion) {
        // Both times are formatted from seconds. The end is derived rather than stored, so it
        // always follows the current start and duration.
        return Bundle.WrongDirectionWorkingIncidentConfiguration_FS(firstStationCode, lastStationCode,
                SecondsAsTime.toString(getStartTime()), SecondsAsTime.toString(getEndTime()));
    }

    public String getFirstStationCode() {
        return firstStationCode;
    }

    public void setFirstStationCode(String firstStationCode) {
        // The old value is read before the assignment so the change event can report both the old
        // and the new value.
        final String oldFirstStationCode = this.firstStationCode;
        this.firstStationCode = firstStationCode;
        propertyChangeSupport.firePropertyChange(PROP_FIRST_STATION_CODE, oldFirstStationCode, firstStationCode,
                this::setFirstStationCode);
    }

    public String getLastStationCode() {
        return lastStationCode;
    }

    public void setLastStationCode(String lastStationCode) {
        final String oldLastStationCode = this.lastStationCode;
        this.lastStationCode = lastStationCode;
        propertyChangeSupport.firePropertyChange(PROP_LAST_STATION_CODE, oldLastStationCode, lastStationCode,
                this::setLastStationCode);
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        final int oldStartTime = this.startTime;
        this.startTime = startTime;
        propertyChangeSupport.firePropertyChange(PROP_START_TIME, oldStartTime, startTime,
                this::setStartTime);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        final int oldDuration = this.duration;
        this.duration = duration;
        propertyChangeSupport.firePropertyChange(PROP_DURATION, oldDuration, duration,
                this::setDuration);
    }

    public int getEndTime() {
        // Gives the end second of the window; for example, a start of 3600 plus a duration of 1800
        // gives 5400. No bound is applied to the sum here.
        return startTime + duration;
    }

    /**
     * Returns a predicate that accepts every train.
     */
    public Predicate<MacroTrain> getTrainPredicate() {
        return Predicates.alwaysTrue();
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        // Checks do not stop at the first failure: every failing field gets its own entry, and the
        // boolean result is read from the results object afterwards.
        if (Strings.isNullOrEmpty(firstStationCode)) {
            validationResults.addField(PROP_FIRST_STATION_CODE, "First station code is missing");
        }
        if (Strings.isNullOrEmpty(lastStationCode)) {
            validationResults.addField(PROP_LAST_STATION_CODE, "Last station code is missing");
        }
        // Zero is an accepted start time and only negative values are reported, so 0 passes and -1
        // fails. Duration must be at least 1.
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
        int hash = 5;
        // Combines the same four fields that equals compares, so equal configurations produce
        // equal hashes. A null station code contributes 0 through Objects.hashCode.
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
        // Exact class comparison means a subclass instance is never equal to an instance of this
        // class, even when all fields match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final WrongDirectionWorkingIncidentConfiguration other = (WrongDirectionWorkingIncidentConfiguration) obj;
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
        return "WrongDirectionWorkingIncidentConfiguration{" + "firstStationCode=" + firstStationCode + ", lastStationCode=" + lastStationCode + ", startTime=" + startTime + ", duration=" + duration + '}';
    }
}
