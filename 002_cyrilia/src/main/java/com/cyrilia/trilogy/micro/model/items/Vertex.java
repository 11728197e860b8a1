/*
 * Models one side of a track joint in the micro model. Each Joint owns two vertices, and edges
 * attach to a specific side. A traversal enters a vertex through its own edges and leaves through
 * the edges of the joint's other vertex. Vertex stores switch, signal, kilometre and point-machine
 * attributes, and most setters fire property-change events that carry a setter reference. Search
 * methods build depth-first, node-unique traversals, capped at TRAVERSAL_LIMIT hops, to find
 * paths, neighbouring stop signals and offsets from a station's reference joint. Route queries
 * scan every route of the owning MicroModel.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.common.traversal.Direction;
import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Evaluators;
import com.cyrilia.trilogy.common.traversal.Node;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.Predicate;
import com.cyrilia.trilogy.common.traversal.RelationshipType;
import com.cyrilia.trilogy.common.traversal.Traversal;
import com.cyrilia.trilogy.common.traversal.Traverser;
import com.cyrilia.trilogy.common.traversal.Uniqueness;
import com.cyrilia.trilogy.common.traversal.util.CombiningIterable;
import com.cyrilia.trilogy.common.traversal.util.FilteringIterable;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.MicroEdge;
import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroModelEntity;
import com.cyrilia.trilogy.micro.model.MicroModelTraverser;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.MicroVertex;
import com.cyrilia.trilogy.micro.model.SwitchesPair;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.netbeans.api.annotations.common.NonNull;
import org.netbeans.api.annotations.common.NullAllowed;

/**
 * A vertex is never used alone: getOtherVertex reaches the opposite side of the same joint, and
 * switch detection, traversal direction and kilometre propagation all read both sides together.
 */
public class Vertex extends MicroVertex<Edge> implements PropertyChangeListener, Node<Vertex, Edge> {

    /**
     * Maximum depth given to Evaluators.toDepth in every search here except findPaths(Vertex,
     * int). A target further away than this is reported as not found.
     */
    public static final int TRAVERSAL_LIMIT = 100;

    /**
     * Event names fired through propertyChangeSupport. Listeners match on these strings, so
     * renaming one changes what they receive.
     */
    public static final String PROP_SIGNAL = "signal";
    public static final String PROP_SWITCHTIME = "switchTime";
    public static final String PROP_KMPOINT = "kmPoint";
    public static final String PROP_KMPOINTCHANGE = "kmPointChange";
    public static final String PROP_POINT_MACHINE = "pointMachine";
    public static final String PROP_INSULATED_JOINT = "insulatedJoint";
    public static final String PROP_AXLE_COUNTER = "axleCounter";
    public static final String PROP_SWITCHDIRECTION = "switchDirection";
    /**
     * Transient, so it is not serialized with the vertex. It is set through the constructors or
     * setJoint.
     */
    private transient Joint joint;
    private Signal signal;
    private Integer switchTime;
    private Double kmPoint;
    private SwitchDirection switchDirection;
    private Boolean pointMachine;
    /**
     * Tri-state cache. A null field means not yet computed, and an empty Optional means computed
     * with no result. Being transient, it is null again after deserialization, so the value is
     * recomputed.
     */
    private transient Optional<Double> cachedStationVertexOffset;

    /**
     * The label is handed to MicroVertex. The joint must be the one whose other side
     * getOtherVertex will resolve.
     */
    public Vertex(@NonNull MicroModel model, @NonNull Joint joint, @NonNull String label) {
        super(model, label);
        this.joint = joint;
    }

    /**
     * Same as the labelled constructor, with an empty label.
     */
    public Vertex(@NonNull MicroModel model, @NonNull Joint joint) {
        this(model, joint, "");
    }

    /**
     * Builds a replacement vertex for a new joint. It copies kmPoint and pointMachine from the
     * original and takes over its signal, but does not copy switchTime or switchDirection.
     */
    Vertex(@NonNull Vertex original, @NonNull Joint joint) {
        super(original);
        this.joint = joint;
        this.kmPoint = original.kmPoint;
        this.pointMachine = original.pointMachine;
        // move signal to newer vertex
        Signal existingSignal = original.signal;
        // The signal must be detached from the original first. Otherwise, clearing the original
        // afterwards would call setVertex(null) on the signal and unregister its listener, undoing
        // the link just made to this vertex.
        original.setSignal(null);
        setSignal(existingSignal);
    }

    /**
     * The straight branch is always the first edge, because addEdge inserts straight edges at
     * index 0.
     */
    public Edge getEdge(MicroEdge.SwitchBranch switchBranch) {
        return getEdge(switchBranch, false);
    }

    /**
     * Orientation is judged by the edge's to end. If this vertex is the target the result is
     * FORWARD; otherwise the edge is read BACKWARD.
     */
    public EdgeDirection getIncomingEdge(MicroEdge.SwitchBranch switchBranch) {
        Edge edge = getEdge(switchBranch);
        if (edge.getTo() == this) {
            return new EdgeDirection(edge, MicroEdge.Direction.FORWARD);
        }
        return new EdgeDirection(edge, MicroEdge.Direction.BACKWARD);
    }

    /**
     * Mirror of getIncomingEdge: FORWARD when the edge starts at this vertex.
     */
    public EdgeDirection getOutgoingEdge(MicroEdge.SwitchBranch switchBranch) {
        Edge edge = getEdge(switchBranch);
        if (edge.getFrom() == this) {
            return new EdgeDirection(edge, MicroEdge.Direction.FORWARD);
        }
        return new EdgeDirection(edge, MicroEdge.Direction.BACKWARD);
    }

