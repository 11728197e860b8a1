/*
 * Keeps the derived lookup tables of a timetable store in step with its train, family, turnaround
 * and rolling-stock data: trains by station, arc, family, name and calendar day, families by
 * description and arc, turnaround ids by train and station, and trains by rolling-stock unit.
 * Family trains are built from their family: reindexing creates a train for each missing run
 * number, drops runs above the family's run count, and rebuilds each active train's pass list
 * through generatePathFromFamily. Periodicity masks and the day index are built from those pass
 * lists, so refreshTrainOrFamily runs the path step before the mask step. Turnarounds are then
 * re-validated against the masks and removed from the store when broken. Apart from the day index
 * held here, the state lives in the parent store's collections.
 */
package com.cymelia.database;

import com.cymelia.periodicita.Service;
import com.cymelia.core.bitmask.PeriodicityCalculator;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.MascheraPeriodicita;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiTreno;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiRotabile;
import com.cymelia.strutture.IDatiRotabiliTreno;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Sub-store that maintains the indices over train, family, turnaround and composition data
 * of the {@code TimetableEditor}.
 */
public class TrainScheduleIndex {

    /** Back-reference to the parent store whose collections are indexed. */
    private TimetableEditor store;

    /**
     * Day-indexed map of trains that run on each calendar day of the scenario;
     * rebuilt by {@link #refreshIndexes}.
     */
    private HashMap<Integer, HashSet<TrenoRiferimento>> trainsByDay = new HashMap<>();

    /**
     * Constructs a TrainScheduleIndex backed by the given parent store.
     *
     * @param store the TimetableEditor that owns the indexed collections
     */
    protected TrainScheduleIndex(TimetableEditor store) {
        // Keeps the reference only; no index is built until one of the rebuild methods runs.
        this.store = store;
    }

    /**
     * Rebuilds the line-to-arcs index by scanning all arcs and grouping them by their line ID.
     */
    public void indexArcsByLine() {
        // Cleared first so that arcs whose line changed, or that left the store, do not stay
        // listed under their old line.
        store.lines.archiPerLinea.clear();

        for (DatiArco arco : store.arcs.values()) {
            // Arcs with no line ID are left out of the index entirely.
            if (arco.idLinea != null) {
                HashSet arcsOfLine = store.lines.archiPerLinea.get(arco.idLinea);

                if (arcsOfLine == null) {
                    arcsOfLine = new HashSet<>();
                    store.lines.archiPerLinea.put(arco.idLinea, arcsOfLine);
                }

                arcsOfLine.add(arco);
            }
        }
    }

    /**
     * Invalidates and then refreshes the indexes for the given train or family.
     *
     * @param idTreno    the train to refresh, or {@code null}
     * @param idFamiglia the family to refresh, or {@code null}; both {@code null} refreshes everything
     * @throws IllegalArgumentException if both parameters are non-null
     */
    public void refreshTrainOrFamily(TrenoRiferimento idTreno, Integer idFamiglia) {
        // Order matters: invalidateTrainOrFamily regenerates family trains' pass lists and
        // station/arc sets, and refreshIndexes then reads those pass lists to build masks and day
        // entries, so swapping the calls would build masks from stale paths. The both-non-null
        // check fires in the first call, before anything is changed.
        this.invalidateTrainOrFamily(idTreno, idFamiglia);
        this.refreshIndexes(idTreno, idFamiglia);
    }

    /**
     * Re-indexes the station and arc entries for the given train or family,
     * or rebuilds them all when both parameters are {@code null}.
     *
     * @param idTreno    the train to re-index, or {@code null}
     * @param idFamiglia the family to re-index, or {@code null}
     * @throws IllegalArgumentException if both parameters are non-null
     */
    public void invalidateTrainOrFamily(TrenoRiferimento idTreno, Integer idFamiglia) {
        // Exactly one of the two may be set; with neither, the whole train index is rebuilt
        // instead of one entry.
        if (idTreno != null && idFamiglia != null) {
            throw new IllegalArgumentException("idTreno!=null && idFamiglia!=null");
        } else if (idTreno == null && idFamiglia == null) {
            this.rebuildTrainIndex();
        } else {
            if (idTreno != null) {
                this.reindexTrain(idTreno);
            }

            if (idFamiglia != null) {
                this.reindexFamily(idFamiglia.intValue());
            }
        }
    }

    /**
     * Re-indexes and refreshes all given families.
     *
     * @param ids the set of family IDs
     * @throws IllegalArgumentException if the set is null
     */
    public void invalidateFamilies(Set<Integer> ids) {
        // A null set is rejected before any family is touched.
        if (ids == null) {
            throw new IllegalArgumentException("idTreno!=null && idFamiglia!=null");
        }

        // Every family is re-indexed before any is refreshed, so each refreshIndexes call sees the
        // final train sets and regenerated paths of all the given families.
        for (Integer id : ids) {
            this.reindexFamily(id.intValue());
        }

        for (Integer id : ids) {
            this.refreshIndexes(null, Integer.valueOf(id.intValue()));
        }
    }

    /**
     * Rebuilds the station, arc and family indexes from scratch, creating missing
     * family trains and dropping those that no longer belong to their family.
     */
    private void rebuildTrainIndex() {
        // Only the station, arc and family indexes are cleared here; the day index, name index and
        // masks are left as they were and are handled by the other refresh methods.
        store.trainsByFamily.clear();
        store.trainsByStation.clear();
        store.trainsByCollection.clear();

        for (Map.Entry<TrenoRiferimento, DatiTreno> entry : store.trains.entrySet()) {
            TrenoRiferimento idTreno = entry.getKey();
            // Trains listed in changedTrains are skipped here and dropped from the train map after
            // the loop.
            if (!store.changedTrains.contains(idTreno)) {
                // Single trains are indexed from their stored pass list; family trains are only
                // grouped by family at this point, because their station and arc entries come from
                // paths regenerated further down.
                if (idTreno.isTrenoSingolo()) {
                    for (DatiPercorsoLocalita dpl : entry.getValue().getPercorsoTreno()) {
                        HashSet<TrenoRiferimento> set = store.trainsByStation.get(dpl.idLocalita);
                        if (set == null) {
                            set = new HashSet<>();
                            store.trainsByStation.put(dpl.idLocalita, set);
                        }

                        set.add(idTreno);
                        // A pass without arc data is entered in the station index only.
                        if (dpl.datiPercorsoArco != null) {
                            DatiPercorsoArco pa = dpl.datiPercorsoArco;
                            HashSet<TrenoRiferimento> arcSet = store.trainsByCollection.get(pa.idArco);
                            if (arcSet == null) {
                                arcSet = new HashSet<>();
                                store.trainsByCollection.put(pa.idArco, arcSet);
                            }

                            arcSet.add(idTreno);
                        }
                    }
                } else {
                    HashSet<TrenoRiferimento> set = store.trainsByFamily.get(idTreno.getIDFamiglia());
                    if (set == null) {
                        set = new HashSet<>();
                        store.trainsByFamily.put(idTreno.getIDFamiglia(), set);
                    }

                    set.add(idTreno);
                }
            }
        }

        // Removing after the entry-set loop avoids changing the train map while it is being
        // iterated, which a HashMap iterator would reject with ConcurrentModificationException.
        for (TrenoRiferimento idTreno : store.changedTrains) {
            store.trains.remove(idTreno);
        }

        // Collects the surplus family trains found below for a final removal pass.
        HashSet<TrenoRiferimento> bucketsForRemoval = new HashSet<>();

        for (Map.Entry<Integer, DatiFamigliaTreni> entry : store.trainFamilies.entrySet()) {
            int key = entry.getKey();
            DatiFamigliaTreni fam = entry.getValue();
            // Every family in trainFamilies gets a set in trainsByFamily, even one with no trains,
            // which later lookups such as buildFamilyTimeSlots and refreshIndexes read without a
            // null check.
            HashSet<TrenoRiferimento> set2 = store.trainsByFamily.get(key);
            if (set2 == null) {
                set2 = new HashSet<>();
                store.trainsByFamily.put(key, set2);
            }

            // Families already marked in changedServiceIds are left untouched: no runs are created
            // and no paths regenerated.
            if (!store.changedServiceIds.contains(key)) {
                LinkedList<DatiFamigliaPercorsoLocalita> percorso = store.familyRoutes.get(key);
                // A route needs at least two passes; a family without one is added to
                // changedServiceIds in the else branch at the end instead of being expanded into
                // trains.
                if (percorso != null && percorso.size() >= 2) {
                    // trains of the family not matched by any run are left over and removed below
                    HashSet<TrenoRiferimento> left = new HashSet<>(set2);

                    // Matches one existing train to each forward run number 0..numeroCorse-1 by
                    // progressivaTrenoFamiglia; if several trains share a number the last one
                    // found is taken. Example: numeroCorse 3 and existing numbers 0 and 2 leave
                    // run 1 unmatched, so one new train is created for it.
                    for (int i = 0; i < fam.numeroCorse; ++i) {
                        TrenoRiferimento found = null;
                        for (TrenoRiferimento idTreno : left) {
                            DatiTrenoFamiglia dtf = (DatiTrenoFamiglia) store.trains.get(idTreno);
                            if (dtf.progressivaTrenoFamiglia != null && dtf.progressivaTrenoFamiglia.intValue() == i) {
                                found = idTreno;
                            }
                        }

                        // Taking the matched train out of the left-over set stops it from being
                        // claimed twice and leaves only surplus trains in the set once both loops
                        // end.
                        if (found != null) {
                            left.remove(found);
                        } else {
                            // The new train copies the family data, spans the whole family route
                            // from pass 1 to its last pass, and is recorded in editedTrains and
                            // editedServiceIds so the change is seen as an edit.
                            DatiTrenoFamiglia dtf = new DatiTrenoFamiglia(fam);
                            dtf.idTreno = this.store.newTrainId();
                            dtf.idFamiglia = key;
                            dtf.attivo = true;
                            dtf.daPassaggioFamiglia = 1;
                            dtf.aPassaggioFamiglia = percorso.size();
                            dtf.progressivaTrenoFamiglia = i;
                            TrenoRiferimento idTreno = new TrenoRiferimento(dtf, true);
                            set2.add(idTreno);
                            store.trains.put(idTreno, dtf);
                            store.editedTrains.add(idTreno);
                            store.editedServiceIds.add(key);
                        }
                    }

                    // Same matching for the symmetric runs, keyed on
                    // progressivaTrenoFamigliaSimmetrico and bounded by numeroCorseSimmetrico.
                    for (int i = 0; i < fam.numeroCorseSimmetrico; ++i) {
                        TrenoRiferimento found = null;
                        for (TrenoRiferimento idTreno : left) {
                            DatiTrenoFamiglia dtf = (DatiTrenoFamiglia) store.trains.get(idTreno);
                            if (dtf.progressivaTrenoFamigliaSimmetrico != null
                                    && dtf.progressivaTrenoFamigliaSimmetrico.intValue() == i) {
                                found = idTreno;
                            }
                        }

                        if (found != null) {
                            left.remove(found);
                        } else {
                            DatiTrenoFamiglia dtf = new DatiTrenoFamiglia(fam);
                            dtf.idTreno = this.store.newTrainId();
                            dtf.idFamiglia = key;
                            dtf.attivo = true;
                            dtf.daPassaggioFamiglia = 1;
                            dtf.aPassaggioFamiglia = percorso.size();
                            dtf.progressivaTrenoFamigliaSimmetrico = i;
                            TrenoRiferimento idTreno = new TrenoRiferimento(dtf, true);
                            set2.add(idTreno);
                            store.trains.put(idTreno, dtf);
                            store.editedTrains.add(idTreno);
                            store.editedServiceIds.add(key);
                        }
                    }

                    // Trains matched by no run are purged from the day, name, arc and station
                    // sets, the masks, the family set and the train map, and are recorded in
                    // changedTrains. This runs before the path loop below, so surplus trains are
                    // not regenerated.
                    for (TrenoRiferimento idTreno : left) {
                        for (HashSet<TrenoRiferimento> daySet : trainsByDay.values()) {
                            daySet.remove(idTreno);
                        }

                        // Removing through the values view deletes one name entry that maps to
                        // this train.
                        store.trainsByName.values().remove(idTreno);

                        for (HashSet<TrenoRiferimento> arcSet : store.trainsByCollection.values()) {
                            arcSet.remove(idTreno);
                        }

                        for (HashSet<TrenoRiferimento> stationSet : store.trainsByStation.values()) {
                            stationSet.remove(idTreno);
                        }

                        store.trainPeriodicityMasks.remove(idTreno);
                        store.trainsByFamily.get(key).remove(idTreno);
                        store.trains.remove(idTreno);
                        store.changedTrains.add(idTreno);
                        bucketsForRemoval.add(idTreno);
                    }

                    // Each remaining train of the family, including those just created, gets its
                    // pass list regenerated from the family route; an inactive train gets an empty
                    // list and no station or arc entries.
                    for (TrenoRiferimento idTreno : set2) {
                        DatiTrenoFamiglia dtf = (DatiTrenoFamiglia) store.trains.get(idTreno);
                        if (dtf.attivo) {
                            LinkedList<DatiPercorsoLocalita> percorsoTreno = generatePathFromFamily(idTreno,
                                    store.trainFamilies.get(idTreno.getIDFamiglia()), percorso,
                                    store.placementRoutes.get(idTreno));
                            dtf.setPercorsoRigenerato(percorsoTreno);

                            for (DatiPercorsoLocalita dpl : percorsoTreno) {
                                HashSet<TrenoRiferimento> set3 = store.trainsByStation.get(dpl.idLocalita);
                                if (set3 == null) {
                                    set3 = new HashSet<>();
                                    store.trainsByStation.put(dpl.idLocalita, set3);
                                }

                                set3.add(idTreno);
                                if (dpl.datiPercorsoArco != null) {
                                    DatiPercorsoArco pa = dpl.datiPercorsoArco;
                                    HashSet<TrenoRiferimento> set4 = store.trainsByCollection.get(pa.idArco);
                                    if (set4 == null) {
                                        set4 = new HashSet<>();
                                        store.trainsByCollection.put(pa.idArco, set4);
                                    }

                                    set4.add(idTreno);
                                }
                            }
                        } else {
                            dtf.setPercorsoRigenerato(Collections.EMPTY_LIST);
                        }
                    }
                } else {
                    // Families with no usable route are marked changed, so the changedServiceIds
                    // checks above and in reindexTrain skip them later.
                    store.changedServiceIds.add(key);
                }
            }
        }

        for (TrenoRiferimento idTreno : bucketsForRemoval) {
            store.trains.remove(idTreno);
        }
    }

