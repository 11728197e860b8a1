package com.cymelia.micro.distribuzioni;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.base.BaseDataListener;
import com.cymelia.base.BaseEventListener;
import com.cymelia.base.TrenoBase;
import com.cymelia.data.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class Distribuzioni extends BaseFrame implements BaseEventListener, BaseDataListener, AscoltatoreDati, DocumentHandle {
    
    private static String SAVE_EXTENSION = ".simsetup";
    private static String GZIP_SAVE_EXTENSION = ".simsetup.gz";
    private static String DISTRIBUTION_EXTENSION = ".distr";
    
    private TrenoBase trenoBase;
    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;

    private TipoCodiceComboBox tipoCodiceModel;
    private AreaComboBoxModel areaSimulazioneModel;
    
    //Modelli collegati alle tabelle
    private DistributionsManagerTableModel managerTM;
    private AssignDistributionsTableModel assignmentTMInitialDelay;
    /**
     * Keys: 0 is the peak table and 1 is the off peak table. Code elsewhere calls get(0) and
     * get(1) directly, so both keys must always be present.
     */
    private Map<Integer, AssignDistributionsTableModel> assignmentTMMapDwellTime; // 0 = peak, 1 = off peak
    private AssignDistributionsTableModel assignmentTMDepartureInaccuracy;
    private AssignDistributionsTableModel assignmentTMConnectionDelay;
    /**
     * -1 means no row is selected.
     */
    private int lastSelectedRow = -1;
    
    private int lastSelectedIndexInComboBoxDwellTime = 0;
    /**
     * Set while the dwell time combo box is being rebuilt, so its action handler does not
     * overwrite lastSelectedIndexInComboBoxDwellTime.
     */
    private boolean rebuildingComboBox = false;
    
    //Date di filtro dei dati
    private Date dateFrom = null;
    private Date dateTo = null;
    private Integer headCut = null;
    private Integer tailCut = null;
    private List<Boolean> weekdays = null;    
    private Integer delayThrTop = null;
    private Integer delayThrBottom = null; 
    private Boolean cutStopsMinTime = null;
    
    private DistribuzioniMicroXML distribuzioniXMLSave = null;
    private File saveFileOT = null;
    
    // Se 1 fa il salvataggio, altrimenti la generazione delle distribuzioni
    private int completeOperation;
    
    private List<ColumnDescriptor> colonneSelezionate;
    
    private double adhesion = 100.0;
    private int defaultTurnbackTime = 60;
    
    private ParserLogFrame log;

    private DatePicker datePickerData;
    private DeterministicSetupPanel deterministicSetupPanel;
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
    private JComboBox<String> jComboBoxDistributionsDwellTime;
    private JRadioButton jRadioButtonStochastic;
    private JRadioButton jRadioButtonWTTDelays;
    private JSpinner jSpinnerVarianceAcceleration;
    private JSpinner jSpinnerVarianceBraking;
    private JSpinner jSpinnerVarianceCruising;
    private JTabbedPane jTabbedPaneDistributionsTrenissimo;
    private JTable jTableDistributionsManager;
    private JTextField jTextDurata;
    private JTextField jTextOraInizio;
    private PlaceholderTextField placeHolderCartellaRollingStock;
    private PlaceholderTextField placeHolderCartellaSimulation;
    private PlaceholderTextField placeHolderCartellaTimetable;
    private PlaceholderTextField placeHolderFileFixes;
    private PlaceholderTextField placeHolderLogFile;
    private TrainBundlesDefinitionPanel trainBundlesDefinitionPanel;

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
        TimetableFactory.registerWindow(this);        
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
        
        if (Dialogs.askChoiceWithOptions(this, testi.getString("ManagerDistribuzioni.ConfermaEliminazioneTutteDistribuzioni"), testi.getString("ManagerDistribuzioni.Conferma"), 7, 5) == 11) {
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
            increaseRepetition = Dialogs.askYesNo(this, testi.getString("Distribuzioni.sovrascriviNomiDistribuzioni"), testi.getString("Distribuzioni.nomiDistribuzioniEsistenti"), 7) == 11;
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
            increaseRepetition = Dialogs.askYesNo(this, skipping ? testi.getString("Distribuzioni.sovrascriviNomiDistribuzioniConSkip") : testi.getString("Distribuzioni.sovrascriviNomiDistribuzioni"), testi.getString("Distribuzioni.nomiDistribuzioniEsistenti"), 7) == 11;
        }
        return increaseRepetition;
    }

    final void jButtonDeleteSelectedDistributionsActionPerformed(ActionEvent event) {
        List<Integer> selectedDistributionsIndices = getSortedSelectedRows();
        if (selectedDistributionsIndices.isEmpty()) {
            return;
        }
        
        // Deletion goes ahead only when the dialog returns 11; any other answer cancels.
        if (Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaEliminazione"), testi.getString("ManagerDistribuzioni.ConfermaEliminazioneTitolo"), 10) != 11) {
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

}
