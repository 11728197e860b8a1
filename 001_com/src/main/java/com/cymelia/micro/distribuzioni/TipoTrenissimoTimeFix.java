package com.cymelia.micro.distribuzioni;

/**
 * The time a time fix sets: arrival (A), departure (D) or passing (P).
 */
public enum TipoTrenissimoTimeFix {
    ARRIVAL,
    DEPARTURE,
    /**
     * PASS is the passing time, letter P in the type comment.
     */
    PASS
}
