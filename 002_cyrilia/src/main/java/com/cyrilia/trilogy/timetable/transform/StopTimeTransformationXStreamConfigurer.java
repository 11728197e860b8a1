/*
 * Registers how StopTimeTransformation is read from and written to XML by XStream, under the
 * element name stopTime. Both newStopTime and newTime are registered as attribute names for its
 * stopTimeSpecification field, whose value goes through TimeSpecificationSingleValueConverter. The
 * matcher lists appear as bare child elements, and the transformation and matcher types are marked
 * immutable and non-referenceable.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.TimeSpecificationSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class StopTimeTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("stopTime", StopTimeTransformation.class);
        xStream.aliasAttribute(StopTimeTransformation.class, "stopTimeSpecification", "newStopTime");
        xStream.aliasAttribute(StopTimeTransformation.class, "stopTimeSpecification", "newTime");
        xStream.registerLocalConverter(StopTimeTransformation.class, "stopTimeSpecification",
                new TimeSpecificationSingleValueConverter());
        xStream.addImmutableType(StopTimeTransformation.class, false);
        xStream.addImmutableType(MacroTrainPathEntryMatcher.class, false);
        xStream.addImmutableType(MacroTrainMatcher.class, false);
        xStream.addImplicitCollection(StopTimeTransformation.class, "trainMatchers", MacroTrainMatcher.class);
        xStream.addImplicitCollection(StopTimeTransformation.class, "pathEntryMatchers",
                MacroTrainPathEntryMatcher.class);
    }

}
