package com.cymelia.core.bitmask;

import com.google.common.base.Preconditions;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;

/** Metodi di supporto all'integrazione dei percorsi. */
public class RoutePlanner {

    /** archi di rete raggruppati per id della località di destinazione */
    private Map<Integer, Set<DatiArco>> arcsByDestination;
    /** per ciascuna linea, località associata a ogni progressivo */
    private Map<Integer, Map<Integer, Integer>> progressiveToLocality;
    /** per ciascuna linea, progressivo di ciascuna località */
    private Map<Integer, Map<Integer, Integer>> progressiveByLocality;
    /** archi di rete percorsi con progressivo crescente, raggruppati per id linea e progressivo */
    private Map<Integer, TreeMap<Integer, DatiArco>> forwardArcsByLine;
    /** archi di rete percorsi con progressivo decrescente, raggruppati per id linea e progressivo */
    private Map<Integer, TreeMap<Integer, DatiArco>> backwardArcsByLine;
    /** id di ogni località con riferimento all'id della componente connessa di appartenenza */
    private Map<Integer, Integer> componentIds;
    /** interfaccia da utilizzare per gestire l'accesso all'orario */
    private final InterfacciaOrario timetable;
    /** per ciascun arco di rete, id dell'arco inverso */
    private HashMap<Integer, Integer> inverseArcIds;

    /**
     * Upper bound on the number of localities a candidate integration path may hold; candidates
     * reaching this size are not extended further.
     */
    private static final int DEFAULT_MAX_LOCALITIES = 15;
    /**
     * Once the set of candidates to extend grows past this size, the search gives up and returns
     * null instead of continuing.
     */
    private static final int DEFAULT_MAX_QUEUE_SIZE = 20000;
    /** numero massimo di località intermedie per tentativi di integrazione */
    private final int maxLocalities;
    private final int maxQueueSize;

    /**
     * Costruttore.
     *
     * @param timetable {@link InterfacciaOrario}
     */
    public RoutePlanner(InterfacciaOrario timetable) {
        this(timetable, DEFAULT_MAX_LOCALITIES, DEFAULT_MAX_QUEUE_SIZE);
    }

    /**
     * Costruttore.
     *
     * @param timetable {@link InterfacciaOrario}
     * @param maxLocalities numero massimo di località da inserire per generare una tratta alternativa di percorso
     */
    public RoutePlanner(InterfacciaOrario timetable, int maxLocalities) {
        this(timetable, maxLocalities, DEFAULT_MAX_QUEUE_SIZE);
    }

    /**
     * Costruttore.
     *
     * @param timetable {@link InterfacciaOrario}
     * @param maxLocalities numero massimo di località da inserire per generare una tratta alternativa di percorso
     * @param maxQueueSize capacità massima della coda per l'esecuzione dell'algoritmo di ricerca del percorso ottimale
     */
    public RoutePlanner(InterfacciaOrario timetable, int maxLocalities, int maxQueueSize) {
        // The indexes below are built once from the network read here, so later changes to the
        // network are not seen by this instance.
        this.timetable = Objects.requireNonNull(timetable);
        this.maxLocalities = maxLocalities;
        this.maxQueueSize = maxQueueSize;
        buildIndexes();
    }

    public static int defaultMaxLocalities() {
        return DEFAULT_MAX_LOCALITIES;
    }

    /**
     * Calcola il percorso minimo tra le località indicate utilizzando gli archi forniti come "grafo" del problema.
     *
     * @param di {@link InterfacciaOrario} (non utilizzata)
     * @param localitaPartenza località di partenza
     * @param localitaArrivo località di arrivo
     * @param metrica la metrica da utilizzare per il calcolo dei percorsi
     * @param dizionarioArchi archi di rete con cui costruire il grafo
     * @return il percorso minimo tra la località di partenza e la località di arrivo, oppure null se il
     *     percorso non è calcolabile
     */
    public static LinkedList<Integer> shortestPathFromArcs(
            InterfacciaOrario di, int localitaPartenza, int localitaArrivo, PathMetric metrica, Map<Integer, DatiArco> dizionarioArchi) {
        // Arcs are grouped by origin locality so the search walks forward from the departure.
        Map<Integer, Set<DatiArco>> archiNetwork = new HashMap<>();
        for (DatiArco arco : dizionarioArchi.values()) {
            if (!archiNetwork.containsKey(arco.idLocalitaProvenienza)) {
                archiNetwork.put(arco.idLocalitaProvenienza, new HashSet<>());
            }
            archiNetwork.get(arco.idLocalitaProvenienza).add(arco);
        }
        return reconstructPath(localitaPartenza, localitaArrivo, metrica, archiNetwork);
    }

    /**
     * Returns the localities after the departure up to and including the arrival, or null if the
     * arrival is unreachable. The departure is excluded; if departure and arrival are equal and
     * the departure has a predecessor through a cycle, the walk stops at its first return to the
     * departure.
     */
    private static LinkedList<Integer> reconstructPath(int localitaPartenza, int localitaArrivo, PathMetric metrica, Map<Integer, Set<DatiArco>> archiNetwork) {
        Map<Integer, Integer> predecessori = dijkstraPredecessors(localitaPartenza, metrica, archiNetwork);

        // The departure itself is never put in the predecessor map unless reached again through a
        // cycle, so a departure equal to the arrival with no cycle also yields null.
        if (!predecessori.containsKey(localitaArrivo)) {
            return null;
        }

        LinkedList<Integer> percorso = new LinkedList<>();
        int corrente = localitaArrivo;
        percorso.addFirst(corrente);

        do {
            // The loop follows predecessors back to the departure, which is always reached because
            // every predecessor chain was built from it.
            corrente = predecessori.get(corrente);
            percorso.addFirst(corrente);

        } while (corrente != localitaPartenza);

        // Drops the departure, so a path 5 -> 7 -> 9 becomes [7, 9].
        percorso.removeFirst();

        return percorso;
    }