    /**
     * Removes the given train from all station and arc indexes, then re-adds it
     * based on current data.
     *
     * @param idTreno the train to re-index
     */
    private void reindexTrain(TrenoRiferimento idTreno) {
        // The train is first taken out of every station and arc set, so a pass it no longer makes
        // does not keep it listed.
        for (HashSet<TrenoRiferimento> set : store.trainsByStation.values()) {
            set.remove(idTreno);
        }

        for (HashSet<TrenoRiferimento> set : store.trainsByCollection.values()) {
            set.remove(idTreno);
        }

        DatiTreno statoTreno = store.trains.get(idTreno);
        // A train gone from the store stays out of both indexes and nothing else is done.
        if (statoTreno == null) {
            for (HashSet<TrenoRiferimento> set : store.trainsByStation.values()) {
                set.remove(idTreno);
            }

            for (HashSet<TrenoRiferimento> set : store.trainsByCollection.values()) {
                set.remove(idTreno);
            }
            return;
        }

        // A single train is re-added from its stored pass list unless it is marked in
        // changedTrains; a null pass list leaves it unindexed.
        if (idTreno.isTrenoSingolo() && !store.changedTrains.contains(idTreno)) {
            LinkedList<DatiPercorsoLocalita> percorsoTreno = store.trains.get(idTreno).getPercorsoTreno();
            if (percorsoTreno != null) {
                for (DatiPercorsoLocalita dpl : percorsoTreno) {
                    HashSet<TrenoRiferimento> set = store.trainsByStation.get(dpl.idLocalita);
                    if (set == null) {
                        set = new HashSet<>();
                        store.trainsByStation.put(dpl.idLocalita, set);
                    }

                    set.add(idTreno);
                    if (dpl.datiPercorsoArco != null) {
                        DatiPercorsoArco pa = dpl.datiPercorsoArco;
                        HashSet<TrenoRiferimento> arcSet = store.trainsByCollection.get(pa.idArco);
                        if (arcSet == null) {
                            arcSet = new HashSet<>();
                            store.trainsByCollection.put(pa.idArco, arcSet);
                        }

                        arcSet.add(idTreno);
                    }
                }
            }
        }

        // A family train is re-added from a freshly regenerated path, unless its family is in
        // changedServiceIds or has no route, in which case it stays out of the station and arc
        // indexes and its stored path is left as it was.
        if (!idTreno.isTrenoSingolo() && !store.changedServiceIds.contains(idTreno.getIDFamiglia())) {
            LinkedList<DatiFamigliaPercorsoLocalita> percorsoF = store.familyRoutes.get(idTreno.getIDFamiglia());
            if (percorsoF != null) {
                DatiTrenoFamiglia dtf = (DatiTrenoFamiglia) statoTreno;
                if (dtf.attivo) {
                    LinkedList<DatiPercorsoLocalita> percorsoTreno = generatePathFromFamily(idTreno,
                            store.trainFamilies.get(idTreno.getIDFamiglia()), percorsoF,
                            store.placementRoutes.get(idTreno));
                    dtf.setPercorsoRigenerato(percorsoTreno);

                    for (DatiPercorsoLocalita dpl : percorsoTreno) {
                        HashSet<TrenoRiferimento> set = store.trainsByStation.get(dpl.idLocalita);
                        if (set == null) {
                            set = new HashSet<>();
                            store.trainsByStation.put(dpl.idLocalita, set);
                        }

                        set.add(idTreno);
                        if (dpl.datiPercorsoArco != null) {
                            DatiPercorsoArco pa = dpl.datiPercorsoArco;
                            HashSet<TrenoRiferimento> arcSet = store.trainsByCollection.get(pa.idArco);
                            if (arcSet == null) {
                                arcSet = new HashSet<>();
                                store.trainsByCollection.put(pa.idArco, arcSet);
                            }

                            arcSet.add(idTreno);
                        }
                    }
                } else {
                    dtf.setPercorsoRigenerato(Collections.EMPTY_LIST);
                }
            }
        }
    }

    /**
     * Re-indexes all trains belonging to the given family by regenerating their
     * station and arc data from the family definition, or drops them if the family no longer exists.
     *
     * @param idFamiglia the family to reindex
     */
    private void reindexFamily(int idFamiglia) {
        // The set taken from trainsByFamily is the live index entry, so the removals, clear and
        // additions below change the index itself. When absent it is built by scanning train
        // references that carry this family id, then stored.
        HashSet<TrenoRiferimento> set = store.trainsByFamily.get(idFamiglia);
        if (set == null) {
            set = new HashSet<>();

            for (TrenoRiferimento tr : store.trains.keySet()) {
                if (!tr.isTrenoSingolo() && tr.getIDFamiglia().intValue() == idFamiglia) {
                    set.add(tr);
                }
            }

            store.trainsByFamily.put(idFamiglia, set);
        }

        // All trains of the family leave the station and arc sets before any is re-added.
        if (!set.isEmpty()) {
            for (HashSet<TrenoRiferimento> stationSet : store.trainsByStation.values()) {
                stationSet.removeAll(set);
            }

            for (HashSet<TrenoRiferimento> arcSet : store.trainsByCollection.values()) {
                arcSet.removeAll(set);
            }
        }

        if (store.trainFamilies.containsKey(idFamiglia)) {
            DatiFamigliaTreni fam = store.trainFamilies.get(idFamiglia);
            LinkedList<DatiFamigliaPercorsoLocalita> percorso = store.familyRoutes.get(idFamiglia);
            // A family with no route is only flagged in changedServiceIds; its trains stay out of
            // the station and arc indexes.
            if (percorso == null) {
                store.changedServiceIds.add(idFamiglia);
            } else {
                // References whose train is gone are dropped from the set. A train whose run
                // number is at or above the family's current run count is removed from the store
                // and recorded in changedTrains; for example, lowering numeroCorse from 5 to 3
                // removes the trains numbered 3 and 4.
                Iterator<TrenoRiferimento> iterator = set.iterator();

                while (iterator.hasNext()) {
                    TrenoRiferimento idTreno = iterator.next();
                    DatiTrenoFamiglia statoTreno = (DatiTrenoFamiglia) store.trains.get(idTreno);
                    if (statoTreno == null) {
                        iterator.remove();
                        continue;
                    }

                    if (statoTreno.progressivaTrenoFamiglia != null
                            && statoTreno.progressivaTrenoFamiglia.intValue() >= fam.numeroCorse) {
                        iterator.remove();
                        store.changedTrains.add(idTreno);
                        store.trains.remove(idTreno);
                    }

                    if (statoTreno.progressivaTrenoFamigliaSimmetrico != null
                            && statoTreno.progressivaTrenoFamigliaSimmetrico.intValue() >= fam.numeroCorseSimmetrico) {
                        iterator.remove();
                        store.changedTrains.add(idTreno);
                        store.trains.remove(idTreno);
                    }
                }

                // The set is rebuilt from the train map using each train's own idFamiglia field,
                // so it holds the family trains still stored after the removals above.
                set.clear();

                for (Map.Entry<TrenoRiferimento, DatiTreno> entry : store.trains.entrySet()) {
                    if (!entry.getKey().isTrenoSingolo()
                            && ((DatiTrenoFamiglia) entry.getValue()).idFamiglia == idFamiglia) {
                        set.add(entry.getKey());
                    }
                }

                // Creates a train for each missing forward run as in rebuildTrainIndex; here the
                // new trains are not added to editedTrains or editedServiceIds.
                for (int i = 0; i < fam.numeroCorse; ++i) {
                    DatiTrenoFamiglia statoTreno = null;
                    for (TrenoRiferimento idTreno : set) {
                        DatiTrenoFamiglia statoTreno1 = (DatiTrenoFamiglia) store.trains.get(idTreno);
                        if (statoTreno1.progressivaTrenoFamiglia != null
                                && statoTreno1.progressivaTrenoFamiglia.intValue() == i) {
                            statoTreno = statoTreno1;
                        }
                    }

                    if (statoTreno == null) {
                        DatiTrenoFamiglia statoTreno1 = new DatiTrenoFamiglia(fam);
                        statoTreno1.idTreno = store.newTrainId();
                        statoTreno1.idFamiglia = idFamiglia;
                        statoTreno1.attivo = true;
                        statoTreno1.daPassaggioFamiglia = 1;
                        statoTreno1.aPassaggioFamiglia = percorso.size();
                        statoTreno1.progressivaTrenoFamiglia = i;
                        TrenoRiferimento tr = new TrenoRiferimento(statoTreno1, true);
                        set.add(tr);
                        store.trains.put(tr, statoTreno1);
                    }
                }

                // Same for the symmetric runs, matched on progressivaTrenoFamigliaSimmetrico.
                for (int i = 0; i < fam.numeroCorseSimmetrico; ++i) {
                    DatiTrenoFamiglia statoTreno = null;
                    for (TrenoRiferimento idTreno : set) {
                        DatiTrenoFamiglia statoTreno1 = (DatiTrenoFamiglia) store.trains.get(idTreno);
                        if (statoTreno1.progressivaTrenoFamigliaSimmetrico != null
                                && statoTreno1.progressivaTrenoFamigliaSimmetrico.intValue() == i) {
                            statoTreno = statoTreno1;
                        }
                    }

                    if (statoTreno == null) {
                        DatiTrenoFamiglia statoTreno1 = new DatiTrenoFamiglia(fam);
                        statoTreno1.idTreno = store.newTrainId();
                        statoTreno1.idFamiglia = idFamiglia;
                        statoTreno1.attivo = true;
                        statoTreno1.daPassaggioFamiglia = 1;
                        statoTreno1.aPassaggioFamiglia = percorso.size();
                        statoTreno1.progressivaTrenoFamigliaSimmetrico = i;
                        TrenoRiferimento tr = new TrenoRiferimento(statoTreno1, true);
                        set.add(tr);
                        store.trains.put(tr, statoTreno1);
                    }
                }

                // Regenerates and indexes each train of the family as in rebuildTrainIndex;
                // inactive trains get an empty path.
                for (TrenoRiferimento idTreno : set) {
                    DatiTrenoFamiglia statoTreno2 = (DatiTrenoFamiglia) store.trains.get(idTreno);
                    if (statoTreno2.attivo) {
                        LinkedList<DatiPercorsoLocalita> percorsoTreno = generatePathFromFamily(idTreno, fam, percorso,
                                store.placementRoutes.get(idTreno));
                        statoTreno2.setPercorsoRigenerato(percorsoTreno);

                        for (DatiPercorsoLocalita dpl : percorsoTreno) {
                            HashSet<TrenoRiferimento> set2 = store.trainsByStation.get(dpl.idLocalita);
                            if (set2 == null) {
                                set2 = new HashSet<>();
                                store.trainsByStation.put(dpl.idLocalita, set2);
                            }

                            set2.add(idTreno);
                            if (dpl.datiPercorsoArco != null) {
                                DatiPercorsoArco pa = dpl.datiPercorsoArco;
                                HashSet<TrenoRiferimento> set3 = store.trainsByCollection.get(pa.idArco);
                                if (set3 == null) {
                                    set3 = new HashSet<>();
                                    store.trainsByCollection.put(pa.idArco, set3);
                                }

                                set3.add(idTreno);
                            }
                        }
                    } else {
                        statoTreno2.setPercorsoRigenerato(Collections.EMPTY_LIST);
                    }
                }
            }
        } else {
            // The family no longer exists: its former trains lose their masks and turnaround
            // entries, are purged from the day index, and the family's set is dropped. The trains
            // themselves are not removed from the train map here.
            for (TrenoRiferimento idTreno : set) {
                store.trainPeriodicityMasks.remove(idTreno);
                store.correspondingIds.remove(idTreno);
            }

            // Day sets are filtered by the family id carried in each reference, so family
            // references missing from the set are caught as well.
            for (HashSet<TrenoRiferimento> daySet : trainsByDay.values()) {
                Iterator<TrenoRiferimento> iter = daySet.iterator();

                while (iter.hasNext()) {
                    TrenoRiferimento idTreno = iter.next();
                    if (!idTreno.isTrenoSingolo() && idTreno.getIDFamiglia().intValue() == idFamiglia) {
                        iter.remove();
                    }
                }
            }

            store.trainsByFamily.remove(Integer.valueOf(idFamiglia));
        }
    }

