/*
 * Builds SimCommonExitSignal entities for model stop signals whose function is EXIT and which are
 * flagged as common exit signals. A signal that belongs to a macro station gets that station's
 * SimInterlocking from the entity factory. A signal without a station gets its own new
 * LonelySignalInterlocking. Services are read from the Lookup held by the instance, and
 * createFactorySponsorFor returns a new instance bound to a given Lookup.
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

public class SimCommonExitSignalFactory extends TypeSafeSimEntityFactory<StopSignal, SimCommonExitSignal>
        implements ContextAwareSimEntityFactorySponsor {

    private final Lookup context;

    public SimCommonExitSignalFactory() {
        this(Lookup.EMPTY);
    }

    public SimCommonExitSignalFactory(Lookup context) {
        super(StopSignal.class, SimCommonExitSignal.class);
        this.context = context;
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        return new SimCommonExitSignalFactory(context);
    }

    @Override
    protected boolean isObjSupported(StopSignal obj) {
        // The function test comes first, so isCommonExitSignal is only consulted for EXIT signals.
        if (obj.getFunction() != SignalFunction.EXIT) {
            return false;
        }
        return obj.isCommonExitSignal();
    }

    @Override
    protected SimCommonExitSignal createEntityForObj(StopSignal obj) {
        // The entity factory is needed twice: for the station interlocking here and for building
        // passing routes inside the signal's constructor.
        final SimEntityFactory factory = context.lookup(SimEntityFactory.class);
        final Scheduler scheduler = context.lookup(Scheduler.class);
        final SimEventsSink eventsSink = context.lookup(SimEventsSink.class);

        // The station is taken straight from the signal, whereas the controlled block factory asks
        // the signal's vertex for its dispatcher station.
        MacroStation macroStation = obj.getMacroStation();
        SimInterlocking interlocking = macroStation == null ? new LonelySignalInterlocking(scheduler)
                : factory.createEntityFor(macroStation, SimInterlocking.class);
        SimCommonExitSignal stopSignal = new SimCommonExitSignal(obj, interlocking, factory, scheduler, eventsSink);

        return stopSignal;
    }

}
