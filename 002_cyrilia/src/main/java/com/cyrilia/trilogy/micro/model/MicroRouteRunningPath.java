/*
 * Wraps a MicroRoute and answers for its length, average gradient and route edges by passing each
 * call straight to that route, keeping no state of its own.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.micro.model.items.Edge;

/**
 * Represents the running path of a route.
 */
public class MicroRouteRunningPath {

    private final MicroRoute microRoute;

    public MicroRouteRunningPath(MicroRoute microRoute) {
        this.microRoute = microRoute;
    }

    public MicroRoute getMicroRoute() {
        return microRoute;
    }

    public double getLength() {
        return microRoute.getLength();
    }

    public double getAverageGradient() {
        return microRoute.getAverageGradient();
    }

    public Iterable<Edge> getRouteEdges() {
        return microRoute.getRouteEdges();
    }

}
