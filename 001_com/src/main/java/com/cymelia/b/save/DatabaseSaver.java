package com.cymelia.b.save;

import com.cymelia.core.operators.CacheEntry;
import com.cymelia.database.SaveResult;
import com.cymelia.database.ScenarioStore;
import com.cymelia.database.TimetableEditor;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiRango;
import com.cymelia.strutture.DatiSistemaTrazione;
import com.cymelia.strutture.DatiStationLoadFactor;
import com.cymelia.strutture.DatiTipoCodice;
import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.DatiTipoDiLocalita;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DatabaseSaver implements SaveControl {
    private TimetableEditor tt;
    private ScenarioStore store;

    public DatabaseSaver(TimetableEditor tt, ScenarioStore store) {
        this.tt = tt;
        this.store = store;
    }

    /**
     * Marks the editor disposed and takes the locks while the store is read; ends with a commit,
     * or a rollback on an SQL error.
     */
    @Override public void loadAll() {
        tt.disposed = true;
        tt.lockManager.clearHistory();
        store.lockAndReadEditingTime();
        try {
            /*
             * Code types
             */
            tt.trainsHandler = store.loadCodeTypes(tt.localities, tt.arcs);
            /*
             * Locality types
             */
            tt.conflictChecker = store.loadTipiLocalita(tt.trainsHandler, tt);
            /*
             * Load factors
             */
            tt.stationHandler = store.loadStationLoadFactors(tt);
            /*
             * Arc types
             */
            tt.switchHandler = store.loadTipiArco(tt.trainsHandler, tt);
            /*
             * Schedulers
             */
            tt.scheduleHandler = store.loadGestori(tt.trainsHandler, tt);
            /*
             * Categories
             */
            tt.timetableChecker = store.loadCategories(tt.trainsHandler, tt);
            /*
             * Ranges
             */
            tt.routeHandler = store.loadRanges(tt.trainsHandler, tt);
            /*
             * Traction systems
             */
            tt.signalHandler = store.loadTractionSystems(tt.trainsHandler, tt);
            /*
             * Composition parts
             */
            tt.pathHandler = store.loadCompositionParts(tt.trainsHandler, tt);
            /*
             * Compositions
             */
            tt.platformHandler = store.loadCompositions(tt.trainsHandler, tt);
            store.commit();
        } catch (SQLException e) {
            // The error is only printed; the rollback keeps a partial load out of the store, and
            // disposed is still reset below.
            e.printStackTrace();
            store.rollback();
        }
        tt.disposed = false;
    }

    /**
     * True when any handler other than station load factors and categories has additions or
     * updates; deletions are not counted.
     */
    private boolean hasPendingChanges() {
        return tt.trainsHandler.getAdded().iterator().hasNext()
            || tt.trainsHandler.getUpdated().iterator().hasNext()
            || tt.conflictChecker.getAdded().iterator().hasNext()
            || tt.conflictChecker.getUpdated().iterator().hasNext()
            || tt.switchHandler.getAdded().iterator().hasNext()
            || tt.switchHandler.getUpdated().iterator().hasNext()
            || tt.scheduleHandler.getAdded().iterator().hasNext()
            || tt.scheduleHandler.getUpdated().iterator().hasNext()
            || tt.pathHandler.getAdded().iterator().hasNext()
            || tt.pathHandler.getUpdated().iterator().hasNext()
            || tt.routeHandler.getAdded().iterator().hasNext()
            || tt.routeHandler.getUpdated().iterator().hasNext()
            || tt.signalHandler.getNew().iterator().hasNext()
            || tt.signalHandler.getModified().iterator().hasNext()
            || tt.platformHandler.getAdded().iterator().hasNext()
            || tt.platformHandler.getUpdated().iterator().hasNext();
    }

    @Override public SaveResult saveAll(boolean forceIssueNotification) {
        // Only expert data or an empty set of other pending changes can be saved; otherwise the
        // scenario counts as locked.
        if (!(tt.hasUnsavedData() || !hasPendingChanges()))
            return SaveResult.SCENARIO_BLOCCATO;

        tt.lockManager.clearHistory();
        // A nonzero result means the stored editing time moved since it was read, and the save is
        // abandoned before any write.
        if (store.checkEditingChanged() != 0)
            return SaveResult.ERRORE_SALVATAGGIO_GENERICO;
        // Stays at -1 because nothing in this method assigns it; that value is what
        // onRevisionUpdated receives.
        long newTime = -1;
        boolean dataInUse = false;
        try {
            // Without unsaved expert data only station load factors and categories are written.
            if (!tt.hasUnsavedData()) {
                /*
                 * BASIC CASE:
                 * Only station load factors and categories are saved.
                 */

                /*
                 * Station load factors.
                 */
                for (DatiStationLoadFactor factor : tt.stationHandler.getNew())
                    store.insertStationLoadFactor(factor);
                for (DatiStationLoadFactor factor : tt.stationHandler.getModified())
                    store.updateStationLoadFactor(factor);
                for (int loadFactorId : tt.stationHandler.getRemovedIds())
                    store.deleteStationLoadFactor(loadFactorId);

                /*
                 * Categories.
                 */
                for (DatiCategoriaTreno category : tt.timetableChecker.getAdded())
                    store.saveCategory(category);
                for (DatiCategoriaTreno category : tt.timetableChecker.getUpdated())
                    store.updateCategory(category);
                for (int categoryId : tt.timetableChecker.getDeleted())
                    dataInUse |= store.deleteCategory(categoryId);

                /*
                 * Finish.
                 */
                if (store.touchEditingTime() < 0) {
                    store.rollbackQuietly();
                    return SaveResult.ERRORE_SALVATAGGIO_GENERICO;
                }
                // Send the notification only after the save is successful
                tt.stationHandler.markSaved();
                tt.timetableChecker.clearPending();
                tt.notifier.notifyCommonData();
            } else {
                /*
                 * EXPERT CASE:
                 * Every data type is saved.
                 */

                /*
                 * 1. Insert new objects and update modified ones
                 */
                for (DatiTipoCodice type : tt.trainsHandler.getAdded())
                    store.insertCodeType(type);

                for (DatiTipoCodice type : tt.trainsHandler.getUpdated())
                    store.updateCodeType(type);

                for (DatiTipoDiLocalita type : tt.conflictChecker.getAdded())
                    store.insertTipoLocalita(type);

                for (DatiTipoDiLocalita type : tt.conflictChecker.getUpdated())
                    store.updateTipoLocalita(type);

                for (DatiStationLoadFactor factor : tt.stationHandler.getNew())
                    store.insertStationLoadFactor(factor);

                for (DatiStationLoadFactor factor : tt.stationHandler.getModified())
                    store.updateStationLoadFactor(factor);

                for (DatiTipoDiArco type : tt.switchHandler.getAdded())
                    store.insertTipoArco(type);

                for (DatiTipoDiArco type : tt.switchHandler.getUpdated())
                    store.updateTipoArco(type);

                for (CacheEntry scheduler : tt.scheduleHandler.getAdded())
                    store.insertGestore(scheduler);

                for (CacheEntry scheduler : tt.scheduleHandler.getUpdated())
                    store.updateGestore(scheduler);

                for (DatiCategoriaTreno category : tt.timetableChecker.getAdded())
                    store.saveCategory(category);

                for (DatiCategoriaTreno category : tt.timetableChecker.getUpdated())
                    store.updateCategory(category);

                store.saveCompositionParts(tt.pathHandler.getAdded());

                store.updateCompositionParts(tt.pathHandler.getUpdated());

                for (DatiRango range : tt.routeHandler.getAdded())
                    store.saveRange(range);

                for (DatiRango range : tt.routeHandler.getUpdated())
                    store.updateRange(range);

                for (DatiSistemaTrazione system : tt.signalHandler.getNew())
                    store.saveTractionSystem(system);

                for (DatiSistemaTrazione system : tt.signalHandler.getModified())
                    store.updateTractionSystem(system);

                store.insertComposizioni(tt.platformHandler.getAdded());

                store.updateComposizioni(tt.platformHandler.getUpdated());

                /*
                 * 2. Delete removed objects
                 */
                for (int v : tt.platformHandler.getDeleted())
                    store.deleteComposizione(v);

                for (int v : tt.signalHandler.getRemovedIds())
                    store.deleteTractionSystem(v);

                for (int v : tt.routeHandler.getDeleted())
                    store.deleteRange(v);

                for (int v : tt.pathHandler.getDeleted())
                    store.deleteCompositionPart(v);

                for (int v : tt.timetableChecker.getDeleted())
                    dataInUse |= store.deleteCategory(v);

                for (int v : tt.scheduleHandler.getDeleted())
                    store.deleteGestore(v);

                for (int v : tt.switchHandler.getDeleted())
                    store.deleteTipoArco(v);

                for (int v : tt.conflictChecker.getDeleted())
                    store.deleteTipoLocalita(v);

                for (int v : tt.stationHandler.getRemovedIds())
                    store.deleteStationLoadFactor(v);

                for (int v : tt.trainsHandler.getDeleted())
                    store.deleteTipoCodice(v);

                /*
                 * 3. Finish.
                 */
                if (store.touchEditingTime() < 0) {
                    store.rollbackQuietly();
                    return SaveResult.ERRORE_SALVATAGGIO_GENERICO;
                }
                // Pending changes are cleared only after the save is successful
                tt.trainsHandler.clearPending();
                tt.scheduleHandler.clearPending();
                tt.pathHandler.clearPending();
                tt.conflictChecker.clearPending();
                tt.stationHandler.markSaved();
                tt.switchHandler.clearPending();
                tt.timetableChecker.clearPending();
                tt.routeHandler.clearPending();
                tt.signalHandler.markSaved();
                tt.platformHandler.clearPending();
                tt.notifier.notifyCommonData();
            }
        } catch (SQLException e) {
            // 23503 is the standard SQL state for a foreign key violation, reported as data still
            // in use.
            if (e.getSQLState().equals("23503")) {
                e.printStackTrace();
                store.rollbackQuietly();
                return SaveResult.ERRORE_DATI_IN_USO;
            }
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
            store.rollbackQuietly();
            return SaveResult.ERRORE_SALVATAGGIO_GENERICO;
        }

        // Runs only after a successful save; a save that succeeded but could not delete some
        // categories still reports data in use.
        if (forceIssueNotification)
            tt.onRevisionUpdated(newTime);
        if (dataInUse)
            return SaveResult.ERRORE_DATI_IN_USO;
        return SaveResult.OK;
    }
}
