/*
 * Runs one discrete-event simulation of a timetable over a micro model. The constructors build a
 * services lookup from three sources: the caller's context objects plus what incident context
 * sources derive from any Incidents among them, an optional lookup folder path, and the global
 * default lookup. simulate builds per-run schedulers, an event bus, singletons and an entity
 * factory, and exposes them together through one composite lookup. It then registers listeners,
 * spawns a SimTrain per seeding course and steps the scheduler in time slices. Events go out as
 * starting and started, one step event per slice, then finishing, finished and cleanup, or
 * aborting, aborted and cleanup when a step fails or is aborted.
 */
package com.cyrilia.trilogy.simulator;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.eventbus.SubscriberExceptionContext;
import com.cyrilia.trilogy.StopWatch;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.incidents.Incidents;
import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.settings.SimulationOptions;
import com.cyrilia.trilogy.simulation.settings.SimulationOptionsScope;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.events.SimAbortedEvent;
import com.cyrilia.trilogy.simulator.events.SimAbortingEvent;
import com.cyrilia.trilogy.simulator.events.SimCleanupEvent;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.events.SimFinishingEvent;
import com.cyrilia.trilogy.simulator.events.SimStartedEvent;
import com.cyrilia.trilogy.simulator.events.SimStartingEvent;
import com.cyrilia.trilogy.simulator.events.SimStepEvent;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactoryBuilder;
import com.cyrilia.trilogy.simulator.factory.SimulationOptionsAwareSingletonFactory;
import com.cyrilia.trilogy.simulator.factory.SingletonFactory;
import com.cyrilia.trilogy.simulator.incidents.IncidentContextSource;
import com.cyrilia.trilogy.simulator.scheduler.AsyncScheduler;
import com.cyrilia.trilogy.simulator.scheduler.AsyncSchedulerExecutor;
import com.cyrilia.trilogy.simulator.scheduler.DelegatingAsyncScheduler;
import com.cyrilia.trilogy.simulator.scheduler.DelegatingFluentScheduler;
import com.cyrilia.trilogy.simulator.scheduler.FluentScheduler;
import com.cyrilia.trilogy.simulator.scheduler.PriorityQueueScheduler;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.AvailableMicroTrainPathsImpl;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbsoluteDistancePointsOfInterestRegistrar;
import com.cyrilia.trilogy.simulator.train.footprint.poi.LookupAbsoluteDistancePointsOfInterestRegistrar;
import com.cyrilia.trilogy.simulator.train.footprint.poi.LookupPointsOfInterestBuilderFactory;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterestBuilderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Executors;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandardSimulator implements Simulator, TypedListenerRegistrySource {
    private final Logger LOG = LoggerFactory.getLogger(StandardSimulator.class);

    private final Micro micro;
    private final SimulationOptions simulationOptions;
    private final Lookup servicesLookup;
    /**
     * Proxy that forwards start, abort and finish calls to registered lifecycle listeners; it is
     * handed out as the single registry from getTypedListenerRegistries, which is how those
     * listeners get attached.
     */
    private final ListenerSupport<SimulationLifecycleListener> lifecycleListenerSupport =
            ListenerSupport.createListenerProxy(SimulationLifecycleListener.class);
    /**
     * Keeps the caller's collection as given, not the expanded one, so close only reaches objects
     * the caller supplied.
     */
    private final Collection<Object> context;

    public StandardSimulator(SimulationOptions simulationOptions,
                             Micro micro,
                             Collection<Object> context) {
        this.simulationOptions = simulationOptions;
        this.micro = micro;
        // The fixed part holds the expanded context, so objects derived from Incidents are found
        // by type like the caller's own objects; anything not there falls through to the global
        // default lookup.
        this.servicesLookup = new SimpleProxyLookup(
                Lookups.fixed(withIncidentsContext(context).toArray()),
                Lookup.getDefault());
        this.context = context;
    }

    public StandardSimulator(Micro micro, Collection<Object> context) {
        this(SimulationOptions.DEFAULT, micro, context);
    }

    public StandardSimulator(SimulationOptions simulationOptions,
                             Micro micro,
                             String contextPath,
                             Collection<Object> context) {
        this.simulationOptions = simulationOptions;
        this.micro = micro;
        // Same as the other full constructor, but objects registered under the contextPath folder
        // are also searched, between the fixed context and the global default.
        this.servicesLookup = new SimpleProxyLookup(
                Lookups.fixed(withIncidentsContext(context).toArray()),
                Lookups.forPath(contextPath),
                Lookup.getDefault());
        this.context = context;
    }

    public StandardSimulator(Micro micro, String contextPath, Collection<Object> context) {
        this(SimulationOptions.DEFAULT, micro, contextPath, context);
    }

    /**
     * The context objects followed by what the registered incident context sources make of each
     * incidents object among them (the listeners and points of interest that act the incidents).
     */
    private static Collection<Object> withIncidentsContext(Collection<Object> context) {
        // Adding to a copy while looping over the original avoids changing the collection being
        // iterated, and keeps the caller's objects ahead of the derived ones.
        Collection<Object> expanded = new ArrayList<>(context);
        for (Object object : context) {
            if (object instanceof Incidents) {
                // Every registered source is asked once per Incidents object, so two Incidents
                // entries yield two sets of derived objects.
                for (IncidentContextSource source : Lookup.getDefault().lookupAll(IncidentContextSource.class)) {
                    expanded.addAll(source.getContext((Incidents) object));
                }
            }
        }
        return expanded;
    }

    @Override
    public SimulationActualTimetable simulate(SimulationTimetable timetable) {
        // Null when no executor is registered, which selects the private thread pool below.
        AsyncSchedulerExecutor asyncSchedulerExecutor = servicesLookup.lookup(AsyncSchedulerExecutor.class);
        // Resources close in reverse order when the run ends or throws: options scope, then async
        // scheduler, then the event queue scheduler.
        try (Scheduler scheduler = new PriorityQueueScheduler();
             // Without an executor among the services, the run has its own, shut down when the
             // async scheduler closes.
             AsyncScheduler asyncScheduler = asyncSchedulerExecutor != null
                     ? new DelegatingAsyncScheduler(asyncSchedulerExecutor, scheduler)
                     : new DelegatingAsyncScheduler(Executors.newCachedThreadPool(), scheduler);
             SimulationOptionsScope scope = simulationOptions.scope();
        ) {
            FluentScheduler fluentScheduler = new DelegatingFluentScheduler(scheduler, asyncScheduler);
            PointsOfInterestBuilderFactory poiBuilderFactory = new LookupPointsOfInterestBuilderFactory(getServicesLookup());
            AbsoluteDistancePointsOfInterestRegistrar poiRegistrar = new LookupAbsoluteDistancePointsOfInterestRegistrar(getServicesLookup());
            AvailableMicroTrainPaths availableMicroTrainPaths = new AvailableMicroTrainPathsImpl(micro);
            // Result object handed back to the caller once the run completes; it is built from the
            // planned timetable and the services lookup.
            SimulationActualTimetable actualTimetable = SimulationActualTimetable.create(timetable, servicesLookup);
            // InstanceContent backs a live lookup: objects registered through simContextRegistrar
            // during the run show up in simContextLookup immediately, so later lookups find them.
            InstanceContent simContext = new InstanceContent();
            AbstractLookup simContextLookup = new AbstractLookup(simContext);
            SimContextRegistry simContextRegistrar = ctx -> simContext.add(ctx);
            try (
                    CloseableContextSource singletons = createSingletons();
                    EventBusAdapter eventsSink = createEventBus()
            ) {
                // One composite view of everything a run offers: the created singletons, the
                // run-local objects, the services, and the live context filled during the run.
                Lookup lookup = new SimpleProxyLookup(
                        Lookups.fixed(singletons.getContext().toArray()),
                        Lookups.fixed(this,
                                simContextRegistrar,
                                timetable,
                                eventsSink,
                                scheduler,
                                fluentScheduler,
                                asyncScheduler,
                                poiBuilderFactory,
                                poiRegistrar,
                                micro,
                                actualTimetable,
                                simulationOptions,
                                availableMicroTrainPaths
                        ),
                        getServicesLookup(),
                        simContextLookup);
                // The factory is built against a lookup that does not yet contain the factory
                // itself.
                SimEntityFactory factory = createFactory(eventsSink, lookup);
                // Rebuild the lookup so that the entity factory itself is available to listeners
                lookup = new SimpleProxyLookup(
                        Lookups.fixed(singletons.getContext().toArray()),
                        Lookups.fixed(this,
                                simContextRegistrar,
                                timetable,
                                eventsSink,
                                scheduler,
                                fluentScheduler,
                                asyncScheduler,
                                poiBuilderFactory,
                                poiRegistrar,
                                micro,
                                actualTimetable,
                                simulationOptions,
                                availableMicroTrainPaths,
                                factory
                        ),
                        getServicesLookup(),
                        simContextLookup);
                // Registration uses the second lookup, so listener and processor registrars can
                // obtain the factory.
                registerListeners(eventsSink, lookup);
                for (MacroActualTrainCourse actualTrain : actualTimetable.getSeedingCourses()) {
                    // One SimTrain per seeding course, created through the factory so it gets the
                    // run's context and event sink.
                    SimTrain simulationTrain = factory.createEntityFor(actualTrain, SimTrain.class);
                    simulationTrain.spawnTrain(
                            actualTrain.getOriginEntry().getExpectedSpawnTime().intValue(),
                            actualTrain.getOriginEntry().getControlPoint()
                    );
                }
                // Any exception from the run propagates after the inner and outer resources are
                // closed; the actual timetable is returned only on normal completion.
                doSimulate(scheduler, eventsSink, lookup);
                return actualTimetable;
            }
        }
    }

    private void doSimulate(Scheduler scheduler, SimEventsSink eventsDispatcher, Lookup lookup) {
        // Starts at the first queued event, so the first slice below handles that event at its
        // exact time rather than at a step boundary.
        double currentTime = scheduler.getFirstEventTime();
        // Start events go out before the loop, so listeners see SimStartingEvent while the
        // scheduler still holds only the spawn events; an abort there throws before any lifecycle
        // callback or abort event.
        postStartEvents(eventsDispatcher, scheduler, lookup);
        try (StopWatch sw = new StopWatch("Simulation", LoggerFactory.getLogger(StandardSimulator.class))) {
            lifecycleListenerSupport.getProxy().simulationStarted(scheduler.getFirstEventTime());
            // Slice length in the scheduler's time unit; step events are posted at least once per
            // slice while events remain.
            double stepDuration = 60.0;
            while (scheduler.hasEvents()) {
                // Advance to the next step boundary, or earlier if an event is due before it
                currentTime = Math.min(
                        scheduler.getFirstEventTime(),
                        currentTime - currentTime % stepDuration + stepDuration
                );
                try {
                    // A runtime failure while processing events becomes an abort: lifecycle
                    // listeners and abort events are notified, then the original exception is
                    // rethrown unchanged.
                    scheduler.step(currentTime);
                } catch (RuntimeException ex) {
                    lifecycleListenerSupport.getProxy().simulationAborted(currentTime);
                    postAbortEvents(currentTime, eventsDispatcher, lookup, ex.getMessage());
                    throw ex;
                }
                // Posted after each slice, so subscribers, including SubscriberErrorHandler, can
                // abort the run at this point.
                SimStepEvent simStepEvent = new SimStepEvent(currentTime, lookup);
                eventsDispatcher.post(simStepEvent);
                if (simStepEvent.isAborted()) {
                    lifecycleListenerSupport.getProxy().simulationAborted(currentTime);
                    postAbortEvents(currentTime, eventsDispatcher, lookup, simStepEvent.getAbortReason());
                    throw new SimulationAbortedException("Simulation aborted: " + simStepEvent.getAbortReason());
                }
            }
            // Reached only when the scheduler runs empty; currentTime is then the time of the last
            // slice processed.
            lifecycleListenerSupport.getProxy().simulationFinished(currentTime);
            postFinishEvents(currentTime, eventsDispatcher, lookup);
        }
    }

    private void postStartEvents(SimEventsSink eventsDispatcher, Scheduler scheduler, Lookup lookup) throws SimulationAbortedException {
        SimStartingEvent simStartingEvent = new SimStartingEvent(lookup);
        eventsDispatcher.post(simStartingEvent);
        if (simStartingEvent.isAborted()) {
            throw new SimulationAbortedException("Simulation aborted: " + simStartingEvent.getAbortReason());
        }
        eventsDispatcher.post(new SimStartedEvent(
                scheduler.getFirstEventTime(),
                lookup));
    }

    private void postFinishEvents(double currentTime, SimEventsSink eventsDispatcher, Lookup lookup) {
        // Listeners of the finishing event can add errors and summary items, which are then
        // carried into the finished event.
        SimFinishingEvent simFinishingEvent = new SimFinishingEvent(currentTime, lookup);
        eventsDispatcher.post(simFinishingEvent);
        SimFinishedEvent simFinishedEvent = new SimFinishedEvent(
                currentTime,
                simFinishingEvent.getErrors(),
                simFinishingEvent.getSummaryItems(),
                lookup);
        eventsDispatcher.post(simFinishedEvent);
        // Cleanup is always the last event, on the finish path and the abort path alike.
        eventsDispatcher.post(new SimCleanupEvent(lookup));
    }

    private void postAbortEvents(double currentTime, SimEventsSink eventsDispatcher, Lookup lookup, String error) {
        // A null message, for example from an exception without one, is replaced by a fixed text.
        if (error == null) {
            error = "Internal error";
        }
        SimAbortingEvent simAbortingEvent = new SimAbortingEvent(currentTime, error, lookup);
        eventsDispatcher.post(simAbortingEvent);
        // Errors come from what listeners added to the aborting event; an aborted run carries no
        // summary items.
        SimAbortedEvent simAbortedEvent = new SimAbortedEvent(
                currentTime,
                simAbortingEvent.getErrors(),
                Collections.emptyList(),
                lookup);
        eventsDispatcher.post(simAbortedEvent);
        eventsDispatcher.post(new SimCleanupEvent(lookup));
    }

    private EventBusAdapter createEventBus() {
        // Guava calls this handler when a subscriber throws; the failure is logged and reposted as
        // a SubscriberErrorEvent on the same bus, where the handler registered below turns it into
        // an abort or a finishing error.
        EventBus eventBus = new EventBus((exception, context) -> {
            LOG.error("Error in event listener: " + exception.getMessage(), exception);
            context.getEventBus().post(new SubscriberErrorEvent(exception, context));
        });
        eventBus.register(new SubscriberErrorHandler());
        EventBusAdapter eventBusAdapter = new EventBusAdapter(eventBus);
        return eventBusAdapter;
    }

    /**
     * Carries a subscriber failure together with Guava's context, which names the event being
     * dispatched when the subscriber threw.
     */
    public static class SubscriberErrorEvent {
        private final Throwable exception;
        private final SubscriberExceptionContext context;

        public SubscriberErrorEvent(Throwable exception, SubscriberExceptionContext context) {
            this.exception = exception;
            this.context = context;
        }

        public Throwable getException() {
            return exception;
        }

        public SubscriberExceptionContext getContext() {
            return context;
        }

        /**
         * Falls back to the same fixed text that postAbortEvents uses for a missing message;
         * SubscriberErrorHandler, as a nested class of the same outer class, can call it despite
         * being private.
         */
        private String getExceptionMessage() {
            String message = exception.getMessage();
            if (message != null) {
                return message;
            } else {
                return "Internal error";
            }
        }
    }

    /**
     * Stores the latest subscriber error and turns it into an abort of the next step event not
     * already aborted. Only the most recent message is kept; errors between steps overwrite each
     * other. An error in a step or finishing listener goes to that same event, as no step may follow.
     */
    public static class SubscriberErrorHandler {
        /**
         * Pending abort message; null means no unhandled subscriber error is waiting.
         */
        private String abortReason;

        @Subscribe
        public void onStep(SimStepEvent event) {
            // Skips an event already aborted elsewhere and keeps the message pending for a later
            // step event.
            if ((abortReason != null) && !event.isAborted()) {
                event.abort(abortReason);
                abortReason = null;
            }
        }

        @Subscribe
        public void onError(SubscriberErrorEvent event) {
            abortReason = event.getExceptionMessage();
            // The event whose subscriber threw, as reported by the Guava exception context.
            Object failedEvent = event.getContext().getEvent();
            // For a step event not yet aborted the message is applied directly and cleared; for a
            // finishing event it becomes an error on that event; for any other event it stays
            // pending for onStep.
            if (failedEvent instanceof SimStepEvent && !((SimStepEvent) failedEvent).isAborted()) {
                ((SimStepEvent) failedEvent).abort(abortReason);
                abortReason = null;
            } else if (failedEvent instanceof SimFinishingEvent) {
                ((SimFinishingEvent) failedEvent).addError(abortReason);
            }
        }
    }

    private void registerListeners(EventBusAdapter eventBusAdapter, Lookup lookup) {
        SimEventsListenerRegistryImpl listenerRegistry = new SimEventsListenerRegistryImpl(
                eventBusAdapter, lookup);
        // Listener registrars run before processor registrars, and both get the lookup that
        // contains the entity factory.
        for (SimEventsListenerRegistrar registrar: lookup.lookupAll(SimEventsListenerRegistrar.class)) {
            registrar.registerListeners(listenerRegistry, lookup);
        }
        for (SimEventsProcessorRegistrar registrar: lookup.lookupAll(SimEventsProcessorRegistrar.class)) {
            registrar.registerProcessor(listenerRegistry, eventBusAdapter, lookup);
        }
    }

    private SimEntityFactory createFactory(
            SimEventsSink eventsSink, Lookup context) {
        // The event sink is passed both as the events target and as a context object, so entities
        // can also find it by type.
        return SimEntityFactoryBuilder.simEntityFactoryBuilder()
                .withEvents(eventsSink)
                .withContext(context)
                .withContext(eventsSink)
                .create();
    }

    protected Lookup getServicesLookup() {
        return servicesLookup;
    }

    protected CloseableContextSource createSingletons() {
        Collection<Object> singletons = new ArrayList<>();
        // Plain factories run first, then the options-aware ones; a null result from either kind
        // is skipped.
        for (SingletonFactory singletonFactory: getServicesLookup().lookupAll(SingletonFactory.class)) {
            Object singleton = singletonFactory.createInstance();
            if (singleton != null) {
                singletons.add(singleton);
            }
        }
        for (SimulationOptionsAwareSingletonFactory singletonFactory:
                getServicesLookup().lookupAll(SimulationOptionsAwareSingletonFactory.class)) {
            Object singleton = singletonFactory.createInstance(simulationOptions);
            if (singleton != null) {
                singletons.add(singleton);
            }
        }
        // Wrapped so that simulate closes it when the run's inner try block exits, after the event
        // bus adapter.
        return new CloseableContextSource(singletons);
    }

    @Override
    public Iterable<SimTypedEventsListenerRegistry> getTypedListenerRegistries() {
        // Only the lifecycle listener proxy is offered.
        return Arrays.asList(
                lifecycleListenerSupport
        );
    }

    @Override
    public void close() {
        // Only the caller's original context objects are closed, not those derived from incidents.
        for (Object object: context) {
            if (object instanceof AutoCloseable) {
                try {
                    ((AutoCloseable) object).close();
                } catch (Exception ex) {
                    // A failing close is logged and the loop continues, so one failure does not
                    // stop the others from closing.
                    LOG.warn(ex.getLocalizedMessage(), ex);
                }
            }
        }
    }
}
