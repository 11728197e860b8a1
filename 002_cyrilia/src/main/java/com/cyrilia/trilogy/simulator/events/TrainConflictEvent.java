/*
 * Describes a conflict involving a train at a given time, with a description and optionally the
 * route or stop signal concerned. The constructors cover three targets (none, a route, or a
 * signal), each with plain text or a format string expanded by String.format at construction. With
 * a route, the signal is taken from the route's starting signal, and getSignal is null for
 * train-only conflicts.
 */
package com.cyrilia.trilogy.simulator.events;

import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class TrainConflictEvent {
    private final SimTrain train;
    private final double time;
    private final String description;
    private final SimRoute route;
    private final SimStopSignal signal;

    public TrainConflictEvent(SimTrain train, double time, String description) {
        this.train = train;
        this.route = null;
        this.signal = null;
        this.time = time;
        this.description = description;
    }

    public TrainConflictEvent(SimTrain train, double time, String descriptionFormatString, Object... descriptionArgs) {
        this.train = train;
        this.route = null;
        this.signal = null;
        this.time = time;
        // Formatting runs here, so a format specifier without a matching argument throws from the
        // constructor. For example, ("Blocked at %s", "B12") gives "Blocked at B12".
        this.description = String.format(descriptionFormatString, descriptionArgs);
    }

    public TrainConflictEvent(SimTrain train, SimRoute route, double time, String description) {
        this.train = train;
        this.route = route;
        // The route must be non-null because its starting signal is read here. getRoute stays null
        // for the signal constructors.
        this.signal = route.getStartingSignal();
        this.time = time;
        this.description = description;
    }

    public TrainConflictEvent(SimTrain train, SimRoute route, double time, String descriptionFormatString, Object... descriptionArgs) {
        this.train = train;
        this.route = route;
        this.signal = route.getStartingSignal();
        this.time = time;
        this.description = String.format(descriptionFormatString, descriptionArgs);
    }

    public TrainConflictEvent(SimTrain train, SimStopSignal signal, double time, String description) {
        this.train = train;
        this.route = null;
        this.signal = signal;
        this.time = time;
        this.description = description;
    }

    public TrainConflictEvent(SimTrain train, SimStopSignal signal, double time, String descriptionFormatString, Object... descriptionArgs) {
        this.train = train;
        this.route = null;
        this.signal = signal;
        this.time = time;
        this.description = String.format(descriptionFormatString, descriptionArgs);
    }

    public SimTrain getTrain() {
        return train;
    }

    public double getTime() {
        return time;
    }

    public String getDescription() {
        return description;
    }

    public SimRoute getRoute() {
        return route;
    }

    public SimStopSignal getSignal() {
        return signal;
    }
}
