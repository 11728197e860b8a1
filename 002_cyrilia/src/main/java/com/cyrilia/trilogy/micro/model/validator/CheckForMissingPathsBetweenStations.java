/*
 * Verifies that each macro edge between two stations that both have a micro implementation can be
 * crossed in the micro models. validate walks each station's edges, skipping stations with no
 * micro station, and asks existsPathForMacroEdge. That method tries each edge track in turn and
 * succeeds once any joint of the edge's from station, gathered by findMicroStationJoints from the
 * top-level items of all micro models, has a route to the to station on that track. Failures go to
 * results with the station and line codes.
 */
package com.cyrilia.trilogy.micro.model.validator;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.model.MacroEdge;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.MicroStationJoint;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Checks for edges in the macro model without area paths to cross.
 **/
public class CheckForMissingPathsBetweenStations implements MicroModelValidator {

    @Override
    public void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults results) {
        for (MacroStation originStation : macro.getMacroStationResolver().getStations()) {
            if (!micro.tryFindMicroStation(originStation).isPresent()) {
                // Unimplemented station
                continue;
            }

            // Iterate other stations
            for (MacroEdge macroEdge : originStation.getEdges()) {
                var destinationStation = macroEdge.getOtherNode(originStation);
                if (!micro.tryFindMicroStation(destinationStation).isPresent()) {
                    // Unimplemented station
                    continue;
                }

                // The check uses the edge's own from and to stations, not this loop's origin and
                // destination, so the outcome is the same whichever end the edge is reached from.
                if (existsPathForMacroEdge(macroEdge, micro)) {
                    // The OK case
                    continue;
                }

                // The bad case
                results.add("Path not found between '%s' and '%s' on line '%s' \n",
                    originStation.getCode(),
                    destinationStation.getCode(),
                    macroEdge.getMacroLine().getCode());
            }
        }
    }

    private boolean existsPathForMacroEdge(MacroEdge macroEdge, Micro micro) {
        var originStation = macroEdge.getFrom();
        var destinationStation = macroEdge.getTo();

        // An edge with no tracks never enters the loop, counts as unreachable and is reported.
        for (var edgeTrack : macroEdge.getEdgeTracks()) {
            // The joint set is rebuilt for every track, scanning all models each time.
            var canReachOtherStation = findMicroStationJoints(micro, originStation).stream()
                .anyMatch(originJoint -> originJoint.hasRouteTo(destinationStation, edgeTrack));
            if (canReachOtherStation) {
                return true;
            }
        }

        return false;
    }

    private Set<MicroStationJoint> findMicroStationJoints(Micro micro, MacroStation macroStation) {
        // LinkedHashSet keeps joints in model and item order while dropping repeats.
        Set<MicroStationJoint> joints = new LinkedHashSet<>();
        for(MicroModel microModel : micro.getMicroModels()) {
            for (MicroItem topLevelItem : microModel.getTopLevelItems()) {
                if (!(topLevelItem instanceof MicroStationJoint)) {
                    continue;
                }

                var microStationJoint = (MicroStationJoint) topLevelItem;
                // Stations are matched by identity, so only the very same MacroStation object
                // qualifies.
                if (microStationJoint.getMacroStation() != macroStation) {
                    continue;
                }
                joints.add(microStationJoint);
            }
        }
        return joints;
    }

}
