/*
 * Sets up how routes and route references are written to and read from XML with XStream. Route and
 * reference fields become attributes, overlap end vertices become repeated child elements, and
 * named overlaps become name-keyed entries. It declares a dependency on another configuration,
 * which presumably registers the route classes this one refines.
 */
package com.cyrilia.trilogy.micro.model;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.extended.NamedMapConverter;
import com.cyrilia.trilogy.XStreamConfigurerWithDependencies;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import org.openide.util.Lookup;

/**
 * Defines the MicroRoute class structure for XML serialization.
 */
public class MicroRouteXStreamConfigurer implements XStreamConfigurerWithDependencies {

    @Override
    public String[] getDependencies() {
        return new String[]{"text/micro-route-classes+xml"};
    }

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("route", MicroRoute.class);
        // The false flag makes each slow speed zone be written in full wherever it appears,
        // instead of as an XStream back-reference to an earlier occurrence.
        xStream.addImmutableType(MicroRoute.SlowSpeedZone.class, false);
        xStream.useAttributeFor(MicroRoute.SlowSpeedZone.class, "from");
        xStream.useAttributeFor(MicroRoute.SlowSpeedZone.class, "to");
        xStream.useAttributeFor(MicroRoute.class, "overlapReleaseTime");
        xStream.useAttributeFor(MicroRoute.class, "validForHeadOnly");
        xStream.useAttributeFor(MicroRoute.class, "overlapType");
        xStream.useAttributeFor(MicroRoute.class, "overlapReleaseTrigger");
        xStream.useAttributeFor(MicroRoute.class, "validForHeadOnly");
        xStream.useAttributeFor(MicroRoute.class, "passInhibited");
        xStream.useAttributeFor(MicroRouteReference.class, "overlapReleaseTime");
        xStream.useAttributeFor(MicroRouteReference.class, "validForHeadOnly");
        xStream.useAttributeFor(MicroRouteReference.class, "overlapType");
        xStream.useAttributeFor(MicroRouteReference.class, "overlapReleaseTrigger");
        xStream.useAttributeFor(MicroRouteReference.class, "validForHeadOnly");
        // Implicit collection: list items appear directly under the route as overlapEndVertex
        // elements, with no wrapping list element. The reference stores VertexReference items
        // rather than vertices.
        xStream.addImplicitCollection(MicroRoute.class, "overlapEndVertices", "overlapEndVertex", Vertex.class);
        xStream.addImplicitCollection(MicroRouteReference.class, "overlapEndVertices", "overlapEndVertex", VertexReference.class);
        // Each map entry becomes a namedOverlap element: the key is a name attribute (true) and
        // the vertex is a nested endVertex element (false).
        xStream.registerLocalConverter(MicroRoute.class, "namedOverlapEndVertices", new NamedMapConverter(xStream.getMapper(), "namedOverlap", "name", String.class, "endVertex", Vertex.class, true, false, xStream.getConverterLookup()));
        xStream.registerLocalConverter(MicroRouteReference.class, "namedOverlapEndVertices", new NamedMapConverter(xStream.getMapper(), "namedOverlap", "name", String.class, "endVertex", Vertex.class, true, false, xStream.getConverterLookup()));
    }

}