    /**
     * Dijkstra variant returning, for each reached locality, the locality it is reached from on
     * the cheapest path found. Costs must not be negative for the result to be minimal.
     */
    private static Map<Integer, Integer> dijkstraPredecessors(
            int localitaOrigine, PathMetric metrica, Map<Integer, Set<DatiArco>> archiNetwork) {
        Map<Integer, Integer> predecessori = new HashMap<>();
        Map<Integer, Double> distanzeMinime = new HashMap<>();
        distanzeMinime.put(localitaOrigine, 0d);
        // The queue orders locality ids by their natural integer order, not by distance;
        // correctness therefore relies on re-queueing a locality every time its distance improves,
        // so it is relaxed again later.
        PriorityQueue<Integer> daVisitare = new PriorityQueue<>();
        daVisitare.add(localitaOrigine);
        while (!daVisitare.isEmpty()) {
            Integer localitaVisitata = daVisitare.poll();
            for (DatiArco arco : archiNetwork.getOrDefault(localitaVisitata, Collections.emptySet())) {
                int localitaRaggiunta = arco.idLocalitaDestinazione;
                double costoAttraversamento;
                switch (metrica) {
                    case DISTANZA_PERCORSA:
                        costoAttraversamento = arco.lunghezza;
                        break;
                    case NUMERO_ARCHI_ATTRAVERSATI:
                    default:
                        costoAttraversamento = 1;
                        break;
                }
                double distanzaCandidata = distanzeMinime.get(localitaVisitata) + costoAttraversamento;
                // Only a strictly smaller distance replaces the predecessor, so among equal-cost
                // paths the first one found is kept.
                if (distanzaCandidata < distanzeMinime.getOrDefault(localitaRaggiunta, Double.POSITIVE_INFINITY)) {
                    // la località viene rimossa e riaccodata con la nuova distanza
                    daVisitare.remove(localitaRaggiunta);
                    distanzeMinime.put(localitaRaggiunta, distanzaCandidata);
                    predecessori.put(localitaRaggiunta, localitaVisitata);
                    daVisitare.add(localitaRaggiunta);
                }
            }
        }
        return predecessori;
    }

