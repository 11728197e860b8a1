/*
 * Wraps another SpeedLimits and scales each speed as it is written, using the cruising factor in
 * force at the time of the call. Reads, removals and listeners go straight to the inner limits.
 * Because stored values are already scaled, a later change of the factor leaves them unchanged.
 */
package com.cyrilia.trilogy.simulator.train.driver;

import com.cyrilia.trilogy.simulator.train.SimTrainPerformances;

/**
 * A SpeedLimits class that allows (directly or indirectly) for changes of the associated {@link SimTrainPerformances},
 * but not informing of changes according to their updated.
 */
public class PerformancesAwareSpeedLimits implements SpeedLimits {

	private final SpeedLimits inner;
	private final SimTrainPerformances performances;

	public PerformancesAwareSpeedLimits(SpeedLimits inner, SimTrainPerformances performances) {
		this.inner = inner;
		this.performances = performances;
	}

	@Override
	public double getSpeedLimit() {
		// Returns the already scaled value, with no further factor applied.
		return inner.getSpeedLimit();
	}

	@Override
	public double getSpeedLimit(String key) {
		return inner.getSpeedLimit(key);
	}

	@Override
	public void addSpeedLimit(String key, double value) {
		// With cruising 0.9, adding 40 m/s stores 36 m/s in the inner limits.
		inner.addSpeedLimit(key, value * performances.getCruising());
	}

	@Override
	public void removeSpeedLimit(String key) {
		inner.removeSpeedLimit(key);
	}

	@Override
	public void setSpeedLimit(String key, double value) {
		inner.setSpeedLimit(key, value * performances.getCruising());
	}

	@Override
	public void clearSpeedLimit(String key) {
		inner.clearSpeedLimit(key);
	}

	@Override
	public void pushSpeedLimit(String key, double value) {
		inner.pushSpeedLimit(key, value * performances.getCruising());
	}

	@Override
	public void popSpeedLimit(String key) {
		inner.popSpeedLimit(key);
	}

	@Override
	public void addSpeedLimitOverride(String key, double value) {
		// Overrides are scaled the same way as plain limits.
		inner.addSpeedLimitOverride(key, value * performances.getCruising());
	}

	@Override
	public void removeSpeedLimitOverride(String key) {
		inner.removeSpeedLimitOverride(key);
	}

	@Override
	public void clear() {
		inner.clear();
	}

	@Override
	public boolean isActive(String key) {
		return inner.isActive(key);
	}

	@Override
	public void addListener(SpeedLimitListener listener) {
		// Listeners are registered directly on the inner limits, without a wrapper.
		inner.addListener(listener);
	}

	@Override
	public void addListener(SpeedLimitListener listener, boolean once) {
		inner.addListener(listener, once);
	}

	@Override
	public void removeListener(SpeedLimitListener listener) {
		inner.removeListener(listener);
	}

	@Override
	public String toString() {
		// The label shows the current factor, which may differ from the factor used when the
		// stored limits were written.
		return inner.toString() + " (reduced by " + performances.getCruising() * 100 + "%)";
	}
}
