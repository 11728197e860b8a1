/*
 * Merges serialized SimulationResults from several resources into one object and writes it with
 * Java serialization to the output stream of AbstractStoreTask. Resources are read in collection
 * order: the first is read with readFrom, and each later one is appended to that same object with
 * appendFrom. getInputStream and getOutputFileStream come from the base task.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulation.stochastic.SimulationResults;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;

public class MergeBinaryStochasticDataTask extends AbstractStoreTask {

    private final List<ResourceCollection> resourceCollections = new ArrayList<>();

    public void add(final ResourceCollection resourceCollection) {
        this.resourceCollections.add(resourceCollection);
    }

    @Override
    public void execute() throws BuildException {

        SimulationResults mergedSimulationResults = null;

        for (final ResourceCollection resourceCollection : this.resourceCollections) {
            for (final Resource binaryDataResource : resourceCollection) {

                // Each resource gets its own ObjectInputStream, closed after reading; an
                // IOException stops the merge with a BuildException before anything is written.
                try (final ObjectInputStream in = new ObjectInputStream(getInputStream(binaryDataResource))) {

                    // The first resource supplies the base object and later ones are
                    // appended to it, so input order sets the merged order.
                    if (mergedSimulationResults == null) {
                        mergedSimulationResults = SimulationResults.readFrom(in);
                    } else {
                        mergedSimulationResults.appendFrom(in);
                    }

                } catch (IOException ex) {
                    throw new BuildException(ex);
                }

            }
        }

        // Reached when there are no resources; no output file is created.
        if (mergedSimulationResults == null) {
            this.log("Nothing to merge", Project.MSG_WARN);
            return;
        }

        // Any exception while writing, runtime ones included, is wrapped in a BuildException.
        try (final ObjectOutputStream out = new ObjectOutputStream(super.getOutputFileStream())) {

            mergedSimulationResults.writeTo(out);

        } catch (Exception ex) {
            throw new BuildException(ex);
        }

    }

}
