/*
 * Groups a set of edges into one element that can be iterated directly and exposes them only as a
 * read-only set.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.micro.model.items.Edge;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class SafetyElement implements Iterable<Edge>
{
    private final Set<Edge> edges;
    
    public SafetyElement(Set<Edge> edges)
    {
        // This is a read-only view of the passed set. Callers cannot modify it through this
        // object, but changes made to the original set still show.
        this.edges = Collections.unmodifiableSet(edges);
    }
    
    public Set<Edge> getEdges()
    {
        return edges;
    }

    @Override
    public Iterator<Edge> iterator()
    {
        return edges.iterator();
    }
}
