/*
 * Holds one delay band of a train on one arc and turns the band's position into a drawing colour.
 * The constructor fixes every value and the getters only read them. Both colour methods blend a
 * centre colour and an edge colour in HSB space by posizioneFascia. getColoreEvidenziato then
 * turns the hue by half a circle and makes the result partly transparent.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.TrenoRiferimento;

import java.awt.Color;

// Gestisce un'unica fascia di ritardo subita da un treno in un arco

public class FasciaRitardo {
    private final TrenoRiferimento idTreno;
    private final int passaggio;
    private final int idArco;
    /**
     * The four relative times are boxed Integer values, so each getter hands back null if null was
     * passed in; entry and exit each have a from bound and a to bound.
     */
    private final Integer oraRelativaIngressoDa;
    private final Integer oraRelativaIngressoA;
    private final Integer oraRelativaUscitaDa;
    private final Integer oraRelativaUscitaA;
    private final float posizioneFascia; // fattore di interpolazione tra il
                                         // colore del centro e quello degli
                                         // estremi

    public FasciaRitardo(TrenoRiferimento idTreno, int passaggio, int idArco, Integer oraRelativaIngressoDa,
            Integer oraRelativaIngressoA, Integer oraRelativaUscitaDa, Integer oraRelativaUscitaA,
            float posizioneFascia) {
        this.idTreno = idTreno;
        this.passaggio = passaggio;
        this.idArco = idArco;
        this.oraRelativaIngressoDa = oraRelativaIngressoDa;
        this.oraRelativaIngressoA = oraRelativaIngressoA;
        this.oraRelativaUscitaDa = oraRelativaUscitaDa;
        this.oraRelativaUscitaA = oraRelativaUscitaA;
        this.posizioneFascia = posizioneFascia;
    }

    public TrenoRiferimento getIdTreno() {
        return idTreno;
    }

    public int getPassaggio() {
        return passaggio;
    }

    public int getIdArco() {
        return idArco;
    }

    public Integer getOraRelativaIngressoDa() {
        return oraRelativaIngressoDa;
    }

    public Integer getOraRelativaIngressoA() {
        return oraRelativaIngressoA;
    }

    public Integer getOraRelativaUscitaDa() {
        return oraRelativaUscitaDa;
    }

    public Integer getOraRelativaUscitaA() {
        return oraRelativaUscitaA;
    }

    public Color getColore(Color coloreCentro, Color coloreEstremi) {
        // calcola il colore a partire dal centro e dagli estremi e dalla
        // posizione
        // all'interno della fascia

        float[] coloreCentroHSB = new float[3];
        // Only red, green and blue go into RGBtoHSB, so any alpha in the input colours is ignored.
        Color.RGBtoHSB(coloreCentro.getRed(), coloreCentro.getGreen(), coloreCentro.getBlue(), coloreCentroHSB);
        float[] coloreEstremiHSB = new float[3];
        Color.RGBtoHSB(coloreEstremi.getRed(), coloreEstremi.getGreen(), coloreEstremi.getBlue(), coloreEstremiHSB);
        float[] coloreHSB = new float[3];
        // Hue, saturation and brightness each move linearly from centre to edge. posizioneFascia 0
        // gives the centre colour and 1 gives the edge colour. With centre hue 0.0, edge hue 0.4
        // and position 0.5, the hue becomes 0.2. Hue is blended as a plain number, so hues 0.9 and
        // 0.1 at 0.5 give 0.5.
        for (int i = 0; i < 3; i++)
            coloreHSB[i] = coloreCentroHSB[i] + (coloreEstremiHSB[i] - coloreCentroHSB[i]) * posizioneFascia;
        return Color.getHSBColor(coloreHSB[0], coloreHSB[1], coloreHSB[2]);
    }

    public Color getColoreEvidenziato(Color coloreCentro, Color coloreEstremi) {
        // calcola il colore a partire dal centro e dagli estremi e dalla
        // posizione
        // all'interno della fascia, poi ne prende la tinta opposta
        // semitrasparente

        float[] coloreCentroHSB = new float[3];
        Color.RGBtoHSB(coloreCentro.getRed(), coloreCentro.getGreen(), coloreCentro.getBlue(), coloreCentroHSB);
        float[] coloreEstremiHSB = new float[3];
        Color.RGBtoHSB(coloreEstremi.getRed(), coloreEstremi.getGreen(), coloreEstremi.getBlue(), coloreEstremiHSB);
        float[] coloreHSB = new float[3];
        for (int i = 0; i < 3; i++)
            coloreHSB[i] = coloreCentroHSB[i] + (coloreEstremiHSB[i] - coloreCentroHSB[i]) * posizioneFascia;
        // Adding 0.5 and taking the remainder modulo 1 gives the opposite hue, so 0.2 becomes 0.7
        // and 0.8 becomes 0.3; saturation and brightness stay as blended.
        Color coloreEstremo = Color.getHSBColor((coloreHSB[0] + 0.5f) % 1.0f, coloreHSB[1], coloreHSB[2]);
        // Alpha 192 out of 255 leaves the highlight about three quarters opaque.
        return new Color(coloreEstremo.getRed(), coloreEstremo.getGreen(), coloreEstremo.getBlue(), 192);
    }

}
