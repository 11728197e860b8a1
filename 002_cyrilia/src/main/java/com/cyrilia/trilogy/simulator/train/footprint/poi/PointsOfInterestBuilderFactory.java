package com.cyrilia.trilogy.simulator.train.footprint.poi;

/**
 * Factory of {@link PointsOfInterestBuilder}.
 */
public interface PointsOfInterestBuilderFactory {
    /**
     * Create a point of interest handler builder
     * @return                  the created point of interest handler builder
     */
    PointsOfInterestBuilder create();
}
