/*
 * Factory that gives each macro station a new neutral train-ordering policy bound to that station,
 * keyed by MacroStation and producing SimStationDispatcherTrainOrdering.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

public class DummySimStationDispatcherTrainOrderingFactory extends TypeSafeSimEntityFactory<MacroStation, SimStationDispatcherTrainOrdering> {
    public DummySimStationDispatcherTrainOrderingFactory() {
        super(MacroStation.class, SimStationDispatcherTrainOrdering.class);
    }

    @Override
    protected SimStationDispatcherTrainOrdering createEntityForObj(MacroStation obj) {
        // The station is passed on so the policy can report it from getMacroStation.
        return new DummySimStationDispatcherTrainOrdering(obj);
    }
}
