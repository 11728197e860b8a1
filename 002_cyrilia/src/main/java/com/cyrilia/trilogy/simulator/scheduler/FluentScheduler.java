/*
 * Single entry point that returns a ScheduleBuilder for a given simulation time.
 */
package com.cyrilia.trilogy.simulator.scheduler;

public interface FluentScheduler {

    ScheduleBuilder at(double time);
}
