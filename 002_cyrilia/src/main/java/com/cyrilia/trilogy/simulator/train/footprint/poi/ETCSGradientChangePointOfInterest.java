/*
 * A point of interest at a partial distance that carries the gradient value in effect from there,
 * and shows that value in its description.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

public class ETCSGradientChangePointOfInterest extends AbstractPartialDistancePointOfInterest {
    private final double newGradient;

    public ETCSGradientChangePointOfInterest(double offset, double newGradient) {
        super(offset, "ETCS Gradient changed to " + newGradient);
        this.newGradient = newGradient;
    }

    public double getNewGradient() {
        return newGradient;
    }
}
