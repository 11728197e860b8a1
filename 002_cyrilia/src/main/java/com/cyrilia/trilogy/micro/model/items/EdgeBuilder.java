/*
 * Builds a linear chain of track in a MicroModel that the builder owns. Each forLength call adds a
 * new Joint and an Edge that runs from the previous joint's second vertex to the new joint's first
 * vertex. The edge takes the gradient, radius, tunnel resistance and speed currently set by the
 * with* methods. Those settings persist across forLength calls, but the end-of-track flag applies
 * to one edge only. Each getter hands back its accumulated list and then calls clear() and
 * reset(), so only the first getter called after a batch sees that batch's data.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.MicroEdge;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.signals.EndOfTrackSignal;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.ArrayList;
import java.util.List;

public class EdgeBuilder {

    private int jointIndex = 1;
    private int edgeIndex = 1;
    /**
     * Every joint and edge created by this builder is added to this one model.
     */
    private final MicroModel model = new MicroModel();
    private final SpeedType defaultSpeedType;
    private final PowerSupply defaultPowerSupply;
    /**
     * The second vertex of this joint is where the next edge begins.
     */
    private Joint lastJoint;
    private double radius = 0.0;
    private double gradient = 0.0;
    private double tunnelResistance = 0.0;
    /**
     * Starts at 25.0 until reset() is called. After that it becomes the default speed type's own
     * default speed.
     */
    private double speed = 25.0;
    private boolean withEndOfTrackSignal = false;
    private List<Vertex> routeVertices = new ArrayList<>();
    private List<Edge> edges = new ArrayList<>();
    private List<EdgeDirection> edgeDirections = new ArrayList<>();
    private MacroStation macroStation;
    private MicroRoute route;

    public EdgeBuilder(SpeedType defaultSpeedType, PowerSupply defaultPowerSupply) {
        this.defaultSpeedType = defaultSpeedType;
        this.defaultPowerSupply = defaultPowerSupply;
        // The initial joint's first vertex opens the route vertex list. A fresh builder therefore
        // lists n+1 vertices after n forLength calls.
        this.lastJoint = model.addItem(new Joint(model));
        this.routeVertices.add(lastJoint.getFirstVertex());
    }

    public static EdgeBuilder builderFor(SpeedType defaultSpeedType, PowerSupply defaultPowerSupply) {
        return new EdgeBuilder(defaultSpeedType, defaultPowerSupply);
    }

    public EdgeBuilder withMacroStation(MacroStation macroStation) {
        this.macroStation = macroStation;
        // Only the current last joint is tagged now. Later joints receive the station in
        // forLength, while earlier joints keep whatever they had.
        this.lastJoint.setMacroStation(macroStation);
        return this;
    }

    public EdgeBuilder withMicroRoute(MicroRoute route) {
        this.route = route;
        return this;
    }

    public EdgeBuilder withRadius(double radius) {
        this.radius = radius;
        return this;
    }

    public EdgeBuilder withTunnelResistance(double tunnelResistance) {
        this.tunnelResistance = tunnelResistance;
        return this;
    }

    public EdgeBuilder withSpeed(double speed) {
        this.speed = speed;
        return this;
    }

    public EdgeBuilder withGradient(double gradient) {
        this.gradient = gradient;
        return this;
    }

    public EdgeBuilder withEndOfTrackSignal() {
        this.withEndOfTrackSignal = true;
        return this;
    }

    public EdgeBuilder forLength(int length) {
        Vertex startVertex = this.lastJoint.getSecondVertex();

        this.lastJoint = model.addItem(new Joint(model));
        this.lastJoint.setMacroStation(macroStation);
        Vertex endVertex = this.lastJoint.getFirstVertex();
        routeVertices.add(endVertex);

        // edgeIndex is never reset by clear(), so names continue across batches: Edge 1, Edge 2,
        // and so on.
        Edge edge = model.addEdge(new Edge(model, String.format("Edge " + edgeIndex++), startVertex, endVertex, defaultSpeedType, defaultPowerSupply));
        edge.setGradient(gradient);
        edge.setLength(length);
        edge.setRadius(radius);
        edge.setTunnelResistance(tunnelResistance);
        // The same speed is stored for both directions under the default speed type only.
        edge.getSpeeds(MicroEdge.Direction.FORWARD).put(defaultSpeedType, speed);
        edge.getSpeeds(MicroEdge.Direction.BACKWARD).put(defaultSpeedType, speed);

        if( withEndOfTrackSignal ) {
            // The signal goes on the edge's end vertex, which is the new last joint's first
            // vertex.
            edge.getTo().setSignal(new EndOfTrackSignal(model, edge.getTo(), route));
        }
        
        // Cleared after each edge, so withEndOfTrackSignal() must be called again before each edge
        // that needs a signal.
        withEndOfTrackSignal = false;
        edges.add(edge);

        if (route != null) {
            // Every built edge is recorded as traversed FORWARD and tagged with the current route,
            // which may be null.
            edgeDirections.add(new EdgeDirection(edge, MicroEdge.Direction.FORWARD, route));
        } else {
            edgeDirections.add(new EdgeDirection(edge, MicroEdge.Direction.FORWARD, null));
        }

        return this;
    }

    /**
     * Restores the geometry and speed settings only. The route, the station and the end-of-track
     * flag are left as they are.
     */
    public EdgeBuilder reset() {
        gradient = 0.0;
        radius = 0.0;
        speed = defaultSpeedType.getDefaultSpeed();
        tunnelResistance = 0.0;
        return this;
    }

    /**
     * Replaces the lists instead of emptying them, so lists already handed out stay intact. The
     * model and lastJoint are kept, so the next edge still connects to the existing chain. After a
     * clear, the route vertex list no longer starts with the shared start vertex and holds only
     * end vertices.
     */
    public EdgeBuilder clear() {
        edges = new ArrayList<>();
        edgeDirections = new ArrayList<>();
        routeVertices = new ArrayList<>();
        return this;
    }

    public List<Edge> getEdges() {
        List<Edge> edges = this.edges;

        clear();
        reset();

        return edges;
    }

    public List<Vertex> getRouteVertices() {
        List<Vertex> routeVertices = this.routeVertices;

        clear();
        reset();

        return routeVertices;
    }

    public List<EdgeDirection> getEdgeDirections() {
        List<EdgeDirection> edgeDirections = this.edgeDirections;

        clear();
        reset();

        return edgeDirections;
    }

    public EdgeDirection getEdgeDirection() {
        // Returns the first recorded direction only. It throws IndexOutOfBoundsException if no
        // edge has been added since the last clear.
        EdgeDirection edgeDirection = this.edgeDirections.get(0);

        clear();
        reset();

        return edgeDirection;
    }

}
