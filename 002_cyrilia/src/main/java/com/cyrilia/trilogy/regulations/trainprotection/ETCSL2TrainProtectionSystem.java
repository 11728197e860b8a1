/*
 * Describes the ETCS Level 2 protection system by code, display name and description, and derives
 * its approach constraints. The derivation makes two independent lookups, one for the approach
 * zone and one for the ATP approach zone. Each lookup tries, in order, the zone set on the
 * signalling route, the zone from the driving policies and the zone from the signalling system.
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

public class ETCSL2TrainProtectionSystem implements TrainProtectionSystem {

    /**
     * Single shared instance; equality is by class, so any instance matches it.
     */
    private static final ETCSL2TrainProtectionSystem INSTANCE = new ETCSL2TrainProtectionSystem();

    private static final String CODE = "ETCSL2";
    private static final String DISPLAY_NAME = "ETCS L2";
    private static final String SHORT_DESCRIPTION = "European Train Control System (Level 2)";

    public static ETCSL2TrainProtectionSystem getInstance() {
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
    public boolean equals(Object obj) {
        return obj instanceof ETCSL2TrainProtectionSystem;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public List<ApproachConstraint> getApproachConstraints(SignallingSystem signallingSystem, SpeedType trainsetSpeedType, Train train, SignallingRoute signallingRoute, DrivingPolicies drivingPolicies) {
        List<ApproachConstraint> approachConstraints = new ArrayList<>();
        if (signallingRoute.isApproachZoneSet()) {
            approachConstraints.add(signallingRoute.getApproachZone());
        } else if (drivingPolicies != null) {
            // The policies receive this system as an argument, so their answer can differ from the
            // one they give for the default system.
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

}
