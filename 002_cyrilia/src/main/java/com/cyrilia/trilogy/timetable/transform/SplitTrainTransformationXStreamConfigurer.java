/*
 * Maps SplitTrainTransformation to the XML element splitTrain, with its matcher lists as bare
 * child elements and newTrainNumber as an attribute; the transient cached replacement is not
 * written.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class SplitTrainTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("splitTrain", SplitTrainTransformation.class);
        xStream.addImplicitCollection(SplitTrainTransformation.class, "trainMatchers", MacroTrainMatcher.class);
        xStream.addImplicitCollection(SplitTrainTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
        xStream.aliasAttribute(SplitTrainTransformation.class, "newTrainNumber", "newTrainNumber");
    }

}
