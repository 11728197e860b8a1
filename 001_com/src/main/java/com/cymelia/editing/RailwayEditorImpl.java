package com.cymelia.editing;

import com.impossibl.postgres.utils.guava.Preconditions;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.database.TimetableEditor;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiGruppoCollezioni;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiRotabile;
import com.cymelia.strutture.DatiTreno;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiRotabile;
import com.cymelia.strutture.IDatiRotabiliTreno;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Editor for collections, collection groups and rolling stocks
 * of the timetable.
 */
public class RailwayEditorImpl implements TrainCompositionStore {
    
    private TimetableEditor model;
    
    
    /**
     * Constructor.
     * @param editor editor class with the timetable being edited
     */
    public RailwayEditorImpl(TimetableEditor editor) {
        model = editor;
    }
    
    /**
     * Gets all the collections.
     * All the modifications done to the returned collections will result
     * in modifications to the timetable.
     * @return collections mapped by their ids
     */
    @Override
    public Map<Integer, DatiCollezione> getCollections() {
        return model.collections;
    }
    
    /**
     * Checks whether the given collection is visible.
     * Always returns true for the id 0.
     * @param id collection id
     * @return whether the collection is visible or not
     */
    @Override
    public boolean hasCollection(int id) {
        // Id 0 stands for "no collection", which is what trains and families fall back to, so it
        // always counts as visible.
        if (id == 0) {
            return true;
        } else {
            // The id must be a key of the collections map; otherwise get returns null and reading
            // attivo throws.
            return model.collections.get(id).attivo;
        }
    }
    
    /**
     * Creates collection.
     * @param description collection description
     * @return id of the new collection, or 0 if
     * failed
     */
    @Override
    public int countRotabili(String description) {
        Preconditions.checkNotNull(description);
        
        // The description must be unique
        for (DatiCollezione c : model.collections.values()) {
            // The uniqueness test is exact and case sensitive. A clash returns 0, which callers
            // must treat as failure because 0 is never a real id.
            if (c.descrizione.equals(description)) {
                return 0;
            }
        }
        
        // Creates the collection
        int id;
        // The lock is acquired only when the caller does not already hold it, so nested editor
        // calls reuse the outer lock. It is released at the end only if it was acquired here.
        boolean lockHeld = model.actionGroup.isGroupOpen();
        if (!lockHeld) {
            model.actionGroup.beginGroup();
        }
        // The id is taken only after the lock is held, so two creations cannot get the same id.
        id = model.nextCollezioneId();
        model.actionGroup.recordCollection(id);
        DatiCollezione collection = new DatiCollezione(true);
        collection.idCollezione = id;
        collection.attivo = true;
        collection.descrizione = description;
        model.collections.put(collection.idCollezione, collection);
        model.removedCollectionIds.add(collection.idCollezione);
        if (!lockHeld) {
            model.actionGroup.endGroup();
        }
        return collection.idCollezione;
    }
    
    /**
     * Removes a collection.
     * Nothing will happen if the collection doesn't exist
     * or if its id is 0.
     * @param id collection id
     */
    @Override
    public void removeCollection(int id) {
        // Id 0 is the "no collection" value and is never removed, even if present in the map.
        if (!model.collections.containsKey(id) || id == 0) {
            return;
        }
        
        // Removes one from the map
        boolean lockHeld = model.actionGroup.isGroupOpen();
        if (!lockHeld) {
            model.actionGroup.beginGroup();
        }
        //Cancelliamo la collezione e sostituiamo tutti i treni
        // o le famiglie con collezione nulla (0)  
        model.actionGroup.recordCollection(id);
        // Every family and train pointing at the removed id is moved to collection 0, so no
        // dangling collection ids remain.
        for (DatiFamigliaTreni familyData : model.trainFamilies.values()) {
            if (familyData.idCollezione == id) {
                model.actionGroup.recordFamily(familyData.idFamiglia);
                familyData.idCollezione = 0;
                model.editedServiceIds.add(familyData.idFamiglia);
            }
        }
        for (Map.Entry<TrenoRiferimento, DatiTreno> e : model.trains.entrySet()) {
            if (e.getValue().idCollezione == id) {
                model.actionGroup.recordSingleTrain(e.getKey());
                e.getValue().idCollezione = 0;
                model.editedTrains.add(e.getKey());
            }
        }
        // The collection leaves the map only after its users have been reassigned.
        model.collections.remove(id);
        model.removedCollectionIds.add(id);
        // Removes all the links pointing to this collection in all the
        // collection groups
        for (DatiGruppoCollezioni group : model.collectionGroups.values()) {
            // Groups that do not include the id are left untouched.
            if (group.getCollezioniIncluse().contains(id)) {
                group.removeCollezione(id);
            }
        }
        if (!lockHeld) {
            model.actionGroup.endGroup();
        }
    }
    
