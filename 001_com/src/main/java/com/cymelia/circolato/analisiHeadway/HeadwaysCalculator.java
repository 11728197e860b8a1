/*
 * Computes, on a SwingWorker thread, the distribution of headways between consecutive trains at
 * each corridor station, for the chosen trains and days. Each actual time is the planned time of a
 * passage plus its recorded deviation. calcola maps each train's passages to 1-based corridor
 * positions and reads the running data once for the whole span of days. It then groups actual
 * arrivals and departures by station and day, and aggiungi turns each group into AA, AD, DA and DD
 * headways. The result or the failure is reported to the window from done.
 */
package com.cymelia.circolato.analisiHeadway;

import com.cymelia.circolato.DBConnector;
import com.cymelia.circolato.DatiCircolatoPassaggioGiornata;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCorridoio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

/**
 * Works out, in the background, the headways between consecutive trains at each station of a
 * corridor from the actual running (planned time plus recorded deviation) of the chosen trains on
 * the chosen days, then hands them to the window.
 */
class HeadwaysCalculator {

    /**
     * Adding giornata times this value gives each event an absolute second count from day 0;
     * headways are still only formed within a single station and day.
     */
    private static final int SECONDI_GIORNO = 24 * 60 * 60;

    private final AnalisiHeadway finestra;
    private final MainWindowController trenoBase;
    private final InterfacciaOrario interfacciaOrario;

    /** Reads the recorded running of the scenario. */
    private static class LettoreCircolato extends DBConnector {

        /**
         * Uses the controller's main connection and the id of its current scenario.
         */
        LettoreCircolato(MainWindowController trenoBase) {
            super(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
        }

        List<DatiCircolatoPassaggioGiornata> leggi(int giornataInizio, int giornataFine, Collection<DatiPercorsoLocalita> passaggi) {
            return leggiCircolatoPassaggi(giornataInizio, giornataFine, passaggi);
        }
    }

    /** An actual event of a train at a station on one day. */
    private static class Evento {
        /**
         * The train id as carried by the running records; ora is the absolute time in seconds.
         */
        final int treno;
        final int ora;

        Evento(int treno, int ora) {
            this.treno = treno;
            this.ora = ora;
        }
    }

    HeadwaysCalculator(AnalisiHeadway finestra, MainWindowController trenoBase, InterfacciaOrario interfacciaOrario) {
        this.finestra = finestra;
        this.trenoBase = trenoBase;
        this.interfacciaOrario = interfacciaOrario;
    }

    /**
     * Starts the calculation; the window is told through calcoloHeadwayEffettuato or
     * erroreCalcoloHeadway.
     *
     * @param numeroStazioni the stations of the corridor (arcs + 1)
     * @param direzioneNormale true for trains running the corridor in its own direction
     */
    void calculateHeadways(Set<TrenoRiferimento> treni, Set<Integer> giornate, int idCorridoio, int numeroStazioni, boolean direzioneNormale) {
        // doInBackground runs calcola off the event dispatch thread, while done runs back on it,
        // where the window is updated.
        new SwingWorker<CorridorHeadways, Void>() {
            @Override
            protected CorridorHeadways doInBackground() {
                return calcola(treni, giornate, idCorridoio, numeroStazioni, direzioneNormale);
            }

            @Override
            protected void done() {
                try {
                    // get() rethrows any exception from calcola wrapped in an ExecutionException,
                    // including the one for unreadable data, so every failure is logged and
                    // reaches erroreCalcoloHeadway.
                    finestra.calcoloHeadwayEffettuato(get());
                } catch (Exception e) {
                    Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
                    finestra.erroreCalcoloHeadway();
                }
            }
        }.execute();
    }

    /** The localities of the corridor in its own direction. */
    private List<Integer> getStazioniCorridoio(int idCorridoio) {
        // The arcs are sorted by progressivo and chained: the list takes the origin of the first
        // arc and the destination of each arc, so 3 arcs give 4 localities.
        List<Integer> stazioni = new ArrayList<>();
        IDatiCorridoio corridoio = interfacciaOrario.getRete().getCorridoi().get(idCorridoio);
        Map<Integer, DatiArco> archi = interfacciaOrario.getRete().getArchi();
        List<DatiCorridoioArco> archiCorridoio = new ArrayList<>(corridoio.getDatiCorridoioArchi());
        archiCorridoio.sort((a, b) -> Integer.compare(a.progressivo, b.progressivo));
        for (DatiCorridoioArco arco : archiCorridoio) {
            DatiArco datiArco = archi.get(arco.idArco);
            if (stazioni.isEmpty()) {
                stazioni.add(datiArco.idLocalitaProvenienza);
            }
            stazioni.add(datiArco.idLocalitaDestinazione);
        }
        return stazioni;
    }

