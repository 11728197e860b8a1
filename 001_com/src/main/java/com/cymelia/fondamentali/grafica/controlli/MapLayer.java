/*
 * Shows a tiled map in a panel through one of three tile views, using a shared ellipsoidal
 * Mercator projection that turns latitude and longitude into projected GeoPoints. fromPanelPoint
 * and toPanelPoint move between panel pixels and GeoPoints, flipping y and using the layer
 * transform with its scale removed twice. Zoom and every setScala call clamp the scale between
 * fixed minimum and maximum values. On each paint, disegna finds the tile under the view centre
 * and extends a tile range outward until it covers the view. It then draws each inner tile at its
 * panel position. When a tile view reports new data, onTileUpdate triggers a repaint.
 */
package com.cymelia.fondamentali.grafica.controlli;

import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LayerPanel;
import com.cymelia.fondamentali.grafica.geo.GeoBounds;
import com.cymelia.fondamentali.grafica.geo.GeoPoint;
import com.cymelia.fondamentali.grafica.geo.GoogleMapLayer;
import com.cymelia.fondamentali.grafica.geo.NoMapLayer;
import com.cymelia.fondamentali.grafica.geo.TertiaryViewModel;
import com.cymelia.fondamentali.grafica.geo.TileIndex;
import com.cymelia.fondamentali.grafica.geo.TileMapLayer;
import com.cymelia.fondamentali.grafica.geo.TileUpdateListener;
import com.cymelia.fondamentali.projection.Coordinate;
import com.cymelia.fondamentali.projection.MercatorEllipsoidalProjection;
import com.cymelia.fondamentali.projection.Projection;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashSet;

public class MapLayer extends GraphicLayer implements TileUpdateListener {
	public NoMapLayer primaryView;
	public GoogleMapLayer secondaryView;
	public TertiaryViewModel tertiaryView;
	/**
	 * All unprojection, tile lookup, tile creation and tile drawing go through this view; the
	 * constructor sets it to primaryView.
	 */
	public TileMapLayer currentView;

	/**
	 * Set from the tile size on each paint and passed to the view when drawing each tile.
	 */
	private int tileSpanX, tileSpanY;
	private boolean detailed;

	private GeoPoint cursor, anchor;

	private Projection projection;

	/**
	 * Start position in degrees, used by the constructor to centre the view.
	 */
	private static double lat = 45.9504269262806;
	private static double lon = 13.6042093571771;
	private static double sampleStep = 0.0003333333333333333;
	/**
	 * Scale limits enforced by both setScala overloads and by zoomSuPunto.
	 */
	private static Point2D.Double maxScale = new Point2D.Double(1, 1);
	private static Point2D.Double minScale = new Point2D.Double(0.000116, 0.000116);
	/**
	 * Null means stale: disegna clears it on every paint and getCachedScale recomputes it on
	 * demand.
	 */
	private Double cachedScale = null;




	@Override
	public Collection<GraphicObject> updateOggettiHover(){
		return new HashSet<>();
	}
	@Override
	public boolean isPrintable(){
		return true;
	}


	public MapLayer(LayerPanel lp) {
		super(lp);

		primaryView = new NoMapLayer(lp, this);
		secondaryView = new GoogleMapLayer(lp, this);
		tertiaryView = new TertiaryViewModel(lp, this);
		currentView = primaryView;

		projection = new MercatorEllipsoidalProjection();

		// The three views get the same projection object, so projected GeoPoints mean the same
		// thing whichever view is current.
		primaryView.projection = projection;
		tertiaryView.projection = projection;
		secondaryView.projection = projection;
		// The result is discarded; with the same projection on every view the names match and the
		// call returns null.
		changedProjection(projection);

		// The limits are set before centring, so the 0.2 scale used by centerOnLatLon is checked
		// against them.
		setScalaMassima(maxScale);
		setScalaMinima(minScale);
		centerOnLatLon(lat, lon);
		setUsaBackBuffer(false);
	}