    /** Costruisce gli indici necessari a velocizzare le operazioni di integrazione. */
    private void buildIndexes() {
        // All indexes are recreated, so a call replaces any previous content.
        arcsByDestination = new HashMap<>();
        progressiveToLocality = new HashMap<>();
        progressiveByLocality = new HashMap<>();
        forwardArcsByLine = new HashMap<>();
        backwardArcsByLine = new HashMap<>();
        inverseArcIds = new HashMap<>();
        for (DatiArco arco : timetable.getNetwork().getArchi().values()) {
            if (!arcsByDestination.containsKey(arco.idLocalitaDestinazione)) {
                arcsByDestination.put(arco.idLocalitaDestinazione, new HashSet<>());
            }
            arcsByDestination.get(arco.idLocalitaDestinazione).add(arco);
            // Arcs without a line are only indexed by destination; they take no part in line
            // progressives or in the per-line arc maps.
            if (arco.idLinea == null) continue;
            if (!progressiveToLocality.containsKey(arco.idLinea)) {
                progressiveToLocality.put(arco.idLinea, new HashMap<>());
            }
            if (!progressiveByLocality.containsKey(arco.idLinea)) {
                progressiveByLocality.put(arco.idLinea, new HashMap<>());
            }
            switch (arco.usoArco) {
                case DN:
                case DC:
                    if (!forwardArcsByLine.containsKey(arco.idLinea)) {
                        forwardArcsByLine.put(arco.idLinea, new TreeMap<>());
                    }
                    forwardArcsByLine.get(arco.idLinea).put(arco.progressivo, arco);
                    // A forward arc with progressive p joins the locality at p to the locality at
                    // p + 1: for example arc p = 3 from A to B gives A -> 3 and B -> 4.
                    progressiveToLocality.get(arco.idLinea).put(arco.progressivo, arco.idLocalitaProvenienza);
                    progressiveToLocality.get(arco.idLinea).put(arco.progressivo + 1, arco.idLocalitaDestinazione);
                    progressiveByLocality.get(arco.idLinea).put(arco.idLocalitaProvenienza, arco.progressivo);
                    progressiveByLocality.get(arco.idLinea).put(arco.idLocalitaDestinazione, arco.progressivo + 1);
                    break;
                case IN:
                case IC:
                    if (!backwardArcsByLine.containsKey(arco.idLinea)) {
                        backwardArcsByLine.put(arco.idLinea, new TreeMap<>());
                    }
                    // Backward arcs are stored under their own progressive; arcsBetween reads them
                    // with the progressive of the arriving end, i.e. p for the arc from p + 1 to
                    // p.
                    backwardArcsByLine.get(arco.idLinea).put(arco.progressivo, arco);
                    break;
            }
        }
        for (DatiArco arco : timetable.getNetwork().getArchi().values()) {
            // An arc already paired as the inverse of an earlier arc is skipped, so each pair is
            // recorded once in both directions.
            if (inverseArcIds.containsKey(arco.idArco)) {
                // l'arco è già stato trovato
                continue;
            }
            Set<DatiArco> archiPrecedenti = arcsByDestination.get(arco.idLocalitaProvenienza);
            if (archiPrecedenti == null) {
                // arco non raggiunto da altri archi
                continue;
            }
            // Without a line, the inverse is the first arc going the opposite way with the same
            // length; with a line, the first opposite arc on the same line. Only the first match
            // is kept.
            if (arco.idLinea == null) {
                for (DatiArco candidato : archiPrecedenti) {
                    if (candidato.idLocalitaProvenienza == arco.idLocalitaDestinazione && arco.lunghezza == candidato.lunghezza) {
                        inverseArcIds.put(arco.idArco, candidato.idArco);
                        inverseArcIds.put(candidato.idArco, arco.idArco);
                        break;
                    }
                }
            } else {
                for (DatiArco candidato : archiPrecedenti) {
                    if (candidato.idLocalitaProvenienza == arco.idLocalitaDestinazione && arco.idLinea.equals(candidato.idLinea)) {
                        inverseArcIds.put(arco.idArco, candidato.idArco);
                        inverseArcIds.put(candidato.idArco, arco.idArco);
                        break;
                    }
                }
            }
        }
        // Connected components are built in one pass with union by relabelling; arc direction is
        // ignored, so two localities share a component whenever any chain of arcs links them.
        int ultimoIdComponenteConnessa = 0;
        componentIds = new HashMap<>();
        Map<Integer, Set<Integer>> localitaByComponentId = new HashMap<>();
        for (DatiArco arco : timetable.getNetwork().getArchi().values()) {
            Integer idComponenteConnessaLocalitaProvenienza = componentIds.get(arco.idLocalitaProvenienza);
            Integer idComponenteConnessaLocalitaDestinazione = componentIds.get(arco.idLocalitaDestinazione);
            if (idComponenteConnessaLocalitaProvenienza == null && idComponenteConnessaLocalitaDestinazione == null) {
                // è stata trovata una componente totalmente nuova, sia la provenienza che la destinazione
                // dell'arco non avevano componente connessa
                ultimoIdComponenteConnessa++;
                componentIds.put(arco.idLocalitaProvenienza, ultimoIdComponenteConnessa);
                componentIds.put(arco.idLocalitaDestinazione, ultimoIdComponenteConnessa);
                Set<Integer> localita = new HashSet<>();
                localita.add(arco.idLocalitaProvenienza);
                localita.add(arco.idLocalitaDestinazione);
                localitaByComponentId.put(ultimoIdComponenteConnessa, localita);
            }
            if (idComponenteConnessaLocalitaProvenienza == null ^ idComponenteConnessaLocalitaDestinazione == null) {
                // solo una delle due località ha già una componente connessa
                if (idComponenteConnessaLocalitaProvenienza != null) {
                    // alla provenienza dell'arco è associata una componente connessa
                    componentIds.put(arco.idLocalitaDestinazione, idComponenteConnessaLocalitaProvenienza);
                    localitaByComponentId.get(idComponenteConnessaLocalitaProvenienza).add(arco.idLocalitaDestinazione);
                }
                if (idComponenteConnessaLocalitaDestinazione != null) {
                    // alla destinazione dell'arco è associata una componente connessa
                    componentIds.put(arco.idLocalitaProvenienza, idComponenteConnessaLocalitaDestinazione);
                    localitaByComponentId.get(idComponenteConnessaLocalitaDestinazione).add(arco.idLocalitaProvenienza);
                }
            }
            // On merge, every locality of the destination's component is relabelled with the
            // origin's id and the destination's component entry is dropped.
            if (idComponenteConnessaLocalitaProvenienza != null
                    && idComponenteConnessaLocalitaDestinazione != null
                    && idComponenteConnessaLocalitaProvenienza.intValue() != idComponenteConnessaLocalitaDestinazione.intValue()) {
                // le due componenti connesse sono diverse, dovranno essere unite
                Set<Integer> localitaComponenteConnessaDaSpostare = localitaByComponentId.remove(idComponenteConnessaLocalitaDestinazione);
                Set<Integer> localitaComponenteConnessaFinale = localitaByComponentId.get(idComponenteConnessaLocalitaProvenienza);
                for (int idLocalita : localitaComponenteConnessaDaSpostare) {
                    componentIds.put(idLocalita, idComponenteConnessaLocalitaProvenienza);
                }
                localitaComponenteConnessaFinale.addAll(localitaComponenteConnessaDaSpostare);
            }
        }
    }

    /**
     * @return true se le due località appartengono alla medesima componente connessa, false altrimenti
     */
    private boolean sameComponent(int idLocalitaPrimaria, int idLocalitaSecondaria) {
        // Localities touched by no arc have no component and are never considered in the same
        // component as anything, including themselves.
        Integer idComponenteConnessaPrimaria = this.componentIds.getOrDefault(idLocalitaPrimaria, null);
        Integer idComponenteConnessaSecondaria = this.componentIds.getOrDefault(idLocalitaSecondaria, null);
        return idComponenteConnessaPrimaria != null &&
                idComponenteConnessaSecondaria != null &&
                idComponenteConnessaPrimaria.intValue() == idComponenteConnessaSecondaria.intValue();
    }

