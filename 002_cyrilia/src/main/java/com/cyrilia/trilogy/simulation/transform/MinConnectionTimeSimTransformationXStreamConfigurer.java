/*
 * Registers the XML form of MinConnectionTimeSimTransformation: the element minConnectionTime,
 * four fields as short attributes, converters for the threshold and the new-time specification,
 * and both matcher lists as flat child elements.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.TimeSpecificationSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class MinConnectionTimeSimTransformationXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("minConnectionTime", MinConnectionTimeSimTransformation.class);
        xStream.aliasAttribute(MinConnectionTimeSimTransformation.class, "stationCode", "station");
        xStream.aliasAttribute(MinConnectionTimeSimTransformation.class, "trainsetName", "trainset");
        xStream.aliasAttribute(MinConnectionTimeSimTransformation.class, "connectionTimeThreshold", "threshold");
        xStream.aliasAttribute(MinConnectionTimeSimTransformation.class, "minimumConnectionTimeSpecification", "newTime");
        // The threshold goes through a duration-to-seconds converter and the new time through a
        // TimeSpecification converter, so each is written as a single attribute value.
        xStream.registerLocalConverter(MinConnectionTimeSimTransformation.class, "connectionTimeThreshold", new DurationToSecondsSingleValueConverter());
        xStream.registerLocalConverter(MinConnectionTimeSimTransformation.class, "minimumConnectionTimeSpecification", new TimeSpecificationSingleValueConverter());
        // Marking the transformation and both matcher types immutable, with false, keeps XStream
        // from writing references for repeated instances; each occurrence is serialized in full.
        xStream.addImmutableType(MinConnectionTimeSimTransformation.class, false);
        xStream.addImmutableType(MacroTrainPathEntryMatcher.class, false);
        xStream.addImmutableType(MacroTrainCourseMatcher.class, false);
        xStream.addImplicitCollection(MinConnectionTimeSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
        xStream.addImplicitCollection(MinConnectionTimeSimTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
    }
}
