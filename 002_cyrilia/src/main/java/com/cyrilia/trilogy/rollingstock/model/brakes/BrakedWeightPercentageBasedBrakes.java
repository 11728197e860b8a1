package com.cyrilia.trilogy.rollingstock.model.brakes;

import com.cyrilia.trilogy.regulations.braking.Brakes;

/**
 * Brakes that expose the braked weight percentage (BWP).
 */
public interface BrakedWeightPercentageBasedBrakes extends Brakes {
	/**
	 * Braked weight percentage; only ETCSBrakesModel validation shows a rule for it, which is that
	 * it must be positive.
	 */
	double getBWP();
}
