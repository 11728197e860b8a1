/*
 * Models one locality in the network diagram as an axis-aligned box, stored as four edge offsets
 * from the object's transform origin, and manages where the connecting arcs attach to its sides.
 * Each external arc touching the locality owns one head vertex in mapVerticiArchi, placed on a
 * side chosen from the direction of the other locality and spaced INTERDISTANZA_CONNESSIONI_ARCHI
 * apart. Internal arcs joining two external arcs are indexed by family and run. Moving, rotating
 * or resizing the box invalidates every attached arc so it rebuilds its geometry. Drawing builds
 * shapes lazily: an invalidated shape is rebuilt on the next draw or hit test. The nested
 * LatoLocalita objects are the draggable sides that resize the box.
 */
package com.cymelia.reticolare2;

import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.strutture.DatiLocalita;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.awt.geom.Line2D;

public class LocalitaReticolare extends GraphicObject
{
/**
 * Internal arcs, keyed by family id, then by run number as the list index, then by the previous
 * external arc's passaggioPrec.
 */
Map<Integer, List<Map<Integer, ArcoInternoReticolare>>> mapArchiInterniFamiglia = new HashMap<>();
LayerReticolare layerReticolare;
protected static double INTERDISTANZA_CONNESSIONI_ARCHI = 24;
private static double DIMENSIONI_INIZIALI = 50;
/**
 * The four deltas are the box edges in local coordinates, relative to the offset set by setOffset;
 * left and top are normally negative.
 */
double deltaSinistra;
double deltaDestra;
double deltaSopra;
double deltaSotto;
protected static Color COLORE_BORDO_STANDARD = new Color(20, 20, 20);
protected static Color COLORE_RIEMPIMENTO_STANDARD = new Color(220, 220, 220);
static Color COLORE_BORDO_EVIDENZIATO = new Color(0, 109, 240, 100);
static Color COLORE_BORDO_SELEZIONATO = new Color(80, 109, 240, 100);
static Color COLORE_BORDO_PREMUTO = new Color(80, 9, 240, 100);
private static Color COLORE_RIEMPIMENTO_EVIDENZIATO = new Color(81, 160, 254, 50);
private static Color COLORE_RIEMPIMENTO_EVIDENZIATO_INDIRETTAMENTE = new Color(0, 109, 240, 50);
private static Color COLORE_BORDO_EVIDENZIATO_INDIRETTAMENTE = new Color(0, 48, 106, 50);
private static Color COLORE_RIEMPIMENTO_SELEZIONATO = new Color(86, 160, 254, 50);
private static Color COLORE_RIEMPIMENTO_SELEZIONATO_INDIRETTAMENTE = new Color(80, 109, 240, 50);
private static Color COLORE_BORDO_SELEZIONATO_INDIRETTAMENTE = new Color(80, 48, 106, 50);
private static Color COLORE_RIEMPIMENTO_PREMUTO = new Color(86, 60, 254, 50);
protected final DatiLocalita dl;
private Shape shape = null;
protected EtichettaLocalitaReticolare etichetta;
/**
 * One head vertex for each external arc that ends at this locality.
 */
protected Map<ArcoEsternoReticolare, VerticeDiTestaArcoReticolare> mapVerticiArchi = new HashMap<ArcoEsternoReticolare, VerticeDiTestaArcoReticolare>();
Map<Lato, LatoLocalita> lati;
/**
 * The wide stroke gives the sides a thicker hit area; strokeBordo is the thin outline that is
 * actually painted.
 */
Stroke strokeSelezioneBordo = new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
Stroke strokeBordo = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
/**
 * Snapshot of the deltas taken at the last aggiornaShape, used by isDimensioneModificata.
 */
private double ultimoDeltaSinistra = 0;
private double ultimoDeltaDestra = 0;
private double ultimoDeltaSopra = 0;
private double ultimoDeltaSotto = 0;

public LocalitaReticolare(LayerReticolare layerReticolare, DatiLocalita dl, Point2D.Double posizione)
    {
    super(layerReticolare);
    this.layerReticolare = layerReticolare;
    this.dl = dl;
    
    // Starts as a 50x50 box centred on the given position: each edge lies 25 units from the
    // origin.
    setOffset(posizione.x, posizione.y);
    
    deltaSinistra = -DIMENSIONI_INIZIALI / 2;
    deltaDestra = DIMENSIONI_INIZIALI / 2;
    deltaSopra = -DIMENSIONI_INIZIALI / 2;
    deltaSotto = DIMENSIONI_INIZIALI / 2;
  
    lati = new HashMap<Lato, LatoLocalita>();
    lati.put(Lato.Sinistra, new LatoLocalita(this, this, Lato.Sinistra));
    lati.put(Lato.Destra, new LatoLocalita(this, this, Lato.Destra));
    lati.put(Lato.Sopra, new LatoLocalita(this, this, Lato.Sopra));
    lati.put(Lato.Sotto, new LatoLocalita(this, this, Lato.Sotto));
  
    etichetta = new EtichettaLocalitaReticolare(this);
    }

/**
 * Returns the translation part of the transform, which is the local origin, not necessarily the
 * box centre once a side has been dragged.
 */
public Point2D.Double getCoordinate()
    {
    AffineTransform tr = getTransform();
    return new Point2D.Double(tr.getTranslateX(), tr.getTranslateY());
    }

/**
 * Drops only the head vertex mapping; any internal arc entries in mapArchiInterniFamiglia are left
 * as they are.
 */
void rimuoviArco(ArcoEsternoReticolare arco)
    {
    mapVerticiArchi.remove(arco);
    }

/**
 * Both arcs must already have head vertices here. The two vertices exchange side and position,
 * then every affected arc is invalidated so it recomputes its path.
 */
void scambia(ArcoEsternoReticolare arco1, ArcoEsternoReticolare arco2)
    {
    VerticeDiTestaArcoReticolare vertice1 = mapVerticiArchi.get(arco1);
    VerticeDiTestaArcoReticolare vertice2 = mapVerticiArchi.get(arco2);
    
    Lato latoV1 = vertice1.lato;
    double pos1 = vertice1.getPosizioneSuLato();
    
    vertice1.lato = vertice2.lato;
    vertice1.setPosizioneSuLato(vertice2.getPosizioneSuLato());
    
    vertice2.lato = latoV1;
    vertice2.setPosizioneSuLato(pos1);
    
    arco1.invalida();
    arco2.invalida();
    
    if (vertice1.arcoInterno != null)
      {
      vertice1.arcoInterno.invalida();
      }
    if (vertice2.arcoInterno != null)
      {
      vertice2.arcoInterno.invalida();
      }
    }

/**
 * Clearing the shape forces aggiornaShape on the next disegna or getShapeContenitrici.
 */
void invalida()
    {
    shape = null;
    }

final void aggiornaShape()
    {
    // The snapshot is taken first, so isDimensioneModificata returns false right after a rebuild.
    ultimoDeltaSinistra = deltaSinistra;
    ultimoDeltaDestra = deltaDestra;
    ultimoDeltaSopra = deltaSopra;
    ultimoDeltaSotto = deltaSotto;
    
    shape = new Rectangle2D.Double(deltaSinistra,
            deltaSopra,
            deltaDestra - deltaSinistra,
            deltaSotto - deltaSopra
    );
    // All four sides are rebuilt together so their lines match the new rectangle.
    for (LatoLocalita latoLoc : lati.values())
      {
      latoLoc.aggiornaShape();
      }
    }

@Override
public void disegna(Graphics2D g2, LabelState stato)
    {
    if (shape == null)
        {
        aggiornaShape();
        }
    
    // The fill is drawn in the locality's local frame. The transform is then restored because
    // internal arcs are drawn in the layer's frame, and it is reapplied afterwards for the border.
    AffineTransform oldTf = g2.getTransform();
    g2.transform(getTransform());
    Color prevColor = g2.getColor();
    switch (stato)
        {
        case STANDARD:
            g2.setColor(COLORE_RIEMPIMENTO_STANDARD);
            g2.fill(shape);
            break;
        case EVIDENZIATO:
            g2.setColor(COLORE_RIEMPIMENTO_EVIDENZIATO);
            g2.fill(shape);
            break;
        case EVIDENZIATO_INDIRETTAMENTE:
            g2.setColor(COLORE_RIEMPIMENTO_EVIDENZIATO_INDIRETTAMENTE);
            g2.fill(shape);
            break;
        case SELEZIONATO:
            g2.setColor(COLORE_RIEMPIMENTO_SELEZIONATO);
            g2.fill(shape);
            break;
        case SELEZIONATO_INDIRETTAMENTE:
            g2.setColor(COLORE_RIEMPIMENTO_SELEZIONATO_INDIRETTAMENTE);
            g2.fill(shape);
            break;
        case PREMUTO:
            g2.setColor(COLORE_RIEMPIMENTO_PREMUTO);
            g2.fill(shape);
            break;
        }
    g2.setTransform(oldTf);
    
    // SVG groups are nested: one for all internal edges, one per family and run, and one per drawn
    // edge. Every initSVGGroup is closed by a matching endSVGGroup.
    layerReticolare.initSVGGroup(g2, "internal edges");
    for (Map.Entry<Integer, List<Map<Integer, ArcoInternoReticolare>>> entryArchi : mapArchiInterniFamiglia.entrySet())
        {
        int idFamiglia = entryArchi.getKey();
        
        for (Map<Integer, ArcoInternoReticolare> mapArchiInterni : entryArchi.getValue())
          {
          
          layerReticolare.initSVGGroup(g2, "train group " + layerReticolare.interfacciaOrario.getFamiglie().getNomeFamiglia(idFamiglia)
                  + "internal edges");
          for (ArcoInternoReticolare arcoInterno : mapArchiInterni.values())
            {
            if (arcoInterno.isDaDisegnare())
              {
              layerReticolare.initSVGGroup(g2, "internal edge");
              arcoInterno.disegna(g2, LabelState.STANDARD);
              layerReticolare.endSVGGroup(g2);
              }
            }
          layerReticolare.endSVGGroup(g2);
          }
        }
    layerReticolare.endSVGGroup(g2);
    
    // The border is stroked last, so it lies over both the fill and the internal edges.
    g2.transform(getTransform());
    
    switch (stato)
        {
        case STANDARD:
            g2.setColor(COLORE_BORDO_STANDARD);
            break;
        case EVIDENZIATO:
            g2.setColor(COLORE_BORDO_EVIDENZIATO);
            break;
        case EVIDENZIATO_INDIRETTAMENTE:
            g2.setColor(COLORE_BORDO_EVIDENZIATO_INDIRETTAMENTE);
            break;
        case SELEZIONATO:
            g2.setColor(COLORE_BORDO_SELEZIONATO);
            break;
        case SELEZIONATO_INDIRETTAMENTE:
            g2.setColor(COLORE_BORDO_SELEZIONATO_INDIRETTAMENTE);
            break;
        case PREMUTO:
            g2.setColor(COLORE_BORDO_PREMUTO);
            break;
        }
    
    g2.draw(shape);
    
    g2.setColor(prevColor);
    g2.setTransform(oldTf);
    }

/**
 * The label is drawn in the indirect variant of the locality's state. EVIDENZIATO_INDIRETTAMENTE
 * and SELEZIONATO_INDIRETTAMENTE have no case here, so in those states only an empty group is
 * emitted.
 */
void disegnaEtichetta(Graphics2D g2, LabelState stato)
    {
    layerReticolare.initSVGGroup(g2, "label");
    switch (stato)
        {
        case STANDARD:
            etichetta.disegna(g2, stato);
            break;
        case EVIDENZIATO:
            etichetta.disegna(g2, LabelState.EVIDENZIATO_INDIRETTAMENTE);
            break;
        case SELEZIONATO:
            etichetta.disegna(g2, LabelState.SELEZIONATO_INDIRETTAMENTE);
            break;
        case PREMUTO:
            etichetta.disegna(g2, LabelState.SELEZIONATO_INDIRETTAMENTE);
            break;
        }
    layerReticolare.endSVGGroup(g2);
    
    }

/**
 * LatoLocalita relies on this to rebuild its line lazily. Only aggiornaShape updates the snapshot,
 * so the value stays true after a resize until the locality itself is rebuilt.
 */
final boolean isDimensioneModificata()
    {
    return ultimoDeltaSinistra != deltaSinistra
            || ultimoDeltaDestra != deltaDestra
            || ultimoDeltaSopra != deltaSopra
            || ultimoDeltaSotto != deltaSotto;
    }

@Override
public Collection<Shape> getShapeContenitrici()
    {
    if (shape == null)
        {
        aggiornaShape();
        }
    // A single rectangle is returned in a fresh set, so callers cannot change the cached shape
    // reference.
    return new HashSet<Shape>(Arrays.asList(shape));
    }

/**
 * Both external arcs must already be registered in mapVerticiArchi; otherwise the get calls below
 * return null.
 */
ArcoInternoReticolare inserisciArcoInterno(ArcoEsternoReticolare arcoEst, ArcoEsternoReticolare arcoEstPrec)
    {
    ArcoInternoReticolare arcoInterno = new ArcoInternoReticolare(this, arcoEst, arcoEstPrec);
    if (! mapArchiInterniFamiglia.containsKey(arcoEst.idFamiglia))
        mapArchiInterniFamiglia.put(arcoEst.idFamiglia, new ArrayList<>());
    List<Map<Integer, ArcoInternoReticolare>> lista = mapArchiInterniFamiglia.get(arcoEst.idFamiglia);
    int corsa = arcoEst.corsa;
    // Grows the run list with empty maps until the run index exists. With corsa 2 and an empty
    // list, three maps are added.
    while (corsa >= lista.size())
        {
        lista.add(new HashMap<>());
        }
    // A second internal arc with the same passaggioPrec in the same family and run replaces the
    // earlier one in the map.
    mapArchiInterniFamiglia.get(arcoEst.idFamiglia).get(corsa).put(arcoEstPrec.passaggioPrec, arcoInterno);
    // Both head vertices point to the new internal arc. This link is what isScambioPossibile and
    // the invalidation loops follow.
    mapVerticiArchi.get(arcoEst).arcoInterno = arcoInterno;
    mapVerticiArchi.get(arcoEstPrec).arcoInterno = arcoInterno;
    return arcoInterno;
    }

/**
 * Moves arco1's head vertex over to arco2. The vertex replaces arco2's first vertex when arco2
 * starts at this locality, and its last vertex otherwise, so arco2 must already hold a vertex at
 * that end.
 */
void sostituisciArco(ArcoEsternoReticolare arco1, ArcoEsternoReticolare arco2)
    {
    VerticeDiTestaArcoReticolare vert = mapVerticiArchi.remove(arco1);
    vert.arcoEsterno = arco2;
    if (arco2.idLocalitaProvenienza == dl.idLocalita)
        {
        arco2.vertici.removeFirst();
        arco2.vertici.addFirst(vert);
        }
    else
        {
        arco2.vertici.removeLast();
        arco2.vertici.addLast(vert);
        }
    mapVerticiArchi.put(arco2, vert);
    }

/**
 * Places the new vertex on the side facing the connected locality, in the next free slot after the
 * drawn vertices already on that side.
 */
VerticeDiTestaArcoReticolare creaVerticeArco(ArcoEsternoReticolare arco)
    {
    Lato latoMigliore = getLatoMigliore(arco);
    VerticeDiTestaArcoReticolare vertice = new VerticeDiTestaArcoReticolare(arco,
            this,
            getPosizioneNuovoVerticeSuLato(latoMigliore),
            latoMigliore
    );
    mapVerticiArchi.put(arco, vertice);
    return vertice;
    }

double getAngoloLocalitaConnessa(ArcoEsternoReticolare arco)
    {
    // Direction of the connected locality relative to this one, corrected by this locality's own
    // rotation so that the result refers to the unrotated sides. The value is brought back into
    // [0, 360).
    double angolo = (getAngolo(layerReticolare.mapLocalitaInserite.get(
            arco.idLocalitaProvenienza == dl.idLocalita ? arco.idLocalitaDestinazione : arco.idLocalitaProvenienza))
            - Math.toDegrees(- getAngolo())) % 360.0;
    // Java's % keeps the sign of the dividend, so a negative remainder is shifted up by 360.
    if (angolo < 0.0)
        {
        angolo += 360.0;
        }
    return angolo;
    }

/**
 * Returns the angle the right side spans as seen from the box centre: twice the angle of the
 * diagonal. A 50x50 box gives 2 × 45 = 90 degrees.
 */
double getAngoloDestra()
    {
    return 2.0 * Math.toDegrees(Math.atan2((deltaSotto - deltaSopra), (deltaDestra - deltaSinistra)));
    }

/**
 * a seconda dell'angolo della località connessa dall'arco rispetto a me (this),
 * ritorna l'opportuno lato cui va ad attaccarsi
 *
 * @param arco
 */
Lato getLatoMigliore(ArcoEsternoReticolare arco)
    {
    // For a 50x50 box, angoloLom is 90 and angPrimaSopra is 90. That gives Sopra for [45,135),
    // Sinistra for [135,225), Sotto for [225,315) and Destra for the rest. A wider box widens the
    // Sopra and Sotto ranges.
    double angoloLom = getAngoloDestra();
    double angPrimaSopra = 180.0 - angoloLom;

    double angoloConnessione = getAngoloLocalitaConnessa(arco);

    if (angoloConnessione >= angoloLom / 2.0 && angoloConnessione < angoloLom / 2.0 + angPrimaSopra)
        return Lato.Sopra;

    if (angoloConnessione >= angoloLom / 2.0 + angPrimaSopra
            && angoloConnessione < angoloLom * 3.0 / 2.0 + angPrimaSopra)
        return Lato.Sinistra;

    if (angoloConnessione >= angoloLom * 3.0 / 2.0 + angPrimaSopra && angoloConnessione < 360.0 - angoloLom / 2.0)
        return Lato.Sotto;

    if (angoloConnessione >= 360.0 - angoloLom / 2.0 || angoloConnessione < angoloLom / 2.0)
        return Lato.Destra;

    // Reached only when the angle fails every comparison, as NaN does. A null side would make the
    // switch in getPosizioneNuovoVerticeSuLato throw.
    return null;
    }

/**
 * Measures the direction to the other locality in degrees within [0,360), using the transformed
 * centres. An angle of 0 means the other centre lies directly to the right, and 90 means it has a
 * smaller y. A larger y gives 270.
 */
private double getAngolo(LocalitaReticolare localitaAltra)
    {
    Point2D.Double centro1 = trasformaPunto(getCentro());
    Point2D.Double centro2 = localitaAltra.trasformaPunto(localitaAltra.getCentro());

    double angolo = - 180.0 + Math.toDegrees(Math.atan2((centro2.y - centro1.y), (- centro2.x + centro1.x)));
    if (angolo < 0.0)
        {
        angolo += 360;
        }
    return angolo;
    }

protected Point2D getPuntoInternoDrag(Point p)
    {
    return getPuntoInternoDrag(new Point2D.Double(p.x, p.y));
    }

/**
 * Maps a panel point into this locality's local frame by inverting the layer transform combined
 * with the locality's own transform. The x and y fields of the passed point are changed in place
 * when the back buffer is used.
 */
protected Point2D getPuntoInternoDrag(Point2D.Double p)
    {
    AffineTransform tf = new AffineTransform(layerReticolare.getTransform());
    tf.concatenate(getTransform());
    if (layerReticolare.isUsaBackBuffer())
        {
        // With a back buffer, the panel's width and height are added to the point before it is
        // inverted.
        p.x += (double) layerReticolare.pannelloGrafico.getWidth();
        p.y += (double) layerReticolare.pannelloGrafico.getHeight();
        }
    try
        {
        Point2D pInv = tf.inverseTransform(p, null);
        Point2D p2 = new Point2D.Double(pInv.getX(), pInv.getY());
        return p2;
        }
    catch (NoninvertibleTransformException e)
        {
        // A singular transform has no inverse, so no local point exists and null is returned.
        return null;
        }
    }

private double getPosizioneNuovoVerticeSuLato(Lato latoMigliore)
    {
    // Slots are counted from the left edge for horizontal sides and from the top edge for vertical
    // sides.
    double p = 0.0;
    switch (latoMigliore)
        {
        case Sopra:
        case Sotto:
            p = deltaSinistra;
            break;
        case Sinistra:
        case Destra:
            p = deltaSopra;
            break;
        }
    // Only vertices of drawn arcs occupy a slot. On the initial box an empty top side gives -25 +
    // 24 = -1, and vertices at -1 and 23 give 47.
    for (VerticeDiTestaArcoReticolare vertice : mapVerticiArchi.values())
        {
        if (vertice.lato == latoMigliore && vertice.arcoEsterno.isDaDisegnare())
            p = Math.max(p, vertice.getPosizioneSuLato());
        }
    return p + INTERDISTANZA_CONNESSIONI_ARCHI;
    }

protected void aggiustaDimensioni()
    {
    // With no vertices, the box keeps its current size.
    if(mapVerticiArchi.isEmpty())
      {
      return;
      }
    // The top and bottom sides share one horizontal range, and the left and right sides share one
    // vertical range, so the box fits whichever side carries more spread.
    double posMinOrizz = Double.POSITIVE_INFINITY;
    double posMaxOrizz = Double.NEGATIVE_INFINITY;
    double posMinVert = Double.POSITIVE_INFINITY;
    double posMaxVert = Double.NEGATIVE_INFINITY;
    boolean presentiLatiOrizzontali = false;
    boolean presentiLatiVerticali = false;
    for (VerticeDiTestaArcoReticolare vertice : mapVerticiArchi.values())
      {
      switch (vertice.lato)
        {
        case Sopra:
        case Sotto:
          posMinOrizz = Math.min(posMinOrizz, vertice.getPosizioneSuLato());
          posMaxOrizz = Math.max(posMaxOrizz, vertice.getPosizioneSuLato());
          presentiLatiOrizzontali = true;
          break;
        case Sinistra:
        case Destra:
          posMinVert = Math.min(posMinVert, vertice.getPosizioneSuLato());
          posMaxVert = Math.max(posMaxVert, vertice.getPosizioneSuLato());
          presentiLatiVerticali = true;
          break;
        default:
          break;
        }
      }
    // Resizing keeps the current centre. For top-side vertices at -1 and 47, the span 48 plus two
    // margins of 24 gives a width of 96, so the edges become -48 and 48 around a zero centre.
    Point2D.Double centro = new Point2D.Double((deltaSinistra + deltaDestra) / 2.0, (deltaSopra + deltaSotto) / 2.0);
    if(presentiLatiOrizzontali)
      {
      double larghezza = posMaxOrizz - posMinOrizz + 2 * INTERDISTANZA_CONNESSIONI_ARCHI;
      deltaSinistra = centro.x - larghezza / 2.0;
      deltaDestra = centro.x + larghezza / 2.0;
      }
    else
      {
      deltaSinistra = centro.x - DIMENSIONI_INIZIALI / 2.0;
      deltaDestra = centro.x + DIMENSIONI_INIZIALI / 2.0;
      }
    if(presentiLatiVerticali)
      {
      double altezza = posMaxVert - posMinVert + 2 * INTERDISTANZA_CONNESSIONI_ARCHI;
      deltaSopra = centro.y - altezza / 2.0;
      deltaSotto = centro.y + altezza / 2.0;
      }
    else
      {
      deltaSopra = centro.y - DIMENSIONI_INIZIALI / 2.0;
      deltaSotto = centro.y + DIMENSIONI_INIZIALI / 2.0;
      }
    // Only the shape is dropped; sides and arcs are rebuilt when the next draw calls
    // aggiornaShape.
    shape = null;
    }

protected void aggiustaPosizioniVerticiDiTesta()
    {
    // The TreeMaps sort each side's vertices by current position, so their order along the side is
    // kept. Two vertices with the same position on one side share a key, so only the later one
    // stays in the map and is moved.
    Map<Lato, TreeMap<Double, VerticeDiTestaArcoReticolare>> map = new HashMap<>();
    
    map.put(Lato.Sopra, new TreeMap<Double, VerticeDiTestaArcoReticolare>());
    map.put(Lato.Sotto, new TreeMap<Double, VerticeDiTestaArcoReticolare>());
    map.put(Lato.Destra, new TreeMap<Double, VerticeDiTestaArcoReticolare>());
    map.put(Lato.Sinistra, new TreeMap<Double, VerticeDiTestaArcoReticolare>());
    
    for (VerticeDiTestaArcoReticolare vertice : mapVerticiArchi.values())
      {
      map.get(vertice.lato).put(vertice.getPosizioneSuLato(), vertice);
      }
    
    // Vertices are restacked from the current left or top edge, one spacing apart. With edges at
    // -48 and 48, three top vertices land at -24, 0 and 24.
    double pos = deltaSinistra + INTERDISTANZA_CONNESSIONI_ARCHI;
    for (VerticeDiTestaArcoReticolare vertice : map.get(Lato.Sopra).values())
      {
      vertice.setPosizioneSuLato(pos);
      pos += INTERDISTANZA_CONNESSIONI_ARCHI;
      }
    pos = deltaSinistra + INTERDISTANZA_CONNESSIONI_ARCHI;
    for (VerticeDiTestaArcoReticolare vertice : map.get(Lato.Sotto).values())
      {
      vertice.setPosizioneSuLato(pos);
      pos += INTERDISTANZA_CONNESSIONI_ARCHI;
      }
    pos = deltaSopra + INTERDISTANZA_CONNESSIONI_ARCHI;
    for (VerticeDiTestaArcoReticolare vertice : map.get(Lato.Sinistra).values())
      {
      vertice.setPosizioneSuLato(pos);
      pos += INTERDISTANZA_CONNESSIONI_ARCHI;
      }
    pos = deltaSopra + INTERDISTANZA_CONNESSIONI_ARCHI;
    for (VerticeDiTestaArcoReticolare vertice : map.get(Lato.Destra).values())
      {
      vertice.setPosizioneSuLato(pos);
      pos += INTERDISTANZA_CONNESSIONI_ARCHI;
      }
    
    // Each attached arc is invalidated so its endpoints follow the new positions.
    for (VerticeDiTestaArcoReticolare vertice : mapVerticiArchi.values())
      {
      vertice.arcoEsterno.invalida();
      if(vertice.arcoInterno != null)
        {
        vertice.arcoInterno.invalida();
        }
      }
    }

@Override
public void drag(Point p1, Point p2)
    {
    // The internal vertices are translated before super.drag moves the locality, and all arcs are
    // invalidated so they are rebuilt at the new offset.
    for(ArcoEsternoReticolare arco : mapVerticiArchi.keySet())
      arco.invalida();
    for(List<Map<Integer, ArcoInternoReticolare>> listaMaps : mapArchiInterniFamiglia.values())
      for (Map<Integer, ArcoInternoReticolare> mapArchiInterni : listaMaps)
        for (ArcoInternoReticolare arcoInterno : mapArchiInterni.values())
          arcoInterno.traslaVerticiInterni(p1, p2);
    for(List<Map<Integer, ArcoInternoReticolare>> listaMaps : mapArchiInterniFamiglia.values())
      for (Map<Integer, ArcoInternoReticolare> mapArchiInterni : listaMaps)
        for (ArcoInternoReticolare arcoInterno : mapArchiInterni.values())
          arcoInterno.invalida();
    super.drag(p1, p2);
    // A label that is itself selected is left out here, so this call does not move it.
    if(!layerReticolare.getOggettiSelezionati().contains(etichetta))
      etichetta.drag(p1, p2);
    for (ArcoEsternoReticolare arco : mapVerticiArchi.keySet())
      {
      // The other end's locality id is the one of the pair that is not this locality.
      int idDestinatario = arco.idLocalitaProvenienza == dl.idLocalita ? arco.idLocalitaDestinazione : arco.idLocalitaProvenienza;
      // i vertici intermedi di un arco tra due località selezionate vengono trascinati una volta sola
      if (layerReticolare.getOggettiSelezionati().contains(layerReticolare.mapLocalitaInserite.get(idDestinatario)))
        if(dl.idLocalita < idDestinatario)
        for(int i = 1; i < arco.vertici.size() - 1; i ++)
          {
          arco.vertici.get(i).drag(p1, p2);
          }
      }
    }

@Override
public void setAngolo(double angolo, Point2D.Double centro)
    {
    for(ArcoEsternoReticolare arco : mapVerticiArchi.keySet())
      arco.invalida();
    // Internal vertices are rotated from getAngolo(), the current angle, to the new one. This must
    // happen before super.setAngolo replaces that current angle.
    for(List<Map<Integer, ArcoInternoReticolare>> listaMaps : mapArchiInterniFamiglia.values())
      for (Map<Integer, ArcoInternoReticolare> mapArchiInterni : listaMaps)
        for (ArcoInternoReticolare arcoInterno : mapArchiInterni.values())
          arcoInterno.ruotaVerticiInterni(getAngolo(), angolo);
    for(List<Map<Integer, ArcoInternoReticolare>> listaMaps : mapArchiInterniFamiglia.values())
      for (Map<Integer, ArcoInternoReticolare> mapArchiInterni : listaMaps)
        for (ArcoInternoReticolare arcoInterno : mapArchiInterni.values())
          arcoInterno.invalida();
    super.setAngolo(angolo, centro);
    }

/**
 * Unlike the overload with a centre, this version only invalidates the arcs and does not rotate
 * the internal vertices.
 */
@Override
public void setAngolo(double angolo)
    {
    for(ArcoEsternoReticolare arco : mapVerticiArchi.keySet())
      arco.invalida();
    for(List<Map<Integer, ArcoInternoReticolare>> listaMaps : mapArchiInterniFamiglia.values())
      for (Map<Integer, ArcoInternoReticolare> mapArchiInterni : listaMaps)
        for (ArcoInternoReticolare arcoInterno : mapArchiInterni.values())
          arcoInterno.invalida();
    super.setAngolo(angolo);
    }

/**
 * Two internal arcs can be swapped when they join the same pair of sides, in either orientation.
 */
boolean isScambioPossibile(ArcoInternoReticolare arco1, ArcoInternoReticolare arco2)
    {
    return (arco1.getVerticeSrc().lato == arco2.getVerticeSrc().lato &&
            arco1.getVerticeDst().lato == arco2.getVerticeDst().lato) ||
            (arco1.getVerticeSrc().lato == arco2.getVerticeDst().lato &&
            arco1.getVerticeDst().lato == arco2.getVerticeSrc().lato);
    }

/**
 * Two external arcs can be swapped when either head vertex has no internal arc, or when both heads
 * lie on the same side. Both arcs must be registered here.
 */
boolean isScambioPossibile(ArcoEsternoReticolare arcoEst1, ArcoEsternoReticolare arcoEst2)
    {
    return mapVerticiArchi.get(arcoEst1).arcoInterno == null
            || mapVerticiArchi.get(arcoEst2).arcoInterno == null
            || mapVerticiArchi.get(arcoEst1).lato == mapVerticiArchi.get(arcoEst2).lato;
    }

@Override
public boolean contenutoInRettangolo(Rectangle2D.Double selectionRectangle)
    {
    Collection<Shape> shapes = getShapeContenitrici();
    if(shapes == null || shapes.isEmpty())
      return false;
    // Both checks work in layer coordinates: the layer transform is combined with the locality's
    // transform before the rectangle is transformed.
    AffineTransform tf = new AffineTransform(layerReticolare.getTransform());
    tf.concatenate(getTransform());
    for (Shape s : shapes)
      {
      // Containment uses the bounding box of the transformed rectangle, so a rotated box counts as
      // inside only when its whole bounding box is.
      if (selectionRectangle.contains(tf.createTransformedShape(s).getBounds2D()))
        return true;
      }
    return false;
    }

@Override
public boolean intersecaRettangolo(Rectangle2D.Double selectionRectangle)
    {
    Collection<Shape> shapes = getShapeContenitrici();
    if(shapes == null || shapes.isEmpty())
      return false;
    AffineTransform tf = new AffineTransform(layerReticolare.getTransform());
    tf.concatenate(getTransform());
    for(Shape s : shapes)
      {
      Shape sT = tf.createTransformedShape(s);
      // Any overlap counts: the shapes cross, the box covers the selection, or the selection
      // covers the box's bounds.
      if(sT.intersects(selectionRectangle) || sT.contains(selectionRectangle) || selectionRectangle.contains(sT.getBounds2D()))
        return true;
      }
    return false;
    }

void posizionaEtichetta()
  {
  Rectangle2D.Double r = null;
  try
    {
    etichetta.getRectangle(null);
    }
  catch(Exception e)
    {
    
    }
  // The label is reset to no rotation and centred horizontally over the box, above its top edge.
  // The locality's own rotation is not taken into account.
  etichetta.setAngolo(0);
  if(r != null)
    {
    etichetta.setOffsetX(getCoordinate().x + (deltaSinistra + deltaDestra) / 2.0);
    etichetta.setOffsetY(getCoordinate().y - 8 + 5 + deltaSopra - r.getHeight() / 2.0);
    }
  else
    {
    etichetta.setOffsetX(getCoordinate().x + (deltaSinistra + deltaDestra) / 2.0);
    // With coordinate y = 100 and deltaSopra = -25, the label's y becomes 100 - 8 + 5 - 25 - 10 =
    // 62.
    etichetta.setOffsetY(getCoordinate().y - 8 + 5 + deltaSopra - 10);
    }
  }

