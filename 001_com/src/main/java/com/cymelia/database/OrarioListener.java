package com.cymelia.database;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.HashSet;
import java.util.Set;

/**
 * Callbacks a timetable view receives about changed shared data, infrastructure and localities,
 * save-button refresh and reload after changes.
 */
public interface OrarioListener {
	void notifySharedDataChanged(boolean changedByOthers);
	void notifyInfrastructureChanged();
	void refreshSaveButtons();
	void markLocalityChanged(int localityId);
	/**
	 * Sets list what was removed or changed since the last load, so the view can drop or refresh
	 * only those items.
	 */
	void queueRefresh(Set<Integer> removedCollectionIds, Set<Integer> removedGroupIds, HashSet<Integer> deletedPeriodicityIds, Set<TrenoRiferimento> trains, Set<Integer> families, Set<Integer> changedRollingStockIds);
}
