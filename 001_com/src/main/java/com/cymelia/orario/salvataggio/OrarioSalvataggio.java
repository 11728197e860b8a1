/*
 * Loads, saves and reloads a railway timetable scenario between the shared TimetableEditor model
 * and the ScenarioStore, under locks and commits from the TransactionManager. reload and close
 * rebuild model data from the store. reload also resets the dirty-tracking sets, then rebuilds
 * caches, correspondence day offsets and train numbers; close resets only the edited and selected
 * sets and reloads placement data. saveScheduleFails checks the per-thread edit sets and empty
 * routes, then either writes every change as one new timetable version (salvaModifiche) or commits
 * only pending structure changes (salvaMinimo). The save methods return true when a save is
 * refused or fails, and a failed commit sets modello.saveFailed, which blocks every later schedule
 * save. The remaining methods save corridors and read past train or family versions into
 * standalone objects.
 */
package com.cymelia.orario.salvataggio;

import com.cymelia.core.bitmask.DefaultNameValidator;
import com.cymelia.database.ScenarioStore;
import com.cymelia.database.TimetableEditor;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.RegistroModifica;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.family.model.SingleTrain;
import com.cymelia.family.model.TrainFamily;
import com.cymelia.fondamentali.SegmentKey;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiCorridoio;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiGruppoCollezioni;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiPeriodicitaServizio;
import com.cymelia.strutture.DatiRotabile;
import com.cymelia.strutture.DatiTreno;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import com.cymelia.transaction.TransactionManager;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Implementazione del sotto-sistema di gestione del salvataggio dei treni.
 *
 */
public class OrarioSalvataggio implements SessionControl {

    /**
     * Shared in-memory timetable: every method here reads and mutates its public fields, dirty
     * sets and flags directly, and it is also shared with edit threads other than
     * modello.editThread.
     */
    private TimetableEditor modello;
    /**
     * Persistence layer: all loads, inserts, updates, deletes and version commits go through this
     * store.
     */
    private ScenarioStore contesto;
    /**
     * Global semaphore and structure-change transaction: acquire returns a lock id that release
     * takes back, and abort is used instead of release when a store call throws.
     */
    private TransactionManager transazione;

    /**
     * Stores the three collaborators as given; nothing is loaded until reload is called.
     */
    public OrarioSalvataggio(TimetableEditor modello, ScenarioStore contesto, TransactionManager transazione) {
        this.modello = modello;
        this.contesto = contesto;
        this.transazione = transazione;
    }

    /**
     * Rebuilds the whole model from the store. It marks the model disposed, empties every
     * dirty-tracking set, loads all data inside the global lock, then rebuilds caches and train
     * numbers before clearing disposed. Steps are ordered by dependency: single trains before
     * their routes, families before family routes, and family routes before placements, because
     * correggiPiazzamenti reads family routes through the family editor. On SQLException the lock
     * is aborted and the error is logged, and the cache steps after the try still run on whatever
     * data the model holds.
     */
    @Override
    public void reload() {

        //disattivo l'utilizzo del modello
        modello.disposed = true;

        //riservo il modello per il thread principale
        modello.actionGroup.clearHistory();

        //riservo il semaforo globale
        int lockId = transazione.acquire();

        //ripulisco il modello
        modello.changedTrains.clear();
        // changedTrains and changedServiceIds hold the trains and families that salvaModifiche
        // deletes, and that saveScheduleFails removes from every save set, so both are emptied
        // together with the edit sets.
        modello.changedServiceIds.clear();

        modello.editedTrains.clear();
        modello.selectedTrains.clear();
        modello.editedServiceIds.clear();
        modello.selectedServiceIds.clear();
        modello.deletedPeriodicityIds.clear();
        modello.changedCorridorIds.clear();
        modello.deletedCorrespondenceIds.clear();

        // Per-thread maps keyed by Thread hold the edit and selection sets of background threads;
        // saveScheduleFails reads them and salvaModifiche removes a thread's entries once it has
        // saved.
        modello.threadEditedTrains.clear();
        modello.threadSelectedTrains.clear();
        modello.threadEditedIds.clear();
        modello.threadSelectedIds.clear();
        modello.lockedTrains.clear();
        modello.lockedFamilyIds.clear();
        modello.changedSlotLockIds.clear();

        // A negative lock id skips every load below, so the model keeps its previous data while
        // all dirty sets above are already empty.
        if (lockId >= 0) {
            try {

                //carico l'intera struttura delle composizioni e le strutture di supporto
                modello.rollingStock = contesto.loadRotabili(modello.getTrainDataAccess().getPartiComposizione());
                modello.collections = contesto.loadCollezioni();
                modello.collectionGroups = contesto.loadGruppiCollezioni();
                modello.minimalTds = contesto.loadTDSMinimi(modello.getTrainDataAccess().getCategorieTreno(), modello.getTrainDataAccess().getStationLoadFactors());

                //versioni dati orario
                modello.editRecords = contesto.loadVersioni();

                //carico i treni singoli
                HashMap<TrenoRiferimento, DatiTrenoSingolo> singolis = contesto.loadAllTrains(modello.getTrainDataAccess().getCompositionRepository(), modello.getCompositionStore(), modello.getTrainDataAccess().getRangoRepository());
                // modello.trains is a fresh copy, so family trains can be added to it while
                // singolis keeps only single trains for the route and periodicity loads below.
                modello.trains = new HashMap<>(singolis);

                //carico le famiglie di treni
                modello.trainFamilies = contesto.loadAll(modello);
                // Family trains are built from the families just loaded, so loadAll must run
                // first; they share the same TrenoRiferimento key space as single trains.
                HashMap<TrenoRiferimento, DatiTrenoFamiglia> famiglies = contesto.loadFamilyTrains(modello.trainFamilies, modello.getTrainDataAccess().getCompositionRepository(), modello.getCompositionStore(), modello.getTrainDataAccess().getRangoRepository());
                modello.trains.putAll(famiglies);

                //completo i dati treno con i percorsi
                Map<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> collistas = contesto.loadLocalitaPerScenario(singolis);
                // Each route key is looked up in singolis, so the store is expected to return
                // routes only for trains it loaded as single trains; a missing key would give a
                // null train here.
                for (Iterator<Entry<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>>> it = collistas.entrySet().iterator(); it.hasNext();) {
                    Entry<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> next = it.next();
                    DatiTrenoSingolo treno = singolis.get(next.getKey());
                    // Platforms are cleared at stops before the route is attached, and every train
                    // changed this way is added to selectedTrains so its route is written again on
                    // the next full save.
                    azzeraBinariFermate(next.getValue());
                    treno.setPercorso(next.getValue());
                }

                //percorsi delle famiglie
                modello.familyRoutes = contesto.loadByFamilies(modello.trainFamilies.keySet());
                // Family route points at stop-type localities are switched to default placement,
                // and their families are marked selected for the next save.
                for (Entry<Integer, LinkedList<DatiFamigliaPercorsoLocalita>> entry : modello.familyRoutes.entrySet()) {
                    impostaPiazzamentoDefault(entry.getValue());
                }

                //ora carico i piazzamenti dei treni definiti una volta caricati tutti i dati
                modello.placementRoutes = new HashMap<>();
                correggiPiazzamenti(contesto.loadPiazzamentiPerTreni(famiglies), famiglies);

                //carico i dati aggiuntivi
                modello.holidays = contesto.loadNationalHolidays();

                // Service periodicities are loaded from the whole model, after trains and families
                // are in place.
                modello.serviceperiodicities = contesto.loadServices(modello);

                // Train periodicities are loaded only for single trains; family periodicities come
                // from the separate call below.
                modello.trainPeriodicities = contesto.loadTrainPeriodicities(singolis);

                //periodicità delle famiglie
                modello.familyPeriodicities = contesto.loadPeriodicitaFamiglie(modello.trainFamilies.keySet());

                //carico i dati delle corrispondenze
                modello.correspondingTrains = contesto.loadCorrispondenze(modello.trains);
                modello.shuntings = contesto.loadManovre(modello.correspondingTrains.keySet(), modello.trains.keySet());
                modello.familyPassages = contesto.loadAllPerditempi();
                modello.peakHours = contesto.loadOreDiPunta(new java.util.ArrayList<com.cymelia.strutture.IDatiCategoriaTreno>(modello.getTrainDataAccess().getCategorieTreno().getElementi()));
                // Peak-hour deltas start empty; salvaModifiche passes them to replacePeakHours
                // when peakHoursChanged is set.
                modello.removedPeakHours = new HashMap<>();
                modello.addedPeakHours = new HashMap<>();

                modello.lockedLocalities = contesto.getLockedLocalities();

                // The lock is released only when every load succeeded; a SQLException goes to
                // abort instead.
                transazione.release(lockId);
            } catch (SQLException ex) {
                transazione.abort();
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            }
        } else {
            transazione.release(lockId);
        }

        //pulisco la cache dei treni
        modello.trainCache.invalidateTrainOrFamily(null, null);

        //rinumero tutti i treni (riempe implicitamente la cache dei treni indispensabile al calcolo
        //delle corrispondenze)
        allineaCorrispondenze(modello.correspondingTrains);
        // A duplicate train number is treated as fatal: a message is printed and the JVM exits
        // with status 0 before the model is released.
        try {
            modello.trainCache.updateTrainNumbers(null, null);
        } catch (ErroreTrenoNonValido ex) {
            System.out.println("Errore irreversibile: scenario contenente numero treno duplicato");
            System.exit(0);
        }

        //riempio di tutti i valori di cache per i treni
        modello.trainCache.refreshTrainOrFamily(null, null);

        //allineo le informazioni sugli scenari contenuti a quelle sulle famiglie
        modello.trainCache.updateArcFamilies((Integer) null);

        //rilascio il modello
        modello.trainCache.updateFamilyDescriptions((Integer) null);
        // disposed is cleared only after every cache step, so the model stays marked disposed for
        // the whole rebuild.
        modello.disposed = false;
    }

