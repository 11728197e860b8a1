/*
 * Mutable point for a train passage on an arc: a time, a fractional position along the arc, a size
 * and a colour.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.TrenoRiferimento;

import java.awt.Color;

public class ElementoPunto {

    public TrenoRiferimento idTreno;
    public int passaggio;
    public int idArco;
    public int arcoOra;
    public double percentualeArco;
    public float dimensione;
    public Color colore;

    public ElementoPunto() {
    }

    /**
     * A shallow copy that, unlike ElementoBlocco's copy constructor, needs a non-null source.
     */
    public ElementoPunto(ElementoPunto e) {
        idTreno = e.idTreno;
        passaggio = e.passaggio;
        idArco = e.idArco;
        arcoOra = e.arcoOra;
        percentualeArco = e.percentualeArco;
        dimensione = e.dimensione;
        colore = e.colore;
    }
}
