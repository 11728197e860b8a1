package com.cymelia.graforete.layers.confrontoScenariLayer;

import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.projection.Coordinate;
import com.cymelia.fondamentali.projection.MercatorEllipsoidalProjection;
import com.cymelia.fondamentali.projection.Projection;
import com.cymelia.graforete.EastNorthing;
import com.cymelia.graforete.layers.BoundingBox;
import com.cymelia.graforete.layers.Layer;
import com.cymelia.scenari.ConfrontoReti;
import com.cymelia.scenari.ConfrontoRetiGrafico;
import com.cymelia.scenari.GruppoArchi;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoCodice;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

public class ConfrontoScenariLayer implements Layer {

	MainWindowController trenoBase;

	// punto centrale
	EastNorthing puntoCentrale;
	EastNorthing puntoCentraleShapeArchi;

	// tipo codice visualizzato
	public int tipoCodice;

	// scala
	double scala;

	// mappa che associa con ogni id di arco il gruppo di archi di cui fa parte
	// (un gruppo di archi è un insieme di archi con gli stessi estremi
	// geografici)
	Map<Integer, GruppoArchi> mapIdArcoGruppoArchi = new HashMap<>();

	// mappa che associa con ogni gruppo di archi la sua shape con le dimensioni
	// dello schermo
	Map<GruppoArchi, Shape> mapGruppoArchiShape = new HashMap<>();

	// mappa che associa con ogni id di località i dati della località
	Map<Integer, DatiLocalita> mapDatiLocalita;

	// mappa che associa con ogni coppia id di località/tipo di codice la sua
	// shape
	Map<String, Shape> mapIdLocalitaTipoCodiceEtichette = new HashMap<>();

	// mappa che associa con ogni coppia id di località/tipo di codice la sua
	// etichetta (immagine)
	Map<String, BufferedImage> mapIdLocalitaTipoCodiceBIEtichette = new HashMap<>();

	// flag che indicano cosa bisogna visualizzare
	boolean mostraElementiUguali;
	boolean mostraElementiDiversi;
	boolean mostraElementiScenarioCorrente;
	boolean mostraElementiScenarioConfrontato;

	// dimensioni shape negli ultimi update
	private int width = 0;
	private int height = 0;

	// mappa che associa con ogni id arco i dati dell'arco
	Map<Integer, DatiArco> mapDatiArco;

	// mappa che associa con ogni id località le coordinate E/N
	Map<Integer, EastNorthing> mapIdLocalitaCoordinate;

	// mappa che associa con ogni id località un colore (della shape!)
	Map<Integer, Color> mapIdLocalitaColori;

	// mappa che associa con ogni id arco un colore (della shape!) di un arco
	Map<Integer, Color> mapIdArcoColori;

	// trasformazione coordinate geografiche -> E/N
	Projection coordTransform;

	// id scenario corrente
	int idScenario1;

	// id scenario confrontato
	int idScenario2;

	// dimensioni shape località
	static double DIMENSIONI_SHAPE_LOCALITA = 10;
	// spessore linea arco
	static float SPESSORE_ARCHI = 5;
	// spessore sfondo etichetta
	static float SPESSORE_SFONDO_ETICHETTE = 4;
	// shape località (cerchio)
	static Shape shapeLocalita = new Ellipse2D.Double(
			-DIMENSIONI_SHAPE_LOCALITA / 2, -DIMENSIONI_SHAPE_LOCALITA / 2,
			DIMENSIONI_SHAPE_LOCALITA, DIMENSIONI_SHAPE_LOCALITA);

