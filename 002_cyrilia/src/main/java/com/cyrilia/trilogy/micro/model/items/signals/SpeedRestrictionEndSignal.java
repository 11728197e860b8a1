package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Vertex;

/**
 * End of a speed restriction: it ends the last one started, or all of them. By default it applies
 * once the tail of the train has passed it.
 */
public class SpeedRestrictionEndSignal extends ConditionallyEnabledSignal {

    /**
     * When true the signal ends every speed restriction in force; when false only the last one
     * started.
     */
    private boolean cancelAllSpeedRestrictions;

    /**
     * When true the signal applies as the head of the train passes it; when false it applies once
     * the tail has passed.
     */
    private boolean appliedToHead;

    public SpeedRestrictionEndSignal(MicroModel model, Vertex vertex) {
        super(model, vertex);
    }

    public SpeedRestrictionEndSignal(SpeedRestrictionEndSignal o) {
        super(o);
        cancelAllSpeedRestrictions = o.cancelAllSpeedRestrictions;
        appliedToHead = o.appliedToHead;
    }

    public boolean isCancelAllSpeedRestrictions() {
        return cancelAllSpeedRestrictions;
    }

    public boolean isAppliedToHead() {
        return appliedToHead;
    }
}
