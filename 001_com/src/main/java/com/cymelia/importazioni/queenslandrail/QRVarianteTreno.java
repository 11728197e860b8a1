package com.cymelia.importazioni.queenslandrail;

import com.cymelia.editor.MainWindowController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.StringJoiner;
import java.util.TreeSet;

/**
 * Variante di un servizio QueenslandRail: un percorso e i giorni (dall'inizio dello scenario) in
 * cui il servizio lo segue.
 */
class QRVarianteTreno {

    private final QRTreno treno;
    private final QRPercorsoVarianteTreno percorso;
    private final TreeSet<Integer> giornate = new TreeSet<>();
    private int numeroVariante;

    QRVarianteTreno(QRTreno treno, int giorno, QRPercorsoVarianteTreno percorso) {
        this.treno = treno;
        this.percorso = percorso;
        // setPercorso calcola anche la validita' (almeno due localita')
        percorso.setPercorso(percorso.getPercorso());
        giornate.add(giorno);
    }

    QRPercorsoVarianteTreno getPercorso() {
        return percorso;
    }

    String getTrainNumber() {
        return treno.getTrainNumber();
    }

    void setNumeroVariante(int numeroVariante) {
        this.numeroVariante = numeroVariante;
    }


    List<Integer> getGiornate() {
        // Returns a copy in ascending order, so the caller can keep it while days are added.
        return new ArrayList<>(giornate);
    }

    void addGiornate(Collection<Integer> altre) {
        giornate.addAll(altre);
    }

    /**
     * Le date dei giorni della variante, per i messaggi del log.
     */
    String getDescrizioneGiornate(MainWindowController tb) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        StringJoiner sj = new StringJoiner(", ");
        for (int g : giornate) {
            // The L suffix makes the product long; in int it would overflow past day 24 (25 ×
            // 86,400,000 > 2,147,483,647). Days are taken as exactly 24 hours.
            sj.add(sdf.format(new java.util.Date(tb.scenario.dataInizio.getTime() + g * 86400000L)));
        }
        return sj.toString();
    }

    /**
     * Occorrenze della variante sui giorni dello scenario.
     */
    boolean[] getMatriceOccorrenzePeriodicita(int durata) {
        boolean[] occorrenze = new boolean[durata];
        for (int g : giornate) {
            // Days outside 0..durata-1 are skipped rather than failing; durata 0 gives an empty
            // array.
            if (g >= 0 && g < durata) {
                occorrenze[g] = true;
            }
        }
        return occorrenze;
    }

    /**
     * Ordina le localita' del percorso per numero di sequenza, tenendo la prima di quelle con lo
     * stesso numero.
     */
    void compattaOrariVariante() {
        List<QRDatiPercorsoLocalita> compatto = new ArrayList<>();
        List<QRDatiPercorsoLocalita> ordinato = new ArrayList<>(percorso.getPercorso());
        ordinato.sort(Comparator.comparingInt(QRDatiPercorsoLocalita::getSequenceNumber));
        for (QRDatiPercorsoLocalita d : ordinato) {
            // After sorting, equal sequence numbers are adjacent. List.sort is stable, so the one
            // kept is the first in the route's prior order.
            if (compatto.isEmpty() || compatto.get(compatto.size() - 1).getSequenceNumber() != d.getSequenceNumber()) {
                compatto.add(d);
            }
        }
        // setPercorso recomputes validity, so a route that collapses to one location becomes
        // invalid.
        percorso.setPercorso(compatto);
    }
}
