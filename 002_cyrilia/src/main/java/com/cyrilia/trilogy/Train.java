/*
 * Identifies a train by number plus an optional discriminator. getKey joins them as
 * "number@discriminator", for example "123@b", and falls back to the bare number when the
 * discriminator is null or empty.
 */
package com.cyrilia.trilogy;

public interface Train {

    public String getTrainNumber();

    public default String getDiscriminator() {
        return null;
    }

    public boolean isPassengerTrain();

    public default String getKey() {
        String discriminator = getDiscriminator();
        String trainNumber = getTrainNumber();
        if (discriminator == null || discriminator.isEmpty()) {
            return trainNumber;
        }
        return trainNumber + "@" + discriminator;
    }

}
