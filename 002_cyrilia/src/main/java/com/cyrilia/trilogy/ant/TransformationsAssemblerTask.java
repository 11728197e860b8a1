/*
 * Ant task that reads each resource in its nested resource collections as an XStream-serialized
 * TimetableTransformations. It merges them into one transformations object and writes it as XML to
 * the output file provided by AbstractStoreTask. Resources are read collection by collection in
 * the order they were added, then in each collection's own iteration order, and the combined list
 * keeps that order.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformations;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformationsList;
import com.cyrilia.trilogy.timetable.transform.VoidTimetableTransformations;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.openide.util.Lookup;

@Deprecated
public class TransformationsAssemblerTask extends AbstractStoreTask {

    private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();

    public void add(ResourceCollection resourceCollection) {
        resourceCollections.add(resourceCollection);
    }

    @Override
    public void execute() {
        // One XStream instance both reads the inputs and writes the result, so output and inputs
        // share the same type configuration.
        XStream xStream = XStreamConfigurationSupport.create(Lookup.EMPTY, getClass().getClassLoader(), TimetableTransformations.MIME_TYPES);

        List<TimetableTransformations> transformationsList = new ArrayList<>();

        for (ResourceCollection resourceCollection : resourceCollections) {
            for (Resource resource : resourceCollection) {
                transformationsList.add(XStreamLoader.<TimetableTransformations>loadFromResource(xStream, resource, getProject()));
            }
        }

        TimetableTransformations transformations = fromList(transformationsList);

        // An IOException while opening or writing is logged and rethrown as BuildException,
        // failing the build; try-with-resources closes the writer either way.
        try ( Writer distWriter = getOutputFileWriter()) {
            xStream.toXML(transformations, distWriter);
            log("Transformations dist File saved");
        } catch (IOException ex) {
            log(ex, Project.MSG_ERR);
            throw new BuildException("Error writing " + super.getOutputFile(), ex);
        }
    }

    /**
     * No inputs give the no-op singleton, and a single input is written as is without a list
     * wrapper; two or more become a TimetableTransformationsList in load order.
     */
    private TimetableTransformations fromList(List<TimetableTransformations> transformationsList) {
        if (transformationsList.isEmpty()) {
            return VoidTimetableTransformations.getInstance();
        } else if (transformationsList.size() == 1) {
            return transformationsList.iterator().next();
        } else {
            return new TimetableTransformationsList(transformationsList);
        }
    }

}