	public Projection getProjection() {
		return projection;
	}

	public double getLatitude(GeoPoint at) {
		// unproject yields radians with x as longitude and y as latitude, converted back to
		// degrees here.
		return Math.toDegrees(currentView.projection.unproject(at).getY());
	}

	public double getLongitude(GeoPoint at) {
		return Math.toDegrees(currentView.projection.unproject(at).getX());
	}

	public GeoPoint fromLatLon(double latitude, double longitude) {
		Coordinate c = new Coordinate();
		c.setX(Math.toRadians(longitude));
		c.setY(Math.toRadians(latitude));
		return new GeoPoint(projection.project(c));
	}

	/**
	 * Returns null when the given projection has the same name as the current view's, otherwise
	 * the current view's projection; nothing is reassigned.
	 */
	public Projection changedProjection(Projection proj) {
		if (currentView.projection.name().equals(proj.name()))
			return null;

		return currentView.projection;
	}

	/**
	 * y is negated because panel y grows downward while projected y grows northward; toPanelPoint
	 * undoes this by negating after the inverse transform.
	 */
	public GeoPoint fromPanelPoint(Point2D.Double tp) {
		Point2D.Double dd = this.trasformaPunto(new Point2D.Double(tp.x, -tp.y));
		return new GeoPoint(dd.x, dd.y);
	}

	public Point2D.Double toPanelPoint(GeoPoint gp) {
		Point2D.Double dd = this.antitrasformaPunto(new Point2D.Double(gp.getX(), gp.getY()));
		return new Point2D.Double(dd.x, -dd.y);
	}

	@Override
	public Point2D.Double trasformaPunto(Point2D.Double coord) {
		// la scala del layer viene tolta due volte
		AffineTransform at = new AffineTransform(getTransform());
		// Appending 1/scale twice leaves the linear part at 1/scale (e.g. scale 0.2 becomes
		// 0.2·5·5 = 5), so one panel pixel spans 1/scale projected units; translation is
		// unchanged.
		at.scale(1 / getTransform().getScaleX(), 1 / getTransform().getScaleY());
		at.scale(1 / getTransform().getScaleX(), 1 / getTransform().getScaleY());
		Point2D p2d = at.transform(coord, null);
		return new Point2D.Double(p2d.getX(), p2d.getY());
	}
	@Override
	public Point2D.Double antitrasformaPunto(Point2D.Double coord) {
		// la scala del layer viene tolta due volte
		AffineTransform at = new AffineTransform(getTransform());
		at.scale(1 / getTransform().getScaleX(), 1 / getTransform().getScaleY());
		at.scale(1 / getTransform().getScaleX(), 1 / getTransform().getScaleY());
		Point2D p2d = null;
		try {
			// Returns null if the adjusted transform has no inverse.
			p2d = at.inverseTransform(coord, null);
		} catch (NoninvertibleTransformException e) {
			return null;
		}

		return new Point2D.Double(p2d.getX(), p2d.getY());
	}


	@Override
	protected void trasla(double dx, double dy) {
		// Panel deltas are divided by the scale, so at scale 0.5 a drag of 10 pixels passes -20
		// for x and 20 for y.
		super.trasla(-dx / this.getScalaX(), dy / this.getScalaY());
	}


	@Override
	public boolean isOggettiGraficiModificati() {
		return false;
	}

