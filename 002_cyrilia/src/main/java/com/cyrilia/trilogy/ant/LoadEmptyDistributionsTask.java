/*
 * Ant task that stores the shared EmptyDistributions instance under the distributions reference,
 * so later tasks can find a distributions object without any file being read.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulation.stochastic.distr.EmptyDistributions;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class LoadEmptyDistributionsTask extends Task {
    private String distributionsReference;

    public void setDistributionsReference(String distributionsReference) {
        this.distributionsReference = distributionsReference;
    }

    @Override
    public void execute() throws BuildException {
        getProject().addReference(distributionsReference, EmptyDistributions.getInstance());
    }
}
