/*
 * Describes one trainset override (speed type, maximum speed, trailing and total length and
 * weight, net weight fraction, capabilities to add or remove), limited by train matchers, trainset
 * matchers and an optional station range. The outer object only holds these values; forContext
 * binds it to a RollingStock and a SpeedTypeResolver and returns an inner transformation that does
 * the work. That inner object's matches picks the trains to change, and its doTransform swaps in a
 * trainset obtained from RollingStock for each path entry in the range. The builder collects and
 * checks the values and receives the matcher lists from its base class's build call.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.ObjectUtils;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.regulations.capabilities.Capability;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedTypeResolver;
import com.cyrilia.trilogy.rollingstock.RollingStock;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkArgument;

/**
 * Unbound override definition; every field may be null, and a null value is left out of toString
 * and passed as is to RollingStock.getTrainset.
 */
public class OverrideTrainsetTransformation extends AbstractTimetableTransformation {

    private final static Logger logger = LoggerFactory.getLogger(OverrideTrainsetTransformation.class);

    /**
     * Checked first in matches through TimetableTransformationsUtil.anyMatch, before any station
     * test.
     */
    private final List<MacroTrainMatcher> trainMatchers;
    /**
     * Applied per path entry: when null or empty every trainset qualifies, otherwise at least one
     * matcher must accept the entry's trainset.
     */
    private final List<TrainsetMatcher> trainsetMatchers;
    /**
     * Station codes are compared with entry.getStation().getCode(); a null or empty code leaves
     * that end of the range open.
     */
    private final String fromStation;
    private final String toStation;
    /**
     * Kept as a UUID string and resolved to a SpeedType again for each entry inside doTransform,
     * so a failed lookup only affects that entry.
     */
    private final String speedTypeUUID;
    private final Double maximumSpeed;
    private final Double trailingLength;
    private final Double trailingWeight;
    private final Double totalLength;
    private final Double totalWeight;
    /**
     * A fraction, not a percentage: toString multiplies it by 100, so 0.25 prints as "net weight =
     * 25.0%".
     */
    private final Double netWeightFraction;
    /**
     * Capability sets reach here through ObjectUtils.emptyToNull when created by the builder.
     */
    private final Set<Capability> addedCapabilities;
    private final Set<Capability> removedCapabilities;

    /**
     * Stores every argument by reference without checks; the range checks run when the object is
     * bound through a Regulations context or in the builder setters.
     */
    public OverrideTrainsetTransformation(List<MacroTrainMatcher> trainMatchers, List<TrainsetMatcher> trainsetMatchers,
            String fromStation, String toStation,
            String speedTypeUUID, Double maximumSpeed, Double trailingLength, Double trailingWeight,
            Double totalLength, Double totalWeight, Double netWeightFraction,
            Set<Capability> addedCapabilities, Set<Capability> removedCapabilities) {
        this.trainMatchers = trainMatchers;
        this.trainsetMatchers = trainsetMatchers;
        this.fromStation = fromStation;
        this.toStation = toStation;
        this.speedTypeUUID = speedTypeUUID;
        this.maximumSpeed = maximumSpeed;
        this.trailingLength = trailingLength;
        this.trailingWeight = trailingWeight;
        this.totalLength = totalLength;
        this.totalWeight = totalWeight;
        this.netWeightFraction = netWeightFraction;
        this.addedCapabilities = addedCapabilities;
        this.removedCapabilities = removedCapabilities;
    }

    /**
     * Fetches both services from the lookup and calls getSpeedTypeResolver on the Regulations, so
     * a lookup that holds no Regulations fails here with a NullPointerException.
     */
    @Override
    public AbstractTimetableTransformation forContext(Lookup lookup) {
        RollingStock rollingStock = lookup.lookup(RollingStock.class);
        Regulations regulations = lookup.lookup(Regulations.class);

        return new OverrideTrainsetTransformationImpl(rollingStock, regulations);
    }

    /**
     * Same binding as the Lookup variant, including the argument range checks of the Regulations
     * constructor.
     */
    public AbstractTimetableTransformation forContext(RollingStock rollingStock, Regulations regulations) {
        return new OverrideTrainsetTransformationImpl(rollingStock, regulations);
    }

