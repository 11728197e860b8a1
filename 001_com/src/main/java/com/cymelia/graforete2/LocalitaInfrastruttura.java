/*
 * Models one locality of an infrastructure layer as a draggable graphic node and lays out where
 * its arcs attach on its outline. The layer supplies the locality data, the arcs touching it
 * (mapArchi) and, when stored, a layout giving each arc a side (S or D) and a slot position
 * (mapArchiLocalita); otherwise costruisciLayout derives the layout from the directions of the
 * neighbouring localities. Everything is drawn in a local frame that getTransform maps onto the
 * panel by translating to the east/northing point, scaling by the geographic scale times
 * UNITA_METRI and rotating by angolo. Moves, rotations and layout changes call
 * rigeneraVerticiDiTesta on the connected arcs so their end vertices follow. The shape and the
 * per-side link counts are cached and are rebuilt only after being set back to null.
 */
package com.cymelia.graforete2;

import com.cymelia.fondamentali.grafica.ColorPalette;
import com.cymelia.fondamentali.grafica.GeometryUtils;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.geo.GeoPoint;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiArcoLocalita.LatoStazione;
import com.cymelia.strutture.DatiLocalita;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

public class LocalitaInfrastruttura extends GraphicObject {

	protected EtichettaLocalitaInfrastruttura eli;
	protected EtichettaLocalitaInfrastruttura eliDescrizioneAggiuntiva;

	/**
	 * When this runs posiziona, mapArchi is still the empty map from its initializer, so the arc
	 * refresh inside posiziona does nothing; ricalcolaLayout runs last to load the arcs and the
	 * stored layout.
	 */
	LocalitaInfrastruttura(LayerInfrastruttura li, DatiLocalita datiLocalita) {
		super(li);
		this.layerInfrastruttura = li;
		this.makeLarger = false;
		this.isMarked = false;

		this.dl = datiLocalita;
		this.eli = new EtichettaLocalitaInfrastruttura(li, this);
		this.coloreRiempimentoCoordinateCalcolate = ColorPalette.paleRed;
		this.coloreBordoCoordinateCalcolate = ColorPalette.alertRed;

		// Potrebbe non avere le coordinate!
		if (this.dl.latitudine != null && this.dl.longitudine != null) {
			this.inizializzaEastNorthing();
			Point2D.Double ll = layerInfrastruttura.getPointOnPanel(en);
			this.posiziona(ll.x, ll.y);
			this.coordinateCalcolate = false;
		}

		this.ricalcolaLayout();
	}

	/**
	 * The slider-style integer maps to a float size: 20 gives 1.0, and getMarkedSize rounds it
	 * back, so 1.0 / 0.05 returns 20.
	 */
	void setMarkedSize(int size) {
		this.markedSize = size * 0.05f;
	}

	int getMarkedSize() {
		return Math.round(this.markedSize / 0.05f);
	}

	/**
	 * Non-null colours replace both the normal and the calculated-coordinates variant, so such a
	 * locality looks the same whether or not its coordinates were calculated. The flags are set
	 * after delegation; this still takes effect because the shape is only built lazily in disegna.
	 */
	LocalitaInfrastruttura(LayerInfrastruttura li, DatiLocalita datiLocalita, Color coloreRiempimento,
			Color coloreBordo, boolean makeLarger, boolean isMarked) {
		this(li, datiLocalita);
		if (coloreRiempimento != null) {
			this.coloreRiempimento = coloreRiempimento;
			this.coloreRiempimentoCoordinateCalcolate = coloreRiempimento;
		}
		if (coloreBordo != null) {
			this.coloreBordo = coloreBordo;
			this.coloreBordoCoordinateCalcolate = coloreBordo;
		}
		this.makeLarger = makeLarger;
		this.isMarked = isMarked;
	}

	private LayerInfrastruttura layerInfrastruttura;

	protected GeoPoint en = null;
	DatiLocalita dl;
	/**
	 * Arcs touching this locality, keyed by arc id; the key set drives every loop that refreshes
	 * connected arcs.
	 */
	Map<Integer, DatiArco> mapArchi = new HashMap<>();
	Map<Integer, VerticeArcoLocalita> mapVerticiArchi = new HashMap<>();
	/**
	 * Per-arc side and slot position, keyed by arc id; getPuntoInternoCollegamentoArco throws for
	 * any arc missing here.
	 */
	Map<Integer, DatiArcoLocalita> mapArchiLocalita = new HashMap<>();

	/**
	 * One local-frame unit; getTransform scales by geographic scale times this value, so width 30
	 * and the 30-unit slot spacing below are in the same scaled frame.
	 */
	protected static double UNITA_METRI = 30;
	private static double LARGHEZZA_LOCALITA = UNITA_METRI;
	private static double UNITA_ALTEZZA_LOCALITA = UNITA_METRI;

	private static Stroke STROKE_PREDEFINITO = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

	private boolean layoutGeneratoAutomaticamente = false;

	private double angolo = 0.0;

	/**
	 * Lazily computed link counts per side; null means stale, and the code that moves arcs between
	 * slots or sides resets them.
	 */
	private Integer numeroCollegamentiSx = null;
	private Integer numeroCollegamentiDx = null;

	/**
	 * Creates a vertex object only when no layout is present; arcs unknown to the layer
	 * (getOrDefault returns null) are skipped.
	 */
	public void creaVerticiArchi() {
		if (!mapArchiLocalita.isEmpty()) {
			return;
		}
		for (int idArco : mapArchi.keySet()) {
			ArcoInfrastruttura ai = layerInfrastruttura.mapArchiInfrastruttura.getOrDefault(idArco, null);
			if (ai != null) {
				mapVerticiArchi.put(idArco, new VerticeArcoLocalita(this, ai));
			}
		}
	}

