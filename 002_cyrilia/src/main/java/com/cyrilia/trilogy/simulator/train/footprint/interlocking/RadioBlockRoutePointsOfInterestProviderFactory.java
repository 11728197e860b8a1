/*
 * Builds every point of interest a train meets on an ETCS L2 route when the provider is
 * constructed, so nothing is added after construction. Each addPoint call gives the train end that
 * detects the point (head or tail), an offset along the route, a point class, and a lambda that
 * receives that offset as r. Offsets run from 0.0 at the starting signal to the micro route length
 * at the ending signal. Overlap points can lie beyond that length. The entity factory is shared by
 * all steps and supplies the signals, signal knowledge, release sections and overlap that the
 * points refer to.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.google.common.base.Verify;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapPath;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapReleaseTrigger;
import com.cyrilia.trilogy.micro.model.MicroRouteReleaseGroup;
import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.signals.ETCSGradientChangeSignal;
import com.cyrilia.trilogy.regulations.signalling.ApproachConstraint;
import com.cyrilia.trilogy.regulations.signalling.systems.ETCSL2SignallingSystem;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.AbstractSimRoute;
import com.cyrilia.trilogy.simulator.interlocking.SimReleaseSection;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.SimRouteOverlap;
import com.cyrilia.trilogy.simulator.interlocking.events.SimOverlapFreedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimRouteOccupiedEvent;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.poi.ETCSGradientChangePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;

import java.util.Iterator;
import java.util.List;

import org.openide.util.Lookup;

/**
 * Creates {@link RadioBlockRoutePointsOfInterestProvider}s for {@link AbstractSimRoute}s that use the
 * ETCS L2 signalling system.
 */
public class RadioBlockRoutePointsOfInterestProviderFactory implements RouteProintsOfInterestProviderSponsor {
    @Override
    public boolean isSupported(SimRoute route) {
        // Both checks are needed because createProviderFor casts to AbstractSimRoute without
        // checking. A route that fails either test must not reach that method, or the cast throws
        // ClassCastException.
        return route instanceof AbstractSimRoute && ETCSL2SignallingSystem.isInstance(route.getSignallingSystem());
    }

    @Override
    public RoutePointsOfInterestProvider createProviderFor(SimRoute route, SimTrain train, Lookup context) {
        // The context must hold a SimEntityFactory, because the provider's constructor calls it
        // straight away.
        return new RadioBlockRoutePointsOfInterestProvider(route, ((AbstractSimRoute) route).getMicroRoute(), train, context.lookup(SimEntityFactory.class));
    }

    /**
     * Builds the points of interest of a radio block route, mostly from the physical layout of its micro route.
     * <p>
     * ATP approach zone POIs are added for approach constraints that have a supervision length.
     */
    public static class RadioBlockRoutePointsOfInterestProvider extends AbstractMapBasedRoutePointsOfInterestProvider implements RoutePointsOfInterestProvider {
        private final MicroRoute microRoute;

