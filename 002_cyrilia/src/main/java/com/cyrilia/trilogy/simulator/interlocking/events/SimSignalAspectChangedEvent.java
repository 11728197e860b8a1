/*
 * Holds one signal's aspect change, with the previous and new aspects and the time it happened.
 * All fields are final.
 */
package com.cyrilia.trilogy.simulator.interlocking.events;

import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;

public class SimSignalAspectChangedEvent {

    private final double time;
    private final SimSignal signal;
    private final SignalAspect oldAspect;
    private final SignalAspect newAspect;

    public SimSignalAspectChangedEvent(double time, SimSignal signal, SignalAspect oldAspect, SignalAspect newAspect) {
        this.time = time;
        this.signal = signal;
        this.oldAspect = oldAspect;
        this.newAspect = newAspect;
    }

    public double getTime() {
        return time;
    }

    public SimSignal getSignal() {
        return signal;
    }

    /**
     * Returns the new aspect, the same value as getNewAspect; the previous aspect is only
     * available through getOldAspect.
     */
    public SignalAspect getAspect() {
        return newAspect;
    }

    public SignalAspect getOldAspect() {
        return oldAspect;
    }

    public SignalAspect getNewAspect() {
        return newAspect;
    }
}
