/*
 * Conditions seen by one part of a trainset where it sits on the track: supply, braking system,
 * adhesion, gradient and the resistances these give.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;

public interface SimTrainsetPartFootprint {
	double getLength();

	double getWeight();

	PowerSupply getPowerSupply();

	BrakingSystem getBrakingSystem();

	double getAdhesionFactor();

	/**
	 * The only resistance here that takes the speed as an input.
	 */
	double getTunnelResistance(double speed);

	double getGradientResistance();

	double getGradient();

	double getCurveResistance();

	String getDescription();
}
