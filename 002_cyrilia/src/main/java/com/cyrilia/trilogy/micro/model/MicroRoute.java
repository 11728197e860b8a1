/*
 * Models one train route as an ordered run of vertices from a starting signal to an ending vertex,
 * together with its overlaps, release groups, slow speed zone and route classes. The vertex list
 * is the single source of truth: edges, edge directions, length, route signals, switch positions
 * and speed figures are derived from it on demand and held in transient caches. Every mutator
 * fires a property change that carries old and new values and a setter reference, then calls
 * expireCaches so that the next read recomputes. The route also listens to its own vertices and
 * route classes configuration, so changes made elsewhere in the model clear the same caches.
 * validateAndFix repairs a route in place and reports each problem to an error sink.
 */
package com.cyrilia.trilogy.micro.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyrilia.trilogy.Features;
import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.PairIterable;
import com.cyrilia.trilogy.StatusIterable;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.common.traversal.DirectedRelationship;
import com.cyrilia.trilogy.common.traversal.Identifiable;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.RelationshipType;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.micro.SwitchPosition;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.items.MicroStationTrackJoint;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.signals.DistantSignal;
import com.cyrilia.trilogy.micro.model.items.signals.EndOfTrackSignal;
import com.cyrilia.trilogy.micro.model.items.signals.MainSignal;
import com.cyrilia.trilogy.micro.model.items.signals.MovementAuthoritySignal;
import com.cyrilia.trilogy.micro.model.items.signals.RepeaterBalise;
import com.cyrilia.trilogy.micro.model.items.signals.RepeaterSignal;
import com.cyrilia.trilogy.micro.model.items.signals.RouteFetcherStopSignal;
import com.cyrilia.trilogy.micro.model.items.signals.StarterSignal;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.micro.model.items.signals.TrainProtectionBalise;
import com.cyrilia.trilogy.micro.model.routeclass.MicroRouteClassesConfiguration;
import com.cyrilia.trilogy.micro.model.routeclass.RouteClass;
import com.cyrilia.trilogy.regulations.capabilities.RequiredCapabilities;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.regulations.signalling.ApproachConstraint;
import com.cyrilia.trilogy.regulations.signalling.ApproachZone;
import com.cyrilia.trilogy.regulations.signalling.AtpApproachZone;
import com.cyrilia.trilogy.regulations.signalling.SignalControl;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoutePath;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoutePrototype;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;
import com.cyrilia.trilogy.undo.UndoRedoSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.netbeans.api.annotations.common.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One object serves several views at once. It is a traversal Path of vertices and edges, a
 * relationship between two stop signals (getStartNode, getEndNode, getOtherNode), and a signalling
 * route for the regulations layer. The PropertyChangeListener role lets it react to edits made on
 * its vertices, edges, signals and route classes configuration.
 */
public class MicroRoute extends MicroRouteProperties implements Route, SignallingRoute, SignallingRoutePath, ModelEntity, MicroModelEntity, PropertyChangeListener {

    private static final Logger logger = LoggerFactory.getLogger(MicroRoute.class);

    /**
     * Property names passed to propertyChangeSupport. Observers identify changes by these strings,
     * and propertyChange re-fires route classes events under PROP_ROUTE_CLASSES_CONFIGURATION, so
     * renaming a constant changes what every listener receives.
     */
    public static final String PROP_VERTICES = "vertices";
    public static final String PROP_LENGTH = "length";

    public final static String PROP_VALIDFORHEADONLY = "validForHeadOnly";

    public static final String PROP_SLOWSPEEDZONE = "slowSpeedZone";
    public static final String PROP_EFFECTIVESLOWSPEEDZONE = "effectiveSlowSpeedZone";

    public final static String PROP_CLASSFUL = "classful";
    public final static String PROP_ROUTE_CLASSES_CONFIGURATION = "routeClassesConfiguration";
    public static final String PROP_OVERLAP = "overlap";
    public static final String PROP_NAMED_OVERLAP_END_VERTICES = "namedOverlapEndVertices";
    public static final String PROP_OVERLAP_PRESENT = "overlapPresent";
    public static final String PROP_OVERLAP_END_VERTICES = "overlapEndVertices";
    public static final String PROP_OVERLAP_RELEASE_TIME = "overlapReleaseTime";
    public static final String PROP_OVERLAP_RELEASE_TRIGGER = "overlapReleaseTrigger";
    public static final String PROP_OVERLAP_TYPE = "overlapType";
    public static final String PROP_RELEASE_GROUP_START_VERTICES = "releaseGroupStartVertices";

    /**
     * Value used when overlapReleaseTime is found null. setOverlapEndVertices and
     * addOverlapEndVertex substitute it and announce it, and it is also the initial field value.
     */
    public static final int DEFAULT_OVERLAP_RELEASE_TIME = 0;

    /**
     * Owning container. It supplies new ids through assignId and the UUID compared by equals and
     * duplicates. Because the field is transient, it has to be set again through reassign or
     * setMicroRouteContainer after deserialization.
     */
    private transient MicroRouteContainer microRouteContainer;

    /**
     * Running path in travel order: index 0 holds the starting signal's vertex and the last index
     * holds the ending vertex. Two consecutive vertices a and b are joined by
     * a.getOtherVertex().getEdgeTo(b), so each vertex stands for one side of a joint. The list is
     * final and changed in place, and getVertices returns this live list.
     */
    private final List<Vertex> vertices = new ArrayList<>();

    /**
     * Vertices at which a new release group begins; getReleaseGroups cuts the running path at each
     * one. The mutators and validateAndFix keep both the starting and ending vertex in the set,
     * and setReleaseGroupStartVertices drops anything that is not on the running path.
     */
    private final Set<Vertex> releaseGroupStartVertices = new HashSet<>();
    /**
     * Nullable because deserialized data may lack it. The overlap setters replace null with
     * DEFAULT_OVERLAP_RELEASE_TIME before using it.
     */
    private Integer overlapReleaseTime = DEFAULT_OVERLAP_RELEASE_TIME;
    private MicroRouteOverlapReleaseTrigger overlapReleaseTrigger = MicroRouteOverlapReleaseTrigger.TRAIN_STOP;
    private MicroRouteOverlapType overlapType = MicroRouteOverlapType.NON_LOCKING;
    /**
     * Overlap targets beyond the ending vertex, each reached by findPath from getEndingVertex.
     * addOverlapEndVertex, removeOverlapEndVertex and clearOverlap assign a fresh list rather than
     * changing the current one, so a list already handed out or fired as an old value keeps its
     * contents.
     */
    private List<Vertex> overlapEndVertices = new ArrayList<>();
    /**
     * Overlap end vertices kept under a name. The readers check for null because a deserialized
     * route can carry a null map here.
     */
    private Map<String, Vertex> namedOverlapEndVertices = new HashMap<>();

    /**
     * Optional stretch of the running path between two of its vertices. null means no explicit
     * zone; getEffectiveSlowSpeedZone then derives a whole-route zone when a proceed aspect
     * sequence speed is set.
     */
    private SlowSpeedZone slowSpeedZone;

    /**
     * Flag that the route constructor built from a head and a tail combines with OR, so the result
     * is set if either part had it.
     */
    private boolean validForHeadOnly;

    /**
     * null stands for the signalling system's default configuration. getRouteClassesConfiguration
     * creates the default on demand, and writeReplace turns a default configuration back into null
     * before saving.
     */
    private MicroRouteClassesConfiguration routeClassesConfiguration;

    /**
     * Built once on first use by getRouteRunning path callers through getRunningPath; transient,
     * so it is rebuilt after deserialization.
     */
    private transient MicroRouteRunningPath runningPath;

    /**
     * The transient caches below are filled lazily by their getters and emptied by expireCaches.
     * None of them is saved.
     */
    private transient List<MicroRouteReleaseGroup> cachedReleaseGroups;

    private transient List<MicroRouteOverlapPath> cachedOverlapPaths;

    private transient Set<Edge> cachedOverlapEdges;

    /**
     * Synthetic end signal used when the ending vertex carries no usable stop signal. Keeping one
     * instance lets identity comparisons against getEndingSignal succeed across calls.
     */
    private transient StopSignal cachedEndingSignal;

    private transient List<RouteSignal> cachedRouteSignals;

    /**
     * Builds a route from given properties and vertices. Unlike the other constructors it calls
     * neither assignId nor resetReleaseGroups. Release groups, overlaps and the slow speed zone
     * therefore stay at their field defaults, and getReleaseGroups falls back to a single group.
     * Each vertex gets this route as a listener so that its changes clear the caches.
     */
    public MicroRoute(MicroRouteContainer microRouteContainer, MicroRouteProperties copyFrom, List<Vertex> vertices) {
        super(copyFrom);
        this.microRouteContainer = microRouteContainer;
        this.vertices.addAll(vertices);
        for (Vertex vertex : vertices) {
            vertex.addPropertyChangeListener(this);
        }
    }

    /**
     * Joins two routes into a new one with a new id. Vertex lists and release boundaries are
     * concatenated, the overlap comes from the tail and the other properties from the head. When
     * both parts have a slow speed zone they merge into one running from the head's start to the
     * tail's end; for example, head zone B..C with tail zone E..F gives B..F. Otherwise whichever
     * zone exists is kept.
     */
    public MicroRoute(MicroRouteContainer microRouteContainer, MicroRoute routeHead, MicroRoute routeTail) {
        super(routeHead);
        this.id = microRouteContainer.assignId();
        this.microRouteContainer = microRouteContainer;
        this.vertices.addAll(routeHead.getVertices());
        this.vertices.addAll(routeTail.getVertices());
        this.releaseGroupStartVertices.addAll(routeHead.getReleaseGroupStartVertices());
        this.releaseGroupStartVertices.addAll(routeTail.getReleaseGroupStartVertices());
        // The tail's list object itself is taken rather than a copy. The overlap mutators assign
        // new lists instead of changing this one, which limits the sharing.
        this.overlapEndVertices = routeTail.getOverlapEndVertices();
        SlowSpeedZone routeHeadSlowSpeedZone = routeHead.getSlowSpeedZone();
        SlowSpeedZone routeTailSlowSpeedZone = routeTail.getSlowSpeedZone();
        if (routeHeadSlowSpeedZone != null && routeTailSlowSpeedZone != null) {
            slowSpeedZone = new SlowSpeedZone(routeHeadSlowSpeedZone.getFrom(), routeTailSlowSpeedZone.getTo());
        } else if (routeHeadSlowSpeedZone != null) {
            slowSpeedZone = routeHeadSlowSpeedZone;
        } else {
            slowSpeedZone = routeTailSlowSpeedZone;
        }
        validForHeadOnly = routeHead.getValidForHeadOnly() || routeTail.getValidForHeadOnly();
        for (Vertex vertex : vertices) {
            vertex.addPropertyChangeListener(this);
        }
    }

    /**
     * Copy with a new id in the given container. Vertices, release boundaries, overlap ends and
     * overlap settings are copied. The slow speed zone becomes a new SlowSpeedZone, so in-place
     * edits to one route's zone do not reach the other. The route classes configuration is cloned
     * with this route as its owner and gets this route as a listener.
     */
    public MicroRoute(MicroRouteContainer microRouteContainer, MicroRoute copyFrom) {
        super(copyFrom);
        this.id = microRouteContainer.assignId();
        this.microRouteContainer = microRouteContainer;
        this.vertices.addAll(copyFrom.getVertices());
        this.releaseGroupStartVertices.addAll(copyFrom.getReleaseGroupStartVertices());
        this.overlapEndVertices.addAll(copyFrom.getOverlapEndVertices());
        this.overlapType = copyFrom.overlapType;
        this.overlapReleaseTime = copyFrom.overlapReleaseTime;
        this.overlapReleaseTrigger = copyFrom.overlapReleaseTrigger;
        if (copyFrom.isSlowSpeedZoneSet()) {
            this.slowSpeedZone = new SlowSpeedZone(copyFrom.getSlowSpeedZone());
            this.validForHeadOnly = copyFrom.getValidForHeadOnly();
        }
        this.routeClassesConfiguration = copyFrom.routeClassesConfiguration == null ? null : copyFrom.routeClassesConfiguration.clone(this);
        if (routeClassesConfiguration != null) {
            routeClassesConfiguration.addPropertyChangeListener(this);
        }
        for (Vertex vertex : vertices) {
            vertex.addPropertyChangeListener(this);
        }
    }

    /**
     * Creates a route from a signalling route prototype. vertices must be filled before
     * resetReleaseGroups runs, because the release boundaries are derived from the vertices'
     * joints and signals. Optional prototype values are copied only when the prototype marks them
     * as set, so unset values stay null here and the effective getters fall back to signalling
     * system defaults.
     */
    public MicroRoute(@NonNull MicroRouteContainer microRouteContainer, @NonNull String name,
            List<Vertex> vertices,
            int priority, SignallingSystem signallingSystem, SignallingRoutePrototype prototype) {
        this.name = name;
        this.id = microRouteContainer.assignId();
        this.microRouteContainer = microRouteContainer;
        this.signallingSystem = signallingSystem;
        this.vertices.addAll(vertices);
        this.priority = priority;
        resetReleaseGroups();
        // properties from route prototype
        setProceedAspectSequence(prototype.getProceedAspectSequence());
        setProceedAspectSequenceSpeed(prototype.getProceedAspectSequenceSpeed());
        setBrakingSystem(prototype.getBrakingSystem());
        if (prototype.isApproachZoneSet()) {
            // The approach zone length and ATP end distance are cast to int, which drops any
            // fraction; for example, a length of 850.7 is stored as 850.
            setApproachZoneLength((int) prototype.getApproachZone().getLength());
            setApproachZoneSpeed(prototype.getApproachZone().getSpeed());
        }
        if (prototype.isAtpApproachZoneSet()) {
            setDistanceToATPReleasePoint((int) prototype.getAtpApproachZone().getEnd());
        }
        if (prototype.isStopPointDistanceSet()) {
            setStopPointDistance(prototype.getStopPointDistance());
        }
        if (prototype.isMaximumAllowedTrainsetLengthSet()) {
            setMaximumAllowedTrainsetLength(prototype.getMaximumAllowedTrainsetLength());
        }
        if (prototype.isReservationDepthSet()) {
            setReservationDepth(prototype.getReservationDepth());
        }
        setReserveTime(prototype.getReserveTime());
        setReleaseTime(prototype.getReleaseTime());
        setReserveWithNextRoute(prototype.isReserveWithNextRoute());
        setRequireNextRoute(prototype.isRequireNextRoute());
        setAllowFleeting(prototype.isAllowFleeting());
        for (Vertex vertex : vertices) {
            vertex.addPropertyChangeListener(this);
        }
    }

