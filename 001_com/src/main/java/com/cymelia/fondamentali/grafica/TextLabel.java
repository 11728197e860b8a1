/*
 * Draws a text string as a filled glyph shape, optionally on a padded background with a drop
 * shadow, coloured by LabelState. The glyph shape, background rectangle and shadow are built
 * lazily by aggiornaShape from the panel's cacheGrafica. Setters that change text, font or scale
 * null them, and the next disegna, prepara or getRectangle(Graphics2D) rebuilds them. disegna
 * restores the caller's transform and colour before returning.
 */
package com.cymelia.fondamentali.grafica;

import com.cymelia.main.TrenoMain;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.swing.UIManager;

public class TextLabel extends GraphicObject {

	private String testo;
	protected Font font;
	// font usato per disegnare il testo
	protected Font scaledFont;
	// scala del font
	private double scalaFont = 1;

	/**
	 * Padding on each side of the text bounds, multiplied by scalaFont when the background is
	 * built.
	 */
	static public final double DEFAULT_HORIZONTAL_PADDING = 10d;
	static public final double DEFAULT_VERTICAL_PADDING = 8d;

	static public Color COLORE_PREDEFINITO;

	static public Color COLORE_PREDEFINITO_SFONDO;

	static public Color COLORE_PREDEFINITO_BORDO_SFONDO;

	static public Color COLORE_PREDEFINITO_OMBRA;

	static {
		COLORE_PREDEFINITO = new Color(255, 255, 255);
		COLORE_PREDEFINITO_SFONDO = new Color(0, 0, 0, 190);
		COLORE_PREDEFINITO_BORDO_SFONDO = new Color(120, 120, 120, 200);
		COLORE_PREDEFINITO_OMBRA = new Color(20, 20, 20, 160);
	}

	public Color foregroundColor = COLORE_PREDEFINITO;
	public Color backgroundColor = COLORE_PREDEFINITO_SFONDO;
	public Color borderColor = COLORE_PREDEFINITO_BORDO_SFONDO;

	private static Color COLORE_SFONDO_RETTANGOLO_ETICHETTA_SHIFT = new Color(220, 220, 220, 180),
			COLORE_BORDO_RETTANGOLO_ETICHETTA_SHIFT = new Color(80, 80, 80),
			COLORE_SFONDO_RETTANGOLO_ETICHETTA_SHIFT_SELEZIONATA = new Color(150, 150, 255, 100),
			COLORE_BORDO_RETTANGOLO_ETICHETTA_SHIFT_SELEZIONATA = new Color(150, 150, 255),
			COLORE_SFONDO_RETTANGOLO_ETICHETTA_SHIFT_LOCALITA_SELEZIONATA = new Color(150, 150, 180, 50),
			COLORE_BORDO_RETTANGOLO_ETICHETTA_SHIFT_LOCALITA_SELEZIONATA = new Color(150, 150, 180);

	public boolean isAnteprima = false;

	// colore dell'ombra
	public Color shadowColor = COLORE_PREDEFINITO_OMBRA;

	// vari oggetti grafici
	private Shape shapeTesto;
	/**
	 * Background rectangle, already shifted left by half its width; null marks all cached geometry
	 * as stale.
	 */
	protected Rectangle2D.Double rettangoloSfondo;
	private Rectangle2D rettangoloTesto;
	// forme che servono per creare l'ombra
	protected Shape ombra;

	// indicano se disegnare lo sfondo e l'ombra
	public boolean mostraSfondo = true;
	public boolean mostraOmbra = true;

	LayerPanel pannelloGrafico;

	private AffineTransform lastG2dTransform = null;

	// solo su sfondo
	private double horizontalPadding = DEFAULT_HORIZONTAL_PADDING;

	private double verticalPadding = DEFAULT_VERTICAL_PADDING;

