package com.cymelia.schemaLinee;

import com.cymelia.fondamentali.svg.SvgGraphics2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/** Classe che rappresenta il disegno di selezione degli angoli di rotazione.
 * Serve per semplificare la selezione dell'angolo di rotazione dei mesoelementi
 */
public class AnelloSelezioneAngolo
{
	/**
	 * Riferimento al pannello schema linee
	 */
	PanelSchemaLinee prm;
	
	/**
	 * Riferimento all'elemento rotabile corrente
	 */
	ElementoMesoRotabile elemento;
	
	/**
	 * Indica il raggio di inizio dell'anello
	 */
	private static double RAGGIO_INTERNO = 53.;
	
	/**
	 * Indica il raggio di fine dell'anello
	 */
	private static double RAGGIO_ESTERNO = 57.;
	
	/**
	 * Indica il raggio del cerchio selettore
	 */
	private static double RAGGIO_SELETTORE = 10.;
	
	/**
	 * Indica lo spessore del bordo dell'anello
	 */
	private static double SPESSORE_BORDO = 3.;
	
	/**
	 * Indica lo spessore del bordo del selettore
	 */
	private static double SPESSORE_BORDO_SELETTORE = 1.;
	
	/**
	 * Shape interno del selettore
	 */
	private static Shape internoSelettore = new Ellipse2D.Double(((RAGGIO_INTERNO + RAGGIO_ESTERNO)/2)-RAGGIO_SELETTORE, -RAGGIO_SELETTORE, RAGGIO_SELETTORE*2, RAGGIO_SELETTORE*2);
	
	/**
	 * Shape del bordo del selettore
	 */
	private static Shape bordoSelettore = new BasicStroke((float)SPESSORE_BORDO_SELETTORE).createStrokedShape(internoSelettore);
	
	/**
	 * Shape interno dell'anello (forma di ciambella)
	 */
	private static Shape internoAnello = calcolaShapeInternoAnello();
	
	/**
	 * Shape in spessore dell'anello
	 */
	private static Shape bordoAnello = calcolaShapeBordoAnello();
	
	/**
	 * Colore di riempimento dell'anello (esterno)
	 */
	protected static Color COLORE_BORDO_ANELLO = new Color(0, 0, 0, 100);
	
	/**
	 * Colore di riempimento dell'anello centrale
	 */
	protected static Color COLORE_INTERNO_ANELLO = new Color(0, 0, 0, 50);
	
	/**
	 * Colore di riempimento del selettore
	 */
	protected static Color COLORE_INTERNO_SELETTORE = new Color(150, 150, 150);
	
	/**
	 * Colore di riempimento del bordo del selettore
	 */
	protected static Color COLORE_BORDO_SELETTORE = new Color(0, 0, 0, 100);
	
	/**
	 * Costruttore
	 * @param pannelloLocal pannello schema linee
	 * @param elementoLocal elemento rotabile
	 */
	public AnelloSelezioneAngolo(PanelSchemaLinee pannelloLocal, ElementoMesoRotabile elementoLocal)
	{
		prm = pannelloLocal;
		elemento = elementoLocal;
	}
	
	/** Disegna l'anello */
	public void disegna(Graphics2D g2)
	{
		// The ring is an editing aid, so it is never drawn into SVG output.
		if (g2 instanceof SvgGraphics2D) return;
		
		AffineTransform at;
		Point p;
		Color colore;
		
		// Transform and colour are saved and restored at the end so later drawing on g2 is not
		// left translated or rotated.
		at = g2.getTransform();
		colore = g2.getColor();
		
		Point2D.Double centro = elemento.getCentro();
		// The centre is mapped to screen coordinates before the shapes are drawn. Their radii are
		// therefore in pixels and do not scale with zoom.
		p = prm.antitrasformaPunto(centro);
		g2.translate(p.x, p.y);
		// After rotating, the selector, which is centred on the positive x axis, sits at the
		// element's angle.
		g2.rotate(elemento.getAngolo());
		
		
		g2.setColor(COLORE_INTERNO_ANELLO);
		g2.fill(internoAnello);
		g2.setColor(COLORE_BORDO_ANELLO);
		g2.fill(bordoAnello);
		
		g2.setColor(COLORE_INTERNO_SELETTORE);
		g2.fill(internoSelettore);
		g2.setColor(COLORE_BORDO_SELETTORE);
		g2.fill(bordoSelettore);
		
		g2.setColor(colore);
		g2.setTransform(at);
	}
	
