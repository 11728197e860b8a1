/*
 * Builds a trainset that copies an existing one and layers optional overrides on top: speed type,
 * maximum speed, trailer or total length and weight, payload fraction, and capability additions
 * and removals. The constructor first checks that the requested values agree with each other and
 * with the original. It then rewrites the part list in a fixed order: net weight fraction, then
 * length, then weight. Finally it copies the remaining physical and brake settings. The raw
 * override inputs are kept, so that matches, equals, hashCode and the display text all work from
 * the requested values rather than the derived ones. A null override means "keep the original
 * value".
 */
package com.cyrilia.trilogy.rollingstock.model;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.regulations.capabilities.Capability;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.rollingstock.TrainsetPart;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

public class TrainsetOverride extends Trainset {

    /**
     * Stored exactly as passed; null means the original speed type was kept.
     */
    private final SpeedType speedTypeOverride;

    private final Double maximumSpeedOverride;

    private final Double trailingWeightOverride;

    private final Double trailingLengthOverride;

    private final Double totalLengthOverride;

    private final Double totalWeightOverride;

    /**
     * Null unless a payload fraction was requested; the constructor rejects a non-null value when
     * the original trainset cannot take it.
     */
    private final Double netWeightFractionOverride;

    /**
     * Stored as passed, possibly null. The merged result lives in the inherited capabilities set.
     */
    private final Set<Capability> addedCapabilities;

    private final Set<Capability> removedCapabilities;