        public RadioBlockRoutePointsOfInterestProvider(SimRoute route, MicroRoute microRoute, SimTrain train, SimEntityFactory simEntityFactory) {
            super(route, simEntityFactory);
            this.microRoute = microRoute;

            // Both signals are resolved as stop signals. Their knowledge objects below are shared
            // by the entry constraint, the route signal point, the sight-zone points and every
            // approach-zone constraint, so all of them read the same indication for a given train.
            SimStopSignal startingSignal = simEntityFactory.createEntityFor(microRoute.getStartingSignal(), SimStopSignal.class);
            SimStopSignal endingSignal = simEntityFactory.createEntityFor(microRoute.getEndingSignal(), SimStopSignal.class);

            var startingSignalKnowledge = simEntityFactory.createEntityFor(startingSignal, SimSignalKnowledge.class);
            var endingSignalKnowledge = simEntityFactory.createEntityFor(endingSignal, SimSignalKnowledge.class);

            // A tail point at offset 0.0 fires once the whole train has passed the starting
            // signal, while the head points at 0.0 below fire as the front passes it.
            addPoint(POIDetectionPosition.TAIL, 0.0, SignalClearedPointOfInterest.class, r -> new SignalClearedPointOfInterest(r, "Train tail cleared the first signal of route " + route.getName()));
            addPoint(POIDetectionPosition.HEAD, 0.0, RouteEntrySignalConstraint.class, r -> new RouteEntrySignalConstraint(r, "Entry Signal for route " + route.getName(), route, startingSignalKnowledge));

            if (microRoute.isUseDistanceToReservationPoint()) {
                // The reservation point sits this distance before the end of the micro route, with
                // a floor of 1.0. For example, length 500 and distance 120 give 380, while a
                // distance of 600 gives -100, which is raised to 1.0.
                addPoint(POIDetectionPosition.HEAD, Math.max(microRoute.getLength() - microRoute.getDistanceToReservationPoint().doubleValue(), 1.0), RouteReservationPointOfInterest.class, r -> new RouteReservationPointOfInterest(route, endingSignal, r, "Res point " + route.getName()));
            } else {
                // This branch measures from route.getLength() with a floor of 0.1, not 1.0. It
                // also targets the ending signal resolved as SimSignal rather than the
                // SimStopSignal used in the other branch. With length 800 and advance 200, the
                // point is at 600.
                double advance = microRoute.getReservationPointAdvance();
                SimSignal targetSignal = simEntityFactory.createEntityFor(microRoute.getEndingSignal(), SimSignal.class);
                addPoint(POIDetectionPosition.HEAD, Math.max(0.1, route.getLength() - advance), RouteReservationPointOfInterest.class, r -> new RouteReservationPointOfInterest(route, targetSignal, r, "Res point " + route.getName()));
            }

            // The overlap-freed event fires when the tail clears the route plus the first overlap
            // path. For example, route 500 and path 150 give 650. If the overlap has no paths, no
            // overlap-freed point is added. Without an overlap, the event fires as the tail leaves
            // the route at its length.
            if (microRoute.isOverlapPresent()) {
                var overlapPaths = microRoute.getOverlap().getPaths();
                Iterator<MicroRouteOverlapPath> iterator = overlapPaths.iterator();
                if (iterator.hasNext()) {
                    MicroRouteOverlapPath path = iterator.next();
                    addPoint(POIDetectionPosition.TAIL, microRoute.getLength() + path.getLength(), NotifiablePointOfInterest.class, r -> NotifiablePointOfInterest.simple(r, (time, t) -> t.lookup(SimEventsSink.class).post(new SimOverlapFreedEvent(time, t, route))));
                }
            } else {
                addPoint(POIDetectionPosition.TAIL, microRoute.getLength(), NotifiablePointOfInterest.class, r -> NotifiablePointOfInterest.simple(r, (time, t) -> t.lookup(SimEventsSink.class).post(new SimOverlapFreedEvent(time, t, route))));
            }
            // The route-occupied event is posted as soon as the head passes the starting signal.
            addPoint(POIDetectionPosition.HEAD, 0.0, NotifiablePointOfInterest.class, r -> NotifiablePointOfInterest.simple(r, (time, t) -> t.lookup(SimEventsSink.class).post(new SimRouteOccupiedEvent(time, t, route))));

            List<MicroRouteReleaseGroup> releaseGroups = microRoute.getReleaseGroups();
            // Fails with a VerifyException when there are no release groups. This happens before
            // the sectional release points and the first and last release group points are built
            // from them.
            Verify.verify(releaseGroups != null && !releaseGroups.isEmpty());
            for (MicroRouteReleaseGroup releaseGroup : releaseGroups) {
                SimReleaseSection releaseSection = simEntityFactory.createEntityFor(releaseGroup, SimReleaseSection.class);

                // Each release group is released on its own once the tail passes that group's end
                // position.
                addPoint(POIDetectionPosition.TAIL, releaseGroup.getEndPosition(), SectionalReleasePointOfInterest.class, r -> new SectionalReleasePointOfInterest(r, "Sectional release point", releaseSection));
            }
            MicroRouteReleaseGroup firstReleaseGroup = microRoute.getFirstReleaseGroup();
            MicroRouteReleaseGroup lastReleaseGroup = microRoute.getLastReleaseGroup();

            if (microRoute.isOverlapPresent()) {
                SimRouteOverlap overlap = simEntityFactory.createEntityFor(microRoute.getOverlap(), SimRouteOverlap.class);
                // Only these two trigger values add an overlap release point. FIRST releases the
                // overlap when the tail clears the first group, and LAST releases it when the head
                // reaches the start of the last group. Any other value adds no overlap release
                // point.
                if (microRoute.getOverlapReleaseTrigger() == MicroRouteOverlapReleaseTrigger.FIRST_RELEASE_GROUP) {
                    addPoint(POIDetectionPosition.TAIL, firstReleaseGroup.getEndPosition(), SectionalReleasePointOfInterest.class, r -> new SectionalReleasePointOfInterest(r, "Overlap release point", overlap));
                }
                if (microRoute.getOverlapReleaseTrigger() == MicroRouteOverlapReleaseTrigger.LAST_RELEASE_GROUP) {
                    addPoint(POIDetectionPosition.HEAD, lastReleaseGroup.getStartPosition(), SectionalReleasePointOfInterest.class, r -> new SectionalReleasePointOfInterest(r, "Overlap release point", overlap));
                }
            }

            SimReleaseSection firstReleaseSection = simEntityFactory.createEntityFor(firstReleaseGroup, SimReleaseSection.class);
            SimReleaseSection lastReleaseSection = simEntityFactory.createEntityFor(lastReleaseGroup, SimReleaseSection.class);

            // The first group uses a tail detection at its end and the last group uses a head
            // detection at its start. These are the same offsets and ends used for the overlap
            // triggers above.
            addPoint(POIDetectionPosition.TAIL, firstReleaseGroup.getEndPosition(), FirstReleaseGroupFreedPointOfInterest.class, r -> new FirstReleaseGroupFreedPointOfInterest(r, "First release group freed", route, firstReleaseSection));
            addPoint(POIDetectionPosition.HEAD, lastReleaseGroup.getStartPosition(), LastReleaseGroupOccupiedPointOfInterest.class, r -> new LastReleaseGroupOccupiedPointOfInterest(r, "Last release group occupied", route, lastReleaseSection));

            // The slow-zone speed is taken for this train once, at construction, and stored in the
            // constraint.
            addPoint(POIDetectionPosition.HEAD, microRoute.getSlowSpeedZoneStartDistance(), RouteSlowSpeedZoneStartConstraint.class, r -> new RouteSlowSpeedZoneStartConstraint(r, "Start of Slow Speed Zone for route " + route.getName(), route, route.getSlowSpeedZoneSpeed(train)));

            // Detected by the head or the tail depending on whether the route is valid for the head only
            addPoint(microRoute.isValidForHeadOnly() ? POIDetectionPosition.HEAD : POIDetectionPosition.TAIL, microRoute.getSlowSpeedZoneEndDistance(), RouteSlowSpeedZoneEndPointOfInterest.class, r -> new RouteSlowSpeedZoneEndPointOfInterest(r, "End of Slow Speed Zone for route " + route.getName(), route));

            // The starting signal's point and the start of the ending signal's sight zone are both
            // detected by the head at the route start. The sight zone then runs to the micro route
            // length on the next line.
            addPoint(POIDetectionPosition.HEAD, 0.0, RouteSignalPointOfInterest.class, r -> new RouteSignalPointOfInterest(startingSignalKnowledge, route, r, "Signal " + startingSignal));
            addPoint(POIDetectionPosition.HEAD, 0.0, SignalSightZoneStartPointOfInterest.class, r -> new SignalSightZoneStartPointOfInterest(endingSignalKnowledge, endingSignal, route, r));
            addPoint(POIDetectionPosition.HEAD, microRoute.getLength(), SignalSightZoneEndPointOfInterest.class, r -> new SignalSightZoneEndPointOfInterest(endingSignalKnowledge, endingSignal, route, r));

            for (ApproachConstraint approachConstraint : route.getApproachConstraints(train)) {
                // A positive supervision length gives an ATP zone with both a start and an end
                // point. For example, length 1000, approach distance 400 and supervision 300 give
                // a start at 600 and an end at 900. The end offset has no floor, unlike the start,
                // which is at least 1.0.
                if (approachConstraint.getSupervisionLength() > 0) {
                    addPoint(POIDetectionPosition.HEAD, Math.max(1.0, microRoute.getLength() - approachConstraint.getApproachDistance()), RouteAtpApproachZoneStartConstraint.class, r -> new RouteAtpApproachZoneStartConstraint(r, "ATP Approach zone start of route " + route.getName(), route, endingSignalKnowledge, approachConstraint.getSpeed()));
                    addPoint(POIDetectionPosition.HEAD, microRoute.getLength() - approachConstraint.getApproachDistance() + approachConstraint.getSupervisionLength(), RouteAtpApproachZoneEndPointOfInterest.class, r -> new RouteAtpApproachZoneEndPointOfInterest(r, "ATP Approach zone end of route " + route.getName()));
                } else {
                    // Without supervision only a start constraint is added, at the same offset as
                    // the ATP start, and it has no end point.
                    addPoint(POIDetectionPosition.HEAD, Math.max(1.0, microRoute.getLength() - approachConstraint.getApproachDistance()), RouteApproachZoneStartConstraint.class, r -> new RouteApproachZoneStartConstraint(r, "Approach zone start of route " + route.getName(), route, endingSignalKnowledge, approachConstraint.getSpeed()));
                }
            }

            // Running sum of edge lengths, so that distance is the offset of the current edge's
            // start vertex.
            double distance = 0.0;

            for (EdgeDirection routeEdgeDirection : microRoute.getRouteEdgeDirections()) {
                Vertex routeVertex = routeEdgeDirection.getEdgeStart();

                Signal routeSignal = routeVertex.getSignal();

                // A gradient point is placed where an edge begins at a vertex carrying a
                // gradient-change signal. With edges of 200 and 300 and such a signal at the
                // second edge's start, the point lands at 200.
                if (routeSignal instanceof ETCSGradientChangeSignal) {
                    ETCSGradientChangeSignal etcsGradientChangeSignal = (ETCSGradientChangeSignal) routeSignal;

                    addPoint(POIDetectionPosition.HEAD, distance, ETCSGradientChangePointOfInterest.class, (r) -> new ETCSGradientChangePointOfInterest(r, etcsGradientChangeSignal.getGradient()));
                }

                distance += routeEdgeDirection.getLength();
            }

            // Added after all the other points so that getLastKey() can see their offsets. Taking
            // the larger value means the route end is never placed before the micro route length.
            addPoint(POIDetectionPosition.TAIL, Double.max(getLastKey(), microRoute.getLength()), RouteEndPointOfInterest.class, r -> new RouteEndPointOfInterest(r, route));
            addPoint(POIDetectionPosition.HEAD, 0.0, RouteStartPointOfInterest.class, r -> new RouteStartPointOfInterest(r, "Start of route " + route.getName(), route));
        }
    }
}
