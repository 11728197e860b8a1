/*
 * Ties one keyed entry in a shared SpeedLimits to the train journal: at each departure and each
 * non-interpolated pass it installs the entry's planned speed, or removes that key once the delay
 * reaches 5, leaving other limits in force.
 */
package com.cyrilia.trilogy.simulator.train.driver;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournalListener;

class PlannedSpeedLimitJournalListener implements SimTrainJournalListener {
    /**
     * A single key means each setSpeedLimit call replaces the previous planned speed rather than
     * stacking on top of it.
     */
    private static final String KEY = "macroEdgePlannedSpeedLimit";

    private final SpeedLimits speedLimits;

    public PlannedSpeedLimitJournalListener(SpeedLimits speedLimits) {
        this.speedLimits = speedLimits;
    }


    @Override
    public void onDeparture(MacroTrainActualPathEntry e, OperationControlPoint operationControlPoint, double time, int delay) {
        // Follow the planned speed only while the train is nearly on time
        if (delay < 5) {
            speedLimits.setSpeedLimit(KEY, e.getPlannedSpeed());
        } else {
            speedLimits.clearSpeedLimit(KEY);
        }
    }

    @Override
    public void onPass(MacroTrainActualPathEntry e, OperationControlPoint operationControlPoint, double time, int delay) {
        // Interpolated entries keep whatever the last real entry set.
        if (e.isInterpolation()) return;

        // Follow the planned speed only while the train is nearly on time
        if (delay < 5) {
            speedLimits.setSpeedLimit(KEY, e.getPlannedSpeed());
        } else {
            speedLimits.clearSpeedLimit(KEY);
        }
    }
}
