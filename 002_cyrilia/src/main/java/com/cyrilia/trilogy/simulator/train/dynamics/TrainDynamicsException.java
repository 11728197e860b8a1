/*
 * An unchecked exception carrying a message, a cause, or both; callers need not declare it.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

public class TrainDynamicsException extends RuntimeException {

    public TrainDynamicsException(final String message) {
        super(message);
    }

    public TrainDynamicsException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public TrainDynamicsException(final Throwable cause) {
        super(cause);
    }

}
