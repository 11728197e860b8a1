package com.cymelia.ttprChecker;

/**
 * Outcome of one check of the external TTPR checker.
 */
public enum TTPRResultType {
    /**
     * There is no outcome for a check that could not be run.
     */
    PASSED,
    FAILED
}
