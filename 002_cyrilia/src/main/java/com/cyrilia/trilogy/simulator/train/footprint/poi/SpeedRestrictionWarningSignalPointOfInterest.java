/*
 * Marks the point where a speed restriction warning signal is passed, holding the signal and the
 * speed computed for the train. Unlike the start-signal point it is not a Constraint, so it only
 * carries data. Its description combines the given name with the speed in m/s.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.micro.model.items.signals.SpeedRestrictionWarningSignal;

public class SpeedRestrictionWarningSignalPointOfInterest extends AbstractPartialDistancePointOfInterest {
    private final SpeedRestrictionWarningSignal signal;
    private final double speed;

    public SpeedRestrictionWarningSignalPointOfInterest(double partialDistance, SpeedRestrictionWarningSignal signal, double speed, String signalName) {
        super(partialDistance, "Speed restriction: " + signalName + " (" + MeasureUnitConversion.toString(speed, "m/s") + " )");
        this.signal = signal;
        this.speed = speed;
    }

    public SpeedRestrictionWarningSignal getSignal() {
        return signal;
    }

    public double getSpeed() {
        return speed;
    }
}
