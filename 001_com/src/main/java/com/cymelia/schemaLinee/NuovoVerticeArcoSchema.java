package com.cymelia.schemaLinee;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

class NuovoVerticeArcoSchema {

    Point2D.Double coordinate = new Point2D.Double();
    /**
     * The half-size is computed with integer division: 12/2 = 6.
     */
    public static final int dimensioni = 12; // lato del simbolo del vertice
    /**
     * This is the handle's position within the polyline.
     */
    int indice; // indica la posizione nello shape, che modifica, dei nuovi vertici
    Shape shape = null;
    public ArcoSchema arco;

    void disegna(Graphics2D g) {
        if (shape == null) {
            shape = shape();
        }

        AffineTransform trasformata = g.getTransform();
        Color colore = g.getColor();

        g.translate(coordinate.x, coordinate.y);
        g.setColor(Color.red);
        g.fill(shape);

        g.setColor(colore);
        g.setTransform(trasformata);
    }

    public NuovoVerticeArcoSchema(ArcoSchema arco, Point2D.Double coordinate, int indice) {
        this.coordinate.x = coordinate.x;
        this.coordinate.y = coordinate.y;
        this.indice = indice;
        this.arco = arco;
    }

    /**
     * Draws an "x" cross, stroked with a pen 12/3 = 4 wide and rounded ends, so the shape is the
     * filled outline of the cross.
     */
    private static Shape shape() {
        GeneralPath path = new GeneralPath();
        path.moveTo(+dimensioni / 2, +dimensioni / 2);
        path.lineTo(-dimensioni / 2, -dimensioni / 2);
        path.moveTo(+dimensioni / 2, -dimensioni / 2);
        path.lineTo(-dimensioni / 2, +dimensioni / 2);
        BasicStroke pennello = new BasicStroke(dimensioni / 3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        return pennello.createStrokedShape(path);
    }
    
    /**
     * Verifica se dati coordinate di un punto (coordinate sullo sfondo) rientra
     * nello shape del vertice.
     * @param coordinate punto da provare
     * @return (true/false) vero se il punto è compreso nello shape
     */
    public boolean contienePunto(Point2D.Double coordinate) {
        if (shape == null) {
            shape = shape();
        }
        
        // The hit test uses the bounding box of the shape, not the cross itself, so the clickable
        // area is a square about 16 units across.
        Point2D.Double coordinateRelative = new Point2D.Double(coordinate.x - this.coordinate.x, coordinate.y - this.coordinate.y);
        
        return shape.getBounds2D().contains(coordinateRelative);
    }
}
