/*
 * Pairs a tratta with its UIC406 results for the straight direction and, optionally, the reverse
 * direction, which can be given at construction or set later. calcolaTreniPerArco turns the train
 * IDs in those results into a count of train passages per arc by following each train's route in
 * the timetable.
 */
package com.cymelia.schemaLinee.UIC406;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiArco;
import com.cyrilia.microaggr.UIC406.LineSectionResults;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Rappresenta i risultati delle elaborazioni di microaggregazione UIC406 su una tratta
 *
 */
public class RisultatiCompressioneTratta {

    private final Tratta tratta;
    private final LineSectionResults resultsDritti;
    /**
     * Not final, and null when only one direction was processed, so readers must check it.
     */
    private LineSectionResults resultsInversi;

    public RisultatiCompressioneTratta(Tratta tratta, LineSectionResults resultsDritti, LineSectionResults resultsInversi) {
        this.tratta = tratta;
        this.resultsDritti = resultsDritti;
        this.resultsInversi = resultsInversi;
    }

    public RisultatiCompressioneTratta(Tratta tratta, LineSectionResults resultsDritti) {
        this.tratta = tratta;
        this.resultsDritti = resultsDritti;
        this.resultsInversi = null;
    }

    public void setResultsInversi(LineSectionResults resultsInversi) {
        this.resultsInversi = resultsInversi;
    }

    public Tratta getTratta() {
        return tratta;
    }

    public LineSectionResults getResultsDritti() {
        return resultsDritti;
    }

    public LineSectionResults getResultsInversi() {
        return resultsInversi;
    }

    public Map<IDatiArco, Integer> calcolaTreniPerArco(InterfacciaOrario timetableInterface, Map<Integer, ? extends IDatiArco> mapArchi, Map<String, TrenoRiferimento> mapTreni) {
        Map<IDatiArco, Integer> counter = new HashMap<>();
        // A train listed in both directions is counted once per listing, and arcs outside the
        // tratta are counted too when the train's route uses them.
        for (LineSectionResults results : Arrays.asList(resultsDritti, resultsInversi)) {
            if (Objects.nonNull(results)) {
                for (String idT : results.getTrainIds()) {
                    TrenoRiferimento train = mapTreni.get(idT);
                    // mapTreni must hold every train ID in the results, since the train it returns
                    // goes straight to getPercorso.
                    List<DatiPercorsoLocalita> schedule = timetableInterface.getTreni().getPercorso(train);
                    for (DatiPercorsoLocalita stop : schedule) {
                        // Stops without arc data add nothing; each stop reached through an arc
                        // adds one to that arc, so a route over arcs 5 and 6 gives 5:1 and 6:1.
                        if (stop.datiPercorsoArco != null) {
                            IDatiArco arco = mapArchi.get(stop.datiPercorsoArco.idArco);
                            counter.merge(arco, 1, Integer::sum);
                        }
                    }

                }
            }
        }
        return counter;
    }

}
