/*
 * Describes the TPWS train protection system as one shared instance with fixed identity strings.
 * It supports both conditional and unconditional approach balises, and its custom differential
 * speeds are split into a passenger and a freight category. getApproachConstraints merges the
 * route's own constraints for this system with an optional approach zone taken from the driving
 * policies. The system requires the TPWS capability from trainsets. Every instance compares equal
 * to every other, so the singleton and any other instance behave alike in sets and maps.
 */
package com.cyrilia.trilogy.regulations.trainprotection;

import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.capabilities.RequiredCapabilities;
import com.cyrilia.trilogy.regulations.capabilities.TPWSCapability;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.regulations.signalling.ApproachConstraint;
import com.cyrilia.trilogy.regulations.signalling.ApproachZone;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class TPWSTrainProtectionSystem implements TrainProtectionSystem {

    /**
     * Shared instance returned by getInstance. The class keeps the implicit public constructor, so
     * it is equality rather than identity that makes other instances interchangeable with this
     * one.
     */
    private static final TPWSTrainProtectionSystem INSTANCE = new TPWSTrainProtectionSystem();
    private static final String CODE = "TPWS";
    private static final String DISPLAY_NAME = "TPWS";
    private static final String SHORT_DESCRIPTION = "Train Protection and Warning System";
    /**
     * Built once and kept in order: passenger, then freight. Arrays.asList gives a fixed-size
     * list, so adding or removing through the returned collection fails.
     */
    private static final Collection<CustomDifferentialSpeedCategories> CUSTOM_DIFFERENTIAL_SPEED_CATEGORIES = Arrays.asList(
            new PassengerCategory(),
            new FreightCategory()
    );
    /**
     * Factor from metres per second to miles per hour; the categories divide by it to turn their
     * mph defaults into m/s.
     */
    protected static final double MS_TO_MPH = 2.23694;

    public static TPWSTrainProtectionSystem getInstance() {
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
    public DifferentialSpeeds getDifferentialSpeeds() {
        // CUSTOM makes callers take categories from getCustomDifferentialSpeedCategories. That
        // method must be overridden here, because the interface default throws for CUSTOM.
        return DifferentialSpeeds.CUSTOM;
    }

    @Override
    public Collection<CustomDifferentialSpeedCategories> getCustomDifferentialSpeedCategories() {
        return CUSTOM_DIFFERENTIAL_SPEED_CATEGORIES;
    }

    @Override
    public boolean isConditionalApproachBaliseSupported() {
        return true;
    }

    @Override
    public boolean isUnconditionalApproachBaliseSupported() {
        return true;
    }

    @Override
    public boolean isVirtualApproachBalise() {
        return false;
    }

    @Override
    public boolean equals(final Object o) {
        // Any instance of this class or of a subclass counts as equal, and null never does.
        return o instanceof TPWSTrainProtectionSystem;
    }

    @Override
    public int hashCode() {
        // The hash comes from the runtime class, so all plain instances share one hash value, in
        // line with equals.
        return getClass().hashCode();
    }

    @Override
    public Collection<ApproachConstraint> getApproachConstraints(
            final SignallingSystem signallingSystem,
            final SpeedType trainsetSpeedType,
            final Train train,
            final SignallingRoute signallingRoute,
            final DrivingPolicies drivingPolicies
    ) {
        // A fresh list on each call, so callers may change the result without touching the route.
        Collection<ApproachConstraint> approachConstraints = new ArrayList<>();
        // Route constraints come first. The route is passed this system so it can return the
        // constraints that apply to TPWS.
        approachConstraints.addAll(signallingRoute.getApproachConstraints(this, trainsetSpeedType, train));
        // Without driving policies, only the route's constraints are returned. The approach zone,
        // when there is one, is always appended last.
        if (drivingPolicies != null) {
            ApproachZone approachZone = drivingPolicies.getApproachZone(
                    signallingSystem,
                    this,
                    trainsetSpeedType,
                    train,
                    signallingRoute
            );
            if (approachZone != null) {
                approachConstraints.add(approachZone);
            }
        }

        return approachConstraints;
    }

    @Override
    public RequiredCapabilities getRequiredTrainsetCapabilities() {
        // Trainsets must carry the TPWS capability for this system to apply to them.
        return RequiredCapabilities.of(TPWSCapability.getInstance());
    }

    /**
     * Passenger category; its default differential speed is 25 mph.
     */
    private static class PassengerCategory implements CustomDifferentialSpeedCategories {
        private static final String CODE = "passenger";
        private static final String DISPLAY_NAME = "Passenger";
        private static final String SHORT_DESCRIPTION = "Passenger trains";
        private static final String EXPRESSION = "passenger";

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
        public String getExpression() {
            return EXPRESSION;
        }

        /** 25 mph in m/s. */
        @Override
        public double getDefaultSpeed() {
            // 25 / 2.23694 gives about 11.18 m/s.
            return 25 / MS_TO_MPH;
        }
    }

    /**
     * Freight category; its default differential speed is 20 mph.
     */
    private static class FreightCategory implements CustomDifferentialSpeedCategories {
        private static final String CODE = "freight";
        private static final String DISPLAY_NAME = "Freight";
        private static final String SHORT_DESCRIPTION = "Freight trains";
        private static final String EXPRESSION = "freight";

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
        public String getExpression() {
            return EXPRESSION;
        }

        /** 20 mph in m/s. */
        @Override
        public double getDefaultSpeed() {
            // 20 / 2.23694 gives about 8.94 m/s.
            return 20 / MS_TO_MPH;
        }
    }
}
