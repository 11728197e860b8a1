/*
 * Holds the settings of a pull-out-of-service amendment: a train expression that selects the
 * affected courses, plus an optional new category name and service class code. Every setter fires
 * a property change through the inherited propertyChangeSupport, passing the old value, the new
 * value and the setter itself as a method reference. The expression is parsed into a predicate on
 * first use and cached, and setTrainExpression discards that cache. validate records problems in a
 * ValidationResults. equals and hashCode compare only the three string properties.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.recategorize;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class PullOutOfServiceAmendmentConfiguration extends AbstractAmendmentConfiguration {

    /**
     * Property name for the train expression parameter. Setting this property
     * clears the train predicate cache.
     */
    public static final String PROP_TRAIN_EXPRESSION = "trainExpression";
    /**
     * Property name for the category name parameter.
     */
    public static final String PROP_CATEGORY_NAME = "categoryName";

     /**
     * Property name for the service class parameter.
     */
    public static final String PROP_SERVICE_CLASS_CODE = "serviceClassCode";
 
    /**
     * Source text of the selector; setTrainExpression parses it with
     * MacroTrainCoursePredicateVisitor before storing it.
     */
    private String trainExpression;
    /**
     * Transient, so serialization does not write it out; after a restore it is null and
     * getTrainPredicate rebuilds it from trainExpression.
     */
    private transient Predicate<MacroTrainCourse> cachedTrainPredicate;
    /**
     * Null means the processor keeps each course's existing category; an empty string is rejected
     * by validate.
     */
    private String categoryName;
    /**
     * Null leaves train numbers unchanged; otherwise the processor overwrites the leading
     * characters of each number with this code.
     */
    private String serviceClassCode;
    
    /**
     * Train expression string value
     *
     * @return the trainExpression
     */
    public String getTrainExpression() {
        return trainExpression;
    }

    /**
     * @param trainExpression the train expression
     */
    public void setTrainExpression(String trainExpression) {
        // Check if this is a valid expression
        MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);
        // The parse above runs before any field is assigned, so an exception from it leaves the
        // expression, the cache and the listeners untouched.
        var oldTrainExpression = this.trainExpression;
        this.trainExpression = trainExpression;
        // Clearing the cache forces the next getTrainPredicate call to parse the new text; without
        // it the predicate for the old expression would keep matching.
        this.cachedTrainPredicate = null;
        this.propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
    }

    /**
     * Lazily parses trainExpression once and reuses the result until setTrainExpression clears it.
     */
    public Predicate<MacroTrainCourse> getTrainPredicate() {
        if (cachedTrainPredicate == null) {
            cachedTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression);
        }
        return cachedTrainPredicate;
    }

    /**
     * Category name
     *
     * @return the categoryName
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * @param categoryName the categoryName to set
     */
    public void setCategoryName(String categoryName) {
        String oldCategoryName = this.categoryName;
        this.categoryName = categoryName;
        this.propertyChangeSupport.firePropertyChange(PROP_CATEGORY_NAME, oldCategoryName, categoryName, this::setCategoryName);
    }

     /**
     * Service class code
     *
     * @return the serviceClassCode
     */
    public String getServiceClassCode() {
        return serviceClassCode;
    }

    /**
     * @param serviceClassCode the class code to set
     */
    public void setServiceClassCode(String serviceClassCode) {
        String oldServiceClassCode = this.serviceClassCode;
        this.serviceClassCode = serviceClassCode;
        this.propertyChangeSupport.firePropertyChange(PROP_SERVICE_CLASS_CODE, oldServiceClassCode, serviceClassCode, this::setServiceClassCode);
    }


    /**
     * Validates this object, returning <code>true</code> if the object is
     * valid.
     *
     * @param results new results recorder
     * @return true if the object is valid, otherwise false.
     */
    @Override
    public boolean validate(ValidationResults results) {
        // Only the expression is mandatory; a null category or service class is allowed and means
        // "leave unchanged", while an empty string is reported.
        if (Strings.isNullOrEmpty(trainExpression)) {
            results.addField(PROP_TRAIN_EXPRESSION, "Inbound train number or train matcher are missing");
        }
        if (categoryName != null && categoryName.isEmpty()) {
            results.addField(PROP_CATEGORY_NAME, "Category is missing");
        }
        if (serviceClassCode != null && serviceClassCode.isEmpty()) {
            results.addField(PROP_SERVICE_CLASS_CODE, "Service class is missing");
        }
        // An empty code fails both this check and the previous one, so the field gets two
        // messages; "12" fails only this one.
        if (serviceClassCode != null && serviceClassCode.length() != 1) {
            results.addField(PROP_SERVICE_CLASS_CODE, "Service class must be a single digit");
        }
        // The verdict comes from the recorder's state rather than from a local flag.
        return results.isValid();
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, which keeps the two consistent; the
        // cached predicate is left out because it is derived from trainExpression.
        int hash = 5;
        hash = 37 * hash + Objects.hashCode(this.trainExpression);
        hash = 37 * hash + Objects.hashCode(this.categoryName);
        hash = 37 * hash + Objects.hashCode(this.serviceClassCode);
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
        // Comparing exact classes means an instance of a subclass is never equal to an instance of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PullOutOfServiceAmendmentConfiguration other = (PullOutOfServiceAmendmentConfiguration) obj;
        if (!Objects.equals(this.trainExpression, other.trainExpression)) {
            return false;
        }
        if (!Objects.equals(this.categoryName, other.categoryName)) {
            return false;
        }
         if (!Objects.equals(this.serviceClassCode, other.serviceClassCode)) {
            return false;
        }
        return true;
    }

   

    @Override
    public String toString() {
        // The service class code is printed under the label serviceClass.
        return "PullOutOfServiceAmendmentConfiguration{"
                + "trainExpression=" + trainExpression
                + ", categoryName=" + categoryName
                + ", serviceClass=" + serviceClassCode
                + '}';
    }

}
