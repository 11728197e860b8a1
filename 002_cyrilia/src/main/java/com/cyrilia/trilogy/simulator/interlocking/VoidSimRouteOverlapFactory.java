/*
 * A factory that maps overlap model objects to the shared VoidSimRouteOverlap. It does this only
 * for overlaps of type NONE or with no paths, and leaves all other overlaps to other factories.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.micro.model.MicroRouteOverlap;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapType;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

public class VoidSimRouteOverlapFactory extends TypeSafeSimEntityFactory<MicroRouteOverlap, SimRouteOverlap> implements SimEntityFactorySponsor {

    public VoidSimRouteOverlapFactory() {
        super(MicroRouteOverlap.class, SimRouteOverlap.class);
    }

    @Override
    protected boolean isObjSupported(MicroRouteOverlap obj) {
        // Either condition is enough. An overlap of another type whose path list is empty still
        // gets the void overlap.
        return obj.getType() == MicroRouteOverlapType.NONE || obj.getPaths().isEmpty();
    }

    @Override
    protected SimRouteOverlap createEntityForObj(MicroRouteOverlap obj) {
        return VoidSimRouteOverlap.getInstance();
    }
}
