/*
 * When the starvation guard option is enabled, the factory builds a registrar that holds the
 * configured timeout. The registrar subscribes itself to simulation events and attaches a new
 * per-train behaviour to each spawned train. That behaviour hooks pass, stop, advance and kill
 * callbacks on the train's SimTrainBehaviour and keeps two scheduled tasks. The run guard is
 * re-armed at twice the timeout on each pass of an entry signal or station reference. The stop
 * guard is armed when the train stops. A task that runs before it is cancelled throws a
 * TrainException naming the train, the place and the scheduler time.
 */
package com.cyrilia.trilogy.simulator.train;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.TrainException;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulation.settings.SimulationOptions;
import com.cyrilia.trilogy.simulation.settings.StarvationGuardSimulationOption;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.factory.SimulationOptionsAwareSingletonFactory;
import com.cyrilia.trilogy.simulator.scheduler.Cancellable;
import com.cyrilia.trilogy.simulator.scheduler.ScheduleBuilder;
import com.cyrilia.trilogy.simulator.train.events.SimTrainSpawnedEvent;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RouteEntrySignalConstraint;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RouteTargetSignalConstraint;
import com.cyrilia.trilogy.simulator.train.footprint.poi.EndOfMovementAuthorityPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.HaltPositionPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.StationReferencePointOfInterest;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import org.openide.util.Lookup;

public class StarvationGuardBehaviourRegistrarFactory implements SimulationOptionsAwareSingletonFactory {
	
	@Override
	public Object createInstance(SimulationOptions simulationOptions) {
		// When the option is off, null is returned and no registrar exists. Otherwise the timeout
		// is read once and shared by every train's behaviour.
		if (simulationOptions.isOptionEnabled(StarvationGuardSimulationOption.INSTANCE)) {
			return new StarvationGuardBehaviourRegistrar(
					simulationOptions.getConfiguration(StarvationGuardSimulationOption.INSTANCE).getTimeout()
			);
		}
		return null;
	}
	
	public static class StarvationGuardBehaviourRegistrar implements SimEventsListenerRegistrar {
		
		/**
		 * Stop guards wait this long and run guards wait twice as long. It is in the same time
		 * unit as the scheduler's current time, since it is added to that time in
		 * onStopHaltPosition.
		 */
		private final double timeout;
		
		public StarvationGuardBehaviourRegistrar(double timeout) {
			this.timeout = timeout;
		}
		
		@Override
		public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
			// Registers the registrar itself, so its @Subscribe method is the only handler it
			// contributes.
			registry.register(this);
		}
		
		@Subscribe
		void onTrainSpawned(SimTrainSpawnedEvent evt) {
			SimTrain train = evt.getTrain();
			// Each train gets its own behaviour instance, so each train's guard handles are
			// independent of other trains. The instance stays reachable only through the callbacks
			// registered in attach.
			StarvationGuardBehaviour starvationGuardBehaviour = new StarvationGuardBehaviour(timeout, train);
			starvationGuardBehaviour.attach();
		}
		
		private static class StarvationGuardBehaviour {
			
			private final double timeout;
			private final SimTrain train;
			/**
			 * Pending stop-timeout task, or null when none is armed. The stop handlers return
			 * early while it is set, so at most one is pending and the first stop reason fixes its
			 * deadline.
			 */
			private Cancellable stopStarvationGuard;
			/**
			 * Pending task armed on pass events. Every pass and every stop cancels it first, so
			 * only the latest pass sets a deadline.
			 */
			private Cancellable runStarvationGuard;
			
			public StarvationGuardBehaviour(double timeout, SimTrain train) {
				this.timeout = timeout;
				this.train = train;
			}
			