    /**
     * @see #completePathIterating(List, int, PathMetric, Integer, boolean)
     */
    public RouteResult completePath(List<DatiPercorsoLocalita> percorsoLocalita, int idLocalitaDestinazione, PathMetric metrica, Integer idLineaArrivo) {
        return completePathIterating(percorsoLocalita, idLocalitaDestinazione, metrica, idLineaArrivo, false);
    }

    // Other names of completePath, completePathIterating and completeFamilyPath used by the callers.
    public RouteResult findPath(List<DatiPercorsoLocalita> p, int dest, PathMetric m, Integer linea) { return completePath(p, dest, m, linea); }
    public RouteResult extendRoute(List<DatiPercorsoLocalita> p, int dest, PathMetric m, Integer linea) { return completePath(p, dest, m, linea); }
    public RouteResult extendPath(List<DatiPercorsoLocalita> p, int dest, PathMetric m, Integer linea) { return completePath(p, dest, m, linea); }
    public RouteResult estendiPercorso(List<DatiPercorsoLocalita> p, int dest, PathMetric m, Integer linea) { return completePath(p, dest, m, linea); }
    public RouteResult proseguiPercorso(List<DatiPercorsoLocalita> p, int dest, PathMetric m, Integer linea, boolean iter) { return completePathIterating(p, dest, m, linea, iter); }
    public RouteResult pianificaPercorso(List<DatiPercorsoLocalita> p, int dest, PathMetric m, Integer linea, boolean iter) { return completePathIterating(p, dest, m, linea, iter); }
    public RouteResult aggiungiTappa(List<DatiFamigliaPercorsoLocalita> p, int dest, PathMetric m, Integer linea) { return completeFamilyPath(p, dest, m, linea); }
    public RouteResult estendiPercorsoFamiglia(List<DatiFamigliaPercorsoLocalita> p, int dest, PathMetric m, Integer linea) { return completeFamilyPath(p, dest, m, linea); }
    public RouteResult extendFamilyRoute(List<DatiFamigliaPercorsoLocalita> p, int dest, PathMetric m, Integer linea) { return completeFamilyPath(p, dest, m, linea); }
    public RouteResult extendFamilyPath(List<DatiFamigliaPercorsoLocalita> p, int dest, PathMetric m, Integer linea) { return completeFamilyPath(p, dest, m, linea); }

