package com.cyrilia.trilogy.regulations.signalling;

import java.util.Collection;
import java.util.Collections;

public interface SignalAspect extends Comparable<SignalAspect>
{
    String getDisplayName();

    String getCode();

    int getPriority();

    SignalAspectType getType();

    SignallingSystem getSignallingSystem();

    boolean isPartOfSequence();

    /**
     * Matches the given string against both code and display name, returning the first aspect that
     * fits either, or null when none does.
     */
    static SignalAspect byCode(String signallingSystemName, String signalAspectCode)
    {
        SignallingSystem targetSignallingSystem = SignallingSystem.byCode(signallingSystemName);

        for (SignalAspect signalAspect : targetSignallingSystem.getAllAspects()) {
            if (signalAspectCode.equals(signalAspect.getCode())) {
                return signalAspect;
            }
            if (signalAspectCode.equals(signalAspect.getDisplayName())) {
                return signalAspect;
            }
        }
        return null;
    }

    @Deprecated
    default boolean isDefaultStopAspect()
    {
        // Compares against the first aspect of the system's default stop sequence, obtained with a
        // null argument.
        return isStopAspect() && equals(getSignallingSystem().getDefaultSequenceForStop(null).getFirstAspect());
    }

    SignalAspect deriveNextAspect(SignalType signalType, SignalAspect bestAllowedAspect, SignallingRoute outgoingRoute);

    default SignalAspect deriveRepeatedAspect(SignalType signalType, SignalAspect proceedAspect, SignallingRoute outgoingRoute)
    {
        return this;
    }

    default SignalAspect getFallback(SignalType signalType)
    {
        return null;
    }

    default boolean isAvailableOnRoute(SignallingRoute outgoingRoute)
    {
        return true;
    }

    default boolean isComposite()
    {
        return !getComponents().isEmpty();
    }

    default Collection<SignalAspect> getComponents()
    {
        return Collections.emptyList();
    }

    default Collection<SignalAspect> getCabSignallingComponents()
    {
        return Collections.emptyList();
    }

    /**
     * Also matches by code within the same signalling system, and recursively through both regular
     * and cab signalling components, so a composite matches any of its parts.
     */
    default boolean matches(SignalAspect referenceAspect)
    {
        if (equals(referenceAspect)
            || (getCode().equals(referenceAspect.getCode())
                && getSignallingSystem().equals(referenceAspect.getSignallingSystem()))) {
            return true;
        }

        for (SignalAspect component : getComponents()) {
            if (component.matches(referenceAspect)) {
                return true;
            }
        }

        for (SignalAspect component : getCabSignallingComponents()) {
            if (component.matches(referenceAspect)) {
                return true;
            }
        }

        return false;
    }

    default boolean matches(SignalAspect... referenceAspects)
    {
        for (SignalAspect referenceAspect : referenceAspects) {
            if (matches(referenceAspect)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests if the receiver is more restrictive than the specified aspect.
     */
    default boolean isMoreRestrictive(SignalAspect other)
    {
        // A higher priority number means more restrictive.
        return getPriority() > other.getPriority();
    }

    /**
     * Returns true if this is a stop aspect.
     */
    default boolean isStopAspect()
    {
        return getType().isStopAspect();
    }

    /**
     * Returns true if this is an aspect which implies that a trains should be ready to expect to stop at the next
     * passing signal.
     */
    default boolean isApproachAspect()
    {
        return getType().isApproachAspect();
    }

    /**
     * Returns true if this is an aspect which implies that a trains should be ready to pass the passing signal at
     * higher than regular speed.
     */
    default boolean isAdvancedApproachAspect()
    {
        return getType().isAdvancedApproachAspect();
    }

    /**
     * Returns true if this is a proceed aspect.
     */
    default boolean isProceedAspect()
    {
        return getType().isProceedAspect();
    }
}
