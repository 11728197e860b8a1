/*
 * Builds one SimTrain per MacroActualTrainCourse and gives each train its own Guava EventBus.
 * Train events go to a sink that feeds that bus and, when the context holds one, a parent
 * SimEventsSink as well. After the train is built, every SimTrainEventsListenerRegistrar found in
 * the context receives two registries: a per-train one tied to the train's bus, and a parent one
 * tied to the context's registry. createFactorySponsorFor returns a new factory bound to another
 * context.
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

public class SimTrainFactory extends TypeSafeSimEntityFactory<MacroActualTrainCourse, SimTrain>
                             implements ContextAwareSimEntityFactorySponsor {
    
    private final Lookup context;
    
    public SimTrainFactory() {
        // With Lookup.EMPTY there is no parent sink and there are no registrars, so trains get
        // only their own bus and no extra listeners.
        this(Lookup.EMPTY);
    }
    
    public SimTrainFactory(Lookup context) {
        super(MacroActualTrainCourse.class, SimTrain.class);
        this.context = context;
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        return new SimTrainFactory(context);
    }

    @Override
    protected SimTrain createEntityForObj(MacroActualTrainCourse train) {
        // A separate bus per train keeps listeners registered for one train from seeing another
        // train's events.
        EventBus trainEventBus = new EventBus();
        EventBusAdapter trainEventBusAdapter = new EventBusAdapter(trainEventBus);
        SimEventsSink trainEventsSink = createTrainEventsSink(train, trainEventBusAdapter);
        SimTrain simTrain =
            new StandardSimTrain(train, context, trainEventsSink);
        // Registration happens after construction because the per-train registry needs simTrain.
        // Any event sent while StandardSimTrain is being constructed would find no registrar
        // listeners yet.
        registerListeners(train, simTrain, trainEventBusAdapter);
        return simTrain;
    }
    
    protected void registerListeners(MacroActualTrainCourse train, SimTrain simTrain,
                                     EventBusAdapter trainEventBusAdapter) {
        // The parent registry wraps whatever SimEventsListenerRegistry the context holds, using
        // the context as its owner.
        SimEventsListenerRegistry parentRegistry =
            new SimEventsListenerRegistryImpl(context.lookup(SimEventsListenerRegistry.class), context);
        SimEventsListenerRegistry trainRegistry =
            new SimEventsListenerRegistryImpl(trainEventBusAdapter, simTrain);
        // Every registrar in the context is called, in the order lookupAll returns them.
        for (SimTrainEventsListenerRegistrar registrar: context.lookupAll(SimTrainEventsListenerRegistrar.class)) {
            registrar.registerListeners(train, trainRegistry, parentRegistry, context);
        }
    }
    
    /**
     * If the context has no parent sink, the bus adapter alone is the sink; otherwise events are
     * sent to a composite built from the parent sink and the adapter.
     */
    SimEventsSink createTrainEventsSink(MacroActualTrainCourse train, EventBusAdapter eventBusAdapter) {
        SimEventsSink parentEventsSink = context.lookup(SimEventsSink.class);
        if (parentEventsSink == null)
            return eventBusAdapter;
        return new CompositeSimEventsSink(parentEventsSink, eventBusAdapter);
    }
    
}
