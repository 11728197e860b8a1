/*
 * Holds an aspect sequence made of exactly one aspect, fixed at construction, so the first aspect
 * and the whole list of aspects are always that same aspect.
 */
package com.cyrilia.trilogy.regulations.signalling;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * An aspect sequence made of a single aspect.
 */
public class SingleSignalAspectSequence implements SignalAspectSequence {

    private final String code;
    private final String name;
    private final SignallingSystem signallingSystem;
    private final SignalAspect aspect;

    public SingleSignalAspectSequence(String code, String name, SignallingSystem signallingSystem, SignalAspect aspect) {
        this.code = code;
        this.name = name;
        this.signallingSystem = signallingSystem;
        this.aspect = aspect;
    }

    /**
     * The name is used as both the code and the display name, so lookups by code must use this
     * name.
     */
    public SingleSignalAspectSequence(String name, SignallingSystem signallingSystem, SignalAspect aspect) {
        this(name, name, signallingSystem, aspect);
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public SignallingSystem getSignallingSystem() {
        return signallingSystem;
    }

    @Override
    public SignalAspect getFirstAspect() {
        return aspect;
    }

    @Override
    public List<SignalAspect> getAspects() {
        // Builds a new one-element immutable list on each call, so callers cannot change the
        // stored aspect through it.
        return ImmutableList.of(aspect);
    }

}
