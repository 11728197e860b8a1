/*
 * Registers XStream mappings so that the timetable-constraint transformation is read from and
 * written to XML as a createTimetableConstraint element, with its settings held as attributes. The
 * train numbers and station code are renamed to firstTrain, secondTrain and station. The four
 * timing fields pass through DurationToSecondsSingleValueConverter. Events, entry indices and
 * description keep their field names.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class CreateTimetableConstraintSimTimetableTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        // The element name stands in for the fully qualified class name in XML.
        xStream.alias("createTimetableConstraint", CreateTimetableConstraintSimTimetableTransformation.class);
        // aliasAttribute both renames the field and stores it as an attribute, so these three
        // fields need no separate useAttributeFor.
        xStream.aliasAttribute(CreateTimetableConstraintSimTimetableTransformation.class, "firstTrainNumber", "firstTrain");
        xStream.aliasAttribute(CreateTimetableConstraintSimTimetableTransformation.class, "secondTrainNumber", "secondTrain");
        xStream.useAttributeFor(CreateTimetableConstraintSimTimetableTransformation.class, "firstTrainEvent");
        xStream.useAttributeFor(CreateTimetableConstraintSimTimetableTransformation.class, "secondTrainEvent");
        xStream.aliasAttribute(CreateTimetableConstraintSimTimetableTransformation.class, "stationCode", "station");
        // Entry indices are attributes converted by XStream's default integer handling.
        xStream.useAttributeFor(CreateTimetableConstraintSimTimetableTransformation.class, "firstTrainEntryIndex");
        xStream.useAttributeFor(CreateTimetableConstraintSimTimetableTransformation.class, "secondTrainEntryIndex");
        xStream.useAttributeFor(CreateTimetableConstraintSimTimetableTransformation.class, "transferTime");
        // The local converter turns the attribute text into the int field and back, and applies
        // only to this field of this class.
        xStream.registerLocalConverter(CreateTimetableConstraintSimTimetableTransformation.class, "transferTime", new DurationToSecondsSingleValueConverter());
        xStream.useAttributeFor(CreateTimetableConstraintSimTimetableTransformation.class, "departureDelaySoftLimit");
        xStream.registerLocalConverter(CreateTimetableConstraintSimTimetableTransformation.class, "departureDelaySoftLimit", new DurationToSecondsSingleValueConverter());
        xStream.useAttributeFor(CreateTimetableConstraintSimTimetableTransformation.class, "departureDelayHardLimit");
        xStream.registerLocalConverter(CreateTimetableConstraintSimTimetableTransformation.class, "departureDelayHardLimit", new DurationToSecondsSingleValueConverter());
        xStream.useAttributeFor(CreateTimetableConstraintSimTimetableTransformation.class, "minimumWaitingTime");
        xStream.registerLocalConverter(CreateTimetableConstraintSimTimetableTransformation.class, "minimumWaitingTime", new DurationToSecondsSingleValueConverter());
        // Description is an attribute too, written as a single attribute value rather than a child
        // element.
        xStream.useAttributeFor(CreateTimetableConstraintSimTimetableTransformation.class, "description");
    }
}
