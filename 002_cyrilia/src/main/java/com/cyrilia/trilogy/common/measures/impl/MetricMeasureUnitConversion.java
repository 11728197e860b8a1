/*
 * Registers the Metric table: speeds in km/h, and metres with one decimal, both plain and for
 * radius. Total distance is shown in kilometres with three decimals, and the remaining quantities
 * keep their own unit names.
 */
package com.cyrilia.trilogy.common.measures.impl;

import com.cyrilia.trilogy.common.measures.spi.BaseMeasureUnitConversion;

public class MetricMeasureUnitConversion extends BaseMeasureUnitConversion {

	public MetricMeasureUnitConversion() {
		addConverter("m/s", "km/h", 0, 3.6);
		// Kilometre points are shown as kilometres with '+' as the decimal separator, so 12345 m
		// reads "12+345 km". They are edited and parsed as whole metres.
		addConverter("m", "kmpoint", new SplitMeasureUnitConverter(
				new DecimalCustomSeparatorMeasureUnitConverter(0.001, "km", 3, '+'),
				new IdentityMeasureUnitConverter("m")));
		addConverter("m", "m", 1, 1.0);
		addConverter("m", "totaldistance", "km", 3, 0.001);
		addConverter("m", "radius", "m", 1, 1.0);

		addConverter("s", "s", 0, 1.0);

		addConverter("t", "t", 0, 1.0);

		addConverter("kN", "kN", 2, 1.0);
		addConverter("m/s²", "m/s²", 2, 1.0);
		addConverter("kg/m", "tunnelResistance", "kg/m", 2, 1.0);

		addConverter("‰", "gradient", "‰", 1, 1.0);
	}

	@Override
	public String getName() {
		return "Metric";
	}
}
