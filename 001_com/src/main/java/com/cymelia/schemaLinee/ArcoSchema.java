/*
 * Models one drawn arc of the line diagram as an editable polyline whose two end vertices sit on
 * the connection points of the end localities. inizializza seeds those two ends, then builds one
 * TrattaSchema path, one FermataSchema per intermediate stop and the midpoint insertion handles.
 * aggiorna repeats the handle and path steps after a vertex moves, so vertici is the state that
 * every path, label and angle computation reads. Drawing is split into three passes (path, edit
 * handles, labels) that the panel calls separately. The nested vertex classes draw and hit-test
 * the handles, and a vertex move calls back into the arc to rebuild it.
 */
package com.cymelia.schemaLinee;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiArco.UsoArco;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.BasicStroke;
import java.awt.geom.GeneralPath;

/**
 * Grafica di un arco. I vertici svolgono un ruolo di punto di riferimento per
 * la costruzione dello path.
 */
public class ArcoSchema implements Comparable {

    protected PanelSchemaLinee prm;
    /**
     * Single path spanning the whole arc; it is null until creaTratte runs from the constructor.
     */
    public TrattaSchema tratta = null;
    /**
     * Stops keyed by progressive 1..nFermate; the TreeMap keeps iteration in order along the arc.
     */
    public TreeMap<Integer, FermataSchema> mapProgressivaFermate = new TreeMap<Integer, FermataSchema>();

    /**
     * Its provenance locality gives the first vertex, and it is where getArchiLinea starts its
     * search; arcoArrivo gives the destination locality and the search end.
     */
    DatiArco arcoPartenza;
    DatiArco arcoArrivo;
    /**
     * Count of intermediate stops; the arc is divided into nFermate + 1 equal spans.
     */
    int nFermate;
    /**
     * Ordered polyline points: the first and last are the localities' connection points, and only
     * the inner ones can be moved.
     */
    public LinkedList<VerticeArcoSchema> vertici = new LinkedList<VerticeArcoSchema>();
    // i nuovi vertici vengono ricalcolati a ogni aggiornamento
    public LinkedList<NuovoVerticeArcoSchema> nuoviVertici = new LinkedList<NuovoVerticeArcoSchema>();
    private Set<Integer> setTreni = new HashSet<Integer>();
    // solo per ordinare
    private DatiLinea sortDatiLinea;

    /**
     * The three labels are never assigned in this class; disegna3 skips any that is null.
     */
    protected EtichettaArcoSchema etichettaDiretta = null;
    protected EtichettaArcoSchema etichettaInversa = null;
    protected EtichettaArcoSchema etichettaBinarioSemplice = null;

    public ArcoSchema(PanelSchemaLinee prm, DatiArco arcoPartenza, DatiArco arcoArrivo, final Map<Integer, LocalitaSchema> map, int nFermate) {
        this.prm = prm;
        this.arcoPartenza = arcoPartenza;
        this.arcoArrivo = arcoArrivo;
        this.nFermate = nFermate;
        inizializza(map);
    }

    /**
     * Rebuilds the arc from scratch and drops any inner vertices. The ends come from the
     * localities in map keyed by the provenance and destination ids, so both ids must be present
     * there. The order matters: the path needs the vertex list, and the handles need the final
     * list.
     */
    public void inizializza(final Map<Integer, LocalitaSchema> map) {
        LocalitaSchema localitaPartenza = map.get(arcoPartenza.idLocalitaProvenienza);
        LocalitaSchema localitaArrivo = map.get(arcoArrivo.idLocalitaDestinazione);

        // i vertici estremi coincidono con i punti di collegamento delle località
        Point2D.Double cP = localitaPartenza.getCoordinateCollegamento(arcoPartenza.idArco);
        Point2D.Double cA = localitaArrivo.getCoordinateCollegamento(arcoArrivo.idArco);

        vertici.clear();

        vertici.addLast(new VerticeArcoSchema(this, cP));
        vertici.addLast(new VerticeArcoSchema(this, cA));

        creaTratte();

        creaFermate();

        aggiornaNuoviVertici();
    }

    /**
     * Keeps the existing tratta and stops but clears each stop's cached state, then recomputes the
     * handles and the path from the current vertices.
     */
    public void aggiorna() {
        for (FermataSchema fermata : mapProgressivaFermate.values()) {
            fermata.resetta();
        }
        aggiornaNuoviVertici();
        creaVerticiTratta();
    }