    /**
     * Returns the set of trains that run on the given calendar day.
     *
     * @param iDay the zero-based calendar day index (0 = first day of the scenario)
     * @return the indexed set of trains; a new empty set if the day is not present in the index
     */
    public HashSet<TrenoRiferimento> getTrainsActiveOnDay(int iDay) {
        // The live day set is returned, so changes a caller makes to it alter the index; a missing
        // day yields a fresh empty set that is not stored. After a full refresh the keys run from
        // 0 to the scenario duration minus one.
        HashSet<TrenoRiferimento> res = trainsByDay.get(iDay);
        if (res == null) {
            return new HashSet<>();
        }
        return res;
    }

    /**
     * Refreshes the periodicity masks and the day index for the given train or family,
     * or for everything when both parameters are {@code null}.
     *
     * @param idTreno    the train to refresh, or {@code null}
     * @param idFamiglia the family to refresh, or {@code null}
     * @throws IllegalArgumentException if both {@code idTreno} and {@code idFamiglia} are non-null
     */
    public void refreshIndexes(TrenoRiferimento idTreno, Integer idFamiglia) {
        if (idTreno != null && idFamiglia != null) {
            throw new IllegalArgumentException("idTreno!=null && idFamiglia!=null");
        }

        // Full refresh: masks and day sets are discarded and one empty set is created per scenario
        // day. The add methods below only write to days already keyed, so run days that fall past
        // the scenario end are dropped rather than creating new keys.
        if (idTreno == null && idFamiglia == null) {
            store.trainPeriodicityMasks.clear();
            trainsByDay.clear();

            for (int i = 0; i < store.scenarioHolder.scenario.durata; ++i) {
                HashSet<TrenoRiferimento> set = new HashSet<>();
                trainsByDay.put(i, set);
            }

            // Single trains are handled train by train; families are handled per route below,
            // because all trains of a family share its periodicities.
            for (Map.Entry<TrenoRiferimento, DatiTreno> entry : store.trains.entrySet()) {
                TrenoRiferimento key = entry.getKey();
                if (key.isTrenoSingolo()) {
                    addTrainBitmask(key, entry.getValue().getPercorsoTreno());
                }
            }

            // Expects trainsByFamily to hold a set for each family key in familyRoutes;
            // rebuildTrainIndex creates one for every family in trainFamilies.
            for (Map.Entry<Integer, LinkedList<DatiFamigliaPercorsoLocalita>> entry : store.familyRoutes.entrySet()) {
                int idFam = entry.getKey();
                for (TrenoRiferimento idTrenoRiferimento : store.trainsByFamily.get(idFam)) {
                    store.trainPeriodicityMasks.remove(idTrenoRiferimento);
                }

                LinkedList<DatiFamigliaPercorsoLocalita> entryValue = entry.getValue();
                buildFamilyTimeSlots(Integer.valueOf(idFam), entryValue);
            }

            // Turnarounds are re-validated last because computeTurnaroundBitmask reads the masks
            // just built.
            removeBrokenTurnarounds();
        }

        // The train is taken out of every day set first, so days it no longer runs on drop it.
        if (idTreno != null) {
            for (HashSet<TrenoRiferimento> daySet : trainsByDay.values()) {
                daySet.remove(idTreno);
            }

            DatiTreno statoTreno = store.trains.get(idTreno);
            // A train gone from the store loses its masks and nothing more; its turnarounds are
            // not revisited.
            if (statoTreno == null) {
                store.trainPeriodicityMasks.remove(idTreno);
                return;
            }

            // addTrainBitmask empties the set again, so the fresh set here only matters when none
            // existed.
            if (idTreno.isTrenoSingolo()) {
                store.trainPeriodicityMasks.put(idTreno, new HashSet<>());
                addTrainBitmask(idTreno, store.trains.get(idTreno).getPercorsoTreno());
            } else if (statoTreno.attivo) {
                LinkedList<DatiFamigliaPercorsoLocalita> entryValue = store.familyRoutes.get(idTreno.getIDFamiglia());
                buildFamilyTimeSlots(idTreno.getIDFamiglia(), entryValue);
            } else {
                store.trainPeriodicityMasks.remove(idTreno);
            }

            // Every turnaround touching the train is revisited through
            // trainCache.removeTurnaround. The ids are copied first because turnaround removal, as
            // in removeTurnaround below, deletes ids from these same sets while they would be
            // iterated.
            HashSet<Integer> set = store.correspondingIds.get(idTreno);
            if (set != null) {
                for (Integer id : new HashSet<>(set)) {
                    store.trainCache.removeTurnaround(id.intValue());
                }
            }
        }

        // A family that no longer exists is skipped here; its cleanup happens in reindexFamily.
        if (idFamiglia != null && store.trainFamilies.containsKey(idFamiglia)) {
            // Old masks are dropped and the family's references removed from the day sets,
            // matching on the family id in each reference, before its slots are rebuilt.
            for (TrenoRiferimento idTrenoRiferimento : store.trainsByFamily.get(idFamiglia)) {
                store.trainPeriodicityMasks.remove(idTrenoRiferimento);
            }

            for (HashSet<TrenoRiferimento> daySet : trainsByDay.values()) {
                Iterator<TrenoRiferimento> iter = daySet.iterator();

                while (iter.hasNext()) {
                    TrenoRiferimento tr = iter.next();
                    if (!tr.isTrenoSingolo() && tr.getIDFamiglia().intValue() == idFamiglia.intValue()) {
                        iter.remove();
                    }
                }
            }

            buildFamilyTimeSlots(idFamiglia, store.familyRoutes.get(idFamiglia));

            // Turnaround ids of all the family's trains are gathered into one set so each
            // turnaround is revisited once, even when several of its trains belong to the family.
            HashSet<Integer> invalidatedIds = new HashSet<>();
            for (TrenoRiferimento idTrenoRiferimento : store.trainsByFamily.get(idFamiglia)) {
                HashSet<Integer> set = store.correspondingIds.get(idTrenoRiferimento);
                if (set != null) {
                    invalidatedIds.addAll(set);
                }
            }

            for (Integer id : invalidatedIds) {
                store.trainCache.removeTurnaround(id.intValue());
            }
        }
    }

    /**
     * Rebuilds the periodicity masks of a single train from its periodicities.
     *
     * @param idTreno the single train to index
     * @param path    the ordered list of station passes for the train
     * @throws IllegalArgumentException if {@code idTreno} is not a single train or {@code path} is null
     */
    private void addTrainBitmask(TrenoRiferimento idTreno, LinkedList<DatiPercorsoLocalita> path) {
        if (!idTreno.isTrenoSingolo()) {
            throw new IllegalArgumentException("Mi aspettavo un treno singolo!");
        }
        if (path == null) {
            throw new IllegalArgumentException("Il percorso non può essere null");
        }

        // The mask set is reused or created and then emptied, so each call replaces the train's
        // masks rather than adding to them.
        HashSet<MascheraPeriodicita> set_tmp = store.trainPeriodicityMasks.get(idTreno);
        if (set_tmp == null) {
            set_tmp = new HashSet<>();
            store.trainPeriodicityMasks.put(idTreno, set_tmp);
        } else {
            set_tmp.clear();
        }

        // An empty path leaves the train with an empty mask set and no day entries.
        if (path.isEmpty()) {
            return;
        }

        // For an active train, periodicities starting at or beyond the path length are removed
        // from the list stored in trainPeriodicities itself, so the removal persists. Example: a
        // five-pass path loses a periodicity starting at pass 5, which covers no arc.
        if (store.trains.get(idTreno).attivo) {
            LinkedList<DatiPeriodicitaTreno> periodicities = store.trainPeriodicities.get(idTreno);
            if (periodicities != null) {
                // periodicities starting beyond the route are dropped
                Iterator<DatiPeriodicitaTreno> it = periodicities.iterator();

                while (it.hasNext()) {
                    if (it.next().daPassaggio >= path.size()) {
                        it.remove();
                    }
                }

                // Consecutive periodicities form segments: each runs from its own start pass to
                // the next one's start pass, and the last runs to the end of the path. The list is
                // taken in stored order, so it is expected to be sorted by start pass.
                DatiPeriodicitaTreno prev = null;
                for (DatiPeriodicitaTreno next : periodicities) {
                    if (prev != null) {
                        this.addTrainBitmask(idTreno, path, prev, next);
                    }

                    prev = next;
                }

                if (prev != null) {
                    this.addTrainBitmask(idTreno, path, prev, null);
                }
            }
        } else {
            // An inactive train gets one mask from pass 1 to its last pass with an all-false day
            // array, since a new boolean array holds only false; it is added to no day set.
            set_tmp.add(new MascheraPeriodicita(1, path.getLast().passaggio,
                    new boolean[store.scenarioHolder.scenario.durata]));
        }
    }

