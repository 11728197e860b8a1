/*
 * A concrete driving policy whose values come from optional configured fields, read by XStream
 * from drivingPolicy elements. Matching is inherited; each lookup returns its configured override
 * when set, otherwise it asks the signalling system passed by the caller. Signal indications are
 * resolved from an ordered list of entries, each naming aspect codes and an optional route speed
 * ceiling, with the first matching entry building the indication. readResolve methods check the
 * loaded values and restore the entry list when reading left it null.
 */
package com.cyrilia.trilogy.regulations.drivingpolicy;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.TrainMatcher;
import com.cyrilia.trilogy.regulations.signalling.ApproachZone;
import com.cyrilia.trilogy.regulations.signalling.AtpApproachZone;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * This policy is specified specifically for selected signalling system and train protection system combination,
 * with possibility to specify matched trains using {@link com.cyrilia.trilogy.TrainMatcher}.
 * <p>
 * If other parameters are not specified (e.g. approach zones etc), the values of the selected
 * {@link com.cyrilia.trilogy.regulations.signalling.SignallingSystem} are returned
 */
public class SerializableDrivingPolicy extends AbstractDrivingPolicy {

    /**
     * Not final so readResolve can replace a null list; entries are tried in insertion order, so
     * the first one added wins when several match.
     */
    private List<SignalIndicationEntry> signalIndicationEntries = new ArrayList<>();
    /**
     * Boxed values here and below use null for not configured, which sends the lookup to the
     * signalling system.
     */
    private final Double platformStartSpeed;
    private final ApproachZone defaultApproachZone;
    /**
     * Used only for routes whose target is a buffer stop; other routes use defaultApproachZone.
     */
    private final ApproachZone bufferStopApproachZone;
    private final AtpApproachZone defaultAtpApproachZone;
    /**
     * Must be null or non-negative, which readResolve enforces.
     */
    private final Double defaultStopPointDistance;

    /**
     * Creates a policy with no overrides, so all lookups defer to the signalling system until
     * signal indication entries are added.
     */
    protected SerializableDrivingPolicy(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, TrainMatcher trainMatcher, SpeedType speedType) {
        super(signallingSystem, trainProtectionSystem, trainMatcher, speedType);
        this.platformStartSpeed = null;
        this.defaultApproachZone = null;
        this.bufferStopApproachZone = null;
        this.defaultAtpApproachZone = null;
        this.defaultStopPointDistance = null;
    }

    /**
     * Any override may be null to leave that lookup to the signalling system.
     */
    protected SerializableDrivingPolicy(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, TrainMatcher trainMatcher, SpeedType speedType, Double platformStartSpeed, ApproachZone defaultApproachZone, ApproachZone bufferStopApproachZone, AtpApproachZone defaultAtpApproachZone, Double defaultStopPointDistance) {
        super(signallingSystem, trainProtectionSystem, trainMatcher, speedType);
        this.platformStartSpeed = platformStartSpeed;
        this.defaultApproachZone = defaultApproachZone;
        this.bufferStopApproachZone = bufferStopApproachZone;
        this.defaultStopPointDistance = defaultStopPointDistance;
        this.defaultAtpApproachZone = defaultAtpApproachZone;
    }

    @Override
    public SignalIndication getSignalIndication(
            SignalAspect signalAspect, SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem,
            SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute
    ) {
        for (SignalIndicationEntry signalIndicationEntry : signalIndicationEntries) {
            // The trainset speed type and route feed both the entry's speed test and the built
            // indication; the train is used only by the fallback.
            if (signalIndicationEntry.matches(signalAspect, trainsetSpeedType, outgoingRoute)) {
                return signalIndicationEntry.getSignalIndication(trainsetSpeedType, outgoingRoute);
            }
        }
        // if not found use default signal indication from signalling system
        return signallingSystem.getSignalIndication(signalAspect, trainsetSpeedType, train, outgoingRoute);
    }

    @Override
    public double getPlatformStartSpeed(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, SpeedType trainsetSpeedType, Train train) {
        // Zero, negative, NaN and infinite values count as unset; for example 0.0 falls through to
        // the signalling system rather than producing a start speed of zero.
        if (platformStartSpeed != null && Double.isFinite(platformStartSpeed) && platformStartSpeed > 0.0) {
            return platformStartSpeed;
        } else {
            return signallingSystem.getPlatformStartSpeed(trainsetSpeedType, train);
        }
    }

    public void addSignalIndication(String aspectCode, SignalIndication.Builder signalIndication) {
        // Wraps the one code in a set with no route-speed ceiling, so this entry applies on any
        // route.
        signalIndicationEntries.add(new SignalIndicationEntry(Collections.singleton(aspectCode), signalIndication));
    }

