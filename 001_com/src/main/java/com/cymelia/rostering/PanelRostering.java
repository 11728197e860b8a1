/*
 * Draws a rostering chart for one DatiRostering. The chart has a left column of vehicle names and
 * a time-scaled middle area with one horizontal row per entry of dr.rotabiliUtilizzati (built on
 * first paint, if absent, from vehicles with a non-empty train list). Four right-hand columns give
 * kilometres and times for trains and for invii, and hour-label bands run above and below.
 * paintComponent measures column widths lazily from cached glyph outlines, then draws headers,
 * side columns, hour rows and row contents under successive clips, and finally the frame in panel
 * coordinates. Mouse drag pans through offset, and the wheel zooms time, rows or both depending on
 * the shift/ctrl flags; both paths re-clamp offset through controllaLimitiOffset. The
 * TransformPainter method repaints the chart into any graphics at a given size with the pan reset.
 */
package com.cymelia.rostering;

import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.format.HourMinuteFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.fondamentali.TransformPainter;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * Swing panel that keeps all layout, zoom and pan state in fields; until dr is non-null only the
 * default JPanel painting runs.
 */
public class PanelRostering extends JPanel implements TransformPainter {
  /**
   * Data being drawn; null with the no-argument constructor until setDatiRostering supplies one.
   * Its rotabiliUtilizzati list is filled in place by calcolaRotabiliUtilizzati and then read by
   * every drawing step.
   */
  private DatiRostering dr;
  // variabili per il calcolo delle dimensioni delle colonne di rotabili, km
  // percorsi etc
  private Double larghezzaColonnaNomiVeicoliTrainset = null;
  /**
   * Column widths in pixels; null means not yet measured, and paintComponent measures each null
   * one before drawing. getWidthSchema, controllaLimitiOffset and getLarghezzaReale unbox these
   * values, so they rely on a paint having happened first.
   */
  private Double larghezzaColonnaKmTreno = null;
  private Double larghezzaColonnaOreTreno = null;
  private Double larghezzaColonnaKmInvio = null;
  private Double larghezzaColonnaOreInvio = null;

  // parametri di translazione e zoom
  private static double INTERDISTANZA_ENTRY_DEFAULT = 100;
  /**
   * Pixels per ten-minute tick at zoom 1, so one hour spans 6 * 20 = 120 pixels; setZoomX
   * multiplies it by the zoom.
   */
  private static double UNITA_TACCHE_DECINE_MINUTI = 20;
  private static double ALTEZZA_TITOLO_DEFAULT = 100;
  /**
   * Zoom bounds applied by formMouseWheelMoved; setZoomX and setZoomY themselves accept any value.
   */
  private static double MIN_ZOOM_Y = 1;
  private static double MIN_ZOOM_X = 1;
  private static double MAX_ZOOM_Y = 50;
  private static double MAX_ZOOM_X = 50;

  private double zoomX = 1;
  private double zoomY = 1;
  /**
   * Vertical distance between the axes of consecutive vehicle rows, 100 * zoomY.
   */
  private double interdistanzaEntry = INTERDISTANZA_ENTRY_DEFAULT;
  /**
   * Height of a trip bar, which is centred on its row axis.
   */
  private double altezzaRettangoloTragitti = 8;
  /**
   * Current pixels per ten minutes; a time t in seconds is drawn at x = unitaTaccheDecineMinuti *
   * t / 600 from the schema origin.
   */
  private double unitaTaccheDecineMinuti = UNITA_TACCHE_DECINE_MINUTI;
  /**
   * Distance from the top of the schema area to the first row axis; together with
   * posizioneUltimaEntry it forms the top and bottom margins of the vertical scroll limit.
   */
  private double posizionePrimaEntry = 100;
  private double posizioneUltimaEntry = 100;
  /**
   * Height of each hour-label band above and below the schema; the column headers share the top
   * band.
   */
  private double altezzaRigheOre = 20;

  // parametri per i gap
  private double gapSxColonnaNomiVeicoliTrainset = 10;
  private double gapDxColonnaNomiVeicoliTrainset = 10;
  private double gapSxColonnaKm = 10;
  private double gapDxColonnaKm = 10;
  private double gapSxColonnaOre = 10;
  private double gapDxColonnaOre = 10;
  /**
   * Outer margins between the panel edge and the frame drawn by disegnaScheletro.
   */
  private double gapSx = 10;
  private double gapDx = 10;
  private double gapSup = 10;
  private double gapInf = 10;

  // parametri per le distanze dalle varie entries
  private double distanzaLocalitaDaEntry = 20;
  private double distanzaMinutoPartenzaDaEntry = 20;
  private double distanzaMinutoArrivoDaEntry = 10;
  /**
   * Scaled with zoomY by setZoomY and subtracted from the pointer distance in formMouseWheelMoved.
   */
  private double altezzaTitolo = ALTEZZA_TITOLO_DEFAULT;

  // parametri per i segmenti di segnatura
  private double lunghezzaMarcatoreDecaminuti = 10;
  /**
   * Full lengths of the hour and ten-minute ticks, each drawn half above and half below the row
   * axis.
   */
  private double lunghezzaMarcatoreOre = 20;

  // parametri per i colori
  private Color COLORE_SFONDO = new Color(250, 250, 250);
  private Color COLORE_NOMI_ROTABILI = new Color(35, 35, 35);
  private Color COLORE_KM = new Color(35, 35, 35);
  private Color COLORE_ORE = new Color(35, 35, 35);
  private Color COLORE_RIGA_ORE = new Color(35, 35, 35);
  private Color COLORE_MARCATORE_ORE = new Color(100, 100, 100);
  private Color COLORE_MARCATORE_DECAMINUTI = new Color(200, 200, 200);
  private Color COLORE_TITOLO = new Color(60, 60, 60);
  private Color COLORE_INTESTAZIONI_COLONNE = new Color(60, 60, 60);
  private Color COLORE_LOCALITA = new Color(60, 60, 60);
  private Color COLORE_ETICHETTA_TRENI = new Color(60, 60, 60);
  private Color COLORE_MINUTI = new Color(60, 60, 60);
  private Color COLORE_SCHELETRO = new Color(60, 60, 60);

  // fonts
  private Font fontColonnaNomiVeicoliTrainset = new Font("Arial", Font.PLAIN, 12);
  private Font fontColonnaKm = new Font("Arial", Font.PLAIN, 12);
  private Font fontColonnaOre = new Font("Arial", Font.PLAIN, 12);

  private Font fontIntestazioneColonnaNomiVeicoliTrainset = new Font("Arial", Font.BOLD, 12);
  private Font fontIntestazioneColonnaKm = new Font("Arial", Font.BOLD, 12);
  private Font fontIntestazioneColonnaOre = new Font("Arial", Font.BOLD, 12);

  private Font fontRigheOre = new Font("Arial", Font.PLAIN, 12);
  private Font fontLocalita = new Font("Arial", Font.PLAIN, 12);
  private Font fontTreni = new Font("Arial", Font.BOLD, 12);
  private Font fontMinuti = new Font("Arial", Font.PLAIN, 12);
  private Font fontComposizioni = new Font("Arial", Font.BOLD, 20);

  // shapes con i contorni delle stringhe
  private Map<String, Shape> mapNomiVeicoliTrainsetShape = new HashMap<>();
  /**
   * Glyph-outline caches keyed by the drawn text (by minute value for mapMinutiShape), built at
   * identity transform and reused on every paint; nothing in the class removes entries, so they
   * keep one outline per distinct string seen.
   */
  private Map<String, Shape> mapDescrizioniTreni = new HashMap<>();
  private Map<String, Shape> mapDescrizioniLocalita = new HashMap<>();
  private Map<Integer, Shape> mapMinutiShape = new HashMap<>();

  /**
   * Header outlines, built once by whichever of the aggiorna* width methods or
   * disegnaIntestazioniColonne runs first.
   */
  private Shape shapeIntestazioneKmTreni = null;
  private Shape shapeIntestazioneOreTreni = null;
  private Shape shapeIntestazioneKmInvii = null;
  private Shape shapeIntestazioneOreInvii = null;
  private Shape shapeIntestazioneNomiVeicoliTrainset = null;

