/*
 * Records a route's transition from one state to another at a given time, together with the train
 * involved. The train may be null, and every train-derived getter guards for that. The route is
 * not guarded, so the signal getters and toString expect a route.
 */
package com.cyrilia.trilogy.simulator.interlocking.events;

import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute.State;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimRouteStateChangedEvent {
    private final SimRoute route;
    private final SimTrain train;
    private final double time;
    private final State oldState;
    private final State newState;

    public SimRouteStateChangedEvent(SimRoute route, SimTrain train, double time, State oldState, State newState) {
        this.route = route;
        this.train = train;
        this.time = time;
        this.oldState = oldState;
        this.newState = newState;
    }

    public SimRoute getRoute() {
        return route;
    }

    public SimTrain getTrain() {
        return train;
    }

    /**
     * This getter and the next two return null instead of throwing when no train is attached.
     */
    public MacroActualTrainCourse getCourse() {
        return train != null ? train.getMacroTrain() : null;
    }

    public String getTrainNumber() {
        return train == null ? null : train.getTrainNumber();
    }

    public String getTrainKey() {
        return train == null ? null : train.getKey();
    }

    public double getTime() {
        return time;
    }

    public State getNewState() {
        return newState;
    }

    public State getOldState() {
        return oldState;
    }

    /**
     * Both signal getters dereference route directly and throw for a null route.
     */
    public SimStopSignal getStartingSignal() {
        return route.getStartingSignal();
    }

    public SimStopSignal getTargetSignal() {
        return route.getTargetSignal();
    }

    /**
     * A null train prints as "null" in the "due to train" part; the time is nine characters wide
     * with one decimal.
     */
    @Override
    public String toString() {
        return String.format(
                "Time %9.1f: Route %s has changed status from %s to %s due to train %s",
                time, route, oldState, newState, train);
    }
}
