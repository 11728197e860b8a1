package com.cymelia.fondamentali.grafica.geo;

import com.cymelia.fondamentali.projection.Coordinate;

/**
 * class to manage Geographic Coordinates (Latitude & Longitude) on Earth, 
 * expressed in decimal
 */

public class GeoPoint extends Coordinate {
    /**
     * Empty point; its values are whatever Coordinate's no-argument constructor sets.
     */
    public GeoPoint() {
    }

    public GeoPoint(double latitude, double longitude) {
        super(latitude, longitude);
    }

    /**
     * Copies position from any Coordinate, not only another GeoPoint.
     */
    public GeoPoint(Coordinate topLefCorner) {
        super(topLefCorner);
    }
}
