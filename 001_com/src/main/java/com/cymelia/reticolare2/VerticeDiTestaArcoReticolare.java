/*
 * Keeps the head vertex of an outer arc on the border of a locality rectangle, described by a side
 * and a position along that side. The position is clamped to the side's span and mapped through
 * the locality transform to give the vertex's coordinate, and getTransform copies that coordinate
 * into the offsets each time it is called. A drag first picks the side from the angle of the
 * pointer around the rectangle's centre, then sets the position from the pointer, and finally
 * invalidates the arcs.
 */
package com.cymelia.reticolare2;

import com.cymelia.reticolare2.LocalitaReticolare.Lato;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class VerticeDiTestaArcoReticolare extends VerticeArcoReticolare {

	/**
	 * The locality whose border this vertex follows: its delta fields bound every position and its
	 * transform maps positions to coordinates.
	 */
	private final LocalitaReticolare localitaReticolare;

	protected Lato lato;

	/**
	 * Measured along the side: an x value for Sopra and Sotto, a y value for Sinistra and Destra.
	 * Every assignment gives it a value, so the unboxing in getCoordinate never meets null.
	 */
	private Double posizioneSuLato;

	public VerticeDiTestaArcoReticolare(ArcoEsternoReticolare arcoEsterno, LocalitaReticolare localitaReticolare, double posizione, Lato lato) {
		// The static getCoordinate is used here because the super call has to come before this
		// constructor can set any field.
		super(arcoEsterno,getCoordinate(lato,posizione,localitaReticolare));

		this.localitaReticolare = localitaReticolare;
		this.lato = lato;
		posizioneSuLato = posizione;
	}

	/**
	 * Must run after drag has chosen lato, since the side decides whether the pointer's x or its y
	 * becomes the position, clamped to that side's span.
	 */
	private void aggiornaPosizioneSuLatoDrag(Point pEnd) {

		AffineTransform internLocTrans = new AffineTransform(arcoEsterno.layerReticolare.getTransform());
		internLocTrans.concatenate(this.getTransform());
		Point2D pTrasformato = localitaReticolare.getPuntoInternoDrag(pEnd);
		switch (lato) {
		case Sopra:
			posizioneSuLato =	Math.max(localitaReticolare.deltaSinistra, Math.min(localitaReticolare.deltaDestra, pTrasformato.getX()));
			break;
		case Sotto:
			posizioneSuLato =	Math.max(localitaReticolare.deltaSinistra, Math.min(localitaReticolare.deltaDestra, pTrasformato.getX()));
			break;
		case Sinistra:
			posizioneSuLato =	Math.max(localitaReticolare.deltaSopra, Math.min(localitaReticolare.deltaSotto, pTrasformato.getY()));
			break;
		case Destra:
			posizioneSuLato =	Math.max(localitaReticolare.deltaSopra, Math.min(localitaReticolare.deltaSotto, pTrasformato.getY()));
			break;
		}
	}

	@Override
	public void drag(Point pStart, Point pEnd) {

		Point2D puntoTrasformato = localitaReticolare.getPuntoInternoDrag(pEnd);

		Point2D.Double centro = new Point2D.Double((localitaReticolare.deltaSinistra + localitaReticolare.deltaDestra)/2,
												   (localitaReticolare.deltaSopra + localitaReticolare.deltaSotto)/2);


		// Gives degrees counterclockwise from the right, with y growing downwards: a point right
		// of the centre gives 0, above gives 90, left gives 180, and below gives -90, which the
		// next step turns into 270.
		double angolo = -180 + Math.toDegrees(Math.atan2(puntoTrasformato.getY() - centro.y, centro.x - puntoTrasformato.getX()));

		if(angolo < 0) {
			angolo = 360 + angolo;
		}

		double angoloDestra = localitaReticolare.getAngoloDestra();

		// Destra and Sinistra each get a sector as wide as angoloDestra, and Sopra and Sotto each
		// get 180 minus it, so the four fill 360; with angoloDestra 60: Destra [330, 360) and [0,
		// 30), Sopra [30, 150), Sinistra [150, 210), Sotto [210, 330).
		double trapezio = 180 - angoloDestra;

		// the angle around the centre picks the side the vertex snaps to
		if(angolo >= angoloDestra/2 && angolo < angoloDestra/2 + trapezio) {
			lato = LocalitaReticolare.Lato.Sopra;
		} else if(angolo >= angoloDestra/2 + trapezio && angolo < (angoloDestra* 3 /2 + trapezio) ) {
			lato = LocalitaReticolare.Lato.Sinistra;
		} else if( angolo >= (angoloDestra* 3 /2 + trapezio) && angolo < (360 - angoloDestra/2) ) {
			lato = LocalitaReticolare.Lato.Sotto;
		} else if(angolo >= 360 - angoloDestra/2 || angolo < angoloDestra/2) {
			lato = LocalitaReticolare.Lato.Destra;
		}
		
		System.out.println("angolo: " + angolo + ", lato: " + lato);

		aggiornaPosizioneSuLatoDrag(pEnd);

		arcoEsterno.invalida();

		if(arcoInterno!= null) {
			arcoInterno.invalida();
		}
	}

	@Override
	public AffineTransform getTransform() {
		// The offsets are refreshed from the side and position on every call, so a change to lato
		// or posizioneSuLato needs no separate offset update.
		AffineTransform ret = super.getTransform();
		Point2D.Double p = getCoordinate();
		this.setOffsetX(p.x);
		this.setOffsetY(p.y);
		return ret;
	}

	/**
	 * Same mapping as the instance getCoordinate but with explicit arguments; on Sopra with
	 * deltaSinistra -50 and deltaDestra 50, a position of 70 clamps to x 50 at y deltaSopra before
	 * the transform.
	 */
	private static Point2D.Double getCoordinate(Lato lato, double posizione, LocalitaReticolare localitaReticolare) {
		double pX = 0;
		double pY = 0;

		switch (lato) {
		case Sopra:
			pX = Math.max(localitaReticolare.deltaSinistra, Math.min(localitaReticolare.deltaDestra, posizione));
			pY = localitaReticolare.deltaSopra;
			break;
		case Sotto:
			pX = Math.max(localitaReticolare.deltaSinistra, Math.min(localitaReticolare.deltaDestra, posizione));
			pY = localitaReticolare.deltaSotto;
			break;
		case Sinistra:
			pX = localitaReticolare.deltaSinistra;
			pY = Math.max( localitaReticolare.deltaSopra, Math.min(localitaReticolare.deltaSotto, posizione));
			break;
		case Destra:
			pX = localitaReticolare.deltaDestra;
			pY = Math.max( localitaReticolare.deltaSopra, Math.min(localitaReticolare.deltaSotto, posizione));
			break;
		}

		AffineTransform trasformazione = localitaReticolare.getTransform();

		Point2D p = trasformazione.transform(new Point2D.Double(pX, pY), null);
		return new Point2D.Double(p.getX(),p.getY());
	}


	@Override
	Point2D.Double getCoordinate() {
		double pX = 0;
		double pY = 0;

		switch (lato) {
		case Sopra:
			pX = Math.max(localitaReticolare.deltaSinistra, Math.min(localitaReticolare.deltaDestra, posizioneSuLato));
			pY = localitaReticolare.deltaSopra;
			break;
		case Sotto:
			pX = Math.max(localitaReticolare.deltaSinistra, Math.min(localitaReticolare.deltaDestra, posizioneSuLato));
			pY = localitaReticolare.deltaSotto;
			break;
		case Sinistra:
			pX = localitaReticolare.deltaSinistra;
			pY = Math.max( localitaReticolare.deltaSopra, Math.min(localitaReticolare.deltaSotto, posizioneSuLato));
			break;
		case Destra:
			pX = localitaReticolare.deltaDestra;
			pY = Math.max( localitaReticolare.deltaSopra, Math.min(localitaReticolare.deltaSotto, posizioneSuLato));
			break;
		}

		AffineTransform trasformazione = localitaReticolare.getTransform();

		Point2D p = trasformazione.transform(new Point2D.Double(pX, pY), null);
		return new Point2D.Double(p.getX(),p.getY());
	}

	/**
	 * Only stores the value; clamping happens when getCoordinate reads it.
	 */
	void setPosizioneSuLato(double posizioneSuLato) {
		this.posizioneSuLato = posizioneSuLato;
	}

	Double getPosizioneSuLato() {
		return posizioneSuLato;
	}

}
