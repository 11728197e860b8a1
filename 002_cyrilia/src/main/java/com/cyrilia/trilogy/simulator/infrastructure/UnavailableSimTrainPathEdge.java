package com.cyrilia.trilogy.simulator.infrastructure;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.micro.model.AbstractMarker;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.SuppliedCapabilities;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.simulation.state.SimulationEdgeDirectionReference;
import com.cyrilia.trilogy.simulation.state.SimulationVertexReference;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import java.util.Collection;
import java.util.Optional;

/**
 * <p>The edge that does not exist in the graph.</p>
 *
 * <p>A singleton SimTrainPathEdge of infinite length standing for track that is not available.
 * Its vertices cannot be passed by a train and most of its operations are not supported.</p>
 *
 * @see SimTrainPathEdge
 */
public class UnavailableSimTrainPathEdge implements SimTrainPathEdge {

  /**
   * Created eagerly and exposed only through getInstance, since the constructor is private.
   */
  private final static SimTrainPathEdge INSTANCE = new UnavailableSimTrainPathEdge();

  /**
   * @return an instance of this class
   */
  public static SimTrainPathEdge getInstance() {
    return INSTANCE;
  }

  /**
   * Creates a new instance of UnavailableSimTrainPathEdge
   */
  private UnavailableSimTrainPathEdge() {
    /* do nothing */
  }

  // <editor-fold defaultstate="collapsed" desc="SimTrainPathEdge interface implementation">
  @Override
  public String getName() {
    return "Unavailable edge";
  }

  @Override
  public String getDescription() {
    return "Unavailable edge";
  }

  /**
   * @return Double.POSITIVE_INFINITY
   */
  @Override
  public double getLength() {
    // Any finite offset along this edge stays short of its end.
    return Double.POSITIVE_INFINITY;
  }

  /**
   * @return NaN
   */
  @Override
  public double getMaxTrainSpeed() {
    // NaN makes every less-than or greater-than comparison false, so a speed check against this
    // limit never passes.
    return Double.NaN;
  }

  /**
   * @return NaN
   */
  @Override
  public double getMaxTrackSpeed() {
    return Double.NaN;
  }

  /**
   * @return 0
   */
  @Override
  public double getTunnelFactor() {
    return 0;
  }

  /**
   * @return 0
   */
  @Override
  public double getGradient() {
    return 0;
  }

  /**
   * @return 0
   */
  @Override
  public double getRadius() {
    return 0;
  }

  @Override
  public double getAdhesion() {
    return 1.25;
  }

  @Override
  public Double calculateKmPoint(double offset) {
    // No kilometre point exists on this edge, so callers must handle a null result.
    return null;
  }

  @Override
  public SimVertex getStartingVertex() {
    // A new anonymous vertex is built on each call, so two calls return distinct objects that
    // differ by identity.
    return new SimVertex() {
      @Override
      public String getName() {
        return "End of track";
      }

      @Override
      public SimStation getStation() {
        return null;
      }

      @Override
      public SimStation getDispatcherStation() {
        return null;
      }

      @Override
      public boolean isStationReference() {
        return false;
      }

      @Override
      public OperationControlPoint getControlPoint() {
        return null;
      }

      @Override
      public <T extends Signal> Optional<T> getSignal(Class<T> signalType) {
        return Optional.empty();
      }

      @Override
      public <T extends AbstractMarker> Optional<T> getMarker(Class<T> markerType) {
        return Optional.empty();
      }

      @Override
      public void trainPass(double time, SimTrain simTrain) {
        // Reaching this vertex is treated as an error and throws UnsupportedOperationException
        // with this message.
        throw new UnsupportedOperationException("SPAD or train rerailed");
      }

      @Override
      public SimulationVertexReference getReference() {
        throw new UnsupportedOperationException("Not supported yet.");
      }
    };
  }

  @Override
  public SimVertex getEndingVertex() {
    // Same as the starting vertex apart from its name, and again a fresh object per call.
    return new SimVertex() {
      @Override
      public String getName() {
        return "Neverland";
      }

      @Override
      public SimStation getStation() {
        return null;
      }

      @Override
      public SimStation getDispatcherStation() {
        return null;
      }

      @Override
      public boolean isStationReference() {
        return false;
      }

      @Override
      public OperationControlPoint getControlPoint() {
        return null;
      }

      @Override
      public <T extends Signal> Optional<T> getSignal(Class<T> signalType) {
        return Optional.empty();
      }

      @Override
      public <T extends AbstractMarker> Optional<T> getMarker(Class<T> markerType) {
        return Optional.empty();
      }

      @Override
      public void trainPass(double time, SimTrain simTrain) {
        throw new UnsupportedOperationException("SPAD or train rerailed");
      }

      @Override
      public SimulationVertexReference getReference() {
        throw new UnsupportedOperationException("Not supported yet.");
      }
    };
  }

  /**
   * @throws IllegalArgumentException always
   */
  @Override
  public PowerSupply getPowerSupply(Collection<PowerSupply> supportedPowerSupplies) {
    // Throws IllegalArgumentException, unlike the other failing methods here, so a caller catching
    // only UnsupportedOperationException will not catch it.
    throw new IllegalArgumentException("No Power Supplies can be used!");
  }

  /**
   * @throws UnsupportedOperationException always
   */
  @Override
  public BrakingSystem getBrakingSystem(SuppliedCapabilities suppliedCapabilities) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * @throws UnsupportedOperationException
   */
  @Override
  public void occupy(double time, SimTrain simTrain) {
    throw new UnsupportedOperationException("Not supported.");
  }

  /**
   * @throws UnsupportedOperationException
   */
  @Override
  public void free(double time, SimTrain simTrain) {
    throw new UnsupportedOperationException("Not supported.");
  }

  @Override
  public void lock(double time, SimTrain simTrain) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void unlock(double time, SimTrain simTrain) {
    throw new UnsupportedOperationException("Not supported yet.");
  }
// </editor-fold>

  @Override
  public SimulationEdgeDirectionReference getReference() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean isNextTo(SimTrainPathEdge other) {
    // True for any argument, null included.
    return true;
  }

}
