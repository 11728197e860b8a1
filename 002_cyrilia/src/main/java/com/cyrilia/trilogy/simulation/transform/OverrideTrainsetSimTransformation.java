/*
 * Replaces the trainset on the entries of matching train paths with an overridden variant fetched
 * from RollingStock, optionally only between a departure and an arrival station. The outer class
 * holds the override values and is built by OverrideTrainsetSimTransformationBuilder, which
 * range-checks each value as it is set. Calling forContext binds those values to a RollingStock
 * and a SpeedTypeResolver, giving an inner instance that reads the outer fields directly. That
 * instance first filters trains in matches and then rewrites path entries in doTransform.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.ObjectUtils;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.regulations.capabilities.Capability;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedTypeResolver;
import com.cyrilia.trilogy.rollingstock.RollingStock;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds an override definition whose fields never change after construction. A null field is one
 * the builder never set; toString leaves it out, and doTransform passes it as null to
 * RollingStock.getTrainset.
 */
public class OverrideTrainsetSimTransformation extends AbstractSimulationTimetableTransformation {
    private static final Logger logger = LoggerFactory.getLogger(OverrideTrainsetSimTransformation.class);

    /**
     * A train is selected only if SimulationTimetableTransformationsUtil.anyMatch accepts it
     * against these matchers.
     */
    private final List<MacroTrainCourseMatcher> trainMatchers;
    /**
     * Tested per entry trainset in doTransform; when null or empty, every trainset is eligible.
     */
    private final List<TrainsetMatcher> trainsetMatchers;
    /**
     * Station code bounding the overridden section; null or empty leaves the start open, and
     * matches then requires no particular stop.
     */
    private final String fromStation;
    private final String toStation;
    /**
     * Kept as a UUID string and resolved through the bound SpeedTypeResolver only when an entry is
     * transformed.
     */
    private final String speedTypeUUID;
    private final Double maximumSpeed;
    private final Double trailingLength;
    private final Double trailingWeight;
    private final Double totalLength;
    private final Double totalWeight;
    /**
     * Stored as a fraction: toString multiplies by 100, so 0.75 is printed as "net weight =
     * 75.0%".
     */
    private final Double netWeightFraction;
    /**
     * Null rather than empty when the builder received no capabilities, because build passes both
     * sets through ObjectUtils.emptyToNull.
     */
    private final Set<Capability> addedCapabilities;
    private final Set<Capability> removedCapabilities;

    public OverrideTrainsetSimTransformation(List<MacroTrainCourseMatcher> trainMatchers, List<TrainsetMatcher> trainsetMatchers,
                                             String fromStation, String toStation, String speedTypeUUID,
                                             Double maximumSpeed, Double trailingLength, Double trailingWeight,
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

    @Override
    public AbstractSimulationTimetableTransformation forContext(Lookup lookup) {
        RollingStock rollingStock = lookup.lookup(RollingStock.class);
        Regulations regulations = lookup.lookup(Regulations.class);
        return new OverrideTrainsetTransformationImpl(rollingStock, regulations);
    }

    /**
     * Goes through the same validating inner constructor as the lookup variant.
     */
    public AbstractSimulationTimetableTransformation forContext(RollingStock rollingStock, Regulations regulations) {
        return new OverrideTrainsetTransformationImpl(rollingStock, regulations);
    }

    /**
     * This variant uses the inner constructor that skips the range checks on the override values.
     */
    public AbstractSimulationTimetableTransformation forContext(RollingStock rollingStock, SpeedTypeResolver speedTypeResolver) {
        return new OverrideTrainsetTransformationImpl(rollingStock, speedTypeResolver);
    }

    @Override
    public String toString() {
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
            sb.append(" net weight = ").append(netWeightFraction * 100D).append("%");
        }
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
        return sb.toString().trim();
    }

