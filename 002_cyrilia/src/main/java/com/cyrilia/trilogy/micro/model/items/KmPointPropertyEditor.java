/*
 * Edits a kilometre point held as an integer count of meters, showing it as kilometres with three
 * decimals and turning typed text back into meters.
 */
package com.cyrilia.trilogy.micro.model.items;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;
import java.util.Locale;

import org.apache.commons.lang3.math.NumberUtils;

public class KmPointPropertyEditor extends PropertyEditorSupport {

	private static final int METERS_THRESHOLD = 1000;

	@Override
	public String getAsText() {
		Integer value = (Integer) getValue();
		if (value == null) {
			return "";
		}
		// Locale.ROOT keeps a dot as the decimal separator; 12345 meters shows as 12.345.
		return String.format(Locale.ROOT, "%.3f", value / 1000f);
	}

	@Override
	public boolean isPaintable() {
		return false;
	}

	@Override
	public void paintValue(Graphics g, Rectangle rectangle) {
		FontMetrics fm = g.getFontMetrics();
		// Places the baseline so the text sits vertically centred: top, plus half the spare
		// height, plus the font ascent.
		g.drawString(getAsText() + " km", rectangle.x,
				rectangle.y + (rectangle.height - fm.getHeight()) / 2 + fm.getAscent());
	}

	@Override
	public void setAsText(String text) {
		if (text == null || text.isEmpty()) {
			setValue(null);
		} else {
			// Parsed first, so non-numeric text throws NumberFormatException before any value is
			// set.
			double km = Double.parseDouble(text);
			// Whole numbers are meters if large enough, otherwise kilometers
			if (NumberUtils.isDigits(text)) {
				// Examples: "1500" stays 1500 meters, "12" becomes 12000 meters, and "12.5" takes
				// the else branch as 12500.
				int meters = Integer.parseInt(text);
				if (meters >= METERS_THRESHOLD) {
					setValue(meters);
				} else {
					setValue(meters * 1000);
				}
			} else {
				// The cast truncates fractions of a meter: "1.2345" gives 1234.
				setValue((int) (km * 1000));
			}
		}
	}

}
