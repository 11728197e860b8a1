/*
 * Wraps a timetable from one project reference together with a set of distributions, and stores
 * the wrapper under another reference. The distributions come from an existing project reference
 * or, when no reference name is set, from an XML file deserialized with XStream.
 * setTimetableReference points input and output at the same key, so the wrapped timetable takes
 * the plain one's place.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.simulation.stochastic.distr.Distributions;
import com.cyrilia.trilogy.simulation.stochastic.distr.TimetableWithEmbeddedDistributions;
import com.cyrilia.trilogy.timetable.Timetable;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.openide.util.Lookup;

public class EmbedDistributionsTask extends Task {

    private String inputReference;
    private String outputReference;

    private File distributionsFile;
    private String distributionsReference;

    public void setDistributionsFile(File distributionsFile) {
        this.distributionsFile = distributionsFile;
    }

    public void setInputReference(String inputReference) {
        this.inputReference = inputReference;
    }
    public void setOutputReference(String outputReference) {
        this.outputReference = outputReference;
    }
    public void setDistributionsReference(String distributionsReference) {
        this.distributionsReference = distributionsReference;
    }

    /**
     * Shorthand that sets both names to one key, so the result is stored back where the timetable
     * was read.
     */
    public void setTimetableReference(String timetableReference) {
        this.inputReference = timetableReference;
        this.outputReference = timetableReference;
    }

    @Override
    public void execute() throws BuildException {
        // A missing reference yields null, which is passed into the wrapper unchanged. A reference
        // of another type makes the cast throw ClassCastException.
        Timetable timetable = (Timetable) getProject().getReference(inputReference);

        // Loaded after the timetable is read and before anything is stored, so a failed load
        // leaves the output reference unset.
        Distributions distributions = loadDistributions();

        getProject().addReference(outputReference, new TimetableWithEmbeddedDistributions(timetable, distributions));
    }

    private Distributions loadDistributions() {
        // A null or empty reference name selects file loading, which then needs distributionsFile
        // to be set.
        if (Strings.isNullOrEmpty(distributionsReference)) {
            try (Reader reader = AbstractLoaderTask.getDistFileReader(distributionsFile)) {
                // The serializer is built with Lookup.EMPTY and only the distributions XML MIME
                // type.
                XStream distributionsSerializer = XStreamConfigurationSupport.create(Lookup.EMPTY, getClass().getClassLoader(), new String[]{"text/distributions+xml"});
                return (Distributions) distributionsSerializer.fromXML(reader);
            } catch (IOException ex) {
                // Read failures become a BuildException naming the file path.
                throw new BuildException("Cannot read distributions file: " + distributionsFile.getPath());
            }
        }

        return (Distributions) getProject().getReference(distributionsReference);
    }
}
