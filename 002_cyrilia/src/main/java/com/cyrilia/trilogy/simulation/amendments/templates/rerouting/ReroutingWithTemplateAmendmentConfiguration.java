/*
 * Holds the settings of a rerouting-with-template amendment as two strings: a train expression and
 * a template name. The train expression is parsed when set, and its predicate is built lazily on
 * first get and cleared by the setter; the template name is stored as given. Each setter fires a
 * change event after updating its field, and validate, equals and hashCode cover exactly these two
 * strings.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.rerouting;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class ReroutingWithTemplateAmendmentConfiguration extends AbstractAmendmentConfiguration {
    
    public static final String PROP_TRAIN_EXPRESSION = "trainExpression";
    
    public static final String PROP_TEMPLATE_NAME = "templateName";
    
    private String trainExpression;
    
    /**
     * Transient and rebuilt on demand, so only the expression string is stored; a null value means
     * the expression has not been parsed yet.
     */
    private transient Predicate<MacroTrainCourse> cachedTrainPredicate;

    private String templateName;

    public String getTrainExpression() {
        return trainExpression;
    }

    public void setTrainExpression(String trainExpression) {
        // Parsed only for its checking effect, before any field changes, so a parse that throws
        // leaves the old value and cache in place.
        MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);
        String oldTrainExpression = this.trainExpression;
        this.trainExpression = trainExpression;
        cachedTrainPredicate = null;
        propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
    }
    
    public Predicate<MacroTrainCourse> getTrainPredicate() {
        if (cachedTrainPredicate == null) {
            cachedTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);            
        }
        return cachedTrainPredicate;
    }
    
    public String getTemplateName () {
        return templateName;
    }
    
    /**
     * No parsing or lookup happens here, so any name, including one that is not known, is stored
     * as is.
     */
    public void setTemplateName(String templateName) {
        String oldTemplateName  = this.templateName;
        this.templateName = templateName;
        propertyChangeSupport.firePropertyChange(PROP_TEMPLATE_NAME, oldTemplateName, templateName, this::setTemplateName);
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        // Both checks run, so a blank expression and a blank name are reported together.
        if (Strings.isNullOrEmpty(this.trainExpression)) {
            validationResults.addField(PROP_TRAIN_EXPRESSION, "Train number or train matcher are missing");
        }
        if (Strings.isNullOrEmpty(this.templateName)) {
            validationResults.addField(PROP_TEMPLATE_NAME, "Template name is missing");
        }
        return validationResults.isValid();
    }

    @Override
    public int hashCode() {
        // With both fields null each term adds 0, giving 7 × 17 × 17 = 2023.
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.trainExpression);
        hash = 17 * hash + Objects.hashCode(templateName);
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
        final ReroutingWithTemplateAmendmentConfiguration other = (ReroutingWithTemplateAmendmentConfiguration) obj;
        if (!Objects.equals(this.trainExpression, other.trainExpression)) {
            return false;
        }
        if (!Objects.equals(this.templateName, other.templateName)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ReroutingWithTemplate{" + "trainExpression=" + trainExpression + ", templateName=" + templateName + '}';
    }

}
