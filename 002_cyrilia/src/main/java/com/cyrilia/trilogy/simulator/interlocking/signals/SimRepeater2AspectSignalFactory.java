/*
 * Maps each two-aspect repeater signal of the micro model to a SimDistantSignal. The repeater
 * therefore takes its aspect from the supported routes passing through it and from their next
 * signal. No interlocking is attached. The entity factory, scheduler and events sink come from the
 * Lookup bound through createFactorySponsorFor.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.cyrilia.trilogy.micro.model.items.signals.Repeater2AspectSignal;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

/**
 * @see Repeater2AspectSignal
 */
public class SimRepeater2AspectSignalFactory extends TypeSafeSimEntityFactory<Repeater2AspectSignal, SimSignal>
        implements ContextAwareSimEntityFactorySponsor {

    private final Lookup context;

    public SimRepeater2AspectSignalFactory() {
        this(Lookup.EMPTY);
    }

    public SimRepeater2AspectSignalFactory(final Lookup context) {
        // The declared output type is the general SimSignal, although the instance built is a
        // SimDistantSignal.
        super(Repeater2AspectSignal.class, SimSignal.class);
        this.context = context;
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(final Lookup context) {
        // Each context gets its own factory instance bound to that lookup.
        return new SimRepeater2AspectSignalFactory(context);
    }

    @Override
    protected SimSignal createEntityForObj(final Repeater2AspectSignal obj) {
        final SimEntityFactory factory = context.lookup(SimEntityFactory.class);
        final Scheduler scheduler = context.lookup(Scheduler.class);
        final SimEventsSink eventsSink = context.lookup(SimEventsSink.class);

        // The SimDistantSignal constructor immediately asks the factory for the passing routes, so
        // the entity factory must be present in the context at build time.
        return new SimDistantSignal(obj, factory, scheduler, eventsSink);
    }
}
