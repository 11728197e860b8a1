/*
 * A point of interest at a partial distance that, when notified, records the train passing the
 * starting vertex of its edge and then marks that edge occupied, both at the notification time.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class EdgeOccupiedPointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {
    private final SimTrainPathEdge pathEdge;

    public EdgeOccupiedPointOfInterest(double partialDistance, SimTrainPathEdge pathEdge) {
        super(partialDistance, "Occupy");
        this.pathEdge = pathEdge;
    }

    @Override
    public void notify(double time, Step currentStep, SimTrain train) {
        // mark the vertex as passed by the train
        pathEdge.getStartingVertex().trainPass(time, train);

        pathEdge.occupy(time, train);
    }
}
