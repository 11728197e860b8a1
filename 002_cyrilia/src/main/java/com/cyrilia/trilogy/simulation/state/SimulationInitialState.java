package com.cyrilia.trilogy.simulation.state;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;

import java.io.Serializable;
import java.util.Objects;

/**
 * Rappresentazione dello stato iniziale parziale della simulazione con
 * l'elenco, diviso per tipologia, delle entità dello stato specificate
 * alla sua creazione.
 */
public class SimulationInitialState implements Serializable {

    /**
     * Start time of the state, copied unchanged by the copy constructor.
     */
    private final double beginTime;
    /**
     * Row is the entity, column is the state DTO class, so one entity can hold one state of each
     * type.
     */
    private final Table<SimulationEntityReference, Class, SimulationEntityStateDTO> currentEntitiesState;

    public SimulationInitialState(double beginTime) {
        this.beginTime = beginTime;
        this.currentEntitiesState = HashBasedTable.create();
    }

    public SimulationInitialState(SimulationInitialState copy) {
        // Lancio la NullPointerException se la copia è null
        Objects.requireNonNull(copy);
        this.beginTime = copy.beginTime;
        // Copies the table so later changes to either instance do not affect the other.
        this.currentEntitiesState = HashBasedTable.create(copy.currentEntitiesState);
    }

    /**
     * Aggiunge l'entità indicata nello stato iniziale, oppure la aggiorna se
     * già presente.
     *
     * @param reference riferimento all'entità
     * @param newState nuovo stato dell'entità
     */
    public void update(SimulationEntityReference reference, SimulationEntityStateDTO newState) {
        Objects.requireNonNull(reference, "Reference cannot be null");
        Objects.requireNonNull(newState, "SimulationEntityStateDTO cannot be null");
        // Default states are not stored: updating to the default removes any earlier entry of that
        // type, and absence means default.
        if (newState.isInDefaultState()) {
            currentEntitiesState.remove(reference, newState.getClass());
        } else {
            currentEntitiesState.put(reference, newState.getClass(), newState);
        }
    }

    /**
     * Rimuove un'entità dallo stato iniziale.
     *
     * @param reference riferimento all'entità da rimuovere nello stato iniziale
     */
    public void remove(SimulationEntityReference reference) {
        Objects.requireNonNull(reference, "Reference cannot be null");
        // Clears every state type for the entity at once.
        currentEntitiesState.row(reference).clear();
    }

    public double getBeginTime() {
        return beginTime;
    }

    public Table<SimulationEntityReference, Class, SimulationEntityStateDTO> getCurrentEntitiesState() {
        // Read-only view; it still reflects later updates to this instance.
        return Tables.unmodifiableTable(currentEntitiesState);
    }

}