    @Override
    public int hashCode() {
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
        final OverrideTrainsetSimTransformation other = (OverrideTrainsetSimTransformation) obj;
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

    public List<MacroTrainCourseMatcher> getTrainMatchers() {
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
     * An inner (non-static) class, so it reads the override values and matchers of the enclosing
     * instance that created it.
     */
    private class OverrideTrainsetTransformationImpl extends AbstractSimulationTimetableTransformation {
        private final RollingStock rollingStock;
        private final SpeedTypeResolver speedTypeResolver;

        /**
         * The public outer constructor accepts any values, so this constructor repeats the
         * builder's range checks. It throws IllegalArgumentException before binding if, for
         * example, maximumSpeed is 0.
         */
        public OverrideTrainsetTransformationImpl(RollingStock rollingStock, Regulations regulations) {
            Preconditions.checkArgument(netWeightFraction == null || netWeightFraction >= 0D, "netWeightFraction must be non-negative");
            Preconditions.checkArgument(maximumSpeed == null || maximumSpeed > 0D, "maximumSpeed must be positive");
            Preconditions.checkArgument(trailingLength == null || trailingLength > 0D, "trailingLength must be positive");
            Preconditions.checkArgument(trailingWeight == null || trailingWeight > 0D, "trailingWeight must be positive");
            Preconditions.checkArgument(totalLength == null || totalLength > 0D, "totalLength must be positive");
            Preconditions.checkArgument(totalWeight == null || totalWeight > 0D, "totalWeight must be positive");

            this.rollingStock = rollingStock;
            // Regulations must be non-null here, since the resolver is taken from it eagerly.
            this.speedTypeResolver = regulations.getSpeedTypeResolver();
        }

        public OverrideTrainsetTransformationImpl(RollingStock rollingStock, SpeedTypeResolver speedTypeResolver) {
            this.rollingStock = rollingStock;
            this.speedTypeResolver = speedTypeResolver;
        }

        @Override
        protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
            if (!SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train)) {
                return false;
            }

            MacroTrainPath path = train.getTrainPath();

            // Merely passing through the station is not enough; the entry must be a stop at that
            // station code.
            if (!Strings.isNullOrEmpty(fromStation) && !path.getEntries().stream()
                    .anyMatch((entry) -> entry.isStop() && entry.getStation().getCode().equals(fromStation))) {
                return false;
            }

            if (!Strings.isNullOrEmpty(toStation) && !path.getEntries().stream()
                    .anyMatch((entry) -> entry.isStop() && entry.getStation().getCode().equals(toStation))) {
                return false;
            }

            return true;
        }

        @Override
        public MacroTrainPath doTransform(MacroTrainPath path, MacroTrainCourse originalTrain, SimulationTimetable originalTimetable) {
            return path.transform(
                    (entry) -> {
                        Trainset trainset = entry.getTrainset();

                        // Entries without a trainset are returned as they are.
                        if (trainset == null) {
                            return entry;
                        }

                        // With trainset matchers configured, an entry whose trainset none of them
                        // accepts keeps its trainset.
                        if (trainsetMatchers != null && !trainsetMatchers.isEmpty()
                                && !trainsetMatchers.stream().anyMatch((p) -> p.test(trainset))) {
                            return entry;
                        }

                        // The entry at toStation itself keeps its original trainset, so the train
                        // arrives there as it was.
                        if (!Strings.isNullOrEmpty(toStation) && entry.getStation().getCode().equals(toStation)) {
                            return entry;
                        }

                        // Any RuntimeException from resolving the speed type or fetching the
                        // trainset is logged, and that single entry is left unchanged. The rest of
                        // the path is still transformed.
                        try {
                            Trainset originalTrainset = trainset;

                            // Resolved again for every entry; a null UUID passes a null speed type
                            // to getTrainset.
                            SpeedType speedType = (speedTypeUUID == null) ? null : speedTypeResolver.fromUUID(speedTypeUUID);
                            // Asks RollingStock for a variant of the same trainset UUID with the
                            // overrides applied. An empty Optional falls back to the original
                            // trainset, so the entry is rebuilt with an unchanged trainset.
                            Trainset overriddenTrainset = rollingStock.getTrainset(originalTrainset.getUUID(), speedType,
                                    maximumSpeed, trailingLength, trailingWeight, totalLength, totalWeight, netWeightFraction,
                                    addedCapabilities, removedCapabilities)
                                    .orElse(originalTrainset);

                            return entry.withMutations(c -> c.withTrainset(overriddenTrainset));
                        } catch (RuntimeException ex) {
                            logger.warn("Trainset {} not overridable for train {} at {}",
                                    trainset.getName(), originalTrain.getTrainNumber(), entry.getStationCode());

                            return entry;
                        }

                    },
                    (candidateFirstEntry)
                            -> (Strings.isNullOrEmpty(fromStation) ? true : candidateFirstEntry.getStation().getCode().equals(fromStation)),
                    (candidateLastEntry)
                            -> (Strings.isNullOrEmpty(toStation) ? true : candidateLastEntry.getStation().getCode().equals(toStation))
            );
        }

        @Override
        public String toString() {
            // Delegates so that a bound instance prints the same description as the definition it
            // came from.
            return OverrideTrainsetSimTransformation.this.toString();
        }
    }

    /**
     * Entry point for building a definition fluently; each call returns a fresh builder.
     */
    public static OverrideTrainsetSimTransformationBuilder overrideTrainset() {
        return new OverrideTrainsetSimTransformationBuilder();
    }

