/*
 * Immutable description of a circle placed at a time and progressive position on an arc for a
 * given day, relating two trains, with a diameter, stroke thickness and colour.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.TrenoRiferimento;

import java.awt.Color;

public class ElementoCerchio {

    public final TrenoRiferimento idTreno1;
    public final TrenoRiferimento idTreno2;
    public final int idArco;
    public final int giornataRef;
    public final int arcoOra;
    public final float progressiva;
    public final float diametro;
    public final float spessore;
    public final Color colore;

    /**
     * The parameter order differs from the field order (time, progressive, colour, diameter, arc,
     * train 1, train 2, day, thickness), so callers must pass arguments in this sequence.
     */
    public ElementoCerchio(int arcoOra, float progressiva, Color colore, float diametro, int idArco, TrenoRiferimento idTreno1, TrenoRiferimento idTreno2, int giornataRef, float spessore) {
        this.idTreno1 = idTreno1;
        this.idTreno2 = idTreno2;
        this.idArco = idArco;
        this.giornataRef = giornataRef;
        this.arcoOra = arcoOra;
        this.progressiva = progressiva;
        this.diametro = diametro;
        this.spessore = spessore;
        this.colore = colore;
    }

    public TrenoRiferimento getIdTreno1() {
        return idTreno1;
    }

    public TrenoRiferimento getIdTreno2() {
        return idTreno2;
    }

    public int getIdArco() {
        return idArco;
    }

    public int getGiornataRef() {
        return giornataRef;
    }

    public int getArcoOra() {
        return arcoOra;
    }

    public float getProgressiva() {
        return progressiva;
    }

    public float getDiametro() {
        return diametro;
    }

    public float getSpessore() {
        return spessore;
    }

    public Color getColore() {
        return colore;
    }

}