    /**
     * Reloads only placement data and family routes, keeping trains, families and the other dirty
     * sets. Only the edited and selected sets are emptied. A SQLException aborts the lock and is
     * rethrown as IllegalArgumentException, so the last two cache steps and the reset of disposed
     * do not run in that case.
     */
    @Override
    public void close() {

        //disattivo l'utilizzo del modello
        modello.disposed = true;

        //riservo il modello per il thread principale
        modello.actionGroup.clearHistory();

        //riservo il semaforo globale
        int lockId = transazione.acquire();

        //ripulisco il modello (solo i dirty non bloccati)
        modello.editedTrains.clear();
        modello.selectedTrains.clear();
        modello.editedServiceIds.clear();
        modello.selectedServiceIds.clear();

        try {

            //reinizializzo i binari dei treni corrispondenti allo scenario
            Map<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> piazzamentiTreni = contesto.loadPiazzamentiTrenoSingolo(modello.trains.keySet());
            for (Entry<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> entry : piazzamentiTreni.entrySet()) {
                LinkedList<DatiPercorsoLocalita> collista = modello.trainEditor.getPercorso(entry.getKey());
                for (Entry<Integer, DatiPercorsoPiazzamento> entry2 : entry.getValue().entrySet()) {
                    DatiPercorsoLocalita loca = collista.get(entry2.getKey() - 1);
                    // Only the platform id is copied from the placement; times and other stop data
                    // stay as they are in memory.
                    loca.idBinarioPiazzamento = entry2.getValue().idBinario;
                }
            }

            //percorsi delle famiglie
            modello.familyRoutes = contesto.loadByFamilies(modello.trainFamilies.keySet());

            //ora carico i piazzamenti dei treni definiti una volta caricati tutti i dati
            modello.placementRoutes = new HashMap<>();
            // The whole modello.trains map is passed, while correggiPiazzamenti casts each train
            // it looks up to DatiTrenoFamiglia, so loadPiazzamentiPerTreni has to return keys of
            // family trains only.
            correggiPiazzamenti(contesto.loadPiazzamentiPerTreni(modello.trains), modello.trains);

            //rilascio il semaforo globale
            transazione.release(lockId);

        } catch (SQLException ex) {
            transazione.abort();
            ex.printStackTrace();
            throw new IllegalArgumentException("Exception reloading path data");
        }

        //pulisco la cache dei treni
        modello.trainCache.invalidateTrainOrFamily(null, null);

        //rilascio il modello
        modello.trainCache.updateFamilyDescriptions((Integer) null);
        modello.disposed = false;
    }

    /**
     * Clears the placement platform of every stop whose locality type is fermata or other, and
     * adds that stop's train to selectedTrains. Every idLocalita must exist in modello.localities,
     * or getTipo is called on null. Example: a route with a station platform and a fermata
     * platform keeps the first, loses the second and marks the train selected once.
     */
    private void azzeraBinariFermate(LinkedList<DatiPercorsoLocalita> dati) {
        for (DatiPercorsoLocalita percorso : dati) {
            IDatiTipoDiLocalita stype = modello.localities.get(percorso.idLocalita).getTipo();
            if (percorso.idBinarioPiazzamento != null && (stype.isFermata() || stype.isOther())) {
                percorso.idBinarioPiazzamento = null;
                modello.selectedTrains.add(percorso.idTreno);
            }
        }
    }

    private void impostaPiazzamentoDefault(LinkedList<DatiFamigliaPercorsoLocalita> routes) {
        for (DatiFamigliaPercorsoLocalita route : routes) {
            IDatiTipoDiLocalita stype = modello.localities.get(route.idLocalita).getTipo();
            // Precedence groups this as (both defaults set) OR (locality is neither fermata nor
            // other). A route point is skipped when it already has both default placements or sits
            // at a station; only fermata or other points with at least one non-default placement
            // are changed.
            if (route.isPiazzamentoDefault1() && route.isPiazzamentoDefault2() || !stype.isFermata() && !stype.isOther()) {
                continue;
            }
            route.setTipologiaPiazzamento1(DatiFamigliaPercorsoLocalita.TipologiaPiazzamento.DEFAULT);
            route.setTipologiaPiazzamento2(DatiFamigliaPercorsoLocalita.TipologiaPiazzamento.DEFAULT);
            // Marking the family selected makes the next full save call replaceFamigliaPercorso
            // with the new default placements.
            modello.selectedServiceIds.add(route.idFamiglia);
        }
    }

