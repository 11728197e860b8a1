/*
 * Marker type for serializable status values, such as the level crossing status enum.
 */
package com.cyrilia.trilogy.simulation.state;

import java.io.Serializable;

public interface SimulationEntityStatus extends Serializable {

}
