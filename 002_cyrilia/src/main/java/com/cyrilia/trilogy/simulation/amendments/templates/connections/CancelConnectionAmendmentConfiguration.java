/*
 * Stores the inbound train and entry expressions that pick which connections to cancel. Each
 * setter parses the new expression before storing it, so an exception from the parser leaves the
 * old value and cache in place. Each setter also clears a transient cached predicate and fires a
 * property change. Getters parse lazily and reuse the cached predicate until the expression
 * changes, and an empty entry expression falls back to matching destination entries.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.connections;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class CancelConnectionAmendmentConfiguration extends AbstractAmendmentConfiguration {

    /**
     * These names are also the XStream attribute names and the validation field key, so they must
     * match the field names.
     */
    public static final String PROP_INBOUND_TRAIN_EXPRESSION = "inboundTrainExpression";
    public static final String PROP_INBOUND_ENTRY_EXPRESSION = "inboundEntryExpression";

    private String inboundTrainExpression;

    /**
     * Cache only, rebuilt from inboundTrainExpression on the first call after it is cleared.
     */
    private transient Predicate<MacroTrainCourse> cachedInboundTrainPredicate;

    private String inboundEntryExpression;

    private transient Predicate<MacroTrainPathEntry> cachedInboundEntryPredicate;

    public String getInboundTrainExpression() {
        return inboundTrainExpression;
    }

    public void setInboundTrainExpression(String inboundTrainExpression) {
        // Called only for the parse's side effect, and its result is discarded. Unlike the entry
        // setter, there is no empty check before parsing.
        MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(inboundTrainExpression);
        String oldTrainExpression = this.inboundTrainExpression;
        this.inboundTrainExpression = inboundTrainExpression;
        // Clearing the cache makes the next getInboundTrainPredicate call parse the new
        // expression.
        this.cachedInboundTrainPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_INBOUND_TRAIN_EXPRESSION, oldTrainExpression, inboundTrainExpression, this::setInboundTrainExpression);
    }

    public Predicate<MacroTrainCourse> getInboundTrainPredicate() {
        if (cachedInboundTrainPredicate == null) {
            cachedInboundTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(inboundTrainExpression);
        }
        return cachedInboundTrainPredicate;
    }

    public String getInboundEntryExpression() {
        return inboundEntryExpression;
    }

    public void setInboundEntryExpression(String inboundEntryExpression) {
        // A null or empty entry expression is allowed without parsing because it selects the
        // default predicate.
        if (!Strings.isNullOrEmpty(inboundEntryExpression)) {
            MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(inboundEntryExpression);
        }
        String oldInboundEntryExpression = this.inboundEntryExpression;
        this.inboundEntryExpression = inboundEntryExpression;
        this.cachedInboundEntryPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_INBOUND_ENTRY_EXPRESSION, oldInboundEntryExpression, inboundEntryExpression, this::setInboundEntryExpression);
    }

    public Predicate<MacroTrainPathEntry> getInboundEntryPredicate() {
        if (cachedInboundEntryPredicate == null) {
            // By default a connection qualifies only where the inbound course's connection entry
            // is its destination.
            cachedInboundEntryPredicate = Strings.isNullOrEmpty(inboundEntryExpression) ? entry -> entry.isDestination() : MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(inboundEntryExpression);
        }
        return cachedInboundEntryPredicate;
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        // Only the train expression is required, since the entry expression has a default.
        if (Strings.isNullOrEmpty(inboundTrainExpression)) {
            validationResults.addField(PROP_INBOUND_TRAIN_EXPRESSION, "Inbound train number or train matcher are missing");
        }
        // The result comes from the shared results object, not just from the check above.
        return validationResults.isValid();
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Only the train expression takes part, the same field that equals compares.
        hash = 17 * hash + Objects.hashCode(this.inboundTrainExpression);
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
        // An exact class match is required, so a subclass instance is never equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CancelConnectionAmendmentConfiguration other = (CancelConnectionAmendmentConfiguration) obj;
        if (!Objects.equals(this.inboundTrainExpression, other.inboundTrainExpression)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "CancelConnectionAmendmentConfiguration{" + "inboundTrainExpression=" + inboundTrainExpression + ", inboundEntryExpression=" + inboundEntryExpression + '}';
    }
}
