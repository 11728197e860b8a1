/*
 * Keeps a train's behaviour hooks for stop, pass, advance and kill events and calls them when the
 * simulator fires one of those events. Each on... method creates a fresh
 * CallbackSupport.OneArgument and stores it in the matching list. Stop and pass entries are
 * wrapped with a class filter. The method then hands the support to the caller's consumer, which
 * attaches callbacks to it. Each fire... method builds a context holding the ScheduleBuilder and
 * the current Step, then calls every matching entry. Stop and pass entries whose support reports
 * empty are dropped after each firing, while advance and kill entries are kept.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.simulator.CallbackSupport;
import com.cyrilia.trilogy.simulator.scheduler.ScheduleBuilder;
import com.cyrilia.trilogy.simulator.train.footprint.poi.Constraint;
import com.cyrilia.trilogy.simulator.train.footprint.poi.FixedUnmetConstraints;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.UnmetConstraints;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class StandardSimTrainBehaviour implements SimTrainBehaviour {

    /**
     * Copy-on-write lists: each for loop below iterates a snapshot, so a hook registered while
     * callbacks are firing causes no ConcurrentModificationException. Such a hook is only called
     * from the next fire onward.
     */
    private final List<StopBehaviourCallbacks> stopCallbacks = new CopyOnWriteArrayList<>();
    private final List<PassBehaviourCallbacks> passCallbacks = new CopyOnWriteArrayList<>();
    private final List<AdvanceBehaviourCallbacks> advanceCallbacks = new CopyOnWriteArrayList<>();
    private final List<KillBehaviourCallbacks> killCallbacks = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Constraint> void onStop(
            Class<T> reasonType,
            Consumer<CallbackSupport.OneArgument<StopBehaviourContext<T>>> c) {
        // The wrapper is added to the list before the consumer runs, so it is stored even if the
        // consumer attaches nothing. The removeIf at the end of the next fireStop drops it if its
        // support then reports empty.
        CallbackSupport.OneArgument<StopBehaviourContext<T>> callbackSupport = new CallbackSupport.OneArgument<>();
        StopBehaviourCallbacks<T> behaviourCallbacks = new StopBehaviourCallbacks<>(reasonType, callbackSupport);
        stopCallbacks.add(behaviourCallbacks);
        c.accept(callbackSupport);
    }

    @Override
    public <T extends PointOfInterest> void onPass(
            Class<T> poiType,
            Consumer<CallbackSupport.OneArgument<PassBehaviourContext<T>>> c) {
        CallbackSupport.OneArgument<PassBehaviourContext<T>> callbackSupport = new CallbackSupport.OneArgument<>();
        PassBehaviourCallbacks<T> behaviourCallbacks = new PassBehaviourCallbacks<>(poiType, callbackSupport);
        passCallbacks.add(behaviourCallbacks);
        c.accept(callbackSupport);
    }

    @Override
    public void onAdvance(Consumer<CallbackSupport.OneArgument<AdvanceBehaviourContext>> c) {
        CallbackSupport.OneArgument<AdvanceBehaviourContext> callbackSupport = new CallbackSupport.OneArgument<>();
        AdvanceBehaviourCallbacks behaviourCallbacks = new AdvanceBehaviourCallbacks(callbackSupport);
        advanceCallbacks.add(behaviourCallbacks);
        c.accept(callbackSupport);
    }

    @Override
    public void onKill(Consumer<CallbackSupport.OneArgument<KillBehaviourContext>> c) {
        CallbackSupport.OneArgument<KillBehaviourContext> callbackSupport = new CallbackSupport.OneArgument<>();
        KillBehaviourCallbacks behaviourCallbacks = new KillBehaviourCallbacks(callbackSupport);
        killCallbacks.add(behaviourCallbacks);
        c.accept(callbackSupport);
    }

    /**
     * Fires each unmet constraint separately, in the order getUnmetConstraintSortedByDistance
     * returns them, and passes the whole stopReasons set to each firing. Asking for
     * Constraint.class selects every unmet constraint, and each handler can see the other reasons
     * for the same stop.
     */
    public void fireStop(ScheduleBuilder scheduleBuilder, UnmetConstraints stopReasons, Step currentStep) {
        stopReasons.getUnmetConstraintSortedByDistance(Constraint.class)
                .forEach(t -> fireStop(scheduleBuilder, t, stopReasons, currentStep));
    }

    /**
     * Single-reason form: wraps the one constraint in FixedUnmetConstraints so that
     * getAllStopReasons on the context still returns a set, built from just that constraint.
     */
    void fireStop(ScheduleBuilder scheduleBuilder, Constraint stopReason, Step currentStep) {
        fireStop(scheduleBuilder, stopReason, new FixedUnmetConstraints(stopReason), currentStep);
    }

    void fireStop(ScheduleBuilder scheduleBuilder, Constraint stopReason, UnmetConstraints allStopReasons, Step currentStep) {
        // One context is shared by every matching handler for this reason. Because the loop
        // variable is the raw StopBehaviourCallbacks type, the Constraint-typed context can be
        // passed to a handler declared for a subtype T. canSupport checks beforehand that the
        // constraint is an instance of T.
        StopBehaviourContext<Constraint> ctx = new StopBehaviourContextImpl<>(scheduleBuilder, stopReason, allStopReasons, currentStep);
        for (StopBehaviourCallbacks stopCallback : stopCallbacks) {
            if (stopCallback.canSupport(stopReason)) {
                stopCallback.call(ctx);
            }
        }
        // The purge runs after the loop, so every matching handler sees this reason before any
        // entry is removed. With three unmet constraints, the purge runs three times, once per
        // constraint.
        stopCallbacks.removeIf(StopBehaviourCallbacks::isEmpty);
    }

    public void firePass(ScheduleBuilder scheduleBuilder, PointsOfInterest pointsOfInterest, Step currentStep) {
        pointsOfInterest.getPointsOfInterestSortedByDistance(PointOfInterest.class)
                .forEach(poi -> firePass(scheduleBuilder, poi, currentStep));
    }

    void firePass(ScheduleBuilder scheduleBuilder, PointOfInterest pointOfInterest, Step currentStep) {
        // Same pattern as the stop path: entries are selected by isInstance on the point. A hook
        // registered for PointOfInterest.class therefore receives every point, and entries whose
        // support reports empty are dropped afterwards.
        PassBehaviourContext<PointOfInterest> ctx = new PassBehaviourContextImpl<>(scheduleBuilder, pointOfInterest, currentStep);
        for (PassBehaviourCallbacks passCallback : passCallbacks) {
            if (passCallback.canSupport(pointOfInterest)) {
                passCallback.call(ctx);
            }
        }
        passCallbacks.removeIf(PassBehaviourCallbacks::isEmpty);
    }

    void fireAdvance(ScheduleBuilder scheduleBuilder, Step currentStep) {
        // Every advance entry receives the context, with no class filter and no purge afterwards,
        // so advance entries stay in the list for the life of this object.
        AdvanceBehaviourContext ctx = new AdvanceBehaviourContextImpl(scheduleBuilder, currentStep);
        for (AdvanceBehaviourCallbacks advanceCallback : advanceCallbacks) {
            advanceCallback.call(ctx);
        }
    }

    void fireKill(ScheduleBuilder scheduleBuilder, Step currentStep) {
        // Kill follows the advance pattern: every entry is called, and none is ever removed.
        KillBehaviourContext ctx = new KillBehaviourContextImpl(scheduleBuilder, currentStep);
        for (KillBehaviourCallbacks killCallback : killCallbacks) {
            killCallback.call(ctx);
        }
    }


    /**
     * Pairs one support with the constraint class it was registered for. canSupport uses
     * Class.isInstance, so subclasses of that class match and a null constraint never does.
     */
    private static class StopBehaviourCallbacks<T extends Constraint> {
        private final Class<T> poiClass;
        private final CallbackSupport.OneArgument<StopBehaviourContext<T>> callbackSupport;

        public StopBehaviourCallbacks(Class<T> poiClass, CallbackSupport.OneArgument<StopBehaviourContext<T>> callbackSupport) {
            this.callbackSupport = callbackSupport;
            this.poiClass = poiClass;
        }

        void call(StopBehaviourContext<T> ctx) {
            callbackSupport.fireCallbacks(ctx);
        }

        public boolean isEmpty() {
            return callbackSupport.isEmpty();
        }

        public boolean canSupport(Constraint constraint) {
            return poiClass.isInstance(constraint);
        }
    }


    /**
     * Holds the values passed in at construction. getCurrentTime is the exception: it asks the
     * ScheduleBuilder on each call, so it reflects the builder's state at the moment a handler
     * calls it.
     */
    static class StopBehaviourContextImpl<T extends Constraint> implements StopBehaviourContext<T> {
        private final ScheduleBuilder scheduleBuilder;
        private final T constraint;
        private final UnmetConstraints allStopReasons;
        private final Step currentStep;

        public StopBehaviourContextImpl(ScheduleBuilder scheduleBuilder,
                                  T constraint,
                                  UnmetConstraints allStopReasons,
                                  Step currentStep) {
            this.scheduleBuilder = scheduleBuilder;
            this.constraint = constraint;
            this.allStopReasons = allStopReasons;
            this.currentStep = currentStep;
        }

        @Override
        public ScheduleBuilder getScheduleBuilder() {
            return scheduleBuilder;
        }

        @Override
        public T getConstraint() {
            return constraint;
        }

        @Override
        public Step getCurrentStep() {
            return currentStep;
        }

        @Override
        public double getCurrentTime() {
            return scheduleBuilder.getCurrentTime();
        }

        /**
         * The stop position is the step's final absolute distance, not an offset taken from the
         * constraint.
         */
        @Override
        public double getAbsoluteDistance() {
            return currentStep.getAbsoluteFinalDistance();
        }

        @Override
        public UnmetConstraints getAllStopReasons() {
            return allStopReasons;
        }
    }

    /**
     * Same as StopBehaviourCallbacks, but filters on the point-of-interest class.
     */
    private static class PassBehaviourCallbacks<T extends PointOfInterest> {
        private final Class<T> poiClass;
        private final CallbackSupport.OneArgument<PassBehaviourContext<T>> callbackSupport;

        public PassBehaviourCallbacks(Class<T> poiClass, CallbackSupport.OneArgument<PassBehaviourContext<T>> callbackSupport) {
            this.callbackSupport = callbackSupport;
            this.poiClass = poiClass;
        }

        public boolean isEmpty() {
            return callbackSupport.isEmpty();
        }

        void call(PassBehaviourContext<T> ctx) {
            callbackSupport.fireCallbacks(ctx);
        }

        public boolean canSupport(PointOfInterest constraint) {
            return poiClass.isInstance(constraint);
        }

    }

    public static class PassBehaviourContextImpl<T extends PointOfInterest> implements PassBehaviourContext<T> {
        private final ScheduleBuilder scheduleBuilder;
        private final T pointOfInterest;
        private final  Step currentStep;

        public PassBehaviourContextImpl(ScheduleBuilder scheduleBuilder, T pointOfInterest, Step currentStep) {
            this.scheduleBuilder = scheduleBuilder;
            this.pointOfInterest = pointOfInterest;
            this.currentStep = currentStep;
        }

        @Override
        public ScheduleBuilder getScheduleBuilder() {
            return scheduleBuilder;
        }

        @Override
        public T getPointOfInterest() {
            return pointOfInterest;
        }

        @Override
        public Step getCurrentStep() {
            return currentStep;
        }

        @Override
        public double getAbsoluteDistance() {
            // The point's position is the step's initial absolute distance plus the point's offset
            // within the step. For example, a step starting at 1200 with a point at partial
            // distance 35 gives 1235.
            return currentStep.getAbsoluteInitialDistance() + pointOfInterest.getPartialDistance();
        }

        @Override
        public double getAbsoluteTime() {
            // Adds the builder's current time to the time the step reports at the point's offset.
            // For example, 600 + 4.5 gives 604.5.
            return scheduleBuilder.getCurrentTime() + currentStep.getTimeAtDistance(pointOfInterest.getPartialDistance());
        }

        @Override
        public double getSpeed() {
            // Speed is taken from the step at the point's offset, not at the step's start or end.
            return currentStep.getSpeedAtDistance(pointOfInterest.getPartialDistance());
        }
    }

    private static class AdvanceBehaviourCallbacks {
        private final CallbackSupport.OneArgument<AdvanceBehaviourContext> callbackSupport;

        public AdvanceBehaviourCallbacks(CallbackSupport.OneArgument<AdvanceBehaviourContext> callbackSupport) {
            this.callbackSupport = callbackSupport;
        }

        public boolean isEmpty() {
            return callbackSupport.isEmpty();
        }

        void call(AdvanceBehaviourContext ctx) {
            callbackSupport.fireCallbacks(ctx);
        }

    }

    public static class AdvanceBehaviourContextImpl implements AdvanceBehaviourContext {
        private final ScheduleBuilder scheduleBuilder;
        private final  Step currentStep;

        public AdvanceBehaviourContextImpl(ScheduleBuilder scheduleBuilder, Step currentStep) {
            this.scheduleBuilder = scheduleBuilder;
            this.currentStep = currentStep;
        }

        @Override
        public ScheduleBuilder getScheduleBuilder() {
            return scheduleBuilder;
        }

        @Override
        public Step getCurrentStep() {
            return currentStep;
        }
    }

    private static class KillBehaviourCallbacks {
        private final CallbackSupport.OneArgument<KillBehaviourContext> callbackSupport;

        public KillBehaviourCallbacks(CallbackSupport.OneArgument<KillBehaviourContext> callbackSupport) {
            this.callbackSupport = callbackSupport;
        }

        public boolean isEmpty() {
            return callbackSupport.isEmpty();
        }

        void call(KillBehaviourContext ctx) {
            callbackSupport.fireCallbacks(ctx);
        }

    }

    public static class KillBehaviourContextImpl implements KillBehaviourContext {
        private final ScheduleBuilder scheduleBuilder;
        private final  Step currentStep;

        public KillBehaviourContextImpl(ScheduleBuilder scheduleBuilder, Step currentStep) {
            this.scheduleBuilder = scheduleBuilder;
            this.currentStep = currentStep;
        }

        @Override
        public ScheduleBuilder getScheduleBuilder() {
            return scheduleBuilder;
        }

        @Override
        public Step getCurrentStep() {
            return currentStep;
        }
    }

}
