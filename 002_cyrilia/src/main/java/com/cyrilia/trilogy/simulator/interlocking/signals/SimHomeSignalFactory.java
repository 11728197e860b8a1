/*
 * Creates simulation home signals for micro stop signals whose function is HOME. It mirrors the
 * exit factory: the interlocking is the station's, obtained through the entity factory, when the
 * signal has a macro station, and a standalone LonelySignalInterlocking otherwise. All
 * collaborators are read from the Lookup bound through createFactorySponsorFor.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.LonelySignalInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

/**
 * @see SimHomeSignal
 */
public class SimHomeSignalFactory extends TypeSafeSimEntityFactory<StopSignal, SimHomeSignal>
        implements ContextAwareSimEntityFactorySponsor {

    /**
     * Bound once per instance; the no-argument form binds an empty lookup.
     */
    private final Lookup context;

    public SimHomeSignalFactory() {
        // Lookups on Lookup.EMPTY return null, so entities should be built only by context-bound
        // copies.
        this(Lookup.EMPTY);
    }

    public SimHomeSignalFactory(final Lookup context) {
        super(StopSignal.class, SimHomeSignal.class);
        this.context = context;
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(final Lookup context) {
        // Returns a new factory rather than rebinding this one.
        return new SimHomeSignalFactory(context);
    }

    @Override
    protected boolean isObjSupported(final StopSignal obj) {
        // Only the function is checked; unlike the exit factory, there is no common-signal
        // exclusion.
        return obj.getFunction() == SignalFunction.HOME;
    }

    @Override
    protected SimHomeSignal createEntityForObj(final StopSignal obj) {
        final SimEntityFactory factory = context.lookup(SimEntityFactory.class);

        final Scheduler scheduler = context.lookup(Scheduler.class);
        final SimEventsSink eventsSink = context.lookup(SimEventsSink.class);

        final MacroStation macroStation = obj.getMacroStation();
        final SimInterlocking interlocking;
        // No macro station means no shared station interlocking, so the signal gets its own.
        if (macroStation == null) {
            interlocking = new LonelySignalInterlocking(scheduler);
        } else {
            // Signals of the same macro station request the interlocking with the same key.
            interlocking = factory.createEntityFor(macroStation, SimInterlocking.class);
        }

        // SimHomeSignal's constructor checks the HOME function again.
        return new SimHomeSignal(obj, interlocking, factory, scheduler, eventsSink);
    }
}
