/*
 * Builds delay distributions for trains in a simulation area and assigns them to pairs of train
 * group and station group, with separate peak and off-peak tables. The first tab turns a typed or
 * searched list of trains into a tree of category, route or family, and train, where each train
 * node can carry a delay-group id. The second tab keeps the distribution list and the two
 * assignment tables, keyed 0 for peak and 1 for off-peak. Distributions can come from dialogs,
 * from files or from recorded running data read through DBConnector, and can be cut, copied,
 * exported or saved with the whole setup. mapTreni and mapTreniInversa link tree nodes to trains,
 * arrotondamento sets the histogram step for every computation, and the real-data parameters are
 * kept between sessions. The tabs open only after the list is confirmed or a file is loaded, and
 * saving or real generation resumes through completeOperation once setRealDistributionParameters
 * runs.
 */
package com.cymelia.ot.distribuzioni.ot;

import com.cymelia.strutture.DatiCollezione;
import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.ListRendererLabel;
import com.cymelia.fondamentali.ViewHelpers;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TrainRef;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.ColorCellRenderer;
import com.cymelia.main.TrenoMain;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.ot.distribuzioni.DBConnector;
import com.cymelia.ot.distribuzioni.DistribuzioniTreeCellRenderer;
import com.cymelia.ot.distribuzioni.DistribuzioniTreeMutableTreeNode;
import com.cymelia.ot.distribuzioni.DistribuzioniTreeTransferHandler;
import com.cymelia.strutture.DatiTDSMinimo;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;
import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeriesCollection;

import com.cymelia.database.InterfacciaOrario;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.xy.XYSeries;
import com.cymelia.fondamentali.CheckBoxList;
import com.cymelia.fondamentali.stato.EditableTable;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.ot.distribuzioni.DistribuzioniUtils;
import java.util.Enumeration;
import javax.swing.JFileChooser;
import javax.swing.tree.TreePath;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TimeInterval;
import java.awt.Rectangle;
import java.util.LinkedList;
import javax.swing.JOptionPane;
import com.cymelia.database.DateUtils2;
import com.cymelia.fondamentali.DistributionConverter;
import com.cymelia.ot.DistribuzioniFile;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import com.cymelia.strutture.TipoPassaggio;
import java.util.Collection;
import java.util.LinkedHashMap;
/** 
 * Finestra principale per la gestione delle distribuzioni
 * 
 */
