package com.cyrilia.trilogy.simulator.train.driver;

import com.cyrilia.trilogy.simulator.scheduler.ScheduleBuilder;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.dynamics.TrainDynamicsException;
import com.cyrilia.trilogy.simulator.train.footprint.poi.UnmetConstraints;

import java.util.Collections;
import java.util.List;

/**
 * Information on driver sequences have been selected externally
 */
public interface SelectedDriverInputSequence {
    /**
     * Describe a feasible sequence although other (non feasible) sequences may also be "selected"
     */
    DriverInputSequence feasibleSequence();
    List<Step> feasibleSequenceSteps();

    default List<TrainDynamicsException> getErrors() { return Collections.emptyList(); }

    UnmetConstraints previousSequenceInfeasibilityReason();

    default Step feasibleStep() {
        // Throws when the feasible sequence has no steps; callers need at least one.
        return feasibleSequenceSteps().get(0);
    }

    default double distanceTraveled() {
        var feasibleSequenceSteps = feasibleSequenceSteps();
        // The distance covered is the partial final distance of the last feasible step, so an
        // empty step list throws here too.
        var lastStep = feasibleSequenceSteps.get(feasibleSequenceSteps.size() - 1);
        return lastStep.getPartialFinalDistance();
    }

    default void fireCallbacks(ScheduleBuilder b) {
        feasibleSequence().fireCallbacks(this, b);
    }

    /**
     * Take a snapshot of current data, dropping references to anything else the driver might
     * be used for
     */
    default SelectedDriverInputSequence takeSnapshot() { return this; }
}
