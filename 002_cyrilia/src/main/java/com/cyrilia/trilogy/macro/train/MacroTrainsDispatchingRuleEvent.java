/*
 * Tells whether a dispatching rule entry is about a train entering or exiting.
 */
package com.cyrilia.trilogy.macro.train;

public enum MacroTrainsDispatchingRuleEvent {
  ENTER, EXIT
}
