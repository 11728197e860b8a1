package com.cyrilia.trilogy.micro.model;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.micro.SwitchPosition;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.items.MicroStationJoint;
import com.cyrilia.trilogy.micro.model.items.MicroStationTrackJoint;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A group of edges that form a release group, i.e. the atomic part of the
 * route.
 */
public class MicroRouteReleaseGroup {

    private final MicroRoute microRoute;
    private final int index;
    private final Vertex startingVertex;
    private final Vertex endingVertex;
    private final Set<Edge> edges = new HashSet<>();
    private final Set<Vertex> vertices = new HashSet<>();
    private final Map<Vertex, SwitchPosition> switchPositions;
    private final double startPosition;
    private final double endPosition;

    /**
     * Edges, vertices, switch positions and both offsets are computed once here from the route, so
     * later changes to the route are not reflected in an existing group.
     */
    public MicroRouteReleaseGroup(MicroRoute microRoute, int index, Vertex startingVertex, Vertex endingVertex) {
        this.microRoute = microRoute;
        this.index = index;
        this.startingVertex = startingVertex;
        this.endingVertex = endingVertex;
        edges.addAll(microRoute.getEdgesBeteen(startingVertex, endingVertex));
        vertices.addAll(microRoute.getVerticesBetween(startingVertex, endingVertex));
        switchPositions = SwitchPositions.calculate(microRoute.getEdgesDirectionsBeteen(startingVertex, endingVertex));
        startPosition = microRoute.getVertexOffset(startingVertex);
        // Only the last group extends past its ending vertex, by the route's distance to the
        // release point; e.g. an ending vertex offset of 1200 and a release distance of 50 give an
        // end position of 1250.
        endPosition = microRoute.getVertexOffset(endingVertex) + ((endingVertex == microRoute.getEndingVertex()) ? microRoute.getDistanceToReleasePoint() : 0);
    }

    /**
     * Gets the name of this release group. This is either the name of the
     * edge(s), or, if anonymous, the fact it's groups n° x.
     *
     * @return the name of this release group
     */
    public String getName() {
        // Edges come from a hash set, so iteration order is unspecified; the result does not
        // depend on it because any two differing names lead to the vertex-based name.
        String name = null;
        for (Edge edge : edges) {
            final String edgeName = edge.getName();
            if (name == null) {
                name = edgeName;
            } else if (!name.equals(edgeName)) {
                // As soon as two edges carry different names, the group is named after its
                // bounding vertices instead.
                return String.format("%s - %s", startingVertex.getNameOrId(), endingVertex.getNameOrId());
            }
        }
        // A group with no edges, or whose edges all have an empty name, falls back to its index,
        // e.g. "#3".
        if (name==null || name.isEmpty()) {
            return String.format("#%d", index);
        }
        return name;
    }

    public MicroRoute getMicroRoute() {
        return microRoute;
    }

    /**
     * Returns the station or station track of the first vertex found whose joint belongs to a
     * station, or null if none does. With several such vertices, which one wins depends on hash
     * set order.
     */
    public OperationControlPoint getOperationControlPoint() {
        for (Vertex vertex : vertices) {
            final Joint joint = vertex.getJoint();
            if (joint instanceof MicroStationTrackJoint) {
                // a vertex that is the entry point onto a station track yields that station track
                return ((MicroStationTrackJoint) joint).getMacroStationTrack();
            } else if (joint instanceof MicroStationJoint) {
                return ((MicroStationJoint) joint).getMacroStation();
            }
        }
        return null;
    }

    public int getEffectiveReleaseTime() {
        return microRoute.getEffectiveReleaseTime();
    }

    public Vertex getStartingVertex() {
        return startingVertex;
    }

    public Vertex getEndingVertex() {
        return endingVertex;
    }

    public Set<Edge> getEdges() {
        return edges;
    }

    public Set<Vertex> getVertices() {
        return vertices;
    }

