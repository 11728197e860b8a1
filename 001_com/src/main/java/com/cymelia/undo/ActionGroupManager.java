package com.cymelia.undo;

import com.cymelia.database.TimetableEditor;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Stack;

/**
 * Sistema de almacenamiento y aplicación de cambios que permite deshacer grupos de cambios
 */
public class ActionGroupManager implements ActionGroup {
    // Datos sobre trenes, familias, colecciones y correspondencias
    private final TimetableEditor store;
    // Thread asociado al manejador
    private final Thread owner;

    // Grupos de cambios ya confirmados, el más reciente arriba
    // No tiene máximo, por eso es un Stack
    private final Stack<LinkedList<UndoableAction>> committedGroups;

    // Estado previo de los grupos deshechos, el más reciente arriba, para rehacerlos
    private final Stack<LinkedList<UndoableAction>> revertedGroups;

    // Conjunto de descripciones de cambios realizados en el grupo de modificación actual, sin confirmar
    private LinkedList<UndoableAction> currentGroup;

    // Identificadores de colecciones modificadas en el grupo de modificación actual
    private final HashSet<Integer> collectionIds;

    // Identificadores de grupos de colecciones modificados en el grupo de modificación actual
    private final HashSet<Integer> collectionGroupIds;

    // Identificadores de servicios (periodicidades) modificados en el grupo de modificación actual
    private final HashSet<Integer> serviceIds;

    // Identificadores de trenes simples modificados en el grupo de modificación actual
    private final HashSet<TrenoRiferimento> singleTrains;

    // Trenes; este conjunto sólo se vacía junto con los demás
    private final HashSet<TrenoRiferimento> touchedTrains;

    // Identificadores de familias de trenes modificadas en el grupo de modificación actual
    private final HashSet<Integer> familyIds;

    // Identificadores de correspondencias de tren modificadas en el grupo de modificación actual
    private final HashSet<Integer> correspondenceIds;

    // While true, closed groups keep their identifiers for the notification sent by riprendi
    private boolean suspended;

    /**
     * Constructor a partir de los datos a modificar y del thread válido
     * @param store datos a modificar
     * @param owner thread válido
     */
    public ActionGroupManager(TimetableEditor store, Thread owner) {
        this.store = store;
        this.owner = owner;
        committedGroups = new Stack<LinkedList<UndoableAction>>();
        revertedGroups = new Stack<LinkedList<UndoableAction>>();

        collectionIds = new HashSet<Integer>();
        collectionGroupIds = new HashSet<Integer>();
        serviceIds = new HashSet<Integer>();
        singleTrains = new HashSet<TrenoRiferimento>();
        touchedTrains = new HashSet<TrenoRiferimento>();
        familyIds = new HashSet<Integer>();
        correspondenceIds = new HashSet<Integer>();
    }

    /**
     * Empieza a cambiar cosas
     */
    @Override
    public void beginGroup() {
        // Si no somos el thread válido, fuera.
        if (!Thread.currentThread().equals(owner)) {
            // Calls from any thread other than the owner are ignored, so no group is opened for
            // them and the tracking sets keep what they hold.
            return;
        }

        // Groups do not nest; opening a second one before endGroup or cancelGroup throws.
        if (currentGroup != null) {
            throw new RuntimeException("Action group already open");
        }

        currentGroup = new LinkedList<UndoableAction>();
        if (suspended) return;

        // The tracking sets are reset here, so a cancelled group leaves no stale entries.
        collectionIds.clear();
        collectionGroupIds.clear();
        correspondenceIds.clear();
        serviceIds.clear();
        singleTrains.clear();
        touchedTrains.clear();
        familyIds.clear();
    }

    /**
     * ¿Estamos dentro de un grupo?
     * @return true si estamos
     */
    public boolean isGroupOpen() {
        // Si no somos el thread válido, fuera.
        if (!Thread.currentThread().equals(owner)) {
            return false;
        }

        return (currentGroup != null);
    }

    public boolean isInTransaction() { return isGroupOpen(); }

    public void beginTransaction() { beginGroup(); }

    public void commitTransaction() { endGroup(); }

    public void rollbackTransaction() { cancelGroup(); }

    public void trackTrain(TrenoRiferimento train) { recordSingleTrain(train); }

    public void trackFamily(Integer familyId) { recordFamily(familyId); }

    public void trackCorrespondence(int correspondenceId) { recordCorrespondence(correspondenceId); }

