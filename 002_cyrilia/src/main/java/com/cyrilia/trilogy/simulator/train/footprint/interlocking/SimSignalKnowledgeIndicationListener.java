/*
 * Callback for changes in signal information: it receives the previous and new indication together
 * with the signal, the route and a distance.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;

public interface SimSignalKnowledgeIndicationListener {

    public void informationChanged(SignalIndication oldIndication, SignalIndication newIndication, SimSignal signal, SimRoute route, double distance);

}
