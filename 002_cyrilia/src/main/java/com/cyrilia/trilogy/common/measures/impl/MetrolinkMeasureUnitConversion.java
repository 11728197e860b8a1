/*
 * Registers the Metrolink table: speeds in mph, kilometre points in miles with four decimals and
 * total distance in miles with three. Plain metres and radius are shown in feet with one decimal,
 * and other quantities keep their units.
 */
package com.cyrilia.trilogy.common.measures.impl;

import com.cyrilia.trilogy.common.measures.spi.BaseMeasureUnitConversion;

public class MetrolinkMeasureUnitConversion extends BaseMeasureUnitConversion {

	public MetrolinkMeasureUnitConversion() {
		addConverter("m/s", "mph", 0, 2.23694);
		addConverter("m", "kmpoint", "mi", 4, 0.000621371);
		addConverter("m", "totaldistance", "mi", 3, 0.000621371);
		addConverter("m", "ft", 1, 3.28084);
		addConverter("m", "radius", "ft", 1, 3.28084);

		addConverter("s", "s", 0, 1.0);

		addConverter("t", "t", 0, 1.0);

		addConverter("kN", "kN", 2, 1.0);
		addConverter("m/s²", "m/s²", 2, 1.0);
		addConverter("kg/m", "tunnelResistance", "kg/m", 2, 1.0);

		addConverter("‰", "gradient", "‰", 1, 1.0);
	}

	@Override
	public String getName() {
		return "Metrolink";
	}
}
