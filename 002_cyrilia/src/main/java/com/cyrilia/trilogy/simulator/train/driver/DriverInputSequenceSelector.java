/*
 * Chooses one sequence from a set of candidates, starting from an initial train state with a
 * footprint factory and a trainset. Implementations supply only the List form.
 */
package com.cyrilia.trilogy.simulator.train.driver;

import com.cyrilia.trilogy.simulator.train.SimTrainState;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainFootprintFactory;

import java.util.Arrays;
import java.util.List;

public interface DriverInputSequenceSelector {

	default SelectedDriverInputSequence selectBestSequence(SimTrainState initialState,
	                                                                SimTrainFootprintFactory footprintFactory,
	                                                                SimTrainset simTrainset,
	                                                                DriverInputSequence... driverInputSequences) {
		// Varargs convenience that passes the array on to the abstract method as a fixed-size list
		// view.
		return selectBestSequence(initialState, footprintFactory, simTrainset, Arrays.asList(driverInputSequences));
	}

	/**
	 * Returns the choice as a SelectedDriverInputSequence; how the best candidate is judged is up
	 * to the implementation.
	 */
	SelectedDriverInputSequence selectBestSequence(SimTrainState initialState,
	                                                        SimTrainFootprintFactory footprintFactory,
	                                                        SimTrainset simTrainset,
	                                                        List<DriverInputSequence> driverInputSequences);
}
