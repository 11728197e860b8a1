/*
 * Holds the user-editable settings of a remove-stop amendment: a train expression that selects
 * train courses and an entry expression that selects path entries within them. Each setter parses
 * its expression before storing it, so a parse failure leaves the old value in place; it then
 * drops the cached predicate and fires a property change. The predicate getters parse lazily and
 * keep the result until the next set, so the processor can ask for them repeatedly without
 * reparsing. Equality, hashing and the string form use only the two expression strings.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.removestop;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class RemoveStopAmendmentConfiguration extends AbstractAmendmentConfiguration {

    public static final String PROP_TRAIN_EXPRESSION = "trainExpression";
    public static final String PROP_ENTRY_EXPRESSION = "entryExpression";

    private String trainExpression;
    /**
     * These caches are transient, so XStream does not write them. After reading, or after a setter
     * runs, they are null until the matching getter rebuilds them.
     */
    private transient Predicate<MacroTrainCourse> cachedTrainPredicate;
    private String entryExpression;
    private transient Predicate<MacroTrainPathEntry> cachedEntryPredicate;

    public String getTrainExpression() {
        return trainExpression;
    }

    public void setTrainExpression(String trainExpression) {
        // parse first so that an invalid expression is rejected before it is stored
        MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);

        final String oldTrainExpression = this.trainExpression;
        this.trainExpression = trainExpression;
        // Clearing the cache makes the next getTrainPredicate reparse the new text; without it,
        // the old predicate would keep matching the previous trains.
        this.cachedTrainPredicate = null;

        propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
    }

    public Predicate<MacroTrainCourse> getTrainPredicate() {
        // A null cache means the expression was never parsed or a setter invalidated it; the parse
        // then runs once and its result is reused.
        if (this.cachedTrainPredicate == null) {
            this.cachedTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(this.trainExpression);
        }
        return this.cachedTrainPredicate;
    }

    public String getEntryExpression() {
        return entryExpression;
    }

    public void setEntryExpression(String entryExpression) {
        // parse first so that an invalid expression is rejected before it is stored
        MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);

        final String oldEntryExpression = this.entryExpression;
        this.entryExpression = entryExpression;
        this.cachedEntryPredicate = null;

        propertyChangeSupport.firePropertyChange(PROP_ENTRY_EXPRESSION, oldEntryExpression, entryExpression, this::setEntryExpression);
    }

    public Predicate<MacroTrainPathEntry> getEntryPredicate() {
        if (this.cachedEntryPredicate == null) {
            this.cachedEntryPredicate = MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(this.entryExpression);
        }
        return this.cachedEntryPredicate;
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        // Null and empty strings are both reported, but whitespace-only text is not caught here.
        if (Strings.isNullOrEmpty(trainExpression)) {
            validationResults.addField(PROP_TRAIN_EXPRESSION, "Train number or train matcher are missing");
        }
        if (Strings.isNullOrEmpty(entryExpression)) {
            validationResults.addField(PROP_ENTRY_EXPRESSION, "Station name or entry matcher is missing");
        }

        // Returns the overall state, so faults already recorded in validationResults by other
        // checks also make this false.
        return validationResults.isValid();
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal configurations get equal
        // hashes. The caches are left out because they derive from the strings.
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.entryExpression);
        hash = 17 * hash + Objects.hashCode(this.trainExpression);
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
        final RemoveStopAmendmentConfiguration other = (RemoveStopAmendmentConfiguration) obj;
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
        return "RemoveStop{" + "trainExpression=" + trainExpression + ", entryExpression=" + entryExpression + '}';
    }        
}
