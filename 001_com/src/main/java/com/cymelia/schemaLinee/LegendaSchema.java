/*
 * Draws a legend box of text titles, colour samples and line-thickness samples onto a Graphics2D.
 * Callers register entries through the set and aggiungi methods, which append to parallel lists
 * and clear the cached size. disegna then turns each missing entry's text into a glyph outline,
 * sizes the box from those outlines through getLarghezza and getAltezza, and paints the titles,
 * the colour section and then the thickness section from top to bottom. The graphics transform,
 * colour and stroke are restored afterwards, so the caller's state is left as it was.
 */
package com.cymelia.schemaLinee;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.util.LinkedList;

public class LegendaSchema {

	String titoloColori = null;
	String titoloSpessori = null;

	Font fontTitoloColori = null;
	Font fontTitoloSpessori = null;

	Shape shapeTitoloColori = null;
	Shape shapeTitoloSpessori = null;

	/**
	 * The colour lists colori, descrizioniColori, fontColori and shapeColori are parallel: index i
	 * of each describes the same entry, and aggiungiVoceColore grows all four together. The title
	 * group and the thickness group follow the same rule through their own add methods.
	 */
	LinkedList<Color> colori = new LinkedList<Color>();
	LinkedList<Double> spessori = new LinkedList<Double>();

	LinkedList<String> descrizioniTitoli = new LinkedList<String>();
	LinkedList<String> descrizioniColori = new LinkedList<String>();
	LinkedList<String> descrizioniSpessori = new LinkedList<String>();

	LinkedList<Font> fontTitoli = new LinkedList<Font>();
	LinkedList<Font> fontColori = new LinkedList<Font>();
	LinkedList<Font> fontSpessori = new LinkedList<Font>();

	LinkedList<Shape> shapeTitoli = new LinkedList<Shape>();
	LinkedList<Shape> shapeColori = new LinkedList<Shape>();
	LinkedList<Shape> shapeSpessori = new LinkedList<Shape>();

	/**
	 * Layout distances in pixels, shared by every instance. A sample line is LUNGHEZZA_LINEA long,
	 * and its label text starts GAP_LINEA_TESTO after the end of the line.
	 */
	static double GAP_SX = 10;
	static double GAP_DX = 10;
	static double GAP_SUP = 10;
	static double GAP_INF = 10;
	static double GAP_LINEA_TESTO = 10;
	static double INTERLINEA = 10;
	static double LUNGHEZZA_LINEA = 40;
	static Stroke STROKE_LINEA_COLORE = new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	static Line2D.Double LINEA = new Line2D.Double(0, 0, LUNGHEZZA_LINEA, 0);

	/**
	 * Cached box size, where null means stale; every input method resets both values, so the next
	 * getter call recomputes them.
	 */
	Integer altezza = null;
	Integer larghezza = null;
	
	protected Color COLORE_SHAPE_SPESSORI_LEGENDA = Color.BLACK;

