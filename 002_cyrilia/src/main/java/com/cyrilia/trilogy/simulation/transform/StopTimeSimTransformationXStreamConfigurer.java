/*
 * Registers the XStream mappings that let StopTimeSimTransformation be written and read as a
 * stopTime element. Its time specification is held in an attribute and its matchers appear as
 * direct children.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.TimeSpecificationSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class StopTimeSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("stopTime", StopTimeSimTransformation.class);
        // Both attribute names are mapped to the same field, stopTimeSpecification.
        xStream.aliasAttribute(StopTimeSimTransformation.class, "stopTimeSpecification", "newStopTime");
        xStream.aliasAttribute(StopTimeSimTransformation.class, "stopTimeSpecification", "newTime");

        // The converter turns the specification into a single string value, which is what lets it
        // sit in an attribute.
        xStream.registerLocalConverter(StopTimeSimTransformation.class, "stopTimeSpecification", new TimeSpecificationSingleValueConverter());

        // Passing false registers these types as immutable and not referenceable, so repeated
        // instances are written out in full rather than as references.
        xStream.addImmutableType(StopTimeSimTransformation.class, false);
        xStream.addImmutableType(MacroTrainPathEntryMatcher.class, false);
        xStream.addImmutableType(MacroTrainMatcher.class, false);

        // Implicit collections put each matcher straight under the element, with no wrapper
        // element for the list.
        xStream.addImplicitCollection(StopTimeSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
        xStream.addImplicitCollection(StopTimeSimTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
    }

}
