package com.cymelia.micro.distribuzioni;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.TimetableInterface;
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
    private TimetableInterface interfacciaOrario;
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
}
