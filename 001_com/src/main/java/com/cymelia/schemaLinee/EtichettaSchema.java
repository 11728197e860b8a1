/*
 * A label is drawn from a text outline and a padded background rectangle, both kept in local
 * coordinates and rebuilt lazily. setTesto and setFont drop the outline, so the next disegna
 * rebuilds both. Drawing, hit testing and rectangle tests share one transform: rotate by angolo
 * about the centre of the background, then translate to coordinate. Until the first drawing the
 * rectangle is null, so hit tests fail and getCentro returns coordinate itself.
 */
package com.cymelia.schemaLinee;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Text label of the line diagram: a locality name (idLocalita set, text follows the locality) or
 * a free label placed by the user. It is drawn from coordinate, turned by angolo about the centre
 * of its background.
 */
public class EtichettaSchema implements ElementoMesoRotabile {

	/**
	 * Padding on each side: the background is the text bounds grown by 8 in both width and height.
	 */
	private static final double PADDING = 4;

	public PanelSchemaLinee prm;
	public Point2D.Double coordinate;
	public double angolo = 0;
	public Integer idLocalita = null;
	public Color foregroundColor = Color.BLACK;
	/**
	 * White with alpha 200 of 255, so the diagram shows faintly through the background.
	 */
	public Color backgroundColor = new Color(255, 255, 255, 200);
	public Color shadowColor = new Color(20, 20, 20, 100);
	public boolean mostraSfondo = true;
	public boolean mostraOmbra = false;
	public boolean isAnteprima = false;
	public Rectangle2D.Double rettangoloSfondo = null;
	private Shape shapeTesto = null;
	private String testo;
	private Font font = LocalitaSchema.FONT_PREDEFINITO;

	public EtichettaSchema(PanelSchemaLinee prm, Point2D.Double coordinate, String testo) {
		this.prm = prm;
		// The given point is copied, so in-place moves by trasla leave the caller's point alone;
		// setCoordinate stores the reference instead.
		this.coordinate = new Point2D.Double(coordinate.x, coordinate.y);
		this.testo = testo;
	}

	public String getTesto() {
		return testo;
	}

	public void setTesto(String testo) {
		this.testo = testo;
		// Dropping the outline makes needsUpdate true, so the next drawing rebuilds the outline
		// and the background.
		shapeTesto = null;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		// A null font is ignored and the current font is kept.
		if (font != null) {
			this.font = font;
			shapeTesto = null;
		}
	}

	public Point2D.Double getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(Point2D.Double coordinate) {
		this.coordinate = coordinate;
	}

	/**
	 * Only free labels can be edited in their text or removed.
	 */
	public boolean isEditabile() {
		return idLocalita == null;
	}

	public boolean needsUpdate() {
		return shapeTesto == null || rettangoloSfondo == null;
	}

	public void aggiornaShape(Graphics2D g) {
		String s = testo == null ? "" : testo;
		// The outline has its baseline at y=0, so glyphs above it have negative y. For example,
		// bounds of (0,-10,40,12) give a background of (-4,-14,48,20).
		shapeTesto = font.createGlyphVector(g.getFontRenderContext(), s).getOutline();
		Rectangle2D r = shapeTesto.getBounds2D();
		rettangoloSfondo = new Rectangle2D.Double(r.getX() - PADDING, r.getY() - PADDING, r.getWidth() + 2 * PADDING, r.getHeight() + 2 * PADDING);
	}

	public Rectangle2D.Double getRectangle() {
		return rettangoloSfondo;
	}

	private AffineTransform getTransform() {
		// Built as the translation followed by a rotation about the local centre, so a local point
		// is first turned about that centre and then moved by coordinate.
		AffineTransform at = AffineTransform.getTranslateInstance(coordinate.x, coordinate.y);
		if (rettangoloSfondo != null) {
			at.rotate(angolo, rettangoloSfondo.getCenterX(), rettangoloSfondo.getCenterY());
		}
		return at;
	}

	public void disegna(Graphics2D g) {
		if (needsUpdate()) {
			aggiornaShape(g);
		}
		// The caller's transform and colour are saved here and restored at the end, so the
		// Graphics2D comes back unchanged.
		AffineTransform a = g.getTransform();
		Color c = g.getColor();
		g.transform(getTransform());
		if (mostraSfondo) {
			if (mostraOmbra) {
				g.setColor(shadowColor);
				// The shadow is offset by 3 on both axes in the turned local frame, and is painted
				// before the background so it shows only at the edge.
				g.fill(new Rectangle2D.Double(rettangoloSfondo.x + 3, rettangoloSfondo.y + 3, rettangoloSfondo.width, rettangoloSfondo.height));
			}
			g.setColor(backgroundColor);
			g.fill(rettangoloSfondo);
		}
		g.setColor(foregroundColor);
		g.fill(shapeTesto);
		g.setColor(c);
		g.setTransform(a);
	}

	public boolean contienePunto(Point2D.Double p) {
		if (rettangoloSfondo == null) {
			return false;
		}
		try {
			// The point is mapped back into the local frame, where the background is axis-aligned;
			// a non-invertible transform counts as a miss.
			return rettangoloSfondo.contains(getTransform().inverseTransform(p, null));
		} catch (NoninvertibleTransformException e) {
			return false;
		}
	}

	/**
	 * @param contenuto true if the label must lie wholly in r, false if touching it is enough
	 */
	public boolean intersecaRettangolo(Rectangle2D r, boolean contenuto) {
		if (rettangoloSfondo == null) {
			return false;
		}
		Shape s = getTransform().createTransformedShape(rettangoloSfondo);
		// With contenuto, the box around the turned rectangle must fit inside r; otherwise any
		// overlap with the exact turned shape is enough.
		return contenuto ? r.contains(s.getBounds2D()) : s.intersects(r);
	}

	public void trasla(Point2D.Double spostamento, boolean snap) {
		// The current point is moved in place.
		coordinate.x += spostamento.x;
		coordinate.y += spostamento.y;
		if (snap) {
			// With snap, coordinate is replaced by whatever prm.snap returns for the moved point.
			coordinate = prm.snap(coordinate);
		}
	}

	public void trasla(Point2D.Double spostamento) {
		trasla(spostamento, false);
	}

	@Override
	public Point2D.Double getCentro() {
		if (rettangoloSfondo == null) {
			return new Point2D.Double(coordinate.x, coordinate.y);
		}
		// Centre in diagram coordinates: coordinate plus the local background centre. Turning
		// about this point leaves it where it is.
		return new Point2D.Double(coordinate.x + rettangoloSfondo.getCenterX(), coordinate.y + rettangoloSfondo.getCenterY());
	}

	@Override
	public double getAngolo() {
		return angolo;
	}

	@Override
	public void setAngolo(double angolo) {
		this.angolo = angolo;
	}
}
