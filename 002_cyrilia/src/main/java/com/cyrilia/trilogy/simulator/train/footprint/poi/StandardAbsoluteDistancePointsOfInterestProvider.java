/*
 * Keeps points of interest keyed by absolute distance in a sorted map and answers range queries
 * over it. register stores a point. getPointsOfInterestBetween returns the points strictly after
 * the start distance and up to and including the end distance, filtered by type when they are
 * read.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.stream.Stream;

public class StandardAbsoluteDistancePointsOfInterestProvider implements AbsoluteDistancePointsOfInterestProvider {
    /**
     * Holds only one point per distance: registering a second point at the same distance replaces
     * the first, as TreeMap.put does.
     */
    private final NavigableMap<Double, PointOfInterest> absoluteDistancePois = new TreeMap<>();

    public void register(double absoluteDistance, PointOfInterest poi) {
        this.absoluteDistancePois.put(absoluteDistance, poi);
    }
    
    @Override
    public PointsOfInterest getPointsOfInterestBetween(double fromAbsoluteDistance, double toAbsoluteDistance, double initialPartialDistance) {
        // The start is exclusive and the end inclusive: with points at 10 and 20, a query from 10
        // to 20 returns only 20. The subMap is a live view, so later registrations inside the
        // range appear in the returned result. A start greater than the end makes TreeMap throw
        // IllegalArgumentException.
        NavigableMap<Double, PointOfInterest> absoluteDistancePoisInRange = this.absoluteDistancePois.subMap(fromAbsoluteDistance, false, toAbsoluteDistance, true);
        if (absoluteDistancePoisInRange.isEmpty()) {
            // An empty range yields the shared empty result instead of a new object.
            return NoPointsOfInterest.getInstance();
        } else {
            return new AbsoluteDistanceRangePointsOfInterest(absoluteDistancePoisInRange);
        }
    }
    
    private static class AbsoluteDistanceRangePointsOfInterest implements PointsOfInterest {
        private final NavigableMap<Double, PointOfInterest> absoluteDistancePoisInRange;

        public AbsoluteDistanceRangePointsOfInterest(NavigableMap<Double, PointOfInterest> absoluteDistancePoisInRange) {
            this.absoluteDistancePoisInRange = absoluteDistancePoisInRange;
        }

        @Override
        public <T extends PointOfInterest> Stream<T> getPointsOfInterest(Class<T> poiClass) {
            // Filters by runtime type, so asking for an interface returns every stored point that
            // implements it, in ascending distance order.
            return absoluteDistancePoisInRange.values().stream().filter(poiClass::isInstance).map(poiClass::cast);
        }        
    }
}
