/*
 * Represents a passenger trailer made of a number of identical PassengerWagon instances. Weights,
 * length and rolling resistance scale with the count, while tail resistance and the rotating mass
 * coefficient come from the single wagon unscaled. Unlike FreightDetailedTrailer, the constructor
 * checks neither argument. The count is checked only in validate, which reports a non-positive
 * count both in the results and in its return value.
 */
package com.cyrilia.trilogy.rollingstock.model.trailers;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.rollingstock.TrainsetPart;

public class PassengerDetailedTrailer extends PassengerTrailer implements Wagoned {

    /**
     * A null wagon is stored as given, and any later call that uses the wagon would throw
     * NullPointerException.
     */
    public PassengerDetailedTrailer(final int numberOfWagons, final PassengerWagon wagon) {
        this.wagon = wagon;
        this.numberOfWagons = numberOfWagons;
    }

    @Override
    public boolean isNetWeightOverridable() {
        return wagon.isNetWeightOverridable();
    }

    @Override
    public TrainsetPart overrideNetWeightFraction(final double netWeightFractionOverride) {
        // The wagon builds an overridden copy, and the count is carried over into a new trailer.
        return new PassengerDetailedTrailer(numberOfWagons, wagon.override(netWeightFractionOverride));
    }

    @Override
    public double getRollingResistance(final double speed) {
        // The wagon gets the count and computes the resistance for the whole group.
        return wagon.getRollingResistance(speed, numberOfWagons);
    }

    @Override
    public double getTailRollingResistance(final double speed) {
        // Not multiplied by the count: the tail term belongs to one wagon, the last one in the
        // group.
        return wagon.getTailRollingResistance(speed);
    }

    @Override
    public double getWeight() {
        // Per-wagon weight times the count; for example, 40 per wagon times 5 wagons gives 200.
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
        return wagon.getLength() * numberOfWagons;
    }

    @Override
    public double getRotatingMassCoefficient() {
        return wagon.getRotatingMassCoefficient();
    }

    @Override
    public Wagon getWagon() {
        return wagon;
    }

    @Override
    public int getNumberOfWagons() {
        return numberOfWagons;
    }

    @Override
    public boolean validate(final ValidationResults validationResults) {
        // A count of zero or less is recorded here, and the wagon is still validated afterwards so
        // that all messages are collected.
        if (numberOfWagons <= 0) {
            validationResults.add("Number of wagons must be positive.");
        }
        // The count error is added to the results, and the wagon is always validated as well.
        return wagon.validate(validationResults) && numberOfWagons > 0;
    }

    private final PassengerWagon wagon;
    private final int numberOfWagons;
}
