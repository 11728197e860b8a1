/*
 * Maps ChangeEntryTypeTransformation to a changeEntryType XML element. Its to attribute holds the
 * new type, and its train and path entry matchers appear as direct child elements.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class ChangeEntryTypeTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup context) {
        xStream.alias("changeEntryType", ChangeEntryTypeTransformation.class);
        xStream.aliasAttribute(ChangeEntryTypeTransformation.class, "newType", "to");
        // Both kinds of matcher appear side by side as child elements, and each is put into its
        // list according to its class.
        xStream.addImplicitCollection(ChangeEntryTypeTransformation.class, "trainMatchers", MacroTrainMatcher.class);
        xStream.addImplicitCollection(ChangeEntryTypeTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);        
    } 
}