	/**
	 * When isLightOrDarkTheme() is true the font is the UIManager font bigDefaultFont, otherwise
	 * plain Arial 18. scalaFont is still 1 at this point, so scaledFont has the same size as font.
	 */
	public TextLabel(GraphicLayer layer, Point2D.Double origine, String testo) {
		super(layer);
		this.pannelloGrafico = layer.pannelloGrafico;
		if (TrenoMain.isLightOrDarkTheme()) {
			font = UIManager.getFont("bigDefaultFont");
			scaledFont = getScaledFont(font);
		} else {
			font = new Font("Arial", Font.PLAIN, 18);
			scaledFont = getScaledFont(font);
		}
		setTesto(testo);
		setOffset(origine.x, origine.y);
	}

	public TextLabel(GraphicLayer layer, Point2D.Double origine, String testo, double paddingVerticale,
			double paddingOrizzontale) {
		this(layer, origine, testo);
		horizontalPadding = paddingOrizzontale;
		verticalPadding = paddingVerticale;
	}

	/**
	 * Does not null the geometry, so new padding appears only after a change of text, font or
	 * scale forces a rebuild.
	 */
	public void setPadding(double paddingOrizzontale, double paddingVerticale) {
		horizontalPadding = paddingOrizzontale;
		verticalPadding = paddingVerticale;
	}

	/**
	 * Text equal to the current one, compared null-safely, keeps the cached geometry; any other
	 * value, null included, invalidates it.
	 */
	public void setTesto(String nomeFinestra) {
		if (!Objects.equals(testo, nomeFinestra)) {
			testo = nomeFinestra;
			shapeTesto = null;
			rettangoloSfondo = null;
		}
	}

	public void setFont(Font font) {
		this.font = font;
		scaledFont = getScaledFont(this.font);
		shapeTesto = null;
		rettangoloSfondo = null;
	}