    /**
     * Binds with a resolver supplied directly, for callers that have no Regulations object.
     */
    public AbstractTimetableTransformation forContext(RollingStock rollingStock, SpeedTypeResolver speedTypeResolver) {
        return new OverrideTrainsetTransformationImpl(rollingStock, speedTypeResolver);
    }

    @Override
    public String toString() {
        // Starts with a fixed prefix and appends only the non-null values; with maximumSpeed 120
        // and fromStation "A" the result is "Override trainset, set max speed = 120.0 after
        // leaving station A".
        StringBuilder sb = new StringBuilder();
        sb.append("Override trainset, set");
        if (speedTypeUUID != null) {
            sb.append(" speed type = ").append(speedTypeUUID);
        }
        if (maximumSpeed != null) {
            sb.append(" max speed = ").append(maximumSpeed);
        }
        if (trailingLength != null) {
            sb.append(" trailing length = ").append(trailingLength);
        }
        if (trailingWeight != null) {
            sb.append(" trainling weight = ").append(trailingWeight);
        }
        if (totalLength != null) {
            sb.append(" total length = ").append(totalLength);
        }
        if (totalWeight != null) {
            sb.append(" total weight = ").append(totalWeight);
        }
        if (netWeightFraction != null) {
            sb.append(" net weight = ").append(netWeightFraction * 100f).append("%");
        }
        // Exactly one of three range phrasings is chosen, depending on which ends are set; with
        // neither set nothing is appended.
        if (fromStation != null && toStation != null) {
            sb = sb.append(" between station ").append(fromStation).append(" and station ").append(toStation);
        } else if (fromStation != null) {
            sb = sb.append(" after leaving station ").append(fromStation);
        } else if (toStation != null) {
            sb = sb.append(" until arriving at station ").append(toStation);
        }
        if (trainMatchers != null && !trainMatchers.isEmpty()) {
            sb = sb.append(" when train matches ").append(trainMatchers.toString());
        }
        if (trainsetMatchers != null && !trainsetMatchers.isEmpty()) {
            sb = sb.append(" when trainset matches ").append(trainsetMatchers.toString());
        }
        // trim only matters at the end of the text, which never ends in a space here, so the
        // result is the built text unchanged.
        return sb.toString().trim();
    }

