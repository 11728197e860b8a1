/*
 * Keeps the train connections stored in a shared TimetableEditor. It looks them up by id, by train
 * reference and by pass, creates and updates them with validation, removes whole connections or
 * single trains, and manages the shunting records attached to a connection. Most mutating methods
 * first run lockControl checks on the locality and on the trains or families involved. They then
 * work inside an actionGroup transaction, opening and committing one only when the caller has none
 * open. Edits track the connection id in actionGroup and add it to deletedCorrespondenceIds (an
 * unsaved deleted one is dropped instead), and several also evict its turnaround entry from
 * trainCache. Validation combines a per-pass conflict check, a time-ordered replay of wagon
 * compositions and a platform lookup from locality geometry.
 */
package com.cymelia.routing.matching;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multiset;
import com.cymelia.database.TimetableEditor;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.Pair;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * Implements TrenoMatchingService only over the maps and editors of the injected TimetableEditor
 * and keeps no data of its own, so two managers over the same timetable see the same connections.
 */
public class TrainConnectionManager implements TrenoMatchingService {
    /**
     * Shared timetable state. The maps used here are correspondingTrains (id to connection),
     * correspondingIds (train reference to connection ids), correspondenceIdsByLocality, shuntings
     * (connection id to shunting set) and deletedCorrespondenceIds, along with the editors,
     * lockControl and actionGroup.
     */
    private TimetableEditor timetable;

    /**
     * The editor is kept by reference, so every call reads and writes its current state.
     */
    public TrainConnectionManager(TimetableEditor timetable) {
        this.timetable = timetable;
    }

    @Override
    public int countCorrispondenze() {
        // Counts stored connections only; an object from getCorrispondenzaCorrente that was never
        // added is not counted.
        return timetable.correspondingTrains.size();
    }

    @Override
    public Set<DatiTrenoCorrispondente> getCorrispondenzeTreno(int trainId) {
        // The int argument is used as the key into correspondenceIdsByLocality; a missing entry
        // yields a new empty set rather than null.
        HashSet<Integer> ids = timetable.correspondenceIdsByLocality.get(trainId);
        if (ids == null)
            return new HashSet<>();

        Set<DatiTrenoCorrispondente> corrispondenze = new HashSet<>();
        // Ids whose connection is no longer in correspondingTrains are skipped, so the result can
        // be smaller than the id set.
        for (int id : ids) {
            DatiTrenoCorrispondente corrispondenza = timetable.correspondingTrains.get(id);
            if (corrispondenza != null)
                corrispondenze.add(corrispondenza);
        }
        return corrispondenze;
    }

    @Override
    public DatiTrenoCorrispondente getCorrispondenza(int id) {
        // Returns null for an id that is not stored.
        return timetable.correspondingTrains.get(id);
    }

    @Override
    public List<DatiTrenoCorrispondente> getCorrispondenzeDi(TrenoRiferimento riferimento) {
        List<DatiTrenoCorrispondente> corrispondenze = new LinkedList<>();
        // correspondingIds indexes connection ids by train reference; the result is a fresh list,
        // not a view of that index.
        HashSet<Integer> ids = timetable.correspondingIds.get(riferimento);
        if (ids == null)
            return corrispondenze;

        for (int id : ids) {
            DatiTrenoCorrispondente corrispondenza = timetable.correspondingTrains.get(id);
            if (corrispondenza == null)
                continue;
            corrispondenze.add(corrispondenza);
        }
        return corrispondenze;
    }

    @Override
    public DatiTrenoCorrispondente getCorrispondenzaDi(TrenoRiferimento riferimento, int passaggio) {
        HashSet<Integer> ids = timetable.correspondingIds.get(riferimento);
        if (ids == null || ids.isEmpty())
            return null;

        // Walks the train's connections and returns the first one whose arrival or departure side
        // holds the same train at the same pass. The ids come from a HashSet, so when several
        // connections match, which one is returned is not fixed; null when none matches.
        for (int id : ids) {
            DatiTrenoCorrispondente corrispondenza = timetable.correspondingTrains.get(id);
            if (corrispondenza == null)
                continue;

            for (TrenoPassaggioCorrispondenza coppia : corrispondenza.idTreniInArrivo) {
                if (coppia.getIDTreno().equals(riferimento) && coppia.getPassaggio() == passaggio) {
                    return corrispondenza;
                }
            }

            for (TrenoPassaggioCorrispondenza coppia : corrispondenza.idTreniInPartenza) {
                if (coppia.getIDTreno().equals(riferimento) && coppia.getPassaggio() == passaggio) {
                    return corrispondenza;
                }
            }
        }

        return null;
    }

    @Override
    public DatiTrenoCorrispondente getCorrispondenzaCorrente() {
        // Builds a blank connection with a fresh id from newConnectionId; it is not stored until
        // it is passed to aggiungiCorrispondenza or aggiornaCorrispondenza.
        return new DatiTrenoCorrispondente(timetable.newConnectionId(), true);
    }

    @Override
    public void aggiungiCorrispondenza(DatiTrenoCorrispondente nuovaCorrispondenza) throws TrenoCorrispondenzaException, ErroreFamigliaNonValida {
        // Adding is an update with feedbackUtente on, so any conflict found by checkConflicts
        // throws instead of being only reported.
        aggiornaCorrispondenza(nuovaCorrispondenza, true);
    }