	@Override
	public void zoomSuPunto(int zoomMouseWheel, Point p) {
		if (zoomMouseWheel == 0)
			return;
		// Both points are captured before the scale changes, because fromPanelPoint depends on it.
		GeoPoint centroNelPannelloPrima = fromPanelPoint(new Point2D.Double(pannelloGrafico.getWidth() / 2.0, pannelloGrafico.getHeight() / 2.0));
		GeoPoint centroAlMouse = fromPanelPoint(new Point2D.Double(p.x,p.y) );

		// With zoomMouseWheel 1 the factor is 0.9 and with -1 it is 1.1; a zero wheel value
		// returns above, as it would give an infinite factor.
		double fattoreScalaX=(1-((0.1)/zoomMouseWheel));
		double fattoreScalaY=(1-((0.1)/zoomMouseWheel));

		double nuovaX = (this.getScalaX()*fattoreScalaX);
		double nuovaY = (this.getScalaY()*fattoreScalaY);
		if(nuovaX>this.getScalaMassima().x) {
			nuovaX=this.getScalaMassima().x;
		}
		if(nuovaX<this.getScalaMinima().x) {
			nuovaX=this.getScalaMinima().x;
		}
		if(nuovaY>this.getScalaMassima().y) {
			nuovaY=this.getScalaMassima().y;
		}
		if(nuovaY<this.getScalaMinima().y) {
			nuovaY=this.getScalaMinima().y;
		}

		// The factor is recomputed after clamping; at scale 1 with factor 1.1 the new scale is
		// clamped to 1, the factor becomes 1, and the centre stays put.
		fattoreScalaX=nuovaX/this.getScalaX();
		fattoreScalaY=nuovaY/this.getScalaY();

		setScala(nuovaX, nuovaY);
		GeoPoint centroDistante = new GeoPoint();
		// Moving the centre toward the mouse point by 1/factor of their distance keeps the map
		// point under the cursor in place, since projected distance per pixel scales by 1/factor.
		centroDistante.setX(centroAlMouse.getX() + ((centroNelPannelloPrima.getX() - centroAlMouse.getX()) / fattoreScalaX));
		centroDistante.setY(centroAlMouse.getY() + ((centroNelPannelloPrima.getY() - centroAlMouse.getY()) / fattoreScalaY));
		centerOnPoint(centroDistante);

	}


	@Override
	public void setScala(double s) {
		// Only the x limits are applied to a uniform scale.
		if(s>this.getScalaMassima().x) {
			s=this.getScalaMassima().x;
		}
		if(s<this.getScalaMinima().x) {
			s=this.getScalaMinima().x;
		}
		super.setScala(s);
	}

	@Override
	public void setScala(double sx, double sy)
	{
		if(sx>this.getScalaMassima().x) {
			sx=this.getScalaMassima().x;
		}
		if(sx<this.getScalaMinima().x) {
			sx=this.getScalaMinima().x;
		}
		if(sy>this.getScalaMassima().y) {
			sy=this.getScalaMassima().y;
		}
		if(sy<this.getScalaMinima().y) {
			sy=this.getScalaMinima().y;
		}
		super.setScala(sx, sy);
	}

	public GeoPoint getTopLeft() {
		Dimension d = getDimensioniPannello();
		Point2D.Double tl;
		// With the back buffer in use, the point at two thirds of panel width and height is used
		// instead of the origin.
		if (this.isUsaBackBuffer()) {
			tl = new Point2D.Double(2 * d.width / 3d, 2 * d.height / 3d);
		} else {
			tl = new Point2D.Double(0, 0);
		}
		return fromPanelPoint(tl);
	}

	public GeoPoint getBottomRight() {
		Dimension d = getDimensioniPannello();
		Point2D.Double br;
		if (this.isUsaBackBuffer()) {
			br = new Point2D.Double(2 * d.width / 3d, 2 * d.height / 3d);
		} else {
			br = new Point2D.Double(d.width, d.height);
		}
		return fromPanelPoint(br);
	}
	
