/*
 * Registers the Imperial table: speeds in mph, kilometre points as miles and chains, plain metres
 * in yards, total distance in miles with four decimals and radius in yards. Time, mass, force,
 * acceleration, tunnel resistance and gradient keep their own unit names.
 */
package com.cyrilia.trilogy.common.measures.impl;

import com.cyrilia.trilogy.common.measures.spi.BaseMeasureUnitConversion;

public class ImperialMeasureUnitConversion extends BaseMeasureUnitConversion {

	public ImperialMeasureUnitConversion() {
		addConverter("m/s", "mph", 0, 2.23694);
		addConverter("m", "kmpoint", new MilesAndChainConverter());
		addConverter("m", "yd", 0, 1.09361);
		addConverter("m", "totaldistance", "mi", 4, 0.000621371);
		addConverter("m", "radius", "yd", 0, 1.09361);

		addConverter("s", "s", 0, 1.0);

		addConverter("t", "t", 0, 1.0);

		addConverter("kN", "kN", 2, 1.0);
		addConverter("m/s²", "m/s²", 2, 1.0);
		addConverter("kg/m", "tunnelResistance", "kg/m", 2, 1.0);

		addConverter("‰", "gradient", "‰", 1, 1.0);
	}

	@Override
	public String getName() {
		return "Imperial";
	}
}
