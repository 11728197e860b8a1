package com.cyrilia.trilogy.common.traversal;

/**
 * An element of the graph (node or relationship). The identificator is the key uniqueness checks
 * compare: by default the element itself, so its equals and hashCode decide.
 */
public interface Identifiable {

    default Object getIdentificator() {
        // Override when two distinct objects stand for the same element.
        return this;
    }
}