			/**
			 * Run guards are rearmed on each pass event; stop guards are cleared only by advancing,
			 * by an arrival at a halt position or by the kill of the train.
			 */
			private void attach() {
				SimTrainBehaviour simTrainBehaviour = train.lookup(SimTrainBehaviour.class);
				simTrainBehaviour.onPass(RouteEntrySignalConstraint.class, c -> c.registerCallback(this::onPassEntrySignal));
				simTrainBehaviour.onPass(StationReferencePointOfInterest.class, c -> c.registerCallback(this::onPassStationReference));
				simTrainBehaviour.onStop(RouteEntrySignalConstraint.class, c -> c.registerCallback(this::onStopEntrySignal));
				simTrainBehaviour.onStop(EndOfMovementAuthorityPointOfInterest.class, c -> c.registerCallback(this::onStopEndOfAuthority));
				simTrainBehaviour.onStop(RouteTargetSignalConstraint.class, c -> c.registerCallback(this::onStopAtStopAspectSignal));
				simTrainBehaviour.onStop(HaltPositionPointOfInterest.class, c -> c.registerCallback(this::onStopHaltPosition));
				simTrainBehaviour.onAdvance(c -> c.registerCallback(this::onAdvance));
				simTrainBehaviour.onKill(c -> c.registerCallback(this::onKill));
			}
			
			/**
			 * Both the run guard and any pending stop guard are cancelled here.
			 */
			private void onKill(SimTrainBehaviour.KillBehaviourContext ctx) {
				if (runStarvationGuard != null) {
					runStarvationGuard.cancel();
					runStarvationGuard = null;
				}
				if (stopStarvationGuard != null) {
					stopStarvationGuard.cancel();
					stopStarvationGuard = null;
				}
			}
			
			private void onPassEntrySignal(SimTrainBehaviour.PassBehaviourContext<RouteEntrySignalConstraint> ctx) {
				// With a timeout of 60, a pass at t=100 schedules a failure at t=220. Another pass
				// at t=150 cancels that task and schedules one at t=270.
				if (runStarvationGuard != null) {
					runStarvationGuard.cancel();
					runStarvationGuard = null;
				}
				ScheduleBuilder s = ctx.getScheduleBuilder();
				RouteEntrySignalConstraint c = ctx.getPointOfInterest();
				// The callback throws instead of rescheduling, so reaching it means that neither a
				// pass nor a stop occurred within twice the timeout.
				runStarvationGuard = s.after(timeout * 2).call(
						scheduleBuilder -> {
							throw new TrainException(
									train,
									"Starvation due to timeout exceeded after passing signal " +
											c.getSignalKnowledge().getSignal() +
											", at " +
											SecondsAsTime.toString(scheduleBuilder.getCurrentTime())
							);
						}
				);
			}
			
			/**
			 * Same re-arming as for entry signals, but the failure message names the station's
			 * code.
			 */
			private void onPassStationReference(SimTrainBehaviour.PassBehaviourContext<StationReferencePointOfInterest> ctx) {
				if (runStarvationGuard != null) {
					runStarvationGuard.cancel();
					runStarvationGuard = null;
				}
				ScheduleBuilder s = ctx.getScheduleBuilder();
				StationReferencePointOfInterest c = ctx.getPointOfInterest();
				runStarvationGuard = s.after(timeout * 2).call(
						scheduleBuilder -> {
							throw new TrainException(
									train,
									"Starvation due to timeout exceeded after passing station " +
											c.getStation().getCode() +
											", at " +
											SecondsAsTime.toString(scheduleBuilder.getCurrentTime())
							);
						}
				);
			}
			
			private void onStopEntrySignal(SimTrainBehaviour.StopBehaviourContext<RouteEntrySignalConstraint> ctx) {
				// Once stopped, the time is measured by the stop guard, so the running deadline is
				// dropped.
				if (runStarvationGuard != null) {
					runStarvationGuard.cancel();
					runStarvationGuard = null;
				}
				// A guard that is already armed is kept as it is, so later stop reasons at the
				// same standstill do not push the deadline further out.
				if (stopStarvationGuard != null) {
					return;
				}
				// When an unmet halt position is among the stop reasons, no plain timeout is armed
				// here and the halt-position handler governs the wait.
				if (ctx.getAllStopReasons().hasUnmetConstraint(HaltPositionPointOfInterest.class)) {
					return;
				}
				ScheduleBuilder s = ctx.getScheduleBuilder();
				RouteEntrySignalConstraint c = ctx.getConstraint();
				stopStarvationGuard = s.after(timeout).call(
						scheduleBuilder -> {
							throw new TrainException(
									train,
									"Starvation due to timeout exceeded while stopped at signal " +
											c.getSignalKnowledge().getSignal() +
											", at " +
											SecondsAsTime.toString(scheduleBuilder.getCurrentTime())
							);
						}
				);
			}
			
