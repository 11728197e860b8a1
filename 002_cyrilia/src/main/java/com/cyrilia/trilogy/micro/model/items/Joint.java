package com.cyrilia.trilogy.micro.model.items;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.PairIterable;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.MicroEdge;
import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroModelEntity;
import com.cyrilia.trilogy.micro.model.MicroModelTraverser;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.netbeans.api.annotations.common.NonNull;
import org.netbeans.api.annotations.common.NullAllowed;

/**
 * Junction point between two, three or four edges. A joint at the end of a single edge is called a <q>buffer stop</q>.
 */
public class Joint extends MicroItem implements PropertyChangeListener {

  /**
   * 通过在给定的有向边上行驶，然后跨过联接点，可以找到所有可到达的后续边。这对于查找路径很有用
   */
  public static enum CrossingDirection {
    /**
     * Switch is steering or curve changes NE to SW or SW to NE.
     */
    STRAIGHT,
    /**
     * Diverging switch taking diverging branch (NE to SW or SW to NE).
     */
    DIVERGING,
    /**
     * Converging switch switching path via diverging branch.
     */
    CONVERGING,
    /**
     * Double switch crossing diagonally from NE to NW.
     */
    CROSSING;

    @Override
    public String toString() {
      switch (this) {
        case STRAIGHT:
          return "Straight";
        case DIVERGING:
          return "Diverging";
        case CONVERGING:
          return "Converging";
        case CROSSING:
          return "Crossing";
        default:
          return super.toString();
      }
    }

    /**
     * Reverses this crossing direction so that if it is applied to a reversed edge direction at this joint using
     * {@code crossingDirection.reverse()}, you would end up on the same edge as if you were to apply {@code this} to
     * the given edge direction.
     * <p>
     * For example, consider the following scenario: The given edge direction starts at the west end of a horizonal edge,
     * travels east to a diverging switch, and continues north. If {@code this} is {@link CrossingDirection#DIVERGING},
     * you will end up on the same edge (the northern, diverging branch) as if you were to apply
     * {@link CrossingDirection#CONVERGING} to a reversed direction of {@code edgeDirection}, which starts at the north
     * edge, travels south, switching to the northern joint edge, and continues west to the end.
     *
     * @return the reverse crossing direction
     */
    public CrossingDirection reverse() {
      switch (this) {
        case STRAIGHT:
        case CROSSING:
          return this;
        case DIVERGING:
          return CONVERGING;
        case CONVERGING:
          return DIVERGING;
        default:
          throw new IllegalStateException();
      }
    }

    /**
     * Returns which switch branch of a switch will be used by a vehicle driving along the straight direction according
     * to {@code direction} to enter this crossing at a joint.
     * <p>
     * For instance, a diverging movement enters on the straight branch.
     *
     * @return the incoming switch branch of the vehicle to use {@code this} crossing
     */
    public MicroEdge.SwitchBranch getIncomingBranch() {
      switch (this) {
        case STRAIGHT:
        case DIVERGING:
          return MicroEdge.SwitchBranch.STRAIGHT;
        case CONVERGING:
        case CROSSING:
          return MicroEdge.SwitchBranch.DIVERGING;
        default:
          throw new IllegalStateException();
      }
    }

    /**
     * Returns which switch branch of a switch will be used by a vehicle driving along the straight direction according
     * to {@code direction} to exit this crossing at a joint.
     * <p>
     * For instance, a diverging movement leaves on the diverging branch.
     *
     * @return the outgoing switch branch of the vehicle to use {@code this} crossing
     */
    public MicroEdge.SwitchBranch getOutgoingBranch() {
      switch (this) {
        case STRAIGHT:
        case CONVERGING:
          return MicroEdge.SwitchBranch.STRAIGHT;
        case DIVERGING:
        case CROSSING:
          return MicroEdge.SwitchBranch.DIVERGING;
        default:
          throw new IllegalStateException();
      }
    }

