/*
 * Combines an ordered list of driving policies into one policy: it matches when any member
 * matches, and every lookup is answered by the first member that matches, in the order members
 * were added. When no member matches, or the list is empty, each lookup falls back to the caller's
 * signalling system, so a lookup still reaches that system's own rules with no policies
 * configured. The list is filled through addDrivingPolicy or by XStream, and readResolve repairs
 * it after reading.
 */
package com.cyrilia.trilogy.regulations.drivingpolicy;

import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.signalling.ApproachZone;
import com.cyrilia.trilogy.regulations.signalling.AtpApproachZone;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;

import java.util.ArrayList;
import java.util.List;

public class DrivingPolicies implements DrivingPolicy {

    public static final String MIME_TYPE = "text/drivingpolicies+xml";

    /**
     * Types this composite is listed under: its own plus those of a single policy and a train
     * matcher.
     */
    public static final String[] MIME_TYPES = new String[]{"text/drivingpolicy+xml", "text/trainmatcher+xml", MIME_TYPE};

    /**
     * Order matters: earlier policies shadow later ones that match the same inputs, and an
     * identical later copy is never consulted.
     */
    private List<DrivingPolicy> policies = new ArrayList<>();

    public static DrivingPolicies createEmpty() {
        return new DrivingPolicies();
    }

    public void addDrivingPolicy(DrivingPolicy policy) {
        policies.add(policy);
    }

    @Override
    public boolean matches(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, SpeedType speedType, Train train) {
        // Stops at the first match; with an empty list the answer is false.
        for (DrivingPolicy policy : policies) {
            if (policy.matches(signallingSystem, trainProtectionSystem, speedType, train)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public double getPlatformStartSpeed(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, SpeedType trainsetSpeedType, Train train) {
        // For example, with policies A then B where only B matches, A is skipped and B's own value
        // is returned, even if B in turn defers to the signalling system.
        for (DrivingPolicy policy : policies) {
            if (policy.matches(signallingSystem, trainProtectionSystem, trainsetSpeedType, train)) {
                return policy.getPlatformStartSpeed(signallingSystem, trainProtectionSystem, trainsetSpeedType, train);
            }
        }
        // No member matched; the protection system plays no part in this fallback.
        return signallingSystem.getPlatformStartSpeed(trainsetSpeedType, train);
    }

    @Override
    public SignalIndication getSignalIndication(SignalAspect signalAspect, SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute) {
        for (DrivingPolicy policy : policies) {
            if (policy.matches(signallingSystem, trainProtectionSystem, trainsetSpeedType, train)) {
                return policy.getSignalIndication(signalAspect, signallingSystem, trainProtectionSystem, trainsetSpeedType, train, outgoingRoute);
            }
        }
        // The fallback receives the aspect, speed type, train and route but not the protection
        // system.
        return signallingSystem.getSignalIndication(signalAspect, trainsetSpeedType, train, outgoingRoute);
    }

    @Override
    public ApproachZone getApproachZone(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute) {
        for (DrivingPolicy policy : policies) {
            if (policy.matches(signallingSystem, trainProtectionSystem, trainsetSpeedType, train)) {
                return policy.getApproachZone(signallingSystem, trainProtectionSystem, trainsetSpeedType, train, outgoingRoute);
            }
        }
        return signallingSystem.getApproachZone(outgoingRoute);
    }

    @Override
    public AtpApproachZone getAtpApproachZone(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute) {
        for (DrivingPolicy policy : policies) {
            if (policy.matches(signallingSystem, trainProtectionSystem, trainsetSpeedType, train)) {
                return policy.getAtpApproachZone(signallingSystem, trainProtectionSystem, trainsetSpeedType, train, outgoingRoute);
            }
        }
        return signallingSystem.getAtpApproachZone(outgoingRoute);
    }

    @Override
    public double getStopPointDistance(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute) {
        for (DrivingPolicy policy : policies) {
            if (policy.matches(signallingSystem, trainProtectionSystem, trainsetSpeedType, train)) {
                return policy.getStopPointDistance(signallingSystem, trainProtectionSystem, trainsetSpeedType, train, outgoingRoute);
            }
        }
        // The fallback stop point distance depends on neither the train nor the route.
        return signallingSystem.getStopPointDistance();
    }

    /**
     * XStream builds objects without running field initializers, so a document with no
     * drivingPolicy elements would leave policies null; returning this keeps the same instance.
     */
    public Object readResolve() {
        if (policies == null) {
            policies = new ArrayList<>();
        }
        return this;
    }
}
