/*
 * Adds a fixed starting resistance only below a speed threshold. With a threshold of 5, speed 3
 * returns the stored value, while speed 5 or more returns 0 because the comparison is strictly
 * less-than.
 */
package com.cyrilia.trilogy.rollingstock.model.motionresistance;

public class InitialResistance {

    public InitialResistance(final double initialResistance, final double speedThreshold) {
        this.initialResistance = initialResistance;
        this.speedThreshold = speedThreshold;
    }

    public double getInitialResistance(final double speed) {
        if (speed < speedThreshold) {
            return initialResistance;
        }
        return 0;
    }

    public double getResistance() {
        return initialResistance;
    }

    public double getThreshold() {
        return speedThreshold;
    }

    private final double initialResistance;
    private final double speedThreshold;
}
