/*
 * While any enabled temporary speed-restriction incident exists, supplies a vertex
 * point-of-interest provider that turns incident markers on a train's path into begin and end
 * points of a restriction. An incident with a set length is placed from a single TRIGGER or BEGIN
 * marker, with the begin point registered at distance 0 and the end point at the length. An
 * incident without a length needs a BEGIN marker and then an END marker. The activeIncidents
 * multimap records which incidents each train has in force: a begin adds the pair and a notifiable
 * point at the end removes it.
 */
package com.cyrilia.trilogy.simulator.incidents;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.cyrilia.trilogy.micro.model.IncidentMarker;
import com.cyrilia.trilogy.simulation.incidents.IncidentInstance;
import com.cyrilia.trilogy.simulation.incidents.Incidents;
import com.cyrilia.trilogy.simulation.incidents.templates.SpeedRestrictionIncidentConfiguration;
import com.cyrilia.trilogy.simulation.incidents.templates.speedrestriction.TemporarySpeedRestrictionIncidentConfiguration;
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

public class TemporarySpeedRestrictionIncidentsContextSource implements IncidentContextSource {

    @Override
    public Set<Object> getContext(final Incidents incidents) {

        if(incidents.hasEnabledIncidentsOfConfigurations(TemporarySpeedRestrictionIncidentConfiguration.class))
            return ImmutableSet.of(new TemporarySpeedRestrictionIncidentPointOfInterestProvider(incidents));

        return ImmutableSet.of();

    }

    public class TemporarySpeedRestrictionIncidentPointOfInterestProvider implements AbsoluteDistanceVertexPointOfInterestProvider {

        private final Incidents incidents;
        /**
         * Shared by every train that passes through this provider instance and keyed by train; the
         * hash multimap holds each train-incident pair at most once.
         */
        private final Multimap<SimTrain, IncidentInstance<? extends SpeedRestrictionIncidentConfiguration>> activeIncidents;

        public TemporarySpeedRestrictionIncidentPointOfInterestProvider(final Incidents incidents) {
            this.activeIncidents = HashMultimap.create();

            this.incidents = incidents;
        }

        @Override
        public boolean isInterestedIn(final POIDetectionPosition position, final SimVertex vertex, final SimTrainPathEdge incomingEdge, final SimTrainPathEdge outgoingEdge) {
            // Interest requires a marker whose train position matches the detection position.
            // createPOIFor repeats this check and throws if it fails, so callers must ask here
            // first.
            return vertex.getMarker(IncidentMarker.class)
                    .filter(marker -> position.matches(marker.getTrainPosition())).isPresent();
        }

        @Override
        public void createPOIFor(final POIDetectionPosition position, final SimVertex vertex, final SimTrainPathEdge incomingEdge, final SimTrainPathEdge outgoingEdge, final SimTrain train, final SimTrainset trainset, final Lookup context, final AbsoluteDistancePointsOfInterestRegistry registry) {

            final Optional<IncidentMarker> maybeMarker = vertex.getMarker(IncidentMarker.class);

            if (!maybeMarker.isPresent()
                    || !position.matches(maybeMarker.get().getTrainPosition()))
                throw new IllegalArgumentException("Arguments are not interesting to this PointOfInterestProvider");

            final IncidentMarker marker = maybeMarker.get();

            final String markerName = marker.getName();

            // This can be null when the lookup has no provider; the time-window checks are then
            // skipped and incidents apply at any time.
            final CurrentStepProvider currentStepProvider = context.lookup(CurrentStepProvider.class);

                for (final IncidentInstance<? extends TemporarySpeedRestrictionIncidentConfiguration> incidentInstance : incidents.getEnabledIncidentsOfConfigurations(TemporarySpeedRestrictionIncidentConfiguration.class)) {

                    final TemporarySpeedRestrictionIncidentConfiguration configuration = incidentInstance.getConfiguration();

                    // An incident applies only to markers with its exact name and to trains whose
                    // macro course passes its predicate.
                    if (configuration.getMarkerName().equals(markerName)
                            && configuration.getActualCoursePredicate().test(train.getMacroTrain())) {

                        if (configuration.isLengthSet()) {

                            // A length-based incident starts at either TRIGGER or BEGIN, and a
                            // second such marker is ignored while the pair is still active, which
                            // prevents overlapping begin and end points.
                            if ((marker.getAction() == IncidentMarker.Action.TRIGGER || marker.getAction() == IncidentMarker.Action.BEGIN)
                                    && !activeIncidents.containsEntry(train, incidentInstance)) {

                                if(currentStepProvider != null) {
                                    final double currentTime = currentStepProvider.getCurrentStep().getAbsoluteFinalTime();

                                    // The window is inclusive at both ends; for example, with
                                    // start 3600 and end 7200, times 3600 and 7200 apply but
                                    // 7200.5 is skipped by moving to the next incident.
                                    if (currentTime < configuration.getStartTime()
                                            || currentTime > configuration.getEndTime())
                                        continue;
                                }

                                activeIncidents.put(train, incidentInstance);

                                // The begin point and the end-plus-removal pair are registered at
                                // distance arguments 0 and length; a length of 500 therefore
                                // places the end 500 beyond where the begin is placed.
                                registry.register(0, partialDistance -> new SpeedRestrictionIncidentBeginPointOfInterest(partialDistance, incidentInstance));
                                registry.register(configuration.getLength(), partialDistance -> new SpeedRestrictionIncidentEndPointOfInterest(partialDistance, incidentInstance));
                                // Once the train reaches this point, the pair is cleared, so a
                                // later marker can start the same incident again for this train.
                                registry.register(configuration.getLength(), partialDistance -> NotifiablePointOfInterest.simple(partialDistance, (actualPOITime, targetTrain) -> activeIncidents.remove(train, incidentInstance)));
                            }

                        } else {

                            // A BEGIN marker for an incident without a length always registers a
                            // begin point once the window check passes; put is idempotent for an
                            // existing pair.
                            if (marker.getAction() == IncidentMarker.Action.BEGIN) {

                                if(currentStepProvider != null) {
                                    final double currentTime = currentStepProvider.getCurrentStep().getAbsoluteFinalTime();

                                    if (currentTime < configuration.getStartTime()
                                            || currentTime > configuration.getEndTime())
                                        continue;
                                }

                                activeIncidents.put(train, incidentInstance);

                                registry.register(partialDistance -> new SpeedRestrictionIncidentBeginPointOfInterest(partialDistance, incidentInstance));

                            }
                            else if (marker.getAction() == IncidentMarker.Action.END
                                    && activeIncidents.containsEntry(train, incidentInstance)) {
                                // The END points are registered only while the pair is active, so
                                // an END reached without an accepted BEGIN for this train adds
                                // nothing. This also covers a BEGIN that was skipped for being
                                // outside the window.
                                registry.register(partialDistance -> new SpeedRestrictionIncidentEndPointOfInterest(partialDistance, incidentInstance));
                                registry.register(partialDistance -> NotifiablePointOfInterest.simple(partialDistance, (actualPOITime, targetTrain) -> activeIncidents.remove(train, incidentInstance)));
                            }

                        }
                    }
                }
        }
    }
}
