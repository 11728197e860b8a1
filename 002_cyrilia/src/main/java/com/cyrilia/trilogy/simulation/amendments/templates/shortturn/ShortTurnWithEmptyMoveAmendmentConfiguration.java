package com.cyrilia.trilogy.simulation.amendments.templates.shortturn;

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
 * Holds the settings for a short-turn amendment: which inbound trains qualify, where they may be
 * turned, the pivot entry, the turnback move template and the connection time. The predicates are
 * cached in transient fields, so they are rebuilt from the expressions after deserialization.
 */
public class ShortTurnWithEmptyMoveAmendmentConfiguration extends AbstractAmendmentConfiguration {
    /**
     * Name of the property for inbound train expression
     */
    public static final String PROP_INBOUND_TRAIN_EXPRESSION = "inboundTrainExpression";
    /**
     * Name of the property for entry expression
     */
    public static final String PROP_ENTRY_EXPRESSION = "entryExpression";
    /**
     * Name of the property for pivot expression
     */
    public static final String PROP_PIVOT_EXPRESSION = "pivotExpression";
    /**
     * Name of the property for turn back move
     */
    public static final String PROP_TURNBACK_MOVE_TEMPLATE = "turnbackMovetemplate";
    /**
     * Name of the property for connection time
     */
    public static final String PROP_CONNECTION_TIME = "connectionTime";
    /**
     * Inbound train expression
     */
    private String inboundTrainExpression;
    /**
     * Cached predicate for inbound train
     */
    private transient Predicate<MacroTrainCourse> cachedInboundTrainPredicate;
    /**
     * Entry move expression
     */
    private String entryExpression;
    /**
     * Cached predicate for entry
     */
    private transient Predicate<MacroTrainPathEntry> cachedEntryPredicate;
    /**
     * Turnback move for return train
     */
    private String turnbackMoveTemplate;
    /**
     * Connection time (s)
     */
    private int connectionTime;
    /**
     * Pivot expression
     */
    private String pivotExpression;
    /**
     * Cached predicate for pivot expression
     */
    private transient Predicate<MacroTrainPathEntry> cachedPivotPredicate;

    /**
     * Get the inbound train expression to determine which inbound trains to take into consideration for short turn
     *
     * @return Inbound train expression
     */
    public String getInboundTrainExpression() {
        return inboundTrainExpression;
    }

