/*
 * Groups a set of edges under an integer id and derives a macro station, a station track and a
 * display name from them once, at construction. The station comes from the first edge that has
 * one. The track comes from the first station edge that carries a station-track joint. The name is
 * the only meaningful edge name, otherwise the track description, otherwise the first edge's id.
 * Edge keys are built lazily and kept sorted. Equality is identity, since equals is not
 * overridden.
 */
package com.cyrilia.trilogy.micro;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.items.MicroStationTrackJoint;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class TrainDetectionSection {
    private final int id;
    /**
     * The caller's set is kept without copying. It must be non-empty, because toString and the
     * name fallback read its first element.
     */
    private final Set<Edge> edges;

    private final MacroStation macroStation;
    private final MacroStationTrack macroStationTrack;
    private final String name;

    /**
     * Transient, so it is rebuilt on first use after deserialization.
     */
    private transient Set<String> edgeKeys;

    public TrainDetectionSection(Set<Edge> edges, int id) {
        this.edges = edges;
        this.id = id;
        // The track must be set before the name is calculated, because calculateTDSName reads the
        // macroStationTrack field.
        this.macroStation = findMacroStation(edges);
        this.macroStationTrack = findMacroStationTrack(edges);
        this.name = calculateTDSName(edges);
    }

    public int getId() {
        return id;
    }

    public Collection<Edge> getEdges() {
        return edges;
    }

    public boolean hasEdge(Edge edge) {
        return edges.contains(edge);
    }

    public String getName() {
        return name;
    }

    /**
     * Each key is "modelUUID#edgeId", for example "u#7" for edge 7 of model u. The TreeSet keeps
     * the keys sorted, and the set is cached after the first call.
     */
    public Set<String> getEdgeKeys() {
        if (this.edgeKeys == null) {
            Set<String> edgeKeys = new TreeSet<String>();
            for (Edge edge : edges) {
                edgeKeys.add(String.format("%s#%s", edge.getMicroModel().getUUID(), edge.getId()));
            }
            this.edgeKeys = edgeKeys;
        }

        return this.edgeKeys;
    }

    public MacroStation getMacroStation() {
        return macroStation;
    }

    public String getMacroStationUUID() {
        if (this.macroStation != null) {
            return this.macroStation.getUUID();
        }
        return null;
    }

    public MacroStationTrack getMacroStationTrack() {
        return macroStationTrack;
    }

    public String getMacroStationTrackUUID() {
        if (this.macroStationTrack != null) {
            return this.macroStationTrack.getUUID();
        }
        return null;
    }

    /**
     * The track takes precedence over the station. The result is null when neither was found.
     */
    public OperationControlPoint getOperationControlPoint() {
        if (macroStationTrack != null) {
            return macroStationTrack;
        }

        return macroStation;
    }

    @Override
    public String toString() {
        // Uses the first edge in set iteration order, which throws on an empty set.
        return edges.iterator().next().toString();
    }

    private MacroStation findMacroStation(Collection<Edge> edges) {
        for (Edge edge : edges) {
            MacroStation station = edge.getMacroStation();
            if (station != null) {
                return station;
            }
        }
        return null;
    }

    /**
     * Only edges that have a station are checked. The first station-track joint decides the
     * result, even if its track is null.
     */
    private MacroStationTrack findMacroStationTrack(Collection<Edge> edges) {
        for (Edge edge : edges) {
            MacroStation station = edge.getMacroStation();
            if (station != null) {
                for (Joint joint : edge.getJoints()) {
                    if (joint instanceof MicroStationTrackJoint) {
                        return ((MicroStationTrackJoint) joint).getMacroStationTrack();
                    }
                }
            }
        }
        return null;
    }
    
    private String calculateTDSName(Collection<Edge> edges) {
        Set<String> edgeNames = new HashSet<>();
        for (Edge edge : edges) {
            edgeNames.add(edge.getName());
        }
        // Generic placeholder names are removed. For example, {"Edge", "Platform 1"} leaves
        // "Platform 1" as the name.
        edgeNames.remove("Edge");
        edgeNames.remove("Edge ");
        edgeNames.remove("edge");
        edgeNames.remove("");
        edgeNames.remove(null);
        
        // A name is used only when exactly one distinct name remains. With {"A", "B"}, the track
        // description is used, or failing that "Edge #" followed by the first edge's id.
        if (edgeNames.size() == 1) {
            return edgeNames.iterator().next();
        }
        
        if (macroStationTrack != null) {
            return macroStationTrack.getTrackDescription();
        }
        
        return "Edge #" + edges.iterator().next().getId();
    }
}
