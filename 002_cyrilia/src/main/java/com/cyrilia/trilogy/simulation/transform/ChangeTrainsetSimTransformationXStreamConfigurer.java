/*
 * Registers how the trainset-change rule is written as XStream XML. The rule becomes an element
 * named changeTrainset whose fields are renamed to from, to, oldTrainset and newTrainset. Each
 * course matcher appears directly as a child element, with no wrapping list element.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;

import org.openide.util.Lookup;

public class ChangeTrainsetSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("changeTrainset", ChangeTrainsetSimTransformation.class);
        xStream.aliasAttribute(ChangeTrainsetSimTransformation.class, "fromStation", "from");
        xStream.aliasAttribute(ChangeTrainsetSimTransformation.class, "toStation", "to");
        xStream.aliasAttribute(ChangeTrainsetSimTransformation.class, "oldTrainsetName", "oldTrainset");
        xStream.aliasAttribute(ChangeTrainsetSimTransformation.class, "newTrainsetName", "newTrainset");
        // The implicit collection puts each course matcher straight under the changeTrainset
        // element.
        xStream.addImplicitCollection(ChangeTrainsetSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
    }

}
