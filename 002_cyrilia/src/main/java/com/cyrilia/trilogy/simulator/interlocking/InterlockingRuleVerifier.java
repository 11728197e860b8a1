package com.cyrilia.trilogy.simulator.interlocking;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.events.TrainConflictEvent;
import com.cyrilia.trilogy.simulator.events.TrainNoticeEvent;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A verifier for interlocking rules between trains.
 * <p>
 * To check if the train can approach a signal, a check is performed against the
 * interlocking rules registered in this verifier. Each rule decides whether the
 * train is kept in front of the signal.
 * <p>
 * Once the rules that are blocking the train at the signal are known, the train
 * will not be able to reserve the signal until all blocking rules are
 * released.
 * <p>
 * Rules can be removed in 4 different ways:
 * <ol>
 *  <li>by explicitly removing it</li>
 *  <li>by the rule callback itself, implementing {@link SelfUnlockingInterlockingRule}</li>
 *  <li>by expiration, implementing {@link ExpiringInterlockingRule}</li>
 *  <li>when the blocking train reserves the signal the rule is waiting for, using
 *  {@link InterlockingRule#isBlockedBy(double, SimTrain, SimStopSignal)}.</li>
 * </ol>
 */
public class InterlockingRuleVerifier {

	/**
	 * Rules are kept in insertion order, so the first blocking rule found is always the oldest
	 * one.
	 */
	private final Logger logger = LoggerFactory.getLogger(InterlockingRuleVerifier.class);
	private final Scheduler scheduler;
	private final Set<InterlockingRule> rules = new LinkedHashSet<>();
	/**
	 * Holds the waiting continuations of each rule, one per train. A later blocked request of the
	 * same train for the same rule replaces that train's earlier continuation.
	 */
	private final Map<InterlockingRule, Map<SimTrain, Consumer<Double>>> pendingRequests = new LinkedHashMap<>();

	public InterlockingRuleVerifier(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	public void addRule(double time, InterlockingRule rule) {
		logger.info("{}: adding rule {}", time, rule);
		rules.add(rule);
		if (rule instanceof ExpiringInterlockingRule) {
			ExpiringInterlockingRule expiringRule = (ExpiringInterlockingRule) rule;
			// The scheduler calls this at the expiration time. If the rule was already removed,
			// removeRule returns early.
			scheduler.schedule(expiringRule.getExpirationTime(), actualTime -> {
				logger.info("{}: removing expired rule {}", actualTime, rule);
				removeRule(actualTime, rule);
			});
		}
		if (rule instanceof SelfUnlockingInterlockingRule) {
			SelfUnlockingInterlockingRule selfUnlockingRule = (SelfUnlockingInterlockingRule) rule;
			// The rule calls removeRule back on the station event.
			selfUnlockingRule.addListener(this::removeRule);
		}
	}

	public void removeRule(double time, InterlockingRule rule) {
		logger.info("{}: removing rule {}", time, rule);
		// A rule can be released by several paths, such as expiry and reservation. Only the first
		// one takes effect.
		if (!rules.contains(rule)) {
			return;
		}
		// The rule is removed before the callbacks run, so a retried request no longer sees this
		// rule.
		rules.remove(rule);
		if (!pendingRequests.containsKey(rule)) {
			// No pending reservation request is waiting for this rule: fire its callbacks directly
			rule.fireCallbacks(new InterlockingRuleUnlockedContextImpl(rule, time, null));
		} else {
			// The continuations are removed before they run, because running one may re-register
			// the same rule key.
			for (Consumer<Double> c : pendingRequests.remove(rule).values()) {
				c.accept(time);
			}
		}
	}

	/**
	 * Runs continuation at once if no rule blocks. Otherwise it parks on the first blocking rule
	 * and retries when that rule is removed, so the request may wait on several rules one after
	 * another.
	 */
	public void requestReservation(double time, SimTrain train, SimStopSignal signal, Consumer<Double> continuation) {
		for (InterlockingRule rule : rules) {
			if (rule.isBlocking(time, train, signal)) {
				// This rule says that 'train' cannot reserve a new signal at this 'time'
				if (!pendingRequests.containsKey(rule)) {
					// The conflict event is posted only when this rule first gets a waiter, so
					// repeated retries do not post duplicates.
					if (rule.isDispatchingRule()) {
						// Post event to the simulation events sink
						train.lookup(SimEventsSink.class, s -> s.post(
								new TrainConflictEvent(train, signal, time, "Signal %s at %s kept closed due to dispatching rule: %s", new Object[]{signal, signal.getStationCode(), rule})));
					} else if (rule.isDispatcherAlgorithm()) {
						// Post event to the simulation events sink
						if (Strings.isNullOrEmpty(rule.getDispatcherAlgorithmReason())) {
							train.lookup(SimEventsSink.class, s -> s.post(
									new TrainConflictEvent(train, signal, time, "Signal %s at %s kept closed by the dispatcher (%s): %s", new Object[]{signal, signal.getStationCode(), rule.getDispatcherAlgorithm(), rule})));
						} else {
							train.lookup(SimEventsSink.class, s -> s.post(
									new TrainConflictEvent(train, signal, time, "Signal %s at %s kept closed by the dispatcher (%s): %s. %s", new Object[]{signal, signal.getStationCode(), rule.getDispatcherAlgorithm(), rule.getDispatcherAlgorithmReason(), rule})));
						}
					} else {
						// Post event to the simulation events sink
						train.lookup(SimEventsSink.class, s -> s.post(
								new TrainConflictEvent(train, signal, time, "Signal %s at %s kept closed by the dispatcher: %s", new Object[]{signal, signal.getStationCode(), rule})));
					}
				}
				// Keep a reference for when the rule is removed
				pendingRequests.computeIfAbsent(rule, r -> new LinkedHashMap<>()).put(train, (Consumer<Double>) actualTime -> {
					if (rule.isDispatchingRule()) {
						// Post event to the simulation events sink
						train.lookup(SimEventsSink.class, s -> s.post(
								new TrainNoticeEvent(train, time, "Signal %s at %s no longer kept closed due to dispatching rule: %s", signal, signal.getStationCode(), rule)));
					} else if (rule.isDispatcherAlgorithm()) {
						// Post event to the simulation events sink
						train.lookup(SimEventsSink.class, s -> s.post(
								new TrainNoticeEvent(train, time, "Signal %s at %s no longer kept closed by the dispatcher (%s): %s", signal, signal.getStationCode(), rule.getDispatcherAlgorithm(), rule)));
					} else {
						// Post event to the simulation events sink
						train.lookup(SimEventsSink.class, s -> s.post(
								new TrainNoticeEvent(train, time, "Signal %s at %s no longer kept closed by the dispatcher: %s", signal, signal.getStationCode(), rule)));
					}
					// Retry to ensure that the request can be processed
					requestReservation(actualTime, train, signal, ruleUnlockedTime -> {
						// Callbacks run with the waiting train as context only after the retry
						// finds no blocking rule. The second request then re-checks any rules
						// those callbacks added.
						rule.fireCallbacks(new InterlockingRuleUnlockedContextImpl(rule, ruleUnlockedTime, train));
						requestReservation(ruleUnlockedTime, train, signal, continuation);
					});
				});
				// Only one blocking rule is waited on at a time.
				return;
			}
		}
		// No rule is blocking 'train'. Let it reserve this signal!
		continuation.accept(time);
	}

	/**
	 * Called after a signal is actually reserved. Any rule still blocking here is treated as an
	 * internal error.
	 */
	public void reservationDone(double time, SimTrain train, SimStopSignal signal) {
		for (InterlockingRule rule : rules) {
			// Super conservative on the reservation method. If the rule is satisfied
			// but it still blocks at the current time, something is broken in
			// the algorithms
			if (rule.isBlocking(time, train, signal)) {
				throw new IllegalStateException("Reservation made at " + signal.getStationCode() + " , but rule '" + rule + "' is blocking " + train + " at signal " + signal);
			}
		}
		// Immediate removal of all the rules released by this reservation
		Set<InterlockingRule> freeRules = new LinkedHashSet<>();
		for (InterlockingRule rule : rules) {
			if (rule.isBlockedBy(time, train, signal)) {
				// Rule will be automatically removed upon reservation
				freeRules.add(rule);
			}
		}
		for (InterlockingRule freeRule : freeRules) {
			removeRule(time, freeRule);
		}
	}

	private class InterlockingRuleUnlockedContextImpl implements InterlockingRuleUnlockedContext {

		private final InterlockingRule unlockedRule;
		private final double time;
		private final SimTrain unlockedTrain;

		public InterlockingRuleUnlockedContextImpl(InterlockingRule unlockedRule, double time, SimTrain unlockedTrain) {
			this.unlockedRule = unlockedRule;
			this.time = time;
			this.unlockedTrain = unlockedTrain;
		}

		@Override
		public InterlockingRule getUnlockedRule() {
			return unlockedRule;
		}

		@Override
		public double getActualTime() {
			return time;
		}

		@Override
		public SimTrain getUnlockedTrain() {
			return unlockedTrain;
		}

		@Override
		public void addInterlockingRule(InterlockingRule rule) {
			// New rules are added at the context's time, not at the caller's current time.
			addRule(time, rule);
		}

		@Override
		public boolean anyRuleIsBlocking(double time, SimTrain train, SimStopSignal signal) {
			for (InterlockingRule rule : rules) {
				if (rule.isBlocking(time, train, signal)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean anyRuleIsBlockedBy(double time, SimTrain train, SimStopSignal signal) {
			for (InterlockingRule rule : rules) {
				if (rule.isBlockedBy(time, train, signal)) {
					return true;
				}
			}
			return false;
		}
	}
}
