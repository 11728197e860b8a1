package com.cyrilia.trilogy.micro.train;

/**
 * No path could be found for a train in the micro models.
 */
public class MicroTrainPathNotFoundException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    public MicroTrainPathNotFoundException(String message) {
        super(message);
    }

    public MicroTrainPathNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
