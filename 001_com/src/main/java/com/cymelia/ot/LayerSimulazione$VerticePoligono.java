package com.cymelia.ot;

import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.geo.GeoPoint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A draggable circular handle for one vertex of a polygon, drawn at its geographic point converted
 * to screen space.
 */
class LayerSimulazione$VerticePoligono extends GraphicObject {
  GeoPoint puntoGeografico;
  Shape shape;
  Collection<Shape> shapes;
  LayerSimulazione$Poligono poligono;
  final LayerSimulazione simulazione;

  private LayerSimulazione$VerticePoligono(LayerSimulazione simulazione, LayerSimulazione$Poligono poligono, Posizione punto) {
    // The latitude and longitude are converted to a GeoPoint through the polygon's geographic
    // layer.
    this(simulazione, poligono, poligono.layerSimulazione.layerGeografico.puntoDaCoordinate(punto.latitudine, punto.longitudine));
  }

  private LayerSimulazione$VerticePoligono(LayerSimulazione simulazione, LayerSimulazione$Poligono poligono, GeoPoint puntoGeografico) {
    super(poligono.layerSimulazione);
    this.simulazione = simulazione;
    this.poligono = poligono;
    this.puntoGeografico = puntoGeografico;
    // The circle is centred on the origin; getTransform moves it to the vertex's screen point.
    shape = new Ellipse2D.Double(-LayerSimulazione.RAGGIO_VERTICI, -LayerSimulazione.RAGGIO_VERTICI, 2.0D * LayerSimulazione.RAGGIO_VERTICI, 2.0D * LayerSimulazione.RAGGIO_VERTICI);
    shapes = new HashSet(Arrays.asList(shape));
    setIsRotabile(false);
  }

  final Point2D.Double getPunto() {
    return simulazione.layerGeografico.schermoDaPunto(puntoGeografico);
  }

  /**
   * A vertex can be removed only while its polygon is the selected one. The polygon is then
   * refreshed.
   */
  public boolean elimina() {
    if (!poligono.id.equals(simulazione.idSelezionato)) {
      return false;
    }

    poligono.listaVertici.remove(this);
    LayerSimulazione.access$2200(simulazione, poligono.id);

    return true;
  }

  public void drag(Point puntoPartenza, Point dragTo) {
    super.drag(puntoPartenza, dragTo);
    GeoPoint puntoCorrenteMouse = simulazione.layerGeografico.puntoDaSchermo(new Point2D.Double(puntoPartenza.x, puntoPartenza.y));
    GeoPoint puntoAttualeMouse = simulazione.layerGeografico.puntoDaSchermo(new Point2D.Double(dragTo.x, dragTo.y));
    // The mouse movement is applied in geographic units, so the vertex follows the cursor at any
    // zoom.
    puntoGeografico.setX(puntoGeografico.getX() + puntoAttualeMouse.getX() - puntoCorrenteMouse.getX());
    puntoGeografico.setY(puntoGeografico.getY() + puntoAttualeMouse.getY() - puntoCorrenteMouse.getY());
    LayerSimulazione.access$2200(simulazione, poligono.id);
  }

  public void disegna(Graphics2D g2, LabelState stato) {
    AffineTransform at = g2.getTransform();
    g2.transform(getTransform());
    Color coloreTemporaneo = g2.getColor();
    // The vertex is drawn in polygon colours in the STANDARD and SELEZIONATO_INDIRETTAMENTE
    // states. Any other state keeps the current colour.
    switch (stato) {
      case STANDARD:
        g2.setColor(poligono.isZona ? simulazione.colorePoligonoZonaNonSelezionato : simulazione.colorePoligonoSetNonSelezionato);
        break;

      case SELEZIONATO:
        g2.setColor(simulazione.coloreVerticeSelezionato);
        break;

      case EVIDENZIATO:
        g2.setColor(simulazione.coloreVerticeHover);
        break;

      case EVIDENZIATO_INDIRETTAMENTE:
        g2.setColor(simulazione.coloreVerticeHover);
        break;

      case PREMUTO:
        g2.setColor(simulazione.coloreVerticePremuto);
        break;

      case SELEZIONATO_INDIRETTAMENTE:
        g2.setColor(poligono.isZona ? simulazione.colorePoligonoZonaSelezionato : simulazione.colorePoligonoSetSelezionato);
    }

    g2.fill(shape);
    g2.setColor(coloreTemporaneo);
    // The original transform is restored so the drawing of other objects is unaffected.
    g2.setTransform(at);
  }

  public void disegnaOmbra(Graphics2D g2, LabelState stato) {
    AffineTransform at = g2.getTransform();
    g2.transform(getTransform());
    g2.translate(simulazione.offsetOmbra.x, simulazione.offsetOmbra.y);
    Color coloreTemporaneo = g2.getColor();
    g2.setColor(simulazione.coloreOmbra);
    g2.fill(shape);
    g2.setColor(coloreTemporaneo);
    g2.setTransform(at);
  }

  public Collection<Shape> getShapeContenitrici() {
    return shapes;
  }

  public AffineTransform getTransform() {
    AffineTransform t = new AffineTransform();
    Point2D.Double punto = getPunto();
    t.translate(punto.x, punto.y);
    return t;
  }

  public boolean intersecaRettangolo(Rectangle2D.Double rett) {
    Collection ll = getShapeContenitrici();
    if ((ll == null) || (ll.isEmpty()))
      return false;
    AffineTransform t = getTransform();
    Iterator localIterator = ll.iterator();
    while (localIterator.hasNext()) {
      Shape s = (Shape) localIterator.next();
      Shape sorig = t.createTransformedShape(s);
      // Being inside the rectangle counts as an intersection, and so does containing the
      // rectangle.
      if ((sorig.intersects(rett)) || (sorig.contains(rett)) || (rett.contains(sorig.getBounds2D()))) {
        return true;
      }
    }
    return false;
  }

  public boolean contenutoInRettangolo(Rectangle2D.Double rett) {
    Collection ll = getShapeContenitrici();
    if ((ll == null) || (ll.isEmpty())) {
      return false;
    }
    AffineTransform t = getTransform();
    Iterator localIterator = ll.iterator();
    while (localIterator.hasNext()) {
      Shape s = (Shape) localIterator.next();
      Shape sorig = t.createTransformedShape(s);
      if (rett.contains(sorig.getBounds2D())) {
        return true;
      }
    }
    return false;
  }
}
