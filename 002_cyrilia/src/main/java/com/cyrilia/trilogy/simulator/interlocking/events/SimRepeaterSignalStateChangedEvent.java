/*
 * Records the simulation time, a repeater signal and one aspect. It holds only the aspect passed
 * in, with no previous aspect, unlike the stop-signal aspect event.
 */
package com.cyrilia.trilogy.simulator.interlocking.events;

import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimRepeaterSignal;

public class SimRepeaterSignalStateChangedEvent {

    private final double time;
    private final SimRepeaterSignal signal;
    private final SignalAspect aspect;

    public SimRepeaterSignalStateChangedEvent(double time, SimRepeaterSignal signal, SignalAspect aspect) {
        this.time = time;
        this.signal = signal;
        this.aspect = aspect;
    }

    public double getTime() {
        return time;
    }

    public SimRepeaterSignal getSignal() {
        return signal;
    }

    public SignalAspect getAspect() {
        return aspect;
    }
}