    /**
     * Aggiorna o crea una Corrispondenza treno. Nel caso la corrispondenza sia nuova viene
     * creata, viene aggiornata se l'ID esiste già.
     *
     * @param corrispondenza Corrispondenza da aggiornare o creare
     * @throws TrenoCorrispondenzaException lanciata se la corrispondenza è in conflitto con altre o non è valida
     */
    @Override
    public void aggiornaCorrispondenza(DatiTrenoCorrispondente corrispondenza, boolean feedbackUtente) throws TrenoCorrispondenzaException, ErroreFamigliaNonValida {
        // The argument checks below all run before any lock check or change to the timetable; a
        // null argument is ignored.
        if (corrispondenza == null)
            return;

        if (corrispondenza.idTreniInArrivo.isEmpty() && corrispondenza.idTreniInPartenza.isEmpty()) {
            throw new IllegalArgumentException("Corrispondenza senza treni?");
        }

        if (!timetable.localities.containsKey(corrispondenza.idLocalita)) {
            throw new IllegalArgumentException("Località inesistente");
        }

        // Pass numbers are 1-based and must lie between 1 and the size of the train's route. For a
        // five-stop route, passes 1 to 5 are accepted and 0 or 6 throws.
        for (TrenoPassaggioCorrispondenza coinvolto : corrispondenza.idTreniInArrivo) {
            if (coinvolto.getPassaggio() <= 0 || coinvolto.getPassaggio() > timetable.trainEditor.getPercorso(coinvolto.getIDTreno()).size()) {
                throw new IllegalArgumentException("Coppia IDTreno-Passaggio (" + coinvolto.getIDTreno().getIDTreno() + ", " + coinvolto.getPassaggio() + ") inesistente");
            }
        }

        for (TrenoPassaggioCorrispondenza coinvolto : corrispondenza.idTreniInPartenza) {
            if (coinvolto.getPassaggio() <= 0 || coinvolto.getPassaggio() > timetable.trainEditor.getPercorso(coinvolto.getIDTreno()).size()) {
                throw new IllegalArgumentException("Coppia IDTreno-Passaggio (" + coinvolto.getIDTreno().getIDTreno() + ", " + coinvolto.getPassaggio() + ") inesistente");
            }
        }

        // When both sides hold the same single pass, for example arrival {(T,3)} and departure
        // {(T,3)}, the connection links nothing. It is removed instead of stored; removing an id
        // that is not stored does nothing.
        if (corrispondenza.idTreniInArrivo.equals(corrispondenza.idTreniInPartenza) && corrispondenza.idTreniInArrivo.size() <= 1) {
            rimuoviCorrispondenza(corrispondenza.getIDCorrispondenza());
            return;
        }

        // Runs before the lock checks and before this method opens its transaction. With
        // feedbackUtente true a conflict throws here, after rolling back any transaction the
        // caller had open.
        checkConflicts(corrispondenza, feedbackUtente);

        timetable.lockControl.verificaLocalita(corrispondenza.idLocalita);

        Set<Integer> binari = new HashSet<>();
        Set<Integer> idLocalita = new HashSet<>();

        // Every involved train is lock-checked and its route point at that pass is read. This
        // collects the localities the passes reach and any platforms already set there.
        for (TrenoPassaggioCorrispondenza arrivo : corrispondenza.idTreniInArrivo) {
            timetable.lockControl.verificaTreno(arrivo.getIDTreno());
            DatiPercorsoLocalita localitaTreno = timetable.getTrainQuery().getPercorsoLocalita(arrivo.getIDTreno(), arrivo.getPassaggio());
            idLocalita.add(localitaTreno.idLocalita);

            if (localitaTreno.idBinarioPiazzamento != null)
                binari.add(localitaTreno.idBinarioPiazzamento);
        }

        for (TrenoPassaggioCorrispondenza arrivo : corrispondenza.idTreniInPartenza) {
            timetable.lockControl.verificaTreno(arrivo.getIDTreno());
            DatiPercorsoLocalita localitaTreno;
            localitaTreno = timetable.getTrainQuery().getPercorsoLocalita(arrivo.getIDTreno(), arrivo.getPassaggio());
            idLocalita.add(localitaTreno.idLocalita);

            if (localitaTreno.idBinarioPiazzamento != null)
                binari.add(localitaTreno.idBinarioPiazzamento);
        }

        // All passes must stop at one single locality, as read from the trains' own routes; this
        // is separate from the check on corrispondenza.idLocalita above.
        if (idLocalita.size() != 1) {
            throw new IllegalArgumentException("Localita diverse per i treni");
        }

        Integer idBinario = null;
        if (binari.isEmpty()) {
            // Nessun treno della corrispondenza ha un binario piazzamento: lo ricavo dalla geometria della località
            for (TrenoPassaggioCorrispondenza trenoPassaggioCorrispondenza : new ImmutableList.Builder<TrenoPassaggioCorrispondenza>().addAll(corrispondenza.idTreniInArrivo).addAll(corrispondenza.idTreniInPartenza).build()) {
                DatiPercorsoLocalita localitaTreno = timetable.getTrainQuery().getPercorsoLocalita(trenoPassaggioCorrispondenza.getIDTreno(), trenoPassaggioCorrispondenza.getPassaggio());
                // Pass 1 has no previous route point, so getTimes receives null as the previous
                // arc.
                DatiPercorsoLocalita localitaPrecedente = trenoPassaggioCorrispondenza.getPassaggio() <= 1 ? null : timetable.getTrainQuery().getPercorsoLocalita(trenoPassaggioCorrispondenza.getIDTreno(), trenoPassaggioCorrispondenza.getPassaggio() - 1);
                PlatformLookup geometria = timetable.getStationEditor().getPlatformLookup(localitaTreno.idLocalita);
                if (geometria == null) throw new IllegalArgumentException("Unable to determine track for trains");
                LinkedList<Integer> binariPossibili = geometria.getTimes(localitaPrecedente == null ? null : localitaPrecedente.datiPercorsoArco.idArco, localitaTreno.datiPercorsoArco == null ? null : localitaTreno.datiPercorsoArco.idArco, localitaTreno.tipoPassaggio, false);
                if (binariPossibili != null && !binariPossibili.isEmpty()) {
                    idBinario = binariPossibili.getFirst();
                    break;
                }
                // Single trains have no family route to fall back on, so they move on to the next
                // pass.
                if (trenoPassaggioCorrispondenza.getIDTreno().isTrenoSingolo())
                    continue;
                // i is the pass position in the family route, 1-based, so entry i-1 is the
                // matching family route point.
                int i = timetable.getTrainEditor().getPassaggioFamiglia(trenoPassaggioCorrispondenza.getIDTreno(), trenoPassaggioCorrispondenza.getPassaggio());
                List<DatiFamigliaPercorsoLocalita> percorso = timetable.getFamilyEditor().getPercorsoFamiglia(trenoPassaggioCorrispondenza.getIDTreno().getIDFamiglia());
                Integer arcoPrecedente = null;
                Integer arcoSuccessivo = null;
                DatiFamigliaPercorsoLocalita pl = percorso.get(i - 1);
                // A null getProgressivaTrenoFamiglia makes the branch below use idArcoInverso. The
                // previous arc is the inverse of the arc on entry i-1, and the next arc is the
                // inverse of the arc on entry i, read only while i < size-1.
                if (trenoPassaggioCorrispondenza.getIDTreno().getProgressivaTrenoFamiglia() == null) {
                    // sono invertito
                    DatiFamigliaPercorsoArco arco = percorso.get(i - 1).datiFamigliaPercorsoArco;
                    arcoPrecedente = arco == null ? null : arco.idArcoInverso;
                    if (i < percorso.size() - 1) {
                        arco = percorso.get(i).datiFamigliaPercorsoArco;
                        arcoSuccessivo = arco == null ? null : arco.idArcoInverso;
                    }
                } else {
                    // In forward order the next arc is on entry i-1, and the previous arc is on
                    // entry i-2 when i > 1; for example, i = 3 reads entries 2 and 1.
                    DatiFamigliaPercorsoArco arco = pl.datiFamigliaPercorsoArco;
                    arcoSuccessivo = arco == null ? null : arco.idArco;
                    if (i > 1) {
                        arco = percorso.get(i - 2).datiFamigliaPercorsoArco;
                        arcoPrecedente = arco == null ? null : arco.idArco;
                    }
                }
                if (geometria == null) throw new IllegalArgumentException("Unable to determine track for trains");
                // The family lookup passes the family route point's own tipoPassaggio, not the
                // train's.
                binariPossibili = geometria.getTimes(arcoPrecedente, arcoSuccessivo, pl.tipoPassaggio, false);
                if (binariPossibili != null && !binariPossibili.isEmpty()) {
                    idBinario = binariPossibili.getFirst();
                    break;
                }
            }
            // No pass produced a candidate, so no platform can be chosen and nothing has been
            // stored yet.
            if (idBinario == null)
                throw new IllegalArgumentException("Unable to determine track for trains");
        } else if (binari.size() > 1) {
            // Passes already on two different platforms, for example 2 and 4, cannot share one
            // connection.
            throw new IllegalArgumentException("Binari diversi per i treni");
        } else {
            // Exactly one platform is already known, and every pass is aligned to it below.
            idBinario = binari.iterator().next();
        }

        // Joins a transaction the caller already opened; only a transaction opened here is
        // committed here.
        boolean apertaTransazione = timetable.actionGroup.isInTransaction();
        if (!apertaTransazione)
            timetable.actionGroup.beginTransaction();

        // A new connection is tracked in actionGroup, stored and marked in
        // deletedCorrespondenceIds. Only the passes whose platform differs from the chosen one are
        // moved.
        if (corrispondenza.isNuovo()) {
            timetable.actionGroup.trackCorrespondence(corrispondenza.getIDCorrispondenza());
            timetable.correspondingTrains.put(corrispondenza.getIDCorrispondenza(), corrispondenza);
            timetable.deletedCorrespondenceIds.add(corrispondenza.getIDCorrispondenza());
            // creata nuova corrispondenza
            for (TrenoPassaggioCorrispondenza coinvolto : corrispondenza.idTreniInArrivo) {
                if (!Objects.equals(timetable.getTrainQuery().getPercorsoLocalita(coinvolto.getIDTreno(), coinvolto.getPassaggio()).idBinarioPiazzamento, idBinario)) {
                    try {
                        // A composition error while moving a pass to the platform is swallowed, so
                        // the connection is kept even if that pass stays on its old platform.
                        timetable.trainEditor.setBinarioPiazzamento(coinvolto.getIDTreno(), coinvolto.getPassaggio(), idBinario, false);
                    } catch (ErroreComposizione ignored) {
                    }
                }
            }
            for (TrenoPassaggioCorrispondenza coinvolto : corrispondenza.idTreniInPartenza) {
                if (!Objects.equals(timetable.getTrainQuery().getPercorsoLocalita(coinvolto.getIDTreno(), coinvolto.getPassaggio()).idBinarioPiazzamento, idBinario)) {
                    try {
                        timetable.trainEditor.setBinarioPiazzamento(coinvolto.getIDTreno(), coinvolto.getPassaggio(), idBinario, false);
                    } catch (ErroreComposizione ignored) {
                    }
                }
            }
        } else if (timetable.correspondingTrains.containsKey(corrispondenza.getIDCorrispondenza())) {
            // An existing connection is updated in place: the stored object keeps its identity and
            // takes the caller's minimum times and pass sets. In this branch every pass is set to
            // the platform without comparing first.
            timetable.actionGroup.trackCorrespondence(corrispondenza.getIDCorrispondenza());
            timetable.deletedCorrespondenceIds.add(corrispondenza.getIDCorrispondenza());
            DatiTrenoCorrispondente corrispondenzaAttuale = timetable.correspondingTrains.get(corrispondenza.getIDCorrispondenza());
            // aggiornata corrispondenza esistente
            corrispondenzaAttuale.tempoMinimoInversione = corrispondenza.tempoMinimoInversione;
            corrispondenzaAttuale.tempoMinimoProseguimento = corrispondenza.tempoMinimoProseguimento;
            corrispondenzaAttuale.idTreniInArrivo = corrispondenza.idTreniInArrivo;
            corrispondenzaAttuale.idTreniInPartenza = corrispondenza.idTreniInPartenza;
            for (TrenoPassaggioCorrispondenza coinvolto : corrispondenza.idTreniInArrivo) {
                try {
                    timetable.trainEditor.setBinarioPiazzamento(coinvolto.getIDTreno(), coinvolto.getPassaggio(), idBinario, false);
                } catch (ErroreComposizione ignored) {
                }
            }
            for (TrenoPassaggioCorrispondenza coinvolto : corrispondenza.idTreniInPartenza) {
                try {
                    timetable.trainEditor.setBinarioPiazzamento(coinvolto.getIDTreno(), coinvolto.getPassaggio(), idBinario, false);
                } catch (ErroreComposizione ignored) {
                }
            }
        } else {
            // Reached when the object is flagged as not new and is also not stored under its id.
            throw new IllegalArgumentException("Errore?");
        }
        // Drops the cached turnaround for this id, so the cache no longer holds a value computed
        // from the previous data.
        timetable.trainCache.removeTurnaround(corrispondenza.getIDCorrispondenza());

        if (!apertaTransazione)
            timetable.actionGroup.commitTransaction();
    }

