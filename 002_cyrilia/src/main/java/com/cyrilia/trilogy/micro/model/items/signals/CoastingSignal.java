/*
 * Models a trackside signal that tells drivers either to coast or to slow down, optionally with a
 * braking performance and a target speed, and limited to train courses that match a filter
 * expression. Each setter stores the new value, then reports the old and new value through the
 * inherited property change support and passes its own setter along. The filter is kept as text
 * and turned into a predicate lazily by getTrainPredicate. setTrainExpression clears that cached
 * predicate, so the next read parses the stored text again.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.antlr.MacroActualTrainCoursePredicateVisitor;

import java.util.function.Predicate;

public class CoastingSignal extends Signal {
    public CoastingSignal(MicroModel model, Vertex vertex) {
        super(model, vertex);
    }

    /**
     * New signals start as COAST, so isCoastAction is true until setDriverAction changes it.
     */
    private DriverAction driverAction = DriverAction.COAST;

    /**
     * Each constant carries display text that toString returns, so string conversion yields
     * "Coast" or "Slow down" rather than the constant name.
     */
    public static enum DriverAction {
        COAST("Coast"),
        SLOW_DOWN("Slow down");

        private final String description;

        private DriverAction(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * These names are the property keys of the change events fired by the setters below, so
     * listeners should compare against these constants.
     */
    public static final String PROP_DRIVER_ACTION = "driverAction";
    public static final String PROP_BRAKING_PERFORMANCE = "brakingPerformance";
    public static final String PROP_TARGET_SPEED = "targetSpeed";
    public static final String PROP_TRAIN_EXPRESSION = "trainExpression";
    private Integer brakingPerformance;
    private Double targetSpeed;
    private String trainExpression;
    /**
     * Parsed form of trainExpression, or null when not yet built. Being transient, it is not saved
     * with the signal and is rebuilt by getTrainPredicate on first use after loading.
     */
    private transient Predicate<MacroActualTrainCourse> cachedTrainPredicate;

    public DriverAction getDriverAction() {
        return driverAction;
    }

    public boolean isCoastAction() {
        return driverAction == DriverAction.COAST;
    }

    public boolean isSlowDownAction() {
        return driverAction == DriverAction.SLOW_DOWN;
    }

    public void setDriverAction(DriverAction driverAction) {
        DriverAction oldDriverAction = this.driverAction;
        this.driverAction = driverAction;

        propertyChangeSupport.firePropertyChange(PROP_DRIVER_ACTION, oldDriverAction, driverAction,
                this::setDriverAction);
    }

    /**
     *
     * @return Braking performance provided to drivers; {@code null} means unknown or irrelevant (if {@code DriverAction#COAST} is selected)
     */
    public Integer getBrakingPerformance() {
        return brakingPerformance;
    }

    /**
     *
     * @param brakingPerformance Braking performance provided to drivers; {@code null} means unknown or irrelevant (if {@code DriverAction#COAST} is selected)
     */
    public void setBrakingPerformance(Integer brakingPerformance) {
        Integer oldBrakingPerformance = this.brakingPerformance;
        this.brakingPerformance = brakingPerformance;

        propertyChangeSupport.firePropertyChange(PROP_BRAKING_PERFORMANCE, oldBrakingPerformance, brakingPerformance,
                this::setBrakingPerformance);
    }

    /**
     * @return the targetSpeed
     */
    public Double getTargetSpeed() {
        return targetSpeed;
    }

    /**
     * @param targetSpeed the targetSpeed to set
     */
    public void setTargetSpeed(Double targetSpeed) {
        Double oldTargetSpeed = this.targetSpeed;
        this.targetSpeed = targetSpeed;

        propertyChangeSupport.firePropertyChange(PROP_TARGET_SPEED, oldTargetSpeed, targetSpeed,
                this::setTargetSpeed);
    }

    /**
     *
     * @return Train filter expression
     */
    public String getTrainExpression() {
        return trainExpression;
    }

    /**
     *
     * @param trainExpression Train filter expression
     */
    public void setTrainExpression(String trainExpression) {
        // Parse up front so an invalid expression is rejected before it is stored
        if (!Strings.isNullOrEmpty(trainExpression)) {
            cachedTrainPredicate = MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(trainExpression);
        }

        String oldTrainExpression = this.trainExpression;
        this.trainExpression = trainExpression;
        // Drop the predicate built above so the cache only ever matches the stored text, and
        // getTrainPredicate rebuilds it on demand. Without this, setting a null or empty
        // expression would leave the previous filter active.
        cachedTrainPredicate = null;

        propertyChangeSupport.firePropertyChange(PROP_TRAIN_EXPRESSION, oldTrainExpression, trainExpression,
                this::setTrainExpression);
    }

    public Predicate<MacroActualTrainCourse> getTrainPredicate() {
        // A null or empty expression means no filter, and alwaysTrue accepts every train course.
        // For example, after setTrainExpression("") the first call caches alwaysTrue and later
        // calls return that same object.
        if (cachedTrainPredicate == null) {
            cachedTrainPredicate = Strings.isNullOrEmpty(trainExpression) ? Predicates.alwaysTrue()
                    : MacroActualTrainCoursePredicateVisitor.parseActualTrainCoursePredicate(trainExpression);
        }

        return cachedTrainPredicate;
    }

    @Override
    public Object readResolve() {
        super.readResolve();

        return this;
    }
}
