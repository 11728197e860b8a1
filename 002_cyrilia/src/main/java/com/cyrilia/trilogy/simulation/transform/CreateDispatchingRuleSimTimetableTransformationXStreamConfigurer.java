/*
 * Tells XStream how the dispatching-rule transformation appears in XML: its element name is
 * createDispatchingRule, and every field is written as an attribute rather than as a child
 * element.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class CreateDispatchingRuleSimTimetableTransformationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("createDispatchingRule", CreateDispatchingRuleSimTimetableTransformation.class);
		// The fields firstTrainNumber and secondTrainNumber appear as the attributes firstTrain
		// and secondTrain, the same names used in readResolve's error messages.
		xStream.aliasAttribute(CreateDispatchingRuleSimTimetableTransformation.class, "firstTrainNumber", "firstTrain");
		xStream.aliasAttribute(CreateDispatchingRuleSimTimetableTransformation.class, "secondTrainNumber", "secondTrain");
		xStream.useAttributeFor(CreateDispatchingRuleSimTimetableTransformation.class, "firstTrainEvent");
		xStream.useAttributeFor(CreateDispatchingRuleSimTimetableTransformation.class, "secondTrainEvent");
		xStream.useAttributeFor(CreateDispatchingRuleSimTimetableTransformation.class, "station");
		xStream.useAttributeFor(CreateDispatchingRuleSimTimetableTransformation.class, "description");
		xStream.useAttributeFor(CreateDispatchingRuleSimTimetableTransformation.class, "firstTrainEntryIndex");
		xStream.useAttributeFor(CreateDispatchingRuleSimTimetableTransformation.class, "secondTrainEntryIndex");
		xStream.useAttributeFor(CreateDispatchingRuleSimTimetableTransformation.class, "firstTrainMaxDelay");
		// The max-delay attribute is read through DurationToSecondsSingleValueConverter, so the
		// field holds the seconds count that transform writes into the condition text.
		xStream.registerLocalConverter(CreateDispatchingRuleSimTimetableTransformation.class, "firstTrainMaxDelay", 
						new DurationToSecondsSingleValueConverter());
    }
    
}
