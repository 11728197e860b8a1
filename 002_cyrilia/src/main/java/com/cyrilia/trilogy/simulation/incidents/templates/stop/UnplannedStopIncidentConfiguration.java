/*
 * Holds the settings for an incident that adds an unplanned stop, matched by a train expression
 * and a path entry expression, with a dwell time in seconds. Each expression setter parses its
 * text before storing it and clears the cached predicate; the getters parse again on first use and
 * keep the result until the next set. No station or time filter is added, and empty expressions
 * are not replaced by an always-true predicate. validate requires both expressions and a positive
 * dwell time.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.stop;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.PathEntryType;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPredicateVisitor;
import com.cyrilia.trilogy.simulation.incidents.templates.AbstractIncidentConfiguration;
import com.cyrilia.trilogy.simulation.incidents.templates.PathEntryTypeIncidentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class UnplannedStopIncidentConfiguration extends AbstractIncidentConfiguration implements PathEntryTypeIncidentConfiguration {
    /**
     * The PROP_ values match the field names, which the XStream configurer uses to write these
     * fields as attributes.
     */
    public static final String PROP_TRAIN_EXPRESSION="trainExpression";
    public static final String PROP_ENTRY_EXPRESSION="entryExpression";
    public static final String PROP_DWELL_TIME="dwellTime";
    
    private String trainExpression;
    /**
     * Transient cache, rebuilt from trainExpression on the first getTrainPredicate call after a
     * set or a load.
     */
    private transient Predicate<MacroTrain> cachedTrainPredicate;
    
    private String entryExpression;
    private transient Predicate<MacroTrainPathEntry> cachedEntryPredicate;

    private int dwellTime;

    @Override
    public String getConfigurationDescription(MeasureUnitConversion measureUnitConversion) {
        return Bundle.UnplannedStopIncidentConfiguration_FS(trainExpression, entryExpression, SecondsAsTime.toString(dwellTime));
    }

    public String getTrainExpression() {
        return trainExpression;
    }

    /**
     * Parses unconditionally, including null or empty input; the result serves only as a check and
     * is discarded. If the parse throws, the old state is untouched because the assignment comes
     * after it.
     */
    public void setTrainExpression(String trainExpression) {
        MacroTrainPredicateVisitor.parseTrainPredicate(trainExpression);
        
        var oldTrainExpression = this.trainExpression;
        
        this.trainExpression = trainExpression;
        this.cachedTrainPredicate = null;
                
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
    }

    @Override
    public Predicate<MacroTrain> getTrainPredicate() {
        if (cachedTrainPredicate == null) {
            // Returns the parsed predicate as it is, with no extra filter combined in.
            cachedTrainPredicate = MacroTrainPredicateVisitor.parseTrainPredicate(trainExpression);
        }

        return cachedTrainPredicate;
    }
    
    public String getEntryExpression() {
        return entryExpression;
    }

    public void setEntryExpression(String entryExpression) {
        MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
        
        var oldEntryExpression = this.entryExpression;
        
        this.entryExpression = entryExpression;
        this.cachedEntryPredicate = null;

        propertyChangeSupport.firePropertyChange(PROP_ENTRY_EXPRESSION, oldEntryExpression, entryExpression, this::setEntryExpression);
    }

    @Override
    public Predicate<MacroTrainPathEntry> getEntryPredicate() {
        if (cachedEntryPredicate == null) {
            // Whatever the entry expression matches is affected; no station or intermediate-stop
            // test is added here.
            cachedEntryPredicate = MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
        }
        
        return cachedEntryPredicate;
    }
    
    @Override
    public int getDwellTime() {
        return dwellTime;
    }
    
    /**
     * Not range-checked; validate rejects zero or negative values.
     */
    public void setDwellTime(int dwellTime) {
        var oldDwellTime = this.dwellTime;
        this.dwellTime = dwellTime;
        propertyChangeSupport.firePropertyChange(PROP_DWELL_TIME, oldDwellTime, dwellTime, this::setDwellTime);
    }
    
    @Override
    public PathEntryType getEntryType() {
        // Matched entries are given the setDownOnly entry type.
        return PathEntryType.setDownOnly;
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        if (dwellTime <= 0) {
            validationResults.addField(PROP_DWELL_TIME, "Dwell time must be positive");
        }
        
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
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.trainExpression);
        hash = 17 * hash + Objects.hashCode(this.entryExpression);
        hash = 17 * hash + this.dwellTime;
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
        final UnplannedStopIncidentConfiguration other = (UnplannedStopIncidentConfiguration) obj;
        if (this.dwellTime != other.dwellTime) {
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
        return "UnplannedStop{" + "trainExpression=" + trainExpression +
                ", " + "entryExpression=" + entryExpression +
                ", " + "dwellTime=" + dwellTime +
                '}';
    }
}
