package com.cyrilia.trilogy.common.traversal;

/**
 * A relationship as it is walked along a path, from startNode to endNode.
 */
public final class DirectedRelationship<N, R> {

    private final N startNode;
    private final R relationship;
    private final N endNode;

    /**
     * The nodes follow walking order, so startNode may be the relationship's end node when it is
     * walked backwards.
     */
    public DirectedRelationship(N startNode, R relationship, N endNode) {
        this.startNode = startNode;
        this.relationship = relationship;
        this.endNode = endNode;
    }

    public N startNode() {
        return startNode;
    }

    public R relationship() {
        return relationship;
    }

    public N endNode() {
        return endNode;
    }
}
