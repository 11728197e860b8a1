/*
 * Creates a StandardSimStation for each MacroStation it is given; unlike the edge and vertex
 * factories, it needs no lookup context.
 */
package com.cyrilia.trilogy.simulator.infrastructure;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

public class SimStationFactory extends TypeSafeSimEntityFactory<MacroStation, SimStation> {
    public SimStationFactory() {
        super(MacroStation.class, SimStation.class);
    }

    @Override
    protected SimStation createEntityForObj(MacroStation obj) {
        return new StandardSimStation(obj);
    }
}
