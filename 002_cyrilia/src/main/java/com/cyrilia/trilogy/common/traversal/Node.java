package com.cyrilia.trilogy.common.traversal;

import com.cyrilia.trilogy.common.traversal.util.FilteringIterable;

/**
 * A node of the graph. An implementation overrides getRelationships() or
 * getRelationships(Direction): each default is built on the other.
 */
public interface Node<N, R> extends Identifiable {

    /**
     * Overriding neither method makes these two defaults call each other until the stack
     * overflows.
     */
    default Iterable<R> getRelationships() {
        return getRelationships(Direction.BOTH);
    }

    /**
     * Outgoing relationships start at this node, incoming ones end at it.
     */
    default Iterable<R> getRelationships(Direction direction) {
        if (direction == Direction.BOTH) {
            return getRelationships();
        }
        return new FilteringIterable<>(getRelationships(), relationship -> {
            Relationship<?, ?> r = (Relationship<?, ?>) relationship;
            // Compared with equals, so a relationship from this node to itself counts as both
            // outgoing and incoming.
            return this.equals(direction == Direction.OUTGOING ? r.getStartNode() : r.getEndNode());
        });
    }

    /**
     * Keeps the relationships of any of the given types.
     */
    default Iterable<R> getRelationships(Direction direction, RelationshipType... types) {
        // Passing no types keeps nothing.
        return new FilteringIterable<>(getRelationships(direction), relationship -> {
            for (RelationshipType type : types) {
                if (((Relationship<?, ?>) relationship).isType(type)) {
                    return true;
                }
            }
            return false;
        });
    }
}