	public void setCoordinateCalcolate(boolean b) {
		this.coordinateCalcolate = b;
	}

	public boolean isCoordinateCalcolate() {
		return this.coordinateCalcolate;
	}

	private static Color COLORE_RIEMPIMENTO_PREDEFINITO = new Color(230, 230, 230);
	private static Color COLORE_BORDO_PREDEFINITO = new Color(30, 30, 30);
	private Color coloreRiempimento = COLORE_RIEMPIMENTO_PREDEFINITO;
	private Color coloreBordo = COLORE_BORDO_PREDEFINITO;
	private boolean coordinateCalcolate = false;
	private Stroke strokeBordo = STROKE_PREDEFINITO;

	private Shape shape = null;

	private Color coloreRiempimentoCoordinateCalcolate;
	private Color coloreBordoCoordinateCalcolate;
	private boolean makeLarger;

	private boolean isMarked;

	private float markedSize = 1;
	private double scalaCalcolata = 1.0;
	private float sizeCalcolata = 1;

	/**
	 * Each screen point is converted to east/northing and en is shifted by the difference, so the
	 * geographic position follows the pointer at any zoom. Intermediate vertices of an arc are
	 * translated only from the origin side, and only when the destination locality is selected
	 * too, so an arc between two dragged localities is shifted once.
	 */
	@Override
	public void drag(Point from, Point to) {
		super.drag(from, to);

		GeoPoint gpPrima = layerInfrastruttura.getEastNorthingFromPointOnPanel(new Point2D.Double(from.x, from.y));
		GeoPoint gpDopo = layerInfrastruttura.getEastNorthingFromPointOnPanel(new Point2D.Double(to.x, to.y));
		en.setX(en.getX() + gpDopo.getX() - gpPrima.getX());
		en.setY(en.getY() + gpDopo.getY() - gpPrima.getY());
		for (DatiArco da : mapArchi.values()) {
			if (layerInfrastruttura.mapArchiInfrastruttura.containsKey(da.idArco)) {
				layerInfrastruttura.mapArchiInfrastruttura.get(da.idArco).invalida();
				if (da.idLocalitaProvenienza == this.dl.idLocalita
						&& layerInfrastruttura.getOggettiSelezionati().contains(
								layerInfrastruttura.mapLocalitaInfrastruttura.get(da.idLocalitaDestinazione))
						&& layerInfrastruttura.mapArchiInfrastruttura.containsKey(da.idArco)) {
					layerInfrastruttura.mapArchiInfrastruttura.get(da.idArco).traslaVerticiIntermedi(from, to);
				}
			}
		}
		this.aggiornaVerticiArchiConnessi();

		// The locality is recorded as modified and its coordinates as user-set, so STANDARD
		// drawing switches back to the normal colours.
		this.layerInfrastruttura.invalidaBackBuffer(false);

		// Le coordinate non sono piu' quelle calcolate automaticamente
		this.setCoordinateCalcolate(false);

		this.layerInfrastruttura.localitaInfrastrutturaModificate.add(this);
	}

	@Override
	public boolean elimina() {
		return false;
	}

	@Override
	public void posiziona(double x, double y) {
		this.aggiornaVerticiArchiConnessi();
		super.posiziona(x, y);
	}

	@Override
	public void setOffset(double x, double y) {
		this.aggiornaVerticiArchiConnessi();
		super.setOffset(x, y);
	}

	@Override
	public void setOffsetX(double x) {
		this.aggiornaVerticiArchiConnessi();
		super.setOffsetX(x);
	}

	@Override
	public void setOffsetY(double y) {
		this.aggiornaVerticiArchiConnessi();
		super.setOffsetY(y);
	}

	/**
	 * Stores the angle folded into (-PI, PI]: -PI/2 becomes 3PI/2 in the loop and then -PI/2
	 * again; a single subtraction handles inputs up to 3PI. The base class receives the raw value.
	 */
	@Override
	public void setAngolo(double angolo) {
		this.angolo = angolo;

		while (this.angolo < 0) {
			this.angolo += Math.PI * 2;
		}
		if (this.angolo > Math.PI) {
			this.angolo += -Math.PI * 2;
		}
		super.setAngolo(angolo);
	}

	/**
	 * Refreshes the end vertices of every connected arc known to the layer; arcs not in the layer
	 * map are ignored.
	 */
	private void aggiornaVerticiArchiConnessi() {
		for (int idArco : mapArchi.keySet()) {
			if (layerInfrastruttura.mapArchiInfrastruttura.containsKey(idArco)) {
				layerInfrastruttura.mapArchiInfrastruttura.get(idArco).rigeneraVerticiDiTesta();
			}
		}
	}

	/**
	 * Unlike the one-argument overload, this one refreshes the connected arcs after the rotation.
	 */
	@Override
	public void setAngolo(double angolo, Point2D.Double pivot) {
		this.angolo = angolo;

		while (this.angolo < 0) {
			this.angolo += Math.PI * 2;
		}
		if (this.angolo > Math.PI) {
			this.angolo += -Math.PI * 2;
		}

		super.setAngolo(angolo, pivot);

		this.aggiornaVerticiArchiConnessi();
	}

	@Override
	public Point2D.Double getCentroSuPanel() {
		if (this.en != null) {
			return layerInfrastruttura.getPointOnPanel(this.en);
		} else {
			return null;
		}
	}

