package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.micro.model.items.signals.RouteReservationMarker;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.interlocking.IncrementalReservationEvaluator;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.SimTrainPath;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

/**
 * {@link VertexPointOfInterestProvider Provider} for {@link RouteReservationMarker RouteReservationMarkers}.
 */
public class RouteReservationMarkerPointOfInterestProvider implements VertexPointOfInterestProvider {
    @Override
    public boolean isInterestedIn(final POIDetectionPosition position, final SimVertex vertex, final SimTrainPathEdge incomingEdge, final SimTrainPathEdge outgoingEdge) {
        return position == POIDetectionPosition.HEAD && vertex.getSignal(RouteReservationMarker.class).isPresent();
    }

    @Override
    public PointOfInterest createPOIFor(final POIDetectionPosition position, final SimVertex vertex, final SimTrainPathEdge incomingEdge, final SimTrainPathEdge outgoingEdge, final double partialDistance) {
        return new RouteReservationPointOfInterest(partialDistance, vertex.getSignal(RouteReservationMarker.class).get());
    }

    /**
     * Point-of-interest for {@link RouteReservationMarker RouteReservationMarkers}.
     * It notifies the interlocking controlling the next signal for that train to force
     * a route reservation.
     */
    public static class RouteReservationPointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {
        /** Marker that generated the POI. */
        private final RouteReservationMarker marker;

        /**
         * Constructor.
         * @param offset offsset
         * @param marker marker to notify
         */
        public RouteReservationPointOfInterest(final double offset, final RouteReservationMarker marker) {
            // The marker's name or id becomes the POI label, so several markers can be told apart
            // in output.
            super(offset, marker.getNameOrId());
            this.marker = marker;
        }

        @Override
        public void notify(final double time, final Step currentStep, final SimTrain simTrain) {
            // Trains rejected by the marker's predicate pass through without any reservation being
            // made.
            if (this.marker.getTrainPredicate().test(simTrain.getMacroTrain())) {
                // get next stop signal
                final SimStopSignal nextStopSignal = simTrain.lookup(SimTrainPath.class).getNextStopSignal();
                // reserve the route through the interlocking of that signal
                nextStopSignal.getInterlocking().reserveRoute(time, simTrain, nextStopSignal, null, IncrementalReservationEvaluator.controlledSignal());
            }
        }
    }
}
