/*
 * Describes a route being reserved for a train at a given time, and also collects a delay that
 * handlers report back through setDelay. The route and train are fixed. The delay is the one
 * mutable field and grows monotonically, and getResult returns it as the event's feedback value.
 * Signal, station and track getters read from the route each time they are called.
 */
package com.cyrilia.trilogy.simulator.interlocking.events;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulator.EventWithFeedback;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimRouteReservedEvent implements EventWithFeedback<Double> {
    private final double time;
    private final SimTrain train;
    private final SimRoute route;

    /**
     * Defaults to 0.0 and only grows through setDelay, so it holds the largest value reported,
     * never less than zero.
     */
    private double delay;

    public SimRouteReservedEvent(double time, SimTrain train, SimRoute route) {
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
     * Unguarded: a null train throws NullPointerException.
     */
    public MacroActualTrainCourse getCourse() {
        return train.getMacroTrain();
    }

    public SimStopSignal getStartingSignal() {
        return route.getStartingSignal();
    }

    public SimStopSignal getTargetSignal() {
        return route.getTargetSignal();
    }

    /**
     * Returns the same as getStartingSignal under the deprecated name.
     */
    @Deprecated
    public SimStopSignal getRouteStartingSignal() {
        return route.getStartingSignal();
    }

    @Deprecated
    public SimStopSignal getRouteTargetSignal() {
        return route.getTargetSignal();
    }

    public String getRouteName() {
        return route.getName();
    }

    public String getStartingSignalName() {
        return route.getStartingSignal().getName();
    }

    public MacroStation getStartingSignalStation() {
        return route.getStartingSignal().getStation();
    }

    public String getStartingSignalStationCode() {
        return route.getStartingSignal().getStationCode();
    }

    /**
     * Returns null when the starting signal has no station track, because of orElse(null).
     */
    public String getStartingSignalStationTrackName() {
        return route.getStartingSignal().findMacroStationTrack().map(MacroStationTrack::getName).orElse(null);
    }

    public String getTargetSignalName() {
        return route.getTargetSignal().getName();
    }

    public MacroStation getTargetSignalStation() {
        return route.getTargetSignal().getStation();
    }

    public String getTargetSignalStationCode() {
        return route.getTargetSignal().getStationCode();
    }

    public String getTargetSignalStationTrackName() {
        return route.getTargetSignal().findMacroStationTrack().map(MacroStationTrack::getName).orElse(null);
    }

    public double getDelay() {
        return delay;
    }

    /**
     * Keeps the maximum instead of overwriting. setDelay(5.0) then setDelay(3.0) leaves 5.0, and
     * setDelay(-2.0) on a fresh event leaves 0.0, so when several callers report delays the
     * longest one is kept.
     */
    public void setDelay(double delay) {
        this.delay = Math.max(this.delay, delay);
    }

    /**
     * Boxes the accumulated delay, the same value getDelay returns.
     */
    @Override
    public Double getResult() {
        return delay;
    }
}
