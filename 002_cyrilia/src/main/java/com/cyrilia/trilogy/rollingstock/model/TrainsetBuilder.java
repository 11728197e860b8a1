/*
 * Assembles a Trainset by mutating one instance created in the private constructor. Every with/add
 * method changes that instance and returns the builder so calls can be chained, and create()
 * checks the result before returning what readResolve gives back. The constructor sets UIC brakes
 * with 100, standard rolling resistance and default curve resistance, and these hold unless a
 * later call replaces them. Parts are appended through parts.add in call order, and create()
 * checks them in iteration order, so where a base trailer sits matters. Engines and wagons can be
 * passed ready-made or configured through a Consumer on their own builders.
 */
package com.cyrilia.trilogy.rollingstock.model;

import com.cyrilia.trilogy.regulations.braking.Brakes;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.Capability;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.rollingstock.TrainsetPart;
import com.cyrilia.trilogy.rollingstock.model.brakes.DecelerationInterval;
import com.cyrilia.trilogy.rollingstock.model.brakes.NamedBrakes;
import com.cyrilia.trilogy.rollingstock.model.brakes.PiecewiseLinearBrakes;
import com.cyrilia.trilogy.rollingstock.model.brakes.UICBrakes;
import com.cyrilia.trilogy.rollingstock.model.engines.Engine;
import com.cyrilia.trilogy.rollingstock.model.engines.EngineBuilder;
import com.cyrilia.trilogy.rollingstock.model.engines.TractiveEffort;
import com.cyrilia.trilogy.rollingstock.model.motionresistance.CurveResistance;
import com.cyrilia.trilogy.rollingstock.model.motionresistance.DavisGrossRollingResistance;
import com.cyrilia.trilogy.rollingstock.model.motionresistance.DavisRollingResistance;
import com.cyrilia.trilogy.rollingstock.model.motionresistance.InitialResistance;
import com.cyrilia.trilogy.rollingstock.model.motionresistance.StandardRollingResistance;
import com.cyrilia.trilogy.rollingstock.model.trailers.BaseTrailer;
import com.cyrilia.trilogy.rollingstock.model.trailers.FreightBaseTrailer;
import com.cyrilia.trilogy.rollingstock.model.trailers.FreightDetailedTrailer;
import com.cyrilia.trilogy.rollingstock.model.trailers.FreightWagon;
import com.cyrilia.trilogy.rollingstock.model.trailers.PassengerBaseTrailer;
import com.cyrilia.trilogy.rollingstock.model.trailers.PassengerDetailedTrailer;
import com.cyrilia.trilogy.rollingstock.model.trailers.PassengerWagon;
import com.cyrilia.trilogy.rollingstock.model.trailers.WagonBuilder;

import java.util.SortedSet;
import java.util.UUID;
import java.util.function.Consumer;

public class TrainsetBuilder {

    /**
     * This is the only trainset every builder method writes to, and create() does not reset it, so
     * calls made after create() still act on this same instance.
     */
    private final Trainset trainset;

    /**
     * The argument order here is (uuid, speedType, name), unlike the other factory's (name,
     * speedType). Both factories pass uuid before name to the constructor and then set the speed
     * type.
     */
    public static TrainsetBuilder newTrainset(String uuid, SpeedType speedType, String name) {
        return new TrainsetBuilder(uuid, name).withSpeedType(speedType);
    }

    public static TrainsetBuilder newTrainset(String name, SpeedType speedType) {
        // A random UUID string becomes the identifier, so two trainsets built with the same name
        // get different ids.
        return new TrainsetBuilder(UUID.randomUUID().toString(), name).withSpeedType(speedType);
    }

    /**
     * These defaults are overwritten by withUICBrakes, withPiecewiseLinearBrakes, the Davis
     * methods and withCurveResistance; withSimplifiedTotalMotionResistance restores the two
     * resistance defaults.
     */
    private TrainsetBuilder(final String uuid, final String name) {
        trainset = new Trainset(uuid, name);
        trainset.setBrakes(new UICBrakes(100d));
        trainset.setRollingResistance(new StandardRollingResistance());
        trainset.setCurveResistance(new CurveResistance());
    }

