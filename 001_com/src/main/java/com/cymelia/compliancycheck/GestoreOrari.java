/*
 * Caches Orari timetables for station pairs and answers queries on them. Each public method first
 * scans the list for an Orari with the same two stations and reference flag, and builds and
 * appends one when none exists, so only the first query for a pair pays the construction cost. The
 * filtered train set, timetable interface, start hour and published-time flag given to the
 * constructor are passed unchanged to every Orari built. idTipoCodice is not part of the cache
 * key, so the value passed on first use of a pair decides which station codes that Orari resolved.
 */
package com.cymelia.compliancycheck;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class GestoreOrari {

    private List<Orari> orari;
    private Set<TrenoRiferimento> treniFiltrati;
    private InterfacciaOrario io;
    private int oraInizio;
    private CompliancyCheckEngine cce;
    private boolean orarioPubblicato;

    public GestoreOrari(CompliancyCheckEngine cce, Set<TrenoRiferimento> treniFiltrati, InterfacciaOrario io, int oraInizio, boolean orarioPubblicato) {
        this.orari = new LinkedList<>();
        this.cce = cce;
        this.treniFiltrati = treniFiltrati;
        this.io = io;
        this.oraInizio = oraInizio;
        this.orarioPubblicato = orarioPubblicato;
    }

    /**
     * The lookup matches on the two stations with A as the reference; idTipoCodice is used only
     * when a new Orari has to be built, with A as the reference station.
     */
    public List<Integer> getOrari(String stazioneA, String stazioneB, int idTipoCodice, boolean partenza) {
        for (Orari o : orari) {
            if (o.stazioneA.equals(stazioneA) && o.stazioneB.equals(stazioneB) && o.riferimentoA) {
                if (partenza)
                    return o.getPartenze();
                else
                    return o.getArrivi();
            }
        }
        Orari o = new Orari(cce, stazioneA, stazioneB, treniFiltrati, io, idTipoCodice, oraInizio, true, orarioPubblicato);
        orari.add(o);
        if (partenza)
            return o.getPartenze();
        else
            return o.getArrivi();
    }

    /**
     * Finds the train whose departure or arrival in the A-referenced timetable equals orario
     * exactly, building that timetable first if needed; returns null when no movement has that
     * time.
     */
    public TrenoRiferimento getTrenoAdOrario(int orario, String stazioneA, String stazioneB, int idTipoCodice, boolean partenza) {
        for (Orari o : orari) {
            if (o.stazioneA.equals(stazioneA) && o.stazioneB.equals(stazioneB) && o.riferimentoA) {
                TrenoRiferimento treno = o.getTrenoAdOrario(orario, partenza);
                if (treno == null)
                    return null;
                return treno;
            }
        }
        Orari o = new Orari(cce, stazioneA, stazioneB, treniFiltrati, io, idTipoCodice, oraInizio, true, orarioPubblicato);
        orari.add(o);
        TrenoRiferimento treno = o.getTrenoAdOrario(orario, partenza);
        if (treno == null)
            return null;
        return treno;
    }

    public Movimento getTrenoLimite(String stazione, String altraStazione, int idTipoCodice, boolean partenza, boolean crescente) {
        Orari orarioCercato = null;
        // For a departure the pair is (stazione, altraStazione) referenced on A; for an arrival it
        // is (altraStazione, stazione) referenced on B, so in both cases the times read are those
        // at stazione. Example: stazione X, altraStazione Y and partenza false give Orari(Y, X)
        // with the arrival times at X.
        String stazioneA = partenza ? stazione : altraStazione;
        String stazioneB = partenza ? altraStazione : stazione;
        for (Orari o : orari) {
            // There is no break here, so if several entries match, the last one in the list is
            // used.
            if (o.stazioneA.equals(stazioneA) && o.stazioneB.equals(stazioneB) && o.riferimentoA == partenza) {
                orarioCercato = o;
            }
        }
        if (orarioCercato == null) {
            orarioCercato = new Orari(cce, stazioneA, stazioneB, treniFiltrati, io, idTipoCodice, oraInizio, partenza, orarioPubblicato);
            orari.add(orarioCercato);
        }
        List<Integer> orari;
        if (partenza)
            orari = orarioCercato.getPartenze();
        else
            orari = orarioCercato.getArrivi();
        // The lists come from getIntList as fresh copies, so sorting them does not reorder the
        // Orari's own movements; ascending order puts the earliest time at index 0, descending
        // order puts the latest there.
        if (crescente)
            Collections.sort(orari);
        else
            Collections.sort(orari, Comparator.reverseOrder());
        if (orari == null)
            return null;
        if (orari.isEmpty())
            return null;
        // Maps the chosen time back to the first movement that has it.
        return orarioCercato.getMovimentoAdOrario(orari.get(0), partenza);
    }

    public int getNumeroServizi(String stazioneA, String stazioneB, int idTipoCodice, int orarioInizio, int orarioFine) {
        Orari orarioCercato = null;
        for (Orari o : orari) {
            if (o.stazioneA.equals(stazioneA) && o.stazioneB.equals(stazioneB) && o.riferimentoA) {
                orarioCercato = o;
                break;
            }
        }
        if (orarioCercato == null) {
            orarioCercato = new Orari(cce, stazioneA, stazioneB, treniFiltrati, io, idTipoCodice, oraInizio, true, orarioPubblicato);
            orari.add(orarioCercato);
        }
        int contatore = 0;
        // Counts departures in the half-open window [orarioInizio, orarioFine): with departures at
        // 3600 and 7200 and a window from 3600 to 7200, the result is 1.
        for (Movimento m : orarioCercato.partenze)
            if (m.orario >= orarioInizio && m.orario < orarioFine)
                contatore++;
        return contatore;
    }

    /**
     * This lookup also matches riferimentoA, so the same pair can be cached once
     * per reference station.
     */
    public int getNumeroFermate(String stazioneA, String stazioneB, boolean riferimentoA, boolean partenze, int idTipoCodice, int orarioInizio, int orarioFine) {
        Orari orarioCercato = null;
        for (Orari o : orari) {
            if (o.stazioneA.equals(stazioneA) && o.stazioneB.equals(stazioneB) && o.riferimentoA == riferimentoA) {
                orarioCercato = o;
                break;
            }
        }
        if (orarioCercato == null) {
            orarioCercato = new Orari(cce, stazioneA, stazioneB, treniFiltrati, io, idTipoCodice, oraInizio, riferimentoA, orarioPubblicato);
            orari.add(orarioCercato);
        }
        int contatore = 0;
        // partenze selects which list is counted, independently of riferimentoA, which only chose
        // the station whose times were loaded.
        for (Movimento m : partenze ? orarioCercato.partenze : orarioCercato.arrivi) {
            if (m.orario >= orarioInizio && m.orario < orarioFine)
                contatore++;
        }
        return contatore;
    }
}
