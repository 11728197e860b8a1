/*
 * Formats display text with a chosen decimal separator; editing text and parsing keep the
 * inherited default-locale format.
 */
package com.cyrilia.trilogy.common.measures.impl;

import java.text.DecimalFormatSymbols;

public class DecimalCustomSeparatorMeasureUnitConverter extends DecimalMeasureUnitConverter {

	public DecimalCustomSeparatorMeasureUnitConverter(double coefficient, String toUnit, int decimals, char separator) {
		super(coefficient, toUnit, decimals);

		// Starts from the default locale's symbols and replaces only the decimal separator.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator(separator);

		displayNumberFormat.setDecimalFormatSymbols(symbols);
	}
}
