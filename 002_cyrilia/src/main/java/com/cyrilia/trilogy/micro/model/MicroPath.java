/*
 * Represents an ordered chain of MicroRoutes as a named, prioritized model entity. It presents the
 * chain as one path by concatenating each route's nodes, edges and directed relationships in
 * order, or in reversed route order using each route's reverse views. Start and end signals,
 * vertices and stations come from the first and last routes, so those accessors throw on an empty
 * route list. Setters fire changes through UndoRedoPropertyChangeSupport and pass themselves as
 * the callback for undo and redo. Train and trainset filters are stored as text and parsed lazily
 * into cached predicates, and readResolve rebuilds the transient state after deserialization.
 */
package com.cyrilia.trilogy.micro.model;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.common.traversal.DirectedRelationship;
import com.cyrilia.trilogy.common.traversal.Identifiable;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.RelationshipType;
import com.cyrilia.trilogy.macro.model.MacroEdge;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPredicateVisitor;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.capabilities.Capability;
import com.cyrilia.trilogy.regulations.capabilities.RequiredCapabilities;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.rollingstock.model.antlr.TrainsetPredicateVisitor;
import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.netbeans.api.annotations.common.NonNull;

public class MicroPath implements Route, ModelEntity, MicroModelEntity, PropertyChangeListener {

    protected long id;
    protected String name;
    public static final String PROP_NAME = "name";
    /**
     * Route order defines the path order. getMicroRoutes returns this same list, not a copy.
     */
    private final List<MicroRoute> routes = new ArrayList<>();
    /**
     * Transient, and readResolve does not restore it, so it stays null after deserialization until
     * setMicroModel assigns it.
     */
    private transient MicroModel microModel;
    public static final String PROP_PRIORITY = "priority";
    protected int priority;
    public static final String PROP_ALLOWED_TRAINS_EXPRESSION = "allowedTrainsExpression";
    protected String allowedTrainsExpression;
    /**
     * Null means "not parsed yet". Being transient, it is rebuilt on the first
     * getAllowedTrainsPredicate call after deserialization.
     */
    protected transient Predicate<MacroTrain> allowedTrainsPredicate;
    /**
     * Only readResolve reads it: the set is folded into allowedTrainsExpression and the field is
     * then set to null.
     */
    protected Set<String> allowedTrainNumbers = new TreeSet<>(); // declared for deserialization
    public static final String PROP_ALLOWED_TRAINSETS_EXPRESSION = "allowedTrainsetsExpression";
    protected String allowedTrainsetsExpression;
    protected transient Predicate<Trainset> allowedTrainsetsPredicate;
    public static final String PROP_FIRST_LINE_TRACK = "firstLineTrack";
    protected MacroEdgeTrack firstLineTrack;
    public static final String PROP_LAST_LINE_TRACK = "lastLineTrack";
    protected MacroEdgeTrack lastLineTrack;

