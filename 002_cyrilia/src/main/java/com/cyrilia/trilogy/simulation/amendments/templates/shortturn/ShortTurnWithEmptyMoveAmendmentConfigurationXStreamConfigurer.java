/*
 * Maps the short-turn amendment configuration to XML through XStream: it is written as a
 * shortTurnWithEmptyMove element whose five settings appear as attributes. The transient cached
 * predicates are not written, so the getters rebuild them from the expression strings after
 * loading.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.shortturn;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.DurationToSecondsSingleValueConverter;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class ShortTurnWithEmptyMoveAmendmentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("shortTurnWithEmptyMove", ShortTurnWithEmptyMoveAmendmentConfiguration.class);
        // These strings must match the Java field names exactly; renaming a field breaks this
        // mapping and existing XML.
        xStream.useAttributeFor(ShortTurnWithEmptyMoveAmendmentConfiguration.class, "inboundTrainExpression");
        xStream.useAttributeFor(ShortTurnWithEmptyMoveAmendmentConfiguration.class, "entryExpression");
        xStream.useAttributeFor(ShortTurnWithEmptyMoveAmendmentConfiguration.class, "turnbackMoveTemplate");
        xStream.useAttributeFor(ShortTurnWithEmptyMoveAmendmentConfiguration.class, "pivotExpression");
        xStream.useAttributeFor(ShortTurnWithEmptyMoveAmendmentConfiguration.class, "connectionTime");
        // This local converter affects only connectionTime on this class, leaving other int fields
        // on default handling.
        xStream.registerLocalConverter(ShortTurnWithEmptyMoveAmendmentConfiguration.class, "connectionTime", new DurationToSecondsSingleValueConverter());
    }

}
