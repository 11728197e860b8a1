/*
 * While any enabled track-circuit-release incident exists, supplies a vertex point-of-interest
 * provider that reacts when a matching train passes a TRIGGER incident marker. It then locks the
 * edge the train arrived on and schedules that edge's unlock after the configured release time.
 * The lock runs inside a notifiable point, so it uses the actual time the train reaches that
 * point. The unlock is scheduled through the FluentScheduler found in the context lookup at that
 * moment. Vertices reached with no incoming edge are never handled, because that edge is the one
 * being locked.
 */
package com.cyrilia.trilogy.simulator.incidents;

import com.google.common.collect.ImmutableSet;
import com.cyrilia.trilogy.micro.model.IncidentMarker;
import com.cyrilia.trilogy.simulation.incidents.IncidentInstance;
import com.cyrilia.trilogy.simulation.incidents.Incidents;
import com.cyrilia.trilogy.simulation.incidents.templates.interlocking.TrackCircuitReleaseIncidentConfiguration;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.scheduler.FluentScheduler;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackCircuitReleaseIncidentsContextSource implements IncidentContextSource {

    @Override
    public Set<Object> getContext(final Incidents incidents) {

        if(incidents.hasEnabledIncidentsOfConfigurations(TrackCircuitReleaseIncidentConfiguration.class))
            return ImmutableSet.of(new TrackCircuitReleaseIncidentPointOfInterestProvider(incidents));

        return ImmutableSet.of();

    }

    public class TrackCircuitReleaseIncidentPointOfInterestProvider implements AbsoluteDistanceVertexPointOfInterestProvider {

        private final Logger logger = LoggerFactory.getLogger(TrackCircuitReleaseIncidentPointOfInterestProvider.class);
        private final Incidents incidents;

        public TrackCircuitReleaseIncidentPointOfInterestProvider(final Incidents incidents) {
            this.incidents = incidents;
        }

        @Override
        public boolean isInterestedIn(final POIDetectionPosition position, final SimVertex vertex, final SimTrainPathEdge incomingEdge, final SimTrainPathEdge outgoingEdge) {
            // An incoming edge is required because it is the one locked; createPOIFor checks this
            // again and throws if it is absent.
            return incomingEdge != null
                    && vertex.getMarker(IncidentMarker.class)
                    .filter(marker -> position.matches(marker.getTrainPosition())).isPresent();
        }

        @Override
        public void createPOIFor(final POIDetectionPosition position, final SimVertex vertex, final SimTrainPathEdge incomingEdge, final SimTrainPathEdge outgoingEdge, final SimTrain train, final SimTrainset trainset, final Lookup context, final AbsoluteDistancePointsOfInterestRegistry registry) {

            if(incomingEdge == null)
                throw new IllegalArgumentException("Arguments are not interesting to this PointOfInterestProvider");

            final Optional<IncidentMarker> maybeMarker = vertex.getMarker(IncidentMarker.class);

            if (!maybeMarker.isPresent()
                    || !position.matches(maybeMarker.get().getTrainPosition()))
                throw new IllegalArgumentException("Arguments are not interesting to this PointOfInterestProvider");

            final IncidentMarker marker = maybeMarker.get();

            final String markerName = marker.getName();

            final CurrentStepProvider currentStepProvider = context.lookup(CurrentStepProvider.class);

            // A missing CurrentStepProvider aborts with an exception before any incident is
            // examined, unlike the temporary speed-restriction provider, which treats it as
            // optional.
            if(currentStepProvider == null)
                throw new UnsupportedOperationException("Train triggered speed restrictions require a valid CurrentStepProvider in the lookup");

                for (final IncidentInstance<? extends TrackCircuitReleaseIncidentConfiguration> incidentInstance : incidents.getEnabledIncidentsOfConfigurations(TrackCircuitReleaseIncidentConfiguration.class)) {

                    final TrackCircuitReleaseIncidentConfiguration configuration = incidentInstance.getConfiguration();

                    // Only TRIGGER markers act here, so BEGIN or END markers with the same name
                    // are ignored by this provider; the trigger predicate is tested against the
                    // train's macro course.
                    if (configuration.getMarkerName().equals(markerName)
                            && marker.getAction() == IncidentMarker.Action.TRIGGER
                            && configuration.getTriggerTrainPredicate().test(train.getMacroTrain())) {

                        // Lock the incoming edge now and release it after the configured delay
                        registry.register(partialDistance -> NotifiablePointOfInterest.simple(partialDistance, (actualLockTime, targetTrain) -> {

                            // The lock and the later unlock both use the train passed in by the
                            // notification, and the lock is stamped with the actual time that
                            // train reaches the point.
                            incomingEdge.lock(actualLockTime, targetTrain);

                            // The release is scheduled relative to the lock time; for example, a
                            // lock at 1200 with a release time of 30 unlocks at 1230.
                            context.lookup(FluentScheduler.class).at(actualLockTime).after(configuration.getTrackCircuitReleaseTime()).call((scheduleBuilder) -> {

                                // The unlock time comes from the schedule builder's current time
                                // when the scheduled call runs, not from a value computed here.
                                incomingEdge.unlock(scheduleBuilder.getCurrentTime(), targetTrain);
                            });
                        }));

                    }
                }
        }
    }
}
