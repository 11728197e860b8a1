/*
 * Ant task that gathers nested sender, processor and source factories into one configuration. When
 * executed, it appends that configuration to the project-wide list named by
 * configurationReference.
 */
package com.cyrilia.trilogy.ant.sender;

import com.cyrilia.trilogy.simulator.state.SimulationStateProcessorFactory;
import com.cyrilia.trilogy.simulator.state.SimulationStateSenderFactory;
import com.cyrilia.trilogy.simulator.state.SimulationStateSourceFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Configuration container for simulation state outputs.
 */
public class SimulationStateOutputConfigurationTask extends Task {

  /**
   * The default "default" resolves to the same list as an empty or null reference.
   */
  protected String configurationReference = SimulationStateOutputConfiguration.DEFAULT_REFERENCE;
  private final SimulationStateOutputConfiguration configuration = new SimulationStateOutputConfiguration();

  /**
   * Set configuration reference to add these simulation state outputs to.
   */
  public void setConfigurationReference(String configurationReference) {
    this.configurationReference = configurationReference;
  }

  /**
   * Ant calls these add overloads for nested elements, choosing one by the element's type.
   */
  public void add(SimulationStateSenderFactory simulationStateSenderFactory) {
    configuration.add(simulationStateSenderFactory);
  }

  public void add(SimulationStateProcessorFactory simulationStateProcessorFactory) {
    configuration.add(simulationStateProcessorFactory);
  }

  public void add(SimulationStateSourceFactory simulationStateSourceFactory) {
    configuration.add(simulationStateSourceFactory);
  }

  @Override
  public void execute() throws BuildException {
    // Each execution appends the same configuration object again, so running the task twice puts
    // it in the list twice.
    SimulationStateOutputConfiguration.addConfiguration(
        getProject(), configurationReference, configuration);
  }
}
