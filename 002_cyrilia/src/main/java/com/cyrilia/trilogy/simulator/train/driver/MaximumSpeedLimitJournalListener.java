/*
 * Keeps one keyed speed limit in step with each path entry the train departs from or passes.
 */
package com.cyrilia.trilogy.simulator.train.driver;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournalListener;

/**
 * Update the currently active maximum speed as derived from the macroscopic model.
 */
@SuppressWarnings("ALL")
class MaximumSpeedLimitJournalListener implements SimTrainJournalListener {

	/**
	 * Every update and every clear uses this one key, apart from any other limits held in the
	 * SpeedLimits.
	 */
	private static final String KEY = "macroEdgeMaximumSpeedLimit";
	private final SpeedLimits speedLimits;

	public MaximumSpeedLimitJournalListener(SpeedLimits speedLimits) {
		this.speedLimits = speedLimits;
	}

	@Override
	public void onDeparture(MacroTrainActualPathEntry e, OperationControlPoint operationControlPoint, double time, int delay) {
		// An entry without a maximum speed clears the key, rather than leaving the value of an
		// earlier entry set.
		if (e.isMaximumSpeedAvailable())
			speedLimits.setSpeedLimit(KEY, e.getMaximumSpeed());
		else
			speedLimits.clearSpeedLimit(KEY);
	}

	@Override
	public void onPass(MacroTrainActualPathEntry e, OperationControlPoint operationControlPoint, double time, int delay) {
		// Passing a point is handled exactly like a departure.
		if (e.isMaximumSpeedAvailable())
			speedLimits.setSpeedLimit(KEY, e.getMaximumSpeed());
		else
			speedLimits.clearSpeedLimit(KEY);
	}
}
