/*
 * Draws and moves a small round handle that marks a vertex of an arc, attached either to an outer
 * arc or to an inner arc. The handle draws a fixed ellipse of radius 10 around its own origin, in
 * a translucent colour chosen by the label state, and is placed by its offset. Dragging a handle
 * of an inner arc keeps it inside the bounds of that arc's locality, while any other handle uses
 * the inherited drag. After a drag the owning arc is invalidated. Hit tests against a selection
 * rectangle map the ellipse through the layer transform and then the vertex transform.
 */
package com.cymelia.reticolare2;

import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public class VerticeArcoReticolare extends GraphicObject {
	/**
	 * Each constructor sets only one of the two arc fields and leaves the other null, and drag
	 * branches on which one is set.
	 */
	protected ArcoEsternoReticolare arcoEsterno;
	protected ArcoInternoReticolare arcoInterno;

	/**
	 * Border colours use alpha 100 and fills alpha 50, so highlighted, selected and pressed
	 * handles stay see-through; only the standard fill is opaque.
	 */
	protected static Color COLORE_BORDO_STANDARD = new Color(20, 20, 20);
	protected static Color COLORE_RIEMPIMENTO_STANDARD = new Color(220, 220, 220);
	private static Color COLORE_BORDO_EVIDENZIATO = new Color(0, 109, 240, 100);
	private static Color COLORE_BORDO_SELEZIONATO = new Color(80, 109, 240, 100);
	private static Color COLORE_BORDO_PREMUTO = new Color(80, 9, 240, 100);
	private static Color COLORE_RIEMPIMENTO_EVIDENZIATO = new Color(81, 160, 254, 50);
	private static Color COLORE_RIEMPIMENTO_EVIDENZIATO_INDIRETTAMENTE = new Color(0, 109, 240, 50);
	private static Color COLORE_BORDO_EVIDENZIATO_INDIRETTAMENTE = new Color(0, 48, 106, 50);
	private static Color COLORE_RIEMPIMENTO_SELEZIONATO = new Color(86, 160, 254, 50);
	private static Color COLORE_RIEMPIMENTO_SELEZIONATO_INDIRETTAMENTE = new Color(80, 109, 240, 50);
	private static Color COLORE_BORDO_SELEZIONATO_INDIRETTAMENTE = new Color(80, 48, 106, 50);
	private static Color COLORE_RIEMPIMENTO_PREMUTO = new Color(86, 60, 254, 50);

	private Point2D.Double coordinateInterneLocalita = new Point2D.Double();

	/**
	 * Shared by every instance and centred on the local origin, so a handle's position comes only
	 * from its transform, not from the shape.
	 */
	private static Ellipse2D.Double shape = new Ellipse2D.Double(-10, -10, 20, 20);

	/**
	 * The arc's graphic layer becomes this vertex's layer, and the coordinate becomes the offset,
	 * which is the vertex's position.
	 */
	public VerticeArcoReticolare(ArcoEsternoReticolare arcoEsterno, Point2D.Double coordinate) {
		super(arcoEsterno.getLayerGrafico());

		this.arcoEsterno = arcoEsterno;
		setOffset(coordinate.x,coordinate.y);
		setNascondiControlloRotazione(true);
		setIsZoomabile(false);
	}

	public VerticeArcoReticolare(ArcoInternoReticolare arcoInterno, Point2D.Double coordinate) {
		super(arcoInterno.getLayerGrafico());

		this.arcoInterno = arcoInterno;
		setOffset(coordinate.x,coordinate.y);
		setNascondiControlloRotazione(true);
		setIsZoomabile(false);
	}

	@Override
	public void disegna(Graphics2D graphics2d, LabelState stato) {
		// The incoming transform is saved and restored at the end, so applying this vertex's
		// transform does not carry over into whatever is drawn next.
		AffineTransform at = graphics2d.getTransform();
		graphics2d.transform(getTransform());
		
		// Each listed state fills the ellipse with its own fill colour; a state not listed fills
		// nothing.
		switch (stato) {
			case STANDARD:
				//draw shape
				graphics2d.setColor(COLORE_RIEMPIMENTO_STANDARD);
				graphics2d.fill(shape);
				graphics2d.setColor(COLORE_BORDO_STANDARD);
				break;
			case EVIDENZIATO:
				//draw shape
				graphics2d.setColor(COLORE_RIEMPIMENTO_EVIDENZIATO);
				graphics2d.fill(shape);
				graphics2d.setColor(COLORE_BORDO_EVIDENZIATO);
				break;
			case EVIDENZIATO_INDIRETTAMENTE:
				//draw shape
				graphics2d.setColor(COLORE_RIEMPIMENTO_EVIDENZIATO_INDIRETTAMENTE);
				graphics2d.fill(shape);
				graphics2d.setColor(COLORE_BORDO_EVIDENZIATO_INDIRETTAMENTE);
				break;
			case SELEZIONATO:
				//draw shape
				graphics2d.setColor(COLORE_RIEMPIMENTO_SELEZIONATO);
				graphics2d.fill(shape);
				graphics2d.setColor(COLORE_BORDO_SELEZIONATO);
				break;
			case SELEZIONATO_INDIRETTAMENTE:
				//draw shape
				graphics2d.setColor(COLORE_RIEMPIMENTO_SELEZIONATO_INDIRETTAMENTE);
				graphics2d.fill(shape);
				graphics2d.setColor(COLORE_BORDO_SELEZIONATO_INDIRETTAMENTE);
				break;
			case PREMUTO:
				//draw shape
				graphics2d.setColor(COLORE_RIEMPIMENTO_PREMUTO);
				graphics2d.fill(shape);
				graphics2d.setColor(COLORE_BORDO_PREMUTO);
				break;
		}
		
		graphics2d.setTransform(at);
	}

	@Override
	public Collection<Shape> getShapeContenitrici() {
		// A new set is built on each call, so changing the returned set leaves the shared static
		// field as it is.
		return new HashSet<Shape>(Arrays.asList(shape));
	}

	@Override
	public void drag(Point pStart, Point pEnd) {

		// Handles of inner arcs are confined to the locality rectangle; others move through the
		// inherited drag.
		if(arcoInterno != null) {

			// Layer transform followed by the vertex transform maps the vertex origin into the
			// space of the mouse points, giving its current position there.
			AffineTransform thisTrans = new AffineTransform(getLayerGrafico().getTransform());
			thisTrans.concatenate(this.getTransform());
			Point2D pOrigine = thisTrans.transform(new Point2D.Double(), null);

			Point2D.Double pFinale = new Point2D.Double();
			// Adding the mouse delta, rather than using pEnd directly, keeps the grab offset: a
			// handle at (100, 40) dragged from (5, 5) to (15, 2) ends up at (110, 37).
			pFinale.x = pOrigine.getX() + pEnd.x - pStart.x;
			pFinale.y = pOrigine.getY() + pEnd.y - pStart.y;

			AffineTransform internTrans = new AffineTransform(arcoInterno.layerReticolare.getTransform());
			internTrans.concatenate(this.getTransform());
			// The target point is brought into the coordinates whose limits are the locality's
			// four delta fields.
			Point2D pTrasformato = arcoInterno.localitaReticolare.getPuntoInternoDrag(pFinale);

			System.out.println("pEnd: " + pEnd);

			// x is clamped between deltaSinistra and deltaDestra and y between deltaSopra and
			// deltaSotto, so the handle cannot leave the locality; getCoordinateInterne then maps
			// the clamped point to offsets.
			Point2D.Double nuoviOffset = getCoordinateInterne(Math.max(arcoInterno.localitaReticolare.deltaSinistra,Math.min(arcoInterno.localitaReticolare.deltaDestra,pTrasformato.getX())),Math.max(arcoInterno.localitaReticolare.deltaSopra,Math.min(arcoInterno.localitaReticolare.deltaSotto,pTrasformato.getY())));
			this.setOffsetX(nuoviOffset.x);
			this.setOffsetY(nuoviOffset.y);

			System.out.println("coordinate: " + nuoviOffset.toString());
			System.out.println("antitrasformato: " + thisTrans.transform(new Point2D.Double(), null));
		} else {
			super.drag(pStart,pEnd);
		}

		// Whichever branch ran, the arcs this vertex belongs to are marked invalid after the move.
		if(arcoEsterno!= null) {
			arcoEsterno.invalida();
		}

		if(arcoInterno!= null) {
			arcoInterno.invalida();
		}
	}


	/**
	 * Clamps a point in locality coordinates to the locality bounds and maps it through the
	 * locality transform; with x bounds -50 and 50, an x of 80 becomes 50 before mapping. Needs
	 * arcoInterno to be set.
	 */
	private Point2D.Double getCoordinateInterne(double x, double y) {

		double dX = 0;
		double dY = 0;

		dX = Math.max(this.arcoInterno.localitaReticolare.deltaSinistra, Math.min(this.arcoInterno.localitaReticolare.deltaDestra, x));
		dY = Math.max(this.arcoInterno.localitaReticolare.deltaSopra, Math.min(this.arcoInterno.localitaReticolare.deltaSotto, y));

		AffineTransform trasformazione = arcoInterno.localitaReticolare.getTransform();

		Point2D p = trasformazione.transform(new Point2D.Double(dX, dY), null);
		return new Point2D.Double(p.getX(),p.getY());


	}

	/**
	 * Returns a fresh point built from the current offsets; the head subclass replaces this with a
	 * position computed from its side.
	 */
	Point2D.Double getCoordinate() {
		return new Point2D.Double(getOffsetX(),getOffsetY());
	}

	@Override
	public boolean contenutoInRettangolo(Rectangle2D.Double r) {
		Collection<Shape> formeContenitrici = this.getShapeContenitrici();

		if(formeContenitrici == null || formeContenitrici.isEmpty()) {
			return false;
		}

		// The ellipse is mapped by the same layer-then-vertex transform as in drag before being
		// compared with the rectangle.
		AffineTransform thisTrans = new AffineTransform(getLayerGrafico().getTransform());
		thisTrans.concatenate(this.getTransform());

		for(Shape formaContenitrice: formeContenitrici) {
			// Only the bounding box of the mapped ellipse is tested, so the handle counts as
			// enclosed when that whole box lies inside r.
			if(r.contains(thisTrans.createTransformedShape(formaContenitrice).getBounds2D())) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean intersecaRettangolo(Rectangle2D.Double r) {
		Collection<Shape> formeContenitrici = this.getShapeContenitrici();

		if(formeContenitrici == null || formeContenitrici.isEmpty()) {
			return false;
		}

		AffineTransform thisTrans = new AffineTransform(getLayerGrafico().getTransform());
		thisTrans.concatenate(this.getTransform());

		for(Shape formaContenitrice: formeContenitrici) {
			Shape formaContenitriceTrasformata = thisTrans.createTransformedShape(formaContenitrice);
			// Any overlap counts: the rectangle crossing the ellipse, lying inside it, or
			// enclosing its bounding box.
			if(	formaContenitriceTrasformata.intersects(r)	||
				formaContenitriceTrasformata.contains(r)		||
				r.contains(formaContenitriceTrasformata.getBounds2D())) {
				return true;
			}
		}

		return false;
	}

}
