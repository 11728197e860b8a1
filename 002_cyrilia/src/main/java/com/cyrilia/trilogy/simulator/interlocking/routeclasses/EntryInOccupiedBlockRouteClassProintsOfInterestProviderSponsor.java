/*
 * Supplies points of interest for routes of the entry-in-occupied-block class. It reuses the
 * standard provider, but while it is being built it walks the route's edges and adds a halt point
 * where the first edge that is not free begins. It also overrides addSignals. Repeater and starter
 * route signals are skipped there, the last signal gets end-of-track knowledge, and sight zones,
 * sight points and signal passage points are added at their route distances, all detected at the
 * train head. The casts in createProviderFor rely on isSupported having accepted the route.
 */
package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.RouteSignal;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.simulator.SimulationException;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimEdge;
import com.cyrilia.trilogy.simulator.interlocking.AbstractSimRoute;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.EndOfTrackSignalKnowledge;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RoutePointsOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RouteProintsOfInterestProviderSponsor;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RouteSignalPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.SignalSightPointPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.SignalSightZoneEndPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.SignalSightZoneStartPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.SimSignalKnowledge;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.StandardRoutePointsOfInterestProviderFactory;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.StarterSignalSightZoneEndPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.StarterSignalSightZoneStartPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.HaltPositionPointOfInterest;

import org.openide.util.Lookup;

public class EntryInOccupiedBlockRouteClassProintsOfInterestProviderSponsor
        implements RouteProintsOfInterestProviderSponsor {

    @Override
    public boolean isSupported(SimRoute route) {
        // Only routes of this class are accepted, which is what lets createProviderFor cast the
        // route without checking.
        return route instanceof EntryInOccupiedBlockSimRouteClass;
    }

    @Override
    public RoutePointsOfInterestProvider createProviderFor(SimRoute route, SimTrain train, Lookup context) {
        return new StandardRoutePointsOfInterestProviderFactory.StandardRoutePointsOfInterestProvider(
                route, ((AbstractSimRoute) route).getMicroRoute(), train,
                context.lookup(SimEntityFactory.class)) {
            {
                // this.route is the route that was handed to the superclass constructor.
                EntryInOccupiedBlockSimRouteClass entryInOccupiedBlockSimRouteClass =
                        (EntryInOccupiedBlockSimRouteClass) this.route;
                SimEntityFactory factory = context.lookup(SimEntityFactory.class);
                // distance adds up edge lengths from the route start. For example, with edges of
                // 120 and 80 and the third edge occupied, the halt point is added at 200.
                int distance = 0;
                final MicroRoute entryMicroRoute = entryInOccupiedBlockSimRouteClass.getMicroRoute();
                MacroStationTrack ocp = entryMicroRoute.getMacroStationTrack();
                // halt the train where the first occupied edge of the route begins
                for (Edge routeEdge : entryMicroRoute.getRouteEdges()) {
                    SimEdge simEdge = factory.createEntityFor(routeEdge, SimEdge.class);
                    // If every edge is free, no halt point is added and the loop runs to the end.
                    if (!simEdge.isFree()) {
                        addPoint(POIDetectionPosition.HEAD, distance,
                                 HaltPositionPointOfInterest.class,
                                 d -> new HaltPositionPointOfInterest(ocp, d, "Join position at " + ocp));
                        // Only the first occupied edge counts, so the loop stops after one halt
                        // point.
                        break;
                    }
                    distance += routeEdge.getLength();
                }
            }

            @Override
            protected void addSignals() {
                // microRoute and simEntityFactory are inherited from the standard provider.
                for (RouteSignal routeSignal : microRoute.getAllRouteSignals()) {
                    SimSignal signal = simEntityFactory.createEntityFor(routeSignal.getSignal(), SimSignal.class);
                    // Repeater and starter route signals get no points from this override,
                    // although their SimSignal has already been created.
                    if (routeSignal.isRepeater() || routeSignal.isStarter()) continue;
                    // The last signal is wrapped in EndOfTrackSignalKnowledge, while every other
                    // signal uses the knowledge the entity factory creates for it.
                    SimSignalKnowledge signalKnowledge = routeSignal.isLast() ?
                            new EndOfTrackSignalKnowledge(signal) :
                            simEntityFactory.createEntityFor(signal, SimSignalKnowledge.class);
                    // The first signal gets no sight zones or sight points, only a passage point,
                    // and that only when it is not also the last signal.
                    if (!routeSignal.isFirst()) {
                        for (MicroRoute.RouteSignalVisibilityInterval visibilityInterval : routeSignal.getVisibilityIntervals()) {
                            // Starter sight zones need the station of the signal. A starter
                            // interval on a signal without a station aborts building the provider
                            // with SimulationException.
                            if (visibilityInterval.isStarter()) {
                                MacroStation signalOcp = routeSignal.getSignal().getMacroStation();
                                if (signalOcp != null) {
                                    addPoint(POIDetectionPosition.HEAD, visibilityInterval.getFromDistance(),
                                             StarterSignalSightZoneStartPointOfInterest.class,
                                             d -> new StarterSignalSightZoneStartPointOfInterest(signalKnowledge, signal,
                                                                                                 route, signalOcp, d));
                                    addPoint(POIDetectionPosition.HEAD, visibilityInterval.getToDistance(),
                                             StarterSignalSightZoneEndPointOfInterest.class,
                                             d -> new StarterSignalSightZoneEndPointOfInterest(signalKnowledge, signal,
                                                                                               route, signalOcp, d));
                                } else {
                                    throw new SimulationException("Invalid starter signal along route " + route);
                                }
                            } else {
                                // A non-starter interval becomes a start point at fromDistance and
                                // an end point at toDistance.
                                addPoint(POIDetectionPosition.HEAD, visibilityInterval.getFromDistance(),
                                         SignalSightZoneStartPointOfInterest.class,
                                         d -> new SignalSightZoneStartPointOfInterest(signalKnowledge, signal,
                                                                                      route, d));
                                addPoint(POIDetectionPosition.HEAD, visibilityInterval.getToDistance(),
                                         SignalSightZoneEndPointOfInterest.class,
                                         d -> new SignalSightZoneEndPointOfInterest(signalKnowledge, signal,
                                                                                    route, d));
                            }
                        }
                        // Single visibility points add one sight point each, at their own
                        // distance.
                        for (MicroRoute.RouteSignalVisibilityPoint visibilityPoint : routeSignal.getVisibilityPoints()) {
                            addPoint(POIDetectionPosition.HEAD, visibilityPoint.getAtDistance(),
                                     SignalSightPointPointOfInterest.class,
                                     d -> new SignalSightPointPointOfInterest(signalKnowledge, signal, route, d));
                        }
                    }
                    // The last signal gets no passage point. Every other kept signal gets one at
                    // the signal's distance along the route.
                    if (!routeSignal.isLast()) {
                        addPoint(POIDetectionPosition.HEAD, routeSignal.getDistance(),
                                 RouteSignalPointOfInterest.class,
                                 d -> new RouteSignalPointOfInterest(signalKnowledge, route, d,
                                                                     "Signal " + routeSignal.getSignal()));
                    }
                }
            }
        };
    }

}