	/**
	 * Sets the element's angle from the direction of punto as seen from the element's centre.
	 */
	public void aggiornaAngolo(Point2D.Double punto)
	{
		Point2D.Double centro = elemento.getCentro();
		Point2D.Double v = new Point2D.Double(punto.x - centro.x, punto.y - centro.y);
		double angolo;
		double affioraAngolo = 0;
		
		// A vertical vector is handled here to avoid dividing by zero; a point equal to the centre
		// gives PI/2.
		if ((v.x == 0.) && (v.y >= 0.)) angolo = Math.PI/2;
		else if (v.x == 0.) angolo = -Math.PI/2 ;
		else if (v.x > 0.) angolo = Math.atan(v.y / v.x) ;
		else angolo = -Math.atan( -v.y / v.x) + Math.PI;
		
		elemento.setAngolo(angolo);
		
	}
	
	/** Calcola la shape dell'interno dell'anello */
	private static Shape calcolaShapeInternoAnello()
	{
		// Outer disc minus inner disc leaves a band from radius 53 to 57, 4 units wide.
		Area area =
			new Area(
					new Ellipse2D.Double(
							-RAGGIO_ESTERNO,
							-RAGGIO_ESTERNO,
							RAGGIO_ESTERNO*2,
							RAGGIO_ESTERNO*2
							)
			);
		
		area.subtract(
				new Area(
						new Ellipse2D.Double(
								-RAGGIO_INTERNO,
								-RAGGIO_INTERNO,
								RAGGIO_INTERNO*2,
								RAGGIO_INTERNO*2
								)
				)
		);
		
		return area;
	}
	
	/** Calcola la shape del bordo dell'anello */
	private static Shape calcolaShapeBordoAnello()
	{
		// A 3-unit stroke on each circle reaches 1.5 units to either side of it.
		Stroke stroke = new BasicStroke((float)SPESSORE_BORDO);
		Area area;
		
		// bordo interno
		area =
			new Area(
					stroke.createStrokedShape(
							new Ellipse2D.Double(
									-RAGGIO_INTERNO,
									-RAGGIO_INTERNO,
									RAGGIO_INTERNO*2,
									RAGGIO_INTERNO*2
									)
					)
			);
		
		// bordo esterno
		area.add(
				new Area(
						stroke.createStrokedShape(
								new Ellipse2D.Double(
										-RAGGIO_ESTERNO,
										-RAGGIO_ESTERNO,
										RAGGIO_ESTERNO*2,
										RAGGIO_ESTERNO*2
										)
						)
				)
		);
		
		// elimino la parte interna
		if (internoAnello != null)
		{
			area.subtract(new Area(internoAnello));
		}
		
		return area;
	}
	
	/** Determina, data una locazione, se l'anello è selezionato o no. */
	public boolean isSelected(Point2D.Double punto)
	{
		double dist; //distanza fra punti
		Point2D.Double centro = elemento.getCentro();
		dist = Point2D.distance(centro.x, centro.y, punto.x, punto.y) * prm.zoom;
		if ((dist <= RAGGIO_ESTERNO) && (dist >= RAGGIO_INTERNO))
			return true;
		
		// punto riportato nel sistema ruotato del selettore
		Point2D.Double p = new Point2D.Double();
		// The offset is rotated by minus the angle into the selector's frame. The y component has
		// its sign flipped.
		p.x = (punto.x - centro.x) * Math.cos(elemento.getAngolo()) +
			   (punto.y - centro.y) *Math.sin(elemento.getAngolo());
		p.y=(punto.x - centro.x) * Math.sin(elemento.getAngolo()) -
			   (punto.y - centro.y) *Math.cos(elemento.getAngolo());
		// The offset is scaled by zoom to reach the pixel units of internoSelettore. That circle
		// has radius 10 and is centred at x = 55, the ring midline.
		p.x = p.x * prm.zoom;
		p.y = p.y * prm.zoom;
		return internoSelettore.contains(p);
	}
}
