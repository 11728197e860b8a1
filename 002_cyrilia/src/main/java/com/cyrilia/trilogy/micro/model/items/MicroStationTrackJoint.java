/*
 * Models a station joint tied to one specific track of a macro station. The joint's name follows
 * the track's code, and its control point is the track when one is set. Setting a new station
 * clears the track, and setting a track also sets its station. The path methods start at each of
 * the joint's vertices, collect candidate exit signals, walk to each exit, drop the path elements
 * already covered inside the station, and ask the exit signal for a path over the rest. They
 * return the first match or all matches. The joint can also measure the usable length of its track
 * by walking edges until it meets a station boundary or a signal.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.Traversal;
import com.cyrilia.trilogy.common.traversal.Traverser;
import com.cyrilia.trilogy.common.traversal.Uniqueness;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.model.PathElement;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.signals.RoutePredicate;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

public class MicroStationTrackJoint extends MicroStationJoint {

    public static final String PROP_MACRO_STATION_TRACK = "macroStationTrack";
    public static final String PROP_OFF_CENTER = "offCenter";

    /**
     * Can be null after setMacroStation moves the joint to another station; getTrackName and
     * getOperationControlPoint handle that case.
     */
    private MacroStationTrack macroStationTrack;
    /**
     * When true, isStationReference returns false even though a macro station is set.
     */
    private boolean offCenter = false;

    /**
     * The track description is passed up only as the initial label; the name is then replaced by
     * the track's code.
     */
    public MicroStationTrackJoint(MicroModel microModel, MacroStationTrack macroStationTrack) {
        super(microModel, macroStationTrack.getMacroStation(), macroStationTrack.getTrackDescription());
        this.macroStationTrack = macroStationTrack;
        name = getDefaultName();
    }

    /**
     * Copies the base joint, then binds the copy to the given track and its station and renames it
     * after the track's code.
     */
    public MicroStationTrackJoint(Joint copyFrom, MacroStationTrack macroStationTrack) {
        super(copyFrom);
        this.macroStationTrack = macroStationTrack;
        macroStation = macroStationTrack.getMacroStation();
        name = getDefaultName();
    }

    /**
     * Final, so the constructors can call it without a subclass override running on an object that
     * is only half built; it needs a track to be set.
     */
    public final String getDefaultName() {
        return macroStationTrack.getCode();
    }

    @Override
    public String getEntityType() {
        return Bundle.macroStationTrack_DN();
    }

    public MacroStationTrack getMacroStationTrack() {
        return macroStationTrack;
    }

    /**
     * Returns "-" as the placeholder when no track is set.
     */
    public String getTrackName() {
        return macroStationTrack == null ? "-" : macroStationTrack.getName();
    }

    /**
     * The reference check means that giving the same station again keeps the track; any other
     * station, including null, drops it because the track belongs to the old station.
     */
    @Override
    public void setMacroStation(MacroStation macroStation) {
        if (this.macroStation != macroStation) {
            this.macroStationTrack = null;
        }
        super.setMacroStation(macroStation);
    }

    /**
     * Calls super.setMacroStation directly so the override above does not clear the track that was
     * just set. requireNonNull throws before any field changes, so a null track leaves the joint
     * as it was. The undo action for the event is this setter.
     */
    public void setMacroStationTrack(MacroStationTrack macroStationTrack) {
        MacroStationTrack oldMacroStationTrack = this.macroStationTrack;
        this.macroStationTrack = Objects.requireNonNull(macroStationTrack);
        super.setMacroStation(macroStationTrack.getMacroStation());
        setName(getDefaultName());
        propertyChangeSupport.firePropertyChange(PROP_MACRO_STATION_TRACK, oldMacroStationTrack, macroStationTrack,
                this::setMacroStationTrack);
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);
        MicroStation microStation = getMicroStation();
        if (microStation != null) {
            consumer.accept(microStation);
        }
    }

    @Override
    public Object readResolve() {
        return super.readResolve();
    }

    /**
     * The track is the more specific control point, and the path pruning compares destinations
     * against it by identity.
     */
    @Override
    public OperationControlPoint getOperationControlPoint() {
        return macroStationTrack == null ? macroStation : macroStationTrack;
    }

    @Override
    public boolean isOffCenter() {
        return offCenter;
    }

    /**
     * The undo action passed with the event is this setter.
     */
    public void setOffCenter(boolean offCenter) {
        boolean oldStationReference = this.offCenter;
        this.offCenter = offCenter;
        propertyChangeSupport.firePropertyChange(PROP_OFF_CENTER, Boolean.valueOf(oldStationReference),
                Boolean.valueOf(offCenter), this::setOffCenter);
    }

    /**
     * Runs a depth-first traversal from each vertex in turn, visiting each vertex at most once.
     * The first path that PathFinderEvaluator accepts for the target joint is returned; the result
     * is null when no vertex yields one.
     */
    public Path<Vertex, Edge> findPath(final MicroStationTrackJoint toJoint) {
        for (Vertex vertex : getVertices()) {
            Traverser<Vertex, Edge> traverse = Traversal.traversal(Vertex.class, Edge.class).depthFirst()
                    .expand(new DoubleVertexGraphExpander())
                    .uniqueness(Uniqueness.NODE_GLOBAL)
                    .evaluator(new PathFinderEvaluator(toJoint))
                    .traverse(vertex);
            final Iterator<Path<Vertex, Edge>> iterator = traverse.iterator();
            if (iterator.hasNext()) {
                Path<Vertex, Edge> path = iterator.next();
                return path;
            }
        }
        return null;
    }

    /**
     * Passes null as nextPathElements, where findPath passes an empty list; StopSignal.findPath
     * decides how each case is handled.
     */
    public Path<StopSignal, MicroRoute> findPathIgnoringNextPathElements(Collection<? extends PathElement> pathElements, RoutePredicate... routePredicates) {
        return findPath(pathElements, null, routePredicates);
    }

    public Path<StopSignal, MicroRoute> findPath(Collection<? extends PathElement> pathElements, RoutePredicate... routePredicates) {
        return findPath(pathElements, Collections.emptyList(), routePredicates);
    }

    /**
     * Vertices are tried in order, and each vertex's candidate exit signals are tried in insertion
     * order, so the nearest signal comes first. The first exit signal that yields a path wins, so
     * the result depends on that order.
     */
    public Path<StopSignal, MicroRoute> findPath(Collection<? extends PathElement> pathElements, Collection<? extends PathElement> nextPathElements, RoutePredicate... routePredicates) {
        for (Vertex stationVertex : getVertices()) {
            // The LinkedHashSet drops a signal reached both as the nearest one and as a route end,
            // and it keeps the nearest signal first.
            Set<StopSignal> exitSignals = new LinkedHashSet<>();
            // 1. find the closest exit signal from the inside of the track
            exitSignals.add(stationVertex.findNextStopSignal());
            // 2. find exit signal of a path that starts from the inside of the track
            for (MicroRoute passingRoute : stationVertex.findPassingRoutes()) {
                exitSignals.add(passingRoute.getEndingSignal());
            }
            // 3. remove null signals
            exitSignals.removeIf(Objects::isNull);
            // 4. remove the signals that are not in the same station of the given path elements
            MacroStation originStation = pathElements.iterator().next().getOrigin().getMacroStation();
            // Signals with no macro station are kept; signals in any other station are dropped,
            // compared by reference.
            exitSignals.removeIf(signal -> signal.getMacroStation() != null && signal.getMacroStation() != originStation);
            // 5. if none remain, fall back to the closest exit signal
            if (exitSignals.isEmpty()) {
                // The nearest signal is added back even if step 4 removed it, so a vertex whose
                // signals are all outside the origin station still gets one candidate.
                exitSignals.add(stationVertex.findNextStopSignal());
            }
            // 6. remove null items
            exitSignals.removeIf(Objects::isNull);
            for (StopSignal trackExitStopSignal : exitSignals) {
                try {
                    // Each candidate works on a fresh copy, so pruning for one exit signal neither
                    // affects the next candidate nor changes the caller's collection.
                    Deque<? extends PathElement> expectedPathElements = new LinkedList<>(pathElements);

                    Vertex trackExitVertex = trackExitStopSignal.getVertex();
                    Path<Vertex, Edge> path = stationVertex.findPath(trackExitVertex);
                    if (path == null) {
                        // the candidate is on the wrong path
                        continue;
                    }
                    //
                    // Self-prune the path elements to start when we will exit the current track
                    //
                    for (Vertex vertexInsideTrack : path.nodes()) {
                        Joint jointInsideTrack = vertexInsideTrack.getJoint();
                        if (jointInsideTrack instanceof MicroStationJoint) {
                            MicroStationJoint microStationJoint = (MicroStationJoint) jointInsideTrack;
                            OperationControlPoint operationControlPoint = microStationJoint.getOperationControlPoint();
                            if (expectedPathElements.getFirst().getDestination() == operationControlPoint) {
                                expectedPathElements.removeFirst();
                            }
                        }
                    }
                    //
                    // Try to find the following elements
                    //
                    Path<StopSignal, MicroRoute> pathToDestination
                            = trackExitStopSignal.findPath(expectedPathElements, nextPathElements, routePredicates);
                    if (pathToDestination != null) {
                        return pathToDestination;
                    }
                } catch (RuntimeException ex) {
                    // ignore
                }
            }
        }
        return null;
    }

    /**
     * Passes null as nextPathElements, where findAllPaths passes an empty list.
     */
    public Collection<Path<StopSignal, MicroRoute>> findAllPathsIgnoringNextPathElements(Collection<? extends PathElement> pathElements, RoutePredicate... routePredicates) {
        return findAllPaths(pathElements, null, routePredicates);
    }

    public Collection<Path<StopSignal, MicroRoute>> findAllPaths(Collection<? extends PathElement> pathElements, RoutePredicate... routePredicates) {
        return findAllPaths(pathElements, Collections.emptyList(), routePredicates);
    }

    /**
     * Unlike findPath, this gathers every path from every vertex and exit signal, does not filter
     * signals by the origin station, and has no fallback. The HashSet gives no fixed order for
     * candidates, so the order of results is not defined and the same path can appear more than
     * once if it is reached from different exits.
     */
    public Collection<Path<StopSignal, MicroRoute>> findAllPaths(Collection<? extends PathElement> pathElements, Collection<? extends PathElement> nextPathElements, RoutePredicate... routePredicates) {
        Collection<Path<StopSignal, MicroRoute>> result = new ArrayList<>();
        // 1. on each station vertex
        for (Vertex stationVertex : getVertices()) {
            Set<StopSignal> exitSignals = new HashSet<>();
            // 2. find the closest exit signal from the inside of the track
            exitSignals.add(stationVertex.findNextStopSignal());
            // 3. find exit signal of a path that starts from the inside of the track
            for (MicroRoute passingRoute : stationVertex.findPassingRoutes()) {
                exitSignals.add(passingRoute.getEndingSignal());
            }
            // 4. remove null signals
            exitSignals.removeIf(Objects::isNull);
            for (StopSignal trackExitStopSignal : exitSignals) {
                try {
                    Deque<? extends PathElement> expectedPathElements = new LinkedList<>(pathElements);

                    Vertex trackExitVertex = trackExitStopSignal.getVertex();
                    Path<Vertex, Edge> pathToExit = stationVertex.findPath(trackExitVertex);
                    if (pathToExit == null) {
                        continue;
                    }
                    // Self-prune the path elements to start when we will exit the current track
                    for (Vertex vertexInsideTrack : pathToExit.nodes()) {
                        Joint jointInsideTrack = vertexInsideTrack.getJoint();
                        if (jointInsideTrack instanceof MicroStationJoint) {
                            MicroStationJoint microStationJoint = (MicroStationJoint) jointInsideTrack;
                            OperationControlPoint operationControlPoint = microStationJoint.getOperationControlPoint();
                            if (expectedPathElements.getFirst().getDestination() == operationControlPoint) {
                                expectedPathElements.removeFirst();
                            }
                        }
                    }
                    //
                    // Try to find the remaining elements
                    //
                    for (Path<StopSignal, MicroRoute> path : trackExitStopSignal.findPaths(expectedPathElements, nextPathElements, routePredicates)) {
                        // Each path found is added to the result; a candidate that throws adds
                        // nothing, and the loop goes on with the others.
                        result.add(path);
                    }
                } catch (RuntimeException ex) {
                    // ignore
                }
            }
        }
        return result;
    }

    /**
     * From each vertex of the joint, steps to the vertex's twin, follows the twin's first edge to
     * the next vertex, and adds that edge's length while the next vertex is still in this station.
     * It stops at a buffer stop, at a vertex with an exit stop signal, or when the twin of the
     * vertex reached has an exit or home signal. Both directions are summed; for example, 100 and
     * 50 on one side before an exit signal and 80 on the other give 230.
     */
    public double getStationTrackLength() {
        double length = 0;
        for (Vertex stationTrackVertex : getVertices()) {
            Vertex vertex = stationTrackVertex;
            while (true) {
                if (vertex.isBufferStop()) {
                    break;
                }
                Edge edge = vertex.getOtherVertex().getFirstEdge();
                vertex = edge.getOtherVertex(vertex.getOtherVertex());
                // Reference comparison: the first vertex in another station, or in none, ends the
                // walk before its edge is counted.
                if (vertex.getMacroStation() != getMacroStation()) {
                    break;
                }
                length += edge.getLength();
                // The edge that leads to the signal has already been added, so track up to an exit
                // signal counts toward the length.
                if (vertex.getSignal() instanceof StopSignal) {
                    StopSignal stopSignal = (StopSignal) vertex.getSignal();
                    if (stopSignal.isExitSignal()) {
                        break;
                    }
                }
                Vertex otherVertex = vertex.getOtherVertex();
                if (otherVertex.getSignal() instanceof StopSignal) {
                    StopSignal stopSignal = (StopSignal) otherVertex.getSignal();
                    if (stopSignal.isExitOrHomeSignal()) {
                        break;
                    }
                }
            }
        }
        return length;
    }
}
