package com.cymelia.occupazioneBinari;

import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.TransformPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Pannello che rappresenta graficamente l'occupazione del binario
 *
 */
public class PlatformOccupationHorizontalGraphPanel extends javax.swing.JPanel
        implements TransformPainter {

    private int idLocalita;

    /** Riferimento al treno base */
    private TrenoBase trenoBase;

    /** Riferimenti ai testi registrati per la lingua scelta, utili per la traduzione di etichette e valori vari */
    private java.util.ResourceBundle testi;

    protected Map<Integer, Integer> mapNumeroPassaggiFamiglie;

    /** Memory of mouse location on click of mouse.
     * It is reset when the mouse is released.
     */
    private Point pIniziale = null;

    /** Graphical offset on X axis */
    private double offsetX = 0.0;

    /** Graphical offset on Y axis */
    private double offsetY = 0.0;

    /** Zoom factor on X axis */
    private float zoomX = 1.0f;

    /** Zoom factor on Y axis */
    private float zoomY = 1.0f;

    /** Margin between top of the panel and the actual drawing displayed */
    private static final int MARGINE_SUPERIORE = 30;

    /** Margin between bottom of the panel and the actual drawing displayed */
    private static final int MARGINE_INFERIORE = 30;

    /** Margin between left of the panel and the actual drawing displayed */
    private static final int MARGINE_SINISTRO = 110;

    /** Margin between left of the panel and the day labels */
    private static final int MARGINE_SINISTRO_ETICHETTE = 20;

    /** Margin between right of the panel and the actual drawing displayed */
    private static final int MARGINE_DESTRO = 30;

    /** Minimum empty space shown before the earliest and after the latest mark */
    private static final int MARGINE_OFFSET = 0;

    /** Minimum zoom allowed */
    private static final float ZOOM_MIN = 1.0f;

    /** Maximum zoom allowed */
    private static final float ZOOM_MAX = 450.0f;

    /** Mark origin on X axis, calculated to be a multiple of 60 and to allow shpwing
     * the full occupation time plus a margin
     */
    private int orarioInizio;

    /** Total time shown on X axis */
    private int durataTotale;

    /** <code>TrainNumberFormat</code> instance */
    protected TrainNumberFormat formatoNumeroTreno;

    /** Train number separator */
    protected String separatoreNumeroTreno;

    /** Spacing of short marker ticks on X axis expressed as number of minutes */
    private int intervalloTaccheCorte = 1;

    /** Spacing of long marker ticks on X axis expressed as number of minutes */
    private int intervalloTaccheLunghe = 5;

    /** Spacing of grey marker ticks (to be interpreted as hour marker) on X axis expressed as number of minutes */
    private int intervalloTaccheGrigie = 60;

    /** Available spacing values on X axis */
    private List<Integer> xSpacings;

    private DatiOccupazioneBinario dob;
    private Map<Integer, Pair<Integer,Integer>> mapCircolato;
    private boolean daFile;

    /** How much of the panel must be covered by the occupation time, as a fraction */
    private final double MAX_COVER_PCT = 0.9;

    /** Minimum time spacing between marker labels on X axis */
    private final int MIN_TIME_HORIZONTAL_SPACING = 5;

    /** Minimum vertical spacing between date labels on Y axis */
    private final int MIN_DATE_VERTICAL_SPACING = 1;

    /** Minimum vertical spacing between horizontal grid lines */
    private final int MIN_GRID_VERTICAL_SPACING = 10;

    private boolean isTaccheCorteVisibili = true;
    private boolean isTaccheLungheVisibili = true;
    private boolean isTaccheGrigieVisibili = true;
    private boolean isRigheOrizzontaliVisibili = true;

    /** Rectangle to be drawn for graphical zooming, <code>null</code> when not dragging */
    private Rectangle draggedRectangle = null;

    /** How to pass to other functions the fact that panning is being requested */
    private boolean isPanning = false;

    /** DeltaX for moving through keyboard */
    private static double DELTA_X = 10.0;

    /** DeltaY for moving through keyboard */
    private static double DELTA_Y = 10.0;

    /**
     * Must run before the panel is painted: paintComponent reads mapCircolato, and drawing also
     * reads dob and trenoBase. mapCircolato maps each day to a (start, end) pair of times in
     * seconds.
     */
    public void initialize(TrenoBase trenoBase,
            java.util.ResourceBundle testi,
            DatiOccupazioneBinario dob,
            Map<Integer, Pair<Integer, Integer>> mapCircolato,
            boolean daFile) {

        this.trenoBase = trenoBase;
        this.testi = testi;
        this.dob = dob;
        this.mapCircolato = mapCircolato;
        this.daFile = daFile;

        // Inizializzo i componenti grafici
        initComponents();

        this.mapNumeroPassaggiFamiglie = new HashMap<>();

        int ot1 = getOrarioMinimo();
		int ot2 = getOrarioMassimo();
		int dif = ot2 - ot1;
        // Both ends get dif * (1 - 0.9) / (2 * 0.9) = dif / 18 of padding, so the occupied span
        // fills about 90% of the axis. For example, ot1 = 36000 and ot2 = 39600 give dif = 3600
        // and a padding of 200, so start = 35800 and end = 39800.
        int start = ot1
                - (int) (dif * (1 - MAX_COVER_PCT) / (2 * MAX_COVER_PCT));
		int end = ot2
                + (int) (dif * (1 - MAX_COVER_PCT) / (2 * MAX_COVER_PCT));

		// Arrotondo gli orari al minuto
		if (start % 60 != 0)
		    start -= start % 60;
		if (end % 60 != 0)
		    end += 60 - end % 60;
		if (end == start)
		    end += 60;

		this.orarioInizio = start;
		// durataTotale is in seconds. Every drawing method divides by it, so it must not be zero.
		this.durataTotale = end - start;

        // Candidate spacings, in minutes, for the X axis marks.
        this.xSpacings = new LinkedList<>();
        xSpacings.add(5);
        xSpacings.add(10);
        xSpacings.add(15);
        xSpacings.add(20);
        xSpacings.add(30);
    }

    /**
     * Trova l'orario minimo circolato del treno in esame fra tutte le giornate
     *
     * @return l'orario minimo, 0 se non ci sono giornate
     */
    private int getOrarioMinimo() {
        // With an empty map the result is 0. Together with the 24h default of getOrarioMassimo,
        // that shows a full day.
        Integer min = null;

        for (int k : mapCircolato.keySet()) {
            if (min == null || mapCircolato.get(k).getFirst() < min)
                min = mapCircolato.get(k).getFirst();
        }

        return (min == null) ? 0 : min;
    }

    /**
     * Trova l'orario massimo circolato del treno in esame fra tutte le giornate
     *
     * @return l'orario massimo circolato, 24 ore se non ci sono giornate
     */
    private int getOrarioMassimo() {
        Integer max = null;

        for (int k : mapCircolato.keySet()) {
            if (max == null || mapCircolato.get(k).getSecond() > max)
                max = mapCircolato.get(k).getSecond();
        }

        // 86400 seconds, i.e. 24 hours, is used when there are no days.
        return (max == null) ? 24 * 60 * 60 : max;
    }

    /**
     * Inizializza i componenti grafici
     */
    private void initComponents() {
        setBackground(new java.awt.Color(255, 255, 255));
        // The four listener objects get this panel and call back into the formMouse and formKey
        // methods.
        addMouseMotionListener(new PlatformOccupationHorizontalGraphPanelClosure(this));
        addMouseWheelListener(new PlatformOccupationHorizontalGraphPanelClosure2(this));
        addMouseListener(new PlatformOccupationHorizontalGraphPanelClosure3(this));
        addKeyListener(new PlatformOccupationHorizontalGraphPanelClosure4(this));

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
     * Updates offset while dragging the mouse
     *
     * @param evt
     */
    final void formMouseDragged(java.awt.event.MouseEvent evt) {
        if (pIniziale != null) {
            if (isPanning) {
                // At zoom 1 both bounds are 0, so no panning happens. At zoom z the offset may run
                // from -(plot size) * (z - 1) to 0, so the zoomed drawing always covers the plot
                // area.
                double minPanningX = -(getSize().width - MARGINE_SINISTRO - MARGINE_DESTRO)
                        * (zoomX - 1);
                double minPanningY = -(getSize().height - MARGINE_SUPERIORE - MARGINE_INFERIORE)
                        * (zoomY - 1);
                offsetX = Math.max(minPanningX, Math.min(0, offsetX - pIniziale.x + evt.getPoint().x));
                offsetY = Math.max(minPanningY, Math.min(0, offsetY - pIniziale.y + evt.getPoint().y));

                // Moves the reference point each time, so every drag event applies only the delta
                // since the previous event.
                pIniziale = evt.getPoint();
            }
            else {
                // The width and height go negative when dragging left or up. formMouseReleased
                // treats such a drag as a request to reset the zoom.
                draggedRectangle = new Rectangle(pIniziale.x, pIniziale.y, evt.getPoint().x-pIniziale.x, evt.getPoint().y-pIniziale.y);
            }
        }

        repaint();
    }

    /**
     * Updates zoom while using the mouse wheel
     *
     * @param evt
     */
    final void formMouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
        int rotation = evt.getWheelRotation();
        if (rotation == 0)
            return;

        // Zoom forward or backward depending on mouse wheel movement direction
        float oldZoomX = zoomX;
        // Wheel up (negative rotation) zooms in and wheel down zooms out. rotation = -1 gives zoom
        // * 1.1, rotation = 1 gives zoom * 0.9, and rotation = -2 gives zoom * 1.05. The result is
        // clamped to [ZOOM_MIN, ZOOM_MAX].
        float newZoomX = Math.min(Math.max(zoomX - zoomX * 0.1f / rotation, ZOOM_MIN), ZOOM_MAX);

        // Calcolo variazione in risposta al cambiamento di zoom
        double deltaX = ((evt.getPoint().x - MARGINE_SINISTRO) - offsetX);

        // Keeps the point under the cursor fixed while zooming. For example, with deltaX = 100 and
        // the zoom going from 1 to 1.1, offsetX moves by -10.
        offsetX += deltaX * (1 - newZoomX / oldZoomX);
        zoomX = newZoomX;


        float oldZoomY = zoomY;
        float newZoomY = Math.min(Math.max(zoomY - zoomY * 0.1f / rotation, ZOOM_MIN), ZOOM_MAX);

        // Calcolo variazione in risposta al cambiamento di zoom
        double deltaY = ((evt.getPoint().y - MARGINE_SUPERIORE) - offsetY);

        offsetY += deltaY * (1 - newZoomY / oldZoomY);
        zoomY = newZoomY;
        
        // Riposiziono la grafica nel pannello
        controllaLimitiOffset();

        repaint();
    }

    /**
     * Saves initial dragging point
     *
     * @param evt
     */
    final void formMousePressed(java.awt.event.MouseEvent evt) {
        // Only the left button starts a selection. Holding Ctrl turns the drag into panning.
        if (evt.getButton() != MouseEvent.BUTTON1)
            return;

        pIniziale = evt.getPoint();
        isPanning = evt.isControlDown();

        repaint();
    }

    /**
     * Zooms the view:
     *   - return to the normal view if dragging towards the left or upwards
     *   - otherwise zoom the view to the corresponding area
     *
     * @param evt
     */
    final void formMouseReleased(java.awt.event.MouseEvent evt) {
        Point pFinale = evt.getPoint();
        isPanning = false;

        // This happens when the press was not done with BUTTON1.
        if (pIniziale == null) {
            // Do nothing
            return;
        }

        // Right click: cancel the selection
        if (evt.getButton() == MouseEvent.BUTTON3) {
            pIniziale = null;
            draggedRectangle = null;
            repaint();
            return;
        }

        // Small drags are not calculated ahead (probably wrong click)
        if (pIniziale.distance(pFinale) <= 10.0) {
            pIniziale = null;
            draggedRectangle = null;
            repaint();
            return;
        }

        // Correct coordinates if too off
        int p1x = Math.min(Math.max(pIniziale.x, MARGINE_SINISTRO), getWidth() - MARGINE_DESTRO);
        int p2x = Math.min(Math.max(pFinale.x, MARGINE_SINISTRO), getWidth() - MARGINE_DESTRO);

        int p1y = Math.min(Math.max(pIniziale.y, MARGINE_SUPERIORE), getHeight() - MARGINE_INFERIORE);
        int p2y = Math.min(Math.max(pFinale.y, MARGINE_SUPERIORE), getHeight() - MARGINE_INFERIORE);

        // Info: scale of 1 means returning the original size of the image
        float scale;
        // A drag going left or upward, in either axis, resets both the zoom and the offsets.
        if (pFinale.x < pIniziale.x || pFinale.y < pIniziale.y) {
            // Back to normal view
            zoomX = 1.0f;
            zoomY = 1.0f;
            offsetX = 0.0f;
            offsetY = 0.0f;
        }
        else {
            // Fit height and width to the selected rectangle
            scale = (float) ((double) (getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO) / (p2x - p1x));
            scale = Math.min(Math.max(scale, ZOOM_MIN), ZOOM_MAX);

            // Applies the new scale to the current offset, shifted so that the left edge of the
            // selection lands on the left margin.
            offsetX = scale * (offsetX + MARGINE_SINISTRO - p1x);
            zoomX *= scale;

            scale = (float) ((double) (getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE) / (p2y - p1y));
            scale = Math.min(Math.max(scale, ZOOM_MIN), ZOOM_MAX);

            offsetY = scale * (offsetY + MARGINE_SUPERIORE - p1y);
            zoomY *= scale;
        }

        pIniziale = null;
        draggedRectangle = null;
        repaint();
    }

    /**
     * Allows the user to move on the pane using arrows, also when the form loses the focus.
     * This function allows forwarding of the event.
     *
     * @param evt
     */
    public void forwardFormKeyPressed(java.awt.event.KeyEvent evt) {
        // Lets another component forward arrow keys, so the view can still move while this panel
        // does not have focus.
        formKeyPressed(evt);
    }

    /**
     * Allows the user to move on the pane using arrows
     *
     * @param evt
     */
    final void formKeyPressed(java.awt.event.KeyEvent evt) {
        // Uses the same panning bounds as formMouseDragged, so arrow keys cannot move beyond the
        // zoomed drawing.
        double minPanningX = -(getSize().width - MARGINE_SINISTRO - MARGINE_DESTRO)
                * (zoomX - 1);
        double minPanningY = -(getSize().height - MARGINE_SUPERIORE - MARGINE_INFERIORE)
                * (zoomY - 1);

        if (evt.getKeyCode() == KeyEvent.VK_UP) {
            offsetY = Math.max(minPanningY, Math.min(0, offsetY + DELTA_Y));
            repaint();
        }
        if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
            offsetY = Math.max(minPanningY, Math.min(0, offsetY - DELTA_Y));
            repaint();
        }
        if (evt.getKeyCode() == KeyEvent.VK_LEFT) {
            offsetX = Math.max(minPanningX, Math.min(0, offsetX + DELTA_X));
            repaint();
        }
        if (evt.getKeyCode() == KeyEvent.VK_RIGHT) {
            offsetX = Math.max(minPanningX, Math.min(0, offsetX - DELTA_X));
            repaint();
        }
    }

    @Override
    public void paintComponent(Graphics g, AffineTransform at, Dimension largest) {
        // Paints with the given transform when there is one, then restores the caller's transform.
        // The largest argument is not used.
        Graphics2D g2d = (Graphics2D) g;
        AffineTransform origAT = g2d.getTransform();

        if (at != null) {
            g2d.setTransform(at);
        }

        paintComponent(g);

        g2d.setTransform(origAT);
    }

    /**
     * Draw frames and elements
     *
     * @param g
     */
    @Override
    public void paintComponent(Graphics g) {
        // Until initialize has run there is nothing to draw.
        if (mapCircolato == null)
            return;

        // The order matters, since later layers paint over earlier ones: grid, planned band,
        // occupations, day labels, time labels, and the selection rectangle on top.
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;

        // Antialiasing e interpolazione
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION , RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        // Minute grids
        disegnaGriglieMinuti(g2d);

        // Area as planned
        disegnaAreaPianificato(g2d);

        // Circolato
        disegnaCircolato(g2d);

        // Giornate
        disegnaGiornate(g2d);

        // Etichette orarie
        disegnaStringheOrarie(g2d);

        // Area di zoom
        disegnaRettangoloDragging(g2d);
    }

    /**
     * Calcola la posizione "logica" della giornata del treno in esame rispetto al sistema di riferimento del grafico
     *
     * @param giornataOperativa la giornata a cui si riferiscono le informazioni
     * @return la posizione della giornata rispetto al sistema di riferimento del grafico
     */
    private int getPosizioneGiornata(int giornataOperativa) {
        // A day's position is its index among the sorted keys, or -1 if the day is absent.
        List<Integer> giornate = new ArrayList<>(mapCircolato.keySet());

        Collections.sort(giornate);

        return giornate.indexOf(giornataOperativa);
    }

    /**
     * Returns the corresponding point given ora (hour), row label and date.
     *
     * @param ora the hour of the point
     * @param rowPercLabel the percentage inside the row where to place the label:
     *          0.0 == bottom, 0.5 == middle, 1.0 == top
     * @param percHeightLabel unused
     * @param yOffsetLabel the value whose half is subtracted from the Y coordinate
     * @param giornata the date as described
     * @return the point of the axis, as a pair (x, y), or <code>null</code> if the date is not shown
     */
    private Pair<Float, Float> getPoint(int ora, float rowPercLabel,
            float percHeightLabel, float yOffsetLabel, int giornata) {

        // Time runs along X and days along Y.
        float w = getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO;

        int posizioneGiornata = getPosizioneGiornata(giornata);

        if (posizioneGiornata == -1)
            return null;
        // Rows are spaced so that there is one empty row above the first day and one below the
        // last, which is why sizes are divided by size() + 2.
        posizioneGiornata += 1;

        float perc = ((durataTotale * 1f) / 3600);

        float perc2 = 0.5f;

        // The height of each row, scaled by the vertical zoom.
        float dy = zoomY * (getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE) / (mapCircolato.size() + 2);

        // The Y coordinate of the bottom of the row. For example, the first day, with position 1
        // after the shift, sits at 2 * dy.
        float coordinataY = dy * (posizioneGiornata + 1);
        if (coordinataY == 0)
            return null;

        // Equivalent to MARGINE_SINISTRO + w * zoomX * (ora - orarioInizio) / durataTotale. For
        // example, if ora is halfway through the range, x = margin + w * zoomX / 2. The offset is
        // not included here; callers translate by it.
        float coordinataX = MARGINE_SINISTRO + w * zoomX / perc * (ora - orarioInizio) / 3600;

        // rowPercLabel 1 subtracts a full dy, which gives the top of the row, because perc2 * 2 =
        // 1. yOffsetLabel shifts the result up by half its value.
        return new Pair<>(coordinataX, coordinataY + MARGINE_SUPERIORE - yOffsetLabel / 2 - rowPercLabel * (dy / (perc2 * 2)));
    }

    /**
     * Disegna il rettangolo che identifica il periodo in cui il binario è occupato dal treno
     *
     * @param g2d l'oggetto a 2 dimensioni da cui disegnare il rettangolo
     * @param g la data in cui calcolare il rettangolo
     */
    private void disegnaRettangoloOccupazione(Graphics2D g2d, int g) {
        if (!mapCircolato.containsKey(g))
            return;

        int oraIn = mapCircolato.get(g).getFirst();
        int oraFin = mapCircolato.get(g).getSecond();

        // Calcolo start point
        Pair<Float, Float> pStart = getPoint(oraIn, 0.0f, 1.0f, 0.0f, g);

        // Calcolo end point x
        Pair<Float, Float> pEnd = getPoint(oraFin, 0.0f, 1.0f, 0.0f, g);

        // The top edge is the same X with rowPercLabel 1, so the rectangle fills the full row
        // height.
        Pair<Float, Float> pEndTop = getPoint(oraFin, 1.0f, 1.0f, 0.0f, g);

        if (pStart == null || pEnd == null || pEndTop == null) {
            return;
        }

        // Disegno
        Rectangle r = new Rectangle(pStart.getFirst().intValue(), pEndTop.getSecond().intValue(), (int) (pEnd.getFirst() - pStart.getFirst()), (int) (pEnd.getSecond() - pEndTop.getSecond()));

        // Fill and outline share the same translucent colour.
        g2d.setColor(getColoreOccupazione(g));
        g2d.fill(r);
        g2d.draw(r);
    }

    /**
     * Returns the correct color for the occupation rectangle
     *
     * @param g the date of the occupation
     * @return semi-transparent colour, alternating darker and brighter between dates
     */
    private Color getColoreOccupazione(int g) {
        // 196/255 = 77%
        Color c = new Color(Color.DARK_GRAY.getRed(), Color.DARK_GRAY.getGreen(), Color.DARK_GRAY.getBlue(), 196);
        int position = getPosizioneGiornata(g);
        // Even positions get a darker colour and odd positions a brighter one, so adjacent days
        // stay distinguishable.
        if (position % 2 == 0)
            return c.darker().darker();
        else
            return c.brighter();
    }

    /**
     * Disegna le griglie verticali (una per ciascun minuto) che determinano
     * i singoli riquadri della matrice in cui sono disposti i grafici delle occupazioni
     *
     * @param g2d l'oggetto Graphics2D rispetto al quale vanno disegnate le griglie
     */
    private void disegnaGriglieMinuti(Graphics2D g2d) {
        Shape origClip = g2d.getClip();
        AffineTransform origAT = g2d.getTransform();

        // Imposto il nuovo clip, in modo da evitare di disegnare fuori dell'area dedicata
        Rectangle2D clip = new Rectangle2D.Double(MARGINE_SINISTRO, MARGINE_SUPERIORE, getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO, getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE);
        // Every drawing method saves the clip and the transform and restores them at the end,
        // because they share one Graphics2D.
        g2d.setClip(clip);

        // Clip vincolato, imposto la grossezza del tratto
        g2d.setStroke(new BasicStroke(1));

        // Aggiungo la trasformazione, immettendo offset ottenuto dalla gestione del mouse
        g2d.translate(offsetX, offsetY);

        // Calcolo la quantità di spazio disponibile per ciascun grafico
        float dy = zoomY * (getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE) / (mapCircolato.size() + 2);

        // Calcolo la quantità di spazio da inserire tra un minuto e l'altro
        float dx = zoomX * (getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO) / (durataTotale * 1f / 3600) * 1f / 60f;

        float xMark;
        float yMark = 0;

        g2d.setColor(Color.black);
        // size() + 3 rows of ticks, one for each row boundary, including the empty rows above and
        // below the days.
        for (int i = 0; i < mapCircolato.size() + 3; i++) {
            xMark = 0;
            // m counts absolute minutes of the day, so a tick's spacing is compared against clock
            // minutes. An interval of 0 would throw an ArithmeticException here.
            for (int m = orarioInizio / 60; m <= (orarioInizio + durataTotale) / 60; m++) {
                // Segnatacca corta
                if (m % intervalloTaccheCorte == 0 && isTaccheCorteVisibili)
                    g2d.draw(new Line2D.Float(MARGINE_SINISTRO + xMark, yMark + MARGINE_SUPERIORE - 1, MARGINE_SINISTRO + xMark, yMark + MARGINE_SUPERIORE + 1));
                // Segnatacca lunga
                if (m % intervalloTaccheLunghe == 0 && isTaccheLungheVisibili)
                    g2d.draw(new Line2D.Float(MARGINE_SINISTRO + xMark, yMark + MARGINE_SUPERIORE - 2, MARGINE_SINISTRO + xMark, yMark + MARGINE_SUPERIORE + 2));
                // The hour lines run to zoomY * height so that they still reach the bottom when
                // the view is zoomed and panned vertically.
                if (m % intervalloTaccheGrigie == 0 && isTaccheGrigieVisibili)
                    g2d.draw(new Line2D.Float(MARGINE_SINISTRO + xMark, MARGINE_SUPERIORE, MARGINE_SINISTRO + xMark, zoomY * getHeight() - MARGINE_SUPERIORE));
                xMark += dx;
            }
            yMark += dy;
        }

        g2d.setTransform(origAT);
        g2d.setClip(origClip);
    }

    /**
     * Disegna il rettangolo di selezione per lo zoom
     *
     * @param g2d l'oggetto a 2 dimensioni da cui disegnare il rettangolo
     */
    private void disegnaRettangoloDragging(Graphics2D g2d) {
        if (draggedRectangle != null) {
            Shape origClip = g2d.getClip();
            AffineTransform origAT = g2d.getTransform();

            // Imposto il nuovo clip, in modo da evitare di disegnare fuori dell'area dedicata
            Rectangle2D clip = new Rectangle2D.Double(MARGINE_SINISTRO, MARGINE_SUPERIORE, getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO, getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE);
            g2d.setClip(clip);

            // Clip vincolato, imposto la grossezza del tratto
            g2d.setStroke(new BasicStroke(0));

            // Disegno il rettangolo
            g2d.setColor(new Color(128, 128, 255, 128));
            g2d.fill(draggedRectangle);

            g2d.setTransform(origAT);
            g2d.setClip(origClip);
        }
    }

    /**
     * Disegna l'area occupata dal treno da quando entra a quando esce dalla finestra del treno
     *
     * @param g2d l'oggetto a 2 dimensioni di riferimento
     */
    private void disegnaAreaPianificato(Graphics2D g2d) {
        Shape origClip = g2d.getClip();
        AffineTransform origAT = g2d.getTransform();

        Rectangle2D clip = new Rectangle2D.Double(MARGINE_SINISTRO, MARGINE_SUPERIORE,
                getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO,
                getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE);

        g2d.setClip(clip);
		// Only X is translated, so the planned band always spans the full plot height whatever the
		// vertical pan.
		g2d.setStroke(new BasicStroke(5f));

        // Aggiungo la trasformazione, immettendo offset ottenuto dalla gestione del mouse
		g2d.translate(offsetX, 0);

        g2d.setColor(new Color(255, 0, 0, 60));

        // Times are reduced modulo 86400 to a time of day. The band starts at the first arrival
        // and ends at the last departure.
        int oraFin = dob.descrittoreArrivo.getFirst().ora % (24 * 60 * 60);
        int oraIn = dob.descrittorePartenza.getLast().ora % (24 * 60 * 60);

        // Uses the earliest day only to get a valid row, since only X is used from the result.
        // With no days there is no valid row, so nothing is drawn.
        int giornata = mapCircolato.isEmpty() ? -1 : Collections.min(mapCircolato.keySet());

        // Calcolo start point
        Pair<Float, Float> pStart = getPoint(oraFin, 1, 1f, 5, giornata);

        // Calcolo end point
        Pair<Float, Float> pEnd = getPoint(oraIn, 1, 1f, 5, giornata);

        if (pStart != null && pEnd != null) {
            // Equal times would give a zero-width rectangle, so a 5-pixel vertical line is drawn
            // instead.
            if (oraFin == oraIn)
                g2d.draw(new Line2D.Float(pStart.getFirst(), MARGINE_SUPERIORE, pStart.getFirst(), getHeight() - MARGINE_INFERIORE));
            else
                g2d.fill(new Rectangle(pStart.getFirst().intValue(), MARGINE_SUPERIORE, pEnd.getFirst().intValue() - pStart.getFirst().intValue(), (getHeight()
                                - MARGINE_INFERIORE - MARGINE_SUPERIORE)));
        }

        g2d.setTransform(origAT);
        g2d.setClip(origClip);
    }

    /**
     * Disegna il binario da cui vengono osservate le occupazioni e mette in evidenza tutte le giornate per cui
     * esiste una rappresentazione grafica dell'occupazione di tale binario da parte di questo treno
     *
     * @param g2d l'oggetto a 2 dimensioni da cui disegnare il binario con le giornate
     */
    private void disegnaGiornate(Graphics2D g2d) {
        Shape origClip = g2d.getClip();
        AffineTransform origAT = g2d.getTransform();

        // Calcolo l'altezza del box riferito a ciascuna etichetta di giornata
        float dy = zoomY * (getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE) / (mapCircolato.size() + 2);

        // Font corrente
        Font origFont = g2d.getFont();

        g2d.setColor(Color.black);
        g2d.setStroke(new BasicStroke(1));
        g2d.setFont(origFont);

        // Stacchi
        // Prima riga calcolata senza offset
        g2d.draw(new Line2D.Float(MARGINE_SINISTRO, MARGINE_SUPERIORE, getWidth() - MARGINE_DESTRO, MARGINE_SUPERIORE));
        // Ultima riga calcolata senza offset
        g2d.draw(new Line2D.Float(MARGINE_SINISTRO, getHeight() - MARGINE_INFERIORE, getWidth() - MARGINE_DESTRO, getHeight() - MARGINE_INFERIORE));

		// Labels start at the second row, matching the first empty row left by getPoint.
		float y = dy;

        // Nome giornate
		List<Integer> giornate = new ArrayList<Integer>(mapCircolato.keySet());

        Collections.sort(giornate);
        y += dy;
        FontMetrics fm = this.getFontMetrics(g2d.getFont());
        Integer maxX = null;

        // Imposto clip diverso per evitare di disegnare sotto i margini
        g2d.setClip(new Rectangle2D.Double(0, MARGINE_SUPERIORE, MARGINE_SINISTRO, getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE));

        for (Integer g : giornate) {
            String txt;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            // When the data comes from a file, the day number is shown as it is. Otherwise the
            // scenario turns it into a date.
            if (daFile)
                txt = Integer.toString(g);
            else
                txt = sdf.format(trenoBase.scenario.dataDaGiornata(g));

            // Disegnare solo se non sovrapposto
            int posY = (int) (y + MARGINE_SUPERIORE + 5 - (int) (dy / 2) + offsetY);
            // A label is skipped when it would overlap the previous drawn label, since maxX holds
            // the bottom of that label. This keeps the labels readable when the rows are small.
            if (maxX == null || posY - maxX > MIN_DATE_VERTICAL_SPACING) {
                maxX = posY + fm.getHeight();

                g2d.drawString(txt, MARGINE_SINISTRO_ETICHETTE, posY);
            }
            y += dy;
        }

		// Riga partenza indipendente dall'offset
        int lastDrawnY = (int) (dy + MARGINE_SUPERIORE);
        float dyLoc = dy;

        // Imposto clip per evitare di disegnare fuori dall'area dedicata
        g2d.setClip(new Rectangle2D.Double(MARGINE_SINISTRO, MARGINE_SUPERIORE, getWidth() - MARGINE_SINISTRO
                - MARGINE_DESTRO, getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE));
        if (isRigheOrizzontaliVisibili) {
            // Prima riga col dovuto offset
            g2d.draw(new Line2D.Float(MARGINE_SINISTRO, dyLoc + MARGINE_SUPERIORE
                    + (float) offsetY, getWidth() - MARGINE_DESTRO, dyLoc + MARGINE_SUPERIORE + (float) offsetY));

			for (Integer g : giornate) {
				// A line is skipped if it is less than 10 pixels from the last drawn one.
				if (dyLoc + MARGINE_SUPERIORE - lastDrawnY >= MIN_GRID_VERTICAL_SPACING) {
                    lastDrawnY = (int) (dyLoc + MARGINE_SUPERIORE);

                    // Disegno solo se sufficientemente distanziata dalla riga precedente
					g2d.draw(new Line2D.Float(MARGINE_SINISTRO, dyLoc + MARGINE_SUPERIORE + (float) offsetY, getWidth() - MARGINE_DESTRO, dyLoc + MARGINE_SUPERIORE + (float) offsetY));
				}
                dyLoc += dy;
            }
        }

		// Ultima riga
        g2d.draw(new Line2D.Float(MARGINE_SINISTRO, dyLoc + MARGINE_SUPERIORE + (float) offsetY, getWidth() - MARGINE_DESTRO, dyLoc + MARGINE_SUPERIORE + (float) offsetY));

        g2d.setTransform(origAT);
        g2d.setClip(origClip);
    }

    /**
     * Disegna le stringhe orarie come proiezioni sull'asse del tempo sull'asse X. Le stringhe orarie sono poste in
     * corrispondenza degli istanti in cui entra o esce dai binari.
     *
     * @param g2d l'oggetto a 2 dimensioni da cui disegnare le stringhe orarie
     */
    private void disegnaStringheOrarie(Graphics2D g2d) {
        Shape origClip = g2d.getClip();
        AffineTransform origAT = g2d.getTransform();

        g2d.draw(new Line2D.Float(MARGINE_SINISTRO, MARGINE_SUPERIORE, MARGINE_SINISTRO, getHeight() - MARGINE_INFERIORE));
        g2d.draw(new Line2D.Float(getWidth() - MARGINE_DESTRO, MARGINE_SUPERIORE, getWidth() - MARGINE_DESTRO, getHeight() - MARGINE_INFERIORE));

        //Clip vincolato e imposto la grossezza del tratto
        Rectangle2D clip = new Rectangle2D.Double(MARGINE_SINISTRO, 0, getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO,
                getHeight());
        g2d.setClip(clip);
		g2d.setStroke(new BasicStroke(1));

		// The step between time labels, in minutes.
		int min = 1;

        // Aggiungo la trasformazione, immettendo offset e zoom ottenuti dalla gestione del mouse
        g2d.translate(offsetX, 0);
        float perc = (durataTotale * 1f) / 3600;

        float dx = zoomX * (getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO) / perc * 1f / 60f;

        float xMark = 0;
		Integer lastXStringaLen = null;
		FontMetrics fm = g2d.getFontMetrics(g2d.getFont());

        // m is a minute relative to orarioInizio. rm is the absolute hour, and x is the minute
        // within that hour.
        for (int m = 0; m <= durataTotale / 60; m += min) {
            int rm = orarioInizio / 60;

			rm = (int) ((rm + m) / 60f);

            int x = m + (int) (orarioInizio / 60f) - rm * 60;

            String txt = "" + rm + ":" + (x < 10 ? "0" : "") + x;

            // Disegnare se e solo se non sovrapposto
            int midPosX = (int) (MARGINE_SINISTRO + xMark - fm.stringWidth(txt) / 2);
            // A label is skipped when it would start within 5 pixels of the end of the previous
            // drawn label.
            if (lastXStringaLen == null || midPosX - lastXStringaLen > MIN_TIME_HORIZONTAL_SPACING) {
                g2d.drawString(txt, midPosX, MARGINE_SUPERIORE - fm.getHeight() + 10);

                lastXStringaLen = fm.stringWidth(txt) + midPosX;
            }
            xMark += dx;
        }

        String strStart;
        String strEnd;

        // The same arrival and departure times as the planned band, placed at the bottom edge.
        int startTimeEffettiva = dob.descrittoreArrivo.getFirst().ora % (24 * 60 * 60);
        int endTimeEffettiva = dob.descrittorePartenza.getLast().ora % (24 * 60 * 60);

        // Stringa indicante l'ora di ingresso del treno nella finestra
        int rm = (int) (startTimeEffettiva / 3600f);
        int x = (int) ((startTimeEffettiva - rm * 3600f) / 60);
        strStart = "" + rm + ":" + (x < 10 ? "0" : "") + x;
        int posStartX = (int) (MARGINE_SINISTRO + dx * ((startTimeEffettiva - orarioInizio) / 60f) - fm.stringWidth(strStart) / 2);
        int lenStartStr = posStartX + fm.stringWidth(strStart);

        // Stringa indicante l'ora di uscita del treno dalla finestra
        rm = (int) (endTimeEffettiva / 3600f);
        x = (int) ((endTimeEffettiva - rm * 3600f) / 60);
        strEnd = "" + rm + ":" + (x < 10 ? "0" : "") + x;
        int posEndX = (int) (MARGINE_SINISTRO + dx * ((endTimeEffettiva - orarioInizio) / 60f) - fm.stringWidth(strEnd) / 2);
        int lenEndStr = posEndX + fm.stringWidth(strEnd);

        // Controllo se bisogna traslare la stringa di una certa quantità sostanziale
        int deltaStart = (posEndX < lenStartStr + MIN_TIME_HORIZONTAL_SPACING && startTimeEffettiva != endTimeEffettiva) ? (int) Math
                .ceil((lenStartStr - posEndX + MIN_TIME_HORIZONTAL_SPACING) / 2f) : 0;

        g2d.drawString(strStart, posStartX - deltaStart, getHeight() - MARGINE_INFERIORE + fm.getHeight());
        if (startTimeEffettiva != endTimeEffettiva)
            g2d.drawString(strEnd, posEndX + deltaStart, getHeight() - MARGINE_INFERIORE + fm.getHeight());

        g2d.setTransform(origAT);
        g2d.setClip(origClip);
    }

    /**
     * Disegna il grafico che descrive il circolato del treno in osservazione
     *
     * @param g2d l'oggetto a 2 dimensioni da cui disegnare il circolato
     */
    private void disegnaCircolato(Graphics2D g2d) {
        Shape origClip = g2d.getClip();
        AffineTransform origAT = g2d.getTransform();

        // Imposto il nuovo clip, in modo da evitare di disegnare fuori dell'area dedicata
        Rectangle2D clip = new Rectangle2D.Double(MARGINE_SINISTRO, MARGINE_SUPERIORE,
                getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO, getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE);
        g2d.setClip(clip);

        // Aggiungo la trasformazione, immettendo offset ottenuto dalla gestione del mouse
        g2d.translate(offsetX, offsetY);

        // Salvo lo stroke originario
        Stroke origStroke = g2d.getStroke();
        // Imposto la grossezza del tratto
        g2d.setStroke(new BasicStroke(2));

		List<Integer> giornate = new ArrayList<Integer>(mapCircolato.keySet());

		Collections.sort(giornate);

		for (int g : giornate) {
            if (mapCircolato.get(g) != null) {
                disegnaRettangoloOccupazione(g2d, g);
            }
        }

        // Ripristino marker di traslazione, clip e stroke originari
        g2d.setStroke(origStroke);
        g2d.setTransform(origAT);
        g2d.setClip(origClip);
    }

    /**
     * Controlla i limiti di offset per non far uscire eccessivamente la grafica dal quadro
     */
    private void controllaLimitiOffset() {
        // With MARGINE_OFFSET 0, maxX = -(zoomX - 1) * plot width, so offsetX ends up in [maxX,
        // 0]. This is the same range as in the drag handlers. The min/max pair also handles maxX >
        // 0.
        double maxX = getWidth() - MARGINE_DESTRO - MARGINE_SINISTRO - MARGINE_OFFSET
                - zoomX * (getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO);
        double tOffsetX = Math.min(offsetX, Math.max(0, maxX));
        tOffsetX = Math.max(tOffsetX, Math.min(0, maxX));

        double maxY = getHeight() - MARGINE_INFERIORE - MARGINE_SUPERIORE - MARGINE_OFFSET
                - zoomY * (getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE);
        double tOffsetY = Math.min(offsetY, Math.max(0, maxY));
        tOffsetY = Math.max(tOffsetY, Math.min(0, maxY));

        offsetX = tOffsetX;
        offsetY = tOffsetY;
    }

    /**
     * Imposta la spaziatura tra una segnatacca corta (minore) e l'altra
     *
     * @param intervalloTaccheCorte
     */
    public void setIntervalloTaccheCorte(int intervalloTaccheCorte) {
        // Values are in minutes and are used as modulo divisors, so zero must not be passed while
        // those ticks are visible.
        this.intervalloTaccheCorte = intervalloTaccheCorte;
        repaint();
    }

    /**
     * Imposta la spaziatura tra una segnatacca lunga e l'altra
     *
     * @param intervalloTaccheLunghe
     */
    public void setIntervalloTaccheLunghe(int intervalloTaccheLunghe) {
        this.intervalloTaccheLunghe = intervalloTaccheLunghe;
        repaint();
    }

    /**
     * Imposta la spaziatura tra una segnatacca grigia e l'altra
     *
     * @param intervalloTaccheGrigie
     */
    public void setIntervalloTaccheGrigie(int intervalloTaccheGrigie) {
        this.intervalloTaccheGrigie = intervalloTaccheGrigie;
        repaint();
    }

    /**
     * Imposta la possibilità di farle vedere
     *
     * @param isRigheOrizzontaliVisibili
     */
    public void setIsRigheOrizzontaliVisibili(boolean isRigheOrizzontaliVisibili) {
        this.isRigheOrizzontaliVisibili = isRigheOrizzontaliVisibili;
        repaint();
    }

    /**
     * Imposta la possibilità di farle vedere
     *
     * @param isTaccheCorteVisibili
     */
    public void setIsTaccheCorteVisibili(boolean isTaccheCorteVisibili) {
        this.isTaccheCorteVisibili = isTaccheCorteVisibili;
        repaint();
    }

    /**
     * Imposta la possibilità di farle vedere
     *
     * @param isTaccheLungheVisibili
     */
    public void setIsTaccheLungheVisibili(boolean isTaccheLungheVisibili) {
        this.isTaccheLungheVisibili = isTaccheLungheVisibili;
        repaint();
    }

    /**
     * Imposta la possibilità di farle vedere
     *
     * @param isTaccheGrigieVisibili
     */
    public void setIsTaccheGrigieVisibili(boolean isTaccheGrigieVisibili) {
        this.isTaccheGrigieVisibili = isTaccheGrigieVisibili;
        repaint();
    }
}