    /**
     * Valuta la lunghezza totale della spezzata.
     *
     * @return lunghezza della spezzata
     */
    double getLunghezzaTotaleSpezzata() {
        // Sums the lengths of consecutive vertex pairs; for (0,0),(30,0),(30,40) it returns 30 +
        // 40 = 70.
        double l = 0;
        for (int i = 0; i < vertici.size() - 1; i++) {
            VerticeArcoSchema v1 = vertici.get(i);
            VerticeArcoSchema v2 = vertici.get(i + 1);
            l += Point2D.distance(v1.coordinate.x, v1.coordinate.y, v2.coordinate.x, v2.coordinate.y);
        }
        return l;
    }

    public void disegna1(Graphics2D g) {
        // First pass: the path, wrapped in an SVG group named arco so that an export keeps it
        // grouped.
        prm.initSVGGroup(g, "arco");
        tratta.disegna(g);
        prm.endSVGGroup(g);
    }

    public void disegna2(Graphics2D g) {
        // Edit handles are shown only on screen while Shift is held, and never in an export.
        if (!prm.exporting && prm.isShiftDown) {
            // shape vertici
            disegnaVertici(g);

            // shape nuoviVertici
            disegnaNuoviVertici(g);
        }
    }

    /**
     * Labels are drawn in their own pass, so the panel can paint them over the paths; the
     * single-track label comes first, then the direct and inverse ones.
     */
    public void disegna3(Graphics2D g) {
        // etichette
        if (etichettaBinarioSemplice != null) {
            etichettaBinarioSemplice.disegna(g);
        }
        if (etichettaDiretta != null) {
            etichettaDiretta.disegna(g);
        }
        if (etichettaInversa != null) {
            etichettaInversa.disegna(g);
        }
    }

    private void creaTrattaArco() {
        // One tratta covers the whole arc, from progressive 0 (origin) to nFermate + 1
        // (destination), e.g. 0..3 for two stops.
        int daProgressiva = 0;
        int aProgressiva = (nFermate + 1);

        tratta = new TrattaSchema(daProgressiva, aProgressiva);
    }

    private void creaTratte() {
        creaTrattaArco();
        creaVerticiTratta();
    }

    /**
     * Assegna lo Shape alla tratta, in funzione alla distanza di
     * inizio tratta/fine tratta.
     */
    private void creaVerticiTratta() {
        // lunghezza totale della spezzata
        double lunghezzaSpezzata;
        // Cuts the polyline at the distances of the tratta's start and end progressives. It
        // interpolates the cut points inside segments and keeps the whole vertices between them.
        // With the full-arc tratta the cuts fall at 0 and at the total length. For
        // (0,0),(30,0),(30,40) with nFermate 1 the span is 35 and the cuts are 0 and 70. The
        // result is (0,0), then (30,0) because 30 < 70, then (30,40) from the last-segment branch.
        lunghezzaSpezzata = getLunghezzaTotaleSpezzata();

        // numero di tratte su cui suddividere lo shape
        int progressivaPartenza = 0; // dato il tipo di rappresentazione, è sempre l'origine
        int progressivaArrivo = nFermate + 1;
        int nStazioni = (progressivaArrivo - progressivaPartenza);

        // lunghezza di una tratta
        double segmento = lunghezzaSpezzata / nStazioni;
        // posizione della stazione di inizio/fine tratta
        double daProgressivaPercorrenza = segmento * (tratta.daProgressiva - progressivaPartenza);
        double aProgressivaPercorrenza = segmento * (tratta.aProgressiva - progressivaPartenza);

        // itero sui segmenti dello shape
        double progressivaPercorrenza = 0;
        LinkedList<Point2D.Double> spezzata = new LinkedList<Point2D.Double>();

        for (int i = 0; i < vertici.size() - 1; i++) {
            VerticeArcoSchema v1 = vertici.get(i);
            VerticeArcoSchema v2 = vertici.get(i + 1);

            double segmentoCorrente = Point2D.distance(v1.coordinate.x, v1.coordinate.y, v2.coordinate.x, v2.coordinate.y);

            // la tratta inizia nel segmento corrente
            if (progressivaPercorrenza <= daProgressivaPercorrenza && progressivaPercorrenza + segmentoCorrente >= daProgressivaPercorrenza) {
                // w is how far into this segment the start cut lies, so w / segmentoCorrente is
                // the interpolation fraction.
                double w = daProgressivaPercorrenza - progressivaPercorrenza;
                Point2D.Double point = new Point2D.Double();
                point.x = v1.coordinate.x + (v2.coordinate.x - v1.coordinate.x) * (w / segmentoCorrente);
                point.y = v1.coordinate.y + (v2.coordinate.y - v1.coordinate.y) * (w / segmentoCorrente);
                spezzata.addLast(point);
            }

            // la tratta prosegue oltre questo vertice
            if (!spezzata.isEmpty() && (progressivaPercorrenza + segmentoCorrente) < aProgressivaPercorrenza) {
                // An inner vertex is kept only after the start cut has been emitted, and only
                // while the end cut lies beyond it.
                spezzata.addLast(v2.coordinate);
            }

            // la tratta finisce nel segmento corrente
            if (progressivaPercorrenza <= aProgressivaPercorrenza + 1 && (progressivaPercorrenza + segmentoCorrente) > aProgressivaPercorrenza) {
                Point2D.Double point = new Point2D.Double();
                double w = aProgressivaPercorrenza - progressivaPercorrenza;
                point.x = v1.coordinate.x + (v2.coordinate.x - v1.coordinate.x) * (w / segmentoCorrente);
                point.y = v1.coordinate.y + (v2.coordinate.y - v1.coordinate.y) * (w / segmentoCorrente);
                spezzata.addLast(point);
            } else if (i == vertici.size() - 2 && progressivaPercorrenza + segmentoCorrente <= aProgressivaPercorrenza) {
                spezzata.addLast(v2.coordinate);
            }

            // il passaggio all'iterazione seguente prevede l'avanzare della progressiva
            progressivaPercorrenza += segmentoCorrente;
        }

        //assegno lo Shape alla tratta
        tratta.aggiornaPath(spezzata);
    }

