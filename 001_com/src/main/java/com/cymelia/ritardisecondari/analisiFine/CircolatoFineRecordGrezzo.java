/*
 * Holds one passage of a train at a station, together with the secondary delays charged to its
 * arrival and its departure. Secondary delays are added one at a time. Only those with a positive
 * amount are kept. Each total treats every delay as an interval that starts at its position and
 * lasts its amount. Overlapping intervals are merged, their lengths are summed, and the result is
 * capped by the passage's own arrival or departure difference.
 */
package com.cymelia.ritardisecondari.analisiFine;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.ritardisecondari.RitardoSecondario;
import com.cymelia.strutture.TipoPassaggio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CircolatoFineRecordGrezzo {
    private int passaggio;
    /**
     * The times come back through the getters and are later formatted as seconds of day; a null or
     * non-positive difference yields a secondary delay total of 0.
     */
    private Integer differenzaArrivo, differenzaPartenza, oraArrivo, oraPartenza;
    private Integer idBinarioStazione;

    private TipoPassaggio tipoPassaggio;

    /* indica se il record e' stato interpolato o meno */
    private boolean interpolato;

    private List<RitardoSecondario> ritardiSecondariArrivo, ritardiSecondariPartenza;

    /**
     * These lists are stored as given, so the positive-amount filter of the add methods does not
     * apply to their contents.
     */
    public CircolatoFineRecordGrezzo(int passaggio, Integer differenzaArrivo, Integer differenzaPartenza, Integer oraArrivo, Integer oraPartenza, Integer idBinarioStazione, TipoPassaggio tipoPassaggio, boolean interpolato, List<RitardoSecondario> ritardiSecondariArrivo, List<RitardoSecondario> ritardiSecondariPartenza) {
        this.passaggio = passaggio;
        this.differenzaArrivo = differenzaArrivo;
        this.differenzaPartenza = differenzaPartenza;
        this.oraArrivo = oraArrivo;
        this.oraPartenza = oraPartenza;
        this.idBinarioStazione = idBinarioStazione;
        this.tipoPassaggio = tipoPassaggio;
        this.interpolato = interpolato;
        this.ritardiSecondariArrivo = ritardiSecondariArrivo;
        this.ritardiSecondariPartenza = ritardiSecondariPartenza;
    }

    /**
     * Starts with empty, mutable delay lists, ready for the add methods.
     */
    public CircolatoFineRecordGrezzo(int passaggio, Integer differenzaArrivo, Integer differenzaPartenza, Integer oraArrivo, Integer oraPartenza, Integer idBinarioStazione, TipoPassaggio tipoPassaggio, boolean interpolato) {
        this.passaggio = passaggio;
        this.differenzaArrivo = differenzaArrivo;
        this.differenzaPartenza = differenzaPartenza;
        this.oraArrivo = oraArrivo;
        this.oraPartenza = oraPartenza;
        this.idBinarioStazione = idBinarioStazione;
        this.tipoPassaggio = tipoPassaggio;
        this.interpolato = interpolato;
        this.ritardiSecondariArrivo = new ArrayList<>();
        this.ritardiSecondariPartenza = new ArrayList<>();
    }

    public void addRitardoSecondarioArrivo(RitardoSecondario ritardoSecondario) {
        // Null or non-positive delays are dropped, so they never enter the totals or the list of
        // causing trains.
        if (ritardoSecondario.getRitardoSecondario() != null && ritardoSecondario.getRitardoSecondario() > 0) {
            ritardiSecondariArrivo.add(ritardoSecondario);
        }
    }

    public void addRitardoSecondarioPartenza(RitardoSecondario ritardoSecondario) {
        if (ritardoSecondario.getRitardoSecondario() != null && ritardoSecondario.getRitardoSecondario() > 0) {
            ritardiSecondariPartenza.add(ritardoSecondario);
        }
    }

    public int getPassaggio() {
        return passaggio;
    }

    public Integer getDifferenzaArrivo() {
        return differenzaArrivo;
    }

    public Integer getDifferenzaPartenza() {
        return differenzaPartenza;
    }

    public Integer getOraArrivo() {
        return oraArrivo;
    }

    public Integer getOraPartenza() {
        return oraPartenza;
    }

    public Integer getIdBinarioStazione() {
        return idBinarioStazione;
    }

    public TipoPassaggio getTipoPassaggio() {
        return tipoPassaggio;
    }

    public boolean isInterpolato() {
        return interpolato;
    }

    public List<RitardoSecondario> getRitardiSecondariArrivo() {
        return ritardiSecondariArrivo;
    }

    public List<RitardoSecondario> getRitardiSecondariPartenza() {
        return ritardiSecondariPartenza;
    }

    public int getTotaleRitardoSecondarioArrivo() {
        // Without a positive arrival difference there is no delay to attribute, whatever the list
        // holds.
        if (differenzaArrivo == null || differenzaArrivo <= 0) return 0;

        // The secondary share cannot exceed the actual delay: intervals totalling 50 against a
        // difference of 45 give 45.
        return Math.min(differenzaArrivo, getTotaleRitardoSecondario(ritardiSecondariArrivo));
    }

    public List<TrenoRiferimento> getTreniCausaRitardoSecondarioArrivo() {
        return getTreniRitardoSecondario(ritardiSecondariArrivo);
    }

    public int getTotaleRitardoSecondarioPartenza() {
        if (differenzaPartenza == null || differenzaPartenza <= 0) return 0;

        return Math.min(differenzaPartenza, getTotaleRitardoSecondario(ritardiSecondariPartenza));
    }

    public List<TrenoRiferimento> getTreniCausaRitardoSecondarioPartenza() {
        return getTreniRitardoSecondario(ritardiSecondariPartenza);
    }

    /**
     * Sums the covered length of all intervals after merging, so overlapping delays are not
     * counted twice.
     */
    private int getTotaleRitardoSecondario(Collection<RitardoSecondario> listaRitardiSecondari) {
        List<IntervalloRitardo> listaIntervalli = new ArrayList<>();

        for (RitardoSecondario ritardoSecondario : listaRitardiSecondari) {
            aggiungiRitardoSecondarioAdIntervalli(ritardoSecondario, listaIntervalli);
        }

        int total = 0;
        for (IntervalloRitardo intervallo : listaIntervalli) {
            total += (intervallo.getFine() - intervallo.getInizio());
        }
        return total;
    }

    private List<TrenoRiferimento> getTreniRitardoSecondario(Collection<RitardoSecondario> listaRitardiSecondari) {
        final List<TrenoRiferimento> listaTreni = new ArrayList<>();

        for (RitardoSecondario ritardoSecondario : listaRitardiSecondari) {
            listaTreni.add(ritardoSecondario.getIDTrenoSecondario());
        }

        return listaTreni;
    }

    private void aggiungiRitardoSecondarioAdIntervalli(RitardoSecondario ritardoSecondario, List<IntervalloRitardo> listaIntervalli) {
        // A delay of 30 at position 10 becomes the interval from 10 to 40.
        IntervalloRitardo intervallo = new IntervalloRitardo(ritardoSecondario.getPosizioneRitardo(), ritardoSecondario.getPosizioneRitardo() + ritardoSecondario.getRitardoSecondario());

        /* si aggiunge l'intervallo alla lista, e se possibile si compatta la lista */
        listaIntervalli.add(intervallo);
        // Compacting after every insertion keeps the list merged at all times, so each new
        // interval only has to be checked against intervals that are already compact.
        compattaIntervalli(listaIntervalli);
    }

    /**
     * Compatta la lista di intervalli unendo le coppie di intervalli
     * consecutivi che si possono fondere.
     */
    private void compattaIntervalli(List<IntervalloRitardo> listaIntervalli) {
        // Sorting puts mergeable intervals next to each other, so only consecutive pairs are
        // tested.
        Collections.sort(listaIntervalli);

        IntervalloRitardo risultato = null, intervallo1 = null, intervallo2 = null;

        /* scandisce tutti gli elementi fino a che riesce a trovare un elemento compattabile */
        for (int i = 1; i < listaIntervalli.size(); i++) {
            // mergeWith returns null when the two intervals cannot be fused; the scan stops at the
            // first pair that can.
            intervallo1 = listaIntervalli.get(i - 1);
            intervallo2 = listaIntervalli.get(i);

            risultato = intervallo1.mergeWith(intervallo2);
            if (risultato != null) {
                break;
            }
        }

        /* se ha trovato un elemento compattabile, aggiorna la lista e ripete l'operazione */
        if (risultato != null) {
            // The two source intervals are replaced by their merge, for example 10–40 and 20–60
            // giving 10–60, so the total counts 50 instead of 70.
            listaIntervalli.remove(intervallo1);
            listaIntervalli.remove(intervallo2);
            listaIntervalli.add(risultato);

            // Recursion repeats the sort and scan until no consecutive pair merges, since one
            // merge can make the result fusable with its neighbour.
            compattaIntervalli(listaIntervalli);
        }
    }
}
