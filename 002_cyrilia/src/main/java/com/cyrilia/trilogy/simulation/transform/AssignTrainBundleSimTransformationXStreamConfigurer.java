/*
 * Tells XStream how AssignTrainBundleSimTransformation appears in XML: the element is
 * assignTrainBundle, and the folder, name and color fields become the attributes folder, bundle
 * and color. Each course matcher is written as a direct child element, with no list wrapper.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.CompactColorConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;

import org.openide.util.Lookup;

public class AssignTrainBundleSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("assignTrainBundle", AssignTrainBundleSimTransformation.class);
        xStream.aliasAttribute(AssignTrainBundleSimTransformation.class, "bundleFolder", "folder");
        xStream.aliasAttribute(AssignTrainBundleSimTransformation.class, "bundleName", "bundle");
        xStream.aliasAttribute(AssignTrainBundleSimTransformation.class, "bundleColor", "color");
        // The false flag makes these types non-referenceable, so XStream writes every occurrence
        // in full instead of as a reference.
        xStream.addImmutableType(AssignTrainBundleSimTransformation.class, false);
        xStream.addImmutableType(MacroTrainCourseMatcher.class, false);
        // Only the color field goes through CompactColorConverter; other Color fields are
        // unaffected.
        xStream.registerLocalConverter(AssignTrainBundleSimTransformation.class, "bundleColor", new CompactColorConverter());
        xStream.addImplicitCollection(AssignTrainBundleSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
    }

}
