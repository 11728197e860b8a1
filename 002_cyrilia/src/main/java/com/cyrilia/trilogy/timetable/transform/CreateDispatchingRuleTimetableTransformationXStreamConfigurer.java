/*
 * Registers how CreateDispatchingRuleTimetableTransformation is written to and read from XML with
 * XStream. The element is named createDispatchingRule, and its scalar fields are carried as
 * attributes. Because XStream fills fields directly without the builder, the class's readResolve
 * is where such instances are checked after reading.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class CreateDispatchingRuleTimetableTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("createDispatchingRule", CreateDispatchingRuleTimetableTransformation.class);
        // Renames the train-number fields to firstTrain and secondTrain in the XML, matching the
        // names used in the readResolve messages.
        xStream.aliasAttribute(CreateDispatchingRuleTimetableTransformation.class, "firstTrainNumber", "firstTrain");
        xStream.aliasAttribute(CreateDispatchingRuleTimetableTransformation.class, "secondTrainNumber", "secondTrain");
        xStream.useAttributeFor(CreateDispatchingRuleTimetableTransformation.class, "firstTrainEvent");
        xStream.useAttributeFor(CreateDispatchingRuleTimetableTransformation.class, "secondTrainEvent");
        xStream.useAttributeFor(CreateDispatchingRuleTimetableTransformation.class, "station");
        xStream.useAttributeFor(CreateDispatchingRuleTimetableTransformation.class, "description");
        xStream.useAttributeFor(CreateDispatchingRuleTimetableTransformation.class, "firstTrainEntryIndex");
        xStream.useAttributeFor(CreateDispatchingRuleTimetableTransformation.class, "secondTrainEntryIndex");
        xStream.useAttributeFor(CreateDispatchingRuleTimetableTransformation.class, "firstTrainMaxDelay");
        // firstTrainMaxDelay is converted between a duration value in the attribute and the
        // seconds stored in the field.
        xStream.registerLocalConverter(CreateDispatchingRuleTimetableTransformation.class, "firstTrainMaxDelay",
                new DurationToSecondsSingleValueConverter());
    }
}
