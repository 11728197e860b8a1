/*
 * Pairs an Edge with a traversal direction and an optional route, and exposes track properties as
 * seen in that direction. These include km points, gradient, speeds, start and end vertices, and
 * the end signal. Length and gradient are copied at construction, while radius, tunnel resistance,
 * speeds and power supply are read from the edge on every call. getEdgeSpeed(Trainset) combines
 * the edge speed, the chosen speed reduction table and the trainset's limits by taking their
 * minimum. Equality uses the edge, the direction and the route reference.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.TrackProperties;
import com.cyrilia.trilogy.macro.model.MacroEdge;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.macro.model.MacroLineTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.MicroEdge;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.speedreduction.SpeedReductionTableSelector;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.SuppliedCapabilities;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

public class EdgeDirection implements TrackProperties {

    private final Edge edge;
    private final MicroEdge.Direction direction;
    private final MicroRoute route;
    /**
     * Snapshots taken in the constructor. Later changes to the edge's length or gradient are not
     * reflected here.
     */
    private final double cachedEdgeLength;
    private final double cachedGradient;

    public EdgeDirection(Edge edge, MicroEdge.Direction direction) {
        this(edge, direction, null);
    }

    public EdgeDirection(Edge edge, MicroEdge.Direction direction, MicroRoute route) {
        this.edge = Objects.requireNonNull(edge, "Edge cannot be null");
        this.direction = Objects.requireNonNull(direction, "Direction cannot be null");
        this.route = route;
        this.cachedEdgeLength = this.edge.getLength();
        // The gradient is read for this direction, so the two directions of one edge can report
        // different values.
        this.cachedGradient = this.edge.getGradient(direction);
    }

    public EdgeDirection(Edge edge, Vertex from, Vertex to) {
        this(edge, from, to, null);
    }

    /**
     * The from argument is mapped through getOtherVertex before the direction lookup. This matches
     * getEdgeStart, so passing getEdgeStart() and getEdgeEnd() of an existing EdgeDirection
     * rebuilds the same direction.
     */
    public EdgeDirection(Edge edge, Vertex from, Vertex to, MicroRoute route) {
        this(edge,
                edge.getDirection(Objects.requireNonNull(from, "From cannot be null").getOtherVertex(),
                        Objects.requireNonNull(to, "To cannot be null")),
                route);
    }

    public long getEdgeId() {
        return edge.getId();
    }

    public double getLength() {
        return cachedEdgeLength;
    }

    /**
     * FORWARD starts at the edge's from km point and BACKWARD at its to km point. getFinalKmPoint
     * returns the opposite end.
     */
    public Double getInitialKmPoint() {
        switch (direction) {
            case FORWARD:
                return edge.getFromKmPoint();
            case BACKWARD:
                return edge.getToKmPoint();
            default:
                throw new IllegalStateException("Invalid edge direction: " + direction);
        }
    }

    public Double getFinalKmPoint() {
        switch (direction) {
            case FORWARD:
                return edge.getToKmPoint();
            case BACKWARD:
                return edge.getFromKmPoint();
            default:
                throw new IllegalStateException("Invalid edge direction: " + direction);
        }
    }

    @Override
    public double getGradient() {
        return cachedGradient;
    }

    @Override
    public double getRadius() {
        return edge.getRadius();
    }

    @Override
    public double getTunnelResistance() {
        return edge.getTunnelResistance();
    }

    @Override
    public PowerSupply getPowerSupply(Collection<PowerSupply> supportedPowerSupplies) {
        return edge.getPowerSupply(supportedPowerSupplies);
    }

    /**
     * With no route, the default braking system applies. Otherwise the route's signalling system
     * picks one for the trainset's capabilities.
     */
    public BrakingSystem getBrakingSystem(SuppliedCapabilities capabilities) {
        if( route == null ) {
            return BrakingSystem.getDefault();
        } else {
            return route.getSignallingSystem().getBrakingSystem(route, capabilities);
        }
    }

    @Override
    public double getEdgeSpeed(SpeedType speedType) {
        try {
            // An IllegalArgumentException from the speed lookup is rethrown as
            // IllegalStateException naming this edge.
            return edge.getSpeeds(direction).getEffectiveSpeed(speedType);
        } catch (IllegalArgumentException ex) {
            throw new IllegalStateException("Missing root speed on edge " + edge.toString());
        }
    }

    /**
     * Takes the lowest of four limits. For example, an edge speed of 120, a reduction of 100, a
     * trainset maximum of 160 and a traction maximum of 90 give 90.
     */
    public double getEdgeSpeed(Trainset trainset) {
        double speed = getEdgeSpeed(trainset.getSpeedType());

        // The table is chosen per trainset, route and braking system, and its limit is then
        // evaluated for this directed edge.
        double speedReduction = SpeedReductionTableSelector.getBestSpeedReductionTable(
            trainset, route, getBrakingSystem(trainset.getCapabilities()), edge.getSpeedReductionTables()).getMaxSpeed(trainset, this);
        speed = Math.min(speed, speedReduction);

        double trainsetMaxSpeed = trainset.getMaximumSpeed();
        speed = Math.min(speed, trainsetMaxSpeed);

        // The traction limit depends on the power supply that the edge offers for the trainset's
        // supported supplies.
        double trainsetMaxTractionSpeed = trainset.getMaximumTractionSpeed(getPowerSupply(trainset.getSupportedPowerSupplies()));
        speed = Math.min(speed, trainsetMaxTractionSpeed);

        return speed;
    }

    public double getMaxEdgeSpeed() {
        return edge.getSpeeds(direction).getMaximumSpeed();
    }

    public Speeds getEdgeSpeeds() {
        return edge.getSpeeds(direction);
    }

    public Speeds getReverseEdgeSpeeds() {
        return edge.getSpeeds(direction.reverse());
    }

    public MicroRoute getRoute() {
        return route;
    }

    /**
     * Length times gradient over 1000. For example, length 500 and gradient 10 give 5.
     */
    public double getAscent() {
        return getLength() * getGradient() / 1000;
    }

    /**
     * The start is reported as the vertex paired with the edge's from vertex in this direction,
     * while the end is the to vertex itself.
     */
    public Vertex getEdgeStart() {
        return edge.getFrom(direction).getOtherVertex();
    }

    public Vertex getEdgeEnd() {
        return edge.getTo(direction);
    }

    /**
     * Steps back along the first edge of the start vertex. It returns null when that vertex has no
     * first edge, and the result carries no route.
     */
    public EdgeDirection prevStraightEdge() {
        Vertex edgeStart = getEdgeStart();
        Edge prevEdge = edgeStart.getFirstEdge();

        if (prevEdge == null) {
            return null;
        } else {
            Vertex prevEdgeStart = prevEdge.getOtherVertex(edgeStart);
            MicroEdge.Direction prevEdgeDirection = prevEdge.getDirection(prevEdgeStart, edgeStart);
            return new EdgeDirection(prevEdge, prevEdgeDirection);
        }
    }

    public Edge getEdge() {
        return edge;
    }

    public MicroEdge.Direction getDirection() {
        return direction;
    }

    public String getDescription() {
        return edge.getDirectionDescription(direction);
    }

    @Override
    public String toString() {
        return String.format("%s from %s to %s", edge.toString(), getEdgeStart().getNameOrId(), getEdgeEnd().getNameOrId());
    }

    public Signal getEndSignal() {
        return edge.getTo(direction).getSignal();
    }

    /**
     * Empty when the end vertex has no signal or when the signal is not an instance of
     * signalClass.
     */
    public Optional<Signal> tryGetEndSignal(Class<? extends Signal> signalClass) {
        return Optional.ofNullable(getEndSignal())
            .filter(signalClass::isInstance);
    }

    /**
     * Without a route this is always false. With a route, it compares the route's ending vertex to
     * this edge's end.
     */
    public boolean isEndOfRoute() {
        if( route == null ) {
            return false;
        }
        
        return route.getEndingVertex().equals(getEdgeEnd());
    }

    public MacroEdgeTrack getMacroEdgeTrack() {
        return edge.getMacroEdgeTrack();
    }

    public MacroLine getMacroLine() {
        return edge.getMacroLine();
    }

    public MacroLineTrack getMacroLineTrack() {
        return edge.getMacroLineTrack();
    }

    public MacroEdge getMacroEdge() {
        return edge.getMacroEdge();
    }

    public MacroStation getMacroStation() {
        return edge.getMacroStation();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EdgeDirection other = (EdgeDirection) obj;
        if (!Objects.equals(this.edge, other.edge)) {
            return false;
        }
        if (this.direction != other.direction) {
            return false;
        }
        // Routes are compared by reference, while edges are compared with equals.
        if (this.route != other.route) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 47 * hash + Objects.hashCode(this.edge);
        hash = 47 * hash + Objects.hashCode(this.direction);
        hash = 47 * hash + Objects.hashCode(this.route);
        return hash;
    }

    /**
     * The reversed direction drops the route, and its cached length and gradient are read again
     * from the edge.
     */
    public EdgeDirection reverse() {
        return new EdgeDirection(edge, direction.reverse());
    }

}
