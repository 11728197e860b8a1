package com.cymelia.reticolare2;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.LayerPanel;
import com.cymelia.main.TrenoMain;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.UIManager;

/**
 * Title layer drawn as a fixed overlay. Pan, rotate and zoom are turned off, and the offset, scale
 * and rotation setters below do nothing, so the box stays at the same screen position.
 */
public class LayerTitolo extends GraphicLayer {

	/**
	 * This field is initialised before the constructor body runs. That matters because
	 * setColoreSfondo and setRaggioSpigoliBordo in the constructor pass their values straight to
	 * titolo.
	 */
	protected LayerTitolo$TitoloReticolare titolo = new LayerTitolo$TitoloReticolare(this, this);
	private static Font FONT_PREDEFINITO = new Font("Arial", Font.PLAIN, 14);
	protected static Color COLORE_DEFAULT = new Color(220, 220, 220);
	public static Color COLORE_SEGMENTO_DEFAULT = new Color(100, 100, 100);
	public Color coloreSegmentiDefault = COLORE_SEGMENTO_DEFAULT;

	public LayerTitolo(final LayerPanel pannelloPadre) {
		super(pannelloPadre);
		setTranslucent(true);
		setTraslabile(false);
		setRotabile(false);
		setZoomabile(false);
		setUsaBackBuffer(false);
		setColoreSfondo(new Color(0, 0, 0, 180));
		setRaggioSpigoliBordo(12);

		if (TrenoMain.isLightOrDarkTheme()) {
			// This replaces a static field, so the change affects every LayerTitolo, including
			// ones already created. Any later setVoce call that passes no font will use the theme
			// font.
			LayerTitolo.FONT_PREDEFINITO = UIManager.getFont("verySmallDefaultFont");
		}

	}

	@Override
	public boolean isPrintable() {
		return true;
	}

	@Override
	public void close() {}

	@Override
	public boolean isOggettiGraficiModificati() {
		return false;
	}

	@Override
	public Collection<GraphicObject> updateOggettiHover() {
		return new HashSet<>();
	}

	@Override
	public void disegna(final Graphics2D g) {
		// With a null title, nothing is drawn and no empty "title" SVG group is opened.
		if (this.titolo == null) { return; }

		// The group is opened and closed around the drawing, so the title becomes a single "title"
		// group in SVG output.
		this.initSVGGroup(g, "title");
		this.titolo.disegna(g, LabelState.STANDARD);
		this.endSVGGroup(g);
	}

	public void svuotaTitolo() {
		this.titolo.svuota();
		this.invalidaBackBuffer();
	}

	/**
	 * Ignored on purpose so the title is not moved when the panel is panned.
	 */
	@Override
	public void setOffsetX(final double x) {
		// Non fare nulla
	}

	@Override
	public void setOffsetY(final double y) {
		// Non fare nulla
	}

	@Override
	public void setScala(final double sx, final double sy) {
		// Non fare nulla
	}

	@Override
	public void ruota(final double r) {
		// Non fare nulla
	}

	/**
	 * Uses the layer's default font and the default text colour. Blank text empties this slot.
	 */
	public void setVoce(final int numVoce, final String text) {
		if (this.titolo != null) {
			this.titolo.setVoce(numVoce, text, FONT_PREDEFINITO);
		}
	}

	public void setVoce(final int numVoce, final String text, final Font font) {
		if (this.titolo != null) {
			this.titolo.setVoce(numVoce, text, font);
		}
	}

	public void setVoce(final int numVoce, final String text, final Color color) {
		if (this.titolo != null) {
			this.titolo.setVoce(numVoce, text, FONT_PREDEFINITO, color);
		}
	}

	public void setVoce(final int numVoce, final String text, final Font font, final Color color) {
		if (this.titolo != null) {
			this.titolo.setVoce(numVoce, text, font, color);
		}
	}

	public void setColoreBordo(final Color coloreBordo) {
		this.titolo.setColoreBordo(coloreBordo);
	}

	public void setColoreSfondo(final Color coloreSfondo) {
		this.titolo.setColoreSfondo(coloreSfondo);
	}

	public void setRaggioSpigoliBordo(final double raggio) {
		this.titolo.setRaggioSpigoliBordo(raggio);
	}

	/**
	 * Slots 0, 1 and 2 are the three title lines. The cached image is invalidated and a repaint is
	 * requested so the change shows at once.
	 */
	void setTitolo1(final String titolo1, final Font font, final Color color) {
		this.titolo.setVoce(0, titolo1, font, color);
		this.invalidaBackBuffer();
		this.pannelloGrafico.repaint();
	}

	void setTitolo2(final String titolo2, final Font font, final Color color) {
		this.titolo.setVoce(1, titolo2, font, color);
		this.invalidaBackBuffer();
		this.pannelloGrafico.repaint();
	}

	void setTitolo3(final String titolo3, final Font font, final Color color) {
		this.titolo.setVoce(2, titolo3, font, color);
		this.invalidaBackBuffer();
		this.pannelloGrafico.repaint();
	}
}
