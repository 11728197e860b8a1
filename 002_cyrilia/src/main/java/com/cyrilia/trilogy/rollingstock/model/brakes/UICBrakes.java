package com.cyrilia.trilogy.rollingstock.model.brakes;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.regulations.braking.Brakes;

/**
 * C1: first brake coefficient
 * C2: second brake coefficient
 * BWP: braked weight percentage
 *
 * a = - (C1 + C2 * BWP)
 */
public class UICBrakes implements Brakes, BrakedWeightPercentageBasedBrakes {

    /**
     * First brake coefficient
     */
    private double c1;

    /**
     * Second brake coefficient
     */
    private double c2;

    /**
     * Braked weight percentage
     */
    private double bwp;

    /**
     * Creates a UIC brakes model with the given BWP and the default C1 and C2 values:
     * C1 = 0,069
     * C2 = 0,006
     *
     * @param bwp the braked weight percentage
     */
    public UICBrakes(double bwp) {
        // Defaults are applied after bwp; validate rejects a non-positive bwp, c1 or c2.
        this.bwp = bwp;
        c1 = 0.069;
        c2 = 0.006;
    }

    public UICBrakes(double bwp, double c1, double c2) {
        this.c1 = c1;
        this.c2 = c2;
        this.bwp = bwp;
    }

    @Override
    public double getBWP() {
        return bwp;
    }

    public double getC1() {
        return c1;
    }

    public double getC2() {
        return c2;
    }

    @Override
    public double getDeceleration(double speed, double performance) {
        // Linear in bwp: defaults with bwp 100 give -(0.069 + 0.6) = -0.669 before scaling by
        // performance.
        return (-c1 - c2 * bwp) * performance;
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        boolean valid = true;
        // Each failed check is reported, so all problems are listed at once.
        if (bwp <= 0d) {
            validationResults.add("BWP must be positive");
            valid = false;
        }
        if (c1 <= 0d) {
            validationResults.add("C1 must be positive");
            valid = false;
        }
        if (c2 <= 0d) {
            validationResults.add("C2 must be positive");
            valid = false;
        }
        return valid;
    }
}
