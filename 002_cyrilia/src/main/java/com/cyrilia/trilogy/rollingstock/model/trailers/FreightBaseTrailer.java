package com.cyrilia.trilogy.rollingstock.model.trailers;

import com.cyrilia.trilogy.MotionEquations;
import com.cyrilia.trilogy.ValidationResults;

/**
 * Freight base trailer with customizable resistance coefficients.
 *
 */
public class FreightBaseTrailer extends FreightTrailer implements BaseTrailer {

    /**
     * Constructor using the default resistance coefficients.
     *
     * @param length total length of trailer
     * @param weight total weight of trailer plus cagro weight
     */
    public FreightBaseTrailer(final double length, final double weight) {
        super();
        this.length = length;
        this.weight = weight;
        c1 = DEFAULT_C1;
        c2 = DEFAULT_C2;
        c3 = DEFAULT_C3;
        rotatingMassCoefficient = DEFAULT_ROTATING_MASS_CEOFFICIENT;
    }

    /**
     * Constructor allowing to change resistance coefficients.
     *
     * @param length total length of trailer
     * @param weight total weight of trailer plus cargo weight
     */
    public FreightBaseTrailer(double length, double weight,
            double c1, double c2, double c3,
            double rotatingMassCoefficient) {
        super();
        this.length = length;
        this.weight = weight;
        this.c1 = c1;
        this.c2 = c2;
        this.c3 = c3;
        this.rotatingMassCoefficient = rotatingMassCoefficient;
    }

    /**
     * Builds a new instance and leaves this one unchanged; every other field is carried over.
     */
    @Override
    public FreightBaseTrailer overrideLength(final double length) {
        return new FreightBaseTrailer(length, weight, c1, c2, c3, rotatingMassCoefficient);
    }

    @Override
    public FreightBaseTrailer overrideWeight(final double weight) {
        return new FreightBaseTrailer(length, weight, c1, c2, c3, rotatingMassCoefficient);
    }

    @Override
    public double getRollingResistance(double speed) {
        return MotionEquations.freightCarsRollingResistance(weight, speed, c1, c2, c3);
    }

    @Override
    public double getWeight() {
        return weight;
    }

    @Override
    public double getLength() {
        return length;
    }

    public double getC1() {
        return c1;
    }

    public double getC2() {
        return c2;
    }

    public double getC3() {
        return c3;
    }

    @Override
    public double getRotatingMassCoefficient() {
        return rotatingMassCoefficient;
    }

    /**
     * Validates any properties which are supposed to allow other value than
     * default. If default specified there is no need to validate it here.
     *
     * @return true if there is nothing to complain against specified values
     */
    @Override
    public boolean validate(final ValidationResults validationResults) {
        return true;
    }

    @Override
    public String toString() {
        return "Freight trailer (l=" + length + ", w=" + weight +
                ", c1=" + c1 + ", c2=" + c2 + ", c3=" + c3 + ", rot=" + rotatingMassCoefficient + ")";
    }

    private final double length;
    private final double weight;
    private final double c1;
    private final double c2;
    private final double c3;
    private final double rotatingMassCoefficient;

    /**
     * These defaults match the ones in FreightWagon; the two sets must be kept in step by hand.
     */
    public static final double DEFAULT_ROTATING_MASS_CEOFFICIENT = 1.06;
    public static final double DEFAULT_C1 = 80;
    public static final double DEFAULT_C2 = 38;
    public static final double DEFAULT_C3 = 0.00032;

}