    /**
     * Gets all vertices except the first and last one.
     *
     * @return the intermediate vertices
     */
    public Iterable<Vertex> getIntermediateVertices() {
        // Compares by identity and returns a live filtered view over the vertex set.
        return Iterables.filter(vertices, v -> v != startingVertex && v != endingVertex);
    }

    public Map<Vertex, SwitchPosition> getSwitchPositions() {
        return switchPositions;
    }

    /**
     * Gets the length of the release group. It is the sum of all edges'
     * lengths.
     *
     * @return The length of the release group
     */
    public double getLength() {
        return edges.stream().mapToDouble(Edge::getLength).sum();
    }

    /**
     * Delegates to the route, which owns its release groups; this object itself is not changed.
     */
    public void split() {
        microRoute.splitReleaseGroup(startingVertex, endingVertex);
    }

    /**
     * Release group index inside the route.
     *
     * @return the index of this release group
     */
    public int getIndex() {
        return index;
    }

    /**
     * Whether this is the first release group in the parent route.
     *
     * @return <code>true</code> if this is the first release group,
     * <code>false</code> otherwise.
     */
    public boolean isFirstReleaseGroup() {
        // Identity comparison against the route's own starting vertex.
        return startingVertex == microRoute.getStartingVertex();
    }

    /**
     * Whether this is the last release group in the parent route.
     *
     * @return <code>true</code> if this is the last release group,
     * <code>false</code> otherwise.
     */
    public boolean isLastReleaseGroup() {
        return endingVertex == microRoute.getEndingVertex();
    }

    /**
     * Gets the offset of the starting vertex along the route.
     *
     * @return the starting position
     */
    public double getStartPosition() {
        return startPosition;
    }

    /**
     * Gets the ending position of this release group along the route.
     *
     * <ul>
     * <li>If this is the last release group: the offset of the ending vertex
     * plus the distance to the release point of the route.</li>
     * <li>otherwise: this is simply the offset of the ending vertex.</li>
     * </ul>
     *
     * @return the ending position
     */
    public double getEndPosition() {
        return endPosition;
    }

    /**
     * Hash and equality use only the route and the two bounding vertices, so two groups with the
     * same bounds but different indexes are equal.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + Objects.hashCode(this.microRoute);
        hash = 97 * hash + Objects.hashCode(this.startingVertex);
        hash = 97 * hash + Objects.hashCode(this.endingVertex);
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
        final MicroRouteReleaseGroup other = (MicroRouteReleaseGroup) obj;
        if (!Objects.equals(this.microRoute, other.microRoute)) {
            return false;
        }
        if (!Objects.equals(this.startingVertex, other.startingVertex)) {
            return false;
        }
        if (!Objects.equals(this.endingVertex, other.endingVertex)) {
            return false;
        }
        return true;
    }

    public static Builder builderFor(MicroRoute microRoute, int index, Vertex startingVertex) {
        return new Builder(microRoute, index, startingVertex);
    }

    public static class Builder {

        private final MicroRoute microRoute;
        private final int index;
        private final Vertex startingVertex;

        /**
         * Starts as the starting vertex, so building without adding a vertex yields a group whose
         * start and end coincide.
         */
        private Vertex lastVertex;

        private Builder(MicroRoute microRoute, int index, Vertex startingVertex) {
            this.microRoute = microRoute;
            this.index = index;
            this.startingVertex = startingVertex;
            this.lastVertex = startingVertex;
        }

        /**
         * Only the most recent vertex is kept; earlier ones are ignored because the constructor
         * derives the contents from the route between start and end.
         */
        public Builder withVertex(Vertex vertex) {
            this.lastVertex = vertex;
            return this;
        }

        public MicroRouteReleaseGroup build() {
            return new MicroRouteReleaseGroup(microRoute, index, startingVertex, lastVertex);
        }

    }

    @Override
    public String toString() {
        return "Release group "+index+" of Route "+microRoute.getName();
    }


}
