/*
 * Marks the point where a speed restriction end signal is passed, holding the signal and using its
 * name or id in the description.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.micro.model.items.signals.SpeedRestrictionEndSignal;

public class SpeedRestrictionEndSignalPointOfInterest extends AbstractPartialDistancePointOfInterest {
    private final SpeedRestrictionEndSignal signal;

    public SpeedRestrictionEndSignalPointOfInterest(double partialDistance, SpeedRestrictionEndSignal signal) {
        super(partialDistance, "Speed restriction: " + signal.getNameOrId());
        this.signal = signal;
    }

    public SpeedRestrictionEndSignal getSignal() {
        return signal;
    }
    
    /**
     * Delegates to the signal's own flag on whether all speed restrictions are cancelled at this
     * point.
     */
    public boolean isCancelAllSpeedRestrictions() {
        return signal.isCancelAllSpeedRestrictions();
    }
}
