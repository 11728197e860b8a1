/*
 * For each route of each micro model, records which release group holds each switch reached
 * through the groups' intermediate vertices, then reports every pair of linked switches that the
 * route places in different release groups. The map is rebuilt per route, so switches are only
 * compared within one route, and a linked switch that the route does not touch is ignored.
 */
package com.cyrilia.trilogy.micro.model.validator;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroRouteReleaseGroup;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks for allocation of the release groups relative to linked switches.
 **/
public class CheckForLinkedSwitchesOnDifferentReleaseGroups implements MicroModelValidator {

    @Override
    public void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults results) {
        for(var microModel : micro.getMicroModels()) {
            for(var microRoute : microModel.getRoutes()) {
                // Keyed by switch vertex; when a switch turns up in more than one group, put keeps
                // the group visited last, so earlier groups lose that switch.
                Map<Vertex, MicroRouteReleaseGroup> switchesByReleaseGroup = new HashMap<>();
                for(var releaseGroup : microRoute.getReleaseGroups()) {
                    releaseGroup.getIntermediateVertices()
                        .forEach(v -> {
                            if(v.isSwitch()) {
                                switchesByReleaseGroup.put(v, releaseGroup);
                            }
                            // The opposite vertex is tested as well, so a switch reached only as
                            // the other vertex of an intermediate vertex is still recorded.
                            if(v.getOtherVertex().isSwitch()) {
                                switchesByReleaseGroup.put(v.getOtherVertex(), releaseGroup);
                            }
                        });
                }
                for(var entry : switchesByReleaseGroup.entrySet()) {
                    var vertex = entry.getKey();
                    var rg = entry.getValue();
                    for(var linkedSwitch : vertex.getLinkedSwitches()) {
                        if(!switchesByReleaseGroup.containsKey(linkedSwitch)) {
                            continue;
                        }
                        var linkedSwitchReleaseGroup = switchesByReleaseGroup.get(linkedSwitch);
                        // Groups are compared by reference, not by equals.
                        if(rg != linkedSwitchReleaseGroup) {
                            results.add("Switch '%s' of release group %s linked to switch '%s' of release group %s on route '%s'",
                                vertex,
                                rg.getIndex(),
                                linkedSwitch,
                                linkedSwitchReleaseGroup.getIndex(),
                                microRoute);
                        }
                    }
                }
            }
        }
    }

}
