/*
 * Maps FilterTrainsTransformation to the XML element filterTrains, with its train matchers written
 * as direct child elements rather than inside a wrapping list element.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;

import org.openide.util.Lookup;

public class FilterTrainsTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("filterTrains", FilterTrainsTransformation.class);
        xStream.addImplicitCollection(FilterTrainsTransformation.class, "trainMatchers", MacroTrainMatcher.class);
    }

}
