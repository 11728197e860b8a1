/*
 * Marks the start of a speed restriction. As a Constraint, it requires a queried train state to
 * respect the restricted speed scaled by the train's cruising factor. The speed is fixed when the
 * point is built, and the caller supplies the description text.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.micro.model.items.signals.SpeedRestrictionStartSignal;
import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;

public class SpeedRestrictionStartSignalPointOfInterest extends AbstractPartialDistancePointOfInterest implements Constraint {
    private final SpeedRestrictionStartSignal signal;
    private final double speed;

    public SpeedRestrictionStartSignalPointOfInterest(double partialDistance, SpeedRestrictionStartSignal signal, double speed, String description) {
        super(partialDistance, "Speed restriction: " + description);
        this.signal = signal;
        this.speed = speed;
    }

    @Override
    public boolean isMet(SimTrainStateQuery state) {
        double speedAtPOI = state.getSpeedAtDistance(partialDistance);
        double finalSpeed = state.getFinalSpeed();
        double cruisingFactor = state.getPerformances().getCruising();
        
        // Both the speed at this point and the state's final speed must stay within the bound. For
        // example, 16 m/s with cruising factor 0.95 allows up to 15.2 m/s.
        return finalSpeed <= speed * cruisingFactor && speedAtPOI <= speed * cruisingFactor;
    }

    public double getSpeed() {
        return speed;
    }

    public SpeedRestrictionStartSignal getSignal() {
        return signal;
    }
}
