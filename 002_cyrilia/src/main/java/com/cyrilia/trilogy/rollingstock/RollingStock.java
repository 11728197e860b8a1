/*
 * Holds an in-memory catalogue of engines, wagons and trainsets and resolves them by uuid or by
 * name. Parts are added directly or built through builder customizers, and adding a trainset also
 * registers any engine or wagon it uses that is not yet listed. Overridden trainset variants are
 * created on demand by getTrainset with overrides, stored in the same trainset list and reused on
 * later identical requests, while the plain uuid lookup skips them. Lookups scan in insertion
 * order and throw IllegalArgumentException when nothing matches, except the trainset uuid lookups,
 * which return an empty Optional.
 */
package com.cyrilia.trilogy.rollingstock;

import com.google.common.base.Verify;
import com.cyrilia.trilogy.regulations.capabilities.Capability;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.rollingstock.model.TrainsetBuilder;
import com.cyrilia.trilogy.rollingstock.model.engines.Engine;
import com.cyrilia.trilogy.rollingstock.model.engines.EngineBuilder;
import com.cyrilia.trilogy.rollingstock.model.trailers.Wagon;
import com.cyrilia.trilogy.rollingstock.model.trailers.WagonBuilder;
import com.cyrilia.trilogy.rollingstock.model.trailers.Wagoned;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

public class RollingStock implements TrainsetsResolver, TrainsetPartResolver {

    public static final String MIME_TYPE = "text/rollingstock+xml";
    /**
     * A new array on each call, so callers may change it freely; the first entry is the
     * rollingstock type itself.
     */
    public static String[] getMimeTypes() {
        return new String[] {
                MIME_TYPE,
                "text/engine+xml",
                "text/pwagon+xml",
                "text/fwagon+xml",
                "text/trainset+xml"
        };
    }

    /**
     * Insertion-ordered lists. Duplicates are filtered only when parts are pulled in from a
     * trainset, never by addEngine or addWagon.
     */
    private final List<Engine> engines = new ArrayList<>();
    private final List<Wagon> wagons = new ArrayList<>();
    /**
     * Holds both base trainsets and every override variant created by the override lookup.
     */
    private final List<Trainset> trainsets = new ArrayList<>();

    /**
     * Same as the public constructor: the catalogue starts with empty lists.
     */
    public static RollingStock createEmpty() {
        return new RollingStock();
    }

    public Engine addEngine(final Engine engine) {
        this.engines.add(engine);
        return engine;
    }

    public Wagon addWagon(final Wagon wagon) {
        this.wagons.add(wagon);
        return wagon;
    }

    /**
     * Builds the wagon with the given uuid and name, lets the customizer set the rest, then stores
     * the wagon and returns it.
     */
    public Wagon addPassengerWagon(final String name, final String uuid, final Consumer<WagonBuilder.PassengerWagonBuilder> customizer) {
        WagonBuilder.PassengerWagonBuilder wagonBuilder = WagonBuilder.newPassengerWagon(uuid, name);
        customizer.accept(wagonBuilder);
        return addWagon(wagonBuilder.create());
    }

    public Wagon addFreightWagon(final String name, final String uuid, final Consumer<WagonBuilder.FreightWagonBuilder> customizer) {
        WagonBuilder.FreightWagonBuilder wagonBuilder = WagonBuilder.newFreightWagon(uuid, name);
        customizer.accept(wagonBuilder);
        return addWagon(wagonBuilder.create());
    }

    public Trainset addTrainset(final Trainset trainset) {
        // The trainset itself is appended even if an equal one is already listed.
        this.trainsets.add(trainset);

        // Pulls in the trainset's parts so getEngine and getWagon can resolve everything it uses.
        // contains relies on equals, so a part equal to one already listed is not added again.
        for (TrainsetPart trainsetPart : trainset.getParts()) {
            if (trainsetPart instanceof Engine && !engines.contains((Engine) trainsetPart)) {
                engines.add((Engine) trainsetPart);
            }
            // Wagoned parts wrap a wagon, and it is the wagon, not the part, that gets listed.
            if (trainsetPart instanceof Wagoned && !wagons.contains(((Wagoned) trainsetPart).getWagon())) {
                wagons.add(((Wagoned) trainsetPart).getWagon());
            }
        }

        return trainset;
    }