    /**
     * Returns {@code true} if {@code this} {@code CrossingDirection} is valid at the given {@code joint} when the
     * {@code direction} is applied.
     * <p>
     * No {@code CrossingDirection} is valid if a vertex of the joint is a buffer stop. Otherwise they are valid
     * according to these criteria:
     * <ul>
     * <li><b>Crossing:</b> The joint must be a double switch.</li>
     * <li><b>Straight:</b> Always valid.</li>
     * <li><b>Converging:</b> The incoming vertex must be a switch with a point machine.</li>
     * <li><b>Diverging:</b> The outgoing vertex must be a switch with a point machine.</li>
     * </ul>
     *
     * @param joint the joint the direction is supposed to lead through
     * @param direction the direction leading to this joint
     * @return {@code true} if this is a valid direction given the other fields, else {@code false}
     */
    public boolean isValid(Joint joint, MicroEdge.Direction direction) {

      // A null joint is rejected up front; a null direction fails later inside getIncomingVertex.
      Preconditions.checkArgument(joint != null, "joint must not be null");

      // Buffer stops are checked before the switch below, so STRAIGHT is valid only when neither
      // vertex is a buffer stop.
      for (Vertex vertex : joint.getVertices()) {
        if (vertex.isBufferStop()) {
          return false; // invalid if any vertex of the joint is a buffer stop
        }
      }

      Vertex incomingVertex = joint.getIncomingVertex(direction);
      Vertex outgointVertex = joint.getOutgoingVertex(direction);

      switch (this) {
        case STRAIGHT:
          return true; // always valid
        case DIVERGING:
          // A diverging movement leaves through the outgoing vertex, so only that side needs a
          // point machine; a diamond crossing has none and therefore admits neither DIVERGING nor
          // CONVERGING.
          return outgointVertex.isSwitch() && outgointVertex.isPointMachine(); // outgoing vertex must be a switch
        case CONVERGING:
          return incomingVertex.isSwitch() && incomingVertex.isPointMachine(); // incoming vertex must be a switch
        case CROSSING:
          return joint.isDoubleSwitch(); // joint must be a double switch
        default:
          throw new IllegalStateException();
      }
    }
  }

  /**
   * Calls {@link SpeedChangeConsumer#onSpeedChange(MicroEdge.Direction, CrossingDirection, Speeds, Speeds)} with all
   * valid crossing directions where the speed of the edge direction on its side of joint is different from the speed of
   * the edge direction on the other side of the joint.
   * <p>
   * For instance, if there is a diverging turn to a lower speed, or a cross traffic with different speeds, this method
   * will call the consumer with the appropriate crossing direction and the speeds.
   *
   * @param c the consumer receiving all crossing directions at this joint with an actual speed change.
   */
  public void withSpeedChanges(SpeedChangeConsumer c) {
    // Both edge directions and all four crossing directions are tried, so the consumer may be
    // called up to eight times per joint.
    for (MicroEdge.Direction direction : MicroEdge.Direction.values()) {
      for (CrossingDirection crossingDirection : CrossingDirection.values()) {
        if (crossingDirection.isValid(this, direction)) {

          // Left and right speeds are taken from the branches the movement actually uses, e.g.
          // DIVERGING compares the straight incoming edge with the diverging outgoing edge.
          EdgeDirection incomingEdge = getIncomingVertex(direction).getIncomingEdge(crossingDirection.getIncomingBranch());
          EdgeDirection outgoingEdge = getOutgoingVertex(direction).getOutgoingEdge(crossingDirection.getOutgoingBranch());

          Speeds leftEdgeSpeeds = incomingEdge.getEdgeSpeeds();
          Speeds rightEdgeSpeeds = outgoingEdge.getEdgeSpeeds();

          if (!leftEdgeSpeeds.isSameSpeed(rightEdgeSpeeds)) {
            c.onSpeedChange(direction, crossingDirection, leftEdgeSpeeds, rightEdgeSpeeds);
          }
        }
      }
    }
  }

