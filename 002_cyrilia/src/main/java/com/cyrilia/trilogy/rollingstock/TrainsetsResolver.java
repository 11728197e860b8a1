/*
 * Resolves trainsets by uuid and derives variants with overridden speed, size, weight and
 * capabilities. It also tells whether a part or wagon is used by any listed trainset.
 * Implementations supply the plain lookup and the list, and the other methods are built on these
 * two.
 */
package com.cyrilia.trilogy.rollingstock;

import com.cyrilia.trilogy.regulations.capabilities.Capability;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.rollingstock.model.trailers.Wagon;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

public interface TrainsetsResolver {

    /**
     * @return A matching trainset, or an empty optional if no matching trainset.
     */
    public Optional<Trainset> getTrainset(final String uuid);

    /**
     * @return A matching trainset with the given overrides applied, or an empty optional if no matching trainset.
     */
    public default Optional<Trainset> getTrainset(
            final String uuid,
            final SpeedType speedTypeOverride,
            final Double maximumSpeedOverride,
            final Double trailingLengthOverride,
            final Double trailingWeightOverride,
            final Double totalLengthOverride,
            final Double totalWeightOverride,
            final Double netWeightFractionOverride,
            final Set<Capability> addedCapabilities,
            final Set<Capability> removedCapabilities
    ) {
        // Builds a new override on every call and stores nothing, so repeated calls give separate
        // objects. RollingStock replaces this with a cached version.
        return getTrainset(uuid)
                .map(trainset -> trainset.override(
                        speedTypeOverride,
                        maximumSpeedOverride,
                        trailingLengthOverride,
                        trailingWeightOverride,
                        totalLengthOverride,
                        totalWeightOverride,
                        netWeightFractionOverride,
                        addedCapabilities,
                        removedCapabilities
                ));
    }

    public Collection<Trainset> getTrainsets();

    /**
     * Scans every trainset and stops at the first one holding the part; returns false when there
     * are no trainsets.
     */
    public default boolean isInUse(final TrainsetPart trainsetPart) {
        for (Trainset trainset : getTrainsets()) {
            if (trainset.hasTrainsetPart(trainsetPart)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan, but asks each trainset for the wagon itself rather than a part.
     */
    public default boolean isInUse(final Wagon wagon) {
        for (Trainset trainset : getTrainsets()) {
            if (trainset.hasWagon(wagon)) {
                return true;
            }
        }
        return false;
    }
}
