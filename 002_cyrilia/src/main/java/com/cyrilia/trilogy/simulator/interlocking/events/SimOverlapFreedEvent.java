/*
 * Pairs a simulation time and a train with a route, and reads the signal and station details from
 * that route on demand instead of storing them. The signal name, station and station code all come
 * from the route's target signal, never from its starting signal.
 */
package com.cyrilia.trilogy.simulator.interlocking.events;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimOverlapFreedEvent {
    private final double time;
    private final SimTrain train;
    private final SimRoute route;

    public SimOverlapFreedEvent(double time, SimTrain train, SimRoute route) {
        this.time = time;
        this.train = train;
        this.route = route;
    }

    public double getTime() {
        return time;
    }

    public SimTrain getTrain() {
        return train;
    }

    public SimRoute getRoute() {
        return route;
    }

    /**
     * This getter and every route-derived getter below dereference route with no null check, so
     * they throw NullPointerException for an event built without a route.
     */
    public String getRouteName() {
        return route.getName();
    }

    public SimStopSignal getRouteStartingSignal() {
        return route.getStartingSignal();
    }

    public SimStopSignal getRouteTargetSignal() {
        return route.getTargetSignal();
    }

    public String getSignalName() {
        return route.getTargetSignal().getName();
    }

    public MacroStation getStation() {
        return route.getTargetSignal().getStation();
    }

    public String getStationCode() {
        return route.getTargetSignal().getStationCode();
    }
}
