/*
 * Converts a value in the original unit to a displayed unit by multiplying by a fixed coefficient,
 * and renders it with a fixed number of decimals. Display text adds a space and the suffix and
 * keeps grouping. Editing text has neither, so editedValue can parse it back and divide by the
 * coefficient. The text methods are synchronized because they share these DecimalFormat instances,
 * which are not thread-safe.
 */
package com.cyrilia.trilogy.common.measures.impl;

import com.cyrilia.trilogy.common.measures.spi.MeasureUnitConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;

public class DecimalMeasureUnitConverter implements MeasureUnitConverter {

	protected final double coefficient;
	protected final String suffix;
	protected final int decimals;

	/**
	 * Protected so a subclass can change its symbols after construction.
	 */
	protected final DecimalFormat displayNumberFormat;
	protected final DecimalFormat editingNumberFormat;

	public DecimalMeasureUnitConverter(double coefficient, String suffix, int decimals) {
		super();

		this.coefficient = coefficient;
		this.suffix = suffix;
		this.decimals = decimals;

		displayNumberFormat = new DecimalFormat();
		displayNumberFormat.setMaximumFractionDigits(decimals);
		displayNumberFormat.setMinimumFractionDigits(decimals);
		// Both suffixes are set so that negative values also carry the unit.
		displayNumberFormat.setPositiveSuffix(" " + suffix);
		displayNumberFormat.setNegativeSuffix(" " + suffix);

		editingNumberFormat = new DecimalFormat();
		editingNumberFormat.setMaximumFractionDigits(decimals);
		editingNumberFormat.setMinimumFractionDigits(decimals);
		// Without grouping, editing text holds only digits, sign and decimal separator, which the
		// parser reads back.
		editingNumberFormat.setGroupingUsed(false);
	}

	@Override
	public synchronized String displayText(double originalValue) {
		// Infinities and NaN skip rounding and formatting and come back as Double.toString text,
		// such as "Infinity".
		if (!Double.isFinite(originalValue) || Double.isNaN(originalValue)) {
			return Double.toString(originalValue);
		}
		// Building from Double.toString makes HALF_UP round the printed decimal digits: with
		// coefficient 1 and 2 decimals, 2.345 becomes 2.35, shown as "2.35" plus the suffix.
		BigDecimal bigDecimal = new BigDecimal(Double.toString(originalValue * coefficient));
		bigDecimal = bigDecimal.setScale(decimals, RoundingMode.HALF_UP);
		return displayNumberFormat.format(bigDecimal);
	}

	@Override
	public synchronized String editingText(double originalValue) {
		if (!Double.isFinite(originalValue) || Double.isNaN(originalValue)) {
			return Double.toString(originalValue);
		}
		BigDecimal bigDecimal = new BigDecimal(Double.toString(originalValue * coefficient));
		bigDecimal = bigDecimal.setScale(decimals, RoundingMode.HALF_UP);
		return editingNumberFormat.format(bigDecimal);
	}

	@Override
	public synchronized double editedValue(String text) {
		try {
			// Parsing starts at the beginning of the text and ignores trailing characters, such as
			// a typed suffix, then divides by the coefficient to return the original unit.
			return editingNumberFormat.parse(text).doubleValue() / coefficient;
		} catch (ParseException ex) {
			// Text the locale format cannot read is retried as a plain Java double; if that also
			// fails, a NumberFormatException escapes.
			return Double.parseDouble(text) / coefficient;
		}
	}

	@Override
	public String suffix() {
		return suffix;
	}

	@Override
	public double displayValue(double originalValue) {
		return originalValue * coefficient;
	}

	@Override
	public double originalValue(double displayValue) {
		return displayValue / coefficient;
	}

}
