/*
 * Stores the train expression and positive offset that the delay processor applies. The expression
 * is parsed on every set, and lazily into a predicate cached in a transient field that each new
 * expression invalidates. Setter changes are announced with old and new values through
 * propertyChangeSupport. validate reports missing or non-positive values per field, and equality
 * and hashing use only the expression and the offset.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.retiming;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class DelayEntireTrainAmendmentConfiguration extends AbstractAmendmentConfiguration {
    public final static String PROP_TRAIN_EXPRESSION = "trainExpression";
    
    public final static String PROP_OFFSET = "offset";
    
    private String trainExpression;
    
    /**
     * Transient, so serialization skips it; getTrainPredicate rebuilds it from trainExpression
     * whenever it is null.
     */
    private transient Predicate<MacroTrainCourse> cachedTrainPredicate;

    private int offset;
    
    public String getTrainExpression() {
        return trainExpression;
    }

    public void setTrainExpression(String trainExpression) {
        // validate first
        MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);

        String oldTrainExpression = this.trainExpression;
        this.trainExpression = trainExpression;
        // Without this reset, getTrainPredicate would keep returning the predicate of the previous
        // expression.
        cachedTrainPredicate = null;
        
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
    }

    public Predicate<MacroTrainCourse> getTrainPredicate() {
        // A null here means the expression was either never parsed or invalidated by
        // setTrainExpression.
        if (cachedTrainPredicate == null) {
            cachedTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);
        }
        
        return cachedTrainPredicate;
    }
    
    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        int oldOffset = this.offset;
        this.offset = offset;
        
        propertyChangeSupport.firePropertyChange(PROP_OFFSET, oldOffset, offset, this::setOffset);
    }
    
    @Override
    public boolean validate(ValidationResults validationResults) {
        // Only strictly positive offsets pass: 60 passes and 0 fails. The expression check runs
        // regardless.
        if (offset <= 0) {
            validationResults.addField(PROP_OFFSET, "Offset must be positive");
        }
        
        if (Strings.isNullOrEmpty(trainExpression)) {
            validationResults.addField(PROP_TRAIN_EXPRESSION, "Train number or train matcher are missing");
        }
        
        return validationResults.isValid();
    }

    @Override
    public int hashCode() {
        // Example: a null expression and offset 120 give 259 after the first step, then 37*259 +
        // 120 = 9703.
        int hash = 7;
        hash = 37 * hash + Objects.hashCode(this.trainExpression);
        hash = 37 * hash + this.offset;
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
        final DelayEntireTrainAmendmentConfiguration other = (DelayEntireTrainAmendmentConfiguration) obj;
        if (this.offset != other.offset) {
            return false;
        }
        if (!Objects.equals(this.trainExpression, other.trainExpression)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "DelayEntireTrain{" + "trainExpression=" + trainExpression + ", offset=" + offset + '}';
    }
}
