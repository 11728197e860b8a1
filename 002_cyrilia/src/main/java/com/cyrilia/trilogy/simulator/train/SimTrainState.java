/*
 * The state of a simulated train at one time: its speed, absolute distance and time, traction,
 * braking, resistance and total force, and the resulting acceleration and mechanical power.
 */
package com.cyrilia.trilogy.simulator.train;

public interface SimTrainState {
    
    SimTrain getTrain();
    
    double getSpeed();
    
    double getAbsoluteDistance();
    
    double getAbsoluteTime();
    
    double getTotalTractiveEffort();
    
    double getTotalBrakingEffort();
    
    double getTotalResistance();
    
    double getTotalForce();
    
    double getAcceleration();
    
    double getMechanicalPower();
    
}
