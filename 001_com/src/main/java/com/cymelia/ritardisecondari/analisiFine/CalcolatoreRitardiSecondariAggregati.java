/*
 * Groups secondary delays into aggregates by whichever dimensions are switched on: delayed train,
 * causing train, day, location, cause, and arrival versus departure. Both setRitardi and a changed
 * setAggregazioni rebuild all groups at once from the stored delays, so getListDatiAggregati
 * reflects the latest delays and switches. Whether a delay fits an existing group is decided by
 * DatoAggregatoRitardiSecondari; this class only chooses the key values each new group is created
 * with.
 */
package com.cymelia.ritardisecondari.analisiFine;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.ritardisecondari.RitardoSecondario;

import java.util.ArrayList;
import java.util.List;

class CalcolatoreRitardiSecondariAggregati {

    private final InterfacciaOrario timetable;
    /**
     * Own copy of the delays last given, reused whenever the switches change.
     */
    private final List<RitardoSecondario> listRitardi;
    private boolean isAggregaTrenoRitardato;
    private boolean isAggregaTrenoTrigger;
    private boolean isAggregaGiornata;
    private boolean isAggregaLocalita;
    private boolean isAggregaTipoRitardo;
    private boolean isAggregaRitardoArrivo;
    /**
     * Cleared and refilled by each recompute, so the list returned by getListDatiAggregati changes
     * along with it.
     */
    private final List<DatoAggregatoRitardiSecondari> listDatiAggregati;

    public CalcolatoreRitardiSecondariAggregati(InterfacciaOrario timetable) {
        this.timetable = timetable;
        listRitardi = new ArrayList<>();
        isAggregaTrenoRitardato = false;
        isAggregaTrenoTrigger = false;
        isAggregaGiornata = false;
        isAggregaLocalita = false;
        isAggregaTipoRitardo = false;
        isAggregaRitardoArrivo = false;
        listDatiAggregati = new ArrayList<>();
    }

    /**
     * Copies the given delays over the stored ones and recomputes; an empty list leaves no groups.
     */
    void setRitardi(List<RitardoSecondario> ritardi) {
        listRitardi.clear();
        listRitardi.addAll(ritardi);
        calcolaDatiAggregati();
    }

    /**
     * Returns false and skips the recompute when all six switches equal the current ones;
     * otherwise stores them, recomputes and returns true.
     */
    boolean setAggregazioni(boolean isAggregaTrenoRitardato, boolean isAggregaTrenoTrigger,
            boolean isAggregaGiornata, boolean isAggregaLocalita,
            boolean isAggregaTipoRitardo, boolean isAggregaRitardoArrivo) {
        if (this.isAggregaTrenoRitardato == isAggregaTrenoRitardato // nessuna modifca
                && this.isAggregaTrenoTrigger == isAggregaTrenoTrigger
                && this.isAggregaGiornata == isAggregaGiornata
                && this.isAggregaLocalita == isAggregaLocalita
                && this.isAggregaTipoRitardo == isAggregaTipoRitardo
                && this.isAggregaRitardoArrivo == isAggregaRitardoArrivo) {
            return false;
        }

        this.isAggregaTrenoRitardato = isAggregaTrenoRitardato;
        this.isAggregaTrenoTrigger = isAggregaTrenoTrigger;
        this.isAggregaGiornata = isAggregaGiornata;
        this.isAggregaLocalita = isAggregaLocalita;
        this.isAggregaTipoRitardo = isAggregaTipoRitardo;
        this.isAggregaRitardoArrivo = isAggregaRitardoArrivo;

        calcolaDatiAggregati();

        return true;
    }

    /**
     * Each delay joins the first existing group that matches it, in list order, so the work grows
     * with delays times groups.
     */
    private void calcolaDatiAggregati() {
        listDatiAggregati.clear();
        for (RitardoSecondario ritardoSecondario : listRitardi) {
            boolean trovato = false;
            for (DatoAggregatoRitardiSecondari da : listDatiAggregati) {
                if (da.isRitardoSecondarioMatchingFiltri(timetable, ritardoSecondario)) {
                    da.addRitardoSecondario(timetable, ritardoSecondario);
                    trovato = true;
                    break;
                }
            }
            if (!trovato) {
                // The new group takes the delay's own value for each active switch and null for
                // each inactive one. The location is the route entry at the delayed train's
                // 1-based passage, looked up in the location map; note the arrival flag is passed
                // before the cause, the reverse of setAggregazioni's order.
                DatoAggregatoRitardiSecondari dato = new DatoAggregatoRitardiSecondari(
                        isAggregaTrenoRitardato ? ritardoSecondario.getIdTreno() : null,
                        isAggregaTrenoTrigger ? ritardoSecondario.getIDTrenoSecondario() : null,
                        isAggregaGiornata ? ritardoSecondario.getGiornataPartenzaTrenoCausaRitardo() : null,
                        isAggregaLocalita
                                ? timetable.getLocalita().getMappaLocalita().get(timetable.getTreni()
                                        .getPercorsoLocalita(ritardoSecondario.getIdTreno())
                                        .get(ritardoSecondario.getPassaggio() - 1).idLocalita) : null,
                        isAggregaRitardoArrivo ? ritardoSecondario.isRitardoArrivo() : null,
                        isAggregaTipoRitardo ? ritardoSecondario.getCausaRitardo() : null);
                // The delay that opens a group is added to it like any later match.
                dato.addRitardoSecondario(timetable, ritardoSecondario);
                listDatiAggregati.add(dato);

            }
        }
    }

    public List<DatoAggregatoRitardiSecondari> getListDatiAggregati() {
        return listDatiAggregati;
    }

}