  /**
   * Returns {@code true} if the speed of some straight edge direction at this joint on the side of the joint is
   * different from the speed of the edge direction on the other side of the joint.
   *
   * @return {@code true} if some edge direction change speeds at this joint.
   */
  public boolean isSpeedChange() {
    // Only STRAIGHT movements are checked here; a speed change on a diverging branch alone leaves
    // this false.
    for (MicroEdge.Direction edgeDirection : MicroEdge.Direction.values()) {
      CrossingDirection crossingDirection = CrossingDirection.STRAIGHT;
      if (crossingDirection.isValid(this, edgeDirection)) {
        EdgeDirection incomingEdge = getIncomingVertex(edgeDirection).getIncomingEdge(crossingDirection.getIncomingBranch());
        EdgeDirection outgoingEdge = getOutgoingVertex(edgeDirection).getOutgoingEdge(crossingDirection.getOutgoingBranch());
        Speeds incomingEdgeSpeeds = incomingEdge.getEdgeSpeeds();
        Speeds outgoingEdgeSpeeds = outgoingEdge.getEdgeSpeeds();
        if (!incomingEdgeSpeeds.isSameSpeed(outgoingEdgeSpeeds)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns {@code true} if the effective speed of the straight direction of {@code direction} changes at this
   * {@code joint}.
   *
   * @param direction the edge direction of a straight vehicle movement across this {@code joint}.
   * @param speedType the speed to check
   * @return {@code true} if the effective straight speed of the given {@code speedType} differs, else {@code false}.
   */
  public boolean isSpeedChange(MicroEdge.Direction direction, SpeedType speedType) {
    return isSpeedChange(direction, CrossingDirection.STRAIGHT, speedType);
  }

  /**
   * Returns {@code true} if the effective speed of a movement along {@code edgeDirection} and
   * {@code crossingDirection} changes at this {@code joint}.
   *
   * @param edgeDirection the edge direction of a vehicle movement across this {@code joint}.
   * @param crossingDirection the crossing direction specifying how the {@code joint} on {@code edgeDirection} is
   *          crossed
   * @param speedType the speed to check
   * @return {@code true} if the effective speed of the given {@code speedType} differs, else {@code false}.
   */
  public boolean isSpeedChange(MicroEdge.Direction edgeDirection, CrossingDirection crossingDirection, SpeedType speedType) {
    if (crossingDirection.isValid(this, edgeDirection)) {
      EdgeDirection incomingEdge = getIncomingVertex(edgeDirection).getIncomingEdge(crossingDirection.getIncomingBranch());
      EdgeDirection outgoingEdge = getOutgoingVertex(edgeDirection).getOutgoingEdge(crossingDirection.getOutgoingBranch());
      Speeds incomingEdgeSpeeds = incomingEdge.getEdgeSpeeds();
      Speeds outgoingEdgeSpeeds = outgoingEdge.getEdgeSpeeds();
      // Effective speeds are compared with !=, which is a value comparison only if
      // getEffectiveSpeed returns a primitive.
      return incomingEdgeSpeeds.getEffectiveSpeed(speedType) != outgoingEdgeSpeeds.getEffectiveSpeed(speedType);
    }
    return false;
  }

  public static final String PROP_MACRO_STATION = "macroStation";

  public static final String PROP_INSULATED = "insulated";
  public static final String PROP_AXLECOUNTER = "axleCounter";
  public static final String PROP_EDGES_SPEEDS = "edgesSpeeds";

  protected boolean insulated;
  protected boolean axleCounter;

  public Joint(MicroModel microModel, String name) {
    super(microModel, name);
    // Exactly two vertices are created, one per side of the joint; getSecondVertex asserts this
    // size.
    vertices.add(new Vertex(microModel, this));
    vertices.add(new Vertex(microModel, this));

    // The joint listens to its vertices so their changes are re-fired from the joint in
    // propertyChange.
    for (Vertex vertex : vertices) {
      vertex.addPropertyChangeListener(this);
    }
  }

  public Joint(MicroModel microModel) {
    this(microModel, "");
  }

  public Joint(MicroModel microModel, String name, MacroStation macroStation) {
    this(microModel, name);
    this.macroStation = macroStation;
    // The delegated constructor has already registered this listener, so each vertex ends up
    // registered twice and each change is forwarded twice.
    for (Vertex vertex : vertices) {
      vertex.addPropertyChangeListener(this);
    }
  }

  protected Joint(MicroModel microModel, BiConsumer<Joint, List<Vertex>> c) {
    this(microModel, "", c);
  }

  /**
   * The consumer fills the vertex list itself; no vertex is created or listened to here, which is
   * left to the consumer.
   */
  protected Joint(MicroModel microModel, String name, BiConsumer<Joint, List<Vertex>> c) {
    super(microModel, name);
    c.accept(this, vertices);
  }

  public Joint(Joint that) {
    super(that);
    macroStation = that.macroStation;
    insulated = that.insulated;
    axleCounter = that.axleCounter;

    // Vertices are copied rather than shared, so the copy's vertices point back to the new joint
    // and carry its listener.
    Vertex replacementFirstVertex = new Vertex(that.getFirstVertex(), this);
    vertices.add(replacementFirstVertex);
    replacementFirstVertex.addPropertyChangeListener(this);

    Vertex replacementSecondVertex = new Vertex(that.getSecondVertex(), this);
    vertices.add(replacementSecondVertex);
    replacementSecondVertex.addPropertyChangeListener(this);
  }

  /**
   * Only the vertex at vertexIndex is copied, leaving a one-vertex joint on which getSecondVertex
   * and getOtherVertex do not work.
   */
  public Joint(Joint that, int vertexIndex) {
    super(that);
    macroStation = that.macroStation;
    insulated = that.insulated;
    axleCounter = that.axleCounter;

    Vertex vertex = that.vertices.get(vertexIndex);
    Vertex replacementVertex = new Vertex(vertex, this);
    vertices.add(replacementVertex);
    replacementVertex.addPropertyChangeListener(this);
  }

  @Override
  public String getEntityType() {
    return Bundle.joint_DN();
  }

  @Override
  public void accept(@NonNull MicroModelTraverser traverser, @NullAllowed MicroItem parent) {
    super.accept(traverser, parent);
    for (Vertex vertex : vertices) {
      vertex.accept(traverser, this);
    }
  }

  private final List<Vertex> vertices = new ArrayList<>();

  /**
   * The live list is returned; callers adding or removing vertices change the joint directly.
   */
  public List<Vertex> getVertices() {
    return vertices;
  }

  public Vertex getFirstVertex() {
    assert vertices != null && vertices.size() >= 1;
    return vertices.get(0);
  }

  /**
   * Returns the incoming vertex at {@code this} joint, given your direction.
   *
   * @param direction the direction along which the {@code this} joint is reached
   * @return the incoming vertex
   */
  public Vertex getIncomingVertex(MicroEdge.Direction direction) {
    // FORWARD travel enters through the first vertex and BACKWARD through the second;
    // getOutgoingVertex relies on this by reversing the direction.
    switch (direction) {
      case FORWARD:
        return getFirstVertex();
      case BACKWARD:
        return getSecondVertex();
      default:
        throw new IllegalArgumentException("Invalid direction: " + direction);
    }
  }

  /**
   * Returns the outgoing vertex at {@code this} joint, given your direction.
   *
   * @param direction the direction along which the {@code this} joint is reached
   * @return the outgoing vertex
   */
  public Vertex getOutgoingVertex(MicroEdge.Direction direction) {
    return getIncomingVertex(direction.reverse());
  }

  public Vertex getSecondVertex() {
    assert vertices != null && vertices.size() == 2;
    return vertices.get(1);
  }

  public Iterable<Edge> getEdges() {
    return Iterables.concat(getFirstVertex().getEdges(), getSecondVertex().getEdges());
  }

  /**
   * Callback for a tunnel resistance change on specific crossing directions.
   */
  public interface TunnelResistanceChangeConsumer {
    void onTunnelResistanceChange(CrossingDirection crossingDirection, double leftEdgeTunnelResistance, double rightEdgeTunnelResistance);
  }

  /**
   * Returns {@code true} if on one side of the joint the two vertices have different tunnel resistances.
   *
   * @return {@code true} if on one side of the joint differ in tunnel resistance or {@code false}
   */
  public boolean isTunnelResistanceChange() {
    // Only the first edge on each side is compared, so switch branches are ignored here.
    Edge leftEdge = getFirstVertex().getFirstEdge();
    Edge rightEdge = getSecondVertex().getFirstEdge();
    if (leftEdge != null && rightEdge != null) {
      return leftEdge.getTunnelResistance() != rightEdge.getTunnelResistance();
    }
    return false;
  }

  /**
   * Calls the consumer {@link TunnelResistanceChangeConsumer#onTunnelResistanceChange(CrossingDirection, double, double)
   * onTunnelResistanceChange(CrossingDirection, double, double)} for any valid {@link CrossingDirection} at this joint,
   * if it differs between both connecting edges.
   *
   * @param c a consumer of valid crossing directions at this joint.
   */
  public void withTunnelResistanceChanges(TunnelResistanceChangeConsumer c) {

    // only the forward direction is checked
    MicroEdge.Direction direction = MicroEdge.Direction.FORWARD;
    for (CrossingDirection crossingDirection : CrossingDirection.values()) {
      if (crossingDirection.isValid(this, direction)) {

        // Plain edges are used, not edge directions, because tunnel resistance is treated as
        // independent of travel direction.
        Edge incomingEdge = getIncomingVertex(direction).getEdge(crossingDirection.getIncomingBranch());
        Edge outgoingEdge = getOutgoingVertex(direction).getEdge(crossingDirection.getOutgoingBranch());
        double leftEdgeTunnelResistance = incomingEdge.getTunnelResistance();
        double rightEdgeTunnelResistance = outgoingEdge.getTunnelResistance();

        if (leftEdgeTunnelResistance != rightEdgeTunnelResistance) {
          c.onTunnelResistanceChange(crossingDirection, leftEdgeTunnelResistance, rightEdgeTunnelResistance);
        }
      }
    }
  }

  /**
   * Callback for gradient changes on specific crossing directions.
   */
  public interface GradientChangeConsumer {
    void onGradientChange(CrossingDirection crossingDirection, double leftEdgeGradient, double rightEdgeGradient);
  }

  /**
   * Returns {@code true} if on one side of the joint the two vertices have different gradients and {@code false} if the
   * two connecting edges have the same gradient.
   * <p>
   * In particular, if the two edges have an opposite direction in world coordinates, the gradient is negated before
   * comparison.
   *
   * @return {@code true} if on one side of the joint differ in gradients or {@code false} if the two connecting edges have
   *         the same gradient.
   */
  public boolean isGradientChange() {
    Edge leftEdge = getFirstVertex().getFirstEdge();
    Edge rightEdge = getSecondVertex().getFirstEdge();
    if (leftEdge != null && rightEdge != null) {
      // For edges pointing opposite ways, a gradient of 2 on one side matches -2 on the other, so
      // only the sign flip is accepted as no change.
      if (leftEdge.hasSameDirection(rightEdge)) {
        return leftEdge.getGradient() != rightEdge.getGradient();
      }
      else {
        return leftEdge.getGradient() != -rightEdge.getGradient();
      }
    }
    return false;
  }

  /**
   * Calls the consumer {@link GradientChangeConsumer#onGradientChange(CrossingDirection, double, double)
   * onGradientChange(CrossingDirection, double, double)} for any valid {@link CrossingDirection} at this joint, if it
   * differs between both connecting edge directions.
   *
   * @param c a consumer of valid crossing directions at this joint.
   */
  public void withGradientChanges(GradientChangeConsumer c) {

    // only the forward direction is checked
    MicroEdge.Direction direction = MicroEdge.Direction.FORWARD;
    for (CrossingDirection crossingDirection : CrossingDirection.values()) {
      if (crossingDirection.isValid(this, direction)) {

        // Edge directions are used so the gradients are seen from the direction of travel and
        // opposite edges need no negation here.
        EdgeDirection incomingEdge = getIncomingVertex(direction).getIncomingEdge(crossingDirection.getIncomingBranch());
        EdgeDirection outgoingEdge = getOutgoingVertex(direction).getOutgoingEdge(crossingDirection.getOutgoingBranch());

        double leftEdgeGradient = incomingEdge.getGradient();
        double rightEdgeGradient = outgoingEdge.getGradient();
        if (leftEdgeGradient != rightEdgeGradient) {
          c.onGradientChange(crossingDirection, leftEdgeGradient, rightEdgeGradient);
        }

      }
    }
  }

  /**
   * Callback for curve radius change on specific crossing directions.
   */
  public interface CurveRadiusChangeConsumer {
    void onCurveRadiusChange(CrossingDirection crossingDirection, double leftEdgeCurveRadius, double rightEdgeCurveRadius);
  }

  /**
   * Returns {@code true} if on one side of the joint the two vertices have different curve radius, and {@code false}
   * otherwise.
   *
   * @return {@code true} if there is a change of curve radius on a joint or {@code false} otherwise.
   */
  public boolean isCurveRadiusChange() {
    Edge leftEdge = getFirstVertex().getFirstEdge();
    Edge rightEdge = getSecondVertex().getFirstEdge();
    if (leftEdge != null && rightEdge != null) {
      return leftEdge.getRadius() != rightEdge.getRadius();
    }
    return false;
  }

  /**
   * Calls the consumer {@link CurveRadiusChangeConsumer#onCurveRadiusChange(CrossingDirection, double, double)
   * onCurveRadiusChange(CrossingDirection, double, double)} for any valid {@link CrossingDirection} at this joint, if
   * it differs between both connecting edges.
   *
   * @param c a consumer of valid crossing directions at this joint.
   */
  public void withCurveRadiusChanges(CurveRadiusChangeConsumer c) {

    // only the forward direction is checked
    MicroEdge.Direction direction = MicroEdge.Direction.FORWARD;
    for (CrossingDirection crossingDirection : CrossingDirection.values()) {
      if (crossingDirection.isValid(this, direction)) {

        EdgeDirection incomingEdge = getIncomingVertex(direction).getIncomingEdge(crossingDirection.getIncomingBranch());
        EdgeDirection outgoingEdge = getOutgoingVertex(direction).getOutgoingEdge(crossingDirection.getOutgoingBranch());
        double leftEdgeCurveRadius = incomingEdge.getRadius();
        double rightEdgeCurveRadius = outgoingEdge.getRadius();
        if (leftEdgeCurveRadius != rightEdgeCurveRadius) {
          c.onCurveRadiusChange(crossingDirection, leftEdgeCurveRadius, rightEdgeCurveRadius);
        }

      }
    }
  }

  /**
   * Callback for a speed changes on specific crossing directions.
   */
  public static interface SpeedChangeConsumer {
    void onSpeedChange(MicroEdge.Direction edgeDirection, CrossingDirection crossingDirection, Speeds leftEdgeSpeeds, Speeds rightEdgeSpeeds);
  }

  /**
   * Returns {@code true} if the kmPoint is set on both vertices and differs between them.
   *
   * @return {@code true} if kmPoints are not {@code null} on both vertices and are not equal.
   */
  public boolean isKmPointChange() {
    Double kmPointFirst = getFirstVertex().getKmPoint();
    Double kmPointSecond = getSecondVertex().getKmPoint();
    // Both points must be set; a single null never counts as a change.
    return kmPointFirst != null && kmPointSecond != null && !Objects.equals(kmPointFirst, kmPointSecond);
  }

  public Double getKmPointChangeAmount() {
    if (isKmPointChange()) {
      // Only the size is returned, e.g. 12.5 and 12.3 give 0.2 whichever side is larger.
      return Math.abs(getFirstVertex().getKmPoint() - getSecondVertex().getKmPoint());
    }
    return null;
  }

  /**
   * The first vertex stands for the joint; after a km point change the second value is only seen
   * per vertex.
   */
  public Double getKmPoint() {
    return getFirstVertex().getKmPoint();
  }

  /**
   * Both vertices get the same value, clearing any km point change.
   */
  public void setKmPoint(Double kmPoint) {
    getFirstVertex().setKmPoint(kmPoint);
    getSecondVertex().setKmPoint(kmPoint);
  }

  /**
   * Vertices are compared by identity; a vertex not on this joint returns the first vertex.
   */
  public Vertex getOtherVertex(Vertex thisVertex) {
    for (Vertex vertex : vertices) {
      if (thisVertex != vertex) {
        return vertex;
      }
    }
    throw new IllegalStateException("There must be two vertices for each joint!");
  }

  @Override
  public void applyToLinkedObjects(Consumer<MicroItem> consumer) {
    super.applyToLinkedObjects(consumer);
    for (Vertex vertex : vertices) {
      consumer.accept(vertex);
      vertex.applyToLinkedObjectsInternal(consumer);
    }
  }

  @Override
  public Object readResolve() {
    // Deserialised vertices need their back reference and listener restored, since neither is set
    // by a constructor on this path.
    for (Vertex vertex : vertices) {
      vertex.setJoint(this);
      vertex.addPropertyChangeListener(this);
    }
    return super.readResolve();
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // A speed change on either side also fires a content-free PROP_EDGES_SPEEDS event before the
    // original event is forwarded.
    if (Edge.PROP_SPEEDSFORWARD.equals(evt.getPropertyName()) || Edge.PROP_SPEEDSBACKWARD.equals(evt.getPropertyName())) {
      propertyChangeSupport.firePropertyChange(PROP_EDGES_SPEEDS, null, null);
    }
    propertyChangeSupport.firePropertyChange(evt);
  }

  public boolean isInsulated() {
    return insulated;
  }

  public void setInsulated(boolean insulated) {
    boolean oldInsulated = this.insulated;
    this.insulated = insulated;
    propertyChangeSupport.firePropertyChange(PROP_INSULATED, oldInsulated, insulated, this::setInsulated);
  }

  public boolean isAxleCounter() {
    return axleCounter;
  }

  public void setAxleCounter(boolean axleCounter) {
    boolean oldAxleCounter = this.axleCounter;
    this.axleCounter = axleCounter;
    propertyChangeSupport.firePropertyChange(PROP_AXLECOUNTER, oldAxleCounter, axleCounter, this::setAxleCounter);
  }

  public boolean isDoubleSwitch() {
    return getFirstVertex().isDoubleSwitch();
  }

  public boolean isDiamondCrossing() {
    // A diamond crossing is a double switch with no point machine on either side.
    return isDoubleSwitch() && !getFirstVertex().isPointMachine() && !getSecondVertex().isPointMachine();
  }

  /**
   * Returns {@code true} if this joint can change to diamond crossing mode.
   * <p>
   * A double switch joint can be a diamond crossing if every route passing through the joint leaves it on the same
   * branch (straight or diverging) on which it entered.
   *
   * @return {@code true} if this joint can be changed to diamond crossing mode
   */
  public boolean isDiamondCrossingAllowed() {
    if (!isDoubleSwitch()) {
      return false;
    }
    for (Vertex vertex : vertices) {
      for (MicroRoute passingRoute : vertex.findPassingRoutes()) {
        for (Pair<EdgeDirection> pair : PairIterable.from(passingRoute.getRouteEdgeDirections())) {
          EdgeDirection incoming = pair.getFirst();
          EdgeDirection outgoing = pair.getSecond();
          if (incoming.getEdgeEnd().getJoint() == this) {
            // An edge that is a vertex's first edge counts as its straight branch; any other edge
            // counts as diverging.
            MicroEdge.SwitchBranch incomingSwitchBranch = incoming.getEdgeEnd().getFirstEdge() == incoming.getEdge() ? MicroEdge.SwitchBranch.STRAIGHT : MicroEdge.SwitchBranch.DIVERGING;
            // The outgoing branch is judged at the vertex across the joint from the one the route
            // arrives at.
            MicroEdge.SwitchBranch outgoingSwitchBranch = outgoing.getEdgeStart().getOtherVertex().getFirstEdge() == outgoing.getEdge() ? MicroEdge.SwitchBranch.STRAIGHT : MicroEdge.SwitchBranch.DIVERGING;
            // A route that changes between straight and diverging would need a point machine, so
            // diamond mode is refused.
            if (incomingSwitchBranch != outgoingSwitchBranch) {
              return false;
            }
          }
        }
      }
    }
    return true;
  }

  /**
   * Switches between normal crossing behavior and diamond crossing behavior. You can switch to diamond crossing
   * behavior only if no route passing the joint changes between the straight and the diverging branch; otherwise an
   * {@link IllegalArgumentException} is thrown. An {@link IllegalStateException} is thrown if this joint is not a
   * double switch.
   *
   * @param diamondCrossing {@code true} if the no-point-machine-mode should be used
   */
  public void setDiamondCrossing(boolean diamondCrossing) {
    // Checked before any route is examined, so a non double switch throws IllegalStateException
    // even when diamondCrossing is false.
    Preconditions.checkState(isDoubleSwitch(), "Not a double switch!");
    if (diamondCrossing) {
      for (Vertex vertex : vertices) {
        for (MicroRoute passingRoute : vertex.findPassingRoutes()) {
          for (Pair<EdgeDirection> pair : PairIterable.from(passingRoute.getRouteEdgeDirections())) {
            EdgeDirection incoming = pair.getFirst();
            EdgeDirection outgoing = pair.getSecond();
            if (incoming.getEdgeEnd().getJoint() == this) {
              MicroEdge.SwitchBranch incomingSwitchBranch = incoming.getEdgeEnd().getFirstEdge() == incoming.getEdge() ? MicroEdge.SwitchBranch.STRAIGHT : MicroEdge.SwitchBranch.DIVERGING;
              MicroEdge.SwitchBranch outgoingSwitchBranch = outgoing.getEdgeStart().getOtherVertex().getFirstEdge() == outgoing.getEdge() ? MicroEdge.SwitchBranch.STRAIGHT : MicroEdge.SwitchBranch.DIVERGING;
              if (incomingSwitchBranch != outgoingSwitchBranch) {
                throw new IllegalArgumentException(String.format("This joint can't be a diamond crossing, would create an illegal movement along route %s", passingRoute));
              }
            }
          }
        }
      }
    }
    // Vertices are changed only after every route passed the check, so a refused request leaves
    // the point machines unchanged.
    for (Vertex vertex : vertices) {
      vertex.setPointMachine(!diamondCrossing);
    }
  }

  protected MacroStation macroStation;

  public MacroStation getMacroStation() {
    return macroStation;
  }

  public MacroStation getDispatcherStation() {
    return macroStation;
  }

  public void setMacroStation(MacroStation macroStation) {
    // Identity equality skips both the event and the edge reset when nothing changes.
    if (macroStation == this.macroStation) return;
    MacroStation oldMacroStation = this.macroStation;
    this.macroStation = macroStation;
    propertyChangeSupport.firePropertyChange(PROP_MACRO_STATION, oldMacroStation, macroStation, this::setMacroStation);

    // Setting a station detaches the macro track from every edge inside the station area; clearing
    // it to null leaves edges untouched.
    if (macroStation != null) {
      for (Vertex vertex : vertices) {
        for (Edge edge : vertex.getEdges()) {
          if (!edge.isOutsideStationArea()) {
            edge.setMacroEdgeTrack(null); // deassociate macro track
          }
        }
      }
    }
  }

  boolean isConnector() {
    return false;
  }

  boolean isBrokenConnector() {
    return false;
  }

  boolean isStationReference() {
    return false;
  }

  public boolean hasEdge(Edge edge) {
    for (Vertex vertex : vertices) {
      if (vertex.hasEdge(edge)) {
        return true;
      }
    }
    return false;
  }

  public boolean isSwitch() {
    for (Vertex vertex : vertices) {
      if (vertex.isSwitch()) {
        return true;
      }
    }
    return false;
  }

  public boolean isBufferStop() {
    // Exclusive or: a buffer stop has edges on exactly one side, so a joint with neither or both
    // sides free is not one.
    return getFirstVertex().isBufferStop() ^ getSecondVertex().isBufferStop();
  }

  public boolean validateAndFix(BiConsumer<MicroModelEntity, String> errorSink) {
    for (Vertex vertex : vertices) {
      vertex.validateAndFix(errorSink);
    }
    return true;
  }

}
