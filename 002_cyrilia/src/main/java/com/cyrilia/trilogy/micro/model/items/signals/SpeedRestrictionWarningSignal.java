/*
 * Warning signal for speed restrictions ahead. It names SpeedRestrictionStartSignal as the kind of
 * next signal and reads the enabled ones through getEnabledNextSignals. Its speed is the lowest
 * speed those signals give the train, with or without the time of day.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Vertex;

/**
 * Warning of the speed restrictions starting ahead: it gives the lowest of their speeds.
 */
public class SpeedRestrictionWarningSignal extends ConditionallyEnabledSignal implements WarningSignalTrait<SpeedRestrictionStartSignal> {

    public SpeedRestrictionWarningSignal(MicroModel model, Vertex vertex) {
        super(model, vertex);
    }

    public SpeedRestrictionWarningSignal(SpeedRestrictionWarningSignal o) {
        super(o);
    }

    @Override
    public Class<SpeedRestrictionStartSignal> getNextSignalClass() {
        return SpeedRestrictionStartSignal.class;
    }

    /**
     * Infinite, i.e. no restriction, when no enabled restriction follows.
     */
    public double getSpeed(MacroTrain train) {
        // Starts at infinity, so no enabled restriction ahead means no limit. Example:
        // restrictions of 40 and 60 give 40.
        double speed = Double.POSITIVE_INFINITY;
        for (SpeedRestrictionStartSignal nextSignal : getEnabledNextSignals()) {
            speed = Math.min(speed, nextSignal.getSpeed(train));
        }
        return speed;
    }

    public double getSpeed(MacroTrain train, double time) {
        // A restriction outside its time window gives infinity and does not lower the minimum.
        // Example: 40 inactive and 60 active give 60.
        double speed = Double.POSITIVE_INFINITY;
        for (SpeedRestrictionStartSignal nextSignal : getEnabledNextSignals()) {
            speed = Math.min(speed, nextSignal.getSpeed(train, time));
        }
        return speed;
    }
}
