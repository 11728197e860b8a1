/*
 * Groovy closures and listener adapters that let scripts take part in a simulation.
 * RegisterListenerClosure subscribes a script closure in one of five ways: by event class, by
 * event name, by class with an optional condition, to station events or to train-movement events.
 * The last two are reached by watching entity creation. Each subscribed closure gets an "emit"
 * closure for posting events, and the event-bus forms also get "stop" for unsubscribing.
 * RegisterSimContextClosure wraps a closure in a proxy for a given interface and registers it as a
 * context.
 */
package com.cyrilia.trilogy.ant.groovy;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.SimContextRegistry;
import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.SimulationAbortedException;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactoryEventListener;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournalListener;
import com.cyrilia.trilogy.simulator.train.journal.events.SimTrainMovementEvent;

import groovy.lang.Closure;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.Consumer;

import org.codehaus.groovy.runtime.StackTraceUtils;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

public class GroovySimulationListeners {

	public static class FilteringEventListener<T> {

		private final Class<T> eventType;
		private final Consumer<T> receiver;

		public FilteringEventListener(Class<T> eventType, Consumer<T> receiver) {
			this.eventType = eventType;
			this.receiver = receiver;
		}

		@Subscribe
		public final void onAllEvents(Object event) {
			// Events of other types are silently ignored. SimulationAbortedException is swallowed
			// so that stopping a simulation does not surface as a listener failure. Other runtime
			// exceptions are rethrown with Groovy-internal stack frames removed.
			if (eventType.isInstance(event)) {
				try {
					receiver.accept(eventType.cast(event));
				} catch (SimulationAbortedException e) {
					/* Ongoing simulation was stopped, ignore it */
				} catch (RuntimeException ex) {
					throw (RuntimeException) StackTraceUtils.sanitize(ex);
				}
			}
		}

	}

	/**
	 * Pairs a payload with a name so that listeners can select events by name instead of by class.
	 */
	public static class NamedEvent {

		private final String name;
		private final Object eventObject;

		public NamedEvent(String name, Object eventObject) {
			// A null or empty name, or a null payload, fails with IllegalArgumentException.
			Preconditions.checkArgument(name != null && !name.isEmpty());
			Preconditions.checkArgument(eventObject != null);
			this.name = name;
			this.eventObject = eventObject;
		}

		public String getName() {
			return name;
		}

		public boolean hasName(String name) {
			// Exact, case-sensitive match; a null argument yields false.
			return this.name.equals(name);
		}

		public Object getEventObject() {
			return eventObject;
		}

	}

	public static class EmitEventClosure extends Closure<Void> {

		private final SimEventsSink eventsSink;

		public EmitEventClosure(SimEventsSink eventsSink) {
			// Created with no owner; Groovy chooses the doCall overload that matches the call's
			// arguments.
			super(null);
			this.eventsSink = eventsSink;
		}

		/**
		 * emit(name, object) wraps the payload in a NamedEvent, so only name-based listeners
		 * receive it. emit(object) posts the object as it is, to be matched by class.
		 */
		public <T> void doCall(String name, Object eventObject) {
			eventsSink.post(new NamedEvent(name, eventObject));
		}

		public <T> void doCall(Object eventObject) {
			eventsSink.post(eventObject);
		}

	}

	public static class UnregisterListenerClosure extends Closure<Void> {

		private final SimEventsListenerRegistry registry;
		private final Object listener;

		public UnregisterListenerClosure(SimEventsListenerRegistry registry, Object listener) {
			super(null);
			this.registry = registry;
			this.listener = listener;
		}

		/**
		 * Unregisters the one listener captured at creation.
		 */
		public <T> void doCall() {
			registry.unregister(listener);
		}

	}

	public static class RegisterListenerClosure extends Closure<Void> {

		private final SimEventsListenerRegistry registry;
		private final SimEventsSink eventsSink;

