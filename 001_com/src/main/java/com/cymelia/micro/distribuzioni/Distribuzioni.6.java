package com.cymelia.micro.distribuzioni;

import com.cymelia.database.TimetableInterface;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainBundlesListener;
import com.cymelia.editor.TrainsListener;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.combo.AreaComboBoxModel;
import com.cymelia.fondamentali.combo.AreaSimulazioneItem;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import java.awt.Rectangle;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import javax.swing.JTable;

import org.apache.commons.io.FileUtils;

public class Distribuzioni extends BaseFrame implements TrainBundlesListener, TrainsListener, AscoltatoreDati, DocumentHandle {

	// variabili di ambiente generale
	private MainWindowController trenoBase;
	private TimetableInterface interfacciaOrario;
	private ResourceBundle testi;
	private boolean inizializzato;
	private TipoCodiceComboBox tipoCodiceModel;
	private AreaComboBoxModel areaSimulazioneModel;
	
	// variabili per le distribuzioni
	private DistributionsManagerTableModel managerTM;
	
	// variabili per assegnazione distribuzioni
	private AssignDistributionsTableModel assignmentTMInitialDelay;
	private Map<Integer, AssignDistributionsTableModel> assignmentTMMapDwellTime;
	private AssignDistributionsTableModel assignmentTMDepartureInaccuracy;
	
	private int lastSelectedIndexInComboBoxInitialDelay = 0;
	private int lastSelectedIndexInComboBoxDepartureInaccuracy = 0;
	
	private boolean editing = false;
	
	private boolean rebuildingComboBox = false;
	
	// parametri per estrazione autonoma da ritardi storici
	private Date dateFrom = null;
	private Date dateTo = null;
	private Integer headCut = null;
	private Integer tailCut = null;
	private List<Boolean> weekdays = null;
	private Integer delayThrTop = null;
	private Integer delayThrBottom = null;
	private Boolean cutStopsMinTime = null;
	
	// variabili per taglio
	private Set<Distribution> cuttingDistributions = new HashSet<Distribution>();
	private int completeOperation;
	  
    // cartelle temporanee
	private File cartellaSimulation = null;
	private File cartellaTimetableTemp = null;
	private File cartellaSimulationTemp = null;
	
	private DeterministicSetupPanel deterministicSetupPanel;

    private javax.swing.JComboBox<String> jComboBoxDistributionsDepartureInaccuracy;
    private javax.swing.JComboBox<String> jComboBoxDistributionsInitialDelay;
    private javax.swing.JComboBox<AreaSimulazioneItem> jComboBoxSimArea;
    private javax.swing.JTable jTableAssignDistributionsDepartureInaccuracy;
    private javax.swing.JTable jTableAssignDistributionsInitialDelay;
    private javax.swing.JTable jTableAssignDistributionsOffPeakDwellTime;
    private javax.swing.JTable jTableAssignDistributionsOnPeakDwellTime;
    private javax.swing.JTable jTableDistributionsManager;
    private javax.swing.JTextArea jTextAreaTreni;
    private TrainBundlesDefinitionPanel trainBundlesDefinitionPanel;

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
            Dialogs.showMessage(this, testi.getString("Distribuzioni.selezionareAreaSimulazione"), 2);
            return;
        }
        try {
            setTextAreaTreni(getTreniAttiviDaParametriFinestra());
        } catch (Exception e) {
        	Dialogs.showMessageWithType(this, testi.getString("Distribuzioni.erroreNumeri"), "", 2);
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
        	Dialogs.showMessageWithType(this, testi.getString("TaglioDistribuzioni.nessunaDistribuzioneCustomSelezionata"), "", 2);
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
            7, 5) == 11 )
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

}
