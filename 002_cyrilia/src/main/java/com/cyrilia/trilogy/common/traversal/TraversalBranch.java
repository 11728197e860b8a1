/*
 * A chain of steps linked back to the parent: each branch holds one relationship and the node it
 * reaches, and the root holds only its node. Path queries walk the parent chain, so startNode and
 * the list methods take time in proportion to length and build a new list on each call. Once
 * built, the chain does not change; only state and expansion can be reassigned.
 */
package com.cyrilia.trilogy.common.traversal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A path reached by a traversal: its parent path plus one relationship and its end node. It also
 * holds the branch state and the relationships still to expand from its end node.
 */
final class TraversalBranch<N, R> implements Path<N, R>, BranchState<Object> {

    private final TraversalBranch<N, R> parent;
    private final R relationship;
    private final N node;
    private final int length;
    Object state;
    Iterator<R> expansion;

    TraversalBranch(TraversalBranch<N, R> parent, R relationship, N node) {
        this.parent = parent;
        this.relationship = relationship;
        this.node = node;
        // The root has length 0, and each child adds 1 to its parent's length.
        this.length = parent == null ? 0 : parent.length + 1;
        // The parent's state reference is copied once, so a later setState on the parent is not
        // seen by an existing child, and the reverse holds too.
        this.state = parent == null ? null : parent.state;
    }

    TraversalBranch<N, R> parent() {
        return parent;
    }

    @Override
    public Object getState() {
        return state;
    }

    @Override
    public void setState(Object state) {
        this.state = state;
    }

    @Override
    public N startNode() {
        // Goes up to the root, whose node is the start.
        TraversalBranch<N, R> branch = this;
        while (branch.parent != null) {
            branch = branch.parent;
        }
        return branch.node;
    }

    @Override
    public N endNode() {
        return node;
    }

    @Override
    public R lastRelationship() {
        return relationship;
    }

    @Override
    public Iterable<R> relationships() {
        List<R> relationships = reverseRelationships();
        Collections.reverse(relationships);
        return relationships;
    }

    @Override
    public List<R> reverseRelationships() {
        List<R> relationships = new ArrayList<>(length);
        // The loop stops before the root, which has no relationship, so the list has exactly
        // length entries, with the last step first.
        for (TraversalBranch<N, R> branch = this; branch.parent != null; branch = branch.parent) {
            relationships.add(branch.relationship);
        }
        return relationships;
    }

    @Override
    public Iterable<N> nodes() {
        List<N> nodes = reverseNodes();
        Collections.reverse(nodes);
        return nodes;
    }

    @Override
    public List<N> reverseNodes() {
        List<N> nodes = new ArrayList<>(length + 1);
        // The root is included, giving length + 1 nodes.
        for (TraversalBranch<N, R> branch = this; branch != null; branch = branch.parent) {
            nodes.add(branch.node);
        }
        return nodes;
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public Iterator<Identifiable> iterator() {
        // Built from the end back to the start, adding each node and then the relationship that
        // led to it. For a-r1-b-r2-c this gathers c, r2, b, r1, a, which becomes a, r1, b, r2, c
        // after the reverse. Nodes and relationships must implement Identifiable, or the casts
        // throw ClassCastException.
        List<Identifiable> elements = new ArrayList<>(2 * length + 1);
        for (TraversalBranch<N, R> branch = this; branch != null; branch = branch.parent) {
            elements.add((Identifiable) branch.node);
            if (branch.parent != null) {
                elements.add((Identifiable) branch.relationship);
            }
        }
        Collections.reverse(elements);
        return elements.iterator();
    }
}
