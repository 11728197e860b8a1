/*
 * Writes the safety elements of every micro model to a text file, one line per edge. Each line
 * holds the model name, the edge id, then the id of each of that edge's safety elements. Every
 * field is followed by ";", including the last one. The micro reference must resolve to a Micro in
 * the project.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Edge;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class CalculateSafetyElementsTask extends Task {

    private File outputFile;
    private String microReference;

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public void setMicroReference(String microReference) {
        this.microReference = microReference;
    }

    @Override
    public void execute() {
        Micro micro = ((Micro) getProject().getReference(microReference));

        // Opening the file fails with an IOException if it cannot be created, and that failure is
        // rethrown as a BuildException at this task's location.
        try (PrintWriter writer = new PrintWriter(outputFile)) {
            for (MicroModel microModel : micro.getMicroModels()) {
                Map<Edge, Set<Edge>> safetyElements = microModel.calculateSafetyElements();

                for (Map.Entry<Edge, Set<Edge>> entry : safetyElements.entrySet()) {
                    writer.print(microModel.getName());
                    writer.print(";");
                    writer.print(entry.getKey().getId());
                    writer.print(";");

                    for (Edge microEdge : entry.getValue()) {
                        writer.print(microEdge.getId());
                        writer.print(";");
                    }
                    writer.println("");
                }
            }
        } catch (IOException ex) {
            throw new BuildException(ex, getLocation());
        }
    }
}
