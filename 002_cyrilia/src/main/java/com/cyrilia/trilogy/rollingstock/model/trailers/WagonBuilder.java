/*
 * Builds a wagon step by step. A static factory picks the concrete wagon and builder, the with
 * methods reject non-positive values and write straight through the wagon's setters, and create
 * checks the combined weights and length before returning the wagon. The self-typed parameter T
 * lets the shared with methods return the concrete builder, so subtype methods stay chainable.
 */
package com.cyrilia.trilogy.rollingstock.model.trailers;

import java.util.UUID;

public abstract class WagonBuilder<T extends WagonBuilder<T, W>, W extends Wagon> {

    /**
     * Without a uuid argument, a random UUID string becomes the wagon's identity.
     */
    public static FreightWagonBuilder newFreightWagon(String name) {
        return new FreightWagonBuilder(UUID.randomUUID().toString(), name);
    }

    public static PassengerWagonBuilder newPassengerWagon(String name) {
        return new PassengerWagonBuilder(UUID.randomUUID().toString(), name);
    }

    public static FreightWagonBuilder newFreightWagon(String uuid, String name) {
        return new FreightWagonBuilder(uuid, name);
    }

    public static PassengerWagonBuilder newPassengerWagon(String uuid, String name) {
        return new PassengerWagonBuilder(uuid, name);
    }

    /**
     * The single wagon being built. create returns this same instance, so calling create again
     * yields the same object.
     */
    protected final W wagon;

    public W create() {
        // Checks the wagon's stored values, so a weight never set through the builder is still
        // zero and fails here.
        if (wagon.getTareWeight() <= 0) {
            throw new IllegalStateException("tareWeight must be equal to or greater than 0.0");
        }

        if (wagon.getGrossWeight() <= 0) {
            throw new IllegalStateException("grossWeight must be equal to or greater than 0.0");
        }

        if (wagon.getLength() <= 0) {
            throw new IllegalStateException("length must be equal to or greater than 0.0");
        }

        if (wagon.getTareWeight() > wagon.getGrossWeight()) {
            throw new IllegalStateException("grossWeight must be equal to or greater than tareWeight");
        }

        // readResolve sets the working weight to the gross weight, since it is still zero on a new
        // wagon, and replaces the property change support.
        return (W) wagon.readResolve();
    }

    protected WagonBuilder(W wagon) {
        this.wagon = wagon;
    }

    public T withLength(double length) {
        if (length <= 0) {
            throw new IllegalArgumentException("length must be greater than 0.0");
        }

        wagon.setLength(length);
        // This unchecked cast to T holds as long as each subclass passes itself as T.
        return (T) this;
    }

    /**
     * Order matters because setTareWeight keeps the net load fixed. Tare 40 then gross 60 gives
     * tare 40 and gross 60. Gross 60 then tare 40 gives gross 100, because the net of 60 is kept.
     */
    public T withTareWeight(double tareWeight) {
        if (tareWeight <= 0) {
            throw new IllegalArgumentException("tareWeight must be greater than 0.0");
        }

        wagon.setTareWeight(tareWeight);
        return (T) this;
    }

    public T withGrossWeight(double grossWeight) {
        if (grossWeight <= 0) {
            throw new IllegalArgumentException("grossWeight must be greater than 0.0");
        }

        wagon.setGrossWeight(grossWeight);
        return (T) this;
    }

    public T withRotatingMassCoefficient(double rotatingMassCoefficient) {
        wagon.setRotatingMassCoefficient(rotatingMassCoefficient);
        return (T) this;
    }

    public static class FreightWagonBuilder extends WagonBuilder<FreightWagonBuilder, FreightWagon> {

        public FreightWagonBuilder(String uuid, String name) {
            super(new FreightWagon(uuid, name));
        }

        public FreightWagonBuilder withStrahlCoefficients(double resistanceCoefficient1, double resistanceCoefficient2, double resistanceCoefficient3) {
            wagon.setStrahlCoefficients(resistanceCoefficient1, resistanceCoefficient2, resistanceCoefficient3);
            return this;
        }
    }

    public static class PassengerWagonBuilder extends WagonBuilder<PassengerWagonBuilder, PassengerWagon> {

        public PassengerWagonBuilder(String uuid, String name) {
            super(new PassengerWagon(uuid, name));
        }

        public PassengerWagonBuilder withSauthoffCoefficients(double resistanceCoefficient1, double resistanceCoefficient2, double resistanceCoefficient3) {
            wagon.setSauthoffCoefficients(resistanceCoefficient1, resistanceCoefficient2, resistanceCoefficient3);
            return this;
        }
        
        public PassengerWagonBuilder withWindSpeed(double windSpeed) {
            wagon.setWindSpeed(windSpeed);
            return this;
        }
    }
}
