/*
 * A directed connection from one station to another on a macro line, with a length and a list of
 * edge tracks. The constructor registers the edge with both stations, listens to their property
 * changes and takes a numeric id from the line's model. It does not add the edge to the line;
 * MacroLine.addEdge does that right after. Edge-list changes reported by either station are
 * re-fired to this edge's own listeners. After deserialization, readResolve rebuilds the transient
 * listener support, registers the edge with its stations again and resets each edge track's back
 * reference.
 */
package com.cyrilia.trilogy.macro.model;

import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.common.traversal.Relationship;
import com.cyrilia.trilogy.common.traversal.RelationshipType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An edge of the macro network between two stations of a line, with its length
 * and the edge tracks that run along it.
 * 
 */
public class MacroEdge implements PropertyChangeListener,  Relationship<MacroStation,MacroEdge>, ModelEntity {
    public final static String PROP_EDGE_TRACKS = "edgeTracks";
    public static final String PROP_LENGTH = "length";

    /**
     * The id is drawn once from the line's model at construction and never changes, even if the
     * edge is later moved to another line.
     */
    private final long id;
    private final MacroStation from;
    private final MacroStation to;
    /**
     * Transient, so it is not serialized with the edge. After deserialization it is set again
     * through setMacroLine, which MacroLine.readResolve calls for each of its edges.
     */
    private transient MacroLine macroLine; // can change
    private int length;
    /**
     * Not final because readResolve replaces a null list read from a serialized form.
     */
    private List<MacroEdgeTrack> edgeTracks = new ArrayList<>();

    /**
     * The constructor is package-private. Null stations or a null line throw NullPointerException
     * before any station is touched. The stations learn of the edge before the id is assigned.
     */
    MacroEdge(MacroStation from, MacroStation to, MacroLine macroLine) {
        this.from = Objects.requireNonNull(from);
        this.to = Objects.requireNonNull(to);
        this.macroLine = Objects.requireNonNull(macroLine);
        from.addEdge(this);
        to.addEdge(this);
        from.addPropertyChangeListener(this);
        to.addPropertyChangeListener(this);
        id = macroLine.getMacroModel().assignId();
    }
      
    @Override
    public String getName() {
        // With from code A, to code B and line code L1, this gives "A-B (L1)", while
        // getDisplayName gives "L1 (A-B)".
        return from.getCode() + "-" + to.getCode() + " (" + macroLine.getCode() + ")";
    }

    public String getCode() {
         return from.getCode() + "-" + to.getCode();
    }
    
    public String getDisplayName() {
        return macroLine.getCode() + " (" + from.getCode() + "-" + to.getCode() + ")";
    }

    /**
     * Ignores direction and compares by identity, so for an edge from A to B both (A,B) and (B,A)
     * return true.
     */
    public boolean isBetween(MacroStation s1, MacroStation s2) {
        return (s1 == to && s2 == from) || (s1 == from && s2 == to);
    }

    // Support for listeners:  
 
    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
    
    /**
     * Only PROP_EDGES events from either station pass through. The original event object is
     * re-fired, so listeners see the station, not this edge, as its source.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (MacroStation.PROP_EDGES.equals(evt.getPropertyName()))
            propertyChangeSupport.firePropertyChange(evt);
    }

    public int getLength() {
    	return length;
    }

    /**
     * PropertyChangeSupport sends nothing when the old and new values are equal, so setting the
     * same length again notifies no one.
     */
    public void setLength(int length) {
    	int oldLength = this.length;
    	this.length = length;
    	propertyChangeSupport.firePropertyChange(PROP_LENGTH, oldLength, length);
	}

    /**
     * Fires no event and does not move the edge between lines' edge lists. It only changes what
     * getName, equals and the other line-based methods read.
     */
    public void setMacroLine(MacroLine macroLine) {
		this.macroLine = macroLine;
	}

    public MacroLine getMacroLine() {
        return macroLine;
    }

    public String getMacroLineCode() {
        return macroLine.getCode();
    }

    public MacroStation getFrom() {
        return from;
    }
    public MacroStation getTo() {
        return to;
    }

    // edges tracks support

