/*
 * The validator checks a macroscopic train path for consistency and appends messages to the given
 * results instead of throwing. It first lets each entry validate itself. It then checks every edge
 * against the macroscopic model: both stations must be known, they must share a model edge, and
 * the edge's track must lie on one of those shared edges. Finally it checks where turnbacks and
 * trainset changes occur. An edge with a missing origin or destination ends the method at once.
 */
package com.cyrilia.trilogy.macro.train;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.model.MacroEdge;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;

import java.util.HashSet;
import java.util.Set;

public class MacroTrainPathValidator {
    public static void validate(MacroTrainPath trainPath, ValidationResults validationResults) {
        for (MacroTrainPathEntry entry : trainPath.getEntries()) {
            entry.validate(validationResults);
        }

        trainPath.getOwner().getTrainNumber();
        for (MacroTrainPathEdge timetableEdge : trainPath.getEdges()) {
            if (timetableEdge.getOrigin() == null || timetableEdge.getDestination() == null) {
                validationResults
                        .add(String.format("Uknown station in the timetable, please check consistency " +
                                "between the TRENO and trenissimo macroscopic infrastructure models"));
                // Returning here skips the remaining edges and the final entry pass.
                return;
            }
            MacroStation originStation = timetableEdge.getOrigin().getMacroStation();
            MacroStation destinationStation = timetableEdge.getDestination().getMacroStation();
            Set<MacroEdge> originEdges = originStation.getEdges();
            Set<MacroEdge> destinationEdges = destinationStation.getEdges();
            Set<MacroEdge> possibleEdges = new HashSet<>(originEdges);
            // The result is the set of model edges touching both stations. For example, origin
            // edges {E1, E2} and destination edges {E2, E3} leave {E2}.
            possibleEdges.retainAll(destinationEdges);
            if (possibleEdges.isEmpty()) {
                validationResults.add(String.format("No macroscopic model edges between %s and %s, " +
                                "please check consistency between the TRENO and trenissimo macroscopic infrastructure models",
                        originStation.getCode(),
                        destinationStation.getCode()));
            }
            MacroEdgeTrack macroEdgeTrack = timetableEdge.getTrack();
            if (macroEdgeTrack != null) {
                MacroEdge macroEdge = macroEdgeTrack.getMacroEdge();
                // When the shared set is empty, this check adds a second message for the same
                // edge.
                if (!possibleEdges.contains(macroEdge)) {
                    validationResults.add(String.format("Macroscopic model edge %s not between %s and %s",
                            macroEdge.getCode(),
                            originStation.getCode(),
                            destinationStation.getCode()));
                }
            } else {
                validationResults.add(String.format("Uknown line track between %s and %s",
                        originStation.getCode(),
                        destinationStation.getCode()));
            }
        }
        for (MacroTrainPathEntry entry : trainPath.getEntries()) {
            // The else-if chain reports at most one problem per entry, in this order. A turnback
            // that is neither at a station track nor a stop yields only "Turnback not on a station
            // track".
            if (entry.isTurnback() && !entry.isAtStationTrack()) {
                validationResults.add(String.format("Turnback not on a station track: %s", entry.getStationCode()));
            } else if (entry.isTrainsetChange() && !entry.isAtStationTrack()) {
                validationResults.add(String.format("Trainset change not on a station track: %s", entry.getStationCode()));
            } else if (entry.isTurnback() && !entry.isStop()) {
                validationResults.add(String.format("Turnback in a pass: %s", entry.getStationCode()));
            } else if (entry.isTrainsetChange() && !entry.isStop()) {
                validationResults.add(String.format("Trainset change in a pass: %s", entry.getStationCode()));
            }
        }
    }
}