    private CorridorHeadways calcola(Set<TrenoRiferimento> treni, Set<Integer> giornate, int idCorridoio, int numeroStazioni, boolean direzioneNormale) {
        CorridorHeadways risultato = new CorridorHeadways();
        // With no trains or no days the result is empty and the database is never read.
        if (treni.isEmpty() || giornate.isEmpty()) {
            return risultato;
        }
        List<Integer> stazioni = getStazioniCorridoio(idCorridoio);
        // Caps the count at the localities actually found, so the subList below stays within
        // range.
        int stazioniUsate = Math.min(numeroStazioni, stazioni.size());

        // the passages of each train at the corridor stations, kept only for trains that run
        // through them in the chosen direction
        Map<String, DatiPercorsoLocalita> passaggi = new HashMap<>();
        Map<String, Integer> posizioni = new HashMap<>();
        for (TrenoRiferimento treno : treni) {
            List<DatiPercorsoLocalita> suCorridoio = new ArrayList<>();
            List<Integer> posizioniTreno = new ArrayList<>();
            for (Object o : interfacciaOrario.getDatiTreni().getPercorso(treno)) {
                DatiPercorsoLocalita dpl = (DatiPercorsoLocalita) o;
                // A position is the index among the first stazioniUsate localities; a locality
                // listed twice maps to its first index.
                int posizione = stazioni.subList(0, stazioniUsate).indexOf(dpl.idLocalita);
                if (posizione >= 0) {
                    suCorridoio.add(dpl);
                    posizioniTreno.add(posizione + 1);
                }
            }
            // A train touching fewer than two corridor stations is skipped. Otherwise its
            // direction comes from comparing its last position with its first. Example: positions
            // 5, 4, 2 count as the reverse direction, so the train is kept only when
            // direzioneNormale is false.
            if (posizioniTreno.size() < 2
                    || (posizioniTreno.get(posizioniTreno.size() - 1) > posizioniTreno.get(0)) != direzioneNormale) {
                continue;
            }
            for (int i = 0; i < suCorridoio.size(); i++) {
                // The key joins the train id and the passage number, the same pair the running
                // records carry, so each record can be matched to its planned passage and its
                // position.
                String chiave = treno.getIDTreno() + "/" + suCorridoio.get(i).passaggio;
                passaggi.put(chiave, suCorridoio.get(i));
                posizioni.put(chiave, posizioniTreno.get(i));
            }
        }
        if (passaggi.isEmpty()) {
            return risultato;
        }

        // actual arrivals and departures per station and day
        Map<String, List<Evento>> arrivi = new HashMap<>();
        Map<String, List<Evento>> partenze = new HashMap<>();
        LettoreCircolato lettore = new LettoreCircolato(trenoBase);
        // A single read covers every day from the earliest chosen to the latest; days in between
        // that were not chosen are dropped in the loop below.
        List<DatiCircolatoPassaggioGiornata> circolato = lettore.leggi(Collections.min(giornate), Collections.max(giornate), passaggi.values());
        if (circolato == null) {
            throw new IllegalStateException("running data not readable");
        }
        for (DatiCircolatoPassaggioGiornata dcpg : circolato) {
            String chiave = dcpg.idTreno + "/" + dcpg.passaggio;
            DatiPercorsoLocalita dpl = passaggi.get(chiave);
            if (dpl == null || !giornate.contains(dcpg.giornata)) {
                continue;
            }
            String stazioneGiorno = posizioni.get(chiave) + "/" + dcpg.giornata;
            // An event is kept only when both the planned time and its deviation exist. Example:
            // day 2, planned 3600 s and deviation 120 s give 2 * 86400 + 3600 + 120 = 176520.
            int inizioGiorno = dcpg.giornata * SECONDI_GIORNO;
            if (dpl.oraArrivo != null && dcpg.scostamentoArrivo != null) {
                arrivi.computeIfAbsent(stazioneGiorno, k -> new ArrayList<>())
                        .add(new Evento(dcpg.idTreno, inizioGiorno + dpl.oraArrivo + dcpg.scostamentoArrivo));
            }
            if (dpl.oraPartenza != null && dcpg.scostamentoPartenza != null) {
                partenze.computeIfAbsent(stazioneGiorno, k -> new ArrayList<>())
                        .add(new Evento(dcpg.idTreno, inizioGiorno + dpl.oraPartenza + dcpg.scostamentoPartenza));
            }
        }

        // Each station and day is paired on its own, so no headway spans two days or two stations.
        // The same lists serve all four kinds: for DA, departures set the order of the trains and
        // the next train's arrival is the second event.
        for (int stazione = 1; stazione <= stazioniUsate; stazione++) {
            for (int giornata : giornate) {
                String stazioneGiorno = stazione + "/" + giornata;
                List<Evento> a = arrivi.getOrDefault(stazioneGiorno, Collections.emptyList());
                List<Evento> d = partenze.getOrDefault(stazioneGiorno, Collections.emptyList());
                aggiungi(risultato.get("AA", stazione), a, a);
                aggiungi(risultato.get("AD", stazione), a, d);
                aggiungi(risultato.get("DA", stazione), d, a);
                aggiungi(risultato.get("DD", stazione), d, d);
            }
        }
        return risultato;
    }

    /**
     * Trains are taken in the order of their first event; each train is paired with the next one
     * and the headway is the second event of the next train less the first event of the train
     * ahead.
     */
    private static void aggiungi(CorridorHeadways.Headways headways, List<Evento> primi, List<Evento> secondi) {
        // Sorting a copy leaves the caller's lists untouched, since they are shared by the four
        // kinds.
        List<Evento> ordinati = new ArrayList<>(primi);
        ordinati.sort((x, y) -> Integer.compare(x.ora, y.ora));
        Map<Integer, Integer> secondoPerTreno = new HashMap<>();
        for (Evento e : secondi) {
            // If a train appears more than once among the second events, the last one read is
            // kept.
            secondoPerTreno.put(e.treno, e.ora);
        }
        for (int i = 0; i + 1 < ordinati.size(); i++) {
            // Example for DA: train 1 departs at 100 s and train 2 departs at 250 s and arrives at
            // 200 s, giving 200 - 100 = 100 s. A next train with no second event, or one earlier
            // than the leader's first event, adds nothing.
            Integer secondo = secondoPerTreno.get(ordinati.get(i + 1).treno);
            if (secondo != null && secondo >= ordinati.get(i).ora) {
                headways.add(secondo - ordinati.get(i).ora);
            }
        }
    }
}
