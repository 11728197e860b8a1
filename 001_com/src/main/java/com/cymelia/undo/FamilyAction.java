/*
 * Snapshot of one train family taken at construction. It covers the family record, its route list,
 * every family train found in store.trains with its placement routes, its periodicities, and its
 * membership in changedServiceIds, editedServiceIds and selectedServiceIds. apply first deletes
 * whatever trains the store now holds for the family, then either drops the family entirely, when
 * it was absent at capture, or writes every saved piece back. ActionGroupManager builds one per
 * recorded family, and restoreGroup invalidates and refreshes that family in the train cache after
 * collectChanges has applied it.
 */
package com.cymelia.undo;

import com.cymelia.database.TimetableEditor;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiTrenoFamiglia;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class FamilyAction implements UndoableAction {

    private final TimetableEditor store;
    private final int familyId;
    private final boolean wasAbsent;
    private boolean wasMarked;
    private boolean wasLocked;
    private boolean wasHidden;
    private DatiFamigliaTreni savedFamily;
    private LinkedList<DatiFamigliaPercorsoLocalita> savedRoutes;
    private Map<TrenoRiferimento, DatiTrenoFamiglia> savedTrains;
    private Map<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> savedStops;
    private LinkedList<DatiPeriodicitaFamiglia> savedPeriods;

    FamilyAction(TimetableEditor store, int serviceId) {
        this.store = store;
        this.familyId = serviceId;

        // Example: a family recorded before it exists gets wasAbsent, and undo removes it from
        // trainFamilies, familyRoutes, familyPeriodicities and the three identifier sets.
        if (!store.trainFamilies.containsKey(serviceId)) {
            wasAbsent = true;
            return;
        }

        // Si existe
        wasAbsent = false;

        // Estados/Flags iniciales.
        wasMarked = store.changedServiceIds.contains(serviceId);
        wasLocked = store.editedServiceIds.contains(serviceId);
        wasHidden = store.selectedServiceIds.contains(serviceId);

        // Copiar la familia
        savedFamily = new DatiFamigliaTreni(store.trainFamilies.get(serviceId));

        // Copiar el recorrido de la familia
        savedRoutes = new LinkedList<DatiFamigliaPercorsoLocalita>();
        // Expects familyRoutes to hold a list for every family present in trainFamilies; a null
        // list would throw here.
        for (DatiFamigliaPercorsoLocalita base : store.familyRoutes.get(serviceId)) {
            DatiFamigliaPercorsoLocalita copy = new DatiFamigliaPercorsoLocalita(base);
            savedRoutes.addLast(copy);
        }
        
        // Copiar trenes e itinerarios
        savedStops = new HashMap<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>>();
        savedTrains = new HashMap<TrenoRiferimento, DatiTrenoFamiglia>();
        // Family trains are found by scanning every train in the store, so capture time grows with
        // the whole timetable, not just with this family.
        for (Map.Entry<TrenoRiferimento, ?> trainPair : store.trains.entrySet()) {
            TrenoRiferimento trainRef = trainPair.getKey();
            if ( !trainRef.isTrenoSingolo() && trainRef.getIDFamiglia() == serviceId) {
                // Es un tren de la misma familia. Copiar.
                DatiTrenoFamiglia trainCopy = new DatiTrenoFamiglia((DatiTrenoFamiglia) trainPair.getValue());
                // Saved trains and their routes are keyed by a new reference built from the copy,
                // and each DatiPercorsoPiazzamento copy is rebuilt against that key.
                TrenoRiferimento copyRef = new TrenoRiferimento(trainCopy, false);
                savedTrains.put(copyRef, trainCopy);
                
                // Copiar los itinerarios asociados
                Map<Integer, DatiPercorsoPiazzamento> routeCopy = new HashMap<Integer, DatiPercorsoPiazzamento>();
                Map<Integer, DatiPercorsoPiazzamento> route = store.placementRoutes.get(trainRef);
                if (route != null) {
                    for (Map.Entry<Integer, DatiPercorsoPiazzamento> entry : route.entrySet()) {
                        routeCopy.put(
                                                            entry.getKey(),
                                                            new DatiPercorsoPiazzamento(copyRef, entry.getValue())
                        );
                    }
                }
                if (!routeCopy.isEmpty()) {
                    // Solo guardamos si hay algún itinerario.
                    savedStops.put(copyRef, routeCopy);
                }
            }
        }

        // Guardar las periodicidades.
        savedPeriods = new LinkedList<DatiPeriodicitaFamiglia>();
        // With no periodicity entry the saved list stays empty, and apply will still put that
        // empty list under the family identifier.
        if (store.familyPeriodicities.containsKey(familyId)) {
            for (DatiPeriodicitaFamiglia periodo : store.familyPeriodicities.get(familyId)) {
                DatiPeriodicitaFamiglia refsaved = new DatiPeriodicitaFamiglia(periodo);
                savedPeriods.add(refsaved);
            }
        }
    }

    @Override
    public void apply() {
        // Borrar los trenes de la familia y sus itinerarios.
        for (Iterator<TrenoRiferimento> it = store.trains.keySet().iterator(); it.hasNext(); ) {
            TrenoRiferimento trainRef = it.next();
            // This removal runs whether or not the family existed, so trains added to it after
            // capture are dropped before anything is restored.
            if (!trainRef.isTrenoSingolo() && trainRef.getIDFamiglia() == familyId) {
                // Evitar CME
                it.remove();
                // Placement routes are keyed by the same references, so each one is removed
                // together with its train.
                store.placementRoutes.remove(trainRef);
            }
        }

        // Borrar todo si no existía antes.
        if (wasAbsent) {
            store.changedServiceIds.remove(familyId);
            store.editedServiceIds.remove(familyId);
            store.trainFamilies.remove(familyId);
            store.familyRoutes.remove(familyId);
            store.selectedServiceIds.remove(familyId);
            store.familyPeriodicities.remove(Integer.valueOf(familyId));

            return;
        }

        // Actualizar valores simples
        if (wasMarked) {
            // Each of the three flags is written back in both directions, so any membership added
            // or removed since capture is reversed.
            store.changedServiceIds.add(familyId);
        } else {
            store.changedServiceIds.remove(familyId);
        }
        if (wasLocked) {
            store.editedServiceIds.add(familyId);
        } else {
            store.editedServiceIds.remove(familyId);
        }
        if (wasHidden) {
            store.selectedServiceIds.add(familyId);
        } else {
            store.selectedServiceIds.remove(familyId);
        }

        // Actualizar identificadores.
        store.trainFamilies.put(familyId, savedFamily);
        store.familyRoutes.put(familyId, savedRoutes);

        // Reexportar itinerario y trenes.
        store.trains.putAll(savedTrains);
        // Restored trains and routes go back under the copied references; the ones held before
        // were removed by the loop at the start of apply.
        store.placementRoutes.putAll(savedStops);

        // Re-Exportar periodicidades de la familia
        store.familyPeriodicities.put(familyId, savedPeriods);

        // Los trenes restaurados dejan de estar marcados.
        for (TrenoRiferimento trainRef : savedTrains.keySet()) {
            // Runs after the trains are back, so no restored family train stays in changedTrains,
            // whatever its state at capture.
            store.changedTrains.remove(trainRef);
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
        // Reported before apply, so restoreGroup refreshes the family in the train cache even when
        // apply deletes it.
        familyIds.add(familyId);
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

    public int getFamilyId() {
        return familyId;
    }
}
