/*
 * Turns incident markers on vertices into points of interest that post an IncidentMarkerEvent to
 * the train's event sink when notified. The provider reports interest only when a vertex's marker
 * names the same end of the train (head or tail) as the detection position. It then creates a
 * point carrying that marker at the given partial distance.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.TrainPosition;
import com.cyrilia.trilogy.micro.model.IncidentMarker;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.events.IncidentMarkerEvent;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class IncidentMarkerPointOfInterestProvider implements VertexPointOfInterestProvider {

    /**
     * A single shared instance is used because the provider keeps no state.
     */
    private static final IncidentMarkerPointOfInterestProvider INSTANCE = new IncidentMarkerPointOfInterestProvider();

    private IncidentMarkerPointOfInterestProvider() {
    }

    public static IncidentMarkerPointOfInterestProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isInterestedIn(
            POIDetectionPosition position,
            SimVertex vertex,
            SimTrainPathEdge incomingEdge,
            SimTrainPathEdge outgoingEdge
    ) {
        // A vertex with no incident marker yields an empty Optional and therefore false.
        return vertex.getMarker(IncidentMarker.class)
                .map(incidentMarker -> samePosition(incidentMarker.getTrainPosition(), position))
                .orElse(false);
    }

    private static boolean samePosition(TrainPosition p1, POIDetectionPosition p2) {
        // Any train position other than HEAD is treated as the tail.
        if (p1 == TrainPosition.HEAD) {
            return p2 == POIDetectionPosition.HEAD;
        } else {
            return p2 == POIDetectionPosition.TAIL;
        }
    }

    @Override
    public PointOfInterest createPOIFor(
            POIDetectionPosition position,
            SimVertex vertex,
            SimTrainPathEdge incomingEdge,
            SimTrainPathEdge outgoingEdge,
            double partialDistance
    ) {
        // Calls get() on the Optional without checking it, so this depends on isInterestedIn
        // having returned true for the same vertex; otherwise get() throws NoSuchElementException.
        return new IncidentMarkerPointOfInterest(partialDistance, vertex.getMarker(IncidentMarker.class).get());
    }

    public static class IncidentMarkerPointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {
        private final IncidentMarker incidentMarker;

        public IncidentMarkerPointOfInterest(double offset, IncidentMarker incidentMarker) {
            // The description joins the marker's name or id, its train position and its action,
            // separated by spaces.
            super(
                    offset,
                    incidentMarker.getNameOrId() + " " + incidentMarker.getTrainPosition() + " " + incidentMarker.getAction()
            );
            this.incidentMarker = incidentMarker;
        }

        @Override
        public void notify(double time, Step currentStep, SimTrain simTrain) {
            // The event sink is found through the train's lookup, and each notification posts one
            // event with the notification time.
            simTrain.lookup(SimEventsSink.class)
                    .post(new IncidentMarkerEvent(simTrain, time, incidentMarker));
        }
    }
}
