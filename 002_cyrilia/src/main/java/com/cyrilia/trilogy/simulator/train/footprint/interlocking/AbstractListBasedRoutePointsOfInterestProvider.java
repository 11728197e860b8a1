/*
 * Holds points of interest along one route, each placed at a distance from the route start and
 * detected either by the train's head or by its tail. Subclasses register points with addPoint.
 * getPointsOfInterestBetween scans the whole list, keeps the points the detecting end crossed
 * during a move, and builds each one through its stored factory at a distance relative to the
 * move. firstKey and lastKey start at 0 and the route length and widen to cover any point
 * registered outside that span.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.poi.FixedPointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NoPointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Trivial list based implementation.
 */
public class AbstractListBasedRoutePointsOfInterestProvider
        implements RoutePointsOfInterestProvider {
    
    protected final SimRoute route;
    protected final SimEntityFactory simEntityFactory;
    private final List<RoutePointOfInterest> pois = new ArrayList<>(32);
    private double firstKey;
    private double lastKey;
    
    public AbstractListBasedRoutePointsOfInterestProvider(SimRoute route, SimEntityFactory simEntityFactory) {
        this.route = route;
        this.simEntityFactory = simEntityFactory;
        lastKey = route.getLength();
        firstKey = 0.0;
    }

    @Override
    public SimRoute getRoute() {
        return route;
    }
    
    public double getFirstKey() {
        return firstKey;
    }

    public double getLastKey() {
        return lastKey;
    }
    
    /**
     * Stores one registered point. matches decides whether a move crossed it, and create builds
     * the PointOfInterest.
     */
    private static class RoutePointOfInterest<T extends PointOfInterest> {
        private final POIDetectionPosition detectionPosition;
        private final double distanceFromRouteStart;
        private final Class<T> poiClass;
        private final Function<Double, T> factory;
        
        public RoutePointOfInterest(POIDetectionPosition detectionPosition, double distanceFromRouteStart, 
                Class<T> poiClass, Function<Double, T> factory) {
            
            this.detectionPosition = detectionPosition;
            this.distanceFromRouteStart = distanceFromRouteStart;
            this.poiClass = poiClass;
            this.factory = factory;
        }

        /**
         * Uses the half-open range from inclusive to exclusive. For tail detection the range
         * shifts back by the train length. Example: length 100, move 250 to 300, so the tail
         * covers 180 ≤ d < 200 and a tail point at 180 matches.
         */
        public boolean matches(double fromRouteDistance,
                double toRouteDistance, double trainsetLength) {
            
            if (detectionPosition == POIDetectionPosition.HEAD) {
                return 
                    fromRouteDistance <= distanceFromRouteStart && 
                                         distanceFromRouteStart < toRouteDistance;
            } else {
                return 
                    fromRouteDistance - trainsetLength <= distanceFromRouteStart && 
                                                          distanceFromRouteStart < toRouteDistance - trainsetLength;
            }
        }

        /**
         * The factory receives the point's distance minus the offset, plus the train length for
         * tail points. Example: offset 210 gives a head point at 270 → 60 and a tail point at 180
         * with length 100 → 70.
         */
        public T create(double initialPartialDistance, double trainsetLength) {
            if (detectionPosition == POIDetectionPosition.HEAD) {
                return factory.apply(
                        distanceFromRouteStart - initialPartialDistance);
            } else {
                return factory.apply(
                        distanceFromRouteStart - initialPartialDistance + trainsetLength);
            }
        }
    }
    
    protected final <T extends PointOfInterest> void addPoint(
            POIDetectionPosition detectionPosition, double distanceFromRouteStart,
            Class<T> poiClass, Function<Double, T> f) {

        // The keys only ever widen, so they span the route and every registered point.
        firstKey = Math.min(firstKey, distanceFromRouteStart);
        lastKey = Math.max(lastKey, distanceFromRouteStart);
        pois.add(new RoutePointOfInterest(detectionPosition, distanceFromRouteStart, poiClass, f));
    }
    
    @Override
    public PointsOfInterest getPointsOfInterestBetween(
            double fromRouteDistance, double toRouteDistance, 
            double trainsetLength, double initialPartialDistance) {
        
        // The list is created lazily, so moves that cross nothing allocate no list.
        List<PointOfInterest> poisBetween = null;
        for (RoutePointOfInterest routePoi : pois) {
            if (routePoi.matches(fromRouteDistance, toRouteDistance, trainsetLength)) {

                // The offset passed is fromRouteDistance minus initialPartialDistance. Example:
                // from 250 and initialPartialDistance 40 give 210.
                PointOfInterest poi = routePoi.create(
                        -initialPartialDistance + fromRouteDistance, trainsetLength);
                
                if (poisBetween == null) {
                    poisBetween = new ArrayList<>(pois.size());
                }
                poisBetween.add(poi);
            }
        }
    
        // Returns the shared empty instance when nothing matched, otherwise the matches in
        // registration order.
        return poisBetween == null ?
                NoPointsOfInterest.getInstance() :
                new FixedPointsOfInterest(poisBetween);
        
    }
}
