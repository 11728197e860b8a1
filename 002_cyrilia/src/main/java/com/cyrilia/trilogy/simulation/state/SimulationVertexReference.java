/*
 * Identifies a Vertex by the UUID of its micro model and by its id.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.micro.model.items.Vertex;

public class SimulationVertexReference extends SimulationModelEntityReference {

    
    public SimulationVertexReference(Vertex vertex) {
        super(vertex.getMicroModel().getUUID(), vertex.getId(), Vertex.class);
    }

    public SimulationVertexReference(String modelUUID, long entityId, Class entityClass) {
        super(modelUUID, entityId, entityClass);
    }

    @Override
    public Class getEntityClass() {
        return Vertex.class;
    }
}
