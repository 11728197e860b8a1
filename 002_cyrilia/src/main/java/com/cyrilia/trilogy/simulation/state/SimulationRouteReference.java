/*
 * References a route of a micro model by model UUID and route id, with its own key prefix.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.micro.model.MicroRoute;

public class SimulationRouteReference extends SimulationModelEntityReference {

    public SimulationRouteReference(MicroRoute route) {
        super(route.getMicroModel().getUUID(), route.getId(), MicroRoute.class);
    }

    public SimulationRouteReference(String modelUUID, long entityId, Class entityClass) {
        super(modelUUID, entityId, entityClass);
    }

    @Override
    public Class getEntityClass() {
        return MicroRoute.class;
    }

    @Override
    public String getKey() {
        // The route prefix keeps this key apart from that of a non-route entity with the same id.
        return "route_" + this.modelUUID + "_" + this.entityId;
    }

}
