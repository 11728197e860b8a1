/*
 * Holds the settings of an amendment that moves a train's departure at chosen path entries later
 * by a fixed offset. The settings are a train expression, an entry expression and an integer
 * offset. Each expression is stored as text and turned into a predicate only on first request, and
 * that predicate is cached until its setter replaces the text. Each setter parses the new text,
 * then stores it, clears the cache and fires a property change.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.retiming;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class DelayEntryDepartureAmendmentConfiguration extends AbstractAmendmentConfiguration {

    /**
     * These strings are also the field names: the XStream configurer passes them to
     * useAttributeFor, so renaming a field without its constant breaks that mapping.
     */
    public static final String PROP_TRAIN_EXPRESSION = "trainExpression";
    public static final String PROP_ENTRY_EXPRESSION = "entryExpression";
    public static final String PROP_OFFSET = "offset";

    private String trainExpression;
    /**
     * Transient, so serialization skips it; after loading it is null and getTrainPredicate
     * rebuilds it from trainExpression.
     */
    private transient Predicate<MacroTrainCourse> cachedTrainPredicate;

    private String entryExpression;
    private transient Predicate<MacroTrainPathEntry> cachedEntryPredicate;

    /**
     * With no initializer a fresh instance holds 0, which validate rejects until a positive value
     * is set.
     */
    private int offset;

    public DelayEntryDepartureAmendmentConfiguration() {
    }

    public String getTrainExpression() {
        return trainExpression;
    }

    public void setTrainExpression(String trainExpression) {
        // The text is parsed before anything is assigned and the result is thrown away; if parsing
        // throws, the old text, the cache and the listeners stay untouched.
        MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);
        final String oldTrainExpression = this.trainExpression;
        this.trainExpression = trainExpression;
        // Cleared so the next getTrainPredicate call reparses the new text instead of returning
        // the predicate built from the old one.
        this.cachedTrainPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
    }

    public Predicate<MacroTrainCourse> getTrainPredicate() {
        if (cachedTrainPredicate == null) {
            this.cachedTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);
        }
        return this.cachedTrainPredicate;
    }

    public String getEntryExpression() {
        return entryExpression;
    }

    public void setEntryExpression(String entryExpression) {
        MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
        final String oldEntryExpression = this.entryExpression;
        this.entryExpression = entryExpression;
        this.cachedEntryPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_ENTRY_EXPRESSION, oldEntryExpression, entryExpression, this::setEntryExpression);
    }

    public Predicate<MacroTrainPathEntry> getEntryPredicate() {
        if (cachedEntryPredicate == null) {
            this.cachedEntryPredicate = MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
        }
        return cachedEntryPredicate;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        final int oldOffset = this.offset;
        this.offset = offset;
        propertyChangeSupport.firePropertyChange(PROP_OFFSET, oldOffset, offset, this::setOffset);
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        // Zero is rejected along with negatives; all three checks run, so several fields can be
        // reported in one pass.
        if (this.offset <= 0) {
            validationResults.addField(PROP_OFFSET, "Offset must be positive");
        }

        if (Strings.isNullOrEmpty(this.trainExpression)) {
            validationResults.addField(PROP_TRAIN_EXPRESSION, "Train number or train matcher are missing");
        }

        if (Strings.isNullOrEmpty(this.entryExpression)) {
            validationResults.addField(PROP_ENTRY_EXPRESSION, "Station name or entry matcher is missing");
        }

        return validationResults.isValid();
    }

    @Override
    public int hashCode() {
        // Uses multiplier 17, and a null string counts as 0; with both expressions null and offset
        // 60: 17*5=85, 17*85=1445, 17*1445+60=24625.
        int hash = 5;
        hash = 17 * hash + Objects.hashCode(this.trainExpression);
        hash = 17 * hash + Objects.hashCode(this.entryExpression);
        hash = 17 * hash + this.offset;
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
        final DelayEntryDepartureAmendmentConfiguration other = (DelayEntryDepartureAmendmentConfiguration) obj;
        // The cached predicates take no part, so two instances with the same settings are equal
        // whether or not either has parsed its text yet.
        if (this.offset != other.offset) {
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
        return "DelayEntryDeparture{" + "trainExpression=" + trainExpression + ", entryExpression=" + entryExpression + ", offset=" + offset + '}';
    }

}
