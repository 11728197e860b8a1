package com.cyrilia.trilogy.simulator.train;

import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;
import com.cyrilia.trilogy.TrainException;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.KeepInitialOrderDispatchingHint;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.train.MicroTrain;
import com.cyrilia.trilogy.micro.train.MicroTrainPath;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.MacroActualTrainsConnection;
import com.cyrilia.trilogy.simulation.settings.ChangePerformancesOnInterpolatedPassSimulationOption;
import com.cyrilia.trilogy.simulation.settings.DwellTimeAtDestinationSimulationOption;
import com.cyrilia.trilogy.simulation.state.SimulationTrainReference;
import com.cyrilia.trilogy.simulator.AbstractReferenceableSimEntity;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.SimTypedEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimpleProxyLookup;
import com.cyrilia.trilogy.simulator.dispatching.DispatchingProcessor;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcher;
import com.cyrilia.trilogy.simulator.events.TrainConflictEvent;
import com.cyrilia.trilogy.simulator.events.TrainNoticeEvent;
import com.cyrilia.trilogy.simulator.factory.CachingSimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.CompositeSimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.FixedSimEntityFactorySelector;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.interlocking.IncrementalReservationEvaluator;
import com.cyrilia.trilogy.simulator.interlocking.SimLockingSection;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.scheduler.FluentScheduler;
import com.cyrilia.trilogy.simulator.scheduler.ScheduleBuilder;
import com.cyrilia.trilogy.simulator.train.driver.DriverInputSequenceSelector;
import com.cyrilia.trilogy.simulator.train.driver.SelectedDriverInputSequence;
import com.cyrilia.trilogy.simulator.train.driver.SimTrainDriver;
import com.cyrilia.trilogy.simulator.train.driver.StandardSimTrainDriver;
import com.cyrilia.trilogy.simulator.train.dynamics.DelegatingSimTrainStateCalculator;
import com.cyrilia.trilogy.simulator.train.dynamics.DriverInputCalculatorSelector;
import com.cyrilia.trilogy.simulator.train.dynamics.DriverInputFeasibilityVerifier;
import com.cyrilia.trilogy.simulator.train.dynamics.DriverInputSequenceFeasibilityVerifier;
import com.cyrilia.trilogy.simulator.train.dynamics.LookupDriverInputCalculatorSelector;
import com.cyrilia.trilogy.simulator.train.dynamics.NeutralSectionAwareSimTrainset;
import com.cyrilia.trilogy.simulator.train.dynamics.PerformancesAwareSimTrainset;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainsetFootprintFactory;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainsetMutableProxy;
import com.cyrilia.trilogy.simulator.train.dynamics.StandardDriverInputFeasibilityVerifier;
import com.cyrilia.trilogy.simulator.train.dynamics.StandardDriverInputSequenceFeasibilityVerifier;
import com.cyrilia.trilogy.simulator.train.dynamics.StandardDriverInputSequenceSelector;
import com.cyrilia.trilogy.simulator.train.dynamics.StepCalculator;
import com.cyrilia.trilogy.simulator.train.dynamics.StoppingDistance;
import com.cyrilia.trilogy.simulator.train.dynamics.StoppingDistanceImpl;
import com.cyrilia.trilogy.simulator.train.events.SimTrainInfoMarkerPassEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainRestartEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainSignalPassEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainSpawnedEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainSpawningEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainStartedEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainStationAxisPassEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainStationStopEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainStepEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainStoppedEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainTrainsetChangeEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainTurnbackEvent;
import com.cyrilia.trilogy.simulator.train.footprint.AbsoluteDistanceSimTrainFootprint;
import com.cyrilia.trilogy.simulator.train.footprint.InitialFootprint;
import com.cyrilia.trilogy.simulator.train.footprint.MutableSimTrainFootprint;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainAltitude;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainFootprintFactory;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdgeFactory;
import com.cyrilia.trilogy.simulator.train.footprint.StandardSimTrainFootprint;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.DelegatingRoutePointsOfInterestProviderFactory;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RoutePointsOfInterestProviderFactory;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RouteSignalPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RouteTargetSignalConstraint;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.SignalClearedPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.SimSignalKnowledge;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.SimTrainInterlockingFootprint;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbsoluteDistancePointsOfInterestRegistrar;
import com.cyrilia.trilogy.simulator.train.footprint.poi.CompositePointsOfInterestBuilderFactory;
import com.cyrilia.trilogy.simulator.train.footprint.poi.EnabledPointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.HaltPositionEdgePointOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.poi.HaltPositionPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.InfoMarkerPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.LowerPantographSignalPointOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.poi.MutablePointsOfInterestBuilderFactory;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiableZeroSpeedConstraint;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PerformancesOverrideSignalPointOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PerformancesResetSignalPointOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterestBuilderFactory;
import com.cyrilia.trilogy.simulator.train.footprint.poi.RaisePantographSignalPointOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.poi.StationReferencePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.UnmetConstraints;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournalListener;
import com.cyrilia.trilogy.simulator.train.journal.StandardSimTrainJournal;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simulated train; it passes itself twice to its driver and registers itself as micro path change
 * listener on every path it creates, so microTrainPath follows path switches.
 */
