package com.cymelia.schemaLinee;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * An element of the line diagram that can be turned about its centre with the angle ring.
 */
public interface ElementoMesoRotabile {

	Point2D.Double getCentro();

	/**
	 * Radians, as passed to AffineTransform.rotate in EtichettaSchema.
	 */
	double getAngolo();

	void setAngolo(double angolo);

	void disegna(Graphics2D g);
}
