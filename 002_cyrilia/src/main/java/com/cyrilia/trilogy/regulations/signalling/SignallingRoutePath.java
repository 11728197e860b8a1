/*
 * Describes a route's track path: length, average gradient, diverging or converging layout, speed
 * limits, its starting and target signals, and its signalling system.
 */
package com.cyrilia.trilogy.regulations.signalling;

import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

public interface SignallingRoutePath {
  
  boolean isDiverging();
  boolean isConverging();
  
  double getLength();
  
  double getAverageGradient();
  
  double getMaximumSpeed();
  double getMaximumSpeed(SpeedType trainsetSpeedType);
  double getMinimumSpeedLimit();
  
  SignallingSignal getStartingSignal();
  SignallingSignal getTargetSignal();
  
  SignallingSystem getSignallingSystem();
}
