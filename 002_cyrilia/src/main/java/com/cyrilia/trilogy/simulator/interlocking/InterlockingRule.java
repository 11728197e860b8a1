/*
 * Describes an interlocking rule that can block trains at stop signals, with fluent with-methods
 * that attach an expiration, unlock callbacks, a dispatching rule, or a dispatcher algorithm and
 * reason. fireCallbacks passes an unlock context to the registered callbacks, and the is/get pairs
 * let callers ask which kind of origin a rule carries.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.simulator.CallbackSupport;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.function.Consumer;

public interface InterlockingRule {
  boolean isBlocking(double time, SimTrain train, SimStopSignal signal);

  public boolean isBlockedBy(double time, final SimTrain train, SimStopSignal signal);

  public InterlockingRule withCallback(Consumer<CallbackSupport.OneArgument<InterlockingRuleUnlockedContext>> callback);

  public void fireCallbacks(InterlockingRuleUnlockedContext context);

  public InterlockingRule withExpiration(double expiration);

  public InterlockingRule withDispatchingRule(MacroTrainsDispatchingRule dispatchingRule);

  public InterlockingRule withDispatcherAlgorithm(String dispatcherAlgorithm);

  public InterlockingRule withDispatcherAlgorithmReason(String reason);

  /**
   * Sets the algorithm and then the reason on whatever rule the first call returns, so
   * implementations returning a new instance stay chained correctly.
   */
  default InterlockingRule withDispatcherAlgorithm(String dispatcherAlgorithm, String reason) {
    return withDispatcherAlgorithm(dispatcherAlgorithm).withDispatcherAlgorithmReason(reason);
  }

  boolean isDispatchingRule();
  MacroTrainsDispatchingRule getDispatchingRule();

  boolean isDispatcherAlgorithm();
  String getDispatcherAlgorithm();
  String getDispatcherAlgorithmReason();
}
