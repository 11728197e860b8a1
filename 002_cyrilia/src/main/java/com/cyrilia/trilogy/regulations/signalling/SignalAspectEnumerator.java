/*
 * Service interface that lists every signal aspect a signal could show in a given system and
 * context. getDefault returns the implementation registered in the global Lookup, or null when
 * none is registered.
 */
package com.cyrilia.trilogy.regulations.signalling;

import java.util.Collection;

import org.openide.util.Lookup;

public interface SignalAspectEnumerator
{
    Collection<? extends SignalAspect> getAllPossibileSignalAspects(SignallingSignal signallingSignal,
        SignallingSystem signallingSystem,
        Lookup context);

    static SignalAspectEnumerator getDefault()
    {
        return Lookup.getDefault().lookup(SignalAspectEnumerator.class);
    }
}
