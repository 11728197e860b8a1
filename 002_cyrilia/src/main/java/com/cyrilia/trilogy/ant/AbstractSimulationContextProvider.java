/*
 * Lets Ant data types act as SimulationContextProvider elements nested into simulator
 * configuration tasks.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulator.SimulationContextProvider;

import org.apache.tools.ant.types.DataType;

public abstract class AbstractSimulationContextProvider extends DataType implements SimulationContextProvider {
}
