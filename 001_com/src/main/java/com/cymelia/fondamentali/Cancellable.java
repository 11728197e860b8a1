package com.cymelia.fondamentali;

/**
 * A running task that the user can cancel.
 */
public interface Cancellable {

    /**
     * Asks the running task to stop. Called on the user's request.
     */
    void annullaTask();
}
