/*
 * Unchecked exception bound to a train. Its message is prefixed with "Train <number>: ", and a
 * null message becomes "Internal error".
 */
package com.cyrilia.trilogy;

import java.util.Objects;

public class TrainException extends RuntimeException {

    private final Train train;

    public TrainException(Train train, String message) {
        // getTrainNumber runs before requireNonNull, so a null train already fails on that call
        // with NullPointerException.
        super("Train " + train.getTrainNumber() + ": " + (message == null ? "Internal error" : message));
        this.train = Objects.requireNonNull(train);
    }

    public TrainException(Train train, String message, Throwable cause) {
        super("Train " + train.getTrainNumber() + ": " + (message == null ? "Internal error" : message), cause);
        this.train = Objects.requireNonNull(train);
    }

    public TrainException(Train train, Throwable cause) {
        this(train, cause.getMessage(), cause);
    }

    public Train getTrain() {
        return train;
    }

    @Override
    public String toString() {
        // getMessage already carries the prefix, so a message "late" for train 12 prints as "Train
        // 12: Train 12: late".
        return "Train " + train.getTrainNumber() + ": " + getMessage();
    }

}
