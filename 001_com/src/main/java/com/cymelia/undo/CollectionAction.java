/*
 * Records how one collection stood when the action was built so that apply can put it back.
 * ActionGroupManager.cancelGroup calls apply directly, while restoreGroup calls collectChanges,
 * which adds the identifier to the caller's set and then applies. A collection missing at that
 * moment is undone by deleting it; otherwise the saved copy and the removedCollectionIds
 * membership are both restored.
 */
package com.cymelia.undo;

import com.cymelia.database.TimetableEditor;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiCollezione;

import java.util.HashSet;
import java.util.Set;

/**
 * Snapshot of one collection and its flag in removedCollectionIds, taken when the action is created.
 */
public class CollectionAction implements UndoableAction {

    private TimetableEditor store;
    private int collectionId;
    private boolean wasAbsent;
    private boolean wasActive;
    private DatiCollezione savedCollection;

    CollectionAction(TimetableEditor store, int collectionId) {
        this.store = store;
        this.collectionId = collectionId;

        // Example: recording collection 7 before it is created sets wasAbsent, so a later undo
        // deletes 7 from collections and from removedCollectionIds.
        if (!store.collections.containsKey(collectionId)) {
            wasAbsent = true;
            return;
        }

        wasAbsent = false;

        // Whether the identifier was in removedCollectionIds, so undo can put the flag back as it was.
        wasActive = store.removedCollectionIds.contains(collectionId);

        savedCollection = new DatiCollezione(store.collections.get(collectionId));
    }

    @Override
    public void apply() {
        if (wasAbsent) {
            store.removedCollectionIds.remove(collectionId);
            store.collections.remove(collectionId);

            return;
        }

        if (wasActive) {
            store.removedCollectionIds.add(collectionId);
        } else {
            store.removedCollectionIds.remove(collectionId);
        }

        // The copy taken in the constructor replaces whatever collection now sits under this
        // identifier.
        store.collections.put(collectionId, savedCollection);
    }

    @Override
    public void collectChanges(
            Set<Integer> collectionIds,
            Set<Integer> collectionGroupIds,
            HashSet<Integer> serviceIds,
            Set<TrenoRiferimento> singleTrains,
            Set<Integer> familyIds,
            Set<Integer> correspondenceIds) {
        // The identifier is added before applying, so the caller's refresh covers it even when
        // apply removes the collection.
        collectionIds.add( Integer.valueOf(collectionId) );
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

    public int getCollectionId() {
        return collectionId;
    }
}
