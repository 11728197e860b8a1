/*
 * Supplies, only while enabled train-triggered speed restriction incidents exist, a
 * point-of-interest provider that turns incident markers on vertices into points of interest for
 * passing trains. A TRIGGER marker registers a braking point of interest. When that point's
 * callback supplies a trigger time, the time is stored for the incident instance. A matching train
 * reaching a BEGIN marker within the window from that time to the time plus the configured
 * duration gets a begin point and becomes active for the incident. An END marker registers an end
 * point only for trains recorded as active. The two maps in the provider carry this state across
 * trains and calls, so a BEGIN can only match after a trigger time has been recorded.
 */
package com.cyrilia.trilogy.simulator.incidents;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.cyrilia.trilogy.micro.model.IncidentMarker;
import com.cyrilia.trilogy.simulation.incidents.IncidentInstance;
import com.cyrilia.trilogy.simulation.incidents.Incidents;
import com.cyrilia.trilogy.simulation.incidents.templates.SpeedRestrictionIncidentConfiguration;
import com.cyrilia.trilogy.simulation.incidents.templates.speedrestriction.TrainTriggeredSpeedRestrictionIncidentConfiguration;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.CurrentStepProvider;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbsoluteDistancePointsOfInterestRegistry;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbsoluteDistanceVertexPointOfInterestProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrainTriggeredSpeedRestrictionIncidentsContextSource implements IncidentContextSource {
    @Override
    public Set<Object> getContext(Incidents incidents) {
        // With no enabled incidents of this configuration no provider is created, so vertices are
        // never checked for these markers.
        if (incidents.hasEnabledIncidentsOfConfigurations(TrainTriggeredSpeedRestrictionIncidentConfiguration.class)) {
            return ImmutableSet.of(new TrainTriggeredSpeedRestrictionIncidentPointOfInterestProvider(incidents));
        } else {
            return ImmutableSet.of();
        }
    }

    public class TrainTriggeredSpeedRestrictionIncidentPointOfInterestProvider implements AbsoluteDistanceVertexPointOfInterestProvider {
        private final Logger logger = LoggerFactory.getLogger(TrainTriggeredSpeedRestrictionIncidentPointOfInterestProvider.class);

        private final Incidents incidents;
        /**
         * Trains mapped to the incident instances they hold active; a HashMultimap lets one train
         * hold several instances and collapses repeated puts of the same pair.
         */
        private final Multimap<SimTrain, IncidentInstance<? extends SpeedRestrictionIncidentConfiguration>> activeIncidents = HashMultimap.create();
        /**
         * Trigger time per incident instance, written by the braking point's callback; its
         * presence both blocks another trigger registration and allows BEGIN markers to match.
         */
        private final Map<IncidentInstance<? extends SpeedRestrictionIncidentConfiguration>, Double> triggeredIncidents = new HashMap<>();

        public TrainTriggeredSpeedRestrictionIncidentPointOfInterestProvider(Incidents incidents) {
            this.incidents = incidents;
        }

        @Override
        public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex,
                                      SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge) {
            // True only when the vertex carries an IncidentMarker whose train position matches
            // this detection position; createPOIFor repeats the same test.
            return vertex.getMarker(IncidentMarker.class).filter(marker -> position.matches(marker.getTrainPosition())).isPresent();
        }

        @Override
        public void createPOIFor(POIDetectionPosition position, SimVertex vertex,
                                 SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge,
                                 SimTrain train, SimTrainset trainset, Lookup context,
                                 AbsoluteDistancePointsOfInterestRegistry registry) {
            Optional<IncidentMarker> maybeMarker = vertex.getMarker(IncidentMarker.class);
            // Same condition as isInterestedIn, so a caller passing arguments the provider did not
            // accept gets the exception at the end.
            if (maybeMarker.isPresent() && position.matches(maybeMarker.get().getTrainPosition())) {
                IncidentMarker marker = maybeMarker.get();
                String markerName = marker.getName();

                // Looked up before any incident is checked, so a missing step provider fails even
                // if no incident uses this marker.
                CurrentStepProvider currentStepProvider = context.lookup(CurrentStepProvider.class);
                if (currentStepProvider == null) {
                    throw new UnsupportedOperationException("Train triggered speed restrictions require a valid CurrentStepProvider in the lookup");
                }

                for (IncidentInstance<? extends TrainTriggeredSpeedRestrictionIncidentConfiguration> incidentInstance : incidents.getEnabledIncidentsOfConfigurations(TrainTriggeredSpeedRestrictionIncidentConfiguration.class)) {
                    TrainTriggeredSpeedRestrictionIncidentConfiguration configuration = incidentInstance.getConfiguration();
                    // Only incidents configured with this marker's name react; the configured name
                    // is the receiver of equals, so it must not be null.
                    if (configuration.getMarkerName().equals(markerName)) {
                        // Registered at most once per instance after a trigger time is stored;
                        // before the braking point's callback runs, another matching train can
                        // still register here.
                        if (marker.getAction() == IncidentMarker.Action.TRIGGER &&
                            !triggeredIncidents.containsKey(incidentInstance) &&
                            configuration.getTriggerTrainPredicate().test(train.getMacroTrain())) {
                            // a train on trigger position has begun activating a train-triggered incident on this train
                            registry.register(offset -> new DriverInitiatedBrakingPointOfInterest(offset, incidentInstance,
                                                                                                  triggerTime ->
                                                                                                          triggeredIncidents.put(incidentInstance, triggerTime)));
                            // With a release speed, the triggering train itself is made active so
                            // it later receives an END point of interest.
                            if (configuration.getTriggerTrainReleaseSpeed() != null)
                                activeIncidents.put(train, incidentInstance);
                        }
                        if (marker.getAction() == IncidentMarker.Action.BEGIN &&
                            triggeredIncidents.containsKey(incidentInstance) &&
                            configuration.getActualCoursePredicate().test(train.getMacroTrain())) {
                            // a train on begin position has come within the duration window of starting a train-triggered incident
                            double startTime = triggeredIncidents.get(incidentInstance);
                            // Example: trigger time 100, duration 300; a train at the begin marker
                            // at 250 lies in [100, 400] and activates, one at 401 does not; both
                            // bounds are inclusive.
                            double currentTime = currentStepProvider.getCurrentStep().getAbsoluteFinalTime();
                            if (currentTime >= startTime && currentTime <= startTime + configuration.getDuration()) {
                                activeIncidents.put(train, incidentInstance);
                                registry.register(offset -> new SpeedRestrictionIncidentBeginPointOfInterest(offset, incidentInstance));
                            }
                        }
                        // Only trains recorded as active for this instance get an end point,
                        // either the triggering train with a release speed or one that passed
                        // BEGIN within the window.
                        if (marker.getAction() == IncidentMarker.Action.END &&
                            activeIncidents.containsEntry(train, incidentInstance)) {
                            // a train on end position has finished an active train-triggered incident
                            registry.register(offset -> new SpeedRestrictionIncidentEndPointOfInterest(offset, incidentInstance));
                        }
                    }
                }
            } else {
                // Reached when the vertex has no incident marker or its position does not match.
                throw new IllegalArgumentException("Arguments are not interesting to this PointOfInterestProvider");
            }
        }
    }
}
