/*
 * A macro line that owns an ordered list of edges and a list of line tracks, and raises change
 * events for its name, code, tracks and edges. The order of the edges determines the stations:
 * getFrom, getTo and getStations read the first and last edges and each edge's arrival. validate
 * reports where one edge does not start at the previous edge's end. After deserialization,
 * readResolve rebuilds listener support and points every line track and edge back at this line.
 * The model reference must be set separately through setMacroModel. Equality and hashing use the
 * uuid alone.
 */
package com.cyrilia.trilogy.macro.model;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.PairIterable;
import com.cyrilia.trilogy.UUIDIdentifiable;
import com.cyrilia.trilogy.ValidableTrait;
import com.cyrilia.trilogy.ValidationResults;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A line of the macro network, made of line tracks and of edges that should be
 * contiguous from the first station to the last one.
 * 
 */
public class MacroLine implements UUIDIdentifiable, ModelEntity, ValidableTrait {
    
	public final static String PROP_UUID = "uuid";
    public final static String PROP_NAME = "name";
    public final static String PROP_CODE = "code";
    public final static String PROP_LINE_TRACKS = "lineTracks";
    public final static String PROP_EDGES = "edges";
    
    /**
     * Assigned from the model at construction, so a model is required before any line exists.
     */
    private final long id;
    private final String uuid;
    private String name;
    private String code;
    /**
     * Not final because readResolve replaces a null list read from a serialized form.
     */
    private List<MacroLineTrack> lineTracks = new ArrayList<>();
    /**
     * Order matters: getFrom, getTo, getStations and validate all depend on the sequence in which
     * edges were appended.
     */
    private List<MacroEdge> edges = new ArrayList<>();
    /**
     * Transient and not restored by readResolve, so setMacroModel must be called after
     * deserialization. Otherwise later edges and tracks cannot obtain ids.
     */
    private transient MacroModel macroModel;

    //
    // Constructors and factories
    //

	public MacroLine(MacroModel macroModel) {
        // Generates a random uuid. Code and name stay null, so getDisplayName returns null until a
        // code is set.
        this(macroModel, UUID.randomUUID().toString());
    }

    public MacroLine(MacroModel macroModel, String uuid) {
        // Code and name stay null here as well.
        this.macroModel = Objects.requireNonNull(macroModel);
        this.uuid = Objects.requireNonNull(uuid);
        this.id = macroModel.assignId();
    }

    public MacroLine(MacroModel macroModel, String code, String name, String uuid) {
        this.macroModel = Objects.requireNonNull(macroModel);
        this.uuid = Objects.requireNonNull(uuid);
        this.code = Objects.requireNonNull(code);
        this.name = Objects.requireNonNull(name);
        this.id = macroModel.assignId();
    }

    //
    // Behavior/business methods
    //
    
    public MacroStation getFrom() {
        // Returns null when there are no edges. Otherwise it returns the start of the first edge,
        // whether or not the edges are contiguous.
        if (edges.isEmpty())
            return null;
        return edges.get(0).getFrom();
    }

    public MacroStation getTo() {
        if (edges.isEmpty())
            return null;
        // Returns the end of the last edge, or null when there are no edges.
        return edges.get(edges.size()-1).getTo();
    }
    
	public MacroEdgeTrack getMacroEdgeTrack(Pair<MacroStation> adjacentStations,
			MacroLineTrack macroLineTrack) {
		
        // Scans the edges in order. An edge between the stations that lacks the requested track
        // does not stop the search, so a later edge between the same pair can still match.
        for (MacroEdge edge : edges) {
        	if (adjacentStations.hasElements(edge.getFrom(), edge.getTo())) {
	            for (MacroEdgeTrack edgeTrack : edge.getEdgeTracks())
	                if (edgeTrack.getMacroLineTrack() == macroLineTrack)
	                    return edgeTrack;
        	}
        }
        // Reaching here means no edge between the pair carries that track. The exception names the
        // track and both station codes.
        throw new IllegalArgumentException(String.format(
                "Track '%s' not found on the Macro edge between '%s' and '%s'", 
                macroLineTrack.getCode(), adjacentStations.getFirst().getCode(), adjacentStations.getSecond().getCode()));
	}

	//
	// MacroLine tracks
	//

    public List<MacroLineTrack> getLineTracks() {
        // Returns the live list. Changes made through it fire no PROP_LINE_TRACKS event.
        return lineTracks;
    }

    public MacroLineTrack addLineTrack(String code, String name) {
        // The new track is bound to this line before it is appended, and the event fires only
        // after the append.
        MacroLineTrack macroLineTrack = new MacroLineTrack(code, name, this);
        addLineTrack(macroLineTrack);
        return macroLineTrack;
    }

    void addLineTrack(MacroLineTrack lineTrack) {
        lineTracks.add(lineTrack);
        // Null old and new values always fire, so listeners hear of every addition.
        propertyChangeSupport.firePropertyChange(MacroLine.PROP_LINE_TRACKS, null, null);
    }

