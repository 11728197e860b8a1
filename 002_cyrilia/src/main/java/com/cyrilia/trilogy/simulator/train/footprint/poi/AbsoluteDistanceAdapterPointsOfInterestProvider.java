/*
 * Keeps point-of-interest factories keyed by absolute distance along a path and turns those in a
 * queried distance window into points of interest placed by partial distance. Callers register
 * factories first. A query then takes a live view of the sorted map for the window and wraps it.
 * Each factory runs only when the result is streamed, and it receives its distance rebased onto
 * the caller's partial-distance scale.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import java.util.Collection;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Stream;

public class AbsoluteDistanceAdapterPointsOfInterestProvider implements AbsoluteDistancePointsOfInterestProvider {

    private final NavigableMap<Double, Function<Double, PointOfInterest>> partialDistancePois;

    public AbsoluteDistanceAdapterPointsOfInterestProvider() {
        this.partialDistancePois = new TreeMap<>();
    }

    public void registerPointOfInterest(double absoluteDistance, Function<Double, PointOfInterest> poiFactory) {
        // Each clash moves the key up by 0.01 until a free key is found, so a factory at 100.0
        // when 100.0 and 100.01 are taken lands at 100.02 and is reported slightly further along.
        while (partialDistancePois.containsKey(absoluteDistance)) {
            absoluteDistance += 0.01; // shift slightly so POIs at the same distance are not overwritten
        }
        this.partialDistancePois.put(absoluteDistance, poiFactory);
    }

    @Override
    public PointsOfInterest getPointsOfInterestBetween(double fromAbsoluteDistance, double toAbsoluteDistance, double initialPartialDistance) {
        // The lower bound is excluded and the upper bound included, so consecutive windows 0–500
        // then 500–900 report a factory at 500 only once.
        NavigableMap<Double, Function<Double, PointOfInterest>> partialDistancePoisInRange = partialDistancePois.subMap(fromAbsoluteDistance, false, toAbsoluteDistance, true);
        if (partialDistancePoisInRange.isEmpty()) {
            return NoPointsOfInterest.getInstance();
        } else {
            // The base passed on is from minus initialPartialDistance. With from 1000 and initial
            // 30 the base is 970, so a factory keyed at 1100 later receives 130.
            return new PartialDistanceRangePointsOfInterest(partialDistancePoisInRange.entrySet(), fromAbsoluteDistance - initialPartialDistance);
        }
    }

    private static class PartialDistanceRangePointsOfInterest implements PointsOfInterest {
        private final Collection<Map.Entry<Double, Function<Double, PointOfInterest>>> partialDistancePoisInRange;
        private final double initialAbsoluteDistance;

        public PartialDistanceRangePointsOfInterest(Collection<Map.Entry<Double, Function<Double, PointOfInterest>>> partialDistancePoisInRange, double initialAbsoluteDistance) {
            this.partialDistancePoisInRange = partialDistancePoisInRange;
            this.initialAbsoluteDistance = initialAbsoluteDistance;
        }

        @Override
        public <T extends PointOfInterest> Stream<T> getPointsOfInterest(Class<T> poiClass) {
            // Factories are applied on every call, so each stream builds fresh points of interest,
            // and results that are not of poiClass are dropped.
            return partialDistancePoisInRange.stream()
                    .map((entry) -> entry.getValue().apply(entry.getKey() - initialAbsoluteDistance))
                    .filter(poiClass::isInstance)
                    .map(poiClass::cast);
        }
    }
}
