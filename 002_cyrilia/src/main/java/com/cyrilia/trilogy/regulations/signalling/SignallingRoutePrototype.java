/*
 * Holds the configurable settings of a route: aspect sequences, reservation and release timing,
 * fleeting, approach zones, stop point distance and braking system. Optional values have an isXSet
 * check, and the implementations in SignallingRoutePrototypeFactory throw from the matching getter
 * when that check is false.
 */
package com.cyrilia.trilogy.regulations.signalling;

import com.cyrilia.trilogy.regulations.braking.BrakingSystem;

public interface SignallingRoutePrototype {
  
  SignalAspectSequence getProceedAspectSequence();
  Double getProceedAspectSequenceSpeed();
  
  SignalAspectSequence getApproachAspectSequence();
  
  // TODO falso se finale? forse non ha rilevanza...
  boolean isReserveWithNextRoute();
  boolean isRequireNextRoute();
  
  boolean isMaximumAllowedTrainsetLengthSet();
  double getMaximumAllowedTrainsetLength();
  boolean isReservationDepthSet();
  Integer getReservationDepth();
  Integer getReserveTime();
  Integer getReleaseTime();
  
  boolean isAllowFleeting();
  
  boolean isApproachZoneSet();
  ApproachZone getApproachZone();
  boolean isAtpApproachZoneSet();
  AtpApproachZone getAtpApproachZone();
  
  boolean isStopPointDistanceSet();
  Double getStopPointDistance();
  
  BrakingSystem getBrakingSystem();
}
