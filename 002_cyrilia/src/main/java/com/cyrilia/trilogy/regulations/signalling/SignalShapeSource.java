/*
 * Supplies signal shapes for the signalling systems it supports, flagged as aspect-dependent
 * unless it overrides the default.
 */
package com.cyrilia.trilogy.regulations.signalling;

public interface SignalShapeSource {

    boolean isSupported(SignallingSystem signallingSystem);

    Iterable<? extends SignalShape> getSignalShapes();

    default boolean isAspectIndependent() {
        return false;
    }

}
