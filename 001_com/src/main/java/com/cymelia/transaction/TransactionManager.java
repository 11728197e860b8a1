/*
 * Moves the scenario's infrastructure between the timetable editor's in-memory maps and the
 * scenario store. begin reloads every structure from the store inside a lock counted by depth. In
 * an editable scenario commit writes new and changed localities, lines, arcs, platforms, tracks,
 * matrices, itineraries, depots and corridors as inserts and updates. rollback deletes from the
 * store whatever the change-id sets name but the maps no longer hold, then clears those sets, so
 * deletions reach the store only through rollback. acquire and release nest: only the outermost
 * pair locks, reads the version id and commits it.
 */
package com.cymelia.transaction;

import com.cymelia.fondamentali.PassageTimesTable;
import com.cymelia.database.ScenarioStore;
import com.cymelia.database.TimetableEditor;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCorridoio;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiMarciapiede;

import java.sql.Date;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiItinerarioDrittaStazione;
import com.cymelia.strutture.DatiItinerarioDrittaBivio;
import java.util.Collection;

public class TransactionManager implements TransactionControl {

    private TimetableEditor scenario;
    private ScenarioStore store;
    /**
     * Count of acquire calls not yet released; acquire, release and abort keep it at zero or
     * above, and abort resets it to zero.
     */
    private int depth = 0;
    /**
     * Version id read by the outermost acquire and handed back to nested acquires; -1 until the
     * first acquire, and abort leaves it unchanged.
     */
    private int lockId = -1;

    public TransactionManager(TimetableEditor s, ScenarioStore store) {
        scenario = s;
        this.store = store;
    }

    @Override
    public void begin() {
        // disposed stays true for the whole reload and is set back to false after the try block,
        // whether or not an SQLException was caught.
        scenario.disposed = true;
        scenario.actionGroup.clearHistory();
        // Raises depth; when this is the outermost call the store is locked and lockId refreshed
        // before any read, and the release at the end of the try commits that id.
        acquire();
        try {
            // localities and arcs are cleared and refilled in place, so every holder of these two
            // map objects sees the reloaded data; the other fields assigned below get new objects
            // from the store.
            scenario.localities.clear();
            scenario.localities.putAll(this.store.loadLocalita(this.scenario.codeTypes, this.scenario.localityTypes.getLocalities(), this.scenario.stationLoadFactors.getAll()));
            scenario.arcs.clear();
            scenario.arcs.putAll(this.store.loadArchi(this.scenario.codeTypes, this.scenario.arcTypes.getSwitches()));
            // Platforms are loaded before tracks because loadBinari takes the freshly loaded
            // platformData, and arcLocalities is built from the arcs loaded just above.
            scenario.platformData = this.store.loadMarciapiedi();
            scenario.tracks = this.store.loadBinari(this.scenario.codeTypes, this.scenario.platformData);
            scenario.arcLocalities = this.store.loadArcoLocalita(this.scenario.arcs);
            scenario.getStationEditor().reset();
            scenario.straightItineraries = this.store.loadItinerariStazione();
            scenario.turnoutItineraries = this.store.loadItinerariBivio();
            scenario.stationMatrices = this.store.loadStationMatrices(scenario, scenario);
            scenario.lines = this.store.loadLines(scenario.codeTypes, scenario);
            scenario.progressiveLines = this.store.getLineaProgressive();
            scenario.localityDepots = this.store.getLocalitaDepositi();
            scenario.corridors = this.store.loadCorridoi();
            // structureChanged is cleared only when every load succeeds; after an SQLException it
            // keeps its previous value.
            scenario.structureChanged = false;
            scenario.sessionControl.reload();
            // sessionControl.reload runs inside the lock; release then uses the id read by acquire
            // and, once depth reaches zero, commits the store with that version.
            release(lockId);
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            // abort rolls the store back and forces depth to zero, so the release above is skipped
            // and the next acquire reads a fresh version id.
            abort();
            Dialogs.showMessage(null, scenario.messages.getString("InterfacciaOrario.erroreCaricamentoGenerico"), Dialogs.ERROR_MESSAGE_TYPE);
        }
        // On both the success and the failure path the station editor is reset again and
        // invalidateTrainOrFamily is called with both arguments null.
        this.scenario.stationEditor.reset();
        scenario.trainCache.invalidateTrainOrFamily(null, null);
        scenario.disposed = false;
    }

