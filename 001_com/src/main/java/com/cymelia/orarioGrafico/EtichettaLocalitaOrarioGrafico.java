/*
 * Text label naming a location on the graph, using the font set for the location's type, with no
 * shadow or background and near-black text.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.fondamentali.grafica.TextLabel;
import com.cymelia.strutture.IDatiLocalita;

import java.awt.Color;
import java.awt.geom.Point2D;

class EtichettaLocalitaOrarioGrafico extends TextLabel {
    
    LayerContenutoOrarioGrafico layerContenutoOrarioGrafico;
    public IDatiLocalita localita;
    
    public EtichettaLocalitaOrarioGrafico(LayerContenutoOrarioGrafico layerContenutoOrarioGrafico, IDatiLocalita localita, Point2D.Double positionReference, String text) {
        super(layerContenutoOrarioGrafico, positionReference, text);
        this.localita = localita;
        // The font comes from localita.getTipo(), so both localita and its type must be non-null
        // when the label is built.
        super.setFont(localita.getTipo().getFont());
        this.mostraOmbra = false;
        this.mostraSfondo = false;
        this.foregroundColor = new Color(20, 20, 20);
    }
}
