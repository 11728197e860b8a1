package com.cymelia.presentation.periodicita.listeners;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * Modello del percorso di un treno.
 *
 * <p>Mantiene la lista ordinata delle {@link TimetableEntry} (una per località del percorso),
 * la mappa delle {@link TimingLink} marcate per riga, e i riferimenti al database. Operazioni:
 * <ul>
 *   <li>{@link #applyPassage} — distribuzione dei tempi tra due marcatori</li>
 *   <li>{@link #applyRoute} — applica percorso → sosta intermedie + distribuzione dei tempi</li>
 *   <li>{@link #updateTimes} — riscrive modifiche utente nel database</li>
 *   <li>{@link #isPassageValid} — verifica coerenza (origine/destinazioni attese)</li>
 * </ul>
 */
class Itinerary {
    /**
     * The database is the source of the stop list; every query below reads it fresh rather than a
     * cached copy.
     */
    private InterfacciaOrario db;
    private TrenoRiferimento treno;
    /**
     * Row positions are 1-based, so row n sits at index n - 1 of this list.
     */
    private List<TimetableEntry> listaUnitaDettaglioPercorso;
    /**
     * Keyed by the 1-based row where a marked passage starts; the TreeMap keeps keys ascending,
     * which canStopAt and isPassageValid rely on to walk passages in route order.
     */
    private TreeMap<Integer, TimingLink> mappaSosteMarcate;

    /** Costruttore del percorso. Inizializza le unita di dettaglio dai dati caricati dal database. */
    Itinerary(InterfacciaOrario db, TrenoRiferimento treno) {
        this.db = db;
        this.treno = treno;
        listaUnitaDettaglioPercorso = new ArrayList<>();
        mappaSosteMarcate = new TreeMap<>();

        // One row per stop in database order, so list order matches the stop positions used
        // everywhere else.
        for(DatiPercorsoLocalita rigga : this.db.getTreni().getPercorsoTreno(treno)) {
            TimetableEntry percorsoIntermedio = new TimetableEntry(this.db, this.treno, rigga.passaggio, null, null, null, null, null, rigga.orarioInterpolato);
            listaUnitaDettaglioPercorso.add(percorsoIntermedio);
        }
    }

    /** Restituisce la lista delle unita di dettaglio del percorso. */
    List<TimetableEntry> getLista() {
        return listaUnitaDettaglioPercorso;
    }

    /** Restituisce il treno di riferimento di questo percorso. */
    public TrenoRiferimento getTreno() {
        return treno;
    }

    /** Applica un percorso, distribuendo i tempi fra origine e destinazione. */
    void applyRoute(Journey itinerante, int lingua, Route2 percorso, int deRiga, int aRiga) {
        // Keys are collected first and removed afterwards, because removing while iterating the
        // key set would throw a ConcurrentModificationException.
        Set<Integer> righeDaRimuovere = new HashSet<>();
        for (int riga : mappaSosteMarcate.keySet()) {
            if (riga >= deRiga && riga <= aRiga) {
                righeDaRimuovere.add(riga);
            }
        }
        for (int riga : righeDaRimuovere) {
            mappaSosteMarcate.remove(riga);
        }
        // Each edge is applied at its departure station position with marking on, so every edge
        // replaces any marked passage it overlaps.
        for (TimingEdge segmentoDiPercorso : percorso.getEdges()) {
            applyPassage(
                    segmentoDiPercorso.toTimingLink(percorso.getOrigin(), db, treno, lingua),
                    segmentoDiPercorso.getDepartureNode().getStation().getPosition(),
                    lingua,
                    true);
        }
    }

    /** Distribuisce un valore totale fra segmenti proporzionali ai pesi. */
    public List<Integer> distribute(List<Integer> weights, int total) {
        // Precondition: the weights must not sum to zero and none may be zero, or the divisions
        // below yield NaN or infinity.
        int sum = 0;
        int currentSum = 0;
        List<Integer> result = new ArrayList<>();
        for (int weight : weights) {
            sum += weight;
        }

        TreeMap<Double, List<Integer>> roundingErrorMap = new TreeMap<>();

        int currentIndex = 0;
        for (int weight : weights) {
            // Example: weights 1,1,1 with total 10 give exact 3.33 each, rounded to 3,3,3 (sum 9),
            // so one unit is still to place.
            double exactValue = weight * ((double) total / sum);
            int value = (int) Math.round(exactValue);
            // Errore relativo rispetto al valore esatto.
            double roundingError = (exactValue - value) / exactValue;
            if (!roundingErrorMap.containsKey(roundingError)) {
                roundingErrorMap.put(roundingError, new ArrayList<>());
            }
            roundingErrorMap.get(roundingError).add(currentIndex);
            currentSum += value;
            result.add(value);
            currentIndex++;
        }

        // Sposta l'errore di arrotondamento ad altri marcatori.
        if (currentSum > total) {
            TreeMap<Double, List<Integer>> reversedRoundingErrorMap = new TreeMap<>(Collections.reverseOrder());
            reversedRoundingErrorMap.putAll(roundingErrorMap);
            roundingErrorMap = reversedRoundingErrorMap;
        }
        int direction = currentSum < total ? 1 : -1;
        // Il totale viene propagato tra i marcatori in base ai valori di errore.
        while (currentSum != total) {
            Double key = null;
            for (double roundingErrorMapKey : roundingErrorMap.keySet()) {
                key = roundingErrorMapKey;
                currentIndex = roundingErrorMap.get(key).get(0);
                result.set(currentIndex, result.get(currentIndex) + direction);
                currentSum += direction;
                break;
            }
            // Removal uses Integer.valueOf so the index is removed as an element, not as a list
            // position.
            roundingErrorMap.get(key).remove(Integer.valueOf(currentIndex));
            if (roundingErrorMap.get(key).isEmpty()) {
                roundingErrorMap.remove(key);
            }
        }
        return result;
    }

    /** Scrive sul database le modifiche apportate a questo percorso. */
    void updateTimes() throws ErroreFamigliaNonValida {
        // The stop types are written in a first pass before any times, and the first and last rows
        // are never changed, since they are the route endpoints.
        for (TimetableEntry riga: listaUnitaDettaglioPercorso) {
            // Prima cambia la tipologia di sosta.
            if (riga.hasChanged(this.listaUnitaDettaglioPercorso) && riga.getPosition() != 1 && riga.getPosition() != this.listaUnitaDettaglioPercorso.size())
                db.getRoutes().setStopping(treno, riga.getPosition(), riga.isStopping());
        }
        // indiceTratta tracks the 0-based list index, so indiceTratta + 1 is the same row's
        // position for the zero defaults below.
        int indiceTratta = 0;
        for (TimetableEntry riga: listaUnitaDettaglioPercorso) {
            if (riga.hasChanged(this.listaUnitaDettaglioPercorso)) {
                // Modifico i valori dei tempi in arco
                try {
                    db.getRoutes().setMinTravelTime(treno, riga.getPosition(), riga.getMinTravelTotal(this.listaUnitaDettaglioPercorso), true);
                    db.getRoutes().setAdditionalTime(treno, riga.getPosition(), riga.getAdditionalTotal(this.listaUnitaDettaglioPercorso), true);
                    db.getRoutes().setSupplementaryTime(treno, riga.getPosition(), riga.getSupplementaryTotal(this.listaUnitaDettaglioPercorso), true);
                    // Un tempo addizionale mancante diventa zero.
                    if (db.getTreni().getPercorsoTreno(treno).get(indiceTratta).datiPercorsoArco.tempoPercorrenzaAddizionale == null) {
                        db.getRoutes().setAdditionalTime(treno, indiceTratta + 1, 0, true);
                    }
                    // Un tempo supplementare mancante diventa zero.
                    if (db.getTreni().getPercorsoTreno(treno).get(indiceTratta).datiPercorsoArco.tempoPercorrenzaSupplementare == null) {
                        db.getRoutes().setSupplementaryTime(treno, indiceTratta + 1, 0, true);
                    }
                } catch (ErroreParametro errore) {
                    // A parameter error is shown to the user and the loop carries on with the
                    // remaining rows instead of stopping.
                    Dialogs.showMessageWithType(null,errore.getMessage(),"",Dialogs.ERROR_MESSAGE_TYPE);
                }
            }
            indiceTratta++;
        }
    }

    /** Reimposta il range di sosta marcato selezionato. */
    void clearRange(int deRiga, int aRiga) {
        Set<Integer> righeDaRimuovere = new HashSet<>();
        for (int riga: mappaSosteMarcate.keySet()) {
            if (riga >= deRiga && riga <= aRiga) {
                righeDaRimuovere.add(riga);
            }
        }
        for (int riga: righeDaRimuovere) {
            mappaSosteMarcate.remove(riga);
        }
        // Ripristina lo stato originale delle righe.
        for (TimetableEntry compositeTuple : this.listaUnitaDettaglioPercorso) {
            if (compositeTuple.getPosition() >= deRiga && compositeTuple.getPosition() <= aRiga) {
                // The stopping flag returns to what the interpolation flag says, which is how
                // isInterpolationChanged tests for a changed row.
                compositeTuple.setStopping(compositeTuple.isTimeInterpolated());
            }
        }

        for (TimetableEntry compositeTuple : this.listaUnitaDettaglioPercorso) {
            // The upper bound is exclusive here: aRiga's stopping flag is reset above, but its
            // arc, starting at aRiga, is not part of the range.
            if (compositeTuple.getPosition() >= deRiga && compositeTuple.getPosition() < aRiga) {
                compositeTuple.setMinTravelTime(compositeTuple.getArcMinTravelTime());
                compositeTuple.setAdditionalTime(compositeTuple.getArcAdditionalTime());
                compositeTuple.setSupplementaryTime(compositeTuple.getArcSupplementaryTime());
                compositeTuple.setFlagged(false);
                compositeTuple.setInfo((Origin) null);
                compositeTuple.setLabel((String) null);
            }
        }
    }

    /** Verifica se la riga indicata può ospitare una sosta plausibile per la lingua. */
    boolean canStopAt(int riga, int lingua) {
        // Controllo argomenti e limiti.
        if (riga > 0 && riga <= db.getTreni().getPercorsoTreno(treno).size()) {
            // Una località non di transito è sempre ammessa.
            if (db.getTreni().getPercorsoTreno(treno).get(riga - 1).tipoPassaggio != TipoPassaggio.TRANSITO) {
                return true;
            }
            // Because the keys are ascending, this ends on the nearest marked passage before the
            // row.
            TimingLink sostaPrecedente = null;
            for (int rigaProgressiva : mappaSosteMarcate.keySet()) {
                if (rigaProgressiva < riga) {
                    sostaPrecedente = mappaSosteMarcate.get(rigaProgressiva);
                } else {
                    break;
                }
            }
            // Altrimenti la sosta marcata precedente deve arrivare in questa località.
            return sostaPrecedente != null
                    && sostaPrecedente.getDestinationLocation()
                        .equals(db.getNetwork().getLocations().get(db.getTreni().getPercorsoTreno(treno).get(riga - 1).idLocalita).mappaDescrizioni.get(lingua));
        } else {
            return false;
        }
    }

    /** Applica una sosta marcata al percorso, distribuendo i tempi sui segmenti fermata-a-fermata. */
    void applyPassage(TimingLink sosta, int deRiga, int lingua, boolean applicaMarcatura) {
        Integer indiceMarcatura = null;
        // Cerco la destinazione della sosta fra le righe successive.
        for(int progServizio = deRiga + 1; progServizio <= db.getTreni().getPercorsoTreno(treno).size(); progServizio++) {
            if (db.getNetwork().getLocations().get(db.getTreni().getPercorsoTreno(treno).get(progServizio - 1).idLocalita).mappaDescrizioni.get(lingua).equals(sosta.getDestinationLocation()))
                indiceMarcatura = progServizio;
            // Senza fermata il ciclo continua altrimenti si ferma.
            if (db.getTreni().getPercorsoTreno(treno).get(progServizio - 1).tipoPassaggio != TipoPassaggio.TRANSITO)
                break;
            // Marks passed over by the scan are dropped, since the new passage covers those rows.
            if (applicaMarcatura && mappaSosteMarcate.containsKey(progServizio)) {
                mappaSosteMarcate.remove(progServizio);
            }
        }
        if (applicaMarcatura && mappaSosteMarcate.containsKey(deRiga)) {
            mappaSosteMarcate.remove(deRiga);
        }
        // Se non c'è destinazione esco.
        if (indiceMarcatura == null)
            return;

        // Successiva fermata se esiste.
        Integer inizioTratta = findNextMarked(deRiga);
        // Se esiste una fermata successiva ripristino l'intervallo.
        if (inizioTratta != null && applicaMarcatura) {
            // Resets the rows up to the next stop point before the new times are written, so old
            // values do not add to new ones.
            clearRange(deRiga, inizioTratta);
        }

        String stazioneDiPartenza = sosta.getOriginLocation();
        String stazioneDiArrivo = sosta.getDestinationLocation();

        // Stored under the start row even if no matching origin is found below; a null destination
        // has already returned without storing.
        mappaSosteMarcate.put(deRiga, sosta);

        // Cerca stazioni progressive della corsa su itinerario fino alla prox fermata
        for (int backwardTravel = deRiga; backwardTravel < indiceMarcatura; backwardTravel++) {
            // Rows from deRiga up to the destination are examined; a matching origin starts the
            // time distribution.
            TimetableEntry travel = this.listaUnitaDettaglioPercorso.get(backwardTravel - 1);
            String stazioneIntermedia = db.getNetwork().getLocations().get(travel.getLocationId()).mappaDescrizioni.get(lingua);
            if (stazioneIntermedia.equals(stazioneDiArrivo)) {
                // Arrivato al target - esco a vuoto
                break;
            }
            if (!stazioneDiPartenza.equals(stazioneIntermedia)) {
                // stazione intermedia diversa dall'inizio -> ignoro
            } else {
                // Stazione di partenza trovata: segna senza fermata
                travel.setStopping(false);
                // Marca le righe fino alla stazione di arrivo
                for (int studyTravel = backwardTravel + 1; studyTravel < this.listaUnitaDettaglioPercorso.size(); studyTravel++) {
                    TimetableEntry auxTravel = this.listaUnitaDettaglioPercorso.get(studyTravel - 1);
                    String auxStation = db.getNetwork().getLocations().get(auxTravel.getLocationId()).mappaDescrizioni.get(lingua);
                    if (stazioneDiArrivo.equals(auxStation)) {
                        auxTravel.setStopping(false);
                        break;
                    } else {
                        auxTravel.setStopping(true);
                    }
                }
                // The weights are arc lengths from the origin row up to the first non-stopping
                // row, so time is split in proportion to distance.
                List<Integer> pesi = new ArrayList<>();
                // Lunghezza del primo arco.
                Integer lunghezzaComplessiva = db.getNetwork().getArcs().get(travel.getArcId()).lunghezza;
                pesi.add(lunghezzaComplessiva);
                // Itero fino alla prox fermata
                for (int auxIndex = backwardTravel + 1; auxIndex < getLista().size() && getLista().get(auxIndex - 1).isStopping(); auxIndex++) {
                    // Aggiunge la lunghezza dell'arco
                    Integer lunghezzaArco = db.getNetwork().getArcs().get(getLista().get(auxIndex - 1).getArcId()).lunghezza;
                    pesi.add(lunghezzaArco);
                }
                // Distribuisce il tempo minimo della sosta sugli archi in base alle lunghezze
                List<Integer> delta = distribute(pesi, (int)sosta.getMinTime().getSeconds());
                for (int deltaIndex = 0; deltaIndex < delta.size(); deltaIndex++) {
                    // Salva il delta sul dettaglio.
                    getLista().get(backwardTravel + deltaIndex -1).setMinTravelTime(delta.get(deltaIndex));
                    getLista().get(backwardTravel + deltaIndex -1).setFlagged(false);
                    getLista().get(backwardTravel + deltaIndex -1).setInfo(sosta.toRouteInfo());
                    getLista().get(backwardTravel + deltaIndex -1).setLabel(sosta.getViaLocation());
                }
            }
        }

        // Dalla destinazione arrotonda i tempi delle tratte successive
        Integer inizioParziale = indiceMarcatura;
        inizioTratta = findNextFixed(indiceMarcatura);
        // From the destination onward, each run up to the next fixed row has its totals rounded up
        // to whole 30-second steps.
        while (inizioTratta != null && !getLista().get(inizioParziale - 1).isStopPoint()) {
            List<Integer> pesi = new ArrayList<>();
            for (int auxIndex = inizioParziale; auxIndex < inizioTratta; auxIndex++) {
                // Aggiunge la lunghezza dell'arco
                pesi.add(db.getNetwork().getArcs().get(this.listaUnitaDettaglioPercorso.get(auxIndex - 1).getArcId()).lunghezza);
            }
            // Tempi totali dalla riga di inizio della tratta
            Integer lunghezzaComplessiva = this.listaUnitaDettaglioPercorso.get(inizioParziale - 1).getMinTravelTotal(this.listaUnitaDettaglioPercorso);
            Integer lunghezzaAddizionale = this.listaUnitaDettaglioPercorso.get(inizioParziale - 1).getAdditionalTotal(this.listaUnitaDettaglioPercorso);
            Integer lunghezzaSupplementare = this.listaUnitaDettaglioPercorso.get(inizioParziale - 1).getSupplementaryTotal(this.listaUnitaDettaglioPercorso);
            // Se il tempo minimo non è multiplo di 30
            if (lunghezzaComplessiva != null && lunghezzaComplessiva % 30 != 0) {
                // Arrotonda al multiplo di 30 successivo
                int minuti = lunghezzaComplessiva + (30 - lunghezzaComplessiva % 30);
                // Distribuisce il tempo arrotondato sugli archi
                List<Integer> delta = distribute(pesi, minuti);
                for (int deltaIndex = 0; deltaIndex < delta.size(); deltaIndex++) {
                    // Salva il delta sul dettaglio.
                    this.listaUnitaDettaglioPercorso.get(inizioParziale + deltaIndex - 1).setMinTravelTime(delta.get(deltaIndex));
                }
            }
            // Se il tempo addizionale non è multiplo di 30
            if (lunghezzaAddizionale != null && lunghezzaAddizionale % 30 != 0) {
                // Arrotonda al multiplo di 30 successivo
                int minuti = lunghezzaAddizionale + (30 - lunghezzaAddizionale % 30);
                // Distribuisce il tempo arrotondato sugli archi
                List<Integer> delta = distribute(pesi, minuti);
                for (int deltaIndex = 0; deltaIndex < delta.size(); deltaIndex++) {
                    // Salva il delta sul dettaglio.
                    this.listaUnitaDettaglioPercorso.get(inizioParziale + deltaIndex - 1).setAdditionalTime(delta.get(deltaIndex));
                }
            }
            // Se il tempo supplementare non è multiplo di 30
            if (lunghezzaSupplementare != null && lunghezzaSupplementare % 30 != 0) {
                // Arrotonda al multiplo di 30 successivo
                int minuti = lunghezzaSupplementare + (30 - lunghezzaSupplementare % 30);
                // Distribuisce il tempo arrotondato sugli archi
                List<Integer> delta = distribute(pesi, minuti);
                for (int deltaIndex = 0; deltaIndex < delta.size(); deltaIndex++) {
                    // Salva il delta sul dettaglio.
                    this.listaUnitaDettaglioPercorso.get(inizioParziale + deltaIndex - 1).setSupplementaryTime(delta.get(deltaIndex));
                }
            }
            // Moves on one run at a time until no fixed row is left or the start row is a stop
            // point.
            inizioParziale = inizioTratta;
            inizioTratta = findNextFixed(inizioTratta);
        }
    }

    /** Restituisce la prima riga successiva non marcata come fermata, oppure null. */
    Integer findNextFixed(int riga) {
        // Rows with isStopping false are counted as fixed, so stopping here means interpolated.
        for (int progServizio = riga + 1; progServizio <= getLista().size(); progServizio++) {
            if (!getLista().get(progServizio - 1).isStopping()) {
                return progServizio;
            }
        }
        return null;
    }

    /** Restituisce la prima riga successiva che è punto di fermata, oppure null. */
    Integer findNextMarked(int riga) {
        for (int progServizio = riga + 1; progServizio <= getLista().size(); progServizio++) {
            if (getLista().get(progServizio - 1).isStopPoint()) {
                return progServizio;
            }
        }
        return null;
    }

    /** Restituisce la sosta marcata a una riga, se presente. */
    TimingLink getPassage(int riga) {
        if (riga > 0 && riga <= getLista().size()) {
            if (!this.mappaSosteMarcate.containsKey(riga)) {
                return null;
            } else {
                return this.mappaSosteMarcate.get(riga);
            }
        }
        return null;
    }

    /** Riapplica la sosta indicata se coincide con quella marcata alla riga. */
    void restorePassage(int riga, TimingLink passage, int lingua) {
        // Reapplies only when origin, destination and route info all match the stored passage;
        // marking is off so other marks stay.
        if (passage == null)
            return;
        TimingLink currentPassage = mappaSosteMarcate.get(riga);
        if (currentPassage == null)
            return;
        if (!currentPassage.toRouteInfo().matches(passage.toRouteInfo())) {
            return;
        }
        if (!currentPassage.getOriginLocation().equals(passage.getOriginLocation())) {
            return;
        }
        if (!currentPassage.getDestinationLocation().equals(passage.getDestinationLocation())) {
            return;
        }
        applyPassage(passage, riga, lingua, false);
    }

    /** Verifica la presenza del corretto passaggio. */
    boolean isPassageValid(int lingua) {
        // A valid chain must start at row 1 and begin from the first stop's location.
        if (mappaSosteMarcate == null || mappaSosteMarcate.isEmpty() || !mappaSosteMarcate.containsKey(1))
            return false;
        // Origine.
        String origineAltalena = db.getNetwork().getDescrizioneLocalita(db.getTreni().getPercorsoTreno(treno).get(0).idLocalita, lingua);
        // Destinazione finale.
        String destinazioneAltalena = db.getNetwork().getDescrizioneLocalita(db.getTreni().getPercorsoTreno(treno).get(db.getTreni().getPercorsoTreno(treno).size() - 1).idLocalita, lingua);
        // L'itinerario deve partire con la stazione corretta.
        if (!mappaSosteMarcate.get(1).getOriginLocation().equals(origineAltalena))
            return false;
        // Destinazione della sosta precedente
        String ultimaDestinazione = null;
        // Per ogni sosta dell'itinerario
        for (int riga : mappaSosteMarcate.keySet()) {
            if (ultimaDestinazione != null && !mappaSosteMarcate.get(riga).getOriginLocation().equals(ultimaDestinazione)) {
                // Alterata la coerenza delle righe.
                return false;
            }
            ultimaDestinazione = mappaSosteMarcate.get(riga).getDestinationLocation();
        }
        // La destinazione finale deve coincidere.
        return ultimaDestinazione.equals(destinazioneAltalena);
    }

    /** Verifica se l'arrivo della riga indicata e stato modificato. */
    boolean isArrivalChanged(int riga) {
        // Acquisisce riga di riferimento
        TimetableEntry tupla = this.listaUnitaDettaglioPercorso.get(riga - 1);
        // Confronta il tempo minimo totale con quello atteso
        return !Objects.equals(tupla.getMinTravelTotal(this.listaUnitaDettaglioPercorso),
                tupla.getCumulativeMinTime());
    }

    /** Verifica se la partenza della riga indicata e stata modificata. */
    boolean isDepartureChanged(int riga) {
        // Acquisisce riga di riferimento
        TimetableEntry tupla = this.listaUnitaDettaglioPercorso.get(riga - 1);
        // Confronta il tempo supplementare totale con quello dell'arco
        return !Objects.equals(tupla.getSupplementaryTotal(this.listaUnitaDettaglioPercorso),
                tupla.getArcSupplementaryTime());
    }

    /** Verifica se la durata dell'arco della riga indicata e stata modificata. */
    boolean isDurationChanged(int riga) {
        // Acquisisce riga di riferimento
        TimetableEntry tupla = this.listaUnitaDettaglioPercorso.get(riga - 1);
        // Confronta il tempo addizionale totale con quello dell'arco
        return !Objects.equals(tupla.getAdditionalTotal(this.listaUnitaDettaglioPercorso),
                tupla.getArcAdditionalTime());
    }

    /** Verifica se sulla riga marcata la linea dell'arco non corrisponde all'etichetta della riga. */
    boolean hasLineMismatch(int riga, Map<Integer, DatiLinea> linee, int lingua) {
        if (mappaSosteMarcate.containsKey(riga)) {
            TimetableEntry tupla = listaUnitaDettaglioPercorso.get(riga - 1);
            if (tupla != null && tupla.getArcId() != null) {
                // Verifica se ha un riferimento ad arco
                String nomeLinea = "";
                // Estrae l'id di linea
                Integer idLinea = db.getNetwork().getArcs().get(tupla.getArcId()).idLinea;
                // Arco senza linea
                if (idLinea == null)
                    return false;
                // Se trova informazione sulla linea
                if (linee.containsKey(idLinea)) {
                    // La estrae
                    nomeLinea = linee.get(idLinea).mappaDescrizioni.get(lingua);
                }
                // Se la riga ha un'etichetta
                if (tupla.getLabel() != null && !tupla.getLabel().isEmpty()) {
                    // Il nome linea deve iniziare con l'etichetta
                    return !nomeLinea.startsWith(tupla.getLabel());
                } else {
                    // Se ha nome linea
                    return !nomeLinea.isEmpty();
                }
            }
        }
        return false;
    }

    /** Verifica se lo stato di fermata della riga differisce da quello interpolato. */
    boolean isInterpolationChanged(int riga) {
        // Acquisisce riga di riferimento
        TimetableEntry tupla = this.listaUnitaDettaglioPercorso.get(riga - 1);
        return tupla.isStopping() != tupla.isTimeInterpolated();
    }
}
