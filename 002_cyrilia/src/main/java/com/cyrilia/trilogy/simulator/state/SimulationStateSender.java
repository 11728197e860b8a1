package com.cyrilia.trilogy.simulator.state;

import java.io.Serializable;

/**
 * Delivers the simulation state payloads to a consumer.
 */
public interface SimulationStateSender {

    void init(double initialTime);

    void send(double time, Serializable payload);

    void close();

    /**
     * A sender that drops every payload.
     */
    static SimulationStateSender getDefault() {
        // Every method does nothing, so a simulation can run with no consumer; calling close
        // without init is harmless here.
        return new SimulationStateSender() {
            @Override
            public void init(double initialTime) {
            }

            @Override
            public void send(double time, Serializable payload) {
            }

            @Override
            public void close() {
            }
        };
    }
}
