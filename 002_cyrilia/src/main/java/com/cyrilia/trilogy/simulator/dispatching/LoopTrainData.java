/*
 * Pairs a count from getTimes with a train path entry.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;

public interface LoopTrainData {

    public int getTimes();

    public MacroTrainActualPathEntry getEntry();
}
