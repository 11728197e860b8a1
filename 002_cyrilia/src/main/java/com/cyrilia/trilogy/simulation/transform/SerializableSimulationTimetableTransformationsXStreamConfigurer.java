/*
 * Maps SerializableSimulationTimetableTransformations to a transformations element with priority
 * as an attribute and each transformation as a direct child element.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class SerializableSimulationTimetableTransformationsXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("transformations", SerializableSimulationTimetableTransformations.class);
        // Marked immutable and not referenceable, so each occurrence is written in full rather
        // than as a reference to an earlier one.
        xStream.addImmutableType(SerializableSimulationTimetableTransformations.class, false);
        xStream.addImplicitCollection(SerializableSimulationTimetableTransformations.class, "transformations", SimulationTimetableTransformation.class);
        xStream.useAttributeFor(SerializableSimulationTimetableTransformations.class, "priority");
    }

}
