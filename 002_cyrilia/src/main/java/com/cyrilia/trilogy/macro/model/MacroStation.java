/*
 * A station node of the macro network graph: it holds code, name, type, coordinates and tracks,
 * and acts as the node type for the generic traversal over MacroEdge relationships. Each setter
 * fires a property change event, which MacroModel re-fires to its own listeners. Equality and
 * hashing rest only on the UUID, while the numeric id is drawn from the owning model at
 * construction. The edge set is transient and reset to empty by readResolve, so it holds only
 * edges passed to addEdge since creation or loading.
 */
package com.cyrilia.trilogy.macro.model;

import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.UUIDIdentifiable;
import com.cyrilia.trilogy.common.traversal.Direction;
import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Node;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.RelationshipType;
import com.cyrilia.trilogy.common.traversal.Traversal;
import com.cyrilia.trilogy.common.traversal.Uniqueness;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class MacroStation implements UUIDIdentifiable, Node<MacroStation, MacroEdge>, OperationControlPoint, ModelEntity {	
	
	public static final String PROP_UUID = "uuid";
	public static final String PROP_NAME = "name";
	public static final String PROP_CODE = "code";
	public static final String PROP_EDGES = "edges";

	public static final String PROP_LATITUDE = "latitude";
	/**
	 * setLongitude fires under this name, so listeners have to compare against this constant
	 * rather than the literal "longitude".
	 */
	public static final String PROP_LONGITUE = "longitue";
	public static final String PROP_STATION_TYPE = "stationType";
	public static final String PROP_LOAD_FACTOR = "loadFactor";
	public static final String PROP_STATION_GROUP = "stationGroup";
	public static final String PROP_STATION_TRACKS = "stationTracks";

	private final long id;
	private final String uuid;
	
	private String name;
	private String code;
	/**
	 * Transient, so edges are never written with the station and start empty after loading.
	 */
	private transient Set<MacroEdge> edges = new HashSet<>();

	private Double latitude;
	private Double longitude;

	private StationType stationType;

	private String loadFactor;

	private String stationGroup;

	/**
	 * getStationTracks returns this list itself, so changes made through it fire no event.
	 */
	private List<MacroStationTrack> stationTracks = new ArrayList<>();

	/**
	 * Transient back reference; MacroModel.readResolve restores it through setMacroModel.
	 */
	private transient MacroModel macroModel;

	public MacroStation(MacroModel macroModel) {
		this(macroModel, UUID.randomUUID().toString());
	}

	/**
	 * Both arguments must be non-null or Objects.requireNonNull throws NullPointerException; each
	 * construction uses up one model id even if the station is never added to the model.
	 */
	public MacroStation(MacroModel macroModel, String uuid) {
		this.macroModel = Objects.requireNonNull(macroModel);
		this.uuid = Objects.requireNonNull(uuid);
		this.id = macroModel.assignId();
	}
	
	public MacroStation(MacroModel macroModel, String code, String name, StationType stationType,
			String uuid) {
		this.macroModel = Objects.requireNonNull(macroModel);
		this.uuid = Objects.requireNonNull(uuid);
		this.code = Objects.requireNonNull(code);
		this.name = Objects.requireNonNull(name);
		this.stationType = Objects.requireNonNull(stationType);
		this.id = macroModel.assignId();
	}
	
	public static Builder builder(MacroModel macroModel) {
		return new Builder(macroModel);
	}
	
	/**
	 * Starts from the constructor with a random UUID, so code, name and type stay null unless the
	 * matching with-method is called.
	 */
	public static class Builder {
		private final MacroStation macroStation;

		Builder(MacroModel macroModel) {
			this.macroStation = new MacroStation(macroModel);
		}
		
		public Builder withName(String name) {
			macroStation.setName(name);
			return this;
		}

		public Builder withCode(String code) {
			macroStation.setCode(code);
			return this;
		}
		
		public Builder withCoordinates(double lat, double lon) {
			macroStation.setLatitude(lat);
			macroStation.setLongitude(lon);
			return this;
		}
		
		public Builder withType(StationType stationType) {
			macroStation.setStationType(stationType);
			return this;
		}
		
		public MacroStation build() {
			return macroStation;
		}
	}

	/**
	 * Compares this station with the other point's station, so a station matches itself and any of
	 * its own tracks; for example, track 2 of station ABC matches ABC.
	 */
	@Override
	public boolean matches(OperationControlPoint other) {
		return this.equals(other.getMacroStation());
	}
	
	public java.util.List<MacroStationTrack> getStationTracks() {
		return stationTracks;
	}

	/**
	 * Returns the first track whose name equals the argument, or null when none does.
	 */
	public MacroStationTrack getTrackByName(String name) {
		for (MacroStationTrack stationTrack : stationTracks) {
			if (stationTrack.getName().equals(name))
				return stationTrack;
		}
		return null;
	}
	
	public MacroStationTrack addStationTrack(String name, String uuid) {
		return addStationTrack(new MacroStationTrack(name, this, uuid));
	}

	public MacroStationTrack addStationTrack(String name, String uuid, Double length) {
		return addStationTrack(new MacroStationTrack(name, this, uuid, length));
	}
	
	/**
	 * Old and new values are both null, which PropertyChangeSupport still delivers; listeners have
	 * to re-read getStationTracks to see the change.
	 */
	public MacroStationTrack addStationTrack(MacroStationTrack stationTrack) {
		stationTracks.add(stationTrack);

		propertyChangeSupport.firePropertyChange(PROP_STATION_TRACKS, null, null);
		return stationTrack;
	}

	public Set<MacroEdge> getEdges() {
		return edges;
	}

	/**
	 * Fires with null values like addStationTrack, so listeners re-read getEdges.
	 */
	public void addEdge(MacroEdge edge) {
		edges.add(edge);
		
		propertyChangeSupport.firePropertyChange(PROP_EDGES, null, null);
	}

	/**
	 * Builds a new set on each call from the line of every edge, so two edges of one line count
	 * once; no edges gives an empty set.
	 */
	public Set<MacroLine> getLines() {
		Set<MacroLine> lines = new HashSet<>();
		for (MacroEdge edge : edges) {
			lines.add(edge.getMacroLine());
		}
		return lines;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setCode(String code) {
		String oldCode = this.code;
		this.code = code;
		propertyChangeSupport.firePropertyChange(PROP_CODE, oldCode, code);
	}

	public void setName(String name) {
		String oldName = this.name;
		this.name = name;
		propertyChangeSupport.firePropertyChange(PROP_NAME, oldName, name);
	}

	@Override
	public String getUUID() {
		return uuid;
	}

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
	 * Field initializers do not run when XStream reads the station, so transient state is rebuilt
	 * here and each track gets its station back reference.
	 */
	public Object readResolve() {
		edges = new HashSet<MacroEdge>();
		propertyChangeSupport = new PropertyChangeSupport(this);
		
		// Revert to default structure for station tracks
		if (stationTracks == null) {
			stationTracks = new ArrayList<>();
		} else {
			for (MacroStationTrack stationTrack : stationTracks) {
				stationTrack.setMacroStation(this);
			}
		}
		
		return this;
	}

	public MacroModel getMacroModel() {
		return macroModel;
	}

	public void setMacroModel(MacroModel macroModel) {
		this.macroModel = macroModel;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		Double oldLatitude = this.latitude;
		this.latitude = latitude;

		propertyChangeSupport.firePropertyChange(PROP_LATITUDE, oldLatitude, latitude);
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		Double oldLongitue = this.longitude;
		this.longitude = longitude;

		propertyChangeSupport.firePropertyChange(PROP_LONGITUE, oldLongitue, longitude);
	}

	public StationType getStationType() {
		return stationType;
	}
	
	/**
	 * Delegates to the station type, so a station built without a type throws NullPointerException
	 * here and in hasExitSignals.
	 */
	public boolean hasInterlocking() {
		return stationType.hasInterlocking();
	}
	
	public boolean hasExitSignals() {
		return stationType.hasExitSignals();
	}

	public void setStationType(StationType stationType) {
		StationType oldStationType = this.stationType;
		this.stationType = stationType;

		propertyChangeSupport.firePropertyChange(PROP_STATION_TYPE, oldStationType, stationType);
	}

	public String getLoadFactor() {
		return loadFactor;
	}

	public void setLoadFactor(String loadFactor) {
		String oldStationLoadFactory = this.loadFactor;
		this.loadFactor = loadFactor;

		propertyChangeSupport.firePropertyChange(PROP_LOAD_FACTOR, oldStationLoadFactory, loadFactor);
	}

	public String getStationGroup() {
		return stationGroup;
	}

	public void setStationGroup(String stationGroup) {
		String oldStationGroup = this.stationGroup;
		this.stationGroup = stationGroup;

		propertyChangeSupport.firePropertyChange(PROP_STATION_GROUP, oldStationGroup, stationGroup);
	}

	/**
	 * Puts longitude on x and negated latitude on y, for example latitude 47.5 and longitude 8.2
	 * give (8.2, -47.5); returns null unless both coordinates are set.
	 */
	public Point2D.Double getGeoCoord() {
		if (this.latitude != null && this.longitude != null) {
			return new Point2D.Double(this.longitude, -this.latitude);
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		// Null fields print as "null", for example "ABC (null - Station)" when no name is set.
		return code + " (" + name + " - " + stationType + ")";
	}

	@Override
	public String getOCPDescription() {
		return code + " (" + name + " - " + stationType + ")";
	}

	/**
	 * Breadth-first search from this station with no uniqueness constraint, so stations may repeat
	 * along a path; it yields only paths ending at the destination, and length limits keep it
	 * finite.
	 */
	public Iterable<Path<MacroStation, MacroEdge>> findPathsTo(final MacroStation destination) {
		return Traversal.traversal(MacroStation.class, MacroEdge.class).breadthFirst().uniqueness(Uniqueness.NONE).evaluator(
				new Evaluator<MacroStation, MacroEdge>() {
					@Override
					public Evaluation evaluate(Path<MacroStation, MacroEdge> path) {
						// The start path of length 0 is skipped but expanded.
						if (path.length() == 0) {
							return Evaluation.EXCLUDE_AND_CONTINUE;
						}
						// Paths longer than 5 are dropped and not expanded further.
						if (path.length() > 5) {
							return Evaluation.EXCLUDE_AND_PRUNE;
						}
						MacroStation endNode = path.endNode();
						// A path reaching the destination is returned and not extended past it;
						// any other path is expanded.
						if (destination.equals(endNode)) {
							return Evaluation.INCLUDE_AND_PRUNE;
						} else {
							return Evaluation.EXCLUDE_AND_CONTINUE;
						}
					}
				}).traverse(this);
	}
	
	@Override
	public long getId() {
		return id;
	}

	/**
	 * All three overloads return the same edge set, whatever direction or types are asked for.
	 */
	@Override
	public Iterable<MacroEdge> getRelationships() {
		return edges;
	}

	@Override
	public Iterable<MacroEdge> getRelationships(Direction direction, RelationshipType... types) {
		return edges;
	}

	@Override
	public Iterable<MacroEdge> getRelationships(Direction dir) {
		return edges;
	}
	
	@Override
	public MacroStation getMacroStation() {
		return this;
	}

	/**
	 * Computes the side of the station (left or right) where the provided
	 * edge edgeTrack leaves or enters the station.
	 */
	public MacroStationSide getSide(MacroEdgeTrack edgeTrack) {
		// The start side is checked first, so for an edge whose start and end are both this
		// station the start side is returned; a track that touches neither end throws
		// IllegalArgumentException.
		MacroEdge macroEdge = edgeTrack.getMacroEdge();
		if (this.equals(macroEdge.getFrom())) {
			return edgeTrack.getSideFrom();
		}
		if (this.equals(macroEdge.getTo())) {
			return edgeTrack.getSideTo();
		}
		throw new IllegalArgumentException("Track '" + edgeTrack.getCode() + "' does not enter or leave station '" + getCode() + "'");
	}

	/**
	 * Built only from the UUID, matching equals, so two instances with one UUID share a hash
	 * bucket.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 97 * hash + Objects.hashCode(this.uuid);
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
		final MacroStation other = (MacroStation) obj;
		if (!Objects.equals(this.uuid, other.uuid)) {
			return false;
		}
		return true;
	}
}
