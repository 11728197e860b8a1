/*
 * Builds aspects for distant signals, each fixed to the PROCEED or APPROACH type and reported as
 * not belonging to any aspect sequence.
 */
package com.cyrilia.trilogy.regulations.signalling;

public class DistantSignalAspect extends AbstractSignalAspect implements SignalAspect {

    /**
     * Private, so the two factories are the only way to create an instance, and each factory fixes
     * the aspect type.
     */
    private DistantSignalAspect(String name, SignalAspectType type, int priority, SignallingSystem signallingSystem) {
        super(name, type, priority, signallingSystem);
    }

    public static DistantSignalAspect proceed(String name, int priority, SignallingSystem signallingSystem) {
        return new DistantSignalAspect(name, SignalAspectType.PROCEED, priority, signallingSystem);
    }

    public static DistantSignalAspect approach(String name, int priority, SignallingSystem signallingSystem) {
        return new DistantSignalAspect(name, SignalAspectType.APPROACH, priority, signallingSystem);
    }

    @Override
    public boolean isPartOfSequence() {
        return false;
    }

    @Override
    public SignalAspect deriveNextAspect(SignalType signalType, SignalAspect bestAllowedAspect, SignallingRoute outgoingRoute) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
