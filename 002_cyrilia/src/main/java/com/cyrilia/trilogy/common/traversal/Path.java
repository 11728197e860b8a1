package com.cyrilia.trilogy.common.traversal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A path from startNode to endNode. Iterating it gives its elements in order: node, relationship,
 * node, ... ending with endNode.
 */
public interface Path<N, R> extends Iterable<Identifiable> {

    N startNode();

    N endNode();

    /**
     * Null for a path of length 0.
     */
    R lastRelationship();

    /**
     * Null for a path of length 0.
     */
    default R firstRelationship() {
        Iterator<R> iterator = relationships().iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    Iterable<R> relationships();

    Iterable<R> reverseRelationships();

    Iterable<N> nodes();

    Iterable<N> reverseNodes();

    /**
     * The number of relationships.
     */
    int length();

    /**
     * Each relationship with the nodes it joins along the path, in path order.
     */
    @SuppressWarnings("unchecked")
    default Iterable<DirectedRelationship<N, R>> directedRelationships() {
        List<DirectedRelationship<N, R>> result = new ArrayList<>();
        Iterator<Identifiable> iterator = iterator();
        // Iteration alternates node, relationship, node, so each step reads two elements; a path
        // of length 0 gives an empty list.
        if (iterator.hasNext()) {
            N startNode = (N) iterator.next();
            while (iterator.hasNext()) {
                R relationship = (R) iterator.next();
                N endNode = (N) iterator.next();
                result.add(new DirectedRelationship<>(startNode, relationship, endNode));
                startNode = endNode;
            }
        }
        return result;
    }

    static <N, R> Path<N, R> ofSingleNode(N node) {
        return new TraversalBranch<>(null, null, node);
    }
}
