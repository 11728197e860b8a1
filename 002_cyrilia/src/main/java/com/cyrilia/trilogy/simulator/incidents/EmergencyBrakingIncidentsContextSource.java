/*
 * Turns enabled emergency braking incidents into points of interest on train paths. getContext
 * hands out one EmergencyBrakingIncidentPointOfInterestProvider when such incidents exist. At each
 * vertex whose incident marker matches the detection position, the provider registers a
 * DriverInitiatedBrakingPointOfInterest for TRIGGER markers and a
 * SpeedRestrictionIncidentEndPointOfInterest for END markers. A multimap records which train and
 * incident pairs were triggered with a release speed, and only those pairs get an end point.
 */
package com.cyrilia.trilogy.simulator.incidents;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.cyrilia.trilogy.micro.model.IncidentMarker;
import com.cyrilia.trilogy.simulation.incidents.IncidentInstance;
import com.cyrilia.trilogy.simulation.incidents.Incidents;
import com.cyrilia.trilogy.simulation.incidents.templates.emergencybraking.EmergencyBrakingIncidentConfiguration;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.CurrentStepProvider;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbsoluteDistancePointsOfInterestRegistry;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbsoluteDistanceVertexPointOfInterestProvider;

import java.util.Optional;
import java.util.Set;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the points of interest that apply emergency braking incidents to trains.
 */
public class EmergencyBrakingIncidentsContextSource implements IncidentContextSource{

    @Override
    public Set<Object> getContext(Incidents incidents) {
        if (incidents.hasEnabledIncidentsOfConfigurations(EmergencyBrakingIncidentConfiguration.class)) {
            return ImmutableSet.of(
                    new EmergencyBrakingIncidentPointOfInterestProvider(incidents));
        } else {
            return ImmutableSet.of();
        }
    }

    /** 
     * Creates braking and end points of interest for emergency braking incidents at incident markers.
     */
    public class EmergencyBrakingIncidentPointOfInterestProvider implements AbsoluteDistanceVertexPointOfInterestProvider {

        private final Logger logger = LoggerFactory.getLogger(EmergencyBrakingIncidentPointOfInterestProvider.class);
        private final Incidents incidents;
        /**
         * Filled only when a triggered incident has a release speed. This class adds entries but
         * never removes them, so every later matching END marker for the same pair registers
         * another end point.
         */
        private final Multimap<SimTrain, IncidentInstance<? extends EmergencyBrakingIncidentConfiguration>> activeIncidents = HashMultimap.create();

        public EmergencyBrakingIncidentPointOfInterestProvider(Incidents incidents) {
            this.incidents = incidents;
        }

        @Override
        public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex,
                                      SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge) {
            // Same test as the guard in createPOIFor, which throws when this would return false.
            return vertex.getMarker(IncidentMarker.class).filter(marker -> position.matches(marker.getTrainPosition())).isPresent();
        }

        @Override
        public void createPOIFor(POIDetectionPosition position, SimVertex vertex,
                                 SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge,
                                 SimTrain train, SimTrainset trainset, Lookup context,
                                 AbsoluteDistancePointsOfInterestRegistry registry) {
            Optional<IncidentMarker> maybeMarker = vertex.getMarker(IncidentMarker.class);
            if (maybeMarker.isPresent() && position.matches(maybeMarker.get().getTrainPosition())) {
                IncidentMarker marker = maybeMarker.get();
                String markerName = marker.getName();

                CurrentStepProvider currentStepProvider = context.lookup(CurrentStepProvider.class);
                // A missing CurrentStepProvider fails every call that reaches a matching marker,
                // before any incident is examined; the provider is not used further in this
                // method.
                if (currentStepProvider == null) {
                    throw new UnsupportedOperationException("Train triggered speed restrictions require a valid CurrentStepProvider in the lookup");
                }
                for (IncidentInstance<? extends EmergencyBrakingIncidentConfiguration> incidentInstance : incidents.getEnabledIncidentsOfConfigurations(EmergencyBrakingIncidentConfiguration.class)) {
                    EmergencyBrakingIncidentConfiguration configuration = incidentInstance.getConfiguration();
                    // Incidents are matched on marker name alone; the train predicate is checked
                    // only for TRIGGER markers.
                    if (configuration.getMarkerName().equals(markerName)) {
                        if ((marker.getAction() == IncidentMarker.Action.TRIGGER)
                                && configuration.getTriggerTrainPredicate().test(train.getMacroTrain())) {
                            // The callback passed in does nothing, so notifying this point has no
                            // effect of its own; the braking values are exposed through the
                            // point's getters.
                            registry.register(offset -> new DriverInitiatedBrakingPointOfInterest(offset, incidentInstance, triggerTime -> {}));
                            // A null release speed leaves the pair unrecorded, so no END marker
                            // will produce an end point for it.
                            if (configuration.getTriggerTrainReleaseSpeed() != null) {
                                activeIncidents.put(train, incidentInstance);
                            }

                        }
                        // This check runs after the TRIGGER branch, but a marker has a single
                        // action, so one call never both starts and ends the same pair.
                        if ((marker.getAction() == IncidentMarker.Action.END)
                                && activeIncidents.containsEntry(train, incidentInstance)) {
                            registry.register(offset -> new SpeedRestrictionIncidentEndPointOfInterest(offset, incidentInstance));
                        }
                    }
                }
            } else {
                // Reached only when isInterestedIn would have returned false for the same
                // arguments.
                throw new IllegalArgumentException("Arguments are not interesting to this PointOfInterestProvider");
            }
        }
    }
}