	public enum Lato {

		Sopra, Sotto, Destra, Sinistra
	}

	/**
	 * One side of the box, drawn as a line and selectable on its own. Dragging it moves that edge
	 * of the parent locality.
	 */
	public static class LatoLocalita extends GraphicObject {

		private final LocalitaReticolare localita;
		private final Lato lato;
		private Shape shapeSelezione = null;
		private Shape shape = null;
		private Line2D.Double linea = new Line2D.Double();

		final LocalitaReticolare localitaReticolare;

		LatoLocalita(final LocalitaReticolare localitaReticolare, final LocalitaReticolare localita,
				final Lato lato) {
			super(localita.layerReticolare);
			this.localitaReticolare = localitaReticolare;
			this.localita = localita;
			this.lato = lato;
			// A side cannot be rotated on its own, so its rotation control is hidden.
			this.setNascondiControlloRotazione(true);
		}

		@Override
		public void disegna(final Graphics2D g, final LabelState statoOggetto) {
			Color oldColor;

			if (this.localitaReticolare.isDimensioneModificata()) {
				this.aggiornaShape();
			}

			// In the standard state the sides are not drawn, so only the parent's border shows.
			if (LabelState.STANDARD.equals(statoOggetto)) { return; }

			final AffineTransform originale = g.getTransform();
			g.transform(this.getTransform());
			oldColor = g.getColor();

			switch (statoOggetto) {
			case STANDARD:
				g.setColor(Color.RED);
				g.fill(this.shape);
				g.setTransform(originale);
				return;
			case EVIDENZIATO:
				g.setColor(LocalitaReticolare.COLORE_BORDO_EVIDENZIATO);
				g.fill(this.shape);
				break;
			case SELEZIONATO:
				g.setColor(LocalitaReticolare.COLORE_BORDO_SELEZIONATO);
				g.fill(this.shape);
				break;
			case PREMUTO:
				g.setColor(LocalitaReticolare.COLORE_BORDO_PREMUTO);
				g.fill(this.shape);
				break;
			default:
				break;
			}

			g.setColor(oldColor);

			g.setTransform(originale);
		}

