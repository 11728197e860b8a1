/*
 * Tells the shared pair converter how to handle ExternalConnection values: which pair class it
 * covers, that both elements are ConnectorJointReference objects, and how to build a connection
 * from the two elements read.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.mapper.Mapper;
import com.cyrilia.trilogy.micro.model.ConnectorJointReference;
import com.cyrilia.trilogy.micro.model.ExternalConnection;

public class ExternalConnectionConverter
extends AbstractPairConverter<ExternalConnection, ConnectorJointReference> {

    public ExternalConnectionConverter(Mapper mapper) {
        super(mapper);
    }

    @Override
    protected Class<ExternalConnection> getPairSublcass() {
        return ExternalConnection.class;
    }

    @Override
    protected Class<ConnectorJointReference> getElementSubclass() {
        return ConnectorJointReference.class;
    }

    @Override
    protected ExternalConnection createPair(ConnectorJointReference first, ConnectorJointReference second) {
        return new ExternalConnection(first, second);
    }

}
