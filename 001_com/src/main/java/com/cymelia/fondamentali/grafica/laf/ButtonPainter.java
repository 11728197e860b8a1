/*
 * Paints a button as a rounded rectangle whose border and fill colors depend on the state fixed at
 * construction. paintButton first resolves a background color, which is the parent's background if
 * there is a parent and UIManager's "control" color otherwise. It then looks up a pair of border
 * and fill colors from TrenoLookAndFeel.GenericButton keys for the state. If the component is
 * opaque, it paints that background over the whole area before drawing the filled and outlined
 * rounded rectangle inside the insets. paint is the Painter entry point and forwards to
 * paintButton.
 */
package com.cymelia.fondamentali.grafica.laf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.Painter;
import javax.swing.UIManager;

public class ButtonPainter implements Painter {
	
	/**
	 * Default corner arc diameter. Each instance copies it into arc at construction, so changing
	 * it later only affects painters created afterwards.
	 */
	protected static int defaultArc = 8;
	
	protected int arc = defaultArc;
	
	/**
	 * A 2-pixel margin on every side between the component edge and the rounded rectangle, added
	 * to a further 1-pixel offset when drawing.
	 */
	Insets insets = new Insets(2, 2, 2, 2);
	
	protected ButtonState state;

	protected ButtonPainter(ButtonState state) {
		this.state = state;
	}
	
	public void paintButton(Graphics2D g, JComponent c, int width, int height) {
		
		// Fallback used when the component has no parent. Otherwise the parent's background
		// replaces it, so opaque buttons blend with whatever contains them.
		Color parentColor = UIManager.getColor("control");
		Object caller = null;
		
		// tento di capire se devo recuperare il colore del padre del
		// quale questo componente fa parte
		if ( c.getParent() != null ) {
			parentColor = c.getParent().getBackground();
		}
			
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// determinare il colore del bordo e del fill
		Color borderColor, fillColor;
		
		// Each state selects a matching border key and fill key. Any state without a case of its
		// own uses the coloreBordoDefault and coloreRiempimentoDefault keys. The focused and
		// default-focused states also call mixColors with the border and background colors.
		switch (state) {
			case DEFAULT_FOCUSED_MOUSEHOVER:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoDefaultFocusedMouseOver");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoDefaultFocusedMouseOver");
				mixColors(borderColor, parentColor);
				break;
			case DEFAULT_FOCUSED_PRESSED:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoDefaultFocusedPressed");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoDefaultFocusedPressed");
				mixColors(borderColor, parentColor);
				break;
			case DEFAULT_FOCUSED:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoDefaultFocused");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoDefaultFocused");
				mixColors(borderColor, parentColor);
				break;
			case DEFAULT_MOUSEHOVER:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoDefaultMouseOver");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoDefaultMouseOver");
				break;
			case DEFAULT_PRESSED:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoDefaultPressed");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoDefaultPressed");
				break;
			case DISABLED_SELECTED:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoDisabledSelected");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoDisabledSelected");
				break;
			case DISABLED:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoDisabled");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoDisabled");
				break;
			case ENABLED:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoEnabled");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoEnabled");
				break;
			case FOCUSED_MOUSEHOVER_SELECTED:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoFocusedMouseOverSelected");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoFocusedMouseOverSelected");
				mixColors(borderColor, parentColor);
				break;
			case FOCUSED_MOUSEHOVER:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoFocusedMouseOver");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoFocusedMouseOver");
				mixColors(borderColor, parentColor);
				break;
			case FOCUSED_PRESSED_SELECTED:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoFocusedPressedSelected");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoFocusedPressedSelected");
				mixColors(borderColor, parentColor);
				break;
			case FOCUSED_PRESSED:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoFocusedPressed");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoFocusedPressed");
				mixColors(borderColor, parentColor);
				break;
			case FOCUSED_SELECTED:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoFocusedSelected");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoFocusedSelected");
				mixColors(borderColor, parentColor);
				break;
			case FOCUSED:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoFocused");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoFocused");
				mixColors(borderColor, parentColor);
				break;
			case MOUSEHOVER_SELECTED:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoMouseOverSelected");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoMouseOverSelected");
				break;
			case MOUSEHOVER:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoMouseOver");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoMouseOver");
				break;
			case PRESSED_SELECTED:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoPressedSelected");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoPressedSelected");
				break;
			case PRESSED:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoPressed");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoPressed");
				break;
			case SELECTED:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoSelected");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoSelected");
				break;
			default:
				borderColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreBordoDefault");
				fillColor = UIManager.getColor("TrenoLookAndFeel.GenericButton:coloreRiempimentoDefault");
				break;
		}
		
		// applicare l'eventuale fill del parent
		if ( c.isOpaque() ) {
			// Only opaque components get the background painted first. Without it, the corners
			// outside the rounded shape would keep stale pixels, and non-opaque buttons leave them
			// to the parent.
			g.setColor(parentColor);
			g.fillRect(0, 0, width, height);
		}
		
		// riempire il round
		g.setColor(fillColor);
		// The rectangle starts 1 plus the inset from the left and top edges and shrinks by 2 plus
		// both insets. For example, with width 100, height 30 and 2-pixel insets, it starts at
		// (3,3) and is 94 by 24, leaving 3 pixels free on each side. The fill uses an arc one
		// smaller than the border, 7 instead of 8, so it stays inside the stroked corners.
		g.fillRoundRect(1 + insets.left, 1 + insets.top, width - 2 - insets.left - insets.right, height - 2 - insets.top - insets.bottom, arc - 1, arc - 1);
		
		// bordo del round
		g.setColor(borderColor);
		// The outline uses the same bounds as the fill and is drawn after it, so the border sits
		// on top of the fill's edge.
		g.drawRoundRect(1 + insets.left, 1 + insets.top, width - 2 - insets.left - insets.right, height - 2 - insets.top - insets.bottom, arc, arc);
		
	}
	
	private Color mixColors(Color borderColor, Color fillColor) {

		int r1 = borderColor.getRed();
		int g1 = borderColor.getGreen();
		int b1 = borderColor.getBlue();
		int a1 = borderColor.getAlpha();
		
		int r2 = borderColor.getRed();
		int g2 = borderColor.getGreen();
		int b2 = borderColor.getBlue();
		int a2 = borderColor.getAlpha();
		
		return new Color((r1 + r2) / 2, (g1 + g2) / 2, (b1 + b2) / 2, (a1 + a2) / 2);
	}

	@Override
	public void paint(Graphics2D g, Object object, int width, int height) {
		// Throws ClassCastException if the painted object is not a JComponent.
		paintButton(g, (JComponent) object, width, height);
	}

}