		@Override
		public Collection<Shape> getShapeContenitrici() {
			// Returns the wide stroked line, so hit testing picks up a band around the edge rather
			// than the 1-pixel outline.
			if (this.localitaReticolare.isDimensioneModificata()) {
				this.aggiornaShape();
			}

			return new HashSet<>(Arrays.asList(this.shapeSelezione));
		}

		/**
		 * Builds the edge line from the parent's deltas in local coordinates, then strokes it
		 * twice: once for hit testing and once for drawing.
		 */
		final void aggiornaShape() {
			switch (this.lato) {
			case Sopra:
				this.linea.x1 = this.localitaReticolare.deltaSinistra;
				this.linea.y1 = this.localitaReticolare.deltaSopra;
				this.linea.x2 = this.localitaReticolare.deltaDestra;
				this.linea.y2 = this.localitaReticolare.deltaSopra;
				break;
			case Sotto:
				this.linea.x1 = this.localitaReticolare.deltaSinistra;
				this.linea.y1 = this.localitaReticolare.deltaSotto;
				this.linea.x2 = this.localitaReticolare.deltaDestra;
				this.linea.y2 = this.localitaReticolare.deltaSotto;
				break;
			case Sinistra:
				this.linea.x1 = this.localitaReticolare.deltaSinistra;
				this.linea.y1 = this.localitaReticolare.deltaSopra;
				this.linea.x2 = this.localitaReticolare.deltaSinistra;
				this.linea.y2 = this.localitaReticolare.deltaSotto;
				break;
			case Destra:
				this.linea.x1 = this.localitaReticolare.deltaDestra;
				this.linea.y1 = this.localitaReticolare.deltaSopra;
				this.linea.x2 = this.localitaReticolare.deltaDestra;
				this.linea.y2 = this.localitaReticolare.deltaSotto;
				break;
			default:
				break;

			}

			this.shapeSelezione = this.localitaReticolare.strokeSelezioneBordo.createStrokedShape(this.linea);
			this.shape = this.localitaReticolare.strokeBordo.createStrokedShape(this.linea);
		}

