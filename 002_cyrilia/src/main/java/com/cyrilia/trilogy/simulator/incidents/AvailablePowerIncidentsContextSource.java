/*
 * Turns enabled available power incidents into points of interest on train paths. getContext hands
 * out one AvailablePowerIncidentPointOfInterestProvider when such incidents exist. At each path
 * vertex whose incident marker matches the detection position, the provider registers begin, end
 * and bookkeeping points for every incident whose marker name and course predicate fit the train.
 * A multimap of active train and incident pairs is shared between createPOIFor calls and the
 * registered removal callbacks. It stops an incident from starting twice for the same train, and
 * it decides whether an END marker has anything to close.
 */
package com.cyrilia.trilogy.simulator.incidents;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.cyrilia.trilogy.micro.model.IncidentMarker;
import com.cyrilia.trilogy.simulation.incidents.IncidentInstance;
import com.cyrilia.trilogy.simulation.incidents.Incidents;
import com.cyrilia.trilogy.simulation.incidents.templates.availablepower.AvailablePowerIncidentConfiguration;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.CurrentStepProvider;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbsoluteDistancePointsOfInterestRegistry;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbsoluteDistanceVertexPointOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;

import java.util.Optional;
import java.util.Set;

import org.openide.util.Lookup;

/**
 * Provides the points of interest that apply available power incidents to trains.
 */
public class AvailablePowerIncidentsContextSource implements IncidentContextSource{

    @Override
    public Set<Object> getContext(Incidents incidents) {
        if (incidents.hasEnabledIncidentsOfConfigurations(AvailablePowerIncidentConfiguration.class)) {
            // Each call creates a new provider, so the map of active incidents is not shared
            // between contexts.
            return ImmutableSet.of(
                    new AvailablePowerIncidentPointOfInterestProvider(incidents));
        } else {
            return ImmutableSet.of();
        }
    }

    /**
     * Creates begin and end points of interest for available power incidents at incident markers.
     */
    public class AvailablePowerIncidentPointOfInterestProvider implements AbsoluteDistanceVertexPointOfInterestProvider {

        private final Incidents incidents;
        /**
         * A HashMultimap holds each train and incident pair at most once. Entries are added when
         * an incident begins and removed by the callback point registered with its end.
         */
        private final Multimap<SimTrain, IncidentInstance<? extends AvailablePowerIncidentConfiguration>> activeIncidents = HashMultimap.create();

        public AvailablePowerIncidentPointOfInterestProvider(Incidents incidents) {
            this.incidents = incidents;
        }

        @Override
        public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex,
                                      SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge) {
            // Same test as the guard in createPOIFor; callers are expected to ask this first,
            // because createPOIFor throws when this would return false.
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

                // Lookup returns null when no CurrentStepProvider is in the context, and the start
                // and end time window is then not checked.
                CurrentStepProvider currentStepProvider = context.lookup(CurrentStepProvider.class);
                for (IncidentInstance<? extends AvailablePowerIncidentConfiguration> incidentInstance : incidents.getEnabledIncidentsOfConfigurations(AvailablePowerIncidentConfiguration.class)) {
                    AvailablePowerIncidentConfiguration configuration = incidentInstance.getConfiguration();
                    // Both the marker name and the course predicate on the train's macro train
                    // must match, or the incident is skipped for this marker.
                    if (configuration.getMarkerName().equals(markerName) && configuration.getActualCoursePredicate().test(train.getMacroTrain())) {
                        // With a length set, one marker defines the whole span; without one,
                        // separate BEGIN and END markers bound it.
                        if (configuration.isLengthSet()) {
                            if ((marker.getAction() == IncidentMarker.Action.TRIGGER ||
                                    marker.getAction() == IncidentMarker.Action.BEGIN) && !activeIncidents.containsEntry(train, incidentInstance)) {
                                if (currentStepProvider != null) {
                                    double currentTime = currentStepProvider.getCurrentStep().getAbsoluteFinalTime();
                                    // Bounds are inclusive: with start 3600 and end 7200, a
                                    // current time of 7200 still starts the incident, while 7201
                                    // skips it.
                                    if (currentTime < configuration.getStartTime() || currentTime > configuration.getEndTime()) {
                                        continue;
                                    }
                                }

                                // Recorded before the points are registered, so another TRIGGER or
                                // BEGIN marker for the same train does not start the incident
                                // again until the removal point runs.
                                activeIncidents.put(train, incidentInstance);

                                registry.register(0.0, offset -> new AvailablePowerIncidentBeginPointOfInterest(offset, incidentInstance));
                                // The begin is registered with distance 0.0 and the end with the
                                // configured length; for example, a length of 500 puts both the
                                // end point and the removal callback at 500.
                                registry.register(configuration.getLength().doubleValue(), offset -> new AvailablePowerIncidentEndPointOfInterest(offset, incidentInstance));
                                // remove the incident from the set of monitored incidents
                                registry.register(configuration.getLength().doubleValue(), offset -> NotifiablePointOfInterest.simple(offset, (t, u) -> activeIncidents.remove(train, incidentInstance)));
                            }
                        } else {
                            // Only BEGIN starts an incident that has no length; TRIGGER markers
                            // register nothing on this branch.
                            if (marker.getAction() == IncidentMarker.Action.BEGIN && !activeIncidents.containsEntry(train, incidentInstance)) {
                                if (currentStepProvider != null) {
                                    double currentTime = currentStepProvider.getCurrentStep().getAbsoluteFinalTime();
                                    if (currentTime < configuration.getStartTime() || currentTime > configuration.getEndTime()) {
                                        continue;
                                    }
                                }

                                activeIncidents.put(train, incidentInstance);

                                registry.register(offset -> new AvailablePowerIncidentBeginPointOfInterest(offset, incidentInstance));
                            } else if (marker.getAction() == IncidentMarker.Action.END && activeIncidents.containsEntry(train, incidentInstance)) {
                                // An END marker closes only an incident already started for this
                                // train, and the end point and the removal callback are registered
                                // together.
                                registry.register(offset -> new AvailablePowerIncidentEndPointOfInterest(offset, incidentInstance));
                                // remove the incident from the set of monitored incidents
                                registry.register(offset -> NotifiablePointOfInterest.simple(offset, (t, u) -> activeIncidents.remove(train, incidentInstance)));
                            }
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
