/*
 * Draws how the tracks of one location are occupied across a time window and lets the user edit
 * placements, connections and manoeuvres from that drawing. setIDLocalitaECollezioni reads stop
 * events from the timetable or from a file, builds one DatiOccupazioneBinario per stop event,
 * merges those of one connection on one day and adds manoeuvre descriptors. It then calls
 * calcolaCircolato, which turns per-day arrival and departure times into histograms keyed by
 * ConnessioneTreniBinario. paintComponent draws the grid, occupations, tracks and labels, and
 * records each histogram Area for the click handler. Dragging and the wheel change offsetX and
 * zoomX, and the menu handlers write their changes through interfacciaOrario.
 */
package com.cymelia.occupazioneBinari;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.localita.StationStop;
import com.cymelia.routing.matching.TrenoCorrispondenzaException;
import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.editor.DuplicaTreniDialog2;
import com.cymelia.editor.MainWindowController;
import com.cymelia.consist.EditorOrarioFamiglia;
import com.cymelia.consist.TrainTimetableEditor;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.TransformPainter;
import com.cymelia.fondamentali.circulation.Cell2;
import com.cymelia.fondamentali.circulation.Grid;
import com.cymelia.fondamentali.circulation.HeadwayCalculator;
import com.cymelia.fondamentali.circulation.Row2;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.orarioGrafico.InterfacciaTreni;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiColoredListCellModel;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza.Stato;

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
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Once interfacciaOrario is set, setTipoCodice and setIDLocalitaECollezioni must both run before
 * the first paint. paintComponent reads localita straight away, the track, title and collection
 * painters read tipoCodice, and disegnaTreni walks listaOccupazioniBinario, which only a reload
 * creates.
 */
public class OccupazioneBinariCircolatoPanel extends JPanel implements TransformPainter {

    private IDatiLocalita localita;
    private IDatiTipoCodice tipoCodice;
    /**
     * Collection IDs chosen for display. In timetable mode disegnaTreni draws an occupation only
     * when every train in it has its collection in this set, and disegnaCollection prints their
     * descriptions at the top right.
     */
    private Set<Integer> setCollezioni;
    protected boolean visualizzaCollezioni;
    private ResourceBundle testi;
    protected OccupazioneBinariCircolatoForm obcf;
    private InterfacciaOrario interfacciaOrario;
    private MainWindowController trenoBase;
    /**
     * Platform lookup of the current location. When a stop event has no platform,
     * setIDLocalitaECollezioni asks it for a default track from the stop's sequence, arc and
     * passage type. It may be null, and then such stops keep a null track.
     */
    private PlatformLookup matriciStazione;
    /**
     * Arcs of the current location keyed by arc ID. Each descriptor takes its lato from here, and
     * S is used when the arc is not in the map.
     */
    private Map<Integer, DatiArcoLocalita> mapDatiArcoLocalita;
    protected Map<Integer, Integer> mapNumeroPassaggiFamiglie;
    /**
     * Trains stopping at the location in the loaded window, after inactive trains are dropped in
     * timetable mode. calcolaCircolato compares it with setTreniCaricati to decide whether the
     * histograms must be recomputed.
     */
    private Set<TrenoRiferimento> treniVisualizzati;
    /**
     * Locations linked to the current one. They are fetched again on each reload and handed to
     * EditorManovraDialog.
     */
    private Set<Integer> setDepositi;
    /**
     * One entry per track occupation. setIDLocalitaECollezioni builds it in natural sort order,
     * and disegnaTreni sorts it again on every paint.
     */
    protected List<DatiOccupazioneBinario> listaOccupazioniBinario;
    /**
     * Mouse position from the previous press or drag event. It is null between a release and the
     * next drag, so the first drag event after a release only records a position and does not pan.
     */
    private Point pIniziale = null;
    /**
     * Horizontal pan in pixels. It is applied as a translate when the grid, the occupations and
     * the hour labels are drawn, and controllaLimitiOffset keeps it between the negative overflow
     * of the zoomed content and zero.
     */
    private double offsetX = 0;
    /**
     * Horizontal zoom factor. At 1 the whole window of durata hours fills the plot width, and at 3
     * it spans three plot widths. The wheel handler clamps it to ZOOM_MIN..ZOOM_MAX.
     */
    private float zoomX = 1.0f;
    /**
     * Plot insets in pixels. Hour labels sit at y 45 and titles at y 25, both inside the top
     * margin, and track labels start at MARGINE_SINISTRO_ETICHETTE inside the left margin.
     */
    private static final int MARGINE_SUPERIORE = 50;
    private static final int MARGINE_INFERIORE = 20;
    private static final int MARGINE_SINISTRO = 40;
    private static final int MARGINE_SINISTRO_ETICHETTE = 10;
    private static final int MARGINE_DESTRO = 40;
    /**
     * Extra slack subtracted in controllaLimitiOffset. At 0 the content's right edge can be
     * dragged exactly to the plot's right border and no further.
     */
    private static final int MARGINE_OFFSET = 0;
    private static final float ZOOM_MIN = 1.0f;
    private static final float ZOOM_MAX = 450.0f;
    /**
     * Window start hour, window length in hours and day index. The left edge of the plot is the
     * absolute second giornata*86400 + oraInizio*3600. durata divides every pixel scale, so it
     * must be positive.
     */
    protected int oraInizio;
    protected int durata;
    protected int giornata;
    protected TrainNumberFormat formatoNumeroTreno;
    protected String separatoreNumeroTreno;
    protected boolean disegnaDefault;
    protected boolean disegnaOccupazioni;
    protected boolean mostraComposizioni;
    /**
     * Tick intervals in minutes for disegnaGriglieMinuti. They are used as modulo divisors, so
     * each must be non-zero.
     */
    protected int intervalloTaccheCorte;
    protected int intervalloTaccheLunghe;
    protected int intervalloTaccheGrigie;
    /**
     * Histogram shapes drawn in the last paint, each paired with its occupation. The set is
     * replaced at the start of every paint and searched by the click handler.
     */
    private Set<AreaOccupazioneCircolato> areeCircolato;
    private TrenoPassaggio trenoSelezionato;
    private DatiManovra manovraSelezionata;
    private Font plain;
    protected Integer idBinarioScelto;
    /**
     * IDs of the tracks drawn as rows. When it is null at paint time it is filled with every track
     * of the location. Its size fixes the row spacing, with the plot height split into size plus
     * one equal steps.
     */
    protected Set<Integer> binariSelezionati;
    /**
     * Candidate hour-label spacings in minutes, which getStep tries in ascending order.
     */
    private List<Integer> xSpacings;
    private InterfacciaFile interfacciaFile;
    private HeadwayCalculator headwayCalculator;
    /**
     * Occupation histograms per arrival/departure pair, mapping an absolute second to the share of
     * days, from 0 to 1, on which the track is occupied at that second. Keys are inserted in
     * ascending order, and disegnaRettangoloOccupazione relies on that order to trace the outline.
     */
    private Map<ConnessioneTreniBinario, LinkedHashMap<Integer, Float>> mapCircolato;
    /**
     * Location, days and trains of the last successful calcolaCircolato. While all three match a
     * new request, the existing histograms are reused.
     */
    private Integer idLocalitaCaricata;
    private Set<Integer> setGiornateCaricate;
    private Set<TrenoRiferimento> setTreniCaricati;
    /**
     * Per arrival/departure pair, maps a day to the adjusted arrival and departure seconds. A day
     * is kept only when its arrival is not after its departure. The click handler passes these
     * maps to detail windows, and only their per-pair entries are overwritten.
     */
    private Map<ConnessioneTreniBinario, Map<Integer, Pair<Integer, Integer>>> mapArriviPartenzeCircolato;
    /**
     * Inclusive range of day indices used for the histograms. The seven weekday flags below drop
     * days in timetable mode only.
     */
    protected int giornataInizioCircolato = 0;
    protected int giornataFineCircolato = 0;
    protected boolean monday = true;
    protected boolean tuesday = true;
    protected boolean wednesday = true;
    protected boolean thursday = true;
    protected boolean friday = true;
    protected boolean saturday = true;
    protected boolean sunday = true;
    /**
     * Colour alternation state for getColoreOccupazione. disegnaTreni resets both for each track,
     * so occupations that follow each other on one track get different shades.
     */
    private Color lastColorDrawn = null;
    private boolean lastLighter = true;
    /**
     * Popup opened by the last right click. The wheel handler disposes it.
     */
    private CircolatoDialog circolatoDialog;
    /**
     * Detail windows opened from this panel. The update methods forward display settings to each
     * of them.
     */
    private Set<DettagliOccupazioneBinariCircolato> setFinestreDettagliAperte;

    /**
     * Mode passed to getColoreTreno whenever a train colour is looked up.
     */
    private ModalitaRicerca usaColoriTreni = ModalitaRicerca.DA_TRENO;

    /**
     * Leaves every field at its default. paintComponent then returns at once because
     * interfacciaOrario is null.
     */
    public OccupazioneBinariCircolatoPanel() {
    }

    /**
     * Reads trenoBase from obcf, so obcf must be non-null. The collections are created after
     * initComponents, and binariSelezionati stays null until the first paint.
     */
    public OccupazioneBinariCircolatoPanel(ResourceBundle testi, OccupazioneBinariCircolatoForm obcf, InterfacciaOrario interfacciaOrario, InterfacciaFile interfacciaFile, HeadwayCalculator headwayCalculator) {
        this.testi = testi;
        this.obcf = obcf;
        this.interfacciaOrario = interfacciaOrario;
        this.trenoBase = obcf.trenoBase;
        initComponents();
        setFinestreDettagliAperte = new HashSet<>();
        mapNumeroPassaggiFamiglie = new HashMap<>();
        areeCircolato = new HashSet<>();
        mapCircolato = new HashMap<>();
        setGiornateCaricate = new HashSet<>();
        setTreniCaricati = new HashSet<>();
        mapArriviPartenzeCircolato = new HashMap<>();
        this.interfacciaFile = interfacciaFile;
        this.headwayCalculator = headwayCalculator;
        // Kept in ascending order so that getStep picks the finest spacing that still leaves room.
        // When none fits, getStep falls back to 60 minutes.
        xSpacings = new LinkedList<>();
        xSpacings.add(5);
        xSpacings.add(10);
        xSpacings.add(15);
        xSpacings.add(20);
        xSpacings.add(30);

    }

    public void setUsaColoriTreni(ModalitaRicerca usaColoriTreni) {
        this.usaColoriTreni = usaColoriTreni;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Builds three popup menus, jPopupMenuComposizione, jPopupMenuRotabile and
        // jPopupMenuManovra, from the items declared at the end of the class. Each listener object
        // is constructed with this panel.
        jPopupMenuComposizione = new JPopupMenu();
        jMenuItemTrenoC = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        jMenuItemSchedaTrenoC = new JMenuItem();
        jMenuItemDuplicaTrenoC = new JMenuItem();
        jSeparator3 = new JPopupMenu.Separator();
        jMenuItemSpostaBinarioC = new JMenuItem();
        jMenuItemSpostaBinarioFamiglia = new JMenuItem();
        jMenuItemCollegaSuccessivo = new JMenuItem();
        jMenuItemCollegaSuccessivoFamiglia = new JMenuItem();
        jMenuItemScollegaGiroMateriale = new JMenuItem();
        jMenuItemScollegaGiroMaterialeFamiglia = new JMenuItem();
        jMenuItemAggiungiManovraC = new JMenuItem();
        jMenuItemRimuoviManovraC = new JMenuItem();
        jSeparator4 = new JPopupMenu.Separator();
        jMenuItemPasseggeri = new JCheckBoxMenuItem();
        jPopupMenuRotabile = new JPopupMenu();
        jMenuItemTrenoR = new JMenuItem();
        jSeparator2 = new JPopupMenu.Separator();
        jMenuItemSchedaTrenoR = new JMenuItem();
        jMenuItemRimuoviRostering = new JMenuItem();
        jPopupMenuManovra = new JPopupMenu();
        jMenuItemEditManovra = new JMenuItem();

        jMenuItemTrenoC.setText("jMenuItem1");
        jPopupMenuComposizione.add(jMenuItemTrenoC);
        jPopupMenuComposizione.add(jSeparator1);

        jMenuItemSchedaTrenoC.setText("jMenuItem1");
        jMenuItemSchedaTrenoC.addActionListener(new OccupazioneBinariCircolatoPanelClosure(this));
        jPopupMenuComposizione.add(jMenuItemSchedaTrenoC);

        jMenuItemDuplicaTrenoC.setText("jMenuItem1");
        jMenuItemDuplicaTrenoC.addActionListener(new OccupazioneBinariCircolatoPanelClosure2(this));
        jPopupMenuComposizione.add(jMenuItemDuplicaTrenoC);
        jPopupMenuComposizione.add(jSeparator3);

        jMenuItemSpostaBinarioC.setText("jMenuItem2");
        jMenuItemSpostaBinarioC.addActionListener(new OccupazioneBinariCircolatoPanelClosure3(this));
        jPopupMenuComposizione.add(jMenuItemSpostaBinarioC);

        jMenuItemSpostaBinarioFamiglia.setText("jMenuItem1");
        jMenuItemSpostaBinarioFamiglia.addActionListener(new OccupazioneBinariCircolatoPanelClosure4(this));
        jPopupMenuComposizione.add(jMenuItemSpostaBinarioFamiglia);

        jMenuItemCollegaSuccessivo.setText("jMenuItem1");
        jMenuItemCollegaSuccessivo.addActionListener(new OccupazioneBinariCircolatoPanelClosure5(this));
        jPopupMenuComposizione.add(jMenuItemCollegaSuccessivo);

        jMenuItemCollegaSuccessivoFamiglia.setText("jMenuItem1");
        jMenuItemCollegaSuccessivoFamiglia.addActionListener(new OccupazioneBinariCircolatoPanelClosure6(this));
        jPopupMenuComposizione.add(jMenuItemCollegaSuccessivoFamiglia);

        jMenuItemScollegaGiroMateriale.setText("jMenuItem1");
        jMenuItemScollegaGiroMateriale.addActionListener(new OccupazioneBinariCircolatoPanelClosure7(this));
        jPopupMenuComposizione.add(jMenuItemScollegaGiroMateriale);

        jMenuItemScollegaGiroMaterialeFamiglia.setText("jMenuItem2");
        jMenuItemScollegaGiroMaterialeFamiglia.addActionListener(new OccupazioneBinariCircolatoPanelClosure8(this));
        jPopupMenuComposizione.add(jMenuItemScollegaGiroMaterialeFamiglia);

        jMenuItemAggiungiManovraC.setText("jMenuItem1");
        jMenuItemAggiungiManovraC.addActionListener(new OccupazioneBinariCircolatoPanelClosure9(this));
        jPopupMenuComposizione.add(jMenuItemAggiungiManovraC);

        jMenuItemRimuoviManovraC.setText("jMenuItem1");
        jMenuItemRimuoviManovraC.addActionListener(new OccupazioneBinariCircolatoPanelClosure10(this));
        jPopupMenuComposizione.add(jMenuItemRimuoviManovraC);
        jPopupMenuComposizione.add(jSeparator4);

        // The passengers checkbox starts selected. jMenuItemPasseggeriActionPerformed copies its
        // state into the matching connection.
        jMenuItemPasseggeri.setSelected(true);
        jMenuItemPasseggeri.setText("Passengers connection");
        jMenuItemPasseggeri.addItemListener(new OccupazioneBinariCircolatoPanelClosure11(this));
        jMenuItemPasseggeri.addActionListener(new OccupazioneBinariCircolatoPanelClosure12(this));
        jPopupMenuComposizione.add(jMenuItemPasseggeri);

        jMenuItemTrenoR.setText("jMenuItem1");
        jPopupMenuRotabile.add(jMenuItemTrenoR);
        jPopupMenuRotabile.add(jSeparator2);

        jMenuItemSchedaTrenoR.setText("jMenuItem1");
        jMenuItemSchedaTrenoR.addActionListener(new OccupazioneBinariCircolatoPanelClosure13(this));
        jPopupMenuRotabile.add(jMenuItemSchedaTrenoR);

        jMenuItemRimuoviRostering.setText("jMenuItem1");
        jMenuItemRimuoviRostering.addActionListener(new OccupazioneBinariCircolatoPanelClosure14(this));
        jPopupMenuRotabile.add(jMenuItemRimuoviRostering);

        jMenuItemEditManovra.setText("jMenuItem1");
        jMenuItemEditManovra.addActionListener(new OccupazioneBinariCircolatoPanelClosure15(this));
        jPopupMenuManovra.add(jMenuItemEditManovra);

        setBackground(new Color(255, 255, 255));
        addMouseMotionListener(new OccupazioneBinariCircolatoPanelClosure16(this));
        addMouseWheelListener(new OccupazioneBinariCircolatoPanelClosure17(this));
        addMouseListener(new OccupazioneBinariCircolatoPanelClosure18(this));

        // A GroupLayout holding a single stretchable gap gives a preferred size of 400 by 300
        // pixels and lets the panel grow without limit in both directions.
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
    }// </editor-fold>

