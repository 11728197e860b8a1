/*
 * Maps AssignTrainColorTransformation to an assignTrainColor XML element, with its color as an
 * attribute and its train matchers as direct child elements.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.CompactColorConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;

import org.openide.util.Lookup;

public class AssignTrainColorTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup context) {
        xStream.alias("assignTrainColor", AssignTrainColorTransformation.class);
        // useAttributeFor keeps the field name, so the attribute is named color;
        // CompactColorConverter below sets its text form.
        xStream.useAttributeFor(AssignTrainColorTransformation.class, "color");
        xStream.addImmutableType(AssignTrainColorTransformation.class, false);
        xStream.addImmutableType(MacroTrainMatcher.class, false);

        xStream.registerLocalConverter(AssignTrainColorTransformation.class, "color", new CompactColorConverter());

        xStream.addImplicitCollection(AssignTrainColorTransformation.class, "trainMatchers", MacroTrainMatcher.class);
    }    
}
