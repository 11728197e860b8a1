package com.cyrilia.trilogy.micro.model;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents a vertex in the microscopic model.
 *
 * @param <E> the edge type
 */
public abstract class MicroVertex<E extends MicroEdge> extends MicroItem {

    public MicroVertex(MicroModel microModel, String name) {
        super(microModel, name);
    }

    public MicroVertex(MicroModel microModel) {
        this(microModel, "");
    }

    /**
     * Copy constructor that moves every edge attached to the original onto this vertex. The list
     * is copied first because reattaching edges changes the original's edge list while it is being
     * iterated.
     */
    public MicroVertex(MicroVertex<E> o) {
        super(o);
        for (E edge : new ArrayList<E>(o.getEdges())) {
            // An edge whose both ends are the original is only re-pointed at its to end.
            if (edge.getTo().equals(o)) {
                edge.setTo(this);
            } else {
                edge.setFrom(this);
            }
        }
    }

    /**
     * The edges attached to this vertex. They may be <code>null</code> when the
     * model is still in loading phase.
     */
    protected transient List<E> edges = new ArrayList<E>();

    /**
     * A read-only view over the same list, so callers see changes made later; it must be recreated
     * whenever edges is reassigned.
     */
    protected transient List<E> edgesUM = Collections.<E>unmodifiableList(edges);

    /**
     * Property: fired when edges are added, removed, reset or reordered. The
     * old and new values are lists of edges.
     */
    public static final String PROP_EDGES = "edges";

    public final boolean isFirstEdge(E edge) {
        return edges.indexOf(edge) == 0;
    }

    public final E getFirstEdge() {
        return edges.isEmpty() ? null : edges.get(0);
    }

    public final E getSecondEdge() {
        return edges.size() < 2 ? null : edges.get(1);
    }

    public final E getEdgeTo(MicroVertex other) {
        for (E e : edges) {
            if (other == e.getOtherVertex(this)) {
                return e;
            }
        }
        return null;
    }

    public final boolean hasEdge(E edge) {
        return edges.contains(edge);
    }

    /**
     * Wraps around: the edge after the last one is the first. Throws when the edge is not attached
     * here.
     */
    public final E getNextEdge(E edge) {
        int index = edges.indexOf(edge);
        if (index == -1) {
            throw new IllegalArgumentException("Not my edge");
        }
        index = (index + 1) % edges.size();
        return edges.get(index);
    }

    final void addEdge(E edge) {
        if (!edges.contains(edge)) {
            List<E> oldEdges = new ArrayList<E>(edges);
            edges.add(edge);
            onEdgesChanged();
            // Passes setEdges so the listener can restore a list of edges, for example to undo the
            // change.
            propertyChangeSupport.firePropertyChange(PROP_EDGES, oldEdges, new ArrayList(edges), this::setEdges);
        }
    }

    final void removeEdge(E edge) {
        if (edges.contains(edge)) {
            List<E> oldEdges = new ArrayList<E>(edges);
            edges.remove(edge);
            onEdgesChanged();
            propertyChangeSupport.firePropertyChange(PROP_EDGES, oldEdges, new ArrayList(edges), this::setEdges);
        }
    }

    /**
     * Called just after edges have been modified.
     */
    protected void onEdgesChanged() {
    }

    /**
     * Replaces the contents in place rather than the list, keeping the read-only view valid.
     */
    private void setEdges(List<E> edges) {
        List<E> oldEdges = new ArrayList<E>(this.edges);
        this.edges.clear();
        this.edges.addAll(edges);
        propertyChangeSupport.firePropertyChange(PROP_EDGES, oldEdges, new ArrayList(edges));
    }

    public final List<E> getEdges() {
        return edgesUM;
    }

    /**
     * Called when deserializing from XML.
     *
     * @return a valid MicroVertex
     */
    @Override
    public Object readResolve() {
        // Transient fields are not restored on deserialization, so the list and its view are
        // rebuilt empty here.
        edges = new ArrayList<>();
        edgesUM = Collections.<E>unmodifiableList(edges);
        return super.readResolve();
    }

    public void swapEdges() {
        if (!edges.isEmpty()) {
            List<E> oldEdges = new ArrayList<E>(edges);
            Collections.reverse(edges);
            propertyChangeSupport.firePropertyChange(PROP_EDGES, oldEdges, new ArrayList(edges));
        }
    }

    /**
     * When a property is changed in a child object, also fire the property
     * change on this object.
     *
     * @param evt The event sent from a child object.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events this object fired itself are not re-fired, which avoids echoing its own changes.
        if (evt.getSource() != this) {
            propertyChangeSupport.firePropertyChange(evt);
        }
    }

}
