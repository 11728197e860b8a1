/*
 * Draws a small diamond marker placed between two consecutive station stops. It cannot be rotated,
 * moved by the user or zoomed. It fills a 6-unit diamond but reports a 16-unit diamond as its hit
 * area, so it is easier to pick than it looks, and it is skipped when printing.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.localita.StationStop;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public class SelettoreArcoOrarioGrafico extends GraphicObject
{
    /**
     * COLORE is the normal fill; COLORE_EVIDENZIATO is used for any label state other than
     * STANDARD.
     */
    private final static Color COLORE = new Color(47, 125, 174);
    private final static Color COLORE_EVIDENZIATO = new Color(112, 176, 216);
    /**
     * These are half-diagonals: the drawn diamond is 12 units across and the hit diamond 32.
     */
    private final static double DIMENSIONI = 6;
    private final static double DIMENSIONI_SELEZIONE = 16;
    private final static Shape shape;
    private final static Shape selectionShape;

    static {
        // Both shapes are centred on the origin and built once; getTransform positions them at the
        // offset.
        GeneralPath shapePath = new GeneralPath();
        shapePath.moveTo(0, DIMENSIONI);
        shapePath.lineTo(DIMENSIONI, 0);
        shapePath.lineTo(0, -DIMENSIONI);
        shapePath.lineTo(-DIMENSIONI, 0);
        shapePath.closePath();
        shape = shapePath;

        GeneralPath selectionShapePath = new GeneralPath();
        selectionShapePath.moveTo(0, DIMENSIONI_SELEZIONE);
        selectionShapePath.lineTo(DIMENSIONI_SELEZIONE, 0);
        selectionShapePath.lineTo(0, -DIMENSIONI_SELEZIONE);
        selectionShapePath.lineTo(-DIMENSIONI_SELEZIONE, 0);
        selectionShapePath.closePath();
        selectionShape = selectionShapePath;
    }

    /**
     * The stops before and after the arc, stored but not used in drawing.
     */
    StationStop dpPrec;
    StationStop dpSucc;

    public SelettoreArcoOrarioGrafico(GraphicLayer layerContenitore, StationStop datoPercorrenzaDatoFermataPrec, StationStop datoPercorrenzaDatoFermataSucc, Point2D.Double posizione)
    {
        super(layerContenitore);
        dpPrec = datoPercorrenzaDatoFermataPrec;
        dpSucc = datoPercorrenzaDatoFermataSucc;

        setOffset(posizione.x, posizione.y);

        setIsRotabile(false);
        setIsTraslabile(false);
        setIsZoomabile(false);
    }

    @Override
    public void disegna(final Graphics2D g, final LabelState etichetteDaDisegnare)
    {
        // Nothing is drawn when the PRINT_MODE hint is TRUE, so selectors never appear on
        // printouts.
        if (Boolean.TRUE.equals(g.getRenderingHint(TrenoRenderingHintsKey.PRINT_MODE)))
            return;

        // The previous transform and colour are restored at the end, so later objects draw
        // unaffected.
        AffineTransform afOld = g.getTransform();
        g.transform(getTransform());

        Color colorePrec = g.getColor();

        if (LabelState.STANDARD == etichetteDaDisegnare)
            g.setColor(COLORE);
        else
            g.setColor(COLORE_EVIDENZIATO);

        g.fill(shape);


        g.setColor(colorePrec);
        g.setTransform(afOld);
    }

    @Override
    public Collection<Shape> getShapeContenitrici()
    {
        return new HashSet<>(Arrays.asList(selectionShape));
    }

    void setCoordinate(double x, double y)
    {
        setOffset(x, y);
    }
}
