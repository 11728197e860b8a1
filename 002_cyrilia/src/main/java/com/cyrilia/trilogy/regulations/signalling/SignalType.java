/*
 * Enumerates signal types. Each type pairs a display name, returned by toString, with the fixed
 * set of aspect types it can show. Callers query that set with isAspectTypePresent and classify a
 * type with isDistant and isRepeater.
 */
package com.cyrilia.trilogy.regulations.signalling;

import static com.cyrilia.trilogy.regulations.signalling.SignalAspectType.ADVANCED_APPROACH;
import static com.cyrilia.trilogy.regulations.signalling.SignalAspectType.APPROACH;
import static com.cyrilia.trilogy.regulations.signalling.SignalAspectType.PROCEED;
import static com.cyrilia.trilogy.regulations.signalling.SignalAspectType.STOP;

import java.util.EnumSet;
import java.util.Set;

public enum SignalType {
  
  SHUNT_2_ASPECTS(Bundle.SignalType_SHUNT_2_ASPECT(), STOP, PROCEED),
  LIMIT_OF_SHUNT(Bundle.SignalType_LIMIT_OF_SHUNT(), STOP),
  BUFFER_STOP(Bundle.SignalType_BUFFER_STOP(), STOP),
  MAIN_2_ASPECTS(Bundle.SignalType_MAIN_2_ASPECT(), STOP, PROCEED),
  DISTANT(Bundle.SignalType_DISTANT(), APPROACH, PROCEED),
  DISTANT_3_ASPECT(Bundle.SignalType_DISTANT_3_ASPECT(), APPROACH, ADVANCED_APPROACH, PROCEED),
  STARTER(Bundle.SignalType_STARTER(), STOP, PROCEED),
  REPEATER_2_ASPECT(Bundle.SignalType_REPEATER_2_ASPECT(), STOP, PROCEED),
  REPEATER_3_ASPECT(Bundle.SignalType_REPEATER_3_ASPECT(), APPROACH, ADVANCED_APPROACH, PROCEED),
  COMBINED_3_ASPECTS(Bundle.SignalType_COMBINED_3_ASPECT(), STOP, APPROACH, PROCEED),
  COMBINED_4_ASPECTS(Bundle.SignalType_COMBINED_4_ASPECT(), STOP, APPROACH, ADVANCED_APPROACH, PROCEED);
  
  private final String displayName;
  private final Set<SignalAspectType> aspectTypes;

  private SignalType(String displayName, SignalAspectType first, SignalAspectType... rest) {
    this.displayName = displayName;
    // EnumSet.of with a separate first argument means every type has at least one aspect, and a
    // repeated aspect is stored once. DISTANT_3_ASPECT, for example, holds APPROACH,
    // ADVANCED_APPROACH and PROCEED, so isAspectTypePresent(STOP) is false for it.
    this.aspectTypes = EnumSet.of(first, rest);
  }
  
  public boolean isAspectTypePresent(SignalAspectType aspectType) {
    return aspectTypes.contains(aspectType);
  }
  
  public boolean isDistant() {
    return this == DISTANT || this == DISTANT_3_ASPECT;
  }
  
  public boolean isRepeater() {
    // STARTER is counted here along with both repeater types, so SignallingSignal.isStop is false
    // for a signal of type STARTER.
    return this == REPEATER_2_ASPECT || this == REPEATER_3_ASPECT || this == STARTER;
  }
  
  @Override
  public String toString() {
    return displayName;
  }
}
