/*
 * Base class for one drawing layer on a LayerPanel. It keeps the layer's view transform (pan,
 * zoom, rotation, each gated by a capability flag), the hover and selection sets, and an optional
 * cached image. disegnaLayer either blits the cached image, shifted by the current drag, or
 * applies the transform and calls the subclass's disegna directly. The cached image is rebuilt
 * lazily: invalidaBackBuffer marks it stale and the next buffered paint runs ridisegnaBackBuffer,
 * creaBackBuffer and then disegna. Mouse, key and selection hooks default to doing nothing, for
 * subclasses to override.
 */
package com.cymelia.fondamentali.grafica;

import com.cymelia.fondamentali.svg.SvgGraphics2D;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashSet;

public abstract class GraphicLayer {
	/**
	 * Start and end of the current drag in panel pixels; their difference shifts the cached image.
	 * Both are null until invalidaBackBuffer or the setters assign them.
	 */
	private Point puntoInizialeBackBuffer = null;
	private Point puntoFinaleBackBuffer = null;
	/**
	 * Chooses between blitting the cached image and drawing directly on every paint.
	 */
	private boolean usaImmagineBuffer=false;
	/**
	 * Step, in the object's own units, for the arrow-key moves. It is static and not final, so
	 * changing it affects every layer.
	 */
	protected static int DELTA_SPOSTAMENTO_ARROW = 10;
	
	private BufferedImage backBuffer = null;
	public LayerPanel pannelloGrafico = null;

	private AffineTransform affineTransform = new AffineTransform();

