/*
 * Contract for one recorded change: apply puts the store back to the state captured when the
 * action was built, and collectChanges adds the touched identifiers to the caller's sets before
 * doing the same.
 */
package com.cymelia.undo;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.HashSet;
import java.util.Set;

/**
 * Acción que se puede deshacer
 */
public interface UndoableAction {
    void apply();

    void collectChanges(
            Set<Integer> collectionIds,
            Set<Integer> collectionGroupIds,
            HashSet<Integer> serviceIds,
            Set<TrenoRiferimento> singleTrains,
            Set<Integer> familyIds,
            Set<Integer> correspondenceIds);

    void applyInverse(
            Set<Integer> collectionIds,
            Set<Integer> collectionGroupIds,
            HashSet<Integer> serviceIds,
            Set<TrenoRiferimento> singleTrains,
            Set<Integer> familyIds,
            Set<Integer> correspondenceIds);
}
