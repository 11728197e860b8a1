/*
 * Paints a 16 by 16 icon holding a filled dot of diameter 9 in the foreground colour, over a
 * filled square of the background colour when one is given.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class TrainBundlesTreeGroupIcon implements Icon {
	
	private int width = 16;
	
	private int height = 16;
	
	private int diam = 9;
	
	private Color foreground;
	
	private Color background;
	
	public TrainBundlesTreeGroupIcon(final Color foreground, final Color background) {
		this.foreground = foreground;
		this.background = background;
	}

	@Override
	public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
		final Graphics2D g2 = (Graphics2D) g.create();
		if (background != null) {
			g2.setColor(background);
			g2.fillRect(0, 0, width, height);
		}

		g2.setColor(foreground);
		// With the defaults the dot starts at x 4 and y 3, that is (16 - 9) / 2 plus one and (16 -
		// 9) / 2.
		g2.fillOval((width - diam) / 2 + 1, (height - diam) / 2, diam, diam);
		
		g2.dispose();
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}

}
