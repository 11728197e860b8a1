/*
 * Draws one run of a train family on a network layer as a polyline from the departure locality to
 * the arrival locality, with an 8×8 dot for each intermediate stop that is not a transit, a
 * direction arrow and optional minute labels, all in the category colour. The constructor asks
 * each locality in the layer's map for an end vertex, and drag can later insert intermediate
 * vertices. The stroked outline is built lazily by aggiornaShape on the next disegna, which also
 * places the stops. invalida, drag and svuotaVertici set it back to null so it is rebuilt. Points
 * and angles along the line are found by arc-length walks over vertici.
 */
package com.cymelia.reticolare2;

import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.GeometryUtils;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class ArcoEsternoReticolare  extends GraphicObject {
	

	int idCategoria, idCollezione, idLocalitaProvenienza, idLocalitaDestinazione ;
	/**
	 * passaggioPrec and passaggioSucc are 1-based positions in the family's route list, so every
	 * lookup uses index minus one; offsetOrario is in seconds.
	 */
	int passaggioPrec, passaggioSucc, offsetOrario, corsa;
	
	Integer idFamiglia = null;

	/**
	 * Cached stroked outline of the polyline; null means stale, and getShapeContenitrici returns
	 * null until disegna rebuilds it.
	 */
	private Shape shape;

	protected LayerReticolare layerReticolare;
	
	/**
	 * First and last entries are the end vertices supplied by the localities, and
	 * getVerticeSrc/getVerticeDst cast them; any others were inserted by drag. The angle methods
	 * need at least two entries.
	 */
	protected LinkedList <VerticeArcoReticolare> vertici = new LinkedList <>();
	
	
	private static final float SPESSORE_PREDEFINITO = 2;
	
	protected static Stroke STROKE_ORARIO = new BasicStroke(
			SPESSORE_PREDEFINITO, 
			BasicStroke.CAP_ROUND, 
			BasicStroke.JOIN_ROUND) ; 
	
	/**
	 * Dashed stroke (5 on, 5 off), chosen when the run repeats less often than hourly.
	 */
	protected static Stroke STROKE_MULTIPLI_ORA = new BasicStroke(
			SPESSORE_PREDEFINITO, 
			BasicStroke.CAP_ROUND, 
			BasicStroke.JOIN_ROUND,
			10,
			new float[]{5},
			0) ;
	
	protected Stroke stroke;
	
	/**
	 * Coordinates stay null until aggiornaShape assigns them.
	 */
	private final LinkedList<Fermata> fermate;
	
	private final Freccia freccia;
	
	private static final Font FONT_PREDEFINITO_ORE = new Font("Arial", Font.PLAIN, 12);
	
	/**
	 * Stop marker: an 8×8 circle centred on the origin, translated to its coordinate only while it
	 * is being filled.
	 */
	class Fermata{
		Shape shape;
		Point2D.Double coordinate;
		Fermata() {
			super();
			this.shape = new Ellipse2D.Double(-4, -4, 8, 8);
		}
		
	}

	ArcoEsternoReticolare(
			LayerReticolare layerReticolare,
			Integer idFamiglia,
			int offsetSecondi, int corsa,
			int idLocalitaProvenienza, int idLocalitaDestinazione,
			int passaggioPrec, int passaggioSucc){
		super(layerReticolare);
		this.layerReticolare = layerReticolare;
		
		this.idFamiglia = idFamiglia;
		
		// Example: offsetSecondi 3600 gives offsetOrario 3600 for corsa 0 and 10800 for corsa 2.
		this.offsetOrario = (corsa + 1) * offsetSecondi;
		
		this.corsa = corsa;

		this.idLocalitaProvenienza = idLocalitaProvenienza;
		this.idLocalitaDestinazione = idLocalitaDestinazione;

		this.passaggioPrec = passaggioPrec;
		this.passaggioSucc = passaggioSucc;

		fermate = new LinkedList<>();
		
		// una fermata per ogni passaggio intermedio che non sia un transito
		for (int i = this.passaggioPrec + 1 ; i < this.passaggioSucc  ; i++){
			// Passage i is 1-based, hence get(i-1). Example: passaggioPrec 3 and passaggioSucc 6
			// test list indices 3 and 4.
			if (!layerReticolare.interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia).get(i-1).tipoPassaggio.isTransito())
				fermate.add(new Fermata());
		}
		
		idCollezione = layerReticolare.interfacciaOrario.getDatiFamiglie().getIdCollezione(idFamiglia);
		idCategoria = layerReticolare.interfacciaOrario.getDatiFamiglie().getIdCategoria(idFamiglia);
		// Only an offset strictly above 3600 seconds gets the dashed stroke; exactly one hour
		// stays solid.
		stroke = (offsetSecondi > 60 * 60) ? STROKE_MULTIPLI_ORA : STROKE_ORARIO;


				
		// Both localities must already be in mapLocalitaInserite; the departure vertex goes first
		// and the arrival vertex last.
		this.vertici.addFirst(layerReticolare.mapLocalitaInserite.get(idLocalitaProvenienza).creaVerticeArco(this));
		this.vertici.addLast(layerReticolare.mapLocalitaInserite.get(idLocalitaDestinazione).creaVerticeArco(this));
		
		setIsRotabile(false);
		freccia = new Freccia(this);
	}

	/**
	 * Draws the outline and stops, then the arrow, hour labels and travel-time label. Colour,
	 * stroke and each transform change are restored before returning.
	 */
	@Override
	public void disegna(Graphics2D g, LabelState labelState) {

		Color oldColor = g.getColor();
		if (shape == null)
			aggiornaShape();

		g.setColor(layerReticolare.interfacciaOrario.getAnagrafica().getCategorieTreno().getCategoria(this.idCategoria).getColore());
		Stroke oldStroke = g.getStroke();
		g.setStroke(this.stroke);

		// Filled rather than drawn because the shape is already the stroke's outline.
		g.fill(this.shape);
		
		for (Fermata fermata : fermate){
			g.translate(fermata.coordinate.x, fermata.coordinate.y);
			g.fill(fermata.shape);
			g.translate(-fermata.coordinate.x, -fermata.coordinate.y);
		}

		g.setStroke(oldStroke);
		
		
		LinkedList<DatiFamigliaPercorsoLocalita> passaggi = null;
		int mostraPartenza = layerReticolare.interfacciaOrario.getDatiFamiglie().getMostraOrariPartenza(idFamiglia);
		int mostraArrivo = layerReticolare.interfacciaOrario.getDatiFamiglie().getMostraOrariArrivo(idFamiglia);

		// The route is fetched only when labels are wanted; every later use of passaggi is guarded
		// by one of these same two flags.
		if(layerReticolare.disegnaTempiPercorrenza||layerReticolare.disegnaOrari)
			passaggi = layerReticolare.interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia);
		
		if(layerReticolare.disegnaDirezioniTreni){
			AffineTransform tx = g.getTransform();
			Point2D.Double c = freccia.getCoordinate();
			g.translate(c.x, c.y);
			g.rotate(Math.toRadians(freccia.getAngolo()));
			g.fill(freccia.getShape());
			g.setTransform(tx);
		}
		if(layerReticolare.disegnaOrari){

			AffineTransform tx = g.getTransform();
			// Labels show the minute within the hour: (time + delay + offsetOrario)/60%60.
			// Example: departure 29100 s, delay 0, offsetOrario 3600 gives 32700/60 = 545, and 545
			// % 60 = 5.
			if (mostraPartenza > 0){
				int ritardoPartenza = layerReticolare.interfacciaOrario.getDatiFamiglie().getRitardoPartenza(this.idFamiglia);
				if(!passaggi.get(passaggioPrec -1 ).tipoPassaggio.isTransito()){
					Integer partenza = passaggi.get(passaggioPrec -1 ).oraPartenza;
					String etichetta = (partenza == null) ? "--" : 
						String.valueOf((partenza + ritardoPartenza + offsetOrario )/60%60); 
					// The cache is keyed by the label text, so each distinct string is turned into
					// a glyph outline once.
					if(!layerReticolare.pannelloGrafico.cacheGrafica.contiene(etichetta))
						layerReticolare.pannelloGrafico.cacheGrafica.createShape(etichetta, etichetta, FONT_PREDEFINITO_ORE, g);
					Shape s = layerReticolare.pannelloGrafico.cacheGrafica.getShape(etichetta);
					Point2D.Double vertice = vertici.getFirst().getCoordinate();
					g.translate(vertice.x, vertice.y);
					double angolo = getAngoloPuntoIniziale();
					g.rotate(Math.toRadians(angolo));
					// Moves 25 units along the first segment and 2 above it.
					g.translate(+25, -2);
					// When the segment points leftwards the text would be upside down, so it is
					// turned 180° about its own centre.
					if(Math.cos(Math.toRadians(angolo))<0)
						g.rotate(Math.PI, s.getBounds2D().getCenterX(), s.getBounds2D().getCenterY());
					g.fill(s);
					g.setTransform(tx);
				}
				
				// The arrival-side label also adds ritardoPartenza and sits 15 units back from the
				// end vertex along the last segment.
				if(!passaggi.get(passaggioSucc -1 ).tipoPassaggio.isTransito()){
					Integer arrivo = passaggi.get(passaggioSucc -1 ).oraArrivo;
					String etichetta = (arrivo == null) ? "--" :
						String.valueOf(((arrivo + ritardoPartenza + offsetOrario )/60%60)); 
					if(!layerReticolare.pannelloGrafico.cacheGrafica.contiene(etichetta))
						layerReticolare.pannelloGrafico.cacheGrafica.createShape(etichetta, etichetta, FONT_PREDEFINITO_ORE, g);
					Shape s = layerReticolare.pannelloGrafico.cacheGrafica.getShape(etichetta);
					Point2D.Double vertice = vertici.getLast().getCoordinate();
					g.translate(vertice.x, vertice.y);
					double angolo = getAngoloPuntoFinale();
					g.rotate(Math.toRadians(angolo));
					g.translate(-15, -2);
					if(Math.cos(Math.toRadians(angolo))<0)
						g.rotate(Math.PI, s.getBounds2D().getCenterX(), s.getBounds2D().getCenterY());
					g.fill(s);
					g.setTransform(tx);
				}
			}
			// Shows the minutes remaining to the last passage's arrival. Example: last arrival
			// 36000, departure 29100, delay, asymmetry and offset 0 give 6900/60 = 115, shown as
			// 55.
			if (mostraArrivo > 0){

				int ritardoArrivo = layerReticolare.interfacciaOrario.getDatiFamiglie().getRitardoArrivo(this.idFamiglia);
				int primoArrivo = passaggi.getLast().oraArrivo;
				if(!passaggi.get(passaggioPrec -1 ).tipoPassaggio.isTransito()){
					Integer partenza = passaggi.get(passaggioPrec -1 ).oraPartenza;
					Integer intervallo = (partenza == null) ? null : primoArrivo + ritardoArrivo 
							- partenza 
							- passaggi.get(passaggioPrec -1 ).assimmetriaPartenza + offsetOrario;
					String etichetta =  (intervallo == null) ? "--" :
						String.valueOf(intervallo/60%60);
					if(!layerReticolare.pannelloGrafico.cacheGrafica.contiene(etichetta))
						layerReticolare.pannelloGrafico.cacheGrafica.createShape(etichetta, etichetta,  FONT_PREDEFINITO_ORE, g);
					Shape s = layerReticolare.pannelloGrafico.cacheGrafica.getShape(etichetta);
					Point2D.Double vertice =  vertici.getFirst().getCoordinate();
					g.translate(vertice.x, vertice.y);
					double angolo = getAngoloPuntoIniziale();
					g.rotate(Math.toRadians(angolo));
					// Placed below the line (positive y) so it does not overlap the
					// departure-minute label above it.
					g.translate(+5, 11 );
					if(Math.cos(Math.toRadians(angolo))<0)
						g.rotate(Math.PI, s.getBounds2D().getCenterX(), s.getBounds2D().getCenterY());
					g.fill(s);
					g.setTransform(tx);
				}

				if(!passaggi.get(passaggioSucc -1 ).tipoPassaggio.isTransito()){
					Integer arrivo = passaggi.get(passaggioSucc -1 ).oraArrivo;
					Integer intervallo = (arrivo == null) ? null : primoArrivo + ritardoArrivo 
							- arrivo 
							- passaggi.get(passaggioSucc -1 ).assimmetriaArrivo + offsetOrario ;
					String etichetta =  (intervallo == null) ? "--" :
						String.valueOf(intervallo/60%60);
					if(!layerReticolare.pannelloGrafico.cacheGrafica.contiene(etichetta))
						layerReticolare.pannelloGrafico.cacheGrafica.createShape(etichetta, etichetta,  FONT_PREDEFINITO_ORE, g);
					Shape s = layerReticolare.pannelloGrafico.cacheGrafica.getShape(etichetta);
					Point2D.Double vertice =  vertici.getLast().getCoordinate();
					g.translate(vertice.x, vertice.y);
					double angolo = getAngoloPuntoFinale();
					g.rotate(Math.toRadians(angolo));
					g.translate(-35 , 11);
					if(Math.cos(Math.toRadians(angolo))<0)
						g.rotate(Math.PI, s.getBounds2D().getCenterX(), s.getBounds2D().getCenterY());
					g.fill(s);
					g.setTransform(tx);
				}

			}
		}
		// Travel time in minutes mod 60, centred on the central point. Example: 29100 to 30000
		// gives 900/60 = 15, while 4500 s would show 15 as well.
		if (layerReticolare.disegnaTempiPercorrenza){

			AffineTransform tx = g.getTransform();
			Integer partenza =  passaggi.get(passaggioPrec -1 ).oraPartenza;
			Integer arrivo = passaggi.get(passaggioSucc -1 ).oraArrivo;
			String etichetta = ((partenza == null) || (arrivo == null)) ? "--"
					: String.valueOf((arrivo - partenza)/60%60);
			if(!layerReticolare.pannelloGrafico.cacheGrafica.contiene(etichetta))

				layerReticolare.pannelloGrafico.cacheGrafica.createShape(etichetta, etichetta, FONT_PREDEFINITO_ORE, g);
			Shape s = layerReticolare.pannelloGrafico.cacheGrafica.getShape(etichetta);
			Point2D.Double vertice = getCoordinatePuntoCentrale();
			g.translate(vertice.x, vertice.y);
			double angolo = getAngoloPuntoCentrale();
			g.rotate(Math.toRadians(angolo));
			Rectangle2D b = s.getBounds2D();
			// Both branches centre the text horizontally on the point; the flipped case needs a
			// larger vertical shift because the 180° turn mirrors the baseline.
			if(Math.cos(Math.toRadians(angolo))<0){
				g.rotate(Math.PI, b.getCenterX(), b.getCenterY());
				g.translate(b.getWidth()/2, -13);
			}else
				g.translate(-b.getWidth()/2, -3);
			g.fill(s);
			g.setTransform(tx);
		}

		g.setColor(oldColor);
	}
	@Override
	public Collection<Shape> getShapeContenitrici() {
		if (shape == null)
			return null;
		Set<Shape> shapes = new HashSet<Shape>();
		shapes.add(shape);

		return shapes;
	}
	/**
	 * Joins the vertices in list order, strokes the path into an outline, and then spreads the
	 * stops evenly by length. Example: two stops land at 1/3 and 2/3 of the length. With fewer
	 * than two vertices nothing changes.
	 */
	private void aggiornaShape() {
		if (vertici.size() < 2)
			return;
		GeneralPath shape = new GeneralPath();
		VerticeArcoReticolare vertPrec = null;

		for (VerticeArcoReticolare vert : vertici) {
			if (vertPrec == null)
				shape.moveTo(vert.getCoordinate().x, vert.getCoordinate().y);
			else
				shape.lineTo(vert.getCoordinate().x, vert.getCoordinate().y);
			vertPrec = vert;
		}
		this.shape = stroke.createStrokedShape(shape);
		
		int i = 0;
		for (Fermata c : fermate)
			c.coordinate = getCoordinateFermata(i++,fermate.size());

	}
	/**
	 * Maps the pointer back into this object's coordinates through the inverse of the layer and
	 * object transforms. If a segment lies within 2 units, it inserts a vertex there and hands the
	 * drag over to that vertex.
	 */
	@Override
	public void drag(Point fixed, Point dragged) {
		Integer indiceNuovoVertice = null;
		AffineTransform tr = new AffineTransform(layerReticolare.getTransform());
		tr.concatenate(getTransform());
		double distVert = Double.MAX_VALUE;

		Point2D punto = new Point2D.Double(dragged.x, dragged.y);
		if (layerReticolare.isUsaBackBuffer()) {
			// With the back buffer on, the pointer is shifted by the panel's width and height
			// before being inverted.
			punto.setLocation(punto.getX() + layerReticolare.pannelloGrafico.getWidth(),
					punto.getY() + layerReticolare.pannelloGrafico.getHeight());
		}
		try {
			tr.inverseTransform(punto, punto);
		}
		catch (NoninvertibleTransformException e) {
			// A singular transform makes the drag a no-op.
			return;
		}
		Point2D.Double puntoReferenza = new Point2D.Double(punto.getX(), punto.getY());

		// cerca il segmento più vicino al punto trascinato in cui inserire un nuovo vertice
		int i = 0;
		if (!this.vertici.isEmpty()) {
			Iterator<VerticeArcoReticolare> it = this.vertici.iterator();
			VerticeArcoReticolare verticePrecedente = it.next();
			VerticeArcoReticolare verticeSuccessivo;
			while (it.hasNext()) {
				verticeSuccessivo = it.next();
				Point2D.Double cP = verticePrecedente.getCoordinate();
				Point2D.Double cS = verticeSuccessivo.getCoordinate();
				Line2D.Double lineaLoc = new Line2D.Double(cP.x, cP.y, cS.x, cS.y);
				double distLoc = GeometryUtils.pointLineDistance(puntoReferenza, lineaLoc);
				if (distLoc < 2.0 && distVert > distLoc) {
					distVert = distLoc;
					// The new vertex goes right after the segment's start vertex. Example: on
					// vertices A,B,C a hit on B–C (i = 1) gives index 2, so the list becomes
					// A,B,new,C.
					indiceNuovoVertice = i + 1;
				}
				verticePrecedente = verticeSuccessivo;
				i++;
			}
		}
		if (indiceNuovoVertice != null) {
			VerticeArcoReticolare nuovoVertice = new VerticeArcoReticolare(this, new Point2D.Double(punto.getX(),
					punto.getY()));
			vertici.add(indiceNuovoVertice, nuovoVertice);

			Collection<GraphicObject> oggettiDrag = this.layerReticolare.pannelloGrafico.getSetOggettiDrag();
			Iterator<GraphicObject> itOD = oggettiDrag.iterator();
			while (itOD.hasNext()) {
				GraphicObject oD = itOD.next();
				// Only other arcs stay in the drag set; every other dragged object is also
				// deselected.
				if (!(oD instanceof ArcoEsternoReticolare)) {
					itOD.remove();
					this.layerReticolare.pannelloGrafico.getOggettiSelezionati().remove(oD);
				}
			}
			// Swaps this arc for the new vertex so that further pointer motion moves the vertex,
			// and nulls the shape so it bends on the next draw.
			oggettiDrag.remove(this);
			oggettiDrag.add(nuovoVertice);
			this.layerReticolare.addOggettoSelezionato(nuovoVertice);
			this.shape = null;
		}
	}

	/**
	 * True only if the family's current category and this arc's stored collection are both among
	 * the permitted ones.
	 */
	boolean isDaDisegnare() {
		
		return this.layerReticolare.classifichePermesse.contains(
			this.layerReticolare.interfacciaOrario.getDatiFamiglie().getIdCategoria(this.idFamiglia))
				&& this.layerReticolare.collezioniPermesse.contains(this.idCollezione);
	}

	/**
	 * Also resets the arrow so it is recomputed from the current vertices.
	 */
	void invalida() {
		this.shape = null;
		this.freccia.invalida();
	}
	
	/**
	 * Stop i of n sits at (i+1)/(n+1) of the total length. Example: i = 0, n = 3 gives 0.25.
	 */
	private Point2D.Double getCoordinateFermata(int i, int n) {
		float posizioneRelativa =  ((i + 1F) / (n + 1F));
		return getCoordinatePuntoSuArco(posizioneRelativa);
	}
	
	/**
	 * n is the number of spans between stops. For odd n, 0.5 falls mid-span. For even n,
	 * (n-1)/(2n) is the middle of the span just before the central stop. Example: one stop gives n
	 * = 2 and 1/4; three stops give n = 4 and 3/8.
	 */
	Point2D.Double getCoordinatePuntoCentrale(){
		int n = fermate.size() +1;
		return getCoordinatePuntoSuArco((n % 2 == 0 ) ? ((n - 1F) / (n * 2F)) : 0.5F);
	}
	
	/**
	 * Angle in degrees, in [0,360), of the segment that contains the point one third of the way
	 * along the total length. It returns 0 when no segment is found.
	 */
	double getAngoloPuntoCentrale(){
		double distanzaTotale = 0;
		{
			VerticeArcoReticolare precedente = null;
			for (VerticeArcoReticolare v : this.vertici) {
				if (precedente != null)
					distanzaTotale += (precedente.getCoordinate().distance(v.getCoordinate()));
				precedente = v;
			}
		}			
		double distanza = distanzaTotale * 0.33;
		double distanzaParziale = 0;
		{
			VerticeArcoReticolare precedente = null;
			for (VerticeArcoReticolare v : this.vertici) {
				if (precedente != null) {
					double distSeg = (precedente.getCoordinate().distance(v.getCoordinate()));
					if (distanza <= distanzaParziale + distSeg) {
						Point2D.Double p1 = precedente.getCoordinate();
						Point2D.Double p2 = v.getCoordinate();
						// Slope plus π when the segment runs leftwards gives the screen direction
						// used by Graphics2D.rotate. Example: (0,0) to (-1,1) gives -45° + 180° =
						// 135°.
						double angolo = Math.atan((p1.y - p2.y) / (p1.x - p2.x));
						if(p2.x < p1.x) angolo += Math.PI;
						angolo =  Math.toDegrees(angolo);
						if(angolo < 0) angolo += 360.0;
						return angolo;
					}
					distanzaParziale += distSeg;
				}
				precedente = v;
			}
		}
		return 0;
	}

	/**
	 * Direction of the first segment, using the same angle convention as getAngoloPuntoCentrale;
	 * needs at least two vertices.
	 */
	double getAngoloPuntoIniziale(){
		Point2D.Double p1, p2;
		{
			VerticeArcoReticolare v0 = vertici.get(0);
			VerticeArcoReticolare v1 = vertici.get(1);
			p1 = v0.getCoordinate();
			p2 = v1.getCoordinate();
		}
		double angolo = Math.atan((p1.y - p2.y) / (p1.x - p2.x));
		if(p2.x < p1.x) angolo += Math.PI;
		angolo =  Math.toDegrees(angolo);
		if(angolo < 0) angolo += 360.0;
		return angolo;
	}

	/**
	 * Direction of the last segment, from the second-to-last vertex to the last one.
	 */
	double getAngoloPuntoFinale(){
		Point2D.Double p1, p2;
		{
			VerticeArcoReticolare v0 = vertici.get(vertici.size() - 2);
			VerticeArcoReticolare v1 = vertici.get(vertici.size() - 1);
			p1 = v0.getCoordinate();
			p2 = v1.getCoordinate();
		}
		double angolo = Math.atan((p1.y - p2.y) / (p1.x - p2.x));
		if(p2.x < p1.x) angolo += Math.PI;
		angolo =  Math.toDegrees(angolo);
		if(angolo < 0) angolo += 360.0;
		return angolo;
	}

	/**
	 * Walks the segments until the accumulated length reaches the target, then interpolates
	 * linearly. Example: segments of 10 and 30, position 0.5, target 20, giving one third of the
	 * way along the second segment. It returns null when no segment is reached.
	 */
	private Point2D.Double getCoordinatePuntoSuArco(float posizioneRelativa){
		if (posizioneRelativa < 0 || posizioneRelativa > 1)
			throw new IllegalArgumentException("La posizione del punto su arco dev'essere compresa tra 0 e 1 inclusi");
		double distanzaTotale = 0;
		{
			VerticeArcoReticolare precedente = null;
			for (VerticeArcoReticolare v : this.vertici) {
				if (precedente != null)
					distanzaTotale += (precedente.getCoordinate().distance(v.getCoordinate()));
				precedente = v;
			}
		}
		double distanza = distanzaTotale * posizioneRelativa;
		double distanzaParziale = 0;
		{
			VerticeArcoReticolare precedente = null;
			for (VerticeArcoReticolare v : this.vertici) {
				if (precedente != null) {
					double distSeg = (precedente.getCoordinate().distance(v.getCoordinate()));
					if (distanza <= distanzaParziale + distSeg) {
						double posizioneSeg = distanza - distanzaParziale;
						Point2D.Double p = new Point2D.Double();
						p.x = precedente.getCoordinate().x
								+ (posizioneSeg / distSeg * (v.getCoordinate().x - precedente.getCoordinate().x));
						p.y = precedente.getCoordinate().y
								+ (posizioneSeg / distSeg * (v.getCoordinate().y - precedente.getCoordinate().y));
						return p;
					}
					distanzaParziale += distSeg;
				}
				precedente = v;
			}
		}
		return null;
	}
	
	VerticeDiTestaArcoReticolare getVerticeSrc() {
		return (VerticeDiTestaArcoReticolare) vertici.getFirst();
	}
	
	VerticeDiTestaArcoReticolare getVerticeDst() {
		return (VerticeDiTestaArcoReticolare) vertici.getLast();
	}
	/**
	 * Keeps only the first and last vertices: each vertex that has a successor, after the first
	 * one, is removed. Example: A,x,y,B becomes A,B. The list must not be empty.
	 */
	void svuotaVertici() {
		Iterator<VerticeArcoReticolare> it = this.vertici.iterator();
		it.next();
		while (it.hasNext()) {
			it.next();
			if (it.hasNext())
				it.remove();
		}
		this.invalida();
	}
	
	/**
	 * Tests only the straight chords between each arc's end vertices, not its intermediate
	 * vertices.
	 */
	boolean interseca(ArcoEsternoReticolare a) {
		return GeometryUtils.segmentsIntersect(
				this.vertici.getFirst().getCoordinate(), 
				this.vertici.getLast().getCoordinate(), 
				a.vertici.getFirst().getCoordinate(), 
				a.vertici.getLast().getCoordinate() 
				);
		
	}


}
