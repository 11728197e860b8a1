/*
 * Registers how XStream reads and writes DuplicateTrainCourseSimTransformation: a duplicateTrain
 * element with offset and newTrainNumber attributes, and its course matchers as direct children.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;

import org.openide.util.Lookup;

public class DuplicateTrainCourseSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {

        xStream.alias("duplicateTrain", DuplicateTrainCourseSimTransformation.class);
        xStream.addImplicitCollection(DuplicateTrainCourseSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
        xStream.aliasAttribute(DuplicateTrainCourseSimTransformation.class, "offsetSeconds", "offset");
        // The alias equals the field name; the call makes the field an attribute.
        xStream.aliasAttribute(DuplicateTrainCourseSimTransformation.class, "newTrainNumber", "newTrainNumber");

        // The offset attribute goes through DurationToSecondsSingleValueConverter instead of being
        // read as a plain integer, and it lands in the seconds field.
        xStream.registerLocalConverter(DuplicateTrainCourseSimTransformation.class, "offsetSeconds", new DurationToSecondsSingleValueConverter());

    } // configure()

} // class
