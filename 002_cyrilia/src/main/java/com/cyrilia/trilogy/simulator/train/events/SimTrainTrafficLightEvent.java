/*
 * Records one event between a train and a traffic light: the train, the simulation time, an
 * absolute distance, the light, and which of five kinds the event is. Callers build one through
 * the static factories. Each factory instantiates the matching nested subclass, and that subclass
 * passes a fixed TrainTrafficLightEvent constant to the shared constructor. So for objects made
 * here, getEvent and the runtime class always agree, and consumers may switch on either.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.simulator.interlocking.signals.SimTrafficLight;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainTrafficLightEvent {
    /**
     * Events a train can have at a traffic light
     */
    public enum TrainTrafficLightEvent {
        /*
         * The train is stopping at this traffic light
         */
        STOPPING,

        /*
         * The train is at standstill in front of the traffic light
         */
        STOPPED,

        /*
         * The train starts moving again from this traffic light
         */
        STARTING,

        /*
         * The train has crossed - or is crossing - the traffic light
         */
        CROSSED,

        /*
         * The traffic light has been cleared for the train
         */
        CLEARED,
    }

    /**
     * Factory for the STOPPING kind. It returns the base type, so callers need not name the nested
     * class. Arguments are stored unchanged, with no null or range checks.
     */
    public static SimTrainTrafficLightEvent stopping(SimTrain train, double time, double absoluteDistance,
            SimTrafficLight trafficLight) {
        return new SimTrainStoppingAtTrafficLightEvent(train, time, absoluteDistance, trafficLight);
    }

    /**
     * Same pattern as stopping, producing a STOPPED event.
     */
    public static SimTrainTrafficLightEvent stopped(SimTrain train, double time, double absoluteDistance,
            SimTrafficLight trafficLight) {
        return new SimTrainStoppedAtTrafficLightEvent(train, time, absoluteDistance, trafficLight);
    }

    /**
     * Same pattern, producing a STARTING event.
     */
    public static SimTrainTrafficLightEvent starting(SimTrain train, double time, double absoluteDistance,
            SimTrafficLight trafficLight) {
        return new SimTrainStartingFromTrafficLightEvent(train, time, absoluteDistance, trafficLight);
    }

    /**
     * Same pattern, producing a CROSSED event.
     */
    public static SimTrainTrafficLightEvent crossed(SimTrain train, double time, double absoluteDistance,
            SimTrafficLight trafficLight) {
        return new SimTrainCrossedTrafficLightEvent(train, time, absoluteDistance, trafficLight);
    }

    /**
     * Same pattern, producing a CLEARED event.
     */
    public static SimTrainTrafficLightEvent cleared(SimTrain train, double time, double absoluteDistance,
            SimTrafficLight trafficLight) {
        return new SimTrainClearedTrafficLightEvent(train, time, absoluteDistance, trafficLight);
    }

    /*
     * Attributes, getters and constructor
     */
    protected final SimTrain train;
    /**
     * Simulation time of the event, as given by the caller. Nothing here orders events by it.
     */
    protected final double time;
    /**
     * Stored as given; nothing here checks that it is non-negative.
     */
    protected final double absoluteDistance;
    protected final SimTrafficLight trafficLight;
    /**
     * Kind of event, fixed by whichever subclass constructor ran and final afterwards.
     */
    protected final TrainTrafficLightEvent event;

    public SimTrain getTrain() {
        return this.train;
    }

    public double getTime() {
        return this.time;
    }

    public double getAbsoluteDistance() {
        return this.absoluteDistance;
    }

    public SimTrafficLight getTrafficLight() {
        return this.trafficLight;
    }

    public TrainTrafficLightEvent getEvent() {
        return this.event;
    }

    /**
     * Protected rather than public, so outside the package only a subclass can choose the kind.
     * All five values are stored as passed, nulls included.
     */
    protected SimTrainTrafficLightEvent(SimTrain train, double time, double absoluteDistance,
            SimTrafficLight trafficLight, TrainTrafficLightEvent event) {
        this.train = train;
        this.time = time;
        this.absoluteDistance = absoluteDistance;
        this.trafficLight = trafficLight;
        this.event = event;
    }

    /*
     * Inner classes for events
     */
    public static class SimTrainStoppingAtTrafficLightEvent extends SimTrainTrafficLightEvent {
        /**
         * Each nested class only pins the kind and adds no fields or behaviour, so an instanceof
         * test and getEvent() give the same answer.
         */
        public SimTrainStoppingAtTrafficLightEvent(SimTrain train, double time, double absoluteDistance,
                SimTrafficLight trafficLight) {
            super(train, time, absoluteDistance, trafficLight, TrainTrafficLightEvent.STOPPING);
        }
    }

    public static class SimTrainStoppedAtTrafficLightEvent extends SimTrainTrafficLightEvent {
        public SimTrainStoppedAtTrafficLightEvent(SimTrain train, double time, double absoluteDistance,
                SimTrafficLight trafficLight) {
            super(train, time, absoluteDistance, trafficLight, TrainTrafficLightEvent.STOPPED);
        }
    }

    public static class SimTrainStartingFromTrafficLightEvent extends SimTrainTrafficLightEvent {
        public SimTrainStartingFromTrafficLightEvent(SimTrain train, double time, double absoluteDistance,
                SimTrafficLight trafficLight) {
            super(train, time, absoluteDistance, trafficLight, TrainTrafficLightEvent.STARTING);
        }
    }

    public static class SimTrainCrossedTrafficLightEvent extends SimTrainTrafficLightEvent {
        public SimTrainCrossedTrafficLightEvent(SimTrain train, double time, double absoluteDistance,
                SimTrafficLight trafficLight) {
            super(train, time, absoluteDistance, trafficLight, TrainTrafficLightEvent.CROSSED);
        }
    }

    public static class SimTrainClearedTrafficLightEvent extends SimTrainTrafficLightEvent {
        public SimTrainClearedTrafficLightEvent(SimTrain train, double time, double absoluteDistance,
                SimTrafficLight trafficLight) {
            super(train, time, absoluteDistance, trafficLight, TrainTrafficLightEvent.CLEARED);
        }
    }
}
