package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.micro.model.items.ConnectorJoint;

/**
 * Connects two connector joints within the same model.
 */
public class InternalConnection extends Pair<ConnectorJoint> {
    public InternalConnection(ConnectorJoint f, ConnectorJoint s) {
        super(f, s);
    }
}