    /**
     * Engines are checked before trailers, so a trainset with no engine reports Missing engine
     * even if its trailers are also invalid. Either check throws IllegalStateException, and then
     * nothing is returned.
     */
    public Trainset create() throws IllegalStateException {
        validateEngines();
        validateTrailers();
        return (Trainset) trainset.readResolve();
    }

    /**
     * This runs in two passes. The first pass finds the first BaseTrailer and requires it to be
     * the last part; the second runs only if one was found and requires every other part to be an
     * Engine. When there is no BaseTrailer, no rule applies to the other parts.
     */
    private void validateTrailers() throws IllegalStateException {
        // Ensure that only one BaseTrailer is present and it's the last in the parts
        BaseTrailer firstBaseTrailerFound = null;
        // i counts the parts seen before the first BaseTrailer, so at that trailer it equals the
        // trailer's index. Example: parts [Engine, BaseTrailer, Engine] give i = 1 and size 3;
        // since 1 + 1 < 3, it throws.
        int i = 0;
        for (TrainsetPart part : trainset.getParts()) {
            if (!(part instanceof BaseTrailer)) {
                i++;
            } else {
                if (i + 1 < trainset.getParts().size()) {
                    throw new IllegalStateException("Base trailers may only be the last trainset part");
                }
                firstBaseTrailerFound = (BaseTrailer) part;
                break;
            }
        }

        if (firstBaseTrailerFound != null) {
            // Example: [Engine, X, BaseTrailer], where X is neither an Engine nor a BaseTrailer,
            // passes the first pass because 2 + 1 < 3 is false. It then fails here on X with the
            // mixed-trailers message.
            for (TrainsetPart part : trainset.getParts()) {
                if (!(part instanceof Engine)) {
                    if (part instanceof BaseTrailer) {
                        if (part != firstBaseTrailerFound) {
                            throw new IllegalStateException("Too many base trailers");
                        }
                    } else {
                        throw new IllegalStateException("Base trailers mixed with detailed trailers");
                    }
                }
            }
        }
    }

    /**
     * One Engine anywhere among the parts is enough. An empty part list fails with Missing engine,
     * and parts added through withTrainsetPart count if they are Engine instances.
     */
    private void validateEngines() throws IllegalStateException {
        boolean engineFound = false;
        for (TrainsetPart part : trainset.getParts()) {
            if (part instanceof Engine) {
                engineFound = true;
                break;
            }
        }
        if (!engineFound) {
            throw new IllegalStateException("Missing engine");
        }
    }

    // Rolling resistance
    public TrainsetBuilder withDavisGrossRollingResistance(double coefficientA, double coefficientB, double coefficientC) {
        // This replaces the default StandardRollingResistance, and the last rolling-resistance
        // call before create() wins.
        trainset.setRollingResistance(new DavisGrossRollingResistance(coefficientA, coefficientB, coefficientC));
        return this;
    }

    public TrainsetBuilder withDavisRollingResistance(double coefficientA, double coefficientB, double coefficientC) {
        trainset.setRollingResistance(new DavisRollingResistance(coefficientA, coefficientB, coefficientC));
        return this;
    }

    // Add trainset parts
    public TrainsetBuilder withTrainsetPart(TrainsetPart trainsetpart) {
        // There is no type check here; a part is only judged when create() runs validateEngines
        // and validateTrailers.
        trainset.parts.add(trainsetpart);
        return this;
    }

    // Add trainset parts: engines
    public TrainsetBuilder withEngine(Engine engine) {
        trainset.parts.add(engine);
        return this;
    }

