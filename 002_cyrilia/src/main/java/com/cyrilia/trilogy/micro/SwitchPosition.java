/*
 * The two states a switch reports as its simulation status.
 */
package com.cyrilia.trilogy.micro;

import com.cyrilia.trilogy.simulation.state.SimulationEntityStatus;

public enum SwitchPosition implements SimulationEntityStatus {
    STRAIGHT, DIVERGING;
}
