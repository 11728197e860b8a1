/*
 * A scheduling phase identified by an integer priority; DEFAULT has priority zero.
 */
package com.cyrilia.trilogy.simulator.scheduler;

public interface Phase {

    Phase DEFAULT = () -> 0;

    int getPriority();
}
