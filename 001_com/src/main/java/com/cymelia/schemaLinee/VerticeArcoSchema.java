package com.cymelia.schemaLinee;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

class VerticeArcoSchema {
    
    /**
     * This colour is used only while Shift is held and the vertex is selected.
     */
    static Color COLORE_VERTICE_SELEZIONATO = new Color(150, 150, 255);
    public Point2D.Double coordinate = new Point2D.Double();
    static final int dimensioni = 12; // diametro del cerchio del vertice
    Shape shape = null;
    ArcoSchema arco;

    public VerticeArcoSchema(ArcoSchema arco, Point2D.Double coordinate) {
        this.coordinate.x = coordinate.x;
        this.coordinate.y = coordinate.y;
        this.arco = arco;
    }
    
    
    void disegna(Graphics2D g) {
        if (shape == null) {
            shape = shape();
        }
        
        AffineTransform trasformata = g.getTransform();
        Color colore = g.getColor();

        g.translate(coordinate.x, coordinate.y);

        g.setColor(Color.red);
        if (arco.prm.isShiftDown && arco.prm.isSelezionato(this)) {
            g.setColor(COLORE_VERTICE_SELEZIONATO);
        }

        g.fill(shape);

        g.setColor(colore);
        g.setTransform(trasformata);
    }

    /**
     * Verifica se l'oggetto interseca un punto (punto sullo sfondo); il punto
     * viene normalizzato al riferimento esclusivo dell'oggetto.
     * @param punto punto da provare
     * @return true se il punto è compreso nello shape
     */
    public boolean contienePunto(Point2D.Double punto) {
        if (shape == null) {
            shape = shape();
        }
        
        
        // The point is made relative to the centre of the vertex. The test uses the bounding
        // square of the circle, so corners just outside the circle also count as hits.
        Point2D.Double coordinateRelative = new Point2D.Double(punto.x - this.coordinate.x, punto.y - this.coordinate.y);
        
        return shape.getBounds2D().contains(coordinateRelative);
    }
    
    /**
     * Only inner vertices move; the end vertices ignore translations. After moving, the arc is
     * updated so the path, handles and stops follow.
     */
    void trasla(Point2D.Double spostamento, boolean snap) {
        if (arco.isVerticeIntermedio(this)) {
            coordinate.x += spostamento.x;
            coordinate.y += spostamento.y;
            if (snap) coordinate = arco.prm.snap(coordinate);
            arco.aggiorna();
        }
    }
    
    /**
     * Traslaziona le coordinate del vertice dell'arco.
     * @param spostamento spostamento da applicare
     */
    void trasla(Point2D.Double spostamento) {
        trasla(spostamento, true);
    }

    /**
     * Sets the position without updating the arc; the caller must call aggiorna if the path needs
     * to follow.
     */
    void setCoordinate(Point2D.Double c) {
        coordinate.x = c.x;
        coordinate.y = c.y;
    }

    private Shape shape() {
        return new Ellipse2D.Double(-dimensioni / 2, -dimensioni / 2, dimensioni, dimensioni);
    }

    boolean intersecaRettangolo(Rectangle2D.Double r, boolean intero) {
        // shape is created lazily in disegna or contienePunto; until one of them has run, this
        // call fails with a NullPointerException.
        Rectangle2D rb = shape.getBounds2D();

        // trasla il rettangolo secondo le coordinate del vertice
        Rectangle2D.Double rR = new Rectangle2D.Double(r.x - coordinate.x, r.y - coordinate.y, r.width, r.height);

        if (intero) {
            if (rR.contains(rb)) {
                return true;
            } else {
                return false;
            }
        } else {
            // With intero false, a rectangle lying entirely inside the vertex also counts, not
            // only one that overlaps its edge.
            if (rR.intersects(rb) || rb.contains(rR)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
