/*
 * Models a main signal in the micro track model that also acts as a graph node whose relationships
 * are routes and paths. It stores editable settings (function, keep-closed flag, train-length and
 * stop-time limits, pass-through flag, stop aspect sequence, repeat and inner flags), and each
 * setter fires a property change that passes the setter itself as a method reference. Route and
 * path lookups go through the micro model's indexes by starting or ending signal. Derived results
 * (automatic or controlled operation, routes ordered by priority) are cached in transient fields,
 * and the route and path added, modified and deleted callbacks clear those caches. Traversals over
 * the vertex and edge track graph find neighbouring stop signals and candidate routes, while
 * traversals over signals and routes find candidate paths and paths that match path elements.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.common.traversal.Direction;
import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Evaluators;
import com.cyrilia.trilogy.common.traversal.HardLimitEvaluator;
import com.cyrilia.trilogy.common.traversal.Node;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.Predicate;
import com.cyrilia.trilogy.common.traversal.RelationshipType;
import com.cyrilia.trilogy.common.traversal.RelationshipsIterableBuilder;
import com.cyrilia.trilogy.common.traversal.Traversal;
import com.cyrilia.trilogy.common.traversal.TraversalDescription;
import com.cyrilia.trilogy.common.traversal.Traverser;
import com.cyrilia.trilogy.common.traversal.Uniqueness;
import com.cyrilia.trilogy.macro.model.MacroLineTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.PathElement;
import com.cyrilia.trilogy.macro.model.StationType;
import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroModelEntity;
import com.cyrilia.trilogy.micro.model.MicroPath;
import com.cyrilia.trilogy.micro.model.MicroPathCandidate;
import com.cyrilia.trilogy.micro.model.MicroPathNamingStrategy;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.MicroRouteCandidate;
import com.cyrilia.trilogy.micro.model.MicroRouteNamingStrategy;
import com.cyrilia.trilogy.micro.model.MicroRouteProperties;
import com.cyrilia.trilogy.micro.model.Route;
import com.cyrilia.trilogy.micro.model.items.DoubleVertexGraphExpander;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.items.MicroStationTrackJoint;
import com.cyrilia.trilogy.micro.model.items.RoutePriorityPathExpander;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.levelcrossing.LevelCrossing;
import com.cyrilia.trilogy.regulations.capabilities.SuppliedCapabilities;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalControl;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Main signal.
 */
public abstract class StopSignal extends MovementAuthoritySignal implements Node<StopSignal, Route> {
    /**
     * Property names used as keys in the change events fired by the setters and by the route and
     * path callbacks below.
     */
    public static final String PROP_FUNCTION = "function";
    public static final String PROP_ROUTES = "routes";
    public static final String PROP_PATHS = "paths";
    public static final String PROP_KEEP_CLOSED_FOR_STATION_STOP = "keepClosedForStationStop";
    public static final String PROP_MAXIMUM_TRAIN_LENGTH = "maximumTrainLength";
    public static final String PROP_MINIMUM_STOP_TIME = "minimumStopTime";
    public static final String PROP_ALLOW_PASS_THROUGH_ROUTES = "allowPassThroughRoutes";
    public static final String PROP_STOPASPECTSEQUENCE = "stopAspectSequence";
    public static final String PROP_REPEATNEXTSIGNALASPECT = "repeatNextSignalAspect";
    public static final String PROP_INNERSIGNAL = "innerSignal";

    /**
     * Classifies the signal (exit, home, block and so on); the automatic-control check and most
     * station-related lookups branch on it.
     */
    private SignalFunction function;

    /**
     * Raw stored flag. isKeepClosedForStationStop reports it only when the station context allows
     * it, so this can be true while the getter returns false.
     */
    private boolean keepClosedForStationStop;

    /**
     * Maximum train length accepted at this signal; null means no limit (see
     * isAvailableForTrainsetLength).
     */
    private Integer maximumTrainLength;

    /**
     * Minimum stop time required at this signal; null means no minimum (see
     * isAvailableForStopTime).
     */
    private Integer minimumStopTime;

    /**
     * Boxed so that readResolve can detect a missing value and fill it from the virtual flag; the
     * getter and route filters unbox it, so it must be non-null by the time they run.
     */
    private Boolean allowPassThroughRoutes;

    private SignalAspectSequence stopAspectSequence;

    /**
     * Boxed and may be null after reading stored data; the getter treats null as false, and
     * validateAndFix replaces null with false.
     */
    private Boolean repeatNextSignalAspect = false;

    /**
     * Same null handling as repeatNextSignalAspect: the getter reads null as false, and
     * validateAndFix writes false.
     */
    private Boolean innerSignal = false;

    /**
     * function is assigned before isExitSignal() is called because that check reads the field;
     * swapping the two lines would base the keep-closed default on a null function. Pass-through
     * routes start allowed when the vertex lies on any route.
     */
    public StopSignal(final MicroModel microModel, final Vertex vertex, SignalFunction function) {
        super(microModel, vertex);
        this.function = function;
        this.keepClosedForStationStop = isExitSignal();
        this.allowPassThroughRoutes = vertex.isOnAnyRoute();
    }

    /**
     * Same as the first constructor, except the keep-closed flag comes from the caller instead of
     * being derived from isExitSignal().
     */
    public StopSignal(final MicroModel microModel, final Vertex vertex, SignalFunction function,
            boolean keepClosedForStationStop) {
        super(microModel, vertex);
        this.function = function;
        this.keepClosedForStationStop = keepClosedForStationStop;
        this.allowPassThroughRoutes = vertex.isOnAnyRoute();
    }

    /**
     * Copies every stored setting. The transient caches for control and routes-by-priority are not
     * copied, so the copy recomputes them on first use.
     */
    public StopSignal(StopSignal existingStopSignal) {
        super(existingStopSignal);
        this.function = existingStopSignal.function;
        this.keepClosedForStationStop = existingStopSignal.keepClosedForStationStop;
        this.maximumTrainLength = existingStopSignal.maximumTrainLength;
        this.minimumStopTime = existingStopSignal.minimumStopTime;
        this.allowPassThroughRoutes = existingStopSignal.allowPassThroughRoutes;
        this.stopAspectSequence = existingStopSignal.stopAspectSequence;
        this.repeatNextSignalAspect = existingStopSignal.repeatNextSignalAspect;
        this.innerSignal = existingStopSignal.innerSignal;
    }

    /**
     * Computes the control mode lazily and caches it. setFunction and the three route callbacks
     * reset the cache, because the result depends on the function and on the routes that start or
     * end here.
     */
    @Override
    public SignalControl getControl() {
        if (cachedSignalControl == null) {
            cachedSignalControl = calculateControl();
        }
        return cachedSignalControl;
    }

