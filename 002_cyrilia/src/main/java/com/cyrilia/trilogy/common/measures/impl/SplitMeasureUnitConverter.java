/*
 * Combines two converters. The first supplies display text, display value, suffix and the reverse
 * of the display value. The second supplies editing text and parsing. A value can therefore be
 * shown in one unit but typed in another, and the inherited normalize uses only the editing
 * converter.
 */
package com.cyrilia.trilogy.common.measures.impl;

import com.cyrilia.trilogy.common.measures.spi.MeasureUnitConverter;

public class SplitMeasureUnitConverter implements MeasureUnitConverter {

	private final MeasureUnitConverter displayConverter;
	private final MeasureUnitConverter editingConverter;

	public SplitMeasureUnitConverter(MeasureUnitConverter displayConverter, MeasureUnitConverter editingConverter) {
		super();
		this.displayConverter = displayConverter;
		this.editingConverter = editingConverter;
	}

	@Override
	public String displayText(double originalValue) {
		return displayConverter.displayText(originalValue);
	}

	@Override
	public double displayValue(double originalValue) {
		return displayConverter.displayValue(originalValue);
	}

	@Override
	public String suffix() {
		return displayConverter.suffix();
	}

	@Override
	public double originalValue(double displayValue) {
		return displayConverter.originalValue(displayValue);
	}

	@Override
	public String editingText(double originalValue) {
		return editingConverter.editingText(originalValue);
	}

	@Override
	public double editedValue(String text) {
		return editingConverter.editedValue(text);
	}
}
