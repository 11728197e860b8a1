/*
 * Contract for turning one unit's values into displayed numbers and text, and for parsing edited
 * text back into the original unit.
 */
package com.cyrilia.trilogy.common.measures.spi;

public interface MeasureUnitConverter {

	String displayText(double originalValue);

	double displayValue(double originalValue);

	double originalValue(double displayValue);

	String editingText(double originalValue);

	double editedValue(String text);

	String suffix();

	/**
	 * Round-trips through editing text, so the result keeps only the precision that text shows.
	 */
	default double normalize(double originalValue) {
		return this.editedValue(this.editingText(originalValue));
	}
}
