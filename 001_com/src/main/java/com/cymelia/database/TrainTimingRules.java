package com.cymelia.database;

import com.impossibl.postgres.utils.guava.Preconditions;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.SegmentKey;
import com.cymelia.micro.distribuzioni.StationTrainsetPair;
import com.cymelia.micro.distribuzioni.StepUpValue;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTDSMinimo;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IntervalloTemporale;
import com.cymelia.strutture.TrenoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class TrainTimingRules {
    private TimetableEditor editor = null;

    protected TrainTimingRules(TimetableEditor editor) {
        super();

        this.editor = editor;
    }

    /**
     * Returns the stored live set, an empty new set for a known family with no passages, or null
     * when the family is unknown.
     */
    public Set<SegmentKey> getPassages(int familyId) {
        Set<SegmentKey> ts = editor.familyPassages.get(familyId);

        // Se non trovo passaggi ma la famiglia esiste, ritorno un contenitore vuoto
        if (ts == null && editor.trainFamilies.containsKey(familyId)) {
            return new HashSet<>();
        }

        return ts;
    }

    public void setPassages(int familyId, Set<SegmentKey> passages) {
        // Verifica correttezza parametri di input

        if (!editor.trainFamilies.containsKey(familyId)) {
            throw new IllegalArgumentException("Famiglia non riconosciuta");
        }

        // Each key is stamped with the owning family id before the set is stored. This changes the
        // caller's key objects, and the set itself is stored as the live value.
        for (SegmentKey key : passages) {
            key.startIndex = familyId;
        }

        // Sovrascrive valore attuale
        editor.familyPassages.put(familyId, passages);
    }

    public void removePassages(int familyId) {
        if (!editor.trainFamilies.containsKey(familyId)) {
            throw new IllegalArgumentException("Famiglia non riconosciuta");
        }

        editor.familyPassages.remove(familyId);
    }

    /**
     * The index is 1-based, so it must lie in 1..route size or the call throws. The return value
     * is null, not empty, when the family has no stored passages. Callers treat that null as a
     * delta of 0.
     */
    private Set<SegmentKey> getPassagesAt(int familyId, int index) {
        if (!editor.trainFamilies.containsKey(familyId)) {
            throw new IllegalArgumentException("Famiglia non riconosciuta");
        }

        // Cerco passaggio in elenco
        LinkedList<DatiFamigliaPercorsoLocalita> stations = editor.familyRoutes.get(familyId);
        if (index <= 0 || index > stations.size()) {
            throw new IllegalArgumentException("Passaggio errato");
        }

        Set<SegmentKey> passages = editor.familyPassages.get(familyId);
        if (passages == null) {
            return null;
        }

        Set<SegmentKey> keys = new HashSet<>();
        for (SegmentKey key : passages) {
            // Keys belong to a passage through their endIndex. startIndex holds the family id, as
            // set in setPassages.
            if (key.endIndex == index) {
                keys.add(key);
            }
        }

        return keys;
    }

    /**
     * Returns the difference of the order values of the two keys at this passage that carry the
     * given tag, one per direction. Because forward and reversed must differ, each key's direction
     * matches exactly one of them. For example, an order of 3 in the forward direction and 7 in
     * the reverse direction gives 4. The result is 0 when both flags are equal, when the family
     * has no passages, or when the tag is missing in either direction.
     */
    public int getTimeDelta(int familyId, int index, boolean forward, boolean reversed, Integer tag) {
        if (forward == reversed) {
            return 0;
        }

        Set<SegmentKey> keys = getPassagesAt(familyId, index);
        if (keys == null) {
            return 0;
        }

        // Cerco i sotto-segmenti con il tag indicato, e memorizzo i tempi dei due versi
        Integer timeForward = null;
        Integer timeBackward = null;

        for (SegmentKey key : keys) {
            if (!Objects.equals(tag, key.tag)) {
                continue;
            }

            // A tag that appears more than once in the same direction leaves the last key seen,
            // and set iteration order is not fixed.
            if (key.reversed == forward) {
                timeForward = key.order;
            }
            if (key.reversed == reversed) {
                timeBackward = key.order;
            }
        }

        // Se non ho trovato il tag in entrambi i versi di percorrenza, ritorno 0
        if (timeForward == null || timeBackward == null) {
            return 0;
        }

        // Altrimenti, ritorno la differenza tra i due valori
        return timeBackward - timeForward;
    }

    /**
     * Works the same way as getTimeDelta but takes the difference of the count fields. For
     * example, counts of 2 and 5 give 3, with the same cases returning 0.
     */
    public int getSecondaryTimeDelta(int familyId, int index, boolean forward, boolean reversed, Integer tag) {
        if (forward == reversed) {
            return 0;
        }

        Set<SegmentKey> keys = getPassagesAt(familyId, index);
        if (keys == null) {
            return 0;
        }

        // Cerco i sotto-segmenti con il tag indicato, e memorizzo i tempi dei due versi
        Integer timeForward = null;
        Integer timeBackward = null;

        for (SegmentKey key : keys) {
            if (key.reversed == forward) {
                if (Objects.equals(tag, key.tag)) {
                    timeForward = key.count;
                }
            }
            if (key.reversed == reversed) {
                if (Objects.equals(tag, key.tag)) {
                    timeBackward = key.count;
                }
            }
        }

        // Se non ho trovato il tag in entrambi i versi di percorrenza, ritorno 0
        if (timeForward == null || timeBackward == null) {
            return 0;
        }

        // Altrimenti, ritorno la differenza tra i due valori
        return timeBackward - timeForward;
    }

    /**
     * Compares two tags within a single direction instead of one tag across both directions. The
     * result is order of stationBackward minus order of stationForward, so tags at orders 4 and 9
     * give 5. Equal tags, including both null, give 0 without looking up the passage.
     */
    public int getTimeDeltaByStation(int familyId, int index, boolean reversed,
                                    Integer stationForward, Integer stationBackward) {
        // Se i due tag sono uguali, ritorno 0
        if (Objects.equals(stationForward, stationBackward)) {
            return 0;
        }

        // Cerco all'interno dei segmenti
        Set<SegmentKey> keys = getPassagesAt(familyId, index);
        if (keys == null) {
            return 0;
        }

        Integer timeForward = null;
        Integer timeBackward = null;

        for (SegmentKey key : keys) {
            if (key.reversed != reversed) {
                continue;
            }

            if (Objects.equals(stationForward, key.tag)) {
                timeForward = key.order;
            }
            if (Objects.equals(stationBackward, key.tag)) {
                timeBackward = key.order;
            }
        }

        if (timeForward == null || timeBackward == null) {
            return 0;
        }

        return timeBackward - timeForward;
    }

    /**
     * Works like getTimeDeltaByStation but on the count fields, with the same cases returning 0.
     */
    public int getSecondaryTimeDeltaByStation(int familyId, int index, boolean reversed,
                                    Integer stationForward, Integer stationBackward) {
        // Se i due tag sono uguali, ritorno 0
        if (Objects.equals(stationForward, stationBackward)) {
            return 0;
        }

        // Cerco all'interno dei segmenti
        Set<SegmentKey> keys = getPassagesAt(familyId, index);
        if (keys == null) {
            return 0;
        }

        Integer timeForward = null;
        Integer timeBackward = null;

        for (SegmentKey key : keys) {
            if (key.reversed != reversed) {
                continue;
            }

            if (Objects.equals(stationForward, key.tag)) {
                timeForward = key.count;
            }
            if (Objects.equals(stationBackward, key.tag)) {
                timeBackward = key.count;
            }
        }

        if (timeForward == null || timeBackward == null) {
            return 0;
        }

        return timeBackward - timeForward;
    }

    public List<DatiTDSMinimo> getMinimumTds() {
        return editor.minimalTds;
    }

    /** The minimum dwell times under the names the windows use. */
    public List<DatiTDSMinimo> getTutti() { return getMinimumTds(); }
    public List<DatiTDSMinimo> getAll() { return getMinimumTds(); }
    public List<DatiTDSMinimo> getList() { return getMinimumTds(); }
    public List<DatiTDSMinimo> getDatiTDSMinimi() { return getMinimumTds(); }
    public void salva(DatiTDSMinimo ott) { putMinimumTds(ott); }
    public void aggiungiTDSMinimo(DatiTDSMinimo ott) { putMinimumTds(ott); }
    public void rimuovi(DatiTDSMinimo ott) { removeMinimumTds(ott); }

    /**
     * Entries are matched by category and load factor. A match is updated in place, otherwise the
     * new object is appended. Either way the schedule is marked changed and recomputed.
     */
    public void putMinimumTds(DatiTDSMinimo ott) {
        // Cerco TdS minimo
        for (DatiTDSMinimo o : editor.minimalTds) {
            if (!Objects.equals(o.getCategoriaTreno(), ott.getCategoriaTreno()) ||
                    !Objects.equals(o.getStationLoadFactor(), ott.getStationLoadFactor())) {
                continue;
            }

            // Memorizzo campi nuovi
            o.deltaTDSGiro = ott.deltaTDSGiro;
            o.tdsMinimoPunta = ott.tdsMinimoPunta;
            o.tdsMinimoMorbida = ott.tdsMinimoMorbida;
            o.tdsPianificato = ott.tdsPianificato;

            editor.minimalTdsChanged = true;
            editor.queueRefresh(null, null, null, null, null, null);
            return;
        }

        // Se non trovato, aggiungo un oggetto
        editor.minimalTds.add(ott);
        editor.minimalTdsChanged = true;
        editor.queueRefresh(null, null, null, null, null, null);
    }

    /**
     * Removes every entry matching the category and load factor. The recompute also runs when
     * minimalTdsChanged was already set before this call.
     */
    public void removeMinimumTds(DatiTDSMinimo ott) {
        Iterator<DatiTDSMinimo> ottIter = editor.minimalTds.iterator();
        while (ottIter.hasNext()) {
            // Cerco TdS minimo
            DatiTDSMinimo o = ottIter.next();
            if (Objects.equals(o.getCategoriaTreno(), ott.getCategoriaTreno()) &&
                    Objects.equals(o.getStationLoadFactor(), ott.getStationLoadFactor())) {
                // Rimuovo record
                ottIter.remove();
                editor.minimalTdsChanged = true;
            }
        }

        if (editor.minimalTdsChanged) {
            editor.queueRefresh(null, null, null, null, null, null);
        }
    }

    /**
     * Looks up the minimum-TdS entry for the load factor of the station. With no category, the
     * entry with the highest peak time wins. Because the comparison is strict, the first entry
     * wins on a tie. With a category, the last matching entry in the list wins.
     */
    public Integer getPlannedTurnaround(IDatiComposizione composizione, int stationId, IDatiCategoriaTreno categoriaTreno,
                                        boolean isStop, boolean tdsGiro, boolean busyTrain) {
        IDatiStationLoadFactor stationLoadFactor = editor.localities.get(stationId).getStationLoadFactor();
        DatiTDSMinimo ott = null;

        if (categoriaTreno == null) {
            // Senza categoria, prendo la TdS con il tempo di punta più alto per il LF indicato
            int margine = Integer.MIN_VALUE;
            for (DatiTDSMinimo t : editor.minimalTds) {
                if (t.tdsMinimoPunta <= margine || !Objects.equals(t.getStationLoadFactor(), stationLoadFactor)) {
                    continue;
                }
                margine = t.tdsMinimoPunta;
                ott = t;
            }
        } else {
            // Cerco la TdS minima per la categoria e il LF indicati
            for (DatiTDSMinimo t : editor.minimalTds) {
                if (Objects.equals(t.getCategoriaTreno(), categoriaTreno) &&
                        Objects.equals(t.getStationLoadFactor(), stationLoadFactor)) {
                    ott = t;
                }
            }
        }

        // Se non trovato, ritorno null salvo che in caso di sosta
        if (ott == null && !isStop) {
            return null;
        }

        // A reversal stop does not need a TdS entry. It uses the composition's minimum reversal
        // time, and the delta is 0 when no entry exists. It returns null when the composition or
        // its reversal time is missing.
        if (isStop) {
            // Uso il tempo minimo di inversione della composizione
            int delta = ott == null ? 0 : ott.deltaTDSGiro;
            if (composizione != null && composizione.getTempoMinimoDiInversione() != null) {
                if (tdsGiro) {
                    // Se richiesto, aggiungo il delta di giro
                    return Math.max(composizione.getTempoMinimoDiInversione() + delta, 0);
                } else {
                    return composizione.getTempoMinimoDiInversione();
                }
            } else {
                return null;
            }
        } else {
            // Busy trains always use the peak time. Otherwise the off-peak time is used, falling
            // back to peak when off-peak is unset.
            int timeToUse = busyTrain ? ott.tdsMinimoPunta : ott.tdsMinimoMorbida != null ?
                    ott.tdsMinimoMorbida : ott.tdsMinimoPunta;

            // Se richiesto, aggiungo il delta di giro
            if (tdsGiro) {
                return Math.max(ott.deltaTDSGiro + timeToUse, 0);
            } else {
                return timeToUse;
            }
        }
    }

    /**
     * The index is the 1-based passage on the route. The route entry and the composition are both
     * read at index - 1. The turnaround delta is never added here.
     */
    public Integer getTurnaroundAt(TrenoRiferimento ref, int index) {
        // Ottengo tipo di treno e lista del percorso
        Integer typeId = editor.getTrainEditor().getCategoriaTreno(ref);
        IDatiCategoriaTreno trainType = null;
        if (typeId != null) {
            trainType = editor.getTrainDataAccess().getTrainCategories().get(typeId);
        }
        LinkedList<DatiPercorsoLocalita> route = editor.getTrainEditor().getPercorsoTreno(ref);
        IDatiCambioComposizioneTreno cct = editor.getTrainEditor().getComposizioneTreno(ref, index - 1);
        DatiPercorsoLocalita stop = route.get(index - 1);

        boolean isStop = false;
        boolean busyTrain = false;

        // Controllo arrivo dalla fermata precedente
        if (index >= 2) {
            DatiPercorsoLocalita lastStop = route.get(index - 2);

            // Controllo se tra i due archi c'è inversione nella stazione
            if (stop.datiPercorsoArco != null) {
                Boolean stn = editor.getStationEditor().verificaBinario(
                        lastStop.datiPercorsoArco.idArco,
                        stop.datiPercorsoArco.idArco,
                        stop.idLocalita);
                isStop = stn != null && stn;
            }

            // Controllo se il tratto in arrivo cade in un intervallo di punta
            busyTrain = overlapsInterval(trainType,
                    lastStop.datiPercorsoArco.idArco,
                    lastStop.oraPartenza,
                    stop.oraArrivo);
        }

        // Se la fermata non è l'ultima, controllo anche il tratto in partenza
        if (stop.passaggio < route.size() && !busyTrain) {
            DatiPercorsoLocalita nextStop = route.get(index);

            busyTrain = overlapsInterval(trainType,
                    stop.datiPercorsoArco.idArco,
                    stop.oraPartenza,
                    nextStop.oraArrivo);
        }

        // Ottengo tempo richiesto
        return getPlannedTurnaround(cct.getComposizione(), stop.idLocalita, trainType, isStop, false, busyTrain);
    }

    /**
     * Returns the largest required time among the trains of the connection, ignoring null results.
     * It returns null when no train yields a time.
     */
    public Integer hasConnectionLink(DatiTrenoCorrispondente ctl, int defaultTime,
                                     Map<StationTrainsetPair, StepUpValue> stepUpValues) {
        // Cerco primo arrivo e ultima partenza
        Integer tmInBound = null;
        Integer tmInBoundLast = null;
        for (TrenoPassaggioCorrispondenza t : ctl.getTreniPassaggiCorrispondenze()) {
            if (t.getInArrivo().isInArrivo()) {
                int time = editor.getTrainEditor().getPercorsoTreno(t.getIDTreno())
                        .get(t.getPassaggio() - 1).oraArrivo;

                if (tmInBound == null || time < tmInBound) {
                    tmInBound = time;
                }
            } else {
                int time = editor.getTrainEditor().getPercorsoTreno(t.getIDTreno())
                        .get(t.getPassaggio() - 1).oraPartenza;

                if (tmInBoundLast == null || time > tmInBoundLast) {
                    tmInBoundLast = time;
                }
            }
        }

        Integer firstArrival = tmInBound;
        Integer lastDeparture = tmInBoundLast;

        // Controllo se nella stazione c'è inversione
        boolean isConnected = isConnectedStations(ctl);

        Optional<Integer> opt = ctl.getTreniPassaggiCorrispondenze().stream().map(trainLink -> {
            TrenoPassaggio p = trainLink.getTrenoPassaggio();
            IDatiComposizione comp = editor.getTrainEditor().getComposizioneTreno(p.getIDTreno(),
                    p.getPassaggio() - 1).getComposizione();
            Integer idType = editor.getTrainEditor().getCategoriaTreno(p.getIDTreno());
            IDatiCategoriaTreno trainType = editor.getTrainDataAccess().getTrainCategories().get(idType);

            // Controllo arco di arrivo e (eventualmente) di partenza
            boolean busyTrain = false;
            // Arriving trains check the segment from passage - 2 to passage - 1. Departing trains
            // check the segment from passage - 1 to passage. ENTRAMBI checks both, and either one
            // being busy marks the train as busy.
            if (trainLink.getInArrivo() == TrenoPassaggioCorrispondenza.Stato.IN_ARRIVO ||
                    trainLink.getInArrivo() == TrenoPassaggioCorrispondenza.Stato.ENTRAMBI) {
                DatiPercorsoLocalita lastStop = editor.getTrainEditor().getPercorsoTreno(p.getIDTreno())
                        .get(p.getPassaggio() - 2);
                DatiPercorsoLocalita stop = editor.getTrainEditor().getPercorsoTreno(p.getIDTreno())
                        .get(p.getPassaggio() - 1);

                busyTrain |= editor.getTimingRules().overlapsInterval(trainType,
                        lastStop.datiPercorsoArco.idArco,
                        lastStop.oraPartenza,
                        stop.oraArrivo);
            }
            if (trainLink.getInArrivo() == TrenoPassaggioCorrispondenza.Stato.IN_PARTENZA ||
                    trainLink.getInArrivo() == TrenoPassaggioCorrispondenza.Stato.ENTRAMBI) {
                DatiPercorsoLocalita lastStop = editor.getTrainEditor().getPercorsoTreno(p.getIDTreno())
                        .get(p.getPassaggio() - 1);
                DatiPercorsoLocalita stop = editor.getTrainEditor().getPercorsoTreno(p.getIDTreno())
                        .get(p.getPassaggio());

                busyTrain |= editor.getTimingRules().overlapsInterval(trainType,
                        lastStop.datiPercorsoArco.idArco,
                        lastStop.oraPartenza,
                        stop.oraArrivo);
            }

            // Ottengo il tempo minimo per la stazione nella composizione data
            Integer res = editor.getTimingRules().getPlannedTurnaround(comp, ctl.idLocalita, trainType,
                    isConnected, true, busyTrain);

            // Se non trovato e c'è inversione, uso il valore di default
            if (res == null && isConnected) {
                res = defaultTime;
            }

            // Applico l'eventuale valore specifico per stazione e composizione
            if (isConnected) {
                StationTrainsetPair pair = new StationTrainsetPair(ctl.idLocalita, comp);

                if (stepUpValues != null && stepUpValues.containsKey(pair)) {
                    StepUpValue value = stepUpValues.get(pair);
                    // A step-up value without a threshold always replaces the time. Otherwise it
                    // applies only when the span fits. For example, a first arrival at 600 and a
                    // last departure at 640 give 40, which is accepted when the threshold is 40 or
                    // more.
                    if (!value.hasThreshold() || lastDeparture - firstArrival <= value.getThreshold()) {
                        res = value.getTime();
                    }
                }
            }

            return res;
        }).filter(Objects::nonNull).collect(Collectors.maxBy(Comparator.naturalOrder()));

        return opt.orElse(null);
    }

    /**
     * Reports true if any pair of an arriving arc and a departing arc reverses at the exchange
     * station. It is false when either set is empty.
     */
    public boolean isConnectedStations(DatiTrenoCorrispondente ctl) {
        // Salvo stazione di scambio
        int linkNode = ctl.idLocalita;

        // Memorizzo gli archi con cui si arriva alla stazione e con cui si riparte
        Set<Integer> setArcTo = new HashSet<>(); // Archi di arrivo
        Set<Integer> setArcFrom = new HashSet<>(); // Archi di partenza
        for (TrenoPassaggioCorrispondenza t : ctl.idTreniInArrivo) {
            // The arriving arc is read from the stop before the exchange, at passage - 2. The
            // departing arc is read from the exchange stop itself, at passage - 1.
            int aLinkNodePassageTo = t.getPassaggio() - 1 - 1;
            DatiPercorsoLocalita idLinkNodeStopTo = editor.getTrainEditor().getPercorsoTreno(t.getIDTreno()).get(aLinkNodePassageTo);
            setArcTo.add(idLinkNodeStopTo.datiPercorsoArco.idArco);
        }
        for (TrenoPassaggioCorrispondenza t : ctl.idTreniInPartenza) {
            int aLinkNodePassageFrom = t.getPassaggio() - 1 - 0;
            DatiPercorsoLocalita idLinkNodeStopFrom = editor.getTrainEditor().getPercorsoTreno(t.getIDTreno()).get(aLinkNodePassageFrom);
            setArcFrom.add(idLinkNodeStopFrom.datiPercorsoArco.idArco);
        }

        boolean isConnected = false;
        for (Integer from : setArcFrom) {
            for (Integer to : setArcTo) {
                isConnected |= areArcsConnected(linkNode, to, from);
            }
        }

        return isConnected;
    }

    /**
     * Two arcs count as connected when the arriving arc's origin equals the departing arc's
     * destination, meaning the train goes back the way it came. Otherwise the station reversal
     * lookup decides, and null counts as false. A null arc is never connected.
     */
    private boolean areArcsConnected(int linkNode, Integer arcTo, Integer arcFrom) {
        if (arcTo == null || arcFrom == null) {
            return false;
        }

        // Se l'arco di partenza arriva dove parte l'arco di arrivo, il treno torna indietro
        int idLinkNodeSrc = editor.getStationEditor().getArchi().get(arcTo).idLocalitaProvenienza;
        int idLinkNodeDest = editor.getStationEditor().getArchi().get(arcFrom).idLocalitaDestinazione;
        if (idLinkNodeSrc == idLinkNodeDest) {
            return true;
        }

        // Altrimenti controllo l'inversione nella stazione
        return Boolean.TRUE.equals(editor.getStationEditor().verificaBinario(arcTo, arcFrom, linkNode));
    }

    /**
     * Unlike getPlannedTurnaround, this requires a matching entry even for a reversal stop and
     * returns null without one. For a non-stop it uses the planned time. The last matching entry
     * wins.
     */
    public Integer getMinimumTurnaround(IDatiComposizione composizione, int stationId, IDatiCategoriaTreno categoriaTreno,
                                        boolean isStop, boolean tdsGiro) {
        IDatiStationLoadFactor stationLoadFactor = editor.localities.get(stationId).getStationLoadFactor();
        DatiTDSMinimo ott = null;
        // Cerco la TdS minima per la categoria e il LF indicati
        for (DatiTDSMinimo t : editor.minimalTds) {
            if (Objects.equals(t.getCategoriaTreno(), categoriaTreno) &&
                    Objects.equals(t.getStationLoadFactor(), stationLoadFactor)) {
                ott = t;
            }
        }

        // Se non trovato, ritorno null
        if (ott == null) {
            return null;
        }

        if (isStop) {
            if (composizione != null && composizione.getTempoMinimoDiInversione() != null) {
                if (tdsGiro) {
                    // Se richiesto, aggiungo il delta di giro
                    return Math.max(composizione.getTempoMinimoDiInversione() + ott.deltaTDSGiro, 0);
                } else {
                    return composizione.getTempoMinimoDiInversione();
                }
            } else {
                return null;
            }
        } else {
            // Uso il tempo pianificato, con l'eventuale delta di giro
            if (tdsGiro) {
                return Math.max(ott.deltaTDSGiro + ott.tdsPianificato, 0);
            } else {
                return ott.tdsPianificato;
            }
        }
    }

    /**
     * Returns the live peakHours map, so changes made through it affect the editor directly.
     */
    public Map<IDatiCategoriaTreno, Map<Integer, Set<IntervalloTemporale>>> getAllTimeIntervals() {
        return editor.peakHours;
    }

    public Set<IntervalloTemporale> getTimeIntervals(IDatiCategoriaTreno categoria, int stationId) {
        Map<Integer, Set<IntervalloTemporale>> temp = editor.peakHours.get(categoria);
        if (temp == null) {
            return null;
        }
        return temp.get(stationId);
    }

    public boolean isInTimeInterval(int categoryId, int stationId, int time) {
        IDatiCategoriaTreno typeId = editor.getTrainDataAccess().getTrainCategories().get(categoryId);
        return containsTime(typeId, stationId, time);
    }

    /** The peak-hour check under the names the windows use. */
    public boolean isOraDiPunta(int categoryId, int stationId, int time) { return isInTimeInterval(categoryId, stationId, time); }
    public boolean isPeak(int categoryId, int stationId, int time) { return isInTimeInterval(categoryId, stationId, time); }
    /** Off-peak (morbida) times apply where the time is outside every peak interval. */
    public boolean isMorbidaPossibile(int categoryId, int stationId, int time) { return !isInTimeInterval(categoryId, stationId, time); }
    public void aggiungiOraDiPunta(IDatiCategoriaTreno categoria, Integer stationId, Integer start, Integer end) { addTimeInterval(categoria, stationId, start, end); }

    /**
     * Besides checking the time, this creates empty entries in peakHours for an unseen category or
     * station.
     */
    public boolean containsTime(IDatiCategoriaTreno type, int stationId, int time) {
        Map<Integer, Set<IntervalloTemporale>> temp = editor.peakHours.get(type);
        if (temp == null) {
            temp = new HashMap<>();
            editor.peakHours.put(type, temp);
        }

        Set<IntervalloTemporale> times = temp.get(stationId);
        if (times == null) {
            times = new HashSet<>();
            temp.put(stationId, times);
        }

        // Controllo se l'orario cade in uno degli intervalli
        for (var x : times) {
            if (x.isIn(time)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Has the same side effect of creating empty entries in peakHours. The lookup key is whatever id
     * the caller passes.
     */
    public boolean overlapsInterval(IDatiCategoriaTreno type, int stationId, int start, int end) {
        Map<Integer, Set<IntervalloTemporale>> temp = editor.peakHours.get(type);
        if (temp == null) {
            temp = new HashMap<>();
            editor.peakHours.put(type, temp);
        }

        Set<IntervalloTemporale> times = temp.get(stationId);
        if (times == null) {
            times = new HashSet<>();
            temp.put(stationId, times);
        }

        // Controllo se c'è sovrapposizione con il nuovo intervallo
        for (var x : times) {
            if (x.intersects(start, end)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The same interval instance is added to both peakHours and addedPeakHours, and only
     * peakHoursChanged is set.
     */
    public void addTimeInterval(IDatiCategoriaTreno categoria, int stationId, int start, int end) {
        Preconditions.checkNotNull(categoria);

        Map<Integer, Set<IntervalloTemporale>> temp = editor.peakHours.get(categoria);
        if (temp == null) {
            temp = new HashMap<>();
            editor.peakHours.put(categoria, temp);
        }

        Set<IntervalloTemporale> times = temp.get(stationId);
        if (times == null) {
            times = new HashSet<>();
            temp.put(stationId, times);
        }

        // Nuovo intervallo
        var newInterval = new IntervalloTemporale(start, end);

        // Aggiorno mappa degli intervalli peakHours
        times.add(newInterval);

        // Aggiorno mappa degli intervalli addedPeakHours
        temp = editor.addedPeakHours.get(categoria);
        if (temp == null) {
            temp = new HashMap<>();
            editor.addedPeakHours.put(categoria, temp);
        }
        times = temp.get(stationId);
        if (times == null) {
            times = new HashSet<>();
            temp.put(stationId, times);
        }
        times.add(newInterval);

        // Segnalo la modifica
        editor.peakHoursChanged = true;
    }

    /**
     * The interval is recorded in removedPeakHours and removed from peakHours by matching start
     * and end. If peakHours has no map for the category, the method returns early and
     * peakHoursChanged stays unchanged.
     */
    public void addExclusionInterval(IDatiCategoriaTreno categoria, int stationId, int start, int end) {
        Preconditions.checkNotNull(categoria);

        // Aggiorno mappa degli intervalli removedPeakHours
        Map<Integer, Set<IntervalloTemporale>> temp = editor.removedPeakHours.get(categoria);
        if (temp == null) {
            temp = new HashMap<>();
            editor.removedPeakHours.put(categoria, temp);
        }

        Set<IntervalloTemporale> times = temp.get(stationId);
        if (times == null) {
            times = new HashSet<>();
            temp.put(stationId, times);
        }
        times.add(new IntervalloTemporale(start, end));

        // Aggiorno mappa degli intervalli peakHours
        temp = editor.peakHours.get(categoria);
        if (temp == null) {
            return;
        }
        times = temp.get(stationId);
        if (times != null) {
            times.removeIf(x -> x.inizio == start && x.fine == end);
        }

        // Segnalo la modifica
        editor.peakHoursChanged = true;
    }

    /**
     * Clears removedPeakHours and addedPeakHours only. peakHours keeps its intervals.
     */
    public void clearAllIntervals() {
        editor.removedPeakHours.clear();
        editor.addedPeakHours.clear();
    }
}
