/*
 * Registers XStream mappings so that both filterCourses and filterTrains elements read into
 * FilterTrainCoursesSimTransformation, with each train matcher written as a direct child element
 * instead of inside a trainMatchers wrapper.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;

import org.openide.util.Lookup;

public class FilterTrainCoursesSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("filterCourses", FilterTrainCoursesSimTransformation.class);
        xStream.alias("filterTrains", FilterTrainCoursesSimTransformation.class);
        xStream.addImplicitCollection(FilterTrainCoursesSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
    }
    
}