    /**
     * Checks and repairs the route in place and returns false only when it cannot be made usable.
     * Every problem goes to errorSink, tagged with the entity at fault. Repairable problems are
     * fixed and do not stop the checks: the signalling system is added to signals, pass-through is
     * allowed on intermediate signals, path gaps are filled, invalid overlaps are dropped, release
     * boundaries are rebuilt and the slow speed zone is normalized.
     */
    public boolean validateAndFix(BiConsumer<MicroModelEntity, String> errorSink) {
        // Fewer than two vertices gives no edge at all, and the index-based lookups below would
        // fail.
        if (vertices.size() < 2) {
            errorSink.accept(this, "Not enough vertices");
            return false;
        }
        if (vertices.get(0).getSignal() == null) {
            errorSink.accept(this, "Missing start signal");
            return false;
        }
        // A start signal that is not a StopSignal is rejected outright, before the finer
        // MovementAuthoritySignal checks below.
        if (!(vertices.get(0).getSignal() instanceof StopSignal)) {
            errorSink.accept(this, "Start signal is not a main signal");
            return false;
        }
        Vertex firstVertex = vertices.get(0);
        Signal firstVertexSignal = firstVertex.getSignal();
        // A starting main signal that lacks the route's signalling system is reported and then
        // repaired by adding the system to the signal, rather than failing the route.
        if (firstVertexSignal instanceof MovementAuthoritySignal) {
            if (!(firstVertexSignal instanceof MainSignal)) {
                errorSink.accept(firstVertexSignal, String.format("Starting signal is not a main signal: %s", firstVertexSignal));
                return false;
            }
            MainSignal startingSignal = (MainSignal) firstVertexSignal;
            if (!startingSignal.isSignallingSystemSupported(signallingSystem)) {
                errorSink.accept(firstVertexSignal, String.format("Starting signal does not support a required signalling system: %s", firstVertexSignal));
                startingSignal.addAdditionalSignallingSystem(signallingSystem);
            }
        } else {
            errorSink.accept(firstVertex, String.format("Missing starting signal: %s", firstVertex));
        }
        // The ending vertex needs either a stop signal, repaired for a missing signalling system
        // in the same way as the start, or a buffer stop. Anything else fails.
        Vertex lastVertex = vertices.get(vertices.size() - 1);
        Signal lastVertexSignal = lastVertex.getSignal();
        if (lastVertexSignal instanceof MovementAuthoritySignal) {
            if (!(lastVertexSignal instanceof StopSignal)) {
                errorSink.accept(lastVertexSignal, String.format("Target signal is not a stop signal: %s", lastVertexSignal));
                return false;
            }
            StopSignal targetSignal = (StopSignal) lastVertexSignal;
            if (!targetSignal.isSignallingSystemSupported(signallingSystem)) {
                errorSink.accept(lastVertexSignal, String.format("Target signal does not support a required signalling system: %s", lastVertexSignal));
                targetSignal.addAdditionalSignallingSystem(signallingSystem);
            }
        } else if (!lastVertex.isBufferStop()) {
            errorSink.accept(lastVertex, String.format("Target signal is not a main signal nor a buffer stop: %s", lastVertex));
            return false;
        }
        // fill gaps between non-adjacent vertices with the missing path
        List<Vertex> fixedVertices = new ArrayList<>();
        for (Pair<Vertex> verticesPair : new PairIterable<>(vertices)) {
            fixedVertices.add(verticesPair.getFirst());
            Edge edge = verticesPair.getFirst().getOtherVertex().getEdgeTo(verticesPair.getSecond());
            if (edge == null) {
                errorSink.accept(this, String.format("Vertices not contiguous: %s and %s", verticesPair.getFirst(), verticesPair.getSecond()));
                Path<Vertex, Edge> missingPath = verticesPair.getFirst().findPath(verticesPair.getSecond());
                if (missingPath == null) {
                    return false;
                }
                if (missingPath.length() < 2) {
                    return false;
                }
                for (Vertex missingPathVertex : missingPath.nodes()) {
                    // The path's nodes include both ends of the pair. The first end has already
                    // been added, and the second is added as the next pair's first or by the final
                    // append, so both are skipped here.
                    if (!verticesPair.hasElement(missingPathVertex)) {
                        Signal missingPathVertexSignal = missingPathVertex.getSignal();
                        // A filled-in gap may not run through a stop signal that forbids
                        // pass-through routes. That would silently extend the route past a main
                        // signal, so it fails instead.
                        if (missingPathVertexSignal instanceof StopSignal) {
                            StopSignal missingPathVertexStopSignal = (StopSignal) missingPathVertexSignal;
                            if (!missingPathVertexStopSignal.isAllowPassThroughRoutes()) {
                                errorSink.accept(this, String.format("Vertices not contiguous: %s and %s, missing path crosses a main signal: %s", verticesPair.getFirst(), verticesPair.getSecond(), missingPathVertexStopSignal));
                                return false;
                            }
                        }
                        fixedVertices.add(missingPathVertex);
                    }
                }
            }
        }
        // The loop adds only the first vertex of each pair, so the ending vertex has to be
        // appended separately.
        fixedVertices.add(getEndingVertex());
        // setVertices runs only when gaps were actually filled, which avoids an event, listener
        // churn and a cache reset on routes that are already valid.
        if (!Objects.equals(vertices, fixedVertices)) {
            setVertices(fixedVertices);
        }
        // A RouteFetcherStopSignal anywhere on the path marks the route as running the wrong way
        // on a line that is not bi-directional, which is not repairable.
        for (Vertex vertex : vertices) {
            if (vertex.getSignal() instanceof RouteFetcherStopSignal) {
                errorSink.accept(this, String.format("Wrong direction on non bi-directional line"));
                return false;
            }
        }
        // switch direction consistency (for diamond crossings)
        for (Pair<EdgeDirection> pair : PairIterable.from(getRouteEdgeDirections())) {
            EdgeDirection incoming = pair.getFirst();
            EdgeDirection outgoing = pair.getSecond();
            if (incoming.getEdgeEnd().getJoint().isDiamondCrossing()) {
                MicroEdge.SwitchBranch incomingSwitchBranch = incoming.getEdgeEnd().getFirstEdge() == incoming.getEdge() ? MicroEdge.SwitchBranch.STRAIGHT : MicroEdge.SwitchBranch.DIVERGING;
                MicroEdge.SwitchBranch outgoingSwitchBranch = outgoing.getEdgeStart().getOtherVertex().getFirstEdge() == outgoing.getEdge() ? MicroEdge.SwitchBranch.STRAIGHT : MicroEdge.SwitchBranch.DIVERGING;
                if (incomingSwitchBranch != outgoingSwitchBranch) {
                    errorSink.accept(this, String.format("Illegal movement over diamond crossing: %s", incoming.getEdgeEnd().getJoint()));
                    return false;
                }
            }
        }
        // intermediate signals
        for (Vertex intermediateVertex : getIntermediateVertices()) {
            Signal intermediateSignal = intermediateVertex.getSignal();
            if (intermediateSignal instanceof StopSignal) {
                StopSignal intermediateStopSignal = (StopSignal) intermediateSignal;
                if (intermediateStopSignal.isSignallingSystemSupported(signallingSystem)) {
                    if (!intermediateStopSignal.isAllowPassThroughRoutes()) {
                        errorSink.accept(intermediateSignal, String.format("Intermediate stop signal does not allow pass-through routes: %s", intermediateSignal));
                        intermediateStopSignal.setAllowPassThroughRoutes(true);
                    }
                }
            }
        }
        // overlap end vertices
        Collection<Vertex> validOverlapEndVertices = new ArrayList<>(overlapEndVertices);
        for (Vertex overlapEndVertex : overlapEndVertices) {
            Path<Vertex, Edge> overlapPath = getEndingVertex().findPath(overlapEndVertex);
            if (overlapPath == null || overlapPath.length() == 0) {
                errorSink.accept(this, String.format("Invalid overlap to " + overlapEndVertex));
                validOverlapEndVertices.remove(overlapEndVertex);
            }
        }
        if (!Objects.equals(overlapEndVertices, validOverlapEndVertices)) {
            setOverlapEndVertices(validOverlapEndVertices);
        }
        // Named overlaps are checked the same way on a copy of the map. Entries with a null vertex
        // are also dropped.
        Map<String, Vertex> validNamedOverlapEndVertices = new HashMap<>(getNamedOverlapEndVertices());
        for (Map.Entry<String, Vertex> entry : getNamedOverlapEndVertices().entrySet()) {
            String overlapName = entry.getKey();
            Vertex overlapEndVertex = entry.getValue();
            if (overlapEndVertex == null) {
                errorSink.accept(this, String.format("Invalid named overlap '%s'", overlapName));
                validNamedOverlapEndVertices.remove(overlapName);
            } else {
                Path<Vertex, Edge> overlapPath = getEndingVertex().findPath(overlapEndVertex);
                if (overlapPath == null || overlapPath.length() == 0) {
                    errorSink.accept(this, String.format("Invalid named overlap '%s to %s", overlapName, overlapEndVertex));
                    validNamedOverlapEndVertices.remove(overlapName);
                }
            }
        }
        if (!Objects.equals(getNamedOverlapEndVertices(), validNamedOverlapEndVertices)) {
            setNamedOverlapEndVertices(validNamedOverlapEndVertices);
        }
        // release group border vertices
        if (releaseGroupStartVertices.isEmpty()) {
            errorSink.accept(this, "Missing release groups");
            resetReleaseGroups();
        } else {
            Collection<Vertex> invalidReleaseGroupStartVertices = new ArrayList<>();
            for (Vertex releaseGroupStartVertex : releaseGroupStartVertices) {
                if (!vertices.contains(releaseGroupStartVertex)) {
                    errorSink.accept(this, String.format("Invalid release group start vertex " + releaseGroupStartVertex));
                    invalidReleaseGroupStartVertices.add(releaseGroupStartVertex);
                }
            }
            releaseGroupStartVertices.removeAll(invalidReleaseGroupStartVertices);
            if (!releaseGroupStartVertices.contains(getStartingVertex())) {
                errorSink.accept(this, "First release group is missing");
                releaseGroupStartVertices.add(getStartingVertex());
            }
            if (!releaseGroupStartVertices.contains(getEndingVertex())) {
                errorSink.accept(this, "Last release group is missing");
                releaseGroupStartVertices.add(getEndingVertex());
            }
            // Behind a feature flag, and only when the route ends at an exit signal: an interior
            // vertex whose opposite side carries an exit signal becomes a boundary. The error is
            // reported only when add returns true, that is, when the boundary is new.
            if (Features.FIX_EXIT_SIGNALS_INSIDE_RELEASE_GROUPS) {
                if (getEndingSignal().isExitSignal()) {
                    for (int vertexIndex = 1; vertexIndex < vertices.size() - 1; vertexIndex++) {
                        Vertex vertex = vertices.get(vertexIndex);
                        Vertex otherVertex = vertex.getOtherVertex();
                        if (otherVertex != null) {
                            if (otherVertex.getSignal() instanceof StopSignal) {
                                StopSignal otherVertexSignal = (StopSignal) otherVertex.getSignal();
                                if (otherVertexSignal.isExitSignal()) {
                                    if (releaseGroupStartVertices.add(vertex)) {
                                        errorSink.accept(this, "Exit signal in opposite direction inside a release group");
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Linked switches must share a release group. For a vertex at index i whose linked
            // switches include a later vertex j, or that vertex's other side, every boundary with
            // an index strictly between i and j is removed. For example, linked vertices at 2 and
            // 5 clear boundaries 3 and 4. The vertex's opposite side is checked the same way just
            // below.
            for (int firstVertexIndex = 0; firstVertexIndex < vertices.size() - 1; firstVertexIndex++) {
                Vertex vertex = vertices.get(firstVertexIndex);
                Set<Vertex> linkedSwitches = vertex.getLinkedSwitches();
                if (!linkedSwitches.isEmpty()) {
                    for (int secondVertexIndex = firstVertexIndex + 1; secondVertexIndex < vertices.size(); secondVertexIndex++) {
                        Vertex secondVertex = vertices.get(secondVertexIndex);
                        if (linkedSwitches.contains(secondVertex) || linkedSwitches.contains(secondVertex.getOtherVertex())) {
                            for (int vertexAcrossLinkedSwitches = firstVertexIndex + 1; vertexAcrossLinkedSwitches < secondVertexIndex; vertexAcrossLinkedSwitches++) {
                                if (releaseGroupStartVertices.remove(vertices.get(vertexAcrossLinkedSwitches))) {
                                    errorSink.accept(this, "Linked switches across different release groups: " + vertex + " and " + secondVertex);
                                }
                            }
                        }
                    }
                }
                linkedSwitches = vertex.getOtherVertex().getLinkedSwitches();
                if (!linkedSwitches.isEmpty()) {
                    for (int secondVertexIndex = firstVertexIndex + 1; secondVertexIndex < vertices.size(); secondVertexIndex++) {
                        Vertex secondVertex = vertices.get(secondVertexIndex);
                        if (linkedSwitches.contains(secondVertex) || linkedSwitches.contains(secondVertex.getOtherVertex())) {
                            for (int vertexAcrossLinkedSwitches = firstVertexIndex + 1; vertexAcrossLinkedSwitches < secondVertexIndex; vertexAcrossLinkedSwitches++) {
                                if (releaseGroupStartVertices.remove(vertices.get(vertexAcrossLinkedSwitches))) {
                                    errorSink.accept(this, "Linked switches across different release groups: " + vertex + " and " + secondVertex);
                                }
                            }
                        }
                    }
                }
            }

            // The same merge applies to linked edges. Edge index k is the edge after vertex k, so
            // for linked edges at positions 1 and 4, the boundaries on vertices 2 and 3 are
            // removed.
            List<Edge> edges = new ArrayList<>();
            Iterables.addAll(edges, getRouteEdges());

            for (int firstEdgeIndex = 0; firstEdgeIndex < edges.size() - 1; firstEdgeIndex++) {
                Edge firstEdge = edges.get(firstEdgeIndex);
                Set<LinkedEdges> linkedEdges = firstEdge.getMicroModel().getLinkedEdges(firstEdge);
                if (!linkedEdges.isEmpty()) {
                    for (int secondEdgeIndex = firstEdgeIndex + 1; secondEdgeIndex < edges.size(); secondEdgeIndex++) {
                        Edge secondEdge = edges.get(secondEdgeIndex);
                        for (LinkedEdges linkedEdge : linkedEdges) {
                            if (linkedEdge.hasElement(secondEdge)) {
                                for (int vertexAcrossLinkedSwitches = firstEdgeIndex + 1; vertexAcrossLinkedSwitches < secondEdgeIndex; vertexAcrossLinkedSwitches++) {
                                    if (releaseGroupStartVertices.remove(vertices.get(vertexAcrossLinkedSwitches))) {
                                        errorSink.accept(this, "Linked edges across different release groups");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // slow speed zone
        if (slowSpeedZone != null) {
            int firstVertexIndex = 0;
            int lastVertexIndex = vertices.size() - 1;
            int fromVertexIndex = vertices.indexOf(slowSpeedZone.from);
            int toVertexIndex = vertices.indexOf(slowSpeedZone.to);
            if (fromVertexIndex == -1 && toVertexIndex == -1) {
                errorSink.accept(this, "Invalid slow speed zone");
                slowSpeedZone.from = vertices.get(0);
                slowSpeedZone.to = vertices.get(lastVertexIndex);
            } else if (fromVertexIndex == -1 && toVertexIndex > firstVertexIndex) {
                errorSink.accept(this, "Invalid start vertex of slow speed zone");
                slowSpeedZone.from = vertices.get(0);
            } else if (toVertexIndex == -1 && fromVertexIndex < lastVertexIndex) {
                errorSink.accept(this, "Invalid end vertex of slow speed zone");
                slowSpeedZone.to = vertices.get(lastVertexIndex);
            } else if (toVertexIndex == -1 || fromVertexIndex == -1) {
                errorSink.accept(this, "Invalid slow speed zone");
                slowSpeedZone.from = vertices.get(0);
                slowSpeedZone.to = vertices.get(lastVertexIndex);
            } else if (fromVertexIndex > toVertexIndex) {
                slowSpeedZone.from = vertices.get(toVertexIndex);
                slowSpeedZone.to = vertices.get(fromVertexIndex);
            } else if (fromVertexIndex == toVertexIndex) {
                errorSink.accept(this, "Invalid slow speed zone");
                slowSpeedZone = null;
            }
        }
        if (routeClassesConfiguration != null) {
            routeClassesConfiguration.validateAndFix(t -> errorSink.accept(this, t));
        }
        // true means the route is usable, even though errors may have been reported and repaired
        // along the way.
        return true;
    }

    /**
     * Detaches this route from its vertices before it leaves the model, so later vertex changes no
     * longer clear its caches.
     */
    @Override
    public void beforeRemoved() {
        for (Vertex vertex : vertices) {
            vertex.removePropertyChangeListener(this);
        }
    }

    @Override
    public Vertex getStartingVertex() {
        return vertices.get(0);
    }

    /**
     * The model is taken from the starting vertex, so this needs at least one vertex.
     */
    @Override
    public MicroModel getMicroModel() {
        return getStartingVertex().getMicroModel();
    }

    public Vertex getEndingVertex() {
        return vertices.get(vertices.size() - 1);
    }

    /**
     * Returns the live internal list. Changing it directly bypasses listener registration, cache
     * expiry and events, so edits should go through the vertex mutators.
     */
    public List<Vertex> getVertices() {
        return vertices;
    }

    /**
     * A view from index 1 up to, but not including, the last index. It needs at least one vertex,
     * and it reflects later changes to the list.
     */
    public List<Vertex> getIntermediateVertices() {
        return vertices.subList(1, vertices.size() - 1);
    }

    /**
     * A live reversed view; it follows later changes to the list.
     */
    public List<Vertex> getVerticesReversed() {
        return Lists.reverse(vertices);
    }

    /**
     * existingVertex may be any route vertex (running path, overlap or named overlap), but only
     * running path, release boundary and overlap end entries are replaced. The running path is
     * changed at the same index and the listener moves to the new vertex. Release boundaries and
     * overlap ends go through their setters, so each change fires its own event.
     */
    public void replaceVertex(Vertex existingVertex, Vertex newVertex) {
        Preconditions.checkArgument(isRouteVertex(existingVertex), "%s is not a vertex of route %s", existingVertex, this);
        Preconditions.checkArgument(!isRouteVertex(newVertex), "%s is already a vertex of route %s", newVertex, this);
        if (isRunningPathVertex(existingVertex)) {
            int vertexIndex = vertices.indexOf(existingVertex);
            List<Vertex> oldVertices = new ArrayList<>(vertices);
            vertices.set(vertexIndex, newVertex);
            List<Vertex> newVertices = new ArrayList<>(vertices);
            existingVertex.removePropertyChangeListener(this);
            newVertex.addPropertyChangeListener(this);
            propertyChangeSupport.firePropertyChange(PROP_VERTICES, oldVertices, newVertices, this::setVertices);
        }
        if (releaseGroupStartVertices.contains(existingVertex)) {
            Set<Vertex> releaseGroupStartVertices = new HashSet<>(this.releaseGroupStartVertices);
            releaseGroupStartVertices.remove(existingVertex);
            releaseGroupStartVertices.add(newVertex);
            setReleaseGroupStartVertices(releaseGroupStartVertices);
        }
        if (overlapEndVertices.contains(existingVertex)) {
            List<Vertex> overlapEndVertices = new ArrayList<>(this.overlapEndVertices);
            overlapEndVertices.remove(existingVertex);
            overlapEndVertices.add(newVertex);
            setOverlapEndVertices(overlapEndVertices);
        }
        expireCaches();
    }

    /**
     * Inserts newVertex immediately before existingVertex, but only when existingVertex is on the
     * running path; for overlap-only vertices nothing is inserted and only the caches are cleared.
     */
    public void insertVertexBefore(Vertex existingVertex, Vertex newVertex) {
        Preconditions.checkArgument(isRouteVertex(existingVertex), "%s is not a vertex of route %s", existingVertex, this);
        Preconditions.checkArgument(!isRouteVertex(newVertex), "%s is already a vertex of route %s", newVertex, this);
        if (isRunningPathVertex(existingVertex)) {
            int vertexIndex = vertices.indexOf(existingVertex);
            List<Vertex> oldVertices = new ArrayList<>(vertices);
            vertices.add(vertexIndex, newVertex);
            List<Vertex> newVertices = new ArrayList<>(vertices);
            newVertex.addPropertyChangeListener(this);
            propertyChangeSupport.firePropertyChange(PROP_VERTICES, oldVertices, newVertices, this::setVertices);
        }
        expireCaches();
    }

    /**
     * Same as insertVertexBefore but inserts at the index after existingVertex.
     */
    public void insertVertexAfter(Vertex existingVertex, Vertex newVertex) {
        Preconditions.checkArgument(isRouteVertex(existingVertex), "%s is not a vertex of route %s", existingVertex, this);
        Preconditions.checkArgument(!isRouteVertex(newVertex), "%s is already a vertex of route %s", newVertex, this);
        if (isRunningPathVertex(existingVertex)) {
            int vertexIndex = vertices.indexOf(existingVertex);
            List<Vertex> oldVertices = new ArrayList<>(vertices);
            vertices.add(vertexIndex + 1, newVertex);
            List<Vertex> newVertices = new ArrayList<>(vertices);
            newVertex.addPropertyChangeListener(this);
            propertyChangeSupport.firePropertyChange(PROP_VERTICES, oldVertices, newVertices, this::setVertices);
        }
        expireCaches();
    }

    /**
     * Resets every derived value so that the next getter recomputes it from the current vertices
     * and overlaps. cachedLength goes back to the UNINITIALIZED_CACHED_LENGTH sentinel. Any new
     * cache field has to be reset here as well, or it will serve stale data after an edit.
     */
    private void expireCaches() {
        cachedEntities = null;
        cachedEdgeDirections = null;
        cachedEndingSignal = null;
        cachedLength = -1;
        cachedOverlapPaths = null;
        cachedOverlapEdges = null;
        cachedReleaseGroups = null;
        cachedSpeedKey = null;
        cachedSwitchPositionKey = null;
        cachedSwitchPositions = null;
        cachedRouteSignals = null;
        signalToNextSignalCache.clear();
        cachedReservationPointAdvance = null;
        cachedConverging = null;
        cachedDiverging = null;
    }

    /**
     * Removes the vertex just before existingVertex. existingVertex must be on the running path
     * and must not be the first vertex, so there is always a predecessor.
     */
    public void removeVertexBefore(Vertex existingVertex) {
        Preconditions.checkArgument(isRunningPathVertex(existingVertex), "%s is not a vertex of route %s", existingVertex, this);
        Preconditions.checkArgument(existingVertex != getStartingVertex(), "%s is the starting vertex of route %s", existingVertex, this);
        int vertexIndex = vertices.indexOf(existingVertex);
        Vertex vertexToRemove = vertices.get(vertexIndex - 1);
        removeVertex(vertexToRemove);
    }

    /**
     * Before a running path vertex is removed, the slow speed zone is moved off it. If it is the
     * zone's start, the zone start moves back to the previous vertex, or forward to the next one
     * at the route start. If it is the zone's end, the zone end moves forward, or back at the
     * route end. The zone is dropped when it would shrink to a single vertex. For example, on [A,
     * B, C, D] with zone B..D, removing B gives A..D.
     */
    public void removeVertex(Vertex vertexToRemove) {
        Preconditions.checkArgument(isRunningPathVertex(vertexToRemove) || isOverlapVertex(vertexToRemove) || isNamedOverlapVertex(vertexToRemove), "%s is not a vertex of route %s", vertexToRemove, this);
        if (isRunningPathVertex(vertexToRemove)) {
            if (slowSpeedZone != null && slowSpeedZone.from.equals(vertexToRemove)) {
                if (vertexToRemove == getStartingVertex()) {
                    Vertex nextVertex = getNextVertex(vertexToRemove);
                    if (nextVertex != getSlowSpeedZone().getTo()) {
                        setSlowSpeedZone(nextVertex, getSlowSpeedZone().getTo());
                    } else {
                        removeSlowSpeedZone();
                    }
                } else {
                    setSlowSpeedZone(getPreviousVertex(vertexToRemove), getSlowSpeedZone().getTo());
                }
            } else if (slowSpeedZone != null && slowSpeedZone.to.equals(vertexToRemove)) {
                if (vertexToRemove == getEndingVertex()) {
                    Vertex previousVertex = getPreviousVertex(vertexToRemove);
                    if (previousVertex != getSlowSpeedZone().getFrom()) {
                        setSlowSpeedZone(getSlowSpeedZone().getFrom(), previousVertex);
                    } else {
                        removeSlowSpeedZone();
                    }
                } else {
                    setSlowSpeedZone(getSlowSpeedZone().getFrom(), getNextVertex(vertexToRemove));
                }
            }
            List<Vertex> oldVertices = new ArrayList<>(vertices);
            vertices.remove(vertexToRemove);
            vertexToRemove.removePropertyChangeListener(this);
            List<Vertex> newVertices = new ArrayList<>(vertices);
            expireCaches();
            propertyChangeSupport.firePropertyChange(PROP_VERTICES, oldVertices, newVertices, this::setVertices);
            // A removed boundary may have been the first or last vertex, so the new starting and
            // ending vertices are added back to keep both ends as boundaries.
            if (releaseGroupStartVertices.contains(vertexToRemove)) {
                Set<Vertex> newReleaseGroupStartVertices = new HashSet<>(releaseGroupStartVertices);
                newReleaseGroupStartVertices.remove(vertexToRemove);
                newReleaseGroupStartVertices.add(getStartingVertex());
                newReleaseGroupStartVertices.add(getEndingVertex());
                setReleaseGroupStartVertices(newReleaseGroupStartVertices);
            }
        } else if (isOverlapVertex(vertexToRemove)) {
            expireCaches();
            propertyChangeSupport.firePropertyChange(PROP_OVERLAP, t -> expireCaches(), t -> expireCaches(), vertexToRemove);
        } else if (isNamedOverlapVertex(vertexToRemove)) {
            expireCaches();
            propertyChangeSupport.firePropertyChange(PROP_NAMED_OVERLAP_END_VERTICES, t -> expireCaches(), t -> expireCaches(), vertexToRemove);
        }
    }

    /**
     * Needs the vertex to be on the path and not first; otherwise the computed index is out of
     * range.
     */
    private Vertex getPreviousVertex(Vertex vertex) {
        return vertices.get(vertices.indexOf(vertex) - 1);
    }

    private Vertex getNextVertex(Vertex vertex) {
        return vertices.get(vertices.indexOf(vertex) + 1);
    }

    /**
     * Extends the route by one vertex at the end, and isNextTo must hold between the old end and
     * the new vertex. The old tail stops being a boundary and the new one becomes a boundary, so
     * the last release group grows. For example, [A, B, C] with boundaries {A, B, C} plus D gives
     * {A, B, D}, and the last group becomes B..D.
     */
    public void addVertexTail(Vertex vertexToAdd) {
        Preconditions.checkArgument(!isRunningPathVertex(vertexToAdd), "%s is not a vertex of route %s", vertexToAdd, this);
        Preconditions.checkArgument(getEndingVertex().isNextTo(vertexToAdd), "%s is not a vertex of route %s", vertexToAdd, this);
        Vertex oldTail = getEndingVertex();
        List<Vertex> oldVertices = new ArrayList<>(vertices);
        vertices.add(vertexToAdd);
        vertexToAdd.addPropertyChangeListener(this);
        List<Vertex> newVertices = new ArrayList<>(vertices);
        Set<Vertex> newReleaseGroupStartVertices = new HashSet<>(releaseGroupStartVertices);
        newReleaseGroupStartVertices.remove(oldTail);
        newReleaseGroupStartVertices.add(vertexToAdd);
        setReleaseGroupStartVertices(newReleaseGroupStartVertices);
        expireCaches();
        propertyChangeSupport.firePropertyChange(PROP_VERTICES, oldVertices, newVertices, this::setVertices);
    }

    /**
     * Mirror of addVertexTail at the front. The old first vertex stops being a boundary and the
     * new one starts the first release group.
     */
    public void addVertexFront(Vertex vertexToAdd) {
        Preconditions.checkArgument(!isRunningPathVertex(vertexToAdd), "%s is not a vertex of route %s", vertexToAdd, this);
        Preconditions.checkArgument(getStartingVertex().isNextTo(vertexToAdd), "%s is not a vertex of route %s", vertexToAdd, this);
        Vertex oldFront = getStartingVertex();
        List<Vertex> oldVertices = new ArrayList<>(vertices);
        vertices.add(0, vertexToAdd);
        vertexToAdd.addPropertyChangeListener(this);
        List<Vertex> newVertices = new ArrayList<>(vertices);
        Set<Vertex> newReleaseGroupStartVertices = new HashSet<>(releaseGroupStartVertices);
        newReleaseGroupStartVertices.remove(oldFront);
        newReleaseGroupStartVertices.add(vertexToAdd);
        setReleaseGroupStartVertices(newReleaseGroupStartVertices);
        expireCaches();
        propertyChangeSupport.firePropertyChange(PROP_VERTICES, oldVertices, newVertices, this::setVertices);
    }

    /**
     * Replaces the whole running path and moves the listeners from the old vertices to the new
     * ones. It is also the setter reference passed with every PROP_VERTICES event and the setter
     * validateAndFix uses after filling gaps.
     */
    private void setVertices(List<Vertex> vertices) {
        List<Vertex> oldVertices = new ArrayList<>(this.vertices);
        for (Vertex vertex : this.vertices) {
            vertex.removePropertyChangeListener(this);
        }
        this.vertices.clear();
        this.vertices.addAll(vertices);
        expireCaches();
        for (Vertex vertex : this.vertices) {
            vertex.addPropertyChangeListener(this);
        }
        List<Vertex> newVertices = new ArrayList<>(this.vertices);
        propertyChangeSupport.firePropertyChange(PROP_VERTICES, oldVertices, newVertices, this::setVertices);
    }

    public MicroRouteRunningPath getRunningPath() {
        if (runningPath == null) {
            runningPath = new MicroRouteRunningPath(this);
        }
        return runningPath;
    }

    /**
     * A read-only view that still reflects later changes to the boundary set.
     */
    public Set<Vertex> getReleaseGroupStartVertices() {
        return Collections.unmodifiableSet(releaseGroupStartVertices);
    }

    /**
     * With fewer than two boundaries the route is one group. Otherwise a builder opened at vertex
     * 0 collects vertices and is closed at each boundary, and a new one opens on that same vertex,
     * so neighbouring groups share their boundary vertex. For example, [A, B, C, D, E] with
     * boundaries {A, C, E} gives A-B-C (index 0) and C-D-E (index 1). A builder still open after
     * the last boundary is discarded, which is why the ending vertex is kept as a boundary.
     * Synchronized because the cache is filled lazily.
     */
    public synchronized List<MicroRouteReleaseGroup> getReleaseGroups() {
        if (cachedReleaseGroups == null) {
            if (releaseGroupStartVertices.size() < 2) {
                Vertex startingVertex = getStartingVertex();
                Vertex endingVertex = getEndingVertex();
                cachedReleaseGroups = ImmutableList.of(new MicroRouteReleaseGroup(this, 0, startingVertex, endingVertex));
            } else {
                int index = 0;
                List<MicroRouteReleaseGroup> releaseGroups = new ArrayList<>(releaseGroupStartVertices.size());
                MicroRouteReleaseGroup.Builder builder = MicroRouteReleaseGroup.builderFor(this, index++, vertices.get(0));
                for (Vertex vertex : vertices.subList(1, vertices.size())) {
                    builder = builder.withVertex(vertex);
                    if (releaseGroupStartVertices.contains(vertex)) {
                        releaseGroups.add(builder.build());
                        builder = MicroRouteReleaseGroup.builderFor(this, index++, vertex);
                    }
                }
                cachedReleaseGroups = releaseGroups;
            }
        }
        return cachedReleaseGroups;
    }

    /**
     * Both ends of the group list are read from getReleaseGroups, so this relies on that list
     * having at least one group.
     */
    public MicroRouteReleaseGroup getFirstReleaseGroup() {
        List<MicroRouteReleaseGroup> releaseGroups = getReleaseGroups();
        return releaseGroups.get(0);
    }

    public MicroRouteReleaseGroup getLastReleaseGroup() {
        List<MicroRouteReleaseGroup> releaseGroups = getReleaseGroups();
        return releaseGroups.get(releaseGroups.size() - 1);
    }

    public boolean isReleaseGroupsPresent() {
        return !releaseGroupStartVertices.isEmpty();
    }

    public boolean isReleaseGroupBoundaryVertex(Vertex vertex) {
        return releaseGroupStartVertices.contains(vertex);
    }

    /**
     * A null argument clears all boundaries. retainAll removes every vertex that is not on the
     * running path. The fired new value is a copy, so later edits do not change it.
     */
    public void setReleaseGroupStartVertices(Collection<Vertex> releaseGroupStartVertices) {
        Set<Vertex> oldReleaseGroupStartVertices = new HashSet<>(this.releaseGroupStartVertices);
        this.releaseGroupStartVertices.clear();
        if (releaseGroupStartVertices != null) {
            this.releaseGroupStartVertices.addAll(releaseGroupStartVertices);
            this.releaseGroupStartVertices.retainAll(vertices);
        }
        expireCaches();
        propertyChangeSupport.firePropertyChange(PROP_RELEASE_GROUP_START_VERTICES, oldReleaseGroupStartVertices, new HashSet(this.releaseGroupStartVertices), this::setReleaseGroupStartVertices);
    }

    /**
     * Ownership is checked by identity, since a group's vertices only make sense as boundaries of
     * the route that built it.
     */
    public void splitReleaseGroup(MicroRouteReleaseGroup releaseGroup) {
        if (releaseGroup.getMicroRoute() != this) {
            throw new IllegalArgumentException("Not mine!");
        }
        splitReleaseGroup(releaseGroup.getStartingVertex(), releaseGroup.getEndingVertex());
    }

    /**
     * Makes every vertex strictly between startingVertex and endingVertex a boundary. For example,
     * group A-B-C-D becomes A-B, B-C and C-D. The first loop only advances the iterator to
     * startingVertex, comparing by identity. If startingVertex is absent, the iterator is used up
     * and nothing changes. If endingVertex is absent, every vertex after the start becomes a
     * boundary.
     */
    public void splitReleaseGroup(Vertex startingVertex, Vertex endingVertex) {
        Set<Vertex> oldReleaseGroupStartVertices = new HashSet<>(releaseGroupStartVertices);
        Iterator<Vertex> verticesIterator = getVertices().iterator();
        while (verticesIterator.hasNext()) {
            Vertex vertex = verticesIterator.next();
            if (vertex == startingVertex) {
                break;
            }
        }
        while (verticesIterator.hasNext()) {
            Vertex vertex = verticesIterator.next();
            if (vertex == endingVertex) {
                break;
            }
            releaseGroupStartVertices.add(vertex);
        }
        expireCaches();
        propertyChangeSupport.firePropertyChange(PROP_RELEASE_GROUP_START_VERTICES, oldReleaseGroupStartVertices, new HashSet(releaseGroupStartVertices), this::setReleaseGroupStartVertices);
    }

    /**
     * Inverse of splitReleaseGroup: removes every boundary strictly between the two vertices, so
     * A-B, B-C and C-D merge back into A-B-C-D.
     */
    public void mergeReleaseGroup(Vertex startingVertex, Vertex endingVertex) {
        Set<Vertex> oldReleaseGroupStartVertices = new HashSet<>(releaseGroupStartVertices);
        Iterator<Vertex> verticesIterator = getVertices().iterator();
        while (verticesIterator.hasNext()) {
            Vertex vertex = verticesIterator.next();
            if (vertex == startingVertex) {
                break;
            }
        }
        while (verticesIterator.hasNext()) {
            Vertex vertex = verticesIterator.next();
            if (vertex == endingVertex) {
                break;
            }
            releaseGroupStartVertices.remove(vertex);
        }
        expireCaches();
        propertyChangeSupport.firePropertyChange(PROP_RELEASE_GROUP_START_VERTICES, oldReleaseGroupStartVertices, new HashSet(releaseGroupStartVertices), this::setReleaseGroupStartVertices);
    }

    /**
     * Derives boundaries from the track. Insulated joints and axle counters become boundaries, as
     * do vertices whose opposite side carries an exit signal. Final, so the constructor that calls
     * it cannot run an overriding version.
     */
    public final void resetReleaseGroups() {
        Set<Vertex> oldReleaseGroupStartVertices = new HashSet<>(releaseGroupStartVertices);
        releaseGroupStartVertices.clear();
        for (Vertex vertex : vertices) {
            if (vertex.getJoint().isInsulated() || vertex.getJoint().isAxleCounter()) {
                releaseGroupStartVertices.add(vertex);
            }
            Signal maybeOppositeVertexSignal = vertex.getOtherVertex().getSignal();
            if (maybeOppositeVertexSignal instanceof StopSignal) {
                StopSignal oppositeSignal = (StopSignal) maybeOppositeVertexSignal;
                if (SignalFunction.EXIT == oppositeSignal.getFunction()) {
                    releaseGroupStartVertices.add(vertex);
                }
            }
        }
        // fallback: split at the boundaries between switches and plain track
        if (releaseGroupStartVertices.isEmpty()) {
            for (Pair<Vertex> pair : new PairIterable<>(vertices)) {
                Joint firstJoint = pair.getFirst().getJoint();
                Joint secondJoint = pair.getSecond().getJoint();
                if (firstJoint.isSwitch() && !secondJoint.isSwitch()) {
                    releaseGroupStartVertices.add(pair.getSecond());
                } else if (secondJoint.isSwitch() && !firstJoint.isSwitch()) {
                    releaseGroupStartVertices.add(pair.getFirst());
                }
            }
        }
        // The ends are added after the emptiness check, so they do not suppress the fallback, and
        // every reset route starts and ends with a boundary.
        releaseGroupStartVertices.add(vertices.get(0));
        releaseGroupStartVertices.add(vertices.get(vertices.size() - 1));
        // Same linked-switch merge as in validateAndFix, without reporting: boundaries strictly
        // between two linked switches are removed so both switches fall into one release group.
        for (int firstVertexIndex = 0; firstVertexIndex < vertices.size() - 1; firstVertexIndex++) {
            Vertex firstVertex = vertices.get(firstVertexIndex);
            Set<Vertex> linkedSwitches = firstVertex.getLinkedSwitches();
            if (!linkedSwitches.isEmpty()) {
                for (int secondVertexIndex = firstVertexIndex + 1; secondVertexIndex < vertices.size(); secondVertexIndex++) {
                    Vertex secondVertex = vertices.get(secondVertexIndex);
                    if (linkedSwitches.contains(secondVertex) || linkedSwitches.contains(secondVertex.getOtherVertex())) {
                        for (int vertexAcrossLinkedSwitches = firstVertexIndex + 1; vertexAcrossLinkedSwitches < secondVertexIndex; vertexAcrossLinkedSwitches++) {
                            releaseGroupStartVertices.remove(vertices.get(vertexAcrossLinkedSwitches));
                        }
                    }
                }
            }
            linkedSwitches = firstVertex.getOtherVertex().getLinkedSwitches();
            if (!linkedSwitches.isEmpty()) {
                for (int secondVertexIndex = firstVertexIndex + 1; secondVertexIndex < vertices.size(); secondVertexIndex++) {
                    Vertex secondVertex = vertices.get(secondVertexIndex);
                    if (linkedSwitches.contains(secondVertex) || linkedSwitches.contains(secondVertex.getOtherVertex())) {
                        for (int vertexAcrossLinkedSwitches = firstVertexIndex + 1; vertexAcrossLinkedSwitches < secondVertexIndex; vertexAcrossLinkedSwitches++) {
                            releaseGroupStartVertices.remove(vertices.get(vertexAcrossLinkedSwitches));
                        }
                    }
                }
            }
        }
        expireCaches();
        propertyChangeSupport.firePropertyChange(PROP_RELEASE_GROUP_START_VERTICES, oldReleaseGroupStartVertices, new HashSet(releaseGroupStartVertices), this::setReleaseGroupStartVertices);
    }

    /**
     * Evaluation stops at the buffer stop test, so getTargetSignal is only dereferenced when the
     * route ends at a signal.
     */
    public boolean isPassInhibitedAvailable() {
        return signallingSystem.isPassInhibitedAvailable()
                && !isBufferStopTarget()
                && getTargetSignal().isExitOrHomeSignal()
                && getStartingSignal().isExitOrHomeSignal();
    }

    public int getDefaultReserveTime() {
        return signallingSystem.getDefaultReserveTime(this);
    }

    /**
     * An explicit reserve time set in the properties wins; otherwise the signalling system
     * computes a default for this route.
     */
    public int getEffectiveReserveTime() {
        Integer releaseTime = super.getReserveTime();
        if (releaseTime != null) {
            return releaseTime;
        } else {
            return getDefaultReserveTime();
        }
    }

    public int getDefaultReleaseTime() {
        return signallingSystem.getDefaultReleaseTime(this);
    }

    /**
     * An explicit release time wins; otherwise the signalling system default for this route is
     * used.
     */
    public int getEffectiveReleaseTime() {
        Integer releaseTime = super.getReleaseTime();
        if (releaseTime != null) {
            return releaseTime;
        } else {
            return signallingSystem.getDefaultReleaseTime(this);
        }
    }

    /**
     * Release time only matters when an overlap exists and a trigger other than NONE will release
     * it.
     */
    public boolean isOverlapReleaseTimeAvailable() {
        return isOverlapPresent() && overlapReleaseTrigger != MicroRouteOverlapReleaseTrigger.NONE;
    }

    public Integer getOverlapReleaseTime() {
        return overlapReleaseTime;
    }

    public void setOverlapReleaseTime(Integer overlapReleaseTime) {
        Integer oldOverlapReleaseTime = this.overlapReleaseTime;
        this.overlapReleaseTime = overlapReleaseTime;
        propertyChangeSupport.firePropertyChange(PROP_OVERLAP_RELEASE_TIME, oldOverlapReleaseTime, overlapReleaseTime, this::setOverlapReleaseTime);
    }

    public MicroRouteOverlapReleaseTrigger getOverlapReleaseTrigger() {
        return overlapReleaseTrigger;
    }

    public void setOverlapReleaseTrigger(MicroRouteOverlapReleaseTrigger overlapReleaseTrigger) {
        MicroRouteOverlapReleaseTrigger oldOverlapReleaseTrigger = this.overlapReleaseTrigger;
        this.overlapReleaseTrigger = overlapReleaseTrigger;
        propertyChangeSupport.firePropertyChange(PROP_OVERLAP_RELEASE_TRIGGER, oldOverlapReleaseTrigger, overlapReleaseTrigger, this::setOverlapReleaseTrigger);
    }

    /**
     * The choices grow with the number of overlap ends: 0 allows only NONE, 1 adds NON_LOCKING and
     * FIXED, and 2 or more also add SWINGING.
     */
    public Collection<MicroRouteOverlapType> getAvailableOverlapTypes() {
        switch (overlapEndVertices.size()) {
            case 0:
                return ImmutableList.of(MicroRouteOverlapType.NONE);
            case 1:
                return ImmutableList.of(MicroRouteOverlapType.NONE, MicroRouteOverlapType.NON_LOCKING, MicroRouteOverlapType.FIXED);
            default:
                return ImmutableList.of(MicroRouteOverlapType.NONE, MicroRouteOverlapType.NON_LOCKING, MicroRouteOverlapType.FIXED, MicroRouteOverlapType.SWINGING);
        }
    }

    /**
     * The stored type is adjusted to the current overlap ends. With none it is always NONE. With
     * exactly one, SWINGING or SELECTIVE is reported as FIXED; for example, a stored SWINGING with
     * one end reads back as FIXED, and with two ends as SWINGING.
     */
    public MicroRouteOverlapType getOverlapType() {
        switch (overlapEndVertices.size()) {
            case 0:
                return MicroRouteOverlapType.NONE;
            case 1:
                if (overlapType == MicroRouteOverlapType.SWINGING || overlapType == MicroRouteOverlapType.SELECTIVE) {
                    return MicroRouteOverlapType.FIXED;
                } else {
                    return overlapType;
                }
            default:
                return overlapType;
        }
    }

    /**
     * Stores the value unchanged; getOverlapType applies the adjustment for the number of ends
     * when read.
     */
    public void setOverlapType(MicroRouteOverlapType overlapType) {
        MicroRouteOverlapType oldOverlapType = this.overlapType;
        this.overlapType = overlapType;
        propertyChangeSupport.firePropertyChange(PROP_OVERLAP_TYPE, oldOverlapType, overlapType, this::setOverlapType);
    }

    public boolean isOverlapPresent() {
        return !overlapEndVertices.isEmpty();
    }

    public List<Vertex> getOverlapEndVertices() {
        return overlapEndVertices;
    }

    /**
     * Returns an empty map when the field is null and a read-only view otherwise.
     */
    public Map<String, Vertex> getNamedOverlapEndVertices() {
        return namedOverlapEndVertices == null ? Collections.emptyMap() : Collections.unmodifiableMap(namedOverlapEndVertices);
    }

    public boolean isNamedOverlapEndVertex(Vertex vertex) {
        if (namedOverlapEndVertices == null || namedOverlapEndVertices.isEmpty()) {
            return false;
        }
        return namedOverlapEndVertices.containsValue(vertex);
    }

    /**
     * Builds an overlap path for each named end and checks membership. A path that cannot be built
     * raises IllegalArgumentException and is skipped. Nothing here is cached, so each call
     * rebuilds the paths.
     */
    public boolean isNamedOverlapVertex(Vertex vertex) {
        if (namedOverlapEndVertices == null || namedOverlapEndVertices.isEmpty()) {
            return false;
        }
        for (Vertex overlapEndVertex : namedOverlapEndVertices.values()) {
            try {
                MicroRouteOverlapPath overlapPath = new MicroRouteOverlapPath(overlapEndVertex, this);
                if (!overlapPath.isVertex(vertex)) {
                    continue;
                }
                return true;
            } catch (IllegalArgumentException ex) {
                // swallow
            }
        }
        return false;
    }

    /**
     * Union of the edges on findPath from the ending vertex to each named end. Ends with no path
     * add nothing, and the set is rebuilt on every call.
     */
    public Set<Edge> getNamedOverlapEdges() {
        if (namedOverlapEndVertices == null || namedOverlapEndVertices.isEmpty()) {
            return Collections.emptySet();
        }
        Set<Edge> overlapEdges = new HashSet<>();
        for (Vertex overlapEndVertex : namedOverlapEndVertices.values()) {
            Path<Vertex, Edge> overlapPath = getEndingVertex().findPath(overlapEndVertex);
            if (overlapPath != null) {
                Iterables.addAll(overlapEdges, overlapPath.relationships());
            }
        }
        return overlapEdges;
    }

    /**
     * Copies the input and drops every end for which findPath returns null, logging a warning.
     * Zero-length paths are kept here, whereas addOverlapEndVertex and validateAndFix reject them.
     * Fires the release time default if it was null, then the end list, then the overlapPresent
     * flag derived from old and new emptiness.
     */
    public void setOverlapEndVertices(Collection<Vertex> overlapEndVertices) {
        Preconditions.checkArgument(overlapEndVertices != null);
        Collection<Vertex> oldOverlapEndVertices = new ArrayList<>(this.overlapEndVertices);
        this.overlapEndVertices = new ArrayList<>(overlapEndVertices);
        this.overlapEndVertices.removeIf(overlapEndVertex -> {
            if (getEndingVertex().findPath(overlapEndVertex) == null) {
                logger.warn("Invalid overlap. Path not found from {} to {}", overlapEndVertex, getEndingVertex(), overlapEndVertex);
                return true;
            }
            return false;
        });
        if (overlapReleaseTime == null) {
            overlapReleaseTime = DEFAULT_OVERLAP_RELEASE_TIME;
            propertyChangeSupport.firePropertyChange(PROP_OVERLAP_RELEASE_TIME, null, DEFAULT_OVERLAP_RELEASE_TIME, this::setOverlapReleaseTime);
        }
        expireCaches();
        propertyChangeSupport.firePropertyChange(PROP_OVERLAP_END_VERTICES, oldOverlapEndVertices, this.overlapEndVertices, this::setOverlapEndVertices);
        propertyChangeSupport.firePropertyChange(PROP_OVERLAP_PRESENT, !oldOverlapEndVertices.isEmpty(), !this.overlapEndVertices.isEmpty());
    }

    /**
     * Adding an end that is already present does nothing. An unreachable end, or one with a
     * zero-length path, throws IllegalArgumentException before any state changes.
     */
    public void addOverlapEndVertex(Vertex overlapEndVertex) {
        Preconditions.checkArgument(overlapEndVertex != null);
        if (overlapEndVertices.contains(overlapEndVertex)) {
            return;
        }
        Path<Vertex, Edge> overlapPath = getEndingVertex().findPath(overlapEndVertex);
        if (overlapPath == null || overlapPath.length() == 0) {
            throw new IllegalArgumentException("Invalid overlap");
        }
        if (overlapReleaseTime == null) {
            overlapReleaseTime = DEFAULT_OVERLAP_RELEASE_TIME;
            propertyChangeSupport.firePropertyChange(PROP_OVERLAP_RELEASE_TIME, null, DEFAULT_OVERLAP_RELEASE_TIME, this::setOverlapReleaseTime);
        }
        Collection<Vertex> oldOverlapEndVertices = new ArrayList<>(overlapEndVertices);
        overlapEndVertices = new ArrayList<>(overlapEndVertices);
        overlapEndVertices.add(overlapEndVertex);
        expireCaches();
        propertyChangeSupport.firePropertyChange(PROP_OVERLAP_END_VERTICES, oldOverlapEndVertices, overlapEndVertices, this::setOverlapEndVertices);
        propertyChangeSupport.firePropertyChange(PROP_OVERLAP_PRESENT, !oldOverlapEndVertices.isEmpty(), !overlapEndVertices.isEmpty());
    }

    public void removeOverlapPath(MicroRouteOverlapPath overlap) {
        removeOverlapEndVertex(overlap.getEndingVertex());
    }

    /**
     * Removing an absent end does nothing; otherwise a new list without it is assigned and both
     * overlap events fire.
     */
    public void removeOverlapEndVertex(Vertex overlapEndVertex) {
        Preconditions.checkArgument(overlapEndVertex != null);
        if (!overlapEndVertices.contains(overlapEndVertex)) {
            return;
        }
        Collection<Vertex> oldOverlapEndVertices = new ArrayList<>(overlapEndVertices);
        overlapEndVertices = new ArrayList<>(overlapEndVertices);
        overlapEndVertices.remove(overlapEndVertex);
        expireCaches();
        propertyChangeSupport.firePropertyChange(PROP_OVERLAP_END_VERTICES, oldOverlapEndVertices, overlapEndVertices, this::setOverlapEndVertices);
        propertyChangeSupport.firePropertyChange(PROP_OVERLAP_PRESENT, !oldOverlapEndVertices.isEmpty(), !overlapEndVertices.isEmpty());
    }

    /**
     * An empty overlap returns early, so no events are fired for a no-op.
     */
    public void clearOverlap() {
        if (overlapEndVertices.isEmpty()) {
            return;
        }
        Collection<Vertex> oldOverlapEndVertices = new ArrayList<>(overlapEndVertices);
        overlapEndVertices = new ArrayList<>();
        expireCaches();
        propertyChangeSupport.firePropertyChange(PROP_OVERLAP_END_VERTICES, oldOverlapEndVertices, overlapEndVertices, this::setOverlapEndVertices);
        propertyChangeSupport.firePropertyChange(PROP_OVERLAP_PRESENT, !oldOverlapEndVertices.isEmpty(), !overlapEndVertices.isEmpty());
    }

    /**
     * A new wrapper object is created on every call.
     */
    public StandardMicroRouteOverlap getOverlap() {
        return new StandardMicroRouteOverlap(this);
    }

    /**
     * Built once per cache lifetime. Ends for which MicroRouteOverlapPath throws
     * IllegalArgumentException are left out, so the list can be shorter than overlapEndVertices.
     */
    protected List<MicroRouteOverlapPath> getOverlapPaths() {
        if (cachedOverlapPaths == null) {
            List<MicroRouteOverlapPath> overlap = new ArrayList<>();
            for (Vertex overlapEndVertex : overlapEndVertices) {
                try {
                    overlap.add(new MicroRouteOverlapPath(overlapEndVertex, this));
                } catch (IllegalArgumentException ex) {
                    // swallow
                }
            }
            cachedOverlapPaths = overlap;
        }
        return cachedOverlapPaths;
    }

    /**
     * Cached union of the edges from the ending vertex to each overlap end; unreachable ends
     * contribute nothing.
     */
    public Set<Edge> getOverlapEdges() {
        if (cachedOverlapEdges == null) {
            Set<Edge> overlapEdges = new HashSet<>();
            for (Vertex overlapEndVertex : overlapEndVertices) {
                Path<Vertex, Edge> overlapPath = getEndingVertex().findPath(overlapEndVertex);
                if (overlapPath != null) {
                    Iterables.addAll(overlapEdges, overlapPath.relationships());
                }
            }
            cachedOverlapEdges = overlapEdges;
        }
        return cachedOverlapEdges;
    }

    public Vertex getNamedOverlap(String name) {
        if (namedOverlapEndVertices == null) {
            return null;
        }
        return namedOverlapEndVertices.get(name);
    }

    /**
     * Adds or overwrites one name, creating the map if it is null. The event carries no old or new
     * values, so listeners learn only that named overlaps changed.
     */
    public void setNamedOverlap(String name, Vertex overlapEndVertex) {
        Preconditions.checkArgument(overlapEndVertex != null, "Invalid overlap");
        if (namedOverlapEndVertices == null) {
            this.namedOverlapEndVertices = new HashMap<>();
        }
        this.namedOverlapEndVertices.put(name, overlapEndVertex);
        expireCaches();
        propertyChangeSupport.firePropertyChange(PROP_NAMED_OVERLAP_END_VERTICES, null, null);
    }

    /**
     * Replaces all entries in the existing map in place. validateAndFix passes in a copy, so the
     * argument is never this same map there.
     */
    public void setNamedOverlapEndVertices(Map<String, Vertex> namedOverlapEndVertices) {
        this.namedOverlapEndVertices.clear();
        this.namedOverlapEndVertices.putAll(namedOverlapEndVertices);
        expireCaches();
        propertyChangeSupport.firePropertyChange(PROP_NAMED_OVERLAP_END_VERTICES, null, null);
    }
    
    /**
     * True when the signal stands on the first or last vertex of the running path.
     */
    public boolean isRouteBoundary(StopSignal signal) {
        Objects.requireNonNull(signal);
        Vertex signalVertex = signal.getVertex();
        return signalVertex.equals(getStartingVertex()) || signalVertex.equals(getEndingVertex());
    }
    
    public boolean isRouteBoundary(Vertex vertex) {
        Objects.requireNonNull(vertex);
        return vertex.equals(getStartingVertex()) || vertex.equals(getEndingVertex());
    }
    
    /**
     * Returns a value only for a MainSignal that supports this route's signalling system, and null
     * otherwise, including for a StopSignal that is not a MainSignal.
     */
    @Override
    public StopSignal getStartingSignal() {
        Signal maybeStartingSignal = getStartingVertex().getSignal();
        if (maybeStartingSignal instanceof MainSignal) {
            if (((MainSignal) maybeStartingSignal).isSignallingSystemSupported(signallingSystem)) {
                return (MainSignal) maybeStartingSignal;
            }
        }
        return null;
    }

    /**
     * Accepts any StopSignal on the ending vertex that supports the signalling system; a buffer
     * stop with no such signal gives null.
     */
    @Override
    public StopSignal getTargetSignal() {
        Signal maybeTargetSignal = getEndingVertex().getSignal();
        if (maybeTargetSignal instanceof StopSignal) {
            if (((StopSignal) maybeTargetSignal).isSignallingSystemSupported(signallingSystem)) {
                return (StopSignal) maybeTargetSignal;
            }
        }
        return null;
    }

    /**
     * Never null. It falls back to one synthetic EndOfTrackSignal per cache lifetime, so
     * getOtherNode and the route signal list can compare the result by identity across calls.
     */
    @NonNull
    public StopSignal getEndingSignal() {
        Vertex endingVertex = getEndingVertex();
        Signal endingVertexSignal = endingVertex.getSignal();
        if (endingVertexSignal instanceof StopSignal
                && ((StopSignal) endingVertexSignal).isSignallingSystemSupported(signallingSystem)) {
            return (StopSignal) endingVertexSignal;
        } else {
            if (cachedEndingSignal == null) {
                cachedEndingSignal = new EndOfTrackSignal(endingVertex.getMicroModel(), endingVertex, this);
            }
            return cachedEndingSignal;
        }
    }

    /**
     * Sections are bounded by distant signals, so n distant route signals give n + 1 sections; for
     * example, 2 give 3.
     */
    public int getSignallingSectionsCount() {
        return Iterables.size(getDistantRouteSignals()) + 1;
    }

    public Iterable<RouteSignal> getDistantRouteSignals() {
        return Iterables.filter(getAllRouteSignals(), RouteSignal::isDistant);
    }

    /**
     * Every route signal except the first one, the starting signal. It relies on
     * getAllRouteSignals being non-empty.
     */
    public List<RouteSignal> getRunningPathSignals() {
        List<RouteSignal> allRouteSignals = getAllRouteSignals();
        return allRouteSignals.subList(1, allRouteSignals.size());
    }

    /**
     * Walks the edge directions from the start, adding each edge's length to the builder as
     * continuous cab signalling when the edge or the whole signalling system has it. The signal at
     * each edge end is then classified. Without a starting signal an empty list is returned and
     * nothing is cached.
     */
    public List<RouteSignal> getAllRouteSignals() {
        if (cachedRouteSignals == null) {
            if (getStartingSignal() == null) {
                return Collections.emptyList();
            }
            RouteSignalBuilder b = new RouteSignalBuilder();
            b.addStopSignal(getStartingSignal());
            for (EdgeDirection edgeDirection : getRouteEdgeDirections()) {
                if (edgeDirection.getEdge().isContinuousCabSignalling()
                        || signallingSystem.isContinuousCabSignalling()) {
                    b.addCCSEdge(edgeDirection.getLength());
                } else {
                    b.addNonCCSEdge(edgeDirection.getLength());
                }
                Signal signal = edgeDirection.getEndSignal();
                if (signal instanceof MovementAuthoritySignal) {
                    MovementAuthoritySignal movementAuthoritySignal = (MovementAuthoritySignal) signal;
                    if (!movementAuthoritySignal.isSignallingSystemSupported(signallingSystem)) {
                        // Signals of another signalling system are skipped after their edge length
                        // has been counted, so distances to later signals stay correct.
                        continue;
                    }
                }
                if (signal instanceof DistantSignal) {
                    DistantSignal distantSignal = (DistantSignal) signal;
                    b.addDistantSignal(distantSignal);
                } else if (signal instanceof StarterSignal) {
                    StarterSignal starterSignal = (StarterSignal) signal;
                    b.addStarterSignal(starterSignal);
                } else if (signal instanceof RepeaterSignal) {
                    RepeaterSignal repeaterSignal = (RepeaterSignal) signal;
                    b.addRepeaterSignal(repeaterSignal);
                } else if (signal instanceof RepeaterBalise) {
                    RepeaterBalise repeaterBalise = (RepeaterBalise) signal;
                    b.addRepeaterBalise(repeaterBalise);
                } else if (signal instanceof StopSignal) {
                    StopSignal stopSignal = (StopSignal) signal;
                    // An intermediate stop signal is listed only when it is a common exit signal
                    // for this route; the ending signal is skipped here because addLastSignal adds
                    // it.
                    if (stopSignal != getEndingSignal() && stopSignal.isCommonExitSignal(this)) {
                        b.addStopSignal(stopSignal);
                    }
                }
            }
            b.addLastSignal(getEndingSignal());
            cachedRouteSignals = b.getAllRouteSignals();
        }
        return cachedRouteSignals;
    }

    /**
     * Returns the next distant or main signal after the given one, memoized per signal until
     * expireCaches clears the map. The argument must be a MovementAuthoritySignal. Synchronized
     * because the memo map is a plain HashMap.
     */
    @Override
    public synchronized MovementAuthoritySignal getNextSignal(SignallingSignal signal) {
        Preconditions.checkArgument(signal instanceof MovementAuthoritySignal);
        return signalToNextSignalCache.computeIfAbsent((MovementAuthoritySignal) signal, this::doGetNextSignal);
    }

    /**
     * Searches the route signal list for the signal and returns the first later entry that is
     * distant or main. If the signal is not found, the cached list is dropped and rebuilt once
     * before giving up. Exceptions pass through computeIfAbsent, so nothing is memoized for them.
     */
    private MovementAuthoritySignal doGetNextSignal(SignallingSignal signal) {
        for (Iterator<RouteSignal> iterator = getAllRouteSignals().iterator(); iterator.hasNext();) {
            RouteSignal routeSignal = iterator.next();
            if (signal.equals(routeSignal.getSignal())) {
                while (iterator.hasNext()) {
                    RouteSignal nextSignal = iterator.next();
                    if (nextSignal.isDistant() || nextSignal.isMain()) {
                        return nextSignal.getSignal();
                    }
                }
                throw new IllegalArgumentException("Signal " + signal + " is the ending signal of route " + this);
            }
        }
        // force recaching
        cachedRouteSignals = null;
        for (Iterator<RouteSignal> iterator = getAllRouteSignals().iterator(); iterator.hasNext();) {
            RouteSignal routeSignal = iterator.next();
            if (signal.equals(routeSignal.getSignal())) {
                while (iterator.hasNext()) {
                    RouteSignal nextSignal = iterator.next();
                    if (nextSignal.isDistant() || nextSignal.isMain()) {
                        return nextSignal.getSignal();
                    }
                }
                throw new IllegalArgumentException("Signal " + signal + " is the ending signal of route " + this);
            }
        }
        throw new IllegalArgumentException("Signal " + signal + " des not belong to route " + this);
    }

    /**
     * Transient fields are not restored by deserialization and this initializer does not run then,
     * which is why readResolve creates the map again.
     */
    private transient Map<MovementAuthoritySignal, MovementAuthoritySignal> signalToNextSignalCache = new HashMap<>();

    /**
     * Balises on the route with their distance from the start, filled by getApproachConstraints.
     */
    private transient List<RouteTrainProtectionBalise> cachedTrainProtectionBalises;

    /**
     * Sentinel for cachedLength meaning not yet computed; a real length is never negative.
     */
    protected static final double UNINITIALIZED_CACHED_LENGTH = -1.0;

    /**
     * Walks a route front to back, measuring the distance from its start, and attaches to each
     * movement authority signal the stretches from which it can be seen. previousSignalDistance is
     * where the last such signal stood. startOfVisibility marks the start of an open continuous
     * cab signalling stretch, and NaN means none is open. Intervals and points gathered from
     * starters, repeaters and balises wait in the next lists until the next movement authority
     * signal takes them.
     */
    public static class RouteSignalBuilder {

        final List<RouteSignal> allRouteSignals = new ArrayList<>();

        double previousSignalDistance = 0;
        double distance = 0;
        double startOfVisibility = Double.NaN;

        List<RouteSignalVisibilityInterval> nextSignalVisibilityIntervals = new ArrayList<>();
        List<RouteSignalVisibilityPoint> nextSignalVisibilityPoints = new ArrayList<>();

        public List<RouteSignal> getAllRouteSignals() {
            return allRouteSignals;
        }

        /**
         * Opens a continuous stretch at the current distance unless one is already open, then
         * advances the distance.
         */
        void addCCSEdge(double length) {
            if (Double.isNaN(startOfVisibility)) {
                startOfVisibility = distance;
            }
            distance += length;
        }

        /**
         * Closes any open continuous stretch as an interval ending at the current distance, then
         * advances the distance.
         */
        void addNonCCSEdge(double length) {
            if (!Double.isNaN(startOfVisibility)) {
                nextSignalVisibilityIntervals.add(new RouteSignalVisibilityInterval(startOfVisibility, distance));
                startOfVisibility = Double.NaN;
            }
            distance += length;
        }

        /**
         * The pending interval runs from the current distance minus sight distance, but never
         * before the previous signal, up to the current distance. It is flagged as a starter. For
         * example, with the previous signal at 200, distance 900 and sight 300, the interval is
         * [600, 900]; with sight 1000 it is clamped to [200, 900]. The starter itself is listed
         * without intervals.
         */
        RouteSignal addStarterSignal(StarterSignal signal) {
            nextSignalVisibilityIntervals.add(new RouteSignalVisibilityInterval(/* max */Math.max(previousSignalDistance, distance - signal.getSightDistance()), distance, true));
            RouteSignal routeSignal = new RouteSignal(signal, distance,
                    false, Collections.emptyList(), Collections.emptyList());
            allRouteSignals.add(routeSignal);
            return routeSignal;
        }

        /**
         * Same interval as a starter signal but without the starter flag, kept for the next
         * movement authority signal.
         */
        RouteSignal addRepeaterSignal(RepeaterSignal signal) {
            nextSignalVisibilityIntervals.add(new RouteSignalVisibilityInterval(/* max */Math.max(previousSignalDistance, distance - signal.getSightDistance()), distance));
            RouteSignal routeSignal = new RouteSignal(signal, distance,
                    false, Collections.emptyList(), Collections.emptyList());
            allRouteSignals.add(routeSignal);
            return routeSignal;
        }

        /**
         * A balise only records its position as a visibility point for the next movement authority
         * signal.
         */
        void addRepeaterBalise(RepeaterBalise signal) {
            nextSignalVisibilityPoints.add(new RouteSignalVisibilityPoint(distance));
        }

        RouteSignal addStopSignal(StopSignal signal) {
            RouteSignal routeSignal = addMovementAuthoritySignal(signal, false);
            allRouteSignals.add(routeSignal);
            return routeSignal;
        }

        RouteSignal addDistantSignal(DistantSignal signal) {
            RouteSignal routeSignal = addMovementAuthoritySignal(signal, false);
            allRouteSignals.add(routeSignal);
            return routeSignal;
        }

        RouteSignal addLastSignal(StopSignal signal) {
            RouteSignal routeSignal = addMovementAuthoritySignal(signal, true);
            allRouteSignals.add(routeSignal);
            return routeSignal;
        }

        /**
         * Takes over all pending intervals and points, closes an open continuous stretch at the
         * current distance, and adds the signal's own sight interval. It then moves
         * previousSignalDistance here. For example, a stretch opened at 100 with distance now 500,
         * previous signal 0 and sight 250 gives [100, 500] and [250, 500].
         */
        private RouteSignal addMovementAuthoritySignal(MovementAuthoritySignal signal, boolean last) {
            Preconditions.checkArgument(signal != null);
            List<RouteSignalVisibilityInterval> signalVisibilityIntervals = new ArrayList<>(nextSignalVisibilityIntervals);
            List<RouteSignalVisibilityPoint> signalVisibilityPoints = new ArrayList<>(nextSignalVisibilityPoints);
            nextSignalVisibilityIntervals.clear();
            nextSignalVisibilityPoints.clear();
            if (!Double.isNaN(startOfVisibility)) {
                signalVisibilityIntervals.add(new RouteSignalVisibilityInterval(startOfVisibility, distance));
                startOfVisibility = Double.NaN;
            }
            signalVisibilityIntervals.add(new RouteSignalVisibilityInterval(/* max */ Math.max(previousSignalDistance, distance - signal.getSightDistance()), distance));
            previousSignalDistance = distance;
            return new RouteSignal(signal, distance, last,
                    signalVisibilityIntervals,
                    signalVisibilityPoints);
        }

        /**
         * Clears pending intervals and any open continuous stretch, while distances and pending
         * points stay as they are.
         */
        void reset() {
            nextSignalVisibilityIntervals.clear();
            startOfVisibility = Double.NaN;
        }

    }

    /**
     * Distances are measured from the start of the route; starter marks intervals contributed by a
     * starter signal.
     */
    public static class RouteSignalVisibilityInterval {

        private final double fromDistance;
        private final double toDistance;
        private final boolean starter;

        private RouteSignalVisibilityInterval(double fromDistance, double toDistance, boolean starter) {
            this.fromDistance = fromDistance;
            this.toDistance = toDistance;
            this.starter = starter;
        }

        private RouteSignalVisibilityInterval(double fromDistance, double toDistance) {
            this(fromDistance, toDistance, false);
        }

        public double getFromDistance() {
            return fromDistance;
        }

        public double getToDistance() {
            return toDistance;
        }

        public boolean isStarter() {
            return starter;
        }

    }

    public static class RouteSignalVisibilityPoint {

        private final double atDistance;

        private RouteSignalVisibilityPoint(double atDistance) {
            this.atDistance = atDistance;
        }

        public double getAtDistance() {
            return atDistance;
        }

    }

    /**
     * Balise positions are gathered once as cumulative distances to each edge end and then reused
     * across calls. A constraint is produced only for balises enabled for the given system with a
     * finite permissible speed. Its approach distance is measured back from the route end; for
     * example, length 1200 with a balise at 900 gives 300.
     */
    @Override
    public List<ApproachConstraint> getApproachConstraints(TrainProtectionSystem trainProtectionSystem, SpeedType trainsetSpeedType, Train train) {
        if (cachedTrainProtectionBalises == null) {
            List<RouteTrainProtectionBalise> trainProtectionBalises = new ArrayList<>();
            double distance = 0;
            for (EdgeDirection routeEdge : getRouteEdgeDirections()) {
                distance += routeEdge.getLength();
                Vertex vertex = routeEdge.getEdgeEnd();
                Signal signal = vertex.getSignal();
                if (signal instanceof TrainProtectionBalise) {
                    TrainProtectionBalise trainProtectionBalise = (TrainProtectionBalise) signal;
                    trainProtectionBalises.add(new RouteTrainProtectionBalise(trainProtectionBalise, distance));
                }
            }
            cachedTrainProtectionBalises = trainProtectionBalises;
        }
        if (cachedTrainProtectionBalises.isEmpty()) {
            return ImmutableList.of();
        }
        List<ApproachConstraint> approachConstraints = new ArrayList<>();
        for (RouteTrainProtectionBalise routeTrainProtectionBalise : cachedTrainProtectionBalises) {
            TrainProtectionBalise trainProtectionBalise = routeTrainProtectionBalise.getSignal();
            double distance = routeTrainProtectionBalise.getDistance();
            if (trainProtectionBalise.isTrainProtectionSystemEnabled(trainProtectionSystem)) {
                double speed = trainProtectionBalise.getEffectivePermissibleSpeed(trainProtectionSystem, train, trainsetSpeedType);
                if (Double.isFinite(speed)) {
                    approachConstraints.add(new TrainProtectionApproachConstraint(getLength() - distance, speed, trainProtectionSystem.isSupervised(), String.format("%s %s", trainProtectionSystem.getDisplayName(), trainProtectionBalise.getNameOrId())));
                }
            }
        }
        return approachConstraints;
    }

    /**
     * Approach constraint with zero supervision length; the description names the protection
     * system and the balise.
     */
    private static class TrainProtectionApproachConstraint implements ApproachConstraint {

        private final double approachDistance;
        private final double speed;
        private final boolean supervised;
        private final String descrption;

        public TrainProtectionApproachConstraint(double approachDistance, double speed, boolean supervised, String descrption) {
            this.approachDistance = approachDistance;
            this.speed = speed;
            this.supervised = supervised;
            this.descrption = descrption;
        }

        @Override
        public double getApproachDistance() {
            return approachDistance;
        }

        @Override
        public double getSupervisionLength() {
            return 0;
        }

        @Override
        public double getSpeed() {
            return speed;
        }

        @Override
        public boolean isSupervised() {
            return supervised;
        }

        @Override
        public String getDescription() {
            return descrption;
        }

    }

    /**
     * Passes each vertex that matches the predicate, together with its distance from the route
     * start: 0 for the starting vertex, then the cumulative edge length at each edge end. For
     * example, edges of 100 and 250 give 0, 100 and 350.
     */
    public void applyToVertices(Predicate<Vertex> predicate, BiConsumer<Double, Vertex> consumer) {
        double distance = 0;
        Vertex startingVertex = getStartingVertex();
        if (predicate.test(startingVertex)) {
            consumer.accept(distance, startingVertex);
        }
        for (EdgeDirection routeEdge : getRouteEdgeDirections()) {
            distance += routeEdge.getLength();
            Vertex routeVertex = routeEdge.getEdgeEnd();
            if (predicate.test(routeVertex)) {
                consumer.accept(distance, routeVertex);
            }
        }
    }

    /**
     * Scans backwards from the vertex before the ending one and returns the nearest distant signal
     * that supports this route's signalling system, or null.
     */
    public MovementAuthoritySignal getWarningOfEndingSignal() {
        for (int i = vertices.size() - 2; i >= 0; i--) {
            Vertex vertex = vertices.get(i);
            if (vertex.getSignal() != null) {
                Signal signal = vertex.getSignal();
                if (signal instanceof DistantSignal) {
                    DistantSignal distantSignal = (DistantSignal) signal;
                    if (distantSignal.isSignallingSystemSupported(signallingSystem)) {
                        return distantSignal;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Computed once and reset by expireCaches. Non-adjacent pairs are skipped by getRouteEdges, so
     * they add no length.
     */
    @Override
    public double getLength() {
        if (cachedLength == UNINITIALIZED_CACHED_LENGTH) {
            cachedLength = calculateLength();
        }
        return cachedLength;
    }

    private double calculateLength() {
        double len = 0;
        for (Edge routeEdge : getRouteEdges()) {
            len += routeEdge.getLength();
        }
        return len;
    }

    private transient double cachedLength = UNINITIALIZED_CACHED_LENGTH;

    private transient List<EdgeDirection> cachedEdgeDirections;

    /**
     * Sums edge lengths up to the first occurrence of the vertex, compared by identity; the ending
     * vertex gets the full length. For example, [A, B, C] with edges of 100 and 50 gives A 0, B
     * 100 and C 150. A vertex off the path throws IllegalArgumentException.
     */
    public double getVertexOffset(Vertex vertex) {
        double len = 0;
        for (Pair<Vertex> verticesPair : new PairIterable<>(vertices)) {
            if (verticesPair.getFirst() == vertex) {
                return len;
            }
            len += verticesPair.getFirst().getOtherVertex().getEdgeTo(verticesPair.getSecond()).getLength();
        }
        if (vertex == getEndingVertex()) {
            return len;
        }
        throw new IllegalArgumentException(String.format("Vertex '%s' does not belong to route '%s'", vertex, this));
    }

    /**
     * An inclusive live view. Both vertices must be on the path with from not after to; otherwise
     * subList throws.
     */
    public Collection<Vertex> getVerticesBetween(Vertex from, Vertex to) {
        int fromIndex = vertices.indexOf(from);
        int toIndex = vertices.indexOf(to);
        return vertices.subList(fromIndex, toIndex + 1);
    }

    /**
     * Edges between two path vertices in travel order. The LinkedHashSet keeps that order and
     * drops repeats, and missing edges are logged and left out.
     */
    public Collection<Edge> getEdgesBeteen(Vertex from, Vertex to) {
        Collection<Edge> edges = new LinkedHashSet<>();
        int fromIndex = vertices.indexOf(from);
        int toIndex = vertices.indexOf(to);
        List<Vertex> verticesBetween = vertices.subList(fromIndex, toIndex + 1);
        for (Pair<Vertex> pair : new PairIterable<>(verticesBetween)) {
            Edge edge = pair.getFirst().getOtherVertex().getEdgeTo(pair.getSecond());
            if (edge == null) {
                logger.error("No edge found between {} and {}. Vertices are: {}", pair.getFirst().getOtherVertex(), pair.getSecond(), verticesBetween);
            } else {
                edges.add(edge);
            }
        }
        return edges;
    }

    /**
     * Like getEdgesBeteen, but yields directed edges, keeping repeats, for use in switch position
     * and similar calculations.
     */
    public List<EdgeDirection> getEdgesDirectionsBeteen(Vertex from, Vertex to) {
        List<EdgeDirection> edges = new ArrayList<>();
        int fromIndex = vertices.indexOf(from);
        int toIndex = vertices.indexOf(to);
        List<Vertex> verticesBetween = vertices.subList(fromIndex, toIndex + 1);
        for (Pair<Vertex> pair : new PairIterable<>(verticesBetween)) {
            Edge edge = pair.getFirst().getOtherVertex().getEdgeTo(pair.getSecond());
            if (edge == null) {
                logger.error("No edge found between {} and {}. Vertices are: {}", pair.getFirst().getOtherVertex(), pair.getSecond(), verticesBetween);
            } else {
                edges.add(new EdgeDirection(edge, pair.getFirst(), pair.getSecond(), this));
            }
        }
        return edges;
    }

    public Map<Vertex, SwitchPosition> getSwitchPositionsBetween(Vertex from, Vertex to) {
        return SwitchPositions.calculate(getEdgesDirectionsBeteen(from, to));
    }

    /**
     * Average gradient in per mille: total ascent over total length times 1000. For example, 6 of
     * ascent over 1200 gives 5.0. NaN for a route of zero length.
     */
    @Override
    public double getAverageGradient() {
        double totalAscent = 0;
        double len = 0;
        for (EdgeDirection edgeDirection : getRouteEdgeDirections()) {
            totalAscent += edgeDirection.getAscent();
            len += edgeDirection.getLength();
        }
        if (len == 0) {
            return Double.NaN;
        }
        return totalAscent / len * 1000.0;
    }

    /**
     * Moves the route to another container under a new id; a null container is rejected.
     */
    final void reassign(MicroRouteContainer microRouteContainer, long id) {
        this.microRouteContainer = Objects.requireNonNull(microRouteContainer);
        this.id = id;
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        applyToRelatedObjects((object, hint) -> consumer.accept(object));
    }

    /**
     * Reports signals, route edges, overlap edges, slow speed zone edges and release boundaries.
     * Overlap and slow speed zone edges carry their property name as a hint so consumers can tell
     * them apart. The starting signal may be null.
     */
    @Override
    public void applyToRelatedObjects(BiConsumer<Object, Object> consumer) {
        consumer.accept(getStartingSignal(), null);
        consumer.accept(getEndingSignal(), null);
        for (Edge reservedEdge : getRouteEdges()) {
            consumer.accept(reservedEdge, null);
        }
        for (Edge overlapEdge : getOverlapEdges()) {
            consumer.accept(overlapEdge, PROP_OVERLAP);
        }
        for (Edge slowSpeedZoneEdge : getSlowSpeedZoneEdges()) {
            consumer.accept(slowSpeedZoneEdge, PROP_SLOWSPEEDZONE);
        }
        for (Vertex vertex : releaseGroupStartVertices) {
            consumer.accept(vertex, null);
        }
    }

    /**
     * A lazy view that recomputes the edges on every iteration. A pair without a joining edge is
     * logged and skipped by calling computeNext again, so the edge count can be lower than
     * length().
     */
    public Iterable<Edge> getRouteEdges() {
        PairIterable<Vertex> verticesPairIterable = new PairIterable<>(vertices);
        return new Iterable<Edge>() {
            @Override
            public Iterator<Edge> iterator() {
                Iterator<Pair<Vertex>> verticesPairIterator = verticesPairIterable.iterator();
                return new AbstractIterator<Edge>() {
                    @Override
                    protected Edge computeNext() {
                        if (verticesPairIterator.hasNext()) {
                            Pair<Vertex> verticesPair = verticesPairIterator.next();
                            Edge edge = verticesPair.getFirst().getOtherVertex().getEdgeTo(verticesPair.getSecond());
                            if (edge == null) {
                                logger.warn("Invalid route: " + name + ", vertices are not adjacent: " + verticesPair.getFirst() + " and " + verticesPair.getSecond());
                                return computeNext();
                            }
                            return edge;
                        }
                        return endOfData();
                    }
                };
            }
        };
    }

    /**
     * Running path edges followed by overlap edges; the overlap part is the cached set, so its
     * order is not fixed.
     */
    public Iterable<Edge> getReservationEdges() {
        return Iterables.concat(getRouteEdges(), getOverlapEdges());
    }

    /**
     * Built once per cache lifetime from directedRelationships(), so each edge keeps the direction
     * in which the route travels it.
     */
    public List<EdgeDirection> getRouteEdgeDirections() {
        if (cachedEdgeDirections == null) {
            List<EdgeDirection> list = new ArrayList<>();
            for (DirectedRelationship<Vertex, Edge> directedRelationship : this.directedRelationships()) {
                list.add(new EdgeDirection(directedRelationship.relationship(), directedRelationship.startNode(), directedRelationship.endNode(), this));
            }
            cachedEdgeDirections = list;
        }
        return cachedEdgeDirections;
    }

    public void accept(@NonNull MicroModelTraverser traverser) {
        traverser.traverse(this);
    }

    @Override
    public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Restores what serialization leaves out: the memo map, the configuration's owner and its
     * listener, and the vertex listeners. Overlap fields that came in null get their defaults.
     * Boundaries whose joint is null are dropped. cachedLength is reset because a transient double
     * deserializes as 0.0, which the sentinel check would otherwise take as a real length.
     */
    @Override
    public Object readResolve() {
        super.readResolve();
        signalToNextSignalCache = new HashMap<>();
        if (routeClassesConfiguration != null) {
            routeClassesConfiguration.setOwner(this);
            routeClassesConfiguration.addPropertyChangeListener(this);
        }
        for (Vertex vertex : vertices) {
            vertex.addPropertyChangeListener(this);
        }
        if (overlapReleaseTrigger == null) {
            overlapReleaseTrigger = MicroRouteOverlapReleaseTrigger.TRAIN_STOP;
        }
        if (overlapType == null) {
            overlapType = MicroRouteOverlapType.NON_LOCKING;
        }
        if (overlapEndVertices == null) {
            overlapEndVertices = Collections.emptyList();
        }
        releaseGroupStartVertices.removeIf(v -> v.getJoint() == null);
        cachedLength = UNINITIALIZED_CACHED_LENGTH;
        return this;
    }

    /**
     * Before saving, a configuration equal to the signalling system's default is replaced by null
     * on this live object; getRouteClassesConfiguration recreates it on demand.
     */
    public Object writeReplace() {
        // the default configuration of the signalling system is not saved
        if (routeClassesConfiguration != null) {
            if (routeClassesConfiguration.isDefaultConfigurationForSignallingSystem(signallingSystem)) {
                routeClassesConfiguration = null;
            }
        }
        return this;
    }

    /**
     * Order-sensitive, element-by-element comparison with the running path.
     */
    public boolean hasSameVertices(Iterable<? extends Vertex> vertices) {
        return Iterables.elementsEqual(this.vertices, vertices);
    }

    public boolean hasSignallingSystem(SignallingSystem signallingSystem) {
        return getSignallingSystem().equals(signallingSystem);
    }

    @Override
    public RequiredCapabilities getRequiredTrainsetCapabilities() {
        return getSignallingSystem().getRequiredTrainsetCapabilities();
    }

    @Override
    public boolean isAnyPowerSupplyAvailable(Collection<PowerSupply> supportedPowerSupplies) {
        for (EdgeDirection routeEdgeDirection : getRouteEdgeDirections()) {
            if (routeEdgeDirection.getPowerSupply(supportedPowerSupplies) == null) {
                return false;
            }
        }
        return true;
    }

    void setMicroRouteContainer(MicroRouteContainer microRouteContainer) {
        this.microRouteContainer = microRouteContainer;
    }

    public MicroRouteContainer getMicroRouteContainer() {
        return microRouteContainer;
    }

    @Override
    public StopSignal getStartNode() {
        return getStartingSignal();
    }

    @Override
    public StopSignal getEndNode() {
        return getEndingSignal();
    }

    /**
     * A null node or the ending signal maps to the start, and the starting signal maps to the end,
     * both compared by identity. Any other node throws IllegalArgumentException.
     */
    @Override
    public StopSignal getOtherNode(StopSignal node) {
        if (node == getEndingSignal() || node == null) {
            return getStartingSignal();
        } else if (node == getStartingSignal()) {
            return getEndingSignal();
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public RelationshipType getType() {
        return TYPE;
    }

    /**
     * Relationship type shared by all routes, used by getType.
     */
    public static final RelationshipType TYPE = RelationshipType.forClass(MicroRoute.class);

    private transient List<Identifiable> cachedEntities;
    private transient String cachedSwitchPositionKey;
    private transient Map<Vertex, SwitchPosition> cachedSwitchPositions;
    private transient Boolean cachedDiverging;
    private transient Boolean cachedConverging;
    private transient Double cachedSpeedKey;
    private transient Double cachedReservationPointAdvance;

    public boolean isRunningPathVertex(Vertex vertex) {
        return vertices.contains(vertex);
    }

    public boolean isOverlapEndVertex(Vertex vertex) {
        return overlapEndVertices.contains(vertex);
    }

    /**
     * Checks overlap ends first, then the cached overlap paths for interior vertices.
     */
    public boolean isOverlapVertex(Vertex vertex) {
        if (overlapEndVertices.contains(vertex)) {
            return true;
        }
        for (MicroRouteOverlapPath overlapPath : getOverlapPaths()) {
            if (overlapPath.isVertex(vertex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Covers the running path, overlap ends, overlap interiors and named overlap paths; the vertex
     * mutators use it in their preconditions.
     */
    public boolean isRouteVertex(Vertex vertex) {
        return isRunningPathVertex(vertex)
                || isOverlapEndVertex(vertex)
                || isOverlapVertex(vertex)
                || isNamedOverlapVertex(vertex);
    }

    /**
     * A signal off the running path is rejected before the route signal list is built or searched.
     */
    public boolean isRouteSignal(MovementAuthoritySignal signal) {
        if (!isRunningPathVertex(signal.getVertex())) {
            return false;
        }
        for (RouteSignal routeSignal : getAllRouteSignals()) {
            if (routeSignal.getSignal().equals(signal)) {
                return true;
            }
        }
        return false;
    }

    public boolean getValidForHeadOnly() {
        return validForHeadOnly;
    }

    public boolean isValidForHeadOnly() {
        return validForHeadOnly;
    }

    public void setValidForHeadOnly(boolean validForHeadOnly) {
        boolean oldValidForHeadOnly = this.validForHeadOnly;
        this.validForHeadOnly = validForHeadOnly;
        propertyChangeSupport.firePropertyChange(PROP_VALIDFORHEADONLY, oldValidForHeadOnly, validForHeadOnly, this::setValidForHeadOnly);
    }

    @Override
    @Deprecated
    public Vertex startNode() {
        return getStartingVertex();
    }

    @Override
    @Deprecated
    public Vertex endNode() {
        return getEndingVertex();
    }

    /**
     * The edge from the second-to-last vertex's other side to the last vertex; it is null when
     * these are not adjacent.
     */
    @Override
    public Edge lastRelationship() {
        if (vertices.size() < 2) {
            throw new IllegalStateException("Incomplete route");
        }
        Vertex begin = vertices.get(vertices.size() - 2);
        Vertex end = vertices.get(vertices.size() - 1);
        return begin.getOtherVertex().getEdgeTo(end);
    }

    @Override
    @Deprecated
    public Iterable<Edge> relationships() {
        return getRouteEdges();
    }

    @Override
    public Iterable<Edge> reverseRelationships() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    @Deprecated
    public Iterable<Vertex> nodes() {
        return vertices;
    }

    @Override
    @Deprecated
    public Iterable<Vertex> reverseNodes() {
        return Lists.reverse(vertices);
    }

    /**
     * Number of edges, counting one per vertex pair.
     */
    @Override
    public int length() {
        return vertices.size() - 1;
    }

    /**
     * Yields vertex, edge, vertex and so on, ending with the last vertex; for example, [A, B, C]
     * gives A, e1, B, e2, C. If any pair is not adjacent, an empty iterator is returned and
     * nothing is cached. A single vertex gives an empty sequence.
     */
    @Override
    public Iterator<Identifiable> iterator() {
        if (cachedEntities == null) {
            LinkedList<Identifiable> entities = new LinkedList<>();
            for (StatusIterable.IterationStatus<Pair<Vertex>> status : new StatusIterable<>(new PairIterable<>(vertices))) {
                Pair<Vertex> pair = status.getElement();
                Edge edge = pair.getFirst().getOtherVertex().getEdgeTo(pair.getSecond());
                if (edge == null) {
                    logger.warn("Invalid route: " + name + ", vertices are not adjacent: " + pair.getFirst() + " and " + pair.getSecond());
                    return Collections.emptyIterator();
                } else {
                    entities.add(pair.getFirst());
                    entities.add(edge);
                    if (status.isLast()) {
                        entities.add(Objects.requireNonNull(pair.getSecond()));
                    }
                }
            }
            cachedEntities = entities;
        }
        return cachedEntities.iterator();
    }

    /**
     * One character per switch, in the iteration order of getSwitchPositions: '0' for straight and
     * '1' for any other position. For example, straight, reverse, straight gives "010".
     */
    public String getSwitchPositionKey() {
        if (cachedSwitchPositionKey == null) {
            cachedSwitchPositionKey = calculateSwitchPositionKey();
        }
        return cachedSwitchPositionKey;
    }

    public Map<Vertex, SwitchPosition> getSwitchPositions() {
        if (cachedSwitchPositions == null) {
            cachedSwitchPositions = SwitchPositions.calculate(this);
        }
        return cachedSwitchPositions;
    }

    private String calculateSwitchPositionKey() {
        StringBuilder sb = new StringBuilder();
        for (SwitchPosition switchPosition : getSwitchPositions().values()) {
            sb.append(switchPosition == SwitchPosition.STRAIGHT ? '0' : '1');
        }
        return sb.toString();
    }

    /**
     * For each pair of consecutive edges, looks at the vertex where the first ends and at its
     * other side, where the second leaves. If that other side is a switch and exactly one of the
     * two edges is its vertex's first edge, the route leaves on the other branch and counts as
     * diverging. The result is cached as a Boolean.
     */
    @Override
    public boolean isDiverging() {
        if (cachedDiverging == null) {
            for (Pair<DirectedRelationship<Vertex, Edge>> pair : new PairIterable<>(this.directedRelationships())) {
                Edge incomingEdge = pair.getFirst().relationship();
                Edge outgoingEdge = pair.getSecond().relationship();
                Vertex incomingVertex = pair.getFirst().endNode();
                Vertex outgoingVertex = incomingVertex.getOtherVertex();
                if (outgoingVertex.isSwitch()) {
                    boolean straightIncoming = incomingVertex.getFirstEdge() == incomingEdge;
                    boolean straightOutgoing = outgoingVertex.getFirstEdge() == outgoingEdge;
                    if (straightIncoming != straightOutgoing) {
                        cachedDiverging = true;
                        return true;
                    }
                }
            }
            cachedDiverging = false;
        }
        return cachedDiverging;
    }

    /**
     * Same test as isDiverging, but applied when the side the route arrives on is the switch,
     * which marks a converging move.
     */
    @Override
    public boolean isConverging() {
        if (cachedConverging == null) {
            for (Pair<DirectedRelationship<Vertex, Edge>> pair : new PairIterable<>(this.directedRelationships())) {
                Edge incomingEdge = pair.getFirst().relationship();
                Edge outgoingEdge = pair.getSecond().relationship();
                Vertex incomingVertex = pair.getFirst().endNode();
                Vertex outgoingVertex = incomingVertex.getOtherVertex();
                if (incomingVertex.isSwitch()) {
                    boolean straightIncoming = incomingVertex.getFirstEdge() == incomingEdge;
                    boolean straightOutgoing = outgoingVertex.getFirstEdge() == outgoingEdge;
                    if (straightIncoming != straightOutgoing) {
                        cachedConverging = true;
                        return true;
                    }
                }
            }
            cachedConverging = false;
        }
        return cachedConverging;
    }

    public double getSpeedKey() {
        if (cachedSpeedKey == null) {
            cachedSpeedKey = calculateSpeedKey();
        }
        return cachedSpeedKey;
    }

    /**
     * Minimum of the edges' maximum speeds, giving the slowest stretch; positive infinity when
     * there are no edges.
     */
    private double calculateSpeedKey() {
        double edgesSpeed = Double.POSITIVE_INFINITY;
        for (EdgeDirection routeEdgeDirection : getRouteEdgeDirections()) {
            edgesSpeed = Math.min(edgesSpeed, routeEdgeDirection.getMaxEdgeSpeed());
        }
        return edgesSpeed;
    }

    /**
     * Changes from vertices, edges and signals only clear caches. Changes from the route classes
     * configuration are re-fired as a change of this route under PROP_ROUTE_CLASSES_CONFIGURATION.
     * Events from any other source are forwarded unchanged.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof Vertex) {
            expireCaches();
        } else if (evt.getSource() instanceof Edge) {
            expireCaches();
        } else if (evt.getSource() instanceof MovementAuthoritySignal) {
            expireCaches();
        } else if (evt.getSource() == routeClassesConfiguration) {
            propertyChangeSupport.firePropertyChange(UndoRedoSupport.wrap(evt, this, PROP_ROUTE_CLASSES_CONFIGURATION));
        } else {
            propertyChangeSupport.firePropertyChange(evt);
        }
    }

    @Override
    public boolean isSlowSpeedZoneSet() {
        return slowSpeedZone != null;
    }

    /**
     * Without a zone, the start distance is 0 and the end distance is the whole route length.
     */
    public double getSlowSpeedZoneStartDistance() {
        return slowSpeedZone == null ? 0.0 : getVertexOffset(slowSpeedZone.from);
    }

    public double getSlowSpeedZoneEndDistance() {
        return slowSpeedZone == null ? getLength() : getVertexOffset(slowSpeedZone.to);
    }

    public SlowSpeedZone getSlowSpeedZone() {
        return slowSpeedZone;
    }

    /**
     * The explicit zone if set. Otherwise, when a proceed aspect sequence speed is set, a new zone
     * covering the whole route is returned, and without such a speed the result is null.
     */
    public SlowSpeedZone getEffectiveSlowSpeedZone() {
        if (slowSpeedZone == null) {
            if (isProceedAspectSequenceSpeedSet()) {
                return new SlowSpeedZone(getStartingVertex(), getEndingVertex());
            } else {
                return null;
            }
        }
        return slowSpeedZone;
    }

    /**
     * Edges matching getEffectiveSlowSpeedZone: the explicit zone's edges, all route edges, or
     * none.
     */
    public Iterable<Edge> getSlowSpeedZoneEdges() {
        if (slowSpeedZone == null) {
            if (isProceedAspectSequenceSpeedSet()) {
                return getRouteEdges();
            } else {
                return Collections.emptySet();
            }
        } else {
            return getEdgesBeteen(slowSpeedZone.from, slowSpeedZone.to);
        }
    }

    /**
     * Old and new values are copied for the event, because validateAndFix changes zone fields in
     * place and would otherwise alter the recorded values.
     */
    public void setSlowSpeedZone(SlowSpeedZone slowSpeedZone) {
        SlowSpeedZone oldSlowSpeedZone = this.slowSpeedZone == null ? null : new SlowSpeedZone(this.slowSpeedZone);
        this.slowSpeedZone = slowSpeedZone;
        propertyChangeSupport.firePropertyChange(PROP_SLOWSPEEDZONE, oldSlowSpeedZone, slowSpeedZone == null ? null : new SlowSpeedZone(slowSpeedZone), this::setSlowSpeedZone);

    }

    public void setSlowSpeedZone(Vertex from, Vertex to) {
        setSlowSpeedZone(new SlowSpeedZone(from, to));
    }

    /**
     * The proceed speed is cleared too, since with a speed still set getEffectiveSlowSpeedZone
     * would keep returning a whole-route zone.
     */
    public void removeSlowSpeedZone() {
        setSlowSpeedZone((SlowSpeedZone) null);
        setProceedAspectSequenceSpeed(null);
    }

    /**
     * The effective slow speed zone depends on this speed, so its event is fired as well.
     */
    @Override
    public void setProceedAspectSequenceSpeed(Double signalAspectSequenceSpeed) {
        super.setProceedAspectSequenceSpeed(signalAspectSequenceSpeed);
        propertyChangeSupport.firePropertyChange(PROP_EFFECTIVESLOWSPEEDZONE, null, null);
    }

    public String getDefaultProceedAspectSequenceName() {
        return signallingSystem.getDefaultSequenceForProceed(this).getDisplayName();
    }

    public double getDefaultProceedAspectSequenceSpeed() {
        return signallingSystem.getDefaultSlowSpeedZoneSpeed(this);
    }

    /**
     * A new ApproachZone is built from the stored length and speed on each call, or null when none
     * is set.
     */
    @Override
    public ApproachZone getApproachZone() {
        if (isApproachZoneSet()) {
            return new ApproachZone(getApproachZoneLength(), getApproachZoneSpeed());
        } else {
            return null;
        }
    }

    /**
     * An ATP approach zone needs a regular approach zone plus the flag to use the ATP release
     * point distance.
     */
    @Override
    public boolean isAtpApproachZoneSet() {
        return isApproachZoneSet() && isUseDistanceToATPReleasePoint();
    }

    @Override
    public AtpApproachZone getAtpApproachZone() {
        if (isAtpApproachZoneSet()) {
            return new AtpApproachZone(getApproachZoneLength(), getDistanceToATPReleasePoint().intValue(), getApproachZoneSpeed());
        } else {
            return null;
        }
    }

    @Override
    public boolean isBufferStopTarget() {
        return getEndingVertex().isBufferStop();
    }

    /**
     * Uses the ending signal, possibly the synthetic end-of-track one, which must be neither held
     * closed for station stops nor an exit signal.
     */
    @Override
    public boolean isStopPointDistanceAllowed() {
        StopSignal targetSignal = getEndingSignal();
        return !targetSignal.isKeepClosedForStationStop() && !targetSignal.isExitSignal();
    }

    /**
     * Highest of the edges' maximum speeds; negative infinity when there are no edges.
     */
    @Override
    public double getMaximumSpeed() {
        double maxEdgeSpeed = Double.NEGATIVE_INFINITY;
        for (EdgeDirection edgeDirection : getRouteEdgeDirections()) {
            maxEdgeSpeed = Math.max(maxEdgeSpeed, edgeDirection.getMaxEdgeSpeed());
        }
        return maxEdgeSpeed;
    }

    @Override
    public double getMaximumSpeed(SpeedType trainsetSpeedType) {
        double maxEdgeSpeed = Double.NEGATIVE_INFINITY;
        for (EdgeDirection edgeDirection : getRouteEdgeDirections()) {
            maxEdgeSpeed = Math.max(maxEdgeSpeed, edgeDirection.getEdgeSpeed(trainsetSpeedType));
        }
        return maxEdgeSpeed;
    }

    @Override
    public double getMinimumSpeedLimit() {
        double minEdgeSpeed = Double.POSITIVE_INFINITY;
        for (EdgeDirection edgeDirection : getRouteEdgeDirections()) {
            minEdgeSpeed = Math.min(minEdgeSpeed, edgeDirection.getMaxEdgeSpeed());
        }
        return minEdgeSpeed;
    }
    
    /**
     * Estimates how far from the start the route should be reserved. If an edge before the first
     * supported movement authority signal has continuous cab signalling, it returns the negated
     * reservation advance. Otherwise it subtracts that signal's sight distance and the advance,
     * clamped at 0. For example, a signal at 1500 with sight 200 and advance 1200 gives 100. With
     * no such signal the whole route length is used.
     */
    public double getEstimatedReservationPointDistance() {
        double reserveDistanceUpperBound = getReservationPointAdvance();
        double distanceToFirstDistantSignal = 0;
        for (EdgeDirection routeEdge : getRouteEdgeDirections()) {
            if (routeEdge.getEdge().isContinuousCabSignalling() || signallingSystem.isContinuousCabSignalling()) {
                return -reserveDistanceUpperBound;
            }
            distanceToFirstDistantSignal += routeEdge.getLength();
            Signal endSignal = routeEdge.getEndSignal();
            if (!(endSignal instanceof MovementAuthoritySignal)) {
                continue;
            }
            MovementAuthoritySignal movementAuthoritySignal = (MovementAuthoritySignal) endSignal;
            if (!movementAuthoritySignal.isSignallingSystemSupported(signallingSystem)) {
                continue;
            }
            distanceToFirstDistantSignal -= movementAuthoritySignal.getSightDistance();
            break;
        }
        return Math.max(0, distanceToFirstDistantSignal - reserveDistanceUpperBound);
    }
    
    /**
     * Product of an upper bound on reserve time (the ending signal's maximum plus 1) and the
     * route's maximum speed; for example, (29 + 1) × 40 = 1200. Cached until expireCaches.
     */
    public double getReservationPointAdvance() {
        if (cachedReservationPointAdvance == null) {
            double reserveTimeUpperBound = getEndingSignal().calculateMaximumReserveTime() + 1;
            double routeSpeedUpperBound = getMaximumSpeed();
            cachedReservationPointAdvance = reserveTimeUpperBound * routeSpeedUpperBound;
        }
        return cachedReservationPointAdvance;
    }

    /**
     * Mutable pair of path vertices. The outer class reads and writes the fields directly in
     * validateAndFix, which also puts from before to.
     */
    public static class SlowSpeedZone {

        private Vertex from;
        private Vertex to;

        public SlowSpeedZone() {
        }

        /**
         * Shallow copy sharing the two vertices.
         */
        public SlowSpeedZone(SlowSpeedZone o) {
            Objects.requireNonNull(o, "Copy constructor called with null argument");
            this.from = o.from;
            this.to = o.to;
        }

        public SlowSpeedZone(Vertex from, Vertex to) {
            this.from = from;
            this.to = to;
        }

        public Vertex getFrom() {
            return from;
        }

        public void setFrom(Vertex from) {
            this.from = from;
        }

        public Vertex getTo() {
            return to;
        }

        public void setTo(Vertex to) {
            this.to = to;
        }

        /**
         * Needs both ends set.
         */
        @Override
        public String toString() {
            return String.format("%s - %s", from.getVertexDescription(), to.getVertexDescription());
        }

    }

    /**
     * Uses only the id; equal routes share an id, so this stays consistent with equals.
     */
    @Override
    public final int hashCode() {
        int hash = 7;
        hash = 17 * hash + (int) (this.id ^ (this.id >>> 32));
        return hash;
    }

    /**
     * Equal only when classes, ids and container UUIDs all match. Final, so subclasses cannot
     * change identity.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MicroRoute other = (MicroRoute) obj;
        if (this.id != other.id) {
            return false;
        }
        return Objects.equals(this.microRouteContainer.getUUID(), other.microRouteContainer.getUUID());
    }

    /**
     * True for two distinct routes in the same container whose content matches: inherited
     * properties, vertices, release boundaries, overlap settings and ends, named overlaps, the
     * slow speed zone by its ends, and the route classes configuration. A route never duplicates
     * itself, since equal routes return false first.
     */
    public final boolean duplicates(MicroRoute other) {
        if (Objects.equals(this, other)) {
            return false;
        }
        if (!Objects.equals(this.microRouteContainer.getUUID(), other.microRouteContainer.getUUID())) {
            return false;
        }
        if (!super.duplicates(other)) {
            return false;
        }
        if (!vertices.equals(other.vertices)) {
            return false;
        }
        if (validForHeadOnly != other.validForHeadOnly) {
            return false;
        }
        if (!Objects.equals(this.vertices, other.vertices)) {
            return false;
        }
        if (!Objects.equals(this.releaseGroupStartVertices, other.releaseGroupStartVertices)) {
            return false;
        }
        if (!Objects.equals(this.overlapReleaseTime, other.overlapReleaseTime)) {
            return false;
        }
        if (this.overlapReleaseTrigger != other.overlapReleaseTrigger) {
            return false;
        }
        if (this.overlapType != other.overlapType) {
            return false;
        }
        if (!Objects.equals(this.overlapEndVertices, other.overlapEndVertices)) {
            return false;
        }
        if (!Objects.equals(this.namedOverlapEndVertices, other.namedOverlapEndVertices)) {
            return false;
        }
        if (!sameSlowSpeedZone(this.slowSpeedZone, other.slowSpeedZone)) {
            return false;
        }
        if (!Objects.equals(this.routeClassesConfiguration, other.routeClassesConfiguration)) {
            return false;
        }
        return true;
    }

    /**
     * Two null zones match; a null and a set zone do not; otherwise both ends are compared.
     */
    private static boolean sameSlowSpeedZone(SlowSpeedZone a, SlowSpeedZone b) {
        if (a == null || b == null) {
            return a == b;
        }
        return Objects.equals(a.from, b.from) && Objects.equals(a.to, b.to);
    }

    /**
     * Returns the station track of the last vertex on the path whose joint is a station track
     * joint, or null when there is none.
     */
    public MacroStationTrack getMacroStationTrack() {
        MacroStationTrack macroStationTrack = null;
        for (Vertex vertex : vertices) {
            if (vertex.getJoint() instanceof MicroStationTrackJoint) {
                macroStationTrack = ((MicroStationTrackJoint) vertex.getJoint()).getMacroStationTrack();
            }
        }
        return macroStationTrack;
    }

    /**
     * Lazy view over all station track joints along the path, in order.
     */
    public Iterable<MacroStationTrack> getMacroStationTracks() {
        return FluentIterable.from(vertices)
                .transform(Vertex::getJoint)
                .filter(MicroStationTrackJoint.class)
                .transform(MicroStationTrackJoint::getMacroStationTrack);
    }

    /**
     * Stations referenced by path vertices, skipping the starting vertex.
     */
    public Iterable<MacroStation> getMacroStations() {
        return Iterables.transform(Iterables.filter(Iterables.skip(vertices, 1), Vertex::isStationReference), Vertex::getMacroStation);
    }

    /**
     * Dereferences the starting signal, so it needs a main signal supporting the route's
     * signalling system.
     */
    @Override
    public boolean isInterlockingRoute() {
        return getStartingSignal().getControl() == SignalControl.CONTROLLED;
    }

    /**
     * A route starting at an exit signal counts only if its target belongs to a station. Any other
     * route counts when either its start or its target does.
     */
    @Override
    public boolean isStationRoute() {
        if (getStartingSignal().getFunction() == SignalFunction.EXIT) {
            if ((getTargetSignal() != null) && (getTargetSignal().getMacroStation() != null)) {
                return true;
            }
        } else {
            if (getStartingSignal().getMacroStation() != null) {
                return true;
            } else if ((getTargetSignal() != null) && (getTargetSignal().getMacroStation() != null)) {
                return true;
            }
        }
        return false;
    }

    public boolean isHomeRoute() {
        return getStartingSignal().isHomeSignal();
    }

    /**
     * True only for a stored configuration that differs from the signalling system default.
     */
    public boolean isClassfulRoute() {
        return routeClassesConfiguration != null && !routeClassesConfiguration.isDefaultConfigurationForSignallingSystem(signallingSystem);
    }

    /**
     * Creates and listens to a default configuration on first use. That default does not make the
     * route classful until it is changed.
     */
    public MicroRouteClassesConfiguration getRouteClassesConfiguration() {
        if (routeClassesConfiguration == null) {
            routeClassesConfiguration = MicroRouteClassesConfiguration.defaultForSignallingSystem(this);
            routeClassesConfiguration.addPropertyChangeListener(this);
        }
        return routeClassesConfiguration;
    }

    /**
     * Moves this route's listener from the old configuration to the new one.
     */
    void setRouteClassesConfiguration(MicroRouteClassesConfiguration routeClassesConfiguration) {
        if (this.routeClassesConfiguration != null) {
            this.routeClassesConfiguration.removePropertyChangeListener(this);
        }
        this.routeClassesConfiguration = routeClassesConfiguration;
        this.routeClassesConfiguration.addPropertyChangeListener(this);
    }

    /**
     * With a configuration, returns one signalling route per enabled class among those available
     * to the signalling system, computed lazily. Without one, returns this route alone.
     */
    @Override
    public Iterable<SignallingRoute> getRouteClasses() {
        if (routeClassesConfiguration != null) {
            return FluentIterable.from(RouteClass.getAvailableClasses(signallingSystem))
                    .filter(routeClass -> routeClassesConfiguration.isClassEnabled(routeClass))
                    .transform(routeClass -> routeClass.getSignallingRoute(this));
        } else {
            return Collections.singleton(this);
        }
    }

    /**
     * The container name is shown only when one is attached.
     */
    @Override
    public String toString() {
        if (microRouteContainer != null) {
            return name + " (#" + id + " " + microRouteContainer.getName() + ")";
        } else {
            return name + " (#" + id + ")";
        }
    }

}