    public TrainsetOverride(
            final Trainset original,
            final SpeedType speedTypeOverride,
            final Double maximumSpeedOverride,
            final Double trailingLengthOverride,
            final Double trailingWeightOverride,
            final Double totalLengthOverride,
            final Double totalWeightOverride,
            final Double netWeightFractionOverride,
            final Set<Capability> addedCapabilities,
            final Set<Capability> removedCapabilities) {
        // The override takes the original's uuid and name, so it shares its identity. Only the
        // stored override values tell two overrides of the same original apart in equals and
        // hashCode.
        super(original.getUUID(), original.getName());
        this.speedTypeOverride = speedTypeOverride;
        this.maximumSpeedOverride = maximumSpeedOverride;
        if (speedTypeOverride != null) {
            this.speedType = speedTypeOverride;
        } else {
            this.speedType = original.speedType;
        }
        if (maximumSpeedOverride != null) {
            this.maximumSpeed = maximumSpeedOverride;
        } else {
            this.maximumSpeed = original.maximumSpeed;
        }
        // Starts from the original's list. Each helper below collects into a new list instead of
        // editing this one.
        List<TrainsetPart> parts = original.parts;
        if (netWeightFractionOverride != null) {
            // Guava's checkState throws IllegalStateException here, before any part is changed,
            // when the original has no part whose payload can be overridden.
            Preconditions.checkState(original.isNetWeightOverridable(), "Net weight not overridable");
            this.netWeightFractionOverride = netWeightFractionOverride;
            // Runs before the length and weight passes, so trailer parts carry the new fraction
            // when their length or weight is replaced.
            parts = overridePartsNetWeightFraction(parts, netWeightFractionOverride);
        } else {
            this.netWeightFractionOverride = null;
        }
        // Only a total length that differs from the original's current length is validated.
        if (totalLengthOverride != null && totalLengthOverride != original.getLength()) {
            if (!original.isTrailerOverridable()) {
                // A trainset without an overridable trailer cannot change length. The mismatch is
                // only reported on standard error, and construction continues.
                System.err.printf("Engine(s) length and total length are inconsistent. "
                        + "Trainset %s, "
                        + "engine(s) length %s, "
                        + "total length override %s%n",
                        original.getName(),
                        original.getEnginesLength(),
                        totalLengthOverride);
            } else {
                // A total below the engines' own length is impossible and throws.
                Preconditions.checkState(totalLengthOverride >= original.getEnginesLength(), "Total lenght invalid");
                // A total equal to the engines' length means no trailer. For example, with engines
                // 20 m long and a total of 20 m, the other overrides may not describe a trailer:
                // total weight must be absent or equal the engines' weight, trailing weight absent
                // or zero, and no payload fraction.
                if (totalLengthOverride == original.getEnginesLength()) {
                    Preconditions.checkState(totalWeightOverride == null
                            || totalWeightOverride == original.getEnginesWeight(),
                            "Total lenght and length are inconsistent");
                    Preconditions.checkState(trailingWeightOverride == null || trailingWeightOverride == 0.0,
                            "Total lenght and trailing length are inconsistent");
                    Preconditions.checkState(netWeightFractionOverride == null,
                            "Total lenght and net weight fraction are inconsistent");
                }
            }
        }
        // Mirrors the length checks above, with weight in place of length.
        if (totalWeightOverride != null && totalWeightOverride != original.getWeight()) {
            if (!original.isTrailerOverridable()) {
                System.err.printf("Engine(s) weight and total weight are inconsistent. "
                        + "Trainset %s, "
                        + "engine(s) weight %s, "
                        + "total weight override %s%n",
                        original.getName(),
                        original.getEnginesWeight(),
                        totalWeightOverride);
            } else {
                Preconditions.checkState(totalWeightOverride >= original.getEnginesWeight(), "Total weight invalid");
                if (totalWeightOverride == original.getEnginesWeight()) {
                    Preconditions.checkState(totalLengthOverride == null
                            || totalLengthOverride == original.getEnginesLength(),
                            "Total weight and lenght are inconsistent");
                    Preconditions.checkState(trailingLengthOverride == null || trailingLengthOverride == 0.0,
                            "Total weight and trailing length are inconsistent");
                    Preconditions.checkState(netWeightFractionOverride == null,
                            "Total weight and net weight fraction are inconsistent");
                }
            }
        }
        // The current trailing length is derived as total length minus engines length, e.g. 120 m
        // minus 20 m gives 100 m. Only a different value is validated.
        if (trailingLengthOverride != null && trailingLengthOverride != original.getLength() - original.getEnginesLength()) {
            // Unlike the total checks, a trailing override on a trainset without an overridable
            // trailer throws rather than warns.
            Preconditions.checkState(original.isTrailerOverridable(), "Trailer not overridable");
            Preconditions.checkState(trailingLengthOverride >= 0, "Trailing lenght invalid");
            // A zero trailer removes the trailer parts, so any companion override that still
            // implies a trailer, or a payload fraction, is rejected.
            if (trailingLengthOverride == 0.0) {
                Preconditions.checkState(totalWeightOverride == null
                        || totalWeightOverride == original.getEnginesWeight(),
                        "Trailing lenght and total weight are inconsistent");
                Preconditions.checkState(trailingWeightOverride == null
                        || trailingWeightOverride == 0.0,
                        "Trailing lenght and trailing weight are inconsistent");
                Preconditions.checkState(netWeightFractionOverride == null,
                        "Trailing lenght and net weight fraction are inconsistent");
            }
        }
        // Same rules as the trailing length block, applied to weight.
        if (trailingWeightOverride != null && trailingWeightOverride != original.getWeight() - original.getEnginesWeight()) {
            Preconditions.checkState(original.isTrailerOverridable(), "Trailer not overridable");
            Preconditions.checkState(trailingWeightOverride >= 0, "Trailing weight invalid");
            if (trailingWeightOverride == 0.0) {
                Preconditions.checkState(totalLengthOverride == null
                        || totalLengthOverride == original.getEnginesLength(),
                        "Trailing weight and total length are inconsistent");
                Preconditions.checkState(trailingLengthOverride == null
                        || trailingLengthOverride == 0.0,
                        "Trailing weight and trailing length are inconsistent");
                Preconditions.checkState(netWeightFractionOverride == null,
                        "Trailing weight and net weight fraction are inconsistent");
            }
        }
        // When both total and trailing length are given they must satisfy total = trailing +
        // engines. The last printed value is the engines' length those two would imply. A mismatch
        // is only reported, because the total value wins below.
        if (totalLengthOverride != null && trailingLengthOverride != null
                && totalLengthOverride != (trailingLengthOverride + original.getEnginesLength())) {
            System.err.printf("Trailing length and total length are inconsistent. "
                    + "Trainset %s, "
                    + "engine(s) length %s, "
                    + "trailing length override %s, "
                    + "total length override %s, "
                    + "expected engine(s) length %s%n",
                    original.getName(),
                    original.getEnginesLength(),
                    trailingLengthOverride,
                    totalLengthOverride,
                    totalLengthOverride - trailingLengthOverride);
        }
        if (totalWeightOverride != null && trailingWeightOverride != null
                && totalWeightOverride != (trailingWeightOverride + original.getEnginesWeight())) {
            System.err.printf("Trailing weight and total weight are inconsistent. "
                    + "Trainset %s, "
                    + "engine(s) weight %s, "
                    + "trailing weight override %s, "
                    + "total weight override %s, "
                    + "expected engine(s) weight %s%n",
                    original.getName(),
                    original.getEnginesWeight(),
                    trailingWeightOverride,
                    totalWeightOverride,
                    totalWeightOverride - trailingWeightOverride);
        }
        // The total takes precedence, and the trailing input is then dropped. With engines 18.5 m
        // and a total of 60 m, the trailer parts are set to 41.5 m and trailingLengthOverride is
        // stored as null.
        if (totalLengthOverride != null) {
            this.trailingLengthOverride = null;
            this.totalLengthOverride = totalLengthOverride;
            parts = overridePartsLength(parts, totalLengthOverride - original.getEnginesLength());
        } else if (trailingLengthOverride != null) {
            this.trailingLengthOverride = trailingLengthOverride;
            this.totalLengthOverride = null;
            parts = overridePartsLength(parts, trailingLengthOverride);
        } else {
            this.trailingLengthOverride = null;
            this.totalLengthOverride = null;
        }
        // Same precedence for weight: a total weight of 500 t over 80 t of engines sets the
        // trailer to 420 t.
        if (totalWeightOverride != null) {
            this.trailingWeightOverride = null;
            this.totalWeightOverride = totalWeightOverride;
            parts = overridePartsWeight(parts, totalWeightOverride - original.getEnginesWeight());
        } else if (trailingWeightOverride != null) {
            this.trailingWeightOverride = trailingWeightOverride;
            this.totalWeightOverride = null;
            parts = overridePartsWeight(parts, trailingWeightOverride);
        } else {
            this.trailingWeightOverride = null;
            this.totalWeightOverride = null;
        }
        // Takes the rewritten parts, which may now lack trailer parts if a zero trailer was
        // requested.
        this.parts.addAll(parts);
        this.maximumAcceleration = original.maximumAcceleration;
        this.maximumDeceleration = original.maximumDeceleration;
        this.rollingResistance = original.rollingResistance;
        this.curveResistance = original.curveResistance;
        this.initialResistance = original.initialResistance;
        this.brakeApplication = original.brakeApplication;
        this.brakeApplicationTime = original.brakeApplicationTime;
        this.brakeReleaseTime = original.brakeReleaseTime;
        this.brakeReleaseTimeGradientThreshold = original.brakeReleaseTimeGradientThreshold;
        // The brakes reference is shared with the original, while the named brake list and
        // capability set are copied so they can differ.
        this.brakes = original.brakes;
        this.namedBrakes = new ArrayList<>(original.namedBrakes);
        this.capabilities = new HashSet<>(original.capabilities);
        // Additions are applied before removals, so a capability in both sets ends up removed.
        if (addedCapabilities != null) {
            this.capabilities.addAll(addedCapabilities);
        }
        if (removedCapabilities != null) {
            this.capabilities.removeAll(removedCapabilities);
        }
        this.addedCapabilities = addedCapabilities;
        this.removedCapabilities = removedCapabilities;
        // Runs last, once the parts and every copied field have been assigned.
        this.initializeTransientFields();
    }

