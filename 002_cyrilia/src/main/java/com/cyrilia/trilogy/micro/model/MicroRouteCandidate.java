/*
 * Holds a proposed route for one signalling system as an ordered list of vertices starting at a
 * stop signal. It computes what a SignallingRoutePath must report: length, average gradient, speed
 * extremes, target signal, and whether switches are taken diverging or converging. The constructor
 * fixes the name and derives one EdgeDirection per consecutive vertex pair. The geometric methods
 * read only those edge directions, while the target signal, related objects and promote read the
 * vertex list. promote turns the candidate into a stored MicroRoute.
 */
package com.cyrilia.trilogy.micro.model;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.PairIterable;
import com.cyrilia.trilogy.RelatedObjectProvider;
import com.cyrilia.trilogy.micro.MicroIndex;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.signals.BufferStop;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoutePath;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoutePrototype;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoutePrototypeFactory;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.openide.util.Lookup;

public class MicroRouteCandidate implements RelatedObjectProvider, SignallingRoutePath {

    private final MicroModel microModel;

    private final String name;

    private final StopSignal startingSignal;

    /**
     * Live list, returned directly by getVertices and appended to by addVertex.
     */
    private final List<Vertex> vertices = new ArrayList<>();

    private final SignallingSystem signallingSystem;

    /**
     * Built once in the constructor, so vertices added later through addVertex change the target
     * signal and promote but not length, gradient, speeds or switch results.
     */
    private final List<EdgeDirection> edgeDirections = new LinkedList<>();

    /**
     * The name comes from the naming strategy applied to the vertex list. When the given system is
     * not the starting signal's main one, its display name is appended, so "S1-S5" becomes "S1-S5
     * (X)". Each edge is looked up from the other vertex of the pair's first element, so n
     * vertices yield n-1 edge directions.
     */
    public MicroRouteCandidate(MicroModel microModel, StopSignal startingSignal, Iterable<? extends Vertex> vertices, SignallingSystem signallingSystem, MicroRouteNamingStrategy namingStrategy) {
        this.microModel = microModel;
        this.signallingSystem = signallingSystem;
        this.startingSignal = startingSignal;
        Iterables.addAll(this.vertices, vertices);
        if (startingSignal.hasMainSignallingSystem(signallingSystem)) {
            this.name = namingStrategy.getRouteName(Collections.unmodifiableList(this.vertices));
        } else {
            this.name = namingStrategy.getRouteName(Collections.unmodifiableList(this.vertices)) + " (" + signallingSystem.getDisplayName() + ")";
        }

        for (Pair<? extends Vertex> pair : new PairIterable<>(vertices)) {
            Vertex from = pair.getFirst();
            Vertex to = pair.getSecond();
            Edge edge = from.getOtherVertex().getEdgeTo(to);
            edgeDirections.add(new EdgeDirection(edge, from, to));
        }
    }

    public String getName() {
        return name;
    }

    public List<Vertex> getVertices() {
        return vertices;
    }

    public void addVertex(Vertex vertex) {
        vertices.add(vertex);
    }

    /**
     * Creates the prototype, then sets the priority one above the highest priority of routes
     * already starting at the same signal in this candidate's model. Existing priorities 0 and 2
     * give 3, and no such routes give 0.
     */
    public MicroRoute promote(Lookup projectLookup) {
        Set<MicroModel> microModels = new HashSet<>();
        for (Vertex vertex : vertices) {
            microModels.add(vertex.getMicroModel());
        }
        SignallingRoutePrototype routePrototype = SignallingRoutePrototypeFactory.createPrototype(this, projectLookup);
        int priority = 0;

        for (MicroRoute otherRoute : microModel.getRoutesByStartingSignal(startingSignal)) {
            priority = Math.max(priority, otherRoute.getPriority() + 1);
        }
        // When every vertex belongs to one model, the route is stored in this candidate's own
        // microModel. Vertices spanning several models put it in the project-wide MicroIndex from
        // the Lookup, which must then hold one.
        if (microModels.size() == 1) {
            MicroRoute microRoute = new MicroRoute(microModel, name, vertices, priority, signallingSystem, routePrototype);
            microModel.addRoute(microRoute);
            return microRoute;
        } else {
            final MicroIndex microIndex = projectLookup.lookup(MicroIndex.class);
            MicroRoute microRoute = new MicroRoute(microIndex.asMicroRouteContainer(), name, vertices, priority, signallingSystem, routePrototype);
            microIndex.addRoute(microRoute);
            return microRoute;
        }
    }

    @Override
    public StopSignal getStartingSignal() {
        return this.startingSignal;
    }

    @Override
    public StopSignal getTargetSignal() {
        // Only the last vertex matters. It yields a stop signal that supports this system,
        // otherwise a new BufferStop wrapper on each call when the vertex is a buffer stop,
        // otherwise null.
        Signal maybeTargetSignal = vertices.get(vertices.size() - 1).getSignal();
        if (maybeTargetSignal instanceof StopSignal && ((StopSignal) maybeTargetSignal).isSignallingSystemSupported(signallingSystem)) {
            return (StopSignal) maybeTargetSignal;
        } else if (vertices.get(vertices.size() - 1).isBufferStop()) {
            return new BufferStop(microModel, vertices.get(vertices.size() - 1));
        } else {
            return null;
        }
    }

    @Override
    public SignallingSystem getSignallingSystem() {
        return signallingSystem;
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        consumer.accept(getStartingSignal());
        for (Pair<Vertex> verticesPair : new PairIterable<>(vertices)) {
            Edge edge = verticesPair.getFirst().getOtherVertex().<Edge>getEdgeTo(verticesPair.getSecond());
            consumer.accept(edge);
        }
    }

