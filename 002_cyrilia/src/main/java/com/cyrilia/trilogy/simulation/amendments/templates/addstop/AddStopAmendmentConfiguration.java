/*
 * Holds the settings for adding a stop: an expression that selects trains, an expression that
 * selects path entries, and a minimum stop time. Each expression setter parses its value first, so
 * bad syntax fails before any state changes. It then clears that expression's cached predicate and
 * fires a property change carrying the old value, the new value and a setter reference. The
 * predicate getters parse lazily and cache the result in transient fields, which serialization
 * skips, so the predicates are rebuilt on first use after loading. validate, equals and hashCode
 * use only the three settings.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.addstop;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class AddStopAmendmentConfiguration extends AbstractAmendmentConfiguration {

    public static final String PROP_TRAIN_EXPRESSION = "trainExpression";
    public static final String PROP_ENTRY_EXPRESSION = "entryExpression";
    public static final String PROP_MIN_STOP_TIME = "minStopTime";

    private String trainExpression;
    /**
     * Null means the predicate is not parsed yet. It is reset on every change to trainExpression,
     * so it never lags behind the expression.
     */
    private transient Predicate<MacroTrainCourse> cachedTrainPredicate;
    private String entryExpression;
    private transient Predicate<MacroTrainPathEntry> cachedEntryPredicate;

    private int minStopTime;

    public String getTrainExpression() {
        return trainExpression;
    }

    public void setTrainExpression(String trainExpression) {
        MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression); // check syntax but ignore predicate
        // The old value is captured before assignment so the event carries both values. Clearing
        // the cache after assignment makes the next getTrainPredicate parse the new expression.
        final String oldTrainExpression = this.trainExpression;
        this.trainExpression = trainExpression;
        cachedTrainPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
    }

    public Predicate<MacroTrainCourse> getTrainPredicate() {
        // Unlike the entry predicate, there is no fallback for a null or empty expression here.
        // The parser's result is cached whatever the input.
        if (cachedTrainPredicate == null) {
            cachedTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);
        }
        return cachedTrainPredicate;
    }

    public String getEntryExpression() {
        return entryExpression;
    }

    public void setEntryExpression(String entryExpression) {
        MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression); // check syntax but ignore predicate
        final String oldEntryExpression = this.entryExpression;
        this.entryExpression = entryExpression;
        cachedEntryPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_ENTRY_EXPRESSION, oldEntryExpression, entryExpression, this::setEntryExpression);
    }

    public Predicate<MacroTrainPathEntry> getEntryPredicate() {
        if (cachedEntryPredicate == null) {
            // A null or empty entry expression matches every path entry. validate still reports
            // that empty expression as missing.
            cachedEntryPredicate = Strings.isNullOrEmpty(entryExpression) ? Predicates.alwaysTrue() : MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entryExpression);
        }
        return cachedEntryPredicate;
    }

    public int getMinStopTime() {
        return minStopTime;
    }

    public void setMinStopTime(int minStopTime) {
        // The old value is captured before assignment so the property change can report it.
        int oldMinStoptime = this.minStopTime;
        this.minStopTime = minStopTime;
        propertyChangeSupport.firePropertyChange(PROP_MIN_STOP_TIME, oldMinStoptime, minStopTime, this::setMinStopTime);
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        // Each of the three checks runs independently, so one call can report several fields. For
        // example, a stop time of 0 with no train expression gives two errors.
        if (minStopTime <= 0) {
            validationResults.addField(PROP_MIN_STOP_TIME, "Minimum stop time must be positive");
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
        // Only the three settings are hashed, never the caches. With both expressions null and
        // minStopTime 60, the hash is 17*7=119, then 17*119=2023, then 17*2023+60=34451.
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.entryExpression);
        hash = 17 * hash + Objects.hashCode(this.trainExpression);
        hash = 17 * hash + this.minStopTime;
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
        // The exact class is compared, so an instance of a subclass never equals an instance of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AddStopAmendmentConfiguration other = (AddStopAmendmentConfiguration) obj;
        if (this.minStopTime != other.minStopTime) {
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
        return "AddStop{" + "trainExpression=" + trainExpression + ", entryExpression=" + entryExpression + ", minStopTime=" + minStopTime + '}';
    }

}
