/*
 * Maps a speed to the constrained input that follows from it.
 */
package com.cyrilia.trilogy.simulator.train.driver;

public interface DerivedDriverInput {
	ConstrainedDriverInput fromSpeed(double speed);
}
