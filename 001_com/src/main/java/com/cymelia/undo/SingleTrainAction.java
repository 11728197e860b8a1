/*
 * Snapshot of one single train, its periodicity list and its membership in changedTrains,
 * editedTrains and selectedTrains, taken when the action is built. apply writes them all back, or
 * deletes the train from all five collections when it did not exist then. ActionGroupManager
 * creates one per recorded single train, and snapshotOf uses getTrain to rebuild it for redo.
 */
package com.cymelia.undo;

import com.cymelia.database.TimetableEditor;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiTrenoSingolo;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class SingleTrainAction implements UndoableAction {

    private TimetableEditor store;
    private TrenoRiferimento train;
    private boolean wasAbsent;
    private boolean wasActive;
    private boolean wasPinned;
    private boolean wasHidden;
    private DatiTrenoSingolo savedTrain;
    private LinkedList<DatiPeriodicitaTreno> savedPeriodicities;

    SingleTrainAction(TimetableEditor store, TrenoRiferimento train) {
        // Only single trains are accepted; family trains are captured through FamilyAction, and
        // ActionGroupManager.recordCorrespondence routes them there by family identifier.
        if (!train.isTrenoSingolo()) {
            throw new IllegalArgumentException("Solo treni singoli qui!");
        }

        this.store = store;
        this.train = train;

        if (!store.trains.containsKey(train)) {
            wasAbsent = true;
            return;
        }

        wasAbsent = false;

        wasActive = store.changedTrains.contains(train);
        wasPinned = store.editedTrains.contains(train);
        wasHidden = store.selectedTrains.contains(train);

        // Copiar el DatiTrenoSingolo
        savedTrain = new DatiTrenoSingolo((DatiTrenoSingolo) store.trains.get(train));
        // Copiar la periodicidad
        savedPeriodicities = new LinkedList<DatiPeriodicitaTreno>();
        // Expects trainPeriodicities to hold a list for any train present in store.trains; each
        // element is copied into a new list.
        for (DatiPeriodicitaTreno base : store.trainPeriodicities.get(train) ) {
            savedPeriodicities.add(new DatiPeriodicitaTreno(base));
        }
    }

    @Override
    public void apply() {
        if (wasAbsent) {
            store.changedTrains.remove(train);
            store.editedTrains.remove(train);
            store.selectedTrains.remove(train);
            store.trains.remove(train);
            store.trainPeriodicities.remove(train);

            return;
        }

        // Example: a train in changedTrains but not in editedTrains at capture comes back in
        // changedTrains and out of editedTrains, whatever happened since.
        if (wasActive) {
            store.changedTrains.add(train);
        } else {
            store.changedTrains.remove(train);
        }

        if (wasPinned) {
            store.editedTrains.add(train);
        } else {
            store.editedTrains.remove(train);
        }

        if (wasHidden) {
            store.selectedTrains.add(train);
        } else {
            store.selectedTrains.remove(train);
        }

        // Both the train and its periodicities are replaced by the captured copies under the same
        // reference.
        store.trains.put(train, savedTrain);
        store.trainPeriodicities.put(train, savedPeriodicities);
    }

    @Override
    public void collectChanges(
            Set<Integer> collectionIds,
            Set<Integer> collectionGroupIds,
            HashSet<Integer> serviceIds,
            Set<TrenoRiferimento> singleTrains,
            Set<Integer> familyIds,
            Set<Integer> correspondenceIds) {
        // The reference goes into singleTrains before apply, and restoreGroup then calls
        // updateTrainNumbers and invalidateTrainOrFamily for that train.
        singleTrains.add(train);
        // Y aplicar...
        apply();
    }

    @Override
    public void applyInverse(
            Set<Integer> collectionIds,
            Set<Integer> collectionGroupIds,
            HashSet<Integer> serviceIds,
            Set<TrenoRiferimento> singleTrains,
            Set<Integer> familyIds,
            Set<Integer> correspondenceIds) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public TrenoRiferimento getTrain() {
        return train;
    }
}