public class StandardSimTrain
	extends AbstractReferenceableSimEntity<SimulationTrainReference>
	implements SimTrain, SimTrainControls, MicroTrainPathChangeListener
{
	private final Logger logger = LoggerFactory.getLogger(StandardSimTrain.class);
	
	/**
	 * Distance given to the distance evaluator when a standing train reserves its departure routes
	 * in signalTrainReadyToStart, combined there with the exit signal's lookahead route count.
	 */
	private static final int STARTING_TRAIN_RESERVATION_LENGTH = 200;
	
	/**
	 * Proxy that forwards spawned, restarted and killed notifications to every registered
	 * SimTrainEventListener; it is also returned among the typed listener registries.
	 */
	private final ListenerSupport<SimTrainEventListener> listenerSupport =
			ListenerSupport.createListenerProxy(SimTrainEventListener.class);
			
	/**
	 * Macro course being run; source of the train number, discriminator, passenger flag and
	 * performances, and of the MicroTrain.
	 */
	private final MacroActualTrainCourse course;
	/**
	 * Created from the course and the Micro found in the upstream lookup; its first train path is
	 * taken at spawn, and later paths come from getNextPath at restart.
	 */
	private final MicroTrain microTrain;
	/**
	 * Lookup handed to the sim paths and the driver input calculator selector; it adds the
	 * composite factory to the upstream context.
	 */
	private final Lookup context;
	private final FluentScheduler scheduler;
	/**
	 * Composite of the caching path-edge factory and the upstream factory, used for the entities
	 * this train creates at spawn, restart and kill and while reserving.
	 */
	private final SimEntityFactory factory;
	/**
	 * Combines the local mutable builder factory, which holds the halt position provider, with the
	 * upstream points-of-interest builders; it is handed to each StandardSimTrainFootprint.
	 */
	private final PointsOfInterestBuilderFactory poiBuilderFactory;
	/**
	 * Registrar shared with each AbsoluteDistancePointsOfInterestProviderImpl created at spawn and
	 * restart.
	 */
	private final AbsoluteDistancePointsOfInterestRegistrar poiRegistrar;
	/**
	 * Run once the train has spawned and again at each restart, with the current journal entry and
	 * the next stop signal.
	 */
	private final DispatchingProcessor dispatchingProcessor;
	/**
	 * End of the chain built in the constructor (calculator selector, step calculator, input
	 * verifier, sequence verifier); decide uses it to pick the driver input sequence.
	 */
	private final DriverInputSequenceSelector sequenceSelector;
	private final SimEventsSink eventsSink;
	/**
	 * Records arrivals, departures, passes, spawn and kill; its listeners forward these to
	 * stations and to delay-aware performances.
	 */
	private final SimTrainJournal journal;
	/**
	 * Registry of pass, stop, advance and kill callbacks keyed by point-of-interest or constraint
	 * type; advance and doKillTrain fire them, while the constructor, doSpawnTrain, restart and
	 * lockInitialLockingSection add to it.
	 */
	private final StandardSimTrainBehaviour behaviour;
	/**
	 * Supplies the driver input sequences that decide evaluates, and is boarded at the end of a
	 * successful doSpawnTrain.
	 */
	private final SimTrainDriver driver;
	/**
	 * The same instance is added as route allocation listener to the path at spawn and to each new
	 * path at restart, and lookup returns it.
	 */
	private final RouteAllocationListenerProxy routeAllocationListenerProxy = new RouteAllocationListenerProxy();
	/**
	 * Trainset-aware view of the override proxy, so values switch at override and reset signals;
	 * its trainset supplier reads microTrainPath at call time.
	 */
	private final SimTrainPerformances performances;
	
	/**
	 * Verifier built with factor 1.0; besides feeding the sequence verifier it backs the stopping
	 * distance computed during a flying start.
	 */
	private final DriverInputFeasibilityVerifier inputVerifier;
	
	// Trainset seen by the train: wraps currentRealTrainset with the course performances
	private final SimTrainsetMutableProxy currentTrainset;
	/**
	 * Its inner trainset is null until spawn, then the trainset of the current micro path;
	 * lowering the pantograph wraps it and raising restores it, while currentTrainset keeps
	 * pointing at this proxy.
	 */
	private SimTrainsetMutableProxy currentRealTrainset;
	
	// Required by getCurrentStep
	// updated at each step
	private Step currentStep = Step.stationary(this);
	/**
	 * Distance traveled by the last selected sequence, reset to 0 when the train stops; read by
	 * the stoppingDistance lookup and passed to a route when the train stops at its target signal.
	 */
	private double currentStoppingDistance = 0;
	
	/** the train is running, and can accept new steps. */
	private boolean running;
	
	// Not available until the train spawns. Replaced on restart.
	private AbstractSimTrainPath standardSimTrainPath;
	/**
	 * Edge and route suppliers of the current path, replaced at spawn and restart;
	 * nextRouteSupplier is also exposed through lookup.
	 */
	private NextEdgeSupplier nextEdgeSupplier;
	private NextAllocatedRouteSupplier nextRouteSupplier;
	/**
	 * Footprint the train advances along; once spawned it is the interlocking footprint, and
	 * decide and flyingStart evaluate temporary copies of it.
	 */
	private MutableSimTrainFootprint footprint;
	/**
	 * Gives the total distance run; the first one starts from 0 and each one built at restart
	 * starts from the previous total.
	 */
	private TotalDistanceProvider absoluteDistanceProvider;
	private SimTrainAltitude altitudeProvider;
	private MicroTrainPathMacroEdgeProvider macroEdgeProvider;
	/**
	 * Current micro path; non-null means spawnTrain has already run, and onMicroTrainPathChanged
	 * and restart replace it.
	 */
	private MicroTrainPath microTrainPath;
	/**
	 * Footprint stack: stepwiseFootprint is wrapped by an AbsoluteDistanceSimTrainFootprint, which
	 * feeds interlockingFootprint, the one footprint points to.
	 */
	private StandardSimTrainFootprint stepwiseFootprint;
	private SimTrainInterlockingFootprint interlockingFootprint;
	private RoutePointsOfInterestProviderFactory routePoiProviderFactory;
	private AbsoluteDistancePointsOfInterestProviderImpl absoluteDistancePointsOfInterestProvider;
	/**
	 * Created eagerly so the halt position provider added in the constructor can hold it before
	 * any path exists; spawn and restart point it at the current path's halt positions.
	 */
	private final HaltPositionsSource.HaltPositionsSourceProxy haltPositionsSource = new HaltPositionsSource.HaltPositionsSourceProxy();
	/**
	 * Created at spawn and recreated at restart; opened with the initial reservation start and end
	 * and extended when the initial locking sections are released.
	 */
	private SimTrainReservation reservation;
	
	// Exposed through lookup; reads the stopping distance of the last step
	private final StoppingDistance stoppingDistance;
	
	// Creates transient entities that need to be destroyed on turnback.
	private final CachingSimEntityFactory trainPathEdgeFactory;
	
	/**
	 * Reads the field at each call, so holders of this provider always see the latest step.
	 */
	private final CurrentStepProvider currentStepProvider = () -> currentStep;
	

	/**
	 * Builds the train's own collaborators from the upstream lookup; course, SimEntityFactory,
	 * SimTrainsetFootprintFactory, Micro, FluentScheduler,
	 * AbsoluteDistancePointsOfInterestRegistrar and PointsOfInterestBuilderFactory must be present
	 * or a NullPointerException is thrown. Nothing is spawned here: path-dependent objects are
	 * made by spawnTrain and doSpawnTrain, and the trainset lambdas read microTrainPath only when
	 * called.
	 */
	public StandardSimTrain(MacroActualTrainCourse course,
	                        Lookup upstreamContext,
	                        SimEventsSink eventBus)
	{
		this.course = Objects.requireNonNull(course, "course cannot be null");
		
		PointsOfInterestBuilderFactory upstreamPoiBuilderFactory = upstreamContext.lookup(PointsOfInterestBuilderFactory.class);
		SimEntityFactory upstreamFactory = Objects.requireNonNull(
				upstreamContext.lookup(SimEntityFactory.class),
				"SimEntityFactory not found in the lookup");
		SimTrainsetFootprintFactory trainsetFootprintFactory = Objects.requireNonNull(
				upstreamContext.lookup(SimTrainsetFootprintFactory.class),
				"SimTrainsetFootprintFactory not found in the lookup");
		Micro micro = Objects.requireNonNull(
				upstreamContext.lookup(Micro.class),
				"Micro not found in the lookup");
		
		scheduler = Objects.requireNonNull(
				upstreamContext.lookup(FluentScheduler.class),
				"FluentScheduler not found in the lookup");
		poiRegistrar = Objects.requireNonNull(
				upstreamContext.lookup(AbsoluteDistancePointsOfInterestRegistrar.class),
				"AbsoluteDistancePointsOfInterestRegistrar not found in the lookup");
		// The dispatching processor is resolved once, from the upstream context.
		dispatchingProcessor = DispatchingProcessor.fromLookup(upstreamContext);
		
		// MicroTrainPath and MicroTrainSet don't exist yet
		trainPathEdgeFactory = new CachingSimEntityFactory(
				new FixedSimEntityFactorySelector(
						new SimTrainPathEdgeFactory(
								() -> microTrainPath.getTrainset(),
								Lookups.fixed(upstreamFactory)
						)
				));
		
		factory = new CompositeSimEntityFactory(trainPathEdgeFactory, upstreamFactory);
		context = new SimpleProxyLookup(Lookups.fixed(factory), upstreamContext);
		
		// Local builder factory; the halt position provider is added to it as the last step of the
		// constructor.
		MutablePointsOfInterestBuilderFactory mutablePointsOfInterestBuilderFactory = new MutablePointsOfInterestBuilderFactory();
		
		this.poiBuilderFactory = new CompositePointsOfInterestBuilderFactory(
				mutablePointsOfInterestBuilderFactory,
				Objects.requireNonNull(upstreamPoiBuilderFactory, "poiBuilderFactory cannot be null")
		);
		
		this.microTrain = MicroTrain.createNew(
				course,
				Objects.requireNonNull(micro, "micro cannot be null")
		);
		
		// Chain: a calculator selector resolving through context, a step calculator, an input
		// verifier, a sequence verifier and finally the sequence selector used by decide.
		DriverInputCalculatorSelector driverInputSelector = new LookupDriverInputCalculatorSelector(context);
		StepCalculator stepCalculator = new DelegatingSimTrainStateCalculator(trainsetFootprintFactory, driverInputSelector);
		inputVerifier = new StandardDriverInputFeasibilityVerifier(stepCalculator, 1.0);
		DriverInputSequenceFeasibilityVerifier sequenceFeasibilityVerifier = new StandardDriverInputSequenceFeasibilityVerifier(inputVerifier);
		sequenceSelector = new StandardDriverInputSequenceSelector(sequenceFeasibilityVerifier);
		
		eventsSink = eventBus;
		// The journal gets the upstream factory and the scheduler; the listener added below turns
		// its station events into SimStation events.
		journal = new StandardSimTrainJournal(this, eventsSink, upstreamFactory, scheduler);
		behaviour = new StandardSimTrainBehaviour();
		
		// 
		// Station notifications
		//
		
		journal.addListener(new SimTrainJournalListener()
		{
			// Each journal event becomes the matching SimStation event for the control point's
			// station; the station entity is requested from the upstream factory on every event.
			@Override
			public void onArrival(MacroTrainActualPathEntry entry,
			                      OperationControlPoint operationControlPoint,
			                      double time,
			                      int delay)
			{
				MacroStation macroStation = operationControlPoint.getMacroStation();
				SimStation simStation = upstreamFactory.createEntityFor(macroStation, SimStation.class);
				simStation.onStationEvent(time, StandardSimTrain.this, SimStation.EventType.ARRIVE);
			}
			
			@Override
			public void onDeparture(MacroTrainActualPathEntry entry,
			                        OperationControlPoint operationControlPoint,
			                        double time,
			                        int delay)
			{
				MacroStation macroStation = operationControlPoint.getMacroStation();
				SimStation simStation = upstreamFactory.createEntityFor(macroStation, SimStation.class);
				simStation.onStationEvent(time, StandardSimTrain.this, SimStation.EventType.DEPART);
			}
			
			// Ready-to-start is forwarded like arrivals and departures, as TRAIN_READY_TO_START.
			@Override
			public void onReadyToStart(MacroTrainActualPathEntry entry,
			                           OperationControlPoint operationControlPoint,
			                           double time,
			                           int delay)
			{
				MacroStation macroStation = operationControlPoint.getMacroStation();
				SimStation simStation = upstreamFactory.createEntityFor(macroStation, SimStation.class);
				simStation.onStationEvent(time, StandardSimTrain.this, SimStation.EventType.TRAIN_READY_TO_START);
			}
		});
		
		// Performances
		SimTrainPerformances coursePerformances = upstreamFactory.createEntityFor(course.getPerformances(), SimTrainPerformances.class);
		// Delay-aware course performances get their delay updated from journal arrivals,
		// departures and, depending on the option, passes.
		if (coursePerformances instanceof DelayAwareSimTrainPerformances) {
			DelayAwareSimTrainPerformances delayAwareSimTrainPerformances = (DelayAwareSimTrainPerformances) coursePerformances;
			SimTrainJournalListener delayAwarePerformancesListener = new DelayAwarePerformanceListener(delayAwareSimTrainPerformances);
			journal.addListener(delayAwarePerformancesListener);
		}
		// Starts out wrapping the course performances; override signals swap its inner value and
		// reset signals swap the course performances back, each swap reaching the change listener
		// below.
		SimTrainPerformancesMutableProxy performancesOverrideProxy = new SimTrainPerformancesMutableProxy(coursePerformances);
		
		// On each override signal the override is derived from the course performances, installed
		// at the pass time, and a one-shot reset is queued for the next reset signal.
		behaviour.onPass(PerformancesOverrideSignalPointOfInterestProvider.PerformancesOverrideSignalPointOfInterest.class,
				c -> c.registerCallback(ctx -> {
					SimTrainPerformances performancesOverride = ctx.getPointOfInterest().getPerformances(coursePerformances);
					if (performancesOverride instanceof DelayAwareSimTrainPerformances) {
						DelayAwareSimTrainPerformances delayAwareSimTrainPerformances = (DelayAwareSimTrainPerformances) performancesOverride;
						SimTrainJournalListener delayAwarePerformancesListener = new DelayAwarePerformanceListener(delayAwareSimTrainPerformances);
						journal.addListener(delayAwarePerformancesListener);
						// The delay listener lives only until the next reset signal, which removes
						// it once.
						behaviour.onPass(PerformancesResetSignalPointOfInterestProvider.PerformancesResetSignalPointOfInterest.class,
								c1 -> c1.registerCallbackOnce(() -> journal.removeListener(delayAwarePerformancesListener))
						);
						// Seeds the new delay-aware performances with the previous journal entry's
						// delay, so they need not wait for the next station event to know it.
						delayAwareSimTrainPerformances.onNewDelay(ctx.getAbsoluteTime(), journal.getPreviousEntry().getDelay());
					}
					performancesOverrideProxy.setInner(ctx.getAbsoluteTime(), "Performance override", performancesOverride);
					behaviour.onPass(PerformancesResetSignalPointOfInterestProvider.PerformancesResetSignalPointOfInterest.class,
							c1 -> c1.registerCallbackOnce(ctx1 -> performancesOverrideProxy.setInner(ctx1.getAbsoluteTime(), "Performance reset", coursePerformances))
					);
				})
		);
		
		// Posts a notice listing only the values that changed; for example acceleration going from
		// 0.9 to 0.8 because of an override gives "New performances: acceleration 90% -> 80%, due
		// to Performance override".
		performancesOverrideProxy.addChangeListener((time, reason, oldValue, newValue) -> {
			double oldAcceleration = oldValue.getAcceleration();
			double newAcceleration = newValue.getAcceleration();
			double oldCruising = oldValue.getCruising();
			double newCruising = newValue.getCruising();
			double oldBraking = oldValue.getBraking();
			double newBraking = newValue.getBraking();
			
			StringJoiner descriptionParts = new StringJoiner(", ", "New performances: ", ", due to " + reason);
			// With the empty value set to "", a swap where none of the three values differ yields
			// an empty string and no notice, instead of a bare prefix and suffix.
			descriptionParts.setEmptyValue("");
			if (newAcceleration != oldAcceleration) {
				descriptionParts.add(String.format("acceleration %2.0f%% -> %2.0f%%", 100 * oldAcceleration, 100 * newAcceleration));
			}
			if (newCruising != oldCruising) {
				descriptionParts.add(String.format("cruising %2.0f%% -> %2.0f%%", 100 * oldCruising, 100 * newCruising));
			}
			if (newBraking != oldBraking) {
				descriptionParts.add(String.format("braking %2.0f%% -> %2.0f%%", 100 * oldBraking, 100 * newBraking));
			}
			String description = descriptionParts.toString();
			if (!description.isEmpty()) {
				
				eventsSink.post(new TrainNoticeEvent(this, time, description));
			}
		});
		
		// Lowering the pantograph wraps the current real trainset so the listed power supplies are
		// disabled, and queues a one-shot restore on the next raise signal.
		behaviour.onPass(LowerPantographSignalPointOfInterestProvider.LowerPantographSignalPointOfInterest.class,
				c -> c.registerCallback(ctx -> {
					eventsSink.post(new TrainNoticeEvent(this, ctx.getAbsoluteTime(), "Lower pantograph"));
					// The trainset in place before lowering is captured so that raising restores
					// exactly that one.
					SimTrainset originalTrainset = currentRealTrainset.getInner();
					currentRealTrainset.setInner(
							new NeutralSectionAwareSimTrainset(
									originalTrainset, ctx.getPointOfInterest().getDisabledPowerSupplies()
							)
					);
					behaviour.onPass(RaisePantographSignalPointOfInterestProvider.RaisePantographSignalPointOfInterest.class,
							c1 -> c1.registerCallbackOnce(() -> {
								eventsSink.post(new TrainNoticeEvent(this, ctx.getAbsoluteTime(), "Raise pantograph"));
								currentRealTrainset.setInner(originalTrainset);
							})
					);
				})
		);
		
		// At a halt position stop that is not also bound by a route target signal constraint, the
		// reference signal is told the train stopped, and the first of its incoming or passing
		// routes locked by this train gets the current stopping distance.
		behaviour.onStop(HaltPositionPointOfInterest.class, t -> t.registerCallback(c -> {
			if (c.hasAlso(RouteTargetSignalConstraint.class)) {
				return;
			}
			
			HaltPositionPointOfInterest haltPositionPointOfInterest = c.getConstraint();
			SimStopSignal referenceSignal = haltPositionPointOfInterest.getReferenceSignal();
			
			if (referenceSignal != null) {
				referenceSignal.trainStopped(c.getCurrentTime(), this);
				
				// Only the first matching route is notified; the loop returns right after it.
				for (SimRoute incomingOrPassingRoute : referenceSignal.getIncomingOrPassingRoutes()) {
					if (incomingOrPassingRoute.isLockedBy(this)) {
						incomingOrPassingRoute.trainStoppedAtTargetSignal(currentStoppingDistance, this);
						return;
					}
				}
			}
		}));
		
		// Performances seen by the driver and the flying start: the override proxy adjusted for
		// the trainset of the current micro path.
		performances = new TrainsetAwareSimTrainPerformances(performancesOverrideProxy, () -> microTrainPath.getTrainset());
		
		// Simulation Trainset
		currentRealTrainset = new SimTrainsetMutableProxy(null);
		// The trainset the train sees applies course.getPerformances() over the real-trainset
		// proxy; since both layers are proxies, this object stays the same across trainset swaps.
		currentTrainset = new SimTrainsetMutableProxy(new PerformancesAwareSimTrainset(
				currentRealTrainset, course.getPerformances()
		));
		
		// Stopping Distance
		stoppingDistance = () -> currentStoppingDistance;
		
		// SimTrainDriver
		driver = new StandardSimTrainDriver(getKey(), this, this,
				journal,
				behaviour,
				performances,
				trainsetFootprintFactory
		);
		
		// Registered with the halt position proxy, whose inner source is set only at spawn and
		// restart.
		mutablePointsOfInterestBuilderFactory.add(new HaltPositionEdgePointOfInterestProvider(haltPositionsSource));
	}
	
	@Override
	public MacroActualTrainCourse getMacroTrain()
	{
		return course;
	}
	
	/**
	 * Same value as getCurrentState; flyingStart passes it as a method reference so each call
	 * reads the latest step.
	 */
	public Step getCurrentStep()
	{
		return currentStep;
	}
	
	
	//
	// SimTrain
	//
	
	/**
	 * Returns a snapshot of the current state of this train. The returned value should not be stored and reused.
	 *
	 * @return a snapshot of the current state of this train
	 */
	@Override
	public SimTrainState getCurrentState()
	{
		return currentStep;
	}
	
	/**
	 * Returns the current trainset used by this train. The returned {@link SimTrainset} is guaranteed to reflect the same trainset returned by
	 * {@link #getCurrentState()} at any given time.
	 *
	 * @return the current trainset used by this train
	 */
	@Override
	public SimTrainset getCurrentTrainset()
	{
		// Returns the fixed wrapper, so callers keep seeing the trainset changes made at spawn,
		// restart and pantograph signals.
		return currentTrainset;
	}
	
	
	//
	// SimEntity
	//
	
	@Override
	protected SimulationTrainReference createReference()
	{
		return new SimulationTrainReference(this);
	}
	
	
	//
	// MacroTrainCourseSource
	//
	
	@Override
	public String getTrainNumber()
	{
		// Identity data is read from the course.
		return course.getTrainNumber();
	}
	
	@Override
	public String getDiscriminator()
	{
		return course.getDiscriminator();
	}
	
	@Override
	public boolean isPassengerTrain()
	{
		return course.isPassengerTrain();
	}
	
	
	//
	// Object methods
	//
	
	@Override
	public String toString()
	{
		// The course's text is what log messages and conflict notices print for this train.
		return course.toString();
	}
	
	
	//
	// MicroTrainPathChangeListener
	//
	
	@Override
	public void onMicroTrainPathChanged(MicroTrainPath newPath)
	{
		// Called by the paths created at spawn and restart when they move to another micro path,
		// so trainset lookups and restart use the current one.
		microTrainPath = newPath;
	}
	
	
	//
	// SimTrainControls
	//
	
	/**
	 * Spawns this train at the specified time.
	 *
	 * @param startingOCP the actual control point where this train spawned
	 * @throws IllegalArgumentException if startingOCP is <code>null</code>
	 */
	@Override
	public void spawnTrain(double time, OperationControlPoint startingOCP)
	{
		// microTrainPath is set further down in this method rather than in doSpawnTrain, so calls
		// made while a spawn is pending or postponed also return here.
		if (microTrainPath != null) {
			return; // train has already spawned
		}
		
		// The null check comes after the early return, so it applies only to the first call.
		Preconditions.checkArgument(startingOCP != null, "missing startingOCP");
		// The actual control point is stored before the spawning event so listeners of that event
		// see it.
		journal.getCurrentEntry().setActualControlPoint(startingOCP);
		eventsSink.post(new SimTrainSpawningEvent(time, this, journal.getCurrentEntry()));
		
		// The micro train's first path; the trainset and sim path below are built from it, and
		// doSpawnTrain then runs in the NEXT phase at the requested time.
		microTrainPath = microTrain.getTrainPath();
		
		// Trainset
		currentRealTrainset.setInner(factory.createEntityFor(microTrainPath.getTrainset(), SimTrainset.class));
		
		// Provider given the current step and the scheduler through its lookup; it also becomes
		// the path's allocation listener through createSimTrainPath.
		absoluteDistancePointsOfInterestProvider = new AbsoluteDistancePointsOfInterestProviderImpl(
				poiRegistrar,
				factory,
				this,
				currentTrainset,
				Lookups.fixed(currentStepProvider, scheduler));
		
		// Prepare the Standard Path
		standardSimTrainPath = createSimTrainPath(microTrainPath, absoluteDistancePointsOfInterestProvider, context);
		// Registering here lets later path switches update microTrainPath.
		standardSimTrainPath.addMicroTrainPathChangeListener(this);
		
		// The actual spawn runs as a new scheduled action
		scheduler.at(time).withContext(this)
		         .phase(Phases.NEXT)
		         .call(this::doSpawnTrain, startingOCP);
	}
	
	/**
	 * Speed type of the trainset currently wrapped.
	 */
	@Override
	public SpeedType getSpeedType()
	{
		return currentTrainset.getSpeedType();
	}
	
	@Override
	public String getDriverState()
	{
		return driver.getState();
	}
	
	@Override
	public String getDriverStateDescription()
	{
		return driver.getStateDescription();
	}
	
	@Override
	public SimTrainPerformances getPerformances()
	{
		return performances;
	}
	
	@Override
	public double getCurrentSpeed()
	{
		return currentStep.getFinalSpeed();
	}
	
	@Override
	public double getMaximumSpeed()
	{
		// Needs footprint, which exists only once doSpawnTrain has passed its waiting checks.
		return footprint.getMaxTrainSpeed();
	}
	
	/**
	 * Starts the train at the given step.
	 */
	@Override
	public void startTrain(ScheduleBuilder sb)
	{
		// The step event is posted before the state check, so it goes out even when the check then
		// throws.
		eventsSink.post(new SimTrainStepEvent(sb.getCurrentTime(), this, currentStep));
		
		// Starting an already running train throws IllegalStateException.
		Preconditions.checkState(!running, "startTrain called on a moving train: " + getTrainNumber());
		running = true;
		// Re-times the current step to the start time, so the first decide measures from here.
		currentStep = currentStep.atTime(sb.getCurrentTime());
		eventsSink.post(new SimTrainStartedEvent(sb.getCurrentTime(), this, course));
		
		// schedule the decision process on this train to start immediately after
		sb.after(0).phase(Phases.DECIDE)
		  .call(this::decide);
	}
	
	/**
	 * Stops the train.
	 */
	@Override
	public void stopTrain(ScheduleBuilder sb)
	{
		// As in startTrain, the step event precedes the running check.
		eventsSink.post(new SimTrainStepEvent(sb.getCurrentTime(), this, currentStep));
		
		// Stopping a train that is not running throws IllegalStateException.
		Preconditions.checkState(running, "stopTrain called on a stopped train: " + getTrainNumber());
		running = false;
		
		// The stopping distance is zeroed so StoppingDistance lookups report 0 while the train
		// stands.
		currentStoppingDistance = 0;
		eventsSink.post(new SimTrainStoppedEvent(sb.getCurrentTime(), this, course));
	}
	
	/**
	 * Kills this train, releasing all the resources and removing it from this simulation.
	 */
	@Override
	public void killTrain(ScheduleBuilder sb)
	{
		// Ends the train's travel; with a connection it first spawns the first outgoing train and
		// waits for pending arrivals, otherwise it may wait for the expected kill time;
		// doKillTrain does the actual work.
		logger.debug("{}: Train {} end of travel", sb.getCurrentTime(), this);
		
		MacroTrainActualPathEntry currentEntry = journal.getCurrentEntry();
		MacroActualTrainsConnection connection = currentEntry.getConnection();
		// Only the first outgoing entry is considered: if it has not spawned it is spawned at the
		// current control point and given this path's current reservation, and the loop breaks
		// either way.
		if (connection != null) {
			// Spawn the first outgoing train, if not spawned yet.
			Iterable<MacroTrainActualPathEntry> outgoingPathEntries = connection.getOutgoingPathEntriesAfterArrival(course);
			for (MacroTrainActualPathEntry macroTrainActualPathEntry : outgoingPathEntries) {
				if (!macroTrainActualPathEntry.isSpawned()) {
					MacroTrain startingTrain = macroTrainActualPathEntry.getMacroTrain();
					SimTrain nextTrain = factory.createEntityFor(startingTrain, SimTrain.class);
					nextTrain.spawnTrain(sb.getCurrentTime(), currentEntry.getControlPoint());
					standardSimTrainPath.assignCurrentReservationToAnotherTrain(sb.getCurrentTime(), nextTrain);
				}
				break;
			}
			
			// If pending arrivals exist, postpone.
			for (MacroTrainActualPathEntry pendingArrivalEntry : connection.getPendingArrivalsBeforeNextDeparture(course)) {
				sb.disable();
				pendingArrivalEntry.addArrivalListener(
						arrivalTime -> {
							if (!connection.hasPendingArrivalsBeforeNextDeparture(course)) {
								scheduler.at(arrivalTime.intValue())
								         .call(this::doKillTrain);
							}
						}
				);
			}
			
			sb.after(0).withContext(this).call(this::doKillTrain);
		}
		else {
			// The expected kill time is honored only when the dwell-time-at-destination option is
			// enabled; otherwise doKillTrain is scheduled with no delay.
			Integer killTime = currentEntry.getExpectedKillTime();
			if (killTime != null && DwellTimeAtDestinationSimulationOption.INSTANCE.isEnabled()) {
				sb.notBefore(killTime).withContext(this).call(this::doKillTrain);
			}
			else {
				sb.after(0).withContext(this).call(this::doKillTrain);
			}
			sb.disable();
		}
	}
	
	/**
	 * Frees every occupied edge and shuts the path, then notifies the station, the kill callbacks,
	 * the journal, the event sink and the listeners, and closes the path-edge factory last because
	 * the earlier steps still use those edges. Any exception is rethrown as a TrainException for
	 * this train.
	 */
	private void doKillTrain(ScheduleBuilder sb)
	{
		try {
			// Free the remaining edges occupied by this train
			for (SimTrainPathEdge pathEdge : footprint.occupiedEdges()) {
				// Edges come from the footprint, so they are the ones the train still covers at
				// this time.
				pathEdge.free(sb.getCurrentTime(), this);
			}
			standardSimTrainPath.onTrainKilled(sb.getCurrentTime());
			
			// Notify the station that the train has been killed
			factory.createEntityFor(journal.getCurrentEntry().getStation(), SimStation.class)
			       .onStationEvent(sb.getCurrentTime(), this, SimStation.EventType.TRAIN_KILLED);
			
			// Notify the callbacks
			behaviour.fireKill(sb, currentStep);
			
			// The journal records the kill at the current entry's control point.
			journal.killAtStation(journal.getCurrentEntry().getControlPoint(), sb.getCurrentTime());
			
			// Notify the train killed
			eventsSink.post(new SimTrainKilledEvent(sb.getCurrentTime(), this, journal.getCurrentEntry()));
			// Listeners are told after the kill event has been posted.
			listenerSupport.getProxy().killed(this, sb.getCurrentTime());
			
			// Destroy transient objects associated with the sim train path.
			trainPathEdgeFactory.close(); // destroys all SimTrainPathEdge
			
			// Other objects will be destroyed on the next restart.
		}
		catch (Exception ex) {
			throw new TrainException(this, ex);
		}
	}
	
	/**
	 * Turns the train onto the next micro path: swaps the trainset, builds a new path, locks its
	 * initial sections before shutting the old one, rebuilds footprints and reservation, spawns a
	 * connected outgoing train if needed, and returns the knowledge of the next stop signal.
	 */
	@Override
	public SimSignalKnowledge restart(ScheduleBuilder s)
	{
		microTrainPath = microTrainPath.getNextPath();
		// At the end of the train path this throws IllegalStateException, with microTrainPath
		// already set to null.
		Preconditions.checkState(microTrainPath != null, "Restart at end of train path");
		
		// The real trainset now comes from the new path; currentTrainset keeps wrapping it.
		currentRealTrainset.setInner(factory.createEntityFor(microTrainPath.getTrainset(), SimTrainset.class));
		
		// Prepare the new Standard Path
		AbstractSimTrainPath oldStandardSimTrainPath = standardSimTrainPath;
		
		// A fresh provider for the new path, built exactly as at spawn.
		absoluteDistancePointsOfInterestProvider = new AbsoluteDistancePointsOfInterestProviderImpl(
				poiRegistrar,
				factory,
				this,
				currentTrainset,
				Lookups.fixed(currentStepProvider, scheduler));
		standardSimTrainPath = createSimTrainPath(microTrainPath, absoluteDistancePointsOfInterestProvider, context);
		standardSimTrainPath.addMicroTrainPathChangeListener(this);
		
		// The new suppliers must be taken before the footprint below is built from them.
		nextEdgeSupplier = standardSimTrainPath.getNextEdgeSupplier();
		nextRouteSupplier = standardSimTrainPath.getNextAllocatedRouteSupplier();
		
		// Lock the new initial sections, then shut the old path
		lockInitialLockingSection(standardSimTrainPath.getInitialLockedSections(), s.getCurrentTime(), 0, standardSimTrainPath.getInitialLockedSectionsReleaseTime());
		// The initial sections were just locked with an initialReservationLength of 0, so their
		// release at the cleared signal only unlocks them and leaves the reservation end
		// unchanged.
		oldStandardSimTrainPath.onTrainKilled(s.getCurrentTime());
		
		// these change at each restart
		trainPathEdgeFactory.clear();		
		// The new altitude provider starts from the altitude reached on the previous path.
		altitudeProvider = new SimTrainAltitude(altitudeProvider.getAltitude());
		
		// Both limits are relative to the path start: with a starting offset of 50, 300 reserved
		// and 120 occupied, the start is 350 and the end is -70.
		double initialReservationStart = microTrainPath.getStartingEdgeOffset() + microTrainPath.getInitialReservedEdgesLength();
		double initialReservationEnd = microTrainPath.getStartingEdgeOffset() - microTrainPath.getInitialOccupiedEdgesLength();
		InitialFootprint initialFootprint = new MicroTrainPathInitialFootprintAdapter(microTrainPath, factory);
		// The stepwise footprint is rebuilt on the new path's initial footprint and edge supplier.
		stepwiseFootprint = new StandardSimTrainFootprint(initialFootprint, currentTrainset, nextEdgeSupplier, poiBuilderFactory, altitudeProvider);
		AbsoluteDistanceSimTrainFootprint absoluteDistanceFootprint = new AbsoluteDistanceSimTrainFootprint(
				stepwiseFootprint,
				absoluteDistancePointsOfInterestProvider
		);
		// The old provider's total is read before it is replaced, so total distance keeps counting
		// across turnbacks.
		absoluteDistanceProvider = new OffsetAbsoluteDistanceProvider(
				absoluteDistanceFootprint, absoluteDistanceProvider.getTotalDistance()
		);
		// Runs one action later and reads the reservation field then, which by that time holds the
		// reservation created below; the limits are shifted by the absolute distance reached, for
		// example 350 + 12000 = 12350.
		s.after(0).call(sb -> {
			logger.debug("{}:\u00a0{} - Reservation Start = {} meters", s.getCurrentTime(), this, (initialReservationStart + currentStep.getAbsoluteFinalDistance()));
			logger.debug("{}:\u00a0{} - Reservation End = {} meters", s.getCurrentTime(), this, (initialReservationEnd + currentStep.getAbsoluteFinalDistance()));
			reservation.open(
					sb.getCurrentTime(),
					initialReservationStart + currentStep.getAbsoluteFinalDistance(),
					initialReservationEnd + currentStep.getAbsoluteFinalDistance()
			);
		});
		// Route points-of-interest are served for the new path through the composite factory.
		routePoiProviderFactory = new DelegatingRoutePointsOfInterestProviderFactory(this, factory);
		// The interlocking footprint starts at the relative reservation start and then follows the
		// new path's route allocations.
		interlockingFootprint = new SimTrainInterlockingFootprint(
				initialReservationStart,
				this,
				currentTrainset,
				routePoiProviderFactory,
				absoluteDistanceFootprint
		);
		standardSimTrainPath.addRouteAllocationListener(interlockingFootprint);
		standardSimTrainPath.addRouteAllocationListener(routeAllocationListenerProxy);
		footprint = interlockingFootprint;
		// Halt positions now come from the new path.
		haltPositionsSource.setInner(standardSimTrainPath.getHaltPositionsSource());
		
		macroEdgeProvider = new MicroTrainPathMacroEdgeProvider(microTrainPath, absoluteDistanceProvider);
		standardSimTrainPath.addMicroTrainPathChangeListener(macroEdgeProvider);
		// Station axis passes advance the macro edge provider, read from the field when the
		// callback runs.
		behaviour.onPass(StationReferencePointOfInterest.class, t -> t.registerCallback(ctx -> {
			StationReferencePointOfInterest poi = ctx.getPointOfInterest();
			double passAbsoluteDistance = ctx.getAbsoluteDistance();
			macroEdgeProvider.passStationAxis(poi.getOperationControlPoint(), passAbsoluteDistance);
		}));
		// New reservation bound to the new macro edge provider; the action scheduled above opens
		// it.
		reservation = new StandardSimTrainReservation(this, eventsSink, macroEdgeProvider);
		
		// Listeners hear restarted before the trainset change, restart and turnback events.
		listenerSupport.getProxy().restarted(this, s.getCurrentTime());
		
		MacroTrainActualPathEntry currentEntry = journal.getCurrentEntry();
		// A trainset change at the current entry gets its own event.
		if (currentEntry.isTrainsetChange()) {
			eventsSink.post(new SimTrainTrainsetChangeEvent(s.getCurrentTime(), this, currentEntry));
		}
		
		// Spawn the first outgoing train, if not spawned yet.
		MacroActualTrainsConnection connection = currentEntry.getConnection();
		// Same outgoing-train handling as at kill, but taken after departure.
		if (connection != null) {
			Iterable<MacroTrainActualPathEntry> outgoingPathEntries = connection.getOutgoingPathEntriesAfterDeparture(course);
			for (MacroTrainActualPathEntry macroTrainActualPathEntry : outgoingPathEntries) {
				if (!macroTrainActualPathEntry.isSpawned()) {
					MacroTrain startingTrain = macroTrainActualPathEntry.getMacroTrain();
					SimTrain nextTrain = factory.createEntityFor(startingTrain, SimTrain.class);
					nextTrain.spawnTrain(s.getCurrentTime(), currentEntry.getControlPoint());
					standardSimTrainPath.assignCurrentReservationToAnotherTrain(s.getCurrentTime(), nextTrain);
				}
				break;
			}
		}
		
		// The next stop signal of the new path is named in the restart event and drives the steps
		// below.
		SimStopSignal nextStopSignal = standardSimTrainPath.getNextStopSignal();
		eventsSink.post(new SimTrainRestartEvent(s.getCurrentTime(), this, course, currentEntry, nextStopSignal));
		eventsSink.post(new SimTrainTurnbackEvent(s.getCurrentTime(), this, course, currentEntry));
		
		// The train enters the sight zone of the next stop signal at once, and the signal is told
		// the train stands at it before dispatching runs.
		SimSignalKnowledge signalKnowledge = factory.createEntityFor(nextStopSignal, SimSignalKnowledge.class);
		signalKnowledge.onEnteringSightZone(this, null, s.getCurrentTime());
		
		nextStopSignal.trainStopped(s.getCurrentTime(), this);
		// The current entry is passed twice, as in doSpawnTrain.
		dispatchingProcessor.process(s.getCurrentTime(), this, journal.getCurrentEntry(), nextStopSignal, journal.getCurrentEntry(), context);
		
		// The caller receives the knowledge of the signal the train now waits at.
		return signalKnowledge;
	}
	
	/**
	 * Factory hook for the sim path; the absolute distance provider created just before is passed
	 * in as allocation listener.
	 */
	protected AbstractSimTrainPath createSimTrainPath(MicroTrainPath microTrainPath,
	                                                  MicroTrainPathAllocationListener microTrainPathAllocationListener,
	                                                  Lookup context)
	{
		return new DispatchingSimTrainPath(this, microTrainPath.getMacroPathSegment(), microTrainPath, microTrainPathAllocationListener, context);
	}
	
	/**
	 * Called when the train is ready to leave; it asks a dispatcher or reserves departure routes
	 * depending on where the next stop signal is: in the current interlocked station, in another
	 * interlocked station, or in a plain signalled section.
	 */
	@Override
	public void signalTrainReadyToStart(double time)
	{
		// Cannot leave without reserving a departure route.
		// At an OCP, the train must be given authority to leave by the dispatcher.
		// At a PCP, the train is allowed to leave as soon as the next exit signal opens.
		
		SimStopSignal nextStopSignal = standardSimTrainPath.getNextStopSignal();
		
		MacroStation currentStation = journal.getCurrentEntry().getStation();
		MacroStation nextSignalStation = nextStopSignal.getStation();
		
		// Routes are reserved only when the signal is known, visible and shows stop; a visible
		// signal not at stop needs nothing.
		SimSignalKnowledge signalKnowledge = factory.createEntityFor(nextStopSignal, SimSignalKnowledge.class);
		
		// The exit signal is in the current interlocked station: its interlocking's dispatcher
		// decides if there is one; otherwise the train reserves itself.
		if (currentStation == nextSignalStation && currentStation.getStationType().hasInterlocking()) {
			// The signal is behind the halt point, at OCP we're stuck till dispatcher allows us to leave
			SimStationDispatcher nextSignalDispatcher = nextStopSignal.getInterlocking()
			                                                          .getDispatcher();
			if (nextSignalDispatcher != null) {
				// Ask the dispatcher
				nextSignalDispatcher.trainReadyToLeave(time, this, nextStopSignal, standardSimTrainPath.getLastReservedRoute(), journal.getCurrentEntry());
			}
			else {
				if (signalKnowledge.isKnownBy(this) && signalKnowledge.isVisibleBy(this) && signalKnowledge.getInfoForTrain(this).isStopAtSignal()) {
					// The combined evaluator joins the signal's lookahead route count and
					// STARTING_TRAIN_RESERVATION_LENGTH.
					IncrementalReservationEvaluator safetyEvaluator = IncrementalReservationEvaluator.count(nextStopSignal.getLookaheadRoutes());
					IncrementalReservationEvaluator simpleDistanceEvaluator = IncrementalReservationEvaluator.distance(STARTING_TRAIN_RESERVATION_LENGTH);
					IncrementalReservationEvaluator combinedEvaluator = IncrementalReservationEvaluator.composite(safetyEvaluator, simpleDistanceEvaluator);
					nextStopSignal.getInterlocking()
					              .reserveRoute(time, this, nextStopSignal, standardSimTrainPath.getLastReservedRoute(), combinedEvaluator);
				}
				else if (!signalKnowledge.isKnownBy(this) || !signalKnowledge.isVisibleBy(this)) {
					// A warning is logged only when the signal is unknown or not visible.
					logger.warn("{}: Train {} is ready to leave station {}, but can't see an exit signal", time, this, currentStation);
				}
			}
		}
		else if (nextSignalStation != null && nextSignalStation.getStationType().hasInterlocking()) {
			
			// At a segment boundary the train reserves into the next interlocked station itself.
			if (journal.getCurrentEntry().isSegmentBoundary() && nextSignalStation.getStationType().hasInterlocking()) {
				if (signalKnowledge.isKnownBy(this) && signalKnowledge.isVisibleBy(this) && signalKnowledge.getInfoForTrain(this).isStopAtSignal()) {
					IncrementalReservationEvaluator safetyEvaluator = IncrementalReservationEvaluator.count(nextStopSignal.getLookaheadRoutes());
					IncrementalReservationEvaluator simpleDistanceEvaluator = IncrementalReservationEvaluator.distance(STARTING_TRAIN_RESERVATION_LENGTH);
					IncrementalReservationEvaluator combinedEvaluator = IncrementalReservationEvaluator.composite(safetyEvaluator, simpleDistanceEvaluator);
					nextStopSignal.getInterlocking()
					              .reserveRoute(time, this, nextStopSignal, standardSimTrainPath.getLastReservedRoute(), combinedEvaluator);
				}
				else if (!signalKnowledge.isKnownBy(this) || !signalKnowledge.isVisibleBy(this)) {
					logger.warn("{}: Train {} is ready to leave station {}, but can't see an exit signal", time, this, currentStation);
				}
			}
			else if (currentStation.getStationType().hasInterlocking()) {
				if (signalKnowledge.isKnownBy(this) && signalKnowledge.isVisibleBy(this) && signalKnowledge.getInfoForTrain(this).isStopAtSignal()) {
					SimStationDispatcher currentStationDispatcher = factory.createEntityFor(currentStation, SimStationDispatcher.class);
					currentStationDispatcher.trainReadyToLeave(time, this, nextStopSignal, standardSimTrainPath.getLastReservedRoute(), journal.getCurrentEntry());
				}
			}
		}
		else {
			// The signal is in a simple signalled section. Just reserve
			if (signalKnowledge.isKnownBy(this) && signalKnowledge.isVisibleBy(this) && signalKnowledge.getInfoForTrain(this).isStopAtSignal()) {
				IncrementalReservationEvaluator safetyEvaluator = IncrementalReservationEvaluator.count(nextStopSignal.getLookaheadRoutes());
				IncrementalReservationEvaluator simpleDistanceEvaluator = IncrementalReservationEvaluator.distance(STARTING_TRAIN_RESERVATION_LENGTH);
				IncrementalReservationEvaluator combinedEvaluator = IncrementalReservationEvaluator.composite(safetyEvaluator, simpleDistanceEvaluator);
				nextStopSignal.getInterlocking()
				              .reserveRoute(time, this, nextStopSignal, standardSimTrainPath.getLastReservedRoute(), combinedEvaluator);
				
			}
		}
	}
	
	/**
	 * Each call of the returned factory copies the footprint current at that time; decide passes
	 * it to the sequence selector.
	 */
	public SimTrainFootprintFactory getTemporarySimTrainFootprintFactory()
	{
		return this::createTemporaryFootprint;
	}
	
	/**
	 * Requires footprint to be set.
	 */
	private MutableSimTrainFootprint createTemporaryFootprint()
	{
		return footprint.createTemporaryCopy();
	}
	
	
	//
	// Spawn Train
	//
	
	public void doSpawnTrain(ScheduleBuilder s, OperationControlPoint startingOCP)
	{
		try {
			// Spawning is allowed only from the origin entry; each postponed retry reaches this
			// check again.
			Preconditions.checkState(journal.getCurrentEntry().isOrigin(), "Train " + this + " not spawned from the origin");
			
			nextEdgeSupplier = standardSimTrainPath.getNextEdgeSupplier();
			nextRouteSupplier = standardSimTrainPath.getNextAllocatedRouteSupplier();
			
			InitialFootprint initialFootprint = new MicroTrainPathInitialFootprintAdapter(microTrainPath, factory);
			// Halt positions must be wired before the footprint built below is advanced.
			haltPositionsSource.setInner(standardSimTrainPath.getHaltPositionsSource());
			
			// Behaviour
			behaviour.onPass(StationReferencePointOfInterest.class, t -> t.registerCallback(ctx -> {
				// The four callbacks below turn station axis passes, halt stops, route signal
				// passes and info marker passes into events carrying the pass time and absolute
				// distance.
				StationReferencePointOfInterest poi = ctx.getPointOfInterest();
				double passAbsoluteDistance = ctx.getAbsoluteDistance();
				double passTime = ctx.getScheduleBuilder().getCurrentTime();
				eventsSink.post(new SimTrainStationAxisPassEvent(this, passTime, passAbsoluteDistance, poi.getOperationControlPoint()));
			}));
			behaviour.onStop(HaltPositionPointOfInterest.class, t -> t.registerCallback(ctx -> {
				HaltPositionPointOfInterest poi = ctx.getConstraint();
				double passAbsoluteDistance = ctx.getAbsoluteDistance();
				double passTime = ctx.getScheduleBuilder().getCurrentTime();
				eventsSink.post(new SimTrainStationStopEvent(this, passTime, passAbsoluteDistance, poi.getOperationControlPoint()));
			}));
			behaviour.onPass(RouteSignalPointOfInterest.class, t -> t.registerCallback(ctx -> {
				RouteSignalPointOfInterest poi = ctx.getPointOfInterest();
				double passAbsoluteDistance = ctx.getAbsoluteDistance();
				double passTime = ctx.getScheduleBuilder().getCurrentTime();
				eventsSink.post(new SimTrainSignalPassEvent(this, passTime, passAbsoluteDistance, poi.getSignal()));
			}));
			behaviour.onPass(InfoMarkerPointOfInterest.class, t -> t.registerCallback(ctx -> {
				InfoMarkerPointOfInterest poi = ctx.getPointOfInterest();
				double passAbsoluteDistance = ctx.getAbsoluteDistance();
				double passTime = ctx.getScheduleBuilder().getCurrentTime();
				eventsSink.post(new SimTrainInfoMarkerPassEvent(this, passTime, passAbsoluteDistance, poi.getInfoMarker()));
			}));
			
			// this does not change for the lifetime of the train (other than for restart)
			altitudeProvider = new SimTrainAltitude();
			
			// The stepwise footprint is wrapped by the absolute distance footprint, whose provider
			// starts counting from 0 at first spawn.
			stepwiseFootprint = new StandardSimTrainFootprint(initialFootprint, currentTrainset, nextEdgeSupplier, poiBuilderFactory, altitudeProvider);
			AbsoluteDistanceSimTrainFootprint absoluteDistanceFootprint = new AbsoluteDistanceSimTrainFootprint(
					stepwiseFootprint,
					absoluteDistancePointsOfInterestProvider
			);
			absoluteDistanceProvider = new OffsetAbsoluteDistanceProvider(absoluteDistanceFootprint, 0);
			
			// With a starting offset of 50, 300 reserved and 120 occupied, the start is 350, the
			// end -70 and the length 420.
			double initialReservationStart = microTrainPath.getStartingEdgeOffset() + microTrainPath.getInitialReservedEdgesLength();
			double initialReservationEnd = microTrainPath.getStartingEdgeOffset() - microTrainPath.getInitialOccupiedEdgesLength();
			double initialReservationLength = initialReservationStart - initialReservationEnd;
			
			// The macro edge provider follows the path's micro path changes and is advanced at
			// station axis passes below.
			macroEdgeProvider = new MicroTrainPathMacroEdgeProvider(microTrainPath, absoluteDistanceProvider);
			standardSimTrainPath.addMicroTrainPathChangeListener(macroEdgeProvider);
			behaviour.onPass(StationReferencePointOfInterest.class, t -> t.registerCallback(ctx -> {
				StationReferencePointOfInterest poi = ctx.getPointOfInterest();
				double passAbsoluteDistance = ctx.getAbsoluteDistance();
				macroEdgeProvider.passStationAxis(poi.getOperationControlPoint(), passAbsoluteDistance);
			}));
			
			// Keep-initial-order is checked only when the entry is not a connection.
			MacroTrainActualPathEntry currentEntry = journal.getCurrentEntry();
			if (!currentEntry.isConnection()) {
				KeepInitialOrderDispatchingHint dispatchingHint = currentEntry.getDispatchingHint(KeepInitialOrderDispatchingHint.class);
				if (dispatchingHint != null) {
					// The previous train is looked up among entries on the same outbound edge,
					// ordered by departure time.
					MacroTrainActualPathEntry prevTrainEntry = currentEntry.getActualTimetable()
					                                                       .getPrevEntryByOutboundEdge(currentEntry, MacroTrainPathEntry::getDepartureTime);
					// If that train has not departed, the spawn is postponed: a conflict notice is
					// posted and doSpawnTrain is scheduled at its departure time plus the hint's
					// headway, for example 3600 + 120 = 3720.
					if (prevTrainEntry != null && !prevTrainEntry.isDeparted()) {
						eventsSink.post(new TrainConflictEvent(
								this,
								s.getCurrentTime(),
								"Keep initial order: train %s can leave %s after %s.",
								this,
								currentEntry.getStationCode(),
								prevTrainEntry.getMacroTrain()
						));
						prevTrainEntry.addDepartureListener(departureTime -> {
							scheduler.at(departureTime + dispatchingHint.getHeadway())
							         .phase(Phases.NEXT)
							         .withContext(this)
							         .call(this::doSpawnTrain, startingOCP);
						});
						return;
					}
				}
			}
			
			// Every initial locking section must be lockable; the first one that is not posts a
			// conflict notice and registers a listener that retries the spawn when it is next
			// locked or unlocked.
			for (SimLockingSection initialLockedSection : standardSimTrainPath.getInitialLockedSections()) {
				if (!initialLockedSection.canBeLocked(s.getCurrentTime(), this)) {
					logger.debug("{}: Train {} trying to spawn, but locking section {} is unavailable", s.getCurrentTime(), this, initialLockedSection);
					eventsSink.post(new TrainConflictEvent(this,
							s.getCurrentTime(),
							"Locking section %s not available.",
							initialLockedSection
					));
					initialLockedSection.addLockingSectionListener(
							new SimLockingSection.SimLockingSectionListener()
							{
								@Override
								public void locked(SimLockingSection self, double time, SimTrain train)
								{
									// Both notifications retry in the NEXT phase at the time of
									// the change.
									scheduler.at(time)
									         .withContext(StandardSimTrain.this)
									         .phase(Phases.NEXT)
									         .call(StandardSimTrain.this::doSpawnTrain, startingOCP);
								}
								
								@Override
								public void unlocked(SimLockingSection self, double time, SimTrain train)
								{
									logger.debug("{}: Train {} tried to spawn, locking section {} was unavailable, but now is free. ", s.getCurrentTime(), StandardSimTrain.this, initialLockedSection);
									scheduler.at(time)
									         .withContext(StandardSimTrain.this)
									         .phase(Phases.NEXT)
									         .call(StandardSimTrain.this::doSpawnTrain, startingOCP);
								}
							},
							true
					);
					return;
				}
			}
			
			// For a flying start the first route of the micro path must be reservable; otherwise
			// the spawn is retried when the route becomes FREE.
			if (journal.getCurrentEntry().isFlyingStart()) {
				// Initial check: the first route must be free
				PeekingIterator<SimRoute> firstAllocatedRoutes = Iterators.peekingIterator(
						FluentIterable.from(microTrainPath.getRoutes())
						              .transform(factory.createTransform(SimRoute.class))
						              .iterator()
				);
				// Assumes the path has at least one route; the remaining routes go to
				// canBeReservedTo as lookahead.
				SimRoute firstRoute = firstAllocatedRoutes.next();
				
				if (!firstRoute.canBeReservedTo(s.getCurrentTime(), this, null, firstAllocatedRoutes)) {
					eventsSink.post(new TrainConflictEvent(this,
							firstRoute,
							s.getCurrentTime(),
							"Route %s not available. Current state: %s (%s)",
							firstRoute,
							firstRoute.getState(),
							firstRoute.getExtendedState(this)
					));
					firstRoute.addStateListener(new SimRoute.SimRouteStateListener()
					{
						@Override
						public void stateChanged(SimRoute self,
						                         double time,
						                         SimRoute.State oldState,
						                         SimRoute.State newState,
						                         SimTrain train)
						{
							if (newState == SimRoute.State.FREE) {
								scheduler.at(time)
								         .withContext(StandardSimTrain.this)
								         .phase(Phases.NEXT)
								         .call(StandardSimTrain.this::doSpawnTrain, startingOCP);
								
								// The listener removes itself so only one retry is scheduled for
								// this wait.
								firstRoute.removeStateListener(this);
							}
						}
					});
					return;
				}
			}
			
			// From here the spawn goes ahead without waiting.
			routePoiProviderFactory = new DelegatingRoutePointsOfInterestProviderFactory(this, context, factory);
			interlockingFootprint = new SimTrainInterlockingFootprint(initialReservationStart, this, currentTrainset, routePoiProviderFactory, absoluteDistanceFootprint);
			
			// Both the interlocking footprint and the shared proxy receive the path's route
			// allocations.
			standardSimTrainPath.addRouteAllocationListener(interlockingFootprint);
			standardSimTrainPath.addRouteAllocationListener(routeAllocationListenerProxy);
			
			// The initial sections are locked with the full initial reservation length, which is
			// added to the reservation end when the cleared signal is passed.
			lockInitialLockingSection(standardSimTrainPath.getInitialLockedSections(), s.getCurrentTime(), initialReservationLength, standardSimTrainPath.getInitialLockedSectionsReleaseTime());
			
			// From here getMaximumSpeed and temporary footprints work.
			footprint = interlockingFootprint;
			
			factory.createEntityFor(journal.getCurrentEntry().getStation(), SimStation.class)
			       .onStationEvent(s.getCurrentTime(), this, SimStation.EventType.TRAIN_SPAWNED);
			// The path is told of the spawn after the station has been notified.
			standardSimTrainPath.onTrainSpawned(s.getCurrentTime());
			
			reservation = new StandardSimTrainReservation(this, eventsSink, macroEdgeProvider);
			// Opened with the path-relative limits computed above.
			reservation.open(s.getCurrentTime(), initialReservationStart, initialReservationEnd);
			
			// The edges under the train at spawn are occupied before the signal is sighted.
			for (SimTrainPathEdge pathEdge : initialFootprint.initialOccupiedEdges()) {
				pathEdge.occupy(s.getCurrentTime(), this);
			}
			
			SimStopSignal nextStopSignal = standardSimTrainPath.getNextStopSignal();
			
			SimSignalKnowledge signalKnowledge = factory.createEntityFor(nextStopSignal, SimSignalKnowledge.class);
			signalKnowledge.onEnteringSightZone(this, null, s.getCurrentTime());
			// Dispatching runs with the current entry given both as entry and as reference entry.
			dispatchingProcessor.process(s.getCurrentTime(), this, journal.getCurrentEntry(), nextStopSignal, journal.getCurrentEntry(), context);
			
			double time = s.getCurrentTime();
			if (journal.getCurrentEntry().isFlyingStart()) {
				
				// Lock all the initial routes.
				// Spawn the train at its cruising speed.
				// For the above to happen, don't stop at the first signal.
				// The "clear route" will be sent when the route ahead has been locked.
				
				double initialSpeed = Math.min(getMaximumSpeed() * performances.getCruising(), currentTrainset.getMaximumSpeed());
				
				// Initial speed is the lower of the footprint's maximum times cruising and the
				// trainset's maximum: 40 with cruising 0.9 gives 36, capped to 33 if the
				// trainset's maximum is 33.
				currentStep = Step.cruising(this, initialSpeed)
				                  .atTime(time);
				// Listeners hear spawned before the route ahead is locked; the spawned event and
				// journal spawn come from flyingStart.
				listenerSupport.getProxy().spawned(this, time);
				SimRoute firstRoute = standardSimTrainPath.getNextRoute(time, nextStopSignal);
				double brakingPerformance = 0.8 * performances.getBraking();
				double gradient = 0;
				
				// The braking system depends on the first route and the trainset's capabilities.
				BrakingSystem brakingSystem = firstRoute.getBrakingSystem(currentTrainset.getCapabilities());
				
				double secondsMargin = 2;
				double metersMargin = 40;
				// Distance to reserve: estimated braking distance at zero gradient plus 2 seconds
				// at the initial speed plus 40; a braking distance of 500 at speed 30 gives 500 +
				// 60 + 40 = 600.
				double initialStoppingDistance = currentTrainset.getEstimatedBrakingDistance(
						initialSpeed,
						brakingPerformance,
						0,
						brakingSystem
				) + secondsMargin * initialSpeed + metersMargin;
				
				// Reservation covers both the signal's lookahead route count and the computed
				// stopping distance.
				IncrementalReservationEvaluator safetyEvaluator = IncrementalReservationEvaluator.count(nextStopSignal.getLookaheadRoutes());
				IncrementalReservationEvaluator simpleDistanceEvaluator = IncrementalReservationEvaluator.distance(initialStoppingDistance);
				IncrementalReservationEvaluator combinedEvaluator = IncrementalReservationEvaluator.composite(safetyEvaluator, simpleDistanceEvaluator);
				
				// If the next signal belongs to another station and is kept closed, the driver
				// boards and the train starts at once without waiting for a route lock.
				MacroStation currentStation = journal.getCurrentEntry().getStation();
				MacroStation nextSignalStation = nextStopSignal.getStation();
				// The next signal belongs to another station and is kept closed: start right away
				if (currentStation != nextSignalStation
						&& nextSignalStation != null
						&& nextStopSignal.keepClosed(this)) {
					driver.boardTrain(s, startingOCP, signalKnowledge);
					flyingStart(time);
					return;
				}
				
				// Registered before reserveRoute at the end of this branch, so a lock reported
				// while that call runs is not missed; the train starts once both the first route
				// and the last reserved route are locked by it.
				firstRoute.addStateListener(new SimRoute.SimRouteStateListener()
				{
					@Override
					public void stateChanged(SimRoute self,
					                         double time,
					                         SimRoute.State oldState,
					                         SimRoute.State newState,
					                         SimTrain train)
					{
						// The listener removes itself on the first lock by this train, before the
						// last reserved route is checked.
						if (newState == SimRoute.State.LOCKED && train == StandardSimTrain.this) {
							firstRoute.removeStateListener(this);
							SimRoute lastReservedRoute = standardSimTrainPath.getLastReservedRoute();
							// the returned route may be the same of the firstRoute,
							// but it may also have changed, so we must check whether lastReservedRoute
							// is locked by this train, even if the previous condition is true.
							if (lastReservedRoute.isLockedBy(StandardSimTrain.this)) {
								flyingStart(time);
							}
							else {
								// The second listener waits for the last reserved route in the
								// same way and removes itself once it is locked.
								lastReservedRoute.addStateListener(new SimRoute.SimRouteStateListener()
								{
									@Override
									public void stateChanged(SimRoute self,
									                         double time,
									                         SimRoute.State oldState,
									                         SimRoute.State newState,
									                         SimTrain train)
									{
										if (newState == SimRoute.State.LOCKED && train == StandardSimTrain.this) {
											lastReservedRoute.removeStateListener(this);
											flyingStart(time);
										}
									}
								});
							}
						}
					}
				});
				
				// Only fire the train ready at a station if this signal has a dispatcher,
				// i.e. if the next station is an OCP.
				if (currentStation == nextSignalStation && currentStation.getStationType().hasInterlocking()) {
					SimStationDispatcher nextSignalDispatcher = nextStopSignal.getInterlocking()
					                                                          .getDispatcher();
					if (nextSignalDispatcher != null) {
						nextSignalDispatcher.trainReadyToLeave(time, this, nextStopSignal, standardSimTrainPath.getLastReservedRoute(), journal.getCurrentEntry());
					}
				}
				else if (currentStation.getStationType().hasInterlocking()) {
					// When the signal is in another station, the current interlocked station's
					// dispatcher is told only if the signal is known, visible and at stop.
					if (signalKnowledge.isKnownBy(this) && signalKnowledge.isVisibleBy(this) && signalKnowledge.getInfoForTrain(this).isStopAtSignal()) {
						SimStationDispatcher currentStationDispatcher = factory.createEntityFor(currentStation, SimStationDispatcher.class);
						currentStationDispatcher.trainReadyToLeave(time, this, nextStopSignal, standardSimTrainPath.getLastReservedRoute(), journal.getCurrentEntry());
					}
				}
				
				// lock the first safetyOnlyRoutes routes.
				// after the route ahead has been allocated,
				// send the okay to start.
				nextStopSignal.getInterlocking()
				              .reserveRoute(time, this, nextStopSignal, standardSimTrainPath.getLastReservedRoute(), combinedEvaluator);
			}
			else {
				// Standing start: spawned event, journal spawn, listeners, stationary step, a stop
				// event at distance 0, then the next signal is told the train stands at it.
				eventsSink.post(new SimTrainSpawnedEvent(time, this, journal.getCurrentEntry(), nextStopSignal));
				journal.spawnAtStation(startingOCP, time);
				listenerSupport.getProxy().spawned(this, time);
				
				currentStep = Step.stationary(this)
				                  .atTime(time);
				
				eventsSink.post(new SimTrainStepEvent(time, this, currentStep));
				eventsSink.post(new SimTrainStationStopEvent(this, time, 0, journal.getCurrentEntry().getControlPoint()));
				nextStopSignal.trainStopped(time, this);
				
				// Spawn the first outgoing train, if not spawned yet.
				MacroActualTrainsConnection connection = currentEntry.getConnection();
				// A connection at the origin spawns its first outgoing train and hands it this
				// path's reservation, as at restart.
				if (connection != null) {
					for (MacroTrainActualPathEntry macroTrainActualPathEntry : connection.getOutgoingPathEntriesAfterDeparture(course)) {
						if (!macroTrainActualPathEntry.isSpawned()) {
							MacroTrain startingTrain = macroTrainActualPathEntry.getMacroTrain();
							SimTrain nextTrain = factory.createEntityFor(startingTrain, SimTrain.class);
							nextTrain.spawnTrain(time, currentEntry.getControlPoint());
							standardSimTrainPath.assignCurrentReservationToAnotherTrain(time, nextTrain);
						}
						break;
					}
				}
			}
			// Reached by the standing start and by the flying start that waits for route locks;
			// the kept-closed branch boarded and returned earlier.
			driver.boardTrain(s, startingOCP, signalKnowledge);
		}
		catch (RuntimeException ex) {
			throw new TrainException(this, ex);
		}
	}
	
	/**
	 * Completes a flying start: posts the spawned event, lowers the cruising speed until a
	 * stopping distance can be computed, records the spawn in the journal and schedules the first
	 * decide at the same time.
	 */
	private void flyingStart(double time)
	{
		// While the stopping distance can't be calculated at the current speed,
		// reduce the speed by 5%
		
		eventsSink.post(new SimTrainSpawnedEvent(time, this, journal.getCurrentEntry(), standardSimTrainPath.getNextStopSignal()));
		
		// Step and trainset are read through method references, so each loop pass sees the reduced
		// step.
		StoppingDistance flyingStartStoppingDistance = new StoppingDistanceImpl(inputVerifier,
				this::createTemporaryFootprint,
				performances,
				this::getCurrentStep,
				this::getCurrentTrainset
		);
		// NaN means no stopping distance can be found at this speed; each pass lowers the speed by
		// 5%, for example 36, 34.2, 32.49.
		while (Double.isNaN(flyingStartStoppingDistance.calculate())) {
			currentStep = Step.cruising(this, currentStep.getFinalSpeed() * 0.95)
			                  .atTime(time);
		}
		// The journal records the spawn at the current entry's control point.
		journal.spawnAtStation(journal.getCurrentEntry().getControlPoint(), time);
		eventsSink.post(new SimTrainStepEvent(time, this, currentStep));
		
		// Start deciding right away
		scheduler.at(time)
		         .phase(Phases.DECIDE)
		         .call(this::decide);
	}
	
	/**
	 * Locks the given sections now and, on the first pass of a cleared signal, schedules their
	 * release after releaseTime, unlocking only those still locked by this train and extending the
	 * reservation end by initialReservationLength.
	 */
	private void lockInitialLockingSection(Set<SimLockingSection> initialLockedSections, double time, double initialReservationLength, double releaseTime)
	{
		for (SimLockingSection initialLockedSection : initialLockedSections) {
			initialLockedSection.lock(time, this);
		}
		behaviour.onPass(SignalClearedPointOfInterest.class,
				t -> t.registerCallbackOnce(ctx -> ctx.getScheduleBuilder().after(releaseTime)
				                                      .call(sb -> {
					                                      for (SimLockingSection lockedSection : initialLockedSections) {
						                                      // Sections no longer locked by this train are left
						                                      // alone.
						                                      if (lockedSection.isLockedBy(this)) {
							                                      lockedSection.unlock(sb.getCurrentTime(), this);
						                                      }
					                                      }
					                                      logger.debug("{}:\u00a0{} - Reservation End + {} meters", sb.getCurrentTime(), this, initialReservationLength);
					                                      // The reservation read here is the one current when
					                                      // the release runs.
					                                      reservation.incrementEnd(sb.getCurrentTime(), initialReservationLength);
				                                      })
				)
		);
	}
	
	
	//
	// Advance and decide
	//
	
	public void advance(ScheduleBuilder s, SelectedDriverInputSequence selectedSequence)
	{
		// Applies the step chosen by decide, then either schedules the next decide in the DECIDE
		// phase or, when unmet constraints hold the train, notifies them and stops it; exceptions
		// are rethrown as TrainException.
		try {
			currentStep = selectedSequence.feasibleStep();
			// This is the value the stoppingDistance lookup and halt-position stops read until the
			// next step.
			currentStoppingDistance = selectedSequence.distanceTraveled();
			
			// stationary train: no distance to advance
			if (currentStep.getStepDistance() == 0) {
				// With no distance covered, unmet constraints from the previous sequence mean the
				// train is held: zero-speed constraints are notified nearest first, the train
				// stops if running, and stop callbacks fire.
				UnmetConstraints reasons = selectedSequence.previousSequenceInfeasibilityReason();
				if (reasons != null && reasons.hasUnmetConstraints()) {
					reasons.getUnmetConstraintSortedByDistance(NotifiableZeroSpeedConstraint.class)
					       .forEach(constraint -> constraint.notifyStop(s.getCurrentTime(), currentStep, this));
					if (running) {
						stopTrain(s);
					}
					behaviour.fireStop(s, reasons, currentStep);
					return;
				}
				
				// Otherwise a running train decides again at once; a train that is not running
				// gets nothing scheduled and waits for startTrain.
				if (running) {
					// Decide again right away
					s.after(0).phase(Phases.DECIDE)
					 .call(this::decide);
					eventsSink.post(new SimTrainStepEvent(s.getCurrentTime(), this, currentStep));
				}
				return;
			}
			
			// Advancing the footprint by the step distance returns the points of interest crossed,
			// filtered by EnabledPointsOfInterest.
			PointsOfInterest pois = new EnabledPointsOfInterest(
					footprint.advance(currentStep.getStepDistance()), this);
			// Nearest first: notifiable points are notified, then pass callbacks fire for every
			// point.
			pois.getPointsOfInterestSortedByDistance(PointOfInterest.class)
			    .forEach(poi -> {
				    if (poi instanceof NotifiablePointOfInterest) {
					    ((NotifiablePointOfInterest) poi).notify(s.getCurrentTime(), currentStep, this);
				    }
				    behaviour.firePass(s, poi, currentStep);
			    });
			
			// Advance callbacks fire after all pass callbacks of the step.
			behaviour.fireAdvance(s, currentStep);
			
			double currentSpeed = currentStep.getFinalSpeed();
			// Stopping after moving also tells each occupied route the train stopped, and logs the
			// reason and progress.
			if (currentSpeed == 0) {
				// Train came to a halt: stop it if there are unmet constraints
				UnmetConstraints reasons = selectedSequence.previousSequenceInfeasibilityReason();
				if (reasons != null && reasons.hasUnmetConstraints()) {
					reasons.getUnmetConstraintSortedByDistance(NotifiableZeroSpeedConstraint.class)
					       .forEach(constraint -> constraint.notifyStop(s.getCurrentTime(), currentStep, this));
					for (SimRoute occupiedRoute : standardSimTrainPath.getOccupiedRoutes()) {
						occupiedRoute.trainStopped(s.getCurrentTime(), this);
					}
					if (logger.isDebugEnabled()) {
						String stoppedDueTo = reasons.getUnmetConstraints().map(Object::toString)
						                             .collect(Collectors.joining(", "));
						logger.debug("{}: Train {} stopped because of: {}", s.getCurrentTime(), this, stoppedDueTo);
					}
					// Partial distance is progress times the macro edge's micro length: progress
					// 0.25 on 2000 gives 500 and 25%.
					logger.info("{}: Train stopped, total distance: {}, partial distance: {}, progress: {}%",
							s.getCurrentTime(),
							absoluteDistanceProvider.getTotalDistance(),
							macroEdgeProvider.getProgress() * macroEdgeProvider.getEdge().getMicroLength(),
							macroEdgeProvider.getProgress() * 100
					);
					if (running) {
						stopTrain(s);
					}
					behaviour.fireStop(s, reasons, currentStep);
				}
				else {
					if (running) {
						// Decide again right away
						s.after(0).phase(Phases.DECIDE)
						 .call(this::decide);
						eventsSink.post(new SimTrainStepEvent(s.getCurrentTime(), this, currentStep));
					}
				}
			}
			else {
				// Still moving: decide again right away and report the step.
				s.after(0).phase(Phases.DECIDE)
				 .call(this::decide);
				eventsSink.post(new SimTrainStepEvent(s.getCurrentTime(), this, currentStep));
			}
		}
		catch (Exception ex) {
			throw new TrainException(this, ex);
		}
	}
	
	/**
	 * Plans the next move for the train.
	 *
	 * @param s the schedule builder
	 */
	public void decide(ScheduleBuilder s)
	{
		// Selection runs as an async task in the NEXT phase with this train as context; its
		// snapshot then goes to the call, which fires the sequence callbacks and schedules advance
		// after the step time, for example step time 1 at time 100 gives advance at 101.
		s.phase(Phases.NEXT).withContext(this)
		 .async(
				 () -> {
					 try {
						 // Evaluated from the current step with temporary footprint copies and the
						 // driver's sequences for the current time.
						 SelectedDriverInputSequence selectedSequence = sequenceSelector.selectBestSequence(
								 currentStep, getTemporarySimTrainFootprintFactory(),
								 currentTrainset,
								 driver.getDriverInputSequences(s.getCurrentTime())
						 );
						 return selectedSequence.takeSnapshot();
					 }
					 catch (RuntimeException ex) {
						 throw new TrainException(this, ex);
					 }
				 }
		 )
		 .call((sb, selectedSequence) -> {
			 try {
				 // Sequence callbacks fire before advance is scheduled.
				 selectedSequence.fireCallbacks(sb);
				 sb.after(selectedSequence.feasibleStep()
				                          .getStepTime())
				   .call(this::advance, selectedSequence);
			 }
			 catch (RuntimeException ex) {
				 throw new TrainException(this, ex);
			 }
		 });
	}
	
	@Override
	public <T> T lookup(Class<T> cls)
	{
		// Returns the first field that is an instance of cls in this fixed order, so a type
		// implemented by several fields resolves to the earliest; fields still null before spawn
		// never match.
		if (cls.isInstance(absoluteDistanceProvider)) {
			return cls.cast(absoluteDistanceProvider);
		}
		if (cls.isInstance(altitudeProvider)) {
			return cls.cast(altitudeProvider);
		}
		if (cls.isInstance(footprint)) {
			return cls.cast(footprint);
		}
		if (cls.isInstance(journal)) {
			return cls.cast(journal);
		}
		if (cls.isInstance(macroEdgeProvider)) {
			return cls.cast(macroEdgeProvider);
		}
		if (cls.isInstance(nextRouteSupplier)) {
			return cls.cast(nextRouteSupplier);
		}
		if (cls.isInstance(behaviour)) {
			return cls.cast(behaviour);
		}
		if (cls.isInstance(routeAllocationListenerProxy)) {
			return cls.cast(routeAllocationListenerProxy);
		}
		if (cls.isInstance(currentTrainset)) {
			return cls.cast(currentTrainset);
		}
		if (cls.isInstance(routePoiProviderFactory)) {
			return cls.cast(routePoiProviderFactory);
		}
		if (cls.isInstance(reservation)) {
			return cls.cast(reservation);
		}
		if (cls.isInstance(eventsSink)) {
			return cls.cast(eventsSink);
		}
		if (cls.isInstance(stoppingDistance)) {
			return cls.cast(stoppingDistance);
		}
		if (cls.isInstance(standardSimTrainPath)) {
			return cls.cast(standardSimTrainPath);
		}
		if (cls.isInstance(absoluteDistancePointsOfInterestProvider)) {
			return cls.cast(absoluteDistancePointsOfInterestProvider);
		}
		if (cls.isInstance(factory)) {
			return cls.cast(factory);
		}
		if (cls.isInstance(driver)) {
			return cls.cast(driver);
		}
		if (cls.isInstance(haltPositionsSource)) {
			return cls.cast(haltPositionsSource);
		}
		// An unmatched class throws rather than returning null.
		throw new IllegalArgumentException("Unknown class: " + cls.getSimpleName());
	}
	
	@Override
	public void addEventListener(SimTrainEventListener eventListener)
	{
		listenerSupport.addListener(eventListener);
	}
	
	@Override
	public void removeEventListener(SimTrainEventListener eventListener)
	{
		listenerSupport.removeListener(eventListener);
	}
	
	@Override
	public Iterable<SimTypedEventsListenerRegistry> getTypedListenerRegistries()
	{
		// Registries of the journal come first, followed by this train's own listener support.
		return Iterables.concat(journal.getTypedListenerRegistries(),
				Arrays.asList(listenerSupport));
	}
	
	
	/**
	 * Forwards journal delays to delay-aware performances on each arrival and departure, and on
	 * passes when allowed.
	 */
	private static class DelayAwarePerformanceListener implements SimTrainJournalListener
	{
		private final DelayAwareSimTrainPerformances delayAwareSimTrainPerformances;
		
		public DelayAwarePerformanceListener(DelayAwareSimTrainPerformances delayAwareSimTrainPerformances)
		{
			this.delayAwareSimTrainPerformances = delayAwareSimTrainPerformances;
		}
		
		@Override
		public void onArrival(MacroTrainActualPathEntry e,
		                      OperationControlPoint operationControlPoint,
		                      double time,
		                      int delay)
		{
			delayAwareSimTrainPerformances.onNewDelay(time, delay);
		}
		
		@Override
		public void onDeparture(MacroTrainActualPathEntry e,
		                        OperationControlPoint operationControlPoint,
		                        double time,
		                        int delay)
		{
			delayAwareSimTrainPerformances.onNewDelay(time, delay);
		}
		
		@Override
		public void onPass(MacroTrainActualPathEntry e,
		                   OperationControlPoint operationControlPoint,
		                   double time,
		                   int delay)
		{
			// Interpolated passes update the delay only when
			// ChangePerformancesOnInterpolatedPassSimulationOption is enabled.
			if (ChangePerformancesOnInterpolatedPassSimulationOption.INSTANCE.isEnabled() || !e.isInterpolation()) {
				delayAwareSimTrainPerformances.onNewDelay(time, delay);
			}
		}
	}
}