    /**
     * For STRAIGHT the result is the first edge. For DIVERGING it is the second edge, unless
     * fallback is set and the vertex is not a switch. For example, a plain two-edge vertex that is
     * not a switch, asked for DIVERGING with fallback, returns its first edge.
     */
    @Deprecated
    public Edge getEdge(MicroEdge.SwitchBranch switchBranch, boolean fallback) {
        // with fallback, a vertex that is no switch returns its first edge for the diverging branch
        switch (switchBranch) {
            case STRAIGHT:
                return getFirstEdge();
            case DIVERGING:
                return (!isSwitch() && fallback) ? getFirstEdge() : getSecondEdge();
            default:
                throw new IllegalArgumentException("Invalid SwitchBranch value: " + switchBranch);
        }
    }

    @Override
    public String getEntityType() {
        return Bundle.vertex_DN();
    }

    public final Joint getJoint() {
        return joint;
    }

    @Override
    public final MicroItem getParent() {
        return joint;
    }

    final void setJoint(@NonNull Joint joint) {
        this.joint = joint;
    }

    public final Signal getSignal() {
        return signal;
    }

    /**
     * Replaces the signal while keeping the signal's back-reference and listener registration in
     * step. The old signal is unlinked and told it was removed before the new one is linked and
     * told it was added. Setting the same signal again still runs both halves.
     */
    public final void setSignal(Signal signal) {
        Signal oldSignal = this.signal;
        if (oldSignal != null) {
            oldSignal.setVertex(null);
            oldSignal.removePropertyChangeListener(this);
            oldSignal.notifyRemoved();
        }
        this.signal = signal;
        if (signal != null) {
            signal.setVertex(this);
            signal.addPropertyChangeListener(this);
            signal.notifyAdded();
        }
        // No event when both old and new are null. The setter reference lets receivers re-apply an
        // earlier value.
        if (signal != null || oldSignal != null) {
            propertyChangeSupport.firePropertyChange(PROP_SIGNAL, oldSignal, signal, this::setSignal);
        }
    }

    /**
     * Keeps the ordering rule used by getEdge: a straight edge goes to the front, any other edge
     * to the back.
     */
    final void addEdge(Edge edge, boolean straight) {
        if (straight) {
            edges.add(0, edge);
        } else {
            edges.add(edge);
        }
    }

    /**
     * False when no joint is set, rather than failing.
     */
    public final boolean isFirstVertex() {
        return joint != null && joint.getFirstVertex() == this;
    }

    public final boolean isPointMachine() {
        // A null flag counts as a point machine, and only an explicit false disables it. A vertex
        // with one edge or none is never a point machine.
        return getEdges().size() > 1 && (pointMachine == null || pointMachine);
    }

    /**
     * Quick method that simply checks if the parent {@link Joint} is a connector.
     *
     * @return true if the parent {@link Joint} is a connector
     */
    public final boolean isConnector() {
        return joint != null && joint.isConnector();
    }

    public final void setPointMachine(boolean pointMachine) {
        // The reported old value maps null to false, even though isPointMachine treats null as
        // true.
        boolean oldPointMachine = this.pointMachine != null && this.pointMachine;
        this.pointMachine = pointMachine;
        propertyChangeSupport.firePropertyChange(PROP_POINT_MACHINE, oldPointMachine, pointMachine, this::setPointMachine);
        propertyChangeSupport.firePropertyChange("switch", null, null);
    }

    public final boolean isInsulatedJoint() {
        return joint.isInsulated();
    }

    /**
     * The flag is stored on the joint, not on this vertex. The event is fired only from this
     * vertex's propertyChangeSupport.
     */
    public final void setInsulatedJoint(boolean insulatedJoint) {
        boolean oldInsulatedJoint = joint.isInsulated();
        joint.setInsulated(insulatedJoint);
        propertyChangeSupport.firePropertyChange(PROP_INSULATED_JOINT, oldInsulatedJoint, insulatedJoint, this::setInsulatedJoint);
    }

    public final boolean isAxleCounter() {
        return joint.isAxleCounter();
    }

    /**
     * Like setInsulatedJoint, this writes the joint's own flag and notifies only this vertex's
     * listeners.
     */
    public final void setAxleCounter(boolean axleCounter) {
        boolean oldAxleCounter = joint.isAxleCounter();
        joint.setAxleCounter(axleCounter);
        propertyChangeSupport.firePropertyChange(PROP_AXLE_COUNTER, oldAxleCounter, axleCounter, this::setAxleCounter);

    }

    /**
     * True when both sides of the joint branch. For example, 2 edges here and 2 on the other side
     * gives true, while 2 here and 1 there gives false.
     */
    public final boolean isDoubleSwitch() {
        return getEdges().size() > 1 && getOtherVertex().getEdges().size() > 1;
    }

    /**
     * A branching side counts as a switch when the opposite side is a single track, or when either
     * side is a point machine. With 2 edges here and 2 on the other side, the result depends on
     * the pointMachine flags; with 2 here and 1 there it is always true.
     */
    public final boolean isSwitch() {
        return getEdges().size() > 1 && (getOtherVertex().getEdges().size() == 1 || isPointMachine() || getOtherVertex().isPointMachine());
    }

    @Override
    protected void onEdgesChanged() {
        // Do nothing
    }

    /**
     * Returns null when the vertex has no joint yet.
     */
    public final Vertex getOtherVertex() {
        return joint == null ? null : joint.getOtherVertex(this);
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        super.applyToRelatedObjects(consumer);
        this.joint.applyToRelatedObjects(consumer);
    }

