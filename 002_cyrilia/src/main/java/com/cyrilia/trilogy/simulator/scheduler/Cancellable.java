package com.cyrilia.trilogy.simulator.scheduler;

/**
 * Handle for a scheduled callback.
 */
public interface Cancellable {

    /**
     * Shared handle for callbacks that were never scheduled; cancelling it always reports success.
     */
    public static final Cancellable VOID = new VoidCancellable();

    /**
     * Cancel the scheduled callback.
     *
     * @return true if the callback was cancelled successfully, false if it was too late
     */
    boolean cancel();

    class VoidCancellable implements Cancellable {

        @Override
        public boolean cancel() {
            return true;
        }
    }
}