    //
    // Edges
    //
    
    public List<MacroEdge> getEdges() {
        return edges;
    }
    
    /**
     * Appends at the end without checking for contiguity or duplicates. Those are reported only by
     * validate.
     */
    void addEdge(MacroEdge edge) {
        edges.add(edge);
        propertyChangeSupport.firePropertyChange(MacroLine.PROP_EDGES, null, null);
    }

    public MacroEdge addEdge(MacroStation from, MacroStation to) {
        // If the MacroEdge constructor throws, for example on a null station, nothing is appended
        // and no event fires.
        MacroEdge macroEdge = new MacroEdge(from, to, this);
        addEdge(macroEdge);
        return macroEdge;
    }

    public MacroEdge addEdge(MacroStation from, MacroStation to, int length) {
        MacroEdge macroEdge = new MacroEdge(from, to, this);
        // The length is set before the edge is appended, so PROP_EDGES listeners already see it. A
        // length of 0 matches the default and fires no PROP_LENGTH event.
        macroEdge.setLength(length);
        addEdge(macroEdge);
        return macroEdge;
    }

    //
    // Stations
    // 

    // The first station of the line followed by the arrival station of each edge
    public Iterable<MacroStation> getStations() {
        // Emptiness is checked once, at call time. A result taken from an empty line stays empty
        // even after edges are added. Otherwise the Guava views are lazy and follow later edge
        // changes. Edges A-B then B-C give A, B, C, while the non-contiguous A-B then C-D give A,
        // B, D and skip C.
        if (edges.isEmpty())
            return Collections.emptyList();
        return Iterables.concat(Collections.singleton(edges.get(0).getFrom()), 
                Iterables.transform(edges, MacroEdge::getTo));
    }

    public Iterable<MacroStation> getStations(StationType type) {
        // Calls equals on each station's own type, so every station on the line must have a
        // non-null type.
        return Iterables.filter(getStations(), (s) -> s.getStationType().equals(type));
    }

    public Iterable<MacroStation> getStations(StationType... types) {
        // ArrayUtils.contains matches any of the given types. With an empty array no station
        // matches. A single type argument resolves to the overload above.
        return Iterables.filter(getStations(), (s) -> ArrayUtils.contains(types, s.getStationType()));
     }

    @Override
    public long getId() {
        return id;
    }
    
    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        // With code L1 and name North, this gives "L1 (North)". If the name is null or equal to
        // the code, only the code is returned.
        if (name != null && !name.equals(code))
            return code + " (" + name + ')';
        else
            return code;
    }

    public MacroModel getMacroModel() {
        return macroModel;
    }

    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        // PropertyChangeSupport skips the event when the old and new names are equal and non-null.
        // The same holds for setCode below.
        propertyChangeSupport.firePropertyChange(PROP_NAME, oldName, name);
    }
    
    public void setCode(String code) {
        String oldCode = this.code;
        this.code = code;
        propertyChangeSupport.firePropertyChange(PROP_CODE, oldCode, code);
    }

    public void setMacroModel(MacroModel macroModel) {
        // Fires no event and leaves edges and line tracks as they are. They reach the model
        // through this line anyway.
        this.macroModel = macroModel;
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
    // Related
    // 
    
    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        // Only the edges are passed to the consumer, not the line tracks.
        for (MacroEdge edge : edges)
            consumer.accept(edge);
    }

    //
    // Validation
    // 

    @Override
    public boolean validate(ValidationResults validationResults) {
        
        // For each pair produced over the edge list, the first edge's end is compared by identity
        // with the second edge's start. One message is added per mismatch.
        for (Pair<MacroEdge> pair : new PairIterable<>(edges))
            if (pair.getFirst().getTo() != pair.getSecond().getFrom())
                validationResults.add("Edges not contiguous on line %s", code);
        
        // The result comes from validationResults as a whole, not from a flag local to this check.
        return validationResults.isValid();
    }

    //
    // Read-resolve
    //
    
    public Object readResolve() {
        // The listener support is rebuilt first, because it is transient and null after
        // deserialization.
        propertyChangeSupport = new PropertyChangeSupport(this);
        
        // Null lists are replaced with empty ones. Existing children get this line as their back
        // reference again, since that reference is not serialized with them.
        if (lineTracks == null)
            lineTracks = new ArrayList<>();
        else
            for (MacroLineTrack lineTrack : lineTracks)
                lineTrack.setMacroLine(this);
        
        if (edges == null)
            edges = new ArrayList<>();
        else
            for (MacroEdge macroEdge : edges)
                macroEdge.setMacroLine(this);
        return this;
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
        final MacroLine other = (MacroLine) obj;
        // Only the uuid counts, so lines with different codes, names or edges are still equal if
        // their uuids match.
        if (!Objects.equals(this.uuid, other.uuid)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Uses only the uuid, matching equals.
        hash = 11 * hash + Objects.hashCode(this.uuid);
        return hash;
    }
    
}
