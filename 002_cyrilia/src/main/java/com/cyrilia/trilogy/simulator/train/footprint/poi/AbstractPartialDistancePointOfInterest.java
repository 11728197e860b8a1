package com.cyrilia.trilogy.simulator.train.footprint.poi;

/**
 * Point of interest at a fixed partial distance, with a description shown by toString.
 */
public abstract class AbstractPartialDistancePointOfInterest implements PointOfInterest {
    /**
     * Protected so subclasses can read it directly.
     */
    protected final double partialDistance;
    private final String description;

    protected AbstractPartialDistancePointOfInterest(double partialDistance, String description) {
        this.partialDistance = partialDistance;
        this.description = description;
    }

    @Override
    public double getPartialDistance() {
        return partialDistance;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Returns the description as is, so a null description makes toString return null.
        return description;
    }
}
