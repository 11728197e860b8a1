/*
 * Registers the XML mapping for DuplicateTrainTransformation under the element duplicateTrain:
 * train matchers appear as bare child elements, and offsetSeconds and newTrainNumber become the
 * attributes offset and newTrainNumber.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;

import org.openide.util.Lookup;

public class DuplicateTrainTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("duplicateTrain", DuplicateTrainTransformation.class);
        xStream.addImplicitCollection(DuplicateTrainTransformation.class, "trainMatchers", MacroTrainMatcher.class);
        xStream.aliasAttribute(DuplicateTrainTransformation.class, "offsetSeconds", "offset");
        xStream.aliasAttribute(DuplicateTrainTransformation.class, "newTrainNumber", "newTrainNumber");
        // The offset attribute's text passes through DurationToSecondsSingleValueConverter instead
        // of XStream's default int handling.
        xStream.registerLocalConverter(DuplicateTrainTransformation.class, "offsetSeconds", new DurationToSecondsSingleValueConverter());
    }

}
