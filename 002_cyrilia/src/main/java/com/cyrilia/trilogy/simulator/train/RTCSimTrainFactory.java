/*
 * Builds a simulator train for each actual train course. Each train gets its own Guava event bus
 * wrapped in an adapter. If the context holds an event sink, events go to both that sink and the
 * local bus. After the train exists, every listener registrar found in the context registers
 * listeners on the train's registry and on the parent registry.
 */
package com.cyrilia.trilogy.simulator.train;

import com.google.common.eventbus.EventBus;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulator.CompositeSimEventsSink;
import com.cyrilia.trilogy.simulator.EventBusAdapter;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistryImpl;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.SimTrainEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

import org.openide.util.Lookup;

/**
 * Creates simulator train from a {@link MacroActualTrainCourse}.
 */
public class RTCSimTrainFactory extends TypeSafeSimEntityFactory<MacroActualTrainCourse, SimTrain> implements 
        ContextAwareSimEntityFactorySponsor {

    /**
     * The context supplies the parent event sink, the parent listener registry and the registrars.
     * With Lookup.EMPTY, lookup finds none of them.
     */
    private final Lookup context;

    public RTCSimTrainFactory() {
        this(Lookup.EMPTY);
    }

    public RTCSimTrainFactory(Lookup context) {
        super(MacroActualTrainCourse.class, SimTrain.class);
        
        this.context = context;
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        // A new factory is returned for each context, so the context of this instance stays
        // unchanged.
        return new RTCSimTrainFactory(context);
    }

    @Override
    protected SimTrain createEntityForObj(MacroActualTrainCourse train) {
        // Create the local bus where the train is subscribed
        EventBus trainEventBus = new EventBus();
        EventBusAdapter trainEventBusAdapter = new EventBusAdapter(trainEventBus);
        // The sink is built before the train because the train receives it in its constructor.
        SimEventsSink trainEventsSink = createTrainEventsSink(train, trainEventBusAdapter);
        
        // Instantiate the RTC simulator train
        SimTrain simTrain = new RTCSimTrain(train, context, trainEventsSink);

        // Register listeners using discovered services
        registerListeners(train, simTrain, trainEventBusAdapter);
        
        // Listeners are registered only after the train is created, because the train registry
        // needs simTrain.
        return simTrain;
    }

    protected void registerListeners(MacroActualTrainCourse train, SimTrain simTrain, EventBusAdapter trainEventBusAdapter) {
        // The listener registry is the parent one as defined in the context, not the one giving access
        // to the simulationEventBus
        SimEventsListenerRegistry parentRegistry = new SimEventsListenerRegistryImpl(
                context.lookup(SimEventsListenerRegistry.class),
                context);
        // Registration in train events bus
        SimEventsListenerRegistry trainRegistry = new SimEventsListenerRegistryImpl(trainEventBusAdapter, simTrain);
        // Each registrar gets the train-local registry and the parent registry. An empty context
        // has no registrars, so nothing is registered.
        for (SimTrainEventsListenerRegistrar registrar : context.lookupAll(SimTrainEventsListenerRegistrar.class)) {
            registrar.registerListeners(train, trainRegistry, parentRegistry, context);
        }
    }

    SimEventsSink createTrainEventsSink(MacroActualTrainCourse train, EventBusAdapter eventBusAdapter) {
        SimEventsSink parentEventsSink = context.lookup(SimEventsSink.class);
        // Without a parent sink, events reach only the local train bus. Otherwise the composite
        // sends them to both.
        if (parentEventsSink == null) {
            return eventBusAdapter;
        } else {
            return new CompositeSimEventsSink(parentEventsSink, eventBusAdapter);
        }
    }

}
