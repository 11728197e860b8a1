/*
 * Fills a requested raster with vertical colour bands. Each division pairs a right-edge x with an
 * RGBA colour, and its band runs from the previous band's limit up to its own, across the full
 * height. Colours are stored flat, four integers per division, so division n uses indices 4n to
 * 4n+3. Pixels that no band covers stay zero, which in this colour model is fully transparent.
 */
package com.cymelia.orarioGrafico;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.List;

/**
 * Modella un paintcontext multicolore, colora cioè con più colori la superficie di disegno.
 */
public class MultiColorPaintContext implements PaintContext {

    /**
     * Limits must grow: a limit not past the current start gives an empty band, which is skipped.
     */
    private List<Integer> listaAscisse = new ArrayList<Integer>();
    private List<Integer> listaColori = new ArrayList<Integer>();

    private ColorModel colorModel = null;

    /**
     * Keeps the lists it is given, so later appends by the caller show up here.
     */
    public MultiColorPaintContext(List<Integer> listaAscisse, List<Integer> listaColori) {
        this.listaAscisse = listaAscisse;
        this.listaColori = listaColori;
    }

    @Override
    public void dispose() {

    }

    public void addDivisione(Integer ascissa, Color colore){
        listaAscisse.add(ascissa);
        listaColori.add(colore.getRed());
        listaColori.add(colore.getGreen());
        listaColori.add(colore.getBlue());
        listaColori.add(colore.getAlpha());
    }

    /**
     * Swaps in new lists, so lists received in the constructor are left as they are and no longer
     * read.
     */
    public void clearDivisioni(){
        listaAscisse = new ArrayList<Integer>();
        listaColori = new ArrayList<Integer>();
    }

    @Override
    public ColorModel getColorModel() {
        if (colorModel == null){
            // 32-bit packed ARGB, created once and reused.
            colorModel = new DirectColorModel(32, 0x00ff0000, // Red
                    0x0000ff00, // Green
                    0x000000ff, // Blue
                    0xff000000 // Alpha
            );
        }

        return colorModel;
    }

    @Override
    public Raster getRaster(int x, int y, int w, int h) {

        // The first band starts at 0, or at x when x is negative.
        int startAscissa= Math.min(0,x);

        ColorModel cm = getColorModel();
        WritableRaster raster = cm.createCompatibleWritableRaster(w, h);
        int[] pixelColor;
        WritableRaster tile = raster;
        // The absolute rectangle that is to be colored.
        Rectangle absRectParz;
        Rectangle absRect = new Rectangle(x, y, w, h);

        //iterazione su tutte le divisioni
        for (int cont = 0; cont<listaAscisse.size();cont++){
            int positionLimit = listaAscisse.get(cont);

            // Example: limits 100 and 250 with a request at x 80, width 100. The first band
            // [0,100) covers 80 to 99 and is written at raster column 0; the start then moves to
            // 100, and the second band covers 100 to 179 at column 20. The start moves only after
            // a band has touched the request.
            absRectParz = absRect.intersection(new Rectangle(startAscissa,y,positionLimit-startAscissa,h));

            if (!absRectParz.isEmpty()) {
                pixelColor = new int[4 * absRectParz.width * absRectParz.height];

                int max = 4 * absRectParz.width * absRectParz.height;

                // Samples go in R, G, B, A order, matching the mask order of the colour model.
                for (int cont2 = 0; cont2 < max; cont2=cont2+4) {
                    pixelColor[cont2] = listaColori.get(4 * cont);
                    pixelColor[cont2 + 1] = listaColori.get(4 * cont + 1);
                    pixelColor[cont2 + 2] = listaColori.get(4 * cont + 2);
                    pixelColor[cont2 + 3] = listaColori.get(4 * cont + 3);
                }

                tile.setPixels(absRectParz.x - x, absRectParz.y - y, absRectParz.width, absRectParz.height, pixelColor);

                //aumento l'ascissa di partenza
                startAscissa = positionLimit;
            }

        }
        return raster;
    }
}
