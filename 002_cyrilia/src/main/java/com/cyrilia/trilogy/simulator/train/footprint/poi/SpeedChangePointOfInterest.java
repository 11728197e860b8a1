/*
 * Represents a change of speed limit at a partial distance along the train's path, and acts as a
 * Constraint checked against a queried train state. The constructor builds a readable description
 * from both limits and rejects equal limits; isMet compares speeds taken from the state with the
 * limits scaled by the train's cruising factor.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;

public class SpeedChangePointOfInterest extends AbstractPartialDistancePointOfInterest implements Constraint {
    private final double oldSpeed;
    private final double newSpeed;
    
    public SpeedChangePointOfInterest(double partialDistance, double oldSpeed, double newSpeed, String vertexName) {
        super(
                partialDistance, 
                String.format("Speed limit change from %s to %s", 
                        MeasureUnitConversion.toString(oldSpeed, "m/s"), 
                        MeasureUnitConversion.toString(newSpeed, "m/s")
                ));
        
        // Equal limits are rejected with IllegalArgumentException, so every instance is either an
        // increase or a decrease.
        Preconditions.checkArgument(oldSpeed != newSpeed);
        
        this.oldSpeed = oldSpeed;
        this.newSpeed = newSpeed;
    }

    @Override
    public boolean isMet(SimTrainStateQuery state) {
        double speedAtPOI = state.getSpeedAtDistance(partialDistance);
        double initialSpeed = speedAtPOI;
        double finalSpeed = state.getFinalSpeed();
        double cruisingFactor = state.getPerformances().getCruising();
        
        if (oldSpeed < newSpeed) {
            // a speed limit increase never constrains the train
            return true;
        } else {
            // For a decrease, take old 30 m/s, new 20 m/s and cruising factor 0.9: the speed at
            // this point must be at most 18 (the tighter of 27 and 18), and the state's final
            // speed must also be at most 18.
            return initialSpeed <= oldSpeed * cruisingFactor && 
                    speedAtPOI <= oldSpeed * cruisingFactor &&
                    speedAtPOI <= newSpeed * cruisingFactor && 
                    finalSpeed <= newSpeed * cruisingFactor;
        }
    }

    public double getOldSpeed() {
        return oldSpeed;
    }

    public double getNewSpeed() {
        return newSpeed;
    }
}
