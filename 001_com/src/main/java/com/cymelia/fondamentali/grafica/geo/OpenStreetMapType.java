package com.cymelia.fondamentali.grafica.geo;

/**
 * The OpenStreetMap tile styles offered.
 */
public enum OpenStreetMapType {
    /**
     * Each value maps to a type code in TertiaryViewModel.setMapType.
     */
    MAPNIK, OPEN_CYCLE_MAP, OPEN_CYCLE_MAP_TRANSPORT, OPEN_RAILWAY_MAP
}
