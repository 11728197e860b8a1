/*
 * Holds the three string settings of a replatforming amendment: which trains, which station, and
 * which platform to move them to. The expression setters parse their input before storing it, and
 * every setter fires a property change carrying the old value, the new value and the setter
 * itself. The train predicate is parsed lazily from the stored expression and cached until the
 * expression changes. Equality, hashing and the XML form cover only the three strings.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.replatforming;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class ReplatformingAmendmentConfiguration extends AbstractAmendmentConfiguration {

    public static final String PROP_TRAIN_EXPRESSION = "trainExpression";
    /**
     * Every PROP_ constant must equal a field name, because the XStream configurer passes these
     * constants as field names to useAttributeFor; this one is named for an entry expression but
     * holds the stationCode field's name.
     */
    public static final String PROP_ENTRY_EXPRESSION = "stationCode";
    public static final String PROP_NEW_PLATFORM = "newPlatform";

    private String trainExpression;
    /**
     * Derived from trainExpression and excluded from serialization by transient, so after loading
     * it is null and getTrainPredicate rebuilds it.
     */
    private transient Predicate<MacroTrainCourse> cachedTrainPredicate;
    private String stationCode;
    private String newPlatform;

    public String getTrainExpression() {
        return trainExpression;
    }

    public void setTrainExpression(String trainExpression) {
        // The parsed predicate is discarded, because the call only checks the text. It runs before
        // any field changes, so if parsing throws, the old expression and cache stay and no event
        // fires.
        MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);
        final String oldTrainExpression = this.trainExpression;
        this.trainExpression = trainExpression;
        // Clearing the cache makes the next getTrainPredicate parse the new expression; without it
        // the old predicate would keep matching the previous trains.
        this.cachedTrainPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
    }

    public Predicate<MacroTrainCourse> getTrainPredicate() {
        // Parses on first use only. The result is reused until setTrainExpression clears it.
        if (null == cachedTrainPredicate) {
            cachedTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);
        }
        return cachedTrainPredicate;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        // As in setTrainExpression, parsing only checks the text. Here nothing is cached, and the
        // stored string itself is what the processor compares against entry station codes.
        MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(stationCode);
        final String oldStationCode = this.stationCode;
        this.stationCode = stationCode;
        propertyChangeSupport.firePropertyChange(PROP_ENTRY_EXPRESSION, oldStationCode, stationCode, this::setStationCode);
    }

    public String getNewPlatform() {
        return newPlatform;
    }

    /**
     * The platform is stored without any check; whether a track of that name exists is only found
     * out by the processor at each matching entry.
     */
    public void setNewPlatform(String newPlatform) {
        final String oldMinStoptime = this.newPlatform;
        this.newPlatform = newPlatform;
        propertyChangeSupport.firePropertyChange(PROP_NEW_PLATFORM, oldMinStoptime, newPlatform, this::setNewPlatform);
    }

    /**
     * Each of the three fields is checked on its own, so a blank configuration adds three
     * messages. The result comes from the shared ValidationResults, so entries already in it also
     * count.
     */
    @Override
    public boolean validate(ValidationResults validationResults) {
        if (Strings.isNullOrEmpty(newPlatform)) {
            validationResults.addField(PROP_NEW_PLATFORM, "New platform number is missing");
        }
        if (Strings.isNullOrEmpty(trainExpression)) {
            validationResults.addField(PROP_TRAIN_EXPRESSION, "Train number or train matcher are missing");
        }
        if (Strings.isNullOrEmpty(stationCode)) {
            validationResults.addField(PROP_ENTRY_EXPRESSION, "Station name or entry matcher is missing");
        }
        return validationResults.isValid();
    }

    /**
     * Combines the same three fields that equals compares, so equal configurations hash alike; the
     * cached predicate is left out of both.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.stationCode);
        hash = 17 * hash + Objects.hashCode(this.trainExpression);
        hash = 17 * hash + Objects.hashCode(this.newPlatform);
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
        final ReplatformingAmendmentConfiguration other = (ReplatformingAmendmentConfiguration) obj;
        if (!Objects.equals(this.newPlatform, other.newPlatform)) {
            return false;
        }
        if (!Objects.equals(this.trainExpression, other.trainExpression)) {
            return false;
        }
        if (!Objects.equals(this.stationCode, other.stationCode)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Replatforming{" + "trainExpression=" + trainExpression + ", stationCode=" + stationCode + ", newPlatform=" + newPlatform + '}';
    }

}
