/*
 * Gives access to the Step currently in effect through one getter.
 */
package com.cyrilia.trilogy.simulator.train;

public interface CurrentStepProvider {

    Step getCurrentStep();
    
}
