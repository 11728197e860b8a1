/*
 * Saves one correspondence, its shunting entries and its deletedCorrespondenceIds membership when
 * the action is built, and apply returns the store to that state. The identifier is kept in a
 * field named trainId and is the key for correspondingTrains, shuntings and
 * deletedCorrespondenceIds alike. When ActionGroupManager.restoreGroup undoes it through
 * collectChanges, the trains linked to the saved correspondence are reported too, so their cached
 * data is refreshed before removeTurnaround runs for the identifier.
 */
package com.cymelia.undo;

import com.cymelia.database.TimetableEditor;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.util.HashSet;
import java.util.Set;

/**
 * Snapshot of one correspondence with its shunting data and its flag in deletedCorrespondenceIds.
 */
public class CorrespondenceAction implements UndoableAction {

    private final TimetableEditor store;
    private int trainId;
    private boolean wasAbsent;
    private boolean wasActive;
    private DatiTrenoCorrispondente savedCorrespondence;
    private HashSet<DatiManovra> savedShunts;

    CorrespondenceAction(TimetableEditor store, int trainId) {
        this.store = store;
        this.trainId = trainId;

        if (!store.correspondingTrains.containsKey(trainId)) {
            wasAbsent = true;
            return;
        }

        wasAbsent = false;

        // Whether the identifier was in deletedCorrespondenceIds, restored on undo.
        wasActive = store.deletedCorrespondenceIds.contains(trainId);

        // A new DatiTrenoCorrispondente built from the live one is kept, rather than the live
        // object itself.
        savedCorrespondence = new DatiTrenoCorrispondente(store.correspondingTrains.get(trainId));
        // Shunting data is copied only if some exists; with none, undo removes any shunting data
        // for this identifier.
        if (store.shuntings.containsKey(trainId)) {
            savedShunts = new HashSet<DatiManovra>();
            for (DatiManovra manovra : store.shuntings.get(trainId)) {
                savedShunts.add(new DatiManovra(manovra));
            }
        }
    }

    @Override
    public void apply() {
        if (wasAbsent) {
            store.deletedCorrespondenceIds.remove(trainId);
            // The correspondence may have been created after capture; remove returns it, or null,
            // so its trains can be cleaned up below.
            DatiTrenoCorrispondente corrispondente = store.correspondingTrains.remove(trainId);

            store.shuntings.remove(trainId);

            // La correspondencia no existía: quitar su identificador de los trenes correspondientes.
            if (corrispondente != null) {
                for (TrenoRiferimento altroTreno : corrispondente.getTreni()) {
                    // Expects an entry in correspondingIds for each train listed by getTreni; a
                    // missing one makes get return null and this call throw.
                    store.correspondingIds.get(altroTreno).remove( corrispondente.getIDCorrispondenza() );
                }
            }
            return;
        }

        if (wasActive) {
            store.deletedCorrespondenceIds.add(trainId);
        } else {
            store.deletedCorrespondenceIds.remove(trainId);
        }

        // Example: correspondence 12 present and listed in deletedCorrespondenceIds at capture
        // comes back into that set with its saved data, even if it was taken out of the set
        // meanwhile.
        store.correspondingTrains.put(trainId, savedCorrespondence);
        if (savedShunts != null) {
            store.shuntings.put(trainId, savedShunts);
        } else {
            store.shuntings.remove(trainId);
        }
    }

    @Override
    public void collectChanges(
            Set<Integer> collectionIds,
            Set<Integer> collectionGroupIds,
            HashSet<Integer> serviceIds,
            Set<TrenoRiferimento> singleTrains,
            Set<Integer> familyIds,
            Set<Integer> correspondenceIds) {
        // Trains are read from the saved copy before apply runs; an absent correspondence has no
        // copy, so only its identifier is reported.
        if (!wasAbsent) {
            for (TrenoPassaggioCorrispondenza corrispondenza : savedCorrespondence.idTreniInArrivo) {
                // Single trains go by reference into singleTrains; family trains are reported by
                // their family identifier, matching how ActionGroupManager.recordCorrespondence
                // records them.
                if ( corrispondenza.getIDTreno().isTrenoSingolo() ) {
                    singleTrains.add( corrispondenza.getIDTreno() );
                } else {
                    familyIds.add( corrispondenza.getIDTreno().getIDFamiglia() );
                }
            }
            for (TrenoPassaggioCorrispondenza corrispondenza : savedCorrespondence.idTreniInPartenza) {
                if ( corrispondenza.getIDTreno().isTrenoSingolo() ) {
                    singleTrains.add( corrispondenza.getIDTreno() );
                } else {
                    familyIds.add( corrispondenza.getIDTreno().getIDFamiglia() );
                }
            }
        }
        correspondenceIds.add(Integer.valueOf(trainId));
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

    public int getCorrespondenceId() {
        return trainId;
    }
}
