/*
 * Holds one dwell-time incident: a train expression, an entry expression and a dwell time in
 * seconds. Each expression setter parses its input before storing it, drops the matching cached
 * predicate and fires a property change. The getters then parse lazily and keep the result. Unlike
 * the departure-inaccuracy configuration, the entry predicate is the parsed expression alone, with
 * no stop filter and no fallback for empty text. getTime and getTimeType expose the seconds as a
 * DWELL_TIME value, and validate requires a positive time and both expressions.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.dwelltime;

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

import org.openide.util.NbBundle.Messages;

/**
 * Keys become generated Bundle methods. "#{n}" entries document the placeholders of the format key
 * after them: train expression, entry expression, then formatted dwell time.
 */
@Messages({
    "dwellTimeIncidentConfiguration_DN=Dwell Time Configuration",
    "dwellTimeIncidentConfiguration_BSD=Train and entry expressions are described in the following link: <a href=\"https://docs.example/manual/entry-expressions\">Entry Expressions</a>.",
    "dwellTime_DN=Dwell Time",
    "dwellTime_SD=The incident will assign a new train dwell time at the station. The number must be positive",
    "entryExpression_DN=Entry Expression",
    "entryExpression_SD=The entry expression selects the train station entries where the dwell time will be changed",
    "trainExpression_DN=Train Expression",
    "trainExpression_SD=The train expression selects the trains on which we will impose the incident.",
    "#{0} - train expression",
    "#{1} - entry expression",
    "#{2} - dwell time",
    "DwellTimeIncidentConfiguration_FS=[T<{0}>]@[E<{1}>] = <{2}>"
})
public class DwellTimeIncidentConfiguration extends AbstractIncidentConfiguration implements PathEntryTimeIncidentConfiguration {

    @Override
    public String getConfigurationDescription(MeasureUnitConversion measureUnitConversion) {
        // Seconds are rendered by SecondsAsTime before filling slot {2} of the "= <...>" format.
        String dwellTime = SecondsAsTime.toString(getDwellTime());
        return Bundle.DwellTimeIncidentConfiguration_FS(getTrainExpression(), getEntryExpression(), dwellTime);
    }
    
    
    
    private String trainExpression;

    // Also serves as the XStream attribute field name and validation key, so it must equal the
    // field name.
    public static final String PROP_TRAIN_EXPRESSION = "trainExpression";

    /**
     * Get the value of trainExpression
     *
     * @return the value of trainExpression
     */
    public String getTrainExpression() {
        return trainExpression;
    }

    /**
     * Set the value of trainExpression. This will also clear the cached
     * predicate for the train expression.
     *
     * @param trainExpression new value of trainExpression
     */
    public void setTrainExpression(String trainExpression) {
        // Make sure it compiles
        MacroTrainPredicateVisitor.parseTrainPredicate(trainExpression);
        
        // The previous value is captured before the assignment for the change event.
        String oldTrainExpression = this.trainExpression;
        this.trainExpression = trainExpression;
        // The cache is dropped so the next getTrainPredicate reparses; otherwise the predicate for
        // the old text would be returned.
        cachedTrainPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
    }

    // Transient, so it is absent after Java or default XStream deserialization and is rebuilt
    // lazily.
    private transient Predicate<MacroTrain> cachedTrainPredicate;

    /**
     * Get the cached predicate for trains
     */
    @Override
    public Predicate<MacroTrain> getTrainPredicate() {

        // Parsed at most once per stored expression until a setter clears it.
        if (cachedTrainPredicate == null) {
            cachedTrainPredicate = MacroTrainPredicateVisitor.parseTrainPredicate(trainExpression);
        }

        return cachedTrainPredicate;
    }

    // Raw text; any match limits come only from the expression itself.
    private String entryExpression;

    public static final String PROP_ENTRY_EXPRESSION = "entryExpression";

    /**
     * Get the value of entryExpression
     *
     * @return the value of entryExpression
     */
    public String getEntryExpression() {
        return entryExpression;
    }

    /**
     * Set the value of entryExpression
     *
     * @param entryExpression new value of entryExpression
     */
    public void setEntryExpression(String entryExpression) {
        
        // Verify expression
        MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
        
        String oldEntryExpression = this.entryExpression;
        this.entryExpression = entryExpression;
        // Drops the parsed entry predicate so getEntryPredicate rebuilds it from the new text.
        cachedEntryPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_ENTRY_EXPRESSION, oldEntryExpression, entryExpression, this::setEntryExpression);
    }

    private transient Predicate<MacroTrainPathEntry> cachedEntryPredicate;

    @Override
    public Predicate<MacroTrainPathEntry> getEntryPredicate() {
        
        if (cachedEntryPredicate == null) {
            // The stored text goes straight to the parser, with no empty-text default and no
            // stop-only wrapper.
            cachedEntryPredicate = MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
        }
        
        return cachedEntryPredicate;
        
    }

    
    // Doubles as the XStream attribute field name, so it must equal "dwellTime", the field's name.
    public static final String PROP_DWELL_TIME = "dwellTime";
    
    // Seconds; the default 0 fails validation.
    private int dwellTime;

    /**
     * Get the dwell time in seconds
     *
     * @return the dwell time in seconds
     */
    public int getDwellTime() {
        return dwellTime;
    }

    /**
     * Set the new dwell time in seconds
     *
     * @param dwellTime new dwell time in seconds
     */
    public void setDwellTime(int dwellTime) {
        int oldDwellTime = this.dwellTime;
        this.dwellTime = dwellTime;
        propertyChangeSupport.firePropertyChange(PROP_DWELL_TIME, oldDwellTime, dwellTime, this::setDwellTime);
    }

    // Returns the dwell seconds for callers that pair it with DWELL_TIME from getTimeType.
    @Override
    public int getTime() {
        return dwellTime;
    }

    @Override
    public TimeType getTimeType() {
        return TimeType.DWELL_TIME;
    }
    

    // All three checks run, so several messages may be added at once. The result is what the
    // results object reports afterwards.
    @Override
    public boolean validate(ValidationResults validationResults) {
        
        // Zero and negatives are both rejected: for example 0 and -5 each add the message, while 1
        // passes.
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
    
    // Seed 7, multiplier 17, over the same fields equals uses. For example, null expressions and
    // 60 seconds give 119, then 2023, then 34391+60=34451.
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.trainExpression);
        hash = 17 * hash + Objects.hashCode(this.entryExpression);
        hash = 17 * hash + this.dwellTime;
        return hash;
    }

    // An exact class match is required, and the transient caches are ignored.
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
        final DwellTimeIncidentConfiguration other = (DwellTimeIncidentConfiguration) obj;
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
        // Prints only the three persisted fields.
        return "DwellTime{" + "trainExpression=" + trainExpression + ", entryExpression=" + entryExpression + ", dwellTime=" + dwellTime + '}';
    }

    
    
    
}
