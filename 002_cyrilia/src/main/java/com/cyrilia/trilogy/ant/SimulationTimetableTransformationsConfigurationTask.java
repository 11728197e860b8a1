package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulator.SimulationTimetableTransformationsFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task that appends its collected factories as one configuration to the named shared list.
 */
public class SimulationTimetableTransformationsConfigurationTask extends Task {

    /**
     * The default is "default", which resolves to the same list as an empty or null name would.
     */
    protected String configurationReference = SimulationTimetableTransformationsConfiguration.DEFAULT_REFERENCE;

    private final SimulationTimetableTransformationsConfiguration configuration = new SimulationTimetableTransformationsConfiguration();

    public void setConfigurationReference(String configurationReference) {
        this.configurationReference = configurationReference;
    }

    public void add(SimulationTimetableTransformationsFactory factory) {
        configuration.add(factory);
    }
    
    /**
     * Each execution appends the same configuration instance again, so running the task twice adds
     * a duplicate entry.
     */
    @Override
    public void execute() throws BuildException {
        SimulationTimetableTransformationsConfiguration.addConfiguration(
            getProject(),
            configurationReference,
            configuration
        );
    }
    
}
