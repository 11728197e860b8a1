/*
 * Registers XStream names for PlannedSpeedSimTransformation: element plannedSpeed with attributes
 * from, to and speed. The speed is converted with the m/s unit converter.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.MeasureUnitSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;

import org.openide.util.Lookup;

public class PlannedSpeedSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("plannedSpeed", PlannedSpeedSimTransformation.class);
        xStream.aliasAttribute(PlannedSpeedSimTransformation.class, "fromStation", "from");
        xStream.aliasAttribute(PlannedSpeedSimTransformation.class, "toStation", "to");
        xStream.aliasAttribute(PlannedSpeedSimTransformation.class, "plannedSpeed", "speed");
        xStream.registerLocalConverter(PlannedSpeedSimTransformation.class, "plannedSpeed", new MeasureUnitSingleValueConverter("m/s"));
        // Train matchers are child elements placed directly inside plannedSpeed, with no wrapping
        // list element.
        xStream.addImplicitCollection(PlannedSpeedSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
    }

}
