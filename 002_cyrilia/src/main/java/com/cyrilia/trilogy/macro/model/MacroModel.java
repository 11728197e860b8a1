/*
 * Holds the stations and lines of one editable network in insertion-ordered sets, finds stations,
 * lines, station tracks and edge tracks by UUID for MacroResolver callers, and hands out numeric
 * ids. It registers itself as listener on stations and lines and re-fires their property change
 * events to its own listeners, next to its own "stations" and "lines" events. After loading,
 * readResolve has to run so the change support is rebuilt and every line and station points back
 * to this model.
 */
package com.cyrilia.trilogy.macro.model;

import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.macro.MacroResolver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An editable (!) model of things
 */
public class MacroModel implements PropertyChangeListener, MacroResolver {

	public static final String MIME_TYPE = "text/macromodel+xml";

	/**
	 * LinkedHashSet keeps the order in which stations were added for iteration and lookups; adding
	 * a station equal by UUID to one already present leaves the set unchanged.
	 */
	private Set<MacroStation> stations = new LinkedHashSet<MacroStation>();
	private Set<MacroLine> lines = new LinkedHashSet<MacroLine>();

	/**
	 * Counter behind assignId; it is written as an attribute of the model element, so ids continue
	 * from the stored value after reloading instead of restarting at 1.
	 */
	private long nextId = 1L;

	/**
	 * Detaches this model from every station and line before clearing, so entities dropped here no
	 * longer forward their events; no event is fired and nextId is kept.
	 */
	public void reset() {
		for (MacroStation station : stations) {
			station.removePropertyChangeListener(this);
		}
		stations.clear();
		
		for (MacroLine line : lines) {
			line.removePropertyChangeListener(this);
		}
		lines.clear();
	}

	public MacroStation addStation(String code, String name, String uuid) {
		return addStation(new MacroStation(this, code, name, StationType.Station, uuid));
	}

	public MacroStation addStation(MacroStation station) {
		stations.add(station);
		station.addPropertyChangeListener(this);
		// Old value null always differs from the set, so PropertyChangeSupport delivers this event
		// on every call.
		propertyChangeSupport.firePropertyChange(PROP_STATIONS, null, stations);

		return station;
	}

	public MacroLine addLine(MacroLine line) {
		lines.add(line);
		line.addPropertyChangeListener(this);
		propertyChangeSupport.firePropertyChange(PROP_LINES, null, lines);

		return line;
	}

	@Override
	public MacroStation getStation(String uuid) {
		for (MacroStation station : stations) {
			if (station.getUUID().equals(uuid))
				return station;
		}
		return null;
	}

	@Override
	public MacroLine getLine(String uuid) {
		for (MacroLine line : lines) {
			if (line.getUUID().equals(uuid))
				return line;
		}
		return null;
	}

	/**
	 * Scans the tracks of every station in station order and returns the first UUID match, or
	 * null.
	 */
	@Override
	public MacroStationTrack getStationTrack(String uuid) {
		for (MacroStation station : stations) {
			for (MacroStationTrack stationTrack : station.getStationTracks()) {
				if (stationTrack.getUUID().equals(uuid)) {
					return stationTrack;
				}
			}
		}
		return null;
	}
	
	/**
	 * Walks lines, then their edges, then each edge's tracks; returns the first track with the
	 * UUID, or null.
	 */
	@Override
	public MacroEdgeTrack getEdgeTrack(String uuid) {
		for (MacroLine line : lines) {
			for (MacroEdge edge : line.getEdges()) {
				for (MacroEdgeTrack edgeTrack : edge.getEdgeTracks()) {
					if (edgeTrack.getUUID().equals(uuid)) {
						return edgeTrack;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * For each line only the first edge whose start and end nodes Pair.hasElements accepts
	 * contributes, because of the break; tracks from several lines are merged in line order, and
	 * no match gives an empty set.
	 */
	@Override
	public Set<MacroEdgeTrack> getEdgeTracksBetween(Pair<MacroStation> adjacentStations) {
		final Set<MacroEdgeTrack> edgeTracks = new LinkedHashSet<>();
		for (MacroLine line : lines) {
			for (MacroEdge edge : line.getEdges()) {
				if (adjacentStations.hasElements(edge.getStartNode(), edge.getEndNode())) {
					edgeTracks.addAll(edge.getEdgeTracks());
					break;
				}
			}
		}
		return edgeTracks;
	}
	
	/**
	 * Read-only view of the live set, so later additions show through it.
	 */
	@Override
	public Set<MacroStation> getStations() {
		return Collections.unmodifiableSet(stations);
	}

	@Override
	public Set<MacroLine> getLines() {
		return Collections.unmodifiableSet(lines);
	}

	/**
	 * Stores the caller's set itself, not a copy, so later changes to that set change the model.
	 */
	public void setStations(Set<MacroStation> stations) {
		Set<MacroStation> oldStations = this.stations;
		this.stations = stations;

		propertyChangeSupport.firePropertyChange(PROP_STATIONS, oldStations, stations);
	}

	public static final String PROP_STATIONS = "stations";
	public static final String PROP_LINES = "lines";

	private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	/**
	 * On the first listener registration the model also starts listening to every station, so
	 * station events reach the new listener.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
	        if (!propertyChangeSupport.hasListeners(null)) {
			for (MacroStation station : stations)
				station.addPropertyChangeListener(this);
		}
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Once the last listener is gone, the model stops listening to its stations.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
		if (!propertyChangeSupport.hasListeners(null))
			for (MacroStation station : stations)
				station.removePropertyChangeListener(this);
	}

	/**
	 * Transient fields are not restored when XStream reads the model, so the change support is
	 * recreated and each line and station gets its back reference here.
	 */
	public Object readResolve() {
		propertyChangeSupport = new PropertyChangeSupport(this);
		for (MacroLine line : lines) {
			line.setMacroModel(this);
		}
		for (MacroStation station: stations) {
			station.setMacroModel(this);
		}
		return this;
	}

	/**
	 * Re-fires the event unchanged, so its source stays the station or line that changed.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		propertyChangeSupport.firePropertyChange(evt);
	}

	/**
	 * Post-increment: on a fresh model the first call returns 1, the next 2.
	 */
	protected long assignId() {
		return nextId++;
	}

	public void notifySave() {
	}
	
}
