/*
 * Performances whose cruising, braking and acceleration values follow the train's delay. They
 * start from the profile for delay 0, and each onNewDelay swaps in the profile for the new delay.
 * Listeners are told only when the delay status derived from that delay changes, and they receive
 * the old and new profiles. The three brake-timing values are fixed constants.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.simulation.stochastic.StochasticPerformances;
import com.cyrilia.trilogy.simulation.stochastic.distr.TrainDelayStatus;
import com.cyrilia.trilogy.simulator.ListenerSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StochasticSimTrainPerformances implements SimTrainPerformances, DelayAwareSimTrainPerformances {
	
	private static final Logger logger = LoggerFactory.getLogger(StochasticSimTrainPerformances.class);
	
	private final StochasticPerformances stochasticPerformances;
	private SimTrainPerformances currentPerformances;
	/**
	 * Starts as ON_TIME whatever status delay 0 maps to, so the first notification compares
	 * against ON_TIME.
	 */
	private TrainDelayStatus currentDelayStatus = TrainDelayStatus.ON_TIME;
	
	private final ListenerSupport<SimTrainPerformancesChangeListener> listenerSupport
			= ListenerSupport.createListenerProxy(SimTrainPerformancesChangeListener.class);
	
	public StochasticSimTrainPerformances(StochasticPerformances stochasticPerformances) {
		this.stochasticPerformances = stochasticPerformances;
		this.currentPerformances = new DeterministicSimTrainPerformances(stochasticPerformances.getPerformances(0));
	}
	
	@Override
	public double getMinTimeAtConstantSpeed() {
		return 1;
	}
	
	@Override
	public double getBrakeReleaseTime() {
		return 0;
	}
	
	@Override
	public double getBrakeReleaseTimeGradientThreshold() {
		return 0;
	}
	
	@Override
	public double getCruising() {
		return currentPerformances.getCruising();
	}
	
	@Override
	public double getBraking() {
		return currentPerformances.getBraking();
	}
	
	@Override
	public double getAcceleration() {
		return currentPerformances.getAcceleration();
	}
	
	@Override
	public void addChangeListener(SimTrainPerformancesChangeListener l) {
		listenerSupport.addListener(l);
	}
	
	@Override
	public void removeChangeListener(SimTrainPerformancesChangeListener l) {
		listenerSupport.removeListener(l);
	}
	
	@Override
	public void onNewDelay(double time, int delay) {
		logger.info("New delay for performances: {}", delay);
		SimTrainPerformances oldPerformances = currentPerformances;
		// The profile is replaced on every call. A move from delay 120 to 180 with the same status
		// therefore changes the values without any notification.
		currentPerformances = new DeterministicSimTrainPerformances(stochasticPerformances.getPerformances(delay));
		TrainDelayStatus oldDelayStatus = currentDelayStatus;
		currentDelayStatus = stochasticPerformances.getTrainDelayStatus(delay);
		if (oldDelayStatus != currentDelayStatus) {
			// The proxy forwards the change to the listeners currently added.
			listenerSupport.getProxy().onChange(
					time,
					String.format("delay status change (%s -> %s)", oldDelayStatus, currentDelayStatus),
					oldPerformances,
					currentPerformances
			);
		}
	}
	
	@Override
	public boolean isMutable() {
		// True because the values can change after construction through onNewDelay.
		return true;
	}
	
}
