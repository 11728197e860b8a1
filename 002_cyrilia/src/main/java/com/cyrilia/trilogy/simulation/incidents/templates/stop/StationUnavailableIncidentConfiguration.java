/*
 * Holds the settings for an incident that makes one station unavailable during a time window, and
 * turns them into the predicates the simulation uses to select trains, planned path entries,
 * actual courses and actual path entries. Each optional expression setter checks its text with a
 * parser, stores it and clears the matching cached predicate. The matching getter then rebuilds
 * that predicate on first use and keeps it until the next set. Every setter reports its change
 * through propertyChangeSupport, and validate checks the delay, the duration and the station code.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.stop;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.PathEntryType;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPredicateVisitor;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.antlr.MacroActualTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.simulation.antlr.MacroTrainActualPathEntryPredicateVisitor;
import com.cyrilia.trilogy.simulation.incidents.templates.AbstractIncidentConfiguration;
import com.cyrilia.trilogy.simulation.incidents.templates.DelayedEvaluationIncidentConfiguration;
import com.cyrilia.trilogy.simulation.incidents.templates.PathEntryTypeIncidentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class StationUnavailableIncidentConfiguration extends AbstractIncidentConfiguration implements
        PathEntryTypeIncidentConfiguration,
        DelayedEvaluationIncidentConfiguration{
    /**
     * Each PROP_ value equals the name of the field it describes, which the XStream configurer
     * relies on when it maps these fields to attributes.
     */
    public static final String PROP_STATION_CODE="stationCode";
    public static final String PROP_START_TIME="startTime";
    public static final String PROP_DURATION="duration";
    public static final String PROP_TRAIN_EXPRESSION="trainExpression";
    public static final String PROP_ENTRY_EXPRESSION="entryExpression";
    public static final String PROP_ACTUAL_COURSE_EXPRESSION="actualCourseExpression";
    /**
     * Uses its own string, distinct from PROP_ENTRY_EXPRESSION, so listeners can tell the two
     * properties apart by name.
     */
    public static final String PROP_ACTUAL_ENTRY_EXPRESSION="actualEntryExpression";
    public static final String PROP_NEXT_STOP_DWELL_TIME_DELAY="nextStopDwellTimeDelay";
    
    /**
     * Optional; null or empty means every train passes the expression part of getTrainPredicate.
     */
    private String trainExpression;
    /**
     * Built lazily from trainExpression and reset to null by its setter; transient, so it is left
     * out of serialization and rebuilt from the string after loading.
     */
    private transient Predicate<MacroTrain> cachedTrainPredicate;
    
    private String actualCourseExpression;
    private transient Predicate<MacroActualTrainCourse> cachedActualCoursePredicate;
    
    private String entryExpression;
    private transient Predicate<MacroTrainPathEntry> cachedEntryPredicate;
    
    private String actualEntryExpression;
    private transient Predicate<MacroTrainActualPathEntry> cachedActualEntryPredicate;
    
    /**
     * Compared with equals against the station code of path entries in the train, entry and actual
     * entry predicates.
     */
    private String stationCode;
    
    /**
     * Start of the window in seconds; the window ends at startTime + duration.
     */
    private int startTime;
    private int duration;
    private int nextStopDwellTimeDelay;

    @Override
    public String getConfigurationDescription(MeasureUnitConversion measureUnitConversion) {
        // The end time is derived rather than stored: with startTime 3600 and duration 1800, the
        // second time shown is formatted from 5400.
        return Bundle.StationUnavailableIncidentConfiguratione_FS(stationCode, SecondsAsTime.toString(startTime), SecondsAsTime.toString(startTime + duration), SecondsAsTime.toString(nextStopDwellTimeDelay));
    }

    
    public String getTrainExpression() {
        return trainExpression;
    }

    /**
     * A non-empty expression is parsed only as a check and the result is discarded. The assignment
     * comes after the parse, so if parsing throws, the old expression and cache stay as they were.
     * Clearing the cache makes the next getTrainPredicate call parse the new text.
     */
    public void setTrainExpression(String trainExpression) {
        if (!Strings.isNullOrEmpty(trainExpression)) {
            MacroTrainPredicateVisitor.parseTrainPredicate(trainExpression);
        }

        var oldTrainExpression = this.trainExpression;
        
        this.trainExpression = trainExpression;
        this.cachedTrainPredicate = null;

        propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
    }

    @Override
    public Predicate<MacroTrain> getTrainPredicate() {
        if (cachedTrainPredicate == null) {
            // Requires at least one path entry at the configured station, so trains that never
            // reach it are excluded even when the expression matches.
            Predicate<MacroTrain> stationPredicate = (MacroTrain t) -> t.getTrainPath().getEntries().stream().anyMatch(m -> m.getStationCode().equals(stationCode));
            Predicate<MacroTrain> trainPredicate = Strings.isNullOrEmpty(trainExpression) ?
                    Predicates.alwaysTrue() : 
                    MacroTrainPredicateVisitor.parseTrainPredicate(trainExpression);
            
            // The expression is tested first; && skips the path scan whenever it fails.
            cachedTrainPredicate = (MacroTrain t) -> trainPredicate.test(t) && stationPredicate.test(t);
        }

        return cachedTrainPredicate;
    }
    
    public String getEntryExpression() {
        return entryExpression;
    }

    /**
     * Same check, store, clear-cache and notify order as setTrainExpression, using the entry
     * parser; clearing cachedEntryPredicate forces getEntryPredicate to rebuild.
     */
    public void setEntryExpression(String entryExpression) {
        if (!Strings.isNullOrEmpty(entryExpression)) {
            MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
        }

        var oldEntryExpression = this.entryExpression;
        
        this.entryExpression = entryExpression;
        this.cachedEntryPredicate = null;

        propertyChangeSupport.firePropertyChange(PROP_ENTRY_EXPRESSION, oldEntryExpression, entryExpression, this::setEntryExpression);
    }

    @Override
    public Predicate<MacroTrainPathEntry> getEntryPredicate() {
        if (cachedEntryPredicate == null){
            Predicate<MacroTrainPathEntry> entryPredicate = 
                    Strings.isNullOrEmpty(entryExpression) ?
                    Predicates.alwaysTrue() :
                    MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
            
            // Only intermediate stops at the station count; segment-boundary entries and entries
            // at other stations never match, whatever the expression says.
            Predicate<MacroTrainPathEntry> stationPredicate = (MacroTrainPathEntry e) -> e.getStationCode().equals(stationCode) && e.isIntermediateStop() && !e.isSegmentBoundary();
            
            cachedEntryPredicate = (MacroTrainPathEntry e) -> stationPredicate.test(e) && entryPredicate.test(e);
        }
        
        return cachedEntryPredicate;
    }


    public String getActualCourseExpression() {
        return actualCourseExpression;
    }

    /**
     * Checked with the actual-course parser before storing; null or empty is accepted and means no
     * course filter.
     */
    public void setActualCourseExpression(String actualCourseExpression) {
        if (!Strings.isNullOrEmpty(actualCourseExpression)) {
            MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(actualCourseExpression);
        }

        var oldActualCourseExpression = this.actualCourseExpression;
        
        this.actualCourseExpression = actualCourseExpression;
        this.cachedActualCoursePredicate = null;

        propertyChangeSupport.firePropertyChange(PROP_ACTUAL_COURSE_EXPRESSION, oldActualCourseExpression, actualCourseExpression, this::setActualCourseExpression);
    }

    @Override
    public Predicate<MacroActualTrainCourse> getActualCoursePredicate() {
        if (cachedActualCoursePredicate == null) {
            // Unlike the other three predicates, this one adds no station test, so an empty
            // expression matches every actual course.
            cachedActualCoursePredicate = 
                Strings.isNullOrEmpty(actualCourseExpression) ?
                Predicates.alwaysTrue() :
                MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(actualCourseExpression);
        }
        
        return cachedActualCoursePredicate;
    }

    public String getActualEntryExpression() {
        return actualEntryExpression;
    }

    /**
     * Follows the same parse, store, clear-cache and notify order as the other expression setters.
     */
    public void setActualEntryExpression(String actualEntryExpression) {
         if (!Strings.isNullOrEmpty(actualEntryExpression)) {
            MacroTrainActualPathEntryPredicateVisitor.parseActualEntryPredicate(actualEntryExpression);
        }

        var oldActualEntryExpression = this.actualEntryExpression;
        
        this.actualEntryExpression = actualEntryExpression;
        this.cachedActualEntryPredicate = null;

        propertyChangeSupport.firePropertyChange(PROP_ACTUAL_ENTRY_EXPRESSION, oldActualEntryExpression, actualEntryExpression, this::setActualEntryExpression);
    }
    
    @Override
    public Predicate<MacroTrainActualPathEntry> getActualEntryPredicate() {
       if (cachedActualEntryPredicate == null) {
            Predicate<MacroTrainActualPathEntry> entryPredicate = Strings.isNullOrEmpty(actualEntryExpression) ?
                Predicates.alwaysTrue() :
                MacroTrainActualPathEntryPredicateVisitor.parseActualEntryPredicate(actualEntryExpression);

            // An actual stop matches when it departs at or after startTime and arrives no later
            // than the window end. With startTime 3600 and duration 1800, a stop arriving at 3500
            // and departing at 3700 matches. A stop arriving at 5500 does not, because 5500 >
            // 5400.
            Predicate<MacroTrainActualPathEntry> stationPredicate = (MacroTrainActualPathEntry e) ->
                    e.getStationCode().equals(stationCode) &&
                    e.isStop() &&
                    e.getEstimatedDepartureTime() >= startTime &&
                    e.getEstimatedArrivalTime() <= startTime + duration;

            cachedActualEntryPredicate = (MacroTrainActualPathEntry e) -> entryPredicate.test(e) && stationPredicate.test(e);

        }

        return cachedActualEntryPredicate; 
    }
    
    public String getStationCode() {
        return stationCode;
    }

    /**
     * Stores the code without checking it; a null or empty code is reported only by validate.
     */
    public void setStationCode(String stationCode) {
        var oldStationCode = this.stationCode;

        this.stationCode = stationCode;
        propertyChangeSupport.firePropertyChange(PROP_STATION_CODE, oldStationCode, stationCode, this::setStationCode);
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        var oldStartTime = this.startTime;

        this.startTime = startTime;
        propertyChangeSupport.firePropertyChange(PROP_START_TIME, oldStartTime, startTime, this::setStartTime);
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Zero or negative durations are accepted here and only flagged by validate.
     */
    public void setDuration(int duration) {
        var oldDuration = this.duration;

        this.duration = duration;
        propertyChangeSupport.firePropertyChange(PROP_DURATION, oldDuration, duration, this::setDuration);
    }
        
    @Override
    public PathEntryType getEntryType() {
        return PathEntryType.pass;
    }
    
    @Override
    public int getDwellTime() {
        return 0;
    }
    
    @Override
    public int getNextStopDwellTimeDelay() {
        return nextStopDwellTimeDelay;
    }
        
    /**
     * Not range-checked here; validate rejects values of zero or less.
     */
    public void setNextStopDwellTimeDelay(int nextStopDwellTimeDelay) {
        var oldNextStopDwellTimeDelay = this.nextStopDwellTimeDelay;
        this.nextStopDwellTimeDelay = nextStopDwellTimeDelay;
        propertyChangeSupport.firePropertyChange(PROP_NEXT_STOP_DWELL_TIME_DELAY, oldNextStopDwellTimeDelay, nextStopDwellTimeDelay, this::setNextStopDwellTimeDelay);
    }
 
    @Override
    public boolean validate(ValidationResults validationResults) {
        if (this.nextStopDwellTimeDelay <= 0) {
            validationResults.addField("dwellTimeDelay", "Dwell time delay must be positive"); 
        }
        
        if (this.duration <= 0) {
            validationResults.addField(PROP_DURATION, "Duration must be positive");
        }
        
        if (Strings.isNullOrEmpty(stationCode)) {
            validationResults.addField(PROP_STATION_CODE, "Station code is missing");
        }
        
        return validationResults.isValid();
    }
    
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 59 * hash + Objects.hashCode(this.trainExpression);
        hash = 59 * hash + Objects.hashCode(this.actualCourseExpression);
        hash = 59 * hash + Objects.hashCode(this.entryExpression);
        hash = 59 * hash + Objects.hashCode(this.actualEntryExpression);
        hash = 59 * hash + Objects.hashCode(this.stationCode);
        hash = 59 * hash + this.startTime;
        hash = 59 * hash + this.duration;
        hash = 59 * hash + this.nextStopDwellTimeDelay;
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
        final StationUnavailableIncidentConfiguration other = (StationUnavailableIncidentConfiguration) obj;
        if (this.startTime != other.startTime) {
            return false;
        }
        if (this.duration != other.duration) {
            return false;
        }
        if (this.nextStopDwellTimeDelay != other.nextStopDwellTimeDelay) {
            return false;
        }
        if (!Objects.equals(this.trainExpression, other.trainExpression)) {
            return false;
        }
        if (!Objects.equals(this.actualCourseExpression, other.actualCourseExpression)) {
            return false;
        }
        if (!Objects.equals(this.entryExpression, other.entryExpression)) {
            return false;
        }
        if (!Objects.equals(this.actualEntryExpression, other.actualEntryExpression)) {
            return false;
        }
        if (!Objects.equals(this.stationCode, other.stationCode)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "StationUnavailable{" + "trainExpression=" + trainExpression + ", actualCourseExpression=" + actualCourseExpression + ", entryExpression=" + entryExpression + ", actualEntryExpression=" + actualEntryExpression + ", stationCode=" + stationCode + ", startTime=" + startTime + ", duration=" + duration + ", nextStopDwellTimeDelay=" + nextStopDwellTimeDelay + '}';
    }
}
