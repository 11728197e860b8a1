/*
 * Ant data type base that adapts the single processor from createProcessor into the Iterable that
 * createProcessors must return.
 */
package com.cyrilia.trilogy.ant;

import java.util.Collections;

import org.apache.tools.ant.types.DataType;

public abstract class AbstractSimulatorResultsProcessorType extends DataType
	implements SimulationResultsProcessorType {

	@Override
	public Iterable<SimulationResultsProcessor> createProcessors() {
		return Collections.singleton(createProcessor());
	}
	
	protected abstract SimulationResultsProcessor createProcessor();
}
