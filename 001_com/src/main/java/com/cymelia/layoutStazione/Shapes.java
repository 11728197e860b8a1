/*
 * Builds, in the constructor, the filled outlines used as station-layout markers: chevron arrows
 * and a dot with a segment, each stroked 5 wide with round ends. It then joins each segment with
 * an arrow at its middle. All shapes are centred on the origin, so callers place them with their
 * own transform.
 */
package com.cymelia.layoutStazione;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

public class Shapes
{

	/**
	 * These hold the outlines of the stroked chevrons, not the bare paths, so each is about 15
	 * wide and 25 tall because the stroke adds 2.5 on every side.
	 */
	public Shape frecciaDestra;
	public Shape frecciaSinistra;
	public Shape frecciaDoppia;

	public Shape arcoDestro;
	public Shape arcoSinistro;

	public Area arcoSinistroEntrante;
	public Area arcoSinistroUscente;
	public Area arcoSinistroFSB;
	public Area arcoDestroEntrante;
	public Area arcoDestroUscente;
	public Area arcoDestroFSB;

	public Shapes()
	{
		// Crea lo stroke per le forme:
		Stroke stroke = new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

		// Crea la freccia destra:
		GeneralPath path = new GeneralPath();
		path.moveTo(-5, -10);
		path.lineTo(5, 0);
		path.lineTo(-5, 10);
		frecciaDestra = stroke.createStrokedShape(path);

		// Crea la freccia sinistra:
		path = new GeneralPath();
		path.moveTo(5, -10);
		path.lineTo(-5, 0);
		path.lineTo(5, 10);
		frecciaSinistra = stroke.createStrokedShape(path);

		// Crea la freccia "doppia":
		path = new GeneralPath();
		// Two chevrons point away from each other, with their tips at x = -15 and x = 15.
		path.moveTo(-5, -10);
		path.lineTo(-15, 0);
		path.lineTo(-5, 10);
		path.moveTo(5, -10);
		path.lineTo(15, 0);
		path.lineTo(5, 10);
		frecciaDoppia = stroke.createStrokedShape(path);

		// Crea l'arco sinistro (cerchio con segmento verso destra):
		Area frecce = new Area(new Ellipse2D.Double(-8, -8, 16, 16));
		// The segment runs from the centre of the radius-8 dot to x = 60, and the right arc
		// mirrors it towards x = -60.
		path = new GeneralPath();
		path.moveTo(0, 0);
		path.lineTo(60, 0);
		frecce.add(new Area(stroke.createStrokedShape(path)));
		arcoSinistro = frecce;

		// Crea l'arco destro (cerchio con segmento verso sinistra):
		frecce = new Area(new Ellipse2D.Double(-8, -8, 16, 16));
		path = new GeneralPath();
		path.moveTo(0, 0);
		path.lineTo(-60, 0);
		frecce.add(new Area(stroke.createStrokedShape(path)));
		arcoDestro = frecce;

		// Trasformati per le frecce:
		AffineTransform aff1 = new AffineTransform();
		// Shifting by 30 puts each arrow at the midpoint of its 60-long segment.
		aff1.translate(30, 0);
		AffineTransform aff2 = new AffineTransform();
		aff2.translate(-30, 0);

		// Dalle forme base crea le 3 varianti per ciascun arco:
		arcoDestroEntrante = new Area(arcoDestro);
		arcoDestroEntrante.add(new Area(aff2.createTransformedShape(frecciaSinistra)));
		arcoDestroUscente = new Area(arcoDestro);
		arcoDestroUscente.add(new Area(aff2.createTransformedShape(frecciaDestra)));
		arcoDestroFSB = new Area(arcoDestro);
		arcoDestroFSB.add(new Area(aff2.createTransformedShape(frecciaDoppia)));
		arcoSinistroEntrante = new Area(arcoSinistro);
		arcoSinistroEntrante.add(new Area(aff1.createTransformedShape(frecciaDestra)));
		arcoSinistroUscente = new Area(arcoSinistro);
		arcoSinistroUscente.add(new Area(aff1.createTransformedShape(frecciaSinistra)));
		arcoSinistroFSB = new Area(arcoSinistro);
		arcoSinistroFSB.add(new Area(aff1.createTransformedShape(frecciaDoppia)));
	}

}