	/**
	 * Maps the geographic point to the panel and then into the rotated local frame; x > 0 there
	 * means the right-hand side of the locality. A non-invertible transform yields null and thus
	 * false.
	 */
	protected boolean isEastNorthingSuSemipianoDestro(GeoPoint gp) {
		Point2D.Double pointInterno = daEsternoAInterno(layerInfrastruttura.getPointOnPanel(gp));
		return (pointInterno != null && pointInterno.x > 0);
	}

	public boolean isLayoutGeneratoAutomaticamente() {
		return this.layoutGeneratoAutomaticamente;
	}

	protected Point2D.Double getPuntoCollegamentoEsternoArco(ArcoInfrastruttura ai) {
		return getPuntoCollegamentoEsternoArco(ai.da.idArco);
	}

	protected Point2D.Double getPuntoCollegamentoEsternoArco(int idArco) {
		Point2D.Double pointInterno = getPuntoInternoCollegamentoArco(idArco);
		return this.daInternoAEsterno(pointInterno);
	}

	protected Point2D.Double getPuntoInternoCollegamentoArco(ArcoInfrastruttura ai) {
		return getPuntoInternoCollegamentoArco(ai.da.idArco);
	}

	/**
	 * Slots are centred on the local origin: x is -15 on side S or +15 on side D, and y = 30 *
	 * (0.5 + posizione - max/2). With max = 3, positions 0, 1, 2 give y = -30, 0, 30.
	 */
	protected Point2D.Double getPuntoInternoCollegamentoArco(int idArco) {

		if (!this.mapArchiLocalita.containsKey(idArco)) {
			throw new IllegalArgumentException(
					"Arco con ID " + idArco + " non collegato alla localit\u00e0 con ID " + this.dl.idLocalita);
		}
		DatiArcoLocalita dal = this.mapArchiLocalita.get(idArco);
		Point2D.Double pointInterno = new Point2D.Double();
		pointInterno.x = (dal.lato == LatoStazione.S) ? (-LARGHEZZA_LOCALITA / 2) : (LARGHEZZA_LOCALITA / 2);
		pointInterno.y = UNITA_METRI * (0.5 + dal.posizione - getMaxNumeroCollegamentiPerLato() / 2.0);
		return pointInterno;
	}

	/**
	 * Places a point on the boundary between slot index and index + 1: with max = 3, index 0 gives
	 * y = 30 * (1 - 1.5) = -15, halfway between slots at -30 and 0.
	 */
	protected Point2D.Double getPuntoInternoCollegamentoArcoDoppio(int index, LatoStazione l) {
		Point2D.Double pointInterno = new Point2D.Double();
		pointInterno.x = (l == LatoStazione.S) ? (-LARGHEZZA_LOCALITA / 2) : (LARGHEZZA_LOCALITA / 2);
		pointInterno.y = UNITA_METRI * (index + 1 - getMaxNumeroCollegamentiPerLato() / 2.0);
		return pointInterno;
	}

	/**
	 * Fills each cached count on first use; the larger side sets the locality height.
	 */
	private int getMaxNumeroCollegamentiPerLato() {
		if (this.numeroCollegamentiSx == null) {
			this.numeroCollegamentiSx = this.getNumeroCollegamentiLato(LatoStazione.S);
		}
		if (this.numeroCollegamentiDx == null) {
			this.numeroCollegamentiDx = this.getNumeroCollegamentiLato(LatoStazione.D);
		}
		return Math.max(this.numeroCollegamentiSx, this.numeroCollegamentiDx);
	}

	/*
	 * Conta i collegamenti di un lato, contando una sola volta le coppie di archi FSB antiparalleli.
	 */
	private int getNumeroCollegamentiLato(LatoStazione lato) {
		Set<DatiArcoLocalita> lati = new HashSet<>();
		for (DatiArcoLocalita da : this.mapArchiLocalita.values()) {
			if (da.lato == lato) {
				lati.add(da);
			}
		}
		Set<DatiArcoLocalita> latiFiltrati = new HashSet<>(lati);
		Iterator<DatiArcoLocalita> it = latiFiltrati.iterator();
		Set<DatiArcoLocalita> elenco1 = new HashSet<>();
		while (it.hasNext()) {
			DatiArcoLocalita da = it.next();
			if (layerInfrastruttura.isArcoFSB(da.idArco)) {
				Iterator<DatiArcoLocalita> it2 = elenco1.iterator();
				while (it2.hasNext()) {
					DatiArcoLocalita daa = it2.next();
					if (layerInfrastruttura.isArchiAntiparalleli(da.idArco, daa.idArco)) {
						it.remove();
						break;
					}
				}
			}
			elenco1.add(da);
		}
		return latiFiltrati.size();
	}

	/**
	 * Labels are drawn with the panel's initial transform instead of the rotated locality frame,
	 * so their text stays upright; the caller's transform is restored afterwards.
	 */
	void disegnaEtichette(Graphics2D g, LabelState labelState) {
		AffineTransform oldT = g.getTransform();

		g.setTransform(layerInfrastruttura.pannelloGrafico.getTrasformataIniziale());

		eli.disegna(g, labelState);

		if (this.layerInfrastruttura.mostraEtichetteAggiuntive) {
			if (this.layerInfrastruttura.mostraEtichetteAggiuntive && eliDescrizioneAggiuntiva != null) {
				eliDescrizioneAggiuntiva.disegna(g, labelState);
			}
		}
		g.setTransform(oldT);
	}

	@Override
	public AffineTransform getTransform() {
		return this.getTransform(true);
	}