  // per lo scroll
  private Point2D.Double offset = new Point2D.Double(0, 0);
  /**
   * Pointer position at the last processed press or drag event; null when no drag is active, which
   * makes formMouseDragged ignore events.
   */
  private Point pInizialeTrascinamento = null;
  /**
   * Modifier state recorded by shiftDown/shiftUp and ctrlDown/ctrlUp; it selects the zoom axis in
   * formMouseWheelMoved.
   */
  private boolean isShiftDown = false;
  private boolean isCtrlDown = false;
  /**
   * True only while the TransformPainter paintComponent is running.
   */
  private boolean exporting = false;

  /**
   * Localised texts for the column headers; stays null with the no-argument constructor.
   */
  private ResourceBundle testi;

  protected IDatiTipoCodice tipoCodice;

  // parser per l'ora
  private TimeFormat oraParser = new HourMinuteFormat();
  /**
   * Source of train and category colours in disegnaTragitti; null with the no-argument
   * constructor.
   */
  private InterfacciaOrario interfacciaOrario;

  /**
   * When true, trips take the per-train colour; otherwise they take the colour of the train's
   * category.
   */
  private boolean usaColoriTreni = false;

  /**
   * Tilt of the train-number labels. disegnaDescrizioneTreni rotates by its negative, which on
   * screen (y pointing down) lifts the right end of each label.
   */
  private double rotationDegrees = 22.5;

  /** Creates new form PanelRostering */
  public PanelRostering() {
    // Leaves dr, testi and interfacciaOrario null.
    super();
    initComponents();
  }

