/*
 * Map overlay for simulation files and areas. setMostraAreaEFile turns each polyline into a
 * Poligono made of VerticePoligono objects. These keep geographic points and are projected to
 * panel pixels on every paint and hit test, so the shapes follow pan and zoom. Only the selected
 * polygon's vertices are drawn and editable. Each drag, deletion or double-click insertion goes
 * through aggiornaPoligono, which writes the vertices back into the caller's FileSimulazione or
 * AreaSimulazione, recomputes the contained localities with a point-in-polygon test, notifies the
 * AreeSimulazione window and repaints. The maps passed in are held as given, so edits land in the
 * caller's objects.
 */
package com.cymelia.ot;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.controlli.MapLayer;
import com.cymelia.fondamentali.grafica.geo.GeoPoint;
import com.cymelia.strutture.DatiLocalita;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Layer that draws the polygons of the simulation files (zones) and of the simulation areas (sets)
 * over the map, and lets the user edit the vertices of the selected polygon: drag a vertex, delete
 * it, or add one with a double click. The localities of a file or area are those whose coordinates
 * fall inside its polygon.
 */
public class LayerSimulazione extends GraphicLayer {

  /**
   * Vertex handle radius in panel pixels. The handle is a 10-pixel circle at any zoom, since
   * getTransform only translates.
   */
  static final double RAGGIO_VERTICI = 5.0D;

  final MapLayer layerGeografico;
  private final InterfacciaOrario interfacciaOrario;
  private final AreeSimulazione finestra;

  /**
   * File polygons use the Zona colours and area polygons the Set colours; the selected polygon
   * gets the darker shade.
   */
  final Color colorePoligonoZonaNonSelezionato = new Color(0, 110, 200);
  final Color colorePoligonoZonaSelezionato = new Color(0, 60, 160);
  final Color colorePoligonoSetNonSelezionato = new Color(220, 120, 0);
  final Color colorePoligonoSetSelezionato = new Color(180, 60, 0);
  final Color coloreVerticeSelezionato = new Color(200, 0, 0);
  final Color coloreVerticeHover = new Color(255, 200, 0);
  final Color coloreVerticePremuto = new Color(120, 0, 0);
  /**
   * Translucent black for the vertex shadow, drawn offsetOmbra pixels down and to the right of
   * each handle.
   */
  final Color coloreOmbra = new Color(0, 0, 0, 80);
  final Point offsetOmbra = new Point(2, 2);

  /** Polygons of the files and of the areas shown, by id. */
  private final Map<Integer, Poligono> poligoniFile = new LinkedHashMap<>();
  /**
   * Keyed by area id in a map separate from the files, so a file and an area may share an id.
   * idSelezionato alone then matches both when drawing, and getPoligonoSelezionato prefers the
   * area.
   */
  private final Map<Integer, Poligono> poligoniAree = new LinkedHashMap<>();
  /**
   * The caller's maps themselves; aggiornaPoligono writes edited vertices and localities into
   * their entries.
   */
  private Map<Integer, FileSimulazione> mapFile = null;
  private Map<Integer, AreaSimulazione> mapAree = null;

  /** Id of the selected polygon, whose vertices can be edited. */
  Integer idSelezionato = null;
  /**
   * Fill transparency in percent: 0 fills opaque and 100 leaves only the outline.
   */
  private int trasparenzaFiles = 50;
  private int trasparenzaAree = 50;
  private boolean clickSelectionEnabled = false;

  public LayerSimulazione(InterfacciaOrario interfacciaOrario, MapLayer layerGeografico, AreeSimulazione finestra) {
    super(layerGeografico.pannelloGrafico);
    this.interfacciaOrario = interfacciaOrario;
    this.layerGeografico = layerGeografico;
    this.finestra = finestra;
    setTraslabile(false);
    setRotabile(false);
  }

  /**
   * The polygon of a file or area, as a list of vertices in geographic coordinates.
   */
  static class Poligono {
    final LayerSimulazione layerSimulazione;
    final Integer id;
    final boolean isZona;
    final List<VerticePoligono> listaVertici = new ArrayList<>();

    Poligono(LayerSimulazione layerSimulazione, Integer id, boolean isZona, List<Posizione> polilinea) {
      this.layerSimulazione = layerSimulazione;
      this.id = id;
      this.isZona = isZona;
      // Each vertex converts its position to a GeoPoint once; panel coordinates are worked out
      // afresh from it each time.
      for (Posizione p : polilinea)
        listaVertici.add(new VerticePoligono(layerSimulazione, this, p));
    }