	/**
	 * Order matters: translate to the panel point of en, then scale by geographic scale * 30, then
	 * rotate, so rotation happens about the locality centre in local units.
	 */
	public AffineTransform getTransform(boolean includeRotation) {
		AffineTransform at = layerInfrastruttura.pannelloGrafico.getTrasformataIniziale();
		Point2D.Double rt = layerInfrastruttura.getPointOnPanel(en);
		at.translate(rt.x, rt.y);
		double scala = layerInfrastruttura.getScalaGeografica();
		at.scale(scala * UNITA_METRI, scala * UNITA_METRI);
		if (includeRotation) {
			at.rotate(angolo);
		}
		return at;
	}

	/**
	 * The shape is rebuilt when missing, or for a marked locality when the size or geographic
	 * scale changed since it was built, because the marker's size depends on both.
	 */
	@Override
	public void disegna(Graphics2D g2d, LabelState labelState) {

		Color oldColor = g2d.getColor();
		Stroke oldStroke = g2d.getStroke();
		AffineTransform oldT = g2d.getTransform();
		if (shape == null
				|| (isMarked && (sizeCalcolata != markedSize || scalaCalcolata != layerInfrastruttura.getScalaGeografica()))) {
			this.aggiornaShape(g2d);
		}

		g2d.setTransform(getTransform());

		// States not listed leave the current colour unchanged for the fill, while the border
		// below falls back to the locality colours.
		switch (labelState) {
		case EVIDENZIATO:
			g2d.setColor(ColorPalette.lightBlueFill);
			break;
		case EVIDENZIATO_INDIRETTAMENTE:
			g2d.setColor(ColorPalette.blueFill);
			break;
		case PREMUTO:
			g2d.setColor(ColorPalette.violetFill);
			break;
		case SELEZIONATO:
			g2d.setColor(ColorPalette.skyFill);
			break;
		case SELEZIONATO_INDIRETTAMENTE:
			g2d.setColor(ColorPalette.blueGreenFill);
			break;
		case STANDARD:
			g2d.setColor(this.coordinateCalcolate ? this.coloreRiempimentoCoordinateCalcolate : this.coloreRiempimento);
			break;
		default:
			break;
		}
		g2d.fill(shape);

		g2d.setStroke(strokeBordo);
		switch (labelState) {
		case EVIDENZIATO:
			g2d.setColor(ColorPalette.strongBlueFill);
			break;
		case EVIDENZIATO_INDIRETTAMENTE:
			g2d.setColor(ColorPalette.navyFill);
			break;
		case PREMUTO:
			g2d.setColor(ColorPalette.strongGreenFill);
			break;
		case SELEZIONATO:
			g2d.setColor(ColorPalette.greenFill);
			break;
		case SELEZIONATO_INDIRETTAMENTE:
			g2d.setColor(ColorPalette.darkGreenFill);
			break;
		case STANDARD:
			g2d.setColor(this.coordinateCalcolate ? this.coloreBordoCoordinateCalcolate : this.coloreBordo);
			break;
		default:
			g2d.setColor(this.coordinateCalcolate ? this.coloreBordoCoordinateCalcolate : this.coloreBordo);
			break;
		}

		// Graphics state is restored before labels are drawn, and highlighted or selected
		// localities pass the indirect variant of their state to the labels.
		g2d.draw(shape);
		g2d.setTransform(oldT);
		g2d.setStroke(oldStroke);
		g2d.setColor(oldColor);

		if (labelState == LabelState.EVIDENZIATO) {
			this.disegnaEtichette(g2d, LabelState.EVIDENZIATO_INDIRETTAMENTE);
		}
		if (labelState == LabelState.SELEZIONATO) {
			this.disegnaEtichette(g2d, LabelState.SELEZIONATO_INDIRETTAMENTE);
		}
		g2d.setTransform(oldT);
	}

	@Override
	public Collection<Shape> getShapeContenitrici() {
		if (shape == null) {
			return null;
		}
		Set<Shape> shapeContenitrici = new HashSet<>();
		shapeContenitrici.add(shape);
		return shapeContenitrici;
	}

	public Double getLatitudine() {
		if (this.en == null) {
			return null;
		} else {
			return LayerInfrastruttura.getLatitudine(layerInfrastruttura.getCoordTransform(), en);
		}
	}

