package com.cyrilia.trilogy.rollingstock.model.brakes;

import com.cyrilia.trilogy.regulations.braking.Brakes;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

/**
 * Creates the {@link Brakes} of a trainset for a given braking system.
 */
public interface BrakesFactory {
	/**
	 * Whether this factory can create brakes for the given system and trainset; check it before
	 * calling createBrakes.
	 */
	boolean isSupported(BrakingSystem brakingSystem, Trainset trainset);
	Brakes createBrakes(BrakingSystem brakingSystem, Trainset trainset);
}
