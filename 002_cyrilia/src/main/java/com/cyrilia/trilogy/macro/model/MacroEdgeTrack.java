/*
 * A line track's presence on one edge, with optional station sides at each end. Identity and
 * hashing rest on the uuid. The line, length, track count and codes are all read through the edge,
 * so the transient edge reference must be set before any of them is used. After deserialization,
 * MacroEdge.readResolve restores that reference and this class's readResolve rebuilds its listener
 * support.
 */
package com.cyrilia.trilogy.macro.model;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.UUIDIdentifiable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * A track of a macro line on one edge between two stations, with the station
 * sides it leaves from and arrives at.
 *
 */
public class MacroEdgeTrack implements UUIDIdentifiable, ModelEntity {

    private final long id;
    private final String uuid;
    /**
     * Transient, and restored through setMacroEdge by MacroEdge.readResolve.
     */
    private transient MacroEdge macroEdge;
    private final MacroLineTrack macroLineTrack;
    /**
     * Both sides may be null; the three-argument constructor passes null for each.
     */
    private final MacroStationSide sideFrom;
    private final MacroStationSide sideTo;
    

    // Constructors

    public MacroEdgeTrack(MacroLineTrack macroLineTrack, MacroEdge macroEdge, String uuid) {
        this(macroLineTrack, macroEdge, uuid, null, null);
    }

    /**
     * Checks by identity that the edge and the line track belong to the same line, and throws
     * IllegalArgumentException if they don't. A null edge or line track throws
     * NullPointerException first. The uuid is not null-checked here. The track is not added to the
     * edge; MacroEdge.addEdgeTrack does that.
     */
    public MacroEdgeTrack(MacroLineTrack macroLineTrack, MacroEdge macroEdge, String uuid, 
            MacroStationSide sideFrom, MacroStationSide sideTo) {
    	Preconditions.checkArgument(macroEdge.getMacroLine()==macroLineTrack.getMacroLine(), "MacroLineTrack and MacroEdge belong to different lines");
        this.uuid = uuid;
        this.macroEdge = macroEdge;
        this.macroLineTrack = macroLineTrack;
        // The id comes from the model of the line track's line, which the check above tied to the
        // edge's line.
        this.id = macroLineTrack.getMacroLine().getMacroModel().assignId();
        this.sideFrom = sideFrom;
        this.sideTo = sideTo;
    }
    
    public MacroLine getMacroLine() {
        return macroEdge.getMacroLine();
    }

    public String getMacroLineCode() {
        return macroEdge.getMacroLineCode();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return macroLineTrack.getName();
    }

    // Getters and setters

    public boolean isSingleTrack() {
        // True only when this is the sole track on its edge. MacroLineSegment uses this to treat a
        // segment as the same in both directions.
        return macroEdge.getEdgeTracksCount()==1;
    }
    
    public int getEdgeTracksCount() {
        return macroEdge.getEdgeTracksCount();
    }

    public String getCode() {
        // With line code L1 and track code T2, this gives "L1/T2", and getDisplayName adds the
        // stations, as in "L1/T2 (A-B)".
        return macroEdge.getMacroLine().getCode() + "/" + macroLineTrack.getCode();
    }

    public String getShortCode() {
        return macroEdge.getMacroLine().getCode() + "/" + macroLineTrack.getShortCode();
    }

    public String getDisplayName() {
        return macroEdge.getMacroLine().getCode() + "/" + macroLineTrack.getCode() + 
                    " (" + macroEdge.getFrom().getCode() + "-" + macroEdge.getTo().getCode() + ')';
    }

    @Override
    public String getUUID() {
        return uuid;
    }

    public MacroStationSide getSideFrom() {
        return sideFrom;
    }

    public MacroStationSide getSideTo() {
        return sideTo;
    }

    public MacroEdge getMacroEdge() {
        return macroEdge;
    }

    void setMacroEdge(MacroEdge macroEdge) {
        this.macroEdge = macroEdge;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
    
    //
    // Property support for listeners
    //
    
    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    //
    // Read resolve
    // 
    
    public Object readResolve() {
        // The listener support is transient, so it is null after deserialization until it is
        // recreated here.
        propertyChangeSupport = new PropertyChangeSupport(this);
        return this;
    }

    public MacroLineTrack getMacroLineTrack() {
        return macroLineTrack;
    }

	public int getLength() {
		// The length belongs to the edge, so every track on the same edge reports the same value.
		return macroEdge.getLength();
	}

    @Override
    public int hashCode() {
        // Uses only the uuid, matching equals.
        int hash = 3;
        hash = 19 * hash + Objects.hashCode(this.uuid);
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
        final MacroEdgeTrack other = (MacroEdgeTrack) obj;
        if (!Objects.equals(this.uuid, other.uuid)) {
            return false;
        }
        return true;
    }

}
