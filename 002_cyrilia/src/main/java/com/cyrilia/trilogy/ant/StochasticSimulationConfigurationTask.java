/*
 * An Ant task that gathers one configuration's param names and hook bodies from its attributes and
 * nested elements. On execute it appends that configuration to the project list named by
 * configurationReference, which defaults to "default". A simulation task that reads the same
 * reference then calls these hooks for each of its runs. Only the run simulation id, run key and
 * configuration reference param names can be set here; the run index and failure message names
 * keep their defaults.
 */
package com.cyrilia.trilogy.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines a global configuration for stochastic simulations.
 */
public class StochasticSimulationConfigurationTask extends Task {

	private final Logger logger = LoggerFactory.getLogger(StochasticSimulationConfigurationTask.class);

	protected String configurationReference = StochasticSimulationConfiguration.DEFAULT_REFERENCE;
	private final StochasticSimulationConfiguration configuration = new StochasticSimulationConfiguration();

	public void setConfigurationReference(String configurationReference) {
		this.configurationReference = configurationReference;
	}

	public void setRunSimulationIdParam(final String runSimulationIdParam) {
		configuration.setRunSimulationIdParam(runSimulationIdParam);
	}

	public void setRunKeyParam(final String runKeyParam) {
		configuration.setRunKeyParam(runKeyParam);
	}
	
	public void setConfigurationReferenceParam(final String configParam) {
		configuration.setConfigurationReferenceParam(configParam);
	}

	/**
	 * The macro is built with whatever param names have been set at the time Ant creates this
	 * nested element.
	 */
	public Object createInitializer() {
		return configuration.createInitializer(getProject());
	}

	public Object createFinalizer() {
		return configuration.createFinalizer(getProject());
	}

	public Object createCatcher() {
		return configuration.createCatcher(getProject());
	}

	@Override
	public void execute() throws BuildException {
		// Each execution appends the same instance again, so executing the task twice lists it
		// twice until the list is cleared.
		StochasticSimulationConfiguration.addConfiguration(getProject(), configurationReference, configuration);
	}
}
