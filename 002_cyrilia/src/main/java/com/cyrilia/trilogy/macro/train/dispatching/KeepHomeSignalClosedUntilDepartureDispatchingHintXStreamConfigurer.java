/*
 * Registers XStream mappings so the departure variant of the keep-home-signal-closed hint is read
 * and written as a keepClosedUntilDeparture element whose two limits appear as attributes. Each
 * attribute gets its own local converter, and the class is declared immutable to XStream.
 */
package com.cyrilia.trilogy.macro.train.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.LengthMeasureUnitConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class KeepHomeSignalClosedUntilDepartureDispatchingHintXStreamConfigurer
        implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("keepClosedUntilDeparture",
                KeepHomeSignalClosedUntilDepartureDispatchingHint.class);
        // The attribute names are the Java field names, because no aliasAttribute is registered
        // for either field.
        xStream.useAttributeFor(
                KeepHomeSignalClosedUntilDepartureDispatchingHint.class,
                "minimumStopTime");
        xStream.useAttributeFor(
                KeepHomeSignalClosedUntilDepartureDispatchingHint.class,
                "maximumTrainsetLength");
        // A local converter applies only to this field of this class, so Integer fields elsewhere
        // keep their default conversion.
        xStream.registerLocalConverter(
                KeepHomeSignalClosedUntilDepartureDispatchingHint.class,
                "minimumStopTime",
                new DurationToSecondsSingleValueConverter());
        xStream.registerLocalConverter(
                KeepHomeSignalClosedUntilDepartureDispatchingHint.class,
                "maximumTrainsetLength",
                new LengthMeasureUnitConverter());
        xStream.addImmutableType(
                KeepHomeSignalClosedUntilDepartureDispatchingHint.class, true);
    }

}
