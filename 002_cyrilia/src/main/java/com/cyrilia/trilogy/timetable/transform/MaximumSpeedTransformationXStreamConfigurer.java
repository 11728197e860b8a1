/*
 * Sets the XStream mapping for MaximumSpeedTransformation: a maximumSpeed element with from, to
 * and speed attributes, and train matchers as direct children.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.MeasureUnitSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;

import org.openide.util.Lookup;

public class MaximumSpeedTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("maximumSpeed",
                MaximumSpeedTransformation.class);

        // aliasAttribute writes each field as an attribute under the short name and reads it back
        // from that name.
        xStream.aliasAttribute(MaximumSpeedTransformation.class,
                "fromStation",
                "from");
        xStream.aliasAttribute(MaximumSpeedTransformation.class,
                "toStation",
                "to");
        xStream.aliasAttribute(MaximumSpeedTransformation.class,
                "maximumSpeed",
                "speed");
        // The speed attribute is converted with the m/s unit, the unit the field is kept in.
        xStream.registerLocalConverter(
                MaximumSpeedTransformation.class,
                "maximumSpeed",
                new MeasureUnitSingleValueConverter("m/s"));

        // The matchers are listed directly under the element, with no wrapping list element.
        xStream.addImplicitCollection(
                MaximumSpeedTransformation.class,
                "trainMatchers",
                MacroTrainMatcher.class);
    }

}
