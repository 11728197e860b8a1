/*
 * Holds two text expressions, one selecting train courses and one selecting path entries. Each
 * setter parses its expression before storing it, so the parser sees the value before any field
 * changes. Each getter parses lazily and caches the resulting predicate until the expression is
 * set again. Equality, hashing and the text form use only the two strings.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.cancellation;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * Configuration of a partial service cancellation: a train expression selecting the train courses and an entry
 * expression selecting the path entries.
 */
public class PartiallyCancelServiceAmendmentConfiguration extends AbstractAmendmentConfiguration {

    public static final String PROP_TRAIN_EXPRESSION = "trainExpression";
    public static final String PROP_ENTRY_EXPRESSION = "entryExpression";

    private String trainExpression;
    /**
     * Transient, so the cache is not serialised; getTrainPredicate rebuilds it on first use.
     */
    private transient Predicate<MacroTrainCourse> cachedTrainPredicate;

    private String entryExpression;
    private transient Predicate<MacroTrainPathEntry> cachedEntryPredicate;

    public String getTrainExpression() {
        return trainExpression;
    }

    public void setTrainExpression(String trainExpression) {
        // The parser result is discarded here. The call comes before any field changes, so a
        // parser failure leaves the old expression and cache untouched.
        MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);

        String oldTrainExpression = this.trainExpression;
        this.trainExpression = trainExpression;
        // Clearing the cache forces the next getTrainPredicate to parse the new expression.
        this.cachedTrainPredicate = null;

        // The event carries the old and new values along with a reference to this setter.
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
    }

    /**
     * Parses only when the cache is empty, so repeated calls between sets reuse one predicate.
     */
    public Predicate<MacroTrainCourse> getTrainPredicate() {
        if (cachedTrainPredicate == null) {
            cachedTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(this.trainExpression);
        }
        return cachedTrainPredicate;
    }

    public String getEntryExpression() {
        return entryExpression;
    }

    public void setEntryExpression(String entryExpression) {
        // Same parse-before-store pattern as setTrainExpression.
        MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);

        String oldEntryExpression = this.entryExpression;
        this.entryExpression = entryExpression;
        this.cachedEntryPredicate = null;

        propertyChangeSupport.firePropertyChange(PROP_ENTRY_EXPRESSION, oldEntryExpression, entryExpression, this::setEntryExpression);
    }

    /**
     * Same lazy caching as getTrainPredicate.
     */
    public Predicate<MacroTrainPathEntry> getEntryPredicate() {
        if (cachedEntryPredicate == null) {
            cachedEntryPredicate = MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(this.entryExpression);
        }
        return cachedEntryPredicate;
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        // Both checks always run, so when both fields are null or empty, two field errors are
        // reported together.
        if (Strings.isNullOrEmpty(trainExpression)) {
            validationResults.addField(PROP_TRAIN_EXPRESSION, "Train number or train matcher are missing");
        }

        if (Strings.isNullOrEmpty(entryExpression)) {
            validationResults.addField(PROP_ENTRY_EXPRESSION, "Station name or entry matcher is missing");
        }

        return validationResults.isValid();
    }

    @Override
    public int hashCode() {
        // Uses seed 7 and multiplier 17 over the two strings only; the cached predicates are left
        // out, so equal expressions give equal hashes.
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(entryExpression);
        hash = 17 * hash + Objects.hashCode(trainExpression);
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
        // An exact class match is required, so subclass instances are never equal to this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PartiallyCancelServiceAmendmentConfiguration other = (PartiallyCancelServiceAmendmentConfiguration) obj;
        if (!Objects.equals(trainExpression, other.trainExpression)) {
            return false;
        }
        if (!Objects.equals(entryExpression, other.entryExpression)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "PartiallyCancelService{" + "trainExpression=" + trainExpression + ", entryExpression=" + entryExpression + '}';
    }
}
