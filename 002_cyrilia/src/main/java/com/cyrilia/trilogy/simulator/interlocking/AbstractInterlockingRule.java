/*
 * Gives interlocking rules a shared base for unlock callbacks and optional dispatching metadata.
 * Callers register callbacks through withCallback and the rule later runs them via fireCallbacks.
 * The fluent setters return the same instance so they can be chained, while withExpiration returns
 * a new wrapper instead.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.simulator.CallbackSupport;

import java.util.function.Consumer;

public abstract class AbstractInterlockingRule implements InterlockingRule {
	
	// callback support for unlocking completed event
	private final CallbackSupport.OneArgument<InterlockingRuleUnlockedContext> callbackSupport = 
			new CallbackSupport.OneArgument<>();
	
	private MacroTrainsDispatchingRule dispatchingRule;
	private String dispatcherAlgorithm;
	private String dispatcherAlgorithmReason;

	@Override
	public AbstractInterlockingRule withCallback(Consumer<CallbackSupport.OneArgument<InterlockingRuleUnlockedContext>> s) {
		// The caller receives the callback holder itself and registers listeners on it; nothing is
		// fired here.
		s.accept(callbackSupport);
		return this;
	}
	
	@Override
	public void fireCallbacks(InterlockingRuleUnlockedContext context) {
		callbackSupport.fireCallbacks(context);
	}

	@Override
	public InterlockingRule withExpiration(final double expirationTime) {
		// Returns a wrapper around this rule rather than changing it, so the fluent chain must
		// continue on the returned object to keep the expiration.
		return new ExpiringInterlockingRuleAdapter(this, expirationTime);
	}

	@Override
	public AbstractInterlockingRule withDispatchingRule(MacroTrainsDispatchingRule dispatchingRule) {
		this.dispatchingRule = dispatchingRule;
		return this;
	}

	@Override
	public MacroTrainsDispatchingRule getDispatchingRule() {
		return dispatchingRule;
	}

	@Override
	public boolean isDispatchingRule() {
		// A rule counts as a dispatching rule only once a non-null dispatching rule has been set;
		// the dispatcher algorithm check below uses the same null test.
		return dispatchingRule != null;
	}

	@Override
	public AbstractInterlockingRule withDispatcherAlgorithm(String dispatcherAlgorithm) {
		this.dispatcherAlgorithm = dispatcherAlgorithm;
		return this;
	}

	@Override
	public boolean isDispatcherAlgorithm() {
		return dispatcherAlgorithm != null;
	}

	@Override
	public String getDispatcherAlgorithm() {
		return dispatcherAlgorithm;
	}

	@Override
	public AbstractInterlockingRule withDispatcherAlgorithmReason(String reason) {
		this.dispatcherAlgorithmReason = reason;
		return this;
	}

	@Override
	public String getDispatcherAlgorithmReason() {
		return dispatcherAlgorithmReason;
	}
}
