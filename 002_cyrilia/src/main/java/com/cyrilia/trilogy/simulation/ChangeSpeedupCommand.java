/*
 * Immutable SimulationCommand carrying one integer speedup value, which the constructor stores
 * without any range check.
 */
package com.cyrilia.trilogy.simulation;

public class ChangeSpeedupCommand implements SimulationCommand {
    private final int speedup;

    public ChangeSpeedupCommand(int speedup) {
        this.speedup = speedup;
    }

    public int getSpeedup() {
        return speedup;
    }
}