	/**
	 * Draws nothing for null text; otherwise it paints shadow, background, border and text in that
	 * order, each over the one before.
	 */
	@Override
	public void disegna(Graphics2D g2d, LabelState labelState) {
		// mi assicuro che ci sia un testo
		if (testo == null)
			return;

		// controllo se la shape o il rettangolo non sono ancora stati
		// aggiornati
		if (shapeTesto == null || rettangoloSfondo == null)
			// li aggiorno subito
			aggiornaShape(g2d);

		// salvo la transformazione precedentemente usata
		AffineTransform preT = g2d.getTransform();

		lastG2dTransform = preT;

		// concatenazioni
		g2d.transform(getTransform());

		// salvo il colore corrente
		Color colore = g2d.getColor();
		// se bisogna fare lo sfondo e lo stato è normale
		if (mostraSfondo && mostraOmbra && labelState == LabelState.STANDARD) {
			// The shadow is drawn only in STANDARD state, and only when both background and shadow
			// are enabled.
			g2d.setColor(shadowColor);
			g2d.fill(ombra);
		}

		// In the non-STANDARD states the rectangle is filled with backgroundColor, outlined with
		// borderColor, then filled again below with the state's palette colour; STANDARD fills it
		// with backgroundColor alone. The border is then drawn in a per-state palette colour, or
		// in borderColor by default.
		if (mostraSfondo) {
			switch (labelState) {
			case EVIDENZIATO:
				g2d.setColor(backgroundColor);
				g2d.fill(rettangoloSfondo);
				g2d.setColor(borderColor);
				g2d.draw(rettangoloSfondo);
				g2d.setColor(ColorPalette.lightBlueFill);
				break;

			case EVIDENZIATO_INDIRETTAMENTE:
				g2d.setColor(backgroundColor);
				g2d.fill(rettangoloSfondo);
				g2d.setColor(borderColor);
				g2d.draw(rettangoloSfondo);
				g2d.setColor(ColorPalette.blueFill);
				break;

			case SELEZIONATO:
				g2d.setColor(backgroundColor);
				g2d.fill(rettangoloSfondo);
				g2d.setColor(borderColor);
				g2d.draw(rettangoloSfondo);
				g2d.setColor(ColorPalette.skyFill);
				break;

			case SELEZIONATO_INDIRETTAMENTE:
				g2d.setColor(backgroundColor);
				g2d.fill(rettangoloSfondo);
				g2d.setColor(borderColor);
				g2d.draw(rettangoloSfondo);
				g2d.setColor(ColorPalette.blueGreenFill);
				break;

			case PREMUTO:
				g2d.setColor(backgroundColor);
				g2d.fill(rettangoloSfondo);
				g2d.setColor(borderColor);
				g2d.draw(rettangoloSfondo);
				g2d.setColor(ColorPalette.violetFill);
				break;

			default:
				g2d.setColor(backgroundColor);
				break;
			}

			// riempio il rettangolo trasformato (che entra in questa logica
			// solo se serve lo sfondo).
			g2d.fill(rettangoloSfondo);
			switch (labelState) {
			case EVIDENZIATO:
				g2d.setColor(ColorPalette.strongBlueFill);
				break;

			case EVIDENZIATO_INDIRETTAMENTE:
				g2d.setColor(ColorPalette.navyFill);
				break;

			case SELEZIONATO:
				g2d.setColor(ColorPalette.greenFill);
				break;

			case SELEZIONATO_INDIRETTAMENTE:
				g2d.setColor(ColorPalette.darkGreenFill);
				break;

			case PREMUTO:
				g2d.setColor(ColorPalette.strongGreenFill);
				break;

			default:
				g2d.setColor(borderColor);
				break;
			}
			g2d.draw(rettangoloSfondo);
		}

		// serve per centrare il testo nel rettangolo
		g2d.translate(-rettangoloSfondo.width / 2, 0);

		// aggiornaShape shifted the background left by half its width but not the text shape, so
		// the translate above applies the same shift to the text. In both EVIDENZIATO states the
		// text is filled in foregroundColor and then again in a palette colour; every other state
		// uses foregroundColor.
		switch (labelState) {
		case EVIDENZIATO:
			g2d.setColor(foregroundColor);
			g2d.fill(shapeTesto);
			g2d.setColor(colore);

			g2d.setColor(ColorPalette.lightBlueFill);
			break;

		case EVIDENZIATO_INDIRETTAMENTE:
			g2d.setColor(foregroundColor);
			g2d.fill(shapeTesto);
			g2d.setColor(colore);

			g2d.setColor(ColorPalette.blueFill);
			break;

		default:
			g2d.setColor(foregroundColor);
			break;
		}

		// riempio la forma del testo trasformata
		g2d.fill(shapeTesto);
		// Puts back the caller's colour and transform so the Graphics2D is left as it was passed
		// in.
		g2d.setColor(colore);

		// ripristino la transformazione originale
		g2d.setTransform(preT);
	}

	protected void aggiornaShape(Graphics2D g2d) {
		// uso la cache per non dover recalcolare la forma.
		String cacheKey = getCacheKey();
		// On a miss the shape is created and stored, on a hit it is reused, so labels with equal
		// text and scaled font share one shape. Null text is rendered as an empty string.
		if (!pannelloGrafico.cacheGrafica.contiene(cacheKey))
			shapeTesto = pannelloGrafico.cacheGrafica.createShape(testo == null ? "" : testo, cacheKey,
					scaledFont, g2d);
		else
			shapeTesto = pannelloGrafico.cacheGrafica.getShape(cacheKey);

		rettangoloTesto = shapeTesto.getBounds2D();
		// Example at scale 1 with default padding: text bounds x=0, width 100, height 20 give a
		// rectangle at x=-10, width 120, height 36.
		rettangoloSfondo = new Rectangle2D.Double(
				rettangoloTesto.getX() - (horizontalPadding * scalaFont),
				rettangoloTesto.getY() - (verticalPadding * scalaFont),
				rettangoloTesto.getWidth() + 2 * (horizontalPadding * scalaFont),
				rettangoloTesto.getHeight() + 2 * (verticalPadding * scalaFont));

		// creo un rettangolo traslato per estrarre l'ombra
		RoundRectangle2D.Double rettAlternativo = new RoundRectangle2D.Double(
				rettangoloSfondo.getX() + 4 * scalaFont, rettangoloSfondo.getY() + 4 * scalaFont,
				rettangoloSfondo.getWidth(), rettangoloSfondo.getHeight(), 5 * scalaFont,
				5 * scalaFont);

		// aggiusto lo scostamento del rettangolo secondo il testo.
		rettangoloSfondo.x -= rettangoloSfondo.width / 2;
		// Continuing the example, x goes from -10 to -70. After disegna shifts the text by -60,
		// the text spans -60 to 40 inside the rectangle's -70 to 50.
		rettAlternativo.x -= rettangoloSfondo.width / 2;

		// la "forma" dell'ombra inzialmente è la differenza tra i due
		// rettangoli
		Area bottoneAltro = new Area(rettAlternativo);
		// The shadow is the rounded copy, offset 4*scalaFont right and down, minus the background,
		// so only the strip past its right and bottom edges remains.
		try {
			bottoneAltro.subtract(new Area(rettangoloSfondo));
		} catch (Exception e) {}
		ombra = bottoneAltro;
	}

