/*
 * Defines the XML form of AssignTrainBundleTransformation for XStream. It is an assignTrainBundle
 * element whose folder, bundle and color attributes hold the bundle fields, and whose train
 * matchers follow as direct child elements.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.CompactColorConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;

import org.openide.util.Lookup;

public class AssignTrainBundleTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup context) {
        xStream.alias("assignTrainBundle", AssignTrainBundleTransformation.class);
        xStream.aliasAttribute(AssignTrainBundleTransformation.class, "bundleFolder", "folder");
        xStream.aliasAttribute(AssignTrainBundleTransformation.class, "bundleName", "bundle");
        xStream.aliasAttribute(AssignTrainBundleTransformation.class, "bundleColor", "color");
        // Neither the transformation nor its matchers are referenceable, so each one is written
        // out in full.
        xStream.addImmutableType(AssignTrainBundleTransformation.class, false);
        xStream.addImmutableType(MacroTrainMatcher.class, false);

        // The color attribute is converted by CompactColorConverter for this one field only,
        // leaving other Color fields unaffected.
        xStream.registerLocalConverter(AssignTrainBundleTransformation.class, "bundleColor", new CompactColorConverter());

        xStream.addImplicitCollection(AssignTrainBundleTransformation.class, "trainMatchers", MacroTrainMatcher.class);
    }    
}