	/**
	 * Paints the legend so that the caller's current origin becomes the box's bottom-right corner.
	 * Nothing is drawn when no title text and no colour or thickness entries have been set.
	 */
	protected void disegna(Graphics2D g2) {

		AffineTransform teleporter = g2.getTransform();
		Color attuale = g2.getColor();
		java.awt.Stroke strokeAttuale = g2.getStroke();
		if (titoloColori != null || !colori.isEmpty() || titoloSpessori != null || !spessori.isEmpty() || !(descrizioniTitoli.isEmpty())) {

			//GENERO SHAPES MANCANTI
			for (int i = 0; i < descrizioniTitoli.size(); i++) {
				if (shapeTitoli.get(i) == null) {
					shapeTitoli.add(i, getShapeDaTesto(g2, descrizioniTitoli.get(i), fontTitoli.get(i)));
				}
			}
			if ((titoloColori != null) && (shapeTitoloColori == null)) {
				shapeTitoloColori = getShapeDaTesto(g2, titoloColori, fontTitoloColori);
			}
			if ((titoloSpessori != null) && (shapeTitoloSpessori == null)) {
				shapeTitoloSpessori = getShapeDaTesto(g2, titoloSpessori, fontTitoloSpessori);
			}
			for (int i = 0; i < colori.size(); i++) {
				if (shapeColori.get(i) == null) {
					shapeColori.add(i, getShapeDaTesto(g2, descrizioniColori.get(i), fontColori.get(i)));
				}
			}
			for (int i = 0; i < spessori.size(); i++) {
				if (shapeSpessori.get(i) == null) {
					shapeSpessori.add(i, getShapeDaTesto(g2, descrizioniSpessori.get(i), fontSpessori.get(i)));
				}
			}

			//POSIZIONO E DISEGNO SCATOLA (sfondo+bordo)
			g2.translate(-getLarghezza(), -getAltezza());
			g2.setColor(new Color(240, 240, 240));
			g2.fillRect(0, 0, getLarghezza(), getAltezza());
			g2.setColor(Color.BLACK);
			g2.drawRect(0, 0, getLarghezza(), getAltezza());

			//COMINCIO DISEGNARE ALL'ANGOLO ALTOSX
			g2.translate(GAP_SX, 0);

			// partiamo un interlinea a largare
			g2.translate(0, INTERLINEA);

			//DISEGNO I TITOLI
			for (int i = 0; i < descrizioniTitoli.size(); i++) {
				g2.setColor(Color.BLACK);
				// Glyph outlines sit on a baseline at y=0 and rise above it, so each title is
				// filled one INTERLINEA lower. The cursor then moves down by the title's height
				// plus one INTERLINEA.
				g2.translate(0, INTERLINEA);
				g2.fill(shapeTitoli.get(i));
				g2.translate(0, -INTERLINEA);
				g2.translate(0, shapeTitoli.get(i).getBounds2D().getHeight() + INTERLINEA);
			}

			if (shapeTitoloColori != null) {
				// The colour title is drawn only after stepping down by its own height, so its
				// glyphs, which rise above the baseline, land below the content already drawn.
				g2.translate(0, shapeTitoloColori.getBounds2D().getHeight());
			}
			if (titoloColori != null) {
				g2.setColor(Color.BLACK);
				g2.fill(shapeTitoloColori);
				g2.translate(0, shapeTitoloColori.getBounds2D().getHeight() + INTERLINEA);
			}

			g2.setStroke(STROKE_LINEA_COLORE);
			for (int i = 0; i < colori.size(); i++) {
				g2.setColor(colori.get(i));
				// Each sample line is raised by half the label's height, so it sits roughly level
				// with the middle of text whose baseline is the cursor. The cursor then moves
				// right for the text, and afterwards back left and down for the next row.
				double altDaQui = shapeColori.get(i).getBounds2D().getHeight();
				g2.translate(0, -altDaQui / 2);
				g2.draw(LINEA);
				g2.translate(0, altDaQui / 2);
				g2.translate(LUNGHEZZA_LINEA + GAP_LINEA_TESTO, 0);
				g2.setColor(Color.BLACK);
				g2.fill(shapeColori.get(i));
				g2.translate(-LUNGHEZZA_LINEA - GAP_LINEA_TESTO, shapeColori.get(i).getBounds2D().getHeight() + INTERLINEA);
			}
			g2.setStroke(strokeAttuale);

			//DISEGNO I SPESSORI
			if (titoloSpessori != null) {
				g2.setColor(Color.BLACK);
				g2.fill(shapeTitoloSpessori);
				g2.translate(0, shapeTitoloSpessori.getBounds2D().getHeight() + INTERLINEA);
			}

			for (int i = 0; i < spessori.size(); i++) {
				g2.setColor(new Color(50, 50, 50));
				// Each thickness sample is stroked with the entry's value as its width, using
				// rounded caps and joins, in COLORE_SHAPE_SPESSORI_LEGENDA.
				g2.setStroke(new BasicStroke((float) spessori.get(i).doubleValue(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				g2.setColor(COLORE_SHAPE_SPESSORI_LEGENDA);
				double altDaQui = shapeSpessori.get(i).getBounds2D().getHeight();
				g2.translate(0, -altDaQui / 2);
				g2.draw(LINEA);
				g2.translate(0, altDaQui / 2);
				g2.translate(LUNGHEZZA_LINEA + GAP_LINEA_TESTO, 0);
				g2.setColor(Color.BLACK);
				g2.fill(shapeSpessori.get(i));
				g2.translate(-LUNGHEZZA_LINEA - GAP_LINEA_TESTO, shapeSpessori.get(i).getBounds2D().getHeight() + INTERLINEA);
			}
			// Restoring the saved transform, colour and stroke undoes every translate and stroke
			// change made above.
			g2.setTransform(teleporter);
			g2.setColor(attuale);
			g2.setStroke(strokeAttuale);
		}
	}

	/**
	 * Returns the cached width, recomputing it when an input method has cleared it.
	 */
	int getLarghezza() {
		if (larghezza == null) {
			aggiornaLarghezza();
		}
		return larghezza;
	}

	int getAltezza() {
		if (altezza == null) {
			aggiornaAltezza();
		}
		return altezza;
	}

	//INPUTS
	void setTitoloColori(String titolo, Font fontTitolo) {
		titoloColori = titolo;
		fontTitoloColori = fontTitolo;
		shapeTitoloColori = null;
		altezza = null;
		larghezza = null;
	}

	void setTitoloSpessori(String titolo, Font fontTitolo) {
		titoloSpessori = titolo;
		fontTitoloSpessori = fontTitolo;
		shapeTitoloSpessori = null;
		altezza = null;
		larghezza = null;
	}

	void aggiungiVoceColore(String descrizione, Font fontVoce, Color colore) {
		colori.addLast(colore);
		descrizioniColori.addLast(descrizione);
		shapeColori.addLast(null);
		fontColori.addLast(fontVoce);
		altezza = null;
		larghezza = null;
	}

	void aggiungiTitolo(String descrizione, Font fontVoce) {
		descrizioniTitoli.addLast(descrizione);
		shapeTitoli.addLast(null);
		fontTitoli.addLast(fontVoce);
		altezza = null;
		larghezza = null;
	}

	void aggiungiVoceSpessore(String descrizione, Font fontVoce, double spessore) {
		spessori.addLast(spessore);
		descrizioniSpessori.addLast(descrizione);
		shapeSpessori.addLast(null);
		fontSpessori.addLast(fontVoce);
		altezza = null;
		larghezza = null;
	}

	/**
	 * Returns the text's glyph outline in the given font, with its baseline at y=0 and starting at
	 * x=0.
	 */
	private Shape getShapeDaTesto(Graphics2D g2, String testo, Font fontNome) {
		FontRenderContext frc = g2.getFontRenderContext();
		GlyphVector gv = fontNome.createGlyphVector(frc, testo);
		return gv.getOutline();
	}

	/**
	 * The width is the widest outline, counting LUNGHEZZA_LINEA plus GAP_LINEA_TESTO extra for
	 * colour and thickness rows, plus both side gaps, rounded up. For example, a 100-wide colour
	 * label gives 100 + 40 + 10 + 20 = 170.
	 */
	private void aggiornaLarghezza() {
		double maxLarghezza = 0;
		for (Shape s : shapeTitoli) {
			if (s != null) {
				maxLarghezza = Math.max(maxLarghezza, s.getBounds2D().getWidth());
			}
		}
		if (shapeTitoloColori != null) {
			maxLarghezza = Math.max(maxLarghezza, shapeTitoloColori.getBounds2D().getWidth());
		}
		for (Shape s : shapeColori) {
			if (s != null) {
				maxLarghezza = Math.max(maxLarghezza, s.getBounds2D().getWidth() + LUNGHEZZA_LINEA + GAP_LINEA_TESTO);
			}
		}
		if (shapeTitoloSpessori != null) {
			maxLarghezza = Math.max(maxLarghezza, shapeTitoloSpessori.getBounds2D().getWidth());
		}
		for (Shape s : shapeSpessori) {
			if (s != null) {
				maxLarghezza = Math.max(maxLarghezza, s.getBounds2D().getWidth() + LUNGHEZZA_LINEA + GAP_LINEA_TESTO);
			}
		}
		maxLarghezza += (GAP_SX + GAP_DX);
		larghezza = (int) Math.ceil(maxLarghezza);
	}

	/**
	 * The height sums the heights of all present outlines in drawing order and adds one INTERLINEA
	 * between each consecutive pair, tracked by dovraAggiungereInterlinea. The top and bottom gaps
	 * come last, so two 12-high rows give 12 + 12 + 10 + 20 = 54.
	 */
	private void aggiornaAltezza() {
		double accumulato = 0;
		boolean dovraAggiungereInterlinea = false;
		for (Shape s : shapeTitoli) {
			if (s != null) {
				accumulato += s.getBounds2D().getHeight();
				if (dovraAggiungereInterlinea) {
					accumulato += INTERLINEA;
				}
				dovraAggiungereInterlinea = true;
			}
		}
		if (shapeTitoloColori != null) {
			accumulato += shapeTitoloColori.getBounds2D().getHeight();
			if (dovraAggiungereInterlinea) {
				accumulato += INTERLINEA;
			}
			dovraAggiungereInterlinea = true;
		}
		for (Shape s : shapeColori) {
			if (s != null) {
				accumulato += s.getBounds2D().getHeight();
				if (dovraAggiungereInterlinea) {
					accumulato += INTERLINEA;
				}
				dovraAggiungereInterlinea = true;
			}
		}
		if (shapeTitoloSpessori != null) {
			accumulato += shapeTitoloSpessori.getBounds2D().getHeight();
			if (dovraAggiungereInterlinea) {
				accumulato += INTERLINEA;
			}
			dovraAggiungereInterlinea = true;
		}
		for (Shape s : shapeSpessori) {
			if (s != null) {
				accumulato += s.getBounds2D().getHeight();
				if (dovraAggiungereInterlinea) {
					accumulato += INTERLINEA;
				}
				dovraAggiungereInterlinea = true;
			}
		}
		accumulato += (GAP_SUP + GAP_INF);
		altezza = (int) Math.ceil(accumulato);
	}

}