    /**
     * Returns AUTOMATIC only when every check below passes, and CONTROLLED at the first one that
     * fails. Example: a block signal with one unclassful, unreserved outgoing route whose ending
     * signal has one incoming route, with no interlocked station or level crossing on that route,
     * its overlap or this signal's incoming routes, is automatic; adding a second outgoing route
     * makes it controlled.
     */
    private SignalControl calculateControl() {
        // Only block signals can be automatic
        if (getFunction() != SignalFunction.BLOCK) {
            return SignalControl.CONTROLLED;
        }

        // Only signals with exactly one outgoing route can be automatic
        if (Iterables.size(findOutgoingMicroRoutes()) != 1) {
            return SignalControl.CONTROLLED;
        }

        // Only signals with no classful routes can be automatic
        MicroRoute onlyOutgoingRoute = Iterables.getOnlyElement(findOutgoingMicroRoutes());
        if (onlyOutgoingRoute.isClassfulRoute()) {
            return SignalControl.CONTROLLED;
        }

        // Only signals with no reservation can be automatic
        if (onlyOutgoingRoute.getReservationDepth() != null) {
            return SignalControl.CONTROLLED;
        }

        // Only signals whose next signal has a single incoming route can be automatic
        StopSignal nextSignal = onlyOutgoingRoute.getEndingSignal();
        if (Iterables.size(nextSignal.findIncomingMicroRoutes()) > 1) {
            return SignalControl.CONTROLLED;
        }

        // Only signals without any interlocked level crossings or interlocked stations on their routes can be automatic
        // check the outgoing route's stations and level crossings
        for (Vertex routeVertex : onlyOutgoingRoute.getVertices()) {
            Joint routeJoint = routeVertex.getJoint();
            if (routeJoint instanceof MicroStationTrackJoint) {
                MacroStation jointStation = routeJoint.getMacroStation();
                if (jointStation != null) {
                    if (jointStation.hasInterlocking()) {
                        return SignalControl.CONTROLLED;
                    }
                }
            }
        }
        // Every level crossing in the model is scanned, and each interlocked one is tested against
        // each edge of the route. The next loop repeats the test for the overlap edges, so an
        // interlocked crossing on the overlap also makes the signal controlled.
        for (LevelCrossing levelCrossing : getMicroModel().getLevelCrossings()) {
            if (levelCrossing.isInterlocked()) {
                for (Edge routeEdge : onlyOutgoingRoute.getRouteEdges()) {
                    if (levelCrossing.isLevelCrossingEdge(routeEdge)) {
                        return SignalControl.CONTROLLED;
                    }
                }
            }
        }
        for (LevelCrossing levelCrossing : getMicroModel().getLevelCrossings()) {
            if (levelCrossing.isInterlocked()) {
                for (Edge overlapEdge : onlyOutgoingRoute.getOverlapEdges()) {
                    if (levelCrossing.isLevelCrossingEdge(overlapEdge)) {
                        return SignalControl.CONTROLLED;
                    }
                }
            }
        }
        // check this signal's incoming routes' stations
        for (MicroRoute incomingRoute : findIncomingMicroRoutes()) {
            for (Vertex routeVertex : incomingRoute.getVertices()) {
                Joint routeJoint = routeVertex.getJoint();
                if (routeJoint instanceof MicroStationTrackJoint) {
                    MacroStation jointStation = routeJoint.getMacroStation();
                    if (jointStation != null) {
                        if (jointStation.hasInterlocking()) {
                            return SignalControl.CONTROLLED;
                        }
                    }
                }
            }
        }

        return SignalControl.AUTOMATIC;
    }

    @Override
    public SignalFunction getFunction() {
        return function;
    }

    /**
     * Changing the function invalidates the cached control mode because calculateControl depends
     * on it. A second event for the stop aspect sequence, with null old and new values, is fired
     * as well so that listeners of that property are notified too.
     */
    public void setFunction(SignalFunction function) {
        SignalFunction oldFunction = this.function;
        this.function = function;
        cachedSignalControl = null;

        propertyChangeSupport.firePropertyChange(PROP_FUNCTION, oldFunction, function,
                this::setFunction);

        propertyChangeSupport.firePropertyChange(PROP_STOPASPECTSEQUENCE, null, null);
    }

    /**
     * Both conditions must hold: the stored flag and the station context reported by
     * isKeepClosedForStationStopAvailable.
     */
    public boolean isKeepClosedForStationStop() {
        return isKeepClosedForStationStopAvailable() && keepClosedForStationStop;
    }

    /**
     * Depends on the macro station's type. At a Junction only home signals qualify, and at a
     * Station only exit signals (including end-of-track signals). Any other type, or no station,
     * gives false.
     */
    public boolean isKeepClosedForStationStopAvailable() {
        MacroStation station = getMacroStation();
        if (station == null) {
            return false;
        }
        StationType stationType = station.getStationType();
        if (stationType == StationType.Junction) {
            return isHomeSignal();
        }
        if (stationType == StationType.Station) {
            return isExitSignal();
        }
        return false;
    }

    /**
     * Stores the value without checking availability. validateAndFix later clears it when the
     * station context does not allow it.
     */
    public void setKeepClosedForStationStop(boolean keepClosedForStationStop) {
        boolean oldKeepClosedForStationStop = this.keepClosedForStationStop;
        this.keepClosedForStationStop = keepClosedForStationStop;
        propertyChangeSupport.firePropertyChange(PROP_KEEP_CLOSED_FOR_STATION_STOP,
                oldKeepClosedForStationStop, keepClosedForStationStop,
                this::setKeepClosedForStationStop);
    }

    public Integer getMaximumTrainLength() {
        return maximumTrainLength;
    }

    public void setMaximumTrainLength(Integer maximumTrainLength) {
        Integer oldMaximumTrainLength = this.maximumTrainLength;
        this.maximumTrainLength = maximumTrainLength;
        propertyChangeSupport.firePropertyChange(PROP_MAXIMUM_TRAIN_LENGTH, oldMaximumTrainLength,
                maximumTrainLength, this::setMaximumTrainLength);
    }

    /**
     * The Integer limit is unboxed and compared with the double length. Example: a limit of 400
     * accepts 400.0 and rejects 400.5; with no limit every length is accepted.
     */
    public boolean isAvailableForTrainsetLength(double trainsetLength) {
        return maximumTrainLength == null || maximumTrainLength >= trainsetLength;
    }

    public Integer getMinimumStopTime() {
        return minimumStopTime;
    }

    public void setMinimumStopTime(Integer minimumStopTime) {
        Integer oldMinimumStopTime = this.minimumStopTime;
        this.minimumStopTime = minimumStopTime;
        propertyChangeSupport.firePropertyChange(PROP_MINIMUM_STOP_TIME, oldMinimumStopTime,
                minimumStopTime, this::setMinimumStopTime);
    }

    /**
     * The inverse comparison to the length check. Example: a minimum of 60 rejects a stop time of
     * 45 and accepts 60; with no minimum every stop time is accepted.
     */
    public boolean isAvailableForStopTime(double stopTime) {
        return minimumStopTime == null || minimumStopTime <= stopTime;
    }

    /**
     * Unboxes the field, so it relies on the constructors or readResolve having set it.
     */
    public boolean isAllowPassThroughRoutes() {
        return allowPassThroughRoutes;
    }

    /**
     * Turning pass-through routes off is refused while any passing route does not treat this
     * signal as a route boundary. Turning them on is always accepted. The method is final, so
     * subclasses cannot skip this check.
     */
    public final void setAllowPassThroughRoutes(boolean allowPassThroughRoutes) {
        if (!allowPassThroughRoutes && !isAtRouteBoundary()) {
            throw new IllegalStateException(
                    "Signal has routes passing through, must have '" + Bundle.allowPassThroughRoutes_DN() + "' set.");
        }
        boolean oldAllowPassThroughRoutes = this.allowPassThroughRoutes;
        this.allowPassThroughRoutes = allowPassThroughRoutes;
        propertyChangeSupport.firePropertyChange(PROP_ALLOW_PASS_THROUGH_ROUTES,
                oldAllowPassThroughRoutes, allowPassThroughRoutes,
                this::setAllowPassThroughRoutes);
    }

