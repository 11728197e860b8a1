/*
 * Answers every question a train asks about an end-of-track signal with a fixed value, holding
 * nothing but the signal itself. Visibility, the indication and whether the train knows the signal
 * never depend on which train asks or when, so the sight-zone and crossing events need no
 * handling.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Knowledge of an end-of-track signal: never visible, always known and always showing stop.
 */
public class EndOfTrackSignalKnowledge implements SimSignalKnowledge {
	private static final Logger logger = LoggerFactory.getLogger(EndOfTrackSignalKnowledge.class);
	
	private final SimSignal signal;
	
	public EndOfTrackSignalKnowledge(SimSignal signal) {
		this.signal = signal;
	}
	
	@Override
	public SimSignal getSignal() {
		return signal;
	}

	@Override
	public boolean isVisibleBy(SimTrain train) {
		return false;
	}

	@Override
	public void onEnteringSightZone(SimTrain train, SimRoute incomingRoute, double time) {}

	@Override
	public void onLeavingSightZone(SimTrain train, SimRoute incomingRoute, double time) {}

	@Override
	public void onSignalCrossed(SimTrain train, double time) {}

	@Override
	public SignalIndication getInfoForTrain(SimTrain train) {
		return SignalIndication.stop();
	}

	@Override
	public boolean isKnownBy(SimTrain train) {
		return true;
	}
	
	/**
	 * Prints as the wrapped signal rather than as this knowledge object.
	 */
	@Override
	public String toString() {
		return signal.toString();
	}

	/**
	 * Listeners are not stored, so this class never reports an indication change to them.
	 */
	@Override
	public void addSignalIndicationListener(SimSignalKnowledgeIndicationListener listener) {
		
	}

	@Override
	public void addSignalIndicationListener(SimSignalKnowledgeIndicationListener listener, boolean once) {
		
	}

	@Override
	public void removeSignalIndicationListener(SimSignalKnowledgeIndicationListener listener) {
		
	}
	
}
