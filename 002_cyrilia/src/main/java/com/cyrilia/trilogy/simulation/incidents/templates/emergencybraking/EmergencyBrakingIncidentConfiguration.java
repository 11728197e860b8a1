/*
 * Holds the settings of one emergency-braking incident: a text expression that selects the trigger
 * train, a braking performance percentage, a target speed, a wait time, a marker name and an
 * optional routes release time. Each setter first stores the new value and then fires a change
 * event through the inherited propertyChangeSupport, passing the old value, the new value and a
 * reference to the setter itself. The trigger expression is parsed once when it is set and again
 * on demand in getTriggerTrainPredicate, whose cached result the setter clears. validate records
 * every failed rule in a ValidationResults rather than stopping at the first one.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.emergencybraking;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.antlr.MacroActualTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.simulation.incidents.templates.AbstractIncidentConfiguration;
import com.cyrilia.trilogy.simulation.incidents.templates.DriverInitiatedBrakingConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class EmergencyBrakingIncidentConfiguration extends AbstractIncidentConfiguration implements DriverInitiatedBrakingConfiguration {

    /**
     * These names label the change events fired by the setters and serve as the field keys for
     * errors recorded in validate.
     */
    public static final String
        PROP_MARKER_NAME = "markerName",
        PROP_TRIGGER_TRAIN_EXPRESSION = "triggerTrainExpression",
        PROP_TRIGGER_TRAIN_BRAKING_PERFORMANCE = "triggerTrainBrakingPerformance",
        PROP_TRIGGER_TRAIN_TARGET_SPEED = "triggerTrainTargetSpeed",
        PROP_TRIGGER_TRAIN_WAIT_TIME = "triggerTrainWaitTime",
        PROP_ROUTES_RELEASE_TIME="routesReleaseTime";
    
    private String triggerTrainExpression;
    /**
     * The parsed predicate is marked transient, so it is kept out of serialization and rebuilt
     * from triggerTrainExpression on first use.
     */
    private transient Predicate<MacroActualTrainCourse> cachedTriggerTrainPredicate;
    private double
            triggerTrainBrakingPerformance;
    private double triggerTrainTargetSpeed;
    
    private int triggerTrainWaitTime;

    private String markerName;
    
    /**
     * Boxed so that null can mean "not set"; validate skips both release-time rules when it is
     * null.
     */
    private Integer routesReleaseTime;
            
    @Override
    public String getConfigurationDescription(MeasureUnitConversion measureUnitConversion) {
        // The target speed is held in metres per second and converted to the caller's display
        // unit, and the wait time in seconds is turned into time text before both are placed in
        // the message.
        return Bundle.EmergencyBrakingIncidentConfiguration_FS(
                getMarkerName(), getTriggerTrainExpression(),
                getTriggerTrainBrakingPerformance(), measureUnitConversion.displayText(getTriggerTrainTargetSpeed(), "m/s"),
                SecondsAsTime.toString(getTriggerTrainWaitTime()));
    }

    public String getTriggerTrainExpression() {
        return triggerTrainExpression;
    }
    
    public void setTriggerTrainExpression(String triggerTrainExpression) {
        // A null or empty expression is not parsed, so the trigger can be cleared; a non-empty one
        // is parsed before any field changes, and the parsed result is discarded.
        if (!Strings.isNullOrEmpty(triggerTrainExpression)) {
            // check this expression against the parser
            MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(triggerTrainExpression);
        }
        String oldTriggerTrainExpression = this.triggerTrainExpression;
        this.triggerTrainExpression = triggerTrainExpression;
        // Clearing the cache forces the next getTriggerTrainPredicate call to parse the new text;
        // without this the predicate for the previous expression would keep being returned.
        cachedTriggerTrainPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_TRIGGER_TRAIN_EXPRESSION, oldTriggerTrainExpression,
                triggerTrainExpression, this::setTriggerTrainExpression);
    }

    public Predicate<MacroActualTrainCourse> getTriggerTrainPredicate() {
        if (cachedTriggerTrainPredicate == null) {
            // With no expression, the predicate matches every train course; otherwise the text is
            // parsed once and reused until the expression changes.
            cachedTriggerTrainPredicate =  Strings.isNullOrEmpty(triggerTrainExpression) ? Predicates.alwaysTrue() :
                    MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(triggerTrainExpression);
        }
        return cachedTriggerTrainPredicate;
    }

    @Override
    public double getTriggerTrainBrakingPerformance() {
        return triggerTrainBrakingPerformance;
    }

    public void setTriggerTrainBrakingPerformance(double triggerTrainBrakingPerformance) {
        double oldTriggerTrainBrakingPerformance = this.triggerTrainBrakingPerformance;
        this.triggerTrainBrakingPerformance = triggerTrainBrakingPerformance;
        propertyChangeSupport.firePropertyChange(PROP_TRIGGER_TRAIN_BRAKING_PERFORMANCE, oldTriggerTrainBrakingPerformance,
                triggerTrainBrakingPerformance, this::setTriggerTrainBrakingPerformance);
    }

    @Override
    public double getTriggerTrainTargetSpeed() {
        return triggerTrainTargetSpeed;
    }

    public void setTriggerTrainTargetSpeed(double triggerTrainTargetSpeed) {
        double oldTriggerTrainTargetSpeed = this.triggerTrainTargetSpeed;
        this.triggerTrainTargetSpeed = triggerTrainTargetSpeed;
        propertyChangeSupport.firePropertyChange(PROP_TRIGGER_TRAIN_TARGET_SPEED, oldTriggerTrainTargetSpeed,
                triggerTrainTargetSpeed, this::setTriggerTrainTargetSpeed);
    }

    /**
     * This is an exact comparison, so a target speed of 0.0 is stop and go, while even 0.01 m/s
     * counts as braking to a running speed.
     */
    public boolean isTriggerTrainStopAndGo() {
        return triggerTrainTargetSpeed == 0;
    }

    @Override
    public int getTriggerTrainWaitTime() {
        return triggerTrainWaitTime;
    }

    public void setTriggerTrainWaitTime(int triggerTrainWaitTime) {
        int oldTriggerTrainWaitTime = this.triggerTrainWaitTime;
        this.triggerTrainWaitTime = triggerTrainWaitTime;
        propertyChangeSupport.firePropertyChange(PROP_TRIGGER_TRAIN_WAIT_TIME, oldTriggerTrainWaitTime,
                triggerTrainWaitTime, this::setTriggerTrainWaitTime);
    }

    @Override
    public Double getTriggerTrainReleaseSpeed() {
        // This configuration has no release speed, so it always reports null.
        return null;
    }

    /**
     * @return the markerName
     */
    @Override
    public String getMarkerName() {
        return markerName;
    }

    /**
     * @param markerName the markerName to set
     */
    public void setMarkerName(String markerName) {
        String oldMarkersName = this.markerName;
        this.markerName = markerName;
        propertyChangeSupport.firePropertyChange(PROP_MARKER_NAME, oldMarkersName,
                markerName, this::setMarkerName);
    }

    /**
     * Reads the configuration and returns true if no errors were found.
     *
     * @param validationResults bean adapter to store errors found by this validation method.
     * @return true iff configuration is valid.
     */
    @Override
    public boolean validate(ValidationResults validationResults) {
        // Each rule is checked on its own, so one call can record several errors.
        if (Strings.isNullOrEmpty(triggerTrainExpression)) {
            validationResults.addField(PROP_TRIGGER_TRAIN_EXPRESSION, "Train number or train matcher are missing");
        }
        // The range is inclusive: 70 and 150 pass, while 69.9 or 150.1 fail.
        if (triggerTrainBrakingPerformance < 70 || triggerTrainBrakingPerformance > 150) {
            validationResults.addField(PROP_TRIGGER_TRAIN_BRAKING_PERFORMANCE, "Braking performance must be between 70% and 150%");
        }
        if (triggerTrainTargetSpeed < 0) {
            validationResults.addField(PROP_TRIGGER_TRAIN_TARGET_SPEED, "Target speed must be positive, or zero for a stop&go");
        }
        if (triggerTrainWaitTime < 0) {
            validationResults.addField(PROP_TRIGGER_TRAIN_WAIT_TIME, "Stop time must be non negative");
        }
        if (Strings.isNullOrEmpty(markerName)) {
            validationResults.addField(PROP_MARKER_NAME, "Speed restriction marker name is missing");
        }
        // For example, a release time of 30 needs a wait time of at least 45, so a wait of 40
        // records an error. Both release-time rules use the same key and can both fire.
        if (routesReleaseTime != null && triggerTrainWaitTime < (routesReleaseTime + 15)) {
            validationResults.addField(PROP_ROUTES_RELEASE_TIME, "Routes release time must be at least "
                    + "15 seconds less than wait time");
        }
        if (routesReleaseTime != null && triggerTrainTargetSpeed > 0) {
            validationResults.addField(PROP_ROUTES_RELEASE_TIME, "Routes release is valid only if target speed is zero");
        }
        // The result comes from the shared ValidationResults, so errors added to it before this
        // call also make it false.
        return validationResults.isValid();
    }

    /**
     * @return the routesReleaseTime
     */
    @Override
    public Integer getRoutesReleaseTime() {
        return routesReleaseTime;
    }

    /**
     * @param routesReleaseTime the routesReleaseTime to set
     */
    public void setRoutesReleaseTime(Integer routesReleaseTime) {
        Integer oldRoutesReleaseTime = this.routesReleaseTime;
        this.routesReleaseTime = routesReleaseTime;
        propertyChangeSupport.firePropertyChange(PROP_ROUTES_RELEASE_TIME, oldRoutesReleaseTime,
                routesReleaseTime, this::setRoutesReleaseTime);
    }    

    @Override
    public int hashCode() {
        // The hash covers the same five fields as equals. routesReleaseTime and the cached
        // predicate are in neither.
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.triggerTrainExpression);
        // The double's 64-bit pattern is folded into an int by XOR-ing its high and low halves,
        // which gives the same value as Double.hashCode.
        hash = 53 * hash + (int) (Double.doubleToLongBits(this.triggerTrainBrakingPerformance) ^ (Double.doubleToLongBits(this.triggerTrainBrakingPerformance) >>> 32));
        hash = 53 * hash + (int) (Double.doubleToLongBits(this.triggerTrainTargetSpeed) ^ (Double.doubleToLongBits(this.triggerTrainTargetSpeed) >>> 32));
        hash = 53 * hash + this.triggerTrainWaitTime;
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
        final EmergencyBrakingIncidentConfiguration other = (EmergencyBrakingIncidentConfiguration) obj;
        // Doubles are compared by bit pattern to match the hash, so NaN equals NaN while 0.0 and
        // -0.0 differ.
        if (Double.doubleToLongBits(this.triggerTrainBrakingPerformance) != Double.doubleToLongBits(other.triggerTrainBrakingPerformance)) {
            return false;
        }
        if (Double.doubleToLongBits(this.triggerTrainTargetSpeed) != Double.doubleToLongBits(other.triggerTrainTargetSpeed)) {
            return false;
        }
        if (this.triggerTrainWaitTime != other.triggerTrainWaitTime) {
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
        // The routes release time is not included in this text.
        return "EmergencyStop{" + "markerName=" + markerName + ", "
                + "triggerTrainExpression=" + triggerTrainExpression + ", "
                + "triggerTrainBrakingPerformance=" + triggerTrainBrakingPerformance
                + ", triggerTrainTargetSpeed=" + triggerTrainTargetSpeed +", " + 
                "triggerTrainWaitTime=" + triggerTrainWaitTime + '}';
    }
}