    @Override
    public void commit() throws SQLException {
        // A scenario that isn't editable only updates localities: each id in changedLocalityIds
        // must name a locality still in the map and not new, and arcs, lines, tracks, platforms,
        // matrices, itineraries, depots and corridors are not written at all.
        if (!scenario.isScenarioEditable()) {
            // Scenario bloccato: si possono solo aggiornare le località esistenti
            for (int localityId : scenario.changedLocalityIds) {
                if (scenario.localities.containsKey(localityId)) {
                    DatiLocalita v = scenario.localities.get(localityId);
                    if (v.isNuovo()) {
                        // When this throws, the localities updated before this id stay updated in
                        // the store, and changedLocalityIds is neither cleared nor is
                        // markInfrastructureEdited called.
                        throw new java.lang.UnsupportedOperationException("Cannot create new stations when scenario is locked");
                    }
                    // Segnala infrastruttura modificata
                    v.dataUltimaModifica = new Date(System.currentTimeMillis());
                    this.store.updateLocalita(this.scenario.codeTypes, v);
                } else {
                    throw new java.lang.UnsupportedOperationException("Cannot delete stations when scenario is locked");
                }
            }
            // Only the locked path clears changedLocalityIds here; the full path leaves all change
            // sets for rollback to use and clear.
            scenario.changedLocalityIds.clear();
        } else {
            // Ids no longer in localities are skipped here and left for rollback to delete; the
            // rest are split by isNuovo into one insert batch and one update batch.
            HashSet<DatiLocalita> toBeInserted = new HashSet<DatiLocalita>();
            HashSet<DatiLocalita> toBeUpdated = new HashSet<DatiLocalita>();

            for (int localityId : scenario.changedLocalityIds) {
                if (scenario.localities.containsKey(localityId)) {
                    DatiLocalita v = scenario.localities.get(localityId);
                    if (v.isNuovo()) {
                        toBeInserted.add(v);
                    } else {
                        toBeUpdated.add(v);
                    }
                }
            }
            // Segnala infrastruttura modificata
            for (DatiLocalita dati : toBeInserted) {
                // Each locality gets its own currentTimeMillis call, so stamps within one commit
                // can differ by some milliseconds.
                dati.dataUltimaModifica = new Date(System.currentTimeMillis());
            }
            // Segnala infrastruttura modificata
            for (DatiLocalita dati : toBeUpdated) {
                dati.dataUltimaModifica = new Date(System.currentTimeMillis());
            }

            this.store.insertLocalita(this.scenario.codeTypes, toBeInserted);
            this.store.updateAllLocalita(this.scenario.codeTypes, toBeUpdated);

            //Ora che tutte le localitas sono salvate posso salvare le linee.

            //Prima le linee nuove.
            this.store.insertLinee(this.scenario.codeTypes, this.scenario.lines.getLineeNuove(), this.scenario.progressiveLines);
            this.store.replaceLinee(this.scenario.codeTypes, this.scenario.lines.getLineeModificate(), this.scenario.progressiveLines);

            //Qui gli arcos nella transaction
            HashSet<DatiArco> circToBeInserted = new HashSet<DatiArco>();
            HashSet<DatiArco> circToBeUpdated = new HashSet<DatiArco>();
            // Arcs follow the same rule as localities: only ids still in arcs are written, new
            // ones inserted and the rest updated, while removed ones are left to rollback's
            // deleteArco.
            for (int arcId : scenario.changedArcIds) {
                if (scenario.arcs.containsKey(arcId)) {
                    DatiArco d = scenario.arcs.get(arcId);
                    if (d.isNuovo()) {
                        circToBeInserted.add(d);
                    } else {
                        circToBeUpdated.add(d);
                    }
                }
            }
            this.store.insertArchi(this.scenario.codeTypes, circToBeInserted);
            this.store.updateArchi(this.scenario.codeTypes, circToBeUpdated);

            //Ora le arcLocalities delle località ancora presenti

            HashMap<Integer, Collection<DatiArcoLocalita>> map = new HashMap<Integer, Collection<DatiArcoLocalita>>();
            // For each changed locality still present its arc-locality list is sent, null when
            // arcLocalities has no entry; a removed one only loses its in-memory entry. Example:
            // changed ids 5 and 9 with 9 removed send 5 with its list and drop key 9.
            for (int i : scenario.changedLocalityIds) {
                LinkedList<DatiArcoLocalita> list = scenario.arcLocalities.get(i);
                DatiLocalita tmp = scenario.localities.get(i);
                if (tmp != null) {
                    map.put(i, list);
                } else {
                    scenario.arcLocalities.remove(i);
                }
            }
            this.store.saveArcoLocalita(map);

            //Ora passiamo ai marciapiedi.

            for (Map<Integer, DatiMarciapiede> marciapiedeMap : scenario.platformData.values()) {
                // changedPlatformIds holds platform ids; every platform map is searched for each,
                // so an id in several maps is written once per map.
                for (int platformId : scenario.changedPlatformIds) {
                    if (marciapiedeMap.containsKey(platformId)) {
                        DatiMarciapiede md = marciapiedeMap.get(platformId);
                        if (md.isNuovo()) {
                            this.store.insertMarciapiede(md);
                        } else {
                            this.store.updateMarciapiede(md);
                        }
                    }
                }
            }


            // Only the track maps of localities in changedLocalityIds are scanned, so a changed
            // track is written only if its locality id is also in changedLocalityIds; a locality
            // with no track map is skipped.
            for (int localityId : scenario.changedLocalityIds) {
                //Qui recuperiamo i binari modificati per località.
                Map<Integer, DatiBinario> tmpMap = scenario.tracks.get(localityId);
                if (tmpMap != null) {
                    HashSet<DatiBinario> binToBeInserted = new HashSet<DatiBinario>();
                    HashSet<DatiBinario> binToBeUpdated = new HashSet<DatiBinario>();

                    Iterator<Map.Entry<Integer, DatiBinario>> mapIterator = tmpMap.entrySet().iterator();

                    while (mapIterator.hasNext()) {
                        Map.Entry<Integer, DatiBinario> entry = mapIterator.next();
                        int binId = entry.getKey();
                        // Only tracks whose ids are in changedTrackIds are written, split into
                        // insert or update by isNuovo.
                        if (scenario.changedTrackIds.contains(binId)) {
                            DatiBinario dati = entry.getValue();
                            if (dati.isNuovo()) {
                                binToBeInserted.add((dati));
                            } else {
                                binToBeUpdated.add(dati);
                            }
                        }
                    }
                    // One insert and one update call per changed locality that has a track map,
                    // even when both sets are empty.
                    this.store.insertBinari(this.scenario.codeTypes, binToBeInserted);
                    this.store.updateBinari(this.scenario.codeTypes, binToBeUpdated);
                }
            }

            // Matrici modificate; null per le località eliminate
            Map<Integer, PassageTimesTable> matriceMap = new HashMap<Integer, PassageTimesTable>();
            Iterator<Map.Entry<Integer, PassageTimesTable>> matrixIterator;
            matrixIterator = scenario.stationMatrices.entrySet().iterator();
            while (matrixIterator.hasNext()) {
                PassageTimesTable t = matrixIterator.next().getValue();
                // Matrices are sent when flagged modified, and the flag is reset only after
                // saveStationMatrices succeeds.
                if (t.isModified()) {
                    matriceMap.put(t.idLocalita, t);
                }
            }
            // A changed locality with no matrix is sent as a null entry, e.g. changed id 7 without
            // a matrix adds 7 mapped to null; if stationMatrices has a matrix under 7, nothing is
            // added here even when it is unmodified.
            for (int localityId : scenario.changedLocalityIds) {
                PassageTimesTable t = scenario.stationMatrices.get(localityId);
                if (t == null) {
                    matriceMap.put(localityId, null);
                }
            }
            this.store.saveStationMatrices(matriceMap);
            for (PassageTimesTable t : matriceMap.values()) {
                if (t != null) {
                    t.resetModified();
                }
            }


            //qui effettivamente salviamo gli itinerari
            Map<Integer, Set<DatiItinerarioDrittaStazione>> mappa = new HashMap<Integer, Set<DatiItinerarioDrittaStazione>>();
            // Every changed locality gets an entry, null when it has no straight itineraries,
            // including localities no longer in localities.
            for (int i : scenario.changedLocalityIds) {
                Set<DatiItinerarioDrittaStazione> list = scenario.straightItineraries.get(i);
                mappa.put(i, list);
            }
            this.store.saveItinerariStazione(mappa);

            //qui effettivamente salviamo gli itinerari
            Map<Integer, Set<DatiItinerarioDrittaBivio>> mappaBivi = new HashMap<Integer, Set<DatiItinerarioDrittaBivio>>();
            // Same shape for turnout itineraries: one entry per changed locality, null where
            // turnoutItineraries has none.
            for (int i : scenario.changedLocalityIds) {
                Set<DatiItinerarioDrittaBivio> list = scenario.turnoutItineraries.get(i);
                mappaBivi.put(i, list);
            }
            this.store.saveItinerariBivio(mappaBivi);

            // Depots are written only for changed localities whose depot set is non-null; a
            // missing set causes no store call.
            for (int i : scenario.changedLocalityIds) {
                Set<Integer> parkingList = scenario.localityDepots.get(i);
                if (parkingList != null) {
                    this.store.setDepositi(i, parkingList);
                }
            }

            HashSet<DatiCorridoio> riferimentiToBeInserted = new HashSet<DatiCorridoio>();
            HashSet<DatiCorridoio> riferimentiToBeUpdated = new HashSet<DatiCorridoio>();

            // Corridors use their own change set with the same present-and-isNuovo split;
            // corridors removed from the map are deleted by rollback.
            for (int corridorId : scenario.changedCorridorIds) {
                if (scenario.corridors.containsKey(corridorId)) {
                    DatiCorridoio riferimento = scenario.corridors.get(corridorId);
                    if (riferimento.isNuovo()) {
                        riferimentiToBeInserted.add(riferimento);
                    } else {
                        riferimentiToBeUpdated.add(riferimento);
                    }
                }
            }

            this.store.saveCorridoi(riferimentiToBeInserted);
            this.store.updateCorridoi(riferimentiToBeUpdated);
        }
        // Reached on both paths, but only when no write above threw.
        store.markInfrastructureEdited();
    }

