/*
 * Factory that gives each macro line segment a fresh no-op line segment dispatcher, keyed by the
 * MacroLineSegment type and producing the SimLineSegmentDispatcher type.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

public class DummySimLineSegmentDispatcherFactory extends TypeSafeSimEntityFactory<MacroLineSegment, SimLineSegmentDispatcher> {
    public DummySimLineSegmentDispatcherFactory() {
        super(MacroLineSegment.class, SimLineSegmentDispatcher.class);
    }

    @Override
    protected SimLineSegmentDispatcher createEntityForObj(MacroLineSegment obj) {
        // The segment argument is not used, so every segment gets an identical, independent
        // dispatcher.
        return new DummySimLineSegmentDispatcher();
    }
}