		public RegisterListenerClosure(SimEventsListenerRegistry registry, SimEventsSink eventsSink) {
			super(null);
			this.registry = registry;
			this.eventsSink = eventsSink;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public <T> void doCall(String eventName, Closure closure) {
			// Receives every NamedEvent and calls the closure with only the payload, and only when
			// the name matches. Events posted before registration are not seen.
			FilteringEventListener<NamedEvent> eventListener = new FilteringEventListener<>(NamedEvent.class, evt -> {
				if (evt.hasName(eventName)) {
					closure.call(evt.getEventObject());
				}
			});
			registry.register(eventListener);
			// stop and emit are attached after registration, and only when this method returns, so
			// the script uses them from inside the closure.
			closure.setProperty("stop", new UnregisterListenerClosure(registry, eventListener));
			closure.setProperty("emit", new EmitEventClosure(eventsSink));
		}

		@SuppressWarnings("unchecked")
		public <T> void doCall(Class<T> eventType, Closure closure) {
			FilteringEventListener<T> eventListener = new FilteringEventListener<>(eventType,
					(evt) -> closure.call(evt));
			registry.register(eventListener);
			closure.setProperty("stop", new UnregisterListenerClosure(registry, eventListener));
			closure.setProperty("emit", new EmitEventClosure(eventsSink));
		}

		@SuppressWarnings("unchecked")
		public <T> void doCall(Map<String, ?> options, Class<T> eventType, Closure closure) {
			{
				// When a "condition" entry is present, it must be a Closure. Its delegate is set
				// to the event with DELEGATE_FIRST, so bare names in the condition resolve against
				// the event first. Its result is coerced by Groovy truth, so null, 0 or an empty
				// string skip the event. Without the entry this behaves like the two-argument
				// form.
				FilteringEventListener<T> eventListener = new FilteringEventListener<>(eventType, (evt) -> {
					if (options.containsKey("condition")) {
						Closure condition = (Closure) options.get("condition");
						condition.setDelegate(evt);
						condition.setResolveStrategy(Closure.DELEGATE_FIRST);
						if (DefaultTypeTransformation.castToBoolean(condition.call(evt))) {
							closure.call(evt);
						}
					} else {
						closure.call(evt);
					}
				});

				registry.register(eventListener);
				closure.setProperty("stop", new UnregisterListenerClosure(registry, eventListener));
				closure.setProperty("emit", new EmitEventClosure(eventsSink));
			}
		}

		@SuppressWarnings("unchecked")
		public <T> void doCall(SimStation.EventType stationEvent, Closure closure) {
			// Hooks stations as the factory creates them, so only stations created after
			// registration are watched. The closure receives (station, train, time) for the chosen
			// event type only. No stop property is set here.
			SimEntityFactoryEventListener eventListener = new SimEntityFactoryEventListener() {

				@Override
				public void entityCreated(Object in, SimEntity out) {
					if (out instanceof SimStation) {
						SimStation simStation = (SimStation) out;
						simStation.addStationEventListener(new SimStation.SimStationEventListener() {
							@Override
							public void onStationEvent(double time, SimTrain train, SimStation.EventType eventType) {
								if (stationEvent == eventType) {
									closure.call(simStation, train, time);
								}
							}
						});
					}
				}
			};

			registry.register(eventListener);
			closure.setProperty("emit", new EmitEventClosure(eventsSink));
		}

		@SuppressWarnings("unchecked")
		public <T> void doCall(SimTrainMovementEvent.EventType eventType, Closure closure) {
			// Hooks each created train through its SimTrainJournal, if lookup supplies one. Each
			// of the five journal callbacks forwards only when it matches the chosen type, calling
			// the closure with (train, entry, point, time, delay).
			SimEntityFactoryEventListener eventListener = new SimEntityFactoryEventListener() {

				@Override
				public void entityCreated(Object in, SimEntity out) {
					if (out instanceof SimTrain) {
						SimTrain simTrain = (SimTrain) out;

						simTrain.lookup(SimTrainJournal.class, journal -> {
							journal.addListener(new SimTrainJournalListener() {

								@Override
								public void onArrival(MacroTrainActualPathEntry entry,
										OperationControlPoint operationControlPoint, double time, int delay) {
									if (eventType == SimTrainMovementEvent.EventType.ARRIVAL) {
										closure.call(simTrain, entry, operationControlPoint, time, delay);
									}
								}

								@Override
								public void onDeparture(MacroTrainActualPathEntry entry,
										OperationControlPoint operationControlPoint, double time, int delay) {
									if (eventType == SimTrainMovementEvent.EventType.DEPARTURE) {
										closure.call(simTrain, entry, operationControlPoint, time, delay);
									}
								}

								@Override
								public void onPass(MacroTrainActualPathEntry entry,
										OperationControlPoint operationControlPoint, double time, int delay) {
									if (eventType == SimTrainMovementEvent.EventType.PASS) {
										closure.call(simTrain, entry, operationControlPoint, time, delay);
									}
								}

								@Override
								public void onReadyToStart(MacroTrainActualPathEntry entry,
										OperationControlPoint operationControlPoint, double time, int delay) {
									if (eventType == SimTrainMovementEvent.EventType.READY_TO_START) {
										closure.call(simTrain, entry, operationControlPoint, time, delay);
									}
								}

								@Override
								public void onWaitingForDeparture(MacroTrainActualPathEntry entry,
										OperationControlPoint operationControlPoint, double time, int delay) {
									if (eventType == SimTrainMovementEvent.EventType.WAITING_FOR_DEPARTURE) {
										closure.call(simTrain, entry, operationControlPoint, time, delay);
									}
								}

							});
						});
					}
				}
			};

			registry.register(eventListener);
			closure.setProperty("emit", new EmitEventClosure(eventsSink));
		}

	}

	public static class RegisterSimContextClosure extends Closure<Void> {

		private final SimContextRegistry registry;

		public RegisterSimContextClosure(SimContextRegistry registrar) {
			super(null);
			this.registry = registrar;
		}

		/**
		 * cls must be an interface for Proxy to accept it. Calls to methods declared directly in
		 * cls go to the closure with the argument array, and the result is converted to the
		 * method's return type by Groovy rules. Every other method, such as toString, equals or
		 * hashCode, is invoked reflectively on the closure object itself.
		 */
		public <T> void doCall(Class cls, Closure closure) {
			registry.registerContext(//
					Proxy.newProxyInstance(//
							cls.getClassLoader(), //
							new Class[] { cls }, //
							(proxy, method, args) -> {
								for (Method declaredMethod : cls.getDeclaredMethods()) {
									if (declaredMethod.equals(method)) {
										return DefaultTypeTransformation.castToType(closure.call(args),
												method.getReturnType());
									}
								}

								return method.invoke(closure, args);
							}));
		}

	}

}