    /**
     * Verifica se l'arco (lo shape dell'arco) interseca il rettangolo dato.
     *
     * @param rect rettangolo da provare
     * @return true se il rettangolo interseca l'arco
     */
    boolean intersecaRettangolo(Rectangle2D.Double rect) {
        // The hit test delegates entirely to the tratta's path.
        if (tratta.intersecaRettangolo(rect)) {
            return true;
        } else {
            return false;
        }
    }

    private void creaFermate() {
        // Existing stops are discarded and recreated, one for each progressive from 1 to nFermate;
        // with nFermate 0 the map stays empty.
        mapProgressivaFermate.clear();
        for (int progressiva = 1; progressiva <= nFermate; progressiva++) {
            mapProgressivaFermate.put(progressiva, new FermataSchema(this, progressiva));
        }
    }

    public void disegnaFermate(final InterfacciaOrario timetable, Graphics2D g) {
        // A stop is drawn only when its locality can be resolved and its type is not "other".
        if (prm.mostraFermate) {
            for (FermataSchema fermata : mapProgressivaFermate.values()) {
                DatiLocalita localitaIntermedia = getLocalitaIntermedia(timetable, fermata.arco, fermata.progressiva);
                if (localitaIntermedia != null && !localitaIntermedia.getTipo().isOther()) {
                    fermata.disegna(g);
                }
            }
        }
    }