    /**
     * Replaces the payload fraction on each part that allows it and leaves other parts unchanged.
     */
    private static List<TrainsetPart> overridePartsNetWeightFraction(
            final List<TrainsetPart> parts,
            final Double netWeightFractionOverride) {
        return parts.stream()
                .map(part -> {
                    if (part.isNetWeightOverridable()) {
                        return part.overrideNetWeightFraction(netWeightFractionOverride);
                    }
                    return part;
                })
                .collect(Collectors.toList());
    }

    /**
     * Gives each trailer-overridable part the whole trailer length; the value is not split between
     * several such parts. Null entries produced for a zero length are filtered out.
     */
    private static List<TrainsetPart> overridePartsLength(
            final List<TrainsetPart> parts,
            final Double trailingLengthOverride) {
        return parts.stream()
                .map(part -> {
                    if (part.isTrailerOverridable()) {
                        // a zero trailing length removes the trailer part
                        if (trailingLengthOverride == 0) {
                            return null;
                        }
                        return part.overrideLength(trailingLengthOverride);
                    }
                    return part;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Same scheme as overridePartsLength, but it sets weight instead of length.
     */
    private static List<TrainsetPart> overridePartsWeight(
            final List<TrainsetPart> parts,
            final Double trailingWeightOverride) {
        return parts.stream()
                .map(part -> {
                    if (part.isTrailerOverridable()) {
                        // a zero trailing weight removes the trailer part
                        if (trailingWeightOverride == 0) {
                            return null;
                        }
                        return part.overrideWeight(trailingWeightOverride);
                    }
                    return part;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Answers whether this override was built from the given inputs, so a caller can look up an
     * existing override instead of building a duplicate. It compares against the stored inputs,
     * not the derived trainset.
     */
    @Override
    public boolean matches(
            final String uuid,
            final SpeedType speedTypeOverride,
            final Double maximumSpeedOverride,
            final Double trailingLengthOverride,
            final Double trailingWeightOverride,
            final Double totalLengthOverride,
            final Double totalWeightOverride,
            final Double netWeightFractionOverride,
            final Set<Capability> addedCapabilities,
            final Set<Capability> removedCapabilities) {
        // A null uuid throws NullPointerException instead of returning false.
        Preconditions.checkNotNull(uuid);
        if (!Objects.equals(this.uuid, uuid)) {
            return false;
        }
        if (!Objects.equals(this.speedTypeOverride, speedTypeOverride)) {
            return false;
        }
        if (!Objects.equals(this.maximumSpeedOverride, maximumSpeedOverride)) {
            return false;
        }
        if (!Objects.equals(this.totalLengthOverride, totalLengthOverride)) {
            return false;
        }
        // When a total length is requested, the constructor stored trailing as null whatever was
        // passed, so the trailing argument is compared only when no total is given.
        if (totalLengthOverride == null && !Objects.equals(this.trailingLengthOverride, trailingLengthOverride)) {
            return false;
        }
        if (!Objects.equals(this.totalWeightOverride, totalWeightOverride)) {
            return false;
        }
        // Same reasoning as for length: a total weight discards the trailing weight input.
        if (totalWeightOverride == null && !Objects.equals(this.trailingWeightOverride, trailingWeightOverride)) {
            return false;
        }
        if (!Objects.equals(this.netWeightFractionOverride, netWeightFractionOverride)) {
            return false;
        }
        if (!Objects.equals(this.addedCapabilities, addedCapabilities)) {
            return false;
        }
        if (!Objects.equals(this.removedCapabilities, removedCapabilities)) {
            return false;
        }
        return true;
    }

    public SpeedType getSpeedTypeOverride() {
        return speedTypeOverride;
    }

    public Double getMaximumSpeedOverride() {
        return maximumSpeedOverride;
    }

    public Double getTrailingWeightOverride() {
        return trailingWeightOverride;
    }

    public Double getTrailingLengthOverride() {
        return trailingLengthOverride;
    }

    public Double getTotalLengthOverride() {
        return totalLengthOverride;
    }

    public Double getTotalWeightOverride() {
        return totalWeightOverride;
    }

    public Double getNetWeightFractionOverride() {
        return netWeightFractionOverride;
    }

    public boolean isSpeedTypeOverridden() {
        return speedTypeOverride != null;
    }

    public boolean isMaximumSpeedOverridden() {
        return maximumSpeedOverride != null;
    }

    public boolean isTrailingWeightOverridden() {
        return trailingWeightOverride != null;
    }

    public boolean isTrailingLengthOverridden() {
        return trailingLengthOverride != null;
    }

    /**
     * True only when the total was the value kept. The constructor never stores both, so the
     * trailing check just restates that rule.
     */
    public boolean isTotalWeightOverridden() {
        return trailingWeightOverride == null && totalWeightOverride != null;
    }

    public boolean isTotalLengthOverridden() {
        return trailingLengthOverride == null && totalLengthOverride != null;
    }

    public boolean isNetWeightFractionOverridden() {
        // A fraction of exactly 1.0 counts as not overridden, so it is left out of the display
        // text.
        return netWeightFractionOverride != null && !netWeightFractionOverride.equals(1D);
    }

    /**
     * Non-null sets count as overrides even when they are empty.
     */
    public boolean isCapabilityOverridden() {
        return addedCapabilities != null || removedCapabilities != null;
    }

    public boolean isAnyCapabilityAdded() {
        return addedCapabilities != null;
    }

    public boolean isAnyCapabilityRemoved() {
        return removedCapabilities != null;
    }

    public Set<Capability> getAddedCapabilities() {
        return addedCapabilities;
    }

    public Set<Capability> getRemovedCapabilities() {
        return removedCapabilities;
    }

    @Override
    public Object readResolve() {
        return super.readResolve();
    }

    /**
     * Every instance of this class reports itself as overridden.
     */
    @Override
    public boolean isOverridden() {
        return true;
    }

    /**
     * Built from the same fields that equals compares (uuid plus the stored override inputs),
     * keeping the two consistent. Derived parts and capabilities are not included.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(this.uuid);
        hash = 79 * hash + Objects.hashCode(this.speedTypeOverride);
        hash = 79 * hash + Objects.hashCode(this.maximumSpeedOverride);
        hash = 79 * hash + Objects.hashCode(this.trailingLengthOverride);
        hash = 79 * hash + Objects.hashCode(this.trailingWeightOverride);
        hash = 79 * hash + Objects.hashCode(this.totalLengthOverride);
        hash = 79 * hash + Objects.hashCode(this.totalWeightOverride);
        hash = 79 * hash + Objects.hashCode(this.netWeightFractionOverride);
        hash = 79 * hash + Objects.hashCode(this.addedCapabilities);
        hash = 79 * hash + Objects.hashCode(this.removedCapabilities);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so a plain Trainset with the same uuid is never equal to an
        // override.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TrainsetOverride other = (TrainsetOverride) obj;
        if (!Objects.equals(this.uuid, other.uuid)) {
            return false;
        }
        if (!Objects.equals(this.speedTypeOverride, other.speedTypeOverride)) {
            return false;
        }
        if (!Objects.equals(this.maximumSpeedOverride, other.maximumSpeedOverride)) {
            return false;
        }
        if (!Objects.equals(this.trailingLengthOverride, other.trailingLengthOverride)) {
            return false;
        }
        if (!Objects.equals(this.trailingWeightOverride, other.trailingWeightOverride)) {
            return false;
        }
        if (!Objects.equals(this.totalLengthOverride, other.totalLengthOverride)) {
            return false;
        }
        if (!Objects.equals(this.totalWeightOverride, other.totalWeightOverride)) {
            return false;
        }
        if (!Objects.equals(this.netWeightFractionOverride, other.netWeightFractionOverride)) {
            return false;
        }
        if (!Objects.equals(this.addedCapabilities, other.addedCapabilities)) {
            return false;
        }
        if (!Objects.equals(this.removedCapabilities, other.removedCapabilities)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString(MeasureUnitConversion conversion) {
        // Builds text such as "Name (100 m trailer, +X)" with the unit conversion applied. When no
        // item is added, the empty value makes the result just the name, without brackets.
        StringJoiner sj = new StringJoiner(", ", name + " (", ")");
        sj.setEmptyValue(name);
        if (isTrailingLengthOverridden()) {
            sj.add(conversion.displayText(trailingLengthOverride, "m") + " trailer");
        }
        if (isTrailingWeightOverridden()) {
            sj.add(conversion.displayText(trailingWeightOverride, "t") + " trailer");
        }
        // Uses isTotalLengthOverridden, so a stored trailing length and a total length are never
        // both shown.
        if (isTotalLengthOverridden()) {
            sj.add(conversion.displayText(totalLengthOverride, "m") + " total");
        }
        if (isTotalWeightOverridden()) {
            sj.add(conversion.displayText(totalWeightOverride, "t") + " total");
        }
        if (isMaximumSpeedOverridden()) {
            sj.add(conversion.displayText(maximumSpeedOverride, "m/s") + " max speed");
        }
        if (isSpeedTypeOverridden()) {
            sj.add(speedTypeOverride.getName());
        }
        if (isNetWeightFractionOverridden()) {
            // The fraction is scaled to a percentage with no decimals: 0.75 prints as "75%
            // payload", and 0.05 as " 5% payload" because of the width of 2.
            sj.add(String.format("%2.0f%% payload", netWeightFractionOverride * 100));
        }
        if (isAnyCapabilityAdded()) {
            // Added capabilities are listed with "+" and removed ones with "-", in the iteration
            // order of the stored sets.
            for (Capability capability : addedCapabilities) {
                sj.add(String.format("+%s", capability.getDisplayName()));
            }
        }
        if (isAnyCapabilityRemoved()) {
            for (Capability capability : removedCapabilities) {
                sj.add(String.format("-%s", capability.getDisplayName()));
            }
        }
        return sj.toString();
    }
}
