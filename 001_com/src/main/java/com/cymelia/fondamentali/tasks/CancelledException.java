package com.cymelia.fondamentali.tasks;

/**
 * Used to signal a cancel notification to a {@code ProgressWorker}
 */
public class CancelledException extends RuntimeException {

    /**
     * Unchecked so it can propagate out of any progress call up to done without a throws clause.
     */
    public CancelledException() {
        super();
    }
}
