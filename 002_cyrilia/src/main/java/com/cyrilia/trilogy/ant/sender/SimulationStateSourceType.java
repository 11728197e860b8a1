package com.cyrilia.trilogy.ant.sender;

import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSourceFactory;

import org.apache.tools.ant.types.DataType;

/**
 * Base ANT element to define a simulation state source extension.
 */
public abstract class SimulationStateSourceType extends DataType implements SimulationStateSourceFactory
{
    /**
     * {@inheritDoc}
     */
    @Override
    public abstract SimulationStateSource createSource(SimulationStateSink sink);
}
