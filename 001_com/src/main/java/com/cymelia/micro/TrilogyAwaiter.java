package com.cymelia.micro;

import java.util.List;

/**
 * Receives the outcome of TrilogyManager.waitForFiles run in the background.
 */
public interface TrilogyAwaiter {

    /**
     * Use isCancelled on the exception to tell a user cancel from a failure.
     */
    void trilogyDone(List<WatcherResult> results);

    void trilogyFailed(TrilogyException trilogyException);
}