	private Shape clip = null;
	/**
	 * Scale limits, applied only by zoomSuPunto; setScala itself does not clamp.
	 */
	private Point2D.Double SCALA_MINIMA = new Point2D.Double(0.01, 0.01);
	private Point2D.Double SCALA_MASSIMA = new Point2D.Double(20.0, 20.0);
	/**
	 * Translation limits, in panel units, enforced only by trasla. The defaults are infinite, so
	 * nothing is clamped until they are set.
	 */
	private Point2D.Double TRASLAZIONE_MINIMA = new Point2D.Double(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
	private Point2D.Double TRASLAZIONE_MASSIMA = new Point2D.Double(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
	private boolean isEditabile = true;
	private boolean isTraslabile = true;
	private boolean isRotabile = true;
	private boolean isZoomabile = true;
	private boolean isTranslucent = false;
	private Point2D.Double posizioneHover = null;
	private Collection<GraphicObject> oggettiHover = new HashSet<GraphicObject>();

	/**
	 * True only while ridisegnaBackBuffer runs disegna, so the size getters report the enlarged
	 * image.
	 */
	private boolean disegnoSuBackBuffer;

	private Collection<GraphicObject> oggettiSelezionati = new HashSet<GraphicObject>();

	/**
	 * Starts true, so the first buffered paint builds the image.
	 */
	private boolean isInvalidato = true;
	private boolean isVisibile = true;

	public GraphicLayer(LayerPanel pannelloGrafico) {
		this.pannelloGrafico = pannelloGrafico;
	}

	public abstract boolean isPrintable();

	public abstract void disegna(Graphics2D g);

	public abstract void close();

	public abstract boolean isOggettiGraficiModificati();

	public boolean isVisibile() {
		return isVisibile;
	}

	public void setVisibile(boolean isVisibile) {
		this.isVisibile = isVisibile;
	}

	/**
	 * Colour, stroke and transform are saved and restored, so whatever the subclass sets while
	 * drawing does not leak into later layers.
	 */
	protected final void disegnaLayer(Graphics2D g) {
		if (!isVisibile)
			return;
		Color colore = g.getColor();
		Stroke stroke = g.getStroke();
		AffineTransform transform = g.getTransform();

		// When the panel reports it is exporting, the cache is skipped and the layer draws
		// directly.
		if (usaImmagineBuffer && !pannelloGrafico.isExporting()) {
			// Rebuilding first also resets both drag points to (0,0) when the image was stale, so
			// they are non-null before they are read below.
			resettaBackBufferSeNecessario();
			// Cancels the panel-sized margin the image was drawn with. For an 800x600 panel the
			// 2400x1800 image starts at (-800,-600), so its centre lands on the panel.
			g.translate(-pannelloGrafico.getWidth(), -pannelloGrafico.getHeight());
			// A drag from (100,100) to (130,90) moves the image by (30,-10). The margin allows up
			// to one panel size of drag each way before empty areas show.
			if (isTraslabile)
				g.translate(puntoFinaleBackBuffer.getX() - puntoInizialeBackBuffer.getX(), puntoFinaleBackBuffer.getY()
						- puntoInizialeBackBuffer.getY());
			g.drawImage(backBuffer, 0, 0, null);
		}
		else {
			g.transform(affineTransform);
			disegna(g);
		}

		g.setTransform(transform);
		g.setStroke(stroke);
		g.setColor(colore);
	}

	/**
	 * Needs both drag points set, by invalidaBackBuffer or the two setters; otherwise they are
	 * still null.
	 */
	public Point2D.Double getTraslazioneDrag() {
		return new Point2D.Double(puntoFinaleBackBuffer.getX() - puntoInizialeBackBuffer.getX(), puntoFinaleBackBuffer.getY()
				- puntoInizialeBackBuffer.getY());
	}

	/**
	 * Draws the hover and selection highlights under the layer transform, restoring the graphics
	 * state afterwards just as disegnaLayer does.
	 */
	protected final void disegnaLayerHover(Graphics2D g) {
		if (!isVisibile)
			return;
		Color colore = g.getColor();
		Stroke stroke = g.getStroke();
		AffineTransform transform = g.getTransform();

		g.transform(getTransform());
		disegnaOggettiHoverOSelezionati(g);

		g.setTransform(transform);
		g.setStroke(stroke);
		g.setColor(colore);
	}

	/**
	 * During a back-buffer draw this reports three times the panel size, so subclasses can fill
	 * the whole image and not just the visible centre.
	 */
	public final Dimension getDimensioniPannello() {
		Dimension d = new Dimension();
		d.width = isDisegnoSuBackBuffer() ? (3 * pannelloGrafico.getWidth()) : pannelloGrafico.getWidth();
		d.height = isDisegnoSuBackBuffer() ? (3 * pannelloGrafico.getHeight()) : pannelloGrafico.getHeight();
		return d;
	}
	/**
	 * Returns the same values as getDimensioniPannello, by the same rule.
	 */
	public final Dimension getLocationPannello() {
		Dimension d = new Dimension();
		d.width = isDisegnoSuBackBuffer() ? (3 * pannelloGrafico.getWidth()) : pannelloGrafico.getWidth();
		d.height = isDisegnoSuBackBuffer() ? (3 * pannelloGrafico.getHeight()) : pannelloGrafico.getHeight();
		return d;
	}

	/**
	 * Turns off editing, zoom, pan and rotation together; visibility is left as it is.
	 */
	public void disabilita() {
		setEditabile(false);
		setZoomabile(false);
		setTraslabile(false);
		setRotabile(false);
	}

	/**
	 * Stores a copy of the point, so later changes to the caller's Point do not move the drag.
	 */
	protected void setPuntoInizialeBackBuffer(Point p) {
		puntoInizialeBackBuffer = new Point(p.x, p.y);
		if (!usaImmagineBuffer)
			return;
	}

	protected void setPuntoFinaleBackBuffer(Point p) {
		puntoFinaleBackBuffer = new Point(p.x, p.y);
		if (!usaImmagineBuffer)
			return;
	}

	public void setTranslucent(boolean isTranslucent) {
		this.isTranslucent = isTranslucent;
	}

	/**
	 * Hover objects are drawn pressed while the mouse is down and highlighted otherwise. Selected
	 * ones come after, so an object in both sets ends with the selected look on top.
	 */
	public void disegnaOggettiHoverOSelezionati(Graphics2D g2) {
		if (!isEditabile())
			return;
		boolean isMousePressed = pannelloGrafico.isMousePressed();
		for (GraphicObject graphicObject : getOggettiHover()) {
			AffineTransform temp = new AffineTransform();
			g2.transform(temp);
			graphicObject.disegna(g2, isMousePressed ? LabelState.PREMUTO : LabelState.EVIDENZIATO);
		}

		for (GraphicObject graphicObject : getOggettiSelezionati()) {
			AffineTransform temp = new AffineTransform();
			g2.transform(temp);
			graphicObject.disegna(g2, LabelState.SELEZIONATO);
		}
	}

	/**
	 * Returns a copy, so callers cannot change the layer's view through it.
	 */
	public AffineTransform getTransform() {
		return new AffineTransform(affineTransform);
	}

	/**
	 * Keeps the given instance itself, so later changes to t by its owner move the layer. Null
	 * resets to identity.
	 */
	public final void setAffineTransform(AffineTransform t) {
		this.affineTransform = (t == null) ? new AffineTransform() : t;
	}

	public final Shape getClip() {
		return this.clip;
	}

	/**
	 * The shape is only stored and returned here.
	 */
	public final void setClip(Shape shape) {
		this.clip = shape;
	}

	public void setUsaBackBuffer(boolean usaBackBuffer) {
		this.usaImmagineBuffer = usaBackBuffer;
	}

	/**
	 * The rotation is concatenated, so it turns about the origin of the layer's own coordinates,
	 * not about the panel centre.
	 */
	public void ruota(double angle) {
		if (!isRotabile)
			return;
		affineTransform.rotate(angle);
	}

	/**
	 * Rotates by the difference from the current angle. From π/2, setAngolo(π) adds π/2.
	 */
	public void setAngolo(double angle) {
		if (!isRotabile)
			return;
		affineTransform.rotate(angle - getAngolo());
	}

	/**
	 * For a rotation by θ at scale s, shearY is s·sinθ and scaleY is s·cosθ, so atan2 returns θ.
	 * After ruota(π/2) at unit scale that is atan2(1, 0) = π/2.
	 */
	public double getAngolo() {
		return Math.atan2(affineTransform.getShearY(), affineTransform.getScaleY());
	}

	public boolean isUsaBackBuffer() {
		return this.usaImmagineBuffer;
	}

	/**
	 * Resetting first clears the drag offset, so the fresh image is not shifted by an old drag.
	 * creaBackBuffer then marks the cache valid.
	 */
	protected void ridisegnaBackBuffer() {

		invalidaBackBuffer(false);
		Graphics2D g = creaBackBuffer();
		if (g != null) {
			// Starts from identity, then applies the centring shift, then the layer's own
			// transform.
			g.setTransform(new AffineTransform());
			// the panel area sits in the middle of the enlarged back buffer
			g.translate(pannelloGrafico.getWidth(), pannelloGrafico.getHeight());
			g.transform(affineTransform);
			disegnoSuBackBuffer = true;
			disegna(g);
			disegnoSuBackBuffer = false;

			g.dispose();
		}
	}

	public boolean isDisegnoSuBackBuffer() {
		return disegnoSuBackBuffer;
	}

	public void invalidaBackBuffer() {
		invalidaBackBuffer(false);
	}

	/**
	 * True drops the image, so the next build allocates one at the current panel size and mode.
	 * False keeps it and only clears it on reuse.
	 */
	public void invalidaBackBuffer(boolean forceRepaint) {
		isInvalidato = true;
		if (forceRepaint) {
			backBuffer = null;
		}
		puntoInizialeBackBuffer = new Point(0, 0);
		puntoFinaleBackBuffer = new Point(0, 0);
	}

	/**
	 * The translation is concatenated, so the deltas are in layer units: at scale 2, trasla(10,0)
	 * raises translateX by 20. The result is then clamped axis by axis to the limits.
	 */
	protected void trasla(double x, double y) {
		if (!isTraslabile)
			return;
		affineTransform.translate(x, y);
		if (affineTransform.getTranslateX() > TRASLAZIONE_MASSIMA.x)
			setOffset(TRASLAZIONE_MASSIMA.x, affineTransform.getTranslateY());
		if (affineTransform.getTranslateX() < TRASLAZIONE_MINIMA.x)
			setOffset(TRASLAZIONE_MINIMA.x, affineTransform.getTranslateY());
		if (affineTransform.getTranslateY() > TRASLAZIONE_MASSIMA.y)
			setOffset(affineTransform.getTranslateX(), TRASLAZIONE_MASSIMA.y);
		if (affineTransform.getTranslateY() < TRASLAZIONE_MINIMA.y)
			setOffset(affineTransform.getTranslateX(), TRASLAZIONE_MINIMA.y);
	}

	/**
	 * Keeps the linear part (scale, shear, rotation) and sets the absolute translation in panel
	 * units. No limits are applied here.
	 */
	public void setOffset(double x, double y) {
		if (!isTraslabile)
			return;
		double m00 = affineTransform.getScaleX();
		double m01 = affineTransform.getShearY();
		double m10 = affineTransform.getShearX();
		double m11 = affineTransform.getScaleY();
		affineTransform = new AffineTransform(m00, m01, m10, m11, x, y);
	}

	protected void setScala(double scala) {
		if (!isZoomabile)
			return;
		setScala(scala, scala);
	}

	public double getScalaX() {
		return affineTransform.getScaleX();
	}

	public double getScalaY() {
		return affineTransform.getScaleY();
	}

	/**
	 * Overwrites only the diagonal entries and keeps shear and translation. The zoom limits are
	 * not applied.
	 */
	public void setScala(double scalaX, double scalaY) {
		if (!isZoomabile)
			return;
		double scaleX = affineTransform.getScaleX();
		double shearY = affineTransform.getShearY();
		double shearX = affineTransform.getShearX();
		double scaleY = affineTransform.getScaleY();
		double tX = affineTransform.getTranslateX();
		double tY = affineTransform.getTranslateY();
		affineTransform = new AffineTransform(scalaX, shearY, shearX, scalaY, tX, tY);

	}

	/**
	 * Like setOffset but for one axis; the other translation is kept.
	 */
	public void setOffsetX(double x) {
		if (!isTraslabile)
			return;
		double scaleX = affineTransform.getScaleX();
		double shearY = affineTransform.getShearY();
		double shearX = affineTransform.getShearX();
		double scaleY = affineTransform.getScaleY();
		double tX = affineTransform.getTranslateX();
		double tY = affineTransform.getTranslateY();
		affineTransform = new AffineTransform(scaleX, shearY, shearX, scaleY, x, tY);
	}

	public void setOffsetY(double y) {
		if (!isTraslabile)
			return;
		double scaleX = affineTransform.getScaleX();
		double shearY = affineTransform.getShearY();
		double shearX = affineTransform.getShearX();
		double scaleY = affineTransform.getScaleY();
		double tX = affineTransform.getTranslateX();
		double tY = affineTransform.getTranslateY();
		affineTransform = new AffineTransform(scaleX, shearY, shearX, scaleY, tX, y);
	}

	public double getOffsetX() {
		return affineTransform.getTranslateX();
	}

	public double getOffsetY() {
		return affineTransform.getTranslateY();
	}

	/**
	 * Maps a point from layer coordinates to panel coordinates.
	 */
	public Point2D.Double trasformaPunto(Point2D.Double p) {
		Point2D.Double in = new Point2D.Double(p.x, p.y);
		Point2D out = affineTransform.transform(in, null);
		return new Point2D.Double(out.getX(), out.getY());
	}

	public Point2D.Double trasformaPunto(Point p) {
		Point2D.Double in = new Point2D.Double(p.x, p.y);
		Point2D out = affineTransform.transform(in, null);
		return new Point2D.Double(out.getX(), out.getY());
	}

	/**
	 * Maps a panel point back to layer coordinates. It returns null when the transform cannot be
	 * inverted, for example at scale zero.
	 */
	public Point2D.Double antitrasformaPunto(Point2D.Double p) {
		Point2D out = null;
		try {
			out = this.affineTransform.inverseTransform(p, null);
		}
		catch (NoninvertibleTransformException e) {
			return null;
		}
		return new Point2D.Double(out.getX(), out.getY());
	}

	/**
	 * Returns null when the panel has no graphics configuration yet, and then nothing is drawn
	 * into the cache.
	 */
	private Graphics2D creaBackBuffer() {
		GraphicsConfiguration configurazioneGrafica = pannelloGrafico.getGraphicsConfiguration();
		if (configurazioneGrafica == null)
			return null;
		
		Graphics2D g;
		
		if (usaImmagineBuffer) {
			// An existing image is reused at its old size even if the mode or panel size changed.
			// Only invalidaBackBuffer(true) forces a new allocation.
			if (backBuffer != null) {
				backBuffer.flush();
				g = (Graphics2D) backBuffer.getGraphics();
				Color bkgCol = g.getBackground();
				// clearRect fills with the background colour, so the background is set to fully
				// transparent for the clear and then put back.
				g.setBackground(new Color(0, 0, 0, 0));
				g.clearRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
				g.setBackground(bkgCol);
			}
			else {
				// three times the panel size, so the layer can be dragged without redrawing
				backBuffer = configurazioneGrafica.createCompatibleImage(pannelloGrafico.getWidth() * 3,
						pannelloGrafico.getHeight() * 3, isTranslucent ? Transparency.TRANSLUCENT : Transparency.BITMASK);
				g = (Graphics2D) backBuffer.getGraphics();
			}
		}
		else {
			if (backBuffer != null) {
				backBuffer.flush();
				g = (Graphics2D) backBuffer.getGraphics();
				Color bkgCol = g.getBackground();
				g.setBackground(new Color(0, 0, 0, 0));
				g.clearRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
				g.setBackground(bkgCol);
			
			}
			else {
				// Without the drag cache the image is only the panel's size.
				backBuffer = configurazioneGrafica.createCompatibleImage(pannelloGrafico.getWidth(),
						pannelloGrafico.getHeight() , isTranslucent ? Transparency.TRANSLUCENT : Transparency.BITMASK);
				g = (Graphics2D) backBuffer.getGraphics();
			}
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		isInvalidato = false;
		return g;
	}

	public void setScalaMinima(Point2D.Double scalaMinima) {
		SCALA_MINIMA = scalaMinima;
	}

	public void setScalaMassima(Point2D.Double scalaMassima) {
		SCALA_MASSIMA = scalaMassima;
	}

	public Point2D.Double getScalaMinima() {
		return SCALA_MINIMA;
	}

	public Point2D.Double getScalaMassima() {
		return SCALA_MASSIMA;
	}

	/**
	 * Redraws only when the cache was invalidated or never built; otherwise the existing image is
	 * reused as is.
	 */
	void resettaBackBufferSeNecessario() {
		if (isInvalidato || backBuffer == null) {
			ridisegnaBackBuffer();
		}
	}

	public final void setEditabile(boolean isEditabile) {
		this.isEditabile = isEditabile;
	}

	public final void setTraslabile(boolean isTraslabile) {
		this.isTraslabile = isTraslabile;
	}

	public final void setRotabile(boolean isRotabile) {
		this.isRotabile = isRotabile;
	}

	public final void setZoomabile(boolean isZoomabile) {
		this.isZoomabile = isZoomabile;
	}

	public boolean isEditabile() {
		return isEditabile;
	}

	public boolean isTraslabile() {
		return isTraslabile;
	}

	public boolean isRotabile() {
		return isRotabile;
	}

	public boolean isZoomabile() {
		return isZoomabile;
	}

	/**
	 * The factor is 1 - 0.1/rotation: 1 gives 0.9, -1 gives 1.1, 2 gives 0.95 and -2 gives 1.05.
	 * The zero guard avoids the infinite factor that 0.1/0 gives in double arithmetic.
	 */
	public void zoomSuPunto(int rotazioneRotellaMouse, Point punto) {
		if (rotazioneRotellaMouse == 0)
			return;
		zoomSuPunto(punto, getScalaX() * (1 - 0.1 / rotazioneRotellaMouse), getScalaY() * (1 - 0.1 / rotazioneRotellaMouse));
	}

	/**
	 * Copies the coordinates into the existing limit object, so the Point returned by the getter
	 * stays live.
	 */
	public void setTraslazioneMassima(Point2D.Double traslazioneMassima) {
		this.TRASLAZIONE_MASSIMA.x = traslazioneMassima.x;
		this.TRASLAZIONE_MASSIMA.y = traslazioneMassima.y;
	}

	public void setTraslazioneMinima(Point2D.Double traslazioneMinima) {
		this.TRASLAZIONE_MINIMA.x = traslazioneMinima.x;
		this.TRASLAZIONE_MINIMA.y = traslazioneMinima.y;
	}

	public Point2D.Double getTraslazioneMassima() {
		return TRASLAZIONE_MASSIMA;
	}

	public Point2D.Double getTraslazioneMinima() {
		return TRASLAZIONE_MINIMA;
	}

	/**
	 * Keeps the layer point under punto fixed. With an identity transform, punto (100,0) and scale
	 * 2, the old point is 100 and the new one is 50. trasla(-50,0) then moves translateX by -100,
	 * and 2·100-100 gives 100 again. This needs an invertible transform, and it only holds when
	 * translation is allowed and not clamped.
	 */
	public void zoomSuPunto(Point punto, double scalax, double scalay) {
		Point2D.Double oldLocation = antitrasformaPunto(new Point2D.Double(punto.getX(), punto.getY()));
		setScala(getScalaXLimitata(scalax), getScalaYLimitata(scalay));
		Point2D.Double newLocation = antitrasformaPunto(new Point2D.Double(punto.getX(), punto.getY()));
		trasla(newLocation.getX() - oldLocation.getX(), newLocation.getY() - oldLocation.getY());
	}
	/**
	 * Clamps to [minimum, maximum] on x: 30 becomes 20 with the default limits.
	 */
	private double getScalaXLimitata(double scalaTentativa) {
		return Math.min(Math.max(scalaTentativa, getScalaMinima().x), getScalaMassima().x);
	}

	private double getScalaYLimitata(double scalaTentativa) {
		return Math.min(Math.max(scalaTentativa, getScalaMinima().y), getScalaMassima().y);
	}

	public abstract Collection<GraphicObject> updateOggettiHover();

	/**
	 * Stores a copy of the cursor position, or null when the cursor has left.
	 */
	public void setPosizioneHoverCursore(Point mousePosition) {
		posizioneHover = (mousePosition == null ? null : new Point2D.Double(mousePosition.x, mousePosition.y));
	}

	public Point2D.Double getPosizioneHoverCursore() {
		if (posizioneHover == null)
			return null;
		return new Point2D.Double(posizioneHover.x, posizioneHover.y);
	}

	public void aggiungiOggettiHover(Collection<GraphicObject> oggettiHover) {
		this.oggettiHover.addAll(oggettiHover);
	}

	/**
	 * Replaces the set with a new instance, so collections already returned by getOggettiHover
	 * keep their old contents.
	 */
	public void setOggettiHover(Collection<GraphicObject> oggettiHover) {
		clearOggettiHover();
		this.oggettiHover.addAll(oggettiHover);
	}

	public void clearOggettiHover() {
		this.oggettiHover = new HashSet<GraphicObject>();
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Collection<GraphicObject> getOggettiHover() {
		return this.oggettiHover;
	}

	/**
	 * The mouse hooks return false here; subclasses override them to react.
	 */
	public boolean clickSinistro(MouseEvent mouseEvent) {
		return false;
	}

	public boolean clickDestro(MouseEvent mouseEvent) {
		return false;
	}

	public boolean doppioClick(MouseEvent mouseEvent) {
		return false;
	}

	public void mouseMovedEvent() {
		return;
	}

	/**
	 * Replaces the set with a new instance rather than emptying it, like clearOggettiHover.
	 */
	public void clearOggettiSelezionati() {
		oggettiSelezionati = new HashSet<GraphicObject>();
	}

	public Collection<GraphicObject> getOggettiSelezionati() {
		return oggettiSelezionati;
	}

	public void addOggettoSelezionato(GraphicObject oggetto) {
		oggettiSelezionati.add(oggetto);
	}

	public void removeOggettoSelezionato(GraphicObject oggetto) {
		oggettiSelezionati.remove(oggetto);
	}

	/**
	 * Acts only on an SvgGraphics2D, so the same drawing code serves on screen and in SVG output.
	 * Each group opened here is closed by endSVGGroup.
	 */
	public void initSVGGroup(Graphics2D layerGraphics) {
		if (!(layerGraphics instanceof SvgGraphics2D))
			return;
		SvgGraphics2D svg = (SvgGraphics2D) layerGraphics;
		svg.startGroup();
	}

	public void initSVGGroup(Graphics2D layerGraphics, String groupID) {
		if (!(layerGraphics instanceof SvgGraphics2D))
			return;
		SvgGraphics2D svg = (SvgGraphics2D) layerGraphics;
		svg.startGroup(groupID);
	}

	public void endSVGGroup(Graphics2D layerGraphics) {
		if (!(layerGraphics instanceof SvgGraphics2D))
			return;
		SvgGraphics2D svg = (SvgGraphics2D) layerGraphics;
		svg.endGroup();
	}

	/**
	 * The selection hooks return a new empty set by default.
	 */
	public Collection<GraphicObject> selezionaArea(Rectangle2D.Double areaSelezionata, boolean mantieniSelezioni) {
		return new HashSet<GraphicObject>();
	}

	public Collection<GraphicObject> deleteKeyPress() {
		return new HashSet<GraphicObject>();
	}

	public void escapeKeyPress() {
		return;
	}

	public Collection<GraphicObject> selezionaTutto() {
		return new HashSet<GraphicObject>();
	}

	public void resizedEvent() {
		return;
	}

	/**
	 * Each selected object is dragged from its offset, mapped back by its own antitrasformaPunto,
	 * to a point one step lower (+y). Both points are cut to int, so a start of 12.7 becomes 12
	 * and the end 22.7 becomes 22, and the step stays 10. The cache is then invalidated so the
	 * next paint redraws.
	 */
	public void traslaOggettiInGiu() {
		for (GraphicObject graphicObject : oggettiSelezionati) {
			Point2D.Double sx = graphicObject.antitrasformaPunto(new Point2D.Double(graphicObject.getOffsetX(),graphicObject.getOffsetY()));
			Point2D.Double dist = new Point2D.Double(sx.x, sx.y + DELTA_SPOSTAMENTO_ARROW);
			graphicObject.drag(new Point((int) sx.x, (int) sx.y), new Point((int) dist.x, (int) dist.y));
		}
		this.invalidaBackBuffer(false);
	}

	/**
	 * Same as traslaOggettiInGiu, but one step up (-y).
	 */
	public void traslaOggettiInSu() {
		for (GraphicObject graphicObject : oggettiSelezionati) {
			Point2D.Double sx = graphicObject.antitrasformaPunto(new Point2D.Double(graphicObject.getOffsetX(),graphicObject.getOffsetY()));
			Point2D.Double dist = new Point2D.Double(sx.x, sx.y - DELTA_SPOSTAMENTO_ARROW);
			graphicObject.drag(new Point((int) sx.x, (int) sx.y), new Point((int) dist.x, (int) dist.y));
		}
		this.invalidaBackBuffer(false);

	}

	/**
	 * Same as traslaOggettiInGiu, but one step to the left (-x).
	 */
	public void traslaOggettiASinistra() {
		for (GraphicObject graphicObject : oggettiSelezionati) {
			Point2D.Double sx = graphicObject.antitrasformaPunto(new Point2D.Double(graphicObject.getOffsetX(),graphicObject.getOffsetY()));
			Point2D.Double dist = new Point2D.Double(sx.x - DELTA_SPOSTAMENTO_ARROW, sx.y);
			graphicObject.drag(new Point((int) sx.x, (int) sx.y), new Point((int) dist.x, (int) dist.y));
		}
		this.invalidaBackBuffer(false);

		
	}

	/**
	 * Same as traslaOggettiInGiu, but one step to the right (+x).
	 */
	public void traslaOggettiADestra() {
		for (GraphicObject graphicObject : oggettiSelezionati) {
			Point2D.Double sx = graphicObject.antitrasformaPunto(new Point2D.Double(graphicObject.getOffsetX(),graphicObject.getOffsetY()));
			Point2D.Double dist = new Point2D.Double(sx.x + DELTA_SPOSTAMENTO_ARROW, sx.y);
			graphicObject.drag(new Point((int) sx.x, (int) sx.y), new Point((int) dist.x, (int) dist.y));
		}
		this.invalidaBackBuffer(false);

	}


}
