/*
 * Flags pairs of routes where the second starts at the first's ending signal, both use the same
 * signalling system, and their effective release times differ by at least the first route's
 * minimum travel time, its length over its maximum speed.
 */
package com.cyrilia.trilogy.micro.model.validator;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.regulations.model.Regulations;

/**
 * Checks for suspicious route release times.
 **/
public class CheckForReleaseTimes implements MicroModelValidator {

    @Override
    public void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults results) {
        for(var microModel : micro.getMicroModels()) {
            for(var microRoute : microModel.getRoutes()) {
                double maximumSpeed = microRoute.getMaximumSpeed();
                double length = microRoute.getLength();
                for(var nextMicroRoute : microRoute.getEndingSignal().findOutgoingMicroRoutes()) {
                    if(microRoute.getSignallingSystem() != nextMicroRoute.getSignallingSystem()) {
                        continue;
                    }
                    // Example: length 600 and speed 20 give 30.0; release times 50 and 15 differ
                    // by 35, which is at least 30, so a warning is added. A zero speed yields
                    // infinity, or NaN for zero length, and neither ever triggers a warning.
                    double minimumTravelTime = length / maximumSpeed;
                    int releaseTimeDifference = microRoute.getEffectiveReleaseTime() - nextMicroRoute.getEffectiveReleaseTime();
                    if(releaseTimeDifference >= minimumTravelTime) {
                        results.add("Check release times of routes %s and %s. Difference between release times is %d, minimum travel time of first route is %.2f. An out of order route release might happen.",
                            microRoute,
                            nextMicroRoute,
                            releaseTimeDifference,
                            minimumTravelTime);
                    }
                }
            }
        }
    }

}
