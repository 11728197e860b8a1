/*
 * Holds the settings for a track-circuit release incident: a marker name, a train-course
 * expression that triggers it, and a release time. Each setter stores its value and fires a
 * property change that carries the setter itself. setTriggerTrainExpression also drops the cached
 * predicate, and getTriggerTrainPredicate rebuilds it lazily, treating an empty expression as
 * matching every course. validate reports missing or out-of-range values against the property
 * names.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.interlocking;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.antlr.MacroActualTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.simulation.incidents.templates.AbstractIncidentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class TrackCircuitReleaseIncidentConfiguration extends AbstractIncidentConfiguration {

    public static final String PROP_MARKER_NAME = "markerName";
    public static final String PROP_TRIGGER_TRAIN_EXPRESSION = "triggerTrainExpression";
    public static final String PROP_TRIGGER_TRACK_CIRCUIT_RELEASE_TIME = "trackCircuitReleaseTime";

    private String markerName;
    private String triggerTrainExpression;
    /**
     * Parsed trigger expression, built on first use by getTriggerTrainPredicate and cleared
     * whenever the expression is set. It is transient, so serialization skips it and it is rebuilt
     * after loading.
     */
    private transient Predicate<MacroActualTrainCourse> cachedTriggerTrainPredicate;
    private int trackCircuitReleaseTime;

    @Override
    public String getConfigurationDescription(MeasureUnitConversion measureUnitConversion) {
        // Only the release time is formatted, through SecondsAsTime. The marker name and
        // expression go in as stored, which may be null.
        return Bundle.TrackCircuitReleaseIncidentConfiguration_FS(getMarkerName(), getTriggerTrainExpression(),SecondsAsTime.toString(getTrackCircuitReleaseTime()));
    }

    /**
     * @return the triggerTrain
     */
    public String getTriggerTrainExpression() {
        return triggerTrainExpression;
    }

    /**
     * @param triggerTrain the triggerTrain to set
     */
    public void setTriggerTrainExpression(String triggerTrain) {
        // A null or empty expression skips the parse, so it can be stored; validate still reports
        // it as missing.
        if (!Strings.isNullOrEmpty(triggerTrain)) {
            // The parse result is discarded. It runs before any field changes, so a parse that
            // throws leaves the old expression and cache as they were.
            MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(triggerTrain);
        }
        String oldTriggerTrainExpression = this.triggerTrainExpression;
        this.triggerTrainExpression = triggerTrain;
        // The cache is cleared so the next getTriggerTrainPredicate reparses the new expression
        // rather than reusing the old predicate.
        this.cachedTriggerTrainPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_TRIGGER_TRAIN_EXPRESSION, oldTriggerTrainExpression, triggerTrain, this::setTriggerTrainExpression);
    }

    /**
     * @return the trigger train predicate
     */
    public Predicate<MacroActualTrainCourse> getTriggerTrainPredicate() {
        if (cachedTriggerTrainPredicate == null) {
            // An empty expression becomes a predicate that accepts every train course, so a
            // configuration that has not been validated matches all courses instead of failing
            // here.
            cachedTriggerTrainPredicate = Strings.isNullOrEmpty(triggerTrainExpression) ? Predicates.alwaysTrue() : MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(triggerTrainExpression);
        }
        return cachedTriggerTrainPredicate;
    }

    /**
     * @return the track circuit release time
     */
    public int getTrackCircuitReleaseTime() {
        return trackCircuitReleaseTime;
    }

    /**
     * @param trackCircuitReleaseTime the track circuit release time to set
     */
    public void setTrackCircuitReleaseTime(int trackCircuitReleaseTime) {
        int oldTrackCircuitReleaseTime = this.trackCircuitReleaseTime;
        this.trackCircuitReleaseTime = trackCircuitReleaseTime;
        propertyChangeSupport.firePropertyChange(PROP_TRIGGER_TRACK_CIRCUIT_RELEASE_TIME, oldTrackCircuitReleaseTime, trackCircuitReleaseTime, this::setTrackCircuitReleaseTime);
    }

    public String getMarkerName() {
        return markerName;
    }

    public void setMarkerName(String restrictionMarkerName) {
        String oldMarkersName = this.markerName;
        this.markerName = restrictionMarkerName;
        propertyChangeSupport.firePropertyChange(PROP_MARKER_NAME, oldMarkersName, this.markerName, this::setMarkerName);
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        if (Strings.isNullOrEmpty(triggerTrainExpression)) {
            validationResults.addField(PROP_TRIGGER_TRAIN_EXPRESSION, "Train number or train matcher are missing");
        }
        // A release time of 0 passes, and only negative values are reported.
        if (trackCircuitReleaseTime < 0) {
            validationResults.addField(PROP_TRIGGER_TRACK_CIRCUIT_RELEASE_TIME, "Stop time must be non negative");
        }
        if (Strings.isNullOrEmpty(markerName)) {
            validationResults.addField(PROP_MARKER_NAME, "Speed restriction marker name is missing");
        }
        // Returns what validationResults reports after these additions, so entries added before
        // this call also affect the result.
        return validationResults.isValid();
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.triggerTrainExpression);
        hash = 53 * hash + this.trackCircuitReleaseTime;
        // Example: a null expression, a time of 600 and a null marker give 53*7+0 = 371, then
        // 53*371+600 = 20263, then 53*20263+0 = 1073939.
        hash = 53 * hash + Objects.hashCode(this.markerName);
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
        final TrackCircuitReleaseIncidentConfiguration other = (TrackCircuitReleaseIncidentConfiguration) obj;
        if (this.trackCircuitReleaseTime != other.trackCircuitReleaseTime) {
            return false;
        }
        if (!Objects.equals(this.triggerTrainExpression, other.triggerTrainExpression)) {
            return false;
        }
        if (!Objects.equals(this.markerName, other.markerName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "TrackCircuitReleaseTime{" + "markerName=" + markerName + ", triggerTrainExpression=" + triggerTrainExpression + ", trackCircuitReleaseTime=" + trackCircuitReleaseTime + '}';
    }

}
