/*
 * Records that a train entered an interlocking route at a given simulation time. The three values
 * are set once in the constructor and only read afterwards.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainRouteEntryEvent {

    private final double time;
    private final SimTrain train;
    private final SimRoute route;

    public SimTrainRouteEntryEvent(double time, SimTrain train, SimRoute route) {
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

}
