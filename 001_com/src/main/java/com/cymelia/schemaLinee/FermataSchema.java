package com.cymelia.schemaLinee;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/**
 * Intermediate stop of an arc of the line diagram: a dot at the progressive-th of nFermate+1
 * equal parts of the arc polyline.
 */
public class FermataSchema {

	final ArcoSchema arco;
	final int progressiva;
	double dimensioniFermata = 8;
	private Point2D.Double posizione = null;

	FermataSchema(ArcoSchema arco, int progressiva) {
		this.arco = arco;
		this.progressiva = progressiva;
	}

	/**
	 * Forgets the position, computed again at the next drawing (the arc has moved).
	 */
	void resetta() {
		posizione = null;
	}

	void setDimensioniFermata(double dim) {
		dimensioniFermata = dim;
	}

	private Point2D.Double calcolaPosizione() {
		// For example, with length 300 and nFermate 2, progressiva 1 sits at 100 and progressiva 2
		// at 200.
		double distanza = arco.getLunghezzaTotaleSpezzata() * progressiva / (arco.nFermate + 1);
		double percorsa = 0;
		for (int i = 0; i < arco.vertici.size() - 1; i++) {
			Point2D.Double p1 = arco.vertici.get(i).coordinate;
			Point2D.Double p2 = arco.vertici.get(i + 1).coordinate;
			double segmento = p1.distance(p2);
			// Zero-length segments are skipped, avoiding division by zero.
			if (segmento > 0 && percorsa + segmento >= distanza) {
				double w = (distanza - percorsa) / segmento;
				return new Point2D.Double(p1.x + (p2.x - p1.x) * w, p1.y + (p2.y - p1.y) * w);
			}
			percorsa += segmento;
		}
		// Fallback for when rounding leaves distanza past the end; with no vertices it gives null
		// and nothing is drawn.
		return arco.vertici.isEmpty() ? null : arco.vertici.getLast().coordinate;
	}

	void disegna(Graphics2D g) {
		if (posizione == null) {
			posizione = calcolaPosizione();
		}
		if (posizione == null) {
			return;
		}
		Color c = g.getColor();
		Ellipse2D.Double cerchio = new Ellipse2D.Double(posizione.x - dimensioniFermata / 2, posizione.y - dimensioniFermata / 2, dimensioniFermata, dimensioniFermata);
		// White fill first, then the outline in the caller's colour.
		g.setColor(Color.WHITE);
		g.fill(cerchio);
		g.setColor(c);
		g.draw(cerchio);
	}
}