    /**
     * Validates each stored custom placement of family trains and copies the valid ones into
     * modello.placementRoutes, keyed by 1-based family passage. A placement is valid when its
     * passage lies within the train's daPassaggioFamiglia..aPassaggioFamiglia range and its
     * platform exists at that passage's locality. An invalid one is remapped once through
     * convertPassage and is dropped if still invalid. Any change marks the family edited and
     * selected, so the corrected placements are written on the next save.
     */
    private void correggiPiazzamenti(Map<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> piazzamentiTreni, HashMap<TrenoRiferimento, ? extends DatiTreno> trains) {

        //reinizializzo i binari dei treni corrispondenti allo scenario
        for (Entry<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> entry : piazzamentiTreni.entrySet()) {
            TrenoRiferimento cri = entry.getKey();
            DatiTrenoFamiglia famTreno = (DatiTrenoFamiglia) trains.get(cri);
            LinkedList<DatiFamigliaPercorsoLocalita> collistaFam = modello.getFamilyEditor().getFamilyRoutes(cri.getIDFamiglia());
            for (DatiPercorsoPiazzamento pax : entry.getValue().values()) {
                // An entry is created for every train that has at least one stored placement, even
                // when all of them are dropped below, leaving an empty map.
                Map<Integer, DatiPercorsoPiazzamento> paxTreno = modello.placementRoutes.get(cri);
                if (paxTreno == null) {
                    paxTreno = new HashMap<>();
                    modello.placementRoutes.put(cri, paxTreno);
                }
                // Looked up before the range check, so passaggioFamiglia must be between 1 and the
                // family route length or get throws.
                int idloc = collistaFam.get(pax.passaggioFamiglia - 1).idLocalita;
                //we check boundaries
                if (pax.passaggioFamiglia > famTreno.aPassaggioFamiglia || pax.passaggioFamiglia < famTreno.daPassaggioFamiglia || !modello.getStationEditor().getBinari(idloc).containsKey(pax.idBinario)) {
                    // Example: a train covering family passages 4 to 9 with a placement at passage
                    // 11 fails the range check; if convertPassage returns 6 and the platform
                    // exists at that locality, it is stored under key 6.
                    int passaggioOriginale = pax.passaggioFamiglia;
                    pax.passaggioFamiglia = modello.trainEditor.convertPassage(cri, pax.passaggioFamiglia);
                    idloc = collistaFam.get(pax.passaggioFamiglia - 1).idLocalita;
                    if (pax.passaggioFamiglia > famTreno.aPassaggioFamiglia || pax.passaggioFamiglia < famTreno.daPassaggioFamiglia || !modello.getStationEditor().getBinari(idloc).containsKey(pax.idBinario)) {
                        System.out.println("Train custom pass index " + passaggioOriginale + " has been removed");

                        //saranno salvati automaticamente i piazzamenti default non piu' affittabili
                        modello.editedServiceIds.add(cri.getIDFamiglia());
                        modello.selectedServiceIds.add(cri.getIDFamiglia());
                    } else {
                        System.out.println("Train custom pass index " + passaggioOriginale + " has been corrected to " + pax.passaggioFamiglia);
                        paxTreno.put(pax.passaggioFamiglia, pax);
                    }
                } else {
                    paxTreno.put(pax.passaggioFamiglia, pax);
                }

                // idloc refers to the converted passage when a conversion happened, so the
                // stop-type check uses the locality the placement now points at.
                IDatiTipoDiLocalita stype = modello.localities.get(idloc).getTipo();
                // Placements kept at fermata or other localities are removed again, so custom
                // placements survive only at station localities.
                if (paxTreno.containsKey(pax.passaggioFamiglia) && (stype.isFermata() || stype.isOther())) {
                    paxTreno.remove(pax.passaggioFamiglia);

                    //saranno salvati automaticamente i piazzamenti default non piu' affittabili
                    modello.editedServiceIds.add(cri.getIDFamiglia());
                    modello.selectedServiceIds.add(cri.getIDFamiglia());
                }

            }
        }
    }

    //get the ids of the timetable versions of a given train
    @Override
    public LinkedList<Integer> getTrainVersionIds(TrenoRiferimento trainReference) {
        // Delegates straight to the store, without taking the transaction lock used by the version
        // loaders below.
        return contesto.getTrainVersionIds(trainReference);
    }

    //get the ids of the timetable versions of a given family
    @Override
    public LinkedList<Integer> getFamilyVersionIds(int familyId) {
        return contesto.getFamilyVersionIds(familyId);
    }

    /**
     * For each correspondence, finds the earliest non-null arrival time among its arriving trains,
     * then raises the day offset of each arriving and departing passage until its time plus offset
     * days is at least that reference. Times are in seconds, one day being 86400. Offsets are only
     * ever increased, so an existing positive offset is kept. Example: arrivals at 80000 and 3000
     * give a reference of 3000; a departure at 2000 with offset 0 moves to offset 1, since 2000 is
     * below 3000 and 88400 is not.
     */
    void allineaCorrispondenze(Map<Integer, DatiTrenoCorrispondente> correspondingTrains) {
        for (DatiTrenoCorrispondente correspondingTrain : correspondingTrains.values()) {
            if (correspondingTrain.idTreniInArrivo.isEmpty()) {
                continue;
            }
            // Starts at Integer.MAX_VALUE so the first non-null arrival becomes the reference. If
            // every arrival is null it stays at MAX_VALUE, and the connection is skipped.
            int referenceTime = Integer.MAX_VALUE;
            for (TrenoPassaggioCorrispondenza target : correspondingTrain.idTreniInArrivo) {
                // Passage indices are 1-based, and the train editor must return a route for every
                // referenced train.
                DatiPercorsoLocalita stop = modello.getTrainEditor().getPercorso(target.getIDTreno()).get(target.getPassaggio() - 1);
                if (stop.oraArrivo != null) {
                    referenceTime = Math.min(referenceTime, stop.oraArrivo);
                }
            }
            if (referenceTime == Integer.MAX_VALUE) {
                continue;
            }
            for (TrenoPassaggioCorrispondenza target : correspondingTrain.idTreniInArrivo) {
                DatiPercorsoLocalita stop = modello.getTrainEditor().getPercorso(target.getIDTreno()).get(target.getPassaggio() - 1);
                if (stop.oraArrivo != null) {
                    // Arrival offsets are not counted when the reference is computed, so the
                    // arrival that set the reference needs no step when its offset is zero or
                    // more.
                    while (stop.oraArrivo + target.offsetGiornata * 86400 < referenceTime) {
                        target.offsetGiornata++;
                    }
                }
            }
            for (TrenoPassaggioCorrispondenza target : correspondingTrain.idTreniInPartenza) {
                DatiPercorsoLocalita stop = modello.getTrainEditor().getPercorso(target.getIDTreno()).get(target.getPassaggio() - 1);
                // Departures with no departure time keep their offset unchanged.
                if (stop.oraPartenza != null) {
                    while (stop.oraPartenza + target.offsetGiornata * 86400 < referenceTime) {
                        target.offsetGiornata++;
                    }
                }
            }
        }
    }

