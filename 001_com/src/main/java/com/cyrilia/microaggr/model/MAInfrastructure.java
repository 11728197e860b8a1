/*
 * Holds the static infrastructure as three maps from id to main signal, tds and route; the
 * importer looks routes and tdss up by id here when it builds trains. The constructor keeps the
 * given maps rather than copying them, so the getters hand out those same maps.
 */
package com.cyrilia.microaggr.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Object representing the used, static infrastructure
 */
public class MAInfrastructure {

    private final Map<String, MainSignal> mainSignals;
    private final Map<String, Tds> tdss;

    private final Map<String, Route> routes;

    public MAInfrastructure(Map<String, MainSignal> mainSignals, Map<String, Tds> tdss,
            Map<String, Route> routes) {
        this.mainSignals = mainSignals;
        this.tdss = tdss;
        this.routes = routes;
    }

    public Map<String, MainSignal> getMainSignals() {
        return mainSignals;
    }

    public Map<String, Tds> getTdss() {
        return tdss;
    }

    public Map<String, Route> getRoutes() {
        return routes;
    }

    /**
     * Inverts the tds-to-edge relation: each macro edge UUID maps to every tds that lists it. For
     * example, tdss A and B both listing edge e give e -> {A, B}, and a tds with two UUIDs appears
     * under both.
     */
    public Map<String, Set<Tds>> mapTdssToEdgeUUIDs() {
        Map<String, Set<Tds>> result = new HashMap<>();
        for (Tds tds : tdss.values()) {
            for (String uuid : tds.getMacroEdgeUUIDs()) {
                result.computeIfAbsent(uuid, k -> new HashSet<>()).add(tds);
            }
        }
        return result;
    }

}
