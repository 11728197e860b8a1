/*
 * Simulates a train driver as a state machine that turns track events and signal indications into
 * driving inputs for the train dynamics. boardTrain registers callbacks on the train behaviour for
 * points of interest the train passes or stops at. These callbacks update named entries in
 * speedLimits, track which signal the driver watches through currentSignal,
 * lastKnownSignalIndication and missingSignalKnowledge, and swap currentState. The dynamics side
 * calls getDriverInputSequences, which delegates to the current state; each state builds candidate
 * DriverInputSequence arrays, driving options first and braking fallbacks last. Callbacks attached
 * to those sequences switch state when a goal speed is reached, or call onBraking, which reads the
 * unmet constraint to choose a braking target. boardTrain must run before any driving, because the
 * initial IdleState throws on every driving call.
 */
package com.cyrilia.trilogy.simulator.train.driver;

import com.cyrilia.trilogy.Features;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.micro.model.items.signals.CoastingSignal;
import com.cyrilia.trilogy.micro.model.items.signals.TrafficLight;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.simulation.MacroActualTrainsConnection;
import com.cyrilia.trilogy.simulation.state.SimulationTrainDriverStateDTO;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.events.TrainConflictEvent;
import com.cyrilia.trilogy.simulator.events.TrainNoticeEvent;
import com.cyrilia.trilogy.simulator.events.TrainSignalInfoEvent;
import com.cyrilia.trilogy.simulator.events.TrainWarningEvent;
import com.cyrilia.trilogy.simulator.incidents.DriverInitiatedBrakingPointOfInterest;
import com.cyrilia.trilogy.simulator.incidents.SpeedRestrictionIncidentBeginPointOfInterest;
import com.cyrilia.trilogy.simulator.incidents.SpeedRestrictionIncidentEndPointOfInterest;
import com.cyrilia.trilogy.simulator.interlocking.IncrementalReservationEvaluator;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimTrafficLight;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimTrafficLightAspectListener;
import com.cyrilia.trilogy.simulator.scheduler.ScheduleBuilder;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.SimTrainBehaviour;
import com.cyrilia.trilogy.simulator.train.SimTrainControls;
import com.cyrilia.trilogy.simulator.train.SimTrainPath;
import com.cyrilia.trilogy.simulator.train.SimTrainPerformances;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainsetFootprint;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainsetFootprintFactory;
import com.cyrilia.trilogy.simulator.train.dynamics.TrainDynamicsException;
import com.cyrilia.trilogy.simulator.train.events.SimTrainSpeedRestrictionEndEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainSpeedRestrictionStartEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainTrafficLightEvent;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainFootprint;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.PlatformStartPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RouteApproachZoneStartConstraint;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RouteAtpApproachZoneEndPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RouteAtpApproachZoneStartConstraint;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RouteEntrySignalConstraint;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RouteSignalPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RouteSlowSpeedZoneEndPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RouteSlowSpeedZoneStartConstraint;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RouteTargetSignalConstraint;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.SignalEntrySpeedAwareConstraint;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.SignalKnowledgeAwareConstraint;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.SignalSightPointPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.SignalSightZoneStartPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.SimSignalKnowledge;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.SimSignalKnowledgeIndicationListener;
import com.cyrilia.trilogy.simulator.train.footprint.poi.CoastingSignalPointOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.poi.Constraint;
import com.cyrilia.trilogy.simulator.train.footprint.poi.EndOfMovementAuthorityPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.HaltPositionPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.RunningBrakeTestSignalPointOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.poi.SpeedChangePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.SpeedRestrictionEndSignalPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.SpeedRestrictionStartSignalPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.SpeedRestrictionWarningSignalPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.StationReferencePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.TrafficLightApproachPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.TrafficLightClearedPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.TrafficLightPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.TrafficLightSpeedReleasePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.UnmetConstraints;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;
import static com.cyrilia.trilogy.simulator.train.driver.AccelerationDriverInput.accelerate;
import static com.cyrilia.trilogy.simulator.train.driver.BrakingDriverInput.brake;
import static com.cyrilia.trilogy.simulator.train.driver.BrakingDriverInput.brakeMax;
import static com.cyrilia.trilogy.simulator.train.driver.CoastingDriverInput.coast;
import static com.cyrilia.trilogy.simulator.train.driver.CruisingDriverInput.cruise;
import static java.lang.Math.abs;
import static java.lang.Math.min;

/**
 * Driver with basic manual driving.
 */
public class StandardSimTrainDriver implements SimTrainDriver {
  private final Logger logger = LoggerFactory.getLogger(StandardSimTrainDriver.class);
  /**
   * Shared formatter that turns speeds in m/s into display text for state descriptions and
   * notices; getDefault() is read once per driver.
   */
  private final MeasureUnitConversion measureUnitConversion = MeasureUnitConversion.getDefault();
  /**
   * Returned by toString and used in debug log lines to identify this driver.
   */
  private final String driverName;
  private final SimTrain train;
  private final SimTrainJournal journal;
  private final SimTrainControls controls;
  private final SimTrainBehaviour behaviour;
  private final SimTrainPerformances performances;
  private final SimTrainsetFootprintFactory trainsetFootprintFactory;
  /**
   * Starts as IdleState, whose input and speed-change methods throw, so boardTrain must replace it
   * before the dynamics engine or a speed-limit change reaches the driver. Normally replaced
   * through setCurrentState so each change posts an event.
   */
  private SimTrainDriverState currentState = new IdleState();
  /**
   * The signal knowledge the driver is currently watching. It is replaced on sighting a new
   * signal, on passing a route signal and on restart at a segment boundary. Stop handlers and
   * descriptions read it at the moment they run, not when they were set up.
   */
  private SimSignalKnowledge currentSignal;
  /**
   * The indication the driver last acted on. Its acceleration limit caps AcceleratingState, and
   * its braking-expected flag is compared in onBraking and the no-info predicate. It stays null
   * from a non-flying start until trainReadyToStart fills it in.
   */
  private SignalIndication lastKnownSignalIndication;
  /**
   * Set by onBraking and getNoInfoForSignalPredicate, and cleared when that same knowledge becomes
   * currentSignal on sighting or passing. While it is set, signalIndicationChanged ignores updates
   * from other signals that the train cannot yet see.
   */
  private SimSignalKnowledge missingSignalKnowledge; // This is not null if current knowledge is derived from an interlocking error
  /**
   * Named speed-limit store wrapped by a performances-aware decorator. Calling getSpeedLimit()
   * with no name gives the effective limit that every state drives to. Changes fire the listener
   * installed in boardTrain, which forwards them to the current state.
   */
  private final SpeedLimits speedLimits;
  /**
   * Kept as one field so the same listener object is attached to each new currentSignal. A method
   * reference written at each call site would create a new instance every time.
   */
  private final SimSignalKnowledgeIndicationListener signalIndicationListener = this::signalIndicationChanged;
  /**
   * Compared against a speed, not a time, in cruiseAfterAccelerate. Speeds below 5 cruise for 1.0;
   * higher speeds cruise for performances.getMinTimeAtConstantSpeed().
   */
  protected static final int MIN_TIME_AT_CONSTANT_SPEED_THRESHOLD = 5;

  /**
   * Creates a new instance of this class.
   *
   * @param train train.
   */
  public StandardSimTrainDriver(String driverName, SimTrain train, SimTrainControls controls, SimTrainJournal journal,
      SimTrainBehaviour behaviour, SimTrainPerformances performances,
      SimTrainsetFootprintFactory trainsetFootprintFactory) {
    this.driverName = driverName;
    this.train = train;
    this.journal = journal;
    this.controls = controls;
    this.behaviour = behaviour;
    this.performances = performances;
    this.trainsetFootprintFactory = trainsetFootprintFactory;
    // baseSpeedLimits is given both to the decorated speedLimits and to the two journal listeners,
    // so limits fed from the journal go into the same base object the driver reads through its
    // wrapper.
    StandardSpeedLimits baseSpeedLimits = new StandardSpeedLimits();
    // A mutable performances object gets the variant built for performances that can change;
    // otherwise the plain performances-aware wrapper is used.
    if (performances.isMutable()) {
      this.speedLimits = new MutablePerformancesAwareSpeedLimits(baseSpeedLimits, performances);
    } else {
      this.speedLimits = new PerformancesAwareSpeedLimits(baseSpeedLimits, performances);
    }
    // Journal listeners are added here in the constructor, before boardTrain, so planned and
    // maximum speed limits can reach baseSpeedLimits as soon as the journal reports them.
    journal.addListener(new PlannedSpeedLimitJournalListener(baseSpeedLimits));
    journal.addListener(new MaximumSpeedLimitJournalListener(baseSpeedLimits));
  }

  /**
   * Every state change made through this method posts a SimTrainDriverEvent stamped with the
   * train's current absolute time, when the train exposes a SimEventsSink. The direct assignment
   * inside DriverInitiatedBrakingState skips this event.
   */
  void setCurrentState(SimTrainDriverState state) {
    this.currentState = state;
    train.lookup(SimEventsSink.class, s -> s.post(new SimTrainDriverEvent(train.getCurrentState().getAbsoluteTime(), train, this)));
  }

