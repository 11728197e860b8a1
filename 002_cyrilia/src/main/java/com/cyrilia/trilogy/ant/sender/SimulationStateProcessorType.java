package com.cyrilia.trilogy.ant.sender;

import com.cyrilia.trilogy.simulator.state.SimulationStateProcessor;
import com.cyrilia.trilogy.simulator.state.SimulationStateProcessorFactory;

import org.apache.tools.ant.types.DataType;

/**
 * Base ANT element to define a simulation state processing extension.
 */
public abstract class SimulationStateProcessorType extends DataType implements SimulationStateProcessorFactory
{
    /**
     * {@inheritDoc}
     */
    @Override
    public abstract SimulationStateProcessor createProcessor();
}
