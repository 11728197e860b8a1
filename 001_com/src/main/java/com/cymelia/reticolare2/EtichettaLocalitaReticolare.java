/*
 * Displays a locality's description as a text label. Drawing it highlighted or selected also draws
 * the locality in the matching indirect state. Both hit tests map each containing shape through
 * the layer transform followed by the label transform before comparing it with the rectangle. The
 * label text is refreshed from the locality's data, using the layer's current code type, at every
 * paint.
 */
package com.cymelia.reticolare2;

import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.TextLabel;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

class EtichettaLocalitaReticolare extends TextLabel {


    private final LocalitaReticolare localitaReticolare;

    public EtichettaLocalitaReticolare(LocalitaReticolare localitaReticolare) {
        super(localitaReticolare.layerReticolare, localitaReticolare.getCoordinate(), "");
        this.localitaReticolare = localitaReticolare;
    }

    //  oltre alle intersezioni considera anche i rettangoli contenuti nella forma o che la contengono
    @Override
    public boolean intersecaRettangolo(Rectangle2D.Double rimbalzino) {
        Collection<Shape> shapeContenitrici = getShapeContenitrici();
        // With no shapes there is nothing to hit, so the result is false.
        if (shapeContenitrici == null || shapeContenitrici.isEmpty()) {
            return false;
        }

        // A copy of the layer transform is used, so concatenating the label transform leaves the
        // layer's own transform unchanged.
        AffineTransform transAt = new AffineTransform(localitaReticolare.layerReticolare.getTransform());
        transAt.concatenate(getTransform());
        for (Shape shapeContenitrice : shapeContenitrici) {
            Shape s = transAt.createTransformedShape(shapeContenitrice);
            // The label is a hit if its outline crosses the rectangle, if the shape encloses the
            // rectangle, or if the rectangle encloses the shape's bounding box.
            if (s.intersects(rimbalzino) || s.contains(rimbalzino) || rimbalzino.contains(s.getBounds2D())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean contenutoInRettangolo(Rectangle2D.Double rettangolo) {
        Collection<Shape> shapeContenitrici = getShapeContenitrici();
        if (shapeContenitrici == null || shapeContenitrici.isEmpty()) {
            return false;
        }

        AffineTransform transAt = new AffineTransform(localitaReticolare.layerReticolare.getTransform());
        transAt.concatenate(getTransform());
        for (Shape shapeContenitrice : shapeContenitrici) {
            // Only the bounding box is tested, so the label counts as contained only when its
            // whole box lies inside the rectangle.
            if (rettangolo.contains(transAt.createTransformedShape(shapeContenitrice).getBounds2D())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void disegna(Graphics2D g2d, LabelState ls) {
        AffineTransform atOld = g2d.getTransform();
        // The saved transform is restored at the end, so changes made by the locality or the
        // superclass during drawing do not carry over.
        g2d.setTransform(new AffineTransform(atOld));

        //  se l'etichetta è evidenziata o selezionata, la località viene disegnata
        //  evidenziata o selezionata indirettamente
        if (ls == LabelState.EVIDENZIATO) {
            localitaReticolare.disegna(g2d, LabelState.EVIDENZIATO_INDIRETTAMENTE);
        }
        if (ls == LabelState.SELEZIONATO) {
            localitaReticolare.disegna(g2d, LabelState.SELEZIONATO_INDIRETTAMENTE);
        }

        IDatiTipoCodice idtc = localitaReticolare.layerReticolare.getTipoCodice();
        // When no description exists for the current code type, the text is set to null.
        if ((localitaReticolare.dl.getDescrizione(idtc)) != null) {
            super.setTesto(localitaReticolare.dl.getDescrizione(idtc));
        } else {
            super.setTesto(null);
        }

        super.disegna(g2d, ls);
        g2d.setTransform(atOld);
    }
}
