/*
 * Serializable state of one entity; SimulationInitialState drops entities whose state reports
 * default.
 */
package com.cyrilia.trilogy.simulation.state;

import java.io.Serializable;

public interface SimulationEntityStateDTO extends Serializable {

    boolean isInDefaultState();

}