    /**
     * Converts every vertex back to latitude and longitude, building new Posizione objects on each
     * call.
     */
    List<Posizione> getPosizioni() {
      List<Posizione> l = new ArrayList<>();
      for (VerticePoligono v : listaVertici)
        l.add(new Posizione(layerSimulazione.layerGeografico.getLatitude(v.puntoGeografico),
            layerSimulazione.layerGeografico.getLongitude(v.puntoGeografico)));
      return l;
    }

    /** The outline on the panel. */
    Path2D.Double getShape() {
      Path2D.Double path = new Path2D.Double();
      for (VerticePoligono v : listaVertici) {
        Point2D.Double p = v.getPunto();
        // The first vertex starts the path and the rest extend it. With no vertices the path stays
        // empty and is not closed.
        if (path.getCurrentPoint() == null)
          path.moveTo(p.x, p.y);
        else
          path.lineTo(p.x, p.y);
      }
      if (path.getCurrentPoint() != null)
        path.closePath();
      return path;
    }
  }

  // ---------------------------------------------------------------------------------- contents

  public void setMostraFile(Map<Integer, FileSimulazione> mapFile) {
    setMostraAreaEFile(null, mapFile);
  }

  /**
   * Rebuilds every polygon from the polylines. idSelezionato is kept, so the same id stays
   * selected if it is still present.
   */
  public void setMostraAreaEFile(Map<Integer, AreaSimulazione> mapAree, Map<Integer, FileSimulazione> mapFile) {
    this.mapAree = mapAree;
    this.mapFile = mapFile;
    poligoniFile.clear();
    poligoniAree.clear();
    if (mapFile != null)
      for (FileSimulazione f : mapFile.values())
        poligoniFile.put(f.idFile, new Poligono(this, f.idFile, true, f.polilinea));
    if (mapAree != null)
      for (AreaSimulazione a : mapAree.values())
        poligoniAree.put(a.idArea, new Poligono(this, a.idArea, false, a.polilinea));
    // The old vertex objects are gone, so any selection or hover on them is dropped.
    clearOggettiSelezionati();
    clearOggettiHover();
    aggiornaGrafica();
  }

  public void setNonMostrareNiente() {
    setMostraAreaEFile(null, null);
  }

  /**
   * Clears the selected vertices, which belonged to the previously selected polygon.
   */
  public void setPoligonoSelezionato(int id) {
    idSelezionato = id;
    clearOggettiSelezionati();
    aggiornaGrafica();
  }

  public void setClickSelectionEnabled(boolean enabled) {
    clickSelectionEnabled = enabled;
  }

  public void setTrasparenzaFiles(int value) {
    trasparenzaFiles = value;
    aggiornaGrafica();
  }

  public void setTrasparenzaAree(int value) {
    trasparenzaAree = value;
    aggiornaGrafica();
  }

  private void aggiornaGrafica() {
    invalidaBackBuffer(false);
    // A repaint is requested only when the layer has a panel.
    if (pannelloGrafico != null)
      pannelloGrafico.repaint();
  }

  // ---------------------------------------------------------------------------------- localities

  /**
   * Copies the vertices of the file's polygon, if shown, into its polyline, and assigns it a new
   * set with the localities inside. A file with fewer than three vertices keeps its set.
   */
  public void aggiornaListaPosizioniELocalitaContenute(FileSimulazione f) {
    Poligono p = poligoniFile.get(f.idFile);
    // A shown polygon takes precedence over the stored polyline, which is overwritten with its
    // current vertices.
    if (p != null) {
      f.polilinea.clear();
      f.polilinea.addAll(p.getPosizioni());
    }
    // Fewer than three points enclose no area. If a deletion leaves two vertices, the polyline
    // shrinks but localitaComprese keeps its earlier contents.
    if (f.polilinea.size() >= 3)
      f.localitaComprese = getLocalitaInPolilinea(f.polilinea);
  }

  public void aggiornaListaPosizioniELocalitaContenute(AreaSimulazione a) {
    Poligono p = poligoniAree.get(a.idArea);
    if (p != null) {
      a.polilinea.clear();
      a.polilinea.addAll(p.getPosizioni());
    }
    if (a.polilinea.size() >= 3)
      a.localitaComprese = getLocalitaInPolilinea(a.polilinea);
  }

