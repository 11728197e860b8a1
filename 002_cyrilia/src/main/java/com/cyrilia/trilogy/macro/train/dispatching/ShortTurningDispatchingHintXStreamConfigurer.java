/*
 * Maps the short-turning hint to a shortTurning element, registers it as immutable, and writes
 * minimumDelay as an attribute converted by the duration converter.
 */
package com.cyrilia.trilogy.macro.train.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class ShortTurningDispatchingHintXStreamConfigurer
        implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("shortTurning", ShortTurningDispatchingHint.class);
        xStream.addImmutableType(ShortTurningDispatchingHint.class, true);
        xStream.useAttributeFor(ShortTurningDispatchingHint.class,
                "minimumDelay");
        // Scoped to minimumDelay; any other fields of the class keep default handling.
        xStream.registerLocalConverter(ShortTurningDispatchingHint.class,
                "minimumDelay",
                new DurationToSecondsSingleValueConverter());
    }

}
