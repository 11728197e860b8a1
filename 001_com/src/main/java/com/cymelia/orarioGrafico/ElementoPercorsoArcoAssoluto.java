/*
 * Absolute entry and exit times of one train passage over an arc, with an optional day and train
 * number, and ordered chronologically by those times.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.localita.StationStop;
import com.cymelia.data.model.TrenoRiferimento;

import org.apache.commons.lang3.builder.CompareToBuilder;

public class ElementoPercorsoArcoAssoluto implements Comparable<ElementoPercorsoArcoAssoluto> {

    public TrenoRiferimento idTreno;
    public int idArco;
    public int passaggio;
    public int oraIngresso;
    public int oraUscita;
    /**
     * Nullable, and not part of the ordering; it can be replaced after construction through
     * setGiornata.
     */
    private Integer giornata;
    public String numeroTreno = null;

    public ElementoPercorsoArcoAssoluto(Integer giornata) {
        this.giornata = giornata;
    }

    /**
     * Copies every public field of the source, including numeroTreno, but takes the day from the
     * argument instead of the source.
     */
    public ElementoPercorsoArcoAssoluto(ElementoPercorsoArcoAssoluto e, Integer giornata) {
        idTreno = e.idTreno;
        idArco = e.idArco;
        passaggio = e.passaggio;
        oraIngresso = e.oraIngresso;
        oraUscita = e.oraUscita;
        numeroTreno = e.numeroTreno;
        this.giornata = giornata;
    }

    /**
     * Entry time is the departure stop's absoluteDeparture and exit time is the arrival stop's
     * absoluteArrival. The train, arc and passage come from the departure stop only, and
     * numeroTreno stays null.
     */
    public ElementoPercorsoArcoAssoluto(StationStop partenza, StationStop arrivo, Integer giornata) {
        idTreno = partenza.train;
        idArco = partenza.arc;
        passaggio = partenza.passage;
        oraIngresso = partenza.absoluteDeparture;
        oraUscita = arrivo.absoluteArrival;
        this.giornata = giornata;
    }

    public Integer getGiornata() {
        return giornata;
    }

    public void setGiornata(Integer giornata) {
        this.giornata = giornata;
    }

    @Override
    public int compareTo(ElementoPercorsoArcoAssoluto o) {
        CompareToBuilder ctb = new CompareToBuilder();
        ctb.append(oraIngresso, o.oraIngresso);
        ctb.append(oraUscita, o.oraUscita);
        ctb.append(idTreno, o.idTreno);
        ctb.append(passaggio, o.passaggio);
        ctb.append(idArco, o.idArco);
        return ctb.toComparison();
    }
}
