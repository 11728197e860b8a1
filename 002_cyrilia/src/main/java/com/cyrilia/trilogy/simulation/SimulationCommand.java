/*
 * Serializable marker type for simulation commands; declares no methods.
 */
package com.cyrilia.trilogy.simulation;

import java.io.Serializable;

public interface SimulationCommand extends Serializable {

}
