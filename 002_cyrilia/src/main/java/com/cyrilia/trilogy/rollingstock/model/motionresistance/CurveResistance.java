/*
 * Holds the two coefficients of the curve-resistance formula and passes them, with a weight and a
 * curve radius, to MotionEquations.curveResistance. The no-argument constructor uses the defaults
 * 6.3 and 55, and the fields are final, so each instance keeps the coefficients it was built with.
 */
package com.cyrilia.trilogy.rollingstock.model.motionresistance;

import com.cyrilia.trilogy.MotionEquations;

/**
 * Encaspulates special resistance curves coefficient.
 * They produce more resistance when train is in curve.
 */
public class CurveResistance {

    public CurveResistance() {
        c1 = DEFAULT_C1;
        c2 = DEFAULT_C2;
    }

    public CurveResistance(final double c1, final double c2) {
        this.c1 = c1;
        this.c2 = c2;
    }

    public double getCurveResistance(final double weight, final double radius) {
        return MotionEquations.curveResistance(weight, radius, c1, c2);
    }

    public double getC1() {
        return c1;
    }

    public double getC2() {
        return c2;
    }

    public static final double DEFAULT_C1 = 6.3;
    public static final double DEFAULT_C2 = 55;

    private final double c1;
    private final double c2;
}
