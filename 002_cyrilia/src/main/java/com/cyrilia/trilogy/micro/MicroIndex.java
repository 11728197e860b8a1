/*
 * Contract for an index shared across micro models. It resolves entity references, records
 * external connections between pairs of connector joints, and keeps route and station references.
 * It answers lookups by station name and by model UUID. It also reports which connectors are still
 * free to connect and which ones a given joint could be connected to. `asMicroRouteContainer`
 * exposes the indexed routes through the route container type.
 */
package com.cyrilia.trilogy.micro;

import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.ModelEntityReference;
import com.cyrilia.trilogy.micro.model.ConnectorJointReference;
import com.cyrilia.trilogy.micro.model.ExternalConnection;
import com.cyrilia.trilogy.micro.model.MicroModelReference;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.MicroRouteContainer;
import com.cyrilia.trilogy.micro.model.MicroRouteReference;
import com.cyrilia.trilogy.micro.model.MicroStationReference;
import com.cyrilia.trilogy.micro.model.items.ConnectorJoint;
import com.cyrilia.trilogy.micro.model.items.MicroStation;

import java.util.Collection;

public interface MicroIndex {
    String MIME_TYPE = "text/micro-index+xml";

    <T extends ModelEntity> T resolveReference(ModelEntityReference<T> reference);

    void addExternalConnection(ConnectorJoint joint1, ConnectorJoint joint2);

    void removeExternalConnection(ExternalConnection externalConnection);

    /**
     * Removes the connection between the two given joints, instead of taking a connection object.
     */
    void removeExternalConnection(ConnectorJoint joint1, ConnectorJoint joint2);

    void addRoute(MicroRoute microRoute);

    /**
     * Routes can be registered either as route objects or as references, with a matching pair of
     * removal methods below.
     */
    void addRoute(MicroRouteReference microRoute);

    void removeRoute(MicroRoute microRoute);

    void removeRoute(MicroRouteReference microRoute);

    void addStation(MicroStation macroStation);

    void removeStation(MicroStation macroStation);

    MicroStationReference getStation(String macroStationName);

    Iterable<MicroStationReference> getStations();

    MicroModelReference getModelContainingStation(String macroStationName);

    Iterable<MicroRouteReference> getRouteReferences();

    ExternalConnection getExternalConnection(ConnectorJoint joint);

    ConnectorJointReference getConnectedJoint(ConnectorJoint joint);

    MicroModelReference getModelInfo(String microModelUuid);

    MicroRouteContainer asMicroRouteContainer();

    boolean isAvailableForConnection(ConnectorJoint joint);

    Collection<ConnectorJoint> getAvailableConnectors(ConnectorJoint joint);
}
