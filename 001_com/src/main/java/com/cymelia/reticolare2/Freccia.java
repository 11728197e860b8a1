/*
 * Holds the arrow marker of an external arc. The triangle outline is built once, while the
 * position and angle of the arc's central point are cached and recomputed on demand after invalida
 * clears them.
 */
package com.cymelia.reticolare2;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

class Freccia {

    private Area shape;
    private static final int SIZE = 3;

    private Point2D.Double coordinate = null;
    private Double angolo = null;
    private ArcoEsternoReticolare aer;

    Freccia(ArcoEsternoReticolare aer) {
        this.aer = aer;
    }

    //  costruisce la forma della freccia solo la prima volta che viene richiesta
    Shape getShape() {
        // The triangle has its tip at (4.5,0), back corners at (-3,-3) and (-3,3), and a notch at
        // the origin. The outline stroked with the arc's stroke is joined to the filled triangle,
        // so the arrow's edge matches the arc's thickness. invalida does not reset this shape.
        if (shape == null) {
            GeneralPath pathTriangolo = new GeneralPath();
            pathTriangolo.moveTo(0, 0);
            pathTriangolo.lineTo(-SIZE, -SIZE);
            pathTriangolo.lineTo(1.5 * SIZE, 0);
            pathTriangolo.lineTo(-SIZE, SIZE);
            pathTriangolo.closePath();

            Shape ss = aer.stroke.createStrokedShape(pathTriangolo);
            shape = new Area(ss);
            shape.add(new Area(pathTriangolo));
        }
        return shape;
    }

    void invalida() {
        coordinate = null;
        angolo = null;
    }

    private void aggiornaShape() {
        // Position and angle are always recomputed together, so after one getter runs the other
        // returns the value from the same update.
        coordinate = aer.getCoordinatePuntoCentrale();
        angolo = aer.getAngoloPuntoCentrale();
    }

    public Double getAngolo() {
        if (angolo == null) {
            aggiornaShape();
        }
        return angolo;
    }

    public Point2D.Double getCoordinate() {
        if (coordinate == null) {
            aggiornaShape();
        }
        return coordinate;
    }
}
