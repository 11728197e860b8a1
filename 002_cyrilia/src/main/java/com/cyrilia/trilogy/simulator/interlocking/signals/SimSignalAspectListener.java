/*
 * Callback for a signal's aspect changes, receiving the signal, the time, its outgoing route, and
 * the old and new aspects.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;

public interface SimSignalAspectListener {
    void aspectChanged(SimSignal nextsignal, double time, SimRoute nextSignalOutgoingRoute,
                       SignalAspect oldASpect, SignalAspect newAspect);
}
