/*
 * Contract for deciding whether a train and a competing candidate at a junction should swap their
 * passing order, given the simulation time and each train's home route and actual path entry.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public interface JunctionDispatchingSorter {

    boolean requireReordering(double time, SimTrain train, MicroRoute trainHomeRoute, MacroTrainActualPathEntry currentEntry, SimTrain candidateTrain,
            MicroRoute candidateTrainHomeRoute, MacroTrainActualPathEntry candidateEntry);
}