	@Override
	public boolean contienePunto(Point2D.Double p, boolean superioreADestra) {
		if (en == null) {
			return false;
		}
		Collection<Shape> shapes = this.getShapeContenitrici();
		if (shapes == null || shapes.isEmpty()) {
			return false;
		}
		AffineTransform transformShape = getTransform();
		Point2D.Double pInterno = new Point2D.Double(p.x, p.y);
		for (Shape sh : shapes) {
			Shape shapeTrasformata = transformShape.createTransformedShape(sh);
			if (shapeTrasformata.contains(pInterno)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean intersecaRettangolo(Rectangle2D.Double rettangoloSuPanel) {

		Collection<Shape> shapes = this.getShapeContenitrici();
		if (shapes == null || shapes.isEmpty()) {
			return false;
		}

		AffineTransform transformShape = getTransform();

		for (Shape sh : shapes) {
			Shape shapeTrasformata = transformShape.createTransformedShape(sh);
			if (shapeTrasformata.intersects(rettangoloSuPanel) || shapeTrasformata.contains(rettangoloSuPanel)
					|| rettangoloSuPanel.contains(shapeTrasformata.getBounds2D())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean contenutoInRettangolo(Rectangle2D.Double rettangoloSuPanel) {

		Collection<Shape> shapes = this.getShapeContenitrici();
		if (shapes == null || shapes.isEmpty()) {
			return false;
		}

		AffineTransform transformShape = getTransform();

		for (Shape sh : shapes) {
			Shape shapeTrasformata = transformShape.createTransformedShape(sh);
			if (rettangoloSuPanel.contains(shapeTrasformata.getBounds2D())) {
				return true;
			}
		}
		return false;
	}

	public Double getLongitudine() {
		if (this.en == null) {
			return null;
		} else {
			return LayerInfrastruttura.getLongitudine(layerInfrastruttura.getCoordTransform(), this.en);
		}
	}

	/**
	 * Being final, the constructor call always runs this code and no subclass override.
	 */
	public final void inizializzaEastNorthing() {
		this.en = layerInfrastruttura.getEastNorthing(this.dl.latitudine, this.dl.longitudine);
	}

	/**
	 * Each arc goes to side D when the neighbour lies within PI/2 of the locality's facing
	 * direction, otherwise to side S. Equal angles are nudged by 1e-4 so both arcs keep an entry.
	 * Side D slots follow ascending angle, so relative angles -0.3 and 0.2 get positions 0 and 1;
	 * side S follows descending angle. Arcs whose neighbour has no coordinates are skipped here
	 * and placed by the fill-in loop.
	 */
	void costruisciLayout() {
		mapArchiLocalita = new HashMap<>();
		// Ordina gli archi per angolo relativo, separati per lato
		TreeMap<Double, Integer> mapAngoli = new TreeMap<>();
		TreeMap<Double, Integer> mapPosizioni = new TreeMap<>();
		for (DatiArco da : this.mapArchi.values()) {
			LocalitaInfrastruttura altraLocalita = getLocalitaInfrastrutturaConnessa(da.idArco);
			if (altraLocalita.en == null) {
				// Se altra localita' non ha coordinate la salta
				continue;
			}
			double angolo = getAngoloRelativoAllaOrizzontale(altraLocalita);
			LatoStazione latoStazione = getLatoCollegamentoDaAngoloRelativo(angolo);
			if (latoStazione == LatoStazione.S) {
				while (mapAngoli.containsKey(angolo)) {
					angolo += 1e-4;
				}
				mapAngoli.put(angolo, da.idArco);
			}
			if (latoStazione == LatoStazione.D) {
				while (mapPosizioni.containsKey(angolo)) {
					angolo += 1e-4;
				}
				mapPosizioni.put(angolo, da.idArco);
			}
		}

		int posizione = 0;
		for (Map.Entry<Double, Integer> me : mapAngoli.descendingMap().entrySet()) {
			DatiArcoLocalita dal = new DatiArcoLocalita();
			dal.idArco = me.getValue();
			dal.idLocalita = this.dl.idLocalita;
			dal.posizione = posizione++;
			dal.lato = LatoStazione.S;
			this.mapArchiLocalita.put(me.getValue(), dal);
		}
		int posizione2 = 0;
		for (Map.Entry<Double, Integer> me : mapPosizioni.entrySet()) {
			DatiArcoLocalita dal = new DatiArcoLocalita();
			dal.idArco = me.getValue();
			dal.idLocalita = this.dl.idLocalita;
			dal.posizione = posizione2++;
			dal.lato = LatoStazione.D;
			this.mapArchiLocalita.put(me.getValue(), dal);
		}

		if (this.mapArchi.size() != this.mapArchiLocalita.size()) {
			// Riempio se non c'e' riuscito
			for (DatiArco da : this.mapArchi.values()) {
				if (this.mapArchiLocalita.containsKey(da.idArco)) {
					continue;
				}
				DatiArcoLocalita dal = new DatiArcoLocalita();
				dal.idArco = da.idArco;
				dal.idLocalita = this.dl.idLocalita;
				// Fallback arcs continue the left-side counter, after the arcs placed by angle.
				dal.posizione = posizione++;
				dal.lato = LatoStazione.S;
				this.mapArchiLocalita.put(da.idArco, dal);
			}
		}
	}

	/**
	 * Example: relative angle 0.2 gives D; exactly PI/2 or -PI/2 gives S.
	 */
	private LatoStazione getLatoCollegamentoDaAngoloRelativo(double angolo) {
		return Math.abs(angolo) < 0.5 * Math.PI ? LatoStazione.D : LatoStazione.S;
	}

	protected LatoStazione getLatoCollegamentoArco(int idArco) {
		return mapArchiLocalita.get(idArco).lato;
	}

	/**
	 * The first two steps fold atan2's [-PI, PI] into (-PI, PI]. Example: neighbour at panel angle
	 * 0.5 with angolo 0.3 gives 0.2, hence side D.
	 */
	private double getAngoloRelativoAllaOrizzontale(LocalitaInfrastruttura altraLocalita) {
		Point2D.Double p1 = layerInfrastruttura.getPointOnPanel(this.en);
		Point2D.Double p2 = layerInfrastruttura.getPointOnPanel(altraLocalita.en);
		double radAngolo = Math.atan2(p2.y - p1.y, p2.x - p1.x);
		if (radAngolo < 0) {
			radAngolo += Math.PI * 2;
		}
		if (radAngolo > Math.PI) {
			radAngolo += -Math.PI * 2;
		}
		// The difference is folded again into (-PI, PI], because
		// getLatoCollegamentoDaAngoloRelativo compares the absolute value.
		radAngolo -= this.angolo;
		if (radAngolo > Math.PI) {
			radAngolo += -Math.PI * 2;
		}
		if (radAngolo <= -Math.PI) {
			radAngolo += Math.PI * 2;
		}
		return radAngolo;
	}

	@Override
	public double getAngolo() {
		return this.angolo;
	}

	/**
	 * Returns the endpoint that is not this locality; a self-loop arc returns this locality's own
	 * id.
	 */
	private int getIdLocalitaConnessa(int idArco) {
		DatiArco da = mapArchi.get(idArco);
		int idAltraLocalita = da.idLocalitaProvenienza == this.dl.idLocalita ? da.idLocalitaDestinazione
				: da.idLocalitaProvenienza;
		return idAltraLocalita;
	}

	private LocalitaInfrastruttura getLocalitaInfrastrutturaConnessa(int idArco) {
		return layerInfrastruttura.mapLocalitaInfrastruttura.get(getIdLocalitaConnessa(idArco));
	}

	@Deprecated
	protected void comprimiCollegamentiArchiSemplici() {
		this.comprimiCollegamentiArchiSempliciLato(LatoStazione.S);
		this.comprimiCollegamentiArchiSempliciLato(LatoStazione.D);
	}

	/**
	 * For every ordered pair of arcs on the same side and in different slots, swaps their
	 * positions if the segments from this locality's attachment points to the neighbours'
	 * attachment points cross. Each pair is visited twice, so the second visit re-tests the
	 * swapped positions. Both localities must already have the arcs in their layouts, otherwise
	 * getPuntoInternoCollegamentoArco throws.
	 */
	protected void eliminaIncrociArchiMultipliConLocalitaConnesse() {
		for (DatiArcoLocalita dal1 : this.mapArchiLocalita.values()) {
			for (DatiArcoLocalita dal2 : this.mapArchiLocalita.values()) {
				if (dal1.idArco != dal2.idArco) {
					if (dal1.lato == dal2.lato) {
						if (dal1.posizione != dal2.posizione) {
							if (this.archiSiIntersecano(dal1.idArco, dal2.idArco)) {
								int temp = dal1.posizione;
								dal1.posizione = dal2.posizione;
								dal2.posizione = temp;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The link count is at least 1, so a locality without links still has height 30. Example: max
	 * 2 gives rectangle (-15, -30, 30, 60); makeLarger quadruples the width and doubles the
	 * height. A marked locality gets a circle of diameter markedSize / scale local units, which
	 * after getTransform's scale * 30 is markedSize * 30 panel units at any zoom; size 20 gives
	 * 30.
	 */
	private void aggiornaShape(Graphics2D g2d) {
		int maxNumeroCollegamentiPerLato = Math.max(this.getMaxNumeroCollegamentiPerLato(), 1);

		if (isMarked) {
			this.scalaCalcolata = layerInfrastruttura.getScalaGeografica();
			this.sizeCalcolata = markedSize;
			shape = new Ellipse2D.Double(-markedSize / (2 * scalaCalcolata), -markedSize / (2 * scalaCalcolata),
					markedSize / scalaCalcolata, markedSize / scalaCalcolata);
		} else {
			shape = new Rectangle2D.Double(
					(-LARGHEZZA_LOCALITA * (makeLarger ? 4.f : 1f)) / 2.0,
					-.5 * (UNITA_ALTEZZA_LOCALITA * maxNumeroCollegamentiPerLato * (makeLarger ? 2f : 1f)),
					LARGHEZZA_LOCALITA * (makeLarger ? 4.f : 1f),
					UNITA_ALTEZZA_LOCALITA * maxNumeroCollegamentiPerLato * (makeLarger ? 2f : 1f));
		}
	}

	/**
	 * The angle is zeroed first so relative angles are measured against the panel horizontal. Side
	 * S directions get +180 degrees so they point the same way as side D ones, then all are folded
	 * into (-180, 180]. Example: D neighbour at 10 degrees and S neighbour at -170 degrees both
	 * become 10, giving angle 10 degrees. With no layout entries the angle stays 0.
	 */
	protected void inizializzaAngolo() {
		setAngolo(0);
		if (this.en == null) {
			return;
		}
		// Imposta l'angolo medio in base alla media di angoli
		LinkedList<Double> angoli = new LinkedList<>();
		for (DatiArcoLocalita dal : this.mapArchiLocalita.values()) {
			LocalitaInfrastruttura altraLocalita = this.getLocalitaInfrastrutturaConnessa(dal.idArco);
			if (altraLocalita.en == null) {
				continue;
			}
			double radAngolo = this.getAngoloRelativoAllaOrizzontale(altraLocalita);
			double angoloDeg = radAngolo * 180.0 / Math.PI;
			if (dal.lato == LatoStazione.S) {
				// riorienta se il lato e'S
				angoloDeg += 180.0;
			}
			while (angoloDeg > 360.0) {
				angoloDeg -= 360.0;
			}
			while (angoloDeg < 0.0) {
				angoloDeg += 360.0;
			}
			if (angoloDeg > 180.0) {
				angoloDeg = angoloDeg - 360.0;
			}
			angoli.add(angoloDeg);
		}

		double gradiMedi = getAngoloMedio(angoli);
		setAngolo(gradiMedi / 180 * Math.PI);
	}

	/**
	 * Averages unit vectors instead of raw degrees, so 179 and -179 give 180 instead of 0.
	 */
	public double getAngoloMedio(LinkedList<Double> angoliInGradi) {
		if (angoliInGradi.isEmpty()) {
			return 0;
		}
		double sommaX = 0;
		double sommaY = 0;

		for (double angolo : angoliInGradi) {
			double radianti = Math.toRadians(angolo);
			sommaX += Math.cos(radianti);
			sommaY += Math.sin(radianti);
		}

		double mediaX = sommaX / angoliInGradi.size();
		double mediaY = sommaY / angoliInGradi.size();

		// Converti in gradi
		return Math.toDegrees(Math.atan2(mediaY, mediaX));
	}

	/**
	 * Walks the side's arcs in position order; when an FSB arc's antiparallel partner sits in a
	 * later slot, the partner takes the same slot and every entry after the current one, except
	 * the partner, moves down one. Example: A0 (FSB), B1 (its partner), C2 becomes A0, B0, C1. The
	 * side's cached count is cleared first because the number of slots changes.
	 */
	private void comprimiCollegamentiArchiSempliciLato(LatoStazione lato) {
		if (lato == LatoStazione.S) {
			this.numeroCollegamentiSx = null;
		} else {
			this.numeroCollegamentiDx = null;
		}
		// Collegamenti del lato ordinati per posizione
		Map<Integer, DatiArcoLocalita> mapPosizioni = new TreeMap<>();
		for (DatiArcoLocalita dal : this.mapArchiLocalita.values()) {
			if (lato == dal.lato) {
				mapPosizioni.put(dal.posizione, dal);
			}
		}

		for (Map.Entry<Integer, DatiArcoLocalita> me : mapPosizioni.entrySet()) {
			DatiArcoLocalita dal = me.getValue();
			int posizione = me.getKey();
			if (layerInfrastruttura.isArcoFSB(dal.idArco)) {
				Integer idArcoAntiparallelo = this.layerInfrastruttura.getArcoAntiparallelo(dal.idArco);
				if (idArcoAntiparallelo == null) {
					System.out.println("WARNING: arco FSB senza antiparallelo per la localit\u00e0 "
							+ this.dl.mappaDescrizioni.values().toString());
					continue;
				}
				DatiArco altroDa = this.mapArchi.get(idArcoAntiparallelo);
				DatiArcoLocalita dalAntiparallelo = this.mapArchiLocalita.get(altroDa.idArco);
				if (dalAntiparallelo.posizione > dal.posizione) {
					dalAntiparallelo.posizione = dal.posizione;

					// Riordina l'elenco
					NavigableMap<Integer, DatiArcoLocalita> tailMap = ((NavigableMap<Integer, DatiArcoLocalita>) mapPosizioni)
							.tailMap(posizione, false);
					for (DatiArcoLocalita dalDaAggiornare : tailMap.values()) {
						if (dalDaAggiornare.idArco != dalAntiparallelo.idArco) {
							dalDaAggiornare.posizione--;
						}
					}
				}
			}
		}
	}

	/**
	 * Compares, for each arc, the segment from this locality's attachment point to the neighbour's
	 * attachment point; if either neighbour has no coordinates, no crossing is reported.
	 */
	private boolean archiSiIntersecano(int idArco1, int idArco2) {
		LocalitaInfrastruttura altraLocalita1 = getLocalitaInfrastrutturaConnessa(idArco1);
		LocalitaInfrastruttura altraLocalita2 = getLocalitaInfrastrutturaConnessa(idArco2);
		if (altraLocalita1.en == null || altraLocalita2.en == null) {
			return false;
		}
		Point2D.Double p1 = getPuntoCollegamentoEsternoArco(idArco1);
		Point2D.Double p2 = getPuntoCollegamentoEsternoArco(idArco2);
		return GeometryUtils.segmentsIntersect(p1, altraLocalita1.getPuntoCollegamentoEsternoArco(idArco1), p2,
				altraLocalita2.getPuntoCollegamentoEsternoArco(idArco2));
	}

	protected Point2D.Double daInternoAEsterno(Point2D.Double pointInterno) {
		Point2D pointEsterno = getTransform().transform(pointInterno, null);
		return new Point2D.Double(pointEsterno.getX(), pointEsterno.getY());
	}

	/**
	 * Returns null when the transform cannot be inverted, which happens when the geographic scale
	 * is 0.
	 */
	protected Point2D.Double daEsternoAInterno(Point2D.Double pointEsterno) {
		try {
			Point2D pointInterno = getTransform().inverseTransform(pointEsterno, null);
			return new Point2D.Double(pointInterno.getX(), pointInterno.getY());
		} catch (NoninvertibleTransformException ex) {
			return null;
		}
	}

	protected DatiArcoLocalita getDatiArcoLocalita(ArcoInfrastruttura inizio) {
		if (inizio == null) {
			return null;
		} else {
			return this.mapArchiLocalita.get(inizio.da.idArco);
		}
	}

	/**
	 * Collects both endpoints of every arc and removes this locality, so repeated neighbours
	 * appear once and self-loops add nothing.
	 */
	Set<Integer> getIdLocalitaConnesse() {
		Set<Integer> idLocalitaConnesse = new HashSet<>();
		for (DatiArco da : mapArchi.values()) {
			idLocalitaConnesse.add(da.idLocalitaProvenienza);
			idLocalitaConnesse.add(da.idLocalitaDestinazione);
		}
		idLocalitaConnesse.remove(this.dl.idLocalita);
		return idLocalitaConnesse;
	}

	/**
	 * Hides the locality only when every arc belongs to a line outside the permitted set; an
	 * isolated locality or any arc without a line keeps it visible.
	 */
	boolean isCollegatoALineeVisibili() {
		if (this.mapArchi.isEmpty()) {
			// Localita' isolata, senza archi
			return true;
		}
		for (DatiArco da : this.mapArchi.values()) {
			if (da.idLinea != null) {
				if (this.layerInfrastruttura.getLineePermesse().contains(da.idLinea)) {
					return true;
				}
			} else {
				// Arco senza linea
				return true;
			}
		}
		return false;
	}

	/**
	 * Azzera l'angolo
	 */
	private void resetta() {
		setAngolo(0.0);
	}

	/**
	 * central is a point in the local frame: x < 0 selects side S, and y is where the moved arc
	 * should slot in among the others on that side, ordered by their current y. Example with max
	 * 2: side D arcs A (y -15) and B (y 15) plus arc X dropped at (10, 0) become A0, X1, B2. Both
	 * sides are renumbered from 0, which closes any gap X leaves on its old side. An FSB partner
	 * is removed from both orderings so it takes no slot of its own, then placed on the same side
	 * and slot as the moved arc. central.y may be nudged by 1e-3 and is modified for the caller.
	 */
	void posizionaArcoLocalita(Point2D.Double central, int idArco) {
		DatiArcoLocalita dal = this.mapArchiLocalita.get(idArco);
		LatoStazione latoA = (central.x < 0) ? LatoStazione.S : LatoStazione.D;
		Map<Double, DatiArcoLocalita> mapAngoli = new TreeMap<>();
		Map<Double, DatiArcoLocalita> mapPosizioni = new TreeMap<>();
		for (DatiArcoLocalita da : this.mapArchiLocalita.values()) {
			if (da.idArco == dal.idArco) {
				continue;
			}
			if (da.lato == latoA) {
				Point2D.Double p = getPuntoInternoCollegamentoArco(da.idArco);
				double chiave = p.y;
				while (mapAngoli.containsKey(chiave)) {
					chiave += 1e-3;
				}
				mapAngoli.put(chiave, da);
			} else {
				Point2D.Double p = getPuntoInternoCollegamentoArco(da.idArco);
				double chiave = p.y;
				while (mapPosizioni.containsKey(chiave)) {
					chiave += 1e-3;
				}
				mapPosizioni.put(chiave, da);
			}
		}
		while (mapAngoli.containsKey(central.y)) {
			central.y += 1e-3;
		}
		mapAngoli.put(central.y, dal);
		dal.lato = latoA;

		boolean arcoFSB = layerInfrastruttura.isArcoFSB(idArco);
		Integer idAltroArco = null;
		if (arcoFSB) {
			idAltroArco = this.layerInfrastruttura.getArcoAntiparallelo(idArco);
			if (idAltroArco != null) {
				// Rimuovilo in entrambe le mappe (se c'e')
				Iterator<Map.Entry<Double, DatiArcoLocalita>> it = mapAngoli.entrySet().iterator();
				while (it.hasNext()) {
					if (it.next().getValue().idArco == idAltroArco) {
						it.remove();
					}
				}
				Iterator<Map.Entry<Double, DatiArcoLocalita>> it2 = mapPosizioni.entrySet().iterator();
				while (it2.hasNext()) {
					if (it2.next().getValue().idArco == idAltroArco) {
						it2.remove();
					}
				}
			}
		}

		int index2 = 0;
		for (DatiArcoLocalita d : mapAngoli.values()) {
			d.posizione = index2++;
		}
		int index3 = 0;
		for (DatiArcoLocalita d : mapPosizioni.values()) {
			d.posizione = index3++;
		}
		// Riallinea l'arco antiparallelo sullo stesso lato e nella stessa posizione
		if (arcoFSB && idAltroArco != null) {
			DatiArcoLocalita dalAltroArco = this.mapArchiLocalita.get(idAltroArco);
			dalAltroArco.lato = latoA;
			dalAltroArco.posizione = dal.posizione;
		}

		// Slot counts and shape height may have changed, so the caches are dropped and the arc
		// ends are refreshed.
		numeroCollegamentiSx = null;
		numeroCollegamentiDx = null;
		this.shape = null;
		this.aggiornaVerticiArchiConnessi();
	}

	/**
	 * Re-places one arc, the first in mapArchi key order, at its own current point; this renumbers
	 * every slot contiguously and realigns FSB pairs. That arc must already be in the layout.
	 */
	void sistemaPosizioniVerticIArcoLocalita() {
		if (this.mapArchi.isEmpty()) {
			return;
		}
		int idArco = this.mapArchi.keySet().iterator().next();
		posizionaArcoLocalita(this.getPuntoInternoCollegamentoArco(idArco), idArco);
	}

	/**
	 * A null colour restores the defaults; otherwise the border is a darker copy of the fill. The
	 * calculated-coordinates colours are left unchanged.
	 */
	void setColore(Color c) {
		if (c == null) {
			this.coloreBordo = COLORE_BORDO_PREDEFINITO;
			this.coloreRiempimento = COLORE_RIEMPIMENTO_PREDEFINITO;
		} else {
			this.coloreRiempimento = new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
			this.coloreBordo = new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha()).darker();
		}
	}

	/**
	 * Reloads the arcs from the layer. When the network stores no links for this locality, the
	 * layout is flagged as automatic and emptied; otherwise the stored links become the layout.
	 */
	protected void ricalcolaLayout() {
		mapArchi = layerInfrastruttura.getArchiSuLocalita(this.dl.idLocalita);
		if (layerInfrastruttura.interfacciaOrario.getRete().getArchiDiLocalita(this.dl.idLocalita).isEmpty()) {
			// Nessun collegamento memorizzato: il layout va generato
			this.layoutGeneratoAutomaticamente = true;
			mapArchiLocalita.clear();
		} else {
			// Collegamenti memorizzati disponibili
			this.layoutGeneratoAutomaticamente = false;
			mapArchiLocalita = layerInfrastruttura.interfacciaOrario.getRete()
					.getArchiDiLocalita(this.dl.idLocalita);
		}
	}

	/**
	 * Dropping the shape makes the next disegna rebuild it as a circle or rectangle.
	 */
	void setMarcato(boolean isMarked) {
		this.isMarked = isMarked;
		this.shape = null;
	}
}