    /**
     * Returns true when the save is refused or fails, and false on success or when there is
     * nothing to save. After the checks it hands the per-thread sets to salvaModifiche when the
     * timetable editor is open, or runs salvaMinimo otherwise.
     */
    @Override
    public boolean saveScheduleFails() {

        // After a previous failed commit the model is marked saveFailed, and every later save attempt
        // is refused.
        if (modello.saveFailed) {
            Dialogs.showMessageWithType(modello.scenarioHolder.trenoMain, modello.messages.getString("InterfacciaOrario.erroreSalvataggioGenerico"), "", JOptionPane.WARNING_MESSAGE);
            return true;
        }

        //ottengo il thread
        Thread thread = Thread.currentThread();

        //controllo se l'editor degli orari è aperto e se si parla di salvataggio totale (non fast-save)
        if (!modello.isOrarioOpen() && !modello.hasPendingStructureChanges()) {
            //è come se ripulissi il modello già salvato
            if (thread.equals(modello.editThread)) {
                modello.queueRefresh(new HashSet<>(), new HashSet<>(), new HashSet<>(), new HashSet<>(), new HashSet<>(), new HashSet<>());
            } else {
                modello.queueRefresh(new HashSet<>(), new HashSet<>(), new HashSet<>(), new HashSet<>(), new HashSet<>(), new HashSet<>());
            }
            return false;
        }

        //salvo solo se non è in corso un salvataggio contemporaneo
        if (Thread.currentThread().equals(modello.editThread)) {
            boolean running = false;
            for (Thread editThread : modello.threadEditedTrains.keySet()) {
                running |= editThread.isAlive();
            }
            for (Thread editThread : modello.threadEditedIds.keySet()) {
                running |= editThread.isAlive();
            }
            if (running) {
                Dialogs.showMessageWithType(modello.scenarioHolder.trenoMain, modello.messages.getString("InterfacciaOrario.erroreSalvataggioContemporaneo"), "", JOptionPane.WARNING_MESSAGE);
                return true;
            }
        }

        //escludo dal salvataggio tutti i treni soggetti a scrittura che hanno procedimenti di scrittura in corso sul db
        modello.editedTrains.removeAll(modello.changedTrains);
        modello.selectedTrains.removeAll(modello.changedTrains);
        modello.editedServiceIds.removeAll(modello.changedServiceIds);
        modello.selectedServiceIds.removeAll(modello.changedServiceIds);

        Set<TrenoRiferimento> threadEditedTrains;
        Set<TrenoRiferimento> threadSelectedTrains;
        Set<Integer> threadEditedIds;
        Set<Integer> threadSelectedIds;

        // The main thread works on copies of the global sets; another thread uses its own sets
        // from the per-thread maps, or new empty sets when it has none, since getOrDefault does
        // not insert them.
        if (thread.equals(modello.editThread)) {
            threadEditedTrains = new HashSet<>(modello.editedTrains);
            threadSelectedTrains = new HashSet<>(modello.selectedTrains);
            threadEditedIds = new HashSet<>(modello.editedServiceIds);
            threadSelectedIds = new HashSet<>(modello.selectedServiceIds);
        } else {
            threadEditedTrains = modello.threadEditedTrains.getOrDefault(thread, new HashSet<>());
            threadSelectedTrains = modello.threadSelectedTrains.getOrDefault(thread, new HashSet<>());
            threadEditedIds = modello.threadEditedIds.getOrDefault(thread, new HashSet<>());
            threadSelectedIds = modello.threadSelectedIds.getOrDefault(thread, new HashSet<>());
        }
        // For a non-main thread these removals act on the sets held in the per-thread maps, not on
        // copies.
        threadEditedTrains.removeAll(modello.changedTrains);
        threadSelectedTrains.removeAll(modello.changedTrains);
        threadEditedIds.removeAll(modello.changedServiceIds);
        threadSelectedIds.removeAll(modello.changedServiceIds);

        //controllo che nessuno stia tentando di salvare dei treni vuoti
        for (TrenoRiferimento cri : threadSelectedTrains) {
            // A single train with fewer than two route points blocks the whole save; every
            // selected train key must still be in modello.trains.
            if (cri.isTrenoSingolo() && modello.trains.get(cri).getPercorsoTreno().size() < 2) {
                Dialogs.showMessageWithType(null, MessageFormat.format(modello.messages.getString("InterfacciaOrario.salvataggioTrenoVuoto"), cri.getIDTreno()), "", JOptionPane.WARNING_MESSAGE);
                return true;
            }
        }
        for (Integer idfamily : threadSelectedIds) {
            LinkedList<DatiFamigliaPercorsoLocalita> t = modello.familyRoutes.get(idfamily);
            // Families are checked the same way, and every selected family id must have an entry
            // in familyRoutes, or size is called on null.
            if (t.size() < 2) {
                Dialogs.showMessageWithType(null, modello.messages.getString("InterfacciaOrario.salvataggioFamigliaVuota"), "", JOptionPane.WARNING_MESSAGE);
                return true;
            }
        }
        if (modello.isOrarioOpen()) {
            return salvaModifiche(threadEditedTrains, threadSelectedTrains, threadEditedIds, threadSelectedIds);
        } else {
            return salvaMinimo();
        }

    }

