/*
 * Holds the settings for an incident that supplies a time of type INITIAL_DELAY for the origin
 * path entry of trains that match an expression. Each setter stores its value and fires a property
 * change. setTrainExpression also drops the cached predicate, so getTrainPredicate parses the
 * expression lazily and reuses the result until the expression changes. getTime, getTimeType and
 * the origin-only entry predicate carry the delay through the PathEntryTimeIncidentConfiguration
 * contract.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.initialdelay;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPredicateVisitor;
import com.cyrilia.trilogy.simulation.incidents.templates.AbstractIncidentConfiguration;
import com.cyrilia.trilogy.simulation.incidents.templates.PathEntryTimeIncidentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class InitialDelayIncidentConfiguration extends AbstractIncidentConfiguration implements PathEntryTimeIncidentConfiguration {

    public static final String PROP_TRAIN_EXPRESSION = "trainExpression";
    public static final String PROP_INITIAL_DELAY = "initialDelay";

    private String trainExpression;
    /**
     * Parsed form of trainExpression, built on first use by getTrainPredicate and cleared by
     * setTrainExpression. It is transient, so serialization skips it and it is rebuilt after
     * loading.
     */
    private transient Predicate<MacroTrain> cachedTrainPredicate;
    private int initialDelay;

    @Override
    public String getConfigurationDescription(MeasureUnitConversion measureUnitConversion) {
        return Bundle.InitialDelayIncidentConfiguration_FS(getTrainExpression(), SecondsAsTime.toString(getInitialDelay()));
    }

    public String getTrainExpression() {
        return trainExpression;
    }

    public void setTrainExpression(String trainNumberOrExpression) {
        // This parse only checks the expression and its result is discarded. It runs before any
        // field changes, so a parse that throws leaves the old expression and cache as they were.
        MacroTrainPredicateVisitor.parseTrainPredicate(trainNumberOrExpression);
        String oldTrainExpression = this.trainExpression;
        this.trainExpression = trainNumberOrExpression;
        // The cache is cleared so the next getTrainPredicate reparses the new expression instead
        // of returning the predicate built for the old one.
        this.cachedTrainPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainNumberOrExpression, this::setTrainExpression);
    }

    @Override
    public Predicate<MacroTrain> getTrainPredicate() {
        if (cachedTrainPredicate == null) {
            cachedTrainPredicate = MacroTrainPredicateVisitor.parseTrainPredicate(trainExpression);
        }
        return cachedTrainPredicate;
    }

    @Override
    public Predicate<MacroTrainPathEntry> getEntryPredicate() {
        // Matches only path entries for which isOrigin is true, which ties the time to each
        // train's origin entry.
        return (e) -> e.isOrigin();
    }

    @Override
    public int getTime() {
        return initialDelay;
    }

    @Override
    public TimeType getTimeType() {
        return TimeType.INITIAL_DELAY;
    }

    public int getInitialDelay() {
        return initialDelay;
    }

    public void setInitialDelay(int initialDelay) {
        int oldDelay = this.initialDelay;
        this.initialDelay = initialDelay;
        propertyChangeSupport.firePropertyChange(PROP_INITIAL_DELAY, oldDelay, initialDelay, this::setInitialDelay);
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        // Zero counts as invalid, so a delay of 0 is reported just like a negative one.
        if (initialDelay <= 0) {
            validationResults.addField(PROP_INITIAL_DELAY, "Initial delay must be positive");
        }
        if (Strings.isNullOrEmpty(trainExpression)) {
            validationResults.addField(PROP_TRAIN_EXPRESSION, "Train number or train matcher are missing");
        }
        // Returns what validationResults reports after these additions, so entries added before
        // this call also affect the result.
        return validationResults.isValid();
    }
    
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.trainExpression);
        // Example: a null expression with a delay of 60 gives 17*7+0 = 119, then 17*119+60 = 2083.
        hash = 17 * hash + this.initialDelay;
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
        final InitialDelayIncidentConfiguration other = (InitialDelayIncidentConfiguration) obj;
        if (this.initialDelay != other.initialDelay) {
            return false;
        }
        if (!Objects.equals(this.trainExpression, other.trainExpression)) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        return "InitialDelay{" + "trainExpression=" + trainExpression + ", delay=" + initialDelay + '}';
    }

}
