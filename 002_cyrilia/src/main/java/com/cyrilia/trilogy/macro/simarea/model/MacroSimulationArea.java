/*
 * Holds a named, UUID-identified set of stations kept in insertion order, with membership checks
 * for stations and control points.
 */
package com.cyrilia.trilogy.macro.simarea.model;

import com.cyrilia.trilogy.UUIDIdentifiable;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The set of stations that a simulation covers.
 */
public class MacroSimulationArea implements UUIDIdentifiable {

    private final String uuid;

    private final String name;

    private Set<MacroStation> stations = new LinkedHashSet<>();

    public MacroSimulationArea(String name, String uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    /**
     * Called after deserialization, it replaces a null set with an empty one; without it, an area
     * read with no stations would throw on every add or contains.
     */
    public Object readResolve() {
        if (stations == null) {
            stations = new LinkedHashSet<>();
        }
        return this;
    }

    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    public void addStation(MacroStation station) {
        stations.add(station);
    }

    /**
     * True when every given station is in the area.
     */
    public boolean containsStations(MacroStation... stations) {
        // With no arguments the loop never runs and the result is true.
        for (MacroStation station : stations) {
            if (!this.stations.contains(station)) {
                return false;
            }
        }
        return true;
    }

    public boolean containsControlPoint(OperationControlPoint controlPoint) {
        // A null control point counts as outside the area instead of throwing.
        return controlPoint != null && stations.contains(controlPoint.getMacroStation());
    }

    @Override
    public String toString() {
        return name;
    }
}
