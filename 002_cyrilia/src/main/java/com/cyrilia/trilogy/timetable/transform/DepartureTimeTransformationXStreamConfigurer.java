/*
 * Maps DepartureTimeTransformation to a departureTime XML element. Its matchers appear directly
 * inside that element as an implicit collection, and its departureTime field appears under the
 * name time, converted to seconds by TimeToSecondsSingleValueConverter.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.TimeToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;

import org.openide.util.Lookup;

public class DepartureTimeTransformationXStreamConfigurer
        implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("departureTime", DepartureTimeTransformation.class);
        xStream.addImplicitCollection(DepartureTimeTransformation.class, "trainMatchers",
                MacroTrainMatcher.class);
        xStream.aliasAttribute(DepartureTimeTransformation.class, "departureTime", "time");
        xStream.registerLocalConverter(DepartureTimeTransformation.class, "departureTime",
                new TimeToSecondsSingleValueConverter());
    }

}
