package com.cymelia.micro.distribuzioni;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.TimetableInterface;
import com.cymelia.editor.CollectionFilterComboModel;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainBundlesListener;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ViewHelpers;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.combo.AreaSimulazioneItem;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Finestra per la gestione delle distribuzioni probabilistiche, e la creazione di codici treno per il lancio di una simulazione stocastica
 */

public class Distribuzioni extends BaseFrame implements TrainBundlesListener, TrainsListener, AscoltatoreDati, DocumentHandle {

    private MainWindowController trenoBase;
    private DBConnector con;
    private TimetableInterface interfacciaOrario;
    private ResourceBundle testi;
    private boolean inizializzato;

    private TipoCodiceComboBox tipoCodiceModel;
    private AreaComboBoxModel areaSimulazioneModel;
    private CollectionFilterComboModel orarioCollezioniComboBoxModel;

    private DistributionsManagerTableModel managerTM;
    private AssignDistributionsTableModel assignmentTMInitialDelay;
    private Map<Integer, AssignDistributionsTableModel> assignmentTMMapDwellTime;       // 0 --> on peak, 1 --> off peak
    private AssignDistributionsTableModel assignmentTMDepartureInaccuracy;
    private AssignDistributionsTableModel assignmentTMConnectionDelay;
    private AssignValuesTableModel assignmentTMDriverPerformances;

    /**
     * Loaded from the scenario in the constructor. Each stays null when its key is absent.
     */
    private Date dateFrom = null;
    private Date dateTo = null;
    private Integer headCut = null;        // taglia teste
    private Integer tailCut = null;        // taglia code
    private List<Boolean> weekdays = null;
    private Integer delayThrTop = null;
    private Integer delayThrBottom = null;
    private Boolean cutStopsMinTime = null;
    private List<ColumnDescriptor> colonneSelezionate;

    /**
     * Fixed defaults, shown in their text fields at the end of the constructor.
     */
    private double adhesion = 100.0;
    private int defaultTurnbackTime = 60;

    /* Attributes */
    /**
     * Date picker
     */
    private DatePicker datePickerData;
    /**
     * Determinisitic Setup Panel (configuration of deterministic simulation).
     */
    private DeterministicSetupPanel deterministicSetupPanel;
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
    private JComboBox<String> jComboBoxDistributionsDwellTime;
    private JComboBox<String> jComboBoxDistributionsInitialDelay;
    private JLabel jLabelAdhesion;
    private JLabel jLabelAreeSim;
    private JLabel jLabelCalculateDelaysBasedOn;

    public Distribuzioni(MainWindowController trenoBase) {
        super();

        this.trenoBase = trenoBase;
        // The connector is bound to the current scenario's id, so the areas it reads belong to
        // that scenario.
        con  = new DBConnector(trenoBase.trenoMain.connection,trenoBase.scenario.idScenario);
        
        inizializzato = false;

        interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);

        Map<String, Object> parametriScenario = this.trenoBase.getScenarioData("TrenissimoSimSetup");
        tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getAnagrafica().getTipiCodice().getElenco());
        // The type-code selection is restored before the assignment models are built, because each
        // of them receives the selected item at construction.
        if (parametriScenario.get("IDTipoCodice") != null)
            tipoCodiceModel.selectById((Integer) parametriScenario.get("IDTipoCodice"));

        // Areas are sorted before the combo model is built, so the list appears in the natural
        // order of `AreaSimulazioneItem`. A stored area id is selected only when the scenario
        // holds one.
        List<AreaSimulazioneItem> areas = new ArrayList<AreaSimulazioneItem>(con.leggiAreeSimulazione().values());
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

        Map filtriOrario = interfacciaOrario.getGestoreCollezioni().getFiltri();
        Map collezioniEscluse = interfacciaOrario.getGestoreCollezioni().getCollezioniEscluse();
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
        jSpinnerVarianceAcceleration.setValue(60.0);
        jSpinnerVarianceBraking.setValue(60.0);
        jSpinnerVarianceCruising.setValue(60.0);
    }

}
