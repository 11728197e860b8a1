/*
 * Creates simulation exit signals for micro stop signals whose function is EXIT and that are not
 * common exit signals. The interlocking is chosen per signal. A signal in a macro station gets the
 * station's interlocking from the shared entity factory; one without a station gets a standalone
 * LonelySignalInterlocking. All collaborators come from the Lookup bound through
 * createFactorySponsorFor.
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
 * @see SimExitSignal
 */
public class SimExitSignalFactory extends TypeSafeSimEntityFactory<StopSignal, SimExitSignal>
        implements ContextAwareSimEntityFactorySponsor {

    private final Lookup context;

    public SimExitSignalFactory() {
        // An empty lookup yields null collaborators; this instance serves mainly as a prototype
        // for context-bound copies.
        this(Lookup.EMPTY);
    }

    public SimExitSignalFactory(final Lookup context) {
        super(StopSignal.class, SimExitSignal.class);
        this.context = context;
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(final Lookup context) {
        return new SimExitSignalFactory(context);
    }

    @Override
    protected boolean isObjSupported(final StopSignal obj) {
        // Home and other functions are rejected first; SimExitSignal's constructor would also
        // refuse them.
        if (obj.getFunction() != SignalFunction.EXIT) {
            return false;
        }
        // An exit signal flagged as common is not built by this factory.
        return !obj.isCommonExitSignal();
    }

    @Override
    protected SimExitSignal createEntityForObj(final StopSignal obj) {
        final SimEntityFactory factory = context.lookup(SimEntityFactory.class);

        final Scheduler scheduler = context.lookup(Scheduler.class);
        final SimEventsSink eventsSink = context.lookup(SimEventsSink.class);

        final MacroStation macroStation = obj.getMacroStation();
        final SimInterlocking interlocking;
        // A signal without a macro station has no station interlocking to join.
        if (macroStation == null) {
            interlocking = new LonelySignalInterlocking(scheduler);
        } else {
            // The station's interlocking is requested through the entity factory, keyed by the
            // macro station, not created here.
            interlocking = factory.createEntityFor(macroStation, SimInterlocking.class);
        }

        // The factory and scheduler passed to the signal are the same ones used to pick the
        // interlocking.
        return new SimExitSignal(obj, interlocking, factory, scheduler, eventsSink);
    }
}
