/*
 * Keeps two converter tables, one keyed by original unit and one by unit plus hint, which
 * subclasses fill through the addConverter overloads in their constructors. Each conversion call
 * resolves a converter with getConverter(unit, hint) and delegates to it. A hint entry wins over a
 * unit-only entry. Any other unit gets a new identity converter labelled with the unit, and that
 * converter is cached, so lookups can add map entries after construction. Registering the same key
 * again replaces the earlier converter.
 */
package com.cyrilia.trilogy.common.measures.spi;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.common.measures.impl.DecimalCustomSeparatorMeasureUnitConverter;
import com.cyrilia.trilogy.common.measures.impl.DecimalMeasureUnitConverter;
import com.cyrilia.trilogy.common.measures.impl.IdentityMeasureUnitConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public abstract class BaseMeasureUnitConversion implements MeasureUnitConversion {

	/**
	 * Also filled lazily with identity converters for units looked up but never registered.
	 */
	private final Map<String, MeasureUnitConverter> convertersByMeasureUnit;
	/**
	 * Consulted only when a non-empty hint is given.
	 */
	private final Map<Pair<String>, MeasureUnitConverter> convertersByMeasureUnitAndHint;

	public BaseMeasureUnitConversion() {
		convertersByMeasureUnit = new HashMap<>();
		convertersByMeasureUnitAndHint = new HashMap<>();
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Used for the unit under any hint that has no entry of its own.
	 */
	public final void addConverter(final String fromUnit, final MeasureUnitConverter converter) {
		convertersByMeasureUnit.put(fromUnit, converter);
	}

	public final void addConverter(final String fromUnit, final String hint, final MeasureUnitConverter converter) {
		convertersByMeasureUnitAndHint.put(new Pair<String>(fromUnit, hint), converter);
	}

	/**
	 * The builder starts with toUnit equal to fromUnit, 0 decimals, coefficient 1 and no
	 * separator. The consumer adjusts it, and build runs after the consumer returns.
	 */
	public final void addConverter(final String fromUnit,
			final Consumer<ConverterBuilder> c) {
		ConverterBuilder builder = new ConverterBuilder(fromUnit);
		c.accept(builder);
		convertersByMeasureUnit.put(fromUnit, builder.build());
	}

	public final void addConverter(final String fromUnit, final String hint,
			final Consumer<ConverterBuilder> c) {
		ConverterBuilder builder = new ConverterBuilder(fromUnit);
		c.accept(builder);
		convertersByMeasureUnitAndHint.put(new Pair<String>(fromUnit, hint), builder.build());
	}

	/**
	 * The coefficient multiplies fromUnit values into toUnit. For example, 3.6 turns m/s into
	 * km/h.
	 */
	public final void addConverter(final String fromUnit, final String toUnit, final int decimals, final double coefficient) {
		convertersByMeasureUnit.put(fromUnit, new DecimalMeasureUnitConverter(coefficient, toUnit, decimals));
	}

	/**
	 * Same as the previous overload, but display text uses the given decimal separator.
	 */
	public final void addConverter(final String fromUnit, final String toUnit, final int decimals, final char decimalSeparator, final double coefficient) {
		convertersByMeasureUnit.put(fromUnit, new DecimalCustomSeparatorMeasureUnitConverter(coefficient, toUnit, decimals, decimalSeparator));
	}

	/**
	 * Hint-specific entry, such as "m" with "radius", which is chosen over the plain "m" entry.
	 */
	public final void addConverter(final String fromUnit, final String hint, final String toUnit, final int decimals, final double coefficient) {
		convertersByMeasureUnitAndHint.put(new Pair<String>(fromUnit, hint), new DecimalMeasureUnitConverter(coefficient, toUnit, decimals));
	}

	public final void addConverter(final String fromUnit, final String hint, final String toUnit, final int decimals, final char decimalSeparator, final double coefficient) {
		convertersByMeasureUnitAndHint.put(new Pair<String>(fromUnit, hint), new DecimalCustomSeparatorMeasureUnitConverter(coefficient, toUnit, decimals, decimalSeparator));
	}

	@Override
	public MeasureUnitConverter getConverter(String fromUnit, String hint) {
		// A null or empty hint goes straight to the unit-only table.
		if (Strings.isNullOrEmpty(hint))
			return getConverter(fromUnit);

		Pair<String> key = new Pair<String>(fromUnit, hint);
		// An unregistered hint falls back to the unit entry. In Metric, "m" with hint "foo"
		// resolves to the plain one-decimal metre converter.
		if (convertersByMeasureUnitAndHint.containsKey(key)) {
			return convertersByMeasureUnitAndHint.get(key);
		}
		return getConverter(fromUnit);
	}

	@Override
	public MeasureUnitConverter getConverter(String fromUnit) {
		// An unknown unit such as "kg/s" gets a pass-through converter that shows whole numbers
		// with the unit as suffix. It is stored, so later calls reuse it.
		return convertersByMeasureUnit.computeIfAbsent(fromUnit, o -> new IdentityMeasureUnitConverter(o));
	}

	@Override
	public String displayText(double originalValue, String originalUnit, String hint) {
		return getConverter(originalUnit, hint).displayText(originalValue);
	}

	@Override
	public String editingText(double originalValue, String originalUnit, String hint) {
		return getConverter(originalUnit, hint).editingText(originalValue);
	}

	@Override
	public double editedValue(String originalText, String originalUnit, String hint) {
		return getConverter(originalUnit, hint).editedValue(originalText);
	}

	/**
	 * Normalizing sends the parsed value through editing text again, so it keeps only the typed
	 * precision. In Metric with a '.' locale, "12.34" m parses to 12.34, prints as "12.3", and
	 * returns 12.3.
	 */
	@Override
	public double editedValue(String text, String originalUnit, String hint, boolean normalize) {
		MeasureUnitConverter converter = getConverter(originalUnit, hint);
		if (normalize) {
			return converter.normalize(converter.editedValue(text));
		} else {
			return converter.editedValue(text);
		}
	}

	@Override
	public double displayValue(double originalValue, String originalUnit, String hint) {
		return getConverter(originalUnit, hint).displayValue(originalValue);
	}

	@Override
	public double originalValue(double displayValue, String originalUnit, String hint) {
		return getConverter(originalUnit, hint).originalValue(displayValue);
	}

	@Override
	public String suffix(String originalUnit, String hint) {
		return getConverter(originalUnit, hint).suffix();
	}

	/**
	 * Rounds an existing value the same way an edit would.
	 */
	@Override
	public double normalize(double originalValue, String originalUnit, String hint) {
		return getConverter(originalUnit, hint).normalize(originalValue);
	}

}
