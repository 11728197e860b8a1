/*
 * Forwards each command to every sink in list order: first the sinks given at construction, then
 * those added later. A sink that throws stops the command from reaching the sinks after it.
 */
package com.cyrilia.trilogy.simulation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeeSimulationCommandSink implements SimulationCommandSink {

    private final List<SimulationCommandSink> sinks;

    public TeeSimulationCommandSink(SimulationCommandSink... sinks) {
        // The arguments are copied into a growable list, so add can append sinks later.
        this.sinks = new ArrayList<>(Arrays.asList(sinks));
    }

    @Override
    public void sendCommand(SimulationCommand command) {
        for (SimulationCommandSink sink : sinks) {
            sink.sendCommand(command);
        }
    }

    public boolean add(SimulationCommandSink e) {
        return sinks.add(e);
    }
}
