/*
 * Describes how a signal's light positions show aspects: which signalling system, signal and
 * aspects it supports, how many positions it has, and for each position and phase whether that
 * position is hidden or lit and in which colour.
 */
package com.cyrilia.trilogy.regulations.signalling;

import java.awt.Color;
import java.util.Collections;

public interface SignalShape {

    String getCode();

    String getDisplayName();

    String getShortDescription();

    boolean isSupported(SignallingSystem signalingSystem, SignallingSignal signal,
            Iterable<? extends SignalAspect> aspects);

    /**
     * Wraps the single aspect in a one-element set and delegates to the iterable form.
     */
    default boolean isSupported(SignallingSystem signalingSystem, SignallingSignal signal, SignalAspect aspect) {
        return isSupported(signalingSystem, signal, Collections.singleton(aspect));
    }

    int getPositionsCount();

    boolean isHidden(int position);

    boolean isOn(SignalAspect aspect, int position);

    boolean isOn(SignalAspect aspect, int position, int phase);

    Color getColor(SignalAspect aspect, int position, int phase);

    Color getOffColor(int position);

    int getPhaseCount(SignalAspect aspect);

}
