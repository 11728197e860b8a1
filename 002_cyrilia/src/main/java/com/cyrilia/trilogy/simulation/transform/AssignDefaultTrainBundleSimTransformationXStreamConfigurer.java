/*
 * Registers the XStream mapping that reads the default-bundle transformation as an
 * "assignDefaultTrainBundle" element whose matcher children fill its train matcher list directly.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;

import org.openide.util.Lookup;

public class AssignDefaultTrainBundleSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("assignDefaultTrainBundle", AssignDefaultTrainBundleSimTransformation.class);
        // Both types are marked immutable and not referenceable, so repeated instances are written
        // in full rather than as references.
        xStream.addImmutableType(AssignDefaultTrainBundleSimTransformation.class, false);
        xStream.addImmutableType(MacroTrainCourseMatcher.class, false);

        xStream.addImplicitCollection(AssignDefaultTrainBundleSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
    }
}