    @Override
    public double getLength() {
        double len = 0;

        for (EdgeDirection routeEdge : edgeDirections) {
            len += routeEdge.getLength();
        }

        return len;
    }

    @Override
    public double getAverageGradient() {
        double totalAscent = 0;
        double len = 0;

        for (EdgeDirection edgeDirection : edgeDirections) {
            totalAscent += edgeDirection.getAscent();
            len += edgeDirection.getLength();
        }
        // A total length of zero, including a candidate with fewer than two vertices, throws
        // instead of dividing by zero.
        if (len == 0) {
            throw new IllegalStateException("Cannot calculate average gradient for an empty path!");
        }
        // Ascent per length scaled by 1000, so an ascent of 5 over a length of 1000 gives 5.
        return totalAscent / len * 1000;
    }

    public String getSwitchPositionKey() {
        // Adds one digit per junction between consecutive edges. At the first edge's end vertex
        // and its other vertex, it checks whether each edge is that vertex's first edge; equal
        // answers give "0" and differing answers give "1". Three edges thus give a two-digit key
        // such as "01".
        StringBuilder sb = new StringBuilder();
        for (Pair<EdgeDirection> pair : new PairIterable<>(edgeDirections)) {
            Edge incomingEdge = pair.getFirst().getEdge();
            Edge outgoingEdge = pair.getSecond().getEdge();
            Vertex incomingVertex = pair.getFirst().getEdgeEnd();
            Vertex outgoingVertex = incomingVertex.getOtherVertex();
            boolean straightIncoming = incomingVertex.getFirstEdge() == incomingEdge;
            boolean straightOutgoing = outgoingVertex.getFirstEdge() == outgoingEdge;
            sb.append((straightIncoming == straightOutgoing) ? "0" : "1");
        }
        return sb.toString();
    }

    public int getDivergingSwitchCount() {
        // Counts the junctions that would get "1" in getSwitchPositionKey, using the same test on
        // every junction, switch or not.
        int count = 0;

        for (Pair<EdgeDirection> pair : new PairIterable<>(edgeDirections)) {
            Edge incomingEdge = pair.getFirst().getEdge();
            Edge outgoingEdge = pair.getSecond().getEdge();
            Vertex incomingVertex = pair.getFirst().getEdgeEnd();
            Vertex outgoingVertex = incomingVertex.getOtherVertex();
            boolean straightIncoming = incomingVertex.getFirstEdge() == incomingEdge;
            boolean straightOutgoing = outgoingVertex.getFirstEdge() == outgoingEdge;

            if (straightIncoming != straightOutgoing) {
                count++;
            }
        }
        
        return count;
    }
    

    @Override
    public boolean isDiverging() {
        // Uses the same test as getSwitchPositionKey, but only at junctions whose outgoing vertex
        // is a switch, and returns true at the first mismatch.
        for (Pair<EdgeDirection> pair : new PairIterable<>(edgeDirections)) {
            Edge incomingEdge = pair.getFirst().getEdge();
            Edge outgoingEdge = pair.getSecond().getEdge();
            Vertex incomingVertex = pair.getFirst().getEdgeEnd();
            Vertex outgoingVertex = incomingVertex.getOtherVertex();
            if (outgoingVertex.isSwitch()) {
                boolean straightIncoming = incomingVertex.getFirstEdge() == incomingEdge;
                boolean straightOutgoing = outgoingVertex.getFirstEdge() == outgoingEdge;

                if (straightIncoming != straightOutgoing) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isConverging() {
        // Mirrors isDiverging, checking only junctions whose incoming vertex is a switch.
        for (Pair<EdgeDirection> pair : new PairIterable<>(edgeDirections)) {
            Edge incomingEdge = pair.getFirst().getEdge();
            Edge outgoingEdge = pair.getSecond().getEdge();
            Vertex incomingVertex = pair.getFirst().getEdgeEnd();
            Vertex outgoingVertex = incomingVertex.getOtherVertex();
            if (incomingVertex.isSwitch()) {
                boolean straightIncoming = incomingVertex.getFirstEdge() == incomingEdge;
                boolean straightOutgoing = outgoingVertex.getFirstEdge() == outgoingEdge;

                if (straightIncoming != straightOutgoing) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public double getMaximumSpeed() {
        // Starts at negative infinity, which is also the result when there are no edge directions.
        double maxEdgeSpeed = Double.NEGATIVE_INFINITY;
        for (EdgeDirection edgeDirection : edgeDirections) {
            maxEdgeSpeed = Math.max(maxEdgeSpeed, edgeDirection.getMaxEdgeSpeed());
        }
        return maxEdgeSpeed;
    }

    @Override
    public double getMaximumSpeed(SpeedType trainsetSpeedType) {
        double maxEdgeSpeed = Double.NEGATIVE_INFINITY;
        for (EdgeDirection edgeDirection : edgeDirections) {
            maxEdgeSpeed = Math.max(maxEdgeSpeed, edgeDirection.getEdgeSpeed(trainsetSpeedType));
        }
        return maxEdgeSpeed;
    }

    @Override
    public double getMinimumSpeedLimit() {
        // Takes the minimum over each edge's maximum speed, which is the tightest limit on the
        // route; it is positive infinity when there are no edges.
        double minEdgeSpeed = Double.POSITIVE_INFINITY;
        for (EdgeDirection edgeDirection : edgeDirections) {
            minEdgeSpeed = Math.min(minEdgeSpeed, edgeDirection.getMaxEdgeSpeed());
        }
        return minEdgeSpeed;
    }

}
