package com.cymelia.fondamentali.circulation;

/**
 * Separation between two arc passages, in each direction; null where there is none.
 */
public class ParametriItinerario {
    /**
     * Either field may be null, and the getters return the boxed value, so callers must check
     * before unboxing.
     */
    public Integer forward;
    public Integer backward;

    public ParametriItinerario(Integer forward, Integer backward) {
        this.forward = forward;
        this.backward = backward;
    }

    /** Separation after the passage: the forward one. */
    public Integer getSeparazioneDopo() {
        return forward;
    }

    /** Separation before the passage: the backward one. */
    public Integer getSeparazionePrima() {
        return backward;
    }
}
