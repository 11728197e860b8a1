/*
 * Represents a trailer known only by its length, weight and rotating mass coefficient, all fixed
 * at construction. The override methods return new instances with one value replaced. Rolling
 * resistance is not available from this class, so callers must obtain it some other way.
 */
package com.cyrilia.trilogy.rollingstock.model.trailers;

import com.cyrilia.trilogy.ValidationResults;

public class UnknownTrailer extends Trailer implements BaseTrailer {

    private final double length;
    private final double weight;
    private final double rotatingMassCoefficient;

    /**
     * Uses the same default rotating mass coefficient as Wagon, 1.06.
     */
    public UnknownTrailer(double length, double trailerWeight) {
        this.length = length;
        this.weight = trailerWeight;
        this.rotatingMassCoefficient = Wagon.DEFAULT_ROTATING_MASS_COEFFICIENT;
    }

    public UnknownTrailer(double length, double trailerWeight, double rotatingMassCoefficient) {
        this.length = length;
        this.weight = trailerWeight;
        this.rotatingMassCoefficient = rotatingMassCoefficient;
    }

    @Override
    public BaseTrailer overrideLength(double length) {
        return new UnknownTrailer(length, weight, rotatingMassCoefficient);
    }

    @Override
    public BaseTrailer overrideWeight(double weight) {
        return new UnknownTrailer(length, weight, rotatingMassCoefficient);
    }

    @Override
    public double getWeight() {
        return weight;
    }

    @Override
    public double getLength() {
        return length;
    }

    @Override
    public double getRotatingMassCoefficient() {
        return rotatingMassCoefficient;
    }

    @Override
    public double getRollingResistance(double speed) {
        // Always throws. As the message says, this trailer's resistance has to come from Davis'
        // formulas outside this class.
        throw new UnsupportedOperationException("UnknownTrailer requires Davis' formulas!");
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        // Nothing is checked: no rule on length or weight is applied and no message is added.
        return true;
    }    
    
    @Override
    public boolean isFreight() {
        return false;
    }
}
