/*
 * Assembles an Engine step by step: a StandardEngine is created up front with an identifier and
 * name, and each with-method checks its argument and writes it straight into that one engine.
 * create checks the combined weights, length and tractive efforts before returning the finished
 * engine. Every with-method returns the same builder, so calls can be chained in any order except
 * where one value is derived from another.
 */
package com.cyrilia.trilogy.rollingstock.model.engines;

import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;

import java.util.UUID;
import java.util.function.Consumer;

public class EngineBuilder {
    private final StandardEngine engine;

    public static EngineBuilder newEngine(String uuid, String name) {
        return new EngineBuilder(uuid, name);
    }

    /**
     * Generates a random UUID string as the identifier.
     */
    public static EngineBuilder newEngine(String name) {
        return new EngineBuilder(UUID.randomUUID().toString(), name);
    }

    EngineBuilder(String uuid, String name) {
        engine = new StandardEngine(uuid, name);
    }

    /**
     * Checks the fields as they stand at this call, so weights, length and adhesive weight must be
     * positive, with at least one tractive effort. Gross weight must also be at least the tare
     * weight and the adhesive weight.
     */
    public Engine create() {
        if (engine.tareWeight <= 0)
            throw new IllegalStateException("tareWeight must be equal to or greater than 0.0");
        if (engine.grossWeight <= 0)
            throw new IllegalStateException("grossWeight must be equal to or greater than 0.0");
        if (engine.length <= 0)
            throw new IllegalStateException("length must be equal to or greater than 0.0");
        if (engine.adhesiveWeight <= 0)
            throw new IllegalStateException("adhesiveWeight must be equal to or greater than 0.0");
        if (engine.tareWeight > engine.grossWeight)
            throw new IllegalStateException("grossWeight must be equal to or greater than tareWeight");
        if (engine.adhesiveWeight > engine.grossWeight)
            throw new IllegalStateException("grossWeight must be equal to or greater than tareWeight");
        if (engine.tractiveEfforts.isEmpty())
            throw new IllegalStateException("missing tractiveEfforts");
        return (Engine) engine.readResolve();
    }

    public EngineBuilder withUUID(String uuid) {
        if (uuid != null && !uuid.isEmpty())
            engine.uuid = uuid;
        else
            throw new IllegalArgumentException("uuid cannot be null or empty");
        return this;
    }

    public EngineBuilder withName(String name) {
        if (name != null && !name.isEmpty())
            engine.name = name;
        else
            throw new IllegalArgumentException("name cannot be null or empty");
        return this;
    }

    public EngineBuilder withTareWeight(double tareWeight) {
        if (tareWeight > 0)
            engine.tareWeight = tareWeight;
        else
            throw new IllegalArgumentException("tareWeight must be greater than 0.0");
        return this;
    }

    /**
     * Derives gross weight from the tare weight held at this moment, so withTareWeight must come
     * first: tare 80 and net 20 give 100, and a later withTareWeight leaves it unchanged.
     * withGrossWeight and this method overwrite each other.
     */
    public EngineBuilder withNetWeight(double netWeight) {
        if (netWeight > 0)
            engine.grossWeight = engine.tareWeight + netWeight;
        else
            throw new IllegalArgumentException("netWeight must be equal to or greater than 0.0");
        return this;
    }

    /**
     * Unlike the other weights, zero passes here but is then rejected by create.
     */
    public EngineBuilder withAdhesiveWeight(double adhesiveWeight) {
        if (adhesiveWeight >= 0)
            engine.setAdhesiveWeight(adhesiveWeight);
        else
            throw new IllegalArgumentException("adhesiveWeight must be equals to or greater than 0.0");
        return this;
    }

    public EngineBuilder withLength(double length) {
        if (length > 0)
            engine.setLength(length);
        else
            throw new IllegalArgumentException("length must be greater than 0.0");
        return this;
    }

    public EngineBuilder withWindSpeed(double windSpeed) {
        engine.setWindSpeed(windSpeed);
        return this;
    }

    public EngineBuilder withRotatingMassCoefficient(double rotatingMassCoefficient) {
        if (rotatingMassCoefficient >= 1)
            engine.setRotatingMassCoefficient(rotatingMassCoefficient);
        else
            throw new IllegalArgumentException("rotatingMassCoefficient must be equal to or greater than 1.0");
        return this;
    }

    /**
     * Stores both values without any range check.
     */
    public EngineBuilder withResistanceCoefficients(double resistanceFactor, double resistanceCoefficient) {
        engine.setResistanceFactor(resistanceFactor);
        engine.setResistanceCoefficient(resistanceCoefficient);
        return this;
    }

    public EngineBuilder withGrossWeight(double grossWeight) {
        if (grossWeight > 0)
            engine.grossWeight = grossWeight;
        else
            throw new IllegalArgumentException("grossWeight must be greater than 0.0");
        return this;
    }

    /**
     * Stores the effort without validation; put replaces any earlier effort held for the same
     * power supply.
     */
    public EngineBuilder withTractiveEffort(PowerSupply powerSupply, TractiveEffort tractiveEffort) {
        engine.tractiveEfforts.put(powerSupply, tractiveEffort);
        return this;
    }

    /**
     * Builds a fresh TractiveEffort, lets the caller fill it in, and stores it only if isValid
     * accepts it. Otherwise it throws IllegalArgumentException and leaves the engine's efforts
     * unchanged.
     */
    public EngineBuilder withTractiveEffort(PowerSupply powerSupply,  Consumer<TractiveEffort> tractiveEffortConfigurer) {
        TractiveEffort tractiveEffort = new TractiveEffort();
        tractiveEffortConfigurer.accept(tractiveEffort);
        if (tractiveEffort.isValid())
            engine.tractiveEfforts.put(powerSupply, tractiveEffort);
        else
            throw new IllegalArgumentException("Invalid tractive effort");
        return this;
    }
}