    @Override
    public void applyToLinkedObjects(Consumer<MicroItem> consumer) {
        // Hands the joint itself to the consumer first, then lets the joint pass on whatever it
        // links.
        consumer.accept(joint);
        this.joint.applyToLinkedObjects(consumer);
    }

    /**
     * Visits the signal and the items it links, then the MicroVertex links. This is kept separate
     * from the public override, which starts from the joint instead.
     */
    protected void applyToLinkedObjectsInternal(Consumer<MicroItem> consumer) {
        if (signal != null) {
            consumer.accept(signal);
            signal.applyToLinkedObjects(consumer);
        }
        super.applyToLinkedObjects(consumer);
    }

    @Override
    public void accept(@NonNull MicroModelTraverser traverser, @NullAllowed MicroItem parent) {
        // The signal is visited after the vertex, with this vertex as its parent.
        super.accept(traverser, parent);
        if (signal != null) {
            signal.accept(traverser, this);
        }
    }

    @Override
    public Object readResolve() {
        if (signal != null) {
            signal.setVertex(this);
            signal.addPropertyChangeListener(this);
        }
        return super.readResolve();
    }

    /**
     * Normalises the switch fields. A non-switch loses switchDirection and switchTime, and a
     * switch gets switchTime 0 when unset. pointMachine is kept only on double switches and
     * defaults to true there. It returns true in every case and never writes to errorSink.
     */
    public boolean validateAndFix(BiConsumer<MicroModelEntity, String> errorSink) {
        if (!isSwitch()) {
            switchDirection = null;
            switchTime = null;
        } else if (switchTime == null) {
            switchTime = 0;
        }

        if (!isDoubleSwitch()) {
            pointMachine = null;
        } else if (pointMachine == null) {
            pointMachine = true;
        }

        return true;
    }

    @Override
    public final Iterable<Edge> getRelationships() {
        return getRelationships(Direction.BOTH);
    }

