/*
 * Sets the XStream mapping for LimitedTrainPathTransformation: a limitedTrainPath element with
 * child elements from and to, and train matchers listed directly inside it.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;

import org.openide.util.Lookup;

public class LimitedTrainPathTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("limitedTrainPath",
                LimitedTrainPathTransformation.class);

        // aliasField only renames the fields, so the boundary matchers stay nested elements, not
        // attributes.
        xStream.aliasField("from",
                LimitedTrainPathTransformation.class,
                "firstEntryMatcher");
        xStream.aliasField("to",
                LimitedTrainPathTransformation.class,
                "lastEntryMatcher");

        xStream.addImplicitCollection(
                LimitedTrainPathTransformation.class,
                "trainMatchers",
                MacroTrainMatcher.class);
    }

}
