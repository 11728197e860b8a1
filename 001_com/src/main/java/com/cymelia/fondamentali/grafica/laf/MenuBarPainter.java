/*
 * Fills the whole painting area with one solid color chosen by the menu-bar part set at
 * construction, then restores the caller's color. BACKGROUND_SELECTED and BACKGROUND_ENABLED each
 * read their own UIManager key. Any other part, including BORDER_ENABLED, uses the BorderEnabled
 * key.
 */
package com.cymelia.fondamentali.grafica.laf;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.Painter;
import javax.swing.UIManager;

public class MenuBarPainter implements Painter {
	
	MenuBarPart part;

	protected MenuBarPainter(MenuBarPart part) {
	
		this.part = part;
		
	}
	
	public void paintMenuBar(Graphics2D g, JComponent c, int width, int height) {
	
		Color prevColor = g.getColor();
		
		// colore generico
		Color color;
		
		// BORDER_ENABLED has no case of its own and is handled by default.
		switch (part) {
			case BACKGROUND_SELECTED:
				color = UIManager.getColor("TrenoLookAndFeel.MenuBar:BackgroundSelected");
				break;
			case BACKGROUND_ENABLED:
				color = UIManager.getColor("TrenoLookAndFeel.MenuBar:BackgroundEnabled");
				break;
			default:
				color = UIManager.getColor("TrenoLookAndFeel.MenuBar:BorderEnabled");
				break;
		}
		
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		
		// ripristino il colore
		g.setColor(prevColor);
		
	}

	@Override
	public void paint(Graphics2D g, Object object, int width, int height) {
		// Throws ClassCastException if the painted object is not a JComponent.
		paintMenuBar(g, (JComponent) object, width, height);
	}

}
