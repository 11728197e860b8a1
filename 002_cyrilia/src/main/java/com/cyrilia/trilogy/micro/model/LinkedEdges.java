package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.micro.model.items.Edge;

/**
 * Two edges linked into the same safety element.
 */
public class LinkedEdges extends Pair<Edge> {

    public LinkedEdges(Edge f, Edge s) {
        super(f, s);
    }

    /**
     * Prints the first edge, then the second, separated by a dash.
     */
    @Override
    public String toString() {
        return f + " - " + s;
    }
}
