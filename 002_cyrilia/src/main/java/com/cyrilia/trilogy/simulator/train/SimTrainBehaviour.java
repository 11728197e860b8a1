/*
 * Lets callers register callbacks that run when a simulated train stops for a constraint, passes a
 * point of interest, advances, or is killed. Each callback receives its context wrapped in
 * CallbackSupport.OneArgument. Every context gives access to a ScheduleBuilder and the current
 * Step, and the train is taken from that step. Advance and kill contexts read time, distance and
 * speed from the step's final values, while stop and pass contexts supply their own.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.simulator.CallbackSupport;
import com.cyrilia.trilogy.simulator.scheduler.ScheduleBuilder;
import com.cyrilia.trilogy.simulator.train.footprint.poi.Constraint;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.UnmetConstraints;

import java.util.function.Consumer;

public interface SimTrainBehaviour {
    
    <T extends Constraint> void onStop(Class<T> constraintClass, Consumer<CallbackSupport.OneArgument<StopBehaviourContext<T>>> behaviour);
    
    <T extends PointOfInterest> void onPass(Class<T> constraintClass, Consumer<CallbackSupport.OneArgument<PassBehaviourContext<T>>> behaviour);
    
    void onAdvance(Consumer<CallbackSupport.OneArgument<AdvanceBehaviourContext>> behaviour);
    
    void onKill(Consumer<CallbackSupport.OneArgument<KillBehaviourContext>> behaviour);
    
    
    /* CONTEXTS */
    
    
    interface BehaviourContext {
        
        ScheduleBuilder getScheduleBuilder();

        Step getCurrentStep();
        
        /**
         * The train comes from the current step, so this requires getCurrentStep to return a
         * non-null step.
         */
        default SimTrain getTrain() {
            return getCurrentStep().getTrain();
        }
        
    }
    
    interface StopBehaviourContext<T extends Constraint> extends BehaviourContext {
        
        T getConstraint();
        
        UnmetConstraints getAllStopReasons();
        
        /**
         * This method's T is its own type parameter and is unrelated to the context's T. It checks
         * every unmet stop reason, including ones other than the constraint that triggered the
         * callback.
         */
        default <T extends Constraint> boolean hasAlso(Class<T> constraintClass) {
            return getAllStopReasons().hasUnmetConstraint(constraintClass);
        }
        
        double getCurrentTime();
        
        double getAbsoluteDistance();
        
    }
    
    interface AdvanceBehaviourContext extends BehaviourContext {
        
        /**
         * This uses the step's final time, so values describe the train at the end of the step,
         * not its start.
         */
        default double getAbsoluteTime() {
            return getCurrentStep().getAbsoluteFinalTime();
        }
        
        default double getAbsoluteDistance() {
            return getCurrentStep().getAbsoluteFinalDistance();
        }
        
        default double getSpeed() {
            return getCurrentStep().getFinalSpeed();
        }
        
    }
    
    interface KillBehaviourContext extends BehaviourContext {
        
        /**
         * This uses the same end-of-step values as the advance context.
         */
        default double getAbsoluteTime() {
            return getCurrentStep().getAbsoluteFinalTime();
        }
        
        default double getAbsoluteDistance() {
            return getCurrentStep().getAbsoluteFinalDistance();
        }
        
        default double getSpeed() {
            return getCurrentStep().getFinalSpeed();
        }
        
    }
    
    interface PassBehaviourContext<T extends PointOfInterest> extends BehaviourContext {
        
        /**
         * Unlike advance and kill, every getter here is abstract, so implementations supply time,
         * distance and speed directly instead of reading them from the step.
         */
        T getPointOfInterest();
        
        double getAbsoluteTime();
        
        double getAbsoluteDistance();
        
        double getSpeed();
        
    }

}
