package com.cymelia.ot.distribuzioni.ot;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.cymelia.editor.MainWindowController;
import com.cymelia.editor.TrainsListener;
import com.cymelia.database.TimetableInterface;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.TrainRef;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.ot.distribuzioni.DistribuzioniTreeMutableTreeNode;
import com.cymelia.ot.distribuzioni.DistribuzioniUtils;
import com.cymelia.strutture.IDatiTipoCodice;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import org.jfree.chart.ChartPanel;

public class Distribuzioni extends BaseFrame implements TrainsListener, AscoltatoreDati, DocumentHandle {
    private MainWindowController trenoBase;
    private TimetableInterface interfacciaOrario;
    private ResourceBundle testi;

    private int arrotondamento = ARROTONDAMENTO_DEFAULT;

    private DistribuzioniTreeMutableTreeNode root;
    private GruppiTreniTableModel gruppiTreniTM;
    private Map<DistribuzioniTreeMutableTreeNode,TrainRef> mapTreniInversa;

    private IDatiTipoCodice tipoCodice;

    private DistributionsManagerTableModel managerTM;
    private Map<Integer, AssignDistributionsTableModel> assignmentTMMap;

    private int lastSelectedRow = -1;
    private int lastSelectedIndexInComboBox = 0;
    private boolean editing = false;
    private boolean rebuildingComboBox = false;

    private Date dateFrom = null;
    private Date dateTo = null;
    private Integer tailCut = null;
    private List<Boolean> weekdays = null;
    private Integer delayThrTop = null;
    private Integer delayThrBottom = null;
    private Boolean cutStopsMinTime = null;
    private DistribuzioniXMLV2 distribuzioniXMLSave = null;
    private File saveFileOT = null;
    private Set<Distribution> cuttingDistributions = new HashSet<>();

    private int completeOperation;

    private List<DatiTipoDiLocalitaDistr> gruppiStazioneSelezionati;
	private int oraInizio;
	private int durata;
    private DatePicker datePickerDataGruppiTreni;

    private JList<String> jListSetSimulazione;
    private JComboBox<String> jComboBoxDistributions;
    private JPanel jPanelDistributionHistogram;
    private JTable jTableDistributionsManager;
    private JTree jTreeIniziale;

    private JTextField jTextDurata;
    private JTextField jTextOraInizio;
    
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
                
                // At level 3 the new group goes beside the group that held the train; at level 2
                // it goes beside the selected group itself. With several paths selected, the last
                // one that matched decides, and a level 1 selection never sets parent.
                if(selected.getLevel() == 3) {
                    parent = selectedParent;
                }
                
                if(selected.getLevel() == 2) {
                    parent = selected;
                }
                
                // The node is detached from the tree before its subtree is walked. Its children
                // stay attached to it, so the walk below still sees them, but none of them remain
                // visible in the tree.
                selectedParent.remove(selected);
                
