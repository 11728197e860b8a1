/*
 * For one train on one interlocking route, builds every track position at which the train's head
 * or tail sets off something: signal and speed constraints, reservation and release points, sight
 * zones and event notifications. The factory accepts only AbstractSimRoute instances. It gives the
 * nested provider the route's micro model, the train and the SimEntityFactory found in the lookup
 * context. The provider does all its work in its constructor, calling the inherited addPoint with
 * a detection end, a distance along the route, a point class and a builder that takes d. Signals,
 * release sections and the overlap come from the entity factory and are captured in those
 * builders. The route end point is added after most others because its distance depends on
 * getLastKey().
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.google.common.base.Verify;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapPath;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapReleaseTrigger;
import com.cyrilia.trilogy.micro.model.MicroRouteReleaseGroup;
import com.cyrilia.trilogy.micro.model.RouteSignal;
import com.cyrilia.trilogy.micro.model.items.signals.PlatformStartSignal;
import com.cyrilia.trilogy.regulations.signalling.ApproachConstraint;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.SimulationException;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.AbstractSimRoute;
import com.cyrilia.trilogy.simulator.interlocking.SimReleaseSection;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.SimRouteOverlap;
import com.cyrilia.trilogy.simulator.interlocking.events.SimOverlapFreedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimReleaseGroupClearedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimReleaseGroupOccupiedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimRouteOccupiedEvent;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;

import java.util.Iterator;
import java.util.List;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandardRoutePointsOfInterestProviderFactory implements RouteProintsOfInterestProviderSponsor {
    private final static Logger logger = LoggerFactory.getLogger(StandardRoutePointsOfInterestProviderFactory.class);

    /**
     * True only for AbstractSimRoute, the type that createProviderFor casts to in order to reach
     * the micro route. Check this first: any other route makes that cast throw ClassCastException.
     */
    @Override
    public boolean isSupported(SimRoute route) {
        return route instanceof AbstractSimRoute;
    }

    @Override
    public RoutePointsOfInterestProvider createProviderFor(SimRoute route, SimTrain train,
                                                           Lookup context) {
        return new StandardRoutePointsOfInterestProvider(route, ((AbstractSimRoute) route).getMicroRoute(), train,
                context.lookup(SimEntityFactory.class));
    }

    /**
     * Each instance serves one route and one train. All points are added during construction, in
     * the order written below.
     */
    public static class StandardRoutePointsOfInterestProvider extends AbstractMapBasedRoutePointsOfInterestProvider
            implements RoutePointsOfInterestProvider {
        /**
         * Micro model of the route, which supplies most of the distances used below.
         */
        protected final MicroRoute microRoute;
        /**
         * Train the points are built for. The route reads its slow speed, platform speed, approach
         * constraints and stop point for this train.
         */
        protected final SimTrain train;

        public StandardRoutePointsOfInterestProvider(SimRoute route, MicroRoute microRoute, SimTrain train,
                                                     SimEntityFactory simEntityFactory) {
            super(route, simEntityFactory);
            this.microRoute = microRoute;
            this.train = train;

            // The start and end signals are resolved as stop signals. Their knowledge objects feed
            // the entry constraint at 0 and the approach and target constraints near the route
            // end.
            SimStopSignal startingSignal = simEntityFactory.createEntityFor(microRoute.getStartingSignal(), SimStopSignal.class);
            SimStopSignal endingSignal = simEntityFactory.createEntityFor(microRoute.getEndingSignal(), SimStopSignal.class);
            SimSignalKnowledge startingSignalKnowledge = simEntityFactory.createEntityFor(startingSignal, SimSignalKnowledge.class);
            SimSignalKnowledge endingSignalKnowledge = simEntityFactory.createEntityFor(endingSignal, SimSignalKnowledge.class);

            // At distance 0 there are two points: the tail marks clearing the entry signal, and
            // the head marks reaching it. The entry constraint there reads the starting signal's
            // knowledge.
            addPoint(POIDetectionPosition.TAIL,
                    0.0,
                    SignalClearedPointOfInterest.class,
                    (d) -> new SignalClearedPointOfInterest(d, "Train tail cleared the first signal of route " + route.getName()));

            addPoint(POIDetectionPosition.HEAD,
                    0.0,
                    RouteEntrySignalConstraint.class,
                    (d) -> new RouteEntrySignalConstraint(d, "Entry Signal for route " + route.getName(), route,
                            startingSignalKnowledge));

            // Reservation points are placed in one of two ways. Either there is one point measured
            // back from the route end, or there is one per running-path signal that has distant
            // info or is last. Example: length 1200 and reservation distance 300 give 900. A
            // reservation distance of 1250 would give -50, which is clamped to 1.
            if (microRoute.isUseDistanceToReservationPoint()) {
                addPoint(POIDetectionPosition.HEAD,
                        Math.max(microRoute.getLength() - microRoute.getDistanceToReservationPoint().doubleValue(), 1),
                        RouteReservationPointOfInterest.class,
                        (d) -> new RouteReservationPointOfInterest(route, endingSignal, d, "Res point " + route.getName()));
            } else {
                double advance = microRoute.getReservationPointAdvance();
                for (RouteSignal routeSignal : microRoute.getRunningPathSignals()) {
                    // The signal entity is resolved for every running-path signal, even those that
                    // get no reservation point.
                    SimSignal simDistantSignal = simEntityFactory.createEntityFor(routeSignal.getSignal(), SimSignal.class);
                    if (routeSignal.hasDistantInfo() || routeSignal.isLast()) {
                        // The reservation point sits the configured advance before the signal's
                        // first visibility point: visibility at 500 with advance 150 gives 350. A
                        // result of 0 or below is logged and clamped to 0.1, so the point still
                        // lies just inside the route.
                        double signalReservationPoint = routeSignal.getFirstVisibilityPointDistance() - advance;
                        if (signalReservationPoint <= 0) {
                            logger.debug("Route {} is too short respect the visibility distance of signal {}", microRoute, routeSignal);
                        }
                        addPoint(POIDetectionPosition.HEAD,
                                Math.max(0.1, signalReservationPoint),
                                RouteReservationPointOfInterest.class,
                                (d) -> new RouteReservationPointOfInterest(route, simDistantSignal, d, "Res point " + route.getName()));
                    }
                }
            }

            List<MicroRouteReleaseGroup> releaseGroups = microRoute.getReleaseGroups();
            // Guava's verify throws VerifyException if the list is null or empty. This stops
            // construction before the first-group and last-group points below are built.
            Verify.verify(releaseGroups != null && !releaseGroups.isEmpty());

            // Each group gets a sectional release when the tail passes the group's end position,
            // meaning the whole train has left that group.
            for (MicroRouteReleaseGroup releaseGroup : releaseGroups) {
                SimReleaseSection releaseSection = simEntityFactory.createEntityFor(releaseGroup, SimReleaseSection.class);
                addPoint(POIDetectionPosition.TAIL,
                        releaseGroup.getEndPosition(),
                        SectionalReleasePointOfInterest.class,
                        (d) -> new SectionalReleasePointOfInterest(d,
                                "Sectional release point",
                                releaseSection));
            }

            MicroRouteReleaseGroup firstReleaseGroup = microRoute.getFirstReleaseGroup();
            MicroRouteReleaseGroup lastReleaseGroup = microRoute.getLastReleaseGroup();

            // The overlap is released either when the tail leaves the first release group or when
            // the head enters the last one. With any other trigger value no overlap release point
            // is added, but the overlap freed event further down is still placed.
            if (microRoute.isOverlapPresent()) {
                SimRouteOverlap overlap = simEntityFactory.createEntityFor(microRoute.getOverlap(), SimRouteOverlap.class);
                if (microRoute.getOverlapReleaseTrigger() == MicroRouteOverlapReleaseTrigger.FIRST_RELEASE_GROUP) {
                    addPoint(POIDetectionPosition.TAIL,
                            firstReleaseGroup.getEndPosition(),
                            SectionalReleasePointOfInterest.class,
                            (d) -> new SectionalReleasePointOfInterest(d,
                                    "Overlap release point",
                                    overlap));
                }
                if (microRoute.getOverlapReleaseTrigger() == MicroRouteOverlapReleaseTrigger.LAST_RELEASE_GROUP) {
                    addPoint(POIDetectionPosition.HEAD,
                            lastReleaseGroup.getStartPosition(),
                            SectionalReleasePointOfInterest.class,
                            (d) -> new SectionalReleasePointOfInterest(d,
                                    "Overlap release point",
                                    overlap));
                }
            }

            SimReleaseSection firstReleaseSection = simEntityFactory.createEntityFor(firstReleaseGroup, SimReleaseSection.class);
            SimReleaseSection lastReleaseSection = simEntityFactory.createEntityFor(lastReleaseGroup, SimReleaseSection.class);

            // The tail passing the end of the first group releases the first section. The head
            // reaching the start of the last group marks the last section as occupied.
            addPoint(POIDetectionPosition.TAIL,
                    firstReleaseGroup.getEndPosition(),
                    FirstReleaseGroupFreedPointOfInterest.class,
                    (d) -> new FirstReleaseGroupFreedPointOfInterest(d,
                            "First release group freed",
                            route,
                            firstReleaseSection));

            addPoint(POIDetectionPosition.HEAD,
                    lastReleaseGroup.getStartPosition(),
                    LastReleaseGroupOccupiedPointOfInterest.class,
                    (d) -> new LastReleaseGroupOccupiedPointOfInterest(d,
                            "Last release group occupied",
                            route,
                            lastReleaseSection));

            // The head triggers the start of the slow speed zone, with the speed that
            // route.getSlowSpeedZoneSpeed gives for this train.
            addPoint(POIDetectionPosition.HEAD,
                    microRoute.getSlowSpeedZoneStartDistance(),
                    RouteSlowSpeedZoneStartConstraint.class,
                    (d) -> new RouteSlowSpeedZoneStartConstraint(d,
                            "Start of Slow Speed Zone for route " + route.getName(),
                            route,
                            route.getSlowSpeedZoneSpeed(train)));

            // If the route is valid for head only, the zone ends when the head reaches the end
            // distance. Otherwise it ends only when the tail passes that distance, so the whole
            // train has left the zone before the restriction lifts.
            addPoint(microRoute.isValidForHeadOnly() ? POIDetectionPosition.HEAD : POIDetectionPosition.TAIL,
                    microRoute.getSlowSpeedZoneEndDistance(),
                    RouteSlowSpeedZoneEndPointOfInterest.class,
                    (d) -> new RouteSlowSpeedZoneEndPointOfInterest(d,
                            "End of Slow Speed Zone for route " + route.getName(),
                            route));

            // Adds a platform speed point at every vertex that belongs to a station and carries a
            // PlatformStartSignal. applyToVertices supplies the vertex distance d, and the inner
            // builder's own parameter is t.
            microRoute.applyToVertices(
                    v -> v.getMacroStation() != null && v.getSignal() instanceof PlatformStartSignal,
                    (d, v) -> {
                        addPoint(POIDetectionPosition.HEAD,
                                d,
                                PlatformStartPointOfInterest.class,
                                (t) -> new PlatformStartPointOfInterest(v.getMacroStation(),
                                        route.getPlatformStartSpeed(train),
                                        t,
                                        "Speed limit at platform start"));
                    });

            // Sight zone and signal points come from addSignals. It runs here, after the platform
            // points and before the approach and target constraints.
            addSignals();

            // An approach constraint with a positive supervision length becomes a supervised zone
            // with a start and an end; any other constraint gets only a start constraint. Example:
            // length 1000, approach distance 400 and supervision 150 give a start at 600 and an
            // end at 750. The start is clamped to at least 1.
            for (ApproachConstraint approachConstraint : route.getApproachConstraints(train)) {
                if (approachConstraint.getSupervisionLength() > 0) {
                    addPoint(POIDetectionPosition.HEAD,
                            Math.max(1.0, microRoute.getLength() - approachConstraint.getApproachDistance()),
                            RouteAtpApproachZoneStartConstraint.class,
                            (d) -> new RouteAtpApproachZoneStartConstraint(d,
                                    approachConstraint.getDescription(),
                                    route,
                                    endingSignalKnowledge,
                                    approachConstraint.getSpeed()));

                    addPoint(POIDetectionPosition.HEAD,
                            microRoute.getLength() - approachConstraint.getApproachDistance() + approachConstraint.getSupervisionLength(),
                            RouteAtpApproachZoneEndPointOfInterest.class,
                            (d) -> new RouteAtpApproachZoneEndPointOfInterest(d,
                                    approachConstraint.getDescription()));
                } else {
                    addPoint(POIDetectionPosition.HEAD,
                            Math.max(1.0, microRoute.getLength() - approachConstraint.getApproachDistance()),
                            RouteApproachZoneStartConstraint.class,
                            (d) -> new RouteApproachZoneStartConstraint(d,
                                    approachConstraint.getDescription(),
                                    route,
                                    endingSignalKnowledge,
                                    approachConstraint.getSpeed()));
                }
            }

            // Both branches place the target constraint at max(1, length minus stop point
            // distance); only the label differs. Length 800 with a stop point of 50 gives 750.
            // With a stop point of 0 the constraint sits at 800, on the ending signal.
            double stopPointDistance = route.getStopPointDistance(train);
            if (stopPointDistance > 0) {
                addPoint(POIDetectionPosition.HEAD,
                        Math.max(1.0, microRoute.getLength() - stopPointDistance),
                        RouteTargetSignalConstraint.class,
                        (d) -> new RouteTargetSignalConstraint(d,
                                "Stop point on the approach to signal " + endingSignalKnowledge,
                                route,
                                endingSignalKnowledge
                        ));
            } else {
                addPoint(POIDetectionPosition.HEAD,
                        Math.max(1.0, microRoute.getLength() - stopPointDistance),
                        RouteTargetSignalConstraint.class,
                        (d) -> new RouteTargetSignalConstraint(d,
                                "Signal " + endingSignalKnowledge,
                                route,
                                endingSignalKnowledge
                        ));
            }

            // The overlap freed event is posted when the tail passes the route end plus the length
            // of the first overlap path. Only the first path is used, and an overlap with no paths
            // gets no freed point. Without an overlap, the same event is posted when the tail
            // passes the route end.
            if (microRoute.isOverlapPresent()) {
                Iterator<MicroRouteOverlapPath> iterator = microRoute.getOverlap().getPaths().iterator();
                if (iterator.hasNext()) {
                    MicroRouteOverlapPath microRouteOverlapPath = iterator.next();
                    addPoint(POIDetectionPosition.TAIL,
                            microRoute.getLength() + microRouteOverlapPath.getLength(),
                            NotifiablePointOfInterest.class,
                            (d) -> NotifiablePointOfInterest.simple(d, (time, t) ->
                                    t.lookup(SimEventsSink.class).post(
                                            new SimOverlapFreedEvent(time, t, route))));
                }
            } else {
                addPoint(POIDetectionPosition.TAIL,
                        microRoute.getLength(),
                        NotifiablePointOfInterest.class, (d) -> NotifiablePointOfInterest.simple(d, (time, t) ->
                                t.lookup(SimEventsSink.class).post(
                                        new SimOverlapFreedEvent(time, t, route))));
            }

            // The head entering the route posts the route occupied event.
            addPoint(POIDetectionPosition.HEAD,
                    0.0, NotifiablePointOfInterest.class, (d) -> NotifiablePointOfInterest.simple(d, (time, t) ->
                            t.lookup(SimEventsSink.class).post(
                                    new SimRouteOccupiedEvent(time, t, route))));

            // A second pass over the release groups, separate from the release points above. The
            // head at a group's start posts an occupied event, and the tail past its end posts a
            // cleared event. Both events carry the group's operation control point.
            for (MicroRouteReleaseGroup releaseGroup : releaseGroups) {
                SimReleaseSection releaseSection = simEntityFactory.createEntityFor(releaseGroup, SimReleaseSection.class);
                addPoint(POIDetectionPosition.HEAD,
                        releaseGroup.getStartPosition(),
                        NotifiablePointOfInterest.class,
                        (d) -> NotifiablePointOfInterest.simple(d, (time, t) ->
                                t.lookup(SimEventsSink.class).post(
                                        new SimReleaseGroupOccupiedEvent(releaseSection, train, time,
                                                releaseGroup.getOperationControlPoint()))));
                addPoint(POIDetectionPosition.TAIL,
                        releaseGroup.getEndPosition(),
                        NotifiablePointOfInterest.class,
                        (d) -> NotifiablePointOfInterest.simple(d, (time, t) ->
                                t.lookup(SimEventsSink.class).post(
                                        new SimReleaseGroupClearedEvent(releaseSection, train, time,
                                                releaseGroup.getOperationControlPoint()))));
            }

            // The route end is placed at the larger of the route length and the inherited
            // getLastKey() value, read after all the points above were added. With length 900 and
            // a last key of 1050, it sits at 1050.
            addPoint(POIDetectionPosition.TAIL, Double.max(getLastKey(), microRoute.getLength()), RouteEndPointOfInterest.class,
                    (d) -> new RouteEndPointOfInterest(d, route));

            // The start of the route is the first signal, in getAllRouteSignals order, that is not
            // a start-of-route board. The labelled break stops after that one signal. If every
            // signal is a board, no start point is added.
            microarea:
            for (RouteSignal routeSignal : microRoute.getAllRouteSignals()) {
                if (!routeSignal.isStartOfRouteBoard()) {
                    addPoint(POIDetectionPosition.HEAD, routeSignal.getDistance(), RouteStartPointOfInterest.class,
                            (d) -> new RouteStartPointOfInterest(d, "Start of route " + route.getName(), route));
                    break microarea;
                }
            }
        }


        /**
         * Adds sight zone and signal points for each route signal except repeaters and starters.
         * It is called from the constructor. An override therefore sees microRoute, train and the
         * inherited state already set, but not the overriding subclass's own fields.
         */
        protected void addSignals() {
            for (RouteSignal routeSignal : microRoute.getAllRouteSignals()) {
                SimSignal signal = simEntityFactory.createEntityFor(routeSignal.getSignal(), SimSignal.class);
                if (routeSignal.isRepeater() || routeSignal.isStarter()) {
                    continue;
                }

                SimSignalKnowledge signalKnowledge = simEntityFactory.createEntityFor(signal, SimSignalKnowledge.class);
                // The first signal gets no sight points. Each later signal gets points for each of
                // its visibility intervals and visibility points.
                if (!routeSignal.isFirst()) {
                    for (MicroRoute.RouteSignalVisibilityInterval visibilityInterval : routeSignal.getVisibilityIntervals()) {
                        // Starter intervals need the signal's station, because the starter points
                        // check stops there. A starter signal without a station aborts
                        // construction with SimulationException.
                        if (visibilityInterval.isStarter()) {
                            MacroStation signalOcp = routeSignal.getSignal().getMacroStation();
                            if (signalOcp != null) {
                                addPoint(POIDetectionPosition.HEAD, visibilityInterval.getFromDistance(),
                                        StarterSignalSightZoneStartPointOfInterest.class,
                                        (d) -> new StarterSignalSightZoneStartPointOfInterest(signalKnowledge, signal, route, signalOcp, d));

                                addPoint(POIDetectionPosition.HEAD,
                                        visibilityInterval.getToDistance(),
                                        StarterSignalSightZoneEndPointOfInterest.class,
                                        (d) -> new StarterSignalSightZoneEndPointOfInterest(signalKnowledge, signal, route, signalOcp, d));
                            } else {
                                throw new SimulationException("Invalid starter signal along route " + route);
                            }
                        } else {
                            addPoint(POIDetectionPosition.HEAD, visibilityInterval.getFromDistance(),
                                    SignalSightZoneStartPointOfInterest.class,
                                    (d) -> new SignalSightZoneStartPointOfInterest(signalKnowledge, signal, route, d));

                            addPoint(POIDetectionPosition.HEAD,
                                    visibilityInterval.getToDistance(),
                                    SignalSightZoneEndPointOfInterest.class,
                                    (d) -> new SignalSightZoneEndPointOfInterest(signalKnowledge, signal, route, d));
                        }
                    }
                    for (MicroRoute.RouteSignalVisibilityPoint visibilityPoint : routeSignal.getVisibilityPoints()) {
                        addPoint(POIDetectionPosition.HEAD, visibilityPoint.getAtDistance(),
                                SignalSightPointPointOfInterest.class,
                                (d) -> new SignalSightPointPointOfInterest(signalKnowledge, signal, route, d));
                    }
                }
                // Every signal except the last gets a signal point at its own distance. The last
                // signal's position is covered by the target constraint added in the constructor.
                if (!routeSignal.isLast()) {
                    addPoint(POIDetectionPosition.HEAD, routeSignal.getDistance(), RouteSignalPointOfInterest.class,
                            (d) -> new RouteSignalPointOfInterest(signalKnowledge, route, d, "Signal " + routeSignal.getSignal()));
                }
            }
        }

        @Override
        public String toString() {
            return microRoute.toString();
        }
    }

}
