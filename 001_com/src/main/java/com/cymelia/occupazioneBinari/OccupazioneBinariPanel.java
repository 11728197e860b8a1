/*
 * Draws and edits the track occupation chart of one location: time runs left to right and each
 * selected track is a row, with arrival and departure bars meeting at the occupation's midpoint.
 * setIDLocalitaCollezioniTreni builds listaOccupazioniBinario from the stop events in the time
 * window, merging passages that share a connection, then sorts it and runs conflict detection.
 * paintComponent draws the minute grid, the occupations, the track lines, the time labels, the
 * title and the selection rectangle, and rebuilds the hit areas each time. The mouse handlers test
 * those hit areas after removing offsetX, and use them to select trains, pan, zoom, drag a train
 * to another track and select an area while Shift is held. The popup actions change placements and
 * connections through interfacciaOrario, most of them between iniziaModifica and fineModifica, and
 * then call setIDLocalitaCollezioniTreni again to rebuild the chart.
 */
package com.cymelia.occupazioneBinari;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.editor.DuplicaTreniDialog2;
import com.cymelia.format.TimeFormatter;
import com.cymelia.consist.TrainTimetableEditor;
import com.cymelia.consist.EditorOrarioFamiglia;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrenoBase;
import com.cymelia.routing.matching.LocalitaCorrispondenzaException;
import com.cymelia.routing.matching.TrenoCorrispondenzaException;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.localita.StationStop;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.TransformPainter;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.orarioGrafico.AreaNumeroTreno;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiArcoLocalita.LatoStazione;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiColoredListCellModel;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiLocalita;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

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
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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

public class OccupazioneBinariPanel extends JPanel implements TransformPainter {

    /**
     * Foreground colours that getListaNomiTreni gives to list entries. An entry keeps the default
     * colour when its occupation has no missing or out-of-order connection members and has a known
     * track.
     */
    private static final Color COLORE_PIAZZAMENTO_INDETERMINATO = Color.gray;
    private static final Color COLORE_ELEMENTI_CONNECTION_MANCANTI = Color.red;
    private static final Color COLORE_ELEMENTI_CONNECTION_FUORI_ORDINE = new Color(78, 183, 255);

    /**
     * Sort group numbers that getListaNomiTreni assigns together with the matching colour above.
     * ComparatoreOccupazioneTreni receives them through gruppoOrdinamento.
     */
    private static final int GRUPPO_PIAZZAMENTO_INDETERMINATO = 3;
    private static final int GRUPPO_ELEMENTI_CONNECTION_MANCANTI = 2;
    private static final int GRUPPO_ELEMENTI_CONNECTION_FUORI_ORDINE = 1;
    
    
    /**
     * Location being shown. It must be set through setIDLocalitaCollezioniTreni before the panel
     * paints, because paintComponent reads its ID and its type.
     */
    private IDatiLocalita localita;
    private IDatiTipoCodice tipoCodice;
    /**
     * IDs of the collections whose trains are kept during the rebuild. The title compares its size
     * with the total number of collections to decide whether to print the "all collections" text.
     */
    private Set<Integer> setCollezioni;
    /**
     * Extra filter applied during the rebuild. When it is null, every visible train in the chosen
     * collections is kept.
     */
    private Collection<TrenoRiferimento> treniFiltrati;

    /**
     * Flags for the text at the right of the title: the location type, the collections shown, or
     * both.
     */
    protected boolean visualizzaTipoLocalita;
    protected boolean visualizzaCollezioni;

    private ResourceBundle testi;
    /**
     * Owning form. It is the parent of every dialog, and its ob field receives the
     * refreshStazioneLocked flag and the automatic turnaround requests.
     */
    private OccupazioneBinariForm obf;
    private InterfacciaOrario interfacciaOrario;
    /**
     * Taken from the form in the constructor. It gives access to the scenario, to event firing and
     * to the registry of open editor panels.
     */
    private MainWindowController trenoBase;
    /**
     * Copied once in the constructor. When false, the editing menu items are removed, and moving
     * or duplicating trains returns early.
     */
    private boolean scenarioEditabile;
    /**
     * Maps each arc ID at this location to its data. Its lato field decides whether a descriptor
     * is drawn on side S or side D; an arc missing from the map defaults to S.
     */
    private Map<Integer, DatiArcoLocalita> mapDatiArcoLocalita;
    protected Map<Integer, Integer> mapNumeroPassaggiFamiglie;
    /**
     * Trains that passed the filters during the last rebuild. getTreni returns this set.
     */
    private Set<TrenoRiferimento> treniVisualizzati;
    /**
     * Connections of the location, filled at the end of each rebuild. Both manoeuvre editor
     * dialogs receive it.
     */
    private Set<Integer> setDepositi;
    /**
     * Main model of the chart: one entry per occupation of a track, sorted after each rebuild. The
     * move actions change idBinarioPiazzamento in place, so the chart updates before the next
     * rebuild.
     */
    protected List<DatiOccupazioneBinario> listaOccupazioniBinario;
    /**
     * Last mouse position used for panning. It is set on a left press at a station or junction,
     * moves along with each drag event and is cleared on release.
     */
    private Point pIniziale = null;
    /**
     * Horizontal pan in pixels. Painting applies it through translate, hit tests subtract it, and
     * controllaLimitiOffset keeps it between the negative overflow width and 0.
     */
    private double offsetX = 0f;
    /**
     * Horizontal scale factor: at 1 the whole durata fits the plot width. Mouse wheel zoom keeps
     * it between ZOOM_MIN and ZOOM_MAX.
     */
    private float zoomX = 1f;

    private static final int MARGINE_SUPERIORE = 50;
    private static final int MARGINE_INFERIORE = 20;
    private static final int MARGINE_SINISTRO = 40;
    private static final int MARGINE_SINISTRO_ETICHETTE = 10;
    private static final int MARGINE_DESTRO = 40;
    private static final int MARGINE_OFFSET = 0;
    private static final float ZOOM_MIN = 1f;
    private static final float ZOOM_MAX = 45f;

    /**
     * Window shown: it starts at oraInizio hours on day giornata and lasts durata hours. Every x
     * position is computed in seconds relative to giornata*86400 + oraInizio*3600.
     */
    protected int oraInizio;
    protected int durata;
    protected int giornata;

    /**
     * Number formatter. When it is null, descriptors get no number unless compositions are shown,
     * and descriptors without a number draw no label.
     */
    protected TrainNumberFormat formatoNumeroTreno;
    protected String separatoreNumeroTreno;
    /**
     * When false, descriptors whose placement is the default one are skipped while drawing.
     */
    protected boolean disegnaDefault;
    /**
     * When true, the occupation box next to a bar is as wide as deltaOccupazione seconds on the
     * time scale; otherwise it is 1 pixel wide.
     */
    protected boolean disegnaOccupazioni;
    /**
     * When true, the composition description is appended to the train number after " / " during
     * the rebuild.
     */
    protected boolean mostraComposizioni;
    protected boolean nascondiWarningGiri;
    protected boolean mostraOrarioSopra;
    protected boolean mostraOrarioSotto;
    /**
     * Tick intervals in minutes for the minute grid. They are used as a modulus, so each must be
     * non-zero before painting.
     */
    protected int intervalloTaccheCorte;
    protected int intervalloTaccheLunghe;
    protected int intervalloTaccheGrigie;

    /**
     * Hit areas of bars and labels, rebuilt on every paint in content coordinates, before the
     * offsetX translation. The set is null until the first paint; only formMousePressed checks for
     * that.
     */
    private HashSet<AreaNumeroTreno> areeNumeriTreni;
    /**
     * Hit areas of manoeuvre bars, rebuilt together with the train areas.
     */
    private HashSet<AreaManovra> areeManovre;
    /**
     * Passage under the last right click on a train. The popup actions read it later, and a left
     * click clears it.
     */
    private TrenoPassaggio trenoSelezionato;
    private DatiManovra manovraSelezionata;
    /**
     * Passage under the last left press. formMouseReleased consumes it and always clears it before
     * returning.
     */
    private TrenoPassaggio idTrenoDaSpostare;
    /**
     * Fonts derived from the current font on each paint. Labels with a default placement use the
     * plain font, and labels with an explicit placement use the italic one.
     */
    private Font plain;
    private Font italic;
    protected Integer idBinarioScelto;
    /**
     * IDs of the tracks shown as rows. The first paint fills it with every track, and an empty set
     * is refilled with every track. Row heights depend on its size.
     */
    protected Set<Integer> binariSelezionati;
    /**
     * Candidate label spacings in minutes, tried in order by getStep.
     */
    private List<Integer> xSpacings;
    /**
     * Colour mode passed to getColoreTreno during the rebuild. A change shows only after the next
     * rebuild.
     */
    private ModalitaRicerca usaColoriTreni = ModalitaRicerca.DA_TRENO;
    /**
     * Set on release so that the next drag discards the old rectangle and selection and starts a
     * new one.
     */
    private boolean wasReleased = false;
    /**
     * Selection rectangle corners in screen coordinates, with offsetX not removed.
     * getOffsetSelectionRectangle converts them to content coordinates for hit tests.
     */
    private Point startRettangoloSelezione = null;
    private Point endRettangoloSelezione = null;
    /**
     * Selection results filled on mouse release from the hit areas inside the rectangle. Both are
     * null after a plain click and after the start of a new drag.
     */
    private Set<TrenoRiferimento> setTreniSelezionati = null;
    private Set<TrenoPassaggio> setTrenoPassaggioSelezionati = null;
    /**
     * True while the drag was started or continued with Shift held. getRectangleFromPoints returns
     * null when it is false, so a drag without Shift pans and draws no rectangle.
     */
    private boolean isSelectMode = false;

    /**
     * A right click opens the area menu only if the rectangle's corners are at least this many
     * pixels apart.
     */
    private final double MIN_RIGHT_CLICK_DRAG_DISTANCE = 5;

    /**
     * Angle in degrees above the horizontal beyond which a drag counts as moving the train to
     * another track.
     */
    private static final float ALPHA = 60f;

    private final TimeFormatter timeFormatter = new TimeFormatter("HH:mm:ss");

    private static final int MAXCHARS = 25;

    /**
     * Selected passages whose timetable entry is not a transit. Passage numbers start at 1, hence
     * the -1 index into the route. The result is empty when nothing is selected.
     */
    private Set<TrenoPassaggio> getSetTrenoPassaggioSelezionatiSenzaTransiti() {
        Set<TrenoPassaggio> risultato = new HashSet<>();
        if (setTrenoPassaggioSelezionati != null) {
            for (TrenoPassaggio tp : setTrenoPassaggioSelezionati) {
                DatiPercorsoLocalita percorso = interfacciaOrario.getDatiTreni().getPercorso(tp.getIDTreno()).get(tp.getPassaggio() - 1);
                if (percorso.tipoPassaggio != TipoPassaggio.TRANSITO) {
                    risultato.add(tp);
                }
            }
        }
        return risultato;
    }

    /**
     * Distinct trains of the selected passages; a train selected at two passages appears once.
     */
    private Set<TrenoRiferimento> getSetTreniSelezionati() {
        Set<TrenoRiferimento> risultato = new HashSet<>();
        if (setTrenoPassaggioSelezionati != null) {
            for (TrenoPassaggio tp : setTrenoPassaggioSelezionati) {
                risultato.add(tp.getIDTreno());
            }
        }
        return risultato;
    }

    
    /**
     * Connections that own any train area intersecting the current rectangle. They are computed
     * from the rectangle itself rather than from the sets stored on release.
     */
    private Set<DatiTrenoCorrispondente> getGiriSelezionati() {
        Set<DatiTrenoCorrispondente> risultato = new HashSet<>();
        Rectangle2D offsetSelectionRectangle = getOffsetSelectionRectangle();
        for (AreaNumeroTreno area : areeNumeriTreni) {
            if (area.isPartOfArea(offsetSelectionRectangle)) {
                DatiTrenoCorrispondente dtc = interfacciaOrario.getConnectionService().getCorrispondenzaDi(area.idTreno, area.passaggio);
                if (dtc != null) {
                    risultato.add(dtc);
                }
            }
        }
        return risultato;
    }
    /**
     * Creates new form OccupazioneBinariPanel
     */
    public OccupazioneBinariPanel() {
    }

    /**
     * Menu texts are set after initComponents has created the items. In a read-only scenario, the
     * duplicate and move items are taken out of the train popup before it is ever shown.
     */
    public OccupazioneBinariPanel(ResourceBundle testi, OccupazioneBinariForm obf,
            InterfacciaOrario interfacciaOrario) {
        this.testi = testi;
        this.obf = obf;
        this.interfacciaOrario = interfacciaOrario;
        this.trenoBase = obf.trenoBase;
        initComponents();
        mapNumeroPassaggiFamiglie = new HashMap<>();
        this.scenarioEditabile = this.trenoBase.scenario.editabile;
        if (!this.scenarioEditabile) {
            this.jPopupMenuComposizione.remove(this.jMenuItemDuplicaTrenoC);
            this.jPopupMenuComposizione.remove(this.jMenuItemSpostaBinarioC);
            this.jPopupMenuComposizione.remove(this.jMenuItemSpostaBinarioFamiglia);
        }
        this.jMenuItemSchedaTrenoC.setText(testi.getString("OccupazioneBinari.schedaTreno"));
        this.jMenuItemDuplicaTrenoC.setText(testi.getString("OccupazioneBinari.duplicaTreno"));
        this.jMenuItemSpostaBinarioC.setText(testi.getString("OccupazioneBinari.spostaBinario"));
        this.jMenuItemSpostaBinarioFamiglia.setText(testi.getString("OccupazioneBinari.spostaBinarioFamiglia"));
        this.jMenuItemCollegaSuccessivo.setText(testi.getString("OccupazioneBinari.collegaSuccessivo"));
        this.jMenuItemCollegaSuccessivoFamiglia.setText(testi.getString("OccupazioneBinari.collegaSuccessivoFamiglia"));
        this.jMenuItemScollegaGiroMateriale.setText(testi.getString("OccupazioneBinari.scollegaGiroMateriale"));
        this.jMenuItemRimuoviTrenoDaGiro.setText(testi.getString("OccupazioneBinari.rimuoviTrenoDaGiro"));
        this.jMenuItemScollegaGiroMaterialeFamiglia.setText(testi.getString("OccupazioneBinari.scollegaGiroMaterialeFamiglia"));
        this.jMenuItemRimuoviFamigliaDaGiro.setText(testi.getString("OccupazioneBinari.rimuoviFamigliaDaGiro"));
        this.jMenuItemAggiungiManovraC.setText(testi.getString("OccupazioneBinari.aggiungiManovra"));
        this.jMenuItemRimuoviManovraC.setText(testi.getString("OccupazioneBinari.rimuoviManovra"));
        this.jMenuItemSchedaTrenoR.setText(testi.getString("OccupazioneBinari.schedaTreno"));
        this.jMenuItemRimuoviRostering.setText(testi.getString("OccupazioneBinari.rimuoviRostering"));
        this.jMenuItemTurnaroundsBlockedTracks.setText(testi.getString("OccupazioneBinari.turnaroundsBlockedTracks"));
        this.jMenuItemTurnaroundsFreeTracks.setText(testi.getString("OccupazioneBinari.turnaroundsFreeTracks"));
        // getStep returns the first spacing that fits, so the ascending order gives the densest
        // labelling that still fits the width.
        this.xSpacings = new LinkedList<>();

        this.xSpacings.add(5);
        this.xSpacings.add(10);
        this.xSpacings.add(15);
        this.xSpacings.add(20);
        this.xSpacings.add(30);

        // Allows the panel to take keyboard focus and asks for it.
        this.setFocusable(true);
        this.requestFocusInWindow();
    }

    public ModalitaRicerca getUsaColoriTreni() {
        return usaColoriTreni;
    }

