/*
 * Marker type for serializable simulation state values.
 */
package com.cyrilia.trilogy.simulation.state;

import java.io.Serializable;

public interface SimulationStateValue extends Serializable {

}