	@Override
	public void disegna(Graphics2D g) {
		// Cleared so the next getCachedScale reflects this paint's scale.
		cachedScale = null;
		if (currentView.projection == null)
			return;

		GeoPoint tl = getTopLeft();
		GeoPoint br = getBottomRight();
		// centro dello schermo
		GeoPoint c = new GeoPoint((tl.getX() + br.getX()) / 2, (tl.getY() + br.getY()) / 2);
		// unprojecta in coordinate geografiche
		Coordinate cc = currentView.projection.unproject(c);
		// ottiene la tile del livello giusto
		TileIndex ti = currentView.getTileAt(cc, 1 / getScalaX(), detailed);

		// ottiene i bounds di latitudine e longitudine della tile
		GeoBounds db = ti.getBounds();
		// mappa i punti nella proiezione prescelta
		GeoPoint pLowerLeft = fromLatLon(db.bottom, db.left);
		GeoPoint pUpperRight = fromLatLon(db.top, db.right);

		// ottiene le dimensioni della tile
		double stepX = Math.abs(pUpperRight.getX() - pLowerLeft.getX());
		double stepY = Math.abs(pLowerLeft.getY() - pUpperRight.getY());

		// The range starts one tile beyond the centre tile on each side; each loop below grows one
		// side until it passes the view edge or reaches 100 tiles.
		int x1 = -1, x2 = 1, y1 = -1, y2 = 1;
		int maxTiles = 100;
		tileSpanX = ti.getTileSize();
		tileSpanY = ti.getTileSize();

		// estende i confini fino allo schermo
		GeoPoint g2 = new GeoPoint(pLowerLeft);
		while (g2.getX() > tl.getX() && Math.abs(x1) < maxTiles) {
			g2.setX(g2.getX() - stepX);
			x1--;
		}
		while (g2.getY() > br.getY() && Math.abs(y1) < maxTiles) {
			g2.setY(g2.getY() - stepY);
			y1--;
		}
		g2 = new GeoPoint(pUpperRight);
		while (g2.getX() < br.getX() && Math.abs(x2) < maxTiles) {
			g2.setX(g2.getX() + stepX);
			x2++;
		}
		while (g2.getY() < tl.getY() && Math.abs(y2) < maxTiles) {
			g2.setY(g2.getY() + stepY);
			y2++;
		}

		// Ranges whose area product reaches 1000 are skipped entirely, so nothing is drawn that
		// paint.
		if (Math.abs((x1 - x2) * (y1 - y2)) < 1000) {
			Point2D.Double[][] tilesp = new Point2D.Double[Math.abs(x1 - x2) + 1][Math.abs(y1 - y2) + 1];
			Point2D.Double[][] tilesn = new Point2D.Double[Math.abs(x1 - x2) + 1][Math.abs(y1 - y2) + 1];

			for (int ix = x1; ix <= x2; ix++) {
				for (int iy = y1; iy <= y2; iy++) {
					TileIndex ti2 = currentView.createTile();
					ti2.zoom = ti.zoom;
					ti2.tileX = ti.tileX + ix;
					ti2.tileY = ti.tileY + iy;
					// tilesn holds each tile corner shifted one tile left and one tile up in
					// projected units; it is only used to measure the tile width in pixels.
					GeoPoint toLeft2 = new GeoPoint(pLowerLeft.getX() + (ix - 1) * stepX, pLowerLeft.getY() + (1 - iy) * stepY);
					tilesn[ix - x1][iy - y1] = toPanelPoint(toLeft2);

					GeoPoint toLeft = new GeoPoint(pLowerLeft.getX() + ix * stepX, pLowerLeft.getY() - iy * stepY);
					tilesp[ix - x1][iy - y1] = toPanelPoint(toLeft);
				}
			}

			// Only inner indices are drawn, so the outer ring of the grid serves as margin.
			for (int ix = x1 + 1; ix < x2; ix++) {
				for (int iy = y1 + 1; iy < y2; iy++) {
					TileIndex ti2 = currentView.createTile();
					ti2.zoom = ti.zoom;
					ti2.tileX = ti.tileX + ix;
					ti2.tileY = ti.tileY + iy;
					Point2D.Double tn = tilesn[ix - x1][iy - y1];
					Point2D.Double tp = tilesp[ix - x1][iy - y1];
					AffineTransform tIniziale = g.getTransform();
					// Drawing uses the panel's initial transform translated to the tile's pixel
					// position; the saved transform is restored afterwards for later drawing.
					g.setTransform(pannelloGrafico.getTrasformataIniziale());
					g.translate(tp.x, tp.y);
					// The scale is the tile's pixel width over its size, e.g. a 256 tile spanning
					// 128 pixels gets 0.5.
					drawTile(g, ti2, 1 / Math.abs(tileSpanX / (tn.x - tp.x)));
					
					g.setTransform(tIniziale);
				}
			}
		}
	}

