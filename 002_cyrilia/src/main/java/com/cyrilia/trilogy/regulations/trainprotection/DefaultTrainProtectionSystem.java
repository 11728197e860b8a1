/*
 * Supplies the approach constraints used when no train protection system is fitted. For each of
 * the two constraint kinds, an approach zone and an ATP approach zone, it takes the route's own
 * setting first, then the driving policies, then the signalling system. The result holds zero, one
 * or two entries, with the approach zone first.
 */
package com.cyrilia.trilogy.regulations.trainprotection;

import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.regulations.signalling.ApproachConstraint;
import com.cyrilia.trilogy.regulations.signalling.ApproachZone;
import com.cyrilia.trilogy.regulations.signalling.AtpApproachZone;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.ArrayList;
import java.util.List;

public class DefaultTrainProtectionSystem implements TrainProtectionSystem {

    /**
     * Stateless singleton; equals treats every instance of the class as equal, so an instance
     * created elsewhere still compares equal to this one.
     */
    private static final DefaultTrainProtectionSystem INSTANCE = new DefaultTrainProtectionSystem();

    private static final String CODE = "DEFAULT";
    private static final String DISPLAY_NAME = "None";
    private static final String SHORT_DESCRIPTION = "No Train Protection; safety ensured by Driving Policies.";

    public static DefaultTrainProtectionSystem getInstance() {
        return INSTANCE;
    }

    @Override
    public String getCode() {
        return CODE;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public String getShortDescription() {
        return SHORT_DESCRIPTION;
    }

    @Override
    public List<ApproachConstraint> getApproachConstraints(SignallingSystem signallingSystem, SpeedType trainsetSpeedType, Train train, SignallingRoute signallingRoute, DrivingPolicies drivingPolicies) {
        List<ApproachConstraint> approachConstraints = new ArrayList<>();
        if (signallingRoute.isApproachZoneSet()) {
            // An approach zone set on the route always takes precedence
            approachConstraints.add(signallingRoute.getApproachZone());
        } else if (drivingPolicies != null) {
            ApproachZone approachZone = drivingPolicies.getApproachZone(signallingSystem, this, trainsetSpeedType, train, signallingRoute);
            if (approachZone != null) {
                approachConstraints.add(approachZone);
            }
        } else {
            ApproachZone approachZone = signallingSystem.getApproachZone(signallingRoute);
            if (approachZone != null) {
                approachConstraints.add(approachZone);
            }
        }
        // The ATP zone is chosen independently of the approach zone, so a route may set one and
        // leave the other to the policies or the signalling system.
        if (signallingRoute.isAtpApproachZoneSet()) {
            approachConstraints.add(signallingRoute.getAtpApproachZone());
        } else if (drivingPolicies != null) {
            AtpApproachZone atpApproachZone = drivingPolicies.getAtpApproachZone(signallingSystem, this, trainsetSpeedType, train, signallingRoute);
            if (atpApproachZone != null) {
                approachConstraints.add(atpApproachZone);
            }
        } else {
            AtpApproachZone atpApproachZone = signallingSystem.getAtpApproachZone(signallingRoute);
            if (atpApproachZone != null) {
                approachConstraints.add(atpApproachZone);
            }
        }
        return approachConstraints;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DefaultTrainProtectionSystem;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

}
