package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

/**
 * Passed to a rule's callbacks when it is released. New rules can be added and the remaining rules
 * queried at that moment.
 */
public interface InterlockingRuleUnlockedContext {
	double getActualTime();
	InterlockingRule getUnlockedRule();
	/**
	 * This is null when the rule was released with no reservation request waiting on it.
	 */
	SimTrain getUnlockedTrain();
	void addInterlockingRule(InterlockingRule r);
	/**
	 * Verify if any of the interlocking rules are blocking the signal
	 *
	 * @param time   the simulation time
	 * @param train  the train approaching the signal
	 * @param signal the signal
	 * @return `true` if any of the interlocking rules managed by this verifier are blocking the signal, `false` otherwise.
	 */
	boolean anyRuleIsBlocking(double time, SimTrain train, SimStopSignal signal);
	/**
	 * Verify if the given train will unlock any of the interlocking rules
	 *
	 * @param time   the simulation time
	 * @param train  the train approaching the signal
	 * @param signal the signal
	 * @return `true` if any of the interlocking rules managed by this verifier will be unlocked, `false` otherwise.
	 */
	boolean anyRuleIsBlockedBy(double time, SimTrain train, SimStopSignal signal);
}
