package com.cyrilia.microaggr.model;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/** Represents a TDS, identified by its ID.
 *
 */
public class Tds {
    /**
     * Equality and the hash depend only on this ID, so two objects with the same ID are equal even
     * if their macro edge and location sets differ.
     */
    private final String tdsId;
    /**
     * Hash sets ignore repeated adds.
     */
    private final Set<String> macroEdgeUUIDs = new HashSet<>();
    private final Set<String> locationIds = new HashSet<>();

    /** Creates a TDS with the given ID.
     *
     * @param tdsId The ID of the represented TDS.
     */
    public Tds(String tdsId) {
        this.tdsId = tdsId;
    }

    /**
     * Uses only tdsId, to match equals, so instances can serve as map keys, as in a TDS instance's
     * clearing map.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 59 * hash + Objects.hashCode(this.tdsId);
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
        final Tds other = (Tds) obj;
        if (!Objects.equals(this.tdsId, other.tdsId)) {
            return false;
        }
        return true;
    }

    /** Gets the ID of this TDS.
     *
     * @return The ID of this TDS.
     */
    public String getTdsId() {
        return tdsId;
    }

    /** Adds MacroEdge ID where this TDS is defined.
     *
     * @param macroEdgeUUID The ID of the macro edge to add.
     */
    public void addMacroEdgeUUID(String macroEdgeUUID) {
        macroEdgeUUIDs.add(macroEdgeUUID);
    }

    /** Gets the MacroEdge IDs of all MacroEdges
     * where this TDS is defined.
     *
     * @return The MacroEdge IDs of all MacroEdges
     * where this TDS is defined.
     */
    public Set<String> getMacroEdgeUUIDs() {
        // The live set is returned, so callers can change it.
        return macroEdgeUUIDs;
    }

    /** Returns the ID represented by this object.
     *
     * @return The ID of the TDS represented by this object.
     */
    @Override
    public String toString() {
        return tdsId;
    }

    /** Adds location ID to the locations placed on this TDS.
     *
     * @param locationId An ID of a location placed on this TDS.
     */
    public void addLocationId(String locationId) {
        locationIds.add(locationId);
    }

    /** Gets the location IDs placed on this TDS.
     *
     * @return The location IDs placed on this TDS.
     */
    public Set<String> getLocationIds() {
        return locationIds;
    }

}