    public TrainsetBuilder withStandardEngine(String engineName,
            double adhesiveWeight,
            double grossWeight,
            double tareWeight,
            double length,
            double maximumSpeed,
            PowerSupply powerSupply,
            TractiveEffort tractiveEffort) {

        // Delegates to the Consumer overload, setting adhesive, gross and tare weight, length, and
        // a tractive effort tied to the given power supply.
        return withStandardEngine(engineName,
                engineBuilder -> engineBuilder.withAdhesiveWeight(adhesiveWeight)
                        .withGrossWeight(grossWeight)
                        .withTareWeight(tareWeight)
                        .withLength(length)
                        .withTractiveEffort(powerSupply, tractiveEffort));
    }

    public TrainsetBuilder withStandardEngine(String engineName, Consumer<EngineBuilder> engineConfigurator) {
        final EngineBuilder engineBuilder = EngineBuilder.newEngine(engineName);
        // All engine settings must be made inside the configurator, because the builder's create()
        // is called right after it returns and the engine is appended at once.
        engineConfigurator.accept(engineBuilder);
        trainset.parts.add(engineBuilder.create());
        return this;
    }

    public TrainsetBuilder withStandardEngine(String engineName, String uuid, Consumer<EngineBuilder> engineConfigurator) {
        // newEngine takes the uuid first and the name second, the reverse of this method's
        // parameter order.
        final EngineBuilder engineBuilder = EngineBuilder.newEngine(uuid, engineName);
        engineConfigurator.accept(engineBuilder);
        trainset.parts.add(engineBuilder.create());
        return this;
    }

    // Brakes
    public TrainsetBuilder withUICBrakes(double bwp) {
        // Replaces whatever brakes were set before, including the default UIC value of 100.
        trainset.setBrakes(new UICBrakes(bwp));
        return this;
    }

    public TrainsetBuilder withUICBrakes(double bwp, double c1, double c2) {
        trainset.setBrakes(new UICBrakes(bwp, c1, c2));
        return this;
    }

    public TrainsetBuilder withPiecewiseLinearBrakes(SortedSet<DecelerationInterval> decelerationIntervals) {
        final PiecewiseLinearBrakes plBrakes = new PiecewiseLinearBrakes();

        // Intervals are added in the sorted set's own ordering. An empty set still replaces the
        // current brakes, with a PiecewiseLinearBrakes that holds no intervals.
        for (DecelerationInterval di : decelerationIntervals) {
            plBrakes.addInterval(di.getFromSpeed(), di.getDeceleration());
        }

        trainset.setBrakes(plBrakes);

        return this;
    }

    public TrainsetBuilder withBrakes(final BrakingSystem brakingSystem, final Brakes brakes) {
        // Uses addNamedBrakes rather than setBrakes, with the name taken from the braking system.
        trainset.addNamedBrakes(new NamedBrakes(brakingSystem.getBrakesName(), brakes));

        return this;
    }

    public TrainsetBuilder withBrakes(final String brakesName, final Brakes brakes) {
        trainset.addNamedBrakes(new NamedBrakes(brakesName, brakes));

        return this;
    }

    // Initial resistance
    public TrainsetBuilder withInitialResistance(double initialResistance, double speedThreshold) {
        trainset.setInitialResistance(new InitialResistance(initialResistance, speedThreshold));
        return this;
    }

    public TrainsetBuilder withSpeedType(SpeedType speedType) {
        trainset.setSpeedType(speedType);
        return this;
    }

    public TrainsetBuilder withMaximumSpeed(double maximumSpeed) {
        trainset.setMaximumSpeed(maximumSpeed);
        return this;
    }

    public TrainsetBuilder withMaximumAccelerations(double positive, double negative) {
        // positive goes to the maximum acceleration and negative to the maximum deceleration, each
        // passed on as given.
        trainset.setMaximumAcceleration(positive);
        trainset.setMaximumDeceleration(negative);

        return this;
    }

    public TrainsetBuilder withMaximumAcceleration(Double maxAcceleration) {
        trainset.setMaximumAcceleration(maxAcceleration);
        return this;
    }

    public TrainsetBuilder withMaximumDeceleration(Double maxDeceleration) {
        trainset.setMaximumDeceleration(maxDeceleration);
        return this;
    }

