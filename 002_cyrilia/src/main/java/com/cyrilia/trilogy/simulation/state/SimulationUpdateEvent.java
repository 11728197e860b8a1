/*
 * Declares what each serializable simulation update exposes: whether it is empty, whether it is a
 * breakpoint, and its time.
 */
package com.cyrilia.trilogy.simulation.state;

import java.io.Serializable;

public interface SimulationUpdateEvent extends Serializable {
    
    boolean isEmpty();
    boolean isBreakpoint();
    double getTime();
    
}