    /**
     * Writes all changes as one new store version and returns true on refusal or failure. Two
     * paths follow: when isScenarioEditable is false, only existing trains and families are
     * updated and any new one aborts the save; otherwise the full set of inserts, updates and
     * deletions is written. After commitAndAdoptVersion succeeds, saved objects take the new
     * version id and the dirty state is cleared.
     */
    private boolean salvaModifiche(Set<TrenoRiferimento> threadEditedTrains, Set<TrenoRiferimento> threadSelectedTrains, Set<Integer> threadEditedIds, Set<Integer> threadSelectedIds) {

        //riservo il modello per il thread principale
        modello.actionGroup.clearHistory();

        //genero un nuovo id
        RegistroModifica modifica = contesto.createVersion(modello.defaultDataHash);
        if (modifica.progressivo <= 0) {
            Dialogs.showMessageWithType(modello.scenarioHolder.trenoMain, modello.messages.getString("InterfacciaOrario.salvataggioContemporaneoOrario"), "", JOptionPane.WARNING_MESSAGE);
            contesto.rollbackQuietly();
            return true;
        }

        //keep changed IDs
        Set<TrenoRiferimento> savedCris = new HashSet<>();
        Set<Integer> savedIds = new HashSet<>();
        Set<TrenoRiferimento> selectedTrains = new HashSet<>();
        Set<Integer> selectedIds = new HashSet<>();

        try {

            //se è aperto l'editor degli orari controllo che non abbia nessuna modifica che soggiace al controllo
            //degli strati (livelli variabili)
            if (!modello.isScenarioEditable()) {
                /*
				 * GESTIONE DELLE MODIFICHE AI TRENI
                 */

                //dobbiamo effettuare il salvataggio dei parametri da cui
                //dipendono i dettagli dei treni in altre tabelle
                if (modello.hasPendingStructureChanges()) {
                    // Pending structure changes are committed through the transaction manager
                    // before any train row, because the train details depend on those parameters.
                    transazione.commit();
                }

                //salvo i treni
                for (TrenoRiferimento cri : threadEditedTrains) {
                    DatiTreno treno = modello.trains.get(cri);
                    if (treno != null && cri.isTrenoSingolo()) {
                        DatiTrenoSingolo trenoSingolo = (DatiTrenoSingolo) treno;
                        // A new single train cannot be saved on this path: the created version is
                        // rolled back and true is returned without a message.
                        if (cri.isNuovo()) {
                            // Returning here rolls back the created version.
                            contesto.rollbackQuietly();
                            return true;
                        }
                        contesto.updateTrain(cri, modifica.progressivo, trenoSingolo);
                        savedCris.add(cri);
                    }
                }

                //ora posso salvare le famiglie con tutte le cancellazioni di treni delegate al fatto che vengono salvati
                //solo quelli selezionati
                for (int idfamily : threadEditedIds) {
                    DatiFamigliaTreni famTreno = modello.trainFamilies.get(idfamily);
                    // New families abort the save the same way; existing ones are written and
                    // recorded for the version update.
                    if (famTreno.isNuovo()) {
                        contesto.rollbackQuietly();
                        return true;
                    } else {
                        contesto.saveFamigliaTreni(famTreno, modifica.progressivo);
                        savedIds.add(idfamily);
                    }
                }

                /*
				 * GESTIONE DELLE MODIFICHE ALLE TABELLE SECONDARIE
                 */
                //salvo le modifiche
                HashSet<Integer> idsToDelete = new HashSet<>();
                // removedCollectionIds holds ids to reconcile: an id still in collections is
                // inserted or updated, and an id no longer there is deleted after the loop.
                // Example: ids {2, 9} with only 2 present save collection 2 and delete 9.
                for (int collectionId : modello.removedCollectionIds) {
                    if (modello.collections.containsKey(collectionId)) {
                        DatiCollezione collection = modello.collections.get(collectionId);
                        if (collection.isNuovo()) {
                            contesto.saveCollezione(collection, modifica.progressivo);
                        } else {
                            contesto.updateCollezione(collection, modifica.progressivo);
                        }
                    } else {
                        idsToDelete.add(collectionId);
                    }
                }
                for (int collectionId : idsToDelete) {
                    contesto.deleteCollezione(collectionId, modifica.progressivo);
                }

                //salvo le modifiche
                idsToDelete = new HashSet<>();
                // Collection groups follow the same rule: present ids are inserted or updated,
                // missing ids are deleted afterwards.
                for (int group : modello.removedGroupIds) {
                    if (modello.collectionGroups.containsKey(group)) {
                        DatiGruppoCollezioni collectionGroup = modello.collectionGroups.get(group);
                        if (collectionGroup.isNuovo()) {
                            contesto.insertGruppoCollezioni(collectionGroup, modifica.progressivo);
                        } else {
                            contesto.updateGruppoCollezioni(collectionGroup, modifica.progressivo);
                        }
                    } else {
                        idsToDelete.add(group);
                    }
                }
                for (int groupId : idsToDelete) {
                    contesto.deleteGruppoCollezioni(groupId, modifica.progressivo);
                }

                //salvo le corrispondenze modificate
                for (int correspondenceId : modello.deletedCorrespondenceIds) {
                    DatiTrenoCorrispondente corrispondente = modello.correspondingTrains.get(correspondenceId);
                    if (corrispondente != null) {
                        if (corrispondente.isNuovo()) {
                            contesto.saveCorrispondenza(corrispondente, modifica.progressivo);
                        } else {
                            // For an existing correspondence the stored shuntings are deleted
                            // first, so the loop below writes exactly the current set without
                            // duplicating old rows.
                            contesto.saveCorrispondenza2(corrispondente, modifica.progressivo);
                            contesto.deleteManovre(correspondenceId, modifica.progressivo);
                        }
                        //salvattaggio delle manovre
                        HashSet<DatiManovra> shuntings = modello.shuntings.get(correspondenceId);
                        if (shuntings != null) {
                            for (DatiManovra shunting : shuntings) {
                                contesto.saveManovra(shunting, modifica.progressivo);
                            }
                        }
                        if (!modello.isScenarioEditable()) {
                            // Each linked arrival and departure stop is rewritten, so stop data
                            // changed for the correspondence reaches the store; passages are
                            // 1-based.
                            for (TrenoPassaggioCorrispondenza trainFromCoord : corrispondente.idTreniInArrivo) {
                                LinkedList<DatiPercorsoLocalita> percorsoTreno = modello.trainEditor.getPercorso(trainFromCoord.getIDTreno());
                                contesto.updatePassage(percorsoTreno.get(trainFromCoord.getPassaggio() - 1), modifica.progressivo);
                            }
                            for (TrenoPassaggioCorrispondenza trainToCoord : corrispondente.idTreniInPartenza) {
                                LinkedList<DatiPercorsoLocalita> percorsoTreno = modello.trainEditor.getPercorso(trainToCoord.getIDTreno());
                                contesto.updatePassage(percorsoTreno.get(trainToCoord.getPassaggio() - 1), modifica.progressivo);
                            }
                        }
                    } else {
                        contesto.deleteCorrispondenza(correspondenceId, modifica.progressivo);
                    }
                }
                //salvattaggio configurazione fasce orarie
                if (modello.peakHoursChanged) {
                    // The flag is reset right after, so the peak hours are not rewritten on later
                    // saves until they change again.
                    contesto.replacePeakHours(modello.addedPeakHours, modello.removedPeakHours);
                }
                modello.peakHoursChanged = false;

                //salvo il tabellone modificato
                if (modello.minimalTdsChanged) {
                    // minimalTdsChanged is reset only after a successful save, so a failed save
                    // writes the table again next time.
                    contesto.saveTDSMinimi(modello.minimalTds, modifica.progressivo);
                }
            } else {

                //dobbiamo effettuare il salvataggio dei parametri da cui dipendono i dettagli dei treni in altre tabelle
                if (modello.hasPendingStructureChanges()) {
                    // As on the other path, pending structure changes are committed before the
                    // dependent rows are written.
                    transazione.commit();
                }

                //cancello le corrispondenze eliminate
                for (int correspondenceId : modello.deletedCorrespondenceIds) {
                    DatiTrenoCorrispondente corrispondente = modello.correspondingTrains.get(correspondenceId);
                    if (corrispondente == null) {
                        contesto.deleteCorrispondenza(correspondenceId, modifica.progressivo);
                    }
                }

                /*
				 * GESTIONE DELLE MODIFICHE AI TRENI
                 */
                //salvo i treni da distruggere
                for (TrenoRiferimento cri : modello.changedTrains) {
                    contesto.deleteTreno(cri, modifica.progressivo);
                }
                modello.changedTrains.clear();

                /*
				 * GESTIONE DELLE MODIFICHE ALLE TABELLE SECONDARIE
                 */
                //salvo i servizi da distruggere
                for (int id : modello.changedServiceIds) {
                    contesto.deleteFamiglia(id, modifica.progressivo);
                }
                modello.changedServiceIds.clear();

                //salvo le modifiche
                HashSet<Integer> servicesToDelete = new HashSet<>();
                HashSet<Integer> collectionsToDelete = new HashSet<>();
                HashSet<Integer> rollingStockToDelete = new HashSet<>();
                // deletedPeriodicityIds holds periodicity ids to reconcile: present ones are
                // inserted or updated now, missing ones are queued in servicesToDelete.
                for (int periodicity : modello.deletedPeriodicityIds) {
                    if (modello.serviceperiodicities.containsKey(periodicity)) {
                        DatiPeriodicitaServizio servizio = modello.serviceperiodicities.get(periodicity);
                        if (servizio.isNuovo()) {
                            contesto.saveService(servizio, modifica.progressivo);
                        } else {
                            contesto.updateService(servizio, modifica.progressivo);
                        }
                    } else {
                        servicesToDelete.add(periodicity);
                    }
                }
                // Holidays are reconciled at once: an id missing from holidays is deleted, and a
                // present one is saved.
                for (int periodicity : modello.deletedHolidayIds) {
                    DatiFestivitaNazionali holiday = modello.holidays.get(periodicity);
                    if (holiday == null) {
                        contesto.deleteNationalHoliday(periodicity, modifica.progressivo);
                    } else {
                        contesto.saveNationalHoliday(holiday, modifica.progressivo);
                    }
                }
                for (int collectionId : modello.removedCollectionIds) {
                    if (modello.collections.containsKey(collectionId)) {
                        DatiCollezione collection = modello.collections.get(collectionId);
                        if (collection.isNuovo()) {
                            contesto.saveCollezione(collection, modifica.progressivo);
                        } else {
                            contesto.updateCollezione(collection, modifica.progressivo);
                        }
                    } else {
                        collectionsToDelete.add(collectionId);
                    }
                }
                // Unlike collections, removed collection groups are deleted right here rather than
                // deferred.
                HashSet<Integer> groupsToDelete = new HashSet<>();
                for (int group : modello.removedGroupIds) {
                    if (modello.collectionGroups.containsKey(group)) {
                        DatiGruppoCollezioni collectionGroup = modello.collectionGroups.get(group);
                        if (collectionGroup.isNuovo()) {
                            contesto.insertGruppoCollezioni(collectionGroup, modifica.progressivo);
                        } else {
                            contesto.updateGruppoCollezioni(collectionGroup, modifica.progressivo);
                        }
                    } else {
                        groupsToDelete.add(group);
                    }
                }
                for (int group : groupsToDelete) {
                    contesto.deleteGruppoCollezioni(group, modifica.progressivo);
                }

                /*
				 * GESTIONE DELLE MODIFICHE AI TEMPI DI PERCORRENZA
                 */
                //salvo il tabellone modificato
                if (modello.minimalTdsChanged) {
                    contesto.saveTDSMinimi(modello.minimalTds, modifica.progressivo);
                }

                // missingRollingStockIds starts with every changed id; each one found in
                // modello.rollingStock is inserted or updated and removed from it, and the rest
                // are deleted later. Example: changed {5, 7} with only 5 in the list writes 5 and
                // deletes 7.
                HashSet<Integer> missingRollingStockIds = new HashSet<>(modello.changedRollingStockIds);
                for (DatiRotabile rollingStockEntry : modello.rollingStock) {
                    if (modello.changedRollingStockIds.contains(rollingStockEntry.getID())) {
                        if (rollingStockEntry.isNuovo()) {
                            contesto.insertRotabile(rollingStockEntry);
                        } else {
                            contesto.updateRotabile(rollingStockEntry);
                        }
                        missingRollingStockIds.remove(rollingStockEntry.getID());
                    }
                }
                rollingStockToDelete.addAll(missingRollingStockIds);

                //salvattaggio configurazione fasce orarie
                if (modello.peakHoursChanged) {
                    // The added and removed peak-hour sets are emptied after they are written, so
                    // the next save starts from empty deltas.
                    contesto.replacePeakHours(modello.addedPeakHours, modello.removedPeakHours);
                    modello.addedPeakHours.clear();
                    modello.removedPeakHours.clear();
                }

                //ora salvo i treni
                HashMap<TrenoRiferimento, LinkedList<DatiPercorsoLocalita>> sts = new HashMap<>();
                for (TrenoRiferimento cri : threadEditedTrains) {
                    DatiTreno treno = modello.trains.get(cri);
                    if (treno != null && cri.isTrenoSingolo()) {
                        DatiTrenoSingolo trenoSingolo = (DatiTrenoSingolo) treno;
                        if (cri.isNuovo()) {
                            contesto.insertTrain(cri, modifica.progressivo, trenoSingolo);
                        } else {
                            contesto.updateTrain(cri, modifica.progressivo, trenoSingolo);
                        }
                        savedCris.add(cri);

                        //genero nomi automatici per i cambi di numero non correttamente immessi
                        Iterator<DatiCambioNumero> it = trenoSingolo.cambiNumero.iterator();
                        while (it.hasNext()) {
                            DatiCambioNumero cambiNumero = it.next();
                            if (cambiNumero.numero == null || cambiNumero.numero.isEmpty()) {
                                it.remove();
                                modello.trainsByName.remove(cambiNumero.numero);
                            } else {
                                cambiNumero.idTreno = cri;
                            }
                        }
                        // A train left without any number change gets a generated name: "_" plus
                        // the train id, with more underscores in front until the name is not in
                        // trainsByName. Example: train 42 with "_42" already used becomes "__42".
                        if (trenoSingolo.cambiNumero.isEmpty()) {
                            DatiCambioNumero cambiNumero = new DatiCambioNumero();
                            cambiNumero.idTreno = cri;
                            cambiNumero.daPassaggio = 1;
                            cambiNumero.numero = "_" + cri.getIDTreno();
                            while (modello.trainsByName.containsKey(cambiNumero.numero)) {
                                cambiNumero.numero = "_" + cambiNumero.numero;
                            }
                            modello.trainsByName.put(cambiNumero.numero, cri);
                            trenoSingolo.cambiNumero.add(cambiNumero);
                        }
                        contesto.saveNumberChanges(cri, trenoSingolo.cambiNumero, modifica.progressivo);

                        //ora salvo il piazzamento nel caso in cui il treno non è di tipo solo lettura
                        if (threadSelectedTrains.contains(cri)) {
                            sts.put(cri, modello.trains.get(cri).getPercorsoTreno());
                            selectedTrains.add(cri);
                        }
                        // The composition is compacted before it is saved, so the stored list
                        // matches the in-memory train after compaction.
                        trenoSingolo.compattaComposizioneTreno();

                        LinkedList compositionTrain = trenoSingolo.getComposizioneTreno();
                        contesto.saveTrainCompositions(cri, compositionTrain, modifica.progressivo);

                        //prima di salvare devo aggiornare la lista di date delle periodicità del treno
                        LinkedList services = modello.trainPeriodicities.get(cri);
                        // Periodicities are written only when the train has an entry in
                        // trainPeriodicities.
                        if (services != null) {
                            contesto.savePeriodicitaTreno(cri, services, modifica.progressivo);
                        }
                    }
                }
                contesto.saveRoutes(sts, modifica.progressivo);

                //salvataggio famiglie treni
                for (int idfamily : threadEditedIds) {

                    /*
					 * GESTIONE DELLE MODIFICHE AD UNA SINGOLA FAMIGLIA DI TRENI
                     */
                    DatiFamigliaTreni famTreno = modello.trainFamilies.get(idfamily);
                    // A description rejected by DefaultNameValidator is replaced by "_" plus the
                    // family id, prefixed with more underscores until it is not in idsByName, as
                    // for train names.
                    if (!DefaultNameValidator.isValidName(famTreno.descrizione)) {
                        famTreno.descrizione = "_" + famTreno.getID();
                        while (modello.idsByName.containsKey(famTreno.descrizione)) {
                            famTreno.descrizione = "_" + famTreno.descrizione;
                        }
                    }
                    if (famTreno.isNuovo()) {
                        contesto.insert(famTreno, modifica.progressivo);
                    } else {
                        contesto.saveFamigliaTreni(famTreno, modifica.progressivo);
                    }
                    savedIds.add(idfamily);

                    /*
					 * GESTIONE DELLE MODIFICHE AI TRENI ASSOCIATI AD UNA SINGOLA FAMIGLIA DI TRENI
                     */
                    HashSet<TrenoRiferimento> cris = modello.trainsByFamily.get(idfamily);

                    // The family route, and so its default placements, is replaced only for
                    // selected families.
                    if (threadSelectedIds.contains(idfamily)) {
                        contesto.replaceFamigliaPercorso(idfamily, modello.familyRoutes.get(idfamily), modifica.progressivo);
                        selectedIds.add(idfamily);
                    }

                    //ora salvo familge di treno
                    TreeMap<Integer, TrenoRiferimento> crisMap = new TreeMap<>(Comparator.reverseOrder());
                    TreeMap<Integer, TrenoRiferimento> rowIds = new TreeMap<>(Comparator.reverseOrder());
                    for (TrenoRiferimento cri : cris) {
                        if (!cri.isNuovo()) {
                            if (cri.getProgressivaTrenoFamiglia() == null) {
                                rowIds.put(cri.getProgressivaTrenoFamigliaSimmetrico(), cri);
                            } else {
                                crisMap.put(cri.getProgressivaTrenoFamiglia(), cri);
                            }
                        }
                    }
                    for (Entry<Integer, TrenoRiferimento> entry : crisMap.entrySet()) {
                        salvaTrenoFamiglia(entry.getValue(), idfamily, modifica, threadSelectedIds);
                    }
                    for (Entry<Integer, TrenoRiferimento> entry : rowIds.entrySet()) {
                        salvaTrenoFamiglia(entry.getValue(), idfamily, modifica, threadSelectedIds);
                    }
                    for (TrenoRiferimento cri : cris) {
                        if (cri.isNuovo()) {
                            salvaTrenoFamiglia(cri, idfamily, modifica, threadSelectedIds);
                        }
                    }
                    List compositionTrainFamily = famTreno.getCambiComposizione();
                    contesto.saveFamilyCompositions(idfamily, compositionTrainFamily, modifica.progressivo);

                    //prima di salvare devo aggiornare la lista di date delle periodicità del treno
                    LinkedList services = modello.familyPeriodicities.get(idfamily);
                    // Called whether or not familyPeriodicities has an entry, so services may be
                    // null here.
                    contesto.savePeriodicitaFamiglia(idfamily, services, modifica.progressivo);

                    //elimino tutte le festività da scartare
                    Set<SegmentKey> passages = modello.familyPassages.get(idfamily);
                    // Lost-time passages are written only when the family has an entry in
                    // familyPassages.
                    if (passages != null) {
                        contesto.savePerditempiFamiglia(idfamily, passages, modifica.progressivo);
                    }
                }
                // The deferred deletions run only after every train and family that might refer to
                // these rows has been written.
                for (int serviceId : servicesToDelete) {
                    contesto.deleteService(serviceId, modifica.progressivo);
                }
                for (int collectionId : collectionsToDelete) {
                    contesto.deleteCollezione(collectionId, modifica.progressivo);
                }
                for (int rollingStockId : rollingStockToDelete) {
                    contesto.deleteRotabile(rollingStockId);
                }
                //salvo le corrispondenze
                for (int correspondenceId : modello.deletedCorrespondenceIds) {
                    DatiTrenoCorrispondente corrispondente = modello.correspondingTrains.get(correspondenceId);
                    if (corrispondente != null) {
                        if (corrispondente.isNuovo()) {
                            contesto.saveCorrispondenza(corrispondente, modifica.progressivo);
                        } else {
                            contesto.saveCorrispondenza2(corrispondente, modifica.progressivo);
                            contesto.deleteManovre(correspondenceId, modifica.progressivo);
                        }
                        //salvattaggio delle manovre
                        HashSet<DatiManovra> shuntings = modello.shuntings.get(correspondenceId);
                        if (shuntings != null) {
                            for (DatiManovra shunting : shuntings) {
                                contesto.saveManovra(shunting, modifica.progressivo);
                            }
                        }
                    }
                }

                //refresh platform ids
                Map<Integer, String> maximumStopNumbers = new HashMap<>();
                for (Integer integer : modello.localities.keySet()) {
                    if (!modello.lockedLocalities.containsKey(integer)) {
                        modello.lockedLocalities.put(integer, null);
                    }
                    // Only localities in changedSlotLockIds are written, with their current value,
                    // which may be null.
                    if (modello.changedSlotLockIds.contains(integer)) {
                        maximumStopNumbers.put(integer, modello.lockedLocalities.get(integer));
                    }
                }
                contesto.setLockedLocalities(maximumStopNumbers);

                if (modello.hasPendingStructureChanges()) {
                    transazione.rollback();
                }
            }

            // commitAndAdoptVersion returning true signals failure. The version is rolled back, and the
            // model is marked saveFailed, which blocks later saves.
            if (contesto.commitAndAdoptVersion(modifica.progressivo)) {
                contesto.rollbackQuietly();
                Dialogs.showMessageWithType(modello.scenarioHolder.trenoMain, modello.messages.getString("InterfacciaOrario.erroreSalvataggioGenerico"), "", JOptionPane.WARNING_MESSAGE);
                modello.saveFailed = true;
                return true;
            }

            //aggiorno i valori di versione nei treni salvati
            for (TrenoRiferimento iDatiFamigliaTreni : savedCris) {
                DatiTreno treno = modello.trains.get(iDatiFamigliaTreni);
                if (treno != null) {
                    treno.idVersione = modifica.progressivo;
                }
            }
            //aggiorno i valori di versione nelle famiglie salvate
            for (int compositionServiceId : savedIds) {
                DatiFamigliaTreni famTreno = modello.trainFamilies.get(compositionServiceId);
                if (famTreno != null) {
                    famTreno.idVersione = modifica.progressivo;
                }
            }

            //aggiorno lo stato delle modifiche agli orari
            modello.editRecords.put(modifica.progressivo, modifica);

            //refresh al grafico orario
            modello.notifier.notifyTimetable();
        } catch (Exception ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            contesto.rollbackQuietly();
            Dialogs.showMessageWithType(modello.scenarioHolder.trenoMain, modello.messages.getString("InterfacciaOrario.erroreSalvataggioGenerico"), "", JOptionPane.WARNING_MESSAGE);
            modello.saveFailed = true;
            return true;
        }

        //aggiorno il modello
        Thread thread = Thread.currentThread();
        // The main thread takes the trains and families it saved out of both the edited and the
        // selected sets, and refreshes with what was saved.
        if (thread.equals(modello.editThread)) {

            modello.editedTrains.removeAll(threadEditedTrains);
            modello.selectedTrains.removeAll(threadEditedTrains);

            modello.editedServiceIds.removeAll(threadEditedIds);
            modello.selectedServiceIds.removeAll(threadEditedIds);

            modello.queueRefresh(modello.removedCollectionIds, modello.removedGroupIds, modello.deletedPeriodicityIds, savedCris, savedIds, modello.changedRollingStockIds);
        } else {
            // Another thread removes its own entries from the per-thread maps and clears them from
            // the global sets; the removed sets are null when the thread had no entry, and are
            // passed to queueRefresh as they are.
            threadEditedTrains = modello.threadEditedTrains.remove(thread);
            modello.threadSelectedTrains.remove(thread);
            threadEditedIds = modello.threadEditedIds.remove(thread);
            modello.threadSelectedIds.remove(thread);
            if (threadEditedTrains != null) {
                modello.editedTrains.removeAll(threadEditedTrains);
                modello.selectedTrains.removeAll(threadEditedTrains);
                modello.editedServiceIds.removeAll(threadEditedIds);
                modello.selectedServiceIds.removeAll(threadEditedIds);
            }
            modello.queueRefresh(modello.removedCollectionIds, modello.removedGroupIds, modello.deletedPeriodicityIds, threadEditedTrains, threadEditedIds, modello.changedRollingStockIds);
        }

        //pulisco tutte le informazioni allegate al modello
        modello.deletedHolidayIds.clear();
        modello.deletedCorrespondenceIds.clear();
        modello.removedCollectionIds.clear();
        modello.removedGroupIds.clear();
        modello.minimalTdsChanged = false;
        modello.dirtyFlagA = false;
        modello.peakHoursChanged = false;
        modello.changedRollingStockIds.clear();
        modello.deletedPeriodicityIds.clear();
        modello.changedSlotLockIds.clear();

        return false;
    }

