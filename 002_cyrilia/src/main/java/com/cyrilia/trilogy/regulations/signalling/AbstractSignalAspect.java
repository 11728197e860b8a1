/*
 * Base implementation of SignalAspect that keeps code, display name, type, priority and signalling
 * system in final fields set once by a constructor. Equality and hashing use only the code and the
 * signalling system. Ordering is by priority, highest first.
 */
package com.cyrilia.trilogy.regulations.signalling;

import java.util.Objects;

public abstract class AbstractSignalAspect
        implements SignalAspect {

    protected final String code;
    protected final String displayName;

    protected final SignalAspectType type;
    protected final int priority;
    protected final SignallingSystem signallingSystem;

    /**
     * The display name falls back to the code when none is given.
     */
    protected AbstractSignalAspect(String code, SignalAspectType type, int priority, SignallingSystem signallingSystem) {
        this(code, code, type, priority, signallingSystem);
    }

    protected AbstractSignalAspect(String code, String displayName, SignalAspectType type, int priority, SignallingSystem signallingSystem) {
        this.code = code;
        this.displayName = displayName;
        this.priority = priority;
        this.signallingSystem = signallingSystem;
        this.type = type;
    }

    /**
     * Copies every value through the getters of any SignalAspect, so a subclass can be built from
     * another implementation.
     */
    protected AbstractSignalAspect(SignalAspect prototype) {
        this.code = prototype.getCode();
        this.displayName = prototype.getDisplayName();
        this.priority = prototype.getPriority();
        this.signallingSystem = prototype.getSignallingSystem();
        this.type = prototype.getType();
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public SignallingSystem getSignallingSystem() {
        return signallingSystem;
    }

    @Override
    public SignalAspectType getType() {
        return type;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return code;
    }

    /**
     * Uses the same two fields as equals, so aspects that differ only in display name, type or
     * priority are equal and hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + Objects.hashCode(this.code);
        hash = 97 * hash + Objects.hashCode(this.signallingSystem);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares through the SignalAspect getters rather than fields, so instances of different
        // implementing classes can be equal.
        if (obj instanceof SignalAspect) {
            SignalAspect other = (SignalAspect) obj;
            return other.getSignallingSystem().equals(signallingSystem)
                    && other.getCode().equals(code);
        } else {
            return false;
        }
    }

    @Override
    public int compareTo(SignalAspect o) {
        // Reversed subtraction puts higher priority first: with this priority 2 and o priority 5
        // the result is 3, so this sorts after o.
        return o.getPriority() - getPriority();
    }

}
