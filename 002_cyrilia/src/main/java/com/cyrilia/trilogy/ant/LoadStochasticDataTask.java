/*
 * Ant task that merges serialized simulation results into a single SimulationResults, built
 * against the SimulationTimetable from the timetable reference, and stores it under the output
 * reference. Results are read first from the optional input file and then from each resource of
 * the nested collections. Each source is read as one gzip-compressed Java object stream and added
 * to the same builder.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.stochastic.SimulationResults;
import com.cyrilia.trilogy.simulation.stochastic.SimulationResultsBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.GZIPInputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;

/** Task for loading stochastic simulation data from a gzipped input file and resource collections.
 *
 */
public class LoadStochasticDataTask extends Task {

    private File inputFile;
    private String timetableReference;
    private String outputReference;
    private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();

    public void setInputFile(File inputFile) {
        this.inputFile = inputFile;
    }

    public void setTimetableReference(String timetableReference) {
        this.timetableReference = timetableReference;
    }

    public void setOutputReference(String outputReference) {
        this.outputReference = outputReference;
    }

    public void add(ResourceCollection resourceCollection) {
        resourceCollections.add(resourceCollection);
    }

    @Override
    public void execute() throws BuildException {
        // The timetable is attached to the builder before any results are added, so the timetable
        // reference must already be in the project.
        SimulationTimetable simulationTimetable = (SimulationTimetable) getProject().getReference(timetableReference);
        SimulationResultsBuilder simulationResultsBuilder = SimulationResults.builder().withSimulationTimetable(simulationTimetable);

        // A missing input file is skipped without error, so the attribute may name a file that
        // does not exist yet.
        if (inputFile != null && inputFile.exists()) {
            // The streams nest file, gzip and object decoding, and closing the ObjectInputStream
            // closes the whole chain.
            try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(inputFile)))) {
                simulationResultsBuilder.withSimulationResults(SimulationResults.readFrom(in));
            } catch (IOException ex) {
                // Any IO error, including an invalid gzip header, stops the task before the output
                // reference is stored.
                throw new BuildException(
                        "Error loading stochastic data file " + inputFile.getAbsolutePath() + ": " + ex.getLocalizedMessage(),
                        ex
                );
            }
        }

        for (ResourceCollection resourceCollection: resourceCollections) {
            for (Resource resource: resourceCollection) {
                // Resources are read after the input file, in collection order, each through the
                // same gzip and object stream chain, with no existence check.
                try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(resource.getInputStream()))) {
                    simulationResultsBuilder.withSimulationResults(SimulationResults.readFrom(in));
                } catch (IOException ex) {
                    throw new BuildException(
                            "Error loading stochastic data file " + resource.getName() + ": " + ex.getLocalizedMessage(),
                            ex
                    );
                }
            }
        }

        // With no input file and no resources, the stored result comes from a builder that holds
        // only the timetable.
        getProject().addReference(
                outputReference,
                simulationResultsBuilder.build()
        );
    }
}
