/*
 * Chains simulation state processors: each entity update passes through every added processor in
 * insertion order, the output of one becoming the input of the next. init and close are forwarded
 * to all of them, and adding a processor after init throws IllegalStateException.
 */
package com.cyrilia.trilogy.ant.sender;

import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationEntityStateDTO;
import com.cyrilia.trilogy.simulator.state.SimulationStateProcessor;

import java.util.ArrayList;
import java.util.List;

public class SimulationStateProcessorPipeline implements SimulationStateProcessor
{
    private boolean initialized = false;
    private final List<SimulationStateProcessor> sinks = new ArrayList<>();
    
    public boolean add(SimulationStateProcessor e)
    {
        if(initialized)
        {
            throw new IllegalStateException("Already initialized!");
        }
        
        return sinks.add(e);
    }

    @Override
    public void init(double initialTime)
    {
        initialized = true;
        for(SimulationStateProcessor sink : this.sinks)
        {
            sink.init(initialTime);
        }
    }

    @Override
    public void close()
    {
        for(SimulationStateProcessor sink : this.sinks)
        {
            sink.close();
        }
    }

    @Override
    public SimulationEntityStateDTO processEntityUpdate(double time, Object entity, SimulationEntityReference reference,
            SimulationEntityStateDTO stateValue)
    {
        for(SimulationStateProcessor sink : this.sinks)
        {
            // With processors A then B, B receives A's result; with no processors the input value
            // is returned unchanged.
            stateValue = sink.processEntityUpdate(time, entity, reference, stateValue);
        }
        return stateValue;
    }
}
