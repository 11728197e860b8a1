/*
 * Describes the overlap stretch that extends past the end of a micro route to one chosen vertex.
 * The constructor searches for a path from the route's ending vertex to that target, keeps the
 * path's vertices and edges as unordered sets, derives switch positions from the path itself and
 * sums the edge lengths once. Release time, trigger and type are not stored; each call reads them
 * from the owning route. Equality depends only on that route and the target vertex.
 */
package com.cyrilia.trilogy.micro.model;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.micro.SwitchPosition;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class MicroRouteOverlapPath {

    private final Vertex startingVertex;
    private final Vertex endingVertex;
    private final Set<Edge> edges = new HashSet<Edge>();
    private final Set<Vertex> vertices = new HashSet<Vertex>();
    private final Map<Vertex, SwitchPosition> switchPositions;
    private final MicroRoute microRoute;
    private final double length;

    /**
     * The start is always the route's ending vertex. If findPath returns null, no overlap can be
     * built and an IllegalArgumentException names the route and both vertices.
     */
    public MicroRouteOverlapPath(Vertex toEndingVertex, MicroRoute microRoute) {
        startingVertex = microRoute.getEndingVertex();
        endingVertex = toEndingVertex;
        this.microRoute = microRoute;
        Path<Vertex, Edge> overlapPath = startingVertex.findPath(toEndingVertex);
        if ( overlapPath == null )
            throw new IllegalArgumentException("Invalid overlap for route "+microRoute+": no paths found between "+startingVertex+" and "+toEndingVertex);
        // Copying into sets drops the path's order and any repeats, so switch positions are
        // computed from overlapPath rather than from these sets.
        Iterables.addAll(vertices, overlapPath.nodes());
        Iterables.addAll(edges, overlapPath.relationships());
        
        switchPositions = SwitchPositions.calculate(overlapPath);
        // Summed over the edge set, so each edge counts once: edges of 120 and 80 give a length of
        // 200, and a path with no edges gives 0.
        length = edges.stream().mapToDouble(Edge::getLength).sum();
    }

    public Vertex getStartingVertex() {
        return startingVertex;
    }

    public Vertex getEndingVertex() {
        return endingVertex;
    }

    public MicroRoute getMicroRoute() {
        return microRoute;
    }

    public Set<Edge> getEdges() {
        return edges;
    }

    public Set<Vertex> getVertices() {
        return vertices;
    }

    public boolean isVertex(Vertex anotherVertex) {
        return vertices.contains(anotherVertex);
    }

    public MicroRoute getOwner() {
        return microRoute;
    }

    /**
     * The route's integer release time, widened to double.
     */
    public double getReleaseTime() {
        return microRoute.getOverlapReleaseTime().intValue();
    }
    
    public MicroRouteOverlapReleaseTrigger getReleaseTrigger() {
        return microRoute.getOverlapReleaseTrigger();
    }

    public MicroRouteOverlapType getType() {
        return microRoute.getOverlapType();
    }

    public double getLength() {
        return length;
    }

    public Map<Vertex, SwitchPosition> getSwitchPositions() {
        return switchPositions;
    }

    /**
     * Uses the shared edge name when every edge carries the same non-empty name, so edges all
     * named "T1" give "T1". When two names differ, or there are no edges, or the name is empty, it
     * falls back to "start - end" built from the vertices' names or ids.
     */
    public String getName() {
        String name = null;
        for ( Edge edge : edges ) {
            String edgeName = edge.getName();
            if ( name == null ) {
                name = edgeName;
            } else if ( !name.equals(edgeName) ) {
                return String.format("%s - %s",
                        startingVertex.getNameOrId(), endingVertex.getNameOrId());
            }
        }
        return name!=null && !name.isEmpty() ? name :
                String.format("%s - %s", startingVertex.getNameOrId(), endingVertex.getNameOrId());
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so two overlaps of one route to one
        // end vertex hash alike whatever path they took.
        int hash = 7;
        hash = 71 * hash + Objects.hashCode(this.endingVertex);
        hash = 71 * hash + Objects.hashCode(this.microRoute);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        if ( getClass() != obj.getClass() ) {
            return false;
        }
        final MicroRouteOverlapPath other = (MicroRouteOverlapPath) obj;
        if ( !Objects.equals(this.endingVertex, other.endingVertex) ) {
            return false;
        }
        if ( !Objects.equals(this.microRoute, other.microRoute) ) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Overlap of "+microRoute.toString()+" to "+endingVertex.toString();
    }

}
