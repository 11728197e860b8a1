/*
 * Wraps another SignallingRoute and forwards every call to it unchanged, so a subclass can
 * override only the methods it wants to alter and get the rest from the wrapped object. The
 * delegate is fixed at construction and never replaced. Each interface default method is
 * overridden here too, so the wrapped route's own versions run instead of the interface defaults
 * applied to the decorator.
 */
package com.cyrilia.trilogy.regulations.signalling;

import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;

import java.util.Collection;
import java.util.List;

public class SignallingRouteDecorator implements SignallingRoute {

  /**
   * Every method delegates to this route. If it is null, construction succeeds but the first
   * forwarded call throws NullPointerException.
   */
  private final SignallingRoute signallingRoute;

  public SignallingRouteDecorator(SignallingRoute signallingRoute) {
    this.signallingRoute = signallingRoute;
  }

  @Override
  public SignalAspectSequence getProceedAspectSequence() {
    return signallingRoute.getProceedAspectSequence();
  }
  
  @Override
  public boolean isProceedAspectSequenceSpeedSet() {
    // The wrapped route answers its own check, so a subclass that overrides
    // getProceedAspectSequenceSpeed must also override this method for the two to agree.
    return signallingRoute.isProceedAspectSequenceSpeedSet();
  }

  @Override
  public Double getProceedAspectSequenceSpeed() {
    return signallingRoute.getProceedAspectSequenceSpeed();
  }

  @Override
  public boolean isSlowSpeedZoneSet() {
    return signallingRoute.isSlowSpeedZoneSet();
  }

  @Override
  public SignalAspectSequence getApproachAspectSequence() {
    return signallingRoute.getApproachAspectSequence();
  }

  @Override
  public SignalAspectSequence getEntryInOccupiedBlockAspectSequence() {
    return signallingRoute.getEntryInOccupiedBlockAspectSequence();
  }

  @Override
  public boolean isReserveWithNextRoute() {
    return signallingRoute.isReserveWithNextRoute();
  }

  @Override
  public boolean isDiverging() {
    return signallingRoute.isDiverging();
  }

  @Override
  public boolean isConverging() {
    return signallingRoute.isConverging();
  }

  @Override
  public boolean isDivergingOrConverging() {
    // The wrapped route answers this, so a subclass that overrides isDiverging or isConverging
    // must override this too, or it still reports the wrapped route's values.
    return signallingRoute.isDivergingOrConverging();
  }

  @Override
  public double getLength() {
    return signallingRoute.getLength();
  }

  @Override
  public double getMaximumSpeed() {
    return signallingRoute.getMaximumSpeed();
  }

  @Override
  public double getMaximumSpeed(SpeedType trainsetSpeedType) {
    return signallingRoute.getMaximumSpeed(trainsetSpeedType);
  }

  @Override
  public double getMinimumSpeedLimit() {
    return signallingRoute.getMinimumSpeedLimit();
  }

  @Override
  public boolean isApproachZoneSet() {
    return signallingRoute.isApproachZoneSet();
  }

  @Override
  public ApproachZone getApproachZone() {
    return signallingRoute.getApproachZone();
  }

  @Override
  public boolean isAtpApproachZoneSet() {
    return signallingRoute.isAtpApproachZoneSet();
  }

  @Override
  public AtpApproachZone getAtpApproachZone() {
    return signallingRoute.getAtpApproachZone();
  }

  @Override
  public boolean isStopPointDistanceAllowed() {
    return signallingRoute.isStopPointDistanceAllowed();
  }

  @Override
  public boolean isStopPointDistanceSet() {
    return signallingRoute.isStopPointDistanceSet();
  }

  @Override
  public Double getStopPointDistance() {
    return signallingRoute.getStopPointDistance();
  }

  @Override
  public boolean isBufferStopTarget() {
    return signallingRoute.isBufferStopTarget();
  }

  @Override
  public boolean isPassInhibited() {
    return signallingRoute.isPassInhibited();
  }

  @Override
  public SignallingSignal getStartingSignal() {
    return signallingRoute.getStartingSignal();
  }

  @Override
  public SignallingSignal getNextSignal(SignallingSignal signal) {
    return signallingRoute.getNextSignal(signal);
  }

  @Override
  public SignallingSystem getSignallingSystem() {
    return signallingRoute.getSignallingSystem();
  }

  @Override
  public BrakingSystem getBrakingSystem() {
    return signallingRoute.getBrakingSystem();
  }

  @Override
  public Collection<TrainProtectionSystem> getTrainProtectionSystems() {
    return signallingRoute.getTrainProtectionSystems();
  }

  @Override
  public List<ApproachConstraint> getApproachConstraints(TrainProtectionSystem trainProtectionSystem, SpeedType trainsetSpeedType, Train train) {
    return signallingRoute.getApproachConstraints(trainProtectionSystem, trainsetSpeedType, train);
  }

  @Override
  public Iterable<SignallingRoute> getRouteClasses() {
    // The interface default would return a singleton holding this decorator. Forwarding instead
    // returns whatever the wrapped route gives, which for a route using that default is a
    // singleton of the wrapped route, not of the decorator.
    return signallingRoute.getRouteClasses();
  }

  @Override
  public boolean isAspectTypeSupported(RouteEntryAspectType aspectType) {
    // The wrapped route decides which entry aspects it supports. Under the interface default only
    // STOP and PROCEED are supported.
    return signallingRoute.isAspectTypeSupported(aspectType);
  }

  @Override
  public boolean isInterlockingRoute() {
    return signallingRoute.isInterlockingRoute();
  }

  @Override
  public boolean isStationRoute() {
    return signallingRoute.isStationRoute();
  }
}
