/*
 * Writes the stochastic simulation results held under a project reference to the output file as
 * Java object serialization, with SimulationResults writing itself to the stream. Failures inside
 * the try, including a null reference, become a BuildException.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulation.stochastic.SimulationResults;

import java.io.ObjectOutputStream;

import org.apache.tools.ant.BuildException;

public class StoreStochasticDataAsBinaryTask extends AbstractStoreTask {

    private String inputReference;

    public void setInputReference(String inputReference) {
        this.inputReference = inputReference;
    }

    @Override
    public void execute() throws BuildException {
        SimulationResults stochasticSimulationResults = (SimulationResults) getProject().getReference(inputReference);
        
        // Try-with-resources closes the object stream, and the file stream under it, even when
        // writeTo fails.
        try (ObjectOutputStream out = new ObjectOutputStream(super.getOutputFileStream())) {
            stochasticSimulationResults.writeTo(out);
        } catch (Exception ex) {
            throw new BuildException(ex);
        }
    }

}
