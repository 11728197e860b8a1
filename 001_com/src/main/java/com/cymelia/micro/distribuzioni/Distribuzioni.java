package com.cymelia.micro.distribuzioni;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.editor.CollectionFilterComboModel;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainBundlesListener;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.combo.AreaSimulazioneItem;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.strutture.DatiTDSMinimo;
import com.cymelia.strutture.IDatiTipoCodice;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import com.cymelia.database.TimetableFactory;
import com.cymelia.fondamentali.ViewHelpers;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.main.TrenoMain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.Objects;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.HistogramChartPanel;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import javax.swing.BorderFactory;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.Dialogs;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.util.Collection;
import javax.swing.JFileChooser;
import com.cymelia.fondamentali.TrainNumberComparator;
import java.awt.Rectangle;
import java.text.MessageFormat;
import java.util.Arrays;
import org.apache.commons.io.FileUtils;
import com.cymelia.micro.AntProjectChooser;
import java.awt.event.FocusEvent;
import java.io.IOException;
import java.util.Enumeration;
import javax.swing.JOptionPane;
import com.cymelia.fondamentali.Pair;
import com.cymelia.ot.DistribuzioniFile;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import com.cymelia.database.DateUtils2;
import com.cymelia.fondamentali.DistributionConverter;
import com.cymelia.ot.AreaSimulazione;
import com.cymelia.ritardisecondari.LettoreRitardiSecondari;
import com.cymelia.ritardisecondari.RitardoSecondario;
import com.cymelia.ritardisecondari.TipoCausaRitardo;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import java.io.BufferedWriter;
import java.io.FileWriter;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.fondamentali.ParserLogFrame2;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import com.cymelia.fondamentali.dialogs.HoverDismisser;
import com.cymelia.micro.ExportUtils2;
import com.cymelia.strutture.TimeInterval;
/**
 * Frame for setting up and exporting a simulation. It listens for train bundle, train and data
 * changes, and acts as a document handle so the setup can be saved and loaded.
 */
public class Distribuzioni extends BaseFrame implements TrainBundlesListener, TrainsListener, AscoltatoreDati, DocumentHandle {

    // file extensions for saved setups and distributions
    private static String SAVE_EXTENSION = ".simsetup";
    /**
     * A name ending in this extension does not end in SAVE_EXTENSION, because ".gz" comes last.
     * Each extension has to be checked on its own.
     */
    private static String GZIP_SAVE_EXTENSION = ".simsetup.gz";
    private static String DISTRIBUTION_EXTENSION = ".distr";

    /**
     * One formatter is shared by every instance. SimpleDateFormat keeps mutable state, so it must
     * only be used by one thread at a time. The pattern is day/month/four-digit year, e.g.
     * 05/03/2021.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

    private MainWindowController trenoBase;
    private DBConnector con;
    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;
    private boolean inizializzato;
    /**
     * Fixed increment. It is final, so it stays 1 for the frame's whole lifetime.
     */
    private final int STEP = 1;
    private List<DatiTDSMinimo> datiTDSMinimi;
    private TipoCodiceComboBox tipoCodiceModel;
    private AreaComboBoxModel areaSimulazioneModel;
    private CollectionFilterComboModel orarioCollezioniComboBoxModel;

    //per salvare i giorni di inizio e fine del volume selezionato
    private int giornoInizioCircolato;
    /**
     * Set together with giornoInizioCircolato when a volume is selected. The pair only makes sense
     * as a range.
     */
    private int giornoFineCircolato;

    // for distributions
    private DistributionsManagerTableModel managerTM;
    private AssignDistributionsTableModel assignmentTMInitialDelay; // for initial delay
    /**
     * One table model per Integer key, held separately from the single-model categories below.
     */
    private Map<Integer, AssignDistributionsTableModel> assignmentTMMapDwellTime; // for dwell time
    private AssignDistributionsTableModel assignmentTMDepartureInaccuracy; // for departure inaccuracy
    private AssignDistributionsTableModel assignmentTMConnectionDelay; // for connection delay
    private AssignValuesTableModel assignmentTMDriverPerformances;

    /**
     * -1 means no row in the manager table has been selected yet. Check for it before using the
     * value as an index.
     */
    private int lastSelectedRow = -1; // last row selected by the user in the manager table

    /**
     * The four combo box indexes below start at 0, the first entry. Each records the last choice
     * for one distribution category, so that choice can be restored when the box is rebuilt.
     */
    private int lastSelectedIndexInComboBoxInitialDelay = 0;
    private int lastSelectedIndexInComboBoxDwellTime = 0;
    private int lastSelectedIndexInComboBoxDepartureInaccuracy = 0;
    private int lastSelectedIndexInComboBoxConnectionDelay = 0;

    /**
     * While this is true, a distribution is being created or edited.
     */
    private boolean editing = false; // true while a distribution is being created or edited
    /**
     * While this is true, combo box events come from a rebuild rather than from the user.
     */
    private boolean rebuildingComboBox = false; // true while a combo box is being rebuilt

    // ------------------- SETUP PARAMETERS FOR THE SIMULATION -----------------------
    private Date dateFrom = null;
    /**
     * Both dates stay null until the setup gives them a value. Null means not set yet, not an
     * empty range.
     */
    private Date dateTo = null;

    /**
     * A null cut means it was never set, which is different from a cut of zero.
     */
    private Integer headCut = null;
    private Integer tailCut = null;

    /**
     * One flag per weekday. The list is null until a setup provides it.
     */
    private List<Boolean> weekdays = null;

    /**
     * Both thresholds stay null until set. Null here means not configured, not zero.
     */
    private Integer delayThrTop = null;
    private Integer delayThrBottom = null;

    /**
     * A boxed Boolean, so null is a third state: not yet chosen.
     */
    private Boolean cutStopsMinTime = null;

    /**
     * These stay null until a save or load assigns them. The three files hold separate outputs.
     */
    private DistribuzioniMicroXML distribuzioniXMLSave = null;
    private File saveFileTreno = null;
    private File saveFileOT = null;
    private File saveFileR = null;

    /**
     * A HashSet, so adding a distribution that is equal to one already present (by
     * equals/hashCode) leaves the set unchanged.
     */
    private Set<Distribution> cuttingDistributions = new HashSet<>();

    private int completeOperation;

    private List<ColumnDescriptor> colonneSelezionate;

    /**
     * The starting value for adhesion when the setup does not override it.
     */
    private double adhesion = 100;

    /**
     * The starting default turnback time. The field jTextFieldDefaultTurnbackTime lets the user
     * change it.
     */
    private int defaultTurnbackTime = 60;

    /**
     * Null until the user picks a folder. Null means there is no folder to start the chooser in.
     */
    private File lastSelectedFolder = null;

    private ParserLogFrame log;

    /**
     * Errors and ordinary export messages are kept in separate lists.
     */
    private List<TrenissimoExportMessage> errorMessages;
    private List<TrenissimoExportMessage> exportMessages;

    /**
     * Null until the user chooses the output folders.
     */
    private File cartellaTimetable = null;
    private File cartellaSimulation = null;

    /**
     * These stay null until set. They are kept apart from the chosen folders above.
     */
    private File cartellaTimetableTemp = null;
    private File cartellaSimulationTemp = null;

    // in case we need to generate a lognormal distribution on the fly
    private static final double DEFAULT_DRIVER_VARIANCE = 60;

    private ButtonGroup buttonGroupDelaysBasedOn;
    private ButtonGroup buttonGroupDeterministicStochastic;
    private DatePicker datePickerData;
    private DeterministicSetupPanel deterministicSetupPanel;

    private TrainBundlesDefinitionPanel trainBundlesDefinitionPanel;
    private JButton jButtonAddCopy;
    private JButton jButtonAddDistributionFromFile;
    private JButton jButtonAddNewDistribution;
    private JButton jButtonAssignDistribution;
    private JButton jButtonAssignDistributionConnectionDelay;
    private JButton jButtonAssignDistributionDepartureInaccuracy;
    private JButton jButtonAssignDistributionInitialDelay;
    private JButton jButtonAssignDistributionOffPeak;
    private JButton jButtonAssignDistributionPeak;
    private JButton jButtonCarica;
    private JButton jButtonConfermaLista;
    private JButton jButtonCopyConnectionOffPeakToPeak;
    private JButton jButtonCopyConnectionPeakToOffPeak;
    private JButton jButtonCopyInitialToConnectionDelay;
    private JButton jButtonCopyPeakToOffPeak;
    private JButton jButtonCopyPeakToOffPeak1;
    private JButton jButtonCutAllSelectedCustomConnectionDelay;
    private JButton jButtonCutAllSelectedCustomDepartureInaccuracy;
    private JButton jButtonCutAllSelectedCustomDwellTime;
    private JButton jButtonCutAllSelectedCustomInitialDelay;
    private JButton jButtonDeleteAllDistributions;
    private JButton jButtonDeleteAllOffPeak;
    private JButton jButtonDeleteAllOnPeak;
    private JButton jButtonDeleteSelectedDistributions;
    private JButton jButtonDeleteUnusedDistributions;
    private JButton jButtonEditSelectedDistribution;
    private JButton jButtonExportAllDistributions;
    private JButton jButtonExportSelectedDistributions;
    private JButton jButtonExportToTrenissimo;
    private JButton jButtonExportTrainSubset;
    private JButton jButtonGenerateFromRealConnectionDelay;
    private JButton jButtonGenerateFromRealDwellTime;
    private JButton jButtonGenerateFromRealInitialDelay;
    private JButton jButtonPopolaListaTreni;
    private JButton jButtonRemoveAssignmentsConnectionDelay;
    private JButton jButtonRemoveAssignmentsDepartureInaccuracy;
    private JButton jButtonRemoveAssignmentsDwellTime;
    private JButton jButtonRemoveAssignmentsInitialDelay;
    private JButton jButtonReplaceWithFittedDistributionsConnectionDelay;
    private JButton jButtonReplaceWithFittedDistributionsDepartureInaccuracy;
    private JButton jButtonReplaceWithFittedDistributionsDwellTime;
    private JButton jButtonReplaceWithFittedDistributionsInitialDelay;
    private JButton jButtonSalva;
    private JButton jButtonScegliCartellaRollingStock;
    private JButton jButtonScegliCartellaSimulation;
    private JButton jButtonScegliCartellaTimetable;
    private JButton jButtonScegliFileFixes;
    private JButton jButtonScegliFileLog;
  
    private JCheckBox jCheckBoxEnableSeeding;
    private JCheckBox jCheckBoxExportRollingStock;
    private JCheckBox jCheckBoxExportSimulation;
    private JCheckBox jCheckBoxExportTimetable;
    private JCheckBox jCheckBoxGenerateLognormalAcceleration;
    private JCheckBox jCheckBoxGenerateLognormalBraking;
    private JCheckBox jCheckBoxGenerateLognormalCruising;
    private JCheckBox jCheckBoxMakeLogFile;
    private JCheckBox jCheckBoxRequirePlatforms;
    private JCheckBox jCheckBoxUseTimeFixes;
 
    private JComboBox<String> jComboBoxDistributionsConnectionDelay;
    private JComboBox<String> jComboBoxDistributionsDepartureInaccuracy;
    private JComboBox<String> jComboBoxDistributionsDwellTime;
    private JComboBox<String> jComboBoxDistributionsInitialDelay;
    private JComboBox<String> jComboBoxGruppoCollezioni;

    private JComboBox<AreaSimulazioneItem> jComboBoxSimArea;

    private JComboBox<IDatiTipoCodice> jComboBoxTipiCodice;

    private JLabel jLabelAdhesion;
    private JLabel jLabelAreeSim;
    private JLabel jLabelCalculateDelaysBasedOn;
    private JLabel jLabelCollectionGroup;
    private JLabel jLabelDefaultTurnbackTime;
    private JLabel jLabelExportParameters;
    private JLabel jLabelFrom;
    private JLabel jLabelMediaVarianza;
    private JLabel jLabelOffPeakTitle;
    private JLabel jLabelOnPeakTitle;
    private JLabel jLabelPickDistributionToAssignConnectionDelay;
    private JLabel jLabelPickDistributionToAssignDepartureInaccuracy;
    private JLabel jLabelPickDistributionToAssignDwellTime;
    private JLabel jLabelPickDistributionToAssignInitialDelay;
    private JLabel jLabelReferenceDate;
    private JLabel jLabelSimulationType;
    private JLabel jLabelStationLoadFactor;
    private JLabel jLabelTipoCodice;
    private JLabel jLabelTo;

    private JLabel jLabelTrainsList;
    private JList<JCheckBox> jListStationLoadFactor;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JPanel jPanelAssignDistributionsButtons2;
    private JPanel jPanelAssignDistributionsButtonsConnectionDelay;
    private JPanel jPanelAssignDistributionsButtonsDwellTime;
    private JPanel jPanelAssignDistributionsButtonsInitialDelay;
    private JPanel jPanelAssignDistributionsOffPeakDwellTime;
    private JPanel jPanelAssignDistributionsOnPeakDwellTime;
    private JPanel jPanelConnectionDelayDistributions;
    private JPanel jPanelCreateDistributions;
    private JPanel jPanelDepartureInaccuracyDistributions;

    private JPanel jPanelDistrToAssign2;
    private JPanel jPanelDistrToAssignConnectionDelay;
    private JPanel jPanelDistrToAssignDwellTime;
    private JPanel jPanelDistrToAssignInitialDelay;
    private JPanel jPanelDistributionHistogram;
    private JPanel jPanelDistributions;

    private JPanel jPanelDistributions1;

    private JPanel jPanelDistributions3;

    private JPanel jPanelDriverPerformancesDistributions;

    private JPanel jPanelDwellTimeDistributions;

    private JPanel jPanelExportParameters;
    private JPanel jPanelGeneral;

    private JPanel jPanelGruppiStazioni;

    private JPanel jPanelInitialDelayDistributions;
    private JPanel jPanelLargeCreateDistributions;

    private JPanel jPanelManageAddEditrButtons;

    private JPanel jPanelManageDeleteButtons;

    private JPanel jPanelManageExportButtons;

    private JPanel jPanelRollingStock;

    private JPanel jPanelSelezioni;
    private JPanel jPanelStochastic;
    private JPanel jPanelTimetable;
    private JRadioButton jRadioButtonDeterministic;
    private JRadioButton jRadioButtonPublishedDelays;
    private JRadioButton jRadioButtonStochastic;
    private JRadioButton jRadioButtonWTTDelays;
    private JScrollPane jScrollPane10;
    private JScrollPane jScrollPane11;
    private JScrollPane jScrollPane12;
    private JScrollPane jScrollPane13;
    private JScrollPane jScrollPane14;
    private JScrollPane jScrollPane18;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane5;
    private JScrollPane jScrollPane7;
    private JSeparator jSeparator2;
    private JSpinner jSpinnerVarianceAcceleration;
    private JSpinner jSpinnerVarianceBraking;
    private JSpinner jSpinnerVarianceCruising;
    private JSplitPane jSplitPaneAssignDistributionsDwellTime;
    private JSplitPane jSplitPaneCreateDistributions;
    private JSplitPane jSplitPaneDistributions;
    private JSplitPane jSplitPaneMain;
    private JTabbedPane jTabbedPaneDistributionsTrenissimo;
    private JTabbedPane jTabbedPaneMain;
    private JTable jTableAssignDistributionsConnectionDelay;
    private JTable jTableAssignDistributionsDepartureInaccuracy;
    private JTable jTableAssignDistributionsInitialDelay;
    private JTable jTableAssignDistributionsOffPeakDwellTime;
    private JTable jTableAssignDistributionsOnPeakDwellTime;
    private JTable jTableAssignDriverPerformances;
    private JTable jTableDistributionsManager;
    private JTextArea jTextAreaTreni;
    private JTextField jTextDurata;
    private JTextField jTextFieldAdhesion;
    private JTextField jTextFieldDefaultTurnbackTime;
    private JTextField jTextOraInizio;
    private PlaceholderTextField placeHolderCartellaRollingStock;
    private PlaceholderTextField placeHolderCartellaSimulation;
    private PlaceholderTextField placeHolderCartellaTimetable;
    private PlaceholderTextField placeHolderFileFixes;
    private PlaceholderTextField placeHolderLogFile;


    public Distribuzioni(MainWindowController trenoBase) {
        super();

        this.trenoBase = trenoBase;
        // The connector is bound to the current scenario's id, so the areas it reads belong to
        // that scenario.
        con  = new DBConnector(trenoBase.trenoMain.connection,trenoBase.scenario.idScenario);
        
        inizializzato = false;

        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

        Map<String, Object> parametriScenario = this.trenoBase.getScenarioData("TrenissimoSimSetup");
        tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getRegistroTipiCodice().getElenco());
        // The type-code selection is restored before the assignment models are built, because each
        // of them receives the selected item at construction.
        if (parametriScenario.get("IDTipoCodice") != null)
            tipoCodiceModel.selectById((Integer) parametriScenario.get("IDTipoCodice"));

        // Areas are sorted before the combo model is built, so the list appears in the natural
        // order of `AreaSimulazioneItem`. A stored area id is selected only when the scenario
        // holds one.
        List<AreaSimulazione> areas = new ArrayList<AreaSimulazione>(con.leggiAreeSimulazione().values());
        Collections.sort(areas);
        areaSimulazioneModel = AreaComboBoxModel.create(areas);
        if (parametriScenario.get("IDAreaSimulazione") != null) {
        	areaSimulazioneModel.selectById((Integer) parametriScenario.get("IDAreaSimulazione"));
		}

        orarioCollezioniComboBoxModel = new CollectionFilterComboModel();

        try {
            testi = ResourceBundle.getBundle("com.cymelia.micro.distribuzioni.testi", TrenoMain.lingua);
            // The bundle's program version must equal the running version, or the whole
            // application exits without a message. A missing bundle also ends the process, so
            // every `testi.getString` call below can assume the bundle exists.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) System.exit(0);
        } catch (MissingResourceException e) {
            System.exit(0);
        }

