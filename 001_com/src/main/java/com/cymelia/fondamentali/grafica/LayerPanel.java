/*
 * A Swing panel that stacks drawable layers by integer z-order and paints them onto an offscreen
 * image, or shows frames taken from a background buffer thread. It turns mouse, wheel and keyboard
 * input into panning, zooming, hover tracking, click dispatch, rubber-band and click selection,
 * and dragging and rotating of objects. Hover and selection lists live on the panel and are
 * mirrored into each layer through clear and add calls. Press, drag and release share dragStart,
 * the modifier flags and the drag mode, so they rely on arriving in that order. A blocking
 * overlay, when set, swallows most input and can replace normal painting. The same drawing routine
 * also serves export, where an exporting flag skips non-printable parts and hover decorations.
 */
package com.cymelia.fondamentali.grafica;

import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.Cancellable;
import com.cymelia.fondamentali.TransformPainter;
import com.cymelia.fondamentali.grafica.controlli.AbstractBlurPanel;
import com.cymelia.fondamentali.grafica.controlli.ArcProgressPanel;
import com.cymelia.fondamentali.grafica.controlli.CheckerboardBackground;
import com.cymelia.fondamentali.grafica.controlli.CrossMarkWidget;
import com.cymelia.fondamentali.grafica.controlli.GridLayer;
import com.cymelia.fondamentali.grafica.controlli.Legend;
import com.cymelia.fondamentali.grafica.controlli.LoadingIndicator;
import com.cymelia.fondamentali.grafica.controlli.RotationGrip;
import com.cymelia.fondamentali.grafica.controlli.RotationHandle;
import com.cymelia.fondamentali.grafica.controlli.SelectionBox;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.Timer;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class LayerPanel extends JPanel implements TransformPainter {

    //fields
    private final TreeMap<Integer, GraphicLayer> mapLayers = new TreeMap<>();

    /**
     * Checkerboard painted behind every layer when no background colour is set and disegnaNoLayer
     * is true.
     */
    private CheckerboardBackground noLayer;
    private GridLayer layerGriglia = null;
    /**
     * Overlay installed by setInAttesa, setInErrore or setInCaricamento. While it is non-null,
     * almost every input handler returns at once, and disegna decides through it whether normal
     * content is painted.
     */
    private AbstractBlurPanel layerBloccante = null;
    private SelectionBox layerRettangoloSelezione = null;
    private RotationHandle layerControlloRotazione = null;
    /**
     * True only while the export paint method runs. Drawing code reads it to skip hover
     * decorations, the custom cursor, the FPS text and any part whose isPrintable() is false.
     */
    private boolean exporting = false;
    /**
     * When true, normal painting draws into buffer through bufferGraphics and then copies the
     * whole image to the screen in one drawImage call.
     */
    private boolean usaImmagineBuffer = true;
    private boolean mousePressed = false;
    private boolean isShiftDown = false;
    private boolean isCtrlDown = false;
    private Color coloreSfondo = null;
    /**
     * Reset to the current point after each drag event, so every drag step moves things only by
     * the distance since the previous event, not since the press.
     */
    private Point dragStart;
    private Point dragEnd;
    private Point posizioneMouse = null;
    private BufferedImage buffer = null;
    private Graphics2D bufferGraphics = null;
    public TrenoBase trenoBase;
    public GlyphShapeCache cacheGrafica;
    private boolean mostraCursorePersonalizzato = false;
    /**
     * Objects under the cursor, refilled on each mouse move from the rotation handle and the
     * editable layers; press and release read it to choose selection and dragging.
     */
    private final LinkedList<GraphicObject> oggettiHover = new LinkedList<>();
    /**
     * Panel-wide selection. Every change is mirrored into the owning layers through
     * clearOggettiSelezionati, addOggettoSelezionato or selezionaArea, so the panel list and the
     * layers' own selections move together.
     */
    private final LinkedList<GraphicObject> oggettiSelezionati = new LinkedList<>();
    private boolean usaBufferStrategy = false;
    private BufferStrategyThread backBufferStrategy = null;
    private boolean mouseDragged = false;
    private boolean dragOggetti = false;
    /**
     * Objects moved during a Shift-drag. It is filled on press and replaced by a new empty set on
     * release, so a reference taken from getSetOggettiDrag during one drag does not see later
     * drags.
     */
    private Set<GraphicObject> oggettiDrag = new HashSet<>();
    private boolean disegnaNoLayer = true;
    private Timer fpsTimer;
    double totalFrameCount = 0;
    double FPS = 0;
    private boolean mostraFPS = false;
    /**
     * Transform handed to the export paint method. It is kept only while that call draws and is
     * reset to identity afterwards; getTrasformataIniziale returns a copy of it.
     */
    private AffineTransform trasformataIniziale = new AffineTransform();
    /**
     * Rotation of the most recent wheel event, stored with its point in zoomPoint; aggiungiLayer
     * applies both to layers added later.
     */
    private int zoomNotches = 0;
    private Point zoomPoint = null;
    Cursor transparent;
    ButtonState tipoCursore = ButtonState.DEFAULT;
    /**
     * Cursor images keyed by button state; tipoCursore picks the one disegnaCursore draws.
     */
    Map<ButtonState, BufferedImage> mapCursori;
    
    /**
     * Builds a panel with no owning window and no TrenoBase; with a null window no focus listener
     * is registered.
     */
    public LayerPanel() {
        this(null, null);
    }
    
    public LayerPanel(JFrame userLandMainWindow, TrenoBase trenoBase) {
        this(userLandMainWindow, trenoBase, true);
    }

    public void setInErrore(String testo) {
        setInErrore(true, 0.9, true, testo);
    }
    
    public void setInAttesa(String testo) {
        setInAttesa(true, 0.9, true, testo);
    }
    
    /**
     * Loading overlay with no cancel command; the two-argument form marks it cancelable
     * regardless.
     */
    public void setInCaricamento(String testo) {
        setInCaricamento(null, testo);
    }
    
    public void setInCaricamento(Cancellable comando, String testo) {
        setInCaricamento(true, 0.9, true, testo, true, comando);
    }

    public boolean isInBlocco() {
        return layerBloccante != null;
    }
    
    /**
     * The checkerboard and glyph cache are created before the listeners and key bindings are
     * attached. The cursor images are loaded before setMostraCursorePersonalizzato, so they are
     * available once the custom cursor is enabled. The selection rectangle and the rotation handle
     * start out enabled.
     */
    public LayerPanel(JFrame userLandMainWindow, TrenoBase treno, boolean menuOpenGL) {
        trenoBase = treno;

        noLayer = new CheckerboardBackground(this);
        cacheGrafica = new GlyphShapeCache(this);

        //cursore trasparente, usato quando si mostra il cursore personalizzato
        Toolkit toolkit = this.getToolkit();
        
        transparent = toolkit.createCustomCursor(toolkit.getImage(""), new Point(), "transparent");

        initComponents();

        aggiungiKeyBindings();

        if (userLandMainWindow != null) {
            userLandMainWindow.addWindowFocusListener(new WindowFocusHandler(this));
        }

        caricaCursoriPersonalizzati();
        setUsaRettangoloSelezione(true);
        setUsaControlloRotazione(true);
        setMostraCursorePersonalizzato(false);

        //avvio eventuale timer gestore fps
        if (mostraFPS) {
            // The timer starts only if mostraFPS is already true here, and it fires every second
            // after a one-second delay.
            fpsTimer = new Timer();
            FpsTimerTask fpsThread = new FpsTimerTask(this);
            fpsTimer.scheduleAtFixedRate(fpsThread, 1000, 1000);
        }
        
        // Initial size 400 by 300, matching the preferred gaps set in initComponents.
        setSize(400, 300);
    }

    public AbstractBlurPanel getLayerBloccante() {
        return layerBloccante;
    }
    
    /**
     * Closes and drops the overlay, then always repaints, even when no overlay was present.
     */
    public void sblocca() {
        if (layerBloccante != null) {
            layerBloccante.close();
            layerBloccante = null;
        }
        this.repaint();
    }
    
    /**
     * Any existing overlay is closed before it is replaced, so at most one is open at a time.
     * Passing active false closes it and clears the field. None of the three setIn methods with
     * flags repaints by itself.
     */
    public void setInAttesa(boolean active, double opacita, boolean blur, String textToDisplay) {
        if (active) {
            if (layerBloccante != null) {
                layerBloccante.close();
            }
            layerBloccante = new LoadingIndicator(this, blur, opacita, textToDisplay);
        } else {
            if (layerBloccante != null) {
                layerBloccante.close();
                layerBloccante = null;
            }
        }
    }
    
    /**
     * Same replace-or-clear rule as setInAttesa, but with a cross-mark overlay.
     */
    public void setInErrore(boolean active, double opacita, boolean blur, String textToDisplay) {
        if (active) {
            if (layerBloccante != null) {
                layerBloccante.close();
            }
            layerBloccante = new CrossMarkWidget(this, blur, opacita, textToDisplay);
        } else {
            if (layerBloccante != null) {
                layerBloccante.close();
                layerBloccante = null;
            }
        }
    }

    /**
     * cancelable and cancellaCommand are passed straight to the progress overlay; opacity and blur
     * work as in the other two overlay setters.
     */
    public void setInCaricamento(boolean active, double opacita, boolean blur, String textToDisplay, boolean cancelable, Cancellable cancellaCommand) {
        if (active) {
            if (layerBloccante != null) {
                layerBloccante.close();
            }
            layerBloccante = new ArcProgressPanel(this, blur, opacita, textToDisplay, cancelable, cancellaCommand);
        } else {
            if (layerBloccante != null) {
                layerBloccante.close();
                layerBloccante = null;
            }
        }
    }

    /**
     * Returns the overlay only when it is a progress overlay, so callers can update it without
     * casting. The result is null when the overlay is a wait or error one, or when there is none.
     */
    public ArcProgressPanel getLayerCaricamento() {
        if (layerBloccante != null && layerBloccante instanceof ArcProgressPanel) {
            return (ArcProgressPanel) layerBloccante;
        } else {
            return null;
        }
    }

    public boolean isMostraFPS() {
        return mostraFPS;
    }

    /**
     * A new handle is created on every call with true, so any rotation target of the previous
     * handle is dropped.
     */
    private void setUsaControlloRotazione(boolean usaControlloRotazione) {
        layerControlloRotazione = usaControlloRotazione ? new RotationHandle(this) : null;
        this.repaint();
    }

    public void setMostraFPS(boolean mostraFPS) {
        this.mostraFPS = mostraFPS;
    }

    public boolean isDisegnaNoLayer() {
        return disegnaNoLayer;
    }

    public void setDisegnaNoLayer(boolean disegnaNoLayer) {
        this.disegnaNoLayer = disegnaNoLayer;
    }

    public Point getPosizioneMouse() {
        return posizioneMouse;
    }

    public Set<GraphicObject> getSetOggettiDrag() {
        return oggettiDrag;
    }

    /**
     * Enabling builds, prepares and starts the buffer thread only if none exists. Disabling shuts
     * it down and drops it, so a later enable makes a new thread. paintComponent, repaint and
     * resizedEvent call backBufferStrategy whenever this flag is true.
     */
    public void setUsaBufferStrategy(boolean usaBufferStrategy) {
        this.usaBufferStrategy = usaBufferStrategy;

        if (usaBufferStrategy) {
            if (backBufferStrategy == null) {
                backBufferStrategy = new BufferStrategyThread(this);
                backBufferStrategy.createBuffers();
                backBufferStrategy.start();
            }
        } else {
            if (backBufferStrategy != null) {
                backBufferStrategy.shutdown();
            }
            backBufferStrategy = null;
        }
    }

    public LinkedList<GraphicObject> getOggettiSelezionati() {
        return oggettiSelezionati;
    }

    /**
     * Each image is read from the classpath. If a resource is missing, ImageIO.read receives a
     * null URL and throws; the exception is caught and false is returned. The map then keeps only
     * the images read before the failure.
     */
    private boolean caricaCursoriPersonalizzati() {
        try {
            mapCursori = new HashMap<>();
            mapCursori.put(ButtonState.DEFAULT, ImageIO.read(this.getClass().getResource("/com/cymelia/fondamentali/grafica/cursoreDefault.png")));
            mapCursori.put(ButtonState.MOUSEHOVER, ImageIO.read(this.getClass().getResource("/com/cymelia/fondamentali/grafica/cursoreHover.png")));
            mapCursori.put(ButtonState.PRESSED, ImageIO.read(this.getClass().getResource("/com/cymelia/fondamentali/grafica/cursoreDefaultPressed.png")));
            mapCursori.put(ButtonState.MOUSEHOVER_PRESSED, ImageIO.read(this.getClass().getResource("/com/cymelia/fondamentali/grafica/cursoreHoverPressed.png")));
        } catch (Exception e) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Each listener receives this panel. The GroupLayout gaps give a preferred size of 400 by 300
     * and let the panel grow without limit.
     */
    private void initComponents() {
        this.addMouseMotionListener(new FormMouseMotionListener(this));
        this.addMouseWheelListener(new FormMouseWheelListener(this));
        this.addMouseListener(new FormMouseListener(this));
        this.addComponentListener(new FormComponentListener(this));
        
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    /**
     * The overlay receives every click. Otherwise single left clicks, single right clicks and
     * double clicks of any button are offered to layers in ascending z-order, bottom first, until
     * one returns true. Only a handled double click consumes the event. Clicks counted three or
     * more reach no layer.
     */
    final void formMouseClicked(MouseEvent evt) {
        if (layerBloccante != null) {
            layerBloccante.clickSinistro(evt);
            return;
        }
        if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 1) {
            for (GraphicLayer layer : mapLayers.values()) {
                if (layer.clickSinistro(evt)) {
                    break;
                }
            }
        } else if (evt.getButton() == MouseEvent.BUTTON3 && evt.getClickCount() == 1) {
            for (GraphicLayer layer : mapLayers.values()) {
                if (layer.clickDestro(evt)) {
                    break;
                }
            }
        } else if (evt.getClickCount() == 2) {
            for (GraphicLayer layer : mapLayers.values()) {
                if (layer.doppioClick(evt)) {
                    evt.consume();
                    break;
                }
            }
        }
    }

    /**
     * Acts only between a press and a release. With dragOggetti set, the grabbed objects move.
     * Otherwise hover and selection are cleared, with the selection kept while Ctrl is held, and
     * then either the rubber band grows (Shift or Ctrl) or every layer and the grid is panned.
     */
    final void formMouseDragged(MouseEvent evt) {
        if (layerBloccante != null) {
            return;
        }
        posizioneMouse = evt.getPoint();

        if (!mousePressed) {
            return;
        } else {
            mouseDragged = true;
        }
        if (dragOggetti) {
            //trascino oggetti selezionati
            this.dragEnd = evt.getPoint();
            // When the rotation grip is among the grabbed objects, only the grip is dragged, so
            // rotating never also moves the rest of the drag set.
            if (layerControlloRotazione != null && !oggettiDrag.isEmpty() && oggettiDrag.contains(layerControlloRotazione.grip)) {
                layerControlloRotazione.grip.drag(dragStart, dragEnd);
            } else {
                // Iterates a copy, so a drag call that changes oggettiDrag cannot break the
                // iteration with a ConcurrentModificationException.
                Iterator<GraphicObject> i = (new HashSet<>(oggettiDrag)).iterator();
                while (i.hasNext()) {
                    i.next().drag(dragStart, dragEnd);
                }
            }
            dragStart = dragEnd;
        } else {
            //seleziona area
            this.oggettiHover.clear();
            for (GraphicLayer layer : mapLayers.values()) {
                layer.clearOggettiHover();
            }
            if (!isCtrlDown) {
                this.oggettiSelezionati.clear();
                for (GraphicLayer layer : mapLayers.values()) {
                    layer.clearOggettiSelezionati();
                }
            }
            this.dragEnd = evt.getPoint();
            if (isShiftDown || isCtrlDown) {
                if (layerRettangoloSelezione != null) {
                    layerRettangoloSelezione.setEndPoint(evt.getPoint());
                }
            } else {
                //traslo il disegno
                for (GraphicLayer graphicLayer : mapLayers.values()) {
                    // Each layer pans by the same screen distance converted into its own
                    // coordinates; see traslaLayer.
                    traslaLayer(graphicLayer, dragStart, dragEnd);
                }
                if (layerGriglia != null) {
                    traslaLayer(layerGriglia, dragStart, dragEnd);
                }
            }
            dragStart = dragEnd;
        }
        this.repaint();
    }

    /**
     * Fresh list in ascending z-order; adding or removing entries does not change the panel's
     * layers.
     */
    public LinkedList<GraphicLayer> getLayers() {
        LinkedList<GraphicLayer> ordinati = new LinkedList<>();
        ordinati.addAll(mapLayers.values());
        return ordinati;
    }
    
    final void formMouseEntered(MouseEvent evt) {
        if (layerBloccante != null) {
            return;
        }
        setCursor(mostraCursorePersonalizzato ? transparent : Cursor.getDefaultCursor());
    }

    /**
     * Clearing posizioneMouse stops disegnaCursore from drawing the custom cursor once the pointer
     * has left.
     */
    final void formMouseExited(MouseEvent evt) {
        if (layerBloccante != null) {
            return;
        }
        posizioneMouse = null;
        if (mostraCursorePersonalizzato) {
            setCursor(Cursor.getDefaultCursor());
        }
        this.repaint();
    }

    /**
     * Ignored unless the panel has focus. With an overlay up, only the overlay is asked for hover
     * objects. Otherwise the rotation handle is asked first, then each layer from the highest
     * z-order down. Every editable layer adds its hovered objects, so several layers can
     * contribute at once. The cursor image switches to its hover variant whenever anything is
     * hovered.
     */
    final void formMouseMoved(MouseEvent evt) {
        //solo se ha il focus
        if (!this.hasFocus()) {
            return;
        }
        if (layerBloccante != null) {
            posizioneMouse = evt.getPoint();
            oggettiHover.clear();
            if (oggettiHover != null) {
                layerBloccante.mouseMovedEvent();
                if (layerBloccante.isEditabile()) {
                    layerBloccante.setPosizioneHoverCursore(posizioneMouse);
                    //ottiene gli oggetti in hover e li inserisce nella lista oggettiHover
                    oggettiHover.addAll(layerBloccante.updateOggettiHover());
                }
            }
        } else {
            posizioneMouse = evt.getPoint();
            oggettiHover.clear();
            if (layerControlloRotazione != null) {
                layerControlloRotazione.setPosizioneHoverCursore(posizioneMouse);
                oggettiHover.addAll(layerControlloRotazione.updateOggettiHover());
            }
            if (oggettiHover != null) {
                //aggiorna oggetti in hover iterando i layer dall'alto in basso
                NavigableMap<Integer, GraphicLayer> mapLayersRovescia = mapLayers.descendingMap();
                Collection<GraphicLayer> valori = mapLayersRovescia.values();
                for (GraphicLayer layer : valori) {
                    layer.mouseMovedEvent();
                    if (layer.isEditabile()) {
                        layer.setPosizioneHoverCursore(posizioneMouse);
                        //ottiene gli oggetti in hover e li inserisce nella lista oggettiHover
                        oggettiHover.addAll(layer.updateOggettiHover());
                    }
                }
            }
        }
        tipoCursore = !oggettiHover.isEmpty() ? ButtonState.MOUSEHOVER : ButtonState.DEFAULT;
        this.repaint();
    }

    /**
     * Focus is requested because the mouse move, release and wheel handlers ignore events while
     * the panel lacks focus.
     */
    final void formMousePressed(MouseEvent evt) {
        if (layerBloccante != null) {
            return;
        }
        this.requestFocusInWindow();
        // containsAll on an empty hover list is true, so pressing on empty space does not clear
        // the selection here; that happens on release. Pressing on an object that is already
        // selected keeps a multi-selection so it can be dragged as a whole.
        if (!isCtrlDown && evt.getButton() != MouseEvent.BUTTON3 && !oggettiSelezionati.containsAll(oggettiHover)) {
            //aggiorno oggetti correnti
            this.oggettiSelezionati.clear();
            for (GraphicLayer layer : mapLayers.values()) {
                layer.clearOggettiSelezionati();
            }
        }
        tipoCursore = !oggettiHover.isEmpty() ? ButtonState.MOUSEHOVER_PRESSED : ButtonState.PRESSED;
        mousePressed = true;
        // Without hover or without Shift, the press starts a pan, or a rubber band when Shift or
        // Ctrl is held, and the layers' back-buffer start and end are both set to the press point.
        // With Shift over hovered objects, hovered and selected objects form the drag set.
        // Example: with A and B selected, a Shift-press over A keeps the selection, because
        // containsAll is true, and drags {A, B}.
        if (oggettiHover.isEmpty() || !isShiftDown) {
            //setto l'inizio del backbuffer dei layer
            for (GraphicLayer layer : mapLayers.values()) {
                layer.setPuntoInizialeBackBuffer(evt.getPoint());
                layer.setPuntoFinaleBackBuffer(evt.getPoint());
            }
            dragStart = evt.getPoint();
            if (layerRettangoloSelezione != null && (isShiftDown || isCtrlDown)) {
                layerRettangoloSelezione.setStartPoint(evt.getPoint());
                layerRettangoloSelezione.setEndPoint(evt.getPoint());
            }
        } else if (!oggettiHover.isEmpty() && isShiftDown) {
            dragOggetti = true;
            //trascina gli oggetti in hover e quelli selezionati
            oggettiDrag.addAll(oggettiHover);
            oggettiDrag.addAll(oggettiSelezionati);
            dragStart = evt.getPoint();
        }
        this.repaint();
    }

    /**
     * A plain release with no drag, no Ctrl and no right button clears the selection before the
     * hovered objects are added, so a click selects just what is under the cursor, while
     * Ctrl-click adds to it. Rotation grips are never added to the selection.
     */
    final void formMouseReleased(MouseEvent evt) {
        if (layerBloccante != null) {
            return;
        }
        if (!this.hasFocus()) {
            return;
        }
        tipoCursore = oggettiHover.isEmpty() == false ? ButtonState.MOUSEHOVER : ButtonState.DEFAULT;
        if (!isCtrlDown && !mouseDragged && evt.getButton() != MouseEvent.BUTTON3) {
            this.oggettiSelezionati.clear();
            for (GraphicLayer layer : mapLayers.values()) {
                layer.clearOggettiSelezionati();
            }
        }
        for (GraphicObject o : oggettiHover) {
            if (!oggettiSelezionati.contains(o) && !(o instanceof RotationGrip)) {
                oggettiSelezionati.add(o);
                o.getLayerGrafico().addOggettoSelezionato(o);
            }
        }
        // The rotation handle targets the selection only when exactly one object is selected, its
        // layer is editable and the object is rotatable; in every other case the target is
        // cleared.
        if (oggettiSelezionati.size() == 1) {
            GraphicObject nuovoSelezionato = oggettiSelezionati.iterator().next();
            if (nuovoSelezionato.getLayerGrafico().isEditabile() && nuovoSelezionato.isRotabile() && layerControlloRotazione != null) {
                layerControlloRotazione.setTarget(nuovoSelezionato);
            } else if (layerControlloRotazione != null) {
                layerControlloRotazione.setTarget(null);
            }
        } else {
            if (layerControlloRotazione != null) {
                layerControlloRotazione.setTarget(null);
            }
        }
        // Drag state is reset unconditionally, so the next press starts from a clean state.
        dragStart = null;
        mousePressed = false;
        mouseDragged = false;
        dragOggetti = false;
        oggettiDrag = new HashSet<>();
        // Applies the rubber band. Shift replaces the selection with what the editable layers
        // report inside the box, and Ctrl adds to it. isDraggingRight is passed on for the layers
        // to interpret. Both points are then cleared so the box is no longer drawn.
        if (layerRettangoloSelezione != null) {
            //applica la selezione tramite rettangolo
            if (layerRettangoloSelezione.hasSelection()) {
                Rectangle2D.Double bounds = layerRettangoloSelezione.getBounds();
                if (isShiftDown) {
                    //sostituisco la selezione con gli oggetti nell'area
                    oggettiSelezionati.clear();
                    for (GraphicLayer layer : mapLayers.values()) {
                        if (layer.isEditabile()) {
                            layer.clearOggettiSelezionati();
                            oggettiSelezionati.addAll(layer.selezionaArea(bounds, layerRettangoloSelezione.isDraggingRight()));
                        }
                    }
                } else if (isCtrlDown) {
                    for (GraphicLayer layer : mapLayers.values()) {
                        if (layer.isEditabile()) {
                            oggettiSelezionati.addAll(layer.selezionaArea(bounds, layerRettangoloSelezione.isDraggingRight()));
                        }
                    }
                }
            }
            layerRettangoloSelezione.setStartPoint(null);
            layerRettangoloSelezione.setEndPoint(null);
        }
        // Back buffers are invalidated without fork, then hover is recomputed at the release point
        // so the cursor state matches the new selection.
        for (GraphicLayer layer : mapLayers.values()) {
            layer.invalidaBackBuffer(false);
        }
        formMouseMoved(evt);
        this.repaint();
    }

    /**
     * The wheel event's own Shift flag temporarily replaces isShiftDown, so anything calling
     * isShiftDown() during the zoom sees this event's modifier. The finally block restores the
     * keyboard-tracked value even if a layer throws. Only zoomable layers are zoomed, but every
     * back buffer is invalidated.
     */
    final void formMouseWheelMoved(MouseWheelEvent evt) {
        if (layerBloccante != null) {
            return;
        }
        if (!this.hasFocus()) {
            return;
        }
        boolean tempIsShiftDown = isShiftDown;
        this.isShiftDown = evt.isShiftDown();
        zoomNotches = evt.getWheelRotation();
        this.zoomPoint = evt.getPoint();
        try {
            for (GraphicLayer layer : mapLayers.values()) {
                zoomSuLayer(layer);
                layer.invalidaBackBuffer(false);
            }
            if (layerGriglia != null) {
                zoomSuLayer(layerGriglia);
                layerGriglia.invalidaBackBuffer(false);
            }
            this.repaint();
        } finally {
            this.isShiftDown = tempIsShiftDown;
        }
    }

    final void formComponentResized(ComponentEvent evt) {
        resizedEvent();
    }
    
    /**
     * Rebuilds the offscreen image at the new size. When a graphics configuration exists and
     * buffering is on, a zero width or height returns early, because a zero-sized image cannot be
     * created. That early return also skips the layer and overlay resize calls and the redraw.
     */
    public void resizedEvent() {
        if (bufferGraphics != null) {
            bufferGraphics.dispose();
        }
        GraphicsConfiguration gc = getGraphicsConfiguration();
        if (gc != null && usaImmagineBuffer) {
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
            buffer = gc.createCompatibleImage(getWidth(), getHeight(), Transparency.OPAQUE);
            bufferGraphics = buffer.createGraphics();
        }
        if (usaBufferStrategy) {
            backBufferStrategy.createBuffers();
        }
        for (GraphicLayer layer : mapLayers.values()) {
            layer.resizedEvent();
        }
        if (layerBloccante != null) {
            layerBloccante.resizedEvent();
        }
        ridisegna(true);
    }

    /**
     * usaFork is passed to every layer's invalidaBackBuffer. Resizing passes true, while the mouse
     * and wheel handlers pass false.
     */
    public void ridisegna(boolean usaFork) {
        //invalido il back buffer di tutti i layer
        for (GraphicLayer layer : mapLayers.values()) {
            layer.invalidaBackBuffer(usaFork);
        }
        this.repaint();
    }

    public boolean isMousePressed() {
        return mousePressed;
    }

    public boolean isMouseDragged() {
        return mouseDragged;
    }

    /**
     * The crosshair appears only when at least one layer is editable and the system cursor is in
     * use.
     */
    final void shiftDown() {
        if (layerBloccante != null) {
            return;
        }
        isShiftDown = true;
        boolean isOneLayerEditable = false;
        for (GraphicLayer layer : mapLayers.values()) {
            isOneLayerEditable |= layer.isEditabile();
        }
        if (isOneLayerEditable) {
            if (!mostraCursorePersonalizzato) {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            }
        }
    }

    public boolean isCtrlDown() {
        return isCtrlDown;
    }

    public boolean isShiftDown() {
        return isShiftDown;
    }
    
    /**
     * Releasing Shift cancels any rubber band in progress and restores the default pointer unless
     * the custom cursor is shown; ctrlUp does the same for Ctrl.
     */
    public void shiftUp() {
        if (layerBloccante != null) {
            return;
        }
        isShiftDown = false;
        if (layerRettangoloSelezione != null) {
            layerRettangoloSelezione.setStartPoint(null);
            layerRettangoloSelezione.setEndPoint(null);
        }
        if (!mostraCursorePersonalizzato) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    final void ctrlDown() {
        if (layerBloccante != null) {
            return;
        }
        isCtrlDown = true;
        boolean isOneLayerEditable = false;
        for (GraphicLayer layer : mapLayers.values()) {
            isOneLayerEditable |= layer.isEditabile();
        }
        if (isOneLayerEditable) {
            if (!mostraCursorePersonalizzato) {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            }
        }
    }

    public void ctrlUp() {
        if (layerBloccante != null) {
            return;
        }
        isCtrlDown = false;
        if (layerRettangoloSelezione != null) {
            layerRettangoloSelezione.setStartPoint(null);
            layerRettangoloSelezione.setEndPoint(null);
        }
        if (!mostraCursorePersonalizzato) {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Each layer deletes what it handles for the Delete key and returns those objects. They are
     * removed from the hover, selection and drag sets so the panel keeps no reference to them, and
     * the rotation target is dropped.
     */
    public void delete() {
        if (layerBloccante != null) {
            return;
        }
        for (GraphicLayer layer : mapLayers.values()) {
            Collection<GraphicObject> eliminati = layer.deleteKeyPress();
            oggettiHover.removeAll(eliminati);
            oggettiSelezionati.removeAll(eliminati);
            oggettiDrag.removeAll(eliminati);
        }
        if (layerControlloRotazione != null) {
            layerControlloRotazione.setTarget(null);
        }
        this.repaint();
    }

    public void deselezionaControlloRotazione() {
        if (layerControlloRotazione != null) {
            layerControlloRotazione.setTarget(null);
        }
    }

    public void escape() {
        if (layerBloccante != null) {
            return;
        }
        for (GraphicLayer layer : mapLayers.values()) {
            layer.escapeKeyPress();
        }
        this.repaint();
    }

    /**
     * Arrow presses ask every layer to move its own objects; what moves is decided by each layer.
     */
    public void upDown() {
        if (layerBloccante != null) {
            return;
        }
        for (GraphicLayer layer : mapLayers.values()) {
            layer.traslaOggettiInSu();
        }
        this.repaint();
    }

    public void downDown() {
        if (layerBloccante != null) {
            return;
        }
        for (GraphicLayer layer : mapLayers.values()) {
            layer.traslaOggettiInGiu();
        }
        this.repaint();
    }

    public void leftDown() {
        if (layerBloccante != null) {
            return;
        }
        for (GraphicLayer layer : mapLayers.values()) {
            layer.traslaOggettiASinistra();
        }
        this.repaint();
    }

    public void rightDown() {
        if (layerBloccante != null) {
            return;
        }
        for (GraphicLayer layer : mapLayers.values()) {
            layer.traslaOggettiADestra();
        }
        this.repaint();
    }

    public void upUp() {
        if (layerBloccante != null) {
            return;
        }
    }

    public void downUp() {
        if (layerBloccante != null) {
            return;
        }
    }

    public void leftUp() {
        if (layerBloccante != null) {
            return;
        }
    }

    public void rightUp() {
        if (layerBloccante != null) {
            return;
        }
    }

    /**
     * The selection is rebuilt from every layer's selezionaTutto, with no check on whether the
     * layer is editable.
     */
    public void selectAll() {
        if (layerBloccante != null) {
            return;
        }
        this.oggettiSelezionati.clear();
        for (GraphicLayer layer : mapLayers.values()) {
            layer.clearOggettiSelezionati();
            oggettiSelezionati.addAll(layer.selezionaTutto());
        }
        this.repaint();
    }

    /*
    Richiama da una keyStroke (un'azione)
     */
    private void aggiungiKeyBindings() {
        ShiftDownAction azioneShiftPress = new ShiftDownAction(this);
        ShiftUpAction azioneShiftRelease = new ShiftUpAction(this);
        CtrlDownAction azioneCtrlPress = new CtrlDownAction(this);
        CtrlUpAction azioneCtrlRelease = new CtrlUpAction(this);
        DeleteAction azioneDeleteRelease = new DeleteAction(this);
        EscapeAction azioneEscapeRelease = new EscapeAction(this);
        UpDownAction azioneUpPress = new UpDownAction(this);
        DownDownAction azioneDownPress = new DownDownAction(this);
        LeftDownAction azioneLeftPress = new LeftDownAction(this);
        RightDownAction azioneRightPress = new RightDownAction(this);
        UpUpAction azioneUpRelease = new UpUpAction(this);
        DownUpAction azioneDownRelease = new DownUpAction(this);
        LeftUpAction azioneLeftRelease = new LeftUpAction(this);
        RightUpAction azioneRightRelease = new RightUpAction(this);
        SelectAllAction azioneARelease = new SelectAllAction(this);
        // The bindings are registered with WHEN_IN_FOCUSED_WINDOW, so they fire while any
        // component in the window has focus. A KeyStroke matches exact modifiers, so each key is
        // registered with every modifier mix that can accompany it. Pressing Shift already carries
        // SHIFT_DOWN_MASK, while its release carries none, hence the paired masks.
        InputMap bindingTastiera = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap mapAzioni = this.getActionMap();
        if (bindingTastiera != null && mapAzioni != null) {
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT, KeyEvent.SHIFT_DOWN_MASK, false), "shiftPress");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT, KeyEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, false), "shiftPress");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT, 0, true), "shiftRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT, KeyEvent.CTRL_DOWN_MASK, true), "shiftRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, KeyEvent.CTRL_DOWN_MASK, false), "ctrlPress");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, KeyEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, false), "ctrlPress");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, 0, true), "ctrlRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, KeyEvent.SHIFT_DOWN_MASK, true), "ctrlRelease");
            // Delete and Escape fire on release when alone or with Shift, but on press when Ctrl
            // is held.
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true), "deleteRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.SHIFT_DOWN_MASK, true), "deleteRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.CTRL_DOWN_MASK, false), "deleteRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, false), "deleteRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "escapeRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, KeyEvent.SHIFT_DOWN_MASK, true), "escapeRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, KeyEvent.CTRL_DOWN_MASK, false), "escapeRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, KeyEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, false), "escapeRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "upPress");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_DOWN_MASK, false), "upPress");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "downPress");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_DOWN_MASK, false), "downPress");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false), "leftPress");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK, false), "leftPress");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false), "rightPress");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_DOWN_MASK, false), "rightPress");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true), "upRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_DOWN_MASK, true), "upRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "downRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_DOWN_MASK, true), "downRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, true), "leftRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK, true), "leftRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, true), "rightRelease");
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_DOWN_MASK, true), "rightRelease");
            // Ctrl+A fires on key press even though its action key is named as a release.
            bindingTastiera.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK, false), "aRelease");
            mapAzioni.put("shiftPress", azioneShiftPress);
            mapAzioni.put("shiftRelease", azioneShiftRelease);
            mapAzioni.put("ctrlPress", azioneCtrlPress);
            mapAzioni.put("ctrlRelease", azioneCtrlRelease);
            mapAzioni.put("deleteRelease", azioneDeleteRelease);
            mapAzioni.put("escapeRelease", azioneEscapeRelease);
            mapAzioni.put("upPress", azioneUpPress);
            mapAzioni.put("downPress", azioneDownPress);
            mapAzioni.put("leftPress", azioneLeftPress);
            mapAzioni.put("rightPress", azioneRightPress);
            mapAzioni.put("upRelease", azioneUpRelease);
            mapAzioni.put("downRelease", azioneDownRelease);
            mapAzioni.put("leftRelease", azioneLeftRelease);
            mapAzioni.put("rightRelease", azioneRightRelease);
            mapAzioni.put("aRelease", azioneARelease);
        }
    }
    
    @Override
    public void paintComponent(Graphics g, AffineTransform at, Dimension dimensioni) {
        // Sets exporting and resizes the panel to the target size. It then draws with the given
        // transform, or identity when null, and afterwards restores the size, the previous
        // transform, the stored transform and the flag.
        exporting = true;
        Dimension origine = getSize();
        Graphics2D g2d = (Graphics2D) g;
        AffineTransform oldAT = g2d.getTransform();
        this.setSize(dimensioni);
        // A copy is stored so drawing code can read it through getTrasformataIniziale during the
        // export.
        trasformataIniziale = at == null ? new AffineTransform() : new AffineTransform(at);
        if (at == null) {
            g2d.setTransform(new AffineTransform());
        } else {
            g2d.setTransform(at);
        }
        disegna(g2d);
        this.setSize(origine);
        g2d.setTransform(oldAT);
        trasformataIniziale = new AffineTransform();
        exporting = false;
    }
    
    public AffineTransform getTrasformataIniziale() {
        return new AffineTransform(trasformataIniziale);
    }
    
    /**
     * Every call counts one frame. With the buffer strategy on, the image prepared by the
     * background thread is copied and a permit released; otherwise content is drawn in place.
     * Either way the clip is narrowed to the panel bounds and then restored.
     */
    @Override
    public void paintComponent(Graphics g1) {
        Graphics2D g = (Graphics2D)g1;
        AffineTransform oldTransform = g.getTransform();
        totalFrameCount++;
        if (usaBufferStrategy && !exporting) {
            Shape tempClip = g.getClip();
            g.setClip(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
            BufferedImage imgBuffer = backBufferStrategy.getImage();
            if (imgBuffer != null) {
                g.drawImage(imgBuffer, 0, 0, null);
            }
            backBufferStrategy.releasePermit();
            disegnaCursore(g);
            g.setClip(tempClip);
        } else {
            Shape tempClip = g.getClip();
            g.setClip(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
            disegna(g);
            disegnaCursore(g);
            g.setClip(tempClip);
        }
        // With FPS shown, every paint requests another repaint, so the panel repaints
        // continuously.
        if (mostraFPS && !exporting) {
            g.setTransform(oldTransform);
            Color oldColor = g.getColor();
            g.setColor(new Color(100, 200, 100, 200));
            g.drawString("FPS: " + FPS, 10, this.getHeight() - 4);
            g.setColor(oldColor);
            repaint();
        }
    }
    
    public boolean isExporting() {
        return exporting;
    }
    
    /**
     * The target is the offscreen graphics unless buffering is off or an export is running. If
     * bufferGraphics has not been created yet, a buffer is made here. The paint order is
     * background, grid, layers by z-order, selection box, then the rotation handle and its hover
     * pass.
     */
    public void disegnaContenuto(Graphics2D g2d) {
        Graphics2D g = usaImmagineBuffer && !exporting ? bufferGraphics : g2d;
        if (g == null) {
            GraphicsConfiguration gc = getGraphicsConfiguration();
            if (gc != null && usaImmagineBuffer) {
                buffer = gc.createCompatibleImage(getWidth(), getHeight(), Transparency.OPAQUE);
                g = buffer.createGraphics();
            }
        }
        AffineTransform oldTransform = g.getTransform();
        // The checkerboard is drawn only when enabled, when no colour is set, and when either no
        // export is running or it is printable. Otherwise the panel is filled with the set colour,
        // or white when none is set.
        if (disegnaNoLayer && (!exporting || (exporting && noLayer.isPrintable())) && coloreSfondo == null) {
            noLayer.disegna(g);
        } else {
            Color oldColor = g.getColor();
            g.setColor(coloreSfondo == null ? Color.WHITE : coloreSfondo);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(oldColor);
        }
        //antialiasing
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        if (layerGriglia != null && (!exporting || (exporting && layerGriglia.isPrintable()))) {
            layerGriglia.disegnaLayer(g);
        }
        //disegno i layer in ordine sequenziale
        for (GraphicLayer layer : mapLayers.values()) {
            // During export, layers whose isPrintable() is false are skipped; otherwise every
            // layer is drawn.
            if (exporting && !(exporting && layer.isPrintable())) {
                continue;
            }
            // The transform is restored after the layer and again after its hover pass, so a
            // transform left behind by one layer does not shift the next.
            AffineTransform oldA = g.getTransform();
            layer.disegnaLayer(g);
            g.setTransform(oldA);
            if (!exporting) {
                layer.disegnaLayerHover(g);
            }
            g.setTransform(oldA);
        }
        if (layerRettangoloSelezione != null && (!exporting || (exporting && layerRettangoloSelezione.isPrintable()))) {
            layerRettangoloSelezione.disegna(g);
        }
        if (layerControlloRotazione != null && (!exporting || (exporting && layerControlloRotazione.isPrintable()))) {
            layerControlloRotazione.disegna(g);
        }
        if (layerControlloRotazione != null && (!exporting || (exporting && layerControlloRotazione.isPrintable()))) {
            layerControlloRotazione.disegnaLayerHover(g);
        }
        g.setTransform(oldTransform);
        // Only the buffered path copies the finished image onto the real graphics; export and
        // unbuffered drawing already went straight to g2d.
        if (usaImmagineBuffer && !exporting) {
            g2d.drawImage(buffer, 0, 0, null);
        }
    }

    /**
     * Normal content is painted when there is no overlay or when the overlay reports isRendering.
     * Otherwise only the overlay is drawn, plus its hover pass when editable, in place of every
     * layer.
     */
    public void disegna(Graphics2D g) {
        if (layerBloccante == null || layerBloccante.isRendering()) {
            disegnaContenuto(g);
            return;
        }
        if (layerBloccante != null) {
            // The field is read once, so the rest of the block works on a single reference even if
            // the field is reassigned meanwhile.
            AbstractBlurPanel localLayerBloccante = layerBloccante;
            if (localLayerBloccante != null) {
                AffineTransform oldTransform = g.getTransform();
                localLayerBloccante.disegnaLayer(g);
                if (localLayerBloccante.isEditabile()) {
                    localLayerBloccante.disegnaLayerHover(g);
                }
                g.setTransform(oldTransform);
                if (mostraFPS && !exporting) {
                    g.setTransform(oldTransform);
                    Color oldColor = g.getColor();
                    g.setColor(new Color(100, 200, 100, 200));
                    g.drawString("FPS: " + FPS, 10, this.getHeight() - 4);
                    g.setColor(oldColor);
                    repaint();
                }
            }
        }
    }

    /**
     * The image is drawn one pixel up and to the left of the pointer position, and only when the
     * pointer is inside the panel.
     */
    private void disegnaCursore(Graphics2D g) {
        if (!exporting && mostraCursorePersonalizzato) {
            if (posizioneMouse != null) {
                //stampa il cursore custom
                g.drawImage(mapCursori.get(tipoCursore), posizioneMouse.x - 1, posizioneMouse.y - 1, null);
            }
        }
    }

    /**
     * A new layer gets the last wheel rotation applied at its point. For example, if the last
     * wheel event had rotation -2 at (200,150), the layer receives zoomSuPunto(-2, (200,150)).
     * With no wheel event yet, or a rotation of zero, the layer is left as it is.
     */
    public void aggiungiLayer(GraphicLayer layer, int zOrder) {
        if (zoomNotches != 0) {
            if (zoomPoint != null) {
                layer.zoomSuPunto(zoomNotches, zoomPoint);
            }
        }
        mapLayers.put(zOrder, layer);
        this.repaint();
    }

    public List<Integer> getIndiciLayer() {
        return new ArrayList<>(mapLayers.keySet());
    }
    
    /**
     * Returns the topmost existing legend. Otherwise it adds a hidden one just above the highest
     * key: with keys {0, 3, 7} it goes at 8, and with no layers at 1.
     */
    public Legend getLegenda() {
        for (GraphicLayer layer : mapLayers.descendingMap().values()) {
            if (layer instanceof Legend) {
                return (Legend) layer;
            }
        }
        Legend legenda = new Legend(this);
        legenda.setVisibile(false);
        aggiungiLayer(legenda, mapLayers.isEmpty() ? 1 : mapLayers.lastKey() + 1);
        return legenda;
    }
    
    /**
     * The removed layer is closed; an unknown z-order only triggers the repaint.
     */
    public void rimuoviLayer(int zOrder) {
        GraphicLayer layerDaRimuovere = mapLayers.remove(zOrder);
        if (layerDaRimuovere != null) {
            layerDaRimuovere.close();
        }
        this.repaint();
    }

    /**
     * Iterator.remove deletes each entry while iterating, after the layer is closed; the overlay
     * is closed as well.
     */
    public void rimuoviLayers() {
        Iterator<Map.Entry<Integer, GraphicLayer>> i = mapLayers.entrySet().iterator();
        while (i.hasNext()) {
            i.next().getValue().close();
            i.remove();
        }
        if (layerBloccante != null) {
            layerBloccante.close();
        }
        this.repaint();
    }

    public boolean isLayerPresente(int idLayer) {
        return mapLayers != null && mapLayers.containsKey(idLayer);
    }
    
    public void setEditabile(boolean editabile) {
        
    }

    public void setTraslabile(boolean traslabile) {
        
    }

    public void setRotabile(boolean rotabile) {
        
    }

    public void setZoomabile(boolean zoomabile) {
        
    }
    
    public void setOggettiInCursore(Map<Integer, Collection<GraphicObject>> mappa) {
    }

    /**
     * The setting is propagated to the checkerboard, the selection box and every layer. The
     * checkerboard and the selection box redraw their back buffer either way, but layers redraw
     * only when buffering is switched on.
     */
    public void setUsaBackBuffer(boolean usaBackBuffer) {
        usaImmagineBuffer = usaBackBuffer;
        if (noLayer != null) {
            noLayer.setUsaBackBuffer(usaBackBuffer);
            noLayer.ridisegnaBackBuffer();
        }
        if (layerGriglia != null) {
        }
        if (layerRettangoloSelezione != null) {
            layerRettangoloSelezione.setUsaBackBuffer(usaBackBuffer);
            layerRettangoloSelezione.ridisegnaBackBuffer();
        }
        for (GraphicLayer layer : mapLayers.values()) {
            layer.setUsaBackBuffer(usaBackBuffer);
            if (usaBackBuffer) {
                layer.ridisegnaBackBuffer();
            }
        }
        this.repaint();
    }
            
    /**
     * Setting null brings back the checkerboard when disegnaNoLayer is true, otherwise a white
     * fill.
     */
    public void setColoreSfondo(Color nuovoSfondo) {
        coloreSfondo = nuovoSfondo;
        this.repaint();
    }
    
    /**
     * With the buffer strategy on, a permit is released to the buffer thread before the Swing
     * repaint is scheduled. This relies on backBufferStrategy existing whenever usaBufferStrategy
     * is true.
     */
    @Override
    public void repaint() {
        if (usaBufferStrategy) {
            backBufferStrategy.releasePermit();
        }
        super.repaint();
    }
    
    /**
     * Each enable creates a new grid with its back buffer off. The mouse handlers pan and zoom it
     * together with the layers.
     */
    public void setDisegnaGriglia(boolean disegnaGriglia) {
        layerGriglia = disegnaGriglia ? new GridLayer(this) : null;
        if (layerGriglia != null) {
            layerGriglia.setUsaBackBuffer(false);
        }
        this.repaint();
    }

    /**
     * The new selection box follows the panel's current buffering mode.
     */
    public void setUsaRettangoloSelezione(boolean usaRettangoloSelezione) {
        layerRettangoloSelezione = usaRettangoloSelezione ? new SelectionBox(this) : null;
        if (layerRettangoloSelezione != null) {
            layerRettangoloSelezione.setUsaBackBuffer(usaImmagineBuffer);
        }
        this.repaint();
    }

    /**
     * Does nothing when the last wheel rotation is zero; layers that are not zoomable are skipped.
     */
    private void zoomSuLayer(GraphicLayer layer) {
        if (zoomNotches == 0) {
            return;
        }
        if (layer.isZoomabile()) {
            layer.zoomSuPunto(zoomNotches, zoomPoint);
        }
    }

    /**
     * Both screen points are mapped into layer space and their difference is the translation.
     * Example: with a pure scale of 2, a drag from (100,100) to (110,104) maps to (50,50) and
     * (55,52), giving trasla(5, 2). If the transform cannot be inverted no translation happens,
     * but the back-buffer end point is still updated.
     */
    private void traslaLayer(GraphicLayer layer, Point puntoOrigine, Point puntoDestinazione) {
        try {
            Point2D puntoInizialeLayer = layer.getTransform().inverseTransform(puntoOrigine, null);
            Point2D puntoDestinazioneLayer = layer.getTransform().inverseTransform(puntoDestinazione, null);
            layer.trasla(puntoDestinazioneLayer.getX() - puntoInizialeLayer.getX(), puntoDestinazioneLayer.getY() - puntoInizialeLayer.getY());
        } catch (NoninvertibleTransformException ex) {
        }
        if (layer.isUsaBackBuffer()) {
            layer.setPuntoFinaleBackBuffer(puntoDestinazione);
        }
    }

    /**
     * Removes and closes every layer and the overlay, then stops the FPS timer if one was started.
     */
    public void close() {
        rimuoviLayers();
        if (fpsTimer != null) {
            fpsTimer.cancel();
        }
    }

    /**
     * The transparent system cursor hides the pointer while the panel draws its own cursor image.
     */
    public void setMostraCursorePersonalizzato(boolean mostraCursorePersonalizzato) {
        this.mostraCursorePersonalizzato = mostraCursorePersonalizzato;
        this.setCursor(mostraCursorePersonalizzato ? transparent : Cursor.getDefaultCursor());
    }
}
