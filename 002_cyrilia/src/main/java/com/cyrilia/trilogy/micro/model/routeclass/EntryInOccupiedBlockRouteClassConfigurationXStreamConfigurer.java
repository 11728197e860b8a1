/*
 * Registers how XStream writes EntryInOccupiedBlockRouteClassConfiguration: its element is named
 * entryInOccupiedBlockClassConfiguration, and the proceed sequence and the proceed speed are
 * written as XML attributes of that element instead of as child elements.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class EntryInOccupiedBlockRouteClassConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("entryInOccupiedBlockClassConfiguration", EntryInOccupiedBlockRouteClassConfiguration.class);
        xStream.useAttributeFor(EntryInOccupiedBlockRouteClassConfiguration.class, "proceedAspectSequence");
        xStream.useAttributeFor(EntryInOccupiedBlockRouteClassConfiguration.class, "proceedAspectSequenceSpeed");
    }

}