    /**
     * Sets whether this collection should be shown in the GUI.
     * Nothing will happen if the collection doesn't exist
     * or if its id is 0.
     * @param id collection id
     * @param visible whether the collection is visible in the GUI
     */
    @Override
    public void setCollectionFlag(int id, boolean visible) {
        if (id == 0) {
            return;
        }
        DatiCollezione collection = model.collections.get(id);
        if (collection == null) {
            return;
        }
        // An unchanged flag returns before locking, so nothing is marked as edited.
        if (collection.attivo == visible) {
            return;
        }
        boolean lockHeld = model.actionGroup.isGroupOpen();
        if (!lockHeld) {
            model.actionGroup.beginGroup();
        }
        model.actionGroup.recordCollection(id);
        collection.attivo = visible;
        model.removedCollectionIds.add(collection.idCollezione);
        if (!lockHeld) {
            model.actionGroup.endGroup();
        }
    }
    
    /**
     * Renames a collection.
     * Nothing will happen if the collection doesn't exist, if its id
     * is 0, if the new description already exists.
     * @param id collection id
     * @param description collection description
     */
    @Override
    public void renameCollection(int id, String description) {
        if (description == null) {
            return;
        }
        if (id == 0) {
            return;
        }
        DatiCollezione collection = model.collections.get(id);
        if (collection == null) {
            return;
        }
        // Renaming to the current description is a no-op and does not count as a clash.
        if (collection.descrizione.equals(description)) {
            return;
        }
        // Checks whether another collection with the same name already
        // exists
        for (DatiCollezione e : model.collections.values()) {
            if (e.descrizione.equals(description)) {
                return;
            }
        }
        // Now we're ready to go
        boolean lockHeld = model.actionGroup.isGroupOpen();
        if (!lockHeld) {
            model.actionGroup.beginGroup();
        }
        model.actionGroup.recordCollection(id);
        collection.descrizione = description;
        model.removedCollectionIds.add(collection.idCollezione);
        if (!lockHeld) {
            model.actionGroup.endGroup();
        }
    }
    
    /**
     * Sets the stroke of a collection.
     * Nothing will happen if the stroke is null, if the collection
     * doesn't exist or if the stroke is unchanged.
     * @param id collection id
     * @param label collection stroke
     */
    @Override
    public void setCollectionLabel(int id, String label) {
        if (label == null) {
            return;
        }
        DatiCollezione collection = model.collections.get(id);
        if (collection == null) {
            return;
        }
        // A null stroke is allowed and always counts as a change.
        if ((collection.stroke != null) && collection.stroke.equals(label)) {
            return;
        }
        boolean lockHeld = model.actionGroup.isGroupOpen();
        if (!lockHeld) {
            model.actionGroup.beginGroup();
        }
        model.actionGroup.recordCollection(id);
        collection.stroke = label;
        model.removedCollectionIds.add(collection.idCollezione);
        if (!lockHeld) {
            model.actionGroup.endGroup();
        }
    }
    
    
    @Override
    public IDatiComposizione getComposition() {
        // Only the first composition is returned; with no compositions the result is null.
        if (model.getTrainDataAccess().getCompositionRepository().getAll().isEmpty()) {
            return null;
        }
        return model.getTrainDataAccess().getCompositionRepository().getAll().get(0);
    }
    
    /**
     * Gets all the rolling stocks grouped by their ids.
     * @return rolling stocks mapped by their ids
     */
    @Override
    @Deprecated
    public Map<Integer, DatiRotabile> getRollingStocks() {
        Map<Integer, DatiRotabile> rollingStocks = new HashMap<>();
        for (DatiRotabile r : model.rollingStock) {
            rollingStocks.put(r.getID(), r);
        }
        // The map is rebuilt on each call and cannot be modified, but its values are the live
        // rolling stock objects.
        return Collections.unmodifiableMap(rollingStocks);
    }
    
