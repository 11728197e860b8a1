/*
 * Maps AssignTrainColorSimTransformation to the XML element assignTrainColor. Its color field
 * becomes an attribute converted by CompactColorConverter, and course matchers are listed as
 * direct child elements.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.CompactColorConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;

import org.openide.util.Lookup;

public class AssignTrainColorSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("assignTrainColor", AssignTrainColorSimTransformation.class);
        xStream.useAttributeFor(AssignTrainColorSimTransformation.class, "color");
        // With false, the transformation and MacroTrainMatcher types are non-referenceable, so
        // XStream writes each occurrence in full.
        xStream.addImmutableType(AssignTrainColorSimTransformation.class, false);
        xStream.addImmutableType(MacroTrainMatcher.class, false);
        xStream.registerLocalConverter(AssignTrainColorSimTransformation.class, "color", new CompactColorConverter());
        xStream.addImplicitCollection(AssignTrainColorSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
    }

}