    /**
     * Adds the masks of a single periodicity segment of the given train, split at day changes,
     * and registers the train on the days it runs.
     *
     * @param idTreno the train being indexed
     * @param path    the ordered list of station passes for the train
     * @param prev    the periodicity of the segment
     * @param next    the following periodicity, or {@code null} if the segment runs to the end
     */
    private void addTrainBitmask(TrenoRiferimento idTreno, LinkedList<DatiPercorsoLocalita> path,
            DatiPeriodicitaTreno prev, DatiPeriodicitaTreno next) {
        // Fewer than two passes give no segment to mask.
        if (path.size() < 2) {
            return;
        }

        // times are in seconds; 86400 seconds make a day
        int d1 = path.get(prev.daPassaggio - 1).oraPartenza.intValue() / 86400;
        // d1 is the day of departure from the segment's first pass and d2 the day of arrival at
        // the next segment's start, or at the final pass for the last segment. Times past 86400
        // fall on later days; for example a departure at 90000 gives d1 = 1.
        int d2 = next == null ? path.getLast().oraArrivo.intValue() / 86400
                : path.get(next.daPassaggio - 1).oraArrivo.intValue() / 86400;
        HashSet<MascheraPeriodicita> set = store.trainPeriodicityMasks.get(idTreno);
        // A segment within one day becomes one mask. The service-based constructor gets the day
        // shift d1 directly, while explicit occurrences are shifted with
        // PeriodicityCalculator.shiftDays.
        if (d1 == d2) {
            int a = prev.daPassaggio;
            int b = next == null ? path.getLast().passaggio : next.daPassaggio;
            if (prev.occorrenze == null) {
                set.add(new MascheraPeriodicita(a, b, store.serviceperiodicities.get(prev.idServizio), d1));
            } else {
                boolean[] ss = PeriodicityCalculator.shiftDays(prev.occorrenze, d1);
                set.add(new MascheraPeriodicita(a, b, ss));
            }
        } else {
            // A segment crossing midnight is cut into one mask per day. Split points hold
            // zero-based indexes: the segment start, each pass where the day grows, and the end
            // pass. Example: passes 1 to 4 departing at 80000, 85000 and 88000 and arriving at
            // 90000 give d1 = 0, split points 0, 2, 4, and masks for passes 1-2 on day 0 and 3-4
            // on day 1.
            LinkedList<Integer> splitPoints = new LinkedList<>();
            int a = next == null ? path.getLast().passaggio : next.daPassaggio;
            int currentDay = d1;
            splitPoints.addLast(prev.daPassaggio - 1);

            for (int k = prev.daPassaggio - 1; k < a; ++k) {
                DatiPercorsoLocalita dpl = path.get(k);
                // The departure time is used when present, else the arrival time, so a final stop
                // with no departure still counts.
                int hms = dpl.oraPartenza != null ? dpl.oraPartenza : dpl.oraArrivo;

                if (hms / 86400 > currentDay) {
                    currentDay = hms / 86400;
                    splitPoints.addLast(dpl.passaggio - 1);
                }
            }

            // The end pass is added unless it is already a split point, so no empty piece appears
            // at the end.
            int endPass = next == null ? path.getLast().passaggio : next.daPassaggio;
            if (!splitPoints.contains(endPass)) {
                splitPoints.addLast(endPass);
            }

            int daPass = -1;
            int daTime = d1;

            // Each consecutive pair of split points makes one mask from the pass after the first
            // point to the second, with the day counter rising by one per piece.
            for (Integer splitPoint : splitPoints) {
                int aPass = splitPoint;
                if (daPass >= 0) {
                    MascheraPeriodicita mp;
                    if (prev.occorrenze == null) {
                        mp = new MascheraPeriodicita(daPass + 1, aPass, store.serviceperiodicities.get(prev.idServizio),
                                daTime);
                    } else {
                        boolean[] ss = PeriodicityCalculator.shiftDays(prev.occorrenze, daTime);
                        mp = new MascheraPeriodicita(daPass + 1, aPass, ss);
                    }

                    daTime++;
                    set.add(mp);
                }

                daPass = aPass;
            }
        }

        // The train is registered on the days of its run for every service day. Example: service
        // day 3 with d1 = 0 and d2 = 1 adds the train to days 3 and 4. Days not keyed in the index
        // are skipped.
        boolean[] serviceBitmask = prev.occorrenze == null
                ? store.serviceperiodicities.get(prev.idServizio).getBitmask()
                : prev.occorrenze;

        for (int i5 = 0; i5 < store.scenarioHolder.scenario.durata; ++i5) {
            if (serviceBitmask[i5]) {
                for (int i6 = i5 + d1; i6 <= i5 + d2; ++i6) {
                    if (trainsByDay.containsKey(i6)) {
                        trainsByDay.get(i6).add(idTreno);
                    }
                }
            }
        }
    }

    /**
     * Builds the periodicity masks for all trains belonging to the given family based on the
     * family route and its periodicities.
     *
     * @param idFamiglia the family being indexed
     * @param percorso   the route of the family
     */
    private void buildFamilyTimeSlots(Integer idFamiglia, LinkedList<DatiFamigliaPercorsoLocalita> percorso) {
        // All three lookups are read before any check, and trainsByFamily must hold a set for the
        // family. Each family train's old masks are removed here, before any segment is built.
        LinkedList<DatiPeriodicitaFamiglia> periodicities = store.familyPeriodicities.get(idFamiglia);
        DatiFamigliaTreni famiglia = store.trainFamilies.get(idFamiglia);
        HashSet<TrenoRiferimento> trenos = store.trainsByFamily.get(idFamiglia);
        HashMap<TrenoRiferimento, DatiTrenoFamiglia> trenoMap = new HashMap<>();

        for (TrenoRiferimento idTreno : trenos) {
            trenoMap.put(idTreno, (DatiTrenoFamiglia) store.trains.get(idTreno));
            store.trainPeriodicityMasks.remove(idTreno);
        }

        // With no route or no periodicities, the family's trains keep no masks and are put on no
        // day.
        if (percorso != null && !percorso.isEmpty()) {
            if (periodicities != null && !periodicities.isEmpty()) {
                DatiPeriodicitaFamiglia prevPF = null;

                // Segments pair each periodicity with the next, as for single trains; the last one
                // is handled after the loop.
                for (DatiPeriodicitaFamiglia qPF : periodicities) {
                    if (prevPF != null) {
                        for (Map.Entry<TrenoRiferimento, DatiTrenoFamiglia> entry : trenoMap.entrySet()) {
                            TrenoRiferimento idTreno = entry.getKey();
                            DatiTrenoFamiglia dtf = entry.getValue();
                            int startDay;
                            int endDay;
                            // A forward run starts offset seconds after the route's own times,
                            // offset being partenzaPrimoTreno plus run number times cadenza.
                            // Example: start 21600, cadenza 3600 and run 2 give offset 28800; a
                            // route ending at 64800 then arrives at 93600, so endDay is 1.
                            if (dtf.progressivaTrenoFamiglia != null) {
                                int offset = famiglia.partenzaPrimoTreno
                                        + dtf.progressivaTrenoFamiglia.intValue() * famiglia.cadenza;
                                startDay = (percorso.get(prevPF.daPassaggio - 1).oraPartenza.intValue() + offset) / 86400;
                                endDay = (percorso.getLast().oraArrivo.intValue() + offset) / 86400;
                            } else {
                                int total = percorso.getLast().oraArrivo;
                                int offset = famiglia.partenzaPrimoTrenoSimmetrico
                                        + dtf.progressivaTrenoFamigliaSimmetrico.intValue() * famiglia.cadenza;
                                // A one-pass route has no span, so both days come from the offset
                                // alone.
                                if (percorso.size() > 1) {
                                    endDay = (total - percorso.get(prevPF.daPassaggio - 1).oraPartenza.intValue() + offset)
                                            / 86400;
                                    startDay = (total - percorso.getLast().oraArrivo.intValue() + offset) / 86400;
                                } else {
                                    startDay = offset / 86400;
                                    endDay = startDay;
                                }
                            }

                            this.addFamilyBitmask(idTreno, startDay, endDay, prevPF, qPF);
                        }
                    }

                    prevPF = qPF;
                }

                // The last segment runs to the end of the route, so it gets no following
                // periodicity.
                if (prevPF != null) {
                    for (Map.Entry<TrenoRiferimento, DatiTrenoFamiglia> entry : trenoMap.entrySet()) {
                        TrenoRiferimento idTreno = entry.getKey();
                        DatiTrenoFamiglia dtf = entry.getValue();
                        int startDay;
                        int endDay;
                        if (dtf.progressivaTrenoFamiglia != null) {
                            int offset = famiglia.partenzaPrimoTreno
                                    + dtf.progressivaTrenoFamiglia.intValue() * famiglia.cadenza;
                            if (percorso.size() > 1) {
                                startDay = (percorso.get(prevPF.daPassaggio - 1).oraPartenza.intValue() + offset) / 86400;
                                endDay = (percorso.getLast().oraArrivo.intValue() + offset) / 86400;
                            } else {
                                startDay = offset / 86400;
                                endDay = startDay;
                            }
                        } else {
                            // total stays 0 for a one-pass route; startDay uses the offset
                            // directly because the final arrival maps to total - total + offset.
                            int total = 0;
                            if (percorso.size() > 1) {
                                total = percorso.getLast().oraArrivo;
                            }

                            int offset = famiglia.partenzaPrimoTrenoSimmetrico
                                    + dtf.progressivaTrenoFamigliaSimmetrico.intValue() * famiglia.cadenza;
                            endDay = (total - percorso.get(prevPF.daPassaggio - 1).oraPartenza.intValue() + offset) / 86400;
                            startDay = offset / 86400;
                        }

                        this.addFamilyBitmask(idTreno, startDay, endDay, prevPF, null);
                    }
                }
            }
        }
    }

    /**
     * Registers a family train on the days of a periodicity segment and rebuilds its masks,
     * split at day changes.
     *
     * @param idTrenoRiferimento the train being indexed
     * @param daTimeSlot         the start calendar-day index for this segment
     * @param aTimeSlot          the end calendar-day index for this segment
     * @param from               the family periodicity of the segment
     * @param to                 the following family periodicity, or {@code null} for the last segment
     */
    private void addFamilyBitmask(TrenoRiferimento idTrenoRiferimento, int daTimeSlot, int aTimeSlot,
            DatiPeriodicitaFamiglia from, DatiPeriodicitaFamiglia to) {
        // A periodicity whose service is not in serviceperiodicities adds no days and no masks for
        // this segment.
        if (!store.serviceperiodicities.containsKey(from.idServizio)) {
            return;
        }

        Service periodicita = store.serviceperiodicities.get(from.idServizio);

        // Day registration mirrors the single-train version: each service day i puts the train on
        // days i + daTimeSlot through i + aTimeSlot, where those days are keyed.
        for (int i = 0; i < store.scenarioHolder.scenario.durata; ++i) {
            if (periodicita.getBitmask()[i]) {
                for (int i2 = i + daTimeSlot; i2 <= i + aTimeSlot; ++i2) {
                    if (trainsByDay.containsKey(i2)) {
                        trainsByDay.get(i2).add(idTrenoRiferimento);
                    }
                }
            }
        }

        // The train's masks are cleared once by buildFamilyTimeSlots, so each segment adds its
        // masks to those of the earlier segments. The day registration above is kept.
        HashSet<MascheraPeriodicita> set_tmp = store.trainPeriodicityMasks.get(idTrenoRiferimento);
        if (set_tmp == null) {
            set_tmp = new HashSet<>();
            store.trainPeriodicityMasks.put(idTrenoRiferimento, set_tmp);
        }

        // Masks are cut along the train's own pass list; fewer than two passes give none.
        LinkedList<DatiPercorsoLocalita> r = store.trains.get(idTrenoRiferimento).getPercorsoTreno();
        if (r != null && r.size() >= 2) {
            // A segment within one day gives one mask from the periodicity's start pass to the
            // next one's start, or to the last pass.
            if (daTimeSlot == aTimeSlot) {
                int daPassaggioF = from.daPassaggio;
                int aPassaggioF = to == null ? r.getLast().passaggio : to.daPassaggio;
                set_tmp.add(new MascheraPeriodicita(daPassaggioF, aPassaggioF, periodicita, daTimeSlot));
            } else {
                // Unlike the single-train version, split points here are one-based pass numbers
                // and neighbouring masks share their boundary pass. Example: start pass 1, a day
                // change at pass 3 and end pass 4 give split points 1, 3, 4 and masks 1-3 on the
                // first day and 3-4 on the next.
                LinkedList<Integer> splitPoints = new LinkedList<>();
                int a = to == null ? r.getLast().passaggio : to.daPassaggio;
                int currentDay = daTimeSlot;
                splitPoints.addLast(from.daPassaggio);

                for (int k = from.daPassaggio - 1; k < a; ++k) {
                    DatiPercorsoLocalita dpl = r.get(k);
                    int hms = dpl.oraPartenza != null ? dpl.oraPartenza : dpl.oraArrivo;

                    if (hms / 86400 > currentDay) {
                        currentDay = hms / 86400;
                        splitPoints.addLast(dpl.passaggio);
                    }
                }

                splitPoints.addLast(to == null ? r.getLast().passaggio : to.daPassaggio);
                int daPass = -1;
                int daTime = daTimeSlot;

                for (Integer splitPoint : splitPoints) {
                    int aPass = splitPoint;
                    // The first split point only sets the start, since daPass is still -1.
                    if (daPass > 0) {
                        MascheraPeriodicita mp = new MascheraPeriodicita(daPass, aPass, periodicita, daTime);
                        daTime++;
                        set_tmp.add(mp);
                    }

                    daPass = aPass;
                }
            }
        }
    }

