/*
 * Sets how XStream writes the short-turn configuration to XML. The class appears as shortTurn, and
 * its four settings are written as attributes. The connection time goes through a duration
 * converter instead of being written as a plain integer.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.shortturn;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class ShortTurnAmendmentConfigurationXStreamConfigurer
        implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("shortTurn", ShortTurnAmendmentConfiguration.class);
        xStream.useAttributeFor(ShortTurnAmendmentConfiguration.class, ShortTurnAmendmentConfiguration.PROP_INBOUND_TRAIN_EXPRESSION);
        xStream.useAttributeFor(ShortTurnAmendmentConfiguration.class, ShortTurnAmendmentConfiguration.PROP_ENTRY_EXPRESSION);
        xStream.useAttributeFor(ShortTurnAmendmentConfiguration.class, ShortTurnAmendmentConfiguration.PROP_TURNBACK_PLATFORM);
        xStream.useAttributeFor(ShortTurnAmendmentConfiguration.class, ShortTurnAmendmentConfiguration.PROP_CONNECTION_TIME);
        // The converter is local to this class's connectionTime field, so other int fields keep
        // XStream's default integer handling.
        xStream.registerLocalConverter(ShortTurnAmendmentConfiguration.class,
                ShortTurnAmendmentConfiguration.PROP_CONNECTION_TIME, new DurationToSecondsSingleValueConverter());
    }

}
