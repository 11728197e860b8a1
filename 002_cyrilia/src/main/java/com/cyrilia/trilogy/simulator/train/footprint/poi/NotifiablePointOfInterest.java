/*
 * A point of interest that is told when it is reached, with the time, current step and train
 * passed to notify.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;

import java.util.function.BiConsumer;

public interface NotifiablePointOfInterest extends PointOfInterest {

    void notify(double time, Step currentStep, SimTrain simTrain);

    /**
     * Builds a notifiable point at a fixed partial distance that forwards the time and train to
     * the given consumer and ignores the step.
     */
    static NotifiablePointOfInterest simple(double partialDistance, BiConsumer<Double, SimTrain> notifier) {
        return new NotifiablePointOfInterest() {
            @Override
            public void notify(double time, Step currentStep, SimTrain simTrain) {
                notifier.accept(time, simTrain);
            }

            @Override
            public double getPartialDistance() {
                return partialDistance;
            }
        };
    }
}
