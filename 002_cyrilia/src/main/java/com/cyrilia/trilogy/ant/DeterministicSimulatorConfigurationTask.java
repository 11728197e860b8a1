package com.cyrilia.trilogy.ant;

import org.apache.tools.ant.BuildException;

/**
 * Ant task for configuring the macro and micro dynamics of a train simulator.
 * <p/>
 * The task stores the simulation context for use by other Ant tasks.
 */
public class DeterministicSimulatorConfigurationTask extends AbstractDeterministicSimulatorConfigurationTask {

    @Override
    public void execute() throws BuildException {
        // Stores a fresh context so later tasks can pick it up through retrieve.
        store(super.createSimulationContext());
    }

}
