/*
 * Maps the connections container to a root connections element with its connections directly
 * inside. Any field declared as Set is built as a LinkedHashSet when read, so the element order is
 * kept.
 */
package com.cyrilia.trilogy.macro.train;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import java.util.LinkedHashSet;
import java.util.Set;

import org.openide.util.Lookup;

public class MacroTrainsConnectionsXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("connections", MacroTrainsConnections.class);
        xStream.addImplicitCollection(MacroTrainsConnections.class, "connections");
        xStream.addDefaultImplementation(LinkedHashSet.class, Set.class);
    }

}
