/*
 * Captures one service periodicity, its deletedPeriodicityIds membership and, in one case, the
 * whole holiday table, so that apply can put them back. Holidays are copied only when some
 * periodicity code carries an offset, and apply then replaces store.holidays with that copy.
 * Otherwise the holiday table is left as it is.
 */
package com.cymelia.undo;

import com.cymelia.database.TimetableEditor;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiPeriodicitaCodice;
import com.cymelia.strutture.DatiPeriodicitaServizio;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ServicePeriodicityAction implements UndoableAction {

    private TimetableEditor store;
    private int serviceId;
    private boolean wasAbsent;
    private boolean wasActive;
    private DatiPeriodicitaServizio savedPeriodicity;
    private HashMap<Integer, DatiFestivitaNazionali> savedHolidays;

    ServicePeriodicityAction(TimetableEditor store, int serviceId) {
        this.store = store;
        this.serviceId = serviceId;

        if (!store.serviceperiodicities.containsKey(serviceId)) {
            wasAbsent = true;
            return;
        }

        wasAbsent = false;

        wasActive = store.deletedPeriodicityIds.contains(serviceId);

        savedPeriodicity = new DatiPeriodicitaServizio(store.serviceperiodicities.get(serviceId), store);
        
        // ¿Algún código tiene offset?
        int has = 0;
        for (DatiPeriodicitaCodice codice : savedPeriodicity.periodicitaCodici) {
            // has becomes 1 at the first code whose offset is set, and the OR keeps it there;
            // example: offsets null, set, null give 0, 1, 1.
            has |= codice.offsetPeriodicita != null ? 1 : 0;
        }
        if (has != 0) {
            // Hay algún código con offset: respaldar las festividades.
            savedHolidays = new HashMap<Integer, DatiFestivitaNazionali>();
            for (DatiFestivitaNazionali festivita : store.holidays.values()) {
                // Keyed by each holiday's data field; two holidays sharing that value would leave
                // only the later one in the copy.
                savedHolidays.put(festivita.data, new DatiFestivitaNazionali(festivita));
            }
        }
    }

    @Override
    public void apply() {
        if (wasAbsent) {
            store.deletedPeriodicityIds.remove(serviceId);
            // A periodicity created after capture is removed, and the holiday table is not touched
            // in this branch.
            store.serviceperiodicities.remove(serviceId);

            return;
        }

        if (wasActive) {
            store.deletedPeriodicityIds.add(serviceId);
        } else {
            store.deletedPeriodicityIds.remove(serviceId);
        }

        store.serviceperiodicities.put(serviceId, savedPeriodicity);
        if (savedHolidays != null) {
            // The map itself is swapped in, so any holiday added or changed after capture is gone
            // after undo.
            store.holidays = savedHolidays;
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
        // A non-empty serviceIds makes restoreGroup refresh the whole train cache with
        // refreshTrainOrFamily(null, null).
        serviceIds.add( Integer.valueOf(serviceId) );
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

    public int getServiceId() {
        return serviceId;
    }
}
