/*
 * Holds the user-set parameters of a service-cancellation amendment: a train-matching expression,
 * the names of outbound and inbound empty-train templates, a suffix for empty trains and a
 * connection time. Every setter stores its value and reports the change through the inherited
 * propertyChangeSupport, passing the old value, the new value and its own setter. The expression
 * is parsed eagerly when set, to reject bad input, and again lazily on the first call to
 * getTrainPredicate, whose result is cached until the expression changes. validate records each
 * missing or negative field, and readResolve restores defaults when deserialized data lacks them.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.cancellation;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainCoursePredicateVisitor;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentConfiguration;

import java.util.Objects;
import java.util.function.Predicate;

public class CancelServiceAmendmentConfiguration extends AbstractAmendmentConfiguration {

    public static final String PROP_TRAIN_EXPRESSION = "trainExpression";
    public static final String PROP_OUTBOUND_EMPTY_TRAIN_TEMPLATE_NAME = "outboundEmptyTrainTemplateName";
    public static final String PROP_INBOUND_EMPTY_TRAIN_TEMPLATE_NAME = "inboundEmptyTrainTemplateName";
    public static final String PROP_CONNECTION_TIME = "connectionTime";
    public static final String PROP_EMPTY_TRAIN_SUFFIX = "emptyTrainSuffix";
    private String trainExpression;
    /**
     * Transient, so it is not serialized; after deserialization it starts null and
     * getTrainPredicate rebuilds it from trainExpression on first use.
     */
    private transient Predicate<MacroTrainCourse> cachedTrainPredicate;
    private String outboundEmptyTrainTemplateName;
    private String inboundEmptyTrainTemplateName;
    private String emptyTrainSuffix = "-EMPTY";
    /**
     * Boxed rather than int so that readResolve can tell a value absent from deserialized data,
     * which arrives as null, apart from a stored zero.
     */
    private Integer connectionTime = 60;

    public String getTrainExpression() {
        return trainExpression;
    }

    public void setTrainExpression(String trainExpression) {
        // Parsing happens before any field is assigned, so if the parser rejects the expression by
        // throwing, the old expression, the cached predicate and the listeners are all left
        // untouched.
        MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(trainExpression); //verify the expression
        String oldTrainExpression = this.trainExpression;
        this.trainExpression = trainExpression;
        // Clearing the cache forces the next getTrainPredicate call to parse the new expression
        // instead of returning the predicate built for the old one.
        this.cachedTrainPredicate = null;
        this.propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression, this::setTrainExpression);
    }

    public Predicate<MacroTrainCourse> getTrainPredicate() {
        // The first call after construction, deserialization or a new expression builds the
        // predicate; later calls reuse the same instance.
        if (this.cachedTrainPredicate == null) {
            this.cachedTrainPredicate = MacroTrainCoursePredicateVisitor.parseTrainCoursePredicate(this.trainExpression);
        }
        return cachedTrainPredicate;
    }

    public String getOutboundEmptyTrainTemplateName() {
        return outboundEmptyTrainTemplateName;
    }

    public void setOutboundEmptyTrainTemplateName(String outboundEmptyTrainTemplateName) {
        String oldEmptyTrainTemplateName = this.outboundEmptyTrainTemplateName;
        this.outboundEmptyTrainTemplateName = outboundEmptyTrainTemplateName;
        this.propertyChangeSupport.firePropertyChange(PROP_OUTBOUND_EMPTY_TRAIN_TEMPLATE_NAME, oldEmptyTrainTemplateName, outboundEmptyTrainTemplateName, this::setOutboundEmptyTrainTemplateName);
    }

    public String getInboundEmptyTrainTemplateName() {
        return inboundEmptyTrainTemplateName;
    }

    public void setInboundEmptyTrainTemplateName(String inboundEmptyTrainTemplateName) {
        String oldEmptyTrainTemplateName = this.inboundEmptyTrainTemplateName;
        this.inboundEmptyTrainTemplateName = inboundEmptyTrainTemplateName;
        this.propertyChangeSupport.firePropertyChange(PROP_INBOUND_EMPTY_TRAIN_TEMPLATE_NAME, oldEmptyTrainTemplateName, inboundEmptyTrainTemplateName, this::setInboundEmptyTrainTemplateName);
    }

    public String getEmptyTrainSuffix() {
        return emptyTrainSuffix;
    }

    public void setEmptyTrainSuffix(String emptyTrainSuffix) {
        String oldEmptyTrainSuffix = this.emptyTrainSuffix;
        this.emptyTrainSuffix = emptyTrainSuffix;
        this.propertyChangeSupport.firePropertyChange(PROP_EMPTY_TRAIN_SUFFIX, oldEmptyTrainSuffix, emptyTrainSuffix, this::setEmptyTrainSuffix);
    }
    
    

    public int getConnectionTime() {
        return connectionTime;
    }

    public void setConnectionTime(int connectionTime) {
        int oldConnectionTime = this.connectionTime;
        this.connectionTime = connectionTime;
        this.propertyChangeSupport.firePropertyChange(PROP_CONNECTION_TIME, oldConnectionTime, connectionTime, this::setConnectionTime);
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        // The checks run independently, so one call records every failing field instead of
        // stopping at the first.
        if (Strings.isNullOrEmpty(trainExpression)) {
            validationResults.addField(PROP_TRAIN_EXPRESSION, "Inbound train number or train matcher are missing");
        }
        if (Strings.isNullOrEmpty(outboundEmptyTrainTemplateName)) {
            validationResults.addField(PROP_OUTBOUND_EMPTY_TRAIN_TEMPLATE_NAME, "Outbound empty train template name is missing");
        }
        if (Strings.isNullOrEmpty(inboundEmptyTrainTemplateName)) {
            validationResults.addField(PROP_INBOUND_EMPTY_TRAIN_TEMPLATE_NAME, "Inbound empty train template name is missing");
        }
        // Zero is accepted here; readResolve gives the default 60 only to data without a connection time.
        if (connectionTime < 0) {
            validationResults.addField(PROP_CONNECTION_TIME, "Connection time must be zero or greather than zero");
        }
        return validationResults.isValid();
    }

    @Override
    public int hashCode() {
        // For example, with all three names null and connectionTime 60: 7*79 = 553, 553*79 =
        // 43687, 43687*79 = 3451273, then 3451273*79 + 60 = 272650627. emptyTrainSuffix and the
        // cached predicate are left out here, just as in equals, so the two methods agree.
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(this.trainExpression);
        hash = 79 * hash + Objects.hashCode(this.outboundEmptyTrainTemplateName);
        hash = 79 * hash + Objects.hashCode(this.inboundEmptyTrainTemplateName);
        hash = 79 * hash + this.connectionTime;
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
        final CancelServiceAmendmentConfiguration other = (CancelServiceAmendmentConfiguration) obj;
        // Objects.equals compares the boxed connection times by value rather than by reference, so
        // equal numbers outside the Integer cache still match.
        if (!Objects.equals(this.connectionTime, other.connectionTime)) {
            return false;
        }
        if (!Objects.equals(this.trainExpression, other.trainExpression)) {
            return false;
        }
        if (!Objects.equals(this.outboundEmptyTrainTemplateName, other.outboundEmptyTrainTemplateName)) {
            return false;
        }
        if (!Objects.equals(this.inboundEmptyTrainTemplateName, other.inboundEmptyTrainTemplateName)) {
            return false;
        }
        return true;
    }

    @Override
    public Object readResolve() {
        //defaults for values missing in deserialized data
        if (this.connectionTime == null) {
            // Field initializers do not run for objects XStream rebuilds by reflection, so the
            // defaults of 60 and "-EMPTY" are reapplied here for data written without these
            // values.
            this.connectionTime = 60;
        }
        if (this.emptyTrainSuffix == null) {
            this.emptyTrainSuffix = "-EMPTY";
        }
        return super.readResolve();
    }

    @Override
    public String toString() {
        return "CancelServiceAmendmentConfiguration{" + "trainExpression=" + trainExpression + ", outboundEmptyTrainTemplateName=" + outboundEmptyTrainTemplateName + ", inboundEmptyTrainTemplateName=" + inboundEmptyTrainTemplateName + ", emptyTrainSuffix=" + emptyTrainSuffix + ", connectionTime=" + connectionTime + '}';
    }

}
