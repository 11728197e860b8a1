/*
 * Maps the skip-stop hint to a skipStop element and registers it as immutable. All four fields are
 * written as attributes, and two of them are renamed in XML. The delay threshold and the wait time
 * go through the duration converter, and the station collection is folded into one comma-separated
 * attribute.
 */
package com.cyrilia.trilogy.macro.train.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.StringCollectionCommaSeparatedConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class SkipStopDispatchingHintXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("skipStop", SkipStopDispatchingHint.class);
        xStream.addImmutableType(SkipStopDispatchingHint.class, true);
        xStream.useAttributeFor(SkipStopDispatchingHint.class, "referenceStationCode");
        // In XML the attribute is named referenceStation, while the field name
        // referenceStationCode is still used for useAttributeFor and converter registrations.
        xStream.aliasAttribute(SkipStopDispatchingHint.class, "referenceStationCode", "referenceStation");
        xStream.useAttributeFor(SkipStopDispatchingHint.class, "delayThreshold");
        xStream.useAttributeFor(SkipStopDispatchingHint.class, "skippedStationsCodes");
        xStream.aliasAttribute(SkipStopDispatchingHint.class, "skippedStationsCodes", "skippedStations");
        xStream.useAttributeFor(SkipStopDispatchingHint.class, "maximumPassengersWaitTime");
        xStream.registerLocalConverter(SkipStopDispatchingHint.class, "delayThreshold",
                new DurationToSecondsSingleValueConverter());
        xStream.registerLocalConverter(SkipStopDispatchingHint.class, "maximumPassengersWaitTime",
                new DurationToSecondsSingleValueConverter());
        // Turns the collection into a single comma-separated string, which lets it be written as
        // an attribute.
        xStream.registerLocalConverter(SkipStopDispatchingHint.class, "skippedStationsCodes",
                new StringCollectionCommaSeparatedConverter());
    }

}
