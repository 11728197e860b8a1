/*
 * Static formulas for train adhesion, resistance, acceleration and power. Weights are scaled by
 * TON_TO_KN, and where a formula needs km/h, speeds are multiplied by MS_TO_KMH.
 */
package com.cyrilia.trilogy;

public class MotionEquations {
    private static final double TON_TO_KN = 9.81;
    private static final double MS_TO_KMH = 3.6;

    private MotionEquations() {
        throw new IllegalStateException("Utility class");
    }

    public static double maximumAdhesion(double speed, double adhesionFactor, double adhesiveWeight) {
        // At speed 0, mu = 2.1 / 12.2 + 0.161 ≈ 0.333, and it falls as speed rises.
        double mu = (2.1 / (speed + 12.2) + 0.161);
        return (adhesiveWeight * adhesionFactor) * mu * TON_TO_KN;
    }

    public static double engineRollingResistance(double locoWeight, double speed, double windSpeed, double resistanceFactor, double resistanceCoefficient) {
        return (TON_TO_KN * ((resistanceFactor * locoWeight) + resistanceCoefficient * Math.pow((speed + windSpeed) * MS_TO_KMH, 2))) / 1000;
    }

    public static double passengerTailRollingResistance(double speed, double windSpeed, double c3) {
        return (TON_TO_KN * (c3 * 2.7 * Math.pow((speed + windSpeed) * MS_TO_KMH, 2))) / 1000;
    }

    public static double passengerCarsRollingResistance(double totalWeight, double carNumber, double speed, double windSpeed, double c1, double c2, double c3) {
        return (TON_TO_KN * ((c1 * totalWeight) + c2 * speed * MS_TO_KMH * totalWeight + c3 * carNumber * Math.pow((speed + windSpeed) * MS_TO_KMH, 2))) / 1000;
    }

    public static double freightCarsRollingResistance(double totalWeight, double speed, double c1, double c2, double c3) {
        // Unlike the other car formulas, wind speed is not added here, and c2 offsets the km/h
        // speed in the divisor.
        return (TON_TO_KN * totalWeight * (2.2 - (c1 / ((speed * MS_TO_KMH) + c2)) + c3 * Math.pow(speed * MS_TO_KMH, 2))) / 1000;
    }

    public static double trainsetDavisRollingResistance(double totalWeight, double speed, double a, double b, double c) {
        // The Davis variants use speed as given, with no km/h conversion; the four-argument form
        // leaves out the weight factor.
        return TON_TO_KN * totalWeight * (a + b * speed + c * speed * speed);
    }

    public static double trainsetDavisRollingResistance(double speed, double a, double b, double c) {
        return (TON_TO_KN * ((a + b * speed + c * speed * speed)));
    }

    public static double tunnelAdditionalResistance(double speed, double tunnelFactor) {
        return tunnelFactor * speed * speed / 1000;
    }

    public static double gradientResistance(double totalWeight, double gradient) {
        return totalWeight * TON_TO_KN * gradient / 1000;
    }

    public static double curveResistance(double totalWeight, double curveRadius, double c1, double c2) {
        // A negative radius is treated like its magnitude, and a zero radius adds no resistance.
        curveRadius = Math.abs(curveRadius);
        if (curveRadius <= 0) {
            return 0;
        }
        // When the radius exceeds c2 by less than 1, the divisor would be below 1 or negative, so
        // the factor is capped at c1. For example, c2 = 50 and radius 300 give c1 / 250 times the
        // weight.
        if (curveRadius - c2 < 1) {
            return c1 * totalWeight;
        }
        return (c1 / (curveRadius - c2)) * totalWeight;
    }
    
    public static double accelerationResistance(double totalWeight, double acceleration, double massFactor) {
        return acceleration * (totalWeight * massFactor);
    }
    
    public static double inverseAccelerationResistance(double totalWeight, double accelerationResistance, double massFactor) {        
        // Undoes accelerationResistance, turning a force back into the acceleration it would
        // produce.
        return accelerationResistance / (totalWeight * massFactor);
    }
    
    public static double bwpDeceleration(double bwp, Double[] c) {
        // c must hold at least two coefficients.
        return -c[0]-c[1]*bwp;
    }
    
    public static double mechanicalPower(double speed, double tractiveEffort) {
        return speed*tractiveEffort;
    }

    public static double startAdditionalResistance(double speed, Integer initialResistance, Integer initialResistanceSpeedThreshold) {
        if (initialResistance == null || initialResistanceSpeedThreshold == null) {
            return 0;
        }
        // Both limits must be set. With threshold 5, a speed of 1 m/s (3.6 km/h) gives
        // initialResistance, while 2 m/s (7.2 km/h) gives 0.
        return speed * MS_TO_KMH < initialResistanceSpeedThreshold ? initialResistance : 0;
    }

}
