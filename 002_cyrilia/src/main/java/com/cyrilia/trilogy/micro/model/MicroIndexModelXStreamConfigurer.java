/*
 * Sets how the micro index is written as XML. The root element is named index, its scalar fields
 * and those of each model reference become attributes, and the four sets are written as repeated
 * child elements.
 */
package com.cyrilia.trilogy.micro.model;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

/**
 * Defines the micro index structure for XML serialization.
 */
public class MicroIndexModelXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("index", MicroIndexModel.class);
        xStream.useAttributeFor(MicroIndexModel.class, "uuid");
        xStream.useAttributeFor(MicroIndexModel.class, "name");
        // nextId is saved so that ids assigned after loading continue from the stored counter.
        xStream.useAttributeFor(MicroIndexModel.class, "nextId");
        // The index lists its entries directly under the root element, with no wrapper.
        xStream.addImplicitCollection(MicroIndexModel.class, "models", "modelInfo", MicroModelReference.class);
        xStream.addImplicitCollection(MicroIndexModel.class, "stations", "stationReference", MicroStationReference.class);
        xStream.addImplicitCollection(MicroIndexModel.class, "externalConnections", "externalConnection", ExternalConnection.class);
        xStream.addImplicitCollection(MicroIndexModel.class, "routes", "routeReference", MicroRouteReference.class);
        // Model references carry their uuid, name and relative path as attributes rather than
        // child elements.
        xStream.useAttributeFor(MicroModelReference.class, "modelUUID");
        xStream.useAttributeFor(MicroModelReference.class, "name");
        xStream.useAttributeFor(MicroModelReference.class, "relativePath");
    }
}