  /**
   * Loads the header texts for TrenoMain.lingua. It ends the whole process with System.exit(0)
   * when the bundle cannot be found or its VersioneProgramma entry differs from
   * TrenoMain.versioneProgramma. The listeners are registered only after that check passes.
   */
  public PanelRostering(InterfacciaOrario interfacciaOrario, DatiRostering dr) {
    this.interfacciaOrario = interfacciaOrario;
    try {
      testi = ResourceBundle.getBundle("com.cymelia.rostering.testi", TrenoMain.lingua);
      if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
        System.exit(0);
      }
    } catch (MissingResourceException mre) {
      System.exit(0);
    }
    this.dr = dr;
    initComponents();
  }

  /**
   * Takes effect on the next repaint; nothing here requests one.
   */
  public void setUsaColoriTreni(boolean usaColoriTreni) {
    this.usaColoriTreni = usaColoriTreni;
  }

  /**
   * Clears the names and km-train widths so the next paint measures them again; the other widths
   * and all cached outlines stay. The new object's rotabiliUtilizzati is used as it is, and is
   * built on paint only if null.
   */
  void setDatiRostering(DatiRostering dr) {
    this.dr = dr;
    larghezzaColonnaNomiVeicoliTrainset = null;
    larghezzaColonnaKmTreno = null;
    repaint();
  }

  /**
   * Rescales the ten-minute unit, e.g. zoom 2 gives 40 pixels per tick and 240 per hour, then
   * re-clamps the pan; no repaint is requested here.
   */
  void setZoomX(double zoom) {
    this.zoomX = zoom;
    this.unitaTaccheDecineMinuti = UNITA_TACCHE_DECINE_MINUTI * this.zoomX;
    controllaLimitiOffset();
  }

  /**
   * Row spacing and altezzaTitolo both scale with zoomY, e.g. zoom 1.5 gives 150-pixel row
   * spacing; the pan is re-clamped afterwards.
   */
  void setZoomY(double zoom) {
    this.zoomY = zoom;
    this.interdistanzaEntry = INTERDISTANZA_ENTRY_DEFAULT * this.zoomY;
    this.altezzaTitolo = ALTEZZA_TITOLO_DEFAULT * this.zoomY;
    controllaLimitiOffset();
  }

  /**
   * Stores the label tilt in degrees; it is read on the next paint.
   */
  void setRotation(double rotation) {
    this.rotationDegrees = rotation;
  }

  /**
   * Draws the chart in the graphics' current coordinates. Order matters here. rotabiliUtilizzati
   * must exist before the widths are measured, and the widths must exist before any layout that
   * uses getWidthSchema. The frame is drawn last with the initial transform, so it sits above the
   * content.
   */
  @Override
  protected void paintComponent(Graphics g) {
    if (dr == null) {
      super.paintComponent(g);
      return;
    }
    // The initial transform is restored at the end; when called from the exporting paintComponent
    // it is the export transform.
    Graphics2D g2d = (Graphics2D) g;
    AffineTransform transformOriginale = g2d.getTransform();
    Color coloreOriginale = g2d.getColor();
    // The background is filled here instead of through super.paintComponent.
    g2d.setColor(COLORE_SFONDO);
    g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
    g2d.setColor(coloreOriginale);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // The names column width depends on this list, so it must be built before measuring.
    calcolaRotabiliUtilizzati();

    // Each width is measured once and then cached until something sets it back to null.
    if (larghezzaColonnaNomiVeicoliTrainset == null)
      aggiornaLarghezzaColonnaNomiVeicoliTrainset(g2d);

    if (larghezzaColonnaKmTreno == null)
      aggiornaLarghezzaColonnaKmTreno(g2d);

    if (larghezzaColonnaOreTreno == null)
      aggiornaLarghezzaColonnaOreTreno(g2d);

    if (larghezzaColonnaKmInvio == null)
      aggiornaLarghezzaColonnaKmInvio(g2d);

    if (larghezzaColonnaOreInvio == null)
      aggiornaLarghezzaColonnaOreInvio(g2d);

    // inizia a disegnare

    // disegna le colonne
    g2d.translate(gapSx, gapSup);
    // Until the clip is restored, all drawing is relative to the inner corner (gapSx, gapSup).
    Shape oldClip = g2d.getClip();

    // Headers go in the top band before the first clip is set, so no clip cuts them.
    disegnaIntestazioniColonne(g2d);
    // This clip spans the full inner width, from below the top band to above the bottom band.
    // Side-column values of rows panned vertically are therefore cut at the bands.
    g2d.setClip(new Rectangle2D.Double(0, altezzaRigheOre, getWidth() - gapSx - gapDx, this.getHeightSchema()));
    disegnaColonnaNomiRotabili(g2d);
    disegnaColonnaKmTreno(g2d);
    disegnaColonnaOreTreno(g2d);
    disegnaColonnaKmInvio(g2d);
    disegnaColonnaOreInvio(g2d);

    // disegna la riga delle ore sopra e sotto
    g2d.setClip(new Rectangle2D.Double(larghezzaColonnaNomiVeicoliTrainset, 0, getWidthSchema(), this.getHeightSchema() + 2 * altezzaRigheOre));
    // Both hour-label rows are drawn under the clip set just above. It spans the schema width and
    // the full inner height, so labels panned past the names column or into the right columns are
    // cut off.
    disegnaRigaOreSopra(g2d);
    disegnaRigaOreSotto(g2d);

    // Row content is clipped to the schema rectangle alone: between the names column and the right
    // columns, and between the two bands.
    g2d.setClip(new Rectangle2D.Double(larghezzaColonnaNomiVeicoliTrainset, altezzaRigheOre, getWidthSchema(), this.getHeightSchema()));

    // disegna i contenuti(tragitti, localita, scritte, marcatori..)
    disegnaContenutoSchema(g2d);

    g2d.setClip(oldClip);
    g2d.setTransform(transformOriginale);

    // The frame uses panel coordinates, which is why the transform is restored first.
    disegnaScheletro(g2d);

    // resetta allo stato iniziale il graphics
    g2d.setColor(coloreOriginale);
    g2d.setTransform(transformOriginale);
  }

  /**
   * Registers motion, wheel and button listener objects built with this panel. The GroupLayout
   * gives a preferred size of 400 by 300 with unlimited growth.
   */
  private void initComponents() {
    this.addMouseMotionListener(new PanelRosteringClosure(this));
    this.addMouseWheelListener(new PanelRosteringClosure2(this));
    this.addMouseListener(new PanelRosteringClosure3(this));

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
    );
  }

  /**
   * Starts a drag at the press point.
   */
  final void formMousePressed(java.awt.event.MouseEvent e) {
    pInizialeTrascinamento = e.getPoint();
  }

  /**
   * Ends the drag; later drag events are ignored until the next press.
   */
  final void formMouseReleased(java.awt.event.MouseEvent e) {
    pInizialeTrascinamento = null;
    repaint();
  }

  /**
   * Pans by the movement since the previous event, not since the press, because the start point
   * advances after each step. For example, moves of (3,0) then (2,1) add (5,1) to offset.
   */
  final void formMouseDragged(java.awt.event.MouseEvent e) {
    if (pInizialeTrascinamento == null) return;
    Point pCorrente = e.getPoint();
    offset.x += (pCorrente.x - pInizialeTrascinamento.x);
    offset.y += (pCorrente.y - pInizialeTrascinamento.y);
    controllaLimitiOffset();
    pInizialeTrascinamento = pCorrente;
    repaint();
  }

  /**
   * Limits the pan so the content cannot be dragged past the schema area. It needs dr with a
   * non-null rotabiliUtilizzati and already measured column widths.
   */
  void controllaLimitiOffset() {
    double hSchema = getWidthSchema();
    double vSchema = getHeightSchema();

    int numeroRotabiliUtilizzati = dr.rotabiliUtilizzati.size();

    // xMin is the spare width: the schema width minus the content width of durata hours at 6 ticks
    // each.
    double xMin = hSchema - dr.durata * 6 * unitaTaccheDecineMinuti;
    // Same for y, where the content height is both margins plus one row spacing per used vehicle.
    // Example: schema 540 px and 5 vehicles at zoom 1 give 540 - 100 - 100 - 500 = -160.
    double yMin = vSchema - posizionePrimaEntry - posizioneUltimaEntry - numeroRotabiliUtilizzati * interdistanzaEntry;

    // These two lines keep offset.x between 0 and xMin, whichever is larger. Example: schema 640
    // px and durata 8 at zoom 1 give content 960 and xMin -320, so offset.x stays in [-320, 0].
    // With narrower content xMin is positive and the content slides only rightwards, up to xMin.
    offset.x = Math.min(offset.x, Math.max(0, xMin));
    offset.x = Math.max(offset.x, Math.min(0, xMin));
    offset.y = Math.min(offset.y, Math.max(0, yMin));
    offset.y = Math.max(offset.y, Math.min(0, yMin));
  }

  /**
   * Zooms around the pointer. A zero rotation returns early, which also avoids dividing by zero
   * below.
   */
  final void formMouseWheelMoved(java.awt.event.MouseWheelEvent e) {
    int notches = e.getWheelRotation();
    if (notches == 0) return;

    // One notch down (positive) gives zoom * 0.9, one notch up gives zoom * 1.1, and two notches
    // down give zoom * 0.95. The result is then clamped to [1, 50].
    double newZoomX = zoomX - zoomX * 0.1 / notches;
    double newZoomY = zoomY - zoomY * 0.1 / notches;

    newZoomX = Math.min(Math.max(newZoomX, MIN_ZOOM_X), MAX_ZOOM_X);
    newZoomY = Math.min(Math.max(newZoomY, MIN_ZOOM_Y), MAX_ZOOM_Y);

    // Pointer distance from the current content origin, which for x is the content coordinate
    // times the old zoom; the y distance also subtracts altezzaTitolo.
    double dxPuntatore = e.getPoint().x - gapSx - larghezzaColonnaNomiVeicoliTrainset - offset.x;
    double dyPuntatore = e.getPoint().y - gapSup - altezzaRigheOre - offset.y - altezzaTitolo;
    // No modifier zooms the rows only, shift alone zooms time only, and ctrl, with or without
    // shift, zooms both.
    if (isShiftDown == false && isCtrlDown == false) {

      // The offset is adjusted while the old zoom is still set, before setZoomY rescales the rows
      // and re-clamps.
      offset.y += dyPuntatore * (1 - (newZoomY / zoomY));
      setZoomY(newZoomY);
    } else if (isShiftDown == true && isCtrlDown == false) {

      // Adding dx * (1 - new/old) keeps the time under the pointer in place: dx 200 with zoom 1
      // going to 1.1 lowers offset.x by 20. The clamp inside setZoomX can then move it.
      offset.x += dxPuntatore * (1 - (newZoomX / zoomX));
      setZoomX(newZoomX);
    } else {

      offset.x += dxPuntatore * (1 - (newZoomX / zoomX));
      offset.y += dyPuntatore * (1 - (newZoomY / zoomY));
      setZoomX(newZoomX);
      setZoomY(newZoomY);
    }
    repaint();
  }

  /**
   * Width of the names column: the widest of the header and every used vehicle name, plus both
   * gaps, rounded up. Example: widest text 57.3 px gives ceil(57.3 + 20) = 78. The outlines
   * measured here go into the caches used for drawing.
   */
  private void aggiornaLarghezzaColonnaNomiVeicoliTrainset(Graphics2D g2d) {
    // calcola prima la cella di intestazione
    double largMax = 0;
    if (shapeIntestazioneNomiVeicoliTrainset == null) {
      // The outline is built under an identity transform, so the FontRenderContext carries no zoom
      // or export scale. The cached shape is then in plain font units and can be drawn under any
      // transform.
      AffineTransform oldTransform = g2d.getTransform();
      g2d.setTransform(new AffineTransform());
      GlyphVector gv = fontIntestazioneColonnaNomiVeicoliTrainset.createGlyphVector(g2d.getFontRenderContext(), testi.getString("PanelRostering.rotabili"));
      shapeIntestazioneNomiVeicoliTrainset = gv.getOutline();
      g2d.setTransform(oldTransform);
    }
    largMax = Math.max(largMax, shapeIntestazioneNomiVeicoliTrainset.getBounds2D().getWidth());

    for (String nomeVeicoloTrainset : dr.rotabiliUtilizzati) {
      if (mapNomiVeicoliTrainsetShape.containsKey(nomeVeicoloTrainset) == false) {
        AffineTransform oldTransform = g2d.getTransform();
        g2d.setTransform(new AffineTransform());
        GlyphVector gv = fontColonnaNomiVeicoliTrainset.createGlyphVector(g2d.getFontRenderContext(), nomeVeicoloTrainset);
        mapNomiVeicoliTrainsetShape.put(nomeVeicoloTrainset, gv.getOutline());
        g2d.setTransform(oldTransform);
      }
      largMax = Math.max(largMax, mapNomiVeicoliTrainsetShape.get(nomeVeicoloTrainset).getBounds2D().getWidth());
    }

    larghezzaColonnaNomiVeicoliTrainset =
        Math.ceil(largMax + (this.gapSxColonnaNomiVeicoliTrainset + this.gapDxColonnaNomiVeicoliTrainset));
  }

  /**
   * This width depends only on the header text: header width plus both km gaps, rounded up.
   */
  private void aggiornaLarghezzaColonnaKmTreno(Graphics2D g2d) {
    // calcola prima la cella di intestazione
    double largMax = 0;
    if (shapeIntestazioneKmTreni == null) {
      AffineTransform oldTransform = g2d.getTransform();
      g2d.setTransform(new AffineTransform());
      GlyphVector gv = fontIntestazioneColonnaKm.createGlyphVector(g2d.getFontRenderContext(), testi.getString("PanelRostering.kmTreni"));
      shapeIntestazioneKmTreni = gv.getOutline();
      g2d.setTransform(oldTransform);
    }
    largMax = Math.max(largMax, shapeIntestazioneKmTreni.getBounds2D().getWidth());
    larghezzaColonnaKmTreno = Math.ceil(largMax + (this.gapSxColonnaKm + this.gapDxColonnaKm));
  }

  /**
   * Same pattern for the hour-train header, using the hour gaps.
   */
  private void aggiornaLarghezzaColonnaOreTreno(Graphics2D g2d) {
    // calcola prima la cella di intestazione
    double largMax = 0;
    if (shapeIntestazioneOreTreni == null) {
      AffineTransform oldTransform = g2d.getTransform();
      g2d.setTransform(new AffineTransform());
      GlyphVector gv = fontIntestazioneColonnaOre.createGlyphVector(g2d.getFontRenderContext(), testi.getString("PanelRostering.oreTreni"));
      shapeIntestazioneOreTreni = gv.getOutline();
      g2d.setTransform(oldTransform);
    }
    largMax = Math.max(largMax, shapeIntestazioneOreTreni.getBounds2D().getWidth());
    larghezzaColonnaOreTreno = Math.ceil(largMax + (this.gapSxColonnaOre + this.gapDxColonnaOre));
  }

  /**
   * Same pattern for the km-invio header, using the km gaps.
   */
  private void aggiornaLarghezzaColonnaKmInvio(Graphics2D g2d) {
    // calcola prima la cella di intestazione
    double largMax = 0;
    if (shapeIntestazioneKmInvii == null) {
      AffineTransform oldTransform = g2d.getTransform();
      g2d.setTransform(new AffineTransform());
      GlyphVector gv = fontIntestazioneColonnaKm.createGlyphVector(g2d.getFontRenderContext(), testi.getString("PanelRostering.kmInvii"));
      shapeIntestazioneKmInvii = gv.getOutline();
      g2d.setTransform(oldTransform);
    }
    largMax = Math.max(largMax, shapeIntestazioneKmInvii.getBounds2D().getWidth());
    larghezzaColonnaKmInvio = Math.ceil(largMax + (this.gapSxColonnaKm + this.gapDxColonnaKm));
  }

  /**
   * Same pattern for the hour-invio header, using the hour gaps.
   */
  private void aggiornaLarghezzaColonnaOreInvio(Graphics2D g2d) {
    // calcola prima la cella di intestazione
    double largMax = 0;
    if (shapeIntestazioneOreInvii == null) {
      AffineTransform oldTransform = g2d.getTransform();
      g2d.setTransform(new AffineTransform());
      GlyphVector gv = fontIntestazioneColonnaOre.createGlyphVector(g2d.getFontRenderContext(), testi.getString("PanelRostering.oreInvii"));
      shapeIntestazioneOreInvii = gv.getOutline();
      g2d.setTransform(oldTransform);
    }
    largMax = Math.max(largMax, shapeIntestazioneOreInvii.getBounds2D().getWidth());
    larghezzaColonnaOreInvio = Math.ceil(largMax + (this.gapSxColonnaOre + this.gapDxColonnaOre));
  }

  /**
   * Draws each used vehicle name in its row, moving down one row spacing per vehicle. Only
   * offset.y applies, so the names follow vertical panning but not horizontal panning.
   */
  private void disegnaColonnaNomiRotabili(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    Color oldColor = g2d.getColor();
    Stroke oldStroke = g2d.getStroke();

    g2d.translate(0, offset.y);
    // The graphics is already shifted by gapSup, so the extra gapSup and -5 put the starting
    // baseline 5 px below the row axis with default gaps. Each name is then lifted by its own
    // height.
    g2d.translate(this.gapSxColonnaNomiVeicoliTrainset, posizionePrimaEntry - 5 + gapSup + altezzaRigheOre);
    for (String nomeRotabile : this.dr.rotabiliUtilizzati) {
      if (mapNomiVeicoliTrainsetShape.containsKey(nomeRotabile) == false) {
        AffineTransform at = g2d.getTransform();
        g2d.setTransform(new AffineTransform());
        GlyphVector gv = fontColonnaNomiVeicoliTrainset.createGlyphVector(g2d.getFontRenderContext(), nomeRotabile);
        mapNomiVeicoliTrainsetShape.put(nomeRotabile, gv.getOutline());
        g2d.setTransform(at);
      }
      g2d.setColor(COLORE_NOMI_ROTABILI);
      double altezzaNomeRotabile = mapNomiVeicoliTrainsetShape.get(nomeRotabile).getBounds2D().getHeight();
      // Lift, fill, then undo, so the next row starts from the same baseline offset.
      g2d.translate(0, -altezzaNomeRotabile);
      g2d.fill(mapNomiVeicoliTrainsetShape.get(nomeRotabile));
      g2d.translate(0, altezzaNomeRotabile);
      g2d.translate(0, interdistanzaEntry);
    }
    g2d.translate(0, altezzaTitolo);
    g2d.setStroke(oldStroke);
    g2d.setColor(oldColor);
    g2d.setTransform(oldTransform);
  }

  /**
   * Writes each vehicle's train kilometres, centred in the km-train column and aligned with its
   * row like the names. The x start is the right edge of the schema plus gapSxColonnaKm.
   */
  private void disegnaColonnaKmTreno(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    Color oldColor = g2d.getColor();
    Stroke oldStroke = g2d.getStroke();

    g2d.translate(0, offset.y);

    g2d.translate(this.getWidthSchema() + larghezzaColonnaNomiVeicoliTrainset + this.gapSxColonnaKm,
        posizionePrimaEntry - 5 + gapSup + altezzaRigheOre);
    for (String nomeVeicoloTrainset : this.dr.rotabiliUtilizzati) {
      // Every used vehicle needs an entry in mapDatiRenderingRotabile.
      DatiRenderingRotabile dvt = dr.mapDatiRenderingRotabile.get(nomeVeicoloTrainset);

      AffineTransform at = g2d.getTransform();
      g2d.setTransform(new AffineTransform());
      // Three decimals with the default locale's separator, e.g. 12.5 becomes 12.500 or 12,500.
      // This outline is rebuilt on every paint rather than cached.
      Shape shapeKmPercorsoTreno = fontColonnaKm.createGlyphVector(g2d.getFontRenderContext(), new DecimalFormat("0.000").format(dvt.kmPercorsoTreno)).getOutline();
      g2d.setTransform(at);

      g2d.setColor(COLORE_KM);

      Rectangle2D bounds2DshapeKmPercorsoTreno = shapeKmPercorsoTreno.getBounds2D();

      // Centres within the column width minus twice the left gap, which is the inner width because
      // the left and right gaps are both 10. Example: column 80 and text 40 give (80 - 20 - 40) /
      // 2 = 10, so the text spans 20 to 60 of the column.
      g2d.translate((larghezzaColonnaKmTreno - 2 * this.gapSxColonnaKm - bounds2DshapeKmPercorsoTreno.getWidth()) / 2, 0);

      g2d.translate(0, -bounds2DshapeKmPercorsoTreno.getHeight());
      g2d.fill(shapeKmPercorsoTreno);
      g2d.translate(-(larghezzaColonnaKmTreno - 2 * this.gapSxColonnaKm - bounds2DshapeKmPercorsoTreno.getWidth()) / 2, 0);
      g2d.translate(0, bounds2DshapeKmPercorsoTreno.getHeight());

      g2d.translate(0, interdistanzaEntry);
    }
    g2d.setStroke(oldStroke);
    g2d.setColor(oldColor);
    g2d.setTransform(oldTransform);
  }

  /**
   * Same layout for the train travel time, formatted by oraParser, in the hour-train column placed
   * after the km-train column.
   */
  private void disegnaColonnaOreTreno(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    Color oldColor = g2d.getColor();
    Stroke oldStroke = g2d.getStroke();

    g2d.translate(0, offset.y);

    g2d.translate(this.getWidthSchema() + larghezzaColonnaNomiVeicoliTrainset + larghezzaColonnaKmTreno + this.gapSxColonnaOre,
        posizionePrimaEntry - 5 + gapSup + altezzaRigheOre);
    for (String nomeVeicoloTrainset : this.dr.rotabiliUtilizzati) {
      DatiRenderingRotabile dvt = dr.mapDatiRenderingRotabile.get(nomeVeicoloTrainset);

      AffineTransform at = g2d.getTransform();
      g2d.setTransform(new AffineTransform());
      // secondiViaggioTreno is passed to oraParser unchanged; the shape is rebuilt on each paint.
      Shape shapeOreViaggioTreno = fontColonnaOre.createGlyphVector(g2d.getFontRenderContext(), oraParser.format(dvt.secondiViaggioTreno)).getOutline();
      g2d.setTransform(at);

      g2d.setColor(COLORE_ORE);

      Rectangle2D bounds2DshapeOreViaggioTreno = shapeOreViaggioTreno.getBounds2D();

      g2d.translate(0, -bounds2DshapeOreViaggioTreno.getHeight());
      g2d.translate((larghezzaColonnaOreTreno - 2 * this.gapSxColonnaOre - bounds2DshapeOreViaggioTreno.getWidth()) / 2, 0);
      g2d.fill(shapeOreViaggioTreno);

      g2d.translate(-(larghezzaColonnaOreTreno - 2 * this.gapSxColonnaOre - bounds2DshapeOreViaggioTreno.getWidth()) / 2, 0);
      g2d.translate(0, bounds2DshapeOreViaggioTreno.getHeight());

      g2d.translate(0, interdistanzaEntry);
    }
    g2d.setStroke(oldStroke);
    g2d.setColor(oldColor);
    g2d.setTransform(oldTransform);
  }

  /**
   * Same layout for invio kilometres, in the column after the km-train and hour-train columns.
   */
  private void disegnaColonnaKmInvio(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    Color oldColor = g2d.getColor();
    Stroke oldStroke = g2d.getStroke();

    g2d.translate(0, offset.y);

    g2d.translate(this.getWidthSchema() + larghezzaColonnaNomiVeicoliTrainset + larghezzaColonnaKmTreno + larghezzaColonnaOreTreno + this.gapSxColonnaKm,
        posizionePrimaEntry - 5 + gapSup + altezzaRigheOre);
    for (String nomeVeicoloTrainset : this.dr.rotabiliUtilizzati) {
      DatiRenderingRotabile dvt = dr.mapDatiRenderingRotabile.get(nomeVeicoloTrainset);

      AffineTransform at = g2d.getTransform();
      g2d.setTransform(new AffineTransform());
      Shape shapeKmInvioTreno = fontColonnaKm.createGlyphVector(g2d.getFontRenderContext(), new DecimalFormat("0.000").format(dvt.kmPercorsoInvio)).getOutline();
      g2d.setTransform(at);

      g2d.setColor(COLORE_KM);

      Rectangle2D bounds2DshapeKmInvioTreno = shapeKmInvioTreno.getBounds2D();

      g2d.translate((larghezzaColonnaKmTreno - 2 * this.gapSxColonnaKm - bounds2DshapeKmInvioTreno.getWidth()) / 2, 0);

      g2d.translate(0, -bounds2DshapeKmInvioTreno.getHeight());
      g2d.fill(shapeKmInvioTreno);
      g2d.translate(-(larghezzaColonnaKmTreno - 2 * this.gapSxColonnaKm - bounds2DshapeKmInvioTreno.getWidth()) / 2, 0);
      g2d.translate(0, bounds2DshapeKmInvioTreno.getHeight());

      g2d.translate(0, interdistanzaEntry);
    }
    g2d.setStroke(oldStroke);
    g2d.setColor(oldColor);
    g2d.setTransform(oldTransform);
  }

  /**
   * Same layout for invio travel time, in the last column on the right.
   */
  private void disegnaColonnaOreInvio(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    Color oldColor = g2d.getColor();
    Stroke oldStroke = g2d.getStroke();

    g2d.translate(0, offset.y);

    g2d.translate(this.getWidthSchema() + larghezzaColonnaNomiVeicoliTrainset + larghezzaColonnaKmTreno + larghezzaColonnaOreTreno + larghezzaColonnaKmInvio + this.gapSxColonnaOre,
        posizionePrimaEntry - 5 + gapSup + altezzaRigheOre);
    for (String nomeVeicoloTrainset : this.dr.rotabiliUtilizzati) {
      DatiRenderingRotabile dvt = dr.mapDatiRenderingRotabile.get(nomeVeicoloTrainset);

      AffineTransform at = g2d.getTransform();
      g2d.setTransform(new AffineTransform());
      Shape shapeOreInvioTreno = fontColonnaOre.createGlyphVector(g2d.getFontRenderContext(), oraParser.format(dvt.secondiViaggioInvio)).getOutline();
      g2d.setTransform(at);

      g2d.setColor(COLORE_ORE);

      Rectangle2D bounds2DshapeOreInvioTreno = shapeOreInvioTreno.getBounds2D();

      g2d.translate(0, -bounds2DshapeOreInvioTreno.getHeight());
      g2d.translate((larghezzaColonnaOreTreno - 2 * this.gapSxColonnaOre - bounds2DshapeOreInvioTreno.getWidth()) / 2, 0);
      g2d.fill(shapeOreInvioTreno);

      g2d.translate(-(larghezzaColonnaOreTreno - 2 * this.gapSxColonnaOre - bounds2DshapeOreInvioTreno.getWidth()) / 2, 0);
      g2d.translate(0, bounds2DshapeOreInvioTreno.getHeight());

      g2d.translate(0, interdistanzaEntry);
    }
    g2d.setStroke(oldStroke);
    g2d.setColor(oldColor);
    g2d.setTransform(oldTransform);
  }

  /**
   * Draws one hour label per hour from dr.ora to dr.ora + durata inclusive, 6 ticks apart and
   * wrapped modulo 24. Example: ora 22 with durata 4 gives 22, 23, 0, 1, 2. Only offset.x applies,
   * so the labels follow horizontal panning only.
   */
  private void disegnaRigaOre(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    Color oldColor = g2d.getColor();
    Stroke oldStroke = g2d.getStroke();

    g2d.translate(offset.x, 0);
    // Labels start 5 px right of each hour line, with the baseline 5 px above the origin, which
    // callers place at the bottom of a band.
    g2d.translate(5, -5);
    for (int ora = dr.ora; ora <= dr.ora + dr.durata; ora++) {
      String oraString = String.valueOf(ora % 24);
      AffineTransform at = g2d.getTransform();
      g2d.setTransform(new AffineTransform());
      Shape shapeOra = fontRigheOre.createGlyphVector(g2d.getFontRenderContext(), oraString).getOutline();
      g2d.setTransform(at);

      g2d.setColor(COLORE_RIGA_ORE);
      g2d.fill(shapeOra);

      g2d.translate(6 * unitaTaccheDecineMinuti, 0);
    }
    g2d.setStroke(oldStroke);
    g2d.setColor(oldColor);
    g2d.setTransform(oldTransform);
  }

  /**
   * Draws vertical hour lines, one band high, at the same x steps as the labels. It is called from
   * disegnaScheletro in panel coordinates, hence the gapSx/gapSup shift here that the label code
   * gets from paintComponent.
   */
  private void disegnaSegmentiRigaOre(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    Color oldColor = g2d.getColor();
    Stroke oldStroke = g2d.getStroke();

    g2d.translate(offset.x, 0);
    g2d.translate(gapSx, gapSup);

    for (int ora = dr.ora; ora <= dr.ora + dr.durata; ora++) {
      g2d.drawLine(0, 0, 0, (int) Math.round(altezzaRigheOre));
      g2d.translate(6 * unitaTaccheDecineMinuti, 0);
    }
    g2d.setStroke(oldStroke);
    g2d.setColor(oldColor);
    g2d.setTransform(oldTransform);
  }

  /**
   * Moves to the schema's top-left corner; the helpers then apply the pan themselves. Later
   * helpers paint over earlier ones: ticks first, then train numbers, place names, and finally
   * trips with minutes on top.
   */
  private void disegnaContenutoSchema(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    Color oldColor = g2d.getColor();

    g2d.translate(larghezzaColonnaNomiVeicoliTrainset, altezzaRigheOre);

    disegnaMarcatoriOreMinuti(g2d);
    disegnaDescrizioneTreni(g2d);
    disegnaLocalita(g2d);
    disegnaTragitti(g2d);

    g2d.setColor(oldColor);
    g2d.setTransform(oldTransform);
  }

  /**
   * Builds dr.rotabiliUtilizzati once per DatiRostering, in the order of dr.rotabili and only for
   * vehicles whose train list is non-empty. A list already on dr is left as it is. Every name in
   * dr.rotabili needs an entry in mapRiferimentiTreno.
   */
  private void calcolaRotabiliUtilizzati() {
    if (dr.rotabiliUtilizzati == null) {
      dr.rotabiliUtilizzati = new LinkedList<>();

      for (String nomeRotabile : this.dr.rotabili) {
        if (this.dr.mapRiferimentiTreno.get(nomeRotabile).isEmpty() == false) {
          dr.rotabiliUtilizzati.add(nomeRotabile);
        }
      }
    }

  }

  /**
   * Writes place names under each row: the first train's departure station at its departure time,
   * then every train's arrival station at its arrival time. Labels alternate between normal height
   * and 10 px lower. Example with trains A and B: A's departure is normal, A's arrival is lowered,
   * and B's arrival is normal again.
   */
  private void disegnaLocalita(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    Color oldColor = g2d.getColor();

    g2d.translate(offset.x, offset.y);
    g2d.translate(0, posizionePrimaEntry);
    for (String nomeRotabile : dr.rotabiliUtilizzati) {
      LinkedList<RiferimentoTreno> listaTreniRotabile = dr.mapRiferimentiTreno.get(nomeRotabile);
      // The alternation restarts for every vehicle.
      boolean isStringaSpostata = false;
      boolean isPrimoTreno = true;
      for (RiferimentoTreno riferimentoTreno : listaTreniRotabile) {
        if (isPrimoTreno) {
          disegnaStringaLocalita(g2d, riferimentoTreno.stazionePartenza, riferimentoTreno.oraPartenza, isStringaSpostata);
          isPrimoTreno = false;
          isStringaSpostata = !isStringaSpostata;
        }
        disegnaStringaLocalita(g2d, riferimentoTreno.stazioneArrivo, riferimentoTreno.oraArrivo, isStringaSpostata);
        // spostata stringa ad ogni treno per evitare sovrapposizioni
        isStringaSpostata = !isStringaSpostata;
      }
      g2d.translate(0, interdistanzaEntry);
    }

    g2d.setColor(oldColor);
    g2d.setTransform(oldTransform);
  }

  /**
   * Places one name centred on the time oraArrivo, which departures use as well,
   * distanzaLocalitaDaEntry below the row axis. Example: 20 px per tick and time 3600 s give x =
   * 120.
   */
  private void disegnaStringaLocalita(Graphics2D g2d, String descrizioneLocalita, int oraArrivo, boolean isStringaSpostata) {
    AffineTransform oldTransform = g2d.getTransform();

    g2d.translate(unitaTaccheDecineMinuti * oraArrivo / 600, distanzaLocalitaDaEntry);
    if (isStringaSpostata)
      g2d.translate(0, 10);
    if (mapDescrizioniLocalita.containsKey(descrizioneLocalita) == false) {
      AffineTransform at = g2d.getTransform();
      g2d.setTransform(new AffineTransform());
      GlyphVector gv = fontLocalita.createGlyphVector(g2d.getFontRenderContext(), descrizioneLocalita);
      mapDescrizioniLocalita.put(descrizioneLocalita, gv.getOutline());
      g2d.setTransform(at);
    }
    g2d.setColor(COLORE_LOCALITA);
    // Shifts left by half the outline width so the name is centred on x.
    g2d.translate(-mapDescrizioniLocalita.get(descrizioneLocalita).getBounds2D().getWidth() / 2, 0);
    g2d.fill(mapDescrizioniLocalita.get(descrizioneLocalita));
    g2d.setTransform(oldTransform);
  }

  /**
   * Writes each train number above its row at the middle of its trip, tilted by rotationDegrees.
   */
  private void disegnaDescrizioneTreni(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    Color oldColor = g2d.getColor();

    g2d.translate(offset.x, offset.y);
    g2d.translate(0, posizionePrimaEntry);
    for (String nomeRotabile : dr.rotabiliUtilizzati) {
      LinkedList<RiferimentoTreno> listaTreniRotabile = dr.mapRiferimentiTreno.get(nomeRotabile);
      for (RiferimentoTreno riferimentoTreno : listaTreniRotabile) {
        AffineTransform oldTransform2 = g2d.getTransform();
        // The midpoint x comes from the average of the two times, e.g. 3600 and 5400 s at 20 px
        // per tick give 20 * 9000 / 2 / 600 = 150.
        g2d.translate(unitaTaccheDecineMinuti * (riferimentoTreno.oraArrivo + riferimentoTreno.oraPartenza) / 2 / 600, -distanzaLocalitaDaEntry);

        String descrizioneTreno = riferimentoTreno.numeroTreno;
        if (mapDescrizioniTreni.containsKey(descrizioneTreno) == false) {
          AffineTransform at = g2d.getTransform();
          g2d.setTransform(new AffineTransform());
          GlyphVector gv = fontTreni.createGlyphVector(g2d.getFontRenderContext(), descrizioneTreno);
          mapDescrizioniTreni.put(descrizioneTreno, gv.getOutline());
          g2d.setTransform(at);
        }
        double rotazioneEffettiva = (-rotationDegrees * Math.PI) / 180;
        // Shifts left by cos(angle) times half the label width so the tilted text's horizontal
        // span is about centred; cos is even, so the sign of the angle does not matter. The width
        // comes from the graphics' current font metrics. Example: width 40 at 22.5 degrees gives
        // about -18.5.
        double traslazioneStringa = -Math.cos(rotazioneEffettiva) * g2d.getFontMetrics().stringWidth(descrizioneTreno) / 2;
        g2d.translate(traslazioneStringa, 0);
        g2d.setColor(COLORE_ETICHETTA_TRENI);
        // Rotation comes after the translation, so the label turns about its left baseline point.
        g2d.rotate(rotazioneEffettiva);
        g2d.fill(mapDescrizioniTreni.get(descrizioneTreno));

        g2d.setTransform(oldTransform2);
      }
      g2d.translate(0, interdistanzaEntry);
    }
    g2d.translate(0, altezzaTitolo + interdistanzaEntry);
    g2d.setColor(oldColor);
    g2d.setTransform(oldTransform);
  }

  /**
   * Draws each trip as a filled bar from departure to arrival, centred on the row axis. It then
   * draws the departure minute 20 px above the bar's start and the arrival minute 10 px above its
   * end, each centred on its x. The two heights keep the numbers at different levels when both
   * fall near the same x.
   */
  private void disegnaTragitti(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    Color oldColor = g2d.getColor();
    g2d.translate(offset.x, offset.y);
    g2d.translate(0, posizionePrimaEntry);
    for (String nomeRotabile : dr.rotabiliUtilizzati) {
      LinkedList<RiferimentoTreno> listaTreniRotabile = dr.mapRiferimentiTreno.get(nomeRotabile);
      for (RiferimentoTreno riferimentoTreno : listaTreniRotabile) {
        AffineTransform oldTransform2 = g2d.getTransform();

        // With usaColoriTreni the colour comes from the train itself, otherwise from its category;
        // a null result falls back to black. Both paths go through interfacciaOrario.
        final Color trainColor =
            usaColoriTreni ? interfacciaOrario.getGestoreTreni().getColoreTreno(riferimentoTreno.idTreno, ModalitaRicerca.DA_TRENO) :
                interfacciaOrario.getDatiBase().getCategorieTreno().getCategoria(interfacciaOrario.getGestoreTreni().getCategoriaTreno(riferimentoTreno.idTreno)).getColore();
        g2d.setColor(trainColor != null ? trainColor : Color.BLACK);

        // disegna rettangolo tragitto
        Shape shapeRettangoloTragitto = new Rectangle2D.Double(unitaTaccheDecineMinuti * riferimentoTreno.oraPartenza / 600,
            -altezzaRettangoloTragitti / 2,
            unitaTaccheDecineMinuti * (riferimentoTreno.oraArrivo - riferimentoTreno.oraPartenza) / 600,
            altezzaRettangoloTragitti);
        // Example: departure 3600 s and arrival 5400 s at 20 px per tick give a bar from x 120 to
        // 180, spanning -4 to +4 around the axis.
        g2d.fill(shapeRettangoloTragitto);

        // Seconds to minute of the hour, e.g. 27900 s is 465 minutes, which gives 45; outlines are
        // cached per minute value.
        int minutoPartenza = (riferimentoTreno.oraPartenza / 60) % 60;
        int minutoArrivo = (riferimentoTreno.oraArrivo / 60) % 60;
        // calcola le shape dei minuti di partenza e arrivo se non gia calcolate
        if (this.mapMinutiShape.containsKey(minutoPartenza) == false) {
          AffineTransform at = g2d.getTransform();
          g2d.setTransform(new AffineTransform());
          GlyphVector gv = fontMinuti.createGlyphVector(g2d.getFontRenderContext(), String.valueOf(minutoPartenza));
          mapMinutiShape.put(minutoPartenza, gv.getOutline());
          g2d.setTransform(at);
        }
        if (this.mapMinutiShape.containsKey(minutoArrivo) == false) {
          AffineTransform at = g2d.getTransform();
          g2d.setTransform(new AffineTransform());
          GlyphVector gv = fontMinuti.createGlyphVector(g2d.getFontRenderContext(), String.valueOf(minutoArrivo));
          mapMinutiShape.put(minutoArrivo, gv.getOutline());
          g2d.setTransform(at);
        }

        g2d.setColor(COLORE_MINUTI);

        Shape shapeMinutoPartenza = mapMinutiShape.get(minutoPartenza);
        // The departure minute is placed relative to the row transform saved in oldTransform2.
        g2d.translate(unitaTaccheDecineMinuti * riferimentoTreno.oraPartenza / 600 - shapeMinutoPartenza.getBounds2D().getWidth() / 2, -distanzaMinutoPartenzaDaEntry);
        g2d.fill(shapeMinutoPartenza);

        Shape shapeMinutoArrivo = mapMinutiShape.get(minutoArrivo);
        // The row transform is restored before placing the arrival minute, since the departure
        // translation would otherwise remain.
        g2d.setTransform(oldTransform2);
        g2d.translate(unitaTaccheDecineMinuti * riferimentoTreno.oraArrivo / 600 - shapeMinutoArrivo.getBounds2D().getWidth() / 2, -distanzaMinutoArrivoDaEntry);
        g2d.fill(shapeMinutoArrivo);

        g2d.setTransform(oldTransform2);
      }
      g2d.translate(0, interdistanzaEntry);
    }
    g2d.setColor(oldColor);
    g2d.setTransform(oldTransform);
  }

  /**
   * Draws the time ticks on every row in two passes. The first pass draws light ten-minute ticks
   * at each unit step, skipping every sixth where an hour tick goes. The second draws darker hour
   * ticks from 0 to durata hours. Example: durata 2 gives 10 short ticks per row (steps 6 and 12
   * skipped) and 3 hour ticks.
   */
  private void disegnaMarcatoriOreMinuti(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    Color oldColor = g2d.getColor();
    g2d.setColor(COLORE_MARCATORE_DECAMINUTI);

    g2d.translate(offset.x, offset.y);
    g2d.translate(0, posizionePrimaEntry);

    for (String nomeRotabile : dr.rotabiliUtilizzati) {
      AffineTransform oldTransform2 = g2d.getTransform();
      for (int numeroDecaMinuto = 1; numeroDecaMinuto <= dr.durata * 6; numeroDecaMinuto++) {
        // Advancing before drawing puts the first short tick at one unit, not at time 0.
        g2d.translate(unitaTaccheDecineMinuti, 0);
        if (numeroDecaMinuto % 6 != 0)
          g2d.drawLine(0, -(int) Math.round(lunghezzaMarcatoreDecaminuti / 2),
              0, (int) Math.round(lunghezzaMarcatoreDecaminuti / 2));
      }
      g2d.setTransform(oldTransform2);
      g2d.translate(0, interdistanzaEntry);
    }
    g2d.translate(0, interdistanzaEntry);
    // The second pass starts from the same origin as the first.
    g2d.setTransform(oldTransform);
    g2d.translate(offset.x, offset.y);
    g2d.translate(0, posizionePrimaEntry);
    g2d.setColor(COLORE_MARCATORE_ORE);

    for (String nomeRotabile : dr.rotabiliUtilizzati) {
      AffineTransform oldTransform2 = g2d.getTransform();
      for (int numeroOraPercorsa = 0; numeroOraPercorsa <= dr.durata; numeroOraPercorsa++) {
        g2d.drawLine(0, -(int) Math.round(lunghezzaMarcatoreOre / 2),
            0, (int) Math.round(lunghezzaMarcatoreOre / 2));
        g2d.translate(unitaTaccheDecineMinuti * 6, 0);
      }
      g2d.setTransform(oldTransform2);
      g2d.translate(0, interdistanzaEntry);
    }
    g2d.translate(0, interdistanzaEntry);
    g2d.setColor(oldColor);
    g2d.setTransform(oldTransform);
  }

  /**
   * Bottom band: the origin is set at the bottom of the bottom band, as disegnaRigaOre expects.
   */
  private void disegnaRigaOreSotto(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    g2d.translate(larghezzaColonnaNomiVeicoliTrainset, getHeightSchema() + 2 * altezzaRigheOre);
    disegnaRigaOre(g2d);
    g2d.setTransform(oldTransform);
  }

  /**
   * Top band: the origin is set at the bottom of the top band.
   */
  private void disegnaRigaOreSopra(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    g2d.translate(larghezzaColonnaNomiVeicoliTrainset, altezzaRigheOre);
    disegnaRigaOre(g2d);
    g2d.setTransform(oldTransform);
  }

  /**
   * Lines for the bottom band start at its top edge, one schema height plus one band below the
   * frame top.
   */
  private void disegnaSegmentiRigaOreSotto(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    g2d.translate(larghezzaColonnaNomiVeicoliTrainset, getHeightSchema() + altezzaRigheOre);
    disegnaSegmentiRigaOre(g2d);
    g2d.setTransform(oldTransform);
  }

  /**
   * Lines for the top band start at the frame top.
   */
  private void disegnaSegmentiRigaOreSopra(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    g2d.translate(larghezzaColonnaNomiVeicoliTrainset, 0);
    disegnaSegmentiRigaOre(g2d);
    g2d.setTransform(oldTransform);
  }

  /**
   * Draws the frame in panel coordinates: the outer rectangle, the vertical edge after the names
   * column, four verticals separating the right-hand columns, and the two horizontal lines
   * bounding the hour bands. The verticals are counted from the right margin. This matches the
   * left-to-right placement elsewhere because getWidthSchema is the inner width minus all columns.
   */
  private void disegnaScheletro(Graphics2D g2d) {
    Color oldColor = g2d.getColor();
    g2d.setColor(COLORE_SCHELETRO);
    // disegna scheletro: cornice, righe verticali delle colonne e righe orizzontali delle ore
    Shape oldClip = g2d.getClip();
    g2d.drawRect((int) Math.round(gapSx), (int) Math.round(gapSup),
        (int) Math.round(this.getWidth() - gapSx - gapDx), (int) Math.round(this.getHeight() - gapSup - gapInf));
    g2d.drawLine((int) Math.round(gapSx + larghezzaColonnaNomiVeicoliTrainset), (int) Math.round(gapSup), (int) Math.round(gapSx + larghezzaColonnaNomiVeicoliTrainset), (int) Math.round(this.getHeight() - gapInf));

    // Each following line adds one more column width going leftwards: right edge minus hour-invio,
    // then minus km-invio, and so on.
    g2d.drawLine((int) Math.round(this.getWidth() - gapDx - larghezzaColonnaOreInvio), (int) Math.round(gapSup),
        (int) Math.round(this.getWidth() - gapDx - larghezzaColonnaOreInvio), (int) Math.round(this.getHeight() - gapInf));

    g2d.drawLine((int) Math.round(this.getWidth() - gapDx - larghezzaColonnaKmInvio - larghezzaColonnaOreInvio), (int) Math.round(gapSup),
        (int) Math.round(this.getWidth() - gapDx - larghezzaColonnaKmInvio - larghezzaColonnaOreInvio), (int) Math.round(this.getHeight() - gapInf));

    g2d.drawLine((int) Math.round(this.getWidth() - gapDx - larghezzaColonnaOreTreno - larghezzaColonnaKmInvio - larghezzaColonnaOreInvio), (int) Math.round(gapSup),
        (int) Math.round(this.getWidth() - gapDx - larghezzaColonnaOreTreno - larghezzaColonnaKmInvio - larghezzaColonnaOreInvio), (int) Math.round(this.getHeight() - gapInf));

    g2d.drawLine((int) Math.round(this.getWidth() - gapDx - larghezzaColonnaKmTreno - larghezzaColonnaOreTreno - larghezzaColonnaKmInvio - larghezzaColonnaOreInvio), (int) Math.round(gapSup),
        (int) Math.round(this.getWidth() - gapDx - larghezzaColonnaKmTreno - larghezzaColonnaOreTreno - larghezzaColonnaKmInvio - larghezzaColonnaOreInvio), (int) Math.round(this.getHeight() - gapInf));

    // Bottom edge of the top band, then top edge of the bottom band.
    g2d.drawLine((int) Math.round(gapSx), (int) Math.round(gapSup + altezzaRigheOre),
        (int) Math.round(this.getWidth() - gapDx), (int) Math.round(gapSup + altezzaRigheOre));
    g2d.drawLine((int) Math.round(gapSx), (int) Math.round((this.getHeight() - gapInf - altezzaRigheOre)),
        (int) Math.round(this.getWidth() - gapDx), (int) Math.round((this.getHeight() - gapInf - altezzaRigheOre)));

    g2d.setClip(new Rectangle2D.Double(gapSx, gapSup + altezzaRigheOre, getWidth() - gapSx - gapDx, getHeightSchema()));

    // Hour lines are clipped to the schema width so that panned lines stay out of the side
    // columns.
    g2d.setClip(new Rectangle2D.Double(gapSx + larghezzaColonnaNomiVeicoliTrainset, gapSup, getWidthSchema(), this.getHeight() - gapSup - gapInf));
    disegnaSegmentiRigaOreSopra(g2d);
    disegnaSegmentiRigaOreSotto(g2d);

    g2d.setClip(oldClip);
    g2d.setColor(oldColor);
  }

  /**
   * Draws the five headers in the top band, each centred in its column with its baseline 5 px
   * above the band's bottom. Within paintComponent the width methods run first and have already
   * cached these outlines, so there the null branches find them set.
   */
  private void disegnaIntestazioniColonne(Graphics2D g2d) {
    AffineTransform oldTransform = g2d.getTransform();
    g2d.setColor(COLORE_INTESTAZIONI_COLONNE);

    // prepara le shape delle intestazioni se non gia calcolate
    if (shapeIntestazioneKmTreni==null) {
      AffineTransform at = g2d.getTransform();
      g2d.setTransform(new AffineTransform());
      GlyphVector gv = fontIntestazioneColonnaKm.createGlyphVector(g2d.getFontRenderContext(), testi.getString("PanelRostering.kmTreni"));
      shapeIntestazioneKmTreni = gv.getOutline();
      g2d.setTransform(at);
    }

    if (shapeIntestazioneOreTreni==null) {
      AffineTransform at = g2d.getTransform();
      g2d.setTransform(new AffineTransform());
      GlyphVector gv = fontIntestazioneColonnaOre.createGlyphVector(g2d.getFontRenderContext(), testi.getString("PanelRostering.oreTreni"));
      shapeIntestazioneOreTreni = gv.getOutline();
      g2d.setTransform(at);
    }

    if (shapeIntestazioneKmInvii==null) {
      AffineTransform at = g2d.getTransform();
      g2d.setTransform(new AffineTransform());
      GlyphVector gv = fontIntestazioneColonnaKm.createGlyphVector(g2d.getFontRenderContext(), testi.getString("PanelRostering.kmInvii"));
      shapeIntestazioneKmInvii = gv.getOutline();
      g2d.setTransform(at);
    }

    if (shapeIntestazioneOreInvii==null) {
      AffineTransform at = g2d.getTransform();
      g2d.setTransform(new AffineTransform());
      GlyphVector gv = fontIntestazioneColonnaOre.createGlyphVector(g2d.getFontRenderContext(), testi.getString("PanelRostering.oreInvii"));
      shapeIntestazioneOreInvii = gv.getOutline();
      g2d.setTransform(at);
    }

    if (shapeIntestazioneNomiVeicoliTrainset==null) {
      AffineTransform at = g2d.getTransform();
      g2d.setTransform(new AffineTransform());
      GlyphVector gv = fontIntestazioneColonnaNomiVeicoliTrainset.createGlyphVector(g2d.getFontRenderContext(), testi.getString("PanelRostering.treni"));
      shapeIntestazioneNomiVeicoliTrainset = gv.getOutline();
      g2d.setTransform(at);
    }

    double hSchema = getWidthSchema();

    Rectangle2D shapeBounds = shapeIntestazioneNomiVeicoliTrainset.getBounds2D();
    g2d.translate((larghezzaColonnaNomiVeicoliTrainset - shapeBounds.getWidth()) / 2, altezzaRigheOre - 5);
    g2d.fill(shapeIntestazioneNomiVeicoliTrainset);

    g2d.setColor(COLORE_INTESTAZIONI_COLONNE);
    g2d.setTransform(oldTransform);

    shapeBounds = shapeIntestazioneKmTreni.getBounds2D();
    // Right-hand headers start after the names column and the schema width, plus the widths of the
    // columns before them.
    g2d.translate(larghezzaColonnaNomiVeicoliTrainset + hSchema + (larghezzaColonnaKmTreno - shapeBounds.getWidth()) / 2, altezzaRigheOre - 5);
    g2d.fill(shapeIntestazioneKmTreni);

    g2d.setColor(COLORE_INTESTAZIONI_COLONNE);
    g2d.setTransform(oldTransform);

    shapeBounds = shapeIntestazioneOreTreni.getBounds2D();
    g2d.translate(larghezzaColonnaNomiVeicoliTrainset + larghezzaColonnaKmTreno + hSchema + (larghezzaColonnaOreTreno - shapeBounds.getWidth()) / 2, altezzaRigheOre - 5);
    g2d.fill(shapeIntestazioneOreTreni);

    g2d.setColor(COLORE_INTESTAZIONI_COLONNE);
    g2d.setTransform(oldTransform);

    shapeBounds = shapeIntestazioneKmInvii.getBounds2D();
    g2d.translate(larghezzaColonnaNomiVeicoliTrainset + larghezzaColonnaKmTreno + larghezzaColonnaOreTreno + hSchema + (larghezzaColonnaKmInvio - shapeBounds.getWidth()) / 2, altezzaRigheOre - 5);
    g2d.fill(shapeIntestazioneKmInvii);

    g2d.setColor(COLORE_INTESTAZIONI_COLONNE);
    g2d.setTransform(oldTransform);

    shapeBounds = shapeIntestazioneOreInvii.getBounds2D();
    g2d.translate(larghezzaColonnaNomiVeicoliTrainset + larghezzaColonnaKmTreno + larghezzaColonnaOreTreno + larghezzaColonnaKmInvio + hSchema + (larghezzaColonnaOreInvio - shapeBounds.getWidth()) / 2, altezzaRigheOre - 5);
    g2d.fill(shapeIntestazioneOreInvii);

    g2d.setColor(COLORE_INTESTAZIONI_COLONNE);
    g2d.setTransform(oldTransform);

  }

  /**
   * Width left for the time area once the margins and all five columns are removed. Example: panel
   * 1000, margins 20, columns 80+70+60+70+60 give 640. It unboxes every width field, so all of
   * them must be measured.
   */
  private double getWidthSchema() {
    return getWidth() - gapSx - gapDx
        - larghezzaColonnaNomiVeicoliTrainset
        - larghezzaColonnaKmTreno
        - larghezzaColonnaOreTreno
        - larghezzaColonnaKmInvio
        - larghezzaColonnaOreInvio;
  }

  /**
   * Height between the two hour bands, e.g. 600 - 10 - 10 - 40 = 540.
   */
  private double getHeightSchema() {
    return getHeight() - gapSup - gapInf - 2 * altezzaRigheOre;
  }

  /**
   * These four methods only record modifier state for formMouseWheelMoved.
   */
  void shiftDown() {
    isShiftDown = true;
  }

  void shiftUp() {
    isShiftDown = false;
  }

  void ctrlDown() {
    isCtrlDown = true;
  }

  void ctrlUp() {
    isCtrlDown = false;
  }

  /**
   * Paints the whole chart into another graphics at size d. The panel is resized so that after the
   * transform's scale it fills d: d width 2000 with scaleX 2 gives a 1000-px panel. The pan is set
   * to 0 for the drawing; size, pan and transform are restored afterwards.
   */
  @Override
  public void paintComponent(Graphics g, AffineTransform at, Dimension d) {
    exporting = true;
    Dimension dDimensione = getSize();
    Graphics2D g2 = (Graphics2D) g;
    AffineTransform atInizialeGraphics = g2.getTransform();

    // With at null the size is d itself and an identity transform is used.
    setSize((int) (d.width / (at == null ? 1.0 : at.getScaleX())), (int) (d.height / (at == null ? 1.0 : at.getScaleY())));
    if (at == null) {
      g2.setTransform(new AffineTransform());
    } else {
      g2.setTransform(at);
    }

    // The saved offset object is put back as it was after painting.
    Point2D.Double offsetTemp = this.offset;
    this.offset = new Point2D.Double(0, 0);
    // Runs the ordinary paint with the export transform already set, so all content is drawn
    // through it.
    paintComponent(g);
    this.offset = offsetTemp;
    setSize(dDimensione);
    g2.setTransform(atInizialeGraphics);
    exporting = false;
  }

  protected int getAltezzaReale() {
    int numeroRotabiliUtilizzati = this.dr.rotabiliUtilizzati.size();
    // Height needed to show every row: the margins, both bands, the first-row margin and one row
    // spacing per used vehicle, e.g. 20 + 40 + 100 + 5 * 100 = 660 at zoom 1.
    return (int) Math.ceil(gapSup + gapInf + 2 * altezzaRigheOre
        + posizionePrimaEntry +
        numeroRotabiliUtilizzati * interdistanzaEntry);
  }

  protected int getLarghezzaReale() {
    // Width needed for the full time span plus the margins and columns, e.g. durata 8 at zoom 1
    // gives 960 + 20 + 340 = 1320. It needs measured column widths.
    return (int) Math.ceil(gapSx + gapDx + dr.durata * 6 * unitaTaccheDecineMinuti
        + larghezzaColonnaNomiVeicoliTrainset
        + larghezzaColonnaKmTreno
        + larghezzaColonnaOreTreno
        + larghezzaColonnaKmInvio
        + larghezzaColonnaOreInvio);
  }
}
