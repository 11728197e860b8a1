/*
 * Holds the inbound train expression for a cancel-services-pair amendment and turns it into a
 * course predicate on demand. The setter parses the expression before storing it, clears the
 * cached predicate and fires a property change. The getter parses again lazily after each change.
 * validate checks only that the expression is present, and equality and hashing use only the
 * expression.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.cancellation;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class CancelServicesPairAmendmentConfiguration extends AbstractAmendmentConfiguration {

    public static final String PROP_INBOUND_TRAIN_EXPRESSION = "inboundTrainExpression";

    private String inboundTrainExpression;

    /**
     * Derived from inboundTrainExpression and marked transient, so it is rebuilt by the getter
     * rather than stored.
     */
    private transient Predicate<MacroTrainCourse> cachedInboundTrainPredicate;

    public String getInboundTrainExpression() {
        return inboundTrainExpression;
    }

    public void setInboundTrainExpression(String inboundTrainExpression) {

        // Parsed up front so that an invalid expression is rejected before it is stored
        MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(inboundTrainExpression);

        String oldTrainExpression = this.inboundTrainExpression;
        this.inboundTrainExpression = inboundTrainExpression;
        // Clearing the cache forces the next getInboundTrainPredicate call to parse the new
        // expression instead of returning a stale predicate.
        this.cachedInboundTrainPredicate = null;
        // The setter itself is passed along with the old and new values as a callback.
        this.propertyChangeSupport.firePropertyChange(PROP_INBOUND_TRAIN_EXPRESSION, oldTrainExpression, inboundTrainExpression,
            this::setInboundTrainExpression);
    }

    public Predicate<MacroTrainCourse> getInboundTrainPredicate() {

        if (this.cachedInboundTrainPredicate == null) {
            // Parsed at most once per stored expression; the result is reused until the setter
            // runs again.
            this.cachedInboundTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(this.inboundTrainExpression);
        }

        return this.cachedInboundTrainPredicate;
    }

    @Override
    public boolean validate(ValidationResults validationResults) {

        // Only presence is checked here; syntax errors were already rejected by the setter.
        if (Strings.isNullOrEmpty(this.inboundTrainExpression)) {
            validationResults.addField(PROP_INBOUND_TRAIN_EXPRESSION,
                "Inbound train number or train matcher are missing");
        }

        // Returns the state of the whole result object, so errors recorded by earlier checks also
        // make this false.
        return validationResults.isValid();
    }

    @Override
    public int hashCode() {

        int hash = 7;
        // For a null expression Objects.hashCode gives 0, so the hash is 17 * 7 + 0 = 119.
        hash = 17 * hash + Objects.hashCode(this.inboundTrainExpression);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so a subclass instance is never equal to this class.
        if (getClass() != obj.getClass())
            return false;

        final CancelServicesPairAmendmentConfiguration other = (CancelServicesPairAmendmentConfiguration) obj;

        if (!Objects.equals(this.inboundTrainExpression, other.inboundTrainExpression))
            return false;

        return true;
    }

    @Override
    public String toString() {
        return "CancelServicesPair{" + "inboundTrainExpression=" + inboundTrainExpression + '}';
    }
}
