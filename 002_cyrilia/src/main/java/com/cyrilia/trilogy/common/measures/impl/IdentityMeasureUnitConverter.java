/*
 * Passes values through unscaled, as whole numbers labelled with the given unit.
 */
package com.cyrilia.trilogy.common.measures.impl;

public class IdentityMeasureUnitConverter extends DecimalMeasureUnitConverter {

	public IdentityMeasureUnitConverter(String toUnit) {
		super(1, toUnit, 0);
	}
}