    /**
     * Collects override values one setter at a time; each numeric setter validates its argument
     * and returns the builder for chaining. The matcher lists come from the superclass, which
     * hands them to build.
     */
    public static class OverrideTrainsetSimTransformationBuilder
            extends AbstractSimulationTimetableTransformationBuilder<OverrideTrainsetSimTransformation> {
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
         * LinkedHashSet keeps insertion order and silently drops a capability that is added twice.
         */
        private final Set<Capability> addedCapabilities = new LinkedHashSet<>();
        private final Set<Capability> removedCapabilities = new LinkedHashSet<>();

        /**
         * Not validated; passing null or an empty string clears the start bound, since matches and
         * doTransform use Strings.isNullOrEmpty.
         */
        public OverrideTrainsetSimTransformationBuilder fromStation(String stationCode) {
            this.fromStation = stationCode;
            return this;
        }

        public OverrideTrainsetSimTransformationBuilder toStation(String stationCode) {
            this.toStation = stationCode;
            return this;
        }

        /**
         * Setting a speed type by UUID or by SpeedType overwrites whichever was set before.
         */
        public OverrideTrainsetSimTransformationBuilder withSpeedTypeUUID(String speedTypeUUID) {
            Preconditions.checkArgument(speedTypeUUID != null, "Speed type UUID must not be null");
            this.speedTypeUUID = speedTypeUUID;
            return this;
        }

        public OverrideTrainsetSimTransformationBuilder withSpeedType(SpeedType speedType) {
            Preconditions.checkArgument(speedType != null, "Speed type must not be null");
            // Only the UUID is kept; the SpeedType is looked up again from its UUID when entries
            // are transformed.
            this.speedTypeUUID = speedType.getUUID();
            return this;
        }

        public OverrideTrainsetSimTransformationBuilder withMaximumSpeed(double maximumSpeed) {
            Preconditions.checkArgument(maximumSpeed > 0D, "maximumSpeed must be positive");
            this.maximumSpeed = maximumSpeed;
            return this;
        }

        public OverrideTrainsetSimTransformationBuilder withTrailingLength(double trailingLength) {
            Preconditions.checkArgument(trailingLength > 0D, "trailingLength must be positive");
            this.trailingLength = trailingLength;
            return this;
        }

        public OverrideTrainsetSimTransformationBuilder withTrailingWeight(double trailingWeight) {
            Preconditions.checkArgument(trailingWeight > 0D, "trailingWeight must be positive");
            this.trailingWeight = trailingWeight;
            return this;
        }

        public OverrideTrainsetSimTransformationBuilder withTotalLength(double totalLength) {
            Preconditions.checkArgument(totalLength > 0D, "totalLength must be positive");
            this.totalLength = totalLength;
            return this;
        }

        public OverrideTrainsetSimTransformationBuilder withTotalWeight(double totalWeight) {
            Preconditions.checkArgument(totalWeight > 0D, "totalWeight must be positive");
            this.totalWeight = totalWeight;
            return this;
        }

        /**
         * Both arguments are checked before either field is assigned, so a rejected call leaves
         * both values as they were.
         */
        public OverrideTrainsetSimTransformationBuilder withTrailer(double trailingLength, double trailingWeight) {
            Preconditions.checkArgument(trailingLength > 0D, "trailingLength must be positive");
            Preconditions.checkArgument(trailingWeight > 0D, "trailingWeight must be positive");
            this.trailingLength = trailingLength;
            this.trailingWeight = trailingWeight;
            return this;
        }

        /**
         * Zero is accepted here, while every other numeric override must be strictly positive.
         */
        public OverrideTrainsetSimTransformationBuilder withNetWeightFraction(double netWeightFraction) {
            Preconditions.checkArgument(netWeightFraction >= 0D, "netWeightFraction must be non-negative");
            this.netWeightFraction = netWeightFraction;
            return this;
        }

        public OverrideTrainsetSimTransformationBuilder addCapability(Capability capability) {
            // Accumulates; a capability stays in the set once added, and nothing here takes it out
            // of removedCapabilities.
            this.addedCapabilities.add(capability);
            return this;
        }

        public OverrideTrainsetSimTransformationBuilder removeCapability(Capability capability) {
            this.removedCapabilities.add(capability);
            return this;
        }

        @Override
        protected OverrideTrainsetSimTransformation build(
                List<MacroTrainCourseMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers
        ) {
            return new OverrideTrainsetSimTransformation(trainMatchers, trainsetMatchers,
                    fromStation, toStation, speedTypeUUID, maximumSpeed, trailingLength, trailingWeight, totalLength, totalWeight, netWeightFraction,
                    ObjectUtils.emptyToNull(addedCapabilities), ObjectUtils.emptyToNull(removedCapabilities));
        }
    }
}
