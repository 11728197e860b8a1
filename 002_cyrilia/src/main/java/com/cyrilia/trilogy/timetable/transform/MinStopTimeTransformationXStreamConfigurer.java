/*
 * Registers the XML mapping of `MinStopTimeTransformation` with XStream. It sets the element name
 * and attribute aliases for the filters and the time specification, adds single-value converters
 * for the threshold and the specification, and adds implicit collections for the two matcher
 * lists.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.TimeSpecificationSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;

import org.openide.util.Lookup;

public class MinStopTimeTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("minStopTime", MinStopTimeTransformation.class);
        xStream.aliasAttribute(MinStopTimeTransformation.class, "stationCode", "station");
        xStream.aliasAttribute(MinStopTimeTransformation.class, "stationLoadFactor", "loadFactor");
        xStream.aliasAttribute(MinStopTimeTransformation.class, "trainCategory", "category");
        xStream.aliasAttribute(MinStopTimeTransformation.class, "stopTimeThreshold", "threshold");
        // Two attribute names, `newMinStopTime` and `newTime`, are registered for the same field.
        // `newTime` is also the name the connection configurer uses.
        xStream.aliasAttribute(MinStopTimeTransformation.class, "minimumStopTimeSpecification", "newMinStopTime");
        xStream.aliasAttribute(MinStopTimeTransformation.class, "minimumStopTimeSpecification", "newTime");
        xStream.aliasAttribute(MinStopTimeTransformation.class, "trainsetName", "trainset");
        xStream.registerLocalConverter(MinStopTimeTransformation.class, "stopTimeThreshold", new DurationToSecondsSingleValueConverter());
        xStream.registerLocalConverter(MinStopTimeTransformation.class, "minimumStopTimeSpecification", new TimeSpecificationSingleValueConverter());
        // The false flag marks these types as non-referenceable, so XStream writes each occurrence
        // in full rather than as a reference to an earlier one.
        xStream.addImmutableType(MinStopTimeTransformation.class, false);
        xStream.addImmutableType(MacroTrainPathEntryMatcher.class, false);
        xStream.addImmutableType(MacroTrainMatcher.class, false);
        // Implicit collections place matcher elements directly under the transformation element,
        // with no wrapper element around the list.
        xStream.addImplicitCollection(MinStopTimeTransformation.class, "trainMatchers", MacroTrainMatcher.class);
        xStream.addImplicitCollection(MinStopTimeTransformation.class, "pathEntryMatchers", MacroTrainPathEntryMatcher.class);
    }

}