    /**
     * Dato un percorso calcolato tra località non necessariamente adiacenti, inserisce tutte le tratte necessarie a
     * raggiungere la località di destinazione completando il percorso.
     *
     * @param percorsoLocalita percorso calcolato per arrivare alla località di destinazione
     * @param idLocalitaDestinazione località di destinazione
     * @param metrica la metrica da utilizzare per la ricerca del percorso
     * @param idLineaArrivo se diverso da {@code null}, indica la linea da utilizzare per raggiungere la località di
     *     arrivo
     * @param iteringSearch se {@code true} allora, in caso di uno o più percorsi non compatibili tra loro, si prova a
     *     escludere l'arco di rete iniziale dall'insieme di archi di rete utilizzabili
     * @return {@link RouteResult#OK} se la tratta è stata integrata
     */
    public RouteResult completePathIterating(List<DatiPercorsoLocalita> percorsoLocalita, int idLocalitaDestinazione, PathMetric metrica, Integer idLineaArrivo, boolean iteringSearch) {
        // Appends transit stops to the given list in place until its last locality is the
        // destination. Returns a non-OK result without changing the list when no path is found or
        // the ends lie in different components.
        if (percorsoLocalita.isEmpty()) {
            return RouteResult.PERCORSO_VUOTO;
        }
        if (percorsoLocalita.get(percorsoLocalita.size() - 1).idLocalita == idLocalitaDestinazione) {
            // il percorso era già completo
            return RouteResult.OK;
        }
        if (!this.sameComponent(percorsoLocalita.get(percorsoLocalita.size() - 1).idLocalita, idLocalitaDestinazione)) {
            // Le due località non appartengono alla stessa componente connessa, quindi non c'è un cammino che le congiunge.
            return RouteResult.LOCALITA_NON_RAGGIUNGIBILE;
        }
        LinkedList<DatiArco> archiConcatenati;
        // When the last locality lies on the arrival line, every locality of that line is a valid
        // meeting point for the backward search; otherwise only the last locality is, and the line
        // is ignored.
        Map<Integer, Integer> progressiviLinea = idLineaArrivo == null ? null : progressiveByLocality.get(idLineaArrivo);
        Set<Integer> archiDaControllare = new HashSet<>();
        // controllo se l'ultima località ottenuta fa parte della linea di arrivo (in tal caso è possibile integrare in
        // modo semplice il percorso)
        if (progressiviLinea != null && progressiviLinea.containsKey(percorsoLocalita.get(percorsoLocalita.size() - 1).idLocalita)) {
            archiDaControllare.addAll(progressiviLinea.keySet());
        } else {
            idLineaArrivo = null;
            archiDaControllare.add(percorsoLocalita.get(percorsoLocalita.size() - 1).idLocalita);
        }
        // A destination that no arc enters cannot be reached by the backward search.
        if (!arcsByDestination.containsKey(idLocalitaDestinazione)) {
            return RouteResult.PERCORSO_NON_TROVATO;
        }
        if (!archiDaControllare.contains(idLocalitaDestinazione)) {
            // Holds the first arcs of rejected paths, so each retry looks for a path that starts
            // differently.
            Set<DatiArco> archiGiaTentati = new HashSet<>();
            // Without iteringSearch the body runs once and an inconsistent path is still accepted
            // and appended.
            do {
                LinkedList<DatiArco> percorso = searchArcPath(archiDaControllare, idLocalitaDestinazione, metrica, archiGiaTentati);
                if (percorso == null) {
                    // non è stato possibile calcolare il percorso di integrazione
                    return RouteResult.PERCORSO_NON_TROVATO;
                }
                // An empty path means the destination itself is a meeting point; the stretch along
                // the arrival line then covers the whole gap.
                if (percorso.isEmpty()) {
                    // non è stato necessario inserire nessun arco di rete, occorre comunque aggiungere la fermata
                    archiConcatenati = arcsBetween(idLineaArrivo,
                            percorsoLocalita.get(percorsoLocalita.size() - 1).idLocalita, idLocalitaDestinazione);
                } else {
                    // The stretch along the arrival line goes from the last locality to the start
                    // of the searched path, and the searched arcs follow it.
                    archiConcatenati = arcsBetween(idLineaArrivo,
                            percorsoLocalita.get(percorsoLocalita.size() - 1).idLocalita, percorso.getFirst().idLocalitaProvenienza);
                }
                archiConcatenati.addAll(percorso);
                if (isPathConsistent(timetable, percorsoLocalita, archiConcatenati)) {
                    // percorso verificato per compatibilità
                    break;
                }
                // il percorso calcolato non è compatibile con quanto c'è già, occorre escludere dalla ricerca
                // l'arco di rete iniziale
                archiGiaTentati.add(percorso.getFirst());
            } while (iteringSearch);
        } else {
            // la località di destinazione appartiene alla linea di arrivo: si percorre la linea
            if (idLineaArrivo == null) {
                // non c'è alcun percorso di integrazione che sia possibile calcolare
                return RouteResult.PERCORSO_NON_TROVATO;
            }
            // Both ends are on the arrival line here, so the gap is covered by walking the line
            // alone.
            archiConcatenati = arcsBetween(idLineaArrivo, percorsoLocalita.get(percorsoLocalita.size() - 1).idLocalita,
                    idLocalitaDestinazione);
        }
        DatiPercorsoLocalita ultimaFermata = percorsoLocalita.get(percorsoLocalita.size() - 1);
        // Each appended stop takes the next passage number after the current last stop: last
        // passage 7 gives new stops 8, 9, ...
        int passaggioCorrente = ultimaFermata.passaggio + 1;
        for (DatiArco arco : archiConcatenati) {
            DatiPercorsoLocalita nuovaFermata = new DatiPercorsoLocalita();
            nuovaFermata.idLocalita = arco.idLocalitaDestinazione;
            nuovaFermata.idBinarioPiazzamento = null;
            nuovaFermata.idTreno = ultimaFermata.idTreno;
            nuovaFermata.oraArrivo = null;
            nuovaFermata.oraPartenza = null;
            nuovaFermata.orarioInterpolato = true;
            nuovaFermata.tipoPassaggio = TipoPassaggio.TRANSITO;
            nuovaFermata.passaggio = passaggioCorrente++;
            nuovaFermata.arrivoPubblicato = null;
            nuovaFermata.partenzaPubblicata = null;
            // Each arc is recorded on the stop it leaves from, so the previous last stop receives
            // the arc that leads to the new stop.
            if (ultimaFermata.datiPercorsoArco == null) {
                ultimaFermata.datiPercorsoArco = new DatiPercorsoArco();
            }
            ultimaFermata.datiPercorsoArco.idArco = arco.idArco;
            ultimaFermata.datiPercorsoArco.passaggio = ultimaFermata.passaggio;
            nuovaFermata.datiPercorsoArco = new DatiPercorsoArco();
            // Speeds and service code are carried forward from the previous stop's arc data to the
            // new stop.
            nuovaFermata.datiPercorsoArco.setVelocitaImpostazione(ultimaFermata.datiPercorsoArco.getVelocitaImpostazione());
            nuovaFermata.datiPercorsoArco.setVelocitaMassima(ultimaFermata.datiPercorsoArco.getVelocitaMassima());
            nuovaFermata.datiPercorsoArco.setServiceCode(ultimaFermata.datiPercorsoArco.getServiceCode());
            percorsoLocalita.add(nuovaFermata);
            ultimaFermata = nuovaFermata;
        }
        return RouteResult.OK;
    }

