/*
 * Wraps another SpeedLimits and scales every speed it reports by the current cruising factor of a
 * mutable SimTrainPerformances; values written pass through unscaled. It registers itself as a
 * change listener when constructed. It also keeps a map from each caller's listener to a wrapper
 * registered on the inner limits. Changes in the inner limits reach callers through the wrappers,
 * and a change of the cruising factor reaches them through onChange.
 */
package com.cyrilia.trilogy.simulator.train.driver;

import com.cyrilia.trilogy.simulator.train.SimTrainPerformances;

import java.util.IdentityHashMap;
import java.util.Map;

import static com.google.common.base.Preconditions.checkArgument;

/**
 * A SpeedLimits class that allows (directly or indirectly) for changes of the associated {@link SimTrainPerformances},
 * and informs changes according to their updated.
 */
public class MutablePerformancesAwareSpeedLimits implements SpeedLimits, SimTrainPerformances.SimTrainPerformancesChangeListener {

	private final SpeedLimits inner;
	private final SimTrainPerformances performances;

	public MutablePerformancesAwareSpeedLimits(SpeedLimits inner, SimTrainPerformances performances) {
		checkArgument(inner != null);
		// Performances must be mutable, or IllegalArgumentException is thrown; a null performances
		// fails here with NullPointerException.
		checkArgument(performances.isMutable());
		this.inner = inner;
		this.performances = performances;
		// This registration is what makes onChange run when the performances change.
		performances.addChangeListener(this);
	}

	@Override
	public double getSpeedLimit() {
		// Scaled when read, so the result follows the factor: an inner limit of 40 m/s with
		// cruising 0.9 gives 36 m/s.
		return inner.getSpeedLimit() * performances.getCruising();
	}

	@Override
	public double getSpeedLimit(String key) {
		return inner.getSpeedLimit(key) * performances.getCruising();
	}

	@Override
	public void addSpeedLimit(String key, double value) {
		// Stored unscaled; the scaling happens only when the value is read.
		inner.addSpeedLimit(key, value);
	}

	@Override
	public void removeSpeedLimit(String key) {
		inner.removeSpeedLimit(key);
	}

	@Override
	public void setSpeedLimit(String key, double value) {
		inner.setSpeedLimit(key, value);
	}

	@Override
	public void clearSpeedLimit(String key) {
		inner.clearSpeedLimit(key);
	}

	@Override
	public void pushSpeedLimit(String key, double value) {
		inner.pushSpeedLimit(key, value);
	}

	@Override
	public void popSpeedLimit(String key) {
		inner.popSpeedLimit(key);
	}

	@Override
	public void addSpeedLimitOverride(String key, double value) {
		inner.addSpeedLimitOverride(key, value);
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
		SpeedLimitListener performancesAwareListener = new SpeedLimitListener() {
			@Override
			public void speedChanged(SpeedLimits self, double oldSpeed, double newSpeed) {
				// Old and new speeds are scaled by the factor in force when the notification is
				// sent, and the caller sees this wrapper as the source.
				listener.speedChanged(MutablePerformancesAwareSpeedLimits.this, oldSpeed * performances.getCruising(), newSpeed * performances
						.getCruising());
			}
		};
		// An identity map, so two equal but distinct listeners get separate wrappers;
		// removeListener looks up this key.
		listenersMap.put(listener, performancesAwareListener);
		inner.addListener(performancesAwareListener);
	}

	@Override
	public void addListener(SpeedLimitListener listener, boolean once) {
		SpeedLimitListener performancesAwareListener = new SpeedLimitListener() {
			@Override
			public void speedChanged(SpeedLimits self, double oldSpeed, double newSpeed) {
				listener.speedChanged(MutablePerformancesAwareSpeedLimits.this, oldSpeed * performances.getCruising(), newSpeed * performances
						.getCruising());
			}
		};
		listenersMap.put(listener, performancesAwareListener);
		inner.addListener(performancesAwareListener, once);
	}

	@Override
	public void removeListener(SpeedLimitListener listener) {
		// A listener that was never added is ignored.
		SpeedLimitListener performancesAwareListener = listenersMap.remove(listener);
		if (performancesAwareListener != null)
			inner.removeListener(performancesAwareListener);
	}

	@Override
	public String toString() {
		return inner.toString() + " (reduced by " + performances.getCruising() * 100 + "%)";
	}

	private final Map<SpeedLimitListener, SpeedLimitListener> listenersMap = new IdentityHashMap<>();

	@Override
	public void onChange(double time, String resaon, SimTrainPerformances oldValue, SimTrainPerformances newValue) {
		double speedLimit = inner.getSpeedLimit();
		double oldCruising = oldValue.getCruising();
		double newCruising = newValue.getCruising();
		// Callers are told only when the factor actually changes. With an inner limit of 40 m/s
		// and cruising going from 1.0 to 0.8, each listener receives 40 as the old speed and 32 as
		// the new.
		if (oldCruising != newCruising)
			for(SpeedLimitListener originalSpeedLimitListener : listenersMap.keySet())
				originalSpeedLimitListener.speedChanged(this, speedLimit * oldCruising, speedLimit * newCruising);
	}
}
