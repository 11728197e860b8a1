/*
 * Declares what a train can know about one signal: notifications when a train enters or leaves the
 * signal's sight zone on a route or crosses it, queries for the indication shown to a given train
 * and whether it sees or knows the signal, and registration of listeners for indication changes.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public interface SimSignalKnowledge extends SimEntity {

    public void onEnteringSightZone(SimTrain train, SimRoute route, double distance);

    public void onLeavingSightZone(SimTrain train, SimRoute route, double distance);

    public void onSignalCrossed(SimTrain train, double distance);

    public SignalIndication getInfoForTrain(SimTrain train);

    public void addSignalIndicationListener(SimSignalKnowledgeIndicationListener listener);

    /**
     * The flag asks for the listener to be told the current information when it is registered, not
     * only on later changes.
     */
    public void addSignalIndicationListener(SimSignalKnowledgeIndicationListener listener, boolean tellInfoNow);

    public void removeSignalIndicationListener(SimSignalKnowledgeIndicationListener listener);

    public boolean isVisibleBy(SimTrain train);

    public boolean isKnownBy(SimTrain train);

    public SimSignal getSignal();

}
