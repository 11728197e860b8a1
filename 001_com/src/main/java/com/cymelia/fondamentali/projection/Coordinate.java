package com.cymelia.fondamentali.projection;

import java.awt.geom.Point2D;

/**
 * A point of a coordinate system: geographic (longitude and latitude in radians) or planar
 * (east and north).
 */
public class Coordinate extends Point2D.Double {

    public Coordinate() {
        super();
    }

    public Coordinate(double x, double y) {
        super(x, y);
    }

    /**
     * Copies the two values, so a later setX or setY on either point leaves the other unchanged.
     */
    public Coordinate(Coordinate c) {
        super(c.x, c.y);
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }
}
