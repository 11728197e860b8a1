/*
 * Text label that shows a train number and keeps that text in numeroTreno. It passes two -2.0
 * arguments to TextLabel, hides the rotation control, and uses near-black text with a white
 * background colour while the background display is off.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.fondamentali.grafica.TextLabel;

import java.awt.Color;
import java.awt.geom.Point2D;

public class EtichettaTrenoOrarioGraficoSenzaPianificato extends TextLabel {
    
    LayerContenutoOrarioGrafico layerContenutoOrarioGrafico;
    String numeroTreno;
    /**
     * Visibility flag owned by this class, true by default and read or changed only from within
     * the package.
     */
    private boolean visibile = true;
    
    public EtichettaTrenoOrarioGraficoSenzaPianificato(LayerContenutoOrarioGrafico layerContenutoOrarioGrafico, Point2D.Double positionReference, String text) {
        super(layerContenutoOrarioGrafico, positionReference, text, -2.0, -2.0);
        this.setNascondiControlloRotazione(true);
        this.mostraOmbra = false;
        this.mostraSfondo = false;
        this.backgroundColor = Color.white;
        this.foregroundColor = new Color(20, 20, 20);
        this.numeroTreno = text;
    }
    
    boolean isVisibile() {
        return visibile;
    }
    
    void setVisibile(boolean visibile) {
        this.visibile = visibile;
    }
}