    public TrainsetBuilder withBrakeApplication(BrakeApplication brakeApplication) {
        trainset.setBrakeApplication(brakeApplication);
        return this;
    }

    public TrainsetBuilder withBrakeApplicationTime(int brakeApplicationTime) {
        trainset.setBrakeApplicationTime(brakeApplicationTime);
        return this;
    }

    public TrainsetBuilder withBrakeReleaseTime(int brakeReleaseTime) {
        trainset.setBrakeReleaseTime(brakeReleaseTime);
        return this;
    }

    public TrainsetBuilder withBrakeReleaseTimeGradientThreshold(int brakeReleaseTimeGradientThreshold) {
        trainset.setBrakeReleaseTimeGradientThreshold(brakeReleaseTimeGradientThreshold);
        return this;
    }

    // Resistance simplification
    public TrainsetBuilder withSimplifiedTotalMotionResistance() {
        // Restores the same two defaults the constructor sets, discarding any Davis or custom
        // curve resistance chosen earlier.
        trainset.setRollingResistance(new StandardRollingResistance());
        trainset.setCurveResistance(new CurveResistance());

        return this;
    }

    // Curve resistance
    public TrainsetBuilder withCurveResistance(double c1, double c2) {
        trainset.setCurveResistance(new CurveResistance(c1, c2));
        return this;
    }

    // Passenger trailers
    public TrainsetBuilder addPassengerTrailer(int length, double trailerWeight) {
        // This trailer is described only by total length and weight, not by wagons.
        final PassengerBaseTrailer trailer = new PassengerBaseTrailer(length, trailerWeight);
        trainset.parts.add(trailer);
        return this;
    }

    public TrainsetBuilder addPassengerTrailer(int wagonsCount, PassengerWagon wagon) {
        final PassengerDetailedTrailer trailer = new PassengerDetailedTrailer(wagonsCount, wagon);
        trainset.parts.add(trailer);
        return this;
    }

    public TrainsetBuilder addPassengerTrailer(int wagonsCount, String wagonName,
            Consumer<WagonBuilder.PassengerWagonBuilder> wagonConfigurer) {
        final WagonBuilder.PassengerWagonBuilder builder = WagonBuilder.PassengerWagonBuilder.newPassengerWagon(wagonName);
        // The configurer runs on a fresh builder named wagonName before create() is called, so it
        // must finish all wagon settings.
        wagonConfigurer.accept(builder);

        final PassengerDetailedTrailer trailer = new PassengerDetailedTrailer(wagonsCount, builder.create());
        trainset.parts.add(trailer);
        return this;
    }

    // Freight trailers
    public TrainsetBuilder addFreightTrailer(int length, double trailerWeight) {
        final FreightBaseTrailer trailer = new FreightBaseTrailer(length, trailerWeight);
        trainset.parts.add(trailer);
        return this;
    }

    public TrainsetBuilder addFreightTrailer(int wagonsCount, FreightWagon wagon) {
        final FreightDetailedTrailer trailer = new FreightDetailedTrailer(wagonsCount, wagon);
        trainset.parts.add(trailer);
        return this;
    }

    public TrainsetBuilder addFreightTrailer(int wagonsCount, String wagonName,
            Consumer<WagonBuilder.FreightWagonBuilder> wagonConfigurer) {
        // Freight wagons start from WagonBuilder.newFreightWagon, whereas the passenger overload
        // calls the nested builder's static factory.
        final WagonBuilder.FreightWagonBuilder builder = WagonBuilder.newFreightWagon(wagonName);
        wagonConfigurer.accept(builder);

        final FreightDetailedTrailer trailer = new FreightDetailedTrailer(wagonsCount, builder.create());
        trainset.parts.add(trailer);
        return this;
    }

    // Capabilities
    public TrainsetBuilder withCapability(Capability capability) {
        trainset.capabilities.add(capability);
        return this;
    }

}
