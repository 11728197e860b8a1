/*
 * Holds the settings for a connection amendment: an inbound train expression, an outbound train
 * expression, an optional expression that picks the inbound path entry, and a minimum connection
 * time. Each expression setter parses its text before storing it, clears the matching cached
 * predicate and fires a property change. The predicate getters then rebuild that cache lazily on
 * first use. The processor reads the predicates and the minimum time through these getters, and
 * validate checks that both train expressions are present and that the time is not negative.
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

public class CreateConnectionAmendmentConfiguration extends AbstractAmendmentConfiguration {

    /**
     * Property names used both for change events and as field keys in validation results.
     */
    public static final String PROP_INBOUND_TRAIN_EXPRESSION  = "inboundTrainExpression";
    public static final String PROP_OUTBOUND_TRAIN_EXPRESSION = "outboundTrainExpression";
    public static final String PROP_INBOUND_ENTRY_EXPRESSION  = "inboundEntryExpression";
    public static final String PROP_MINIMUM_CONNECTION_TIME   = "minimumConnectionTime";

    private String inboundTrainExpression;
    /**
     * Built lazily from the expression and cleared by its setter; being transient it is not
     * serialized, so after loading it starts as null and the getter parses the stored text again.
     */
    private transient Predicate<MacroTrainCourse> cachedInboundTrainPredicate;

    private String outboundTrainExpression;
    private transient Predicate<MacroTrainCourse> cachedOutboundTrainPredicate;

    private String inboundEntryExpression;
    private transient Predicate<MacroTrainPathEntry> cachedInboundEntryPredicate;

    /**
     * In seconds, since the processor formats it with SecondsAsTime; validate rejects negative
     * values, but the setter itself accepts any int.
     */
    private int minimumConnectionTime = 60;

    public String getInboundTrainExpression() {
        return inboundTrainExpression;
    }

    /**
     * The parsed predicate is discarded here; parsing first means that, if it fails by throwing,
     * the stored text and the cache stay as they were.
     */
    public void setInboundTrainExpression(String inboundTrainExpression) {
        // Parse before making changes
        MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(inboundTrainExpression);

        final String oldTrainExpression = this.inboundTrainExpression;
        this.inboundTrainExpression = inboundTrainExpression;
        this.cachedInboundTrainPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_INBOUND_TRAIN_EXPRESSION, oldTrainExpression, inboundTrainExpression, this::setInboundTrainExpression);
    }

    /**
     * Returns the same predicate instance until the expression is set again, so repeated calls do
     * not reparse the text.
     */
    public Predicate<MacroTrainCourse> getInboundTrainPredicate() {
        if (cachedInboundTrainPredicate == null) {
            cachedInboundTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(inboundTrainExpression);
        }
        return cachedInboundTrainPredicate;
    }

    public String getOutboundTrainExpression() {
        return outboundTrainExpression;
    }

    public void setOutboundTrainExpression(String outboundTrainExpression) {
        // Parse before making changes
        MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(outboundTrainExpression);

        final String oldTrainExpression = this.outboundTrainExpression;
        this.outboundTrainExpression = outboundTrainExpression;
        this.cachedOutboundTrainPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_OUTBOUND_TRAIN_EXPRESSION, oldTrainExpression, outboundTrainExpression, this::setOutboundTrainExpression);
    }

    public Predicate<MacroTrainCourse> getOutboundTrainPredicate() {
        if (cachedOutboundTrainPredicate == null) {
            cachedOutboundTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(outboundTrainExpression);
        }
        return cachedOutboundTrainPredicate;
    }

    public String getInboundEntryExpression() {
        return inboundEntryExpression;
    }

    /**
     * Unlike the train expressions, a null or empty value is allowed and is stored without
     * parsing; it selects the default entry predicate.
     */
    public void setInboundEntryExpression(String inboundEntryExpression) {
        if (! Strings.isNullOrEmpty(inboundEntryExpression)) {
            // Parse before making changes
            MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(inboundEntryExpression);
        }

        final String oldInboundEntryExpression = this.inboundEntryExpression;
        this.inboundEntryExpression = inboundEntryExpression;
        this.cachedInboundEntryPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_INBOUND_ENTRY_EXPRESSION, oldInboundEntryExpression, inboundEntryExpression, this::setInboundEntryExpression);
    }

    /**
     * With no expression the predicate is MacroTrainPathEntry::isDestination, and the processor
     * tests it against a course's destination entry, so by default every matching inbound train
     * passes this check.
     */
    public Predicate<MacroTrainPathEntry> getInboundEntryPredicate() {
        if (cachedInboundEntryPredicate == null) {
            cachedInboundEntryPredicate = Strings.isNullOrEmpty(inboundEntryExpression) ? MacroTrainPathEntry::isDestination : MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(inboundEntryExpression);
        }
        return cachedInboundEntryPredicate;
    }

    public int getMinimumConnectionTime() {
        return minimumConnectionTime;
    }

    /**
     * No range check here; a negative value is only reported by validate.
     */
    public void setMinimumConnectionTime(int minimumConnectionTime) {
        final int oldMinimumConnectionTime = this.minimumConnectionTime;
        this.minimumConnectionTime = minimumConnectionTime;
        propertyChangeSupport.firePropertyChange(PROP_MINIMUM_CONNECTION_TIME, oldMinimumConnectionTime, minimumConnectionTime, this::setMinimumConnectionTime);
    }

    /**
     * Adds one field error per failed check and does not check the inbound entry expression, which
     * is optional; the result comes from validationResults as a whole, so errors already recorded
     * there also make it false.
     */
    @Override
    public boolean validate(ValidationResults validationResults) {
        if (Strings.isNullOrEmpty(inboundTrainExpression)) {
            validationResults.addField(PROP_INBOUND_TRAIN_EXPRESSION, "Inbound train number or train matcher are missing");
        }
        if (Strings.isNullOrEmpty(outboundTrainExpression)) {
            validationResults.addField(PROP_OUTBOUND_TRAIN_EXPRESSION, "Outbound train number or train matcher are missing");
        }
        if (minimumConnectionTime < 0) {
            validationResults.addField(PROP_MINIMUM_CONNECTION_TIME, "Connection time must be zero or greather than zero");
        }
        return validationResults.isValid();
    }

    /**
     * Only inboundTrainExpression feeds the hash, matching equals, which compares that one field.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.inboundTrainExpression);
        return hash;
    }

    /**
     * Two configurations are equal when their classes match and their inbound train expressions
     * are equal, whatever the outbound expression, entry expression or minimum time hold.
     */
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
        final CreateConnectionAmendmentConfiguration other = (CreateConnectionAmendmentConfiguration) obj;
        if (!Objects.equals(this.inboundTrainExpression, other.inboundTrainExpression)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "CreateConnectionAmendmentConfiguration{" + "inboundTrainExpression=" + inboundTrainExpression + ", outboundTrainExpression=" + outboundTrainExpression + ", inboundEntryExpression=" + inboundEntryExpression + ", minimumConnectionTime=" + minimumConnectionTime + '}';
    }
}