    /**
     * Dato un percorso calcolato tra località non necessariamente adiacenti, inserisce tutte le tratte necessarie a
     * raggiungere la località di destinazione completando il percorso.
     *
     * @param percorsoLocalita percorso calcolato per arrivare alla località di destinazione
     * @param idLocalitaDestinazione località di destinazione
     * @param metrica la metrica da utilizzare per la ricerca del percorso
     * @param idLineaArrivo se diverso da {@code null}, indica la linea da utilizzare per raggiungere la località di
     *     arrivo
     * @return {@link RouteResult#OK} se la tratta è stata integrata
     */
    public RouteResult completeFamilyPath(List<DatiFamigliaPercorsoLocalita> percorsoLocalita, int idLocalitaDestinazione, PathMetric metrica, Integer idLineaArrivo) {
        if (percorsoLocalita.isEmpty()) {
            return RouteResult.PERCORSO_VUOTO;
        }
        if (percorsoLocalita.get(percorsoLocalita.size() - 1).idLocalita == idLocalitaDestinazione) {
            // il percorso era già completo
            return RouteResult.OK;
        }
        // Unlike completePathIterating, different components here yield PERCORSO_NON_TROVATO.
        if (!this.sameComponent(percorsoLocalita.get(percorsoLocalita.size() - 1).idLocalita, idLocalitaDestinazione)) {
            // Le due località non appartengono alla stessa componente connessa, quindi non c'è un cammino che le congiunge.
            return RouteResult.PERCORSO_NON_TROVATO;
        }
        LinkedList<DatiArco> archiConcatenati;
        // All localities of the arrival line, or none when no line is given.
        Set<Integer> archiDaControllare = idLineaArrivo == null ? new HashSet<>() : new HashSet<>(progressiveByLocality.getOrDefault(idLineaArrivo, Collections.emptyMap()).keySet());
        if (!arcsByDestination.containsKey(idLocalitaDestinazione)) {
            return RouteResult.PERCORSO_NON_TROVATO;
        }
        // controllo se l'ultima località ottenuta e la destinazione fanno parte della linea di arrivo (in tal caso è
        // possibile integrare in modo semplice il percorso)
        if (archiDaControllare.contains(percorsoLocalita.get(percorsoLocalita.size() - 1).idLocalita)
                && archiDaControllare.contains(idLocalitaDestinazione)) {
            // Taken when both ends lie on the arrival line; only then is the line walked directly.
            archiConcatenati = new LinkedList<>();
            if (idLineaArrivo != null) {
                archiConcatenati = arcsBetween(idLineaArrivo, percorsoLocalita.get(percorsoLocalita.size() - 1).idLocalita, idLocalitaDestinazione);
            }
        } else {
            archiDaControllare.clear();
            archiDaControllare.add(percorsoLocalita.get(percorsoLocalita.size() - 1).idLocalita);
            // No first arc is excluded and no consistency check is made against the existing
            // stops.
            LinkedList<DatiArco> percorso = searchArcPath(archiDaControllare, idLocalitaDestinazione, metrica, Collections.emptySet());
            if (percorso == null) {
                return RouteResult.PERCORSO_NON_TROVATO;
            }
            // With no arrival line or an end off the line, arcsBetween returns an empty list and
            // only the searched arcs are appended.
            archiConcatenati = arcsBetween(idLineaArrivo, percorsoLocalita.get(percorsoLocalita.size() - 1).idLocalita, percorso.getFirst().idLocalitaProvenienza);
            archiConcatenati.addAll(percorso);
        }
        DatiFamigliaPercorsoLocalita ultimaFermata = percorsoLocalita.get(percorsoLocalita.size() - 1);
        int passaggioCorrente = ultimaFermata.passaggio + 1;
        for (DatiArco arco : archiConcatenati) {
            DatiFamigliaPercorsoLocalita nuovaFermata = new DatiFamigliaPercorsoLocalita();
            nuovaFermata.idLocalita = arco.idLocalitaDestinazione;
            nuovaFermata.idFamiglia = ultimaFermata.idFamiglia;
            nuovaFermata.oraArrivo = null;
            nuovaFermata.oraPartenza = null;
            nuovaFermata.tipoPassaggio = TipoPassaggio.TRANSITO;
            nuovaFermata.passaggio = passaggioCorrente++;
            nuovaFermata.arrivoPubblicato = null;
            nuovaFermata.partenzaPubblicata = null;
            nuovaFermata.orarioInterpolato = true;

            String serviceCode = null;
            String serviceCodeInverso = null;
            Integer velocitaImpostazione = null;
            Integer velocitaImpostazioneInversa = null;
            Integer velocitaMassima = null;
            Integer velocitaMassimaInversa = null;
            Integer tempoPercorrenzaMinimo = null;
            Integer tempoPercorrenzaAddizionale = null;
            Integer tempoPercorrenzaSupplementare = null;
            Integer tempoPercorrenzaUlteriore = null;
            // Values are read before the arc data is replaced below, since the new object would
            // otherwise lose them.
            if (ultimaFermata.datiFamigliaPercorsoArco != null) {
                serviceCode = ultimaFermata.datiFamigliaPercorsoArco.getServiceCode();
                serviceCodeInverso = ultimaFermata.datiFamigliaPercorsoArco.getServiceCodeInverso();
                velocitaImpostazione = ultimaFermata.datiFamigliaPercorsoArco.getVelocitaImpostazione();
                velocitaImpostazioneInversa = ultimaFermata.datiFamigliaPercorsoArco.getVelocitaImpostazioneInversa();
                velocitaMassima = ultimaFermata.datiFamigliaPercorsoArco.getVelocitaMassima();
                velocitaMassimaInversa = ultimaFermata.datiFamigliaPercorsoArco.getVelocitaMassimaInversa();
                tempoPercorrenzaMinimo = ultimaFermata.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
                tempoPercorrenzaAddizionale = ultimaFermata.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale;
                tempoPercorrenzaSupplementare = ultimaFermata.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare;
                tempoPercorrenzaUlteriore = ultimaFermata.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore;
            }
            ultimaFermata.datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco();
            ultimaFermata.datiFamigliaPercorsoArco.idArco = arco.idArco;
            // Every arc used here must have an inverse paired in buildIndexes; otherwise the
            // exception leaves the list with the stops appended so far.
            if (!inverseArcIds.containsKey(arco.idArco)) {
                throw new IllegalArgumentException("edge " + arco.idArco + " is without a valid inverse edge");
            }
            ultimaFermata.datiFamigliaPercorsoArco.idArcoInverso = inverseArcIds.get(arco.idArco);
            ultimaFermata.datiFamigliaPercorsoArco.passaggio = ultimaFermata.passaggio;

            ultimaFermata.datiFamigliaPercorsoArco.setServiceCode(serviceCode);
            ultimaFermata.datiFamigliaPercorsoArco.setServiceCodeInverso(serviceCodeInverso);
            ultimaFermata.datiFamigliaPercorsoArco.setVelocitaImpostazione(velocitaImpostazione);
            ultimaFermata.datiFamigliaPercorsoArco.setVelocitaImpostazioneInversa(velocitaImpostazioneInversa);
            ultimaFermata.datiFamigliaPercorsoArco.setVelocitaMassima(velocitaMassima);
            ultimaFermata.datiFamigliaPercorsoArco.setVelocitaMassimaInversa(velocitaMassimaInversa);
            ultimaFermata.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo = tempoPercorrenzaMinimo;
            ultimaFermata.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale = tempoPercorrenzaAddizionale;
            ultimaFermata.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare = tempoPercorrenzaSupplementare;
            ultimaFermata.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore = tempoPercorrenzaUlteriore;

            percorsoLocalita.add(nuovaFermata);
            ultimaFermata = nuovaFermata;
        }
        return RouteResult.OK;
    }

