package com.cyrilia.trilogy.common.traversal;

/**
 * A relationship between two nodes, running from the start node to the end node.
 */
public interface Relationship<N, R> extends Identifiable {

    N getStartNode();

    N getEndNode();

    /**
     * Throws when the node is neither end of this relationship.
     */
    default N getOtherNode(N node) {
        // Uses equals, so for a loop whose ends are the same node the other node is that node
        // again.
        if (getStartNode().equals(node)) {
            return getEndNode();
        }
        if (getEndNode().equals(node)) {
            return getStartNode();
        }
        throw new IllegalArgumentException("Node " + node + " is not an end of " + this);
    }

    RelationshipType getType();

    default boolean isType(RelationshipType type) {
        // Compares names, so two different type objects with the same name match.
        return type.name().equals(getType().name());
    }
}