  public Set<Integer> getLocalitaInFileSimulazione(FileSimulazione f) {
    Poligono p = poligoniFile.get(f.idFile);
    // Uses the on-screen vertices when the file is shown, otherwise the stored polyline; nothing
    // is written back.
    return getLocalitaInPolilinea(p != null ? p.getPosizioni() : f.polilinea);
  }

  public Set<Integer> getLocalitaInAreaSimulazione(AreaSimulazione a) {
    Poligono p = poligoniAree.get(a.idArea);
    return getLocalitaInPolilinea(p != null ? p.getPosizioni() : a.polilinea);
  }

  /** The localities with coordinates inside the polygon (longitude as x, latitude as y). */
  private Set<Integer> getLocalitaInPolilinea(List<Posizione> polilinea) {
    Set<Integer> localita = new HashSet<>();
    if (polilinea.size() < 3)
      return localita;
    // Longitude is x and latitude y, in degrees. Path2D's default non-zero winding rule decides
    // what is inside, so with a self-crossing outline a region counts as inside when its winding
    // number is not zero.
    Path2D.Double path = new Path2D.Double();
    path.moveTo(polilinea.get(0).longitudine, polilinea.get(0).latitudine);
    for (int i = 1; i < polilinea.size(); i++)
      path.lineTo(polilinea.get(i).longitudine, polilinea.get(i).latitudine);
    path.closePath();
    // Localities lacking either coordinate are skipped.
    for (DatiLocalita dl : interfacciaOrario.getInfrastruttura().getLocalita().values())
      if (dl.latitudine != null && dl.longitudine != null && path.contains(dl.longitudine, dl.latitudine))
        localita.add(dl.getID());
    return localita;
  }

  /**
   * After a vertex of the polygon is moved, added or removed: the file or area takes the new
   * vertices and localities, and the window marks it as modified.
   */
  void aggiornaPoligono(Poligono poligono) {
    // isZona picks the map. An id missing from that map leaves the data untouched, but the window
    // is still refreshed and the layer repainted.
    if (poligono.isZona) {
      if (mapFile != null && mapFile.containsKey(poligono.id)) {
        aggiornaListaPosizioniELocalitaContenute(mapFile.get(poligono.id));
        finestra.marcaFileModificato(poligono.id);
      }
    } else if (mapAree != null && mapAree.containsKey(poligono.id)) {
      aggiornaListaPosizioniELocalitaContenute(mapAree.get(poligono.id));
      finestra.marcaAreaModificata(poligono.id);
    }
    finestra.aggiorna();
    aggiornaGrafica();
  }

  private Poligono getPoligonoSelezionato() {
    // With no selection, nothing is editable and no vertices are drawn.
    if (idSelezionato == null)
      return null;
    // With both shown, the selected list in the window tells which one: areas are on their tab.
    if (mapAree != null && poligoniAree.containsKey(idSelezionato))
      return poligoniAree.get(idSelezionato);
    // A file is used only when no area with that id is shown.
    return poligoniFile.get(idSelezionato);
  }

  // ---------------------------------------------------------------------------------- interaction

  @Override
  public Collection<GraphicObject> updateOggettiHover() {
    Point2D.Double p = getPosizioneHoverCursore();
    Poligono sel = getPoligonoSelezionato();
    Set<GraphicObject> hover = new HashSet<>();
    // Only the selected polygon's vertices can be hovered, and only while the layer is editable.
    // The loop stops at the first handle under the cursor, so overlapping handles give a single
    // hover.
    if (p != null && sel != null && isEditabile())
      for (VerticePoligono v : sel.listaVertici)
        if (v.contienePunto(p)) {
          hover.add(v);
          break;
        }
    setOggettiHover(hover);
    return hover;
  }

  /**
   * With selection on click, a click inside a polygon selects its file or area in the window.
   */
  @Override
  public boolean clickSinistro(MouseEvent mouseEvent) {
    // With click selection off, the click returns false without any action.
    if (!clickSelectionEnabled)
      return false;
    Point2D.Double p = new Point2D.Double(mouseEvent.getX(), mouseEvent.getY());
    // Areas are tested before files, so where an area lies inside a file the area is picked.
    // Polygons with fewer than three vertices are skipped, and the first hit is passed to the
    // window by id.
    List<Poligono> tutti = new ArrayList<>(poligoniAree.values());
    tutti.addAll(poligoniFile.values());
    for (Poligono pol : tutti)
      if (pol.listaVertici.size() >= 3 && pol.getShape().contains(p)) {
        finestra.selectAreaSimulazione(pol.id);
        return true;
      }
    return false;
  }