    /**
     * Termina de hacer los cambios en curso
     */
    @Override
    public void endGroup() {
        // Si no somos el thread válido, mandemos todo.
        if (!Thread.currentThread().equals(owner)) {
            // A non-owner thread gets no undo entry, but the identifiers it recorded are still
            // notified and the sets emptied.
            commitPendingChanges();
            return;
        }

        // Si hay un grupo sobre el que trabajar...
        if (currentGroup != null) {
            // Si tiene elementos, lo guardamos
            if (!currentGroup.isEmpty()) {
                // Only non-empty groups are pushed, so revertLastGroup never pops a group that
                // restores nothing.
                committedGroups.push(currentGroup);
                // A new change makes the undone groups stale, so they can no longer be redone.
                revertedGroups.clear();

                // Notification happens only when the group holds actions; with an empty group the
                // tracking sets are left as they are.
                if (!suspended) commitPendingChanges();
            }

            currentGroup = null;
        }
    }

    /**
     * Suspende las notificaciones de los grupos que se cierran
     */
    @Override
    public void sospendi() {
        if (!Thread.currentThread().equals(owner)) return;
        suspended = true;
    }

    /**
     * Reactiva las notificaciones y notifica lo recogido mientras estaban suspendidas
     */
    @Override
    public void riprendi() {
        if (!Thread.currentThread().equals(owner) || !suspended) return;
        suspended = false;
        commitPendingChanges();
    }

    /**
     * Cancela los cambios en curso
     */
    public void cancelGroup() {
        // Si no somos el thread válido, fuera.
        if (!Thread.currentThread().equals(owner)) {
            return;
        }

        if (currentGroup != null) {
            // Each action restores the snapshot it took when first recorded, which rolls the whole
            // group back; the group is then dropped without notification.
            for (UndoableAction action : currentGroup) {
                action.apply();
            }
        }
        currentGroup = null;
    }

    /**
     * Traza la modificación de un tren
     * @param train tren modificado
     */
    public void recordSingleTrain(TrenoRiferimento train) {
        // Si ya lo tenemos
        if ((currentGroup != null) && singleTrains.contains(train)) return;
        // The identifier is added even when no group is open or the caller is not the owner, so
        // commitPendingChanges can still report it.
        singleTrains.add(train);

        // Si no somos el thread válido, fuera.
        if (!Thread.currentThread().equals(owner)) {
            return;
        }

        // On the owner thread, recording outside an open group is an error.
        if (currentGroup == null) {
            throw new RuntimeException("Last action group has not been confirmed or canceled");
        }

        // The snapshot is taken now, before the caller changes the train, so only the first record
        // per group keeps the original state.
        SingleTrainAction action = new SingleTrainAction(store, train);
        currentGroup.add(action);
    }

    /**
     * Traza la modificación de una familia de trenes
     * @param familyId identificador interno de la familia de trenes
     */
    public void recordFamily(int familyId) {
        // Si ya lo tenemos
        if ((currentGroup != null) && familyIds.contains(familyId)) return;
        familyIds.add(familyId);

        // Si no somos el thread válido, fuera.
        if (!Thread.currentThread().equals(owner)) {
            return;
        }

        if (currentGroup == null) {
            throw new RuntimeException("Last action group has not been confirmed or canceled");
        }

        FamilyAction action = new FamilyAction(store, familyId);
        currentGroup.add(action);
    }

    /**
     * Traza la modificación de una colección
     * @param collectionId ID interno de la colección modificada
     */
    public void recordCollection(int collectionId) {
        // Si ya lo tenemos
        if ((currentGroup != null) && collectionIds.contains(collectionId)) return;
        collectionIds.add(collectionId);

        // Si no somos el thread válido, fuera.
        if (!Thread.currentThread().equals(owner)) {
            return;
        }

        if (currentGroup == null) {
            throw new RuntimeException("Last action group has not been confirmed or canceled");
        }

        CollectionAction action = new CollectionAction(store, collectionId);
        currentGroup.add(action);
    }

    /**
     * Traza la modificación de un grupo de colecciones
     * @param groupId identificador interno del grupo de colecciones
     */
    public void recordCollectionGroup(int groupId) {
        // Si ya lo tenemos
        if ((currentGroup != null) && collectionGroupIds.contains(groupId)) return;
        collectionGroupIds.add(groupId);

        // Si no somos el thread válido, fuera.
        if (!Thread.currentThread().equals(owner)) {
            return;
        }

        if (currentGroup == null) {
            throw new RuntimeException("Last action group has not been confirmed or canceled");
        }

        CollectionGroupAction action = new CollectionGroupAction(store, groupId);
        currentGroup.add(action);
    }