	public boolean needsUpdate() {
		return rettangoloSfondo == null;
	}

	public Rectangle2D.Double getRectangle() {
		return rettangoloSfondo;
	}

	/**
	 * Rebuilds stale geometry first, whereas getRectangle() alone returns null until a draw or
	 * prepara has built it.
	 */
	public Rectangle2D.Double getRectangle(Graphics2D g2d) {
		if (rettangoloSfondo == null) {
			aggiornaShape(g2d);
		}
		return getRectangle();
	}

	public Rectangle2D.Double getRectangleTesto(Graphics2D g2d) {
		if (rettangoloSfondo == null) {
			aggiornaShape(g2d);
		}
		return getRectangleTesto();
	}

	public Rectangle2D.Double getRectangleTesto() {
		return rettangoloSfondo;
	}

	public Font getFont() {
		return font;
	}

	/**
	 * Scales the font size and the padding, corner and shadow offsets used by the next rebuild.
	 */
	public void setScalaFont(double scala) {
		this.scalaFont = scala;
		this.scaledFont = getScaledFont(font);
		shapeTesto = null;
		rettangoloSfondo = null;
	}

	public void setFontFamily(String fontFamily) {
		font = new Font(fontFamily, font.getStyle(), font.getSize());
		this.scaledFont = getScaledFont(font);
		shapeTesto = null;
		rettangoloSfondo = null;
	}

	public String getTesto() {
		return testo;
	}

	/**
	 * Font.toString includes name, style and size, so changing any of these or the text gives a
	 * new key.
	 */
	private String getCacheKey() {
		return scaledFont.toString() + testo;
	}

	/**
	 * Returns null without text; otherwise returns the ascent cached under the current key.
	 */
	public Integer getAscent() {
		if (testo != null) {
			return pannelloGrafico.cacheGrafica.getAscent(getCacheKey());
		}
		return null;
	}

	/**
	 * Returns null until the geometry is built; otherwise returns only the background rectangle,
	 * in local coordinates before getTransform is applied.
	 */
	@Override
	public Collection<Shape> getShapeContenitrici() {
		if (rettangoloSfondo == null)
			return null;

		Set<Shape> shapes = new HashSet<>();
		shapes.add(rettangoloSfondo);
		return shapes;
	}

	/**
	 * Builds the geometry without drawing, so rectangle queries work before the first paint.
	 */
	void prepara(Graphics2D g2d) {
		if (needsUpdate()) {
			aggiornaShape(g2d);
		}
	}

	/**
	 * The new size is size*scalaFont rounded to an int: 18 at scale 1.25 gives 22.5, which rounds
	 * to 23.
	 */
	protected Font getScaledFont(Font font) {
		return new Font(font.getName(), font.getStyle(), (int) Math.round(font.getSize() * scalaFont));
	}

}