  /**
   * A double click adds a vertex to the selected polygon, on the side where it lengthens the
   * outline least.
   */
  @Override
  public boolean doppioClick(MouseEvent mouseEvent) {
    Poligono sel = getPoligonoSelezionato();
    if (sel == null || !isEditabile())
      return false;
    Point2D.Double p = new Point2D.Double(mouseEvent.getX(), mouseEvent.getY());
    // The new vertex is stored in geographic coordinates, while the search below works in panel
    // pixels.
    GeoPoint gp = layerGeografico.fromPanelPoint(p);
    int n = sel.listaVertici.size();
    // With fewer than two vertices there is no edge, so the point is appended.
    int indice = n;
    if (n >= 2) {
      double minimo = Double.MAX_VALUE;
      for (int i = 0; i < n; i++) {
        Point2D.Double a = sel.listaVertici.get(i).getPunto();
        Point2D.Double b = sel.listaVertici.get((i + 1) % n).getPunto();
        // The detour a→p→b minus the edge a→b. Example: square (0,0),(10,0),(10,10),(0,10) and a
        // click at (5,−1). Edge 0→1 costs 5.10+5.10−10 = 0.20, the least, so the vertex goes in at
        // index 1. The last edge wraps to vertex 0 and gives index n, which appends. Ties keep the
        // earlier edge.
        double aumento = a.distance(p) + p.distance(b) - a.distance(b);
        if (aumento < minimo) {
          minimo = aumento;
          indice = i + 1;
        }
      }
    }
    sel.listaVertici.add(indice, new VerticePoligono(this, sel, gp));
    aggiornaPoligono(sel);
    return true;
  }

  @Override
  public Collection<GraphicObject> deleteKeyPress() {
    Set<GraphicObject> eliminati = new HashSet<>();
    // Only vertices of the selected polygon agree to be deleted; the others stay selected.
    for (GraphicObject go : new ArrayList<>(getOggettiSelezionati()))
      if (go.elimina())
        eliminati.add(go);
    // Deleted vertices are removed from the selection and hover sets, so the base layer no longer
    // holds them.
    for (GraphicObject go : eliminati) {
      removeOggettoSelezionato(go);
      getOggettiHover().remove(go);
    }
    return eliminati;
  }

  // ---------------------------------------------------------------------------------- drawing

  @Override
  public void disegna(Graphics2D g) {
    // Files are drawn first, then areas over them, then the selected polygon's handles on top.
    disegnaPoligoni(g, poligoniFile.values(), trasparenzaFiles);
    disegnaPoligoni(g, poligoniAree.values(), trasparenzaAree);
    Poligono sel = getPoligonoSelezionato();
    if (sel != null)
      for (VerticePoligono v : sel.listaVertici) {
        // The shadow goes first so the handle covers it. Here the handles always use the
        // selected-polygon colour, whatever their hover or selection state.
        v.disegnaOmbra(g, LabelState.STANDARD);
        v.disegna(g, LabelState.SELEZIONATO_INDIRETTAMENTE);
      }
  }

