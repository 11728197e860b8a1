/*
 * Reads a timetable file and a distributions file with XStream and registers both under one
 * project reference, wrapped together as a TimetableWithEmbeddedDistributions. The timetable
 * deserializer receives the macro, regulations and rolling stock taken from project references, so
 * those must be registered before execute. The distributions deserializer gets an empty lookup.
 * Both files are opened through AbstractLoaderTask.getDistFileReader, and read failures become
 * BuildExceptions naming the file.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.rollingstock.RollingStock;
import com.cyrilia.trilogy.simulation.stochastic.distr.Distributions;
import com.cyrilia.trilogy.simulation.stochastic.distr.TimetableWithEmbeddedDistributions;
import com.cyrilia.trilogy.timetable.Timetable;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public class LoadTimetableAndDistributionsTask extends Task {

    private String timetableReference;

    private File timetableFile;
    private File distributionsFile;
    private String regulationsReference;
    private String macroReference;
    private String rollingStockReference;

    public void setTimetableFile(File timetableFile) {
        this.timetableFile = timetableFile;
    }

    public void setDistributionsFile(File distributionsFile) {
        this.distributionsFile = distributionsFile;
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }

    public void setRollingStockReference(String rollingStockReference) {
        this.rollingStockReference = rollingStockReference;
    }

    public void setTimetableReference(String timetableReference) {
        this.timetableReference = timetableReference;
    }

    @Override
    public void execute() throws BuildException {
        Timetable timetable = loadTimetable();
        Distributions distributions = loadDistributions();
        // The timetable is loaded before the distributions. If either load throws, no reference is
        // added.
        getProject().addReference(timetableReference, new TimetableWithEmbeddedDistributions(timetable, distributions));
    }

    private Timetable loadTimetable() {
        Regulations regulations = (Regulations) getProject().getReference(regulationsReference);
        RollingStock rollingStock = (RollingStock) getProject().getReference(rollingStockReference);
        Macro macro = (Macro) getProject().getReference(macroReference);
        // Try-with-resources closes the reader even when fromXML throws.
        try (Reader reader = AbstractLoaderTask.getDistFileReader(timetableFile)) {
            // The fixed lookup hands the three referenced objects to the serializer configuration,
            // which can then resolve them while reading the timetable.
            XStream timetableSerializer = XStreamConfigurationSupport.create(
                    Lookups.fixed(macro, regulations, rollingStock),
                    (LoadTimetableAndDistributionsTask.this.getClass()).getClassLoader(),
                    Timetable.getMimeTypes());
            return (Timetable) timetableSerializer.fromXML(reader);
        } catch (IOException ex) {
            // Only IOException is translated here; runtime exceptions from fromXML propagate
            // unchanged.
            throw new BuildException("Cannot read timetable file: "+timetableFile.getPath());
        }
    }

    private Distributions loadDistributions() {
        try (Reader reader = AbstractLoaderTask.getDistFileReader(distributionsFile)) {
            // The empty lookup is enough because the distributions format needs no project
            // objects.
            XStream distributionsSerializer = XStreamConfigurationSupport.create(
                    Lookup.EMPTY,
                    (LoadTimetableAndDistributionsTask.this.getClass()).getClassLoader(),
                    new String[]{"text/distributions+xml"});
            return (Distributions) distributionsSerializer.fromXML(reader);
        } catch (IOException ex) {
            // This carries the path of the distributions file, so a failure can be told apart from
            // a timetable read failure.
            throw new BuildException("Cannot read distributions file: "+distributionsFile.getPath());
        }
    }
}
