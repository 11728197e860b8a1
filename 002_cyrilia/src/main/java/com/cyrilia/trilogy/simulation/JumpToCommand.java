/*
 * Immutable SimulationCommand carrying one double time value, which the constructor stores
 * unchecked.
 */
package com.cyrilia.trilogy.simulation;

public class JumpToCommand implements SimulationCommand {
    private final double time;

    public JumpToCommand(double time) {
        this.time = time;
    }

    public double getTime() {
        return time;
    }
}
