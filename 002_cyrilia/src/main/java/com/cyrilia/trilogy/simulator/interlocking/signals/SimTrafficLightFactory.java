/*
 * Builds a SimTrafficLight for each TrafficLight model object, taking the scheduler, events sink
 * and simulation settings from a Lookup context. The no-argument constructor binds an empty
 * Lookup, which holds none of these services. createFactorySponsorFor returns a new factory bound
 * to a given context and leaves this one unchanged.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.cyrilia.trilogy.micro.model.items.signals.TrafficLight;
import com.cyrilia.trilogy.simulation.settings.SimulationSettings;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class SimTrafficLightFactory extends TypeSafeSimEntityFactory<TrafficLight, SimTrafficLight> implements ContextAwareSimEntityFactorySponsor {

    private final Lookup context;

    public SimTrafficLightFactory() {
        this(Lookup.EMPTY);
    }

    public SimTrafficLightFactory(Lookup context) {
        super(TrafficLight.class, SimTrafficLight.class);
        this.context = context;
    }

    @Override
    protected SimTrafficLight createEntityForObj(TrafficLight obj) {
        // Services are looked up anew for each entity rather than cached, so each entity gets what
        // the context holds when it is created.
        Scheduler scheduler = context.lookup(Scheduler.class);
        SimEventsSink eventsSink = context.lookup(SimEventsSink.class);
        SimulationSettings simulationSettings = context.lookup(SimulationSettings.class);
        return new SimTrafficLight(obj, scheduler, eventsSink, simulationSettings);
    }

    @Override
    public SimTrafficLightFactory createFactorySponsorFor(Lookup context) {
        return new SimTrafficLightFactory(context);
    }
}
