package com.cymelia.micro.distribuzioni;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.database.TimetableInterface;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrainBundlesListener;
import com.cymelia.editor.TrainsListener;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.Pair;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.micro.DBConnector;
import com.cymelia.ot.DistribuzioniFile;
import com.cymelia.strutture.DatiPercorsoLocalita;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;

public class Distribuzioni extends BaseFrame implements TrainBundlesListener, TrainsListener, AscoltatoreDati, DocumentHandle {

	private TrenoBase trenoBase;
	private ResourceBundle testi;
	
	private TimetableInterface interfacciaOrario;
	
	private TipoCodiceComboBox tipoCodiceModel;
	private AreaComboBoxModel areaSimulazioneModel;
	
	private DistributionsManagerTableModel managerTM;
	private AssignDistributionsTableModel assignmentTMInitialDelay;
	private AssignDistributionsTableModel assignmentTMConnectionDelay;
	
	private int completeOperation;
	
	private int lastSelectedIndexInComboBoxConnectionDelay = 0;
	private boolean rebuildingComboBox = false;
	
	private Date dateFrom = null;
	private Date dateTo = null;
	private Integer headCut = null;
	private Integer tailCut = null;
	private List<Boolean> weekdays = null;
	private Integer delayThrTop = null;
	private Integer delayThrBottom = null;
	private Boolean cutStopsMinTime = null;
	
	private File saveFileOT = null;
	private File saveFileR = null;
	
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

	private PlaceholderTextField placeHolderCartellaTimetable;
	private PlaceholderTextField placeHolderCartellaSimulation;
	private PlaceholderTextField placeHolderLogFile;
	private DeterministicSetupPanel deterministicSetupPanel;
	private TrainBundlesDefinitionPanel trainBundlesDefinitionPanel;
	private JSpinner jSpinnerVarianceCruising;
	private JSpinner jSpinnerVarianceBraking;
	private JSpinner jSpinnerVarianceAcceleration;
	private JCheckBox jCheckBoxGenerateLognormalCruising;
	private JCheckBox jCheckBoxGenerateLognormalBraking;
	private JCheckBox jCheckBoxGenerateLognormalAcceleration;

	private double adhesion = 100.0;
	
	private int defaultTurnbackTime = 60;
	
	//Esportazione subset treni
	void esportaSubset(Set<TrenoRiferimento> setTreniDisponibili, List<TrenissimoTimeFixRow> timeFixes,
			List<TrenissimoTrainOffRow> trainsOff, Map<DatiPercorsoLocalita, String> percorsi, Map<TrenoRiferimento, String> codiciTreno) {
		//Controllo validità percorsi passati
		File tempTT = null;
		File tempSIM = null;
		if(jCheckBoxExportTimetable.isSelected()) {
			tempTT = new File(placeHolderCartellaTimetable.getText());
			if(!tempTT.exists() || !tempTT.isDirectory()) {
				Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.cartellaExportTimetableNonValida"), testi.getString("Distribuzioni.Errore"), 2);
				return;
			}
			
			// The temporary folder is created only when the matching export is selected. If it is
			// not selected, cartellaTimetableTemp keeps its previous value, which may be null.
			if(!creaCartellaTimetableTemp()) {
				Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.creazioneCartellaTimetableTemporaneaFallita"), testi.getString("Distribuzioni.Errore"), 2);
				return;
			}
		}
		if(jCheckBoxExportSimulation.isSelected()) {
			tempSIM = new File(placeHolderCartellaSimulation.getText());
			if(!tempSIM.exists() || !tempSIM.isDirectory()) {
				Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.cartellaExportSimNonValida"), testi.getString("Distribuzioni.Errore"), 2);
				return;
			}
			
			if(!creaCartellaSimulationTemp()) {
				Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.creazioneCartellaSimTemporaneaFallita"), testi.getString("Distribuzioni.Errore"), 2);
				return;
			}
		}

		if(areaSimulazioneModel.getSelectedEntry() == null) {
			Dialogs.showMessageWithType(Distribuzioni.this, testi.getString("Distribuzioni.selezionareAreaSimulazione"), "", 2);
			return;
		}
		
		// Both fields must parse as plain integers. Blank or non-numeric text aborts the export
		// with a dialog, and negative values are accepted here.
		int oraInizio = 0;
		try {
			oraInizio = Integer.parseInt(jTextOraInizio.getText());
		} catch (NumberFormatException e) {
			Dialogs.showMessageWithType(this, testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumerici"), testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumericiTitolo"), 2);
			return;
		}
		int periodo = 0;
		try {
			periodo = Integer.parseInt(jTextDurata.getText());
		} catch (NumberFormatException e) {
			Dialogs.showMessageWithType(this, testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumerici"), testi.getString("CostruzioneDistribuzioni.erroreLetturaParametriNumericiTitolo"), 2);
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
	
	private JCheckBox jCheckBoxEnableSeeding;
	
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
				if(Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaSovrascritturaFile"), testi.getString("ManagerDistribuzioni.Conferma"), 7) != 11) {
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
				DistribuzioniFile.aggiungiDistribuzione(doc, dist.getName(), dist.histogram, 1);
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
				Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.erroreExportOT"), "", 2);
				return;
			}
			
			Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.confermaExportOT"), "", 3);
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
				if(Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaSovrascritturaFile"), testi.getString("ManagerDistribuzioni.Conferma"), 7) != 11) {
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
					
					if(dist.histogram.size() > maxDim) {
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
				Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.erroreExportR"), "", 2);
				return;
			}
			
			Dialogs.showMessageWithType(this, testi.getString("ExportDistribuzioni.confermaExportR"), "", 3);
		}
	}

	private JCheckBox jCheckBoxExportTimetable;
	private JCheckBox jCheckBoxExportSimulation;
	private JCheckBox jCheckBoxRequirePlatforms;
	private JComboBox<String> jComboBoxDistributionsConnectionDelay;
	private JRadioButton jRadioButtonStochastic;
	private JRadioButton jRadioButtonWTTDelays;
	private JTable jTableAssignDistributionsConnectionDelay;
	private JTable jTableDistributionsManager;
	private JTextField jTextDurata;
	private JTextField jTextOraInizio;
	private DatePicker datePickerData;

	private File cartellaTimetableTemp = null;
	private File cartellaSimulationTemp = null;

}
