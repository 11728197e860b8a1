/*
 * Maps the "assignDefaultTrainBundle" element to AssignDefaultTrainBundleTransformation. It marks
 * the transformation and MacroTrainMatcher as immutable, non-referenceable types, and writes the
 * train matchers as direct child elements.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;

import org.openide.util.Lookup;

public class AssignDefaultTrainBundleTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {

        xStream.alias("assignDefaultTrainBundle", AssignDefaultTrainBundleTransformation.class);
        xStream.addImmutableType(AssignDefaultTrainBundleTransformation.class, false);
        xStream.addImmutableType(MacroTrainMatcher.class, false);
        xStream.addImplicitCollection(AssignDefaultTrainBundleTransformation.class, "trainMatchers", MacroTrainMatcher.class);

    }

}