    @Override
    public boolean isRepeatNextSignalAspect() {
        if (repeatNextSignalAspect == null) {
            return false;
        }
        return repeatNextSignalAspect;
    }

    public void setRepeatNextSignalAspect(boolean repeatNextSignalAspect) {
        // A null stored value is reported as false, so the event always carries a boolean old
        // value.
        boolean oldRepeatNextSignalAspect = this.repeatNextSignalAspect == null ? false
                : this.repeatNextSignalAspect;
        this.repeatNextSignalAspect = repeatNextSignalAspect;
        propertyChangeSupport.firePropertyChange(PROP_REPEATNEXTSIGNALASPECT,
                oldRepeatNextSignalAspect, repeatNextSignalAspect,
                this::setRepeatNextSignalAspect);
    }

    @Override
    public boolean isInnerSignal() {
        if (innerSignal == null) {
            return false;
        }
        return innerSignal;
    }

    public void setInnerSignal(boolean innerSignal) {
        boolean oldInnerSignal = this.innerSignal;
        this.innerSignal = innerSignal;
        propertyChangeSupport.firePropertyChange(PROP_INNERSIGNAL, oldInnerSignal, innerSignal,
                this::setInnerSignal);
    }

    /**
     * Offers the inner-signal option only for an exit or home signal that is not a common exit
     * signal and belongs to a station with interlocking. calculateInnerSignal applies the same
     * checks before also looking at the neighbouring signals.
     */
    public boolean isInnerSignalAvailable() {
        return getMacroStation() != null && getMacroStation().hasInterlocking()
                && isExitOrHomeSignal() && !isCommonExitSignal();
    }

    /**
     * Normalises settings that may be inconsistent. Null flags become false. When a flag was null
     * and the calculated value would be true, the method only reports the suggestion and leaves
     * the flag false. An unavailable keep-closed flag is cleared and reported. It returns true in
     * every case.
     */
    @Override
    public boolean validateAndFix(BiConsumer<MicroModelEntity, String> errorSink) {
        if (repeatNextSignalAspect == null) {
            // Set default value if needed
            repeatNextSignalAspect = false;
            // Actively calculate only if it can cause confusion
            if (calculateRepeatNextSignalAspect()) {
                errorSink.accept(this, "This signal is followed by a virtual signal at short distance. "
                        + "It should repeat the following signal aspect.");
            }
        }
        if (innerSignal == null) {
            // Set default value if needed
            innerSignal = false;
            // Actively calculate only if it can cause confusion
            if (calculateInnerSignal()) {
                errorSink.accept(this, "This signal should be be an inner signal.");
            }
        }

        if (keepClosedForStationStop && !isKeepClosedForStationStopAvailable()) {
            keepClosedForStationStop = false;
            errorSink.accept(this, "This signal can't be kept close for station stop.");
        }
        return true;
    }

    /**
     * Only a non-virtual exit signal can qualify, and only its first outgoing route is examined,
     * because the loop breaks after one pass. Example: a first route with one signalling section
     * and length 150 ending at a virtual home signal gives true; the same route with length 250
     * gives false.
     */
    protected boolean calculateRepeatNextSignalAspect() {
        if (!isExitSignal() || isVirtual()) {
            return false;
        }
        for (MicroRoute outgoingRoute : findOutgoingMicroRoutes()) {
            if (outgoingRoute.getSignallingSectionsCount() == 1
                    && outgoingRoute.getLength() < 200) {
                StopSignal targetSignal = outgoingRoute.getTargetSignal();
                if (targetSignal != null && targetSignal.isHomeSignal()
                        && targetSignal.isVirtual()) {
                    return true;
                }
            }
            break;
        }
        return false;
    }

    /**
     * An exit signal qualifies when every nearest stop signal ahead on the track graph is an exit
     * signal of the same station object. A home signal qualifies when every nearest stop signal
     * behind is a home signal of the same station. In both cases, finding no neighbour gives
     * false.
     */
    protected boolean calculateInnerSignal() {
        if (!isExitOrHomeSignal()) {
            return false;
        }

        if (isCommonExitSignal()) {
            return false;
        }

        if (getMacroStation() == null || !getMacroStation().hasInterlocking()) {
            return false;
        }

        if (isExitSignal()) {
            if (Iterables.isEmpty(findNextStopSignals())) {
                return false;
            }
            for (StopSignal targetSignal : findNextStopSignals()) {
                if (targetSignal == null || !targetSignal.isExitSignal()) {
                    return false;
                }
                if (targetSignal.getMacroStation() != getMacroStation()) {
                    return false;
                }
            }
            return true;
        }

        if (isHomeSignal()) {
            if (Iterables.isEmpty(findPreviousStopSignals())) {
                return false;
            }
            for (StopSignal startingSignal : findPreviousStopSignals()) {
                if (startingSignal == null || !startingSignal.isHomeSignal()) {
                    return false;
                }
                if (startingSignal.getMacroStation() != getMacroStation()) {
                    return false;
                }
            }
            return true;
        }

        // Reached only for a function that is neither exit nor home, which the first check in this
        // method has already ruled out.
        throw new IllegalStateException("Unsupported main signal type");
    }

    /**
     * Returns the nearest stop signals that can be reached from this signal on the track graph, disregarding states
     * and routes. Signals beyond the traversal depth limit are not returned.
     */
    public final Iterable<StopSignal> findNextStopSignals() {
        // Depth-first search over the track graph from this signal's vertex. NODE_GLOBAL
        // uniqueness visits each vertex once, and depth is limited to 1 through MAX_ROUTES. The
        // evaluator includes a path when it ends at any stop signal and prunes there, so signals
        // behind the first one on a branch are not returned. The returned iterable is a lazy
        // transform of the traverser, and the cast holds because only stop-signal ends are
        // included.
        Traverser<Vertex, Edge> traverse = Traversal.traversal(Vertex.class, Edge.class)
                .depthFirst() //
                .expand(new DoubleVertexGraphExpander()) //
                .uniqueness(Uniqueness.NODE_GLOBAL) //
                .evaluator(Evaluators.includingDepths(1, MAX_ROUTES)) //
                .evaluator(NEXT_MAIN_SIGNAL_EVALUATOR) //
                .traverse(vertex);
        return Iterables.transform(traverse, input -> (StopSignal) input.endNode().getSignal());
    }

    /**
     * Returns the nearest stop signals that can be reached from this signal by walking backwards on the track graph,
     * disregarding states and routes. Signals beyond the traversal depth limit are not returned.
     */
    public final Iterable<StopSignal> findPreviousStopSignals() {
        // Same search as findNextStopSignals, but reversed, so it follows the graph the opposite
        // way from this signal's vertex.
        Traverser<Vertex, Edge> traverse = Traversal.traversal(Vertex.class, Edge.class)
                .depthFirst() //
                .expand(new DoubleVertexGraphExpander()) //
                .uniqueness(Uniqueness.NODE_GLOBAL) //
                .evaluator(Evaluators.includingDepths(1, MAX_ROUTES)) //
                .evaluator(NEXT_MAIN_SIGNAL_EVALUATOR) //
                .reverse() //
                .traverse(vertex);
        return Iterables.transform(traverse, input -> (StopSignal) input.endNode().getSignal());
    }

    /**
     * The selectable sequences come from the main signalling system and do not depend on this
     * signal's stored choice.
     */
    public List<? extends SignalAspectSequence> getStopAspectSequences() {
        return mainSignallingSystem.getSequencesForStop();
    }

