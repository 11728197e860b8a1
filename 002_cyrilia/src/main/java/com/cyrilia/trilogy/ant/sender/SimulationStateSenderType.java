package com.cyrilia.trilogy.ant.sender;

import com.cyrilia.trilogy.simulator.state.SimulationStateProvider;
import com.cyrilia.trilogy.simulator.state.SimulationStateSender;
import com.cyrilia.trilogy.simulator.state.SimulationStateSenderFactory;

import org.apache.tools.ant.types.DataType;

/**
 * Base ANT element to define a simulation state sender extension.
 */
public abstract class SimulationStateSenderType extends DataType implements SimulationStateSenderFactory
{
    /**
     * {@inheritDoc}
     */
    @Override
    public abstract SimulationStateSender createSender(SimulationStateProvider simulation);
}
