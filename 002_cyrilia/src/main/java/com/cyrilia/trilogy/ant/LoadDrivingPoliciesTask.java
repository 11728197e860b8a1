/*
 * Ant task that reads one DrivingPolicy from each resource, whether it comes from a nested
 * collection or the file attribute, and stores the combined DrivingPolicies under the
 * driving-policies reference. The XStream is built first, with the Regulations stored under the
 * regulations reference as its context. That reference must therefore already be in the project
 * when execute runs.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.GZipUtil;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicy;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.apache.tools.ant.types.resources.FileResource;
import org.openide.util.lookup.Lookups;

public class LoadDrivingPoliciesTask extends Task {
    /**
     * Nested collections and single files share this list, and policies are added to the result in
     * the order the entries were added here.
     */
    private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();
    private String regulationsReference;
    private String drivingPoliciesReference;

    public void add(ResourceCollection resourceCollection) {
        resourceCollections.add(resourceCollection);
    }

    public void setFile(File file) {
        // A single file is wrapped as a one-resource collection so that execute treats it like any
        // nested collection.
        resourceCollections.add(new FileResource(file));
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    public void setDrivingPoliciesReference(String drivingPoliciesReference) {
        this.drivingPoliciesReference = drivingPoliciesReference;
    }

    @Override
    public void execute() throws BuildException {
        // A reference that holds something other than Regulations fails here with a
        // ClassCastException.
        Regulations regulations = (Regulations) this.getProject().getReference(regulationsReference);
        XStream xStream = XStreamConfigurationSupport.create(
                Lookups.fixed(regulations),
                getClass().getClassLoader(),
                DrivingPolicies.MIME_TYPES);

        DrivingPolicies drivingPolicies = new DrivingPolicies();

        for (ResourceCollection resourceCollection: resourceCollections) {
            for (Resource resource: resourceCollection) {
                // Each resource must deserialize to exactly one DrivingPolicy, and any other root
                // type fails this cast and stops the task before the reference is stored.
                drivingPolicies.addDrivingPolicy((DrivingPolicy) XStreamLoader.loadFromResource(
                        xStream,
                        resource,
                        this.getProject()));
            }
        }

        this.getProject().addReference(drivingPoliciesReference, drivingPolicies);
    }

    /**
     * Decompresses the file through GZipUtil and decodes it as UTF-8. The caller must close the
     * returned reader.
     */
    protected static Reader getFileReader(File inputFile) throws IOException {
        return new InputStreamReader(
                GZipUtil.gunzip(new FileInputStream(inputFile)),
                StandardCharsets.UTF_8);
    }
}