    /**
     * Traza la modificación de un servicio (código de periodicidad)
     * @param serviceId identificador interno del servicio
     */
    public void recordServicePeriodicity(int serviceId) {
        // Si ya lo tenemos
        if ((currentGroup != null) && serviceIds.contains(serviceId)) return;
        serviceIds.add(serviceId);

        // Si no somos el thread válido, fuera.
        if (!Thread.currentThread().equals(owner)) {
            return;
        }

        if (currentGroup == null) {
            throw new RuntimeException("Last action group has not been confirmed or canceled");
        }

        ServicePeriodicityAction action = new ServicePeriodicityAction(store, serviceId);
        currentGroup.add(action);
    }

    /**
     * Traza la modificación de una correspondencia (de tren)
     * @param correspondenceId identificador interno de la correspondencia
     */
    public void recordCorrespondence(int correspondenceId) {
        // Si ya lo tenemos
        if ((currentGroup != null) && correspondenceIds.contains(correspondenceId)) return;
        correspondenceIds.add(correspondenceId);

        // Every train or family linked to the correspondence is recorded as well, because
        // restoring it alone would leave those trains out of step.
        DatiTrenoCorrispondente corrispondente = store.correspondingTrains.get(correspondenceId);
        if (corrispondente != null) {
            for (TrenoPassaggioCorrispondenza corrispondenza : corrispondente.idTreniInArrivo) {
                if (corrispondenza.getIDTreno().isTrenoSingolo()) {
                    // Single trains and family trains are snapshotted differently, so the
                    // reference decides which record method is used.
                    recordSingleTrain( corrispondenza.getIDTreno() );
                } else {
                    recordFamily( corrispondenza.getIDTreno().getIDFamiglia() );
                }
            }
            for (TrenoPassaggioCorrispondenza corrispondenza : corrispondente.idTreniInPartenza) {
                if (corrispondenza.getIDTreno().isTrenoSingolo()) {
                    recordSingleTrain( corrispondenza.getIDTreno() );
                } else {
                    recordFamily( corrispondenza.getIDTreno().getIDFamiglia() );
                }
            }
        }

        // Si no somos el thread válido, fuera.
        if (!Thread.currentThread().equals(owner)) {
            return;
        }

        if (currentGroup == null) {
            throw new RuntimeException("Last action group has not been confirmed or canceled");
        }

        // The linked trains are recorded first, so in the group their actions come before this
        // one.
        CorrespondenceAction action = new CorrespondenceAction(store, correspondenceId);
        currentGroup.add(action);
    }

    /**
     * Revertir el último grupo de cambios.
     */
    public void revertLastGroup() {
        // Si no somos el thread válido, pues nos vamos...
        if (!Thread.currentThread().equals(owner)) {
            return;
        }

        // No admitir cuando hay un grupo abierto
        if (currentGroup != null) {
            // Reverting while a group is open would mix the open group's snapshots with the
            // restored state.
            throw new RuntimeException("Action group already open");
        }

        // Pero si no hay nada que hacer, tampoco insistamos
        if (committedGroups.empty()) {
            return;
        }

        restoreGroup(committedGroups, revertedGroups);
    }

    /**
     * Rehacer el último grupo deshecho.
     */
    public void reapplyLastGroup() {
        if (!Thread.currentThread().equals(owner)) {
            return;
        }

        if (currentGroup != null) {
            throw new RuntimeException("Action group already open");
        }

        if (revertedGroups.empty()) {
            return;
        }

        restoreGroup(revertedGroups, committedGroups);
    }