    /**
     * Commits only pending structure changes and returns true on failure. No version is created
     * and no train or family row is written. With no pending structure changes it returns false
     * right away. commitQuietly returning true means the commit failed, which rolls back and sets
     * saveFailed.
     */
    private boolean salvaMinimo() {
        try {

            //prendo il modello
            modello.actionGroup.clearHistory();

            //gestisco solo se esiste qualche dato superficiale aggiornato in precedenza
            if (!modello.hasPendingStructureChanges()) {
                return false;
            }

            //commetto solo i dati superficiali aggiornati in precedenza
            contesto.beginWriteLock();
            transazione.commit();
            transazione.rollback();

            //applico in modo transazionale le modifiche e mando un messaggio di errore se qualcosa va storto
            if (contesto.commitQuietly()) {
                contesto.rollbackQuietly();
                Dialogs.showMessageWithType(modello.scenarioHolder.trenoMain, modello.messages.getString("InterfacciaOrario.erroreSalvataggioGenerico"), "", JOptionPane.WARNING_MESSAGE);
                modello.saveFailed = true;
                return true;
            }
        } catch (Exception ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            contesto.rollbackQuietly();
            Dialogs.showMessageWithType(modello.scenarioHolder.trenoMain, modello.messages.getString("InterfacciaOrario.erroreSalvataggioGenerico"), "", JOptionPane.WARNING_MESSAGE);
            modello.saveFailed = true;
            return true;
        }
        return false;
    }