    /**
     * Checks whether two groups of compositions are made of the same
     * composition parts.
     * @param sourceSwappedCompositions first compositions
     * @param targetSwappedCompositions second compositions
     * @return whether both groups contain the same composition parts
     */
    @Override
    public boolean swapCompositions(
            Collection<IDatiComposizione> sourceSwappedCompositions,
            Collection<IDatiComposizione> targetSwappedCompositions) {
        
        // Collects the part ids of both groups and counts the compositions
        // without parts and the ones with parts
        List<Integer> hostPartialTrains = new LinkedList<>();
        List<Integer> guestPartialTrains = new LinkedList<>();
        // Both counters run over the two sides together. hostCount counts compositions with no
        // parts and guestCount counts those with parts. For example, one empty source and one
        // non-empty target give 1 and 1, so the result is false.
        int hostCount = 0;
        int guestCount = 0;
        for (IDatiComposizione composition : sourceSwappedCompositions) {
            if (composition.getPartiComposizione().isEmpty()) {
                ++hostCount;
            } else {
                ++guestCount;
            }
            for (IDatiParteComposizione part : composition.getPartiComposizione()) {
                // Part ids are collected with repeats. A part appearing twice counts twice in the
                // comparison below.
                hostPartialTrains.add(part.getID());
            }
        }
        for (IDatiComposizione composition : targetSwappedCompositions) {
            if (composition.getPartiComposizione().isEmpty()) {
                ++hostCount;
            } else {
                ++guestCount;
            }
            for (IDatiParteComposizione part : composition.getPartiComposizione()) {
                guestPartialTrains.add(part.getID());
            }
        }
        
        // A side made only of empty compositions can never match parts, so mixing the two kinds
        // fails at once.
        if ((hostCount > 0) && (guestCount > 0)) {
            // Compositions without parts mixed with compositions with parts
            return false;
        }
        
        // Different totals of part ids cannot be the same multiset, so the result is false before
        // any sorting.
        if (hostPartialTrains.size() != guestPartialTrains.size()) {
            return false;
        }
        // This branch is reached only when every composition on both sides is empty. Such
        // compositions can only be compared by equality, one against one.
        if (hostPartialTrains.isEmpty()) {
            // Without parts, only a single composition on each side
            // can be compared directly
            if ((sourceSwappedCompositions.size() != 1) || (targetSwappedCompositions.size() != 1)) {
                return false;
            }
            return sourceSwappedCompositions.iterator().next().equals(
                    targetSwappedCompositions.iterator().next());
        } else {
            // Sorts the lists and compares them, ignoring the order
            Collections.sort(hostPartialTrains);
            Collections.sort(guestPartialTrains);
            return hostPartialTrains.equals(guestPartialTrains);
        }
    }
    
    /**
     * Adds a rotabile without a train part.
     * This method is just the other overload with a null train part.
     * @param description rotabile description
     * @return the new rotabile, or null if it could not be created
     */
    @Override
    public IDatiRotabile findRotabile(String description) {
        // A null part is passed through unchanged to the two-argument overload.
        return addRotabile(description, null);
    }
    
    /**
     * Adds a rotabile to the database.
     * @param description rotabile description
     * @param part rolling stock part
     * @return the new rotabile, or null if it could not be created
     * @throws IllegalArgumentException if description is null
     */
    @Override
    public IDatiRotabile addRotabile(String description, IDatiParteComposizione part) {
        if (description == null) {
            throw new IllegalArgumentException("La descrizione non può essere null");
        }
        // A duplicate description yields null instead of an exception, so callers must check the
        // result.
        if (hasRollingStockWithDescription(description)) {
            return null;
        }
        // The id is requested before creation. If creaNuovo returns null, nothing is added to the
        // timetable.
        DatiRotabile r = DatiRotabile.creaNuovo(description, model.nextRotabileId(), part);
        if (r == null) {
            return null;
        }
        // Adds the rotabile to the database
        model.rollingStock.add(r);
        // The id is recorded as pending before listeners are told, so a listener already sees it
        // as changed.
        model.changedRollingStockIds.add(r.getID());
        // Notifies the listener
        Set<Integer> rotabili = new HashSet<>();
        rotabili.add(r.getID());
        // Only the last argument of queueRefresh carries rolling stock ids here; the other kinds
        // are left null.
        model.queueRefresh(null, null, null, null, null, rotabili);
        return r;
    }
    
    /**
     * Renames the given rotabile.
     * The given description must not be already in use by another rotabile.
     * @param r rotabile
     * @param newDescription rotabile new description
     * @throws IllegalArgumentException if description is null
     */
    @Override
    public void renameRotabile(IDatiRotabile r, String newDescription) {
        if (newDescription == null) {
            throw new IllegalArgumentException("La descrizione non può essere null");
        }
        // Renaming to the current description returns before the duplicate check, which would
        // otherwise match this same rolling stock.
        if (r.getDescrizione().equals(newDescription)) {
            return;
        }
        if (hasRollingStockWithDescription(newDescription)) {
            return;
        }
        ((DatiRotabile) r).setDescrizione(newDescription);
        model.changedRollingStockIds.add(r.getID());
        // Notifies the change
        model.queueRefresh(null, null, null, null, null,
                Collections.singleton(r.getID()));
    }
    
