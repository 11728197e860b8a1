/*
 * Passenger trailer defined by length, weight, three resistance coefficients, a rotating mass
 * coefficient and a wind speed. Instances are immutable: each override builds a new trailer and
 * copies all other values. Rolling resistance turns the length into a car count and passes it,
 * with weight, speed, wind speed and the coefficients, to MotionEquations. Tail resistance is
 * computed separately, and StandardRollingResistance adds it only for the first PassengerTrailer
 * in the list.
 */
package com.cyrilia.trilogy.rollingstock.model.trailers;

import com.cyrilia.trilogy.MotionEquations;
import com.cyrilia.trilogy.ValidationResults;

public class PassengerBaseTrailer extends PassengerTrailer implements BaseTrailer {

    /**
     * Uses the default coefficients, rotating mass coefficient and wind speed.
     */
    public PassengerBaseTrailer(final double length, final double weight) {
        super();
        this.length = length;
        this.weight = weight;
        c1 = DEFAULT_C1;
        c2 = DEFAULT_C2;
        c3 = DEFAULT_C3;
        rotatingMassCoefficient = DEFAULT_ROTATING_MASS_CEOFFICIENT;
        windSpeed = DEFAULT_WIND_SPEED;
    }

    /**
     * Takes custom coefficients but keeps the default rotating mass coefficient and wind speed.
     */
    public PassengerBaseTrailer(double length, double weight, double c1, double c2, double c3) {
        super();
        this.length = length;
        this.weight = weight;
        this.c1 = c1;
        this.c2 = c2;
        this.c3 = c3;
        rotatingMassCoefficient = DEFAULT_ROTATING_MASS_CEOFFICIENT;
        windSpeed = DEFAULT_WIND_SPEED;
    }

    public PassengerBaseTrailer(double length, double weight,
            double c1, double c2, double c3,
            double rotatingMassCoefficient, double windSpeed) {
        super();
        this.length = length;
        this.weight = weight;
        this.c1 = c1;
        this.c2 = c2;
        this.c3 = c3;
        this.rotatingMassCoefficient = rotatingMassCoefficient;
        this.windSpeed = windSpeed;
    }

    /**
     * Returns a new trailer that differs only in length; this one stays unchanged.
     */
    @Override
    public BaseTrailer overrideLength(final double length) {
        return new PassengerBaseTrailer(length, weight, c1, c2, c3, rotatingMassCoefficient, windSpeed);
    }

    @Override
    public BaseTrailer overrideWeight(final double weight) {
        return new PassengerBaseTrailer(length, weight, c1, c2, c3, rotatingMassCoefficient, windSpeed);
    }

    @Override
    public double getRollingResistance(final double speed) {
        // The car count is length divided by 21 and is not rounded, so length 105 gives 5 cars and
        // length 30 gives about 1.43.
        final double carNumber = length / 21;
        return MotionEquations.passengerCarsRollingResistance(weight, carNumber, speed, windSpeed, c1, c2, c3);
    }

    @Override
    public double getTailRollingResistance(final double speed) {
        // Uses only the speed, the wind speed and c3; weight and length play no part in the tail
        // term.
        return MotionEquations.passengerTailRollingResistance(speed, windSpeed, c3);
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

    public double getWindSpeed() {
        return windSpeed;
    }

    @Override
    public double getRotatingMassCoefficient() {
        return rotatingMassCoefficient;
    }

    /**
     * Validates any properties which are supposed to allow other value then
     * default. If default specified there is no need to validate it here.
     */
    @Override
    public boolean validate(final ValidationResults validationResults) {
        // Always returns true and adds nothing to the results, whatever values were given.
        return true;
    }

    @Override
    public String toString() {
        return "Passenger trailer (l=" + length + ", w=" + weight +
                ", c1=" + c1 + ", c2=" + c2 + ", c3=" + c3 + ", rot=" + rotatingMassCoefficient +
                ", ws=" + windSpeed + ")";
    }

    private final double length;
    private final double weight;
    private final double c1;
    private final double c2;
    private final double c3;
    private final double rotatingMassCoefficient;
    private final double windSpeed;

    /**
     * Default values used by the shorter constructors, which store them in the instance fields.
     */
    public static final double DEFAULT_ROTATING_MASS_CEOFFICIENT = 1.06;
    public static final double DEFAULT_WIND_SPEED = 4.1666667;
    public static final double DEFAULT_C3 = 0.00696;
    public static final double DEFAULT_C2 = 0.0025;
    public static final double DEFAULT_C1 = 1.9;

}
