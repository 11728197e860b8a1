/*
 * Registers how MaximumSpeedSimTransformation is read from and written to XML: its element name,
 * three fields carried as short attributes, a unit-aware converter for the speed and a flat list
 * of train matchers.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.MeasureUnitSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;

import org.openide.util.Lookup;

public class MaximumSpeedSimTransformationXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("maximumSpeed", MaximumSpeedSimTransformation.class);
        xStream.aliasAttribute(MaximumSpeedSimTransformation.class, "fromStation", "from");
        xStream.aliasAttribute(MaximumSpeedSimTransformation.class, "toStation", "to");
        xStream.aliasAttribute(MaximumSpeedSimTransformation.class, "maximumSpeed", "speed");
        // The speed attribute is parsed and printed through a converter set up with the unit m/s.
        xStream.registerLocalConverter(MaximumSpeedSimTransformation.class, "maximumSpeed", new MeasureUnitSingleValueConverter("m/s"));

        xStream.addImplicitCollection(MaximumSpeedSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
    }
}
