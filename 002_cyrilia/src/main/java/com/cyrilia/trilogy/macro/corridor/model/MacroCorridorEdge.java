/*
 * A directed step of a corridor between two corridor stations, backed by macro edge tracks that
 * must all run between those stations' macro stations. Constructing one links it to its stations
 * as their outgoing and incoming edge, and station kilometre points depend on those links. Its
 * length is that of the shortest of its tracks' edges. Station events pass through it up to the
 * corridor.
 */
package com.cyrilia.trilogy.macro.corridor.model;

import com.cyrilia.trilogy.ChangeSource;
import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.RelatedObjectProvider;
import com.cyrilia.trilogy.common.traversal.RelationshipType;
import com.cyrilia.trilogy.macro.model.MacroEdge;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

public class MacroCorridorEdge implements ModelEntity, PropertyChangeListener, ChangeSource, RelatedObjectProvider {

    public static final String PROP_EDGE_TRACKS = "edgeTracks";

    private final long id;

    /**
     * Transient; MacroCorridor.readResolve sets it again after loading.
     */
    private transient MacroCorridor macroCorridor;

    private final MacroCorridorStation from;

    private final MacroCorridorStation to;

    private List<MacroEdgeTrack> edgeTracks = new ArrayList<>();

    /**
     * Takes its id from the corridor's counter and overwrites any earlier outgoing or incoming
     * link on the two stations. A track whose macro edge is not between the two macro stations
     * raises IllegalArgumentException.
     */
    MacroCorridorEdge(MacroCorridor macroCorridor, MacroCorridorStation from, MacroCorridorStation to,
            MacroEdgeTrack... tracks) {
        this.from = from;
        this.to = to;
        this.macroCorridor = macroCorridor;
        this.id = macroCorridor.assignId();
        this.from.setOutgoingEdge(this);
        this.to.setIncomingEdge(this);
        for (MacroEdgeTrack track : tracks) {
            if (!track.getMacroEdge().isBetween(from.getMacroStation(), to.getMacroStation())) {
                throw new IllegalArgumentException("Track " + track.getDisplayName() + " is not between "
                        + from.getName() + " and " + to.getName());
            }
            edgeTracks.add(track);
        }
    }

    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    @Override
    public String getName() {
        return from.getName() + " - " + to.getName();
    }

    /**
     * Returns false as soon as any underlying macro edge has more than one track, and true for an
     * edge with no tracks.
     */
    public boolean isSingleTrack() {
        for (MacroEdgeTrack edgeTrack : edgeTracks) {
            if (edgeTrack.getMacroEdge().getEdgeTracks().size() > 1) {
                return false;
            }
        }
        return true;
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
        propertyChangeSupport.firePropertyChange(evt);
    }

    public MacroCorridorStation getFrom() {
        return from;
    }

    public MacroCorridorStation getTo() {
        return to;
    }

    /**
     * Takes the minimum over the tracks' macro edges, skipping null tracks; tracks on edges of
     * 1200 and 1250 give 1200. With no usable track it throws IllegalStateException, which
     * MacroCorridor.getLength passes on.
     */
    public int getLength() {
        return edgeTracks.stream().filter(Objects::nonNull).map(MacroEdgeTrack::getMacroEdge)
                .mapToInt(MacroEdge::getLength).min()
                .orElseThrow(() -> new IllegalStateException("MacroCorridorEdge with no valid tracks: " + getName()));
    }

    public boolean hasTrack(MacroEdgeTrack track) {
        return edgeTracks.contains(track);
    }

    /**
     * The LinkedHashSet keeps first-seen order and collapses tracks on the same macro edge into
     * one entry.
     */
    public Set<MacroEdge> getEdges() {
        Set<MacroEdge> edges = new LinkedHashSet<>();
        for (MacroEdgeTrack edgeTrack : edgeTracks) {
            edges.add(edgeTrack.getMacroEdge());
        }
        return edges;
    }

    public List<MacroEdgeTrack> getEdgeTracks() {
        return edgeTracks;
    }

    /**
     * A track already present is ignored and fires no PROP_EDGE_TRACKS event.
     */
    public void addEdgeTrack(MacroEdgeTrack edgeTrack) {
        if (!edgeTracks.contains(edgeTrack)) {
            edgeTracks.add(edgeTrack);
            propertyChangeSupport.firePropertyChange(PROP_EDGE_TRACKS, null, null);
        }
    }

    /**
     * Rebuilds the event support and replaces a null track list with an empty one. It also
     * subscribes to both stations so their events bubble up through this edge, and restores the
     * stations' transient edge links.
     */
    public Object readResolve() {
        propertyChangeSupport = new PropertyChangeSupport(this);
        from.addPropertyChangeListener(this);
        to.addPropertyChangeListener(this);
        from.setOutgoingEdge(this);
        to.setIncomingEdge(this);
        if (edgeTracks == null) {
            edgeTracks = new ArrayList<>();
        }
        return this;
    }

    public MacroCorridor getMacroCorridor() {
        return macroCorridor;
    }

    public void setMacroCorridor(MacroCorridor macroCorridor) {
        this.macroCorridor = macroCorridor;
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        consumer.accept(from);
        consumer.accept(to);
        for (MacroEdgeTrack edgeTrack : edgeTracks) {
            consumer.accept(edgeTrack.getMacroEdge());
        }
    }

    @Override
    public long getId() {
        return id;
    }

    public static final RelationshipType TYPE = RelationshipType.forClass(MacroCorridorEdge.class);

    MacroCorridorEdge getPreviousEdge() {
        return macroCorridor.getPreviousEdge(this);
    }

    @Override
    public String toString() {
        return "MacroCorridorEdge{" + "from=" + from + ", to=" + to + '}';
    }

}
