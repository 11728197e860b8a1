/*
 * Holds how a train behaves at one location: whether it stops or passes, optional planned arrival
 * and departure, and minimum and actual stop times. The stop-or-pass choice is fixed at creation
 * by the static factories and cannot change afterwards. The other values may be set later, but an
 * actual stop time may only be set on a stop, so a pass keeps stop time 0.
 */
package com.cyrilia.microaggr.model;

public class LocationTiming {
    /**
     * Fixed at construction and checked by setStopTime, which rejects any stop time on a pass.
     */
    private final boolean stop;

    private Integer plannedArrival;
    private Integer plannedDeparture;
    private int minimumStopTime = 0;
    private int stopTime = 0;

    /**
     * Bare stop: the planned times stay null and both stop times start at 0 until set, as the
     * importer does right after calling this with setStopTime.
     */
    public static LocationTiming stop() {
        return new LocationTiming(true);
    }

    public static LocationTiming pass() {
        return new LocationTiming(false);
    }
    
    public static LocationTiming stop(Integer plannedArrival, Integer plannedDeparture, int minimumStopTime, int stopTime) {
        return new LocationTiming(true, plannedArrival, plannedDeparture, minimumStopTime, stopTime);
    }
    
    /**
     * A pass has one planned time, used as both arrival and departure, and zero stop times; for
     * example, pass(300) gives arrival 300 and departure 300.
     */
    public static LocationTiming pass(Integer planned) {
        return new LocationTiming(false, planned, planned, 0, 0);
    }

    private LocationTiming(boolean stop) {
        this.stop = stop;
    }

    private LocationTiming(boolean stop, Integer plannedArrival, Integer plannedDeparture, int minimumStopTime, int stopTime) {
        this.stop = stop;
        this.plannedArrival = plannedArrival;
        this.plannedDeparture = plannedDeparture;
        this.minimumStopTime = minimumStopTime;
        this.stopTime = stopTime;
    }

    public Integer getPlannedArrival() {
        return plannedArrival;
    }

    public void setPlannedArrival(Integer plannedArrival) {
        this.plannedArrival = plannedArrival;
    }

    public Integer getPlannedDeparture() {
        return plannedDeparture;
    }

    public void setPlannedDeparture(Integer plannedDeparture) {
        this.plannedDeparture = plannedDeparture;
    }

    public int getMinimumStopTime() {
        return minimumStopTime;
    }

    public void setMinimumStopTime(int minimumStopTime) {
        this.minimumStopTime = minimumStopTime;
    }

    public int getStopTime() {
        return stopTime;
    }

    public void setStopTime(int stopTime) throws MicroAggrModelException {
        if (!isStop()) {
            throw new MicroAggrModelException("Forbidden to set a stop time to a pass!");
        }
        this.stopTime = stopTime;
    }

    /**
     * Builds a new instance with the same field values, including the stop flag, so the copy obeys
     * the same stop-time rule.
     */
    LocationTiming copy() {
        return new LocationTiming(stop, plannedArrival, plannedDeparture, minimumStopTime, stopTime);
    }
    
    /**
     * Goes through setStopTime, so calling it on a pass throws just as a direct set would.
     */
    public void setStopTimeToMin() throws MicroAggrModelException {
        setStopTime(minimumStopTime);
    }

    public boolean isStop() {
        return stop;
    }

}