    public void addSignalIndication(String aspectCode, double maximumRouteSpeed, SignalIndication.Builder signalIndication) {
        // The entry applies only when the route's maximum speed for the trainset speed type is at
        // most maximumRouteSpeed: with a ceiling of 40, a 60 route skips it and a 40 route can use
        // it.
        signalIndicationEntries.add(new SignalIndicationEntry(Collections.singleton(aspectCode), maximumRouteSpeed, signalIndication));
    }

    public Object readResolve() {
        // Called after XStream reads the policy; a negative stop distance throws
        // IllegalStateException and rejects the policy, and a missing entry list is recreated
        // empty.
        Preconditions.checkState(defaultStopPointDistance == null || defaultStopPointDistance >= 0.0, "defaultStopPointDistance must be non-negative");
        if (signalIndicationEntries == null) {
            signalIndicationEntries = new ArrayList<>();
        }
        return this;
    }

    public static class SignalIndicationEntry {

        /**
         * Any single code found on the aspect is enough for a match.
         */
        private final Set<String> signalAspectCodes;
        private final Double maximumRouteSpeed;
        private final SignalIndication.Builder signalIndication;

        public SignalIndicationEntry(Set<String> signalAspectCodes, SignalIndication.Builder signalIndication) {
            this.signalAspectCodes = signalAspectCodes;
            this.signalIndication = signalIndication;
            this.maximumRouteSpeed = null;
        }

        public SignalIndicationEntry(Set<String> signalAspectCodes, double maximumRouteSpeed, SignalIndication.Builder signalIndication) {
            this.signalAspectCodes = signalAspectCodes;
            this.maximumRouteSpeed = maximumRouteSpeed;
            this.signalIndication = signalIndication;
        }

        public boolean matches(SignalAspect signalAspect, SpeedType trainsetSpeedType, SignallingRoute outgoingRoute) {
            // The speed ceiling is checked before any code, so a too-fast route rejects the entry
            // whatever the aspect.
            if (maximumRouteSpeed != null && outgoingRoute.getMaximumSpeed(trainsetSpeedType) > maximumRouteSpeed) {
                return false;
            }

            // Component codes, cab signalling component codes and finally the aspect's own code
            // are each tried; any hit matches, and the order only affects how soon the search
            // stops.
            for (SignalAspect component : signalAspect.getComponents()) {
                if (signalAspectCodes.contains(component.getCode())) {
                    return true;
                }
            }

            for (SignalAspect component : signalAspect.getCabSignallingComponents()) {
                if (signalAspectCodes.contains(component.getCode())) {
                    return true;
                }
            }

            return signalAspectCodes.contains(signalAspect.getCode());
        }

        public SignalIndication getSignalIndication(SpeedType trainsetSpeedType, SignallingRoute signallingRoute) {
            // The stored builder produces the indication from the speed type and route on each
            // call.
            return signalIndication.build(trainsetSpeedType, signallingRoute);
        }

        @Override
        public String toString() {
            return String.join(", ", signalAspectCodes) + ": " + signalIndication;
        }

        public Object readResolve() {
            // Rejects an entry read with no aspect codes, a ceiling of zero or below, or no
            // indication builder.
            Preconditions.checkState(signalAspectCodes != null && !signalAspectCodes.isEmpty(), "signal aspects are missing");
            Preconditions.checkState(maximumRouteSpeed == null || maximumRouteSpeed > 0.0, "maximumRouteSpeed must be positive");
            Preconditions.checkState(signalIndication != null, "signalIndication is missing");
            return this;
        }
    }

    @Override
    public ApproachZone getApproachZone(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute) {
        // A buffer-stop route with only defaultApproachZone set gets that default; the buffer-stop
        // zone never applies to other routes.
        if (outgoingRoute.isBufferStopTarget() && bufferStopApproachZone != null) {
            return bufferStopApproachZone;
        } else if (defaultApproachZone != null) {
            return defaultApproachZone;
        }
        return signallingSystem.getApproachZone(outgoingRoute);
    }

    @Override
    public AtpApproachZone getAtpApproachZone(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute) {
        // The ATP zone has a single override with no buffer-stop case.
        if (defaultAtpApproachZone != null) {
            return defaultAtpApproachZone;
        }
        return signallingSystem.getAtpApproachZone(outgoingRoute);
    }

    @Override
    public double getStopPointDistance(SignallingSystem signallingSystem, TrainProtectionSystem trainProtectionSystem, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute) {
        // Zero is a valid configured distance and is returned as is.
        if (defaultStopPointDistance != null) {
            return defaultStopPointDistance;
        } else {
            return signallingSystem.getStopPointDistance();
        }
    }
}