    @Override
    public SignalAspectSequence getStopAspectSequence() {
        return stopAspectSequence;
    }

    public void setStopAspectSequence(SignalAspectSequence signalAspectSequence) {
        SignalAspectSequence oldSignalAspectSequence = this.stopAspectSequence;
        this.stopAspectSequence = signalAspectSequence;
        propertyChangeSupport.firePropertyChange(PROP_STOPASPECTSEQUENCE, oldSignalAspectSequence,
                signalAspectSequence, this::setStopAspectSequence);
    }

    /**
     * Asks the main signalling system for the default sequence for this signal and returns its
     * display name.
     */
    public String getDefaultStopAspectSequenceName() {
        return mainSignallingSystem.getDefaultSequenceForStop(this).getDisplayName();
    }

    /**
     * Used both as the depth limit when searching for neighbouring stop signals and as the cap on
     * the number of candidate routes.
     */
    protected static final int MAX_ROUTES = 100;
    private static final int MAX_PATHS = 100;

    /**
     * Shared by all instances. It maps each direction and relationship type to a lookup function;
     * the static block at the end registers those functions, and getRelationships binds the
     * builder to a signal.
     */
    private static final RelationshipsIterableBuilder<StopSignal, Route> RELATIONSHIPS_ITERABLE_BUILDER =
            new RelationshipsIterableBuilder<>();

    /**
     * Transient, so it is not serialized and starts null after reading; getControl rebuilds it.
     */
    private transient SignalControl cachedSignalControl;

    /**
     * Cleared by every route and path callback, because the order covers both outgoing paths and
     * outgoing routes.
     */
    private transient Iterable<Route> cachedRoutesByPriority;

    /**
     * After deserialization, a missing pass-through flag is filled from the inherited virtual
     * flag. This keeps isAllowPassThroughRoutes and the route filters from unboxing null.
     */
    @Override
    public Object readResolve() {
        super.readResolve();
        if (allowPassThroughRoutes == null) {
            allowPassThroughRoutes = virtual;
        }
        return this;
    }

    /**
     * An EndOfTrackSignal counts as an exit signal whatever its function, which also affects
     * keep-closed availability and the repeat-aspect calculation.
     */
    public final boolean isExitSignal() {
        return (function == SignalFunction.EXIT) || (this instanceof EndOfTrackSignal);
    }

    public final boolean isHomeSignal() {
        return function == SignalFunction.HOME;
    }

    public boolean isBlockSignal() {
        return function == SignalFunction.BLOCK;
    }

    public final boolean isExitOrHomeSignal() {
        return isHomeSignal() || isExitSignal();
    }

    /**
     * The lookahead depth is set by each subclass through getLookaheadRoutes.
     */
    public final double calculateMaximumReserveTime() {
        return calculateMaximumReserveTime(getLookaheadRoutes());
    }

    /**
     * Takes the maximum effective reserve time over a chain of up to numberOfRoutes routes,
     * exploring every outgoing route of every ending signal. Recursion stops when the count
     * reaches zero or a signal has no outgoing routes. Example: with n=2, a route reserving 30 to
     * signal S, whose own route reserves 45, gives 45. With n=1, S is called with 0 and
     * contributes 0, so the result is 30.
     */
    public double calculateMaximumReserveTime(int numberOfRoutes) {
        if (numberOfRoutes == 0) {
            return 0;
        }
        double maxReserveTime = 0;
        for (MicroRoute outgoingMicroRoute : findOutgoingMicroRoutes()) {
            maxReserveTime = Math.max(maxReserveTime,
                    outgoingMicroRoute.getEffectiveReserveTime());
            maxReserveTime = Math.max(maxReserveTime,
                    outgoingMicroRoute.getEndingSignal()
                                      .calculateMaximumReserveTime(numberOfRoutes - 1));
        }
        return maxReserveTime;
    }

    public abstract int getLookaheadRoutes();

