/*
 * Sets the XStream layout of a route's class configurations. The map is written as one child
 * element per configuration, and each element carries its enabled flag and its routeClassName as
 * attributes, the latter under the name "name".
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class MicroRouteClassesConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("routeClassesConfiguration", MicroRouteClassesConfiguration.class);
        xStream.alias("classConfiguration", EmptyRouteClassConfiguration.class);
        // No wrapping element is written for the map; when reading, each child's routeClassName
        // becomes its map key.
        xStream.addImplicitMap(MicroRouteClassesConfiguration.class, "data", RouteClassConfiguration.class, "routeClassName");
        xStream.useAttributeFor(RouteClassConfiguration.class, "enabled");
        xStream.useAttributeFor(RouteClassConfiguration.class, "routeClassName");
        xStream.aliasAttribute(RouteClassConfiguration.class, "routeClassName", "name");
        // Marks the type as immutable and not referenceable, so XStream writes it in full wherever
        // it occurs instead of as a reference.
        xStream.addImmutableType(MicroRouteClassesConfiguration.class, false);
        xStream.useAttributeFor(AbstractDelayedRouteClassConfiguration.class, "approachAspectSequence");
    }

}
