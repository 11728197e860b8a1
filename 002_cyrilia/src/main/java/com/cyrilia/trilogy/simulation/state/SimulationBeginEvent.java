package com.cyrilia.trilogy.simulation.state;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;

import java.io.Serializable;

/**
 * Event triggered at the beginning of the simulation.
 *
 */
public class SimulationBeginEvent implements Serializable {
    
    private final double time;
    /**
     * Indexed by entity reference and by entity class, so one entity can hold several state
     * descriptions.
     */
    private final Table<SimulationEntityReference, Class, SimulationEntityStateDTO> currentEntitiesState;
    
    private SimulationBeginEvent(double time) {
        this.time = time;
        this.currentEntitiesState = HashBasedTable.create();
    }
    
    /**
     * The given table is stored as is, so later changes by the caller are visible through this
     * event.
     */
    private SimulationBeginEvent(double time, Table<SimulationEntityReference, Class, SimulationEntityStateDTO> currentEntitiesState) {
        this.time = time;
        this.currentEntitiesState = currentEntitiesState;
    }
    
    /**
     * Ottieni il tempo di simulazione.
     * @return tempo di simulazione.
     */
    public double getTime() {
        return time;
    }
    
    /**
     * Ottieni un dizionario con lo stato corrente delle entità simulate.
     * Gli stati sono indicizzati rispetto al riferimento di simulazione e alla classe dell'entità.
     * Scopo del dizionario è consentire a ogni entità simulata di avere un insieme di descrizioni
     * differenti.
     * @return dizionario con lo stato corrente delle entità simulate.
     */
    public Table<SimulationEntityReference, Class, SimulationEntityStateDTO> getCurrentEntitiesState() {
        // The view is read-only, but it still reflects any change to the underlying table.
        return Tables.unmodifiableTable(currentEntitiesState);
    }
    
    /**
     * Genera un evento simulazione con stato iniziale di simulazione antecedente al tempo di simulazione
     * indicato.
     * @param time tempo di simulazione.
     * @param currentEntitiesState dizionario con lo stato iniziale delle entità simulate.
     * @return crea un evento simulazione con stato delle entità simulate predefinito in un tempo di simulazione
     * generico.
     */
    public static SimulationBeginEvent withInitialState(double time, Table<SimulationEntityReference, Class, SimulationEntityStateDTO> currentEntitiesState) {
        return new SimulationBeginEvent(time, currentEntitiesState);
    }
    
    /**
     * Genera un evento simulazione con stato iniziale di simulazione nullo.
     * @param time tempo di simulazione.
     * @return crea un evento simulazione con stato delle entità predefinito nullo e tempo di simulazione generico.
     */
    public static SimulationBeginEvent withDefaultState(double time) {
        // Starts with an empty table, meaning no entity has a recorded state.
        return new SimulationBeginEvent(time);
    }
}
