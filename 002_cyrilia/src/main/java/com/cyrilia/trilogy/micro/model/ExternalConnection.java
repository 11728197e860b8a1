/*
 * Holds an unordered pair of connector joint references from two different models. The constructor
 * enforces that the two models differ. The query methods test whether a reference is one of the
 * two ends, test whether the pair spans two given models in either order, and return the opposite
 * end.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.Pair;

/**
 * External connections connect two connector joints in different models.
 */
public class ExternalConnection extends Pair<ConnectorJointReference> {
    public ExternalConnection(ConnectorJointReference f, ConnectorJointReference s) {
        super(f, s);
        // Equal model UUIDs are rejected, so every instance links two distinct models.
        if (f.getModelUUID().equals(s.getModelUUID())) {
            throw new IllegalArgumentException("Internal connection cannot be added as external connection!");
        }
    }

    public boolean hasConnectorJoint(ConnectorJointReference r) {
        return r.equals(f) || r.equals(s);
    }

    /**
     * The test does not depend on order: hasModels(a, b) and hasModels(b, a) give the same result.
     */
    public boolean hasModels(String u1, String u2) {
        String uf = f.getModelUUID();
        String us = s.getModelUUID();
        return (u1.equals(uf) && u2.equals(us)) || (u2.equals(uf) && u1.equals(us));
    }

    /**
     * Throws IllegalArgumentException when r matches neither end. Callers must pass one of the
     * pair's own references.
     */
    public ConnectorJointReference getOtherConnectorJoint(ConnectorJointReference r) {
        if (r.equals(f)) {
            return s;
        } else if (r.equals(s)) {
            return f;
        } else {
            throw new IllegalArgumentException("Not my joint");
        }
    }

    @Override
    public String toString() {
        return "External Connection between " + f + " and " + s;
    }
}
