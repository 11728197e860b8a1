/*
 * Kinematic segment of a Step. Times and distances passed in are relative to the segment's start,
 * because Step subtracts its partial offsets before calling.
 */
package com.cyrilia.trilogy.simulator.train;

public interface StepVariables {
	
	double getStepTime();
	
	double getStepDistance();
	
	double getInitialSpeed();
	
	double getFinalSpeed();
	
	double getSpeedAtTime(double time);
	
	double getSpeedAtDistance(double distance);
	
	double getDistanceAtTime(double time);
	
	double getTimeAtDistance(double distance);
	
	StepVariables append(StepVariables next);
	
}
