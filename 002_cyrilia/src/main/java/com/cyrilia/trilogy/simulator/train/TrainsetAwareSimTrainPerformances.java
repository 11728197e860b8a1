/*
 * Wraps another performances object so that its three brake-timing values are never below the
 * trainset's own: each getter returns the larger of the inner value and the trainset's value. With
 * the supplier constructor, the trainset is read on every call.
 */
package com.cyrilia.trilogy.simulator.train;

import com.google.common.base.Supplier;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

public class TrainsetAwareSimTrainPerformances extends SimTrainPerformancesAdapter {
	
	private final Supplier<Trainset> trainsetSource;
	
	public TrainsetAwareSimTrainPerformances(SimTrainPerformances inner, Trainset trainset) {
		super(inner);
		this.trainsetSource = () -> trainset;
	}
	
	public TrainsetAwareSimTrainPerformances(SimTrainPerformances inner, Supplier<Trainset> trainsetSource) {
		super(inner);
		this.trainsetSource = trainsetSource;
	}
	
	@Override
	public double getMinTimeAtConstantSpeed() {
		// With an inner value of 1 and a brake application time of 3, the result is 3.
		return Math.max(super.getMinTimeAtConstantSpeed(), trainsetSource.get().getBrakeApplicationTime());
	}
	
	@Override
	public double getBrakeReleaseTime() {
		return Math.max(super.getBrakeReleaseTime(), trainsetSource.get().getBrakeReleaseTime());
	}
	
	@Override
	public double getBrakeReleaseTimeGradientThreshold() {
		return Math.max(super.getBrakeReleaseTimeGradientThreshold(), trainsetSource.get().getBrakeReleaseTimeGradientThreshold());
	}
	
}
