/*
 * Draws a text label at the middle of an arc's polyline, rotated along the arc and offset to one
 * side, on a translucent padded box. The midpoint and angle are computed lazily from the arc's
 * vertices and kept until resetta clears them. The glyph outline is kept until the arrow-decorated
 * text changes. On double-track arcs the direction flags choose both the arrow and the side of the
 * arc; single-track labels carry no arrow.
 */
package com.cymelia.schemaLinee;

import com.cymelia.schemaLinee.ArcoSchema.VerticeArcoSchema;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class EtichettaArcoSchema {

    ArcoSchema arco;
    private boolean isArcoMarciaDestra; // indica se la marcia a destra della linea dipende dal senso di percorrenza
    private boolean isArcoDiretto; // indica se l'arco/traccia è in senso diretto
    private boolean isArcoSemplice; // se l'arco è ad unico binario
    private Point2D.Double coordinate = null;
    /**
     * Angle in radians; null means it has not been computed yet.
     */
    private Double angolo = null;
    protected Shape shape = null;
    private String testo;
    private String testoCompleto;
    /**
     * Gap in pixels between a double-track label and the arc, added on top of half the path
     * thickness.
     */
    private static double DISTANZA_DA_ARCO = 10;
    private Font font = new Font("Arial", Font.PLAIN, 12);
    private Color colore;
    private Color coloreBackground = new Color(240, 240, 240, 200);

    public EtichettaArcoSchema(ArcoSchema arco, String testo, boolean isArcoSemplice, boolean isArcoDiretto, boolean isArcoMarciaDestra, Color colore, Color coloreBackground) {
        this.arco = arco;
        this.isArcoMarciaDestra = isArcoMarciaDestra;
        this.isArcoSemplice = isArcoSemplice;
        this.isArcoDiretto = isArcoDiretto;
        this.testo = testo;
        this.colore = colore;
        if (coloreBackground != null) {
            this.coloreBackground = coloreBackground;
        }
    }

    public EtichettaArcoSchema(ArcoSchema arco, String testo, boolean isArcoSemplice, boolean isArcoDiretto, boolean isArcoMarciaDestra, Color colore) {
        this(arco, testo, isArcoSemplice, isArcoDiretto, isArcoMarciaDestra, colore, null);
    }

    /**
     * Builds the glyph outline under an identity transform so its size depends only on the font
     * and not on the current zoom; the caller's transform is then restored.
     */
    private void aggiornaShape(Graphics2D g) {
        AffineTransform oldTrasformata = g.getTransform();
        g.setTransform(new AffineTransform());
        FontRenderContext renderContext = g.getFontRenderContext();
        shape = font.createGlyphVector(renderContext, testoCompleto).getOutline();

        AffineTransform a = new AffineTransform();
        shape = a.createTransformedShape(shape);
        g.setTransform(oldTrasformata);
    }

    protected void calcolaCoordinateEAngolo() {
        // Finds the point at half the arc's length, measured in spans of total / (nFermate + 1),
        // so the half point lies at (nFermate + 1) / 2 spans. For nFermate 1 and vertices
        // (0,0),(30,0),(30,40): the span is 35 and the half point is 1. The segments are 0.857 and
        // 1.143 spans long. The second segment holds the half point at fraction 0.143 / 1.143 =
        // 0.125, giving (30,5), which is 35 along the path.
        double lunghezzaSpezzata = arco.getLunghezzaTotaleSpezzata();

        double distanzaMezzo = 0.5 * (arco.nFermate + 1);
        // lunghezza di una tratta
        double segmento = lunghezzaSpezzata / (arco.nFermate + 1);
        double progressivaPercorrenza = 0;

        for (int i = 0; i < arco.vertici.size() - 1; i++) {
            VerticeArcoSchema v1 = arco.vertici.get(i);
            VerticeArcoSchema v2 = arco.vertici.get(i + 1);
            // lunghezza del segmento corrente, in numero di tratte
            double segmentoCorrente = Point2D.distance(v1.coordinate.x, v1.coordinate.y, v2.coordinate.x, v2.coordinate.y) / segmento;
            if (progressivaPercorrenza <= distanzaMezzo && progressivaPercorrenza + segmentoCorrente >= distanzaMezzo) {
                coordinate = new Point2D.Double();

                coordinate.x = v1.coordinate.x + (v2.coordinate.x - v1.coordinate.x) * (distanzaMezzo - progressivaPercorrenza) / segmentoCorrente;
                coordinate.y = v1.coordinate.y + (v2.coordinate.y - v1.coordinate.y) * (distanzaMezzo - progressivaPercorrenza) / segmentoCorrente;
                angolo = Math.toRadians(arco.getAngoloPuntoCentrale());
                return;
            }
            progressivaPercorrenza += segmentoCorrente;
        }
        // When no segment matched, for example with fewer than two vertices, the label falls back
        // to the origin.
        coordinate = new Point2D.Double();
        angolo = Math.toRadians(arco.getAngoloPuntoCentrale());
    }

    public void disegna(Graphics2D g) {
        if (coordinate == null || angolo == null) {
            calcolaCoordinateEAngolo();
        }

        Color oldColore = g.getColor();

        AffineTransform oldTrasformata = g.getTransform();

        g.translate(coordinate.x, coordinate.y);

        double pendenzaPerpParz = -1 / (Math.abs(Math.tan(-angolo)) >= 0.0001 ? Math.tan(-angolo) : 0.0001);

        double dx = DISTANZA_DA_ARCO / Math.sqrt(1 + pendenzaPerpParz * pendenzaPerpParz);
        double dy = dx * pendenzaPerpParz;

        double angoloGrdi = Math.toDegrees(angolo);
        if (angoloGrdi > 180) {
            dx = -dx;
            dy = -dy;
        }

        // An angle in [90, 270) would put the text upside down, so the text is flipped. The flip
        // also reverses which way the arrow must point, hence the XOR with isArcoDiretto.
        boolean sensoDiretto = ((angoloGrdi >= 90 && angoloGrdi < 270) ^ isArcoDiretto);
        String testoCompleto = isArcoSemplice ? (this.testo) : (sensoDiretto ? (this.testo + " -> ") : ("<- " + this.testo));
        // The outline is rebuilt only when the text, and so the arrow, changes.
        if (this.testoCompleto == null || !this.testoCompleto.equals(testoCompleto)) {
            this.testoCompleto = isArcoSemplice ? (this.testo) : (sensoDiretto ? (this.testo + " -> ") : ("<- " + this.testo));
            shape = null;
        }
        if (shape == null) {
            aggiornaShape(g);
        }

        Rectangle2D r = shape.getBounds2D();
        // contornatura attorno alla scritta
        Rectangle2D sfondo = new Rectangle2D.Double(r.getX() - 3, r.getY() - 3, r.getWidth() + 6, r.getHeight() + 6);

        // The box pads the text by 3 pixels per side, and this translate centres the box
        // horizontally on the label point.
        g.translate(-sfondo.getWidth() / 2, r.getHeight() / 2);
        // Keeps the text readable: at 30 degrees the label turns by 30, while at 200 degrees it
        // turns by 20 (200 - 180); the turn is about the box centre.
        double deltaAngoloGrdi = angoloGrdi >= 90 && angoloGrdi < 270 ? 180 - angoloGrdi : -angoloGrdi;
        g.rotate(Math.toRadians(-deltaAngoloGrdi), sfondo.getWidth() / 2, sfondo.getHeight() / 2);

        // marciaDestra ricalcola la condizione se l'arco/traccia ha il senso di percorrenza coincidente
        boolean marciaDestra;
        // Equivalent to sensoDiretto XOR isArcoMarciaDestra; it puts the label above (negative y)
        // or below the arc in the rotated frame.
        marciaDestra = (sensoDiretto && !isArcoMarciaDestra) || (!sensoDiretto && isArcoMarciaDestra);

        if (!isArcoSemplice) {
            g.translate(0, marciaDestra ? -DISTANZA_DA_ARCO : DISTANZA_DA_ARCO);
        } else {
            g.translate(0, 0);
        }

        // Double-track labels move a further half path thickness off the centre line; single-track
        // labels shift by 0.7 sin(angle) box heights.
        if (!isArcoSemplice) {
            g.translate(0, marciaDestra ? -arco.tratta.spessore / 2.0 : arco.tratta.spessore / 2.0);
        } else {
            g.translate(0, 0.7f * Math.sin(angolo) * sfondo.getHeight());
        }
        g.setColor(coloreBackground);
        g.fill(sfondo);

        // Imposto il colore dell'etichetta:
        // -- dato ricevuto, -- colore di tratta, -- default
        if (colore != null) {
            g.setColor(colore);
        } else {
            g.setColor(arco.tratta.colore == null ? TrattaSchema.COLORE_DEFAULT : arco.tratta.colore);
        }

        g.draw(sfondo);

        g.fill(shape);
        // Restores the caller's transform and colour after the box border and text are painted.
        g.setTransform(oldTrasformata);
        g.setColor(oldColore);
    }

    void resetta() {
        coordinate = null;
        angolo = null;
    }
}