    /**
     * Returns the arcs of the given line leading from the first to the second locality, ordered
     * along travel. Returns an empty list when the line is null, unknown, or either locality is
     * not on it.
     */
    private LinkedList<DatiArco> arcsBetween(Integer idLinea, int idLocalitaDestinazione, int idLocalitaFinale) {
        LinkedList<DatiArco> risultato = new LinkedList<>();
        if (idLinea == null) {
            return risultato;
        }
        if (!progressiveByLocality.containsKey(idLinea)) {
            return risultato;
        }
        Integer progressivoIniziale = progressiveByLocality.get(idLinea).get(idLocalitaDestinazione);
        Integer progressivoFinale = progressiveByLocality.get(idLinea).get(idLocalitaFinale);
        if (progressivoIniziale == null || progressivoFinale == null) {
            return risultato;
        }
        // Walking up from progressive 2 to 5 uses forward arcs 2, 3, 4; walking down from 5 to 2
        // uses backward arcs 4, 3, 2.
        if (progressivoIniziale < progressivoFinale) {
            // bisogna procedere lungo la linea con il progressivo verso il crescente
            for (int i = progressivoIniziale; i < progressivoFinale; i++) {
                risultato.addLast(forwardArcsByLine.get(idLinea).get(i));
            }
        } else {
            // bisogna procedere lungo la linea con il progressivo verso il decrescente
            for (int i = progressivoIniziale - 1; i >= progressivoFinale; i--) {
                risultato.addLast(backwardArcsByLine.get(idLinea).get(i));
            }
        }
        return risultato;
    }

