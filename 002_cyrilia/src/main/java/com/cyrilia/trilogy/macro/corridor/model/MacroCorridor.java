/*
 * Models a corridor as an ordered list of corridor edges joined by corridor stations, grown
 * through addEdge from macro-model edges. A new edge either extends the last segment by reusing
 * its end station or opens a separate segment with fresh stations. The corridor re-fires its
 * children's property events, issues their ids from one counter and caches a station ranking.
 * After loading, readResolve rebuilds this transient state.
 */
package com.cyrilia.trilogy.macro.corridor.model;

import com.google.common.base.Suppliers;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.PairIterable;
import com.cyrilia.trilogy.RelatedObjectProvider;
import com.cyrilia.trilogy.UUIDIdentifiable;
import com.cyrilia.trilogy.macro.model.MacroEdge;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.macro.model.MacroStation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class MacroCorridor implements UUIDIdentifiable, ModelEntity, RelatedObjectProvider, PropertyChangeListener {

    public static final String MIME_TYPE = "text/corridor+xml";

    public static final String PROP_UUID = "uuid";

    public static final String PROP_NAME = "name";

    public static final String PROP_EDGES = "edges";

    private final String uuid;

    private String name;

    private final List<MacroCorridorStation> stations = new ArrayList<>();

    private final List<MacroCorridorEdge> edges = new ArrayList<>();

    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * The sort runs only on the first getRankedStations call. The field is transient, so
     * readResolve recreates it after loading.
     */
    private transient Supplier<List<MacroCorridorStation>> rankedStationsSupplier = Suppliers.memoize(this::calculateRankedStations);

    public MacroCorridor(String name, String uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    /**
     * Restores what serialization drops: the event support, the ranking cache, each child's link
     * back to this corridor and this corridor's subscription to child events. Without this, child
     * changes would no longer reach corridor listeners.
     */
    public Object readResolve() {
        propertyChangeSupport = new PropertyChangeSupport(this);
        rankedStationsSupplier = Suppliers.memoize(this::calculateRankedStations);
        for (MacroCorridorStation station : stations) {
            station.setMacroCorridor(this);
            station.addPropertyChangeListener(this);
        }
        for (MacroCorridorEdge edge : edges) {
            edge.setMacroCorridor(this);
            edge.addPropertyChangeListener(this);
        }
        return this;
    }

    public MacroCorridorStation getFrom() {
        if (edges.isEmpty()) {
            return null;
        }
        return edges.get(0).getFrom();
    }

    public MacroCorridorStation getTo() {
        if (edges.isEmpty()) {
            return null;
        }
        return edges.get(edges.size() - 1).getTo();
    }

    /**
     * Sum of the edge lengths, or 0 with no edges. It throws IllegalStateException while any edge
     * has no tracks.
     */
    public int getLength() {
        return edges.stream().mapToInt(MacroCorridorEdge::getLength).sum();
    }

    /**
     * Stations are compared by identity, not by MacroStation. Two edges meeting at the same
     * MacroStation through different corridor stations therefore count as a break, as happens when
     * addEdge opens a new segment.
     */
    public boolean isContinuous() {
        for (Pair<MacroCorridorEdge> edgesPair : new PairIterable<>(edges)) {
            if (edgesPair.getFirst().getTo() != edgesPair.getSecond().getFrom()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        for (MacroCorridorEdge edge : edges) {
            consumer.accept(edge.getFrom());
            consumer.accept(edge.getTo());
            for (MacroEdgeTrack edgeTrack : edge.getEdgeTracks()) {
                consumer.accept(edgeTrack);
                consumer.accept(edgeTrack.getMacroEdge());
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Forwards the child's event unchanged, so listeners see the edge or station as its
        // source, not the corridor.
        propertyChangeSupport.firePropertyChange(evt);
    }

    public List<MacroCorridorEdge> getEdges() {
        return edges;
    }

    public List<MacroCorridorStation> getStations() {
        return stations;
    }

    public List<MacroCorridorStation> getRankedStations() {
        return rankedStationsSupplier.get();
    }

    /**
     * Sorts by station type in natural order, then by more station tracks first, then by name. For
     * example, two stations of one type with 4 and 2 tracks come out 4 first.
     */
    private List<MacroCorridorStation> calculateRankedStations() {
        List<MacroCorridorStation> sortedStations = new ArrayList<>(stations);
        sortedStations.sort(Comparator.comparing(MacroCorridorStation::getStationType)
                .thenComparing(Comparator.comparing(MacroCorridorStation::getStationTracksCount).reversed())
                .thenComparing(MacroCorridorStation::getName));
        return sortedStations;
    }

    /**
     * Greedy pick in ranked order. The start and end are always kept, and any other station is
     * kept only if no kept station is closer than minStationsDistance on either side; an equal
     * kilometre point counts as distance 0. With ends at 0 and 10000 and a minimum of 1000, a
     * station at 500 is dropped and one at 5000 is kept. The result iterates by ascending
     * kilometre point. Needs at least one edge, otherwise getFrom() is null and this throws.
     */
    public Collection<MacroCorridorStation> getRankedStationsByDistance(double minStationsDistance) {
        NavigableMap<Double, MacroCorridorStation> stationsByKmPoint = new TreeMap<>();
        stationsByKmPoint.put(getFrom().getKmPoint(), getFrom());
        stationsByKmPoint.put(getTo().getKmPoint(), getTo());
        for (MacroCorridorStation macroCorridorStation : getRankedStations()) {
            double kmPoint = macroCorridorStation.getKmPoint();
            Double nextKmPoint = stationsByKmPoint.ceilingKey(kmPoint);
            if (nextKmPoint != null && nextKmPoint - kmPoint < minStationsDistance) {
                continue;
            }
            Double prevKmPoint = stationsByKmPoint.floorKey(kmPoint);
            if (prevKmPoint != null && kmPoint - prevKmPoint < minStationsDistance) {
                continue;
            }
            stationsByKmPoint.put(kmPoint, macroCorridorStation);
        }
        return stationsByKmPoint.values();
    }

    int getEdgeIndex(MacroCorridorEdge edge) {
        return edges.indexOf(edge);
    }

    /**
     * Throws IllegalArgumentException for an edge not in this corridor. Returns null for the first
     * edge, which places that edge's start station at kilometre 0.
     */
    MacroCorridorEdge getPreviousEdge(MacroCorridorEdge edge) {
        int index = getEdgeIndex(edge);
        if (index == -1) {
            throw new IllegalArgumentException("Unknown edge");
        }
        if (index == 0) {
            return null;
        } else {
            return edges.get(index - 1);
        }
    }

    /**
     * When backward is true, the macro edge is walked from its to-station to its from-station. If
     * an existing edge uses a track of the same line between the same two stations, in either
     * direction, that edge is returned and nothing is added.
     */
    public MacroCorridorEdge addEdge(MacroEdge edge, boolean backward) {
        MacroStation to = backward ? edge.getFrom() : edge.getTo();
        MacroStation from = backward ? edge.getTo() : edge.getFrom();
        MacroLine line = edge.getMacroLine();
        for (MacroCorridorEdge existingEdge : edges) {
            for (MacroEdgeTrack edgeTrack : existingEdge.getEdgeTracks()) {
                if (edgeTrack.getMacroLine() == line) {
                    if (existingEdge.getFrom().getMacroStation() == edge.getFrom()
                            && existingEdge.getTo().getMacroStation() == edge.getTo()) {
                        return existingEdge;
                    } else if (existingEdge.getTo().getMacroStation() == edge.getFrom()
                            && existingEdge.getFrom().getMacroStation() == edge.getTo()) {
                        return existingEdge;
                    }
                }
            }
        }
        // Chains onto the last edge only if it ends at the new from-station, sharing that corridor
        // station. Otherwise fresh stations open a separate segment. Either way, the new edge has
        // no tracks yet.
        if (!edges.isEmpty() && Iterables.getLast(edges).getTo().getMacroStation() == from) {
            return addEdge(new MacroCorridorEdge(this, Iterables.getLast(edges).getTo(), createStation(to)));
        } else {
            return addEdge(new MacroCorridorEdge(this, createStation(from), createStation(to)));
        }
    }

    private MacroCorridorStation createStation(MacroStation macroStation) {
        MacroCorridorStation macroCorridorStation = new MacroCorridorStation(this, macroStation);
        stations.add(macroCorridorStation);
        return macroCorridorStation;
    }

    /**
     * PropertyChangeSupport still delivers this null-to-null event, because it only suppresses
     * equal non-null old and new values.
     */
    MacroCorridorEdge addEdge(MacroCorridorEdge edge) {
        edges.add(edge);
        propertyChangeSupport.firePropertyChange(PROP_EDGES, null, null);
        return edge;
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
    public String getName() {
        return name;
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

    @Override
    public long getId() {
        return 0;
    }

    public void notifySave() {
    }

    // DO NOT send property change events for this property
    private long nextId = 1L;

    /**
     * A counter shared by this corridor's edges and stations, giving 1, 2, 3 in creation order. It
     * is not transient, so after loading it continues past the stored ids.
     */
    protected long assignId() {
        return nextId++;
    }

}
