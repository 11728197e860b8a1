/*
 * Draws one infrastructure arc between its source and destination localities as a polyline through
 * `verticiIntermedi`, a list of vertices held in geographic coordinates and converted to panel
 * points through the layer. The first and last vertices are head vertices that the `rigenera*`
 * methods rebuild from the localities' connection points. Inner vertices are added by `drag` and
 * moved by `traslaVerticiIntermedi`. `aggiornaShape` turns the vertices into three filled shapes
 * (own track, direct side and antiparallel side), all relative to `getOffset`; it runs lazily from
 * `disegna` whenever `isInvalidato` is set, which is what every setter and vertex change sets
 * through `invalida`. Arcs that are the inverse direction of a line are never drawn, and they
 * answer point and angle queries by mirroring the distance onto their antiparallel arc.
 */
package com.cymelia.graforete2;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.grafica.ColorPalette;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.GeometryUtils;
import com.cymelia.fondamentali.grafica.geo.GeoPoint;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiArcoLocalita.LatoStazione;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiTipoDiArco;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class ArcoInfrastruttura extends GraphicObject {
	protected LayerInfrastruttura layerInfrastruttura;
	/**
	 * Read only by `isDaNonDisegnare`, together with the inverse-of-line test; this is a separate
	 * thing from the `isVisibile(Rectangle2D.Double)` method.
	 */
	private boolean isVisibile = true;
	public static double SPESSORE_PREDEFINITO = 2;
	/**
	 * Unscaled track thickness; the constructor replaces the default with the layer's value, and
	 * `getSpessoreScalato` applies the layer scale unless sizes are locked.
	 */
	private double spessore = SPESSORE_PREDEFINITO;
	private static Color COLORE_PREDEFINITO = new Color(20,20,20);
	private static Color COLORE_ARCO_SEMPLICE = new Color(134,123,222);
	private static Color COLORE_ARCO_DOPPIO = new Color(0,136,170);
	private Color colore = COLORE_PREDEFINITO;
	/**
	 * Shapes are built by `aggiornaShape` in coordinates relative to `getOffset`, so they must be
	 * drawn or hit-tested after translating by that offset; all stay null until the first
	 * successful rebuild.
	 */
	private Shape shapeDirettrice = null;
	private Shape shape = null;
	private Shape shapeAntiparallelo = null;
	protected EtichettaArcoInfrastruttura etichettaDiretta = null;
	protected EtichettaArcoInfrastruttura etichettaInversa = null;
	/**
	 * Vertices store geographic positions in `en`; the first and last are head vertices derived
	 * from the localities, so code that reads `get(1)` or `size()-2` assumes at least two entries.
	 */
	protected LinkedList<VerticeArcoInfrastruttura> verticiIntermedi = new LinkedList<VerticeArcoInfrastruttura>();
	public static double INTERDISTANZA_PREDEFINITA_ARCHI_DOPPI = 1.0;
	public static double INTERDISTANZA_PREDEFINITA_ARCHI_SEMPLICI = 1.0;
	private static double RAGGIO_RACCORDO = 10;
	private double interdistanzaArchiDoppi = INTERDISTANZA_PREDEFINITA_ARCHI_DOPPI;
	private double interdistanzaArchiSemplici = INTERDISTANZA_PREDEFINITA_ARCHI_SEMPLICI;
	public static double DISTANZA_PRIMO_VERTICE_DA_LOCALITA = 10.0;
	private double ultimoDistanziamentoUsato = 0.0;
	private Stroke strokeDirettrice = null;
	private Stroke strokeComplessivoCapRound = null;
	private Stroke strokeComplessivoNoCap = null;
    /**
     * Starts true so the first `disegna` builds the shapes; `invalida` sets it and only the end of
     * `aggiornaShape` clears it, so an early return there leaves it set.
     */
    private boolean isInvalidato = true;
    /**
     * Cache for `isArcoInversoLinea`: null until the first call, then never recomputed, so later
     * changes to `da.idLinea` or `da.usoArco` are not reflected.
     */
    private Boolean isArcoInversoLinea = null;
    protected final DatiArco da;
    private InterfacciaOrario timetable;
    
    /**
     * Passed to `GeometryUtils.isCorrectSide` to choose which of the two offset paths becomes the
     * direct side.
     */
    boolean sinistraPrevalente;
    
	/**
	 * Thickness and both spacings come from the layer at construction, overriding the static
	 * defaults; a null colour keeps `COLORE_PREDEFINITO`, so `colore` is non-null after
	 * construction.
	 */
	ArcoInfrastruttura(InterfacciaOrario timetable, LayerInfrastruttura layerInfrastruttura, DatiArco da, boolean sinistraPrevalente, Color color) {
		super(layerInfrastruttura);
		this.layerInfrastruttura = layerInfrastruttura;
		this.da = da;
		this.timetable = timetable;
		this.sinistraPrevalente = sinistraPrevalente;
		spessore = this.layerInfrastruttura.getSpessoreArchi();
		interdistanzaArchiSemplici = this.layerInfrastruttura.getInterdistanzaArchiSingoli();
		interdistanzaArchiDoppi = this.layerInfrastruttura.getInterdistanzaArchiDoppi();
		setIsRotabile(false);
		if (color != null) {
			colore = color;
		}
	}
	
	/**
	 * Spacing changes alter the offset paths, so the shapes are marked for rebuild on the next
	 * draw.
	 */
	public void setInterdistanzaArchiSemplici(double i) {
		interdistanzaArchiSemplici = i;
		invalida();
	}
	
	public void setInterdistanzaArchiDoppi(double i) {
		interdistanzaArchiDoppi = i;
		invalida();
	}
	
	/**
	 * Sums the panel-space distances between consecutive vertices, so the result depends on the
	 * current view. Vertices at (0,0), (3,4) and (3,10) give 5 + 6 = 11. An empty list or a single
	 * vertex gives 0.
	 */
	public double getLunghezzaTotale() {
		double l = 0;
		if (verticiIntermedi.isEmpty()) return 0;
		Point2D.Double po = layerInfrastruttura.getPointOnPanel(verticiIntermedi.getFirst().en);
		Point2D.Double pn = null;
		int i;
		for (i=1; i<verticiIntermedi.size(); i++) {
			pn = layerInfrastruttura.getPointOnPanel(verticiIntermedi.get(i).en);
			l += po.distance(pn);
			po = pn;
		}
		return l;
	}

	/**
	 * Maps a nominal distance along the arc (in `da.lunghezza` units) onto the rendered polyline
	 * in proportion to the two lengths. An inverse arc asks its antiparallel for the mirrored
	 * distance `lunghezza - d`, or returns null without one. The vertex list must not be empty,
	 * since `getFirst` is called.
	 */
	public Point2D.Double getPointOnPanel(double distanzaDalVertice1) {
		if (isArcoInversoLinea()) {
			ArcoInfrastruttura antiparallelo = layerInfrastruttura.getArcoInfrastrutturaAntiparallelo(this);
			if (antiparallelo == null) return null;
			return antiparallelo.getPointOnPanel(antiparallelo.da.lunghezza-distanzaDalVertice1);
		}
		double lunghezzaRenderizzata = getLunghezzaTotale();
		// The floor of 1 avoids division by zero for arcs with zero nominal length.
		double lunghezzaNominale = Math.max(da.lunghezza, 1);
		double d = 0;
		/*
		 * Nel calcolare il punto intermedio del tronco interno di un arco,
		 * sta al rapporto renderizzato/nominale della lunghezza complessiva
		 * dell'arco.
		 */
		double distanza2 = distanzaDalVertice1 * lunghezzaRenderizzata / lunghezzaNominale;
		// Distances outside the range 0 to `da.lunghezza` are clamped to the first or last vertex
		// before the segment search.
		Point2D.Double po = layerInfrastruttura.getPointOnPanel(verticiIntermedi.getFirst().en);
		if (distanzaDalVertice1 < 0) return po;
		if (distanzaDalVertice1 >= da.lunghezza) return layerInfrastruttura.getPointOnPanel(verticiIntermedi.getLast().en);
		int i;
		Point2D.Double pn = null;
		// Walks the segments, accumulating rendered length in `d`, and interpolates inside the
		// segment that contains `distanza2`. With nominal 1000, rendered 11 (segments 5 and 6) and
		// distance 500, `distanza2` is 5.5; it falls 0.5 into the second segment (3,4)-(3,10),
		// giving (3,4.5). It returns null if no segment matches.
		for (i=1; i<verticiIntermedi.size(); i++) {
			pn = layerInfrastruttura.getPointOnPanel(verticiIntermedi.get(i).en);
			double lunghezzaTronco = po.distance(pn);
			if (d <= distanza2 && distanza2 <= d+lunghezzaTronco) {
				Point2D.Double p0 = new Point2D.Double();
				p0.x = po.x + ((pn.x - po.x) * (distanza2 - d) / lunghezzaTronco);
				p0.y = po.y + ((pn.y - po.y) * (distanza2 - d) / lunghezzaTronco);
				double angolo0 = Math.atan2(pn.y - po.y, pn.x - po.x);
				if (angolo0<0) angolo0 = angolo0 + Math.PI*2;
				return p0;
			}

			d += lunghezzaTronco;
			po = pn;
		}
		return null;
	}
	
	/**
	 * Same lookup as `getPointOnPanel`, but it returns the direction of the matched segment in
	 * radians in the range 0 to 2π. The y difference is flipped (`po.y - pn.y`) because panel y
	 * grows downward, so a segment going straight up on screen, from (0,0) to (0,-10), gives π/2.
	 * Without an antiparallel an inverse arc returns 0, and so does a distance that matches no
	 * segment.
	 */
	public double getAngoloOnPanel(double distanzaDalVertice1) {
		if (isArcoInversoLinea()) {
			ArcoInfrastruttura antiparallelo = layerInfrastruttura.getArcoInfrastrutturaAntiparallelo(this);
			if (antiparallelo == null) return 0;
			return antiparallelo.getAngoloOnPanel(antiparallelo.da.lunghezza-distanzaDalVertice1);
		}
		double lunghezzaRenderizzata = getLunghezzaTotale();
		double lunghezzaNominale = Math.max(da.lunghezza, 1);
		double d = 0;
		double distanza2 = distanzaDalVertice1 * lunghezzaRenderizzata / lunghezzaNominale;
		Point2D.Double po = layerInfrastruttura.getPointOnPanel(verticiIntermedi.getFirst().en);
		// Before the start, the angle is that of the first segment; this needs a second vertex at
		// index 1.
		if (distanzaDalVertice1 < 0) {
			Point2D.Double pn = layerInfrastruttura.getPointOnPanel(verticiIntermedi.get(1).en);
			double angoloTronco = Math.toDegrees(Math.atan2(po.y - pn.y, pn.x - po.x));

			if (angoloTronco < 0) {
				angoloTronco = angoloTronco + 360;
			}
			// again
			if (angoloTronco < 0) {
				angoloTronco = angoloTronco + 360;
			}
			return Math.toRadians(angoloTronco);
		}
		// At or past the nominal end, the angle is that of the last segment, from the
		// second-to-last vertex to the last.
		if (distanzaDalVertice1 >= da.lunghezza) {
			Point2D.Double pn = layerInfrastruttura.getPointOnPanel(verticiIntermedi.get(verticiIntermedi.size()-2).en);
			Point2D.Double p2 = layerInfrastruttura.getPointOnPanel(verticiIntermedi.getLast().en);
			
			double angoloTronco = Math.toDegrees(Math.atan2(pn.y - p2.y, p2.x - pn.x));

			if (angoloTronco < 0) {
				angoloTronco = angoloTronco + 360;
			}
			// again
			if (angoloTronco < 0) {
				angoloTronco = angoloTronco + 360;
			}
			return Math.toRadians(angoloTronco);
		}
		int i;
		Point2D.Double pn;
		for (i=1; i<verticiIntermedi.size(); i++) {
			pn = layerInfrastruttura.getPointOnPanel(verticiIntermedi.get(i).en);
			double lunghezzaTronco = po.distance(pn);
			if (d <= distanza2 && distanza2 <= d+lunghezzaTronco) {
				double angoloTronco = Math.toDegrees(Math.atan2(po.y - pn.y, pn.x - po.x));

				if (angoloTronco < 0) {
					angoloTronco = angoloTronco + 360;
				}
				// again
				if (angoloTronco < 0) {
					angoloTronco = angoloTronco + 360;
				}
				return Math.toRadians(angoloTronco);
			}

			d += lunghezzaTronco;
			po = pn;
		}
		return 0;
	}
	
	/**
	 * Uses the antiparallel currently registered in the layer for this arc.
	 */
	public double getInterdistanzaCorretta() {
		return getInterdistanzaCorretta(layerInfrastruttura.getArcoInfrastrutturaAntiparallelo(this));
	}
	
	public double getSpessore() {
		return spessore;
	}
	
	/**
	 * calcola l'interdistanza per l'arco rispetto ad un antiparallelo
	 * @param antiparallelo
	 */
	public double getInterdistanzaCorretta(ArcoInfrastruttura antiparallelo) {
		double spessoreScalato = getSpessoreScalato();
		if (antiparallelo == null)
			return layerInfrastruttura.isArcoFSB(da)? 0 : getInterdistanzaArchiDoppiScalata() + spessoreScalato;
		boolean arcoFSB = layerInfrastruttura.isArcoFSB(da);
		if(layerInfrastruttura.lineaSingolaArchiSemplici && arcoFSB)
			return 0;
		return (layerInfrastruttura.isArcoFSB(da)? getInterdistanzaArchiSempliciScalata() : getInterdistanzaArchiDoppiScalata()) + (spessoreScalato/2) + (antiparallelo.getSpessoreScalato()/2);
	}

	public double getInterdistanzaSelezionabile() {
		return getInterdistanzaSelezionabile(layerInfrastruttura.getArcoInfrastrutturaAntiparallelo(this));
	}
	
	/**
	 * calcola l'interdistanza selezionabile per l'arco rispetto ad un antiparallelo
	 * @param antiparallelo
	 */
	public double getInterdistanzaSelezionabile(ArcoInfrastruttura antiparallelo) {
		double spessoreScalato = getSpessoreScalato();
		if (antiparallelo == null)
				return layerInfrastruttura.isArcoFSB(da)? spessoreScalato: getInterdistanzaArchiDoppiScalata() + spessoreScalato;
		boolean arcoFSB = layerInfrastruttura.isArcoFSB(da);
		if(layerInfrastruttura.lineaSingolaArchiSemplici && arcoFSB){
			return spessoreScalato;
		}
		return (arcoFSB? getInterdistanzaArchiSempliciScalata() : getInterdistanzaArchiDoppiScalata()) + spessoreScalato  + antiparallelo.getSpessoreScalato();
	}
	
	/**
	 * Colour for the direct side in the default state. Non-simple arc types, and layers not in
	 * single-line mode, use the arc's own colour. In single-line mode it returns null without an
	 * antiparallel. When the antiparallel is not drawn and only it has a non-default colour, its
	 * colour is borrowed so the merged single line shows it.
	 */
	private Color getColore(ArcoInfrastruttura antiparallelo){
		if(!da.getTipo().getTipo().isSemplice())
			return this.colore;
		else{
			if(!layerInfrastruttura.lineaSingolaArchiSemplici)
				return this.colore;
			else{
				if(antiparallelo == null)
					return null;
				if(antiparallelo.isDaNonDisegnare()
					&& this.colore.equals(COLORE_PREDEFINITO) && !antiparallelo.colore.equals(COLORE_PREDEFINITO))
					return antiparallelo.colore;
				else
					return this.colore;
			}
		}
	}
	

	@Override
	public void disegna(Graphics2D g2d, LabelState labelstate) {
		// Looked up before the early return so the same antiparallel drives both colour selection
		// and, through `aggiornaShape`, geometry.
		ArcoInfrastruttura antiparallelo = layerInfrastruttura.getArcoInfrastrutturaAntiparallelo(this);
		if (this.isDaNonDisegnare())
			return;
		// Saved so the graphics colour can be restored at the end if the arc has no own colour.
		Color rosso = g2d.getColor();
		
		if (shape == null || isInvalidato) {
			/*
			 * ricalcola sia la shape, sia shapeAntiparallelo !!
			 */
			aggiornaShape(g2d);
		}
		// The current transform is saved and replaced by identity, then the arc offset is applied,
		// then the panel's initial transform. This matches how `aggiornaShape` built the shapes,
		// relative to the offset.
		AffineTransform at2 = g2d.getTransform();
		g2d.setTransform(new AffineTransform());
		/*
		 * sposto l'origine degli assi sull'offset dell'arco
		 */
		Point2D.Double offsetoverridden = getOffset();
		g2d.translate(offsetoverridden.x, offsetoverridden.y);
		g2d.transform(layerInfrastruttura.pannelloGrafico.getTrasformataIniziale());
		
		Color colore = null;
		Color colore2 = null;
		// Picks the state colours for the arc and antiparallel shapes. In the default state the
		// layer's colour mode decides: no colours, per-line colours looked up by arc id, per-type
		// colours, or each arc's own colour. In type mode both colours come from this arc's type.
		switch (labelstate) {
		case EVIDENZIATO:
			colore = ColorPalette.greyBlueFill;
			colore2 = ColorPalette.greyBlueFill;
			break;
		case EVIDENZIATO_INDIRETTAMENTE:
			colore = ColorPalette.greyBlueFill;
			colore2 = ColorPalette.greyBlueFill;
			break;
		case SELEZIONATO:
			colore = ColorPalette.steelFill;
			colore2 = ColorPalette.steelFill;
			break;
		case SELEZIONATO_INDIRETTAMENTE:
			colore = ColorPalette.steelFill;
			colore2 = ColorPalette.steelFill;
			break;
		case PREMUTO:
			colore = ColorPalette.slateFill;
			colore2 = ColorPalette.slateFill;
			break;
		default:
			if (layerInfrastruttura.isNoColori()) {
				colore= COLORE_PREDEFINITO;
				colore2 = COLORE_PREDEFINITO;
			}
			else if (layerInfrastruttura.isColoriLinee()) {
				colore = layerInfrastruttura.mapArchiLineaColori.getOrDefault(da.idArco, COLORE_PREDEFINITO);
				if (antiparallelo != null)
					colore2 = layerInfrastruttura.mapArchiLineaColori.getOrDefault(antiparallelo.da.idArco, COLORE_PREDEFINITO);
			}
			else if (layerInfrastruttura.isColoriTipoArco()) {
				colore = layerInfrastruttura.isArcoFSB(da)? COLORE_ARCO_SEMPLICE : COLORE_ARCO_DOPPIO;
				if (antiparallelo != null)	
					colore2 = layerInfrastruttura.isArcoFSB(da)? COLORE_ARCO_SEMPLICE : COLORE_ARCO_DOPPIO;
			}
			else {
				colore = (this.colore == null)? COLORE_PREDEFINITO : this.colore;
				if (antiparallelo != null) {
					colore2 = (antiparallelo.colore == null)? COLORE_PREDEFINITO : antiparallelo.colore;
				}
			}
			break;
		}
		
			// Each fill prefers the arc's own colour over the state colour; the antiparallel side
			// falls back to this arc's colour when `colore2` stayed null.
			if (shape != null) {
				g2d.setColor(this.colore != null? this.colore : colore);
				g2d.fill(shape);
			}
			if (shapeAntiparallelo != null) {
				g2d.setColor(colore2 != null? colore2 : this.colore);
				g2d.fill(shapeAntiparallelo);
			}
		
		/*
		 * la shape direttrice viene riempita in tutti gli stati tranne SELEZIONATO_INDIRETTAMENTE
		 */
		if (shapeDirettrice != null) {
			// Guards the fill so that the state which sets no colour leaves the direct side
			// unfilled.
			boolean processato = false;
			switch (labelstate) {
			case EVIDENZIATO:
				g2d.setColor(this.colore != null? this.colore : ColorPalette.greyBlueStrongFill);
				processato = true;
				break;
			case EVIDENZIATO_INDIRETTAMENTE:
				g2d.setColor(this.colore != null? this.colore : ColorPalette.greyBlueStrongFill);
				processato = true;
				break;
			case SELEZIONATO:
				g2d.setColor(this.colore != null? this.colore : ColorPalette.steelAlphaFill);
				processato = true;
				break;
			case SELEZIONATO_INDIRETTAMENTE:
				break;
			case PREMUTO:
				g2d.setColor(this.colore != null? this.colore : ColorPalette.slateAlphaFill);
				processato = true;
				break;
			default:
				/**
				 * dipinge con il colore della tratta
				 */
				g2d.setColor(this.colore != null? this.colore : getColore(antiparallelo));
				processato = true;
				break;
			}
			if (processato) {
				g2d.fill(shapeDirettrice);
			}
		}		
		
		/*
		 * disegna vertici intermedi
		 */
		for (VerticeArcoInfrastruttura vrtc: verticiIntermedi) {
			switch (labelstate) {
			case EVIDENZIATO:
				vrtc.disegna(g2d, LabelState.EVIDENZIATO_INDIRETTAMENTE);
				break;
			case SELEZIONATO:
				vrtc.disegna(g2d, LabelState.SELEZIONATO_INDIRETTAMENTE);
				break;
			default:
			}
		}
		/*
		 * ripristina la trasformata iniziale
		 */
		g2d.setTransform(at2);
		// Leaves the arc's own colour set when it has one; otherwise it restores the colour found
		// on entry.
		g2d.setColor(this.colore != null? this.colore : rosso);
	}


	@Override
	public Collection<Shape> getShapeContenitrici() {
		if (shape == null) return null;
		Set<Shape> s = new HashSet<Shape>();
		s.add(shape);
		return s;
	}
	
	@Override
	public boolean contienePunto(Point2D.Double p, boolean flag) {
		try {
			if (shapeDirettrice == null) return false;
			Point2D.Double p1 = new Point2D.Double(p.x, p.y);
			Point2D.Double offset = getOffset();
			p1.x -= offset.x;
			p1.y -= offset.y;
			return shapeDirettrice.contains(p1);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * A null thickness restores the default. For an inverse arc the antiparallel is invalidated as
	 * well, because its spacing and the stroke of its antiparallel side read this arc's thickness.
	 */
	void setSpessore(Double s) {
		if (s == null)
			spessore = SPESSORE_PREDEFINITO;
		else
			spessore = s;
		if (isArcoInversoLinea()) {
			ArcoInfrastruttura antiparallelo = layerInfrastruttura.getArcoInfrastrutturaAntiparallelo(this);
			if (antiparallelo != null)
				antiparallelo.invalida();
		}
		invalida();
	}
	
	/**
	 * Does not invalidate: colours are read at draw time, not baked into the shapes.
	 */
	void setColore(Color c) {
		if (c == null)
			this.colore = COLORE_PREDEFINITO;
		else
			this.colore = c;
	}
	
	protected Point2D.Double getPInterno(LocalitaInfrastruttura li) {
		return li.getPuntoInternoCollegamentoArco(this);
	}
	
	protected Point2D.Double getPEsterno(LocalitaInfrastruttura li) {
		return li.daInternoAEsterno(li.getPuntoInternoCollegamentoArco(this));
	}
	
	/**
	 * The source locality's external connection point for this arc, which is the origin of every
	 * shape; it fails if the source locality is missing from `mapLocalitaInfrastruttura`.
	 */
	protected Point2D.Double getOffset() {
		LocalitaInfrastruttura li = layerInfrastruttura.mapLocalitaInfrastruttura.get(da.idLocalitaProvenienza);
		return li.daInternoAEsterno(getPInterno(li));
	}
	
	private Point2D.Double getPEsternoSrc() {
		LocalitaInfrastruttura li = layerInfrastruttura.mapLocalitaInfrastruttura.get(da.idLocalitaProvenienza);
		return li.daInternoAEsterno(getPInterno(li));
	}
	
	private Point2D.Double getPEsternoDst() {
		LocalitaInfrastruttura li = layerInfrastruttura.mapLocalitaInfrastruttura.get(da.idLocalitaDestinazione);
		return li.daInternoAEsterno(getPInterno(li));
	}
	
	/**
	 * ricalcola le shape dell'arco, dell'antiparallelo e della direttrice
	 */
	private void aggiornaShape(Graphics2D g2d) {
		if (layerInfrastruttura.isArcoFSB(da))
			rigeneraVerticiDiTesta();
		if (verticiIntermedi.isEmpty()) return;
		ArcoInfrastruttura antiparallelo = layerInfrastruttura.getArcoInfrastrutturaAntiparallelo(this);
		LocalitaInfrastruttura li1 = layerInfrastruttura.mapLocalitaInfrastruttura.get(da.idLocalitaProvenienza);
		LocalitaInfrastruttura li2 = layerInfrastruttura.mapLocalitaInfrastruttura.get(da.idLocalitaDestinazione);
		DatiArcoLocalita dal1 = li1.getDatiArcoLocalita(this);
		DatiArcoLocalita dal2 = li2.getDatiArcoLocalita(this);
		DatiArcoLocalita dap1 = li1.getDatiArcoLocalita(antiparallelo);
		DatiArcoLocalita dap2 = li2.getDatiArcoLocalita(antiparallelo);
		/*
		 * in mancanza dell'antiparallelo usa i dati dell'arco stesso
		 */
		if (dap2 == null) {
			dap2 = new DatiArcoLocalita();
			dap2.idArco = -1;
			dap2.lato = dal2.lato;
			dap2.posizione = dal2.posizione;
			dap2.idLocalita = dal2.idLocalita;
		}
		if (dap1 == null) {
			dap1 = new DatiArcoLocalita();
			dap1.idArco = -1;
			dap1.lato = dal1.lato;
			dap1.posizione = dal1.posizione;
			dap1.idLocalita = dal1.idLocalita;
		}
		Point2D.Double offset = getOffset();
		Point2D.Double pc1 = li1.getPuntoCollegamentoEsternoArco(this);
		Point2D.Double pc2 = li2.getPuntoCollegamentoEsternoArco(this);
		Point2D.Double pa1, pa2;
		// Without an antiparallel the antiparallel connection points are copies of this arc's, so
		// both paths start and end at the same locality points.
		if (antiparallelo == null) {
			pa1 = new Point2D.Double(pc1.x, pc1.y);
			pa2 = new Point2D.Double(pc2.x, pc2.y);
		} else {
			pa1 = li1.getPuntoCollegamentoEsternoArco(antiparallelo);
			pa2 = li2.getPuntoCollegamentoEsternoArco(antiparallelo);
		}
		double semiInterdistanza = getInterdistanzaCorretta() / 2.0;
		// Every point is shifted by minus the offset so the shapes are relative to the source
		// connection point; `disegna` and `contienePunto` undo this.
		pc1.x -= offset.x;
		pc1.y -= offset.y;
		pa2.x -= offset.x;
		pa2.y -= offset.y;
		pc2.x -= offset.x;
		pc2.y -= offset.y;
		pa1.x -= offset.x;
		pa1.y -= offset.y;
		GeneralPath path = new GeneralPath();
		LinkedList<Point2D.Double> puntiArco = new LinkedList<Point2D.Double>();
		Point2D.Double pPrimo = layerInfrastruttura.getPointOnPanel(verticiIntermedi.getFirst().en);
		pPrimo.x -= offset.x;
		pPrimo.y -= offset.y;
		Point2D.Double pUltimo = layerInfrastruttura.getPointOnPanel(verticiIntermedi.getLast().en);
		pUltimo.x -= offset.x;
		pUltimo.y -= offset.y;
		Line2D.Double l2d1 = null;
		Line2D.Double l2d2 = null;
		Line2D.Double l2d3 = null;
		Line2D.Double l2d4 = null;
		if (!verticiIntermedi.isEmpty()) {
			// Collects in `puntiArco` one offset-relative panel point per vertex: the start of
			// each segment, then the last vertex after the loop.
			for (int i=0; i<verticiIntermedi.size()-1; i++) {
				VerticeArcoInfrastruttura vo = verticiIntermedi.get(i);
				Point2D.Double po = layerInfrastruttura.getPointOnPanel(vo.en);
				po.x -= offset.x;
				po.y -= offset.y;
				VerticeArcoInfrastruttura vn = verticiIntermedi.get(i+1);
				Point2D.Double pn = layerInfrastruttura.getPointOnPanel(vn.en);
				pn.x -= offset.x;
				pn.y -= offset.y;
				if (i == 0)
					path.moveTo(po.x, po.y);
				else
					path.lineTo(po.x, po.y);
				puntiArco.addLast(po);
				path.lineTo(pn.x, pn.y);
			}
			Point2D.Double pn = layerInfrastruttura.getPointOnPanel(verticiIntermedi.getLast().en);
			pn.x -= offset.x;
			pn.y -= offset.y;
			puntiArco.addLast(pn);
			// Perpendicular points at each end's head vertex, spaced by the full spacing, that the
			// connection lines from the localities aim at.
			Point2D.Double[] pp1 = getPuntiCollegamentoLocalitaSuArco(li1, this, semiInterdistanza * 2.0);
			pp1[0].x -= offset.x;
			pp1[0].y -= offset.y;
			pp1[1].x -= offset.x;
			pp1[1].y -= offset.y;
			Point2D.Double[] pp2 = getPuntiCollegamentoLocalitaSuArco(li2, this, semiInterdistanza * 2.0);
			pp2[0].x -= offset.x;
			pp2[0].y -= offset.y;
			pp2[1].x -= offset.x;
			pp2[1].y -= offset.y;
			l2d1 = new Line2D.Double(pc1.x, pc1.y, pp1[0].x, pp1[0].y);
			l2d2 = new Line2D.Double(pa1.x, pa1.y, pp1[1].x, pp1[1].y);
			/*
			 * se l'ordine di arco e antiparallelo si inverte tra le due localita', i collegamenti si incrociano
			 */
			if ((dal1.posizione > dap1.posizione && dal2.posizione < dap2.posizione)
					|| (dal1.posizione < dap1.posizione && dal2.posizione > dap2.posizione)) {
				l2d3 = new Line2D.Double(pc2.x, pc2.y, pp2[1].x, pp2[1].y);
				l2d4 = new Line2D.Double(pa2.x, pa2.y, pp2[0].x, pp2[0].y);
			} else {
				l2d3 = new Line2D.Double(pc2.x, pc2.y, pp2[0].x, pp2[0].y);
				l2d4 = new Line2D.Double(pa2.x, pa2.y, pp2[1].x, pp2[1].y);
			}
		}
		strokeDirettrice = new BasicStroke((float) getInterdistanzaSelezionabile(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		strokeComplessivoCapRound = new BasicStroke((float) (semiInterdistanza * 2.0), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		strokeComplessivoNoCap = new BasicStroke((float) (semiInterdistanza * 2.0), BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
		Stroke stroke = new BasicStroke((float) getSpessoreScalato(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		// The first link's end point is the reference that GeometryUtils.buildOffsetPaths uses to orient its two
		// offset paths.
		Point2D.Double pRiferimento = new Point2D.Double(l2d1.x2, l2d1.y2);
		IDatiTipoDiArco tipo = da.getTipo();
		LinkedList<Point2D.Double> lista1 = new LinkedList<Point2D.Double>();
		LinkedList<Point2D.Double> lista2 = new LinkedList<Point2D.Double>();
		// Builds two paths parallel to `puntiArco`, separated by the full spacing, one for each
		// side.
		GeneralPath[] paths = GeometryUtils.buildOffsetPaths(puntiArco, 2.0 * semiInterdistanza, layerInfrastruttura.isArchiAltaQualita, pRiferimento);
		GeneralPath path1 = new GeneralPath();
		// Each side path starts at its source connection point, joins its offset path (`append`
		// with connect true draws a line to the path's first point), and ends at its destination
		// connection point.
		path1.moveTo(l2d1.x1, l2d1.y1);
		lista1.add(new Point2D.Double(l2d1.x1, l2d1.y1));
		GeneralPath path2 = new GeneralPath();
		path2.moveTo(l2d2.x1, l2d2.y1);
		lista2.add(new Point2D.Double(l2d2.x1, l2d2.y1));
		path1.append(paths[0], true);
		path2.append(paths[1], true);
		path1.lineTo(l2d3.x1, l2d3.y1);
		lista1.add(new Point2D.Double(l2d3.x1, l2d3.y1));
		path2.lineTo(l2d4.x1, l2d4.y1);
		lista2.add(new Point2D.Double(l2d4.x1, l2d4.y1));
		// The own-track shape uses this arc's scaled thickness; the side shapes built below use
		// the antiparallel's thickness when an antiparallel exists.
		shape = stroke.createStrokedShape(path1);
		if (antiparallelo != null) {
			stroke = new BasicStroke((float) antiparallelo.getSpessoreScalato(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		}
		// Points added while building the paths are discarded; the side test needs the offset
		// points themselves.
		lista1.clear();
		lista2.clear();
		Map mappaPunti = GeometryUtils.buildOffsetPoints(puntiArco, 2.0 * semiInterdistanza, layerInfrastruttura.isArchiAltaQualita, pRiferimento);
		lista1.addAll((Collection<Point2D.Double>) mappaPunti.get(Integer.valueOf(0)));
		lista2.addAll((Collection<Point2D.Double>) mappaPunti.get(Integer.valueOf(1)));
		// When the test reports true, the second path becomes the direct side and the first the
		// antiparallel side.
		boolean primoPathAntiparallelo = isPrimoPathAntiparallelo(puntiArco, lista1, lista2, tipo);
		shapeDirettrice = stroke.createStrokedShape(primoPathAntiparallelo ? path2 : path1);
		shapeAntiparallelo = stroke.createStrokedShape(primoPathAntiparallelo ? path1 : path2);
		if (etichettaDiretta != null) etichettaDiretta.update();
		if (etichettaInversa != null) etichettaInversa.update();
		isInvalidato = false;
	}
	
	/**
	 * Classifies the first segment of the arc as r, c or l horizontally and d, m or u vertically
	 * (panel y grows downward). For example, from (0,0) to (10,-5) gives "r" and "u". It then
	 * passes these, with the first point of each offset list, the arc type and
	 * `sinistraPrevalente`, to `GeometryUtils.isCorrectSide`. It returns false when there are
	 * fewer than two arc points or an empty list.
	 */
	private boolean isPrimoPathAntiparallelo(LinkedList<Point2D.Double> puntiArco, LinkedList<Point2D.Double> lista1,
			LinkedList<Point2D.Double> lista2, IDatiTipoDiArco tipo) {
		if (puntiArco != null && lista1 != null && lista2 != null) {
			if (puntiArco.size() >= 2 && lista1.size() >= 1 && lista2.size() >= 1) {
				double deltaX = puntiArco.get(1).x - puntiArco.get(0).x;
				double deltaY = puntiArco.get(1).y - puntiArco.get(0).y;
				String orizzontale = deltaX > 0 ? "r" : deltaX == 0 ? "c" : "l";
				String verticale = deltaY > 0 ? "d" : deltaY == 0 ? "m" : "u";
				double[] xs = new double[2];
				double[] ys = new double[2];
				xs[0] = lista1.get(0).x;
				ys[0] = lista1.get(0).y;
				xs[1] = lista2.get(0).x;
				ys[1] = lista2.get(0).y;
				return GeometryUtils.isCorrectSide(xs, ys, orizzontale, verticale, tipo, sinistraPrevalente);
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Returns the two perpendicular points at this arc's head vertex on the side of the given
	 * locality: the first vertex when the locality is the source, otherwise the last.
	 * `aggiornaShape` links this arc's connection point to `[0]` and the antiparallel's to `[1]`.
	 * Points are compared in the locality's internal frame but returned in external panel
	 * coordinates.
	 */
	Point2D.Double[] getPuntiCollegamentoLocalitaSuArco(LocalitaInfrastruttura li, ArcoInfrastruttura arco, double d) {
		Point2D.Double[] pp = new Point2D.Double[2];
		Integer idAntiparallelo = layerInfrastruttura.getArcoAntiparallelo(arco.da.idArco);
		DatiArcoLocalita dal = li.mapArchiLocalita.get(arco.da.idArco);
		// Without an antiparallel `dap` is `dal`, so the position comparison below never swaps.
		DatiArcoLocalita dap = idAntiparallelo == null ? dal : li.mapArchiLocalita.get(idAntiparallelo);
		VerticeArcoInfrastruttura vTesta;
		VerticeArcoInfrastruttura vSuccessivo;
		if (arco.da.idLocalitaProvenienza == li.dl.idLocalita) {
			vTesta = arco.verticiIntermedi.get(0);
			vSuccessivo = arco.verticiIntermedi.get(1);
		} else {
			int n = arco.verticiIntermedi.size();
			vTesta = arco.verticiIntermedi.get(n - 1);
			vSuccessivo = arco.verticiIntermedi.get(n - 2);
		}
		Point2D.Double piTesta = li.daEsternoAInterno(layerInfrastruttura.getPointOnPanel(vTesta.en));
		Point2D.Double piSuccessivo = li.daEsternoAInterno(layerInfrastruttura.getPointOnPanel(vSuccessivo.en));
		Point2D.Double[] ppEsterni = getPuntiCollegamentoLocalitaSuArco(layerInfrastruttura.getPointOnPanel(vTesta.en),
				layerInfrastruttura.getPointOnPanel(vSuccessivo.en), d);
		Point2D.Double pi0 = li.daEsternoAInterno(ppEsterni[0]);
		Point2D.Double pi1 = li.daEsternoAInterno(ppEsterni[1]);
		Point2D.Double primo;
		Point2D.Double secondo;
		// Orders the points by internal y. On side D, with the next vertex to the left, `primo` is
		// the point with the smaller y. On the other sides the rule flips, and for those sides an
		// equal x counts as leftward.
		if (dal.lato == LatoStazione.D) {
			if (piSuccessivo.x < piTesta.x) {
				primo = pi0.y > pi1.y ? ppEsterni[1] : ppEsterni[0];
				secondo = pi0.y > pi1.y ? ppEsterni[0] : ppEsterni[1];
			} else {
				primo = pi0.y > pi1.y ? ppEsterni[0] : ppEsterni[1];
				secondo = pi0.y > pi1.y ? ppEsterni[1] : ppEsterni[0];
			}
		} else if (piSuccessivo.x <= piTesta.x) {
			primo = pi0.y > pi1.y ? ppEsterni[0] : ppEsterni[1];
			secondo = pi0.y > pi1.y ? ppEsterni[1] : ppEsterni[0];
		} else {
			primo = pi0.y > pi1.y ? ppEsterni[1] : ppEsterni[0];
			secondo = pi0.y > pi1.y ? ppEsterni[0] : ppEsterni[1];
		}
		// The arc placed before its antiparallel at the locality takes the second point, so the
		// two connections do not cross near the station.
		if (dal.posizione < dap.posizione) {
			pp[0] = secondo;
			pp[1] = primo;
		} else {
			pp[0] = primo;
			pp[1] = secondo;
		}
		return pp;
	}
	
	/**
	 * Vertices are invalidated too, so their own cached drawing is rebuilt along with the arc.
	 */
	void invalida() {
		isInvalidato = true;
		for (VerticeArcoInfrastruttura v: verticiIntermedi) {
			v.invalida();
		}
	}
	
	/**
	 * True only for arcs that belong to a line and are used in the IN or IC direction; such arcs
	 * are drawn through their antiparallel.
	 */
	public boolean isArcoInversoLinea() {
		if (isArcoInversoLinea != null)
				return isArcoInversoLinea;

		if(da.idLinea != null) {
			isArcoInversoLinea = IDatiArco.UsoArco.IN.equals(da.usoArco) ||
								IDatiArco.UsoArco.IC.equals(da.usoArco);
		} else isArcoInversoLinea = false;
		return  isArcoInversoLinea;
	}
    
	/**
	 * Inverse or hidden arcs keep their vertex list untouched. Starting from an empty list,
	 * regeneration always leaves exactly the two head vertices.
	 */
	void inizializzaVertici() {
		if (isDaNonDisegnare()) return;
		verticiIntermedi.clear();
		rigeneraVerticiDiTesta();
	}
	
	protected void rigeneraVerticiDiTesta() {
		if (layerInfrastruttura.isArcoFSB(da))
			rigeneraVerticiDiTestaArcoSemplice();
		else
			rigeneraVerticiDiTestaArcoDoppio();
	}
	
	/**
	 * Returns false when the arc's line is not among the permitted lines. Otherwise it tests,
	 * against the rectangle, each segment from the source external point through every vertex to
	 * the destination external point. The first segment that intersects makes it true.
	 */
	protected boolean isVisibile(Rectangle2D.Double rc) {
		/**
		 * Se e' inibita la linea, non plottata
		 */
		if (da.idLinea != null && !layerInfrastruttura.getLineePermesse().contains(da.idLinea))
			return false;

		Point2D.Double p2d;
		Point2D.Double currentPoint = this.getPEsternoSrc();
		Line2D.Double l2d = new Line2D.Double();
		for (VerticeArcoInfrastruttura v: verticiIntermedi) {
			p2d = layerInfrastruttura.getPointOnPanel(v.en);
			l2d.x1 = currentPoint.x;
			l2d.y1 = currentPoint.y;
			l2d.x2 = p2d.x;
			l2d.y2 = p2d.y;
			currentPoint = p2d;
			if (l2d.intersects(rc)) return true;
		}
		Point2D.Double pEsternoDst = getPEsternoDst();
		l2d.x1 = currentPoint.x;
		l2d.y1 = currentPoint.y;
		l2d.x2 = pEsternoDst.x;
		l2d.y2 = pEsternoDst.y;
		if (l2d.intersects(rc)) return true;
		return false;
	}
	
	/**
	 * Each bisector line contributes its two endpoints, one to each list, with the first bisector
	 * seeding the lists in order. For each next bisector, if `GeometryUtils.segmentsIntersect(p0,
	 * p1, p0alt, p1alt)` is true, its endpoints go to the lists swapped.
	 */
	private LinkedList<Point2D.Double> []	getListePuntiDaBisettrici(LinkedList<Line2D.Double> listaBisettrici) {
		LinkedList<Point2D.Double>[] listePuntiDaBisettrici = new LinkedList[2];
		listePuntiDaBisettrici[0] = new LinkedList<Point2D.Double>();
		listePuntiDaBisettrici[1] = new LinkedList<Point2D.Double>();
		/**
		 * prima biforcazione: costruisce la variante sulla base delle bisettrici
		 */
		if (!listaBisettrici.isEmpty()) {
			listePuntiDaBisettrici[0].add(new Point2D.Double(listaBisettrici.getFirst().x1, listaBisettrici.getFirst().y1));
			listePuntiDaBisettrici[1].add(new Point2D.Double(listaBisettrici.getFirst().x2, listaBisettrici.getFirst().y2));
					
		}
		Line2D.Double l2d0, l2d1;
		Point2D.Double p0, p1, p0alt, p1alt;
		int i;
		for (i=0; i<listaBisettrici.size()-1; i++) {
			l2d0 = listaBisettrici.get(i);
			l2d1 = listaBisettrici.get(i+1);
			p0 = new Point2D.Double(l2d0.x1, l2d0.y1);
			p1 = new Point2D.Double(l2d1.x1, l2d1.y1);
			p0alt = new Point2D.Double(l2d0.x2, l2d0.y2);
			p1alt = new Point2D.Double(l2d1.x2, l2d1.y2);
			if (GeometryUtils.segmentsIntersect(p0, p1, p0alt, p1alt)) {
				listePuntiDaBisettrici[0].addLast(p1alt);
				listePuntiDaBisettrici[1].addLast(p1);
			}
			else {
				listePuntiDaBisettrici[0].addLast(p1);
				listePuntiDaBisettrici[1].addLast(p1alt);
			}
		}
		return listePuntiDaBisettrici;
	}

	/**
	 * Combines the inverse-of-line test with the visibility field; used by drawing, by `getColore`
	 * on the antiparallel and by `inizializzaVertici`.
	 */
	protected boolean isDaNonDisegnare() {
		return this.isArcoInversoLinea() || !isVisibile;
	}
	
	@Override
	public void drag(Point p1, Point p2) {
		int j = -1;
		double distanzaMinima = Double.MAX_VALUE, dist1;
		Point2D.Double z1 = new Point2D.Double(p1.x, p1.y);
		Point2D.Double z2 = new Point2D.Double(p2.x, p2.y);
		Point2D.Double po = null, pn = null;
		GeoPoint geopoint = null;
		if (!verticiIntermedi.isEmpty()) {
			
			for(int i=0; i<verticiIntermedi.size()-1; i++) {
				VerticeArcoInfrastruttura verticePartenza = verticiIntermedi.get(i);
				po = layerInfrastruttura.getPointOnPanel(verticePartenza.en);
				VerticeArcoInfrastruttura verticeArrivo = verticiIntermedi.get(i+1);
				geopoint = new GeoPoint();
				geopoint = layerInfrastruttura.getEastNorthingFromPointOnPanel(z1);
				pn = layerInfrastruttura.getPointOnPanel(verticeArrivo.en);
				dist1 = GeometryUtils.pointLineDistance(layerInfrastruttura.getPointOnPanel(geopoint),
						new Line2D.Double(po.x, po.y, pn.x, pn.y)); 
				if (dist1<distanzaMinima) {
					j = i+1;
					distanzaMinima = dist1;
				}
			}
		}
		
		/*
		 * introduce il nuovo vertice
		 */
		if (distanzaMinima < getInterdistanzaSelezionabile(layerInfrastruttura.getArcoInfrastrutturaAntiparallelo(this)) / 2) {
			geopoint = layerInfrastruttura.getEastNorthingFromPointOnPanel(z2);
			VerticeArcoInfrastruttura vi = new VerticeArcoInfrastruttura(this, true, geopoint);
			verticiIntermedi.add(j,vi);
			isModificato = true;
			invalida();
			/*
			 * adegua il DragTest
			 */
			Collection<GraphicObject> coll = layerInfrastruttura.pannelloGrafico.getSetOggettiDrag();
			Iterator<GraphicObject> iter = coll.iterator();
			GraphicObject go;
			while (iter.hasNext()) {
				go = iter.next();
				if (!(go instanceof ArcoInfrastruttura)) {
					iter.remove();
					layerInfrastruttura.pannelloGrafico.getOggettiSelezionati().remove(go);
				}
			}
			coll.remove(this);
			coll.add(vi);
			layerInfrastruttura.addOggettoSelezionato(vi);
		}
	}

	/**
	 * calcola i due punti sulla perpendicolare al tronco po-cp,
	 * da una parte e dall'altra di po, a distanza d/2
	 * @param po
	 * @param cp
	 * @param d
	 */
	private Point2D.Double[] getPuntiCollegamentoLocalitaSuArco(Point2D.Double po, Point2D.Double cp, double d) {
		Point2D.Double[] pp = new Point2D.Double[2];
		double r, cos = 0;
		double deltaX, deltaY;
		if (po.equals(cp)) {
			pp[0] = new Point2D.Double(po.x, po.y + d*0.5);
			pp[1] = new Point2D.Double(po.x, po.y - d*0.5);
			return pp;
		}
		/*
		 * tronco verticale
		 */
		if (Math.abs(po.x-cp.x) < 0.0001) {
			pp[0] = new Point2D.Double(po.x + d*0.5, po.y);
			pp[1] = new Point2D.Double(po.x - d*0.5, po.y);
			return pp;
		}
		/*
		 * tronco orizzontale
		 */
		else if (Math.abs(po.y-cp.y) < 0.0001) {
			pp[0] = new Point2D.Double(po.x, po.y + d*0.5);
			pp[1] = new Point2D.Double(po.x, po.y - d*0.5);
			return pp;
		}
		else {
			cos = (po.y - cp.y) / (po.x - cp.x);
		}
		/*
		 * retta perpendicolare all'arco
		 */
		cos = -1/cos;
		r = d*0.5 / Math.sqrt(1+cos*cos);
		deltaX = r;
		deltaY = cos * deltaX; 
		pp[0] = new Point2D.Double(po.x+deltaX, po.y+deltaY);
		pp[1] = new Point2D.Double(po.x-deltaX, po.y-deltaY);
		return pp;
	}
	
	/**
	 * With `lockDimensioniArchi` sizes stay fixed on screen; otherwise they follow the layer
	 * scale, so thickness 2 at scale 1.5 becomes 3.
	 */
	private double getSpessoreScalato() {
		if (layerInfrastruttura.lockDimensioniArchi)
			return this.spessore;
		return this.spessore * layerInfrastruttura.getScalaArchi();
	}
	
	private double getInterdistanzaArchiSempliciScalata() {
		if (layerInfrastruttura.lockDimensioniArchi)
			return this.interdistanzaArchiSemplici;
		return this.interdistanzaArchiSemplici * layerInfrastruttura.getScalaArchi();
	}
	
	private double getInterdistanzaArchiDoppiScalata() {
		if (layerInfrastruttura.lockDimensioniArchi)
			return this.interdistanzaArchiDoppi;
		return this.interdistanzaArchiDoppi * layerInfrastruttura.getScalaArchi();
	}
	
	/**
	 * Head vertices are skipped because they are rebuilt from the localities; each inner vertex
	 * applies the same drag.
	 */
	void traslaVerticiIntermedi(Point p1, Point p2) {
		int i;
		/*
		 * non agire sul primo e sull'ultimo vertice
		 */
		for (i=1; i<verticiIntermedi.size()-1; i++) {
			VerticeArcoInfrastruttura vi = verticiIntermedi.get(i);
			vi.drag(p1, p2);
		}
	}
	
	void setEtichettaDiretta(EtichettaArcoInfrastruttura eai) {
		etichettaDiretta = eai;
	}

	void setEtichettaInversa(EtichettaArcoInfrastruttura eai) {
		etichettaInversa = eai;
	}
	
	/**
	 * Labels are updated before drawing so they follow the current geometry; the direct label is
	 * drawn before the inverse one.
	 */
	void disegnaEtichette(Graphics2D g2d, LabelState labelstate) {
		if (etichettaDiretta != null) etichettaDiretta.update();
		if (etichettaInversa != null) etichettaInversa.update();
		if (etichettaDiretta != null) etichettaDiretta.disegna(g2d, labelstate);
		if (etichettaInversa != null) etichettaInversa.disegna(g2d, labelstate);
	}

	/**
	 * Places each head vertex `DISTANZA_PRIMO_VERTICE_DA_LOCALITA` away in x, in the locality's
	 * internal frame: leftward for side S, rightward otherwise. An internal point (50,20) on side
	 * S gives (40,20). The point is then converted to external and geographic coordinates.
	 */
	private void rigeneraVerticiDiTestaArcoSemplice() {
		LocalitaInfrastruttura li1 = layerInfrastruttura.mapLocalitaInfrastruttura.get(da.idLocalitaProvenienza);
		LocalitaInfrastruttura li2 = layerInfrastruttura.mapLocalitaInfrastruttura.get(da.idLocalitaDestinazione);
		Point2D.Double p1 = getPInterno(li1);
		Point2D.Double p2 = getPInterno(li2);
		Point2D.Double p0, p3;
		p0 = new Point2D.Double(p1.x, p1.y);
		p3 = new Point2D.Double(p2.x, p2.y);
		/**
		 * piazza i vertici di testa
		 */
		DatiArcoLocalita.LatoStazione lato1 = li1.getDatiArcoLocalita(this).lato;
		DatiArcoLocalita.LatoStazione lato2 = li2.getDatiArcoLocalita(this).lato;
		Point2D.Double p01 = new Point2D.Double(p0.x + (lato1 == DatiArcoLocalita.LatoStazione.S? -DISTANZA_PRIMO_VERTICE_DA_LOCALITA : DISTANZA_PRIMO_VERTICE_DA_LOCALITA), 
				p0.y);
		Point2D.Double p03 = new Point2D.Double(p3.x + (lato2 == DatiArcoLocalita.LatoStazione.S? -DISTANZA_PRIMO_VERTICE_DA_LOCALITA : DISTANZA_PRIMO_VERTICE_DA_LOCALITA), 
				p3.y);
		Point2D.Double pE1 = li1.daInternoAEsterno(p01);
		Point2D.Double pE2 = li2.daInternoAEsterno(p03);
		// Replaces the existing head vertices but keeps inner ones; with zero or one vertex
		// nothing is removed and both heads are added.
		if (verticiIntermedi.size() >1) {
			verticiIntermedi.removeFirst();
			verticiIntermedi.removeLast();
		}
		// When drawing to the back buffer, the panel width and height are subtracted before
		// converting to geographic coordinates.
		if (layerInfrastruttura.isDisegnoSuBackBuffer()) {
			pE1.x -= layerInfrastruttura.pannelloGrafico.getWidth();
			pE1.y -= layerInfrastruttura.pannelloGrafico.getHeight();
		}
		if (layerInfrastruttura.isDisegnoSuBackBuffer()) {
			pE2.x -= layerInfrastruttura.pannelloGrafico.getWidth();
			pE2.y -= layerInfrastruttura.pannelloGrafico.getHeight();
		}
		verticiIntermedi.addFirst(new VerticeArcoInfrastruttura(this, false, layerInfrastruttura.getEastNorthingFromPointOnPanel(pE1)));
		verticiIntermedi.addLast(new VerticeArcoInfrastruttura(this, false, layerInfrastruttura.getEastNorthingFromPointOnPanel(pE2)));
		invalida();
	}

	/**
	 * Without an antiparallel each end is placed from this arc's own connection point. With one,
	 * each end uses the lower of the two arcs' positions at that locality. Positions 3 and 4 both
	 * give slot 3, so the pair shares the same head point.
	 */
	private void rigeneraVerticiDiTestaArcoDoppio() {
		ArcoInfrastruttura antiparallelo = layerInfrastruttura.getArcoInfrastrutturaAntiparallelo(this);
		if (antiparallelo == null) {
			rigeneraVertice1DiTestaArcoDoppioSenzaAntiparallelo();
			rigeneraVertice2DiTestaArcoDoppioSenzaAntiparallelo();;
		} else {
			LocalitaInfrastruttura lisp = layerInfrastruttura.mapLocalitaInfrastruttura.get(da.idLocalitaProvenienza);
			DatiArcoLocalita dal = lisp.mapArchiLocalita.get(da.idArco);
			DatiArcoLocalita dap = lisp.mapArchiLocalita.get(antiparallelo.da.idArco);
			int up = Math.min(dal.posizione, dap.posizione);
            rigeneraVertice1DiTestaArcoDoppioMediato(antiparallelo, up);
            
            LocalitaInfrastruttura lisd = layerInfrastruttura.mapLocalitaInfrastruttura.get(da.idLocalitaDestinazione);
			dal = lisd.mapArchiLocalita.get(da.idArco);
			dap = lisd.mapArchiLocalita.get(antiparallelo.da.idArco);
            up = Math.min(dal.posizione, dap.posizione);
            rigeneraVertice2DiTestaArcoDoppioMediato(antiparallelo, up);
		}
	}

	/**
	 * `py` is the midpoint of `p1` with itself, so the head sits at the set distance from the
	 * internal connection point. This must run before the end-vertex method: from an empty list it
	 * leaves one vertex, which the second call keeps as the list then has size 1.
	 */
	private void rigeneraVertice1DiTestaArcoDoppioSenzaAntiparallelo() {
		LocalitaInfrastruttura li = layerInfrastruttura.mapLocalitaInfrastruttura.get(da.idLocalitaProvenienza);
		Point2D.Double p1 = getPInterno(li);
		Point2D.Double p3 = p1;
		Point2D.Double py = new Point2D.Double((p1.x + p3.x) / 2, (p1.y + p3.y) / 2);
		LatoStazione lato = li.getDatiArcoLocalita(this).lato;
		Point2D.Double p0 = new Point2D.Double(py.x + (lato == DatiArcoLocalita.LatoStazione.S? - DISTANZA_PRIMO_VERTICE_DA_LOCALITA : DISTANZA_PRIMO_VERTICE_DA_LOCALITA),
				py.y);
		Point2D.Double pE = li.daInternoAEsterno(p0);
		if (layerInfrastruttura.isDisegnoSuBackBuffer()) {
			pE.x -= layerInfrastruttura.pannelloGrafico.getWidth();
			pE.y -= layerInfrastruttura.pannelloGrafico.getHeight();
		}
		if (verticiIntermedi.size() >1) {
			verticiIntermedi.removeFirst();
		}
		verticiIntermedi.addFirst(new VerticeArcoInfrastruttura(this, false, layerInfrastruttura.getEastNorthingFromPointOnPanel(pE)));
		invalida();
	}

	private void rigeneraVertice2DiTestaArcoDoppioSenzaAntiparallelo() {
		LocalitaInfrastruttura li = layerInfrastruttura.mapLocalitaInfrastruttura.get(da.idLocalitaDestinazione);
		Point2D.Double p3 = getPInterno(li);
		Point2D.Double p2 = p3;
		Point2D.Double py = new Point2D.Double((p3.x + p2.x) / 2, (p3.y + p2.y) / 2);
		LatoStazione lato = li.getDatiArcoLocalita(this).lato;
		Point2D.Double pE = li.daInternoAEsterno(new Point2D.Double(py.x + (lato == DatiArcoLocalita.LatoStazione.S? -DISTANZA_PRIMO_VERTICE_DA_LOCALITA : DISTANZA_PRIMO_VERTICE_DA_LOCALITA),
				py.y));
		if (layerInfrastruttura.isDisegnoSuBackBuffer()) {
			pE.x -= layerInfrastruttura.pannelloGrafico.getWidth();
			pE.y -= layerInfrastruttura.pannelloGrafico.getHeight();
		}
		/**
		 * non cancellare il primo: solo il secondo
		 */
		if (verticiIntermedi.size() >1) {
			verticiIntermedi.removeLast();
		}
		verticiIntermedi.addLast(new VerticeArcoInfrastruttura(this, false, layerInfrastruttura.getEastNorthingFromPointOnPanel(pE)));
		invalida();
	}

    /**
     * Same placement as the unmediated version, but the internal point comes from the shared
     * double-arc slot `up` on the arc's side of the source locality.
     */
    private void rigeneraVertice1DiTestaArcoDoppioMediato(ArcoInfrastruttura antiparallelo, int up) {
		LocalitaInfrastruttura li = layerInfrastruttura.mapLocalitaInfrastruttura.get(da.idLocalitaProvenienza);
		LatoStazione lato = li.getDatiArcoLocalita(this).lato;
		Point2D.Double p3 = li.getPuntoInternoCollegamentoArcoDoppio(up, lato);
		Point2D.Double pE = li.daInternoAEsterno(new Point2D.Double(p3.x + (lato == DatiArcoLocalita.LatoStazione.S? -DISTANZA_PRIMO_VERTICE_DA_LOCALITA : DISTANZA_PRIMO_VERTICE_DA_LOCALITA), 
				p3.y));
		if (layerInfrastruttura.isDisegnoSuBackBuffer()) {
			pE.x -= layerInfrastruttura.pannelloGrafico.getWidth();
			pE.y -= layerInfrastruttura.pannelloGrafico.getHeight();
		}
		if (verticiIntermedi.size() >1) {
			verticiIntermedi.removeFirst();
		}
		verticiIntermedi.addFirst(new VerticeArcoInfrastruttura(this, false, layerInfrastruttura.getEastNorthingFromPointOnPanel(pE)));
		invalida();
	}

	/**
	 * Destination counterpart of the start-vertex method, using the shared slot at the destination
	 * locality; it replaces only the last vertex.
	 */
	private void rigeneraVertice2DiTestaArcoDoppioMediato(ArcoInfrastruttura antiparallelo, int up) {
		LocalitaInfrastruttura li = layerInfrastruttura.mapLocalitaInfrastruttura.get(da.idLocalitaDestinazione);
		LatoStazione lato = li.getDatiArcoLocalita(this).lato;
		Point2D.Double p2 = li.getPuntoInternoCollegamentoArcoDoppio(up, lato);
		Point2D.Double pE = li.daInternoAEsterno(new Point2D.Double(p2.x + (lato == DatiArcoLocalita.LatoStazione.S? -DISTANZA_PRIMO_VERTICE_DA_LOCALITA : DISTANZA_PRIMO_VERTICE_DA_LOCALITA), 
				p2.y));
		if (layerInfrastruttura.isDisegnoSuBackBuffer()) {
			pE.x -= layerInfrastruttura.pannelloGrafico.getWidth();
			pE.y -= layerInfrastruttura.pannelloGrafico.getHeight();
		}
		/**
		 * non cancellare il primo: solo il secondo
		 */
		if (verticiIntermedi.size() >1) {
			verticiIntermedi.removeLast();
		}
		verticiIntermedi.addLast(new VerticeArcoInfrastruttura(this, false, layerInfrastruttura.getEastNorthingFromPointOnPanel(pE)));
		invalida();
	}
	
}