    /**
     * Transient, so after deserialization it must be recreated by readResolve before any setter
     * fires an event.
     */
    protected transient UndoRedoPropertyChangeSupport propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);

    /**
     * Takes a fresh id from the model and copies the given routes into this path's own list. A
     * null routes list throws from addAll.
     */
    public MicroPath(@NonNull MicroModel microModel, @NonNull String name, List<MicroRoute> routes, int priority) {
        this.name = name;
        id = microModel.assignId();
        this.microModel = microModel;
        this.routes.addAll(routes);
        this.priority = priority;
    }

    /**
     * Converts the legacy train number set into an expression. For example, a set {"IC 1", "IC 2"}
     * becomes "IC 1, IC 2", sorted because it was a TreeSet. An empty set leaves the existing
     * expression untouched but is still nulled.
     */
    public Object readResolve() {
        // re-construct UndoRedoPropertyChangeSupport
        propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
        if (allowedTrainNumbers != null) {
            // old "allowedTrainNumbers" set is de-serialized as expression
            if (!allowedTrainNumbers.isEmpty()) {
                allowedTrainsExpression = String.join(", ", allowedTrainNumbers);
            }
            allowedTrainNumbers.clear();
            allowedTrainNumbers = null;
        }
        return this;
    }

    /**
     * Returns false at the first route whose container is null, before the expression is checked.
     * A bad train expression is reported and cleared directly (no change event), and the method
     * still returns true. Because a failed parse leaves the cached predicate null, the next lookup
     * sees a null expression and yields an accept-all predicate.
     */
    public boolean validateAndFix(BiConsumer<MicroModelEntity, String> errorSink) {
        for (MicroRoute route : routes) {
            if (route.getMicroRouteContainer() == null) {
                errorSink.accept(this, String.format("Path references an unknown route: %s", route));
                return false;
            }
        }

        try {
            getAllowedTrainsPredicate();
        } catch (Exception ex) {
            errorSink.accept(this, String.format("Invalid allowed trains expression: %s", allowedTrainsExpression));
            allowedTrainsExpression = null;
        }

        return true;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getRoutesDescription() {
        // Joins the route names in order; for example, routes A, B and C give "A -> B -> C".
        return routes.stream().map(MicroRouteProperties::getName).collect(Collectors.joining(" -> "));
    }

    public MacroStation getFirstStation() {
        return getStartingSignal().getMacroStation();
    }

    public MacroStation getLastStation() {
        return getEndingSignal().getMacroStation();
    }

    public MacroStationTrack getLastStationTrack() {
        // Returns null when the ending signal has no macro station track.
        return getEndingSignal().findMacroStationTrack().orElse(null);
    }

    /**
     * A null last station track acts as a wildcard, so any argument, including null, matches.
     */
    public boolean matchesLastStationTrack(MacroStationTrack maybeLastStationTrack) {
        MacroStationTrack lastStationTrack = getLastStationTrack();
        return lastStationTrack == null || lastStationTrack.equals(maybeLastStationTrack);
    }

    public MacroEdgeTrack getFirstLineTrack() {
        return firstLineTrack;
    }

    public boolean matchesFirstLineTrack(MacroEdgeTrack maybeFirstLineTrack) {
        // An unset first line track acts as a wildcard and matches any argument, including null.
        return (firstLineTrack == null) || firstLineTrack.equals(maybeFirstLineTrack);
    }

    public MacroEdgeTrack getLastLineTrack() {
        return lastLineTrack;
    }

    public boolean matchesLastLineTrack(MacroEdgeTrack maybeLastLineTrack) {
        return (lastLineTrack == null) || lastLineTrack.equals(maybeLastLineTrack);
    }

    public void setFirstLineTrack(MacroEdgeTrack firstLineTrack) {
        MacroEdgeTrack oldFirstLineTrack = this.firstLineTrack;
        this.firstLineTrack = firstLineTrack;
        // The setter reference is handed to the undo support so that undo and redo can reapply a
        // value through this same method.
        this.propertyChangeSupport.firePropertyChange(PROP_FIRST_LINE_TRACK, oldFirstLineTrack, firstLineTrack, this::setFirstLineTrack);
    }

    public void setLastLineTrack(MacroEdgeTrack lastLineTrack) {
        MacroEdgeTrack oldLastLineTrack = this.lastLineTrack;
        this.lastLineTrack = lastLineTrack;
        this.propertyChangeSupport.firePropertyChange(PROP_LAST_LINE_TRACK, oldLastLineTrack, lastLineTrack, this::setLastLineTrack);
    }

    /**
     * Filled lazily by the getters below. No method in this class resets them, so once computed
     * they are kept for the life of the object.
     */
    private transient Set<MacroEdgeTrack> cachedAvailableFirstLineTracks = null;
    private transient Set<MacroEdgeTrack> cachedAvailableLastLineTracks = null;

    public Set<MacroEdgeTrack> getAvailableFirstLineTracks() {
        if (cachedAvailableFirstLineTracks == null) {
            cachedAvailableFirstLineTracks = calculateAvailableFirstLineTracks();
        }
        return cachedAvailableFirstLineTracks;
    }

    public Set<MacroEdgeTrack> getAvailableLastLineTracks() {
        if (cachedAvailableLastLineTracks == null) {
            cachedAvailableLastLineTracks = calculateAvailableLastLineTracks();
        }
        return cachedAvailableLastLineTracks;
    }

    /**
     * Stations are compared by identity. For a path that starts and ends at the same station,
     * every track of every edge at that station is offered. Otherwise, the tracks of the first
     * edge of each macro path from the first to the last station are offered. The TreeSet keyed by
     * code merges tracks with equal codes: two paths sharing a first edge with tracks "1" and "2"
     * give {1, 2} once, sorted by code.
     */
    public Set<MacroEdgeTrack> calculateAvailableFirstLineTracks() {
        MacroStation firstStation = getFirstStation();
        MacroStation lastStation = getLastStation();

        Set<MacroEdgeTrack> availableEdgeTracks = new TreeSet<>(Comparator.comparing(MacroEdgeTrack::getCode));
        if (firstStation == lastStation) {
            // line around the station
            for (MacroEdge edge : firstStation.getEdges()) {
                for (MacroEdgeTrack edgeTrack : edge.getEdgeTracks()) {
                    availableEdgeTracks.add(edgeTrack);
                }
            }
        } else {
            for (Path<MacroStation, MacroEdge> path : firstStation.findPathsTo(lastStation)) {
                for (MacroEdgeTrack edgeTrack : path.firstRelationship().getEdgeTracks()) {
                    availableEdgeTracks.add(edgeTrack);
                }
            }
        }
        return availableEdgeTracks;
    }

    /**
     * This mirrors the first-track calculation, but searches paths from the last station back to
     * the first. The first relationship of each path is therefore the edge at the last station.
     */
    public Set<MacroEdgeTrack> calculateAvailableLastLineTracks() {
        MacroStation firstStation = getFirstStation();
        MacroStation lastStation = getLastStation();

        Set<MacroEdgeTrack> availableEdgeTracks = new TreeSet<>(Comparator.comparing(MacroEdgeTrack::getCode));
        if (firstStation == lastStation) {
            // line around the station
            for (MacroEdge edge : firstStation.getEdges()) {
                for (MacroEdgeTrack edgeTrack : edge.getEdgeTracks()) {
                    availableEdgeTracks.add(edgeTrack);
                }
            }
        } else {
            for (Path<MacroStation, MacroEdge> path : lastStation.findPathsTo(firstStation)) {
                for (MacroEdgeTrack edgeTrack : path.firstRelationship().getEdgeTracks()) {
                    availableEdgeTracks.add(edgeTrack);
                }
            }
        }
        return availableEdgeTracks;
    }

    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        this.propertyChangeSupport.firePropertyChange(PROP_NAME, oldName, name, this::setName);
    }

    /**
     * @return the allowedTrainsPredicate
     */
    @Override
    public Predicate<MacroTrain> getAllowedTrainsPredicate() {
        // A parse exception propagates and leaves the field null, so the next call tries to parse
        // again.
        if (this.allowedTrainsPredicate == null) {
            this.allowedTrainsPredicate = calculateAllowedTrainPredicate();
        }

        return this.allowedTrainsPredicate;
    }

    /**
     * A null or empty expression yields a predicate that admits every train.
     */
    private Predicate<MacroTrain> calculateAllowedTrainPredicate() {
        if (Strings.isNullOrEmpty(allowedTrainsExpression)) {
            return Predicates.alwaysTrue();
        } else {
            return MacroTrainPredicateVisitor.parseTrainPredicate(allowedTrainsExpression);
        }
    }

    /**
     * @return the allowedTrainsExpression
     */
    public String getAllowedTrainsExpression() {
        return allowedTrainsExpression;
    }

    /**
     * @param allowedTrainsExpression the allowedTrainsExpression to set
     */
    public void setAllowedTrainsExpression(String allowedTrainsExpression) {
        String oldAllowedTrainsExpression = this.allowedTrainsExpression;
        this.allowedTrainsExpression = allowedTrainsExpression;

        // Parsing runs after the new text is stored and before the event; if parsing throws, no
        // change event is fired.
        this.allowedTrainsPredicate = calculateAllowedTrainPredicate();

        this.propertyChangeSupport.firePropertyChange(PROP_ALLOWED_TRAINS_EXPRESSION, oldAllowedTrainsExpression, allowedTrainsExpression, this::setAllowedTrainsExpression);
    }

    /**
     * @return the allowedTrainsetsPredicate
     */
    @Override
    public Predicate<Trainset> getAllowedTrainsetsPredicate() {
        if (this.allowedTrainsetsPredicate == null) {
            this.allowedTrainsetsPredicate = calculateAllowedTrainsetPredicate();
        }

        return this.allowedTrainsetsPredicate;
    }

    private Predicate<Trainset> calculateAllowedTrainsetPredicate() {
        if (Strings.isNullOrEmpty(allowedTrainsetsExpression)) {
            return Predicates.alwaysTrue();
        } else {
            return TrainsetPredicateVisitor.parseTrainsetPredicate(allowedTrainsetsExpression);
        }
    }

    /**
     * @return the allowedTrainsetsExpression
     */
    public String getAllowedTrainsetsExpression() {
        return allowedTrainsetsExpression;
    }

    /**
     * @param allowedTrainsetsExpression the allowedTrainsetsExpression to set
     */
    public void setAllowedTrainsetsExpression(String allowedTrainsetsExpression) {
        String oldAllowedTrainsetsExpression = this.allowedTrainsetsExpression;
        this.allowedTrainsetsExpression = allowedTrainsetsExpression;

        // The trainset predicate is reparsed eagerly, in the same order as for the train
        // expression: store text, parse, then fire.
        this.allowedTrainsetsPredicate = calculateAllowedTrainsetPredicate();

        this.propertyChangeSupport.firePropertyChange(PROP_ALLOWED_TRAINSETS_EXPRESSION, oldAllowedTrainsetsExpression, allowedTrainsetsExpression, this::setAllowedTrainsetsExpression);
    }

    @Override
    public MicroModel getMicroModel() {
        return microModel;
    }

    public MicroRoute getFirstRoute() {
        // Throws IndexOutOfBoundsException on an empty route list; every start-side accessor
        // depends on this call.
        return routes.get(0);
    }

    public MicroRoute getLastRoute() {
        // Also throws on an empty list; every end-side accessor depends on this call.
        return routes.get(routes.size() - 1);
    }

    public List<MicroRoute> getMicroRoutes() {
        return routes;
    }

    public int getMicroRoutesCount() {
        return routes.size();
    }

    public Iterable<MicroRoute> getReverseMicroRoutes() {
        // Guava's reversed view, so it reflects later changes to the routes list rather than a
        // snapshot.
        return Lists.reverse(routes);
    }

    @Override
    public StopSignal getStartNode() {
        return getFirstRoute().getStartNode();
    }

    @Override
    public StopSignal getEndNode() {
        return getLastRoute().getEndNode();
    }

    public StopSignal getStartingSignal() {
        return getFirstRoute().getStartNode();
    }

    public StopSignal getEndingSignal() {
        return getLastRoute().getEndNode();
    }

    public Vertex getEndingVertex() {
        return getLastRoute().getEndingVertex();
    }

    @Override
    public int getPriority() {
        return priority;
    }

    public String getSwitchPositionKey() {
        // Concatenates each route's key in route order, with no separator.
        return routes.stream().map(MicroRoute::getSwitchPositionKey).collect(Collectors.joining());
    }

    public double getSpeedKey() {
        // The slowest route's key determines the value. getAsDouble throws NoSuchElementException
        // when there are no routes.
        return routes.stream().mapToDouble(MicroRoute::getSpeedKey).min().getAsDouble();
    }

    public double getLength() {
        // The sum of the route lengths, which is 0 for an empty path.
        return routes.stream().mapToDouble(MicroRoute::getLength).sum();
    }

    public double getAverageGradient() {
        // An unweighted mean of the routes' gradients. Routes with gradients 10 and 0 give 5
        // whatever their lengths. It throws when there are no routes.
        return routes.stream().mapToDouble(MicroRoute::getAverageGradient).average().getAsDouble();
    }

    public void setPriority(int priority) {
        int oldPriority = this.priority;
        this.priority = priority;
        this.propertyChangeSupport.firePropertyChange(PROP_PRIORITY, oldPriority, priority, this::setPriority);
    }

    @Override
    public RelationshipType getType() {
        return TYPE;
    }

    /**
     * Shared by all instances and returned by getType.
     */
    public static final RelationshipType TYPE = RelationshipType.forClass(MicroPath.class);

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    @Override
    public Vertex getStartingVertex() {
        return getFirstRoute().getStartingVertex();
    }

    @Override
    public Vertex startNode() {
        return getFirstRoute().startNode();
    }

    @Override
    public Vertex endNode() {
        return getLastRoute().endNode();
    }

    @Override
    public Edge lastRelationship() {
        return getLastRoute().lastRelationship();
    }

    @Override
    public Iterable<Edge> relationships() {
        // A lazy view that yields each route's edges in turn, in route order.
        return Iterables.concat(Iterables.transform(routes, MicroRoute::relationships));
    }

    @Override
    public Iterable<Edge> reverseRelationships() {
        // Reverses both the route order and each route's own order. For example, routes A(a1, a2)
        // and B(b1) yield b1, a2, a1.
        return Iterables.concat(Iterables.transform(Lists.reverse(routes), MicroRoute::reverseRelationships));
    }

    @Override
    public Iterable<Vertex> nodes() {
        return Iterables.concat(Iterables.transform(routes, MicroRoute::nodes));
    }

    @Override
    public Iterable<Vertex> reverseNodes() {
        return Iterables.concat(Iterables.transform(Lists.reverse(routes), MicroRoute::reverseNodes));
    }

    @Override
    public int length() {
        // The sum of each route's own length() value, as an int.
        return routes.stream().mapToInt(MicroRoute::length).sum();
    }

    @Override
    public Iterable<DirectedRelationship<Vertex, Edge>> directedRelationships() {
        return Iterables.concat(Iterables.transform(routes, Path::directedRelationships));
    }

    @Override
    public Iterator<Identifiable> iterator() {
        // Always throws, so callers cannot iterate this path as Identifiables.
        throw new UnsupportedOperationException("Not supported");
    }

    void setMicroModel(MicroModel microModel) {
        this.microModel = microModel;
    }

    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer) {
        applyToRelatedObjects((object, hint) -> consumer.accept(object));
    }

    /**
     * Visits the starting signal, then, for each route, its edges followed by its ending signal.
     * The hint is always null.
     */
    @Override
    public void applyToRelatedObjects(BiConsumer<Object, Object> consumer) {
        consumer.accept(getStartingSignal(), null);
        for (MicroRoute route : routes) {
            for (Edge reservedEdge : route.getRouteEdges()) {
                consumer.accept(reservedEdge, null);
            }
            consumer.accept(route.getEndingSignal(), null);
        }
    }

    public boolean hasSameRoutes(Iterable<MicroRoute> routes) {
        // True only for the same routes in the same order and of equal count.
        return Iterables.elementsEqual(this.routes, routes);
    }

    public boolean hasRoute(MicroRoute route) {
        return this.routes.contains(route);
    }

    @Override
    public RequiredCapabilities getRequiredTrainsetCapabilities() {
        // The union of all routes' required capabilities; the HashSet merges duplicates.
        Set<Capability> capabilities = new HashSet<>();
        for (MicroRoute route : routes) {
            capabilities.addAll(route.getRequiredTrainsetCapabilities().getCapabilities());
        }
        return RequiredCapabilities.of(capabilities);
    }

    @Override
    public boolean isAnyPowerSupplyAvailable(Collection<PowerSupply> supportedPowerSupplies) {
        // True only if every route accepts at least one of the given supplies. An empty path
        // returns true.
        for (MicroRoute route : routes) {
            if (!route.isAnyPowerSupplyAvailable(supportedPowerSupplies)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The value 0.0 doubles as "not computed". A true minimum of 0.0 is therefore recalculated on
     * every call.
     */
    private transient double cachedEffectiveMaximumAllowedTrainsetLength = 0.0d;

    @Override
    public double getEffectiveMaximumAllowedTrainsetLength() {
        // The minimum over all routes. For example, limits of 400 and 250 give 250, while an empty
        // path caches positive infinity.
        if (cachedEffectiveMaximumAllowedTrainsetLength == 0.0d) {
            double value = Double.POSITIVE_INFINITY;
            for (MicroRoute route : routes) {
                value = Math.min(value, route.getEffectiveMaximumAllowedTrainsetLength());
            }
            cachedEffectiveMaximumAllowedTrainsetLength = value;
        }
        return cachedEffectiveMaximumAllowedTrainsetLength;
    }

}
