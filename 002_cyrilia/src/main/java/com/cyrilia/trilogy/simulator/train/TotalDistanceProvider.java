/*
 * Single-method source of a total distance as a double.
 */
package com.cyrilia.trilogy.simulator.train;

public interface TotalDistanceProvider {
	
	double getTotalDistance();
	
}
