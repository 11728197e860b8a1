/*
 * Captures one collection group at creation and puts it back on apply, in the same way as the
 * collection action. A group absent at creation is deleted along with its removedGroupIds entry.
 * An existing one gets its saved copy and its removedGroupIds membership restored.
 */
package com.cymelia.undo;

import com.cymelia.database.TimetableEditor;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiGruppoCollezioni;

import java.util.HashSet;
import java.util.Set;

public class CollectionGroupAction implements UndoableAction {

    private TimetableEditor store;
    private int groupId;
    private boolean wasAbsent;
    private boolean wasActive;
    private DatiGruppoCollezioni savedGroup;

    CollectionGroupAction(TimetableEditor store, int groupId) {
        this.store = store;
        this.groupId = groupId;

        if (!store.collectionGroups.containsKey(groupId)) {
            wasAbsent = true;
            return;
        }

        wasAbsent = false;

        // Recorded so apply can put removedGroupIds back exactly: the identifier is added if it
        // was there at capture and removed if not.
        wasActive = store.removedGroupIds.contains(groupId);

        savedGroup = new DatiGruppoCollezioni(store.collectionGroups.get(groupId));
    }

    @Override
    public void apply() {
        if (wasAbsent) {
            store.removedGroupIds.remove(groupId);
            store.collectionGroups.remove(groupId);

            return;
        }

        if (wasActive) {
            store.removedGroupIds.add(groupId);
        } else {
            store.removedGroupIds.remove(groupId);
        }

        // Overwrites any group now stored under groupId with the copy made at construction.
        store.collectionGroups.put(groupId, savedGroup);
    }

    @Override
    public void collectChanges(
            Set<Integer> collectionIds,
            Set<Integer> collectionGroupIds,
            HashSet<Integer> serviceIds,
            Set<TrenoRiferimento> singleTrains,
            Set<Integer> familyIds,
            Set<Integer> correspondenceIds) {
        // Adds to collectionGroupIds, the set that restoreGroup in ActionGroupManager later passes
        // to queueRefresh; the identifier is added even when apply then deletes the group.
        collectionGroupIds.add( Integer.valueOf(groupId) );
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

    public int getGroupId() {
        return groupId;
    }
}
