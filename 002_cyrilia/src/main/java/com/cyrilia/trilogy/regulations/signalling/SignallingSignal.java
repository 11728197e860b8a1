/*
 * Describes a signal by its type, function and control mode. Default methods derive
 * classifications from these. Routes and custom aspects are optional and default to empty
 * collections or null.
 */
package com.cyrilia.trilogy.regulations.signalling;

import java.util.Collections;

//TODO passage allowed
public interface SignallingSignal {
  
  // TODO String?
  default String getName() {
    return "";
  }
  
  SignalAspectSequence getStopAspectSequence();
  
  SignalFunction getFunction();
  SignalControl getControl();
  SignalType getType();
  
  default boolean isControlled() {
    return getControl() == SignalControl.CONTROLLED;
  }
  
  default boolean isAutomatic() {
    return getControl() == SignalControl.AUTOMATIC;
  }
  
  default boolean isStop() {
    // A signal counts as a stop signal whenever its type is neither distant nor repeater, so every
    // SignalType falls into exactly one of isStop, isDistant and isRepeater.
    return !getType().isDistant() && !getType().isRepeater();
  }
  
  default boolean isDistant() {
    return getType().isDistant();
  }
  
  default boolean isRepeater() {
    return getType().isRepeater();
  }
  
  default Iterable<SignallingRoute> getSignallingRoutes() {
    return Collections.emptySet();
  }
  
  SignallingSystem getSignallingSystem();
  
  boolean isVirtual();
  boolean isRepeatNextSignalAspect();
  boolean isInnerSignal();
  
  default Iterable<SignalAspect> getCustomSignalAspects(SignallingSystem signallingSystem) {
    return Collections.emptyList();
  }
  
  default SignalAspect getCustomSignalAspect(SignallingRoute signallingRoute, SignalAspect nextSignalAspect) {
    // Returns null unless overridden, so callers must handle a null aspect.
    return null;
  }
  
  // TODO caution may override implementation if classes implementing this are extended
  
  default boolean isHome() {
    return getFunction() == SignalFunction.HOME;
  }
  
  default boolean isExit() {
    return getFunction() == SignalFunction.EXIT;
  }
}
