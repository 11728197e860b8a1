/*
 * Identifies one direction of a micro-model edge in simulation state. The edge reference supplies
 * the model UUID and the edge id, and this class adds a direction, so the two directions of one
 * edge are different map keys. Equality and hashing extend the base ones with the direction.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.micro.model.MicroEdge;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.EdgeDirection;

import java.util.Objects;

public class SimulationEdgeDirectionReference extends SimulationEdgeReference {

    private final MicroEdge.Direction direction;

    public SimulationEdgeDirectionReference(EdgeDirection edgeDirection) {
        super(edgeDirection.getEdge());
        this.direction = edgeDirection.getDirection();
    }

    public SimulationEdgeDirectionReference(String modelUUID, long entityId, MicroEdge.Direction direction) {
        super(modelUUID, entityId, Edge.class);
        this.direction = direction;
    }

    @Override
    public Class getEntityClass() {
        return EdgeDirection.class;
    }

    public MicroEdge.Direction getDirection() {
        return direction;
    }

    @Override
    public boolean equals(Object obj) {
        // The cast is reached only after super.equals has returned true, which requires the exact
        // same runtime class, so it cannot throw.
        return super.equals(obj) && this.getDirection() == ((SimulationEdgeDirectionReference) obj).getDirection();
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 59 * hash + Objects.hashCode(this.direction);
        return hash;
    }

}
