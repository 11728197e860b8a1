/*
 * Registers with XStream how the constraint transformation is named and laid out in XML, under the
 * element name createTimetableConstraint. The fields are mapped to attributes. firstTrainNumber,
 * secondTrainNumber and stationCode get the shorter names firstTrain, secondTrain and station, and
 * the others keep their Java field names. Transfer time, minimum waiting time and both departure
 * delay limits go through DurationToSecondsSingleValueConverter, which converts to and from the
 * int seconds held in the fields.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class CreateTimetableConstraintTimetableTransformationXStreamConfigurer
        implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("createTimetableConstraint",
                CreateTimetableConstraintTimetableTransformation.class);
        // The string arguments are the private field names of the transformation, so renaming a
        // field without changing them breaks the mapping.
        xStream.aliasAttribute(CreateTimetableConstraintTimetableTransformation.class,
                "firstTrainNumber", "firstTrain");
        xStream.aliasAttribute(CreateTimetableConstraintTimetableTransformation.class,
                "secondTrainNumber", "secondTrain");
        xStream.useAttributeFor(CreateTimetableConstraintTimetableTransformation.class,
                "firstTrainEvent");
        xStream.useAttributeFor(CreateTimetableConstraintTimetableTransformation.class,
                "secondTrainEvent");
        xStream.aliasAttribute(CreateTimetableConstraintTimetableTransformation.class,
                "stationCode", "station");
        xStream.useAttributeFor(CreateTimetableConstraintTimetableTransformation.class,
                "firstTrainEntryIndex");
        xStream.useAttributeFor(CreateTimetableConstraintTimetableTransformation.class,
                "secondTrainEntryIndex");
        xStream.useAttributeFor(CreateTimetableConstraintTimetableTransformation.class,
                "transferTime");
        // A local converter applies only to this one field of this class, leaving the entry index
        // ints to XStream's default handling.
        xStream.registerLocalConverter(CreateTimetableConstraintTimetableTransformation.class,
                "transferTime", new DurationToSecondsSingleValueConverter());
        xStream.useAttributeFor(CreateTimetableConstraintTimetableTransformation.class,
                "departureDelaySoftLimit");
        xStream.registerLocalConverter(CreateTimetableConstraintTimetableTransformation.class,
                "departureDelaySoftLimit", new DurationToSecondsSingleValueConverter());
        xStream.useAttributeFor(CreateTimetableConstraintTimetableTransformation.class,
                "departureDelayHardLimit");
        xStream.registerLocalConverter(CreateTimetableConstraintTimetableTransformation.class,
                "departureDelayHardLimit", new DurationToSecondsSingleValueConverter());
        xStream.useAttributeFor(CreateTimetableConstraintTimetableTransformation.class,
                "minimumWaitingTime");
        xStream.registerLocalConverter(CreateTimetableConstraintTimetableTransformation.class,
                "minimumWaitingTime", new DurationToSecondsSingleValueConverter());
        xStream.useAttributeFor(CreateTimetableConstraintTimetableTransformation.class,
                "description");
    }

}