    public void setUsaColoriTreni(ModalitaRicerca usaColoriTreni) {
        this.usaColoriTreni = usaColoriTreni;
    }

    
    /**
     * Builds the four popups (train, rolling stock, manoeuvre, selected area) and registers the
     * mouse listeners. The placeholder texts are replaced in the constructor or just before each
     * popup is shown.
     */
    private void initComponents() {

        jPopupMenuComposizione = new JPopupMenu();
        jMenuItemTrenoC = new JMenuItem();
        jMenuItemTrenoOriginC = new JMenuItem();
        jMenuItemTrenoDestinationC = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        jMenuItemSchedaTrenoC = new JMenuItem();
        jMenuItemDuplicaTrenoC = new JMenuItem();
        jSeparator3 = new JPopupMenu.Separator();
        jMenuItemSpostaBinarioC = new JMenuItem();
        jMenuItemSpostaBinarioFamiglia = new JMenuItem();
        jMenuItemCollegaSuccessivo = new JMenuItem();
        jMenuItemCollegaSuccessivoFamiglia = new JMenuItem();
        jMenuItemScollegaGiroMateriale = new JMenuItem();
        jMenuItemRimuoviTrenoDaGiro = new JMenuItem();
        jMenuItemScollegaGiroMaterialeFamiglia = new JMenuItem();
        jMenuItemRimuoviFamigliaDaGiro = new JMenuItem();
        jMenuItemAggiungiManovraC = new JMenuItem();
        jMenuItemRimuoviManovraC = new JMenuItem();
        jSeparator4 = new JPopupMenu.Separator();
        jMenuItemPasseggeri = new JCheckBoxMenuItem();
        jPopupMenuRotabile = new JPopupMenu();
        jMenuItemTrenoR = new JMenuItem();
        jMenuItemTrenoOriginR = new JMenuItem();
        jMenuItemTrenoDestinationR = new JMenuItem();
        jSeparator2 = new JPopupMenu.Separator();
        jMenuItemSchedaTrenoR = new JMenuItem();
        jMenuItemRimuoviRostering = new JMenuItem();
        jPopupMenuManovra = new JPopupMenu();
        jMenuItemEditManovra = new JMenuItem();
        jPopupMenuAreaSelezione = new JPopupMenu();
        jMenuItemCreateConnectionSelectedArea = new JMenuItem();
        jMenuItemMoveToTrack = new JMenuItem();
        jMenuItemRemoveConnections = new JMenuItem();
        jMenuItemTurnaroundsBlockedTracks = new JMenuItem();
        jMenuItemTurnaroundsFreeTracks = new JMenuItem();

        // The first three items of each train popup show the train number, its origin and its
        // destination. They have no listener and are rewritten before each show.
        jMenuItemTrenoC.setText("jMenuItem1");
        jPopupMenuComposizione.add(jMenuItemTrenoC);

        jMenuItemTrenoOriginC.setText("jMenuItem1");
        jPopupMenuComposizione.add(jMenuItemTrenoOriginC);

        jMenuItemTrenoDestinationC.setText("jMenuItem1");
        jPopupMenuComposizione.add(jMenuItemTrenoDestinationC);
        jPopupMenuComposizione.add(jSeparator1);

        jMenuItemSchedaTrenoC.setText("jMenuItem1");
        jMenuItemSchedaTrenoC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSchedaTrenoCActionPerformed(evt);
            }
        });
        jPopupMenuComposizione.add(jMenuItemSchedaTrenoC);

        jMenuItemDuplicaTrenoC.setText("jMenuItem1");
        jMenuItemDuplicaTrenoC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemDuplicaTrenoCActionPerformed(evt);
            }
        });
        jPopupMenuComposizione.add(jMenuItemDuplicaTrenoC);
        jPopupMenuComposizione.add(jSeparator3);

        jMenuItemSpostaBinarioC.setText("jMenuItem2");
        jMenuItemSpostaBinarioC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSpostaBinarioCActionPerformed(evt);
            }
        });
        jPopupMenuComposizione.add(jMenuItemSpostaBinarioC);

        jMenuItemSpostaBinarioFamiglia.setText("jMenuItem1");
        jMenuItemSpostaBinarioFamiglia.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSpostaBinarioFamigliaActionPerformed(evt);
            }
        });
        jPopupMenuComposizione.add(jMenuItemSpostaBinarioFamiglia);

        jMenuItemCollegaSuccessivo.setText("jMenuItem1");
        jMenuItemCollegaSuccessivo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCollegaSuccessivoActionPerformed(evt);
            }
        });
        jPopupMenuComposizione.add(jMenuItemCollegaSuccessivo);

        jMenuItemCollegaSuccessivoFamiglia.setText("jMenuItem1");
        jMenuItemCollegaSuccessivoFamiglia.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCollegaSuccessivoFamigliaActionPerformed(evt);
            }
        });
        jPopupMenuComposizione.add(jMenuItemCollegaSuccessivoFamiglia);

        jMenuItemScollegaGiroMateriale.setText("jMenuItem1");
        jMenuItemScollegaGiroMateriale.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemScollegaGiroMaterialeActionPerformed(evt);
            }
        });
        jPopupMenuComposizione.add(jMenuItemScollegaGiroMateriale);

        jMenuItemRimuoviTrenoDaGiro.setText("jMenuItem1");
        jMenuItemRimuoviTrenoDaGiro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemRimuoviTrenoDaGiroActionPerformed(evt);
            }
        });
        jPopupMenuComposizione.add(jMenuItemRimuoviTrenoDaGiro);

        jMenuItemScollegaGiroMaterialeFamiglia.setText("jMenuItem2");
        jMenuItemScollegaGiroMaterialeFamiglia.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemScollegaGiroMaterialeFamigliaActionPerformed(evt);
            }
        });
        jPopupMenuComposizione.add(jMenuItemScollegaGiroMaterialeFamiglia);

        jMenuItemRimuoviFamigliaDaGiro.setText("jMenuItem1");
        jMenuItemRimuoviFamigliaDaGiro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemRimuoviFamigliaDaGiroActionPerformed(evt);
            }
        });
        jPopupMenuComposizione.add(jMenuItemRimuoviFamigliaDaGiro);

        jMenuItemAggiungiManovraC.setText("jMenuItem1");
        jMenuItemAggiungiManovraC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemAggiungiManovraCActionPerformed(evt);
            }
        });
        jPopupMenuComposizione.add(jMenuItemAggiungiManovraC);

        jMenuItemRimuoviManovraC.setText("jMenuItem1");
        jMenuItemRimuoviManovraC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemRimuoviManovraCActionPerformed(evt);
            }
        });

        jPopupMenuComposizione.add(jMenuItemRimuoviManovraC);
        jPopupMenuComposizione.add(jSeparator4);

        // Starts selected. Its state is set again from the passage's connection each time the
        // train popup opens.
        jMenuItemPasseggeri.setSelected(true);
        jMenuItemPasseggeri.setText("Passengers connection");
        jMenuItemPasseggeri.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jMenuItemPasseggeriItemStateChanged(evt);
            }
        });
        jMenuItemPasseggeri.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemPasseggeriActionPerformed(evt);
            }
        });
        jPopupMenuComposizione.add(jMenuItemPasseggeri);

        jMenuItemTrenoR.setText("jMenuItem1");
        jPopupMenuRotabile.add(jMenuItemTrenoR);

        jMenuItemTrenoOriginR.setText("jMenuItem1");
        jPopupMenuRotabile.add(jMenuItemTrenoOriginR);

        jMenuItemTrenoDestinationR.setText("jMenuItem1");
        jPopupMenuRotabile.add(jMenuItemTrenoDestinationR);
        jPopupMenuRotabile.add(jSeparator2);

        jMenuItemSchedaTrenoR.setText("jMenuItem1");
        jMenuItemSchedaTrenoR.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSchedaTrenoRActionPerformed(evt);
            }
        });
        jPopupMenuRotabile.add(jMenuItemSchedaTrenoR);

        jMenuItemRimuoviRostering.setText("jMenuItem1");
        jMenuItemRimuoviRostering.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemRimuoviRosteringActionPerformed(evt);
            }
        });
        jPopupMenuRotabile.add(jMenuItemRimuoviRostering);

        jMenuItemEditManovra.setText("jMenuItem1");
        jMenuItemEditManovra.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemEditManovraActionPerformed(evt);
            }
        });
        jPopupMenuManovra.add(jMenuItemEditManovra);

        jMenuItemCreateConnectionSelectedArea.setText("jMenuItem1");
        jMenuItemCreateConnectionSelectedArea.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCreateConnectionSelectedAreaActionPerformed(evt);
            }
        });
        jPopupMenuAreaSelezione.add(jMenuItemCreateConnectionSelectedArea);

        jMenuItemMoveToTrack.setText("jMenuItem2");
        jMenuItemMoveToTrack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemMoveToTrackActionPerformed(evt);
            }
        });
        jPopupMenuAreaSelezione.add(jMenuItemMoveToTrack);

        jMenuItemRemoveConnections.setText("jMenuItem1");
        jMenuItemRemoveConnections.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemRemoveConnectionsActionPerformed(evt);
            }
        });
        jPopupMenuAreaSelezione.add(jMenuItemRemoveConnections);

        jMenuItemTurnaroundsBlockedTracks.setText("jMenuItem1");
        jMenuItemTurnaroundsBlockedTracks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemTurnaroundsBlockedTracksActionPerformed(evt);
            }
        });
        jPopupMenuAreaSelezione.add(jMenuItemTurnaroundsBlockedTracks);

        jMenuItemTurnaroundsFreeTracks.setText("jMenuItem2");
        jMenuItemTurnaroundsFreeTracks.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItemTurnaroundsFreeTracksActionPerformed(evt);
            }
        });
        jPopupMenuAreaSelezione.add(jMenuItemTurnaroundsFreeTracks);

        // All mouse gestures go through these listeners to the form* handlers. Swing delivers
        // pressed, then released, then clicked, so a click sees the selection sets that the
        // release has just filled.
        setBackground(new Color(255, 255, 255));
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent evt) {
                formMouseDragged(evt);
            }
        });
        addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent evt) {
                formMouseWheelMoved(evt);
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                formMouseClicked(evt);
            }
            public void mousePressed(MouseEvent evt) {
                formMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                formMouseReleased(evt);
            }
        });

        // The panel has no child components; the layout only gives it a preferred size of 400 by
        // 300 that can grow without limit.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE)
        );
    }

    /**
     * Popup menus and their items. They are reused for every show, and their texts and visibility
     * are changed just before showing.
     */
    private JMenuItem jMenuItemAggiungiManovraC;
    private JMenuItem jMenuItemCollegaSuccessivo;
    private JMenuItem jMenuItemCollegaSuccessivoFamiglia;
    private JMenuItem jMenuItemCreateConnectionSelectedArea;
    private JMenuItem jMenuItemDuplicaTrenoC;
    private JMenuItem jMenuItemEditManovra;
    private JMenuItem jMenuItemMoveToTrack;
    private JCheckBoxMenuItem jMenuItemPasseggeri;
    private JMenuItem jMenuItemRemoveConnections;
    private JMenuItem jMenuItemRimuoviFamigliaDaGiro;
    private JMenuItem jMenuItemRimuoviManovraC;
    private JMenuItem jMenuItemRimuoviRostering;
    private JMenuItem jMenuItemRimuoviTrenoDaGiro;
    private JMenuItem jMenuItemSchedaTrenoC;
    private JMenuItem jMenuItemSchedaTrenoR;
    private JMenuItem jMenuItemScollegaGiroMateriale;
    private JMenuItem jMenuItemScollegaGiroMaterialeFamiglia;
    private JMenuItem jMenuItemSpostaBinarioC;
    private JMenuItem jMenuItemSpostaBinarioFamiglia;
    private JMenuItem jMenuItemTrenoC;
    private JMenuItem jMenuItemTrenoDestinationC;
    private JMenuItem jMenuItemTrenoDestinationR;
    private JMenuItem jMenuItemTrenoOriginC;
    private JMenuItem jMenuItemTrenoOriginR;
    private JMenuItem jMenuItemTrenoR;
    private JMenuItem jMenuItemTurnaroundsBlockedTracks;
    private JMenuItem jMenuItemTurnaroundsFreeTracks;
    private JPopupMenu jPopupMenuAreaSelezione;
    private JPopupMenu jPopupMenuComposizione;
    private JPopupMenu jPopupMenuManovra;
    private JPopupMenu jPopupMenuRotabile;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator2;
    private JPopupMenu.Separator jSeparator3;
    private JPopupMenu.Separator jSeparator4;

    /**
     * Dispatches a click. A right click inside a dragged selection opens the area menu. A single
     * left click starts a fresh point selection and stops. A double left click or any other button
     * is hit-tested against train areas first and manoeuvre areas second.
     */
    final void formMouseClicked(MouseEvent evt) {
        // The rectangle is null unless Shift select mode is on, so the area menu appears only
        // after a Shift drag.
        Rectangle2D rectFromPoints = getRectangleFromPoints(startRettangoloSelezione, endRettangoloSelezione);

        if (evt.getButton() == MouseEvent.BUTTON3 // if right click released
                && rectFromPoints != null && startRettangoloSelezione.distance(endRettangoloSelezione) >= MIN_RIGHT_CLICK_DRAG_DISTANCE // and there is a drag distance
                && rectFromPoints.contains(evt.getPoint()) // and the click is inside the selection rectangle
                ) {
            Set<TrenoRiferimento> treniSelezionati = getSetTreniSelezionati();
            if (treniSelezionati.isEmpty()) {
                return;
            }
            this.jMenuItemCreateConnectionSelectedArea.setVisible(!treniSelezionati.isEmpty());
            this.jMenuItemCreateConnectionSelectedArea.setText(MessageFormat.format(this.testi.getString("OccupazioneBinari.createConnectionSelectedArea"), treniSelezionati.size()));

            this.jMenuItemMoveToTrack.setVisible(!setTreniSelezionati.isEmpty());
            this.jMenuItemMoveToTrack.setText(MessageFormat.format(this.testi.getString("OccupazioneBinari.moveToTrackSelectedArea"), setTreniSelezionati.size()));
            
            Set<DatiTrenoCorrispondente> giriCorrispondenza = getGiriSelezionati();
            
            this.jMenuItemRemoveConnections.setText(MessageFormat.format(this.testi.getString("OccupazioneBinari.deleteConnectionsSelectedArea"), giriCorrispondenza.size()));
            this.jMenuItemRemoveConnections.setVisible(!giriCorrispondenza.isEmpty());
            
            // Moving to a track and free-track turnarounds apply only at stations and junctions,
            // so their visibility is set again from the location type just before the menu opens.
            if (this.jMenuItemCreateConnectionSelectedArea.isVisible() || this.jMenuItemMoveToTrack.isVisible() || this.jMenuItemRemoveConnections.isVisible()) {
                this.jMenuItemMoveToTrack.setVisible(localita.getTipo().isStazione() || localita.getTipo().isBivio());
                this.jMenuItemTurnaroundsFreeTracks.setVisible(localita.getTipo().isStazione() || localita.getTipo().isBivio());
                jPopupMenuAreaSelezione.show(evt.getComponent(), evt.getX(), evt.getY());
            }

            return;
        }

        // Any click that does not open the area menu discards the previous selection.
        startRettangoloSelezione = null;
        endRettangoloSelezione = null;
        setTreniSelezionati = null;
        setTrenoPassaggioSelezionati = null;
        isSelectMode = false;
        // I deseleziono il treno, perchè il click sinistro implica che nessun treno sia selezionato.
        if (evt.getButton() == MouseEvent.BUTTON1) {
            trenoSelezionato = null;
            startRettangoloSelezione = evt.getPoint();
            endRettangoloSelezione = evt.getPoint();
            if (evt.isShiftDown()) {
                isSelectMode = true;
            }
            // Single left clicks stop here, so only double left clicks and other buttons reach the
            // hit tests below.
            if (evt.getClickCount() < 2) {
                return;
            }
        }

        try {
            // Hit areas are stored in content coordinates, so the click's x is shifted back by the
            // rounded pan offset.
            for (AreaNumeroTreno area : areeNumeriTreni) {
                if (area.seleziona(evt.getX() - (int) Math
                        .round(offsetX), evt.getY())) {
                    if (evt.getButton() == MouseEvent.BUTTON3) {
                        // Stays null when the passage is in no connection at this location; that
                        // disables the passenger checkbox.
                        Boolean corrispondenzaPasseggeri = null;
                        for (DatiTrenoCorrispondente dtc : this.interfacciaOrario.getConnectionService()
                                .getCorrispondenzeTreno(localita.getID())) {
                            TrenoPassaggioCorrispondenza tpc = dtc.findTrenoPassaggioCorrispondenza(area.idTreno);
                            if (tpc != null && tpc.getPassaggio() == area.passaggio) {
                                corrispondenzaPasseggeri = tpc.corrispondenzaPasseggeri;
                                break;
                            }
                        }

                        boolean trenoNonInRotabile = true;

                        if (trenoNonInRotabile) {
                            DatiPercorsoLocalita p1 = this.interfacciaOrario.getDatiTreni().getPercorso(area.idTreno).getFirst();
                            DatiPercorsoLocalita p2 = this.interfacciaOrario.getDatiTreni().getPercorso(area.idTreno).getLast();
                            String str1 = this.interfacciaOrario.getRete().getNomeLocalita(p1.idLocalita, this.tipoCodice.getID());
                            String str2 = this.interfacciaOrario.getRete().getNomeLocalita(p2.idLocalita, this.tipoCodice.getID());
                            // Names longer than 28 characters are cut to 25 characters plus "...",
                            // so a 30-character name becomes 28 characters long.
                            if (str1.length() > 28) {
                                str1 = str1.substring(0, 25) + "...";
                            }
                            if (str2.length() > 28) {
                                str2 = str2.substring(0, 25) + "...";
                            }
                            // Departure time from the first route entry and arrival time from the
                            // last one, both formatted as HH:mm:ss.
                            String str3 = timeFormatter.formatta(p1.oraPartenza.intValue());
                            String str4 = timeFormatter.formatta(p2.oraArrivo.intValue());
                            if (trenoNonInRotabile) {
                                this.jMenuItemTrenoC.setText(area.numeroTreno);
                                this.jMenuItemTrenoOriginC.setText(MessageFormat.format(testi.getString("OccupazioniBinari.luogoOraPartenza"), str1, str3));
                                this.jMenuItemTrenoDestinationC.setText(MessageFormat.format(testi.getString("OccupazioniBinari.luogoOraArrivo"), str2, str4));

                                this.jMenuItemPasseggeri.setEnabled(corrispondenzaPasseggeri != null);
                                this.jMenuItemPasseggeri.setSelected(Boolean.TRUE.equals(corrispondenzaPasseggeri));
                                // Moving a train to another track makes sense only at stations and
                                // junctions, so the items are hidden at other locations.
                                this.jMenuItemSpostaBinarioC.setVisible(
                                        this.localita.getTipo().isStazione() || this.localita.getTipo().isBivio());
                                this.jMenuItemSpostaBinarioFamiglia.setVisible(
                                        this.localita.getTipo().isStazione() || this.localita.getTipo().isBivio());

                                jPopupMenuComposizione.show(evt.getComponent(), evt.getX(), evt.getY());
                            } else {
                                this.jMenuItemTrenoR.setText(area.numeroTreno);
                                this.jMenuItemTrenoOriginR.setText(MessageFormat.format(testi.getString("OccupazioniBinari.luogoOraPartenza"), str1, str3));
                                this.jMenuItemTrenoDestinationR.setText(MessageFormat.format(testi.getString("OccupazioniBinari.luogoOraArrivo"), str2, str4));
                                jPopupMenuRotabile.show(evt.getComponent(), evt.getX(), evt.getY());
                            }

                        }
                        // Set after the popup is shown. The menu actions run later, when the user
                        // picks an item, so they see this value.
                        trenoSelezionato = new TrenoPassaggio(area.idTreno, area.passaggio);

                    }
                    // A double left click fixes the placement: each non-manoeuvre descriptor of
                    // this passage has its occupation's current track written as an explicit
                    // placement. The writes are grouped into one modification, and an
                    // ErroreComposizione on a single descriptor is skipped.
                    if (evt.getClickCount() > 1 && evt.getButton() == MouseEvent.BUTTON1 && scenarioEditabile
                            && (localita.getTipo().isStazione() || localita.getTipo().isBivio())) {
                        this.interfacciaOrario.getGestoreModifiche().iniziaModifica();
                        for (DatiOccupazioneBinario dob : this.listaOccupazioniBinario) {
                            for (DescrittoreTreno dt : dob.descrittoreArrivo) {
                                if (dt.datiManovra == null && dt.trenoPassaggio.idTreno.equals(area.idTreno) && dt.trenoPassaggio.passaggio == area.passaggio) {
                                    try {
                                        this.interfacciaOrario.getDatiTreni().setBinarioPiazzamento(dt.trenoPassaggio.idTreno, dt.trenoPassaggio.passaggio, dob.idBinarioPiazzamento);
                                    } catch (ErroreComposizione ex) {
                                        // ignoro
                                    }
                                }
                            }
                            for (DescrittoreTreno dt : dob.descrittorePartenza) {
                                if (dt.datiManovra == null && dt.trenoPassaggio.idTreno.equals(area.idTreno) && dt.trenoPassaggio.passaggio == area.passaggio) {
                                    try {
                                        this.interfacciaOrario.getDatiTreni().setBinarioPiazzamento(dt.trenoPassaggio.idTreno, dt.trenoPassaggio.passaggio, dob.idBinarioPiazzamento);
                                    } catch (ErroreComposizione ex) {
                                        // ignoro
                                    }
                                }
                            }
                        }

                        this.interfacciaOrario.getGestoreModifiche().fineModifica();
                    }
                    // The first matching train area ends the handler, so manoeuvre areas are
                    // tested only when no train area matched.
                    return;
                }
            }
            this.interfacciaOrario.getGestoreModifiche().fineModifica();
        } catch (ErroreFamigliaNonValida ex) {
            Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
        }

        // Each matching manoeuvre area replaces manovraSelezionata and shows the menu again, so
        // with overlapping areas the last one in the HashSet's iteration order is kept.
        for (AreaManovra area : this.areeManovre) {
            if (area.seleziona(evt.getX() - (int) Math.round(offsetX), evt.getY())) {
                if (evt.getButton() == MouseEvent.BUTTON3) {
                    manovraSelezionata = area.dm;
                    this.jMenuItemEditManovra.setText(testi.getString("OccupazioneBinari.modificaManovra"));
                    jPopupMenuManovra.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
        }
    }

    /**
     * Moves the selected passage to a track chosen in a dialog. The first occupation, in list
     * order, that holds the passage without a manoeuvre is updated in place and in the timetable,
     * and the conflicts are then recomputed.
     */
    final void jMenuItemSpostaBinarioCActionPerformed(ActionEvent evt) {
        if (!this.scenarioEditabile) {
            return;
        }
        if (!this.localita.getTipo().isStazione() && !this.localita.getTipo().isBivio()) {
            return;
        }

        List<String> binariQuery = new LinkedList<>();
        String nomeStarting = null;
        DatiOccupazioneBinario dob = null;
        Iterator<DatiOccupazioneBinario> it = this.listaOccupazioniBinario.iterator();
        // Stops at the first occupation that contains the passage; both its arrival and its
        // departure descriptors are checked.
        while (it.hasNext() && dob == null) {
            DatiOccupazioneBinario d = it.next();
            for (DescrittoreTreno dt : d.descrittoreArrivo) {
                if (dt.datiManovra == null && dt.trenoPassaggio.equals(trenoSelezionato)) {
                    dob = d;
                }
            }
            for (DescrittoreTreno dt : d.descrittorePartenza) {
                if (dt.datiManovra == null && dt.trenoPassaggio.equals(trenoSelezionato)) {
                    dob = d;
                }
            }
        }
        if (dob != null) {
            Map<Integer, DatiBinario> binariMap = this.interfacciaOrario.getRete()
                    .getBinari(this.localita.getID());

            // Ordering by posizione lists the tracks top to bottom as drawn. Two tracks with the
            // same posizione keep only the one put last.
            Map<Integer, DatiBinario> binariMapQuery = new TreeMap<>();

            for (DatiBinario b : binariMap.values()) {
                binariMapQuery.put(b.posizione, b);
            }

            for (DatiBinario b : binariMapQuery.values()) {
                String descrizione = b.getDescrizione(this.tipoCodice);
                binariQuery.add(descrizione);
                // Marks the current track as the dialog's default answer. It stays null when no
                // track matches.
                if (b.idBinario == dob.idBinarioPiazzamento) {
                    nomeStarting = descrizione;
                }
            }
            Object binario = Dialogs.askOption(this.obf, this.testi.getString("OccupazioneBinari.binarioDestinazione"), "",
                    Dialogs.QUESTION_MESSAGE_TYPE,
                    null,
                    binariQuery.toArray(),
                    nomeStarting);
            // Null when the dialog is cancelled, in which case nothing is written.
            if (binario != null) {
                // The choice is a description string, so it is matched back to a track by
                // comparing descriptions. Every track with that description is applied in turn.
                for (DatiBinario b : binariMap.values()) {
                    if (b.getDescrizione(this.tipoCodice).equals(binario.toString())) {
                        dob.idBinarioPiazzamento = b.idBinario;
                        try {
                            this.interfacciaOrario.getDatiTreni().setBinarioPiazzamento(this.trenoSelezionato.getIDTreno(),
                                    this.trenoSelezionato.getPassaggio(), b.idBinario);
                        } catch (ErroreFamigliaNonValida | ErroreComposizione ex) {
                            Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                        }
                    }
                }
            }
        }
        // Runs even when nothing changed, so the conflitto flags used by painting always match the
        // list.
        CercaConflitti.rilevaConflitti(this.listaOccupazioniBinario,
                this.interfacciaOrario.getRete().getBinari(this.localita.getID()), true);
    }

    /**
     * Prepares a drag. It ignores non-left buttons and locations that are neither stations nor
     * junctions. It stores the panning start point and, if the press is on a train area, the
     * passage to move.
     */
    final void formMousePressed(MouseEvent evt) {
        if (evt.getButton() != MouseEvent.BUTTON1) {
            return;
        }

        if (!this.localita.getTipo().isStazione() && !this.localita.getTipo().isBivio()) {
            return;
        }
        this.pIniziale = evt.getPoint();
        if (areeNumeriTreni == null) {
            return;
        }
        // There is no break, so when areas overlap, the last matching area in iteration order sets
        // the passage to move.
        for (AreaNumeroTreno area : areeNumeriTreni) {

            if (area.seleziona(evt.getX() - (int) Math
                    .round(offsetX), evt.getY())) {
                idTrenoDaSpostare = new TrenoPassaggio(area.idTreno, area.passaggio);
            }
        }
        repaint();
    }

    /**
     * True when the drag is steeper than ALPHA from the horizontal, meaning |dx| < |dy| /
     * tan(60°). With dx 10 and dy 20, 20 / 1.732 = 11.5 > 10, so the train moves. With dx 15 and
     * the same dy it does not.
     */
    private boolean isTrainToBeMoved(Point pIniziale, Point pFinale) {
        return pIniziale != null && pFinale != null && Math.abs(pIniziale.getX() - pFinale.getX()) < Math
                .abs(pIniziale.getY() - pFinale.getY()) / Math
                .tan(Math.toRadians(ALPHA));
    }

    /**
     * Ends a gesture. It fills the selection from the areas inside the rectangle and announces the
     * selected trains. If a train was pressed, the scenario is editable and the drag was steep
     * enough, it moves that passage to the row nearest to the release point.
     */
    final void formMouseReleased(MouseEvent evt) {
        this.wasReleased = true;

        // Drag start and end in content coordinates. Only the steepness test below uses them.
        Point start = this.startRettangoloSelezione == null ? null
                : new Point((int) ((float) startRettangoloSelezione.x - offsetX), startRettangoloSelezione.y);
        Point end = this.endRettangoloSelezione == null ? null
                : new Point((int) ((float) endRettangoloSelezione.x - offsetX), endRettangoloSelezione.y);
        Rectangle2D rect = getOffsetSelectionRectangle();

        // New sets are created on every release, so a release outside select mode leaves an empty
        // selection.
        setTreniSelezionati = new HashSet<>();
        setTrenoPassaggioSelezionati = new HashSet<>();
        
        if (rect != null) {
            for (AreaNumeroTreno area : areeNumeriTreni) {
                if (area.isPartOfArea(rect)) {
                    setTreniSelezionati.add(area.idTreno);
                    setTrenoPassaggioSelezionati.add(new TrenoPassaggio(area.idTreno, area.passaggio));
                }
            }
        }
        this.repaint();

        if (!setTreniSelezionati.isEmpty()) {
            // Listeners of TrenoScheduleListener get the selected trains; no event is fired for an
            // empty selection.
            this.trenoBase.trenoMain.fireEvent(TrenoScheduleListener.class, setTreniSelezionati);
        }
        this.pIniziale = null;
        // Without a pressed train or in a read-only scenario, the release ends here and the
        // pending move is cleared.
        if (this.idTrenoDaSpostare == null || !this.scenarioEditabile) {
            this.idTrenoDaSpostare = null;
            return;
        }

        if (isTrainToBeMoved(start, end)) {
            // Row pitch for this hit test is the plot height divided by the number of shown
            // tracks. With height 470 and 4 tracks it is 400/4 = 100, so row centres are at 100,
            // 200, 300 and 400, and a release at y 230 picks the second track.
            float altezzaSpazioBinari = (this.getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE) / (this.binariSelezionati.size() + 0F);
            int spazioIniziale = MARGINE_SUPERIORE;
            float xAlbero = spazioIniziale + altezzaSpazioBinari / 2;
            DatiBinario dBinario = null;
            float dMin = Float.MAX_VALUE;

            Map<Integer, DatiBinario> binariMap = this.interfacciaOrario.getRete()
                    .getBinari(this.localita.getID());

            Map<Integer, DatiBinario> binariMapQuery = new TreeMap<>();

            for (DatiBinario b : binariMap.values()) {
                binariMapQuery.put(b.posizione, b);
            }

            // Only shown tracks count as rows, and they are visited in posizione order so that the
            // k-th centre matches the k-th row.
            for (DatiBinario b : binariMapQuery.values()) {
                if (!this.binariSelezionati.contains(b.idBinario)) {
                    continue;
                }
                float d = Math.abs(xAlbero - evt.getY());
                if (d < dMin) {
                    dMin = d;
                    dBinario = b;
                }
                xAlbero += altezzaSpazioBinari;
            }
            if (dBinario != null) {
                DatiOccupazioneBinario occupazioneBinario = null;
                // There is no break, so the last occupation in the list that holds the moved
                // passage is the one updated.
                for (DatiOccupazioneBinario dob : this.listaOccupazioniBinario) {
                    for (DescrittoreTreno dt : dob.descrittoreArrivo) {
                        if (dt.trenoPassaggio != null && dt.trenoPassaggio.equals(idTrenoDaSpostare)) {
                            occupazioneBinario = dob;
                        }
                    }
                    for (DescrittoreTreno dt : dob.descrittorePartenza) {
                        if (dt.trenoPassaggio != null && dt.trenoPassaggio.equals(idTrenoDaSpostare)) {
                            occupazioneBinario = dob;
                        }
                    }
                }
                if (occupazioneBinario != null) {
                    // Writes only when the track really changes; a null placement always counts as
                    // a change.
                    if (occupazioneBinario.idBinarioPiazzamento == null
                            || occupazioneBinario.idBinarioPiazzamento != dBinario.idBinario) {
                        occupazioneBinario.idBinarioPiazzamento = dBinario.idBinario;
                        try {
                            this.interfacciaOrario.getDatiTreni().setBinarioPiazzamento(this.idTrenoDaSpostare.getIDTreno(),
                                    this.idTrenoDaSpostare.getPassaggio(), dBinario.idBinario);
                        } catch (ErroreFamigliaNonValida | ErroreComposizione ex) {
                            Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                        }
                    }
                }
                // Conflicts are recomputed whenever a target row was found, even when the track
                // stayed the same.
                CercaConflitti.rilevaConflitti(this.listaOccupazioniBinario,
                        this.interfacciaOrario.getRete().getBinari(this.localita.getID()), true);
            }
        }

        this.idTrenoDaSpostare = null;
        this.repaint();
    }

    /**
     * Links, then rebuilds the chart so that the merged occupation shows.
     */
    final void jMenuItemCollegaSuccessivoActionPerformed(ActionEvent evt) {
        collegaTreni(this.trenoSelezionato, true);
        this.setIDLocalitaCollezioniTreni(localita, this.setCollezioni, treniFiltrati);

    }

    final void jMenuItemScollegaGiroMaterialeActionPerformed(ActionEvent evt) {
        rimuoviGiroCollegatoATrenoPassaggio(this.trenoSelezionato);
        this.setIDLocalitaCollezioniTreni(localita, this.setCollezioni, treniFiltrati);
    }

    /**
     * Opens the manoeuvre editor for the first occupation holding the selected passage. It reuses
     * the occupation's existing manoeuvre if there is one; otherwise it makes a new one tied to
     * that occupation's connection.
     */
    final void jMenuItemAggiungiManovraCActionPerformed(ActionEvent evt) {
        for (DatiOccupazioneBinario d : this.listaOccupazioniBinario) {
            boolean arrivo = false;
            boolean partenza = false;
            DatiManovra dmManovra = null;
            for (DescrittoreTreno dt : d.descrittoreArrivo) {
                if (dt.trenoPassaggio != null && dt.trenoPassaggio.equals(trenoSelezionato)) {
                    arrivo = true;
                }
                if (dt.datiManovra != null) {
                    dmManovra = dt.datiManovra;
                }
            }
            for (DescrittoreTreno dt : d.descrittorePartenza) {
                if (dt.trenoPassaggio != null && dt.trenoPassaggio.equals(trenoSelezionato)) {
                    partenza = true;
                }
                if (dt.datiManovra != null) {
                    dmManovra = dt.datiManovra;
                }
            }
            if (arrivo || partenza) {
                if (dmManovra == null) {
                    dmManovra = new DatiManovra();
                    // A passage found among the arrivals makes a manoeuvre coming from the depot.
                    // A passage that both arrives and departs also counts as arriving.
                    dmManovra.arrivoDaDeposito = arrivo;
                    dmManovra.idCorrispondenza = d.idCorrispondenza;
                }
                EditorManovraDialog ematD = new EditorManovraDialog(this.obf, this.interfacciaOrario, this.testi, dmManovra, trenoSelezionato, d.idBinarioPiazzamento, arrivo, this.tipoCodice, setDepositi);
                ematD.setVisible(true);
                break;
            }
        }
    }

    /**
     * For the first occupation holding the selected passage, passes that occupation's connection
     * and its manoeuvre's arrivoDaDeposito flag to setCorrispondenzaAttiva. An occupation without
     * a manoeuvre leads to no call.
     */
    final void jMenuItemRimuoviManovraCActionPerformed(ActionEvent evt) {
        for (DatiOccupazioneBinario d : this.listaOccupazioniBinario) {
            boolean arrivo = false;
            boolean partenza = false;
            DatiManovra dmManovra = null;
            for (DescrittoreTreno dt : d.descrittoreArrivo) {
                if (dt.trenoPassaggio != null && dt.trenoPassaggio.equals(trenoSelezionato)) {
                    arrivo = true;
                }
                if (dt.datiManovra != null) {
                    dmManovra = dt.datiManovra;
                }
            }
            for (DescrittoreTreno dt : d.descrittorePartenza) {
                if (dt.trenoPassaggio != null && dt.trenoPassaggio.equals(trenoSelezionato)) {
                    partenza = true;
                }
                if (dt.datiManovra != null) {
                    dmManovra = dt.datiManovra;
                }
            }
            if (arrivo || partenza) {
                if (dmManovra != null) {
                    try {
                        this.interfacciaOrario.getConnectionService().setCorrispondenzaAttiva(d.idCorrispondenza, dmManovra.arrivoDaDeposito);
                    } catch (ErroreFamigliaNonValida ex) {
                        Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    }
                }
                break;
            }
        }
    }

    /**
     * Moves every family train of the selected passage's occupation to the chosen track by
     * changing the family's placement at each train's position in the family route. All the writes
     * form one modification.
     */
    final void jMenuItemSpostaBinarioFamigliaActionPerformed(ActionEvent evt) {
        if (!this.scenarioEditabile) {
            return;
        }
        if (!this.localita.getTipo().isStazione() && !this.localita.getTipo().isBivio()) {
            return;
        }

        List<String> binariQuery = new LinkedList<>();
        String nomeStarting = null;
        DatiOccupazioneBinario dob = null;
        Iterator<DatiOccupazioneBinario> it = this.listaOccupazioniBinario.iterator();
        while (it.hasNext() && dob == null) {
            DatiOccupazioneBinario d = it.next();
            for (DescrittoreTreno dt : d.descrittoreArrivo) {
                if (dt.datiManovra == null && dt.trenoPassaggio.equals(trenoSelezionato)) {
                    dob = d;
                }
            }
            for (DescrittoreTreno dt : d.descrittorePartenza) {
                if (dt.datiManovra == null && dt.trenoPassaggio.equals(trenoSelezionato)) {
                    dob = d;
                }
            }
        }
        Map<Integer, DatiBinario> binariMap = this.interfacciaOrario.getRete()
                .getBinari(this.localita.getID());
        if (dob != null) {
            // Unlike the single-train move, the options are listed in the map's own order rather
            // than sorted by posizione.
            for (DatiBinario b : binariMap.values()) {
                String descrizione = b.getDescrizione(this.tipoCodice);
                binariQuery.add(descrizione);
                if (b.idBinario == dob.idBinarioPiazzamento) {
                    nomeStarting = descrizione;
                }
            }
            Object binario = Dialogs.askOption(this.obf, this.testi.getString("OccupazioneBinari.binarioDestinazione"), "",
                    Dialogs.QUESTION_MESSAGE_TYPE,
                    null,
                    binariQuery.toArray(),
                    nomeStarting);
            if (binario != null) {
                try {
                    this.interfacciaOrario.getGestoreModifiche().iniziaModifica();
                    for (DatiBinario b : binariMap.values()) {
                        if (b.getDescrizione(this.tipoCodice).equals(binario.toString())) {
                            Set<DescrittoreTreno> treniDaSpostare = new HashSet<>();
                            for (DescrittoreTreno dt : dob.descrittoreArrivo) {
                                // Single trains and manoeuvres are left out: the family placement
                                // applies only to trains that belong to a family.
                                if (dt.datiManovra == null && !dt.trenoPassaggio.idTreno.isTrenoSingolo()) {
                                    treniDaSpostare.add(dt);
                                }
                            }
                            for (DescrittoreTreno dt : dob.descrittorePartenza) {
                                if (dt.datiManovra == null && !dt.trenoPassaggio.idTreno.isTrenoSingolo()) {
                                    treniDaSpostare.add(dt);
                                }
                            }
                            for (DescrittoreTreno dt : treniDaSpostare) {
                                // Position of this passage within the family route, the index at
                                // which the family placement is stored.
                                int progressivo = this.interfacciaOrario.getDatiTreni().getPassaggioFamiglia(dt.trenoPassaggio.idTreno,
                                        dt.trenoPassaggio.passaggio);
                                // True when the train has a progressive number within its family;
                                // this flag is passed to setPlacementTrack.
                                boolean isNotRefactored = (dt.trenoPassaggio.idTreno
                                        .getProgressivaTrenoFamiglia() != null);
                                this.interfacciaOrario.getDatiFamiglie().setPlacementTrack(dt.trenoPassaggio.idTreno.getIDFamiglia(),
                                        progressivo, b.idBinario, isNotRefactored);
                            }
                        }
                    }
                    this.interfacciaOrario.getGestoreModifiche().fineModifica();
                } catch (ErroreFamigliaNonValida | ErroreComposizione ex) {
                    Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                }
            }
        }
        // Conflicts are recomputed on every call, including a cancelled dialog or a missing
        // occupation.
        CercaConflitti.rilevaConflitti(this.listaOccupazioniBinario,
                binariMap, true);
    }

    /**
     * Family linking needs a family, so a single train gets an error message instead.
     */
    final void jMenuItemCollegaSuccessivoFamigliaActionPerformed(ActionEvent evt) {
        if (this.trenoSelezionato.getIDTreno().isTrenoSingolo()) {
            Dialogs.showMessageWithType(this.obf,
                    this.testi.getString("OccupazioneBinari.trenoFuoriFamiglia"),
                    "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        collegaTreniFamiglia(this.trenoSelezionato);
    }

    final void jMenuItemScollegaGiroMaterialeFamigliaActionPerformed(ActionEvent evt) {
        if (this.trenoSelezionato.getIDTreno().isTrenoSingolo()) {
            Dialogs.showMessageWithType(this.obf,
                    this.testi.getString("OccupazioneBinari.trenoFuoriFamiglia"),
                    "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        rimuoviGiriDaTrenoPassaggioFamiglia(this.trenoSelezionato);
    }

    /**
     * A single train opens its own timetable editor, registered under the train. A family train
     * opens the family editor with this train preselected, registered under the family. Both casts
     * need trenoBase to be a TrenoBase.
     */
    final void jMenuItemSchedaTrenoCActionPerformed(ActionEvent evt) {
        if (this.trenoSelezionato.getIDTreno().isTrenoSingolo()) {
            TrainTimetableEditor tte = new TrainTimetableEditor(
                    this.trenoSelezionato.getIDTreno(),
                    (TrenoBase) this.trenoBase, this.tipoCodice);
            tte.setVisible(true);
            this.trenoBase.putTrainPanel(this.trenoSelezionato.getIDTreno(), tte);
        } else {
            EditorOrarioFamiglia eof = new EditorOrarioFamiglia(
                    this.trenoSelezionato.getIDTreno().getIDFamiglia(),
                    null,
                    (TrenoBase) this.trenoBase,
                    this.tipoCodice);
            eof.selezionaTreno(this.trenoSelezionato.getIDTreno());
            eof.setVisible(true);
            this.trenoBase.putSecondaryPanel(
                    this.trenoSelezionato.getIDTreno().getIDFamiglia(),
                    eof);
        }
    }

    final void jMenuItemSchedaTrenoRActionPerformed(ActionEvent evt) {
        jMenuItemSchedaTrenoCActionPerformed(null);
    }

    /**
     * Handles a drag. After a release it first throws away the old rectangle and selection. With
     * Shift held it only grows the rectangle. Otherwise it pans by the horizontal movement since
     * the last event and clamps the offset.
     */
    final void formMouseDragged(MouseEvent evt) {
        if (wasReleased) {
            startRettangoloSelezione = null;
            endRettangoloSelezione = null;
            this.wasReleased = false;
            this.setTreniSelezionati = null;
            setTrenoPassaggioSelezionati = null;
        }

        // The first drag event of a gesture fixes the rectangle's start and the select mode; later
        // events only move the end.
        if (startRettangoloSelezione == null) {
            startRettangoloSelezione = evt.getPoint();
            isSelectMode = evt.isShiftDown();
        }
        endRettangoloSelezione = evt.getPoint();

        if (evt.isShiftDown()) {
            isSelectMode = true;
            repaint();
            return;
        }

        if (this.pIniziale != null) {
            // pIniziale is set only by a left press at a station or junction, so other drags do
            // not pan. Moving from x 100 to x 130 adds 30 to offsetX before clamping.
            this.offsetX += evt.getPoint().x - this.pIniziale.x;
        }
        controllaLimitiOffset();
        this.pIniziale = evt.getPoint();
        this.repaint();
    }

    /**
     * Zooms around the mouse pointer. A positive rotation shrinks the scale and a negative one
     * grows it, by 10% divided by the number of notches. The offset is adjusted so that the time
     * under the pointer stays in place.
     */
    final void formMouseWheelMoved(MouseWheelEvent evt) {
        int clicks = evt.getWheelRotation();

        if (clicks == 0) {
            return;
        }

        // From 2.0, one notch down gives 2 - 0.2 = 1.8, one notch up gives 2.2, and two notches
        // down give 1.9.
        float newZoom = zoomX - 0.1f * zoomX / clicks;

        newZoom = Math.min(Math.max(newZoom, ZOOM_MIN), ZOOM_MAX);

        // Distance in content pixels from the plot's left edge to the pointer. Scaling by
        // newZoom/zoomX moves that point by gap*(new/old - 1), so subtracting that amount from the
        // offset keeps it put. For example, a gap of 200 at zoom 1 to 1.1 shifts the offset by
        // -20.
        double mousePivotGap = -MARGINE_SINISTRO + MARGINE_OFFSET + -offsetX + evt.getPoint().x;

        offsetX += mousePivotGap * (1f - newZoom / zoomX);

        zoomX = newZoom;

        // The rectangle is kept in screen coordinates, so it no longer matches the content after
        // zooming and is discarded.
        endRettangoloSelezione = null;
        startRettangoloSelezione = null;

        controllaLimitiOffset();

        this.repaint();
    }

    /**
     * Opens the editor on the manoeuvre picked from the popup, without a passage or track. When
     * setVisible returns, a manoeuvre that has a connection (idCorrispondenza not 0) is passed to
     * eliminaManovra.
     */
    final void jMenuItemEditManovraActionPerformed(ActionEvent evt) {

        EditorManovraDialog ematD = new EditorManovraDialog(this.obf, this.interfacciaOrario, this.testi, this.manovraSelezionata, null, 0, true, this.tipoCodice, setDepositi);
        ematD.setVisible(true);
        if (manovraSelezionata.idCorrispondenza != 0) {
            try {
                this.interfacciaOrario.getConnectionService().eliminaManovra(manovraSelezionata);
            } catch (ErroreFamigliaNonValida ex) {
                Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            }
        }
    }

    /**
     * Single trains are duplicated alone and family trains through their whole family; read-only
     * scenarios do nothing.
     */
    final void jMenuItemDuplicaTrenoCActionPerformed(ActionEvent evt) {
        if (!this.scenarioEditabile) {
            return;
        }
        if (this.trenoSelezionato.getIDTreno().isTrenoSingolo()) {
            DuplicaTreniDialog2 dtd = new DuplicaTreniDialog2(
                    this.trenoSelezionato.getIDTreno(), (TrenoBase) this.trenoBase);
            dtd.setVisible(true);
        } else {
            DuplicaTreniDialog2 dtd = new DuplicaTreniDialog2(
                    this.trenoSelezionato.getIDTreno().getIDFamiglia(), (TrenoBase) this.trenoBase);
            dtd.setVisible(true);
        }
    }

    final void jMenuItemRimuoviRosteringActionPerformed(ActionEvent evt) {
        this.interfacciaOrario.getDatiScenario().reset();
    }

    /**
     * Copies the checkbox state into the first connection at this location that holds the selected
     * passage, and stores the connection again. Errors are logged rather than shown.
     */
    final void jMenuItemPasseggeriActionPerformed(ActionEvent evt) {
        if (this.trenoSelezionato == null) {
            return;
        }
        for (DatiTrenoCorrispondente dtc : this.interfacciaOrario.getConnectionService()
                .getCorrispondenzeTreno(this.localita.getID())) {
            TrenoPassaggioCorrispondenza tpc = dtc.findTrenoPassaggioCorrispondenza(
                    this.trenoSelezionato.getIDTreno());
            if (tpc != null && tpc.getPassaggio() == this.trenoSelezionato.getPassaggio()) {
                tpc.corrispondenzaPasseggeri = this.jMenuItemPasseggeri.isSelected();
                try {
                    this.interfacciaOrario.getConnectionService().aggiungiCorrispondenza(dtc);
                    this.interfacciaOrario.getGestoreModifiche().fineModifica();
                } catch (ErroreFamigliaNonValida | TrenoCorrispondenzaException ex) {
                    Logger.getLogger(OccupazioneBinariPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
            }
        }
    }

    final void jMenuItemPasseggeriItemStateChanged(ItemEvent evt) {
    }

    /**
     * Running minimum of absolute times: t1 is the running value and t2 a time of day moved
     * forward by giorno days. For t1 30000, t2 3600 and giorno 1, te2 is 90000 and the result is
     * 30000. A null t2 or giorno keeps t1 unchanged.
     */
    private Integer getEarliest(Integer t1, Integer t2, Integer giorno) {
        if (t1 == null) {
            if (t2 == null) {
                return null;
            } else {
                return t2 + (giorno == null ? 0 : giorno * 24 * 3600);
            }
        }
        if (t2 == null || giorno == null) {
            return t1;
        }

        Integer te2 = t2 + giorno * 24 * 3600;

        return t1 < te2 ? t1 : te2;
    }

    /**
     * Running maximum with the same rules as getEarliest: for t1 30000, t2 3600 and giorno 1 it
     * returns 90000. A null t1 takes the shifted t2 as the starting value.
     */
    private Integer getLatest(Integer t1, Integer t2, Integer giorno) {
        if (t1 == null) {
            if (t2 == null) {
                return null;
            } else {
                return t2 + (giorno == null ? 0 : giorno * 24 * 3600);
            }
        }
        if (t2 == null || giorno == null) {
            return t1;
        }
        Integer te2 = t2 + giorno * 24 * 3600;

        return t1 > te2 ? t1 : te2;

    }

    /**
     * Day offsets of the passage's arrival (first) and departure (second) descriptors. The break
     * ends only the inner loop, so a later occupation that holds the passage overrides an earlier
     * one. Either value stays null when that side is absent.
     */
    private Pair<Integer, Integer> getOffsetGiornata(TrenoPassaggio tp) {
        Integer t1 = null;
        Integer t2 = null;
        for (DatiOccupazioneBinario dob : this.listaOccupazioniBinario) {
            for (DescrittoreTreno dt : dob.descrittoreArrivo) {
                if (Objects.equals(dt.trenoPassaggio.idTreno, tp.getIDTreno()) && dt.trenoPassaggio.passaggio == tp
                        .getPassaggio()) {
                    t1 = dt.trenoPassaggio.giornata;
                    break;
                }
            }
            for (DescrittoreTreno dt : dob.descrittorePartenza) {
                if (Objects.equals(dt.trenoPassaggio.idTreno, tp.getIDTreno()) && dt.trenoPassaggio.passaggio == tp
                        .getPassaggio()) {
                    t2 = dt.trenoPassaggio.giornata;
                    break;
                }
            }
        }
        return new Pair<>(t1, t2);
    }

    /**
     * Builds one connection from the selected non-transit passages. It needs all of them on one
     * track, at least one arrival and one departure, the earliest departure not before the
     * earliest arrival and the latest departure not before the latest arrival. On success it
     * rebuilds the chart.
     */
    final void jMenuItemCreateConnectionSelectedAreaActionPerformed(ActionEvent evt) {
        Set<TrenoPassaggio> set = getSetTrenoPassaggioSelezionatiSenzaTransiti();
        Map<Integer, Set<TrenoPassaggio>> setPerBinario = new HashMap<>();

        Integer oraPartenzaPrevista = null;
        Integer oraArrivoPrevista = null;
        Integer oraPartenzaSeguente = null;
        Integer oraArrivoSeguente = null;
        for (TrenoPassaggio tp : set) {
            Pair<Integer, Integer> tg = getOffsetGiornata(tp);
            DatiPercorsoLocalita dpl = this.interfacciaOrario.getDatiTreni().getPercorso(tp.getIDTreno())
                    .get(tp.getPassaggio() - 1);

            // Departure times are shifted by the departure day offset (second) and arrival times
            // by the arrival day offset (first), so passages across midnight compare on one
            // absolute scale.
            oraPartenzaPrevista = getEarliest(oraPartenzaPrevista, dpl.oraPartenza, tg.getSecond());
            oraArrivoPrevista = getEarliest(oraArrivoPrevista, dpl.oraArrivo, tg.getFirst());
            oraPartenzaSeguente = getLatest(oraPartenzaSeguente, dpl.oraPartenza, tg.getSecond());
            oraArrivoSeguente = getLatest(oraArrivoSeguente, dpl.oraArrivo, tg.getFirst());

            // Uses the explicit placement when there is one. Otherwise it asks the platform lookup
            // for the tracks possible between the arc before this stop (none for passage 1) and
            // the arc after it.
            Integer idBinario = this.interfacciaOrario.getDatiTreni().getPercorso(tp.getIDTreno()).get(tp.getPassaggio() - 1).idBinarioPiazzamento;
            if (idBinario == null) {
                DatiPercorsoArco dpa1 = (tp.getPassaggio() == 1) ? null
                        : this.interfacciaOrario.getDatiTreni().getPercorso(tp.getIDTreno())
                                .get(tp.getPassaggio() - 2).datiPercorsoArco;
                DatiPercorsoArco dpa2 = this.interfacciaOrario.getDatiTreni().getPercorso(tp.getIDTreno())
                        .get(tp.getPassaggio() - 1).datiPercorsoArco;
                Integer idArcoDa = dpa1 == null ? null : dpa1.idArco;
                Integer idArcoA = dpa2 == null ? null : dpa2.idArco;
                List<Integer> l = this.interfacciaOrario.getRete().getPlatformLookup(this.localita.getID())
                        .getBinariPossibili(idArcoDa, idArcoA,
                                this.interfacciaOrario.getDatiTreni().getPercorso(tp.getIDTreno())
                                        .get(tp.getPassaggio() - 1).tipoPassaggio, false);
                if (l == null || l.isEmpty()) {
                    Dialogs.showMessageWithType(this.obf, this.testi.getString("OccupazioneBinari.defaultPlatformIgnoto"), "", Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
                // With several possible tracks, the first one returned is taken.
                idBinario = l.get(0);
            }
            if (!setPerBinario.containsKey(idBinario)) {
                setPerBinario.put(idBinario, new HashSet<>());
            }
            setPerBinario.get(idBinario).add(tp);
        }

        // Empty when every selected passage was a transit.
        if (setPerBinario.isEmpty()) {
            return;
        }

        if (setPerBinario.size() > 1) {
            Dialogs.showMessageWithType(this.obf, this.testi.getString("OccupazioneBinari.treniSuBinariDiversiSelezionati"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        if (oraArrivoPrevista == null) {
            Dialogs.showMessageWithType(this.obf, this.testi.getString("OccupazioneBinari.trenoInArrivoMancante"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        if (oraPartenzaPrevista == null) {
            Dialogs.showMessageWithType(this.obf, this.testi.getString("OccupazioneBinari.trenoInPartenzaMancante"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        // With an earliest departure at 28800 (08:00) and an earliest arrival at 29400 (08:10), a
        // train would leave before any arrives, so the selection is refused.
        if (oraPartenzaPrevista < oraArrivoPrevista) {
            Dialogs.showMessageWithType(this.obf, this.testi.getString("OccupazioneBinari.primoTrenoConnectionNonArrivo"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }

        // Both are non-null once the two checks above pass, since each running value was set by a
        // passage that had that time.
        if (oraPartenzaSeguente < oraArrivoSeguente) {
            Dialogs.showMessageWithType(this.obf, this.testi.getString("OccupazioneBinari.ultimoTrenoConnectionNonArrivo"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        createConnection(set);
        startRettangoloSelezione = null;
        endRettangoloSelezione = null;
        setIDLocalitaCollezioniTreni(this.localita, this.setCollezioni, treniFiltrati);
    }

    /**
     * Puts every selected passage, transits included, on one chosen track within a single
     * modification. The first failure shows a message and stops the loop. The chart is rebuilt
     * afterwards, even when the dialog was cancelled.
     */
    final void jMenuItemMoveToTrackActionPerformed(ActionEvent evt) {
        if (!this.localita.getTipo().isStazione() && !this.localita.getTipo().isBivio()) {
            return;
        }

        Map<Integer, DatiBinario> binariMap = this.interfacciaOrario.getRete().getBinari(localita.getID());

        Map<Integer, DatiBinario> sortedMap = new TreeMap<>();
        List<String> binariQuery = new ArrayList<>();

        for (DatiBinario d : binariMap.values()) {
            sortedMap.put(d.posizione, d);
        }

        for (DatiBinario d : sortedMap.values()) {
            binariQuery.add(d.getDescrizione(this.tipoCodice));
        }

        // Tracks are listed by posizione with the first one preselected, so the location must have
        // at least one track.
        Object binario = Dialogs.askOption(this.obf, this.testi.getString("OccupazioneBinari.binarioDestinazione"), "",
                Dialogs.QUESTION_MESSAGE_TYPE,
                null,
                binariQuery.toArray(),
                binariQuery.get(0));

        if (binario != null) {
            interfacciaOrario.getGestoreModifiche().iniziaModifica();
            for (DatiBinario b : binariMap.values()) {
                if (b.getDescrizione(this.tipoCodice).equals(binario.toString())) {
                    for (TrenoPassaggio tp : setTrenoPassaggioSelezionati) {
                        try {
                            this.interfacciaOrario.getDatiTreni().setBinarioPiazzamento(tp.getIDTreno(), tp.getPassaggio(), b.idBinario);
                        } catch (ErroreFamigliaNonValida | ErroreComposizione ex) {
                            Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                            return;
                        }
                    }
                }
            }
            this.interfacciaOrario.getGestoreModifiche().fineModifica();
        }
        startRettangoloSelezione = null;
        endRettangoloSelezione = null;
        setIDLocalitaCollezioniTreni(this.localita, this.setCollezioni, treniFiltrati);
    }

    /**
     * Removes every connection found in the current rectangle within one modification. It closes
     * the modification and stops at the first error, leaving the remaining ones in place.
     */
    final void jMenuItemRemoveConnectionsActionPerformed(ActionEvent evt) {
        Set<DatiTrenoCorrispondente> giriSelezionati = getGiriSelezionati(); 
        if    (!giriSelezionati.isEmpty()) { 
            interfacciaOrario.getGestoreModifiche().iniziaModifica();
            for (DatiTrenoCorrispondente dtc : giriSelezionati) {
                try {
                    this.interfacciaOrario.getConnectionService().rimuoviCorrispondenza(dtc.getIDCorrispondenza());
                } catch (ErroreFamigliaNonValida ex) {
                    interfacciaOrario.getGestoreModifiche().fineModifica();
                    Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
            }
            interfacciaOrario.getGestoreModifiche().fineModifica();
        }
        
        startRettangoloSelezione = null;
        endRettangoloSelezione = null;
        setIDLocalitaCollezioniTreni(this.localita, this.setCollezioni, treniFiltrati);
    }

    final void jMenuItemRimuoviTrenoDaGiroActionPerformed(ActionEvent evt) {
        scollegaTreni(this.trenoSelezionato);
        this.setIDLocalitaCollezioniTreni(localita, this.setCollezioni, treniFiltrati);
    }

    final void jMenuItemRimuoviFamigliaDaGiroActionPerformed(ActionEvent evt) {
        if (this.trenoSelezionato.getIDTreno().isTrenoSingolo()) {
            Dialogs.showMessageWithType(this.obf,
                    this.testi.getString("OccupazioneBinari.trenoFuoriFamiglia"),
                    "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        scollegaTreniFamiglia(this.trenoSelezionato);
    }

    /**
     * Both turnaround actions pass the occupations touched by the selection to the chart form's
     * owner, which does the work.
     */
    final void jMenuItemTurnaroundsBlockedTracksActionPerformed(ActionEvent evt) {
        this.obf.ob.giriAutomaticiBinariBloccati(getDatiOccupazioneBinarioAreaSelezione());
    }

    final void jMenuItemTurnaroundsFreeTracksActionPerformed(ActionEvent evt) {
        this.obf.ob.giriAutomaticiFree(getDatiOccupazioneBinarioAreaSelezione());
    }

    /**
     * Occupations that hold at least one selected non-transit passage, in list order. The aggiunto
     * flag keeps an occupation matched on its arrivals from being added again through its
     * departures.
     */
    private List<DatiOccupazioneBinario> getDatiOccupazioneBinarioAreaSelezione() {
        List<DatiOccupazioneBinario> result = new ArrayList<>();
        
        Set<TrenoPassaggio> selectedTrainPassages = getSetTrenoPassaggioSelezionatiSenzaTransiti();
        
        for (DatiOccupazioneBinario daeCorrente: listaOccupazioniBinario) {
            boolean aggiunto = false;
            for (DescrittoreTreno descrittoreDaCercare: daeCorrente.descrittoreArrivo) {
                if (selectedTrainPassages.contains(descrittoreDaCercare.trenoPassaggio.toTrenoPassaggio())) {
                    result.add(daeCorrente);
                    aggiunto = true;
                    break;
                }
            }
            if (!aggiunto) {
                for (DescrittoreTreno descrittoreDaCercare: daeCorrente.descrittorePartenza) {
                    if (selectedTrainPassages.contains(descrittoreDaCercare.trenoPassaggio.toTrenoPassaggio())) {
                        result.add(daeCorrente);
                        aggiunto = true;
                        break;
                    }
                }
            }            
        }
        
        return result;
    }
    
    /**
     * Detaches each passage from any connection it belongs to, then creates a new connection at
     * this location. A passage is added as departing when its route continues after this stop, and
     * as arriving when it is not its first stop. An invalid connection is stored only if the user
     * accepts the warning.
     */
    private void createConnection(Set<TrenoPassaggio> passaggi) {
         interfacciaOrario.getGestoreModifiche().iniziaModifica();
         for (TrenoPassaggio tp : passaggi) {
             DatiTrenoCorrispondente dtcPrecedente = this.interfacciaOrario.getConnectionService().getCorrispondenzaDi(tp.getIDTreno(), tp.getPassaggio());
             if (dtcPrecedente != null) {
                 try {
                     this.interfacciaOrario.getConnectionService().rimuoviCorrispondenza(dtcPrecedente.getIDCorrispondenza());                    
                 } catch (ErroreFamigliaNonValida ex) {
                     this.interfacciaOrario.getGestoreModifiche().fineModifica();
                     Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                     return;
                 } catch (Exception exc) {
                     this.interfacciaOrario.getGestoreModifiche().fineModifica();
                     Dialogs.showMessageWithType(this.obf, this.testi.getString("OccupazioneBinari.erroreGenericoCreazioneConnection"), "", Dialogs.ERROR_MESSAGE_TYPE);
                     return;                    
                 }
             }
         }
                 
         // getCorrispondenzaCorrente supplies the connection object that gets filled; its location
         // is set to the shown one.
         DatiTrenoCorrispondente dtc = this.interfacciaOrario.getConnectionService().getCorrispondenzaCorrente();
         dtc.idLocalita = this.localita.getID();
                 
        for (TrenoPassaggio tp : passaggi) {
            // With a 5-stop route, passage 5 is added only as arriving, passage 1 only as
            // departing, and passage 3 as both.
            if (this.interfacciaOrario.getDatiTreni().getPercorso(tp.getIDTreno()).size() > tp.getPassaggio()) {
                dtc.idTreniInPartenza.add(new TrenoPassaggioCorrispondenza(
                        tp.getIDTreno(), tp.getPassaggio(),
                        TrenoPassaggioCorrispondenza.Stato.IN_PARTENZA, false));
            }
            if (tp.getPassaggio() > 1) {
                dtc.idTreniInArrivo.add(new TrenoPassaggioCorrispondenza(
                        tp.getIDTreno(), tp.getPassaggio(),
                        TrenoPassaggioCorrispondenza.Stato.IN_ARRIVO, false));
            }
         }
                
        try {
            if (this.interfacciaOrario.getConnectionService().isCorrispondenzaValida(dtc)) {
                this.interfacciaOrario.getConnectionService().aggiungiCorrispondenza(dtc);
            } else {
                int res = Dialogs
                    .askChoiceWithOptions(this.obf,
                            this.testi.getString("OccupazioneBinari.warningNumeroTreniArrivoPartenzaDiverso"),
                            "", 7,
                            4);
                // Only the answer code 11 leads to storing the connection through
                // aggiornaCorrispondenza; any other answer leaves it unstored.
                if (res == 11) {
                    this.interfacciaOrario.getConnectionService().aggiornaCorrispondenza(dtc, false);
                }
            }
        } catch (TrenoCorrispondenzaException | ErroreFamigliaNonValida ex) {
            this.interfacciaOrario.getGestoreModifiche().fineModifica();
            Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        } catch (Exception exc) {
            this.interfacciaOrario.getGestoreModifiche().fineModifica();
            Dialogs.showMessageWithType(this.obf, this.testi.getString("OccupazioneBinari.erroreGenericoCreazioneConnection"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;                    
        }         
        
        this.interfacciaOrario.getGestoreModifiche().fineModifica();   
    }
    
    /**
     * Numbers of the selected trains sorted without regard to case and joined with ", ". For
     * example {"R 12", "ic 5"} gives "ic 5, R 12". Returns null when nothing is selected.
     */
    private String getListaTreniSelezionatiComeStringa() {
        if (setTreniSelezionati == null || setTreniSelezionati.isEmpty()) {
            return null;
        }
        List<String> tempList = new ArrayList<>();
        
        for (TrenoRiferimento tp : setTreniSelezionati) {
            String s = interfacciaOrario.getDatiTreni().getNumeroTreno(tp);
            tempList.add(s);
        }
        
        Collections.sort(tempList, String.CASE_INSENSITIVE_ORDER);
        
        String output = null;
        for (String s : tempList) {
            String prefix = output == null ? "" : (output + ", "); 
            output = prefix + s;
        }
        
        return output;
    }
        
    /**
     * Ctrl+C puts the selected train numbers on the system clipboard; an empty selection copies an
     * empty string.
     */
    void formKeyPressed(KeyEvent keyEvent) {
        if(keyEvent.getKeyCode()==KeyEvent.VK_C && ((keyEvent.getModifiers() & KeyEvent.CTRL_MASK) != 0)){
            
            String output = getListaTreniSelezionatiComeStringa();
            
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(output == null ? "" : output), null);
            
        }
    }
    
    /**
     * Paints with the given transform replacing, not combining with, the current one, then
     * restores the previous transform. A null transform paints as usual.
     */
    @Override
    public void paintComponent(Graphics g, AffineTransform af, Dimension dimension) {
        Graphics2D g2d = (Graphics2D) g;
        AffineTransform oldAffineTransform = g2d.getTransform();
        if (af != null) {
            g2d.setTransform(af);
        }
        paintComponent(g);
        g2d.setTransform(oldAffineTransform);

    }

    /**
     * Paints from bottom to top: minute grid, occupations, track lines and names, time labels,
     * title, and finally the selection rectangle. The hit areas are emptied first, so they always
     * match the last paint.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (interfacciaOrario == null) {
            return;
        }
        Map<Integer, DatiBinario> binariMap = this.interfacciaOrario.getRete()
                .getBinari(this.localita.getID());

        if (binariMap == null) {
            return;
        }
        // Keyed by posizione so that rows run top to bottom in track order.
        Map<Integer, DatiBinario> binariMapQuery = new TreeMap<>();

        for (DatiBinario b : binariMap.values()) {
            binariMapQuery.put(b.posizione, b);
        }

        if (binariSelezionati == null) {
            binariSelezionati = new HashSet<>();
            for (DatiBinario b : binariMapQuery.values()) {
                binariSelezionati.add(b.idBinario);
            }
        }

        // An empty selection shows every track rather than an empty chart.
        if (binariSelezionati.isEmpty()) {
            binariSelezionati.addAll(binariMap.keySet());
        }

        this.areeNumeriTreni = new HashSet<>();
        this.areeManovre = new HashSet<>();
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        disegnaGriglieMinuti(g2d);
        // Derived before disegnaTreni, which picks between them for each label.
        this.plain = g.getFont().deriveFont(Font.PLAIN);
        this.italic = g.getFont().deriveFont(Font.ITALIC);
        disegnaTreni(g2d, binariMapQuery);
        disegnaBinari(g2d, binariMapQuery);
        if (mostraOrarioSopra) {
            disegnaGrigliaOraria(g2d, true);
        }
        if (mostraOrarioSotto) {
            disegnaGrigliaOraria(g2d, false);
        }
        disegnaTitoloCollectionEStationType(g2d);
        disegnaRettangoloSelezione(g2d);
    }

    /**
     * The rectangle in content coordinates, obtained by subtracting the pan from both x values. It
     * is null when there is no rectangle or select mode is off.
     */
    private Rectangle2D getOffsetSelectionRectangle() {
        Point start = this.startRettangoloSelezione == null ? null
                : new Point((int) ((float) startRettangoloSelezione.x - offsetX), startRettangoloSelezione.y);
        Point end = this.endRettangoloSelezione == null ? null
                : new Point((int) ((float) endRettangoloSelezione.x - offsetX), endRettangoloSelezione.y);

        return getRectangleFromPoints(start, end);
    }

    /**
     * Drawn last and in screen coordinates, as 50% transparent black over the chart.
     */
    private void disegnaRettangoloSelezione(Graphics2D g2d) {
        Rectangle2D rect = getRectangleFromPoints(startRettangoloSelezione, endRettangoloSelezione);
        if (rect == null) {
            return;
        }
        Color oldColor = g2d.getColor();
        g2d.setColor(new Color(0, 0, 0, 128));
        g2d.fill(rect);
        g2d.setColor(oldColor);
    }

    /**
     * Normalises the two corners so that a drag in any direction gives a positive size; the
     * variable called altezza holds the horizontal extent and larghezza the vertical one. Start
     * (50,80) and end (20,100) give x 20, y 80, width 30, height 20.
     */
    private Rectangle2D getRectangleFromPoints(Point pStart, Point pEnd) {
        if (pStart == null || pEnd == null || !this.isSelectMode) {
            return null;
        }

        float origineX = Math.min(pStart.x, pEnd.x);
        float origineY = Math.min(pStart.y, pEnd.y);
        float altezza = Math.abs(pStart.x - pEnd.x);
        float larghezza = Math.abs(pStart.y - pEnd.y);
        return new Rectangle2D.Float(origineX, origineY, altezza, larghezza);
    }

    /**
     * Draws one occupation on its track row. Arrival bars run from each arrival time to the
     * midpoint X2, and departure bars from X2 to each departure time. Each bar records a hit area.
     * Side ticks, labels, a red conflict circle and an orange composition warning are added where
     * they apply. Occupations on hidden tracks are skipped.
     */
    private void disegnaRettangoloOccupazione(Graphics2D g2d, DatiOccupazioneBinario d, float grossezzaLinea, Map<Integer, DatiBinario> binariMapQuery) {

        // Captured before the label fonts are set, so label widths are measured with the font
        // active on entry.
        FontMetrics fmetrics = g2d.getFontMetrics();
        if (this.binariSelezionati != null) {
            if (!this.binariSelezionati.contains(d.idBinarioPiazzamento)) {
                return;
            }
        }
        // Row pitch is the plot height over (tracks + 0.5). With height 470 and 3 tracks it is
        // 400/3.5 = 114.3, and the first row line falls at 50 + 57.1 + 57.1 = 164.3, the same
        // position disegnaBinari uses.
        float altezzaSpazioBinari = (this.getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE) / (this.binariSelezionati.size() + 0.5F);
        int spazioIniziale = MARGINE_SUPERIORE;
        float xAlbero = spazioIniziale + altezzaSpazioBinari / 2;
        // Pixels per hour. With a 1280-pixel panel (1200 after margins), durata 6 and zoom 1 it is
        // 200, so 07:00 with oraInizio 6 lands at x 40 + 200 = 240.
        float larghezzaHH = zoomX * (this.getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO) / (this.durata * 1F); // Larghezza spazio in pixel di 1 ora

        float deltaX = 0;
        float deltaXTemp = altezzaSpazioBinari / 2;
        for (DatiBinario b : binariMapQuery.values()) {
            if (!this.binariSelezionati.contains(b.idBinario)) {
                continue;
            }
            if (b.idBinario == d.idBinarioPiazzamento) {
                deltaX = deltaXTemp;
            }
            deltaXTemp += altezzaSpazioBinari;
        }

        // Earliest departure, moved later by its occupation time, or the earliest arrival when
        // there is no departure. The midpoint between this and the matching end time is where
        // arrival and departure bars meet.
        int dataOrdinamentoStart = Integer.MAX_VALUE;
        if (d.descrittorePartenza.isEmpty()) {
            for (DescrittoreTreno dt : d.descrittoreArrivo) {
                dataOrdinamentoStart = Math.min(dataOrdinamentoStart, dt.ora);
            }
        } else {
            for (DescrittoreTreno dt : d.descrittorePartenza) {
                dataOrdinamentoStart = Math.min(dataOrdinamentoStart, dt.deltaOccupazione == null ? dt.ora : dt.ora + dt.deltaOccupazione);
            }
        }

        // Latest arrival, moved earlier by its occupation time, or the latest departure when there
        // is no arrival. An arrival at 07:00 and a departure at 07:20 with no deltas put X2 at
        // 07:10.
        int dataOrdinamentoEnd = Integer.MIN_VALUE;
        if (d.descrittoreArrivo.isEmpty()) {
            for (DescrittoreTreno dt : d.descrittorePartenza) {
                dataOrdinamentoEnd = Math.max(dataOrdinamentoEnd, dt.ora);
            }
        } else {
            for (DescrittoreTreno dt : d.descrittoreArrivo) {
                dataOrdinamentoEnd = Math.max(dataOrdinamentoEnd, dt.deltaOccupazione == null ? dt.ora : dt.ora - dt.deltaOccupazione);
            }
        }
        // Levels below -10000 are treated as 0; each level step raises the bar by 10 pixels.
        if (d.livello < -10000) {
            d.livello = 0;
        }
        deltaX = deltaX - d.livello * 10;
        double X2 = MARGINE_SINISTRO + larghezzaHH * ((dataOrdinamentoStart + dataOrdinamentoEnd) / 2D - (this.oraInizio * 60 * 60 + this.giornata * 24 * 60 * 60)) / 3600D;
        // xT is the bar top: a bar of height 10 + line/2 drawn from it ends on the track line. xR
        // is the reference line, 10 pixels above the track line, for boxes, ticks and labels.
        float xT = deltaX + xAlbero - 10 - grossezzaLinea / 2;
        float xR = deltaX + xAlbero - 10;
        boolean disegnato = false;

        for (DescrittoreTreno dt : d.descrittoreArrivo) {
            if (dt.isPiazzamentoDefault && !this.disegnaDefault) {
                continue;
            }
            disegnato = true;
            Color colore;
            if (dt.colore != null) {
                colore = dt.colore;
            } else {
                colore = Color.black;
            }
            // An arrival that is a manoeuvre (no passage) is filled with a 3x3 light grey tile
            // crossed by a diagonal in the train colour, which gives a hatched bar.
            if (dt.trenoPassaggio == null && dt.datiManovra != null) {
                BufferedImage imm = new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB);
                Graphics2D g2 = imm.createGraphics();
                g2.setColor(Color.lightGray);
                g2.fillRect(0, 0, 3, 3);
                g2.setColor(colore);
                g2.drawLine(0, 0, 3, 3);
                Rectangle rect = new Rectangle(0, 0, 3, 3);
                g2d.setPaint(new TexturePaint(imm, rect));
            } else {
                g2d.setColor(colore);
            }

            double X1 = MARGINE_SINISTRO + larghezzaHH * (dt.ora - this.oraInizio * 3600 - this.giornata * 24 * 3600) / 3600.0;
            if (dt.trenoPassaggio != null) {
                // The bar's area covers it up to X2 + 1, so a click on any point of the bar
                // selects the passage.
                AreaNumeroTreno aNT = new AreaNumeroTreno(dt.trenoPassaggio.toTrenoPassaggio(), dt.numeroTreno, false, (float) X1, xT, (float) (X2 + 1),
                        xT + 10 + grossezzaLinea / 2);
                this.areeNumeriTreni.add(aNT);
            } else {
                AreaManovra aM = new AreaManovra(dt.datiManovra, " ", (float) X1, xT, (float) (X2 + 1),
                        xT + 10 + grossezzaLinea / 2);
                this.areeManovre.add(aM);
            }
            Rectangle2D r;
            // Bars narrower than one pixel are drawn two pixels wide so that they stay visible.
            if (Math.abs(X2 - X1) > 1) {
                r = new Rectangle2D.Double(X1, xT, X2 - X1, 10 + grossezzaLinea / 2.0);
            } else {
                r = new Rectangle2D.Double(X1, xT, 2, 10 + grossezzaLinea / 2.0);
            }
            g2d.fill(r);
            // Box to the left of the arrival time showing how long the track is held before it; it
            // is 1 pixel wide when the occupation display is off.
            if ((dt.trenoPassaggio != null || dt.datiManovra != null) && dt.deltaOccupazione != null) {
                float deltaW = this.disegnaOccupazioni ? larghezzaHH * dt.deltaOccupazione / 3600F : 1F;
                g2d.draw(new Rectangle2D.Double(X1 - deltaW, xR, deltaW, 9));
            }
            Line2D l = null;
            // A short diagonal into the bar's left end: from above for side S and from below for
            // side D. Descriptors with no side get none.
            if (dt.lato == LatoStazione.S) {
                l = new Line2D.Double(X1 - 10, xR - 10, X1, xR);
            }
            if (dt.lato == LatoStazione.D) {
                l = new Line2D.Double(X1 - 10, xR + 20, X1, xR + 10);
            }
            if (l != null) {
                g2d.draw(l);
            }

            // Descriptors without a number draw no label and get no label area.
            if (dt.numeroTreno == null) {
                continue;
            }
            if (dt.isPiazzamentoDefault) {
                g2d.setFont(this.plain);
            } else {
                g2d.setFont(this.italic);
            }

            Font f = g2d.getFont();
            // Side S labels sit above the row and side D labels below it; each label also gets its
            // own hit area flagged as a label.
            if (dt.lato == LatoStazione.S) {
                float deltaXStringa = (float) (X1 - 5);
                g2d.drawString(dt.numeroTreno, deltaXStringa, xR - 10);
                AreaNumeroTreno aNT = new AreaNumeroTreno(dt.trenoPassaggio.toTrenoPassaggio(), dt.numeroTreno, true, deltaXStringa,
                        xR - 10 - f.getSize(), deltaXStringa + fmetrics.stringWidth(dt.numeroTreno), xR - 10);
                this.areeNumeriTreni.add(aNT);
            }
            if (dt.lato == LatoStazione.D) {
                float deltaXStringa = (float) (X1 - 5);
                g2d.drawString(dt.numeroTreno, deltaXStringa, xR + 40 - f.getSize());
                AreaNumeroTreno aNT = new AreaNumeroTreno(dt.trenoPassaggio.toTrenoPassaggio(), dt.numeroTreno, true, deltaXStringa,
                        xR + 40 - f.getSize() - f.getSize(), deltaXStringa + fmetrics.stringWidth(dt.numeroTreno), xR + 40 - f.getSize());
                this.areeNumeriTreni.add(aNT);
            }
        }
        // Departures mirror the arrivals: their bar starts at X2 and ends at the departure time,
        // and their ticks and labels are at the right end.
        for (DescrittoreTreno dt : d.descrittorePartenza) {
            if (dt.isPiazzamentoDefault && !this.disegnaDefault) {
                continue;
            }
            disegnato = true;
            Color colore = null;
            if (dt.colore != null) {
                colore = dt.colore;
            }
            // Every departure that carries a manoeuvre gets the hatched fill, whether or not it
            // also has a passage.
            if (dt.datiManovra != null) {
                BufferedImage imm = new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB);
                Graphics2D g2 = imm.createGraphics();
                g2.setColor(Color.lightGray);
                g2.fillRect(0, 0, 3, 3);
                g2.setColor(colore);
                g2.drawLine(0, 0, 3, 3);
                Rectangle rect = new Rectangle(0, 0, 3, 3);
                g2d.setPaint(new TexturePaint(imm, rect));
            } else {
                g2d.setColor(colore);
            }
            float X2T = (float)MARGINE_SINISTRO + larghezzaHH * (dt.ora - this.oraInizio * 3600 - this.giornata * 24 * 3600) / 3600F;
            // Departure bars share the arrival bars' vertical position; xT is recomputed from xR
            // for that.
            xT = xR - grossezzaLinea / 2;
            if (dt.trenoPassaggio != null) {
                AreaNumeroTreno aNT = new AreaNumeroTreno(dt.trenoPassaggio.toTrenoPassaggio(), dt.numeroTreno, false, (float) X2, xT,
                        X2T + 1, xT + 10 + grossezzaLinea / 2);
                this.areeNumeriTreni.add(aNT);
            } else {
                AreaManovra aM = new AreaManovra(dt.datiManovra, " ", (float) X2, xT,
                        X2T + 1, xT + 10 + grossezzaLinea / 2);
                this.areeManovre.add(aM);
            }
            Rectangle2D r;
            if (Math.abs(X2T - X2) > 1) {
                r = new Rectangle2D.Double(X2, xT, X2T - X2, 10 + grossezzaLinea / 2);
            } else {
                r = new Rectangle2D.Double(X2, xT, 2, 10 + grossezzaLinea / 2);
            }
            g2d.fill(r);
            // Switches back from a possible texture paint to the plain colour before the outline
            // box and the ticks are drawn.
            g2d.setColor(colore);
            if ((dt.trenoPassaggio != null || dt.datiManovra != null) && dt.deltaOccupazione != null) {
                float deltaW = this.disegnaOccupazioni ? larghezzaHH * dt.deltaOccupazione / 3600F : 1F;
                g2d.draw(new Rectangle2D.Double(X2T, xR, deltaW, 9));
            }

            Line2D.Float l = null;
            if (dt.lato == LatoStazione.S) {
                l = new Line2D.Float(X2T + 1, xR, X2T + 10, xR - 10);
            }
            if (dt.lato == LatoStazione.D) {
                l = new Line2D.Float(X2T + 1, xR + 10, X2T + 10, xR + 20);
            }
            if (l != null) {
                g2d.draw(l);
            }

            if (dt.numeroTreno == null) {
                continue;
            }
            if (dt.isPiazzamentoDefault) {
                g2d.setFont(this.plain);
            } else {
                g2d.setFont(this.italic);
            }
            Font f = g2d.getFont();
            if (dt.lato == LatoStazione.D) {
                // Departure labels end 5 pixels right of the departure time, so they are
                // right-aligned to the bar's end.
                float deltaXStringa = X2T - fmetrics.stringWidth(dt.numeroTreno) + 5;
                g2d.drawString(dt.numeroTreno, deltaXStringa, xR + 40 - f.getSize());
                AreaNumeroTreno aNT = new AreaNumeroTreno(dt.trenoPassaggio.toTrenoPassaggio(), dt.numeroTreno, true, deltaXStringa,
                        xR + 40 - f.getSize() - f.getSize(), deltaXStringa + fmetrics.stringWidth(dt.numeroTreno), xR + 40 - f.getSize());
                this.areeNumeriTreni.add(aNT);
            }
            if (dt.lato == LatoStazione.S) {
                float deltaXStringa = X2T - fmetrics.stringWidth(dt.numeroTreno) + 5;
                g2d.drawString(dt.numeroTreno, deltaXStringa, xR - 10);
                AreaNumeroTreno aNT = new AreaNumeroTreno(dt.trenoPassaggio.toTrenoPassaggio(), dt.numeroTreno, true, deltaXStringa,
                        xR - 10 - f.getSize(), deltaXStringa + fmetrics.stringWidth(dt.numeroTreno), xR - 10);
                this.areeNumeriTreni.add(aNT);
            }
        }
        // If every descriptor was skipped as a default placement, the markers are not drawn
        // either.
        if (disegnato) {
            if (d.conflitto) {
                // The circle is centred horizontally on the meeting point X2.
                Ellipse2D.Double cerchio = new Ellipse2D.Double(X2 - 10, xT, 20, 20);
                g2d.setColor(Color.RED);
                g2d.draw(cerchio);
            }
            if (d.composizioneErrata && !this.nascondiWarningGiri) {
                GeneralPath p = new GeneralPath();
                p.moveTo(X2 + 8, xT + 10);
                p.lineTo(X2, xT - 6);
                p.lineTo(X2 - 8, xT + 10);
                p.closePath();
                g2d.setColor(Color.orange);
                g2d.draw(p);
            }
        }
    }

    /**
     * Rebuilds the model for a location. It keeps the stop events in the window that pass the
     * visibility, collection and optional train filters, and makes one occupation per stop.
     * Occupations of the same connection on the same day are merged, the others get their stored
     * track. Manoeuvres are attached, and conflicts are recomputed before a repaint.
     */
    protected void setIDLocalitaCollezioniTreni(IDatiLocalita idl, Set<Integer> setCollezioni, Collection<TrenoRiferimento> treniFiltrati) {
        this.localita = idl;
        this.setCollezioni = setCollezioni;
        this.treniFiltrati = treniFiltrati;
        this.mapDatiArcoLocalita = this.interfacciaOrario.getRete().getArchiDiLocalita(idl.getID());
        // The time window comes from the scenario using the current day, start hour and duration,
        // so those fields must be set before this call.
        final Set<StationStop> st = this.interfacciaOrario.getPercorsi().findStopEventsAtLocation(this.trenoBase.scenario
                .timeIntervalForDayIndexAndHours(this.giornata, this.oraInizio, this.durata), idl.getID());
        this.treniVisualizzati = new HashSet<>();

        // Scarto i treni che non stanno nelle collections
        for (Iterator<StationStop> it = st.iterator(); it.hasNext();) {
            TrenoRiferimento idt = it.next().train;
            Integer idc = this.interfacciaOrario.getDatiTreni().getCollezioneTreno(idt);
            if (!this.interfacciaOrario.isTrainVisible(idt) || !setCollezioni.contains(idc) ||
                    (treniFiltrati != null && !treniFiltrati.contains(idt))) {
                it.remove();
            } else {
                this.treniVisualizzati.add(idt);
            }
        }
        this.listaOccupazioniBinario = new LinkedList<>();
        Map<TrenoPassaggioCorrispondenza, Map<Integer, DatiOccupazioneBinario>> mapCollegamenti = new HashMap<>();
        Set<DatiTrenoCorrispondente> registroCorrispondenze = this.interfacciaOrario.getConnectionService()
                .getCorrispondenzeTreno(idl.getID());
        // Each stop becomes its own occupation, with a departure descriptor, an arrival
        // descriptor, or both for transits and stops.
        for (StationStop ss : st) {
            DatiOccupazioneBinario d = new DatiOccupazioneBinario();
            Integer idArcoDestra = null;
            // The arc a passage arrives on is the arc of the previous route entry. Passage 1 of a
            // family train takes it from the family route: the arc before the train's starting
            // position, or the inverse arc for the symmetric direction.
            if (ss.passage > 1) {
                idArcoDestra = this.interfacciaOrario.getPercorsi()
                        .getPercorsoLocalita(ss.train, ss.passage - 1).datiPercorsoArco.idArco;
            } else {
                if (ss.train.getIDFamiglia() != null) {
                    if (this.interfacciaOrario.getDatiTreni().getProgressivaFine(ss.train) > 1
                            && ss.train.getProgressivaTrenoFamiglia() != null) {
                        idArcoDestra = this.interfacciaOrario.getDatiFamiglie()
                                .getPercorsoFamiglia(ss.train.getIDFamiglia())
                                .get(this.interfacciaOrario.getDatiTreni().getProgressivaFine(ss.train) - 2).datiFamigliaPercorsoArco.idArco;
                    } else if (this.interfacciaOrario.getDatiTreni().getIndiceFine(ss.train) < this.interfacciaOrario.getDatiFamiglie()
                            .getPercorsoFamiglia(ss.train.getIDFamiglia()).size()
                            && ss.train.getProgressivaTrenoFamigliaSimmetrico() != null) {
                        idArcoDestra = this.interfacciaOrario.getDatiFamiglie()
                                .getPercorsoFamiglia(ss.train.getIDFamiglia())
                                .get(this.interfacciaOrario.getDatiTreni().getIndiceFine(ss.train) - 1).datiFamigliaPercorsoArco.idArcoInverso;
                    }
                }
            }

            Integer idArcoSinistra = null;
            if (ss.arc != null) {
                idArcoSinistra = ss.arc;
            }
            // Only transits and stops record their passage type on the occupation.
            if (ss.passageType.isTransito() || ss.passageType.isFermata()) {
                d.tipoPassaggio = ss.passageType;
            }
            if (ss.passageType.isPartenza() || ss.passageType.isTransito() || ss.passageType.isFermata()) {
                DescrittoreTreno dt = new DescrittoreTreno();
                dt.trenoPassaggio = new TrenoPassaggioGiorno(ss.train, ss.passage, ss.dayOffset, false);
                dt.isPiazzamentoDefault = this.interfacciaOrario.getDatiTreni().isPiazzamentoDefault(ss.train, ss.passage);
                dt.ora = ss.absoluteDeparture;
                dt.oraDaOrario = ss.departure;
                dt.numeroTreno = this.formatoNumeroTreno == null ? null
                        : this.formatoNumeroTreno.getNumeroTrenoFormattato(this.interfacciaOrario
                                .getDatiTreni(), dt.trenoPassaggio.idTreno, dt.trenoPassaggio.passaggio,
                                this.separatoreNumeroTreno);
                if (this.mostraComposizioni) {
                    IDatiCambioComposizioneTreno cct =
                            this.interfacciaOrario.getDatiTreni().getComposizioneTreno(ss.train, ss.passage);
                    dt.numeroTreno = 
                            (dt.numeroTreno != null ? dt.numeroTreno + " / " : "") + 
                            cct.getComposizione().getDescrizione(this.tipoCodice);
                }
                dt.idArco = idArcoSinistra;
                // Arcs missing from the location map place the descriptor on side S.
                if (this.mapDatiArcoLocalita.get(idArcoSinistra) == null) {
                    dt.lato = LatoStazione.S;
                } else {
                    dt.lato = this.mapDatiArcoLocalita.get(idArcoSinistra).lato;
                }
                dt.colore = this.interfacciaOrario.getDatiTreni()
                        .getColoreTreno(ss.train, this.usaColoriTreni);
                d.descrittorePartenza.add(dt);
                // Pure departures register as IN_PARTENZA. Transits and stops register once as
                // ENTRAMBI here; the arrival branch below adds nothing more for them, because it
                // registers only pure arrivals.
                if (ss.passageType.isPartenza()) {
                    TrenoPassaggioCorrispondenza tpcDaAggiungere = new TrenoPassaggioCorrispondenza(
                            ss.train, ss.passage,
                            TrenoPassaggioCorrispondenza.Stato.IN_PARTENZA, false);
                    Map<Integer, DatiOccupazioneBinario> mapParziale = mapCollegamenti.get(tpcDaAggiungere);
                    if (mapParziale == null) {
                        mapParziale = new HashMap<>();
                        mapCollegamenti.put(tpcDaAggiungere, mapParziale);
                    }
                    // Day key normalises times past midnight. A stop on dayOffset 1 with scheduled
                    // time 90000 (25:00) gives 1 - 90000/86400 = 0, the same key as a passage of
                    // that service without the overflow.
                    mapParziale.put(ss.dayOffset - dt.oraDaOrario / (24 * 60 * 60), d);
                } else {
                    TrenoPassaggioCorrispondenza tpcDaAggiungere = new TrenoPassaggioCorrispondenza(
                            ss.train, ss.passage,
                            TrenoPassaggioCorrispondenza.Stato.ENTRAMBI, false);
                    Map<Integer, DatiOccupazioneBinario> mapParziale = mapCollegamenti.get(tpcDaAggiungere);
                    if (mapParziale == null) {
                        mapParziale = new HashMap<>();
                        mapCollegamenti.put(tpcDaAggiungere, mapParziale);
                    }
                    mapParziale.put(ss.dayOffset - dt.oraDaOrario / (24 * 60 * 60), d);
                }
            }
            if (ss.passageType.isArrivo() || ss.passageType.isTransito() || ss.passageType.isFermata()) {
                DescrittoreTreno dt = new DescrittoreTreno();
                dt.trenoPassaggio = new TrenoPassaggioGiorno(ss.train, ss.passage, ss.dayOffset, false);
                dt.isPiazzamentoDefault = this.interfacciaOrario.getDatiTreni().isPiazzamentoDefault(ss.train, ss.passage);
                dt.ora = ss.absoluteArrival;
                dt.oraDaOrario = ss.arrival;
                dt.numeroTreno = this.formatoNumeroTreno == null ? null
                        : this.formatoNumeroTreno.getNumeroTrenoFormattato(this.interfacciaOrario.getDatiTreni(),
                                dt.trenoPassaggio.idTreno, dt.trenoPassaggio.passaggio, this.separatoreNumeroTreno);
                if (this.mostraComposizioni) {
                    // The arriving composition is the one set on the previous passage, hence
                    // passage - 1.
                    IDatiCambioComposizioneTreno cct =
                            this.interfacciaOrario.getDatiTreni().getComposizioneTreno(ss.train, ss.passage - 1);
                    dt.numeroTreno = 
                            (dt.numeroTreno != null ? dt.numeroTreno + " / " : "") + 
                            cct.getComposizione().getDescrizione(this.tipoCodice);
                }       
                dt.idArco = idArcoDestra;
                if (this.mapDatiArcoLocalita.get(idArcoDestra) == null) {
                    dt.lato = LatoStazione.S;
                } else {
                    dt.lato = this.mapDatiArcoLocalita.get(idArcoDestra).lato;
                }
                dt.colore = this.interfacciaOrario.getDatiTreni()
                        .getColoreTreno(ss.train, this.usaColoriTreni);
                d.descrittoreArrivo.add(dt);
                if (ss.passageType.isArrivo()) {
                    TrenoPassaggioCorrispondenza tpcDaAggiungere = new TrenoPassaggioCorrispondenza(
                            ss.train, ss.passage,
                            TrenoPassaggioCorrispondenza.Stato.IN_ARRIVO, false);
                    Map<Integer, DatiOccupazioneBinario> mapParziale = mapCollegamenti.get(tpcDaAggiungere);
                    if (mapParziale == null) {
                        mapParziale = new HashMap<>();
                        mapCollegamenti.put(tpcDaAggiungere, mapParziale);
                    }
                    mapParziale.put(ss.dayOffset - dt.oraDaOrario / (24 * 60 * 60), d);
                }
            }
        }
        // For each connection at this location, collects its members' occupations by day. Members
        // missing from the window mark the connection incomplete.
        for (DatiTrenoCorrispondente dtPreview : registroCorrispondenze) {
            boolean hasIncompleteComposition = false;
            Map<Integer, Set<DatiOccupazioneBinario>> mapGiorniTemp = new HashMap<>();
         
            for (TrenoPassaggioCorrispondenza tpc : dtPreview.idTreniInArrivo) {
                // Arrivals are removed from the pool so that they are not added again as
                // unconnected. The ENTRAMBI fallback uses get, so the same passage's departure
                // side can still remove it.
                Map<Integer, DatiOccupazioneBinario> dob = mapCollegamenti.remove(tpc);
                if (dob == null) {
                    // ripiego sul passaggio registrato come ENTRAMBI
                    dob = mapCollegamenti.get(new TrenoPassaggioCorrispondenza(
                            tpc.getIDTreno(), tpc.getPassaggio(),
                            TrenoPassaggioCorrispondenza.Stato.ENTRAMBI, tpc.corrispondenzaPasseggeri, tpc.offsetGiornata));
                }
                if (dob != null) {
                    for (Map.Entry<Integer, DatiOccupazioneBinario> entry : dob.entrySet()) {
                        // The member's day offset within the connection is subtracted, so members
                        // of one service run share the same key.
                        int trueGiornata = entry.getKey() - tpc.offsetGiornata;
                        DatiOccupazioneBinario datiOccupazioneBinario = entry.getValue();
                        datiOccupazioneBinario.idCorrispondenza = dtPreview.getIDCorrispondenza();                    
                        
                        Set<DatiOccupazioneBinario> set = mapGiorniTemp.get(trueGiornata);
                        if (set == null) {
                            set = new HashSet<>();
                            mapGiorniTemp.put(trueGiornata, set);
                        }
                        set.add(datiOccupazioneBinario);                    
                    }               
                } else {
                    hasIncompleteComposition = true;
                }
            }  
            for (TrenoPassaggioCorrispondenza tpc : dtPreview.idTreniInPartenza) {
                Map<Integer, DatiOccupazioneBinario> dob = mapCollegamenti.remove(tpc);
                if (dob == null) {
                    // ripiego sul passaggio registrato come ENTRAMBI
                    dob = mapCollegamenti.remove(new TrenoPassaggioCorrispondenza(
                            tpc.getIDTreno(), tpc.getPassaggio(),
                            TrenoPassaggioCorrispondenza.Stato.ENTRAMBI, tpc.corrispondenzaPasseggeri, tpc.offsetGiornata));
                }                    
                if (dob != null) {
                    for (Map.Entry<Integer, DatiOccupazioneBinario> entry : dob.entrySet()) {
                        int trueGiornata = entry.getKey() - tpc.offsetGiornata;
                        DatiOccupazioneBinario datiOccupazioneBinario = entry.getValue();
                        datiOccupazioneBinario.idCorrispondenza = dtPreview.getIDCorrispondenza();                    
                        
                        Set<DatiOccupazioneBinario> set = mapGiorniTemp.get(trueGiornata);
                        if (set == null) {
                            set = new HashSet<>();
                            mapGiorniTemp.put(trueGiornata, set);
                        }
                        set.add(datiOccupazioneBinario);                                        
                    }               
                } else {
                    hasIncompleteComposition = true;
                }
            }      
            
            for (Map.Entry<Integer, Set<DatiOccupazioneBinario>> entry : mapGiorniTemp.entrySet()) {
                Set<DatiOccupazioneBinario> dobSet = entry.getValue();
                // Several occupations of one connection on the same day are merged into a new
                // occupation on the connection's track, which is added to the list when its first
                // member is seen.
                if (dobSet.size() > 1) {
                    DatiOccupazioneBinario datiOccupazioneBinarioMerge = null;
                    
                    for (DatiOccupazioneBinario temp : dobSet) {
                        if (datiOccupazioneBinarioMerge == null) {
                            datiOccupazioneBinarioMerge = new DatiOccupazioneBinario();
                            datiOccupazioneBinarioMerge.conflitto = false;
                            datiOccupazioneBinarioMerge.idBinarioPiazzamento = dtPreview.getIDBinario();
                            datiOccupazioneBinarioMerge.idCorrispondenza = dtPreview.getIDCorrispondenza();
                            datiOccupazioneBinarioMerge.descrittoreArrivo.addAll(temp.descrittoreArrivo);
                            datiOccupazioneBinarioMerge.descrittorePartenza.addAll(temp.descrittorePartenza);  
                            
                            this.listaOccupazioniBinario.add(datiOccupazioneBinarioMerge);
                        } else {
                            datiOccupazioneBinarioMerge.descrittoreArrivo.addAll(temp.descrittoreArrivo);
                            datiOccupazioneBinarioMerge.descrittorePartenza.addAll(temp.descrittorePartenza);  
                        }                            
                    }             
                    
                    if (datiOccupazioneBinarioMerge != null) {
                        datiOccupazioneBinarioMerge.setElementiCorrispondenzaMancanti(hasIncompleteComposition);
                        datiOccupazioneBinarioMerge.composizioneErrata = !composizioniEquivalenti(
                                datiOccupazioneBinarioMerge.descrittoreArrivo,
                                datiOccupazioneBinarioMerge.descrittorePartenza);
                    }            
                } else {
                    // Un solo set vuol dire che i treni stanno coerenti
                    
                    for (DatiOccupazioneBinario datiOccupazioneBinario : dobSet) {
                        // A lone occupation is flagged out of order when the connection's members
                        // fell on different day keys. Otherwise it is flagged missing when some
                        // member was absent.
                        if (mapGiorniTemp.size() > 1) {
                            // Elementi della connection in giorni diversi
                            datiOccupazioneBinario.setElementiCorrispondenzaFuoriOrdine(true);
                        } else {
                            // Elementi della connection dallo stesso giorno
                            datiOccupazioneBinario.setElementiCorrispondenzaMancanti(hasIncompleteComposition);
                        }
                    }                    
                    this.listaOccupazioniBinario.addAll(dobSet);
                }
            }
        }
        // Passages left in the pool belong to no connection here; each such occupation takes the
        // track stored for that passage.
        for (Map.Entry<TrenoPassaggioCorrispondenza, Map<Integer, DatiOccupazioneBinario>> entry : mapCollegamenti.entrySet()) {
            TrenoPassaggioCorrispondenza tpc = entry.getKey();
            Integer idBinarioForzato = this.interfacciaOrario.getDatiTreni()
                    .getBinario(tpc.getIDTreno(), tpc.getPassaggio());
            for (DatiOccupazioneBinario datiOccupazioneBinarioTemp : entry.getValue().values()) {
                datiOccupazioneBinarioTemp.idBinarioPiazzamento = idBinarioForzato;
                this.listaOccupazioniBinario.add(datiOccupazioneBinarioTemp);
            }                
        }
        
        Collections.sort(this.listaOccupazioniBinario);
        
        // Manoeuvre descriptors are labelled "M", take the colour of the occupation's first train
        // and start at the manoeuvre's start time on the shown day. A manoeuvre from the depot
        // goes before the arrivals, any other after the departures, and both lists are then
        // sorted.
        for (DatiOccupazioneBinario d : this.listaOccupazioniBinario) {
            Set<DatiManovra> ldm = this.interfacciaOrario.getConnectionService().getManovre(d.idCorrispondenza);
            for (DatiManovra dm : ldm) {                
                DescrittoreTreno dt = new DescrittoreTreno();
                dt.trenoPassaggio = null;
                dt.datiManovra = dm;
                dt.numeroTreno = "M";
                if (dm.arrivoDaDeposito) {
                    if (d.descrittoreArrivo.isEmpty()) {
                        dt.colore = d.descrittorePartenza.getFirst().colore;
                        dt.ora = dm.getOraInizioManovra() + this.giornata * 24 * 60 * 60;
                    } else {
                        dt.colore = d.descrittoreArrivo.getFirst().colore;
                        dt.ora = dm.getOraInizioManovra() + this.giornata * 24 * 60 * 60;
                    }
                    d.descrittoreArrivo.addFirst(dt);
                } else {
                    if (d.descrittorePartenza.isEmpty()) {
                        dt.colore = d.descrittoreArrivo.getFirst().colore;
                        dt.ora = dm.getOraInizioManovra() + this.giornata * 24 * 60 * 60;
                    } else {
                        dt.colore = d.descrittorePartenza.getFirst().colore;
                        dt.ora = dm.getOraInizioManovra() + this.giornata * 24 * 60 * 60;
                    }
                    d.descrittorePartenza.addLast(dt);
                }
            }
            Collections.sort(d.descrittoreArrivo);
            Collections.sort(d.descrittorePartenza);
            // composizioniEquivalenti returns false when either side is empty, so an occupation
            // that only arrives or only departs is flagged here.
            d.composizioneErrata = !composizioniEquivalenti(d.descrittoreArrivo, d.descrittorePartenza);
        }
        this.setDepositi = this.interfacciaOrario.getRete().getCollegamentiDi(this.localita.getID());

        CercaConflitti.rilevaConflitti(this.listaOccupazioniBinario,
                this.interfacciaOrario.getRete().getBinari(this.localita.getID()), true);
        this.repaint();
    }

    protected IDatiLocalita getLocalita() {
        return this.localita;
    }

    /**
     * Track names and the title read the code on each paint, but composition descriptions already
     * added to train numbers keep the old code until the next rebuild.
     */
    protected void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
        this.repaint();
    }

    protected Set<TrenoRiferimento> getTreni() {
        return this.treniVisualizzati;
    }

    /**
     * One coloured list entry per train passage, taken from the arrivals and departures of every
     * occupation. Colour priority is missing connection members, then out of order, then unknown
     * track. Entries with no value are skipped, and the list is sorted with
     * ComparatoreOccupazioneTreni. Returns null before the first rebuild.
     */
    protected LinkedList<DatiColoredListCellModel> getListaNomiTreni() {
        if (this.listaOccupazioniBinario == null) {
            return null;
        }
        LinkedList<DatiColoredListCellModel> listaNomi = new LinkedList<>();
        Map<TrenoRiferimento, Set<DatiColoredListCellModel>> mapCorrispondenze = new HashMap<>();
        Set<TrenoPassaggioGiorno> setAggiunti = new HashSet<>();
        for (DatiOccupazioneBinario dob : this.listaOccupazioniBinario) {
            for (DescrittoreTreno dt : dob.descrittoreArrivo) {
                // setAggiunti makes a passage met again in a later occupation be ignored;
                // manoeuvres carry no passage and are skipped.
                if (dt.datiManovra == null && !setAggiunti.contains(dt.trenoPassaggio)) {
                    DatiColoredListCellModel dclcm = new DatiColoredListCellModel(dt.trenoPassaggio.toTrenoPassaggio(), dt.numeroTreno, mapCorrispondenze);
                    setAggiunti.add(dt.trenoPassaggio);
                    if (dob.isPezziCorrispondenzaMancanti()) {
                        dclcm.foregroundNotSelected = COLORE_ELEMENTI_CONNECTION_MANCANTI;
                        dclcm.gruppoOrdinamento = GRUPPO_ELEMENTI_CONNECTION_MANCANTI;
                    } else if (dob.isPezziCorrispondenzaFuoriOrdine()) {
                        dclcm.foregroundNotSelected = COLORE_ELEMENTI_CONNECTION_FUORI_ORDINE;
                        dclcm.gruppoOrdinamento = GRUPPO_ELEMENTI_CONNECTION_FUORI_ORDINE;
                    } else {
                        if (dob.idBinarioPiazzamento == null) {
                            dclcm.foregroundNotSelected = COLORE_PIAZZAMENTO_INDETERMINATO;
                            dclcm.gruppoOrdinamento = GRUPPO_PIAZZAMENTO_INDETERMINATO;
                        }                        
                    }
                    if (dclcm.getValore() == null) continue;
                    // If an equal entry is already listed with a colour, it is replaced by the new
                    // one and the per-train set is updated to match. An existing entry without a
                    // colour stays.
                    if (listaNomi.contains(dclcm)) {
                        int posFermata = listaNomi.indexOf(dclcm);
                        if (listaNomi.get(posFermata).foregroundNotSelected != null) {
                            DatiColoredListCellModel dclcOld = listaNomi.remove(posFermata);
                            Set<DatiColoredListCellModel> treno = mapCorrispondenze.get(dclcm.getTrenoPassaggio().getIDTreno());
                            if (treno == null) {
                                treno = new HashSet<>();
                                mapCorrispondenze.put(dclcm.getTrenoPassaggio().getIDTreno(), treno);
                            }
                            if (dclcOld != null) {
                                treno.remove(dclcOld);
                            }
                            listaNomi.add(dclcm);
                            treno.add(dclcm);
                        }
                    } else {
                        listaNomi.add(dclcm);
                        Set<DatiColoredListCellModel> treno = mapCorrispondenze.get(dclcm.getTrenoPassaggio().getIDTreno());
                        if (treno == null) {
                            treno = new HashSet<>();
                            mapCorrispondenze.put(dclcm.getTrenoPassaggio().getIDTreno(), treno);
                        }
                        treno.add(dclcm);
                    }
                }
            }
            // Departures follow the same rules as arrivals, so a passage seen first as a departure
            // is listed from that occupation.
            for (DescrittoreTreno dt : dob.descrittorePartenza) {
                if (dt.datiManovra == null && !setAggiunti.contains(dt.trenoPassaggio)) {
                    DatiColoredListCellModel dclcm = new DatiColoredListCellModel(dt.trenoPassaggio.toTrenoPassaggio(), dt.numeroTreno, mapCorrispondenze);
                    setAggiunti.add(dt.trenoPassaggio);
                    if (dob.isPezziCorrispondenzaMancanti()) {
                        dclcm.foregroundNotSelected = COLORE_ELEMENTI_CONNECTION_MANCANTI;
                        dclcm.gruppoOrdinamento = GRUPPO_ELEMENTI_CONNECTION_MANCANTI;
                    } else if (dob.isPezziCorrispondenzaFuoriOrdine()) {
                        dclcm.foregroundNotSelected = COLORE_ELEMENTI_CONNECTION_FUORI_ORDINE;
                        dclcm.gruppoOrdinamento = GRUPPO_ELEMENTI_CONNECTION_FUORI_ORDINE;
                    } else {
                        if (dob.idBinarioPiazzamento == null) {
                            dclcm.foregroundNotSelected = COLORE_PIAZZAMENTO_INDETERMINATO;
                            dclcm.gruppoOrdinamento = GRUPPO_PIAZZAMENTO_INDETERMINATO;
                        }                        
                    }
                    if (dclcm.getValore() == null) continue;
                    if (listaNomi.contains(dclcm)) {
                        int posFermata = listaNomi.indexOf(dclcm);
                        if (listaNomi.get(posFermata).foregroundNotSelected != null) {
                            DatiColoredListCellModel dclcOld = listaNomi.remove(posFermata);
                            Set<DatiColoredListCellModel> treno = mapCorrispondenze.get(dclcm.getTrenoPassaggio().getIDTreno());
                            if (treno == null) {
                                treno = new HashSet<>();
                                mapCorrispondenze.put(dclcm.getTrenoPassaggio().getIDTreno(), treno);
                            }
                            if (dclcOld != null) {
                                treno.remove(dclcOld);
                            }
                            listaNomi.add(dclcm);
                            treno.add(dclcm);
                        }
                    } else {
                        listaNomi.add(dclcm);
                        Set<DatiColoredListCellModel> treno = mapCorrispondenze.get(dclcm.getTrenoPassaggio().getIDTreno());
                        if (treno == null) {
                            treno = new HashSet<>();
                            mapCorrispondenze.put(dclcm.getTrenoPassaggio().getIDTreno(), treno);
                        }
                        treno.add(dclcm);
                    }
                }
            }
        }
        Collections.sort(listaNomi, new ComparatoreOccupazioneTreni());
        return listaNomi;
    }

    /**
     * Collega il treno selezionato con il successivo sullo stesso binario.
     * @param trenoSelezionato passaggio del treno da collegare
     * @param bTransazione se aprire e chiudere una modifica
     */
    private DatiTrenoCorrispondente collegaTreni(TrenoPassaggio trenoSelezionato, boolean bTransazione) {
        // cercaDob returns the passage's arrival occupation, its departure occupation and the
        // nearby occupation to link with. Both the arrival occupation and the link target are
        // required, and transits on either side are refused.
        DatiTrenoCorrispondente dtc = null;
        DatiOccupazioneBinario[] dobArray = cercaDob(trenoSelezionato);
        DatiOccupazioneBinario dob1 = dobArray[0];
        DatiOccupazioneBinario dob2 = dobArray[1];
        DatiOccupazioneBinario dob3 = dobArray[2];

        if (dob1 == null || dob3 == null) {
            Dialogs.showMessage(this, this.testi.getString("OccupazioneBinari.warningSelezionatoTrenoInPartenza"), Dialogs.WARNING_MESSAGE_TYPE);
            return null;
        }

        if (dob1.isPassaggio()) {
            TrenoPassaggioGiorno tpg = dob1.descrittorePartenza.get(0).trenoPassaggio;
            DatiPercorsoLocalita p = this.interfacciaOrario.getDatiTreni().getPercorso(tpg.idTreno)
                    .get(tpg.passaggio - 1);
            if (p.tipoPassaggio.isTransito()) {
                return null;
            }
        }
        if (dob3.isPassaggio()) {
            TrenoPassaggioGiorno tpg = dob3.descrittorePartenza.get(0).trenoPassaggio;
            DatiPercorsoLocalita p = this.interfacciaOrario.getDatiTreni().getPercorso(tpg.idTreno)
                    .get(tpg.passaggio - 1);
            if (p.tipoPassaggio.isTransito()) {
                return null;
            }
        }
        // Passage that only arrives here, with the link target on the same track. If the target
        // only departs, a connection is built from the arrivals and the target's departures. If
        // the target already has both arrivals and departures, the arrivals join the target's
        // connection.
        if (dob2 == null && dob1.idBinarioPiazzamento != null) {
            if (dob3.idBinarioPiazzamento.intValue() == dob1.idBinarioPiazzamento.intValue()) {
                if (dob3.descrittoreArrivo.isEmpty()) {
                    try {
                        if (bTransazione) {
                            this.interfacciaOrario.getGestoreModifiche().iniziaModifica();
                        }
                        // Reuses a copy of the arrival occupation's connection when it has one;
                        // otherwise it starts a new connection at this location.
                        if (dob1.idCorrispondenza != 0) {
                            DatiTrenoCorrispondente dtpc = this.interfacciaOrario.getConnectionService()
                                    .getCorrispondenza(dob1.idCorrispondenza);
                            dtc = new DatiTrenoCorrispondente(dtpc);
                        } else {
                            dtc = this.interfacciaOrario.getConnectionService()
                                    .getCorrispondenzaCorrente();
                            dtc.idLocalita = this.localita.getID();
                        }
                        for (DescrittoreTreno dt : dob1.descrittoreArrivo) {
                            if (dt.datiManovra != null) {
                                continue;
                            }
                            TrenoPassaggioCorrispondenza tpc = dt.trenoPassaggio
                                    .toTrenoPassaggioCorrispondenza(true);
                            dtc.idTreniInArrivo.add(tpc);
                            DatiPercorsoLocalita dpl = this.interfacciaOrario.getDatiTreni()
                                    .getPercorso(dt.trenoPassaggio.idTreno)
                                    .get(dt.trenoPassaggio.passaggio - 1);
                            // Members with no explicit placement at a station or junction get the
                            // target's track. The form's refreshStazioneLocked flag is raised only
                            // for the duration of the write.
                            if (dpl.idBinarioPiazzamento == null
                                    && (this.localita.getTipo().isStazione() || this.localita.getTipo().isBivio())) {
                                this.obf.ob.refreshStazioneLocked = true;
                                this.interfacciaOrario.getDatiTreni().setBinarioPiazzamento(dt.trenoPassaggio.idTreno, dt.trenoPassaggio.passaggio, dob3.idBinarioPiazzamento);
                                this.obf.ob.refreshStazioneLocked = false;
                            }
                        }
                        for (DescrittoreTreno dt : dob3.descrittorePartenza) {
                            if (dt.datiManovra != null) {
                                continue;
                            }
                            TrenoPassaggioCorrispondenza tpc = dt.trenoPassaggio
                                    .toTrenoPassaggioCorrispondenza(false);
                            dtc.idTreniInPartenza.add(tpc);
                            DatiPercorsoLocalita dpl = this.interfacciaOrario.getDatiTreni()
                                    .getPercorso(dt.trenoPassaggio.idTreno)
                                    .get(dt.trenoPassaggio.passaggio - 1);
                            if (dpl.idBinarioPiazzamento == null
                                    && (this.localita.getTipo().isStazione() || this.localita.getTipo().isBivio())) {
                                this.obf.ob.refreshStazioneLocked = true;
                                this.interfacciaOrario.getDatiTreni().setBinarioPiazzamento(dt.trenoPassaggio.idTreno, dt.trenoPassaggio.passaggio, dob3.idBinarioPiazzamento);
                                this.obf.ob.refreshStazioneLocked = false;
                            }
                        }
                        if (!this.interfacciaOrario.getConnectionService().isCorrispondenzaValida(dtc)) {
                            int res = Dialogs
                                    .askChoiceWithOptions(this.obf,
                                            this.testi.getString("OccupazioneBinari.warningNumeroTreniArrivoPartenzaDiverso"),
                                            "", 7,
                                            4);
                            // Only the answer code 11 stores the invalid connection. Any other
                            // answer reloads the stored connection by ID, so the returned value
                            // reflects what was kept.
                            if (res == 11) {
                                this.interfacciaOrario.getConnectionService().aggiornaCorrispondenza(dtc, false);
                            } else {
                                dtc = this.interfacciaOrario.getConnectionService()
                                        .getCorrispondenza(dtc.getIDCorrispondenza());
                            }
                        } else {
                            this.interfacciaOrario.getConnectionService().aggiungiCorrispondenza(dtc);
                        }
                        if (bTransazione) {
                            this.interfacciaOrario.getGestoreModifiche().fineModifica();
                        }
                    } catch (ErroreFamigliaNonValida | TrenoCorrispondenzaException | ErroreComposizione ex) {
                        dtc = null;
                        int tipo = Dialogs.ERROR_MESSAGE_TYPE;
                        if (ex instanceof TrenoCorrispondenzaException) {
                            Integer ti = ((TrenoCorrispondenzaException) ex).getMessageType();
                            if (ti != null) {
                                tipo = ti.intValue();
                            }
                        }
                        Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", tipo);
                    }
                } else if (!dob3.descrittoreArrivo.isEmpty() && !dob3.descrittorePartenza.isEmpty()) {
                    try {
                        if (bTransazione) {
                            this.interfacciaOrario.getGestoreModifiche().iniziaModifica();
                        }
                        DatiTrenoCorrispondente dtpc = this.interfacciaOrario.getConnectionService()
                                .getCorrispondenza(dob3.idCorrispondenza);
                        // When the target has no stored connection and is a single train arriving
                        // and leaving, a new connection for that train is created, and the
                        // selected arrivals are then added to it.
                        if (dtpc == null && dob3.descrittoreArrivo.size() == 1 && dob3.descrittorePartenza.size() == 1
                                && dob3.descrittoreArrivo.getFirst().trenoPassaggio.idTreno
                                .equals(dob3.descrittorePartenza.getFirst().trenoPassaggio.idTreno)) {
                            dtc = this.interfacciaOrario.getConnectionService().getCorrispondenzaCorrente();
                            dtc.idLocalita = this.localita.getID();
                            dtc.idTreniInArrivo.add(dob3.descrittoreArrivo.getFirst().trenoPassaggio
                                    .toTrenoPassaggioCorrispondenza(true));
                            dtc.idTreniInPartenza.add(dob3.descrittorePartenza.getFirst().trenoPassaggio
                                    .toTrenoPassaggioCorrispondenza(false));
                        } else {
                            dtc = new DatiTrenoCorrispondente(dtpc);
                        }
                        if (dtc != null) {
                            for (DescrittoreTreno dt : dob1.descrittoreArrivo) {
                                dtc.idTreniInArrivo.add(dt.trenoPassaggio.toTrenoPassaggioCorrispondenza(true));
                            }
                            this.obf.ob.refreshStazioneLocked = true;
                            if (this.interfacciaOrario.getConnectionService().isCorrispondenzaValida(dtc)) {
                                this.interfacciaOrario.getConnectionService().aggiungiCorrispondenza(dtc);
                            } else if (Dialogs
                                    .askChoiceWithOptions(this.obf,
                                            this.testi.getString("OccupazioneBinari.warningNumeroTreniArrivoPartenzaDiverso"),
                                            "", 7,
                                            4) == 11) {
                                this.interfacciaOrario.getConnectionService().aggiornaCorrispondenza(dtc, false);
                            } else {
                                dtc = this.interfacciaOrario.getConnectionService()
                                        .getCorrispondenza(dtc.getIDCorrispondenza());
                            }
                            this.obf.ob.refreshStazioneLocked = false;
                        }
                        if (bTransazione) {
                            this.interfacciaOrario.getGestoreModifiche().fineModifica();
                        }
                    } catch (ErroreFamigliaNonValida | TrenoCorrispondenzaException ex) {
                        dtc = null;
                        Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    }
                }
            }
            return dtc;
        }
        // Passage that both arrives and departs in the same occupation, with the target on the
        // same track: the target's arrivals and departures are added to that occupation's
        // connection, or to a new one for a single train that turns around.
        if (dob2 != null && dob1 == dob2 && dob2.idBinarioPiazzamento != null) {
            if (dob3.idBinarioPiazzamento.intValue() == dob1.idBinarioPiazzamento.intValue()) {
                try {
                    if (bTransazione) {
                        this.interfacciaOrario.getGestoreModifiche().iniziaModifica();
                    }
                    dtc = this.interfacciaOrario.getConnectionService()
                            .getCorrispondenza(dob1.idCorrispondenza);
                    if (dtc == null && dob1.descrittoreArrivo.size() == 1 && dob1.descrittorePartenza.size() == 1 
                            && dob1.descrittoreArrivo.getFirst().trenoPassaggio.idTreno
                            .equals(dob1.descrittorePartenza.getFirst().trenoPassaggio.idTreno)) {
                        dtc = this.interfacciaOrario.getConnectionService().getCorrispondenzaCorrente();
                        dtc.idLocalita = this.localita.getID();
                        dtc.idTreniInArrivo.add(dob1.descrittoreArrivo.getFirst().trenoPassaggio
                                .toTrenoPassaggioCorrispondenza(true));
                        dtc.idTreniInPartenza.add(dob1.descrittorePartenza.getFirst().trenoPassaggio
                                .toTrenoPassaggioCorrispondenza(false));
                    }
                    if (dtc != null) {
                        for (DescrittoreTreno dt : dob3.descrittoreArrivo) {
                            dtc.idTreniInArrivo.add(dt.trenoPassaggio.toTrenoPassaggioCorrispondenza(true));
                        }
                        for (DescrittoreTreno dt : dob3.descrittorePartenza) {
                            dtc.idTreniInPartenza.add(dt.trenoPassaggio.toTrenoPassaggioCorrispondenza(false));
                        }
                        this.obf.ob.refreshStazioneLocked = true;
                        this.interfacciaOrario.getConnectionService().aggiungiCorrispondenza(dtc);
                        this.obf.ob.refreshStazioneLocked = false;
                    }
                    if (bTransazione) {
                        this.interfacciaOrario.getGestoreModifiche().fineModifica();
                    }
                } catch (LocalitaCorrispondenzaException ex) {
                    // A LocalitaCorrispondenzaException carries the location and a description of
                    // the connection; a yes answer code of 11 stores the connection anyway.
                    String err = MessageFormat
                            .format("Trains within connection have no equivalent trainset parts at station {0}:\n{1}",
                                    ex.getDatiLocalita().getDescrizioneDefault(),
                                    ex.getDescrizioneCorrispondenza());
                    if (Dialogs
                            .askYesNo(this.obf, err, "",
                                    7) == 11) {
                        try {
                            this.interfacciaOrario.getConnectionService().aggiornaCorrispondenza(dtc, false);
                        } catch (ErroreFamigliaNonValida | TrenoCorrispondenzaException ex1) {
                            dtc = null;
                            Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                        }
                    }
                    this.obf.ob.refreshStazioneLocked = false;
                } catch (ErroreFamigliaNonValida | TrenoCorrispondenzaException ex) {
                    dtc = null;
                    Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    this.obf.ob.refreshStazioneLocked = false;
                }
            }
        }
        return dtc;
    }

    /**
     * Automatic linking without dialogs: errors are thrown to the caller. It needs an unconnected
     * arrival on a track and a following unconnected occupation. The arriving train must end here.
     * Without parts it is paired with a single departing train that starts on the same track. With
     * parts, following occupations on the track are walked until every arriving part has left.
     */
    DatiTrenoCorrispondente collegaTrenoConSuccessivo(TrenoPassaggio trenoPassaggio,
            int maxParti) throws TrenoCorrispondenzaException, ErroreFamigliaNonValida {
        DatiOccupazioneBinario[] dobArray = cercaDob(trenoPassaggio);
        DatiOccupazioneBinario dob1 = dobArray[0];
        DatiOccupazioneBinario dob2 = dobArray[1];
        DatiOccupazioneBinario dob3 = dobArray[2];
        DatiTrenoCorrispondente dtc;
        IDatiCambioComposizioneTreno ccomp = this.interfacciaOrario.getDatiTreni()
                .getComposizioneTreno(trenoPassaggio.getIDTreno(), trenoPassaggio.getPassaggio());
        boolean hasComposition = false;
        if (ccomp != null) {
            if (!ccomp.getComposizione().getPartiComposizione().isEmpty()) {
                hasComposition = true;
            }
        }
        if (dob1 != null && dob2 == null && dob1.idBinarioPiazzamento != null
                && dob3 != null && dob1.idCorrispondenza == 0 && dob3.idCorrispondenza == 0) {
            // If the passage has composition parts, the target must contain at least one train
            // with parts; otherwise no link is tried.
            if (hasComposition) {
                boolean trovata = false;
                for (DescrittoreTreno dt : dob3.descrittoreArrivo) {
                    IDatiCambioComposizioneTreno comp = this.interfacciaOrario.getDatiTreni()
                            .getComposizioneTreno(dt.trenoPassaggio.idTreno,
                                    dt.trenoPassaggio.passaggio);
                    if (comp != null) {
                        if (!comp.getComposizione().getPartiComposizione().isEmpty()) {
                            trovata = true;
                        }
                    }
                }
                for (DescrittoreTreno dt : dob3.descrittorePartenza) {
                    IDatiCambioComposizioneTreno comp = this.interfacciaOrario.getDatiTreni()
                            .getComposizioneTreno(dt.trenoPassaggio.idTreno,
                                    dt.trenoPassaggio.passaggio);
                    if (comp != null) {
                        if (!comp.getComposizione().getPartiComposizione().isEmpty()) {
                            trovata = true;
                        }
                    }
                }
                if (!trovata) {
                    return null;
                }
            }
            TrenoPassaggioGiorno trenoArrivo = dob1.descrittoreArrivo.getFirst().trenoPassaggio;
            LinkedList<DatiPercorsoLocalita> localitaPassaggioArrivo =
                    this.interfacciaOrario.getDatiTreni().getPercorso(trenoArrivo.idTreno);
            if (localitaPassaggioArrivo.size() != trenoArrivo.passaggio) { // Il treno in arrivo deve essere all'ultima fermata
                return null;
            }
            IDatiCambioComposizioneTreno ct =
                    this.interfacciaOrario.getDatiTreni().getComposizioneTreno(trenoArrivo.idTreno, trenoArrivo.passaggio - 1);
            if (ct.getComposizione().getPartiComposizione().isEmpty()) {
                if (dob1.idBinarioPiazzamento.intValue() == dob3.idBinarioPiazzamento.intValue()
                        && dob3.isPartenzaSingola()) {
                    TrenoPassaggioGiorno trenoPartenza = dob3.descrittorePartenza.get(0).trenoPassaggio;
                    LinkedList<DatiPercorsoLocalita> localitaPassaggioPartenza =
                            this.interfacciaOrario.getDatiTreni().getPercorso(trenoPartenza.idTreno);
                    IDatiCambioComposizioneTreno ct2 =
                            this.interfacciaOrario.getDatiTreni().getComposizioneTreno(trenoPartenza.idTreno, trenoPartenza.passaggio);
                    if (trenoPartenza.passaggio == 1 && dob3.idCorrispondenza == 0 && (ct2
                            .getComposizione().getPartiComposizione().size() == 0)) {
                        dtc = this.interfacciaOrario.getConnectionService().getCorrispondenzaCorrente();
                        dtc.idLocalita = this.localita.getID();
                        dtc.idTreniInArrivo.add(new TrenoPassaggioCorrispondenza(trenoArrivo.idTreno, trenoArrivo.passaggio, TrenoPassaggioCorrispondenza.Stato.IN_ARRIVO, true));
                        TrenoPassaggioCorrispondenza tpc = new TrenoPassaggioCorrispondenza(trenoPartenza.idTreno, trenoPartenza.passaggio, TrenoPassaggioCorrispondenza.Stato.IN_PARTENZA, true);
                        // An arrival later in the day than the departure means the departure is on
                        // the next day. For example, an arrival at 23:40 (85200) and a departure
                        // at 00:20 (1200) give an offset of 1.
                        if ((localitaPassaggioArrivo.getLast().oraArrivo % (24 * 3600)) > localitaPassaggioPartenza.getFirst().oraPartenza % (24 * 3600)) {
                            tpc.offsetGiornata = 1;
                        }
                        dtc.idTreniInPartenza.add(tpc);
                        this.interfacciaOrario.getConnectionService().aggiungiCorrispondenza(dtc);
                    }
                }
            } else {
                // Part balance: arriving parts are added and departing parts removed. With {A,B}
                // arriving and departures {A} then {B}, the balance reaches empty and all three
                // trains form the connection.
                Multiset<IDatiParteComposizione> parti =
                        HashMultiset.create(ct.getComposizione().getPartiComposizione());
                Set<TrenoPassaggioCorrispondenza> arrivo = new HashSet<>();
                Set<TrenoPassaggioCorrispondenza> partenza = new HashSet<>();
                Set<TrenoPassaggio> giaVisitate = new HashSet<>();
                // Recuperiamo gli altri treni in arrivo, e ripetiamo il controllo
                TrenoPassaggio dt = null;
                // Each round needs the current target on the same track with no member already
                // connected. A departure needing a part that is not in the balance, or more than
                // maxParti parts pending, aborts.
                while (!parti.isEmpty()) {
                    if (parti.size() > maxParti) {
                        return null;
                    }
                    // From the second round on, the next target is the occupation after a passage
                    // not yet visited from the previous round.
                    if (dob3 == null) {
                        DatiOccupazioneBinario[] dobTempArray =
                                cercaDob(dt);
                        dob3 = dobTempArray[2];
                        dt = null;
                    }
                    if (dob3 == null) {
                        return null;
                    }
                    if (!Objects.equals(dob1.idBinarioPiazzamento, dob3.idBinarioPiazzamento)) {
                        return null;
                    }
                    for (DescrittoreTreno dt2 : dob3.descrittoreArrivo) {
                        if (this.interfacciaOrario.getConnectionService().getCorrispondenzaDi(dt2.trenoPassaggio.idTreno,
                                dt2.trenoPassaggio.passaggio) != null) {
                            return null;
                        }
                        ct = this.interfacciaOrario.getDatiTreni()
                                .getComposizioneTreno(dt2.trenoPassaggio.idTreno,
                                        dt2.trenoPassaggio.passaggio - 1);
                        parti.addAll(ct.getComposizione().getPartiComposizione());
                        arrivo.add(new TrenoPassaggioCorrispondenza(dt2.trenoPassaggio.idTreno,
                                dt2.trenoPassaggio.passaggio, TrenoPassaggioCorrispondenza.Stato.IN_ARRIVO, dt2.trenoPassaggio.corrispondenzaPasseggeri,
                                (dt2.ora - this.giornata * 24 * 3600) / (24 * 3600)));
                        if (dt == null && !giaVisitate.contains(dt2.trenoPassaggio.toTrenoPassaggio())) {
                            dt = dt2.trenoPassaggio.toTrenoPassaggio();
                            giaVisitate.add(dt);
                        }
                    }
                    for (DescrittoreTreno dt2 : dob3.descrittorePartenza) {
                        if (this.interfacciaOrario.getConnectionService().getCorrispondenzaDi(dt2.trenoPassaggio.idTreno,
                                dt2.trenoPassaggio.passaggio) != null) {
                            return null;
                        }
                        ct = this.interfacciaOrario.getDatiTreni()
                                .getComposizioneTreno(dt2.trenoPassaggio.idTreno,
                                        dt2.trenoPassaggio.passaggio);
                        for (IDatiParteComposizione parte : ct.getComposizione().getPartiComposizione()) {
                            if (!parti.remove(parte)) {
                                return null;
                            }
                        }
                        partenza.add(new TrenoPassaggioCorrispondenza(dt2.trenoPassaggio.idTreno,
                                dt2.trenoPassaggio.passaggio, TrenoPassaggioCorrispondenza.Stato.IN_PARTENZA, dt2.trenoPassaggio.corrispondenzaPasseggeri,
                                (dt2.ora - this.giornata * 24 * 3600) / (24 * 3600)));
                        if (dt == null && !giaVisitate.contains(dt2.trenoPassaggio.toTrenoPassaggio())) {
                            dt = dt2.trenoPassaggio.toTrenoPassaggio();
                            giaVisitate.add(dt);
                        }
                    }
                    dob3 = null;
                }
                if (parti.isEmpty()) {
                    dtc = this.interfacciaOrario.getConnectionService().getCorrispondenzaCorrente();
                    dtc.idLocalita = this.localita.getID();
                    dtc.idTreniInArrivo.add(new TrenoPassaggioCorrispondenza(trenoArrivo.idTreno, trenoArrivo.passaggio, TrenoPassaggioCorrispondenza.Stato.IN_ARRIVO, true));
                    dtc.idTreniInArrivo.addAll(arrivo);
                    dtc.idTreniInPartenza.addAll(partenza);
                    this.interfacciaOrario.getConnectionService().aggiungiCorrispondenza(dtc);
                    return dtc;
                }
            }
        }
        return null;
    }

    /**
     * Removes the connection of the first of the three nearby occupations that holds this exact
     * passage; the link target is searched too.
     */
    private void rimuoviGiroCollegatoATrenoPassaggio(TrenoPassaggio trenoPassaggio) {
        DatiOccupazioneBinario[] dobArray = cercaDob(trenoPassaggio);
        for (int i = 0; i < dobArray.length; i++) {
            if (dobArray[i] != null) {
                boolean trovata = false;
                for (DescrittoreTreno dt : dobArray[i].descrittoreArrivo) {
                    if (dt.trenoPassaggio.idTreno.equals(trenoPassaggio.getIDTreno())
                            && dt.trenoPassaggio.passaggio == trenoPassaggio.getPassaggio()) {
                        trovata = true;
                        break;
                    }
                }
                if (!trovata) {
                    for (DescrittoreTreno dt : dobArray[i].descrittorePartenza) {
                        if (dt.trenoPassaggio.idTreno.equals(trenoPassaggio.getIDTreno())
                                && dt.trenoPassaggio.passaggio == trenoPassaggio.getPassaggio()) {
                            trovata = true;
                            break;
                        }
                    }
                }
                if (trovata) {
                    try {
                        this.interfacciaOrario.getConnectionService().rimuoviCorrispondenza(dobArray[i].idCorrispondenza);
                    } catch (ErroreFamigliaNonValida ex) {
                        Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Hands the passage's arrival and departure connections to assegnaLocalita for this train,
     * each in its own modification. When both occupations are the same, the call runs twice.
     */
    private void scollegaTreni(TrenoPassaggio trenoSelezionato) {
        DatiOccupazioneBinario[] dobArray = cercaDob(trenoSelezionato);
        DatiOccupazioneBinario dob1 = dobArray[0];
        DatiOccupazioneBinario dob2 = dobArray[1];
        if (dob1 != null) {
            try {
                this.interfacciaOrario.getGestoreModifiche().iniziaModifica();
                this.obf.ob.refreshStazioneLocked = true;
                this.interfacciaOrario.getConnectionService().assegnaLocalita(
                        dob1.idCorrispondenza, trenoSelezionato.getIDTreno());
                this.obf.ob.refreshStazioneLocked = false;
                this.interfacciaOrario.getGestoreModifiche().fineModifica();
            } catch (ErroreFamigliaNonValida ex) {
                Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            }
        }
        if (dob2 != null) {
            try {
                this.interfacciaOrario.getGestoreModifiche().iniziaModifica();
                this.obf.ob.refreshStazioneLocked = true;
                this.interfacciaOrario.getConnectionService().assegnaLocalita(
                        dob2.idCorrispondenza, trenoSelezionato.getIDTreno());
                this.obf.ob.refreshStazioneLocked = false;
                this.interfacciaOrario.getGestoreModifiche().fineModifica();
            } catch (ErroreFamigliaNonValida ex) {
                Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            }
        }
    }

    /**
     * Links the selected passage and then, in one modification, every other arrival here of the
     * same family that has no connection, in order of scheduled arrival. Trains already linked
     * prompt a single question; declining stops there.
     */
    private void collegaTreniFamiglia(TrenoPassaggio trenoSelezionato) {
        if (trenoSelezionato.getIDTreno().isTrenoSingolo()) {
            return;
        }
        this.interfacciaOrario.getGestoreModifiche().iniziaModifica();
        // If the selected passage cannot be linked, nothing else is tried.
        DatiTrenoCorrispondente dtc1 = collegaTreni(trenoSelezionato, false);
        if (dtc1 == null) {
            this.interfacciaOrario.getGestoreModifiche().fineModifica();
            return;
        }
        TreeMap<Integer, List<TrenoPassaggio>> mapCandidati = new TreeMap<>();
        boolean errore = false;
        for (DatiOccupazioneBinario d : this.listaOccupazioniBinario) {
            for (DescrittoreTreno treno : d.descrittoreArrivo) {
                TrenoPassaggio tp = new TrenoPassaggio(treno.trenoPassaggio.idTreno, treno.trenoPassaggio.passaggio);
                if (tp.equals(trenoSelezionato)
                        || !Objects.equals(treno.trenoPassaggio.idTreno
                                .getIDFamiglia(),
                                trenoSelezionato.getIDTreno().getIDFamiglia())) {
                    continue;
                }
                List<DatiTrenoCorrispondente> corrInvalidanti = this.interfacciaOrario.getConnectionService()
                        .getCorrispondenzeDi(treno.trenoPassaggio.idTreno);
                if (corrInvalidanti != null && !corrInvalidanti.isEmpty()) {
                    if (!errore) {
                        int risposta = Dialogs
                                .askYesNo(this.obf, this.testi.getString("OccupazioneBinari.corseGiaInUnGiroMessaggio"),
                                        this.testi.getString("OccupazioneBinari.corseGiaInUnGiroTitolo"),
                                        7);
                        if (risposta != 11) {
                            return;
                        } else {
                            errore = true;
                        }
                    }
                } else {
                    int oraArrivo = this.interfacciaOrario.getDatiTreni().getPercorso(treno.trenoPassaggio.idTreno)
                            .get(treno.trenoPassaggio.passaggio - 1)
                            .oraArrivo;
                    // Arrivals with the same time share one list and keep their list order.
                    if (!mapCandidati.containsKey(oraArrivo)) {
                        mapCandidati.put(oraArrivo, new ArrayList<>());
                    }
                    List<TrenoPassaggio> tmp = mapCandidati.get(oraArrivo);
                    tmp.add(tp);
                }
            }
        }
        for (List<TrenoPassaggio> listaAll : mapCandidati.values()) {
            for (TrenoPassaggio tp : listaAll) {
                collegaTreni(tp, false);
            }
        }
        this.interfacciaOrario.getGestoreModifiche().fineModifica();
    }

    /**
     * For family trains running in the same direction as the selected one (both with a progressive
     * number, or both with a symmetric one), passes each of their connections at this location to
     * assegnaLocalita.
     */
    private void scollegaTreniFamiglia(TrenoPassaggio trenoSelezionato) {
        if (trenoSelezionato.getIDTreno().isTrenoSingolo()) {
            return;
        }
        try {
            this.interfacciaOrario.getGestoreModifiche().iniziaModifica();
            for (TrenoRiferimento idT : this.interfacciaOrario.getDatiFamiglie()
                    .getTreniFamiglia(trenoSelezionato.getIDTreno().getIDFamiglia())) {
                if ((trenoSelezionato.getIDTreno().getProgressivaTrenoFamiglia() != null
                        && idT.getProgressivaTrenoFamiglia() != null)
                        || (trenoSelezionato.getIDTreno().getProgressivaTrenoFamigliaSimmetrico() != null
                        && idT.getProgressivaTrenoFamigliaSimmetrico() != null)) {
                    List<DatiTrenoCorrispondente> corrispondenze = this.interfacciaOrario
                            .getConnectionService().getCorrispondenzeDi(idT);
                    for (DatiTrenoCorrispondente dtc : corrispondenze) {
                        if (dtc.idLocalita == this.localita.getID()) {
                            this.interfacciaOrario.getConnectionService().assegnaLocalita(
                                    dtc.getIDCorrispondenza(), idT);
                        }
                    }
                }
            }
            this.interfacciaOrario.getGestoreModifiche().fineModifica();
        } catch (ErroreFamigliaNonValida ex) {
            Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
        }

    }

    /**
     * Removes every connection at this location that involves any train of the family. The set of
     * removed IDs keeps a connection shared by several trains from being removed twice.
     */
    private void rimuoviGiriDaTrenoPassaggioFamiglia(TrenoPassaggio trenoSelezionato) {
        if (trenoSelezionato.getIDTreno().isTrenoSingolo()) {
            return;
        }
        try {
            Set<Integer> banlist = new HashSet<>();
            this.interfacciaOrario.getGestoreModifiche().iniziaModifica();
            for (TrenoRiferimento idT : this.interfacciaOrario.getDatiFamiglie()
                    .getTreniFamiglia(trenoSelezionato.getIDTreno().getIDFamiglia())) {
                List<DatiTrenoCorrispondente> corrispondenze = this.interfacciaOrario.getConnectionService().getCorrispondenzeDi(idT);

                for (DatiTrenoCorrispondente dtc : corrispondenze) {
                    if (!banlist.contains(dtc.getIDCorrispondenza()) && dtc.idLocalita == this.localita.getID()) {
                        this.interfacciaOrario.getConnectionService().rimuoviCorrispondenza(dtc.getIDCorrispondenza());
                        banlist.add(dtc.getIDCorrispondenza());
                    }
                }
            }
            this.interfacciaOrario.getGestoreModifiche().fineModifica();
        } catch (ErroreFamigliaNonValida ex) {
            Dialogs.showMessageWithType(this.obf, ex.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
        }

    }

    /**
     * Scans the sorted, placed occupations up to the first one holding the passage. Slot 0 gets
     * the passage's arrival occupation and slot 1 its departure occupation. Slot 2 gets the
     * preceding occupation when it is on the same track and still departs after the arrival;
     * otherwise it gets the next occupation in the list, unless that one starts after the window
     * ends.
     */
    private DatiOccupazioneBinario[] cercaDob(TrenoPassaggio trenoSelezionato) {
        DatiOccupazioneBinario dob1 = null;
        DatiOccupazioneBinario dob2 = null;
        DatiOccupazioneBinario dob3 = null;
        DatiOccupazioneBinario dob4 = null;
        
        int giornata1 = Integer.MAX_VALUE;
        int giornata2 = Integer.MAX_VALUE;

        Iterator<DatiOccupazioneBinario> it = this.listaOccupazioniBinario.iterator();
        // The loop ends right after the occupation holding the passage, so the day comparison only
        // picks among that occupation's own descriptors.
        while (it.hasNext() && dob1 == null && dob2 == null) {
            DatiOccupazioneBinario d = it.next();

            if (d.idBinarioPiazzamento == null) {
                continue;
            }
            for (DescrittoreTreno dt : d.descrittoreArrivo) {
                if (dt.trenoPassaggio != null && dt.trenoPassaggio.equals(trenoSelezionato) && dt.trenoPassaggio.giornata < giornata1) {
                    giornata1 = dt.trenoPassaggio.giornata;
                    dob1 = d;
                }
            }
            for (DescrittoreTreno dt : d.descrittorePartenza) {
                if (dt.trenoPassaggio != null && dt.trenoPassaggio.equals(trenoSelezionato) && dt.trenoPassaggio.giornata < giornata2) {
                    giornata2 = dt.trenoPassaggio.giornata;
                    dob2 = d;
                }
            }
            // dob3 tracks the previous occupation and is dropped when the one found is on another
            // track.
            if (dob3 != null && dob3.idBinarioPiazzamento != null
                    && dob3.idBinarioPiazzamento.intValue() != d.idBinarioPiazzamento.intValue()) {
                dob3 = null;
            }
            if (dob1 == null && dob2 == null) {
                dob3 = d;
            }
        }

        if (dob3 != null && dob1 != null) {
            if (!dob3.descrittorePartenza.isEmpty()) {
                if (dob3.descrittorePartenza.getLast().ora > dob1.descrittoreArrivo.getFirst().ora) {
                    dob4 = dob3;
                }
            }
        }
        // The occupation right after the found one, whatever its track; callers compare the
        // tracks.
        if (it.hasNext() && dob4 == null) {
            dob4 = it.next();
            int oraStartDeposito;
            if (dob4.descrittoreArrivo.isEmpty()) {
                oraStartDeposito = dob4.descrittorePartenza.getFirst().ora;
            } else {
                oraStartDeposito = dob4.descrittoreArrivo.getFirst().ora;
            }
            // End of the window in absolute seconds: giornata 0, oraInizio 6 and durata 4 give
            // 36000 (10:00).
            if (oraStartDeposito > (this.giornata * 24 * 3600 + (this.oraInizio + this.durata) * 3600)) {
                dob4 = null;
            }
        }

        DatiOccupazioneBinario[] dobArray = new DatiOccupazioneBinario[3];
        dobArray[0] = dob1;
        dobArray[1] = dob2;
        dobArray[2] = dob4;
        return dobArray;
    }

    /**
     * Compares the arriving compositions (set on the previous passage) with the departing ones;
     * manoeuvres use their own composition. The scenario's swapCompositions gives the verdict, and
     * an empty side always returns false.
     */
    private boolean composizioniEquivalenti(Collection<DescrittoreTreno> group1, Collection<DescrittoreTreno> group2) {
        if(group1.isEmpty() || group2.isEmpty()) return false;
        LinkedList comp1 = new LinkedList<>();
        LinkedList comp2 = new LinkedList<>();
        for (DescrittoreTreno dt : group1) {
            if (dt.datiManovra == null) {
                comp1.add(
                        this.interfacciaOrario.getDatiTreni().getComposizioneTreno(
                                dt.trenoPassaggio.idTreno, dt.trenoPassaggio.passaggio - 1)
                                .getComposizione());
            } else {
                comp1.add(this.interfacciaOrario.getAnagrafica().getComposizioni().getMappaComposizioni().get(dt.datiManovra.idComposizione));
            }
        }
        for (DescrittoreTreno dt : group2) {
            if (dt.datiManovra == null) {
                comp2.add(
                        this.interfacciaOrario.getDatiTreni().getComposizioneTreno(
                                dt.trenoPassaggio.idTreno, dt.trenoPassaggio.passaggio)
                                .getComposizione());
            } else {
                comp2.add(this.interfacciaOrario.getAnagrafica().getComposizioni().getMappaComposizioni().get(dt.datiManovra.idComposizione));
            }
        }
        return this.interfacciaOrario.getDatiScenario().swapCompositions(comp1, comp2);
    }

    /**
     * Draws tick marks along each track row and the top and bottom frame lines, clipped to the
     * plot and shifted by the pan. Each minute advances larghezzaHH/60 pixels, so 200 px per hour
     * gives 3.33 px per minute, and short ticks every 5 minutes fall every 16.7 px.
     */
    private void disegnaGriglieMinuti(Graphics2D g2d) {
        Shape oldClip = g2d.getClip();
        AffineTransform old = g2d.getTransform();
        g2d.setClip(new Rectangle2D.Double(MARGINE_SINISTRO, MARGINE_SUPERIORE, this
                .getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO, this.getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE));
        g2d.translate(offsetX, 0);
        float altezzaSpazioBinari = (this.getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE) / (this.binariSelezionati.size() + 0.5F);
        int spazioIniziale = MARGINE_SUPERIORE;
        float xAlbero = spazioIniziale + altezzaSpazioBinari / 2;
        float larghezzaHH = zoomX * (this.getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO) / (this.durata * 1F); // Larghezza spazio in pixel di 1 ora
        g2d.setColor(Color.black);
        float deltaX = altezzaSpazioBinari / 2;
        for (int j = 0; j < this.binariSelezionati.size(); j++) {
            float xMin = 0;
            for (int i = 0; i <= this.durata * 60; i++) {
                if (i % this.intervalloTaccheCorte == 0) {
                    g2d.draw(new Line2D.Float(MARGINE_SINISTRO + xMin, xAlbero + deltaX
                            - 1, MARGINE_SINISTRO + xMin, xAlbero + deltaX + 1));
                }
                if (i % this.intervalloTaccheLunghe == 0) {
                    g2d.draw(new Line2D.Float(MARGINE_SINISTRO + xMin, xAlbero + deltaX
                            - 2, MARGINE_SINISTRO + xMin, xAlbero + deltaX + 2));
                }
                // Full-height lines are drawn only during the first row's pass, so they appear
                // once rather than once per track.
                if (i % this.intervalloTaccheGrigie == 0 && j == 0) {
                    g2d.draw(new Line2D.Float(MARGINE_SINISTRO + xMin, MARGINE_SUPERIORE, MARGINE_SINISTRO +
                            xMin, this.getHeight() - MARGINE_INFERIORE));
                }
                xMin += larghezzaHH / 60;
            }
            deltaX += altezzaSpazioBinari;
        }

        float xMin = 0;

        for (int i = 0; i <= this.durata * 60; i++) {
            if (i % this.intervalloTaccheCorte == 0) {
                g2d.draw(new Line2D.Float(MARGINE_SINISTRO + xMin, MARGINE_SUPERIORE,
                        MARGINE_SINISTRO + xMin, MARGINE_SUPERIORE + 1));
                g2d.draw(new Line2D.Float(MARGINE_SINISTRO + xMin,
                        this.getHeight() - MARGINE_INFERIORE - 1, MARGINE_SINISTRO + xMin,
                        this.getHeight() - MARGINE_INFERIORE));
            }
            if (i % this.intervalloTaccheLunghe == 0) {
                g2d.draw(new Line2D.Float(MARGINE_SINISTRO + xMin, MARGINE_SUPERIORE,
                        MARGINE_SINISTRO + xMin, MARGINE_SUPERIORE + 2));
                g2d.draw(new Line2D.Float(MARGINE_SINISTRO + xMin,
                        this.getHeight() - MARGINE_INFERIORE - 2, MARGINE_SINISTRO + xMin,
                        this.getHeight() - MARGINE_INFERIORE));
            }
            xMin += larghezzaHH / 60;
        }
        g2d.setTransform(old);
        g2d.setClip(oldClip);
    }

    /**
     * Track lines and names are neither clipped nor panned, so they span the fixed plot width and
     * the names stay in the left margin. The row spacing matches the one used for the bars.
     */
    private void disegnaBinari(Graphics2D g2d, Map<Integer, DatiBinario> binariMapQuery) {
        if (binariMapQuery == null) {
            return;
        }
        float altezzaSpazioBinari = (this.getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE) / (this.binariSelezionati.size() + 0.5F);
        int spazioIniziale = MARGINE_SUPERIORE;
        float xAlbero = spazioIniziale + altezzaSpazioBinari / 2;

        Font tempF = g2d.getFont();
        g2d.setColor(Color.black);
        g2d.setFont(tempF);
        g2d.draw(new Line2D.Float(MARGINE_SINISTRO, spazioIniziale, this.getWidth() - MARGINE_DESTRO, spazioIniziale));
        g2d.draw(new Line2D.Float(MARGINE_SINISTRO, this.getHeight() - MARGINE_INFERIORE, this
                .getWidth() - MARGINE_DESTRO, this.getHeight() - MARGINE_INFERIORE));
        float deltaX = altezzaSpazioBinari / 2;
        for (DatiBinario b : binariMapQuery.values()) {
            if (!this.binariSelezionati.contains(b.idBinario)) {
                continue;
            }
            g2d.draw(new Line2D.Float(MARGINE_SINISTRO, xAlbero + deltaX, this.getWidth() - MARGINE_DESTRO, xAlbero + deltaX));
            String descrizioneBinario = b.getDescrizione(this.tipoCodice);
            // A baseline 5 pixels below the line roughly centres the name on its track.
            g2d.drawString(descrizioneBinario == null ? "" : descrizioneBinario, MARGINE_SINISTRO_ETICHETTE, xAlbero + deltaX + 5);
            deltaX += altezzaSpazioBinari;
        }
    }

    
    /**
     * Draws the frame sides and then HH:mm labels every step minutes, centred on their ticks and
     * panned with the chart. For the lower copy, everything is shifted down by the plot height
     * plus one text line and 5 pixels.
     */
    private void disegnaGrigliaOraria(Graphics2D g2d, boolean isAbove) {
        AffineTransform old = g2d.getTransform();
        g2d.draw(new Line2D.Float(MARGINE_SINISTRO, MARGINE_SUPERIORE, MARGINE_SINISTRO, this.getHeight() - MARGINE_INFERIORE));
        g2d.draw(new Line2D.Float(this.getWidth() - MARGINE_DESTRO, MARGINE_SUPERIORE, this.getWidth() - MARGINE_DESTRO, this
                .getHeight() - MARGINE_INFERIORE));
        FontMetrics fmetrics = g2d.getFontMetrics();
        g2d.translate(offsetX, isAbove ? 0 : this.getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE + fmetrics.getHeight() + 5);
        
        // The allowed label count is the zoomed plot width over 36. With 1200 px and durata 6 that
        // is 33.3: a 5-minute step needs 72 labels and 10 minutes need 36, while 15 minutes need
        // 24, so 15 is used.
        int step = getStep(zoomX * (this.getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO) / 36F, this.durata); 
        
        // Pixel distance between labels: 1200 px over 24 labels gives 50 px. Each spacing in
        // xSpacings divides 60, so 60/step loses nothing.
        float larghezzaHH = zoomX * (this.getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO) / (this.durata * (60 / step) * 1F); // Larghezza in pixel di un intervallo di step minuti
        float xMin = 0F;
        for (int i = 0; i <= this.durata * 60; i += step) {
            // Hours are not wrapped, so oraInizio 22 with i 180 prints 25:00.
            int hh = (this.oraInizio * 60 + i) / 60;
            int mm = (i + this.oraInizio * 60 - hh * 60);
            String etichetta = "" + hh + ":" + (mm < 10 ? "0" : "") + mm;
            g2d.drawString(etichetta, MARGINE_SINISTRO + xMin - fmetrics.stringWidth(etichetta) / 2, MARGINE_SUPERIORE - 5);
            xMin += larghezzaHH;
        }
        g2d.setTransform(old);
    }

    /**
     * Returns the first spacing whose label count, durata*(60/spacing), does not exceed maxWidth,
     * which means at least 36 zoomed pixels per label. It falls back to 60 minutes.
     */
    private int getStep(float maxWidth, int durataImposta) {
        for (Integer xSpacing: xSpacings) {
            if (durataImposta * (60 / xSpacing) <= maxWidth) {
                return xSpacing;
            }
        }
        return 60;
     }
    
    /**
     * Draws the location name at the left in bold 20, and at the right the location type and/or
     * the collection list, right-aligned. The right text's font shrinks from 16 towards 8 to fit,
     * and then the collection list is shortened with an "and N more" suffix.
     */
    private void disegnaTitoloCollectionEStationType(Graphics2D g2d) {
        FontMetrics fmetrics = g2d.getFontMetrics();
        String titolo = this.localita.getDescrizione(this.tipoCodice);
        g2d.setFont(new Font("Tahoma", Font.BOLD, 20));
        g2d.drawString(titolo == null ? "" : titolo, 10, 25);

        // Measured with the metrics taken before the bold font was set, so the reserved width
        // follows the font active on entry.
        int stringLength = fmetrics.stringWidth(titolo == null ? "" : titolo);
        String stationType = null;
        if (this.visualizzaTipoLocalita) {
            stationType = MessageFormat.format(this.testi.getString("OccupazioneBinari.tipoLocalita"),
                    this.localita.getTipo().getDescrizione(this.tipoCodice));
        }
        if (this.visualizzaCollezioni) {
            String sWarning = "";
            final List<String> collectionNameList = new ArrayList<>();
            Map<Integer, DatiCollezione> mapCollezioni = this.interfacciaOrario.getCompositionStore().getCollections();
            // When every collection is chosen, the generic "all collections" text replaces the
            // list.
            if (mapCollezioni.size() == setCollezioni.size()) {
                titolo = this.testi.getString("OccupazioneBinariPanel.allCollections");
            } else {
                for (Integer idCollezione : setCollezioni) {
                    collectionNameList.add(mapCollezioni.get(idCollezione).descrizione);
                }
                Collections.sort(collectionNameList);
                String collezioniListString = null;
                for (String dcs : collectionNameList) {
                    if (collezioniListString == null) {
                        collezioniListString = dcs;
                    } else {
                        collezioniListString += ", " + dcs;
                    }
                }
                if (collectionNameList.isEmpty()) {
                    collezioniListString = this.testi.getString("OccupazioneBinariPanel.none");
                }
                titolo = MessageFormat.format(this.testi.getString("OccupazioneBinariPanel.collections"),
                        collezioniListString);
            }
            sWarning = titolo;
            if (stationType != null) {
                sWarning = stationType + " | " + sWarning;
            }
            int fontSize = 16;
            int maxAvailableLength = (this.getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO
                    - stringLength);
            // The size is decremented after each try, so a value below 8 after the loop means size
            // 8 was tried, whether or not it fitted.
            do {
                g2d.setFont(new Font("Tahoma", Font.PLAIN, fontSize));
                fmetrics = g2d.getFontMetrics();
                fontSize--;
            } while (fmetrics.stringWidth(sWarning) > maxAvailableLength && fontSize >= 8);

            // Names are dropped from the end of the sorted list one at a time. With A, B, C and D
            // the first try lists all four, the next lists three plus "and 1 more", and so on
            // until it fits or one name is left.
            if (mapCollezioni.size() != setCollezioni.size() && !setCollezioni.isEmpty() && fontSize < 8) {
                int visibleTitoli = collectionNameList.size();
                do {
                    String shortCollezioniListString = null;
                    int pos = 0;
                    for (String dcs : collectionNameList) {
                        if (shortCollezioniListString == null) {
                            shortCollezioniListString = dcs;
                        } else {
                            shortCollezioniListString += ", " + dcs;
                        }
                        pos++;
                        if (pos == visibleTitoli) {
                            break;
                        }
                    }
                    if (collectionNameList.isEmpty()) {
                        shortCollezioniListString = this.testi.getString("OccupazioneBinariPanel.none");
                    }
                    String titoloCollezioni = MessageFormat.format(
                            this.testi.getString("OccupazioneBinariPanel.collections"), shortCollezioniListString);

                    if (visibleTitoli != collectionNameList.size()) {
                        titoloCollezioni += ", " + MessageFormat.format(
                                this.testi.getString("OccupazioneBinariPanel.andNmore"), collectionNameList.size() - visibleTitoli);
                    }
                    visibleTitoli--;

                    sWarning = titoloCollezioni;
                    if (stationType != null) {
                        sWarning = stationType + " | " + sWarning;
                    }
                } while (fmetrics.stringWidth(sWarning) > maxAvailableLength && visibleTitoli >= 1);
            }
            g2d.drawString(sWarning, this.getWidth() - MARGINE_DESTRO - fmetrics.stringWidth(sWarning), 25);
        } else if (stationType != null) {
            g2d.setFont(new Font("Tahoma", Font.PLAIN, 16));
            fmetrics = g2d.getFontMetrics();
            g2d.drawString(stationType, this.getWidth() - MARGINE_DESTRO - fmetrics.stringWidth(stationType), 25);
        }
    }

    /**
     * Clips to the plot, applies the pan and a 2-pixel stroke, then draws each occupation that has
     * a track; the clip, transform and stroke are restored afterwards.
     */
    private void disegnaTreni(Graphics2D g2d, Map<Integer, DatiBinario> binariMapQuery) {
        Shape oldClip = g2d.getClip();
        AffineTransform old = g2d.getTransform();
        g2d.setClip(new Rectangle2D.Double(MARGINE_SINISTRO, MARGINE_SUPERIORE, this
                .getWidth() - MARGINE_SINISTRO - MARGINE_DESTRO, this.getHeight() - MARGINE_SUPERIORE - MARGINE_INFERIORE));
        g2d.translate(offsetX, 0);

        Stroke oldStroke = g2d.getStroke();
        float grossezzaLinea = 2f;
        g2d.setStroke(new BasicStroke(grossezzaLinea));
        if (this.listaOccupazioniBinario != null) {
            for (DatiOccupazioneBinario d : this.listaOccupazioniBinario) {
                if (d.idBinarioPiazzamento == null) {
                    continue;
                }
                disegnaRettangoloOccupazione(g2d, d, grossezzaLinea, binariMapQuery);
            }
        }
        g2d.setStroke(oldStroke);
        g2d.setTransform(old);
        g2d.setClip(oldClip);
    }

    /**
     * Content width is the zoom times the visible width, so the pan is clamped between visible
     * minus content and 0. With 1200 px and zoom 2 that range is -1200 to 0; at zoom 1 the pan is
     * forced to 0.
     */
    private void controllaLimitiOffset() {
        float larghezzaSpazio = -MARGINE_SINISTRO + MARGINE_OFFSET - MARGINE_DESTRO + this.getWidth();
        float larghezzaHH = zoomX * larghezzaSpazio / (this.durata * 1F); // Larghezza spazio in pixel di 1 ora

        double maxOffset = larghezzaSpazio - larghezzaHH * this.durata;
        this.offsetX = Math.min(this.offsetX, Math.max(0D, maxOffset));
        this.offsetX = Math.max(this.offsetX, Math.min(0D, maxOffset));
    }

    /**
     * Rebuilds with new collections, keeping the current location and train filter.
     */
    void setCollezioni(Set<Integer> setCollezioni) {
        setIDLocalitaCollezioniTreni(this.localita, setCollezioni, this.treniFiltrati);
    }
}
