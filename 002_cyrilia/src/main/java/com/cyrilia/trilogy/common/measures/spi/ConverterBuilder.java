/*
 * Collects options for one decimal converter and builds it. The target unit defaults to the source
 * unit, decimals to 0 and the coefficient to 1. Setting a decimal separator switches the result to
 * the custom-separator converter.
 */
package com.cyrilia.trilogy.common.measures.spi;

import com.cyrilia.trilogy.common.measures.impl.DecimalCustomSeparatorMeasureUnitConverter;
import com.cyrilia.trilogy.common.measures.impl.DecimalMeasureUnitConverter;

public class ConverterBuilder {

	private String toUnit;
	private int decimals = 0;
	private Character decimalSeparator;
	private double coefficient = 1.0;

	/**
	 * Package-private, so builders come from this package, such as BaseMeasureUnitConversion,
	 * which passes the source unit as the default target.
	 */
	ConverterBuilder(String fromUnit) {
		toUnit = fromUnit;
	}

	public ConverterBuilder toUnit(String measureUnit) {
		toUnit = measureUnit;
		return this;
	}

	public ConverterBuilder decimals(int decimals) {
		this.decimals = decimals;
		return this;
	}

	public ConverterBuilder decimalSeparator(Character decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
		return this;
	}

	public ConverterBuilder coefficient(double coefficient) {
		this.coefficient = coefficient;
		return this;
	}

	public MeasureUnitConverter build() {
		// A null separator keeps the default locale's separator.
		if (decimalSeparator != null)
			return new DecimalCustomSeparatorMeasureUnitConverter(coefficient, toUnit, decimals, decimalSeparator);
		return new DecimalMeasureUnitConverter(coefficient, toUnit, decimals);
	}
}
