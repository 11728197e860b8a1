/*
 * Holds one departure-inaccuracy incident: a train expression picking trains, an entry expression
 * picking path entries, and a signed number of seconds. Each setter parses its expression before
 * storing it, stores the value, drops the matching cached predicate and fires a property change.
 * The predicate getters then build the predicates lazily from the stored text. The entry predicate
 * also only ever matches stop entries. getTime and getTimeType report the seconds and the
 * DEPARTURE_INACCURACY kind to PathEntryTimeIncidentConfiguration callers, and validate collects
 * one message per missing or zero field.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.departureinaccuracy;

import com.google.common.base.Predicates;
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
 * Each key becomes a method on the generated Bundle class. The "#{n} - ..." entries document the
 * parameters of the key that follows them, and {0}, {1} and {2} in the format string take the
 * train expression, entry expression and formatted time in that order.
 */
@Messages({
    "departureInaccuracyIncidentConfiguration_DN=Departure Inaccuracy Configuration",
    "departureInaccuracyIncidentConfiguration_BSD=Train and entry expressions are described in the following link: <a href=\"https://docs.example/manual/entry-expressions\">Entry Expressions</a>.",
    "departureInaccuracy_DN=Departure Inaccuracy",
    "departureInaccuracy_SD=The incident will change the departure inaccuracy of the train stopped at the station by this much. The number had to be either negative (immediate departure) or positive (increase the train departure inaccuracy by this much)",
    "entryExpression_DN=Entry Expression",
    "entryExpression_SD=The entry expression selects the train station entry that will have its departure inaccuracy increased",
    "trainExpression_DN=Train Expression",
    "trainExpression_SD=The train expression selects the trains on which we will impose the incident.",
    "#{0} - train expression",
    "#{1} - entry expression",
    "#{2} - departure inaccuracy",
    "DepartureInaccuracyIncidentConfiguration_FS=[T<{0}>]@[E<{1}>] \u002b<{2}>"
})
public class DepartureInaccuracyIncidentConfiguration extends AbstractIncidentConfiguration implements PathEntryTimeIncidentConfiguration {

    @Override
    public String getConfigurationDescription(MeasureUnitConversion measureUnitConversion) {
        // The stored value is whole seconds, so SecondsAsTime turns it into display text before it
        // fills the {2} slot of the format string.
        String departureInaccuracy = SecondsAsTime.toString(getDepartureInaccuracy());
        return Bundle.DepartureInaccuracyIncidentConfiguration_FS(getTrainExpression(), getEntryExpression(), departureInaccuracy);
    }

    
    
    
    // Raw expression text, null until first set; the parsed form lives in cachedTrainPredicate.
    private String trainExpression;

    // Besides naming the property in change events and validation messages, this string is given
    // to XStream as a field name, so it must stay equal to the field's own name.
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
        
