package com.cymelia.fondamentali.dialogs;

/**
 * Something running that can be stopped, such as a listener following the mouse.
 */
public interface Stoppable {

    /**
     * Ends the running work; what a second call does is up to each implementation.
     */
    void stop();
}
