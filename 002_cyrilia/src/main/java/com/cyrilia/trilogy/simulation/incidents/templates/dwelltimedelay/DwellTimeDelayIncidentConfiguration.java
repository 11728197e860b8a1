/*
 * Holds the editable settings of a dwell-time-delay incident: a train-selection expression, a
 * path-entry-selection expression and an integer delay. Each setter parses its expression first,
 * so a malformed text is caught before any state changes. It then clears the matching cached
 * predicate and fires a property change. The getters for the predicates parse the stored text on
 * first use and keep the result until the next set. Validation, equality and hashing depend only
 * on the two expressions and the delay, never on the caches.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.dwelltimedelay;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPredicateVisitor;
import com.cyrilia.trilogy.simulation.incidents.templates.AbstractIncidentConfiguration;
import com.cyrilia.trilogy.simulation.incidents.templates.PathEntryTimeIncidentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * getTime and getTimeType expose the delay to the path-entry time interface, tagged as a dwell
 * time delay.
 */
public class DwellTimeDelayIncidentConfiguration extends AbstractIncidentConfiguration implements PathEntryTimeIncidentConfiguration
{

    public static final String PROP_TRAIN_EXPRESSION = "trainExpression";
    public static final String PROP_ENTRY_EXPRESSION = "entryExpression";
    public static final String PROP_DWELL_TIME_DELAY = "dwellTimeDelay";

    private String trainExpression;
    /**
     * Transient, so serialization skips it and the predicate getter rebuilds it from the stored
     * text after loading.
     */
    private transient Predicate<MacroTrain> cachedTrainPredicate;

    private String entryExpression;
    private transient Predicate<MacroTrainPathEntry> cachedEntryPredicate;

    /**
     * Formatted through SecondsAsTime in the description, and validation requires it to be
     * strictly positive.
     */
    private int dwellTimeDelay;

    @Override
    public String getConfigurationDescription(MeasureUnitConversion measureUnitConversion)
    {
        // The delay is turned into time text before being put into the message, while both
        // expressions appear as raw text.
        return Bundle.DwellTimeDelayIncidentConfiguration_FS(getTrainExpression(), getEntryExpression(), SecondsAsTime.toString(getDwellTimeDelay()));
    }

    public String getTrainExpression()
    {
        return trainExpression;
    }

    public void setTrainExpression(String trainExpression)
    {
        // Parsed only to check the expression; the predicate itself is built lazily
        MacroTrainPredicateVisitor.parseTrainPredicate(trainExpression);

        // The old value has to be read before the assignment so the change event can report both
        // values.
        String oldTrainExpression = this.trainExpression;
        this.trainExpression = trainExpression;
        // Clearing the cache makes the next getTrainPredicate call parse the new text instead of
        // returning the predicate for the old one.
        this.cachedTrainPredicate = null;
        // Passes a reference to this setter along with the old and new values.
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
    }

    @Override
    public Predicate<MacroTrain> getTrainPredicate()
    {
        // Parses on the first call after construction, loading or any set, then returns the same
        // predicate instance until the expression changes.
        if (this.cachedTrainPredicate == null)
        {
            this.cachedTrainPredicate = MacroTrainPredicateVisitor.parseTrainPredicate(this.trainExpression);
        }

        return this.cachedTrainPredicate;
    }

    public String getEntryExpression()
    {
        return entryExpression;
    }

    public void setEntryExpression(String entryExpression)
    {
        // Parsed only to check the expression; the predicate itself is built lazily
        MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);

        String oldEntryExpression = this.entryExpression;
        this.entryExpression = entryExpression;
        // Same reason as the train setter: dropping the stale predicate forces getEntryPredicate
        // to reparse the new expression.
        this.cachedEntryPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_ENTRY_EXPRESSION, oldEntryExpression, entryExpression, this::setEntryExpression);
    }

    @Override
    public Predicate<MacroTrainPathEntry> getEntryPredicate()
    {
        if (this.cachedEntryPredicate == null)
        {
            this.cachedEntryPredicate = MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(this.entryExpression);
        }

        return this.cachedEntryPredicate;
    }

    @Override
    public int getTime()
    {
        return this.dwellTimeDelay;
    }

    @Override
    public TimeType getTimeType()
    {
        return TimeType.DWELL_TIME_DELAY;
    }

    public int getDwellTimeDelay()
    {
        return dwellTimeDelay;
    }

    public void setDwellTimeDelay(int dwellTimeDelay)
    {
        int oldDwellTime = this.dwellTimeDelay;
        this.dwellTimeDelay = dwellTimeDelay;
        // Unlike the expression setters, this one does no check before assigning, so a zero or
        // negative delay is stored and only validation flags it.
        propertyChangeSupport.firePropertyChange(PROP_DWELL_TIME_DELAY, oldDwellTime, dwellTimeDelay, this::setDwellTimeDelay);
    }

    @Override
    public boolean validate(ValidationResults validationResults)
    {
        // All three checks run, so one call can report several fields; for example, a delay of 0
        // and an empty train expression add two entries.
        if (this.dwellTimeDelay <= 0)
        {
            validationResults.addField(PROP_DWELL_TIME_DELAY, "Dwell time delay must be positive");
        }
        if (Strings.isNullOrEmpty(this.trainExpression))
        {
            validationResults.addField(PROP_TRAIN_EXPRESSION, "Train number or train matcher are missing");
        }
        if (Strings.isNullOrEmpty(this.entryExpression))
        {
            validationResults.addField(PROP_ENTRY_EXPRESSION, "Station name or entry matcher is missing");
        }
        // The result comes from the shared results object, so entries added before this call also
        // make it false.
        return validationResults.isValid();
    }

    @Override
    public int hashCode()
    {
        // Uses the same three fields as equals, so equal configurations hash alike. For example,
        // with both expressions null and a delay of 30, the steps give 119, 2023 and then 34421.
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.trainExpression);
        hash = 17 * hash + Objects.hashCode(this.entryExpression);
        hash = 17 * hash + this.dwellTimeDelay;
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final DwellTimeDelayIncidentConfiguration other = (DwellTimeDelayIncidentConfiguration) obj;
        if (this.dwellTimeDelay != other.dwellTimeDelay)
        {
            return false;
        }
        if (!Objects.equals(this.trainExpression, other.trainExpression))
        {
            return false;
        }
        if (!Objects.equals(this.entryExpression, other.entryExpression))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // The label in this output is dwellTime, not the property name dwellTimeDelay.
        return "DwellTime{" + "trainExpression=" + trainExpression + ", entryExpression=" + entryExpression + ", dwellTime=" + dwellTimeDelay + '}';
    }

}
