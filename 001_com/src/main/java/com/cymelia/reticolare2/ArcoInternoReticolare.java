/*
 * Models a polyline drawn inside a locality that joins the vertex of an incoming external arc to
 * the vertex of an outgoing one. Its identifiers, stroke and layer are copied from the preceding
 * arc, and its vertex list starts with just those two endpoints. Dragging near a segment inserts
 * intermediate vertices, and translating, rotating and clearing act only on those intermediate
 * ones. The filled outline is cached in shape and rebuilt lazily by disegna after invalida or an
 * insertion sets it to null. The colour is resolved from the family's category at every paint.
 */
package com.cymelia.reticolare2;

import com.cymelia.fondamentali.grafica.GeometryUtils;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class ArcoInternoReticolare extends GraphicObject {
    int idCategoria;
    int idCollezione;
    Integer idFamiglia = null;
    /**
     * Copied once from the preceding arc and never reassigned.
     */
    final int corsa;
    int passaggio;
    /**
     * The first and last entries are the endpoint vertices, which getVerticeSrc and getVerticeDst
     * cast; drag only inserts at positions 1 to size-1, so they stay at the ends.
     */
    protected LinkedList<VerticeArcoReticolare> vertici = new LinkedList<VerticeArcoReticolare>();

    /**
     * Cached outline of the stroked polyline; null means it must be rebuilt, and
     * getShapeContenitrici reports null until the first paint.
     */
    private Shape shape;
    protected LayerReticolare layerReticolare;

    private static final float SPESSORE_PREDEFINITO = 2f;                    //dimensione standard dell'arco

    private final Stroke stroke;
    protected LocalitaReticolare localitaReticolare;

    //  costruisce un arco interno alla località tra i vertici dei due archi esterni;
    //  quasi tutti i campi sono presi dall'arco precedente
    ArcoInternoReticolare(LocalitaReticolare localitaReticolare, ArcoEsternoReticolare precedente, ArcoEsternoReticolare successivo) {
        super(precedente.layerReticolare);

        this.layerReticolare = precedente.layerReticolare;
        this.localitaReticolare = localitaReticolare;
        this.idFamiglia = precedente.idFamiglia;
        // Unlike the other fields, passaggio comes from the following arc, taken from its
        // passaggioPrec.
        this.passaggio = successivo.passaggioPrec;
        this.corsa = precedente.corsa;
        this.idCollezione = precedente.idCollezione;
        this.idCategoria = precedente.idCategoria;
        stroke = precedente.stroke;

        // The preceding arc's vertex goes first and the following arc's vertex last, which fixes
        // the direction of getVerticeSrc and getVerticeDst.
        vertici.addFirst(this.localitaReticolare.mapVerticiArchi.get(precedente));
        vertici.addLast(this.localitaReticolare.mapVerticiArchi.get(successivo));

        setIsRotabile(false);
    }

    @Override
    public void disegna(Graphics2D g2d, LabelState ls) {
        Color coloreOriginale = g2d.getColor();
        if (shape == null) {
            aggiornaShape();
        }
        // The category id can be null for the family, in which case red is used instead of a
        // category colour.
        Integer indiceClasse = layerReticolare.interfacciaOrario.getFamiglie().getIdCategoria(idFamiglia);
        Color coloreClasse;
        if (indiceClasse == null){
            coloreClasse = Color.red;
        } else {
            coloreClasse = layerReticolare.interfacciaOrario.getAnagrafica().getCategorieTreno().getCategoria((int) indiceClasse).getColore();
        }
        g2d.setColor(coloreClasse);
        // Both the stroke and the colour are restored afterwards, so later objects are drawn with
        // the original graphics settings.
        Stroke sOriginale = g2d.getStroke();
        g2d.setStroke(stroke);
        g2d.fill(shape);
        g2d.setStroke(sOriginale);
        g2d.setColor(coloreOriginale);
    }

    @Override
    public Collection<Shape> getShapeContenitrici() {
        if (shape == null) return null;
        Set<Shape> retval = new HashSet<>();
        retval.add(shape);
        return retval;
    }

    /**
     * With fewer than two vertices the previous shape is left unchanged. Otherwise the vertices
     * are joined in list order and the path is turned into the outline of the stroke, giving an
     * area with the stroke's width that fill can paint.
     */
    private void aggiornaShape() {
        if (vertici.size() < 2){
            return;
        }
        GeneralPath gp = new GeneralPath();
        VerticeArcoReticolare v = null;
        for (VerticeArcoReticolare vertice : vertici){
            if (v == null){
                gp.moveTo(vertice.getCoordinate().x,vertice.getCoordinate().y);
            } else {
                gp.lineTo(vertice.getCoordinate().x,vertice.getCoordinate().y);
            }
            v = vertice;
        }

        shape = stroke.createStrokedShape(gp);
    }

    //  trascinando l'arco vicino a un suo segmento si inserisce un nuovo vertice, che diventa l'oggetto trascinato
    @Override
    public void drag(Point puntoSu, Point puntoInteresse) {
        // Stays null unless some segment lies within 2 units of the point; in that case nothing is
        // inserted.
        Integer inserisciPrimaDi = null;    // se è null non si inserisce in nessuna posizione
        // The layer transform is concatenated with the object's own transform and then inverted,
        // so the screen point is expressed in the same coordinates as the vertices.
        AffineTransform trasformazioneLayer = new AffineTransform(layerReticolare.getTransform());
        trasformazioneLayer.concatenate(getTransform());
        Point2D.Double p2d2 = new Point2D.Double(puntoInteresse.x, puntoInteresse.y);
        // When the layer uses a back buffer, the point is shifted by the panel's width and height
        // before it is inverted.
        if (layerReticolare.isUsaBackBuffer()) {
            p2d2.x += layerReticolare.pannelloGrafico.getWidth();
            p2d2.y += layerReticolare.pannelloGrafico.getHeight();
        }

        Point2D p2d;
        try {
            p2d = trasformazioneLayer.inverseTransform(p2d2, null);
        } catch (NoninvertibleTransformException e) {
            // If the transform cannot be inverted, the drag is ignored.
            return;
        }
        Point2D.Double dptPuntoInteresse = new Point2D.Double(p2d.getX(), p2d.getY());

        //cerco l'indice dove inserire il nuovo vertice
        int indiceVertice = 0;
        double distanzaMinima = Double.MAX_VALUE;
        if (!vertici.isEmpty())  {
            Iterator<VerticeArcoReticolare> itVR = vertici.iterator();
            VerticeArcoReticolare vr2, vr1 = itVR.next();
            while (itVR.hasNext()) {
                vr2 = itVR.next();
                Point2D.Double d1 = vr1.getCoordinate();
                Point2D.Double d2 = vr2.getCoordinate();
                double d = GeometryUtils.pointLineDistance(dptPuntoInteresse, new Line2D.Double(d1.x, d1.y, d2.x, d2.y));
                if ((d < 2d) && (distanzaMinima > d)) {
                    //abbiamo trovato un segmento vicino al punto. Teniamo quello più vicino
                    distanzaMinima = d;
                    inserisciPrimaDi = indiceVertice + 1;
                }
                vr1 = vr2;
                indiceVertice++;
            }
        }

        //ora che abbiamo trovato il punto giusto (se c'è), inseriamo un nuovo vertice
        if (inserisciPrimaDi != null) {
            // The new vertex sits exactly at the click point in layer coordinates.
            VerticeArcoReticolare nuovoVertice = new VerticeArcoReticolare(this, new Point2D.Double(p2d.getX(), p2d.getY()));
            vertici.add(inserisciPrimaDi, nuovoVertice);
            // Everything in the drag set except external arcs is dropped from both the drag set
            // and the selection. The new vertex is then added and selected, so further drag events
            // move that vertex instead of the arc.
            Collection setOggettiDrag = layerReticolare.pannelloGrafico.getSetOggettiDrag();
            for (Iterator<GraphicObject> iterator = setOggettiDrag.iterator(); iterator.hasNext();) {
                GraphicObject objDrag = iterator.next();
                if (!(objDrag instanceof ArcoEsternoReticolare)){
                    iterator.remove();
                    layerReticolare.pannelloGrafico.getOggettiSelezionati().remove(objDrag);
                }
            }
            setOggettiDrag.remove(this);
            setOggettiDrag.add(nuovoVertice);
            layerReticolare.addOggettoSelezionato(nuovoVertice);
            // The outline is rebuilt on the next paint so that it includes the new vertex.
            shape = null;
        }
    }

    /**
     * The arc is drawn only when its family's category and its collection are both among the
     * layer's permitted sets.
     */
    boolean isDaDisegnare() {
        return layerReticolare.classifichePermesse.contains(layerReticolare.interfacciaOrario.getFamiglie().getIdCategoria(idFamiglia)) &&
               layerReticolare.collezioniPermesse.contains(idCollezione);
    }

    void invalida() {
        shape = null;
    }

    /**
     * With two or fewer vertices there are no intermediate vertices, so nothing moves.
     */
    void traslaVerticiInterni(Point startPoint, Point point) {
        if (vertici.size()<=2)
            return;

        Iterator<VerticeArcoReticolare> itVR = vertici.iterator();
        itVR.next();    // salta il primo vertice

        //  sposta SOLO i vertici intermedi non selezionati, senza spostare i vertici di estremità
        while (itVR.hasNext()) {
            VerticeArcoReticolare vertice = itVR.next();
            // Returning when no element follows keeps the last endpoint fixed, just as the earlier
            // next() skipped the first.
            if (!itVR.hasNext()) {
                return;
            }

            // Vertices already in the selection are skipped here.
            if(layerReticolare.getOggettiSelezionati().contains(vertice)){
                continue;
            }
            vertice.drag(startPoint, point);
        }
    }

    /**
     * Each intermediate offset is rotated by the difference between the two angles about the
     * locality centre in layer coordinates; for example, angles 0.1 and 0.6 give a 0.5 radian
     * turn.
     */
    void ruotaVerticiInterni(double angoloIniziale, double angolo) {
        Point2D.Double dptCentro = layerReticolare.antitrasformaPunto(localitaReticolare.getCentroSuPanel());

        if (vertici.size()<=2)
            return;

        Iterator<VerticeArcoReticolare> itVR = vertici.iterator();
        itVR.next();    // salta il primo vertice

        //  ruota SOLO i vertici intermedi attorno al centro della località, senza ruotare i vertici di estremità
        while (itVR.hasNext()) {
            VerticeArcoReticolare vertice = itVR.next();
            if (!itVR.hasNext()) {
                return;
            }

            // The single point is transformed in place within the array, and the result is written
            // back as the new offset.
            double[] duoPunti = new double[]{vertice.getOffsetX(), vertice.getOffsetY()};

            AffineTransform asp;
            asp = AffineTransform.getRotateInstance(angolo - angoloIniziale, dptCentro.x, dptCentro.y);
            asp.transform(duoPunti, 0, duoPunti, 0,1);
            vertice.setOffset(duoPunti[0],duoPunti[1]);
        }
    }

    //  rimuove tutti i vertici intermedi, lasciando solo il primo e l'ultimo
    void svuotaVertici() {
        Iterator<VerticeArcoReticolare> vi = vertici.iterator();
        vi.next();
        while (vi.hasNext()){
            vi.next();
            if (vi.hasNext()) {
                vi.remove();
            }
        }
        invalida();

    }

    /**
     * Only the straight chords between each arc's endpoints are compared; intermediate vertices
     * are ignored.
     */
    boolean interseca(ArcoInternoReticolare aer) {
        return GeometryUtils.segmentsIntersect(vertici.getFirst().getCoordinate(), vertici.getLast().getCoordinate(), aer.vertici.getFirst().getCoordinate(), aer.vertici.getLast().getCoordinate());
    }

    VerticeDiTestaArcoReticolare getVerticeSrc() {
        return (VerticeDiTestaArcoReticolare) vertici.getFirst();
    }

    VerticeDiTestaArcoReticolare getVerticeDst() {
        return (VerticeDiTestaArcoReticolare) vertici.getLast();
    }
}
