/*
 * Holds a proposed route chain that is not yet part of the model. The constructor names it through
 * a naming strategy and flattens every route's edge directions into one list. Length, gradient and
 * switch key are all computed from that flattened list. promote turns the candidate into a
 * MicroPath added to the model. Name changes use plain PropertyChangeSupport, so they are not
 * recorded for undo.
 */
package com.cyrilia.trilogy.micro.model;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.PairIterable;
import com.cyrilia.trilogy.RelatedObjectProvider;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.openide.util.Lookup;

public class MicroPathCandidate implements RelatedObjectProvider {

    public static final String PROP_NAME = "name";
    private final MicroModel microModel;
    private String name;
    private final StopSignal startingSignal;
    private final List<MicroRoute> routes = new ArrayList<>();
    /**
     * Edge directions of all routes, in route order, collected once at construction and never
     * updated.
     */
    private final List<EdgeDirection> edgeDirections = new LinkedList<>();

    protected transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public MicroPathCandidate(MicroModel microModel, StopSignal startingSignal, final Iterable<? extends MicroRoute> routes) {
        this(microModel, startingSignal, routes, MicroPathNamingStrategy.getDefault());
    }

    public MicroPathCandidate(MicroModel microModel, StopSignal startingSignal, final Iterable<? extends MicroRoute> routes, MicroPathNamingStrategy namingStrategy) {
        this.microModel = microModel;
        this.startingSignal = startingSignal;
        Iterables.addAll(this.routes, routes);
        // The name is derived from the copied list, so the strategy sees the same routes the
        // candidate keeps.
        name = namingStrategy.getPathName(this.routes);

        for (MicroRoute route : routes) {
            edgeDirections.addAll(route.getRouteEdgeDirections());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        this.propertyChangeSupport.firePropertyChange(PROP_NAME, oldName, name);
    }

    public List<MicroRoute> getRoutes() {
        return routes;
    }

    public String getRoutesDescription() {
        return routes.stream().map(MicroRouteProperties::getName).collect(Collectors.joining(" -> "));
    }

    /**
     * Picks a priority one above the highest priority among existing paths from the same starting
     * signal. For example, existing priorities 0 and 3 give 4, and no existing paths give 0.
     * MicroPath copies the routes into its own list.
     */
    public void promote(Lookup projectLookup) {
        int priority = 0;
        for (MicroPath otherPath : microModel.getPathsByStartingSignal(startingSignal)) {
            priority = Math.max(priority, otherPath.getPriority() + 1);
        }

        microModel.addPath(new MicroPath(microModel, name, routes, priority));
    }

    public StopSignal getStartingSignal() {
        // Read from the first route rather than the constructor argument; it throws when there are
        // no routes.
        return routes.get(0).getStartingSignal();
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        applyToRelatedObjects((object, hint) -> consumer.accept(object));
    }

    @Override
    public void applyToRelatedObjects(BiConsumer<Object, Object> consumer) {
        consumer.accept(getStartingSignal(), null);
        for (MicroRoute route : routes) {
            for (Edge reservedEdge : route.getRouteEdges()) {
                consumer.accept(reservedEdge, null);
            }
            consumer.accept(route.getEndingSignal(), null);
        }
    }

    public double getLength() {
        double len = 0;
        for (EdgeDirection routeEdge : edgeDirections) {
            len += routeEdge.getLength();
        }
        return len;
    }

    /**
     * A length-weighted gradient scaled by 1000. For example, an ascent of 5 over a length of 1000
     * gives 5. A zero total length, including an empty path, throws instead of dividing.
     */
    public double getAverageGradient() {
        double totalAscent = 0;
        double len = 0;
        for (EdgeDirection edgeDirection : edgeDirections) {
            totalAscent += edgeDirection.getAscent();
            len += edgeDirection.getLength();
        }
        if (len == 0) {
            throw new IllegalStateException("Cannot calculate average gradient for an empty path!");
        }
        return (totalAscent / len) * 1000;
    }

    /**
     * Emits one character for each pair yielded over the edge directions. It checks, at the vertex
     * ending the incoming edge and at that vertex's counterpart, whether each edge is that
     * vertex's first edge. If both are or neither is, it writes '0'; otherwise it writes '1'.
     */
    public String getSwitchPositionKey() {
        StringBuilder sb = new StringBuilder();
        for (Pair<EdgeDirection> pair : new PairIterable<>(edgeDirections)) {
            Edge incomingEdge = pair.getFirst().getEdge();
            Edge outgoingEdge = pair.getSecond().getEdge();
            Vertex incomingVertex = pair.getFirst().getEdgeEnd();
            Vertex outgoingVertex = incomingVertex.getOtherVertex();

            boolean straightIncoming = incomingVertex.getFirstEdge() == incomingEdge;
            boolean straightOutgoing = outgoingVertex.getFirstEdge() == outgoingEdge;

            sb.append(straightIncoming == straightOutgoing ? '0' : '1');
        }
        return sb.toString();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.removePropertyChangeListener(listener);
    }
}
