/*
 * Builds end-of-track simulation signals from micro stop signals, accepting only EndOfTrackSignal
 * instances. The no-argument prototype makes a copy bound to a context through
 * createFactorySponsorFor. That copy fetches the entity factory, scheduler and events sink from
 * its Lookup each time it builds a signal. Each built signal gets its own standalone interlocking.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.cyrilia.trilogy.micro.model.items.signals.EndOfTrackSignal;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.LonelySignalInterlocking;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

/**
 * @see SimEndOfTrackSignal
 */
public class SimEndOfTrackSignalFactory extends TypeSafeSimEntityFactory<StopSignal, SimEndOfTrackSignal>
        implements ContextAwareSimEntityFactorySponsor {

    /**
     * Source of the collaborators needed at build time; it is fixed per factory instance.
     */
    private final Lookup context;

    public SimEndOfTrackSignalFactory() {
        // With Lookup.EMPTY the lookups in createEntityForObj return null, so only context-bound
        // copies can build working signals.
        this(Lookup.EMPTY);
    }

    public SimEndOfTrackSignalFactory(final Lookup context) {
        super(StopSignal.class, SimEndOfTrackSignal.class);
        this.context = context;
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(final Lookup context) {
        // A fresh factory per context, leaving this instance's context unchanged.
        return new SimEndOfTrackSignalFactory(context);
    }

    @Override
    protected boolean isObjSupported(final StopSignal obj) {
        // This check is what makes the cast in createEntityForObj hold.
        return obj instanceof EndOfTrackSignal;
    }

    @Override
    protected SimEndOfTrackSignal createEntityForObj(final StopSignal obj) {
        final SimEntityFactory factory = context.lookup(SimEntityFactory.class);
        final Scheduler scheduler = context.lookup(Scheduler.class);
        final SimEventsSink eventsSink = context.lookup(SimEventsSink.class);

        // Each signal gets its own LonelySignalInterlocking, built with the same scheduler as the
        // signal.
        return new SimEndOfTrackSignal((EndOfTrackSignal) obj, new LonelySignalInterlocking(scheduler), factory, scheduler, eventsSink);
    }
}
