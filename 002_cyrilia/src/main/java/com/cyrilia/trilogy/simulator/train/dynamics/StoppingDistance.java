/*
 * Declares a single calculation returning a stopping distance as a double.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

public interface StoppingDistance {

    double calculate();

}
