/*
 * Draws a fixed title box: indexed text lines stacked inside a rounded rectangle near the top-left
 * corner of the panel, ignoring pan, zoom and rotation. LayerTitolo passes text, fonts, colours,
 * border and corner radius on to one TitoloReticolare. That object keeps a list of VoceTitolo
 * lines, builds the enclosing shape lazily and paints background, border, then each line downward.
 * Line outlines come from the panel's graphics cache, keyed by text, font and colour. Changing
 * lines or corner radius clears the cached container, so the next draw measures again.
 */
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
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.LinkedList;
import java.util.Set;

public class LayerTitolo extends GraphicLayer {

	/**
	 * Built in the field initializer, which runs before the constructor body, so the constructor's
	 * setColoreSfondo and setRaggioSpigoliBordo calls already reach this object.
	 */
	protected TitoloReticolare titolo = new TitoloReticolare(this, this);
	/**
	 * Static, so the constructor's theme-dependent replacement changes the default font for every
	 * LayerTitolo, including ones created earlier.
	 */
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
		// Semi-transparent black (alpha 180 of 255) behind the title text.
		setColoreSfondo(new Color(0, 0, 0, 180));
		setRaggioSpigoliBordo(12);

		// When this check is true, the shared default font becomes the UIManager font under the
		// key "verySmallDefaultFont".
		if (TrenoMain.isLightOrDarkTheme()) {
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

	/**
	 * The title has no hoverable objects, so an empty set is returned on every call.
	 */
	@Override
	public Collection<GraphicObject> updateOggettiHover() {
		return new HashSet<>();
	}

	@Override
	public void disegna(final Graphics2D g) {
		if (this.titolo == null) { return; }

		// Title drawing is wrapped in a group named "title" so it stays grouped in SVG output.
		this.initSVGGroup(g, "title");
		this.titolo.disegna(g, LabelState.STANDARD);
		this.endSVGGroup(g);
	}

	/**
	 * Only the lines are cleared; the colours and the corner radius are kept.
	 */
	public void svuotaTitolo() {
		this.titolo.svuota();
		this.invalidaBackBuffer();
	}

	/**
	 * The offset, scale and rotation overrides ignore their arguments, so the title stays at fixed
	 * screen coordinates.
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
	 * Unlike setTitolo1/2/3, none of the setVoce overloads invalidate the back buffer or repaint;
	 * the caller has to trigger a redraw.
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

	/**
	 * Unlike setVoce, these three setters do not check titolo for null.
	 */
	public void setColoreBordo(final Color coloreBordo) {
		this.titolo.setColoreBordo(coloreBordo);
	}

	public void setColoreSfondo(final Color coloreSfondo) {
		this.titolo.setColoreSfondo(coloreSfondo);
	}

	public void setRaggioSpigoliBordo(final double raggio) {
		this.titolo.setRaggioSpigoliBordo(raggio);
	}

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

	public static class TitoloReticolare extends GraphicObject {

		/**
		 * Null means the box shape is stale; disegna rebuilds it before painting.
		 */
		Shape contenitore = null;
		Color coloreSfondo = null;
		Color coloreBordo = null;
		/**
		 * Indexed by line number. Null slots come from skipped indices or blank text, are skipped
		 * when measuring and drawing, and take no vertical space.
		 */
		LinkedList<VoceTitolo> voci = new LinkedList<>();

		private double PADDING_SUP = 10;
		private double PADDING_INF = 10;
		private double PADDING_SX = 10;
		private double PADDING_DX = 10;
		private double INTERLINEA = 10;
		private double raggioSpigoliBordo = 0;

		final LayerTitolo layerTitolo;

		protected TitoloReticolare(final LayerTitolo layerTitolo, final GraphicLayer graphicLayer) {
			super(graphicLayer);
			this.layerTitolo = layerTitolo;
		}

		/**
		 * True when the list is empty or holds only null slots.
		 */
		private boolean isTitoloVuoto() {
			if (this.voci.isEmpty()) { return true; }

			for (final VoceTitolo voce : this.voci) {
				if (voce != null) { return false; }
			}

			return true;
		}

		@Override
		public void disegna(final Graphics2D g, final LabelState statoOggetto) {
			double x;
			final AffineTransform originale = g.getTransform();
			final Color oldColor = g.getColor();
			// Leaves a 5-pixel margin from the layer's top-left corner; the container is measured
			// and drawn in this translated space.
			g.translate(5, 5);
			if (this.contenitore == null) {
				this.aggiornaShapeContenitrice(g);
			}

			synchronized (this.voci) {
				if (this.isTitoloVuoto()) { return; }
			}

			if (this.coloreSfondo != null) {
				g.setColor(this.coloreSfondo);
			} else {
				// Near-white fallback when no background colour is set.
				g.setColor(new Color(254, 254, 254));
			}

			g.fill(this.contenitore);

			if (this.coloreBordo != null) {
				g.setColor(this.coloreBordo);
				g.draw(this.contenitore);
			}

			g.setColor(oldColor);
			// Moves into the padded area, so the first line starts at (PADDING_SX, PADDING_SUP)
			// inside the box.
			g.translate(this.PADDING_SX, this.PADDING_SUP);
			synchronized (this.voci) {
				for (final VoceTitolo voce : this.voci) {
					if (voce == null) {
						continue;
					}
					voce.disegna(g);
					// Steps down by the line's outline height plus INTERLINEA, the same amounts
					// aggiornaShapeContenitrice adds, so the lines fit the box.
					x = this.INTERLINEA + voce.getShapeTesto(g).getBounds2D().getHeight();
					g.translate(0, x);
				}
			}

			g.setColor(oldColor);
			// Restores the caller's transform and colour, undoing both the margin and the per-line
			// translations.
			g.setTransform(originale);

		}

		@Override
		public boolean contenutoInRettangolo(final Rectangle2D.Double r) {
			return false;
		}

		@Override
		public Collection<Shape> getShapeContenitrici() {
			// Returns null until the first draw has built the container.
			if (this.contenitore == null) { return null; }
			final Set<Shape> shape = new HashSet<>();
			shape.add(this.contenitore);
			return shape;
		}

		/**
		 * All hit tests return false, so the title can never be picked or selected.
		 */
		@Override
		public boolean intersecaRettangolo(final Rectangle2D.Double r) {
			return false;
		}

		@Override
		public boolean contienePunto(final Point2D.Double p) {
			return false;
		}

		final void svuota() {
			synchronized (this.voci) {
				this.voci.clear();
			}
		}

		/**
		 * Pads the list with nulls up to numVoce. For example, with one line and numVoce 2, two
		 * nulls are appended and index 2 is then set. Text that is blank after trimming clears the
		 * slot, and null text throws NullPointerException from trim.
		 */
		final void setVoce(final int numVoce, final String text, final Font font) {
			synchronized (this.voci) {
				while (this.voci.size() <= numVoce) {
					this.voci.addLast(null);
				}

				if (!text.trim().isEmpty()) {
					this.voci.set(numVoce, new VoceTitolo(this, text, font));
				} else {
					this.voci.set(numVoce, null);
				}
				this.contenitore = null;
			}
		}

		final void setVoce(final int numVoce, final String text, final Font font, final Color color) {
			synchronized (this.voci) {
				while (this.voci.size() <= numVoce) {
					this.voci.addLast(null);
				}
				if (!text.trim().isEmpty()) {
					this.voci.set(numVoce, new VoceTitolo(this, text, font, color));
				} else {
					this.voci.set(numVoce, null);
				}
				this.contenitore = null;
			}
		}

		private void aggiornaShapeContenitrice(final Graphics2D g) {
			double maxLarghezza = 0;
			double altezzaTotale = this.PADDING_SUP + this.PADDING_INF;
			// dopo l'ultima voce non c'e' interlinea
			altezzaTotale += this.isTitoloVuoto() ? 0 : -this.INTERLINEA;
			synchronized (this.voci) {
				for (final VoceTitolo voce : this.voci) {
					if (voce == null) {
						continue;
					}
					altezzaTotale += voce.getShapeTesto(g).getBounds2D().getHeight() + this.INTERLINEA;
					maxLarghezza = Math.max(maxLarghezza, voce.getLarghezza(g));
				}
				final double larghezzaTotale = maxLarghezza + (this.PADDING_SX + this.PADDING_DX);

				this.contenitore = new RoundRectangle2D.Double(0, 0, larghezzaTotale, altezzaTotale, this.raggioSpigoliBordo,
						this.raggioSpigoliBordo);
			}
		}

		final void setColoreSfondo(final Color coloreSfondo) {
			this.coloreSfondo = coloreSfondo;
		}

		/**
		 * The radius is built into the container shape, so the shape is cleared. The colours are
		 * read at draw time, so their setters leave the shape alone.
		 */
		final void setRaggioSpigoliBordo(final double raggio) {
			this.contenitore = null;
			this.raggioSpigoliBordo = raggio;
		}

		final void setColoreBordo(final Color coloreBordo) {
			this.coloreBordo = coloreBordo;
		}

		public static class VoceTitolo {

			String key;
			public String text;
			public Font font;
			public Color color;
			private double DISTANZA_ICONA_TESTO = 10;

			final TitoloReticolare titoloReticolare;

			protected VoceTitolo(final TitoloReticolare titoloReticolare,
					final String text, final Font font) {
				this(titoloReticolare, text, font, LayerTitolo.COLORE_DEFAULT);
			}

			protected VoceTitolo(final TitoloReticolare titoloReticolare,
					final String text, final Font font, final Color color) {
				super();

				this.titoloReticolare = titoloReticolare;
				this.text = text;
				this.font = font;
				this.color = color == null ? LayerTitolo.COLORE_DEFAULT : color;
				// The cache key joins text, font and colour, so identical lines share one cached
				// outline and any change gets a new one.
				this.key = this.getClass().getName() + "VoceTitolo" + this.text + this.font + this.color;

			}

			/**
			 * Returns the cached outline when present, otherwise creates it through the cache from
			 * text, key and font.
			 */
			Shape getShapeTesto(final Graphics2D g) {
				if (this.titoloReticolare.layerTitolo.pannelloGrafico.cacheGrafica.contiene(this.key)) { return this.titoloReticolare.layerTitolo.pannelloGrafico.cacheGrafica
						.getShape(this.key); }

				return this.titoloReticolare.layerTitolo.pannelloGrafico.cacheGrafica.createShape(this.text, this.key, this.font, g);
			}

			double getLarghezza(final Graphics2D g) {
				return this.getShapeTesto(g).getBounds2D().getWidth();
			}

			/**
			 * Temporarily sets this line's font on g to read the metrics, then restores the old
			 * font. The title layout measures lines by outline bounds, not by this value.
			 */
			double getAltezzaTesto(final Graphics2D g) {
				double altezza;
				final Font oldFont = g.getFont();
				g.setFont(this.font);
				altezza = g.getFontMetrics().getHeight();
				g.setFont(oldFont);
				return altezza;

			}

			double getMedianaTesto(final Graphics2D g) {
				double median;
				final Font oldFont = g.getFont();
				g.setFont(this.font);
				// Half of ascent minus descent; for example, ascent 11 and descent 3 give 4.0.
				median = (g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2.0;
				g.setFont(oldFont);
				return median;

			}

			double getAltezza(final Graphics2D g) {
				return this.getAltezzaTesto(g);
			}

			final void disegna(final Graphics2D g) {
				final AffineTransform originale = g.getTransform();
				final Color oldColor = g.getColor();

				g.setColor(this.color);
				final Rectangle2D bound = this.getShapeTesto(g).getBounds2D();
				// porta l'angolo in alto a sinistra del testo nell'origine
				g.translate(-bound.getX(), -bound.getY());
				g.fill(this.getShapeTesto(g));
				g.setColor(oldColor);

				g.setTransform(originale);
			}
		}
	}
}