    /**
     * Despite the parameter names, the search starts at idLocalitaPartenza and grows paths
     * backwards, arc by arc, until their first locality is in localitaDaRaggiungere. Returns the
     * cheapest path found, or null if none is found or the queue limit is exceeded.
     */
    private LinkedList<DatiArco> searchArcPath(Set<Integer> localitaDaRaggiungere, int idLocalitaPartenza, PathMetric pathMetric, Set<DatiArco> primoArcoDaEscludere) {
        Set<PathCandidate> candidati = new HashSet<>();
        PathCandidate candidatoMigliore = null;
        for (DatiArco arco : arcsByDestination.getOrDefault(idLocalitaPartenza, Collections.emptySet())) {
            if (primoArcoDaEscludere.contains(arco)) {
                continue;
            }
            // ciascun candidato rappresenta una soluzione che fa capo ad un arco dal quale partire
            candidati.add(new PathCandidate(arco, pathMetric));
        }
        // A single arc already starting at a target locality wins immediately, and no longer path
        // is tried.
        for (PathCandidate candidato : candidati) {
            if (localitaDaRaggiungere.contains(candidato.getStartLocality())
                    && (candidatoMigliore == null || candidatoMigliore.cost > candidato.cost)) {
                candidatoMigliore = candidato;
            }
        }
        if (candidatoMigliore != null) {
            // tra i percorsi di un arco, conviene preferire quello migliore
            return candidatoMigliore.arcs;
        }
        // i candidati vengono estesi a ritroso, un arco per volta, finché non raggiungono una delle località indicate
        while (!candidati.isEmpty()) {
            Set<PathCandidate> daEstendere = new HashSet<>();
            for (PathCandidate candidato : candidati) {
                for (DatiArco arco : arcsByDestination.getOrDefault(candidato.getStartLocality(),
                        Collections.emptySet())) {
                    if (primoArcoDaEscludere.contains(arco)) {
                        continue;
                    }
                    // Candidates already at least as costly as the best complete path are not
                    // extended.
                    if (candidatoMigliore == null || candidatoMigliore.cost > candidato.cost) {
                        if (candidato.isCompatibleWith(timetable, arco)) {
                            PathCandidate estensione = candidato.extend(arco, pathMetric);
                            if (estensione != null) {
                                // non è stata raggiunta la fine del percorso
                                if (!localitaDaRaggiungere.contains(arco.idLocalitaProvenienza)) {
                                    // The limit is checked before adding, so the set may grow to
                                    // maxQueueSize + 1 before the search aborts.
                                    if (daEstendere.size() > maxQueueSize) {
                                        // c'è il rischio che l'algoritmo inizi a impiegare un tempo incompatibile
                                        return null;
                                    }
                                    if (candidatoMigliore == null || estensione.cost < candidatoMigliore.cost) {
                                        // Candidates reaching maxLocalities are dropped silently,
                                        // so longer paths are never found.
                                        if (estensione.localities.size() < maxLocalities) {
                                            daEstendere.add(estensione);
                                        }
                                    }
                                } else {
                                    // il percorso è arrivato alla fine
                                    if (candidatoMigliore == null || candidatoMigliore.cost > estensione.cost) {
                                        candidatoMigliore = estensione;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            candidati = daEstendere;
        }
        if (candidatoMigliore == null) {
            return null;
        }
        return candidatoMigliore.arcs;
    }

    /**
     * Controlla se l'arco indicato può essere utilizzato come arco di integrazione partendo dal dati di percorso fornito.
     * Di fatto l'arco non dovrebbe essere ammesso se non c'è un cammino che lo precede e soddisfa l'apposita regola.
     *
     * <p>Occorre tener conto del fatto che l'ultimo elemento di {@code percorsoLocalita} può non rappresentare un nodo
     * fermata con il quale certamente utilizzare il grafo di rete per definire lo spostamento; qualora sia presente un
     * arco di rete già assegnato, allora la regola verrà applicata considerando la posizione nell'arco.
     *
     * @param timetable {@link InterfacciaOrario}
     * @param percorsoLocalita lista località del percorso che vengono date per scontate
     * @param percorsoIntegrazione lista archi che soddisfano un possibile percorso di integrazione del percorso
     *        fornito come primo parametro
     * @return {@code true} se percorsoIntegrazione non ha particolari problemi di compatibilità rispetto al primo
     *         parametro, {@code false} altrimenti
     */
    public static boolean isPathConsistent(InterfacciaOrario timetable, List<DatiPercorsoLocalita> percorsoLocalita, List<DatiArco> percorsoIntegrazione) {
        // With fewer than two stops the arc of the last stop is not looked up and the path is
        // accepted without checks.
        if (percorsoLocalita.size() < 2) {
            // la lista non è sufficientemente grande per fare alcun controllo
            return true;
        }
        List<DatiArco> percorsoCompleto = new ArrayList<>();
        // The arc recorded on the second-to-last stop leads to the last one; it is checked against
        // the first integration arc when the last locality is only a transit.
        if (!percorsoLocalita.get(percorsoLocalita.size() - 1).tipoPassaggio.isFermata()) {
            // l'ultima località non è una fermata: si considera anche l'arco che la raggiunge
            percorsoCompleto.add(timetable.getNetwork().getArchi().get(percorsoLocalita.get(percorsoLocalita.size() - 2)
                    .datiPercorsoArco.idArco));
        }
        percorsoCompleto.addAll(percorsoIntegrazione);
        for (int i = 1; i < percorsoCompleto.size(); i++) {
            DatiArco arcoPrecedente = percorsoCompleto.get(i - 1);
            DatiArco arcoAttuale = percorsoCompleto.get(i);
            if (!areArcsCompatible(timetable, arcoAttuale, arcoPrecedente)) {
                return false;
            }
        }
        return true;
    }

    /**
     *
     * @param timetable {@link InterfacciaOrario}
     * @param arcoCorrente arco attuale
     * @param arcoPrecedente arco dal quale partire
     * @return {@code true} se sono rispettate le regole di formazione del percorso
     */
    public static boolean areArcsCompatible(InterfacciaOrario timetable, DatiArco arcoCorrente, DatiArco arcoPrecedente) {
        Preconditions.checkArgument(arcoCorrente != null, "arcoCorrente null");
        Preconditions.checkArgument(arcoPrecedente != null, "arcoPrecedente null");
        // The two arcs must meet at one locality; otherwise an IllegalArgumentException is thrown.
        Preconditions.checkArgument(arcoCorrente.idLocalitaProvenienza == arcoPrecedente.idLocalitaDestinazione);
        if (timetable.getNetwork().getTipoDiLocalita(arcoCorrente.idLocalitaProvenienza).isStazione()
                || timetable.getNetwork().getTipoDiLocalita(arcoCorrente.idLocalitaProvenienza).isBivio()) {
            // si tratta di una località per la quale occorre controllare l'effettiva esistenza di un legame
            // tra i due archi in input
            Boolean isForbidden = timetable.getNetwork().verificaBinario(arcoPrecedente.idArco, arcoCorrente.idArco, arcoCorrente.idLocalitaProvenienza);
            // A null answer means no rule is defined, and the check falls through to the revisit
            // test below.
            if (isForbidden != null) {
                // se definito, il valore stabilisce se il passaggio tra i due archi è inammissibile
                return !isForbidden;
            }
        } else if (!Objects.equals(arcoPrecedente.idLinea, arcoCorrente.idLinea)) {
            // su un cambio di linea occorre attraversare la località
            return false;
        }
        // Rejects immediately going back to where the previous arc came from.
        if (arcoCorrente.idLocalitaDestinazione == arcoPrecedente.idLocalitaProvenienza) {
            // l'arco porta su una località già visitata
            return false;
        }
        return true;
    }
}
