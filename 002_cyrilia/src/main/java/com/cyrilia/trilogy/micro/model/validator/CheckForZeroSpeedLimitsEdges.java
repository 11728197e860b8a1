/*
 * Checks each edge of every micro model in each MicroEdge direction: it reports a direction with
 * no speeds at all, and otherwise each speed type from the regulations whose defined value is
 * zero.
 */
package com.cyrilia.trilogy.micro.model.validator;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroEdge;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Speeds;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.List;

public class CheckForZeroSpeedLimitsEdges implements MicroModelValidator {

    @Override
    public String getDescription() {
        return "Check for edges with invalid speed limits";
    }

    @Override
    public void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults results) {
        // Speed types are fetched once and reused for every edge and direction.
        List<SpeedType> speedTypes = regulations.getSpeedTypeResolver().getAll();
        for(MicroModel microModel : micro.getMicroModels()) {
            for(Edge edge : microModel.getEdges(Edge.class)) {
                for(MicroEdge.Direction direction : MicroEdge.Direction.values()) {
                    Speeds speeds = edge.getSpeeds(direction);
                    if(speeds.entrySet().isEmpty()) {
                        results.add("Speed limits not defined on edge '%s', %s direction", edge, direction);
                        // An empty direction gets one message and skips the per-type check, which
                        // would find nothing to test.
                        continue;
                    }
                    for(SpeedType speedType : speedTypes) {
                        if(!speeds.isDefined(speedType)) {
                            continue;
                        }
                        // Only an exact zero is flagged; speed types not defined on the edge are
                        // passed over, and nonzero values, negative ones included, are accepted.
                        if(speeds.get(speedType).doubleValue() == 0) {
                            results.add("Speed limit is zero on edge '%s', %s direction, speed type %s", edge, direction, speedType);
                        }
                    }
                }
            }
        }
    }

}