    /**
     * Updates the train-number index (name-to-train map) for the given train or family,
     * or rebuilds it when both parameters are {@code null}.
     *
     * @param idTreno    the train to update, or {@code null}
     * @param idFamiglia the family to update, or {@code null}
     * @throws ErroreTrenoNonValido when duplicate train numbers are detected
     * @throws IllegalArgumentException if both {@code idTreno} and {@code idFamiglia} are non-null
     */
    public void updateTrainNumbers(TrenoRiferimento idTreno, Integer idFamiglia) throws ErroreTrenoNonValido {
        if (idTreno != null && idFamiglia != null) {
            throw new IllegalArgumentException("idTreno!=null && idFamiglia!=null");
        }

        // Full rebuild: each single train registers every number in its cambiNumero list, and each
        // family train its composed number from the train editor. A number already held by another
        // train is marked by appending ###duplicate###, the owning train or family is flagged as
        // edited, and the rebuild restarts from scratch after each renamed number.
        if (idTreno == null && idFamiglia == null) {
            store.trainsByName.clear();

            for (Map.Entry<TrenoRiferimento, DatiTreno> entry : store.trains.entrySet()) {
                if (entry.getValue() instanceof DatiTrenoSingolo) {
                    for (DatiCambioNumero current : ((DatiTrenoSingolo) entry.getValue()).cambiNumero) {
                        // A number is accepted when free or already mapped to the same train, so
                        // repeating one number across a train's own changes is allowed.
                        if (current.numero != null && (store.trainsByName.get(current.numero) == null
                                || store.trainsByName.get(current.numero).equals(entry.getKey()))) {
                            store.trainsByName.put(current.numero, entry.getKey());
                            continue;
                        }

                        // mark the duplicate number and rebuild the index
                        current.numero = current.numero + "###duplicate###";
                        store.editedTrains.add(entry.getKey());
                        this.updateTrainNumbers(null, null);
                        return;
                    }
                    continue;
                }

                DatiTrenoFamiglia ts = (DatiTrenoFamiglia) entry.getValue();
                String iDComposto = store.trainEditor.getNumeroTreno(entry.getKey());
                if (iDComposto != null && (store.trainsByName.get(iDComposto) == null
                        || store.trainsByName.get(iDComposto).equals(entry.getKey()))) {
                    store.trainsByName.put(iDComposto, entry.getKey());
                    continue;
                }

                ts.numeroTreno = iDComposto + "###duplicate###";
                store.editedServiceIds.add(ts.idFamiglia);
                this.updateTrainNumbers(null, null);
                return;
            }
        } else {
            // Single-train update: names mapping to the train are removed, then its numbers
            // re-added. A clash throws ErroreTrenoNonValido, leaving the numbers added before it
            // in the index. Only single trains get numbers re-added here.
            if (idTreno != null) {
                Iterator<Map.Entry<String, TrenoRiferimento>> iterator = store.trainsByName.entrySet().iterator();

                while (iterator.hasNext()) {
                    if (iterator.next().getValue().equals(idTreno)) {
                        iterator.remove();
                    }
                }

                DatiTreno treno = store.trains.get(idTreno);
                if (treno instanceof DatiTrenoSingolo) {
                    for (DatiCambioNumero current : ((DatiTrenoSingolo) treno).cambiNumero) {
                        if (current.numero != null && (store.trainsByName.get(current.numero) == null
                                || store.trainsByName.get(current.numero).equals(idTreno))) {
                            store.trainsByName.put(current.numero, idTreno);
                            continue;
                        }

                        throw new ErroreTrenoNonValido("Un treno ha lo stesso numero di un altro treno");
                    }
                }
            }

            // Family update: every name whose reference carries this family id is removed;
            // Objects.equals compares the boxed ids, so a null family id in a reference never
            // matches.
            if (idFamiglia != null) {
                Iterator<Map.Entry<String, TrenoRiferimento>> iterator = store.trainsByName.entrySet().iterator();

                while (iterator.hasNext()) {
                    if (Objects.equals(iterator.next().getValue().getIDFamiglia(), idFamiglia)) {
                        iterator.remove();
                    }
                }

                // Names are re-added only while the family still exists; the family's train set is
                // rebuilt from the train map when missing, and references whose train is gone are
                // skipped. A clash throws ErroreTrenoNonValido.
                if (store.trainFamilies.containsKey(idFamiglia)) {
                    HashSet<TrenoRiferimento> fam = store.trainsByFamily.get(idFamiglia);
                    if (fam == null) {
                        fam = new HashSet<>();
                        store.trainsByFamily.put(idFamiglia, fam);

                        for (Map.Entry<TrenoRiferimento, DatiTreno> entry : store.trains.entrySet()) {
                            if (entry.getValue() instanceof DatiTrenoFamiglia
                                    && ((DatiTrenoFamiglia) entry.getValue()).idFamiglia == idFamiglia.intValue()) {
                                fam.add(entry.getKey());
                            }
                        }
                    }

                    for (TrenoRiferimento ref : fam) {
                        DatiTrenoFamiglia ts = (DatiTrenoFamiglia) store.trains.get(ref);
                        if (ts != null) {
                            String iDComposto = store.trainEditor.getNumeroTreno(ref);
                            if (iDComposto != null && (store.trainsByName.get(iDComposto) == null
                                    || store.trainsByName.get(iDComposto).equals(ref))) {
                                store.trainsByName.put(iDComposto, ref);
                                continue;
                            }

                            throw new ErroreTrenoNonValido("Un treno di questa famiglia ha lo stesso numero di un altro treno");
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the family-description index for the given family or all families.
     *
     * @param idFamiglia the family to update, or {@code null} to rebuild for all families
     */
    public void updateFamilyDescriptions(Integer idFamiglia) {
        // Full rebuild: each family needs a non-null description not already held by another
        // family. Because && binds tighter than ||, the check reads: description is null, or it is
        // mapped to a different family id. Either case prints a message and ends the process
        // through System.exit.
        if (idFamiglia == null) {
            store.idsByName.clear();

            for (DatiFamigliaTreni famiglia : store.trainFamilies.values()) {
                if (famiglia.descrizione == null || store.idsByName.get(famiglia.descrizione) != null
                        && store.idsByName.get(famiglia.descrizione).intValue() != famiglia.idFamiglia) {
                    System.out.println("Errore irreversibile: famiglia senza descrizione");
                    System.exit(0);
                }

                store.idsByName.put(famiglia.descrizione, famiglia.idFamiglia);
            }
        } else {
            // Single update: every entry pointing to this family is removed first, so a renamed
            // family does not keep its old description.
            Iterator iterator = store.idsByName.entrySet().iterator();

            while (iterator.hasNext()) {
                if (((Integer) ((Map.Entry) iterator.next()).getValue()).intValue() == idFamiglia.intValue()) {
                    iterator.remove();
                }
            }

            // A deleted family is left out; an existing one goes through the same check as the
            // full rebuild.
            DatiFamigliaTreni famiglia = store.trainFamilies.get(idFamiglia);
            if (famiglia != null) {
                if (famiglia.descrizione == null || store.idsByName.get(famiglia.descrizione) != null
                        && store.idsByName.get(famiglia.descrizione).intValue() != famiglia.idFamiglia) {
                    System.out.println("Errore irreversibile: famiglia senza descrizione");
                    System.exit(0);
                }

                store.idsByName.put(famiglia.descrizione, idFamiglia);
            }
        }
    }

    /**
     * Updates the arc-to-families index for the given family or all families.
     * Each family is registered on both the arc and its inverse arc.
     *
     * @param idFamiglia the family to update, or {@code null} to rebuild for all families
     */
    public void updateArcFamilies(Integer idFamiglia) {
        // Full rebuild from every family route. Each route entry with arc data registers its
        // family on both the arc and its inverse arc, so a lookup from either direction finds it.
        if (idFamiglia == null) {
            store.familyIdsByArc.clear();

            for (LinkedList<DatiFamigliaPercorsoLocalita> metroLinea1 : store.familyRoutes.values()) {
                for (DatiFamigliaPercorsoLocalita percorso : metroLinea1) {
                    if (percorso.datiFamigliaPercorsoArco != null) {
                        HashSet<Integer> pss = store.familyIdsByArc.get(percorso.datiFamigliaPercorsoArco.idArco);
                        if (pss == null) {
                            pss = new HashSet<>();
                            store.familyIdsByArc.put(percorso.datiFamigliaPercorsoArco.idArco, pss);
                        }

                        pss.add(percorso.idFamiglia);
                        HashSet<Integer> inverse = store.familyIdsByArc.get(percorso.datiFamigliaPercorsoArco.idArcoInverso);
                        if (inverse == null) {
                            inverse = new HashSet<>();
                            store.familyIdsByArc.put(percorso.datiFamigliaPercorsoArco.idArcoInverso, inverse);
                        }

                        inverse.add(percorso.idFamiglia);
                    }
                }
            }
        } else {
            // Single update: the family is removed from every arc set and sets left empty are
            // dropped, then its current route is registered again. A family with no route ends up
            // on no arc.
            Iterator<Map.Entry<Integer, HashSet<Integer>>> iterator = store.familyIdsByArc.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Integer, HashSet<Integer>> entry = iterator.next();
                entry.getValue().remove(idFamiglia);
                if (entry.getValue().isEmpty()) {
                    iterator.remove();
                }
            }

            LinkedList<DatiFamigliaPercorsoLocalita> metroLinea = store.familyRoutes.get(idFamiglia);
            if (metroLinea != null) {
                for (DatiFamigliaPercorsoLocalita percorso : metroLinea) {
                    if (percorso.datiFamigliaPercorsoArco != null) {
                        HashSet<Integer> pss = store.familyIdsByArc.get(percorso.datiFamigliaPercorsoArco.idArco);
                        if (pss == null) {
                            pss = new HashSet<>();
                            store.familyIdsByArc.put(percorso.datiFamigliaPercorsoArco.idArco, pss);
                        }

                        pss.add(percorso.idFamiglia);
                        HashSet<Integer> inverse = store.familyIdsByArc.get(percorso.datiFamigliaPercorsoArco.idArcoInverso);
                        if (inverse == null) {
                            inverse = new HashSet<>();
                            store.familyIdsByArc.put(percorso.datiFamigliaPercorsoArco.idArcoInverso, inverse);
                        }

                        inverse.add(percorso.idFamiglia);
                    }
                }
            }
        }
    }

    /**
     * Returns a human-readable description of the given turnaround for log messages.
     *
     * @param corrispondente the turnaround to describe
     * @return a single-line descriptive string
     */
    private String describeConnection(DatiTrenoCorrispondente corrispondente) {
        // Looks up the station description and each train's number for the message; arriving and
        // departing trains are listed separately.
        return "(id = " + corrispondente.getIDCorrispondenza() + ", station "
                + store.getStationEditor().getLocalita().get(Integer.valueOf(corrispondente.idLocalita)).getDescrizioneDefault()
                + ", IN trains = [" + String.join(", ", corrispondente.idTreniInArrivo.stream()
                        .map(t -> store.getTrainEditor().getNumeroTreno(t.getIDTreno())).collect(Collectors.toList()))
                + "], OUT trains = [" + String.join(", ", corrispondente.idTreniInPartenza.stream()
                        .map(t -> store.getTrainEditor().getNumeroTreno(t.getIDTreno())).collect(Collectors.toList()))
                + "])";
    }

    /**
     * Rebuilds the turnaround indexes, validating all turnarounds and removing those
     * with missing or inconsistent train references.
     */
    public void removeBrokenTurnarounds() {
        // Both turnaround indexes are replaced by new empty maps and refilled by
        // validateTurnaround as each turnaround is checked.
        store.correspondingIds = new HashMap<>();
        store.correspondenceIdsByLocality = new HashMap<>();
        HashSet<Integer> turnarounds_to_remove = new HashSet<>();

        // All turnarounds are validated before any is removed, because removal changes
        // correspondingTrains, whose values are being iterated.
        for (DatiTrenoCorrispondente corrispondente : store.correspondingTrains.values()) {
            turnarounds_to_remove.addAll(this.validateTurnaround(corrispondente));
        }

        // Broken turnarounds leave both correspondingTrains and shuntings and are listed in
        // deletedCorrespondenceIds.
        if (!turnarounds_to_remove.isEmpty()) {
            for (Integer id : turnarounds_to_remove) {
                store.correspondingTrains.remove(id);
                store.shuntings.remove(id);
            }

            store.deletedCorrespondenceIds.addAll(turnarounds_to_remove);
            System.err.println("Deleted turnarounds: " + turnarounds_to_remove.toString());
        }
    }

    /**
     * Removes the turnaround with the given ID from the indexes, re-validates it and,
     * if it is broken, deletes it from the turnaround collections.
     *
     * @param idCorrispondenza the ID of the turnaround
     */
    public void removeTurnaround(int idCorrispondenza) {
        // The id is stripped from every train set and every station set before re-validation,
        // which adds it back to both indexes if it still holds.
        for (HashSet<Integer> set : store.correspondingIds.values()) {
            Iterator<Integer> iterator_inner = set.iterator();

            while (iterator_inner.hasNext()) {
                if (iterator_inner.next().intValue() == idCorrispondenza) {
                    iterator_inner.remove();
                }
            }
        }

        for (HashSet<Integer> set : store.correspondenceIdsByLocality.values()) {
            Iterator<Integer> iterator_inner = set.iterator();

            while (iterator_inner.hasNext()) {
                if (iterator_inner.next().intValue() == idCorrispondenza) {
                    iterator_inner.remove();
                }
            }
        }

        // An unknown id ends after the index cleanup.
        DatiTrenoCorrispondente corrispondente = store.correspondingTrains.get(idCorrispondenza);
        if (corrispondente == null) {
            return;
        }

        // Broken means validateTurnaround returned a non-empty set, which can only contain this
        // turnaround's own id.
        boolean broken = !this.validateTurnaround(corrispondente).isEmpty();
        if (broken) {
            // Removes the id from each involved train's set; these lookups expect every involved
            // train to have a set in correspondingIds.
            for (TrenoPassaggioCorrispondenza tpc : corrispondente.idTreniInArrivo) {
                store.correspondingIds.get(tpc.getIDTreno()).remove(idCorrispondenza);
            }

            for (TrenoPassaggioCorrispondenza tpc : corrispondente.idTreniInPartenza) {
                store.correspondingIds.get(tpc.getIDTreno()).remove(idCorrispondenza);
            }

            store.correspondingTrains.remove(Integer.valueOf(idCorrispondenza));
            store.shuntings.remove(Integer.valueOf(idCorrispondenza));
            if (store.correspondenceIdsByLocality.containsKey(corrispondente.idLocalita)) {
                store.correspondenceIdsByLocality.get(corrispondente.idLocalita).remove(idCorrispondenza);
            }

            // A turnaround for which isNuovo holds is taken out of deletedCorrespondenceIds; any
            // other is added to it.
            if (corrispondente.isNuovo()) {
                store.deletedCorrespondenceIds.remove(idCorrispondenza);
            } else {
                store.deletedCorrespondenceIds.add(idCorrispondenza);
            }
        }
    }

    /**
     * Validates a turnaround by checking train and station references, updating the correspondence
     * indexes, and calculating the operational bitmask.
     *
     * @param corrispondente the turnaround to validate
     * @return set of turnaround IDs that are broken and should be deleted
     */
    private HashSet<Integer> validateTurnaround(DatiTrenoCorrispondente corrispondente) {
        // Collects, over all arriving and departing passages, the stations reached, the first
        // platform found, and the platforms of passages for which needsPlatform holds. The
        // returned set holds this turnaround's own id when any check fails, or is empty.
        HashSet<Integer> turnarounds_to_remove = new HashSet<>();
        Integer idBinario = null;
        HashSet<Integer> binari = new HashSet<>();
        HashSet<Integer> stazioni = new HashSet<>();

        // Each arriving passage needs an existing train and a stop at the referenced pass; a
        // failure marks the turnaround, but the remaining passages are still checked.
        for (TrenoPassaggioCorrispondenza tpc : corrispondente.idTreniInArrivo) {
            if (store.trains.containsKey(tpc.getIDTreno())) {
                DatiPercorsoLocalita dpl = store.getTrainQuery().getStopByPosition(tpc.getIDTreno(), tpc.getPassaggio());
                if (dpl == null) {
                    System.out.println("Connection " + this.describeConnection(corrispondente) + " has wrong pass "
                            + tpc.getPassaggio() + " reference for incoming train "
                            + store.getTrainEditor().getNumeroTreno(tpc.getIDTreno()));
                    turnarounds_to_remove.add(corrispondente.getIDCorrispondenza());
                    continue;
                }

                stazioni.add(dpl.idLocalita);
                Integer binario = store.getTrainEditor().getPlatformForPassage(dpl.idTreno, dpl.passaggio);
                if (binario != null) {
                    if (idBinario == null) {
                        idBinario = binario;
                    }

                    if (store.getTrainEditor().needsPlatform(dpl.idTreno, dpl.passaggio)) {
                        binari.add(binario);
                    }
                }
                continue;
            }

            System.out.println("Removing connection " + this.describeConnection(corrispondente) + " due to train id not found");
            turnarounds_to_remove.add(corrispondente.getIDCorrispondenza());
        }

        // Departing passages go through the same checks.
        for (TrenoPassaggioCorrispondenza tpc : corrispondente.idTreniInPartenza) {
            if (store.trains.containsKey(tpc.getIDTreno())) {
                DatiPercorsoLocalita dpl = store.getTrainQuery().getStopByPosition(tpc.getIDTreno(), tpc.getPassaggio());
                if (dpl == null) {
                    System.out.println("Connection " + this.describeConnection(corrispondente) + " has wrong pass "
                            + tpc.getPassaggio() + " reference for outgoing train #"
                            + store.getTrainEditor().getNumeroTreno(tpc.getIDTreno()));
                    turnarounds_to_remove.add(corrispondente.getIDCorrispondenza());
                    continue;
                }

                stazioni.add(dpl.idLocalita);
                Integer binario = store.getTrainEditor().getPlatformForPassage(dpl.idTreno, dpl.passaggio);
                if (binario != null) {
                    if (idBinario == null) {
                        idBinario = binario;
                    }

                    if (store.getTrainEditor().needsPlatform(dpl.idTreno, dpl.passaggio)) {
                        binari.add(binario);
                    }
                }
                continue;
            }

            System.out.println("Removing connection " + this.describeConnection(corrispondente) + " due to train id not found");
            turnarounds_to_remove.add(corrispondente.getIDCorrispondenza());
        }

        // The turnaround holds when all passages share one station, a platform was found, and at
        // most one platform is required. Example: an arrival on platform 3 with no platform
        // requirement and a departure on platform 5 for which needsPlatform holds give a required
        // set of {5} and a first platform of 3, so 5 is chosen.
        if (binari.size() <= 1 && idBinario != null && stazioni.size() == 1) {
            // a non-fixed track wins over the first track found
            int binarioScelto;
            if (binari.size() > 0) {
                binarioScelto = binari.iterator().next();
            } else {
                binarioScelto = idBinario;
            }

            corrispondente.setIDBinario(binarioScelto);

            // The turnaround is entered under each of its trains and under its station before its
            // bitmask is computed.
            for (TrenoPassaggioCorrispondenza tpc : corrispondente.idTreniInArrivo) {
                HashSet<Integer> infoCorrispondenza = store.correspondingIds.get(tpc.getIDTreno());
                if (infoCorrispondenza == null) {
                    infoCorrispondenza = new HashSet<>();
                    store.correspondingIds.put(tpc.getIDTreno(), infoCorrispondenza);
                }

                infoCorrispondenza.add(corrispondente.getIDCorrispondenza());
            }

            for (TrenoPassaggioCorrispondenza tpc : corrispondente.idTreniInPartenza) {
                HashSet<Integer> infoCorrispondenza = store.correspondingIds.get(tpc.getIDTreno());
                if (infoCorrispondenza == null) {
                    infoCorrispondenza = new HashSet<>();
                    store.correspondingIds.put(tpc.getIDTreno(), infoCorrispondenza);
                }

                infoCorrispondenza.add(corrispondente.getIDCorrispondenza());
            }

            HashSet<Integer> infoCorrispondenza = store.correspondenceIdsByLocality.get(corrispondente.idLocalita);
            if (infoCorrispondenza == null) {
                infoCorrispondenza = new HashSet<>();
                store.correspondenceIdsByLocality.put(corrispondente.idLocalita, infoCorrispondenza);
            }

            infoCorrispondenza.add(corrispondente.getIDCorrispondenza());
            // computeTurnaroundBitmask returns true on failure.
            if (this.computeTurnaroundBitmask(corrispondente)) {
                System.out.println("Removing connection " + this.describeConnection(corrispondente)
                        + " due to error recalculating offset and bitmask");
                turnarounds_to_remove.add(corrispondente.getIDCorrispondenza());
            }
        } else {
            System.out.println("Removing connection " + this.describeConnection(corrispondente) + " due to "
                    + (binari.size() != 1 ? "track not found " : "") + (stazioni.size() != 1 ? "station not found " : ""));
            turnarounds_to_remove.add(corrispondente.getIDCorrispondenza());
        }

        return turnarounds_to_remove;
    }

    /**
     * Rebuilds the index mapping each rolling stock unit to the set of trains it
     * composes, by scanning all trains and their composition changes.
     */
    public void indexRollingStock() {
        // Rebuilt from scratch on each call. Each rolling-stock unit in any composition change of
        // a train maps to that train; units are map keys, so lookups depend on their equals and
        // hashCode.
        store.rollingStockTrains.clear();

        for (TrenoRiferimento trainReference : store.trains.keySet()) {
            Iterator compositionChanges = store.trains.get(trainReference).getComposizioneTreno(true).iterator();

            while (compositionChanges.hasNext()) {
                IDatiCambioComposizioneTreno compositionChange = (IDatiCambioComposizioneTreno) compositionChanges.next();

                for (IDatiRotabiliTreno treno : compositionChange.getRotabili()) {
                    IDatiRotabile rotabile = treno.getRotabile();
                    HashSet<TrenoRiferimento> trains = store.rollingStockTrains.get(rotabile);
                    if (trains == null) {
                        trains = new HashSet<>();
                        store.rollingStockTrains.put(rotabile, trains);
                    }

                    trains.add(trainReference);
                }
            }
        }
    }

    /**
     * Recalculates the operational bitmask of a turnaround from the masks of the involved
     * trains, and computes the day offset of each involved train.
     *
     * @param corrispondente the turnaround to update
     * @return {@code false} on success, {@code true} if the computation encountered an error
     */
    private boolean computeTurnaroundBitmask(DatiTrenoCorrispondente corrispondente) {
        // The base is picked among arriving passages. For each candidate, every passage's time is
        // taken on the candidate's day or, if earlier, on the next day by adding 86400, and the
        // passage holding the latest time is tracked. A candidate qualifies when that latest
        // passage is a departure, and the one with the shortest span wins. Example: arrivals at
        // 36000 and 37800 and a departure at 39600 give the 36000 arrival a span of 3600, while
        // the 37800 arrival sees the other arrival as latest at 122400 and is not eligible.
        TrenoPassaggioCorrispondenza base = null;
        int minLength = Integer.MAX_VALUE;

        // the base is the arrival followed most closely by a departure as the latest event
        for (TrenoPassaggioCorrispondenza tpc : corrispondente.idTreniInArrivo) {
            TrenoPassaggioCorrispondenza trenoBase = null;
            // Any passage without a time makes the whole computation fail.
            Integer instant_base = this.getPassTime(tpc, true);
            if (instant_base == null) {
                return true;
            }

            TreeSet<Integer> times_next = new TreeSet<>();

            for (TrenoPassaggioCorrispondenza other : corrispondente.idTreniInArrivo) {
                Integer instant = this.getPassTime(other, true);
                if (instant == null) {
                    return true;
                }

                if (instant.intValue() < instant_base.intValue()) {
                    instant = instant.intValue() + 86400;
                }

                times_next.add(instant);
                // trenoBase follows whichever passage reaches the current maximum; departures are
                // scanned after arrivals, so on equal times a departure wins.
                if (instant.intValue() == times_next.last().intValue()) {
                    trenoBase = other;
                }
            }

            for (TrenoPassaggioCorrispondenza other : corrispondente.idTreniInPartenza) {
                Integer instant = this.getPassTime(other, false);
                if (instant == null) {
                    return true;
                }

                if (instant.intValue() < instant_base.intValue()) {
                    instant = instant.intValue() + 86400;
                }

                times_next.add(instant);
                if (instant.intValue() == times_next.last().intValue()) {
                    trenoBase = other;
                }
            }

            if (corrispondente.idTreniInPartenza.contains(trenoBase)) {
                int len = times_next.last().intValue() - instant_base.intValue();
                if (len < minLength) {
                    minLength = len;
                    base = tpc;
                }
            }
        }

        // With a base, the mask starts all true and is narrowed by each mask of each involved
        // train whose pass range, from codice to inizio, contains the passage.
        if (base != null) {
            boolean[] mask = new boolean[store.scenarioHolder.scenario.durata];

            for (int i2 = 0; i2 < store.scenarioHolder.scenario.durata; ++i2) {
                mask[i2] = true;
            }

            int base_instant = this.getPassTime(base, true);

            for (TrenoPassaggioCorrispondenza tpcx : corrispondente.idTreniInArrivo) {
                for (MascheraPeriodicita mp : store.trainPeriodicityMasks.get(tpcx.getIDTreno())) {
                    if (tpcx.getPassaggio() >= mp.codice && tpcx.getPassaggio() <= mp.inizio) {
                        int instant = this.getPassTime(tpcx, true);
                        int val = 0;
                        // A passage earlier in the day than the base arrival happens on the next
                        // day, so its offsetGiornata is 1 and the turnaround on day i needs that
                        // train running on day i + 1; the last day then becomes false, having no
                        // following day. Example: base arrival 82800 and departure 1800 give
                        // offset 1.
                        if (instant < base_instant) {
                            val = 1;
                        }

                        tpcx.offsetGiornata = val;

                        for (int i3 = 0; i3 < store.scenarioHolder.scenario.durata; ++i3) {
                            if (i3 + val < store.scenarioHolder.scenario.durata) {
                                mask[i3] &= mp.getGiorni()[i3 + val];
                            } else {
                                mask[i3] = false;
                            }
                        }
                    }
                }
            }

            for (TrenoPassaggioCorrispondenza tpcx : corrispondente.idTreniInPartenza) {
                for (MascheraPeriodicita mp : store.trainPeriodicityMasks.get(tpcx.getIDTreno())) {
                    if (tpcx.getPassaggio() >= mp.codice && tpcx.getPassaggio() <= mp.inizio) {
                        int instant = this.getPassTime(tpcx, false);
                        int val = 0;
                        if (instant < base_instant) {
                            val = 1;
                        }

                        tpcx.offsetGiornata = val;

                        for (int i3 = 0; i3 < store.scenarioHolder.scenario.durata; ++i3) {
                            if (i3 + val < store.scenarioHolder.scenario.durata) {
                                mask[i3] &= mp.getGiorni()[i3 + val];
                            } else {
                                mask[i3] = false;
                            }
                        }
                    }
                }
            }

            corrispondente.bitmask = mask;
        } else {
            // Without a base, only a turnaround also present in shuntings gets the fallback; any
            // other is reported as failed.
            if (!store.shuntings.containsKey(corrispondente.getIDCorrispondenza())) {
                System.out.println("Giro contenente errori? Treno" + corrispondente.idTreniInArrivo + " "
                        + corrispondente.idTreniInPartenza);
                return true;
            }

            // In the fallback the masks are ORed, starting from all false, and every offset is
            // set to 0.
            boolean[] total_bitmask = new boolean[store.scenarioHolder.scenario.durata];

            for (int i2 = 0; i2 < store.scenarioHolder.scenario.durata; ++i2) {
                total_bitmask[i2] = false;
            }

            for (TrenoPassaggioCorrispondenza tpc : corrispondente.idTreniInArrivo) {
                for (MascheraPeriodicita mp : store.trainPeriodicityMasks.get(tpc.getIDTreno())) {
                    if (tpc.getPassaggio() >= mp.codice && tpc.getPassaggio() <= mp.inizio) {
                        for (int i3 = 0; i3 < store.scenarioHolder.scenario.durata; ++i3) {
                            total_bitmask[i3] |= mp.getGiorni()[i3];
                        }
                    }
                }

                tpc.offsetGiornata = 0;
            }

            for (TrenoPassaggioCorrispondenza tpc : corrispondente.idTreniInPartenza) {
                for (MascheraPeriodicita mp : store.trainPeriodicityMasks.get(tpc.getIDTreno())) {
                    if (tpc.getPassaggio() >= mp.codice && tpc.getPassaggio() <= mp.inizio) {
                        for (int i3 = 0; i3 < store.scenarioHolder.scenario.durata; ++i3) {
                            total_bitmask[i3] |= mp.getGiorni()[i3];
                        }
                    }
                }

                tpc.offsetGiornata = 0;
            }

            corrispondente.bitmask = total_bitmask;
        }

        return false;
    }

    /**
     * Returns the time of passage (arrival or departure) for a turnaround reference,
     * reduced modulo one day (seconds within the day).
     *
     * @param tpc     the train-passage-correspondence reference
     * @param arrival {@code true} for arrival time, {@code false} for departure time
     * @return the time in seconds modulo 86400, or {@code null} if it is not available
     */
    private Integer getPassTimeModDay(TrenoPassaggioCorrispondenza tpc, boolean arrival) {
        // Example: 90000 seconds, past midnight of the first day, gives 3600.
        Integer n1 = this.getPassTime(tpc, arrival);
        return n1 == null ? null : Integer.valueOf(n1.intValue() % 86400);
    }

    /**
     * Returns the arrival or departure time of a turnaround reference.
     *
     * @param tpc     the train-passage-correspondence reference
     * @param arrival {@code true} for arrival time, {@code false} for departure time
     * @return the time in seconds, or {@code null} if it is not available
     */
    private Integer getPassTime(TrenoPassaggioCorrispondenza tpc, boolean arrival) {
        // The pass number is one-based; a pass beyond the path, a missing path or a missing time
        // all give null.
        if (!store.trains.containsKey(tpc.getIDTreno())) {
            return null;
        }

        List<DatiPercorsoLocalita> datiPercorsoLocalita = store.trains.get(tpc.getIDTreno()).getPercorsoTreno();
        if (datiPercorsoLocalita != null && datiPercorsoLocalita.size() >= tpc.getPassaggio()) {
            DatiPercorsoLocalita dati = datiPercorsoLocalita.get(tpc.getPassaggio() - 1);
            if (dati == null) {
                return null;
            }

            if (arrival) {
                if (dati.oraArrivo == null) {
                    return null;
                }
                return dati.oraArrivo;
            }

            if (dati.oraPartenza == null) {
                return null;
            }
            return dati.oraPartenza;
        }

        return null;
    }

    /**
     * Builds the concrete passage list for a single family train by shifting the family route
     * by the train's start time (or mirroring it for symmetric trains) and applying any
     * stored custom track placements.
     *
     * @param idTreno            the train to generate the path for
     * @param famiglia           the family definition providing start times and cadence
     * @param percorsoRigenerato the route of the family
     * @param map                custom track placements for this train, or {@code null}
     * @return the ordered list of station passes, or {@code null} for a single train
     */
    public LinkedList<DatiPercorsoLocalita> generatePathFromFamily(TrenoRiferimento idTreno, DatiFamigliaTreni famiglia,
            LinkedList<DatiFamigliaPercorsoLocalita> percorsoRigenerato, Map<Integer, DatiPercorsoPiazzamento> map) {
        // Single trains have no family route to expand.
        if (idTreno.isTrenoSingolo()) {
            return null;
        }

        // A missing placement map is replaced by an empty local one; a supplied map is edited in
        // place, so custom placements removed below stay removed in the map the caller passed.
        if (map == null) {
            map = new HashMap<>();
        }

        LinkedList<DatiPercorsoLocalita> r = new LinkedList<>();
        if (percorsoRigenerato != null && !percorsoRigenerato.isEmpty()) {
            DatiTreno tf = store.trains.get(idTreno);
            // Forward run, built when the reference carries a forward run number and the train is
            // active. Every time is shifted by arr_base = run number times cadenza plus
            // partenzaPrimoTreno; for example run 3, cadenza 1800 and first departure 21600 give
            // 27000, so a route departure at 600 becomes 27600.
            if (idTreno.getProgressivaTrenoFamiglia() != null && tf.isAttivo()) {
                int arr_base = idTreno.getProgressivaTrenoFamiglia().intValue() * famiglia.cadenza
                        + famiglia.partenzaPrimoTreno;

                for (DatiFamigliaPercorsoLocalita dfpl : percorsoRigenerato) {
                    DatiPercorsoLocalita dpl = new DatiPercorsoLocalita();
                    dpl.idTreno = idTreno;
                    dpl.idLocalita = dfpl.idLocalita;
                    // Passes are renumbered from the train's first family pass: with
                    // daPassaggioFamiglia 3, family pass 3 becomes 1 and pass 2 becomes 0. Passes
                    // before the window get zero or less and are dropped by the positive-number
                    // check at the end.
                    if (dfpl.passaggio <= tf.getAPassaggioFamiglia().intValue()) {
                        dpl.passaggio = dfpl.passaggio - tf.getDaPassaggioFamiglia().intValue() + 1;
                    }

                    dpl.tempoDiSostaAddizionale = dfpl.tempoDiSostaAddizionale;
                    dpl.tempoDiSostaMinimo = dfpl.tempoDiSostaMinimo;
                    dpl.tempoDiSostaSupplementare = dfpl.tempoDiSostaSupplementare;
                    // The window's first and last passes become a departure and an arrival unless
                    // the family marks them as transits; inner passes keep the family's type.
                    if (dfpl.passaggio == tf.getDaPassaggioFamiglia().intValue()) {
                        if (dfpl.tipoPassaggio.isTransito()) {
                            dpl.tipoPassaggio = TipoPassaggio.TRANSITO;
                        } else {
                            dpl.tipoPassaggio = TipoPassaggio.PARTENZA;
                        }
                    } else if (dfpl.passaggio == tf.getAPassaggioFamiglia().intValue()) {
                        if (dfpl.tipoPassaggio.isTransito()) {
                            dpl.tipoPassaggio = TipoPassaggio.TRANSITO;
                        } else {
                            dpl.tipoPassaggio = TipoPassaggio.ARRIVO;
                        }
                    } else {
                        dpl.tipoPassaggio = dfpl.tipoPassaggio;
                    }

                    // Placement follows the family mode for the pass. Default and static modes
                    // discard any custom placement stored for the pass, flag the family as edited
                    // and selected, and log it. Custom placements are keyed by the family pass
                    // number, while the log prints the renumbered pass.
                    if (dfpl.isPiazzamentoDefault1()) {
                        dpl.idBinarioPiazzamento = null;
                        if (map.remove(Integer.valueOf(dfpl.passaggio)) != null) {
                            store.editedServiceIds.add(idTreno.getIDFamiglia());
                            store.selectedServiceIds.add(idTreno.getIDFamiglia());
                            System.out.println("Removed wrong custom track for train "
                                    + store.getTrainEditor().getNumeroTreno(idTreno) + " at pass " + dpl.passaggio);
                        }
                    }

                    if (dfpl.isPiazzamentoStatico1()) {
                        dpl.idBinarioPiazzamento = dfpl.getPiazzamento1();
                        if (map.remove(Integer.valueOf(dfpl.passaggio)) != null) {
                            store.editedServiceIds.add(idTreno.getIDFamiglia());
                            store.selectedServiceIds.add(idTreno.getIDFamiglia());
                            System.out.println("Removed wrong custom track for train "
                                    + store.getTrainEditor().getNumeroTreno(idTreno) + " at pass " + dpl.passaggio);
                        }
                    }

                    // In the isPiazzamentoDiverso1 mode a custom placement is used when the
                    // station has that track; otherwise it is discarded the same way and the pass
                    // gets no track. Without a custom placement the family's track applies.
                    if (dfpl.isPiazzamentoDiverso1()) {
                        DatiPercorsoPiazzamento dpp = map.get(dfpl.passaggio);
                        if (dpp == null) {
                            dpl.idBinarioPiazzamento = dfpl.getPiazzamento1();
                        } else {
                            Map binari = store.tracks.get(dpl.idLocalita);
                            if (binari != null && binari.containsKey(dpp.idBinario)) {
                                dpl.idBinarioPiazzamento = dpp.idBinario;
                            } else {
                                map.remove(Integer.valueOf(dfpl.passaggio));
                                store.editedServiceIds.add(idTreno.getIDFamiglia());
                                store.selectedServiceIds.add(idTreno.getIDFamiglia());
                                System.out.println("Removed wrong custom track for train "
                                        + store.getTrainEditor().getNumeroTreno(idTreno) + " at pass " + dpl.passaggio);
                                dpl.idBinarioPiazzamento = null;
                            }
                        }
                    }

                    // All four times are shifted by arr_base; a missing family time stays missing.
                    dpl.oraArrivo = dfpl.oraArrivo == null ? null : Integer.valueOf(dfpl.oraArrivo.intValue() + arr_base);
                    dpl.oraPartenza = dfpl.oraPartenza == null ? null : Integer.valueOf(dfpl.oraPartenza.intValue() + arr_base);
                    dpl.arrivoPubblicato = dfpl.arrivoPubblicato == null ? null
                            : Integer.valueOf(dfpl.arrivoPubblicato.intValue() + arr_base);
                    dpl.partenzaPubblicata = dfpl.partenzaPubblicata == null ? null
                            : Integer.valueOf(dfpl.partenzaPubblicata.intValue() + arr_base);
                    dpl.orarioInterpolato = dfpl.orarioInterpolato;
                    // Arc data is copied only for passes before the window's last pass. When the
                    // family's percentage flags are set and both times exist, the additional and
                    // supplementary times are rescaled with TravelTimeInterpolator.scaleFixedPoint
                    // using the minimum time and the arc length; otherwise they are copied
                    // unchanged.
                    if (dfpl.datiFamigliaPercorsoArco != null && dfpl.passaggio < tf.getAPassaggioFamiglia().intValue()) {
                        dpl.datiPercorsoArco = new DatiPercorsoArco();
                        dpl.datiPercorsoArco.idTreno = idTreno;
                        dpl.datiPercorsoArco.passaggio = dpl.passaggio;
                        if (famiglia.allungamentiPercentualiAdd
                                && dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale != null
                                && dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo != null) {
                            int lunghezza = (store.getStationEditor().getArchi()
                                    .get(dfpl.datiFamigliaPercorsoArco.idArco)).lunghezza;
                            dpl.datiPercorsoArco.tempoPercorrenzaAddizionale = TravelTimeInterpolator.scaleFixedPoint(
                                    dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale.intValue(),
                                    dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo.intValue(), lunghezza);
                        } else {
                            dpl.datiPercorsoArco.tempoPercorrenzaAddizionale = dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale;
                        }

                        dpl.datiPercorsoArco.tempoPercorrenzaMinimo = dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
                        if (famiglia.allungamentiPercentualiSupp
                                && dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare != null
                                && dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo != null) {
                            int lunghezza = (store.getStationEditor().getArchi()
                                    .get(dfpl.datiFamigliaPercorsoArco.idArco)).lunghezza;
                            dpl.datiPercorsoArco.tempoPercorrenzaSupplementare = TravelTimeInterpolator.scaleFixedPoint(
                                    dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare.intValue(),
                                    dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo.intValue(), lunghezza);
                        } else {
                            dpl.datiPercorsoArco.tempoPercorrenzaSupplementare = dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare;
                        }

                        dpl.datiPercorsoArco.tempoPercorrenzaUlteriore = dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore;
                        dpl.datiPercorsoArco.setVelocitaImpostazione(dfpl.datiFamigliaPercorsoArco.getVelocitaImpostazione());
                        dpl.datiPercorsoArco.setVelocitaMassima(dfpl.datiFamigliaPercorsoArco.getVelocitaMassima());
                        dpl.datiPercorsoArco.setServiceCode(dfpl.datiFamigliaPercorsoArco.getServiceCode());
                        dpl.datiPercorsoArco.idArco = dfpl.datiFamigliaPercorsoArco.idArco;
                    }

                    if (dpl.passaggio > 0) {
                        r.addLast(dpl);
                    }
                }
            }

            // Symmetric run: the family route is walked backwards and every time mirrored around
            // arr_base2, the route's last arrival, or 0 for a one-pass route.
            if (idTreno.getProgressivaTrenoFamigliaSimmetrico() != null && tf.isAttivo()) {
                int arr_base2 = 0;
                if (percorsoRigenerato.size() > 1) {
                    arr_base2 = percorsoRigenerato.getLast().oraArrivo;
                }

                int arr_basep = arr_base2;

                // Unboxing a null arrivoPubblicato into an int throws NullPointerException, which
                // the catch below relies on.
                try {
                    arr_basep = percorsoRigenerato.getLast().arrivoPubblicato;
                } catch (NullPointerException e1) {
                    // no published arrival: keep the actual arrival as base
                }

                int base_mul = idTreno.getProgressivaTrenoFamigliaSimmetrico();
                DatiPercorsoLocalita ndpl = null;
                Iterator<DatiFamigliaPercorsoLocalita> descending = percorsoRigenerato.descendingIterator();

                // the symmetric train runs the family route backwards
                while (descending.hasNext()) {
                    DatiFamigliaPercorsoLocalita dfpl = descending.next();
                    DatiPercorsoLocalita ndpl_tmp = new DatiPercorsoLocalita();
                    ndpl_tmp.idTreno = idTreno;
                    // Reverse numbering: with daPassaggioFamiglia 1 and aPassaggioFamiglia 5,
                    // family pass 5 becomes 1 and pass 1 becomes 5. With aPassaggioFamiglia 4,
                    // family pass 5 becomes 0 and is dropped by the positive-number check; passes
                    // before the window are not renumbered here.
                    if (dfpl.passaggio >= tf.getDaPassaggioFamiglia().intValue()) {
                        ndpl_tmp.passaggio = tf.getAPassaggioFamiglia().intValue() - dfpl.passaggio + 1;
                    }

                    ndpl_tmp.idLocalita = dfpl.idLocalita;
                    // The new first pass becomes a departure and the family's first window pass,
                    // now the last, an arrival, unless they are transits; other types are flipped
                    // with TipoPassaggio.inverti because the direction is reversed.
                    if (ndpl_tmp.passaggio == 1) {
                        if (dfpl.tipoPassaggio.isTransito()) {
                            ndpl_tmp.tipoPassaggio = TipoPassaggio.TRANSITO;
                        } else {
                            ndpl_tmp.tipoPassaggio = TipoPassaggio.PARTENZA;
                        }
                    } else if (dfpl.passaggio == tf.getDaPassaggioFamiglia().intValue()) {
                        if (dfpl.tipoPassaggio.isTransito()) {
                            ndpl_tmp.tipoPassaggio = TipoPassaggio.TRANSITO;
                        } else {
                            ndpl_tmp.tipoPassaggio = TipoPassaggio.ARRIVO;
                        }
                    } else {
                        ndpl_tmp.tipoPassaggio = TipoPassaggio.inverti(dfpl.tipoPassaggio);
                    }

                    // Arrival and departure swap roles in the reverse direction, and the asymmetry
                    // values are subtracted. Example: arr_base2 7200, forward arrival 3600,
                    // partenzaPrimoTrenoSimmetrico 50400, cadenza 3600, run 1 and no asymmetry
                    // give a departure at 57600.
                    if (dfpl.oraArrivo != null) {
                        ndpl_tmp.oraPartenza = arr_base2 - dfpl.oraArrivo.intValue() + famiglia.partenzaPrimoTrenoSimmetrico
                                + famiglia.cadenza * base_mul - dfpl.assimmetriaArrivo;
                    }

                    if (dfpl.oraPartenza != null) {
                        ndpl_tmp.oraArrivo = arr_base2 - dfpl.oraPartenza.intValue() + famiglia.partenzaPrimoTrenoSimmetrico
                                + famiglia.cadenza * base_mul - dfpl.assimmetriaPartenza;
                    }

                    // Published times mirror around arr_basep, the published last arrival when
                    // present, and take no asymmetry.
                    if (dfpl.arrivoPubblicato != null) {
                        ndpl_tmp.arrivoPubblicato = arr_basep - dfpl.arrivoPubblicato.intValue()
                                + famiglia.partenzaPrimoTrenoSimmetrico + famiglia.cadenza * base_mul;
                    }

                    if (dfpl.partenzaPubblicata != null) {
                        ndpl_tmp.partenzaPubblicata = arr_basep - dfpl.partenzaPubblicata.intValue()
                                + famiglia.partenzaPrimoTrenoSimmetrico + famiglia.cadenza * base_mul;
                    }

                    // Dwell times are kept only where the reversed pass is a stop.
                    if (ndpl_tmp.tipoPassaggio.isFermata()) {
                        ndpl_tmp.tempoDiSostaMinimo = dfpl.tempoDiSostaMinimo;
                        ndpl_tmp.tempoDiSostaAddizionale = dfpl.tempoDiSostaAddizionale;
                        ndpl_tmp.tempoDiSostaSupplementare = dfpl.tempoDiSostaSupplementare;
                    }

                    // the arc leading to this station belongs to the previously generated pass
                    if (dfpl.datiFamigliaPercorsoArco != null && ndpl != null) {
                        // The arc uses the inverse arc id and inverse service code, and the
                        // family's travel times are copied without the percentage rescaling
                        // applied to forward runs.
                        ndpl.datiPercorsoArco = new DatiPercorsoArco();
                        ndpl.datiPercorsoArco.idTreno = idTreno;
                        ndpl.datiPercorsoArco.passaggio = ndpl.passaggio;
                        ndpl.datiPercorsoArco.idArco = dfpl.datiFamigliaPercorsoArco.idArcoInverso;
                        ndpl.datiPercorsoArco.tempoPercorrenzaMinimo = dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo;
                        ndpl.datiPercorsoArco.tempoPercorrenzaAddizionale = dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale;
                        ndpl.datiPercorsoArco.tempoPercorrenzaSupplementare = dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare;
                        ndpl.datiPercorsoArco.tempoPercorrenzaUlteriore = dfpl.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore;
                        ndpl.datiPercorsoArco.setVelocitaImpostazione(dfpl.datiFamigliaPercorsoArco.getVelocitaImpostazione());
                        ndpl.datiPercorsoArco.setVelocitaMassima(dfpl.datiFamigliaPercorsoArco.getVelocitaMassima());
                        ndpl.datiPercorsoArco.setServiceCode(dfpl.datiFamigliaPercorsoArco.getServiceCodeInverso());
                    }

                    // Placement uses the second set of family modes and tracks, with the same
                    // discard rules as the forward run.
                    if (dfpl.isPiazzamentoDefault2()) {
                        ndpl_tmp.idBinarioPiazzamento = null;
                        if (map.remove(Integer.valueOf(dfpl.passaggio)) != null) {
                            store.editedServiceIds.add(idTreno.getIDFamiglia());
                            store.selectedServiceIds.add(idTreno.getIDFamiglia());
                            System.out.println("Removed wrong custom track for train "
                                    + store.getTrainEditor().getNumeroTreno(idTreno) + " at pass " + ndpl_tmp.passaggio);
                        }
                    }

                    if (dfpl.isPiazzamentoStatico2()) {
                        ndpl_tmp.idBinarioPiazzamento = dfpl.getPiazzamento2();
                        if (map.remove(Integer.valueOf(dfpl.passaggio)) != null) {
                            store.editedServiceIds.add(idTreno.getIDFamiglia());
                            store.selectedServiceIds.add(idTreno.getIDFamiglia());
                            System.out.println("Removed wrong custom track for train "
                                    + store.getTrainEditor().getNumeroTreno(idTreno) + " at pass " + ndpl_tmp.passaggio);
                        }
                    }

                    if (dfpl.isPiazzamentoDiverso2()) {
                        DatiPercorsoPiazzamento dpp = map.get(dfpl.passaggio);
                        if (dpp == null) {
                            ndpl_tmp.idBinarioPiazzamento = dfpl.getPiazzamento2();
                        } else {
                            Map binari = store.tracks.get(ndpl_tmp.idLocalita);
                            if (binari != null && binari.containsKey(dpp.idBinario)) {
                                ndpl_tmp.idBinarioPiazzamento = dpp.idBinario;
                            } else {
                                map.remove(Integer.valueOf(dfpl.passaggio));
                                store.editedServiceIds.add(idTreno.getIDFamiglia());
                                store.selectedServiceIds.add(idTreno.getIDFamiglia());
                                System.out.println("Removed wrong custom track for train "
                                        + store.getTrainEditor().getNumeroTreno(idTreno) + " at pass " + ndpl_tmp.passaggio);
                                ndpl_tmp.idBinarioPiazzamento = null;
                            }
                        }
                    }

                    ndpl_tmp.orarioInterpolato = dfpl.orarioInterpolato;
                    if (ndpl_tmp.passaggio > 0) {
                        r.addLast(ndpl_tmp);
                    }

                    // ndpl is kept even for dropped passes, so the next family entry can attach
                    // its arc to it.
                    ndpl = ndpl_tmp;
                }

                // The endpoints lose the time that does not apply: no arrival at a starting
                // departure and no departure at a final arrival.
                if (!r.isEmpty()) {
                    if (r.getFirst().tipoPassaggio == TipoPassaggio.PARTENZA) {
                        r.getFirst().oraArrivo = null;
                    }

                    if (r.getLast().tipoPassaggio == TipoPassaggio.ARRIVO) {
                        r.getLast().oraPartenza = null;
                    }
                }
            }

            // The last generated pass, forward or reversed, is stripped of arc data.
            if (!r.isEmpty()) {
                r.getLast().datiPercorsoArco = null;
            }

            return r;
        }

        return r;
    }
}
