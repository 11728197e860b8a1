/*
 * Plain main-signal aspects created only through two static factories, one fixing the type to STOP
 * and the other to PROCEED, each with a caller-given name, priority and signalling system. Unlike
 * the wrapped aspects of MainDistantAspectSequence, they report that they are not part of a
 * sequence.
 */
package com.cyrilia.trilogy.regulations.signalling;

public class MainSignalAspect extends AbstractSignalAspect implements SignalAspect
{
    private MainSignalAspect(String name, SignalAspectType type, int priority, SignallingSystem signallingSystem)
    {
        super(name, type, priority, signallingSystem);
    }

    public static MainSignalAspect stop(String name, int priority, SignallingSystem signallingSystem)
    {
        return new MainSignalAspect(name, SignalAspectType.STOP, priority, signallingSystem);
    }

    public static MainSignalAspect proceed(String name, int priority, SignallingSystem signallingSystem)
    {
        return new MainSignalAspect(name, SignalAspectType.PROCEED, priority, signallingSystem);
    }

    @Override
    public SignalAspect deriveNextAspect(SignalType signalType, SignalAspect bestAllowedAspect, SignallingRoute outgoingRoute)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isPartOfSequence()
    {
        return false;
    }
}
