package com.cymelia.fondamentali.grafica.laf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

/**
 * Border painted with the {@code nimbusLightBackground} color: the inset
 * area is filled with concentric rectangles and outlined by a rounded rectangle.
 */
@SuppressWarnings("serial")
public class RoundedLineBorder extends AbstractBorder implements UIResource {

	/**
	 * Only the left value drives the loop in paintBorder; bottom is reduced by one in
	 * getBorderInsets.
	 */
	private static final Insets defaultInsets = new Insets(3, 4, 5, 4);

	/**
	 * Paints the border for the specified component
	 * with the specified position and size.
	 *
	 * @param c the component for which this border is being painted
	 * @param g the paint graphics
	 * @param x the x position of the painted border
	 * @param y the y position of the painted border
	 * @param w the width of the painted border
	 * @param h the height of the painted border
	 */
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {

		g.setColor(UIManager.getColor("nimbusLightBackground"));
		for(int i = 1; i < defaultInsets.left; i++){
			// The -1 keeps the right and bottom edges inside the area, since drawRect covers width
			// + 1 pixels.
			g.drawRect(x + i, y + i, w - i * 2 - 1, h - i * 2 -1);
		}
		g.drawRoundRect(x, y, w - 1, h -1, 5, 5);
	}

	/**
	 * Reinitialize the insets parameter
	 * with this Border's current Insets.
	 * @param c the component for which this border insets value applies
	 * @param insets the {@code Insets} object to be reinitialized
	 * @return the reinitialized {@code insets} parameter
	 */
	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(defaultInsets.top, defaultInsets.left, defaultInsets.bottom -1, defaultInsets.right);
		return insets;
	}

}
