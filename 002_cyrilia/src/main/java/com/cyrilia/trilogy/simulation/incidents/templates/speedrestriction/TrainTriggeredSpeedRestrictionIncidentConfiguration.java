/*
 * Holds the settings for a speed restriction started by a matching train: a marker, an expression
 * selecting the trigger train, its braking performance, target speed, optional release speed and
 * wait time, the restriction's duration and speed, and an optional expression filtering affected
 * courses. Each setter stores its value and then fires a property change with the old value, the
 * new value and the setter itself. The two expression setters parse their input first and clear a
 * cached predicate, which the predicate getters rebuild lazily. validate checks ranges field by
 * field, and equals and hashCode work on the same eight fields.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.speedrestriction;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.antlr.MacroActualTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.simulation.incidents.templates.AbstractIncidentConfiguration;
import com.cyrilia.trilogy.simulation.incidents.templates.DriverInitiatedBrakingConfiguration;
import com.cyrilia.trilogy.simulation.incidents.templates.SpeedRestrictionIncidentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class TrainTriggeredSpeedRestrictionIncidentConfiguration extends AbstractIncidentConfiguration
        implements SpeedRestrictionIncidentConfiguration, DriverInitiatedBrakingConfiguration {

    /**
     * Each property name equals the name of the field it describes. The XStream configurer passes
     * these constants as field names and validate uses them as field keys, so renaming a field
     * means changing its constant too.
     */
    public static final String PROP_MARKER_NAME = "markerName";
    public static final String PROP_TRIGGER_TRAIN_EXPRESSION = "triggerTrainExpression";
    public static final String PROP_TRIGGER_TRAIN_BRAKING_PERFORMANCE = "triggerTrainBrakingPerformance";
    public static final String PROP_TRIGGER_TRAIN_TARGET_SPEED = "triggerTrainTargetSpeed";
    public static final String PROP_TRIGGER_TRAIN_RELEASE_SPEED = "triggerTrainReleaseSpeed";
    public static final String PROP_TRIGGER_TRAIN_WAIT_TIME = "triggerTrainWaitTime";
    public static final String PROP_DURATION = "duration";
    public static final String PROP_SPEED = "speed";
    public static final String PROP_ACTUAL_COURSE_EXPRESSION = "actualCourseExpression";

    private String markerName;
    private String triggerTrainExpression;
    /**
     * Transient, so it is not persisted; it is null after loading and is rebuilt from
     * triggerTrainExpression on the first call to getTriggerTrainPredicate.
     */
    private transient Predicate<MacroActualTrainCourse> cachedTriggerTrainPredicate;
    private double triggerTrainBrakingPerformance;
    private double triggerTrainTargetSpeed;
    /**
     * Boxed so it can be null. Unlike the other numeric settings, it takes no part in validate,
     * equals, hashCode, toString or the description.
     */
    private Double triggerTrainReleaseSpeed;
    private int triggerTrainWaitTime;
    private int duration;
    private double speed;
    private String actualCourseExpression;
    private transient Predicate<MacroActualTrainCourse> cachedActualCoursePredicate;

    /**
     * Braking performance is shown as stored, and both speeds are converted from metres per second
     * to the display unit. Wait time and duration are formatted from seconds. Release speed and
     * the course expression are left out.
     */
    @Override
    public String getConfigurationDescription(MeasureUnitConversion measureUnitConversion) {
        return Bundle.TrainTriggeredSpeedRestrictionIncidentConfiguration_FS(getMarkerName(),
                getTriggerTrainExpression(),
                getTriggerTrainBrakingPerformance(),
                measureUnitConversion.displayText(getTriggerTrainTargetSpeed(), "m/s"),
                SecondsAsTime.toString(getTriggerTrainWaitTime()),
                SecondsAsTime.toString(getDuration()),
                measureUnitConversion.displayText(getSpeed(), "m/s"));
    }

    public String getTriggerTrainExpression() {
        return triggerTrainExpression;
    }

    public void setTriggerTrainExpression(String triggerTrainExpression) {
        // Parsing a non-empty expression here only checks it, and the result is discarded. Any
        // exception it throws propagates before the field, the cache or listeners are touched.
        // Null or empty input skips the parse.
        if (!Strings.isNullOrEmpty(triggerTrainExpression)) {
            MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(triggerTrainExpression);
        }

        final String oldTriggerTrainExpression = this.triggerTrainExpression;
        this.triggerTrainExpression = triggerTrainExpression;
        // Clearing the cache makes the next getTriggerTrainPredicate call parse the new expression
        // instead of returning the predicate built from the old one.
        cachedTriggerTrainPredicate = null;

        propertyChangeSupport.firePropertyChange(PROP_TRIGGER_TRAIN_EXPRESSION, oldTriggerTrainExpression, triggerTrainExpression, this::setTriggerTrainExpression);
    }

    /**
     * Builds the predicate on first use and reuses it until the expression changes. A null or
     * empty expression yields a predicate that accepts every train course, so an unset trigger
     * matches all trains even though validate reports it as missing.
     */
    public Predicate<MacroActualTrainCourse> getTriggerTrainPredicate() {
        if (cachedTriggerTrainPredicate == null) {
            cachedTriggerTrainPredicate = Strings.isNullOrEmpty(triggerTrainExpression)
                    ? Predicates.alwaysTrue()
                    : MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(triggerTrainExpression);
        }
        return cachedTriggerTrainPredicate;
    }

    @Override
    public double getTriggerTrainBrakingPerformance() {
        return triggerTrainBrakingPerformance;
    }

    public void setTriggerTrainBrakingPerformance(double triggerTrainBrakingPerformance) {
        final double oldTriggerTrainBrakingPerformance = this.triggerTrainBrakingPerformance;
        this.triggerTrainBrakingPerformance = triggerTrainBrakingPerformance;
        // Like every setter here, it fires only after the field is assigned and passes its own
        // method reference as the last argument next to the old and new value.
        propertyChangeSupport.firePropertyChange(PROP_TRIGGER_TRAIN_BRAKING_PERFORMANCE, oldTriggerTrainBrakingPerformance, triggerTrainBrakingPerformance, this::setTriggerTrainBrakingPerformance);
    }

    @Override
    public double getTriggerTrainTargetSpeed() {
        return triggerTrainTargetSpeed;
    }

    public void setTriggerTrainTargetSpeed(double triggerTrainTargetSpeed) {
        final double oldTriggerTrainTargetSpeed = this.triggerTrainTargetSpeed;
        this.triggerTrainTargetSpeed = triggerTrainTargetSpeed;
        propertyChangeSupport.firePropertyChange(PROP_TRIGGER_TRAIN_TARGET_SPEED, oldTriggerTrainTargetSpeed, triggerTrainTargetSpeed, this::setTriggerTrainTargetSpeed);
    }

    /**
     * True only for a target speed of exactly 0, which validate describes as a stop&go; for
     * example 0.0 gives true and 0.5 gives false.
     */
    public boolean isTriggerTrainStopAndGo() {
        return triggerTrainTargetSpeed == 0;
    }

    @Override
    public int getTriggerTrainWaitTime() {
        return triggerTrainWaitTime;
    }

    public void setTriggerTrainWaitTime(int triggerTrainWaitTime) {
        final int oldTriggerTrainWaitTime = this.triggerTrainWaitTime;
        this.triggerTrainWaitTime = triggerTrainWaitTime;
        propertyChangeSupport.firePropertyChange(PROP_TRIGGER_TRAIN_WAIT_TIME, oldTriggerTrainWaitTime, triggerTrainWaitTime, this::setTriggerTrainWaitTime);
    }

    @Override
    public Double getTriggerTrainReleaseSpeed() {
        return triggerTrainReleaseSpeed;
    }

    public void setTriggerTrainReleaseSpeed(Double triggerTrainReleaseSpeed) {
        final Double oldTriggerTrainReleaseSpeed = this.triggerTrainReleaseSpeed;
        this.triggerTrainReleaseSpeed = triggerTrainReleaseSpeed;
        propertyChangeSupport.firePropertyChange(PROP_TRIGGER_TRAIN_RELEASE_SPEED, oldTriggerTrainReleaseSpeed, triggerTrainReleaseSpeed, this::setTriggerTrainReleaseSpeed);
    }

    @Override
    public String getMarkerName() {
        return markerName;
    }

    public void setMarkerName(String markerName) {
        final String oldMarkersName = this.markerName;
        this.markerName = markerName;
        propertyChangeSupport.firePropertyChange(PROP_MARKER_NAME, oldMarkersName, markerName, this::setMarkerName);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        final int oldDuration = this.duration;
        this.duration = duration;
        propertyChangeSupport.firePropertyChange(PROP_DURATION, oldDuration, duration, this::setDuration);
    }

    @Override
    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        final double oldSpeed = this.speed;
        this.speed = speed;
        propertyChangeSupport.firePropertyChange(PROP_SPEED, oldSpeed, speed, this::setSpeed);
    }

    public String getActualCourseExpression() {
        return actualCourseExpression;
    }

    public void setActualCourseExpression(String actualCourseExpression) {
        // Uses the same check-then-store order as the trigger expression, so a parse failure
        // aborts before the field or its cache changes.
        if (!Strings.isNullOrEmpty(actualCourseExpression)) {
            MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(actualCourseExpression);
        }

        final String oldActualCourseExpression = this.actualCourseExpression;
        this.actualCourseExpression = actualCourseExpression;
        cachedActualCoursePredicate = null;

        propertyChangeSupport.firePropertyChange(PROP_ACTUAL_COURSE_EXPRESSION, oldActualCourseExpression, actualCourseExpression, this::setActualCourseExpression);
    }

    /**
     * Same lazy caching as getTriggerTrainPredicate; with no course expression, every course
     * passes.
     */
    public Predicate<MacroActualTrainCourse> getActualCoursePredicate() {
        if (cachedActualCoursePredicate == null) {
            cachedActualCoursePredicate = Strings.isNullOrEmpty(actualCourseExpression)
                    ? Predicates.alwaysTrue()
                    : MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(actualCourseExpression);
        }
        return cachedActualCoursePredicate;
    }

    /**
     * Always null for this configuration type.
     */
    @Override
    public Integer getRoutesReleaseTime() {
        return null;
    }

    /**
     * Checks every rule without stopping at the first failure, so one call can add several field
     * messages. The returned result comes from validationResults.isValid().
     */
    @Override
    public boolean validate(ValidationResults validationResults) {
        if (Strings.isNullOrEmpty(triggerTrainExpression)) {
            validationResults.addField(PROP_TRIGGER_TRAIN_EXPRESSION, "Train number or train matcher are missing");
        }
        // Inclusive range from 70 to 100: 70 and 100 pass, while 69.5 and 100.5 are reported.
        if (triggerTrainBrakingPerformance < 70 || triggerTrainBrakingPerformance > 100) {
            validationResults.addField(PROP_TRIGGER_TRAIN_BRAKING_PERFORMANCE, "Braking performance must be between 70% and 100%");
        }
        // Zero is allowed and means stop&go (see isTriggerTrainStopAndGo); only negative target
        // speeds fail.
        if (triggerTrainTargetSpeed < 0) {
            validationResults.addField(PROP_TRIGGER_TRAIN_TARGET_SPEED, "Target speed must be positive, or zero for a stop&go");
        }
        if (triggerTrainWaitTime < 0) {
            validationResults.addField(PROP_TRIGGER_TRAIN_WAIT_TIME, "Stop time must be non negative");
        }
        if (Strings.isNullOrEmpty(markerName)) {
            validationResults.addField(PROP_MARKER_NAME, "Speed restriction marker name is missing");
        }
        // Duration and speed must be strictly positive, unlike wait time and target speed, where
        // zero passes.
        if (duration <= 0) {
            validationResults.addField(PROP_DURATION, "Speed restriction duration must be positive");
        }
        if (speed <= 0) {
            validationResults.addField(PROP_SPEED, "Speed restriction speed must be positive");
        }
        return validationResults.isValid();
    }

    /**
     * Combines the same eight fields that equals compares, multiplying by 53 at each step. Double
     * fields are folded by XOR-ing the high and low 32 bits of their bit pattern, which agrees
     * with equals comparing doubles by bit pattern. Release speed and the cached predicates are
     * left out of both.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.triggerTrainExpression);
        hash = 53 * hash + (int) (Double.doubleToLongBits(this.triggerTrainBrakingPerformance) ^ (Double.doubleToLongBits(this.triggerTrainBrakingPerformance) >>> 32));
        hash = 53 * hash + (int) (Double.doubleToLongBits(this.triggerTrainTargetSpeed) ^ (Double.doubleToLongBits(this.triggerTrainTargetSpeed) >>> 32));
        hash = 53 * hash + this.triggerTrainWaitTime;
        hash = 53 * hash + Objects.hashCode(this.markerName);
        hash = 53 * hash + this.duration;
        hash = 53 * hash + (int) (Double.doubleToLongBits(this.speed) ^ (Double.doubleToLongBits(this.speed) >>> 32));
        hash = 53 * hash + Objects.hashCode(this.actualCourseExpression);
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
        // getClass rather than instanceof means an instance of a subclass is never equal to an
        // instance of this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TrainTriggeredSpeedRestrictionIncidentConfiguration other = (TrainTriggeredSpeedRestrictionIncidentConfiguration) obj;
        // Comparing doubleToLongBits rather than using == makes NaN equal to itself and 0.0
        // unequal to -0.0, matching hashCode.
        if (Double.doubleToLongBits(this.triggerTrainBrakingPerformance) != Double.doubleToLongBits(other.triggerTrainBrakingPerformance)) {
            return false;
        }
        if (Double.doubleToLongBits(this.triggerTrainTargetSpeed) != Double.doubleToLongBits(other.triggerTrainTargetSpeed)) {
            return false;
        }
        if (this.triggerTrainWaitTime != other.triggerTrainWaitTime) {
            return false;
        }
        if (this.duration != other.duration) {
            return false;
        }
        if (Double.doubleToLongBits(this.speed) != Double.doubleToLongBits(other.speed)) {
            return false;
        }
        if (!Objects.equals(this.triggerTrainExpression, other.triggerTrainExpression)) {
            return false;
        }
        if (!Objects.equals(this.markerName, other.markerName)) {
            return false;
        }
        if (!Objects.equals(this.actualCourseExpression, other.actualCourseExpression)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Lists the same eight fields equals compares, with the marker name under the label
        // markersName.
        return "TrainTriggeredSpeedRestriction{"
                + "triggerTrainExpression=" + triggerTrainExpression
                + ", triggerTrainBrakingPerformance=" + triggerTrainBrakingPerformance
                + ", triggerTrainTargetSpeed=" + triggerTrainTargetSpeed
                + ", triggerTrainWaitTime=" + triggerTrainWaitTime
                + ", markersName=" + markerName
                + ", duration=" + duration
                + ", speed=" + speed
                + ", actualCourseExpression=" + actualCourseExpression
                + '}';
    }

}