public class Distribuzioni
    extends BaseFrame
    implements TrainsListener, AscoltatoreDati, DocumentHandle {

    // riferimenti
    private TrenoBase trenoBase; // finestra da cui e' stata chiamata
    /**
     * Used here to list the simulation areas and to read the recorded delay data per train
     * passage, for the scenario id given at construction.
     */
    private DBConnector con; // collegamento al DB
    /**
     * All train, location, category, family and code-type lookups go through this interface,
     * obtained from TimetableFactory for this window.
     */
    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi; // testi
    /**
     * Kept false while the constructor fills the code-type combo box, so the item events fired
     * then do not run jComboBoxTipiCodiceItemStateChanged too early.
     */
    private boolean inizializzato; // indica se la finestra e' stata inizializzata
    public static int ARROTONDAMENTO_DEFAULT = 30; // dt di default per aggregare gli orari dei treni nei gruppi
    /**
     * Histogram step: delays are rounded to multiples of it, bars are drawn at key plus half a
     * step, and mean, variance and cuts use it; confirming the list locks it, and a loaded file
     * replaces it.
     */
    private int arrotondamento = ARROTONDAMENTO_DEFAULT;

    //variabili per il controllo dell'interfaccia principale
    private TreeMap<String, Integer> corrispondenzeSetSim; //corrispondenze tra descrizione e id dei set di simulazione
    /**
     * Areas keyed by area id; corrispondenzeSetSim maps the names shown in jListSetSimulazione
     * back to these ids.
     */
    private Map<Integer, AreaSimulazione> listaSetSim; //set di simulazione

    /**
     * Wraps root; after structural edits, this class calls DistribuzioniUtils.refreshJTree or
     * reload so the JTree shows the new nodes.
     */
    private DefaultTreeModel defaultTreeModel;
    /**
     * Level 0 of the grouping tree: level 1 nodes are train categories, level 2 nodes are route or
     * family groups, and level 3 nodes are single trains.
     */
    private DistribuzioniTreeMutableTreeNode root;
    /**
     * Created in the constructor around the delayColors map that the groups table model also
     * receives.
     */
    private DistribuzioniTreeCellRenderer distribuzioniTreeCellRenderer;

    // treni con i ritardi
    private List<DatiTDSMinimo> datiTDSMinimi;

    // tabella dei gruppi di treni
    private GruppiTreniTableModel gruppiTreniTM;

    // mappa dei treni
    private Map<TrainRef, DistribuzioniTreeMutableTreeNode> mapTreni;
    /**
     * The reverse of mapTreni, from tree node to train; the empty-group removal and the
     * real-distribution computation scan its keys to find the trains of a delay group.
     */
    private Map<DistribuzioniTreeMutableTreeNode, TrainRef> mapTreniInversa;
    /**
     * Code type used to name categories, locations and station groups; changed by the combo box
     * and by loaded files.
     */
    private IDatiTipoCodice tipoCodice;

    // i colori dei ritardi
    private Map<Integer, Color> delayColors;

    /**
     * Day offsets of dateFrom and dateTo from the scenario start date. giornate sets them and
     * calcolaDistribuzioneTrenoLocalita passes them to the database read, so giornate must run
     * before any train is processed.
     */
    private int giornoInizioCircolato;
    private int giornoFineCircolato;

    // datasets per i grafici
    private Map<ChartPanel, XYSeriesCollection> seriesDatasetMap;
    /**
     * Looked up by updateHistogram for the chart panel. When no dataset is found there, a new one
     * is built and installed on the plot.
     */
    private Map<ChartPanel, XYBarDataset> datasetMap;

    // tabella distribuzioni
    private DistributionsManagerTableModel managerTM;
    /**
     * Key 0 holds the peak assignment model and key 1 the off-peak one; each assign, clear, copy
     * and export step picks its table by this key.
     */
    private Map<Integer, AssignDistributionsTableModel> assignmentTMMap;

    /**
     * Model index of the manager row last drawn in the histogram, or -1 when none; deleting rows
     * resets it.
     */
    private int lastSelectedRow = -1;
    /**
     * Combo index that redefineDistributionsComboBox restores after a rebuild; 0 is the real entry
     * and index i is manager row i-1.
     */
    private int lastSelectedIndexInComboBox = 0;
    /**
     * Set only when the single-distribution editor is opened from jButtonEditSelectedDistribution;
     * updateDistributionView then replaces the selected row instead of adding one.
     */
    private boolean editing = false;
    /**
     * True while the distribution combo box is being refilled, so its action events do not
     * overwrite lastSelectedIndexInComboBox.
     */
    private boolean rebuildingComboBox = false;
    /**
     * Reference colour for getRandomColor; the generator below it is created lazily on first use.
     */
    private Color lastRandomColor = null;
    private Random random = null;

    private Date dateFrom = null; // per i "circolato da"
    private Date dateTo = null; // per i "circolato a"
    private Integer tailCut = null; // per il taglio delle code
    private List<Boolean> weekdays = null; // giorni della settimana
    private Integer delayThrTop = null; // soglia di ritardo massima
    private Integer delayThrBottom = null; // soglia di ritardo minima
    private Boolean cutStopsMinTime = null; // taglio delle fermate

    // per l'export
    private DistribuzioniXMLV2 distribuzioniXMLSave = null;
    /**
     * Target file of the last .trenodistr export.
     */
    private File saveFileTreno = null;
    /**
     * Written both by saveData, as the .distr target of completeSave, and by the XML export.
     */
    private File saveFileOT = null;
    private File saveFileR = null;

	// distributions to cut
	private Set<Distribution> cuttingDistributions = new HashSet<Distribution>();

    /**
     * Set to 1 when a save opens the settings frame and to 2 when real generation does;
     * completeOperation() picks the branch from it.
     */
    private int completeOperation;
    private int exportType;

    // modelli per i gruppi di stazione
    private List<DatiTipoDiLocalitaDistr> gruppiStazioneSelezionati;
    /**
     * All station groups for the current code type. gruppiStazioneSelezionati starts as a copy of
     * this list and follows the ticked checkboxes.
     */
    private List<DatiTipoDiLocalitaDistr> gruppiStazioneDisponibili;

    // gestione del distribution set
    private int oraInizio; // ora iniziale
    /**
     * Start hour and duration, parsed when the list is populated or read from a file, and written
     * into the .distr file by completeSave.
     */
    private int durata; // durata del periodo

    private DatePicker datePickerDataGruppiTreni; // selezione della data

    private javax.swing.JButton jButtonAddCopy;
    private javax.swing.JButton jButtonAddDistributionFromFile;
    private javax.swing.JButton jButtonAddNewDistribution;
    private javax.swing.JButton jButtonAssignDistribution;
    private javax.swing.JButton jButtonAssignDistributionOffPeak;
    private javax.swing.JButton jButtonAssignDistributionPeak;
    private javax.swing.JButton jButtonCarica;
    private javax.swing.JButton jButtonConfermaLista;
    private javax.swing.JButton jButtonCopyPeakToOffPeak;
    private javax.swing.JButton jButtonCopyPeakToOffPeak1;
    private javax.swing.JButton jButtonCutAllSelectedCustom;
    private javax.swing.JButton jButtonDeleteAllDistributions;
    private javax.swing.JButton jButtonDeleteAllOffPeak;
    private javax.swing.JButton jButtonDeleteAllOnPeak;
    private javax.swing.JButton jButtonDeleteSelectedDistributions;
    private javax.swing.JButton jButtonDeleteUnusedDistributions;
    private javax.swing.JButton jButtonEditSelectedDistribution;
    private javax.swing.JButton jButtonExportAllDistributions;
    private javax.swing.JButton jButtonExportSelectedDistributions;
    private javax.swing.JButton jButtonGenerateFromReal;
    private javax.swing.JButton jButtonGruppiAutomatici;
    private javax.swing.JButton jButtonGruppo;
    private javax.swing.JButton jButtonIndividuale;
    private javax.swing.JButton jButtonPopolaListaTreni;
    private javax.swing.JButton jButtonRemoveAssignments;
    private javax.swing.JButton jButtonReplaceWithFittedDistributions;
    private javax.swing.JButton jButtonRimuoviGruppiVuoti;
    private javax.swing.JButton jButtonSalva;
    private javax.swing.JComboBox<String> jComboBoxDistributions;
    private javax.swing.JComboBox<String> jComboBoxTipiCodice;
    private javax.swing.JLabel jLabelAreeSim;
    private javax.swing.JLabel jLabelArrotondamento;
    private javax.swing.JLabel jLabelCostruttoreGruppiStazioni;
    private javax.swing.JLabel jLabelCostruttoreGruppiTreni;
    private javax.swing.JLabel jLabelFrom;
    private javax.swing.JLabel jLabelMediaVarianza;
    private javax.swing.JLabel jLabelOffPeakTitle;
    private javax.swing.JLabel jLabelOnPeakTitle;
    private javax.swing.JLabel jLabelParametriGruppi;
    private javax.swing.JLabel jLabelPickDistributionToAssign;
    private javax.swing.JLabel jLabelReferenceDate;
    private javax.swing.JLabel jLabelTipoCodice;
    private javax.swing.JLabel jLabelTo;
    private javax.swing.JLabel jLabelTrainsList;
    private javax.swing.JList<JCheckBox> jListGruppiStazioni;
    private javax.swing.JList<String> jListSetSimulazione;
    private javax.swing.JMenuItem jMenuItemGruppa;
    private javax.swing.JMenuItem jMenuItemNuovoGruppo;
    private javax.swing.JMenuItem jMenuItemRinomina;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanelAssignDistributions;
    private javax.swing.JPanel jPanelAssignDistributionsButtons;
    private javax.swing.JPanel jPanelAssignDistributionsOffPeak;
    private javax.swing.JPanel jPanelAssignDistributionsOnPeak;
    private javax.swing.JPanel jPanelCreateDistributions;
    private javax.swing.JPanel jPanelDistrToAssign;
    private javax.swing.JPanel jPanelDistributionHistogram;
    private javax.swing.JPanel jPanelDistributions;
    private javax.swing.JPanel jPanelGruppiStazioni;
    private javax.swing.JPanel jPanelLargeCreateDistributions;
    private javax.swing.JPanel jPanelManageAddEditrButtons;
    private javax.swing.JPanel jPanelManageDeleteButtons;
    private javax.swing.JPanel jPanelManageExportButtons;
    private javax.swing.JPanel jPanelSelezioni;
    private javax.swing.JPanel jPanelSuddividiGruppi;
    private javax.swing.JPopupMenu jPopupMenu;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane10;
    private javax.swing.JScrollPane jScrollPane11;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JScrollPane jScrollPane7;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSplitPane jSplitPaneAssignDistributions;
    private javax.swing.JSplitPane jSplitPaneCreateDistributions;
    private javax.swing.JSplitPane jSplitPaneDistributions;
    private javax.swing.JSplitPane jSplitPaneMain;
    private javax.swing.JTabbedPane jTabbedPaneDistributions;
    private javax.swing.JTable jTableAssignDistributionsOffPeak;
    private javax.swing.JTable jTableAssignDistributionsOnPeak;
    private javax.swing.JTable jTableDistributionsManager;
    private javax.swing.JTable jTableGruppiTreni;
    private javax.swing.JTextArea jTextAreaTreni;
    private javax.swing.JTextField jTextDurata;
    private javax.swing.JTextField jTextFieldArrotondamento;
    private javax.swing.JTextField jTextOraInizio;
    private javax.swing.JTree jTreeIniziale;

    /**
     * Costruttore
     */
    public Distribuzioni(TrenoBase gui) {
        // The calling window supplies the scenario dates, the connection and the scenario id for
        // the DB connector, and is passed on to the settings, export and reader classes.
        this.trenoBase = gui;

        con = new DBConnector(gui.trenoMain.connection, gui.scenario.idScenario);
        inizializzato = false;

        // mappe per i dataset dei grafici
        seriesDatasetMap = new HashMap<>();

        datasetMap = new HashMap<>();

        // valori di default
        oraInizio = 0;
        durata = 0;

        // Timetable interface bound to this window; formWindowClosing later passes the window to
        // TimetableFactory.isEditable.
        interfacciaOrario = TimetableFactory.getInstance(gui, this);

        // recupero le impostazioni salvate della finestra
        if (TrenoMain.defaultData.sezioni.get("Distribuzioni2") == null)
            TrenoMain.defaultData.sezioni.put("Distribuzioni2", new HashMap<String, Object>());
        // Settings section of this window, created empty on first use; formWindowClosing writes
        // the same keys that are read below.
        Map<String, Object> dati = TrenoMain.defaultData.sezioni.get("Distribuzioni2");

        // carica il tipo codice corrente
        tipoCodice = null;
        // A missing or non-numeric TipoCodice entry throws inside the try and leaves tipoCodice
        // null, so the archive default is used below.
        try {
            int id = Integer.parseInt(dati.get("TipoCodice").toString());
            for (IDatiTipoCodice tc : interfacciaOrario.getArchivio().getTipiCodice()) {
                if (tc.getID() == id) {
                    tipoCodice = tc;
                    break;
                }
            }
        } catch (Exception e) {
        }

        // se non riesce a caricarlo carica il default
        if (tipoCodice == null)
            tipoCodice = interfacciaOrario.getArchivio().getRegistroTipiCodice().getTipoCodiceDefault();

        // The text bundle must exist and carry the same VersioneProgramma string as the running
        // program; otherwise the process ends through System.exit(0) before any component is
        // built.
        try {
            testi = ResourceBundle.getBundle("com.cymelia.ot.distribuzioni.ot.testi", TrenoMain.lingua);

            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException mre) {
            System.exit(0);
        }

        // liste con i possibili elementi di localita'
        gruppiStazioneDisponibili = DatiTipoDiLocalitaDistr.getAll(interfacciaOrario, tipoCodice);
        // Every station group starts ticked; the selected list is a separate ArrayList, so
        // unticking never changes the available list.
        gruppiStazioneSelezionati = new ArrayList<>(gruppiStazioneDisponibili);

        // default tree model
        root = new DistribuzioniTreeMutableTreeNode(testi.getString("Distribuzioni.root"));
        // The tree starts with only the localized root; confirming the list or loading a file
        // fills it.
        defaultTreeModel = new DefaultTreeModel(root);

        TableSelectionHandler handler;

        // inizializza il model della tabella per la modifica e l'assegnamento delle distribuzioni
        handler = new TableSelectionHandler(this);
        // The manager model and both assignment models must exist before initComponents, because
        // it installs them directly on jTableDistributionsManager and on the peak and off-peak
        // tables.
        managerTM = new DistributionsManagerTableModel(testi, this);
        assignmentTMMap = new HashMap<>();
        // Both assignment models start with no train groups and with all available station groups;
        // updateAssignTM later supplies the real group list.
        assignmentTMMap.put(0, new AssignDistributionsTableModel( // distribuzioni ON PEAK
                interfacciaOrario,
                new ArrayList<>(), // non ci sono per ora distribuzioni
                gruppiStazioneDisponibili,
                testi,
                tipoCodice));
        assignmentTMMap.put(1, new AssignDistributionsTableModel( // distribuzioni OFF PEAK
                interfacciaOrario,
                new ArrayList<>(), // non ci sono per ora distribuzioni
                gruppiStazioneDisponibili,
                testi,
                tipoCodice));

        // Creates and lays out every component; the labels get their localized texts only after
        // this call.
        initComponents();
        // The column models are handed to the assignment models only after initComponents has
        // created the two tables.
        assignmentTMMap.get(0).setColumnModel(jTableAssignDistributionsOnPeak.getColumnModel());
        assignmentTMMap.get(1).setColumnModel(jTableAssignDistributionsOffPeak.getColumnModel());

        // preparo il date picker
        ViewHelpers.setupDatePicker(gui, datePickerDataGruppiTreni, dati, "Giornata");

        // cambio titoli labels
        setTitle(testi.getString("Distribuzioni.titolo"));
        // Replaces the development texts set in initComponents with strings from the bundle for
        // the current language.
        jLabelAreeSim.setText(testi.getString("Distribuzioni.areeSim"));
        jLabelReferenceDate.setText(testi.getString("Distribuzioni.dataRiferimento"));
        jLabelFrom.setText(testi.getString("Distribuzioni.oraInizio"));
        jLabelTo.setText(testi.getString("Distribuzioni.durata"));
        jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
        jButtonPopolaListaTreni.setText(testi.getString("Distribuzioni.popolaListaTreni"));
        jButtonConfermaLista.setText(testi.getString("Distribuzioni.usaListaTreni"));
        jButtonCarica.setText(testi.getString("Distribuzioni.carica"));
        jButtonSalva.setText(testi.getString("Distribuzioni.salva"));
        jButtonIndividuale.setText(testi.getString("Distribuzioni.individuale"));
        jButtonGruppo.setText(testi.getString("Distribuzioni.gruppo"));
        jButtonGruppiAutomatici.setText(testi.getString("Distribuzioni.creaGruppiAuto"));
        jButtonRimuoviGruppiVuoti.setText(testi.getString("Distribuzioni.rimuoviGruppiVuoti"));
        jTabbedPaneDistributions.setTitleAt(0, testi.getString("Distribuzioni.suddividiGruppi"));
        jTabbedPaneDistributions.setTitleAt(1, testi.getString("Distribuzioni.gestoreDistribuzioni"));
        // The new-group menu item is labelled but stays hidden, so only rename and the common
        // delay group are reachable from the popup.
        jMenuItemNuovoGruppo.setVisible(false);
        jMenuItemNuovoGruppo.setText(testi.getString("Distribuzioni.nuovoGruppo"));
        jMenuItemRinomina.setText(testi.getString("Distribuzioni.rimomina"));
        jMenuItemGruppa.setText(testi.getString("Distribuzioni.gruppa"));
        jLabelParametriGruppi.setText(testi.getString("Distribuzioni.parametriGruppi"));
        jButtonAddNewDistribution.setText(testi.getString("ManagerDistribuzioni.NuovaDistribuzione"));
        jButtonAddDistributionFromFile.setText(testi.getString("ManagerDistribuzioni.NuovaDistribuzioneDaFile"));
        jButtonEditSelectedDistribution.setText(testi.getString("ManagerDistribuzioni.ModificaDistribuzione"));
        jButtonDeleteSelectedDistributions.setText(testi.getString("ManagerDistribuzioni.EliminaDistribuzione"));
        jButtonDeleteAllDistributions.setText(testi.getString("ManagerDistribuzioni.EliminaTutteDistribuzioni"));
        jButtonDeleteUnusedDistributions.setText(testi.getString("ManagerDistribuzioni.EliminaDistribuzioniInutilizzate"));
        jButtonExportSelectedDistributions.setText(testi.getString("ManagerDistribuzioni.EspotaSelezionate"));
        jButtonExportAllDistributions.setText(testi.getString("ManagerDistribuzioni.EspotaTutte"));
        jLabelPickDistributionToAssign.setText(testi.getString("ManagerDistribuzioni.DistribuzioneDaAssegnare"));
        jButtonAssignDistribution.setText(testi.getString("ManagerDistribuzioni.Assegna"));
        jButtonAssignDistributionPeak.setText(testi.getString("ManagerDistribuzioni.AssegnaPeak"));
        jButtonAssignDistributionOffPeak.setText(testi.getString("ManagerDistribuzioni.AssegnaOffPeak"));
        jLabelOnPeakTitle.setText(testi.getString("ManagerDistribuzioni.OnPeak"));
        jLabelOffPeakTitle.setText(testi.getString("ManagerDistribuzioni.OffPeak"));
        jButtonDeleteAllOnPeak.setText(testi.getString("ManagerDistribuzioni.Clear"));
        jButtonDeleteAllOffPeak.setText(testi.getString("ManagerDistribuzioni.Clear"));
        jLabelTrainsList.setText(testi.getString("Distribuzioni.listaTreni"));
        jLabelCostruttoreGruppiStazioni.setText(testi.getString("Distribuzioni.costruttoreGruppiStazioni"));
        jLabelCostruttoreGruppiTreni.setText(testi.getString("Distribuzioni.costruttoreGruppiTreni"));
        // Entry 0 of the combo box is the real (AUTO) distribution; getSelectedDistribution and
        // redefineDistributionsComboBox rely on that position.
        jComboBoxDistributions.addItem(testi.getString("ManagerDistribuzioni.DistribuzioneReale"));
        jLabelMediaVarianza.setText(testi.getString("Distribuzioni.NessunaDistribuzioneSelezionata"));
        jLabelArrotondamento.setText(testi.getString("Distribuzioni.step"));
        jButtonCutAllSelectedCustom.setText(testi.getString("TaglioDistribuzioni.tagliaTutte"));
        jButtonGenerateFromReal.setText(testi.getString("Distribuzioni.generaCustomDaReal"));
        jButtonRemoveAssignments.setText(testi.getString("Distribuzioni.rimuoviAssegnazioniSelezionate"));
        jButtonAddCopy.setText(testi.getString("Distribuzioni.aggiungiCopiaDistribuzione"));
        jButtonReplaceWithFittedDistributions.setText(testi.getString("ManagerDistribuzioni.sostituisciDistribuzioniConFit"));

        // popolo i valori di default
        if (dati.get("OraInizio") != null)
            jTextOraInizio.setText(dati.get("OraInizio").toString());
        if (dati.get("Durata") != null)
            jTextDurata.setText(dati.get("Durata").toString());
        // Each saved value is cast to its expected type; if the cast throws, the exception is
        // swallowed and the field keeps its default, null or the default step.
        if (dati.get("TaglioCode") != null) {
            try {
                this.tailCut = (Integer) dati.get("TaglioCode");
            } catch (Exception cce) {
            }
        }
        if (dati.get("Weekdays") != null) {
            try {
                this.weekdays = (List<Boolean>) dati.get("Weekdays");
            } catch (Exception cce) {
            }
        }
        if (dati.get("CircolatoDa") != null) {
            try {
                this.dateFrom = (Date) dati.get("CircolatoDa");
            } catch (Exception cce) {
            }
        }
        if (dati.get("CircolatoA") != null) {
            try {
                this.dateTo = (Date) dati.get("CircolatoA");
            } catch (Exception cce) {
            }
        }
        if (dati.get("SogliaRitardoMax") != null) {
            try {
                this.delayThrTop = (Integer) dati.get("SogliaRitardoMax");
            } catch (Exception cce) {
            }
        }
        if (dati.get("SogliaRitardoMin") != null) {
            try {
                this.delayThrBottom = (Integer) dati.get("SogliaRitardoMin");
            } catch (Exception cce) {
            }
        }
        if (dati.get("TaglioFermate") != null) {
            try {
                this.cutStopsMinTime = (Boolean) dati.get("TaglioFermate");
            } catch (Exception cce) {
            }
        }
        if (dati.get("Step") != null) {
            try {
                this.arrotondamento = (Integer) dati.get("Step");
            } catch (Exception cce) {
            }
        }
        // Shows the saved step, or ARROTONDAMENTO_DEFAULT when none was stored or it had the wrong
        // type.
        jTextFieldArrotondamento.setText("" + arrotondamento);

        // apro alla stessa locazione
        WindowPlacement.restoreWindow(this, dati);

        // inizializza i colori
        delayColors = new HashMap<>();
        // The tree renderer and the groups table model below receive the same delayColors map
        // instance.
        distribuzioniTreeCellRenderer = new DistribuzioniTreeCellRenderer(delayColors);
        jTreeIniziale.setCellRenderer(distribuzioniTreeCellRenderer);

        // inizializza la tabella
        gruppiTreniTM = new GruppiTreniTableModel(this, testi, delayColors);
        // The groups table shows gruppiTreniTM.listaDatiGruppo, the list that the
        // automatic-grouping, empty-group and load actions change.
        jTableGruppiTreni.setModel(gruppiTreniTM);
        // Color-typed columns of the groups table are painted by ColorCellRenderer.
        jTableGruppiTreni.setDefaultRenderer(Color.class, new ColorCellRenderer(true));

        // mappa di corrispondenza tra treno e nodo dell'albero
        mapTreni = new HashMap<>();
        // Both maps stay empty until the list is confirmed or a file is loaded.
        mapTreniInversa = new HashMap<>();

        // popola lista set simulazione
        listaSetSim = con.leggiAreeSimulazione();

        // Area names are shown sorted. Because corrispondenzeSetSim compares names ignoring case,
        // two areas whose names differ only in case share one entry, and the later id wins.
        ArrayList<String> aree = new ArrayList<>();
        corrispondenzeSetSim = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
        for (AreaSimulazione as : listaSetSim.values()) {
            aree.add(as.descrizione);
            corrispondenzeSetSim.put(as.descrizione, as.idArea);
        }
        Collections.sort(aree);

        // Clears any child components, then shows the sorted names as the list data.
        jListSetSimulazione.removeAll();
        jListSetSimulazione.setListData(aree.toArray(new String[aree.size()]));

        // The distribution tab stays disabled until jButtonConfermaLista or loadData enables it.
        jTabbedPaneDistributions.setEnabled(false);

        // carica le corrispondenze tra tipi di codice
        jComboBoxTipiCodice.removeAllItems();
        // The combo box is filled while inizializzato is still false. The events fired by addItem
        // and setSelectedItem are therefore ignored, and the explicit call below does the update
        // once.
        boolean found = false;
        for (IDatiTipoCodice c : interfacciaOrario.getArchivio().getTipiCodice()) {
            jComboBoxTipiCodice.addItem(c.getDescrizione());
            if (c.equals(tipoCodice)) {
                jComboBoxTipiCodice.setSelectedItem(c.getDescrizione());
                found = true;
            }
        }

        // aggiorna la lista dei gruppi treni del gestore distribuzioni
        updateAssignTM();

        // abilita il drag
        jTreeIniziale.setDragEnabled(true);
        jTreeIniziale.setDropMode(DropMode.ON_OR_INSERT);
        // Drag and drop in the tree goes through DistribuzioniTreeTransferHandler, which receives
        // the timetable interface and both train maps.
        DistribuzioniTreeTransferHandler transferHandler = new DistribuzioniTreeTransferHandler(jTreeIniziale, interfacciaOrario, mapTreni, mapTreniInversa);
        jTreeIniziale.setTransferHandler(transferHandler);
        // Several non-adjacent nodes can be selected, and every group action in this class loops
        // over all selected paths.
        jTreeIniziale.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

        // Area names are drawn by ListRendererLabel.
        jListSetSimulazione.setCellRenderer(new ListRendererLabel());

        // Any exception from selecting the first area is ignored, so an empty area list does not
        // stop construction.
        try {
            jListSetSimulazione.setSelectedIndex(0); // seleziona il primo
        } catch (Exception e1) {
        }

        // indico che tutto e' pronto
        inizializzato = true;

        // aggiorna in base al tipo codice selezionato
        jComboBoxTipiCodiceItemStateChanged(null);

        // installa l'ascoltatore della tabella
        jTableDistributionsManager.getSelectionModel().addListSelectionListener(handler);

        // imposta il sorter
        TableRowSorter sorter = new TableRowSorter<>(managerTM);
        // The name columns 0 and 1 sort ignoring case. With a sorter, view rows differ from model
        // rows, so every read of managerTM first converts the index with convertRowIndexToModel.
        sorter.setComparator(0, String.CASE_INSENSITIVE_ORDER);
        sorter.setComparator(1, String.CASE_INSENSITIVE_ORDER);
        jTableDistributionsManager.setRowSorter(sorter);

        // dimensiona la finestra
        setBounds(getLocation().x, getLocation().y, 800, 700);
    }

	/**
	 * Runs from each station-group checkbox listener. The group is chosen by the list's currently
	 * selected index, which is a position in gruppiStazioneDisponibili, not by the box that fired
	 * the event. Adding does not check for an entry already present, and removing drops only the
	 * first equal entry.
	 */
	final void addRemoveSelectedStationsGroup(boolean add) {
		int index = jListGruppiStazioni.getSelectedIndex();
		/* se è -1 o fuori dall'intervallo di valori, non fa niente */
		if (index>=gruppiStazioneDisponibili.size() || index<0) return;
		// Index i refers to gruppiStazioneDisponibili[i].
		{
			DatiTipoDiLocalitaDistr gruppo = gruppiStazioneDisponibili.get(index);
			if(add) gruppiStazioneSelezionati.add(gruppo); 
			else gruppiStazioneSelezionati.remove(gruppo);
		}
	}

	/** costruisce la lista delle checkbox che consentono di imporre o escludere la considerazione
	 * delle stazioni nelle statistiche */
	private void aggiornaListaGruppiStazioni() {
		/** rimuove le checkbox, se ce ne fossero, per ricostruirle */
		jListGruppiStazioni.removeAll();

		/** qui le aggiunge */
		List<JCheckBox> boxes = new ArrayList<JCheckBox>();
		// Boxes are built in the order of gruppiStazioneDisponibili, so box i matches the index
		// used by addRemoveSelectedStationsGroup. The departure group gets a fixed localized
		// label, and a null description becomes an empty label.
		for (DatiTipoDiLocalitaDistr gruppo:gruppiStazioneDisponibili) {
			String gruppoString;
			if(gruppo.isPartenza())
				gruppoString = testi.getString("Distribuzioni.stazionePartenza");
			else gruppoString=gruppo.getDescrizione(tipoCodice);
			if(gruppoString==null) gruppoString="";
			JCheckBox box = new JCheckBox(gruppoString);
			// A box starts ticked only when its group is in gruppiStazioneSelezionati.
			box.setSelected(gruppiStazioneSelezionati.contains(gruppo));
			box.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent event) {

					// SELECTED means the box was ticked, so the group is added; any other state
					// change removes it.
					addRemoveSelectedStationsGroup(event.getStateChange() == ItemEvent.SELECTED);
				} });
			boxes.add(box);
		}
		jListGruppiStazioni.setListData(boxes.toArray(new JCheckBox[boxes.size()]));
	}
	
	/**
	 * Renames the level-2 node named dgt.nome under the level-1 node named dgt.folder. It returns
	 * false when another child of that folder already has the new name, ignoring case, or when the
	 * folder or the group is not in the tree. Only the tree node changes; dgt keeps its old
	 * values.
	 */
	public boolean updateNomeGruppoTreni(DatiGruppoTreni dgt, String newName) {
		if(!verificaNomeGruppoTreniInCartellaDisponibile(dgt.folder, newName)){
			return false;
		}
		for (DistribuzioniTreeMutableTreeNode dtn:DistribuzioniTreeMutableTreeNode.properCast(root.children())) {
			// A null user object compares as an empty string, so an unnamed node matches only an
			// empty folder or group name.
			String userObject = dtn.getUserObject()==null?"":dtn.getUserObject().toString();
			if(userObject.equals(dgt.folder)) {
				for (DistribuzioniTreeMutableTreeNode dtnChild:DistribuzioniTreeMutableTreeNode.properCast(dtn.children())){
					userObject = dtnChild.getUserObject()==null?"":dtnChild.getUserObject().toString();
					if(userObject.equals(dgt.nome)) {
						dtnChild.setUserObject(newName);
						// Redraws the tree so the new text shows without rebuilding the model.
						jTreeIniziale.updateUI();
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Renames the top-level node whose text equals dgt.folder, and refuses a name already used by
	 * any top-level node, ignoring case. toString is called directly on user objects here, so
	 * every top-level node must have one.
	 */
	public boolean updateNomeCartellaTreni(DatiGruppoTreni dgt, String newCartellaName) {
		if(!verificaNomeCartellaDisponibile(newCartellaName))
			return false;
		
		for (DistribuzioniTreeMutableTreeNode dtn:DistribuzioniTreeMutableTreeNode.properCast(root.children())) {
			if(dtn.getUserObject().toString().equals(dgt.folder)) {
				dtn.setUserObject(newCartellaName);
				jTreeIniziale.updateUI();
				return true;
			}
		}
		return false;
	}

	/**
	 * True when no top-level node has this name, ignoring case; for example, with a folder named
	 * Regionali, the name regionali is refused.
	 */
	private boolean verificaNomeCartellaDisponibile(String newCartellaName) {
		for (DistribuzioniTreeMutableTreeNode dtn:DistribuzioniTreeMutableTreeNode.properCast(root.children()))
			if(newCartellaName.equalsIgnoreCase(dtn.getUserObject().toString()))
				return false;
		return true;
	}
	
	/**
	 * True when the folder whose text equals folder exactly has no child named newName, ignoring
	 * case. A folder that does not exist leaves any name available.
	 */
	private boolean verificaNomeGruppoTreniInCartellaDisponibile(String folder, String newName) {
		for (DistribuzioniTreeMutableTreeNode dtn:DistribuzioniTreeMutableTreeNode.properCast(root.children())) {
			String userObject = dtn.getUserObject()==null?"":dtn.getUserObject().toString();
			if(userObject.equals(folder)) {
				for (DistribuzioniTreeMutableTreeNode dtnChild:DistribuzioniTreeMutableTreeNode
  							.properCast(dtn.children())){
					userObject = dtnChild.getUserObject()==null?"":dtnChild.getUserObject().toString();
					if(userObject.equalsIgnoreCase(newName))
						return false;
				}

			}
		}
		return true;
	}

	/**
	 * Returns a copy, so the assignment models fed with it are not affected by later ticks until
	 * updateAssignTM runs again.
	 */
	private List<DatiTipoDiLocalitaDistr> getGruppiStazioniSelezionati() {
		return new ArrayList<DatiTipoDiLocalitaDistr>(gruppiStazioneSelezionati);
	}

	/**
	 * Pushes the current train groups, a copy of the selected station groups and the code type
	 * into both assignment models. The train-group list is passed as the same object the groups
	 * table uses, not a copy. The null branch builds both models from the same data.
	 */
	private void updateAssignTM() {
			if(assignmentTMMap==null){
				assignmentTMMap = new HashMap<Integer, AssignDistributionsTableModel> ();
				assignmentTMMap.put(0, new AssignDistributionsTableModel(interfacciaOrario,
					gruppiTreniTM.listaDatiGruppo,
					getGruppiStazioniSelezionati(), 
					testi,tipoCodice));
				assignmentTMMap.put(1, new AssignDistributionsTableModel(interfacciaOrario,
						gruppiTreniTM.listaDatiGruppo,
						getGruppiStazioniSelezionati(), 
						testi,tipoCodice));
			} else {
				assignmentTMMap.get(0).updateGruppiTreni(gruppiTreniTM.listaDatiGruppo);
				assignmentTMMap.get(0).updateGruppiStazioni(getGruppiStazioniSelezionati());
				assignmentTMMap.get(0).updateTipoCodice(tipoCodice);
				assignmentTMMap.get(1).updateGruppiTreni(gruppiTreniTM.listaDatiGruppo);
				assignmentTMMap.get(1).updateGruppiStazioni(getGruppiStazioniSelezionati());
				assignmentTMMap.get(1).updateTipoCodice(tipoCodice);
			}
	}

	/**
	 * Rebuilds the combo box in manager model order: entry 0 is the real distribution and entry i
	 * is manager row i-1. The flag stops the action events fired by removeAllItems and addItem
	 * from changing lastSelectedIndexInComboBox, which is restored afterwards. If that index no
	 * longer exists, the exception is ignored.
	 */
	public void redefineDistributionsComboBox() {
		rebuildingComboBox = true;
		jComboBoxDistributions.removeAllItems();
		jComboBoxDistributions.addItem(testi
				.getString("ManagerDistribuzioni.DistribuzioneReale"));
		for (int i = 0; i < managerTM.getRowCount(); i++) {
			jComboBoxDistributions.addItem(managerTM.getIthName(i));
		}

		rebuildingComboBox = false;
		try {
			jComboBoxDistributions.setSelectedIndex(lastSelectedIndexInComboBox);
		} catch (Exception exception) {} // può darsi che non ci sia
	}

	/**
	 * Draws the distribution in the selected manager row, after converting the view row to a model
	 * row. With no selection it redraws the row last shown; with none ever shown (-1), or a null
	 * distribution at that row, the chart is left unchanged.
	 */
	protected void updateManagerHistogram() {
		int selectedRow = jTableDistributionsManager.getSelectedRow();
		// This local shadows the field, which is updated only when there is a selection.
		int lastSelectedRow;

		Distribution d;
		if (selectedRow== -1) lastSelectedRow=this.lastSelectedRow;
		else {
			lastSelectedRow = jTableDistributionsManager
				.convertRowIndexToModel(selectedRow);
			this.lastSelectedRow = lastSelectedRow;
		}
		if (lastSelectedRow >= 0) {
			d = managerTM.getIthDistribution(lastSelectedRow);
			if (d == null)
				return;
			String name = managerTM.getIthName(lastSelectedRow);
			updateHistogram((ChartPanel) jPanelDistributionHistogram, d.histogram,
					name);
		}
	}

	/**
	 * Plots h with keys as bin starts and values as per-mille shares, drawn divided by 10 as
	 * percentages, titled with name. A null h leaves no bars and resets the mean and variance
	 * label.
	 */
	protected void updateHistogram(ChartPanel chartpanel, Map<Integer, Integer> h, String name)
	{
		JFreeChart chart = chartpanel.getChart();
		// NB: caso particolare della lista vuota: h=null

		XYSeriesCollection series = seriesDatasetMap.get(chartpanel);
		XYBarDataset d = datasetMap.get(chartpanel);
		// When datasetMap has no dataset for this panel, a new collection wrapped in an
		// XYBarDataset is installed on the plot, and the series below go into that collection.
		if (d == null) {
			series = new XYSeriesCollection(); // series to build real
			// distribution
			d = new XYBarDataset(series, 1.0 / 3.0);
			XYPlot plot = chart.getXYPlot();
			plot.getRangeAxis().setLabel(
					testi.getString("Distribuzioni.label"));
			plot.setDataset(d);
		}

		XYSeries real = new XYSeries(testi
				.getString("Distribuzioni.didascalia")); // actual distribution
		if ((h != null) && (h != null)) {
			// The shares are expected to total 1000; whatever is left over becomes one extra bar a
			// step after the last key visited. For example, with step 30 and h = {0:400, 30:500},
			// bars appear at 15 (40.0) and 45 (50.0), and the residue 100 gives a bar at 60 with
			// 10.0.
			int residuo = 1000;
			int maxRound = -arrotondamento;
			for (Map.Entry<Integer, Integer> ingresso: h.entrySet()) {
				// Each bar sits at the middle of its bin, at key plus half a step.
				real.add(ingresso.getKey() + arrotondamento / 2.0, ingresso.getValue() / 10.0);
				residuo -= ingresso.getValue();
				maxRound = ingresso.getKey();
			}
			if (residuo > 0)
				real.add(maxRound + arrotondamento, (residuo / 10.0));
		}
		// Swapping the series in the collection makes the chart redraw with the new bars.
		series.removeAllSeries();
		series.addSeries(real);
		chart.setTitle(name);
		// The bar width follows the step, so changing the step resizes the bars on the next
		// redraw.
		d.setBarWidth(arrotondamento * 2);
		
		updateMediaVarianzaLabel(h);
	}
	
	/**
	 * Mean and variance are taken over bin midpoints weighted by the per-mille shares, divided by
	 * 1000. For example, with step 30 and h = {0:400, 30:600}, the mean is (15*400 + 45*600)/1000
	 * = 33.0 and the variance is ((15-33)^2*400 + (45-33)^2*600)/1000 = 216.0. A histogram that
	 * does not total 1000 gives scaled figures.
	 */
	private void updateMediaVarianzaLabel(Map<Integer, Integer> h) {
		if(h == null) {
			jLabelMediaVarianza.setText(testi.getString("Distribuzioni.NessunaDistribuzioneSelezionata"));
			return;
		}
		//Calcolo media
		double avg = 0;
		for (Integer x : h.keySet()) {
			avg += (x + (double)arrotondamento/2) * (double) h.get(x) ;
		}
		avg = avg / 1000;
		//calcolo varianza
		double var = 0;
		for (Integer x : h.keySet()) {
			var += Math.pow((x + arrotondamento / 2.0 - avg),2) * h.get(x);
		}
		var = var/ 1000;
		jLabelMediaVarianza.setText(testi.getString("CostruzioneDistribuzioni.media") + ": " + String.format("%.3f", avg) + 
				", " + testi.getString("CostruzioneDistribuzioni.varianza")
				+ ": "+ String.format("%.3f", var));
	}

	/**
	 * Builds the empty bar chart used as jPanelDistributionHistogram and records its collection in
	 * seriesDatasetMap. No entry is added to datasetMap, so updateHistogram installs its own
	 * dataset.
	 */
	private ChartPanel createChart() {
		XYSeriesCollection dataset = new XYSeriesCollection();

		JFreeChart chart = ChartFactory.createXYBarChart("", // title
				testi.getString("Distribuzioni.secondi"), // x-axis label
				false, // date axis flag
				testi.getString("Distribuzioni.treni"), // y-axis label
				dataset, // dataset
				PlotOrientation.VERTICAL, // plot orientation
				false, // show legend
				false, // show tool-tips
				false // no URL generator
				);

		chart.setBackgroundPaint(Color.white);

		// Tooltips use the localized pattern, with default formatting for x and whole numbers for
		// y.
		XYPlot plot = (XYPlot) chart.getPlot(); // Assume it exists which it
		// will under normal
		// circumstances
		plot.getRenderer().setBaseToolTipGenerator(
				new StandardXYToolTipGenerator(testi
						.getString("Distribuzioni.commentoBarra1Sec"),
						new DecimalFormat(), new DecimalFormat("0")));
		((XYBarRenderer) plot.getRenderer()).setMargin(0.5);

		plot.setBackgroundPaint(Color.lightGray);
		plot.setRangeGridlinePaint(Color.white);

		// The returned panel replaces a plain JPanel in initComponents, which is why the histogram
		// calls cast jPanelDistributionHistogram to ChartPanel.
		ChartPanel chartPanel = new ChartPanel(chart);
		seriesDatasetMap.put(chartPanel, dataset);
		return chartPanel;
	}

    /**
     * Creates, wires and lays out all the components of the frame: the train
     * groups tab and the distributions tab.
     */
    private void initComponents() {
        // Every component is created first and configured and laid out afterwards; the histogram
        // panel is the ChartPanel returned by createChart.
        jPopupMenu = new JPopupMenu();
        jMenuItemNuovoGruppo = new JMenuItem();
        jMenuItemRinomina = new JMenuItem();
        jMenuItemGruppa = new JMenuItem();
        jTabbedPaneDistributions = new JTabbedPane();
        jPanelSuddividiGruppi = new JPanel();
        jPanelSelezioni = new JPanel();
        jScrollPane1 = new JScrollPane();
        jListSetSimulazione = new JList<>();
        jLabelAreeSim = new JLabel();
        jLabelReferenceDate = new JLabel();
        jLabelFrom = new JLabel();
        jTextOraInizio = new JTextField();
        jTextDurata = new JTextField();
        jLabelTo = new JLabel();
        jLabelTipoCodice = new JLabel();
        jComboBoxTipiCodice = new JComboBox<>();
        jButtonPopolaListaTreni = new JButton();
        jButtonConfermaLista = new JButton();
        jSeparator2 = new JSeparator();
        jPanel10 = new JPanel();
        datePickerDataGruppiTreni = new DatePicker();
        jScrollPane2 = new JScrollPane();
        jTextAreaTreni = new JTextArea();
        jLabelTrainsList = new JLabel();
        jButtonSalva = new JButton();
        jButtonCarica = new JButton();
        jLabelParametriGruppi = new JLabel();
        jLabelArrotondamento = new JLabel();
        jTextFieldArrotondamento = new JTextField();
        jSplitPaneMain = new JSplitPane();
        jPanel3 = new JPanel();
        jLabelCostruttoreGruppiTreni = new JLabel();
        jPanel5 = new JPanel();
        jScrollPane4 = new JScrollPane();
        jTableGruppiTreni = new EditableTable();
        jButtonRimuoviGruppiVuoti = new JButton();
        jButtonGruppiAutomatici = new JButton();
        jPanel6 = new JPanel();
        jScrollPane3 = new JScrollPane();
        jTreeIniziale = new JTree();
        jButtonIndividuale = new JButton();
        jButtonGruppo = new JButton();
        jPanelGruppiStazioni = new JPanel();
        jLabelCostruttoreGruppiStazioni = new JLabel();
        jScrollPane5 = new JScrollPane();
        jListGruppiStazioni = new CheckBoxList();
        jPanelDistributions = new JPanel();
        jSplitPaneDistributions = new JSplitPane();
        jPanelLargeCreateDistributions = new JPanel();
        jSplitPaneCreateDistributions = new JSplitPane();
        jPanelCreateDistributions = new JPanel();
        jScrollPane7 = new JScrollPane();
        jTableDistributionsManager = new JTable();
        jPanelManageAddEditrButtons = new JPanel();
        jButtonAddNewDistribution = new JButton();
        jButtonAddDistributionFromFile = new JButton();
        jButtonEditSelectedDistribution = new JButton();
        jButtonAddCopy = new JButton();
        jPanelManageDeleteButtons = new JPanel();
        jButtonDeleteSelectedDistributions = new JButton();
        jButtonDeleteAllDistributions = new JButton();
        jButtonDeleteUnusedDistributions = new JButton();
        jPanelManageExportButtons = new JPanel();
        jButtonExportSelectedDistributions = new JButton();
        jButtonExportAllDistributions = new JButton();
        jPanel1 = new JPanel();
        jPanelDistributionHistogram = createChart();
        jLabelMediaVarianza = new JLabel();
        jPanelAssignDistributions = new JPanel();
        jSplitPaneAssignDistributions = new JSplitPane();
        jPanelAssignDistributionsOnPeak = new JPanel();
        jScrollPane10 = new JScrollPane();
        jTableAssignDistributionsOnPeak = new JTable();
        jLabelOnPeakTitle = new JLabel();
        jButtonCopyPeakToOffPeak = new JButton();
        jButtonDeleteAllOnPeak = new JButton();
        jPanelAssignDistributionsOffPeak = new JPanel();
        jLabelOffPeakTitle = new JLabel();
        jButtonCopyPeakToOffPeak1 = new JButton();
        jButtonDeleteAllOffPeak = new JButton();
        jScrollPane11 = new JScrollPane();
        jTableAssignDistributionsOffPeak = new JTable();
        jButtonCutAllSelectedCustom = new JButton();
        jButtonGenerateFromReal = new JButton();
        jButtonRemoveAssignments = new JButton();
        jPanelDistrToAssign = new JPanel();
        jLabelPickDistributionToAssign = new JLabel();
        jComboBoxDistributions = new JComboBox<>();
        jPanelAssignDistributionsButtons = new JPanel();
        jButtonAssignDistributionPeak = new JButton();
        jButtonAssignDistribution = new JButton();
        jButtonAssignDistributionOffPeak = new JButton();
        jButtonReplaceWithFittedDistributions = new JButton();

        // Popup menu of the train tree, with new group, rename and common delay group;
        // jTreeInizialeMouseClicked shows it on a right click.
        jMenuItemNuovoGruppo.setText("jMenu nuovo gruppo");
        jMenuItemNuovoGruppo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemNuovoGruppoActionPerformed(evt);
            }
        });
        jPopupMenu.add(jMenuItemNuovoGruppo);

        jMenuItemRinomina.setText("jMenuItem1");
        jMenuItemRinomina.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemRinominaActionPerformed(evt);
            }
        });
        jPopupMenu.add(jMenuItemRinomina);

        jMenuItemGruppa.setText("jMenuItem1");
        jMenuItemGruppa.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemGruppaActionPerformed(evt);
            }
        });
        jPopupMenu.add(jMenuItemGruppa);

        // 0 is WindowConstants.DO_NOTHING_ON_CLOSE, so the window stays open until
        // formWindowClosing has stored the settings and disposed it.
        setDefaultCloseOperation(0);
        setCursor(new Cursor(0));
        setMinimumSize(new Dimension(956, 826));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
        // 0 is single selection, so one area supplies both the train search and the location set
        // used for real distributions.
        jListSetSimulazione.setSelectionMode(0);
        jScrollPane1.setViewportView(jListSetSimulazione);

        jLabelAreeSim.setText("jLabelAreeSim");
        jLabelReferenceDate.setText("jLabelReferenceDate");
        jLabelFrom.setText("jLabelFrom");
        jLabelTo.setText("jLabelTo");
        jLabelTipoCodice.setText("jLabel5");

        // These items are replaced by the code-type descriptions in the constructor.
        jComboBoxTipiCodice.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        jComboBoxTipiCodice.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxTipiCodiceItemStateChanged(evt);
            }
        });

        jButtonPopolaListaTreni.setText("jButtonTrainList");
        jButtonPopolaListaTreni.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonPopolaListaTreniActionPerformed(evt);
            }
        });

        jButtonConfermaLista.setText("jButtonConfermaLista");
        jButtonConfermaLista.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonConfermaListaActionPerformed(evt);
            }
        });

        jPanel10.setLayout(new GridLayout(1, 0));

        jScrollPane2.setBorder(BorderFactory.createEtchedBorder());
        jTextAreaTreni.setColumns(20);
        jTextAreaTreni.setFont(new Font("Tahoma", 0, 11));
        jTextAreaTreni.setLineWrap(true);
        jTextAreaTreni.setRows(1);
        jTextAreaTreni.setWrapStyleWord(true);
        jTextAreaTreni.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jScrollPane2.setViewportView(jTextAreaTreni);

        jLabelTrainsList.setText("trains list");

        jButtonSalva.setText("jButtonSalva");
        jButtonSalva.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSalvaActionPerformed(evt);
            }
        });

        jButtonCarica.setText("jButtonCarica");
        jButtonCarica.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCaricaActionPerformed(evt);
            }
        });

        jLabelParametriGruppi.setText("train groups parameters");
        jLabelArrotondamento.setText("step (locked after confirm)");
        // Replaced by the saved or default step in the constructor.
        jTextFieldArrotondamento.setText("30");

        // Left column: area list, group parameters, train search, editable train list, step,
        // confirm button, and save and load buttons. In these layouts -1, -2 and 32767 are
        // GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE and Short.MAX_VALUE.
        GroupLayout layout = new GroupLayout(jPanelSelezioni);
        jPanelSelezioni.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel10, GroupLayout.Alignment.TRAILING, -1, -1, 32767)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jButtonConfermaLista, -1, -1, 32767).addComponent(jScrollPane1)
                                .addGroup(layout.createSequentialGroup().addContainerGap()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(layout.createSequentialGroup().addGap(0, 0, 32767).addComponent(jButtonSalva)
                                                        .addGap(27, 27, 27).addComponent(jButtonCarica).addGap(0, 0, 32767))
                                                .addGroup(layout.createSequentialGroup()
                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelTipoCodice)
                                                                .addComponent(jLabelFrom, -2, 111, -2).addComponent(jLabelTo)
                                                                .addComponent(jLabelReferenceDate, GroupLayout.Alignment.TRAILING, -2, 111, -2))
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addComponent(jComboBoxTipiCodice, 0, -1, 32767).addComponent(jTextDurata).addComponent(jTextOraInizio)
                                                                .addComponent(datePickerDataGruppiTreni, GroupLayout.Alignment.TRAILING, -1, -1, 32767)))))
                                .addComponent(jSeparator2).addComponent(jButtonPopolaListaTreni, -1, -1, 32767)
                                .addComponent(jScrollPane2)
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelAreeSim)
                                                .addComponent(jLabelParametriGruppi).addComponent(jLabelTrainsList)).addGap(0, 0, 32767)))
                        .addGap(3, 3, 3))
                .addGroup(layout.createSequentialGroup().addContainerGap(-1, 32767).addComponent(jLabelArrotondamento)
                        .addGap(15, 15, 15).addComponent(jTextFieldArrotondamento, -2, 50, -2).addContainerGap(-1, 32767)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout.createSequentialGroup().addComponent(jLabelAreeSim)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane1, -2, 161, -2)
                                .addGap(5, 5, 5).addComponent(jLabelParametriGruppi)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jComboBoxTipiCodice, -2, -1, -2).addComponent(jLabelTipoCodice)).addGap(5, 5, 5)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup().addComponent(jLabelReferenceDate, -2, 21, -2)
                                                .addGap(10, 10, 10)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelFrom)
                                                        .addComponent(jTextOraInizio, -2, -1, -2))).addComponent(datePickerDataGruppiTreni, -2, -1, -2))
                                .addGap(5, 5, 5)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jTextDurata, -2, -1, -2).addComponent(jLabelTo)).addGap(10, 10, 10)
                                .addComponent(jButtonPopolaListaTreni).addGap(10, 10, 10).addComponent(jSeparator2, -2, -1, -2)
                                .addGap(10, 10, 10).addComponent(jLabelTrainsList).addGap(8, 8, 8).addComponent(jScrollPane2)
                                .addGap(8, 8, 8)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelArrotondamento)
                                        .addComponent(jTextFieldArrotondamento, -2, -1, -2)).addGap(10, 10, 10)
                                .addComponent(jButtonConfermaLista).addGap(15, 15, 15)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonSalva)
                                        .addComponent(jButtonCarica)).addGap(1, 1, 1).addComponent(jPanel10, -2, -1, -2).addGap(0, 0, 0)));

        jSplitPaneMain.setDividerLocation(580);
        jSplitPaneMain.setLastDividerLocation(470);

        jPanel3.setPreferredSize(new Dimension(0, 0));

        jLabelCostruttoreGruppiTreni.setText("train groups");

        jScrollPane4.setBorder(BorderFactory.createEtchedBorder());
        // The groups table stays disabled until the list is confirmed or a file is loaded.
        jTableGruppiTreni.setEnabled(false);
        jTableGruppiTreni.setMinimumSize(new Dimension(200, 200));
        // Single clicks on the groups table reach an empty handler.
        jTableGruppiTreni.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTableGruppiTreniMouseClicked(evt);
            }
        });
        jScrollPane4.setViewportView(jTableGruppiTreni);

        jButtonRimuoviGruppiVuoti.setText("jBRGVuoti");
        jButtonRimuoviGruppiVuoti.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonRimuoviGruppiVuotiActionPerformed(evt);
            }
        });

        jButtonGruppiAutomatici.setText("jBGAuto");
        jButtonGruppiAutomatici.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonGruppiAutomaticiActionPerformed(evt);
            }
        });

        GroupLayout layout1 = new GroupLayout(jPanel5);
        jPanel5.setLayout(layout1);
        layout1.setHorizontalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout1.createSequentialGroup().addContainerGap(63, 32767)
                        .addComponent(jButtonGruppiAutomatici).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRimuoviGruppiVuoti).addContainerGap(63, 32767))
                .addGroup(layout1.createSequentialGroup().addComponent(jScrollPane4, -2, 0, 32767).addGap(5, 5, 5)));
        layout1.setVerticalGroup(layout1.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout1.createSequentialGroup().addGap(5, 5, 5).addComponent(jScrollPane4, -1, 611, 32767)
                                .addGap(10, 10, 10)
                                .addGroup(layout1.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonGruppiAutomatici).addComponent(jButtonRimuoviGruppiVuoti)).addGap(10, 10, 10)));

        jScrollPane3.setBorder(BorderFactory.createEtchedBorder());
        // The tree shows defaultTreeModel, whose root the confirm and load actions rebuild.
        jTreeIniziale.setModel(defaultTreeModel);
        jTreeIniziale.setMinimumSize(new Dimension(200, 200));
        jTreeIniziale.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTreeInizialeMouseClicked(evt);
            }
        });
        jScrollPane3.setViewportView(jTreeIniziale);

        jButtonIndividuale.setText("jBIndividuale");
        jButtonIndividuale.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonIndividualeActionPerformed(evt);
            }
        });

        jButtonGruppo.setText("jBGruppo");
        jButtonGruppo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonGruppoActionPerformed(evt);
            }
        });

        GroupLayout layout2 = new GroupLayout(jPanel6);
        jPanel6.setLayout(layout2);
        layout2.setHorizontalGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout2.createSequentialGroup().addGap(5, 5, 5)
                        .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane3, GroupLayout.Alignment.TRAILING)
                                .addGroup(GroupLayout.Alignment.TRAILING,
                                        layout2.createSequentialGroup().addGap(0, 48, 32767).addComponent(jButtonIndividuale)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonGruppo)
                                                .addGap(0, 48, 32767))).addGap(5, 5, 5)));
        layout2.setVerticalGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout2.createSequentialGroup().addGap(5, 5, 5).addComponent(jScrollPane3).addGap(10, 10, 10)
                                .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonIndividuale)
                                        .addComponent(jButtonGruppo)).addGap(10, 10, 10)));

        GroupLayout layout3 = new GroupLayout(jPanel3);
        jPanel3.setLayout(layout3);
        layout3.setHorizontalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout3.createSequentialGroup()
                        .addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout3.createSequentialGroup().addGap(5, 5, 5).addComponent(jPanel6, -1, -1, 32767)
                                        .addGap(5, 5, 5).addComponent(jPanel5, -1, -1, 32767))
                                .addGroup(layout3.createSequentialGroup().addGap(10, 10, 10).addComponent(jLabelCostruttoreGruppiTreni)))
                        .addGap(5, 5, 5)));
        layout3.setVerticalGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout3.createSequentialGroup().addGap(10, 10, 10).addComponent(jLabelCostruttoreGruppiTreni)
                                .addGap(5, 5, 5)
                                .addGroup(layout3.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jPanel5, -1, -1, 32767).addComponent(jPanel6, -1, -1, 32767))));

        jSplitPaneMain.setLeftComponent(jPanel3);

        jLabelCostruttoreGruppiStazioni.setText("station groups");

        jListGruppiStazioni.setSelectionMode(0);
        jScrollPane5.setViewportView(jListGruppiStazioni);

        GroupLayout layout4 = new GroupLayout(jPanelGruppiStazioni);
        jPanelGruppiStazioni.setLayout(layout4);
        layout4.setHorizontalGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout4.createSequentialGroup().addGap(10, 10, 10)
                        .addGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout4.createSequentialGroup().addComponent(jLabelCostruttoreGruppiStazioni)
                                        .addContainerGap(98, 32767))
                                .addGroup(layout4.createSequentialGroup().addComponent(jScrollPane5, -2, 0, 32767).addGap(10, 10, 10)))));
        layout4.setVerticalGroup(layout4.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout4.createSequentialGroup().addGap(10, 10, 10)
                        .addComponent(jLabelCostruttoreGruppiStazioni).addGap(10, 10, 10)
                        .addComponent(jScrollPane5, -1, 610, 32767).addGap(44, 44, 44)));

        jSplitPaneMain.setRightComponent(jPanelGruppiStazioni);

        GroupLayout layout5 = new GroupLayout(jPanelSuddividiGruppi);
        jPanelSuddividiGruppi.setLayout(layout5);
        layout5.setHorizontalGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout5.createSequentialGroup().addGap(8, 8, 8).addComponent(jPanelSelezioni, -2, -1, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jSplitPaneMain, -1, 763, 32767)
                        .addContainerGap()));
        layout5.setVerticalGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout5.createSequentialGroup().addGap(6, 6, 6)
                        .addGroup(layout5.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout5.createSequentialGroup().addComponent(jSplitPaneMain).addContainerGap())
                                .addGroup(layout5.createSequentialGroup().addComponent(jPanelSelezioni, -1, -1, 32767)
                                        .addGap(20, 20, 20)))));

        // First tab: area and train selection, the train tree with its group buttons, and the
        // station-group checkboxes.
        jTabbedPaneDistributions.addTab("tabSuddividiGruppi", jPanelSuddividiGruppi);

        jPanelDistributions.setEnabled(false);
        // Each time the distribution tab is shown, both assignment models are refreshed with the
        // current groups and code type.
        jPanelDistributions.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                jPanelDistributionsComponentShown(evt);
            }
        });

        jSplitPaneDistributions.setDividerLocation(300);
        // 0 is JSplitPane.VERTICAL_SPLIT: the distribution manager sits above and the assignment
        // tables below.
        jSplitPaneDistributions.setOrientation(0);

        jPanelLargeCreateDistributions.setBorder(BorderFactory.createEtchedBorder());

        jSplitPaneCreateDistributions.setDividerLocation(510);

        jPanelCreateDistributions.setBorder(BorderFactory.createEtchedBorder());

        jTableDistributionsManager.setModel(managerTM);
        // 2 is multiple-interval selection, so several distributions can be deleted, cut, copied
        // or exported at once.
        jTableDistributionsManager.setSelectionMode(2);
        jScrollPane7.setViewportView(jTableDistributionsManager);

        jButtonAddNewDistribution.setText("add new");
        jButtonAddNewDistribution.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAddNewDistributionActionPerformed(evt);
            }
        });

        jButtonAddDistributionFromFile.setText("add from file");
        jButtonAddDistributionFromFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAddDistributionFromFileActionPerformed(evt);
            }
        });

        jButtonEditSelectedDistribution.setText("edit selected");
        jButtonEditSelectedDistribution.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonEditSelectedDistributionActionPerformed(evt);
            }
        });

        jButtonAddCopy.setText("add copy");
        jButtonAddCopy.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAddCopyActionPerformed(evt);
            }
        });

        GroupLayout layout6 = new GroupLayout(jPanelManageAddEditrButtons);
        jPanelManageAddEditrButtons.setLayout(layout6);
        layout6.setHorizontalGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout6.createSequentialGroup().addContainerGap(68, 32767)
                        .addComponent(jButtonAddNewDistribution).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAddDistributionFromFile).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAddCopy).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonEditSelectedDistribution).addContainerGap(68, 32767)));
        layout6.setVerticalGroup(layout6.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout6.createSequentialGroup().addGap(1, 1, 1)
                        .addGroup(layout6.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jButtonAddNewDistribution).addComponent(jButtonEditSelectedDistribution)
                                .addComponent(jButtonAddDistributionFromFile).addComponent(jButtonAddCopy)).addGap(1, 1, 1)));

        jButtonDeleteSelectedDistributions.setText("delete selected");
        jButtonDeleteSelectedDistributions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteSelectedDistributionsActionPerformed(evt);
            }
        });

        jButtonDeleteAllDistributions.setText("delete all");
        jButtonDeleteAllDistributions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteAllDistributionsActionPerformed(evt);
            }
        });

        jButtonDeleteUnusedDistributions.setText("delete unused");
        jButtonDeleteUnusedDistributions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteUnusedDistributionsActionPerformed(evt);
            }
        });

        GroupLayout layout7 = new GroupLayout(jPanelManageDeleteButtons);
        jPanelManageDeleteButtons.setLayout(layout7);
        layout7.setHorizontalGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout7.createSequentialGroup().addContainerGap(-1, 32767)
                                .addComponent(jButtonDeleteSelectedDistributions)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonDeleteAllDistributions)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonDeleteUnusedDistributions)
                                .addContainerGap(-1, 32767)));
        layout7.setVerticalGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout7.createSequentialGroup().addGap(1, 1, 1)
                        .addGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout7.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonDeleteSelectedDistributions).addComponent(jButtonDeleteAllDistributions))
                                .addComponent(jButtonDeleteUnusedDistributions)).addGap(1, 1, 1)));

        jButtonExportSelectedDistributions.setText("export selected");
        jButtonExportSelectedDistributions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonExportSelectedDistributionsActionPerformed(evt);
            }
        });

        jButtonExportAllDistributions.setText("export all");
        jButtonExportAllDistributions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonExportAllDistributionsActionPerformed(evt);
            }
        });

        GroupLayout layout8 = new GroupLayout(jPanelManageExportButtons);
        jPanelManageExportButtons.setLayout(layout8);
        layout8.setHorizontalGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout8.createSequentialGroup().addContainerGap(-1, 32767)
                                .addComponent(jButtonExportSelectedDistributions)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonExportAllDistributions)
                                .addContainerGap(-1, 32767)));
        layout8.setVerticalGroup(layout8.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout8.createSequentialGroup().addGap(1, 1, 1)
                                .addGroup(layout8.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonExportSelectedDistributions).addComponent(jButtonExportAllDistributions))
                                .addGap(1, 1, 1)));

        GroupLayout layout9 = new GroupLayout(jPanelCreateDistributions);
        jPanelCreateDistributions.setLayout(layout9);
        layout9.setHorizontalGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout9.createSequentialGroup().addGap(5, 5, 5)
                        .addGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout9.createSequentialGroup().addComponent(jScrollPane7, -1, 495, 32767).addGap(5, 5, 5))
                                .addGroup(GroupLayout.Alignment.TRAILING,
                                        layout9.createSequentialGroup().addComponent(jPanelManageAddEditrButtons, -1, -1, 32767)
                                                .addContainerGap())))
                .addGroup(layout9.createSequentialGroup().addComponent(jPanelManageDeleteButtons, -1, -1, 32767)
                        .addContainerGap())
                .addComponent(jPanelManageExportButtons, GroupLayout.Alignment.TRAILING, -1, -1, 32767));
        layout9.setVerticalGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout9.createSequentialGroup().addGap(5, 5, 5).addComponent(jScrollPane7, -1, 185, 32767)
                                .addGap(5, 5, 5).addComponent(jPanelManageAddEditrButtons, -2, -1, -2).addGap(2, 2, 2)
                                .addComponent(jPanelManageDeleteButtons, -2, -1, -2).addGap(2, 2, 2)
                                .addComponent(jPanelManageExportButtons, -2, -1, -2).addGap(5, 5, 5)));

        jSplitPaneCreateDistributions.setLeftComponent(jPanelCreateDistributions);

        jPanelDistributionHistogram.setBackground(new Color(255, 255, 255));
        jPanelDistributionHistogram.setBorder(BorderFactory.createEtchedBorder());
        jPanelDistributionHistogram.setMinimumSize(new Dimension(200, 50));

        GroupLayout layout10 = new GroupLayout(jPanelDistributionHistogram);
        jPanelDistributionHistogram.setLayout(layout10);
        layout10.setHorizontalGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, 32767));
        layout10.setVerticalGroup(layout10.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 255, 32767));

        jLabelMediaVarianza.setHorizontalAlignment(0);
        jLabelMediaVarianza.setText("average variance");

        GroupLayout layout11 = new GroupLayout(jPanel1);
        jPanel1.setLayout(layout11);
        layout11.setHorizontalGroup(layout11.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanelDistributionHistogram, -1, -1, 32767)
                .addGroup(layout11.createSequentialGroup().addContainerGap(217, 32767).addComponent(jLabelMediaVarianza)
                        .addContainerGap(217, 32767)));
        layout11.setVerticalGroup(layout11.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout11.createSequentialGroup().addComponent(jPanelDistributionHistogram, -1, -1, 32767)
                        .addGap(5, 5, 5).addComponent(jLabelMediaVarianza).addGap(5, 5, 5)));

        jSplitPaneCreateDistributions.setRightComponent(jPanel1);

        GroupLayout layout12 = new GroupLayout(jPanelLargeCreateDistributions);
        jPanelLargeCreateDistributions.setLayout(layout12);
        layout12.setHorizontalGroup(layout12.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout12.createSequentialGroup().addGap(5, 5, 5).addComponent(jSplitPaneCreateDistributions)
                        .addGap(5, 5, 5)));
        layout12.setVerticalGroup(layout12.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout12.createSequentialGroup().addGap(5, 5, 5).addComponent(jSplitPaneCreateDistributions)
                                .addGap(5, 5, 5)));

        jSplitPaneDistributions.setLeftComponent(jPanelLargeCreateDistributions);

        jPanelAssignDistributions.setBorder(BorderFactory.createEtchedBorder());

        jSplitPaneAssignDistributions.setDividerLocation(510);

        jPanelAssignDistributionsOnPeak.setBorder(BorderFactory.createEtchedBorder());

        // Reads assignmentTMMap entry 0, which the constructor created before calling
        // initComponents.
        jTableAssignDistributionsOnPeak.setModel(assignmentTMMap.get(0));
        // Auto-resize is off and columns cannot be reordered, so a view column index is also the
        // model column that onPeakTableNavigated passes to getValueAt.
        jTableAssignDistributionsOnPeak.setAutoResizeMode(0);
        jTableAssignDistributionsOnPeak.getTableHeader().setReorderingAllowed(false);
        jTableAssignDistributionsOnPeak.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTableAssignDistributionsOnPeakMouseClicked(evt);
            }
        });
        // The navigation handler runs on key press too, so moving through the table with the
        // keyboard updates the title and the manager selection as a click does.
        jTableAssignDistributionsOnPeak.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                jTableAssignDistributionsOnPeakKeyReleased(evt);
            }
        });
        jScrollPane10.setViewportView(jTableAssignDistributionsOnPeak);

        jLabelOnPeakTitle.setText("on peak");

        // The arrow buttons call copySelections between the peak and off-peak models, one
        // direction each.
        jButtonCopyPeakToOffPeak.setText("->");
        jButtonCopyPeakToOffPeak.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCopyPeakToOffPeakActionPerformed(evt);
            }
        });

        jButtonDeleteAllOnPeak.setText("clear");
        jButtonDeleteAllOnPeak.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteAllOnPeakActionPerformed(evt);
            }
        });

        GroupLayout layout13 = new GroupLayout(jPanelAssignDistributionsOnPeak);
        jPanelAssignDistributionsOnPeak.setLayout(layout13);
        layout13.setHorizontalGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout13.createSequentialGroup().addGap(5, 5, 5)
                        .addGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout13.createSequentialGroup().addComponent(jButtonDeleteAllOnPeak)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767).addComponent(jLabelOnPeakTitle)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
                                        .addComponent(jButtonCopyPeakToOffPeak))
                                .addComponent(jScrollPane10, GroupLayout.Alignment.TRAILING, -1, 490, 32767)).addContainerGap()));
        layout13.setVerticalGroup(layout13.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout13.createSequentialGroup().addGap(5, 5, 5)
                        .addGroup(layout13.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabelOnPeakTitle)
                                .addComponent(jButtonDeleteAllOnPeak).addComponent(jButtonCopyPeakToOffPeak)).addGap(5, 5, 5)
                        .addComponent(jScrollPane10, -1, 234, 32767).addGap(5, 5, 5)));

        jSplitPaneAssignDistributions.setLeftComponent(jPanelAssignDistributionsOnPeak);

        jPanelAssignDistributionsOffPeak.setBorder(BorderFactory.createEtchedBorder());

        jLabelOffPeakTitle.setText("off peak");

        jButtonCopyPeakToOffPeak1.setText("<-");
        jButtonCopyPeakToOffPeak1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCopyPeakToOffPeak1ActionPerformed(evt);
            }
        });

        jButtonDeleteAllOffPeak.setText("clear");
        jButtonDeleteAllOffPeak.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteAllOffPeakActionPerformed(evt);
            }
        });

        jTableAssignDistributionsOffPeak.setModel(assignmentTMMap.get(1));
        jTableAssignDistributionsOffPeak.setAutoResizeMode(0);
        jTableAssignDistributionsOffPeak.getTableHeader().setReorderingAllowed(false);
        jTableAssignDistributionsOffPeak.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTableAssignDistributionsOffPeakMouseClicked(evt);
            }
        });
        jTableAssignDistributionsOffPeak.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                jTableAssignDistributionsOffPeakKeyReleased(evt);
            }
        });
        jScrollPane11.setViewportView(jTableAssignDistributionsOffPeak);

        GroupLayout layout14 = new GroupLayout(jPanelAssignDistributionsOffPeak);
        jPanelAssignDistributionsOffPeak.setLayout(layout14);
        layout14.setHorizontalGroup(layout14.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout14.createSequentialGroup().addGap(8, 8, 8).addComponent(jButtonCopyPeakToOffPeak1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767).addComponent(jLabelOffPeakTitle)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
                        .addComponent(jButtonDeleteAllOffPeak).addGap(8, 8, 8))
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout14.createSequentialGroup().addContainerGap().addComponent(jScrollPane11, -1, 499, 32767)
                                .addGap(5, 5, 5)));
        layout14.setVerticalGroup(layout14.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout14.createSequentialGroup().addGap(5, 5, 5)
                                .addGroup(layout14.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jButtonDeleteAllOffPeak)
                                        .addGroup(layout14.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jButtonCopyPeakToOffPeak1).addComponent(jLabelOffPeakTitle))).addGap(5, 5, 5)
                                .addComponent(jScrollPane11, -1, 234, 32767).addGap(5, 5, 5)));

        jSplitPaneAssignDistributions.setRightComponent(jPanelAssignDistributionsOffPeak);

        // Bottom row of the assignment panel: generate from real data, cut custom distributions,
        // remove assignments and replace with fitted distributions.
        jButtonCutAllSelectedCustom.setText("cut all selected custom distributions");
        jButtonCutAllSelectedCustom.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCutAllSelectedCustomActionPerformed(evt);
            }
        });

        jButtonGenerateFromReal.setText("generate custom from real");
        jButtonGenerateFromReal.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonGenerateFromRealActionPerformed(evt);
            }
        });

        jButtonRemoveAssignments.setText("remove selected assignments");
        jButtonRemoveAssignments.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonRemoveAssignmentsActionPerformed(evt);
            }
        });

        jLabelPickDistributionToAssign.setText("distribution to assign:");

        // The combo box listener only records the chosen index for later restoring.
        jComboBoxDistributions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jComboBoxDistributionsActionPerformed(evt);
            }
        });

        GroupLayout layout15 = new GroupLayout(jPanelDistrToAssign);
        jPanelDistrToAssign.setLayout(layout15);
        layout15.setHorizontalGroup(layout15.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout15.createSequentialGroup().addContainerGap(-1, 32767).addComponent(jLabelPickDistributionToAssign)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxDistributions, -2, 400, -2).addContainerGap(-1, 32767)));
        layout15.setVerticalGroup(layout15.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout15.createSequentialGroup().addGap(1, 1, 1)
                        .addGroup(layout15.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jComboBoxDistributions, -2, -1, -2).addComponent(jLabelPickDistributionToAssign))
                        .addGap(1, 1, 1)));

        jButtonAssignDistributionPeak.setText("assign to peak");
        jButtonAssignDistributionPeak.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAssignDistributionPeakActionPerformed(evt);
            }
        });

        jButtonAssignDistribution.setText("assign to both");
        jButtonAssignDistribution.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAssignDistributionActionPerformed(evt);
            }
        });

        jButtonAssignDistributionOffPeak.setText("assign to off peak");
        jButtonAssignDistributionOffPeak.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAssignDistributionOffPeakActionPerformed(evt);
            }
        });

        GroupLayout layout16 = new GroupLayout(jPanelAssignDistributionsButtons);
        jPanelAssignDistributionsButtons.setLayout(layout16);
        layout16.setHorizontalGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout16.createSequentialGroup().addContainerGap(-1, 32767)
                        .addComponent(jButtonAssignDistributionPeak).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAssignDistribution).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAssignDistributionOffPeak).addContainerGap(-1, 32767)));
        layout16.setVerticalGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout16.createSequentialGroup().addGap(1, 1, 1)
                                .addGroup(layout16.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jButtonAssignDistributionOffPeak, -1, -1, 32767)
                                        .addGroup(layout16.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jButtonAssignDistribution).addComponent(jButtonAssignDistributionPeak))).addGap(1, 1, 1)));

        jButtonReplaceWithFittedDistributions.setText("fit replace");
        jButtonReplaceWithFittedDistributions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonReplaceWithFittedDistributionsActionPerformed(evt);
            }
        });

        GroupLayout layout17 = new GroupLayout(jPanelAssignDistributions);
        jPanelAssignDistributions.setLayout(layout17);
        layout17.setHorizontalGroup(layout17.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout17.createSequentialGroup().addGap(5, 5, 5).addComponent(jSplitPaneAssignDistributions)
                        .addGap(5, 5, 5))
                .addGroup(layout17.createSequentialGroup().addContainerGap(-1, 32767)
                        .addComponent(jButtonGenerateFromReal).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCutAllSelectedCustom).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRemoveAssignments).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonReplaceWithFittedDistributions).addContainerGap(-1, 32767))
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout17.createSequentialGroup().addContainerGap().addComponent(jPanelDistrToAssign, -1, -1, 32767)
                                .addContainerGap())
                .addGroup(layout17.createSequentialGroup().addContainerGap()
                        .addComponent(jPanelAssignDistributionsButtons, -1, -1, 32767).addContainerGap()));
        layout17.setVerticalGroup(layout17.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout17.createSequentialGroup().addGap(5, 5, 5).addComponent(jPanelDistrToAssign, -2, -1, -2)
                                .addGap(3, 3, 3).addComponent(jPanelAssignDistributionsButtons, -2, -1, -2).addGap(8, 8, 8)
                                .addComponent(jSplitPaneAssignDistributions).addGap(9, 9, 9)
                                .addGroup(layout17.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonCutAllSelectedCustom).addComponent(jButtonGenerateFromReal)
                                        .addComponent(jButtonRemoveAssignments).addComponent(jButtonReplaceWithFittedDistributions))
                                .addGap(4, 4, 4)));

        jSplitPaneDistributions.setRightComponent(jPanelAssignDistributions);

        GroupLayout layout18 = new GroupLayout(jPanelDistributions);
        jPanelDistributions.setLayout(layout18);
        layout18.setHorizontalGroup(layout18.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout18.createSequentialGroup().addGap(10, 10, 10).addComponent(jSplitPaneDistributions)
                        .addGap(10, 10, 10)));
        layout18.setVerticalGroup(layout18.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout18.createSequentialGroup().addGap(10, 10, 10).addComponent(jSplitPaneDistributions)
                        .addGap(10, 10, 10)));

        // Second tab: the distribution manager with its histogram above, and the peak and off-peak
        // assignments below.
        jTabbedPaneDistributions.addTab("tabDistributions", jPanelDistributions);

        GroupLayout layout19 = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout19);
        layout19.setHorizontalGroup(layout19.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING,
                        layout19.createSequentialGroup().addComponent(jTabbedPaneDistributions).addGap(0, 0, 0)));
        layout19.setVerticalGroup(layout19.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jTabbedPaneDistributions));

        // Sizes the frame to the preferred sizes of the layouts before the constructor sets the
        // final bounds.
        pack();
    }
    
    /**
     * Moves the selected nodes into a new level-2 node created under the folder of the last
     * selected group or train. Every selected node is detached from its parent; leaves are kept,
     * and inner nodes are expanded until only leaves remain. The new node gets one new child per
     * leaf that maps to a train, labelled with the train number.
     */
    final void jMenuItemNuovoGruppoActionPerformed(ActionEvent evt) {
        TreePath[] selPaths = this.jTreeIniziale.getSelectionPaths();
        
        if(selPaths != null) {
            DistribuzioniTreeMutableTreeNode selected;
            DistribuzioniTreeMutableTreeNode parent = null;
                
            Set<DistribuzioniTreeMutableTreeNode> toRemove = new HashSet<>();
            Set<DistribuzioniTreeMutableTreeNode> toExplore = new HashSet<>();
                
            for(int i = 0; i < selPaths.length; i++) {
                selected = (DistribuzioniTreeMutableTreeNode) selPaths[i].getLastPathComponent();
                DistribuzioniTreeMutableTreeNode selectedParent = (DistribuzioniTreeMutableTreeNode) selected.getParent();
                
                // A level-3 train makes its group the target, and a level-2 group is the target
                // itself; folders and the root leave the target unchanged.
                if(selected.getLevel() == 3) {
                    parent = selectedParent;
                }
                
                if(selected.getLevel() == 2) {
                    parent = selected;
                }
                
                // Detaching happens for every selected node, whether or not a new group is created
                // afterwards.
                selectedParent.remove(selected);
                
                if(selected.isLeaf()) {
                    toExplore.add(selected);
                }
                else {
                    toRemove.add(selected);
                }
            }
            
            // Worklist walk: the children of each inner node are queued until leaves remain. For
            // example, a group with two trains is replaced by both trains, which end in toExplore.
            while (!toRemove.isEmpty()) {
                Iterator<DistribuzioniTreeMutableTreeNode> iterator = toRemove.iterator();
                DistribuzioniTreeMutableTreeNode cur = iterator.next();
                iterator.remove();
                
                if (cur.isLeaf()) {
                    toExplore.add(cur);
                }
                else {
                    for (Enumeration e = cur.children(); e.hasMoreElements(); ) {
                        DistribuzioniTreeMutableTreeNode node = (DistribuzioniTreeMutableTreeNode) e.nextElement();
                        toRemove.add(node);
                    }
                }
            }
            
            // No new node is made when no leaf was collected or no group or train was selected;
            // the detached nodes are then gone from the tree.
            if(!toExplore.isEmpty() && parent != null) {
                // The prompt starts from the target group's current name.
                String name = Dialogs.promptTextWithInitial(this, testi.getString("Distribuzioni.nomeGruppoTreni"), parent.getUserObject());
                DistribuzioniTreeMutableTreeNode nodeFin = new DistribuzioniTreeMutableTreeNode(name);
                
                DistribuzioniTreeMutableTreeNode grandparent = (DistribuzioniTreeMutableTreeNode) parent.getParent();
                
                grandparent.add(nodeFin);

                for(DistribuzioniTreeMutableTreeNode foglia: toExplore) {
                    TrainRef tref = mapTreniInversa.get(foglia);
                    
                    if(tref != null) {
                        DistribuzioniTreeMutableTreeNode child = new DistribuzioniTreeMutableTreeNode(tref.getTrainNumber(this.interfacciaOrario));
                        nodeFin.add(child);
                    }
                }
            }
            
            // The tree is reordered and refreshed whenever something was selected.
            DistribuzioniUtils.orderBranch(this.root);
            DistribuzioniUtils.refreshJTree(this.jTreeIniziale);
        }
    }

    /**
     * Renames the first selected node at level 0, 1 or 2; trains at level 3 are ignored. selPath
     * is set on the first pass, so the loop body runs once whatever the selection size.
     */
    final void jMenuItemRinominaActionPerformed(ActionEvent evt) {
        TreePath[] selPaths = this.jTreeIniziale.getSelectionPaths();
        TreePath selPath = null;
        DistribuzioniTreeMutableTreeNode selected;
        
        if(selPaths != null && selPaths.length > 0) {
            int i = 0;
            while (i < selPaths.length && selPath == null) {
                selPath = selPaths[i];

                selected = (DistribuzioniTreeMutableTreeNode) selPath.getLastPathComponent();

                if (selected.getLevel() < 3) {
                    String oldName = selected.getUserObject().toString();
                    String newName = Dialogs.promptTextWithInitial(this, "Nome gruppo treni?", oldName);
                    // A cancelled prompt leaves everything as it was. A folder name already in
                    // use, or a group name already used in its folder (ignoring case), also ends
                    // the method without a message.
                    if (newName != null) {
                        if(selected.getLevel() == 1) {
                            if(this.verificaNomeCartellaDisponibile(newName)) {
                                this.gruppiTreniTM.aggiornaNomeCartellaTableModelGruppiTreni(oldName, newName);
                            }
                            else {
                                return;
                            }
                        }
                        else if(selected.getLevel() == 2) {
                            DistribuzioniTreeMutableTreeNode parent = (DistribuzioniTreeMutableTreeNode) selected.getParent();
                            String parentName = parent.getUserObject().toString();
                            
                            if(this.verificaNomeGruppoTreniInCartellaDisponibile(parentName, newName)) {
                                this.gruppiTreniTM.aggiornaNomeGruppoTableModelGruppiTreni(parentName, oldName, newName);
                            }
                            else {
                                return;
                            }
                        }
                        // The groups table model is updated before the node. A root node (level 0)
                        // reaches this point with no check and no table update.
                        selected.setUserObject(newName);
                        DistribuzioniUtils.orderBranch(this.root);
                        DistribuzioniUtils.refreshJTree(this.jTreeIniziale);
                    }
                }
            }
        }
    }

    /**
     * Stores window placement, date, start and duration texts, step and every real-distribution
     * parameter under the keys the constructor reads back, then closes the frame. close() calls
     * this with a null event, which is never read.
     */
    final void formWindowClosing(WindowEvent event) {
        Map map = TrenoMain.defaultData.settings.get("Distribuzioni2");
        WindowPlacement.saveWindowState(this, map);

        map.put("Giornata", this.datePickerDataGruppiTreni.getDate());
		map.put("OraInizio",this.jTextOraInizio.getText());
		map.put("Durata",this.jTextDurata.getText());
		map.put("Step",arrotondamento);
		map.put("TaglioCode",this.tailCut);
		map.put("Weekdays",this.weekdays);
		map.put("CircolatoDa",this.dateFrom);
		map.put("CircolatoA",this.dateTo);
		map.put("SogliaRitardoMax",this.delayThrTop);
		map.put("SogliaRitardoMin",this.delayThrBottom);
		map.put("TaglioFermate",this.cutStopsMinTime);

		super.closeTrenoFrame();

		TimetableFactory.isEditable(this);
		this.dispose();
    }

    /**
     * Gives all selected trains (level 3) one delay group when the trains that already have a
     * group agree on it. For example, trains with 4, none and 4 all end in group 4, while trains
     * with 4 and 5, or trains with no group at all, are left unchanged.
     */
    final void jMenuItemGruppaActionPerformed(ActionEvent evt) {
        TreePath[] selPaths = this.jTreeIniziale.getSelectionPaths();
        DistribuzioniTreeMutableTreeNode selected;

        if (selPaths != null && selPaths.length > 0) {
            Set<Integer> delayGroupIDs = new HashSet<>();
            Set<DistribuzioniTreeMutableTreeNode> leaves = new HashSet<>();

            for (int i = 0; i < selPaths.length; i++) {
                selected = (DistribuzioniTreeMutableTreeNode) selPaths[i].getLastPathComponent();

                if (selected.getLevel() == 3) {
                    Integer ID = selected.getDelayGroupID();
                    if (ID != null) {
                        delayGroupIDs.add(ID);
                    }

                    leaves.add(selected);
                }
            }
            
            if (delayGroupIDs.size() == 1) {
                int ID = delayGroupIDs.iterator().next();
                for (DistribuzioniTreeMutableTreeNode leaf: leaves) {
                    leaf.setDelayGroupId(ID);
                }
            }
            
            DistribuzioniUtils.orderBranch(this.root);
            DistribuzioniUtils.refreshJTree(this.jTreeIniziale);
        }
    }

    /**
     * Runs whenever the distribution tab becomes visible.
     */
    final void jPanelDistributionsComponentShown(ComponentEvent evt) {
        this.updateAssignTM();
    }

    /**
     * Second step of a save started by saveData. With no AUTO assignment in either table, the file
     * is written at once. Otherwise the settings frame opens with the current parameters, this
     * window is disabled, and completeOperation is set to 1 so the save resumes when
     * setRealDistributionParameters runs.
     */
    private void updateParametersIfNecessary() {
        // A Distribution named AUTO serves only as the key for asking each table which assignments
        // use the real distribution.
        Distribution auto = new Distribution("AUTO");
        Set<Assignment> assigmentsToCheck = new HashSet<>();

        assigmentsToCheck.addAll(assignmentTMMap.get(0).getDistributionAssignments(auto, true));
        assigmentsToCheck.addAll(assignmentTMMap.get(1).getDistributionAssignments(auto, false));
        
        if (assigmentsToCheck.isEmpty()) {
            this.completeSave();
        }
        else {
            this.completeOperation = 1;
            RealDistributionsSettingsFrame rdsf = new RealDistributionsSettingsFrame(this, trenoBase);

            rdsf.setParameters(this.dateFrom, this.dateTo, this.tailCut, this.weekdays, this.delayThrTop, this.delayThrBottom, this.cutStopsMinTime);
            this.setEnabled(false);
            rdsf.setVisible(true);
        }
    }
    
    /**
     * Picks the pending step after setRealDistributionParameters: 1 resumes a save, and any other
     * value, such as 2 from jButtonGenerateFromReal, generates real distributions.
     */
    private void completeOperation() {
        if (this.completeOperation == 1) {
            this.completeSave();
        }
        else {
            this.completeRealDistributionsGeneration();
        }
    }
    
    /**
     * Writes the tree, groups, station selection, area, assignments, code type, date, step, start
     * hour and duration into the document prepared by saveData. getAssignmentsMap turns the AUTO
     * cells into generated Real distributions. The file goes to saveFileOT as UTF-8, with .distr
     * added when the name lacks it; for example, rete becomes rete.distr.
     */
    private void completeSave() {
        // Salvataggio
        
        distribuzioniXMLSave.scriviAssegnazioneDistribuzioni(interfacciaOrario, root, gruppiTreniTM.listaDatiGruppo,
                gruppiStazioneSelezionati, jListSetSimulazione.getSelectedValue(), getAssignmentsMap(),
                tipoCodice.getDescrizione(), this.datePickerDataGruppiTreni.getDate(), this.arrotondamento,
                oraInizio, durata);
        String path = saveFileOT.getAbsolutePath();
        if(!path.endsWith(".distr")) path+=".distr";
        distribuzioniXMLSave.salva(path, "utf-8");
        
        // The dialog only confirms the save; its answer is not read.
        Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaSalvataggio"), testi.getString("ManagerDistribuzioni.Conferma"), 11);
    }
    
    /**
     * Computes a Real histogram for each AUTO assignment, adds the resulting distributions to the
     * manager with overwrite on, and reassigns each AUTO cell to its generated distribution in the
     * table given by the assignment's peak flag.
     */
    private void completeRealDistributionsGeneration() {
        Distribution auto = new Distribution("AUTO");
        List<Assignment> assigmentsToCheck = new ArrayList<>();
        assigmentsToCheck.addAll(assignmentTMMap.get(0).getDistributionAssignments(auto, true));
        assigmentsToCheck.addAll(assignmentTMMap.get(1).getDistributionAssignments(auto, false));
        
        Map<Distribution,List<Assignment>> generatedDistrs = getAutomaticAssignments(assigmentsToCheck);
        
        List<Distribution> added = this.managerTM.addDistributions(generatedDistrs.keySet(), true);
        
        for (Distribution finalDistribution: generatedDistrs.keySet()) {
            // A distribution in the list returned by addDistributions is skipped unless it is
            // EMPTY; loadData applies the same rule to the distributions it reads.
            if (added.contains(finalDistribution) && finalDistribution.type != DistributionType.EMPTY) {
                continue;
            }
            List<Assignment> validAssignments = generatedDistrs.get(finalDistribution);
            
            if (validAssignments != null) {
                
                for (Assignment a: validAssignments) {
                    assignmentTMMap.get(a.peak ? 0 : 1).addAssignment(a, finalDistribution);
                }
            }
        }
        
        assignmentTMMap.get(0).fireTableDataChanged();
        assignmentTMMap.get(1).fireTableDataChanged();
    }
    
    /**
     * Each assign button applies the combo box's distribution to the selected cells of one table
     * (1 off-peak, 0 peak). With nothing chosen in the combo box, nothing happens.
     */
    final void jButtonAssignDistributionOffPeakActionPerformed(java.awt.event.ActionEvent evt) {
        Distribution distribuzione = this.getSelectedDistribution();
        
        if (distribuzione == null) {
            return;
        }
        
        assignmentTMMap.get(1).assignDistribution(distribuzione);
    }

    final void jButtonAssignDistributionPeakActionPerformed(java.awt.event.ActionEvent evt) {
        Distribution distribuzione = this.getSelectedDistribution();
        
        if (distribuzione == null) {
            return;
        }
        
        assignmentTMMap.get(0).assignDistribution(distribuzione);
    }

    /**
     * Applies the chosen distribution to the selected cells of both tables.
     */
    final void jButtonAssignDistributionActionPerformed(java.awt.event.ActionEvent evt) {
        Distribution distribuzione = this.getSelectedDistribution();
        
        if (distribuzione == null) {
            return;
        }

        for (Integer peak: assignmentTMMap.keySet()) {
            assignmentTMMap.get(peak).assignDistribution(distribuzione);
        }
    }
    
    /**
     * Collects every distribution assigned in either table, and rebuilds the distribution combo
     * box as a side effect.
     */
    private Set<Distribution> getUsedDistributions() {
        Set<Distribution> distrs = new HashSet<>();
        
        for (Integer peak: assignmentTMMap.keySet()) {
            distrs.addAll(assignmentTMMap.get(peak).getUsedDistributions());
        }
        
        this.redefineDistributionsComboBox();
        return distrs;
    }
    
    /**
     * Records the user's choice so a later rebuild can restore it; events during a rebuild, and
     * the -1 of a cleared selection, are ignored.
     */
    final void jComboBoxDistributionsActionPerformed(java.awt.event.ActionEvent evt) {
        if(!this.rebuildingComboBox) {
            if(jComboBoxDistributions.getSelectedIndex()!=-1) {
                this.lastSelectedIndexInComboBox = this.jComboBoxDistributions.getSelectedIndex();
            }
        }
    }

    final void jButtonDeleteAllOffPeakActionPerformed(java.awt.event.ActionEvent evt) {
        this.clearAssignments(false);
    }

    /**
     * The left arrow on the off-peak panel calls copySelections on the peak model with the
     * off-peak model as argument; the right arrow below does the reverse.
     */
    final void jButtonCopyPeakToOffPeak1ActionPerformed(java.awt.event.ActionEvent evt) {
        this.assignmentTMMap.get(0).copySelections(this.assignmentTMMap.get(1));
    }

    final void jButtonDeleteAllOnPeakActionPerformed(java.awt.event.ActionEvent evt) {
        this.clearAssignments(true);
    }
    
    final void jButtonCopyPeakToOffPeakActionPerformed(java.awt.event.ActionEvent evt) {
        this.assignmentTMMap.get(1).copySelections(this.assignmentTMMap.get(0));
    }
    
    /**
     * Asks for confirmation only when there are distributions, and on yes empties the manager and
     * both assignment tables. The combo box is rebuilt even when the answer is no.
     */
    final void jButtonDeleteAllDistributionsActionPerformed(java.awt.event.ActionEvent evt) {
        if(managerTM.getDistributions().isEmpty()) {
            return;
        }
        
        int result = Dialogs.askChoiceWithOptions(this, testi.getString("ManagerDistribuzioni.ConfermaEliminazioneTutteDistribuzioni"), testi.getString("ManagerDistribuzioni.Conferma"), Dialogs.YES_NO_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);
                    
        if(result == Dialogs.YES_RESULT) {
            managerTM.clear();
            assignmentTMMap.get(0).clear();
            assignmentTMMap.get(1).clear();
        }
        
        this.redefineDistributionsComboBox();
    }

    /**
     * Imports distributions from one chosen file, dispatching on its extension with a
     * case-sensitive endsWith. The last directory comes from the Distribuzioni settings section,
     * and any error reading it is ignored. The combo box is rebuilt even when the dialog is
     * cancelled.
     */
    final void jButtonAddDistributionFromFileActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fileChooser = new JFileChooser();

        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        String suffixes[] = new String[]{".xml", ".distr", ".simsetup", ".csv", ".trenodistr"};
        fileChooser.setFileFilter(new SimpleFileFilter(suffixes));

        try {
             if (TrenoMain.defaultData.settings.get("Distribuzioni").get("Directory") != null) {
                 fileChooser.setCurrentDirectory ((File) TrenoMain.defaultData.settings.get("Distribuzioni").get("Directory"));
             }
         } catch (Exception e) {
         }

        int returnVal = fileChooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File field = fileChooser.getSelectedFile();
            
            List<String> nameList;
            Distribution newDistribution;
            
            // .xml files hold piecewise-linear distributions read one by name; .distr and
            // .simsetup contribute only the distributions of a saved setup, not its assignments,
            // and each histogram is recomputed at the current step.
            if (field.getName().endsWith(".xml")) {
                LettoreDistribuzioni lettore = new LettoreDistribuzioni(trenoBase);
                lettore.apriFileDistribuzioni(field.getAbsolutePath());
                nameList = lettore.listaDistribuzioni();

                for (String name: nameList) {
                    Map fields = lettore.leggiDistribuzioneLineareATratti(name).percentualiDistribuzione;
                    newDistribution = new Distribution(name, fields);
                    managerTM.addDistribution(newDistribution);
                }
            }
            else if (field.getName().endsWith(".distr") || field.getName().endsWith(".simsetup")) {
                // The distribution keys of the assignment map are the only part of the file used
                // here.
                Map<Distribution, ?> distributions = (new DistribuzioniXMLV2(field, testi)).leggiAssegnazioneDistribuzioni();

                for (Distribution distribuzione: distributions.keySet()) {
                    distribuzione.calculateHistogram(arrotondamento);
                    managerTM.addDistribution(distribuzione);
                }
            }
            else if (field.getName().endsWith(".csv")) {
                LettoreDistribuzioni lettore = new LettoreDistribuzioni(trenoBase);
                Set<Distribution> setDistr = lettore.leggiDistribuzioniDaR(field, arrotondamento);
                managerTM.addDistributions(setDistr, false);
            }
            else if (field.getName().endsWith(".trenodistr")) {
                LettoreDistribuzioni lettore = new LettoreDistribuzioni(trenoBase);
                Set<Distribution> setDistr = lettore.leggiDistribuzioniDaTreno(field, arrotondamento);
                managerTM.addDistributions(setDistr, false);
            }
        }
        
        this.redefineDistributionsComboBox();
    }

    final void jButtonDeleteSelectedDistributionsActionPerformed(java.awt.event.ActionEvent evt) {
        List<Integer> selectedRows = this.getSortedSelectedRows();
        int n = selectedRows.size();
        
        if(n==0) {
            return;
        }
        
        // Dialog di conferma
        int resultEliminazione = Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaEliminazione"), testi.getString("ManagerDistribuzioni.ConfermaEliminazioneTitolo"), Dialogs.INPUT_TYPE);
        
        if(resultEliminazione != Dialogs.OK_RESULT) {
            return;
        }

        // Rows are removed from highest to lowest so each removal leaves the rows still to come in
        // place; for example, rows 2 and 5 are removed as 5, then 2.
        Collections.sort(selectedRows, Collections.reverseOrder());
        
        for (int row: selectedRows) {
            // Each removed distribution is also taken out of the assignments in both tables.
            Distribution distribuzione = managerTM.remove(row);
            for (Integer peak: assignmentTMMap.keySet()) {
                assignmentTMMap.get(peak).removeDistribution(distribuzione);
            }
        }
        
        // Resetting lastSelectedRow and plotting null empties the chart and resets the mean and
        // variance label.
        this.lastSelectedRow = -1;
        this.updateHistogram((ChartPanel) jPanelDistributionHistogram, null, "");
        this.redefineDistributionsComboBox();
    }

    /**
     * Converts the selected view rows to model rows in the order the table reports them. No
     * sorting happens here; callers that need an order sort the list themselves.
     */
    private List<Integer> getSortedSelectedRows() {
        List<Integer> selectedRows = new ArrayList<>();
        
        int[] indices = this.jTableDistributionsManager.getSelectedRows();
        
        for (int i = 0; i < indices.length; i++) {
            selectedRows.add(this.jTableDistributionsManager.convertRowIndexToModel(indices[i]));
        }
        
        return (selectedRows);
    }
    
    /**
     * With exactly one selected distribution that is not CUSTOM, AUTO or EMPTY, opens the
     * generator dialog on a copy and sets editing so the result replaces that row. In every other
     * case the selection is cut: CutFrame opens over the gathered distributions, this window is
     * disabled, and applyCut performs the cut.
     */
    final void jButtonEditSelectedDistributionActionPerformed(java.awt.event.ActionEvent evt) {
        List<Integer> selectedRows = this.getSortedSelectedRows();
        int n = selectedRows.size();

        if(n==0) {
            return;
        }

        this.editing = false;
        boolean solved = false;
        Distribution selected;

        if (n == 1) {
            selected = this.managerTM.getIthDistribution(selectedRows.get(0));
            
            if (selected.type != DistributionType.CUSTOM && selected.type != DistributionType.AUTO && selected.type != DistributionType.EMPTY) {
                solved = true;
                this.editing = true;

                GeneraDistribuzioneDialog gdd = new GeneraDistribuzioneDialog(this, this, selected.name, testi, arrotondamento);
                gdd.useDistribution(new Distribution(selected));
                gdd.setVisible(true);
            }
        }

        if (!solved) {
            this.cuttingDistributions.clear();
            
            for (Integer row: selectedRows) {
                selected = this.managerTM.getIthDistribution(row);
                
                if (selected == null || selected.type == DistributionType.AUTO || selected.type == DistributionType.EMPTY || (selected.type == DistributionType.CUSTOM && selected.histogram.isEmpty())) {
                    continue;
                }
                
                this.cuttingDistributions.add(selected);
            }

            if (!this.cuttingDistributions.isEmpty()) {
                // Only non-null distributions other than AUTO, EMPTY and CUSTOM with an empty
                // histogram are gathered. The range spans all of them; for example, ranges
                // -60..300 and 0..600 open the frame on -60..600.
                int min = Integer.MAX_VALUE;
                int max = Integer.MIN_VALUE;
                
                for (Distribution distribuzione: this.cuttingDistributions) {
                    if (min > distribuzione.getMin()) {
                        min = distribuzione.getMin();
                    }
                    
                    if (max < distribuzione.getMax()) {
                        max = distribuzione.getMax();
                    }
                }

                CutFrame cf = new CutFrame(this, min, max, arrotondamento);
                cf.setVisible(true);
                this.setEnabled(false);
            }
        }        
    }

    /**
     * With editing false, updateDistributionView adds the dialog's result as a new row.
     */
    final void jButtonAddNewDistributionActionPerformed(java.awt.event.ActionEvent evt) {
        this.editing = false;
        GeneraDistribuzioneDialog gdd = new GeneraDistribuzioneDialog(this, this, "", testi, arrotondamento);
        gdd.setVisible(true);
    }

	/**
	 * Creates one delay group per pair of category and route or family for trains that have no
	 * delay group yet. Each group is named after the level-2 node, filed under the level-1 node
	 * name, and gets a random colour. Pairs are keyed by node text, so two level-2 nodes with
	 * equal text in one category share a group, and pairs whose trains are all grouped produce
	 * nothing.
	 */
	final void jButtonGruppiAutomaticiActionPerformed(
			java.awt.event.ActionEvent evt) 
	{
		/* raggruppamento ritardi automatico */
		// Classificazione dei treni per raggruppamento "standard"
		Map<String, Map<String, Set<DistribuzioniTreeMutableTreeNode>>> gruppiTreni = new HashMap<String, Map<String, Set<DistribuzioniTreeMutableTreeNode>>>();
				
		for(DistribuzioniTreeMutableTreeNode nodoCategoriaTreno : DistribuzioniTreeMutableTreeNode.properCast(root.children()))
		{
			String nomeCategoria = nodoCategoriaTreno.getUserObject()==null? "" : nodoCategoriaTreno.getUserObject().toString();
			
			for(DistribuzioniTreeMutableTreeNode nodoTratte : DistribuzioniTreeMutableTreeNode.properCast(nodoCategoriaTreno.children()))
			{
				String nomeTratte = nodoTratte.getUserObject()==null?"": nodoTratte.getUserObject().toString();
				
				Set<DistribuzioniTreeMutableTreeNode> treni = null;
				
				if(!gruppiTreni.containsKey(nomeCategoria))
				{
					gruppiTreni.put(nomeCategoria, new HashMap<String, Set<DistribuzioniTreeMutableTreeNode>>());
				}
				
				if(!gruppiTreni.get(nomeCategoria).containsKey(nomeTratte))
				{
					treni = new HashSet<DistribuzioniTreeMutableTreeNode>();
					gruppiTreni.get(nomeCategoria).put(nomeTratte,treni);
				}
				else
				{
					treni = gruppiTreni.get(nomeCategoria).get(nomeTratte);
				}
				
				for(DistribuzioniTreeMutableTreeNode nodoTreno : DistribuzioniTreeMutableTreeNode.properCast(nodoTratte.children()))
				{
					if(nodoTreno.getDelayGroupID()==null)
					{
						treni.add(nodoTreno);
					}
				}
				
			}
		}
		
		int maxIDGruppoAssegnato = 0;
		
		for(DatiGruppoTreni x:gruppiTreniTM.listaDatiGruppo)
		{
			maxIDGruppoAssegnato = Math.max(x.idGruppo, maxIDGruppoAssegnato);
		}
		
		// New ids continue after the largest existing one; with groups 1 and 3 present, the first
		// new group gets 4. HashMap iteration order decides which pair receives which id.
		int currentIDGruppo = maxIDGruppoAssegnato+1;
		
		for (String categoria : gruppiTreni.keySet()) 
		{
			for(String tratta : gruppiTreni.get(categoria).keySet())
			{
				Set<DistribuzioniTreeMutableTreeNode> nodi = gruppiTreni.get(categoria).get(tratta);
				
				if(!nodi.isEmpty())
				{
					DatiGruppoTreni gruppo = new DatiGruppoTreni();
					gruppo.idGruppo = currentIDGruppo;
					gruppo.nome = tratta;
					gruppo.folder = categoria;
					gruppo.colore = getRandomColor();
					
					for(DistribuzioniTreeMutableTreeNode tn : nodi)
					{
						tn.setDelayGroupId(currentIDGruppo);
					}
					
					gruppiTreniTM.listaDatiGruppo.add(gruppo);
					
					currentIDGruppo++;
				}
			}

		}
		
		// Both the groups table and the tree are refreshed so the new ids and colours appear.
		gruppiTreniTM.aggiorna();
		defaultTreeModel.reload();
	}

	final void jTableGruppiTreniMouseClicked(java.awt.event.MouseEvent evt) 
	{
		// nessun comportamento al singolo click
	}
	
	/**
	 *	Metodo che serve a rimuovere i gruppi treni che attualmente non hanno nessun treno assegnato
	 */
	final void jButtonRimuoviGruppiVuotiActionPerformed(java.awt.event.ActionEvent evt) 
	{
		// A group is kept when at least one tree train in mapTreniInversa carries its id; other
		// groups are removed through the iterator, which allows removal while the list is being
		// walked. The check costs groups times trains.
		Iterator<DatiGruppoTreni>iteratoreGruppi = gruppiTreniTM.listaDatiGruppo.iterator();
		
		while(iteratoreGruppi.hasNext())
		{	
			DatiGruppoTreni gt = iteratoreGruppi.next();
			
			// vedo se il gruppo ha almeno un treno
			boolean conteneTreni = false;
			
			for(DistribuzioniTreeMutableTreeNode tn : mapTreniInversa.keySet())
			{
				Integer delayGroup = tn.getDelayGroupID();
				
				if (delayGroup!=null)
				{
					// delayGroup is unboxed for this comparison, so ids are compared by value.
					if (delayGroup==gt.idGruppo)
					{
						conteneTreni = true;
					}
				}
			}
			
			if(!conteneTreni)
			{
				iteratoreGruppi.remove();	// rimuovo l'elemento
			}
		}
		
		gruppiTreniTM.fireTableDataChanged();
	}

	/**
	 * Assigns the group in the selected table row to every selected tree node that is a train;
	 * folder and group nodes are skipped. An index outside the group list, such as -1 for no
	 * selection, ends the method.
	 */
	final void jButtonGruppoActionPerformed(java.awt.event.ActionEvent evt) 
	{
		int rigaDaRimuovere = jTableGruppiTreni.convertRowIndexToModel(jTableGruppiTreni.getSelectedRow());
		
		if(rigaDaRimuovere>=0 && rigaDaRimuovere<gruppiTreniTM.listaDatiGruppo.size())
		{
			DatiGruppoTreni gruppo = gruppiTreniTM.listaDatiGruppo.get(rigaDaRimuovere);
			
			// aggiungo i treni selezionati al gruppo
			TreePath[] pathSelezionati = jTreeIniziale.getSelectionPaths();

			if (pathSelezionati == null)
			{
				return;
			}

			for(int i=0; i<pathSelezionati.length; i++)
			{
				DistribuzioniTreeMutableTreeNode dtn = (DistribuzioniTreeMutableTreeNode)pathSelezionati[i].getLastPathComponent();
				
				if(dtn.isTreno())
				{
					dtn.setDelayGroupId(gruppo.idGruppo);
				}
			}
			
			// ridisegno l'albero
			jTreeIniziale.repaint();
		}
	}

	/**
	 * Only the right button (BUTTON3) opens the popup, at the click position.
	 */
	final void jTreeInizialeMouseClicked(java.awt.event.MouseEvent evt) 
	{		
		if(evt.getButton()==MouseEvent.BUTTON3)
		{
			jPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}

	/**
	 * Clears the delay group of every selected train, so each one is treated on its own; other
	 * node kinds are left alone.
	 */
	final void jButtonIndividualeActionPerformed(java.awt.event.ActionEvent evt) 
	{
		TreePath[] pathSelezionati = jTreeIniziale.getSelectionPaths();

		if (pathSelezionati == null)
		{
			return;
		}

		for(int i=0; i<pathSelezionati.length; i++)
		{
			DistribuzioniTreeMutableTreeNode dtn= (DistribuzioniTreeMutableTreeNode)pathSelezionati[i].getLastPathComponent();
			
			if(dtn.isTreno())
			{
				dtn.setDelayGroupId(null);
			}
		}

		// ridisegno l'albero
		jTreeIniziale.repaint();
	}

	final void jButtonCaricaActionPerformed(java.awt.event.ActionEvent evt) 
	{
		loadData();
	}

	final void jButtonSalvaActionPerformed(java.awt.event.ActionEvent evt) 
	{
		saveData();
	}

	/**
	 * Locks in the step and rebuilds the train tree from the numbers in jTextAreaTreni. A step
	 * that does not parse shows a warning and changes nothing else; once it is accepted, the step
	 * field and the area list are disabled and the tab and the groups table enabled. Existing
	 * nodes and both train maps are discarded, so delay groups set on earlier nodes are lost.
	 */
	final void jButtonConfermaListaActionPerformed(java.awt.event.ActionEvent evt) 
	{	
		try
		{
			arrotondamento = Integer.parseInt(jTextFieldArrotondamento.getText());
		}
		catch(Exception ex)
		{
			Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.stepNonValido"), "", JOptionPane.WARNING_MESSAGE);
			return;
		}
				
		//disabilito i comandi
		jTextFieldArrotondamento.setEnabled(false);
		
		//abilito i comandi dalla scheda 2
		jTabbedPaneDistributions.setEnabled(true);
		jTableGruppiTreni.setEnabled(true);
		
		jListSetSimulazione.setEnabled(false);
		
		root.removeAllChildren();
		
		Map<Integer, DistribuzioniTreeMutableTreeNode> nodiCategorie 	= new HashMap<Integer, DistribuzioniTreeMutableTreeNode>();
		Map<Integer, DistribuzioniTreeMutableTreeNode> nodiFamigliaTreno = new HashMap<Integer, DistribuzioniTreeMutableTreeNode>();
		
		Map<Integer, Map<String, DistribuzioniTreeMutableTreeNode>> nodiTratteSingole = new HashMap<Integer, Map<String, DistribuzioniTreeMutableTreeNode>>();
		
		mapTreni.clear();
		mapTreniInversa.clear();
		
		// The whole text is resolved in one call; null references in the result are skipped below.
		Collection<TrenoRiferimento> idTreni = interfacciaOrario.getTreni().getIDTrenoDaNumeroGlobMultiplo(jTextAreaTreni.getText());
		
		for(TrenoRiferimento idTreno:idTreni)
		{
			if(idTreno==null)
			{
				continue;
			}
			
			Integer idCategoriaTreno = interfacciaOrario.getTreni().getCategoriaTreno(idTreno);
			
			// cerco se per questa categoria treni ho già un nodo, se non c'è lo creo
			DistribuzioniTreeMutableTreeNode nodoCategoria = null;
			
			// One folder node per train category, created on first use and labelled with the
			// category description for the current code type.
			if(!nodiCategorie.containsKey(idCategoriaTreno))
			{
				 nodoCategoria = new DistribuzioniTreeMutableTreeNode();
				 nodoCategoria.setUserObject(interfacciaOrario.getDatiGenerali().getCategorieTreno().getCategoria(idCategoriaTreno).getDescrizione(tipoCodice));
				
				root.add(nodoCategoria);
				nodiCategorie.put(idCategoriaTreno, nodoCategoria);
			}
			else
			{
				nodoCategoria = nodiCategorie.get(idCategoriaTreno);
			}
			
			// cerco il nodo che deve accogliere il treno se ho un treno singolo raggruppo per tratta (stazione di partenza -> stazione di arrivo)
			DistribuzioniTreeMutableTreeNode nodoFamiglia = null;
			
			// Single trains are grouped by route and labelled (first station-last station), for
			// example (A-B). The key is per category, so one route used in two categories gives
			// two nodes. A train whose route cannot be read is skipped entirely.
			if(idTreno.isTrenoSingolo())
			{
				try
				{
					LinkedList<DatiPercorsoLocalita> percorsoCompleto = interfacciaOrario.getTreni().getPercorsoCompleto(idTreno);
					
					String stazioneIniziale = interfacciaOrario.getLocalita().getNomeLocalita(percorsoCompleto.getFirst().idLocalita, tipoCodice.getID());
					String stazioneFinale = interfacciaOrario.getLocalita().getNomeLocalita(percorsoCompleto.getLast().idLocalita, tipoCodice.getID());
					
					String localitaIniziale = "("+stazioneIniziale+"-"+stazioneFinale+")";
					
					Map<String, DistribuzioniTreeMutableTreeNode> trattaMap = nodiTratteSingole.get(idCategoriaTreno);
					
					if(trattaMap==null)
					{
						 trattaMap = new HashMap<String, DistribuzioniTreeMutableTreeNode>();
						 nodiTratteSingole.put(idCategoriaTreno, trattaMap);
					}
					
					if(!trattaMap.containsKey(localitaIniziale))
					{
						 nodoFamiglia = new DistribuzioniTreeMutableTreeNode();
						 nodoFamiglia.setUserObject(localitaIniziale);
						
						 trattaMap.put(localitaIniziale, nodoFamiglia);
					}
					else
					{
						 nodoFamiglia = trattaMap.get(localitaIniziale);
					}
					
					// inserisco la famiglia di treni in questo nodo
					nodoCategoria.add(nodoFamiglia);
				}
				catch(Exception ex) { continue; }
			}
			else
			{
				// Family trains share one node per family id, labelled with the route and then the
				// family description of the first train seen; a failed route lookup keeps the bare
				// description. The node stays under the category of that first train.
				Integer idFamigliaSelezionata = idTreno.getIDFamiglia();
				
				if(nodiFamigliaTreno.containsKey(idFamigliaSelezionata))
				{
					nodoFamiglia  = nodiFamigliaTreno.get(idFamigliaSelezionata);
				}
				else
				{
					nodoFamiglia = new DistribuzioniTreeMutableTreeNode();
					
					String descrizioneFamiglia = interfacciaOrario.getFamiglie().getDescrizioneFamiglia(idFamigliaSelezionata);
					
					try
					{
						LinkedList<DatiPercorsoLocalita> percorsoCompleto = interfacciaOrario.getTreni().getPercorsoCompleto(idTreno);
						
						String stazioneIniziale = interfacciaOrario.getLocalita().getNomeLocalita(percorsoCompleto.getFirst().idLocalita, tipoCodice.getID());
						String stazioneFinale = interfacciaOrario.getLocalita().getNomeLocalita(percorsoCompleto.getLast().idLocalita, tipoCodice.getID());
						
						descrizioneFamiglia = "("+stazioneIniziale+"-"+stazioneFinale+") "+descrizioneFamiglia;
					}
					catch(Exception e) {}
					
					nodoFamiglia.setUserObject(descrizioneFamiglia);
					
					// inserisco la famiglia di treni in questo nodo
					nodoCategoria.add(nodoFamiglia);
					nodiFamigliaTreno.put(idFamigliaSelezionata, nodoFamiglia);
				}
			}
			
			// aggiungo il treno alla famiglia
			if(!mapTreni.containsKey(idTreno))
			{
				// The node text is the train number; the node and both maps each receive their own
				// TrainRef built from the same reference.
				DistribuzioniTreeMutableTreeNode nodoTreno = new DistribuzioniTreeMutableTreeNode();
				nodoTreno.setUserObject(interfacciaOrario.getTreni().getNumeroTreno(idTreno));
				nodoTreno.setTreno(null, new TrainRef(idTreno));
				
				nodoFamiglia.add(nodoTreno);
				
				mapTreni.put(new TrainRef(idTreno), nodoTreno);
				mapTreniInversa.put(nodoTreno, new TrainRef(idTreno));
			}
		}
		
		// Orders the branches and redraws the tree once all trains are placed.
		DistribuzioniUtils.orderBranch(root);
		
		DistribuzioniUtils.refreshJTree(jTreeIniziale);
	}

	/**
	 * Fills jTextAreaTreni with the trains that cross the selected area in the chosen time window.
	 * The start hour and duration must parse as integers and are stored in oraInizio and durata.
	 * Any exception during the search, including a bad number, shows the same warning and leaves
	 * the text unchanged.
	 */
	final void jButtonPopolaListaTreniActionPerformed(java.awt.event.ActionEvent evt) 
	{
		if(jListSetSimulazione.getSelectedIndex()==-1)
		{
			Dialogs.showMessage(this,testi.getString("Distribuzioni.selezionareAreaSimulazione"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		try
		{
			oraInizio = Integer.parseInt(jTextOraInizio.getText());
			durata = Integer.parseInt(jTextDurata.getText());
			
			TimeInterval intervallo = trenoBase.scenario.timeIntervalForDateAndHours(datePickerDataGruppiTreni.getDate(), jTextOraInizio.getText(), jTextDurata.getText());
					
			String setNome = jListSetSimulazione.getSelectedValue();
			
			/* trovo i treni inclusi nell'intervallo */
			HashSet<Integer> localitaSet = new HashSet<Integer>();
			// The area name is mapped to its id, and that area's locations limit the search.
			localitaSet.addAll(listaSetSim.get(corrispondenzeSetSim.get(setNome)).localitaComprese);
			
			Set<TrenoRiferimento> treni = interfacciaOrario.getRicercaTreni().getTreniAttraversanti(intervallo, localitaSet);
			
			/* costruisco la lista testuale con la separazione in virgola */
			
			List<String> numeriTreni = new ArrayList<String>();
			for(TrenoRiferimento idTreno : treni)
			{
				// Keeps valid trains whose collection is either absent or active.
				if(interfacciaOrario.isTrenoValido(idTreno))
				{
					Integer idCollezione = interfacciaOrario.getTreni().getCollezioneTreno(idTreno);
					
					DatiCollezione collezione = interfacciaOrario.getCollezioni().getCollections().get(idCollezione);
					if(collezione == null || collezione.attivo)
					{
						numeriTreni.add(interfacciaOrario.getTreni().getNumeroTreno(idTreno));
					}
				}
			}
			
			// Numbers are sorted with TrainNumberComparator and joined with a comma and a space,
			// with no separator after the last one.
			Collections.sort(numeriTreni, new TrainNumberComparator());
			
			String blocchi = "";
			
			for(Iterator<String> iteratoreTreni = numeriTreni.iterator(); iteratoreTreni.hasNext();)
			{
				String numero = iteratoreTreni.next();
				
				blocchi += numero;
				
				if(iteratoreTreni.hasNext())
				{
					blocchi += ", ";
				}
			}
			
			jTextAreaTreni.setText(blocchi);
		}
		catch(Exception ex)
		{
			Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.erroreNumeri"), "", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Selects the code type whose description matches the combo text, rebuilds the available
	 * station groups, updates both assignment models and redraws the checkboxes. Nothing happens
	 * until the constructor has set inizializzato, and the constructor then calls this once with a
	 * null event. The selected station groups are kept as they were, and the assignment models
	 * receive those.
	 */
	final void jComboBoxTipiCodiceItemStateChanged(java.awt.event.ItemEvent evt) 
	{
		if(!inizializzato)
		{
			return;
		}
		
		String tipoStr = jComboBoxTipiCodice.getSelectedItem().toString();
		
		for(IDatiTipoCodice tipo : interfacciaOrario.getDatiGenerali().getTipiCodice())
		{
			if(tipo.getDescrizione().equals(tipoStr))
			{
				tipoCodice = tipo;
				break;
			}
		}
		
		// aggiorno i gruppi di stazione
		gruppiStazioneDisponibili = DatiTipoDiLocalitaDistr.getAll(interfacciaOrario, tipoCodice);
		
		updateAssignTM();
		
		aggiornaListaGruppiStazioni();
	}	

	final void jTableAssignDistributionsOnPeakMouseClicked(java.awt.event.MouseEvent evt) 
	{
		onPeakTableNavigated();
			
	}
	
	/**
	 * Shows the train group of the selected row in the peak title; a null group shows the no-group
	 * text. When the selected cell holds a distribution name, its manager row is converted from
	 * model to view, selected and scrolled into view. With no row or column, or a name the manager
	 * does not know, only the title changes. Otherwise the clicked cell is added back to this
	 * table's selection at the end.
	 */
	private void onPeakTableNavigated()
	{
		int row = jTableAssignDistributionsOnPeak.getSelectedRow();
		int col = jTableAssignDistributionsOnPeak.getSelectedColumn();
		
		String groupName = assignmentTMMap.get(0).getTrainGroupAtRow(row);
		
		jLabelOnPeakTitle.setText(testi.getString("Distribuzioni.onPeakSelected")+" "+(groupName==null ? testi.getString("Distribuzioni.nessunGruppoTreni"): groupName));
		
		if ((row == -1) || (col == -1)) {
			return;
		}

		Object value = assignmentTMMap.get(0).getValueAt(row, col);

		if(value==null)
		{
			return;
		}
		
		if(value.getClass().equals(String.class))
		{
			
			String value_ = value.toString();

			Integer r = managerTM.getDistributionPositionByName(value_);

			if (r == null)
			{
				return;
			}

			Integer r_ = jTableDistributionsManager.convertRowIndexToView(r);

			jTableDistributionsManager.setRowSelectionInterval(r_, r_);

			// Scroll jtable until selected row is visible
			Rectangle selection = jTableDistributionsManager.getCellRect(r_, 0,true);

			jTableDistributionsManager.scrollRectToVisible(selection);
		}

		// restore selection
		jTableAssignDistributionsOnPeak.addRowSelectionInterval(row, row);
		jTableAssignDistributionsOnPeak.addColumnSelectionInterval(col, col);
			
	}

	final void jTableAssignDistributionsOffPeakMouseClicked(java.awt.event.MouseEvent evt) 
	{
		offPeakTableNavigated();
	}
	
	/**
	 * Same steps as onPeakTableNavigated, applied to the off-peak table, its title and model 1.
	 */
	private void offPeakTableNavigated()
	{
		int row = jTableAssignDistributionsOffPeak.getSelectedRow();
		int col = jTableAssignDistributionsOffPeak.getSelectedColumn();
		
		String groupName = assignmentTMMap.get(1).getTrainGroupAtRow(row);
		
		jLabelOffPeakTitle.setText(testi.getString("Distribuzioni.offPeakSelected")+" "+(groupName==null ? testi.getString("Distribuzioni.nessunGruppoTreni") : groupName));
		
		if ((row == -1) || (col == -1)) {
			return;
		}

		Object value = assignmentTMMap.get(1).getValueAt(row, col);

		if(value==null)
		{
			return;
		}

		if (value.getClass().equals(String.class))
		{
			String value_ = value.toString();

			Integer r = managerTM.getDistributionPositionByName(value_);

			if (r == null)
			{
				return;
			}

			Integer r_ = jTableDistributionsManager.convertRowIndexToView(r);

			jTableDistributionsManager.setRowSelectionInterval(r_, r_);

			// Scroll jtable until selected row is visible
			Rectangle selection = jTableDistributionsManager.getCellRect(r_, 0,true);

			jTableDistributionsManager.scrollRectToVisible(selection);
		}

		// restore selection
		jTableAssignDistributionsOffPeak.addRowSelectionInterval(row, row);
		jTableAssignDistributionsOffPeak.addColumnSelectionInterval(col, col);
	}

	/**
	 * Gathers the CUSTOM distributions selected in the peak (0) and off-peak (1) tables that
	 * report both a min and a max, and opens CutFrame on the widest range among them. The same
	 * object selected in both tables is kept once by the set. With none found, a warning is shown
	 * and nothing changes.
	 */
	final void jButtonCutAllSelectedCustomActionPerformed(ActionEvent evt) 
	{
		Integer min = null;
		Integer max = null;
		
		Set<Distribution> distributions = new HashSet<Distribution>();
		
		for(int train = 0; train < 2; train++)
		{
			AssignDistributionsTableModel assignment = assignmentTMMap.get(train);
			
			for(Distribution d : assignment.getSelectedDistributions())
			{
				if(d.type != DistributionType.CUSTOM)
				{
					continue;
				}
				
				Integer dMin = d.getMin();
				Integer dMax = d.getMax();
				
				if((dMin==null) || (dMax==null))
				{
					continue;
				}

				if(min==null)
				{
					min = dMin;
				}
				else
				{
					if(min > dMin)
					{
						min = dMin;
					}
				}
				
				if(max==null)
				{
					max = dMax;
				}
				else
				{
					if(max < dMax)
					{
						max = dMax;
					}
				}
				
				distributions.add(d);
			}
		}
		
		if(distributions.isEmpty())
		{
			Dialogs.showMessageWithType(this, testi.getString("TaglioDistribuzioni.nessunaDistribuzioneCustomSelezionata"), "", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		cuttingDistributions.clear();
		cuttingDistributions.addAll(distributions);
		new CutFrame(this, min, max, arrotondamento).setVisible(true);
		setEnabled(false);
	}

	/**
	 * Starts real-distribution generation: completeOperation 2 makes completeOperation() run
	 * completeRealDistributionsGeneration after setRealDistributionParameters. This window is
	 * disabled before the settings frame is shown.
	 */
	final void jButtonGenerateFromRealActionPerformed(ActionEvent evt) 
	{
		completeOperation = 2;
		RealDistributionsSettingsFrame frame = new RealDistributionsSettingsFrame(this, trenoBase);
		frame.setParameters(dateFrom, dateTo, tailCut, weekdays, delayThrTop, delayThrBottom, cutStopsMinTime);
		setEnabled(false);
		frame.setVisible(true);
	}

	final void jButtonRemoveAssignmentsActionPerformed(ActionEvent evt) 
	{
		assignmentTMMap.get(0).removeSelectedAssignments();
		assignmentTMMap.get(1).removeSelectedAssignments();

		redefineDistributionsComboBox();
	}

	final void jTableAssignDistributionsOnPeakKeyReleased(KeyEvent evt) 
	{
		onPeakTableNavigated();
	}

	final void jTableAssignDistributionsOffPeakKeyReleased(KeyEvent evt) 
	{
		offPeakTableNavigated();
	}

	/**
	 * On yes, keeps only distributions assigned somewhere in either table; getUsedDistributions
	 * rebuilds the combo box too.
	 */
	final void jButtonDeleteUnusedDistributionsActionPerformed(ActionEvent evt) 
	{
		int scelta = Dialogs.askChoiceWithOptions(this, testi.getString("ManagerDistribuzioni.ConfermaEliminazioneDistribuzioniInutilizzate"), testi.getString("ManagerDistribuzioni.Conferma"), Dialogs.YES_NO_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);
		if(scelta==Dialogs.YES_RESULT)
		{
			managerTM.keepDistributions(getUsedDistributions());
		}
				
		redefineDistributionsComboBox();
	}

	/**
	 * Passes the selected view rows to the export dialog; the export methods convert them to model
	 * rows.
	 */
	final void jButtonExportSelectedDistributionsActionPerformed(ActionEvent evt) 
	{
		new ExportDistribuzioniDialog(trenoBase,this, true, jTableDistributionsManager.getSelectedRows()).setVisible(true);
	}
	
	
	/**
	 * Exports every row by passing view indices 0 to n-1, so the file follows the order shown on
	 * screen.
	 */
	final void jButtonExportAllDistributionsActionPerformed(ActionEvent evt) {
		int nrows = jTableDistributionsManager.getRowCount();
		int[] rows = new int[nrows];
		for (int i = 0; i < nrows; i++)
			rows[i] = i;
		ExportDistribuzioniDialog dialog = new ExportDistribuzioniDialog(trenoBase, this, true, rows);
		dialog.setVisible(true);
	}
	
	/**
	 * Appends a copy of each selected distribution except EMPTY and AUTO ones, then selects the
	 * last row. The rows are read into a list first, so the additions do not shift indices that
	 * are still to be read.
	 */
	final void jButtonAddCopyActionPerformed(ActionEvent evt) {
		
		List<Integer> rows = getSortedSelectedRows();
		
		if (rows.isEmpty() || (rows.size() == 1 && rows.get(0) == -1))
			return;
		
		List<Distribution> sdRows = new ArrayList<Distribution>();
		for (int row : rows)
			sdRows.add(managerTM.getIthDistribution(row));
		
		for (Distribution row : sdRows) {
			
			if (row.type == DistributionType.EMPTY || row.type == DistributionType.AUTO)
				continue;
			
			managerTM.addDistribution(new Distribution(row));
			
		}
		
		redefineDistributionsComboBox();
		jTableDistributionsManager.setRowSelectionInterval(managerTM.getRowCount() - 1, managerTM.getRowCount() - 1);
		
	}
	
	/**
	 * For each table (0 peak, 1 off-peak) and each distribution used in it, swaps in the fitted
	 * variant and adds up the counts returned by replaceDistribution. The message reports the
	 * total; when it is 0, an explanation is appended and the error title is used.
	 */
	final void jButtonReplaceWithFittedDistributionsActionPerformed(ActionEvent evt) {
		
		int nsubst = 0;
		
		Integer fitEqBasePosition;
		Distribution fitDistribution;
		
		for (Integer station : assignmentTMMap.keySet())
			for (Distribution baseDistribution : assignmentTMMap.get(station).getUsedDistributions()) {
				// A fitted variant is found only by the exact name "<base name> - fit". The
				// position it returns is a model index and is used directly.
				fitEqBasePosition = managerTM.getDistributionPositionByName(baseDistribution.getName() + " - fit");
				if (fitEqBasePosition != null) {
					fitDistribution = managerTM.getIthDistribution(fitEqBasePosition);
					nsubst += assignmentTMMap.get(station).replaceDistribution(baseDistribution, fitDistribution);
				}
			}
		
		String spiegazione = "";
		if (nsubst == 0)
			spiegazione += "\n\n" + testi.getString("ManagerDistribuzioni.spiegazioneSostituzioneConFit");
		// The count fills the {0} slot of the localized message through MessageFormat.
		Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("ManagerDistribuzioni.risultatoSostituzioneConFit"), nsubst) + spiegazione, spiegazione.equals("") ? "" : testi.getString("Distribuzioni.Errore"), spiegazione.equals("") ? 11 : 2);
		
	}
	
	/**
	 * Writes the given view rows to a semicolon-separated .trenodistr text file chosen in a save
	 * dialog. The extension is added when missing, and an existing file is replaced only after
	 * confirmation. Each distribution starts with a distr; line that names its kind, followed by
	 * one key;value line per field.
	 */
	void esportaDistribuzioniTreno(int[] rows) {
		
		JFileChooser fileSaver = new JFileChooser();
		fileSaver.setAcceptAllFileFilterUsed(false);
		fileSaver.setDialogType(JFileChooser.SAVE_DIALOG);
		fileSaver.setMultiSelectionEnabled(false);
		fileSaver.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileSaver.setFileFilter(new SimpleFileFilter("trenodistr"));
		if (TrenoMain.defaultData.sections.get("Distribuzioni2").get("Directory") != null)
			fileSaver.setCurrentDirectory((File) TrenoMain.defaultData.sections.get("Distribuzioni2").get("Directory"));
		int fileSaverResult = fileSaver.showSaveDialog(this);
		if (fileSaverResult != JFileChooser.APPROVE_OPTION)
			return;
		
		saveFileTreno = fileSaver.getSelectedFile();
		if (!saveFileTreno.getAbsolutePath().endsWith(".trenodistr"))
			saveFileTreno = new File(saveFileTreno.getAbsolutePath() + ".trenodistr");
		if (saveFileTreno.exists()) {
			int result = Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaSovrascritturaFile"), testi.getString("ManagerDistribuzioni.Conferma"), Dialogs.YES_NO_OPTION_TYPE);
			if (result != Dialogs.YES_RESULT)
				return;
		}
		
		// The chosen directory is remembered for the next file dialog.
		TrenoMain.defaultData.sections.get("Distribuzioni2").put("Directory", fileSaver.getSelectedFile().getParentFile());
		
		// inizio salvataggio
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(saveFileTreno))) {
			
			// try-with-resources closes the writer even when writing fails; any exception shows
			// the error message and skips the confirmation.
			for (int row : rows) {
				
				Distribution d = managerTM.getIthDistribution(jTableDistributionsManager.convertRowIndexToModel(row));
				
				bw.write("distr;");
				// Parametric: name, dtype, ptype (mvt or abc from mvtParams) and p1 to p3. Each
				// cut and tail value follows only when set, and startCutToTail only when true.
				if (d.isParametric()) {
					bw.write("parametric");
					bw.newLine();
					bw.write("name;" + d.getName());
					bw.newLine();
					bw.write("dtype;" + d.type);
					bw.newLine();
					bw.write("ptype;" + (d.mvtParams ? "mvt" : "abc"));
					bw.newLine();
					bw.write("p1;" + d.p1);
					bw.newLine();
					bw.write("p2;" + d.p2);
					bw.newLine();
					bw.write("p3;" + d.p3);
					bw.newLine();
					if (d.startCut != null) {
						bw.write("startCut;" + d.startCut);
						bw.newLine();
					}
					if (d.endCut != null) {
						bw.write("endCut;" + d.endCut);
						bw.newLine();
					}
					if (d.tailStart != null) {
						bw.write("tailStart;" + d.tailStart);
						bw.newLine();
					}
					if (d.tailStartPct != null) {
						bw.write("tailStartPct;" + d.tailStartPct);
						bw.newLine();
					}
					if (d.tailEnd != null) {
						bw.write("tailEnd;" + d.tailEnd);
						bw.newLine();
					}
					if (d.startCutToTail) {
						bw.write("startCutToTail;" + d.startCutToTail);
						bw.newLine();
					}
				} else {
					// Custom: the name, then one entry;key;value line per histogram bin, for
					// example entry;30;250.
					bw.write("custom");
					bw.newLine();
					bw.write("name;" + d.getName());
					bw.newLine();
					for (Map.Entry<Integer, ?> e : d.histogram.entrySet()) {
						bw.write("entry;" + e.getKey() + ";" + e.getValue());
						bw.newLine();
					}
				}
				
			}
			
		} catch (Exception exc) {
			Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.erroreExportTreno"), "", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
		Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.confermaExportTreno"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
		
	}
	
	/**
	 * Writes the given rows to an XML distributions document built with DistribuzioniFile, adding
	 * each distribution by name with its histogram and the current step. The document is then
	 * written with the JDK transformer as indented UTF-8.
	 */
	void esportaDistribuzioniOT(int[] rows) {
		
		JFileChooser fileSaver = new JFileChooser();
		fileSaver.setAcceptAllFileFilterUsed(false);
		fileSaver.setDialogType(JFileChooser.SAVE_DIALOG);
		fileSaver.setMultiSelectionEnabled(false);
		fileSaver.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileSaver.setFileFilter(new SimpleFileFilter("xml"));
		if (TrenoMain.defaultData.sections.get("Distribuzioni2").get("Directory") != null)
			fileSaver.setCurrentDirectory((File) TrenoMain.defaultData.sections.get("Distribuzioni2").get("Directory"));
		int fileSaverResult = fileSaver.showSaveDialog(this);
		if (fileSaverResult != JFileChooser.APPROVE_OPTION)
			return;
		
		saveFileOT = fileSaver.getSelectedFile();
		if (!saveFileOT.getAbsolutePath().endsWith(".xml"))
			saveFileOT = new File(saveFileOT.getAbsolutePath() + ".xml");
		if (saveFileOT.exists()) {
			int result = Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaSovrascritturaFile"), testi.getString("ManagerDistribuzioni.Conferma"), Dialogs.YES_NO_OPTION_TYPE);
			if (result != Dialogs.YES_RESULT)
				return;
		}
		
		TrenoMain.defaultData.sections.get("Distribuzioni2").put("Directory", fileSaver.getSelectedFile().getParentFile());
		
		// inizio salvataggio
		org.w3c.dom.Document docXML = DistribuzioniFile.creaFileDistribuzioni();
		
		for (int i = 0; i < rows.length; i++) {
			Distribution d = managerTM.getIthDistribution(jTableDistributionsManager.convertRowIndexToModel(rows[i]));
			DistribuzioniFile.aggiungiDistribuzione(docXML, d.name, d.histogram, arrotondamento);
		}
		
		try {
			// scrittura su file
			javax.xml.transform.Transformer transformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
	        transformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "utf-8");
	        transformer.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "no");
	        transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
	        // Xalan output property that sets the indentation to 4 spaces.
	        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
	        String completeFilename = saveFileOT.getAbsolutePath();
	        if (!completeFilename.endsWith(".xml"))
	        	completeFilename += ".xml";
	       	java.io.FileOutputStream file = new java.io.FileOutputStream(completeFilename);
	    	javax.xml.transform.stream.StreamResult result = new javax.xml.transform.stream.StreamResult(file);
	       	javax.xml.transform.dom.DOMSource source = new javax.xml.transform.dom.DOMSource(docXML);
	        transformer.transform(source, result);
	       	file.close();
		} catch (Exception e) {
			Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.erroreExportOT"), "", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
		Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.confermaExportOT"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
		
	}
	
	/**
	 * Writes a semicolon-separated CSV. The header is name followed by one ;k;v pair per bin of
	 * the longest histogram, then each distribution gets one line of bin midpoints and values. For
	 * example, with step 30 and {0:400, 30:600}, the header is name;k;v;k;v and the row is
	 * D;15.0;400;45.0;600; shorter histograms simply end earlier.
	 */
	void esportaDistribuzioniR(int[] rows) {
		
		JFileChooser fileSaver = new JFileChooser();
		fileSaver.setAcceptAllFileFilterUsed(false);
		fileSaver.setDialogType(JFileChooser.SAVE_DIALOG);
		fileSaver.setMultiSelectionEnabled(false);
		fileSaver.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileSaver.setFileFilter(new SimpleFileFilter("csv"));
		if (TrenoMain.defaultData.sections.get("Distribuzioni2").get("Directory") != null)
			fileSaver.setCurrentDirectory((File) TrenoMain.defaultData.sections.get("Distribuzioni2").get("Directory"));
		int fileSaverResult = fileSaver.showSaveDialog(this);
		if (fileSaverResult != JFileChooser.APPROVE_OPTION)
			return;
		
		saveFileR = fileSaver.getSelectedFile();
		if (!saveFileR.getAbsolutePath().endsWith(".csv"))
			saveFileR = new File(saveFileR.getAbsolutePath() + ".csv");
		if (saveFileR.exists()) {
			int result = Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaSovrascritturaFile"), testi.getString("ManagerDistribuzioni.Conferma"), Dialogs.YES_NO_OPTION_TYPE);
			if (result != Dialogs.YES_RESULT)
				return;
		}
		
		TrenoMain.defaultData.sections.get("Distribuzioni2").put("Directory", fileSaver.getSelectedFile().getParentFile());
		
		try {
			
			// inizio salvataggio
			PrintWriter writer = new PrintWriter(saveFileR, "UTF-8");
			
			Distribution d;
			
			// This first pass only finds the largest bin count, used for the header.
			int maxLen = 0;
			for (int row : rows) {
				d = managerTM.getIthDistribution(jTableDistributionsManager.convertRowIndexToModel(row));
				if (d.histogram.size() > maxLen)
					maxLen = d.histogram.size();
			}
			
			writer.write("name");
			for (int i = 0; i < maxLen; i++)
				writer.write(";k;v");
			writer.write("\n");
			
			for (int row : rows) {
				
				d = managerTM.getIthDistribution(jTableDistributionsManager.convertRowIndexToModel(row));
				
				writer.write(d.name);
				
				for (int s : d.histogram.keySet())
					writer.write(";" + (s + arrotondamento / 2.0) + ";" + d.histogram.get(s));
				
				writer.write("\n");
				
			}
			
			writer.close();
			
		} catch (Exception exc) {
			Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.erroreExportR"), "", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
		Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.confermaExportR"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
		
	}
	
	/**
	 * Draws each component in 56..255 (56 plus nextInt(200)). When lastRandomColor is set, a draw
	 * is rejected if all three components lie within 50 of it or their summed distance is below
	 * 100. The -100 start values put any draw far enough away, so with no previous colour the
	 * first draw is accepted.
	 */
	private Color getRandomColor() {
		
		if (random == null)
			random = new Random(System.currentTimeMillis());
		int lR = -100, lG = -100, lB = -100;
		if (lastRandomColor != null) {
			lR = lastRandomColor.getRed();
			lG = lastRandomColor.getGreen();
			lB = lastRandomColor.getBlue();
		}
		int r, g, b;
		do {
			r = 56 + random.nextInt(200);
			g = 56 + random.nextInt(200);
			b = 56 + random.nextInt(200);
			// la distanza tra due colori adiacenti deve essere superiore a 50/255
		} while (   (Math.abs(r - lR) < 50 && Math.abs(g - lG) < 50 && Math.abs(b - lB) < 50) ||
					(Math.abs(r - lR) + Math.abs(g - lG) + Math.abs(b - lB) < 100) ||
					(r + g + b) < 120
				);
		
		return new Color(r, g, b);
		
	}
	
	/**
	 * Empties the peak table (true) or the off-peak one, only on a yes answer.
	 */
	private void clearAssignments(boolean peak) {
		int opt = Dialogs.askChoiceWithOptions(this, testi.getString("ManagerDistribuzioni.ConfermaClear"), testi.getString("ManagerDistribuzioni.Conferma"), Dialogs.YES_NO_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);
		if (opt == Dialogs.YES_RESULT)
			if (peak)
				assignmentTMMap.get(0).clear();
			else
				assignmentTMMap.get(1).clear();
	}
	
	/**
	 * Index 0 yields a new AUTO distribution, index i yields manager model row i-1, and -1 yields
	 * null.
	 */
	private Distribution getSelectedDistribution() {
		
		if (jComboBoxDistributions.getSelectedIndex() == -1)
			return null;
		
		if (jComboBoxDistributions.getSelectedIndex() == 0)
			return new Distribution("AUTO");
		else
			return managerTM.getIthDistribution(jComboBoxDistributions.getSelectedIndex() - 1);
		
	}
	
	/**
	 * With editing set, replaces the manager row selected in the view and clears the flag.
	 * Otherwise adds d and appends the name returned by addDistribution to the combo box. Null is
	 * ignored, and the histogram is redrawn in both cases.
	 */
	public void updateDistributionView(Distribution d) {
		
		if (d == null)
			return;
		
		if (editing) {
			managerTM.changeDistribution(jTableDistributionsManager.convertRowIndexToModel(jTableDistributionsManager.getSelectedRow()), d);
			editing = false;
		} else {
			String newName = managerTM.addDistribution(d);
			jComboBoxDistributions.addItem(newName);
		}
		
		updateManagerHistogram();
		
	}
	
	/**
	 * With editing set, writes each cut distribution into the currently selected row; the
	 * histogram is redrawn in either case.
	 */
	public void updateDistributionView() {
		
		if (editing)
			for (Distribution d : cuttingDistributions)
				managerTM.changeDistribution(jTableDistributionsManager.convertRowIndexToModel(jTableDistributionsManager.getSelectedRow()), d);
		updateManagerHistogram();
		
	}
	
	/**
	 * Returns the day offsets from dateFrom to dateTo, both counted from the scenario start date,
	 * whose weekday is enabled in tipiTreno, and stores the two bounds for the database reads. Any
	 * exception, for example a null date, returns null. An out-of-range index stops the scan and
	 * returns the days found so far.
	 */
	private Set<Integer> giornate(boolean[] tipiTreno) {
		
		try {
			giornoInizioCircolato = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, dateFrom);
			giornoFineCircolato = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, dateTo);
			
			// ottengo il giorno della settimana della data di inizio
			int idGiorno = DateUtils2.weekdayAfter(trenoBase.scenario.dataInizio, 0);
			
			// definisco il set che conterrà le giornate selezionate
			Set<Integer> giornate = new HashSet<Integer>();
			try {
				// The weekday index is (idGiorno + i) % 7. For example, with idGiorno 3 and day
				// offset i 5, the index is 8 % 7 = 1. If dateFrom is before dataInizio, i is
				// negative, and the remainder is brought back into the range 0..6.
				for (int i = giornoInizioCircolato; i <= giornoFineCircolato; i++)
					if (tipiTreno[((idGiorno + i) % 7 + 7) % 7])
						giornate.add(i);
			} catch (ArrayIndexOutOfBoundsException e) {
				// nulla da fare
			}
			
			return giornate;
			
		} catch (Exception exc) {
			return null;
		}
		
	}
	
	/**
	 * Builds the Real histogram of one AUTO assignment from the recorded data of every tree train
	 * in its delay group, at its station group. An empty map comes back when the train group is
	 * null or below 1, or the station group is not available. It also comes back empty when the
	 * area has no locations, or the day set cannot be built or is empty.
	 */
	private Map<Integer, Integer> getDistribuzioneAuto(Assignment assignment) {
		
		// estraggo il gruppo di ritardo selezionato
		if (assignment.trainGroupId == null)
			return new HashMap<Integer, Integer>();
		int delayGroupID = assignment.trainGroupId;
		
		// estraggo il tipo di località selezionato
		int locTypeID = -1;
		// locTypeID takes the station group's id only when that group is among the available ones;
		// otherwise it stays -1.
		for (DatiTipoDiLocalitaDistr entry : gruppiStazioneDisponibili) {
			if (entry.getIdTipo() == assignment.stationGroupId.intValue())
				locTypeID = entry.getIdTipo();
		}
		
		if (delayGroupID < 1 || locTypeID < 0)
			return new HashMap<Integer, Integer>();
		
		// An unset tail cut becomes Integer.MAX_VALUE, so no rounded delay is dropped by the cap
		// in calcolaDistribuzioneTrenoLocalita.
		int tailCut = Integer.MAX_VALUE;
		if (this.tailCut != null)
			tailCut = this.tailCut;
		
		Set<Integer> localita = getLocalitaSet();
		if (localita.isEmpty())
			return new HashMap<Integer, Integer>();
		
		// Without saved weekdays, all seven days are enabled.
		boolean[] weekdays = new boolean[7];
		for (int i = 0; i < 7; i++)
			if (this.weekdays == null)
				weekdays[i] = true;
			else
				weekdays[i] = this.weekdays.get(i);
		Set<Integer> giornate = giornate(weekdays);
		if (giornate == null)
			return new HashMap<Integer, Integer>();
		if (giornate.isEmpty())
			return new HashMap<Integer, Integer>();
		
		// Unset thresholds become the widest int range.
		int delayThrTop = this.delayThrTop == null ? Integer.MAX_VALUE : this.delayThrTop;
		int delayThrBottom = this.delayThrBottom == null ? Integer.MIN_VALUE : this.delayThrBottom;
		
		Map<Integer, Integer> distribuzionePeak = new HashMap<Integer, Integer>();
		Map<Integer, Integer> distribuzioneOffPeak = new HashMap<Integer, Integer>();
		
		// Peak and off-peak counts are collected for every train of the group; only the set that
		// matches the assignment's flag is used.
		for (Map.Entry<DistribuzioniTreeMutableTreeNode, TrainRef> entry : mapTreniInversa.entrySet())
			if (entry.getKey().getDelayGroupID() != null)
				if (entry.getKey().getDelayGroupID() == delayGroupID) {
					TrenoRiferimento train = entry.getValue().findTrain(interfacciaOrario);
					calcolaDistribuzioneTrenoLocalita(train, locTypeID, localita, giornate, delayThrTop, delayThrBottom, tailCut, distribuzionePeak, distribuzioneOffPeak);
				}
		
		// Counts become percentages, which are then passed to DistributionConverter.convert with 1
		// as its second argument.
		return DistributionConverter.convert(assignment.peak ? occorrenzeAPercentuali(distribuzionePeak) : occorrenzeAPercentuali(distribuzioneOffPeak), 1);
		
	}

    /**Inserisce i passaggi nella mappa. Il parametro tipoLocalita indica il tipo
     * della localita.
     * localitaSet è l'insieme delle localita selezionate. Se tipoLocalita è 0, allora
     * vengono conteggiati tutti i treni che passano per una qualsiasi delle localita.
     *
     * Ogni passaggio va in <b>picchi</b> o in <b>fuoriPicco</b> in base alla fascia oraria dell'arco.
     */
    private void calcolaDistribuzioneTrenoLocalita(TrenoRiferimento trenoRif, int tipoLocalita, Set<Integer> localitaSet, Set<Integer> idsTreniCircolati, int oraMax, int minutiTolleranza, int oraPicchi, Map<Integer, Integer> picchi, Map<Integer, Integer> fuoriPicco) {
        // The caller passes delayThrTop as oraMax, delayThrBottom as minutiTolleranza and tailCut
        // as oraPicchi. The first two go to the database read, and the last caps the rounded delay
        // keys.
        Collection<DatiPercorsoLocalita> percorso;
        //1. Crea una lista che contiene tutte le localita comprese nel percorso
        List<DatiPercorsoLocalita> percorsoEffettivo = new ArrayList<>();
        List<Boolean> emArcoMorbida = new ArrayList<>();

        //inizialmente prende gli id delle localita per cui passa il treno
        int lastIDArco = -1;
        int categoria = interfacciaOrario.getGestoreTreni().getCategoriaTreno(trenoRif);
        percorso = interfacciaOrario.getGestoreTreni().getPercorso(trenoRif);
        for (DatiPercorsoLocalita dplTmp : percorso) {
            // A stop is kept when it lies in the area, has a path arc, and has a location type
            // equal to tipoLocalita (0 accepts any type). With type 0 the size test admits only
            // the first matching stop; with a specific type, only real stops pass the next check.
            IDatiTipoDiLocalita localita = interfacciaOrario.getGestoreLocalita().getTipoDiLocalita(dplTmp.idLocalita);

            //Caso fermate: conta le TRAVERSATE e non le fermate, e lavora solo su quelle incluse nella lista.
            //Caso di studio di una singola localita: conta solo le fermate invece delle traversate.
            if (localitaSet.contains(dplTmp.idLocalita) && (localita.getID() == tipoLocalita || tipoLocalita == 0) && !(percorsoEffettivo.size() == 1 && tipoLocalita == 0) && dplTmp.datiPercorsoArco != null) {
                if (!dplTmp.tipoPassaggio.isFermata() && tipoLocalita != 0) {//per una singola localita considera solo le fermate
                    continue;
                }
                //gestione G2Effimero:
                int idArcoGestito = lastIDArco < 0 ? dplTmp.datiPercorsoArco.idArco : lastIDArco;
                // The time tested is the departure, or the arrival when there is no departure; the
                // result decides peak or off-peak for all counts at this stop.
                int tmpOraPartenza = dplTmp.oraPartenza == null ? dplTmp.oraArrivo : dplTmp.oraPartenza;
                boolean emArco = interfacciaOrario.getGestoreTempi().isInTimeInterval(categoria, idArcoGestito, tmpOraPartenza);

                percorsoEffettivo.add(dplTmp);
                emArcoMorbida.add(emArco);
            }
            lastIDArco = -1;
        }

        // Service stops (FERMATA_SERVIZIO) are never counted.
        for (int i = 0; i < percorsoEffettivo.size(); i++) {
            //conta solo se e' una localita di passaggio, NON una fermata-servizio
            DatiPercorsoLocalita dplTmp = percorsoEffettivo.get(i);
            if (dplTmp.tipoPassaggio != TipoPassaggio.FERMATA_SERVIZIO) {
                boolean em = emArcoMorbida.get(i);
                Map<Double, Integer> states = null;
                // Type 0 reads crossing data, while a specific type reads stop data and shifts
                // each delay by the dwell time.
                if (tipoLocalita == 0) { //intero percorso
                    states = con.leggiDatiCircolato(trenoRif, dplTmp.passaggio, false, giornoInizioCircolato, giornoFineCircolato, idsTreniCircolati, oraMax, minutiTolleranza);
                } else { //singola localita: legge i treni nella tabella fermato
                    Map<Double, Integer> tmpStates = con.leggiDatiCircolato(trenoRif, dplTmp.passaggio, true, giornoInizioCircolato, giornoFineCircolato, idsTreniCircolati, oraMax, minutiTolleranza);
                    if (tmpStates != null) {
                        //aggiusta l'orario
                        states = new HashMap<>();
                        for (Map.Entry<Double, Integer> entry : tmpStates.entrySet()) {
                            // Stops without an arrival or a departure are skipped; a message is
                            // printed only beyond the first passage.
                            if (dplTmp.oraPartenza == null || dplTmp.oraArrivo == null) {
                                if (dplTmp.passaggio > 1) {
                                    System.out.println("Errore: il treno #" + dplTmp.idTreno + " ha errori nell'orario nella stazione al passaggio " + dplTmp.passaggio);
                                }
                                continue;
                            }
                            // Example: a delay key of 60 at a stop arriving at 100 and leaving at
                            // 160 becomes 60 + 60 = 120.
                            Double key = entry.getKey() + (dplTmp.oraPartenza.intValue() - dplTmp.oraArrivo.intValue());
                            // With cutStopsMinTime unset or false, every value is kept. Otherwise
                            // a value is kept only when it reaches the stop's own minimum dwell;
                            // failing that, the minimum for the train category and station load
                            // factor applies, and with no matching minimum the value is kept.
                            if (cutStopsMinTime == null || !cutStopsMinTime) {
                                states.put(key, entry.getValue());
                            } else {
                                //evita il conteggio delle fermate < minima
                                if (dplTmp.tempoDiSostaMinimo != null) {
                                    if (key >= dplTmp.tempoDiSostaMinimo) {
                                        states.put(key, entry.getValue());
                                    }
                                } else {
                                    boolean trovato = false;
                                    // Loaded on the first stop that has no minimum of its own,
                                    // then reused for every later stop and train.
                                    if (datiTDSMinimi == null) {
                                        datiTDSMinimi = interfacciaOrario.getGestoreTempi().getMinimumTds();
                                    }
                                    for (DatiTDSMinimo datiTmp : datiTDSMinimi) {
                                        if (datiTmp.getCategoriaTreno().getID() == categoria) {
                                            if (datiTmp.getStationLoadFactor().getID() == interfacciaOrario.getGestoreLocalita().getLocalita().get(dplTmp.idLocalita).getStationLoadFactor().getID()) {
                                                trovato = true;
                                                // tdsMinimoMorbida is used when set, otherwise
                                                // tdsMinimoPunta.
                                                int timeStandDown = datiTmp.tdsMinimoMorbida == null ? datiTmp.tdsMinimoPunta : datiTmp.tdsMinimoMorbida;
                                                if (key >= timeStandDown) {
                                                    states.put(key, entry.getValue());
                                                }
                                            }
                                        }
                                    }
                                    if (!trovato) { //nessun TDS minimo: sempre accettato
                                        states.put(key, entry.getValue());
                                    }
                                }
                            }
                        }
                    }
                }

                Map<Integer, Integer> statesRounded = null;
                if (states != null) {
                    statesRounded = new HashMap<>();

                    //arrotondamento del tempo
                    for (Map.Entry<Double, Integer> entry : states.entrySet()) {
                        // Keys are rounded to the nearest multiple of the step, with halves
                        // rounding up; with step 30, 44 becomes 30 and 45 becomes 60. Values
                        // landing on the same multiple are added together.
                        int newTime = (int) Math.round(entry.getKey() * 1. / (double) arrotondamento) * arrotondamento;
                        Integer occ = statesRounded.get(newTime);
                        if (occ == null) {
                            statesRounded.put(newTime, entry.getValue());
                        } else {
                            statesRounded.put(newTime, occ + entry.getValue());
                        }
                    }
                }

                //inserimento nella struttura dati
                if (statesRounded != null) {
                    // Only rounded keys below oraPicchi, the tail cut, are added: to picchi when
                    // the stop lies in the time interval and to fuoriPicco otherwise, summed with
                    // counts from earlier stops and trains.
                    for (Map.Entry<Integer, Integer> entry : statesRounded.entrySet()) {
                        //verifica ora limite
                        if (entry.getKey() < oraPicchi) {
                            //controllo orario di picco
                            if (em) {
                                if (picchi.containsKey(entry.getKey())) {
                                    int val = picchi.get(entry.getKey());
                                    picchi.put(entry.getKey(), val + entry.getValue());
                                } else {
                                    picchi.put(entry.getKey(), entry.getValue());
                                }
                            } else {
                                if (fuoriPicco.containsKey(entry.getKey())) {
                                    int val = fuoriPicco.get(entry.getKey());
                                    fuoriPicco.put(entry.getKey(), val + entry.getValue());
                                } else {
                                    fuoriPicco.put(entry.getKey(), entry.getValue());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns counts into percentages of their total; for example, {0:3, 30:1} gives {0:75.0,
     * 30:25.0}. An empty map gives an empty result, and if every count is 0, the double division
     * yields NaN.
     */
    private HashMap<Integer, Double> occorrenzeAPercentuali(Map<Integer, Integer> occorrenze) {
        //conteggio del numero totale di convogli (dato il set d1 o d2)
        int count = 0;
        for (Integer value : occorrenze.values()) {
            count += value;
        }

        //ordinamento chiavi
        List<Integer> listaSort = new ArrayList<>(occorrenze.keySet());
        Collections.sort(listaSort);

        HashMap<Integer, Double> res = new HashMap<>();

        for (Integer key : listaSort) {
            Integer value = occorrenze.get(key);
            if (value == null) {
                value = 0;
            }
            double perc = value * 100. / count;
            res.put(key, perc);
        }
        return res;
    }

    /**
     * Needs a selected area: its name is mapped to the area id, and that area's locations are
     * copied into a new set.
     */
    private HashSet<Integer> getLocalitaSet() {
        //legge set simulazione in uso
        HashSet<Integer> localitaSet = new HashSet<>();
        int selectedIndex = corrispondenzeSetSim.get(jListSetSimulazione.getSelectedValue());
        localitaSet.addAll(listaSetSim.get(selectedIndex).localitaComprese); //localita di quel set di simulazione
        return localitaSet;
    }

    /**
     * First step of a save: picks the file, stores its directory, stops with an error if a
     * top-level tree node has no name, prepares an empty document and hands over to
     * updateParametersIfNecessary. saveFileOT is set before the name check, so a refused save
     * still changes it.
     */
    private void saveData() {
        //variabili mostra file dialog
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(false);
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("distr"));
        if (TrenoMain.defaultData.impostazioni.get("Distribuzioni2").get("Directory") != null) {
            fc.setCurrentDirectory((File) TrenoMain.defaultData.impostazioni.get("Distribuzioni2").get("Directory"));
        }

        int res = fc.showSaveDialog(this);
        if (res == JFileChooser.APPROVE_OPTION) {
            saveFileOT = fc.getSelectedFile();
            TrenoMain.defaultData.impostazioni.get("Distribuzioni2").put("Directory", fc.getSelectedFile().getParentFile());

            //assert controlli
            Enumeration treeEnum = root.children();
            while (treeEnum.hasMoreElements()) {
                DistribuzioniTreeMutableTreeNode node = (DistribuzioniTreeMutableTreeNode) treeEnum.nextElement();
                if (node.getUserObject() == null || node.getUserObject().toString().isEmpty()) {
                    Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.erroreNomeClassifica"), "", Dialogs.ERROR_MESSAGE_TYPE);
                    return;
                }
            }

            //========SALVATAGGIO FILE========
            distribuzioniXMLSave = new DistribuzioniXMLV2(null, testi);
            updateParametersIfNecessary();
        }
    }

    /**
     * Restores a .distr file: groups, date, code type, step, area, start hour, duration, tree,
     * station selection, distributions and assignments. The group list is cleared before the file
     * is checked, so an unreadable file leaves no groups. The tab and the groups table are enabled
     * at the end, while the area list and the step field keep their state.
     */
    private void loadData() {
        JFileChooser fc = new JFileChooser();
        fc.setAcceptAllFileFilterUsed(false);
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("distr"));
        try {
            if (TrenoMain.defaultData.impostazioni.get("Distribuzioni").get("Directory") != null) {
                fc.setCurrentDirectory((File) TrenoMain.defaultData.impostazioni.get("Distribuzioni").get("Directory"));
            }
        } catch (Exception e) {
            //non fa nulla
        }

        int res = fc.showOpenDialog(this);
        if (res == JFileChooser.APPROVE_OPTION) {
            File fileSelezionato = fc.getSelectedFile();
            DistribuzioniXMLV2 dxml = new DistribuzioniXMLV2(fileSelezionato, testi);
            gruppiTreniTM.listaDatiGruppo.clear();
            LinkedList<DatiGruppoTreni> gruppiLetti = dxml.leggiGruppi();
            if (gruppiLetti == null) {
                // Stops here with the group list already emptied and the rest of the window
                // unchanged.
                Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.fileNonValido"), "", Dialogs.ERROR_MESSAGE_TYPE);
                return;
            }
            gruppiTreniTM.listaDatiGruppo.addAll(gruppiLetti);

            //data
            Date d = dxml.leggiData();
            if (d != null) {
                try {
                    datePickerDataGruppiTreni.setDate(d);
                } catch (Exception e) {

                }
            }
            //tipo codice
            String nomeTipo = dxml.leggiTipoCodice();
            if (nomeTipo != null && !nomeTipo.equals("")) {
                Collection<IDatiTipoCodice> tipiCodice = interfacciaOrario.getConfigurazione().getTipiCodice();
                for (IDatiTipoCodice tmp : tipiCodice) {

                    String nome = tmp.getDescrizione();
                    // setSelectedItem fires the combo box listener, which also rebuilds the
                    // available station groups for the loaded type.
                    if (nome.equals(nomeTipo)) {
                        tipoCodice = tmp;
                        //setta la combo box
                        jComboBoxTipiCodice.setSelectedItem(nome);
                        break;
                    }
                }
            }

            //arrotondamento
            arrotondamento = dxml.leggiArrotondamento();
            jTextFieldArrotondamento.setText("" + arrotondamento);

            String setSimulazioneNode = dxml.leggiSetSimulazione();
            if (setSimulazioneNode != null && !setSimulazioneNode.isEmpty()) {
                // Selects and scrolls to the saved area; a name not in the list leaves the
                // selection as it was.
                jListSetSimulazione.setSelectedValue(setSimulazioneNode, true); //seleziona il set di simulazione dato
            }

            //ora inizio e durata
            Integer oraSalvata = dxml.leggiOraInizio();
            if (oraSalvata != null) {
                jTextOraInizio.setText("" + oraSalvata);
                oraInizio = oraSalvata;
            }
            oraSalvata = dxml.leggiDurata();
            if (oraSalvata != null) {
                jTextDurata.setText("" + oraSalvata);
                durata = oraSalvata;
            }

            gruppiTreniTM.aggiorna();

            //aggiorna la mappa e l'albero (!)
            mapTreni.clear();
            // leggiListeTreni receives root and returns the trains with their nodes; that result
            // replaces mapTreni, and mapTreniInversa is rebuilt from it further down.
            Map<TrenoRiferimento, DistribuzioniTreeMutableTreeNode> treniContenuti = dxml.leggiListeTreni(root, interfacciaOrario);
            Map<TrainRef, DistribuzioniTreeMutableTreeNode> mapTreniTmp = new HashMap<>();
            for (TrenoRiferimento key : treniContenuti.keySet()) {
                TrainRef kTr = new TrainRef(key);
                mapTreniTmp.put(kTr, treniContenuti.get(key));
            }
            mapTreni.putAll(mapTreniTmp);
            DistribuzioniUtils.orderBranch(root);
            DistribuzioniUtils.refreshJTree(jTreeIniziale);

            //text area treni
            List<String> trains = new ArrayList<>();
            for (TrenoRiferimento tmp : treniContenuti.keySet()) {
                trains.add(interfacciaOrario.getGestoreTreni().getNumeroTreno(tmp));
            }
            // Plain string order, unlike the TrainNumberComparator used by the search: 12 sorts
            // before 9.
            Collections.sort(trains);
            String trText = "";
            for (String tr : trains) {
                if (trText.length() > 0) {
                    trText += ", ";
                }
                trText += tr;
            }
            jTextAreaTreni.setText(trText);

            //gruppi stazione
            List<Integer> tipiGruppi = dxml.leggiGruppiStazioniSelezionati();
            // Ids with no match among the available groups are dropped.
            gruppiStazioneSelezionati = getDatiTipoDiLocalitaDaId(tipiGruppi);

            aggiornaListaGruppiStazioni();
            //force to set assignment tabs to update
            assignmentTMMap.get(0).updateGruppiStazioni(gruppiStazioneSelezionati);
            assignmentTMMap.get(1).updateGruppiStazioni(gruppiStazioneSelezionati);
            Map<Distribution, List<Assignment>> mappaDistribuzioni = dxml.leggiAssegnazioneDistribuzioni();
            // Both tables and the manager are emptied before the file's distributions are added.
            assignmentTMMap.get(0).clear();
            assignmentTMMap.get(1).clear();
            managerTM.clear();
            List<Distribution> temp = managerTM.addDistributions(mappaDistribuzioni.keySet(), false);
            // Distributions in the list returned by addDistributions are skipped; the others have
            // their assignments split into the peak or off-peak table by their flag.
            for (Distribution nextDistr : mappaDistribuzioni.keySet()) {
                if (temp.contains(nextDistr)) {
                    continue;
                }
                List<Assignment> assignments = mappaDistribuzioni.get(nextDistr);
                if (assignments != null) {
                    //split peaks and off peaks
                    for (Assignment nextAss : assignments) {
                        assignmentTMMap.get(nextAss.peak ? 0 : 1).addAssignment(nextAss, nextDistr);
                    }
                }
            }
            //aggiorna la combo box delle distribuzioni
            redefineDistributionsComboBox();

            // Rebuilt from mapTreni so both maps refer to the same nodes.
            mapTreniInversa.clear();
            //update inverse hash map
            for (Map.Entry<TrainRef, DistribuzioniTreeMutableTreeNode> entry : mapTreni.entrySet()) {
                mapTreniInversa.put(entry.getValue(), entry.getKey());
            }

            try {
                TrenoMain.defaultData.impostazioni.get("Distribuzioni").put("Directory", fileSelezionato.getParentFile());
            } catch (Exception e) {

            }
            jTabbedPaneDistributions.setEnabled(true);
            jTableGruppiTreni.setEnabled(true);
        }
    }

    //cerca i tabulari corrispondenti
    private List<DatiTipoDiLocalitaDistr> getDatiTipoDiLocalitaDaId(List<Integer> list) {
        // The result keeps the order of gruppiStazioneDisponibili, not the order of list.
        List<DatiTipoDiLocalitaDistr> res = new ArrayList<>();
        for (DatiTipoDiLocalitaDistr gsDisp : gruppiStazioneDisponibili) {
            if (list.contains(gsDisp.getIdTipo())) {
                res.add(gsDisp);
            }
        }

        return res;
    }

    @Override
    public void print() {
        //do nothing
    }

    @Override
    public void save() {
        //do nothing
    }

    @Override
    public void close() {
        // Closing through the DocumentHandle interface runs the same save-and-dispose path as the
        // window's close button.
        formWindowClosing(null);
    }

    @Override
    public void dataRefreshed(FiltroTreni filtroTreni) {
        //do nothing
    }

    @Override
    public void aggiornaBottoneSalva() {
        //do nothing
    }

    /**
     * Notifies both assignment tables that all their data may have changed.
     */
    void refreshAssignTMs() {
        for (Integer key : assignmentTMMap.keySet()) {
            assignmentTMMap.get(key).fireTableDataChanged();
        }
    }

    /**
     * Builds the map that completeSave writes: one entry per manager distribution in manager
     * order, holding its peak and off-peak assignments, followed by the generated Real
     * distributions of the AUTO cells. A generated distribution equal to an existing key replaces
     * that key's list.
     */
    private Map<Distribution, List<Assignment>> getAssignmentsMap() {
        //creates a map from two identical data structure
        Map<Distribution, List<Assignment>> res = new LinkedHashMap<>();
        for (Distribution d : managerTM.getDistributions()) {
            res.put(d, new ArrayList<Assignment>());
            res.get(d).addAll(assignmentTMMap.get(0).getDistributionAssignments(d, true));
            res.get(d).addAll(assignmentTMMap.get(1).getDistributionAssignments(d, false));
        }
        //process also AUTO assignments
        Distribution d = new Distribution("AUTO");
        List<Assignment> autoAssignments = new ArrayList<>();
        autoAssignments.addAll(assignmentTMMap.get(0).getDistributionAssignments(d, true));
        autoAssignments.addAll(assignmentTMMap.get(1).getDistributionAssignments(d, false));
        Map<Distribution, List<Assignment>> tmp = getAutomaticAssignments(autoAssignments);
        for (Distribution d1 : tmp.keySet()) {
            res.put(d1, new ArrayList<Assignment>());
            res.get(d1).addAll(tmp.get(d1));
        }

        return res;
    }

    /**
     * Computes one histogram per AUTO assignment and groups the assignments by the resulting
     * Distribution, so equal distributions share one list. The name is Real, then the group's
     * folder and name (or the raw id when no group matches), the station group name, and p or op.
     * An empty histogram gives a distribution named EMPTY of type EMPTY.
     */
    private Map<Distribution, List<Assignment>> getAutomaticAssignments(List<Assignment> autoAssignments) {
        Map<Distribution, List<Assignment>> res = new HashMap<>();
        for (Assignment ass : autoAssignments) {
            //create necessary Distribution
            Map<Integer, Integer> distribHistogram = getDistribuzioneAuto(ass);
            //prepare assignment information
            DatiGruppoTreni g = getGruppoTreniById(ass.trainGroupId);
            String trainGroupName = ass.trainGroupId.toString(); //DB value if name is not found
            if (g != null) {
                trainGroupName = g.folder + " " + g.nome;
            }
            String stationGroupName = getStationGroupNameById(ass.stationGroupId);
            String distrName = "Real " + trainGroupName + " " + stationGroupName + " " + (ass.peak ? "p" : "op"); //ignored for EMPTY
            //check if EMPTY map
            if (distribHistogram.isEmpty()) {
                distrName = "EMPTY";
            }
            Distribution distr = new Distribution(distrName, distribHistogram);
            if (distrName.equals("EMPTY")) {
                distr.type = DistributionType.EMPTY;
            }
            //put the distribution inside the result if necessary
            if (!res.containsKey(distr)) {
                //not already inserted
                res.put(distr, new ArrayList<Assignment>());
            }
            //add the assignment
            res.get(distr).add(ass);
        }

        return res;
    }

    /**
     * The departure group gets its localized name, and an unknown id comes back as its decimal
     * text.
     */
    private String getStationGroupNameById(int stationGroupId) {
        for (DatiTipoDiLocalitaDistr stTmp : gruppiStazioneDisponibili) {
            if (stTmp.getIdTipo() == stationGroupId) {
                //founded!
                if (stTmp.isPartenza()) { //special name
                    return testi.getString("Distribuzioni.stazionePartenza");
                }
                return stTmp.getDescrizione(tipoCodice);
            }
        }
        return stationGroupId + "";
    }

    /**
     * Linear search that returns null when no group has the id.
     */
    private DatiGruppoTreni getGruppoTreniById(int trainGroupId) {
        for (DatiGruppoTreni g : gruppiTreniTM.listaDatiGruppo) {
            if (g.idGruppo == trainGroupId) {
                return g;
            }
        }
        return null;
    }

    /**
     * Stores the parameters, which formWindowClosing also keeps for the next session, then
     * continues the pending save or generation through completeOperation.
     */
    void setRealDistributionParameters(Date dateFrom, Date dateTo, Integer tailCut, List<Boolean> weekdays, Integer delayThrTop, Integer delayThrBottom, Boolean cutStopsMinTime) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.tailCut = tailCut;
        this.weekdays = weekdays;
        this.delayThrTop = delayThrTop;
        this.delayThrBottom = delayThrBottom;
        this.cutStopsMinTime = cutStopsMinTime;
        completeOperation();
    }

    /**
     * Cuts every distribution in cuttingDistributions to cutStart..cutEnd, writes them back with
     * overwrite on, and redraws the histogram. With an empty set, nothing happens.
     */
    void applyCut(int cutStart, int cutEnd) {
        if (cuttingDistributions.isEmpty()) {
            return;
        }

        Set<Distribution> res = new HashSet<>();
        for (Distribution distrToBeCutted : cuttingDistributions) {
            // CUSTOM: keeps the bins that start at or after cutStart and end before cutEnd, and
            // rescales them to 1000 with integer division. For example, with step 30, cut 0..90
            // and {0:200, 30:300, 60:100, 90:400}, 60 is dropped because 60+30 is not below 90;
            // the sum is 500 and the result is {0:400, 30:600}. If the kept bins sum to 0, the
            // division throws ArithmeticException.
            if (distrToBeCutted.type == DistributionType.CUSTOM) {
                //custom distribution: keep only the cut range and rescale it to 1000
                Map<Integer, Integer> shiftedMap = new HashMap<>();
                int sum = 0;
                for (Integer min : distrToBeCutted.histogram.keySet()) {
                    if (min >= cutStart && min + arrotondamento < cutEnd) {
                        sum += distrToBeCutted.histogram.get(min);
                    }
                }
                for (Integer min : distrToBeCutted.histogram.keySet()) {
                    if (min >= cutStart && min + arrotondamento < cutEnd) {
                        shiftedMap.put(min, (1000 * distrToBeCutted.histogram.get(min)) / sum);
                    }
                }
                distrToBeCutted.histogram = DistributionConverter.convert(shiftedMap, 1);

                res.add(distrToBeCutted);
                continue;
            }
            //another type of disaggregation
            distrToBeCutted.startCut = cutStart;
            // Other types store both bounds and then rebuild their histogram at the current step.
            distrToBeCutted.endCut = cutEnd;
            distrToBeCutted.calculateHistogram(arrotondamento);

            res.add(distrToBeCutted);
        }
        managerTM.addDistributions(res, true); //overwrite the existent distributions
        updateManagerHistogram();
    }

    /**
     * Replaces the train list text with the given string.
     */
    @Override
    public void updateTrainsList(String listaTreni) {
        jTextAreaTreni.setText(listaTreni);
    }
}
