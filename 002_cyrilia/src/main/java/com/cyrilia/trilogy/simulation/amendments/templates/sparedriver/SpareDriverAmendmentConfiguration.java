/*
 * Holds the user-edited settings of a spare driver amendment: a train expression, an optional
 * entry expression and a minimum connection time. Each expression setter parses the new text
 * before changing any field, stores it, clears the matching cached predicate and fires a property
 * change; the predicate getters rebuild that cache lazily on their next call. Equality, hashing
 * and the text form use only the three stored settings, never the caches.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.sparedriver;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class SpareDriverAmendmentConfiguration extends AbstractAmendmentConfiguration {

	public static final String PROP_TRAIN_EXPRESSION = "trainExpression";
	public static final String PROP_ENTRY_EXPRESSION = "entryExpression";
	public static final String PROP_MINIMUM_CONNECTION_TIME = "minimumConnectionTime";

	private String trainExpression;
	/**
	 * Transient, so it is left out of serialized forms; it is rebuilt from trainExpression on
	 * demand.
	 */
	private transient Predicate<MacroTrainCourse> cachedTrainPredicate;

	private String entryExpression;
	private transient Predicate<MacroTrainPathEntry> cachedEntryPredicate;

	private int minimumConnectionTime;

	public String getTrainExpression() {
		return trainExpression;
	}

	public void setTrainExpression(String trainExpression) {
		// The parse result is discarded; the call runs first so that if parsing throws, the stored
		// expression and cached predicate stay unchanged.
		MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);

		String oldTrainExpression = this.trainExpression;
		this.trainExpression = trainExpression;
		// Clearing the cache forces getTrainPredicate to reparse the new text instead of returning
		// a predicate built from the old one.
		this.cachedTrainPredicate = null;

		propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
	}

	public Predicate<MacroTrainCourse> getTrainPredicate() {
		if (cachedTrainPredicate == null) {
			cachedTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);
		}
		return cachedTrainPredicate;
	}

	public String getEntryExpression() {
		return entryExpression;
	}

	public void setEntryExpression(String entryExpression) {
		// Null or empty is allowed here and means no entry filter, so parsing is skipped.
		if (!Strings.isNullOrEmpty(entryExpression)) {
			MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
		}

		String oldEntryExpression = this.entryExpression;
		this.entryExpression = entryExpression;
		this.cachedEntryPredicate = null;

		propertyChangeSupport.firePropertyChange(PROP_ENTRY_EXPRESSION, oldEntryExpression, entryExpression, this::setEntryExpression);
	}

	public Predicate<MacroTrainPathEntry> getEntryPredicate() {
		if (cachedEntryPredicate == null) {
			// An empty entry expression yields a predicate that accepts every path entry, so only
			// the train predicate then restricts matching.
			if (Strings.isNullOrEmpty(entryExpression)) {
				cachedEntryPredicate = Predicates.alwaysTrue();
			}
			else {
				cachedEntryPredicate = MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
			}
		}
		return cachedEntryPredicate;
	}

	public int getMinimumConnectionTime() {
		return minimumConnectionTime;
	}

	public void setMinimumConnectionTime(int minimumConnectionTime) {
		int oldMinimumConnectionTime = this.minimumConnectionTime;
		this.minimumConnectionTime = minimumConnectionTime;

		propertyChangeSupport.firePropertyChange(PROP_MINIMUM_CONNECTION_TIME, oldMinimumConnectionTime, minimumConnectionTime, this::setMinimumConnectionTime);
	}

	@Override
	public boolean validate(ValidationResults validationResults) {
		// Zero is rejected as well as negative values. The entry expression is not checked, since
		// empty is valid and means any entry.
		if (minimumConnectionTime <= 0) {
			validationResults.addField(PROP_MINIMUM_CONNECTION_TIME, "Minimum connection time must be positive");
		}

		if (Strings.isNullOrEmpty(trainExpression)) {
			validationResults.addField(PROP_TRAIN_EXPRESSION, "Train number or train matcher are missing");
		}

		return validationResults.isValid();
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares; for null expressions and a time of
		// 60 it gives ((5*17+0)*17+0)*17+60 = 24625, since Objects.hashCode(null) is 0.
		int hash = 5;
		hash = 17 * hash + Objects.hashCode(this.trainExpression);
		hash = 17 * hash + Objects.hashCode(this.entryExpression);
		hash = 17 * hash + this.minimumConnectionTime;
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
		// Exact class comparison, so an instance of a subclass never equals an instance of this
		// class.
		if (getClass() != obj.getClass()) {
			return false;
		}

		final SpareDriverAmendmentConfiguration other = (SpareDriverAmendmentConfiguration)obj;
		if (this.minimumConnectionTime != other.minimumConnectionTime) {
			return false;
		}
		if (!Objects.equals(this.trainExpression, other.trainExpression)) {
			return false;
		}
		if (!Objects.equals(this.entryExpression, other.entryExpression)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "SpareDriver{" + "trainExpression=" + trainExpression + ", entryExpression=" + entryExpression + ", minimumConnectionTime=" + minimumConnectionTime + '}';
	}

}
