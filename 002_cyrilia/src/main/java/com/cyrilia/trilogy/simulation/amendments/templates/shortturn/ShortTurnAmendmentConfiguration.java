/*
 * Holds the settings of a short-turn amendment. They are an inbound train expression, an entry
 * expression, a turnback platform name and a connection time. As in the delay configuration, each
 * expression is kept as text and parsed lazily into a cached predicate. Its setter validates the
 * new text, clears the cache and fires a property change. The platform and the connection time are
 * plain values. validate flags empty text fields and a negative connection time, and equals and
 * hashCode cover all four persisted settings but never the cached predicates.
 */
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

public class ShortTurnAmendmentConfiguration extends AbstractAmendmentConfiguration {

    public static final String PROP_INBOUND_TRAIN_EXPRESSION = "inboundTrainExpression";
    public static final String PROP_ENTRY_EXPRESSION = "entryExpression";
    public static final String PROP_TURNBACK_PLATFORM = "turnbackPlatform";
    public static final String PROP_CONNECTION_TIME = "connectionTime";

    private String inboundTrainExpression;
    /**
     * Transient, so it is left out of serialization; after loading it is null and
     * getInboundTrainPredicate rebuilds it on first call.
     */
    private transient Predicate<MacroTrainCourse> cachedInboundTrainPredicate;

    private String entryExpression;
    private transient Predicate<MacroTrainPathEntry> cachedEntryPredicate;

    private String turnbackPlatform;

    /**
     * Starts at 60, so a new instance already has a valid connection time; validate allows any
     * value from 0 up.
     */
    private int connectionTime = 60;

    public ShortTurnAmendmentConfiguration() {
    }

    public String getInboundTrainExpression() {
        return inboundTrainExpression;
    }

    public void setInboundTrainExpression(String inboundTrainExpression) {
        // Parses before storing and discards the result, so if the text fails to parse and an
        // exception is thrown, the old expression and cache remain.
        MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(inboundTrainExpression);
        final String oldTrainExpression = this.inboundTrainExpression;
        this.inboundTrainExpression = inboundTrainExpression;
        // The next getInboundTrainPredicate call must parse the new text; keeping the old
        // predicate would match trains by the old expression.
        cachedInboundTrainPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_INBOUND_TRAIN_EXPRESSION, oldTrainExpression, inboundTrainExpression, this::setInboundTrainExpression);
    }

    public Predicate<MacroTrainCourse> getInboundTrainPredicate() {
        if (cachedInboundTrainPredicate == null) {
            cachedInboundTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(inboundTrainExpression);
        }
        return cachedInboundTrainPredicate;
    }

    public String getEntryExpression() {
        return entryExpression;
    }

    /**
     * Lazy build: the first call parses entryExpression and later calls reuse that predicate until
     * setEntryExpression clears it.
     */
    public Predicate<MacroTrainPathEntry> getEntryPredicate() {
        if (cachedEntryPredicate == null) {
            cachedEntryPredicate = MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
        }
        return cachedEntryPredicate;
    }

    public void setEntryExpression(String entryExpression) {
        MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
        final String oldEntryExpression = this.entryExpression;
        this.entryExpression = entryExpression;
        cachedEntryPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_ENTRY_EXPRESSION, oldEntryExpression, entryExpression, this::setEntryExpression);
    }

    public String getTurnbackPlatform() {
        return turnbackPlatform;
    }

    /**
     * Unlike the expression setters, this one does not parse or check its input; an empty platform
     * is only caught by validate.
     */
    public void setTurnbackPlatform(String turnbackPlatform) {
        final String oldTurnbackPlatform = this.turnbackPlatform;
        this.turnbackPlatform = turnbackPlatform;
        propertyChangeSupport.firePropertyChange(PROP_TURNBACK_PLATFORM, oldTurnbackPlatform, turnbackPlatform, this::setTurnbackPlatform);
    }

    public int getConnectionTime() {
        return connectionTime;
    }

    public void setConnectionTime(int connectionTime) {
        final int oldConnectionTime = this.connectionTime;
        this.connectionTime = connectionTime;
        propertyChangeSupport.firePropertyChange(PROP_CONNECTION_TIME, oldConnectionTime, connectionTime, this::setConnectionTime);
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        // All four checks run, so one call can report several missing or bad fields.
        if (Strings.isNullOrEmpty(this.inboundTrainExpression)) {
            validationResults.addField(PROP_INBOUND_TRAIN_EXPRESSION, "Inbound train number or train matcher are missing");
        }

        if (Strings.isNullOrEmpty(this.entryExpression)) {
            validationResults.addField(PROP_ENTRY_EXPRESSION, "Station code or entry matcher are missing");
        }

        if (Strings.isNullOrEmpty(this.turnbackPlatform)) {
            validationResults.addField(PROP_TURNBACK_PLATFORM, "Turnback platform is missing");
        }

        // Only negatives are rejected, so 0 passes, unlike the delay amendment's offset, which
        // must be positive.
        if (this.connectionTime < 0) {
            validationResults.addField(PROP_CONNECTION_TIME, "Connection time must be zero or greather than zero");
        }

        return validationResults.isValid();
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 13 * hash + Objects.hashCode(this.inboundTrainExpression);
        hash = 13 * hash + Objects.hashCode(this.entryExpression);
        hash = 13 * hash + Objects.hashCode(this.turnbackPlatform);
        // The first three steps multiply by 13 and the last by 79; with every string null and
        // connectionTime 60 the hash is 79*(13*(13*(13*5)))+60 = 79*10985+60 = 867875.
        hash = 79 * hash + this.connectionTime;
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
        final ShortTurnAmendmentConfiguration other = (ShortTurnAmendmentConfiguration) obj;
        if (!Objects.equals(this.inboundTrainExpression, other.inboundTrainExpression)) {
            return false;
        }
        if (!Objects.equals(this.entryExpression, other.entryExpression)) {
            return false;
        }
        if (!Objects.equals(this.turnbackPlatform, other.turnbackPlatform)) {
            return false;
        }
        if (this.connectionTime != other.connectionTime) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Lists the three text settings; connectionTime is not printed.
        return "ShortTurn{" + "inboundTrainExpression=" + inboundTrainExpression + ", entryExpression=" + entryExpression + ", turnbackPlatform=" + turnbackPlatform + '}';
    }

}
