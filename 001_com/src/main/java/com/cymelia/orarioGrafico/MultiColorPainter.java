/*
 * A Paint that colours shapes with vertical bands, one for each division added through
 * addDivisione. Each createContext call builds a new MultiColorPaintContext over the painter's own
 * two lists. Later additions and clears are also passed to the context created last.
 */
package com.cymelia.orarioGrafico;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.util.ArrayList;
import java.util.List;

/**
 * Modella una serie di colori ripartiti lungo il grafico.
 */
public class MultiColorPainter implements Paint {

    /**
     * Context created last, or null before the first createContext.
     */
    MultiColorPaintContext context = null;
    private List<Integer> listaAscisse = new ArrayList<Integer>();
    private List<Integer> listaColori = new ArrayList<Integer>();

    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
        // Colour model, bounds, transform and hints are ignored; band limits are compared with the
        // x given to getRaster.
        context=new MultiColorPaintContext(listaAscisse,listaColori);
        return context;
    }

    @Override
    public int getTransparency() {
        // Divisions can carry any alpha, and uncovered pixels are left transparent.
        return TRANSLUCENT;
    }

    /**
     * The x is truncated to int, and the colour is stored as four components in the R, G, B, A
     * order the context reads.
     */
    public void addDivisione(double ascissa, Color colore){
        listaAscisse.add((int)ascissa);
        listaColori.add(colore.getRed());
        listaColori.add(colore.getGreen());
        listaColori.add(colore.getBlue());
        listaColori.add(colore.getAlpha());

        if (context!=null){
            context.addDivisione((int)ascissa,colore);
        }
    }

    /**
     * Both lists are replaced with new ones, and the last context also clears its own lists.
     */
    public void clearDivisioni(){
        listaAscisse = new ArrayList<Integer>();
        listaColori = new ArrayList<Integer>();

        if (context!=null){
            context.clearDivisioni();
        }
    }

}
