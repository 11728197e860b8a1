/*
 * Summary of one train's passage at one traffic light, built by TrafficLightsReportEventProcessor.
 * The stopping, stopped and starting times are boxed and stay null when their event was not
 * received. The crossing time, clearing time and distance are primitives that stay 0 in that case.
 */
package com.cyrilia.trilogy.simulator.events;

import com.cyrilia.trilogy.simulator.interlocking.signals.SimTrafficLight;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class TrafficLightsReportEvent {
    protected final SimTrain train;
    protected final SimTrafficLight trafficLight;
    /**
     * Null means no stopping event began this passage's record.
     */
    protected final Double stoppingTime;
    protected final Double stoppedTime;
    protected final Double startingTime;
    protected final double absoluteDistance;
    protected final double crossingTime;
    protected final double clearingTime;

    /**
     * The releaseTime parameter is stored as clearingTime. Crossing and clearing come before the
     * distance in the argument order, unlike the field order.
     */
    public TrafficLightsReportEvent(SimTrain train,
                                    SimTrafficLight trafficLight,
                                    Double stoppingTime,
                                    Double stoppedTime,
                                    Double startingTime,
                                    double crossingTime,
                                    double releaseTime,
                                    double absoluteDistance) {
        this.train = train;
        this.trafficLight = trafficLight;
        this.stoppingTime = stoppingTime;
        this.stoppedTime = stoppedTime;
        this.startingTime = startingTime;
        this.crossingTime = crossingTime;
        this.clearingTime = releaseTime;
        this.absoluteDistance = absoluteDistance;
    }

    public SimTrain getTrain() {
        return train;
    }

    public SimTrafficLight getTrafficLight() {
        return trafficLight;
    }

    public Double getStoppingTime() {
        return stoppingTime;
    }

    public Double getStoppedTime() {
        return stoppedTime;
    }

    public Double getStartingTime() {
        return startingTime;
    }

    public double getCrossingTime() {
        return crossingTime;
    }

    public double getClearingTime() {
        return clearingTime;
    }

    public double getAbsoluteDistance() {
        return absoluteDistance;
    }
}
