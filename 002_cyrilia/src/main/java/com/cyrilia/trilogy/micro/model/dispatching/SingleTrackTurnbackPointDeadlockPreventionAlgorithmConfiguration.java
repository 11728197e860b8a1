/*
 * Configuration for the turnback point algorithm with no settings beyond the shared ones; loading
 * post-processing goes entirely to the superclass.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

public class SingleTrackTurnbackPointDeadlockPreventionAlgorithmConfiguration
		extends DispatchingAlgorithmConfiguration {

	public SingleTrackTurnbackPointDeadlockPreventionAlgorithmConfiguration(String algorithmName) {
		super(algorithmName);
	}

	@Override
	public Object readResolve() {
		return super.readResolve();
	}
}