        // The old value is read before the assignment so the change event can carry both values.
        String oldTrainExpression = this.trainExpression;
        this.trainExpression = trainExpression;
        // Clearing the cache forces getTrainPredicate to reparse the new text; without it the old
        // predicate would keep being returned.
        cachedTrainPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
    }

    // Being transient, it is left out of Java serialization and, by XStream's default, out of the
    // XML too, so after loading it starts null and is rebuilt on first use.
    private transient Predicate<MacroTrain> cachedTrainPredicate;

    /**
     * Get the cached predicate for trains
     */
    @Override
    public Predicate<MacroTrain> getTrainPredicate() {

        // Built once per stored expression: repeated calls return the same predicate instance
        // until setTrainExpression clears it.
        if (cachedTrainPredicate == null) {
            cachedTrainPredicate = MacroTrainPredicateVisitor.parseTrainPredicate(trainExpression);
        }

        return cachedTrainPredicate;
    }

    
    // Raw entry expression text; getEntryPredicate treats null or empty as matching every stop.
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
        // Same invalidation as for the train predicate, so the next getEntryPredicate call
        // rebuilds from the new text.
        cachedEntryPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_ENTRY_EXPRESSION, oldEntryExpression, entryExpression, this::setEntryExpression);
    }

    private transient Predicate<MacroTrainPathEntry> cachedEntryPredicate;

    @Override
    public Predicate<MacroTrainPathEntry> getEntryPredicate() {
        
        // When the expression is null or empty, the entry predicate becomes always-true instead of
        // being parsed, so the result still matches every stop.
        if (cachedEntryPredicate == null) {
            // Modify original predicate to only apply to stops
            final Predicate<MacroTrainPathEntry> entryPredicate = Strings.isNullOrEmpty(entryExpression) ? Predicates.alwaysTrue() : MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
            
            // Limits the incident to path entries where the train stops.
            final Predicate<MacroTrainPathEntry> stationPredicate = MacroTrainPathEntry::isStop;

            // The stop test runs first and && short-circuits, so for a non-stop entry the parsed
            // entry predicate is never evaluated and the answer is false even if the expression
            // would match.
            cachedEntryPredicate = entry -> stationPredicate.test(entry) && entryPredicate.test(entry);
        }
        
        return cachedEntryPredicate;
    }

    
    
    // Reports the signed seconds; callers read it together with getTimeType to know the value is a
    // departure inaccuracy.
    @Override
    public int getTime() {
        return departureInaccuracy;
    }

    @Override
    public TimeType getTimeType() {
        return TimeType.DEPARTURE_INACCURACY;
    }
    
    
    // Whole seconds, signed. The default of 0 fails validate, so a new configuration stays invalid
    // until this is set.
    private int departureInaccuracy;

    // Also used as the XStream attribute field name and the validation field key, so it must equal
    // the field name.
    public static final String PROP_DEPARTURE_INACCURACY = "departureInaccuracy";

    /**
     * Get the value of departureInaccuracy
     *
     * @return the value of departureInaccuracy
     */
    public int getDepartureInaccuracy() {
        return departureInaccuracy;
    }

    /**
     * Set the value of departureInaccuracy
     *
     * @param departureInaccuracy new value of departureInaccuracy
     */
    public void setDepartureInaccuracy(int departureInaccuracy) {
        int oldDepartureInaccuracy = this.departureInaccuracy;
        this.departureInaccuracy = departureInaccuracy;
        propertyChangeSupport.firePropertyChange(PROP_DEPARTURE_INACCURACY, oldDepartureInaccuracy, departureInaccuracy, this::setDepartureInaccuracy);
    }

    // The three checks are independent, so one call can add up to three field messages. The result
    // is whatever the results object reports after these additions.
    @Override
    public boolean validate(ValidationResults validationResults) {
        // Only zero is rejected; negative values request immediate departure, as the field
        // description states.
        if (departureInaccuracy == 0) {
            validationResults.addField(PROP_DEPARTURE_INACCURACY, "Dwell time must not be zero");
        }

        if (Strings.isNullOrEmpty(trainExpression)) {
            validationResults.addField(PROP_TRAIN_EXPRESSION, "Train number or train matcher are missing");
        }

        if (Strings.isNullOrEmpty(entryExpression)) {
            validationResults.addField(PROP_ENTRY_EXPRESSION, "Station name or entry matcher is missing");
        }

        return validationResults.isValid();
    }
    
    // Seed 7, multiplier 17, over the same three fields equals compares. For example, with both
    // expressions null and 30 seconds: 17*7=119, then 17*119=2023, then 17*2023+30=34421.
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.entryExpression);
        hash = 17 * hash + Objects.hashCode(this.trainExpression);
        hash = 17 * hash + this.departureInaccuracy;
        return hash;
    }

    // getClass() rather than instanceof means a subclass instance never equals this class. The
    // transient predicate caches are not compared.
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
        final DepartureInaccuracyIncidentConfiguration other = (DepartureInaccuracyIncidentConfiguration) obj;
        if (this.departureInaccuracy != other.departureInaccuracy) {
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
        // Lists the three persisted fields and leaves out the caches.
        return "DepartureInaccuracy{" + "trainExpression=" + trainExpression + ", entryExpression=" + entryExpression + ", departureInaccuracy=" + departureInaccuracy + '}';
    }

}
