package com.cymelia.graforete2;

import java.awt.Color;

/**
 * One legend row: a line sample of the given colour and thickness followed by its label.
 */
class LegendRow {

	private final Color color;
	/**
	 * A double, so that fractional widths such as the 0.5 steps of the spinners fit.
	 */
	private final double thickness;
	private final String label;

	LegendRow(Color color, double thickness, String label) {
		this.color = color;
		this.thickness = thickness;
		this.label = label;
	}

	Color getColor() {
		return color;
	}

	double getThickness() {
		return thickness;
	}

	String getLabel() {
		return label;
	}
}