                if(selected.isLeaf()) {
                    toExplore.add(selected);
                }
                else {
                    toRemove.add(selected);
                }
            }
            
            // Collapses every selected non-leaf node into its leaves, working breadth-wise through
            // a set. Only leaves reach toExplore, so selecting a folder gathers all trains beneath
            // it, and a leaf reached twice is kept once.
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
            
            // Without a level 2 or 3 selection, parent stays null and no new group is made. The
            // selected nodes have already been detached, so their trains leave the tree anyway.
            if(!toExplore.isEmpty() && parent != null) {
                String name = Dialogs.promptTextWithInitial(this, testi.getString("Distribuzioni.nomeGruppoTreni"), parent.getUserObject());
                DistribuzioniTreeMutableTreeNode nodeFin = new DistribuzioniTreeMutableTreeNode(name);
                
                DistribuzioniTreeMutableTreeNode grandparent = (DistribuzioniTreeMutableTreeNode) parent.getParent();
                
                grandparent.add(nodeFin);

                for(DistribuzioniTreeMutableTreeNode foglia: toExplore) {
                    // Leaves that have no TrainRef in mapTreniInversa are left out of the new
                    // group, so they drop out of the tree entirely.
                    TrainRef tref = mapTreniInversa.get(foglia);
                    
                    if(tref != null) {
                        DistribuzioniTreeMutableTreeNode child = new DistribuzioniTreeMutableTreeNode(tref.getTrainNumber(this.interfacciaOrario));
                        nodeFin.add(child);
                    }
                }
            }
            
            DistribuzioniUtils.orderBranch(this.root);
            DistribuzioniUtils.refreshJTree(this.jTreeIniziale);
        }
    }

    final void jMenuItemRinominaActionPerformed(ActionEvent evt) {
        TreePath[] selPaths = this.jTreeIniziale.getSelectionPaths();
        TreePath selPath = null;
        DistribuzioniTreeMutableTreeNode selected;
        
        if(selPaths != null && selPaths.length > 0) {
            int i = 0;
            // The loop ends once selPath is set, and that always happens on the first pass, so
            // only the first selected path is renamed. The check for level below 3 excludes train
            // leaves, which cannot be renamed.
            while (i < selPaths.length && selPath == null) {
                selPath = selPaths[i];

                selected = (DistribuzioniTreeMutableTreeNode) selPath.getLastPathComponent();

                if (selected.getLevel() < 3) {
                    String oldName = selected.getUserObject().toString();
                    String newName = Dialogs.promptTextWithInitial(this, "Nome gruppo treni?", oldName);
                    if (newName != null) {
                        if(selected.getLevel() == 1) {
                            // Folder and group names must be unique at their level. If the name is
                            // already taken, nothing is renamed and the table model is left as it
                            // was.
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
                                // The table model is updated under the old name before the tree
                                // node takes the new name, so the model and the tree agree again
                                // once setUserObject runs.
                                this.gruppiTreniTM.aggiornaNomeGruppoTableModelGruppiTreni(parentName, oldName, newName);
                            }
                            else {
                                return;
                            }
                        }
                        selected.setUserObject(newName);
                        DistribuzioniUtils.orderBranch(this.root);
                        DistribuzioniUtils.refreshJTree(this.jTreeIniziale);
                    }
                }
            }
        }
    }

    final void formWindowClosing(WindowEvent event) {
        Map map = TrenoMain.defaultData.settings.get("Distribuzioni2");
        WindowPlacement.saveWindowState(this, map);

        // The window settings are saved before the frame is closed and disposed, so the values
        // read from the fields are still current.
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
            
            // Leaves are only merged when the selection carries exactly one existing delay group
            // ID. Zero IDs, or two or more different IDs, leave every leaf unchanged, so this
            // action never has to pick between competing groups.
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

    final void jPanelDistributionsComponentShown(ComponentEvent evt) {
        this.updateAssignTM();
    }

    /**
     * Saving only waits for the real-distribution settings when some row, peak or off-peak, is
     * assigned the AUTO distribution. completeOperation = 1 tells completeOperation() to finish
     * with a save once the settings frame returns. Any other value makes it generate the real
     * distributions instead.
     */
    private void updateParametersIfNecessary() {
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
            // This frame stays disabled while the settings frame is open, so the assignments
            // cannot change before the pending operation completes.
            this.setEnabled(false);
            rdsf.setVisible(true);
        }
    }
    
    private void completeOperation() {
        if (this.completeOperation == 1) {
            this.completeSave();
        }
        else {
            this.completeRealDistributionsGeneration();
        }
    }
    
    private void completeSave() {
        // Salvataggio
        
        distribuzioniXMLSave.scriviAssegnazioneDistribuzioni(interfacciaOrario, root, gruppiTreniTM.listaDatiGruppo,
                gruppiStazioneSelezionati, jListSetSimulazione.getSelectedValue(), getAssignmentsMap(),
                tipoCodice.getDescrizione(), this.datePickerDataGruppiTreni.getDate(), this.arrotondamento,
                oraInizio, durata);
        String path = saveFileOT.getAbsolutePath();
        // The .distr extension is added only when it is missing, so "a" is saved as "a.distr" and
        // "a.distr" is not turned into "a.distr.distr".
        if(!path.endsWith(".distr")) path+=".distr";
        distribuzioniXMLSave.salva(path, "utf-8");
        
        Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaSalvataggio"), testi.getString("ManagerDistribuzioni.Conferma"), 11);
    }
    
    private void completeRealDistributionsGeneration() {
        Distribution auto = new Distribution("AUTO");
        List<Assignment> assigmentsToCheck = new ArrayList<>();
        assigmentsToCheck.addAll(assignmentTMMap.get(0).getDistributionAssignments(auto, true));
        assigmentsToCheck.addAll(assignmentTMMap.get(1).getDistributionAssignments(auto, false));
        
        Map<Distribution,List<Assignment>> generatedDistrs = getAutomaticAssignments(assigmentsToCheck);
        
        List<Distribution> added = this.managerTM.addDistributions(generatedDistrs.keySet(), true);
        
        for (Distribution finalDistribution: generatedDistrs.keySet()) {
            // A generated distribution that managerTM accepted as new, and that is not EMPTY, is
            // skipped. Only distributions that were already present, or that are EMPTY, get their
            // assignments written into the peak table (key 0) or the off-peak table (key 1).
            if (added.contains(finalDistribution) && finalDistribution.type != DistributionType.EMPTY) {
                continue;
            }
            List<Assignment> validAssignments = generatedDistrs.get(finalDistribution);
            
            if (validAssignments != null) {
                
                for (Assignment a: validAssignments) {
                    // a.peak chooses the table: true goes to key 0 (peak), false to key 1
                    // (off-peak), matching the true/false flags used when the assignments were
                    // collected.
                    assignmentTMMap.get(a.peak ? 0 : 1).addAssignment(a, finalDistribution);
                }
            }
        }
        
        assignmentTMMap.get(0).fireTableDataChanged();
        assignmentTMMap.get(1).fireTableDataChanged();
    }
    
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

    final void jButtonAssignDistributionActionPerformed(java.awt.event.ActionEvent evt) {
        Distribution distribuzione = this.getSelectedDistribution();
        
        if (distribuzione == null) {
            return;
        }

        for (Integer peak: assignmentTMMap.keySet()) {
            assignmentTMMap.get(peak).assignDistribution(distribuzione);
        }
    }
    
    private Set<Distribution> getUsedDistributions() {
        Set<Distribution> distrs = new HashSet<>();
        
        for (Integer peak: assignmentTMMap.keySet()) {
            distrs.addAll(assignmentTMMap.get(peak).getUsedDistributions());
        }
        
        // This getter also rebuilds the distributions combo box as a side effect.
        this.redefineDistributionsComboBox();
        return distrs;
    }
    
    final void jComboBoxDistributionsActionPerformed(java.awt.event.ActionEvent evt) {
        // While the combo box is being rebuilt, selection events are ignored so the remembered
        // index survives. An index of -1, meaning no selection, is never stored.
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
     * Despite its name, this handler copies from the peak table (0) into the off-peak table (1);
     * the other copy button copies the opposite way.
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
    
    final void jButtonDeleteAllDistributionsActionPerformed(java.awt.event.ActionEvent evt) {
        if(managerTM.getDistributions().isEmpty()) {
            return;
        }
        
        int result = Dialogs.askChoiceWithOptions(this, testi.getString("ManagerDistribuzioni.ConfermaEliminazioneTutteDistribuzioni"), testi.getString("ManagerDistribuzioni.Conferma"), 7, 5);
                    
        // The return code 11 stands for confirmation, the same value checked after askYesNo below.
        // Any other answer leaves every table as it was.
        if(result == 11) {
            managerTM.clear();
            assignmentTMMap.get(0).clear();
            assignmentTMMap.get(1).clear();
        }
        
        this.redefineDistributionsComboBox();
    }

    final void jButtonAddDistributionFromFileActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fileChooser = new JFileChooser();

        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        String suffixes[] = new String[]{".xml", ".distr", ".simsetup", ".csv", ".trenodistr"};
        fileChooser.setFileFilter(new SimpleFileFilter(suffixes));

        try {
             // The last directory used is restored when one is stored. Any failure here, such as a
             // missing settings map or a value that is not a File, is ignored and the chooser
             // opens in its default directory.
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
            
            // The file type is chosen only by the name suffix, which is case-sensitive, so a file
            // named "X.XML" matches none of these branches and nothing is loaded.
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
                Map<Distribution, ?> distributions = (new DistribuzioniXMLV2(field, testi)).leggiAssegnazioneDistribuzioni();

                for (Distribution distribuzione: distributions.keySet()) {
                    // Histograms read from .distr and .simsetup files are recalculated with the
                    // current rounding step, so they line up with distributions created in this
                    // session.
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
        int resultEliminazione = Dialogs.askYesNo(this, testi.getString("ManagerDistribuzioni.ConfermaEliminazione"), testi.getString("ManagerDistribuzioni.ConfermaEliminazioneTitolo"), 10);
        
        if(resultEliminazione != 11) {
            return;
        }

        // Rows are removed from the highest model index down, so each removal leaves the indices
        // still to be processed unchanged; in ascending order, removing row 2 would shift row 5 to
        // 4 and the wrong distribution would be deleted.
        Collections.sort(selectedRows, Collections.reverseOrder());
        
        for (int row: selectedRows) {
            Distribution distribuzione = managerTM.remove(row);
            for (Integer peak: assignmentTMMap.keySet()) {
                assignmentTMMap.get(peak).removeDistribution(distribuzione);
            }
        }
        
        this.lastSelectedRow = -1;
        this.updateHistogram((ChartPanel) jPanelDistributionHistogram, null, "");
        this.redefineDistributionsComboBox();
    }

    private List<Integer> getSortedSelectedRows() {
        List<Integer> selectedRows = new ArrayList<>();
        
        int[] indices = this.jTableDistributionsManager.getSelectedRows();
        
        for (int i = 0; i < indices.length; i++) {
            // Selected rows are converted from view to model indices, because the table may be
            // sorted or filtered and managerTM is addressed by model index. Despite the method
            // name, the list is returned in selection order, not sorted.
            selectedRows.add(this.jTableDistributionsManager.convertRowIndexToModel(indices[i]));
        }
        
        return (selectedRows);
    }
    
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
            
            // A single distribution that is not CUSTOM, AUTO or EMPTY is opened in the generator
            // dialog as a copy. Every other case, including selecting several rows, falls through
            // to cutting.
            if (selected.type != DistributionType.CUSTOM && selected.type != DistributionType.AUTO && selected.type != DistributionType.EMPTY) {
                solved = true;
                this.editing = true;

                GeneraDistribuzioneDialog gdd = new GeneraDistribuzioneDialog(this, this, selected.name, testi, arrotondamento);
                // The dialog gets a copy, so cancelling it leaves the stored distribution
                // untouched. The editing flag tells the callback to replace the distribution
                // rather than add a new one.
                gdd.useDistribution(new Distribution(selected));
                gdd.setVisible(true);
            }
        }

        if (!solved) {
            this.cuttingDistributions.clear();
            
            for (Integer row: selectedRows) {
                selected = this.managerTM.getIthDistribution(row);
                
                // AUTO and EMPTY distributions are left out of cutting, and so are CUSTOM ones
                // with an empty histogram, since they have no range to cut. If all selected rows
                // are left out, no CutFrame opens.
                if (selected == null || selected.type == DistributionType.AUTO || selected.type == DistributionType.EMPTY || (selected.type == DistributionType.CUSTOM && selected.histogram.isEmpty())) {
                    continue;
                }
                
                this.cuttingDistributions.add(selected);
            }

            if (!this.cuttingDistributions.isEmpty()) {
                // The cut range covers every selected distribution: with ranges [-5,20] and
                // [0,40], the CutFrame gets min -5 and max 40.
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

    final void jButtonAddNewDistributionActionPerformed(java.awt.event.ActionEvent evt) {
        this.editing = false;
        GeneraDistribuzioneDialog gdd = new GeneraDistribuzioneDialog(this, this, "", testi, arrotondamento);
        gdd.setVisible(true);
    }
}
