/*
 * Factory that gives each macro station a new minimal station dispatcher bound to that station,
 * keyed by MacroStation and producing SimStationDispatcher.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

public class DummySimStationDispatcherFactory extends TypeSafeSimEntityFactory<MacroStation, SimStationDispatcher> {
    public DummySimStationDispatcherFactory() {
        super(MacroStation.class, SimStationDispatcher.class);
    }

    @Override
    protected SimStationDispatcher createEntityForObj(MacroStation obj) {
        // A new instance is created per call, so dispatchers hold no state shared between
        // stations.
        return new DummySimStationDispatcher(
                obj
        );
    }
}