    public Trainset addTrainset(
            final String uuid,
            final SpeedType maximumSpeedType,
            final String name,
            final Consumer<TrainsetBuilder> customizer
    ) {
        // The customizer runs on the builder before create, so all its settings end up in the
        // created trainset. That trainset then goes through addTrainset, which also registers its
        // parts.
        TrainsetBuilder trainsetBuilder = TrainsetBuilder.newTrainset(uuid, maximumSpeedType, name);
        customizer.accept(trainsetBuilder);
        return addTrainset(trainsetBuilder.create());
    }

    public Trainset addTrainset(
            final String name,
            final SpeedType maximumSpeedType,
            final Consumer<TrainsetBuilder> customizer
    ) {
        // Same as the method above, but without a uuid supplied by the caller.
        TrainsetBuilder trainsetBuilder = TrainsetBuilder.newTrainset(name, maximumSpeedType);
        customizer.accept(trainsetBuilder);
        return addTrainset(trainsetBuilder.create());
    }

    public Engine addEngine(final String name, final Consumer<EngineBuilder> customizer) {
        EngineBuilder engineBuilder = EngineBuilder.newEngine(name);
        customizer.accept(engineBuilder);
        return addEngine(engineBuilder.create());
    }

    public Engine addEngine(final String name, final String uuid, final Consumer<EngineBuilder> customizer) {
        EngineBuilder engineBuilder = EngineBuilder.newEngine(uuid, name);
        customizer.accept(engineBuilder);
        return addEngine(engineBuilder.create());
    }

    @Override
    public Collection<Engine> getEngines() {
        // Read-only views over the live lists, so later additions show up in them.
        return Collections.unmodifiableList(engines);
    }

    @Override
    public Collection<Wagon> getWagons() {
        return Collections.unmodifiableList(wagons);
    }

    @Override
    public Collection<Trainset> getTrainsets() {
        return Collections.unmodifiableList(trainsets);
    }

    @Override
    public Engine getEngine(String uuid) {
        // Returns the first engine in insertion order with that uuid.
        for (Engine engine : engines) {
            if (uuid.equals(engine.getUUID())) {
                return engine;
            }
        }
        throw new IllegalArgumentException("Unknown engine UUID: " + uuid);
    }

    @Override
    public Wagon getWagon(String uuid) {
        for (Wagon wagon : wagons) {
            if (uuid.equals(wagon.getUUID())) {
                return wagon;
            }
        }
        throw new IllegalArgumentException("Unknown wagon UUID: " + uuid);
    }

    /**
     * @return The matching trainset that has not been overridden, or an empty optional if none.
     */
    @Override
    public Optional<Trainset> getTrainset(final String uuid) {
        // Override variants sit in the same list as base trainsets; the isOverridden check keeps
        // them out of this lookup.
        for (Trainset trainset : trainsets) {
            if (uuid.equals(trainset.getUUID()) && !trainset.isOverridden()) {
                return Optional.of(trainset);
            }
        }
        return Optional.empty();
    }

    /**
     * Lets the caller set only the overrides it needs on a builder. Any override left unset is
     * passed on as null.
     */
    public Optional<Trainset> getTrainset(
            final String uuid,
            final Consumer<TrainsetOverrideBuilder> c
    ) {
        TrainsetOverrideBuilder builder = new TrainsetOverrideBuilder(uuid);
        c.accept(builder);
        return builder.build();
    }

    /**
     * Inner class bound to this catalogue, which build uses to run the override lookup.
     */
    public class TrainsetOverrideBuilder {

        private final String uuid;
        private SpeedType speedTypeOverride;
        /**
         * Boxed so that an override never set stays null, which the plain double parameters of the
         * with methods cannot express.
         */
        private Double maximumSpeedOverride;
        private Double trailingLengthOverride;
        private Double trailingWeightOverride;
        private Double totalLengthOverride;
        private Double totalWeightOverride;
        private Double netWeightFractionOverride;
        private Set<Capability> addedCapabilities;
        private Set<Capability> removedCapabilities;

        public TrainsetOverrideBuilder(final String uuid) {
            this.uuid = uuid;
        }

        public TrainsetOverrideBuilder withSpeedType(final SpeedType speedTypeOverride) {
            this.speedTypeOverride = speedTypeOverride;
            return this;
        }

        public TrainsetOverrideBuilder withMaximumSpeed(final double maximumSpeedOverride) {
            this.maximumSpeedOverride = maximumSpeedOverride;
            return this;
        }

        public TrainsetOverrideBuilder withTrailingLength(final double trailingLengthOverride) {
            this.trailingLengthOverride = trailingLengthOverride;
            return this;
        }

