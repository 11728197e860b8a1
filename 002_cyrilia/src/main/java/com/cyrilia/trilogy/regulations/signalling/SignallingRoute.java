package com.cyrilia.trilogy.regulations.signalling;

import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

// TODO proposed entry signal
// TODO call on point
// TODO condition - speed limit condition
// TODO clearing point, pass...
// TODO possibility to set a different approach zone for each route
public interface SignallingRoute {
  
  /**
   * May return null, as the default prototypes do.
   */
  SignalAspectSequence getProceedAspectSequence();
  Double getProceedAspectSequenceSpeed();
  /**
   * A null speed means no proceed sequence speed is set, so callers should check this before
   * unboxing.
   */
  default boolean isProceedAspectSequenceSpeedSet() {
    return getProceedAspectSequenceSpeed() != null;
  }
  boolean isSlowSpeedZoneSet();
  
  // TODO maybe also for entry aspect? check if it's used anywhere
  default SignalAspectSequence getApproachAspectSequence() {
    return null;
  }
  
  default SignalAspectSequence getEntryInOccupiedBlockAspectSequence() {
    return null;
  }
  
  boolean isReserveWithNextRoute();
  
  boolean isDiverging();
  boolean isConverging();
  /**
   * Implementations overriding isDiverging or isConverging need not override this, since it
   * combines both.
   */
  default boolean isDivergingOrConverging() {
    return isDiverging() || isConverging();
  }
  
  double getLength();
  double getMaximumSpeed();
  double getMaximumSpeed(SpeedType trainsetSpeedType);
  double getMinimumSpeedLimit();
  
  boolean isApproachZoneSet();
  ApproachZone getApproachZone();
  
  boolean isAtpApproachZoneSet();
  AtpApproachZone getAtpApproachZone();
  
  boolean isStopPointDistanceAllowed();
  boolean isStopPointDistanceSet();
  /**
   * Nullable box; read it only after isStopPointDistanceSet returns true.
   */
  Double getStopPointDistance();
  boolean isBufferStopTarget();
  
  boolean isPassInhibited();
  
  SignallingSignal getStartingSignal();
  SignallingSignal getNextSignal(SignallingSignal signal); // TODO repeatable in route
  
  SignallingSystem getSignallingSystem();
  BrakingSystem getBrakingSystem();
  
  Collection<TrainProtectionSystem> getTrainProtectionSystems();
  
  List<ApproachConstraint> getApproachConstraints(TrainProtectionSystem trainProtectionSystem, SpeedType trainsetSpeedType, Train train);
  
  boolean isInterlockingRoute();
  boolean isStationRoute();
  
  // TODO find better name
  default Iterable<SignallingRoute> getRouteClasses() {
    return Collections.singleton(this);
  }
  
  /**
   * By default only STOP and PROCEED entries are accepted, so any other entry aspect must be
   * enabled by an override.
   */
  default boolean isAspectTypeSupported(RouteEntryAspectType aspectType) {
    return aspectType == RouteEntryAspectType.STOP || aspectType == RouteEntryAspectType.PROCEED;
  }
}
