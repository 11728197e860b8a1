/*
 * Text label for a train on the graph that keeps the train it refers to. It passes two -2.0
 * arguments to TextLabel, hides the rotation control, and draws black text with no shadow or
 * background.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.grafica.TextLabel;

import java.awt.Color;
import java.awt.geom.Point2D;

public class EtichettaTrenoOrarioGrafico extends TextLabel {
    
    LayerContenutoOrarioGrafico layerContenutoOrarioGrafico;
    TrenoRiferimento idTreno;
    /**
     * A visibility flag held by this class, separate from TextLabel and true by default; only code
     * in this package can read or change it.
     */
    private boolean visibile = true;
    
    public EtichettaTrenoOrarioGrafico(LayerContenutoOrarioGrafico layerContenutoOrarioGrafico, TrenoRiferimento idTreno, Point2D.Double positionReference, String text) {
        super(layerContenutoOrarioGrafico, positionReference, text, -2.0, -2.0);
        this.idTreno = idTreno;
        this.setNascondiControlloRotazione(true);
        this.mostraOmbra = false;
        this.mostraSfondo = false;
        this.foregroundColor = Color.BLACK;
    }
    
    boolean isVisibile() {
        return visibile;
    }
    
    void setVisibile(boolean visibile) {
        this.visibile = visibile;
    }
}