	public void setDetailed(boolean detailed) {
		this.detailed = detailed;
	}

	private void drawTile(Graphics2D g, TileIndex tileIndex, double scale) {
		currentView.drawTile(g, tileIndex, tileSpanX, tileSpanY, scale);
	}


	@Override
	public void onTileUpdate() {
		// The back buffer is invalidated before the repaint so newly loaded tiles appear.
		invalidaBackBuffer(false);
		pannelloGrafico.repaint();
	}

	public void centerOnLatLon(double latitude, double longitude) {
		// Always applies scale 0.2 on both axes.
		setScaleAndCenter(fromLatLon(latitude, longitude), 0.2, 0.2);
	}

	public void setScaleAndCenter(GeoPoint center, double scalaX, double scalaY) {
		// The scale is set first because centerOnPoint measures the panel extent at the current
		// scale.
		setScala(scalaX, scalaY);
		centerOnPoint(center);
	}

	public void centerOnPoint(GeoPoint c) {
		GeoPoint p = new GeoPoint(c.getX(), c.getY());
		double s = this.getScalaX();
		// dimensioni del pannello in coordinate GeoPoint

		Dimension d = getDimensioniPannello();
		Point2D.Double p1 = new Point2D.Double(0, 0);
		Point2D.Double p2 = new Point2D.Double(d.width, d.height);
		GeoPoint p01 = this.fromPanelPoint(p1);
		GeoPoint p02 = this.fromPanelPoint(p2);
		// Panel width and height in projected units at the current scale.
		double coordX = Math.abs(p01.getX() - p02.getX());
		double coordY = Math.abs(p01.getY() - p02.getY());

		// sposto il punto al centro schermo
		p.setX(p.getX() - coordX / 2);
		p.setY(p.getY() + coordY / 2);

		// Offsets are written while the scale is 1, then the saved scale s is reapplied.
		setScala(1);
		setOffsetX(p.getX());
		setOffsetY(p.getY());
		setScala(s);
	}

	@Override
	public void close() {
		// Each of the three views is disposed, not only the current one.
		primaryView.dispose();
		secondaryView.dispose();
		tertiaryView.dispose();
	}

	public double getCachedScale() {
		if (cachedScale == null)
			updateCachedScale();
		return cachedScale;
	}

	private void updateCachedScale() {
		Dimension d = getDimensioniPannello();

		if (currentView.projection == null)
			return;

		Point2D.Double tl;
		Point2D.Double br;
		if (this.isUsaBackBuffer()) {
			tl = new Point2D.Double(2 * d.width / 3d, 2 * d.height / 3d);
			br = new Point2D.Double(2 * d.width / 3d, 2 * d.height / 3d);
		} else {
			tl = new Point2D.Double(0, 0);
			br = new Point2D.Double(d.width, d.height);
		}

		GeoPoint tl1 = fromPanelPoint(tl);
		GeoPoint br1 = fromPanelPoint(br);

		// Panel pixels per projected unit divided by 15, e.g. 800 pixels spanning 4000 units gives
		// 800/4000/15 ≈ 0.0133.
		cachedScale = d.width / (br1.getX() - tl1.getX()) / 15;
	}
}
