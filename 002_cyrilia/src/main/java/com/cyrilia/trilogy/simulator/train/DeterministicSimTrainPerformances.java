/*
 * Train performances with fixed values: a minimum of 1 at constant speed, no brake release time, a
 * zero gradient threshold, and three factors that stay the same after construction.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.performances.Performances;

public class DeterministicSimTrainPerformances implements SimTrainPerformances {

    private final double cruising;
    private final double braking;
    private final double acceleration;
    
    public DeterministicSimTrainPerformances(Performances performances) {
        // Factors from Performances are capped at 1, so a value such as 1.2 becomes 1. The
        // three-value constructor stores its inputs without a cap.
        cruising = Math.min(1., performances.getCruising());
        braking = Math.min(1., performances.getBraking());
        acceleration = Math.min(1., performances.getAcceleration());
    }
    
    public DeterministicSimTrainPerformances(double cruising, double braking, double acceleration) {
        this.cruising = cruising;
        this.braking = braking;
        this.acceleration = acceleration;
    }

    @Override
    public double getMinTimeAtConstantSpeed() {
        return 1.;
    }

    @Override
    public double getBrakeReleaseTime() {
        return 0.;
    }

    @Override
    public double getBrakeReleaseTimeGradientThreshold() {
        return 0.;
    }

    @Override
    public double getCruising() {
        return cruising;
    }

    @Override
    public double getBraking() {
        return braking;
    }

    @Override
    public double getAcceleration() {
        return acceleration;
    }

    /**
     * The values are final and never change, so listeners are not stored.
     */
    @Override
    public void addChangeListener(SimTrainPerformancesChangeListener l) {
    }

    @Override
    public void removeChangeListener(SimTrainPerformancesChangeListener l) {
    }

}
