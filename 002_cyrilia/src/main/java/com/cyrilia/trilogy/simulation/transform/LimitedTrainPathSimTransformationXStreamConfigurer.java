/*
 * Maps LimitedTrainPathSimTransformation to a limitedTrainPath element whose entry matchers are
 * written as from and to elements, with train matchers listed as direct children and no wrapper
 * element.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;

import org.openide.util.Lookup;

public class LimitedTrainPathSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("limitedTrainPath", LimitedTrainPathSimTransformation.class);
        xStream.aliasField("from", LimitedTrainPathSimTransformation.class, "firstEntryMatcher");
        xStream.aliasField("to", LimitedTrainPathSimTransformation.class, "lastEntryMatcher");
        xStream.addImplicitCollection(LimitedTrainPathSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
    }
    
}