    @Override
    public final Iterable<Edge> getRelationships(Direction direction, final RelationshipType... types) {
        return new FilteringIterable<>(getRelationships(direction), new Predicate<Edge>() {
            @Override
            public boolean accept(Edge item) {
                for (RelationshipType type : types) {
                    if (item.isType(type)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public final Iterable<Edge> getRelationships(Direction dir) {
        switch (dir) {
            case INCOMING:
                return getIncomingRelationships();
            case OUTGOING:
                return getOtherVertex().getIncomingRelationships();
            case BOTH:
                return new CombiningIterable<>(getIncomingRelationships(), getOtherVertex().getIncomingRelationships());
            default:
                throw new IllegalArgumentException();
        }
    }

    private Iterable<Edge> getIncomingRelationships() {
        return getEdges();
    }

    public final Integer getSwitchTime() {
        return switchTime;
    }

    public final void setSwitchTime(Integer switchTime) {
        Integer oldSwitchTime = this.switchTime;
        this.switchTime = switchTime;
        propertyChangeSupport.firePropertyChange(PROP_SWITCHTIME, oldSwitchTime, switchTime, this::setSwitchTime);
    }

    public final Double getKmPoint() {
        return kmPoint;
    }

    /**
     * A non-null value is copied to the other side if that side has none. For example, setting
     * 12.5 here while the other side is null gives both sides 12.5. If the other side already
     * holds 10.0, it is left unchanged and both sides get a kmPointChange event.
     */
    public final void setKmPoint(Double kmPoint) {
        Double oldKmPoint = this.kmPoint;
        this.kmPoint = kmPoint;

        if (kmPoint != null) {
            Vertex otherVertex = getOtherVertex();
            if (otherVertex.getKmPoint() == null) {
                otherVertex.kmPoint = kmPoint;
                otherVertex.propertyChangeSupport.firePropertyChange(PROP_KMPOINT, oldKmPoint, kmPoint, otherVertex::setKmPoint);
            } else {
                this.propertyChangeSupport.firePropertyChange(PROP_KMPOINTCHANGE, false, true);
                otherVertex.propertyChangeSupport.firePropertyChange(PROP_KMPOINTCHANGE, false, true);
            }
        }
        this.propertyChangeSupport.firePropertyChange(PROP_KMPOINT, oldKmPoint, kmPoint, this::setKmPoint);
    }

    /**
     * True when the two sides hold different values, including when exactly one of them is null.
     * It is false when there is no joint.
     */
    public final boolean isKmPointChange() {
        return getOtherVertex() != null && !Objects.equals(getKmPoint(), getOtherVertex().getKmPoint());
    }

    /**
     * Returns null outside a station area. Otherwise it returns the first path the depth-first
     * search accepts, which depends on branch order and is not necessarily the shortest.
     */
    public final Path<Vertex, Edge> findPathInsideStationArea(Joint toJoint) {
        if (joint.getMacroStation() == null) {
            return null;
        }
        Traverser<Vertex, Edge> traverse = Traversal.traversal(Vertex.class, Edge.class)
                .depthFirst()
                .expand(new DoubleVertexGraphExpander())
                .uniqueness(Uniqueness.NODE_GLOBAL)
                .evaluator(Evaluators.toDepth(TRAVERSAL_LIMIT))
                .evaluator(new StationAreaPathFinderEvaluator(toJoint))
                .traverse(this);
        Iterator iterator = traverse.iterator();
        if (iterator.hasNext()) {
            @SuppressWarnings("unchecked")
            Path<Vertex, Edge> path = (Path<Vertex, Edge>) iterator.next();
            return path;
        }

        return null;
    }

    /**
     * Same search as findPathInsideStationArea(Joint), but the dispatcher-area evaluator decides
     * which paths count. It is used first by calculateVertexOffset.
     */
    public final Path<Vertex, Edge> findPathInsideDispatcherArea(Joint toJoint) {
        if (joint.getMacroStation() == null) {
            return null;
        }
        Traverser<Vertex, Edge> traverse = Traversal.traversal(Vertex.class, Edge.class)
                .depthFirst()
                .expand(new DoubleVertexGraphExpander())
                .uniqueness(Uniqueness.NODE_GLOBAL)
                .evaluator(Evaluators.toDepth(TRAVERSAL_LIMIT))
                .evaluator(new DispatcherAreaPathFinderEvaluator(toJoint))
                .traverse(this);
        Iterator iterator = traverse.iterator();
        if (iterator.hasNext()) {
            @SuppressWarnings("unchecked")
            Path<Vertex, Edge> path = (Path<Vertex, Edge>) iterator.next();
            return path;
        }
        return null;
    }

    /**
     * Same traversal with PathFinderEvaluator. It also returns null when this vertex's joint has
     * no macro station.
     */
    public final Path<Vertex, Edge> findPath(Joint toJoint) {
        if (joint.getMacroStation() == null) {
            return null;
        }
        Traverser<Vertex, Edge> traverse = Traversal.traversal(Vertex.class, Edge.class)
                .depthFirst()
                .expand(new DoubleVertexGraphExpander())
                .uniqueness(Uniqueness.NODE_GLOBAL)
                .evaluator(Evaluators.toDepth(TRAVERSAL_LIMIT))
                .evaluator(new PathFinderEvaluator(toJoint))
                .traverse(this);
        Iterator iterator = traverse.iterator();
        if (iterator.hasNext()) {
            @SuppressWarnings("unchecked")
            Path<Vertex, Edge> path = (Path<Vertex, Edge>) iterator.next();
            return path;
        }

        return null;
    }

    /**
     * The station check comes first, so even a request for the vertex itself returns null outside
     * a station. Inside one, the vertex itself yields a single-node path.
     */
    public final Path<Vertex, Edge> findPathInsideStationArea(Vertex toVertex) {
        if (getMacroStation() == null) {
            return null;
        }

        if (toVertex == this) {
            return Path.ofSingleNode(this);
        }

        Iterator<Path<Vertex, Edge>> iterator = findPathsInsideStationArea(toVertex).iterator();
        if (iterator.hasNext()) {
            Path<Vertex, Edge> path = iterator.next();
            return path;
        }

        return null;
    }

    /**
     * Unlike the station-restricted variant, this works anywhere. It returns null when no path is
     * found within TRAVERSAL_LIMIT hops.
     */
    public final Path<Vertex, Edge> findPath(Vertex toVertex) {
        if (toVertex == this) {
            return Path.ofSingleNode(this);
        }

        Iterator<Path<Vertex, Edge>> iterator = findPaths(toVertex).iterator();
        if (iterator.hasNext()) {
            Path<Vertex, Edge> path = iterator.next();
            return path;
        }

        return null;
    }

    /**
     * Sums the edge lengths of the first path found. For example, edges of 120.0 and 80.5 give
     * 200.5. It throws IllegalArgumentException instead of returning null when no path exists.
     */
    public final double calculateDistanceTo(Vertex toVertex) {
        if (toVertex == this) {
            return 0.0d;
        }

        Iterator<Path<Vertex, Edge>> iterator = findPaths(toVertex).iterator();
        if (iterator.hasNext()) {
            Path<Vertex, Edge> path = iterator.next();
            double distance = 0.0;
            for (Edge relationship : path.relationships()) {
                distance += relationship.getLength();
            }
            return distance;
        }

        throw new IllegalArgumentException("Path not found");
    }

    /**
     * Uses the default depth cap.
     */
    public final Iterable<Path<Vertex, Edge>> findPaths(Vertex toVertex) {
        return findPaths(toVertex, TRAVERSAL_LIMIT);
    }

    /**
     * Returns the traverser itself, so the search runs as the caller iterates it. Each hit is a
     * path ending at toVertex.
     */
    public final Iterable<Path<Vertex, Edge>> findPaths(Vertex toVertex, int traversalLimit) {
        Traverser<Vertex, Edge> traverser = Traversal.traversal(Vertex.class, Edge.class)
                .depthFirst()
                .expand(new DoubleVertexGraphExpander())
                .uniqueness(Uniqueness.NODE_GLOBAL)
                .evaluator(Evaluators.toDepth(traversalLimit))
                .evaluator(new VertexToVertexPathFinderEvaluator(toVertex))
                .traverse(this);
        return traverser;
    }

    /**
     * Lets the caller's evaluator decide inclusion and pruning under the default depth cap.
     */
    public final Iterable<Path<Vertex, Edge>> findPaths(Evaluator<Vertex, Edge> evaluator) {
        Traverser<Vertex, Edge> traverser = Traversal.traversal(Vertex.class, Edge.class)
                .depthFirst()
                .expand(new DoubleVertexGraphExpander())
                .uniqueness(Uniqueness.NODE_GLOBAL)
                .evaluator(Evaluators.toDepth(TRAVERSAL_LIMIT))
                .evaluator(evaluator)
                .traverse(this);
        return traverser;
    }

    /**
     * Scopes the search to this vertex's macro station through StationAreaEvaluator, with the same
     * depth cap and target test as findPaths.
     */
    public final Iterable<Path<Vertex, Edge>> findPathsInsideStationArea(Vertex toVertex) {
        Traverser<Vertex, Edge> traverser = Traversal.traversal(Vertex.class, Edge.class)
                .depthFirst()
                .expand(new DoubleVertexGraphExpander())
                .uniqueness(Uniqueness.NODE_GLOBAL)
                .evaluator(new StationAreaEvaluator(getMacroStation()))
                .evaluator(Evaluators.toDepth(TRAVERSAL_LIMIT))
                .evaluator(new VertexToVertexPathFinderEvaluator(toVertex))
                .traverse(this);
        return traverser;
    }

    /**
     * Returns only the end vertex of the first included path, or null when nothing is included.
     */
    public final Vertex findNext(Evaluator<Vertex, Edge> evaluator) {
        Traverser<Vertex, Edge> traverse = Traversal.traversal(Vertex.class, Edge.class)
                .depthFirst()
                .expand(new DoubleVertexGraphExpander())
                .uniqueness(Uniqueness.NODE_GLOBAL)
                .evaluator(Evaluators.toDepth(TRAVERSAL_LIMIT))
                .evaluator(evaluator)
                .traverse(this);
        Iterator iterator = traverse.iterator();
        if (iterator.hasNext()) {
            @SuppressWarnings("unchecked")
            Path<Vertex, Edge> path = (Path<Vertex, Edge>) iterator.next();
            return path.endNode();
        }

        return null;
    }

    /**
     * Both fromDepth(1) and the length check keep the start vertex from matching itself.
     * INCLUDE_AND_PRUNE stops the search from going beyond a match on that branch.
     */
    public final Vertex findNextMatching(Predicate<Vertex> evaluator) {
        Traverser<Vertex, Edge> traverse = Traversal.traversal(Vertex.class, Edge.class)
                .depthFirst()
                .expand(new DoubleVertexGraphExpander())
                .uniqueness(Uniqueness.NODE_GLOBAL)
                .evaluator(Evaluators.fromDepth(1))
                .evaluator(Evaluators.toDepth(TRAVERSAL_LIMIT))
                .evaluator((Path<Vertex, Edge> path) -> {
                    return (path.length() > 0 && evaluator.accept(path.endNode())) ? Evaluation.INCLUDE_AND_PRUNE : Evaluation.EXCLUDE_AND_CONTINUE;
                })
                .traverse(this);
        Iterator iterator = traverse.iterator();
        if (iterator.hasNext()) {
            @SuppressWarnings("unchecked")
            Path<Vertex, Edge> path = (Path<Vertex, Edge>) iterator.next();
            return path.endNode();
        }

        return null;
    }

    /**
     * Same as findNext, with reverse() applied to the traversal description.
     */
    public final Vertex findPrevious(Evaluator<Vertex, Edge> evaluator) {
        Traverser<Vertex, Edge> traverse = Traversal.traversal(Vertex.class, Edge.class)
                .depthFirst()
                .expand(new DoubleVertexGraphExpander())
                .uniqueness(Uniqueness.NODE_GLOBAL)
                .evaluator(Evaluators.toDepth(TRAVERSAL_LIMIT))
                .evaluator(evaluator)
                .reverse()
                .traverse(this);
        Iterator iterator = traverse.iterator();
        if (iterator.hasNext()) {
            @SuppressWarnings("unchecked")
            Path<Vertex, Edge> path = (Path<Vertex, Edge>) iterator.next();
            return path.endNode();
        }

        return null;
    }

    /**
     * Relies only on the length check to skip the start vertex, since there is no fromDepth(1)
     * here.
     */
    public final Vertex findPreviousMatching(Predicate<Vertex> evaluator) {
        Traverser<Vertex, Edge> traverse = Traversal.traversal(Vertex.class, Edge.class)
                .depthFirst()
                .expand(new DoubleVertexGraphExpander())
                .uniqueness(Uniqueness.NODE_GLOBAL)
                .evaluator(Evaluators.toDepth(TRAVERSAL_LIMIT))
                .evaluator((Path<Vertex, Edge> path) -> {
                    return (path.length() > 0 && evaluator.accept(path.endNode())) ? Evaluation.INCLUDE_AND_PRUNE : Evaluation.EXCLUDE_AND_CONTINUE;
                })
                .reverse()
                .traverse(this);
        Iterator iterator = traverse.iterator();
        if (iterator.hasNext()) {
            @SuppressWarnings("unchecked")
            Path<Vertex, Edge> path = (Path<Vertex, Edge>) iterator.next();
            return path.endNode();
        }

        return null;
    }

    /**
     * Like findPrevious, but the comparator is passed to sort() before reverse(), so it decides
     * which included path comes first.
     */
    public final Vertex findPrevious(Evaluator<Vertex, Edge> evaluator, Comparator<Path<Vertex, Edge>> c) {
        Traverser<Vertex, Edge> traverse = Traversal.traversal(Vertex.class, Edge.class)
                .depthFirst()
                .expand(new DoubleVertexGraphExpander())
                .uniqueness(Uniqueness.NODE_GLOBAL)
                .evaluator(Evaluators.toDepth(TRAVERSAL_LIMIT))
                .evaluator(evaluator)
                .sort(c)
                .reverse()
                .traverse(this);
        Iterator iterator = traverse.iterator();
        if (iterator.hasNext()) {
            @SuppressWarnings("unchecked")
            Path<Vertex, Edge> path = (Path<Vertex, Edge>) iterator.next();
            return path.endNode();
        }

        return null;
    }

    /**
     * Keeps walking while the joint continues on the other side, stops at the first stop signal,
     * and prunes at buffer stops.
     */
    public final StopSignal findNextStopSignal() {
        Vertex vertex = findNext(new Evaluator<Vertex, Edge>() {
            @Override
            public Evaluation evaluate(Path<Vertex, Edge> path) {
                Vertex endNode = path.endNode();
                Signal endNodeSignal = endNode.getSignal();
                // Only vertices carrying a StopSignal are ever included, which makes the cast in
                // the return safe.
                if (endNodeSignal instanceof StopSignal) {
                    return Evaluation.INCLUDE_AND_PRUNE;
                }
                Vertex endNodeOtherVertex = endNode.getOtherVertex();
                // A missing other side, or one with no edges, is a dead end, so that branch is
                // pruned.
                if (endNodeOtherVertex != null && !endNodeOtherVertex.getEdges().isEmpty()) {
                    return Evaluation.EXCLUDE_AND_CONTINUE;
                }
                return Evaluation.EXCLUDE_AND_PRUNE;
            }
        });

        if (vertex == null) {
            return null;
        }
        return (StopSignal) vertex.getSignal();
    }

    /**
     * Like findNextStopSignal, but it yields every reachable stop signal. A signal that allows
     * pass-through routes is included without pruning, so signals beyond it also appear. For
     * example, with pass-through signal A followed by signal B, iteration yields A and then B.
     */
    public final Iterable<StopSignal> findNextStopSignals() {
        Evaluator<Vertex, Edge> evaluator = new Evaluator<Vertex, Edge>() {
            @Override
            public Evaluation evaluate(Path<Vertex, Edge> path) {
                Vertex endNode = path.endNode();
                Signal endNodeSignal = endNode.getSignal();
                if (endNodeSignal instanceof StopSignal) {
                    StopSignal endNodeStopSignal = (StopSignal) endNodeSignal;
                    if (endNodeStopSignal.isAllowPassThroughRoutes()) {
                        return Evaluation.INCLUDE_AND_CONTINUE;
                    }
                    return Evaluation.INCLUDE_AND_PRUNE;
                }
                Vertex endNodeOtherVertex = endNode.getOtherVertex();
                if (endNodeOtherVertex != null && !endNodeOtherVertex.getEdges().isEmpty()) {
                    return Evaluation.EXCLUDE_AND_CONTINUE;
                }
                return Evaluation.EXCLUDE_AND_PRUNE;

            }
        };

        Traverser<Vertex, Edge> traverse = Traversal.traversal(Vertex.class, Edge.class)
                .depthFirst()
                .expand(new DoubleVertexGraphExpander())
                .uniqueness(Uniqueness.NODE_GLOBAL)
                .evaluator(Evaluators.toDepth(TRAVERSAL_LIMIT))
                .evaluator(evaluator)
                .traverse(this);
        // Each included path ends at a StopSignal vertex, so the lazy transform can cast the end
        // node's signal.
        return Iterables.transform(traverse, input -> {
            return (StopSignal) input.endNode().getSignal();
        });
    }

    /**
     * Unlike the forward search, this one also prunes at any joint where either side branches, so
     * it never looks beyond a switch.
     */
    public final StopSignal findPreviousStopSignal() {
        Vertex vertex = findPrevious(new Evaluator<Vertex, Edge>() {
            @Override
            public Evaluation evaluate(Path<Vertex, Edge> path) {
                Vertex endNode = path.endNode();
                Signal endNodeSignal = endNode.getSignal();
                if (endNodeSignal instanceof StopSignal) {
                    return Evaluation.INCLUDE_AND_PRUNE;
                }
                Vertex endNodeOtherVertex = endNode.getOtherVertex();
                if (endNodeOtherVertex != null && !endNodeOtherVertex.getEdges().isEmpty()) {
                    // Branching on either side ends the search on this branch without a result.
                    if (endNode.getEdges().size() > 1 || endNodeOtherVertex.getEdges().size() > 1) {
                        return Evaluation.EXCLUDE_AND_PRUNE;
                    }
                    return Evaluation.EXCLUDE_AND_CONTINUE;
                }
                return Evaluation.EXCLUDE_AND_PRUNE;
            }
        });

        if (vertex == null) {
            return null;
        }
        return (StopSignal) vertex.getSignal();
    }

    /**
     * Reverse counterpart of findNextStopSignals. Unlike findPreviousStopSignal, it does not stop
     * at switches.
     */
    public final Iterable<StopSignal> findPreviousStopSignals() {
        Evaluator<Vertex, Edge> evaluator = new Evaluator<Vertex, Edge>() {
            @Override
            public Evaluation evaluate(Path<Vertex, Edge> path) {
                Vertex endNode = path.endNode();
                Signal endNodeSignal = endNode.getSignal();
                if (endNodeSignal instanceof StopSignal) {
                    StopSignal endNodeStopSignal = (StopSignal) endNodeSignal;
                    if (endNodeStopSignal.isAllowPassThroughRoutes()) {
                        return Evaluation.INCLUDE_AND_CONTINUE;
                    }
                    return Evaluation.INCLUDE_AND_PRUNE;
                }
                Vertex endNodeOtherVertex = endNode.getOtherVertex();
                if (endNodeOtherVertex != null && !endNodeOtherVertex.getEdges().isEmpty()) {
                    return Evaluation.EXCLUDE_AND_CONTINUE;
                }
                return Evaluation.EXCLUDE_AND_PRUNE;
            }
        };

        Traverser<Vertex, Edge> traverse = Traversal.traversal(Vertex.class, Edge.class)
                .depthFirst()
                .expand(new DoubleVertexGraphExpander())
                .uniqueness(Uniqueness.NODE_GLOBAL)
                .evaluator(Evaluators.toDepth(TRAVERSAL_LIMIT))
                .evaluator(evaluator)
                .reverse()
                .traverse(this);
        return Iterables.transform(traverse, input -> {
            return (StopSignal) input.endNode().getSignal();
        });
    }

    /**
     * A route counts if this vertex lies on its running path, unless the route ends here. A route
     * that starts here still counts.
     */
    public final boolean isOnAnyRoute() {
        for (MicroRoute route : super.getMicroModel().getAllRoutes()) {
            if (route.isRunningPathVertex(this) && route.getEndingVertex() != this) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wider than isOnAnyRoute: the route's end vertex counts, and so do overlap and named-overlap
     * vertices.
     */
    public final boolean isOnAnyRouteOrOverlap() {
        for (MicroRoute route : super.getMicroModel().getAllRoutes()) {
            if (route.isRunningPathVertex(this)) {
                return true;
            }
            if (route.isOverlapVertex(this)) {
                return true;
            }
            if (route.isNamedOverlapVertex(this)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only routes that pass through this vertex: those starting or ending here are left out.
     */
    public final Collection<MicroRoute> findPassingRoutes() {
        Set<MicroRoute> passingRoutes = new HashSet<>();
        for (MicroRoute route : super.getMicroModel().getAllRoutes()) {
            if (route.isRunningPathVertex(this) && route.getStartingVertex() != this && route.getEndingVertex() != this) {
                passingRoutes.add(route);
            }
        }
        return passingRoutes;
    }

    /**
     * Unlike findPassingRoutes, this keeps routes that start here and drops only routes that end
     * here.
     */
    public final Collection<MicroRoute> findOutgoingRoutes() {
        Set<MicroRoute> outgoingRoutes = new HashSet<>();
        for (MicroRoute route : super.getMicroModel().getAllRoutes()) {
            if (route.isRunningPathVertex(this) && route.getEndingVertex() != this) {
                outgoingRoutes.add(route);
            }
        }
        return outgoingRoutes;
    }

    /**
     * The only route query here that guards against a missing model. The set removes duplicates
     * when one route matches several of the three criteria.
     */
    public final Collection<MicroRoute> findRoutes() {
        if (super.getMicroModel() == null) {
            return Collections.emptySet();
        }

        Set<MicroRoute> passingRoutes = new HashSet<>();
        for (MicroRoute route : super.getMicroModel().getAllRoutes()) {
            if (route.isRunningPathVertex(this)) {
                passingRoutes.add(route);
            }
            if (route.isOverlapVertex(this)) {
                passingRoutes.add(route);
            }
            if (route.isNamedOverlapVertex(this)) {
                passingRoutes.add(route);
            }
        }
        return passingRoutes;
    }

    /**
     * Provides a user readable vertex description. This description is built using the following rules: MacroStation +
     * Signal name (if present). MacroStation + vertex name(if present) MacroStation + vertex id(if present)
     */
    public final String getVertexDescription() {
        // For example, station code XY with signal N3 gives XY_N3. With no station, no signal name
        // and no vertex name, it gives "#" followed by the id.
        StringJoiner sj = new StringJoiner("_");
        MacroStation macroStation = getJoint().getMacroStation();
        if (macroStation != null) {
            sj.add(macroStation.getCode());
        }
        if (signal != null && signal.getName() != null && !signal.getName().isEmpty()) {
            sj.add(signal.getName());
        } else if (name != null && !name.isEmpty()) {
            sj.add(name);
        } else {
            sj.add("#" + id);
        }
        return sj.toString();
    }

    public final SwitchDirection getSwitchDirection() {
        return switchDirection;
    }

    /**
     * If the property is changed from a non-null value to a different non-null value, the internal edges are swapped.
     */
    public final void setSwitchDirection(SwitchDirection switchDirection) {
        SwitchDirection oldSwitchDirection = this.switchDirection;
        this.switchDirection = switchDirection;
        // The edges are not swapped when either value is null or the value is unchanged.
        if (oldSwitchDirection != null && switchDirection != null && switchDirection != oldSwitchDirection) {
            super.swapEdges();
        }
        propertyChangeSupport.firePropertyChange(PROP_SWITCHDIRECTION, oldSwitchDirection, switchDirection, this::setSwitchDirection);
    }

    /**
     * Changes the switch direction without swapping the edges.
     */
    public final void changeSwitchDirection(SwitchDirection switchDirection) {
        SwitchDirection oldSwitchDirection = this.switchDirection;
        this.switchDirection = switchDirection;
        // This event is fired without a setter reference, unlike setSwitchDirection.
        propertyChangeSupport.firePropertyChange(PROP_SWITCHDIRECTION, oldSwitchDirection, switchDirection);
    }

    @Override
    public void swapEdges() {
        if (switchDirection != null) {
            setSwitchDirection(switchDirection.inverse());
        } else {
            super.swapEdges();
        }
    }

    // DOUBLE VERTEX OPERATIONS
    public boolean isStationReference() {
        return joint.isStationReference();
    }

    public MacroStation getMacroStation() {
        return joint.getMacroStation();
    }

    public MacroStation getDispatcherStation() {
        return joint.getDispatcherStation();
    }

    public boolean isOutsideStationArea() {
        return joint.getMacroStation() == null;
    }

    public boolean isInsideStationArea() {
        return joint.getMacroStation() != null;
    }

    /**
     * Measured on the opposite side of the joint: nothing leaves beyond this vertex.
     */
    public boolean isBufferStop() {
        return getOtherVertex().getEdges().isEmpty();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
    }

    public Set<Vertex> getLinkedSwitches() {
        return getMicroModel().getLinkedSwitches(this);
    }

    public Set<SwitchesPair> getLinkedSwitchesPairs() {
        return getMicroModel().getLinkedSwitchesPairs(this);
    }

    /**
     * Checks both ways of meeting maybeNext's joint. Either an edge on this side ends at
     * maybeNext's opposite side, or an edge on the other side ends at maybeNext itself.
     */
    public boolean isNextTo(Vertex maybeNext) {
        for (Edge edge : getEdges()) {
            if (edge.getOtherVertex(this) == maybeNext.getOtherVertex()) {
                return true;
            }
        }
        for (Edge edge : getOtherVertex().getEdges()) {
            if (edge.getOtherVertex(getOtherVertex()) == maybeNext) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries each centred station joint of this vertex's macro station in model order and returns
     * the first offset it can compute. It returns null outside a station area or when none of them
     * can be reached.
     */
    public Double getStationVertexOffset() {
        if (getMacroStation() == null) {
            return null;
        } else {
            for (MicroStationJoint microStationJoint : getMicroModel().getTopLevelItems(MicroStationJoint.class)) {
                if (!microStationJoint.isOffCenter() && microStationJoint.getMacroStation().equals(getMacroStation())) {
                    Double offset = calculateStationVertexOffset(microStationJoint);
                    if (offset != null) {
                        return offset;
                    }

                }
            }
        }
        return null;
    }

    /**
     * The cache is used only when the reference belongs to this vertex's dispatcher station. It
     * holds the result from the first such reference and returns it for any later reference of
     * that station.
     */
    public Double getStationVertexOffset(MicroStationJoint referenceJoint) {
        if (referenceJoint.getMacroStation() == getDispatcherStation()) {
            // Optimize
            if (cachedStationVertexOffset == null) {
                // Wrapping in Optional caches a null result too, so an unreachable reference is
                // not searched again.
                cachedStationVertexOffset = Optional.ofNullable(calculateStationVertexOffset(referenceJoint));
            }
            return cachedStationVertexOffset.orElse(null);
        } else {
            // Don't optimize
            return calculateStationVertexOffset(referenceJoint);
        }
    }

    /**
     * A station reference vertex has offset 0. A centred reference is measured directly. An
     * off-center reference is resolved through the centred joints of its station.
     */
    private Double calculateStationVertexOffset(MicroStationJoint referenceJoint) {
        if (isStationReference()) {
            return 0.0d;
        } else if (!referenceJoint.isOffCenter()) {
            return calculateVertexOffset(this, referenceJoint);
        } else {
            // For each centred joint, the code walks outward from this vertex along first edges
            // and adds up their lengths. It tries a direct offset at each switch, buffer stop or
            // area boundary it stops at. For example, after a 120.0 edge, a stop with an offset of
            // 300.0 returns 420.0.
            for (MicroStationJoint microStationJoint : getMicroModel().getTopLevelItems(MicroStationJoint.class)) {
                if (!microStationJoint.isOffCenter() && microStationJoint.getMacroStation().equals(referenceJoint.getMacroStation())) {
                    Vertex candidateVertex = this;
                    double candidateOffset = 0.0d;
                    // The walk continues only while the candidate's dispatcher station is the same
                    // object as the reference's macro station.
                    while (candidateVertex.getDispatcherStation() == referenceJoint.getMacroStation()) {
                        Double vertexOffset = calculateVertexOffset(candidateVertex, microStationJoint);
                        if (vertexOffset != null) {
                            return vertexOffset + candidateOffset;
                        }
                        if (candidateVertex.isBufferStop()) {
                            break;
                        }
                        // Runs at least one step, always leaving from the candidate's other side
                        // by its first edge. It skips plain vertices until it reaches a switch, a
                        // buffer stop or the edge of the area.
                        do {
                            Edge outgoingEdge = candidateVertex.getOtherVertex().getFirstEdge();
                            candidateOffset += outgoingEdge.getLength();
                            candidateVertex = outgoingEdge.getOtherNode(candidateVertex);
                        } while (!candidateVertex.isSwitch()
                                && !candidateVertex.isBufferStop()
                                && candidateVertex.getDispatcherStation() == referenceJoint.getMacroStation());
                    }
                }
            }
            return null;
        }
    }

    /**
     * The sign tells the direction. A positive value is measured along a path from origin, and a
     * negative one along a path from origin's other side. For example, a destination reached 250.0
     * from the other side gives -250.0. Paths restricted to the dispatcher area are tried before
     * unrestricted ones.
     */
    private static Double calculateVertexOffset(Vertex origin, MicroStationJoint destination) {
        if (origin.getJoint() == destination) {
            return 0.0d;
        }
        final Path<Vertex, Edge> pathToStationVertexInsideDispatcherArea = origin.findPathInsideDispatcherArea(destination);
        if (pathToStationVertexInsideDispatcherArea != null) {
            return pathLength(pathToStationVertexInsideDispatcherArea);
        } else {
            // Try the reverse path
            final Path<Vertex, Edge> pathFromStationVertexInsideDispatcherArea = origin.getOtherVertex().findPathInsideDispatcherArea(destination);
            if (pathFromStationVertexInsideDispatcherArea != null) {
                return -pathLength(pathFromStationVertexInsideDispatcherArea);
            } else {
                final Path<Vertex, Edge> pathToStationVertex = origin.findPath(destination);
                if (pathToStationVertex != null) {
                    return pathLength(pathToStationVertex);
                } else {
                    // Try the reverse path
                    final Path<Vertex, Edge> pathFromStationVertex = origin.getOtherVertex().findPath(destination);
                    if (pathFromStationVertex != null) {
                        return -pathLength(pathFromStationVertex);
                    } else {
                        return null;
                    }
                }
            }
        }
    }

    /**
     * Shared by the offset code: it sums edge lengths, and a path with no edges gives 0.0.
     */
    private static double pathLength(Path<Vertex, Edge> path) {
        double vertexOffset = 0.0d;
        for (Edge edge : path.relationships()) {
            vertexOffset += edge.getLength();
        }
        return vertexOffset;
    }
}