    /**
     * Visits this signal's own related objects through the superclass, then delegates to every
     * outgoing route so their related objects are visited too.
     */
    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);
        for (MicroRoute findOutgoingRoute : findOutgoingMicroRoutes()) {
            findOutgoingRoute.applyToRelatedObjects(consumer);
        }
    }

    @Override
    public void applyToRelatedObjects(BiConsumer<Object, Object> consumer) {
        super.applyToRelatedObjects(consumer);
        for (MicroRoute findOutgoingRoute : findOutgoingMicroRoutes()) {
            findOutgoingRoute.applyToRelatedObjects(consumer);
        }
    }

    public final Collection<MicroRouteCandidate> calculateCandidateRoutes() {
        return calculateCandidateRoutes(MicroRouteNamingStrategy.DEFAULT);
    }

    /**
     * For each supported signalling system, runs a breadth-first search over the track graph from
     * this vertex. RELATIONSHIP_PATH uniqueness stops an edge from repeating within one path,
     * though separate paths may share vertices. The route-fetcher evaluator picks which paths are
     * routes. A path is skipped when an existing route has the same vertices and the same system,
     * so one track path can give one candidate per system.
     */
    public Collection<MicroRouteCandidate> calculateCandidateRoutes(
            MicroRouteNamingStrategy namingStrategy) {
        Collection<MicroRouteCandidate> candidateRoutes = new ArrayList<>();
        Iterable<MicroRoute> existingRoutes = getMicroModel().getRoutesByStartingSignal(this);

        Set<SignallingSystem> signallingSystems = getSupportedSignallingSystems();
        for (SignallingSystem signallingSystem : signallingSystems) {
            Traverser<Vertex, Edge> traverse = Traversal.traversal(Vertex.class, Edge.class)
                                                        .breadthFirst()
                                                        .expand(DoubleVertexGraphExpander.INSTANCE)
                                                        .uniqueness(Uniqueness.RELATIONSHIP_PATH)
                                                        .evaluator(createRouteFetcherEvaluator(
                                                                signallingSystem))
                                                        .traverse(vertex);
            for (Path<Vertex, Edge> path : traverse) {
                if (!isExistingRoute(existingRoutes, path.nodes(), signallingSystem)) {
                    MicroRouteCandidate candidateRoute = new MicroRouteCandidate(getMicroModel(), this, path.nodes(), signallingSystem, namingStrategy);
                    // The size check comes before the add, so up to MAX_ROUTES + 1 (101)
                    // candidates are collected, and the candidate built when the limit is exceeded
                    // is discarded.
                    if (candidateRoutes.size() > MAX_ROUTES) {
                        return candidateRoutes;
                    }
                    candidateRoutes.add(candidateRoute);
                }
            }
        }

        return candidateRoutes;
    }

    public Collection<MicroRouteCandidate> calculateCandidateRoutesToUnreachableSignals(
            MicroRouteNamingStrategy namingStrategy) {
        Collection<MicroRouteCandidate> candidateRoutes = new ArrayList<>();
        Iterable<MicroRoute> existingRoutes = getMicroModel().getRoutesByStartingSignal(this);

        // Vertices of the target signals of routes that already start here; routes with no target
        // signal are skipped.
        Set<Vertex> reachableVertices = FluentIterable.from(existingRoutes)
                                                      .transform(MicroRoute::getTargetSignal)
                                                      .filter(Objects::nonNull)
                                                      .transform(Signal::getVertex)
                                                      .toSet();

        Set<SignallingSystem> signallingSystems = getSupportedSignallingSystems();
        for (SignallingSystem signallingSystem : signallingSystems) {
            Traverser<Vertex, Edge> traverse = Traversal.traversal(Vertex.class, Edge.class)
                                                        .breadthFirst()
                                                        .expand(DoubleVertexGraphExpander.INSTANCE)
                                                        .uniqueness(Uniqueness.RELATIONSHIP_PATH)
                                                        .evaluator(createRouteFetcherEvaluator(
                                                                signallingSystem))
                                                        .evaluator(path -> reachableVertices
                                                                                                                              .contains(path.endNode())
                                                                                                                           ? Evaluation.EXCLUDE_AND_CONTINUE
                                                                                                                           : Evaluation.INCLUDE_AND_CONTINUE)
                                                        .traverse(vertex);
            for (Path<Vertex, Edge> path : traverse) {
                if (!isExistingRoute(existingRoutes, path.nodes(), signallingSystem)) {
                    MicroRouteCandidate candidateRoute = new MicroRouteCandidate(getMicroModel(), this, path.nodes(), signallingSystem, namingStrategy);
                    if (candidateRoutes.size() > MAX_ROUTES) {
                        return candidateRoutes;
                    }
                    candidateRoutes.add(candidateRoute);
                }
            }
        }

        return candidateRoutes;
    }

    public Collection<MicroRouteCandidate> calculateCandidateRoutesToSignal(
            StopSignal destinationSignal, MicroRouteNamingStrategy namingStrategy) {
        Collection<MicroRouteCandidate> candidateRoutes = new ArrayList<>();
        Iterable<MicroRoute> existingRoutes = getMicroModel().getRoutesByStartingSignal(this);

        Set<SignallingSystem> signallingSystems = getSupportedSignallingSystems();
        for (SignallingSystem signallingSystem : signallingSystems) {
            // Same search and limits as calculateCandidateRoutes, with an extra evaluator built
            // from the destination signal's vertex.
            Traverser<Vertex, Edge> traverse = Traversal.traversal(Vertex.class, Edge.class)
                                                        .breadthFirst()
                                                        .expand(DoubleVertexGraphExpander.INSTANCE)
                                                        .uniqueness(Uniqueness.RELATIONSHIP_PATH)
                                                        .evaluator(createRouteFetcherEvaluator(
                                                                signallingSystem))
                                                        .evaluator(Evaluators
                                                                              .pruneWhereEndNodeIs(destinationSignal
                                                                                                                   .getVertex()))
                                                        .traverse(vertex);
            for (Path<Vertex, Edge> path : traverse) {
                if (!isExistingRoute(existingRoutes, path.nodes(), signallingSystem)) {
                    MicroRouteCandidate candidateRoute = new MicroRouteCandidate(getMicroModel(), this, path.nodes(), signallingSystem, namingStrategy);
                    if (candidateRoutes.size() > MAX_ROUTES) {
                        return candidateRoutes;
                    }
                    candidateRoutes.add(candidateRoute);
                }
            }
        }

        return candidateRoutes;
    }

    /**
     * Overridable factory, so a subclass can change how route paths are selected without changing
     * the three candidate-route searches.
     */
    protected RouteFetcherEvaluator createRouteFetcherEvaluator(SignallingSystem signallingSystem) {
        return new RouteFetcherEvaluator(signallingSystem);
    }

    /**
     * A candidate counts as existing only when a route has the same vertex sequence and also
     * carries the given signalling system. The same vertices under another system still produce a
     * candidate.
     */
    protected static boolean isExistingRoute(Iterable<MicroRoute> existingRoutes,
            Iterable<? extends Vertex> candidateVertices, SignallingSystem signallingSystem) {
        for (MicroRoute existingRoute : existingRoutes) {
            if (existingRoute.hasSameVertices(candidateVertices)
                    && existingRoute.hasSignallingSystem(signallingSystem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A system is also required when any route that starts or ends at this signal uses it, not
     * only when the superclass requires it.
     */
    @Override
    public boolean isSignallingSystemRequired(SignallingSystem signallingSystem) {
        if (super.isSignallingSystemRequired(signallingSystem)) {
            return true;
        }

        for (MicroRoute microRoute : findOutgoingOrIncomingMicroRoutes()) {
            if (microRoute.hasSignallingSystem(signallingSystem)) {
                return true;
            }
        }

        return false;
    }

    public Collection<MicroPathCandidate> calculateCandidatePathsToSignal(StopSignal endSignal,
            MicroPathNamingStrategy namingStrategy) {
        return calculateCandidatePaths(Evaluators.pruneWhereEndNodeIs(endSignal), namingStrategy);
    }

    /**
     * Passes a method reference to isExitSignal as the predicate, so end-of-track signals also
     * qualify as exits.
     */
    public Collection<MicroPathCandidate> calculateCandidatePathsToNextExit(
            MicroPathNamingStrategy namingStrategy) {
        Predicate<StopSignal> predicate = StopSignal::isExitSignal;
        return calculateCandidatePaths(Evaluators.pruneWhereEndNodeIs(predicate), namingStrategy);
    }

    public Collection<MicroPathCandidate> calculateCandidatePathsToNextHome(
            MicroPathNamingStrategy namingStrategy) {
        Predicate<StopSignal> predicate = StopSignal::isHomeSignal;
        return calculateCandidatePaths(Evaluators.pruneWhereEndNodeIs(predicate), namingStrategy);
    }

    /**
     * Breadth-first search over signals that follows outgoing MicroRoute relationships, up to 8
     * routes deep. The caller's evaluator is applied only from depth 1, so the start signal itself
     * is not judged. Paths whose route sequence matches an existing path from this signal are
     * skipped. Because the size check comes after the add, at most MAX_PATHS + 1 (101) candidates
     * are returned.
     */
    private Collection<MicroPathCandidate> calculateCandidatePaths(
            Evaluator<StopSignal, MicroRoute> evaluator, MicroPathNamingStrategy namingStrategy) {
        Traverser<StopSignal, MicroRoute> traverse = Traversal.traversal(StopSignal.class,
                MicroRoute.class)
                                                              .breadthFirst()
                                                              .relationships(MicroRoute.TYPE, Direction.OUTGOING)
                                                              .uniqueness(
                                                                      Uniqueness.RELATIONSHIP_PATH)
                                                              .evaluator(Evaluators.toDepth(8))
                                                              .evaluator(Evaluators.fromDepth(1,
                                                                      evaluator))
                                                              .evaluator(
                                                                      new MicroItem.ItemsInSameModelEvaluator())
                                                              .traverse(this);

        Collection<MicroPathCandidate> candidatePaths = new ArrayList<>();
        Iterable<MicroPath> existingPaths = getMicroModel().getPathsByStartingSignal(this);
        for (Path<StopSignal, MicroRoute> path : traverse) {
            if (!isExistingPath(existingPaths, path.relationships())) {
                candidatePaths.add(
                        new MicroPathCandidate(getMicroModel(), this, path.relationships(),
                                namingStrategy));
                if (candidatePaths.size() > MAX_PATHS) {
                    return candidatePaths;
                }
            }
        }
        return candidatePaths;
    }

    /**
     * Compares by route sequence only; path naming and priority play no part.
     */
    private static boolean isExistingPath(Iterable<MicroPath> existingPaths,
            Iterable<MicroRoute> candidateRoutes) {
        for (MicroPath existingPath : existingPaths) {
            if (existingPath.hasSameRoutes(candidateRoutes)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects distinct warning signals for the routes that end here; routes without one are
     * skipped.
     */
    public Set<MovementAuthoritySignal> findWarningSignals() {
        Set<MovementAuthoritySignal> warningSignals = new HashSet<>();
        for (MicroRoute incomingRoute : findIncomingMicroRoutes()) {
            MovementAuthoritySignal warningSignal = incomingRoute.getWarningOfEndingSignal();
            if (warningSignal != null) {
                warningSignals.add(warningSignal);
            }
        }
        return warningSignals;
    }

    @Override
    public Iterable<MicroRoute> doFindOutgoingMicroRoutes() {
        return getMicroModel().getRoutesByStartingSignal(this);
    }

    /**
     * Returns a lazy filtered view, so the predicate runs again on each iteration.
     */
    public Iterable<MicroRoute> findOutgoingMicroRoutes(com.google.common.base.Predicate<MicroRoute> predicate) {
        return Iterables.filter(findOutgoingMicroRoutes(), predicate);
    }

    /**
     * Keeps only routes whose required trainset capabilities are satisfied by the given
     * capabilities.
     */
    public Iterable<MicroRoute> findOutgoingMicroRoutes(SuppliedCapabilities trainsetCapabilities) {
        return findOutgoingMicroRoutes(
                input -> input.getRequiredTrainsetCapabilities().areSatisiedBy(trainsetCapabilities));
    }

    /**
     * When pass-through is disabled, no passing routes are reported even if the vertex has some.
     */
    @Override
    public Iterable<MicroRoute> doFindPassingMicroRoutes() {
        if (allowPassThroughRoutes) {
            return vertex.findPassingRoutes();
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Keeps passing routes whose starting signal is an instance of the given class; with
     * pass-through disabled the result is empty.
     */
    public Iterable<MicroRoute> findPassingMicroRoutes(Class<? extends StopSignal> startingSignalType) {
        if (allowPassThroughRoutes) {
            return Iterables.filter(findPassingMicroRoutes(),
                    route -> startingSignalType.isInstance(route.getStartingSignal()));
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Returns true if this is an exit signal with passing routes that start at an end of route board.
     */
    public boolean isCommonExitSignal() {
        return function == SignalFunction.EXIT && allowPassThroughRoutes
                && Iterables.any(findPassingMicroRoutes(),
                        route -> route.getStartingSignal() instanceof EndOfRouteBoard);
    }

    /**
     * Returns true if this is an exit signal allowing pass-through routes and the given route starts at an end of
     * route board.
     */
    public boolean isCommonExitSignal(MicroRoute route) {
        return function == SignalFunction.EXIT && allowPassThroughRoutes
                && route.getStartingSignal() instanceof EndOfRouteBoard;
    }

    /**
     * Incoming routes are those whose ending signal is this one, looked up through the model's
     * index.
     */
    public Iterable<MicroRoute> findIncomingMicroRoutes() {
        return getMicroModel().getRoutesByEndingSignal(this);
    }

    public Iterable<MicroPath> findOutgoingMicroPaths() {
        return getMicroModel().getPathsByStartingSignal(this);
    }

    public Iterable<MicroPath> findIncomingMicroPaths() {
        return getMicroModel().getPathsByEndingSignal(this);
    }

    /**
     * One model lookup covering routes in either direction, used when a check does not care which
     * end this signal is.
     */
    public Iterable<MicroRoute> findOutgoingOrIncomingMicroRoutes() {
        return getMicroModel().getRoutesBySignal(this);
    }

    public Iterable<MicroPath> findOutgoingOrIncomingMicroPaths() {
        return getMicroModel().getPathsBySignal(this);
    }

    /**
     * Route changes reset both caches, because the control mode and the priority order both depend
     * on routes.
     */
    @Override
    public void routeAdded(MicroRoute microRoute) {
        super.routeAdded(microRoute);
        this.cachedSignalControl = null;
        this.cachedRoutesByPriority = null;
        propertyChangeSupport.fireTransientPropertyChange(PROP_ROUTES, null, microRoute);
    }

    @Override
    public void routeModified(MicroRoute microRoute) {
        super.routeModified(microRoute);
        this.cachedRoutesByPriority = null;
        this.cachedSignalControl = null;
        propertyChangeSupport.fireTransientPropertyChange(PROP_ROUTES, microRoute, microRoute);
    }

    @Override
    public void routeDeleted(MicroRoute microRoute) {
        super.routeDeleted(microRoute);
        this.cachedRoutesByPriority = null;
        this.cachedSignalControl = null;
        propertyChangeSupport.fireTransientPropertyChange(PROP_ROUTES, microRoute, null);
    }

    /**
     * Path changes reset only the priority cache; the control mode depends on routes alone, so its
     * cache is kept.
     */
    @Override
    public void pathAdded(MicroPath microPath) {
        super.pathAdded(microPath);
        this.cachedRoutesByPriority = null;
        propertyChangeSupport.fireTransientPropertyChange(PROP_PATHS, null, microPath);
    }

    @Override
    public void pathModified(MicroPath microPath) {
        super.pathModified(microPath);
        this.cachedRoutesByPriority = null;
        propertyChangeSupport.fireTransientPropertyChange(PROP_PATHS, microPath, microPath);
    }

    @Override
    public void pathDeleted(MicroPath microPath) {
        super.pathDeleted(microPath);
        this.cachedRoutesByPriority = null;
        propertyChangeSupport.fireTransientPropertyChange(PROP_PATHS, microPath, null);
    }

    /**
     * Without explicit types, both routes and paths are returned, which is what the signal-level
     * traversals in findPath and findPaths expand over.
     */
    @Override
    public Iterable<Route> getRelationships(Direction direction) {
        return getRelationships(direction, MicroRoute.TYPE, MicroPath.TYPE);
    }

    /**
     * Binds the shared builder to this signal and resolves the functions registered for the
     * direction and each requested type.
     */
    @Override
    public Iterable<Route> getRelationships(Direction direction,
            RelationshipType... functions) {
        return RELATIONSHIPS_ITERABLE_BUILDER.withContext(this).get(direction, functions);
    }

    /**
     * Builds the order once and caches it until a route or path changes. All outgoing paths come
     * first, by ascending priority, followed by outgoing routes by ascending priority and then
     * switch position key. Example: paths P2 and P1 and routes R1/keyB, R1/keyA and R0 give P1,
     * P2, R0, R1/keyA, R1/keyB. The concatenated view is backed by the two sorted lists, not by
     * the model.
     */
    public Iterable<Route> getOutgoingRoutesByPriority() {
        if (cachedRoutesByPriority == null) {
            List<MicroPath> microPathsByPriority = new ArrayList<>();
            Iterables.addAll(microPathsByPriority, findOutgoingMicroPaths());
            Collections.sort(microPathsByPriority, Comparator.comparing(MicroPath::getPriority));
            List<MicroRoute> microRoutesByPriority = new ArrayList<>();
            Iterables.addAll(microRoutesByPriority, findOutgoingMicroRoutes());
            Collections.sort(microRoutesByPriority, Comparator.<MicroRoute, Integer>comparing(
                    MicroRouteProperties::getPriority).thenComparing(MicroRoute::getSwitchPositionKey));
            cachedRoutesByPriority = Iterables.concat(microPathsByPriority, microRoutesByPriority);
        }
        return cachedRoutesByPriority;
    }

    /**
     * Depth-first search over signals using the route-priority expander, with the default hard
     * limit and RELATIONSHIP_PATH uniqueness. Each route predicate adds its own evaluator. The
     * RoutePathFinder evaluator is added last, with an initial branch state built from the
     * required and next path elements. Each builder call returns a description that is assigned
     * back, so each evaluator is kept.
     */
    private TraversalDescription<StopSignal, Route> createTraversalDescription(
            Collection<? extends PathElement> pathElements,
            Collection<? extends PathElement> nextPathElements,
            RoutePredicate... routePredicates) {
        TraversalDescription<StopSignal, Route> traversalDescription = Traversal
                .traversal(StopSignal.class, Route.class)
                .depthFirst()
                .expand(RoutePriorityPathExpander.INSTANCE)
                .evaluator(HardLimitEvaluator.withDefaultLimit())
                .uniqueness(Uniqueness.RELATIONSHIP_PATH);
        for (RoutePredicate routePredicate : routePredicates) {
            traversalDescription = traversalDescription
                                                       .evaluator(routePredicate.asEvaluator());
        }

        traversalDescription = traversalDescription.evaluator(new RoutePathFinder(false),
                Traversal.initialBranchState(
                        RoutePathFinder.createInitialState(pathElements, nextPathElements)));
        return traversalDescription;
    }

    /**
     * Passes null as the next path elements, whereas findPath passes an empty list;
     * RoutePathFinder receives whichever value is given.
     */
    public Path<StopSignal, MicroRoute> findPathIgnoringNextPathElements(Collection<? extends PathElement> pathElements,
            RoutePredicate... routePredicates) {
        return findPath(pathElements, null, routePredicates);
    }

    public Path<StopSignal, MicroRoute> findPath(Collection<? extends PathElement> pathElements,
                                                 RoutePredicate... routePredicates) {
        return findPath(pathElements, Collections.emptyList(), routePredicates);
    }

    /**
     * Returns only the first path the depth-first search yields, wrapped as a path of MicroRoutes,
     * or null when nothing matches.
     */
    public Path<StopSignal, MicroRoute> findPath(Collection<? extends PathElement> pathElements,
                                                 Collection<? extends PathElement> nextPathElements,
                                                 RoutePredicate... routePredicates) {
       TraversalDescription<StopSignal, Route> traversalDescription = createTraversalDescription(pathElements,
               nextPathElements, routePredicates);
        Traverser<StopSignal, Route> traverse = traversalDescription.traverse(this);
        Iterator<Path<StopSignal, Route>> iterator = traverse.iterator();
        if (iterator.hasNext()) {
            Path<StopSignal, Route> path = iterator.next();
            return new MicroRoutePathAdapter(path);
        }
        return null;
    }

    public Iterable<Path<StopSignal, MicroRoute>> findPathsIgnoringNextPathElements(
            Collection<? extends PathElement> pathElements, RoutePredicate... routePredicates) {
        return findPaths(pathElements, null, routePredicates);
    }

    public Iterable<Path<StopSignal, MicroRoute>> findPaths(
            Collection<? extends PathElement> pathElements, RoutePredicate... routePredicates) {
        return findPaths(pathElements, Collections.emptyList(), routePredicates);
    }

    /**
     * Lazily wraps every path the traverser yields; no search happens until the result is
     * iterated.
     */
    public Iterable<Path<StopSignal, MicroRoute>> findPaths(
            Collection<? extends PathElement> pathElements,
            Collection<? extends PathElement> nextPathElements,
            RoutePredicate... routePredicates) {
        TraversalDescription<StopSignal, Route> traversalDescription = createTraversalDescription(pathElements,
                nextPathElements, routePredicates);
        Traverser<StopSignal, Route> traverse = traversalDescription.traverse(this);
        return Iterables.transform(traverse, MicroRoutePathAdapter::new);
    }

    /**
     * True when every route passing this vertex treats this signal as a route boundary, including
     * when there are no passing routes. False when the signal has no vertex.
     */
    public boolean isAtRouteBoundary() {
        if (vertex == null) {
            return false;
        }
        for (MicroRoute route : vertex.findPassingRoutes()) {
            if (!route.isRouteBoundary(this)) {
                return false;
            }
        }
        return true;
    }

    public Optional<MacroStation> findMacroStation() {
        return Optional.ofNullable(getMacroStation());
    }

    public Optional<MacroStationTrack> findMacroStationTrack() {
        return findMicroStationTrackJoint().map(MicroStationTrackJoint::getMacroStationTrack);
    }

    public Optional<String> findMacroStationTrackCode() {
        return findMacroStationTrack().map(MacroStationTrack::getCode);
    }

    public Optional<String> findMacroStationTrackName() {
        return findMacroStationTrack().map(MacroStationTrack::getName);
    }

    /**
     * Only exit signals have a station track. First, each incoming route is scanned from its end
     * backwards, and the first station-track joint found is returned. Otherwise the method walks
     * the track from this vertex: each step leaves through the first edge and moves to the paired
     * vertex. The walk gives empty at a non-inner exit signal, when the paired vertex holds an
     * exit signal, when a vertex has no edges, or once the station changes.
     */
    public Optional<MicroStationTrackJoint> findMicroStationTrackJoint() {
        if (this.function != SignalFunction.EXIT) {
            return Optional.empty();
        }

        // look at incoming routes first
        for (MicroRoute incomingMicroRoute : findIncomingMicroRoutes()) {
            for (Vertex routeVertex : incomingMicroRoute.getVerticesReversed()) {
                Joint joint = routeVertex.getJoint();
                if (joint instanceof MicroStationTrackJoint) {
                    return Optional.of((MicroStationTrackJoint) joint);
                }
            }
        }

        Vertex stationTrackVertex = this.vertex;
        while (!stationTrackVertex.getEdges().isEmpty()) {
            Joint joint = stationTrackVertex.getJoint();
            if (joint instanceof MicroStationTrackJoint) {
                return Optional.of((MicroStationTrackJoint) joint);
            }
            stationTrackVertex = stationTrackVertex.getFirstEdge().getOtherVertex(stationTrackVertex).getOtherVertex();
            if (stationTrackVertex.getSignal() instanceof MovementAuthoritySignal
                    && ((MovementAuthoritySignal) stationTrackVertex.getSignal())
                            .getFunction() == SignalFunction.EXIT
                    && !((MovementAuthoritySignal) stationTrackVertex.getSignal()).isInnerSignal()) {
                return Optional.empty();
            }
            if (stationTrackVertex.getOtherVertex()
                    .getSignal() instanceof MovementAuthoritySignal
                    && ((MovementAuthoritySignal) stationTrackVertex.getOtherVertex()
                            .getSignal())
                            .getFunction() == SignalFunction.EXIT) {
                return Optional.empty();
            }
            // joint was read before the step, so this compares the station of the vertex just
            // left; the walk ends after leaving this signal's station.
            if (joint.getMacroStation() == null || joint.getMacroStation() != this.vertex.getMacroStation()) {
                return Optional.empty();
            }
        }
        return Optional.empty();
    }

    public Iterable<MacroStationTrack> findMacroStationTracksOnApproach() {
        return Iterables.transform(findMicroStationTrackJointsOnApproach(),
                MicroStationTrackJoint::getMacroStationTrack);
    }

    /**
     * Like findMicroStationTrackJoint, but collects every station-track joint on every incoming
     * route, deduplicated in encounter order. It falls back to the track walk only when the routes
     * give none. This walk stops at an exit signal on the paired vertex without checking the inner
     * flag.
     */
    public Iterable<MicroStationTrackJoint> findMicroStationTrackJointsOnApproach() {
        if (this.function != SignalFunction.EXIT) {
            return Collections.emptyList();
        }

        Set<MicroStationTrackJoint> microStationTrackJoints = new LinkedHashSet<>();

        for (MicroRoute incomingMicroRoute : findIncomingMicroRoutes()) {
            for (Vertex routeVertex : incomingMicroRoute.getVerticesReversed()) {
                Joint joint = routeVertex.getJoint();
                if (joint instanceof MicroStationTrackJoint) {
                    microStationTrackJoints.add((MicroStationTrackJoint) joint);
                }
            }
        }

        if (!microStationTrackJoints.isEmpty()) {
            return microStationTrackJoints;
        }

        Vertex stationTrackVertex = this.vertex;
        while (!stationTrackVertex.getEdges().isEmpty()) {
            Joint joint = stationTrackVertex.getJoint();
            if (joint instanceof MicroStationTrackJoint) {
                microStationTrackJoints.add((MicroStationTrackJoint) joint);
            }
            stationTrackVertex = stationTrackVertex.getFirstEdge().getOtherVertex(stationTrackVertex).getOtherVertex();
            if (stationTrackVertex.getOtherVertex().getSignal() instanceof MovementAuthoritySignal
                    && ((MovementAuthoritySignal) stationTrackVertex.getOtherVertex()
                            .getSignal()).getFunction() == SignalFunction.EXIT) {
                return microStationTrackJoints;
            }
            if (joint.getMacroStation() == null || joint.getMacroStation() != this.vertex.getMacroStation()) {
                break;
            }
        }

        return microStationTrackJoints;
    }

    public Iterable<MacroStationTrack> findMacroStationTracks() {
        return Iterables.transform(findMicroStationTrackJoints(),
                MicroStationTrackJoint::getMacroStationTrack);
    }

    /**
     * Uses three sources, each tried only if the earlier ones found nothing: station-track joints
     * on incoming routes, then the track walk from this vertex, then the outgoing routes scanned
     * forwards. In the forward scan, each break leaves only the inner loop, so every outgoing
     * route is scanned until a home signal on the paired vertex or a change of station.
     */
    public Iterable<MicroStationTrackJoint> findMicroStationTrackJoints() {
        if (this.function != SignalFunction.EXIT) {
            return Collections.emptyList();
        }

        Set<MicroStationTrackJoint> microStationTrackJoints = new LinkedHashSet<>();

        for (MicroRoute incomingMicroRoute : findIncomingMicroRoutes()) {
            for (Vertex routeVertex : incomingMicroRoute.getVerticesReversed()) {
                Joint joint = routeVertex.getJoint();
                if (joint instanceof MicroStationTrackJoint) {
                    microStationTrackJoints.add((MicroStationTrackJoint) joint);
                }
            }
        }

        if (!microStationTrackJoints.isEmpty()) {
            return microStationTrackJoints;
        }

        Vertex stationTrackVertex = this.vertex;
        while (!stationTrackVertex.getEdges().isEmpty()) {
            Joint joint = stationTrackVertex.getJoint();
            if (joint instanceof MicroStationTrackJoint) {
                microStationTrackJoints.add((MicroStationTrackJoint) joint);
            }
            stationTrackVertex = stationTrackVertex.getFirstEdge().getOtherVertex(stationTrackVertex).getOtherVertex();
            if (stationTrackVertex.getOtherVertex().getSignal() instanceof MovementAuthoritySignal
                    && ((MovementAuthoritySignal) stationTrackVertex.getOtherVertex()
                            .getSignal()).getFunction() == SignalFunction.EXIT) {
                break;
            }
            if (joint.getMacroStation() == null || joint.getMacroStation() != this.vertex.getMacroStation()) {
                break;
            }
        }

        if (!microStationTrackJoints.isEmpty()) {
            return microStationTrackJoints;
        }

        for (MicroRoute incomingMicroRoute : findOutgoingMicroRoutes()) {
            for (Vertex routeVertex : incomingMicroRoute.getVertices()) {
                Joint joint = routeVertex.getJoint();
                if (joint instanceof MicroStationTrackJoint) {
                    microStationTrackJoints.add((MicroStationTrackJoint) joint);
                }
                if (routeVertex.getOtherVertex().getSignal() instanceof MovementAuthoritySignal
                        && ((MovementAuthoritySignal) routeVertex.getOtherVertex()
                                .getSignal())
                                .getFunction() == SignalFunction.HOME) {
                    break;
                }
                if (joint.getMacroStation() == null || joint.getMacroStation() != this.vertex.getMacroStation()) {
                    break;
                }
            }
        }

        return microStationTrackJoints;
    }

    /**
     * Prefers the line track of the first edge of the paired vertex, and falls back to the first
     * edge of this vertex. Empty when neither edge exists or neither carries a line track.
     */
    public Optional<MacroLineTrack> findMacroLineTrack() {
        Edge outgoingEdge = this.vertex.getOtherVertex().getFirstEdge();
        if (outgoingEdge != null) {
            MacroLineTrack macroLineTrack = outgoingEdge.getMacroLineTrack();
            if (macroLineTrack != null) {
                return Optional.of(macroLineTrack);
            }
        }
        Edge incomingEdge = this.vertex.getFirstEdge();
        if (incomingEdge != null) {
            return Optional.ofNullable(incomingEdge.getMacroLineTrack());
        }
        return Optional.empty();
    }

    /**
     * Despite the method name, it returns the line track's code.
     */
    public Optional<String> findMacroLineTrackName() {
        return findMacroLineTrack()
                .map(MacroLineTrack::getCode);
    }

    /**
     * A station track code, available only for exit signals, takes precedence over the line track
     * code.
     */
    public Optional<String> findStationOrLineTrackName() {
        Optional<String> stationTrackName = findMacroStationTrackCode();
        if (stationTrackName.isPresent()) {
            return stationTrackName;
        }

        return findMacroLineTrackName();
    }

    /**
     * The start vertex is excluded. A path ending at a vertex with any stop signal is included and
     * pruned, so searches report only the nearest stop signal on each branch. Every other vertex
     * is passed through.
     */
    private static final Evaluator<Vertex, Edge> NEXT_MAIN_SIGNAL_EVALUATOR = path -> {
        if (path.length() == 0) {
            // don't include the start node
            return Evaluation.EXCLUDE_AND_CONTINUE;
        }

        Vertex endNode = path.endNode();
        Signal endNodeSignal = endNode.getSignal();
        if (endNodeSignal instanceof StopSignal) {
            return Evaluation.INCLUDE_AND_PRUNE;
        }
        return Evaluation.EXCLUDE_AND_CONTINUE;
    };

    static {
        // Runs after RELATIONSHIPS_ITERABLE_BUILDER is initialised, because static initialisers
        // execute in source order and the builder is declared above this block. Registers the
        // incoming and outgoing lookups for both routes and paths.
        RELATIONSHIPS_ITERABLE_BUILDER.register(Direction.INCOMING, MicroRoute.TYPE,
                StopSignal::findIncomingMicroRoutes);
        RELATIONSHIPS_ITERABLE_BUILDER.register(Direction.OUTGOING, MicroRoute.TYPE,
                MovementAuthoritySignal::findOutgoingMicroRoutes);
        RELATIONSHIPS_ITERABLE_BUILDER.register(Direction.INCOMING, MicroPath.TYPE,
                StopSignal::findIncomingMicroPaths);
        RELATIONSHIPS_ITERABLE_BUILDER.register(Direction.OUTGOING, MicroPath.TYPE,
                StopSignal::findOutgoingMicroPaths);
    }

}