  /**
   * Prepares the driver for the first run. It seeds the trackspeed limit, routes speed-limit
   * changes to the current state, picks a flying or standing start, and registers every pass and
   * stop callback. Last, it attaches the listener to the first signal. Callbacks registered here
   * read driver fields only when they fire, so later changes to currentSignal and currentState are
   * seen.
   */
  @Override
  public void boardTrain(ScheduleBuilder sb, OperationControlPoint startingOCP, SimSignalKnowledge firstSignal) {
    // The train's maximum speed becomes the base "trackspeed" limit. onSpeedChange and every
    // restart at a segment boundary set it again.
    this.speedLimits.addSpeedLimit("trackspeed", controls.getMaximumSpeed());
    // The lambda reads this.currentState each time it fires, so a limit change always reaches
    // whichever state is current, not the one active during boarding.
    this.speedLimits.addListener((self, oldSpeed, newSpeed) -> this.currentState.speedChanged(oldSpeed, newSpeed));
    // A flying start begins already moving. It has no station departure to wait for, so it goes
    // straight to AcceleratingState.
    if (this.journal.getCurrentEntry().isFlyingStart()) {
      setCurrentState(new AcceleratingState("Flying start")); // Start moving...
      // AcceleratingState reads lastKnownSignalIndication.getAccelerationLimit() on every call.
      // Without an indication here that read would throw NullPointerException; stop() gives the
      // most restrictive limit until a real signal is read.
      this.lastKnownSignalIndication = SignalIndication.stop();
    } else {
      // A standing start waits at the boarding station. The journal fires the callback once the
      // next departure time is known, and trainReadyToStart is scheduled no earlier than the
      // ready-to-start time it reports.
      setCurrentState(new StoppedAtStationState(startingOCP));
      this.journal.onNextDepartureTimeAvailable(sb.getCurrentTime(),
          (currentTime, nextDepartureTime, trainReadyToStartTime) ->
              sb.notBefore(trainReadyToStartTime).call(this::trainReadyToStart));
    }
    this.behaviour.onPass(StationReferencePointOfInterest.class, b -> b.registerCallback(this::onStationPass));
    this.behaviour.onStop(HaltPositionPointOfInterest.class, b -> b.registerCallback(this::onStationStop));
    this.behaviour.onStop(RouteTargetSignalConstraint.class, b -> b.registerCallback(this::onStopAtTargetSignal));
    this.behaviour.onStop(RouteEntrySignalConstraint.class, b -> b.registerCallback(this::onStopAtEntrySignal));
    // An end-of-movement-authority stop is ignored when the same stop also carries an
    // entry-signal, target-signal or halt-position constraint, because those have their own
    // handlers. Otherwise the driver enters StoppedAtSignalState and asks controls to start again,
    // but only if the step began with non-zero speed; a train already standing there is left
    // alone.
    this.behaviour.onStop(EndOfMovementAuthorityPointOfInterest.class, b -> b.registerCallback(c -> {
      if (c.hasAlso(RouteEntrySignalConstraint.class)) return;
      if (c.hasAlso(RouteTargetSignalConstraint.class)) return;
      if (c.hasAlso(HaltPositionPointOfInterest.class)) {
        return;
      }
      if (c.getCurrentStep().getInitialSpeed() > 0) {
        setCurrentState(new StoppedAtSignalState());
        controls.startTrain(c.getScheduleBuilder());
      }
    }));
    this.behaviour.onPass(RouteSignalPointOfInterest.class, b -> b.registerCallback(this::onSignalPass));
    // The platform limit is pushed rather than added, and onStationStop clears it. onBraking
    // pushes the same name when the platform start is the reason for braking.
    this.behaviour.onPass(PlatformStartPointOfInterest.class, b -> b.registerCallback(c -> {
      PlatformStartPointOfInterest poi = c.getPointOfInterest();
      double speed = poi.getSpeed();
      this.speedLimits.pushSpeedLimit("platform_start", poi.getSpeed());
    }));
    this.behaviour.onPass(SpeedChangePointOfInterest.class, b -> b.registerCallback(this::onSpeedChange));
    this.behaviour.onPass(SignalSightZoneStartPointOfInterest.class, b -> b.registerCallback(this::onSignalSight));
    this.behaviour.onPass(SignalSightPointPointOfInterest.class, b -> b.registerCallback(this::onSignalSightPoint));
    // The warning signal adds a temporary "speed_restriction_warning" limit before the restriction
    // itself begins. A notice reports the braking percentage, for example braking performance 0.7
    // shown as 70%.
    this.behaviour.onPass(SpeedRestrictionWarningSignalPointOfInterest.class, b -> b.registerCallback(c -> {
      SpeedRestrictionWarningSignalPointOfInterest poi = c.getPointOfInterest();
      this.speedLimits.addSpeedLimit("speed_restriction_warning", poi.getSpeed());
      this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train, c.getAbsoluteTime(),
          "Braking at %.0f%% for speed restriction at '%s'. New speed limit is %s",
          this.performances.getBraking() * 100, poi.getSignal().toString(), MeasureUnitConversion.toString(poi.getSpeed(), "m/s"))));
    }));
    this.behaviour.onPass(SpeedRestrictionStartSignalPointOfInterest.class, b -> b.registerCallback(c -> {
      SpeedRestrictionStartSignalPointOfInterest poi = c.getPointOfInterest();
      // At the start signal, the warning limit is swapped for a pushed "speed_restriction" entry,
      // so several restrictions can stack and be popped one by one at their end signals.
      this.speedLimits.removeSpeedLimit("speed_restriction_warning");
      this.speedLimits.pushSpeedLimit("speed_restriction", poi.getSpeed());
      this.train.lookup(SimEventsSink.class, s -> {
        s.post(new TrainNoticeEvent(this.train, c.getAbsoluteTime(),
            "Start of speed restriction at '%s'.", poi.getSignal().toString()));
        // The start event carries the value read back from speedLimits under "speed_restriction"
        // after the push, not the raw value from the point of interest.
        s.post(new SimTrainSpeedRestrictionStartEvent(train, c.getAbsoluteTime(), c.getAbsoluteDistance(), this.speedLimits.getSpeedLimit("speed_restriction"), poi.getSignal()));
      });
    }));
    this.behaviour.onPass(SpeedRestrictionEndSignalPointOfInterest.class, b -> b.registerCallback(c -> {
      SpeedRestrictionEndSignalPointOfInterest poi = c.getPointOfInterest();
      // An end signal marked cancel-all clears every stacked "speed_restriction" value; otherwise
      // it pops a single pushed value, so any restriction stacked earlier comes back into force.
      if (poi.isCancelAllSpeedRestrictions()) {
        this.speedLimits.clearSpeedLimit("speed_restriction");
      } else {
        this.speedLimits.popSpeedLimit("speed_restriction");
      }
      this.train.lookup(SimEventsSink.class, s -> {
        s.post(new TrainNoticeEvent(this.train, c.getAbsoluteTime(),
            "End of speed restriction at '%s'.", poi.getSignal().toString()));
        s.post(new SimTrainSpeedRestrictionEndEvent(train, c.getAbsoluteTime(), c.getAbsoluteDistance(), poi.getSignal()));
      });
    }));
    // Driver-initiated braking starts only if the train is faster than the target speed. The
    // release speed limit, when present, is added anyway. It is keyed by incident instance id, so
    // the matching incident end point removes exactly this entry.
    this.behaviour.onPass(DriverInitiatedBrakingPointOfInterest.class, b -> b.registerCallback(c -> {
      DriverInitiatedBrakingPointOfInterest poi = c.getPointOfInterest();
      if (c.getSpeed() > poi.getTargetSpeed()) {
        this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train, c.getAbsoluteTime(),
            "Driver initiated braking at %.0f%% for incident '%s'.", poi.getBrakingPerformance() * 100, poi.getIncidentTitle())));
        setCurrentState(new DriverInitiatedBrakingState(poi.getIncidentTitle(),
            poi.getBrakingPerformance(), poi.getTargetSpeed(), poi.getWaitTime(), poi.getRouteReleaseTime()));
      }
      if (poi.getReleaseSpeed() != null) {
        this.speedLimits.addSpeedLimit("speed_restriction_" + poi.getIncidentInstance().getId(), poi.getReleaseSpeed());
      }

    }));
    this.behaviour.onPass(SpeedRestrictionIncidentBeginPointOfInterest.class, b -> b.registerCallback(c -> {
      SpeedRestrictionIncidentBeginPointOfInterest poi = c.getPointOfInterest();
      this.speedLimits.addSpeedLimit("speed_restriction_" + poi.getIncidentInstance().getId(), poi.getSpeed());
      this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train, c.getAbsoluteTime(),
          "Begin of speed restriction for incident '%s'.", poi.getIncidentTitle())));
    }));
    this.behaviour.onPass(SpeedRestrictionIncidentEndPointOfInterest.class, b -> b.registerCallback(c -> {
      SpeedRestrictionIncidentEndPointOfInterest poi = c.getPointOfInterest();
      this.speedLimits.removeSpeedLimit("speed_restriction_" + poi.getIncidentInstance().getId());
      this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train, c.getAbsoluteTime(),
          "End of speed restriction for incident '%s'.", poi.getIncidentTitle())));
    }));
    // Approaching a traffic light caps speed at its proceed speed; passing the release point
    // removes the cap.
    this.behaviour.onPass(TrafficLightApproachPointOfInterest.class,
        b -> b.registerCallback(c -> this.speedLimits.addSpeedLimit("traffic_light", c.getPointOfInterest().getProceedSpeed())));
    this.behaviour.onPass(TrafficLightSpeedReleasePointOfInterest.class,
        b -> b.registerCallback(c -> this.speedLimits.removeSpeedLimit("traffic_light")));
    this.behaviour.onStop(TrafficLightPointOfInterest.class,
        b -> b.registerCallback(this::onStopAtTrafficLight));
    // Two callbacks run when a traffic light is passed: the first moves braking states back to
    // accelerating, and the second posts the crossed event at the pass time and distance.
    this.behaviour.onPass(TrafficLightPointOfInterest.class,
        b -> {
          b.registerCallback(this::onPassTrafficLight);
          b.registerCallback(c -> train.lookup(SimEventsSink.class,
              s -> s.post(SimTrainTrafficLightEvent.crossed(this.train, c.getAbsoluteTime(), c.getAbsoluteDistance(),
                  c.getPointOfInterest().getTrafficLight()))));
        });
    this.behaviour.onPass(TrafficLightClearedPointOfInterest.class,
        b -> b.registerCallback(c -> train.lookup(SimEventsSink.class,
            s -> s.post(SimTrainTrafficLightEvent.cleared(this.train, c.getAbsoluteTime(), c.getAbsoluteDistance(),
                c.getPointOfInterest().getTrafficLight())))));
    // ATP approach zone, plain approach zone and slow speed zone each add a named limit at their
    // start and remove it at their end. signalIndicationChanged and onSignalPass also remove
    // "approach_zone" early once the signal clears or is passed.
    this.behaviour.onPass(RouteAtpApproachZoneEndPointOfInterest.class, b -> b.registerCallback(c -> {
      RouteAtpApproachZoneEndPointOfInterest poi = c.getPointOfInterest();
      this.speedLimits.removeSpeedLimit("atp_approach_zone");
    }));
    this.behaviour.onPass(RouteAtpApproachZoneStartConstraint.class, b -> b.registerCallback(c -> {
      RouteAtpApproachZoneStartConstraint poi = c.getPointOfInterest();
      this.speedLimits.addSpeedLimit("atp_approach_zone", poi.getApproachSpeed());
    }));
    this.behaviour.onPass(RouteApproachZoneStartConstraint.class, b -> b.registerCallback(c -> {
      RouteApproachZoneStartConstraint poi = c.getPointOfInterest();
      this.speedLimits.addSpeedLimit("approach_zone", poi.getApproachSpeed());
    }));
    this.behaviour.onPass(RouteSlowSpeedZoneEndPointOfInterest.class, b -> b.registerCallback(c -> {
      RouteSlowSpeedZoneEndPointOfInterest poi = c.getPointOfInterest();
      this.speedLimits.removeSpeedLimit("slowspeedzone");
    }));
    this.behaviour.onPass(RouteSlowSpeedZoneStartConstraint.class, b -> b.registerCallback(c -> {
      RouteSlowSpeedZoneStartConstraint poi = c.getPointOfInterest();
      this.speedLimits.addSpeedLimit("slowspeedzone", poi.getSpeed());
    }));
    // Starts a running brake test only when the train is fast enough. Otherwise it posts a
    // deferral notice and installs an advance callback. That callback starts the test at the first
    // advance where speed reaches the minimum or the train has run the maximum test distance, then
    // cancels itself. Example: passed at 1000 with maximum distance 500, so the test starts by
    // 1500 at the latest.
    this.behaviour.onPass(RunningBrakeTestSignalPointOfInterestProvider.RunningBrakeTestSignalPointOfInterest.class, b -> b.registerCallback(c -> {
      RunningBrakeTestSignalPointOfInterestProvider.RunningBrakeTestSignalPointOfInterest poi = c.getPointOfInterest();
      final double minimumTestSpeed = poi.getMinimumSpeed();
      final double maximumTestDistance = poi.getMaximumDistance();
      final double currentSpeed = c.getCurrentStep().getFinalSpeed();
      final double currentTime = c.getCurrentStep().getAbsoluteFinalTime();
      if (currentSpeed < minimumTestSpeed) {
        // Absolute end of the deferral window, fixed at pass time so that later advances compare
        // against a fixed point.
        final double maximumAbsoluteDistance = c.getAbsoluteDistance() + maximumTestDistance;
        this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train, currentTime,
            "Running brake test deferred due to insufficient speed. Current speed: %s, required speed: %s",
            measureUnitConversion.displayText(currentSpeed, "m/s"),
            measureUnitConversion.displayText(minimumTestSpeed, "m/s"))));
        this.behaviour.onAdvance(adv -> adv.registerCallback((ctx, cancellable) -> {
          final double currentSpeed2 = ctx.getSpeed();
          final double currentAbsoluteDistance2 = ctx.getAbsoluteDistance();
          final double currentTime2 = ctx.getAbsoluteTime();
          if (currentAbsoluteDistance2 >= maximumAbsoluteDistance || currentSpeed2 >= minimumTestSpeed) {
            cancellable.cancel();
            // Final time and speed are derived from the moment the deferred test actually starts,
            // not from the pass point.
            final double finalTime2 = poi.getFinalTime(currentTime2);
            final double finalSpeed2 = poi.getFinalSpeed(currentSpeed2);
            setCurrentState(new RunningBrakeTestState(poi.getBrakingPerformance(), finalSpeed2, finalTime2));
            this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train, currentTime,
                "Running brake test started")));
          }
        }));
      } else {
        // Fast enough at the pass point: the test starts at once, with its end time and speed
        // derived from this step's final time and speed.
        final double finalTime = poi.getFinalTime(currentTime);
        final double finalSpeed = poi.getFinalSpeed(currentSpeed);
        setCurrentState(new RunningBrakeTestState(poi.getBrakingPerformance(), finalSpeed, finalTime));
        this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train, currentTime,
            "Running brake test started")));
      }
    }));
    // A coasting signal derives its target from the current trackspeed limit. It does nothing when
    // the train is already at or below that target, or when the driver is not cruising or
    // accelerating. Otherwise it adds a "coasting_signal" limit, which onStationStop clears, and
    // switches to CoastingState or SlowDownState depending on the signal's driver action. Any
    // other action only adds the limit.
    this.behaviour.onPass(CoastingSignalPointOfInterestProvider.CoastingSignalPointOfInterest.class, b -> b.registerCallback(c -> {
      CoastingSignalPointOfInterestProvider.CoastingSignalPointOfInterest poi = c.getPointOfInterest();
      final double currentTime = c.getCurrentStep().getAbsoluteFinalTime();
      final double currentSpeed = c.getSpeed();
      final double trackSpeed = this.speedLimits.getSpeedLimit("trackspeed");
      final double targetSpeed = poi.getTargetSpeed(trackSpeed);
      // Returning here also keeps CoastingState's constructor check valid, since that check
      // requires a target below the current speed.
      if (currentSpeed <= targetSpeed) return;
      if (this.currentState instanceof CruisingState || this.currentState instanceof AcceleratingState) {
        this.speedLimits.addSpeedLimit("coasting_signal", targetSpeed);
        if (poi.getDriverAction() == CoastingSignal.DriverAction.COAST) {
          this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train, currentTime,
              "Coast")));
          setCurrentState(new CoastingState(targetSpeed));
        } else if (poi.getDriverAction() == CoastingSignal.DriverAction.SLOW_DOWN) {
          this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train, currentTime,
              "Slow down")));
          setCurrentState(new SlowDownState(targetSpeed, poi.getBrakingPerformanceFactor()));
        }
      }
    }));

    // Set last, after all callbacks are registered. The shared listener is attached, and any
    // missing-knowledge marker left from before is cleared.
    this.currentSignal = firstSignal;
    this.currentSignal.addSignalIndicationListener(signalIndicationListener);
    this.missingSignalKnowledge = null;
  }

  /**
   * Returns the brake release time only when the train stands on a gradient. It builds a trainset
   * footprint from the train's current footprint and compares the absolute average gradient with
   * the threshold. Example: release time 5, threshold 0.01 and gradient -0.02 gives abs 0.02,
   * which is at or above the threshold, so the result is 5; gradient 0.005 gives 0.
   */
  private double getEffectiveBrakeReleaseTime() {
    final double brakeReleaseTime = performances.getBrakeReleaseTime();
    // A zero release time returns early and skips building the footprint.
    if (brakeReleaseTime == 0) return 0;
    final SimTrainFootprint footprint = this.train.lookup(SimTrainFootprint.class);
    final SimTrainsetFootprint trainsetFootprint = trainsetFootprintFactory.create(
        this.train.getCurrentTrainset(), footprint);
    final double averageGradient = abs(trainsetFootprint.getAverageGradient());
    if (averageGradient < performances.getBrakeReleaseTimeGradientThreshold()) {
      return 0;
    } else {
      return brakeReleaseTime;
    }
  }

  /**
   * Scheduled when the journal reports the train ready. It refreshes the indication if the current
   * signal is visible, tells controls and the journal that the train is ready, and schedules
   * startFromStation no earlier than the next departure time.
   */
  public void trainReadyToStart(ScheduleBuilder sb) {
    if (currentSignal.isVisibleBy(train)) {
      lastKnownSignalIndication = currentSignal.getInfoForTrain(train);
    } else if (lastKnownSignalIndication == null) {
      // No signal read yet: keep the acceleration limit most restrictive until one is sighted.
      lastKnownSignalIndication = SignalIndication.stop();
    }
    controls.signalTrainReadyToStart(sb.getCurrentTime());
    journal.readyToStart(this.journal.getCurrentEntry().getControlPoint(), sb.getCurrentTime());
    // intValue truncates the departure time, so 3600.7 schedules at 3600.
    sb.notBefore(journal.getNextDepartureTime().intValue()).call(this::startFromStation);
  }

  /**
   * Departs from a station. A non-zero brake release time is recorded as departure inaccuracy,
   * cast to int so 4.9 becomes 4. If a visible stop signal that is not kept closed for this train
   * shows stop at a station with interlocking, the start is deferred until the signal clears. In
   * every other case the train starts after the release time, or at once when that time is zero.
   */
  public void startFromStation(ScheduleBuilder sb) {
    final double effectiveBrakeReleaseTime = getEffectiveBrakeReleaseTime();
    if (effectiveBrakeReleaseTime > 0) {
      this.journal.getCurrentEntry().addPathEntryTime(TimeType.DEPARTURE_INACCURACY,
          "Brake release time", (int) effectiveBrakeReleaseTime);
    }
    this.journal.waitingForDeparture(this.journal.getCurrentEntry().getControlPoint(), sb.getCurrentTime());
    if (currentSignal.getSignal() instanceof SimStopSignal && currentSignal.isVisibleBy(train)) {
      SimStopSignal simStopSignal = (SimStopSignal) currentSignal.getSignal();
      if (!simStopSignal.keepClosed(train)) {
        // The train is waiting at a signal.
        // Before issuing the start command, the driver must know if the train has to stop at signal or not.
        lastKnownSignalIndication = currentSignal.getInfoForTrain(train);
        if (lastKnownSignalIndication.isStopAtSignal() && this.journal.getCurrentEntry().getStation().getStationType().hasInterlocking()) {
          // This one-shot listener waits for any non-stop indication. It schedules startTrain at
          // the change time plus the release time, then detaches so later aspect changes do not
          // schedule a second start.
          currentSignal.addSignalIndicationListener(new SimSignalKnowledgeIndicationListener() {
            @Override
            public void informationChanged(SignalIndication oldInfo, SignalIndication newInfo, SimSignal signal, SimRoute route, double time) {
              if (!newInfo.isStopAtSignal()) {
                if (effectiveBrakeReleaseTime > 0) {
                  train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train, sb.getCurrentTime(),
                      "Brake release time: %.0fs", effectiveBrakeReleaseTime)));
                }
                sb.at(time + effectiveBrakeReleaseTime).call(controls::startTrain);
                currentSignal.removeSignalIndicationListener(this);
              }
            }
          });
          // Returning here means the unconditional start below never runs while the train is
          // waiting on the signal.
          return;
        }
      }
    }
    if (effectiveBrakeReleaseTime > 0) {
      train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train, sb.getCurrentTime(),
          "Brake release time: %.0fs", effectiveBrakeReleaseTime)));
      // sb.after is relative to now; with a zero release time the train is started directly, with
      // no scheduler hop.
      sb.after(effectiveBrakeReleaseTime).call(controls::startTrain);
    } else {
      controls.startTrain(sb);
    }
  }

  /**
   * Handles entering a signal's sight zone. For a new signal it reports the change against the
   * last known indication and only then switches currentSignal and attaches the shared listener.
   * During that report, currentSignal therefore still refers to the previous signal. For the same
   * signal it reports only when the indication differs.
   */
  public void onSignalSight(SimTrainBehaviour.PassBehaviourContext<SignalSightZoneStartPointOfInterest> c) {
    SimSignalKnowledge newSignalKnowledge = c.getPointOfInterest().getSignalKnowledge();
    if (newSignalKnowledge != currentSignal) {
      logger.debug("{}: Driver {} can see signal {}", c.getAbsoluteTime(), driverName, newSignalKnowledge.getSignal());
      signalIndicationChanged(lastKnownSignalIndication, newSignalKnowledge.getInfoForTrain(train),
          c.getPointOfInterest().getSignal(), c.getPointOfInterest().getRoute(), c.getAbsoluteTime());
      currentSignal = newSignalKnowledge;
      currentSignal.addSignalIndicationListener(signalIndicationListener);
      // Sighting the signal that was missing ends the interlocking-error mode, so
      // signalIndicationChanged stops filtering updates from other signals.
      if (missingSignalKnowledge == currentSignal) {
        missingSignalKnowledge = null;
      }
    } else {
      SignalIndication oldInfo = lastKnownSignalIndication;
      SignalIndication newInfo = newSignalKnowledge.getInfoForTrain(train);
      if (!oldInfo.equals(newInfo)) {
        signalIndicationChanged(oldInfo, newInfo,
            newSignalKnowledge.getSignal(), c.getPointOfInterest().getRoute(), c.getAbsoluteTime());
      }
    }
  }

  /**
   * Like onSignalSight, but for the sight point: it reports the indication without switching
   * currentSignal, attaching a listener or clearing missingSignalKnowledge.
   */
  public void onSignalSightPoint(SimTrainBehaviour.PassBehaviourContext<SignalSightPointPointOfInterest> c) {
    SimSignalKnowledge newSignalKnowledge = c.getPointOfInterest().getSignalKnowledge();
    if (newSignalKnowledge != currentSignal) {
      logger.debug("{}: Driver {} can see signal {}", c.getAbsoluteTime(), driverName, newSignalKnowledge.getSignal());
      signalIndicationChanged(lastKnownSignalIndication, newSignalKnowledge.getInfoForTrain(train),
          c.getPointOfInterest().getSignal(), c.getPointOfInterest().getRoute(), c.getAbsoluteTime());
    } else {
      SignalIndication oldInfo = lastKnownSignalIndication;
      SignalIndication newInfo = newSignalKnowledge.getInfoForTrain(train);
      if (!oldInfo.equals(newInfo)) {
        signalIndicationChanged(oldInfo, newInfo,
            newSignalKnowledge.getSignal(), c.getPointOfInterest().getRoute(), c.getAbsoluteTime());
      }
    }
  }

  /**
   * Central reaction to a new indication. It always posts a signal-info event. While stopped, it
   * only records the indication and the limits it implies. Otherwise it resolves the previous
   * indication, applies target speed and signal limit, and checks three upgrade cases. These cases
   * run in sequence, so a state set by an earlier check is what later checks see.
   */
  public void signalIndicationChanged(SignalIndication oldInfo, SignalIndication newInfo, SimSignal signal, SimRoute route, double time) {
    // A null indication is rejected with IllegalArgumentException before any state changes.
    checkArgument(newInfo != null);
    train.lookup(SimEventsSink.class, s -> s.post(new TrainSignalInfoEvent(train, time,
        signal, newInfo, signal.getAspect(), route)));
    // In the three stopped states the departure logic lives in stop listeners, so no state change
    // is made here. "approach_zone" is removed so that the next acceleration is not capped by a
    // zone the signal has already cleared.
    if (currentState instanceof StoppedAtSignalState
        || currentState instanceof StoppedAtStationState
        || currentState instanceof StoppedAtTrafficLightState) {
      // While stopped, only the indication and the speed limits it implies are recorded
      this.lastKnownSignalIndication = newInfo;
      if (!newInfo.isStopAtSignal()) {
        newInfo.withTargetSpeedFromSignalSight((targetSpeed, brakingPerformance, coasting) ->
            speedLimits.setSpeedLimit("signal_target_speed", targetSpeed));
        newInfo.withSpeedLimitAtSignal(v -> speedLimits.setSpeedLimit("signal_speed_limit", v));
        speedLimits.removeSpeedLimit("approach_zone");
      }
      return;
    }
    // In interlocking-error mode, an update from the missing signal, or from any signal while the
    // missing one is visible, is handled as if the previous indication were stop, so the
    // acceleration-limit check below can trigger. Updates from other signals return early without
    // touching lastKnownSignalIndication.
    if (missingSignalKnowledge != null) {
      if (missingSignalKnowledge.getSignal() == signal || missingSignalKnowledge.isVisibleBy(train)) {
        // Set the current knowledge to be a stop at signal so that acceleration limit will apply when information is received
        oldInfo = SignalIndication.stop();
      } else {
        // Wait until the missing signal is known before handling this one
        return;
      }
    } else {
      oldInfo = lastKnownSignalIndication;
    }
    lastKnownSignalIndication = newInfo;
    // Driver-initiated braking and running brake tests hold their own targets, so a clearing
    // signal does not impose a target speed on them.
    if (!newInfo.isStopAtSignal() && !(currentState instanceof DriverInitiatedBrakingState) && !(currentState instanceof RunningBrakeTestState)) {
      newInfo.withTargetSpeedFromSignalSight(this::setTargetSpeed, time, signal);
      newInfo.withSpeedLimitAtSignal(v -> speedLimits.setSpeedLimit("signal_speed_limit", v));
    }
    // Case 1: the driver was braking for this signal and it no longer demands a stop. Example:
    // limit 30 and speed 20 leads to accelerating; limit 20 and speed 20 leads to cruising at 20;
    // limit 15 and speed 20 only turns a stop-braking BrakingState (speedLimit 0.0) into braking
    // down to 15.
    if (oldInfo.isBrakingExpected() && !newInfo.isStopAtSignal()) {
      // The signal's aspect has improved and we were braking because of it
      if (speedLimits.getSpeedLimit() > controls.getCurrentSpeed()) {
        if (currentState instanceof BrakingState
            || currentState instanceof SlowDownState
            || currentState instanceof CruisingState
            || currentState instanceof CoastingState) {
          setCurrentState(new AcceleratingState("Accelerating due to better signal aspect."));
        }
      } else if (speedLimits.getSpeedLimit() == controls.getCurrentSpeed()) {
        if (currentState instanceof BrakingState
            || currentState instanceof SlowDownState
            || currentState instanceof CoastingState) {
          setCurrentState(new CruisingState(controls.getCurrentSpeed()));
        }
      } else {
        if (currentState instanceof BrakingState
            && ((BrakingState) currentState).speedLimit == 0.0) {
          // This is the case when the driver change its mind, stopping braking in order to adapt to target speed
          setCurrentState(new BrakingState(speedLimits.getSpeedLimit(), "Speed limit: " + speedLimits.toString()));
        }
      }
    }
    // Case 2: the train is inside an approach zone and the signal clears, so the zone limit is
    // dropped. Braking, cruising and coasting states resume accelerating if the new effective
    // limit is above the current speed.
    if (speedLimits.isActive("approach_zone")) {
      if (!newInfo.isStopAtSignal()) {
        // The signal's aspect has improved and we were braking because of it
        speedLimits.removeSpeedLimit("approach_zone");
        if (speedLimits.getSpeedLimit() > controls.getCurrentSpeed()) {
          if (currentState instanceof BrakingState
              || currentState instanceof CruisingState
              || currentState instanceof CoastingState) {
            setCurrentState(new AcceleratingState("Accelerating due to better signal aspect in the approach zone."));
          }
        }
      }
    }
    // Case 3: the indication allows more acceleration than before, for example a stop indication
    // replaced by a proceed one, so braking, cruising and coasting states switch to accelerating.
    if (oldInfo.getAccelerationLimit() < newInfo.getAccelerationLimit()
        && !newInfo.isStopAtSignal()
        && (currentState instanceof BrakingState
        || currentState instanceof CruisingState
        || currentState instanceof CoastingState)) {
      // The signal's acceleration limit has improved
      setCurrentState(new AcceleratingState("Accelerating due to better signal aspect"));
    }
  }

  /**
   * Records the passage of the station reference axis in the journal and removes the train from
   * the simulation once the journal reports that the destination is reached.
   */
  public void onStationPass(SimTrainBehaviour.PassBehaviourContext<StationReferencePointOfInterest> c) {
    journal.passStationAxis(c.getPointOfInterest().getOperationControlPoint(), c.getAbsoluteTime());
    if (journal.isAtDestination()) {
      controls.killTrain(c.getScheduleBuilder());
    }
  }

  /**
   * Passing a route signal makes its knowledge current and clears the missing marker if it
   * matched. The last known indication's target speed and speed limit at the signal are then
   * applied, and the approach-zone limit is dropped.
   */
  public void onSignalPass(SimTrainBehaviour.PassBehaviourContext<RouteSignalPointOfInterest> c) {
    currentSignal = c.getPointOfInterest().getSignalKnowledge();
    if (missingSignalKnowledge == currentSignal) {
      missingSignalKnowledge = null;
    }
    lastKnownSignalIndication.withTargetSpeedFromSignal(this::setTargetSpeed, c.getAbsoluteTime(),
        c.getPointOfInterest().getSignal());
    lastKnownSignalIndication.withSpeedLimitAtSignal(v -> speedLimits.setSpeedLimit("signal_speed_limit", v));
    speedLimits.removeSpeedLimit("approach_zone");
  }

  /**
   * Chooses how to reach a signal-derived target speed, then stores that target as
   * "signal_target_speed". With the coasting flag and a train faster than the target, it coasts.
   * Otherwise it acts only when the target is below both the effective limit and the current
   * speed. Example: speed 30, target 15, limit 40 and no coasting: 15 is below 20, so it slows
   * down at performance × braking, e.g. 0.5 × 0.8 = 0.4.
   */
  private void setTargetSpeed(double targetSpeed, double performance, boolean coasting, double currentTime, SimSignal signal) {
    if (coasting && controls.getCurrentSpeed() > targetSpeed) {
      train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train, currentTime,
          "Coasting down to target speed %s from sight of signal %s",
          MeasureUnitConversion.toString(targetSpeed, "m/s"), signal)));
      setCurrentState(new CoastingState(targetSpeed));
    } else {
      double currentSpeedLimit = speedLimits.getSpeedLimit();
      // Both conditions also guarantee that CoastingState's check of target below current speed
      // holds in the branches below.
      if (currentSpeedLimit > targetSpeed
          && targetSpeed < controls.getCurrentSpeed()) {
        // The target speed is below both the current speed limit and the current speed
        if (!coasting && targetSpeed < controls.getCurrentSpeed() - 10) {
          train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train, currentTime,
              "Slow down at %.0f%% to target speed %s from sight of signal %s",
              performance * performances.getBraking() * 100, MeasureUnitConversion.toString(targetSpeed, "m/s"), signal)));
          setCurrentState(new SlowDownState(targetSpeed, performance * performances.getBraking()));
        } else {
          train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train, currentTime,
              "Coasting down to target speed %s from sight of signal %s",
              MeasureUnitConversion.toString(targetSpeed, "m/s"), signal)));
          setCurrentState(new CoastingState(targetSpeed));
        }
      }
    }
    // Set after the state change, so the speed-limit listener reports this change to the new state
    // rather than the old one.
    speedLimits.setSpeedLimit("signal_target_speed", targetSpeed);
  }

  /**
   * When the train also stopped at a halt position, only a debug line is written and the station
   * stop handler drives the departure; otherwise the stop is treated as a red signal stop.
   */
  public void onStopAtTargetSignal(SimTrainBehaviour.StopBehaviourContext<? extends SignalEntrySpeedAwareConstraint> c) {
    if (c.getAllStopReasons().hasUnmetConstraint(HaltPositionPointOfInterest.class)) {
      logger.debug("{}: Train {} stopped for both halt point {} and red signal {}", c.getCurrentTime(), driverName, c.getAllStopReasons().getUnmetConstraint(HaltPositionPointOfInterest.class).get(), c.getConstraint());
    } else {
      onStopAtRedSignal(c);
    }
  }

  /**
   * Besides the halt-position case, an entry-signal stop that also has an unmet target-signal
   * constraint is left to onStopAtTargetSignal, so one stop does not install two departure
   * listeners.
   */
  public void onStopAtEntrySignal(SimTrainBehaviour.StopBehaviourContext<RouteEntrySignalConstraint> c) {
    if (c.getAllStopReasons().hasUnmetConstraint(HaltPositionPointOfInterest.class)) {
      logger.debug("{}: Train {} stopped for both halt point {} and red signal {}", c.getCurrentTime(), driverName, c.getAllStopReasons().getUnmetConstraint(HaltPositionPointOfInterest.class).get(), c.getConstraint());
    } else if (c.getAllStopReasons().hasUnmetConstraint(RouteTargetSignalConstraint.class)) {
      // Currently handled by onStopAtTargetSignal
    } else {
      onStopAtRedSignal(c);
    }
  }

  /**
   * Handles a stop at a signal showing stop. A signal the train cannot see is a broken invariant
   * and throws IllegalStateException. If the signal already allows proceeding, the start is
   * scheduled at the stop time plus the brake release time. Otherwise the driver enters
   * StoppedAtSignalState and waits for a non-stop indication on currentSignal.
   */
  public void onStopAtRedSignal(SimTrainBehaviour.StopBehaviourContext<? extends SignalEntrySpeedAwareConstraint> c) {
    if (c.getAllStopReasons().hasUnmetConstraint(HaltPositionPointOfInterest.class)) {
      logger.debug("{}: Train {} stopped for both halt point {} and red signal {}", c.getCurrentTime(), driverName, c.getAllStopReasons().getUnmetConstraint(HaltPositionPointOfInterest.class).get(), c.getConstraint());
    } else {
      logger.debug("{}: Train {} stopped at red signal {}", c.getCurrentTime(), driverName, c.getConstraint().getSignalKnowledge());
      ScheduleBuilder sb = c.getScheduleBuilder();
      SimSignalKnowledge signalKnowledge = c.getConstraint().getSignalKnowledge();
      if (!signalKnowledge.isVisibleBy(train)) {
        throw new IllegalStateException("Train " + train + " is stopped at signal + " + signalKnowledge + " but can't see that signal!");
      }
      SignalIndication infoForTrain = signalKnowledge.getInfoForTrain(train);
      final double effectiveBrakeReleaseTime = getEffectiveBrakeReleaseTime();
      if (!infoForTrain.isStopAtSignal()) {
        // The signal already allows proceeding.
        if (effectiveBrakeReleaseTime > 0) {
          train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train, sb.getCurrentTime(),
              "Brake release time: %.0fs", effectiveBrakeReleaseTime)));
        }
        sb.at(c.getCurrentTime() + effectiveBrakeReleaseTime).call(controls::startTrain);
      } else {
        setCurrentState(new StoppedAtSignalState());
        currentSignal.addSignalIndicationListener(new SimSignalKnowledgeIndicationListener() {
          @Override
          public void informationChanged(SignalIndication oldInfo, SignalIndication newInfo, SimSignal signal, SimRoute route, double time) {
            // Every indication is recorded while waiting, including further stop ones, but only a
            // non-stop indication schedules the start and detaches the listener.
            lastKnownSignalIndication = newInfo;
            if (!newInfo.isStopAtSignal()) {
              if (effectiveBrakeReleaseTime > 0) {
                train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train, sb.getCurrentTime(),
                    "Brake release time: %.0fs", effectiveBrakeReleaseTime)));
              }
              sb.at(time + effectiveBrakeReleaseTime).call(controls::startTrain);
              currentSignal.removeSignalIndicationListener(this);
            }
          }
        });
      }
    }
  }

  /**
   * After passing a traffic light, a train still braking for it, in either braking state, goes
   * back to accelerating.
   */
  public void onPassTrafficLight(SimTrainBehaviour.PassBehaviourContext<TrafficLightPointOfInterest> c) {
    if (currentState instanceof BrakingForTrafficLightState
        || currentState instanceof BrakingState) {
      setCurrentState(new AcceleratingState("Accelerating after passing a traffic light"));
    }
  }

  /**
   * Handles a stop at a traffic light. On green it accelerates and starts after the brake release
   * time. Otherwise it posts stopped events, enters StoppedAtTrafficLightState and listens for the
   * next green aspect, which schedules the start and detaches the listener. A stop that also has
   * an unmet halt position only writes a debug line.
   */
  public void onStopAtTrafficLight(SimTrainBehaviour.StopBehaviourContext<TrafficLightPointOfInterest> c) {
    if (c.getAllStopReasons().hasUnmetConstraint(HaltPositionPointOfInterest.class)) {
      logger.debug("{}: Train {} stopped for both halt point {} and red traffic light {}", c.getCurrentTime(), driverName, c.getAllStopReasons().getUnmetConstraint(HaltPositionPointOfInterest.class).get(), c.getConstraint());
    } else {
      SimTrafficLight trafficLight = c.getConstraint().getTrafficLight();
      logger.debug("{}: Train {} stopped at red traffic light {}", c.getCurrentTime(), driverName, trafficLight);
      ScheduleBuilder sb = c.getScheduleBuilder();
      final double effectiveBrakeReleaseTime = getEffectiveBrakeReleaseTime();
      if (trafficLight.getAspect() == TrafficLight.TrafficLightAspect.GREEN) {
        // The traffic light already allows proceeding.
        setCurrentState(new AcceleratingState("Accelerating for green traffic light"));
        if (effectiveBrakeReleaseTime > 0) {
          train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train, sb.getCurrentTime(),
              "Brake release time: %.0fs", effectiveBrakeReleaseTime)));
        }
        sb.after(effectiveBrakeReleaseTime).call(controls::startTrain);
      } else {
        train.lookup(SimEventsSink.class, s -> s.post(SimTrainTrafficLightEvent.stopped(this.train, c.getCurrentTime(), c.getAbsoluteDistance(), trafficLight)));
        train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train, c.getCurrentTime(),
            "Stopped at traffic light %s.",
            trafficLight)));
        setCurrentState(new StoppedAtTrafficLightState(trafficLight));
        trafficLight.addListener(new SimTrafficLightAspectListener() {
          @Override
          public void aspectChanged(SimTrafficLight trafficLight, double time, TrafficLight.TrafficLightAspect oldASpect, TrafficLight.TrafficLightAspect newAspect) {
            if (newAspect == TrafficLight.TrafficLightAspect.GREEN) {
              // The starting event reuses the distance captured from the stop context, which is
              // where the train stopped.
              train.lookup(SimEventsSink.class, s -> s.post(SimTrainTrafficLightEvent.starting(train, time, c.getAbsoluteDistance(), trafficLight)));
              train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(StandardSimTrainDriver.this.train, time,
                  "Starting from traffic light %s.",
                  trafficLight)));
              if (effectiveBrakeReleaseTime > 0) {
                train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train, sb.getCurrentTime(),
                    "Brake release time: %.0fs", effectiveBrakeReleaseTime)));
              }
              sb.at(time + effectiveBrakeReleaseTime).call(controls::startTrain);
              trafficLight.removeListener(this);
            }
          }
        });
      }
    }
  }

  /**
   * Callback: the train is at station and it should be ready to depart.
   */
  public void onStationStop(SimTrainBehaviour.StopBehaviourContext<HaltPositionPointOfInterest> c) {
    ScheduleBuilder s = c.getScheduleBuilder();
    HaltPositionPointOfInterest poi = c.getConstraint();
    OperationControlPoint haltOCP = poi.getOperationControlPoint();
    this.journal.arriveAtStation(haltOCP, s.getCurrentTime());
    // "platform_start" and "coasting_signal" are cleared so they do not cap the departure from
    // this station.
    this.speedLimits.clearSpeedLimit("platform_start");
    this.speedLimits.clearSpeedLimit("coasting_signal");
    setCurrentState(new StoppedAtStationState(haltOCP));
    if (journal.isAtDestination()) {
      controls.killTrain(s);
    } else if (Features.RESTART_AT_DEPARTURE_TIME) {
      this.journal.onNextDepartureTimeAvailable(s.getCurrentTime(),
          (currentTime, nextDepartureTime, trainReadyToStartTime) ->
              s.notBefore(trainReadyToStartTime).call(scheduleBuilder -> {
                if (journal.isAtSegmentBoundary()) {
                  // controls.restart returns the first signal of the new segment.
                  // speedLimits.clear removes every entry, including "trackspeed", so it is
                  // re-added from the new maximum speed, as in boardTrain.
                  currentSignal = controls.restart(scheduleBuilder);
                  speedLimits.clear();
                  speedLimits.addSpeedLimit("trackspeed", controls.getMaximumSpeed());
                }
                trainReadyToStart(scheduleBuilder);
              }));
    } else if (journal.isAtSegmentBoundary()) {
      MacroActualTrainsConnection connection = this.journal.getCurrentEntry().getConnection();
      if (connection != null) {
        this.journal.onNextDepartureTimeAvailable(s.getCurrentTime(),
            (currentTime, nextDepartureTime, trainReadyToStartTime) ->
                s.notBefore(trainReadyToStartTime).call(scheduleBuilder -> {
                  currentSignal = controls.restart(scheduleBuilder);
                  speedLimits.clear();
                  speedLimits.addSpeedLimit("trackspeed", controls.getMaximumSpeed());
                  trainReadyToStart(scheduleBuilder);
                }));
      } else {
        // With no connection to wait for, the restart happens now, and only trainReadyToStart
        // waits for the reported ready time.
        currentSignal = controls.restart(s);
        speedLimits.clear();
        speedLimits.addSpeedLimit("trackspeed", controls.getMaximumSpeed());
        this.journal.onNextDepartureTimeAvailable(s.getCurrentTime(),
            (currentTime, nextDepartureTime, trainReadyToStartTime) ->
                s.notBefore(trainReadyToStartTime).call(this::trainReadyToStart));
      }
    } else {
      this.journal.onNextDepartureTimeAvailable(s.getCurrentTime(),
          (currentTime, nextDepartureTime, trainReadyToStartTime) ->
              s.notBefore(trainReadyToStartTime).call(this::trainReadyToStart));
    }
  }

  /**
   * At a speed change point, the early "trackspeed_approach" limit set by onBraking is dropped,
   * and "trackspeed" is re-read from controls.getMaximumSpeed().
   */
  public void onSpeedChange(SimTrainBehaviour.PassBehaviourContext<SpeedChangePointOfInterest> c) {
    this.speedLimits.removeSpeedLimit("trackspeed_approach");
    this.speedLimits.setSpeedLimit("trackspeed", controls.getMaximumSpeed());
  }

  /**
   * Driver for train dynamics requires to brake.
   */
  public void onBraking(SelectedDriverInputSequence seq, double currentTime, double brakingPerformance) {
    UnmetConstraints infeasibilityReason = seq.previousSequenceInfeasibilityReason();
    // With no infeasibility reason the stop cannot be explained, so the first dynamics error
    // message, or a generic message, is raised as a RuntimeException.
    if (infeasibilityReason == null) {
      List<TrainDynamicsException> errors = seq.getErrors();
      if (!errors.isEmpty()) {
        throw new RuntimeException(errors.get(0).getMessage());
      }
      throw new RuntimeException("Train unexpectedly stopped due to an unknown cause.");
    }
    // A handler is keyed by constraint class for each braking cause, running from platform start
    // through speed restriction incidents.
    infeasibilityReason
        .ifPresent(PlatformStartPointOfInterest.class, poi -> {
          this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train,
              currentTime, "Braking at %.0f%% for speed limit at platform start: %s.", brakingPerformance * 100,
              this.measureUnitConversion.displayText(poi.getSpeed(), "m/s"))));
          logger.debug("{}: Driver {}, braking for PlatformStartPointOfInterest", currentTime, driverName);
          // The platform speed is pushed again so the limit stays in force until onStationStop
          // clears it.
          this.speedLimits.pushSpeedLimit("platform_start", poi.getSpeed());
          setCurrentState(new BrakingState(brakingPerformance, poi.getSpeed(), poi.toString()));
        })
        .orElse(RouteApproachZoneStartConstraint.class, poi -> {
          SimSignalKnowledge signalKnowledge = poi.getSignalKnowledge();
          SimSignal signal = signalKnowledge.getSignal();
          // Normal braking needs both the new and the previous indication to expect braking,
          // meaning the driver was warned earlier. In any other case, including an unknown signal,
          // the driver has braked before knowing the aspect: it is flagged as an interlocking
          // error, and the signal becomes missingSignalKnowledge with an unexpectedStop
          // indication.
          if (signalKnowledge.isKnownBy(train)) {
            SignalIndication newSignalIndication = signalKnowledge.getInfoForTrain(train);
            if (newSignalIndication.isBrakingExpected() && lastKnownSignalIndication.isBrakingExpected()) {
              lastKnownSignalIndication = newSignalIndication;
              this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train,
                  currentTime, "Braking at %.0f%% for %s at signal %s.", brakingPerformance * 100, poi.toString(), signal)));
              logger.debug("{}: Driver {}, braking for {} of signal {}, already warned by signal {}.",
                  currentTime, driverName, poi.toString(), signal, currentSignal.getSignal());
            } else {
              this.train.lookup(SimEventsSink.class, s -> s.post(new TrainWarningEvent(this.train,
                  currentTime, "Braking at %.0f%% for %s at signal %s before knowing its aspect. Interlocking error!", brakingPerformance * 100, poi.toString(), signal)));
              logger.debug("{}: Driver {}, braking for {} at signal {} before knowing its aspect. Interlocking error!",
                  currentTime, driverName, poi.toString(), signal);
              missingSignalKnowledge = signalKnowledge;
              lastKnownSignalIndication = SignalIndication.unexpectedStop();
            }
          } else {
            this.train.lookup(SimEventsSink.class, s -> s.post(new TrainWarningEvent(this.train,
                currentTime, "Braking for %s at signal %s before knowing its aspect. Interlocking error!",
                poi.toString(), signal)));
            logger.debug("{}: Driver {}, braking for {} of signal {} before knowing its aspect. Interlocking error!",
                currentTime, driverName, poi.toString(), signal);
            missingSignalKnowledge = signalKnowledge;
            lastKnownSignalIndication = SignalIndication.unexpectedStop();
          }
          // Whether or not the aspect was known, the train brakes to the approach speed scaled by
          // the cruising factor.
          setCurrentState(new BrakingState(brakingPerformance, poi.getApproachSpeed() * performances.getCruising(), poi.toString()));
        })
        .orElse(RouteAtpApproachZoneStartConstraint.class, poi -> {
          // Same logic as the plain approach zone, applied to the ATP approach zone constraint.
          SimSignalKnowledge signalKnowledge = poi.getSignalKnowledge();
          SimSignal signal = signalKnowledge.getSignal();
          if (signalKnowledge.isKnownBy(train)) {
            SignalIndication newSignalIndication = signalKnowledge.getInfoForTrain(train);
            if (newSignalIndication.isBrakingExpected() && lastKnownSignalIndication.isBrakingExpected()) {
              lastKnownSignalIndication = newSignalIndication;
              this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train,
                  currentTime, "Braking at %.0f%% for %s at signal %s.", brakingPerformance * 100, poi.toString(), signal)));
              logger.debug("{}: Driver {}, braking for {} of signal {}, already warned by signal {}.",
                  currentTime, driverName, poi.toString(), signal, currentSignal.getSignal());
            } else {
              this.train.lookup(SimEventsSink.class, s -> s.post(new TrainWarningEvent(this.train,
                  currentTime, "Braking at %.0f%% for %s at signal %s before knowing its aspect. Interlocking error!", brakingPerformance * 100, poi.toString(), signal)));
              logger.debug("{}: Driver {}, braking for {} at signal {} before knowing its aspect. Interlocking error!",
                  currentTime, driverName, poi.toString(), signal);
              missingSignalKnowledge = signalKnowledge;
              lastKnownSignalIndication = SignalIndication.unexpectedStop();
            }
          } else {
            this.train.lookup(SimEventsSink.class, s -> s.post(new TrainWarningEvent(this.train,
                currentTime, "Braking for %s at signal %s before knowing its aspect. Interlocking error!",
                poi.toString(), signal)));
            logger.debug("{}: Driver {}, braking for {} of signal {} before knowing its aspect. Interlocking error!",
                currentTime, driverName, poi.toString(), signal);
            missingSignalKnowledge = signalKnowledge;
            lastKnownSignalIndication = SignalIndication.unexpectedStop();
          }
          setCurrentState(new BrakingState(brakingPerformance, poi.getApproachSpeed() * performances.getCruising(), poi.toString()));
        })
        .orElse(HaltPositionPointOfInterest.class, poi -> {
          this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train,
              currentTime, "Braking at %.0f%% for station stop at %s.",
              brakingPerformance * 100, poi.getOperationControlPoint().getOCPDescription())));
          logger.debug("{}: Driver {}, braking for station stop at: {}", currentTime, driverName,
              poi.getOperationControlPoint().getOCPDescription());
          // A station halt brakes to zero; onStationStop takes over once the train stands.
          setCurrentState(new BrakingState(brakingPerformance, 0, poi.toString()));
        })
        .orElse(SpeedChangePointOfInterest.class, poi -> {
          double newSpeed = poi.getNewSpeed();
          this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train,
              currentTime, "Braking at %.0f%% for speed limit change. New speed limit is %s",
              brakingPerformance * 100, MeasureUnitConversion.toString(newSpeed, "m/s"))));
          logger.debug("{}: Driver {}, braking for speed limit. Current state is: {}. Current speed is: {}. New speed limit will be: {}",
              currentTime, driverName, currentState.toString(), seq.feasibleStep().getFinalSpeed(), newSpeed);
          // Setting "trackspeed_approach" makes the lower speed apply before the change point is
          // reached; onSpeedChange removes it once the point is passed.
          this.speedLimits.setSpeedLimit("trackspeed_approach", newSpeed * performances.getCruising());
          setCurrentState(new BrakingState(brakingPerformance, newSpeed * performances.getCruising(), poi.toString()));
        })
        .orElse(RouteSlowSpeedZoneStartConstraint.class, poi -> {
          double newSpeed = poi.getSpeed();
          this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train,
              currentTime, "Braking at %.0f%% for slow speed zone of route %s. New speed limit is %s",
              brakingPerformance * 100, poi.getRoute(), MeasureUnitConversion.toString(newSpeed, "m/s"))));
          logger.debug("{}: Driver {}, braking for slow speed zone. New speed limit is: {}",
              currentTime, driverName, newSpeed);
          // A slow speed zone brakes to its speed scaled by the cruising factor; the zone limit
          // itself is added when the zone start is passed.
          setCurrentState(new BrakingState(brakingPerformance, newSpeed * performances.getCruising(), poi.toString()));
        })
        .orElse(SignalEntrySpeedAwareConstraint.class, poi -> {
          SimSignalKnowledge signalKnowledge = poi.getSignalKnowledge();
          SimSignal signal = signalKnowledge.getSignal();
          // A known signal with a warned aspect is braked to its mandatory entry speed. An unknown
          // or unwarned one is handled as an interlocking error and braked to a stop, since the
          // required speed cannot be trusted.
          if (signalKnowledge.isKnownBy(train)) {
            SignalIndication newSignalIndication = signalKnowledge.getInfoForTrain(train);
            if (newSignalIndication.isBrakingExpected() && lastKnownSignalIndication.isBrakingExpected()) {
              lastKnownSignalIndication = newSignalIndication;
              double entrySpeed = poi.getEntrySpeed(train);
              this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train,
                  currentTime, "Braking at %.0f%% for mandatory speed at signal %s. New speed limit is %s",
                  brakingPerformance * 100, signal, MeasureUnitConversion.toString(entrySpeed, "m/s"))));
              logger.debug("{}: Driver {}, braking for mandatory speed at signal {}, already warned by signal {}.",
                  currentTime, driverName, signal, currentSignal.getSignal());
              setCurrentState(new BrakingState(brakingPerformance, entrySpeed * performances.getCruising(), poi.toString()));
            } else {
              this.train.lookup(SimEventsSink.class, s -> s.post(new TrainWarningEvent(this.train,
                  currentTime, "Braking at %.0f%% for mandatory speed at signal %s before knowing its aspect. Interlocking error!", brakingPerformance * 100, signal)));
              logger.debug("{}: Driver {}, braking for mandatory speed at signal {} before knowing its aspect. Interlocking error!",
                  currentTime, driverName, signal);
              missingSignalKnowledge = signalKnowledge;
              lastKnownSignalIndication = SignalIndication.unexpectedStop();
              setCurrentState(new BrakingState(brakingPerformance, 0, String.format("Braking for mandatory speed at signal %s before knowing its aspect", signal)));
            }
          } else {
            this.train.lookup(SimEventsSink.class, s -> s.post(new TrainWarningEvent(this.train,
                currentTime, "Braking at %.0f%% for mandatory speed at signal %s before knowing its aspect. Interlocking error!", brakingPerformance * 100, signal)));
            logger.debug("{}: Driver {}, braking for mandatory speed at signal {} before knowing its aspect. Interlocking error!",
                currentTime, driverName, signal);
            missingSignalKnowledge = signalKnowledge;
            lastKnownSignalIndication = SignalIndication.unexpectedStop();
            setCurrentState(new BrakingState(brakingPerformance, 0, String.format("Braking for mandatory speed at signal %s before knowing its aspect", signal)));
          }
        }).orElse(TrafficLightApproachPointOfInterest.class, poi -> {
          // A traffic light approach hands control to BrakingForTrafficLightState, which decides
          // on proceed or stop once the proceed speed is reached.
          setCurrentState(new BrakingForTrafficLightState(poi.getTrafficLight()));
        }).orElse(TrafficLightPointOfInterest.class, poi -> {
          this.train.lookup(SimEventsSink.class, s -> s.post(new TrainConflictEvent(this.train,
              currentTime, "Braking at %.0f%% for traffic light %s", brakingPerformance * 100, poi.getTrafficLight())));
          setCurrentState(new BrakingState(brakingPerformance, 0, String.format("Braking for traffic light %s", poi.getTrafficLight())));
        }).orElse(EndOfMovementAuthorityPointOfInterest.class, poi -> {
          this.train.lookup(SimEventsSink.class, s -> s.post(new TrainWarningEvent(this.train,
              currentTime, "Braking at %.0f%% for end of allocated routes. Current signal is %s", brakingPerformance * 100, currentSignal)));
          logger.warn("{}: Driver {}, braking for end of allocated routes. Current signal is {}", currentTime, driverName, currentSignal);
          // Running out of allocated routes is handled as a stop indication, so any later
          // clearance triggers the acceleration-limit upgrade in signalIndicationChanged.
          lastKnownSignalIndication = SignalIndication.stop();
          setCurrentState(new BrakingState(brakingPerformance, 0, poi.toString()));
        }).orElse(SpeedRestrictionStartSignalPointOfInterest.class, poi -> {
          this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train,
              currentTime, "Braking at %.0f%% for speed restriction at '%s'. New speed limit is %s",
              brakingPerformance * 100, poi.getSignal().toString(), MeasureUnitConversion.toString(poi.getSpeed(), "m/s"))));
          logger.debug("{}: Driver {}, braking for speed restriction.", currentTime, driverName);
          setCurrentState(new BrakingState(brakingPerformance, poi.getSpeed() * performances.getCruising(), poi.toString()));
        }).orElse(SpeedRestrictionIncidentBeginPointOfInterest.class, poi -> {
          this.train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(this.train,
              currentTime, "Braking at %.0f%% for speed restriction incident '%s'. New speed limit is %s",
              brakingPerformance * 100, poi.getIncidentTitle(), MeasureUnitConversion.toString(poi.getSpeed(), "m/s"))));
          logger.debug("{}: Driver {}, braking for speed restriction.", currentTime, driverName);
          setCurrentState(new BrakingState(brakingPerformance, poi.getSpeed() * performances.getCruising(), poi.toString()));
        });
  }

  /**
   * Returns an array of input sequences that can be used to drive the train.
   *
   * @param currentTime current simulated time.
   * @return not null.
   */
  @Override
  public DriverInputSequence[] getDriverInputSequences(double currentTime) {
    return currentState.getDriverInputSequences(currentTime);
  }

  /**
   * @return not null.
   */
  @Override
  public String getState() {
    // State names come from the DTO status enum, so stopped-at-signal and stopped-at-traffic-light
    // report the same name.
    return this.currentState.getName();
  }

  /**
   * @return not null.
   */
  @Override
  public String getStateDescription() {
    return this.currentState.getDescription();
  }

  /**
   * Formats seconds as HH:mm:ss, wrapping past midnight: 90000 % 86400 = 3600, which gives
   * "01:00:00". Null gives "unknown".
   */
  private static String timeToString(Integer time) {
    if (time != null) {
      return LocalTime.ofSecondOfDay(time % 86400).format(TIME_FORMATTER);
    } else {
      return "unknown";
    }
  }

  /**
   * Static and final, so it is set up when the class loads, before timeToString can run, even
   * though it is declared after that method.
   */
  private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");


  /**
   * Train is idle and therefore the driver is too.
   */
  public class IdleState implements SimTrainDriverState {

    @Override
    public DriverInputSequence[] getDriverInputSequences(double currentTime) {
      // Throwing here makes any driving request before boardTrain fail loudly instead of returning
      // empty inputs.
      throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getName() {
      return SimulationTrainDriverStateDTO.DriverStatus.IDLE.name();
    }

    @Override
    public String getDescription() {
      return "";
    }

    @Override
    public void speedChanged(double oldSpeed, double newSpeed) {
      // Also throws, so a speed-limit change delivered before boardTrain sets a real state fails
      // here.
      throw new UnsupportedOperationException("Not supported yet.");
    }
  }

  /**
   * Driver is waiting for the departure time.
   */
  public class StoppedAtStationState implements SimTrainDriverState {
    /**
     * The station the train waits at; recorded as the departure point in the journal when the
     * train moves off.
     */
    private final OperationControlPoint operationControlPoint;

    public StoppedAtStationState(OperationControlPoint operationControlPoint) {
      this.operationControlPoint = operationControlPoint;
    }

    @Override
    public String getName() {
      return SimulationTrainDriverStateDTO.DriverStatus.STOPPED_AT_STATION.name();
    }

    @Override
    public String getDescription() {
      // Reads the journal's current entry each time it is called, so the description follows
      // journal updates while the train waits.
      MacroTrainActualPathEntry currentEntry = journal.getCurrentEntry();
      if (currentEntry.isDeparture()) {
        return String.format("Stopped at %s, expected departure %s",
            currentEntry.getControlPoint().getCode(), currentEntry.getExpectedDepartureTimeDescription());
      } else {
        return String.format("Stopped at %s, end of train",
            currentEntry.getControlPoint().getCode());
      }
    }

    @Override
    public void speedChanged(double oldSpeed, double newSpeed) {
    }

    /**
     * Offers two options: accelerate for one second toward the effective limit and then brake to a
     * halt, or hold the brakes for one second. Choosing the first runs departedFromStation. The
     * second carries a scheduler callback that inspects why moving was infeasible, and registers a
     * one-time advance check that records a departure if the train moves off after all.
     */
    @Override
    public DriverInputSequence[] getDriverInputSequences(double currentTime) {
      // Start from zero acceleration to the allowed speed. Then brake to halt
      DriverInput accelerateToMaxSpeed = accelerate(performances.getAcceleration())
          .upTo(speedLimits.getSpeedLimit());
      ConstrainedDriverInput accelerateToMaxSpeedOneSecond = ConstrainedDriverInput.time(1.0, accelerateToMaxSpeed);
      DriverInput brakeMax = brake(performances.getBraking()).toHalt();
      ConstrainedDriverInput brakeMaxOneSecond = ConstrainedDriverInput.time(1.0, brakeMax);
      ConstrainedDriverInput brakeMaxToHalt = ConstrainedDriverInput.speed(0.0, brakeMax);
      DriverInputSequence accelerateFromZero =
          new DriverInputSequence("accelerateFromZero", accelerateToMaxSpeedOneSecond, speed -> brakeMaxToHalt)
              .withCallback(c -> c.registerCallback(StoppedAtStationState.this::departedFromStation, currentTime));
      DriverInputSequence stayStill =
          new DriverInputSequence("stayStill", brakeMaxOneSecond)
              .withSchedulerCallback(c -> c.registerCallback((seq, scheduler) -> {
                // A stay-still choice with no infeasibility reason but with dynamics errors
                // rethrows the first error.
                if (seq.previousSequenceInfeasibilityReason() == null) {
                  if (!seq.getErrors().isEmpty()) {
                    throw seq.getErrors().get(0);
                  }
                }

                // Halt positions blocking the departure are visited nearest first. When the
                // journal says the next stop is at one of them, the departure from this station is
                // recorded.
                Stream<HaltPositionPointOfInterest> haltPositions = seq
                    .previousSequenceInfeasibilityReason()
                    .getUnmetConstraintSortedByDistance(HaltPositionPointOfInterest.class);
                haltPositions.forEach(haltPosition -> {
                  OperationControlPoint haltOcp = haltPosition.getOperationControlPoint();
                  if (journal.nextStopAt(haltOcp)) {
                    journal.departFromStation(this.operationControlPoint, currentTime);
                  }

                });
                // The one-time advance check records the departure only if the journal still shows
                // the train stopped at a station and its previous stop was this one.
                behaviour.onAdvance(t -> t.registerCallbackOnce(() -> {
                  if (journal.previousStopAt(this.operationControlPoint)
                      && journal.isStoppedAtStation()) {
                    // Train started to move after stopping at a station
                    journal.departFromStation(this.operationControlPoint, currentTime);
                  }
                }));
              }));
      return new DriverInputSequence[]{accelerateFromZero, stayStill};
    }

    /**
     * Records the departure in the journal before switching state, so the new AcceleratingState
     * starts from an up-to-date journal entry.
     */
    public void departedFromStation(SelectedDriverInputSequence seq, double currentTime) {
      journal.departFromStation(this.operationControlPoint, currentTime);
      setCurrentState(new AcceleratingState("Departed from station " + operationControlPoint.getMacroStation().getCode()));
    }
  }

  /**
   * Driver is waiting for the signal.
   */
  public class StoppedAtSignalState implements SimTrainDriverState {

    @Override
    public String getName() {
      return SimulationTrainDriverStateDTO.DriverStatus.STOPPED_AT_SIGNAL.name();
    }

    @Override
    public String getDescription() {
      // Reads currentSignal when called, so after a sighting or signal pass the description names
      // the newer signal.
      return "Stopped at signal " + currentSignal.getSignal().toString();
    }

    @Override
    public void speedChanged(double oldSpeed, double newSpeed) {
    }

    /**
     * Like the station version, except that the acceleration is followed by one second of braking
     * instead of braking to a halt. There is no scheduler callback, because a signal stop has no
     * journal departure to record.
     */
    @Override
    public DriverInputSequence[] getDriverInputSequences(double currentTime) {
      // Start from zero acceleration to the allowed speed. Then brake to halt
      DriverInput accelerateToMaxSpeed = accelerate(performances.getAcceleration())
          .upTo(speedLimits.getSpeedLimit());
      ConstrainedDriverInput accelerateToMaxSpeedOneSecond = ConstrainedDriverInput.time(1.0, accelerateToMaxSpeed);
      DriverInput brakeMax = brake(performances.getBraking()).toHalt();
      ConstrainedDriverInput brakeMaxOneSecond = ConstrainedDriverInput.time(1.0, brakeMax);
      DriverInputSequence accelerateFromZero =
          new DriverInputSequence("accelerateFromZero", accelerateToMaxSpeedOneSecond, speed -> brakeMaxOneSecond)
              .withCallback(c -> c.registerCallback(StoppedAtSignalState.this::departedFromSignal, currentTime));
      DriverInputSequence stayStill =
          new DriverInputSequence("stayStill", brakeMaxOneSecond);
      return new DriverInputSequence[]{accelerateFromZero, stayStill};
    }

    /**
     * Selecting the acceleration sequence is what moves the driver out of the stopped state.
     */
    public void departedFromSignal(SelectedDriverInputSequence seq, double currentTime) {
      setCurrentState(new AcceleratingState("Departed from signal " + currentSignal.getSignal().toString()));
    }
  }

  /**
   * Waiting at a traffic light. It reports the same status name as a signal stop, but its
   * description names the light, and it offers the same two inputs as StoppedAtSignalState.
   */
  public class StoppedAtTrafficLightState implements SimTrainDriverState {

    private final SimTrafficLight trafficLight;

    public StoppedAtTrafficLightState(SimTrafficLight trafficLight) {
      this.trafficLight = trafficLight;
    }

    @Override
    public String getName() {
      return SimulationTrainDriverStateDTO.DriverStatus.STOPPED_AT_SIGNAL.name();
    }

    @Override
    public String getDescription() {
      return "Stopped at traffic light " + trafficLight.toString();
    }

    @Override
    public void speedChanged(double oldSpeed, double newSpeed) {
    }

    @Override
    public DriverInputSequence[] getDriverInputSequences(double currentTime) {
      // Start from zero acceleration to the allowed speed. Then brake to halt
      DriverInput accelerateToMaxSpeed = accelerate(performances.getAcceleration())
          .upTo(speedLimits.getSpeedLimit());
      ConstrainedDriverInput accelerateToMaxSpeedOneSecond = ConstrainedDriverInput.time(1.0, accelerateToMaxSpeed);
      DriverInput brakeMax = brake(performances.getBraking()).toHalt();
      ConstrainedDriverInput brakeMaxOneSecond = ConstrainedDriverInput.time(1.0, brakeMax);
      DriverInputSequence accelerateFromZero =
          new DriverInputSequence("accelerateFromZero", accelerateToMaxSpeedOneSecond, speed -> brakeMaxOneSecond)
              .withCallback(c -> c.registerCallback(StoppedAtTrafficLightState.this::departedFromSignal, currentTime));
      DriverInputSequence stayStill =
          new DriverInputSequence("stayStill", brakeMaxOneSecond);
      return new DriverInputSequence[]{accelerateFromZero, stayStill};
    }

    public void departedFromSignal(SelectedDriverInputSequence seq, double currentTime) {
      setCurrentState(new AcceleratingState("Departed from traffic light " + trafficLight.toString()));
    }
  }

  /**
   * Driver is accelerating the train to the current speed limit.
   */
  public class AcceleratingState implements SimTrainDriverState {
    /**
     * Captured when the state is created, so a later change in performances does not alter the
     * braking used by this state's stop sequences.
     */
    private final double brakingPerformance;
    private final String description;

    public AcceleratingState(String description) {
      this.brakingPerformance = performances.getBraking();
      this.description = description;
    }

    @Override
    public String getName() {
      return SimulationTrainDriverStateDTO.DriverStatus.ACCELERATING.name();
    }

    @Override
    public String getDescription() {
      return description;
    }

    /**
     * Only a lowered limit that falls below the current speed matters here. Example: at speed 25,
     * a new limit of 12 is more than 10 below, so the driver slows down at 0.8 × braking; a new
     * limit of 20 leads to coasting down to 20.
     */
    @Override
    public void speedChanged(double oldSpeed, double newSpeed) {
      if (oldSpeed > newSpeed && newSpeed < controls.getCurrentSpeed()) {
        if (newSpeed < controls.getCurrentSpeed() - 10) {
          setCurrentState(new SlowDownState(newSpeed, 0.8 * performances.getBraking()));
        } else {
          setCurrentState(new CoastingState(newSpeed));
        }
      }
    }

    @Override
    public DriverInputSequence[] getDriverInputSequences(double currentTime) {
      double currentSpeed = StandardSimTrainDriver.this.controls.getCurrentSpeed();
      // From standstill: accelerate one second, cruise, then brake to a stop with full service
      // braking, or stay still.
      if (currentSpeed == 0) {
        // Start from zero acceleration to the allowed speed. Then cruise. Then brake to halt
        DriverInput accelerateToMaxSpeed = accelerate(performances.getAcceleration())
            .upTo(speedLimits.getSpeedLimit());
        ConstrainedDriverInput accelerateToMaxSpeedOneSecond = ConstrainedDriverInput.time(1.0, accelerateToMaxSpeed);
        ConstrainedDriverInput brakeMaxOneSecond = ConstrainedDriverInput.time(1.0, brake(performances.getBraking()).toHalt());
        DerivedDriverInput brakeMaxToStop = speed -> ConstrainedDriverInput.speed(0, brake(performances.getFullServiceBraking()).toHalt());
        DerivedDriverInput cruiseAfterAccelerate = speed -> ConstrainedDriverInput
            .time(speed < MIN_TIME_AT_CONSTANT_SPEED_THRESHOLD ? 1.0 : performances.getMinTimeAtConstantSpeed(), cruise(speed, performances.getAcceleration(), performances.getBraking()));
        DriverInputSequence accelerateFromZero =
            new DriverInputSequence("accelerateFromZero", accelerateToMaxSpeedOneSecond, cruiseAfterAccelerate, brakeMaxToStop);
        DriverInputSequence stayStill =
            new DriverInputSequence("stayStill", brakeMaxOneSecond);
        return new DriverInputSequence[]{accelerateFromZero, stayStill};
      }
      double speedLimit = speedLimits.getSpeedLimit();
      // Above the limit, the driver slows down at 0.8 × braking if the limit equals the train's
      // maximum speed or is more than 10 below the current speed; otherwise it coasts. The new
      // state is then asked for inputs straight away.
      if (currentSpeed > speedLimit) {
        if (speedLimit == controls.getMaximumSpeed()) {
          setCurrentState(new SlowDownState(speedLimit, 0.8 * performances.getBraking()));
        } else if (speedLimit < controls.getCurrentSpeed() - 10) {
          setCurrentState(new SlowDownState(speedLimit, 0.8 * performances.getBraking()));
        } else {
          setCurrentState(new CoastingState(speedLimit));
        }
        return currentState.getDriverInputSequences(currentTime);
      }
      // The signal's acceleration limit also caps acceleration. A train already faster than it
      // cruises at its current speed instead.
      double accelerationLimit = lastKnownSignalIndication.getAccelerationLimit();
      if (currentSpeed > accelerationLimit) {
        setCurrentState(new CruisingState(currentSpeed));
        return currentState.getDriverInputSequences(currentTime);
      }

      // The acceleration target is the lower of the two caps. Example: limit 30 and acceleration
      // limit 20 gives 20.
      double maxSpeed = min(speedLimit, accelerationLimit);
      DerivedDriverInput accelerateOneSecondToMaxSpeed = speed -> ConstrainedDriverInput
          .time(1.0, accelerate(performances.getAcceleration()).upTo(maxSpeed));
      DerivedDriverInput cruise = speed -> ConstrainedDriverInput
          .time(1.0, cruise(speed));
      DerivedDriverInput cruiseAfterAccelerate = speed -> ConstrainedDriverInput
          .time(speed < MIN_TIME_AT_CONSTANT_SPEED_THRESHOLD ? 1.0 : performances.getMinTimeAtConstantSpeed(), cruise(speed, performances.getAcceleration(), performances.getBraking()));
      DerivedDriverInput brakeToStop = speed -> ConstrainedDriverInput
          .speed(0.0, brake(brakingPerformance).toHalt());
      DerivedDriverInput fullServiceBrakeToStop = speed -> ConstrainedDriverInput
          .speed(0.0, brakeMax(performances.getFullServiceBraking()).toHalt());
      // Main option: accelerate one second toward maxSpeed, cruise, then brake. The callback moves
      // to CruisingState only when the final speed equals maxSpeed exactly.
      DriverInputSequence seq1 = new DriverInputSequence("accelerateMax", accelerateOneSecondToMaxSpeed, cruiseAfterAccelerate, brakeToStop)
          .withCallback(t -> t.registerCallback(stepDynamicsProfileSummary -> {
            // If got to maximum speed, we are in cruising state
            double finalSpeed = stepDynamicsProfileSummary.feasibleStep().getFinalSpeed();
            if (finalSpeed == maxSpeed) {
              logger.debug("{} Driver {}: max speed reached. Current speed is: {}.",
                  currentTime, driverName, finalSpeed);
              setCurrentState(new CruisingState(finalSpeed));
            }
          })).withFallback(SpeedChangePointOfInterest.class, speedChanges -> {
            double newMaxSpeed = speedChanges.mapToDouble(SpeedChangePointOfInterest::getNewSpeed).min().orElseThrow(IllegalStateException::new);
            if (newMaxSpeed > currentSpeed) {
              return new DriverInputSequence("accelerateMaxToNewLimit",
                  ConstrainedDriverInput.time(1.0, accelerate(performances.getAcceleration()).upTo(newMaxSpeed)),
                  cruiseAfterAccelerate,
                  brakeToStop)
                  .withCallback(t -> t.registerCallback(stepDynamicsProfileSummary -> {
                    // If got to maximum speed, we are in cruising state
                    double finalSpeed = stepDynamicsProfileSummary.feasibleStep().getFinalSpeed();
                    if (finalSpeed == newMaxSpeed) {
                      logger.debug("{} Driver {}: max speed reached. Current speed is: {}.",
                          currentTime, driverName, finalSpeed);
                      setCurrentState(new CruisingState(finalSpeed));
                    }
                  }));
            }
            return null;
          }).withFallback(getNoInfoForSignalPredicate(currentTime, train), () -> {
            return new DriverInputSequence("accelerateMaxThenFullServiceBrake", accelerateOneSecondToMaxSpeed,
                cruiseAfterAccelerate,
                fullServiceBrakeToStop);
          });
      // Maybe unreachable, but would prefer, if it could stop as soon as possible
      DriverInputSequence seq2 = new DriverInputSequence("cruise", cruise, brakeToStop);
      // The braking options report to onBraking through their callbacks; the full service option
      // also posts a warning first.
      DriverInputSequence seq3 = new DriverInputSequence("brakeToStop", brakeToStop)
          .withCallback(t -> t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, brakingPerformance));
      DriverInputSequence seq4 = new DriverInputSequence("fullServiceBrake", fullServiceBrakeToStop)
          .withCallback(t -> {
            t.registerCallback(StandardSimTrainDriver.this::onFullServiceBrake, currentTime, performances.getFullServiceBraking());
            t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, performances.getFullServiceBraking());
          });
      return new DriverInputSequence[]{seq1, seq2, seq3, seq4};
    }
  }

  /**
   * Posts the full-service braking warning, for example 0.9 shown as 90%. It is registered before
   * onBraking, which then sets the braking state.
   */
  private void onFullServiceBrake(SelectedDriverInputSequence seq, double currentTime, double brakingPerformance) {
    logger.debug("{}: Driver {}, full service braking at {}%.", currentTime, driverName, brakingPerformance * 100);
    train.lookup(SimEventsSink.class, s -> s.post(new TrainWarningEvent(this.train,
        currentTime, "Braking at %.0f%%", brakingPerformance * 100)));
  }

  /**
   * Builds a test that passes only when every unmet constraint is either an end of movement
   * authority or a signal constraint whose signal is unknown, or whose last indication does not
   * expect braking. allMatch on an empty stream is true. Evaluating the test has side effects: the
   * first matching signal is stored as missing and the indication becomes unexpectedStop, so later
   * constraints in the same stream see that indication.
   */
  private Predicate<UnmetConstraints> getNoInfoForSignalPredicate(double currentTime, SimTrain train) {
    // Matches when every unmet constraint comes from a signal the driver lacks information about,
    // or from the end of the movement authority
    return unmetConstraints -> unmetConstraints
        .getUnmetConstraintSortedByDistance(Constraint.class) // Take all limiting factors
        .allMatch(constraint -> {
          if (constraint instanceof SignalKnowledgeAwareConstraint) {
            SignalKnowledgeAwareConstraint signalKnowledgeAwareConstraint = (SignalKnowledgeAwareConstraint) constraint;
            SimSignalKnowledge signalKnowledge = signalKnowledgeAwareConstraint.getSignalKnowledge();
            if (!signalKnowledge.isKnownBy(train)
                || lastKnownSignalIndication != null && !lastKnownSignalIndication.isBrakingExpected()) {
              if (missingSignalKnowledge == null) {
                missingSignalKnowledge = signalKnowledge;
                lastKnownSignalIndication = SignalIndication.unexpectedStop();
                logger.debug("{}: Driver {}, braking performances too low approaching signal {}. Unable to satisfy \"{}\". Retrying with {}% braking performance.",
                    currentTime, driverName, missingSignalKnowledge, constraint, performances.getFullServiceBraking() * 100);
                train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train,
                    currentTime, "Braking performances too low approaching signal %s.\nUnable to satisfy \"%s\".\n  Retrying with %.0f%% braking performance.",
                    missingSignalKnowledge, constraint, performances.getFullServiceBraking() * 100)));
              }
              return true;
            }
          } else if (constraint instanceof EndOfMovementAuthorityPointOfInterest) {
            return true;
          }
          return false;
        });
  }

  /**
   * Train has reached its maximum speed and now is cruising.
   */
  public class CruisingState implements SimTrainDriverState {

    private final double targetSpeed;

    private final double previousBrakingPerf;

    public CruisingState(double targetSpeed) {
      // checkState throws IllegalStateException for a non-positive target, so callers must never
      // cruise a stopped train.
      checkState(targetSpeed > 0, "Cruising state for a stopped train: %s", driverName);
      this.targetSpeed = targetSpeed;
      // previousBrakingPerf remembers the braking performance in force when cruising began, so it
      // can still be offered if performances later drop.
      this.previousBrakingPerf = performances.getBraking();
    }

    public CruisingState(double targetSpeed, double previousBrakingPerf) {
      checkState(targetSpeed > 0, "Cruising state for a stopped train: %s", driverName);
      this.targetSpeed = targetSpeed;
      this.previousBrakingPerf = previousBrakingPerf;
    }

    @Override
    public String getName() {
      return SimulationTrainDriverStateDTO.DriverStatus.CRUISING.name();
    }

    @Override
    public String getDescription() {
      return String.format("Cruising at %s", measureUnitConversion.displayText(targetSpeed, "m/s"));
    }

    /**
     * A raised limit above the current speed leads to accelerating. A lowered limit below the
     * current speed leads to slowing down or coasting, using the same 10 threshold as
     * AcceleratingState. A lowered limit still above the current speed and below the acceleration
     * limit restarts cruising while keeping the earlier braking performance.
     */
    @Override
    public void speedChanged(double oldSpeed, double newSpeed) {
      if (newSpeed > oldSpeed && newSpeed > controls.getCurrentSpeed()) {
        setCurrentState(
            new AcceleratingState(String.format("Speed changed from %s to %s",
                measureUnitConversion.displayText(oldSpeed, "m/s"),
                measureUnitConversion.displayText(newSpeed, "m/s"))));
      } else if (oldSpeed > newSpeed && newSpeed < controls.getCurrentSpeed()) {
        if (newSpeed < controls.getCurrentSpeed() - 10) {
          setCurrentState(new SlowDownState(newSpeed, 0.8 * performances.getBraking()));
        } else {
          setCurrentState(new CoastingState(newSpeed));
        }
      } else {
        if (oldSpeed > newSpeed
            && newSpeed > controls.getCurrentSpeed()
            && newSpeed < lastKnownSignalIndication.getAccelerationLimit()) {
          setCurrentState(new CruisingState(newSpeed, previousBrakingPerf));
        }
      }
    }

    @Override
    public DriverInputSequence[] getDriverInputSequences(double currentTime) {
      // Read once when the sequences are built, so every option in this call uses the same braking
      // value.
      final double currentBrakingPerf = performances.getBraking();
      DerivedDriverInput cruiseOneSecond = speed -> ConstrainedDriverInput
          .time(1.0, cruise(targetSpeed, performances.getAcceleration(), performances.getBraking()));
      // The previous braking performances may not be available anymore
      DerivedDriverInput brakeCurrentPerfToStop = speed -> ConstrainedDriverInput
          .speed(0.0, brake(currentBrakingPerf).toHalt());
      // Prev performances if different from the current
      DerivedDriverInput brakePrevPerfToStop = speed -> ConstrainedDriverInput
          .speed(0.0, brake(previousBrakingPerf).toHalt());
      DerivedDriverInput fullServiceBrakeToStop = speed -> ConstrainedDriverInput
          .speed(0.0, brakeMax(performances.getFullServiceBraking()).toHalt());
      // If cruising is blocked only by signals the driver lacks information about, the fallback
      // keeps cruising and plans full service braking in place of normal braking.
      DriverInputSequence seq1 = new DriverInputSequence("cruise", cruiseOneSecond, brakeCurrentPerfToStop)
          .withFallback(getNoInfoForSignalPredicate(currentTime, train), () -> {
            return new DriverInputSequence("cruiseThenFullSerivceBrake", cruiseOneSecond,
                fullServiceBrakeToStop);
          });
      DriverInputSequence seq2 = new DriverInputSequence("brakeCurrentPerfToStop", brakeCurrentPerfToStop)
          .withCallback(t -> t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, currentBrakingPerf));
      DriverInputSequence seq3 = new DriverInputSequence("brakePrevPerfToStop", brakePrevPerfToStop)
          .withCallback(t -> t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, previousBrakingPerf));
      DriverInputSequence seq4 = new DriverInputSequence("fullServiceBrakeToStop", fullServiceBrakeToStop)
          .withCallback(t -> {
            t.registerCallback(StandardSimTrainDriver.this::onFullServiceBrake, currentTime, performances.getFullServiceBraking());
            t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, performances.getFullServiceBraking());
          });
      // The stronger earlier braking option is offered only when the current braking performance
      // is weaker than it. Example: previous 0.8 and current 0.6 gives four options; equal values
      // give three.
      if (currentBrakingPerf < previousBrakingPerf) {
        return new DriverInputSequence[]{seq1, seq2, seq3, seq4};
      } else {
        return new DriverInputSequence[]{seq1, seq2, seq4};
      }
    }
  }

  /**
   * Train is driver initiated braking and now is slowing down to the current target speed.
   */
  public class DriverInitiatedBrakingState implements SimTrainDriverState {

    private final String reason;
    private final double driverInitiatedBrakingPerformance;
    private final double brakingPerformance;
    private final double finalSpeed;
    private final double waitTime;
    private final Integer routesReleaseTime;

    public DriverInitiatedBrakingState(String reason, double driverInitiatedBrakingPerformance, double finalSpeed, double waitTime, Integer routesReleaseTime) {
      // Arguments are checked up front: the final speed must be zero or more, the braking
      // performance and wait time must be valid, and the route release time must come before the
      // wait time ends.
      checkArgument(finalSpeed >= 0, "finalSpeed must be zero positive");
      checkArgument(driverInitiatedBrakingPerformance > 0, "brakingPerformance must be positive");
      checkArgument(waitTime >= 0, "waitTime must be zero or positive");
      checkArgument(routesReleaseTime == null || routesReleaseTime < waitTime, "routesReleaseTime must be less than waitTime");
      this.reason = reason;
      this.driverInitiatedBrakingPerformance = driverInitiatedBrakingPerformance;
      // Normal braking, kept separate from the incident braking, is what the stop fallback uses.
      this.brakingPerformance = performances.getBraking();
      this.finalSpeed = finalSpeed;
      this.waitTime = waitTime;
      this.routesReleaseTime = routesReleaseTime;
    }

    @Override
    public String getName() {
      return SimulationTrainDriverStateDTO.DriverStatus.DRIVER_INITIATED_BRAKING.name();
    }

    @Override
    public String getDescription() {
      return String.format("Driver-initiated braking");
    }

    @Override
    public void speedChanged(double oldSpeed, double newSpeed) {
    }

    @Override
    public DriverInputSequence[] getDriverInputSequences(double currentTime) {
      DerivedDriverInput brakeToTargetSpeed = speed -> ConstrainedDriverInput
          .speed(finalSpeed, brake(driverInitiatedBrakingPerformance).downTo(finalSpeed));
      DerivedDriverInput brakeToStop = speed -> ConstrainedDriverInput
          .speed(0.0, brake(brakingPerformance).toHalt());

      // Brakes to the final speed at the incident performance. Once reached, there are three
      // outcomes: with no wait it accelerates; with a non-zero final speed it cruises and
      // re-accelerates after the wait; at a stop it holds the train, optionally releases and
      // re-reserves routes, and restarts after the wait.
      DriverInputSequence seq1 = new DriverInputSequence("driverInitiatedBraking", brakeToTargetSpeed, brakeToStop)
          .withSchedulerCallback(t -> t.registerCallback((seq, scheduler) -> {
            double speed = seq.feasibleStep().getFinalSpeed();
            double time = seq.feasibleStep().getAbsoluteFinalTime();
            if (speed <= finalSpeed) {
              if (waitTime == 0) {
                train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train,
                    time, "'%s': Target speed reached.", reason)));
                setCurrentState(new AcceleratingState("Accelerating after a driver-initiated braking"));
              } else if (finalSpeed > 0) {
                train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train,
                    time, "'%s': Target speed reached. Reaccelerating in %s.", reason, SecondsAsTime.toString(waitTime))));
                // The delayed acceleration runs only if this same CruisingState object is still
                // current. Any state change during the wait, such as a signal or limit reaction,
                // cancels it.
                CruisingState cruisingState = new CruisingState(finalSpeed);
                scheduler.at(time + waitTime).call(sb -> {
                  if (currentState == cruisingState) {
                    train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train,
                        sb.getCurrentTime(), "'%s': Accelerating.", reason)));
                    setCurrentState(new AcceleratingState("Accelerating after a driver-initiated braking."));
                  }
                });
                // The state is assigned directly instead of through setCurrentState, so no driver
                // event is posted for this change.
                StandardSimTrainDriver.this.currentState = cruisingState;
              } else {
                train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train,
                    time, "'%s': Target speed reached. Restarting in %s..", reason, SecondsAsTime.toString(waitTime))));
                // The wait is recorded as an estimated arrival delay, cast to int so 120.9 becomes
                // 120.
                journal.getCurrentEntry().addPathEntryTime(TimeType.ESTIMATED_ARRIVAL_DELAY, reason, (int) waitTime);
                if (routesReleaseTime != null) {
                  // Example: stop at time 1000, wait 120 and release 60: routes are released at
                  // 1060, re-reserved at 1115, and the train starts at 1120.
                  scheduler.at(time + routesReleaseTime).call(sb -> {
                    train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train,
                        sb.getCurrentTime(), "'%s': Releasing reserved routes.", reason)));
                    SimStopSignal targetSignal = train.lookup(SimTrainPath.class).releaseReservedRoutes(sb.getCurrentTime());
                    if (targetSignal != null) {
                      // Re-reservation is scheduled 5 before the restart, starting from the target
                      // signal returned by the release and counting its lookahead routes.
                      scheduler.at(time + waitTime - 5).call(sb2 -> targetSignal.getInterlocking().reserveRoute(
                          sb2.getCurrentTime(),
                          train,
                          targetSignal,
                          null,
                          IncrementalReservationEvaluator.count(targetSignal.getLookaheadRoutes()))
                      );
                    }
                  });
                }
                controls.stopTrain(scheduler);
                scheduler.at(time + waitTime).call(sb -> {
                  train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train,
                      sb.getCurrentTime(), "'%s': Starting train.", reason)));
                  controls.startTrain(sb);
                  setCurrentState(new AcceleratingState("Accelerating after a driver-initiated braking."));
                });
              }
            }
          }));
      DriverInputSequence seq2 = new DriverInputSequence("brakeToStop", brakeToStop)
          .withCallback(t -> t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, driverInitiatedBrakingPerformance));
      DriverInputSequence seq3 = new DriverInputSequence("fullServiceBrakeToStop",
          ConstrainedDriverInput.speed(0.0, brakeMax(performances.getFullServiceBraking()).toHalt()))
          .withCallback(t -> {
            t.registerCallback(StandardSimTrainDriver.this::onFullServiceBrake, currentTime, performances.getFullServiceBraking());
            t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, performances.getFullServiceBraking());
          });
      return new DriverInputSequence[]{seq1, seq2, seq3};
    }
  }

  /**
   * Driver is performing a running brake test.
   */
  public class RunningBrakeTestState implements SimTrainDriverState {
    private final double brakingPerformance;
    private final double finalSpeed;
    private final double finalTime;

    public RunningBrakeTestState(double brakingPerformance, double finalSpeed, double finalTime) {
      // A zero final speed is rejected, so a brake test always ends while the train is still
      // moving.
      checkArgument(finalSpeed > 0, "finalSpeed must be positive");
      checkArgument(brakingPerformance > 0, "brakingPerformance must be positive");
      this.brakingPerformance = brakingPerformance;
      this.finalSpeed = finalSpeed;
      this.finalTime = finalTime;
    }

    @Override
    public String getName() {
      return SimulationTrainDriverStateDTO.DriverStatus.RUNNING_BRAKE_TEST.name();
    }

    @Override
    public String getDescription() {
      return String.format("Running brake test");
    }

    @Override
    public void speedChanged(double oldSpeed, double newSpeed) {
    }

    @Override
    public DriverInputSequence[] getDriverInputSequences(double currentTime) {
      DerivedDriverInput brakeToTargetSpeed = speed -> ConstrainedDriverInput
          .speed(finalSpeed, brake(brakingPerformance).downTo(finalSpeed));
      DerivedDriverInput brakeToStop = speed -> ConstrainedDriverInput
          .speed(0.0, brake(brakingPerformance).toHalt());

      // Brakes toward the test's final speed. The test ends when that speed is reached or its end
      // time has passed, and the driver then accelerates. The completion notice is posted once on
      // the next advance, stamped with the time these sequences were built.
      DriverInputSequence seq1 = new DriverInputSequence("runningBrakeTest", brakeToTargetSpeed, brakeToStop)
          .withCallback(t -> t.registerCallback(stepDynamicsProfileSummary -> {
            double speed = stepDynamicsProfileSummary.feasibleStep().getFinalSpeed();
            double time = stepDynamicsProfileSummary.feasibleStep().getAbsoluteFinalTime();
            if (speed <= finalSpeed || time >= finalTime) {
              setCurrentState(new AcceleratingState("Accelerating after a running brake test"));
              behaviour.onAdvance(c -> c.registerCallbackOnce(() -> {
                train.lookup(SimEventsSink.class, s -> s.post(new TrainNoticeEvent(train,
                    currentTime, "Running brake test completed")));
              }));
            }
          }));
      DriverInputSequence seq2 = new DriverInputSequence("brakeToStop", brakeToStop)
          .withCallback(t -> t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, brakingPerformance));
      DriverInputSequence seq3 = new DriverInputSequence("fullServiceBrakeToStop",
          ConstrainedDriverInput.speed(0.0, brakeMax(performances.getFullServiceBraking()).toHalt()))
          .withCallback(t -> {
            t.registerCallback(StandardSimTrainDriver.this::onFullServiceBrake, currentTime, performances.getFullServiceBraking());
            t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, performances.getFullServiceBraking());
          });
      return new DriverInputSequence[]{seq1, seq2, seq3};
    }
  }

  /**
   * Now it is braking the train to the current speed limit.
   */
  public class BrakingState implements SimTrainDriverState {

    private final double brakingPerformance;
    private final double speedLimit;
    private final String reason;

    /**
     * This two-argument form takes the speed limit first and uses the current braking performance.
     * BrakingState(0, reason) therefore means braking to a stop.
     */
    public BrakingState(double speedLimit, String reason) {
      this.speedLimit = speedLimit;
      this.brakingPerformance = performances.getBraking();
      this.reason = reason;
    }

    public BrakingState(double brakingPerformance, double speedLimit, String reason) {
      this.speedLimit = speedLimit;
      this.brakingPerformance = brakingPerformance;
      this.reason = reason;
    }

    @Override
    public String getName() {
      return SimulationTrainDriverStateDTO.DriverStatus.BRAKING.name();
    }

    @Override
    public String getDescription() {
      return String.format("Braking to %s due to %s",
          measureUnitConversion.displayText(speedLimit, "m/s"), reason);
    }

    @Override
    public void speedChanged(double oldSpeed, double newSpeed) {
    }

    @Override
    public DriverInputSequence[] getDriverInputSequences(double currentTime) {
      double currentSpeed = controls.getCurrentSpeed();
      // A standing train still gets an acceleration option toward the effective limit, followed by
      // one second of braking, plus a stand-still option.
      if (currentSpeed == 0) {
        // Accelerate to current speed limit and then break to zero
        ConstrainedDriverInput acceletateOneSecond = ConstrainedDriverInput.time(1.0,
            accelerate(performances.getAcceleration()).upTo(speedLimits.getSpeedLimit()));
        ConstrainedDriverInput brakeToStop = ConstrainedDriverInput.time(1.0, brake(performances.getBraking()).toHalt());
        DriverInputSequence seq1 = new DriverInputSequence("accelerateFromZero", acceletateOneSecond, speed -> brakeToStop);
        DriverInputSequence seq2 = new DriverInputSequence("standStill", brakeToStop);
        return new DriverInputSequence[]{seq1, seq2};
      }
      // Already at or below this state's limit: cruise for 1.0 by time and switch to CruisingState
      // at the reached speed, or brake to a stop at normal or maximum effort.
      if (currentSpeed <= speedLimit) {
        // Cruise and then brake to stop
        ConstrainedDriverInput cruiseOneMeter = ConstrainedDriverInput
            .time(1.0, cruise(currentSpeed, performances.getAcceleration(), performances.getBraking()));
        DerivedDriverInput brakeToStop = speed -> ConstrainedDriverInput
            .speed(0.0, brake(brakingPerformance).toHalt());
        DerivedDriverInput brakeMaxToStop = speed -> ConstrainedDriverInput
            .speed(0.0, brakeMax(brakingPerformance).toHalt());
        DriverInputSequence seq1 = new DriverInputSequence("cruise", cruiseOneMeter, brakeToStop)
            .withCallback(t -> t.registerCallback(s -> {
              double finalSpeed = s.feasibleStep().getFinalSpeed();
              setCurrentState(new CruisingState(finalSpeed));
            }));
        DriverInputSequence seq2 = new DriverInputSequence("brakeToStop " + brakingPerformance + "%", brakeToStop)
            .withCallback(t -> t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, brakingPerformance));
        DriverInputSequence seq3 = new DriverInputSequence("brakeMaxToStop " + brakingPerformance + "%", brakeMaxToStop)
            .withCallback(t -> t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, brakingPerformance));
        return new DriverInputSequence[]{seq1, seq2, seq3};
      }
      // A target of zero offers cruising, then half-strength braking for one second, then
      // full-strength braking and maximum braking, each ending in a stop.
      if (speedLimit == 0) {
        // The speed limit is to zero
        ConstrainedDriverInput cruiseOneMeter = ConstrainedDriverInput
            .time(1.0, cruise(currentSpeed, performances.getAcceleration(), performances.getBraking()));
        ConstrainedDriverInput brakeHalfOneSecond = ConstrainedDriverInput.time(1.0, brake(0.5 * brakingPerformance).toHalt());
        ConstrainedDriverInput brakeToStop = ConstrainedDriverInput.speed(0.0, brake(brakingPerformance).toHalt());
        ConstrainedDriverInput brakeMaxToStop = ConstrainedDriverInput.speed(0.0, brakeMax(brakingPerformance).toHalt());
        DriverInputSequence seq1 = new DriverInputSequence("cruise", cruiseOneMeter, speed -> brakeToStop);
        DriverInputSequence seq2 = new DriverInputSequence("brakeHalfToStop", brakeHalfOneSecond, speed -> brakeToStop);
        DriverInputSequence seq3 = new DriverInputSequence("brakeToStop", brakeToStop);
        DriverInputSequence seq4 = new DriverInputSequence("brakeMaxToStop", brakeMaxToStop);
        return new DriverInputSequence[]{seq1, seq2, seq3, seq4};
      }
      // General case above a non-zero limit. The options brake toward the limit at half or full
      // strength for one second, or straight down to the limit, then cruise, with stop braking as
      // the last resort.
      DerivedDriverInput brakeToStop = speed -> ConstrainedDriverInput
          .speed(0.0, brake(brakingPerformance).toHalt());
      ConstrainedDriverInput brake1SecToSpeedLimit = ConstrainedDriverInput
          .time(1.0, brake(brakingPerformance).downTo(speedLimit));
      ConstrainedDriverInput brakeHalf1SecToSpeedLimit = ConstrainedDriverInput
          .time(1.0, brake(0.5 * brakingPerformance).downTo(speedLimit));
      DerivedDriverInput cruise1Meter = speed -> ConstrainedDriverInput
          .time(1.0, cruise(speed, performances.getAcceleration(), performances.getBraking()));
      DerivedDriverInput brakeToSpeedLimit = speed -> ConstrainedDriverInput
          .speed(speedLimit, brake(brakingPerformance).downTo(speedLimit));
      DerivedDriverInput brakeMaxToStop = speed -> ConstrainedDriverInput
          .speed(0.0, brakeMax(brakingPerformance).toHalt());
      DriverInputSequence seq1 = new DriverInputSequence("cruise", cruise1Meter, brakeToStop)
          .withCallback(t -> t.registerCallback(s -> {
            double finalSpeed = s.feasibleStep().getFinalSpeed();
            setCurrentState(new CruisingState(finalSpeed));
          }));
      // Brake at half performance in the first second
      DriverInputSequence seq2 = new DriverInputSequence("brakeHalfOneSecond", brakeHalf1SecToSpeedLimit, cruise1Meter, brakeToStop)
          .withCallback(t -> t.registerCallback(s -> {
            // If got to the speed limit, we are in cruising state
            double finalSpeed = s.feasibleStep().getFinalSpeed();
            // Exact equality with the limit is needed to switch to CruisingState; a step that ends
            // a little above it stays in BrakingState and is planned again.
            if (finalSpeed == speedLimit) {
              logger.debug("{} Driver {}: speed limit speed reached. Current speed is: {}.",
                  currentTime, driverName, finalSpeed);
              setCurrentState(new CruisingState(finalSpeed));
            }
          }));
      DriverInputSequence seq3 = new DriverInputSequence("brakeOneSecond", brake1SecToSpeedLimit, cruise1Meter, brakeToStop)
          .withCallback(t -> t.registerCallback(s -> {
            // If got to the speed limit, we are in cruising state
            double finalSpeed = s.feasibleStep().getFinalSpeed();
            if (finalSpeed == speedLimit) {
              logger.debug("{} Driver {}: speed limit speed reached. Current speed is: {}.",
                  currentTime, driverName, finalSpeed);
              setCurrentState(new CruisingState(finalSpeed));
            }
          }));
      DriverInputSequence seq4 = new DriverInputSequence("brakeHalfToTargetSpeed", brakeHalf1SecToSpeedLimit, brakeToSpeedLimit, cruise1Meter, brakeToStop);
      DriverInputSequence seq5 = new DriverInputSequence("brakeToTargetspeed", brakeToSpeedLimit, cruise1Meter, brakeToStop);
      DriverInputSequence seq6 = new DriverInputSequence("brakeToStop", brakeToStop)
          .withCallback(t -> t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, brakingPerformance));
      DriverInputSequence seq7 = new DriverInputSequence("brakeMaxToStop", brakeMaxToStop)
          .withCallback(t -> t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, brakingPerformance));
      if (speedLimit > controls.getCurrentSpeed() && controls.getCurrentSpeed() > 0.1) {
        return new DriverInputSequence[]{seq1, seq2, seq3, seq4, seq5, seq6, seq7};
      } else {
        return new DriverInputSequence[]{seq2, seq3, seq4, seq5, seq6, seq7};
      }
    }
  }

  public class BrakingForTrafficLightState implements SimTrainDriverState {
    private final double brakingPerformance;

    private final SimTrafficLight trafficLight;

    public BrakingForTrafficLightState(SimTrafficLight trafficLight) {
      this.brakingPerformance = performances.getBraking();
      this.trafficLight = trafficLight;
    }

    @Override
    public String getName() {
      return SimulationTrainDriverStateDTO.DriverStatus.BRAKING.name();
    }

    @Override
    public String getDescription() {
      return String.format("Braking to %s for traffic light %s",
          measureUnitConversion.displayText(trafficLight.getProceedSpeed(), "m/s"), trafficLight.toString());
    }

    @Override
    public void speedChanged(double oldSpeed, double newSpeed) {
    }

    @Override
    public DriverInputSequence[] getDriverInputSequences(double currentTime) {
      // Proceed speed and current speed are read when inputs are requested. Once at or below the
      // proceed speed, the light is marked as seen and its aspect decides: green leads to
      // accelerating, any other aspect to braking to a stop.
      double proceedSpeed = trafficLight.getProceedSpeed();
      double currentSpeed = controls.getCurrentSpeed();
      if (currentSpeed <= proceedSpeed) {
        if (trafficLight.getAspect() == TrafficLight.TrafficLightAspect.GREEN) {
          trafficLight.onTrafficLightSeen(train, currentTime);
          setCurrentState(new AcceleratingState("Accelerating for green traffic light"));
          return currentState.getDriverInputSequences(currentTime);
        } else {
          trafficLight.onTrafficLightSeen(train, currentTime);
          train.lookup(SimEventsSink.class, s -> s.post(SimTrainTrafficLightEvent.stopping(train, currentTime,
              train.getCurrentState().getAbsoluteDistance(), trafficLight)));
          train.lookup(SimEventsSink.class, s -> s.post(new TrainConflictEvent(train,
              currentTime, "Stopping for red traffic light %s", trafficLight)));
          setCurrentState(new BrakingState(0, String.format("Stopping for traffic light %s", trafficLight)));
          return currentState.getDriverInputSequences(currentTime);
        }
      } else {
        // The first-second option brakes at 0.8 of this state's braking performance toward the
        // proceed speed; the next option uses full strength.
        ConstrainedDriverInput brakeHalf1SecToSpeedLimit = ConstrainedDriverInput
            .time(1.0, brake(0.8 * brakingPerformance).downTo(proceedSpeed));
        ConstrainedDriverInput brake1SecToSpeedLimit = ConstrainedDriverInput
            .time(1.0, brake(brakingPerformance).downTo(proceedSpeed));
        DerivedDriverInput brakeToStop = speed -> ConstrainedDriverInput
            .speed(0.0, brake(brakingPerformance).toHalt());
        DerivedDriverInput cruise1Meter = speed -> ConstrainedDriverInput
            .time(1.0, cruise(speed, performances.getAcceleration(), performances.getBraking()));
        DerivedDriverInput brakeToSpeedLimit = speed -> ConstrainedDriverInput
            .speed(proceedSpeed, brake(brakingPerformance).downTo(proceedSpeed));
        // Brake at reduced performance in the first second
        DriverInputSequence seq2 = new DriverInputSequence("brakeHalfOneSecond", brakeHalf1SecToSpeedLimit, brakeToStop)
            .withCallback(t -> t.registerCallback(s -> {
              // If got to the proceed speed, check the traffic light
              double finalSpeed = s.feasibleStep().getFinalSpeed();
              // On reaching exactly the proceed speed, the light is marked as seen and checked:
              // green leads to cruising at that speed, any other aspect posts stopping events and
              // brakes to zero.
              if (finalSpeed == proceedSpeed) {
                logger.debug("{} Driver {}: proceed speed reached. Current speed is: {}.",
                    currentTime, driverName, finalSpeed);
                trafficLight.onTrafficLightSeen(train, currentTime);
                if (trafficLight.getAspect() == TrafficLight.TrafficLightAspect.GREEN) {
                  setCurrentState(new CruisingState(finalSpeed));
                } else {
                  train.lookup(SimEventsSink.class, eventSink -> eventSink.post(SimTrainTrafficLightEvent.stopping(train, currentTime,
                      train.getCurrentState().getAbsoluteDistance(), trafficLight)));
                  train.lookup(SimEventsSink.class, es -> es.post(new TrainConflictEvent(train,
                      currentTime, "Stopping for red traffic light %s", trafficLight)));
                  setCurrentState(new BrakingState(0, String.format("Stopping for red traffic light %s", trafficLight)));
                }
              }
            }));
        DriverInputSequence seq3 = new DriverInputSequence("brakeOneSecond", brake1SecToSpeedLimit, brakeToStop)
            .withCallback(t -> t.registerCallback(s -> {
              // If got to the proceed speed, check the traffic light
              double finalSpeed = s.feasibleStep().getFinalSpeed();
              if (finalSpeed == proceedSpeed) {
                logger.debug("{} Driver {}: proceed speed reached. Current speed is: {}.",
                    currentTime, driverName, finalSpeed);
                trafficLight.onTrafficLightSeen(train, currentTime);
                if (trafficLight.getAspect() == TrafficLight.TrafficLightAspect.GREEN) {
                  setCurrentState(new CruisingState(finalSpeed));
                } else {
                  train.lookup(SimEventsSink.class, eventSink -> eventSink.post(SimTrainTrafficLightEvent.stopping(train, currentTime,
                      train.getCurrentState().getAbsoluteDistance(), trafficLight)));
                  train.lookup(SimEventsSink.class, es -> es.post(new TrainConflictEvent(train,
                      currentTime, "Stopping for red traffic light %s", trafficLight)));
                  setCurrentState(new BrakingState(0, String.format("Stopping for red traffic light %s", trafficLight)));
                }
              }
            }));
        DriverInputSequence seq4 = new DriverInputSequence("brakeHalfToStop", brakeHalf1SecToSpeedLimit, brakeToStop);
        DriverInputSequence seq5 = new DriverInputSequence("brakeToStop", brakeToStop);
        DriverInputSequence seq6 = new DriverInputSequence("fullServiceBrakeToStop",
            ConstrainedDriverInput.speed(0.0, brakeMax(performances.getFullServiceBraking()).toHalt()))
            .withCallback(t -> {
              t.registerCallback(StandardSimTrainDriver.this::onFullServiceBrake, currentTime, performances.getFullServiceBraking());
              t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, performances.getFullServiceBraking());
            });
        return new DriverInputSequence[]{seq2, seq3, seq4, seq5, seq6};
      }
    }
  }

  public class SlowDownState implements SimTrainDriverState {
    private final double targetSpeed;

    private final double performanceFactor;

    /**
     * Both the target and the braking factor are checked, so a target of zero must not reach here;
     * the factor must be in (0, 1].
     */
    public SlowDownState(double targetSpeed, double performanceFactor) {
      checkArgument(targetSpeed > 0, "Target speed must be positive");
      checkArgument(performanceFactor > 0, "Performance Factor must be positive");
      checkArgument(performanceFactor <= 1d, "Performance Factor must be lesser than or equal to 1");
      this.targetSpeed = targetSpeed;
      this.performanceFactor = performanceFactor;
    }

    @Override
    public String getName() {
      return SimulationTrainDriverStateDTO.DriverStatus.SLOWING.name();
    }

    @Override
    public String getDescription() {
      return String.format("Slowing down to %s", measureUnitConversion.displayText(targetSpeed, "m/s"));
    }

    @Override
    public void speedChanged(double oldSpeed, double newSpeed) {
      // Only a raised limit at or above the current speed matters here. Lowered limits leave the
      // current slow-down unchanged.
      if (newSpeed > oldSpeed && newSpeed >= controls.getCurrentSpeed()) {
        setCurrentState(
            new AcceleratingState(String.format("Speed changed from %s to %s",
                measureUnitConversion.displayText(oldSpeed, "m/s"),
                measureUnitConversion.displayText(newSpeed, "m/s"))));
      }
    }

    @Override
    public DriverInputSequence[] getDriverInputSequences(double currentTime) {
      // Already at or below the target, the driver cruises at the target and that state supplies
      // the inputs.
      if (targetSpeed >= controls.getCurrentSpeed()) {
        setCurrentState(new CruisingState(targetSpeed));
        return currentState.getDriverInputSequences(currentTime);
      }
      // brake is given performanceFactor itself as the braking value. Example: a factor of 0.8 ×
      // braking 0.9 gives 0.72. The driver brakes for one second toward the target, then cruises
      // and finally stops.
      DriverInputSequence seq1 = new DriverInputSequence("Slow down " + (performanceFactor * 100) + "% to "
          + targetSpeed + " m/s",
          ConstrainedDriverInput.time(1.0, brake(performanceFactor).downTo(targetSpeed)),
          speed -> ConstrainedDriverInput.time(1.0, cruise(speed, performances.getAcceleration(), performances.getBraking())),
          speed -> ConstrainedDriverInput.speed(0.0, brake(performances.getBraking()).toHalt()))
          .withCallback(t -> t.registerCallback(stepDynamicsProfileSummary -> {
            // If got to the target speed, we are in cruising state
            double finalSpeed = stepDynamicsProfileSummary.feasibleStep().getFinalSpeed();
            // Reaching the target or going below it switches to CruisingState at the speed
            // actually reached.
            if (finalSpeed <= targetSpeed) {
              logger.debug("{} Driver {}: target speed reached. Current speed is: {}.",
                  currentTime, driverName, finalSpeed);
              setCurrentState(new CruisingState(finalSpeed));
            }
          }));
      // Maybe unreachable, but would prefer, if it could stop as soon as possible
      DriverInputSequence seq2 = new DriverInputSequence("brakeToStop",
          ConstrainedDriverInput.speed(0.0, brake(performances.getBraking()).toHalt()))
          .withCallback(t -> t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, performances.getBraking()));
      DriverInputSequence seq3 = new DriverInputSequence("fullServiceBrakeToStop",
          ConstrainedDriverInput.speed(0.0, brakeMax(performances.getFullServiceBraking()).toHalt()))
          .withCallback(t -> {
            t.registerCallback(StandardSimTrainDriver.this::onFullServiceBrake, currentTime, performances.getFullServiceBraking());
            t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, performances.getFullServiceBraking());
          });
      return new DriverInputSequence[]{seq1, seq2, seq3};
    }
  }

  public class CoastingState implements SimTrainDriverState {
    private final double targetSpeed;

    /**
     * Construction requires the current speed to be above the target, so every caller checks this
     * before coasting.
     */
    public CoastingState(double targetSpeed) {
      checkArgument(targetSpeed > 0, "Target speed must be positive");
      checkArgument(targetSpeed < controls.getCurrentSpeed(), "Target speed must less than current speed");
      this.targetSpeed = targetSpeed;
    }

    @Override
    public String getName() {
      return SimulationTrainDriverStateDTO.DriverStatus.COASTING.name();
    }

    @Override
    public String getDescription() {
      return String.format("Coasting to %s", measureUnitConversion.displayText(targetSpeed, "m/s"));
    }

    @Override
    public void speedChanged(double oldSpeed, double newSpeed) {
      // Only a raised limit above the current speed interrupts coasting; lower limits do not
      // change the coasting target.
      if (newSpeed > oldSpeed && newSpeed > controls.getCurrentSpeed()) {
        setCurrentState(
            new AcceleratingState(String.format("Speed changed from %s to %s",
                measureUnitConversion.displayText(oldSpeed, "m/s"),
                measureUnitConversion.displayText(newSpeed, "m/s"))));
      }
    }

    @Override
    public DriverInputSequence[] getDriverInputSequences(double currentTime) {
      if (targetSpeed >= controls.getCurrentSpeed()) {
        setCurrentState(new CruisingState(targetSpeed));
        return currentState.getDriverInputSequences(currentTime);
      }
      // Coasts for one second between the target and the current speed, then cruises, with stop
      // braking as the last resort. Reaching the target or going below it switches to
      // CruisingState.
      DriverInputSequence seq1 = new DriverInputSequence("Coasting to " + targetSpeed + " m/s",
          ConstrainedDriverInput.time(1.0, coast().betweenSpeeds(targetSpeed, controls.getCurrentSpeed())),
          speed -> ConstrainedDriverInput.time(1.0, cruise(speed, performances.getAcceleration(), performances.getBraking())),
          speed -> ConstrainedDriverInput.speed(0.0, brake(performances.getBraking()).toHalt()))
          .withCallback(t -> t.registerCallback(stepDynamicsProfileSummary -> {
            // If got to the target speed, we are in cruising state
            double finalSpeed = stepDynamicsProfileSummary.feasibleStep().getFinalSpeed();
            if (finalSpeed <= targetSpeed) {
              logger.debug("{} Driver {}: target speed reached. Current speed is: {}.",
                  currentTime, driverName, finalSpeed);
              setCurrentState(new CruisingState(finalSpeed));
            }
          }));
      // Maybe unreachable, but would prefer, if it could stop as soon as possible
      DriverInputSequence seq2 = new DriverInputSequence("brakeToStop",
          ConstrainedDriverInput.speed(0.0, brake(performances.getBraking()).toHalt()))
          .withCallback(t -> t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, performances.getBraking()));
      DriverInputSequence seq3 = new DriverInputSequence("fullServiceBrakeToStop",
          ConstrainedDriverInput.speed(0.0, brakeMax(performances.getFullServiceBraking()).toHalt()))
          .withCallback(t -> {
            t.registerCallback(StandardSimTrainDriver.this::onFullServiceBrake, currentTime, performances.getFullServiceBraking());
            t.registerCallback(StandardSimTrainDriver.this::onBraking, currentTime, performances.getFullServiceBraking());
          });
      return new DriverInputSequence[]{seq1, seq2, seq3};
    }
  }

  @Override
  public String toString() {
    return driverName;
  }

  /**
   * State of the driver.
   */
  public interface SimTrainDriverState {
    /**
     * Returns the candidate input sequences for this state. An implementation may replace the
     * driver's state and return that state's inputs instead.
     */
    DriverInputSequence[] getDriverInputSequences(double currentTime);

    /**
     * Called whenever the effective speed limit changes, with the old and new values.
     * Implementations decide whether to change state.
     */
    void speedChanged(double oldSpeed, double newSpeed);

    /**
     * Status name taken from the DTO enum; several states share one name.
     */
    String getName();

    String getDescription();
  }

}
