package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimulationContextProvider;

import java.util.Collections;
import java.util.Set;

import org.apache.tools.ant.types.DataType;

public abstract class GlobalOutputType extends DataType implements SimEventsListenerRegistrar, SimulationContextProvider {

    /**
     * Offers the data type itself as its only context object, so every subclass exposes itself to
     * the simulation context.
     */
    @Override
    public Set<Object> getContext() {
        return Collections.<Object>singleton(this);
    }
}
