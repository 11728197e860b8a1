/*
 * Supplies a train's performances for a direction given as an int.
 */
package com.cyrilia.trilogy.simulator.train;

public interface SimTrainPerformancesSource {
    
    SimTrainPerformances getPerformances(int direction);

}
