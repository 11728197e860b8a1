package com.cyrilia.microaggr.model;

/** The aspect a signal shows to a train at the start or end of a route instance.
 */
public class SignalAspect {

    /**
     * The type is fixed at construction and is not checked for null.
     */
    private final SignalAspectType type;

    public SignalAspect(SignalAspectType type) {
        this.type = type;
    }

    public SignalAspectType getType() {
        return type;
    }
}
