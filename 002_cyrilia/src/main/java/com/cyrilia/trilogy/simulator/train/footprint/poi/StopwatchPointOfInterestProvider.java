/*
 * Turns stopwatch markers on path vertices into points of interest that post a StopwatchEvent when
 * reached. One shared provider instance decides interest by matching the stopwatch's own train
 * position to the detection position, then builds a point that carries the stopwatch. Notifying
 * that point sends the event to the SimEventsSink found through the train's lookup.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.TrainPosition;
import com.cyrilia.trilogy.micro.model.Stopwatch;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.events.StopwatchEvent;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class StopwatchPointOfInterestProvider implements VertexPointOfInterestProvider {

    private static final StopwatchPointOfInterestProvider INSTANCE =
            new StopwatchPointOfInterestProvider();

    private StopwatchPointOfInterestProvider() {
    }

    public static StopwatchPointOfInterestProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex,
                                  SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge) {
        return vertex.getMarker(Stopwatch.class)
                     .map(stopwatch -> samePosition(stopwatch.getTrainPosition(), position))
                     .orElse(false);

    }

    /**
     * A HEAD stopwatch matches only HEAD detection, and any other stopwatch position matches only
     * TAIL detection.
     */
    private static boolean samePosition(TrainPosition p1, POIDetectionPosition p2) {
        if (p1 == TrainPosition.HEAD)
            return p2 == POIDetectionPosition.HEAD;

        return p2 == POIDetectionPosition.TAIL;

    }

    @Override
    public PointOfInterest createPOIFor(
            POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge,
            SimTrainPathEdge outgoingEdge, double partialDistance) {
        // get() is called on the marker without a check, so this must follow a true isInterestedIn
        // for the same vertex; otherwise the empty Optional throws NoSuchElementException.
        return new StopwatchPointOfInterest(partialDistance,
                                            vertex.getMarker(Stopwatch.class).get());
    }

    public static class StopwatchPointOfInterest extends AbstractPartialDistancePointOfInterest
            implements NotifiablePointOfInterest {

        private final Stopwatch stopwatch;

        public StopwatchPointOfInterest(double partialDistance, Stopwatch stopwatch) {
            // The label joins the name or id, the train position and the action, separated by
            // spaces.
            super(partialDistance,
                  stopwatch.getNameOrId() +
                  " " +
                  stopwatch.getTrainPosition() +
                  " " +
                  stopwatch.getAction());
            this.stopwatch = stopwatch;
        }

        @Override
        public void notify(double time, Step currentStep, SimTrain simTrain) {
            // The event carries the train, the notification time and the stopwatch.
            simTrain.lookup(SimEventsSink.class).post(new StopwatchEvent(simTrain, time, stopwatch));
        }

    }
}