		@Override
		public boolean contienePunto(final Point2D.Double p, final boolean isPuntoRelativo) {
			return super.contienePunto(p, isPuntoRelativo);
		}

		/**
		 * Shares the parent's transform, so the side moves and rotates with the box without its
		 * own offset.
		 */
		@Override
		public AffineTransform getTransform() {
			return this.localita.getTransform();
		}

		@Override
		public void drag(final Point from, final Point to) {
			super.drag(from, to);

			// The cursor target is converted into the parent's local frame before it is compared
			// with the deltas.
			final Point2D p = this.localitaReticolare.getPuntoInternoDrag(to);

			switch (this.lato) {
			case Sopra:
				// Each edge is clamped to stay at least 24 units from the opposite edge. With
				// deltaSotto = 25, dragging the top to y = 10 gives min(10, 1) = 1.
				this.localitaReticolare.deltaSopra = Math.min(p.getY(),
						this.localitaReticolare.deltaSotto - LocalitaReticolare.INTERDISTANZA_CONNESSIONI_ARCHI);
				break;
			case Sotto:
				this.localitaReticolare.deltaSotto = Math.max(p.getY(),
						this.localitaReticolare.deltaSopra + LocalitaReticolare.INTERDISTANZA_CONNESSIONI_ARCHI);
				break;
			case Sinistra:
				this.localitaReticolare.deltaSinistra = Math.min(p.getX(),
						this.localitaReticolare.deltaDestra - LocalitaReticolare.INTERDISTANZA_CONNESSIONI_ARCHI);
				break;
			case Destra:
				this.localitaReticolare.deltaDestra = Math.max(p.getX(),
						this.localitaReticolare.deltaSinistra + LocalitaReticolare.INTERDISTANZA_CONNESSIONI_ARCHI);
				break;
			default:
				break;
			}
			// The parent's shape and all four sides are rebuilt at once, and every attached arc is
			// invalidated. Vertex positions on the sides are not restacked here.
			this.localita.aggiornaShape();

			for (final ArcoEsternoReticolare arco : this.localitaReticolare.mapVerticiArchi.keySet()) {
				arco.invalida();
			}

			for (final List<? extends Map<?, ArcoInternoReticolare>> listaMappe : this.localitaReticolare.mapArchiInterniFamiglia
					.values()) {
				for (final Map<?, ArcoInternoReticolare> mappa : listaMappe) {
					for (final ArcoInternoReticolare arco : mappa.values()) {
						arco.invalida();
					}
				}
			}

		}

	}
}
