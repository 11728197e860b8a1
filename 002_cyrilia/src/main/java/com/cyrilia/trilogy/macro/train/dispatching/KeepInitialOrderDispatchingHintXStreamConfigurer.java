/*
 * Maps the keep-initial-order hint to a keepInitialOrder element, registers it as immutable, and
 * writes its headway field as an attribute converted by the duration converter.
 */
package com.cyrilia.trilogy.macro.train.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class KeepInitialOrderDispatchingHintXStreamConfigurer
        implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("keepInitialOrder",
                KeepInitialOrderDispatchingHint.class);
        xStream.addImmutableType(KeepInitialOrderDispatchingHint.class, true);
        xStream.useAttributeFor(
                KeepInitialOrderDispatchingHint.class,
                "headway");
        // Bound to headway alone, so no other field of the class is affected by this converter.
        xStream.registerLocalConverter(
                KeepInitialOrderDispatchingHint.class,
                "headway",
                new DurationToSecondsSingleValueConverter());
    }

}
