/*
 * Holds the editable settings of an available-power incident: a marker name, an optional length, a
 * start time, a duration, an available power and an optional expression over actual train courses.
 * Each setter stores the new value and then fires a property change with the old value, the new
 * value and a reference to itself. The expression is checked by parsing in its setter and parsed
 * again lazily by getActualCoursePredicate, whose cache the setter clears. validate records
 * per-field errors, and equals and hashCode use the same six stored fields while ignoring the
 * cache.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.availablepower;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.ValueSpecification;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.antlr.MacroActualTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.simulation.incidents.templates.AbstractIncidentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class AvailablePowerIncidentConfiguration extends AbstractIncidentConfiguration {
	
	/**
	 * These strings equal the field names exactly, and the XStream configurer passes them as field
	 * names, so renaming a field means renaming its constant too.
	 */
	public static final String PROP_MARKER_NAME = "markerName";
	public static final String PROP_LENGTH = "length";
	public static final String PROP_START_TIME = "startTime";
	public static final String PROP_DURATION = "duration";
	public static final String PROP_AVAILABLE_POWER = "availablePower";
	public static final String PROP_ACTUAL_COURSE_EXPRESSION = "actualCourseExpression";
	
	/**
	 * Builds the localized summary: start and end seconds are formatted through SecondsAsTime, and
	 * the power through the converter obtained for kW.
	 */
	@Override
	public String getConfigurationDescription(MeasureUnitConversion measureUnitConversion) {
		return Bundle.AvailablePowerIncidentConfiguration_FS(
				getMarkerName(), SecondsAsTime.toString(getStartTime()), SecondsAsTime.toString(getEndTime()),
				ValueSpecification.toString(availablePower, measureUnitConversion.getConverter("kW")));
	}
	
	/**
	 * Formats only the power part of the description, using the same kW converter as
	 * getConfigurationDescription.
	 */
	public String getAvailablePowerDescription(MeasureUnitConversion measureUnitConversion) {
		return ValueSpecification.toString(availablePower, measureUnitConversion.getConverter("kW"));		
	}
	
	private String markerName;
	
	public String getMarkerName() {
		return markerName;
	}
	
	public void setMarkerName(String markerName) {
		// The old value is captured before assignment so the event can report both values.
		String oldMarkerName = this.markerName;
		this.markerName = markerName;
		propertyChangeSupport.firePropertyChange(PROP_MARKER_NAME, oldMarkerName, markerName, this::setMarkerName);
	}
	
	/**
	 * Boxed so that null means unset, which is exactly what isLengthSet tests; validate does not
	 * check it.
	 */
	private Double length;
	
	public Double getLength() {
		return length;
	}

	public void setLength(Double length) {
		Double oldLength = this.length;
		this.length = length;
		propertyChangeSupport.firePropertyChange(PROP_LENGTH, oldLength, length, this::setLength);
	}
	
	public boolean isLengthSet() {
		return this.length != null;
	}

	/**
	 * validate accepts zero and rejects only negative values.
	 */
	private int startTime;
	
	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		int oldStartTime = this.startTime;
		this.startTime = startTime;
		propertyChangeSupport.firePropertyChange(PROP_START_TIME, oldStartTime, startTime, this::setStartTime);
	}

	private int duration;
	
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		int oldDuration = this.duration;
		this.duration = duration;
		propertyChangeSupport.firePropertyChange(PROP_DURATION, oldDuration, duration, this::setDuration);
	}
	
	/**
	 * Derived on each call rather than stored, so it fires no event of its own; for example,
	 * startTime 3600 and duration 600 give 4200.
	 */
	public int getEndTime() {
		return startTime + duration;
	}
	
	/**
	 * Written to XML as an attribute through the single-value converter that the XStream
	 * configurer registers.
	 */
	private ValueSpecification availablePower;
	
	public ValueSpecification getAvailablePower() {
		return availablePower;
	}

	public void setAvailablePower(ValueSpecification availablePower) {
		ValueSpecification oldAvailablePower = this.availablePower;
		this.availablePower = availablePower;
		propertyChangeSupport.firePropertyChange(PROP_AVAILABLE_POWER, oldAvailablePower, availablePower, this::setAvailablePower);
	}
	
	private String actualCourseExpression;
	
	public String getActualCourseExpression() {
		return actualCourseExpression;
	}
	
	public void setActualCourseExpression(String actualCourseExpression) {
		
		// Parses a non-empty expression only to check it and discards the result; if parsing
		// throws, the field, the cache and listeners stay untouched.
		if(!Strings.isNullOrEmpty(actualCourseExpression)) {
			MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(actualCourseExpression);
		}
		
		String oldActualCourseExpression = this.actualCourseExpression;
		this.actualCourseExpression = actualCourseExpression;
		// Clearing the cache makes the next getActualCoursePredicate call parse the new expression
		// instead of returning the predicate for the old one.
		cachedActualCoursePredicate = null;
		propertyChangeSupport.firePropertyChange(PROP_ACTUAL_COURSE_EXPRESSION, oldActualCourseExpression, actualCourseExpression, this::setActualCourseExpression);
	}

	/**
	 * Built on demand from actualCourseExpression. It is transient, so serialization skips it, and
	 * it stays null after loading until first use.
	 */
	private transient Predicate<MacroActualTrainCourse> cachedActualCoursePredicate;
	
	public Predicate<MacroActualTrainCourse> getActualCoursePredicate() {
		if(cachedActualCoursePredicate == null) {
			// A null or empty expression yields a predicate accepting every course; otherwise the
			// expression is parsed once per change.
			cachedActualCoursePredicate = Strings.isNullOrEmpty(actualCourseExpression) ?
					Predicates.alwaysTrue() :
						MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(actualCourseExpression);
		}
		return cachedActualCoursePredicate;
	}
	/**
	 * Adds one field error per failed check: a blank marker name, a negative start time, or a zero
	 * or negative duration. Length, power and expression are not checked here.
	 */
	@Override
	public boolean validate(final ValidationResults ret) {

		if(Strings.isNullOrEmpty(markerName)) {
			ret.addField(PROP_MARKER_NAME, "Marker name is missing");			
		}
		
		if(startTime < 0) {
			ret.addField(PROP_START_TIME, "Start time is missing");			
		}
		
		if(duration <= 0) {
			ret.addField(PROP_DURATION, "Duration must be positive");						
		}
		
		return ret.isValid();
	}
	
	/**
	 * Combines the same six fields that equals compares, so equal configurations hash alike; the
	 * cached predicate is left out of both.
	 */
	@Override
	public int hashCode() {
		int hash = 3;
		hash = 53 * hash + Objects.hashCode(this.markerName);
		hash = 53 * hash + Objects.hashCode(this.length);
		hash = 53 * hash + this.startTime;
		hash = 53 * hash + this.duration;
		hash = 53 * hash + Objects.hashCode(this.availablePower);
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
		// Requires the exact same class, so an instance of a subclass never equals an instance of
		// this class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final AvailablePowerIncidentConfiguration other = (AvailablePowerIncidentConfiguration) obj;
		if (this.startTime != other.startTime) {
			return false;
		}
		if (this.duration != other.duration) {
			return false;
		}
		if (!Objects.equals(this.markerName, other.markerName)) {
			return false;
		}
		if (!Objects.equals(this.actualCourseExpression, other.actualCourseExpression)) {
			return false;
		}
		if (!Objects.equals(this.length, other.length)) {
			return false;
		}
		if (!Objects.equals(this.availablePower, other.availablePower)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return "PermanentAvailablePowerRestriction{" +
				"markerName=" + markerName +
				", startTime=" + startTime +
				", duration=" + duration +
				", availablePower=" + availablePower +
				", actualCourseExpression=" + actualCourseExpression + '}';
	}
}