    /**
     * Writes one family train, its placements when the family is selected, and its composition.
     * With no placement entry an empty map is written, replacing the stored placements; otherwise
     * only placements within the train's daPassaggioFamiglia..aPassaggioFamiglia range are kept.
     * Example: with range 3 to 8, placements at 2, 5 and 9 store only 5. SQLException is left to
     * the caller, whose catch block rolls back the version.
     */
    private void salvaTrenoFamiglia(TrenoRiferimento cri, int idfamily, RegistroModifica versione, Set<Integer> threadSelectedIds) throws SQLException {
        DatiTrenoFamiglia trenoFamiglia = (DatiTrenoFamiglia) modello.trains.get(cri);
        contesto.saveTrenoFamiglia(cri, idfamily, versione.progressivo, trenoFamiglia);

        //salvo i dati del piazzamento
        if (threadSelectedIds.contains(idfamily)) {
            if (modello.placementRoutes.get(cri) == null) {
                contesto.replaceFamilyPlacements(cri, new HashMap<>(), versione.progressivo);
            } else {
                //non deve essere salvato il piazzamento dopo il piazzamento a fine orizzonte
                Map<Integer, DatiPercorsoPiazzamento> paxTreno2 = new HashMap<>();
                for (DatiPercorsoPiazzamento pax : modello.placementRoutes.get(cri).values()) {
                    if (pax.passaggioFamiglia >= trenoFamiglia.daPassaggioFamiglia && pax.passaggioFamiglia <= trenoFamiglia.aPassaggioFamiglia) {
                        paxTreno2.put(pax.passaggioFamiglia, pax);
                    }
                }
                contesto.replaceFamilyPlacements(cri, paxTreno2, versione.progressivo);
            }
        }

        //ora salvo la composizione del treno
        trenoFamiglia.compattaComposizioneTreno();
        // getComposizioneTreno(false) is used for family trains, while single trains use the
        // no-argument form.
        List compositionTrain = trenoFamiglia.getComposizioneTreno(false);
        contesto.saveTrainCompositions(cri, compositionTrain, versione.progressivo);
    }

