/*
 * Wraps a model Vertex as a simulation entity, resolving its station and dispatcher station
 * through the factory once at construction and answering name, signal, marker and control-point
 * queries from the model. A train pass is split in two: trainPass runs the trailing hook on this
 * vertex, then the facing hook on the opposite vertex, which is created through the factory on
 * first use and cached. Both hooks do nothing here, so subclasses decide what a pass means.
 * Stopwatch lookups are cached after the first call; every other marker lookup streams over the
 * vertex and joint markers again.
 */
package com.cyrilia.trilogy.simulator.infrastructure;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.micro.model.AbstractMarker;
import com.cyrilia.trilogy.micro.model.Stopwatch;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.items.MicroStationJoint;
import com.cyrilia.trilogy.micro.model.items.MicroStationTrackJoint;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.simulation.state.SimulationVertexReference;
import com.cyrilia.trilogy.simulator.AbstractReferenceableSimEntity;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Optional;
import java.util.stream.Stream;

public class StandardSimVertex extends AbstractReferenceableSimEntity<SimulationVertexReference> implements SimVertex {

  protected final SimEntityFactory factory;
  protected final Vertex vertex;
  protected final SimStation station;
  protected final SimStation dispatcherStation;
  /**
   * Stays null until getOtherVertex first runs; being transient, it is left out of Java
   * serialization and rebuilt on demand afterwards.
   */
  private transient StandardSimVertex cachedOtherVertex;
  /**
   * Three states: null means not looked up yet, an empty Optional means looked up and none found,
   * a present Optional holds the found stopwatch.
   */
  private transient Optional<Stopwatch> cachedStopwatch;

  public StandardSimVertex(Vertex vertex, SimEntityFactory factory) {

    Preconditions.checkArgument(vertex != null);
    Preconditions.checkArgument(factory != null);

    this.vertex = vertex;
    this.factory = factory;

    MacroStation station = vertex.getMacroStation();
    // Null when the vertex has no macro station, and getStation then returns null.
    this.station = station == null ? null : factory.createEntityFor(station, SimStation.class);
    MacroStation dispatcherStation = vertex.getDispatcherStation();
    this.dispatcherStation = dispatcherStation == null ? null : factory.createEntityFor(dispatcherStation, SimStation.class);

  }

  @Override
  public String getName() {
    return vertex.getName();
  }

  @Override
  public String toString() {
    return vertex.toString();
  }

  @Override
  public boolean isStationReference() {
    return vertex.isStationReference();
  }

  @Override
  public SimStation getStation() {
    return station;
  }

  @Override
  public OperationControlPoint getControlPoint() {
    /* Try to return the macro station track or the macro station or null if no station */

    Joint joint = vertex.getJoint();
    // A track joint prefers its track and falls back to the joint's station when it has no track;
    // a plain station joint gives only the station.
    if (joint instanceof MicroStationTrackJoint) {
      MacroStationTrack macroStationTrack = ((MicroStationTrackJoint) joint).getMacroStationTrack();
      if (macroStationTrack != null) {
        return macroStationTrack;
      }
      return joint.getMacroStation();
    }

    if (joint instanceof MicroStationJoint) {
      return joint.getMacroStation();
    }

    /* we are not near a station */
    return null;
  }

  @Override
  public SimStation getDispatcherStation() {
    return dispatcherStation;
  }

  @Override
  public <T extends Signal> Optional<T> getSignal(Class<T> signalType) {

    // Gives empty both when the vertex has no signal and when its signal is not of the requested
    // type.
    return Optional.ofNullable(vertex.getSignal())
            .filter(signalType::isInstance)
            .map(signalType::cast);

  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends AbstractMarker> Optional<T> getMarker(Class<T> markerType) {
    /* Stopwatch lookups are cached, so they only look at the vertex markers once */
    if (markerType.equals(Stopwatch.class)) {
      // Unlike the general path below, this searches only the vertex's own markers, not the
      // joint's.
      if (cachedStopwatch == null) {
        cachedStopwatch = vertex.getMarkers().stream()
                .filter(Stopwatch.class::isInstance)
                .map(Stopwatch.class::cast)
                .findAny();
      }
      // The double cast is needed because Optional<Stopwatch> cannot be cast straight to
      // Optional<T>; it holds because markerType equals Stopwatch.class, so T is Stopwatch.
      return (Optional<T>)(Optional<?>)cachedStopwatch;
    }

    /* Not a stopwatch? All right, take the not optimized stream */
    return Stream.concat(vertex.getMarkers().stream(),
                           vertex.getJoint().getMarkers().stream())
                   .filter(markerType::isInstance)
                   .map(markerType::cast)
                   .findAny();
  }

  @Override
  protected SimulationVertexReference createReference() {
    return new SimulationVertexReference(vertex);
  }

  /**
   * Base version ignores the pass; subclasses override it, as SwitchSimVertex does to count
   * passes.
   */
  protected void trailingPass(double time, SimTrain train) {
    /* subclass responsibility */
  }

  protected void facingPass(double time, SimTrain train) {
    /* subclass responsibility */
  }

  /**
   * The other vertex is asked for as StandardSimVertex because trainPass needs its protected
   * facingPass hook.
   */
  private StandardSimVertex getOtherVertex() {
    if (cachedOtherVertex == null) {
      cachedOtherVertex = factory.createEntityFor(vertex.getOtherVertex(), StandardSimVertex.class);
    }
    return cachedOtherVertex;
  }

  @Override
  public final void trainPass(double time, SimTrain simTrain) {
    // Order is fixed: trailing on this vertex first, then facing on the other vertex; the method
    // is final so subclasses only change the hooks.
    trailingPass(time, simTrain);
    getOtherVertex().facingPass(time, simTrain);
  }


}
