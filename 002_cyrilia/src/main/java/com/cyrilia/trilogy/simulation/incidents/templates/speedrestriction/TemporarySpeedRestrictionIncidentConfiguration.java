/*
 * Holds the settings for a temporary speed restriction: a marker name, an optional length, a time
 * window given as start second and duration, a speed, and an optional expression that selects
 * actual train courses. Each setter captures the old value, stores the new one, then fires a
 * property change carrying both values and a reference to the setter. The course expression is
 * parsed when set. getActualCoursePredicate parses it again on demand into a cached predicate,
 * which the setter clears. validate checks the marker, the time window and the speed, and
 * getConfigurationDescription renders the marker, window and speed for display.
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
import com.cyrilia.trilogy.simulation.incidents.templates.SpeedRestrictionIncidentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class TemporarySpeedRestrictionIncidentConfiguration
        extends AbstractIncidentConfiguration
        implements SpeedRestrictionIncidentConfiguration {
    public static final String PROP_MARKER_NAME = "markerName";
    public static final String PROP_LENGTH = "length";
    public static final String PROP_START_TIME = "startTime";
    public static final String PROP_DURATION = "duration";
    public static final String PROP_SPEED = "speed";
    public static final String PROP_ACTUAL_COURSE_EXPRESSION = "actualCourseExpression";


    private String markerName;
    /**
     * Boxed so that null can mean no length was given; isLengthSet tests exactly that.
     */
    private Double length;
    /**
     * Start time of incident (in seconds).
     */
    private int startTime;
    /**
     * Duration of incident (in seconds).
     */
    private int duration;
    private double speed;
    private String actualCourseExpression;

    /**
     * Transient, so it is not serialized. After loading it starts as null, and the first call to
     * getActualCoursePredicate rebuilds it from actualCourseExpression.
     */
    private transient Predicate<MacroActualTrainCourse> cachedActualCoursePredicate;

    public TemporarySpeedRestrictionIncidentConfiguration() {
    }

    @Override
    public String getConfigurationDescription(MeasureUnitConversion measureUnitConversion) {
        return Bundle.TemporarySpeedRestrictionIncidentConfiguration_FS(
                getMarkerName(),
                SecondsAsTime.toString(getStartTime()),
                SecondsAsTime.toString(getEndTime()),
                measureUnitConversion.displayText(getSpeed(), "m/s"));
    }

    @Override
    public String getMarkerName() {
        return markerName;
    }

    public void setMarkerName(String markerName) {
        final String oldMarkerName = this.markerName;
        this.markerName = markerName;
        propertyChangeSupport.firePropertyChange(PROP_MARKER_NAME, oldMarkerName, markerName,
                this::setMarkerName);
    }

    public Double getLength() {
        return length;
    }

    public void setLength(Double length) {
        final Double oldLength = this.length;
        this.length = length;
        propertyChangeSupport.firePropertyChange(PROP_LENGTH, oldLength, length,
                this::setLength);
    }

    public boolean isLengthSet() {
        return length != null;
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
        // Gives the end second of the window; for example, a start of 28800 plus a duration of 600
        // gives 29400.
        return startTime + duration;
    }

    @Override
    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        final double oldSpeed = this.speed;
        this.speed = speed;
        propertyChangeSupport.firePropertyChange(PROP_SPEED, oldSpeed, speed,
                this::setSpeed);
    }

    public String getActualCourseExpression() {
        return actualCourseExpression;
    }

    public void setActualCourseExpression(String actualCourseExpression) {
        // Parsing happens before any field changes, so if the parse throws, the stored expression,
        // the cache and the listeners are all left as they were. The parsed result itself is
        // discarded here.
        if (!Strings.isNullOrEmpty(actualCourseExpression)) {
            MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(actualCourseExpression);
        }
        final String oldActualCourseExpression = this.actualCourseExpression;
        this.actualCourseExpression = actualCourseExpression;
        // Clearing the cache forces getActualCoursePredicate to parse the new expression instead
        // of returning a predicate built from the old one.
        cachedActualCoursePredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_ACTUAL_COURSE_EXPRESSION, oldActualCourseExpression,
                actualCourseExpression, this::setActualCourseExpression);
    }

    public Predicate<MacroActualTrainCourse> getActualCoursePredicate() {
        if (cachedActualCoursePredicate == null) {
            // A null or empty expression yields a predicate that accepts every course, so leaving
            // the expression unset selects all courses.
            cachedActualCoursePredicate =
                    Strings.isNullOrEmpty(actualCourseExpression)
                            ? Predicates.alwaysTrue()
                            : MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(actualCourseExpression);
        }
        return cachedActualCoursePredicate;
    }


    @Override
    public boolean validate(ValidationResults validationResults) {
        // Length and actualCourseExpression are not checked here. Every other failing check adds
        // its own entry. A start time of zero is allowed, while duration and speed must be above
        // zero.
        if (Strings.isNullOrEmpty(markerName)) {
            validationResults.addField(PROP_MARKER_NAME, "Marker name is missing");
        }
        if (startTime < 0) {
            validationResults.addField(PROP_START_TIME, "Start time is missing");
        }
        if (duration <= 0) {
            validationResults.addField(PROP_DURATION, "Duration must be positive");
        }
        if (speed <= 0) {
            validationResults.addField(PROP_SPEED, "Speed must be positive");
        }
        return validationResults.isValid();
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 61 * hash + Objects.hashCode(this.markerName);
        hash = 61 * hash + this.startTime;
        hash = 61 * hash + this.duration;
        // Folds the speed's 64-bit pattern into an int by XOR-ing its high and low halves, which
        // matches the bitwise comparison used in equals.
        hash = 61 * hash + (int) (Double.doubleToLongBits(this.speed) ^ (Double.doubleToLongBits(this.speed) >>> 32));
        hash = 61 * hash + Objects.hashCode(this.actualCourseExpression);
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
        final TemporarySpeedRestrictionIncidentConfiguration other = (TemporarySpeedRestrictionIncidentConfiguration) obj;
        if (this.startTime != other.startTime) {
            return false;
        }
        if (this.duration != other.duration) {
            return false;
        }
        // Comparing bit patterns instead of using == makes NaN equal to NaN and keeps 0.0 and -0.0
        // apart, consistent with hashCode.
        if (Double.doubleToLongBits(this.speed) != Double.doubleToLongBits(other.speed)) {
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
        return "PermanentSpeedRestriction{" +
                "markerName=" + markerName +
                ", startTime=" + startTime +
                ", duration=" + duration +
                ", speed=" + speed +
                ", actualCourseExpression=" + actualCourseExpression +
                '}';
    }
}