    /**
     * Writes changed corridors outside the version mechanism and returns true when refused or
     * failed. It refuses when isScenarioEditable is true, without saving. Each id in
     * changedCorridorIds missing from modello.corridors is deleted at once; the others are split
     * into new and existing and written in two batch calls. On SQLException the lock is aborted
     * and changedCorridorIds is kept; the set is emptied only after the listeners have been told
     * which corridors were saved.
     */
    @Override
    public boolean saveCorridorsFails() {

        //con modifiche non salvate non procedo
        if (modello.isScenarioEditable()) {
            return true;
        }
        try {
            //riservo il semaforo globale
            int lockId = transazione.acquire();

            //salvo i corridoi modificati
            HashSet<DatiCorridoio> corridoiNuovi = new HashSet<>();
            HashSet<DatiCorridoio> corridoiToUpdate = new HashSet<>();
            for (int corridorId : modello.changedCorridorIds) {
                if (modello.corridors.containsKey(corridorId)) {
                    DatiCorridoio corridoio = modello.corridors.get(corridorId);
                    if (corridoio.isNuovo()) {
                        corridoiNuovi.add(corridoio);
                    } else {
                        corridoiToUpdate.add(corridoio);
                    }
                } else {
                    //cancello il corridoio rimosso
                    contesto.deleteCorridoio(corridorId);
                }
            }
            contesto.saveCorridoi(corridoiNuovi);
            contesto.updateCorridoi(corridoiToUpdate);

            //rilascio il semaforo globale
            transazione.release(lockId);
        } catch (SQLException ex) {
            ex.printStackTrace();
            transazione.abort();
            return true;
        }
        // Notification runs only after a successful save, with changedCorridorIds still filled, so
        // updateCorridors receives the saved ids.
        modello.notifier.notifyTimetable();

        //notifico i corridoi salvati
        modello.updateCorridors(modello.changedCorridorIds);

        modello.changedCorridorIds.clear();
        return false;
    }

    /**
     * Reads one stored version of a single train into a standalone SingleTrain without touching
     * the model. All four loads run under one lock, which is released only when they all succeed;
     * any exception aborts the lock, is logged, and yields null, so callers must handle a null
     * result.
     */
    @Override
    public SingleTrain loadTrainVersion(int trainId, int versionId) {
        try {
            SingleTrain data = new SingleTrain();
            int readLock = transazione.acquire();
            data.train = contesto.loadTrainSingle(trainId, versionId, modello.getTrainDataAccess().getCompositionRepository());

            new TrenoRiferimento(data.train, false);

            // Route points, composition changes and periodicities are loaded with the same train
            // id and version id as the train row.
            data.routes = contesto.loadRoutePoints(trainId, versionId);
            data.compositionChanges = contesto.loadCompositionChanges(trainId, versionId);
            data.periodicities = contesto.loadPeriodicitaTreno(trainId, versionId);
            transazione.release(readLock);

            return data;
        } catch (Exception ex) {
            transazione.abort();
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Reads one stored version of a family with its trains, route, placements and periodicities
     * into a TrainFamily. Only SQLException leads to abort, logging and a null result; unlike
     * loadTrainVersion, other exceptions propagate.
     */
    @Override
    public TrainFamily loadFamilyVersion(int familyId, int versionId) {
        try {
            TrainFamily data = new TrainFamily();
            int readLock = transazione.acquire();
            data.family = contesto.loadFamigliaTreni(familyId, versionId, modello);

            //selezione dei treni con parametro "nuovo = false"
            data.trains = contesto.loadTrainFamilies(data.family, versionId);

            data.routes = contesto.loadFamilyPathLocations(familyId, versionId);
            // Placements are loaded for the trains just read, so loadTrainFamilies must run before
            // this call.
            data.platformAssignments = contesto.loadPlacements(data.trains, versionId);
            data.periodicities = contesto.loadPeriodicitaFamiglia(familyId, versionId);
            transazione.release(readLock);

            return data;
        } catch (SQLException ex) {
            transazione.abort();
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