    /**
     * Set the inbound train expression to determine which inbound trains to take into consideration for short turn
     *
     * @param inboundTrainExpression Inbound train expression
     */
    public void setInboundTrainExpression(String inboundTrainExpression) {
        // Parsing before any field changes means an expression that fails to parse leaves the old
        // value, the cached predicate and the listeners untouched. The result is dropped because
        // the getter parses again lazily.
        MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(inboundTrainExpression);
        String oldTrainExpression = this.inboundTrainExpression;
        this.inboundTrainExpression = inboundTrainExpression;
        // Clearing the cache makes the next getInboundTrainPredicate call parse the new expression
        // instead of returning the predicate built from the old one.
        this.cachedInboundTrainPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_INBOUND_TRAIN_EXPRESSION, oldTrainExpression, inboundTrainExpression, this::setInboundTrainExpression);
    }

    /**
     * Get the inbound train predicate to determine which inbound trains to take into consideration for short turn
     *
     * @return Inbound train predicate
     */
    public Predicate<MacroTrainCourse> getInboundTrainPredicate() {
        // Built on first use and kept until the expression is set again. Fields filled by
        // deserialization start with a null cache, so they are parsed here.
        if (cachedInboundTrainPredicate == null)
            cachedInboundTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(inboundTrainExpression);
        return cachedInboundTrainPredicate;
    }

    /**
     * Get the entry expression to determine when connection can be short turned
     *
     * @return Entry expression
     */
    public String getEntryExpression() {
        return entryExpression;
    }

    /**
     * Get the entry predicate to determine when connection can be short turned
     *
     * @return Entry predicate
     */
    public Predicate<MacroTrainPathEntry> getEntryPredicate() {
        if (cachedEntryPredicate == null)
            cachedEntryPredicate = MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
        return cachedEntryPredicate;
    }

    /**
     * Set the entry expression to determine when connection can be short turned
     *
     * @param entryExpression Entry expression
     */
    public void setEntryExpression(String entryExpression) {
        MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
        String oldEntryExpression = this.entryExpression;
        this.entryExpression = entryExpression;
        // Without this reset, getEntryPredicate would keep matching against the previous
        // expression.
        this.cachedEntryPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_ENTRY_EXPRESSION, oldEntryExpression, entryExpression, this::setEntryExpression);
    }

    /**
     * Get the turnback move template in case the return move needs to be fully configuration or empty move (pu/dv) time
     * needs to be adjusted
     *
     * @return Turn back move
     */
    public String getTurnbackMoveTemplate() {
        return turnbackMoveTemplate;
    }

    /**
     * Set the turnback move template in case the return move needs to be fully configuration or empty move (pu/dv) time
     * needs to be adjusted
     *
     * @param turnbackMoveTemplate Turn back move
     */
    public void setTurnbackMoveTemplate(String turnbackMoveTemplate) {
        String oldTurnbackMoveTemplate = this.turnbackMoveTemplate;
        this.turnbackMoveTemplate = turnbackMoveTemplate;
        propertyChangeSupport.firePropertyChange(PROP_TURNBACK_MOVE_TEMPLATE, oldTurnbackMoveTemplate, turnbackMoveTemplate, this::setTurnbackMoveTemplate);
    }

    /**
     * Get the expression that determines the pivot entry
     * @return Pivot expression
     */
    public String getPivotExpression() {
        return pivotExpression;
    }

    /**
     * Get the predicate that determines the pivot entry, if it wasn't setup return turnback predicate
     * @return PivotPredicate
     */
    public Predicate<MacroTrainPathEntry> getPivotPredicate() {
        if(cachedPivotPredicate == null) {
            // A null or empty pivot expression falls back to matching turnback entries, so the
            // pivot is optional and validate does not require it.
            if (pivotExpression == null || pivotExpression.isEmpty())
                cachedPivotPredicate = MacroTrainPathEntry::isTurnback;
            else
                cachedPivotPredicate = MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(pivotExpression);
        }
        return cachedPivotPredicate;
    }

    /**
     * Set the expression that determines the pivot entry
     * @param pivotExpression The expression that determines the pivot
     */
    public void setPivotExpression(String pivotExpression) {
        // Parsing runs even for null or empty input, before the fallback in getPivotPredicate
        // applies, so the parser decides whether those values are accepted.
        MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(pivotExpression); //Validation
        String oldPivotExpression = this.pivotExpression;
        this.pivotExpression = pivotExpression;
        // Clearing the cache also matters when switching between an empty and a non-empty
        // expression, because the cache would otherwise keep the turnback fallback or the old
        // parsed predicate.
        this.cachedPivotPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_PIVOT_EXPRESSION, oldPivotExpression, pivotExpression, this::setPivotExpression);
    }

    /**
     * Get the connection time
     *
     * @return Connection time in seconds
     */
    public int getConnectionTime() {
        return connectionTime;
    }

    /**
     * Set the connection time
     *
     * @param connectionTime Connection time in seconds
     */
    public void setConnectionTime(int connectionTime) {
        // Negative values are accepted here and only reported later by validate.
        int oldConnectionTime = this.connectionTime;
        this.connectionTime = connectionTime;
        propertyChangeSupport.firePropertyChange(PROP_CONNECTION_TIME, oldConnectionTime, connectionTime, this::setConnectionTime);
    }

    /**
     * Validate the configuration
     *
     * @param validationResults Validation results
     * @return True if the configuration is valid
     */
    @Override
    public boolean validate(ValidationResults validationResults) {
        // Every problem found is added to validationResults rather than returned early, so the
        // caller sees all missing fields at once. Pivot expression is not checked because it has a
        // fallback.
        if (Strings.isNullOrEmpty(inboundTrainExpression)) {
            validationResults.addField(PROP_INBOUND_TRAIN_EXPRESSION, "Inbound train number or train matcher are missing");
        }

        if (Strings.isNullOrEmpty(entryExpression)) {
            validationResults.addField(PROP_ENTRY_EXPRESSION, "Station code or entry matcher are missing");
        }

        if (Strings.isNullOrEmpty(turnbackMoveTemplate)) {
            validationResults.addField(PROP_TURNBACK_MOVE_TEMPLATE, "Turnback move template is required");
        }

        // Zero is allowed and means no connection time.
        if (connectionTime < 0) {
            validationResults.addField(PROP_CONNECTION_TIME, "Connection time must be zero or greather than zero");
        }

        // The result comes from validationResults as a whole, so entries already added by an
        // earlier caller also make this return false.
        return validationResults.isValid();
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals so equal objects hash alike. The pivot expression
        // and the cached predicates take part in neither method.
        int hash = 5;
        hash = 13 * hash + Objects.hashCode(this.inboundTrainExpression);
        hash = 13 * hash + Objects.hashCode(this.entryExpression);
        hash = 13 * hash + Objects.hashCode(this.turnbackMoveTemplate);
        hash = 13 * hash + Objects.hashCode(this.connectionTime);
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
        // Comparing exact classes rather than using instanceof keeps equals symmetric if a
        // subclass is compared with this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ShortTurnWithEmptyMoveAmendmentConfiguration other = (ShortTurnWithEmptyMoveAmendmentConfiguration) obj;
        if (this.connectionTime != other.connectionTime) {
            return false;
        }
        if (!Objects.equals(this.inboundTrainExpression, other.inboundTrainExpression)) {
            return false;
        }
        if (!Objects.equals(this.entryExpression, other.entryExpression)) {
            return false;
        }
        if (!Objects.equals(this.turnbackMoveTemplate, other.turnbackMoveTemplate)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ShortTurnWithEmptyMove{" + "inboundTrainExpression=" + inboundTrainExpression + ", entryExpression=" + entryExpression + ", turnbackMoveTemplate=" + turnbackMoveTemplate + '}';
    }
}
