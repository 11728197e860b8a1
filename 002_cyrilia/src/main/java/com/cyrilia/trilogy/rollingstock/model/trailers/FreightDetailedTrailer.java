/*
 * Represents a freight trailer made of a number of identical FreightWagon instances. Weight, gross
 * weight, tare weight, length and rolling resistance all scale with the count, while the rotating
 * mass coefficient comes straight from the single wagon. Instances are immutable: a net weight
 * override builds a new trailer around an overridden wagon and keeps the same count.
 */
package com.cyrilia.trilogy.rollingstock.model.trailers;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.rollingstock.TrainsetPart;

public class FreightDetailedTrailer extends FreightTrailer implements Wagoned {

    public FreightDetailedTrailer(final int numberOfWagons, final FreightWagon wagon) {
        super();
        // Guava's checkArgument throws IllegalArgumentException, so a count of zero or less, or a
        // null wagon, never produces an instance.
        Preconditions.checkArgument(numberOfWagons >= 1, "numberOfWagons must be greater than or equal to 1");
        Preconditions.checkArgument(wagon != null, "wagon must be non-null");
        this.wagon = wagon;
        this.numberOfWagons = numberOfWagons;
    }

    @Override
    public boolean isNetWeightOverridable() {
        return wagon.isNetWeightOverridable();
    }

    @Override
    public TrainsetPart overrideNetWeightFraction(final double netWeightFractionOverride) {
        // The wagon produces an overridden copy, and the count is carried over unchanged into the
        // new trailer.
        return new FreightDetailedTrailer(numberOfWagons, wagon.override(netWeightFractionOverride));
    }

    @Override
    public double getRollingResistance(double speed) {
        // The wagon receives the count and computes resistance for the whole group; the trailer
        // does not multiply a per-wagon value itself.
        return wagon.getRollingResistance(speed, numberOfWagons);
    }

    @Override
    public double getWeight() {
        // Per-wagon weight times the count; for example, 30 per wagon times 4 wagons gives 120.
        return wagon.getWeight() * numberOfWagons;
    }

    @Override
    public double getGrossWeight() {
        return wagon.getGrossWeight() * numberOfWagons;
    }

    @Override
    public double getTareWeight() {
        return wagon.getTareWeight() * numberOfWagons;
    }

    @Override
    public double getLength() {
        // Total length is the wagon length times the count, with no allowance for gaps between
        // wagons.
        return wagon.getLength() * numberOfWagons;
    }

    @Override
    public double getRotatingMassCoefficient() {
        return wagon.getRotatingMassCoefficient();
    }

    @Override
    public boolean validate(final ValidationResults validationResults) {
        if (numberOfWagons <= 0) {
            validationResults.add("Number of wagons must be positive.");
        }
        // Any count message has already been added to the results, but the returned boolean comes
        // from the wagon's own validation.
        return wagon.validate(validationResults);
    }

    @Override
    public int getNumberOfWagons() {
        return numberOfWagons;
    }

    @Override
    public Wagon getWagon() {
        return wagon;
    }

    private final FreightWagon wagon;
    private final int numberOfWagons;
}
