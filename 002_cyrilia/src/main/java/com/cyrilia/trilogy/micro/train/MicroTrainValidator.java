/*
 * Checks whether a micro-level train can actually run on the detailed network, and records
 * readable errors and warnings in a ValidationResults. validate works in stages. First it checks
 * the macro path's end points, line tracks, stations and station track joints. Then it walks the
 * chain of micro train paths for routes, power supply and detection sections, and warns about
 * alternate station tracks. If a MicroTrainPathNotFoundException is raised, a fallback walks each
 * macro segment piece by piece to find where path search fails and why, using formatVia for the "
 * via ..." part of its messages.
 */
package com.cyrilia.trilogy.micro.train;

import com.google.common.base.Verify;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroLineTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.model.PathElement;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEdge;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathSegment;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.TrainDetectionSection;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.dispatching.DispatchingAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.DispatchingAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.dispatching.StationDispatchingConfiguration;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.micro.model.items.MicroStation;
import com.cyrilia.trilogy.micro.model.items.MicroStationTrackJoint;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.signals.RoutePredicate;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MicroTrainValidator {
    /**
     * Returns false at the first null or non-station-track end point; after that it gathers every
     * structural gap before deciding. The result is validationResults.isValid(), so entries
     * already in the passed results also make it false.
     */
    public static boolean validate(MicroTrain train, ValidationResults validationResults) {
        MacroTrain macroTrain = train.getMacroTrain();
        MacroTrainPath trainPath = macroTrain.getTrainPath();
        Micro micro = train.getMicro();
        OperationControlPoint departurePoint = trainPath.getDeparturePoint();
        if (departurePoint == null) {
            validationResults.add("Train starting from an unknown Station or Station Track");
            return false;
        }
        // Both ends must be station tracks, because the fallback below looks up a
        // MicroStationTrackJoint for segment origins and casts piece end points to
        // MacroStationTrack.
        if (!(departurePoint instanceof MacroStationTrack)) {
            validationResults.add("Train not starting from a Station Track: " + departurePoint);
            return false;
        }
        OperationControlPoint arrivalPoint = trainPath.getArrivalPoint();
        if (arrivalPoint == null) {
            validationResults.add("Train arriving to an unknown Station or Station Track");
            return false;
        }
        if (!(arrivalPoint instanceof MacroStationTrack)) {
            validationResults.add("Train not arriving to a Station Track: " + arrivalPoint);
            return false;
        }
        // A missing line track is only recorded, not returned, so every gap along the path is
        // reported in one pass.
        for (MacroTrainPathEdge edge : trainPath.getEdges()) {
            MacroEdgeTrack track = edge.getTrack();
            if (track == null) {
                validationResults.add("Missing line track between %s and %s", edge.getOrigin().getCode(), edge.getDestination().getCode());
            }
        }
        // An entry that is only at station level gets the station check; the joint lookup runs
        // only when isAtStationTrack is true.
        for (MacroTrainPathEntry entry : trainPath.getEntries()) {
            MacroStation station = entry.getStation();
            if (!micro.tryFindMicroStation(station).isPresent()) {
                validationResults.add("Missing station: %s", station.getOCPDescription());
            }
            if (entry.isAtStationTrack()) {
                MacroStationTrack stationTrack = entry.getStationTrack();
                if (!micro.tryFindMicroStationTrackJoint(stationTrack).isPresent()) {
                    validationResults.add("Missing station track joint: %s", stationTrack.getOCPDescription());
                }
            }
        }
        // Stops here after any structural error, because the later stages use find... lookups that
        // expect these stations and joints to exist.
        if (!validationResults.isValid()) {
            return false;
        }

        // A MicroTrainPathNotFoundException raised anywhere in this block is not fatal: it is
        // recorded as a fallback and leads into the diagnostic walk after the catch.
        try {
            // Micro train paths form a chain linked through getNextPath; each link is checked in
            // order until null.
            for (MicroTrainPath microTrainPath = train.getTrainPath(); microTrainPath != null; microTrainPath = microTrainPath.getNextPath()) {
                // This break leaves the whole chain walk, so paths after one with no routes are
                // not checked.
                if (microTrainPath.getRoutes().isEmpty()) {
                    validationResults.add("No routes found in the train path between " + microTrainPath.getMacroPathSegment().getOriginStation() + " and " + microTrainPath.getMacroPathSegment().getDestinationStation());
                    break;
                }
                Collection<PowerSupply> supportedPowerSupplies = microTrainPath.getTrainset().getSupportedPowerSupplies();
                // The break at the first edge with no usable power supply reports only that edge
                // for this path; later paths are still checked.
                for (EdgeDirection edgeDirection : microTrainPath.getAllMicroEdges()) {
                    if (edgeDirection.getPowerSupply(supportedPowerSupplies) == null) {
                        validationResults.add("No supported power supplies on edge " + edgeDirection.getEdge().toString());
                        break;
                    }
                }
                // Flags a detection section that is left and later re-entered within one
                // dispatcher station area. Example: edges in sections S1, S2, S1 give an error on
                // the third edge, because S1 is already visited and differs from the current S2;
                // S1, S1 passes because the section did not change.
                Set<TrainDetectionSection> visitedSections = new LinkedHashSet<>();
                TrainDetectionSection currentSection = null;
                for (EdgeDirection edgeDirection : microTrainPath.getAllMicroEdges()) {
                    // Dispatcher stations are compared by reference, and the clear happens before
                    // the check, so re-entering a section after crossing a station boundary is not
                    // flagged.
                    if (edgeDirection.getEdgeStart().getDispatcherStation() != edgeDirection.getEdgeEnd().getDispatcherStation()) {
                        // Reset visited sections when the edge crosses into another dispatcher station
                        visitedSections.clear();
                    }
                    TrainDetectionSection section = micro.getTrainDetectionSection(edgeDirection.getEdge());
                    if (currentSection != null && currentSection != section && visitedSections.contains(section)) {
                        validationResults.add("Detection section " + section + " is not correctly defined");
                    }
                    currentSection = section;
                    visitedSections.add(section);
                }
            }

            // Alternate station tracks are only reported through addWarning, never through add.
            for (MacroTrainPathSegment segment : macroTrain.getTrainPath().getSegments()) {
                for (MacroTrainPathEntry e : segment.getEntries()) {
                    if (e.getAlternateControlPoints().isEmpty()) {
                        continue;
                    }
                    MacroStation macroStation = e.getStation();
                    MicroStation microStation = micro.findMicroStation(macroStation);
                    StationDispatchingConfiguration dispatchingConfiguration = microStation.getDispatchingConfiguration();
                    // The break after the first enabled, alternate-track-aware algorithm means
                    // each alternate entry is tested at most once per entry, whatever the number
                    // of algorithms.
                    for (DispatchingAlgorithm dispatchingAlgorithm : DispatchingAlgorithm.getAvailableAlgorithms(macroStation.getStationType())) {
                        if (!dispatchingConfiguration.isAlgorithmEnabled(dispatchingAlgorithm)) {
                            continue;
                        }
                        DispatchingAlgorithmConfiguration algorithmConfiguration = dispatchingConfiguration.getConfiguration(dispatchingAlgorithm);
                        if (algorithmConfiguration.isAlternateTrackAware()) {
                            for (MacroTrainPathEntry.AlternateMacroTrainPathEntry alternateEntry : e.getAlternateEntries()) {
                                // Rebuilds the entry list of the whole train path (not just this
                                // segment) with e swapped for the alternate, then derives a fresh
                                // segment from the resulting edges for a path search.
                                List<MacroTrainPathEntry> alternateEntries = new ArrayList<>();
                                for (MacroTrainPathEntry segmentEntry : macroTrain.getTrainPath().getEntries()) {
                                    if (segmentEntry == e) {
                                        alternateEntries.add(alternateEntry);
                                    } else {
                                        alternateEntries.add(segmentEntry);
                                    }
                                }
                                MacroTrainPathSegment segmentFromAlternateEntries = MacroTrainPath.segmentFromEdges(MacroTrainPath.edgesFromEntries(alternateEntries));
                                Deque<PathElement> segmentPathElements = new LinkedList<>();
                                Iterables.addAll(segmentPathElements, segmentFromAlternateEntries.getEdges());
                                MacroStationTrack origin = segmentFromAlternateEntries.getOriginTrack();
                                MicroStationTrackJoint originJoint = micro.findMicroStationTrackJoint(origin);
                                Path<StopSignal, MicroRoute> segmentPath = originJoint.findPath(segmentPathElements, segmentFromAlternateEntries.getRoutePredicates());
                                if (segmentPath == null) {
                                    validationResults.addWarning("Invalid alternative track %s at %s", alternateEntry.getStationTrackName(), alternateEntry.getStationCode());
                                }
                            }
                            break;
                        }
                    }
                }
            }

            // Normal exit when the micro path exists; the diagnostic walk below only runs after
            // the fallback catch.
            return validationResults.isValid();
        } catch (MicroTrainPathNotFoundException ex) {
            validationResults.addFallback(ex);
        } catch (Exception ex) {
            // Any other exception is recorded and ends validation immediately.
            validationResults.add(ex);
            return false;
        }

        // For each segment the full path search is retried, and segments that succeed are skipped.
        // A failing segment is split into pieces, each ending at a station track with exit
        // signals. Pieces are appended to a validated prefix until one fails; the first failure is
        // explained, and the break ends that segment.
        for (MacroTrainPathSegment segment : macroTrain.getTrainPath().getSegments()) {
            MacroStationTrack origin = segment.getOriginTrack();
            MicroStationTrackJoint originJoint = micro.findMicroStationTrackJoint(origin);

            Deque<PathElement> segmentPathElements = new LinkedList<>();
            Iterables.addAll(segmentPathElements, segment.getEdges());
            Path<StopSignal, MicroRoute> segmentPath = originJoint.findPath(segmentPathElements, segment.getRoutePredicates());
            if (segmentPath != null) {
                continue;
            }
            Deque<PathElement> remainingPathElements = new LinkedList<>();
            Iterables.addAll(remainingPathElements, segment.getEdges());
            Deque<PathElement> validatedPathElements = new LinkedList<>();
            // validatedPathElements holds a prefix already shown to have a path from originJoint,
            // and remainingPathElements holds what follows the current piece, passed as lookahead
            // to findPath.
            while (!remainingPathElements.isEmpty()) {
                Deque<PathElement> pathElementsToNextStation = new LinkedList<>();
                // Moves elements into the current piece until its last destination is a station
                // track with exit signals, or no elements are left; Verify enforces that
                // consecutive elements join end to start.
                do {
                    Verify.verify(pathElementsToNextStation.isEmpty() || pathElementsToNextStation.getLast().getDestination() == remainingPathElements.getFirst().getOrigin());
                    pathElementsToNextStation.addLast(remainingPathElements.removeFirst());
                } while(!remainingPathElements.isEmpty() && (!pathElementsToNextStation.getLast().isDestinationAtStationTrack() || !pathElementsToNextStation.getLast().isDestinationWithExitSignals()));
                // These casts need the piece to start and end on station tracks; otherwise a
                // ClassCastException is thrown here.
                MacroStationTrack currentEdgesOrigin = (MacroStationTrack) pathElementsToNextStation.getFirst().getOrigin();
                MacroStationTrack currentEdgesDestination = (MacroStationTrack) pathElementsToNextStation.getLast().getDestination();
                MicroStationTrackJoint currentEdgesOriginJoint = micro.findMicroStationTrackJoint(currentEdgesOrigin);
                MicroStationTrackJoint currentEdgesDestinationJoint = micro.findMicroStationTrackJoint(currentEdgesDestination);
                Path<Vertex, Edge> directPath = currentEdgesOriginJoint.findPath(currentEdgesDestinationJoint);
                // A piece gets a route-level check only if it has no direct edge path, is the last
                // piece, or its direct path passes a StopSignal. Otherwise the else branch accepts
                // it without a route search.
                if (directPath == null || remainingPathElements.isEmpty() || Iterables.any(directPath.nodes(), v -> v.getSignal() instanceof StopSignal)) {
                    Deque<PathElement> pathElementsToValidate = new LinkedList<>();
                    Verify.verify(validatedPathElements.isEmpty() || validatedPathElements.getLast().getDestination() == pathElementsToNextStation.getFirst().getOrigin());
                    pathElementsToValidate.addAll(validatedPathElements);
                    pathElementsToValidate.addAll(pathElementsToNextStation);
                    // Success extends the validated prefix by the piece; failure is narrowed down
                    // by the retries below.
                    Path<StopSignal, MicroRoute> path = originJoint.findPath(pathElementsToValidate, remainingPathElements, segment.getRoutePredicates());
                    if (path != null) {
                        validatedPathElements.addAll(pathElementsToNextStation);
                    } else {
                        // Retries with no route predicates. If that finds a path, the predicates
                        // are to blame, and each route and rejecting predicate pair is listed once
                        // thanks to the set.
                        Path<StopSignal, MicroRoute> noCapabilitesPath = originJoint.findPath(pathElementsToValidate, remainingPathElements);
                        if (noCapabilitesPath != null) {
                            Set<String> missingCapabilities = new LinkedHashSet<>();
                            for (MicroRoute route : noCapabilitesPath.reverseRelationships()) {
                                for (RoutePredicate routePredicate : segment.getRoutePredicates()) {
                                    if (!routePredicate.accept(route)) {
                                        missingCapabilities.add(String.format("Route %s - %s", route.toString(), routePredicate.getUnsatisfiedPredicateDescription(route)));
                                    }
                                }
                            }

                            StringBuilder errorMessage = new StringBuilder();
                            errorMessage.append("Missing trainset capabilities or other constraints required by the route between ")
                                    .append(currentEdgesOrigin.getCode())
                                    .append(" and ")
                                    .append(currentEdgesDestination.getCode())
                                    .append(formatVia(pathElementsToNextStation))
                                    .append(". Trainset: ")
                                    .append(segment.getTrainset().getName())
                                    .append(". Please check each of the following routes:\n")
                                    .append("    ")
                                    .append(String.join(".\n    ", missingCapabilities));
                            validationResults.add(errorMessage.toString());
                            // Clearing and breaking stops this segment's diagnosis after its first
                            // error; the outer for loop goes on with the next segment.
                            validatedPathElements.clear();
                            break;
                        }

                        // Drops the station track constraint from each element of the piece. If a
                        // path is found then, the "required line tracks are missing" message is
                        // given.
                        Deque<PathElement> relaxedPathElementsToNextStation = new LinkedList<>();
                        for (PathElement pathElement : pathElementsToNextStation) {
                            relaxedPathElementsToNextStation.add(pathElement.withoutStationTrack());
                        }
                        Deque<PathElement> relaxedPathElementsToValidate = new LinkedList<>();
                        relaxedPathElementsToValidate.addAll(validatedPathElements);
                        relaxedPathElementsToValidate.addAll(relaxedPathElementsToNextStation);
                        Path<StopSignal, MicroRoute> relaxedPath = originJoint.findPath(relaxedPathElementsToValidate, remainingPathElements, segment.getRoutePredicates());
                        if (relaxedPath != null) {
                            StringBuilder errorMessage = new StringBuilder();
                            errorMessage.append("The required line tracks are missing between ")
                                    .append(currentEdgesOrigin.getCode())
                                    .append(" and ")
                                    .append(currentEdgesDestination.getCode())
                                    .append(formatVia(pathElementsToNextStation));
                            validationResults.add(errorMessage.toString());
                            validatedPathElements.clear();
                            break;
                        }

                        // If the prefix plus the piece succeeds when later elements are ignored,
                        // the failure lies in what follows, so the piece is extended one element
                        // at a time.
                        if (!remainingPathElements.isEmpty()) {
                            path = originJoint.findPathIgnoringNextPathElements(pathElementsToValidate, segment.getRoutePredicates());
                            if (path != null) {
                                /*
                                 * Extend the elements to validate one by one with the rest of the train path
                                 * until a valid path is found or no elements are left
                                 */
                                Deque<PathElement> extendedPathElementsToValidate = new LinkedList<>(pathElementsToValidate);
                                Deque<PathElement> extendedRemainingPathElements = new LinkedList<>(remainingPathElements);
                                Deque<PathElement> extendedPathElementsToNextStation = new LinkedList<>(pathElementsToNextStation);
                                Path<StopSignal, MicroRoute> extendedPath;
                                // Example: piece [A-B], remaining [B-C, C-D]. The first try is
                                // A-B-C with [C-D] as lookahead; if it fails, the next try is
                                // A-B-C-D with nothing left. The loop stops at the first success
                                // or when nothing is left.
                                do {
                                    extendedPathElementsToValidate.add(extendedRemainingPathElements.peekFirst());
                                    extendedPathElementsToNextStation.add(extendedRemainingPathElements.removeFirst());
                                    extendedPath = originJoint.findPath(extendedPathElementsToValidate, extendedRemainingPathElements, segment.getRoutePredicates());
                                } while(extendedPath == null && !extendedRemainingPathElements.isEmpty());

                                if (extendedPath != null) {
                                    validatedPathElements.addAll(extendedPathElementsToNextStation);
                                    // The extended lists are copies, so the real remaining deque
                                    // is trimmed by the number of elements consumed before the
                                    // continue resumes the piece loop.
                                    while(remainingPathElements.size() != extendedRemainingPathElements.size()) {
                                        remainingPathElements.removeFirst();
                                    }
                                    continue;
                                }

                                // When no extension helps, the piece is widened up to the next
                                // station track so the message names a wider span.
                                do {
                                    pathElementsToNextStation.add(remainingPathElements.removeFirst());
                                } while(!remainingPathElements.isEmpty() && !(pathElementsToNextStation.getLast().getDestination() instanceof MacroStationTrack));
                                currentEdgesDestination = (MacroStationTrack) pathElementsToNextStation.getLast().getDestination();
                                currentEdgesDestinationJoint = micro.findMicroStationTrackJoint(currentEdgesDestination);
                            }
                        }

                        // An edge-level path between the two joints decides whether the message
                        // blames missing routes or missing edges.
                        Path<Vertex, Edge> edgePath = currentEdgesOriginJoint.findPath(currentEdgesDestinationJoint);
                        StringBuilder errorMessage = new StringBuilder();
                        if (edgePath != null) {
                            errorMessage.append("Some routes are missing between ");
                        } else {
                            errorMessage.append("Some edges are missing between ");
                        }
                        errorMessage.append(currentEdgesOrigin.getCode()).append(" and ").append(currentEdgesDestination.getCode());
                        if (!validatedPathElements.isEmpty()) {
                            // Names the origin of the last validated element as the approach.
                            errorMessage.append(", coming from ").append(validatedPathElements.getLast().getOrigin().getCode());
                        }
                        errorMessage.append(formatVia(pathElementsToNextStation));

                        if (remainingPathElements.isEmpty()) {
                            errorMessage.append(", or the last route leaves the station area of ")
                                    .append(currentEdgesDestination.getCode())
                                    .append(" and ends in an unplanned station.");
                        } else {
                            errorMessage.append(", towards ")
                                    .append(remainingPathElements.stream().filter(s -> s.getDestination() instanceof MacroStationTrack).findFirst().orElseGet(remainingPathElements::getFirst).getDestination().getCode());
                        }
                        validationResults.add(errorMessage.toString());
                        validatedPathElements.clear();
                        break;
                    }
                } else {
                    validatedPathElements.addAll(pathElementsToNextStation);
                }
            }
        }

        return validationResults.isValid();
    }

    /**
     * Needs a non-empty deque, since getFirst throws otherwise. It adds a line track code only
     * when the track changes, and each intermediate destination, but not the last one. Example:
     * A-B on T1, B-C on T1, C-D on T2 gives " via T1 -> B -> C -> T2".
     */
    private static String formatVia(Deque<PathElement> pathElementsToNextStation) {
        StringBuilder sb = new StringBuilder(" via ");
        MacroLineTrack currentTrack = pathElementsToNextStation.getFirst().getMacroLineTrack();
        sb.append(currentTrack.getLineAndTrackShortCode());
        for (PathElement pathElement : pathElementsToNextStation) {
            if (currentTrack != pathElement.getMacroLineTrack()) {
                currentTrack = pathElement.getMacroLineTrack();
                sb.append(" -> ").append(currentTrack.getLineAndTrackShortCode());
            }
            if (pathElement == pathElementsToNextStation.getLast()) {
                break;
            }
            sb.append(" -> ").append(pathElement.getDestination().getCode());
            currentTrack = pathElement.getMacroLineTrack();
        }
        return sb.toString();
    }
}
