/*
 * Registers how XStream reads and writes ExpandTimetableSimTransformation and its departure-time
 * sorter. The transformation is an expandTimetable element with an offset attribute converted as a
 * duration, and its course matchers appear as direct children. The sorter gets its own element
 * name and a station attribute, and is set as the default implementation of MacroTrainSorter.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.train.DepartureTimeAtStationTrainSorter;
import com.cyrilia.trilogy.macro.train.MacroTrainSorter;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;

import org.openide.util.Lookup;

public class ExpandTimetableSimTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {

        xStream.alias("expandTimetable", ExpandTimetableSimTransformation.class);
        xStream.addImplicitCollection(ExpandTimetableSimTransformation.class, "trainMatchers", MacroTrainCourseMatcher.class);
        xStream.aliasAttribute(ExpandTimetableSimTransformation.class, "offsetSeconds", "offset");
        // As for duplicateTrain, the offset attribute goes through
        // DurationToSecondsSingleValueConverter into the seconds field.
        xStream.registerLocalConverter(ExpandTimetableSimTransformation.class, "offsetSeconds", new DurationToSecondsSingleValueConverter());

        // Element name used when a DepartureTimeAtStationTrainSorter appears under its own alias.
        xStream.alias("departureTime", DepartureTimeAtStationTrainSorter.class);
        // stationCode is written as an attribute, which the next line names station.
        xStream.useAttributeFor(DepartureTimeAtStationTrainSorter.class, "stationCode");
        xStream.aliasAttribute(DepartureTimeAtStationTrainSorter.class, "stationCode", "station");
        // The departureTime transformation, registered after this, takes the alias for reading: the
        // sorter is the train sorter's default, named by no class attribute.
        xStream.addDefaultImplementation(DepartureTimeAtStationTrainSorter.class, MacroTrainSorter.class);

    } // configure()

} // class
