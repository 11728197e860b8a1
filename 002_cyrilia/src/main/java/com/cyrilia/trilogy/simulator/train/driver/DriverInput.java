/*
 * Common type of driver commands; the maximum-performance flag defaults to false.
 */
package com.cyrilia.trilogy.simulator.train.driver;

public interface DriverInput {
	default boolean isMaximumPerformances() {
		return false;
	}
}