    /**
     * Deletes from the store whatever the change sets name but the in-memory maps no longer hold,
     * then clears the sets; it doesn't call store.rollback or restore any scenario data.
     */
    @Override
    public void rollback() throws SQLException {
        for (int corridorId : scenario.changedCorridorIds) {
            if (!scenario.corridors.containsKey(corridorId)) {
                this.store.deleteCorridoio(corridorId);
            }
        }
        // I binari ancora presenti non vanno eliminati
        for (int localityId : scenario.changedLocalityIds) {
            // Only track maps of changed localities are consulted; e.g. with changedTrackIds 3 and
            // 4 and changed locality 10 still holding track 3, id 3 is removed from the set and
            // only track 4 is deleted.
            Map<Integer, DatiBinario> tmpMap = scenario.tracks.get(localityId);
            if (tmpMap != null) {
                Iterator<Map.Entry<Integer, DatiBinario>> mapIterator = tmpMap.entrySet().iterator();
                while (mapIterator.hasNext()) {
                    Map.Entry<Integer, DatiBinario> entry = mapIterator.next();
                    int binId = entry.getKey();
                    scenario.changedTrackIds.remove(binId);
                }
            }
        }
        for (int trackId : scenario.changedTrackIds) {
            this.store.deleteBinario(trackId);
        }
        // I marciapiedi ancora presenti non vanno eliminati
        for (int localityId : scenario.changedLocalityIds) {
            // Platform maps are fetched per changed locality id, as with tracks, and whatever ids
            // remain in changedPlatformIds are deleted below.
            Map<Integer, DatiMarciapiede> tmpMap = scenario.platformData.get(localityId);
            if (tmpMap != null) {
                Iterator<Map.Entry<Integer, DatiMarciapiede>> mapIterator = tmpMap.entrySet().iterator();
                while (mapIterator.hasNext()) {
                    Map.Entry<Integer, DatiMarciapiede> entry = mapIterator.next();
                    int binId = entry.getKey();
                    // Same filtering for platforms: the ones still present are removed from
                    // changedPlatformIds before deleting.
                    scenario.changedPlatformIds.remove(binId);
                }
            }
        }
        for (int marciapiedeId : scenario.changedPlatformIds) {
            this.store.deleteMarciapiede(marciapiedeId);
        }

        // Arcs, then the lines listed by getIdEliminati, are deleted; localities come last, after
        // corridors, tracks, platforms, arcs and lines.
        for (int arcId : scenario.changedArcIds) {
            if (!scenario.arcs.containsKey(arcId)) {
                this.store.deleteArco(arcId);
            }
        }
        for (int lineId : this.scenario.lines.getIdEliminati()) {
            this.store.deleteLinea(lineId);
        }
        //Ora è semplice eliminiamo le localitas che non ci sono più.

        for (int localityId : scenario.changedLocalityIds) {
            if (!scenario.localities.containsKey(localityId)) {
                this.store.deleteLocalita(localityId);
            }
        }

        // Sets are cleared only after every delete succeeded; if one throws they stay filled, and
        // a later rollback issues deletions for the same ids again.
        scenario.changedTrackIds.clear();
        scenario.changedPlatformIds.clear();
        scenario.changedArcIds.clear();
        scenario.lines.resetModifiche();
        scenario.changedLocalityIds.clear();
        scenario.changedCorridorIds.clear();
        // A completed rollback leaves structureChanged false, as a successful begin does.
        scenario.structureChanged = false;
        store.markInfrastructureEdited();
    }

    public int acquire() {
        // Solo la transazione più esterna legge l'id di versione
        depth++;
        // Example: depth 0 to 1 locks the store and stores the last version id in lockId; a nested
        // call takes depth 1 to 2 and returns the cached lockId without touching the store.
        if (depth <= 1) {
            lockId = this.store.lockAndReadLastVersionId();
        }
        return lockId;
    }

    public void release(int idVersione) {
        // depth never drops below zero, and the store commits whenever depth ends at zero: 2 to 1
        // does nothing, 1 to 0 commits idVersione, and a call at 0 stays at 0 and commits too.
        depth = (depth > 0) ? depth - 1 : 0;
        if (depth <= 0) {
            this.store.commitAndSetVersion(idVersione);
        }
    }

    public void abort() {
        // Rolls the store back and forces depth to zero however deep the nesting was, so the next
        // acquire reads a new version id; lockId keeps its old value until then.
        this.store.rollback();
        depth = 0;
    }
}
