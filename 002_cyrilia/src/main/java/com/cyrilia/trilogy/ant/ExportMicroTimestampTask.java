/*
 * Reads a micro index file and writes a semicolon-separated file that gives each indexed station
 * the last-modified time of its micro model file. Macro and regulations objects come from project
 * references or, in deprecated form, from XML files. Both are passed to the index deserializer
 * through a fixed lookup. Model files are resolved against the index file's directory, and
 * stations are joined to models by UUID. An unreadable index makes the task do nothing.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.model.MicroIndexModel;
import com.cyrilia.trilogy.micro.model.MicroModelReference;
import com.cyrilia.trilogy.micro.model.MicroStationReference;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.ResourceCollection;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public class ExportMicroTimestampTask extends Task {

    private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();

    private File microIndexFile;
    private File microTimestampFile;
    private String macroReference;
    private String regulationsReference;
    private File macroFile;
    private File regulationsFile;

    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    @Deprecated
    public void setMacroFile(File macroFile) {
        this.macroFile = macroFile;
    }

    @Deprecated
    public void setRegulationsFile(File regulationsFile) {
        this.regulationsFile = regulationsFile;
    }

    public void setMicroIndexFile(File microIndexFile) {
        this.microIndexFile = microIndexFile;
    }

    public void setMicroTimestampFile(File microTimestampFile) {
        this.microTimestampFile = microTimestampFile;
    }

    public void add(ResourceCollection resourceCollection) {
        resourceCollections.add(resourceCollection);
    }

    /**
     * A reference wins over a file; with neither set the build fails.
     */
    private Regulations getRegulations() {
        if (regulationsReference != null) {
            return (Regulations) getProject().getReference(regulationsReference);
        }

        if (regulationsFile != null) {
            // Deserializes with the regulations MIME types and an empty lookup.
            XStream regulationsSerializer = XStreamConfigurationSupport.create(Lookup.EMPTY, getClass().getClassLoader(), Regulations.getMimeTypes());
            return (Regulations) regulationsSerializer.fromXML(regulationsFile);
        }

        throw new BuildException("Required attributes 'regulationsReference' or 'regulationsFile' are missing in " + getTaskName() + " task");
    }

    private Macro getMacro() {
        if (macroReference != null) {
            return (Macro) getProject().getReference(macroReference);
        }

        if (macroFile != null) {
            XStream macroSerializer = XStreamConfigurationSupport.create(Lookup.EMPTY, getClass().getClassLoader(), Macro.getMimeTypes());
            return (Macro) macroSerializer.fromXML(macroFile);
        }

        throw new BuildException("Required attributes 'macroReference' or 'macroFile' are missing in " + getTaskName() + " task");
    }

    @Override
    public void execute() {
        // A missing or unreadable index skips the task without a message, leaving any existing
        // timestamp file as it was.
        if (!microIndexFile.canRead()) {
            return;
        }

        // Macro is resolved before regulations, so when both are unset the macro error is reported
        // first.
        final Macro macro = getMacro();
        final Regulations regulations = getRegulations();

        // Macro and regulations are handed to the serializer in a fixed lookup for use while
        // reading the index.
        XStream microIndexModelSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations), getClass().getClassLoader(), new String[]{"text/micro-index+xml"});

        MicroIndexModel microIndexModel = (MicroIndexModel) microIndexModelSerializer.fromXML(microIndexFile);

        final Map<String, Long> modelTimestamps = new HashMap<>();
        for (MicroModelReference model : microIndexModel.getModels()) {
            String modelUUID = model.getModelUUID();
            String relativePath = model.getRelativePath();
            // Each relative path is resolved against the directory that holds the index file.
            File modelFile = new File(microIndexFile.getParentFile(), relativePath);
            // lastModified returns 0 for a missing model file, so such a model still gets an
            // entry, with timestamp 0.
            long timestamp = modelFile.lastModified();
            modelTimestamps.put(modelUUID, timestamp);
        }

        final Map<MicroStationReference, Long> stationTimestamps = new HashMap<>();
        for (MicroStationReference station : microIndexModel.getStations()) {
            String modelUUID = station.getModelUUID();

            // Stations whose model UUID is not among the index's models get no row.
            if (modelTimestamps.containsKey(modelUUID)) {
                long modelTimestamp = modelTimestamps.get(modelUUID);
                stationTimestamps.put(station, modelTimestamp);
            }
        }

        // Overwrites the output file. Rows come in HashMap iteration order, not sorted.
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(microTimestampFile), "UTF-8"))) {
            // Values are written unquoted and joined by ';'.
            writer.printf("%s;%s;%s;%s%n", "uuid", "timestamp", "code", "name");

            for (Map.Entry<MicroStationReference, Long> entry : stationTimestamps.entrySet()) {
                MicroStationReference station = entry.getKey();
                long timestamp = entry.getValue();
                writer.printf("%s;%s;%s;%s%n", station.getStationUUID(), timestamp, station.getCode(), station.getName());
            }

            log("Micro timestamp File saved");
        } catch (IOException ex) {
            log(ex, Project.MSG_ERR);
            // The error is logged first, then rethrown as a BuildException naming the target path.
            throw new BuildException("Error writing " + microTimestampFile, ex);
        }

    }

}
