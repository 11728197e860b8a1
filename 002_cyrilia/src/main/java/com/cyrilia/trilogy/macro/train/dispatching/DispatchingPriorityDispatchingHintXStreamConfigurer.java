/*
 * Maps DispatchingPriorityDispatchingHint to a "dispatchingPriority" element for XStream. All five
 * fields become attributes. The four delay bounds each go through their own
 * DurationToSecondsSingleValueConverter, while the weight uses XStream's default conversion.
 */
package com.cyrilia.trilogy.macro.train.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class DispatchingPriorityDispatchingHintXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {

        xStream.alias("dispatchingPriority", DispatchingPriorityDispatchingHint.class);
        // Registers the class as immutable with XStream, with the flag set so its instances can
        // still be referenced.
        xStream.addImmutableType(DispatchingPriorityDispatchingHint.class, true);
        xStream.useAttributeFor(DispatchingPriorityDispatchingHint.class, "minimumDelay");
        // A local converter applies to one named field only, so each delay field needs its own
        // registration.
        xStream.registerLocalConverter(DispatchingPriorityDispatchingHint.class,
                "minimumDelay",
                new DurationToSecondsSingleValueConverter());
        xStream.useAttributeFor(DispatchingPriorityDispatchingHint.class, "maximumDelay");
        xStream.registerLocalConverter(DispatchingPriorityDispatchingHint.class,
                "maximumDelay",
                new DurationToSecondsSingleValueConverter());
        xStream.useAttributeFor(DispatchingPriorityDispatchingHint.class, "otherTrainMinimumDelay");
        xStream.registerLocalConverter(DispatchingPriorityDispatchingHint.class,
                "otherTrainMinimumDelay",
                new DurationToSecondsSingleValueConverter());
        xStream.useAttributeFor(DispatchingPriorityDispatchingHint.class, "otherTrainMaximumDelay");
        xStream.registerLocalConverter(DispatchingPriorityDispatchingHint.class,
                "otherTrainMaximumDelay",
                new DurationToSecondsSingleValueConverter());
        // The weight has no local converter, so XStream's standard double handling reads and
        // writes it.
        xStream.useAttributeFor(DispatchingPriorityDispatchingHint.class, "weight");

    }

}