	public MacroEdgeTrack getEdgeTrack(MacroLineTrack lineTrack) {
		// Matches the line track by identity and returns the first edge track that has it, or null
		// if none does.
		for(MacroEdgeTrack edgeTrack : edgeTracks)
			if (edgeTrack.getMacroLineTrack() == lineTrack)
				return edgeTrack;
		return null;
	}

    /**
     * Returns the live list. Changes made through it fire no PROP_EDGE_TRACKS event.
     */
    public List<MacroEdgeTrack> getEdgeTracks() {
        return edgeTracks;
    }

    public int getEdgeTracksCount() {
        return edgeTracks.size();
    }
    
    /**
     * The line track and uuid must not be null, but the sides may be. The MacroEdgeTrack
     * constructor rejects a line track from a different line with IllegalArgumentException.
     * Nothing stops a second track from being added for the same line track.
     */
    public MacroEdgeTrack addEdgeTrack(MacroLineTrack macroLineTrack, String uuid, MacroStationSide sideFrom, MacroStationSide sideTo) {
        return addEdgeTrack(new MacroEdgeTrack(
                Objects.requireNonNull(macroLineTrack), this, 
                Objects.requireNonNull(uuid), sideFrom, sideTo));
    }

    MacroEdgeTrack addEdgeTrack(MacroEdgeTrack macroEdgeTrack) {
	    edgeTracks.add(macroEdgeTrack);
	    // Old and new are both null, and PropertyChangeSupport fires in that case, so listeners
	    // are notified of every addition.
	    propertyChangeSupport.firePropertyChange(MacroEdge.PROP_EDGE_TRACKS, null, null);
        return macroEdgeTrack;
    }
    
    /**
     * Runs after deserialization, when the transient support is null. It is rebuilt first, because
     * propertyChange forwards through it once this edge is listening to its stations again.
     */
    public Object readResolve() {
        propertyChangeSupport = new PropertyChangeSupport(this);
        from.addEdge(this);
        to.addEdge(this);
        from.addPropertyChangeListener(this);
        to.addPropertyChangeListener(this);
        // A null list means the field was absent from the stream. Otherwise each track's transient
        // back reference is pointed at this edge.
        if (edgeTracks == null)
            edgeTracks = new ArrayList<>();
        else
            for (MacroEdgeTrack edgeTrack : edgeTracks)
                edgeTrack.setMacroEdge(this);
        return this;
    }

    // Relationship interface

    @Override
    public long getId() {
        return id;
    }

    @Override
    public MacroStation getStartNode() {
        return from;
    }

    @Override
    public MacroStation getEndNode() {
        return to;
    }

    /**
     * Compares by identity and throws IllegalArgumentException for a station at neither end. For
     * an edge whose two ends are the same station, it returns that station.
     */
    @Override
    public MacroStation getOtherNode(MacroStation node) {
        if (getFrom()==node)
            return getTo();
        else if (getTo()==node)
            return getFrom();
        else
            throw new IllegalArgumentException();
    }

    @Override
    public RelationshipType getType() {
        return TYPE;
    }

    @Override
    public boolean isType(RelationshipType type) {
        // Types are compared by name, so any RelationshipType with the name of TYPE matches.
        return type.name().equals(getType().name());
    }

    /**
     * One type is shared by every MacroEdge, derived from the class.
     */
    final static public RelationshipType TYPE = RelationshipType.forClass(MacroEdge.class);

    /**
     * Two edges on the same line that run in the same direction between the same stations are
     * equal, even if their ids, lengths or tracks differ.
     */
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
        final MacroEdge other = (MacroEdge) obj;
        if (!Objects.equals(this.from, other.from)) {
            return false;
        }
        if (!Objects.equals(this.to, other.to)) {
            return false;
        }
        if (!Objects.equals(this.macroLine, other.macroLine)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The line is left out, so edges between the same stations on different lines share a
        // hash. This still agrees with equals, because equal edges always have the same from and
        // to.
        int hash = 7;
        hash = 61 * hash + Objects.hashCode(this.from);
        hash = 61 * hash + Objects.hashCode(this.to);
        return hash;
    }

    @Override
    public String toString() {
        return from.getName() + " to " + to.getName() + " (" + macroLine.getCode() + " - " + macroLine.getName() + ')';
    }
}
