/*
 * Ant task that builds a sender multiplexer from its nested sender elements and stores it as a
 * project reference under the configured name, without initializing it.
 */
package com.cyrilia.trilogy.ant.sender;

import com.cyrilia.trilogy.simulator.state.SimulationStateProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class StateSenderTask extends Task
{
    private final List<SimulationStateSenderType> simulationStateSenderTypes = new ArrayList<>();
    private String reference;

    public void add(SimulationStateSenderType type)
    {
        this.simulationStateSenderTypes.add(type);
    }
    public void setReference(String reference)
    {
        this.reference = reference;
    }

    @Override
    public void execute() throws BuildException
    {
        SimulationStateSenderMultiplexer senderMultiplexer = new SimulationStateSenderMultiplexer();
        
        for(SimulationStateSenderType simulationStateSenderType : this.simulationStateSenderTypes)
        {
            // Senders built here receive SimulationStateProvider.empty() rather than a live
            // simulation output as their provider.
            senderMultiplexer.add(simulationStateSenderType.createSender(SimulationStateProvider.empty()));
        }
        
        getProject().addReference(this.reference, senderMultiplexer);
    }
}
