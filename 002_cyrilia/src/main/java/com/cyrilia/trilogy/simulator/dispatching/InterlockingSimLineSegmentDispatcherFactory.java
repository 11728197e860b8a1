/*
 * Creates an interlocking line segment dispatcher for every macro line segment when the
 * dispatching simulation option is enabled for the factory's lookup; no property of the segment is
 * checked. createFactorySponsorFor binds a new instance to the given context. The SimEntityFactory
 * is looked up without a check and passed straight to the dispatcher, whose constructor uses it at
 * once to create both end-station ordering dispatchers.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.simulation.settings.DispatchingSimulationOption;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

import org.openide.util.Lookup;

public class InterlockingSimLineSegmentDispatcherFactory
        extends TypeSafeSimEntityFactory<MacroLineSegment, SimLineSegmentDispatcher>
        implements ContextAwareSimEntityFactorySponsor {

    private final Lookup context;

    public InterlockingSimLineSegmentDispatcherFactory() {
        this(Lookup.EMPTY);
    }

    public InterlockingSimLineSegmentDispatcherFactory(Lookup context) {
        super(MacroLineSegment.class, SimLineSegmentDispatcher.class);
        this.context = context;
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        return new InterlockingSimLineSegmentDispatcherFactory(context);
    }

    @Override
    protected boolean isObjSupported(MacroLineSegment obj) {
        return DispatchingSimulationOption.INSTANCE.isEnabled(context);
    }

    @Override
    protected SimLineSegmentDispatcher createEntityForObj(MacroLineSegment obj) {
        return new InterlockingSimLineSegmentDispatcher(obj, context.lookup(SimEntityFactory.class));
    }
}
