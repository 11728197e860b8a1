package com.cyrilia.trilogy.simulation.state;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rappresentazione dei salti di stato della simulazione, composta dallo stato
 * iniziale parziale delle entità specificate e dalla successione di aggiornamenti
 * di stato, con riferimento a tali entità, con tempo crescente in ordine.
 */
public class SimulationStateFrame implements Serializable, Iterable<SimulationStateUpdate> {

    private final SimulationInitialState initialState;
    private final List<SimulationStateUpdate> updates;

    public SimulationStateFrame(SimulationInitialState initialState) {
        this.updates = new ArrayList<>();
        // Defensive copy: later changes to the caller's initial state do not reach this frame.
        this.initialState = new SimulationInitialState(initialState);
    }

    public void addUpdate(SimulationStateUpdate update) {
        this.updates.add(update);
    }

    public SimulationInitialState getInitialState() {
        return initialState;
    }

    /**
     * Ritorna la lista di aggiornamenti di stato ordinata con tempo crescente.
     *
     * @return lista di aggiornamenti di stato ordinata con tempo crescente.
     */
    public List<SimulationStateUpdate> getUpdates() {
        // Returns the live list, so callers can change the frame's updates.
        return updates;
    }

    @Override
    public Iterator<SimulationStateUpdate> iterator() {
        return this.updates.iterator();
    }

    public double getBeginTime() {
        return this.initialState.getBeginTime();
    }

    public double getEndTime() {
        // Throws when there are no updates yet; the begin time is not used as a fallback.
        return this.updates.get(this.updates.size() - 1).getTime();
    }

}