    /**
     * Sets the given rolling stock's part composition.
     * @param r rotabile
     * @param newTrainPart new part composition
     * @throws IllegalArgumentException if the rotabile is null
     * @throws IllegalArgumentException if the new part composition is null
     */
    @Override
    public void setRotabilePart(IDatiRotabile r, IDatiParteComposizione newTrainPart) {
        if ((r == null) || (newTrainPart == null)) {
            throw new IllegalArgumentException("Rotabile o parte composizione sono null");
        }
        // Setting the same part again causes no pending id and no notification.
        if (newTrainPart.equals(r.getParteComposizione())) {
            return;
        }
        ((DatiRotabile) r).setParteComposizione(newTrainPart);
        model.changedRollingStockIds.add(r.getID());
        // Notifies the change
        model.queueRefresh(null, null, null, null, null,
                Collections.singleton(r.getID()));
    }
    
    /**
     * Checks whether already exists another rolling stock having this
     * description.
     * The duplicate check is case sensitive.
     * @param description rolling stock description
     * @return whether a rolling stock with this description already exists
     */
    private boolean hasRollingStockWithDescription(String description) {
        for (DatiRotabile r : model.rollingStock) {
            if (r.getDescrizione().equals(description)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Removes a rolling stock from the database.
     * @return whether have actually removed the rotabile or not
     * (it could be used by some train)
     * @param r rotabile to be removed
     * @throws IllegalArgumentException if the rotabile does not
     * exist
     */
    @Override
    public boolean removeRotabile(IDatiRotabile r) {
        // A missing rolling stock throws, while a rolling stock that is still in use returns
        // false. Callers must handle both outcomes.
        if (!model.rollingStock.contains((DatiRotabile) r)) {
            throw new IllegalArgumentException("Rotabile inesistente");
        }
        // Checks whether the given rolling stock is not used
        Set<TrenoRiferimento> trains = model.rollingStockTrains.get(r);
        if ((trains != null) && !trains.isEmpty()) {
            return false;
        }
        // Removes it from the database
        model.rollingStock.remove((DatiRotabile) r);
        model.changedRollingStockIds.add(r.getID());
        model.queueRefresh(null, null, null, null, null,
                Collections.singleton(r.getID()));
        return true;
    }
    
    /**
     * Gets the list of rolling stocks in the timetable currently.
     * @return list of rolling stocks in the timetable currently
     */
    @Override
    public List<IDatiRotabile> listRotabili() {
        List<IDatiRotabile> l = new ArrayList<>(model.rollingStock);
        // The elements must be mutually comparable for this sort to work. The returned list is a
        // new copy that callers may change.
        Collections.sort(l);
        return l;
    }
    
    /**
     * Gets the rolling stock with the specified description.
     * @param description rolling stock description
     * @return rolling stock, or null if it doesn't exist
     */
    @Override
    public IDatiRotabile takeRotabile(String description) {
        // The first exact, case-sensitive match is returned. Descriptions are kept unique by
        // addRotabile and renameRotabile.
        for (DatiRotabile r : model.rollingStock) {
            if (r.getDescrizione().equals(description)) {
                return r;
            }
        }
        return null;
    }
    
    /**
     * Gets the train keys using the given rotabile.
     * @param r rotabile
     * @return a new set with all the train keys using the given rotabile,
     * or an empty set if there's no such train
     */
    @Override
    public Set<TrenoRiferimento> findKeysOf(IDatiRotabile r) {
        Set<TrenoRiferimento> trainKeys = model.rollingStockTrains.get(r);
        if (trainKeys == null) {
            return new HashSet<>();
        } else {
            // A copy is returned so that callers cannot change the usage index.
            return new HashSet<>(trainKeys);
        }
    }
    
    /**
     * Assigns the given list of rolling stocks to this train.
     * @param key train key
     * @param fromPass passage from which the rolling stocks apply
     * @param rs list of rolling stocks
     */
    @Override
    public void assignRotabiliToTrain(TrenoRiferimento key, int fromPass, List<IDatiRotabiliTreno> rs) {
        DatiTreno t = model.trains.get(key);
        // An unknown train key does nothing: no lock is taken and no notification is sent.
        if (t == null) {
            return;
        }
        boolean lockHeld = model.actionGroup.isGroupOpen();
        if (!lockHeld) {
            model.actionGroup.beginGroup();
        }
        if (key.isTrenoSingolo()) {
            model.actionGroup.recordSingleTrain(key);
        } else {
            model.actionGroup.recordFamily(key.getIDFamiglia());
        }
        // Removes the train from the users of its previous rolling stocks
        for (IDatiCambioComposizioneTreno tc : t.getComposizioneTreno(true)) {
            if (tc.getDaPassaggio() == fromPass) {
                List<IDatiRotabiliTreno> oldRotabili = tc.getRotabili();
                if (oldRotabili != null) {
                    for (IDatiRotabiliTreno r : oldRotabili) {
                        Set<TrenoRiferimento> trainKeys2 = model.rollingStockTrains.get(r.getRotabile());
                        if (trainKeys2 != null) {
                            trainKeys2.remove(key);
                        }
                    }
                }
            }
        }
        // The old links are dropped before the new list is stored, so a rolling stock present in
        // both lists ends up linked again below.
        t.setRotabiliTreno(rs, fromPass);
        // Adds the changes to the hash map
        for (IDatiRotabiliTreno r : rs) {
            // The usage set for a rolling stock is created the first time it is used, so every
            // rolling stock in rs maps to a set containing this key.
            HashSet<TrenoRiferimento> trainKeys = model.rollingStockTrains.get(r.getRotabile());
            if (trainKeys == null) {
                trainKeys = new HashSet<>();
                model.rollingStockTrains.put(r.getRotabile(), trainKeys);
            }
            trainKeys.add(key);
        }
        // Adds the changes to the history
        model.editedTrains.add(key);
        // Trains that belong to a family also mark the family as edited.
        if (!key.isTrenoSingolo()) {
            model.editedServiceIds.add(key.getIDFamiglia());
        }
        if (!lockHeld) {
            model.actionGroup.endGroup();
        }
        // Sends the notification
        model.queueRefresh(null, null, null, Collections.singleton(key), null, null);
    }
    
    /**
     * Removes all the rolling train links in the entire timetable.
     */
    @Override
    public void reset() {
        // Without unsaved data nothing is reset and no notification is sent.
        if (!model.isScenarioEditable()) {
            return;
        }
        boolean lockHeld = model.actionGroup.isGroupOpen();
        if (!lockHeld) {
            model.actionGroup.beginGroup();
        }
        // Finds all the trains involved
        Set<TrenoRiferimento> affectedTrains = new HashSet<>();
        for (HashSet<TrenoRiferimento> trainKeys : model.rollingStockTrains.values()) {
            for (TrenoRiferimento key : trainKeys) {
                affectedTrains.add(key);
            }
        }
        for (TrenoRiferimento key : affectedTrains) {
            // Every key in the usage index must still exist in trains; otherwise get returns null
            // and this line throws.
            model.trains.get(key).resetRotabili();
            // Single trains are locked and marked individually. Trains in a family are locked and
            // marked through their family id.
            if (key.isTrenoSingolo()) {
                model.actionGroup.recordSingleTrain(key);
                model.editedTrains.add(key);
            } else {
                model.actionGroup.recordFamily(key.getIDFamiglia());
                model.editedServiceIds.add(key.getIDFamiglia());
            }
        }
        // The whole index is cleared after every affected train has been reset, so the index and
        // the trains agree again.
        model.rollingStockTrains.clear();
        if (!lockHeld) {
            model.actionGroup.endGroup();
        }
        // Sends the notifications
        model.queueRefresh(null, null, null, affectedTrains, null, null);
    }
    
    /**
     * Validates the rolling stock constraints at the connections of a train:
     * the earliest departing train must leave after the latest arriving one,
     * respecting the minimum reversing or continuing time.
     * @param key train key
     * @throws ErroreParametro if a constraint is not respected
     */
    public void validateTrainConstraints(TrenoRiferimento key) throws ErroreParametro {
        // A train with no connections has nothing to validate.
        Set<Integer> corrIds = model.correspondingIds.get(key);
        if ((corrIds == null) || corrIds.isEmpty()) {
            return;
        }
        for (Integer idCorr : corrIds) {
            DatiTrenoCorrispondente corr = model.correspondingTrains.get(idCorr);
            // Finds the latest arriving train at the station
            TrenoPassaggioCorrispondenza lastInSegmentArr = null;
            // MIN_VALUE is a marker meaning no arrival has been found yet, so any real time
            // replaces it.
            int lastInSegmentArrTime = Integer.MIN_VALUE;
            for (TrenoPassaggioCorrispondenza trainKey : corr.idTreniInArrivo) {
                for (DatiPercorsoLocalita trainPassage : model.trains.get(trainKey.getIDTreno()).getPercorsoTreno()) {
                    if (trainPassage.idLocalita == corr.idLocalita) {
                        // A passage with no arrival time, as at a train's first stop, uses its
                        // departure time as the moment it is at the station.
                        if (trainPassage.oraArrivo == null) {
                            if (trainPassage.oraPartenza > lastInSegmentArrTime) {
                                lastInSegmentArrTime = trainPassage.oraPartenza;
                                lastInSegmentArr = trainKey;
                            }
                        } else {
                            if (trainPassage.oraArrivo > lastInSegmentArrTime) {
                                lastInSegmentArrTime = trainPassage.oraArrivo;
                                lastInSegmentArr = trainKey;
                            }
                        }
                    }
                }
            }
            // Finds the earliest departing train from the station
            TrenoPassaggioCorrispondenza firstInSegmentArr = null;
            // MAX_VALUE plays the same role for departures: any real time is earlier and replaces
            // it.
            int firstInSegmentArrTime = Integer.MAX_VALUE;
            for (TrenoPassaggioCorrispondenza trainKey : corr.idTreniInPartenza) {
                for (DatiPercorsoLocalita trainPassage : model.trains.get(trainKey.getIDTreno()).getPercorsoTreno()) {
                    if (trainPassage.idLocalita == corr.idLocalita) {
                        // A passage with no departure time, as at a train's last stop, uses its
                        // arrival time instead. The code assumes at least one of the two times is
                        // set.
                        if (trainPassage.oraPartenza == null) {
                            if (firstInSegmentArrTime > trainPassage.oraArrivo) {
                                firstInSegmentArrTime = trainPassage.oraArrivo;
                                firstInSegmentArr = trainKey;
                            }
                        } else {
                            if (firstInSegmentArrTime > trainPassage.oraPartenza) {
                                firstInSegmentArrTime = trainPassage.oraPartenza;
                                firstInSegmentArr = trainKey;
                            }
                        }
                    }
                }
            }
            // If no train on one side stops at the connection station, the connection is skipped
            // without error.
            if ((lastInSegmentArr == null) || (firstInSegmentArr == null)) {
                // Nothing to check for this connection
            } else {
                // The departure must follow the arrival
                if (firstInSegmentArrTime <= lastInSegmentArrTime) {
                    throw new ErroreParametro(model.messages.getString("Rotabili.erroreVincoloGiroMateriale"));
                }
                // Gets the connecting station
                int previousLastInSegmentArrivalSta = model.trains
                        .get(lastInSegmentArr.getIDTreno())
                        .getPercorsoTreno().get(lastInSegmentArr.getPassaggio() - 1)
                        .idLocalita;
                int segment = 1;
                // Gets the train's segment ids
                int arrSegmentId = model.trains.get(lastInSegmentArr.getIDTreno())
                        .getPercorsoTreno().get(lastInSegmentArr.getPassaggio() - 2)
                        .datiPercorsoArco.idArco;
                // The departing train's passage must be at least 1.
                int depSegmentId = model.trains.get(firstInSegmentArr.getIDTreno())
                        .getPercorsoTreno().get(firstInSegmentArr.getPassaggio() - 1)
                        .datiPercorsoArco.idArco;
                // verificaBinario may return null. Null is treated like false, so the continuing time
                // applies.
                Boolean c = model.stationEditor.verificaBinario(arrSegmentId, depSegmentId, previousLastInSegmentArrivalSta);
                int requiredTime;
                if ((c != null) && c) {
                    // Uses the connection's minimum reversing time if set
                    if (corr.tempoMinimoInversione != null) {
                        requiredTime = corr.tempoMinimoInversione;
                    } else {
                        // Calculates the minimum time ourselves
                        List<IDatiCambioComposizioneTreno> compositions = model.trainEditor.getComposizioni(lastInSegmentArr.getIDTreno(), true);
                        // The time is computed from the last composition change of the arriving
                        // train, which is the composition it has when it arrives.
                        IDatiComposizione comp = compositions.get(compositions.size() - 1).getComposizione();
                        int categoryId = model.trainEditor.getCategoriaTreno(lastInSegmentArr.getIDTreno());
                        IDatiCategoriaTreno category = model.dataAccess.getTrainCategories().get(categoryId);
                        Integer minTime = model.timingRules.getPlannedTurnaround(comp, previousLastInSegmentArrivalSta, category, true, true, true);
                        // When no minimum can be computed, 1 is used, so departure must follow
                        // arrival by at least one time unit.
                        requiredTime = (minTime == null) ? (1) : (minTime);
                    }
                } else {
                    if (corr.tempoMinimoProseguimento != null) {
                        requiredTime = corr.tempoMinimoProseguimento;
                    } else {
                        // Calculates the minimum time ourselves
                        List<IDatiCambioComposizioneTreno> compositions = model.trainEditor.getComposizioni(lastInSegmentArr.getIDTreno(), true);
                        IDatiComposizione comp = compositions.get(compositions.size() - 1).getComposizione();
                        int categoryId = model.trainEditor.getCategoriaTreno(lastInSegmentArr.getIDTreno());
                        IDatiCategoriaTreno category = model.dataAccess.getTrainCategories().get(categoryId);
                        // This call differs from the reversing case only in the fourth argument,
                        // false, which selects the continuing time.
                        Integer minTime = model.timingRules.getPlannedTurnaround(comp, previousLastInSegmentArrivalSta, category, false, true, true);
                        requiredTime = (minTime == null) ? (1) : (minTime);
                    }
                }
                // Actually checks it!
                if ((firstInSegmentArrTime - lastInSegmentArrTime) < requiredTime) {
                    throw new ErroreParametro(model.messages.getString("Rotabili.erroreVincoloGiroMateriale"));
                }
            }
        }
    }
    
    /**
     * Validates all the family train constraints.
     * @param familyId family id
     * @throws ErroreParametro if a constraint is not respected
     */
    public void validateFamilyTrains(int familyId) throws ErroreParametro {
        // A family with no trains is valid.
        Set<TrenoRiferimento> trainKeys = model.trainsByFamily.get(familyId);
        if (trainKeys == null) {
            return;
        }
        // Validation stops at the first train that fails; any later trains are not checked.
        for (TrenoRiferimento key : trainKeys) {
            validateTrainConstraints(key);
        }
    }
    
    
    /**
     * Gets all the collection groups grouped by their ids.
     * @return all collection groups grouped by their ids
     */
    @Override
    public Map<Integer, DatiGruppoCollezioni> getCollectionGroups() {
        return model.collectionGroups;
    }
    
    /**
     * Creates collection group.
     * @param description group description
     * @param collezioni group of collections
     * @return the id of the new collection group, or
     * 0 if the creation operation was not successful
     */
    @Override
    public int createCollectionGroup(String description, Collection<Integer> collezioni) {
        // A null description fails here, before any lock is taken.
        Preconditions.checkNotNull(description);
        
        // The description must be unique
        for (DatiGruppoCollezioni c : model.collectionGroups.values()) {
            if (c.getDescrizione().equals(description)) {
                return 0;
            }
        }
        
        // Creates the collection group
        int id;
        boolean lockHeld = model.actionGroup.isGroupOpen();
        if (!lockHeld) {
            model.actionGroup.beginGroup();
        }
        id = model.nextGruppoCollezioniId();
        model.actionGroup.recordCollectionGroup(id);
        DatiGruppoCollezioni collectionGroup = new DatiGruppoCollezioni(true);
        collectionGroup.setIdGruppoCollezioni(id);
        collectionGroup.setDescrizione(description);
        // The caller's collection of ids is passed to the new group as given.
        collectionGroup.setCollezioniIncluse(collezioni);
        model.collectionGroups.put(collectionGroup.getIdGruppoCollezioni(), collectionGroup);
        model.removedGroupIds.add(collectionGroup.getIdGruppoCollezioni());
        if (!lockHeld) {
            model.actionGroup.endGroup();
        }
        return collectionGroup.getIdGruppoCollezioni();
    }
    
    /**
     * Renames a collection group.
     * Nothing will happen if the collection group doesn't exist,
     * if the new description is null, if the new description already exists.
     * @param id group id
     * @param description group new description
     */
    @Override
    public void setGroupName(int id, String description) {
        if (description == null) {
            return;
        }
        DatiGruppoCollezioni g = model.collectionGroups.get(id);
        if (g == null) {
            return;
        }
        // Renaming to the current name is a no-op and is not treated as a duplicate.
        if (g.getDescrizione().equals(description)) {
            return;
        }
        // Checks whether another group with the same name already
        // exists
        for (DatiGruppoCollezioni g2 : model.collectionGroups.values()) {
            if (g2.getDescrizione().equals(description)) {
                return;
            }
        }
        // Applies the change
        boolean lockHeld = model.actionGroup.isGroupOpen();
        if (!lockHeld) {
            model.actionGroup.beginGroup();
        }
        model.actionGroup.recordCollectionGroup(id);
        g.setDescrizione(description);
        model.removedGroupIds.add(g.getIdGruppoCollezioni());
        if (!lockHeld) {
            model.actionGroup.endGroup();
        }
    }
    
    /**
     * Sets a collection group's included collections.
     * Nothing will happen if the group doesn't exist
     * or if the new collections are null.
     * @param id group id
     * @param collezioni list of collections
     */
    @Override
    public void addToGroup(int id, Collection<Integer> collezioni) {
        if (collezioni == null) {
            return;
        }
        DatiGruppoCollezioni g = model.collectionGroups.get(id);
        if (g == null) {
            return;
        }
        // The comparison ignores order but counts repeats, so [1,2] equals [2,1] but not [1,2,2].
        // An equal content returns without marking anything as edited.
        if (CollectionUtils.isEqualCollection(g.getCollezioniIncluse(), collezioni)) {
            return;
        }
        // Applies the change
        boolean lockHeld = model.actionGroup.isGroupOpen();
        if (!lockHeld) {
            model.actionGroup.beginGroup();
        }
        model.actionGroup.recordCollectionGroup(id);
        g.setCollezioniIncluse(collezioni);
        model.removedGroupIds.add(g.getIdGruppoCollezioni());
        if (!lockHeld) {
            model.actionGroup.endGroup();
        }
    }
    
    /**
     * Links a collection to this group.
     * Nothing will happen if the group doesn't exist or if the collection
     * already is in the group.
     * @param id group id
     * @param idCollezione id of the collection to add
     */
    @Override
    public void linkGroups(int id, int idCollezione) {
        DatiGruppoCollezioni g = model.collectionGroups.get(id);
        if (g == null) {
            return;
        }
        // Adding a collection that is already linked is a no-op, so a group never lists the same
        // collection twice through this method.
        if (g.getCollezioniIncluse().contains(idCollezione)) {
            // No need to do anything. Already done.
            return;
        }
        // Applies the change
        boolean lockHeld = model.actionGroup.isGroupOpen();
        if (!lockHeld) {
            model.actionGroup.beginGroup();
        }
        model.actionGroup.recordCollectionGroup(id);
        // The collection id is not checked against the collections map, so any integer can be
        // linked.
        g.addCollezione(idCollezione);
        model.removedGroupIds.add(g.getIdGruppoCollezioni());
        if (!lockHeld) {
            model.actionGroup.endGroup();
        }
    }
    
    /**
     * Unlinks a collection from this group.
     * Nothing will happen if the group does not exist or if the collection
     * is not in the group.
     * @param id group id
     * @param idCollezione id of the collection to remove
     */
    @Override
    public void unlinkGroups(int id, int idCollezione) {
        DatiGruppoCollezioni g = model.collectionGroups.get(id);
        if (g == null) {
            return;
        }
        // Removing a collection that is not in the group returns before any locking or edit
        // tracking.
        if (!g.getCollezioniIncluse().contains(idCollezione)) {
            // No need to do anything. Already done.
            return;
        }
        // Applies the change
        boolean lockHeld = model.actionGroup.isGroupOpen();
        if (!lockHeld) {
            model.actionGroup.beginGroup();
        }
        model.actionGroup.recordCollectionGroup(id);
        g.removeCollezione(idCollezione);
        model.removedGroupIds.add(g.getIdGruppoCollezioni());
        if (!lockHeld) {
            model.actionGroup.endGroup();
        }
    }
    
    /**
     * Removes a collection group.
     * Nothing will happen if the group doesn't exist.
     * @param id group id
     */
    @Override
    public void removeGroup(int id) {
        // A missing group returns before locking. The collections the group referred to are left
        // untouched.
        if (!model.collectionGroups.containsKey(id)) {
            return;
        }
        // Removes one from the map
        boolean lockHeld = model.actionGroup.isGroupOpen();
        if (!lockHeld) {
            model.actionGroup.beginGroup();
        }
        model.actionGroup.recordCollectionGroup(id);
        model.collectionGroups.remove(id);
        model.removedGroupIds.add(id);
        if (!lockHeld) {
            model.actionGroup.endGroup();
        }
    }
    
}