  /** Fills with the transparency given in percent, then draws the outline. */
  private void disegnaPoligoni(Graphics2D g, Collection<Poligono> poligoni, int trasparenza) {
    Color coloreTemporaneo = g.getColor();
    java.awt.Stroke strokeTemporaneo = g.getStroke();
    // Converts percent to alpha, clamped to 0–255. Example: 50 gives round(255 × 50 / 100.0) =
    // round(127.5) = 128; 120 would give a negative value, which is clamped to 0.
    int alpha = Math.max(0, Math.min(255, (int) Math.round(255 * (100 - trasparenza) / 100.0)));
    for (Poligono p : poligoni) {
      // An empty polygon draws nothing; one or two vertices still produce a line.
      if (p.listaVertici.isEmpty())
        continue;
      // Compared by id alone, so a file and an area sharing the selected id are both highlighted.
      boolean selezionato = p.id.equals(idSelezionato);
      Color c = p.isZona ? (selezionato ? colorePoligonoZonaSelezionato : colorePoligonoZonaNonSelezionato)
          : (selezionato ? colorePoligonoSetSelezionato : colorePoligonoSetNonSelezionato);
      Path2D.Double shape = p.getShape();
      g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha));
      g.fill(shape);
      g.setColor(c);
      g.setStroke(new BasicStroke(selezionato ? 2.5f : 1.5f));
      g.draw(shape);
    }
    // Restores the caller's colour and stroke, which the loop changed.
    g.setStroke(strokeTemporaneo);
    g.setColor(coloreTemporaneo);
  }

  @Override
  public boolean isPrintable() {
    return true;
  }

  @Override
  public void close() {
  }

  @Override
  public boolean isOggettiGraficiModificati() {
    // Edits reach the caller through aggiornaPoligono and the window, not through this flag.
    return false;
  }

  /**
   * Draggable handle for one polygon vertex. It holds a GeoPoint and projects it to the panel
   * whenever it is drawn or hit-tested.
   */
  static class VerticePoligono extends GraphicObject {
    GeoPoint puntoGeografico;
    Shape shape;
    Collection<Shape> shapes;
    Poligono poligono;
    final LayerSimulazione simulazione;

    VerticePoligono(LayerSimulazione simulazione, Poligono poligono, Posizione punto) {
      this(simulazione, poligono, poligono.layerSimulazione.layerGeografico.fromLatLon(punto.latitudine, punto.longitudine));
    }

    VerticePoligono(LayerSimulazione simulazione, Poligono poligono, GeoPoint puntoGeografico) {
      super(poligono.layerSimulazione);
      this.simulazione = simulazione;
      this.poligono = poligono;
      this.puntoGeografico = puntoGeografico;
      // Circle centred on the origin; getTransform moves it onto the vertex.
      shape = new Ellipse2D.Double(-LayerSimulazione.RAGGIO_VERTICI, -LayerSimulazione.RAGGIO_VERTICI, 2.0D * LayerSimulazione.RAGGIO_VERTICI, 2.0D * LayerSimulazione.RAGGIO_VERTICI);
      shapes = new HashSet(Arrays.asList(shape));
      setIsRotabile(false);
    }

    final Point2D.Double getPunto() {
      return simulazione.layerGeografico.toPanelPoint(puntoGeografico);
    }

    public boolean elimina() {
      // A vertex of any other polygon refuses deletion. Removing a vertex may leave fewer than
      // three, after which the stored localities stop updating.
      if (!poligono.id.equals(simulazione.idSelezionato)) {
        return false;
      }

      poligono.listaVertici.remove(this);
      simulazione.aggiornaPoligono(poligono);

      return true;
    }

    public void drag(Point puntoPartenza, Point dragTo) {
      super.drag(puntoPartenza, dragTo);
      // Both mouse points are converted to geographic coordinates and the vertex moves by their
      // difference, so the shift matches the cursor at any zoom. The GeoPoint is changed in place,
      // and getPosizioni then reads it.
      GeoPoint puntoCorrenteMouse = simulazione.layerGeografico.fromPanelPoint(new Point2D.Double(puntoPartenza.x, puntoPartenza.y));
      GeoPoint puntoAttualeMouse = simulazione.layerGeografico.fromPanelPoint(new Point2D.Double(dragTo.x, dragTo.y));
      puntoGeografico.setX(puntoGeografico.getX() + puntoAttualeMouse.getX() - puntoCorrenteMouse.getX());
      puntoGeografico.setY(puntoGeografico.getY() + puntoAttualeMouse.getY() - puntoCorrenteMouse.getY());
      simulazione.aggiornaPoligono(poligono);
    }

    public void disegna(Graphics2D g2, LabelState stato) {
      AffineTransform at = g2.getTransform();
      g2.transform(getTransform());
      Color coloreTemporaneo = g2.getColor();
      // STANDARD and indirect selection use the polygon colours. The other states use the vertex
      // colours, and direct and indirect hover share one colour.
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
      g2.setTransform(at);
    }

    public void disegnaOmbra(Graphics2D g2, LabelState stato) {
      AffineTransform at = g2.getTransform();
      g2.transform(getTransform());
      // The offset is applied after moving to the vertex, so it is in panel pixels.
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

    /**
     * Translation only, so handles keep their pixel size at any zoom.
     */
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
        // True if the placed circle crosses the rectangle, contains it, or has its bounds wholly
        // inside it.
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
        // Containment uses the circle's bounding box, so a handle counts only when that box lies
        // wholly inside.
        if (rett.contains(sorig.getBounds2D())) {
          return true;
        }
      }
      return false;
    }
  }
}
