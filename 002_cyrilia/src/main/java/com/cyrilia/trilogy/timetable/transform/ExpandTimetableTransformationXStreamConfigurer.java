package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.DepartureTimeAtStationTrainSorter;
import com.cyrilia.trilogy.macro.train.MacroTrainSorter;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;

import org.openide.util.Lookup;

/**
 * Maps "expandTimetable" XML with a duration "offset" attribute and a train sorter (departure time at
 * a station) whose station code is read from the "station" attribute.
 */
public class ExpandTimetableTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("expandTimetable", ExpandTimetableTransformation.class);
        xStream.addImplicitCollection(ExpandTimetableTransformation.class, "trainMatchers", MacroTrainMatcher.class);
        xStream.aliasAttribute(ExpandTimetableTransformation.class, "offsetSeconds", "offset");
        xStream.registerLocalConverter(ExpandTimetableTransformation.class, "offsetSeconds", new DurationToSecondsSingleValueConverter());
        xStream.alias("departureTime", DepartureTimeAtStationTrainSorter.class);
        xStream.useAttributeFor(DepartureTimeAtStationTrainSorter.class, "stationCode");
        xStream.aliasAttribute(DepartureTimeAtStationTrainSorter.class, "stationCode", "station");
        // The departureTime transformation, registered after this, takes the alias for reading: the
        // sorter is the train sorter's default, named by no class attribute.
        xStream.addDefaultImplementation(DepartureTimeAtStationTrainSorter.class, MacroTrainSorter.class);
    }

}
