/*
 * Registers the XML mapping of `MinConnectionTimeTransformation` with XStream. It sets the element
 * name and attribute names for the scalar fields, and adds converters that write the threshold and
 * the time specification as single attribute values. It also adds implicit collections so that
 * matcher elements sit directly inside the transformation element.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.TimeSpecificationSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class MinConnectionTimeTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("minConnectionTime", MinConnectionTimeTransformation.class);
        xStream.aliasAttribute(MinConnectionTimeTransformation.class, "stationCode", "station");
        xStream.aliasAttribute(MinConnectionTimeTransformation.class, "trainsetName", "trainset");
        xStream.aliasAttribute(MinConnectionTimeTransformation.class, "connectionTimeThreshold", "threshold");
        xStream.aliasAttribute(MinConnectionTimeTransformation.class, "minimumConnectionTimeSpecification", "newTime");
        xStream.registerLocalConverter(MinConnectionTimeTransformation.class, "connectionTimeThreshold", new DurationToSecondsSingleValueConverter());
        xStream.registerLocalConverter(MinConnectionTimeTransformation.class, "minimumConnectionTimeSpecification", new TimeSpecificationSingleValueConverter());
        // With false, XStream treats these types as non-referenceable, so a repeated instance is
        // written out in full each time instead of as a reference to an earlier occurrence.
        xStream.addImmutableType(MinConnectionTimeTransformation.class, false);
        xStream.addImmutableType(MacroTrainPathEntryMatcher.class, false);
        xStream.addImmutableType(MacroTrainMatcher.class, false);
        // As implicit collections, the two matcher lists have no wrapping element, and each
        // matcher appears as a direct child of the transformation element.
        xStream.addImplicitCollection(MinConnectionTimeTransformation.class, "trainMatchers", MacroTrainMatcher.class);
        xStream.addImplicitCollection(MinConnectionTimeTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
    }

}
