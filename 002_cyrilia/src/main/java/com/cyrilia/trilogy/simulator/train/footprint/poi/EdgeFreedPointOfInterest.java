/*
 * A point of interest at a partial distance that, when notified, frees its path edge for the train
 * at the notification time.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class EdgeFreedPointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {
    private final SimTrainPathEdge pathEdge;

    public EdgeFreedPointOfInterest(double partialDistance, SimTrainPathEdge pathEdge) {
        super(partialDistance, "Free");
        this.pathEdge = pathEdge;
    }

    @Override
    public void notify(double time, Step currentStep, SimTrain train) {
        pathEdge.free(time, train);
    }

    @Override
    public String toString() {
        return "Edge freed: " + pathEdge;
    }
}
