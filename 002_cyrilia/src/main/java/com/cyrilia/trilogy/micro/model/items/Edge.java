/*
 * Models one piece of track between two vertices of the micro model and keeps its physical and
 * operational attributes: per-direction speeds, length, radius, gradient, tunnel resistance, cab
 * signalling, power supplies and speed reduction tables. Every setter saves the old value, stores
 * the new one and fires a property change. Most setters also pass their own method reference with
 * that change. The Speeds and AvailablePowerSupplies holders have this edge registered as their
 * listener, and propertyChange re-announces their changes under the edge's own property names.
 * Each vertex is paired with a partner through getOtherVertex, and adjacency, direction and
 * station searches cross from one edge to the next through that pairing. The link to the macro
 * layer is a MacroEdgeTrack, chosen from the stations found on either side of the edge.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Relationship;
import com.cyrilia.trilogy.common.traversal.RelationshipType;
import com.cyrilia.trilogy.macro.model.MacroEdge;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.macro.model.MacroLineTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.MicroEdge;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroModelEntity;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.SafetyElement;
import com.cyrilia.trilogy.micro.model.speedreduction.SpeedReductionTable;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.undo.UndoRedoSupport;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.BiConsumer;

import org.openide.util.Lookup;

public class Edge extends MicroEdge<Vertex> implements Relationship<Vertex, Edge> {

    public static final String PROP_STRAIGHT_FROM = "straightFrom";
    public static final String PROP_STRAIGHT_TO = "straightTo";

    /**
     * True when this edge is the first edge at its from (or to) vertex. Both flags are captured in
     * notifyAdded and refreshed when a vertex reports an "edges" change. addEdgeFrom and addEdgeTo
     * pass them back to the vertex, so a re-added edge carries the same flag it had before.
     */
    private boolean straightFrom, straightTo;

    /**
     * Constructs an edge without speed.
     *
     * @param microModel The microModel to which the edge is added.
     * @param name A name for the edge.
     * @param from An end point of the edge.
     * @param to The other end point of the edge.
     */
    public Edge(MicroModel microModel, String name, Vertex from, Vertex to) {
        // Delegates with both defaults null, so the edge starts with empty speed tables and no
        // power supply.
        this(microModel, name, from, to, null, null);
    }

    /**
     * Convenience constructor.
     *
     * @param microModel The microModel to which the edge is added.
     * @param name A name for the edge.
     * @param from An end point of the edge.
     * @param to The other end point of the edge.
     * @param root The default speed type, or null.
     */
    public Edge(MicroModel microModel, String name, Vertex from, Vertex to, SpeedType root) {
        this(microModel, name, from, to, root, null);
    }

    /**
     * Convenience constructor.
     *
     * @param microModel The microModel to which the edge is added.
     * @param name A name for the edge.
     * @param from An end point of the edge.
     * @param to The other end point of the edge.
     * @param defaultPowerSupply The default power supply, or null.
     */
    public Edge(MicroModel microModel, String name, Vertex from, Vertex to, PowerSupply defaultPowerSupply) {
        this(microModel, name, from, to, null, defaultPowerSupply);
    }

    /**
     * Convenience constructor.
     *
     * @param microModel The microModel to which the edge is added.
     * @param from An end point of the edge.
     * @param to The other end point of the edge.
     */
    public Edge(MicroModel microModel, Vertex from, Vertex to) {
        this(microModel, from, to, null, null);
    }

    /**
     * Convenience constructor.
     *
     * @param microModel The microModel to which the edge is added.
     * @param from An end point of the edge.
     * @param to The other end point of the edge.
     * @param root The default speed type, or null.
     */
    public Edge(MicroModel microModel, Vertex from, Vertex to, SpeedType root) {
        this(microModel, from, to, root, null);
    }

    /**
     * Convenience constructor.
     *
     * @param microModel The microModel to which the edge is added.
     * @param from An end point of the edge.
     * @param to The other end point of the edge.
     * @param defaultPowerSupply The default power supply, or null.
     */
    public Edge(MicroModel microModel, Vertex from, Vertex to, PowerSupply defaultPowerSupply) {
        this(microModel, from, to, null, defaultPowerSupply);
    }

    /**
     * Convenience constructor.
     *
     * @param microModel The microModel to which the edge is added.
     * @param from An end point of the edge.
     * @param to The other end point of the edge.
     * @param defaultSpeedType The default speed type, or null.
     * @param defaultPowerSupply The default power supply, or null.
     */
    public Edge(MicroModel microModel, Vertex from, Vertex to, SpeedType defaultSpeedType, PowerSupply defaultPowerSupply) {
        this(microModel, "", from, to, defaultSpeedType, defaultPowerSupply);
    }

    /**
     * Constructs an edge with the specified name and from and to nodes. 
     * If a default speed type is given, its default speed is set in both directions.
     *
     * @param microModel The microModel to which the edge is added.
     * @param name A name for the edge.
     * @param from An end point of the edge.
     * @param to The other end point of the edge.
     * @param defaultSpeedType The default speed type, or null.
     * @param defaultPowerSupply The default power supply, or null.
     */
    public Edge(MicroModel microModel, String name, Vertex from, Vertex to, SpeedType defaultSpeedType, PowerSupply defaultPowerSupply) {
        // The field initializers further down, such as the new Speeds and AvailablePowerSupplies
        // objects, run only after super returns. Anything reached from the super constructor
        // therefore still sees those fields as null.
        super(microModel, name, from, to);
        if (defaultSpeedType != null) {
            // Both directions get the same speed from the type. For example, a type whose default
            // speed is 80 maps to 80 forward and to 80 backward.
            speedsForward.put(defaultSpeedType, defaultSpeedType.getDefaultSpeed());
            speedsBackward.put(defaultSpeedType, defaultSpeedType.getDefaultSpeed());
        }
        if (defaultPowerSupply != null) availablePowerSupplies.addAvailablePowerSupply(defaultPowerSupply);
        // The listeners are attached only after the initial puts, so filling the defaults does not
        // reach this edge's propertyChange.
        speedsForward.addPropertyChangeListener(this);
        speedsBackward.addPropertyChangeListener(this);
        availablePowerSupplies.addPropertyChangeListener(this);
    }
    
    /**
     * Copies speeds, gradient, radius, tunnel resistance, cab signalling, power supplies and speed
     * reduction tables. The name, vertices, length, macro edge track and straight flags are not
     * copied. New Speeds and AvailablePowerSupplies objects are built from the source's objects,
     * so this edge registers its listener on its own instances. Each setter fires its own change
     * event, one after another.
     */
    public void copyFrom(final Edge copyFrom) {
        setSpeedsForward(new Speeds(copyFrom.getSpeedsForward()));
        setSpeedsBackward(new Speeds(copyFrom.getSpeedsBackward()));
        setGradient(copyFrom.getGradient());
        setRadius(copyFrom.getRadius());
        setTunnelResistance(copyFrom.getTunnelResistance());
        setContinuousCabSignalling(copyFrom.isContinuousCabSignalling());
        setAvailablePowerSupplies(new AvailablePowerSupplies(copyFrom.getAvailablePowerSupplies()));
        setSpeedReductionTables(copyFrom.getSpeedReductionTables());
    }
    
    public Speeds getSpeeds(Direction dir) {
        switch (dir) {
            case FORWARD:
                return speedsForward;
            case BACKWARD:
                return speedsBackward;
            default:
                // Only reached by a Direction constant other than the two above. A null direction
                // already fails at the switch with a NullPointerException.
                throw new IllegalArgumentException();
        }
    }
    
    public double getSpeed(Direction direction, SpeedType speedType) {
        // The effective speed for the type is worked out by the Speeds table of the chosen
        // direction, not by the edge.
        return getSpeeds(direction).getEffectiveSpeed(speedType);
    }
    
    /**
     * Km points live on the vertices, not on the edge. The setters below change the vertex, and
     * every other edge at that vertex sees the same value. propertyChange re-announces a vertex km
     * point change under PROP_FROMKMPOINT or PROP_TOKMPOINT.
     */
    public Double getFromKmPoint() {
        return getFrom().getKmPoint();
    }

    public void setFromKmPoint(Double kmPoint) {
        getFrom().setKmPoint(kmPoint);
    }

    public Double getToKmPoint() {
        return getTo().getKmPoint();
    }

    public void setToKmPoint(Double kmPoint) {
        getTo().setKmPoint(kmPoint);
    }
    
    /**
     * Two adjacent edges run the same way when the other edge ends at the partner of this edge's
     * start, or starts at the partner of this edge's end. Example: this edge is A to B, and B is
     * paired with B2. Another edge B2 to C is reported as the same direction. An edge C to B2 is
     * reported as the opposite direction, unless it also ends at A's partner.
     */
    public boolean hasSameDirection(Edge otherEdge) {
        // Callers must check isAdjacent first; an edge that touches neither partner vertex is
        // rejected here instead of getting an answer.
        if (!isAdjacent(otherEdge)) throw new IllegalArgumentException("Not adjacent edges");
        return otherEdge.isTo(getFrom().getOtherVertex()) ||
               otherEdge.isFrom(getTo().getOtherVertex());
    }
    
    /**
     * Adjacency is tested through the vertex pairing: the other edge must have an end at the
     * partner of this edge's from or to vertex, not at the same vertex object.
     */
    public boolean isAdjacent(Edge otherEdge) {
        return otherEdge.isEnd(getFrom().getOtherVertex()) ||
               otherEdge.isEnd(getTo().getOtherVertex());
    }

    /**
     * Accepts either an end vertex of this edge or a vertex paired with one, and returns the far
     * side. When given this edge's own end, it returns the partner of the opposite end, where the
     * next edge would attach. When given a partner, it returns the opposite end itself. The last
     * two tests compare the pairing starting from the given node, for a node that points at one of
     * this edge's ends although that end does not point back at it.
     */
    public Vertex getOtherNode(Vertex node) {
        if (this.getFrom() == node) return this.getTo().getOtherVertex();
        if (this.getFrom().getOtherVertex() == node) return this.getTo();
        if (this.getTo() == node) return this.getFrom().getOtherVertex();
        if (this.getTo().getOtherVertex() == node) return this.getFrom();
        if (node.getOtherVertex() == this.getFrom()) return this.getTo();
        if (node.getOtherVertex() == this.getTo()) return this.getFrom();
        // Any vertex unrelated to either end, directly or through pairing, fails here.
        throw new IllegalArgumentException("Invalid edge: " + this + " requested from vertex " + node);
    }

    public Vertex getStartNode() {
        return getFrom();
    }

    public Vertex getEndNode() {
        return getTo();
    }
    
    /**
     * Both ends must agree; an edge that is first at only one of its vertices gives false.
     */
    public boolean isFirstEdge() {
        return getFrom().isFirstEdge(this) && getTo().isFirstEdge(this);
    }

    @Override
    public RelationshipType getType() {
        return TYPE;
    }

    public boolean isType(RelationshipType type) {
        // Types are matched by name rather than by identity, so two RelationshipType instances
        // with the same name count as the same type.
        return type.name().equals(getType().name());
    }

    public static final RelationshipType TYPE = RelationshipType.forClass(Edge.class);

    public static final String PROP_RADIUS = "radius";
    public static final String PROP_LENGTH = "length";
    public static final String PROP_SPEED = "speed";
    public static final String PROP_SPEEDSFORWARD = "speedsForward";
    public static final String PROP_SPEEDSBACKWARD = "speedsBackward";
    public static final String PROP_GRADIENT = "gradient";
    public static final String PROP_TUNNELRESISTANCE = "tunnelResistance";
    public static final String PROP_AVAILABLE_POWER_SYSTEMS = "availablePowerSupplies";
    public static final String PROP_TOKMPOINT = "toKmPoint";
    public static final String PROP_FROMKMPOINT = "fromKmPoint";
    public static final String PROP_MACRO_EDGE_TRACK = "macroEdgeTrack";
    public static final String PROP_MACRO_LINE_TRACK = "macroLineTrack";
    public static final String PROP_CONTINUOUS_CAB_SIGNALLING = "continuousCabSignalling";
    public static final String PROP_SPEED_REDUCTION_TABLES = "speedReductionTables";
    
    /**
     * The Speeds, AvailablePowerSupplies and speed reduction holders are replaced, not mutated, by
     * their setters, and those setters move this edge's listener. Code that keeps a reference from
     * a getter may end up holding an object the edge no longer uses.
     */
    private Speeds speedsForward = new Speeds();
    private Speeds speedsBackward = new Speeds();
    private double radius;
    private double length;
    private double gradient; // ascent in delta meters per meter
    private double tunnelResistance;
    private boolean continuousCabSignalling;
    private AvailablePowerSupplies availablePowerSupplies = new AvailablePowerSupplies();
    private MacroEdgeTrack macroEdgeTrack;
    /**
     * Created here with natural ordering. The replacement that readResolve creates for a null
     * field orders by priority instead, and setSpeedReductionTables keeps whatever ordering the
     * incoming set has.
     */
    private SortedSet<SpeedReductionTable> speedReductionTables = new TreeSet<>();
    
    public double getRadius() {
        return radius;
    }

    /**
     * The event carries the old and new value plus this setter, the same pattern as the other
     * scalar setters below. No equality check is made here, so writing the same value still calls
     * firePropertyChange.
     */
    public void setRadius(double radius) {
            double oldRadius = this.radius;
            this.radius = radius;
            propertyChangeSupport.firePropertyChange(PROP_RADIUS, oldRadius, radius, this::setRadius);
    }

    public double getLength() {
        return length;
    }
    
    public void setLength(double length) {
            double oldLength = this.length;
            this.length = length;
            propertyChangeSupport.firePropertyChange(PROP_LENGTH, oldLength, length, this::setLength);
    }

    public Speeds getSpeedsForward() {
        return speedsForward;
    }

    /**
     * A null argument fails the check before anything changes. The listener moves from the old
     * object to the new one, so later edits to the discarded Speeds no longer reach this edge.
     */
    public void setSpeedsForward(Speeds speedsForward) {
        Preconditions.checkArgument(speedsForward != null);
        this.speedsForward.removePropertyChangeListener(this);
        Speeds oldSpeedsForward = this.speedsForward;
        this.speedsForward = speedsForward;
        this.speedsForward.addPropertyChangeListener(this);
        propertyChangeSupport.firePropertyChange(PROP_SPEEDSFORWARD, oldSpeedsForward, speedsForward, this::setSpeedsForward);
    }

    public Speeds getSpeedsBackward() {
        return speedsBackward;
    }

    public void setSpeedsBackward(Speeds speedsBackward) {
        Preconditions.checkArgument(speedsBackward != null);
        this.speedsBackward.removePropertyChangeListener(this);
        Speeds oldSpeedsBackward = this.speedsBackward;
        this.speedsBackward = speedsBackward;
        this.speedsBackward.addPropertyChangeListener(this);
        propertyChangeSupport.firePropertyChange(PROP_SPEEDSBACKWARD, oldSpeedsBackward, speedsBackward, this::setSpeedsBackward);
    }
    
    /**
     * Takes the highest value over both directions. For example, a forward maximum of 100 and a
     * backward maximum of 120 give 120. getMinimumSpeed mirrors this with the lowest value of the
     * two.
     */
    public double getMaximumSpeed() {
        return Math.max(speedsForward.getMaximumSpeed(), speedsBackward.getMaximumSpeed());
    }
    
    public double getMinimumSpeed() {
        return Math.min(speedsForward.getMinimumSpeed(), speedsBackward.getMinimumSpeed());
    }
    
    public AvailablePowerSupplies getAvailablePowerSupplies() {
        return availablePowerSupplies;
    }
    
    /**
     * Same listener hand-over as setSpeedsForward. Events from the new holder are not matched by
     * name in propertyChange, so they are passed on to super.propertyChange.
     */
    public void setAvailablePowerSupplies(AvailablePowerSupplies availablePowerSupplies) {
        Preconditions.checkArgument(availablePowerSupplies != null);
        this.availablePowerSupplies.removePropertyChangeListener(this);
        AvailablePowerSupplies oldAvailablePowerSupplies = this.availablePowerSupplies;
        this.availablePowerSupplies = availablePowerSupplies;
        this.availablePowerSupplies.addPropertyChangeListener(this);
        propertyChangeSupport.firePropertyChange(PROP_AVAILABLE_POWER_SYSTEMS, oldAvailablePowerSupplies, availablePowerSupplies, this::setAvailablePowerSupplies);
    }

    public double getGradient() {
        return gradient;
    }

    public double getGradient(Direction direction) {
        // The stored gradient is measured in the forward direction, so travelling backward flips
        // the sign. For example, 0.005 (a 5 m rise per km forward) becomes -0.005 backward.
        return direction == Direction.FORWARD ? gradient : -gradient;
    }

    public void setGradient(double gradient) {
            double oldGradient = this.gradient;
            this.gradient = gradient;
            propertyChangeSupport.firePropertyChange(PROP_GRADIENT, oldGradient, gradient, this::setGradient);
    }

    public double getTunnelResistance() {
        return tunnelResistance;
    }

    public void setTunnelResistance(double tunnelResistance) {
            double oldTunnelResistance = this.tunnelResistance;
            this.tunnelResistance = tunnelResistance;
            propertyChangeSupport.firePropertyChange(PROP_TUNNELRESISTANCE, oldTunnelResistance, tunnelResistance, this::setTunnelResistance);
    }
    
    public boolean isContinuousCabSignalling() {
        return continuousCabSignalling;
    }
    
    public void setContinuousCabSignalling(boolean continuousCabSignalling) {
            boolean oldContinuousCabSignalling = this.continuousCabSignalling;
            this.continuousCabSignalling = continuousCabSignalling;
            propertyChangeSupport.firePropertyChange(PROP_CONTINUOUS_CAB_SIGNALLING, oldContinuousCabSignalling, continuousCabSignalling, this::setContinuousCabSignalling);
    }
    
    // Searches from the given vertex for the first station joint that belongs to another station than this edge.
    private MacroStation getMacroStationTowards(Vertex vertex) {
        // Each path the search reaches is judged by its end vertex. The first vertex whose joint
        // is a MicroStationJoint and whose station exists and differs from this edge's station is
        // kept and the search stops there. Every other vertex is skipped and the search goes on
        // beyond it. When this edge has no single station, getMacroStation is null and any station
        // joint qualifies.
        Vertex firstVertexInsideStationArea = vertex.findNext(path -> {
           Vertex endNode = path.endNode();
           if (endNode.getJoint() instanceof MicroStationJoint && 
               endNode.getMacroStation() != null && 
               endNode.getMacroStation() != getMacroStation()) {
               return Evaluation.INCLUDE_AND_PRUNE;
           }
           return Evaluation.EXCLUDE_AND_CONTINUE;
        });
        // A search that finds no such vertex yields null, which getAdjacentStations treats as
        // having no neighbouring station.
        return firstVertexInsideStationArea == null ? null : firstVertexInsideStationArea.getMacroStation();
    }

    public Collection<Joint> getJoints() {
        // ImmutableSet removes duplicates, so when both ends share one joint the collection holds
        // a single element.
        return ImmutableSet.of(getFrom().getJoint(), getTo().getJoint());
    }
    
    /**
     * Only edges outside a station area get a station pair. The search runs from each end. The
     * result is null when either side finds no station, or when both sides find the same one.
     * Example: station X lies behind the from end and Y ahead of the to end, which gives the pair
     * (X, Y).
     */
    public Pair<MacroStation> getAdjacentStations() {
        if (isOutsideStationArea()) {
            MacroStation prevMacroStation = getMacroStationTowards(getFrom());
            if (prevMacroStation == null) return null;
            MacroStation nextMacroStation = getMacroStationTowards(getTo());
            if (nextMacroStation == null || nextMacroStation == prevMacroStation) return null;
            return new Pair<>(prevMacroStation, nextMacroStation);
        }
        return null;
    }
    
    public MacroEdgeTrack getMacroEdgeTrack() {
        return macroEdgeTrack;
    }
    
    public MacroLine getMacroLine() {
        return macroEdgeTrack == null ? null : macroEdgeTrack.getMacroLine();
    }
    
    public MacroLineTrack getMacroLineTrack() {
        return macroEdgeTrack == null ? null : macroEdgeTrack.getMacroLineTrack();
    }

    public MacroEdge getMacroEdge() {
        return macroEdgeTrack == null ? null : macroEdgeTrack.getMacroEdge();
    }
    
    /**
     * With a line track, the macro edge track is looked up on its line for the stations around
     * this edge. That station pair may be null when the edge lies inside a station area, and it is
     * passed to the lookup as it is. The same line track, or null, is then spread in both
     * directions along unbranched track.
     */
    public void setMacroLineTrack(MacroLineTrack macroLineTrack) {
        if (macroLineTrack == null) {
            setMacroEdgeTrack(null);
        } else {
            Pair<MacroStation> adjacentStations = getAdjacentStations();
            MacroLine macroLine = macroLineTrack.getMacroLine();
            setMacroEdgeTrack(macroLine.getMacroEdgeTrack(adjacentStations, macroLineTrack));
        }
        setMacroLineTrackTowards(macroLineTrack, getFrom());
        setMacroLineTrackTowards(macroLineTrack, getTo());
    }
    
    // Propagates the line track along the chain of unbranched edges beyond the given end vertex.
    private void setMacroLineTrackTowards(MacroLineTrack macroLineTrack, Vertex vertex) {
        MacroLine macroLine = macroLineTrack == null ? null : macroLineTrack.getMacroLine();
        // Starts at the partner of the given end. The loop continues while both that vertex and
        // its partner have exactly one edge, which means the track goes on without a switch or a
        // dead end. Each step moves along the vertex's only edge to its far end and then crosses
        // to that end's partner.
        for (vertex = vertex.getOtherVertex(); vertex.getEdges().size() == 1 && vertex.getOtherVertex().getEdges().size() == 1; vertex = vertex.getFirstEdge().getOtherVertex(vertex).getOtherVertex()) {
            Edge edge = vertex.getFirstEdge();
            // Edges inside a station area have no station pair. They are left unchanged, but the
            // walk continues beyond them.
            Pair<MacroStation> adjacentStations = edge.getAdjacentStations();
            if (adjacentStations != null) {
                if (macroLine != null) {
                    MacroEdgeTrack macroEdgeTrackBetweenStations = macroLine.getMacroEdgeTrack(adjacentStations, macroLineTrack);
                    // The walk stops with this exception when the line has no edge track between
                    // the two stations. Edges updated earlier in the walk keep their new tracks.
                    if (macroEdgeTrackBetweenStations == null) throw new IllegalArgumentException(String.format("Please check for missing OCPs on line '%s' between '%s' and '%s'", macroLineTrack.getCode(), adjacentStations.getFirst().getCode(), adjacentStations.getSecond().getCode()));
                    edge.setMacroEdgeTrack(macroEdgeTrackBetweenStations);
                } else {
                    edge.setMacroEdgeTrack(null);
                }
            }
        }
    }
    
    /**
     * Only the edge track is stored; the line track is derived from it. The first event carries
     * the setter for re-applying the value. The second event reports the derived line-track change
     * without a setter, and it is null on either side when the matching edge track is null.
     */
    public void setMacroEdgeTrack(MacroEdgeTrack macroEdgeTrack) {
        MacroEdgeTrack oldMacroEdgeTrack = this.macroEdgeTrack;
        this.macroEdgeTrack = macroEdgeTrack;
        propertyChangeSupport.firePropertyChange(PROP_MACRO_EDGE_TRACK, oldMacroEdgeTrack, macroEdgeTrack, this::setMacroEdgeTrack);
        propertyChangeSupport.firePropertyChange(PROP_MACRO_LINE_TRACK, 
                                                 oldMacroEdgeTrack == null ? null : oldMacroEdgeTrack.getMacroLineTrack(),
                                                 macroEdgeTrack == null    ? null : macroEdgeTrack.getMacroLineTrack()); 
    }
    
    public boolean isMacroEdgeTrackSet() {
        return macroEdgeTrack != null;
    }
    
    /**
     * Restores a usable state after the object is read back. Holders that came back null are
     * replaced with empty ones. This edge is registered again as a listener on each holder, so
     * their changes keep reaching propertyChange.
     */
    @Override
    public Object readResolve() {
        if (speedsForward == null) speedsForward = new Speeds();
        speedsForward.addPropertyChangeListener(this);
        if (speedsBackward == null) speedsBackward = new Speeds();
        speedsBackward.addPropertyChangeListener(this);
        if (availablePowerSupplies == null) availablePowerSupplies = new AvailablePowerSupplies();
        availablePowerSupplies.addPropertyChangeListener(this);
        if (speedReductionTables == null) speedReductionTables = new TreeSet<>(Comparator.comparing(SpeedReductionTable::getPriority));
        return super.readResolve();
    }

    @Override
    public void notifyAdded() {
        super.notifyAdded();
        // Read after super.notifyAdded() so the flags reflect the vertices' edge lists as they
        // stand after that call.
        straightFrom = getFrom().isFirstEdge(this);
        straightTo = getTo().isFirstEdge(this);
    }
    
    
    @Override
    public void notifyRemoved() {
        super.notifyRemoved();
    }

    @Override
    protected void addEdgeFrom() {
        // The stored flag goes back to the vertex, so re-adding the edge keeps the first-edge
        // status it last had at this end.
        getFrom().addEdge(this, straightFrom);
    } 
    
    @Override
    protected void addEdgeTo() {
        getTo().addEdge(this, straightTo);
    }
    
    /**
     * The flag is stored before setFrom runs, so if setFrom re-adds the edge through addEdgeFrom,
     * the new flag is the one passed to the vertex.
     */
    public void setFrom(Vertex from, boolean straight) {
        straightFrom = straight;
        setFrom(from);
    }
    
    public void setTo(Vertex from, boolean straight) {
        straightTo = straight;
        setTo(from);
    }
    
    public boolean isStraightFrom() {
        return straightFrom;
    }
    
    public boolean isStraightTo() {
        return straightTo;
    }
    
    /**
     * Dispatches on the event source, testing the vertex cases first. If from and to were the same
     * vertex, its "edges" and km point events would only ever update the from side. Km point
     * changes are re-fired with null old and new values, so listeners must re-read the value from
     * the edge. Speeds events are wrapped with this edge as source and the matching edge property
     * name. Everything else, power supply events included, goes to super.propertyChange.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() == this.getFrom() && "edges".equals(evt.getPropertyName())) {
            boolean oldStraightFrom = straightFrom;
            straightFrom = getFrom().isFirstEdge(this);
            propertyChangeSupport.firePropertyChange(PROP_STRAIGHT_FROM, oldStraightFrom, straightFrom);
        } else if (evt.getSource() == this.getTo() && "edges".equals(evt.getPropertyName())) {
            boolean oldStraightTo = straightTo;
            straightTo = getTo().isFirstEdge(this);
            propertyChangeSupport.firePropertyChange(PROP_STRAIGHT_TO, oldStraightTo, straightTo);
        } else if (evt.getSource() == this.getFrom() && Vertex.PROP_KMPOINT.equals(evt.getPropertyName())) {
            propertyChangeSupport.firePropertyChange(PROP_FROMKMPOINT, null, null);
        } else if (evt.getSource() == this.getTo() && Vertex.PROP_KMPOINT.equals(evt.getPropertyName())) {
            propertyChangeSupport.firePropertyChange(PROP_TOKMPOINT, null, null);
        } else if (evt.getSource() == speedsForward) {
            propertyChangeSupport.firePropertyChange(UndoRedoSupport.wrap(evt, this, PROP_SPEEDSFORWARD));
        } else if (evt.getSource() == speedsBackward) {
            propertyChangeSupport.firePropertyChange(UndoRedoSupport.wrap(evt, this, PROP_SPEEDSBACKWARD));
        } else {
            super.propertyChange(evt);
        }
    }
    
    public PowerSupply getPowerSupply(Collection<PowerSupply> supportedPowerSupplies) {
        // The choice among the supported supplies is made by AvailablePowerSupplies, based on this
        // edge's available supplies.
        return availablePowerSupplies.selectPowerSupply(supportedPowerSupplies);
    }
    
    /**
     * Candidates come from the routes found at both end vertices, with duplicates removed by the
     * set. A route is kept when this edge appears among its route edges, overlap edges or named
     * overlap edges, matched by identity. Each break ends the scan of one list as soon as a match
     * is found, and adding a route twice does nothing.
     */
    public Collection<MicroRoute> findRoutes() {
        Set<MicroRoute> routesPassingForVertices = new HashSet<>();
        routesPassingForVertices.addAll(getFrom().findRoutes());
        routesPassingForVertices.addAll(getTo().findRoutes());
        Set<MicroRoute> routesPassingForEdge = new HashSet<>();
        for (MicroRoute route : routesPassingForVertices) {
            for (Edge routeEdge : route.getRouteEdges()) {
                if (routeEdge == this) {
                    routesPassingForEdge.add(route);
                    break;
                }
            }
            for (Edge overlapEdge : route.getOverlapEdges()) {
                if (overlapEdge == this) {
                    routesPassingForEdge.add(route);
                    break;
                }
            }
            for (Edge overlapEdge : route.getNamedOverlapEdges()) {
                if (overlapEdge == this) {
                    routesPassingForEdge.add(route);
                    break;
                }
            }
        }
        return routesPassingForEdge;
    }
    
    /**
     * Same candidate search as findRoutes, but a route qualifies only when this edge is among its
     * route edges; overlaps are ignored.
     */
    public Collection<MicroRoute> findPassingRoutes() {
        Set<MicroRoute> routesPassingForVertices = new HashSet<>();
        routesPassingForVertices.addAll(getFrom().findRoutes());
        routesPassingForVertices.addAll(getTo().findRoutes());
        Set<MicroRoute> routesPassingForEdge = new HashSet<>();
        for (MicroRoute route : routesPassingForVertices) {
            for (Edge routeEdge : route.getRouteEdges()) {
                if (routeEdge == this) {
                    routesPassingForEdge.add(route);
                    break;
                }
            }
        }
        return routesPassingForEdge;
    }
    
    public boolean isOutsideStationArea() {
        Joint fromJoint = getFrom().getJoint();
        Joint toJoint = getTo().getJoint();
        MacroStation fromStation = fromJoint.getDispatcherStation();
        MacroStation toStation = toJoint.getDispatcherStation();
        // True when neither end has a dispatcher station, or when the two ends differ, which
        // includes one end having none. Example: from in X and to in X gives false; from in X and
        // to with no station gives true.
        return fromStation == null && toStation == null || fromStation != toStation;
    }
    
    /**
     * Returns a station only when both joints exist and share the same dispatcher station. When
     * both stations are null, the result is null as well.
     */
    public MacroStation getMacroStation() {
        Joint fromJoint = getFrom().getJoint();
        Joint toJoint = getTo().getJoint();
        if (fromJoint == null || toJoint == null) return null;
        MacroStation fromStation = fromJoint.getDispatcherStation();
        MacroStation toStation = toJoint.getDispatcherStation();
        if (fromStation == toStation) return fromStation;
        return null;
    }
    
    public SafetyElement getSafetyElement() {
        // The set of edges comes from the model's getSafetyRelatedEdges, not from this edge.
        return new SafetyElement(getMicroModel().getSafetyRelatedEdges(this));
    }
    
    /**
     * Depth-first flood fill: the edge adds itself and then visits every edge that shares its from
     * or to vertex. Edges reached only through partner vertices are not followed. The contains
     * check stops revisits, so the recursion ends once the connected group is collected. How deep
     * it recurses grows with the size of that group.
     */
    public void collectSafetyRelatedEdges(Collection<? super Edge> safetyRelatedEdges) {
        if (!safetyRelatedEdges.contains(this)) {
            safetyRelatedEdges.add(this);
            for (Edge edge : this.getFrom().getEdges()) {
                edge.collectSafetyRelatedEdges(safetyRelatedEdges);
            }
            for (Edge edge : this.getTo().getEdges()) {
                edge.collectSafetyRelatedEdges(safetyRelatedEdges);
            }
        }
    }

    public SortedSet<SpeedReductionTable> getSpeedReductionTables() {
        return speedReductionTables;
    }

    /**
     * Both the old and the new sets are fresh TreeSets. The caller's set is not kept, so later
     * changes to it do not affect this edge. Built from a SortedSet, the new TreeSet takes that
     * set's ordering. A null argument fails in the TreeSet constructor.
     */
    public void setSpeedReductionTables(SortedSet<SpeedReductionTable> speedReductionTables) {
        SortedSet<SpeedReductionTable> oldSpeedReductionTables = new TreeSet<>(this.speedReductionTables);
        this.speedReductionTables = new TreeSet<>(speedReductionTables);
        propertyChangeSupport.firePropertyChange(PROP_SPEED_REDUCTION_TABLES, oldSpeedReductionTables, this.speedReductionTables, this::setSpeedReductionTables);
    }

    public Boolean hasSpeedReductionTable(SpeedReductionTable speedReductionTable) {
        // TreeSet membership uses the set's ordering, not equals. Under a priority ordering,
        // another table with the same priority also counts as present.
        return speedReductionTables.contains(speedReductionTable);
    }

    /**
     * Duplicates are ignored without firing. An added table is announced with
     * removeSpeedReductionTable as the inverse operation, followed by this method and the table.
     */
    public void addSpeedReductionTable(SpeedReductionTable speedReductionTable) {
        if (!speedReductionTables.contains(speedReductionTable)) {
            speedReductionTables.add(speedReductionTable);
            propertyChangeSupport.firePropertyChange(PROP_SPEED_REDUCTION_TABLES, Edge.this::removeSpeedReductionTable, Edge.this::addSpeedReductionTable, speedReductionTable);
        }
    }

    /**
     * Mirror of addSpeedReductionTable: a table that is not present is ignored. A removed table is
     * announced with addSpeedReductionTable as the inverse operation.
     */
    public void removeSpeedReductionTable(SpeedReductionTable speedReductionTable) {
        if (speedReductionTables.contains(speedReductionTable)) {
            speedReductionTables.remove(speedReductionTable);
            propertyChangeSupport.firePropertyChange(PROP_SPEED_REDUCTION_TABLES, Edge.this::addSpeedReductionTable, Edge.this::removeSpeedReductionTable, speedReductionTable);
        }
    }
    
    /**
     * The only repair made here is stripping redundant entries from the forward and backward speed
     * tables; nothing is sent to the error sink.
     */
    public void validateAndFix(BiConsumer<MicroModelEntity, String> errorSink, Lookup lookup) {
        speedsForward.removeRedundantSpeeds();
        speedsBackward.removeRedundantSpeeds();
    }
    
}
