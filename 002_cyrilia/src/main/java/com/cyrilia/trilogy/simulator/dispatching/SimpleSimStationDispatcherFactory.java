/*
 * Supplies SimpleSimStationDispatcher instances, only for macro stations whose station type has an
 * interlocking. A no-argument instance uses an empty Lookup. createFactorySponsorFor returns a new
 * factory bound to the given context, and each dispatcher it creates takes its SimEntityFactory
 * from that context.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

import org.openide.util.Lookup;

public class SimpleSimStationDispatcherFactory extends TypeSafeSimEntityFactory<MacroStation, SimStationDispatcher> implements ContextAwareSimEntityFactorySponsor {

    private final Lookup context;

    public SimpleSimStationDispatcherFactory() {
        this(Lookup.EMPTY);
    }

    public SimpleSimStationDispatcherFactory(Lookup context) {
        super(MacroStation.class, SimStationDispatcher.class);
        this.context = context;
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        return new SimpleSimStationDispatcherFactory(context);
    }

    @Override
    protected boolean isObjSupported(MacroStation obj) {
        return obj.getStationType().hasInterlocking();
    }

    @Override
    protected SimStationDispatcher createEntityForObj(MacroStation obj) {
        // The SimEntityFactory is looked up on every creation and used at once by the dispatcher
        // constructor, so the context must hold one by then.
        return new SimpleSimStationDispatcher(obj, context.lookup(SimEntityFactory.class));
    }

}
