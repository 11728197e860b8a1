package com.cymelia.micro.distribuzioni;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrainBundlesListener;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.combo.AreaSimulazioneItem;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.ResourceBundle;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Distribuzioni extends BaseFrame implements TrainBundlesListener, TrainsListener, AscoltatoreDati, DocumentHandle
{
    private static String SAVE_EXTENSION = ".simsetup";
    private static String GZIP_SAVE_EXTENSION = ".simsetup.gz";
    private TrenoBase trenoBase;
    private InterfacciaOrario interfacciaOrario;
    private ResourceBundle testi;
    private TipoCodiceComboBox tipoCodiceModel;
    private AreaComboBoxModel areaSimulazioneModel;
    private DistributionsManagerTableModel managerTM;
    private AssignDistributionsTableModel assignmentTMInitialDelay;
    private Map<Integer, AssignDistributionsTableModel> assignmentTMMapDwellTime;
    private AssignDistributionsTableModel assignmentTMDepartureInaccuracy;
    private AssignDistributionsTableModel assignmentTMConnectionDelay;
    private AssignValuesTableModel assignmentTMDriverPerformances;
    private List<ColumnDescriptor> colonneSelezionate;
    private double adhesion = 100;
    private int defaultTurnbackTime = 60;
    private DatePicker datePickerData;
    private DeterministicSetupPanel deterministicSetupPanel;
    private JCheckBox jCheckBoxEnableSeeding;
    private JCheckBox jCheckBoxExportRollingStock;
    private JCheckBox jCheckBoxExportSimulation;
    private JCheckBox jCheckBoxExportTimetable;
    private JCheckBox jCheckBoxGenerateLognormalAcceleration;
    private JCheckBox jCheckBoxGenerateLognormalBraking;
    private JCheckBox jCheckBoxGenerateLognormalCruising;
    private JCheckBox jCheckBoxRequirePlatforms;
    private JCheckBox jCheckBoxUseTimeFixes;
    private JComboBox<AreaSimulazioneItem> jComboBoxSimArea;
    private JRadioButton jRadioButtonDeterministic;
    private JRadioButton jRadioButtonPublishedDelays;
    private JRadioButton jRadioButtonStochastic;
    private JRadioButton jRadioButtonWTTDelays;
    private JSpinner jSpinnerVarianceAcceleration;
    private JSpinner jSpinnerVarianceBraking;
    private JSpinner jSpinnerVarianceCruising;
    private JTabbedPane jTabbedPaneMain;
    private JTable jTableAssignDistributionsConnectionDelay;
    private JTable jTableAssignDistributionsDepartureInaccuracy;
    private JTable jTableAssignDistributionsInitialDelay;
    private JTable jTableAssignDistributionsOffPeakDwellTime;
    private JTable jTableAssignDistributionsOnPeakDwellTime;
    private JTable jTableAssignDriverPerformances;
    private JTextArea jTextAreaTreni;
    private JTextField jTextDurata;
    private JTextField jTextFieldAdhesion;
    private JTextField jTextFieldDefaultTurnbackTime;
    private JTextField jTextOraInizio;
    private PlaceholderTextField placeHolderCartellaRollingStock;
    private PlaceholderTextField placeHolderCartellaSimulation;
    private PlaceholderTextField placeHolderCartellaTimetable;
    private PlaceholderTextField placeHolderFileFixes;
    private TrainBundlesDefinitionPanel trainBundlesDefinitionPanel;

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
        	List<DatiTrainBundle> datiTrainBundles = distribuzioni.leggiGruppi();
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
        		if (Dialogs.askYesNo(Distribuzioni.this, testi.getString("Distribuzioni.confermaSoloImportaBundle"), testi.getString("Distribuzioni.confermaSoloImportaBundleTitolo"), 7) == 11)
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
        		Map<TrenoRiferimento, List<String>> mappaTreni = distribuzioni.leggiListeTreni(trainBundlesDefinitionPanel.getRoot(), interfacciaOrario);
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
                    for (IDatiTipoCodice item: interfacciaOrario.getStrutture().getTipiCodice().getElenco())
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
        	LinkedHashMap<DatiTrainBundle, Map<ColumnDescriptor, Integer>> driverParameters = distribuzioni.leggiDriverPerformanceDeterministiche(datiTrainBundles, bundleIdMap);
        	deterministicSetupPanel.updateDriverPerformance(driverParameters);
        	LinkedHashMap<DatiTrainBundle, StepUpDriverData> stepUpData = distribuzioni.leggiStepUpDriver(interfacciaOrario, tipoCodiceModel.getSelectedItem(), importLog);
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
            	jSpinnerVarianceAcceleration.setValue((accelerazioneLogNormale != null) ? accelerazioneLogNormale : 60.0);
            	jSpinnerVarianceBraking.setValue((frenaturaLogNormale != null) ? frenaturaLogNormale : 60.0);
            	jSpinnerVarianceCruising.setValue((regimeLogNormale != null) ? regimeLogNormale : 60.0);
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
}