        public TrainsetOverrideBuilder withTrailingWeight(final double trailingWeightOverride) {
            this.trailingWeightOverride = trailingWeightOverride;
            return this;
        }

        public TrainsetOverrideBuilder withTotalLength(final double totalLengthOverride) {
            this.totalLengthOverride = totalLengthOverride;
            return this;
        }

        public TrainsetOverrideBuilder withTotalWeight(final double totalWeightOverride) {
            this.totalWeightOverride = totalWeightOverride;
            return this;
        }

        public TrainsetOverrideBuilder withNetWeightFraction(final double netWeightFractionOverride) {
            this.netWeightFractionOverride = netWeightFractionOverride;
            return this;
        }

        public TrainsetOverrideBuilder withAddedCapabilities(final Set<Capability> addedCapabilities) {
            this.addedCapabilities = addedCapabilities;
            return this;
        }

        public TrainsetOverrideBuilder withRemovedCapabilities(final Set<Capability> removedCapabilities) {
            this.removedCapabilities = removedCapabilities;
            return this;
        }

        /**
         * Private, so it only runs through getTrainset with a customizer, after the customizer has
         * set the fields.
         */
        private Optional<Trainset> build() {
            return RollingStock.this.getTrainset(
                    uuid,
                    speedTypeOverride,
                    maximumSpeedOverride,
                    trailingLengthOverride,
                    trailingWeightOverride,
                    totalLengthOverride,
                    totalWeightOverride,
                    netWeightFractionOverride,
                    addedCapabilities,
                    removedCapabilities
            );
        }
    }

    /**
     * Synchronized, so the cache scan and the append below happen under one lock on this
     * catalogue. Two threads asking for the same new override therefore cannot both create and
     * store it.
     */
    @Override
    public synchronized Optional<Trainset> getTrainset(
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
        // Return an existing trainset override from cache if it already exists
        for (Trainset trainset : trainsets) {
            // matches compares a stored trainset against the uuid and the full set of overrides. A
            // repeat request therefore returns the same object rather than a new copy.
            if (
                    trainset.matches(
                            uuid,
                            speedTypeOverride,
                            maximumSpeedOverride,
                            trailingLengthOverride,
                            trailingWeightOverride,
                            totalLengthOverride,
                            totalWeightOverride,
                            netWeightFractionOverride,
                            addedCapabilities,
                            removedCapabilities
                    )
            ) {
                return Optional.of(trainset);
            }
        }
        // Create (and return) a trainset override if a matching trainset exists
        for (Trainset trainset : trainsets) {
            // Only reached when no stored trainset matches. The first trainset with this uuid in
            // insertion order becomes the base of the new override.
            if (uuid.equals(trainset.getUUID())) {
                Trainset trainsetOverride = trainset.override(
                        speedTypeOverride,
                        maximumSpeedOverride,
                        trailingLengthOverride,
                        trailingWeightOverride,
                        totalLengthOverride,
                        totalWeightOverride,
                        netWeightFractionOverride,
                        addedCapabilities,
                        removedCapabilities
                );
                // Guards the cache: an equal override already in the list would have been returned
                // by the scan above. Verify throws VerifyException rather than store a second
                // copy.
                Verify.verify(
                        !this.trainsets.contains(trainsetOverride),
                        "Duplicate trainset override! Please report this issue. %s",
                        trainsetOverride
                );
                // Stored so that the next identical request is served by the scan above.
                this.trainsets.add(trainsetOverride);
                return Optional.of(trainsetOverride);
            }
        }
        // Empty when no trainset has the uuid; nothing is stored in that case.
        return Optional.empty();
    }

    /**
     * Names are not checked for uniqueness, so the first engine added with the name wins.
     */
    public Engine getEngineByName(final String name) {
        for (Engine engine : engines) {
            if (name.equals(engine.getName())) {
                return engine;
            }
        }
        throw new IllegalArgumentException("Unknown engine name: " + name);
    }

    public Wagon getWagonByName(final String name) {
        for (Wagon wagon : wagons) {
            if (name.equals(wagon.getName())) {
                return wagon;
            }
        }
        throw new IllegalArgumentException("Unknown wagon name: " + name);
    }

    /**
     * Scans the whole trainset list, override variants included, and returns the first trainset
     * with that name.
     */
    public Trainset getTrainsetByName(final String name) {
        for (Trainset trainset : trainsets) {
            if (name.equals(trainset.getName())) {
                return trainset;
            }
        }
        throw new IllegalArgumentException("Unknown trainset name: " + name);
    }
}
