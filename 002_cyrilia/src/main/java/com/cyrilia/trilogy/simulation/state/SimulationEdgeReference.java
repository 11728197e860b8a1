/*
 * References a micro-model edge by model UUID and edge id, and reports Edge as its entity class
 * whatever class the second constructor receives.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.micro.model.items.Edge;

public class SimulationEdgeReference extends SimulationModelEntityReference {

    public SimulationEdgeReference(Edge edge) {
        super(edge.getMicroModel().getUUID(), edge.getId(), Edge.class);
    }

    public SimulationEdgeReference(String modelUUID, long entityId, Class entityClass) {
        super(modelUUID, entityId, entityClass);
    }

    @Override
    public Class getEntityClass() {
        return Edge.class;
    }

}
