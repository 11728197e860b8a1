/*
 * Relative entry and exit time differences of one train passage on an arc, with an optional day.
 * DatoStatisticaTraccia both consumes these records as samples and returns them as statistics.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.TrenoRiferimento;

public class ElementoPercorsoArcoRelativo {

    public TrenoRiferimento idTreno;
    public int passaggio;
    public int idArco;
    /**
     * Null means no value: DatoStatisticaTraccia.append skips a null, and its statistic getters
     * leave the field null when the matching histogram is empty.
     */
    public Integer differenzaIngresso = null;
    public Integer differenzaUscita = null;
    private Integer giornata;

    public ElementoPercorsoArcoRelativo(Integer giornata) {
        this.giornata = giornata;
    }

    /**
     * Sets only the identifying key and the day; both differences stay null until set.
     */
    public ElementoPercorsoArcoRelativo(TrenoRiferimento idTreno, int idArco, int passaggio, Integer giornata) {
        this.idTreno = idTreno;
        this.passaggio = passaggio;
        this.idArco = idArco;
        this.giornata = giornata;
    }

    public Integer getGiornata() {
        return giornata;
    }

    public void setGiornata(Integer giornata) {
        this.giornata = giornata;
    }

    public Integer getDifferenzaIngresso() {
        return differenzaIngresso;
    }

    public void setDifferenzaIngresso(Integer differenzaIngresso) {
        this.differenzaIngresso = differenzaIngresso;
    }

    public Integer getDifferenzaUscita() {
        return differenzaUscita;
    }

    public void setDifferenzaUscita(Integer differenzaUscita) {
        this.differenzaUscita = differenzaUscita;
    }
}
