/*
 * Maps ChangeEntryTypeSimTransformation to the XML element changeEntryType, with newType as the
 * attribute to. Course matchers and path-entry matchers are both written as direct child elements,
 * and XStream sorts them into the two lists by item type.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class ChangeEntryTypeSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("changeEntryType", ChangeEntryTypeSimTransformation.class);
        xStream.aliasAttribute(ChangeEntryTypeSimTransformation.class, "newType", "to");
        xStream.addImplicitCollection(ChangeEntryTypeSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
        xStream.addImplicitCollection(ChangeEntryTypeSimTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
    }

}
