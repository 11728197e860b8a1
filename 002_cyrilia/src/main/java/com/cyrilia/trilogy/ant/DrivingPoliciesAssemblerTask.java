/*
 * Merges driving policies from files given as nested resource collections into one DrivingPolicies
 * object and writes it as XML to the output file. A single XStream instance, configured with the
 * regulations from a project reference, both reads each resource and writes the merged result.
 * Policies are added in the order the collections were added, and within each collection in its
 * iteration order.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicy;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.openide.util.lookup.Lookups;

public class DrivingPoliciesAssemblerTask extends AbstractStoreTask {

    /**
     * Filled by add() for each nested resource collection element, in document order.
     */
    private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();
    private String regulationsReference;

    /**
     * Sets a collection of resources to be included in the distribution.
     *
     * @param resourceCollection
     *         resources to be included in the distribution.
     */
    public void add(ResourceCollection resourceCollection) {
        this.resourceCollections.add(resourceCollection);
    }

    /**
     * Regulations for serialization.
     *
     * @param regulationsReference
     *         the regulationsReference to set
     */
    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    @Override
    public void execute() {
        // Looked up by name only; the object is handed on as a fixed lookup to the XStream
        // configuration.
        Regulations regulations = (Regulations) getProject().getReference(regulationsReference);
        XStream xStream = XStreamConfigurationSupport.create(Lookups.fixed(regulations), this.getClass().getClassLoader(), DrivingPolicies.MIME_TYPES);
        DrivingPolicies drivingPolicies = new DrivingPolicies();
        // retrieve drivingPolicies
        for (ResourceCollection resourceCollection : resourceCollections) {
            for (Resource resource : resourceCollection) {
                // Each resource must load as a DrivingPolicy; any other type throws
                // ClassCastException, and no output file is written.
                drivingPolicies.addDrivingPolicy((DrivingPolicy) XStreamLoader.loadFromResource(xStream, resource, getProject()));
            }
        }

        // build the dist xml file
        try (Writer distWriter = getOutputFileWriter()) {
            xStream.toXML(drivingPolicies, distWriter);
            log("Driving Policies dist File saved");
        } catch (IOException ex) {
            log(ex, Project.MSG_ERR);
            throw new BuildException("Error writing " + super.getOutputFile(), ex);
        }
    }
}