	// stroke per gli archi
	static Stroke STROKE_ARCO = new BasicStroke(SPESSORE_ARCHI,
			BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	// stroke per lo sfondo delle etichette
	static Stroke STROKE_CONTORNO_ETICHETTE = new BasicStroke(
			(int) (SPESSORE_SFONDO_ETICHETTE), BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_ROUND);

	// font predefinito
	static Font FONT_PREDEFINITO = new Font("Arial", java.awt.Font.PLAIN, 14);

	// corrispondenze tra scenario attuale e confrontato (località)
	// NB: mappa condivisa con il grafico
	Map<Integer, Integer> mapCorrispondenzeLocalita;

	// corrispondenze tra scenario attuale e confrontato (archi)
	// NB: mappa condivisa con il grafico
	Map<Integer, Integer> mapCorrispondenzeArchi;

	// mappa dei dati degli archi divisi per id scenario
	// NB: mappa condivisa con il grafico
	Map<Integer, Map<Integer, DatiArco>> mapIdScenarioDatiArco;

	// liste dei commenti di ogni località
	// NB: mappa condivisa con il grafico
	Map<Integer, TreeSet<String>> mapCommentiLocalita;

	// liste dei commenti di ogni dato arco
	// NB: mappa condivisa con il grafico
	Map<Integer, TreeSet<String>> mapCommentiDatiArco;

	// mappa con i tipi di codice definiti
	Map<Integer, DatiTipoCodice> tipiCodice;

	// se è true updateShapeArchi è necessaria;
	boolean updateShapeArchi = false;

	// mappa delle sole località visibili
	Map<Integer, DatiLocalita> mapDatiLocalitaVisibili;

	// insieme dei gruppi di archi visibili
	Set<GruppoArchi> setGruppiArchiVisibili;

	// la legenda!
	ArrayList<Shape> vociLegenda = new ArrayList<>();

	// insiemi dei dati senza corrispondenze nell'altro scenario
	Set<Integer> archi1SenzaCorrispondenze = new HashSet<>();
	Set<Integer> archi2SenzaCorrispondenze = new HashSet<>();
	Set<Integer> localita1SenzaCorrispondenze = new HashSet<>();
	Set<Integer> localita2SenzaCorrispondenze = new HashSet<>();

	// colore predefinito (nessuna differenza)
	static Color COLORE_DEFAULT = new Color(40, 40, 40);

	// dimensioni della legenda
	static int LARGHEZZA_LEGENDA = 300;
	static int ALTEZZA_LEGENDA = 100;
	static int OFFSET_X_VOCE_LEGENDA = 10;
	static int OFFSET_Y_VOCE_LEGENDA = 5;

	// immagine legenda (per velocizzarne il disegno)
	BufferedImage bufferedImageLegenda = null;

	// immagine del layer (usata con fastRender)
	BufferedImage bufferedImageLayer = null;

	// graphics context corrispondente
	Graphics2D bilg2d = null;

	// se true il layer viene disegnato su un'immagine tampone
	boolean fastRender = true;

	// permette di recuperare i testi localizzati
	ResourceBundle testi;

	// ***************
	// * COSTRUTTORI *
	// ***************

	/**
	 * Costruisce un layer di confronto scenari a partire dal grafico di
	 * confronto
	 * 
	 * @param trenoBase
	 * @param grafico
	 */
	public ConfrontoScenariLayer(MainWindowController trenoBase,
			ConfrontoRetiGrafico grafico) {
		this.tipiCodice = grafico.cs.mapTipiCodice;
		this.testi = grafico.cs.testi;
		this.trenoBase = trenoBase;
		this.idScenario1 = trenoBase.scenario.idScenario;
		mapDatiLocalita = new HashMap<>();
		mapIdLocalitaColori = grafico.mapIdLocalitaColori;
		mapIdArcoColori = grafico.mapIdArcoColori;
		mapIdLocalitaCoordinate = new HashMap<>();
		mapDatiArco = new HashMap<>();
		this.coordTransform = new MercatorEllipsoidalProjection();
		this.mapCorrispondenzeLocalita = grafico.mapCorrispondenzeLocalita;
		this.mapCorrispondenzeArchi = grafico.mapCorrispondenzeArchi;
		this.mapIdScenarioDatiArco = grafico.mapIdScenarioDatiArco;
		this.mapCommentiLocalita = grafico.mapCommentiLocalita;
		this.mapCommentiDatiArco = grafico.mapCommentiDatiArco;
		this.archi1SenzaCorrispondenze = grafico.archi1SenzaCorrispondenze;
		this.archi2SenzaCorrispondenze = grafico.archi2SenzaCorrispondenze;
		this.localita1SenzaCorrispondenze = grafico.localita1SenzaCorrispondenze;
		this.localita2SenzaCorrispondenze = grafico.localita2SenzaCorrispondenze;

		// Arcs from both scenarios are merged into one map by id, so ids must not repeat between
		// the two scenarios.
		for (Entry<Integer, Map<Integer, DatiArco>> e : mapIdScenarioDatiArco
				.entrySet()) {
			mapDatiArco.putAll(e.getValue());
		}
		for (Entry<Integer, Map<Integer, DatiLocalita>> e : grafico.mapIdScenarioDatiLocalita
				.entrySet()) {
			// id secondo scenario
			if (e.getKey() != idScenario1) {
				idScenario2 = e.getKey();
			}
			mapDatiLocalita.putAll(e.getValue());
			for (DatiLocalita l : e.getValue().values()) {
				if (l.latitudine != null && l.longitudine != null) {
					// conversione coordinate
					Coordinate c = new Coordinate();
					// The projection expects radians, with x as longitude and y as latitude.
					c.setX(Math.toRadians(l.longitudine));
					c.setY(Math.toRadians(l.latitudine));
					EastNorthing en = new EastNorthing(coordTransform
							.project(c));
					mapIdLocalitaCoordinate.put(l.idLocalita, en);
				} else {
					// non ha coordinate...
					grafico.localitaSenzaCoordinate.add(l);
				}
			}
		}
		// Groups are built after all coordinates are ready, because their grouping depends on the
		// endpoints' positions.
		creaGruppiDiArchi();
		puntoCentrale = new EastNorthing();
	}

	/**
	 * ritorna true se è richiesto un rendering veloce del layer
	 */
	@Override
	public boolean isFastRender() {
		return fastRender;
	}

	/**
	 * imposta il flag fastRender: più specificatamente, se è true il layer
	 * viene disegnato 3 volte più grande del necessario e ne viene mostrata la
	 * parte centrale.
	 * 
	 * @param fastRender
	 */
	@Override
	public void setFastRender(boolean fastRender) {
		this.fastRender = fastRender;
	}

	// ************
	// * METODI *
	// ************

	/**
	 * Crea un archivio di gruppi di archi con gli stessi estremi
	 */
	void creaGruppiDiArchi() {
		// tutti gli archi
		for (Entry<Integer, Map<Integer, DatiArco>> e : mapIdScenarioDatiArco
				.entrySet()) {
			for (Entry<Integer, DatiArco> a : e.getValue().entrySet()) {
				GruppoArchi gruppoArchi = gruppoArchiEsistente(a.getValue());
				if (gruppoArchi == null) {
					gruppoArchi = new GruppoArchi();
				}
				gruppoArchi.datiArco.add(a.getValue());
				if (this.mapIdArcoColori.containsKey(a.getValue().idArco)) {
					if (gruppoArchi.color == null) {
						gruppoArchi.color = this.mapIdArcoColori
								.get(a.getValue().idArco);
					} else {
						Color color1 = gruppoArchi.color;
						Color color2 = this.mapIdArcoColori
								.get(a.getValue().idArco);
						// When both colours appear in the priority table, the group keeps the
						// colour with the lower priority key; colours outside the table never
						// replace the first one assigned.
						if (ConfrontoReti.MAP_PRIORITA_COLORI
								.containsValue(color1)
								&& ConfrontoReti.MAP_PRIORITA_COLORI
										.containsValue(color2)) {
							int maxPriorita = 1;
							int priorita2 = 1;
							for (Entry<Integer, Color> cp : ConfrontoReti.MAP_PRIORITA_COLORI
									.entrySet()) {
								if (cp.getValue().getRGB() == color1.getRGB()) {
									maxPriorita = cp.getKey();
								}
								if (cp.getValue().getRGB() == color2.getRGB()) {
									priorita2 = cp.getKey();
								}
							}
							if (priorita2 < maxPriorita) {
								gruppoArchi.color = this.mapIdArcoColori
										.get(a.getValue().idArco);
							}
						}
					}
				}
				EastNorthing coordPartenza = this.mapIdLocalitaCoordinate
						.get(a.getValue().idLocalitaProvenienza);
				EastNorthing coordArrivo = this.mapIdLocalitaCoordinate
						.get(a.getValue().idLocalitaDestinazione);
				if (coordPartenza == null || coordArrivo == null) {
					// località senza coordinate
				} else {
					// trasformazione East Northing -> Point
					Point pp = new Point((int) coordPartenza.getX(),
							(int) coordPartenza.getY());
					Point pd = new Point((int) coordArrivo.getX(),
							(int) coordArrivo.getY());
					// controllo: se uno dei punti è già presente, non viene
					// aggiunto
					if (gruppoArchi.coordinateLocalita.contains(pp)
							|| gruppoArchi.coordinateLocalita.contains(pd)) {

					} else {
						gruppoArchi.coordinateLocalita.add(pd);
						gruppoArchi.coordinateLocalita.add(pp);
						gruppoArchi.idLocalitaToccate.add(a.getValue().idLocalitaProvenienza);
						gruppoArchi.idLocalitaToccate.add(a.getValue().idLocalitaDestinazione);
					}
				}
				// Every arc is mapped, including those with endpoints lacking coordinates; these
				// groups have fewer than two points and updateShapeArchi skips them.
				this.mapIdArcoGruppoArchi.put(a.getValue().idArco, gruppoArchi);
			}
		}
		// scorro tutti gli archi: per ogni gruppo segno lo scenario di
		// appartenenza e se è identico o diverso (in base al colore)
		for (Entry<Integer, Map<Integer, DatiArco>> e : mapIdScenarioDatiArco
				.entrySet()) {
			for (Entry<Integer, DatiArco> a : e.getValue().entrySet()) {
				GruppoArchi gruppoArchi = gruppoArchiEsistente(a.getValue());
				if (gruppoArchi == null) {

				} else {
					for (DatiArco a2 : gruppoArchi.datiArco) {
						// controlli interni
						if (mapCorrispondenzeArchi.containsKey(a2.idArco)) {
							// controllo usando il primo "id" di ogni
							// corrispondenza
							gruppoArchi.isInScenarioConfrontato = true;
						} else if (mapCorrispondenzeArchi
								.containsValue(a2.idArco)) {
							// controllo usando il secondo "id" di ogni
							// corrispondenza
							gruppoArchi.isInScenarioCorrente = true;
						} else {
							// non è neanche stato confrontato!
							if (this.archi2SenzaCorrispondenze
									.contains(a2.idArco)) {
								// elementi senza corrispondenze dal secondo
								// scenario (lista con tutti quelli del
								// secondo scenario
								// senza corrispondenze nel primo!)
								gruppoArchi.isInScenarioConfrontato = true;
							} else {
								gruppoArchi.isInScenarioCorrente = true;
							}
						}
						// controlli sul colore
						if ((gruppoArchi.color == null)
								|| (gruppoArchi.color
										.equals(COLORE_DEFAULT))) {
							// sono uguali
							if (gruppoArchi.isDiverso == false) {
								gruppoArchi.isIdentico = true;
							}
						} else {
							if (gruppoArchi.isIdentico == false) {
								gruppoArchi.isDiverso = true;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Aggiunge un tipo di codice al grafico
	 * 
	 * @param tipoCodice
	 */
	@Override
	public void addTipiCodice(DatiTipoCodice tipoCodice) {
		this.tipiCodice.put(tipoCodice.idTipoCodice, tipoCodice);
	}

	/**
	 * Ritorna il gruppo di archi compatibile con l'arco, null se non esiste
	 * 
	 * @param arco
	 * @return
	 */
	GruppoArchi gruppoArchiEsistente(DatiArco arco) {
		// Arcs already grouped are returned directly, which also makes the second pass of
		// creaGruppiDiArchi find the group set in the first pass.
		if (mapIdArcoGruppoArchi.containsKey(arco.idArco)) {
			return mapIdArcoGruppoArchi.get(arco.idArco);
		}
		EastNorthing coordPartenza = this.mapIdLocalitaCoordinate
				.get(arco.idLocalitaProvenienza);
		EastNorthing coordArrivo = this.mapIdLocalitaCoordinate
				.get(arco.idLocalitaDestinazione);
		if (coordPartenza == null || coordArrivo == null) {
			// una delle località non ha coordinate
			return null;
		}
		// trasformazione East Northing -> Point
		Point pp = new Point((int) coordPartenza.getX(),
				(int) coordPartenza.getY());
		Point pd = new Point((int) coordArrivo.getX(),
				(int) coordArrivo.getY());
		// A group is shared by arcs with the same geographic endpoints, compared as integer points
		// after truncating E/N coordinates.
		for (GruppoArchi g : this.mapIdArcoGruppoArchi.values()) {
			if (g.arcoCompatibile(arco, pp, pd)) {
				return g;
			}
		}
		// corrispondenza
		if (mapCorrispondenzeArchi.containsKey(arco.idArco)) {
			DatiArco a2 = mapIdScenarioDatiArco.get(idScenario1).get(
					mapCorrispondenzeArchi.get(arco.idArco));
			// arco2
			EastNorthing coordPartenza2 = this.mapIdLocalitaCoordinate
					.get(a2.idLocalitaProvenienza);
			EastNorthing coordArrivo2 = this.mapIdLocalitaCoordinate
					.get(a2.idLocalitaDestinazione);
			if (coordPartenza2 == null || coordArrivo2 == null) {
				// una delle località non ha coordinate
				return null;
			}
			if ((coordPartenza.equals(coordPartenza2) && coordArrivo.equals(coordArrivo2))
					|| (coordPartenza.equals(coordArrivo2) && coordArrivo.equals(coordPartenza2))) {
				// trasformazione East Northing -> Point
				pp = new Point((int) coordPartenza2.getX(),
						(int) coordPartenza2.getY());
				pd = new Point((int) coordArrivo2.getX(),
						(int) coordArrivo2.getY());

				for (GruppoArchi g : this.mapIdArcoGruppoArchi.values()) {
					if (g.arcoCompatibile(a2, pp, pd)) {
						return g;
					}
				}
			}
		}
		return null;
	}

	/**
	 * ricalcola il rendering del layer
	 */
	public void resettaBufferedImageLayer() {
		bufferedImageLayer = null;
		bilg2d = null;
	}

	/**
	 * Prende l'oggetto al punto p appartenente ai dati di un confronto (arco o
	 * località)
	 * 
	 * @param p
	 * @return
	 */
	@Override
	public Object oggettoSelezionato(Point p) {
		Object ret = null;

		// do priorità alle località
		if (mapDatiLocalitaVisibili == null) {
			return null;
		}
		for (Entry<Integer, DatiLocalita> e : mapDatiLocalitaVisibili
				.entrySet()) {
			EastNorthing c = mapIdLocalitaCoordinate.get(e.getKey());
			// conversione in punti schermo
			if (c == null) {
				continue;
			} else {
				// e sommo lo scostamento in pixel dell'origine dal centro
				// dello schermo
				double x = (c.getX() - (puntoCentrale.getX() - width * scala
						/ 2))
						/ scala;
				// Screen y grows downward while northing grows upward, so y is measured from the
				// bottom of the area.
				double y = height
						- (c.getY() - (puntoCentrale.getY() - height * scala
								/ 2)) / scala;
				if (fastRender) {
					// centro dello schermo
					x -= (width / 3);
					y -= (height / 3);
				}
				// The click is moved into the place's local frame so it can be tested against the
				// circle centred on the origin; places are checked before arcs and so take
				// priority.
				if (shapeLocalita.contains(new Point((int) (p.getX() - x),
						(int) (p.getY() - y)))) {
					ret = e.getValue();
					return ret;
				}
			}
		}

		BoundingBox boundingBox = new BoundingBox();
		boundingBox.west = puntoCentrale.getX() - width * scala / 1.8;
		boundingBox.east = puntoCentrale.getX() + width * scala / 1.8;
		boundingBox.south = puntoCentrale.getY() - height * scala / 1.8;
		boundingBox.north = puntoCentrale.getY() + height * scala / 1.8;

		for (GruppoArchi g : setGruppiArchiVisibili) {
			// scostamento shape
			double x = -width / 2
					+ (puntoCentraleShapeArchi.getX() - (puntoCentrale.getX() - width
							* scala / 2))
					/ scala;
			double y = height
					/ 2
					- (puntoCentraleShapeArchi.getY() - (puntoCentrale.getY() - height
							* scala / 2))
					/ scala;
			if (fastRender) {
				// centro dello schermo
				x -= (width / 3);
				y -= (height / 3);
			}
			Shape shapeGruppoArchi = this.mapGruppoArchiShape.get(g);
			if (shapeGruppoArchi == null) {
				continue;
			} else {
				if (shapeGruppoArchi.contains(new Point((int) (p.getX() - x),
						(int) (p.getY() - y)))) {
					return g;
				}
			}

		}
		return ret;
	}

	/**
	 * Ritorna l'immagine corrispondente alla località con tipo di codice e
	 * colore specificati
	 */
	BufferedImage immagineEtichetta(Graphics2D g2d, DatiLocalita localita,
			Color color, Stroke stroke) {
		String nomeLocalita = localita.mappaDescrizioni.get(tipoCodice);
		if (nomeLocalita == null) {
			nomeLocalita = "#" + localita.idLocalita;
		}
		GlyphVector gv = FONT_PREDEFINITO.createGlyphVector(
				g2d.getFontRenderContext(),
				nomeLocalita);
		Shape shapeEtichetta = gv.getOutline();
		// The outline is stored under the same key as the image; disegna uses it in the non-fast
		// path and checks it to know whether the label already exists.
		this.mapIdLocalitaTipoCodiceEtichette.put(
				chiaveLocalitaTipoCodice(localita.idLocalita), shapeEtichetta);
		FontMetrics fm = g2d.getFontMetrics(FONT_PREDEFINITO);
		int height = fm.getHeight();
		int width;
		if (localita.mappaDescrizioni.containsKey(tipoCodice)) {
			width = fm.stringWidth(localita.mappaDescrizioni.get(tipoCodice));
		} else {
			width = fm.stringWidth("#" + localita.idLocalita);
		}
		// The image is padded by four times the background thickness (16 pixels) on each axis so
		// the white outline drawn with the 4-pixel stroke is not cut off at the edges.
		BufferedImage image = new BufferedImage(width
				+ (int) SPESSORE_SFONDO_ETICHETTE * 4, height
				+ (int) SPESSORE_SFONDO_ETICHETTE * 4,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		// antialiasing
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// Text outlines have their baseline at y=0 and ascend into negative y, so the origin is
		// moved down by the text height plus the padding.
		g.translate(SPESSORE_SFONDO_ETICHETTE * 2, SPESSORE_SFONDO_ETICHETTE
				* 2 + height);
		g.setStroke(STROKE_CONTORNO_ETICHETTE);
		g.setColor(Color.WHITE);
		g.draw(shapeEtichetta);
		g.setStroke(stroke);
		g.setColor(color);
		g.fill(shapeEtichetta);
		g.dispose();
		return image;
	}

	/**
	 * disegna sulla mappa archi e nodi visibili
	 * 
	 * @param g
	 */
	void disegna(Graphics2D g) {
		BoundingBox boundingBox = new BoundingBox();
		// The visible area is taken slightly larger than the screen (half-size divided by 1.8
		// rather than 2) so places just off the edge still count as visible.
		boundingBox.west = puntoCentrale.getX() - width * scala / 1.8;
		boundingBox.east = puntoCentrale.getX() + width * scala / 1.8;
		boundingBox.south = puntoCentrale.getY() - height * scala / 1.8;
		boundingBox.north = puntoCentrale.getY() + height * scala / 1.8;
		// scostamento shape
		if (updateShapeArchi == true || this.puntoCentraleShapeArchi == null) {
			updateShapeArchi(width, height);
		}
		// Shapes are stored relative to puntoCentraleShapeArchi; this offset brings them to the
		// current centre. With scala 10 and a centre moved 500 east, x shifts by -50 pixels.
		double x = -width / 2
				+ (puntoCentraleShapeArchi.getX() - (puntoCentrale.getX() - width
						* scala / 2))
				/ scala;
		double y = height
				/ 2
				- (puntoCentraleShapeArchi.getY() - (puntoCentrale.getY() - height
						* scala / 2))
				/ scala;
		// CALCOLO DELLE SHAPE VISIBILI
		mapDatiLocalitaVisibili = localitaVisibili(mapDatiLocalita,
				boundingBox);
		this.setGruppiArchiVisibili = new HashSet<>();
		// memorizza il colore originale
		Color colorePrecedente = g.getColor();

		// memorizza lo stroke originale
		Stroke strokePrecedente = g.getStroke();

		// sposta g sullo scostamento dell'arco
		g.translate(x, y);
		// Without fast render the shapes, built for the full width and height, are shifted back by
		// one whole width and height; the same shift is undone after the arcs.
		if (!this.fastRender) {
			g.translate(-width, -height);
		}
		// DISEGNO DEGLI ARCHI
		for (GruppoArchi gruppoArchi : mapIdArcoGruppoArchi.values()) {
			// verifico se posso visualizzare il gruppo di archi
			if (!this.isGruppoDaDisegnare(gruppoArchi)) {
				continue;
			}
			boolean isVisibile = false;
			// controllo che almeno una delle località sia nella mappa delle
			// visibili: in questo modo non comprendo archi le cui shape sono
			// visibili ma che sono lontane dal centro
			for (int idLocalità : gruppoArchi.idLocalitaToccate) {
				if (this.mapDatiLocalitaVisibili.containsKey(idLocalità)) {
					isVisibile = true;
				}
			}
			if (isVisibile == false) {
				// l'arco non è visibile
				continue;
			}// l'arco è visibile all'interno dell'area

			this.setGruppiArchiVisibili.add(gruppoArchi);
			// imposto colore gruppo di archi
			if (gruppoArchi.color != null) {
				g.setColor(gruppoArchi.color);
			} else {
				g.setColor(COLORE_DEFAULT);
			}
			// disegno arco
			if (this.mapGruppoArchiShape.containsKey(gruppoArchi)) {
				g.fill(mapGruppoArchiShape.get(gruppoArchi));
			}

		}

		if (!this.fastRender) {
			g.translate(+width, +height);
		}
		g.translate(-x, -y);
		// DISEGNO DEI NODI
		for (Entry<Integer, DatiLocalita> e : mapDatiLocalitaVisibili
				.entrySet()) {
			// la località è da disegnare??
			if (!isLocalitaDaDisegnare(e.getValue())) {
				continue;
			}
			EastNorthing c = this.mapIdLocalitaCoordinate.get(e.getKey());
			// conversione in punti schermo
			if (c == null) {
				continue;
			}
			// sommo lo scostamento in pixel dell'origine dal centro
			// dello schermo
			x = (c.getX() - (puntoCentrale.getX() - this.width * scala / 2))
					/ scala;
			y = this.height
					- (c.getY() - (puntoCentrale.getY() - this.height * scala
							/ 2)) / scala;
			g.translate(x, y);
			// imposto il colore della località
			if (mapIdLocalitaColori.containsKey(e.getKey())) {
				g.setColor(mapIdLocalitaColori.get(e.getKey()));
			} else {
				g.setColor(COLORE_DEFAULT);
			}
			// shape del cerchio
			g.fill(shapeLocalita);

			// memorizza il colore di riempimento (serve poi per il disegno
			// dell'etichetta)
			Color colorRiempimentoLocalita = g.getColor();

			// SHAPE ETICHETTA
			if (!this.mapIdLocalitaTipoCodiceEtichette
					.containsKey(chiaveLocalitaTipoCodice(e.getKey()))) {
				try {
					mapIdLocalitaTipoCodiceBIEtichette.put(
							chiaveLocalitaTipoCodice(e.getKey()),
							immagineEtichetta(g, e.getValue(),
									colorRiempimentoLocalita, strokePrecedente));
				} catch (OutOfMemoryError err) {
					// non inserisco l'etichetta...
					this.mapIdLocalitaTipoCodiceEtichette
							.remove(chiaveLocalitaTipoCodice(e.getKey()));
				}
			}
			if (fastRender) {

				// disegno dell'etichetta
				g.translate(-SPESSORE_SFONDO_ETICHETTE * 2,
						-SPESSORE_SFONDO_ETICHETTE * 2);
				g.drawImage(
						mapIdLocalitaTipoCodiceBIEtichette
								.get(chiaveLocalitaTipoCodice(e.getKey())), 0,
						0, null);
				g.translate(+SPESSORE_SFONDO_ETICHETTE * 2,
						+SPESSORE_SFONDO_ETICHETTE * 2);
			} else {
				Shape etichetta = this.mapIdLocalitaTipoCodiceEtichette
						.get(chiaveLocalitaTipoCodice(e.getKey()));
				g.setStroke(STROKE_CONTORNO_ETICHETTE);
				g.setColor(Color.WHITE);
				g.draw(etichetta);

				g.setStroke(strokePrecedente);
				g.setColor(colorRiempimentoLocalita);
				g.fill(etichetta);
			}
			g.translate(-x, -y);
		}
		// ripristino stroke e colore originali
		g.setStroke(strokePrecedente);
		g.setColor(colorePrecedente);
	}

	@Override
	public void paintLayer(Graphics2D g, boolean assiCartesiani) {
		if (width == 0 || height == 0) {
			// non ho mai ricevuto un setDimensioni
			return;
		}
		// se true il layer va disegnato direttamente su g
		boolean renderNecessario = true;

		// buffer per velocizzazione locale
		Graphics2D bi2d = null;

		if (fastRender) {
			if (g != bilg2d) {
				// prendo il centro
				g.translate(-width / 3, -height / 3);
			}
			renderNecessario = false;
			// The layer is redrawn into the buffer only when the image or its context has been
			// dropped (by resettaBufferedImageLayer, marcaUpdateNecessario or setDimensioni);
			// otherwise the cached image is reused.
			if (bufferedImageLayer == null || bilg2d == null) {
				if (bufferedImageLayer == null
						|| bufferedImageLayer.getWidth() != width
						|| bufferedImageLayer.getHeight() != height) {
					// creo l'immagine nuova...
					bufferedImageLayer = new BufferedImage(width, height,
							BufferedImage.TYPE_INT_ARGB);
				}
				bilg2d = bufferedImageLayer.createGraphics();
				// antialiasing
				bilg2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				Composite com = g.getComposite();
				// Clearing with AlphaComposite.Clear makes every pixel fully transparent whatever
				// the colour, so the map below shows through where nothing is drawn; the previous
				// composite is restored right after.
				bilg2d.setComposite(AlphaComposite.Clear);
				bilg2d.setColor(new Color(0, 0, 0, 255));
				bilg2d.fillRect(0, 0, this.width, this.height);
				bilg2d.setComposite(com);
				disegna(bilg2d);
			}
		}
		// disegna has never completed, so the visible sets used by picking are missing and the
		// layer is drawn straight onto g.
		if (mapDatiLocalitaVisibili == null) {
			renderNecessario = true;
		}
		// The flag is reset before the rebuild so the shapes are recomputed only once per change
		// of scale or of what is shown.
		if (this.updateShapeArchi) {
			updateShapeArchi = false;
			updateShapeArchi(width, height);
		}
		// scostamento layer...
		double x = -width / 2
				+ (puntoCentraleShapeArchi.getX() - (puntoCentrale.getX() - width
						* scala / 2))
				/ scala;
		double y = height
				/ 2
				- (puntoCentraleShapeArchi.getY() - (puntoCentrale.getY() - height
						* scala / 2))
				/ scala;

		if (renderNecessario) {
			if (fastRender) {
				Composite com = g.getComposite();
				g.setComposite(AlphaComposite.Clear);
				g.setColor(new Color(0, 0, 0, 255));
				g.fillRect(0, 0, this.width, this.height);
				g.setComposite(com);
			}
			disegna(g);
		}
		if (g == bilg2d) {
			g = bi2d;
		}
		// The cached image is blitted only when nothing was drawn directly and g is not the
		// buffer's own context.
		if (renderNecessario == false && g != bilg2d) {
			// disegno il layer dall'immagine...
			g.translate(x, y);
			g.drawImage(bufferedImageLayer, 0, 0, null);
			g.translate(-x, -y);
		}
		if (fastRender) {
			if (g != bilg2d) {
				g.translate(+width / 3, +height / 3);
			}
		}
	}

	/**
	 * Disegna la legenda
	 * 
	 * @param g
	 */
	private void disegnaLegenda(Graphics2D g) {
		if (vociLegenda.isEmpty()) {
			// SHAPE ETICHETTE legenda
			GlyphVector gv = FONT_PREDEFINITO.createGlyphVector(
					g.getFontRenderContext(),
					testi.getString("ConfrontaScenariGrafico.colori.nessunaDifferenza"));
			Shape shapeEtichetta = gv.getOutline();
			vociLegenda.add(shapeEtichetta);

			gv = FONT_PREDEFINITO
					.createGlyphVector(
							g.getFontRenderContext(),
							testi.getString("ConfrontaScenariGrafico.colori.veryHighImpact"));
			shapeEtichetta = gv.getOutline();
			vociLegenda.add(shapeEtichetta);

			gv = FONT_PREDEFINITO.createGlyphVector(
					g.getFontRenderContext(),
					testi.getString("ConfrontaScenariGrafico.colori.highImpact"));
			shapeEtichetta = gv.getOutline();
			vociLegenda.add(shapeEtichetta);

			gv = FONT_PREDEFINITO
					.createGlyphVector(
							g.getFontRenderContext(),
							testi.getString("ConfrontaScenariGrafico.colori.mediumImpact"));
			shapeEtichetta = gv.getOutline();
			vociLegenda.add(shapeEtichetta);

			gv = FONT_PREDEFINITO.createGlyphVector(
					g.getFontRenderContext(),
					testi.getString("ConfrontaScenariGrafico.colori.lowImpact"));
			shapeEtichetta = gv.getOutline();
			vociLegenda.add(shapeEtichetta);

			gv = FONT_PREDEFINITO
					.createGlyphVector(
							g.getFontRenderContext(),
							testi.getString("ConfrontaScenariGrafico.colori.veryLowImpact"));
			shapeEtichetta = gv.getOutline();
			vociLegenda.add(shapeEtichetta);

			gv = FONT_PREDEFINITO
					.createGlyphVector(
							g.getFontRenderContext(),
							testi.getString("ConfrontaScenariGrafico.colori.otherNaImpact"));
			shapeEtichetta = gv.getOutline();
			vociLegenda.add(shapeEtichetta);

		}
		// parametri attuali
		Color colorePrecedente = g.getColor();
		Stroke strokePrecedente = g.getStroke();
		AffineTransform oldTransform = g.getTransform();
		// nessuna differenza
		g.setColor(COLORE_DEFAULT);
		// cerchio
		g.fill(shapeLocalita);
		g.translate(OFFSET_X_VOCE_LEGENDA, OFFSET_Y_VOCE_LEGENDA);
		// etichetta
		g.setStroke(STROKE_CONTORNO_ETICHETTE);
		g.setColor(Color.WHITE);
		g.draw(vociLegenda.get(0));
		g.setStroke(strokePrecedente);
		g.setColor(Color.BLACK);
		g.fill(vociLegenda.get(0));
		g.translate(-OFFSET_X_VOCE_LEGENDA, -OFFSET_Y_VOCE_LEGENDA);
		// very high impact
		g.translate(0, ALTEZZA_LEGENDA / 6);
		g.setColor(ConfrontoReti.COLORE_VERY_HIGH_IMPACT);
		g.fill(shapeLocalita);
		g.translate(OFFSET_X_VOCE_LEGENDA, OFFSET_Y_VOCE_LEGENDA);
		g.setStroke(STROKE_CONTORNO_ETICHETTE);
		g.setColor(Color.WHITE);
		g.draw(vociLegenda.get(1));
		g.setStroke(strokePrecedente);
		g.setColor(Color.BLACK);
		g.fill(vociLegenda.get(1));
		g.translate(-OFFSET_X_VOCE_LEGENDA, -OFFSET_Y_VOCE_LEGENDA);
		// high impact
		g.translate(0, ALTEZZA_LEGENDA / 6);
		g.setColor(ConfrontoReti.COLORE_HIGH_IMPACT);
		g.fill(shapeLocalita);
		g.translate(OFFSET_X_VOCE_LEGENDA, OFFSET_Y_VOCE_LEGENDA);
		g.setStroke(STROKE_CONTORNO_ETICHETTE);
		g.setColor(Color.WHITE);
		g.draw(vociLegenda.get(2));
		g.setStroke(strokePrecedente);
		g.setColor(Color.BLACK);
		g.fill(vociLegenda.get(2));
		g.translate(-OFFSET_X_VOCE_LEGENDA, -OFFSET_Y_VOCE_LEGENDA);
		// medium impact
		g.translate(0, ALTEZZA_LEGENDA / 6);
		g.setColor(ConfrontoReti.COLORE_MEDIUM_IMPACT);
		g.fill(shapeLocalita);
		g.translate(OFFSET_X_VOCE_LEGENDA, OFFSET_Y_VOCE_LEGENDA);
		g.setStroke(STROKE_CONTORNO_ETICHETTE);
		g.setColor(Color.WHITE);
		g.draw(vociLegenda.get(3));
		g.setStroke(strokePrecedente);
		g.setColor(Color.BLACK);
		g.fill(vociLegenda.get(3));
		g.translate(-OFFSET_X_VOCE_LEGENDA, -OFFSET_Y_VOCE_LEGENDA);
		// low impact
		g.translate(0, ALTEZZA_LEGENDA / 6);
		g.setColor(ConfrontoReti.COLORE_LOW_IMPACT);
		g.fill(shapeLocalita);
		g.translate(OFFSET_X_VOCE_LEGENDA, OFFSET_Y_VOCE_LEGENDA);
		g.setStroke(STROKE_CONTORNO_ETICHETTE);
		g.setColor(Color.WHITE);
		g.draw(vociLegenda.get(4));
		g.setStroke(strokePrecedente);
		g.setColor(Color.BLACK);
		g.fill(vociLegenda.get(4));
		g.translate(-OFFSET_X_VOCE_LEGENDA, -OFFSET_Y_VOCE_LEGENDA);
		// very low impact
		g.translate(0, ALTEZZA_LEGENDA / 6);
		g.setColor(ConfrontoReti.COLORE_VERY_LOW_OR_NONE_IMPACT);
		g.fill(shapeLocalita);
		g.translate(OFFSET_X_VOCE_LEGENDA, OFFSET_Y_VOCE_LEGENDA);
		g.setStroke(STROKE_CONTORNO_ETICHETTE);
		g.setColor(Color.WHITE);
		g.draw(vociLegenda.get(5));
		g.setStroke(strokePrecedente);
		g.setColor(Color.BLACK);
		g.fill(vociLegenda.get(5));
		g.translate(-OFFSET_X_VOCE_LEGENDA, -OFFSET_Y_VOCE_LEGENDA);
		// other na
		g.translate(0, ALTEZZA_LEGENDA / 6);
		g.setColor(ConfrontoReti.COLORE_OTHER_NA);
		g.fill(shapeLocalita);
		g.translate(OFFSET_X_VOCE_LEGENDA, OFFSET_Y_VOCE_LEGENDA);
		g.setStroke(STROKE_CONTORNO_ETICHETTE);
		g.setColor(Color.WHITE);
		g.draw(vociLegenda.get(6));
		g.setStroke(strokePrecedente);
		g.setColor(Color.BLACK);
		g.fill(vociLegenda.get(6));
		g.translate(-OFFSET_X_VOCE_LEGENDA, -OFFSET_Y_VOCE_LEGENDA);

		g.setStroke(strokePrecedente);
		g.setColor(colorePrecedente);
		g.setTransform(oldTransform);
	}

	@Override
	public void paintLegenda(Graphics2D g) {
		Graphics2D bi2d = null;
		// se true la legenda va disegnata, altrimenti si usa l'immagine
		boolean renderNecessario = true;
		Object x = null, y = null;

		Integer oldWidth = width;
		Integer oldHeight = height;

		// antialiasing
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		if (fastRender) {
			if (bufferedImageLegenda == null) {
				// renderizza
				bi2d = g;
				bufferedImageLegenda = new BufferedImage(LARGHEZZA_LEGENDA
						+ (int) SPESSORE_SFONDO_ETICHETTE * 4,
						ALTEZZA_LEGENDA + (int) SPESSORE_SFONDO_ETICHETTE * 4,
						BufferedImage.TYPE_INT_ARGB);
				g = bufferedImageLegenda.createGraphics();
				// antialiasing
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				g.translate(SPESSORE_SFONDO_ETICHETTE * 2,
						SPESSORE_SFONDO_ETICHETTE * 2);
				// The legend image is drawn with one third of the sizes used by the layer buffer;
				// the original values are restored at the end of the method.
				width = width / 3;
				height = height / 3;
			} else {
				// usa la versione bufferizzata...
				renderNecessario = false;
			}
		}
		if (fastRender && renderNecessario) {
			disegnaLegenda(g);
		}
		if (bi2d != null) {
			g = bi2d;
		}
		g.translate(SPESSORE_SFONDO_ETICHETTE * 2,
				SPESSORE_SFONDO_ETICHETTE * 2);
		if (fastRender) {
			g.drawImage(bufferedImageLegenda, 0, 0, null);
		} else {
			disegnaLegenda(g);
		}
		g.translate(-SPESSORE_SFONDO_ETICHETTE * 2,
				-SPESSORE_SFONDO_ETICHETTE * 2);

		width = oldWidth;
		height = oldHeight;
	}

	/**
	 * Genera la stringa chiave delle due mappe che contengono etichette ed
	 * immagini delle etichette
	 * 
	 * @param idLocalita
	 * @return
	 */
	String chiaveLocalitaTipoCodice(int idLocalita) {
		return idLocalita + "/" + tipoCodice;
	}

	/**
	 * Ritorna le sole località che cadono nel rettangolo indicato
	 */
	Map<Integer, DatiLocalita> localitaVisibili(Map<Integer, DatiLocalita> map,
			BoundingBox boundingBox) {
		Map<Integer, DatiLocalita> ret = new HashMap<>();
		for (Entry<Integer, DatiLocalita> l : map.entrySet()) {
			if (!this.mapIdLocalitaCoordinate.containsKey(l.getKey())) {
				continue;
			}
			EastNorthing coordinate = this.mapIdLocalitaCoordinate.get(l
					.getKey());
			// controllo sulle coordinate
			if (coordinate.getX() < boundingBox.west
					|| coordinate.getX() > boundingBox.east
					|| coordinate.getY() < boundingBox.south
					|| coordinate.getY() > boundingBox.north) {
				// la località non è nel rettangolo visibile
			} else {
				// la località è visibile!
				ret.put(l.getKey(), l.getValue());
			}
		}
		return ret;
	}

	/**
	 * ricalcola le shape dei gruppi di archi a partire dal punto centrale
	 * attuale, che diventa il riferimento delle shape
	 */
	void updateShapeArchi(int w, int h) {
		// The current centre becomes the reference for all cached shapes; drawing and picking
		// compute their offset from it.
		puntoCentraleShapeArchi = new EastNorthing();
		puntoCentraleShapeArchi.setX(puntoCentrale.getX());
		puntoCentraleShapeArchi.setY(puntoCentrale.getY());
		// generazione shapes
		for (GruppoArchi g : this.mapIdArcoGruppoArchi.values()) {
			if (g.coordinateLocalita.size() < 2) {
				// errore nella definizione...
				continue;
			}
			Point pp = null;
			Point pd = null;
			// Takes the first two points of the group as the ends of the segment;
			// coordinateLocalita holds at most two points.
			for (Point p : g.coordinateLocalita) {
				if (pp == null) {
					pp = p;
				} else if (pd == null) {
					pd = p;
				} else {
					break;
				}
			}
			double xP = (pp.getX() - (puntoCentrale.getX() - w * scala / 2))
					/ scala;
			double yP = h
					- (pp.getY() - (puntoCentrale.getY() - h * scala / 2))
					/ scala;
			double xD = (pd.getX() - (puntoCentrale.getX() - w * scala / 2))
					/ scala;
			double yD = h
					- (pd.getY() - (puntoCentrale.getY() - h * scala / 2))
					/ scala;

			if (g.coordinateLocalita.size() < 2) {
				// meno di due estremi
			} else {
				// sono state rilevate coordinate per entrambi gli estremi
				// dell'arco!
				// SHAPE DEL GRUPPO DI ARCHI
				// path del gruppo di archi
				GeneralPath gp = new GeneralPath();
				gp.moveTo(xP, yP);
				gp.lineTo(xD, yD);
				// shape del gruppo di archi
				Shape shapeArco = STROKE_ARCO.createStrokedShape(gp);
				mapGruppoArchiShape.put(g, shapeArco);
			}
		}
	}

	@Override
	public void setScale(double scala) {
		this.scala = scala;
		updateShapeArchi = true;
	}

	@Override
	public void marcaUpdateNecessario() {
		updateShapeArchi = true;
		bilg2d = null;
	}

	@Override
	public void impostaCentro(EastNorthing centro) {
		this.puntoCentrale = centro;
	}

	@Override
	public BoundingBox getBoundingBox() {
		/**
		 * calcolo del bounding box del layer
		 */
		BoundingBox ret = new BoundingBox();
		boolean first = true;
		// The box starts from the first place with coordinates; with no such place all four bounds
		// keep BoundingBox's defaults.
		for (Integer key : mapDatiLocalita.keySet()) {
			EastNorthing temp = mapIdLocalitaCoordinate.get(key);
			if (temp != null) {
				if (first) {
					ret.east = temp.getX();
					ret.west = temp.getX();
					ret.north = temp.getY();
					ret.south = temp.getY();
					first = false;
				} else {
					ret.east = Math.max(ret.east, temp.getX());
					ret.west = Math.min(ret.west, temp.getX());
					ret.north = Math.max(ret.north, temp.getY());
					ret.south = Math.min(ret.south, temp.getY());
				}
			}
		}
		return ret;
	}

	@Override
	public Projection setProjection(Projection projection) {
		// nulla da fare
		return null;
	}

	@Override
	public void chiudiLayer() {
		// nulla da fare
		return;
	}

	@Override
	public void setTipoCodice(int idTipoCodice) {
		this.tipoCodice = idTipoCodice;
	}

	boolean isGruppoDaDisegnare(GruppoArchi g) {
		// A group is drawn only when it passes both the equal/different filter and the scenario
		// filter; with either pair of flags all false nothing is drawn.
		boolean ret = false, ret2 = false;
		// controllo compatibilità e scenari selezionati
		if (this.mostraElementiUguali == true && g.isIdentico == true) {
			ret = true;
		}
		if (this.mostraElementiDiversi == true && g.isDiverso == true) {
			ret = true;
		}
		if (this.mostraElementiScenarioCorrente == true
				&& g.isInScenarioCorrente == true) {
			ret2 = true;
		}
		if (this.mostraElementiScenarioConfrontato == true
				&& g.isInScenarioConfrontato == true) {
			ret2 = true;
		}
		return (ret && ret2);
	}

	boolean isLocalitaDaDisegnare(DatiLocalita localita) {
		boolean ret = false, ret2 = false;
		Color c = this.mapIdLocalitaColori.get(localita.idLocalita);
		if (c == null) {
			c = COLORE_DEFAULT;
		}
		if (c.equals(COLORE_DEFAULT)) {
			if (this.mostraElementiUguali == true) {
				ret = true;
			}
		} else {
			if (this.mostraElementiDiversi == true) {
				ret = true;
			}
		}
		// A place is in the current scenario if it appears as a value in the correspondences or
		// among its own unmatched ones, and in the compared scenario if it appears as a key or
		// among the second scenario's unmatched ones.
		if (mapCorrispondenzeLocalita.containsValue(localita.idLocalita)
				&& this.mostraElementiScenarioCorrente == true) {
			// id del primo scenario
			ret2 = true;
		}
		if (mapCorrispondenzeLocalita.containsKey(localita.idLocalita)
				&& this.mostraElementiScenarioConfrontato == true) {
			// id del secondo scenario
			ret2 = true;
		}
		if (this.localita1SenzaCorrispondenze.contains(localita.idLocalita)
				&& this.mostraElementiScenarioCorrente == true) {
			ret2 = true;
		}
		if (this.localita2SenzaCorrispondenze.contains(localita.idLocalita)
				&& this.mostraElementiScenarioConfrontato == true) {
			ret2 = true;
		}
		return (ret && ret2);
	}

	public void setMostraElementiUguali(boolean mostraElementiUguali) {
		// A change of any display flag drops the buffer so that the next paint redraws with the
		// new filter.
		if (this.mostraElementiUguali != mostraElementiUguali) {
			marcaUpdateNecessario();
		}
		this.mostraElementiUguali = mostraElementiUguali;
	}

	public void setMostraElementiDiversi(boolean mostraElementiDiversi) {
		if (this.mostraElementiDiversi != mostraElementiDiversi) {
			marcaUpdateNecessario();
		}
		this.mostraElementiDiversi = mostraElementiDiversi;
	}

	public void setMostraElementiScenarioConfrontato(
			boolean mostraElementiScenarioConfrontato) {
		if (this.mostraElementiScenarioConfrontato != mostraElementiScenarioConfrontato) {
			marcaUpdateNecessario();
		}
		this.mostraElementiScenarioConfrontato = mostraElementiScenarioConfrontato;
	}

	public void setMostraElementiScenarioCorrente(
			boolean mostraElementiScenarioCorrente) {
		if (this.mostraElementiScenarioCorrente != mostraElementiScenarioCorrente) {
			marcaUpdateNecessario();
		}
		this.mostraElementiScenarioCorrente = mostraElementiScenarioCorrente;
	}

	/**
	 * imposta le dimensioni a quelle attuali della shape di disegno
	 */
	@Override
	public void setDimensioni(Dimension d) {
		if (fastRender) {
			// In fast-render mode width and height hold three times the screen size, so an
			// unchanged window is detected by comparing against d.width*3 and d.height*3;
			// comparing against d.width alone would rebuild the buffer on every call.
			if (width == d.width * 3 && height == d.height * 3) {
				return;
			}
		} else {
			if (width == d.width && height == d.height) {
				return;
			}
		}
		width = d.width;
		height = d.height;
		if (fastRender) {
			// The buffer covers a 3x3 grid of screens with the visible area in the centre cell;
			// for a 800x600 view the image is 2400x1800 pixels, which lets small pans reuse it
			// without redrawing.
			width = width * 3;
			height = height * 3;
			bufferedImageLayer = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_ARGB);
			// Dropping the graphics context makes the next paintLayer create a new one on the new
			// image and redraw the layer into it.
			bilg2d = null;
		}
	}
}