    /**
     * Resolves the stop at progressive p as the destination locality of the p-th arc in the line's
     * sequence from arcoPartenza to arcoArrivo, so progressive 1 is the end of the first arc. Any
     * exception, such as p past the end of the list, yields null, and the stop is then not drawn.
     */
    private DatiLocalita getLocalitaIntermedia(final InterfacciaOrario timetable, ArcoSchema arco, int progressiva) {
        try {
            List<DatiArco> listDatiArco = getArchiLinea(timetable, arco.arcoPartenza, arco.arcoArrivo);
            int idLocalita = listDatiArco.get(progressiva - 1).idLocalitaDestinazione;
            return timetable.getRete().getMapLocalita().get(idLocalita);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Collects the line's arcs between the two given arcs. Arcs of the same line are split into DN
     * use and the rest, and each group is sorted by progressivo; a repeated progressivo keeps the
     * last arc seen. DN arcs are walked upward first. If arcoPartenza is not among them, the other
     * arcs are walked in descending progressivo. If arcoArrivo is never met the list runs to the
     * end of the group.
     */
    private List<DatiArco> getArchiLinea(final InterfacciaOrario timetable,  DatiArco arcoPartenza, DatiArco arcoArrivo) {
        TreeMap<Integer, DatiArco> mapDN = new TreeMap<Integer, DatiArco>();
        TreeMap<Integer, DatiArco> mapAltri = new TreeMap<Integer, DatiArco>();
        for (DatiArco a : timetable.getRete().getMapArchi().values()) {
            if (a.idLinea != null && a.idLinea.equals(arcoPartenza.idLinea)) {
                // divido i dn dagli altri
                if (a.usoArco == UsoArco.DN) {
                    mapDN.put(a.progressivo, a);
                } else {
                    mapAltri.put(a.progressivo, a);
                }
            }
        }

        List<DatiArco> listArchiLinea = new ArrayList<DatiArco>();
        for (DatiArco a : mapDN.values()) {
            // Arcs are skipped until the start arc is reached; once the list is non-empty, every
            // arc is taken until the break.
            if (a.idArco != arcoPartenza.idArco && listArchiLinea.isEmpty()) {
                continue;
            }
            listArchiLinea.add(a);
            if (a.idArco == arcoArrivo.idArco) {
                break;
            }
        }
        if (listArchiLinea.isEmpty()) {
            // non li avevo trovati. Cerco nella direzione opposta...
            List<DatiArco> archiRetro = new ArrayList<DatiArco>(mapAltri.values());
            // Reversed so that the other-direction arcs are visited from the highest progressivo
            // down.
            Collections.reverse(archiRetro);
            for (DatiArco a : archiRetro) {
                if (a.idArco != arcoPartenza.idArco && listArchiLinea.isEmpty()) {
                    continue;
                }
                listArchiLinea.add(a);
                if (a.idArco == arcoArrivo.idArco) {
                    break;
                }
            }
        }
        return listArchiLinea;
    }

    private void aggiornaNuoviVertici() {
        // i nuovi vertici vengono posizionati tra i vertici preesistenti
        nuoviVertici.clear();
        // Places one handle at the midpoint of each vertex pair, e.g. (0,0)-(30,0) gives (15,0).
        // Its index i + 1 is the position a new vertex would take between vertici[i] and vertici[i
        // + 1].
        for (int i = 0; i < vertici.size() - 1; i++) {
            VerticeArcoSchema v1 = vertici.get(i);
            VerticeArcoSchema v2 = vertici.get(i + 1);
            // crea e posiziona il nuovo vertice
            Point2D coordinate;
            coordinate = new Point2D.Double((v1.coordinate.x + v2.coordinate.x) / 2, (v1.coordinate.y + v2.coordinate.y) / 2);
            NuovoVerticeArcoSchema nuovoVertice = new NuovoVerticeArcoSchema(this, (Point2D.Double) coordinate, i + 1);
            nuoviVertici.add(nuovoVertice);
        }
    }

    private void disegnaVertici(Graphics2D g) {
        for (VerticeArcoSchema v : vertici) {
            v.disegna(g);
        }
    }

    private void disegnaNuoviVertici(Graphics2D g) {
        for (NuovoVerticeArcoSchema v : nuoviVertici) {
            v.disegna(g);
        }
    }

    protected boolean isVerticeIntermedio(VerticeArcoSchema v) {
        // indexOf matches by identity because VerticeArcoSchema keeps Object.equals. A vertex not
        // in the list gives -1, and like the two fixed ends it returns false.
        int i = vertici.indexOf(v);
        if (i > 0 && i < vertici.size() - 1) {
            return true;
        } else {
            return false;
        }
    }

    void rimuoviTreno(int codiceTreno) {
        setTreni.remove(codiceTreno);
    }

    void setDimensioniFermate(double dim) {
        for (FermataSchema fs : mapProgressivaFermate.values()) {
            fs.setDimensioniFermata(dim);
        }
    }

    void zoomDimensioniFermate(double num, double den) {
        for (FermataSchema fs : mapProgressivaFermate.values()) {
            // Scales each stop's current size by num/den, e.g. 4 * 3 / 2 = 6.
            fs.setDimensioniFermata(fs.dimensioniFermata * num / den);
        }
    }

    /**
     * Returns the direction in degrees, from 0 up to 360, of the segment that holds the
     * half-length point. atan of dy/dx only covers -90..90, so PI is added when the segment runs
     * toward smaller x. For example, (10,0)->(0,0) gives 180 and (0,0)->(10,10) gives 45. Negative
     * results are wrapped by adding 360. With fewer than two vertices it returns 0.
     */
    double getAngoloPuntoCentrale() {
        // calcolo la distanza totale
        double distanzaTotale = 0;
        VerticeArcoSchema lastV = null;
        for (VerticeArcoSchema v : vertici) {
            if (lastV != null) {
                distanzaTotale += lastV.coordinate.distance(v.coordinate);
            }
            lastV = v;
        }

        //calcolo la distanza a metà del percorso
        double distanzaMezzo = 0.5 * distanzaTotale;

        // cerco il punto medio
        double distanza = 0;
        lastV = null;
        for (VerticeArcoSchema v : vertici) {
            if (lastV != null) {
                double d = lastV.coordinate.distance(v.coordinate);

                if (distanzaMezzo <= distanza + d) {
                    double dx = lastV.coordinate.x - v.coordinate.x;
                    double dy = lastV.coordinate.y - v.coordinate.y;
                    double radAngolo = Math.atan(dy / dx);
                    if (v.coordinate.x < lastV.coordinate.x) {
                        radAngolo += Math.PI;
                    }
                    double degAngolo = Math.toDegrees(radAngolo);
                    return degAngolo < 0 ? degAngolo + 360 : degAngolo;
                }
                distanza += d;
            }
            lastV = v;
        }
        return 0;
    }

    public void setSortDatiLinea(DatiLinea sortDatiLinea) {
        this.sortDatiLinea = sortDatiLinea;
    }

    public DatiLinea getSortDatiLinea() {
        return sortDatiLinea;
    }

    @Override
    public int compareTo(Object o) {
        // Orders arcs by their line's sort data. Any Throwable, such as the NullPointerException
        // when this arc has no sortDatiLinea, makes this arc sort after o.
        ArcoSchema araco = (ArcoSchema) o;
        try {
            return this.getSortDatiLinea().compareTo(araco.getSortDatiLinea());
        } catch (Throwable t) {
            return 1;
        }
    }

	/**
	 * Draggable polyline point. It copies the given coordinates, so moving it never changes the
	 * caller's point, and it lazily builds a 12-pixel circle centred on its own origin.
	 */
	static class VerticeArcoSchema {
    
	    static Color COLORE_VERTICE_SELEZIONATO = new Color(150, 150, 255);
	    public Point2D.Double coordinate = new Point2D.Double();
	    static final int dimensioni = 12; // diametro del cerchio del vertice
	    Shape shape = null;
	    ArcoSchema am;

	    public VerticeArcoSchema(ArcoSchema am, Point2D.Double coordinate) {
	        this.coordinate.x = coordinate.x;
	        this.coordinate.y = coordinate.y;
	        this.am = am;
	    }
    
    
	    void disegna(Graphics2D g) {
	        if (shape == null) {
	            shape = shape();
	        }
        
	        // Saves the transform and colour so the shape can be filled at the origin after
	        // translate, then restores both for the next drawer.
	        AffineTransform trasformata = g.getTransform();
	        Color colore = g.getColor();

	        g.translate(coordinate.x, coordinate.y);

	        g.setColor(Color.red);
	        // A selected vertex gets the light-blue colour only while Shift is held.
	        if (am.prm.isShiftDown && am.prm.isSelezionato(this)) {
	            g.setColor(COLORE_VERTICE_SELEZIONATO);
	        }

	        g.fill(shape);

	        g.setColor(colore);
	        g.setTransform(trasformata);
	    }

	    /**
	     * Verifica se l'oggetto interseca un punto (punto sullo sfondo); il punto
	     * viene normalizzato al riferimento esclusivo dell'oggetto.
	     * @param punto punto da provare
	     * @return true se il punto è compreso nello shape
	     */
	    public boolean contienePunto(Point2D.Double punto) {
	        if (shape == null) {
	            shape = shape();
	        }
        
        
	        // Converts the panel point to coordinates relative to the vertex. The test uses the
	        // circle's bounding box, so the corners of the 12 by 12 square also count as hits.
	        Point2D.Double coordinateRelative = new Point2D.Double(punto.x - this.coordinate.x, punto.y - this.coordinate.y);
        
	        return shape.getBounds2D().contains(coordinateRelative);
	    }
    
	    void trasla(Point2D.Double spostamento, boolean snap) {
	        // End vertices stay on their localities, so only inner ones move; after a move the arc
	        // rebuilds its handles and path.
	        if (am.isVerticeIntermedio(this)) {
	            coordinate.x += spostamento.x;
	            coordinate.y += spostamento.y;
	            // snap replaces the coordinate object with the panel's snapped point.
	            if (snap) coordinate = am.prm.snap(coordinate);
	            am.aggiorna();
	        }
	    }
    
	    /**
	     * Traslaziona le coordinate del vertice dell'am.
	     * @param spostamento spostamento da applicare
	     */
	    void trasla(Point2D.Double spostamento) {
	        trasla(spostamento, true);
	    }

	    void setCoordinate(Point2D.Double c) {
	        coordinate.x = c.x;
	        coordinate.y = c.y;
	    }

	    private Shape shape() {
	        // Integer halving gives 12 / 2 = 6, so the circle spans -6..6 around the vertex.
	        return new Ellipse2D.Double(-dimensioni / 2, -dimensioni / 2, dimensioni, dimensioni);
	    }

	    boolean intersecaRettangolo(Rectangle2D.Double r, boolean intero) {
	        // Reads the cached shape without building it, so disegna or contienePunto must already
	        // have run.
	        Rectangle2D rb = shape.getBounds2D();

	        // trasla il rettangolo secondo le coordinate del vertice
	        Rectangle2D.Double rR = new Rectangle2D.Double(r.x - coordinate.x, r.y - coordinate.y, r.width, r.height);

	        // With intero set, the whole vertex box must lie inside r; otherwise any overlap, or r
	        // lying inside the box, counts.
	        if (intero) {
	            if (rR.contains(rb)) {
	                return true;
	            } else {
	                return false;
	            }
	        } else {
	            if (rR.intersects(rb) || rb.contains(rR)) {
	                return true;
	            } else {
	                return false;
	            }
	        }
	    }
	}

	/**
	 * Insertion handle drawn as a red X at a segment midpoint. It is recreated on every update and
	 * carries the index where a new vertex would be inserted.
	 */
	static class NuovoVerticeArcoSchema {

	    Point2D.Double coordinate = new Point2D.Double();
	    public static final int dimensioni = 12; // lato del simbolo del vertice
	    int indice; // indica la posizione nello shape, che modifica, dei nuovi vertici
	    Shape shape = null;
	    public ArcoSchema am;

	    void disegna(Graphics2D g) {
	        if (shape == null) {
	            shape = shape();
	        }

	        AffineTransform trasformata = g.getTransform();
	        Color colore = g.getColor();

	        g.translate(coordinate.x, coordinate.y);
	        g.setColor(Color.red);
	        g.fill(shape);

	        g.setColor(colore);
	        g.setTransform(trasformata);
	    }

	    public NuovoVerticeArcoSchema(ArcoSchema am, Point2D.Double coordinate, int indice) {
	        this.coordinate.x = coordinate.x;
	        this.coordinate.y = coordinate.y;
	        this.indice = indice;
	        this.am = am;
	    }

	    private static Shape shape() {
	        GeneralPath path = new GeneralPath();
	        path.moveTo(+dimensioni / 2, +dimensioni / 2);
	        path.lineTo(-dimensioni / 2, -dimensioni / 2);
	        path.moveTo(+dimensioni / 2, -dimensioni / 2);
	        path.lineTo(-dimensioni / 2, +dimensioni / 2);
	        // Both diagonals run from -6 to +6 and are stroked 4 wide (12 / 3) with round caps,
	        // giving a fillable X outline.
	        BasicStroke pennello = new BasicStroke(dimensioni / 3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	        return pennello.createStrokedShape(path);
	    }
    
	    /**
	     * Verifica se dati coordinate di un punto (coordinate sullo sfondo) rientra
	     * nello shape del vertice.
	     * @param coordinate punto da provare
	     * @return (true/false) vero se il punto è compreso nello shape
	     */
	    public boolean contienePunto(Point2D.Double coordinate) {
	        if (shape == null) {
	            shape = shape();
	        }
        
	        // As for vertices, the bounding box is tested, so the empty corners around the X also
	        // count as hits.
	        Point2D.Double coordinateRelative = new Point2D.Double(coordinate.x - this.coordinate.x, coordinate.y - this.coordinate.y);
        
	        return shape.getBounds2D().contains(coordinateRelative);
	    }
	}
}
