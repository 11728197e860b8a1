/*
 * Registers the XML form of MinStopTimeSimTransformation under the element minStopTime. The
 * filters and the new time are short attributes with converters, the matcher lists are flat child
 * elements, and the transformation and matcher types are treated as immutable so that repeated
 * instances are written in full.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.TimeSpecificationSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class MinStopTimeSimTransformationXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("minStopTime", MinStopTimeSimTransformation.class);
        xStream.aliasAttribute(MinStopTimeSimTransformation.class, "stationCode", "station");
        xStream.aliasAttribute(MinStopTimeSimTransformation.class, "stationLoadFactor", "loadFactor");
        xStream.aliasAttribute(MinStopTimeSimTransformation.class, "trainCategory", "category");
        xStream.aliasAttribute(MinStopTimeSimTransformation.class, "stopTimeThreshold", "threshold");
        // Three aliases are registered for the same field, so on reading the new time may be given
        // as newMinStopTime, newTime or time. XStream keeps one alias per field for writing, taken
        // from the last call.
        xStream.aliasAttribute(MinStopTimeSimTransformation.class, "minimumStopTimeSpecification", "newMinStopTime");
        xStream.aliasAttribute(MinStopTimeSimTransformation.class, "minimumStopTimeSpecification", "newTime");
        xStream.aliasAttribute(MinStopTimeSimTransformation.class, "minimumStopTimeSpecification", "time");
        xStream.aliasAttribute(MinStopTimeSimTransformation.class, "trainsetName", "trainset");
        // The threshold is read through the duration-to-seconds converter and the new time through
        // the TimeSpecification converter, each as one attribute value.
        xStream.registerLocalConverter(MinStopTimeSimTransformation.class, "stopTimeThreshold", new DurationToSecondsSingleValueConverter());
        xStream.registerLocalConverter(MinStopTimeSimTransformation.class, "minimumStopTimeSpecification", new TimeSpecificationSingleValueConverter());
        xStream.addImmutableType(MinStopTimeSimTransformation.class, false);
        xStream.addImmutableType(MacroTrainPathEntryMatcher.class, false);
        xStream.addImmutableType(MacroTrainCourseMatcher.class, false);
        xStream.addImplicitCollection(MinStopTimeSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
        xStream.addImplicitCollection(MinStopTimeSimTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
    }
}
