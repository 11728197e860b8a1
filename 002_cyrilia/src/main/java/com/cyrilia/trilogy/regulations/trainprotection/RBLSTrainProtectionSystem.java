/*
 * Describes RBLS as both a train protection system and a braking system, and requires trainsets to
 * have the RBLS capability. Its approach constraints come from the driving policies alone. Zones
 * set on the signalling route and the signalling system's own zones are not used, so with null
 * policies the result is empty.
 */
package com.cyrilia.trilogy.regulations.trainprotection;

import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.RBLSCapability;
import com.cyrilia.trilogy.regulations.capabilities.RequiredCapabilities;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.regulations.signalling.ApproachConstraint;
import com.cyrilia.trilogy.regulations.signalling.ApproachZone;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * RBLS (Radio Based Limited Supervision) Train Protection System.
 *
 */
public class RBLSTrainProtectionSystem implements TrainProtectionSystem, BrakingSystem {

    /**
     * Singleton; equals and hashCode are by class, so all instances are interchangeable as keys.
     */
    private static final RBLSTrainProtectionSystem INSTANCE = new RBLSTrainProtectionSystem();

    private static final String CODE = "RBLS";
    private static final String DISPLAY_NAME = "RBLS";
    private static final String SHORT_DESCRIPTION = "Radio Based Limited Supervision";
    private static final String BRAKES_NAME = "RBLS";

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

    /**
     * The name under which this class appears as a braking system, the same text as its code.
     */
    @Override
    public String getBrakesName() {
        return BRAKES_NAME;
    }

    @Override
    public RequiredCapabilities getRequiredTrainsetCapabilities() {
        return RequiredCapabilities.of(RBLSCapability.getInstance());
    }

    public static RBLSTrainProtectionSystem getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RBLSTrainProtectionSystem;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public Collection<ApproachConstraint> getApproachConstraints(SignallingSystem signallingSystem, SpeedType trainsetSpeedType, Train train, SignallingRoute signallingRoute, DrivingPolicies drivingPolicies) {
        Collection<ApproachConstraint> approachConstraints = new ArrayList<>();
        // Only the driving policies' approach zone applies
        if (drivingPolicies != null) {
            ApproachZone approachZone = drivingPolicies.getApproachZone(signallingSystem, this, trainsetSpeedType, train, signallingRoute);
            if (approachZone != null) {
                approachConstraints.add(approachZone);
            }
        }
        //Note: no ATP approach zones are added.
        return approachConstraints;
    }

}
