/*
 * A node of a doubly linked chain keyed by an integer id, with equality and hash based only on
 * that id; prev and next start null, so a node that nothing links to is a root and a node that
 * links nowhere is a leaf.
 */
package com.cymelia.schemaLinee.UIC406;

import java.util.Objects;

class Node2 {

    final int id;
    Node2 prev = null;
    Node2 next = null;

    public Node2(int id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 41 * hash + this.id;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Node2 other = (Node2) obj;
        if (this.id != other.id) {
            return false;
        }
        return true;
    }

    boolean isRoot() {
        return Objects.isNull(prev);
    }

    boolean isLeaf() {
        return Objects.isNull(next);
    }

}
