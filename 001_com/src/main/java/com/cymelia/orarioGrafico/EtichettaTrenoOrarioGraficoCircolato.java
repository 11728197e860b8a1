/*
 * Text label that shows a train number as its text and keeps that text in numeroTreno. It passes
 * two -2.0 arguments to TextLabel, hides the rotation control, and uses near-black text with no
 * shadow or background. A white background colour is set, but the background display is turned
 * off.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.TextLabel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class EtichettaTrenoOrarioGraficoCircolato extends TextLabel {
    
    LayerContenutoOrarioGrafico layerContenutoOrarioGrafico;
    String numeroTreno;
    /**
     * Package-private visibility flag, true by default, held apart from TextLabel's own state.
     */
    private boolean visibile = true;
    
    public EtichettaTrenoOrarioGraficoCircolato(LayerContenutoOrarioGrafico layerContenutoOrarioGrafico, Point2D.Double positionReference, String text) {
        super(layerContenutoOrarioGrafico, positionReference, text, -2.0, -2.0);
        this.layerContenutoOrarioGrafico = layerContenutoOrarioGrafico;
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
    
    @Override
    public void disegna(Graphics2D g2d, LabelState labelState) {
        super.disegna(g2d, labelState);
    }
}
