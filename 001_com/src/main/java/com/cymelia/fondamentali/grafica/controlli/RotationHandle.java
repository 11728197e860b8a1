package com.cymelia.fondamentali.grafica.controlli;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.LayerPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Layer that draws a ring with a knob around the target object and lets the user rotate it by
 * dragging; it owns a single RotationGrip.
 */
public class RotationHandle extends GraphicLayer {
	
	public RotationGrip grip;
	GraphicObject target = null;
	
	// geometria
	private static double innerRadius = 53; // raggio interno della corona circolare
	private static double outerRadius = 57; // raggio esterno della corona circolare
	private static double knobRadius = 10; // raggio del knob
	private static double ringStrokeWidth = 3; // larghezza stroke del bordo corona
	private static double outlineStrokeWidth = 1; // larghezza stroke del bordo knob
	/**
	 * The knob sits on the ring's mid radius, (53 + 57) / 2 = 55, on the positive x axis before
	 * rotation.
	 */
	static Shape knob = new Ellipse2D.Double((innerRadius + outerRadius)/2.0d - knobRadius, -knobRadius, 2 * knobRadius, 2 * knobRadius);
	static Shape knobOutline = new BasicStroke((float)outlineStrokeWidth).createStrokedShape(knob);
	/**
	 * ringArea must be initialised before ringOutline, because buildRingOutline subtracts it;
	 * static initialisers run in declaration order.
	 */
	static Shape ringArea = buildRingArea();
	static Shape ringOutline = buildRingOutline();
	
	// colori
	protected static Color ringOutlineColor = new Color(0, 0, 0, 150);
	protected static Color ringColor = new Color(0, 0, 0, 100);
	protected static Color knobColor  = new Color(200, 200, 200);
	protected static Color knobOutlineColor = new Color(0, 0, 0, 150);

	public RotationHandle(LayerPanel panel) {
		super(panel);
		this.grip = new RotationGrip(this, this);
		setTraslabile(true);
		setUsaBackBuffer(false);
	}
	
	public void setTarget(GraphicObject target) {
		this.target = target;
	}

	@Override
	public void disegna(Graphics2D g) {
		grip.disegna(g, LabelState.STANDARD);
	}

	@Override
	public void close() { }

	@Override
	public boolean isPrintable() {
		return false;
	}

	@Override
	public boolean isOggettiGraficiModificati() {
		return false;
	}

	@Override
	public Collection<GraphicObject> updateOggettiHover() {
		Point2D.Double p = this.getPosizioneHoverCursore();
		// The back buffer is disabled in the constructor, so this offset only applies if it is
		// turned back on.
		if (isUsaBackBuffer()) {
			p.x -= this.pannelloGrafico.getWidth();
			p.y -= this.pannelloGrafico.getHeight();
		}
		// This check comes after p may already have been dereferenced above when the back buffer
		// is in use.
		if (p == null) {
			clearOggettiHover();
			return new HashSet<GraphicObject>();
		}
		// se il cursore e' sulla manopola la salva come oggetto hover
		if (grip.contienePunto(p)) {
			Set<GraphicObject> hover = new HashSet<GraphicObject>();
			hover.add(grip);
			setOggettiHover(hover);
			return hover;
		}
		// altrimenti svuota la lista degli oggetti hover
		else {
			clearOggettiHover();
			return new HashSet<GraphicObject>();
		}
	}
	
	//costruisce la shape annulare sottraendo il cerchio interno da quello esterno
	private static Shape buildRingArea() {
		// Both circles are centred on the origin; the grip's transform moves them onto the target.
		Area e1 = new Area(new Ellipse2D.Double(-outerRadius, -outerRadius, 2 * outerRadius, 2 * outerRadius));
		Area e2 = new Area(new Ellipse2D.Double(-innerRadius, -innerRadius, 2 * innerRadius, 2 * innerRadius));
		e1.subtract(e2);
		return e1;
	}
	
	//costruisce il contorno della shape annulare unendo i bordi dei due cerchi
	private static Shape buildRingOutline() {
		Stroke stroke = new BasicStroke((float) ringStrokeWidth);
		Shape p1 = stroke.createStrokedShape(new Ellipse2D.Double(-innerRadius, -innerRadius, 2 * innerRadius, 2 * innerRadius));
		Shape p2 = stroke.createStrokedShape(new Ellipse2D.Double(-outerRadius, -outerRadius, 2 * outerRadius, 2 * outerRadius));
		Area a = new Area(p1);
		a.add(new Area(p2));
		//rimuove la parte del contorno sovrapposta
		//al riempimento
		if (ringArea != null) {
			a.subtract(new Area(ringArea));
		}
		return a;
	}
}
