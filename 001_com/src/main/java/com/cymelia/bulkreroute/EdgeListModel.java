package com.cymelia.bulkreroute;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * Modello della lista di archi in riavoramento
 */
public class EdgeListModel extends AbstractListModel {

    private final List<RerouteEdge> edges;

    public EdgeListModel() {
        super();
        edges = new ArrayList<>();
    }

    /**
     * Copies the given list, so later changes to the caller's list are not seen.
     */
    void setEdges(List<RerouteEdge> edges) {
        this.edges.clear();
        this.edges.addAll(edges);
        fireContentsChanged(this, 0, getSize());
    }

    @Override
    public int getSize() {
        return edges.size();
    }

    /**
     * Legge l'arco in una certa posizione
     *
     * @param pos
     * @return l'arco, oppure null se la posizione è fuori dalla lista
     */
    public RerouteEdge getEdgeAt(int pos) {
        // Out-of-range positions return null instead of throwing, e.g. pos 3 in a list of 3.
        return pos < 0 || pos >= edges.size() ? null : edges.get(pos);
    }

    void clear() {
        edges.clear();
        fireContentsChanged(this, 0, getSize());
    }

    @Override
    public Object getElementAt(int index) {
        return getEdgeAt(index);
    }
}
