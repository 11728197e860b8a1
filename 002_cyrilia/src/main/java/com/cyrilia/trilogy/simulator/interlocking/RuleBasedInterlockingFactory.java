/*
 * Creates a RuleBasedInterlocking for each MacroStation, taking the SimEntityFactory and Scheduler
 * from its Lookup context and asking that factory for the station's SimStationDispatcher.
 * createFactorySponsorFor returns a new instance bound to the given context, while the no-argument
 * constructor binds Lookup.EMPTY.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcher;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class RuleBasedInterlockingFactory extends TypeSafeSimEntityFactory<MacroStation, SimInterlocking>
    implements ContextAwareSimEntityFactorySponsor
{
    private final Lookup context;

    public RuleBasedInterlockingFactory() {
        this(Lookup.EMPTY);
    }

    public RuleBasedInterlockingFactory(Lookup context) {
        super(MacroStation.class, SimInterlocking.class);
        this.context = context;
    }

    @Override
    protected SimInterlocking createEntityForObj(MacroStation macroStation) {
        SimEntityFactory factory = context.lookup(SimEntityFactory.class);
        Scheduler scheduler = context.lookup(Scheduler.class);
        // The dispatcher is produced by the shared entity factory for the same station and passed
        // into the interlocking.
        SimStationDispatcher dispatcher = factory.createEntityFor(macroStation, SimStationDispatcher.class);
        return new RuleBasedInterlocking(macroStation, dispatcher, scheduler);
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        return new RuleBasedInterlockingFactory(context);
    }
}
