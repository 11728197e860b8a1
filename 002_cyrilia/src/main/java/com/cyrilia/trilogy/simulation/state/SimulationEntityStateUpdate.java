/*
 * Pairs an entity reference with the new state it takes in a simulation step; both are stored as
 * given and cannot be replaced afterwards.
 */
package com.cyrilia.trilogy.simulation.state;

import java.io.Serializable;

public class SimulationEntityStateUpdate implements Serializable {

    private final SimulationEntityReference reference;
    private final SimulationEntityStateDTO newState;

    public SimulationEntityStateUpdate(SimulationEntityReference reference, SimulationEntityStateDTO newState) {
        this.reference = reference;
        this.newState = newState;
    }

    public SimulationEntityReference getReference() {
        return reference;
    }

    public SimulationEntityStateDTO getNewState() {
        return newState;
    }

}
