/*
 * Maps DepartureTimeSimTransformation to a departureTime XML element. Its matchers are direct
 * children, and its target time is a time attribute converted by
 * TimeToSecondsSingleValueConverter.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.TimeToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;

import org.openide.util.Lookup;

public class DepartureTimeSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("departureTime", DepartureTimeSimTransformation.class);
        // Implicit collection: each MacroTrainCourseMatcher child element is added to
        // trainMatchers without a wrapping list element.
        xStream.addImplicitCollection(DepartureTimeSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
        xStream.aliasAttribute(DepartureTimeSimTransformation.class, "departureTime", "time");
        xStream.registerLocalConverter(DepartureTimeSimTransformation.class, "departureTime", new TimeToSecondsSingleValueConverter());
    }
}
