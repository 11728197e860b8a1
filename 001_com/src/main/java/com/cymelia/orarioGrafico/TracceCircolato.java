/*
 * Static helpers that build per-arc delay records for a set of trains and days, then reduce them
 * to statistics. One public getCircolatiArco reads cell start and end values from the headway
 * calculator's grids. The other loads per-location differences from the database, fills gaps by
 * interpolating over scheduled run times, and pairs consecutive locations into arcs.
 * statisticheBase groups arc records by train and passage into DatoStatisticaTraccia accumulators.
 * statisticheMedia, statisticheMediana and calcolaBarre turn those accumulators into averages,
 * medians or delay bands, keeping the same train and passage keys.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.localita.StationStop;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.circulation.Cell2;
import com.cymelia.fondamentali.circulation.Grid;
import com.cymelia.fondamentali.circulation.HeadwayCalculator;
import com.cymelia.fondamentali.circulation.RailGraph;
import com.cymelia.fondamentali.circulation.Row2;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.ritardisecondari.LettoreRitardiSecondari;
import com.cymelia.ritardisecondari.RitardoSecondario;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class TracceCircolato {

    /**
     * Reads grids only for stops whose location occurs in trenigiornate and only for the requested
     * days. A cell's start goes to the exit side of the arc entering the stop, stored at passage -
     * 1, and its end goes to the entry side of the arc leaving it. When the arc leaving passage 3
     * and the arc entering passage 4 share an id, say 7, both values land in one record keyed by
     * train, arc 7 and day. Any exception makes the method return null rather than a list, after
     * printing only the message.
     */
    public static List<ElementoPercorsoArcoRelativo> getCircolatiArco(
            MainWindowController controller,
            InterfacciaOrario tb,
            SeparationTimes separationTimes,
            RailGraph railGraph,
            HeadwayCalculator headwayCalculator,
            TreeSet<StationStop> trenigiornate,
            List<DatiCorridoioArco> diagrammiSovrapposti,
            int maxDigits,
            Set<Integer> elencoGiornate,
            DBConnector dBConnector) {

        // The sets remove duplicates when a train stops at several stations; the location set
        // later filters the route stops.
        Set<TrenoRiferimento> elencoTreni
                = new HashSet<>();
        Set<Integer> elencoIdLocalita = new HashSet<>();
        for (StationStop trenoGiornata : trenigiornate) {
            elencoTreni.add(trenoGiornata.train);
            elencoIdLocalita.add(trenoGiornata.station);
        }

        // treno - arco - giornata
        Map<TrenoRiferimento, Map<Integer, Map<Integer, ElementoPercorsoArcoRelativo>>> mappasovrapposta
                = new HashMap<>();
        // Stays empty if no record is produced, and is replaced by a LinkedList after a successful
        // run.
        List<ElementoPercorsoArcoRelativo> circolatiArco = new ArrayList<>();

        try {

            // Called once with the complete train, day and location sets, before any grid is read
            // below.
            headwayCalculator.applyUpdate(elencoTreni, elencoGiornate, elencoIdLocalita);

            for (TrenoRiferimento idTreno : elencoTreni) {

                Grid g = headwayCalculator.getTrainSchedule(idTreno);
                // A train without a grid contributes no records.
                if (g == null) {
                    continue;
                }

                List<DatiPercorsoLocalita> percorso = separationTimes.getStops(idTreno);

                for (DatiPercorsoLocalita dpl : percorso) {

                    if (!elencoIdLocalita.contains(dpl.idLocalita)) {
                        continue;
                    }

                    for (Integer giornata : elencoGiornate) {

                        // The day number selects the grid row; a day missing from the grid is
                        // skipped for this stop.
                        Row2 riga = g.getRow(giornata);
                        if (riga == null) {
                            continue;
                        }
                        int passaggio = dpl.passaggio;
                        Cell2 cella = riga.getCell(passaggio);
                        Integer oraArrivoDiff = null;
                        Integer oraPartenzaDiff = null;
                        // A missing cell leaves both values null, so neither branch below adds
                        // anything for this day.
                        if (cella != null) {
                            oraArrivoDiff = cella.getStart();
                            oraPartenzaDiff = cella.getEnd();
                        }

                        Integer idArcoEntranza = separationTimes.findArcAtPassage(idTreno, passaggio);
                        Integer idArcoUscita = separationTimes.findArcIdAtPassage(idTreno, passaggio);

                        if (idArcoEntranza != null
                                && oraArrivoDiff != null) {
                            
                            // maxDigits is an exclusive limit: with maxDigits 100, a value of 99
                            // is recorded and 100 is skipped.
                            if (oraArrivoDiff < maxDigits) {
                                aggiungiRitardo(idTreno, idArcoEntranza, passaggio - 1, giornata,
                                        oraArrivoDiff, false, mappasovrapposta);
                            }

                        }
                        if (idArcoUscita != null
                                && oraPartenzaDiff != null) {
                            
                            if (oraPartenzaDiff < maxDigits) {
                                aggiungiRitardo(idTreno, idArcoUscita, passaggio, giornata,
                                        oraPartenzaDiff, true, mappasovrapposta);
                            }

                        }
                    }
                }
            }

            // Flattens train, arc and day in HashMap iteration order, so the list has no defined
            // sort.
            circolatiArco = new LinkedList<>();
            for (TrenoRiferimento idTreno : mappasovrapposta.keySet()) {
                for (Integer idArco : mappasovrapposta.get(idTreno).keySet()) {
                    for (Integer numGiornata : mappasovrapposta.get(idTreno).get(idArco).keySet()) {

                        circolatiArco.add(mappasovrapposta.get(idTreno).get(idArco).get(numGiornata));

                    }
                }
            }

        } catch (Exception ex) {

            // Callers must handle a null result, which marks a failure rather than an empty
            // answer.
            circolatiArco = null;
            System.err.println(ex.getMessage());

        }

        return circolatiArco;

    }

    /**
     * Keeps only the days in giornate, even when the reader returns others, and a train with no
     * kept day is absent instead of mapping to an empty map. The result holds the reader's own Set
     * instances.
     */
    static Map<TrenoRiferimento, Map<Integer, Set<RitardoSecondario>>> getRitardiSecondari(LettoreRitardiSecondari lettoreRitardiSecondari, Set<StationStop> stops, Set<Integer> giornate) {
        Set<TrenoRiferimento> trains = new HashSet<>();
        for (StationStop dg : stops) {
            trains.add(dg.train);
        }

        Map<TrenoRiferimento, Map<Integer, Set<RitardoSecondario>>> original
                = lettoreRitardiSecondari.getRitardiSecondari(trains, giornate);
        Map<TrenoRiferimento, Map<Integer, Set<RitardoSecondario>>> result = new HashMap<>();
        for (TrenoRiferimento treno : original.keySet()) {
            Map<Integer, Set<RitardoSecondario>> mapGiornate = original.get(treno);
            for (int numGiornata : mapGiornate.keySet()) {
                if (!giornate.contains(numGiornata)) {
                    continue;
                }
                if (!result.containsKey(treno)) {
                    result.put(treno, new HashMap<Integer, Set<RitardoSecondario>>());
                }
                result.get(treno).put(numGiornata, mapGiornate.get(numGiornata));
            }
        }
        return result;
    }

    /**
     * Creates the train, arc and day levels on demand, then sets one side of the single record for
     * that key. The record's passage is fixed by whichever call creates it; a later call with the
     * same key only overwrites the side it targets.
     */
    private static void aggiungiRitardo(
            TrenoRiferimento idTreno, int idArco, int passaggio,
            int giornata, Integer deltaMinutie,
            boolean partenza,
            Map<TrenoRiferimento, Map<Integer, Map<Integer, ElementoPercorsoArcoRelativo>>> result) {
        if (!result.containsKey(idTreno)) {
            result.put(idTreno, new HashMap<Integer, Map<Integer, ElementoPercorsoArcoRelativo>>());
        }
        if (!result.get(idTreno).containsKey(idArco)) {
            result.get(idTreno).put(idArco, new HashMap<Integer, ElementoPercorsoArcoRelativo>());
        }
        if (!result.get(idTreno).get(idArco).containsKey(giornata)) {
            result.get(idTreno).get(idArco).put(giornata,
                    new ElementoPercorsoArcoRelativo(idTreno, idArco, passaggio, giornata));
        }
        // la partenza dalla località corrisponde all'ingresso nell'arco
        if (partenza) {
            result.get(idTreno).get(idArco).get(giornata).differenzaIngresso = deltaMinutie;
        } else {
            result.get(idTreno).get(idArco).get(giornata).differenzaUscita = deltaMinutie;
        }
    }

    /**
     * Loads per-location differences for the distinct trains and the given days, fills gaps, pairs
     * locations into arcs, then drops records whose exit difference is at or above maxDigits.
     * Records with a null exit difference are kept. Exceptions propagate to the caller here.
     */
    public static LinkedList<ElementoPercorsoArcoRelativo> getCircolatiArco(InterfacciaOrario tb,
            TreeSet<StationStop> trenigiornate, List<DatiCorridoioArco> diagrammiSovrapposti,
            int maxDigits, Set<Integer> elencoGiornate, DBConnector dBConnector) {

        Set<TrenoRiferimento> elencoTreni
                = new HashSet<>();
        for (StationStop trenoGiornata : trenigiornate) {
            elencoTreni.add(trenoGiornata.train);
        }

        Map<TrenoRiferimento, Map<Integer, List<ElementoPercorsoLocalitaRelativo>>> dettagliTreni = dBConnector.mapCircolatoTreni(elencoTreni, elencoGiornate);

        // riempiBuchi rewrites dettagliTreni in place, so it has to run before the pairing step
        // reads the map.
        riempiBuchi(tb, dettagliTreni);

        LinkedList<ElementoPercorsoArcoRelativo> arrivi = getCircolatiArco(tb, dettagliTreni);
        // An explicit iterator lets records be removed during traversal without a
        // ConcurrentModificationException.
        Iterator<ElementoPercorsoArcoRelativo> iterator = arrivi.iterator();
        while (iterator.hasNext()) {
            ElementoPercorsoArcoRelativo dato = iterator.next();
            if (dato.differenzaUscita != null && dato.differenzaUscita >= maxDigits) {
                iterator.remove();
            }
        }

        return arrivi;

    }

    /**
     * Keys are train and passage, so records for the same train and passage on different days feed
     * one accumulator; its arc id is taken from the first record seen. Three days of train T at
     * passage 3 give one DatoStatisticaTraccia with three appended records.
     */
    public static Map<TrenoRiferimento, Map<Integer, DatoStatisticaTraccia>> statisticheBase(Collection<ElementoPercorsoArcoRelativo> elementi) {
        Map<TrenoRiferimento, Map<Integer, DatoStatisticaTraccia>> segmenti = new HashMap<>();
        for (ElementoPercorsoArcoRelativo elemento : elementi) {
            Map<Integer, DatoStatisticaTraccia> mappagiornate = segmenti.computeIfAbsent(elemento.idTreno, key -> new HashMap<>());
            DatoStatisticaTraccia dato = mappagiornate.computeIfAbsent(elemento.passaggio,
                    key -> new DatoStatisticaTraccia(elemento.idTreno, elemento.idArco, elemento.passaggio));

            dato.append(elemento);

        }
        return segmenti;
    }

    /**
     * Swaps each accumulator for its getAverage result. Collectors.toMap throws
     * NullPointerException if any average is null.
     */
    public static Map<TrenoRiferimento, Map<Integer, ElementoPercorsoArcoRelativo>> statisticheMedia(
            Map<TrenoRiferimento, Map<Integer, DatoStatisticaTraccia>> circolato, Color defaultColor) {
        return circolato
                .entrySet()
                .stream()
                .collect(Collectors.toMap(
                        Entry::getKey,
                        e -> e.getValue().entrySet().stream().collect(Collectors.toMap(
                                k -> k.getKey(),
                                v -> v.getValue().getAverage()
                        ))));
    }

    /**
     * Same shape as statisticheMedia, using getMedian for each accumulator.
     */
    public static Map<TrenoRiferimento, Map<Integer, ElementoPercorsoArcoRelativo>> statisticheMediana(
            Map<TrenoRiferimento, Map<Integer, DatoStatisticaTraccia>> circolato, Color defaultColor) {
        return circolato
                .entrySet()
                .stream()
                .collect(Collectors.toMap(
                        Entry::getKey,
                        e -> e.getValue().entrySet().stream().collect(Collectors.toMap(
                                k -> k.getKey(),
                                v -> v.getValue().getMedian()
                        ))));
    }

    /**
     * An empty range array returns an empty map without reading circolato; otherwise each
     * accumulator is turned into its delay bands with the given colours.
     */
    public static Map<TrenoRiferimento, Map<Integer, Set<FasciaRitardo>>> calcolaBarre(
            Map<TrenoRiferimento, Map<Integer, DatoStatisticaTraccia>> circolato,
            int[][] range, Color defaultColor, Color alternateColor) {
        // Only the outer length is checked; the inner arrays go unchecked to getFasceRitardo.
        if (range.length < 1) {
            return new HashMap<>();
        }
        return circolato
                .entrySet()
                .stream()
                .collect(Collectors.toMap(
                        Entry::getKey,
                        e -> e.getValue().entrySet().stream().collect(Collectors.toMap(
                                k -> k.getKey(),
                                v -> v.getValue().getFasceRitardo(range, defaultColor, alternateColor)
                        ))));
    }

    /**
     * For each train, regroups records by day into maps sorted by progressivo. It adds an empty
     * record for every progressivo from 1 to the route length that is missing, then interpolates
     * runs of empty records. Finally it rebuilds the train's map in place, keyed by progressivo,
     * with one record per day in each list.
     */
    private static void riempiBuchi(InterfacciaOrario tb,
            Map<TrenoRiferimento, Map<Integer, List<ElementoPercorsoLocalitaRelativo>>> dettagliTreni) {
        for (Entry<TrenoRiferimento, Map<Integer, List<ElementoPercorsoLocalitaRelativo>>> entryTreno : dettagliTreni.entrySet()) {
            TrenoRiferimento idTreno = entryTreno.getKey();
            Map<Integer, List<ElementoPercorsoLocalitaRelativo>> mappalocalita = entryTreno.getValue();
            Map<Integer, TreeMap<Integer, ElementoPercorsoLocalitaRelativo>> mappagiornate = new HashMap<>();
            for (List<ElementoPercorsoLocalitaRelativo> localita : mappalocalita.values()) {
                for (ElementoPercorsoLocalitaRelativo elementoPercorsoLocalita : localita) {

                    if (!mappagiornate.containsKey(elementoPercorsoLocalita.giornata)) {
                        mappagiornate.put(elementoPercorsoLocalita.giornata, new TreeMap<>());
                    }
                    // A later record with the same day and progressivo replaces an earlier one.
                    mappagiornate.get(elementoPercorsoLocalita.giornata).put(elementoPercorsoLocalita.progressivo, elementoPercorsoLocalita);
                }
            }
            LinkedList<DatiPercorsoLocalita> percorsotreno = tb.getTreni().getPercorsoTreno(idTreno);
            for (Entry<Integer, TreeMap<Integer, ElementoPercorsoLocalitaRelativo>> entryprogressivi : mappagiornate.entrySet()) {
                int giornata = entryprogressivi.getKey();
                TreeMap<Integer, ElementoPercorsoLocalitaRelativo> progressivi = entryprogressivi.getValue();
                // Progressives are 1-based, so progressivo i matches route entry i - 1.
                for (int i = 1; i <= percorsotreno.size(); i++) {
                    if (!progressivi.containsKey(i)) {
                        ElementoPercorsoLocalitaRelativo el = new ElementoPercorsoLocalitaRelativo();
                        el.giornata = giornata;
                        el.idTreno = idTreno;
                        el.progressivo = i;
                        progressivi.put(i, el);
                    }
                }

                // ultimoTempo holds the last known departure-side difference, and traLoScambio
                // queues the empty records that follow it. Empty records before the first known
                // time are never queued and stay empty. Example: progressivo 1 has exit 2, 2 and 3
                // are empty, and 4 has entry 8; then 2 and 3 are queued and get interpolated
                // between 2 and 8 when 4 is reached.
                Integer ultimoTempo = null;
                LinkedList<ElementoPercorsoLocalitaRelativo> traLoScambio = new LinkedList<>();
                for (ElementoPercorsoLocalitaRelativo elemento : progressivi.values()) {

                    // lt prefers the entry difference and dt prefers the exit difference; each
                    // falls back to the other when its own is null.
                    Integer lt = elemento.differenzaIngresso == null
                            ? elemento.differenzaUscita
                            : elemento.differenzaIngresso;

                    Integer dt = elemento.differenzaUscita == null
                            ? elemento.differenzaIngresso
                            : elemento.differenzaUscita;

                    if (lt != null) {
                        // A known time is needed after the gap, so a run of empty records at the
                        // end of the route stays unfilled.
                        if (ultimoTempo != null && !traLoScambio.isEmpty()) {
                            interpola(percorsotreno, traLoScambio, ultimoTempo, lt);

                            traLoScambio = new LinkedList<>();
                        }
                    } else {
                        if (ultimoTempo != null) {
                            traLoScambio.addLast(elemento);
                        }
                    }

                    if (dt != null) {
                        ultimoTempo = dt;
                    }

                }

            }

            // The caller's map is cleared and refilled rather than replaced, so the caller sees
            // the filled data through its own reference.
            mappalocalita.clear();

            for (TreeMap<Integer, ElementoPercorsoLocalitaRelativo> data : mappagiornate.values()) {
                for (Entry<Integer, ElementoPercorsoLocalitaRelativo> entry : data.entrySet()) {
                    int progressivo = entry.getKey();
                    ElementoPercorsoLocalitaRelativo e = entry.getValue();
                    if (!mappalocalita.containsKey(progressivo)) {
                        mappalocalita.put(progressivo, new LinkedList<>());
                    }
                    mappalocalita.get(progressivo).add(e);
                }
            }

        }
    }

    /**
     * Spreads the change from delayStart to delayEnd over the queued records in proportion to
     * cumulative scheduled run time. Each record's weight is the arrival at its stop minus the
     * departure from the previous stop. Example: start 2, end 8, queued runs of 10 and 5, and a
     * closing run of 15 give totale 30. The first record gets 2 + 6·10/30 = 4 and the second gets
     * 2 + 6·15/30 = 5. The int cast truncates toward zero.
     */
    private static void interpola(LinkedList<DatiPercorsoLocalita> percorsotreno, LinkedList<ElementoPercorsoLocalitaRelativo> traLoScambio, Integer delayStart, Integer delayEnd) {
        int totale = 0;
        float running = 0f;

        // definiamo il totale
        for (ElementoPercorsoLocalitaRelativo elemento : traLoScambio) {
            // A record whose progressivo equals the route length adds no weight here and receives
            // no value in the loop below.
            if (elemento.progressivo < percorsotreno.size()) {

                DatiPercorsoLocalita del = percorsotreno.get(elemento.progressivo - 2);
                DatiPercorsoLocalita nel = percorsotreno.get(elemento.progressivo - 1);

                totale += nel.oraArrivo - del.oraPartenza;
            }
        }
        // The run from the last queued stop to the stop with the end delay closes the total.
        if (traLoScambio.getLast().progressivo < percorsotreno.size()) {
            totale += percorsotreno.get(traLoScambio.getLast().progressivo).oraArrivo - percorsotreno.get(traLoScambio.getLast().progressivo - 1).oraPartenza;
        }

        // Clamping to 1 prevents division by zero when the run times sum to zero or less.
        if (totale < 1){
            totale = 1;
        }

        for (ElementoPercorsoLocalitaRelativo elemento : traLoScambio) {
            if (elemento.progressivo < percorsotreno.size()) {

                DatiPercorsoLocalita del = percorsotreno.get(elemento.progressivo - 2);
                DatiPercorsoLocalita nel = percorsotreno.get(elemento.progressivo - 1);

                running += nel.oraArrivo - del.oraPartenza;
                elemento.differenzaIngresso = delayStart + (int)((delayEnd - delayStart) * (running / totale));
                // An interpolated record passes straight through, so its entry and exit
                // differences are equal.
                elemento.differenzaUscita = elemento.differenzaIngresso;

            }
        }
       

    }

    /**
     * For each train and day, walks the records in progressivo order and makes one arc record for
     * each consecutive pair. The arc's entry side is the previous location's exit difference and
     * its exit side is the current location's entry difference. Its passage is the current
     * progressivo minus 1, and its arc id comes from route entry passage - 1. Example:
     * progressives 1, 2 and 3 give arcs at passages 1 and 2, read from route entries 0 and 1.
     */
    private static LinkedList<ElementoPercorsoArcoRelativo> getCircolatiArco(InterfacciaOrario tb,
            Map<TrenoRiferimento, Map<Integer, List<ElementoPercorsoLocalitaRelativo>>> dettagliTreni) {
        LinkedList<ElementoPercorsoArcoRelativo> arrivi = new LinkedList<>();
        for (Entry<TrenoRiferimento, Map<Integer, List<ElementoPercorsoLocalitaRelativo>>> entryTreno : dettagliTreni.entrySet()) {
            TrenoRiferimento idTreno = entryTreno.getKey();
            Map<Integer, List<ElementoPercorsoLocalitaRelativo>> mappalocalita = entryTreno.getValue();
            Map<Integer, TreeMap<Integer, ElementoPercorsoLocalitaRelativo>> mappagiornate = new HashMap<>();
            for (List<ElementoPercorsoLocalitaRelativo> localita : mappalocalita.values()) {
                for (ElementoPercorsoLocalitaRelativo elementoPercorsoLocalita : localita) {

                    if (!mappagiornate.containsKey(elementoPercorsoLocalita.giornata)) {
                        mappagiornate.put(elementoPercorsoLocalita.giornata, new TreeMap<>());
                    }
                    // The first record for a day and progressivo is kept, unlike riempiBuchi,
                    // where later ones overwrite it.
                    if (!mappagiornate.get(elementoPercorsoLocalita.giornata).containsKey(elementoPercorsoLocalita.progressivo)) {
                        mappagiornate.get(elementoPercorsoLocalita.giornata).put(elementoPercorsoLocalita.progressivo, elementoPercorsoLocalita);
                    }
                }
            }

            LinkedList<DatiPercorsoLocalita> percorsotreno = tb.getTreni().getPercorsoTreno(idTreno);
            for (TreeMap<Integer, ElementoPercorsoLocalitaRelativo> progressivi : mappagiornate.values()) {
                // Guards the unconditional next() below against NoSuchElementException.
                if (progressivi.isEmpty()) {
                    continue;
                }
                Iterator<ElementoPercorsoLocalitaRelativo> iterator = progressivi.values().iterator();
                // The first location supplies only the entry side of the first arc and gets no arc
                // of its own.
                Integer delayEntrata = iterator.next().differenzaUscita;
                while (iterator.hasNext()) {
                    ElementoPercorsoLocalitaRelativo deltaUscita = iterator.next();
                    ElementoPercorsoArcoRelativo arrivoArco = new ElementoPercorsoArcoRelativo(deltaUscita.giornata);
                    arrivoArco.differenzaIngresso = delayEntrata;
                    arrivoArco.differenzaUscita = deltaUscita.differenzaIngresso;
                    arrivoArco.idTreno = idTreno;
                    arrivoArco.passaggio = deltaUscita.progressivo - 1;
                    arrivoArco.idArco = percorsotreno.get(arrivoArco.passaggio - 1).datiPercorsoArco.idArco;
                    arrivi.add(arrivoArco);
                    delayEntrata = deltaUscita.differenzaUscita;
                    if (deltaUscita.progressivo == percorsotreno.size()) {
                    }

                }

            }

        }

        return arrivi;

    }

}
