/*
 * Abstract Ant data type implementing both the train-events listener registrar and the context
 * provider interfaces; its context is a one-element set holding the instance itself, so each
 * subclass instance supplies itself.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulator.SimTrainEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimulationContextProvider;

import java.util.Collections;
import java.util.Set;

import org.apache.tools.ant.types.DataType;

public abstract class TrainOutputType extends DataType
        implements SimTrainEventsListenerRegistrar,
        SimulationContextProvider {

    @Override
    public Set<Object> getContext() {
        return Collections.singleton((Object) this);
    }

}
