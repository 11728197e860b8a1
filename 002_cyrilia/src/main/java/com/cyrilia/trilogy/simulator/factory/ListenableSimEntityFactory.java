/*
 * Decorator that reports each entity returned by the next factory in two ways: it calls
 * entityCreated on a proxy standing in for the registered listeners, then posts a
 * SimEntityCreatedEvent to the events sink. Both creation overloads and the transform follow the
 * same sequence. The listener registry is exposed so code that collects registries through the
 * factory chain can reach it. Closing only closes the next factory.
 */
package com.cyrilia.trilogy.simulator.factory;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.SimTypedEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.TypedListenerRegistrySource;
import com.cyrilia.trilogy.simulator.factory.events.SimEntityCreatedEvent;

import java.util.Arrays;

public class ListenableSimEntityFactory implements SimEntityFactory.WithFallback, TypedListenerRegistrySource {

    private final SimEntityFactory.WithFallback nextFactory;
    private final SimEventsSink eventsSink;
    /**
     * Keeps the registered listeners and supplies one proxy object of the listener interface
     * through which notifications are sent.
     */
    private final ListenerSupport<SimEntityFactoryEventListener> listenerSupport = ListenerSupport.createListenerProxy(SimEntityFactoryEventListener.class);

    public ListenableSimEntityFactory(SimEntityFactory nextFactory, SimEventsSink eventsSink) {

        Preconditions.checkArgument(nextFactory != null, "nextFactory cannot be null");
        Preconditions.checkArgument(eventsSink != null, "eventsSink cannot be null");

        this.nextFactory = SimEntityFactory.WithFallback.wrap(nextFactory);
        this.eventsSink = eventsSink;
    }

    @Override
    public <T extends SimEntity> T createEntityFor(Object source, Class<T> requiredEntityType) {

        T result = nextFactory.createEntityFor(source, requiredEntityType);

        // Listeners are told before the sink. An entity made by the fallback supplier is reported
        // the same way, and the event records the requested type rather than the entity's own
        // class.
        listenerSupport.getProxy().entityCreated(source, result);
        eventsSink.post(new SimEntityCreatedEvent(source, result, requiredEntityType));

        return result;
    }

    @Override
    public <T extends SimEntity> T createEntityFor(Object source, Class<T> requiredEntityType, Supplier<T> orElse) {

        T result = nextFactory.createEntityFor(source, requiredEntityType, orElse);

        listenerSupport.getProxy().entityCreated(source, result);
        eventsSink.post(new SimEntityCreatedEvent(source, result, requiredEntityType));

        return result;
    }

    @Override
    public <IN, OUT extends SimEntity> Function<IN, OUT> createTransform(Class<OUT> requiredEntityType) {

        return new Function<IN, OUT>() {

            @Override
            public OUT apply(IN source) {

                // Calls nextFactory directly, so the two notifications are repeated here instead
                // of going through createEntityFor.
                OUT result = nextFactory.createEntityFor(source, requiredEntityType);

                listenerSupport.getProxy().entityCreated(source, result);
                eventsSink.post(new SimEntityCreatedEvent(source, result, requiredEntityType));

                return result;
            }
        };
    }

    public void addListener(SimEntityFactoryEventListener listener) {

        listenerSupport.addListener(listener);
    }

    public void removeListener(SimEntityFactoryEventListener listener) {

        listenerSupport.removeListener(listener);
    }

    @Override
    public Iterable<SimTypedEventsListenerRegistry> getTypedListenerRegistries() {

        // The listener support is the only registry returned.
        return Arrays.asList(listenerSupport);
    }

    @Override
    public void close() {

        nextFactory.close();
    }
}
