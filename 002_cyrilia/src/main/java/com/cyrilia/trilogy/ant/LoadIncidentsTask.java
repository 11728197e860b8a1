/*
 * Ant task that loads incident models and stores them as an IncidentsModelList under the output
 * reference. It uses an XStream configured for the incident MIME types, with the Regulations from
 * the regulations reference as context. The two sources exclude each other. When a file is set,
 * that file alone is read as one gzipped UTF-8 list and the nested collections are ignored.
 * Otherwise each resource is read as one IncidentsModel, and every enabled instance in it must
 * pass validation.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.GZipUtil;
import com.cyrilia.trilogy.ValidationException;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.simulation.incidents.IncidentInstance;
import com.cyrilia.trilogy.simulation.incidents.Incidents;
import com.cyrilia.trilogy.simulation.incidents.IncidentsModel;
import com.cyrilia.trilogy.simulation.incidents.IncidentsModelList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;

public class LoadIncidentsTask extends Task {

    /**
     * When set, this switches execute to the single-file branch and the resource collections are
     * no longer read.
     */
    private File file;
    private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();
    private String regulationsReference;
    private String outputReference;

    public void add(ResourceCollection resourceCollection) {
        resourceCollections.add(resourceCollection);
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    /**
     * This is an alias of setOutputReference, and both setters write the same field, so whichever
     * one Ant calls last wins.
     */
    public void setIncidentsReference(String incidentsReference) {
        this.outputReference = incidentsReference;
    }

    public void setOutputReference(String outputReference) {
        this.outputReference = outputReference;
    }

    @Override
    public void execute() throws BuildException {
        Regulations regulations = (Regulations) getProject().getReference(regulationsReference);
        XStream xStream = XStreamConfigurationSupport.builder()
                .withCaller(this)
                .withMimeTypes(Incidents.MIME_TYPES)
                .withContext(regulations)
                .build();

        if (file == null) {
            // The list starts empty, so with no collections the stored list holds no models.
            IncidentsModelList incidents = new IncidentsModelList();
            for (ResourceCollection resourceCollection : resourceCollections) {
                for (Resource resource : resourceCollection) {
                    IncidentsModel incidentsModel = (IncidentsModel) XStreamLoader.loadFromResource(
                            xStream,
                            resource,
                            getProject()
                    );
                    // Only enabled instances are checked here, while disabled ones stay in the
                    // model unvalidated.
                    for (IncidentInstance instance : incidentsModel.getEnabledInstances()) {
                        try {
                            instance.assertValid();
                        } catch (ValidationException ex) {
                            // The first invalid instance stops the task, so no reference is stored
                            // and any models already loaded are discarded.
                            throw new BuildException(
                                    "Incident " + instance.getTitle() + " is not valid: " + ex.getLocalizedMessage() + "."
                            );
                        }
                    }
                    incidents.addIncidentsModel(incidentsModel);
                }
            }

            getProject().addReference(outputReference, incidents);
        } else {
            // In the file branch a read or parse failure is logged and fails the build.
            try (Reader reader = getFileReader(file)) {
                // The root of the file must be a whole IncidentsModelList, and unlike the resource
                // branch its instances are not validated here.
                IncidentsModelList incidents = (IncidentsModelList) xStream.fromXML(reader);
                getProject().addReference(outputReference, incidents);
            } catch (RuntimeException | IOException ex) {
                log("Error reading " + file.getAbsolutePath(), ex, Project.MSG_ERR);
                throw new BuildException("Error reading " + file.getAbsolutePath(), ex);
            }
        }
    }

    /**
     * Wraps the file stream in GZipUtil decompression and UTF-8 decoding. The try-with-resources
     * block in execute closes it.
     */
    protected static Reader getFileReader(File inputFile) throws IOException {
        return new InputStreamReader(
                GZipUtil.gunzip(new FileInputStream(inputFile)),
                StandardCharsets.UTF_8);
    }
}