        colonneSelezionate = new LinkedList<ColumnDescriptor>();
        colonneSelezionate.addAll(ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario));

        TableSelectionHandler tableSelectionHandler = new TableSelectionHandler(this);

        managerTM = new DistributionsManagerTableModel(testi, this);

        // Initial delay and connection delay are split into peak and off-peak columns. Dwell time
        // and departure inaccuracy are split by station load-factor columns instead.
        assignmentTMInitialDelay = new AssignDistributionsTableModel(interfacciaOrario, new LinkedList<>(), ColumnDescriptor.getListDescrittoriPeakOffPeak(testi), null, testi, tipoCodiceModel.getSelectedItem(), true, true);
        
        assignmentTMMapDwellTime = new HashMap<Integer, AssignDistributionsTableModel>();
        // On-peak and off-peak dwell times each get their own model instance, so assignments in
        // one never show up in the other.
        assignmentTMMapDwellTime.put(0, new AssignDistributionsTableModel(interfacciaOrario, new LinkedList<>(), ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario), null, testi, tipoCodiceModel.getSelectedItem(), true, true));
        assignmentTMMapDwellTime.put(1, new AssignDistributionsTableModel(interfacciaOrario, new LinkedList<>(), ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario), null, testi, tipoCodiceModel.getSelectedItem(), true, true));
        
        assignmentTMDepartureInaccuracy = new AssignDistributionsTableModel(interfacciaOrario, new LinkedList<>(), ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario), null, testi, tipoCodiceModel.getSelectedItem(), true, true);
        assignmentTMConnectionDelay = new AssignDistributionsTableModel(interfacciaOrario, new LinkedList<>(), ColumnDescriptor.getListDescrittoriPeakOffPeak(testi), null, testi, tipoCodiceModel.getSelectedItem(), true, true);
        // Driver performances use a separate subclass with their own column set. Its last flag is
        // false, while every distribution model passes true.
        assignmentTMDriverPerformances = new DriverPerformancesTableModel(interfacciaOrario, new LinkedList<>(), ColumnDescriptor.getListDescrittoriPrestazioniDriver(testi), testi, tipoCodiceModel.getSelectedItem(), true, false);

        // All assignment models are created before this call and the dwell-time map is already
        // filled. Component code that reads these fields would otherwise see null.
        initComponents();

        Map filtriOrario = interfacciaOrario.getGestoreCollezioni().getCollections();
        Map collezioniEscluse = interfacciaOrario.getGestoreCollezioni().getCollectionGroups();
        orarioCollezioniComboBoxModel.reload(filtriOrario.values(), collezioniEscluse.values());
        // When the scenario has no saved collection group, the entry named "<active collections>"
        // is selected.
        if (parametriScenario.get("collectionGroupSelezionata") == null)
            orarioCollezioniComboBoxModel.selectByName("<active collections>");
        else
            orarioCollezioniComboBoxModel.selectByName(parametriScenario.get("collectionGroupSelezionata").toString());

        deterministicSetupPanel.initialize(interfacciaOrario, testi, tipoCodiceModel.getSelectedItem());
        deterministicSetupPanel.updateTrainBundles(getDatiTrainBundles());
        jLabelSimulationType.setText(testi.getString("Distribuzioni.tipoSimulazione"));
        jRadioButtonDeterministic.setText(testi.getString("Distribuzioni.deterministica"));
        jRadioButtonStochastic.setText(testi.getString("Distribuzioni.stocastica"));

        // The dwell-time models take their column models from tables that exist only after
        // `initComponents`, so this must stay below that call. Key 0 goes with the on-peak table
        // and key 1 with the off-peak table.
        assignmentTMMapDwellTime.get(0).setColumnModel(jTableAssignDistributionsOnPeakDwellTime.getColumnModel());
        assignmentTMMapDwellTime.get(1).setColumnModel(jTableAssignDistributionsOffPeakDwellTime.getColumnModel());

        ViewHelpers.setupDatePicker(trenoBase, datePickerData, parametriScenario, "Giornata");
        setTitle(testi.getString("Distribuzioni.titolo"));
        jLabelAreeSim.setText(testi.getString("Distribuzioni.areeSim"));
        jLabelReferenceDate.setText(testi.getString("Distribuzioni.dataRiferimento"));
        jLabelFrom.setText(testi.getString("Distribuzioni.oraInizio"));
        jLabelTo.setText(testi.getString("Distribuzioni.durata"));
        jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
        jLabelCollectionGroup.setText(testi.getString("Distribuzioni.collezioni"));
        jButtonPopolaListaTreni.setText(testi.getString("Distribuzioni.popolaListaTreni"));
        jButtonConfermaLista.setText(testi.getString("Distribuzioni.usaListaTreni"));
        jButtonCarica.setText(testi.getString("Distribuzioni.carica"));
        jButtonSalva.setText(testi.getString("Distribuzioni.salva"));
        // Tab indexes 0 to 2 here and 0 to 4 below must match the order of the tabs in the layout,
        // or the titles land on the wrong tabs.
        jTabbedPaneMain.setTitleAt(0, testi.getString("Distribuzioni.generale"));
        jTabbedPaneMain.setTitleAt(1, testi.getString("Distribuzioni.deterministica"));
        jTabbedPaneMain.setTitleAt(2, testi.getString("Distribuzioni.stocastica"));
        jTabbedPaneDistributionsTrenissimo.setTitleAt(0, testi.getString("Distribuzioni.tabbedPaneInitialDelay"));
        jTabbedPaneDistributionsTrenissimo.setTitleAt(1, testi.getString("Distribuzioni.tabbedPaneDwellTime"));
        jTabbedPaneDistributionsTrenissimo.setTitleAt(2, testi.getString("Distribuzioni.tabbedPaneDepartureInaccuracy"));
        jTabbedPaneDistributionsTrenissimo.setTitleAt(3, testi.getString("Distribuzioni.tabbedPaneConnectionDelay"));
        jTabbedPaneDistributionsTrenissimo.setTitleAt(4, testi.getString("Distribuzioni.tabbedPaneDriverPerformances"));
        // The stochastic tab starts disabled, so only the general and deterministic tabs can be
        // reached at first.
        jTabbedPaneMain.setEnabledAt(2, false);
        jButtonAddNewDistribution.setText(testi.getString("ManagerDistribuzioni.NuovaDistribuzione"));
        jButtonAddDistributionFromFile.setText(testi.getString("ManagerDistribuzioni.NuovaDistribuzioneDaFile"));
        jButtonEditSelectedDistribution.setText(testi.getString("ManagerDistribuzioni.ModificaDistribuzione"));
        jButtonDeleteSelectedDistributions.setText(testi.getString("ManagerDistribuzioni.EliminaDistribuzione"));
        jButtonDeleteAllDistributions.setText(testi.getString("ManagerDistribuzioni.EliminaTutteDistribuzioni"));
        jButtonDeleteUnusedDistributions.setText(testi.getString("ManagerDistribuzioni.EliminaDistribuzioniInutilizzate"));
        jButtonExportSelectedDistributions.setText(testi.getString("ManagerDistribuzioni.EspotaSelezionate"));
        jButtonExportAllDistributions.setText(testi.getString("ManagerDistribuzioni.EspotaTutte"));
        jLabelPickDistributionToAssignInitialDelay.setText(testi.getString("ManagerDistribuzioni.DistribuzioneDaAssegnare"));
        jLabelPickDistributionToAssignDwellTime.setText(testi.getString("ManagerDistribuzioni.DistribuzioneDaAssegnare"));
        jLabelPickDistributionToAssignDepartureInaccuracy.setText(testi.getString("ManagerDistribuzioni.DistribuzioneDaAssegnare"));
        jLabelPickDistributionToAssignConnectionDelay.setText(testi.getString("ManagerDistribuzioni.DistribuzioneDaAssegnare"));
        jButtonAssignDistributionInitialDelay.setText(testi.getString("ManagerDistribuzioni.Assegna"));
        jButtonAssignDistribution.setText(testi.getString("ManagerDistribuzioni.Assegna"));
        jButtonAssignDistributionPeak.setText(testi.getString("ManagerDistribuzioni.AssegnaPeak"));
        jButtonAssignDistributionOffPeak.setText(testi.getString("ManagerDistribuzioni.AssegnaOffPeak"));
        jButtonAssignDistributionDepartureInaccuracy.setText(testi.getString("ManagerDistribuzioni.Assegna"));
        jLabelOnPeakTitle.setText(testi.getString("ManagerDistribuzioni.OnPeak"));
        jLabelOffPeakTitle.setText(testi.getString("ManagerDistribuzioni.OffPeak"));
        jButtonDeleteAllOnPeak.setText(testi.getString("ManagerDistribuzioni.Clear"));
        jButtonDeleteAllOffPeak.setText(testi.getString("ManagerDistribuzioni.Clear"));
        jLabelTrainsList.setText(testi.getString("Distribuzioni.listaTreni"));
        jLabelStationLoadFactor.setText(testi.getString("Distribuzioni.costruttoreGruppiStazioni"));
        // The real-distribution entry is added as the first item of each of these three combos.
        jComboBoxDistributionsInitialDelay.addItem(testi.getString("ManagerDistribuzioni.DistribuzioneReale"));
        jComboBoxDistributionsDwellTime.addItem(testi.getString("ManagerDistribuzioni.DistribuzioneReale"));
        jComboBoxDistributionsConnectionDelay.addItem(testi.getString("ManagerDistribuzioni.DistribuzioneReale"));
        jLabelMediaVarianza.setText(testi.getString("Distribuzioni.NessunaDistribuzioneSelezionata"));
        jButtonCutAllSelectedCustomInitialDelay.setText(testi.getString("TaglioDistribuzioni.tagliaTutte"));
        jButtonGenerateFromRealInitialDelay.setText(testi.getString("Distribuzioni.generaCustomDaReal"));
        jButtonRemoveAssignmentsInitialDelay.setText(testi.getString("Distribuzioni.rimuoviAssegnazioniSelezionate"));
        jButtonReplaceWithFittedDistributionsInitialDelay.setText(testi.getString("ManagerDistribuzioni.sostituisciDistribuzioniConFit"));
        jButtonCutAllSelectedCustomDwellTime.setText(testi.getString("TaglioDistribuzioni.tagliaTutte"));
        jButtonGenerateFromRealDwellTime.setText(testi.getString("Distribuzioni.generaCustomDaReal"));
        jButtonRemoveAssignmentsDwellTime.setText(testi.getString("Distribuzioni.rimuoviAssegnazioniSelezionate"));
        jButtonReplaceWithFittedDistributionsDwellTime.setText(testi.getString("ManagerDistribuzioni.sostituisciDistribuzioniConFit"));
        jButtonCutAllSelectedCustomDepartureInaccuracy.setText(testi.getString("TaglioDistribuzioni.tagliaTutte"));
        jButtonRemoveAssignmentsDepartureInaccuracy.setText(testi.getString("Distribuzioni.rimuoviAssegnazioniSelezionate"));
        jButtonReplaceWithFittedDistributionsDepartureInaccuracy.setText(testi.getString("ManagerDistribuzioni.sostituisciDistribuzioniConFit"));
        jButtonCopyInitialToConnectionDelay.setText(testi.getString("Distribuzioni.copyFromInitialDelay"));
        jButtonAssignDistributionConnectionDelay.setText(testi.getString("ManagerDistribuzioni.Assegna"));
        jButtonCutAllSelectedCustomConnectionDelay.setText(testi.getString("TaglioDistribuzioni.tagliaTutte"));
        jButtonGenerateFromRealConnectionDelay.setText(testi.getString("Distribuzioni.generaCustomDaReal"));
        jButtonRemoveAssignmentsConnectionDelay.setText(testi.getString("Distribuzioni.rimuoviAssegnazioniSelezionate"));
        jButtonReplaceWithFittedDistributionsConnectionDelay.setText(testi.getString("ManagerDistribuzioni.sostituisciDistribuzioniConFit"));
        jButtonCopyConnectionPeakToOffPeak.setText(testi.getString("Distribuzioni.copyDistributionsFromPeakToOffPeak"));
        jButtonCopyConnectionOffPeakToPeak.setText(testi.getString("Distribuzioni.copyDistributionsFromOffPeakToPeak"));
        jButtonAddCopy.setText(testi.getString("Distribuzioni.aggiungiCopiaDistribuzione"));
        jLabelExportParameters.setText(testi.getString("Distribuzioni.exportParameters"));
        jLabelAdhesion.setText(testi.getString("Distribuzioni.adhesion"));
        jLabelDefaultTurnbackTime.setText(testi.getString("Distribuzioni.defaultTurnbackTime"));
        jButtonExportToTrenissimo.setText(testi.getString("Distribuzioni.exportToTrenissimo"));
        jButtonExportTrainSubset.setText(testi.getString("Distribuzioni.exportSubset"));
        jCheckBoxEnableSeeding.setText(testi.getString("Distribuzioni.enableSeeding"));
        jCheckBoxRequirePlatforms.setText(testi.getString("Distribuzioni.requirePlatforms"));
        jCheckBoxRequirePlatforms.setToolTipText(testi.getString("Distribuzioni.requirePlatformsTooltip"));
        jLabelCalculateDelaysBasedOn.setText(testi.getString("Distribuzioni.ritardiBasatiSu"));
        jRadioButtonWTTDelays.setText(testi.getString("Distribuzioni.orarioOperativo"));
        jRadioButtonPublishedDelays.setText(testi.getString("Distribuzioni.orarioPubblicato"));
        placeHolderCartellaTimetable.setPlaceholder(testi.getString("Distribuzioni.timetableFolder"));
        placeHolderCartellaRollingStock.setPlaceholder(testi.getString("Distribuzioni.rollingStockFolder"));
        placeHolderCartellaSimulation.setPlaceholder(testi.getString("Distribuzioni.deterministicSimFolder"));
        placeHolderFileFixes.setPlaceholder(testi.getString("Distribuzioni.fixesFile"));
        jButtonScegliCartellaTimetable.setText(testi.getString("Distribuzioni.selezionaCartella"));
        jButtonScegliCartellaRollingStock.setText(testi.getString("Distribuzioni.selezionaCartella"));
        jButtonScegliCartellaSimulation.setText(testi.getString("Distribuzioni.selezionaCartella"));
        jButtonScegliFileFixes.setText(testi.getString("Distribuzioni.selezionaCartella"));
        jButtonScegliFileLog.setText(testi.getString("Distribuzioni.selezionaCartella"));
        placeHolderCartellaTimetable.setToolTipText(testi.getString("Distribuzioni.timetableFolderTooltip"));
        placeHolderCartellaRollingStock.setToolTipText(testi.getString("Distribuzioni.rollingStockFolderTooltip"));
        placeHolderCartellaSimulation.setToolTipText(testi.getString("Distribuzioni.deterministicSimFolderTooltip"));
        placeHolderFileFixes.setToolTipText(testi.getString("Distribuzioni.fixesFileFolderTooltip"));
        placeHolderLogFile.setToolTipText(testi.getString("Distribuzioni.logFile"));
        jCheckBoxGenerateLognormalAcceleration.setText(testi.getString("Distribuzioni.accelerazioneLognormale"));
        jCheckBoxGenerateLognormalBraking.setText(testi.getString("Distribuzioni.frenaturaLognormale"));
        jCheckBoxGenerateLognormalCruising.setText(testi.getString("Distribuzioni.regimeLognormale"));

        // Without the "LFT" entitlement the lognormal checkboxes and their spinners are hidden.
        // The spinners still receive 60.0 below.
        if (!TrenoMain.getLicense().hasEntitlement("LFT")) {
            jCheckBoxGenerateLognormalAcceleration.setVisible(false);
            jCheckBoxGenerateLognormalBraking.setVisible(false);
            jCheckBoxGenerateLognormalCruising.setVisible(false);
            jSpinnerVarianceAcceleration.setVisible(false);
            jSpinnerVarianceBraking.setVisible(false);
            jSpinnerVarianceCruising.setVisible(false);
        }

        // Start hour and duration fall back to 0 and 24 when the scenario lacks them, and are
        // shown as text.
        jTextOraInizio.setText(parametriScenario.getOrDefault("OraInizio", 0).toString());
        jTextDurata.setText(parametriScenario.getOrDefault("Durata", 24).toString());
        // A null in any of these filter fields means the scenario stores no value for it. If a
        // stored value has a different type, the cast throws `ClassCastException` while the window
        // is being built.
        headCut = (Integer) parametriScenario.getOrDefault("TaglioTeste", null);
        tailCut = (Integer) parametriScenario.getOrDefault("TaglioCode", null);
        weekdays = (List<Boolean>) parametriScenario.getOrDefault("Weekdays", null);
        dateFrom = (Date) parametriScenario.getOrDefault("CircolatoDa", null);
        dateTo = (Date) parametriScenario.getOrDefault("CircolatoA", null);
        delayThrTop = (Integer) parametriScenario.getOrDefault("SogliaRitardoMax", null);
        delayThrBottom = (Integer) parametriScenario.getOrDefault("SogliaRitardoMin", null);
        cutStopsMinTime = (Boolean) parametriScenario.getOrDefault("TaglioFermate", null);
        // Missing paths become empty strings, so the text fields are never given null.
        placeHolderCartellaTimetable.setText((String) parametriScenario.getOrDefault("TimetableDirectory", ""));
        placeHolderCartellaRollingStock.setText((String) parametriScenario.getOrDefault("RollingStockDirectory", ""));
        placeHolderCartellaSimulation.setText((String) parametriScenario.getOrDefault("DistributionsDirectory", ""));
        placeHolderFileFixes.setText((String) parametriScenario.getOrDefault("FixesFile", ""));
        placeHolderLogFile.setText((String) parametriScenario.getOrDefault("LogFile", ""));
        // These unbox `Boolean` values. A key that is present but mapped to null makes
        // `getOrDefault` return null, and unboxing then throws a `NullPointerException`.
        jCheckBoxEnableSeeding.setSelected((Boolean) parametriScenario.getOrDefault("SeedingEnabled", false));
        jCheckBoxExportTimetable.setSelected((Boolean) parametriScenario.getOrDefault("TimetableExportSelected", false));
        jCheckBoxExportRollingStock.setSelected((Boolean) parametriScenario.getOrDefault("RollingStockExportSelected", false));
        jCheckBoxExportSimulation.setSelected((Boolean) parametriScenario.getOrDefault("DistributionsExportSelected", false));
        jCheckBoxUseTimeFixes.setSelected((Boolean) parametriScenario.getOrDefault("TimeFixesSelected", false));
        jCheckBoxMakeLogFile.setSelected((Boolean) parametriScenario.getOrDefault("LogFileSelected", false));

        // Swing applies a proportional divider position only once the split pane has a size.
        // Before that, 0.5 may have no visible effect.
        jSplitPaneAssignDistributionsDwellTime.setDividerLocation(0.5);

        // The window position is restored after all components exist and their scenario values are
        // loaded.
        WindowPlacement.restoreWindow(this, parametriScenario);

        updateAssignTM();

        // The flag becomes true only after every table model, component and scenario value is in
        // place. The type-code handler is then run once by hand with a null event, so that handler
        // must accept a null argument.
        inizializzato = true;
        jComboBoxTipiCodiceItemStateChanged(null);

        // The selection listener was built earlier but is attached only now. Selection changes
        // made while the window is being filled are therefore never delivered to it.
        jTableDistributionsManager.getSelectionModel().addListSelectionListener(tableSelectionHandler);

        // Columns 0 and 1 sort ignoring case, so "abc" and "ABC" sort together. The comparator
        // expects `String` values in those model columns.
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(managerTM);
        sorter.setComparator(0, String.CASE_INSENSITIVE_ORDER);     // case insensitive sorting
        sorter.setComparator(1, String.CASE_INSENSITIVE_ORDER);
        jTableDistributionsManager.setRowSorter(sorter);

        // One renderer instance per table, used for every cell declared as `Object`.
        jTableAssignDistributionsInitialDelay.setDefaultRenderer(Object.class, new AssignDistributionsCellRenderer());
        jTableAssignDistributionsOnPeakDwellTime.setDefaultRenderer(Object.class, new AssignDistributionsCellRenderer());
        jTableAssignDistributionsOffPeakDwellTime.setDefaultRenderer(Object.class, new AssignDistributionsCellRenderer());
        jTableAssignDistributionsDepartureInaccuracy.setDefaultRenderer(Object.class, new AssignDistributionsCellRenderer());
        jTableAssignDistributionsConnectionDelay.setDefaultRenderer(Object.class, new AssignDistributionsCellRenderer());
        // Only cells whose column class is `Double` get the driver renderer.
        jTableAssignDriverPerformances.setDefaultRenderer(Double.class,new DriverCellRenderer());
        new DriverPerformancesCopyPasteActionListener(jTableAssignDriverPerformances);

        // Adhesion and turnback time are not read from the scenario. They show their field
        // defaults, "100.0" and "60".
        jTextFieldAdhesion.setText(Objects.toString(adhesion, ""));
        jTextFieldDefaultTurnbackTime.setText(Objects.toString(defaultTurnbackTime, ""));

        /* Hide RollingStock panel, timetable export always selected */
        jPanelRollingStock.setVisible(false);
        // This overrides any saved export choice, so the timetable export is always selected.
        jCheckBoxExportTimetable.setSelected(true);
        jCheckBoxExportTimetable.setVisible(false);

        // All three variances are reset to 60.0 on every opening, whatever was used before.
        jSpinnerVarianceAcceleration.setValue(DEFAULT_DRIVER_VARIANCE);
        jSpinnerVarianceBraking.setValue(DEFAULT_DRIVER_VARIANCE);
        jSpinnerVarianceCruising.setValue(DEFAULT_DRIVER_VARIANCE);
    }
	void fireTrainBundlesModificati()
	{
		// Bundle di ritardo di treni modificati.
		this.updateAssignTM();
	}

	final void addRemoveSelectedStationsGroup(boolean addFlag)
	{
		final int selectedIndex = jListStationLoadFactor.getSelectedIndex();
		// Index i maps to descriptor i of the station load factor list, and indexes out of range
		// are ignored.
		if (selectedIndex >= ColumnDescriptor
				.getListDescrittoriStationLoadFactor(interfacciaOrario).size() || selectedIndex < 0)
		{
			return;
		}
		{
			ColumnDescriptor cd = ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario).get(selectedIndex);
			if (addFlag)
			{
				colonneSelezionate.add(cd);
			}
			else
			{
				colonneSelezionate.remove(cd);
			}

		}
		// Every change to the selection rebuilds the load factor data straight away.
		aggiornaDatiLoadFactor();
	}

	private void aggiornaListaGruppiStazioni()
	{
		jListStationLoadFactor.removeAll();
		LinkedList<JCheckBox> list = new LinkedList<>();
		for (ColumnDescriptor cd : ColumnDescriptor
				.getListDescrittoriStationLoadFactor(interfacciaOrario))
		{
			String str;
			// The descriptor with value 0 gets the departure-station caption instead of a
			// description based on the current code type.
			if (cd.getValue() == 0)
			{
				str = testi.getString("Distribuzioni.stazionePartenza");
			}
			else
			{
				str = cd.getDescription(tipoCodiceModel.getSelectedItem());
			}
			// A missing description becomes an empty caption so the checkbox can still be built.
			if (str == null)
			{
				str = "";
			}
			JCheckBox item = new JCheckBox(str);
			// Each checkbox starts out reflecting whether its descriptor is in colonneSelezionate.
			item.setSelected(colonneSelezionate.contains(cd));
			item.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					final JCheckBox jchkbox = ((JCheckBox) e.getSource());
					final int selectedIndex = jListStationLoadFactor.getSelectedIndex();
					// The state change is applied only while a list row is selected, because the
					// selected index decides which group is added or removed.
					if (selectedIndex >= 0)
					{
						addRemoveSelectedStationsGroup(jchkbox.isSelected());
					}
				}
			});
			list.add(item);
		}
		jListStationLoadFactor.setListData(list.toArray(new JCheckBox[list.size()]));
	}

	/**
	 * Restituisce la lista dei Descrittori di Colonne selezionati.
	 */
	private List<ColumnDescriptor> getDescrittoriColonneSelezionate()
	{
		// The result follows the order of the full descriptor list, not the order in which columns
		// were selected.
		List<ColumnDescriptor> out = new LinkedList<>();
		for (ColumnDescriptor cd : ColumnDescriptor
				.getListDescrittoriStationLoadFactor(interfacciaOrario))
		{
			if (colonneSelezionate.contains(cd))
			{
				out.add(cd);
			}
		}
		return out;
	}

	private Map<TrenoRiferimento, TrainBundlesTreeMutableTreeNode> getMapTreni()
	{
		return trainBundlesDefinitionPanel.getMapTreni();
	}

	private Map<TrainBundlesTreeMutableTreeNode, TrenoRiferimento> getMapTreniInversa()
	{
		return trainBundlesDefinitionPanel.getMapTreniInversa();
	}

	/**
	 * Restituisce la mappa delle colonne assegnate ai TrainBundles.
	 * 
	 * @param descrittori
	 *            indica la lista di colonne per cui considerare l'operazione
	 * @param considerDay
	 *            se non null, considera solo le stazioni presenti tra i
	 *            descrittori e la fascia oraria richiesta.
	 */
	private Map<DatiTrainBundle, Set<ColumnDescriptor>> getTrainBundlesUsages(boolean includiModificati,
			List<ColumnDescriptor> descrittori, Boolean considerDay)
	{
		/*
		 * HashMap dei descrittori di colonna, con chiave l'ordinale della
		 * colonna e valore il descrittore di colonna.
		 */
		Map<Integer, ColumnDescriptor> descrittoriMap = new HashMap<>();
		// One descriptor that is not a station load factor is enough to treat the whole list as
		// the Peak/OffPeak pair for this call.
		boolean descrittoriNonSonoStazioni = false;
		for (ColumnDescriptor colonna : descrittori)
		{
			if (!colonna.isStationLoadFactor())
			{
				descrittoriNonSonoStazioni = true;
			}
			// The descriptors are keyed by their value. If two share a value, the later one wins.
			descrittoriMap.put(colonna.getValue(), colonna);
		}

		// Mappa dei TrainBundle per identificativo
		Map<Integer, DatiTrainBundle> trainBundleMap = new HashMap<>();
		for (DatiTrainBundle datiTrainBundle : getDatiTrainBundles())
		{
			trainBundleMap.put(datiTrainBundle.getBundleId(), datiTrainBundle);
		}

		// Handy shortcuts
		Map<DatiTrainBundle, Set<ColumnDescriptor>> out = new HashMap<>();
		// Only stops whose locality is in this set are counted.
		Set<Integer> localitaEmp = getLocalitaSet();
		Map<TrainBundlesTreeMutableTreeNode, TrenoRiferimento> trenoMapInv = this.getMapTreniInversa();

		for (TrainBundlesTreeMutableTreeNode element : trenoMapInv.keySet())
		{
			TrenoRiferimento trenoRiferimento = trenoMapInv.get(element);
			// Trains not assigned to a delay group contribute no columns.
			if (element.getDelayGroupID() != null)
			{
				DatiTrainBundle trainBundle = trainBundleMap.get(element.getDelayGroupID());
				LinkedList<DatiPercorsoLocalita> percorso = interfacciaOrario.getGestoreTreni()
						.getPercorso(trenoRiferimento);
				if (percorso != null && !percorso.isEmpty())
				{
					for (DatiPercorsoLocalita dpl : percorso)
					{
						// Transits and arrivals are skipped. Only stops where the train departs
						// can put a column on the bundle.
						if (localitaEmp.contains(dpl.idLocalita)
							&& dpl.tipoPassaggio != TipoPassaggio.TRANSITO
							&& dpl.tipoPassaggio != TipoPassaggio.ARRIVO)
						{
							int idArco = dpl.datiPercorsoArco.idArco;
							DatiLocalita dati = interfacciaOrario.getGestoreLocalita().getMappaLocalita().get(dpl.idLocalita);
							int stationLF = dati.getStationLoadFactor().getID();
							// With a time-band filter, a station whose load factor has no
							// descriptor is skipped. Without a filter, every matching stop is
							// kept.
							if (considerDay != null && !descrittoriMap.containsKey(stationLF))
							{
								// la stazione non è tra quelle dei descrittori
								continue;
							}
							/*
							 * Verifico se la partenza dalla località cade
							 * nella fascia di punta
							 */
							boolean isPeakTimeWithoutDelay = interfacciaOrario.getGestorePeak()
									.isPeak(
										interfacciaOrario.getGestoreTreni().getCategoriaTreno(
												trenoRiferimento),
										idArco,
										dpl.oraPartenza);
							if (descrittoriNonSonoStazioni)
							{
								// I descrittori non sono riferiti a stazioni,
								// per cui sono OffPeak/Peak. Pertanto
								// utilizzando l'ordinale posso determinare
								// la relativa colonna.
								ColumnDescriptor column = descrittoriMap.get(isPeakTimeWithoutDelay?0:1);
								// Each bundle collects its columns in a set, so many stops that
								// hit the same column add it once.
								if (!out.containsKey(trainBundle))
								{
									out.put(trainBundle, new HashSet<ColumnDescriptor>());
								}
								out.get(trainBundle).add(column);
							}
							else
							{
								ColumnDescriptor column = descrittoriMap.get(stationLF);
								// With a filter, the column is kept when the peak flag equals
								// (value == 1 || considerDay). For considerDay true, every kept
								// stop must be at peak. For false, a column with value 1 needs a
								// peak stop and any other column needs an off-peak stop.
								if (considerDay == null
									|| column.getValue() == null
									|| isPeakTimeWithoutDelay == (column.getValue() == 1 || considerDay))
								{
									// Nessun filtro sulla fascia oraria, oppure
									// la fascia coincide con quella richiesta
									// per la colonna corrente
									if (!out.containsKey(trainBundle))
									{
										out.put(trainBundle, new HashSet<ColumnDescriptor>());
									}
									out.get(trainBundle).add(column);
								}
							}
						}
					}
				}
			}
		}
		return out;
	}

	private LinkedList<DatiTrainBundle> getDatiTrainBundles()
	{
		if (trainBundlesDefinitionPanel != null && trainBundlesDefinitionPanel.getTrainBundles() != null)
		{
			// A new list is returned, so callers can change it without touching the panel's bundle
			// map. With no panel or no bundles, the list is empty.
			return new LinkedList<>(trainBundlesDefinitionPanel.getTrainBundles().keySet());
		}
		return new LinkedList<>();
	}

	/**
	 * @return le colonne su cui programmare i Bundle di primo ritardo.
	 */
	private Map<DatiTrainBundle, Set<ColumnDescriptor>> getUtilizziInitialDelay()
	{
		return this.getTrainBundlesUsages(true, ColumnDescriptor.getListDescrittoriPeakOffPeak(testi), null);
	}

	/**
	 * @param modifiedTrains
	 *            filtro sulla fascia oraria da applicare alle colonne
	 * @return le colonne su cui programmare i Bundle di permanenza in stazione.
	 */
	private Map<DatiTrainBundle, Set<ColumnDescriptor>> getUtilizziDwellTime(boolean modifiedTrains)
	{
		// The flag is passed as the time-band filter: true gives the on-peak dwell time columns,
		// false the off-peak ones.
		return this.getTrainBundlesUsages(
			false,
			ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario),
			modifiedTrains);
	}

	/**
	 * @return le colonne su cui programmare i Bundle di incertezza
	 *         dell'orario di partenza.
	 */
	private Map<DatiTrainBundle, Set<ColumnDescriptor>> getUtilizziDepartureInaccuracy()
	{
		return this.getTrainBundlesUsages(
			false, ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario), null);
	}

	/**
	 * @return le colonne su cui programmare i Bundle di ritardo di coincidenza.
	 *         Colonna PeakOffPeak
	 */
	private Map<DatiTrainBundle, Set<ColumnDescriptor>> getUtilizziConnectionDelay()
	{
		return this.getTrainBundlesUsages(true, ColumnDescriptor.getListDescrittoriPeakOffPeak(testi), null);
	}

	private void updateAssignTM()
	{
		/*
		 * Aggiorno tutti i dati del pannello DeterministicSetupPanel
		 */
		if (deterministicSetupPanel != null)
		{
			deterministicSetupPanel.updateTrainBundles(this.getDatiTrainBundles());
		}

		// The first call builds all the table models. Later calls update the existing models in
		// place, so the tables keep the models they were given.
		if (assignmentTMMapDwellTime == null)
		{
			assignmentTMInitialDelay = new AssignDistributionsTableModel(
				interfacciaOrario,
				this.getDatiTrainBundles(), ColumnDescriptor.getListDescrittoriPeakOffPeak(testi),
				this.getUtilizziInitialDelay(), testi, tipoCodiceModel.getSelectedItem(), true, true);
			assignmentTMMapDwellTime = new HashMap<>();
			// Key 0 holds the on-peak dwell time model and key 1 the off-peak one, matching the
			// flag passed to getUtilizziDwellTime.
			assignmentTMMapDwellTime.put(
				0,
				new AssignDistributionsTableModel(
					interfacciaOrario,
					this.getDatiTrainBundles(), this.getDescrittoriColonneSelezionate(),
					this.getUtilizziDwellTime(true), testi, tipoCodiceModel.getSelectedItem(), true, true));
			assignmentTMMapDwellTime.put(
				1,
				new AssignDistributionsTableModel(
					interfacciaOrario,
					this.getDatiTrainBundles(), this.getDescrittoriColonneSelezionate(),
					this.getUtilizziDwellTime(false), testi, tipoCodiceModel.getSelectedItem(), true, true));
			assignmentTMDepartureInaccuracy = new AssignDistributionsTableModel(
				interfacciaOrario,
				this.getDatiTrainBundles(), this.getDescrittoriColonneSelezionate(),
				this.getUtilizziDepartureInaccuracy(), testi, tipoCodiceModel.getSelectedItem(), true, true);
			assignmentTMConnectionDelay = new AssignDistributionsTableModel(
				interfacciaOrario,
				this.getDatiTrainBundles(), ColumnDescriptor.getListDescrittoriPeakOffPeak(testi),
				this.getUtilizziConnectionDelay(), testi, tipoCodiceModel.getSelectedItem(), true, true);
		}
		else
		{
			// For each model the columns are refreshed first, then the code type, then the planned
			// operations map computed from the current bundles.
			assignmentTMInitialDelay.updateTrainBundlesEDescrittoriColonne(
				this.getDatiTrainBundles(), ColumnDescriptor.getListDescrittoriPeakOffPeak(testi),
				jTableAssignDistributionsInitialDelay);
			assignmentTMInitialDelay.updateTipoCodice(tipoCodiceModel.getSelectedItem());
			assignmentTMInitialDelay.updatePlannedOperationsMap(getUtilizziInitialDelay());

			assignmentTMMapDwellTime.get(0).updateTrainBundlesEDescrittoriColonne(
				this.getDatiTrainBundles(), this.getDescrittoriColonneSelezionate(),
				jTableAssignDistributionsOnPeakDwellTime);
			assignmentTMMapDwellTime.get(0).updateTipoCodice(tipoCodiceModel.getSelectedItem());
			assignmentTMMapDwellTime.get(0).updatePlannedOperationsMap(getUtilizziDwellTime(true));

			assignmentTMMapDwellTime.get(1).updateTrainBundlesEDescrittoriColonne(
				this.getDatiTrainBundles(), this.getDescrittoriColonneSelezionate(),
				jTableAssignDistributionsOffPeakDwellTime);
			assignmentTMMapDwellTime.get(1).updateTipoCodice(tipoCodiceModel.getSelectedItem());
			assignmentTMMapDwellTime.get(1).updatePlannedOperationsMap(getUtilizziDwellTime(false));

			assignmentTMDepartureInaccuracy.updateTrainBundlesEDescrittoriColonne(
				this.getDatiTrainBundles(), this.getDescrittoriColonneSelezionate(),
				jTableAssignDistributionsDepartureInaccuracy);
			assignmentTMDepartureInaccuracy.updateTipoCodice(tipoCodiceModel.getSelectedItem());
			assignmentTMDepartureInaccuracy.updatePlannedOperationsMap(getUtilizziDepartureInaccuracy());

			assignmentTMConnectionDelay.updateTrainBundlesEDescrittoriColonne(
				this.getDatiTrainBundles(), ColumnDescriptor.getListDescrittoriPeakOffPeak(testi),
				jTableAssignDistributionsConnectionDelay);
			assignmentTMConnectionDelay.updateTipoCodice(tipoCodiceModel.getSelectedItem());
			assignmentTMConnectionDelay.updatePlannedOperationsMap(getUtilizziConnectionDelay());

			assignmentTMDriverPerformances.updateTrainBundlesEDescrittoriColonne(
				this.getDatiTrainBundles(), ColumnDescriptor.getListDescrittoriPrestazioniDriver(testi),
				jTableAssignDriverPerformances);
			assignmentTMDriverPerformances.updateTipoCodice(tipoCodiceModel.getSelectedItem());
		}
	}

	public void redefineDistributionsComboBox()
	{
		// rebuildingComboBox stays true while the combos are emptied and refilled. It is reset
		// before the previous selections are restored.
		rebuildingComboBox = true;
		jComboBoxDistributionsInitialDelay.removeAllItems();
		jComboBoxDistributionsDwellTime.removeAllItems();
		jComboBoxDistributionsDepartureInaccuracy.removeAllItems();
		jComboBoxDistributionsConnectionDelay.removeAllItems();

		// The departure inaccuracy combo gets no "real distribution" entry, so its indexes are
		// offset by one compared with the other three combos.
		jComboBoxDistributionsInitialDelay.addItem(testi.getString("ManagerDistribuzioni.DistribuzioneReale"));
		jComboBoxDistributionsDwellTime.addItem(testi.getString("ManagerDistribuzioni.DistribuzioneReale"));
		jComboBoxDistributionsConnectionDelay.addItem(testi
				.getString("ManagerDistribuzioni.DistribuzioneReale"));

		// Creo la lista dei nomi
		java.util.List<String> nomi = new ArrayList<>();
		for (int i = 0; i < managerTM.getRowCount(); i++)
		{
			nomi.add(managerTM.getIthName(i));
		}
		// Names are sorted case-insensitively, so a stored index points to a position in this
		// order, not to a given name.
		Collections.sort(nomi, String.CASE_INSENSITIVE_ORDER);

		for (String nudostr : nomi)
		{
			jComboBoxDistributionsInitialDelay.addItem(nudostr);
			jComboBoxDistributionsDwellTime.addItem(nudostr);
			jComboBoxDistributionsDepartureInaccuracy.addItem(nudostr);
			jComboBoxDistributionsConnectionDelay.addItem(nudostr);
		}
		rebuildingComboBox = false;
		// A stored index that is out of range for the rebuilt list makes setSelectedIndex throw.
		// The exception is swallowed and any remaining selections are skipped.
		try
		{
			jComboBoxDistributionsInitialDelay.setSelectedIndex(lastSelectedIndexInComboBoxInitialDelay);
			jComboBoxDistributionsDwellTime.setSelectedIndex(lastSelectedIndexInComboBoxDwellTime);
			jComboBoxDistributionsDepartureInaccuracy.setSelectedIndex(lastSelectedIndexInComboBoxDepartureInaccuracy);
			jComboBoxDistributionsConnectionDelay.setSelectedIndex(lastSelectedIndexInComboBoxConnectionDelay);
		}
		catch (Exception eccezione)
		{

		}
	}

	protected void updateManagerHistogram()
	{
		int rowModel;
		int row = jTableDistributionsManager.getSelectedRow();
		// With no row selected, the last model row shown is reused. It starts at -1, which draws
		// nothing.
		if (row == -1)
		{
			rowModel = lastSelectedRow;
		}
		else
		{
			// The view row is converted to a model row so sorting the table does not change which
			// distribution is drawn.
			rowModel = jTableDistributionsManager.convertRowIndexToModel(row);
			lastSelectedRow = rowModel;
		}
		if (rowModel >= 0)
		{
			Distribution findD = managerTM.getIthDistribution(rowModel);
			if (findD == null)
			{
				return;
			}
			updateHistogram(findD.histogram, managerTM.getIthName(rowModel));
		}
	}

	protected void updateHistogram(Map<Integer, Integer> map, String nomeDistribuzione)
	{
		if (jPanelDistributionHistogram == null)
		{
			return;
		}

		JFreeChart chart = ((HistogramChartPanel) jPanelDistributionHistogram).getChart();

		XYSeriesCollection dataset = new XYSeriesCollection();
		XYBarDataset barDataset = null;
		if (barDataset == null)
		{
			barDataset = new XYBarDataset(dataset, 1.0 / 3.0);
			XYPlot plot = chart.getXYPlot();
			plot.getRangeAxis().setLabel(testi.getString("Distribuzioni.label"));
			plot.setDataset(barDataset);
			plot.getRenderer().setBaseToolTipGenerator(
					new XYToolTipDistribuzioneCumulativa(testi
							.getString("Distribuzioni.toolTipDistribuzioneCumulativa"),
							map));
		}
		XYSeries serie = new XYSeries(testi.getString("Distribuzioni.didascalia"));
		// With no map, the divisor stays Distribution.DEFINITION.
		double conteggio = Distribution.DEFINITION;
		if (map != null)
		{
			conteggio = 0;
			for (int intero : map.values())
			{
				conteggio += intero;
			}
			double conteggioRimanente = conteggio;
			int ultimoExtreme = -1;
			for (Map.Entry<Integer, Integer> entry : map.entrySet())
			{
				// Bar k is centred at k + 0.5 and its height is a percentage of the total count.
				// For example, {3:1, 4:3} gives a total of 4, with 25% at 3.5 and 75% at 4.5.
				serie.add(
						entry.getKey() + 0.5,
						(100.0 * entry.getValue()) / conteggio);
				// After the loop this holds what the histogram entries do not account for. It
				// stays at 0 when the entries make up the whole count.
				conteggioRimanente -= entry.getValue();
				ultimoExtreme = entry.getKey();
			}

			/*
			 * Aggiungo una barra per la parte residua della distribuzione,
			 * oltre l'ultima chiave dell'istogramma.
			 */
			if (conteggioRimanente > 0)
			{
				serie.add(ultimoExtreme + 1,
						(conteggioRimanente) / conteggio);
			}
		}
		dataset.removeAllSeries();
		dataset.addSeries(serie);
		chart.setTitle(nomeDistribuzione);
		jPanelDistributionHistogram.repaint();
		barDataset.setBarWidth(2d);

		if (map != null)
		{
			// Calcolo gli estremi dell'istogramma
			Integer estremoSinistro = null, estremoDestroMax = null, minRel = null, maxRel = null;
			for (int key : map.keySet())
			{
				if (estremoSinistro == null || key < estremoSinistro)
				{
					estremoSinistro = key;
				}
				if (estremoDestroMax == null || key > estremoDestroMax)
				{
					estremoDestroMax = key;
				}
				/* Leggo le frequenze */
				key = map.get(key);
				if (minRel == null || key < minRel)
				{
					minRel = key;
				}
				if (maxRel == null || key > maxRel)
				{
					maxRel = key;
				}
			}
			if (estremoSinistro != null && estremoDestroMax != null &&
					minRel != null && maxRel != null)
			{
				((HistogramChartPanel) jPanelDistributionHistogram).setAxisRanges(
						estremoSinistro,
						estremoDestroMax + 1, 0,
						(100.0 * maxRel) / conteggio, false, true);
			}
		}

		// Called even when map is null, so the label always matches the histogram shown.
		updateMediaVarianzaLabel(map);
	}

	/**
	 * Aggiorna l'etichetta che notifica il valore di media e varianza
	 * della distribuzione visualizzata.
	 */
	private void updateMediaVarianzaLabel(Map<Integer, Integer> map)
	{
		// With no distribution, the label shows the "none selected" text instead of figures.
		if (map == null)
		{
			jLabelMediaVarianza.setText(testi
					.getString("Distribuzioni.NessunaDistribuzioneSelezionata"));
			return;
		}

		double media = 0;
		double count = 0;

		// Calcolo la media
		for (int i : map.keySet())
		{
			// I k-th intervalli della distribuzione possono essere visti come
			// [k, k+1[ ==> il valore medio del k-mo intervallo e' k+1/2.
			media += ((i + 0.5) * map.get(i));
			count += (map.get(i));
		}

		// An empty map leaves count at 0, and the division gives NaN.
		media /= count;

		// Calcolo la varianza
		double varianza = 0;
		for (int i : map.keySet())
		{
			// This is the population variance around the interval midpoints. For {3:1, 4:3}, the
			// mean is (3.5 + 3·4.5)/4 = 4.25 and the variance is (0.5625 + 3·0.0625)/4 = 0.1875.
			varianza += (Math.pow(i + 0.5 - media, 2) * map.get(i));
		}
		varianza /= count;
		jLabelMediaVarianza.setText(testi
				.getString("CostruzioneDistribuzioni.media")
				+ ": "
				+ String.format("%.3f", media)
				+ ", " + testi.getString("CostruzioneDistribuzioni.varianza")
				+ ": " + String.format("%.3f", varianza));
		return;
	}

	/**
	 * Crea il pannello con il grafico dell'istogramma.
	 */
	private HistogramChartPanel createChart()
	{
		// Creo la tipologia del grafico
		XYSeriesCollection dataset = new XYSeriesCollection();
		// The dataset starts empty. updateHistogram fills it later through a bar dataset.
		JFreeChart chart = ChartFactory.createXYBarChart(
				"", testi.getString("Distribuzioni.secondi"), false,
				testi.getString("Distribuzioni.treni"), dataset,
				PlotOrientation.VERTICAL, false, true, false);

		// Colori il grafico
		chart.setBackgroundPaint(Color.white);

		XYPlot plot = chart.getXYPlot();

		XYItemRenderer render_plot = plot.getRenderer();
		// Series 0 is the only series that updateHistogram adds.
		render_plot.setSeriesPaint(0, Color.DARK_GRAY);
		// Specifico il tooltip delle barre
		render_plot.setBaseToolTipGenerator(new StandardXYToolTipGenerator(
				testi.getString("Distribuzioni.commentoBarra1Sec"),
				new DecimalFormat(),
				new DecimalFormat("0.000")));

		// Barre piatte, senza sfumature
		((XYBarRenderer) plot.getRenderer())
				.setBarPainter(new StandardXYBarPainter());
		// Margine tra le barre
		((XYBarRenderer) plot.getRenderer()).setMargin(0.5);

		// Cambio i colori
		plot.setBackgroundPaint(Color.lightGray);
		plot.setRangeGridlinePaint(Color.white);

		// Restituisco il pannello con il grafico
		return new HistogramChartPanel(chart);
	}

    /**
     * Builds every component, sets its properties and listeners, and lays it out. All components
     * are created first and the layouts are wired afterwards, because each GroupLayout refers to
     * components that must already exist. The model fields (tipoCodiceModel, areaSimulazioneModel,
     * orarioCollezioniComboBoxModel, managerTM, the assignment models and the dwell-time map) and
     * interfacciaOrario and testi are read here, not created here. They must be assigned before
     * this method is called, or the combos, tables and bundle panel receive null.
     */
    private void initComponents() {

        buttonGroupDeterministicStochastic = new javax.swing.ButtonGroup();
        buttonGroupDelaysBasedOn = new javax.swing.ButtonGroup();
        jTabbedPaneMain = new javax.swing.JTabbedPane();
        jPanelGeneral = new javax.swing.JPanel();
        jPanelSelezioni = new javax.swing.JPanel();
        jLabelAreeSim = new javax.swing.JLabel();
        jLabelReferenceDate = new javax.swing.JLabel();
        jLabelFrom = new javax.swing.JLabel();
        jTextOraInizio = new javax.swing.JTextField();
        jTextDurata = new javax.swing.JTextField();
        jLabelTo = new javax.swing.JLabel();
        jLabelTipoCodice = new javax.swing.JLabel();
        jComboBoxTipiCodice = new javax.swing.JComboBox<IDatiTipoCodice>();
        jButtonPopolaListaTreni = new javax.swing.JButton();
        jButtonConfermaLista = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JSeparator();
        jPanel10 = new javax.swing.JPanel();
        datePickerData = new com.michaelbaranov.microba.calendar.DatePicker();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextAreaTreni = new javax.swing.JTextArea();
        jLabelTrainsList = new javax.swing.JLabel();
        jComboBoxSimArea = new javax.swing.JComboBox<AreaSimulazioneItem>();
        jPanelExportParameters = new javax.swing.JPanel();
        jLabelAdhesion = new javax.swing.JLabel();
        jTextFieldAdhesion = new javax.swing.JTextField();
        jLabelExportParameters = new javax.swing.JLabel();
        jTextFieldDefaultTurnbackTime = new javax.swing.JTextField();
        jLabelDefaultTurnbackTime = new javax.swing.JLabel();
        jPanelTimetable = new javax.swing.JPanel();
        placeHolderCartellaTimetable = new com.cymelia.fondamentali.PlaceholderTextField();
        jButtonScegliCartellaTimetable = new javax.swing.JButton();
        jCheckBoxExportTimetable = new javax.swing.JCheckBox();
        jPanelRollingStock = new javax.swing.JPanel();
        placeHolderCartellaRollingStock = new com.cymelia.fondamentali.PlaceholderTextField();
        jButtonScegliCartellaRollingStock = new javax.swing.JButton();
        jCheckBoxExportRollingStock = new javax.swing.JCheckBox();
        jPanelDistributions = new javax.swing.JPanel();
        jCheckBoxExportSimulation = new javax.swing.JCheckBox();
        jButtonScegliCartellaSimulation = new javax.swing.JButton();
        placeHolderCartellaSimulation = new com.cymelia.fondamentali.PlaceholderTextField();
        jPanelDistributions3 = new javax.swing.JPanel();
        jCheckBoxMakeLogFile = new javax.swing.JCheckBox();
        jButtonScegliFileLog = new javax.swing.JButton();
        placeHolderLogFile = new com.cymelia.fondamentali.PlaceholderTextField();
        jPanelDistributions1 = new javax.swing.JPanel();
        jCheckBoxUseTimeFixes = new javax.swing.JCheckBox();
        jButtonScegliFileFixes = new javax.swing.JButton();
        placeHolderFileFixes = new com.cymelia.fondamentali.PlaceholderTextField();
        jPanel3 = new javax.swing.JPanel();
        jLabelCalculateDelaysBasedOn = new javax.swing.JLabel();
        jRadioButtonPublishedDelays = new javax.swing.JRadioButton();
        jRadioButtonWTTDelays = new javax.swing.JRadioButton();
        jCheckBoxEnableSeeding = new javax.swing.JCheckBox();
        jCheckBoxRequirePlatforms = new javax.swing.JCheckBox();
        jRadioButtonDeterministic = new javax.swing.JRadioButton();
        jRadioButtonStochastic = new javax.swing.JRadioButton();
        jLabelSimulationType = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jButtonSalva = new javax.swing.JButton();
        jButtonCarica = new javax.swing.JButton();
        jPanel8 = new javax.swing.JPanel();
        jButtonExportToTrenissimo = new javax.swing.JButton();
        jPanel9 = new javax.swing.JPanel();
        jButtonExportTrainSubset = new javax.swing.JButton();
        jComboBoxGruppoCollezioni = new javax.swing.JComboBox<String>();
        jLabelCollectionGroup = new javax.swing.JLabel();
        jSplitPaneMain = new javax.swing.JSplitPane();
        jPanelGruppiStazioni = new javax.swing.JPanel();
        jLabelStationLoadFactor = new javax.swing.JLabel();
        jScrollPane5 = new javax.swing.JScrollPane();
        jListStationLoadFactor = new com.cymelia.fondamentali.CheckBoxList();
        // Gets interfacciaOrario, testi and this frame as they stand at this moment. If those
        // fields are assigned after initComponents, the panel keeps the earlier values.
        trainBundlesDefinitionPanel = new TrainBundlesDefinitionPanel(interfacciaOrario, testi, this);
        deterministicSetupPanel = new DeterministicSetupPanel();
        jPanelStochastic = new javax.swing.JPanel();
        jSplitPaneDistributions = new javax.swing.JSplitPane();
        jPanelLargeCreateDistributions = new javax.swing.JPanel();
        jSplitPaneCreateDistributions = new javax.swing.JSplitPane();
        jPanelCreateDistributions = new javax.swing.JPanel();
        jScrollPane7 = new javax.swing.JScrollPane();
        jTableDistributionsManager = new javax.swing.JTable();
        jPanelManageAddEditrButtons = new javax.swing.JPanel();
        jButtonAddNewDistribution = new javax.swing.JButton();
        jButtonAddDistributionFromFile = new javax.swing.JButton();
        jButtonEditSelectedDistribution = new javax.swing.JButton();
        jButtonAddCopy = new javax.swing.JButton();
        jPanelManageDeleteButtons = new javax.swing.JPanel();
        jButtonDeleteSelectedDistributions = new javax.swing.JButton();
        jButtonDeleteAllDistributions = new javax.swing.JButton();
        jButtonDeleteUnusedDistributions = new javax.swing.JButton();
        jPanelManageExportButtons = new javax.swing.JPanel();
        jButtonExportSelectedDistributions = new javax.swing.JButton();
        jButtonExportAllDistributions = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        // The histogram panel comes from createChart rather than a plain constructor. Its layout
        // is replaced further down by an empty GroupLayout that only reserves space.
        jPanelDistributionHistogram = createChart();
        jLabelMediaVarianza = new javax.swing.JLabel();
        jTabbedPaneDistributionsTrenissimo = new javax.swing.JTabbedPane();
        jPanelInitialDelayDistributions = new javax.swing.JPanel();
        jButtonCutAllSelectedCustomInitialDelay = new javax.swing.JButton();
        jButtonGenerateFromRealInitialDelay = new javax.swing.JButton();
        jButtonRemoveAssignmentsInitialDelay = new javax.swing.JButton();
        jPanelDistrToAssignInitialDelay = new javax.swing.JPanel();
        jLabelPickDistributionToAssignInitialDelay = new javax.swing.JLabel();
        jComboBoxDistributionsInitialDelay = new javax.swing.JComboBox<String>();
        jPanelAssignDistributionsButtonsInitialDelay = new javax.swing.JPanel();
        jButtonAssignDistributionInitialDelay = new javax.swing.JButton();
        jButtonReplaceWithFittedDistributionsInitialDelay = new javax.swing.JButton();
        jPanel4 = new javax.swing.JPanel();
        jScrollPane12 = new javax.swing.JScrollPane();
        // The assignment tables are subclasses that each receive this frame, so they can call back
        // into it. Their models are set later in this method, not at construction.
        jTableAssignDistributionsInitialDelay = new DistribuzioniClosure2(this);
        jPanelDwellTimeDistributions = new javax.swing.JPanel();
        jSplitPaneAssignDistributionsDwellTime = new javax.swing.JSplitPane();
        jPanelAssignDistributionsOnPeakDwellTime = new javax.swing.JPanel();
        jScrollPane10 = new javax.swing.JScrollPane();
        jTableAssignDistributionsOnPeakDwellTime = new DistribuzioniClosure3(this);
        jLabelOnPeakTitle = new javax.swing.JLabel();
        jButtonCopyPeakToOffPeak = new javax.swing.JButton();
        jButtonDeleteAllOnPeak = new javax.swing.JButton();
        jPanelAssignDistributionsOffPeakDwellTime = new javax.swing.JPanel();
        jLabelOffPeakTitle = new javax.swing.JLabel();
        jButtonCopyPeakToOffPeak1 = new javax.swing.JButton();
        jButtonDeleteAllOffPeak = new javax.swing.JButton();
        jScrollPane11 = new javax.swing.JScrollPane();
        jTableAssignDistributionsOffPeakDwellTime = new DistribuzioniClosure4(this);
        jButtonCutAllSelectedCustomDwellTime = new javax.swing.JButton();
        jButtonGenerateFromRealDwellTime = new javax.swing.JButton();
        jButtonRemoveAssignmentsDwellTime = new javax.swing.JButton();
        jPanelDistrToAssignDwellTime = new javax.swing.JPanel();
        jLabelPickDistributionToAssignDwellTime = new javax.swing.JLabel();
        jComboBoxDistributionsDwellTime = new javax.swing.JComboBox<String>();
        jPanelAssignDistributionsButtonsDwellTime = new javax.swing.JPanel();
        jButtonAssignDistributionPeak = new javax.swing.JButton();
        jButtonAssignDistribution = new javax.swing.JButton();
        jButtonAssignDistributionOffPeak = new javax.swing.JButton();
        jButtonReplaceWithFittedDistributionsDwellTime = new javax.swing.JButton();
        jPanelDepartureInaccuracyDistributions = new javax.swing.JPanel();
        jButtonCutAllSelectedCustomDepartureInaccuracy = new javax.swing.JButton();
        jButtonRemoveAssignmentsDepartureInaccuracy = new javax.swing.JButton();
        jPanelDistrToAssign2 = new javax.swing.JPanel();
        jLabelPickDistributionToAssignDepartureInaccuracy = new javax.swing.JLabel();
        jComboBoxDistributionsDepartureInaccuracy = new javax.swing.JComboBox<String>();
        jPanelAssignDistributionsButtons2 = new javax.swing.JPanel();
        jButtonAssignDistributionDepartureInaccuracy = new javax.swing.JButton();
        jButtonReplaceWithFittedDistributionsDepartureInaccuracy = new javax.swing.JButton();
        jPanel7 = new javax.swing.JPanel();
        jScrollPane14 = new javax.swing.JScrollPane();
        jTableAssignDistributionsDepartureInaccuracy = new DistribuzioniClosure5(this);
        jPanelConnectionDelayDistributions = new javax.swing.JPanel();
        jButtonCutAllSelectedCustomConnectionDelay = new javax.swing.JButton();
        jButtonRemoveAssignmentsConnectionDelay = new javax.swing.JButton();
        jPanelDistrToAssignConnectionDelay = new javax.swing.JPanel();
        jLabelPickDistributionToAssignConnectionDelay = new javax.swing.JLabel();
        jComboBoxDistributionsConnectionDelay = new javax.swing.JComboBox<String>();
        jPanelAssignDistributionsButtonsConnectionDelay = new javax.swing.JPanel();
        jButtonAssignDistributionConnectionDelay = new javax.swing.JButton();
        jButtonReplaceWithFittedDistributionsConnectionDelay = new javax.swing.JButton();
        jPanel5 = new javax.swing.JPanel();
        jScrollPane13 = new javax.swing.JScrollPane();
        jTableAssignDistributionsConnectionDelay = new DistribuzioniClosure6(this);
        jButtonCopyInitialToConnectionDelay = new javax.swing.JButton();
        jButtonCopyConnectionPeakToOffPeak = new javax.swing.JButton();
        jButtonCopyConnectionOffPeakToPeak = new javax.swing.JButton();
        jButtonGenerateFromRealConnectionDelay = new javax.swing.JButton();
        jPanelDriverPerformancesDistributions = new javax.swing.JPanel();
        jScrollPane18 = new javax.swing.JScrollPane();
        jTableAssignDriverPerformances = new DistribuzioniClosure7(this);
        jCheckBoxGenerateLognormalAcceleration = new javax.swing.JCheckBox();
        jCheckBoxGenerateLognormalBraking = new javax.swing.JCheckBox();
        jCheckBoxGenerateLognormalCruising = new javax.swing.JCheckBox();
        jSpinnerVarianceAcceleration = new javax.swing.JSpinner();
        jSpinnerVarianceBraking = new javax.swing.JSpinner();
        jSpinnerVarianceCruising = new javax.swing.JSpinner();

        // The window does not close itself. Closing is left entirely to the window listener added
        // on the next line, so removing that listener leaves the frame with no way to close.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        // Keeps the frame from shrinking below 1000x750, the same size given to the main tabbed
        // pane below.
        setMinimumSize(new java.awt.Dimension(1000, 750));
        addWindowListener(new DistribuzioniClosure8(this));

        jTabbedPaneMain.setMinimumSize(new java.awt.Dimension(1000, 750));
        jTabbedPaneMain.setPreferredSize(new java.awt.Dimension(1000, 750));

        // The General panel asks for 1195x800, which is larger than the 1000x750 of the tabbed
        // pane. After pack the frame grows to fit the larger size rather than clipping the panel.
        jPanelGeneral.setMinimumSize(new java.awt.Dimension(1195, 800));
        jPanelGeneral.setPreferredSize(new java.awt.Dimension(1195, 800));

        jLabelAreeSim.setText("jLabelAreeSim");

        jLabelReferenceDate.setText("jLabelReferenceDate");

        jLabelFrom.setText("jLabelFrom");

        jLabelTo.setText("jLabelTo");

        jLabelTipoCodice.setText("jLabel5");

        // The model object is shared with the rest of the class, not copied. Changes made through
        // tipoCodiceModel show in this combo.
        jComboBoxTipiCodice.setModel(tipoCodiceModel);
        // Item listener. It fires both when an entry is deselected and when one is selected, so a
        // single change in choice produces two events.
        jComboBoxTipiCodice.addItemListener(new DistribuzioniClosure9(this));

        jButtonPopolaListaTreni.setText("jButtonTrainList");
        jButtonPopolaListaTreni.addActionListener(new DistribuzioniClosure10(this));

        jButtonConfermaLista.setText("jButtonConfermaLista");
        jButtonConfermaLista.addActionListener(new DistribuzioniClosure11(this));

        jPanel10.setLayout(new java.awt.GridLayout(1, 0));

        jScrollPane2.setBorder(BorderFactory.createEtchedBorder());

        jTextAreaTreni.setColumns(20);
        jTextAreaTreni.setFont(new java.awt.Font("Tahoma", 0, 11));
        jTextAreaTreni.setLineWrap(true);
        jTextAreaTreni.setRows(1);
        jTextAreaTreni.setWrapStyleWord(true);
        jTextAreaTreni.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jScrollPane2.setViewportView(jTextAreaTreni);

        jLabelTrainsList.setText("trains list");

        jComboBoxSimArea.setModel(areaSimulazioneModel);

        jLabelAdhesion.setText("adhesion");

        // The adhesion and default turnback fields use focus listeners rather than action
        // listeners. Their value is handled when focus leaves the field, not on Enter alone.
        jTextFieldAdhesion.addFocusListener(new DistribuzioniClosure12(this));

        jLabelExportParameters.setText("export params");

        jTextFieldDefaultTurnbackTime.addFocusListener(new DistribuzioniClosure13(this));

        jLabelDefaultTurnbackTime.setText("def turnback");

        placeHolderCartellaTimetable.setPlaceholder("Cartella Timetable");

        jButtonScegliCartellaTimetable.setText("Sfoglia");
        jButtonScegliCartellaTimetable.addActionListener(new DistribuzioniClosure14(this));

        javax.swing.GroupLayout layoutTimetable = new javax.swing.GroupLayout(jPanelTimetable);
        jPanelTimetable.setLayout(layoutTimetable);

        layoutTimetable.setHorizontalGroup(
            layoutTimetable.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutTimetable.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxExportTimetable)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(placeHolderCartellaTimetable, javax.swing.GroupLayout.DEFAULT_SIZE, 357, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonScegliCartellaTimetable)
                .addContainerGap())
        );
        layoutTimetable.setVerticalGroup(
            layoutTimetable.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutTimetable.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layoutTimetable.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jButtonScegliCartellaTimetable)
                    .addComponent(placeHolderCartellaTimetable, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxExportTimetable, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0))
        );

        // Links the vertical size of the checkbox, path field and browse button, so all three take
        // the height of the tallest.
        layoutTimetable.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {jButtonScegliCartellaTimetable, jCheckBoxExportTimetable, placeHolderCartellaTimetable});

        placeHolderCartellaRollingStock.setPlaceholder("Cartella Rolling Stock");

        jButtonScegliCartellaRollingStock.setText("Sfoglia");
        jButtonScegliCartellaRollingStock.addActionListener(new DistribuzioniClosure15(this));

        javax.swing.GroupLayout layoutRollingStock = new javax.swing.GroupLayout(jPanelRollingStock);
        jPanelRollingStock.setLayout(layoutRollingStock);
        layoutRollingStock.setHorizontalGroup(
            layoutRollingStock.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutRollingStock.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxExportRollingStock)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(placeHolderCartellaRollingStock, javax.swing.GroupLayout.DEFAULT_SIZE, 357, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonScegliCartellaRollingStock)
                .addContainerGap())
        );
        layoutRollingStock.setVerticalGroup(
            layoutRollingStock.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutRollingStock.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layoutRollingStock.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonScegliCartellaRollingStock)
                    .addComponent(placeHolderCartellaRollingStock, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxExportRollingStock, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0))
        );

        jButtonScegliCartellaSimulation.setText("Sfoglia");
        jButtonScegliCartellaSimulation.addActionListener(new DistribuzioniClosure16(this));

        placeHolderCartellaSimulation.setToolTipText("Cartella Simulation");
        placeHolderCartellaSimulation.setPlaceholder("Cartella Simulation");

        javax.swing.GroupLayout layoutSimulation = new javax.swing.GroupLayout(jPanelDistributions);
        jPanelDistributions.setLayout(layoutSimulation);
        layoutSimulation.setHorizontalGroup(
            layoutSimulation.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutSimulation.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxExportSimulation)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(placeHolderCartellaSimulation, javax.swing.GroupLayout.DEFAULT_SIZE, 357, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonScegliCartellaSimulation)
                .addContainerGap())
        );
        layoutSimulation.setVerticalGroup(
            layoutSimulation.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutSimulation.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layoutSimulation.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonScegliCartellaSimulation)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutSimulation.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jCheckBoxExportSimulation, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(placeHolderCartellaSimulation, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(0, 0, 0))
        );

        jButtonScegliFileLog.setText("Sfoglia");
        jButtonScegliFileLog.addActionListener(new DistribuzioniClosure17(this));

        placeHolderLogFile.setPlaceholder("Log file");

        javax.swing.GroupLayout layoutLogFile = new javax.swing.GroupLayout(jPanelDistributions3);
        jPanelDistributions3.setLayout(layoutLogFile);
        layoutLogFile.setHorizontalGroup(
            layoutLogFile.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutLogFile.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxMakeLogFile)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(placeHolderLogFile, javax.swing.GroupLayout.DEFAULT_SIZE, 357, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonScegliFileLog)
                .addGap(0, 0, 0))
        );
        layoutLogFile.setVerticalGroup(
            layoutLogFile.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutLogFile.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layoutLogFile.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxMakeLogFile, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layoutLogFile.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(placeHolderLogFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonScegliFileLog)))
                .addGap(0, 0, 0))
        );

        jButtonScegliFileFixes.setText("Sfoglia");
        jButtonScegliFileFixes.addActionListener(new DistribuzioniClosure18(this));

        placeHolderFileFixes.setPlaceholder("Correzioni tempi");

        javax.swing.GroupLayout layoutFixes = new javax.swing.GroupLayout(jPanelDistributions1);
        jPanelDistributions1.setLayout(layoutFixes);
        layoutFixes.setHorizontalGroup(
            layoutFixes.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutFixes.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxUseTimeFixes)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(placeHolderFileFixes, javax.swing.GroupLayout.DEFAULT_SIZE, 357, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonScegliFileFixes)
                .addGap(0, 0, 0))
        );
        layoutFixes.setVerticalGroup(
            layoutFixes.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutFixes.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layoutFixes.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxUseTimeFixes, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layoutFixes.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(placeHolderFileFixes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jButtonScegliFileFixes)))
                .addGap(0, 0, 0))
        );

        jLabelCalculateDelaysBasedOn.setText("del based");

        // Published-timetable and working-timetable delays are mutually exclusive through
        // buttonGroupDelaysBasedOn.
        buttonGroupDelaysBasedOn.add(jRadioButtonPublishedDelays);
        jRadioButtonPublishedDelays.setText("ptt");

        buttonGroupDelaysBasedOn.add(jRadioButtonWTTDelays);
        // WTT is the default delay basis. If this line is removed the group starts with neither
        // option selected.
        jRadioButtonWTTDelays.setSelected(true);
        jRadioButtonWTTDelays.setText("wtt");

        javax.swing.GroupLayout layoutDelaysBasedOn = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(layoutDelaysBasedOn);
        layoutDelaysBasedOn.setHorizontalGroup(
            layoutDelaysBasedOn.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutDelaysBasedOn.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jLabelCalculateDelaysBasedOn)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layoutDelaysBasedOn.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonWTTDelays)
                    .addComponent(jRadioButtonPublishedDelays))
                .addContainerGap(200, Short.MAX_VALUE))
        );
        layoutDelaysBasedOn.setVerticalGroup(
            layoutDelaysBasedOn.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutDelaysBasedOn.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layoutDelaysBasedOn.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelCalculateDelaysBasedOn)
                    .addComponent(jRadioButtonWTTDelays))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonPublishedDelays)
                .addGap(0, 0, 0))
        );

        jCheckBoxEnableSeeding.setText("seed");

        jCheckBoxRequirePlatforms.setText("Require platforms");
        jCheckBoxRequirePlatforms.setToolTipText("Passenger trains in revenue service can stop for passenger boarding/alighting only on station tracks served by a platform");

        javax.swing.GroupLayout layoutExportParameters = new javax.swing.GroupLayout(jPanelExportParameters);
        jPanelExportParameters.setLayout(layoutExportParameters);
        layoutExportParameters.setHorizontalGroup(
            layoutExportParameters.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelTimetable, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelRollingStock, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelDistributions, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layoutExportParameters.createSequentialGroup()
                .addGroup(layoutExportParameters.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelDistributions1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelDistributions3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layoutExportParameters.createSequentialGroup()
                        .addGroup(layoutExportParameters.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelExportParameters)
                            .addGroup(layoutExportParameters.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layoutExportParameters.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(layoutExportParameters.createSequentialGroup()
                                        .addGroup(layoutExportParameters.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                            .addComponent(jLabelDefaultTurnbackTime, javax.swing.GroupLayout.Alignment.LEADING)
                                            .addComponent(jLabelAdhesion, javax.swing.GroupLayout.Alignment.LEADING))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(layoutExportParameters.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                            .addComponent(jTextFieldDefaultTurnbackTime, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                                            .addComponent(jTextFieldAdhesion, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                    .addComponent(jCheckBoxEnableSeeding))))
                        .addGap(18, 18, 18)
                        .addGroup(layoutExportParameters.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layoutExportParameters.createSequentialGroup()
                                .addComponent(jCheckBoxRequirePlatforms)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jPanel3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        layoutExportParameters.setVerticalGroup(
            layoutExportParameters.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutExportParameters.createSequentialGroup()
                .addGap(11, 11, 11)
                .addComponent(jLabelExportParameters)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layoutExportParameters.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layoutExportParameters.createSequentialGroup()
                        .addGroup(layoutExportParameters.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextFieldAdhesion, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelAdhesion))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layoutExportParameters.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextFieldDefaultTurnbackTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelDefaultTurnbackTime))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layoutExportParameters.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jCheckBoxEnableSeeding)
                            .addComponent(jCheckBoxRequirePlatforms))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jPanelTimetable, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanelRollingStock, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanelDistributions, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanelDistributions1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jPanel3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelDistributions3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The deterministic and stochastic radios share one group, so selecting one clears the
        // other.
        buttonGroupDeterministicStochastic.add(jRadioButtonDeterministic);
        // Deterministic is the initial mode. This matches the Stochastic panel starting disabled
        // further down.
        jRadioButtonDeterministic.setSelected(true);
        jRadioButtonDeterministic.setText("det");
        jRadioButtonDeterministic.addActionListener(new DistribuzioniClosure19(this));

        buttonGroupDeterministicStochastic.add(jRadioButtonStochastic);
        jRadioButtonStochastic.setText("stoch");
        // The stochastic radio has a change listener as well as an action listener. Change events
        // also fire on rollover and press, not only when the selection changes, so the change
        // handler runs more often than the action handler.
        jRadioButtonStochastic.addChangeListener(new DistribuzioniClosure20(this));
        jRadioButtonStochastic.addActionListener(new DistribuzioniClosure21(this));

        jLabelSimulationType.setText("sim type:");

        jButtonSalva.setText("jButtonSalva");
        jButtonSalva.addActionListener(new DistribuzioniClosure22(this));

        jButtonCarica.setText("jButtonCarica");
        jButtonCarica.addActionListener(new DistribuzioniClosure23(this));

        javax.swing.GroupLayout layoutSalvaCarica = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(layoutSalvaCarica);
        layoutSalvaCarica.setHorizontalGroup(
            layoutSalvaCarica.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutSalvaCarica.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonSalva)
                .addGap(27, 27, 27)
                .addComponent(jButtonCarica)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layoutSalvaCarica.setVerticalGroup(
            layoutSalvaCarica.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutSalvaCarica.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layoutSalvaCarica.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonSalva)
                    .addComponent(jButtonCarica))
                .addGap(0, 0, 0))
        );

        jButtonExportToTrenissimo.setFont(new java.awt.Font("Tahoma", 2, 14));
        jButtonExportToTrenissimo.setText("export to trenissimo");
        jButtonExportToTrenissimo.addActionListener(new DistribuzioniClosure24(this));

        javax.swing.GroupLayout layoutExportTrenissimo = new javax.swing.GroupLayout(jPanel8);
        jPanel8.setLayout(layoutExportTrenissimo);
        layoutExportTrenissimo.setHorizontalGroup(
            layoutExportTrenissimo.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutExportTrenissimo.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonExportToTrenissimo)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layoutExportTrenissimo.setVerticalGroup(
            layoutExportTrenissimo.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutExportTrenissimo.createSequentialGroup()
                .addComponent(jButtonExportToTrenissimo)
                .addGap(0, 0, 0))
        );

        jButtonExportTrainSubset.setFont(new java.awt.Font("Tahoma", 2, 11));
        jButtonExportTrainSubset.setText("export subset");
        jButtonExportTrainSubset.addActionListener(new DistribuzioniClosure25(this));

        javax.swing.GroupLayout layoutExportSubset = new javax.swing.GroupLayout(jPanel9);
        jPanel9.setLayout(layoutExportSubset);
        layoutExportSubset.setHorizontalGroup(
            layoutExportSubset.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutExportSubset.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonExportTrainSubset)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layoutExportSubset.setVerticalGroup(
            layoutExportSubset.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutExportSubset.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jButtonExportTrainSubset)
                .addGap(0, 0, 0))
        );

        // The collection-group combo shares the orarioCollezioniComboBoxModel instance.
        jComboBoxGruppoCollezioni.setModel(orarioCollezioniComboBoxModel);

        jLabelCollectionGroup.setText("jLabel1");

        javax.swing.GroupLayout layoutSelezioni = new javax.swing.GroupLayout(jPanelSelezioni);
        jPanelSelezioni.setLayout(layoutSelezioni);
        layoutSelezioni.setHorizontalGroup(
            layoutSelezioni.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutSelezioni.createSequentialGroup()
                .addComponent(jPanel10, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(247, 247, 247))
            .addComponent(jPanelExportParameters, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel8, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layoutSelezioni.createSequentialGroup()
                .addComponent(jLabelSimulationType)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonDeterministic)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonStochastic)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(jPanel9, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutSelezioni.createSequentialGroup()
                .addGroup(layoutSelezioni.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layoutSelezioni.createSequentialGroup()
                        .addComponent(jLabelCollectionGroup)
                        .addGap(81, 81, 81)
                        .addComponent(jComboBoxGruppoCollezioni, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jButtonConfermaLista, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSeparator2, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonPopolaListaTreni, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layoutSelezioni.createSequentialGroup()
                        .addComponent(jLabelTrainsList)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layoutSelezioni.createSequentialGroup()
                        .addGroup(layoutSelezioni.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layoutSelezioni.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jLabelTipoCodice)
                                .addComponent(jLabelFrom, javax.swing.GroupLayout.PREFERRED_SIZE, 111, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelReferenceDate, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 111, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(jLabelAreeSim))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layoutSelezioni.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBoxSimArea, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBoxTipiCodice, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(datePickerData, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(layoutSelezioni.createSequentialGroup()
                                .addComponent(jTextOraInizio, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabelTo)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextDurata, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)))))
                .addGap(3, 3, 3))
        );
        layoutSelezioni.setVerticalGroup(
            layoutSelezioni.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutSelezioni.createSequentialGroup()
                .addContainerGap()
                .addGroup(layoutSelezioni.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelSimulationType)
                    .addGroup(layoutSelezioni.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jRadioButtonDeterministic)
                        .addComponent(jRadioButtonStochastic)))
                .addGap(18, 18, 18)
                .addGroup(layoutSelezioni.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelAreeSim)
                    .addComponent(jComboBoxSimArea, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layoutSelezioni.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxTipiCodice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTipoCodice))
                .addGap(5, 5, 5)
                .addGroup(layoutSelezioni.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layoutSelezioni.createSequentialGroup()
                        .addComponent(jLabelReferenceDate, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(10, 10, 10)
                        .addGroup(layoutSelezioni.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelFrom)
                            .addComponent(jTextOraInizio, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layoutSelezioni.createSequentialGroup()
                        .addComponent(datePickerData, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layoutSelezioni.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jTextDurata, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelTo))))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layoutSelezioni.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxGruppoCollezioni, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelCollectionGroup))
                .addGap(8, 8, 8)
                .addComponent(jButtonPopolaListaTreni)
                .addGap(10, 10, 10)
                .addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(jLabelTrainsList)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonConfermaLista)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelExportParameters, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel8, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel9, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel10, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0))
        );

        // The left pane starts 250 px wide. A resize weight of 0.5 then gives each side half of
        // any extra width or height.
        jSplitPaneMain.setDividerLocation(250);
        jSplitPaneMain.setResizeWeight(0.5);

        jLabelStationLoadFactor.setText("station groups");

        // Only one station group can be selected at a time.
        jListStationLoadFactor.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane5.setViewportView(jListStationLoadFactor);

        javax.swing.GroupLayout layoutGruppiStazioni = new javax.swing.GroupLayout(jPanelGruppiStazioni);
        jPanelGruppiStazioni.setLayout(layoutGruppiStazioni);
        layoutGruppiStazioni.setHorizontalGroup(
            layoutGruppiStazioni.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutGruppiStazioni.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layoutGruppiStazioni.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layoutGruppiStazioni.createSequentialGroup()
                        .addComponent(jLabelStationLoadFactor)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layoutGruppiStazioni.createSequentialGroup()
                        .addComponent(jScrollPane5, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addGap(10, 10, 10)))
                )
        );
        layoutGruppiStazioni.setVerticalGroup(
            layoutGruppiStazioni.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutGruppiStazioni.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jLabelStationLoadFactor)
                .addGap(10, 10, 10)
                .addComponent(jScrollPane5, javax.swing.GroupLayout.DEFAULT_SIZE, 638, Short.MAX_VALUE)
                .addGap(32, 32, 32))
        );

        jSplitPaneMain.setRightComponent(jPanelGruppiStazioni);

        trainBundlesDefinitionPanel.setMinimumSize(new java.awt.Dimension(50, 96));
        // The small minimum width of 50 lets the divider be dragged almost fully over the bundle
        // panel.
        jSplitPaneMain.setLeftComponent(trainBundlesDefinitionPanel);

        javax.swing.GroupLayout layoutGeneral = new javax.swing.GroupLayout(jPanelGeneral);
        jPanelGeneral.setLayout(layoutGeneral);
        layoutGeneral.setHorizontalGroup(
            layoutGeneral.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutGeneral.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jPanelSelezioni, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSplitPaneMain, javax.swing.GroupLayout.DEFAULT_SIZE, 547, Short.MAX_VALUE)
                .addContainerGap())
        );
        layoutGeneral.setVerticalGroup(
            layoutGeneral.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutGeneral.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(layoutGeneral.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanelSelezioni, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSplitPaneMain))
                .addContainerGap())
        );

        jTabbedPaneMain.addTab("tabGeneral", jPanelGeneral);

        jTabbedPaneMain.addTab("tabDeterministic", deterministicSetupPanel);

        // The Stochastic tab content starts disabled, in line with deterministic being the
        // default. Disabling a container does not disable its children.
        jPanelStochastic.setEnabled(false);
        // Component listener on the stochastic panel. It reacts to show, hide, move and resize
        // events.
        jPanelStochastic.addComponentListener(new DistribuzioniClosure26(this));

        // Vertical split: the distribution catalogue sits above and the assignment tabs below,
        // with the divider 300 px from the top.
        jSplitPaneDistributions.setDividerLocation(300);
        jSplitPaneDistributions.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        jPanelLargeCreateDistributions.setBorder(BorderFactory.createEtchedBorder());

        jSplitPaneCreateDistributions.setDividerLocation(510);

        jPanelCreateDistributions.setBorder(BorderFactory.createEtchedBorder());

        // Backed by managerTM, shared with the rest of the class.
        jTableDistributionsManager.setModel(managerTM);
        // Several separate row ranges can be selected, so the delete, export and edit handlers may
        // see any number of rows, including none.
        jTableDistributionsManager.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane7.setViewportView(jTableDistributionsManager);

        jButtonAddNewDistribution.setText("add new");
        jButtonAddNewDistribution.addActionListener(new DistribuzioniClosure27(this));

        jButtonAddDistributionFromFile.setText("add from file");
        jButtonAddDistributionFromFile.addActionListener(new DistribuzioniClosure28(this));

        jButtonEditSelectedDistribution.setText("edit selected");
        jButtonEditSelectedDistribution.addActionListener(new DistribuzioniClosure29(this));

        jButtonAddCopy.setText("add copy");
        jButtonAddCopy.addActionListener(new DistribuzioniClosure30(this));

        javax.swing.GroupLayout layoutAddEditButtons = new javax.swing.GroupLayout(jPanelManageAddEditrButtons);
        jPanelManageAddEditrButtons.setLayout(layoutAddEditButtons);
        layoutAddEditButtons.setHorizontalGroup(
            layoutAddEditButtons.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutAddEditButtons.createSequentialGroup()
                .addContainerGap(68, Short.MAX_VALUE)
                .addComponent(jButtonAddNewDistribution)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonAddDistributionFromFile)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonAddCopy)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonEditSelectedDistribution)
                .addContainerGap(68, Short.MAX_VALUE))
        );
        layoutAddEditButtons.setVerticalGroup(
            layoutAddEditButtons.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutAddEditButtons.createSequentialGroup()
                .addGap(1, 1, 1)
                .addGroup(layoutAddEditButtons.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonAddNewDistribution)
                    .addComponent(jButtonEditSelectedDistribution)
                    .addComponent(jButtonAddDistributionFromFile)
                    .addComponent(jButtonAddCopy))
                .addGap(1, 1, 1))
        );

        jButtonDeleteSelectedDistributions.setText("delete selected");
        jButtonDeleteSelectedDistributions.addActionListener(new DistribuzioniClosure31(this));

        jButtonDeleteAllDistributions.setText("delete all");
        jButtonDeleteAllDistributions.addActionListener(new DistribuzioniClosure32(this));

        jButtonDeleteUnusedDistributions.setText("delete unused");
        jButtonDeleteUnusedDistributions.addActionListener(new DistribuzioniClosure33(this));

        javax.swing.GroupLayout layoutDeleteButtons = new javax.swing.GroupLayout(jPanelManageDeleteButtons);
        jPanelManageDeleteButtons.setLayout(layoutDeleteButtons);
        layoutDeleteButtons.setHorizontalGroup(
            layoutDeleteButtons.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutDeleteButtons.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonDeleteSelectedDistributions)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonDeleteAllDistributions)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonDeleteUnusedDistributions)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layoutDeleteButtons.setVerticalGroup(
            layoutDeleteButtons.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutDeleteButtons.createSequentialGroup()
                .addGap(1, 1, 1)
                .addGroup(layoutDeleteButtons.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layoutDeleteButtons.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonDeleteSelectedDistributions)
                        .addComponent(jButtonDeleteAllDistributions))
                    .addComponent(jButtonDeleteUnusedDistributions))
                .addGap(1, 1, 1))
        );

        jButtonExportSelectedDistributions.setText("export selected");
        jButtonExportSelectedDistributions.addActionListener(new DistribuzioniClosure34(this));

        jButtonExportAllDistributions.setText("export all");
        jButtonExportAllDistributions.addActionListener(new DistribuzioniClosure35(this));

        javax.swing.GroupLayout layoutExportButtons = new javax.swing.GroupLayout(jPanelManageExportButtons);
        jPanelManageExportButtons.setLayout(layoutExportButtons);
        layoutExportButtons.setHorizontalGroup(
            layoutExportButtons.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutExportButtons.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonExportSelectedDistributions)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonExportAllDistributions)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layoutExportButtons.setVerticalGroup(
            layoutExportButtons.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutExportButtons.createSequentialGroup()
                .addGap(1, 1, 1)
                .addGroup(layoutExportButtons.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonExportSelectedDistributions)
                    .addComponent(jButtonExportAllDistributions))
                .addGap(1, 1, 1))
        );

        javax.swing.GroupLayout layoutCreateDistributions = new javax.swing.GroupLayout(jPanelCreateDistributions);
        jPanelCreateDistributions.setLayout(layoutCreateDistributions);
        layoutCreateDistributions.setHorizontalGroup(
            layoutCreateDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutCreateDistributions.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(layoutCreateDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layoutCreateDistributions.createSequentialGroup()
                        .addComponent(jScrollPane7, javax.swing.GroupLayout.DEFAULT_SIZE, 495, Short.MAX_VALUE)
                        .addGap(5, 5, 5))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutCreateDistributions.createSequentialGroup()
                        .addComponent(jPanelManageAddEditrButtons, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())))
            .addGroup(layoutCreateDistributions.createSequentialGroup()
                .addComponent(jPanelManageDeleteButtons, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addComponent(jPanelManageExportButtons, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layoutCreateDistributions.setVerticalGroup(
            layoutCreateDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutCreateDistributions.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(jScrollPane7, javax.swing.GroupLayout.DEFAULT_SIZE, 185, Short.MAX_VALUE)
                .addGap(5, 5, 5)
                .addComponent(jPanelManageAddEditrButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(jPanelManageDeleteButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(jPanelManageExportButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5))
        );

        jSplitPaneCreateDistributions.setLeftComponent(jPanelCreateDistributions);

        jPanelDistributionHistogram.setBackground(new java.awt.Color(255, 255, 255));
        jPanelDistributionHistogram.setBorder(BorderFactory.createEtchedBorder());
        // The minimum of 200x50 keeps the chart visible when the inner split divider is moved.
        jPanelDistributionHistogram.setMinimumSize(new java.awt.Dimension(200, 50));

        javax.swing.GroupLayout layoutHistogram = new javax.swing.GroupLayout(jPanelDistributionHistogram);
        // Replaces the chart panel's existing layout with an empty GroupLayout. It only reserves
        // size: 0 px wide and 255 px high by preferred value, growing without limit.
        jPanelDistributionHistogram.setLayout(layoutHistogram);
        layoutHistogram.setHorizontalGroup(
            layoutHistogram.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        layoutHistogram.setVerticalGroup(
            layoutHistogram.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 255, Short.MAX_VALUE)
        );

        jLabelMediaVarianza.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelMediaVarianza.setText("average variance");

        javax.swing.GroupLayout layoutPanel1 = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(layoutPanel1);
        layoutPanel1.setHorizontalGroup(
            layoutPanel1.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelDistributionHistogram, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layoutPanel1.createSequentialGroup()
                .addContainerGap(199, Short.MAX_VALUE)
                .addComponent(jLabelMediaVarianza)
                .addContainerGap(200, Short.MAX_VALUE))
        );
        layoutPanel1.setVerticalGroup(
            layoutPanel1.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutPanel1.createSequentialGroup()
                .addComponent(jPanelDistributionHistogram, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(5, 5, 5)
                .addComponent(jLabelMediaVarianza)
                .addGap(5, 5, 5))
        );

        jSplitPaneCreateDistributions.setRightComponent(jPanel1);

        javax.swing.GroupLayout layoutLargeCreateDistributions = new javax.swing.GroupLayout(jPanelLargeCreateDistributions);
        jPanelLargeCreateDistributions.setLayout(layoutLargeCreateDistributions);
        layoutLargeCreateDistributions.setHorizontalGroup(
            layoutLargeCreateDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutLargeCreateDistributions.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(jSplitPaneCreateDistributions, javax.swing.GroupLayout.DEFAULT_SIZE, 1013, Short.MAX_VALUE)
                .addGap(5, 5, 5))
        );
        layoutLargeCreateDistributions.setVerticalGroup(
            layoutLargeCreateDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutLargeCreateDistributions.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(jSplitPaneCreateDistributions)
                .addGap(5, 5, 5))
        );

        jSplitPaneDistributions.setLeftComponent(jPanelLargeCreateDistributions);

        jPanelInitialDelayDistributions.setBorder(BorderFactory.createEtchedBorder());

        jButtonCutAllSelectedCustomInitialDelay.setText("cut all selected custom distributions");
        jButtonCutAllSelectedCustomInitialDelay.addActionListener(new DistribuzioniClosure36(this));

        jButtonGenerateFromRealInitialDelay.setText("generate custom from real");
        jButtonGenerateFromRealInitialDelay.addActionListener(new DistribuzioniClosure37(this));

        jButtonRemoveAssignmentsInitialDelay.setText("remove selected assignments");
        jButtonRemoveAssignmentsInitialDelay.addActionListener(new DistribuzioniClosure38(this));

        jLabelPickDistributionToAssignInitialDelay.setText("distribution to assign:");

        // Action listener on the combo. It fires on every selection change, including changes made
        // from code through setSelectedItem.
        jComboBoxDistributionsInitialDelay.addActionListener(new DistribuzioniClosure39(this));

        javax.swing.GroupLayout layoutDistrToAssignInitialDelay = new javax.swing.GroupLayout(jPanelDistrToAssignInitialDelay);
        jPanelDistrToAssignInitialDelay.setLayout(layoutDistrToAssignInitialDelay);
        layoutDistrToAssignInitialDelay.setHorizontalGroup(
            layoutDistrToAssignInitialDelay.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutDistrToAssignInitialDelay.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelPickDistributionToAssignInitialDelay)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxDistributionsInitialDelay, javax.swing.GroupLayout.PREFERRED_SIZE, 400, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layoutDistrToAssignInitialDelay.setVerticalGroup(
            layoutDistrToAssignInitialDelay.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutDistrToAssignInitialDelay.createSequentialGroup()
                .addGap(1, 1, 1)
                .addGroup(layoutDistrToAssignInitialDelay.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxDistributionsInitialDelay, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelPickDistributionToAssignInitialDelay))
                .addGap(1, 1, 1))
        );

        jButtonAssignDistributionInitialDelay.setText("assign");
        jButtonAssignDistributionInitialDelay.addActionListener(new DistribuzioniClosure40(this));

        javax.swing.GroupLayout layoutAssignButtonsInitialDelay = new javax.swing.GroupLayout(jPanelAssignDistributionsButtonsInitialDelay);
        jPanelAssignDistributionsButtonsInitialDelay.setLayout(layoutAssignButtonsInitialDelay);
        layoutAssignButtonsInitialDelay.setHorizontalGroup(
            layoutAssignButtonsInitialDelay.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutAssignButtonsInitialDelay.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonAssignDistributionInitialDelay)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layoutAssignButtonsInitialDelay.setVerticalGroup(
            layoutAssignButtonsInitialDelay.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutAssignButtonsInitialDelay.createSequentialGroup()
                .addGap(1, 1, 1)
                .addComponent(jButtonAssignDistributionInitialDelay)
                .addGap(5, 5, 5))
        );

        jButtonReplaceWithFittedDistributionsInitialDelay.setText("fit replace");
        jButtonReplaceWithFittedDistributionsInitialDelay.addActionListener(new DistribuzioniClosure41(this));

        // The table must receive a non-null model. JTable.setModel rejects null with
        // IllegalArgumentException.
        jTableAssignDistributionsInitialDelay.setModel(assignmentTMInitialDelay);
        // Columns keep their own widths and the scroll pane scrolls horizontally, instead of
        // columns being squeezed to the viewport width.
        jTableAssignDistributionsInitialDelay.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        // Column reordering is turned off, so view column indices stay equal to model column
        // indices. Handlers that use the two interchangeably rely on this.
        jTableAssignDistributionsInitialDelay.getTableHeader().setReorderingAllowed(false);
        // Mouse and key listeners let the user act on selected cells directly from the table.
        jTableAssignDistributionsInitialDelay.addMouseListener(new DistribuzioniClosure42(this));
        jTableAssignDistributionsInitialDelay.addKeyListener(new DistribuzioniClosure43(this));
        jScrollPane12.setViewportView(jTableAssignDistributionsInitialDelay);

        javax.swing.GroupLayout layoutPanel4 = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(layoutPanel4);
        layoutPanel4.setHorizontalGroup(
            layoutPanel4.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane12)
        );
        layoutPanel4.setVerticalGroup(
            layoutPanel4.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane12, javax.swing.GroupLayout.DEFAULT_SIZE, 261, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layoutInitialDelayDistributions = new javax.swing.GroupLayout(jPanelInitialDelayDistributions);
        jPanelInitialDelayDistributions.setLayout(layoutInitialDelayDistributions);
        layoutInitialDelayDistributions.setHorizontalGroup(
            layoutInitialDelayDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutInitialDelayDistributions.createSequentialGroup()
                .addContainerGap(144, Short.MAX_VALUE)
                .addComponent(jButtonGenerateFromRealInitialDelay)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCutAllSelectedCustomInitialDelay)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonRemoveAssignmentsInitialDelay)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonReplaceWithFittedDistributionsInitialDelay)
                .addContainerGap(144, Short.MAX_VALUE))
            .addGroup(layoutInitialDelayDistributions.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(layoutInitialDelayDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelAssignDistributionsButtonsInitialDelay, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelDistrToAssignInitialDelay, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layoutInitialDelayDistributions.setVerticalGroup(
            layoutInitialDelayDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutInitialDelayDistributions.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(jPanelDistrToAssignInitialDelay, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(3, 3, 3)
                .addComponent(jPanelAssignDistributionsButtonsInitialDelay, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layoutInitialDelayDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCutAllSelectedCustomInitialDelay)
                    .addComponent(jButtonGenerateFromRealInitialDelay)
                    .addComponent(jButtonRemoveAssignmentsInitialDelay)
                    .addComponent(jButtonReplaceWithFittedDistributionsInitialDelay))
                .addGap(4, 4, 4))
        );

        // All sub-tabs are added with the same title, "tab1". Code that tells them apart must use
        // the tab index, not the title.
        jTabbedPaneDistributionsTrenissimo.addTab("tab1", jPanelInitialDelayDistributions);

        jPanelDwellTimeDistributions.setBorder(BorderFactory.createEtchedBorder());

        // The divider starts at 510 px, and the resize weight of 0.5 splits extra space equally
        // between peak and off-peak.
        jSplitPaneAssignDistributionsDwellTime.setDividerLocation(510);
        jSplitPaneAssignDistributionsDwellTime.setResizeWeight(0.5);

        jPanelAssignDistributionsOnPeakDwellTime.setBorder(BorderFactory.createEtchedBorder());

        // Key 0 of the dwell-time map is the on-peak model. If the key is missing, get returns
        // null and setModel throws.
        jTableAssignDistributionsOnPeakDwellTime.setModel(assignmentTMMapDwellTime.get(0));
        jTableAssignDistributionsOnPeakDwellTime.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jTableAssignDistributionsOnPeakDwellTime.getTableHeader().setReorderingAllowed(false);
        jTableAssignDistributionsOnPeakDwellTime.addMouseListener(new DistribuzioniClosure44(this));
        jTableAssignDistributionsOnPeakDwellTime.addKeyListener(new DistribuzioniClosure45(this));
        jScrollPane10.setViewportView(jTableAssignDistributionsOnPeakDwellTime);

        jLabelOnPeakTitle.setText("on peak");

        // Copies from the left (on-peak) table to the right (off-peak) table, as the arrow points.
        jButtonCopyPeakToOffPeak.setText("->");
        jButtonCopyPeakToOffPeak.addActionListener(new DistribuzioniClosure46(this));

        jButtonDeleteAllOnPeak.setText("clear");
        jButtonDeleteAllOnPeak.addActionListener(new DistribuzioniClosure47(this));

        javax.swing.GroupLayout layoutOnPeak = new javax.swing.GroupLayout(jPanelAssignDistributionsOnPeakDwellTime);
        jPanelAssignDistributionsOnPeakDwellTime.setLayout(layoutOnPeak);
        layoutOnPeak.setHorizontalGroup(
            layoutOnPeak.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutOnPeak.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(layoutOnPeak.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layoutOnPeak.createSequentialGroup()
                        .addComponent(jButtonDeleteAllOnPeak)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabelOnPeakTitle)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonCopyPeakToOffPeak))
                    .addComponent(jScrollPane10, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 490, Short.MAX_VALUE))
                .addContainerGap())
        );
        layoutOnPeak.setVerticalGroup(
            layoutOnPeak.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutOnPeak.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(layoutOnPeak.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelOnPeakTitle)
                    .addComponent(jButtonDeleteAllOnPeak)
                    .addComponent(jButtonCopyPeakToOffPeak))
                .addGap(5, 5, 5)
                .addComponent(jScrollPane10, javax.swing.GroupLayout.DEFAULT_SIZE, 221, Short.MAX_VALUE)
                .addGap(5, 5, 5))
        );

        jSplitPaneAssignDistributionsDwellTime.setLeftComponent(jPanelAssignDistributionsOnPeakDwellTime);

        jPanelAssignDistributionsOffPeakDwellTime.setBorder(BorderFactory.createEtchedBorder());

        jLabelOffPeakTitle.setText("off peak");

        // The arrow points left, toward the on-peak table, even though the name says peak to
        // off-peak.
        jButtonCopyPeakToOffPeak1.setText("<-");
        jButtonCopyPeakToOffPeak1.addActionListener(new DistribuzioniClosure48(this));

        jButtonDeleteAllOffPeak.setText("clear");
        jButtonDeleteAllOffPeak.addActionListener(new DistribuzioniClosure49(this));

        // Key 1 of the dwell-time map is the off-peak model. The same non-null requirement as key
        // 0 applies.
        jTableAssignDistributionsOffPeakDwellTime.setModel(assignmentTMMapDwellTime.get(1));
        jTableAssignDistributionsOffPeakDwellTime.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jTableAssignDistributionsOffPeakDwellTime.getTableHeader().setReorderingAllowed(false);
        jTableAssignDistributionsOffPeakDwellTime.addMouseListener(new DistribuzioniClosure50(this));
        jTableAssignDistributionsOffPeakDwellTime.addKeyListener(new DistribuzioniClosure51(this));
        jScrollPane11.setViewportView(jTableAssignDistributionsOffPeakDwellTime);

        javax.swing.GroupLayout layoutOffPeak = new javax.swing.GroupLayout(jPanelAssignDistributionsOffPeakDwellTime);
        jPanelAssignDistributionsOffPeakDwellTime.setLayout(layoutOffPeak);
        layoutOffPeak.setHorizontalGroup(
            layoutOffPeak.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutOffPeak.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(jButtonCopyPeakToOffPeak1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelOffPeakTitle)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonDeleteAllOffPeak)
                .addGap(8, 8, 8))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutOffPeak.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane11, javax.swing.GroupLayout.DEFAULT_SIZE, 483, Short.MAX_VALUE)
                .addGap(5, 5, 5))
        );
        layoutOffPeak.setVerticalGroup(
            layoutOffPeak.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutOffPeak.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(layoutOffPeak.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonDeleteAllOffPeak)
                    .addGroup(layoutOffPeak.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonCopyPeakToOffPeak1)
                        .addComponent(jLabelOffPeakTitle)))
                .addGap(5, 5, 5)
                .addComponent(jScrollPane11, javax.swing.GroupLayout.DEFAULT_SIZE, 221, Short.MAX_VALUE)
                .addGap(5, 5, 5))
        );

        jSplitPaneAssignDistributionsDwellTime.setRightComponent(jPanelAssignDistributionsOffPeakDwellTime);

        jButtonCutAllSelectedCustomDwellTime.setText("cut all selected custom distributions");
        jButtonCutAllSelectedCustomDwellTime.addActionListener(new DistribuzioniClosure52(this));

        jButtonGenerateFromRealDwellTime.setText("generate custom from real");
        jButtonGenerateFromRealDwellTime.addActionListener(new DistribuzioniClosure53(this));

        jButtonRemoveAssignmentsDwellTime.setText("remove selected assignments");
        jButtonRemoveAssignmentsDwellTime.addActionListener(new DistribuzioniClosure54(this));

        jLabelPickDistributionToAssignDwellTime.setText("distribution to assign:");

        jComboBoxDistributionsDwellTime.addActionListener(new DistribuzioniClosure55(this));

        javax.swing.GroupLayout layoutDistrToAssignDwellTime = new javax.swing.GroupLayout(jPanelDistrToAssignDwellTime);
        jPanelDistrToAssignDwellTime.setLayout(layoutDistrToAssignDwellTime);
        layoutDistrToAssignDwellTime.setHorizontalGroup(
            layoutDistrToAssignDwellTime.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutDistrToAssignDwellTime.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelPickDistributionToAssignDwellTime)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxDistributionsDwellTime, javax.swing.GroupLayout.PREFERRED_SIZE, 400, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layoutDistrToAssignDwellTime.setVerticalGroup(
            layoutDistrToAssignDwellTime.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutDistrToAssignDwellTime.createSequentialGroup()
                .addGap(1, 1, 1)
                .addGroup(layoutDistrToAssignDwellTime.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxDistributionsDwellTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelPickDistributionToAssignDwellTime))
                .addGap(1, 1, 1))
        );

        // Three assign buttons: peak only, both (plain assign), and off-peak only.
        jButtonAssignDistributionPeak.setText("assign to peak");
        jButtonAssignDistributionPeak.addActionListener(new DistribuzioniClosure56(this));

        jButtonAssignDistribution.setText("assign");
        jButtonAssignDistribution.addActionListener(new DistribuzioniClosure57(this));

        jButtonAssignDistributionOffPeak.setText("assign to off peak");
        jButtonAssignDistributionOffPeak.addActionListener(new DistribuzioniClosure58(this));

        javax.swing.GroupLayout layoutAssignButtonsDwellTime = new javax.swing.GroupLayout(jPanelAssignDistributionsButtonsDwellTime);
        jPanelAssignDistributionsButtonsDwellTime.setLayout(layoutAssignButtonsDwellTime);
        layoutAssignButtonsDwellTime.setHorizontalGroup(
            layoutAssignButtonsDwellTime.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutAssignButtonsDwellTime.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonAssignDistributionPeak)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonAssignDistribution)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonAssignDistributionOffPeak)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layoutAssignButtonsDwellTime.setVerticalGroup(
            layoutAssignButtonsDwellTime.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutAssignButtonsDwellTime.createSequentialGroup()
                .addGap(1, 1, 1)
                .addGroup(layoutAssignButtonsDwellTime.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonAssignDistributionOffPeak, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layoutAssignButtonsDwellTime.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jButtonAssignDistribution)
                        .addComponent(jButtonAssignDistributionPeak)))
                .addGap(1, 1, 1))
        );

        jButtonReplaceWithFittedDistributionsDwellTime.setText("fit replace");
        jButtonReplaceWithFittedDistributionsDwellTime.addActionListener(new DistribuzioniClosure59(this));

        javax.swing.GroupLayout layoutDwellTimeDistributions = new javax.swing.GroupLayout(jPanelDwellTimeDistributions);
        jPanelDwellTimeDistributions.setLayout(layoutDwellTimeDistributions);
        layoutDwellTimeDistributions.setHorizontalGroup(
            layoutDwellTimeDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutDwellTimeDistributions.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(jSplitPaneAssignDistributionsDwellTime)
                .addGap(5, 5, 5))
            .addGroup(layoutDwellTimeDistributions.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonGenerateFromRealDwellTime)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCutAllSelectedCustomDwellTime)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonRemoveAssignmentsDwellTime)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonReplaceWithFittedDistributionsDwellTime)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutDwellTimeDistributions.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanelDistrToAssignDwellTime, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layoutDwellTimeDistributions.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanelAssignDistributionsButtonsDwellTime, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layoutDwellTimeDistributions.setVerticalGroup(
            layoutDwellTimeDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutDwellTimeDistributions.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(jPanelDistrToAssignDwellTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(3, 3, 3)
                .addComponent(jPanelAssignDistributionsButtonsDwellTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(8, 8, 8)
                .addComponent(jSplitPaneAssignDistributionsDwellTime)
                .addGap(9, 9, 9)
                .addGroup(layoutDwellTimeDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCutAllSelectedCustomDwellTime)
                    .addComponent(jButtonGenerateFromRealDwellTime)
                    .addComponent(jButtonRemoveAssignmentsDwellTime)
                    .addComponent(jButtonReplaceWithFittedDistributionsDwellTime))
                .addGap(4, 4, 4))
        );

        jTabbedPaneDistributionsTrenissimo.addTab("tab1", jPanelDwellTimeDistributions);

        jPanelDepartureInaccuracyDistributions.setBorder(BorderFactory.createEtchedBorder());

        jButtonCutAllSelectedCustomDepartureInaccuracy.setText("cut all selected custom distributions");
        jButtonCutAllSelectedCustomDepartureInaccuracy.addActionListener(new DistribuzioniClosure60(this));

        jButtonRemoveAssignmentsDepartureInaccuracy.setText("remove selected assignments");
        jButtonRemoveAssignmentsDepartureInaccuracy.addActionListener(new DistribuzioniClosure61(this));

        jLabelPickDistributionToAssignDepartureInaccuracy.setText("distribution to assign:");

        jComboBoxDistributionsDepartureInaccuracy.addActionListener(new DistribuzioniClosure62(this));

        javax.swing.GroupLayout layoutDistrToAssign2 = new javax.swing.GroupLayout(jPanelDistrToAssign2);
        jPanelDistrToAssign2.setLayout(layoutDistrToAssign2);
        // Fixed 240 px container gaps center the 400 px combo. On narrower widths the gaps shrink,
        // because the maximum is Short.MAX_VALUE and the minimum is the default.
        layoutDistrToAssign2.setHorizontalGroup(
            layoutDistrToAssign2.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutDistrToAssign2.createSequentialGroup()
                .addContainerGap(240, Short.MAX_VALUE)
                .addComponent(jLabelPickDistributionToAssignDepartureInaccuracy)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxDistributionsDepartureInaccuracy, javax.swing.GroupLayout.PREFERRED_SIZE, 400, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(240, Short.MAX_VALUE))
        );
        layoutDistrToAssign2.setVerticalGroup(
            layoutDistrToAssign2.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutDistrToAssign2.createSequentialGroup()
                .addGap(1, 1, 1)
                .addGroup(layoutDistrToAssign2.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxDistributionsDepartureInaccuracy, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelPickDistributionToAssignDepartureInaccuracy))
                .addGap(1, 1, 1))
        );

        jButtonAssignDistributionDepartureInaccuracy.setText("assign");
        jButtonAssignDistributionDepartureInaccuracy.addActionListener(new DistribuzioniClosure63(this));

        javax.swing.GroupLayout layoutAssignButtons2 = new javax.swing.GroupLayout(jPanelAssignDistributionsButtons2);
        jPanelAssignDistributionsButtons2.setLayout(layoutAssignButtons2);
        layoutAssignButtons2.setHorizontalGroup(
            layoutAssignButtons2.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutAssignButtons2.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonAssignDistributionDepartureInaccuracy)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layoutAssignButtons2.setVerticalGroup(
            layoutAssignButtons2.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutAssignButtons2.createSequentialGroup()
                .addGap(1, 1, 1)
                .addComponent(jButtonAssignDistributionDepartureInaccuracy)
                .addGap(5, 5, 5))
        );

        jButtonReplaceWithFittedDistributionsDepartureInaccuracy.setText("fit replace");
        jButtonReplaceWithFittedDistributionsDepartureInaccuracy.addActionListener(new DistribuzioniClosure64(this));

        jTableAssignDistributionsDepartureInaccuracy.setModel(assignmentTMDepartureInaccuracy);
        jTableAssignDistributionsDepartureInaccuracy.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jTableAssignDistributionsDepartureInaccuracy.getTableHeader().setReorderingAllowed(false);
        jTableAssignDistributionsDepartureInaccuracy.addMouseListener(new DistribuzioniClosure65(this));
        jTableAssignDistributionsDepartureInaccuracy.addKeyListener(new DistribuzioniClosure66(this));
        jScrollPane14.setViewportView(jTableAssignDistributionsDepartureInaccuracy);

        javax.swing.GroupLayout layoutPanel7 = new javax.swing.GroupLayout(jPanel7);
        jPanel7.setLayout(layoutPanel7);
        layoutPanel7.setHorizontalGroup(
            layoutPanel7.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane14)
        );
        layoutPanel7.setVerticalGroup(
            layoutPanel7.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane14, javax.swing.GroupLayout.DEFAULT_SIZE, 261, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layoutDepartureInaccuracyDistributions = new javax.swing.GroupLayout(jPanelDepartureInaccuracyDistributions);
        jPanelDepartureInaccuracyDistributions.setLayout(layoutDepartureInaccuracyDistributions);
        layoutDepartureInaccuracyDistributions.setHorizontalGroup(
            layoutDepartureInaccuracyDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutDepartureInaccuracyDistributions.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(layoutDepartureInaccuracyDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanelDistrToAssign2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelAssignDistributionsButtons2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel7, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutDepartureInaccuracyDistributions.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonCutAllSelectedCustomDepartureInaccuracy)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonRemoveAssignmentsDepartureInaccuracy)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonReplaceWithFittedDistributionsDepartureInaccuracy)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layoutDepartureInaccuracyDistributions.setVerticalGroup(
            layoutDepartureInaccuracyDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutDepartureInaccuracyDistributions.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(jPanelDistrToAssign2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(3, 3, 3)
                .addComponent(jPanelAssignDistributionsButtons2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel7, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layoutDepartureInaccuracyDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCutAllSelectedCustomDepartureInaccuracy)
                    .addComponent(jButtonRemoveAssignmentsDepartureInaccuracy)
                    .addComponent(jButtonReplaceWithFittedDistributionsDepartureInaccuracy))
                .addGap(4, 4, 4))
        );

        jTabbedPaneDistributionsTrenissimo.addTab("tab1", jPanelDepartureInaccuracyDistributions);

        jPanelConnectionDelayDistributions.setBorder(BorderFactory.createEtchedBorder());

        jButtonCutAllSelectedCustomConnectionDelay.setText("cut all selected custom distributions");
        jButtonCutAllSelectedCustomConnectionDelay.addActionListener(new DistribuzioniClosure67(this));

        jButtonRemoveAssignmentsConnectionDelay.setText("remove selected assignments");
        jButtonRemoveAssignmentsConnectionDelay.addActionListener(new DistribuzioniClosure68(this));

        jLabelPickDistributionToAssignConnectionDelay.setText("distribution to assign:");

        jComboBoxDistributionsConnectionDelay.addActionListener(new DistribuzioniClosure69(this));

        javax.swing.GroupLayout layoutDistrToAssignConnectionDelay = new javax.swing.GroupLayout(jPanelDistrToAssignConnectionDelay);
        jPanelDistrToAssignConnectionDelay.setLayout(layoutDistrToAssignConnectionDelay);
        layoutDistrToAssignConnectionDelay.setHorizontalGroup(
            layoutDistrToAssignConnectionDelay.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutDistrToAssignConnectionDelay.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelPickDistributionToAssignConnectionDelay)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBoxDistributionsConnectionDelay, javax.swing.GroupLayout.PREFERRED_SIZE, 400, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layoutDistrToAssignConnectionDelay.setVerticalGroup(
            layoutDistrToAssignConnectionDelay.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutDistrToAssignConnectionDelay.createSequentialGroup()
                .addGap(1, 1, 1)
                .addGroup(layoutDistrToAssignConnectionDelay.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxDistributionsConnectionDelay, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelPickDistributionToAssignConnectionDelay))
                .addGap(1, 1, 1))
        );

        jButtonAssignDistributionConnectionDelay.setText("assign");
        jButtonAssignDistributionConnectionDelay.addActionListener(new DistribuzioniClosure70(this));

        javax.swing.GroupLayout layoutAssignButtonsConnectionDelay = new javax.swing.GroupLayout(jPanelAssignDistributionsButtonsConnectionDelay);
        jPanelAssignDistributionsButtonsConnectionDelay.setLayout(layoutAssignButtonsConnectionDelay);
        layoutAssignButtonsConnectionDelay.setHorizontalGroup(
            layoutAssignButtonsConnectionDelay.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutAssignButtonsConnectionDelay.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonAssignDistributionConnectionDelay)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layoutAssignButtonsConnectionDelay.setVerticalGroup(
            layoutAssignButtonsConnectionDelay.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutAssignButtonsConnectionDelay.createSequentialGroup()
                .addGap(1, 1, 1)
                .addComponent(jButtonAssignDistributionConnectionDelay)
                .addGap(5, 5, 5))
        );

        jButtonReplaceWithFittedDistributionsConnectionDelay.setText("fit replace");
        jButtonReplaceWithFittedDistributionsConnectionDelay.addActionListener(new DistribuzioniClosure71(this));

        jTableAssignDistributionsConnectionDelay.setModel(assignmentTMConnectionDelay);
        jTableAssignDistributionsConnectionDelay.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jTableAssignDistributionsConnectionDelay.getTableHeader().setReorderingAllowed(false);
        jTableAssignDistributionsConnectionDelay.addMouseListener(new DistribuzioniClosure72(this));
        jTableAssignDistributionsConnectionDelay.addKeyListener(new DistribuzioniClosure73(this));
        jScrollPane13.setViewportView(jTableAssignDistributionsConnectionDelay);

        javax.swing.GroupLayout layoutPanel5 = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(layoutPanel5);
        layoutPanel5.setHorizontalGroup(
            layoutPanel5.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane13)
        );
        layoutPanel5.setVerticalGroup(
            layoutPanel5.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane13, javax.swing.GroupLayout.DEFAULT_SIZE, 232, Short.MAX_VALUE)
        );

        // Copies the initial-delay assignments into the connection-delay table. The peak and
        // off-peak copy buttons below work within the connection-delay assignments.
        jButtonCopyInitialToConnectionDelay.setText("cp from init");
        jButtonCopyInitialToConnectionDelay.addActionListener(new DistribuzioniClosure74(this));

        jButtonCopyConnectionPeakToOffPeak.setText("cp p->op");
        jButtonCopyConnectionPeakToOffPeak.addActionListener(new DistribuzioniClosure75(this));

        jButtonCopyConnectionOffPeakToPeak.setText("cp op->p");
        jButtonCopyConnectionOffPeakToPeak.addActionListener(new DistribuzioniClosure76(this));

        jButtonGenerateFromRealConnectionDelay.setText("generate custom from real");
        jButtonGenerateFromRealConnectionDelay.addActionListener(new DistribuzioniClosure77(this));

        javax.swing.GroupLayout layoutConnectionDelayDistributions = new javax.swing.GroupLayout(jPanelConnectionDelayDistributions);
        jPanelConnectionDelayDistributions.setLayout(layoutConnectionDelayDistributions);
        layoutConnectionDelayDistributions.setHorizontalGroup(
            layoutConnectionDelayDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutConnectionDelayDistributions.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonCopyInitialToConnectionDelay)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonGenerateFromRealConnectionDelay)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonCutAllSelectedCustomConnectionDelay)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonRemoveAssignmentsConnectionDelay)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonReplaceWithFittedDistributionsConnectionDelay)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(layoutConnectionDelayDistributions.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(layoutConnectionDelayDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layoutConnectionDelayDistributions.createSequentialGroup()
                        .addComponent(jButtonCopyConnectionPeakToOffPeak)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonCopyConnectionOffPeakToPeak))
                    .addComponent(jPanelAssignDistributionsButtonsConnectionDelay, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelDistrToAssignConnectionDelay, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layoutConnectionDelayDistributions.setVerticalGroup(
            layoutConnectionDelayDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layoutConnectionDelayDistributions.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(jPanelDistrToAssignConnectionDelay, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(3, 3, 3)
                .addComponent(jPanelAssignDistributionsButtonsConnectionDelay, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layoutConnectionDelayDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCopyConnectionPeakToOffPeak)
                    .addComponent(jButtonCopyConnectionOffPeakToPeak))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layoutConnectionDelayDistributions.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCutAllSelectedCustomConnectionDelay)
                    .addComponent(jButtonRemoveAssignmentsConnectionDelay)
                    .addComponent(jButtonReplaceWithFittedDistributionsConnectionDelay)
                    .addComponent(jButtonCopyInitialToConnectionDelay)
                    .addComponent(jButtonGenerateFromRealConnectionDelay))
                .addGap(4, 4, 4))
        );

        jTabbedPaneDistributionsTrenissimo.addTab("tab1", jPanelConnectionDelayDistributions);

        jPanelDriverPerformancesDistributions.setBorder(BorderFactory.createEtchedBorder());

        jTableAssignDriverPerformances.setModel(assignmentTMDriverPerformances);
        jTableAssignDriverPerformances.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        // Driver-performance rows can only be selected as one contiguous range.
        jTableAssignDriverPerformances.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        jTableAssignDriverPerformances.getTableHeader().setReorderingAllowed(false);
        jScrollPane18.setViewportView(jTableAssignDriverPerformances);

        jCheckBoxGenerateLognormalAcceleration.setText("acc");
        jCheckBoxGenerateLognormalAcceleration.addItemListener(new DistribuzioniClosure78(this));

        jCheckBoxGenerateLognormalBraking.setText("bra");
        jCheckBoxGenerateLognormalBraking.addItemListener(new DistribuzioniClosure79(this));

        jCheckBoxGenerateLognormalCruising.setText("cru");
        jCheckBoxGenerateLognormalCruising.addItemListener(new DistribuzioniClosure80(this));

        // Variance spinners default to 60 with step 1 and a lower bound of 0. The null maximum
        // means there is no upper bound.
        jSpinnerVarianceAcceleration.setModel(new javax.swing.SpinnerNumberModel(60.0d, 0.0d, null, 1.0d));
        // The spinners start disabled. The item listeners on the matching lognormal checkboxes are
        // the only handlers attached next to them.
        jSpinnerVarianceAcceleration.setEnabled(false);

        jSpinnerVarianceBraking.setModel(new javax.swing.SpinnerNumberModel(60.0d, 0.0d, null, 1.0d));
        jSpinnerVarianceBraking.setEnabled(false);

        jSpinnerVarianceCruising.setModel(new javax.swing.SpinnerNumberModel(60.0d, 0.0d, null, 1.0d));
        jSpinnerVarianceCruising.setEnabled(false);

        javax.swing.GroupLayout layoutDriverPerformances = new javax.swing.GroupLayout(jPanelDriverPerformancesDistributions);
        jPanelDriverPerformancesDistributions.setLayout(layoutDriverPerformances);
        layoutDriverPerformances.setHorizontalGroup(
            layoutDriverPerformances.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutDriverPerformances.createSequentialGroup()
                .addContainerGap()
                .addGroup(layoutDriverPerformances.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane18, javax.swing.GroupLayout.DEFAULT_SIZE, 1011, Short.MAX_VALUE)
                    .addGroup(layoutDriverPerformances.createSequentialGroup()
                        .addComponent(jCheckBoxGenerateLognormalAcceleration)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jSpinnerVarianceAcceleration, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckBoxGenerateLognormalBraking)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jSpinnerVarianceBraking, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jCheckBoxGenerateLognormalCruising)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jSpinnerVarianceCruising, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layoutDriverPerformances.setVerticalGroup(
            layoutDriverPerformances.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutDriverPerformances.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane18, javax.swing.GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layoutDriverPerformances.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxGenerateLognormalAcceleration)
                    .addComponent(jCheckBoxGenerateLognormalBraking)
                    .addComponent(jCheckBoxGenerateLognormalCruising)
                    .addComponent(jSpinnerVarianceAcceleration, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerVarianceBraking, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerVarianceCruising, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jTabbedPaneDistributionsTrenissimo.addTab("tab1", jPanelDriverPerformancesDistributions);

        jSplitPaneDistributions.setRightComponent(jTabbedPaneDistributionsTrenissimo);

        javax.swing.GroupLayout layoutStochastic = new javax.swing.GroupLayout(jPanelStochastic);
        jPanelStochastic.setLayout(layoutStochastic);
        layoutStochastic.setHorizontalGroup(
            layoutStochastic.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutStochastic.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jSplitPaneDistributions)
                .addGap(10, 10, 10))
        );
        layoutStochastic.setVerticalGroup(
            layoutStochastic.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layoutStochastic.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jSplitPaneDistributions)
                .addGap(10, 10, 10))
        );

        // Tab order is General (0), Deterministic (1), Stochastic (2). Code that selects a tab by
        // index depends on this order.
        jTabbedPaneMain.addTab("tabStochastic", jPanelStochastic);

        javax.swing.GroupLayout layoutContentPane = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layoutContentPane);
        layoutContentPane.setHorizontalGroup(
            layoutContentPane.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPaneMain, javax.swing.GroupLayout.DEFAULT_SIZE, 1047, Short.MAX_VALUE)
        );
        layoutContentPane.setVerticalGroup(
            layoutContentPane.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPaneMain, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // pack sizes the frame to the preferred sizes computed from all the layouts above. It must
        // run last, after every component has been added.
        pack();
    }

    /**
     * Stores the form state in the scenario data so it can be restored later. The log window is
     * closed first, then the frame is released through the base class and TimetableFactory before
     * being disposed.
     */
    final void formWindowClosing(WindowEvent event) {
        Map data = trenoBase.getScenarioData("TrenissimoSimSetup");
        WindowPlacement.saveWindowState(this, data);
        data.put("Giornata", datePickerData.getDate());
        data.put("OraInizio", jTextOraInizio.getText());        
        data.put("Durata", jTextDurata.getText());
        // The step is always saved as 1; there is no control for it on this form.
        data.put("Step", 1);
        data.put("IDTipoCodice", tipoCodiceModel.getSelectedId());
        data.put("IDAreaSimulazione", areaSimulazioneModel.getSelectedId());        
        data.put("TaglioTeste", headCut);
        data.put("TaglioCode", tailCut);        
        data.put("Weekdays", weekdays);
        data.put("CircolatoDa", dateFrom);
        data.put("CircolatoA", dateTo);
        data.put("SogliaRitardoMax", delayThrTop);
        data.put("SogliaRitardoMin", delayThrBottom);
        data.put("TaglioFermate", cutStopsMinTime);
        data.put("TimetableDirectory", placeHolderCartellaTimetable.getText());
        data.put("RollingStockDirectory", placeHolderCartellaRollingStock.getText());
        data.put("DistributionsDirectory", placeHolderCartellaSimulation.getText());
        data.put("FixesFile", placeHolderFileFixes.getText());
        data.put("LogFile", placeHolderLogFile.getText());
        data.put("SeedingEnabled", jCheckBoxEnableSeeding.isSelected());
        data.put("TimetableExportSelected", jCheckBoxExportTimetable.isSelected());
        data.put("RollingStockExportSelected", jCheckBoxExportRollingStock.isSelected());
        data.put("DistributionsExportSelected", jCheckBoxExportSimulation.isSelected());
        data.put("TimeFixesSelected", jCheckBoxUseTimeFixes.isSelected());
        data.put("LogFileSelected", jCheckBoxMakeLogFile.isSelected());
        if (log != null) {
            log.close();
        }
        super.closeTrenoFrame();        
        TimetableFactory.isEditable(this);        
        dispose();
    }

    final void jPanelStochasticComponentShown(ComponentEvent event) {
        
    }

    /**
     * A completeOperation value of 1 runs the save; every other value, including the default 0,
     * runs distribution generation.
     */
    private void completeOperation() {
        if (completeOperation == 1) {
            completeSave();
        } else {
            completeRealDistributionsGeneration();
        }
    }
    
    /**
     * Returns null when the option is not ticked, so the saved setup can tell "not generated"
     * apart from a variance of zero. The spinner value is expected to be a Double; any other type
     * fails the cast.
     */
    private Double getLognormalAccelerationVariance() {
        if (!jCheckBoxGenerateLognormalAcceleration.isSelected()) {
            return null;
        }
        return ((Double) jSpinnerVarianceAcceleration.getValue()).doubleValue();
    }
    
    private Double getLognormalBrakingVariance() {
        if (!jCheckBoxGenerateLognormalBraking.isSelected()) {
            return null;
        }
        return ((Double) jSpinnerVarianceBraking.getValue()).doubleValue();
    }
    
    private Double getLognormalCruisingVariance() {
        if (!jCheckBoxGenerateLognormalCruising.isSelected()) {
            return null;
        }
        return ((Double) jSpinnerVarianceCruising.getValue()).doubleValue();
    }
    
    /**
     * The chosen file name is kept if it already ends in either save extension; otherwise the gzip
     * extension is appended, so "setup" becomes "setup.simsetup.gz".
     */
    private void completeSave() {
        String savePath = saveFileOT.getAbsolutePath();
        
        if (!savePath.endsWith(SAVE_EXTENSION) && !savePath.endsWith(GZIP_SAVE_EXTENSION)) {
            savePath = savePath + GZIP_SAVE_EXTENSION;
        }
        
        // Both fields must hold plain integers, otherwise parseInt throws NumberFormatException
        // before anything is written.
        int oraInizio = Integer.parseInt(jTextOraInizio.getText());
        int durata = Integer.parseInt(jTextDurata.getText());
        
        distribuzioniXMLSave.scriviSalvataggioXML(savePath, 
                "utf-8", 
                trainBundlesDefinitionPanel.getRoot(), 
                jRadioButtonStochastic.isSelected(), 
                managerTM.getDistributions(), 
                getDatiTrainBundles(), 
                colonneSelezionate, 
                deterministicSetupPanel.getDriverPerformancesMap(),
                deterministicSetupPanel.getStepUpDriverValuesMap(), 
                areaSimulazioneModel.getSelectedArea().descrizione, 
                getAssignmentsMap(),
                getDriverPerformances(),
                interfacciaOrario,
                tipoCodiceModel.getSelectedItem(),
                datePickerData.getDate(),
                1,
                oraInizio, 
                durata, 
                adhesion, 
                defaultTurnbackTime, 
                jCheckBoxRequirePlatforms.isSelected(), 
                jCheckBoxExportTimetable.isSelected(), 
                placeHolderCartellaTimetable.getText(),
                jCheckBoxExportRollingStock.isSelected(), 
                placeHolderCartellaRollingStock.getText(), 
                jCheckBoxExportSimulation.isSelected(), 
                placeHolderCartellaSimulation.getText(), 
                placeHolderFileFixes.getText(), 
                getLognormalAccelerationVariance(), 
                getLognormalBrakingVariance(), 
                getLognormalCruisingVariance(),
                jRadioButtonWTTDelays.isSelected(),
                jCheckBoxEnableSeeding.isSelected());
        
        Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaSalvataggio"), testi.getString("ManagerDistribuzioni.Conferma"), 11);
    }
    
    /**
     * Builds automatic distributions for the currently selected tab, registers the new
     * distributions in the manager table, then attaches the generated assignments to that tab's
     * table and refreshes it.
     */
    private void completeRealDistributionsGeneration() {
        Distribution autoDist = Distribution.getAutoDistribution();
        List<Assignment> allAssignments = new LinkedList<Assignment>();
        Map<Distribution, List<Assignment>> distributionsMap = new HashMap<Distribution, List<Assignment>>();
        
        // Generazione associazioni automatiche
        if (jTabbedPaneDistributionsTrenissimo.getSelectedIndex() == 0) { // INITIAL_DELAY
            allAssignments.addAll(assignmentTMInitialDelay.getDistributionAssignments(autoDist, ColumnDescriptor.getDescrittoreOnPeakAsList(testi), true));
            allAssignments.addAll(assignmentTMInitialDelay.getDistributionAssignments(autoDist, ColumnDescriptor.getDescrittoreOffPeakAsList(testi), false));
            distributionsMap = getAutomaticAssignments(allAssignments, DistributionAssignmentType.INITIAL_DELAY); 
            
            List<Distribution> checkIncreaments = managerTM.addDistributions(new ArrayList<Distribution>(distributionsMap.keySet()), true);
            
            for (Distribution newDist : distributionsMap.keySet()) {
                // An assignment is added unless the distribution appears in the list returned by
                // addDistributions and is not of EMPTY type; EMPTY distributions always get their
                // assignments regardless of what addDistributions returned.
                if (!(checkIncreaments.contains(newDist) && newDist.type != DistributionType.EMPTY)) {
                    List<Assignment> assignments = distributionsMap.get(newDist);
                    if (assignments != null) {
                        for (Assignment assignment : assignments) {                            
                            assignmentTMInitialDelay.addAssignment(assignment, newDist);
                        }
                    }
                }  
            }
            assignmentTMInitialDelay.fireTableDataChanged();
        } else if (jTabbedPaneDistributionsTrenissimo.getSelectedIndex() == 1) { // DWELL_TIME                                
            // Dwell time assignments are collected from both the peak table (key 0) and the off
            // peak table (key 1), using the station load factor columns rather than the peak/off
            // peak descriptors used by the other tabs.
            allAssignments.addAll(assignmentTMMapDwellTime.get(0).getDistributionAssignments(autoDist, ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario), true));
            allAssignments.addAll(assignmentTMMapDwellTime.get(1).getDistributionAssignments(autoDist, ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario), false));
            distributionsMap = getAutomaticAssignments(allAssignments, DistributionAssignmentType.DWELL_TIME); 

            List<Distribution> checkIncreaments = managerTM.addDistributions(new ArrayList<Distribution>(distributionsMap.keySet()), true);
            
            for (Distribution newDist : distributionsMap.keySet()) {
                // Same filter as the initial delay branch: only distributions outside the returned
                // list, or of EMPTY type, receive their assignments.
                if (!(checkIncreaments.contains(newDist) && newDist.type != DistributionType.EMPTY)) {
                    List<Assignment> assignments = distributionsMap.get(newDist);
                    if (assignments != null) {
                        for (Assignment assignment : assignments) {
                            // Each assignment goes back to the dwell time table matching its peak
                            // flag, key 0 for peak and key 1 for off peak, so the two tables stay
                            // separate.
                            assignmentTMMapDwellTime.get(assignment.peak ? 0 : 1).addAssignment(assignment, newDist);
                        }
                    }
                }                
            }

            assignmentTMMapDwellTime.get(0).fireTableDataChanged();
            assignmentTMMapDwellTime.get(1).fireTableDataChanged();
        } else if (jTabbedPaneDistributionsTrenissimo.getSelectedIndex() == 3) { // CONNECTION_DELAY
            allAssignments.addAll(assignmentTMConnectionDelay.getDistributionAssignments(autoDist, ColumnDescriptor.getDescrittoreOnPeakAsList(testi), true));
            allAssignments.addAll(assignmentTMConnectionDelay.getDistributionAssignments(autoDist, ColumnDescriptor.getDescrittoreOffPeakAsList(testi), false));
            distributionsMap = getAutomaticAssignments(allAssignments, DistributionAssignmentType.CONNECTION_DELAY); 
            
            List<Distribution> checkIncreaments = managerTM.addDistributions(new ArrayList<Distribution>(distributionsMap.keySet()), true);
            
            for (Distribution newDist : distributionsMap.keySet()) {
                // Same filter as the initial delay branch, applied to the connection delay table.
                if (!(checkIncreaments.contains(newDist) && newDist.type != DistributionType.EMPTY)) {
                    List<Assignment> assignments = distributionsMap.get(newDist);
                    if (assignments != null) {
                        for (Assignment assignment : assignments) {                            
                            assignmentTMConnectionDelay.addAssignment(assignment, newDist);
                        }
                    }
                }  
            }
            assignmentTMConnectionDelay.fireTableDataChanged();
        }        
    }

    final void jButtonAssignDistributionOffPeakActionPerformed(ActionEvent event) {
        Distribution selected = getSelectedDistribution();
        if (selected == null) {
            return;
        }
        
        assignmentTMMapDwellTime.get(1).assignDistribution(selected);
    }

    final void jButtonAssignDistributionPeakActionPerformed(ActionEvent event) {
        Distribution selected = getSelectedDistribution();
        if (selected == null) {
            return;
        }

        assignmentTMMapDwellTime.get(0).assignDistribution(selected);
    }

    /**
     * Assigns the selected distribution to both the peak and the off peak dwell time tables.
     */
    final void jButtonAssignDistributionActionPerformed(ActionEvent event) {
        Distribution selected = getSelectedDistribution();
        if (selected == null) {
            return;
        }
        
        for (Integer peak : assignmentTMMapDwellTime.keySet()) {
            assignmentTMMapDwellTime.get(peak).assignDistribution(selected);
        }
    }
        
    /**
     * Returns the union of distributions referenced by every assignment table; duplicates across
     * tables collapse in the set.
     */
    private Set<Distribution> getUsedDistributions() {
        Set<Distribution> usedDistributions = new HashSet<Distribution>();
        usedDistributions.addAll(assignmentTMInitialDelay.getUsedDistributions());
        for (Integer peak : assignmentTMMapDwellTime.keySet()) {
            usedDistributions.addAll(assignmentTMMapDwellTime.get(peak).getUsedDistributions());
        }
        usedDistributions.addAll(assignmentTMDepartureInaccuracy.getUsedDistributions());
        usedDistributions.addAll(assignmentTMConnectionDelay.getUsedDistributions());
        // Besides collecting the distributions, this call also rebuilds the dwell time combo box,
        // so every caller triggers a UI refresh as a side effect.
        redefineDistributionsComboBox();
        return usedDistributions;
    }

    final void jComboBoxDistributionsDwellTimeActionPerformed(ActionEvent event) {
        // While the combo box is being rebuilt its selection events are ignored, so the stored
        // index keeps the user's last real choice; index -1 (no selection) is never stored.
        if (!rebuildingComboBox && jComboBoxDistributionsDwellTime.getSelectedIndex() != -1) {
            lastSelectedIndexInComboBoxDwellTime = jComboBoxDistributionsDwellTime.getSelectedIndex();
        }
    }

    final void jButtonDeleteAllOffPeakActionPerformed(ActionEvent event) {
        clearAssignments(false);
    }

    /**
     * Copies selections from the peak table (0) into the off peak table (1).
     */
    final void jButtonCopyPeakToOffPeak1ActionPerformed(ActionEvent event) {
        assignmentTMMapDwellTime.get(0).copySelections(assignmentTMMapDwellTime.get(1));
    }

    final void jButtonDeleteAllOnPeakActionPerformed(ActionEvent event) {
        clearAssignments(true);
    }

    /**
     * Copies in the opposite direction, from off peak (1) into peak (0), even though the handler
     * name says peak to off peak.
     */
    final void jButtonCopyPeakToOffPeakActionPerformed(ActionEvent event) {
        assignmentTMMapDwellTime.get(1).copySelections(assignmentTMMapDwellTime.get(0));
    }

    /**
     * Does nothing when the manager is empty. On confirmation it clears the manager and every
     * assignment table, peak and off peak included. The combo box is rebuilt even if the user
     * cancels.
     */
    final void jButtonDeleteAllDistributionsActionPerformed(ActionEvent event) {
        if (managerTM.getDistributions().isEmpty()) {
            return;
        }
        
        if (Dialogs.askChoiceWithOptions(this, testi.getString("ManagerDistribuzioni.ConfermaEliminazioneTutteDistribuzioni"), testi.getString("ManagerDistribuzioni.Conferma"), Dialogs.YES_NO_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE) == Dialogs.YES_RESULT) {
            managerTM.clear();
            assignmentTMInitialDelay.clear(false);            
            assignmentTMMapDwellTime.get(0).clear(false);
            assignmentTMMapDwellTime.get(1).clear(false);
            assignmentTMDepartureInaccuracy.clear(false);
            assignmentTMConnectionDelay.clear(false);
        }  
        redefineDistributionsComboBox();
    }

    final void jButtonAddDistributionFromFileActionPerformed(ActionEvent event) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        String[] extensions = { ".xml", GZIP_SAVE_EXTENSION, SAVE_EXTENSION, DISTRIBUTION_EXTENSION, ".csv", ".trenodistr" };
        
        SimpleFileFilter filter = new SimpleFileFilter(extensions);
        fileChooser.setFileFilter(filter);
        
        // Failing to read the stored default directory is ignored, and the chooser then opens at
        // its normal starting location.
        try {
            if (trenoBase.getDefaultData("TrenissimoSimSetup").containsKey("Directory")) {
                fileChooser.setCurrentDirectory((File)trenoBase.getDefaultData("TrenissimoSimSetup").get("Directory"));
            }
        } catch (Exception e) {            
        }
        
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {            
            File selectedFile = fileChooser.getSelectedFile();
            
            // The file type is chosen only by name suffix. Save and distribution files also get
            // their histograms recalculated with argument 1 after loading, while .xml and .csv
            // files are added without that step.
            if (selectedFile.getName().endsWith(".xml")) {
                LettoreDistribuzioni reader = new LettoreDistribuzioni(trenoBase);
                reader.apriFileDistribuzioni(selectedFile.getAbsolutePath());
                List<String> userDistributionNames = reader.listaDistribuzioni();
                
                // The repetition flag is set only if at least one incoming name is already in the
                // manager and the user confirms; otherwise it stays false.
                boolean increaseRepetition = isAllowOverwriteByName(userDistributionNames);
                
                for (String name : userDistributionNames) {
                    Map percentili = reader.leggiDistribuzioneLineareATratti(name).percentualiDistribuzione; 
                    Distribution distribution = new Distribution(name, percentili, null); 
                    
                    managerTM.addDistribution(distribution, increaseRepetition);
                }
            } else if (selectedFile.getName().endsWith(DISTRIBUTION_EXTENSION) || selectedFile.getName().endsWith(SAVE_EXTENSION) || selectedFile.getName().endsWith(GZIP_SAVE_EXTENSION)) {
                DistribuzioniMicroXML distrReader = new DistribuzioniMicroXML(selectedFile, testi);
                
                // Legge il file di salvataggio o un altro formato di lista di distribuzioni
                List<Distribution> distributions = distrReader.leggiDistribuzioni();
                
                boolean increaseRepetition = isAllowOverwriteByDistribution(distributions, false);                
                for (Distribution distribution : distributions) {
                    distribution.calculateHistogram(1);
                    managerTM.addDistribution(distribution, increaseRepetition);
                }
                
            } else if (selectedFile.getName().endsWith(".csv")) {
                LettoreDistribuzioni reader = new LettoreDistribuzioni(trenoBase);
                List<Distribution> distributions = reader.leggiDistribuzioniDaR(selectedFile, 1);
                
                boolean increaseRepetition = isAllowOverwriteByDistribution(distributions, false);               
                managerTM.addDistributions(distributions, increaseRepetition);
            } else if (selectedFile.getName().endsWith(".trenodistr")) {
                LettoreDistribuzioni reader = new LettoreDistribuzioni(trenoBase);
                List<Distribution> distributions = reader.leggiDistribuzioniDaTreno(selectedFile, 1);
                
                boolean increaseRepetition = isAllowOverwriteByDistribution(distributions, false);
                for (Distribution distribution : distributions) {
                    distribution.calculateHistogram(1);
                    managerTM.addDistribution(distribution, increaseRepetition);
                }
            }
        }
        redefineDistributionsComboBox();
    }
    
    /**
     * Returns true only when a name clash exists and the dialog answer equals 11. With no clash,
     * the user is never asked.
     */
    private boolean isAllowOverwriteByName(Collection<String> userDistributionNames) {
        boolean askForSkippingIncrement = false;
        for (String name : userDistributionNames) {
            if (managerTM.getUsedNames().contains(name)) {
                askForSkippingIncrement = true;
                break;
            }
        }
        
        boolean increaseRepetition = false;
        if (askForSkippingIncrement) {
            increaseRepetition = Dialogs.askYesNo(this, testi.getString("Distribuzioni.sovrascriviNomiDistribuzioni"), testi.getString("Distribuzioni.nomiDistribuzioniEsistenti"), Dialogs.YES_NO_OPTION_TYPE) == Dialogs.YES_RESULT;
        }
        return increaseRepetition;
    }
    
    /**
     * Same check as isAllowOverwriteByName but on distribution names; skipping only changes the
     * message shown in the dialog.
     */
    private boolean isAllowOverwriteByDistribution(Collection<Distribution> userDistributionNames, boolean skipping) {
        boolean askForSkippingIncrement = false;
        for (Distribution distribution : userDistributionNames) {
            if (managerTM.getUsedNames().contains(distribution.getName())) {
                askForSkippingIncrement = true;
                break;
            }
        }
        
        boolean increaseRepetition = false;
        if (askForSkippingIncrement) {
            increaseRepetition = Dialogs.askYesNo(this, skipping ? testi.getString("Distribuzioni.sovrascriviNomiDistribuzioniConSkip") : testi.getString("Distribuzioni.sovrascriviNomiDistribuzioni"), testi.getString("Distribuzioni.nomiDistribuzioniEsistenti"), Dialogs.YES_NO_OPTION_TYPE) == Dialogs.YES_RESULT;
        }
        return increaseRepetition;
    }

    final void jButtonDeleteSelectedDistributionsActionPerformed(ActionEvent event) {
        List<Integer> selectedDistributionsIndices = getSortedSelectedRows();
        if (selectedDistributionsIndices.isEmpty()) {
            return;
        }
        
        // Deletion goes ahead only when the dialog returns 11; any other answer cancels.
        if (Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaEliminazione"), testi.getString("ManagerDistribuzioni.ConfermaEliminazioneTitolo"), Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT) {
            return;
        }
        
        // Rows are removed from the highest model index down so that each removal leaves the
        // indices still to be processed unchanged; removing in ascending order would shift later
        // rows and delete the wrong distributions.
        Collections.sort(selectedDistributionsIndices, Collections.reverseOrder());
        for (int index : selectedDistributionsIndices) {
            // Each removed distribution is also removed from every assignment table so that no
            // assignment keeps pointing at a distribution that is gone.
            Distribution removingDistribution = managerTM.remove(index);
            assignmentTMInitialDelay.removeDistribution(removingDistribution);            
            for (Integer peak : assignmentTMMapDwellTime.keySet()) {
                assignmentTMMapDwellTime.get(peak).removeDistribution(removingDistribution);
            }           
            assignmentTMDepartureInaccuracy.removeDistribution(removingDistribution);
            assignmentTMConnectionDelay.removeDistribution(removingDistribution);
        }
        // The selection marker and histogram are reset because the rows they referred to may no
        // longer exist.
        lastSelectedRow = -1;
        updateHistogram(null, "");
        redefineDistributionsComboBox();
    }

    /**
     * Selected view rows are converted to model indices because the table may be sorted or
     * filtered; the list comes back in selection order, not sorted, so callers that remove by
     * index must sort it themselves.
     */
    private List<Integer> getSortedSelectedRows() {
        List<Integer> selectedRows = new LinkedList<Integer>();
        
        for (int row : this.jTableDistributionsManager.getSelectedRows()) {
            selectedRows.add(jTableDistributionsManager.convertRowIndexToModel(row));
        }
        return selectedRows;
    }

	/**
	 * Se è selezionata una sola distribuzione che non è custom, automatica o vuota,
	 * apre un dialogo di editing della distribuzione.
	 * Altrimenti apre la finestra per il taglio delle distribuzioni selezionate
	 * (escluse quelle automatiche, vuote e custom senza istogramma).
	 * 
	 * @param evt
	 */
    void jButtonEditSelectedDistributionActionPerformed(java.awt.event.ActionEvent evt) {                                                        
        List<Integer> sel = getSortedSelectedRows();
        if (sel.isEmpty())
        	return;
        
        // Cleared first so a later callback from the cut window or a new dialog is not treated as
        // an edit of a previous selection.
        editing = false;
        
    	boolean distWasCustom = false;
        if (sel.size()==1) {
    		// A single selection of a parametric type (not CUSTOM, AUTO or EMPTY) opens the editor
    		// on a copy, so the stored distribution stays unchanged until the dialog reports back;
    		// editing=true tells the callback to replace rather than add.
    		Distribution d = managerTM.getIthDistribution(sel.get(0));
			DistributionType type = d.type;
			if (type != DistributionType.CUSTOM && type != DistributionType.AUTO && type != DistributionType.EMPTY) {
				distWasCustom = true;
				editing = true;
				GeneraDistribuzioneDialog dialog = new GeneraDistribuzioneDialog(this, this, d.getName(), testi, 1);
				dialog.useDistribution( new Distribution(d) );
				dialog.setVisible(true);
			}
        }
        
        // Reached for multiple selections or for a single CUSTOM, AUTO or EMPTY row; those cases
        // go to the cut window instead of the editor.
        if (!distWasCustom) {
            
        	cuttingDistributions.clear();
        	
        	for (int row: sel) {
        		Distribution d = managerTM.getIthDistribution(row);
        		// AUTO and EMPTY carry no histogram to cut, and a null row is skipped so a stale
        		// selection index cannot break the loop.
        		if (d==null  ||  d.type==DistributionType.AUTO  ||  d.type==DistributionType.EMPTY)
        			continue;
        		// A CUSTOM distribution with an empty histogram has nothing to cut and would spoil
        		// the min/max bounds.
        		if ( d.type==DistributionType.CUSTOM  &&  d.histogram.isEmpty() )
        			continue;
            	cuttingDistributions.add(d);
            }
            
        	// mostra finestra per il taglio solo se non tutte le distribuzioni
        	// sono vuote o non-distribution (es.:automatica)
            if ( !cuttingDistributions.isEmpty() ) {
            	// The bounds start at the opposite extremes so the first distribution always sets
            	// both; for two distributions spanning 2..10 and -3..6 the window opens on -3..10.
            	int min = Integer.MAX_VALUE;
            	int max = Integer.MIN_VALUE;
            	for (Distribution d: cuttingDistributions) {
            		if (min > d.getMin())
            			min = d.getMin();
            		if (max < d.getMax())
            			max = d.getMax();
            	}
                new CutFrame(this, min, max, 1).setVisible(true);
            	// The frame stays disabled while the cut window is open; CutFrame receives this
            	// frame as owner and is expected to enable it again when done.
            	this.setEnabled(false);
            }
        }
    }                                                       

    /**
     * Attiva il dialog per aggiungere una nuova distribuzione custom.
     * 
     * @param evt
     */
    void jButtonAddNewDistributionActionPerformed(java.awt.event.ActionEvent evt) {                                                  
        // A new distribution is added, not an edit, so the dialog callback must not overwrite an
        // existing one.
        editing = false;
        new GeneraDistribuzioneDialog(this, this, "", testi, 1).setVisible(true);
    }                                                 

    void jButtonCaricaActionPerformed(java.awt.event.ActionEvent evt) {                                              
        loadData();
    }                                             

    void jButtonSalvaActionPerformed(java.awt.event.ActionEvent evt) {                                            
        saveData();
    }                                           

    void jButtonConfermaListaActionPerformed(java.awt.event.ActionEvent evt) {                                                     
        trainBundlesDefinitionPanel.createTree(interfacciaOrario, interfacciaOrario.getGestoreNumeri().getIDTrenoDaNumeroGlobMultiplo(jTextAreaTreni.getText()), tipoCodiceModel.getSelectedItem() );
        updateAssignTM();
        // After the trains are confirmed the area can no longer be changed, since the tree and
        // assignment tables were built for it.
        jComboBoxSimArea.setEnabled(false);
    }                                                    

    void jButtonPopolaListaTreniActionPerformed(java.awt.event.ActionEvent evt) {                                                        
        // The train list depends on the simulation area, so a missing area stops the operation
        // with a warning.
        if ( areaSimulazioneModel.getSelectedArea()==null ) {
            Dialogs.showMessage(this, testi.getString("Distribuzioni.selezionareAreaSimulazione"), Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        try {
            setTextAreaTreni(getTreniAttiviDaParametriFinestra());
        } catch (Exception e) {
        	Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.erroreNumeri"), "", Dialogs.ERROR_MESSAGE_TYPE);
        }
    }                                                       

    /**
     * Visualizza nella textarea i numeri dei treni ricevuti, ordinati
     * 
     * @param treni treni da visualizzare
     */
    private void setTextAreaTreni(Collection<TrenoRiferimento> treni) {
    	
    	List<String> supporto = new LinkedList<>();
    	for(TrenoRiferimento treno:treni) {
    		supporto.add(interfacciaOrario.getGestoreNumeri().getNumeroTreno(treno));
    	}
    	// Sorted with the train-number comparator so numbers appear in train order rather than
    	// plain string order.
    	Collections.sort(supporto, new TrainNumberComparator());
    	
        jTextAreaTreni.setText( String.join(", ", supporto) );
    }
    
    /**
     * Aggiorna la lista dei gruppi di stazioni e il tipo codice del pannello di setup deterministico.
     * 
     * @param evt
     */
    void jComboBoxTipiCodiceItemStateChanged(java.awt.event.ItemEvent evt) {                                             
        
        // Events fired while the window is still being set up are ignored, as the panels it
        // updates may not exist yet.
        if (!inizializzato)
            return;
        
        aggiornaListaGruppiStazioni();
        deterministicSetupPanel.updateTipoCodice(tipoCodiceModel.getSelectedItem());
    }                                            

    
    void jTableAssignDistributionsOnPeakDwellTimeMouseClicked(java.awt.event.MouseEvent evt) {                                                              
        // Key 0 of the dwell-time map is the on-peak table model, key 1 the off-peak one; the same
        // pairing is used by every dwell-time handler.
        distributionsTableNavigated(assignmentTMMapDwellTime.get(0), jTableAssignDistributionsOnPeakDwellTime);
    }                                                             

    void jTableAssignDistributionsOffPeakDwellTimeMouseClicked(java.awt.event.MouseEvent evt) {                                                               
    	distributionsTableNavigated(assignmentTMMapDwellTime.get(1), jTableAssignDistributionsOffPeakDwellTime);
    }                                                              
    
    /**
     * Nella tabella di assegnazione è stata selezionata una cella: si evidenzia l'assegnazione rispetto alla lista generale.
     * Nel manager, la riga della distribuzione individuata viene selezionata e resa visibile.
     * Nella tabella, la cella selezionata viene mantenuta selezionata.
     * 
     * @param tm è il modello di tabella in uso (tra quelli di assegnazione)
     * @param table è la JTable nella GUI associata al modello
     */
	private void distributionsTableNavigated(AssignDistributionsTableModel tm, JTable table) {
		int itable = table.getSelectedRow();
    	int jtable = table.getSelectedColumn();
    	if (itable == -1 || jtable == -1)
    		return;
    	// View and model indices differ when the table is sorted or columns are moved, so the
    	// value is read through the model indices.
    	int imodel = table.convertRowIndexToModel(itable);
    	int jmodel = table.convertColumnIndexToModel(jtable);
    	if (imodel == -1 || jmodel == -1)
    		return;
    	
    	Object s = tm.getValueAt(imodel, jmodel);
    	// Only string cells hold a distribution name; other cells (train data, empty) do not move
    	// the manager selection.
    	if (s != null && s.getClass().equals(String.class)) {
	    	Integer idx = managerTM.getDistributionPositionByName(s.toString());
	    	if (idx == null)
	    		return;
	    	
			// The position returned by the manager model is a model index; it is converted to the
			// view index before selecting, since the manager table may be sorted.
			idx = jTableDistributionsManager.convertRowIndexToView(idx);
	    	jTableDistributionsManager.setRowSelectionInterval(idx, idx);
			Rectangle r = jTableDistributionsManager.getCellRect(idx, 0, true);
			jTableDistributionsManager.scrollRectToVisible(r);
    	}
		
		// Changing the manager selection can clear this table's selection, so the clicked cell is
		// selected again at the end.
		table.addRowSelectionInterval(itable, itable);
		table.addColumnSelectionInterval(jtable, jtable);
	}

	/**
	 * Apre la finestra per il taglio delle distribuzioni custom selezionate
	 * nelle tabelle di assegnazione indicate.
	 * 
	 * @param models
	 */
	private void cutSelectedDistributions(Collection<AssignDistributionsTableModel> models) {
		// trova i bound max, min delle distribuzioni selezionate (con alcune regole), e compila "cuttingDistributions"
        Integer max = null;
        Integer min = null;
        Set<Distribution> tagliandi = new HashSet<Distribution>();
        for (AssignDistributionsTableModel m : models) {
            for (Distribution d: m.getSelectedDistributions()) {
            	if (d.type==DistributionType.CUSTOM) {
            		Integer dmin = d.getMin();
            		Integer dmax = d.getMax();
                	// A CUSTOM distribution without bounds is left out of both the bounds and the
                	// set to cut.
                	if (dmin==null || dmax==null)
            			continue;
                	// controllo min-max per i bound di default della finestra per il taglio
            		if (min==null)
                		min=dmin;
                	else
                		if (min>dmin) 
                			min=dmin;
            		if (max==null)
                		max=dmax;
                	else
                		if (max<dmax)
                			max=dmax;
                	// si aggiunge la distribuzione personalizzata ai tagliandi
            		tagliandi.add(d);
            	}
            }
        }
        // Only CUSTOM distributions are cut from the assignment tables; if none qualify the user
        // is warned and min/max stay null, so the window must not be opened.
        if (tagliandi.isEmpty()) {
        	Dialogs.showMessageWithType(this, testi.getString("TaglioDistribuzioni.nessunaDistribuzioneCustomSelezionata"), "", Dialogs.ERROR_MESSAGE_TYPE);
            return;
        }
        
        // compilazione liste tagliandi
        cuttingDistributions.clear();
        // The collected set replaces the previous contents so the cut window only acts on the
        // distributions selected now.
        cuttingDistributions.addAll(tagliandi);
        // mostra finestra per il taglio
        new CutFrame(this, min, max, 1).setVisible(true);
    	this.setEnabled(false);
	}

	void jButtonCutAllSelectedCustomDwellTimeActionPerformed(java.awt.event.ActionEvent evt) {
		cutSelectedDistributions(assignmentTMMapDwellTime.values());
	}

	
	void jButtonGenerateFromRealDwellTimeActionPerformed(java.awt.event.ActionEvent evt) {
        // Marks which operation the settings frame completes when it returns; the frame is
        // disabled until then. The saved extraction parameters are passed in so the user sees the
        // last values used.
        completeOperation = 2;
        RealDistributionsSettingsFrame inst = new RealDistributionsSettingsFrame(this, trenoBase);
        inst.setParameters(dateFrom, dateTo, headCut, tailCut, weekdays, 
        					delayThrTop, delayThrBottom, cutStopsMinTime);
        this.setEnabled(false);
        inst.setVisible(true);
	}

    void jButtonRemoveAssignmentsDwellTimeActionPerformed(java.awt.event.ActionEvent evt) {                  
    	assignmentTMMapDwellTime.get(0).removeSelectedAssignments();
    	assignmentTMMapDwellTime.get(1).removeSelectedAssignments();
    	// Removing assignments can change which distributions are in use, so the combo box lists
    	// are rebuilt.
    	redefineDistributionsComboBox();
    }
    
    /**
     * Evidenzia nel manager delle distribuzioni la distribuzione assegnata nella cella selezionata.
     */
    void jTableAssignDistributionsOnPeakDwellTimeKeyReleased(java.awt.event.KeyEvent evt) {
        distributionsTableNavigated(assignmentTMMapDwellTime.get(0), jTableAssignDistributionsOnPeakDwellTime);
	}

    void jTableAssignDistributionsOffPeakDwellTimeKeyReleased(java.awt.event.KeyEvent evt) {                                                              
        distributionsTableNavigated(assignmentTMMapDwellTime.get(1), jTableAssignDistributionsOffPeakDwellTime);
	}                                                              

    void jButtonDeleteUnusedDistributionsActionPerformed(java.awt.event.ActionEvent evt) {                                                         
    	// se genuinamente si vogliono eliminare le distribuzioni inutilizzate
        if ( Dialogs.askChoiceWithOptions(
            this,
            testi.getString("ManagerDistribuzioni.ConfermaEliminazioneDistribuzioniInutilizzate"),
            testi.getString("ManagerDistribuzioni.Conferma"),
            Dialogs.YES_NO_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE) == Dialogs.YES_RESULT )
        {
            managerTM.keepDistributions(getUsedDistributions());
        }    
        redefineDistributionsComboBox();
    }                                                        

    void jButtonExportSelectedDistributionsActionPerformed(java.awt.event.ActionEvent evt) {
        new ExportDistribuzioniDialog(this, true, jTableDistributionsManager.getSelectedRows()).setVisible(true);
    }

    void jButtonExportAllDistributionsActionPerformed(java.awt.event.ActionEvent evt) {
        int rowCount = jTableDistributionsManager.getRowCount();
        int[] rows = new int[rowCount];
        for (int row = 0; row < rowCount; row++)
            rows[row] = row;
        new ExportDistribuzioniDialog(this, true, rows).setVisible(true);
    }

    /**
     * Aggiunge al manager una copia di ciascuna distribuzione selezionata
     * (escluse quelle vuote e automatiche) e seleziona l'ultima riga.
     * 
     * @param evt
     */
    void jButtonAddCopyActionPerformed(java.awt.event.ActionEvent evt) {
    	
    	List<Integer> sel = getSortedSelectedRows();
        // A lone -1 means no row is selected, so there is nothing to copy.
        if (sel.isEmpty() || (sel.size()==1 && sel.get(0)==-1))
            return;
        
    	// The originals are collected first so that adding copies to the manager does not shift
    	// the rows still to be read.
    	List<Distribution> copie = new ArrayList<>();
    	for (int row: sel)
            copie.add( managerTM.getIthDistribution(row) );
    	
    	for (Distribution original: copie) {
    		if (original.type==DistributionType.EMPTY  ||  original.type==DistributionType.AUTO)
        		continue;
    		managerTM.addDistribution( new Distribution(original), false );
    	}
    	
        redefineDistributionsComboBox();
        // The new copies are appended at the end, so the last row is selected; if every selected
        // row was EMPTY or AUTO this selects the previous last row.
        jTableDistributionsManager.setRowSelectionInterval(managerTM.getRowCount()-1, managerTM.getRowCount()-1);
    }

    
    /**
     * For each distribution used in the given tables, looks for a manager entry named "<name> -
     * fit" and puts it in place of the original wherever it is assigned, then reports how many
     * cells were replaced.
     */
    private void replaceWithFittedDistributions(Collection<AssignDistributionsTableModel> models) {
    	
    	int replacedCount = 0;
    	for (AssignDistributionsTableModel m: models) {
    		for (Distribution d: m.getUsedDistributions()) {
    			Integer position = managerTM.getDistributionPositionByName(d.getName()+" - fit");
    			if (position != null)
    				replacedCount += m.replaceDistributionIfAssigned( d, managerTM.getIthDistribution(position) );
    		}
    	}
    	
    	String explanation = "";
    	// With zero replacements an explanation is appended and the message is shown as an error;
    	// otherwise it is a plain information message.
    	if (replacedCount == 0)
    		explanation = "\n\n" + testi.getString("ManagerDistribuzioni.spiegazioneSostituzioneConFit");
    		
        Dialogs.showMessageWithType(
    		this, 
    		MessageFormat.format( testi.getString("ManagerDistribuzioni.risultatoSostituzioneConFit"), replacedCount ) + explanation,
    		explanation.equals("") ? "": testi.getString("Distribuzioni.Errore"),
            explanation.equals("") ? 11 : 2
    	);
    }
    
    // apre messaggio di conferma o di errore
    void jButtonReplaceWithFittedDistributionsDwellTimeActionPerformed(java.awt.event.ActionEvent evt) {
    	replaceWithFittedDistributions(assignmentTMMapDwellTime.values());
	}
    
	// CODICE EVIDENZIAZIONE IN-TABELLA PER INITIAL-DELAY

    void jTableAssignDistributionsInitialDelayMouseClicked(java.awt.event.MouseEvent evt) {
        distributionsTableNavigated(assignmentTMInitialDelay, jTableAssignDistributionsInitialDelay);
    }

    void jTableAssignDistributionsInitialDelayKeyReleased(java.awt.event.KeyEvent evt) {
        distributionsTableNavigated(assignmentTMInitialDelay, jTableAssignDistributionsInitialDelay);
    }

    void jButtonCutAllSelectedCustomInitialDelayActionPerformed(java.awt.event.ActionEvent evt) {
        cutSelectedDistributions(Arrays.asList(assignmentTMInitialDelay));
    }

    void jButtonGenerateFromRealInitialDelayActionPerformed(java.awt.event.ActionEvent evt) {
        completeOperation = 2;
        RealDistributionsSettingsFrame inst = new RealDistributionsSettingsFrame(this, trenoBase);
        inst.setParameters(dateFrom, dateTo, headCut, tailCut, weekdays, 
        					delayThrTop, delayThrBottom, cutStopsMinTime);
        this.setEnabled(false);
        inst.setVisible(true);
    }

    void jButtonRemoveAssignmentsInitialDelayActionPerformed(java.awt.event.ActionEvent evt) {
    	assignmentTMInitialDelay.removeSelectedAssignments();
    }

    void jComboBoxDistributionsInitialDelayActionPerformed(java.awt.event.ActionEvent evt) {
        
        // While the combo box is being rebuilt its selection changes are not the user's, so they
        // must not overwrite the remembered index; -1 means nothing selected and is ignored too.
        if (!rebuildingComboBox)
            if (jComboBoxDistributionsInitialDelay.getSelectedIndex()!=-1)
                lastSelectedIndexInComboBoxInitialDelay = jComboBoxDistributionsInitialDelay.getSelectedIndex();
    }

    void jButtonAssignDistributionInitialDelayActionPerformed(java.awt.event.ActionEvent evt) {
        Distribution d = getSelectedDistribution();
        // Nothing happens when no distribution is chosen in the list.
        if (d==null) return;
        assignmentTMInitialDelay.assignDistribution(d);
    }
    
    void jButtonReplaceWithFittedDistributionsInitialDelayActionPerformed(java.awt.event.ActionEvent evt) {
    	replaceWithFittedDistributions(Arrays.asList(assignmentTMInitialDelay));
    }
	
	// CODICE EVIDENZIAZIONE IN-TABELLA PER DEPARTURE-INACCURACY

    void jTableAssignDistributionsDepartureInaccuracyMouseClicked(java.awt.event.MouseEvent evt) {
    	distributionsTableNavigated(assignmentTMDepartureInaccuracy, jTableAssignDistributionsDepartureInaccuracy);
    }

    void jTableAssignDistributionsDepartureInaccuracyKeyReleased(java.awt.event.KeyEvent evt) {
    	distributionsTableNavigated(assignmentTMDepartureInaccuracy, jTableAssignDistributionsDepartureInaccuracy);
    }

    void jButtonCutAllSelectedCustomDepartureInaccuracyActionPerformed(java.awt.event.ActionEvent evt) {
        cutSelectedDistributions(Arrays.asList(assignmentTMDepartureInaccuracy));
    }

    void jButtonRemoveAssignmentsDepartureInaccuracyActionPerformed(java.awt.event.ActionEvent evt) {
    	assignmentTMDepartureInaccuracy.removeSelectedAssignments();
    }

    void jComboBoxDistributionsDepartureInaccuracyActionPerformed(java.awt.event.ActionEvent evt) {        
        // Same rule as for the initial-delay box: only user selections during normal operation are
        // remembered.
        if (!rebuildingComboBox)
            if (jComboBoxDistributionsDepartureInaccuracy.getSelectedIndex()!=-1)
                lastSelectedIndexInComboBoxDepartureInaccuracy = jComboBoxDistributionsDepartureInaccuracy.getSelectedIndex();
    }

    void jButtonAssignDistributionDepartureInaccuracyActionPerformed(java.awt.event.ActionEvent evt) {
        Distribution d = getSelectedDistribution();
        if (d==null) return;
        assignmentTMDepartureInaccuracy.assignDistribution(d);
    }
    
    void jButtonReplaceWithFittedDistributionsDepartureInaccuracyActionPerformed(java.awt.event.ActionEvent evt) {
    	replaceWithFittedDistributions(Arrays.asList(assignmentTMDepartureInaccuracy));
    }
    
    // CODICE GESTIONE STOCASTICA
    
    void jRadioButtonStochasticStateChanged(javax.swing.event.ChangeEvent evt) {
    }

    /**
     * Crea la cartella temp del timetable, o ne pulisce il contenuto se già esiste
     * 
     * @return true se la cartella è pronta, false in caso di errore
     */
    private boolean creaCartellaTimetableTemp() {
    	try {
        	// pulizia cartella Timetable
        	cartellaTimetableTemp = new File(TrenoMain.baseDir + "micro"+ File.separator + "temp"+ File.separator + "timetable");
    		if (cartellaTimetableTemp.exists()) {
    			File[] contenuto = cartellaTimetableTemp.listFiles();
    			// Only direct files are deleted; a subfolder that is not empty fails to delete and
    			// is left in place without an error.
    			for(File file:contenuto) {
    				file.delete();
    			}
    		}
    		else {
    			cartellaTimetableTemp.mkdirs();
    		}
    		return true;
    	}
    	catch (Exception e){
    		return false;
    	}
    }
    
    /**
     * Crea la cartella temp della simulazione, o ne pulisce il contenuto se già esiste,
     * e vi copia il "settings.xml" della cartella di simulazione, se presente
     * 
     * @return true se l'operazione è riuscita, false in caso di errore
     */
    private boolean creaCartellaSimulationTemp() {
    	try {
        	// pulizia cartella Simulation
        	cartellaSimulationTemp = new File(TrenoMain.baseDir + "micro"+ File.separator + "temp"+ File.separator + "simulation");
    		if (cartellaSimulationTemp.exists()) {
    			File[] contenuto = cartellaSimulationTemp.listFiles();
    			for(File file:contenuto) {
    				file.delete();
    			}
    		}
    		else {
    			cartellaSimulationTemp.mkdirs();
    		}
    		// The settings file is copied only if present in the simulation folder;
    		// cartellaSimulation must already be set, otherwise the exception is caught and false
    		// is returned.
    		File source = new File(cartellaSimulation.getAbsolutePath()+ File.separator + "settings.xml");
    		if (source.exists()) {
    			FileUtils.copyToDirectory(source, cartellaSimulationTemp);
    		}
    		return true;
    	}
    	catch (Exception e){
    		return false;
    	}
    }
   

    /**
     * Exports the files to the Trenissimo folders
     * @param evt : event
     */
    final void jButtonExportToTrenissimoActionPerformed(ActionEvent evt) {
        
        // Both destinations are reset first, so a folder left over from an earlier run is never
        // reused when its checkbox is now off.
        cartellaTimetable = null;
        cartellaSimulation = null;

        if (jCheckBoxExportTimetable.isSelected()) {
            cartellaTimetable = new File(placeHolderCartellaTimetable.getText());
            if (!(cartellaTimetable.exists() && cartellaTimetable.isDirectory())) {
                Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.cartellaExportTimetableNonValida"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);


                return;
            }
            
            // The temporary folder is created before any other validation. A later early return
            // can therefore leave it behind.
            if (!creaCartellaTimetableTemp()) {
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.creazioneCartellaTimetableTemporaneaFallita"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
                
                return;
                
            }

            
        }
        if (jCheckBoxExportSimulation.isSelected()) {
            cartellaSimulation = new File(placeHolderCartellaSimulation.getText());
            if (!(cartellaSimulation.exists() && cartellaSimulation.isDirectory())) {
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.cartellaExportSimNonValida"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);

                return;
            }
    
            
                if (!creaCartellaSimulationTemp()) {
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.creazioneCartellaSimTemporaneaFallita"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
                
                return;
                }
            
        }
        List timeFixes;
        List offTrains;
        Map seedLocalita;
        Map seedPerformance;
        
        try{
            // Fixes are read before the empty-selection and train-count checks. The user may
            // answer fixes dialogs and only then be told there is nothing to export.
            TrenissimoFixes fixes = getTrenissimoFixes();
            
            if(fixes == null){
                timeFixes = null;
                offTrains = null;
                seedLocalita = null;
                seedPerformance = null;
            }else{
                timeFixes = fixes.getTimeFixes();
                offTrains = fixes.getOffTrains();
                // Seed maps are forwarded only when seeding is on, even if the fixes file contains
                // seeds.
                if(jCheckBoxEnableSeeding.isSelected()){
                    seedLocalita = fixes.getMapSeedLocalitaTreni();
                    seedPerformance = fixes.getMapSeedPerformanceTreni();
                }else{
                    seedLocalita = null;
                    seedPerformance = null;
                }
            }
        }catch(IllegalArgumentException e){
            return;
        }
        
        
        // At least one of timetable, rolling stock or simulation must be selected. A
        // rolling-stock-only export passes this check even though no folder is validated for it
        // here.
        if (!(jCheckBoxExportTimetable.isSelected() || jCheckBoxExportRollingStock.isSelected() || jCheckBoxExportSimulation.isSelected())) {
            Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.nessunDatoDaEsportareSelezionato"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        if (trainBundlesDefinitionPanel.getNTrains() == 0) {
            Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.nessunTrenoDaEsportare"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        
        //
        //check on classification names that must not be empty
        //

	//get the children of the root node
	Enumeration enumeration = trainBundlesDefinitionPanel.getRoot().children();

	//iterate overs the children of the root (the tree nodes)
	while(enumeration.hasMoreElements()) {

	    //the current node
	    TrainBundlesTreeMutableTreeNode node = (TrainBundlesTreeMutableTreeNode)enumeration.nextElement();

            // Every top-level classification node needs a non-empty name. A single unnamed node
            // blocks the whole export.
            if(node.getUserObject()==null || node.getUserObject().toString().isEmpty()){
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.erroreNomeClassifica"), "", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        
        
        
        // Any previous log window is closed and the message lists are recreated, so each export
        // starts with a fresh log.
        if(log != null){
            log.close();
        }
        log = new ParserLogFrame("Simulation setup messages");
        errorMessages = new ArrayList<TrenissimoExportMessage>();
        exportMessages = new ArrayList<TrenissimoExportMessage>();
        
        // The area is checked after the log has been recreated, so returning here still discards
        // the previous log.
        if(areaSimulazioneModel.getSelectedEntry() == null){
            Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.selezionareAreaSimulazione"),"",JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        int oraInizio;
        int durata;
        
        try{
            // Start time and duration must both be plain integers. Blank or decimal text aborts
            // with a warning.
            oraInizio= Integer.parseInt(jTextOraInizio.getText());
            durata = Integer.parseInt(jTextDurata.getText());
        }catch(NumberFormatException e){
            Dialogs.showMessageWithType(this,testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumerici"), testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumericiTitolo"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The exporter receives the temporary folders, not the destination folders chosen by the
        // user.
        new TrenissimoExportThread(this, testi, cartellaTimetableTemp, cartellaSimulationTemp, timeFixes, offTrains, seedLocalita, seedPerformance,
                interfacciaOrario, trenoBase, tipoCodiceModel.getSelectedItem(),
                new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario),
                jRadioButtonStochastic.isSelected(), datePickerData.getDate(), oraInizio, durata,
                areaSimulazioneModel.getSelectedArea(), getMapTreniBundle(), deterministicSetupPanel.getDriverPerformancesMap(),
                adhesion, defaultTurnbackTime, jCheckBoxRequirePlatforms.isSelected(), jCheckBoxEnableSeeding.isSelected(), getStepUpDriverMap(), managerTM.getDistributions(), 
                getAssignmentsMap(),getDriverPerformances(), getLognormalAccelerationVariance(), getLognormalBrakingVariance(), getLognormalCruisingVariance(), 
                jRadioButtonWTTDelays.isSelected(),getLocalitaSet(),null).execute();
        
    }

    /**
    * Reads the time fixes file, if its usage is enabled.
    * Throws IllegalArgumentException when the file is not valid or the user cancels.
    */                                         
    private TrenissimoFixes getTrenissimoFixes() {                     

        TrenissimoFixes fixes = null;
        
        if(jCheckBoxUseTimeFixes.isSelected()){
            File fileFixes = new File(placeHolderFileFixes.getText());
            
            if(!fileFixes.exists()){
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.fileTimeFixesNonValido"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
                // IllegalArgumentException here works as a cancel signal. Both export handlers
                // catch it and return silently, because the user has already seen a dialog.
                throw new IllegalArgumentException();
            }
            
            //parse the fixes file
            try {

                // The known train keys are passed in, which lets the parser flag trains that are
                // not in the export list.
                fixes = new TrenissimoFixes(fileFixes, interfacciaOrario, tipoCodiceModel.getSelectedItem(), jCheckBoxEnableSeeding.isSelected(), trainBundlesDefinitionPanel.getMapTreni().keySet());

                //errors found while parsing the fixes
                if(!fixes.getErrorsMap().isEmpty()){
                    
                    String errorsText ="";
                    
                    //we keep track of the first 30 errors
                    int maxErrorsShown = 30;
                    int errorsCounter = 0;
                    // The iteration order of the errors map sets which errors land in the first 30
                    // shown.
                    for(Map.Entry<String, TrenissimoTimeFixErrorType> e : fixes.getErrorsMap().entrySet()){
                        switch(e.getValue()){
                            case PARSE:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreParse"), e.getKey());
                                break;
                            case TIPO_FIX:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreTipoFix"), e.getKey());
                                break;
                            case NUMERO_TRENO:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreNumeroTreno"), e.getKey());
                                break;
                            case STAZIONE_TRENO_RIPETUTA:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreStazioneTrenoRipetuta"), e.getKey());
                                break;
                            case NOME_STAZIONE:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreNomeStazione"), e.getKey());
                                break;
                            case TRENO_NON_ATTIVO:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreTrenoNonAttivo"), e.getKey());
                                break;
                            case PARSE_TIPO:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreParseTipo"), e.getKey());
                                break;
                            case TRENO_FUORI_LISTA_EXPORT:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreTrenoNonInListaExport"), e.getKey());
                                break;
                            case VALORE_TIPO:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreValoreTipo"), e.getKey());
                                break;
                            case PARSE_ORARIO:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreParseOrario"), e.getKey());
                                break;
                            case STAZIONE_TRENO:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreStazioneTreno"), e.getKey());
                                break;
                            case ORARI_PERCORSO:
                                // A key starting with "#" carries just one value after the marker.
                                // Any other key must hold at least four comma-separated fields,
                                // and the fourth is itself a bundle key that is looked up in the
                                // texts.
                                if(e.getKey().startsWith("#")){
                                    errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreNessunCandidato"), e.getKey().substring(1));
                                }else{
                                    String[] split = e.getKey().split(",");
                                    // This throws if the key has fewer than four comma-separated
                                    // parts, so the parser that fills the errors map has to follow
                                    // this format.
                                    errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreValoreOrario"), split[0], split[1], split[2], testi.getString(split[3]));
                                }
                                break;
                            case PARSE_SEED:
                                errorsText += MessageFormat.format(testi.getString("Distribuzioni.erroreParseSeed"), e.getKey());
                                break;
                        }
                        errorsCounter++;
                        
                        // Only the first 30 errors are listed. The "and N others" line is added
                        // only when more than 31 errors exist, so it never reads "and 1 others".
                        // With exactly 31 errors, the loop goes on and prints the last one. With
                        // 45 errors, 30 are listed followed by "and 15 others".
                        if(errorsCounter==maxErrorsShown && fixes.getErrorsMap().size()>maxErrorsShown+1){
                            errorsText += MessageFormat.format(testi.getString("Distribuzioni.eAltriN"), fixes.getErrorsMap().size()-maxErrorsShown);
                            break;
                        }
                        
                    }
                    String message = MessageFormat.format(testi.getString("Distribuzioni.erroriFileTimeFixes"), errorsText);
                    // Any answer other than 11 aborts the export through IllegalArgumentException.
                    // Only 11 lets the fixes be used despite the listed errors.
                    if(Dialogs.askYesNo(this, message, testi.getString("Distribuzioni.warning"), Dialogs.INPUT_TYPE) != Dialogs.OK_RESULT){
                        throw new IllegalArgumentException();
                    }
                    
                }

            } catch (IOException ex) {
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.erroreLetturaFileTimeFixes"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
                // Read failures become the same cancel signal, so callers only need to handle one
                // exception type.
                throw new IllegalArgumentException();
            }

        }
        // This is null when time fixes are disabled. Callers then pass null for the time fixes,
        // the off trains and both seed maps.
        return fixes;
    }                                        

    /**
     * Messages may arrive before a log exists. A new log is then created and shown, and errors are
     * collected separately from all messages.
     */
    void writeLog(TrenissimoExportMessage message) {
        if(log==null){
            log = new ParserLogFrame("Simulation setup messages");
            log.setVisible(true);
            errorMessages = new ArrayList<TrenissimoExportMessage>();
        }else if(!log.isVisible()){
            log.setVisible(true);
        }
        log.logEntry(message.getCategory().toString(),message.getMessage());
        // Only categories flagged as errors go into errorMessages, while every message goes into
        // exportMessages.
        if(message.getCategory().isErrorMessage()){
            errorMessages.add(message);
        }
        exportMessages.add(message);
    }
    
    private Map<StationTrainsetPair, StepUpValue> getStepUpDriverMap(){
        return deterministicSetupPanel.getStepUpDriverValuesMap();
    }

    final void jTextFieldAdhesionFocusLost(FocusEvent evt) {

        //check if adhesion value is valid
        try{
            // Negative or unparsable input restores the last valid adhesion value, so the field
            // always shows the value actually used. Zero is accepted.
            if(Double.parseDouble(jTextFieldAdhesion.getText()) < 0.0){
               jTextFieldAdhesion.setText(Objects.toString(adhesion, ""));
            }else{
               adhesion = Double.parseDouble(jTextFieldAdhesion.getText());
            }
        }catch(Exception e){
           jTextFieldAdhesion.setText(Objects.toString(adhesion, ""));
        }
    }
    
    private File getCartellaDefault(){
        if(lastSelectedFolder!= null){
            // The parent of the last chosen folder is returned, so the chooser opens one level
            // above it, next to sibling project folders.
            return lastSelectedFolder.getParentFile();
        }
        // Lookup order is timetable, then rolling stock, then simulation. The first field naming
        // an existing directory wins.
        if(!placeHolderCartellaTimetable.getText().isEmpty()){
            File f = new File(placeHolderCartellaTimetable.getText());
            if(f.isDirectory()){
                return f.getParentFile();
            }
        }
        if(!placeHolderCartellaRollingStock.getText().isEmpty()){
            File f = new File(placeHolderCartellaRollingStock.getText());
            if(f.isDirectory()){
                return f.getParentFile();
            }
        }
        if(!placeHolderCartellaSimulation.getText().isEmpty()){
            File f = new File(placeHolderCartellaSimulation.getText());
            if(f.isDirectory()){
                return f.getParentFile();
            }
        }
        
        // Null leaves the chooser on its own default directory.
        return null;
    }
    
    /**
     * titoloTastino is not used in this method. The trailing names are handed to
     * AntProjectChooser.
     */
    private void scegliCartella(final PlaceholderTextField placeHolder, final JCheckBox checkBox, final String titoloTesto, final String titoloTastino, final String...sottoCartellaCompletiFacoltativa){
        JFileChooser chooser = new AntProjectChooser(sottoCartellaCompletiFacoltativa);
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setDialogTitle(testi.getString(titoloTesto));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
 
        File currentDirectory = null;

        if(!placeHolder.getText().isEmpty()){
            currentDirectory= new File(placeHolder.getText());
            if (currentDirectory.exists() && currentDirectory.isDirectory()) {
                chooser.setCurrentDirectory(currentDirectory);
            }
        } 
        // The default folder is consulted only when the field is empty. A field holding a
        // nonexistent path skips both choices.
        if(currentDirectory==null){
            File cartella = getCartellaDefault();
            if(cartella!=null){
                chooser.setCurrentDirectory(cartella);
            }
        }
        
        int returnVal = chooser.showOpenDialog(Distribuzioni.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File cartella = chooser.getSelectedFile();
            // The remembered folder feeds getCartellaDefault for later choosers.
            lastSelectedFolder = cartella;
            placeHolder.setText(cartella.getPath());
            // Choosing a folder ticks the matching export checkbox.
            checkBox.setSelected(true);
        }        
    }
    /**
     * The chooser is limited to files matching the ".csv" filter. titoloTastino is not used here.
     */
    private void scegliFile(final PlaceholderTextField placeHolder, final JCheckBox checkBox, final String titoloTesto, final String titoloTastino){
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new SimpleFileFilter(".csv"));
        chooser.setDialogTitle(testi.getString(titoloTesto));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
 
        File currentDirectory = null;

        if(!placeHolder.getText().isEmpty()){
            File fileCorrente = new File(placeHolder.getText());
            // The assignment inside the condition keeps currentDirectory null when the file is
            // missing, which lets the default folder be tried next.
            if (fileCorrente.exists() && (currentDirectory = fileCorrente.getParentFile()) != null) {
                chooser.setCurrentDirectory(currentDirectory);
            }
        } 
        if(currentDirectory==null){
            File cartella = getCartellaDefault();
            if(cartella!=null){
                chooser.setCurrentDirectory(cartella);
            }
        }
        
        int returnVal = chooser.showOpenDialog(Distribuzioni.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File fileSelezionato = chooser.getSelectedFile();
            placeHolder.setText(fileSelezionato.getPath());
            checkBox.setSelected(true);
        }        
    }
    
    final void jButtonScegliCartellaTimetableActionPerformed(ActionEvent evt) {
        scegliCartella(placeHolderCartellaTimetable,jCheckBoxExportTimetable, "Distribuzioni.timetableFolder", "TimetableDirectory","com-cyrilia-trilogy-timetable-project");
    }

    final void jButtonScegliCartellaRollingStockActionPerformed(ActionEvent evt) {
        scegliCartella(placeHolderCartellaRollingStock,jCheckBoxExportRollingStock,"Distribuzioni.rollingStockFolder", "RollingStockDirectory","com-cyrilia-trilogy-rollingstock-project");
    }

    final void jButtonScegliCartellaSimulationActionPerformed(ActionEvent evt) {
        if(jRadioButtonDeterministic.isSelected()){
            // The accepted project names depend on the simulation type. The scripted project name
            // is accepted in both cases.
            scegliCartella(placeHolderCartellaSimulation,jCheckBoxExportSimulation,"Distribuzioni.deterministicSimFolder", "DistributionsDirectory","com-cyrilia-trilogy-simulation-project","com-cyrilia-trilogy-scripted-simulation-project");
        }else{
            scegliCartella(placeHolderCartellaSimulation,jCheckBoxExportSimulation,"Distribuzioni.stochSimFolder", "DistributionsDirectory","com-cyrilia-trilogy-stochastic-simulation-project","com-cyrilia-trilogy-scripted-simulation-project");
        }
    }

    final void jTextFieldDefaultTurnbackTimeFocusLost(FocusEvent evt) {                                                      
        //check if turnback time value is valid
        try{
            // The int is widened to double for this comparison. Negative or non-numeric text
            // restores the previous turnback time, and zero is accepted.
            if(Integer.parseInt(jTextFieldDefaultTurnbackTime.getText()) < 0.0){
               jTextFieldDefaultTurnbackTime.setText(Objects.toString(defaultTurnbackTime, ""));
            }else{
               defaultTurnbackTime = Integer.parseInt(jTextFieldDefaultTurnbackTime.getText());
            }
        }catch(Exception e){
            jTextFieldDefaultTurnbackTime.setText(Objects.toString(defaultTurnbackTime, ""));
        }
    }                                                     

    final void jButtonExportTrainSubsetActionPerformed(ActionEvent evt) {

        File cartellaTimetableExport = null;
        File cartellaRollingStockExport = null;
        
        //trains in classifications
        Set<TrenoRiferimento> trainsSet = getSetTreniFrom(trainBundlesDefinitionPanel.getRoot());
        
        if(trainsSet.isEmpty()){
            Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.subsetTreniVuoto"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        if (jCheckBoxExportTimetable.isSelected()) {
            cartellaTimetableExport = new File(placeHolderCartellaTimetable.getText());
            if (!(cartellaTimetableExport.exists() && cartellaTimetableExport.isDirectory())) {
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.cartellaExportTimetableNonValida"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        if (jCheckBoxExportRollingStock.isSelected()) {
            cartellaRollingStockExport = new File(placeHolderCartellaRollingStock.getText());
            if (!(cartellaRollingStockExport.exists() && cartellaRollingStockExport.isDirectory())) {
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.cartellaExportRollingStockNonValida"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        
        // The subset export needs at least one selected and valid destination. The simulation
        // folder does not count here.
        if (cartellaTimetableExport==null && cartellaRollingStockExport == null) {
            Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.cartellaMancanteExportSubset"), testi.getString("Distribuzioni.Errore"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        List timeFixes;
        List offTrains;
        Map seedLocalita;
        Map seedPerformance;
        
        try{
            // This uses the same fixes reading and cancel handling as the full export.
            TrenissimoFixes fixes = getTrenissimoFixes();
            
            if(fixes == null){
                timeFixes = null;
                offTrains = null;
                seedLocalita = null;
                seedPerformance = null;
            }else{
                timeFixes = fixes.getTimeFixes();
                offTrains = fixes.getOffTrains();
                if(jCheckBoxEnableSeeding.isSelected()){
                    seedLocalita = fixes.getMapSeedLocalitaTreni();
                    seedPerformance = fixes.getMapSeedPerformanceTreni();
                }else{
                    seedLocalita = null;
                    seedPerformance = null;
                }
            }
        }catch(IllegalArgumentException e){
            return;
        }

        //get the children of the root node
        Enumeration enumeration = trainBundlesDefinitionPanel.getRoot().children();
        
        //iterate over the children of the root (the tree nodes)
        while(enumeration.hasMoreElements()) {
            
            //the current node
            TrainBundlesTreeMutableTreeNode node = (TrainBundlesTreeMutableTreeNode)enumeration.nextElement();
            
            if(node.getUserObject()==null || node.getUserObject().toString().isEmpty()){
                Dialogs.showMessageWithType(this,testi.getString("Distribuzioni.erroreNomeClassifica"), "", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }

        // The subset frame gets the fixes data but not the folders checked above.
        ExportSubsetFrame esf = new ExportSubsetFrame(this, interfacciaOrario, trenoBase, trainsSet, timeFixes,offTrains,seedLocalita,seedPerformance);
        esf.setVisible(true);
        // This frame stays disabled while the subset frame is open.
        this.setEnabled(false);
    }



    final void jButtonScegliFileFixesActionPerformed(ActionEvent evt) {
        scegliFile(placeHolderFileFixes,jCheckBoxUseTimeFixes,"Distribuzioni.fixesFile", "DistributionsDirectory");
    }

    final void jRadioButtonDeterministicActionPerformed(ActionEvent evt) {
        // Tab 2 is enabled only for stochastic simulations.
        jTabbedPaneMain.setEnabledAt(2, false);
        // The simulation folder is cleared on every type switch, because each type expects a
        // different project kind.
        placeHolderCartellaSimulation.setText("");
        placeHolderCartellaSimulation.setToolTipText(testi.getString("Distribuzioni.deterministicSimFolderTooltip"));
        placeHolderCartellaSimulation.setPlaceholder(testi.getString("Distribuzioni.deterministicSimFolder"));
    }

    final void jRadioButtonStochasticActionPerformed(ActionEvent evt) {
        jTabbedPaneMain.setEnabledAt(2, true);
        placeHolderCartellaSimulation.setText("");
        placeHolderCartellaSimulation.setToolTipText(testi.getString("Distribuzioni.stochSimFolderTooltip"));
        placeHolderCartellaSimulation.setPlaceholder(testi.getString("Distribuzioni.stochSimFolder"));  
    }
	
	final void jCheckBoxGenerateLognormalCruisingItemStateChanged(ItemEvent evt) {
		jSpinnerVarianceCruising.setEnabled(jCheckBoxGenerateLognormalCruising.isSelected());
	}

	final void jCheckBoxGenerateLognormalBrakingItemStateChanged(ItemEvent evt) {
		jSpinnerVarianceBraking.setEnabled(jCheckBoxGenerateLognormalBraking.isSelected());
	}

	final void jCheckBoxGenerateLognormalAccelerationItemStateChanged(ItemEvent evt) {
		jSpinnerVarianceAcceleration.setEnabled(jCheckBoxGenerateLognormalAcceleration.isSelected());
	}

	final void jButtonCutAllSelectedCustomConnectionDelayActionPerformed(ActionEvent evt) {
		cutSelectedDistributions(Arrays.asList(assignmentTMConnectionDelay));
	}

	final void jButtonRemoveAssignmentsConnectionDelayActionPerformed(ActionEvent evt) {
		assignmentTMConnectionDelay.removeSelectedAssignments();
	}

	/**
	 * Changes made while the combo box is being rebuilt, and an empty selection (-1), are ignored.
	 * This keeps the last real user choice in place.
	 */
	final void jComboBoxDistributionsConnectionDelayActionPerformed(ActionEvent evt) {
		if(!rebuildingComboBox && jComboBoxDistributionsConnectionDelay.getSelectedIndex() != -1) {
			lastSelectedIndexInComboBoxConnectionDelay = jComboBoxDistributionsConnectionDelay.getSelectedIndex();
		}
	}

	final void jButtonAssignDistributionConnectionDelayActionPerformed(ActionEvent evt) {
		Distribution distAssegnare = getSelectedDistribution();
		if(distAssegnare != null) {
			assignmentTMConnectionDelay.assignDistribution(distAssegnare);
		}
	}

	final void jButtonReplaceWithFittedDistributionsConnectionDelayActionPerformed(
			ActionEvent evt) {
		replaceWithFittedDistributions(Arrays.asList(assignmentTMConnectionDelay));
	}

	final void jTableAssignDistributionsConnectionDelayMouseClicked(MouseEvent evt) {
		distributionsTableNavigated(assignmentTMConnectionDelay, jTableAssignDistributionsConnectionDelay);
	}

	final void jTableAssignDistributionsConnectionDelayKeyReleased(KeyEvent evt) {
		distributionsTableNavigated(assignmentTMConnectionDelay, jTableAssignDistributionsConnectionDelay);
	}

	final void jButtonCopyInitialToConnectionDelayActionPerformed(ActionEvent evt) {
		// Every connection-delay assignment is cleared before the on-peak and off-peak assignments
		// of the initial-delay table are copied over. The copy replaces the table's contents
		// rather than merging into it.
		assignmentTMConnectionDelay.clear(true);
		
		for(Iterator<Distribution> iterator = managerTM.getDistributions().iterator(); iterator.hasNext(); ) {
			Distribution dist = iterator.next();
			for(Assignment assignment : assignmentTMInitialDelay.getDistributionAssignments(dist, ColumnDescriptor.getDescrittoreOnPeakAsList(testi), true)) {
				assignmentTMConnectionDelay.addAssignment(assignment, dist);
			}
			for(Assignment assignment : assignmentTMInitialDelay.getDistributionAssignments(dist, ColumnDescriptor.getDescrittoreOffPeakAsList(testi), true)) {
				assignmentTMConnectionDelay.addAssignment(assignment, dist);
			}
		}
		
		// Rows are added without firing per-row events, so a single refresh is fired once the
		// batch is complete.
		assignmentTMConnectionDelay.fireTableDataChanged();
	}

	/**
	 * Each on-peak assignment is kept and is also duplicated under the off-peak descriptor. The
	 * list is built before clear(true) because clearing the table first would empty the
	 * assignments being read. Assignments that were already off-peak are not added back, so they
	 * are lost.
	 */
	final void jButtonCopyConnectionPeakToOffPeakActionPerformed(ActionEvent evt) {
		List<Pair> daAggiungere = new ArrayList<Pair>();
		
		ColumnDescriptor offPeak = ColumnDescriptor.getDescrittoreOffPeakAsList(testi).get(0);
		
		for(Iterator<Distribution> iterator = managerTM.getDistributions().iterator(); iterator.hasNext(); ) {
			Distribution dist = iterator.next();
			
			//Scegli tutti gli assignment 
			for(Assignment assignment : assignmentTMConnectionDelay.getDistributionAssignments(dist, ColumnDescriptor.getDescrittoreOnPeakAsList(testi), true)) {
				//Li aggiunge così come sono
				daAggiungere.add(new Pair(assignment, dist));
				//E li riaggiunge cambiando il descrittore
				daAggiungere.add(new Pair(new Assignment(offPeak, assignment.trainBundleId, false), dist));
			}
		}
		
		//Rimozione di tutte le connectionDelay
		assignmentTMConnectionDelay.clear(true);
		
		//Aggiunge a forza e senza controlli gli assignment in daAggiungere
		for(Pair w : daAggiungere) {
			assignmentTMConnectionDelay.addAssignment((Assignment)w.getFirst(), (Distribution) w.getSecond());
		}
		
		assignmentTMConnectionDelay.fireTableDataChanged();
	}

	/**
	 * This mirrors the peak-to-off-peak copy. Existing on-peak assignments are dropped, and every
	 * off-peak assignment is kept and also duplicated as on-peak.
	 */
	final void jButtonCopyConnectionOffPeakToPeakActionPerformed(ActionEvent evt) {
		List<Pair> daAggiungere = new ArrayList<Pair>();
		
		ColumnDescriptor peak = ColumnDescriptor.getDescrittoreOnPeakAsList(testi).get(0);

		for(Iterator<Distribution> iterator = managerTM.getDistributions().iterator(); iterator.hasNext(); ) {
			Distribution dist = iterator.next();
			
			//Scegli tutti gli assignment 
			for(Assignment assignment : assignmentTMConnectionDelay.getDistributionAssignments(dist, ColumnDescriptor.getDescrittoreOffPeakAsList(testi), true)) {
				//Li aggiunge così come sono
				daAggiungere.add(new Pair(assignment, dist));
				//E li riaggiunge cambiando il descrittore
				daAggiungere.add(new Pair(new Assignment(peak, assignment.trainBundleId, true), dist));
			}
		}
		
		//Rimozione di tutte le connectionDelay
		assignmentTMConnectionDelay.clear(true);
		
		//Aggiunge a forza e senza controlli gli assignment in daAggiungere
		for(Pair w : daAggiungere) {
			assignmentTMConnectionDelay.addAssignment((Assignment)w.getFirst(), (Distribution) w.getSecond());
		}

		assignmentTMConnectionDelay.fireTableDataChanged();
	}

	/**
	 * completeOperation = 2 marks which action the settings frame completes. This frame stays
	 * disabled until that frame returns control to it.
	 */
	final void jButtonGenerateFromRealConnectionDelayActionPerformed(ActionEvent evt) {
		completeOperation = 2;
		RealDistributionsSettingsFrame p = new RealDistributionsSettingsFrame(this, trenoBase);
		// The real-data filters from the previous run are passed in so the dialog opens with them
		// already filled. On the first use they are all null.
		p.setParameters(dateFrom, dateTo, headCut, tailCut, weekdays, delayThrTop, delayThrBottom, cutStopsMinTime);
		this.setEnabled(false);
		p.setVisible(true);
	}

	final void jButtonScegliFileLogActionPerformed(ActionEvent evt) {
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		FileFilter filter = new FileNameExtensionFilter("Comma-separated values (CSV) file", "csv");
		chooser.setFileFilter(filter);
		
		// The chooser starts in the directory stored in the shared "TrenissimoSimSetup" defaults
		// when one is there. Otherwise it opens in the chooser's default folder.
		if(trenoBase.getDefaultData("TrenissimoSimSetup").containsKey("Directory")) {
			chooser.setCurrentDirectory((File)trenoBase.getDefaultData("TrenissimoSimSetup").get("Directory"));
		}
		
		int returnVal = chooser.showSaveDialog(Distribuzioni.this);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			String filePath = chooser.getSelectedFile().getAbsolutePath(); 
			// The ".csv" extension is added only when it is missing, so "a.CSV" becomes
			// "a.CSV.csv".
			if(!filePath.endsWith(".csv")) {
				filePath += ".csv";
			}
			
			placeHolderLogFile.setText(filePath);
		}
	}
	
	//Esportazione subset treni
	void esportaSubset(Set<TrenoRiferimento> setTreniDisponibili, List<TrenissimoTimeFixRow> timeFixes,
			List<TrenissimoTrainOffRow> trainsOff, Map<DatiPercorsoLocalita, String> percorsi, Map<TrenoRiferimento, String> codiciTreno) {
		//Controllo validità percorsi passati
		File tempTT = null;
		File tempSIM = null;
		if(jCheckBoxExportTimetable.isSelected()) {
			tempTT = new File(placeHolderCartellaTimetable.getText());
			if(!tempTT.exists() || !tempTT.isDirectory()) {
				Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.cartellaExportTimetableNonValida"), testi.getString("Distribuzioni.Errore"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
			
			// The temporary folder is created only when the matching export is selected. If it is
			// not selected, cartellaTimetableTemp keeps its previous value, which may be null.
			if(!creaCartellaTimetableTemp()) {
				Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.creazioneCartellaTimetableTemporaneaFallita"), testi.getString("Distribuzioni.Errore"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
		}
		if(jCheckBoxExportSimulation.isSelected()) {
			tempSIM = new File(placeHolderCartellaSimulation.getText());
			if(!tempSIM.exists() || !tempSIM.isDirectory()) {
				Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.cartellaExportSimNonValida"), testi.getString("Distribuzioni.Errore"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
			
			if(!creaCartellaSimulationTemp()) {
				Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.creazioneCartellaSimTemporaneaFallita"), testi.getString("Distribuzioni.Errore"), Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
		}

		if(areaSimulazioneModel.getSelectedEntry() == null) {
			Dialogs.showMessageWithType(Distribuzioni.this, testi.getString("Distribuzioni.selezionareAreaSimulazione"), "", Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
		// Both fields must parse as plain integers. Blank or non-numeric text aborts the export
		// with a dialog, and negative values are accepted here.
		int oraInizio = 0;
		try {
			oraInizio = Integer.parseInt(jTextOraInizio.getText());
		} catch (NumberFormatException e) {
			Dialogs.showMessageWithType(this, testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumerici"), testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumericiTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		int periodo = 0;
		try {
			periodo = Integer.parseInt(jTextDurata.getText());
		} catch (NumberFormatException e) {
			Dialogs.showMessageWithType(this, testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumerici"), testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumericiTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
			return;
		}
		
		TrenissimoExportThread etc = new TrenissimoExportThread(
				this,
				this.testi,
				cartellaTimetableTemp,
				cartellaSimulationTemp,
				timeFixes,
				trainsOff,
				percorsi,
				codiciTreno,
				interfacciaOrario,
				trenoBase,
				tipoCodiceModel.getSelectedItem(),
				new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario),
				
				//Esportazione subset
				jRadioButtonStochastic.isSelected(),
				datePickerData.getDate(),
				oraInizio,
				periodo,
				areaSimulazioneModel.getSelectedArea(),
				getMapTreniBundle(),
				deterministicSetupPanel.getDriverPerformancesMap(),
				adhesion, defaultTurnbackTime,
				jCheckBoxRequirePlatforms.isSelected(),
				jCheckBoxEnableSeeding.isSelected(),
				getStepUpDriverMap(),
				
				//Esportazione distribuzioni
				managerTM.getDistributions(),
				getAssignmentsMap(),
				
				getDriverPerformances(),
				getLognormalAccelerationVariance(), getLognormalBrakingVariance(), getLognormalCruisingVariance(), 
				jRadioButtonWTTDelays.isSelected(),
				getLocalitaSet(), setTreniDisponibili);
		
		// The export runs through execute(), so the work happens off this thread.
		etc.execute();
	}
	
	/**
	 * A train node contributes only its own train, while any other node collects the trains of all
	 * its descendants recursively. Duplicates collapse in the set. The lookup uses the node's text
	 * as the train name.
	 */
	private Set<TrenoRiferimento> getSetTreniFrom(TrainBundlesTreeMutableTreeNode nodo) {
		if(nodo.isTreno()) {
			Set<TrenoRiferimento> result = new HashSet<TrenoRiferimento>();
			result.add(interfacciaOrario.getTrainIndex().findTrain(nodo.toString()));
			return result;
		}
		
		Set<TrenoRiferimento> result = new HashSet<TrenoRiferimento>();
		for(int i = 0; i < nodo.getChildCount(); i++) {
			result.addAll(getSetTreniFrom((TrainBundlesTreeMutableTreeNode)nodo.getChildAt(i)));
		}
		return result;
	}
	
	private Map<DatiTrainBundle, List<TrenoRiferimento>> getMapTreniBundle() {
		return trainBundlesDefinitionPanel.getTrainBundles();
	}
	
	/**
	 * Returns the id of the first bundle whose name and folder both match. When none matches it
	 * returns 0, so 0 cannot be told apart from a bundle whose id is 0.
	 */
	private int getBundleId(String nome, String path, List<DatiTrainBundle> selectedBundles) {
		for(DatiTrainBundle bundle : selectedBundles) {
			if(bundle.nome.equals(nome) && bundle.folder.equals(path)) {
				return bundle.getBundleId();
			}
		}
		return 0;
	}

	void esportaDistribuzioniOT(int[] selectedModelRows) {
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		FileFilter filter = new SimpleFileFilter("xml");
		chooser.setFileFilter(filter);
		
		if(trenoBase.getDefaultData("TrenissimoSimSetup").containsKey("Directory")) {
			chooser.setCurrentDirectory((File)trenoBase.getDefaultData("TrenissimoSimSetup").get("Directory"));
		}
		
		int returnVal = chooser.showSaveDialog(Distribuzioni.this);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			saveFileOT = chooser.getSelectedFile();
			if(!saveFileOT.getAbsolutePath().endsWith(".xml")) {
				saveFileOT = new File(saveFileOT.getAbsolutePath() + ".xml");
			}
			
			if(saveFileOT.exists()) {
				// The export goes ahead only when the dialog returns 11 for the yes/no question of
				// type 7. Any other answer leaves the file untouched.
				if(Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaSovrascritturaFile"), testi.getString("ManagerDistribuzioni.Conferma"), Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
					return;
				}
			}
			
			// The directory is remembered from the file the chooser returned, not from the one
			// with the extension added. Both files share the same parent folder.
			trenoBase.getDefaultData("TrenissimoSimSetup").put("Directory", chooser.getSelectedFile().getParentFile());

			Document doc = DistribuzioniFile.creaFileDistribuzioni();
			
			for(int i = 0; i < selectedModelRows.length; i++) {
				// The selected rows are view indices, so they are converted to model indices
				// before the distribution is looked up. Without the conversion, a sorted or
				// filtered table would export the wrong distributions.
				Distribution dist = managerTM.getIthDistribution(jTableDistributionsManager.convertRowIndexToModel(selectedModelRows[i]));
				if(dist.histogram == null)
					continue;
				DistribuzioniFile.aggiungiDistribuzione(doc, dist.getName(), DistributionConverter.convert(dist.histogram, 1), 1);
			}
			
			try {
				javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
				transformer.setOutputProperty(OutputKeys.INDENT,"yes");
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","4");
				String filePath = saveFileOT.getAbsolutePath();
				// saveFileOT already ends in ".xml" at this point, so this check never changes the
				// path.
				if(!filePath.endsWith(".xml")) {
					filePath += ".xml";
				}
				// If transform throws, the stream is left unclosed. The error dialog then replaces
				// the confirmation.
				FileOutputStream f = new FileOutputStream(filePath); 
				StreamResult result = new StreamResult(f);
				DOMSource docSource = new DOMSource(doc);
				transformer.transform(docSource, result);
				
				f.close();
			}
			catch (Exception exc) {
				Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.erroreExportOT"), "", Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
			
			Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.confermaExportOT"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
		}
	}

	void esportaDistribuzioniR(int[] selectedModelRows) {
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		FileFilter filter = new SimpleFileFilter("csv");
		chooser.setFileFilter(filter);
		
		if(trenoBase.getDefaultData("TrenissimoSimSetup").containsKey("Directory")) {
			chooser.setCurrentDirectory((File)trenoBase.getDefaultData("TrenissimoSimSetup").get("Directory"));
		}
			
		int returnVal = chooser.showSaveDialog(Distribuzioni.this);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			saveFileR = chooser.getSelectedFile();
			if(!saveFileR.getAbsolutePath().endsWith(".csv")) {
				saveFileR = new File(saveFileR.getAbsolutePath() + ".csv");
			}
			
			if(saveFileR.exists()) {
				if(Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaSovrascritturaFile"), testi.getString("ManagerDistribuzioni.Conferma"), Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
					return;
				}
			}
			
			trenoBase.getDefaultData("TrenissimoSimSetup").put("Directory", chooser.getSelectedFile().getParentFile());
			
			try {
				PrintWriter writer = new PrintWriter(saveFileR, "UTF-8");
				
				// Every row needs the same number of columns, so the header repeats ";k;v" once
				// per bin of the widest selected histogram. Shorter rows simply end early.
				int maxDim = 0;
				for(int i = 0; i < selectedModelRows.length; i++) {
					Distribution dist = managerTM.getIthDistribution(jTableDistributionsManager.convertRowIndexToModel(selectedModelRows[i]));
					
					if(dist.histogram != null && dist.histogram.size() > maxDim) {
						maxDim = dist.histogram.size();
					}
				}
				
				writer.write("name");
				for(int i = 0; i < maxDim; i++) {
					writer.write(";k;v");
				}
				writer.write("\n");
				for(int i = 0; i < selectedModelRows.length; i++) {
					Distribution dist = managerTM.getIthDistribution(jTableDistributionsManager.convertRowIndexToModel(selectedModelRows[i]));
					if(dist.histogram == null)
						continue;
					
					// The R export divides each bin count by a factor that rescales it as if the
					// distribution had 10^9 measurements. For example, with 2,000,000 measurements
					// the factor is 500, so a stored value of 1000 is written as 2. With no
					// measurement count the factor is 1.0 and values are written unchanged.
					double factor = dist.getNumberOfMeasurements() == null ? 1.0 : Math.pow(10, 9)/dist.getNumberOfMeasurements();
					
					writer.write(dist.getName());
					for(Integer key : dist.histogram.keySet()) {
						// Each bin key is written as key + 0.5, so an integer bin 3 comes out as
						// 3.5. The values are rounded to int after scaling.
						writer.write(";"+(key + 0.5)+";"+( (int)Math.round(((double)dist.histogram.get(key)) / factor) ));
					}
					writer.write("\n");
				}
				
				writer.close();
			} catch (Exception exc) {
				Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.erroreExportR"), "", Dialogs.ERROR_MESSAGE_TYPE);
				return;
			}
			
			Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.confermaExportR"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
		}
	}

  void esportaDistribuzioniTreno(int rows[]) {
    JFileChooser jfc = new JFileChooser();
    jfc.setAcceptAllFileFilterUsed(false);
    jfc.setDialogType(JFileChooser.SAVE_DIALOG);
    jfc.setMultiSelectionEnabled(false);
    jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    jfc.setFileFilter(new SimpleFileFilter("trenodistr"));
    // The last used directory is kept in the shared default data and reused only if it still
    // exists on disk.
    if (trenoBase.getDefaultData("TrenissimoSimSetup").containsKey("Directory")) {
      File dir = (File) trenoBase.getDefaultData("TrenissimoSimSetup").get("Directory");
      if (dir.exists()) {
        jfc.setCurrentDirectory(dir);
      }
    }
    int r = jfc.showSaveDialog(this);
    // 0 is the chooser's approve option; cancel or error leaves the method without writing.
    if (r == 0) {
      saveFileTreno = jfc.getSelectedFile();
      // The extension is added when missing so the overwrite check below tests the name that will
      // really be written.
      if (!saveFileTreno.getAbsolutePath().endsWith(".trenodistr")) {
        saveFileTreno = new File(saveFileTreno.getAbsolutePath() + ".trenodistr");
      }

      if (saveFileTreno.exists()) {
        if (Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaSovrascritturaFile"),
            testi.getString("ManagerDistribuzioni.Conferma"), Dialogs.YES_NO_OPTION_TYPE) != Dialogs.YES_RESULT) {
          return;
        }
      }
      // The stored directory is the parent of the file as chosen, before the extension was added;
      // both have the same parent.
      trenoBase.getDefaultData("TrenissimoSimSetup").put("Directory", jfc.getSelectedFile().getParentFile());

      try (BufferedWriter bw = new BufferedWriter(new FileWriter(saveFileTreno))) {
        // Rows are view indexes and are converted to model indexes because the table may be sorted
        // or filtered.
        for (int i : rows) {
          Distribution distribution = managerTM.getIthDistribution(jTableDistributionsManager.convertRowIndexToModel(i));
          bw.write("distr;");
          if (distribution.isParametric()) {
            bw.write("parametric");
            bw.newLine();
            bw.write("name;" + distribution.getName());
            bw.newLine();
            bw.write("dtype;" + distribution.type);
            bw.newLine();
            // Parameters are saved as "mvt" or "abc" so that p1 to p3 can be read back in the
            // right form.
            bw.write("ptype;" + (distribution.mvtParams ? "mvt" : "abc"));
            bw.newLine();
            bw.write("p1;" + distribution.p1);
            bw.newLine();
            bw.write("p2;" + distribution.p2);
            bw.newLine();
            bw.write("p3;" + distribution.p3);
            bw.newLine();
            // Optional cut and tail values are written only when set, and startCutToTail only when
            // true, so a reader must treat a missing key as unset or false.
            if (distribution.startCut != null) {
              bw.write("startCut;" + distribution.startCut);
              bw.newLine();
            }
            if (distribution.endCut != null) {
              bw.write("endCut;" + distribution.endCut);
              bw.newLine();
            }
            if (distribution.tailStart != null) {
              bw.write("tailStart;" + distribution.tailStart);
              bw.newLine();
            }
            if (distribution.tailStartPct != null) {
              bw.write("tailStartPct;" + distribution.tailStartPct);
              bw.newLine();
            }
            if (distribution.tailEnd != null) {
              bw.write("tailEnd;" + distribution.tailEnd);
              bw.newLine();
            }
            if (distribution.startCutToTail) {
              bw.write("startCutToTail;" + distribution.startCutToTail);
              bw.newLine();
            }
          } else {
            bw.write("custom");
            bw.newLine();
            bw.write("name;" + distribution.getName());
            bw.newLine();
            if (distribution.getNumberOfMeasurements() != null) {
              bw.write("nMeasurements;" + distribution.getNumberOfMeasurements());
              bw.newLine();
            }
            // A custom distribution is stored as one "entry" line per histogram bin, key then
            // value.
            for (Map.Entry<?, ?> entry : distribution.histogram.entrySet()) {
              bw.write("entry;" + entry.getKey() + ";" + entry.getValue());
              bw.newLine();
            }
          }
        }
      } catch (Exception e) {
        Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.erroreExportTreno"), "", Dialogs.ERROR_MESSAGE_TYPE);
        return;
      }
      Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.confermaExportTreno"), "", Dialogs.INFORMATION_MESSAGE_TYPE);
    }
  }

  private void clearAssignments(boolean dwellTimeSelected) {
    if (Dialogs.askChoiceWithOptions(this, testi.getString("ManagerDistribuzioni.ConfermaClear"),
        testi.getString("ManagerDistribuzioni.Conferma"), Dialogs.YES_NO_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE) == Dialogs.YES_RESULT) {
      // Index 0 holds the dwell-time assignments and index 1 the other kind.
      assignmentTMMapDwellTime.get(dwellTimeSelected ? 0 : 1).clear(true);
    }
  }

  private Distribution getSelectedDistribution() {
    JComboBox<String> combo = null;
    // Tab order fixes which combo belongs to which tab; any other tab gives null.
    switch (jTabbedPaneDistributionsTrenissimo.getSelectedIndex()) {
    case 0:
      combo = jComboBoxDistributionsInitialDelay;
      break;
    case 1:
      combo = jComboBoxDistributionsDwellTime;
      break;
    case 2:
      combo = jComboBoxDistributionsDepartureInaccuracy;
      break;
    case 3:
      combo = jComboBoxDistributionsConnectionDelay;
      break;
    }
    if (combo != null) {
      if (combo.getSelectedIndex() == -1) {
        return null;
      }
      Integer id = managerTM.getDistributionPositionByName(((String) combo.getSelectedItem()));
      // A name not found in the manager is taken to be the automatic distribution.
      if (id == null) {
        return Distribution.getAutoDistribution();
      }
      return managerTM.getIthDistribution(id);
    } else {
      return null;
    }
  }

  public void updateDistributionView(Distribution distribution) {
    if (distribution == null) {
      return;
    }
    // In edit mode the given distribution replaces the selected row and edit mode ends; otherwise
    // it is added as a new row.
    if (editing) {
      managerTM.changeDistribution(jTableDistributionsManager.convertRowIndexToModel(jTableDistributionsManager.getSelectedRow()),
          distribution);
      editing = false;
    } else {
      managerTM.addDistribution(distribution, false);
    }
    redefineDistributionsComboBox();
    updateManagerHistogram();
  }

  public void updateDistributionView() {
    if (editing) {
      // Every cutting distribution is written to the same selected row, so with more than one only
      // the last remains there.
      for (Distribution distribution : cuttingDistributions) {
        managerTM.changeDistribution(jTableDistributionsManager.convertRowIndexToModel(jTableDistributionsManager.getSelectedRow()),
            distribution);
      }
    }
    updateManagerHistogram();
  }

  private Set<Integer> giornate(boolean[] weekdayTest) {
    try {
      // Day numbers are counted from the scenario start date, so dateFrom before that start gives
      // negative days; any failure here, such as a null date, makes the method return null, which
      // callers treat as "no data".
      giornoInizioCircolato = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, dateFrom);
      giornoFineCircolato = DateUtils2.daysBetween(trenoBase.scenario.dataInizio, dateTo);
      int offset = DateUtils2.weekdayAfter(trenoBase.scenario.dataInizio, 0);
      Set<Integer> giornate = new HashSet<>();
      try {
        for (int i = giornoInizioCircolato; i <= giornoFineCircolato; i++) {
          // The array index wraps with % 7 so any day count, negative ones too, maps to one of
          // the seven weekday flags.
          if (weekdayTest[((i + offset) % 7 + 7) % 7]) {
            giornate.add(i);
          }
        }
      } catch (ArrayIndexOutOfBoundsException ignored) {
      }
      return giornate;
    } catch (Exception e) {
      return null;
    }
  }

  private RealDistributionHistogram getDistribuzioneDwellTimeAuto(Assignment assignment) {
    return getDistribuzioneRitardo(assignment, false);
  }

  private RealDistributionHistogram getDistribuzioneInitialDelayAuto(Assignment assignment) {
    return getDistribuzioneRitardo(assignment, true);
  }

  private RealDistributionHistogram getDistribuzioneConnectionDelayAuto(Assignment assignment) {

    List<ColumnDescriptor> columnDescriptorList = ColumnDescriptor.getListDescrittoriPeakOffPeak(testi);
    if (assignment.trainBundleId == null) {
      return new RealDistributionHistogram();
    }
    int delayID = assignment.trainBundleId;
    int column = -1;
    for (ColumnDescriptor columnDescriptor : columnDescriptorList) {
      if (columnDescriptor.equals(assignment.columnDescriptor)) {
        column = columnDescriptor.getValue();
      }
    }
    if (delayID < 1 || column < 0) {
      return new RealDistributionHistogram();
    }

    int minEstremo = Integer.MIN_VALUE;
    if (headCut != null) {
      minEstremo = headCut;
    }

    int maxEstremo = Integer.MAX_VALUE;
    if (tailCut != null) {
      maxEstremo = tailCut;
    }

    Set<Integer> localitaSet = getLocalitaSet();

    if (localitaSet.isEmpty()) {
      return new RealDistributionHistogram();
    }

    boolean[] weekdayTest = new boolean[7];
    for (int j = 0; j < 7; j++) {

      if (weekdays == null) {
        weekdayTest[j] = true;
      } else {
        weekdayTest[j] = weekdays.get(j);
      }
    }

    Set<Integer> giornate = giornate(weekdayTest);

    if (giornate == null) {
      return new RealDistributionHistogram();
    }

    if (giornate.isEmpty()) {
      return new RealDistributionHistogram();
    }

    int delayUpperThreshold = delayThrTop == null ? Integer.MAX_VALUE : delayThrTop;
    int delayLowerThreshold = delayThrBottom == null ? Integer.MIN_VALUE : delayThrBottom;

    Set<TrenoRiferimento> filtered = new HashSet<>();
    // Only trains whose tree node carries the assignment's delay group are kept; nodes without a
    // group are skipped rather than matched.
    for (Map.Entry<TrainBundlesTreeMutableTreeNode, TrenoRiferimento> entry : getMapTreniInversa().entrySet()) { // controllo delayID
      if (entry.getKey().getDelayGroupID() != null && entry.getKey().getDelayGroupID() == delayID) {

        TrenoRiferimento tr = entry.getValue();

        // Only trains that depart with a connection are counted here, and the area filter uses the
        // first stop of the route, where the train starts.
        if (isTrenoWithConnectionAtDeparture(tr)) { // il treno è in partenza rispetto a una corrispondenza

          int idLocPartenza = interfacciaOrario.getDatiTreni().getPercorso(tr).get(0).idLocalita;

          AreaSimulazione areaSimulazioneSelezionata = areaSimulazioneModel.getSelectedArea();

          // With no area selected every matching train is kept.
          if (areaSimulazioneSelezionata == null) { // all
            filtered.add(tr);
          } else if (areaSimulazioneSelezionata.localitaComprese.contains(idLocPartenza)) { // Localita' compresa in AreaSimu
            filtered.add(tr);
          }
        }
      }
    }

    Map<Integer, Integer> peakDistribution = new HashMap<>();
    Map<Integer, Integer> nonPeakDistribution = new HashMap<>();

    LettoreRitardiSecondari lettoreRitardiSecondari = new LettoreRitardiSecondari(interfacciaOrario, trenoBase);

    Map<TrenoRiferimento, Map<Integer, Set<RitardoSecondario>>> ritardiSecondari = lettoreRitardiSecondari
        .getRitardiSecondari(filtered, giornate);

    Map<Integer, Map<Integer, Integer>> datiCircolato = con.leggiDatiCircolatoPartenze(filtered, giornate, delayLowerThreshold,
        delayUpperThreshold);

    for (Integer idTreno : datiCircolato.keySet()) {

      TrenoRiferimento tr = interfacciaOrario.getTrain(idTreno);

      if (tr == null) {
        continue;
      }
      if (!isTrenoWithConnectionAtDeparture(tr)) { // no corrispondenze in partenza
        continue;
      }

      Map<Integer, Integer> elementiTrenoEnsemble = datiCircolato.get(idTreno);

      for (Integer giorno : elementiTrenoEnsemble.keySet()) {

        int ritardo = elementiTrenoEnsemble.get(giorno);

        // If several connection-caused secondary delays exist for the same day, the last one in
        // the set wins; the set order is not fixed, so the value is not guaranteed to be the
        // largest.
        int ritardoSecondario = 0;
        if (ritardiSecondari.containsKey(tr)) {

          if (ritardiSecondari.get(tr).containsKey(giorno)) {

            for (RitardoSecondario rs1 : ritardiSecondari.get(tr).get(giorno)) {
              if (rs1.getCausaRitardo() == TipoCausaRitardo.RITARDO_CORRISPONDENTE) {
                ritardoSecondario = rs1.getRitardoSecondario();
              }
            }
          }
        }
        // The connection share is removed before the cut test, so the histogram holds the delay
        // the train would have without that connection; for example 9 minus a secondary delay of 4
        // is counted as 5.
        ritardo -= ritardoSecondario;
        // Both bounds are exclusive: with headCut 0 and tailCut 10, only values 1 to 9 are
        // counted.
        if (ritardo <= minEstremo || ritardo >= maxEstremo) {
          continue;
        }

        List<DatiPercorsoLocalita> percorsoTreno = interfacciaOrario.getDatiTreni().getPercorso(tr);

        DatiPercorsoLocalita primaLocalita = percorsoTreno.get(0);
        Map<Integer, Integer> map;
        // Peak or off-peak is decided once per run from the train category, the first arc and the
        // departure time at the first stop.
        if (interfacciaOrario.getFascePeak().isPeak(interfacciaOrario.getDatiTreni().getCategoriaTreno(tr),
            primaLocalita.datiPercorsoArco.idArco, primaLocalita.oraPartenza)) {
          map = peakDistribution;
        } else {
          map = nonPeakDistribution;
        }

        if (!map.containsKey(ritardo)) {
          map.put(ritardo, 1);
        } else {
          map.put(ritardo, map.get(ritardo) + 1);
        }
      }
    }

    // The same data set feeds both the percentages and the count, so the two always describe the
    // same peak or off-peak group.
    HashMap<Integer, Double> percentuali = assignment.peak ? occorrenzeAPercentuali(peakDistribution)
        : occorrenzeAPercentuali(nonPeakDistribution);

    int nOccorrenze = assignment.peak ? RealDistributionHistogram.getNOccorrenze(peakDistribution)
        : RealDistributionHistogram.getNOccorrenze(nonPeakDistribution);

    // The returned histogram is converted with the same argument 7 as in getDistribuzioneRitardo,
    // so both automatic distributions share one shape.
    return new RealDistributionHistogram(DistributionConverter.convert(percentuali, 7), nOccorrenze);
  }

  private boolean isTrenoWithConnectionAtDeparture(TrenoRiferimento tr) {

    List<DatiTrenoCorrispondente> corrispondenze = interfacciaOrario.getCorrispondenze().getCorrispondenzeDi(tr);
    if (corrispondenze == null || corrispondenze.isEmpty()) {
      return false;
    }

    for (DatiTrenoCorrispondente corrispondenza : corrispondenze) {

      // Controllare se connessione con treno in partenza
      for (TrenoPassaggioCorrispondenza trenoPassaggioCorrispondenza : corrispondenza.idTreniInPartenza) {
        if (trenoPassaggioCorrispondenza.getIDTreno().equals(tr)) {
          // Only a passage of type 1 on the train's own departing-connection entry qualifies; any
          // other passage value does not mark the train as departing with a connection.
          if (trenoPassaggioCorrispondenza.getPassaggio() == 1) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private RealDistributionHistogram getDistribuzioneRitardo(Assignment assignment, boolean initialDelay) {
    // Initial delay uses the peak/off-peak columns, dwell time the station load factor columns;
    // the assignment's column descriptor must match one of these or the result is empty.
    List<ColumnDescriptor> columnDescriptorList = initialDelay ? ColumnDescriptor.getListDescrittoriPeakOffPeak(testi)
        : ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario);
    if (assignment.trainBundleId == null) {
      return new RealDistributionHistogram();
    }
    int delayID = assignment.trainBundleId;
    int column = -1;
    for (ColumnDescriptor columnDescriptor : columnDescriptorList) {
      if (columnDescriptor.equals(assignment.columnDescriptor)) {
        column = columnDescriptor.getValue();
      }
    }
    // Bundle ids below 1 and an unmatched column both give an empty histogram instead of an error.
    if (delayID < 1 || column < 0) {
      return new RealDistributionHistogram();
    }

    int minEstremo = Integer.MIN_VALUE;
    if (headCut != null) {
      minEstremo = headCut;
    }

    int maxEstremo = Integer.MAX_VALUE;
    if (tailCut != null) {
      maxEstremo = tailCut;
    }

    Set<Integer> localitaSet = getLocalitaSet();

    if (localitaSet.isEmpty()) {
      return new RealDistributionHistogram();
    }

    boolean[] weekdayTest = new boolean[7];
    for (int j = 0; j < 7; j++) {

      if (weekdays == null) {
        weekdayTest[j] = true;
      } else {
        weekdayTest[j] = weekdays.get(j);
      }
    }

    Set<Integer> giornate = giornate(weekdayTest);

    if (giornate == null) {
      return new RealDistributionHistogram();
    }

    if (giornate.isEmpty()) {
      return new RealDistributionHistogram();
    }

    int delayUpperThreshold = delayThrTop == null ? Integer.MAX_VALUE : delayThrTop;
    int delayLowerThreshold = delayThrBottom == null ? Integer.MIN_VALUE : delayThrBottom;

    Map<Integer, Integer> peakDistribution = new HashMap<>();
    Map<Integer, Integer> nonPeakDistribution = new HashMap<>();

    for (Map.Entry<TrainBundlesTreeMutableTreeNode, TrenoRiferimento> entry : getMapTreniInversa().entrySet()) { // controllo delayID
      if (entry.getKey().getDelayGroupID() != null && entry.getKey().getDelayGroupID() == delayID) {
        TrenoRiferimento tr = entry.getValue();
        // aggiungo controllo localita singola per initial delay
        Set<Integer> localitaSetCopy = new HashSet<>(localitaSet);
        if (initialDelay) {
          boolean trovato = false;
          for (DatiPercorsoLocalita dpl : interfacciaOrario.getDatiTreni().getPercorso(tr)) {
            // For initial delay only the first selected stop on the route where the train does not
            // just arrive is used; a train with no such stop is skipped.
            if (localitaSetCopy.contains(dpl.idLocalita) && dpl.tipoPassaggio != TipoPassaggio.ARRIVO) { // per initial delay vale solo la prima localita con partenza
              trovato = true;
              localitaSetCopy.clear();
              localitaSetCopy.add(dpl.idLocalita);
              break;
            }
          }
          if (!trovato) {
            localitaSetCopy.clear();
          }
        }
        if (!localitaSetCopy.isEmpty()) {
          // Initial delay always reads column 0, whatever column the assignment chose.
          calcolaDistribuzioneTrenoLocalita(tr, (initialDelay ? 0 : column), localitaSetCopy, giornate, delayUpperThreshold,
              delayLowerThreshold, minEstremo, maxEstremo, peakDistribution, nonPeakDistribution);
        }
      }
    }
    HashMap<Integer, Double> percentuali = assignment.peak ? occorrenzeAPercentuali(peakDistribution)
        : occorrenzeAPercentuali(nonPeakDistribution);

    int nOccorrenze = assignment.peak ? RealDistributionHistogram.getNOccorrenze(peakDistribution)
        : RealDistributionHistogram.getNOccorrenze(nonPeakDistribution);

    return new RealDistributionHistogram(DistributionConverter.convert(percentuali, 7), nOccorrenze);
  }

    /**
     * Collects delay occurrences for one train at the searched stations and adds them to one of
     * two caller-owned maps. A stop goes to the normal map when a soft dwell is possible there,
     * and to the opposite-dwell map otherwise. Counts for the same delay are summed, so the caller
     * can pass the same maps for many trains.
     */
    private void calcolaDistribuzioneTrenoLocalita(TrenoRiferimento treno, int stationLoadFactor, Set<Integer> localitaCercate, Set<Integer> treniDaEscludere, int trenoEsclusoATrenissimoBase, int idTrenoEsclusoATrenissimoBase, int circolatoRealeLower, int circolatoRealeUpper, Map<Integer, Integer> mappaNormaleDaCui, Map<Integer, Integer> mappaDaCuiTDSContrario) {
        List<DatiPercorsoLocalita> listaStazioniNelPercorso = new LinkedList<DatiPercorsoLocalita>();
        List<Boolean> listaStazioniNelPercorsoPossibileMorbida = new LinkedList<Boolean>();
        // S'itera su tutte le fermate del treno
        int idArcoAttuale = -1;
        int idCategoriaTreno = interfacciaOrario.getGestoreTreni().getCategoriaTreno(treno);
        for (DatiPercorsoLocalita dplTemp : interfacciaOrario.getGestoreTreni().getPercorsoTreno(treno)) {
            // Se questa stazione è una di quelle cercate allora si cerca di sapere tra quante morbide si può combinare la partenza (se fermata)
            // Nel caso TDS minimo teorici, la regola è contraria.
            int idStationLoadFactor = interfacciaOrario.getGestoreLocalita().getMappaLocalita().get(dplTemp.idLocalita).getStationLoadFactor().getID();
            if (
                    localitaCercate.contains(dplTemp.idLocalita)
                    && (idStationLoadFactor == stationLoadFactor || stationLoadFactor == 0)
                    && !(listaStazioniNelPercorso.size() == 1 && stationLoadFactor == 0) // Con stationLoadFactor 0 si considera solo la prima fermata trovata
                    && (dplTemp.datiPercorsoArco != null)
                    && (dplTemp.tipoPassaggio.isFermata() || stationLoadFactor == 0)) {
                int idArcoPerVerificaDistanzaMorbida = (idArcoAttuale < 0 ? dplTemp.datiPercorsoArco.idArco : idArcoAttuale);
                // The departure time is preferred. The arrival time is used when there is no
                // departure, as at a last stop.
                int oraPerVerificaDistanzaMorbida = (dplTemp.oraPartenza == null ? dplTemp.oraArrivo : dplTemp.oraPartenza);
                boolean possibileMorbida = interfacciaOrario.getGestoreTempiSosta().isMorbidaPossibile(idCategoriaTreno, idArcoPerVerificaDistanzaMorbida, oraPerVerificaDistanzaMorbida);
                listaStazioniNelPercorso.add(dplTemp);
                listaStazioniNelPercorsoPossibileMorbida.add(possibileMorbida);
            }
            idArcoAttuale = -1;
        }
        // Si ottengono le occorrenze per ogni stazione trovata dalla query
        for (int i = 0; i < listaStazioniNelPercorso.size(); i++) {
            DatiPercorsoLocalita dplTemp = listaStazioniNelPercorso.get(i);
            // Service stops are dropped only when filtering by load factor. With factor 0 they
            // stay.
            if (dplTemp.tipoPassaggio == TipoPassaggio.FERMATA_SERVIZIO && stationLoadFactor != 0) {
                continue;
            }
            boolean possibileMorbida = listaStazioniNelPercorsoPossibileMorbida.get(i);
            Map<Double, Integer> risultatiOrario = null;
            if (stationLoadFactor == 0) {
                risultatiOrario = con.leggiDatiCircolato(treno, dplTemp.passaggio, false, giornoInizioCircolato, giornoFineCircolato, treniDaEscludere,
                        trenoEsclusoATrenissimoBase, idTrenoEsclusoATrenissimoBase);
            } else { // Le fermate sono filtrate per Load Factor diversi da quelli normali
                Map<Double, Integer> risultatiNonNormalizzati = con.leggiDatiCircolato(treno, dplTemp.passaggio, true, giornoInizioCircolato, giornoFineCircolato, treniDaEscludere,
                        trenoEsclusoATrenissimoBase, idTrenoEsclusoATrenissimoBase);
                if (risultatiNonNormalizzati != null) {
                    risultatiOrario = new HashMap<Double, Integer>();
                    int skewOrario = 0;
                    for (Map.Entry<Double, Integer> e : risultatiNonNormalizzati.entrySet()) {
                        if (dplTemp.oraPartenza != null && dplTemp.oraArrivo != null) {
                            // L'orario da calcolare NON E' QUELLO DI PARTENZA, COME IN TRENISSIMO BASE, MA
                            // (andarrivo-andpartenza)+tempodisosta
                            // e si trasliano i risultati quindi.
                            skewOrario = dplTemp.oraPartenza - dplTemp.oraArrivo;
                            double ritardoCalcolato = e.getKey() + skewOrario;
                            // A null cutStopsMinTime behaves like false and keeps every delay.
                            if (cutStopsMinTime != null && cutStopsMinTime) {
                                if (dplTemp.tempoDiSostaMinimo != null) {
                                    if (ritardoCalcolato >= dplTemp.tempoDiSostaMinimo) {
                                        risultatiOrario.put(ritardoCalcolato, e.getValue());
                                    }
                                } else {
                                    // se il TDS è morbido, si cercano i delta TDS contrario; se non esistono il ritardo si accetta comunque
                                    boolean morbidoTrovato = false;
                                    // The minimum dwell table is read on first need and then
                                    // reused for later stops and trains.
                                    if (datiTDSMinimi == null) {
                                        datiTDSMinimi = interfacciaOrario.getGestoreTempiSosta().getDatiTDSMinimi();
                                    }
                                    for (DatiTDSMinimo datiTemp : datiTDSMinimi) {
                                        if (datiTemp.getCategoriaTreno().getID() == idCategoriaTreno && datiTemp.getStationLoadFactor().getID() == interfacciaOrario.getGestoreLocalita().getMappaLocalita().get(dplTemp.idLocalita).getStationLoadFactor().getID()) {
                                            morbidoTrovato = true;
                                            // When no off-peak minimum is set, the peak minimum is
                                            // the threshold.
                                            int tdsMorbidoDaConsiderare = (datiTemp.tdsMinimoMorbida == null ? datiTemp.tdsMinimoPunta : datiTemp.tdsMinimoMorbida);
                                            if (ritardoCalcolato >= tdsMorbidoDaConsiderare) {
                                                risultatiOrario.put(ritardoCalcolato, e.getValue());
                                            }
                                        }
                                    }
                                    // When no minimum dwell entry matches the category and load
                                    // factor, the delay is kept without any cut.
                                    if (!morbidoTrovato) {
                                        risultatiOrario.put(ritardoCalcolato, e.getValue());
                                    }
                                }
                            } else { // acquisizione standard senza cutting or not
                                risultatiOrario.put(ritardoCalcolato, e.getValue());
                            }
                        } else if (dplTemp.passaggio > 1) {
                            // Orario incompleto: il ritardo non è calcolabile
                            System.out.println("Errore: il treno #" + dplTemp.idTreno + " ha errori nell'orario nella stazione al passaggio " + dplTemp.passaggio);
                        }
                    }
                }
            }
            // Se i risultati orario esistono, vanno arrotondati secondo il parametro
            Map<Integer, Integer> risultatiOrarioArrotondati = null;
            /**
             * PUNTO IN CUI VIENE FATTO L'ARROTONDAMENTO
             */
            if (risultatiOrario != null) {
                risultatiOrarioArrotondati = new HashMap<Integer, Integer>();
                // Eventuali decimali vengono arrotondati in numeri interi
                for (Map.Entry<Double, Integer> e : risultatiOrario.entrySet()) {
                    // Math.round rounds halves upward. For example, 2.5 becomes 3 and -2.5 becomes
                    // -2. Keys that round to the same minute, such as 1.6 and 2.4, are merged
                    // below by summing their counts.
                    int chiave = (int) (Math.round(e.getKey() * 1 / 1) * 1);
                    Integer valore = risultatiOrarioArrotondati.get(chiave);
                    if (valore == null) {
                        risultatiOrarioArrotondati.put(chiave, e.getValue());
                    } else {
                        risultatiOrarioArrotondati.put(chiave, valore + e.getValue());
                    }
                }
            }
            if (risultatiOrarioArrotondati != null) {
                // Si inseriscono questi risultati nella mappa normale o nella mappa da cui TDS contrario
                for (Map.Entry<Integer, Integer> e : risultatiOrarioArrotondati.entrySet()) {
                    // Se il ritardo non è compreso nel circolato reale, viene ignorato!
                    if (e.getKey() <= circolatoRealeLower || e.getKey() >= circolatoRealeUpper) {
                        continue;
                    }
                    // The choice of map follows the soft-dwell check made for this stop in the
                    // first loop, which shares its index.
                    if (possibileMorbida) {
                        if (mappaNormaleDaCui.containsKey(e.getKey())) {
                            int oldValue = mappaNormaleDaCui.get(e.getKey());
                            mappaNormaleDaCui.put(e.getKey(), oldValue + e.getValue());
                        } else {
                            mappaNormaleDaCui.put(e.getKey(), e.getValue());
                        }
                    } else {
                        if (mappaDaCuiTDSContrario.containsKey(e.getKey())) {
                            int oldValue = mappaDaCuiTDSContrario.get(e.getKey());
                            mappaDaCuiTDSContrario.put(e.getKey(), oldValue + e.getValue());
                        } else {
                            mappaDaCuiTDSContrario.put(e.getKey(), e.getValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * Converte il set di occorrenze fornite in percentuale
     *
     * @param occorrenze Mappa delle occorrenze a sua volta divisa in mappa con chiave = ritardo in minuti, valore = numero d'occorrenze
     */
    private HashMap<Integer, Double> occorrenzeAPercentuali(Map<Integer, Integer> occorrenze) {
        int sommaOccorrenzeTotali = 0;
        for (Integer occorrenza : occorrenze.values()) {
            sommaOccorrenzeTotali += occorrenza;
        }
        LinkedList<Integer> listaOccorrenzeOrdinata = new LinkedList<Integer>(occorrenze.keySet());
        Collections.sort(listaOccorrenzeOrdinata);
        HashMap<Integer, Double> mappaTemp = new HashMap<Integer, Double>();
        for (int keyTemp : listaOccorrenzeOrdinata) {
            Integer valueTemp = occorrenze.get(keyTemp);
            // Every key comes from the map itself, so a null here can only be a stored null, which
            // counts as zero.
            if (valueTemp == null) {
                valueTemp = 0;
            }
            double percentuale = valueTemp * 100. / sommaOccorrenzeTotali;
            mappaTemp.put(keyTemp, percentuale);
        }
        return mappaTemp;
    }

    /**
     * Returns an empty set when no area is selected, so no station is searched. A new set is built
     * on every call, so the caller may change it.
     */
    private HashSet<Integer> getLocalitaSet() {
        HashSet<Integer> setLoc = new HashSet<Integer>();
        if (areaSimulazioneModel.getSelectedArea() != null) {
            setLoc.addAll(areaSimulazioneModel.getSelectedArea().localitaComprese);
        }
        return setLoc;
    }

    /**
     * Asks for a target file, then saves only when every bundle has a name and no assignment uses
     * the automatic distribution. Otherwise it warns and returns without writing.
     */
    private void saveData() {
        JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Only files matching the two setup extensions are offered. Choosing all files is
        // disabled.
        chooser.setFileFilter(new SimpleFileFilter(GZIP_SAVE_EXTENSION, SAVE_EXTENSION));
        // The window's own default folder wins. The remembered directory is used only when that
        // folder is null.
        File defaultFolder = getCartellaDefault();
        if (defaultFolder != null) {
            chooser.setCurrentDirectory(defaultFolder);
        } else {
            if (trenoBase.getDefaultData("TrenissimoSimSetup").containsKey("Directory")) {
                chooser.setCurrentDirectory((File) trenoBase.getDefaultData("TrenissimoSimSetup").get("Directory"));
            }
        }
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            // The chosen file and its folder are stored before the checks below. They remain set
            // even when the save is later refused.
            saveFileOT = chooser.getSelectedFile();
            trenoBase.getDefaultData("TrenissimoSimSetup")
                .put("Directory", chooser.getSelectedFile().getParentFile());
            // Si verifica che ogni classifica abbia un nome
            Enumeration children = trainBundlesDefinitionPanel.getRoot().children();
            while (children.hasMoreElements()) {
                TrainBundlesTreeMutableTreeNode childrenTemp = (TrainBundlesTreeMutableTreeNode) children.nextElement();
                if (childrenTemp.getUserObject() == null || childrenTemp.getUserObject().toString().isEmpty()) {
                    Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.erroreNomeClassifica"), "",
                                                JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            distribuzioniXMLSave = new DistribuzioniMicroXML(null, testi);
            // Each table returns the assignments that use the automatic distribution. Any such
            // assignment blocks saving.
            Distribution distribuzioneWeb = Distribution.getAutoDistribution();
            List<Object> listaRitardiAutoTemp = new LinkedList<>();
            listaRitardiAutoTemp
                .addAll(assignmentTMInitialDelay.getDistributionAssignments(distribuzioneWeb, ColumnDescriptor
                                                                                                 .getListDescrittoriPeakOffPeak(testi),
                                                                            true));
            // Key 0 and key 1 of the dwell map are read with flags true and false respectively.
            // Both keys must be present, or this call fails.
            listaRitardiAutoTemp.addAll(assignmentTMMapDwellTime.get(0)
                                                                .getDistributionAssignments(distribuzioneWeb, ColumnDescriptor
                                                                                                 .getListDescrittoriStationLoadFactor(interfacciaOrario),
                                                                                            true));
            listaRitardiAutoTemp.addAll(assignmentTMMapDwellTime.get(1)
                                                                .getDistributionAssignments(distribuzioneWeb, ColumnDescriptor
                                                                                                 .getListDescrittoriStationLoadFactor(interfacciaOrario),
                                                                                            false));
            listaRitardiAutoTemp
                .addAll(assignmentTMConnectionDelay.getDistributionAssignments(distribuzioneWeb, ColumnDescriptor
                                                                                                     .getListDescrittoriPeakOffPeak(testi),
                                                                               true));
            // Se sono presenti ritardi automatici non si procede al salvataggio
            if (listaRitardiAutoTemp.isEmpty()) {
                // Saving goes on only when no assignment uses the automatic distribution.
                completeSave();
            } else {
                // Sono presenti ritardi automatici: si segnala l'errore
                Dialogs
                    .showMessage(this, testi.getString("Distribuzioni.erroreDistribuzioniAutoPresenti"),
                                 JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
    }

    private void loadData()
    {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG); // Seleziona un file
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(new SimpleFileFilter(GZIP_SAVE_EXTENSION, SAVE_EXTENSION));

        // The default folder takes precedence. The stored directory is used only when there is
        // none, and a failure to read it leaves the chooser's own default.
        File currentDirectory = getCartellaDefault();

        if (currentDirectory != null)
        {
            fileChooser.setCurrentDirectory(currentDirectory);
        } else
        {
            try
            {
                if (trenoBase.getDefaultData("TrenissimoSimSetup").containsKey("Directory"))
                        fileChooser.setCurrentDirectory((File)trenoBase.getDefaultData("TrenissimoSimSetup").get("Directory"));
            } catch (Exception e)
            {
                // Nothing in particular to do
            }
        }

        int retval = fileChooser.showOpenDialog(this);

        if (retval == JFileChooser.APPROVE_OPTION)
        {
        	File file = fileChooser.getSelectedFile();
        	DistribuzioniMicroXML distribuzioni = new DistribuzioniMicroXML(file, testi);
        	LinkedList<DatiTrainBundle> datiTrainBundles = distribuzioni.leggiGruppi();
        	// A null bundle list means the file could not be read. In that case nothing else is
        	// loaded and the form is left unchanged.
        	if (datiTrainBundles == null)
        	{
        		Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.fileNonValido"), "", JOptionPane.WARNING_MESSAGE);
        		return;
        	}
        	ParserLogFrame2 importLog = new ParserLogFrame2();
        	importLog.setMaxMessages(100_000);
        	// Tab 2 is enabled only for stochastic setups.
        	if (distribuzioni.leggiIsStochastic())
        	{
        		jRadioButtonStochastic.setSelected(true);
        		placeHolderCartellaSimulation.setPlaceholder(testi.getString("Distribuzioni.stochSimFolder"));
                jTabbedPaneMain.setEnabledAt(2, true);
        	}
        	else
        	{
        		jRadioButtonDeterministic.setSelected(true);
        		placeHolderCartellaSimulation.setPlaceholder(testi.getString("Distribuzioni.deterministicSimFolder"));
                jTabbedPaneMain.setEnabledAt(2, false);
        	}
        	boolean caricaStrutturaAlberoTreni = true;
        	if (!trainBundlesDefinitionPanel.getTrainBundles().isEmpty())
        	{
        		// A reply of 11 to this yes/no prompt keeps the local train tree and imports only
        		// bundle data. Any other reply replaces the tree and all general settings with the
        		// file contents.
        		if (Dialogs.askYesNo(Distribuzioni.this, testi.getString("Distribuzioni.confermaSoloImportaBundle"), testi.getString("Distribuzioni.confermaSoloImportaBundleTitolo"), Dialogs.YES_NO_OPTION_TYPE) == Dialogs.YES_RESULT)
        		{
        			caricaStrutturaAlberoTreni = false;
        		}
        	}
        	Map<Integer, Integer> bundleIdMap = null;
        	Map<Integer, String> stationGroups = distribuzioni.leggiGruppiStazioniSelezionati();
        	Map<Integer, Integer> stationGroupMap = null;
        	// This is computed in both branches. It is used as the new column selection only when
        	// the full tree is loaded.
        	List<ColumnDescriptor> platformGroups = getDatiStationLoadFactorDaId(stationGroups);
        	if (caricaStrutturaAlberoTreni)
        	{
        		Map<TrenoRiferimento, TrainBundlesTreeMutableTreeNode> mappaTreni = distribuzioni.leggiListeTreni(trainBundlesDefinitionPanel.getRoot(), interfacciaOrario);
        		// The branch is ordered after the train lists are read into the root and before
        		// loadTree builds the panel from it.
        		TreeUtils.orderBranch(trainBundlesDefinitionPanel.getRoot());
        		trainBundlesDefinitionPanel.loadTree(interfacciaOrario, datiTrainBundles, mappaTreni, tipoCodiceModel.getSelectedItem());
        		deterministicSetupPanel.updateTrainBundles(datiTrainBundles);
        		Date data = distribuzioni.leggiData();
        		if (data != null)
        		    try
        		    {
        		        datePickerData.setDate(data);
        		    } catch (Exception ex)
        		    {
        		        // Ignorata
        		    }
            	// The code type is selected only when its description matches a known type
            	// exactly. An unknown description leaves the current selection as it is.
            	String valoreTipoCodice = distribuzioni.leggiTipoCodice();
            	if (valoreTipoCodice != null && !valoreTipoCodice.equals(""))
                    for (IDatiTipoCodice item: interfacciaOrario.getTipiCodice().getElenco())
                        if (item.getDescrizione().equals(valoreTipoCodice))
                        {
                            tipoCodiceModel.selectByDescrizione(item.getDescrizione());
                            break;
                        }
            	String setSimulazione = distribuzioni.leggiSetSimulazione();
            	// A simulation area read from the file is selected and then locked, so the combo
            	// box cannot be changed after the load.
            	if (setSimulazione != null && !setSimulazione.isEmpty())
            	{
            	    areaSimulazioneModel.selectByDescription(setSimulazione);
            	    jComboBoxSimArea.setEnabled(false);
            	}
                // A missing start hour becomes 0 and a missing duration becomes 24.
                Integer oraInizio = distribuzioni.leggiOraInizio();
                jTextOraInizio.setText(Objects.toString(oraInizio, "0"));
                Integer durata = distribuzioni.leggiDurata();
                jTextDurata.setText(Objects.toString(durata, "24"));
                // Missing adhesion or turnback values keep both the text field and the field value
                // as they were. When present, the field value is updated together with its text.
                Double adhesion_ = distribuzioni.leggiAdhesion();
                if (adhesion_ != null)
                {
                	jTextFieldAdhesion.setText(Objects.toString(adhesion_, ""));
                	this.adhesion = adhesion_;
                }
                Integer datiDefaultTurnbackTime = distribuzioni.leggiDefaultTurnbackTime();
                if (datiDefaultTurnbackTime != null)
                {
                	jTextFieldDefaultTurnbackTime.setText(Objects.toString(datiDefaultTurnbackTime, ""));
                	this.defaultTurnbackTime = datiDefaultTurnbackTime;
                }
                // A missing require-platforms flag clears the checkbox rather than keeping the
                // previous state.
                Boolean requirePlatforms = distribuzioni.leggiRequirePlatforms();
                if (requirePlatforms != null)
                {
                	this.jCheckBoxRequirePlatforms.setSelected(requirePlatforms);
                }
                else
                {
                	this.jCheckBoxRequirePlatforms.setSelected(false);
                }
                Boolean isTimetableExport = distribuzioni.leggiIsTimetableExport();
                if (isTimetableExport != null)
                {
                	this.jCheckBoxExportTimetable.setSelected(isTimetableExport);
                }
                Boolean isRollingStockExport = distribuzioni.leggiIsRollingStockExport();
                if (isRollingStockExport != null)
                {
                	this.jCheckBoxExportRollingStock.setSelected(isRollingStockExport);
                }
                Boolean isSimulationExport = distribuzioni.leggiIsSimulationExport();
                if (isSimulationExport != null)
                {
                	this.jCheckBoxExportSimulation.setSelected(isSimulationExport);
                }
                String timetablePath = distribuzioni.leggiTimetablePath();
                this.placeHolderCartellaTimetable.setText((timetablePath != null) ? timetablePath : "");
                String rollingStockPath = distribuzioni.leggiRollingStockPath();
                this.placeHolderCartellaRollingStock.setText((rollingStockPath != null) ? rollingStockPath : "");
                String distributionsPath = distribuzioni.leggiDistributionsPath();
                this.placeHolderCartellaSimulation.setText((distributionsPath != null) ? distributionsPath : "");
                String fixesPath = distribuzioni.leggiFixesFilePath();
                this.placeHolderFileFixes.setText((fixesPath != null) ? fixesPath : "");
                // Time fixes are turned on only when a non-blank fixes path was read.
                this.jCheckBoxUseTimeFixes.setSelected(fixesPath != null && !fixesPath.trim().isEmpty());
                Boolean isDelaysFromWTT = distribuzioni.leggiIsDelaysFromWTT();
                // The two radio buttons are set as opposites. If the value is absent, neither is
                // changed.
                if (isDelaysFromWTT != null)
                {
                	this.jRadioButtonWTTDelays.setSelected(isDelaysFromWTT);
                	this.jRadioButtonPublishedDelays.setSelected(!isDelaysFromWTT);
                }
                Boolean isSeedingEnabled = distribuzioni.leggiIsSeedingEnabled();
                if (isSeedingEnabled != null)
                {
                	this.jCheckBoxEnableSeeding.setSelected(isSeedingEnabled);
                }
            	// The train names are sorted and joined with ", " for display. For example, "101",
            	// "102" becomes "101, 102".
            	List<String> nomiTreni = new LinkedList<>();
            	for (TrenoRiferimento trenoRiferimento: mappaTreni.keySet())
            	{
            	    nomiTreni.add(interfacciaOrario.getGestoreTreni().getNumeroTreno(trenoRiferimento));
            	}
            	Collections.sort(nomiTreni);
            	String nomiTreniStr = "";
            	for (String nomeTreno: nomiTreni)
            	{
            	    if (nomiTreniStr.length() > 0)
            		    nomiTreniStr += ", ";
            	    nomiTreniStr += nomeTreno;
            	}
            	jTextAreaTreni.setText(nomiTreniStr);
            	this.colonneSelezionate = platformGroups;
            	aggiornaListaGruppiStazioni();
        	}
        	else
        	{
        		// In bundle-only import, the file's bundle ids are mapped to local bundles by
        		// matching both folder and name. The first local match wins, and file bundles with
        		// no local match are logged and left out of the map.
        		new ArrayList<>();
        		bundleIdMap = new HashMap<>();
        		for (DatiTrainBundle texBundleSetupDati: datiTrainBundles)
        		{
        			for (DatiTrainBundle iTrainBundle: trainBundlesDefinitionPanel.getTrainBundles().keySet())
        			{
        				if (texBundleSetupDati.folder.equals(iTrainBundle.folder) && texBundleSetupDati.nome.equals(iTrainBundle.nome))
        				{
        					bundleIdMap.put(texBundleSetupDati.getBundleId(), iTrainBundle.getBundleId());
        					break;
        				}
        			}
        			if (!bundleIdMap.containsKey(texBundleSetupDati.getBundleId()))
        			{
        				importLog.logMessage("Train bundle " + texBundleSetupDati.folder + "\\" + texBundleSetupDati.nome + " from the imported file was not locally found: the corresponding assignments will not be imported");
        			}
        		}
        		// This maps file station-group keys to the values of the locally selected columns
        		// by comparing descriptions in the current code type. Local groups absent from the
        		// file are logged, and colonneSelezionate is kept unchanged.
        		stationGroupMap = new HashMap<>();
        		for (ColumnDescriptor descrittoreColonna: this.colonneSelezionate)
        		{
        			boolean ok = false;
        			for (Entry<Integer, String> entry: stationGroups.entrySet())
	        		{
	        			if (descrittoreColonna.getDescription(tipoCodiceModel.getSelectedItem()).equals(entry.getValue()))
	        			{
	        				stationGroupMap.put(entry.getKey(), descrittoreColonna.getValue());
	        				ok = true;
	        				break;
	        			}
	        		}
					if (!ok)
					{
						importLog.logMessage("Locally selected station group " + descrittoreColonna.getDescription(tipoCodiceModel.getSelectedItem()) + " not found in file");
					}
        		}
        		// From here on, bundle-only import works on the local bundle list, so the tables
        		// show local bundles. The assignments are re-keyed through bundleIdMap.
        		datiTrainBundles = new LinkedList<>(trainBundlesDefinitionPanel.getTrainBundles().keySet());
        	}
        	updateAssignTM();
        	// Driver performance and step-up data are read before the assignment tables are
        	// cleared and refilled. bundleIdMap is null after a full tree load and is a
        	// file-to-local bundle id map when only bundles are imported.
        	LinkedHashMap<DatiTrainBundle, DeterministicTrainGroupPerformance> driverParameters = distribuzioni.leggiDriverPerformanceDeterministiche(datiTrainBundles, bundleIdMap);
        	deterministicSetupPanel.updateDriverPerformance(driverParameters);
        	LinkedHashMap<StationTrainsetPair, StepUpValue> stepUpData = distribuzioni.leggiStepUpDriver(interfacciaOrario, tipoCodiceModel.getSelectedItem(), importLog);
        	deterministicSetupPanel.updateStepUpDriverData(stepUpData);
        	List<Distribution> datiDistribuzioni = distribuzioni.leggiDistribuzioni();
        	Map<DistributionAssignmentType, Map<Distribution, List<Assignment>>> datiAssegnazioni = distribuzioni.leggiAssegnazioneDistribuzioni(this, datiDistribuzioni, bundleIdMap, this.colonneSelezionate, stationGroupMap);
        	// Every assignment model and the distribution manager are cleared before being
        	// refilled, so no rows remain from an earlier load.
        	assignmentTMInitialDelay.clear(true);
        	assignmentTMMapDwellTime.get(0).clear(true);
        	assignmentTMMapDwellTime.get(1).clear(true);
        	assignmentTMDepartureInaccuracy.clear(true);
        	assignmentTMConnectionDelay.clear(true);
        	managerTM.clear();
        	assignmentTMInitialDelay.updateTrainBundles(datiTrainBundles, jTableAssignDistributionsInitialDelay);
        	assignmentTMMapDwellTime.get(0).updateTrainBundles(datiTrainBundles, jTableAssignDistributionsOnPeakDwellTime);
        	assignmentTMMapDwellTime.get(1).updateTrainBundles(datiTrainBundles, jTableAssignDistributionsOffPeakDwellTime);
        	assignmentTMDepartureInaccuracy.updateTrainBundles(datiTrainBundles, jTableAssignDistributionsDepartureInaccuracy);
        	assignmentTMConnectionDelay.updateTrainBundles(datiTrainBundles, jTableAssignDistributionsConnectionDelay);
        	// Distributions that the manager rejects are excluded, and their assignments are
        	// skipped below.
        	List<Distribution> notAddedDistributions = managerTM.addDistributions(datiDistribuzioni, false);
        	for (DistributionAssignmentType nomeAssegnazione: datiAssegnazioni.keySet())
        	{
        		for (Distribution i: datiAssegnazioni.get(nomeAssegnazione).keySet())
        		{
        			if (!notAddedDistributions.contains(i))
        			{
        				List<Assignment> assegnazioni = datiAssegnazioni.get(nomeAssegnazione).get(i);
        				if (assegnazioni != null)
        				{
        					switch (nomeAssegnazione)
        					{
        	        		case INITIAL_DELAY:
        	            		for (Assignment assegnazione: assegnazioni)
        	            		{
        	            			assignmentTMInitialDelay.addAssignment(assegnazione, i);
        	            		}
        	            		break;
        	        		case DWELL_TIME:
        	            		for (Assignment assegnazione: assegnazioni)
        	            		{
        	            			// Indice 0: ora di punta, indice 1: fuori punta
        	            			assignmentTMMapDwellTime.get(assegnazione.peak ? 0 : 1).addAssignment(assegnazione, i);
        	            		}
        	        			break;
        	        		case DEPARTURE_INACCURACY:
        	            		for (Assignment assegnazione: assegnazioni)
        	            		{
        	            			assignmentTMDepartureInaccuracy.addAssignment(assegnazione, i);
        	            		}
        	        			break;
        	        		case CONNECTION_DELAY:
        	            		for (Assignment assegnazione: assegnazioni)
        	            		{
        	            			assignmentTMConnectionDelay.addAssignment(assegnazione, i);
        	            		}
        	        			break;
        	        		}
        				}
        			}
        		}
        	}
        	redefineDistributionsComboBox();
        	assignmentTMDriverPerformances.assignedValuesMap.clear();
        	assignmentTMDriverPerformances.updateTrainBundles(datiTrainBundles, jTableAssignDriverPerformances);
        	// The bundles come from getDatiTrainBundles(), which is read after the tables have
        	// been updated. Ids from the file are translated through bundleIdMap as above.
        	assignmentTMDriverPerformances.assignedValuesMap.putAll(distribuzioni.leggiParametriDriver(getDatiTrainBundles(), bundleIdMap, ColumnDescriptor.getListDescrittoriPrestazioniDriver(testi)));
        	// The lognormal settings are read only with the LFT entitlement. Otherwise the
        	// controls keep their current state.
        	if (TrenoMain.getLicense().hasEntitlement("LFT"))
        	{
        		Double accelerazioneLogNormale =    distribuzioni.leggiAccelerazioneLognormale();
            	Double frenaturaLogNormale =        distribuzioni.leggiFrenaturaLognormale();
            	Double regimeLogNormale =           distribuzioni.leggiRegimeLognormale();
            	jCheckBoxGenerateLognormalAcceleration.setSelected(accelerazioneLogNormale != null);
            	jCheckBoxGenerateLognormalBraking.setSelected(frenaturaLogNormale != null);
            	jCheckBoxGenerateLognormalCruising.setSelected(regimeLogNormale != null);
            	// A missing variance falls back to 60.0 in its spinner while its checkbox is
            	// cleared.
            	jSpinnerVarianceAcceleration.setValue((accelerazioneLogNormale != null) ? accelerazioneLogNormale : DEFAULT_DRIVER_VARIANCE);
            	jSpinnerVarianceBraking.setValue((frenaturaLogNormale != null) ? frenaturaLogNormale : DEFAULT_DRIVER_VARIANCE);
            	jSpinnerVarianceCruising.setValue((regimeLogNormale != null) ? regimeLogNormale : DEFAULT_DRIVER_VARIANCE);
            	// Calling the item handlers with null syncs the dependent controls to the checkbox
            	// states set by code.
            	jCheckBoxGenerateLognormalAccelerationItemStateChanged(null);
            	jCheckBoxGenerateLognormalBrakingItemStateChanged(null);
            	jCheckBoxGenerateLognormalCruisingItemStateChanged(null);
        	}
        	assignmentTMInitialDelay.fireTableDataChanged();
        	assignmentTMMapDwellTime.get(0).fireTableDataChanged();
        	assignmentTMMapDwellTime.get(1).fireTableDataChanged();
        	assignmentTMDepartureInaccuracy.fireTableDataChanged();
        	assignmentTMConnectionDelay.fireTableDataChanged();
        	assignmentTMDriverPerformances.fireTableDataChanged();
        	// The inverse train map is rebuilt from scratch so it mirrors the forward map after
        	// the tree load.
        	getMapTreniInversa().clear();
        	for (Entry<TrenoRiferimento, TrainBundlesTreeMutableTreeNode> entry: getMapTreni().entrySet())
        	{
        		getMapTreniInversa().put(entry.getValue(), entry.getKey());
        	}
            try {
                // The chosen file's folder is stored in the "Distribuzioni" scenario data. Any
                // failure while doing this is ignored.
                trenoBase.getScenarioData("Distribuzioni").put("Directory", file.getParentFile());
            } catch (Exception ex)
            {
                
            }
            this.jTabbedPaneMain.setEnabled(true);
        }
    }

    /**
     * Station groups are resolved to load-factor column descriptors. Key 0 is skipped. A null
     * description matches by value, and otherwise by description in the current code type. Each
     * entry takes its first match, and a null map gives an empty list.
     */
    private List<ColumnDescriptor> getDatiStationLoadFactorDaId(Map<Integer, String> stationGroups)
    {
    	List<ColumnDescriptor> retval = new LinkedList<>();
    	if (stationGroups != null)
	    	for (Entry<Integer, String> entry: stationGroups.entrySet())
	    	{
	    		if (entry.getKey() != 0)
	    		{
		    		for (ColumnDescriptor descrittoreColonna: ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario))
		    		{
		    			if (entry.getValue() == null && descrittoreColonna.getValue().equals(entry.getKey()) ||
		    			    entry.getValue() != null && descrittoreColonna.getDescription(tipoCodiceModel.getSelectedItem()).equals(entry.getValue()))
		    			{
		    				retval.add(descrittoreColonna);
		    				break;
		    			}
		    		}
	    		}
	    	}
    	return retval;
    }

    @Override
    public void print()
    {

    }

    @Override
    public void save()
    {

    }

    @Override
    public void close()
    {
        formWindowClosing(null);
    }

    /**
     * The station-group list is refreshed first so that the dwell-time and departure-inaccuracy
     * columns use the current selection.
     */
    private void aggiornaDatiLoadFactor()
    {
    	aggiornaListaGruppiStazioni();
        assignmentTMMapDwellTime.get(0).updateDescrittoriColonne(getDescrittoriColonneSelezionate(), jTableAssignDistributionsOnPeakDwellTime);
        assignmentTMMapDwellTime.get(0).updatePlannedOperationsMap(getUtilizziDwellTime(true));
        assignmentTMMapDwellTime.get(1).updateDescrittoriColonne(getDescrittoriColonneSelezionate(), jTableAssignDistributionsOffPeakDwellTime);
        assignmentTMMapDwellTime.get(1).updatePlannedOperationsMap(getUtilizziDwellTime(false));
        assignmentTMDepartureInaccuracy.updateDescrittoriColonne(getDescrittoriColonneSelezionate(), jTableAssignDistributionsDepartureInaccuracy);
        assignmentTMDepartureInaccuracy.updatePlannedOperationsMap(getUtilizziDepartureInaccuracy());
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro)
    {
        // The plan-based usage maps are refreshed only for timetable, route, full-reload or train
        // changes.
        if (filtro.orarioModificato || filtro.percorsiModificati || filtro.ricaricaCompleta || (filtro.treniModificati != null && !filtro.treniModificati.isEmpty()) || (filtro.treniAggiunti != null && !filtro.treniAggiunti.isEmpty()))
        {
        	// Rimuove dai bundle i treni non più presenti nell'orario
        	if (filtro.treniModificati != null && !filtro.treniModificati.isEmpty())
        		for (TrenoRiferimento tr: filtro.treniModificati)
        		{
        			// Changed trains that are no longer found by id are removed from their bundles
        			// before the usage maps are rebuilt.
        			if (interfacciaOrario.getTrain(tr.getIDTreno()) == null)
        				trainBundlesDefinitionPanel.eliminaTreno(tr);
        		}
        	assignmentTMInitialDelay.updatePlannedOperationsMap(getUtilizziInitialDelay());
            assignmentTMMapDwellTime.get(0).updatePlannedOperationsMap(getUtilizziDwellTime(true));
        	assignmentTMMapDwellTime.get(1).updatePlannedOperationsMap(getUtilizziDwellTime(false));
            assignmentTMDepartureInaccuracy.updatePlannedOperationsMap(getUtilizziDepartureInaccuracy());
        	assignmentTMConnectionDelay.updatePlannedOperationsMap(getUtilizziConnectionDelay());
        }
        if (filtro.gruppiStazioniModificati)
        {
        	aggiornaDatiLoadFactor();
        }
        if (!filtro.ricaricaCompleta && filtro.stazioniModificate != null && !filtro.stazioniModificate.isEmpty())
        {

        }
    }

    @Override
    public void aggiornaBottoneSalva() {}

	/**
	 * This repaints every assignment table, including every dwell-time model, without changing any
	 * data.
	 */
	void refreshAssignTMs()
	{
    	assignmentTMInitialDelay.fireTableDataChanged();
    	for (Integer key: assignmentTMMapDwellTime.keySet())
    		assignmentTMMapDwellTime.get(key).fireTableDataChanged();
    	assignmentTMDepartureInaccuracy.fireTableDataChanged();
    	assignmentTMConnectionDelay.fireTableDataChanged();
    	assignmentTMDriverPerformances.fireTableDataChanged();
	}
	
	private Map<DistributionAssignmentType,Map<Distribution,List<Assignment>>> getAssignmentsMap(
			) {
		// A LinkedHashMap keeps the enum declaration order of assignment types. Every distribution
		// gets an entry, possibly an empty list, under every type.
		Map<DistributionAssignmentType,Map<Distribution,List<Assignment>>> mapRet = new LinkedHashMap<DistributionAssignmentType,Map<Distribution,List<Assignment>>>();
		//scan all types of assignment
		for(DistributionAssignmentType tipo:DistributionAssignmentType.values()) {
			//create map type/distribution/list of assignments for that distribution
			mapRet.put(tipo, new HashMap<Distribution,List<Assignment>>());
			//check among all distributions
			for(Distribution dist : managerTM.getDistributions()) {
				//create new entry
				mapRet.get(tipo).put(dist, new LinkedList<Assignment>());
				//fill with data from assignmentTable if there is
				//scan for all groups because they are all stored
				switch (tipo) {
					case INITIAL_DELAY:
						for(Assignment ass:assignmentTMInitialDelay.getDistributionAssignments(
								dist, ColumnDescriptor.getDescrittoreOnPeakAsList(testi),true)) {
							// The same assignment can come back from both the peak and the
							// off-peak query, and it is kept only once.
							if(!mapRet.get(tipo).get(dist).contains(ass))
								mapRet.get(tipo).get(dist).add(ass);
						}
						for(Assignment ass:assignmentTMInitialDelay.getDistributionAssignments(
								dist, ColumnDescriptor.getDescrittoreOffPeakAsList(testi),false)) {
							if(!mapRet.get(tipo).get(dist).contains(ass))
								mapRet.get(tipo).get(dist).add(ass);
						}
						break;
					case DWELL_TIME:
						for(Assignment ass:assignmentTMMapDwellTime.get(0).getDistributionAssignments(
								dist, ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario),true)) {
							if(!mapRet.get(tipo).get(dist).contains(ass))
								mapRet.get(tipo).get(dist).add(ass);
						}
						for(Assignment ass:assignmentTMMapDwellTime.get(1).getDistributionAssignments(
								dist, ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario),false)) {
							if(!mapRet.get(tipo).get(dist).contains(ass))
								mapRet.get(tipo).get(dist).add(ass);
						}
						break;
					case DEPARTURE_INACCURACY:
						// Departure inaccuracy has no peak split, so it is queried once with a
						// null peak flag.
						for(Assignment ass:assignmentTMDepartureInaccuracy.getDistributionAssignments(
								dist, ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario),null)) {
							if(!mapRet.get(tipo).get(dist).contains(ass))
								mapRet.get(tipo).get(dist).add(ass);
						}
						break;
					case CONNECTION_DELAY:
						for(Assignment ass:assignmentTMConnectionDelay.getDistributionAssignments(
								dist, ColumnDescriptor.getDescrittoreOnPeakAsList(testi),true)) {
							if(!mapRet.get(tipo).get(dist).contains(ass))
								mapRet.get(tipo).get(dist).add(ass);
						}
						for(Assignment ass:assignmentTMConnectionDelay.getDistributionAssignments(
								dist, ColumnDescriptor.getDescrittoreOffPeakAsList(testi),false)) {
							if(!mapRet.get(tipo).get(dist).contains(ass))
								mapRet.get(tipo).get(dist).add(ass);
						}
						break;
					default:
						break;
				}
			}
		}

		
		//select all the automatic assignments for initial delay & dwell time
		//create a look up table
		Distribution autoDist = Distribution.getAutoDistribution();
		List<Assignment> autoAssignments = new LinkedList<Assignment>();
		autoAssignments.addAll(assignmentTMInitialDelay.getDistributionAssignments(autoDist, 
																					ColumnDescriptor.getDescrittoreOnPeakAsList(testi),true));
		autoAssignments.addAll(assignmentTMInitialDelay.getDistributionAssignments(autoDist, 
																			ColumnDescriptor.getDescrittoreOffPeakAsList(testi),false));
		//get associations
		Map<Distribution, List<Assignment>> dwellAutoMap = getAutomaticAssignments(autoAssignments, DistributionAssignmentType.DWELL_TIME);
		Map<Distribution, List<Assignment>> initAutoMap = getAutomaticAssignments(autoAssignments, DistributionAssignmentType.INITIAL_DELAY);
		//merge it into a single map
		for(Map.Entry<Distribution,List<Assignment>> map:initAutoMap.entrySet()) {
			//put distributions that are not already present
			if(! dwellAutoMap.containsKey(map.getKey())) {
				dwellAutoMap.put(map.getKey(), map.getValue());
			} else {
				//merge assignments
				List<Assignment> setAss = dwellAutoMap.get(map.getKey());
				setAss.addAll(map.getValue());
			}
		}
		//write down merged distributions & assignments
		for(Distribution dA:dwellAutoMap.keySet()) {
			mapRet.get(DistributionAssignmentType.INITIAL_DELAY).put(dA, new LinkedList<Assignment>(dwellAutoMap.get(dA)));
		}
		//repeat everything for dwell time auto
		autoAssignments.clear();
		autoAssignments.addAll(assignmentTMMapDwellTime.get(0).getDistributionAssignments(autoDist, 
																					ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario),true));
		autoAssignments.addAll(assignmentTMMapDwellTime.get(1).getDistributionAssignments(autoDist, 
																			ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario),false));
		//get assignments
		Map<Distribution, List<Assignment>> initAutoMap2 = getAutomaticAssignments(autoAssignments, DistributionAssignmentType.INITIAL_DELAY);
		//merge it into a single map
		for(Map.Entry<Distribution,List<Assignment>> map:initAutoMap2.entrySet()) {
			//put distributions that are not already present
			if(! dwellAutoMap.containsKey(map.getKey())) {
				dwellAutoMap.put(map.getKey(), map.getValue());
			} else {
				//merge assignments
				List<Assignment> setAss = dwellAutoMap.get(map.getKey());
				setAss.addAll(map.getValue());
			}
		}
		//write down merged distributions & assignments
		for(Distribution dA:dwellAutoMap.keySet()) {
			//put real assignments on dwell time distribution
			mapRet.get(DistributionAssignmentType.DWELL_TIME).put(dA, new LinkedList<Assignment>(dwellAutoMap.get(dA)));

		}
		
		return mapRet;
	}
	private Map<DatiTrainBundle,Map<ColumnDescriptor,Double>> getDriverPerformances() {
		return assignmentTMDriverPerformances.getAssignedValues();
	}
	private Map<Distribution, List<Assignment>> getAutomaticAssignments(List<Assignment> autoAssignments, DistributionAssignmentType tipo) {
		//create a container
		Map<Distribution, List<Assignment>> dwellAutoMap = new HashMap<Distribution, List<Assignment>>();
		for(Assignment aIns : autoAssignments) {
			//calculate the real distribution for this assignment
			RealDistributionHistogram real = null;
			// Departure inaccuracy and unknown types leave `real` null, so their assignments are
			// skipped below.
			switch (tipo) {
				case DWELL_TIME:
					RealDistributionHistogram dwellAuto = getDistribuzioneDwellTimeAuto(aIns);
					real = dwellAuto;
					break;
				case INITIAL_DELAY:
					RealDistributionHistogram initDelayAuto = getDistribuzioneInitialDelayAuto(aIns);
					real = initDelayAuto;
					break;
				case DEPARTURE_INACCURACY:
					break;
				case CONNECTION_DELAY:
					RealDistributionHistogram connectionDelayAuto = getDistribuzioneConnectionDelayAuto(aIns);
					real = connectionDelayAuto;
					break;					
				default:
					break;
			}
			//skip assignments without a histogram
			if(real == null)
				continue;
			//get nome bundle
			DatiTrainBundle dati = getBundleById(aIns.trainBundleId);
			// If the bundle is unknown, its numeric ID is used as the name. Otherwise the name is
			// folder and name, giving e.g. "Real F1 B3 <init> p" for a peak initial delay.
			String bundleName = aIns.trainBundleId.toString();
			if(dati!=null)
				bundleName = dati.folder+" "+dati.nome;
			Distribution realDist = null;
			String nameReal = "";
			switch (tipo) {
				case DWELL_TIME:
					nameReal = "Real "+bundleName+" "+getStationLoadFactorNameById(aIns.columnDescriptor.getValue())+ 
					" "+(	aIns.peak?"p":"op");
					break;
				case INITIAL_DELAY:
					nameReal = "Real "+bundleName+" <init> "+	(aIns.peak?"p":"op");
					break;
				case DEPARTURE_INACCURACY:
					break;
				case CONNECTION_DELAY:
					nameReal = "Real "+bundleName+" <conn> "+	(aIns.peak?"p":"op");
					break;					
				default:
					break;
			}
			// Every assignment with an empty histogram is grouped under the key returned by
			// getEmptyDistribution instead of a named one.
			if(real.getHistogram().isEmpty())
				realDist = Distribution.getEmptyDistribution();
			else
				realDist = new Distribution(nameReal, real.getHistogram(), real.getNumberOfMeasurements());
			// Assignments that produce an equal distribution share one list.
			if(! dwellAutoMap.containsKey(realDist))
				dwellAutoMap.put(realDist, new LinkedList<Assignment>());
			List<Assignment> assIns = dwellAutoMap.get(realDist);
			assIns.add(aIns);
		}
		return dwellAutoMap;
	}

	private String getStationLoadFactorNameById(int idLoadFactor) {
		for(ColumnDescriptor loadFactor:ColumnDescriptor.getListDescrittoriStationLoadFactor(interfacciaOrario)) {
			if(loadFactor.getValue().equals(idLoadFactor))
				return loadFactor.getDescription(tipoCodiceModel.getSelectedItem());
		}
		// If no load factor matches, the ID itself is shown as text.
		return Integer.toString(idLoadFactor);
	}
	private DatiTrainBundle getBundleById(int idBundle) {
		for(DatiTrainBundle dati:getDatiTrainBundles()) {
			if(dati.getBundleId()==idBundle)
				return dati;
		}
		// Returns null when no bundle has this ID, and callers fall back to the ID.
		return null;
	}
	
	//store the real distribution parameters
	void setRealDistributionParameters(Date from, Date to, Integer headCut, Integer tailCut, 
			List<Boolean> days, Integer delayTop, Integer delayBottom, Boolean minStopTime) {
		this.dateFrom = from;
		this.dateTo = to;
		this.headCut = headCut;
		this.tailCut = tailCut;
		this.weekdays = days;
		this.delayThrTop = delayTop;
		this.delayThrBottom = delayBottom;
		this.cutStopsMinTime = minStopTime;
		//process
		completeOperation();
	}

	//after cut is set, cut distributions
	void applyCut(int powercut1, int powercut2) {
		// This does nothing unless distributions were marked for cutting.
		if(cuttingDistributions.isEmpty())
			return;
		List<Distribution> modifiedDistributions = new ArrayList<Distribution>();
		for(Distribution dCut:cuttingDistributions) {
			if(dCut.type == DistributionType.CUSTOM) {
				//cut histogram
				Map<Integer,Integer> oldHist = new HashMap<Integer,Integer>();
				//sum the counts inside the cut
				int totalO = 0;
				// Only bins with key in [powercut1, powercut2 - 1] survive. For a cut of 10..20,
				// keys 10 to 19 are kept and the rest are dropped.
				for(Integer in:dCut.histogram.keySet()) {
					if(in>=powercut1 && in+1<=powercut2) {
						int calc = dCut.histogram.get(in);
						totalO+=calc;
					}
				}
				//rescale the counts inside the cut
				for(Integer in:dCut.histogram.keySet()) {
					if(in>=powercut1 && in+1<=powercut2) {
						int calc = (int) (dCut.histogram.get(in) * dCut.getDefinition() / totalO);
						oldHist.put(in, calc);
					}
				}
				//convert new Histogram
				dCut.histogram = DistributionConverter.convert(oldHist, 7);
				modifiedDistributions.add(dCut);
			} else  {
				dCut.startCut = powercut1;
				dCut.endCut = powercut2;
				dCut.calculateHistogram(1);
				//put in modified distributions
				modifiedDistributions.add(dCut);
			}
		}
		//store the modified distributions
		managerTM.addDistributions(modifiedDistributions,true);
		//update DistributionsManager
		updateManagerHistogram();
	}
	
	private boolean finalizeTemporaryData(Set<File> excludedFiles) {
		try {
			//cancella contenuto file timetable
			if(cartellaTimetable!=null) {
				ExportUtils2.deleteTimetable(cartellaTimetable);
				if(cartellaTimetableTemp!=null && cartellaTimetableTemp.exists()) {
					for(File dati:cartellaTimetableTemp.listFiles()) {
						if(excludedFiles==null||!excludedFiles.contains(dati)) {
							FileUtils.copyToDirectory(dati, cartellaTimetable);
						}
					}
				}
			}
			//cancella contenuto file distribuzioni
			if(cartellaSimulation!=null) {
				ExportUtils2.deleteDistributions(cartellaSimulation);
				if(cartellaSimulationTemp!=null && cartellaSimulationTemp.exists()) {
					for(File dati:cartellaSimulationTemp.listFiles()) {
						if(excludedFiles==null||!excludedFiles.contains(dati)) {
							FileUtils.copyToDirectory(dati, cartellaSimulation);
						}
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		//secondo passo, rimuovi tutta la cartella temporanea
		File tempDir = null;
		if(cartellaTimetableTemp!=null)
			tempDir = cartellaTimetableTemp.getParentFile();
		else if(cartellaSimulationTemp!=null)
			tempDir = cartellaSimulationTemp.getParentFile();
		if(tempDir!=null) {
			try {
				FileUtils.deleteDirectory(tempDir);
			} catch (Exception e) {}
		}
		
		return true;
	}
	
	void completeExport(boolean forcedExport) {
		//Cleanup current folders and prepare to import the temp data
		
		//Delete all the current data in the simulation & timetable folders
		//And then import all the data from the auxiliary export folder
		//In case forcedExport is true, we should exclude the error trains files
		
		Set<File> excludedFiles = new HashSet<File>();
		// On a forced export, every train that produced a message with a train ID has its
		// `<number>.train` file in the temp timetable folder left out of the copy. Only files that
		// actually exist are excluded.
		if(forcedExport) {
			for(TrenissimoExportMessage m:errorMessages) {
				if(m.getIDTreno()!=null) {
					String numero = interfacciaOrario.getDatiTreni().getNumeroTreno(m.getIDTreno());
					String trainFile = numero+".train";
					File ft = new File(cartellaTimetableTemp.getAbsolutePath()+File.separator+trainFile);
					if(ft.exists())
						excludedFiles.add(ft);
				}
			}
		}
		
		boolean isFinalizeSuccess = finalizeTemporaryData(excludedFiles);
		if(!isFinalizeSuccess) {
			Dialogs.showMessage(this, "Error copying temp data...", Dialogs.ERROR_MESSAGE_TYPE);
		} else 
			new HoverDismisser(this, testi.getString("TrenissimoExport.successo"), testi.getString("TrenissimoExport.done")).show();
		
	}
	
	
	void temporaryDataExportCompleted(TrenissimoExportResult esito) {
		switch (esito) {
			case SUCCESS:
				//prima di tutto attiva il logging se c'è da fare
				File fileErrorCheck = new File(placeHolderLogFile.getText());
				if(jCheckBoxMakeLogFile.isSelected() && !exportMessages.isEmpty()) {
					// The log is written only when the user asked for it and there is at least one
					// message. Otherwise any old log at that path is deleted, so a stale log never
					// outlives a clean export. Write failures are silently ignored and the export
					// carries on.
					try(BufferedWriter bw = new BufferedWriter(new FileWriter(fileErrorCheck, false))) {
						bw.append(String.format("%s,%s,%s,%s%n", "Error","MessageType", "TrainNumber", "Message"));
						// Each row is written as CSV with every text column quoted and embedded
						// quotes doubled, so a message such as `say "x"` becomes `"say ""x"""`.
						// The first column is the unquoted boolean from isErrorMessage.
						for(TrenissimoExportMessage m:exportMessages) {
							bw.append(String.format("%s,\"%s\",\"%s\",\"%s\"%n", m.getCategory().isErrorMessage(), m.getCategory().name(), 
									interfacciaOrario.getDatiTreni().getNumeroTreno(m.getIDTreno()),m.getMessage().replace("\"", "\"\"")));
						}
					} catch (IOException e) {
					}
				} else {
					//delete log File if present
					if(fileErrorCheck.exists())
						fileErrorCheck.delete();
				}
				//check if errors occurred
				if(!errorMessages.isEmpty()) {
					//at least 1 error or warning occured
					//check if there is at least 1 error message
					Set<TrenoRiferimento> error = new HashSet<TrenoRiferimento>();
					for(TrenissimoExportMessage m:errorMessages) {
						if(m.getIDTreno()!=null && m.getCategory().isErrorMessage()) {
							error.add(m.getIDTreno());
						}
					}
					//check if error count is equal to total of data
					int total = 0;
					//check all bundles
					for(List<TrenoRiferimento> trains:getMapTreniBundle().values())
						total += trains.size();
					//true if at least one train has no error
					boolean errors = total>error.size();
					//chiedi se esportare ugualmente
					TrenissimoExportConfirmationDialog dialog = new TrenissimoExportConfirmationDialog(this, errors);
					dialog.setVisible(true);
					//make focus
					if(log!=null && log.isVisible()) {
						log.requestFocus();
					}
					dialog.requestFocus();
				} else {
					boolean isFinalizeSuccess = finalizeTemporaryData(null);
					if(!isFinalizeSuccess) {
						Dialogs.showMessage(this, "Error copying temp data...", Dialogs.ERROR_MESSAGE_TYPE);
					} else 
						new HoverDismisser(this, testi.getString("TrenissimoExport.successo"), testi.getString("TrenissimoExport.done")).show();
				}
				break;
			case GENERIC_ERROR:
				Dialogs.showMessageWithType(this, testi.getString("TrenissimoExport.fallimento"), testi.getString("TrenissimoExport.error"), Dialogs.ERROR_MESSAGE_TYPE);
				break;
			case EXPORT_DIRECTORY_MISSING:
				Dialogs.showMessageWithType(this, testi.getString("TrenissimoExport.directoryExportMancante"), testi.getString("TrenissimoExport.error"), Dialogs.ERROR_MESSAGE_TYPE);
				break;
			case EXPORT_DIRECTORY_ERROR:
				Dialogs.showMessageWithType(this, testi.getString("TrenissimoExport.directoryExportNonPulibile"), testi.getString("TrenissimoExport.error"), Dialogs.ERROR_MESSAGE_TYPE);
				break;
			case TRAIN_EXPORT_ERROR:
				Dialogs.showMessageWithType(this, testi.getString("TrenissimoExport.erroreExportTreno"), testi.getString("TrenissimoExport.error"), Dialogs.ERROR_MESSAGE_TYPE);
				break;
			default:
				break;
			
		}
	}

	///Listener part
	@Override
	public void updateTrainsList(String trainsList) {
		jTextAreaTreni.setText(trainsList);
	}
	@Override
	public void updateTrainBundlesList(List<TrenoRiferimento> trains, Map<TrenoRiferimento, Pair<String, String>> bundleData) {
		//Just base this on the available trains
		Set<TrenoRiferimento> availableTrains = getTreniAttiviDaParametriFinestra();
		if(availableTrains==null)
			return;
		setTextAreaTreni(availableTrains);
		//check differences between data we have and data we receive
		//1) trains that are not in the selected trains list
		List<String> treniEccessoIgnorati = new ArrayList<String>();
		List<String> treniMancantiAggiunti = new ArrayList<String>();
		// Trains that were received but are not active are reported and ignored. Active trains
		// that were not received are reported and passed to the tree separately.
		for(TrenoRiferimento t:trains) {
			if(! availableTrains.contains(t)) {
				String obs = interfacciaOrario.getDatiTreni().getNumeroTreno(t);
				treniEccessoIgnorati.add(obs);
			}
		}
		//2) trains that are not in the received list
		Set<TrenoRiferimento> treniMancanti = new HashSet<TrenoRiferimento>(availableTrains);
		treniMancanti.removeAll(trains);
		for(TrenoRiferimento t:treniMancanti) {
			String obs = interfacciaOrario.getDatiTreni().getNumeroTreno(t);
			treniMancantiAggiunti.add(obs);
		}
		//show differences if we need to
		if(!treniEccessoIgnorati.isEmpty()) {
			Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("Distribuzioni.treniInEccessoIgnorati"), listToString(treniEccessoIgnorati)), testi.getString("Distribuzioni.warning"), Dialogs.WARNING_MESSAGE_TYPE);
		}
		if(!treniMancantiAggiunti.isEmpty()) {
			Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("Distribuzioni.treniMancantiAggiunti"), listToString(treniMancantiAggiunti)), testi.getString("Distribuzioni.warning"), Dialogs.WARNING_MESSAGE_TYPE);
		}
		// retainAll keeps the received order while dropping inactive trains.
		List<TrenoRiferimento> nuovaLista = new ArrayList<TrenoRiferimento>(trains);
		nuovaLista.retainAll(availableTrains);
		//crea treeBundles
		trainBundlesDefinitionPanel.createTree(interfacciaOrario, nuovaLista, bundleData, treniMancanti);
		//updateAssignTables with this new situation
		updateAssignTM();
		//disable the simulation area selection
		jComboBoxSimArea.setEnabled(false);
	}
	private String listToString(List<String> trainsList) {
		String ret = "";
		int count = 0;
		for(String s:trainsList) {
			// A separator comes before every name except the first. A line break is added before
			// the 21st, 41st and later names. At 300 names the text stops and reports the rest,
			// e.g. 350 names shows 300 plus a count of 50.
			if(!ret.isEmpty()) {
				ret+=", ";
				if(count%20==0) {
					ret+="\n";
					if(count==300)
						return ret+MessageFormat.format(testi.getString("Distribuzioni.eAltriN"), trainsList.size()-300);
				}
			}
			ret+=s;
			count++;
		}
		return ret;
	}
	
	/** Costruisce la lista di tutti i treni attivi nella finestra di tempo' */
	private Set<TrenoRiferimento> getTreniAttiviDaParametriFinestra() {
		//controlla che le ore siano valide: ora di inizio fra 0 e 23, durata positiva
		if(this.jTextOraInizio.getText().isEmpty() || this.jTextDurata.getText().isEmpty()) {
			Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.erroreNumeri"), "", Dialogs.ERROR_MESSAGE_TYPE);		
			return null;
		}
	    try {
	    	int oraInizio = Integer.parseInt(this.jTextOraInizio.getText());
	    	int durata = Integer.parseInt(this.jTextDurata.getText());
	    	// Start hour must lie in 0..23 and duration be at least 1; on any failure the user is
	    	// warned and null is returned.
	    	if(oraInizio<0 || oraInizio>=24 || durata <=0) 
				{
				Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.erroreNumeri"), "", Dialogs.ERROR_MESSAGE_TYPE);		
				return null;
				}
	    }
	    catch(NumberFormatException exception2) {
	    	Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.erroreNumeri"), "", Dialogs.ERROR_MESSAGE_TYPE);		
			return null;
	    }
	    
		TimeInterval intervalloValido;
		try {
			// The raw field texts are passed, not the parsed ints; the checks above only guarantee
			// they parse, e.g. start "22" with duration "5" passes and may cross midnight.
			intervalloValido = this.trenoBase.scenario.timeIntervalForDateAndHours(
					this.datePickerData.getDate(),
					this.jTextOraInizio.getText(),
					this.jTextDurata.getText());
		} 
		catch (Exception err) {
			Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("Distribuzioni.erroreTimeIntervalGenerico"),err.getMessage()), "", Dialogs.ERROR_MESSAGE_TYPE);		
			return null;
		}
		// With no area selected the set stays empty and is passed to the finder as is.
		final Set<Integer> tratteValide = new HashSet<Integer>();
		if(areaSimulazioneModel.getSelectedArea()!=null)
			tratteValide.addAll(areaSimulazioneModel.getSelectedArea().localitaComprese);
		Set<TrenoRiferimento> subset = new HashSet<TrenoRiferimento>();
		final Set<Integer> collezioniValide = orarioCollezioniComboBoxModel.selectedCollectionIds();
		for(TrenoRiferimento treno : this.interfacciaOrario.getTrainFinder().findTrains(
				intervalloValido,
				tratteValide
				)) {
			//occorre controllare che il treno abbia una collezione
			if(this.interfacciaOrario.getCollectionRegistry().hasCollection(this.interfacciaOrario.getTreniDao().getCollezioneTreno(treno))) {
				Integer collezione = this.interfacciaOrario.getTreniDao().getCollezioneTreno(treno);
				// A null selection means no explicit choice: only trains whose collection is
				// currently visible are kept.
				if(collezioniValide==null) {
					if(this.interfacciaOrario.getCollectionVisibility().isCollezioneAttiva(collezione))
						subset.add(treno);
				}
				else {
					//evita di comparire se la collezione non è fra quelle scelte
					if(collezioniValide.isEmpty() || collezioniValide.contains(collezione)) {
						subset.add(treno);
					}
				}
			}
		}		
		// Null means invalid input; an empty set means valid input with no matching trains.
		return subset;
	}
}
