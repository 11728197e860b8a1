/*
 * Immutable value object recording one moment when a train received signal information: the train,
 * the simulation time, the signal, its indication and aspect, and the route involved. All six
 * values are fixed in the constructor and are only read back through getters, so one instance can
 * be handed to several consumers without change.
 */
package com.cyrilia.trilogy.simulator.events;

import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class TrainSignalInfoEvent {

    private final SimTrain train;
    private final double time;
    private final SimSignal signal;
    private final SignalIndication signalIndication;
    private final SignalAspect signalAspect;
    private final SimRoute route;

    /**
     * Arguments are stored as given without any checks, so a null passed here comes back unchanged
     * from the matching getter.
     */
    public TrainSignalInfoEvent(SimTrain train, double time, SimSignal signal, SignalIndication signalIndication, SignalAspect signalAspect, SimRoute route) {
        this.train = train;
        this.time = time;
        this.signal = signal;
        this.signalIndication = signalIndication;
        this.signalAspect = signalAspect;
        this.route = route;
    }

    public SimTrain getTrain() {
        return train;
    }

    public double getTime() {
        return time;
    }

    public SimSignal getSignal() {
        return signal;
    }

    public SignalIndication getSignalIndication() {
        return signalIndication;
    }

    public SignalAspect getSignalAspect() {
        return signalAspect;
    }

    public SimRoute getRoute() {
        return route;
    }
}
