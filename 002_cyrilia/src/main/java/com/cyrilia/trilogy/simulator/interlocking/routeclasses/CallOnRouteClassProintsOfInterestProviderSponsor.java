/*
 * Supplies points-of-interest providers for call-on route classes and tells the caller, through
 * isSupported, which routes it handles. The provider reuses the standard route provider, adds a
 * halt position at the first edge of the route that is not free, and replaces how signal sight and
 * signal points are added. Every point is placed at a distance along the route and detected at the
 * train head.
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

public class CallOnRouteClassProintsOfInterestProviderSponsor implements RouteProintsOfInterestProviderSponsor {
	@Override
	public boolean isSupported(SimRoute route) {
		// Only call-on route instances qualify, which makes the casts in createProviderFor valid
		// for any route that passed this check.
		return route instanceof CallOnSimRouteClass;
	}
	
	@Override
	public RoutePointsOfInterestProvider createProviderFor(SimRoute route, SimTrain train, Lookup context) {
		// The anonymous subclass extends the standard provider; its initializer runs after the
		// superclass constructor has finished.
		return new StandardRoutePointsOfInterestProviderFactory.StandardRoutePointsOfInterestProvider(route, ((AbstractSimRoute) route).getMicroRoute(), train, context.lookup(SimEntityFactory.class)) {
			/*
			 * Adds a halt position at the start of the first non-free edge along the route.
			 */
			{
				CallOnSimRouteClass callOnSimRouteClass = (CallOnSimRouteClass) route;
				SimEntityFactory factory = context.lookup(SimEntityFactory.class);
				MicroRoute callOnMicroRoute = callOnSimRouteClass.getMicroRoute();
				// Running distance in route units from the route start to the start of the edge
				// being checked.
				int distance = 0;
				MacroStationTrack ocp = callOnMicroRoute.getMacroStationTrack();
				// Example: edges of length 100 and 250 that are free, followed by an occupied
				// third edge, place the halt at 350. An occupied first edge places it at 0. If
				// every edge is free, no halt point is added.
				for (Edge routeEdge : callOnMicroRoute.getRouteEdges()) {
					SimEdge simEdge = factory.createEntityFor(routeEdge, SimEdge.class);
					if (!simEdge.isFree()) {
						// The halt is labelled with the route's station track; the break keeps it
						// to the first non-free edge only.
						addPoint(POIDetectionPosition.HEAD, distance, HaltPositionPointOfInterest.class, d -> new HaltPositionPointOfInterest(ocp, d, "Join position at " + ocp));
						break;
					}
					
					distance += routeEdge.getLength();
				}
			}

			@Override
			protected void addSignals() {
				// Replaces the standard signal handling, so only the points added here exist for
				// signals along a call-on route.
				for (RouteSignal routeSignal : microRoute.getAllRouteSignals()) {
					SimSignal signal = simEntityFactory.createEntityFor(routeSignal.getSignal(), SimSignal.class);
					// The entity is created before this check even for signals that are then
					// skipped.
					if (routeSignal.isRepeater() || routeSignal.isStarter()) {
						// Repeater and starter signals are not added here
						continue;
					}
					// The last signal gets end-of-track knowledge; every other signal gets
					// knowledge from the entity factory.
					SimSignalKnowledge signalKnowledge = routeSignal.isLast() ? new EndOfTrackSignalKnowledge(signal) : simEntityFactory.createEntityFor(signal, SimSignalKnowledge.class);
					
					// Sight zones and sight points are not added for the first signal of the
					// route.
					if (!routeSignal.isFirst()) {
						for (MicroRoute.RouteSignalVisibilityInterval visibilityInterval : routeSignal.getVisibilityIntervals()) {
							// A visibility interval flagged as starter needs the signal's station;
							// without one, route setup fails with a SimulationException.
							if (visibilityInterval.isStarter()) {
								MacroStation signalOcp = routeSignal.getSignal().getMacroStation();
								if (signalOcp != null) {
									addPoint(POIDetectionPosition.HEAD, visibilityInterval.getFromDistance(), StarterSignalSightZoneStartPointOfInterest.class,
											d -> new StarterSignalSightZoneStartPointOfInterest(signalKnowledge, signal, route, signalOcp, d));
									addPoint(POIDetectionPosition.HEAD, visibilityInterval.getToDistance(), StarterSignalSightZoneEndPointOfInterest.class,
											d -> new StarterSignalSightZoneEndPointOfInterest(signalKnowledge, signal, route, signalOcp, d));
								} else {
									// A starter signal without a station is invalid
									throw new SimulationException("Invalid starter signal along route " + route);
								}
							} else {
								// Ordinary intervals add a sight zone start at the from distance
								// and a sight zone end at the to distance.
								addPoint(POIDetectionPosition.HEAD, visibilityInterval.getFromDistance(), SignalSightZoneStartPointOfInterest.class,
										d -> new SignalSightZoneStartPointOfInterest(signalKnowledge, signal, route, d));
								addPoint(POIDetectionPosition.HEAD, visibilityInterval.getToDistance(), SignalSightZoneEndPointOfInterest.class,
										d -> new SignalSightZoneEndPointOfInterest(signalKnowledge, signal, route, d));
							}
						}
						
						// Single visibility points add one sight point each, whatever kind the
						// interval is.
						for (MicroRoute.RouteSignalVisibilityPoint visibilityPoint : routeSignal.getVisibilityPoints()) {
							addPoint(POIDetectionPosition.HEAD, visibilityPoint.getAtDistance(), SignalSightPointPointOfInterest.class,
									d -> new SignalSightPointPointOfInterest(signalKnowledge, signal, route, d));
						}
					}
					
					// The last signal gets no signal point, only its knowledge and sight points.
					if (!routeSignal.isLast()) {
						addPoint(POIDetectionPosition.HEAD, routeSignal.getDistance(), RouteSignalPointOfInterest.class,
								d -> new RouteSignalPointOfInterest(signalKnowledge, route, d, "Signal " + routeSignal.getSignal()));
					}
				}
			}
		};
	}
}
