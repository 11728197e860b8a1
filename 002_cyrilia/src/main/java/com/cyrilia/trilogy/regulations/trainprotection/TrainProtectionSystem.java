/*
 * Defines the contract every train protection system fulfils: an identity code, the approach
 * constraints it imposes on a train along a signalling route, its kind of differential speed
 * support, approach balise support and the capabilities it needs from trainsets. The defaults
 * describe a plain system with none of these features. Implementations are found through the
 * default NetBeans Lookup. The static helpers list them, reverse them for priority and look one up
 * by code, with DefaultTrainProtectionSystem as the fallback.
 */
package com.cyrilia.trilogy.regulations.trainprotection;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.capabilities.RequiredCapabilities;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.regulations.signalling.ApproachConstraint;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.openide.util.Lookup;

public interface TrainProtectionSystem {

    /** A unique identifier for this train protection system. */
    public String getCode();

    /** A meaningful name for this train protection system. */
    public default String getDisplayName() {
        // Falls back to the code, so a system that only sets a code still has a display name.
        return getCode();
    }

    public default String getShortDescription() {
        return "";
    }

    /**
     * Returns every constraint on approaching signals for this train on this route; the TPWS
     * implementation accepts null driving policies.
     */
    public Collection<ApproachConstraint> getApproachConstraints(
            SignallingSystem signallingSystem,
            SpeedType trainsetSpeedType,
            Train train,
            SignallingRoute signallingRoute,
            DrivingPolicies drivingPolicies
    );

    /**
     * A named train category with its own default differential speed; the TPWS categories give
     * that speed in m/s.
     */
    public interface CustomDifferentialSpeedCategories {
        public String getCode();
        public String getDisplayName();
        public String getShortDescription();
        public String getExpression();
        public double getDefaultSpeed();
    }

    /** Declares up to what extent its APIs support differential speeds that are based on train type. */
    public enum DifferentialSpeeds {
        /** No support for differential speeds. */
        NONE,
        /** Differential speeds can be based on SpeedType. */
        BY_SPEED_TYPE,
        /** Differential speeds are based on custom categories. */
        CUSTOM
    }

    public default DifferentialSpeeds getDifferentialSpeeds() {
        return DifferentialSpeeds.NONE;
    }

    /**
     * Systems that declare CUSTOM must override this method. For them the check throws
     * IllegalStateException, while all others get an empty set.
     */
    public default Collection<CustomDifferentialSpeedCategories> getCustomDifferentialSpeedCategories() {
        Preconditions.checkState(
                getDifferentialSpeeds() != DifferentialSpeeds.CUSTOM,
                "Please implement " + getClass().getName() + ".getCustomDifferentialSpeedCategories()"
        );
        return Collections.emptySet();
    }

    public default boolean isSupervised() {
        return false;
    }

    public default boolean isConditionalApproachBaliseSupported() {
        return false;
    }

    public default boolean isUnconditionalApproachBaliseSupported() {
        return false;
    }

    public default boolean isVirtualApproachBalise() {
        return false;
    }

    public default RequiredCapabilities getRequiredTrainsetCapabilities() {
        return RequiredCapabilities.none();
    }

    public static Collection<TrainProtectionSystem> getTrainProtectionSystems() {
        return getTrainProtectionSystems(TrainProtectionSystem.class);
    }

    public static Collection<TrainProtectionSystem> getTrainProtectionSystemsByPriority() {
        // Copied into a mutable list because the looked-up collection is unmodifiable and
        // Collections.reverse works in place.
        List<TrainProtectionSystem> trainProtectionSystems = new ArrayList<>(getTrainProtectionSystems());
        /* Return the systems in the lookup in reverse order (by priority) */
        Collections.reverse(trainProtectionSystems);
        return trainProtectionSystems;
    }

    public static Collection<TrainProtectionSystem> getTrainProtectionSystems(
            Class<? extends TrainProtectionSystem> baseClass
    ) {
        // Wrapped read-only so callers cannot change the lookup result; the order is the order the
        // lookup returns.
        return Collections.unmodifiableCollection(Lookup.getDefault().lookupAll(baseClass));
    }

    /**
     * Returns the first registered system whose code equals the given name, so duplicate codes
     * resolve to the earliest one. An unknown name throws IllegalArgumentException.
     */
    public static TrainProtectionSystem byCode(final String brakingSystemName) {
        for (TrainProtectionSystem brakingSystem : Lookup.getDefault().lookupAll(TrainProtectionSystem.class)) {
            if (brakingSystemName.equals(brakingSystem.getCode())) {
                return brakingSystem;
            }
        }
        throw new IllegalArgumentException("Unknown TrainProtectionSystem '" + brakingSystemName + "'");
    }

    public static TrainProtectionSystem getDefault() {
        // Always DefaultTrainProtectionSystem's instance, not a result of the lookup.
        return DefaultTrainProtectionSystem.getInstance();
    }
}
