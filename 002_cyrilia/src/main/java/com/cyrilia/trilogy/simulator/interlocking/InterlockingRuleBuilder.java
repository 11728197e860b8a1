/*
 * Builds interlocking rules that hold one train at a stop signal. The signal's function must match
 * an Event: ENTER matches HOME signals and EXIT matches EXIT signals. Three factory methods return
 * private rule classes, each released in a different way: by another train reaching a matching
 * signal, at a fixed time, or by a station event. In every rule, isBlocking only matches the
 * blocked train at a signal of the blocked event's function, and then lets
 * signal.keepClosedForInterlockingRules make the final decision. The release is exposed through
 * isBlockedBy, getExpirationTime or addListener, and InterlockingRuleVerifier reacts to each.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class InterlockingRuleBuilder {

	/**
	 * Chooses which of the two trains passed to rule(...) is the one that waits.
	 */
	public enum Timing {BEFORE, AFTER}

	public enum Event {

		/**
		 * The signal function each constant carries is compared with
		 * SimStopSignal.getSignalFunction() in isBlocking and isBlockedBy.
		 */
		ENTER(SignalFunction.HOME), EXIT(SignalFunction.EXIT);

		private final SignalFunction function;

		Event(SignalFunction function) {
			this.function = function;
		}

		public SignalFunction getFunction() {
			return function;
		}
	}

	/**
	 * Reads as "train1's event1 happens BEFORE or AFTER train2's event2". With BEFORE, train2
	 * waits for train1. For example, rule(A, EXIT, BEFORE, B, ENTER) holds B at its HOME signal
	 * until A reserves a non-inner EXIT signal. With AFTER, train1 waits for train2.
	 */
	public static InterlockingRule rule(SimTrain train1, Event event1, Timing timing, SimTrain train2, Event event2) {
		switch (timing) {
		case BEFORE:
			return new InterlockingRuleBySignalType(train2, train1, event2, event1);
		case AFTER:
			return new InterlockingRuleBySignalType(train1, train2, event1, event2);
		default:
			// Only reached if an enum constant is added later; a null timing throws
			// NullPointerException at the switch instead.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * unlockTime is compared with the simulation time passed to isBlocking and is printed through
	 * SecondsAsTime, so it is in seconds.
	 */
	public static InterlockingRule rule(SimTrain train1, Event event1, double time) {
		return new InterlockingRuleByTime(train1, event1, time);
	}

	/**
	 * train1 waits at event1's signal until train2 produces event2 at the given station.
	 */
	public static InterlockingRule rule(SimTrain train1, Event event1, SimTrain train2, SimStation station, SimStation.EventType event2) {
		return new InterlockingRuleByStationEvent(train1, event1, train2, station, event2);
	}

	/**
	 * A rule released when the blocking train reserves a matching signal; the verifier removes it
	 * from reservationDone when isBlockedBy is true.
	 */
	private static class InterlockingRuleBySignalType extends AbstractInterlockingRule implements InterlockingRule {

		private final SimTrain blockedTrain;
		private final SimTrain blockingTrain;
		private final Event blockedEvent;
		private final Event blockingEvent;

		public InterlockingRuleBySignalType(SimTrain blockedTrain, SimTrain blockingTrain, Event blockedFunction, Event blockingFunction) {
			// A rule in which one train is both the waiting train and the releasing train is
			// rejected with IllegalArgumentException, and the train is named in the message.
			Preconditions.checkArgument(blockedTrain != blockingTrain, "Blocked train and blocking train are the same: %s", blockedTrain);
			this.blockedTrain = blockedTrain;
			this.blockingTrain = blockingTrain;
			this.blockedEvent = blockedFunction;
			this.blockingEvent = blockingFunction;
		}

		@Override
		public boolean isBlocking(double time, SimTrain train, SimStopSignal signal) {
			// A matching train and signal are not enough on their own: the signal can still let
			// the train through by returning false here.
			if (train == blockedTrain && signal.getSignalFunction() == blockedEvent.getFunction()) {
				return signal.keepClosedForInterlockingRules(train);
			}
			return false;
		}

		@Override
		public boolean isBlockedBy(double time, SimTrain train, SimStopSignal signal) {
			// The time is ignored. An inner signal of the right function does not release the
			// rule; only the blocking train at a non-inner signal does.
			return train == blockingTrain && signal.getSignalFunction() == blockingEvent.getFunction() && !signal.isInnerSignal();
		}

		@Override
		public String toString() {
			// The four branches cover both Event constants on each side, so only a null event
			// reaches the throw.
			if (blockedEvent == Event.ENTER && blockingEvent == Event.ENTER) {
				return Bundle.ruleBySignalType_ENTER_ENTER(blockedTrain, blockingTrain);
			} else if (blockedEvent == Event.ENTER && blockingEvent == Event.EXIT) {
				return Bundle.ruleBySignalType_ENTER_EXIT(blockedTrain, blockingTrain);
			} else if (blockedEvent == Event.EXIT && blockingEvent == Event.ENTER) {
				return Bundle.ruleBySignalType_EXIT_ENTER(blockedTrain, blockingTrain);
			} else if (blockedEvent == Event.EXIT && blockingEvent == Event.EXIT) {
				return Bundle.ruleBySignalType_EXIT_EXIT(blockedTrain, blockingTrain);
			} else {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * A rule that blocks until a fixed simulation time. The verifier schedules its removal from
	 * getExpirationTime when the rule is added.
	 */
	private static class InterlockingRuleByTime extends AbstractInterlockingRule implements InterlockingRule, ExpiringInterlockingRule {

		private final SimTrain blockedTrain;
		private final Event blockedEvent;
		private final double unlockTime;

		public InterlockingRuleByTime(SimTrain blockedTrain, Event blockedEvent, double unlockTime) {
			this.blockedTrain = blockedTrain;
			this.blockedEvent = blockedEvent;
			this.unlockTime = unlockTime;
		}

		@Override
		public boolean isBlocking(double time, SimTrain train, SimStopSignal signal) {
			// The train is blocked strictly before unlockTime. With unlockTime 3600, a request at
			// 3599.5 is blocked and one at 3600 passes, even if the scheduled removal has not run
			// yet.
			if (train == blockedTrain && signal.getSignalFunction() == blockedEvent.getFunction() && !(time >= unlockTime)) {
				return signal.keepClosedForInterlockingRules(train);
			}
			return false;
		}

		@Override
		public boolean isBlockedBy(double time, SimTrain train, SimStopSignal signal) {
			// This rule is unlocked by time, not by signal changes
			return false;
		}

		@Override
		public String toString() {
			if (blockedEvent == Event.ENTER) {
				// The unlock time is rendered through SecondsAsTime for the message; other fields
				// are passed as objects.
				return Bundle.ruleByTime_ENTER(blockedTrain, SecondsAsTime.toString(unlockTime));
			} else if (blockedEvent == Event.EXIT) {
				return Bundle.ruleByTime_EXIT(blockedTrain, SecondsAsTime.toString(unlockTime));
			} else {
				throw new IllegalStateException();
			}
		}

		@Override
		public double getExpirationTime() {
			return unlockTime;
		}
	}

	/**
	 * A rule released when the blocking train produces a given event at a station. It notifies its
	 * listeners once, and the verifier's listener removes the rule.
	 */
	private static class InterlockingRuleByStationEvent extends AbstractInterlockingRule implements InterlockingRule, SelfUnlockingInterlockingRule, SimStation.SimStationEventListener {

		private final SimTrain blockedTrain;
		private final Event blockedEvent;
		private final SimTrain blockingTrain;
		private final SimStation blockingStation;
		private final SimStation.EventType blockingEvent;
		/**
		 * Each callback receives the event time and this rule. The verifier registers its
		 * removeRule here.
		 */
		private final List<BiConsumer<Double, SelfUnlockingInterlockingRule>> listeners = new ArrayList<>();
		private boolean blocked = true;

		public InterlockingRuleByStationEvent(SimTrain blockedTrain, Event blockedEvent, SimTrain blockingTrain, SimStation blockingStation, SimStation.EventType blockingEvent) {
			this.blockedTrain = blockedTrain;
			this.blockedEvent = blockedEvent;
			this.blockingTrain = blockingTrain;
			this.blockingStation = blockingStation;
			this.blockingEvent = blockingEvent;
		}

		@Override
		public boolean isBlocking(double time, SimTrain train, SimStopSignal signal) {
			// Unlike the time rule, the time plays no part, so the train stays blocked until
			// something removes the rule.
			if (train == blockedTrain && signal.getSignalFunction() == blockedEvent.getFunction()) {
				return signal.keepClosedForInterlockingRules(train);
			}
			return false;
		}

		@Override
		public boolean isBlockedBy(double time, SimTrain train, SimStopSignal signal) {
			// This rule is unlocked by station events, not by signal changes
			return false;
		}

		@Override
		public String toString() {
			// Each station EventType has its own message for each blocked event; a null
			// blockingEvent throws NullPointerException at the switch.
			if (blockedEvent == Event.ENTER) {
				switch (blockingEvent) {
				case HOME_ROUTE_RESERVED:
					return Bundle.ruleByStationEvent_ENTER_HOME_ROUTE_RESERVED(blockedTrain, blockingTrain, blockingStation);
				case EXIT_ROUTE_RESERVED:
					return Bundle.ruleByStationEvent_ENTER_EXIT_ROUTE_RESERVED(blockedTrain, blockingTrain, blockingStation);
				case ENTER_AREA:
					return Bundle.ruleByStationEvent_ENTER_ENTER_AREA(blockedTrain, blockingTrain, blockingStation);
				case EXIT_AREA:
					return Bundle.ruleByStationEvent_ENTER_EXIT_AREA(blockedTrain, blockingTrain, blockingStation);
				case ENTER_DISPATCHER_AREA:
					return Bundle.ruleByStationEvent_ENTER_ENTER_DISPATCHER_AREA(blockedTrain, blockingTrain, blockingStation);
				case EXIT_DISPATCHER_AREA:
					return Bundle.ruleByStationEvent_ENTER_EXIT_DISPATCHER_AREA(blockedTrain, blockingTrain, blockingStation);
				case ARRIVE:
					return Bundle.ruleByStationEvent_ENTER_ARRIVE(blockedTrain, blockingTrain, blockingStation);
				case DEPART:
					return Bundle.ruleByStationEvent_ENTER_DEPART(blockedTrain, blockingTrain, blockingStation);
				case TRAIN_READY_TO_START:
					return Bundle.ruleByStationEvent_ENTER_TRAIN_READY_TO_START(blockedTrain, blockingTrain, blockingStation);
				case PASS_STATION_AXIS:
					return Bundle.ruleByStationEvent_ENTER_PASS_STATION_AXIS(blockedTrain, blockingTrain, blockingStation);
				case PASS_STATION_AXIS_INSIDE_DISPATCHING_AREA:
					return Bundle.ruleByStationEvent_ENTER_PASS_STATION_AXIS_INSIDE_DISPATCHING_AREA(blockedTrain, blockingTrain, blockingStation);
				case TRAIN_SPAWNED:
					return Bundle.ruleByStationEvent_ENTER_TRAIN_SPAWNED(blockedTrain, blockingTrain, blockingStation);
				case TRAIN_KILLED:
					return Bundle.ruleByStationEvent_ENTER_TRAIN_KILLED(blockedTrain, blockingTrain, blockingStation);
				case THROUGH_ROUTE_RESERVED:
					return Bundle.ruleByStationEvent_ENTER_THROUGH_ROUTE_RESERVED(blockedTrain, blockingTrain, blockingStation);
				case TRAIN_ENTERING_STATION:
					return Bundle.ruleByStationEvent_ENTER_TRAIN_ENTERING_STATION(blockedTrain, blockingTrain, blockingStation);
				case TRAIN_LEAVING_STATION:
					return Bundle.ruleByStationEvent_ENTER_TRAIN_LEAVING_STATION(blockedTrain, blockingTrain, blockingStation);
				}
			} else if (blockedEvent == Event.EXIT) {
				switch (blockingEvent) {
				case HOME_ROUTE_RESERVED:
					return Bundle.ruleByStationEvent_EXIT_HOME_ROUTE_RESERVED(blockedTrain, blockingTrain, blockingStation);
				case EXIT_ROUTE_RESERVED:
					return Bundle.ruleByStationEvent_EXIT_EXIT_ROUTE_RESERVED(blockedTrain, blockingTrain, blockingStation);
				case ENTER_AREA:
					return Bundle.ruleByStationEvent_EXIT_ENTER_AREA(blockedTrain, blockingTrain, blockingStation);
				case EXIT_AREA:
					return Bundle.ruleByStationEvent_EXIT_EXIT_AREA(blockedTrain, blockingTrain, blockingStation);
				case ENTER_DISPATCHER_AREA:
					return Bundle.ruleByStationEvent_EXIT_ENTER_DISPATCHER_AREA(blockedTrain, blockingTrain, blockingStation);
				case EXIT_DISPATCHER_AREA:
					return Bundle.ruleByStationEvent_EXIT_EXIT_DISPATCHER_AREA(blockedTrain, blockingTrain, blockingStation);
				case ARRIVE:
					return Bundle.ruleByStationEvent_EXIT_ARRIVE(blockedTrain, blockingTrain, blockingStation);
				case DEPART:
					return Bundle.ruleByStationEvent_EXIT_DEPART(blockedTrain, blockingTrain, blockingStation);
				case TRAIN_READY_TO_START:
					return Bundle.ruleByStationEvent_EXIT_TRAIN_READY_TO_START(blockedTrain, blockingTrain, blockingStation);
				case PASS_STATION_AXIS:
					return Bundle.ruleByStationEvent_EXIT_PASS_STATION_AXIS(blockedTrain, blockingTrain, blockingStation);
				case PASS_STATION_AXIS_INSIDE_DISPATCHING_AREA:
					return Bundle.ruleByStationEvent_EXIT_PASS_STATION_AXIS_INSIDE_DISPATCHING_AREA(blockedTrain, blockingTrain, blockingStation);
				case TRAIN_SPAWNED:
					return Bundle.ruleByStationEvent_EXIT_TRAIN_SPAWNED(blockedTrain, blockingTrain, blockingStation);
				case TRAIN_KILLED:
					return Bundle.ruleByStationEvent_EXIT_TRAIN_KILLED(blockedTrain, blockingTrain, blockingStation);
				case THROUGH_ROUTE_RESERVED:
					return Bundle.ruleByStationEvent_EXIT_THROUGH_ROUTE_RESERVED(blockedTrain, blockingTrain, blockingStation);
				case TRAIN_ENTERING_STATION:
					return Bundle.ruleByStationEvent_EXIT_TRAIN_ENTERING_STATION(blockedTrain, blockingTrain, blockingStation);
				case TRAIN_LEAVING_STATION:
					return Bundle.ruleByStationEvent_EXIT_TRAIN_LEAVING_STATION(blockedTrain, blockingTrain, blockingStation);
				}
			}
			// Reached when blockedEvent is null, or when an EventType is not listed in the switch.
			throw new IllegalStateException();
		}

		@Override
		public void addListener(BiConsumer<Double, SelfUnlockingInterlockingRule> c) {
			// The rule subscribes to the station only when its first listener is added, so several
			// listeners still share a single station subscription.
			if (listeners.isEmpty()) {
				blockingStation.addStationEventListener(this);
			}
			listeners.add(c);
		}

		@Override
		public void onStationEvent(double time, SimTrain train, SimStation.EventType eventType) {
			// Events from other trains or of other types are ignored. A matching event ends the
			// station subscription before the listeners run, so later events at the station no
			// longer reach this rule.
			if (train == blockingTrain && eventType == blockingEvent) {
				blocked = false;
				blockingStation.removeStationEventListener(this);
				// Listeners run in the order they were added, each given the station event's time.
				for (BiConsumer<Double, SelfUnlockingInterlockingRule> listener : listeners) {
					listener.accept(time, this);
				}
			}
		}
	}
}
