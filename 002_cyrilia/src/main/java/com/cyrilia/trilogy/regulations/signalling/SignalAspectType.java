/*
 * Four aspect categories, each with a package-private predicate that is true for exactly one
 * constant.
 */
package com.cyrilia.trilogy.regulations.signalling;

public enum SignalAspectType {
  STOP,
  APPROACH,
  ADVANCED_APPROACH,
  PROCEED;

  boolean isStopAspect() {
    return this == STOP;
  }

  boolean isApproachAspect() {
    return this == APPROACH;
  }

  boolean isAdvancedApproachAspect() {
    return this == ADVANCED_APPROACH;
  }

  boolean isProceedAspect() {
    return this == PROCEED;
  }
}
