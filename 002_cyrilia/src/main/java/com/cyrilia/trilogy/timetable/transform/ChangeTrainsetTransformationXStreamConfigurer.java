/*
 * Registers the XML form of ChangeTrainsetTransformation for XStream: the element changeTrainset,
 * the attributes from, to, oldTrainset and newTrainset for the station codes and trainset names,
 * and the train matchers written directly as child elements with no wrapping list.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;

import org.openide.util.Lookup;

public class ChangeTrainsetTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("changeTrainset", ChangeTrainsetTransformation.class);
        xStream.aliasAttribute(ChangeTrainsetTransformation.class, "fromStation", "from");
        xStream.aliasAttribute(ChangeTrainsetTransformation.class, "toStation", "to");
        xStream.aliasAttribute(ChangeTrainsetTransformation.class, "oldTrainsetName", "oldTrainset");
        xStream.aliasAttribute(ChangeTrainsetTransformation.class, "newTrainsetName", "newTrainset");
        xStream.addImplicitCollection(ChangeTrainsetTransformation.class, "trainMatchers", MacroTrainMatcher.class);
    }
}
