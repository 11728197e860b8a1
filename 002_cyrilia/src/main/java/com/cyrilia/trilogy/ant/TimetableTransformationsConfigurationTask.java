/*
 * Ant task that collects transformation factories given as nested elements into one configuration
 * and, on execute, appends it to the shared project list named by configurationReference, which
 * defaults to "default". The configuration is a single field, so executing the same task twice
 * appends the same object twice.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulator.TimetableTransformationsFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class TimetableTransformationsConfigurationTask extends Task {

    protected String configurationReference = TimetableTransformationsConfiguration.DEFAULT_REFERENCE;
    private final TimetableTransformationsConfiguration configuration = new TimetableTransformationsConfiguration();

    public void setConfigurationReference(String configurationReference) {
        this.configurationReference = configurationReference;
    }

    public void add(TimetableTransformationsFactory factory) {
        configuration.add(factory);
    }

    @Override
    public void execute() throws BuildException {
        TimetableTransformationsConfiguration.addConfiguration(getProject(), configurationReference,
                                                               configuration);
    }

}