    /**
     * Repone el grupo más reciente de from y deja en to el estado que había antes, para volver
     * atrás otra vez.
     */
    private void restoreGroup(Stack<LinkedList<UndoableAction>> from, Stack<LinkedList<UndoableAction>> to) {

        // Crear las listas de cambios aplicados.
        HashSet<Integer> collectionIds = new HashSet<Integer>();
        HashSet<Integer> collectionGroupIds = new HashSet<Integer>();
        HashSet<Integer> serviceIds = new HashSet<Integer>();
        HashSet<TrenoRiferimento> singleTrains = new HashSet<TrenoRiferimento>();
        HashSet<Integer> familyIds = new HashSet<Integer>();
        HashSet<Integer> correspondenceIds = new HashSet<Integer>();

        // Deshacer el último grupo, recogiendo los identificadores afectados.
        LinkedList<UndoableAction> group = from.pop();
        to.push(snapshotOf(group));
        for (UndoableAction action : group) {
            action.collectChanges(collectionIds, collectionGroupIds, serviceIds, singleTrains, familyIds, correspondenceIds);
        }

        // Actualizar los trenes afectados.
        if (!serviceIds.isEmpty()) {
            // Both arguments null is passed when any service periodicity was restored.
            store.trainCache.refreshTrainOrFamily(null, null);
        }
        // Single trains are reloaded first and then invalidated in the cache.
        for(TrenoRiferimento ref : singleTrains) {
            try {
                store.trainCache.updateTrainNumbers(ref, null);
            }
            catch(ErroreTrenoNonValido ex) {
                ex.printStackTrace();

                // A restored train that fails to reload ends the process.
                System.exit(0);
            }
            store.trainCache.invalidateTrainOrFamily(ref, null);
        }

        // Families are invalidated one by one, then as a set, then reloaded and refreshed; that
        // order is kept here.
        for(Integer intObj : familyIds) {
            int id = intObj;
            store.trainCache.invalidateTrainOrFamily(null, Integer.valueOf(id));
        }
        store.trainCache.invalidateFamilies(familyIds);
        for(Integer intObj : familyIds) {
            int id = intObj;
            try {
                store.trainCache.updateTrainNumbers(null, id);
            }
            catch (ErroreTrenoNonValido ex) {
                ex.printStackTrace();

                System.exit(0);
            }

            store.trainCache.refreshTrainOrFamily(null, Integer.valueOf(id));
        }

        // arreglar las correspondencias
        for(Integer intObj : correspondenceIds) {
            int id = intObj;
            store.trainCache.removeTurnaround(id);
        }

        // Notificar a todos los cambios realizados.
        store.queueRefresh(
                /*collectionIds*/     collectionIds,
                /*collectionGroupIds*/collectionGroupIds,
                /*serviceIds*/        serviceIds,
                /*singleTrainIds*/    singleTrains,
                /*familyIds*/         familyIds,
                /*correspondenceIds*/ new HashSet<Integer>()
        );
    }

    /**
     * No hace nada
     */
    public void flush() {
    }

    /**
     * Toma otra vez, con su estado actual, lo que recogen las acciones del grupo, en el mismo orden
     */
    private LinkedList<UndoableAction> snapshotOf(LinkedList<UndoableAction> group) {
        LinkedList<UndoableAction> snapshot = new LinkedList<UndoableAction>();
        for (UndoableAction action : group) {
            if (action instanceof SingleTrainAction) {
                snapshot.add(new SingleTrainAction(store, ((SingleTrainAction) action).getTrain()));
            } else if (action instanceof FamilyAction) {
                snapshot.add(new FamilyAction(store, ((FamilyAction) action).getFamilyId()));
            } else if (action instanceof CollectionAction) {
                snapshot.add(new CollectionAction(store, ((CollectionAction) action).getCollectionId()));
            } else if (action instanceof CollectionGroupAction) {
                snapshot.add(new CollectionGroupAction(store, ((CollectionGroupAction) action).getGroupId()));
            } else if (action instanceof ServicePeriodicityAction) {
                snapshot.add(new ServicePeriodicityAction(store, ((ServicePeriodicityAction) action).getServiceId()));
            } else if (action instanceof CorrespondenceAction) {
                snapshot.add(new CorrespondenceAction(store, ((CorrespondenceAction) action).getCorrespondenceId()));
            }
        }
        return snapshot;
    }

    /**
     * Notifica los cambios registrados y vacía los conjuntos de identificadores
     */
    private void commitPendingChanges() {
        // As in revertLastGroup, correspondence identifiers are not passed to the notification.
        store.queueRefresh(
                /*collectionIds*/     collectionIds,
                /*collectionGroupIds*/collectionGroupIds,
                /*serviceIds*/        serviceIds,
                /*singleTrains*/      singleTrains,
                /*familyIds*/         familyIds,
                /*correspondenceIds*/ new HashSet<Integer>()
        );
        
        // All tracking sets are emptied, including touchedTrains.
        collectionIds.clear();
        collectionGroupIds.clear();
        serviceIds.clear();
        singleTrains.clear();
        touchedTrains.clear();
        familyIds.clear();
        correspondenceIds.clear();
    }

    /**
     * Olvida todos los grupos confirmados
     */
    public void clearHistory() {
        // History can only be cleared when no group is open; there is no thread check here.
        if (currentGroup == null) {
            committedGroups.clear();
            revertedGroups.clear();
        } else {
            throw new RuntimeException("Last action has not been confirmed");
        }
    }

    /**
     * Writes to the log whether a group is open and which identifiers it has recorded, to trace a
     * refused edit.
     */
    public void dumpState() {
        java.util.logging.Logger.getLogger("mainLogger").info("Action group " + (currentGroup == null ? "closed" : "open, " + currentGroup.size() + " actions")
                + "; trains " + singleTrains + ", families " + familyIds + ", collections " + collectionIds
                + ", collection groups " + collectionGroupIds + ", services " + serviceIds + ", correspondences " + correspondenceIds);
    }
}
