package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Consumer;

import org.netbeans.api.annotations.common.NonNull;

/**
 * Represents an edge between two vertices in the microscopic model. The edge is attached to its
 * vertices when it is added to the model and detached when it is removed.
 *
 * @param <V> the vertex type
 */
public abstract class MicroEdge<V extends MicroVertex> extends LabelledEntity implements MicroModelEntity, PropertyChangeListener {

    /**
     * The direction of travel along an edge: FORWARD goes from its from vertex to its to vertex.
     */
    public static enum Direction {
        FORWARD,
        BACKWARD;

        public Direction reverse() {
            return this == FORWARD ? BACKWARD : FORWARD;
        }

        @Override
        public String toString() {
            return this == FORWARD ? Bundle.forward() : Bundle.backward();
        }
    }

    /**
     * The branch of a switch: the straight one is the first edge of the vertex.
     */
    public static enum SwitchBranch {
        STRAIGHT,
        DIVERGING
    }

    public static final String PROP_NAME = "name";
    public static final String PROP_FROM = "from";
    public static final String PROP_TO = "to";

    protected long id;

    protected String name;

    private V from;

    private V to;

    private transient MicroModel microModel;

    protected transient UndoRedoPropertyChangeSupport propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);

    private transient boolean added;

    public MicroEdge(MicroModel microModel, String name, V from, V to) {
        this.microModel = microModel;
        // An edge built without a model gets id 0. reassign later sets the model and the real id
        // together.
        this.id = microModel == null ? 0 : microModel.assignId();
        this.name = name;
        this.from = from;
        this.to = to;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        propertyChangeSupport.firePropertyChange(PROP_NAME, oldName, name, this::setName);
    }

    @Override
    public MicroModel getMicroModel() {
        return microModel;
    }

    protected void setMicroModel(MicroModel microModel) {
        this.microModel = microModel;
    }

    final void reassign(MicroModel microModel, long id) {
        this.microModel = microModel;
        this.id = id;
    }

    public V getFrom() {
        return from;
    }

    public V getTo() {
        return to;
    }

    /**
     * The start vertex when travelling in the given direction.
     */
    public V getFrom(Direction direction) {
        // For BACKWARD the ends swap, so getFrom(BACKWARD) is the to vertex.
        return direction == Direction.FORWARD ? from : to;
    }

    /**
     * The end vertex when travelling in the given direction.
     */
    public V getTo(Direction direction) {
        return direction == Direction.FORWARD ? to : from;
    }

    /**
     * A fixed-size list of both ends in from, to order. A loop edge lists its vertex twice, and an
     * unset end appears as null.
     */
    public Collection<V> getEnds() {
        return Arrays.asList(from, to);
    }

    /**
     * Compares by identity, not equals.
     */
    public boolean isFrom(V vertex) {
        return from == vertex;
    }

    public boolean isTo(V vertex) {
        return to == vertex;
    }

    public boolean isEnd(V vertex) {
        return from == vertex || to == vertex;
    }

    /**
     * On a loop edge (from == to) the same vertex is returned. Throws when the vertex is not an
     * end.
     */
    public V getOtherVertex(V vertex) {
        if (vertex == from) {
            return to;
        }
        if (vertex == to) {
            return from;
        }
        throw new IllegalArgumentException("Vertex " + vertex + " is not an end of edge " + this);
    }

    /**
     * FORWARD when going from start to end is going from the from vertex to the to vertex.
     */
    public Direction getDirection(V start, V end) {
        // Because of this order of checks, a loop edge always yields FORWARD.
        if (start == from && end == to) {
            return Direction.FORWARD;
        }
        if (start == to && end == from) {
            return Direction.BACKWARD;
        }
        throw new IllegalArgumentException("Vertices " + start + " and " + end + " are not the ends of edge " + this);
    }

    public String getDirectionDescription(Direction direction) {
        return Bundle.DirectionDescription(direction, getFrom(direction), getTo(direction));
    }

    /**
     * Moves this end to another vertex; an edge already in the model is moved between the vertices'
     * edge lists as well.
     */
    public void setFrom(V from) {
        V oldFrom = this.from;
        // Only an edge in the model is registered with its vertices. It is detached from the old
        // vertex before the field changes and attached after, so addEdgeFrom sees the new vertex.
        if (added && oldFrom != null) {
            oldFrom.removePropertyChangeListener(this);
            oldFrom.removeEdge(this);
        }
        this.from = from;
        if (added && from != null) {
            addEdgeFrom();
            from.addPropertyChangeListener(this);
        }
        propertyChangeSupport.firePropertyChange(PROP_FROM, oldFrom, from, this::setFrom);
    }

    public void setTo(V to) {
        V oldTo = this.to;
        if (added && oldTo != null) {
            oldTo.removePropertyChangeListener(this);
            oldTo.removeEdge(this);
        }
        this.to = to;
        if (added && to != null) {
            addEdgeTo();
            to.addPropertyChangeListener(this);
        }
        propertyChangeSupport.firePropertyChange(PROP_TO, oldTo, to, this::setTo);
    }

    protected void addEdgeFrom() {
        from.addEdge(this);
    }

    protected void addEdgeTo() {
        to.addEdge(this);
    }

    /**
     * Attaches this edge to its vertices.
     */
    @Override
    public void notifyAdded() {
        // The flag makes a second call a no-op, so the edge never appears twice in a vertex's edge
        // list.
        if (!added) {
            added = true;
            addEdgeFrom();
            from.addPropertyChangeListener(this);
            // A loop edge is attached and listened to once, not twice.
            if (to != from) {
                addEdgeTo();
                to.addPropertyChangeListener(this);
            }
        }
    }

    /**
     * Detaches this edge from its vertices.
     */
    @Override
    public void notifyRemoved() {
        if (added) {
            added = false;
            from.removePropertyChangeListener(this);
            from.removeEdge(this);
            to.removePropertyChangeListener(this);
            to.removeEdge(this);
        }
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        consumer.accept(from);
        consumer.accept(to);
    }

    public void accept(@NonNull MicroModelTraverser traverser) {
        traverser.traverse(this);
        // Copies are iterated because getMarkers and getPropertyLabels are live views. This way a
        // traverser that removes markers or labels does not break the loop.
        for (AbstractMarker marker : new ArrayList<>(getMarkers())) {
            traverser.traverse(marker, this);
        }
        for (ItemPropertyLabel propertyLabel : new ArrayList<>(getPropertyLabels())) {
            traverser.traverse(propertyLabel, this);
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // An event of this edge that reaches it again is not fired a second time.
        if (evt.getSource() != this) {
            propertyChangeSupport.firePropertyChange(evt);
        }
    }

    /**
     * Called when deserializing from XML: the vertices' edge lists are transient, so the edge is
     * attached to them again.
     */
    public Object readResolve() {
        // The change support is transient and null after XML reading. It must exist before
        // restoreMarkersAndLabels registers the labels as listeners on it.
        propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
        restoreMarkersAndLabels();
        // Forced false so that notifyAdded really attaches. An edge with a missing end stays
        // detached, since notifyAdded uses both ends.
        added = false;
        if (from != null && to != null) {
            notifyAdded();
        }
        return this;
    }

    @Override
    public String toString() {
        return getNameOrId() + " (" + Objects.toString(from) + " - " + Objects.toString(to) + ")";
    }
}
