/*
 * Registers the SI table. Every listed unit keeps its own name at scale 1, except tonnes, which
 * are shown as kilograms (times 1000). Speeds and all metre values show whole numbers.
 */
package com.cyrilia.trilogy.common.measures.impl;

import com.cyrilia.trilogy.common.measures.spi.BaseMeasureUnitConversion;

public class SIMeasureUnitConversion extends BaseMeasureUnitConversion {

	public SIMeasureUnitConversion() {
		addConverter("m/s", "m/s", 0, 1.0);
		addConverter("m", "kmpoint", "m", 0, 1.0);
		addConverter("m", "m", 0, 1.0);
		addConverter("m", "totaldistance", "m", 0, 1.0);
		addConverter("m", "radius", "m", 0, 1.0);

		addConverter("s", "s", 0, 1.0);

		addConverter("kN", "kN", 2, 1.0);
		addConverter("t", "kg", 0, 1000.0);
		addConverter("m/s²", "m/s²", 2, 1.0);
		addConverter("kg/m", "tunnelResistance", "kg/m", 2, 1.0);

		addConverter("‰", "gradient", "‰", 1, 1.0);
	}

	@Override
	public String getName() {
		return "SI";
	}
}
