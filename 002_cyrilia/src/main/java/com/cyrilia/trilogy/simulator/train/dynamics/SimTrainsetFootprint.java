/*
 * A trainset paired with a footprint, exposing resistance, gradient, tractive and braking effort,
 * maximum traction speed and a description for step calculators.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

public interface SimTrainsetFootprint {

	SimTrainset getTrainset();
	
	double getTotalResistance(double tangentialDistanceAfterNonTangential);
	
	double getGradientResistance();
	
	double getAverageGradient();
	
	double getTotalTractiveEffort(double speed, double parsedInitialGradient);
	
	double getMaximumTractionSpeed();
	
	double getTotalBrakingEffort(double speed, double parsedInitialGradient);
	
	String getDescription();
	
}
