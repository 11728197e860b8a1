package com.cyrilia.trilogy.simulator.infrastructure;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.simulation.state.MacroStationReference;
import com.cyrilia.trilogy.simulator.ReferenceableSimEntity;
import com.cyrilia.trilogy.simulator.train.SimTrain;

/**
 * Simulated station wrapping a macro station. Name and code always come from that station.
 */
public interface SimStation extends ReferenceableSimEntity<MacroStationReference> {
    default String getName() {
        return getMacroStation().getName();
    }

    default String getCode() {
        return getMacroStation().getCode();
    }

    MacroStation getMacroStation();

    /**
     * Broadcasts a station event to registered listeners at the given time.
     */
    void onStationEvent(double time, SimTrain train, EventType eventType);

    void addStationEventListener(SimStationEventListener listener);

    /**
     * When once is true the listener is meant to be removed after one event, as handled by
     * ListenerSupport.
     */
    void addStationEventListener(SimStationEventListener listener, boolean once);

    void removeStationEventListener(SimStationEventListener listener);

    /**
     * Types of station events.
     */
    enum EventType {
        /**
         * The home route (entering the station) has been reserved or granted.
         */
        HOME_ROUTE_RESERVED,

        /**
         * The exit route (leaving the station) has been reserved or granted.
         */
        EXIT_ROUTE_RESERVED,

        /**
         * The through route (through the station) has been reserved or granted.
         */
        THROUGH_ROUTE_RESERVED,

        /**
         * The train has entered a region correlated to the station.
         */
        ENTER_AREA,

        /**
         * The train has arrived to the platform.
         */
        ARRIVE,

        /**
         * The train has departed from the platform.
         */
        DEPART,

        /**
         * The train is ready to start in the origin station of its trip.
         */
        TRAIN_READY_TO_START,

        /**
         * The train has completely cleared the axis of the station area.
         */
        PASS_STATION_AXIS,

        /**
         * The train has cleared the station axis while still inside the dispatching area of the station.
         */
        PASS_STATION_AXIS_INSIDE_DISPATCHING_AREA,

        /**
         * The train has exited an area correlated to the station.
         */
        EXIT_AREA,

        /**
         * The train has entered an area correlated to the dispatcher.
         */
        ENTER_DISPATCHER_AREA,

        /**
         * The train has exited an area correlated to the dispatcher.
         */
        EXIT_DISPATCHER_AREA,

        TRAIN_SPAWNED,

        TRAIN_KILLED,

        TRAIN_ENTERING_STATION,

        TRAIN_LEAVING_STATION;
    }

    /**
     * Implemented by objects that listen for station events.
     */
    interface SimStationEventListener {
        void onStationEvent(double time, SimTrain train, EventType eventType);
    }
}
