/*
 * Google map types that GoogleMapLayer.setMapType converts to strings.
 */
package com.cymelia.fondamentali.grafica.geo;

public enum GoogleMapType {
    ROAD_MAP,

    SATELLITE,

    HYBRID
}