    /**
     * A left double click opens detail windows for the histogram areas under the pointer, and a
     * right click shows a popup listing them. The point is first shifted by the pan, because the
     * areas were recorded in the translated drawing coordinates.
     */
    final void formMouseClicked(MouseEvent evt) {
        if (areeCircolato == null) {
            return;
        }
        if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2) {
            List<AreaOccupazioneCircolato> areeContenentiPunto = getAreeContenentiPunto(rescalePointFromSelection(evt.getPoint()));
            // Several overlapping areas go to a chooser, and the LinkedHashMap keeps the hit
            // order. Each value is the per-day arrival/departure map, which is null when
            // calcolaCircolato built no entry for that pair.
            if (areeContenentiPunto.size() > 1) {
                Map<DatiOccupazioneBinario, Map<Integer, Pair<Integer, Integer>>> map = new LinkedHashMap<>();
                for (AreaOccupazioneCircolato a : areeContenentiPunto) {
                    map.put(a.getDob(), getMapCircolatoOccupazione(new ConnessioneTreniBinario(a.getDob())));
                }
                new DettagliOccupazioneBinariCircolatoChooser(this, trenoBase, testi, map, evt.getLocationOnScreen()).setVisible(true);
            } else if (areeContenentiPunto.size() == 1) {
                DatiOccupazioneBinario dob = areeContenentiPunto.get(0).getDob();
                DettagliOccupazioneBinariCircolato circolato = new DettagliOccupazioneBinariCircolato(testi, trenoBase, dob, getMapCircolatoOccupazione(new ConnessioneTreniBinario(dob)), isDaFile());
                obcf.setSettingsDettagli(circolato);
                setFinestreDettagliAperte.add(circolato);
                circolato.setVisible(true);
            }
        } else if (evt.getButton() == MouseEvent.BUTTON3) {
            List<AreaOccupazioneCircolato> areeContenentiPunto = getAreeContenentiPunto(rescalePointFromSelection(evt.getPoint()));
            if (!areeContenentiPunto.isEmpty()) {
                String descrizioni = null;
                for (AreaOccupazioneCircolato a : areeContenentiPunto) {
                    String riga;
                    // Joins the lines with newlines and leaves no trailing one, because
                    // descrizioni stays null until the first area is appended.
                    if (descrizioni != null) {
                        riga = descrizioni + "\n";
                    } else {
                        riga = "";
                    }
                    descrizioni = riga + a.getDob().descrittoreArrivo.getFirst().numeroTreno + " -> " + a.getDob().descrittorePartenza.getLast().numeroTreno;
                }

                circolatoDialog = new CircolatoDialog(obcf, false, descrizioni, evt.getLocationOnScreen());
                circolatoDialog.setVisible(true);
            }
        }
    }

    /**
     * Returns the day-to-times map of a pair, or null when calcolaCircolato produced none for it.
     */
    private Map<Integer, Pair<Integer, Integer>> getMapCircolatoOccupazione(ConnessioneTreniBinario ctb) {
        return mapArriviPartenzeCircolato.get(ctb);
    }

    /**
     * Returns every recorded area that contains the point, in the HashSet's iteration order. The
     * list is empty when nothing is under the pointer.
     */
    private List<AreaOccupazioneCircolato> getAreeContenentiPunto(Point p) {
        List<AreaOccupazioneCircolato> l = new ArrayList<>();
        for (AreaOccupazioneCircolato aoc : areeCircolato) {
            if (aoc.getArea().contains(p)) {
                l.add(aoc);
            }
        }
        return l;
    }

    /**
     * Removes only the horizontal pan, because the zoom is already part of the recorded areas. For
     * example, offsetX -120.4 and a click at x 300 give x 420.
     */
    private java.awt.Point rescalePointFromSelection(java.awt.Point point) {
        int x = (int) (point.getX() - Math.round(offsetX));
        int y = (int) point.getY();
        return new Point(x, y);
    }

    /**
     * Moves the selected train's placement at this location to a track the user picks. Only
     * locations whose type is a stazione or a bivio are handled.
     */
    final void jMenuItemSpostaBinarioCActionPerformed(ActionEvent evt) {
        if (!localita.getTipo().isStazione() && !localita.getTipo().isBivio()) {
            return;
        }
        LinkedList<String> ll = new LinkedList<>();
        String descrittoreScelto = null;
        DatiOccupazioneBinario datiOccupazioniBinarioIniziale = null;
        // Finds the first occupation in which the selected train is a non-manoeuvre arrival or
        // departure. The break is tested at the top of the next pass, so the matching occupation
        // is scanned fully. The datiManovra test comes first because manoeuvre descriptors carry
        // no train.
        for (Iterator<DatiOccupazioneBinario> it = listaOccupazioniBinario.iterator(); it.hasNext();) {
            if (datiOccupazioniBinarioIniziale != null) {
                break;
            }
            DatiOccupazioneBinario dob = it.next();
            for (DescrittoreTreno dt : dob.descrittoreArrivo) {
                if (dt.datiManovra == null && dt.trenoPassaggio.equals(trenoSelezionato)) {
                    datiOccupazioniBinarioIniziale = dob;
                }
            }
            for (DescrittoreTreno dt : dob.descrittorePartenza) {
                if (dt.datiManovra == null && dt.trenoPassaggio.equals(trenoSelezionato)) {
                    datiOccupazioniBinarioIniziale = dob;
                }
            }
        }
        if (datiOccupazioniBinarioIniziale != null) {
            // Offers the tracks in posizione order through a TreeMap. Tracks that share a
            // posizione keep only the last one put. The occupation's current track is preselected.
            Map<Integer, DatiBinario> map = interfacciaOrario.getRete().getBinari(localita.getID());
            TreeMap<Integer, DatiBinario> tm = new TreeMap<>();
            for (DatiBinario b : map.values()) {
                tm.put(b.posizione, b);
            }
            for (DatiBinario b : tm.values()) {
                String des = b.getDescrizione(tipoCodice);
                ll.addLast(des);
                if (b.idBinario == datiOccupazioniBinarioIniziale.idBinarioPiazzamento) {
                    descrittoreScelto = des;
                }
            }
            // askOption returns the chosen description, or null when the dialog is cancelled.
            Object ris = Dialogs.askOption(this, testi.getString("OccupazioneBinari.binarioDestinazione"), "", Dialogs.QUESTION_MESSAGE_TYPE, null, ll.toArray(), descrittoreScelto);
            if (ris != null) {
                // The answer is matched back by description over all tracks, so every track with
                // that description is applied. Each match updates the occupation and writes the
                // placement for the selected train and passage, and family or composition errors
                // are shown as a message.
                for (DatiBinario b : map.values()) {
                    if (b.getDescrizione(tipoCodice).equals(ris.toString())) {
                        datiOccupazioniBinarioIniziale.idBinarioPiazzamento = b.idBinario;
                        try {
                            interfacciaOrario.getTreni().setBinarioPiazzamento(trenoSelezionato.getIDTreno(), trenoSelezionato.getPassaggio(), b.idBinario);
                        } catch (ErroreFamigliaNonValida ex) {
                            Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                        } catch (ErroreComposizione ex) {
                            Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Links the selected train, then reloads the location so that the occupations and histograms
     * reflect the new connection. The unlink handler below follows the same order.
     */
    final void jMenuItemCollegaSuccessivoActionPerformed(ActionEvent evt) {
        collegaTreni(trenoSelezionato);
        setIDLocalitaECollezioni(localita, setCollezioni);
    }

    final void jMenuItemScollegaGiroMaterialeActionPerformed(ActionEvent evt) {
        scollegaTreni(trenoSelezionato);
        setIDLocalitaECollezioni(localita, setCollezioni);
    }

    /**
     * Opens the manoeuvre editor for the first occupation that holds the selected train. A train
     * that only arrives gets the departure-side manoeuvre, or a new one with arrivoDaDeposito
     * false. A train that only departs gets the arrival-side one, or a new one with
     * arrivoDaDeposito true. A new manoeuvre carries the occupation's connection ID.
     */
    final void jMenuItemAggiungiManovraCActionPerformed(ActionEvent evt) {
        for (DatiOccupazioneBinario dob : listaOccupazioniBinario) {
            boolean trovatoInArrivo = false;
            boolean trovatoInPartenza = false;
            DatiManovra datiManovraIniziale = null;
            DatiManovra datiManovraFinale = null;
            // Records whether the train arrives here, and keeps the last manoeuvre descriptor of
            // each list.
            for (DescrittoreTreno dt : dob.descrittoreArrivo) {
                if (dt.trenoPassaggio != null) {
                    if (dt.trenoPassaggio.equals(trenoSelezionato)) {
                        trovatoInArrivo = true;
                    }
                }
                if (dt.datiManovra != null) {
                    datiManovraIniziale = dt.datiManovra;
                }
            }
            for (DescrittoreTreno dt : dob.descrittorePartenza) {
                if (dt.trenoPassaggio != null) {
                    if (dt.trenoPassaggio.equals(trenoSelezionato)) {
                        trovatoInPartenza = true;
                    }
                }
                if (dt.datiManovra != null) {
                    datiManovraFinale = dt.datiManovra;
                }
            }
            // A train that both arrives and departs in this occupation ends the whole method
            // without opening a dialog.
            if (trovatoInArrivo && trovatoInPartenza) {
                return;
            }
            DatiManovra datiInteresse = null;
            if (trovatoInArrivo) {
                if (datiManovraFinale == null) {
                    datiInteresse = new DatiManovra();
                    datiInteresse.arrivoDaDeposito = false;
                    datiInteresse.idCorrispondenza = dob.idCorrispondenza;
                } else {
                    datiInteresse = datiManovraFinale;
                }
            }
            if (trovatoInPartenza) {
                if (datiManovraIniziale == null) {
                    datiInteresse = new DatiManovra();
                    datiInteresse.arrivoDaDeposito = true;
                    datiInteresse.idCorrispondenza = dob.idCorrispondenza;
                } else {
                    datiInteresse = datiManovraIniziale;
                }
            }
            if (datiInteresse != null) {
                // trovatoInArrivo tells the editor which side the manoeuvre is on. The method
                // returns after the first occupation that yields a manoeuvre.
                EditorManovraDialog emd = new EditorManovraDialog(obcf, interfacciaOrario, testi, datiInteresse, trenoSelezionato, dob.idBinarioPiazzamento, trovatoInArrivo, tipoCodice, setDepositi);
                emd.setVisible(true);
                return;
            }
        }
    }

    /**
     * Finds the first occupation that holds the selected train. When the train is on one side
     * only, it takes the last manoeuvre on the other side and passes the connection ID and that
     * manoeuvre's arrivoDaDeposito flag to setCorrispondenzaAttiva. The method returns at that
     * occupation even when no manoeuvre is found, and a train on both sides returns with no
     * change.
     */
    final void jMenuItemRimuoviManovraCActionPerformed(ActionEvent evt) {
        for (DatiOccupazioneBinario dob : listaOccupazioniBinario) {
            DescrittoreTreno trovatoInArrivo = null;
            DescrittoreTreno trovatoInPartenza = null;
            for (DescrittoreTreno dt : dob.descrittoreArrivo) {
                if (dt.trenoPassaggio != null) {
                    if (dt.trenoPassaggio.equals(trenoSelezionato)) {
                        trovatoInArrivo = dt;
                    }
                }
            }
            for (DescrittoreTreno dt : dob.descrittorePartenza) {
                if (dt.trenoPassaggio != null) {
                    if (dt.trenoPassaggio.equals(trenoSelezionato)) {
                        trovatoInPartenza = dt;
                    }
                }
            }
            if (trovatoInArrivo != null && trovatoInPartenza != null) {
                return;
            } else if (trovatoInArrivo != null) {
                DatiManovra datiInteresse = null;
                for (DescrittoreTreno dt : dob.descrittorePartenza) {
                    if (dt.datiManovra != null) {
                        datiInteresse = dt.datiManovra;
                    }
                }
                if (datiInteresse != null) {
                    try {
                        interfacciaOrario.getConnectionService().setCorrispondenzaAttiva(dob.idCorrispondenza, datiInteresse.arrivoDaDeposito);
                    } catch (ErroreFamigliaNonValida ex) {
                        Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    }
                }
                return;
            } else if (trovatoInPartenza != null) {
                DatiManovra datiInteresse = null;
                for (DescrittoreTreno dt : dob.descrittoreArrivo) {
                    if (dt.datiManovra != null) {
                        datiInteresse = dt.datiManovra;
                    }
                }
                if (datiInteresse != null) {
                    try {
                        interfacciaOrario.getConnectionService().setCorrispondenzaAttiva(dob.idCorrispondenza, datiInteresse.arrivoDaDeposito);
                    } catch (ErroreFamigliaNonValida ex) {
                        Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    }
                }
                return;
            }
        }
    }

    /**
     * Moves the placement of the whole family at this location. Every family train in the chosen
     * occupation, among arrivals and departures, gets the picked track on its family passage.
     * Unlike the single-train variant, the tracks are listed in the map's own order and not by
     * posizione.
     */
    final void jMenuItemSpostaBinarioFamigliaActionPerformed(ActionEvent evt) {
        if (!localita.getTipo().isStazione() && !localita.getTipo().isBivio()) {
            return;
        }
        LinkedList<String> ll = new LinkedList<>();
        String descrittoreScelto = null;
        DatiOccupazioneBinario datiOccupazioniBinarioIniziale = null;
        for (Iterator<DatiOccupazioneBinario> it = listaOccupazioniBinario.iterator(); it.hasNext();) {
            if (datiOccupazioniBinarioIniziale != null) {
                break;
            }
            DatiOccupazioneBinario dob = it.next();
            for (DescrittoreTreno dt : dob.descrittoreArrivo) {
                if (dt.datiManovra == null && dt.trenoPassaggio.equals(trenoSelezionato)) {
                    datiOccupazioniBinarioIniziale = dob;
                }
            }
            for (DescrittoreTreno dt : dob.descrittorePartenza) {
                if (dt.datiManovra == null && dt.trenoPassaggio.equals(trenoSelezionato)) {
                    datiOccupazioniBinarioIniziale = dob;
                }
            }
        }
        Map<Integer, DatiBinario> map = interfacciaOrario.getRete().getBinari(localita.getID());

        if (datiOccupazioniBinarioIniziale != null) {
            for (DatiBinario b : map.values()) {
                String des = b.getDescrizione(tipoCodice);
                ll.addLast(des);
                if (b.idBinario == datiOccupazioniBinarioIniziale.idBinarioPiazzamento) {
                    descrittoreScelto = des;
                }
            }
            Object ris = Dialogs.askOption(this, testi.getString("OccupazioneBinari.binarioDestinazione"), "", Dialogs.QUESTION_MESSAGE_TYPE, null, ll.toArray(), descrittoreScelto);
            if (ris != null) {
                try {
                    // All placement writes go into one change group, opened by beginGroup and
                    // closed by endGroup.
                    interfacciaOrario.getGestoreModifiche().beginGroup();
                    for (DatiBinario b : map.values()) {
                        if (b.getDescrizione(tipoCodice).equals(ris.toString())) {
                            // A HashSet so that each descriptor is handled once. Single trains and
                            // manoeuvres are left out.
                            Set<DescrittoreTreno> trenoDaCambiare = new HashSet<>();
                            for (DescrittoreTreno dt : datiOccupazioniBinarioIniziale.descrittoreArrivo) {
                                if (dt.datiManovra == null && !dt.trenoPassaggio.idTreno.isTrenoSingolo()) {
                                    trenoDaCambiare.add(dt);
                                }
                            }
                            for (DescrittoreTreno dt : datiOccupazioniBinarioIniziale.descrittorePartenza) {
                                if (dt.datiManovra == null && !dt.trenoPassaggio.idTreno.isTrenoSingolo()) {
                                    trenoDaCambiare.add(dt);
                                }
                            }

                            for (DescrittoreTreno dt : trenoDaCambiare) {
                                // The train's passage is converted to the family passage.
                                // usaProgressivaFamiglia is true when the train has
                                // getProgressivaTrenoFamiglia set, and it chooses which numbering
                                // setPlacementTrack uses.
                                int passaggio = interfacciaOrario.getTreni().getPassaggioFamiglia(dt.trenoPassaggio.idTreno, dt.trenoPassaggio.passaggio);
                                boolean usaProgressivaFamiglia = dt.trenoPassaggio.idTreno.getProgressivaTrenoFamiglia() != null;
                                interfacciaOrario.getFamiglie().setPlacementTrack(dt.trenoPassaggio.idTreno.getIDFamiglia(), passaggio, b.idBinario, usaProgressivaFamiglia);
                            }
                        }
                    }
                    interfacciaOrario.getGestoreModifiche().endGroup();
                } catch (ErroreFamigliaNonValida ex) {
                    Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                } catch (ErroreComposizione ex) {
                    Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                }
            }
        }
        // Conflicts are recomputed over the current list with the full track map, also when the
        // dialog was cancelled.
        CercaConflitti.rilevaConflitti(listaOccupazioniBinario, map, disegnaOccupazioni);
    }

    /**
     * Family linking and unlinking apply only to trains that belong to a family. A single train
     * gets an error message instead.
     */
    final void jMenuItemCollegaSuccessivoFamigliaActionPerformed(ActionEvent evt) {
        if (trenoSelezionato.getIDTreno().isTrenoSingolo()) {
            Dialogs.showMessageWithType(this, testi.getString("OccupazioneBinari.trenoFuoriFamiglia"), "", Dialogs.ERROR_MESSAGE_TYPE);
        } else {
            collegaTreniFamiglia(trenoSelezionato);
        }
    }

    final void jMenuItemScollegaGiroMaterialeFamigliaActionPerformed(ActionEvent evt) {
        if (trenoSelezionato.getIDTreno().isTrenoSingolo()) {
            Dialogs.showMessageWithType(this, testi.getString("OccupazioneBinari.trenoFuoriFamiglia"), "", Dialogs.ERROR_MESSAGE_TYPE);
        } else {
            scollegaTreniFamiglia(trenoSelezionato);
        }
    }

    /**
     * A single train opens a TrainTimetableEditor, registered with the main controller under the
     * train. A family train opens the family editor with the train selected, registered under the
     * family ID. Both casts require trenoBase to be a TrenoBase.
     */
    final void jMenuItemSchedaTrenoCActionPerformed(ActionEvent evt) {
        if (trenoSelezionato.getIDTreno().isTrenoSingolo()) {
            TrainTimetableEditor tte = new TrainTimetableEditor(trenoSelezionato.getIDTreno(), (TrenoBase) trenoBase, tipoCodice);
            tte.setVisible(true);
            trenoBase.putTrainPanel(trenoSelezionato.getIDTreno(), tte);
        } else {
            EditorOrarioFamiglia eof = new EditorOrarioFamiglia(trenoSelezionato.getIDTreno().getIDFamiglia(), null, (TrenoBase) trenoBase, tipoCodice);
            eof.selezionaTreno(trenoSelezionato.getIDTreno());
            eof.setVisible(true);
            trenoBase.putSecondaryPanel(trenoSelezionato.getIDTreno().getIDFamiglia(), eof);
        }
    }

    /**
     * Reuses the same editor logic, and the event is ignored.
     */
    final void jMenuItemSchedaTrenoRActionPerformed(ActionEvent evt) {
        jMenuItemSchedaTrenoCActionPerformed(null);
    }

    /**
     * Pans by the horizontal distance since the previous event, clamps the result and stores the
     * new position. For example, a previous x of 200, a current x of 230 and offsetX 0 give 30
     * before clamping. A drag that starts without a left press only records its first position.
     */
    final void formMouseDragged(MouseEvent evt) {
        if (pIniziale != null) {
            offsetX += (double) (evt.getPoint().x - pIniziale.x);
        }
        controllaLimitiOffset();
        pIniziale = evt.getPoint();
        repaint();
    }

    /**
     * Zooms by ten percent divided by the wheel rotation and keeps the time under the pointer
     * fixed. For example, with zoomX 1, offsetX 0, the pointer at x 240 and rotation -1, the zoom
     * becomes 1.1 and delta is 200. offsetX becomes 200*(1-1.1) = -20, so the point 200 px into
     * the content moves to 220 and, with the -20 pan, stays under the pointer. Rotation 1 gives
     * 0.9, and rotation -2 gives 1.05.
     */
    final void formMouseWheelMoved(MouseWheelEvent evt) {
        // A wheel event first closes the right-click popup.
        if (circolatoDialog != null) {
            circolatoDialog.dispose();
            circolatoDialog = null;
        }
        int deltaZoom = evt.getWheelRotation();
        // A zero rotation returns early. Dividing by it would give an infinite step and snap the
        // zoom to ZOOM_MIN.
        if (deltaZoom == 0) {
            return;
        }
        float zoom = Math.min(Math.max(zoomX - zoomX * 0.1f / deltaZoom, ZOOM_MIN), ZOOM_MAX);
        double delta = (evt.getPoint().x - MARGINE_SINISTRO) - offsetX;
        offsetX += delta * (1 - zoom / zoomX);
        zoomX = zoom;

        controllaLimitiOffset();
        repaint();
    }

    /**
     * Opens the manoeuvre editor on manovraSelezionata with no train, track 0 and the arrival flag
     * set.
     */
    final void jMenuItemEditManovraActionPerformed(ActionEvent evt) {
        EditorManovraDialog emd = new EditorManovraDialog(obcf, interfacciaOrario, testi, manovraSelezionata, null, 0, true, tipoCodice, setDepositi);
        emd.setVisible(true);
        if (manovraSelezionata.idCorrispondenza != 0) {
            try {
                interfacciaOrario.getConnectionService().eliminaManovra(manovraSelezionata);
            } catch (ErroreFamigliaNonValida ex) {
                Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            }
        }
    }

    /**
     * A single train is duplicated by its train reference, and a family train by the family's
     * numeric ID.
     */
    final void jMenuItemDuplicaTrenoCActionPerformed(ActionEvent evt) {
        if (trenoSelezionato.getIDTreno().isTrenoSingolo()) {
            new DuplicaTreniDialog2(trenoSelezionato.getIDTreno(), (TrenoBase) trenoBase).setVisible(true);
        } else {
            new DuplicaTreniDialog2(trenoSelezionato.getIDTreno().getIDFamiglia().intValue(), (TrenoBase) trenoBase).setVisible(true);
        }
    }

    /**
     * Resets the rostering interface as a whole. The selected train is not used.
     */
    final void jMenuItemRimuoviRosteringActionPerformed(ActionEvent evt) {
        interfacciaOrario.getInterfacciaRotabili().reset();
    }

    /**
     * Finds the first connection at this location that has the selected train on the same passage.
     * It stores the checkbox state in that connection's corrispondenzaPasseggeri flag and writes
     * the connection back. Errors are only logged, and the method stops after that connection.
     */
    final void jMenuItemPasseggeriActionPerformed(ActionEvent evt) {
        if (trenoSelezionato == null) {
            return;
        }
        Set<DatiTrenoCorrispondente> corrispondenze = interfacciaOrario.getConnectionService().getCorrispondenzeTreno(localita.getID());
        for (DatiTrenoCorrispondente corrispondente : corrispondenze) {
            TrenoPassaggioCorrispondenza tpc = corrispondente.findTrenoPassaggioCorrispondenza(trenoSelezionato.getIDTreno());
            if (tpc != null) {
                if (tpc.getPassaggio() == trenoSelezionato.getPassaggio()) {
                    tpc.corrispondenzaPasseggeri = jMenuItemPasseggeri.isSelected();
                    try {
                        interfacciaOrario.getConnectionService().aggiungiCorrispondenza(corrispondente);
                        interfacciaOrario.getGestoreModifiche().endGroup();
                    } catch (ErroreFamigliaNonValida ex) {
                        Logger.getLogger(OccupazioneBinariCircolatoPanel.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (TrenoCorrispondenzaException ex) {
                        Logger.getLogger(OccupazioneBinariCircolatoPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    return;
                }
            }
        }
    }

    final void jMenuItemPasseggeriItemStateChanged(ItemEvent evt) {
    }

    /**
     * Only the left button starts a pan, by recording the press point.
     */
    final void formMousePressed(MouseEvent evt) {
        if (evt.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        pIniziale = evt.getPoint();
        repaint();
    }

    /**
     * Clearing the anchor ends the pan, so the next drag starts from its own first event.
     */
    final void formMouseReleased(MouseEvent evt) {
        pIniziale = null;
        float step = (getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE) / (binariSelezionati.size() + 1f);
        float y = MARGINE_SUPERIORE + step;
        float delta = Float.MAX_VALUE;
        Map<Integer, DatiBinario> map = interfacciaOrario.getRete().getBinari(localita.getID());
        TreeMap<Integer, DatiBinario> tm = new TreeMap<>();
        for (DatiBinario b : map.values()) {
            tm.put(b.posizione, b);
        }
        for (DatiBinario b : tm.values()) {
            if (binariSelezionati.contains(b.idBinario)) {
                float abs = Math.abs(y - evt.getY());
                if (abs < delta) {
                    delta = abs;
                }
                y += step;
            }
        }

    }

    /**
     * Paints with a caller-supplied transform, which replaces the current one for the duration of
     * the paint and is then restored. The dimension is not used, and a null transform paints with
     * the current one.
     */
    @Override
    public void paintComponent(Graphics gOld, AffineTransform af, Dimension dimension) {
        Graphics2D g2 = (Graphics2D) gOld;
        AffineTransform old = g2.getTransform();
        if (af != null) {
            g2.setTransform(af);
        }
        paintComponent(gOld);
        g2.setTransform(old);
    }

    /**
     * Draws in a fixed order: the minute grid behind everything, then the occupations, the track
     * lines and labels over them, the hour labels, the title and the collections. Returns early
     * when there is no timetable interface or no track map for the location.
     */
    @Override
    public void paintComponent(Graphics g) {

        super.paintComponent(g);

        if (interfacciaOrario == null) {
            return;
        }

        Map<Integer, DatiBinario> map = interfacciaOrario.getRete().getBinari(localita.getID());
        if (map == null) {
            return;
        }
        TreeMap<Integer, DatiBinario> tm = new TreeMap<>();
        for (DatiBinario b : map.values()) {
            tm.put(b.posizione, b);
        }
        // binariSelezionati must exist before any of the painters below, because all of them
        // divide the height by its size plus one.
        if (binariSelezionati == null) {
            binariSelezionati = new HashSet<>();
            for (DatiBinario binario : tm.values()) {
                binariSelezionati.add(binario.idBinario);
            }
        }

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        disegnaGriglieMinuti(g2d);

        plain = g.getFont().deriveFont(Font.PLAIN);
        // A fresh set on each paint, so hit testing only sees the areas of the frame on screen.
        areeCircolato = new HashSet<>();

        disegnaTreni(g2d, tm);
        disegnaBinari(g2d, tm);
        disegnaGrigliaOraria(g2d);
        disegnaTitolo(g2d);
        disegnaCollection(g2d);
    }

    /**
     * Maps an absolute time in seconds and a relative height to pixels in the occupation's track
     * row. Rows follow posizione order among the selected tracks, with the n-th row at n*step.
     * Returns null when the occupation's track is not selected. yRel 1 rises one full step, up to
     * the row above.
     */
    private Pair<Float, Float> getPoint(int istante, float yRel, float max, DatiOccupazioneBinario dob, float weight, Map<Integer, DatiBinario> tm) {
        float yRelScale = 0.5f;
        float step = (getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE) / (binariSelezionati.size() + 1f);
        float yScelta = 0;
        {
            float y = step;
            for (DatiBinario binario : tm.values()) {
                if (binariSelezionati.contains(binario.idBinario)) {
                    if (binario.idBinario == dob.idBinarioPiazzamento.intValue()) {
                        yScelta = y;
                    }
                    y += step;
                }
            }
            if (yScelta == 0) {
                return null;
            }
        }
        // For example, a plot 1000 px wide at zoom 1 with durata 10 gives 100 px per hour. A time
        // 5400 s after the window start then maps to x = 40 + 150 = 190, before the pan translate.
        float x = MARGINE_SINISTRO + zoomX * (getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO) / (durata * 1f) * (istante - (oraInizio * 3600 + giornata * 86400)) / 3600f;
        // With yRelScale 0.5, the height factor equals yRel*step. For example, with a height of
        // 470 and three selected tracks the step is 100 and the second track's line is at 250.
        // yRel 0.5 with weight 2 then gives 250 - 1 - 50 = 199.
        float y = yScelta + MARGINE_SUPERIORE - weight / 2f - yRel * (step / (yRelScale * 2f));
        return new Pair<>(x, y);
    }

    /**
     * Draws one occupation. A single arrival with a single departure gets an outline box from
     * arrival to departure time, with train numbers. When both sides exist, the filled histogram
     * is drawn and its Area is recorded for clicks. Occupations on unselected tracks are skipped.
     */
    private void disegnaRettangoloOccupazione(Graphics2D g2d, DatiOccupazioneBinario dob, float weight, Map<Integer, DatiBinario> tm) {
        float yScelta = 0;
        {
            float step = (getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE) / (binariSelezionati.size() + 1f);
            float y = step;
            for (DatiBinario binario : tm.values()) {
                if (binariSelezionati.contains(binario.idBinario)) {
                    if (binario.idBinario == dob.idBinarioPiazzamento.intValue()) {
                        yScelta = y;
                    }
                    y += step;
                }
            }
            if (yScelta == 0) {
                return;
            }
        }

        int tStart = Integer.MAX_VALUE;
        if (dob.descrittorePartenza.isEmpty()) {
            for (DescrittoreTreno dt : dob.descrittoreArrivo) {
                tStart = Math.min(tStart, dt.ora);
            }
        } else {
            for (DescrittoreTreno dt : dob.descrittorePartenza) {
                tStart = Math.min(tStart, dt.deltaOccupazione == null ? dt.ora : dt.ora + dt.deltaOccupazione);
            }
        }
        int tEnd = Integer.MIN_VALUE;
        if (dob.descrittoreArrivo.isEmpty()) {
            for (DescrittoreTreno dt : dob.descrittorePartenza) {
                tEnd = Math.max(tEnd, dt.ora);
            }
        } else {
            for (DescrittoreTreno dt : dob.descrittoreArrivo) {
                tEnd = Math.max(tEnd, dt.deltaOccupazione == null ? dt.ora : dt.ora - dt.deltaOccupazione);
            }
        }

        if (dob.livello < -10000) {
            dob.livello = 0;
        }
        float yRow = yScelta - dob.livello * 10;

        // These are scheduled times, not adjusted ones. Passages are 1-based in the timetable
        // route, while a file route is indexed from its first loaded passage. For example, in a
        // file route starting at passage 3, passage 5 is index 2.
        if (dob.descrittoreArrivo.size() == 1 && dob.descrittorePartenza.size() == 1) {
            DescrittoreTreno inizio = dob.descrittoreArrivo.getFirst();
            DescrittoreTreno fine = dob.descrittorePartenza.getLast();
            TrenoRiferimento idTrenoA = inizio.trenoPassaggio.idTreno;
            int passaggioA = inizio.trenoPassaggio.passaggio;

            TrenoRiferimento idTrenoB = fine.trenoPassaggio.idTreno;
            int passaggioB = fine.trenoPassaggio.passaggio;

            int oraArrivo;
            int oraPartenza;
            if (interfacciaFile == null) {
                oraArrivo = interfacciaOrario.getTreni().getPercorsoTreno(idTrenoA).get(passaggioA - 1).oraArrivo + giornata * 86400;
                oraPartenza = interfacciaOrario.getTreni().getPercorsoTreno(idTrenoB).get(passaggioB - 1).oraPartenza + giornata * 86400;
            } else {
                LinkedList<DatiPercorsoLocalita> ll = interfacciaFile.getPercorso(idTrenoA);
                oraArrivo = ll.get(passaggioA - ll.getFirst().passaggio).oraArrivo + giornata * 86400;

                ll = interfacciaFile.getPercorso(idTrenoB);
                oraPartenza = ll.get(passaggioB - ll.getFirst().passaggio).oraPartenza + giornata * 86400;
            }

            // a and b lie on the track line at the arrival and departure times, and c lies one
            // step above b. The box therefore covers the whole band between this track and the row
            // above.
            Pair<Float, Float> a = getPoint(oraArrivo, 0f, 1f, dob, 0, tm);
            Pair<Float, Float> b = getPoint(oraPartenza, 0f, 1f, dob, 0, tm);
            Pair<Float, Float> c = getPoint(oraPartenza, 1f, 1f, dob, 0, tm);
            Rectangle rect = new Rectangle(a.getFirst().intValue(), c.getSecond().intValue(), (int) (b.getFirst() - a.getFirst()), (int) (b.getSecond() - c.getSecond()));
            g2d.setColor(Color.DARK_GRAY);
            g2d.draw(rect);

            // The same number on both sides is centred under the box top. Otherwise the arrival
            // number ends 5 px left of the box and the departure number starts 5 px right of it,
            // both 20 px below the top.
            if (inizio.numeroTreno != null && fine.numeroTreno != null && inizio.numeroTreno.equals(fine.numeroTreno)) {
                g2d.setFont(plain);
                FontMetrics fm = g2d.getFontMetrics(g2d.getFont());
                float x = a.getFirst() + (b.getFirst() - a.getFirst()) / 2 - fm.stringWidth(inizio.numeroTreno) / 2f;
                float y = +c.getSecond() + 20;

                g2d.setColor(getColoreOccupazione(dob));
                g2d.drawString(inizio.numeroTreno, x, y);
            } else {
                if (inizio.numeroTreno != null) {
                    g2d.setFont(plain);
                    FontMetrics fm = g2d.getFontMetrics(g2d.getFont());
                    float x = a.getFirst() - 5 - fm.stringWidth(inizio.numeroTreno);
                    float y = +c.getSecond() + 20;

                    g2d.setColor(getColoreOccupazione(dob));

                    g2d.drawString(inizio.numeroTreno, x, y);
                }
                if (fine.numeroTreno != null) {
                    g2d.setFont(plain);
                    float x = b.getFirst() + 5;
                    float y = +c.getSecond() + 20;

                    g2d.setColor(getColoreOccupazione(dob));

                    g2d.drawString(fine.numeroTreno, x, y);
                }
            }
        }

        if (!dob.descrittoreArrivo.isEmpty() && !dob.descrittorePartenza.isEmpty()) {
            // The histogram is looked up for the first arrival and the first departure. Null or
            // empty means nothing was computed for that pair, and then no clickable area is made.
            LinkedHashMap<Integer, Float> mapIstogramma = getIstogramma(dob.descrittoreArrivo.getFirst(), dob.descrittorePartenza.getFirst());
            if (mapIstogramma != null && !mapIstogramma.isEmpty()) {
                float max = Collections.max(mapIstogramma.values());
                Path2D path = new Path2D.Double();

                boolean first = false;
                Integer lastIstante = null;
                // The outline starts on the baseline one second before the first sample, climbs to
                // each share in ascending time and closes on the baseline one second after the
                // last sample, so the Area fills the shape under the curve. Sample keys are
                // shifted by giornata days, as the scheduled times are.
                for (int istante : mapIstogramma.keySet()) {
                    int delta = giornata * 86400;
                    int pos = istante + delta;
                    Pair<Float, Float> zero = getPoint(pos, mapIstogramma.get(istante), max, dob, weight, tm);
                    if (!first) {
                        Pair<Float, Float> p = getPoint(pos - 1, 0, max, dob, weight, tm);
                        path.moveTo(p.getFirst(), p.getSecond());
                        first = true;
                    }
                    path.lineTo(zero.getFirst(), zero.getSecond());
                    lastIstante = pos;
                }
                Pair<Float, Float> zero = getPoint(lastIstante + 1, 0, max, dob, weight, tm);
                path.lineTo(zero.getFirst(), zero.getSecond());

                Area area = new Area(path);
                g2d.setColor(getColoreOccupazione(dob));
                g2d.fill(area);
                g2d.draw(area);
                areeCircolato.add(new AreaOccupazioneCircolato(dob, area));
            }
        }
    }

    /**
     * Averages the RGB of every train in the occupation at half alpha, then moves it away from the
     * colour drawn just before. When the two are less than 100 apart in RGB distance, it tries the
     * darker or brighter variant in alternation and keeps that variant if it lies farther away.
     * For example, a previous colour of (200,0,0) and an average of (210,10,0) are about 14 apart.
     * The darker variant (147,7,0) is about 53 away, so it is used and the next attempt goes
     * brighter. Each call records its result as the last colour.
     */
    private java.awt.Color getColoreOccupazione(DatiOccupazioneBinario dob) {
        Color def = new Color(255, 0, 0, 128);
        if (dob == null) {
            return def;
        }
        int count = 0;
        int sommaR = 0;
        int sommaG = 0;
        int sommaB = 0;
        Set<DescrittoreTreno> set = new HashSet<>();
        if (dob.descrittoreArrivo != null) {
            set.addAll(dob.descrittoreArrivo);
        }
        if (dob.descrittorePartenza != null) {
            set.addAll(dob.descrittorePartenza);
        }

        InterfacciaTreni interfacciaTreni = interfacciaFile != null ? interfacciaFile : interfacciaOrario.getTreni();

        for (DescrittoreTreno dt : set) {
            Color coloreTreno = interfacciaTreni.getColoreTreno(dt.trenoPassaggio.idTreno, usaColoriTreni);
            sommaR += coloreTreno.getRed();
            sommaG += coloreTreno.getGreen();
            sommaB += coloreTreno.getBlue();
            count++;
        }
        Color base = new Color(sommaR / count, sommaG / count, sommaB / count, 128);
        double diff = getColorDifference(base, lastColorDrawn);
        if (diff < 100) {
            Color deltaColor;
            if (lastLighter) {
                deltaColor = base.darker();
            } else {
                deltaColor = base.brighter();
            }
            double deltaDiff = getColorDifference(deltaColor, lastColorDrawn);
            if (deltaDiff > diff) {
                base = deltaColor;
                lastLighter = !lastLighter;
            }
        }
        lastColorDrawn = base;
        return base;
    }

    /**
     * Euclidean RGB distance that ignores alpha. A missing colour counts as infinitely far, so the
     * first occupation drawn on each track keeps its average colour.
     */
    private double getColorDifference(Color a, Color b) {
        if (a == null || b == null) {
            return Double.MAX_VALUE;
        } else {
            return Math.sqrt(Math.pow(a.getRed() - b.getRed(), 2) + Math.pow(a.getGreen() - b.getGreen(), 2) + Math.pow(a.getBlue() - b.getBlue(), 2));
        }
    }

    /**
     * Finds the route entries of both ends, using the timetable or the file, and looks up the
     * histogram computed for that pair. Returns null when there is none.
     */
    private LinkedHashMap<Integer, Float> getIstogramma(DescrittoreTreno dtInizio, DescrittoreTreno dtFine) {
        DatiPercorsoLocalita dplInizio;
        DatiPercorsoLocalita dplFine;
        if (interfacciaFile == null) {
            dplInizio = interfacciaOrario.getTreni().getPercorsoTreno(dtInizio.trenoPassaggio.idTreno).get(dtInizio.trenoPassaggio.passaggio - 1);
            dplFine = interfacciaOrario.getTreni().getPercorsoTreno(dtFine.trenoPassaggio.idTreno).get(dtFine.trenoPassaggio.passaggio - 1);
        } else {
            LinkedList<DatiPercorsoLocalita> ll = interfacciaFile.getPercorso(dtInizio.trenoPassaggio.idTreno);
            dplInizio = ll.get(dtInizio.trenoPassaggio.passaggio - ll.getFirst().passaggio);
            ll = interfacciaFile.getPercorso(dtFine.trenoPassaggio.idTreno);
            dplFine = ll.get(dtFine.trenoPassaggio.passaggio - ll.getFirst().passaggio);
        }

        ConnessioneTreniBinario ctb = new ConnessioneTreniBinario(dplInizio, dplFine);
        return mapCircolato.get(ctb);
    }

    /**
     * Rebuilds everything for a location: the stop events in the window, the occupations, the
     * connection merges, the manoeuvre descriptors, the composition checks, the linked locations
     * and the histograms, then repaints. It reads oraInizio, durata, giornata, formatoNumeroTreno,
     * mostraComposizioni and tipoCodice, so these must be set first.
     */
    protected void setIDLocalitaECollezioni(IDatiLocalita localita, Set<Integer> setCollezioni) {
        this.localita = localita;
        this.matriciStazione = interfacciaOrario.getRete().getPlatformLookup(localita.getID());
        this.setCollezioni = setCollezioni;
        this.mapDatiArcoLocalita = interfacciaOrario.getRete().getArchiDiLocalita(localita.getID());

        Set<StationStop> listaPassaggiLocalita; //lista di tutti i passaggi effettuati nella stazione in questione durante il periodo visualizzato.
        // Timetable mode asks for the stop events in the scenario interval of the chosen day and
        // hours. File mode reads the same hours from the file and empties setTreniCaricati, which
        // makes calcolaCircolato recompute unless no train stops here.
        if (interfacciaFile == null) {
            listaPassaggiLocalita = interfacciaOrario.getPercorsi().findStopEventsAtLocation(trenoBase.scenario.timeIntervalForDayIndexAndHours(giornata, oraInizio, durata), localita.getID());
        } else {
            setTreniCaricati.clear();
            listaPassaggiLocalita = interfacciaFile.leggiDatiPercorsoDaLocalita(oraInizio, oraInizio + durata, localita.getID());
        }
        treniVisualizzati = new HashSet<>();
        // In timetable mode, inactive trains are removed from the stop set itself through the
        // iterator, so they take no part in the steps below.
        for (Iterator<StationStop> it = listaPassaggiLocalita.iterator(); it.hasNext();) {
            StationStop dal = it.next();
            TrenoRiferimento idT = dal.train;
            if (interfacciaFile == null) {
                if (!interfacciaOrario.getTreni().isAttivo(idT)) {
                    it.remove();
                    continue;
                }
            }
            treniVisualizzati.add(idT);
        }

        listaOccupazioniBinario = new LinkedList<>();

        // Occupations keyed by train, passage and side, then by a day key. The connection pass
        // below claims entries from this map, and what remains becomes stand-alone occupations.
        Map<TrenoPassaggioCorrispondenza, Map<Integer, DatiOccupazioneBinario>> mapTrenoGiornoDatiOccupazioneBinario = new HashMap<>();

        Set<DatiTrenoCorrispondente> setCorrispondenze = interfacciaOrario.getConnectionService().getCorrispondenzeTreno(localita.getID());

        // Each stop event becomes one occupation, and a transit or a stop fills both its departure
        // list and its arrival list.
        for (StationStop dal : listaPassaggiLocalita) {
            DatiOccupazioneBinario dob = new DatiOccupazioneBinario();
            dob.idBinarioPiazzamento = dal.platform; //binario assegnato al passaggio
            int sequence = 0;
            if (dal.sequence != null) {
                sequence = dal.sequence;
            }
            int arco = 0;
            if (dal.arc != null) {
                arco = dal.arc;
            }
            boolean piazzamentoDefault = false;
            // With no assigned platform, the occupation falls back to the lookup's track for this
            // sequence, arc and passage type, and its descriptors are flagged
            // isPiazzamentoDefault. A null sequence or arc counts as 0.
            if (dal.platform == null) {
                piazzamentoDefault = true;
                if (matriciStazione != null) {
                    dob.idBinarioPiazzamento = matriciStazione.getFirstTime(sequence, arco, dal.passageType, false); //se non assegnato passo al binario assegnato con la matrice di tipo di treno generica
                }
            }

            if (dal.passageType.isTransito() || dal.passageType.isFermata()) {
                dob.tipoPassaggio = dal.passageType;
            }

            InterfacciaTreni interfacciaTreni;
            TipoPassaggio tipoPassaggioEffettivo;

            if (interfacciaFile == null) {
                interfacciaTreni = interfacciaOrario.getTreni();
                tipoPassaggioEffettivo = dal.passageType;
            } else {
                interfacciaTreni = interfacciaFile;
                // With file data, a stop (isFermata) that has no sequence is taken as a departure
                // only, and one that has no arc as an arrival only, so it fills just one list.
                if ((dal.sequence == null) && dal.passageType.isFermata()) {
                    tipoPassaggioEffettivo = TipoPassaggio.PARTENZA;
                } else if ((dal.arc == null) && dal.passageType.isFermata()) {
                    tipoPassaggioEffettivo = TipoPassaggio.ARRIVO;
                } else {
                    tipoPassaggioEffettivo = dal.passageType;
                }
            }

            if (tipoPassaggioEffettivo.isPartenza() || tipoPassaggioEffettivo.isTransito() || tipoPassaggioEffettivo.isFermata()) {
                DescrittoreTreno dt = new DescrittoreTreno();
                dt.trenoPassaggio = new TrenoPassaggioGiorno(dal.train, dal.passage, dal.dayOffset, false); //idTreno, passaggio, giornata
                dt.isPiazzamentoDefault = piazzamentoDefault;
                dt.ora = dal.absoluteDeparture; //istante assoluto considerato
                dt.oraDaOrario = dal.departure; //istante relativo al giorno
                // The train number is formatted only when a format is set. With
                // mostraComposizioni, the composition of this passage is appended when one exists,
                // after ' / ' when there is a number.
                dt.numeroTreno = formatoNumeroTreno == null ? null : formatoNumeroTreno.getNumeroTrenoFormattato(interfacciaTreni, dt.trenoPassaggio.idTreno, dt.trenoPassaggio.passaggio, separatoreNumeroTreno);
                if (mostraComposizioni) {
                    IDatiCambioComposizioneTreno idcct = interfacciaTreni.getComposizioneTreno(dal.train, dal.passage);
                    if (idcct != null) {
                        dt.numeroTreno = (dt.numeroTreno != null ? dt.numeroTreno + " / " : "") + idcct.getComposizione().getDescrizione(tipoCodice);
                    }
                }
                dt.idArco = arco;
                // Departures take their side from the outgoing arc, with S as the default when the
                // arc is unknown.
                if (mapDatiArcoLocalita.get(arco) == null) {
                    dt.lato = DatiArcoLocalita.LatoStazione.S;
                } else {
                    dt.lato = mapDatiArcoLocalita.get(arco).lato;
                }
                dt.colore = interfacciaTreni.getColoreTreno(dal.train, usaColoriTreni);
                dob.descrittorePartenza.add(dt);
                // In file mode, trains are mapped to their database train. When there is none the
                // key is null, all such stops share that HashMap key, and none of them can match a
                // connection.
                TrenoPassaggioCorrispondenza tpc;
                if (interfacciaFile == null) {
                    tpc = new TrenoPassaggioCorrispondenza(dal.train, dal.passage, Stato.IN_PARTENZA, false);
                } else {
                    TrenoRiferimento idTrenoDB = interfacciaFile.getIDTrenoDB(dal.train);
                    if (idTrenoDB == null) {
                        tpc = null;
                    } else {
                        tpc = new TrenoPassaggioCorrispondenza(idTrenoDB, dal.passage, Stato.IN_PARTENZA, false);
                    }
                }
                Map<Integer, DatiOccupazioneBinario> mapTemp = mapTrenoGiornoDatiOccupazioneBinario.get(tpc);
                if (mapTemp == null) {
                    mapTemp = new HashMap<>();
                    mapTrenoGiornoDatiOccupazioneBinario.put(tpc, mapTemp);
                }
                // The day key is dayOffset minus the whole days in the timetable time. For
                // example, dayOffset 3 and a departure at 90000 s give key 2.
                mapTemp.put(dal.dayOffset - dt.oraDaOrario / 86400, dob);
            }
            if (tipoPassaggioEffettivo.isArrivo() || tipoPassaggioEffettivo.isTransito() || tipoPassaggioEffettivo.isFermata()) {
                DescrittoreTreno dt = new DescrittoreTreno();
                dt.trenoPassaggio = new TrenoPassaggioGiorno(dal.train, dal.passage, dal.dayOffset, false); //idTreno, passaggio, giornata
                dt.isPiazzamentoDefault = piazzamentoDefault;
                dt.ora = dal.absoluteArrival;
                dt.oraDaOrario = dal.arrival;
                dt.numeroTreno = formatoNumeroTreno == null ? null : formatoNumeroTreno.getNumeroTrenoFormattato(interfacciaTreni, dt.trenoPassaggio.idTreno, dt.trenoPassaggio.passaggio, separatoreNumeroTreno);
                if (mostraComposizioni) {
                    // Arrivals use the composition of the previous passage. When compositions are
                    // shown, a composition text is always appended, and it is empty when none is
                    // found.
                    IDatiCambioComposizioneTreno idcct = interfacciaTreni.getComposizioneTreno(dal.train, dal.passage - 1);
                    String descrizione = idcct == null ? "" : idcct.getComposizione().getDescrizione(tipoCodice);
                    dt.numeroTreno = (dt.numeroTreno != null ? dt.numeroTreno + " / " : "") + descrizione;
                }
                // Arrivals take their side from the sequence arc, with S as the default.
                dt.idArco = sequence;
                dt.lato = DatiArcoLocalita.LatoStazione.S;
                if (mapDatiArcoLocalita.get(sequence) == null) {
                    dt.lato = DatiArcoLocalita.LatoStazione.S;
                } else {
                    dt.lato = mapDatiArcoLocalita.get(sequence).lato;
                }
                dt.colore = interfacciaTreni.getColoreTreno(dal.train, usaColoriTreni);
                dob.descrittoreArrivo.add(dt);
                TrenoPassaggioCorrispondenza tpc;
                if (interfacciaFile == null) {
                    tpc = new TrenoPassaggioCorrispondenza(dal.train, dal.passage, Stato.IN_ARRIVO, false);
                } else {
                    TrenoRiferimento idTrenoDB = interfacciaFile.getIDTrenoDB(dal.train);
                    if (idTrenoDB == null) {
                        tpc = null;
                    } else {
                        tpc = new TrenoPassaggioCorrispondenza(idTrenoDB, dal.passage, Stato.IN_ARRIVO, false);
                    }
                }
                Map<Integer, DatiOccupazioneBinario> mapTemp = mapTrenoGiornoDatiOccupazioneBinario.get(tpc);
                if (mapTemp == null) {
                    mapTemp = new HashMap<>();
                    mapTrenoGiornoDatiOccupazioneBinario.put(tpc, mapTemp);
                }
                mapTemp.put(dal.dayOffset - dt.oraDaOrario / 86400, dob);
            }

        }

        // qui occorre prendere in considerazione le corrispondenze che possono farsi con treni passati in giornate diverse
        for (DatiTrenoCorrispondente dtc : setCorrispondenze) {
            // For each connection, the entries of its arriving and departing trains are removed
            // from the map, so a train passage is claimed by the first connection that lists it.
            // The entries are grouped by day after the passage's offsetGiornata is subtracted, and
            // each grouped occupation gets the connection ID.
            Map<Integer, Set<DatiOccupazioneBinario>> subMapDati = new HashMap<>();
            for (TrenoPassaggioCorrispondenza tpcA : dtc.idTreniInArrivo) {
                Map<Integer, DatiOccupazioneBinario> mapTemp = mapTrenoGiornoDatiOccupazioneBinario.remove(tpcA);
                if (mapTemp != null) {
                    for (Map.Entry<Integer, DatiOccupazioneBinario> entry : mapTemp.entrySet()) {
                        int giornata = entry.getKey() - tpcA.offsetGiornata; //riporto alla giornata di riferimento della corrispondenza
                        DatiOccupazioneBinario dob = entry.getValue();
                        dob.idCorrispondenza = dtc.getIDCorrispondenza();
                        Set<DatiOccupazioneBinario> setTemp = subMapDati.get(giornata);
                        if (setTemp == null) {
                            setTemp = new HashSet<>();
                            subMapDati.put(giornata, setTemp);
                        }
                        setTemp.add(dob);
                    }
                }
            }
            for (TrenoPassaggioCorrispondenza tpcP : dtc.idTreniInPartenza) {
                Map<Integer, DatiOccupazioneBinario> mapTemp = mapTrenoGiornoDatiOccupazioneBinario.remove(tpcP);
                if (mapTemp != null) {
                    for (Map.Entry<Integer, DatiOccupazioneBinario> entry : mapTemp.entrySet()) {
                        int giornata = entry.getKey() - tpcP.offsetGiornata; //riporto alla giornata di riferimento della corrispondenza
                        DatiOccupazioneBinario dob = entry.getValue();
                        dob.idCorrispondenza = dtc.getIDCorrispondenza();
                        Set<DatiOccupazioneBinario> setTemp = subMapDati.get(giornata);
                        if (setTemp == null) {
                            setTemp = new HashSet<>();
                            subMapDati.put(giornata, setTemp);
                        }
                        setTemp.add(dob);
                    }
                }
            }
            for (Map.Entry<Integer, Set<DatiOccupazioneBinario>> entry : subMapDati.entrySet()) {
                Set<DatiOccupazioneBinario> set = entry.getValue();
                if (set.size() > 1) { // più occupazioni della stessa corrispondenza nella stessa giornata vengono unite in una sola
                    // The merged occupation takes the connection's track and gets a fresh
                    // composition check. A lone occupation is added unchanged and keeps its own
                    // track.
                    DatiOccupazioneBinario dobTemp = null;
                    for (DatiOccupazioneBinario dob : set) {
                        if (dobTemp == null) {
                            dobTemp = new DatiOccupazioneBinario();
                            dobTemp.conflitto = false;
                            dobTemp.idBinarioPiazzamento = dtc.getIDBinario();
                            dobTemp.idCorrispondenza = dtc.getIDCorrispondenza();

                            dobTemp.descrittoreArrivo.addAll(dob.descrittoreArrivo);
                            dobTemp.descrittorePartenza.addAll(dob.descrittorePartenza);
                            listaOccupazioniBinario.add(dobTemp);
                        } else {
                            dobTemp.descrittoreArrivo.addAll(dob.descrittoreArrivo);
                            dobTemp.descrittorePartenza.addAll(dob.descrittorePartenza);
                        }
                    }
                    if (dobTemp != null) {
                        dobTemp.composizioneErrata = !composizioniEquivalenti(dobTemp.descrittoreArrivo, dobTemp.descrittorePartenza);
                    }
                } else {
                    listaOccupazioniBinario.addAll(set);
                }
            }
        }
        // Creo la struttura dati per i treni non interessati da una corrispondenza:
        for (Map.Entry<TrenoPassaggioCorrispondenza, Map<Integer, DatiOccupazioneBinario>> entry : mapTrenoGiornoDatiOccupazioneBinario.entrySet()) {
            TrenoPassaggioCorrispondenza tpc = entry.getKey();
            // Stand-alone occupations take the track stored on the train's passage, looked up
            // through interfacciaOrario also in file mode. The null key keeps the platform or the
            // lookup track.
            Integer idBinario = tpc == null ? null : interfacciaOrario.getTreni().getBinario(tpc.getIDTreno(), tpc.getPassaggio());
            Map<Integer, DatiOccupazioneBinario> map = entry.getValue();
            for (DatiOccupazioneBinario dob : map.values()) {
                // A stop is filed under its arrival and under its departure: it is listed once.
                if (listaOccupazioniBinario.contains(dob)) {
                    continue;
                }
                if (tpc != null) {
                    dob.idBinarioPiazzamento = idBinario;
                }
                listaOccupazioniBinario.add(dob);
            }
        }
        //ora occorre ordinare gli arrivi e le partenze in modo che rispettino l'ordine temporale:
        Collections.sort(listaOccupazioniBinario);
        // aggiungo i descrittori delle manovre da e verso il deposito
        for (DatiOccupazioneBinario dob : listaOccupazioniBinario) {
            // Every manoeuvre of the occupation's connection becomes a descriptor numbered M with
            // no train, coloured like the first train. Manoeuvres with arrivoDaDeposito go to the
            // front of the arrivals, and the others go to the end of the departures.
            for (DatiManovra dm : interfacciaOrario.getConnectionService().getManovre(dob.idCorrispondenza)) {
                DescrittoreTreno dt = new DescrittoreTreno();
                dt.trenoPassaggio = null;
                dt.datiManovra = dm;
                dt.numeroTreno = "M";
                if (dm.arrivoDaDeposito) {
                    if (dob.descrittoreArrivo.isEmpty()) {
                        dt.colore = dob.descrittorePartenza.getFirst().colore;
                        dt.ora = dm.getOraInizioManovra() + dob.descrittorePartenza.getFirst().ora / 86400;
                    } else {
                        dt.colore = dob.descrittoreArrivo.getFirst().colore;
                        dt.ora = dm.getOraInizioManovra() + dob.descrittorePartenza.getFirst().ora / 86400;
                    }
                    dob.descrittoreArrivo.addFirst(dt);
                } else {
                    if (dob.descrittorePartenza.isEmpty()) {
                        dt.colore = dob.descrittoreArrivo.getFirst().colore;
                        dt.ora = dm.getOraInizioManovra();
                    } else {
                        dt.colore = dob.descrittorePartenza.getFirst().colore;
                        dt.ora = dm.getOraInizioManovra();
                    }
                    dob.descrittorePartenza.addLast(dt);
                }

            }
            // Both lists are sorted again after the manoeuvres are added, and the composition
            // check is redone with them included.
            Collections.sort(dob.descrittoreArrivo);
            Collections.sort(dob.descrittorePartenza);
            dob.composizioneErrata = !composizioniEquivalenti(dob.descrittoreArrivo, dob.descrittorePartenza);

        }
        setDepositi = interfacciaOrario.getRete().getCollegamentiDi(localita.getID());

        // Histograms are computed over all occupations, merged ones included.
        calcolaCircolato(localita.getID(), treniVisualizzati, listaOccupazioniBinario);

        repaint();
    }

    /**
     * Sets the code type used for every track, location and composition description. It is read on
     * each paint and on each reload.
     */
    protected void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
    }

    /**
     * Collects the day indices from giornataInizioCircolato to giornataFineCircolato inclusive. In
     * timetable mode, a day whose scenario date falls on an unticked weekday is skipped, with
     * getDay 0 for Sunday through 6 for Saturday. For example, days 0 to 6 with only monday false
     * leave six days. The set is empty when the start is after the end.
     */
    private Set<Integer> getSetGiornate() {
        Set<Integer> set = new HashSet<>();
        for (int i = giornataInizioCircolato; i <= giornataFineCircolato; i++) {
            if (interfacciaFile == null) {
                switch (trenoBase.scenario.dataDaGiornata(i).getDay()) {
                    case 0:
                        if (!sunday) {
                            continue;
                        }
                        break;
                    case 1:
                        if (!monday) {
                            continue;
                        }
                        break;
                    case 2:
                        if (!tuesday) {
                            continue;
                        }
                        break;
                    case 3:
                        if (!wednesday) {
                            continue;
                        }
                        break;
                    case 4:
                        if (!thursday) {
                            continue;
                        }
                        break;
                    case 5:
                        if (!friday) {
                            continue;
                        }
                        break;
                    case 6:
                        if (!saturday) {
                            continue;
                        }
                        break;
                }
            }
            set.add(i);
        }
        return set;

    }

    /**
     * For each occupation with both sides, builds a histogram of how often each second between the
     * adjusted arrival and the adjusted departure is occupied over the chosen days. Adjusted times
     * are scheduled times plus per-day offsets, taken from the headway calculator or from file
     * delays. Returns at once when the location, days and trains match the last successful run.
     */
    private void calcolaCircolato(int idLocalita, Set<TrenoRiferimento> setTreni, List<DatiOccupazioneBinario> listaOccupazioniBinario) {

        Set<Integer> setGiornateDaCalcolare = getSetGiornate();
        if ((setTreni.containsAll(setTreniCaricati) && setTreniCaricati.containsAll(setTreni))
                && (setGiornateDaCalcolare.containsAll(setGiornateCaricate) && setGiornateCaricate.containsAll(setGiornateDaCalcolare))
                && (idLocalitaCaricata != null && idLocalitaCaricata == idLocalita)) {
            return;
        }
        // Only the histogram map is rebuilt. mapArriviPartenzeCircolato keeps its older keys and
        // gets fresh per-pair maps below.
        mapCircolato = new HashMap<>();

        Set<Integer> setLocalita = new HashSet<>();
        setLocalita.add(idLocalita);

        try {
            if (headwayCalculator != null) {
                // The calculator is updated for these trains, days and location before its
                // schedules are read.
                headwayCalculator.applyUpdate(setTreni, setGiornateDaCalcolare, setLocalita);
            }
            for (DatiOccupazioneBinario dob : listaOccupazioniBinario) {
                int count = 0;
                Map<Integer, Integer> mappaOcc = new HashMap<>();
                // An occupation with an empty side has no arrival/departure pair and gets no
                // histogram.
                if (dob.descrittoreArrivo.isEmpty() || dob.descrittorePartenza.isEmpty()) {
                    continue;
                }
                DescrittoreTreno dtArrivo = dob.descrittoreArrivo.getFirst();
                DescrittoreTreno dtPartenza = dob.descrittorePartenza.getLast();
                // The pair is keyed by the first arrival and the last departure.
                ConnessioneTreniBinario ctb = new ConnessioneTreniBinario(dtArrivo.trenoPassaggio.idTreno, dtArrivo.trenoPassaggio.passaggio, dtPartenza.trenoPassaggio.idTreno, dtPartenza.trenoPassaggio.passaggio);
                mapArriviPartenzeCircolato.put(ctb, new HashMap<>());
                if (headwayCalculator != null) {
                    Grid gridArrivo = headwayCalculator.getTrainSchedule(dtArrivo.trenoPassaggio.idTreno);
                    Grid gridPartenza = headwayCalculator.getTrainSchedule(dtPartenza.trenoPassaggio.idTreno);
                    if (gridArrivo == null || gridPartenza == null) {
                        continue;
                    }
                    if (gridArrivo.getRows() == null) {
                        continue;
                    }
                    for (int giornata : setGiornateDaCalcolare) {
                        Row2 rowArrivo = gridArrivo.getRow(giornata);
                        Row2 rowPartenza = gridPartenza.getRow(giornata);
                        if (rowArrivo == null || rowPartenza == null) {
                            continue;
                        }
                        // The cell start offsets the arrival and the cell end offsets the
                        // departure. Days whose row or cell lacks either value are skipped.
                        Cell2 cellArrivo = rowArrivo.getCells().get(dtArrivo.trenoPassaggio.passaggio);
                        Cell2 cellPartenza = rowPartenza.getCells().get(dtPartenza.trenoPassaggio.passaggio);
                        if (cellArrivo != null && cellPartenza != null && cellArrivo.getStart() != null && cellPartenza.getEnd() != null) {
                            int oraArrivo = interfacciaOrario.getTreni().getPercorsoTreno(dtArrivo.trenoPassaggio.idTreno).get(dtArrivo.trenoPassaggio.passaggio - 1).oraArrivo + cellArrivo.getStart();
                            int oraPartenza = interfacciaOrario.getTreni().getPercorsoTreno(dtPartenza.trenoPassaggio.idTreno).get(dtPartenza.trenoPassaggio.passaggio - 1).oraPartenza + cellPartenza.getEnd();

                            // count holds the days whose arrival is not after their departure.
                            // Every second from arrival to departure inclusive adds one day to
                            // mappaOcc, so each day costs one map update per occupied second.
                            if (oraArrivo <= oraPartenza) {
                                count++;
                                mapArriviPartenzeCircolato.get(ctb).put(giornata, new Pair<>(oraArrivo, oraPartenza));
                            }
                            for (int i = oraArrivo; i <= oraPartenza; i++) {

                                if (!mappaOcc.containsKey(i)) {
                                    mappaOcc.put(i, 1);
                                } else {
                                    mappaOcc.put(i, mappaOcc.get(i) + 1);
                                }
                            }
                        }
                    }
                } else {
                    // With no calculator, the delays come from the file, so a null
                    // headwayCalculator requires interfacciaFile. Days that lack either delay are
                    // skipped.
                    Map<Integer, Integer> mapArrivi = interfacciaFile.leggiRitardiCircolatoPerGiornata(dtArrivo.trenoPassaggio.idTreno, dtArrivo.trenoPassaggio.passaggio, true, giornataInizioCircolato, giornataFineCircolato);
                    Map<Integer, Integer> mapPartenze = interfacciaFile.leggiRitardiCircolatoPerGiornata(dtPartenza.trenoPassaggio.idTreno, dtPartenza.trenoPassaggio.passaggio, false, giornataInizioCircolato, giornataFineCircolato);
                    for (int giornata : setGiornateDaCalcolare) {
                        Integer ritardoArrivo = mapArrivi.get(giornata);
                        Integer ritardoPartenza = mapPartenze.get(giornata);
                        if (ritardoArrivo == null || ritardoPartenza == null) {
                            continue;
                        }
                        LinkedList<DatiPercorsoLocalita> ll = interfacciaFile.getPercorso(dtArrivo.trenoPassaggio.idTreno);
                        int oraArrivo = ll.get(dtArrivo.trenoPassaggio.passaggio - ll.getFirst().passaggio).oraArrivo + ritardoArrivo;
                        ll = interfacciaFile.getPercorso(dtPartenza.trenoPassaggio.idTreno);
                        int oraPartenza = ll.get(dtPartenza.trenoPassaggio.passaggio - ll.getFirst().passaggio).oraPartenza + ritardoPartenza;
                        if (oraArrivo <= oraPartenza) {
                            count++;
                            mapArriviPartenzeCircolato.get(ctb).put(giornata, new Pair<>(oraArrivo, oraPartenza));
                        }
                        for (int i = oraArrivo; i <= oraPartenza; i++) {

                            if (!mappaOcc.containsKey(i)) {
                                mappaOcc.put(i, 1);
                            } else {
                                mappaOcc.put(i, mappaOcc.get(i) + 1);
                            }
                        }
                    }
                }
                // Fills every second between the first and the last occupied one, dividing by
                // count. For example, two days occupying seconds 100..103 and 102..105 give 0.5 at
                // 100 and 101, 1.0 at 102 and 103, and 0.5 at 104 and 105.
                if (!mappaOcc.isEmpty()) {
                    LinkedHashMap<Integer, Float> map = new LinkedHashMap<>();
                    for (int i = Collections.min(mappaOcc.keySet()); i <= Collections.max(mappaOcc.keySet()); i++) {
                        map.put(i, mappaOcc.containsKey(i) ? mappaOcc.get(i) / (float) count : 0);
                    }
                    mapCircolato.put(ctb, map);
                }
            }
            // The cache keys are stored only after the loop completes. An exception is printed and
            // leaves them as they were, so the next call recomputes.
            setGiornateCaricate = new HashSet<>(setGiornateDaCalcolare);
            setTreniCaricati = new HashSet<>(treniVisualizzati);
            idLocalitaCaricata = idLocalita;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the set held in the field. Each reload replaces it with a new set, so a reference
     * kept from an earlier call does not follow later reloads.
     */
    protected Set<TrenoRiferimento> getTreni() {
        return treniVisualizzati;
    }

    /**
     * Builds one list entry per train passage and day, skips manoeuvres and sorts the result with
     * ComparatoreOccupazioneTreniCircolato. Returns null before the first load. Entries from
     * occupations with no track are greyed. When an equal entry is already listed and has a
     * foreground colour, the new entry replaces it and the swap is recorded in mapEliminazioni
     * under the train. An uncoloured entry that is already listed is kept.
     */
    protected LinkedList<DatiColoredListCellModel> getListaNomiTreni() {
        if (listaOccupazioniBinario == null) {
            return null;
        }
        LinkedList<DatiColoredListCellModel> listaNomi = new LinkedList<>();
        Map<TrenoRiferimento, Set<DatiColoredListCellModel>> mapEliminazioni = new HashMap<>();
        Set<TrenoPassaggioGiorno> setControllati = new HashSet<>();
        for (DatiOccupazioneBinario binario : listaOccupazioniBinario) {
            for (DescrittoreTreno di : binario.descrittoreArrivo) {
                // setControllati makes a passage already seen on one side skip the other side, so
                // each TrenoPassaggioGiorno yields one entry.
                if (di.datiManovra != null || setControllati.contains(di.trenoPassaggio)) {
                    continue;
                }
                DatiColoredListCellModel model = new DatiColoredListCellModel(di.trenoPassaggio.toTrenoPassaggio(), di.numeroTreno, mapEliminazioni);
                setControllati.add(di.trenoPassaggio);
                if (binario.idBinarioPiazzamento == null) {
                    model.foregroundNotSelected = Color.gray;
                }
                if (model.getValore() != null) {
                    if (!listaNomi.contains(model)) {
                        listaNomi.add(model);
                    } else {
                        int index = listaNomi.indexOf(model);
                        if (listaNomi.get(index).foregroundNotSelected != null) {
                            DatiColoredListCellModel eliminato = listaNomi.remove(index);
                            Set<DatiColoredListCellModel> set = mapEliminazioni.get(model.getTrenoPassaggio().getIDTreno());
                            if (set == null) {
                                set = new HashSet<>();
                                mapEliminazioni.put(model.getTrenoPassaggio().getIDTreno(), set);
                            }
                            if (eliminato != null) {
                                set.remove(eliminato);
                            }
                            listaNomi.add(model);
                            set.add(model);
                        }
                    }
                }
            }

            for (DescrittoreTreno dp : binario.descrittorePartenza) {
                if (dp.datiManovra != null || setControllati.contains(dp.trenoPassaggio)) {
                    continue;
                }
                DatiColoredListCellModel model = new DatiColoredListCellModel(dp.trenoPassaggio.toTrenoPassaggio(), dp.numeroTreno, mapEliminazioni);
                setControllati.add(dp.trenoPassaggio);
                if (binario.idBinarioPiazzamento == null) {
                    model.foregroundNotSelected = Color.gray;
                }
                if (model.getValore() != null) {
                    if (!listaNomi.contains(model)) {
                        listaNomi.add(model);
                    } else {
                        int index = listaNomi.indexOf(model);
                        if (listaNomi.get(index).foregroundNotSelected != null) {
                            DatiColoredListCellModel eliminato = listaNomi.remove(index);
                            Set<DatiColoredListCellModel> set = mapEliminazioni.get(model.getTrenoPassaggio().getIDTreno());
                            if (set == null) {
                                set = new HashSet<>();
                                mapEliminazioni.put(model.getTrenoPassaggio().getIDTreno(), set);
                            }
                            if (eliminato != null) {
                                set.remove(eliminato);
                            }
                            listaNomi.add(model);
                            set.add(model);
                        }
                    }
                }
            }
        }
        Collections.sort(listaNomi, new ComparatoreOccupazioneTreniCircolato());
        return listaNomi;
    }

    /**
     * Links the selected train with the occupation that follows its own one in the sorted list,
     * provided both sit on the same placed track. Does nothing in file mode.
     */
    void collegaTreni(TrenoPassaggio daCollegare) {
        if (interfacciaFile != null) {
            return;
        }
        DatiOccupazioneBinario[] dobs = cercaDob(daCollegare);
        DatiOccupazioneBinario dobInizio = dobs[0];
        DatiOccupazioneBinario dobFine = dobs[1];
        DatiOccupazioneBinario dobCollegato = dobs[2];

        // The train only arrives here. If the next occupation has no arrivals, this occupation's
        // arrivals and the next one's departures go into this occupation's connection, or into the
        // current new connection when it has none. At stazione or bivio locations, placements are
        // filled in for passages that have none.
        if (dobInizio != null && dobFine == null && dobInizio.idBinarioPiazzamento != null && dobCollegato != null) { //il treno viene aggiunto ad una corrispondenza già esistente
            DatiOccupazioneBinario dobAggiuntivo = dobCollegato;
            if (dobAggiuntivo.idBinarioPiazzamento.intValue() == dobInizio.idBinarioPiazzamento.intValue()) {
                if (dobAggiuntivo.descrittoreArrivo.isEmpty()) {
                    DatiTrenoCorrispondente dtc;
                    if (dobInizio.idCorrispondenza != 0) {
                        dtc = interfacciaOrario.getConnectionService().getCorrispondenza(dobInizio.idCorrispondenza);
                    } else {
                        dtc = interfacciaOrario.getConnectionService().getCorrispondenzaCorrente();
                    }
                    dtc.idLocalita = localita.getID();
                    try {
                        interfacciaOrario.getGestoreModifiche().beginGroup();
                        for (DescrittoreTreno dt : dobInizio.descrittoreArrivo) {
                            if (dt.datiManovra == null) {
                                dtc.idTreniInArrivo.add(dt.trenoPassaggio.toTrenoPassaggioCorrispondenza(true));
                                if (localita.getTipo().isStazione() || localita.getTipo().isBivio()) {
                                    if (interfacciaOrario.getTreni().getPercorsoTreno(dt.trenoPassaggio.idTreno).get(dt.trenoPassaggio.passaggio - 1).idBinarioPiazzamento == null) {
                                        // refreshStazioneLocked is raised only around the store
                                        // write and lowered right after it.
                                        obcf.obc.refreshStazioneLocked = true;
                                        interfacciaOrario.getTreni().setBinarioPiazzamento(dt.trenoPassaggio.idTreno, dt.trenoPassaggio.passaggio, dobAggiuntivo.idBinarioPiazzamento);
                                        obcf.obc.refreshStazioneLocked = false;
                                    }
                                }
                            }
                        }
                        for (DescrittoreTreno dt : dobAggiuntivo.descrittorePartenza) {
                            if (dt.datiManovra == null) {
                                dtc.idTreniInPartenza.add(dt.trenoPassaggio.toTrenoPassaggioCorrispondenza(false));
                                if (localita.getTipo().isStazione() || localita.getTipo().isBivio()) {
                                    if (interfacciaOrario.getTreni().getPercorsoTreno(dt.trenoPassaggio.idTreno).get(dt.trenoPassaggio.passaggio - 1).idBinarioPiazzamento == null) {
                                        obcf.obc.refreshStazioneLocked = true;
                                        interfacciaOrario.getTreni().setBinarioPiazzamento(dt.trenoPassaggio.idTreno, dt.trenoPassaggio.passaggio, dobAggiuntivo.idBinarioPiazzamento);
                                        obcf.obc.refreshStazioneLocked = false;
                                    }
                                }
                            }
                        }

                        interfacciaOrario.getConnectionService().aggiungiCorrispondenza(dtc);
                        interfacciaOrario.getGestoreModifiche().endGroup();
                    } catch (ErroreFamigliaNonValida ex) {
                        Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    } catch (TrenoCorrispondenzaException ex) {
                        Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    } catch (ErroreComposizione ex) {
                        Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    }
                } else if (!dobAggiuntivo.descrittoreArrivo.isEmpty() && !dobAggiuntivo.descrittorePartenza.isEmpty()) {
                    if (!composizioniEquivalenti(dobAggiuntivo.descrittoreArrivo, dobAggiuntivo.descrittorePartenza)) {
                        try {
                            interfacciaOrario.getGestoreModifiche().beginGroup();
                            DatiTrenoCorrispondente dtc = interfacciaOrario.getConnectionService().getCorrispondenza(dobAggiuntivo.idCorrispondenza);
                            if (dtc == null && dobAggiuntivo.descrittoreArrivo.size() == 1 && dobAggiuntivo.descrittorePartenza.size() == 1
                                    && dobAggiuntivo.descrittoreArrivo.getFirst().trenoPassaggio.idTreno.equals(dobAggiuntivo.descrittorePartenza.getFirst().trenoPassaggio.idTreno)) {
                                dtc = interfacciaOrario.getConnectionService().getCorrispondenzaCorrente();
                                dtc.idLocalita = localita.getID();
                                dtc.idTreniInArrivo.add(dobAggiuntivo.descrittoreArrivo.getFirst().trenoPassaggio.toTrenoPassaggioCorrispondenza(true));
                                dtc.idTreniInPartenza.add(dobAggiuntivo.descrittorePartenza.getFirst().trenoPassaggio.toTrenoPassaggioCorrispondenza(false));
                            }
                            if (dtc != null) {
                                for (DescrittoreTreno dt : dobInizio.descrittoreArrivo) {
                                    dtc.idTreniInArrivo.add(dt.trenoPassaggio.toTrenoPassaggioCorrispondenza(true));
                                }
                                obcf.obc.refreshStazioneLocked = true;
                                interfacciaOrario.getConnectionService().aggiungiCorrispondenza(dtc);
                                obcf.obc.refreshStazioneLocked = false;
                            }
                            interfacciaOrario.getGestoreModifiche().endGroup();
                        } catch (ErroreFamigliaNonValida ex) {
                            Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                        } catch (TrenoCorrispondenzaException ex) {
                            Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                        }
                    }
                }
            }
        } else if (dobInizio != null && dobFine != null && dobInizio == dobFine && dobFine.idBinarioPiazzamento != null && dobCollegato != null) {
            DatiOccupazioneBinario dobAggiuntivo = dobCollegato;
            if (dobAggiuntivo.idBinarioPiazzamento.intValue() == dobInizio.idBinarioPiazzamento.intValue()) {
                if (!composizioniEquivalenti(dobInizio.descrittoreArrivo, dobInizio.descrittorePartenza)) {
                    try {
                        interfacciaOrario.getGestoreModifiche().beginGroup();
                        DatiTrenoCorrispondente dtc = interfacciaOrario.getConnectionService().getCorrispondenza(dobInizio.idCorrispondenza);
                        if (dtc == null && dobInizio.descrittoreArrivo.size() == 1 && dobInizio.descrittorePartenza.size() == 1
                                && dobInizio.descrittoreArrivo.getFirst().trenoPassaggio.idTreno.equals(dobInizio.descrittorePartenza.getFirst().trenoPassaggio.idTreno)) {

                            dtc = interfacciaOrario.getConnectionService().getCorrispondenzaCorrente();
                            dtc.idLocalita = localita.getID();
                            dtc.idTreniInArrivo.add(dobInizio.descrittoreArrivo.getFirst().trenoPassaggio.toTrenoPassaggioCorrispondenza(true));
                            dtc.idTreniInPartenza.add(dobInizio.descrittorePartenza.getFirst().trenoPassaggio.toTrenoPassaggioCorrispondenza(false));
                        }
                        if (dtc != null) {
                            for (DescrittoreTreno dt : dobAggiuntivo.descrittoreArrivo) {
                                dtc.idTreniInArrivo.add(dt.trenoPassaggio.toTrenoPassaggioCorrispondenza(true));
                            }
                            for (DescrittoreTreno dt : dobAggiuntivo.descrittorePartenza) {
                                dtc.idTreniInPartenza.add(dt.trenoPassaggio.toTrenoPassaggioCorrispondenza(false));
                            }
                            obcf.obc.refreshStazioneLocked = true;
                            interfacciaOrario.getConnectionService().aggiungiCorrispondenza(dtc);
                            obcf.obc.refreshStazioneLocked = false;
                        }
                        interfacciaOrario.getGestoreModifiche().endGroup();
                    } catch (ErroreFamigliaNonValida ex) {
                        Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    } catch (TrenoCorrispondenzaException ex) {
                        Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    }
                }
            }
        }
    }

    /**
     * Takes the occupation where the train first arrives and the one where it first departs. For
     * each, it passes the connection ID and the train to assegnaLocalita in its own change group.
     * When both are the same occupation, the call is made twice.
     */
    private void scollegaTreni(TrenoPassaggio daScollegare) {
        DatiOccupazioneBinario[] dobs = cercaDob(daScollegare);
        DatiOccupazioneBinario dobInizio = dobs[0];
        DatiOccupazioneBinario dobFine = dobs[1];
        if (dobInizio != null) {
            try {
                interfacciaOrario.getGestoreModifiche().beginGroup();
                obcf.obc.refreshStazioneLocked = true;
                interfacciaOrario.getConnectionService().assegnaLocalita(dobInizio.idCorrispondenza, daScollegare.getIDTreno());
                obcf.obc.refreshStazioneLocked = false;
                interfacciaOrario.getGestoreModifiche().endGroup();
            } catch (ErroreFamigliaNonValida ex) {
                Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            }
        }
        if (dobFine != null) {
            try {
                interfacciaOrario.getGestoreModifiche().beginGroup();
                obcf.obc.refreshStazioneLocked = true;
                interfacciaOrario.getConnectionService().assegnaLocalita(dobFine.idCorrispondenza, daScollegare.getIDTreno());
                obcf.obc.refreshStazioneLocked = false;
                interfacciaOrario.getGestoreModifiche().endGroup();
            } catch (ErroreFamigliaNonValida ex) {
                Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            }
        }
    }

    /**
     * Links whole families. The selected train, which must only arrive here, is paired with the
     * single family departure of the next occupation on the same track. Every train of one family
     * is then paired with the train at the same index shift in the other family.
     */
    private void collegaTreniFamiglia(TrenoPassaggio daCollegare) {
        if (daCollegare.getIDTreno().isTrenoSingolo()) {
            return;
        }
        DatiOccupazioneBinario[] dobs = cercaDob(daCollegare);
        DatiOccupazioneBinario dobInizio = dobs[0];
        DatiOccupazioneBinario dobFine = dobs[1];
        DatiOccupazioneBinario dobCollegato = dobs[2];
        // Requires exactly one side. Only the arrival side is handled below, so a train that only
        // departs here changes nothing.
        if (!(dobInizio == null ^ dobFine == null)) { //deve essere interessato un solo passaggio, in arrivo o in partenza
            return;
        }

        if (dobInizio != null) {
            if (dobInizio.idBinarioPiazzamento != null && dobCollegato != null) { //il treno viene aggiunto ad una corrispondenza già esistente
                if (dobCollegato.descrittoreArrivo.isEmpty()
                        && dobCollegato.idBinarioPiazzamento.intValue() == dobInizio.idBinarioPiazzamento.intValue()
                        && dobCollegato.descrittorePartenza.size() == 1) { //aggiungo il treno alla famiglia:

                    TrenoPassaggioGiorno partenza = dobCollegato.descrittorePartenza.iterator().next().trenoPassaggio;
                    if (partenza.idTreno.isTrenoSingolo()) {
                        return;
                    }

                    TrenoRiferimento idTreno = daCollegare.getIDTreno();
                    TrenoRiferimento idTreno1 = partenza.idTreno;
                    int progressivaA;
                    int famigliaNumA;
                    int indice = 0;
                    int indice1 = 0;
                    boolean usaProgressivaFamiglia;
                    // Each side uses getProgressivaTrenoFamiglia and getNumeroCorse when the train
                    // has that progressive, and the Simmetrico progressive and count otherwise.
                    if (daCollegare.getIDTreno().getProgressivaTrenoFamiglia() == null) {
                        usaProgressivaFamiglia = false;
                        progressivaA = daCollegare.getIDTreno().getProgressivaTrenoFamigliaSimmetrico();
                        famigliaNumA = interfacciaOrario.getFamiglie().getNumeroCorseSimmetrico(daCollegare.getIDTreno().getIDFamiglia());
                    } else {
                        usaProgressivaFamiglia = true;
                        progressivaA = daCollegare.getIDTreno().getProgressivaTrenoFamiglia();
                        famigliaNumA = interfacciaOrario.getFamiglie().getNumeroCorse(daCollegare.getIDTreno().getIDFamiglia());
                    }
                    int progressivaB;
                    boolean usaProgressivaFamigliaB;
                    int famigliaNumB;
                    if (partenza.idTreno.getProgressivaTrenoFamiglia() == null) {
                        usaProgressivaFamigliaB = false;
                        progressivaB = partenza.idTreno.getProgressivaTrenoFamigliaSimmetrico();
                        famigliaNumB = interfacciaOrario.getFamiglie().getNumeroCorseSimmetrico(partenza.idTreno.getIDFamiglia());
                    } else {
                        usaProgressivaFamigliaB = true;
                        progressivaB = partenza.idTreno.getProgressivaTrenoFamiglia();
                        famigliaNumB = interfacciaOrario.getFamiglie().getNumeroCorse(partenza.idTreno.getIDFamiglia());
                    }

                    // Index shift between the two families. For example, progressivaA 2,
                    // progressivaB 5, 10 runs in A and 8 in B give a shift of 3 and the pairs
                    // (0,3), (1,4) up to (4,7). That makes five connections, and the loop stops
                    // when the B index reaches 8.
                    int offSetIndici = progressivaB - progressivaA;
                    try {
                        interfacciaOrario.getGestoreModifiche().beginGroup();
                        // At stazione or bivio locations, both families first get the arrival
                        // occupation's track on their family passage.
                        if (localita.getTipo().isStazione() || localita.getTipo().isBivio()) {
                            int passaggio = interfacciaOrario.getTreni().getPassaggioFamiglia(daCollegare.getIDTreno(), daCollegare.getPassaggio());
                            interfacciaOrario.getFamiglie().setPlacementTrack(idTreno.getIDFamiglia(), passaggio, dobInizio.idBinarioPiazzamento, usaProgressivaFamiglia);
                            int passaggio1 = interfacciaOrario.getTreni().getPassaggioFamiglia(partenza.idTreno, partenza.passaggio);
                            interfacciaOrario.getFamiglie().setPlacementTrack(idTreno1.getIDFamiglia(), passaggio1, dobInizio.idBinarioPiazzamento, usaProgressivaFamigliaB);
                        }
                        while (indice < famigliaNumA && offSetIndici < famigliaNumB) {
                            TrenoRiferimento trenoA;
                            if (usaProgressivaFamiglia) {
                                trenoA = interfacciaOrario.getFamiglie().getConstraintAt(idTreno.getIDFamiglia(), indice);
                            } else {
                                trenoA = interfacciaOrario.getFamiglie().getTrenoFamigliaSimmetrico(idTreno.getIDFamiglia(), indice);
                            }
                            TrenoRiferimento trenoB;
                            if (usaProgressivaFamigliaB) {
                                trenoB = interfacciaOrario.getFamiglie().getConstraintAt(idTreno1.getIDFamiglia(), offSetIndici);
                            } else {
                                trenoB = interfacciaOrario.getFamiglie().getTrenoFamigliaSimmetrico(idTreno1.getIDFamiglia(), offSetIndici);
                            }
                            // Each pair that is found becomes a new connection at this location,
                            // using the two original passages. A missing train at either index is
                            // skipped, but both indices still advance.
                            if (trenoA != null && trenoB != null) {
                                DatiTrenoCorrispondente dtc = interfacciaOrario.getConnectionService().getCorrispondenzaCorrente();
                                dtc.idLocalita = localita.getID();
                                dtc.idTreniInArrivo.add(new TrenoPassaggioCorrispondenza(trenoA, daCollegare.getPassaggio(), Stato.IN_ARRIVO, false));
                                dtc.idTreniInPartenza.add(new TrenoPassaggioCorrispondenza(trenoB, partenza.passaggio, Stato.IN_PARTENZA, false));
                                interfacciaOrario.getConnectionService().aggiungiCorrispondenza(dtc);
                            }

                            indice++;
                            offSetIndici++;
                        }
                        interfacciaOrario.getGestoreModifiche().endGroup();
                    } catch (ErroreFamigliaNonValida ex) {
                        Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    } catch (TrenoCorrispondenzaException ex) {
                        Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    } catch (ErroreComposizione ex) {
                        Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    }
                }
            }
        }
    }

    /**
     * Unlinks every train of the family that has the same kind of progressive as the selected
     * train. Each of that train's connections at this location is passed to assegnaLocalita, all
     * within one change group.
     */
    private void scollegaTreniFamiglia(TrenoPassaggio daScollegare) {
        if (daScollegare.getIDTreno().isTrenoSingolo()) {
            return;
        }
        try {
            interfacciaOrario.getGestoreModifiche().beginGroup();
            for (TrenoRiferimento id : interfacciaOrario.getFamiglie().getTreniFamiglia(daScollegare.getIDTreno().getIDFamiglia())) {
                if ((daScollegare.getIDTreno().getProgressivaTrenoFamiglia() != null && id.getProgressivaTrenoFamiglia() != null)
                        || (daScollegare.getIDTreno().getProgressivaTrenoFamigliaSimmetrico() != null && id.getProgressivaTrenoFamigliaSimmetrico() != null)) {
                    for (DatiTrenoCorrispondente dtc : interfacciaOrario.getConnectionService().getCorrispondenzeDi(id)) {
                        if (dtc.idLocalita == localita.getID()) {
                            interfacciaOrario.getConnectionService().assegnaLocalita(dtc.getIDCorrispondenza(), id);
                        }
                    }
                }
            }
            interfacciaOrario.getGestoreModifiche().endGroup();
        } catch (ErroreFamigliaNonValida ex) {
            Dialogs.showMessageWithType(this, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
        }
    }

    /**
     * Returns three slots: the occupation where the train arrives, the one where it departs and
     * the occupation right after. The scan stops after the first occupation that holds the train
     * on either side, so the first two slots are both non-null only when they are the same
     * occupation, and within it the earliest giornata wins. The third slot is null when that
     * occupation is last or the train is absent.
     */
    private DatiOccupazioneBinario[] cercaDob(TrenoPassaggio trenoPassaggio) { //cerca la prima occupazione in arrivo o in partenza che coinvolge un treno e quella successiva
        DatiOccupazioneBinario dobInizio = null;
        DatiOccupazioneBinario dobFine = null;
        DatiOccupazioneBinario dobSingolo = null;
        int giornata = Integer.MAX_VALUE;
        int giornataFine = Integer.MAX_VALUE;
        Iterator<DatiOccupazioneBinario> it = listaOccupazioniBinario.iterator();
        while (it.hasNext() && dobInizio == null && dobFine == null) {
            DatiOccupazioneBinario dob = it.next();

            for (DescrittoreTreno di : dob.descrittoreArrivo) {
                if (di.trenoPassaggio != null) {
                    if (di.trenoPassaggio.equals(trenoPassaggio)) {
                        if (di.trenoPassaggio.giornata < giornata) {
                            giornata = di.trenoPassaggio.giornata;
                            dobInizio = dob;
                        }
                    }
                }
            }

            for (DescrittoreTreno dp : dob.descrittorePartenza) {
                if (dp.trenoPassaggio != null) {
                    if (dp.trenoPassaggio.equals(trenoPassaggio)) {
                        if (dp.trenoPassaggio.giornata < giornataFine) {
                            giornataFine = dp.trenoPassaggio.giornata;
                            dobFine = dob;
                        }
                    }
                }
            }
        }
        if (it.hasNext()) {
            dobSingolo = it.next();
        }
        DatiOccupazioneBinario[] ans = new DatiOccupazioneBinario[3];
        ans[0] = dobInizio;
        ans[1] = dobFine;
        ans[2] = dobSingolo;
        return ans;
    }

    /**
     * Compares the compositions coming in with those going out. Arrivals use the composition of
     * the previous passage, departures that of their own passage, and manoeuvres the composition
     * registered under their idComposizione. Trains with no composition are left out. An empty
     * side gives false, and otherwise swapCompositions decides.
     */
    private boolean composizioniEquivalenti(Collection<DescrittoreTreno> arrivo, Collection<DescrittoreTreno> partenza) {
        if (arrivo.isEmpty() || partenza.isEmpty()) {
            return false;
        }

        InterfacciaTreni interfacciaTreni = interfacciaFile == null ? interfacciaOrario.getTreni() : interfacciaFile;

        LinkedList composizTrenoA = new LinkedList<>();
        LinkedList composizTrenoB = new LinkedList<>();
        for (DescrittoreTreno dt : arrivo) {
            if (dt.datiManovra == null) {
                IDatiCambioComposizioneTreno idcct = interfacciaTreni.getComposizioneTreno(dt.trenoPassaggio.idTreno, dt.trenoPassaggio.passaggio - 1);
                if (idcct != null) {
                    composizTrenoA.add(idcct.getComposizione());
                }

            } else {
                composizTrenoA.add(interfacciaOrario.getAnagrafica().getComposizioni().getMappaComposizioni().get(dt.datiManovra.idComposizione));
            }
        }

        for (DescrittoreTreno dt : partenza) {
            if (dt.datiManovra == null) {
                IDatiCambioComposizioneTreno idcct = interfacciaTreni.getComposizioneTreno(dt.trenoPassaggio.idTreno, dt.trenoPassaggio.passaggio);
                if (idcct != null) {
                    composizTrenoB.add(idcct.getComposizione());
                }
            } else {
                composizTrenoB.add(interfacciaOrario.getAnagrafica().getComposizioni().getMappaComposizioni().get(dt.datiManovra.idComposizione));
            }
        }

        return interfacciaOrario.getInterfacciaRotabili().swapCompositions(composizTrenoA, composizTrenoB);
    }

    /**
     * Draws tick marks along the top border, along each track line and along the bottom border,
     * which is size plus two lines at y = i*step. Full-height vertical lines are drawn on the
     * first pass only, so each appears once. The drawing is clipped to the plot and shifted by the
     * pan.
     */
    private void disegnaGriglieMinuti(Graphics2D g2d) {
        Shape oldClip = g2d.getClip();
        AffineTransform oldTransform = g2d.getTransform();
        g2d.setClip(new Rectangle2D.Double(MARGINE_SINISTRO, MARGINE_SUPERIORE, getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO, getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE));
        g2d.translate(offsetX, 0);
        float step = (getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE) / (binariSelezionati.size() + 1f);
        float rapportoPixelOre = zoomX * (getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO) / (durata * 1f);
        g2d.setColor(Color.black);
        float y = 0;
        float xIncr;
        float x;
        for (int i = 0; i < binariSelezionati.size() + 2; i++) {
            xIncr = MARGINE_SINISTRO;
            x = 0;
            for (int minuto = 0; minuto <= durata * 60; minuto++) {
                if (minuto % intervalloTaccheCorte == 0) {
                    g2d.draw(new Line2D.Float(xIncr + x, y + MARGINE_SUPERIORE - 1, xIncr + x, y + MARGINE_SUPERIORE + 1));
                }
                if (minuto % intervalloTaccheLunghe == 0) {
                    g2d.draw(new Line2D.Float(xIncr + x, y + MARGINE_SUPERIORE - 2, xIncr + x, y + MARGINE_SUPERIORE + 2));
                }
                if (minuto % intervalloTaccheGrigie == 0) {
                    if (i == 0) {
                        g2d.draw(new Line2D.Float(xIncr + x, MARGINE_SUPERIORE, xIncr + x, getHeight() - MARGINE_INFERIORE));
                    }
                }
                // Advances by the pixels per minute. For example, 100 px per hour moves about 1.67
                // px each minute, over durata*60+1 minutes.
                x += rapportoPixelOre / 60f;
            }
            y += step;
        }
        g2d.setTransform(oldTransform);
        g2d.setClip(oldClip);
    }

    /**
     * Draws the top and bottom borders, then one line with a label per selected track, in the same
     * posizione order and spacing as getPoint. This drawing is not translated, so labels stay in
     * place while panning, and it comes after the occupations so the lines lie on top.
     */
    private void disegnaBinari(Graphics2D g, Map<Integer, DatiBinario> tm) {
        if (tm == null) {
            return;
        }

        float step = (getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE) / (binariSelezionati.size() + 1f);

        Font font = g.getFont();
        g.setColor(Color.black);

        g.setFont(font);
        g.draw(new Line2D.Float(MARGINE_SINISTRO, MARGINE_SUPERIORE, getWidth() - MARGINE_DESTRO, MARGINE_SUPERIORE));
        g.draw(new Line2D.Float(MARGINE_SINISTRO, getHeight() - MARGINE_INFERIORE, getWidth() - MARGINE_DESTRO, getHeight() - MARGINE_INFERIORE));
        float y = step;
        for (DatiBinario dati : tm.values()) {
            if (binariSelezionati.contains(dati.idBinario)) {
                g.draw(new Line2D.Float(MARGINE_SINISTRO, y + MARGINE_SUPERIORE, getWidth() - MARGINE_DESTRO, y + MARGINE_SUPERIORE));
                String descrizione = dati.mappaDescrizioniBinario.get(tipoCodice.getID());
                // The label comes from mappaDescrizioniBinario for the current tipoCodice, and is
                // empty when absent.
                g.drawString(descrizione == null ? "" : descrizione, MARGINE_SINISTRO_ETICHETTE, y + MARGINE_SUPERIORE + 5);
                y += step;
            }
        }

    }

    /**
     * Draws the plot's side borders untranslated, then hour labels centred on each step at y 45,
     * shifted by the pan. Hours go past 23 when the window crosses midnight: a start of 22 plus
     * 180 minutes reads 25:00.
     */
    private void disegnaGrigliaOraria(Graphics2D g2d) {
        AffineTransform oldTransform = g2d.getTransform();
        g2d.draw(new Line2D.Float(MARGINE_SINISTRO, MARGINE_SUPERIORE, MARGINE_SINISTRO, getHeight() - MARGINE_INFERIORE));
        g2d.draw(new Line2D.Float(getWidth() - MARGINE_DESTRO, MARGINE_SUPERIORE, getWidth() - MARGINE_DESTRO, getHeight() - MARGINE_INFERIORE));
        g2d.translate(offsetX, 0);

        // For example, a plot of 1000 px at zoom 1 with durata 10 gives a budget of 27.8, and
        // getStep returns 30 minutes, which puts 50 px between labels.
        int step = getStep(zoomX * (getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO) / 36f, durata);

        // 60/step is integer division, and it is exact for every spacing in xSpacings and for the
        // fallback of 60.
        float rapportoPixelOre = zoomX * (getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO) / (durata * (60 / step) * 1f);
        float x = 0;
        FontMetrics fontMetrics = g2d.getFontMetrics();

        for (int i = 0; i <= durata * 60; i += step) {
            int ora = (60 * oraInizio + i) / 60;
            int minuti = i + 60 * oraInizio - ora * 60;
            String etichetta = "" + ora + ":" + (minuti < 10 ? "0" : "") + minuti;
            g2d.drawString(etichetta, MARGINE_SINISTRO + x - (fontMetrics.stringWidth(etichetta) / 2), 45);
            x += rapportoPixelOre;
        }
        g2d.setTransform(oldTransform);

    }

    /**
     * Returns the first spacing whose label count, 60/x per hour times durata, fits within the
     * budget. With the budget at a 36th of the content width, this means at least 36 px per label.
     * For example, durata 10 and a budget of 27.8 reject 5, 10, 15 and 20 (120, 60, 40 and 30
     * labels) and accept 30 (20 labels).
     */
    private int getStep(float pixelPerSingolaEtichetta, int durata) {
        for (int x : xSpacings) {
            if ((60 / x) * durata <= pixelPerSingolaEtichetta) {
                return x;
            }
        }
        return 60;
    }

    /**
     * Draws the location name in bold 20-point Tahoma at the top left.
     */
    private void disegnaTitolo(Graphics2D g2d) {
        String nomeStazione = localita.getDescrizione(tipoCodice);
        g2d.setFont(new Font("Tahoma", Font.BOLD, 20));
        g2d.drawString(nomeStazione == null ? "" : nomeStazione, 10, 25);
    }

    /**
     * Clips to the plot, applies the pan and a 2 px stroke, then walks the tracks by posizione.
     * For each track the colour alternation restarts, and every occupation placed on that track is
     * drawn. The cost grows with the number of tracks times the number of occupations.
     */
    private void disegnaTreni(Graphics2D g2, Map<Integer, DatiBinario> tm) {
        Shape oldClip = g2.getClip();
        AffineTransform oldTransform = g2.getTransform();
        g2.setClip(new Rectangle2D.Double(MARGINE_SINISTRO, MARGINE_SUPERIORE, getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO, getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE));
        g2.translate(offsetX, 0);

        Stroke oldStroke = g2.getStroke();
        float weight = 2;
        g2.setStroke(new BasicStroke(weight));
        Collections.sort(listaOccupazioniBinario);
        // The loop variable holds the posizione key, and tm.get turns it back into the track's ID.
        for (Integer idBinario : tm.keySet()) {
            lastColorDrawn = null;
            lastLighter = true;
            if (listaOccupazioniBinario != null) {
                for (DatiOccupazioneBinario dob : listaOccupazioniBinario) {
                    boolean significativo = false;
                    Set<DescrittoreTreno> set = new HashSet<>();
                    set.addAll(dob.descrittoreArrivo);
                    set.addAll(dob.descrittorePartenza);
                    if (interfacciaFile == null) {
                        for (DescrittoreTreno dt : set) {
                            if (!setCollezioni.contains(interfacciaOrario.getTreni().getCollezioneTreno(dt.trenoPassaggio.idTreno))) { //se almeno uno dei treni coinvolti non appartiene alle collection visualizzate, l'occupazione non viene disegnata
                                significativo = true;
                                break;
                            }
                        }
                    }
                    if (!significativo && dob.idBinarioPiazzamento != null && dob.idBinarioPiazzamento.equals(tm.get(idBinario).idBinario)) {
                        disegnaRettangoloOccupazione(g2, dob, weight, tm);
                    }
                }
            }
        }

        g2.setStroke(oldStroke);
        g2.setTransform(oldTransform);
        g2.setClip(oldClip);
    }

    /**
     * Prints the shown collections right-aligned at y 25, only in timetable mode and with
     * visualizzaCollezioni set. It shrinks the font from 16 points to no less than 8 to fit beside
     * the location name. For a partial list it then drops trailing names and appends the andNmore
     * text until the text fits or one name remains.
     */
    private void disegnaCollection(Graphics2D g2d) {
        if (!visualizzaCollezioni || interfacciaFile != null) {
            return;
        }
        String collectionVisualizzate = "";
        List<String> list = new ArrayList<>();
        Map<Integer, DatiCollezione> map = interfacciaOrario.getCompositionStore().getCollections();
        // All collections count as shown when the two counts are equal. Otherwise the names are
        // sorted and joined with commas, and the none text is used for an empty set.
        if (map.size() == setCollezioni.size()) {
            collectionVisualizzate = testi.getString("OccupazioneBinariPanel.allCollections");
        } else {
            for (Integer idc : setCollezioni) {
                list.add(map.get(idc).descrizione);
            }
            Collections.sort(list);
            String temp = null;
            for (String des : list) {
                if (temp == null) {
                    temp = des;
                } else {
                    temp += ", " + des;
                }
            }
            if (list.isEmpty()) {
                temp = testi.getString("OccupazioneBinariPanel.none");
            }
            collectionVisualizzate = MessageFormat.format(testi.getString("OccupazioneBinariPanel.collections"), temp);
        }

        String nomeStazione = localita.getDescrizione(tipoCodice);
        g2d.setFont(new Font("Tahoma", Font.BOLD, 20));
        g2d.drawString(nomeStazione == null ? "" : nomeStazione, 10, 25);
        FontMetrics fm = g2d.getFontMetrics();
        int s = fm.stringWidth(nomeStazione);
        int fontSize = 16;
        // Width left after the location name, which is drawn again here for measuring.
        int limite = getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO - s;

        // The font is set before fontSize is lowered, so on exit the font in use is fontSize+1.
        // Stopping at 8 points leaves fontSize at 7, which enables the trimming below.
        do {
            g2d.setFont(new Font("Tahoma", Font.PLAIN, fontSize));
            fm = g2d.getFontMetrics();
            fontSize--;
        } while (!(fm.stringWidth(collectionVisualizzate) <= limite || fontSize < 8));
        if (map.size() != setCollezioni.size() && !setCollezioni.isEmpty() && fontSize < 8) {
            int size = list.size();
            do {
                String temp = null;
                int c = 0;
                for (String des : list) {
                    if (temp == null) {
                        temp = des;
                    } else {
                        temp += ", " + des;
                    }
                    c++;
                    if (c == size) {
                        break;
                    }
                }
                if (list.isEmpty()) {
                    temp = testi.getString("OccupazioneBinariPanel.none");
                }
                collectionVisualizzate = MessageFormat.format(testi.getString("OccupazioneBinariPanel.collections"), temp);
                if (size != list.size()) {
                    collectionVisualizzate += ", " + MessageFormat.format(testi.getString("OccupazioneBinariPanel.andNmore"), list.size() - size);
                }
                size--;
            } while (!(fm.stringWidth(collectionVisualizzate) <= limite || size < 1));

        }
        // The right edge is aligned with the plot's right border and measured with the last font
        // set.
        g2d.drawString(collectionVisualizzate, getWidth() - MARGINE_DESTRO - fm.stringWidth(collectionVisualizzate), 25);
    }

    /**
     * Keeps the pan between the content overflow and zero. For example, a plot of 1000 px at zoom
     * 3 is 3000 px wide, so offsetMin is -2000 and offsetX stays within -2000..0. At zoom 1 it is
     * pinned to 0.
     */
    private void controllaLimitiOffset() {
        float rapportoPixelOre = zoomX * (getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO) / (durata * 1f);
        double offsetMin = getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO - MARGINE_OFFSET - rapportoPixelOre * durata;
        offsetX = Math.min(offsetX, Math.max(0, offsetMin));
        offsetX = Math.max(offsetX, Math.min(0, offsetMin));
    }

    /**
     * Enables or disables this panel and its form together.
     */
    protected void bloccaSblocca(boolean status) {
        setEnabled(status);
        obcf.setEnabled(status);
    }

    void addFinestraDettagliAperta(DettagliOccupazioneBinariCircolato dettagli) {
        setFinestreDettagliAperte.add(dettagli);
    }

    /**
     * Forwards the short-tick interval to every open detail window, skipping null entries. The
     * update methods below follow the same pattern for the other display settings.
     */
    void updateTaccheCorte(int taccheCorte) {
        for (DettagliOccupazioneBinariCircolato a : setFinestreDettagliAperte) {
            if (a != null) {
                a.updateTaccheCorte(taccheCorte);
            }
        }
    }

    void updateTaccheLunghe(int taccheLunghe) {
        for (DettagliOccupazioneBinariCircolato a : setFinestreDettagliAperte) {
            if (a != null) {
                a.updateTaccheLunghe(taccheLunghe);
            }
        }
    }

    void updateTaccheGrigie(int taccheGrigie) {
        for (DettagliOccupazioneBinariCircolato a : setFinestreDettagliAperte) {
            if (a != null) {
                a.updateTaccheGrigie(taccheGrigie);
            }
        }
    }

    void updateMostraRigheOrizzontali(boolean status) {
        for (DettagliOccupazioneBinariCircolato a : setFinestreDettagliAperte) {
            if (a != null) {
                a.updateMostraRigheOrizzontali(status);
            }
        }
    }

    void updateMostraTaccheCorte(boolean status) {
        for (DettagliOccupazioneBinariCircolato a : setFinestreDettagliAperte) {
            if (a != null) {
                a.updateMostraTaccheCorte(status);
            }
        }
    }

    void updateMostraTaccheLunghe(boolean status) {
        for (DettagliOccupazioneBinariCircolato a : setFinestreDettagliAperte) {
            if (a != null) {
                a.updateMostraTaccheLunghe(status);
            }
        }
    }

    void updateMostraTaccheGrigie(boolean status) {
        for (DettagliOccupazioneBinariCircolato a : setFinestreDettagliAperte) {
            if (a != null) {
                a.updateMostraTaccheGrigie(status);
            }
        }
    }

    /**
     * Forwards the histogram step to each open detail window.
     */
    void updateHistogramStep(int passo) {
        for (DettagliOccupazioneBinariCircolato a : setFinestreDettagliAperte) {
            if (a != null) {
                a.updateHistogramStep(passo);
            }
        }
    }

    /**
     * True when the data comes from a file. It selects the file branches throughout the panel and
     * tells detail windows their source.
     */
    boolean isDaFile() {
        return interfacciaFile != null;
    }

    // Variables declaration
    private JMenuItem jMenuItemAggiungiManovraC;
    /**
     * Menu items built in initComponents. The handlers above act on trenoSelezionato or
     * manovraSelezionata.
     */
    private JMenuItem jMenuItemCollegaSuccessivo;
    private JMenuItem jMenuItemCollegaSuccessivoFamiglia;
    private JMenuItem jMenuItemDuplicaTrenoC;
    private JMenuItem jMenuItemEditManovra;
    private JCheckBoxMenuItem jMenuItemPasseggeri;
    private JMenuItem jMenuItemRimuoviManovraC;
    private JMenuItem jMenuItemRimuoviRostering;
    private JMenuItem jMenuItemSchedaTrenoC;
    private JMenuItem jMenuItemSchedaTrenoR;
    private JMenuItem jMenuItemScollegaGiroMateriale;
    private JMenuItem jMenuItemScollegaGiroMaterialeFamiglia;
    private JMenuItem jMenuItemSpostaBinarioC;
    private JMenuItem jMenuItemSpostaBinarioFamiglia;
    private JMenuItem jMenuItemTrenoC;
    private JMenuItem jMenuItemTrenoR;
    private JPopupMenu jPopupMenuComposizione;
    private JPopupMenu jPopupMenuManovra;
    private JPopupMenu jPopupMenuRotabile;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator2;
    private JPopupMenu.Separator jSeparator3;
    private JPopupMenu.Separator jSeparator4;
    // End of variables declaration
}