			private void onStopEndOfAuthority(SimTrainBehaviour.StopBehaviourContext<EndOfMovementAuthorityPointOfInterest> ctx) {
				if (runStarvationGuard != null) {
					runStarvationGuard.cancel();
					runStarvationGuard = null;
				}
				if (stopStarvationGuard != null) {
					return;
				}
				if (ctx.getAllStopReasons().hasUnmetConstraint(HaltPositionPointOfInterest.class)) {
					return;
				}
				// End of authority also gives way to an unmet target-signal constraint, which
				// onStopAtStopAspectSignal handles with its own guard.
				if (ctx.getAllStopReasons().hasUnmetConstraint(RouteTargetSignalConstraint.class)) {
					return;
				}
				ScheduleBuilder s = ctx.getScheduleBuilder();
				EndOfMovementAuthorityPointOfInterest c = ctx.getConstraint();
				stopStarvationGuard = s.after(timeout).call(
						scheduleBuilder -> {
							throw new TrainException(
									train,
									"Starvation due to timeout exceeded while stopped at " +
											c.toString() +
											", at " +
											SecondsAsTime.toString(scheduleBuilder.getCurrentTime())
							);
						}
				);
			}
			
			private void onStopAtStopAspectSignal(SimTrainBehaviour.StopBehaviourContext<RouteTargetSignalConstraint> ctx) {
				if (runStarvationGuard != null) {
					runStarvationGuard.cancel();
					runStarvationGuard = null;
				}
				if (stopStarvationGuard != null) {
					return;
				}
				if (ctx.getAllStopReasons().hasUnmetConstraint(HaltPositionPointOfInterest.class)) {
					return;
				}
				ScheduleBuilder s = ctx.getScheduleBuilder();
				RouteTargetSignalConstraint c = ctx.getConstraint();
				stopStarvationGuard = s.after(timeout).call(
						scheduleBuilder -> {
							throw new TrainException(
									train,
									"Starvation due to timeout exceeded while stopped at " +
											c.toString() +
											", at " +
											SecondsAsTime.toString(scheduleBuilder.getCurrentTime())
							);
						}
				);
			}
			
			private void onStopHaltPosition(SimTrainBehaviour.StopBehaviourContext<HaltPositionPointOfInterest> ctx) {
				if (runStarvationGuard != null) {
					runStarvationGuard.cancel();
					runStarvationGuard = null;
				}
				ScheduleBuilder s = ctx.getScheduleBuilder();
				HaltPositionPointOfInterest c = ctx.getConstraint();
				// The journal's current entry picks the case. An arrival clears any stop guard
				// already pending, and a departure with a defined time arms one tied to the
				// timetable.
				MacroTrainActualPathEntry currentEntry = train.lookup(SimTrainJournal.class).getCurrentEntry();
				// A guard armed at an earlier stop reason is dropped on arrival, so the dwell is
				// measured from the departure time rather than from that stop.
				if (currentEntry.isArrival()) {
					if (stopStarvationGuard != null) {
						stopStarvationGuard.cancel();
						stopStarvationGuard = null;
					}
				}
				// With an estimated departure of 500, a timeout of 60 and a current time of 520,
				// the delay is 40 and the guard fires at 560. At time 600 the max clamps the delay
				// to 0. If the entry is not a departure, or its time is undefined, no guard is
				// armed.
				if (stopStarvationGuard == null) {
					// the guard fires once the timeout has elapsed past the estimated departure time
					if (currentEntry.isDeparture() && !currentEntry.isDepartureTimeUndefined()) {
						// The delay passed to after() is the estimated departure time plus the
						// timeout, minus the current time.
						stopStarvationGuard = s.after(Math.max(0, currentEntry.getEstimatedDepartureTime() + timeout - s.getCurrentTime())).call(
								scheduleBuilder -> {
									throw new TrainException(
											train,
											"Starvation due to timeout exceeded while stopped at " +
													c.toString() +
													", at " +
													SecondsAsTime.toString(scheduleBuilder.getCurrentTime())
									);
								}
						);
					}
				}
			}
			
			private void onAdvance(SimTrainBehaviour.AdvanceBehaviourContext c) {
				// Any movement clears the stop guard. The run guard is left pending, so its
				// deadline keeps running while the train moves.
				if (stopStarvationGuard != null) {
					stopStarvationGuard.cancel();
					stopStarvationGuard = null;
				}
			}
			
		}
		
	}
	
}