    @Override
    public void clearLocalita(TrenoRiferimento riferimento) throws TrenoCorrispondenzaException {
        // Re-checks every connection of the train with feedback on. The first conflict throws a
        // TrenoCorrispondenzaException, and the later connections are not checked.
        for (DatiTrenoCorrispondente corrispondenza : getCorrispondenzeDi(riferimento)) {
            checkConflicts(corrispondenza, true);
        }
    }

    /**
     * @return Vero se esiste una corrispondenza che presenta dei conflitti
     */
    public boolean hasConflicts(TrenoRiferimento riferimento) {
        // Checks without feedback. A TrenoCorrispondenzaException can still come from
        // isCorrispondenzaValida when one side has no times; it is ignored and the scan goes on.
        for (DatiTrenoCorrispondente corrispondenza : getCorrispondenzeDi(riferimento)) {
            try {
                if (!checkConflicts(corrispondenza, false))
                    continue;
                return true;
            } catch (TrenoCorrispondenzaException ignored) {
            }
        }
        return false;
    }

    /**
     * A fronte dei dati della corrispondenza, riesamina le altre corrispondenze dei treni coinvolti ed esamina i conflitti
     * dei vari treni presenti. Inoltre controlla che la composizione rappresenti correttamente la connessione
     * (la connessione è valida).
     *
     * @param corrispondenza Dati della nuova corrispondenza inerente una specifica località
     */
    private boolean checkConflicts(DatiTrenoCorrispondente corrispondenza, boolean feedbackUtente) throws TrenoCorrispondenzaException {
        // Un treno non può essere presente in più corrispondenze allo stesso momento, controllo intanto questo
        HashSet<TrenoPassaggioCorrispondenza> treniInCorrispondenza = new HashSet<>(corrispondenza.idTreniInArrivo);
        // A pass that appears on both sides is checked only once, since both sides go into one
        // set.
        treniInCorrispondenza.addAll(corrispondenza.idTreniInPartenza);

        // Three checks run in order and the first failure decides the result: the same train and
        // pass already in another connection; arriving and departing trains forming the same set
        // with no shuntings; an invalid composition flow. With feedbackUtente false each failure
        // returns true. With it true, an open transaction is rolled back and an exception is
        // thrown.
        for (TrenoPassaggioCorrispondenza pass : treniInCorrispondenza) {
            HashSet<Integer> corrispondenzeTreno = timetable.correspondingIds.get(pass.getIDTreno());
            if (corrispondenzeTreno == null)
                continue;

            for (int idCorrispondenza : corrispondenzeTreno) {
                // The connection's own stored entry is skipped, so re-checking an existing
                // connection does not conflict with itself.
                if (idCorrispondenza == corrispondenza.getIDCorrispondenza())
                    continue;

                DatiTrenoCorrispondente corrispondenzaConflitto = timetable.correspondingTrains.get(idCorrispondenza);
                Iterator<TrenoPassaggioCorrispondenza> iterCorrisp = corrispondenzaConflitto.idTreniInArrivo.iterator();
                while (iterCorrisp.hasNext()) {
                    TrenoPassaggioCorrispondenza arrTrain = iterCorrisp.next();
                    // Train and pass must both match, so the same train in another connection at a
                    // different pass, for example pass 2 against pass 5, is allowed.
                    if (!arrTrain.getIDTreno().equals(pass.getIDTreno()) || arrTrain.getPassaggio() != pass.getPassaggio()) {
                        continue;
                    }
                    if (feedbackUtente) {
                        if (timetable.actionGroup.isInTransaction())
                            timetable.actionGroup.rollbackTransaction();
                        throw new TrenoCorrispondenzaException(MessageFormat.format("Train {0} already has a correspondence at pass {1}", timetable.getTrainEditor().getNumeroTreno(pass.getIDTreno()), pass.getPassaggio()), corrispondenza);
                    }
                    return true;
                }

                iterCorrisp = corrispondenzaConflitto.idTreniInPartenza.iterator();
                while (iterCorrisp.hasNext()) {
                    TrenoPassaggioCorrispondenza depTrain = iterCorrisp.next();
                    if (!depTrain.getIDTreno().equals(pass.getIDTreno()) || depTrain.getPassaggio() != pass.getPassaggio()) {
                        continue;
                    }
                    if (feedbackUtente) {
                        if (timetable.actionGroup.isInTransaction())
                            timetable.actionGroup.rollbackTransaction();
                        throw new TrenoCorrispondenzaException(MessageFormat.format("Train {0} already has a correspondence at pass {1}", timetable.getTrainEditor().getNumeroTreno(pass.getIDTreno()), pass.getPassaggio()), corrispondenza);
                    }
                    return true;
                }
            }
        }

        {
            Set<TrenoRiferimento> treniArrivo = new HashSet<>(), treniPartenza = new HashSet<>();
            for (TrenoPassaggioCorrispondenza trenoPass : corrispondenza.idTreniInArrivo) {
                treniArrivo.add(trenoPass.getIDTreno());
            }

            for (TrenoPassaggioCorrispondenza trenoPass : corrispondenza.idTreniInPartenza) {
                treniPartenza.add(trenoPass.getIDTreno());
            }

            // Compares train references, not passes. Arrivals {A} with departures {A} fail unless
            // the connection has shuntings, while arrivals {A} with departures {A, B} pass.
            if (treniArrivo.equals(treniPartenza) && timetable.shuntings.getOrDefault(corrispondenza.getIDCorrispondenza(), new HashSet<>()).isEmpty()) {
                if (feedbackUtente) {
                    if (timetable.actionGroup.isInTransaction())
                        timetable.actionGroup.rollbackTransaction();
                    throw new TrenoCorrispondenzaException("Unable to define the connection of a train with itself", corrispondenza);
                }
                return true;
            }
        }

        if (!isCorrispondenzaValida(corrispondenza)) {
            if (feedbackUtente) {
                if (timetable.actionGroup.isInTransaction())
                    timetable.actionGroup.rollbackTransaction();
                // Builds the exception details: the locality record, one line per pass from
                // describeTrains, and the localized warning text.
                DatiLocalita localita = timetable.stationEditor.getLocalita().get(corrispondenza.idLocalita);
                String treni = describeTrains(corrispondenza.getTreniPassaggiCorrispondenze());
                String running = timetable.messages.getString("Manovre.warningNumeroTreniArrivoPartenzaDiverso");
                throw new LocalitaCorrispondenzaException(corrispondenza, localita, treni, running, 4);
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean isCorrispondenzaValida(DatiTrenoCorrispondente corrispondenza) throws TrenoCorrispondenzaException {
        // nessuna composizione da verificare
        for (TrenoPassaggioCorrispondenza trenoArrivo : corrispondenza.idTreniInArrivo) {
            // If any involved pass has an empty composition there is nothing to balance, so the
            // connection counts as valid at once.
            if (timetable.trainEditor.getComposizioneTreno(trenoArrivo.getIDTreno(), trenoArrivo.getPassaggio()).getComposizione().getPartiComposizione().isEmpty()) return true;
        }

        for (TrenoPassaggioCorrispondenza trenoPartenza : corrispondenza.idTreniInPartenza) {
            if (timetable.trainEditor.getComposizioneTreno(trenoPartenza.getIDTreno(), trenoPartenza.getPassaggio()).getComposizione().getPartiComposizione().isEmpty()) return true;
        }

        // Raggruppo arrivi e partenze per orario
        TreeMap<Integer, HashSet<TrenoPassaggioCorrispondenza>> prossimi = new TreeMap<>();
        {
            // With one arrival and one departure, the departure is shifted forward by whole days
            // until it is no earlier than the arrival. Example: arrival 23:00 (82800 s), departure
            // 01:00 (3600 s), offset 0. Since 3600 < 82800, the departure becomes 90000 and the
            // offset 1; the next test, 90000 + 86400 < 82800, fails and the loop stops.
            if (corrispondenza.idTreniInArrivo.size() == 1 && corrispondenza.idTreniInPartenza.size() == 1) {
                TrenoPassaggioCorrispondenza arrivo = corrispondenza.idTreniInArrivo.iterator().next();
                int orarioArrivo = timeOf(arrivo);
                {
                    HashSet<TrenoPassaggioCorrispondenza> curr = prossimi.get(orarioArrivo);
                    if (curr == null) {
                        curr = new HashSet<>();
                        prossimi.put(orarioArrivo, curr);
                    }
                    curr.add(arrivo);
                }
                TrenoPassaggioCorrispondenza partenza = corrispondenza.idTreniInPartenza.iterator().next();
                int orarioPartenza = timeOf(partenza);
                // The shift is written into partenza.offsetGiornata on the pass object itself, so
                // later timeOf calls see the departure on the next day. If a shift leaves the two
                // times more than 12 hours apart, the method returns valid at once. Example:
                // arrival 10:00 and departure 09:00 give 118800 - 36000 = 82800, which exceeds
                // 43200.
                while (orarioPartenza + partenza.offsetGiornata * 86400 < orarioArrivo) {
                    orarioPartenza = orarioPartenza + 86400;
                    if (Math.abs(orarioArrivo - orarioPartenza) > 86400 / 2) return true;
                    partenza.offsetGiornata++;
                }
                {
                    HashSet<TrenoPassaggioCorrispondenza> curr = prossimi.get(orarioPartenza);
                    if (curr == null) {
                        curr = new HashSet<>();
                        prossimi.put(orarioPartenza, curr);
                    }
                    curr.add(partenza);
                }
            } else {
                // With several passes on a side, the greatest arrival time and the greatest
                // departure time decide whether the connection crosses midnight.
                Integer maxArrivo = null, maxPartenza = null;
                for (TrenoPassaggioCorrispondenza arrivo : corrispondenza.idTreniInArrivo) {
                    Integer tempo = timeOf(arrivo);
                    if (tempo != null && (maxArrivo == null || maxArrivo < tempo)) {
                        maxArrivo = tempo;
                    }
                }

                for (TrenoPassaggioCorrispondenza partenza : corrispondenza.idTreniInPartenza) {
                    Integer tempo = timeOf(partenza);
                    if (tempo != null && (maxPartenza == null || maxPartenza < tempo)) {
                        maxPartenza = tempo;
                    }
                }

                // timeOf always yields a number, so a maximum stays null only when its side is
                // empty. Exactly one empty side throws, for example two arrivals and no
                // departures.
                if (maxArrivo == null ^ maxPartenza == null) {
                    throw new TrenoCorrispondenzaException("Connection involving trains " + describeTrains(corrispondenza.getTreniPassaggiCorrispondenze()) + " is not valid", corrispondenza);
                }

                // When the greatest arrival is after the greatest departure, every time before
                // 12:00 on either side is moved to the next day. Example: arrivals 23:30 and 23:50
                // (85800), departure 00:20 (1200). Since 85800 > 1200, the departure is placed at
                // 87600, after both arrivals.
                boolean invertita = maxArrivo > maxPartenza;

                for (TrenoPassaggioCorrispondenza arrivo : corrispondenza.idTreniInArrivo) {
                    int time = timeOf(arrivo);
                    if (invertita && time < 12 * 3600) {
                        time += 60 * 60 * 24;
                    }
                    HashSet<TrenoPassaggioCorrispondenza> curr = prossimi.get(time);
                    if (curr == null) {
                        curr = new HashSet<>();
                        prossimi.put(time, curr);
                    }
                    curr.add(arrivo);
                }

                for (TrenoPassaggioCorrispondenza partenza : corrispondenza.idTreniInPartenza) {
                    int time = timeOf(partenza);
                    if (invertita && time < 12 * 3600) {
                        time += 60 * 60 * 24;
                    }
                    HashSet<TrenoPassaggioCorrispondenza> curr = prossimi.get(time);
                    if (curr == null) {
                        curr = new HashSet<>();
                        prossimi.put(time, curr);
                    }
                    curr.add(partenza);
                }
            }
        }

        // Fase di coordinamento delle composizioni, ogni arrivo contiene dei vagoni che dovranno essere "smistati" ad una partenza
        Multiset<IDatiParteComposizione> arrivi = HashMultiset.create();

        // Replays the groups in time order. Each arrival adds its wagon parts to the multiset, and
        // each departure removes one occurrence per part; removing a part that is not present
        // changes nothing. All passes of a time group are processed before the emptiness check.
        for (HashSet<TrenoPassaggioCorrispondenza> tren : prossimi.values()) {
            for (TrenoPassaggioCorrispondenza p : tren) {
                if (p.getInArrivo() == TrenoPassaggioCorrispondenza.Stato.IN_ARRIVO) {
                    arrivi.addAll(getComposition(p, true));
                } else {
                    for (IDatiParteComposizione parteTreno : getComposition(p, false)) {
                        arrivi.remove(parteTreno);
                    }
                }
            }
            // An empty multiset after any group except the last means everything that arrived has
            // already left while later passes remain, so the connection is rejected. Example:
            // arrival {x,y} at 10:00, departure {x,y} at 10:30, departure {z} at 11:00; the
            // multiset is empty after the 10:30 group, so the result is false. A first group
            // holding only departures fails the same way.
            if (arrivi.isEmpty()) {
                // tutti i vagoni sono già ripartiti prima dell'ultimo gruppo di orari
                if (tren != prossimi.lastEntry().getValue())
                    return false;
            }
        }
        // Also reached when wagons remain after the last group, since only early emptying is
        // rejected.
        return true;
    }

    private String describeTrains(Set<TrenoPassaggioCorrispondenza> coinvolti) {
        // One line per pass, separated by newlines, each giving the side, the train number from
        // the train editor and the pass.
        String treni = "";
        for (TrenoPassaggioCorrispondenza t : coinvolti) {
            if (!treni.isEmpty())
                treni += "\n";
            treni += (t.getInArrivo().isInArrivo() ? "arriving train: " : "departing train: ") + timetable.trainEditor.getNumeroTreno(t.getIDTreno()) + ", pass = " + t.getPassaggio();
        }
        return treni;
    }

    // Sovrapponendo 24h con 00:00 = 0, individuo un valore con cui poter confrontare i vari orari nella corrispondenza.
    private Integer timeOf(TrenoPassaggioCorrispondenza pass) {
        // Passes are 1-based, so the route point is at index pass-1. The clock time is reduced
        // modulo 86400 and offsetGiornata whole days are added back. An arrival at 90000 (25:00)
        // gives 3600 with offset 0 and 90000 with offset 1.
        DatiPercorsoLocalita l = timetable.getTrainEditor().getPercorso(pass.getIDTreno()).get(pass.getPassaggio() - 1);
        if (pass.getInArrivo().isInArrivo())
            return l.oraArrivo % 86400 + pass.offsetGiornata * 86400;
        else
            return l.oraPartenza % 86400 + pass.offsetGiornata * 86400;
    }

    /**
     * For arrivals the composition is read with argument pass-1, for departures with argument
     * pass; isCorrispondenzaValida adds the first kind to its multiset and subtracts the second.
     */
    private List<IDatiParteComposizione> getComposition(TrenoPassaggioCorrispondenza pass, boolean arrival) {
        return timetable.getTrainEditor().getComposizioneTreno(pass.getIDTreno(), arrival ? pass.getPassaggio() - 1 : pass.getPassaggio()).getComposizione().getPartiComposizione();
    }

    /**
     * rimuove esclusivamente la corrispondenza
     *
     * @param id id corrispondenza
     */
    @Override
    public void rimuoviCorrispondenza(int id) throws ErroreFamigliaNonValida {
        // Unknown ids are ignored before any lock check.
        if (!timetable.correspondingTrains.containsKey(id))
            return;

        DatiTrenoCorrispondente corrispondenza = timetable.correspondingTrains.get(id);
        timetable.lockControl.verificaLocalita(corrispondenza.idLocalita);
        // Lock checks cover the locality and, for each pass, either the train itself (single
        // trains) or its whole family.
        for (TrenoPassaggioCorrispondenza coinvolto : corrispondenza.idTreniInArrivo) {
            if (coinvolto.getIDTreno().isTrenoSingolo())
                timetable.lockControl.verificaTreno(coinvolto.getIDTreno());
            else
                timetable.lockControl.verificaFamiglia(coinvolto.getIDTreno().getIDFamiglia());
        }

        for (TrenoPassaggioCorrispondenza coinvolto : corrispondenza.idTreniInPartenza) {
            if (coinvolto.getIDTreno().isTrenoSingolo())
                timetable.lockControl.verificaTreno(coinvolto.getIDTreno());
            else
                timetable.lockControl.verificaFamiglia(coinvolto.getIDTreno().getIDFamiglia());
        }

        boolean apertaTransazione = timetable.actionGroup.isInTransaction();
        if (!apertaTransazione)
            timetable.actionGroup.beginTransaction();
        // deleteCorrespondence does the actual removal; this wrapper adds the existence check, the
        // locks and the transaction handling.
        deleteCorrespondence(id);
        if (!apertaTransazione)
            timetable.actionGroup.commitTransaction();
    }

    /**
     * Removes the connection and its shuntings with no lock checks and no transaction of its own.
     * The id must be stored, because the removed object is read right away to decide how
     * deletedCorrespondenceIds is updated.
     */
    public void deleteCorrespondence(int id) {
        timetable.actionGroup.trackCorrespondence(id);
        DatiTrenoCorrispondente corrispondenza = timetable.correspondingTrains.remove(id);
        timetable.shuntings.remove(id);
        // A connection that was never saved is dropped from deletedCorrespondenceIds, while a saved one
        // is recorded there so its removal is persisted.
        if (corrispondenza.isNuovo()) {
            timetable.deletedCorrespondenceIds.remove(id);
        } else {
            timetable.deletedCorrespondenceIds.add(id);
        }
        // The turnaround cached for the removed id is evicted as well.
        timetable.trainCache.removeTurnaround(id);
    }

    /**
     * @param corrispondenza E' la corrispondenza da aggiornare, se non esiste non fa niente
     * @param trenoRifiutato Treno da rimuovere dalla corrispondenza
     */
    @Override
    public void assegnaLocalita(int corrispondenza, TrenoRiferimento trenoRifiutato) throws ErroreFamigliaNonValida {
        // Unknown connection ids are ignored.
        if (!timetable.correspondingTrains.containsKey(corrispondenza))
            return;

        DatiTrenoCorrispondente corrispondenzaTreno = timetable.correspondingTrains.get(corrispondenza);
        timetable.lockControl.verificaLocalita(corrispondenzaTreno.idLocalita);
        // Only the detached train (or its family) and the connection's locality are lock-checked;
        // the other trains in the connection are not.
        if (trenoRifiutato.isTrenoSingolo())
            timetable.lockControl.verificaTreno(trenoRifiutato);
        else
            timetable.lockControl.verificaFamiglia(trenoRifiutato.getIDFamiglia());

        boolean apertaTransazione = timetable.actionGroup.isInTransaction();
        if (!apertaTransazione)
            timetable.actionGroup.beginTransaction();
        // The actual work is done by detachTrain, which may delete the whole connection.
        detachTrain(corrispondenza, trenoRifiutato);
        if (!apertaTransazione)
            timetable.actionGroup.commitTransaction();
    }

    /**
     * Removes every pass of one train from a stored connection, then decides whether what is left
     * still forms a connection, possibly detaching further trains recursively. Lock checks and
     * transaction handling are left to the caller.
     */
    public void detachTrain(int corrispondenza, TrenoRiferimento trenoRifiutato) {
        DatiTrenoCorrispondente corrispondenzaTreno = timetable.correspondingTrains.get(corrispondenza);

        {
            // raccogli i treni in arrivo diversi dal treno in questione
            boolean trovato = false;
            Set<TrenoRiferimento> treniArrivo = new HashSet<>();
            for (TrenoPassaggioCorrispondenza corr : corrispondenzaTreno.idTreniInArrivo) {
                if (corr.getIDTreno().equals(trenoRifiutato)) {
                    trovato = true;
                } else {
                    treniArrivo.add(corr.getIDTreno());
                }
            }

            // se la connessione non ha piu treni
            if (treniArrivo.isEmpty() && getManovre(corrispondenza).isEmpty()) {
                // No arrival train would remain and there are no shuntings, so the connection is
                // deleted. This also happens when the train was not an arrival but the arrival
                // side was already empty.
                deleteCorrespondence(corrispondenza);
            } else {
                // ricalcola la connessione
                Set<TrenoRiferimento> treniPartenza = new HashSet<>();
                for (TrenoPassaggioCorrispondenza corr : corrispondenzaTreno.idTreniInPartenza) {
                    if (corr.getIDTreno().equals(trenoRifiutato)) {
                        trovato = true;
                    } else {
                        treniPartenza.add(corr.getIDTreno());
                    }
                }

                // When the train is on neither side, nothing changes.
                if (trovato) {
                    // se la connessione non ha piu treni
                    if (treniPartenza.isEmpty() && getManovre(corrispondenza).isEmpty()) {
                        deleteCorrespondence(corrispondenza);
                    } else if (treniArrivo.equals(treniPartenza)) {
                        // The remaining arrivals and departures are the same trains, for example
                        // {A} and {A} after detaching B, so the connection is deleted.
                        deleteCorrespondence(corrispondenza);
                    } else {
                        // Otherwise the train's passes are removed in place from both sides of the
                        // stored object.
                        timetable.actionGroup.trackCorrespondence(corrispondenza);
                        Iterator<TrenoPassaggioCorrispondenza> iterator;
                        iterator = corrispondenzaTreno.idTreniInArrivo.iterator();
                        while (iterator.hasNext()) {
                            TrenoPassaggioCorrispondenza primo = iterator.next();
                            if (primo.getIDTreno().equals(trenoRifiutato)) {
                                iterator.remove();
                            }
                        }
                        iterator = corrispondenzaTreno.idTreniInPartenza.iterator();
                        while (iterator.hasNext()) {
                            TrenoPassaggioCorrispondenza primo = iterator.next();
                            if (primo.getIDTreno().equals(trenoRifiutato)) {
                                iterator.remove();
                            }
                        }
                        // Unsaved connections are not added, which matches deleteCorrespondence
                        // dropping unsaved ids from deletedCorrespondenceIds.
                        if (!corrispondenzaTreno.isNuovo())
                            timetable.deletedCorrespondenceIds.add(corrispondenza);

                        {
                            // Each helper returns a pass with its time in seconds (clock time plus
                            // offsetGiornata whole days); a null pass means that side is empty.
                            // The comparisons below then pick which further train, if any, to
                            // detach.
                            Pair<TrenoPassaggioCorrispondenza, Integer> trenoArrivo = latestArrival(corrispondenzaTreno);
                            Pair<TrenoPassaggioCorrispondenza, Integer> trenoPartenza = latestDeparture(corrispondenzaTreno);
                            Pair<TrenoPassaggioCorrispondenza, Integer> prossimoPartenza = earliestDeparture(corrispondenzaTreno);
                            Pair<TrenoPassaggioCorrispondenza, Integer> precedenteArrivo = earliestArrival(corrispondenzaTreno);

                            // No arrivals or no departures are left after the removal, so the
                            // connection is deleted unless its shuntings still stand for that side.
                            if (trenoArrivo.getFirst() == null || trenoPartenza.getFirst() == null || prossimoPartenza.getFirst() == null || precedenteArrivo.getFirst() == null) {
                                try {
                                    removeIfIncomplete(corrispondenza);
                                } catch (ErroreFamigliaNonValida ignored) {
                                }

                            } else if (trenoArrivo.getSecond() > trenoPartenza.getSecond()) {
                                // When the time from latestArrival exceeds the time from
                                // latestDeparture, the train of that departure is detached too,
                                // recursively, and the whole check runs again.
                                detachTrain(corrispondenza, trenoPartenza.getFirst().getIDTreno());

                            } else if (prossimoPartenza.getSecond() < precedenteArrivo.getSecond()) {
                                // When the time from earliestDeparture is below the time from
                                // earliestArrival, the train of that arrival is detached
                                // recursively.
                                detachTrain(corrispondenza, precedenteArrivo.getFirst().getIDTreno());

                            } else {
                                try {
                                    // The remaining connection is checked without feedback; any
                                    // reported conflict deletes it, and exceptions from the check
                                    // are ignored.
                                    if (checkConflicts(corrispondenzaTreno, false))
                                        deleteCorrespondence(corrispondenza);
                                } catch (TrenoCorrispondenzaException ignored) {
                                }
                            }
                        }

                        // Cleared even when a recursive call or the checks above have already
                        // deleted the connection.
                        timetable.trainCache.removeTurnaround(corrispondenza);
                    }
                }
            }
        }
    }

    /**
     * Returns a pair of nulls for an empty arrival side. Times add offsetGiornata whole days, so
     * 23:00 with offset 1 counts as 169200.
     */
    private Pair<TrenoPassaggioCorrispondenza, Integer> latestArrival(DatiTrenoCorrispondente corrispondenzaTreno) {
        TrenoPassaggioCorrispondenza bestTpc = null;
        Integer bestMinutesOfDay = null;

        for (TrenoPassaggioCorrispondenza tpc : corrispondenzaTreno.idTreniInArrivo) {
            Integer minutesOfDay = timetable.trainEditor.getPercorso(tpc.getIDTreno()).get(tpc.getPassaggio() - 1).oraArrivo + tpc.offsetGiornata * 86400;
            if (isLater(minutesOfDay, bestMinutesOfDay)) {
                bestMinutesOfDay = minutesOfDay;
                bestTpc = tpc;
            }
        }
        return new Pair<>(bestTpc, bestMinutesOfDay);
    }

    /**
     * Same scan as latestArrival, over departures and oraPartenza; an empty departure side gives a
     * pair of nulls.
     */
    private Pair<TrenoPassaggioCorrispondenza, Integer> latestDeparture(DatiTrenoCorrispondente corrispondenzaTreno) {
        TrenoPassaggioCorrispondenza bestTpc = null;
        Integer bestMinutesOfDay = null;

        for (TrenoPassaggioCorrispondenza tpc : corrispondenzaTreno.idTreniInPartenza) {
            Integer minutesOfDay = timetable.trainEditor.getPercorso(tpc.getIDTreno()).get(tpc.getPassaggio() - 1).oraPartenza + tpc.offsetGiornata * 86400;
            if (isLater(minutesOfDay, bestMinutesOfDay)) {
                bestMinutesOfDay = minutesOfDay;
                bestTpc = tpc;
            }
        }
        return new Pair<>(bestTpc, bestMinutesOfDay);
    }

    /**
     * Scans arrivals with isEarlier in place of isLater; an empty side gives a pair of nulls.
     */
    private Pair<TrenoPassaggioCorrispondenza, Integer> earliestArrival(DatiTrenoCorrispondente corrispondenzaTreno) {
        TrenoPassaggioCorrispondenza bestTpc = null;
        Integer bestMinutesOfDay = null;

        for (TrenoPassaggioCorrispondenza tpc : corrispondenzaTreno.idTreniInArrivo) {
            Integer minutesOfDay = timetable.trainEditor.getPercorso(tpc.getIDTreno()).get(tpc.getPassaggio() - 1).oraArrivo + tpc.offsetGiornata * 86400;
            if (isEarlier(minutesOfDay, bestMinutesOfDay)) {
                bestMinutesOfDay = minutesOfDay;
                bestTpc = tpc;
            }
        }
        return new Pair<>(bestTpc, bestMinutesOfDay);
    }

    /**
     * Scans departures with isEarlier; an empty side gives a pair of nulls.
     */
    private Pair<TrenoPassaggioCorrispondenza, Integer> earliestDeparture(DatiTrenoCorrispondente corrispondenzaTreno) {
        TrenoPassaggioCorrispondenza bestTpc = null;
        Integer bestMinutesOfDay = null;

        for (TrenoPassaggioCorrispondenza tpc : corrispondenzaTreno.idTreniInPartenza) {
            Integer minutesOfDay = timetable.trainEditor.getPercorso(tpc.getIDTreno()).get(tpc.getPassaggio() - 1).oraPartenza + tpc.offsetGiornata * 86400;
            if (isEarlier(minutesOfDay, bestMinutesOfDay)) {
                bestMinutesOfDay = minutesOfDay;
                bestTpc = tpc;
            }
        }
        return new Pair<>(bestTpc, bestMinutesOfDay);
    }

    /**
     * A null current best always yields true, so the first pass seen is taken; a null candidate
     * never replaces an existing best.
     */
    private boolean isLater(Integer secondo, Integer migliore) {
        if (migliore == null)
            return true;
        if (secondo == null)
            return false;
        return secondo < migliore;
    }

    /**
     * Same null handling as isLater, with the opposite comparison.
     */
    private boolean isEarlier(Integer secondo, Integer migliore) {
        if (migliore == null)
            return true;
        if (secondo == null)
            return false;
        return secondo > migliore;
    }

    @Override
    public Set<DatiManovra> getManovre(int corrispondenza) {
        // When no shuntings are stored, a new empty set is returned without being put into
        // shuntings, so adding to it records nothing. A stored set is returned directly, and edits
        // to it change the timetable.
        return timetable.shuntings.getOrDefault(corrispondenza, new HashSet<>());
    }

    @Override
    public void eliminaManovra(DatiManovra manovra) throws ErroreFamigliaNonValida {
        // Null shuntings and shuntings of unknown connections are ignored before any lock check.
        if (manovra == null)
            return;

        DatiTrenoCorrispondente corrispondenza = timetable.correspondingTrains.get(manovra.idCorrispondenza);

        if (corrispondenza == null)
            return;

        timetable.lockControl.verificaLocalita(corrispondenza.idLocalita);
        // Every involved train, or its family, is lock-checked, because a change of shunting can
        // delete the whole connection below.
        for (TrenoPassaggioCorrispondenza coinvolto : corrispondenza.idTreniInArrivo) {
            if (coinvolto.getIDTreno().isTrenoSingolo())
                timetable.lockControl.verificaTreno(coinvolto.getIDTreno());
            else
                timetable.lockControl.verificaFamiglia(coinvolto.getIDTreno().getIDFamiglia());
        }

        for (TrenoPassaggioCorrispondenza coinvolto : corrispondenza.idTreniInPartenza) {
            if (coinvolto.getIDTreno().isTrenoSingolo())
                timetable.lockControl.verificaTreno(coinvolto.getIDTreno());
            else
                timetable.lockControl.verificaFamiglia(coinvolto.getIDTreno().getIDFamiglia());
        }

        boolean aperta = timetable.actionGroup.isInTransaction();
        if (!aperta)
            timetable.actionGroup.beginTransaction();

        timetable.actionGroup.trackCorrespondence(manovra.idCorrispondenza);
        HashSet<DatiManovra> manovre = timetable.shuntings.get(manovra.idCorrispondenza);
        if (manovre == null) {
            manovre = new HashSet<>();
            timetable.shuntings.put(manovra.idCorrispondenza, manovre);
        }
        // The edited shunting replaces its earlier version in the shunting set of the connection,
        // and the other shuntings stay; then the connection is removed if it has lost one of its
        // sides.
        manovre.removeIf(m -> m == manovra || m.equals(manovra));
        manovre.add(manovra);
        timetable.deletedCorrespondenceIds.add(manovra.idCorrispondenza);
        // arrivoDaDeposito decides which side a shunting counts toward in removeIfIncomplete, so
        // an edited flag can leave a side empty and remove the connection.
        removeIfIncomplete(manovra.idCorrispondenza);

        if (!aperta)
            timetable.actionGroup.commitTransaction();
    }

    @Override
    public void aggiungiManovra(DatiManovra manovra) throws ErroreFamigliaNonValida {
        // Only the locality is lock-checked. The shunting is added to the set, which is created
        // when missing, and no completeness check follows.
        DatiTrenoCorrispondente corrispondenza = timetable.correspondingTrains.get(manovra.idCorrispondenza);
        if (corrispondenza == null)
            return;

        timetable.lockControl.verificaLocalita(corrispondenza.idLocalita);
        boolean aperta = timetable.actionGroup.isInTransaction();
        if (!aperta)
            timetable.actionGroup.beginTransaction();
        timetable.actionGroup.trackCorrespondence(manovra.idCorrispondenza);
        timetable.shuntings.computeIfAbsent(manovra.idCorrispondenza, k -> new HashSet<>()).add(manovra);
        timetable.deletedCorrespondenceIds.add(manovra.idCorrispondenza);
        if (!aperta)
            timetable.actionGroup.commitTransaction();
    }

    /**
     * Associa la manovra a una nuova corrispondenza contenente il {@link TrenoPassaggioCorrispondenza} indicato
     */
    @Override
    public void registraPassaggio(DatiManovra manovra, TrenoPassaggioCorrispondenza trenoPassaggio, int platform, boolean isArrivo) throws ErroreFamigliaNonValida {
        // Null shuntings are ignored. So is a shunting whose connection id is still stored, since
        // only a shunting left without a connection gets a new one here.
        if (manovra == null)
            return;

        DatiTrenoCorrispondente gestito = timetable.correspondingTrains.get(manovra.idCorrispondenza);

        if (gestito != null)
            return;

        if (trenoPassaggio.getIDTreno().isTrenoSingolo())
            timetable.lockControl.verificaTreno(trenoPassaggio.getIDTreno());
        else
            timetable.lockControl.verificaFamiglia(trenoPassaggio.getIDTreno().getIDFamiglia());
        // The locality lock is checked on the locality of the pass in the train's route, because
        // the new connection does not exist yet.
        timetable.lockControl.verificaLocalita(timetable.trainEditor.getPercorso(trenoPassaggio.getIDTreno()).get(trenoPassaggio.getPassaggio() - 1).idLocalita);

        boolean aperta = timetable.actionGroup.isInTransaction();
        if (!aperta)
            timetable.actionGroup.beginTransaction();

        // Single trains are tracked on their own, family trains through their family.
        if (trenoPassaggio.getIDTreno().isTrenoSingolo()) {
            timetable.actionGroup.trackTrain(trenoPassaggio.getIDTreno());
        } else {
            timetable.actionGroup.trackFamily(trenoPassaggio.getIDTreno().getIDFamiglia());
        }

        // A fresh id is drawn and tracked before the connection object is built.
        int id = timetable.newConnectionId();
        timetable.actionGroup.trackCorrespondence(id);
        gestito = new DatiTrenoCorrispondente(id, true);
        gestito.idLocalita = timetable.trainEditor.getPercorso(trenoPassaggio.getIDTreno()).get(trenoPassaggio.getPassaggio() - 1).idLocalita;
        // The platform is set only where the locality type reports isStazione or isBivio;
        // elsewhere the pass keeps its platform. A composition error is ignored.
        if (timetable.localities.get(gestito.idLocalita).getTipo().isStazione() || timetable.localities.get(gestito.idLocalita).getTipo().isBivio()) {
            try {
                timetable.trainEditor.setBinarioPiazzamento(trenoPassaggio.getIDTreno(), trenoPassaggio.getPassaggio(), platform, false);
            } catch (ErroreComposizione ignored) {
            }
        }
        if (isArrivo)
            gestito.idTreniInArrivo.add(trenoPassaggio);
        else
            gestito.idTreniInPartenza.add(trenoPassaggio);
        // The shunting is re-pointed to the new connection and becomes its only shunting.
        manovra.idCorrispondenza = gestito.getIDCorrispondenza();

        timetable.correspondingTrains.put(gestito.getIDCorrispondenza(), gestito);
        HashSet<DatiManovra> manovre = new HashSet<>();
        manovre.add(manovra);
        timetable.shuntings.put(gestito.getIDCorrispondenza(), manovre);
        timetable.deletedCorrespondenceIds.add(gestito.getIDCorrispondenza());

        // With one pass and one shunting, the connection survives only when they fill opposite
        // sides. An arrival pass plus a shunting with arrivoDaDeposito false gives 1 arrival and 1
        // departure and is kept. An arrival pass plus arrivoDaDeposito true gives 2 arrivals and 0
        // departures and is removed again.
        removeIfIncomplete(manovra.idCorrispondenza);
        timetable.trainCache.removeTurnaround(gestito.getIDCorrispondenza());

        if (!aperta)
            timetable.actionGroup.commitTransaction();
    }

    /**
     * @param arrivoDaOfficina vengono rimosse le manovre con questo valore di {@link DatiManovra#arrivoDaDeposito}
     */
    @Override
    public void setCorrispondenzaAttiva(int idCorrispondenza, boolean arrivoDaOfficina) throws ErroreFamigliaNonValida {
        // An unknown connection, or one with no shunting set, is left alone without any lock
        // check.
        DatiTrenoCorrispondente corrispondenza = timetable.correspondingTrains.get(idCorrispondenza);
        if (corrispondenza == null)
            return;

        HashSet<DatiManovra> manovre = timetable.shuntings.get(idCorrispondenza);

        if (manovre == null)
            return;

        timetable.lockControl.verificaLocalita(corrispondenza.idLocalita);
        boolean aperta = timetable.actionGroup.isInTransaction();
        if (!aperta)
            timetable.actionGroup.beginTransaction();
        timetable.actionGroup.trackCorrespondence(idCorrispondenza);

        // Every shunting whose arrivoDaDeposito equals the flag is dropped; with true, all depot
        // arrivals go and the rest stay. No completeness check follows, so the connection stays
        // even if a side is left empty.
        Iterator<DatiManovra> iter = manovre.iterator();
        while (iter.hasNext()) {
            if (iter.next().arrivoDaDeposito == arrivoDaOfficina) {
                iter.remove();
            }
        }
        timetable.deletedCorrespondenceIds.add(idCorrispondenza);

        if (!aperta)
            timetable.actionGroup.commitTransaction();
    }

    /**
     * Se nella corrispondenza non ci sono manovre complete (treni in arrivo + arrivi da deposito = 0, oppure
     * treni in partenza + partenza in officina = 0) la rimuove
     *
     * @param corrispondenza ID della corrispondenza da controllare
     */
    private void removeIfIncomplete(int corrispondenza) throws ErroreFamigliaNonValida {
        DatiTrenoCorrispondente corr = timetable.correspondingTrains.get(corrispondenza);
        if (corr == null)
            return;

        Set<DatiManovra> shunts = getManovre(corrispondenza);
        int arrivi = corr.idTreniInArrivo.size(), partenze = corr.idTreniInPartenza.size();
        // Each shunting counts as one arrival or one departure. Example: 2 arrival passes, no
        // departure passes, one shunting with arrivoDaDeposito false gives arrivi 2 and partenze
        // 1, so the connection is kept. Without that shunting, partenze stays 0 and
        // rimuoviCorrispondenza removes it, with its lock checks.
        for (DatiManovra pass : shunts) {
            if (pass.arrivoDaDeposito)
                arrivi++;
            else
                partenze++;
        }
        if (arrivi == 0 || partenze == 0)
            rimuoviCorrispondenza(corrispondenza);
    }

    public void validateTrain(TrenoRiferimento train) throws ErroreParametro {
        // Every connection the train takes part in is validated; the first failing one throws, and
        // the rest are not checked.
        HashSet<Integer> corrispondenze = timetable.correspondingIds.get(train);
        if (corrispondenze == null)
            return;

        for (int idCorrispondenza : corrispondenze) {
            validateCorrespondence(idCorrispondenza);
        }
    }

    /**
     * Controlla la corrispondenza: se un treno coinvolto non esiste più la corrispondenza viene rimossa.
     * Verifica inoltre che i treni siano coerenti per composizione, località e binario.
     */
    public void validateCorrespondence(int idCorrispondenza) throws ErroreParametro {
        // The id is expected to be stored, since the connection's passes are read right away.
        DatiTrenoCorrispondente corrispondenza = timetable.correspondingTrains.get(idCorrispondenza);
        Set<Integer> binari = new HashSet<>(), idLocalita = new HashSet<>();
        boolean tuttiInComposizione = true;
        boolean nessunoInComposizione = true;
        boolean errore = false;
        for (TrenoPassaggioCorrispondenza trenoPass : corrispondenza.idTreniInArrivo) {
            // Passes of trains missing from timetable.trains are not checked further; they only
            // set errore.
            if (timetable.trains.containsKey(trenoPass.getIDTreno())) {
                boolean composizioniPresenti = timetable.trainEditor.hasComposizioni(trenoPass.getIDTreno());
                // tuttiInComposizione stays true only if every checked train has compositions,
                // nessunoInComposizione only if none has.
                tuttiInComposizione &= composizioniPresenti;
                nessunoInComposizione &= !composizioniPresenti;
                DatiPercorsoLocalita passaggio = findRoutePoint(trenoPass);
                if (passaggio == null)
                    throw new ErroreParametro(timetable.messages.getString("Rotabili.erroreConnectionTreno"));
                idLocalita.add(passaggio.idLocalita);
                // The platform is read for the train and pass of the route point, which
                // findRoutePoint may have generated from the family data.
                Integer idBinario = timetable.getTrainEditor().getBinario(passaggio.idTreno, passaggio.passaggio);
                if (idBinario != null)
                    binari.add(idBinario);
            } else {
                errore = true;
            }
        }
        for (TrenoPassaggioCorrispondenza trenoPass : corrispondenza.idTreniInPartenza) {
            if (timetable.trains.containsKey(trenoPass.getIDTreno())) {
                boolean composizioniPresenti = timetable.trainEditor.hasComposizioni(trenoPass.getIDTreno());
                tuttiInComposizione &= composizioniPresenti;
                nessunoInComposizione &= !composizioniPresenti;
                DatiPercorsoLocalita passaggio = findRoutePoint(trenoPass);
                if (passaggio == null)
                    throw new ErroreParametro(timetable.messages.getString("Rotabili.erroreConnectionTreno"));
                idLocalita.add(passaggio.idLocalita);
                Integer idBinario = timetable.getTrainEditor().getBinario(passaggio.idTreno, passaggio.passaggio);
                if (idBinario != null)
                    binari.add(idBinario);
            } else {
                errore = true;
            }
        }
        // A connection that refers to a missing train is removed from correspondingTrains, but the
        // checks below still run and can throw.
        if (errore) {
            timetable.correspondingTrains.remove(idCorrispondenza);
        }
        // XOR accepts all trains with compositions or all without, and rejects a mix. When no
        // known train was checked, both flags stay true and this also throws.
        boolean composizioneValida = tuttiInComposizione ^ nessunoInComposizione;
        if (!composizioneValida) {
            throw new ErroreParametro(timetable.messages.getString("Rotabili.erroreConnectionTreno"));
        }
        // Exactly one platform and one locality are required, so a connection in which no pass has
        // a platform fails here as well.
        if (binari.size() != 1 || idLocalita.size() != 1)
            throw new ErroreParametro(timetable.messages.getString("Rotabili.erroreConnectionTreno"));
    }

    private DatiPercorsoLocalita findRoutePoint(TrenoPassaggioCorrispondenza trenoPass) {
        DatiPercorsoLocalita p;
        // Single trains, and all trains when the scenario is not editable, read the stored route.
        // Family trains in an editable scenario use a path generated from the family
        // configuration, family route and placement routes. A pass outside 1 to the route size
        // returns null, which validateCorrespondence turns into an ErroreParametro.
        if (trenoPass.getIDTreno().isTrenoSingolo() || !timetable.isScenarioEditable()) {
            LinkedList<DatiPercorsoLocalita> percorso = timetable.trains.get(trenoPass.getIDTreno()).getPercorsoTreno();
            p = trenoPass.getPassaggio() >= 1 && trenoPass.getPassaggio() <= percorso.size() ? percorso.get(trenoPass.getPassaggio() - 1) : null;
        } else {
            int id = trenoPass.getIDTreno().getIDFamiglia();
            DatiFamigliaTreni configurazione = timetable.trainFamilies.get(id);
            LinkedList<DatiFamigliaPercorsoLocalita> familyRoute = timetable.familyRoutes.get(id);
            Map<Integer, DatiPercorsoPiazzamento> percorsi = timetable.placementRoutes.get(trenoPass.getIDTreno());
            LinkedList<DatiPercorsoLocalita> percorso = timetable.trainCache.generatePathFromFamily(trenoPass.getIDTreno(), configurazione, familyRoute, percorsi);
            p = trenoPass.getPassaggio() >= 1 && trenoPass.getPassaggio() <= percorso.size() ? percorso.get(trenoPass.getPassaggio() - 1) : null;
        }
        return p;
    }
}
