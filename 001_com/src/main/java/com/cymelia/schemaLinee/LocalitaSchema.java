/*
 * Models one locality on the line-schema panel as a rectangle that can be rotated, with arc
 * attachment slots down its S side and its opposite side, a name label and an optional extra
 * label. Setup runs in a fixed order: position numbers are compacted, then the rectangle height is
 * sized from them, then each slot's y is computed, then the label is created. Drawing, hit tests
 * and moves all use the same transform: translate to `coordinate`, then rotate by `angolo` about
 * the rectangle centre. The class shares the panel's maps (`mapLocalitaArchiLocalita`,
 * `mapArchiMesoInseriti`) and moves the end vertices of any connected arc whenever the locality
 * moves or turns.
 */
package com.cymelia.schemaLinee;

import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiArcoLocalita.LatoStazione;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiArco.UsoArco;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class LocalitaSchema implements
		com.cymelia.schemaLinee.ElementoMesoRotabile, Comparable {

	public DatiLocalita dl;
	public static Font FONT_PREDEFINITO = new Font("Arial", Font.PLAIN, 18);

	private Stroke STROKE_BORDO = new BasicStroke(2, BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_ROUND);

	private Stroke STROKE_ARCO_APERTO = new BasicStroke(8,
			BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);

	protected PanelSchemaLinee prm;

	/**
	 * Null until inizializzaRettangoloContenitore runs, so before that both hit tests return
	 * false.
	 */
	private Rectangle2D rettangoloContenitore = null; // rettangolo relativo al
														// punto zero del
														// rettangolo, sempre
														// con punto in alto a
														// sinistra in 0,0
	private EtichettaSchema etichetta = null;

	/**
	 * Panel position of the rectangle's top-left corner before rotation; a reference passed to
	 * setCoordinate is stored as is, not copied.
	 */
	private Point2D.Double coordinate;

	private Double altezzaLocalita = null;

	private static double larghezzaLocalita = 40.0;

	/**
	 * Maps position number to side to the local y of that attachment slot;
	 * inizializzaCollegamentiArchi fills it only for JUN and STA.
	 */
	private TreeMap<Integer, Map<LatoStazione, Double>> mapPosizioneCollegamento = new TreeMap();

	/**
	 * Vertical spacing of slots: each compacted position takes one 40-unit row.
	 */
	private static double METRI_INTERDISTANZA_ARCHI = 40.0;

	private static double DISTANZA_NOME_LOCALITA_DA_LOCALITA = 20.0;

	private static double LUNGHEZZA_ARCO_APERTO = 20;

	private static Color COLORE_SFONDO_RETTANGOLO = new Color(250, 250, 250);

	private static Color COLORE_BORDO_RETTANGOLO = new Color(40, 40, 40);

	private Color coloreLocalita = null;

	private static Color COLORE_SFONDO_RETTANGOLO_LOCALITA_SHIFT = new Color(
			220, 220, 220, 180);

	private static Color COLORE_BORDO_RETTANGOLO_LOCALITA_SHIFT = new Color(80,
			80, 80);

	private static Color COLORE_SFONDO_RETTANGOLO_LOCALITA_SHIFT_SELEZIONATA = new Color(
			150, 150, 255, 100);

	private static Color COLORE_BORDO_RETTANGOLO_LOCALITA_SHIFT_SELEZIONATA = new Color(
			150, 150, 255);

	private static Color COLORE_SFONDO_RETTANGOLO_LOCALITA_SHIFT_ETICHETTA_SELEZIONATA = new Color(
			150, 150, 180, 50);

	private static Color COLORE_BORDO_RETTANGOLO_LOCALITA_SHIFT_ETICHETTA_SELEZIONATA = new Color(
			150, 150, 180);

	private static Color COLORE_BORDO_RETTANGOLO_DESCRIZIONE_KM_POINT = new Color(
			240, 240, 240, 200);

	/**
	 * Border ring plus stubs for unused slots; null makes disegna1 rebuild it.
	 */
	private Shape shape = null;

	private Set<Integer> setTreni = new HashSet();

	/** True se la localita va evidenziata come attraversata da un treno */
	protected boolean disegnaLocalitaAttraversataDaTreno = false;

	private int posizioneMin;

	private int posizioneMax;

	/**
	 * Expects g already moved into local, rotated coordinates; fills the background, then the
	 * outline in the locality colour (default border colour if none is set), and restores the
	 * caller's colour.
	 */
	private void disegnaRettangolo(Graphics2D g) {
		Color cp = g.getColor();

		g.setColor(COLORE_SFONDO_RETTANGOLO);
		g.fill(rettangoloContenitore);

		g.setColor(coloreLocalita == null ? COLORE_BORDO_RETTANGOLO
				: coloreLocalita);
		g.fill(shape);

		g.setColor(cp);
	}

	protected void setColore(Color c) {
		this.coloreLocalita = c;
	}

	/**
	 * Highlight overlay; a selected locality takes priority over a selected label, and the plain
	 * shift colours are the fallback.
	 */
	private void disegnaRettangoloLocalita(Graphics2D g) {
		Color cp = g.getColor();
		boolean sr = prm.isSelezionato(this);
		boolean sre = prm.isSelezionato(etichetta);
		if (sr) {
			g.setColor(COLORE_SFONDO_RETTANGOLO_LOCALITA_SHIFT_SELEZIONATA);
		} else
			g.setColor(sre ? COLORE_SFONDO_RETTANGOLO_LOCALITA_SHIFT_ETICHETTA_SELEZIONATA
					: COLORE_SFONDO_RETTANGOLO_LOCALITA_SHIFT);
		g.fill(rettangoloContenitore);

		if (sr) {
			g.setColor(COLORE_BORDO_RETTANGOLO_LOCALITA_SHIFT_SELEZIONATA);
		} else
			g.setColor(sre ? COLORE_BORDO_RETTANGOLO_LOCALITA_SHIFT_ETICHETTA_SELEZIONATA
					: COLORE_BORDO_RETTANGOLO_LOCALITA_SHIFT);

		g.fill(shape);

		g.setColor(cp);
	}

	/**
	 * Translucent red fill and outline, used when disegnaLocalitaAttraversataDaTreno is set.
	 */
	private void disegnaRettangoloLocalitaAttraversataDaTreno(Graphics2D g) {
		Color cp = g.getColor();
		Color q = new Color(255, 0, 0, 100);

		g.setColor(q.brighter().brighter().brighter());
		g.fill(rettangoloContenitore);

		g.setColor(new Color(255, 0, 0, 100));
		g.draw(rettangoloContenitore);

		g.setColor(cp);
	}

	void rimuoviTreno(int idTreno) {
		setTreni.remove(idTreno);
	}

	/**
	 * Rotation pivots on the rectangle centre, so the centre in panel coordinates is just
	 * coordinate plus the local centre, whatever the angle.
	 */
	@Override
	public Point2D.Double getCentro() {
		return new Point2D.Double(coordinate.x
				+ rettangoloContenitore.getCenterX(), coordinate.y
				+ rettangoloContenitore.getCenterY());
	}

	@Override
	public double getAngolo() {
		return angolo;
	}

	/**
	 * Attachment points turn with the rectangle, so connected arc ends are recomputed after every
	 * angle change.
	 */
	@Override
	public void setAngolo(double angolo) {
		this.angolo = angolo;
		aggiornaArchiCollegati();
	}

	/**
	 * For each inserted arc, the first vertex is moved if the arc leaves here and the last vertex
	 * if it arrives here; an arc that both leaves and arrives here gets both ends moved.
	 */
	protected void aggiornaArchiCollegati() {

		for (ArcoSchema a : prm.mapArchiMesoInseriti.values()) {
			if (a.arcoPartenza.idLocalitaProvenienza == dl.idLocalita) {
				a.vertici.getFirst().coordinate = getCoordinateCollegamento(a.arcoPartenza.idArco);
				a.aggiorna();
			}
			if (a.arcoArrivo.idLocalitaDestinazione == dl.idLocalita) {
				a.vertici.getLast().coordinate = getCoordinateCollegamento(a.arcoArrivo.idArco);
				a.aggiorna();
			}
		}
	}

	public EtichettaSchema getEtichetta() {
		return etichetta;
	}

	/**
	 * Turns the construction point from a top-left corner into the rectangle centre, shifts the
	 * label by the same amount, then snaps both; needs inizializza to have run.
	 */
	void traslaIniziale() {
		coordinate.x -= rettangoloContenitore.getWidth() / 2;
		coordinate.y -= rettangoloContenitore.getHeight() / 2;

		etichetta.coordinate.x -= rettangoloContenitore.getWidth() / 2;
		etichetta.coordinate.y -= rettangoloContenitore.getHeight() / 2;
		coordinate = prm.snap(coordinate);
		etichetta.coordinate = prm.snap(etichetta.coordinate);

	}

	boolean etichettaContienePunto(Point2D.Double p) {
		return etichetta.contienePunto(p);
	}

	/**
	 * Only STA localities return a distance: distanzaPSSx for arcs on the S side, distanzaPSDx
	 * otherwise; all other types give 0.
	 */
	int getDistanzaDaAsseStazione(int idArco) {
		LatoStazione ls = prm.mapLocalitaArchiLocalita.get(dl.idLocalita).get(
				idArco).lato;
		if (tipo == Tipo.STA) {
			if (ls == LatoStazione.S)
				return dl.distanzaPSSx;
			else
				return dl.distanzaPSDx;
		}
		return 0;
	}

	/**
	 * AffineTransform applies the last call first, so p is translated by coordinate and then
	 * rotated about the absolute centre; with angolo 0 and coordinate (100,50), local (40,20)
	 * becomes (140,70).
	 */
	private Point2D.Double trasformaInPuntoAssoluto(Point2D.Double p) {
		AffineTransform at = new AffineTransform();
		at.rotate(angolo, coordinate.x + rettangoloContenitore.getCenterX(),
				coordinate.y + rettangoloContenitore.getCenterY()); // gira
																	// attorno al
																	// centro
																	// del
																	// rettangolo
		at.translate(coordinate.x, coordinate.y); // punto in alto a sinistra di
													// posizionamento reale
		Point2D p2 = at.transform(p, null);
		return new Point2D.Double(p2.getX(), p2.getY());
	}

	/**
	 * Builds the outline from a 2-unit stroke around the rectangle, adds an 8-unit bar 20 units
	 * long outside each slot not used by an inserted arc, then removes the rectangle interior so
	 * only the outer half of the border remains.
	 */
	protected void aggiornaShape() {
		Area a = new Area(
				STROKE_BORDO.createStrokedShape(rettangoloContenitore));
		Set<Integer> set = new HashSet();
		for (Integer idx : prm.mapArchiMesoInseriti.keySet())
			set.add(idx);

		HashMap<Integer, DatiArcoLocalita> map = new HashMap(
				prm.mapLocalitaArchiLocalita.get(dl.idLocalita));

		Set<String> combinazioni = new HashSet();

		// Collects the slots taken by inserted arcs as side plus position strings, for example
		// "S2".
		for (int idx : prm.mapArchiMesoInseriti.keySet()) {
			if (map.containsKey(idx)) {
				DatiArcoLocalita dal = map.get(idx);
				combinazioni.add("" + dal.lato + dal.posizione);
			}
		}

		String s;

		// Every slot of this locality without an inserted arc gets a stub, on the left of x 0 for
		// side S and right of the width otherwise.
		for (DatiArcoLocalita dl : prm.mapLocalitaArchiLocalita
				.get(this.dl.idLocalita).values()) {
			s = "" + dl.lato + dl.posizione;
			if (!combinazioni.contains(s)) {
				double minx = dl.lato == LatoStazione.S ? -LUNGHEZZA_ARCO_APERTO
						: this.getLarghezza();
				double maxx = dl.lato == LatoStazione.S ? 0
						: this.getLarghezza() + LUNGHEZZA_ARCO_APERTO;
				double miny = mapPosizioneCollegamento.get(dl.posizione).get(
						dl.lato);
				double maxy = miny;

				// Pads the zero-height line by epsilon on each side before it is stroked into the
				// stub.
				double epsilon = 0.0000001;

				Rectangle2D.Double r = new Rectangle2D.Double(minx - epsilon,
						miny - epsilon, maxx - minx + 2 * epsilon, maxy - miny
								+ 2 * epsilon);
				Area a2 = new Area(STROKE_ARCO_APERTO.createStrokedShape(r));
				a.add(a2);
			}
		}

		// bordo
		// interno

		a.subtract(new Area(rettangoloContenitore));

		shape = a;
	}

	/**
	 * Clears the cached glyph outline so the next draw rebuilds it with the new text.
	 */
	void setEtichettaAggiuntiva(String e) {
		this.etichettaAggiuntiva = e;
		shapeEtichettaAggiuntiva = null;
	}

	/**
	 * Builds the glyph outline under an identity transform so it stays in unscaled font units,
	 * then restores the caller's transform.
	 */
	private void aggiornaShapeEtichettaAggiuntiva(Graphics2D g) {
		AffineTransform at = g.getTransform();
		g.setTransform(new AffineTransform());
		shapeEtichettaAggiuntiva = fontEtichettaAggiuntiva.createGlyphVector(
				g.getFontRenderContext(), etichettaAggiuntiva).getOutline();
		Rectangle2D r = shapeEtichettaAggiuntiva.getBounds2D();
		g.setTransform(at);
	}

	private Font fontEtichettaAggiuntiva = new Font("Arial", Font.PLAIN, 12);

	private Shape shapeEtichettaAggiuntiva = null;

	private String etichettaAggiuntiva = null;

	private static double GAP_RETTANGOLO_ETICHETTA_AGGIUNTIVA = 5;

	private double angolo = 0.0;

	static public enum Tipo {
		STA, JUN, HAL;
	};

	/**
	 * Stays null unless the constructor finds STA or JUN; when both tests pass, JUN wins because
	 * it is set second.
	 */
	Tipo tipo = null;

	/**
	 * Slot point in local unrotated coordinates: x is 0 on side S, the width otherwise; for
	 * example a non-S arc at position 1 gives (40, 60).
	 */
	Point2D.Double getCoordinateCollegamentoInLocalitaMeso(int idArco) {
		DatiArcoLocalita dal = prm.mapLocalitaArchiLocalita
				.get(this.dl.idLocalita).get(idArco);
		double x = dal.lato == LatoStazione.S ? 0 : getLarghezza();
		double y = mapPosizioneCollegamento.get(dal.posizione).get(dal.lato);
		return new Point2D.Double(x, y);
	}

	/**
	 * Restituisce le coordinate del punto collegamento del arco alla localita
	 */
	public Point2D.Double getCoordinateCollegamento(int idArco) {
		// Same transform as trasformaInPuntoAssoluto, applied to the arc's local slot point.
		AffineTransform at = new AffineTransform();
		at.rotate(angolo, coordinate.x + rettangoloContenitore.getCenterX(),
				coordinate.y + rettangoloContenitore.getCenterY()); // gira
																	// attorno al
																	// centro
																	// del
																	// rettangolo
		at.translate(coordinate.x, coordinate.y); // punto in alto a sinistra di
													// posizionamento reale
		Point2D p = at.transform(
				getCoordinateCollegamentoInLocalitaMeso(idArco), null);
		return new Point2D.Double(p.getX(), p.getY());
	}

	/**
	 * Moves the locality with snapping on.
	 */
	public void trasla(Point2D.Double p) {
		trasla(p, true);
	}

	/**
	 * Arc endpoints and the label get the delta actually applied to the locality, snap included,
	 * so they stay attached to it.
	 */
	public void trasla(Point2D.Double p, boolean corretto) {
		double x0 = coordinate.x;
		double y0 = coordinate.y;
		coordinate.x += p.x;
		coordinate.y += p.y;
		if (corretto)
			coordinate = prm.snap(coordinate);
		p = new Point2D.Double(coordinate.x - x0, coordinate.y - y0);
		etichetta.trasla(p);
		// Connected arc ends get the same actual delta; an arc with both ends here moves at both
		// ends.
		for (ArcoSchema a : prm.mapArchiMesoInseriti.values()) {
			if (a.arcoPartenza.idLocalitaProvenienza == dl.idLocalita) {
				a.vertici.getFirst().coordinate.x += p.x;
				a.vertici.getFirst().coordinate.y += p.y;
				a.aggiorna();
			}
			if (a.arcoArrivo.idLocalitaDestinazione == dl.idLocalita) {
				a.vertici.getLast().coordinate.x += p.x;
				a.vertici.getLast().coordinate.y += p.y;
				a.aggiorna();
			}
		}
	}

	/**
	 * Each slot's y is the middle of its row: position 0 gives 20 and position 1 gives 60, and
	 * both sides of one position share that y.
	 */
	private void inizializzaCollegamentiArchi() {

		switch (tipo) {
		case JUN:
		case STA:
			for (DatiArcoLocalita dal : prm.mapLocalitaArchiLocalita
					.get(dl.idLocalita).values()) {

				if (!mapPosizioneCollegamento.containsKey(dal.posizione)) {
					mapPosizioneCollegamento.put(dal.posizione, new HashMap());
				}
				mapPosizioneCollegamento.get(dal.posizione).put(
						dal.lato,
						dal.posizione * METRI_INTERDISTANZA_ARCHI
								+ METRI_INTERDISTANZA_ARCHI * 0.5);
			}
		default:
			break;
		}
	}

	/** Inizializzazione. Settaggio dei tipi stazione e non, ecc ... */
	public LocalitaSchema(PanelSchemaLinee prm, Point2D.Double punto,
			DatiLocalita dl, boolean esegui_inizializza) {
		this.prm = prm;

		this.dl = dl;

		this.coordinate = new Point2D.Double(punto.x, punto.y);

		if (isSTA())
			tipo = Tipo.STA;

		if (isJUN())
			tipo = Tipo.JUN;

		if (esegui_inizializza)
			inizializza();
	}

	/**
	 * Order matters: positions are compacted and min/max found first, the rectangle height uses
	 * them, slot y values use the compacted positions, and the label uses the final width; an
	 * empty arc map is created for a locality with no entry yet.
	 */
	protected boolean inizializza() {
		boolean ok = true;

		if (!prm.mapLocalitaArchiLocalita.containsKey(dl.idLocalita)) {
			prm.mapLocalitaArchiLocalita
					.put(dl.idLocalita, new HashMap<Integer, DatiArcoLocalita>());
		}

		aggiustaDatiArcoLocalita();

		inizializzaRettangoloContenitore();

		inizializzaCollegamentiArchi();

		inizializzaEtichetta();

		return ok;
	}

	public boolean isSTA() {
		return (dl.getTipo().isStazione());
	}

	public boolean isJUN() {
		return (dl.getTipo().isBivio());
	}

	public boolean isHAL() {
		return (dl.getTipo().isFermata());
	}

	public boolean isMesoscopico() {
		return false;
	}

	/**
	 * One static width of 40 is shared by every locality.
	 */
	public Double getLarghezza() {
		return larghezzaLocalita;
	}

	public Point2D.Double getCoordinate() {
		return coordinate;
	}

	/**
	 * Moves the label by the same delta only when asked; unlike trasla, arc ends are not moved and
	 * no snap is done.
	 */
	public void setCoordinate(Point2D.Double coordinate, boolean spostaEtichetta) {
		if (spostaEtichetta) {
			double deltax = coordinate.x - this.coordinate.x;
			double deltay = coordinate.y - this.coordinate.y;
			etichetta.setCoordinate(new Point2D.Double(getEtichetta().getCoordinate().x
					+ deltax, getEtichetta().getCoordinate().y + deltay));
		}
		this.coordinate = coordinate;
	}

	public void disegna(Graphics2D g) {
		disegna1(g);
		disegna2(g);
	}

	/**
	 * Draws the rectangle layer inside an SVG group; the highlight overlay is skipped while
	 * exporting and otherwise shows with shift held, when the locality or its label is selected,
	 * or on hover.
	 */
	public void disegna1(Graphics2D g) {
		prm.initSVGGroup(g, "localita");
		AffineTransform a = g.getTransform();

		g.translate(coordinate.x, coordinate.y);

		g.rotate(angolo, rettangoloContenitore.getCenterX(),
				rettangoloContenitore.getCenterY());

		if (shape == null)
			aggiornaShape();

		disegnaRettangolo(g);

		if (!prm.exporting
				&& (prm.isShiftDown || prm.isSelezionato(this)
						|| prm.isSelezionato(etichetta) || prm.isHover(this)))
			disegnaRettangoloLocalita(g);

		g.setTransform(a);

		prm.endSVGGroup(g);
	}

	/**
	 * The label and extra label are drawn in panel coordinates, so the transform is reset before
	 * them and the locality transform is applied again for the train overlay.
	 */
	public void disegna2(Graphics2D g) {
		prm.initSVGGroup(g, "localita");
		AffineTransform a = g.getTransform();

		g.translate(coordinate.x, coordinate.y);

		g.rotate(angolo, rettangoloContenitore.getCenterX(),
				rettangoloContenitore.getCenterY());

		g.setStroke(g.getStroke());

		g.setTransform(a);

		disegnaEtichetta(g);

		disegnaEtichettaAggiuntiva(g);

		g.translate(coordinate.x, coordinate.y);

		g.rotate(angolo, rettangoloContenitore.getCenterX(),
				rettangoloContenitore.getCenterY());
		if (disegnaLocalitaAttraversataDaTreno && !prm.exporting) {
			disegnaRettangoloLocalitaAttraversataDaTreno(g);
		}

		g.setTransform(a);

		prm.endSVGGroup(g);
	}

	/**
	 * Restituisce true se il rettangolo contiene tutta o solo l'intersezione
	 * della localita, in base al flag passato.
	 */
	public boolean intersecaRettangolo(Rectangle2D.Double r, boolean tuttaContenuta) {
		Rectangle2D.Double rect = new Rectangle2D.Double(-coordinate.x + r.getX(), -coordinate.y + r.getY(), r.getWidth(), r.getHeight());
		if (rettangoloContenitore == null)
			return false;
		if (tuttaContenuta)
			return rect.contains(rettangoloContenitore);
		else
			return rect.intersects(rettangoloContenitore) || rettangoloContenitore.contains(rect) || rect.contains(rettangoloContenitore);
	}

	/**
	 * Unlike intersecaRettangolo, also undoes the rotation, so hits are exact for a turned
	 * locality.
	 */
	public boolean contienePunto(Point2D.Double p) {
		if (rettangoloContenitore == null)
			return false;
		// sposta indietro
		Point2D.Double p2 = new Point2D.Double(p.x - coordinate.x, p.y - coordinate.y);
		// ruota indietro
		AffineTransform t = new AffineTransform();
		t.rotate(-angolo, rettangoloContenitore.getCenterX(),
				rettangoloContenitore.getCenterY());
		Point2D p3 = t.transform(p2, null);
		return rettangoloContenitore.contains(p3);
	}

	/**
	 * Each side is normalised on its own, so both start at position 0; the bounds are then taken
	 * over both sides, for example S positions {0,1,2} and the other side {0} give min 0 and max
	 * 2.
	 */
	private void aggiustaDatiArcoLocalita() {
		Map<Integer, DatiArcoLocalita> map = prm.mapLocalitaArchiLocalita
				.get(dl.idLocalita);
		Set<DatiArcoLocalita> sets = new HashSet();
		Set<DatiArcoLocalita> setd = new HashSet();

		for (DatiArcoLocalita dal : map.values()) {
			if (dal.lato == LatoStazione.S)
				sets.add(dal);
			else
				setd.add(dal);
		}

		aggiustaDatiArcoLocalita(sets);
		aggiustaDatiArcoLocalita(setd);

		posizioneMin = Integer.MAX_VALUE;
		posizioneMax = Integer.MIN_VALUE;

		for (DatiArcoLocalita dal : sets) {
			posizioneMin = Math.min(posizioneMin, dal.posizione);
			posizioneMax = Math.max(posizioneMax, dal.posizione);
		}

		for (DatiArcoLocalita dal : setd) {
			posizioneMin = Math.min(posizioneMin, dal.posizione);
			posizioneMax = Math.max(posizioneMax, dal.posizione);
		}
	}

	/**
	 * Changes the shared DatiArcoLocalita objects in the panel map in place; if several DN/DC arcs
	 * share a line, the one seen last in HashSet order sets that line's position.
	 */
	private void aggiustaDatiArcoLocalita(Set<DatiArcoLocalita> set) {

		// collego gli archi entrati alla lunghezza lineare della linea su cui
		// sono
		Map<Integer, Integer> ml = new HashMap(); // entrate

		for (DatiArcoLocalita dal : set) {
			DatiArco da = prm.interfacciaOrario.getRete().getArchi()
					.get(dal.idArco);
			if (da.idLinea != null
					&& (da.usoArco.equals(UsoArco.DN) || da.usoArco
							.equals(UsoArco.DC)))
				ml.put(da.idLinea, dal.posizione);
		}

		// Incoming arcs (IN/IC) take the position of the outgoing arc (DN/DC) on the same line and
		// the same side, so both share one attachment point. If the line has no outgoing arc on
		// this side, the incoming arc keeps its own position.
		for (DatiArcoLocalita dal : set) {
			DatiArco da = prm.interfacciaOrario.getRete().getArchi()
					.get(dal.idArco);
			if (da.idLinea != null && ml.containsKey(da.idLinea)
					&& (da.usoArco.equals(UsoArco.IN) || da.usoArco
							.equals(UsoArco.IC))) {
				dal.posizione = ml.get(da.idLinea);
			}
		}

		// compatto le posizioni

		TreeMap<Integer, Set<DatiArcoLocalita>> m = new TreeMap();
		for (DatiArcoLocalita dal : set) {
			if (!m.containsKey(dal.posizione))
				m.put(dal.posizione, new HashSet());
			m.get(dal.posizione).add(dal);
		}

		int i = 0;
		for (Set<DatiArcoLocalita> s : m.values()) {
			for (DatiArcoLocalita dal : s)
				dal.posizione = i;
			i++;
		}
	}

	/**
	 * Height is one 40-unit row per position in the span, so a span of 0 to 2 gives 120; with no
	 * arcs the bounds stay at their int extremes and the int subtraction wraps to 1, giving 2 rows
	 * and 80.
	 */
	private double getAltezzaInMetri() {
		return (posizioneMax - posizioneMin + 1) * METRI_INTERDISTANZA_ARCHI;
	}

	private boolean arcoEntrante(int idArco) {
		return prm.interfacciaOrario.getRete().getArchi().get(idArco).idLocalitaDestinazione == dl.idLocalita;
	}

	private void inizializzaRettangoloContenitore() {
		altezzaLocalita = getAltezzaInMetri();

		rettangoloContenitore = new Rectangle2D.Double(0, 0,
				larghezzaLocalita, altezzaLocalita);
	}

	/**
	 * Puts the label horizontally centred on the rectangle and 20 units above its top edge; when
	 * there is no description for the panel's code type, the text falls back to "#" plus the
	 * locality id.
	 */
	private void inizializzaEtichetta() {
		Point2D.Double coordinate = new Point2D.Double();
		double larghezza = larghezzaLocalita;
		coordinate.x = this.coordinate.x + larghezza / 2;
		coordinate.y = this.coordinate.y - DISTANZA_NOME_LOCALITA_DA_LOCALITA;
		if (dl.getDescrizione(prm.tipoCodice) != null) {
			etichetta = new EtichettaSchema(prm, coordinate, dl
					.getDescrizione(prm.tipoCodice));
		} else {
			etichetta = new EtichettaSchema(prm, coordinate, "#"
					+ dl.idLocalita);
		}
		etichetta.idLocalita = dl.idLocalita;
	}

	private void disegnaEtichetta(Graphics2D g) {
		if (etichetta == null)
			return;
		AffineTransform a = g.getTransform();
		etichetta.disegna(g);
		g.setTransform(a);
	}

	/**
	 * Shown only when the panel flag is on and the text is not blank; it sits above the main label
	 * by the label height plus a 5-unit gap, turns with the label's angle and has a backing box
	 * padded 3 units on each side.
	 */
	private void disegnaEtichettaAggiuntiva(Graphics2D g) {
		if (!prm.mostraEtichetteAggiuntiveArchiELocalita)
			return;
		if (etichettaAggiuntiva == null || etichettaAggiuntiva == null
				|| etichettaAggiuntiva.trim().isEmpty())
			return;

		if (shapeEtichettaAggiuntiva == null)
			aggiornaShapeEtichettaAggiuntiva(g);

		AffineTransform a = g.getTransform();
		Color c = g.getColor();

		double dh = etichetta.rettangoloSfondo.getHeight()
				+ GAP_RETTANGOLO_ETICHETTA_AGGIUNTIVA;

		g.translate(etichetta.coordinate.x, etichetta.coordinate.y - dh);

		// The pivot is moved down by dh to make up for the upward shift, so the rotation is about
		// the main label's centre.
		g.rotate(etichetta.angolo,
				etichetta.rettangoloSfondo.getCenterX(),
				etichetta.rettangoloSfondo.getCenterY() + dh);

		g.translate(-GAP_RETTANGOLO_ETICHETTA_AGGIUNTIVA,
				-GAP_RETTANGOLO_ETICHETTA_AGGIUNTIVA);

		Rectangle2D r = shapeEtichettaAggiuntiva.getBounds2D();
		r.setRect(r.getX() - 3, r.getY() - 3, r.getWidth() + 6,
				r.getHeight() + 6);

		g.setColor(COLORE_BORDO_RETTANGOLO_DESCRIZIONE_KM_POINT);
		g.fill(r);

		g.setColor(coloreLocalita == null ? COLORE_BORDO_RETTANGOLO
				: coloreLocalita);
		g.draw(r);
		g.fill(shapeEtichettaAggiuntiva);

		g.setTransform(a);
		g.setColor(c);
	}

	/**
	 * Creates the label if it is missing; otherwise only its text changes, with the same "#"
	 * fallback.
	 */
	void aggiornaEtichetta() {
		if (etichetta == null) {
			inizializzaEtichetta();
		} else {
			if (dl.getDescrizione(prm.tipoCodice) != null) {
				etichetta.setTesto(dl.getDescrizione(prm.tipoCodice));
			} else {
				etichetta.setTesto("#" + dl.idLocalita);
			}
		}
	}

	/**
	 * A locality cannot be deleted while it lies between inserted STA/JUN localities on any
	 * inserted line.
	 */
	boolean isCancellabile() {
		for (Integer idLinea : prm.setLineeMesoInserite)
			if (isIntermedio(idLinea))
				return false;
		return true;
	}

	/**
	 * Rebuilds the line's ordered locality list from its outbound arcs; for a line A-B-C where A
	 * and C are inserted STA/JUN localities, B counts as intermediate, while either end of the
	 * line never does.
	 */
	private boolean isIntermedio(int idLinea) { // serve per calcolare la
												// possibilita' di cancellare
												// localita
		// controlli velocizzati
		LinkedList<DatiArco> la = prm.mapLineaListaArchiAndata.get(idLinea);
		if (la.getFirst().idLocalitaProvenienza == dl.idLocalita)
			return false;
		if (la.getLast().idLocalitaDestinazione == dl.idLocalita)
			return false;
		// ricostruisco la linea
		LinkedList<Integer> lt = new LinkedList();
		if (!la.isEmpty())
			lt.add(la.getFirst().idLocalitaProvenienza);
		for (int i = 0; i < la.size(); i++)
			lt.add(la.get(i).idLocalitaDestinazione);
		// la linea deve contenere questa locaita
		if (!lt.contains(dl.idLocalita))
			return false;
		// primo controllo: prima di questa localita deve esserci una stazione
		// inserita
		Integer precedente = null;
		for (int i : lt) {
			if (i == dl.idLocalita)
				break;
			if (prm.isSTAJUN(i))
				if (prm.mapLocalitaSchemaInserite.containsKey(i))
					precedente = i;
		}
		if (precedente == null)
			return false;
		// secondo controllo: dopo questa localita deve esserci una stazione
		// inserita
		Integer successivo = null;
		// Walks from the line's end back to this locality to find an inserted STA/JUN locality
		// after it.
		for (Iterator<Integer> it = lt.descendingIterator(); it.hasNext();) {
			int i = it.next();
			if (i == dl.idLocalita)
				break;
			if (prm.isSTAJUN(i))
				if (prm.mapLocalitaSchemaInserite.containsKey(i))
					successivo = i;
		}
		if (successivo == null)
			return false;
		return true;
	}

	/**
	 * Orders localities by label text; any exception, such as an argument of another type or a
	 * missing label, yields 1.
	 */
	@Override
	public int compareTo(Object l) {
		try {
			LocalitaSchema ls = (LocalitaSchema) l;
			return getEtichetta().getTesto().compareTo(
					ls.getEtichetta().getTesto());
		} catch (Throwable t) {
			return 1;
		}
	}
}