    @Override
    public int hashCode() {
        // Fields are mixed in a fixed order with seed 7 and multiplier 11; reordering the lines
        // changes every hash value.
        int hash = 7;
        hash = 11 * hash + Objects.hashCode(this.trainMatchers);
        hash = 11 * hash + Objects.hashCode(this.fromStation);
        hash = 11 * hash + Objects.hashCode(this.toStation);
        hash = 11 * hash + Objects.hashCode(this.speedTypeUUID);
        hash = 11 * hash + Objects.hashCode(this.maximumSpeed);
        hash = 11 * hash + Objects.hashCode(this.trailingLength);
        hash = 11 * hash + Objects.hashCode(this.trailingWeight);
        hash = 11 * hash + Objects.hashCode(this.totalLength);
        hash = 11 * hash + Objects.hashCode(this.totalWeight);
        hash = 11 * hash + Objects.hashCode(this.netWeightFraction);
        hash = 11 * hash + Objects.hashCode(this.addedCapabilities);
        hash = 11 * hash + Objects.hashCode(this.removedCapabilities);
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        final OverrideTrainsetTransformation other = (OverrideTrainsetTransformation) obj;
        if (!Objects.equals(this.fromStation, other.fromStation)) {
            return false;
        }
        if (!Objects.equals(this.toStation, other.toStation)) {
            return false;
        }
        if (!Objects.equals(this.speedTypeUUID, other.speedTypeUUID)) {
            return false;
        }
        if (!Objects.equals(this.maximumSpeed, other.maximumSpeed)) {
            return false;
        }
        if (!Objects.equals(this.trailingLength, other.trailingLength)) {
            return false;
        }
        if (!Objects.equals(this.trailingWeight, other.trailingWeight)) {
            return false;
        }
        if (!Objects.equals(this.totalLength, other.totalLength)) {
            return false;
        }
        if (!Objects.equals(this.totalWeight, other.totalWeight)) {
            return false;
        }
        if (!Objects.equals(this.netWeightFraction, other.netWeightFraction)) {
            return false;
        }
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        if (!Objects.equals(this.trainsetMatchers, other.trainsetMatchers)) {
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

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<MacroTrainMatcher> getTrainMatchers() {
        return trainMatchers;
    }

    public List<TrainsetMatcher> getTrainsetMatchers() {
        return trainsetMatchers;
    }

    public String getFromStation() {
        return fromStation;
    }

    public String getToStation() {
        return toStation;
    }

    public String getSpeedTypeUUID() {
        return speedTypeUUID;
    }

    public Double getMaximumSpeed() {
        return maximumSpeed;
    }

    public Double getTrailingLength() {
        return trailingLength;
    }

    public Double getTrailingWeight() {
        return trailingWeight;
    }

    public Double getTotalLength() {
        return totalLength;
    }

    public Double getTotalWeight() {
        return totalWeight;
    }

    public Double getNetWeightFraction() {
        return netWeightFraction;
    }

    /**
     * Non-static inner class: it reads the override values straight from the enclosing instance
     * and adds only the bound context, so several bound copies share one definition.
     */
    private class OverrideTrainsetTransformationImpl extends AbstractTimetableTransformation {

        /**
         * Source of the overridden trainsets, looked up by the original trainset's UUID.
         */
        private final RollingStock rollingStock;
        private final SpeedTypeResolver speedTypeResolver;

        /**
         * checkArgument throws IllegalArgumentException on the first value out of range;
         * netWeightFraction may be zero, the other numbers must be strictly positive, and NaN
         * fails every check because any comparison with NaN is false.
         */
        public OverrideTrainsetTransformationImpl(RollingStock rollingStock, Regulations regulations) {
            checkArgument(netWeightFraction == null || netWeightFraction >= 0, "netWeightFraction must be non-negative");
            checkArgument(maximumSpeed == null || maximumSpeed > 0, "maximumSpeed must be positive");
            checkArgument(trailingLength == null || trailingLength > 0, "trailingLength must be positive");
            checkArgument(trailingWeight == null || trailingWeight > 0, "trailingWeight must be positive");
            checkArgument(totalLength == null || totalLength > 0, "totalLength must be positive");
            checkArgument(totalWeight == null || totalWeight > 0, "totalWeight must be positive");

            this.rollingStock = rollingStock;
            // Resolver is taken once at bind time, so later changes to the Regulations object's
            // resolver are not seen.
            this.speedTypeResolver = regulations.getSpeedTypeResolver();
        }

        public OverrideTrainsetTransformationImpl(RollingStock rollingStock, SpeedTypeResolver speedTypeResolver) {
            this.rollingStock = rollingStock;
            this.speedTypeResolver = speedTypeResolver;
        }

        @Override
        protected boolean matches(MacroTrain train, Timetable originalTimetable) {
            // The train-matcher gate runs before the path is examined, so trains rejected here
            // skip both station scans.
            if (!TimetableTransformationsUtil.anyMatch(OverrideTrainsetTransformation.this.trainMatchers, train)) {
                return false;
            }

            MacroTrainPath path = train.getTrainPath();
            // The train must actually stop at fromStation somewhere on its path; an entry that
            // passes the station without stopping does not count.
            if (!Strings.isNullOrEmpty(fromStation) && !path.getEntries().stream().anyMatch(entry -> {
                return entry.isStop() && entry.getStation().getCode().equals(fromStation);
            })) {
                return false;
            }

            // Checked independently of fromStation, so the order of the two stops along the path
            // is not compared here.
            if (!Strings.isNullOrEmpty(toStation) && !path.getEntries().stream().anyMatch(entry -> {
                return entry.isStop() && entry.getStation().getCode().equals(toStation);
            })) {
                return false;
            }

            return true;
        }

        @Override
        public MacroTrainPath doTransform(MacroTrainPath path, MacroTrain originalTrain, Timetable originalTimetable) {
            // Maps each entry in the range chosen by the two predicates below; an entry is
            // returned unchanged whenever any gate fails.
            return path.transform(entry -> {
                Trainset trainset = entry.getTrainset();
                // Entries with no trainset have nothing to override and are kept as they are.
                if (trainset == null) {
                    return entry;
                }

                // An empty matcher list counts as no filter, not as one that matches nothing.
                if (trainsetMatchers != null && !trainsetMatchers.isEmpty()) {
                    if (!trainsetMatchers.stream().anyMatch(p -> p.test(trainset))) {
                        return entry;
                    }
                }

                // Any entry at the destination station keeps its original trainset, so the
                // override covers the run up to that station but not the arrival entry itself.
                if (!Strings.isNullOrEmpty(toStation) && entry.getStation().getCode().equals(toStation)) {
                    return entry;
                }

                try {
                    Trainset originalTrainset = trainset;
                    // Resolution sits inside the try so that a resolver failure is caught and
                    // logged like a failed override.
                    SpeedType speedType = speedTypeUUID == null ? null : speedTypeResolver.fromUUID(speedTypeUUID);
                    // getTrainset returns an Optional; when it is empty the original trainset is
                    // reused, so the entry is rebuilt with an unchanged trainset instead of being
                    // left out.
                    Trainset overriddenTrainset = rollingStock.getTrainset(originalTrainset.getUUID(),
                            speedType,
                            OverrideTrainsetTransformation.this.maximumSpeed,
                            OverrideTrainsetTransformation.this.trailingLength,
                            OverrideTrainsetTransformation.this.trailingWeight,
                            OverrideTrainsetTransformation.this.totalLength,
                            OverrideTrainsetTransformation.this.totalWeight,
                            OverrideTrainsetTransformation.this.netWeightFraction,
                            OverrideTrainsetTransformation.this.addedCapabilities,
                            OverrideTrainsetTransformation.this.removedCapabilities
                    ).orElse(originalTrainset);

                    // withMutations produces the replacement entry with only its trainset changed.
                    return entry.withMutations(c -> c.withTrainset(overriddenTrainset));
                } catch (RuntimeException ex) {
                    logger.warn("Trainset {} not overridable for train {} at {}", trainset.getName(), originalTrain.getTrainNumber(), entry.getStationCode());
                }

                return entry;
            // the transformed range starts at the origin station and ends at the destination station, when given
            }, candidateFirstEntry -> Strings.isNullOrEmpty(fromStation)
                    ? true
                    : candidateFirstEntry.getStation().getCode().equals(fromStation),
                    candidateLastEntry -> Strings.isNullOrEmpty(toStation)
                    ? true
                    : candidateLastEntry.getStation().getCode().equals(toStation)
            );
        }

        @Override
        public String toString() {
            // Delegates so a bound transformation prints exactly like the definition it came from.
            return OverrideTrainsetTransformation.this.toString();
        }

    }

    /**
     * Entry point for the fluent builder; unset values stay null and become "no override" for that
     * property.
     */
    public static OverrideTrainsetTransformationBuilder overrideTrainset() {
        return new OverrideTrainsetTransformationBuilder();
    }

    /**
     * Collects override values with per-setter checks; the matcher lists are not held here but
     * come in through build from the base builder.
     */
    public static class OverrideTrainsetTransformationBuilder extends AbstractTimetableTransformationBuilder<OverrideTrainsetTransformation> {

        private String fromStation;
        private String toStation;
        private String speedTypeUUID;
        private Double maximumSpeed;
        private Double trailingLength;
        private Double trailingWeight;
        private Double totalLength;
        private Double totalWeight;
        private Double netWeightFraction;
        /**
         * Insertion-ordered sets: adding the same capability twice keeps one copy at its first
         * position.
         */
        private final Set<Capability> addedCapabilities = new LinkedHashSet<>();
        private final Set<Capability> removedCapabilities = new LinkedHashSet<>();

        public OverrideTrainsetTransformationBuilder fromStation(String stationCode) {
            this.fromStation = stationCode;
            return this;
        }

        public OverrideTrainsetTransformationBuilder toStation(String stationCode) {
            this.toStation = stationCode;
            return this;
        }

        /**
         * Shares the speedTypeUUID field with withSpeedType, so whichever of the two is called
         * last wins.
         */
        public OverrideTrainsetTransformationBuilder withSpeedTypeUUID(String speedTypeUUID) {
            checkArgument(speedTypeUUID != null, "Speed type UUID must not be null");
            this.speedTypeUUID = speedTypeUUID;
            return this;
        }

        public OverrideTrainsetTransformationBuilder withSpeedType(SpeedType speedType) {
            checkArgument(speedType != null, "Speed type must not be null");
            // Only the UUID is kept; the SpeedType object is resolved again through the bound
            // resolver at transform time.
            this.speedTypeUUID = speedType.getUUID();
            return this;
        }

        /**
         * Primitive parameters mean these setters can only set a value, never clear it back to
         * null; a NaN argument fails the positive check.
         */
        public OverrideTrainsetTransformationBuilder withMaximumSpeed(double maximumSpeed) {
            checkArgument(maximumSpeed > 0, "maximumSpeed must be positive");
            this.maximumSpeed = maximumSpeed;
            return this;
        }

        public OverrideTrainsetTransformationBuilder withTrailingLength(double trailingLength) {
            checkArgument(trailingLength > 0, "trailingLength must be positive");
            this.trailingLength = trailingLength;
            return this;
        }

        public OverrideTrainsetTransformationBuilder withTrailingWeight(double trailingWeight) {
            checkArgument(trailingWeight > 0, "trailingWeight must be positive");
            this.trailingWeight = trailingWeight;
            return this;
        }

        public OverrideTrainsetTransformationBuilder withTotalLength(double totalLength) {
            checkArgument(totalLength > 0, "totalLength must be positive");
            this.totalLength = totalLength;
            return this;
        }

        public OverrideTrainsetTransformationBuilder withTotalWeight(double totalWeight) {
            checkArgument(totalWeight > 0, "totalWeight must be positive");
            this.totalWeight = totalWeight;
            return this;
        }

        /**
         * Both values are checked before either is stored, so a failing call leaves the builder
         * unchanged, e.g. withTrailer(50, -1) keeps any earlier trailing length.
         */
        public OverrideTrainsetTransformationBuilder withTrailer(double trailingLength, double trailingWeight) {
            checkArgument(trailingLength > 0, "trailingLength must be positive");
            checkArgument(trailingWeight > 0, "trailingWeight must be positive");
            this.trailingLength = trailingLength;
            this.trailingWeight = trailingWeight;
            return this;
        }

        /**
         * Zero is accepted here, matching the bind-time check that only rejects negative
         * fractions.
         */
        public OverrideTrainsetTransformationBuilder withNetWeightFraction(double netWeightFraction) {
            checkArgument(netWeightFraction >= 0, "netWeightFraction must be non-negative");
            this.netWeightFraction = netWeightFraction;
            return this;
        }

        /**
         * Nothing stops one capability from being added to both the added and the removed set.
         */
        public OverrideTrainsetTransformationBuilder addCapability(Capability capability) {
            addedCapabilities.add(capability);
            return this;
        }

        public OverrideTrainsetTransformationBuilder removeCapability(Capability capability) {
            removedCapabilities.add(capability);
            return this;
        }

        @Override
        protected OverrideTrainsetTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            // Passes the collected values in constructor order; the live capability sets go
            // through ObjectUtils.emptyToNull before being stored.
            return new OverrideTrainsetTransformation(trainMatchers, trainsetMatchers, fromStation, toStation, speedTypeUUID, maximumSpeed, trailingLength, trailingWeight, totalLength, totalWeight, netWeightFraction, ObjectUtils.emptyToNull(addedCapabilities), ObjectUtils.emptyToNull(removedCapabilities));
        }

    }

}
