/*
 * Holds the settings of a rerouting amendment as four strings: a train expression, a first entry
 * expression, a last entry expression and a track code. Each expression has a transient predicate
 * that is parsed lazily on first get and dropped whenever its setter runs, so the strings are what
 * gets stored and the predicates are rebuilt after loading. Every setter records the old value,
 * assigns the new one, clears any cache and only then fires a change event. validate reports blank
 * expressions, and equals and hashCode compare only the four strings.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.rerouting;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class ReroutingAmendmentConfiguration extends AbstractAmendmentConfiguration {
    
    public static final String PROP_TRAIN_EXPRESSION = "trainExpression";
    
    public static final String PROP_FIRST_ENTRY_EXPRESSION = "firstEntryExpression";
    
    public static final String PROP_LAST_ENTRY_EXPRESSION = "lastEntryExpression";
    
    public static final String PROP_TRACK_CODE = "trackCode";
    
    private String trainExpression;
    
    /**
     * Transient, so neither Java serialization nor XStream, which skips transient fields by
     * default, writes it. A null value means the expression has not been parsed yet.
     */
    private transient Predicate<MacroTrainCourse> cachedTrainPredicate;

    private String trackCode;
    
    private String firstEntryExpression;
    
    private transient Predicate<MacroTrainPathEntry> cachedFirstEntryPredicate;

    private String lastEntryExpression;
    
    private transient Predicate<MacroTrainPathEntry> cachedLastEntryPredicate;    

    public String getTrainExpression() {
        return trainExpression;
    }

    public void setTrainExpression(String trainExpression) {
        // Parses only as a check and drops the result. It runs before any field changes, so if
        // parsing throws, the old expression, the cache and the listeners are left as they were.
        MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);
        String oldTrainExpression = this.trainExpression;
        this.trainExpression = trainExpression;
        // Without this reset, getTrainPredicate would keep returning the predicate built from the
        // old expression.
        cachedTrainPredicate = null;
        // Fires after the field and the cache are updated, so listeners that read the getters see
        // the new value.
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
    }
    
    public String getTrackCode() {
        return trackCode;
    }

    /**
     * The track code is neither parsed nor validated here; the processor later uses it as a prefix
     * for outbound track codes.
     */
    public void setTrackCode(String trackCode) {
        String oldTrackCode = this.trackCode;
        this.trackCode = trackCode;
        propertyChangeSupport.firePropertyChange(PROP_TRACK_CODE, oldTrackCode, trackCode, this::setTrackCode);
    }     
    
    public Predicate<MacroTrainCourse> getTrainPredicate() {
        // Parses once per value: later calls return the same predicate object until
        // setTrainExpression clears it.
        if (cachedTrainPredicate == null) {
            cachedTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);            
        }
        return cachedTrainPredicate;
    }

    public String getFirstEntryExpression() {
        return firstEntryExpression;
    }

    public void setFirstEntryExpression(String firstEntryPredicate) {
        // Uses the same check-then-assign order as setTrainExpression, but with the path entry
        // parser.
        MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(firstEntryPredicate);
        String oldFirstEntryExpression = this.firstEntryExpression;
        this.firstEntryExpression = firstEntryPredicate;
        cachedFirstEntryPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_FIRST_ENTRY_EXPRESSION, oldFirstEntryExpression, firstEntryPredicate, this::setFirstEntryExpression);
    }

    public Predicate<MacroTrainPathEntry> getFirstEntryPredicate() {
        if (cachedFirstEntryPredicate == null) {
            cachedFirstEntryPredicate = MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(firstEntryExpression);            
        }
        return cachedFirstEntryPredicate;
    }

    public String getLastEntryExpression() {
        return lastEntryExpression;
    }

    public void setLastEntryExpression(String lastEntryPredicate) {
        MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(lastEntryPredicate);        
        String oldLastEntryExpression = this.lastEntryExpression;
        this.lastEntryExpression = lastEntryPredicate;
        cachedLastEntryPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_LAST_ENTRY_EXPRESSION, oldLastEntryExpression, lastEntryPredicate, this::setLastEntryExpression);
    }

    public Predicate<MacroTrainPathEntry> getLastEntryPredicate() {
        if (cachedLastEntryPredicate == null) {
            cachedLastEntryPredicate = MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(lastEntryExpression);            
        }
        return cachedLastEntryPredicate;
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        // All three checks run and each adds at most one field message, so one call can report
        // several missing expressions; the track code is not checked. The result comes from
        // validationResults.isValid(), so entries that were already in validationResults can also
        // affect it.
        if (Strings.isNullOrEmpty(this.trainExpression)) {
            validationResults.addField(PROP_TRAIN_EXPRESSION, "Train number or train matcher are missing");
        }
        if (Strings.isNullOrEmpty(this.firstEntryExpression)) {
            validationResults.addField(PROP_FIRST_ENTRY_EXPRESSION, "Fist station name or entry matcher is missing");
        }
        if (Strings.isNullOrEmpty(this.lastEntryExpression)) {
            validationResults.addField(PROP_LAST_ENTRY_EXPRESSION, "Last station name or entry matcher is missing");
        }        
        return validationResults.isValid();
    }    

    @Override
    public int hashCode() {
        // Combines the same four strings that equals compares. With all four null each term adds
        // 0, giving 7 × 17^4 = 584647.
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.firstEntryExpression);
        hash = 17 * hash + Objects.hashCode(this.lastEntryExpression);
        hash = 17 * hash + Objects.hashCode(this.trainExpression);
        hash = 17 * hash + Objects.hashCode(this.trackCode);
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
        // Uses an exact class comparison, so a subclass instance never equals an instance of this
        // class. The cached predicates are left out because they are derived from the expressions.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ReroutingAmendmentConfiguration other = (ReroutingAmendmentConfiguration) obj;
        if (!Objects.equals(this.trainExpression, other.trainExpression)) {
            return false;
        }
        if (!Objects.equals(this.firstEntryExpression, other.firstEntryExpression)) {
            return false;
        }
        if (!Objects.equals(this.lastEntryExpression, other.lastEntryExpression)) {
            return false;
        }
        if (!Objects.equals(this.trackCode, other.trackCode)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Rerouting{" 
            + "trainExpression=" + trainExpression
            + ", trackCode=" + trackCode
            + ", firstEntryExpression=" + firstEntryExpression
            + ", lastEntryExpression=" + lastEntryExpression
            + '}';
    }

    
}
