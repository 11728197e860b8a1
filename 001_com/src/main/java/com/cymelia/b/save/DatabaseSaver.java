/*
 * Loads a scenario's shared reference tables from a ScenarioStore into the TimetableEditor and
 * writes their pending additions, updates and deletions back. loadAll replaces each table inside
 * one store transaction, starting with code types because later loaders receive them. saveAll
 * takes a basic path when the scenario is not editable, writing only station load factors and
 * categories, and an expert path otherwise, writing every table. Both paths end with
 * touchEditingTime, and only after it succeeds are the tables' pending sets cleared and
 * common-data listeners notified. SQL failures roll the store back and are mapped to SaveResult
 * values.
 */
package com.cymelia.b.save;

import com.cymelia.core.operators.CacheEntry;
import com.cymelia.database.SaveResult;
import com.cymelia.database.ScenarioStore;
import com.cymelia.database.TimetableEditor;
import com.cymelia.fondamentali.dialogs.Dialogs;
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
    /**
     * The editor's tables are both replaced by loadAll and read for pending changes by saveAll.
     */
    private TimetableEditor tt;
    /**
     * Carries the transaction: commit, rollback and the editing-time calls all go through it.
     */
    private ScenarioStore store;

    public DatabaseSaver(TimetableEditor tt, ScenarioStore store) {
        this.tt = tt;
        this.store = store;
    }

    @Override public void loadAll() {
        // disposed stays true while tables are swapped and is reset after success or SQLException;
        // any other exception leaves the method before the reset.
        tt.disposed = true;
        tt.actionGroup.clearHistory();
        store.lockAndReadEditingTime();
        try {
            /*
             * Code types
             */
            tt.codeTypes = store.loadCodeTypes(tt.localities, tt.arcs);
            /*
             * Locality types
             */
            tt.localityTypes = store.loadTipiLocalita(tt.codeTypes, tt);
            /*
             * Load factors
             */
            tt.stationLoadFactors = store.loadStationLoadFactors(tt);
            /*
             * Arc types
             */
            tt.arcTypes = store.loadTipiArco(tt.codeTypes, tt);
            /*
             * Operators
             */
            tt.operators = store.loadGestori(tt.codeTypes, tt);
            /*
             * Categories
             */
            tt.trainCategories = store.loadCategories(tt.codeTypes, tt);
            /*
             * Ranges
             */
            tt.ranks = store.loadRanges(tt.codeTypes, tt);
            /*
             * Traction systems
             */
            tt.tractionSystems = store.loadTractionSystems(tt.codeTypes, tt);
            /*
             * Composition parts
             */
            tt.compositionParts = store.loadCompositionParts(tt.codeTypes, tt);
            /*
             * Compositions
             */
            tt.compositions = store.loadCompositions(tt.codeTypes, tt);
            // One commit covers all ten loads.
            store.commit();
        } catch (SQLException e) {
            // The error is printed and shown; the rollback keeps a partial load out of the store,
            // and disposed is still reset below.
            e.printStackTrace();
            store.rollback();
            // Tables assigned before the failure keep their new contents in the editor; e.g. a
            // failure in loadCategories leaves codeTypes through operators reloaded and the later
            // tables as they were.
            Dialogs.showMessage(null, tt.messages.getString("InterfacciaOrario.erroreCaricamentoGenerico"), Dialogs.ERROR_MESSAGE_TYPE);
        }
        tt.disposed = false;
    }

    /**
     * True when any expert-only table has an added or updated entry. Station load factors and
     * categories are excluded, and deletions are not looked at, so a table with only deletions
     * counts as unchanged.
     */
    private boolean hasPendingChanges() {
        return tt.codeTypes.getAdded().iterator().hasNext()
            || tt.codeTypes.getUpdated().iterator().hasNext()
            || tt.localityTypes.getAdded().iterator().hasNext()
            || tt.localityTypes.getUpdated().iterator().hasNext()
            || tt.arcTypes.getAdded().iterator().hasNext()
            || tt.arcTypes.getUpdated().iterator().hasNext()
            || tt.operators.getAdded().iterator().hasNext()
            || tt.operators.getUpdated().iterator().hasNext()
            || tt.compositionParts.getAdded().iterator().hasNext()
            || tt.compositionParts.getUpdated().iterator().hasNext()
            || tt.ranks.getAdded().iterator().hasNext()
            || tt.ranks.getUpdated().iterator().hasNext()
            || tt.tractionSystems.getNew().iterator().hasNext()
            || tt.tractionSystems.getModified().iterator().hasNext()
            || tt.compositions.getAdded().iterator().hasNext()
            || tt.compositions.getUpdated().iterator().hasNext();
    }

    @Override public SaveResult saveAll(boolean forceIssueNotification) {
        // Refuses only a scenario that is not editable and has expert-only changes. E.g. not
        // editable with just a new category: hasPendingChanges is false, so the basic path saves
        // it; not editable with an updated arc type: SCENARIO_BLOCCATO is returned and nothing is
        // written.
        if (!(tt.isScenarioEditable() || !hasPendingChanges()))
            return SaveResult.SCENARIO_BLOCCATO;

        tt.actionGroup.clearHistory();
        // Any non-zero result aborts with a generic error before anything is written, after
        // history has already been cleared.
        if (store.checkEditingChanged() != 0)
            return SaveResult.ERRORE_SALVATAGGIO_GENERICO;
        long newTime = -1;
        // Set when a category delete reports its data in use; the save still runs to the end, and
        // this changes only the returned result.
        boolean dataInUse = false;
        try {
            // A non-editable scenario that gets here has no expert-only adds or updates; any
            // expert-only deletions it has are left pending by this path.
            if (!tt.isScenarioEditable()) {
                /*
                 * BASIC CASE:
                 * Only station load factors and categories are saved.
                 */

                /*
                 * Station load factors.
                 */
                for (DatiStationLoadFactor factor : tt.stationLoadFactors.getNew())
                    store.insertStationLoadFactor(factor);
                for (DatiStationLoadFactor factor : tt.stationLoadFactors.getModified())
                    store.updateStationLoadFactor(factor);
                for (int loadFactorId : tt.stationLoadFactors.getRemovedIds())
                    store.deleteStationLoadFactor(loadFactorId);

                /*
                 * Categories.
                 */
                for (DatiCategoriaTreno category : tt.trainCategories.getAdded())
                    store.saveCategory(category);
                for (DatiCategoriaTreno category : tt.trainCategories.getUpdated())
                    store.updateCategory(category);
                // deleteCategory's result is or-ed into the flag, so one category in use is enough
                // to set it.
                for (int categoryId : tt.trainCategories.getDeleted())
                    dataInUse |= store.deleteCategory(categoryId);

                /*
                 * Finish.
                 */
                if (store.touchEditingTime() < 0) {
                    // A negative result undoes every write above and leaves all pending sets as
                    // they were, so the same changes are still there for another attempt.
                    store.rollbackQuietly();
                    return SaveResult.ERRORE_SALVATAGGIO_GENERICO;
                }
                // Send the notification only after the save is successful
                tt.stationLoadFactors.markSaved();
                tt.trainCategories.clearPending();
                tt.notifier.notifyCommonData();
            } else {
                /*
                 * EXPERT CASE:
                 * Every data type is saved.
                 */

                /*
                 * 1. Insert new objects and update modified ones
                 */
                for (DatiTipoCodice type : tt.codeTypes.getAdded())
                    store.insertCodeType(type);

                // Code types are written before the tables that receive them when loading, and in
                // step 2 they are deleted last.
                for (DatiTipoCodice type : tt.codeTypes.getUpdated())
                    store.updateCodeType(type);

                for (DatiTipoDiLocalita type : tt.localityTypes.getAdded())
                    store.insertTipoLocalita(type);

                for (DatiTipoDiLocalita type : tt.localityTypes.getUpdated())
                    store.updateTipoLocalita(type);

                for (DatiStationLoadFactor factor : tt.stationLoadFactors.getNew())
                    store.insertStationLoadFactor(factor);

                for (DatiStationLoadFactor factor : tt.stationLoadFactors.getModified())
                    store.updateStationLoadFactor(factor);

                for (DatiTipoDiArco type : tt.arcTypes.getAdded())
                    store.insertTipoArco(type);

                for (DatiTipoDiArco type : tt.arcTypes.getUpdated())
                    store.updateTipoArco(type);

                for (CacheEntry scheduler : tt.operators.getAdded())
                    store.insertGestore(scheduler);

                for (CacheEntry scheduler : tt.operators.getUpdated())
                    store.updateGestore(scheduler);

                for (DatiCategoriaTreno category : tt.trainCategories.getAdded())
                    store.saveCategory(category);

                for (DatiCategoriaTreno category : tt.trainCategories.getUpdated())
                    store.updateCategory(category);

                // Composition parts and compositions go to the store as whole collections instead
                // of one call per entry.
                store.saveCompositionParts(tt.compositionParts.getAdded());

                store.updateCompositionParts(tt.compositionParts.getUpdated());

                for (DatiRango range : tt.ranks.getAdded())
                    store.saveRange(range);

                for (DatiRango range : tt.ranks.getUpdated())
                    store.updateRange(range);

                for (DatiSistemaTrazione system : tt.tractionSystems.getNew())
                    store.saveTractionSystem(system);

                for (DatiSistemaTrazione system : tt.tractionSystems.getModified())
                    store.updateTractionSystem(system);

                // Compositions are written after parts, ranks and traction systems, and are the
                // first table deleted in step 2.
                store.insertComposizioni(tt.compositions.getAdded());

                store.updateComposizioni(tt.compositions.getUpdated());

                /*
                 * 2. Delete removed objects
                 */
                for (int v : tt.compositions.getDeleted())
                    store.deleteComposizione(v);

                // Deletions run roughly in the reverse of the insert order, ending with code
                // types, so tables that others are built from go last.
                for (int v : tt.tractionSystems.getRemovedIds())
                    store.deleteTractionSystem(v);

                for (int v : tt.ranks.getDeleted())
                    store.deleteRange(v);

                for (int v : tt.compositionParts.getDeleted())
                    store.deleteCompositionPart(v);

                // As in the basic path, a category still in use only sets dataInUse, and the
                // remaining deletions still run.
                for (int v : tt.trainCategories.getDeleted())
                    dataInUse |= store.deleteCategory(v);

                for (int v : tt.operators.getDeleted())
                    store.deleteGestore(v);

                for (int v : tt.arcTypes.getDeleted())
                    store.deleteTipoArco(v);

                for (int v : tt.localityTypes.getDeleted())
                    store.deleteTipoLocalita(v);

                for (int v : tt.stationLoadFactors.getRemovedIds())
                    store.deleteStationLoadFactor(v);

                for (int v : tt.codeTypes.getDeleted())
                    store.deleteTipoCodice(v);

                /*
                 * 3. Finish.
                 */
                if (store.touchEditingTime() < 0) {
                    // Same rollback as the basic path; none of the pending sets below are cleared.
                    store.rollbackQuietly();
                    return SaveResult.ERRORE_SALVATAGGIO_GENERICO;
                }
                // Pending changes are cleared only after the save is successful
                tt.codeTypes.clearPending();
                tt.operators.clearPending();
                tt.compositionParts.clearPending();
                tt.localityTypes.clearPending();
                // Station load factors and traction systems are reset with markSaved, while the
                // other tables use clearPending.
                tt.stationLoadFactors.markSaved();
                tt.arcTypes.clearPending();
                tt.trainCategories.clearPending();
                tt.ranks.clearPending();
                tt.tractionSystems.markSaved();
                tt.compositions.clearPending();
                tt.notifier.notifyCommonData();
            }
        } catch (SQLException e) {
            // SQLState 23503 is rolled back and reported as ERRORE_DATI_IN_USO; every other SQL
            // error is logged to mainLogger, rolled back and reported as a generic save error.
            if (e.getSQLState().equals("23503")) {
                e.printStackTrace();
                store.rollbackQuietly();
                return SaveResult.ERRORE_DATI_IN_USO;
            }
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
            store.rollbackQuietly();
            return SaveResult.ERRORE_SALVATAGGIO_GENERICO;
        }

        // Reached only after a successful save, including one with dataInUse set; the revision
        // callback runs only when the caller asks for it.
        if (forceIssueNotification)
            tt.onRevisionUpdated(newTime);
        // Even though everything else was written and the pending sets were cleared, a category
        // delete that hit data in use makes the result ERRORE_DATI_IN_USO.
        if (dataInUse)
            return SaveResult.ERRORE_DATI_IN_USO;
        return SaveResult.OK;
    }
}
