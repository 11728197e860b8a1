/*
 * Maps the route-margins hint to a routeMargin element and registers it as immutable. Its
 * routeName and the two reservation margins become attributes, and each margin gets the duration
 * converter.
 */
package com.cyrilia.trilogy.macro.train.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class RouteMarginsDispatchingHintXStreamConfigurer
        implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("routeMargin", RouteMarginsDispatchingHint.class);
        xStream.addImmutableType(RouteMarginsDispatchingHint.class, true);
        // routeName has no local converter, so it uses XStream's default conversion for its type.
        xStream.useAttributeFor(RouteMarginsDispatchingHint.class,
                "routeName");
        xStream.useAttributeFor(RouteMarginsDispatchingHint.class,
                "reservationMarginBeforePass");
        xStream.registerLocalConverter(RouteMarginsDispatchingHint.class,
                "reservationMarginBeforePass",
                new DurationToSecondsSingleValueConverter());
        // Each margin needs its own registerLocalConverter call, because local converters are
        // keyed by class and field name.
        xStream.useAttributeFor(RouteMarginsDispatchingHint.class,
                "reservationMarginAfterPass");
        xStream.registerLocalConverter(RouteMarginsDispatchingHint.class,
                "reservationMarginAfterPass",
                new DurationToSecondsSingleValueConverter());
    }

}
